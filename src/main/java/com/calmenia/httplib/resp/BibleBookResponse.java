/*
 * Wraps one BibleBookDto in data with plain accessors.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BibleBookDto;

public class BibleBookResponse extends BaseResponse {
  private BibleBookDto data;

  public BibleBookDto getData() { return data; }

  public void setData(BibleBookDto data) {
    this.data = data;
  }

  /**
   * Prints only data through its own toString, or null when unset, without the BaseResponse
   * fields.
   */
  @Override public String toString() {
    return "BibleBookResponse{" + "data=" + data + '}';
  }
}
