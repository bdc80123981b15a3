/*
 * Response type that adds one DiscoverSpiritualVideosDto payload, data, to BaseResponse. data
 * stays null until it is set.
 */
package com.calmenia.httplib.resp.function;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.function.DiscoverSpiritualVideosDto;

public class DiscoverSpiritualVideosResponse extends BaseResponse {

    private DiscoverSpiritualVideosDto data;

    public DiscoverSpiritualVideosDto getData() {
        return data;
    }

    public void setData(DiscoverSpiritualVideosDto data) {
        this.data = data;
    }
}
