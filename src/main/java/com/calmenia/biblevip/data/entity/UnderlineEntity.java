package com.calmenia.biblevip.data.entity;

/**
 * One piece of a verse split at its markup tags: type 0 plain, 1 <u>, 2 <m> (mStr holds the note), 3 <i>, 4 <l> (mStr holds the link); from names the verse.
 */
public class UnderlineEntity {
    private String body;
    private int type;
    private String mStr;
    private String from;

    public UnderlineEntity() {
    }

    public UnderlineEntity(String body, int type) {
        this.body = body;
        this.type = type;
    }

    public UnderlineEntity(String body, int type, String mStr) {
        this.body = body;
        this.type = type;
        this.mStr = mStr;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getmStr() {
        return mStr;
    }

    public void setmStr(String mStr) {
        this.mStr = mStr;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
