/*
 * Holds a list of DailyVerseDto as data, the same element type used for a single verse, kept by
 * reference without copying.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.DailyVerseDto;

import java.util.List;

public class DailyWordHistoryResponse extends BaseResponse {
  private List<DailyVerseDto> data;

  public List<DailyVerseDto> getData() { return data; }

  public void setData(List<DailyVerseDto> data) { this.data = data; }
}
