/*
 * Mutable holder for a message, an optional second string and an int type, with constructors
 * taking each leading subset of those fields; fields not given stay null or 0.
 */
package com.calmenia.biblevip.utils;

public class MessageEvent {
    private String message;
    private String other;
    private int type;
    public MessageEvent(){}

    public MessageEvent(String message){
        this.message=message;
    }
    public MessageEvent(String message,String other){
        this.message=message;
        this.other=other;
    }
    public MessageEvent(String message,String other,int type){
        this.message=message;
        this.other=other;
        this.type=type;
    }

    public String getMessage() {
        return message;
    }

    public String getOther() {
        return other;
    }

    public int getType() {
        return type;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setType(int type) {
        this.type = type;
    }


    @Override
    public String toString() {
        // Null strings print as 'null' in quotes, e.g. new MessageEvent("a") gives
        // MessageEvent{message='a', other='null', type=0}.
        return "MessageEvent{" +
                "message='" + message + '\'' +
                ", other='" + other + '\'' +
                ", type=" + type +
                '}';
    }
}
