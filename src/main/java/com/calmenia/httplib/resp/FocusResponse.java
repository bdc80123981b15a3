/*
 * Holds a list of FocusDto as data. No copy is taken, so the caller and this object share one list
 * after setData.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.FocusDto;

import java.util.List;

public class FocusResponse extends BaseResponse {
  private List<FocusDto> data;



  public List<FocusDto> getData() { return data; }

  public void setData(List<FocusDto> data) { this.data = data; }
}
