/*
 * Response type for a bible-study group square request. It adds to BaseResponse a list of
 * BibleStudySquareDto entries in data, which stays null until setData is called.
 */
package com.calmenia.httplib.resp.bibleStudy;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.bibleStudy.BibleStudySquareDto;

import java.util.List;

public class BibleStudyGroupSquareResponse extends BaseResponse {

    private List<BibleStudySquareDto> data;

    public List<BibleStudySquareDto> getData() {
        return data;
    }

    public void setData(List<BibleStudySquareDto> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "PlanSquareResponse{" +
                "data=" + data +
                '}';
    }
}
