/*
 * Holds values for an image upload, a bucket, a time value, an id, a secret and a token, each with
 * a plain getter and setter.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class ImageUploadDto extends BaseDto {
  private String bucket;
  private long time;
  private String id;
  private String secret;
  private String token;

  public String getBucket() {
    return bucket;
  }

  public String getId() {
    return id;
  }

  public String getSecret() {
    return secret;
  }

  public long getTime() {
    return time;
  }

  public String getToken() {
    return token;
  }

  public void setBucket(String bucket) {
    this.bucket = bucket;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setSecret(String secret) {
    this.secret = secret;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public void setToken(String token) {
    this.token = token;
  }

  /**
   * Prints bucket, time and id as stored, but replaces secret and token with '***' when they are
   * non-null, so logging the object does not print those two strings; a null one still prints as
   * null.
   */
  @Override
  public String toString() {
    return "ImageUploadDto{" +
        "bucket='" + bucket + '\'' +
        ", time=" + time +
        ", id='" + id + '\'' +
        ", secret=" + (secret == null ? "null" : "'***'") +
        ", token=" + (token == null ? "null" : "'***'") +
        '}';
  }
}
