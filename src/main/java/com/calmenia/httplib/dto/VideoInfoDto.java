/*
 * Holds a numeric id with length and size strings and orders instances by that id.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class VideoInfoDto extends BaseDto  implements Comparable<VideoInfoDto> {
    private int id;
    private String len;
    private String size;

    public int getId() {
        return id;
    }

    public String getLen() {
        return len;
    }

    public String getSize() {
        return size;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLen(String len) {
        this.len = len;
    }

    public void setSize(String size) {
        this.size = size;
    }

    @Override
    public int compareTo(VideoInfoDto videoInfoDto) {
        // Ascending by id: ids 4 and 7 give -3, so the id-4 entry comes first.
        return id-videoInfoDto.id;
    }
}
