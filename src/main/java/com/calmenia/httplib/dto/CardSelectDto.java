/*
 * Pairs a string sId with a list of CardBodyDto entries.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.ArrayList;
import java.util.List;

public class CardSelectDto extends BaseDto {

    private String sId;
    private List<CardBodyDto> bList;

    /**
     * Never returns null: with no list set, it returns a new empty list that is not stored, so
     * additions to it are lost.
     */
    public List<CardBodyDto> getbList() {
        if(bList == null){
            return new ArrayList<>();
        }
        return bList;
    }

    public String getsId() {
        return sId;
    }

    public void setbList(List<CardBodyDto> bList) {
        this.bList = bList;
    }

    public void setsId(String sId) {
        this.sId = sId;
    }
}
