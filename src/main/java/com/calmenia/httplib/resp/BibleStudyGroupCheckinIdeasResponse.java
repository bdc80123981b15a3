/*
 * Holds a list of BibleStudyGroupCheckinIdeasDto as data. setData keeps the caller's list itself,
 * so later changes to that list show through getData, and null stays null.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BibleStudyGroupCheckinIdeasDto;

import java.util.List;

public class BibleStudyGroupCheckinIdeasResponse extends BaseResponse {
  private List<BibleStudyGroupCheckinIdeasDto> data;

  public List<BibleStudyGroupCheckinIdeasDto> getData() { return data; }

  public void setData(List<BibleStudyGroupCheckinIdeasDto> data) { this.data = data; }
}
