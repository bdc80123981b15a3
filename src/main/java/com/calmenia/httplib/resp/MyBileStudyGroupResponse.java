/*
 * Holds a response payload as a list of MyBileStudyGroupDto next to the inherited BaseResponse
 * members; getData returns null until data is set.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.MyBileStudyGroupDto;

import java.util.List;

public class MyBileStudyGroupResponse extends BaseResponse {
    private List<MyBileStudyGroupDto> data;

    public List<MyBileStudyGroupDto> getData() {
        return data;
    }

    public void setData(List<MyBileStudyGroupDto> data) {
        this.data = data;
    }
}
