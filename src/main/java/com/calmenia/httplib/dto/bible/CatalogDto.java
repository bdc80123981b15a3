/*
 * Describes a Bible catalog: the same descriptive fields as BibleSummaryDto, plus a name and two
 * BookTypeDto groups, oldt and newt. Each group holds BookDto books, and each book holds
 * ChapterDto chapters. Navigation runs from this object through getOldt or getNewt, then getBooks,
 * then getChapters. The accessors store and return values unchanged, so either group is null if it
 * was never set.
 */
package com.calmenia.httplib.dto.bible;

import com.calmenia.httplib.base.BaseDto;

public class CatalogDto extends BaseDto {
    private String bible_id;
    private String compiler;
    /**
     * version is a String here, while BibleAllDto and BibleSummaryDto store it as an int. Moving
     * the value between them needs Integer.parseInt or String.valueOf, and parseInt throws
     * NumberFormatException on non-numeric text.
     */
    private String version;
    private String date;
    private String language;
    private String bible_name;
    private String bible_name_min;
    private int has_summary;
    private int chapter_count;
    private BookTypeDto oldt;
    private BookTypeDto newt;
    /**
     * name is a separate field from bible_name and bible_name_min, and nothing here keeps the
     * three in step.
     */
    private String name;

    public String getBible_id() {
        return bible_id;
    }

    public String getBible_name() {
        return bible_name;
    }

    public String getBible_name_min() {
        return bible_name_min;
    }

    public int getChapter_count() {
        return chapter_count;
    }

    public String getCompiler() {
        return compiler;
    }

    public String getDate() {
        return date;
    }

    public int getHas_summary() {
        return has_summary;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public BookTypeDto getNewt() {
        return newt;
    }

    public BookTypeDto getOldt() {
        return oldt;
    }

    public String getVersion() {
        return version;
    }

    public void setBible_id(String bible_id) {
        this.bible_id = bible_id;
    }

    public void setBible_name(String bible_name) {
        this.bible_name = bible_name;
    }

    public void setBible_name_min(String bible_name_min) {
        this.bible_name_min = bible_name_min;
    }

    public void setChapter_count(int chapter_count) {
        this.chapter_count = chapter_count;
    }

    public void setCompiler(String compiler) {
        this.compiler = compiler;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setHas_summary(int has_summary) {
        this.has_summary = has_summary;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewt(BookTypeDto newt) {
        this.newt = newt;
    }

    public void setOldt(BookTypeDto oldt) {
        this.oldt = oldt;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Dumps every field on one line; version is printed without quotes even though it is a String,
     * and oldt and newt are rendered through their own toString, or as null when unset.
     */
    @Override
    public String toString() {
        return "CatalogDto{" +
                "bible_id='" + bible_id + '\'' +
                ", compiler='" + compiler + '\'' +
                ", version=" + version +
                ", date='" + date + '\'' +
                ", language='" + language + '\'' +
                ", bible_name='" + bible_name + '\'' +
                ", bible_name_min='" + bible_name_min + '\'' +
                ", has_summary=" + has_summary +
                ", chapter_count=" + chapter_count +
                ", oldt=" + oldt +
                ", newt=" + newt +
                ", name='" + name + '\'' +
                '}';
    }
}
