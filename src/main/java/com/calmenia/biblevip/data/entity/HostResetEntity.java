/*
 * Holds four strings a to d with getters and setters, plus the integers reset and code, which have
 * getters only. Because they have no setters, reset and code stay 0 unless something writes the
 * fields directly, for example by reflection.
 */
package com.calmenia.biblevip.data.entity;

/**
 * The four host-check urls the server hands out in place of the defaults.
 */
public class HostResetEntity {
    private String a;
    private String b;
    private String c;
    private String d;
    private int reset;
    private int code;

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public String getB() {
        return b;
    }

    public void setB(String b) {
        this.b = b;
    }

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getD() {
        return d;
    }

    public void setD(String d) {
        this.d = d;
    }

    public int getReset() {
        return reset;
    }

    public int getCode() {
        return code;
    }
}
