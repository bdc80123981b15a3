/*
 * Wraps a single map from String keys to DayDto values. The map is stored and returned by
 * reference, and stays null until setD runs.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.Map;

public class RecordsDto extends BaseDto {

    private Map<String,DayDto>  d;

    public Map<String,DayDto>  getD() {
        return d;
    }

    public void setD(Map<String,DayDto>  d) {
        this.d = d;
    }


}
