/*
 * Describes one Bible edition: identifiers, display names, language, download details, publisher
 * details and several counters. It is filled either field by field through the no-argument
 * constructor and the setters, or from a BibleSummaryDto through the second constructor. Items
 * sort by name through compareTo, so a sorted list comes out in the natural String order of
 * getName. Only excode is shielded from null on read; the other getters return fields as stored.
 */
package com.calmenia.httplib.dto;

import androidx.annotation.NonNull;

import com.calmenia.httplib.base.BaseDto;
import com.calmenia.httplib.dto.bible.BibleSummaryDto;

public class BibleItemDto extends BaseDto  implements Comparable<BibleItemDto>{

    private int audios;
    private String copyright;
    private long createTime;
    private int down;
    private String downUrl;
    private long downVersion;
    /**
     * iso and excode start as empty strings, so an item built by either constructor reports "" for
     * them until a setter stores something else, including null.
     */
    private String iso = "";
    private String excode = "";
    private String id;
    private int hasSummary;
    private int hots;
    private String language;
    private String name;
    private String nameMin;
    private int ncrypted;
    private int osgt;
    private int oslt;
    private int owning;
    private String press;
    private String pressSite;
    private String providers;
    private String providerLink;
    private String publishTime;
    private int show;
    private int shows;
    private String size;
    private int sorts;
    private String summary;
    private long vers;
    /**
     * vers and version are separate long fields with separate accessors; the BibleSummaryDto
     * constructor fills only version, leaving vers at 0.
     */
    private long version;

    /**
     * Leaves every field at its default (0, null, or the empty strings for iso and excode), for
     * code that fills the item through the setters.
     */
    public BibleItemDto() {
    }

    public int getAudios() {
        return audios;
    }

    public String getCopyright() {
        return copyright;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getDown() {
        return down;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public long getDownVersion() {
        return downVersion;
    }

    /**
     * Returns "" when excode was set to null, so callers can compare or concatenate it without a
     * null check; getIso has no such guard and can return null after setIso(null).
     */
    public String getExcode() {
        return excode==null?"":excode;
    }
    public int getHasSummary() {
        return hasSummary;
    }

    public int getHots() {
        return hots;
    }

    public String getId() {
        return id;
    }

    public String getIso() {
        return this.iso;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public String getNameMin() {
        return nameMin;
    }

    public int getNcrypted() {
        return ncrypted;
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

    public String getPress() {
        return press;
    }

    public String getPressSite() {
        return pressSite;
    }

    public String getProviderLink() {
        return providerLink;
    }

    public String getProviders() {
        return providers;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public int getShow() {
        return show;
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

    public long getVers() {
        return vers;
    }

    public long getVersion() {
        return version;
    }

    public void setAudios(int audios) {
        this.audios = audios;
    }

    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDown(int down) {
        this.down = down;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public void setDownVersion(long downVersion) {
        this.downVersion = downVersion;
    }

    public void setExcode(String excode) {
        this.excode = excode;
    }

    public void setHasSummary(int hasSummary) {
        this.hasSummary = hasSummary;
    }

    public void setHots(int hots) {
        this.hots = hots;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameMin(String nameMin) {
        this.nameMin = nameMin;
    }

    public void setNcrypted(int ncrypted) {
        this.ncrypted = ncrypted;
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

    public void setPress(String press) {
        this.press = press;
    }

    public void setPressSite(String pressSite) {
        this.pressSite = pressSite;
    }

    public void setProviderLink(String providerLink) {
        this.providerLink = providerLink;
    }

    public void setProviders(String providers) {
        this.providers = providers;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public void setShow(int show) {
        this.show = show;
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

    public void setVers(long vers) {
        this.vers = vers;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    /**
     * Orders by name alone with String.compareTo, which is case-sensitive and compares UTF-16 code
     * units, so "KJV" sorts before "cuv" because 'K' (75) is below 'c' (99). Two items with the
     * same name compare as 0 even when their ids differ. Both names must be non-null, otherwise
     * getName().compareTo throws a NullPointerException.
     */
    @Override
    public int compareTo(@NonNull BibleItemDto o) {
        return getName().compareTo(o.getName());
    }

    /**
     * Copies only id, name, nameMin, language and version from the summary; every other field
     * keeps its default, so iso and excode stay "", counters stay 0 and the other strings stay
     * null. data must be non-null.
     */
    public BibleItemDto(BibleSummaryDto data) {
        this.id = data.getBible_id();
        this.name = data.getBible_name();
        this.nameMin = data.getBible_name_min();
        this.language = data.getLanguage();
        this.version = data.getVersion();
    }
}
