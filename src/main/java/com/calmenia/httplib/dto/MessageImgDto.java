/*
 * Describes one image by a url and by a width and height held as doubles, so fractional sizes are
 * kept; each field has a plain getter and setter.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class MessageImgDto extends BaseDto {
  private double height;
  private String url;
  private double width;

  public double getHeight() {
    return height;
  }

  public String getUrl() {
    return url;
  }

  public double getWidth() {
    return width;
  }

  public void setHeight(double height) {
    this.height = height;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setWidth(double width) {
    this.width = width;
  }
}
