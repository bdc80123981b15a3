/*
 * Wraps a single StudyBookDto as the response payload.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.StudyBookDto;

public class StudyBookResponse extends BaseResponse {
    private StudyBookDto data;

    public StudyBookDto getData() {
        return data;
    }

    public void setData(StudyBookDto data) {
        this.data = data;
    }

    /**
     * Covers only data via StudyBookDto's toString, so inherited BaseResponse fields are not
     * shown; a null payload prints data=null.
     */
    @Override
    public String toString() {
        return "StudyBookResponse{" +
                "data=" + data +
                '}';
    }
}
