/*
 * Holds an audio flag, an audio string and a chapter number, with a toString that prints all
 * three.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class AudioDataDto extends BaseDto {
    /**
     * hasAudio : 1
     * audios : audio URL
     * chapterNum : 1
     */

    private int hasAudio;
    private String audios;
    private int chapterNum;

    public String getAudios() {
        return audios;
    }

    public int getChapterNum() {
        return chapterNum;
    }

    public int getHasAudio() {
        return hasAudio;
    }

    public void setAudios(String audios) {
        this.audios = audios;
    }

    public void setChapterNum(int chapterNum) {
        this.chapterNum = chapterNum;
    }

    public void setHasAudio(int hasAudio) {
        this.hasAudio = hasAudio;
    }

    @Override
    public String toString() {
        return "AudioDataDto{" +
                "hasAudio=" + hasAudio +
                ", audios='" + audios + '\'' +
                ", chapterNum=" + chapterNum +
                '}';
    }
}
