/*
 * Carries one IdeaDetailDto as data next to BaseResponse state; getData returns the last value
 * set, or null.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.IdeaDetailDto;

public class IdeaDetailResponse extends BaseResponse {
  private IdeaDetailDto data;

  public IdeaDetailDto getData() { return data; }

  public void setData(IdeaDetailDto data) {
    this.data = data;
  }
}
