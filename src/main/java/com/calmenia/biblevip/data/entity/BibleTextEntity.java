/*
 * Plain holder of seven single-letter fields, four strings and three ints (b, f and t), each with
 * a getter and setter. There is no logic or validation, so each value is exactly what a caller or
 * parser put in, and unset strings stay null.
 */
package com.calmenia.biblevip.data.entity;

public class BibleTextEntity {
    public int b;
    public String d;
    public int f;
    public String l;
    public String m;
    public int t;
    public String u;

    public int getB() {
        return b;
    }

    public String getD() {
        return d;
    }

    public int getF() {
        return f;
    }

    public String getL() {
        return l;
    }

    public String getM() {
        return m;
    }

    public int getT() {
        return t;
    }

    public String getU() {
        return u;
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

    public void setL(String l) {
        this.l = l;
    }

    public void setM(String m) {
        this.m = m;
    }

    public void setT(int t) {
        this.t = t;
    }

    public void setU(String u) {
        this.u = u;
    }
}
