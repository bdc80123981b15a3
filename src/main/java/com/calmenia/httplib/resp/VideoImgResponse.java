/*
 * Wraps one VideoImageDto as the payload; getData returns null until it is set.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.VideoImageDto;

public class VideoImgResponse extends BaseResponse {
    private VideoImageDto data;

    public VideoImageDto getData() {
        return data;
    }

    public void setData(VideoImageDto data) {
        this.data = data;
    }
}
