/*
 * Holds a list of AudioCarouselDto as data. The list is stored by reference, so edits made through
 * getData reach the stored list.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.AudioCarouselDto;

import java.util.List;

public class AudioCarouselResponse extends BaseResponse {
  private List<AudioCarouselDto> data;

  public List<AudioCarouselDto> getData() { return data; }

  public void setData(List<AudioCarouselDto> data) { this.data = data; }
}
