/*
 * Holds an id, name and nameMin, all strings set once by the constructor but public and not final,
 * so they stay writable.
 */
package com.calmenia.httplib.dto.video;

public class VideoSeriesDto {
    public String id;
    public String name;
    public String nameMin;

    public VideoSeriesDto(String id, String name, String nameMin) {
        this.id = id;
        this.name = name;
        this.nameMin = nameMin;
    }
}
