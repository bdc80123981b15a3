package com.calmenia.biblevip.utils;

import com.calmenia.biblevip.MyApp;
import com.calmenia.httplib.base.BaseApi;

/**
 * Shared folders and hosts. The data folders sit under the app's storage dir; every host is taken
 * from the server host the app is set to (BaseApi.getDomain()) or from what that server answers.
 */
public class AppConstants {
    // 下载的圣经、注解、原文等数据的根目录
    public static String downLoadMain = MyApp.getStoragePath() + "/bible";
    // 缓存、视频、字体、录音等
    public static String downloadHome = MyApp.getStoragePath() + "/home";
    // 社区网页解压目录
    public static String downloadHomeHtml = downloadHome + "/html";
    // 社区网页入口，页面路径跟在 # 之后
    public static String exchangeHost = "file://" + downloadHomeHtml + "/community/index.html";
    // 帮助、协议等网页的主机，服务端可另给
    public static String appBaseHost = BaseApi.getDomain();
    // 原文数据包 (简体/繁体)，后面接版本号
    public static String simpleUrl = BaseApi.getDomain() + "/original/CBOL_Simplified.7z?v=";
    public static String traditionalUrl = BaseApi.getDomain() + "/original/CBOL_Traditional.7z?v=";
    public static String AllBibleId;
    public static boolean isNewApp;
    public static boolean isContras;
    // 昵称、签名里换成 * 的词; the server supplies no list, so none is set here
    public static String[] ite = {};

    private static String cdnHost;
    private static String cdnHost2;

    /**
     * Until the server names a CDN host, files come from the app's own server host.
     */
    public static String getCdnHOST() {
        return cdnHost == null || cdnHost.isEmpty() ? BaseApi.getDomain() : cdnHost;
    }

    public static void setCdnHOST(String host) {
        cdnHost = host;
    }

    public static String getCdnHOST2() {
        return cdnHost2 == null || cdnHost2.isEmpty() ? getCdnHOST() : cdnHost2;
    }

    public static void setCdnHOST2(String host) {
        cdnHost2 = host;
    }

    // 社区里某条想法的页面
    public static String communityGetThoughtPath(String id) {
        return "#/community/center/thought/details?thoughtId=" + id + "&reback=1";
    }

    public static String getCommunityHome(String iso, String domain, String userParam) {
        return exchangeHost + "#/community/center?language=" + iso + "&host=" + domain + userParam;
    }

    /**
     * Annotation and appendix pages: the stored style, body and script, at the reader's text size.
     */
    public static String webAnnotationText(String style, String body, String script, int textSize) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,user-scalable=no\">"
                + "<style>" + nullToEmpty(style) + "</style>"
                + "<style>body{font-size:" + textSize + "px;word-wrap:break-word;}</style>"
                + "</head><body>" + nullToEmpty(body)
                + "<script>" + nullToEmpty(script) + "</script>"
                + "</body></html>";
    }

    /**
     * Dictionary detail pages; like webAnnotationText, with images scaled to the page width.
     */
    public static String webAnnotationTextDetail(String style, String body, String script, int textSize) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,user-scalable=no\">"
                + "<style>" + nullToEmpty(style) + "</style>"
                + "<style>body{font-size:" + textSize + "px;word-wrap:break-word;}img{max-width:100%;height:auto;}</style>"
                + "</head><body>" + nullToEmpty(body)
                + "<script>" + nullToEmpty(script) + "</script>"
                + "</body></html>";
    }

    /**
     * Markdown page: the text (already escaped for a template literal) is rendered by marked.
     */
    public static String webBaseText(String js, String css, String markdown) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,user-scalable=no\">"
                + "<style>" + nullToEmpty(css) + "</style>"
                + "<script>" + nullToEmpty(js) + "</script>"
                + "</head><body><div id=\"content\" class=\"markdown-body\"></div>"
                + "<script>var src=`" + nullToEmpty(markdown) + "`;"
                + "document.getElementById('content').innerHTML=(typeof marked.parse==='function')?marked.parse(src):marked(src);</script>"
                + "</body></html>";
    }

    // 公告网页
    public static String webGGwebText(String body, String title) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,user-scalable=no\">"
                + "<title>" + nullToEmpty(title) + "</title>"
                + "<style>img{max-width:100%;height:auto;}body{word-wrap:break-word;}</style>"
                + "</head><body><h3>" + nullToEmpty(title) + "</h3>" + nullToEmpty(body) + "</body></html>";
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
