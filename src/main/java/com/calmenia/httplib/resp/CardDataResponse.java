/*
 * Response envelope whose data is a list of CardDataDto. It stays null until set, so a null check
 * is needed before use.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.CardDataDto;

import java.util.List;

/**
 * Punch-card list.
 */
public class CardDataResponse extends BaseResponse {
    private List<CardDataDto> data;

    public List<CardDataDto> getData() {
        return data;
    }

    public void setData(List<CardDataDto> data) {
        this.data = data;
    }
}
