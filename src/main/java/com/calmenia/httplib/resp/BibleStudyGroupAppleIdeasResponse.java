/*
 * Wraps one BibleStudyGroupAppleIdeasDto as data; getData returns exactly what setData last
 * stored, or null if setData was never called.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BibleStudyGroupAppleIdeasDto;

public class BibleStudyGroupAppleIdeasResponse extends BaseResponse {
  private BibleStudyGroupAppleIdeasDto data;

  public BibleStudyGroupAppleIdeasDto getData() { return data; }

  public void setData(BibleStudyGroupAppleIdeasDto data) { this.data = data; }
}
