/*
 * Holds a list of BibleStudyGroupDatacountDto as data. No copy is made on set or get, so both
 * sides share one list, and an unset field is null.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BibleStudyGroupDatacountDto;

import java.util.List;

public class BibleStudyGroupDatacountResponse extends BaseResponse {
  private List<BibleStudyGroupDatacountDto> data;

  public List<BibleStudyGroupDatacountDto> getData() { return data; }

  public void setData(List<BibleStudyGroupDatacountDto> data) { this.data = data; }
}
