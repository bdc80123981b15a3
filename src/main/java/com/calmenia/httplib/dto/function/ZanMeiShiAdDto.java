/*
 * Holds five properties: an icon string, a list of image strings, a links string, an int shows and
 * a title. Each is read and written only through a plain getter and setter, with no checks or
 * conversion in between.
 */
package com.calmenia.httplib.dto.function;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class ZanMeiShiAdDto extends BaseDto {
    private String icon;
    /**
     * The setter keeps the caller's list reference, so later changes to that list show through
     * getImg. The field is null until it is set.
     */
    private List<String> img;
    private String links;
    /**
     * A primitive int, so it reads 0 when never set and an unset value cannot be told apart from a
     * real 0.
     */
    private int shows;
    private String title;


    public String getIcon() {
        return icon;
    }

    public List<String> getImg() {
        return img;
    }

    public String getLinks() {
        return links;
    }

    public int getShows() {
        return shows;
    }

    public String getTitle() {
        return title;
    }


    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setImg(List<String> img) {
        this.img = img;
    }

    public void setLinks(String links) {
        this.links = links;
    }

    public void setShows(int shows) {
        this.shows = shows;
    }

    public void setTitle(String title) {
        this.title = title;
    }


}
