/*
 * Holds three plain values, an int bid, a String bn and an int cound, each written by its setter
 * and read back unchanged. Unset ints stay 0 and the string stays null.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class SearchStaticDto extends BaseDto {
    private int bid;
    private String bn;
    private int cound;

    public int getBid() {
        return bid;
    }

    public String getBn() {
        return bn;
    }

    public int getCound() {
        return cound;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public void setBn(String bn) {
        this.bn = bn;
    }

    public void setCound(int cound) {
        this.cound = cound;
    }
}
