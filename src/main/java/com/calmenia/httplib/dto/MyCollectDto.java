/*
 * Carries one record as a plain bean: a long id and time, a position given by the String bibleId
 * plus int bookId and chapterId and a String verses, names for the bible and book, a userId with
 * nickName and avatar, a content string, three int counters and the ints type and auths. Every
 * field is private and reached only through a matching getter and setter that do no checks or
 * conversion, so whatever a caller or deserializer sets is returned unchanged.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class MyCollectDto extends BaseDto{

    /**
     * id and time are longs, unlike the int counters, and both read 0 until set.
     */
    private long id;
    private long time;
    private String iso;
    private String bibleId;
    private String bibleName;
    /**
     * bookId and chapterId are ints while the text they belong to is named by the String bibleId;
     * nothing here checks that they fit within that text.
     */
    private int bookId;
    private String bookName;
    /**
     * verses is a String, unlike the numeric book and chapter ids, so this class does no parsing
     * or range check on it.
     */
    private String verses;
    /**
     * type is a raw int with no set of accepted values checked in this class.
     */
    private int type;
    private int chapterId;
    private String userId;
    private String content;
    private String nickName;
    /**
     * The three counters are plain ints with no lower bound; a negative value is accepted and
     * returned as is.
     */
    private int favorCount;
    private int praiseCount;
    private int commentCount;
    private String avatar;
    /**
     * auths is stored and returned as a raw int, with no named constants defined here.
     */
    private int auths;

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

    public long getId() {
        return id;
    }

    public String getIso() {
        return iso;
    }

    public String getNickName() {
        return nickName;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getVerses() {
        return verses;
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

    public void setId(long id) {
        this.id = id;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVerses(String verses) {
        this.verses = verses;
    }
}
