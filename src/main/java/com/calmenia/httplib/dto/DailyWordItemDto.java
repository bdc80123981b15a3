/*
 * Describes one daily-word item: id, level, link, two image strings, a publish time kept as text,
 * and a showp value. Items sort by level.
 */
package com.calmenia.httplib.dto;

import androidx.annotation.NonNull;

import com.calmenia.httplib.base.BaseDto;

public class DailyWordItemDto extends BaseDto implements Comparable<DailyWordItemDto> {
    private String himg;
    private int id;
    private int level;
    private String link;
    private String pubTime;
    private int showp;
    private String wimg;

    public String getHimg() {
        return himg;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getLink() {
        return link;
    }

    public String getPubTime() {
        return pubTime;
    }

    /**
     * Returns showp under the name getShow; the matching setter is named setShowp.
     */
    public int getShow() {
        return showp;
    }

    public String getWimg() {
        return wimg;
    }

    public void setHimg(String himg) {
        this.himg = himg;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }

    public void setShowp(int showp) {
        this.showp = showp;
    }

    public void setWimg(String wimg) {
        this.wimg = wimg;
    }

    /**
     * Levels 1 and 3 give -2, so lower levels sort first. Equal levels give 0, so a stable sort
     * such as Collections.sort keeps their input order.
     */
    @Override
    public int compareTo(@NonNull DailyWordItemDto o) {
        return this.getLevel()-o.getLevel();
    }
}
