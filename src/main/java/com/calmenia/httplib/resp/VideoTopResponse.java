/*
 * Holds a single VideoTopDto as the response payload.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.VideoTopDto;

public class VideoTopResponse extends BaseResponse {

    /**
     * Public, so it can be read or assigned without the accessors.
     */
    public VideoTopDto data;

    public VideoTopDto getData() {
        return data;
    }

    public void setData(VideoTopDto data) {
        this.data = data;
    }
}
