/*
 * Holds a list of BibleNoteDto as data, kept by reference rather than copied.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BibleNoteDto;

import java.util.List;

public class BibleNoteResponse extends BaseResponse {
  private List<BibleNoteDto> data;

  public List<BibleNoteDto> getData() {
    return data;
  }

  public void setData(List<BibleNoteDto> data) {
    this.data = data;
  }

  /**
   * The list's toString renders each note in order. An unset list prints as null, and BaseResponse
   * state is omitted.
   */
  @Override public String toString() {
    return "BibleNoteResponse{" + "data=" + data + '}';
  }
}
