/*
 * Carries one ExchangeIndexDto as data beside BaseResponse state; setData replaces it, and getData
 * returns null until then.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.ExchangeIndexDto;

public class ExchangeIndexResponse extends BaseResponse {
  private ExchangeIndexDto data;

  public ExchangeIndexDto getData() { return data; }

  public void setData(ExchangeIndexDto data) { this.data = data; }
}
