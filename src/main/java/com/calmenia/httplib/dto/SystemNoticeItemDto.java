/*
 * Carries one notice with nine fields and makes notices sortable by publish time, newest first,
 * through compareTo. Its toString dumps every field.
 */
package com.calmenia.httplib.dto;

import androidx.annotation.NonNull;

import com.calmenia.httplib.base.BaseDto;

public class SystemNoticeItemDto extends BaseDto implements Comparable<SystemNoticeItemDto>{
    /**
     * The code fields level, type and os use values from 1 upward, so their default of 0 matches
     * none of the listed codes when they are unset.
     */
    private int id;//ID
    private String title;//标题
    private int level;//优先级 1：一般公告 2：紧急公告 3：强制公告
    private String summary;//消息内容
    private long pubTime;//创建时间
    private String links;//点击后跳转的链接或APP内路由
    private int type;//1：消息 2：公告
    /**
     * No check here enforces the empty-body rule, so callers must test body for null or empty
     * themselves.
     */
    private String body;//公告正文（为空时不展示详情）
    private int os;//系统支持 1：iOS 2：Android 3：全部

    public String getBody() {
        return body;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getLinks() {
        return links;
    }

    public int getOs() {
        return os;
    }

    public long getPubTime() {
        return pubTime;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLinks(String links) {
        this.links = links;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public void setPubTime(long pubTime) {
        this.pubTime = pubTime;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * String fields are wrapped in single quotes, so a null title or body prints as 'null'.
     */
    @Override
    public String toString() {
        return "SystemNoticeItemDto{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", level=" + level +
                ", summary='" + summary + '\'' +
                ", pubTime=" + pubTime +
                ", links='" + links + '\'' +
                ", type=" + type +
                ", body='" + body + '\'' +
                ", os=" + os +
                '}';
    }

    /**
     * Returns 1 when o is later, so o goes first. With o at 200 and this at 100, 200 - 100 > 0
     * gives 1. Equal times return 0, and an earlier o returns -1.
     */
    @Override
    public int compareTo(@NonNull SystemNoticeItemDto o) {
        // Long.compare with its arguments swapped gives descending order. It returns only a sign
        // and never subtracts, so large timestamps cannot overflow. Collections.sort on a list of
        // these therefore puts the newest pubTime first.
        return Long.compare(o.getPubTime(), this.getPubTime());
    }
}
