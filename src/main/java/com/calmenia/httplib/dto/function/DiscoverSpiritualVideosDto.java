/*
 * Bean for two cards stored as numbered field sets, with plain accessors and no logic. The first
 * set has title, image, link and icon; the second has only title, image and link.
 */
package com.calmenia.httplib.dto.function;

import com.calmenia.httplib.base.BaseDto;

/**
 * The two spiritual video cards of the function page.
 */
public class DiscoverSpiritualVideosDto extends BaseDto {
    private String title1;
    private String img1;
    private String link1;
    /**
     * Only the first card has an icon field; there is no icon2, so card two has no icon to read.
     */
    private String icon1;
    private String title2;
    private String img2;
    /**
     * Every field here is a String, so an unset link reads as null.
     */
    private String link2;

    public String getTitle1() {
        return title1;
    }

    public void setTitle1(String title1) {
        this.title1 = title1;
    }

    public String getImg1() {
        return img1;
    }

    public void setImg1(String img1) {
        this.img1 = img1;
    }

    public String getLink1() {
        return link1;
    }

    public void setLink1(String link1) {
        this.link1 = link1;
    }

    public String getIcon1() {
        return icon1;
    }

    public void setIcon1(String icon1) {
        this.icon1 = icon1;
    }

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public String getImg2() {
        return img2;
    }

    public void setImg2(String img2) {
        this.img2 = img2;
    }

    public String getLink2() {
        return link2;
    }

    public void setLink2(String link2) {
        this.link2 = link2;
    }
}
