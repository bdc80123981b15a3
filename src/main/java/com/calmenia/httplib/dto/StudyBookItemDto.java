/*
 * Describes one study book with eleven string fields, for text such as author, summary and names,
 * plus two long time values. It adds no logic, so every getter returns exactly what its setter
 * last stored.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class StudyBookItemDto extends BaseDto {
    private String author;
    private String authorSummary;
    private String copyright;
    /**
     * Time fields are longs with no unit fixed here. An unset one stays 0, which cannot be told
     * from a real zero.
     */
    private long createTime;
    /**
     * downUrl is kept as raw text, and nothing here checks that it is a well-formed address.
     */
    private String downUrl;
    private String forName;
    /**
     * The id is a String rather than a number, so matching ids needs equals, not ==.
     */
    private String id;
    private String language;
    private String press;
    private String pressSite;
    /**
     * publishTime and createTime are separate values, and nothing here ties one to the other or
     * orders them.
     */
    private long publishTime;
    private String summary;
    /**
     * zhName and forName are independent strings, and either may be null if it was never set.
     */
    private String zhName;

    public String getAuthor() {
        return author;
    }

    public String getAuthorSummary() {
        return authorSummary;
    }

    public String getCopyright() {
        return copyright;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public String getForName() {
        return forName;
    }

    public String getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public String getPress() {
        return press;
    }

    public String getPressSite() {
        return pressSite;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public String getSummary() {
        return summary;
    }

    public String getZhName() {
        return zhName;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthorSummary(String authorSummary) {
        this.authorSummary = authorSummary;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public void setForName(String forName) {
        this.forName = forName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setPress(String press) {
        this.press = press;
    }

    public void setPressSite(String pressSite) {
        this.pressSite = pressSite;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setZhName(String zhName) {
        this.zhName = zhName;
    }
}
