/*
 * Collects int ids in cIds under a bId and a bName, either one at a time or as a whole list.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.ArrayList;
import java.util.List;

public class CardDoDataDto extends BaseDto {

    private int bId;
    private String bName;
    private List<Integer> cIds;


    /**
     * Creates the list on first use, so adding works without a prior setcIds call; duplicates are
     * appended. Until one of these calls, getcIds returns null.
     */
    public void addCId(Integer integer){
        if(cIds == null){
            cIds = new ArrayList<>();
        }

        cIds.add(integer);
    }

    public int getbId() {
        return bId;
    }

    public String getbName() {
        return bName;
    }

    public List<Integer> getcIds() {
        return cIds;
    }

    public void setbId(int bId) {
        this.bId = bId;
    }

    public void setbName(String bName) {
        this.bName = bName;
    }

    public void setcIds(List<Integer> cIds) {
        this.cIds = cIds;
    }
}
