/*
 * Carries one PictureLibraryDto as data beside BaseResponse state; getData returns null until
 * setData stores a value.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.PictureLibraryDto;

public class GalleryResponse extends BaseResponse {
  private PictureLibraryDto data;

  public PictureLibraryDto getData() { return data; }

  public void setData(PictureLibraryDto data) {
    this.data = data;
  }
}
