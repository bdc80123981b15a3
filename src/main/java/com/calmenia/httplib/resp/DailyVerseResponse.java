/*
 * Carries one DailyVerseDto as data on top of BaseResponse; getData is null until setData stores a
 * value.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.DailyVerseDto;

public class DailyVerseResponse extends BaseResponse {
  private DailyVerseDto data;

  public DailyVerseDto getData() { return data; }

  public void setData(DailyVerseDto data) { this.data = data; }
}
