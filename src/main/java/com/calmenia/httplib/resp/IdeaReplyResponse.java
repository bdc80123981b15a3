/*
 * Carries one IdeaReplyAllDto as data beside BaseResponse state; setData overwrites any earlier
 * value, and getData returns it.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.IdeaReplyAllDto;

public class IdeaReplyResponse extends BaseResponse {
  private IdeaReplyAllDto data;

  public IdeaReplyAllDto getData() { return data; }

  public void setData(IdeaReplyAllDto data) {
    this.data = data;
  }
}
