/*
 * Holds one record with an id, a like count, a punchDate and a list of CardBodyDto entries, and
 * orders records by punchDate, latest first.
 */
package com.calmenia.httplib.dto;

import androidx.annotation.NonNull;

import com.calmenia.httplib.base.BaseDto;

import java.util.Collections;
import java.util.List;

public class CardDataDto extends BaseDto implements Comparable<CardDataDto>{

    /**
     * Sorts the stored list in place on every call, by bid then cid, and returns that same list;
     * the list must be non-null and modifiable.
     */
    public List<CardBodyDto> getBody() {
        Collections.sort(body);
        return body;
    }

    public void setBody(List<CardBodyDto> body) {
        this.body = body;
    }

    private List<CardBodyDto> body;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public long getPunchDate() {
        return punchDate;
    }

    public void setPunchDate(long punchDate) {
        this.punchDate = punchDate;
    }

    private String id;

    private int likes;

    private long punchDate;



    /**
     * The arguments to Long.compare are swapped, so the order is descending. For example, with
     * punchDate 200 here and 100 in the other record, the result is negative and this record sorts
     * first.
     */
    @Override
    public int compareTo(@NonNull CardDataDto cardDataDto) {
        return Long.compare(cardDataDto.getPunchDate(), this.getPunchDate());
    }
}
