/*
 * Holds a book id, a chapter id and verseId, which is a list of integers despite its singular
 * name. setVerseId stores the caller's ArrayList reference, and the list stays null until set.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.ArrayList;

public class MemoryFootDto extends BaseDto {
  private int bookId;
  private int chapterId;
  private ArrayList<Integer> verseId;

  public int getBookId() {
    return bookId;
  }

  public int getChapterId() {
    return chapterId;
  }

  public ArrayList<Integer> getVerseId() {
    return verseId;
  }

  public void setBookId(int bookId) {
    this.bookId = bookId;
  }

  public void setChapterId(int chapterId) {
    this.chapterId = chapterId;
  }

  public void setVerseId(ArrayList<Integer> verseId) {
    this.verseId = verseId;
  }
}
