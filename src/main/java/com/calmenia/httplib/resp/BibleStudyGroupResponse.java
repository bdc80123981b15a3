/*
 * Carries one BibleStudyGroupDto as data beside BaseResponse state; setData overwrites any
 * previous value, and getData returns null before the first set.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BibleStudyGroupDto;

public class BibleStudyGroupResponse extends BaseResponse {
  private BibleStudyGroupDto data;

  public BibleStudyGroupDto getData() { return data; }

  public void setData(BibleStudyGroupDto data) {
    this.data = data;
  }


}
