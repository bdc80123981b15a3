/*
 * Groups a bid and a title with a list of VideoSeriesDto entries; the list starts empty rather
 * than null.
 */
package com.calmenia.httplib.dto.video;

import java.util.ArrayList;
import java.util.List;

public class VideoCollectionDto {
    public String bid;
    public String title;
    public List<VideoSeriesDto> series = new ArrayList<>();

}
