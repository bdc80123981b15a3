/*
 * Carries the same descriptive fields as BibleAllDto, with the same names and types, but without
 * the books list and without database annotations. It therefore describes a Bible without holding
 * its text. The getters and setters store and return each value unchanged.
 */
package com.calmenia.httplib.dto.bible;

import com.calmenia.httplib.base.BaseDto;

public class BibleSummaryDto extends BaseDto {
    private String bible_id;
    private String compiler;
    /**
     * version is an int here, as in BibleAllDto, but a String in CatalogDto, so moving the value
     * between those types needs a conversion.
     */
    private int version;
    private String date;
    private String language;
    private String bible_name;
    private String bible_name_min;
    /**
     * has_summary is stored as an int rather than a boolean, and an unset value reads as 0.
     */
    private int has_summary;
    private int chapter_count;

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

    public int getVersion() {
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

    public void setVersion(int version) {
        this.version = version;
    }
}
