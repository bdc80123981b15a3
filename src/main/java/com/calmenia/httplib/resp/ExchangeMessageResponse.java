/*
 * Holds a list of ExchangeMessageDto as data. The given list is stored as is, so the caller and
 * this object share it after setData.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.ExchangeMessageDto;

import java.util.List;

public class ExchangeMessageResponse extends BaseResponse {
private List<ExchangeMessageDto> data;



  public List<ExchangeMessageDto> getData() { return data; }

  public void setData(List<ExchangeMessageDto> data) { this.data = data; }
}
