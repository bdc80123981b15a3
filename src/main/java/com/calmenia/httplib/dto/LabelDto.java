/*
 * Records one label on a bible passage: ids, bible and book names, a book, chapter and verse
 * position, a verse list, a creation time and a user id. Besides plain accessors it has an empty
 * constructor, a nine-value constructor, a copy constructor and compareTo, which orders labels by
 * createTime with the newest first when lists of labels are sorted.
 */
package com.calmenia.httplib.dto;

import androidx.annotation.NonNull;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class LabelDto extends BaseDto implements Comparable<LabelDto>{
  private String id;
  private String bibleId;
  private String bibleName;
  private int bookId;
  private String bookName;
  private int chapterId;
  private int verseId;
  private List<Integer> verses;
  private long createTime;
  private String userId;

  public LabelDto() {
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

  public long getCreateTime() {
    return createTime;
  }

  public String getId() {
    return id;
  }

  public String getUserId() {
    return userId;
  }

  public int getVerseId() {
    return verseId;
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

  public void setCreateTime(long createTime) {
    this.createTime = createTime;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public void setVerseId(int verseId) {
    this.verseId = verseId;
  }

  public void setVerses(List<Integer> verses) {
    this.verses = verses;
  }

  @Override
  public String toString() {
    return "LabelDto{" +
        "id='" + id + '\'' +
        ", bibleId='" + bibleId + '\'' +
        ", bibleName='" + bibleName + '\'' +
        ", bookId=" + bookId +
        ", bookName='" + bookName + '\'' +
        ", chapterId=" + chapterId +
        ", verseId=" + verseId +
        ", verses=" + verses +
        ", createTime=" + createTime +
        ", userId='" + userId + '\'' +
        '}';
  }

  /**
   * Sets every field except verses, which stays null until setVerses is called.
   */
  public LabelDto(String id, String bibleId, String bibleName, int bookId, String bookName, int chapterId, int verseId, long createTime, String userId) {
    this.id = id;
    this.bibleId = bibleId;
    this.bibleName = bibleName;
    this.bookId = bookId;
    this.bookName = bookName;
    this.chapterId = chapterId;
    this.verseId = verseId;
    this.createTime = createTime;
    this.userId = userId;
  }

  /**
   * Returns -1 when this label is newer, so sorting puts the larger createTime first. For example,
   * 200 against 100 gives a difference of 100 and returns -1, 100 against 200 returns 1, and equal
   * times return 0.
   */
  @Override
  public int compareTo(@NonNull LabelDto another) {
    long i= this.createTime - another.getCreateTime();
    return (i > 0) ? -1 : ((i < 0) ? 1 : 0);
  }

  /**
   * Takes the same nine fields that the nine-value constructor sets from d, one by one. verses is
   * left null here, as in that constructor, and the String fields share d's references.
   */
  public LabelDto(LabelDto d) {
    this.id = d.id;
    this.bibleId = d.bibleId;
    this.bibleName = d.bibleName;
    this.bookId = d.bookId;
    this.bookName = d.bookName;
    this.chapterId = d.chapterId;
    this.verseId = d.verseId;
    this.createTime = d.createTime;
    this.userId = d.userId;
  }
}
