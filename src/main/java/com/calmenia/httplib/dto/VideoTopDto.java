/*
 * Wraps a list of VideoItem entries with a long version; it does not extend BaseDto, and its
 * fields are public as well as reachable through accessors.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.dto.video.VideoItem;

import java.util.List;

public class VideoTopDto {
    public List<VideoItem> item;
    public long version;

    public List<VideoItem> getItem() {
        return item;
    }

    public long getVersion() {
        return version;
    }

    public void setItem(List<VideoItem> item) {
        this.item = item;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
