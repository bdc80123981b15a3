/*
 * Carries one IdeaNumDto as data on top of BaseResponse; it stays null until setData stores a
 * value.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.IdeaNumDto;

public class IdeaNumResponse extends BaseResponse {
  private IdeaNumDto data;

  public IdeaNumDto getData() { return data; }

  public void setData(IdeaNumDto data) {
    this.data = data;
  }
}
