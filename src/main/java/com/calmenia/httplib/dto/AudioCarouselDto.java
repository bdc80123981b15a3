/*
 * Holds one carousel entry as public fields that also have getters and setters: an id, an int
 * types, a title, a links string and four more ints.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class AudioCarouselDto extends BaseDto {
    public long id;
    public int types;
    public String title;
    public String links;
    /**
     * These four ints come in two pairs with lt and gt suffixes, oslt/osgt and aoslt/aosgt;
     * nothing in the class checks either pair against the other.
     */
    public int oslt;
    public int osgt;
    public int aoslt;
    public int aosgt;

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

    public String getTitle() {
        return title;
    }

    public int getTypes() {
        return types;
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

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTypes(int types) {
        this.types = types;
    }
}
