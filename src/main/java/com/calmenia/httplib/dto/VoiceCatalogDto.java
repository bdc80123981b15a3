/*
 * Top of a voice catalog: a string id, a long versions value and a body list of
 * VoiceCatalogBookDto, each of which holds its own chapter list.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class VoiceCatalogDto extends BaseDto  {
    /**
     * body
     */
    private List<VoiceCatalogBookDto> body;

    /**
     * id
     */
    private String id;

    /**
     * versions
     */
    private long versions;

    /**
     * Returns the list in whatever order it was stored; no ordering by book id is applied here.
     */
    public List<VoiceCatalogBookDto> getBody() {
        return body;
    }

    public String getId() {
        return id;
    }

    public long getVersions() {
        return versions;
    }

    public void setBody(List<VoiceCatalogBookDto> body) {
        this.body = body;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setVersions(long versions) {
        this.versions = versions;
    }




}
