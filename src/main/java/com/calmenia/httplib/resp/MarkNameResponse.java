/*
 * Holds a list of MarkNameDto as data beside BaseResponse state. The list is stored and returned
 * by reference and is null by default.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.MarkNameDto;

import java.util.List;

public class MarkNameResponse extends BaseResponse {
  private List<MarkNameDto> data;

  public List<MarkNameDto> getData() { return data; }

  public void setData(List<MarkNameDto> data) { this.data = data; }
}
