/*
 * Holds a search engine's name, url template and int id. The three-argument constructor fills all
 * three in one call.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * A web search engine; {{}} in url takes the search words.
 */
public class SearchEngineDto extends BaseDto {
    private String name;
    /**
     * url is stored as given; nothing in this class replaces the {{}} mark with search words.
     */
    private String url;
    private int id;

    public SearchEngineDto() {
    }

    public SearchEngineDto(String name, String url, int id) {
        this.name = name;
        this.url = url;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
