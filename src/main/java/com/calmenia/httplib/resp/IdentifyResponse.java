/*
 * Carries one IdentifyDataDto as data beside BaseResponse state; it reads as null until setData
 * assigns it.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.IdentifyDataDto;

public class IdentifyResponse extends BaseResponse {
  private IdentifyDataDto data;

  public IdentifyDataDto getData() { return data; }

  public void setData(IdentifyDataDto data) { this.data = data; }
}
