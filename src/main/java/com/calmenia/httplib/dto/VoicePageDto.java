/*
 * Identifies one chapter entry by book number bid and chapter number cid, with a file name fs, an
 * int file type ft and the book's full and short names, and orders entries by book and then
 * chapter.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class VoicePageDto extends BaseDto implements Comparable<VoicePageDto> {
    private String bookName;
    private String bookNameMin;
    /**
     * 书籍编号
     */
    private int bid;
    /**
     * 章节编号
     */
    private int cid;
    /**
     * 文件名
     */
    private String fs;
    /**
     * 文件类型
     */
    private int ft;

    public VoicePageDto() {
        super();
    }

    public int getBid() {
        return bid;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookNameMin() {
        return bookNameMin;
    }

    public int getCid() {
        return cid;
    }

    public String getFs() {
        return fs;
    }

    public int getFt() {
        return ft;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setBookNameMin(String bookNameMin) {
        this.bookNameMin = bookNameMin;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setFs(String fs) {
        this.fs = fs;
    }

    public void setFt(int ft) {
        this.ft = ft;
    }

    /**
     * Fills every field at once; the arguments run bookName, bookNameMin, bid, cid, fs, ft, and
     * swapping the two int ids would change how entries sort.
     */
    public VoicePageDto(String bookName, String bookNameMin, int bid, int cid, String fs, int ft) {
        super();
        this.bookName = bookName;
        this.bookNameMin = bookNameMin;
        this.bid = bid;
        this.cid = cid;
        this.fs = fs;
        this.ft = ft;
    }

    @Override
    public int compareTo(VoicePageDto voicePageDto) {
        // Chapters are compared only inside the same book: (bid 2, cid 5) against (bid 2, cid 3)
        // gives 2, while (bid 1, cid 9) against (bid 2, cid 1) gives -1 because the book differs.
        if (getBid() == voicePageDto.getBid())
            return (getCid() - voicePageDto.getCid());
        else
            return (getBid() - voicePageDto.getBid());
    }
}
