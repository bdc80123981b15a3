/*
 * Carries one BibleStudyGroupCheckinCountDto as data.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BibleStudyGroupCheckinCountDto;

public class BibleStudyGroupCheckinCountResponse extends BaseResponse {
  /**
   * The field is public, so code may read or assign it directly as well as through getData and
   * setData.
   */
  public BibleStudyGroupCheckinCountDto data;



  public BibleStudyGroupCheckinCountDto getData() { return data; }

  public void setData(BibleStudyGroupCheckinCountDto data) { this.data = data; }
}
