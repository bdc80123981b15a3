/*
 * Carries one group entry: gid, title, icon, an alias name, an int roles value and four long
 * counters (todayCount, userCount, waitCount and checkinCount). Each accessor reads or writes a
 * single field directly, and toString lists all nine fields, for example for logging.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class MyBileStudyGroupDto extends BaseDto {
  private long gid;
  private String title;
  private String icon;
  /**
   * The four counters are long and default to 0. Nothing here relates them, so, for example,
   * todayCount is never checked against userCount.
   */
  private long todayCount;
  private long userCount;
  private long waitCount;
  private long checkinCount;
  private String aliasName;
  private int roles;

  public String getAliasName() {
    return aliasName;
  }

  public long getCheckinCount() {
    return checkinCount;
  }

  public long getGid() {
    return gid;
  }

  public String getIcon() {
    return icon;
  }

  public int getRoles() {
    return roles;
  }

  public String getTitle() {
    return title;
  }

  public long getTodayCount() {
    return todayCount;
  }

  public long getUserCount() {
    return userCount;
  }

  public long getWaitCount() {
    return waitCount;
  }

  public void setAliasName(String aliasName) {
    this.aliasName = aliasName;
  }

  public void setCheckinCount(long checkinCount) {
    this.checkinCount = checkinCount;
  }

  public void setGid(long gid) {
    this.gid = gid;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public void setRoles(int roles) {
    this.roles = roles;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setTodayCount(long todayCount) {
    this.todayCount = todayCount;
  }

  public void setUserCount(long userCount) {
    this.userCount = userCount;
  }

  public void setWaitCount(long waitCount) {
    this.waitCount = waitCount;
  }

  /**
   * Quotes title, icon and aliasName but prints numbers bare, so a null title shows as
   * title='null'.
   */
  @Override
  public String toString() {
    return "MyBileStudyGroupDto{" +
        "gid=" + gid +
        ", title='" + title + '\'' +
        ", icon='" + icon + '\'' +
        ", todayCount=" + todayCount +
        ", userCount=" + userCount +
        ", waitCount=" + waitCount +
        ", checkinCount=" + checkinCount +
        ", aliasName='" + aliasName + '\'' +
        ", roles=" + roles +
        '}';
  }
}
