/*
 * Describes one comment or reply on an idea as a row of the xUtils table zb_idea_com_table. Each
 * field maps to a column of the same name, except ruserId, which is stored as rUserId. Instances
 * sort newest first by time. The accessor pair for ruserId is spelled getrUserId and setrUserId.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "zb_idea_com_table")
public class IdeaCommunicateDto extends BaseDto implements Comparable<IdeaCommunicateDto> {
    @Column(name = "avatar")
    private String avatar;
    @Column(name = "content")
    private String content;
    @Column(name = "discussId")
    private long discussId;
    /**
     * An int rather than a boolean; the setter accepts any value.
     */
    @Column(name = "hasPraise")
    private int hasPraise;
    /**
     * Marked as the table's id column, so xUtils uses it as the row key; it is the only field with
     * isId set.
     */
    @Column(isId = true, name = "id")
    private long id;

    @Column(name = "nickName")
    private String nickName;

    /**
     * Here the reply content is a single string, unlike the reply list in IdeaCommentDto.
     */
    @Column(name = "replyContent")
    private String replyContent;
    @Column(name = "rUserId")
    private String ruserId;

    @Column(name = "thinkId")
    private long thinkId;
    @Column(name = "time")
    private long time;
    @Column(name = "userId")
    private String userId;

    // Newest first
    @Override
    public int compareTo(IdeaCommunicateDto another) {
        // Compares by time difference. With another.time at 200 and this.time at 100 the result is
        // 1, which places this after the newer entry, so an ascending sort lists larger times
        // first.
        if (another.getTime() - this.getTime() > 0) {
            return 1;
        } else if (another.getTime() - this.getTime() == 0) {
            return 0;
        } else {
            return -1;
        }
    }


    public String getAvatar() {
        return avatar;
    }


    public String getContent() {
        return content;
    }


    public long getDiscussId() {
        return discussId;
    }


    public int getHasPraise() {
        return hasPraise;
    }


    public long getId() {
        return id;
    }


    public String getNickName() {
        return nickName;
    }


    public String getReplyContent() {
        return replyContent;
    }


    public long getThinkId() {
        return thinkId;
    }


    public long getTime() {
        return time;
    }


    public String getUserId() {
        return userId;
    }


    /**
     * Reads the field ruserId, even though the accessor is spelled getrUserId.
     */
    public String getrUserId() {
        return ruserId;
    }


    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }


    public void setContent(String content) {
        this.content = content;
    }


    public void setDiscussId(long discussId) {
        this.discussId = discussId;
    }


    public void setHasPraise(int hasPraise) {
        this.hasPraise = hasPraise;
    }


    public void setId(long id) {
        this.id = id;
    }


    public void setNickName(String nickName) {
        this.nickName = nickName;
    }


    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }


    public void setThinkId(long thinkId) {
        this.thinkId = thinkId;
    }


    public void setTime(long time) {
        this.time = time;
    }


    public void setUserId(String userId) {
        this.userId = userId;
    }


    public void setrUserId(String ruserId) {
        this.ruserId = ruserId;
    }

    /**
     * Prints every mapped field, labelling ruserId as rUserId.
     */
    @Override
    public String toString() {
        return "IdeaCommunicateDto{" +
                "id=" + id +
                ", content='" + content + '\'' +
                ", replyContent='" + replyContent + '\'' +
                ", hasPraise=" + hasPraise +
                ", userId='" + userId + '\'' +
                ", rUserId='" + ruserId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", thinkId=" + thinkId +
                ", discussId=" + discussId +
                ", time=" + time +
                '}';
    }
}
