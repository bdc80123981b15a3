/*
 * Stores a series record as seventeen properties: five ints (cid, id, sorts, tag, total) and
 * twelve strings, each with only a getter and setter. Nothing is checked or derived, so ints read
 * 0 and strings read null until set, and an unset int cannot be told apart from a real 0.
 */
package com.calmenia.httplib.dto.video;

import com.calmenia.httplib.base.BaseDto;

public class SeriesDetailDto extends BaseDto {

    private int cid;
    private String cover;
    private String icon;
    /**
     * Here id is an int, while VideoDetailDto keeps its id as a String and VideoItem as a long, so
     * ids taken from these classes need converting before they can be compared.
     */
    private int id;
    private String infos;
    /**
     * lt, mt and st each sit alongside a u-prefixed field (ult, umt, ust); all six are
     * independent, and nothing here copies or compares values between them.
     */
    private String lt;
    private String mt;
    private String nickname;
    private int sorts;
    private String st;
    private String summary;
    private int tag;
    private String title;
    /**
     * total is set on its own; nothing ties it to any list length or checks that it is
     * non-negative.
     */
    private int total;
    private String ult;
    private String umt;
    private String ust;

    public int getCid() {
        return cid;
    }

    public String getCover() {
        return cover;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getInfos() {
        return infos;
    }

    public String getLt() {
        return lt;
    }

    public String getMt() {
        return mt;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSorts() {
        return sorts;
    }

    public String getSt() {
        return st;
    }

    public String getSummary() {
        return summary;
    }

    public int getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public int getTotal() {
        return total;
    }

    public String getUlt() {
        return ult;
    }

    public String getUmt() {
        return umt;
    }

    public String getUst() {
        return ust;
    }


    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInfos(String infos) {
        this.infos = infos;
    }

    public void setLt(String lt) {
        this.lt = lt;
    }

    public void setMt(String mt) {
        this.mt = mt;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSorts(int sorts) {
        this.sorts = sorts;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setUlt(String ult) {
        this.ult = ult;
    }

    public void setUmt(String umt) {
        this.umt = umt;
    }

    public void setUst(String ust) {
        this.ust = ust;
    }
}
