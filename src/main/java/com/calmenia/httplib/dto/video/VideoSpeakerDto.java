/*
 * Bean for a speaker with a long id and three String fields, using plain accessors.
 */
package com.calmenia.httplib.dto.video;

import com.calmenia.httplib.base.BaseDto;

/**
 * A video speaker, with the index letter of the name.
 */
public class VideoSpeakerDto extends BaseDto {
    private long id;
    private String nickname;
    /**
     * Held as a String, not a char, so it may be empty, null or longer than one character; nothing
     * here checks it.
     */
    private String letter;
    private String icon;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
