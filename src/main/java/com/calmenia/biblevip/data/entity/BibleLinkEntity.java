/*
 * Holds content DTOs alongside a raw JSON string and a message, as public fields with accessors
 * and no checks between them.
 */
package com.calmenia.biblevip.data.entity;

import com.calmenia.httplib.dto.exchange.BibleGetContentDto;

import java.util.List;

public class BibleLinkEntity {
    /**
     * May be null until set, since no default list is created.
     */
    public List<BibleGetContentDto> dtos;
    public String json;
    public String msg;

    public List<BibleGetContentDto> getDtos() {
        return dtos;
    }

    public String getJson() {
        return json;
    }

    public String getMsg() {
        return msg;
    }

    public void setDtos(List<BibleGetContentDto> dtos) {
        this.dtos = dtos;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
