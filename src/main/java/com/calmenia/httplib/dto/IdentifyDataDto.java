/*
 * Carries one record of a user's identity data: user and contact fields, church and shepherd names
 * and a shepherd phone, a belief text, a baptism time and a record time, a cerId, a status code, a
 * message and a list of IdentifyUserDto references. Every accessor reads or writes one field
 * directly, with no checks, defaults or copying.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class IdentifyDataDto extends BaseDto {
  private String address;
  private String avatar;
  /**
   * Held as a long, like time; the code sets no unit or range for either value.
   */
  private long baptismTime;
  private String beliefProcess;
  private long cerId;
  private String churchBgDesc;
  private String churchName;
  /**
   * A free-text String, set and read as given; nothing here derives it from status.
   */
  private String msg;
  private String nickName;
  private String phone;
  /**
   * setReferences stores the caller's list reference, so later changes to that list are seen
   * through getReferences; it is null until set.
   */
  private List<IdentifyUserDto> references;
  private String serveName;
  private String shepherdName;
  private String shepherdPhone;
  /**
   * A plain int with no named values here; it stays 0 until setStatus is called.
   */
  private int status;
  private long time;
  private String userId;
  private String userName;

  public String getAddress() {
    return address;
  }

  public String getAvatar() {
    return avatar;
  }

  public long getBaptismTime() {
    return baptismTime;
  }

  public String getBeliefProcess() {
    return beliefProcess;
  }

  public long getCerId() {
    return cerId;
  }

  public String getChurchBgDesc() {
    return churchBgDesc;
  }

  public String getChurchName() {
    return churchName;
  }

  public String getMsg() {
    return msg;
  }

  public String getNickName() {
    return nickName;
  }

  public String getPhone() {
    return phone;
  }

  public List<IdentifyUserDto> getReferences() {
    return references;
  }

  public String getServeName() {
    return serveName;
  }

  public String getShepherdName() {
    return shepherdName;
  }

  public String getShepherdPhone() {
    return shepherdPhone;
  }

  public int getStatus() {
    return status;
  }

  public long getTime() {
    return time;
  }

  public String getUserId() {
    return userId;
  }

  public String getUserName() {
    return userName;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public void setBaptismTime(long baptismTime) {
    this.baptismTime = baptismTime;
  }

  public void setBeliefProcess(String beliefProcess) {
    this.beliefProcess = beliefProcess;
  }

  public void setCerId(long cerId) {
    this.cerId = cerId;
  }

  public void setChurchBgDesc(String churchBgDesc) {
    this.churchBgDesc = churchBgDesc;
  }

  public void setChurchName(String churchName) {
    this.churchName = churchName;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  public void setNickName(String nickName) {
    this.nickName = nickName;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public void setReferences(List<IdentifyUserDto> references) {
    this.references = references;
  }

  public void setServeName(String serveName) {
    this.serveName = serveName;
  }

  public void setShepherdName(String shepherdName) {
    this.shepherdName = shepherdName;
  }

  public void setShepherdPhone(String shepherdPhone) {
    this.shepherdPhone = shepherdPhone;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }
}
