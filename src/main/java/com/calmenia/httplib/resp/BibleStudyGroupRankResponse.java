/*
 * Holds a list of BibleStudyGroupRankDto as data. The list is stored as given, so its order and
 * contents are whatever the caller supplied.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BibleStudyGroupRankDto;

import java.util.List;

public class BibleStudyGroupRankResponse extends BaseResponse {
  private List<BibleStudyGroupRankDto> data;

  public List<BibleStudyGroupRankDto> getData() { return data; }

  public void setData(List<BibleStudyGroupRankDto> data) { this.data = data; }
}
