/*
 * Carries one BibleStudyGroupMembersData as data.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BibleStudyGroupMembersData;

public class BibleStudyGroupMembersResponse extends BaseResponse {
  /**
   * The field is public as well as exposed through accessors, so either route sees the same value.
   */
  public BibleStudyGroupMembersData data;

  public BibleStudyGroupMembersData getData() { return data; }

  public void setData(BibleStudyGroupMembersData data) { this.data = data; }
}
