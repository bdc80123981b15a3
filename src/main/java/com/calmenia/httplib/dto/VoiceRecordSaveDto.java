/*
 * Persists one listening record as a row of the xUtils table VoiceRecordSaveDto, keyed by the
 * string column v, with the book and chapter it points at, total and listened durations in
 * milliseconds and a recordTime value. The field annotations map each field to a column of the
 * same name. Records order themselves by recordTime, so sorting a list puts the smallest
 * recordTime first.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 语音播放记录
 * 就是最近播放
 */
@Table(name = "VoiceRecordSaveDto", onCreated = "")
public class VoiceRecordSaveDto extends BaseDto implements Comparable<VoiceRecordSaveDto> {
    /**
     * 播讲人编号，语音编号
     */
    @Column(name = "v", isId = true, autoGen = false, property = "NOT NULL")
    private String v;
    /**
     * 播讲人编号+播讲人名字
     */
    @Column(name = "h")
    private String h;
    /**
     * 播讲人编号
     */
    @Column(name = "hId")
    private String hId;
    /**
     * 书籍编号
     */
    @Column(name = "b")
    private int b;
    /**
     * 书籍名字
     */
    @Column(name = "bn")
    private String bn;
    /**
     * 书籍名字缩写
     */
    @Column(name = "bm")
    private String bm;
    /**
     * 章节编号
     */
    @Column(name = "c")
    private int c;
    /**
     * 章节听完时间（毫秒）
     */
    @Column(name = "allTime")
    private long allTime;
    /**
     * 章节听过时间（毫秒）
     */
    @Column(name = "listenTime")
    private long listenTime;
    /**
     * 收听时间
     */
    @Column(name = "recordTime")
    private long recordTime;

    /**
     * allTime and listenTime are both milliseconds, so a record with allTime 60000 and listenTime
     * 30000 has covered half of its chapter.
     */
    public long getAllTime() {
        return allTime;
    }

    public int getB() {
        return b;
    }

    public String getBm() {
        return bm;
    }

    public String getBn() {
        return bn;
    }

    public int getC() {
        return c;
    }

    public String getH() {
        return h;
    }

    public long getListenTime() {
        return listenTime;
    }

    public long getRecordTime() {
        return recordTime;
    }

    /**
     * v is the primary key column with autoGen false and NOT NULL, so it must be set through setV
     * before the record is saved; two records with the same v map to the same row.
     */
    public String getV() {
        return v;
    }

    public String gethId() {
        return hId;
    }

    public void setAllTime(long allTime) {
        this.allTime = allTime;
    }

    public void setB(int b) {
        this.b = b;
    }

    public void setBm(String bm) {
        this.bm = bm;
    }

    public void setBn(String bn) {
        this.bn = bn;
    }

    public void setC(int c) {
        this.c = c;
    }

    public void setH(String h) {
        this.h = h;
    }

    public void setListenTime(long listenTime) {
        this.listenTime = listenTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public void setV(String v) {
        this.v = v;
    }

    public void sethId(String hId) {
        this.hId = hId;
    }

    @Override
    public String toString() {
        return "VoiceRecordSaveDto{" +
                "v='" + v + '\'' +
                ", h='" + h + '\'' +
                ", hId='" + hId + '\'' +
                ", b=" + b +
                ", bn='" + bn + '\'' +
                ", bm='" + bm + '\'' +
                ", c=" + c +
                ", allTime=" + allTime +
                ", listenTime=" + listenTime +
                ", recordTime=" + recordTime +
                '}';
    }

    @Override
    public int compareTo(VoiceRecordSaveDto voiceRecordSaveDto) {
        // Compares by sign instead of returning the difference, because a long difference cannot
        // be returned as an int; recordTime 2000 against 1500 gives 1, so the later record sorts
        // after the earlier one, and equal times give 0.
        if ((this.getRecordTime() - voiceRecordSaveDto.getRecordTime()) > 0)
            return 1;
        else if ((this.getRecordTime() - voiceRecordSaveDto.getRecordTime()) < 0)
            return -1;
        else
            return 0;
    }
}
