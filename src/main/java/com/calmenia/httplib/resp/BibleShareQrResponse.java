/*
 * Carries one BibleShareQrDto as data beside BaseResponse state; the field is null until setData
 * stores a value.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BibleShareQrDto;

public class BibleShareQrResponse extends BaseResponse {
  private BibleShareQrDto data;

  public BibleShareQrDto getData() { return data; }

  public void setData(BibleShareQrDto data) {
    this.data = data;
  }
}
