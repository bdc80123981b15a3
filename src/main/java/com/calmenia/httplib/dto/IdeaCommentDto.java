/*
 * Describes one comment on an idea with its own id, the id of the idea it belongs to, author
 * fields, text, praise count, time, a reply count and a list of IdeaReplyDto replies. The reply
 * setter copies entries into a list the object owns, while the getter hands back that same list.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.ArrayList;
import java.util.List;

public class IdeaCommentDto extends BaseDto {
    private String avatar;
    private String commentContent;
    private long discussId;
    private String nickName;
    private int praiserCount;
    private List<IdeaReplyDto> replyContent;
    /**
     * Stored apart from replyContent; nothing here keeps it equal to the size of that list.
     */
    private int replyCount;
    private long thinkId;
    private long time;
    private String userId;

    public String getAvatar() {
        return avatar;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public long getDiscussId() {
        return discussId;
    }

    public String getNickName() {
        return nickName;
    }

    public int getPraiserCount() {
        return praiserCount;
    }

    /**
     * Returns the internal list itself, which is null until setReplyContent first runs, so edits
     * made through it change this object.
     */
    public List<IdeaReplyDto> getReplyContent() {
        return replyContent;
    }

    public int getReplyCount() {
        return replyCount;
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

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public void setDiscussId(long discussId) {
        this.discussId = discussId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPraiserCount(int praiserCount) {
        this.praiserCount = praiserCount;
    }

    /**
     * Replaces rather than appends, so setting [a, b] and then [c] leaves [c]. A null argument
     * makes addAll throw. Passing the list that getReplyContent returned clears that list before
     * copying from it, which leaves it empty.
     */
    public void setReplyContent(List<IdeaReplyDto> replyContent) {
        // Creates the owned list on first use so that later calls reuse one instance.
        if (this.replyContent == null) {
            this.replyContent = new ArrayList<>();
        }
        if (!this.replyContent.isEmpty()) {
            this.replyContent.clear();
        }
        this.replyContent.addAll(replyContent);
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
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

    /**
     * Prints the replies through the list's own toString, which in turn calls each IdeaReplyDto's
     * toString.
     */
    @Override
    public String toString() {
        return "IdeaCommentDto{" +
                "discussId=" + discussId +
                ", thinkId=" + thinkId +
                ", userId='" + userId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", commentContent='" + commentContent + '\'' +
                ", praiserCount=" + praiserCount +
                ", time=" + time +
                ", replyCount=" + replyCount +
                ", replyContent=" + replyContent +
                '}';
    }
}
