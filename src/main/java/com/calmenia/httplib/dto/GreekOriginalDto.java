/*
 * Holds one word with start and end strings, a change flag and an int type, each with plain
 * accessors.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class GreekOriginalDto extends BaseDto {

    /**
     * Strings start empty rather than null, so the getters return non-null values until a setter
     * is passed null. The flag change starts false and type starts at 0.
     */
    private String word = "";
    private String start = "";
    private String end = "";
    private boolean change = false;
    private int type = 0;

    public String getEnd() {
        return end;
    }

    public String getStart() {
        return start;
    }

    public int getType() {
        return type;
    }

    public String getWord() {
        return word;
    }

    public boolean isChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWord(String word) {
        this.word = word;
    }

    /**
     * Lists all five fields on one line, with the three strings in single quotes.
     */
    @Override
    public String toString() {
        return "GreekOriginalDto{" +
                "word='" + word + '\'' +
                ", start='" + start + '\'' +
                ", end='" + end + '\'' +
                ", change=" + change +
                ", type=" + type +
                '}';
    }
}
