/*
 * Carries one AliPayDto as data beside the BaseResponse state; it stays null until setData assigns
 * it.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.AliPayDto;

public class AliPayResponse extends BaseResponse {
  private AliPayDto data;

  public AliPayDto getData() { return data; }

  public void setData(AliPayDto data) { this.data = data; }
}
