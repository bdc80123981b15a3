/*
 * Carries one ExchangeVersionDto as data next to BaseResponse state; getData returns the last
 * value stored, or null.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.ExchangeVersionDto;

public class ExchangeVersionResponse extends BaseResponse {
  private ExchangeVersionDto data;

  public ExchangeVersionDto getData() { return data; }

  public void setData(ExchangeVersionDto data) { this.data = data; }
}
