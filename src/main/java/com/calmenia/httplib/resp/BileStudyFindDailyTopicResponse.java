/*
 * Holds a list of BileStudyFindDailyTopicDto as data beside BaseResponse state. setData keeps the
 * given list itself, and getData returns it unchanged, or null.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BileStudyFindDailyTopicDto;

import java.util.List;

public class BileStudyFindDailyTopicResponse extends BaseResponse {
  private List<BileStudyFindDailyTopicDto> data;

  public List<BileStudyFindDailyTopicDto> getData() {
    return data;
  }

  public void setData(List<BileStudyFindDailyTopicDto> data) {
    this.data = data;
  }
}
