/*
 * Holds an int playTime and a boolean isPlay. The accessors isPlay and setPlay expose the flag as
 * a JavaBeans property named play.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class RecordStatueDto extends BaseDto {

    private int playTime;

    private boolean isPlay;

    public int getPlayTime() {
        return this.playTime;
    }

    public boolean isPlay() {
        return this.isPlay;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }



}
