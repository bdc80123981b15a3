/*
 * Holds a list of StudyNoteDto as the response payload beside the inherited members.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.StudyNoteDto;

import java.util.List;

public class StudyNoteResponse extends BaseResponse {
    private List<StudyNoteDto> data;

    public List<StudyNoteDto> getData() {
        return data;
    }

    public void setData(List<StudyNoteDto> data) {
        this.data = data;
    }

    /**
     * Renders the list through the list's own toString and nothing else, so inherited fields are
     * left out; a null list prints data=null.
     */
    @Override
    public String toString() {
        return "StudyNoteResponse{" +
                "data=" + data +
                '}';
    }
}
