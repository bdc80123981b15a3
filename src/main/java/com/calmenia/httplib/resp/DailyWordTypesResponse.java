/*
 * Holds a list of DailyWordTypeDto as data, stored by reference.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.DailyWordTypeDto;

import java.util.List;

public class DailyWordTypesResponse extends BaseResponse {
  private List<DailyWordTypeDto> data;

  public List<DailyWordTypeDto> getData() { return data; }

  public void setData(List<DailyWordTypeDto> data) { this.data = data; }

  /**
   * Relies on the list's toString, which prints each element in order between brackets. An unset
   * list prints as null, and BaseResponse fields are omitted.
   */
  @Override public String toString() { return "DailyWordTypesResponse{" + "data=" + data + '}'; }
}
