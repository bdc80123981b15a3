/*
 * Holds an int type, two ints c and b, and a string body, with getters and setters only and no
 * checks on any value.
 */
package com.calmenia.biblevip.data.entity;

public class DialogDataEntity {

    /**
     * Defaults to 0 until set, as do c and b.
     */
    private int type;

    private int c;

    private int b;

    private String body;


    public int getB() {
        return b;
    }

    public String getBody() {
        return body;
    }

    public int getC() {
        return c;
    }

    public int getType() {
        return type;
    }

    public void setB(int b) {
        this.b = b;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setC(int c) {
        this.c = c;
    }

    public void setType(int type) {
        this.type = type;
    }
}
