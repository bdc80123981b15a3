/*
 * Holds one verse with its text fields, position numbers and related names, and is the verse type
 * inside BibleChapterDto. The getters for title, links, comment and content do not return raw
 * values: each turns every literal backslash-n pair into a real newline and passes the result
 * through LibPre.changeGodText, and getContent also strips underline tags. compareTo orders verses
 * by id.
 */
package com.calmenia.httplib.dto.bible;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.calmenia.httplib.base.BaseDto;
import com.calmenia.httplib.utils.LibPre;

public class VersesDto extends BaseDto implements Comparable<VersesDto> {
    private int id;
    private String title;
    private String title_spell;
    private String links;
    private int cid;
    private int bid;
    private String comment;
    private String comment_spell;
    private String content;
    private String spell;
    private int index;
    private String bnm;
    private String hid;
    private String hnm;
    private String bn;
    private String text;


    public VersesDto() {

    }

    /**
     * Sets only id and content, so every other field stays null or 0.
     */
    public VersesDto(int id, String content) {
        this.id = id;
        this.content = content;
    }

    /**
     * The argument order puts content before cid and bid, which differs from the field order
     * above; any field not listed stays null or 0.
     */
    public VersesDto(int id, String title, String links, String comment, String content, int cid, int bid) {
        this.id = id;
        this.title = title;
        this.links = links;
        this.comment = comment;
        this.content = content;
        this.cid = cid;
        this.bid = bid;
    }

    public int getBid() {
        return bid;
    }

    public String getBn() {
        return bn;
    }

    public String getBnm() {
        return bnm;
    }

    public int getCid() {
        return cid;
    }

    /**
     * A null or empty comment returns "" without calling changeGodText. Otherwise each backslash
     * followed by n becomes a newline first, so text stored as a, backslash, n, b reaches
     * changeGodText as a, newline, b.
     */
    public String getComment() {
        if(TextUtils.isEmpty(comment)){
            return "";
        }else{
            return LibPre.changeGodText(comment.replace("\\n","\n"));
        }

    }

    public String getComment_spell() {
        return comment_spell;
    }

    /**
     * Unlike the other text getters, a null content becomes "" and still goes through
     * changeGodText, and an empty string is not short-circuited. Afterwards every <u> and </u> tag
     * is removed, so <u>x</u> yields x; a null from changeGodText is returned as null.
     */
    public String getContent() {
        String text = content==null?"":content.replace("\\n","\n");
        String ch = LibPre.changeGodText(text);
        return ch!=null? ch.replace("<u>","").replace("</u>","") : ch;
    }

    public String getHid() {
        return hid;
    }

    public String getHnm() {
        return hnm;
    }

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String getLinks() {
        if(TextUtils.isEmpty(links)){
            return "";
        }else{
            return LibPre.changeGodText(links.replace("\\n","\n"));
        }
    }

    public String getSpell() {
        return spell;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        if(TextUtils.isEmpty(title)){
            return "";
        }else{
            return LibPre.changeGodText(title.replace("\\n","\n"));
        }
    }

    public String getTitle_spell() {
        return title_spell;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public void setBn(String bn) {
        this.bn = bn;
    }

    public void setBnm(String bnm) {
        this.bnm = bnm;
    }

    public void setCid(int cid) {
        this.cid = cid;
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

    public void setHid(String hid) {
        this.hid = hid;
    }

    public void setHnm(String hnm) {
        this.hnm = hnm;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLinks(String links) {
        this.links = links;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitle_spell(String title_spell) {
        this.title_spell = title_spell;
    }

    /**
     * Orders ascending by id through subtraction: ids 5 and 12 give -7, so 5 sorts first, and
     * equal ids give 0. A null argument throws NullPointerException at getId.
     */
    @Override
    public int compareTo(@NonNull VersesDto versesDto) {
        return this.getId()-versesDto.getId();
    }
}
