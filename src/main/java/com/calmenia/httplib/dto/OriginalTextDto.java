/*
 * Flat bean with snake_case fields: int book_id, chapter_id and verse_id, plus the strings
 * min_name, translation, original and word. The getters and setters keep the underscores. Because
 * of that, tools that derive property names from accessors see names such as book_id rather than
 * bookId. toString lists all seven fields.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class OriginalTextDto extends BaseDto{


    /**
     * The three ids are ints that default to 0, so this class cannot tell an unset position from
     * one whose id is really 0.
     */
    private int book_id;
    private String min_name;
    private int chapter_id;
    private int verse_id;
    private String translation;
    private String original;
    private String word;

    public int getBook_id() {
        return book_id;
    }

    public int getChapter_id() {
        return chapter_id;
    }

    public String getMin_name() {
        return min_name;
    }

    public String getOriginal() {
        return original;
    }

    public String getTranslation() {
        return translation;
    }

    public int getVerse_id() {
        return verse_id;
    }

    public String getWord() {
        return word;
    }

    public void setBook_id(int book_id) {
        this.book_id = book_id;
    }

    public void setChapter_id(int chapter_id) {
        this.chapter_id = chapter_id;
    }

    public void setMin_name(String min_name) {
        this.min_name = min_name;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public void setVerse_id(int verse_id) {
        this.verse_id = verse_id;
    }

    public void setWord(String word) {
        this.word = word;
    }

    /**
     * Quotes the string fields but not the ints, so a null string shows inside quotes; an unset
     * word prints as word='null', while an empty one prints as word=''.
     */
    @Override
    public String toString() {
        return "OriginalTextDto{" +
                "book_id=" + book_id +
                ", min_name='" + min_name + '\'' +
                ", chapter_id=" + chapter_id +
                ", verse_id=" + verse_id +
                ", translation='" + translation + '\'' +
                ", original='" + original + '\'' +
                ", word='" + word + '\'' +
                '}';
    }
}
