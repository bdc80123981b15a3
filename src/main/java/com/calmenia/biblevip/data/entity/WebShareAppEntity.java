package com.calmenia.biblevip.data.entity;

/**
 * Holds an int f and two strings, l and i, as public fields with accessors and no logic.
 */
public class WebShareAppEntity {
    public int f;
    public String l;
    public String i;

    public int getF() {
        return f;
    }

    public String getI() {
        return i;
    }

    public String getL() {
        return l;
    }

    public void setF(int f) {
        this.f = f;
    }

    public void setI(String i) {
        this.i = i;
    }

    public void setL(String l) {
        this.l = l;
    }
}
