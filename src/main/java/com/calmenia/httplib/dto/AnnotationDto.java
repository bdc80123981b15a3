/*
 * Locates one annotation by three integer indexes plus its text, with plain accessors and a
 * toString that prints all four fields.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * 圣经注释
 */
public class AnnotationDto extends BaseDto {
    //卷序号
    private int bid;
    //章序号
    private int cid;
    //节序号
    private int vid;
    //注释内容
    private String content;


    /**
     * All three indexes default to 0 until set, so an unset position reads as 0 rather than as
     * missing.
     */
    public int getBid() {
        return bid;
    }

    public int getCid() {
        return cid;
    }

    public String getContent() {
        return content;
    }

    public int getVid() {
        return vid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    @Override
    public String toString() {
        return "AnnotationDto{" +
                "bid=" + bid +
                ", cid=" + cid +
                ", vid=" + vid +
                ", content='" + content + '\'' +
                '}';
    }
}
