/*
 * Bundles a user id, an ignoreId and an int status into one object. Only the three-argument
 * constructor is declared, so each instance starts with all three values supplied, and the setters
 * can change them afterwards.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class IgnorePostDto extends BaseDto {
  private String userId;
  private String ignoreId;
  private int status;

  public IgnorePostDto(String userId, String ignoreId, int status) {
    this.userId = userId;
    this.ignoreId = ignoreId;
    this.status = status;
  }

  public String getIgnoreId() {
    return ignoreId;
  }

  public int getStatus() {
    return status;
  }

  public String getUserId() {
    return userId;
  }

  public void setIgnoreId(String ignoreId) {
    this.ignoreId = ignoreId;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }
}
