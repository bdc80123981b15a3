/*
 * Describes a video to play by type, optional VIP watch settings, a file id or URL, and a dynamic
 * watermark config. All fields start as 0 or null.
 */
package com.calmenia.biblevip.video.model;

import com.tencent.liteav.demo.superplayer.model.VipWatchModel;
import com.tencent.liteav.demo.superplayer.model.entity.DynamicWaterConfig;

public class VideoModel {
    /**
     * Pairs a display title with a URL. toString prints both under the label SuperPlayerUrl.
     */
    public static class VideoPlayerURL {
        public VideoPlayerURL() {

        }
        public String title;
        public String url;

        @Override
        public String toString() {
            return "SuperPlayerUrl{" +
                    "title='" + title + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }


    public int type = 0;

    public VipWatchModel vipWatchModel = null;
    public String fileId = null;
    public String url = null;
    public DynamicWaterConfig dynamicWaterConfig = null;
}
