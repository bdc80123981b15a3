/*
 * Describes a plan as both a bean and an xUtils database row: the Table and Column annotations map
 * every field to a column of the MyPlanDto table, with planid as the key. Besides its scalar
 * fields it nests a list of MyPlanBodyDto and a map from string keys to DayDto, and also has the
 * string fields bodyText and recordTexts. Two getters shield callers from null in different ways:
 * getBody returns a fresh empty list without storing it, while getRecords creates and stores an
 * empty map. toString prints every field on its own line.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "MyPlanDto" , onCreated = "")
public class MyPlanDto extends BaseDto {

    /**
     * planid is the primary key, and with autoGen false the database does not assign it, so the
     * caller must set it before saving; the NOT NULL property rejects a row without one.
     */
    @Column(name = "planid" , autoGen = false, isId = true , property = "NOT NULL")
    private String planid;

    @Column(name = "iso")
    private String iso;

    @Column(name = "gid")
    private int gid;

    @Column(name = "cuid")
    private String cuid;

    @Column(name = "cuicon")
    private String cuicon;

    @Column(name = "cuname")
    private String cuname;

    @Column(name = "ucount")
    private long ucount;

    @Column(name = "opens")
    private int opens;

    @Column(name = "froms")
    private int froms;

    @Column(name = "userId")
    private String userId;

    @Column(name = "name")
    private String name;

    @Column(name = "cover")
    private String cover;

    @Column(name = "intro")
    private String intro;

    @Column(name = "days")
    private int days;

    @Column(name = "body")
    private List<MyPlanBodyDto> body;

    @Column(name = "bodyText")
    private String bodyText;

    @Column(name = "recordTexts")
    private String recordTexts;

    /**
     * The four time fields are longs that default to 0; nothing here keeps startTime, lastTime and
     * endTime in any order relative to each other.
     */
    @Column(name = "lastTime")
    private long lastTime;

    @Column(name = "startTime")
    private long startTime;

    @Column(name = "createTime")
    private long createTime;

    @Column(name = "deposit")
    private int deposit;

    @Column(name = "records")
    private Map<String , DayDto> records;

    @Column(name = "endTime")
    private long endTime;

    /**
     * formid starts as an empty string rather than null, so getFromid returns "" until something
     * sets it. The getter and setter are spelled Fromid while the field and column are formid.
     */
    @Column(name = "formid")
    private String formid = "";

    /**
     * A null body yields a new empty ArrayList on each call, and that list is not stored, so
     * adding items to it leaves body null. For example, with body null, getBody().add(x) followed
     * by getBody().size() returns 0; call setBody to keep a list.
     */
    public List<MyPlanBodyDto> getBody() {
        return body == null ? new ArrayList<>() : body;
    }
    public String getBodyText() {
        return bodyText;
    }
    public String getCover() {
        return cover;
    }
    public long getCreateTime() {
        return createTime;
    }
    public String getCuicon() {
        return cuicon;
    }
    public String getCuid() {
        return cuid;
    }
    public String getCuname() {
        return cuname;
    }
    public int getDays() {
        return days;
    }
    public int getDeposit() {
        return deposit;
    }
    public long getEndTime() {
        return endTime;
    }
    public String getFromid() {
        return formid;
    }
    public int getFroms() {
        return froms;
    }
    public int getGid() {
        return gid;
    }
    public String getIntro() {
        return intro;
    }
    public String getIso() {
        return iso;
    }
    public long getLastTime() {
        return lastTime;
    }
    public String getName() {
        return name;
    }
    public int getOpens() {
        return opens;
    }
    public String getPlanid() {
        return planid;
    }
    public String getRecordTexts() {
        return recordTexts;
    }

    /**
     * Unlike getBody, a null map is replaced by a new HashMap that stays in the field, so puts on
     * the returned map persist and later calls return the same map.
     */
    public Map<String, DayDto> getRecords() {
        if(records == null){
            records = new HashMap<>();
        }
        return records;
    }

    public long getStartTime() {
        return startTime;
    }
    public long getUcount() {
        return ucount;
    }
    public String getUserId() {
        return userId;
    }
    /**
     * Null is accepted here, and getBody will then go back to returning fresh empty lists.
     */
    public void setBody(List<MyPlanBodyDto> body) {
        this.body = body;
    }
    public void setBodyText(String bodyText) {
        this.bodyText = bodyText;
    }
    public void setCover(String cover) {
        this.cover = cover;
    }
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
    public void setCuicon(String cuicon) {
        this.cuicon = cuicon;
    }
    public void setCuid(String cuid) {
        this.cuid = cuid;
    }
    public void setCuname(String cuname) {
        this.cuname = cuname;
    }
    public void setDays(int days) {
        this.days = days;
    }
    public void setDeposit(int deposit) {
        this.deposit = deposit;
    }
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
    public void setFromid(String formid) {
        this.formid = formid;
    }
    public void setFroms(int froms) {
        this.froms = froms;
    }
    public void setGid(int gid) {
        this.gid = gid;
    }
    public void setIntro(String intro) {
        this.intro = intro;
    }
    public void setIso(String iso) {
        this.iso = iso;
    }
    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setOpens(int opens) {
        this.opens = opens;
    }
    public void setPlanid(String planid) {
        this.planid = planid;
    }
    public void setRecordTexts(String recordTexts) {
        this.recordTexts = recordTexts;
    }

    /**
     * Passing null clears the map, and the next getRecords call will install a new empty one.
     */
    public void setRecords(Map<String, DayDto> records) {
        this.records = records;
    }
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    public void setUcount(long ucount) {
        this.ucount = ucount;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Reads the fields directly rather than through the getters, so an unset body or records
     * prints as null instead of an empty collection; each field after planid starts on a new line.
     */
    @Override
    public String toString() {
        return "MyPlanDto{" +
                "planid='" + planid + '\'' +
                ", \niso='" + iso + '\'' +
                ", \ngid=" + gid +
                ", \ncuid='" + cuid + '\'' +
                ", \ncuicon='" + cuicon + '\'' +
                ", \ncuname='" + cuname + '\'' +
                ", \nucount=" + ucount +
                ", \nopens=" + opens +
                ", \nfroms=" + froms +
                ", \nuserId='" + userId + '\'' +
                ", \nname='" + name + '\'' +
                ", \ncover='" + cover + '\'' +
                ", \nintro='" + intro + '\'' +
                ", \ndays=" + days +
                ", \nbody=" + body +
                ", \nbodyText='" + bodyText + '\'' +
                ", \nlastTime=" + lastTime +
                ", \nstartTime=" + startTime +
                ", \ncreateTime=" + createTime +
                ", \ndeposit=" + deposit +
                ", \nrecords=" + records +
                ", \nendTime=" + endTime +
                ", \nformid='" + formid + '\'' +
                '}';
    }
}
