/*
 * Holds a list of IdeaCommunicateDto as data. The list is stored by reference, so changes made
 * through getData reach the stored list.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.IdeaCommunicateDto;

import java.util.List;

public class IdeaCommunicateResponse extends BaseResponse {
  private List<IdeaCommunicateDto> data;

  public List<IdeaCommunicateDto> getData() { return data; }

  public void setData(List<IdeaCommunicateDto> data) { this.data = data; }
}
