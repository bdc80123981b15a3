/*
 * Models one pray record: author fields, text content, a list of PrayTagDto tags, the anony and
 * status ints, four int counters and a time value. Each accessor reads or replaces one field.
 * Nothing is validated or derived, and unset fields keep Java defaults, which are 0, or null for
 * the strings and the list.
 */
package com.calmenia.httplib.dto.exchange;

import com.calmenia.httplib.base.BaseDto;
import com.calmenia.httplib.dto.PrayTagDto;

import java.util.List;

public class PrayDto extends BaseDto {
    private long prayId;
    private String userId;
    private String nickName;
    private String avatar;
    private String content;
    /**
     * Null until setTags is called, so callers iterating the tags must guard against null.
     */
    private List<PrayTagDto> tags;
    private int anony;
    private int praiserCount;
    private int commentCount;
    private int favorCount;
    private int prayCount;
    private int status;
    private long time;

    public int getAnony() {
        return anony;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getContent() {
        return content;
    }

    public int getFavorCount() {
        return favorCount;
    }

    public String getNickName() {
        return nickName;
    }

    public void setAnony(int anony) {
        this.anony = anony;
    }

    public int getPraiserCount() {
        return praiserCount;
    }

    public int getPrayCount() {
        return prayCount;
    }

    public long getPrayId() {
        return prayId;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns the stored list reference itself, so changes the caller makes through it show up in
     * this object.
     */
    public List<PrayTagDto> getTags() {
        return tags;
    }

    public long getTime() {
        return time;
    }

    public String getUserId() {
        return userId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFavorCount(int favorCount) {
        this.favorCount = favorCount;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPraiserCount(int praiserCount) {
        this.praiserCount = praiserCount;
    }

    public void setPrayCount(int prayCount) {
        this.prayCount = prayCount;
    }

    public void setPrayId(long prayId) {
        this.prayId = prayId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Stores the caller's list reference without copying it, so later changes to that list by the
     * caller are visible through getTags.
     */
    public void setTags(List<PrayTagDto> tags) {
        this.tags = tags;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
