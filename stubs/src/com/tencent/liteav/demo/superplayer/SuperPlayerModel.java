/* Stand-in for the unserved Tencent LiteAV super player kit (demo module): what to play. */
package com.tencent.liteav.demo.superplayer;

public class SuperPlayerModel {
    public String url = "";
    public String title = "";
    public String coverPictureUrl = "";
    /** Drawable shown before the video starts. */
    public int placeholderImage;
    /** 0: play at once; 1: show the cover and wait for play. */
    public int playAction;
}
