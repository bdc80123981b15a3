/*
 * Wraps one AttentionDto as data on top of BaseResponse; getData yields null until setData has
 * stored a value.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.AttentionDto;

public class AttentionResponse extends BaseResponse {
  private AttentionDto data;

  public AttentionDto getData() { return data; }

  public void setData(AttentionDto data) { this.data = data; }
}
