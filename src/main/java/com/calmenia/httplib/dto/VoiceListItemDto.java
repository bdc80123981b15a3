package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.ArrayList;

public class VoiceListItemDto extends BaseDto implements Comparable<VoiceListItemDto> {
    /**
     * 编号
     */
    private String id;

    /**
     * 播讲人编号
     */
    private String aid;

    /**
     * 语音编号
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
     * turl
     */
    private String turl;

    /**
     * iso
     */
    private String iso;

    /**
     * sorts
     */
    private int sorts;

    // ======播讲人信息======

    /**
     * aname
     */
    private String aname;

    /**
     * anamem
     */
    private String anamem;

    /**
     * summary
     */
    private String summary;

    /**
     * icon
     */
    private String icon;

    /**
     * copyright
     */
    private String copyright;

    /**
     * providers
     */
    private String providers;

    /**
     * providerLink
     */
    private String providerLink;

    //=======语音信息======

    /**
     * hasAi
     */
    private int hasAi;

    /**
     * hasPeo
     */
    private int hasPeo;

    /**
     * hasTrack
     */
    private int hasTrack;

    /**
     * tracks
     */
    private ArrayList<Integer> tracks;

    /**
     * hasSummary
     */
    private int hasSummary;

    /**
     * hasBooks
     */
    private int hasBooks;

    /**
     * books
     */
    private ArrayList<Integer> books;

    /**
     * version
     */
    private long version;

    /**
     * catalogVersion
     */
    private long catalogVersion;


    /**
     * langs
     */
    private String langs;

    /**
     * loadSize
     */
    private long loadSize;

    /**
     * shows
     */
    private int shows;

    /**
     * Leaves every String and list field null and every int and long field 0, so an item built
     * this way and never filled prints null and 0 values from toString.
     */
    public VoiceListItemDto() {
        super();
    }

    public String getAid() {
        return aid;
    }

    public String getAname() {
        return aname;
    }

    public String getAnamem() {
        return anamem;
    }

    /**
     * Returns the stored ArrayList itself; changes to it also change this item and any item copied
     * from it by the copy constructor.
     */
    public ArrayList<Integer> getBooks() {
        return books;
    }

    /**
     * catalogVersion is stored apart from version; nothing in this class compares the two.
     */
    public long getCatalogVersion() {
        return catalogVersion;
    }

    public String getCopyright() {
        return copyright;
    }

    /**
     * hasAi, hasPeo, hasTrack, hasSummary and hasBooks are plain ints with no range check in their
     * setters, so any value passed in is kept.
     */
    public int getHasAi() {
        return hasAi;
    }

    public int getHasBooks() {
        return hasBooks;
    }

    public int getHasPeo() {
        return hasPeo;
    }

    public int getHasSummary() {
        return hasSummary;
    }

