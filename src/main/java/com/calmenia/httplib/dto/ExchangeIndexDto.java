/*
 * Holds three int counters for comments, favors and praises. Each starts at 0, so an instance that
 * was never filled looks like one with all counts at zero. No method derives one count from
 * another.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class ExchangeIndexDto extends BaseDto {
    private int commentCount;
    private int favorCount;
    private int praiseCount;

    public int getCommentCount() {
        return commentCount;
    }

    public int getFavorCount() {
        return favorCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setFavorCount(int favorCount) {
        this.favorCount = favorCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }
}
