/*
 * Carries one IdeaGetDto as data on top of BaseResponse; getData is null before setData is called.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.IdeaGetDto;

public class IdeaResponse extends BaseResponse {
  private IdeaGetDto data;

  public IdeaGetDto getData() { return data; }

  public void setData(IdeaGetDto data) {
    this.data = data;
  }
}
