/*
 * Represents a favorite stored in the local xUtils table bible_vip_table, keyed by a string id,
 * with a bible id, bible name, book name and creation time. It can be built empty, from all five
 * values, or by copying the same five values out of a LabelDto. toString lists all five.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 收藏
 */
@Table(name = "bible_vip_table")
public class FavorDto extends BaseDto {

    /**
     * Primary key column, so two instances with the same id map to one row in the table.
     */
    @Column(name = "id", isId = true)
    private String id;

    @Column(name = "bibleId")
    private String bibleId;


    @Column(name = "bibleName")
    private String bibleName;


    @Column(name = "bookName")
    private String bookName;

    @Column(name = "createTime")
    private long createTime;

    public FavorDto() {
    }

    public String getBibleId() {
        return bibleId;
    }

    public String getBibleName() {
        return bibleName;
    }

    public String getBookName() {
        return bookName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getId() {
        return id;
    }

    public void setBibleId(String bibleId) {
        this.bibleId = bibleId;
    }

    public void setBibleName(String bibleName) {
        this.bibleName = bibleName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Quotes the four strings and leaves createTime bare, for example FavorDto{id='a',
        // bibleId='b', bibleName='c', bookName='d', createTime=0}.
        return "FavorDto{" +
                "id='" + id + '\'' +
                ", bibleId='" + bibleId + '\'' +
                ", bibleName='" + bibleName + '\'' +
                ", bookName='" + bookName + '\'' +
                ", createTime=" + createTime +
                '}';
    }

    public FavorDto(String id, String bibleId, String bibleName, String bookName, long createTime) {
        this.id = id;
        this.bibleId = bibleId;
        this.bibleName = bibleName;
        this.bookName = bookName;
        this.createTime = createTime;
    }

    /**
     * Copies id, bibleId, bibleName, bookName and createTime through the dto's getters. A null dto
     * throws NullPointerException. Later changes to the dto's fields do not reach this object,
     * because the values were read once here.
     */
    public FavorDto(LabelDto dto) {
        this.id = dto.getId();
        this.bibleId = dto.getBibleId();
        this.bibleName = dto.getBibleName();
        this.bookName = dto.getBookName();
        this.createTime = dto.getCreateTime();
    }
}
