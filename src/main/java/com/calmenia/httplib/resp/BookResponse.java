/*
 * Response envelope whose data is a list of BookDto. The list stays null until set, so a caller
 * must check for null before iterating.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BookDto;
import java.util.List;

/**
 * Collected books of the user.
 */
public class BookResponse extends BaseResponse {
    private List<BookDto> data;

    public List<BookDto> getData() {
        return data;
    }

    public void setData(List<BookDto> data) {
        this.data = data;
    }
}
