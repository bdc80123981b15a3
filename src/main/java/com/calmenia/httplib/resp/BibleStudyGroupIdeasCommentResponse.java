/*
 * Holds a list of BibleStudyGroupIdeasCommentDto as data next to BaseResponse state. setData
 * stores the reference it is given, and getData hands that same list back, or null.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BibleStudyGroupIdeasCommentDto;

import java.util.List;

public class BibleStudyGroupIdeasCommentResponse extends BaseResponse {
  private List<BibleStudyGroupIdeasCommentDto> data;

  public List<BibleStudyGroupIdeasCommentDto> getData() { return data; }

  public void setData(List<BibleStudyGroupIdeasCommentDto> data) { this.data = data; }
}
