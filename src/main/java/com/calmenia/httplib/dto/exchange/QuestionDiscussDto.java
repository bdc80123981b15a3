/*
 * Describes one discussion record tied by troubleId, with its own discussId, author fields, text,
 * two int counters, an adopt int, rid and a time value. Each accessor reads or writes one field
 * only, and no field is filled from another.
 */
package com.calmenia.httplib.dto.exchange;

import com.calmenia.httplib.base.BaseDto;

public class QuestionDiscussDto extends BaseDto {
    private long discussId;
    /**
     * avar and avatar are separate fields with separate accessors, and setting one leaves the
     * other unchanged, so code must read whichever one was filled.
     */
    private String avar;
    /**
     * uid and userId are likewise stored independently, as are name and nickName; nothing here
     * copies a value from one field to its partner.
     */
    private String uid;
    private String avatar;
    private String userId;
    private String nickName;
    private int praiserCount;
    private int replyCount;
    private String name;
    /**
     * An int that reads as 0 when unset; no values are checked or restricted here.
     */
    private int adopt;
    private String commentContent;
    /**
     * A long matching troubleId in QuestionDto and AnswerDto, so records can be related by direct
     * comparison.
     */
    private long troubleId;
    private long rid;
    private long time;

    public int getAdopt() {
        return adopt;
    }

    public String getAvar() {
        return avar;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public long getDiscussId() {
        return discussId;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public int getPraiserCount() {
        return praiserCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public long getRid() {
        return rid;
    }

    public long getTime() {
        return time;
    }

    public long getTroubleId() {
        return troubleId;
    }

    public String getUid() {
        return uid;
    }

    public String getUserId() {
        return userId;
    }

    public void setAdopt(int adopt) {
        this.adopt = adopt;
    }

    public void setAvar(String avar) {
        this.avar = avar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public void setDiscussId(long discussId) {
        this.discussId = discussId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPraiserCount(int praiserCount) {
        this.praiserCount = praiserCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTroubleId(long troubleId) {
        this.troubleId = troubleId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
