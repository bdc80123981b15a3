/*
 * Holds an id, a name and two int flags, has_summary and has_track, which stay 0 unless set.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class AudiosDto extends BaseDto {
    private String id;
    private String name;

    private int has_summary;
    private int has_track;

    public int getHas_summary() {
        return has_summary;
    }

    public int getHas_track() {
        return has_track;
    }

    public void setHas_summary(int has_summary) {
        this.has_summary = has_summary;
    }

    public void setHas_track(int has_track) {
        this.has_track = has_track;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AudiosDto() {
    }

    /**
     * Takes name first and id second, the reverse of the field order; both are Strings, so a
     * swapped call still compiles.
     */
    public AudiosDto(String name, String id) {
        this.id = id;
        this.name = name;
    }
}
