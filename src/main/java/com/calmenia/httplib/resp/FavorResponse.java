/*
 * Holds a list of FavorDto as data, kept by reference; getData returns null until setData has been
 * called.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.FavorDto;

import java.util.List;

public class FavorResponse extends BaseResponse {
  private List<FavorDto> data;

  public List<FavorDto> getData() { return data; }

  public void setData(List<FavorDto> data) {
    this.data = data;
  }
}
