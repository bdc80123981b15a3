/*
 * Carries one IdeaAuditDto as data beside BaseResponse state; it reads as null until setData
 * assigns it.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.IdeaAuditDto;

public class IdeaAuditResponse extends BaseResponse {
  private IdeaAuditDto data;

  public IdeaAuditDto getData() { return data; }

  public void setData(IdeaAuditDto data) {
    this.data = data;
  }
}
