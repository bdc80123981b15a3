package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "ExchangeMessageDto", onCreated = "")
public class ExchangeMessageDto extends BaseDto {
    /**
     * res, ctime and idx are long columns; the other numeric columns are int.
     */
    @Column(name = "res")
    private long res;
    /**
     * Primary key column: isId marks it, NOT NULL is added as its column property, and autoGen
     * false means the database never fills it. Rows with the same id therefore address the same
     * record.
     */
    @Column(name = "id", isId = true, property = "NOT NULL", autoGen = false)
    private String id;
    @Column(name = "ctime")
    private long ctime;
    /**
     * fuid, funame, fuicon and fuvip are plain columns on each row, so a saved row keeps whatever
     * values it was saved with.
     */
    @Column(name = "fuid")
    private String fuid;
    @Column(name = "fuvip")
    private int fuvip;

    @Column(name = "funame")
    private String funame;
    @Column(name = "fuicon")
    private String fuicon;
    @Column(name = "fid")
    private String fid;
    @Column(name = "fmid")
    private String fmid;
    @Column(name = "uid")
    private String uid;

    /**
     * messagetype, type, os and clz are separate int columns. No range or meaning is checked here,
     * so any int is stored as given.
     */
    @Column(name = "messagetype")
    private int messagetype;
    @Column(name = "aoslt")
    private int aoslt;
    @Column(name = "aosgt")
    private int aosgt;
    @Column(name = "svid")
    private String svid;
    @Column(name = "popup")
    private int popup;
    @Column(name = "fsum")
    private String fsum;
    @Column(name = "type")
    private int type;
    @Column(name = "os")
    private int os;
    @Column(name = "clz")
    private int clz;
    @Column(name = "read")
    private int read;
    @Column(name = "flag")
    private int flag;

    @Column(name = "idx")
    private long idx;
    @Column(name = "body")
    private String body;
    @Column(name = "content")
    private String content;
    @Column(name = "plink")
    private String plink;
    /**
     * The plinkLen column is reached through two accessor pairs: getPlinkLen/setPlinkLen and
     * getLinkLen/setLinkLen all read or write this one field.
     */
    @Column(name = "plinkLen")
    private int plinkLen;





    public int getAosgt() {
        return aosgt;
    }

    public int getAoslt() {
        return aoslt;
    }

    public String getBody() {
        return body;
    }

    public int getClz() {
        return clz;
    }

    public String getContent() {
        return content;
    }

    public long getCtime() {
        return ctime;
    }

    public String getFid() {
        return fid;
    }

    public int getFlag() {
        return flag;
    }

    public String getFmid() {
        return fmid;
    }

    public String getFsum() {
        return fsum;
    }

    public String getFuicon() {
        return fuicon;
    }

    public String getFuid() {
        return fuid;
    }

    public String getFuname() {
        return funame;
    }

    public int getFuvip() {
        return fuvip;
    }

    public String getId() {
        return id;
    }

    public long getIdx() {
        return idx;
    }

    /**
     * Returns the same value as getPlinkLen. setLinkLen and setPlinkLen both write it, so
     * whichever runs last decides the value.
     */
    public int getLinkLen() {
        return plinkLen;
    }

    public int getMessagetype() {
        return messagetype;
    }

    public int getOs() {
        return os;
    }

    public String getPlink() {
        return plink;
    }

    public int getPlinkLen() {
        return plinkLen;
    }

    public int getPopup() {
        return popup;
    }

    public int getRead() {
        return read;
    }

    public long getRes() {
        return res;
    }

    public String getSvid() {
        return svid;
    }

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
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

    public void setClz(int clz) {
        this.clz = clz;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setFmid(String fmid) {
        this.fmid = fmid;
    }

    public void setFsum(String fsum) {
        this.fsum = fsum;
    }

    public void setFuicon(String fuicon) {
        this.fuicon = fuicon;
    }

    public void setFuid(String fuid) {
        this.fuid = fuid;
    }

    public void setFuname(String funame) {
        this.funame = funame;
    }

    public void setFuvip(int fuvip) {
        this.fuvip = fuvip;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdx(long idx) {
        this.idx = idx;
    }

    public void setLinkLen(int plinkLen) {
        this.plinkLen = plinkLen;
    }

    public void setMessagetype(int messagetype) {
        this.messagetype = messagetype;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public void setPlink(String plink) {
        this.plink = plink;
    }

    public void setPlinkLen(int plinkLen) {
        this.plinkLen = plinkLen;
    }

    public void setPopup(int popup) {
        this.popup = popup;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public void setRes(long res) {
        this.res = res;
    }

    public void setSvid(String svid) {
        this.svid = svid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
