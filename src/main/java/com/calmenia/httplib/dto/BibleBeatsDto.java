/*
 * Holds one record with three integer ids (bid, cid, vid), a summary and content text, all read
 * and written through plain getters and setters, and prints all five fields in toString.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class BibleBeatsDto extends BaseDto {

    private int bid;
    private int cid;
    private int vid;
    /**
     * Starts as an empty string, so getSummary returns "" rather than null until setSummary is
     * called; setSummary can still store null.
     */
    private String summary="";
    private String content;

    public int getBid() {
        return bid;
    }

    public int getCid() {
        return cid;
    }

    public String getContent() {
        return content;
    }

    public String getSummary() {
        return summary;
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

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    @Override
    public String toString() {
        // Wraps summary and content in single quotes; a null content prints as the word null.
        return "BibleBeatsDto{" +
                "bid=" + bid +
                ", cid=" + cid +
                ", vid=" + vid +
                ", summary='" + summary + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
