/*
 * Carries one BibleStudyGroupDailyTopicDto as data.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BibleStudyGroupDailyTopicDto;

public class BibleStudyGroupDailyTopicResponse extends BaseResponse {
  /**
   * The field is public, so direct field access and the accessors read and write the same value.
   */
  public BibleStudyGroupDailyTopicDto data;



  public BibleStudyGroupDailyTopicDto getData() { return data; }

  public void setData(BibleStudyGroupDailyTopicDto data) { this.data = data; }
}
