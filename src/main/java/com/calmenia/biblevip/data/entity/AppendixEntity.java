/*
 * Plain holder for an appendix catalog row: integers id and cs, and the strings title, style,
 * script and chapters, each with a getter and setter. Nothing here parses chapters or checks
 * values. A new instance holds 0 for the integers and null for the strings.
 */
package com.calmenia.biblevip.data.entity;

/**
 * A row of bible_appendix_catalog; chapters is the JSON list of its ChaptersEntity.
 */
public class AppendixEntity {
    private int id;
    private String title;
    private String style;
    private String script;
    private int cs;
    private String chapters;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public int getCs() {
        return cs;
    }

    public void setCs(int cs) {
        this.cs = cs;
    }

    public String getChapters() {
        return chapters;
    }

    public void setChapters(String chapters) {
        this.chapters = chapters;
    }
}
