/*
 * Carries one BibleStudyMemberDto as data.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BibleStudyMemberDto;

public class BibleStudyMemberResponse extends BaseResponse {
  /**
   * The field is public, so it can be set directly as well as through setData.
   */
  public BibleStudyMemberDto data;



  public BibleStudyMemberDto getData() { return data; }

  public void setData(BibleStudyMemberDto data) { this.data = data; }
}
