/*
 * Holds a list of BileStudyCalendarDto as data, stored by reference.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BileStudyCalendarDto;

import java.util.List;

public class BileStudyCalendarResponse extends BaseResponse {
  /**
   * The field is public, so direct assignment bypasses setData yet still changes what getData
   * returns.
   */
  public List<BileStudyCalendarDto> data;



  public List<BileStudyCalendarDto> getData() { return data; }

  public void setData(List<BileStudyCalendarDto> data) { this.data = data; }
}
