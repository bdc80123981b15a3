/*
 * Holds a list of LabelDto as data, stored by reference.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.LabelDto;

import java.util.List;

public class LabelResponse extends BaseResponse {
  private List<LabelDto> data;

  public List<LabelDto> getData() { return data; }

  public void setData(List<LabelDto> data) { this.data = data; }

  /**
   * Prints only data, through the list's toString, or null when unset; BaseResponse fields are
   * left out.
   */
  @Override public String toString() { return "LabelResponse{" + "data=" + data + '}'; }
}
