/*
 * Holds an entry's string id, title, body, style and script as five independent strings, each with
 * a getter and setter.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * A dictionary entry page: title, body and its style and script.
 */
public class DictionaryHtmlDto extends BaseDto {
    private String id;
    private String title;
    /**
     * body, style and script are stored verbatim. Nothing here joins, escapes or validates them,
     * so combining them into one page is left to the caller.
     */
    private String body;
    private String style;
    private String script;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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
