/*
 * Holds one book entry of a catalog: numeric id, full and short name, a tag, a chapter count, a
 * hasSum value and a chapters string, with getters, setters and two constructors. Instances sort
 * in ascending id order through compareTo, so a sorted list follows book ids.
 */
package com.calmenia.httplib.dto;

import androidx.annotation.NonNull;

import com.calmenia.httplib.base.BaseDto;

/**
 * 经卷目录
 */
public class CatalogBookDto extends BaseDto implements Comparable<CatalogBookDto> {
    private int id;//经卷Id
    private String name;//经卷名字
    private String nameMin;//经卷简称
    private int tag;

    private int chapterCount;//多少章
    private int hasSum;
    private String chapters;

    public int getChapterCount() {
        return chapterCount;
    }

    public String getChapters() {
        return chapters;
    }

    public int getHasSum() {
        return hasSum;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNameMin() {
        return nameMin;
    }

    public int getTag() {
        return tag;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public void setChapters(String chapters) {
        this.chapters = chapters;
    }

    public void setHasSum(int hasSum) {
        this.hasSum = hasSum;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameMin(String nameMin) {
        this.nameMin = nameMin;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    /**
     * Sets every field in parameter order. Several neighbouring parameters share a type, so
     * swapping tag with chapterCount, or name with nameMin, would still compile and store the
     * wrong values.
     */
    public CatalogBookDto(int id, String name, String nameMin, int tag, int chapterCount, int hasSum, String chapters) {
        this.id = id;
        this.name = name;
        this.nameMin = nameMin;
        this.tag = tag;
        this.chapterCount = chapterCount;
        this.hasSum = hasSum;
        this.chapters = chapters;
    }

    public CatalogBookDto() {
    }

    /**
     * Returns the id difference: ids 5 and 12 give -7, so book 5 sorts first. Equal ids give 0.
     */
    @Override
    public int compareTo(@NonNull CatalogBookDto o) {
        return this.id - o.getId();
    }
}
