/*
 * Holds a type id, a name and a langs code, with both constructors and a toString that lists all
 * three.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class DailyWordTypeDto extends BaseDto{
    private long typeId;
    private String name;
    private String langs;

    @Override
    public String toString() {
        // Quotes the two strings and leaves typeId bare, for example DailyWordTypeDto{typeId=3,
        // name='x', langs='y'}. A null name prints as 'null' inside the quotes.
        return "DailyWordTypeDto{" +
                "typeId=" + typeId +
                ", name='" + name + '\'' +
                ", langs='" + langs + '\'' +
                '}';
    }

    public String getLangs() {
        return langs;
    }

    public String getName() {
        return name;
    }

    public long getTypeId() {
        return typeId;
    }

    public void setLangs(String langs) {
        this.langs = langs;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }

    public DailyWordTypeDto(long typeId, String name, String langs) {
        this.typeId = typeId;
        this.name = name;
        this.langs = langs;
    }

    public DailyWordTypeDto() {
    }
}
