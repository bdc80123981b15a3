/*
 * Holds download and cache locations and small helpers built on them. The directory fields are
 * fixed when the class loads, from AppConstants base folders and MyApp.getStoragePath(). The
 * methods use them to form local paths and CDN URLs for audio, subtitle archives and fonts.
 * deleteAll empties the main download tree through deleteDirectory, which recurses into subfolders
 * and passes plain files to deleteFile. The three font-array methods return arrays in the same
 * order with 17 entries each, so one index picks a font's file name, archive name and download URL
 * together.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;

import com.calmenia.biblevip.MyApp;
import com.calmenia.httplib.utils.Logger;

import java.io.File;
import java.util.Random;

public class DownloadUtils {
    /**
     * These paths are public and not final, so a reassignment anywhere changes every later lookup.
     * Their values come from whatever AppConstants holds when this class first loads.
     */
    public static String downMain = AppConstants.downLoadMain + "/main";
    public static String downCa = AppConstants.downLoadMain + "/catalog";
    public static String downBook = AppConstants.downLoadMain + "/bible"; //下载圣经
    public static String downVoiceFollow = AppConstants.downLoadMain + "/bible"; //下载圣经语音
    public static String downSummary = AppConstants.downLoadMain + "/summary";//简述
    public static String downDictionary = AppConstants.downLoadMain + "/dictionaryv2";//释义
    public static String oldDownAnnotation = AppConstants.downLoadMain + "/annotation";//注解
    public static String downAnnotation = AppConstants.downLoadMain + "/newannotation";//注解
    public static String downOriginal = AppConstants.downLoadMain + "/originalv2";//原文
    public static String downBeats = AppConstants.downLoadMain + "/beats";//节奏
    public static String cacheSave = AppConstants.downloadHome + "/cache";//缓存
    public static String videoSave = AppConstants.downloadHome + "/video";//视频下载
    public static String textTypeSave = AppConstants.downloadHome + "/typeface";//字体下载
    public static String cacheTextSave = AppConstants.downloadHome + "/cache/jsonsave";
    /**
     * Unlike the fields above, this one is rooted at MyApp.getStoragePath(), and getMusicDownPath
     * builds every local audio path beneath it.
     */
    public static String musicDownDir = MyApp.getStoragePath() + "/.vbdmAu"; // 音频
    public static String exchangeHtmlSave = AppConstants.downloadHome + "/community";//社区

    /**
     * outPath tests these suffixes with endsWith to route a name into the catalog or summary
     * folder.
     */
    private static String catalogSign = "_catalog.json";
    private static String summarySign = "_summary.json";
    private static String TAG = DownloadUtils.class.getSimpleName();

    /**
     * Returns what deleteDirectory reports for the main download folder: false if it is missing,
     * is not a directory, or a nested step returns false.
     */
    public static boolean deleteAll() {
        return deleteDirectory(AppConstants.downLoadMain);
    }

    //获取URL的扩展名
    public static String getExtensionName(String filename) {
        // Takes the text after the last dot, so 'a.b.mp3' gives 'mp3'. A name ending in a dot
        // ('a.'), a name with no dot ('abc'), null and '' all give an empty string.
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return "";
    }

    /**
     * The reserve is 320 * 1000 * 1000 = 320,000,000 bytes in decimal units. The test is strict,
     * so exactly that much free space returns false.
     */
    public static boolean hasEnoughSpace() {
        return getFreeSpace() > 320 * 1000 * 1000;//预留320MB
    }

    ////////获取剩余空间
    public static long getFreeSpace() {
        File file = MyApp.getStorageDir();
        return file.getFreeSpace();
    }

    //删除文件夹（辑）目录及其下的文件（辑）
    public static boolean deleteDirectory(String sPath) {
        //如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator)) {
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        // flag holds the last child result. The loop stops at the first false, which leaves the
        // remaining children and this folder on disk and makes the method return false.
        boolean flag = true;
        //删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) break;
            } //删除子目录
            else if (files[i].isDirectory()) {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) return false;
        //删除当前目录
        dirFile.delete();
        // Returns true once every child call has reported success, without checking the folder's
        // own delete() just above. File.delete() removes a directory only when it is empty.
        return true;
    }

    /**
     * Returns true whenever the path existed before the call, whatever File.delete() reports, and
     * false only for a missing path. Inside deleteDirectory that false stops the sweep.
     */
    public static boolean deleteFile(String sPath) {
        boolean flag = false;
        File file = new File(sPath);
        // 文件存在则进行删除
        Logger.d("test", "deleteFile1：" + sPath);
        if (file.exists()) {
            Logger.d("test", "deleteFile2：" + sPath);
            file.delete();
            flag = true;
        }
        return flag;
    }

    //去除扩展名
    public static String getFileNameNoEx(String filename) {
        // Cuts at the last dot, so 'a.b.mp3' gives 'a.b' and 'a.' gives 'a'. A name with no dot
        // comes back unchanged, and null or '' is returned as passed.
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    /**
     * Picks the target folder from the name's suffix: 'x_catalog.json' goes to downCa,
     * 'x_summary.json' to downSummary, and anything else to downMain.
     */
    private static String outPath(String path) {
        if (path.endsWith(catalogSign))
            return downCa;
        else if (path.endsWith(summarySign))
            return downSummary;
        else
            return downMain;
    }

    /**
     * Joins the user id, the current time in milliseconds as lowercase hex, and a random number
     * from 0 to 299 with no padding, so the length varies. A millisecond value of 255 would add
     * 'ff'.
     */
    public static String getPersonId() {
        Random random = new Random();
        return PersonPre.getUserID() + Long.toHexString(System.currentTimeMillis()) + random.nextInt(300);
    }

    /**
     * Looks up a drawable by name in the app's own package. A null context and an unknown name
     * both yield 0, so callers must check for 0 before using the id.
     */
    public static int getResId(Context context, String id) {
        if (context != null) {
            return context.getResources().getIdentifier(id, "drawable", context.getPackageName());
        } else {
            return 0;
        }
    }

    /**
     * Builds the subtitle archive URL from the CDN host, '/audios/', the MD5 of idName as the
     * folder, then '/subtitle/' and idName again with '.7z'.
     */
    public static String getVoiceUrl(String idName) {
        String HOST_VOICE = AppConstants.getCdnHOST() + "/audios/";
        return HOST_VOICE + Md5Utils.stringToMD5(idName) + "/subtitle/" + idName + ".7z";
    }

    /**
     * Laid out as musicDownDir/MD5(bookId)/sn/c<section>.mp3, so sn 2 and section 5 end in
     * '/2/c5.mp3'. The parameter order differs from getMusicUrl (bookId, sn, section), so check
     * argument positions when pairing the two.
     */
    public static String getMusicDownPath(int sn, int section, String bookId) {
        return musicDownDir + "/" + Md5Utils.stringToMD5(bookId) + "/" + sn + "/c" + section + ".mp3";
    }

    public static String getMusicUrl(String bookId, int sn, int section) {
        String HOST_MUSIC = AppConstants.getCdnHOST() + "/audios/";
        String encodeBookId = Md5Utils.stringToMD5(bookId);
        // This segment hashes twice over bookId, section and sn joined in that order. bookId 'b',
        // section 5 and sn 2 give MD5(MD5('b52')), while the URL path itself puts sn before
        // section.
        String encodeSection = Md5Utils.stringToMD5(Md5Utils.stringToMD5(bookId + String.valueOf(section) + String.valueOf(sn)));
        return HOST_MUSIC + encodeBookId + "/" + sn + "/" + encodeSection + "/" + String.valueOf(section) + ".mp3";
    }

    /**
     * Index i here matches index i of getTypeFaceLoadPath and getTypefaceLoadUrl. Each call builds
     * a new array, so edits to a returned array do not persist.
     */
    public static String[] getTypeFaceName() {
        String[] typefaceName = {
                "font_alibaba_puhuiti_regular.ttf", //阿里巴巴普惠体
                "font_hanzi_pinyin_top.ttf",//方正家谱拼音体
                "font_17font_serif_pinyin_regular.ttf",//方正拼音字体
                "font_serif_regular.ttf", //方正中圆简体
                "font_simkai_regular.ttf", //方正楷体简体
                "font_danyamingti_c.ttf", //丹雅明体
                "font_huayuanmingti_a.ttf", //花园明体-U
                "font_keshiluminti_iming.ttf", //珂始庐意明体
                "font_caneryumo_02.ttf", //粗儿玉墨
                "font_yanrendongzhushiti_regular.ttf", //严仁东州时体
                "font_abhaya_libre_regular.ttf", //Abhaya Libre中英
                "font_aleo_regular.ttf", //Aleo
                "font_english_balthazar_regular.ttf", //Balthazar英语
                "font_english_gabriola_regular.ttf", // Gabriola英语
                "font_jura_regular.ttf", //Jura
                "font_kraskario_regular.ttf",//Crashario
                "font_lato_regular.ttf" //Lato
        };
        return typefaceName;
    }

    /**
     * Lists the same fonts in the same order, each name with '.ttf' replaced by '.rar'.
     */
    public static String[] getTypeFaceLoadPath() {
        String[] typefaceLoadPath = {
                "font_alibaba_puhuiti_regular.rar", //阿里巴巴普惠体
                "font_hanzi_pinyin_top.rar",//方正家谱拼音体
                "font_17font_serif_pinyin_regular.rar",//方正拼音字体
                "font_serif_regular.rar", //方正中圆简体
                "font_simkai_regular.rar", //方正楷体简体
                "font_danyamingti_c.rar", //丹雅明体
                "font_huayuanmingti_a.rar", //花园明体-U
                "font_keshiluminti_iming.rar", //珂始庐意明体
                "font_caneryumo_02.rar", //粗儿玉墨
                "font_yanrendongzhushiti_regular.rar", //严仁东州时体
                "font_abhaya_libre_regular.rar", //Abhaya Libre中英
                "font_aleo_regular.rar", //Aleo
                "font_english_balthazar_regular.rar", //Balthazar英语
                "font_english_gabriola_regular.rar", // Gabriola英语
                "font_jura_regular.rar", //Jura
                "font_kraskario_regular.rar",//Crashario
                "font_lato_regular.rar" //Lato
        };
        return typefaceLoadPath;
    }

    /**
     * Each URL is the CDN host plus '/fonts/' plus the matching archive name, and
     * AppConstants.getCdnHOST() is read again on every call.
     */
    public static String[] getTypefaceLoadUrl() {
        String[] typefaceLoadUrl = {
                AppConstants.getCdnHOST() + "/fonts/font_alibaba_puhuiti_regular.rar", //阿里巴巴普惠体
                AppConstants.getCdnHOST() + "/fonts/font_hanzi_pinyin_top.rar",//方正家谱拼音体
                AppConstants.getCdnHOST() + "/fonts/font_17font_serif_pinyin_regular.rar",//方正拼音字体
                AppConstants.getCdnHOST() + "/fonts/font_serif_regular.rar", //方正中圆简体
                AppConstants.getCdnHOST() + "/fonts/font_simkai_regular.rar", //方正楷体简体
                AppConstants.getCdnHOST() + "/fonts/font_danyamingti_c.rar", //丹雅明体
                AppConstants.getCdnHOST() + "/fonts/font_huayuanmingti_a.rar", //花园明体-U
                AppConstants.getCdnHOST() + "/fonts/font_keshiluminti_iming.rar", //珂始庐意明体
                AppConstants.getCdnHOST() + "/fonts/font_caneryumo_02.rar", //粗儿玉墨
                AppConstants.getCdnHOST() + "/fonts/font_yanrendongzhushiti_regular.rar", //严仁东州时体
                AppConstants.getCdnHOST() + "/fonts/font_abhaya_libre_regular.rar", //Abhaya Libre中英
                AppConstants.getCdnHOST() + "/fonts/font_aleo_regular.rar", //Aleo
                AppConstants.getCdnHOST() + "/fonts/font_english_balthazar_regular.rar", //Balthazar英语
                AppConstants.getCdnHOST() + "/fonts/font_english_gabriola_regular.rar", // Gabriola英语
                AppConstants.getCdnHOST() + "/fonts/font_jura_regular.rar", //Jura
                AppConstants.getCdnHOST() + "/fonts/font_kraskario_regular.rar",//Crashario
                AppConstants.getCdnHOST() + "/fonts/font_lato_regular.rar" //Lato
        };
        return typefaceLoadUrl;
    }

    public static String[] getTypeIntro() {
        String[] typefaceIntro = {
                "",
                "https://alibabafont.taobao.com/wow/alibabafont/act/alifont",
                "https://github.com/parlr/hanzi-pinyin-font",
                "https://www.17font.com/font/detail/98bef3f476164432995b1a64ebf9e369.html",
                "",
                "",
                "https://www.maoken.com/freefonts/8053.html",
                "https://izihun.com/shangyongziti/100.html",
                "https://izihun.com/shangyongziti/95.html",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                ""
        };
        return typefaceIntro;
    }
}
