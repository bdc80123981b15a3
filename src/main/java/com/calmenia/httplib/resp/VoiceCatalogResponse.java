/*
 * Wraps one VoiceCatalogDto as the payload of this BaseResponse subtype.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.VoiceCatalogDto;

public class VoiceCatalogResponse extends BaseResponse {
    private VoiceCatalogDto data;

    public VoiceCatalogDto getData() {
        return data;
    }

    public void setData(VoiceCatalogDto data) {
        this.data = data;
    }
}
