/*
 * Holds a list of BibleStudyGroupTodayTopicDto as data. The reference is kept without copying, so
 * changes through getData alter the stored list, and an unset field reads as null.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BibleStudyGroupTodayTopicDto;

import java.util.List;

public class BibleStudyGroupTodayTopicResponse extends BaseResponse {
  private List<BibleStudyGroupTodayTopicDto> data;

  public List<BibleStudyGroupTodayTopicDto> getData() { return data; }

  public void setData(List<BibleStudyGroupTodayTopicDto> data) { this.data = data; }
}
