/*
 * Holds one verse with its id, title, links, content, comment, the matching spell fields and a
 * book name. Unlike VersesDto, every getter here returns the stored string untouched: there is no
 * newline unescaping, no text conversion and no empty-string substitution, so a null field comes
 * back as null.
 */
package com.calmenia.httplib.dto.bible;

import com.calmenia.httplib.base.BaseDto;

public class BibleVersesDto extends BaseDto {
    /**
     * id is an int, so an unset verse reads as 0 rather than null.
     */
    private int id;
    private String title;
    private String title_spell;
    private String links;
    private String content;
    private String spell;
    private String bookName;
    private String comment;
    private String comment_spell;

    public String getBookName() {
        return bookName;
    }

    public String getComment() {
        return comment;
    }

    public String getComment_spell() {
        return comment_spell;
    }

    /**
     * Returns content raw, so a literal backslash-n pair stays as two characters here, whereas
     * VersesDto.getContent turns it into a newline.
     */
    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }

    public String getLinks() {
        return links;
    }

    public String getSpell() {
        return spell;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle_spell() {
        return title_spell;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setComment_spell(String comment_spell) {
        this.comment_spell = comment_spell;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLinks(String links) {
        this.links = links;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitle_spell(String title_spell) {
        this.title_spell = title_spell;
    }
}
