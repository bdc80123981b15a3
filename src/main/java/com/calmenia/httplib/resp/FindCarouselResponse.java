/*
 * Holds a list of FindCarouselDto as data. setData keeps the reference it receives, so getData
 * returns that same list, or null if unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.FindCarouselDto;

import java.util.List;

public class FindCarouselResponse extends BaseResponse {
  private List<FindCarouselDto> data;



  public List<FindCarouselDto> getData() { return data; }

  public void setData(List<FindCarouselDto> data) { this.data = data; }
}
