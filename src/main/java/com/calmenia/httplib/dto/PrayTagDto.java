/*
 * Holds one tag as a long id and a name, each with a getter and setter. A new tag has id 0 and
 * name null.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * A tag of a prayer.
 */
public class PrayTagDto extends BaseDto {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
