/*
 * Carries one GalleryTagDto as data on top of BaseResponse; setData replaces any earlier value.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.GalleryTagDto;

public class GalleryTagResponse extends BaseResponse {
  private GalleryTagDto data;

  public GalleryTagDto getData() { return data; }

  public void setData(GalleryTagDto data) {
    this.data = data;
  }
}
