package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

/**
 * Describes one gallery as a library name, an icon url with int width and height, a level, a count
 * and a list of GalleryItemDto images, all stored and returned without checks.
 */
public class GalleryDto extends BaseDto {
    /**
     * Count is stored apart from images, and nothing here keeps it equal to images.size(), so it
     * may differ from the list actually held.
     */
    private int count;
    private String iconUrl;
    private int iconh;
    private int iconw;
    /**
     * The list is kept as the reference passed in and is null until set.
     */
    private List<GalleryItemDto> images;
    private int level;
    private String libName;

    public int getCount() {
        return count;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getIconh() {
        return iconh;
    }

    public int getIconw() {
        return iconw;
    }

    public List<GalleryItemDto> getImages() {
        return images;
    }

    public int getLevel() {
        return level;
    }

    public String getLibName() {
        return libName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setIconh(int iconh) {
        this.iconh = iconh;
    }

    public void setIconw(int iconw) {
        this.iconw = iconw;
    }

    public void setImages(List<GalleryItemDto> images) {
        this.images = images;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLibName(String libName) {
        this.libName = libName;
    }
}
