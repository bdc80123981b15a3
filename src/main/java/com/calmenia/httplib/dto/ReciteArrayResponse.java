/*
 * Extends BaseResponse with data as a list of string lists, so each inner list holds one group of
 * strings.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseResponse;
import java.util.List;

/**
 * Verses of a recite plan.
 */
public class ReciteArrayResponse extends BaseResponse {
    /**
     * Either level can be null or empty, so callers must check both before indexing.
     */
    private List<List<String>> data;

    public List<List<String>> getData() {
        return data;
    }

    public void setData(List<List<String>> data) {
        this.data = data;
    }
}
