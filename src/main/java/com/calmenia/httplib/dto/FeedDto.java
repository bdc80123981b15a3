/*
 * Wraps a list of FeedTypeDto entries in body. toString appends the list's own toString, so an
 * unset list prints as FeedDto{body=null}.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class FeedDto extends BaseDto {

    private List<FeedTypeDto> body;

    public List<FeedTypeDto> getBody() {
        return body;
    }

    public void setBody(List<FeedTypeDto> body) {
        this.body = body;
    }
    @Override
    public String toString() {
        return "FeedDto{" +
                "body=" + body +
                '}';
    }

}
