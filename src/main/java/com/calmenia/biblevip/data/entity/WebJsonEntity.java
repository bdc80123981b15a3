package com.calmenia.biblevip.data.entity;

/**
 * Holds three ints b, c and fv, plus tv, and a string v, through private fields with accessors.
 */
public class WebJsonEntity {
    private int b;
    private int c;
    private String v;
    private int fv;
    private int tv;

    public int getB() {
        return b;
    }

    public int getC() {
        return c;
    }

    public int getFv() {
        return fv;
    }

    public int getTv() {
        return tv;
    }

    public String getV() {
        return v;
    }

    public void setB(int b) {
        this.b = b;
    }

    public void setC(int c) {
        this.c = c;
    }

    public void setFv(int fv) {
        this.fv = fv;
    }

    public void setTv(int tv) {
        this.tv = tv;
    }

    public void setV(String v) {
        this.v = v;
    }

    /**
     * Every field is printed; for example b=1, c=2, v="3", fv=1 and tv=5 give WebJsonEntity{b=1,
     * c=2, v='3', fv=1, tv=5}, and a null v prints as v='null'.
     */
    @Override
    public String toString() {
        return "WebJsonEntity{" +
                "b=" + b +
                ", c=" + c +
                ", v='" + v + '\'' +
                ", fv=" + fv +
                ", tv=" + tv +
                '}';
    }
}
