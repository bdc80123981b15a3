/*
 * Carries one BibleBaseAnnotationDto as data next to BaseResponse state; setData replaces any
 * earlier value and getData returns the current one.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.bible.BibleBaseAnnotationDto;

public class BibleAnnotationResponse extends BaseResponse {
  private BibleBaseAnnotationDto data;

  public BibleBaseAnnotationDto getData() { return data; }

  public void setData(BibleBaseAnnotationDto data) {
    this.data = data;
  }
}
