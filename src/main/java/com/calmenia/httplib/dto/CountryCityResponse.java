/*
 * Extends BaseResponse with a list of CountryCity, so code and msg come from the parent and the
 * list comes from here.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseResponse;
import java.util.List;

/**
 * Country/city list.
 */
public class CountryCityResponse extends BaseResponse {
    /**
     * data stays null until it is set.
     */
    private List<CountryCity> data;

    public List<CountryCity> getData() {
        return data;
    }

    public void setData(List<CountryCity> data) {
        this.data = data;
    }
}
