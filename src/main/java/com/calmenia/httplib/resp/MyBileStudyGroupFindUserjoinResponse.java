/*
 * Wraps one response whose payload is a list of MyBileStudyGroupFindUserjoinDto, held beside
 * whatever BaseResponse supplies.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.MyBileStudyGroupFindUserjoinDto;

import java.util.List;

public class MyBileStudyGroupFindUserjoinResponse extends BaseResponse {

    /**
     * Public, so it can be read or assigned directly as well as through getData and setData.
     */
    public List<MyBileStudyGroupFindUserjoinDto> data;

    public List<MyBileStudyGroupFindUserjoinDto> getData() {
        return data;
    }

    public void setData(List<MyBileStudyGroupFindUserjoinDto> data) {
        this.data = data;
    }
}
