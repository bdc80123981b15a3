/*
 * Describes one posted idea. It holds the author's id, nickname, avatar and auths value, plus the
 * bible, book, chapter and verse list it refers to. It also holds the idea's content, audit
 * status, top flag, counts of comments, favors and praises, and a time. The favor count can be
 * reached under two spellings, and the verse getter sorts the stored list before returning it.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.Collections;
import java.util.List;

public class IdeaAllDto extends BaseDto {
    private int auditStatus;
    private int auths;
    private String avatar;
    private int bookId;
    private String bibleId;
    private String bibleName;
    private String bookName;
    private int chapterId;
    private int commentCount;
    private String content;
    private int favorCount;
    private int praiserCount;
    /**
     * The field is named isTop, with accessors isTop() and setTop(), in line with the JavaBeans
     * naming rule for boolean properties.
     */
    private boolean isTop;
    private String nickName;
    private long thinkId;
    private long time;
    private String userId;
    private List<Integer> verses;

    public int getAuditStatus() {
        return auditStatus;
    }

    public int getAuths() {
        return auths;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBibleId() {
        return bibleId;
    }

    public String getBibleName() {
        return bibleName;
    }

    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public int getChapterId() {
        return chapterId;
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

    /**
     * Returns the same field as getFavorCount, so either spelling reads one value.
     */
    public int getFavourCount() {
        return favorCount;
    }

    public String getNickName() {
        return nickName;
    }

    public int getPraiserCount() {
        return praiserCount;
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
     * Sorts the stored list in place into ascending order on every call, so [5, 2, 9] becomes and
     * stays [2, 5, 9]. Because setVerses keeps the caller's reference, the caller's own list is
     * reordered too. Collections.sort throws if verses was never set, if it holds a null element,
     * or if the list cannot be modified.
     */
    public List<Integer> getVerses() {
        Collections.sort(verses);
        return verses;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setAuditStatus(int auditStatus) {
        this.auditStatus = auditStatus;
    }

    public void setAuths(int auths) {
        this.auths = auths;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBibleId(String bibleId) {
        this.bibleId = bibleId;
    }

    public void setBibleName(String bibleName) {
        this.bibleName = bibleName;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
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

    /**
     * Writes the same field as setFavorCount, so whichever of the two is called last wins.
     */
    public void setFavourCount(int favorCount) {
        this.favorCount = favorCount;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPraiserCount(int praiserCount) {
        this.praiserCount = praiserCount;
    }

    public void setThinkId(long thinkId) {
        this.thinkId = thinkId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Stores the reference as given; getVerses later sorts this very list.
     */
    public void setVerses(List<Integer> verses) {
        this.verses = verses;
    }
}
