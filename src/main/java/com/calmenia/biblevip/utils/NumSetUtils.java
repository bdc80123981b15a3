/*
 * Static lookup tables and string builders for the app: search-engine templates, palette and
 * drawable arrays, font tables, markdown snippets, reading-speed tables, CDN URLs for images,
 * video and verse audio, illustration-number mapping, id generation, count formatting and language
 * lists. Many tables are parallel arrays that callers read by a shared position, so their entries
 * must stay in the same order and count. The font arrays, the speed arrays and the two
 * home-function arrays are such sets. Theme-dependent arrays read PersonPre.getDark() each time
 * they are built, so they follow the current theme. Every table method allocates a new array or
 * list on each call.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.httplib.dto.SearchEngineDto;
import com.calmenia.httplib.dto.StartPageSetDto;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class NumSetUtils {

    /**
     * Read from AppConstants.getCdnHOST2() once, when the class is initialized, so a later change
     * to that host is not reflected here; getCdnHost() below reads its host on every call instead.
     */
    private static String testOss = AppConstants.getCdnHOST2() + "/";
    /**
     * Public and mutable prefix for getUserBackNew; it starts empty and only changes if other code
     * assigns it.
     */
    public static String testUserBackOss = "";

    /**
     * Every CDN path below is appended to this, so it supplies the single slash between host and
     * path.
     */
    private static String getCdnHost() {
        return AppConstants.getCdnHOST() + "/";
    }

    /**
     * Each URL holds a "{{}}" slot for the query text, and the third argument runs 0 to 10 in list
     * order, matching each entry's index.
     */
    public static List<SearchEngineDto> baseEngines() {
        List<SearchEngineDto> list = new ArrayList<>();
        list.add(new SearchEngineDto("百度一下", "https://m.baidu.com/s?word={{}}", 0));
        list.add(new SearchEngineDto("搜狗搜索", "https://wap.sogou.com/web/searchList.jsp?keyword={{}}", 1));
        list.add(new SearchEngineDto("Bing", "https://cn.bing.com/search?q={{}}", 2));
        list.add(new SearchEngineDto("Google", "https://www.google.com/search?q={{}}", 3));
        list.add(new SearchEngineDto("Wikipedia", "https://zh.wikipedia.org/wiki/{{}}", 4));
        list.add(new SearchEngineDto("百度翻译", "https://fanyi.baidu.com/#zh/en/{{}}", 5));
        list.add(new SearchEngineDto("谷歌翻译", "https://translate.google.cn/?sl=auto&tl=auto&op=translate&text={{}}", 6));
        list.add(new SearchEngineDto("有道翻译", "https://m.youdao.com/translate?inputtext={{}}", 7));
        list.add(new SearchEngineDto("百度汉语", "https://hanyu.baidu.com/s?wd={{}}", 8));
        list.add(new SearchEngineDto("有道词典", "https://m.youdao.com/dict?q={{}}", 9));
        list.add(new SearchEngineDto("金山词霸", "https://m.iciba.com/{{}} ", 10));
        return list;
    }

    /**
     * Four icons in the same order as aiVoiceIconLight, so one index selects the same voice in
     * either theme.
     */
    public static int[] aiVoiceIconDark() {
        return new int[]{
                R.drawable.contrast_reader_man_normal_dark,
                R.drawable.contrast_reader_man_dark,
                R.drawable.contrast_reader_woman_dark,
                R.drawable.contrast_reader_child_dark
        };
    }

    public static int[] aiVoiceIconLight() {
        return new int[]{
                R.drawable.contrast_reader_man_normal_light,
                R.drawable.contrast_reader_man_light,
                R.drawable.contrast_reader_woman_light,
                R.drawable.contrast_reader_child_light
        };
    }

    /**
     * Packed colour ints; selectChoose, drawChoose, backChoose and textChoose each hold four
     * entries, so one index can pick from all four.
     */
    public static int[] selectChoose() {
        return new int[]{
                -5304028,
                -15891867,
                -15914110,
                -3692952,
        };
    }

    public static int[] drawChoose() {
        return new int[]{
                1305840521,
                1292730981,
                1293170069,
                1305520498,
        };
    }

    public static int[] backChoose() {
        return new int[]{
                0xffffffff,
                -1180945,
                -1182467,
                -198160,
        };
    }

    /**
     * All four entries are the same colour, so the text colour stays the same whichever index is
     * chosen.
     */
    public static int[] textChoose() {
        return new int[]{
                0xFF333333,
                0xFF333333,
                0xFF333333,
                0xFF333333,
        };
    }

    /**
     * Seven colours; contrastTextColor also has seven, so one index can address both.
     */
    public static int[] contrastSelectTextColor() {
        return new int[]{
                -15643799,
                -12560374,
                -6611447,
                -6407934,
                -6722560,
                -11402914,
                -16627631,
        };
    }

    /**
     * The position indexes getTextId(), so it follows the font table order; a position outside
     * 0–17 throws ArrayIndexOutOfBoundsException.
     */
    public static String getExampleDarkImg(int position) {
        return AppConstants.getCdnHOST() + "/fonts/icon/night/" + getTextId()[position] + ".png";
    }

    /**
     * Same as getExampleDarkImg without the "night" folder.
     */
    public static String getExampleImg(int position) {
        return AppConstants.getCdnHOST() + "/fonts/icon/" + getTextId()[position] + ".png";
    }

    /**
     * Returns 1 when the text may be shown and 0 when it contains any word from the audit set. An
     * empty set returns 1 straight away.
     */
    public static int getAudit(String text) {
        // Newlines and spaces are removed before matching, so a listed word still matches when it
        // is split across a line break or by spaces. A null text throws here.
        text = text.replaceAll("\n", "").replaceAll(" ", "").replaceAll(" ", "");
        Set<String> list = PersonPre.getAuditList();
        if (list.isEmpty()) {
            return 1;
        }
        int isShow = 1;
        // Matching is a plain substring test and stops at the first hit; for example, a word "ab"
        // makes "xaby" return 0.
        for (String word : list) {
            if (text.contains(word)) {
                isShow = 0;
                break;
            }
        }
        return isShow;
    }

    public static int[] contrastTextColor() {
        return new int[]{
                -10503173,
                -8277484,
                -39091,
                -361207,
                -79357,
                -7449690,
                -16728876,
        };
    }

    /**
     * Twelve values that skip 3, 8 and 13. A value's index lines up with contrastSpeedShowText and
     * contrastVoicePersonSpeed, and getVoiceSpeedNum turns a value into that index.
     */
    public static Integer[] contrastVoiceAiSpeed() {
        return new Integer[]{
                0x1, 0x2, 0x4, 0x5,
                0x6, 0x7, 0x9, 0xa,
                0xb, 0xc, 0xe, 0xf};
    }

    /**
     * Twelve labels from 0.25x to 3.0x in steps of 0.25, parallel to contrastVoicePersonSpeed.
     */
    public static String[] contrastSpeedShowText() {
        return new String[]{
                "0.25x",
                "0.5x",
                "0.75x",
                "1.0x",
                "1.25x",
                "1.5x",
                "1.75x",
                "2.0x",
                "2.25x",
                "2.5x",
                "2.75x",
                "3.0x",
        };
    }

    /**
     * Twelve slider points from 0 to 275 in steps of 25; through speedChange they give 0.25 to
     * 3.0, so point i matches label i in contrastSpeedShowText. For example, 0x4b is 75, and 0.25
     * + 0.75 gives "1.00x".
     */
    public static int[] speedPoint() {
        return new int[]{
                0x0,
                0x19,
                0x32,
                0x4b,
                0x64,
                0x7d,
                0x96,
                0xaf,
                0xc8,
                0xe1,
                0xfa,
                0x113

        };
    }

    /**
     * One static formatter shared by every speedText call; "0.00" always prints two decimals.
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("0.00");

    public static String speedText(int point) {
        return decimalFormat.format(speedChange(point)) + "x";
    }

    /**
     * Each slider point adds 0.01 to a base of 0.25; for example, point 125 gives 1.5.
     */
    public static float speedChange(int point) {
        float ponitItem = (float) point * 0.01f;
        return 0.25f + ponitItem;
    }

    /**
     * Inverse of speedChange, rounded to the nearest point so float error does not shift it; for
     * example, 1.5f becomes round(125.0) = 125.
     */
    public static int floatToInt(float point) {
        int rePoint = Math.round((point - 0.25f) * 100);
        return rePoint;
    }

    /**
     * 跟随系统，无资源
     */
    public static String[] getTextTypeImageName() {
        // Index 0 is a placeholder. These 18 entries share positions with getTextTypeName,
        // getTextTypeSize and getTextId, so a font added here must be added to all four at the
        // same index.
        return new String[]{"跟随系统，无效字段", "wd_typeface_albbhp_", "wd_typeface_hzpyt_", "wd_typeface_xspyt_", "wd_typeface_st_", "wd_typeface_kt_",
                "wd_typeface_dymt_", "wd_typeface_hymct_", "wd_typeface_kslmt_", "wd_typeface_ceym_", "wd_typeface_yrd_",
                "wd_abhayalibre_", "wd_aleo_", "wd_balthaza_", "wd_gabriola_", "wd_jura_", "wd_kraskario_", "wd_lato_"};
    }


    /**
     * 字体显示名称
     */
    public static String[] getTextTypeName(Context context) {
        // Index 0 comes from a string resource and so follows the UI language; the other names are
        // fixed.
        String followSystem = context.getString(R.string.follow_system);
        return new String[]{followSystem, "阿里巴巴普惠体", "汉字拼音体", "新宋体拼音", "宋体", "楷体",
                "澹雅明体", "花园明朝体", "刻石录明体(I.Ming)-繁體", "苍耳与墨", "杨任东竹石体",
                "AbhayaLibre", "Aleo", "Balthazar", "Gabriola", "Jura", "Kraskario", "Lato"};
    }

    /**
     * 跟随系统，无资源
     */
    public static String[] getTextTypeSize() {
        // Index 0 is empty because the follow-system entry has no file; the other entries are
        // display strings whose unit letters are not uniform, so they are not parsed as numbers
        // here.
        return new String[]{"", "5.33M", "1.90M", "2.16M", "5.23M", "6.07M", "14.1M", "8.00M", "12.1M", "1.10M", "1.98M",
                "144k", "38K", "14k", "410k", "23K", "20K", "30K"
        };
    }

    /**
     * 字体名字
     */
    public static String[] getTextId() {
        // File ids used by getExampleImg and getExampleDarkImg; index 0 is empty for
        // follow-system.
        return new String[]{"", "font_alibaba_puhuiti_regular", "font_hanzi_pinyin_top", "font_17font_serif_pinyin_regular",
                "font_serif_regular", "font_simkai_regular", "font_danyamingti_c",
                "font_huayuanmingti_a", "font_keshiluminti_iming", "font_caneryumo_02", "font_yanrendongzhushiti_regular",
                "font_abhaya_libre_regular", "font_aleo_regular", "font_english_balthazar_regular",
                "font_english_gabriola_regular", "font_jura_regular", "font_kraskario_regular", "font_lato_regular"};
    }

    /**
     * 返回字体名称在字体列表中的位置
     */
    public static int getChooseTypeFace(Context context, String name) {
        // Repeats the getTextTypeName list instead of calling it, so the two copies must be edited
        // together.
        String followSystem = context.getString(R.string.follow_system);
        List<String> list = new ArrayList<>(Arrays.asList(new String[]{followSystem, "阿里巴巴普惠体", "汉字拼音体", "新宋体拼音",
                "宋体", "楷体", "澹雅明体", "花园明朝体", "刻石录明体(I.Ming)-繁體", "苍耳与墨", "杨任东竹石体",
                "AbhayaLibre", "Aleo", "Balthazar", "Gabriola", "Jura", "Kraskario", "Lato"}));
        // Exact string match; a name not in the list returns -1, and so does a follow-system name
        // from a different locale than the current context.
        return list.indexOf(name);
    }

    /**
     * Arrays.asList gives a fixed-size list, so callers cannot add or remove entries.
     */
    public static List<Integer> markdownIcons() {
        return Arrays.asList(R.drawable.markdown_title, R.drawable.markdown_sort_num,
                R.drawable.markdown_sort, R.drawable.markdown_prepare, R.drawable.markdown_table, R.drawable.markdown_link,
                R.drawable.markdown_quote, R.drawable.markdown_br, R.drawable.markdown_space2, R.drawable.markdown_line,
                R.drawable.markdown_bold, R.drawable.markdown_italic, R.drawable.markdown_delete, R.drawable.markdown_under_line,
                R.drawable.markdown_space);
    }

    /**
     * Six heading prefixes, parallel to getMarkTitleSize: index 0 is "# " with size 16, down to
     * "###### " with size 9.
     */
    public static String[] getMarkTitleAdd() {
        return new String[]{
                "# ",
                "## ",
                "### ",
                "#### ",
                "##### ",
                "###### ",
        };
    }

    public static int[] getMarkTitleSize() {
        return new int[]{
                16,
                14,
                12,
                11,
                10,
                9,

        };
    }

    /**
     * Three nesting levels, each indented two more spaces; getMarkUnSort uses the same indent
     * steps.
     */
    public static String[] getMarkSort() {
        return new String[]{
                "1. ",
                "  1. ",
                "    1. ",
        };
    }

    public static String[] getMarkUnSort() {
        return new String[]{
                "* ",
                "  + ",
                "    - ",
        };
    }

    /**
     * Unchecked then checked task items, matching the order of getPrepareRes.
     */
    public static String[] getPrepare() {
        return new String[]{
                "- [ ] ",
                "- [x] ",
        };
    }

    /**
     * Same order as getPrepare; the theme is read once per entry while the array is built.
     */
    public static int[] getPrepareRes() {
        return new int[]{
                PersonPre.getDark() ? R.drawable.markdown_unselect_dark : R.drawable.markdown_unselect_light,
                PersonPre.getDark() ? R.drawable.markdown_select_dark : R.drawable.markdown_select_light,
        };
    }

    /**
     * Three icons matching the three nesting levels of getMarkUnSort.
     */
    public static int[] getUnSortRes() {
        return new int[]{
                PersonPre.getDark() ? R.drawable.table_un_first_dark : R.drawable.table_un_first_light,
                PersonPre.getDark() ? R.drawable.table_un_second_dark : R.drawable.table_un_second_light,
                PersonPre.getDark() ? R.drawable.table_un_third_dark : R.drawable.table_un_third_light,
        };
    }

    /**
     * Link syntax first, then image syntax, which only adds a leading "!".
     */
    public static String[] getMarkUrl() {
        return new String[]{
                "[]()",
                "![]()",
        };
    }


    /**
     * Sorted segment boundaries in the numbering that getLastNum takes as input; 66 entries, each
     * a number below which the next segment starts.
     */
    private static int[] introNumBefore = {0, 50, 90, 117, 153, 187, 211, 232, 236, 267, 291, 313, 338, 367, 403, 413, 426, 436,
            478, 628, 659, 671, 679, 745, 797, 802, 850, 862, 876, 879, 888, 889, 893, 900,
            903, 906, 909, 911, 925, 929, 957, 973, 997, 1018, 1046, 1062, 1078, 1091, 1097, 1103,
            1107, 1111, 1116, 1119, 1125, 1129, 1132, 1133, 1146, 1151, 1156, 1159, 1164, 1165, 1166, 1167
    };
    /**
     * Boundaries in the numbering that getBeforeNum takes as input; each entry equals
     * introNumBefore[i] + i + 1 (0+1=1, 50+2=52, 90+3=93), so segment i is shifted by i+1.
     */
    private static int[] introNumLast = {1, 52, 93, 121, 158, 193, 218, 240, 245, 277, 302, 325, 351, 381, 418, 429, 443, 454,
            497, 648, 680, 693, 702, 769, 822, 828, 877, 890, 905, 909, 919, 921, 926, 934,
            938, 942, 946, 949, 964, 969, 998, 1015, 1040, 1062, 1091, 1108, 1125, 1139, 1146, 1153,
            1158, 1163, 1169, 1173, 1180, 1185, 1189, 1191, 1205, 1211, 1217, 1221, 1227, 1229, 1231, 1233
    };

    /**
     * 返回插图的上一张插图的位置（根据所选book编号和下一个插图编号）
     *
     * @param numIntro book编号和下一个插图编号
     * @return 上一张插图编号
     */
    public static int getBeforeNum(boolean typeOT, int numIntro) {
        // Only the typeOT path applies the segment shift; otherwise the number passes through
        // unchanged.
        if (!typeOT) {
            return numIntro;
        }
        int num = 0;
        // 0 is handled before the scan and maps to 0.
        if (numIntro == 0) {
            num = 0;
            return num;
        } else {
            for (int i = 0; i < introNumLast.length; i++) {
                // Finds the segment i with introNumLast[i] <= n < introNumLast[i+1]; the last
                // index catches anything not matched earlier, including every n at or above 1233.
                if (i == introNumLast.length - 1 || (numIntro >= introNumLast[i] && numIntro < introNumLast[i + 1])) {
                    // Removes the segment shift; for example, 62 lies in segment 1 (52 <= 62 < 93)
                    // and gives 62 - 2 = 60, the inverse of getLastNum(60).
                    num = numIntro - i - 1;
                    break;
                }
            }
        }
        return num;
    }


    /**
     * 返回插图的下一张插图位置（根据所选book编号和上一个插图编号）
     *
     * @param numIntro book编号和上一个插图编号
     * @return 下一个插图编号
     */
    public static int getLastNum(boolean typeOT, int numIntro) {
        if (!typeOT) {
            return numIntro;
        }
        int num = 0;
        // Same scan over introNumBefore; n at or above 1167 falls to the final index and gets +66.
        for (int i = 0; i < introNumBefore.length; i++) {
            if (i == introNumBefore.length - 1 || (numIntro >= introNumBefore[i] && numIntro < introNumBefore[i + 1])) {
                // For example, 60 lies in segment 1 (50 <= 60 < 90) and gives 62. Outputs jump by
                // one at each boundary, so values like 51 and 0 are never produced here.
                num = numIntro + i + 1;
                break;
            }
        }
        return num;
    }


    /**
     * The one-argument forms always take the typeOT mapping.
     */
    public static int getBeforeNum(int numIntro) {
        return getBeforeNum(true, numIntro);
    }

    public static int getLastNum(int numIntro) {
        return getLastNum(true, numIntro);
    }


    /**
     * The current time in the query makes each call return a different URL, so a cache keyed by
     * URL does not reuse an earlier image.
     */
    public static String getUserBack(String image) {
        return getCdnHost() + "socialicon/" + image + "?" + System.currentTimeMillis();
    }

    /**
     * Same as getUserBack but prefixed by testUserBackOss, so the result depends on whatever that
     * field holds at call time.
     */
    public static String getUserBackNew(String image) {
        return testUserBackOss + "socialicon/" + image + "?" + System.currentTimeMillis();
    }

    /**
     * Uses testOss, fixed at class load, and asks the storage service for a 180 by 180 resize
     * through the query.
     */
    public static String getUserIcon(String image) {
        return testOss + "usericon/" + image + "?x-oss-process=image/resize,w_180,h_180";

    }

    /**
     * A downloaded file wins; the name matches the one that getVideoDownUrl's file is expected
     * under, keyed only by id.
     */
    public static String getVideoUrl(int id) {
        //有视频文件就返回本地视频，否则就直接播放在线视频
        File file = new File(DownloadUtils.videoSave + "/" + id + ".mp4");
        if (file.exists()) {
            return file.getPath();
        }
        // Streams an HLS .m3u8 playlist whose file name is the lowercased MD5 of the MD5 of
        // "(biblemovies" plus the id.
        return NumSetUtils.getCdnHost() + "bibleMovies/" + id + "/" +
                Md5Utils.stringToMD5(Md5Utils.stringToMD5("(biblemovies" + id)).toLowerCase() + ".m3u8";

    }

    /**
     * Same hashed name as the stream in getVideoUrl, but with the .mp4 extension for download.
     */
    public static String getVideoDownUrl(int id) {
        return NumSetUtils.getCdnHost() + "bibleMovies/" + id + "/" +
                Md5Utils.stringToMD5(Md5Utils.stringToMD5("(biblemovies" + id)).toLowerCase() + ".mp4";

    }


    public static String getBibleImg(String bibleTitle) {
        return getCdnHost() + "bibles/icon/" + bibleTitle + ".png";
    }

    /**
     * Plain path from book, chapter and section numbers; for example, (1, 2, 3) gives
     * "bibleImages/1/large/1-2-3.jpg".
     */
    public static String getMoreImgUrl(int art_id, int chapter, int sec) {
        return getCdnHost() + "bibleImages/" + art_id + "/large/" + art_id + "-" + chapter + "-" + sec + ".jpg";
    }

    /**
     * The file name is the lowercased double MD5 of "bibleimages" + a + "-" + index, under folder
     * a.
     */
    public static String getImgUrl(int a, int index) {
        // Logs at error level on every call.
        Log.e(NumSetUtils.class.getSimpleName(), "getImgUrl: " + a + "  " + index);
        return getCdnHost() + "bibleImages/" + a + "/" +
                Md5Utils.stringToMD5(Md5Utils.stringToMD5("bibleimages" + a + "-" + index)).
                        toLowerCase() + ".jpg";
    }


    /**
     * Folder name is MD5(bibleVoiceId + voiceId); file name is sec, a dash and the first six
     * characters of MD5(bibleVoiceId + chapter + "-" + sec + voiceId). art_id appears only in the
     * folder path. The URL is then passed through the app's proxy cache server.
     */
    public static String getContrastVoiceUrl(String bibleVoiceId, String voiceId, int art_id, int chapter, int sec) {

        return MyApp.getProxyCacheServer().getProxyUrl(getCdnHost() + "audioverses/" + Md5Utils.stringToMD5(
                bibleVoiceId + voiceId) + "/" + art_id + "-" + chapter + "/" +
                sec + "-" + Md5Utils.stringToMD5(bibleVoiceId + chapter + "-" + sec + voiceId).substring(0, 6) + ".mp3");

    }

    /**
     * String overload; for the same decimal text it yields the same URL as the int version, since
     * both concatenate the same characters.
     */
    public static String getContrastVoiceUrl(String bibleVoiceId, String voiceId, String art_id, String chapter, String sec) {

        return MyApp.getProxyCacheServer().getProxyUrl(getCdnHost() + "audioverses/" + Md5Utils.stringToMD5(
                bibleVoiceId + voiceId) + "/" + art_id + "-" + chapter + "/" +
                sec + "-" + Md5Utils.stringToMD5(bibleVoiceId + chapter + "-" + sec + voiceId).substring(0, 6) + ".mp3");

    }


    /**
     * Joins the fields with "&", with "#" between the numeric part and the text part; for example,
     * ("a",1,2,3,"c","v",9) gives "a&1&2&3#c&v&9".
     */
    public static String highId(String code, int bookNum, int chapterNum, int verseNum, String chapter, String verse, long time) {
        return code + "&" + bookNum + "&" + chapterNum + "&" + verseNum + "#" + chapter + "&" + verse + "&" + time;
    }

    /**
     * Code, then the time in hex, then a random 0–299 with no separator; time 255 and random 42
     * give code + "ff42". The suffix is one to three digits long.
     */
    public static String id(String code, long time) {
        return code + Long.toHexString(time) + new Random().nextInt(300);
    }

    public static String id(String code) {
        return id(code, System.currentTimeMillis());
    }

    /**
     * Builds the string one random character at a time from a 62-character alphabet.
     */
    public static String getRandomString(int length) {
        String alphabet = "zxcvbnmlkjhgfdsaqwertyuiopQWERTYUIOPASDFGHJKLZXCVBNM1234567890";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // The bound 62 must equal the length of alphabet, or some characters can never be chosen. A
            // length of 0 or less returns "".
            int number = random.nextInt(62);
            sb.append(alphabet.charAt(number));
        }
        return sb.toString();
    }


    /**
     * Chinese locales switch to a "w" suffix at 10000, others to "k" at 1000; smaller counts print
     * unchanged.
     */
    public static String changePageNum(int page) {
        String lan = LanguageUtil.getNowIso(PersonPre.getSystemLanguage());
        if (lan.equals("CN") || lan.equals("TW")) {
            if (page < 10000) {
                return page + "";
            } else {
                // Integer division happens before the float conversion, so the value is truncated
                // to one decimal; for example, 12345 becomes 12, then 1.2, giving "1.2w".
                float a = page / 1000;
                return ((float) (a / 10)) + "w";
            }
        } else {
            if (page < 1000) {
                return page + "";
            } else {
                // Same truncation at the smaller unit; for example, 1299 becomes 12 and then
                // "1.2k".
                float a = page / 100;
                return ((float) (a / 10)) + "k";
            }
        }
    }

    /**
     * Returns the scaled number without a unit suffix. The tests are strict, so exactly 1000
     * prints "1000", and exactly 1000000 takes the thousands branch as "1000.0". Rounding is done
     * by DecimalFormat, so 1550 gives "1.6".
     */
    public static String changeLargeNum(int volume) {
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        if (volume > 1000000) {
            return decimalFormat.format((double) volume / 1000000);
        } else if (volume > 1000) {
            return decimalFormat.format((double) volume / 1000);
        } else {
            return volume + "";
        }
    }

    /**
     * Each entry holds a title resource, a key string, an icon name, an int and a skin attribute
     * built from the same icon name. The ints are not in list order: -1, -2, -3, 0, 1, 10, 11, 13,
     * 12, 2, 3, 4, 5.
     */
    public static List<StartPageSetDto> homeFuncData(Context context) {
        List<StartPageSetDto> list = new ArrayList<>();
        list.add(new StartPageSetDto(0, R.string.old_testament_list, "start_page_old", "old_directory", -1, iconSkin("old_directory")));
        list.add(new StartPageSetDto(0, R.string.new_testament_list, "start_page_new", "new_directory", -2, iconSkin("new_directory")));
        list.add(new StartPageSetDto(0, R.string.bible_page_number, "start_page_number", "page", -3, iconSkin("page")));
        list.add(new StartPageSetDto(0, R.string.bible_annotation, "start_page_annotation", "small_annotation", 0, iconSkin("small_annotation")));
        list.add(new StartPageSetDto(0, R.string.read_mode, "start_page_read_mode", "small_read_mode", 1, iconSkin("small_read_mode")));
        list.add(new StartPageSetDto(0, R.string.history_record, "start_page_history", "small_history", 10, iconSkin("small_history")));
        list.add(new StartPageSetDto(0, R.string.my_label, "start_page_label", "wd_hp_labe", 11, iconSkin("wd_hp_labe")));
        list.add(new StartPageSetDto(0, R.string.my_note, "start_page_notes", "small_notebookbrown", 13, iconSkin("small_notebookbrown")));
        list.add(new StartPageSetDto(0, R.string.bible_group, "start_page_check", "wd_hp_check", 12, iconSkin("wd_hp_check")));
        list.add(new StartPageSetDto(0, R.string.plan_center, "start_page_plan", "wd_hp_plan", 2, iconSkin("wd_hp_plan")));
        list.add(new StartPageSetDto(0, R.string.bible_dictionary, "start_page_dictionary", "small_dictionary", 3, iconSkin("small_dictionary")));
        list.add(new StartPageSetDto(0, R.string.bible_original, "start_page_original", "small_original", 4, iconSkin("small_original")));
        list.add(new StartPageSetDto(0, R.string.my_write_card, "start_page_card", "small_plan", 5, iconSkin("small_plan")));
        return list;
    }

    /**
     * For example, "page" becomes "skin:page:src".
     */
    private static String iconSkin(String source) {
        return "skin:" + source + ":src";
    }


    /**
     * Nine theme icons in the same order as homeFuncName, so one index pairs each icon with its
     * label.
     */
    public static int[] homeFuncImg() {
        return new int[]{
                PersonPre.getDark() ? R.drawable.hp_catalog_dark : R.drawable.hp_catalog_light,
                PersonPre.getDark() ? R.drawable.wd_hp_annotation_dark : R.drawable.wd_hp_annotation_light,
                PersonPre.getDark() ? R.drawable.wd_hp_plan_dark : R.drawable.wd_hp_plan_light,
                PersonPre.getDark() ? R.drawable.wd_hp_history_dark : R.drawable.wd_hp_history_light,
                PersonPre.getDark() ? R.drawable.wd_hp_original_dark : R.drawable.wd_hp_original_light,
                PersonPre.getDark() ? R.drawable.wd_hp_dictionary_dark : R.drawable.wd_hp_dictionary_light,
                PersonPre.getDark() ? R.drawable.wd_hp_read_mode_dark : R.drawable.wd_hp_read_mode_light,
                PersonPre.getDark() ? R.drawable.wd_hp_card_dark : R.drawable.wd_hp_card_light,
                PersonPre.getDark() ? R.drawable.wd_hp_labe_dark : R.drawable.wd_hp_labe_light,
        };
    }

    public static String[] homeFuncName(Context context) {
        return new String[]{
                context.getString(R.string.bible_catalog),
                context.getString(R.string.bible_annotation),
                context.getString(R.string.read_bible_plan),
                context.getString(R.string.history_record),
                context.getString(R.string.bible_original),
                context.getString(R.string.bible_dictionary),
                context.getString(R.string.read_mode),
                context.getString(R.string.my_write_card),
                context.getString(R.string.my_label),
        };
    }


    /**
     * Turns a speed value into its index in contrastVoiceAiSpeed. The values 3, 8 and 13 are
     * missing from that table, so they map to the index of the next entry: 3→2 (value 4), 8→6
     * (value 9), 13→10 (value 14). 0 maps to index 0. For example, 5 gives 3. Values not in the
     * table give -1, and a null speed throws on unboxing.
     */
    public static int getVoiceSpeedNum(Integer speed) {
        if (speed == 0x0) {
            return 0x0;
        } else if (speed == 0x3) {
            return 0x2;

        } else if (speed == 0x8) {
            return 0x6;

        } else if (speed == 0xd) {
            return 0xa;

        } else {
            return Arrays.asList(NumSetUtils.contrastVoiceAiSpeed()).indexOf(speed);
        }


    }

    /**
     * Twelve multipliers, index-parallel with contrastSpeedShowText and contrastVoiceAiSpeed.
     */
    public static float[] contrastVoicePersonSpeed() {
        return new float[]{0.25f, 0.5f, 0.75f, 1f, 1.25f, 1.5f, 1.75f, 2f, 2.25f, 2.5f, 2.75f, 3f};
    }


    /**
     * MD5 of (MD5 of the app id plus the salt); the inputs are constants, so every call returns
     * the same string.
     */
    public static String ticket() {
        return Md5Utils.stringToMD5(Md5Utils.stringToMD5("YOUR_APP_ID") + "YOUR_TICKET_SALT");
    }

    /**
     * Reads the input as 6-character groups and ignores the first two characters of each group.
     * Any trailing partial group is dropped.
     */
    public static String unicodeToString(String unicode) {
        int n = unicode.length() / 6;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            String str_four = unicode.substring(i * 6, (i + 1) * 6);
            String str_h = str_four.substring(2, 0x4) + "00";
            String str_l = str_four.substring(0x4);
            int cn_h = Integer.valueOf(str_h, 0x10);
            int cn_l = Integer.valueOf(str_l, 0x10);
            char[] tmp = Character.toChars(cn_h + cn_l);
            String cn = new String(tmp);
            sb.append(cn);
        }
        return sb.toString();
    }

    public static List<String> getLanguageList(String language) {
        String temp;
        int index = -1;
        // Maps a language display name to a preset; a name not listed leaves index at -1 and takes
        // the default order.
        switch (language) {
            case "简体中文":
                index = 0;
                break;
            case "繁體中文":
                index = 1;
                break;
            case "\u1019\u103c\u1014\u103a\u1019\u102c\u101a\u1030\u1014\u102e\u1000\u102f\u1010\u103a":
                index = 2;
                break;
            case "English":
                index = 3;
                break;
        }
        // Each list puts the selected language's code first, followed by the same set of 11 codes
        // in a fixed order.
        switch (index) {
            case 0:
                temp = "[ \"CN\", \"EN\", \"TW\", \"HEGR\", \"JP\", \"KR\", \"MM\", \"TH\", \"NO\", \"ES\" , \"FR\"]";
                break;
            case 1:
                temp = "[ \"TW\", \"EN\", \"CN\", \"HEGR\", \"JP\", \"KR\", \"MM\", \"TH\", \"NO\", \"ES\" , \"FR\"]";
                break;
            case 2:
                temp = "[ \"MM\", \"EN\", \"CN\", \"HEGR\", \"TW\", \"JP\", \"KR\", \"TH\", \"NO\", \"ES\" , \"FR\"]";
                break;
            default:
                temp = "[ \"EN\", \"CN\", \"HEGR\", \"TW\", \"JP\", \"KR\", \"MM\", \"TH\", \"NO\", \"ES\" , \"FR\"]";
        }
        // The list is built by parsing the JSON array text into a List of strings.
        return Tools.getJson2ArrayList(temp, new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * Each top-level code maps to an object with its key, its own title, and names for it in the
     * CN, TW, EN and MM interface languages.
     */
    public static Map<String, String> getLanguageMap() {
        String languageJson = "{\n" +
                "  \"CN\" : {\n" +
                "    \"key\" : \"CN\",\n" +
                "    \"title\" : \"简体中文\",\n" +
                "    \"CN\" : \"简体中文\",\n" +
                "    \"TW\" : \"簡體中文\",\n" +
                "    \"EN\" : \"Simplified Chinese\",\n" +
                "    \"MM\" : \"Simplified Chinese\"\n" +
                "  },\n" +
                "  \"EN\" : {\n" +
                "    \"key\" : \"EN\",\n" +
                "    \"title\" : \"English\",\n" +
                "    \"CN\" : \"英语\",\n" +
                "    \"TW\" : \"英語\",\n" +
                "    \"EN\" : \"English\",\n" +
                "    \"MM\" : \"English\"\n" +
                "  },\n" +
                "  \"TW\" : {\n" +
                "    \"key\" : \"TW\",\n" +
                "    \"title\" : \"繁體中文\",\n" +
                "    \"CN\" : \"繁体中文\",\n" +
                "    \"TW\" : \"繁體中文\",\n" +
                "    \"EN\" : \"Traditional Chinese\",\n" +
                "    \"MM\" : \"Traditional Chinese\"\n" +
                "  },\n" +
                "  \"MM\" : {\n" +
                "    \"key\" : \"MM\",\n" +
                "    \"title\" : \"Myanmar\",\n" +
                "    \"CN\" : \"缅甸语\",\n" +
                "    \"TW\" : \"緬甸語\",\n" +
                "    \"EN\" : \"Myanmar\",\n" +
                "    \"MM\" : \"\u1019\u103c\u1014\u103a\u1019\u102c\u1018\u102c\u101e\u102c\"\n" +
                "  },\n" +
                "  \"HEGR\" : {\n" +
                "    \"key\" : \"HEGR\",\n" +
                "    \"title\" : \"\u200e\u200e\u05e2\u05b4\u05d1\u05b0\u05e8\u05b4\u05d9\u05ea & \u0395\u03bb\u03bb\u03b7\u03bd\u03b9\u03ba\u03ae\",\n" +
                "    \"CN\" : \"希伯来语与希腊语\",\n" +
                "    \"TW\" : \"希伯來語與希臘語\",\n" +
                "    \"EN\" : \"Hebrew & Greek\",\n" +
                "    \"MM\" : \"Hebrew & Greek\"\n" +
                "  },\n" +
                "  \"JP\" : {\n" +
                "    \"key\" : \"JP\",\n" +
                "    \"title\" : \"日本語\",\n" +
                "    \"CN\" : \"日语\",\n" +
                "    \"TW\" : \"日語\",\n" +
                "    \"EN\" : \"Japanese\",\n" +
                "    \"MM\" : \"Japanese\"\n" +
                "  },\n" +
                "  \"KR\" : {\n" +
                "    \"key\" : \"KR\",\n" +
                "    \"title\" : \"한국어\",\n" +
                "    \"CN\" : \"韩语\",\n" +
                "    \"TW\" : \"韓語\",\n" +
                "    \"EN\" : \"Korean\",\n" +
                "    \"MM\" : \"Korean\"\n" +
                "  },\n" +
                "  \"TH\" : {\n" +
                "    \"key\" : \"TH\",\n" +
                "    \"title\" : \"ภาษาไทย\",\n" +
                "    \"CN\" : \"泰语\",\n" +
                "    \"TW\" : \"泰語\",\n" +
                "    \"EN\" : \"Thai\",\n" +
                "    \"MM\" : \"Thai\"\n" +
                "  },\n" +
                "  \"NO\" : {\n" +
                "    \"key\" : \"NO\",\n" + "    \"title\" : \"Norsk(Norwegian)\",\n" +
                "    \"CN\" : \"挪威语\",\n" +
                "    \"TW\" : \"挪威語\",\n" +
                "    \"EN\" : \"Norwegian\",\n" +
                "    \"MM\" : \"Norwegian\"\n" +
                "  },\n" +
                "  \"ES\" : {\n" +
                "    \"key\" : \"ES\",\n" +
                "    \"title\" : \"Español(Spanish)\",\n" +
                "    \"CN\" : \"西班牙语\",\n" +
                "    \"TW\" : \"西班牙語\",\n" +
                "    \"EN\" : \"Spanish\",\n" +
                "    \"MM\" : \"Spanish\"\n" +
                "  },\n" +
                "  \"FR\" : {\n" +
                "    \"key\" : \"FR\",\n" +
                "    \"title\" : \"Français(French)\",\n" +
                "    \"CN\" : \"法语\",\n" +
                "    \"TW\" : \"法語\",\n" +
                "    \"EN\" : \"French\",\n" +
                "    \"MM\" : \"French\"\n" +
                "  }\n" +
                "}";
        // Parsed using the raw HashMap class, so the declared String values are actually the
        // nested objects from the JSON.
        return Tools.jsonToBean(languageJson, new HashMap<String, String>().getClass());
    }


    /**
     * Eight boxed drawable ids, so the array can go straight into List or generic APIs.
     */
    public static Integer[] shareDatas() {
        return new Integer[]{
                R.drawable.home_style_zero, R.drawable.home_style_one, R.drawable.home_style_three,
                R.drawable.home_style_four, R.drawable.home_style_six,
                R.drawable.home_style_seven, R.drawable.home_style_eight, R.drawable.home_style_nine
        };
    }

    /**
     * ShareSDK platform name constants, used to choose the share target by name.
     */
    public static String[] getShareName() {
        return new String[]{
                Wechat.NAME,
                WechatMoments.NAME,
                QQ.NAME
        };
    }


}
