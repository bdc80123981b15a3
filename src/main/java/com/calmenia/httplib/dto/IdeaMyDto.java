/*
 * Carries one idea entry: its content, praiser and comment counts, a thinkId, and the bible, book,
 * chapter and verse list it refers to. Each accessor reads or writes one field directly, with no
 * checks or copying.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class IdeaMyDto extends BaseDto {

  private String content;
  /**
   * Reached only through getPublishTime and setPublishTime; no accessor uses the name time.
   */
  private long time;
  private int praiserCount;
  private int commentCount;
  /**
   * Held as a long, while bookId and chapterId are int.
   */
  private long thinkId;
  private String bibleId;
  private String bibleName;
  private int bookId;
  private String bookName;
  private int chapterId;
  /**
   * setVerses stores the given list reference, so later changes to that list show through
   * getVerses; it stays null until set.
   */
  private List<Integer> verses;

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

  public int getPraiserCount() {
    return praiserCount;
  }

  public long getPublishTime() {
    return time;
  }

  public long getThinkId() {
    return thinkId;
  }

  public List<Integer> getVerses() {
    return verses;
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

  public void setPraiserCount(int praiserCount) {
    this.praiserCount = praiserCount;
  }

  public void setPublishTime(long time) {
    this.time = time;
  }

  public void setThinkId(long thinkId) {
    this.thinkId = thinkId;
  }

  public void setVerses(List<Integer> verses) {
    this.verses = verses;
  }

}
