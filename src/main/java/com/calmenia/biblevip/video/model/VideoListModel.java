/*
 * Wraps a list of VideoModel entries; the list starts empty, not null.
 */
package com.calmenia.biblevip.video.model;

import java.util.ArrayList;
import java.util.List;

public  class VideoListModel{
    public List<VideoModel> videos = new ArrayList<>();
}
