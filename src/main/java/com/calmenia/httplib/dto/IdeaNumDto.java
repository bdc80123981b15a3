/*
 * Holds three int counters, acount, ecount and mcount, each with a plain getter and setter. The
 * counters start at zero, and nothing here relates them to one another.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class IdeaNumDto extends BaseDto {
  private int acount;
  private int ecount;
  private int mcount;

  public int getAcount() {
    return acount;
  }

  public int getEcount() {
    return ecount;
  }

  public int getMcount() {
    return mcount;
  }

  public void setAcount(int acount) {
    this.acount = acount;
  }

  public void setEcount(int ecount) {
    this.ecount = ecount;
  }

  public void setMcount(int mcount) {
    this.mcount = mcount;
  }
}
