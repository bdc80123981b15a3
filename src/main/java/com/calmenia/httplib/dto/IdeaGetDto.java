/*
 * Holds a result of IdeaAllDto entries together with a totalElements count. The two are set
 * independently, so nothing here keeps totalElements equal to the size of content.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class IdeaGetDto extends BaseDto {
  private List<IdeaAllDto> content;
  private int totalElements;

  public List<IdeaAllDto> getContent() {
    return content;
  }

  public int getTotalElements() {
    return totalElements;
  }

  public void setContent(List<IdeaAllDto> content) {
    this.content = content;
  }

  public void setTotalElements(int totalElements) {
    this.totalElements = totalElements;
  }
}
