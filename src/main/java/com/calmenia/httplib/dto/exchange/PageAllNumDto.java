/*
 * Groups four separate int counters that are set and read independently. Unset counters read as 0,
 * and nothing here rejects negative values or keeps a total across them.
 */
package com.calmenia.httplib.dto.exchange;

import com.calmenia.httplib.base.BaseDto;

public class PageAllNumDto extends BaseDto {
    private int troubleCount;
    private int thinkCount;
    private int ansCount;
    private int prayCount;

    public int getAnsCount() {
        return ansCount;
    }

    public int getPrayCount() {
        return prayCount;
    }

    public int getThinkCount() {
        return thinkCount;
    }

    public int getTroubleCount() {
        return troubleCount;
    }

    /**
     * Each setter replaces the stored count outright rather than adding to it.
     */
    public void setAnsCount(int ansCount) {
        this.ansCount = ansCount;
    }

    public void setPrayCount(int prayCount) {
        this.prayCount = prayCount;
    }

    public void setThinkCount(int thinkCount) {
        this.thinkCount = thinkCount;
    }

    public void setTroubleCount(int troubleCount) {
        this.troubleCount = troubleCount;
    }
}
