/*
 * Carries one notice with sixteen fields covering content, display rules and per-system version
 * bounds. It extends no base class and is not Comparable, so any ordering must come from the
 * caller. Every numeric field except endtime is primitive and reads 0 when unset.
 */
package com.calmenia.httplib.dto;

public class SystemNoticeItemV2Dto {
    /**
     * The id is a long, so ids beyond the int range still fit.
     */
    private long id;
    private String title;//标题
    private String poster;//海报
    private int level;//优先级 1：一般公告 2：紧急公告 3：强制公告
    private String summary;//消息图文
    private long pubTime;//发布时间
    private String links;//点击后跳转的链接或APP内路由
    private int type;//1：消息 2：公告
    private String body;//公告正文（为空时不展示详情）
    private int os;//系统支持 1：iOS 2：Android 3：全部
    /**
     * Only 0 and 1 are listed for popup, but the setter accepts any int without checking.
     */
    private int popup;//是否弹窗 0.不弹 1.弹
    /**
     * The four bound fields are plain ints, and an unset one is 0. Nothing here applies the
     * comparison, which is left to callers.
     */
    private int aoslt;//安卓系统 < 该版本
    private int aosgt;//安卓系统 > 该版本
    private int ioslt;//ios系统 < 该版本
    private int iosgt;//ios系统 > 该版本
    /**
     * endtime is a boxed Long, so an absent deadline can be null. Unboxing that null into a long
     * throws NullPointerException.
     */
    private Long endtime;//展示截止日期

    public int getAosgt() {
        return aosgt;
    }

    public int getAoslt() {
        return aoslt;
    }

    public String getBody() {
        return body;
    }

    /**
     * May return null, so check it before comparing it with a long time value.
     */
    public Long getEndtime() {
        return endtime;
    }

    public long getId() {
        return id;
    }

    public int getIosgt() {
        return iosgt;
    }

    public int getIoslt() {
        return ioslt;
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

    public int getPopup() {
        return popup;
    }

    public String getPoster() {
        return poster;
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

    public void setAosgt(int aosgt) {
        this.aosgt = aosgt;
    }

    public void setAoslt(int aoslt) {
        this.aoslt = aoslt;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setEndtime(Long endtime) {
        this.endtime = endtime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIosgt(int iosgt) {
        this.iosgt = iosgt;
    }

    public void setIoslt(int ioslt) {
        this.ioslt = ioslt;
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

    public void setPopup(int popup) {
        this.popup = popup;
    }

    public void setPoster(String poster) {
        this.poster = poster;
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
}