    public int getHasTrack() {
        return hasTrack;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getIso() {
        return iso;
    }

    public String getLangs() {
        return langs;
    }

    /**
     * loadSize is a long, so values beyond the int range are held without truncation.
     */
    public long getLoadSize() {
        return loadSize;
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

    public int getSorts() {
        return sorts;
    }

    public String getSummary() {
        return summary;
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

    /**
     * Like getBooks, this returns the live ArrayList, which copies made by the copy constructor
     * share.
     */
    public ArrayList<Integer> getTracks() {
        return tracks;
    }

    public String getTurl() {
        return turl;
    }

    public long getVersion() {
        return version;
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

    public void setBooks(ArrayList<Integer> books) {
        this.books = books;
    }

    public void setCatalogVersion(long catalogVersion) {
        this.catalogVersion = catalogVersion;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public void setHasAi(int hasAi) {
        this.hasAi = hasAi;
    }

    public void setHasBooks(int hasBooks) {
        this.hasBooks = hasBooks;
    }

    public void setHasPeo(int hasPeo) {
        this.hasPeo = hasPeo;
    }

    public void setHasSummary(int hasSummary) {
        this.hasSummary = hasSummary;
    }

    public void setHasTrack(int hasTrack) {
        this.hasTrack = hasTrack;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public void setLangs(String langs) {
        this.langs = langs;
    }

    public void setLoadSize(long loadSize) {
        this.loadSize = loadSize;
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

    public void setSorts(int sorts) {
        this.sorts = sorts;
    }

    public void setSummary(String summary) {
        this.summary = summary;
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

    public void setTracks(ArrayList<Integer> tracks) {
        this.tracks = tracks;
    }

    public void setTurl(String turl) {
        this.turl = turl;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // Prints all 27 fields in declaration order, strings in single quotes and numbers and
        // lists bare; the lists print through ArrayList's own toString, such as tracks=[1, 2], or
        // tracks=null when unset.
        return "VoiceListItemDto{" +
                "id='" + id + '\'' +
                ", aid='" + aid + '\'' +
                ", tid='" + tid + '\'' +
                ", tn='" + tn + '\'' +
                ", tnm='" + tnm + '\'' +
                ", turl='" + turl + '\'' +
                ", iso='" + iso + '\'' +
                ", sorts=" + sorts +
                ", aname='" + aname + '\'' +
                ", anamem='" + anamem + '\'' +
                ", summary='" + summary + '\'' +
                ", icon='" + icon + '\'' +
                ", copyright='" + copyright + '\'' +
                ", providers='" + providers + '\'' +
                ", providerLink='" + providerLink + '\'' +
                ", hasAi=" + hasAi +
                ", hasPeo=" + hasPeo +
                ", hasTrack=" + hasTrack +
                ", tracks=" + tracks +
                ", hasSummary=" + hasSummary +
                ", hasBooks=" + hasBooks +
                ", books=" + books +
                ", version=" + version +
                ", catalogVersion=" + catalogVersion +
                ", langs='" + langs + '\'' +
                ", loadSize=" + loadSize +
                ", shows=" + shows +
                '}';
    }

    /**
     * Copies each of the 27 fields from etDto through its getters; strings and numbers carry over
     * as values, but tracks and books take the same ArrayList references, so the new item and
     * etDto share those lists. A null etDto throws NullPointerException at the first getter call.
     */
    public VoiceListItemDto(VoiceListItemDto etDto) {
        super();

        // Assignments follow toString's field order; a field added to the class must also be added
        // here, or the copy keeps its default value for it.
        id = etDto.getId();
        aid = etDto.getAid();
        tid = etDto.getTid();
        tn = etDto.getTn();
        tnm = etDto.getTnm();
        turl = etDto.getTurl();
        iso = etDto.getIso();
        sorts = etDto.getSorts();
        aname = etDto.getAname();
        anamem = etDto.getAnamem();
        summary = etDto.getSummary();
        icon = etDto.getIcon();
        copyright = etDto.getCopyright();
        providers = etDto.getProviders();
        providerLink = etDto.getProviderLink();
        hasAi = etDto.getHasAi();
        hasPeo = etDto.getHasPeo();
        hasTrack = etDto.getHasTrack();
        // Shares the list instead of copying it: adding a track number through either item changes
        // both.
        tracks = etDto.getTracks();
        hasSummary = etDto.getHasSummary();
        hasBooks = etDto.getHasBooks();
        // Same sharing as tracks: both items point at one books list.
        books = etDto.getBooks();
        version = etDto.getVersion();
        catalogVersion = etDto.getCatalogVersion();
        langs = etDto.getLangs();
        loadSize = etDto.getLoadSize();
        shows = etDto.getShows();
    }

    @Override
    public int compareTo(VoiceListItemDto voiceListItemDto) {
        // Ascending by sorts: an item with sorts 1 against one with sorts 4 gives -3 and comes
        // first; equal sorts give 0, and no other field breaks the tie.
        return (getSorts() - voiceListItemDto.getSorts());
    }
}
