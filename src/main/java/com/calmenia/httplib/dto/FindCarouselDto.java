/*
 * Carries one carousel entry with a long id, an int type code, a url and a links string, plus four
 * int fields named aosgt, aoslt, osgt and oslt. Each field has plain accessors and no validation.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class FindCarouselDto extends BaseDto {
    /**
     * Fields are public as well as wrapped by getters and setters, so code can write them
     * directly. Either route reaches the same field.
     */
    public long id;
    public int types;

    /**
     * Each of these four ints defaults to 0 when never set, and the setters accept any value,
     * negatives included.
     */
    public int aosgt;
    public int aoslt;
    public int osgt;
    public int oslt;
    public String url;
    public String links;

    public int getAosgt() {
        return aosgt;
    }

    public int getAoslt() {
        return aoslt;
    }

    public long getId() {
        return id;
    }

    public String getLinks() {
        return links;
    }

    public int getOsgt() {
        return osgt;
    }

    public int getOslt() {
        return oslt;
    }

    public int getTypes() {
        return types;
    }

    public String getUrl() {
        return url;
    }

    public void setAosgt(int aosgt) {
        this.aosgt = aosgt;
    }

    public void setAoslt(int aoslt) {
        this.aoslt = aoslt;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLinks(String links) {
        this.links = links;
    }

    public void setOsgt(int osgt) {
        this.osgt = osgt;
    }

    public void setOslt(int oslt) {
        this.oslt = oslt;
    }

    public void setTypes(int types) {
        this.types = types;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
