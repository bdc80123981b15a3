/*
 * Holds a list of AnswerDto as data. setData keeps the given list reference, so getData returns
 * that same list, or null if it was never set.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.exchange.AnswerDto;

import java.util.List;

public class AnswerResponse extends BaseResponse {
  private List<AnswerDto> data;

  public List<AnswerDto> getData() { return data; }

  public void setData(List<AnswerDto> data) { this.data = data; }
}
