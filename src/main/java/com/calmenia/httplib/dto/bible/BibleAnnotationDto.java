/*
 * Describes one Bible text entry as listed for selection: names, language, provider and publisher
 * details, a download URL, size, summary and version. Each field is public and also has a getter
 * and setter that read and write it unchanged, so direct field access and the accessors always see
 * the same value. compareTo orders instances by the sorts field, so a list sorted with List.sort
 * comes out in ascending sorts order.
 */
package com.calmenia.httplib.dto.bible;

import com.calmenia.httplib.base.BaseDto;

import org.xutils.db.annotation.Table;

/**
 * The xUtils table is named after the class itself and onCreated is given as an empty string; no
 * field in this class carries a Column annotation.
 */
@Table(name = "BibleAnnotationDto", onCreated = "")
public class BibleAnnotationDto extends BaseDto implements Comparable<BibleAnnotationDto> {
    /**
     * id is kept as text, so comparing two ids needs equals rather than ==.
     */
    public String id;
    public String name;
    public String nameMin;
    public String language;
    public String providers;
    public String providerLink;
    public int hots;
    public int shows;
    /**
     * sorts is the only field compareTo reads; hots and shows play no part in ordering.
     */
    public int sorts;
    public String tips;
    public int osgt;
    public int oslt;
    public int owning;
    public String downUrl;
    public String press;
    public String copyright;
    public String size;
    public String pressSite;
    public int hasSummary;
    public String summary;
    public String iso;
    public int ncrypted;
    public String excode;
    public String publishTime;
    /**
     * version is a long here, while BibleBaseAnnotationDto and BibleAllDto keep theirs as int, so
     * copying this value into either needs an explicit narrowing cast.
     */
    public long version;
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getNameMin() {
        return nameMin;
    }
    public void setNameMin(String nameMin) {
        this.nameMin = nameMin;
    }
    public String getLanguage() {
        return language;
    }
    public void setLanguage(String language) {
        this.language = language;
    }
    public String getProviders() {
        return providers;
    }
    public void setProviders(String providers) {
        this.providers = providers;
    }
    public String getProviderLink() {
        return providerLink;
    }
    public void setProviderLink(String providerLink) {
        this.providerLink = providerLink;
    }
    public int getHots() {
        return hots;
    }
    public void setHots(int hots) {
        this.hots = hots;
    }
    public int getShows() {
        return shows;
    }
    public void setShows(int shows) {
        this.shows = shows;
    }
    public int getSorts() {
        return sorts;
    }
    public void setSorts(int sorts) {
        this.sorts = sorts;
    }
    public long getVersion() {
        return version;
    }
    public void setVersion(long version) {
        this.version = version;
    }
    public String getTips() {
        return tips;
    }
    public void setTips(String tips) {
        this.tips = tips;
    }
    public int getOsgt() {
        return osgt;
    }
    public void setOsgt(int osgt) {
        this.osgt = osgt;
    }
    public int getOslt() {
        return oslt;
    }
    public void setOslt(int oslt) {
        this.oslt = oslt;
    }
    public int getOwning() {
        return owning;
    }
    public void setOwning(int owning) {
        this.owning = owning;
    }
    public String getDownUrl() {
        return downUrl;
    }
    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }
    public String getPress() {
        return press;
    }
    public void setPress(String press) {
        this.press = press;
    }
    public String getCopyright() {
        return copyright;
    }
    public void setCopyright(String copyright) {
        this.copyright = copyright;
    }
    public String getSize() {
        return size;
    }
    public void setSize(String size) {
        this.size = size;
    }
    public String getPressSite() {
        return pressSite;
    }
    public void setPressSite(String pressSite) {
        this.pressSite = pressSite;
    }
    public int getHasSummary() {
        return hasSummary;
    }
    public void setHasSummary(int hasSummary) {
        this.hasSummary = hasSummary;
    }
    public String getSummary() {
        return summary;
    }
    public void setSummary(String summary) {
        this.summary = summary;
    }
    public String getIso() {
        return iso;
    }
    public void setIso(String iso) {
        this.iso = iso;
    }
    public int getNcrypted() {
        return ncrypted;
    }
    public void setNcrypted(int ncrypted) {
        this.ncrypted = ncrypted;
    }
    public String getExcode() {
        return excode;
    }
    public void setExcode(String excode) {
        this.excode = excode;
    }
    public String getPublishTime() {
        return publishTime;
    }
    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    /**
     * Orders ascending by sorts with Integer.compare, which returns only a sign and so cannot
     * overflow the way subtraction can. For sorts 3 against 7 it returns a negative number, so the
     * entry with 3 comes first. Equal sorts give 0, and because List.sort is stable such entries
     * keep their earlier relative order. A null argument throws NullPointerException when o.sorts
     * is read.
     */
    @Override
    public int compareTo(BibleAnnotationDto o) {
        return Integer.compare(sorts, o.sorts);
    }
}
