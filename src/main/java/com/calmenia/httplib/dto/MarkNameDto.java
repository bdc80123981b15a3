/*
 * Pairs a user id with a markName string, each through a plain getter and setter.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class MarkNameDto extends BaseDto {
  private String markName;
  private String userId;

  public String getMarkName() {
    return markName;
  }

  public String getUserId() {
    return userId;
  }

  public void setMarkName(String markName) {
    this.markName = markName;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }
}
