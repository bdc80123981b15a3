/*
 * Carries a single AppVersionDto in data, read and replaced through the plain accessors.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.AppVersionDto;

public class AppVersionResponse extends BaseResponse {
  private AppVersionDto data;

  public AppVersionDto getData() { return data; }

  public void setData(AppVersionDto data) { this.data = data; }

  /**
   * Shows only data, through its own toString, and prints null when unset; BaseResponse state is
   * left out.
   */
  @Override public String toString() { return "AppVersionResponse{" + "data=" + data + '}'; }
}
