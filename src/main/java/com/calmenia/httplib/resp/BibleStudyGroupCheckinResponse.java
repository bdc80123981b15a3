/*
 * Holds a list of BibleStudyGroupCheckinDto as data beside BaseResponse state. The list is kept by
 * reference, and getData returns null until it is set.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BibleStudyGroupCheckinDto;

import java.util.List;

public class BibleStudyGroupCheckinResponse extends BaseResponse {
  private List<BibleStudyGroupCheckinDto> data;

  public List<BibleStudyGroupCheckinDto> getData() { return data; }

  public void setData(List<BibleStudyGroupCheckinDto> data) { this.data = data; }
}
