/*
 * Carries one DailyWordDto as data with plain accessors.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.DailyWordDto;

public class DailyWordResponse extends BaseResponse {
  private DailyWordDto data;

  public DailyWordDto getData() { return data; }

  public void setData(DailyWordDto data) { this.data = data; }

  /**
   * Renders only data, through its own toString, or null when unset; BaseResponse state is not
   * included.
   */
  @Override public String toString() { return "DailyWordResponse{" + "data=" + data + '}'; }
}
