/*
 * Holds a list of IdeaCommentDto as data. setData keeps the reference it is given, and getData
 * returns that same list, or null.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.IdeaCommentDto;

import java.util.List;

public class IdeaWonderResponse extends BaseResponse {
  private List<IdeaCommentDto> data;



  public List<IdeaCommentDto> getData() { return data; }

  public void setData(List<IdeaCommentDto> data) { this.data = data; }
}
