/*
 * Carries one idea's details: its text content, author fields (avatar, nick name, user id), a time
 * value, comment and praiser counts, the bible, book and chapter it refers to with a list of verse
 * numbers, and a list of IdeaCommentDto entries. Each accessor reads or writes one field directly,
 * except setDiscusses, which copies entries into a list the object owns.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.ArrayList;
import java.util.List;

public class IdeaDetailDto extends BaseDto {
  private String avatar;
  private long time;
  private String content;
  private int commentCount;
  private int praiserCount;
  private String nickName;
  private String bibleId;
  private String bibleName;
  private int bookId;
  private String bookName;
  private int chapterId;
  /**
   * setVerses stores the caller's list reference as given, unlike discusses, so later changes to
   * the caller's list show through getVerses.
   */
  private List<Integer> verses;
  /**
   * Created lazily by setDiscusses, so it stays null and getDiscusses returns null until that
   * setter is first called.
   */
  private List<IdeaCommentDto> discusses;
  private String userId;

  public String getAvatar() {
    return avatar;
  }

  public String getBibleId() {
    return bibleId;
  }

  public String getBibleName() {
    return bibleName;
  }

  public int getBookId() {
    return bookId;
  }

  public String getBookName() {
    return bookName;
  }

  public int getChapterId() {
    return chapterId;
  }

  public int getCommentCount() {
    return commentCount;
  }

  public String getContent() {
    return content;
  }

  public List<IdeaCommentDto> getDiscusses() {
    return discusses;
  }

  public String getNickName() {
    return nickName;
  }

  public int getPraiserCount() {
    return praiserCount;
  }

  public long getTime() {
    return time;
  }

  public String getUserId() {
    return userId;
  }

  public List<Integer> getVerses() {
    return verses;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public void setBibleId(String bibleId) {
    this.bibleId = bibleId;
  }

  public void setBibleName(String bibleName) {
    this.bibleName = bibleName;
  }

  public void setBookId(int bookId) {
    this.bookId = bookId;
  }

  public void setBookName(String bookName) {
    this.bookName = bookName;
  }

  public void setChapterId(int chapterId) {
    this.chapterId = chapterId;
  }

  public void setCommentCount(int commentCount) {
    this.commentCount = commentCount;
  }

  public void setContent(String content) {
    this.content = content;
  }

  /**
   * Replaces the list's contents rather than its reference. The first call creates an ArrayList,
   * and later calls clear and reuse it, so calling with 3 entries and then with 2 leaves 2. A null
   * argument makes addAll throw NullPointerException.
   */
  public void setDiscusses(List<IdeaCommentDto> discusses) {
    if(this.discusses == null)this.discusses=new ArrayList<>();
    this.discusses.clear();
    this.discusses.addAll(discusses);
  }

  public void setNickName(String nickName) {
    this.nickName = nickName;
  }

  public void setPraiserCount(int praiserCount) {
    this.praiserCount = praiserCount;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public void setVerses(List<Integer> verses) {
    this.verses = verses;
  }
}
