/*
 * Holds a list of IgnoreDto as data, kept by reference; getData returns null until setData has
 * stored one.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.IgnoreDto;

import java.util.List;

public class IgnoreResponse extends BaseResponse {
  private List<IgnoreDto> data;



  public List<IgnoreDto> getData() { return data; }

  public void setData(List<IgnoreDto> data) { this.data = data; }
}
