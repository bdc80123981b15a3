/*
 * Holds the eight text fields of one copied passage: translation, translationMin, book, bookMin,
 * verseLinks, chapter, verse and content. Every setter returns this, so calls can be chained, and
 * the int overloads store numbers as strings.
 */
package com.calmenia.biblevip.utils;

public class ScriptureCopyModel {
    private String translation;
    private String translationMin;
    private String book;
    private String bookMin;
    private String verseLinks;
    private String chapter;
    private String verse;
    private String content;

    /**
     * Leaves every field null until a setter or the full constructor fills it.
     */
    public ScriptureCopyModel() {
    }

    public String getBook() {
        return book;
    }

    public String getBookMin() {
        return bookMin;
    }

    public String getChapter() {
        return chapter;
    }

    public String getContent() {
        return content;
    }

    public String getTranslation() {
        return translation;
    }

    public String getTranslationMin() {
        return translationMin;
    }

    public String getVerse() {
        return verse;
    }

    public String getVerseLinks() {
        return verseLinks;
    }

    public ScriptureCopyModel setBook(String book) {
        this.book = book;
        return this;
    }

    public ScriptureCopyModel setBookMin(String bookMin) {
        this.bookMin = bookMin;
        return this;
    }

    public ScriptureCopyModel setChapter(String chapter) {
        this.chapter = chapter;
        return this;
    }

    /**
     * Stores the number as its decimal string through the String setter, so 3 becomes "3".
     */
    public ScriptureCopyModel setChapter(int c) {
        setChapter(Integer.toString(c));
        return this;
    }

    public ScriptureCopyModel setContent(String content) {
        this.content = content;
        return this;
    }

    public ScriptureCopyModel setTranslation(String translation) {
        this.translation = translation;
        return this;
    }

    public ScriptureCopyModel setTranslationMin(String translationMin) {
        this.translationMin = translationMin;
        return this;
    }

    public ScriptureCopyModel setVerse(String verse) {
        this.verse = verse;
        return this;
    }

    /**
     * Same conversion as for chapter: verse 12 is stored as "12".
     */
    public ScriptureCopyModel setVerse(int verse) {
        setVerse(Integer.toString(verse));
        return this;
    }

    public ScriptureCopyModel setVerseLinks(String verseLinks) {
        this.verseLinks = verseLinks;
        return this;
    }

    /**
     * Lists all eight fields in declaration order, printing unset ones as "null".
     */
    @Override
    public String toString() {
        return "ScriptureCopyModel [translation=" + translation + ", translationMin=" + translationMin + ", book=" + book
                + ", bookMin=" + bookMin + ", verseLinks=" + verseLinks + ", chapter=" + chapter + ", verse=" + verse
                + ", content=" + content + "]";
    }

    /**
     * Sets all eight fields at once; chapter and verse are taken as strings here, unlike the int
     * setter overloads.
     */
    public ScriptureCopyModel(String translation, String translationMin, String book, String bookMin, String verseLinks,
                              String chapter, String verse, String content) {
        this.translation = translation;
        this.translationMin = translationMin;
        this.book = book;
        this.bookMin = bookMin;
        this.verseLinks = verseLinks;
        this.chapter = chapter;
        this.verse = verse;
        this.content = content;
    }
}
