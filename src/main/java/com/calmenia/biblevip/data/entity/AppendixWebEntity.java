/*
 * Plain holder of an integer id and three strings, body, style and script, each with a getter and
 * setter. Nothing here joins them into a page, and a new instance holds 0 and nulls.
 */
package com.calmenia.biblevip.data.entity;

/**
 * An appendix page: its body with the shared style and script of catalog row 0.
 */
public class AppendixWebEntity {
    private int id;
    private String body;
    private String style;
    private String script;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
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
}
