/*
 * Describes one follow relation between two users. It holds the follower's id, icon and nickname,
 * the followed user's id, icon and name, an attention id, a mark name, an auths int, a time and a
 * hasAttention flag, all with plain accessors.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class FocusDto extends BaseDto {
    private String attentionId;
    private int auths;
    /**
     * Icon and name fields come in two sets, one plain and one prefixed with followed, and nothing
     * here links or copies one set into the other.
     */
    private String followedIcon;
    private String followedId;
    private String followedName;
    /**
     * Starts at 1 rather than Java's 0, so an instance that is never given a value reports 1 from
     * getHasAttention.
     */
    private int hasAttention = 1;
    private String icon;
    private String markName;

    private String nickName;
    private long time;

    private String userId;

    /**
     * The no-arg constructor is the only one, so instances are filled field by field through the
     * setters.
     */
    public FocusDto() {
    }

    public String getAttentionId() {
        return attentionId;
    }

    public int getAuths() {
        return auths;
    }

    public String getFollowedIcon() {
        return followedIcon;
    }

    public String getFollowedId() {
        return followedId;
    }

    public String getFollowedName() {
        return followedName;
    }

    public int getHasAttention() {
        return hasAttention;
    }

    public String getIcon() {
        return icon;
    }

    public String getMarkName() {
        return markName;
    }

    public String getNickName() {
        return nickName;
    }

    public long getTime() {
        return time;
    }

    public String getUserId() {
        return userId;
    }

    public void setAttentionId(String attentionId) {
        this.attentionId = attentionId;
    }

    public void setAuths(int auths) {
        this.auths = auths;
    }

    public void setFollowedIcon(String followedIcon) {
        this.followedIcon = followedIcon;
    }

    public void setFollowedId(String followedId) {
        this.followedId = followedId;
    }

    public void setFollowedName(String followedName) {
        this.followedName = followedName;
    }

    public void setHasAttention(int hasAttention) {
        this.hasAttention = hasAttention;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setMarkName(String markName) {
        this.markName = markName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
