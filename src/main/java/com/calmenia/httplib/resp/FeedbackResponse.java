/*
 * Holds a list of FeedbackDataDto as data beside BaseResponse state; the list is neither copied
 * nor checked for null when stored.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.FeedbackDataDto;

import java.util.List;

public class FeedbackResponse extends BaseResponse {
  private List<FeedbackDataDto> data;

  public List<FeedbackDataDto> getData() { return data; }

  public void setData(List<FeedbackDataDto> data) { this.data = data; }
}
