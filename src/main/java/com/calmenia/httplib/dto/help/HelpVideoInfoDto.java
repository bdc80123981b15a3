/*
 * Bundles eight string properties that are set together by one constructor; the fields are public
 * and not final, so callers can still read or overwrite them directly.
 */
package com.calmenia.httplib.dto.help;

/**
 * 视频详细信息
 */
public class HelpVideoInfoDto{
    public String id;
    public String title;
    public String icon;
    public String time;
    public String cTime;
    public String version;
    public String url;
    public String html;
    /**
     * Arguments are stored in the order given, with no null or format checks, so swapping two of
     * these same-typed strings still compiles without any warning.
     */
    public HelpVideoInfoDto(String id, String title, String icon, String time, String cTime, String version, String url, String html) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.time = time;
        this.cTime = cTime;
        this.version = version;
        this.url = url;
        this.html = html;
    }
}
