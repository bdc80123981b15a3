/*
 * Describes one Bible edition entry with many string and int properties, a long vers and a String
 * ctime. It extends BaseDto and implements Comparable, so Collections.sort or a similar call
 * orders a list of these entries by title. Each getter and setter returns or stores its field
 * unchanged, with no validation and no defaults beyond Java's zero and null.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class BibleV2ItemDto extends BaseDto implements Comparable<BibleV2ItemDto>{
    private String id;
    private String excode;
    private String lang;
    //语言
    private String iso;
    private String title;
    //章数
    private int chapters;
    /**
     * ncrypted, owning, infos, page and the other int fields below are stored as given; this class
     * attaches no meaning to their values, and each reads 0 until set.
     */
    private int ncrypted;
    private String abbr;
    private String providers;
    private String providerLink;
    private int owning;
    private int infos;
    private int page;
    private int odir;
    private int ndir;
    private int osgt;
    private int oslt;
    private int shows;
    private int addi;
    private int hots;
    //音频数
    private int audios;
    private int sorts;
    private String copyright;
    /**
     * downUrl and providerLink are plain strings with no format checking.
     */
    private String downUrl;
    /**
     * ctime is kept as text, not as a number, so any parsing into a time has to happen outside
     * this class.
     */
    private String ctime;
    private String summary;
    private String tips;
    /**
     * size is also text, so no arithmetic can be done on it without parsing it first.
     */
    private String size;
    private String ttf;
    /**
     * downCount is an int while vers is a long, so only vers can hold values past the int range.
     */
    private int downCount;
    private long  vers;


    public String getAbbr() {
        return abbr;
    }

    public int getAddi() {
        return addi;
    }

    public int getAudios() {
        return audios;
    }

    public int getChapters() {
        return chapters;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getCtime() {
        return ctime;
    }

    public int getDownCount() {
        return downCount;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public String getExcode() {
        return excode;
    }

    public int getHots() {
        return hots;
    }

    public String getId() {
        return id;
    }

    public int getInfos() {
        return infos;
    }

    public String getIso() {
        return iso;
    }

    public String getLang() {
        return lang;
    }

    public int getNcrypted() {
        return ncrypted;
    }

    public int getNdir() {
        return ndir;
    }

    public int getOdir() {
        return odir;
    }

    public int getOsgt() {
        return osgt;
    }

    public int getOslt() {
        return oslt;
    }

    public int getOwning() {
        return owning;
    }

    public int getPage() {
        return page;
    }

    public String getProviderLink() {
        return providerLink;
    }

    public String getProviders() {
        return providers;
    }

    public int getShows() {
        return shows;
    }

    public String getSize() {
        return size;
    }

    public int getSorts() {
        return sorts;
    }

    public String getSummary() {
        return summary;
    }

    public String getTips() {
        return tips;
    }

    public String getTitle() {
        return title;
    }

    public String getTtf() {
        return ttf;
    }

    public long getVers() {
        return vers;
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }

    public void setAddi(int addi) {
        this.addi = addi;
    }

    public void setAudios(int audios) {
        this.audios = audios;
    }

    public void setChapters(int chapters) {
        this.chapters = chapters;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setDownCount(int downCount) {
        this.downCount = downCount;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public void setExcode(String excode) {
        this.excode = excode;
    }

    public void setHots(int hots) {
        this.hots = hots;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInfos(int infos) {
        this.infos = infos;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setNcrypted(int ncrypted) {
        this.ncrypted = ncrypted;
    }

    public void setNdir(int ndir) {
        this.ndir = ndir;
    }

    public void setOdir(int odir) {
        this.odir = odir;
    }

    public void setOsgt(int osgt) {
        this.osgt = osgt;
    }

    public void setOslt(int oslt) {
        this.oslt = oslt;
    }

    public void setOwning(int owning) {
        this.owning = owning;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setProviderLink(String providerLink) {
        this.providerLink = providerLink;
    }

    public void setProviders(String providers) {
        this.providers = providers;
    }

    public void setShows(int shows) {
        this.shows = shows;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setSorts(int sorts) {
        this.sorts = sorts;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTtf(String ttf) {
        this.ttf = ttf;
    }

    public void setVers(long vers) {
        this.vers = vers;
    }

    /**
     * Orders entries by title using String.compareTo, which compares UTF-16 characters one by one
     * and is case-sensitive. For example, 'A' (65) is lower than 'a' (97), so "Apple" sorts before
     * "apple", and "John" sorts before "Johnny" because it is a prefix. Both entries need a
     * non-null title, and bookDto must not be null, or a NullPointerException is raised. Entries
     * with equal titles compare as 0 even when other fields differ, so a stable sort such as
     * Collections.sort keeps them in their input order.
     */
    @Override
    public int compareTo(BibleV2ItemDto bookDto) {
        return this.getTitle().compareTo(bookDto.getTitle());
    }
}
