/*
 * Holds a single OssDto as the response payload beside the BaseResponse members.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.OssDto;

public class OssResponse extends BaseResponse {

    private OssDto data;

    public OssDto getData() {
        return data;
    }

    public void setData(OssDto data) {
        this.data = data;
    }

    /**
     * Prints only data, through OssDto's own toString; a null payload shows as data=null and
     * inherited fields are left out.
     */
    @Override
    public String toString() {
        return "OssResponse{" +
                "data=" + data +
                '}';
    }
}
