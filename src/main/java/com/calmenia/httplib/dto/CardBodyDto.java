/*
 * Holds a pair of ints, bid and cid, and orders pairs by bid first, then by cid.
 */
package com.calmenia.httplib.dto;

import androidx.annotation.NonNull;

import com.calmenia.httplib.base.BaseDto;

public class CardBodyDto extends BaseDto implements Comparable<CardBodyDto>{

    public CardBodyDto(){

    }

    public CardBodyDto(int bid,int cid){
        this.bid = bid;
        this.cid = cid;
    }

    public int getBid() {
        return bid;
    }

    public int getCid() {
        return cid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    private int bid;
    private int cid;

    /**
     * Returns the bid difference when the bids differ, and otherwise the cid difference. For
     * example, (1,9) against (2,0) gives 1-2 = -1, so (1,9) comes first, and (2,5) against (2,3)
     * gives 5-3 = 2, so (2,3) comes first.
     */
    @Override
    public int compareTo(@NonNull CardBodyDto cardBodyDto) {

        return cardBodyDto.getBid() == this.getBid() ? this.getCid() - cardBodyDto.getCid() : this.getBid() - cardBodyDto.getBid();
    }
}
