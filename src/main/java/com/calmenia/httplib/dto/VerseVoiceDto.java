/*
 * Holds one voice entry as strings, ints and a list of integers, each read and written through a
 * matching getter and setter with no checks or conversion. Instances order themselves by the sorts
 * value, so a list of them can be passed to Collections.sort to arrange them by that number.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class VerseVoiceDto extends BaseDto implements Comparable<VerseVoiceDto> {
    /**
     * aid
     */
    private String aid = "";

    /**
     * aname
     */
    private String aname;

    /**
     * anamem
     */
    private String anamem;

    /**
     * hasSummary
     */
    private int hasSummary;

    /**
     * icon
     */
    private String icon;

    /**
     * id
     */
    private String id;

    /**
     * index
     */
    private String index;

    /**
     * iso
     */
    private String iso;

    /**
     * langs
     */
    private String langs;

    /**
     * nbooks
     */
    private List<Integer> nbooks;

    /**
     * sorts
     */
    private int sorts;

    /**
     * tid
     */
    private String tid;

    /**
     * tn
     */
    private String tn;

    /**
     * tnm
     */
    private String tnm;

    /**
     * aid is the only String field given an initial value, so this returns an empty string rather
     * than null until setAid stores something else.
     */
    public String getAid() {
        return aid;
    }

    public String getAname() {
        return aname;
    }

    public String getAnamem() {
        return anamem;
    }

    public int getHasSummary() {
        return hasSummary;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getIndex() {
        return index;
    }

    public String getIso() {
        return iso;
    }

    public String getLangs() {
        return langs;
    }

    /**
     * Returns the stored list itself, so changes made through the returned reference are seen by
     * this object too; it is null until setNbooks is called.
     */
    public List<Integer> getNbooks() {
        return nbooks;
    }

    public int getSorts() {
        return sorts;
    }

    public String getTid() {
        return tid;
    }

    public String getTn() {
        return tn;
    }

    public String getTnm() {
        return tnm;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setAname(String aname) {
        this.aname = aname;
    }

    public void setAnamem(String anamem) {
        this.anamem = anamem;
    }

    public void setHasSummary(int hasSummary) {
        this.hasSummary = hasSummary;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public void setLangs(String langs) {
        this.langs = langs;
    }

    public void setNbooks(List<Integer> nbooks) {
        this.nbooks = nbooks;
    }

    public void setSorts(int sorts) {
        this.sorts = sorts;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setTn(String tn) {
        this.tn = tn;
    }

    public void setTnm(String tnm) {
        this.tnm = tnm;
    }

    @Override
    public int compareTo(VerseVoiceDto voiceDto) {
        // Ascending by sorts: the difference is negative when this entry's sorts is smaller, so
        // sorts 3 against 5 gives -2 and this entry comes first, while equal sorts give 0.
        return (getSorts() - voiceDto.getSorts());
    }
}
