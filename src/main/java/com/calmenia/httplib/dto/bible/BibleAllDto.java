/*
 * Holds one whole Bible record: its descriptive fields plus a list of books, which nest chapters
 * through BibleBookDto and then verses through BibleChapterDto. The xUtils annotations map the
 * class to a database table, with each annotated field bound to a named column. Every field is
 * private and is reached only through plain getters and setters, which store and return values
 * with no defaults or conversions.
 */
package com.calmenia.httplib.dto.bible;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The xUtils table name is fixed here, so changing it points every read and write of this class at
 * a different table.
 */
@Table(name = "bible_data_table")
public class BibleAllDto extends BaseDto {
    /**
     * isId makes bible_id the table's id column, so it is the key for each row; it is a String,
     * unlike the int ids of the nested book and chapter types.
     */
    @Column(name = "bible_id", isId = true)
    private String bible_id;
    @Column(name = "compiler")
    private String compiler;
    @Column(name = "version")
    private int version;
    @Column(name = "date")
    private String date;
    @Column(name = "language")
    private String language;
    @Column(name = "bible_name")
    private String bible_name;
    @Column(name = "bible_name_min")
    private String bible_name_min;
    @Column(name = "has_summary")
    private int has_summary;
    @Column(name = "chapter_count")
    private int chapter_count;
    /**
     * The whole book, chapter and verse tree hangs off this one field, and it is declared as a
     * column like the scalar fields above.
     */
    @Column(name = "books")
    private List<BibleBookDto> books;

    public String getBible_id() {
        return bible_id;
    }

    public String getBible_name() {
        return bible_name;
    }

    public String getBible_name_min() {
        return bible_name_min;
    }

    public List<BibleBookDto> getBooks() {
        return books;
    }

    public int getChapter_count() {
        return chapter_count;
    }

    public String getCompiler() {
        return compiler;
    }

    public String getDate() {
        return date;
    }

    public int getHas_summary() {
        return has_summary;
    }

    public String getLanguage() {
        return language;
    }

    public int getVersion() {
        return version;
    }

    public void setBible_id(String bible_id) {
        this.bible_id = bible_id;
    }

    public void setBible_name(String bible_name) {
        this.bible_name = bible_name;
    }

    public void setBible_name_min(String bible_name_min) {
        this.bible_name_min = bible_name_min;
    }

    public void setBooks(List<BibleBookDto> books) {
        this.books = books;
    }

    public void setChapter_count(int chapter_count) {
        this.chapter_count = chapter_count;
    }

    public void setCompiler(String compiler) {
        this.compiler = compiler;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setHas_summary(int has_summary) {
        this.has_summary = has_summary;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Builds a single-line dump of every field; null strings print as the text null, and books is
     * appended through the list's own toString.
     */
    @Override
    public String toString() {
        return "BibleAllDto{" +
                "bible_id='" + bible_id + '\'' +
                ", compiler='" + compiler + '\'' +
                ", version=" + version +
                ", date='" + date + '\'' +
                ", language='" + language + '\'' +
                ", bible_name='" + bible_name + '\'' +
                ", bible_name_min='" + bible_name_min + '\'' +
                ", has_summary=" + has_summary +
                ", chapter_count=" + chapter_count +
                ", books=" + books +
                '}';
    }
}
