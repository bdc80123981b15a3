/*
 * Holds a list of FindHostsDto as data next to BaseResponse state. It is stored and returned as
 * the same list reference and is null by default.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.FindHostsDto;

import java.util.List;

public class FindHostsResponse extends BaseResponse {
  private List<FindHostsDto> data;



  public List<FindHostsDto> getData() { return data; }

  public void setData(List<FindHostsDto> data) { this.data = data; }
}
