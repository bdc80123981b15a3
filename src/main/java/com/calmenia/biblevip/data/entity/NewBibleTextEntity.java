/*
 * Holds four of the single-letter fields found in BibleTextEntity (b, d, f and t), but as private
 * fields reached only through accessors, and without l, m or u.
 */
package com.calmenia.biblevip.data.entity;

public class NewBibleTextEntity {
    private int b;
    private String d;
    private int f;
    private int t;

    public int getB() {
        return b;
    }

    public String getD() {
        return d;
    }

    public int getF() {
        return f;
    }

    public int getT() {
        return t;
    }

    public void setB(int b) {
        this.b = b;
    }

    public void setD(String d) {
        this.d = d;
    }

    public void setF(int f) {
        this.f = f;
    }

    public void setT(int t) {
        this.t = t;
    }
}
