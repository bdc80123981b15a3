/*
 * Static helpers used across the app. They cover Base64 and whitespace string cleanup, JSON
 * conversion through one lazily created shared Gson, click debouncing with per-method timestamps,
 * network and foreground checks, soft-keyboard control, asset and file I/O, bitmap saving to
 * storage and the gallery, colours chosen by PersonPre.getDark(), and date and time formatting. A
 * verse selection held in a CommonChooseDto goes either into a request object
 * (doChooseDtoToBibleDto) or into compact range text (doChooseDtoToResult, then getChooseMsg).
 * Reading-plan items are turned into display text by getBiblePlan, which looks up positions in a
 * BibleReadDao and hands them to getBileString. All state is static: the shared Gson, the isLike
 * flag and the last-click timestamps, one of which is shared by two debounce methods.
 */
package com.calmenia.biblevip.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tools {
    /**
     * Shared Gson, created on first use by doChooseDtoToBibleDto and the JSON helpers, then reused
     * by every later call; it stays null until one of them runs.
     */
    public static Gson gson;


    /**
     * Decodes URL-safe Base64 (using '-' and '_' instead of '+' and '/') and reads the bytes as
     * UTF-8; the result is a decoding, not an encoding, despite the name.
     */
    public static String doBase64(String input) {
        byte[] textByte = Base64.decode(input, Base64.URL_SAFE);
        //将byte转换为string
        String result = "";
        try {
            result = new String(textByte, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Removes every whitespace character, not just leading and trailing ones: " a b\n" becomes
     * "ab". A null input gives "", never null.
     */
    public static String trim(final String text) {
        String dest = "";
        if (text != null) {
            // The \s* alternative already covers tab, CR and LF; it can also match the empty
            // string, which replaceAll handles by replacing nothing.
            Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
            Matcher matcher = pattern.matcher(text);
            dest = matcher.replaceAll("");
        }
        return dest;
    }

    /**
     * Public mutable flag that starts true; any caller can write it directly, and isLike() only
     * reads it.
     */
    public static boolean isLike = true;

    public static boolean isLike() {
        return isLike;
    }


    /**
     * 把选中的经文转换为请求对象
     * @param dto
     */
    public static BibleGetContentDto doChooseDtoToBibleDto(CommonChooseDto dto){
        // Lazily creates the shared Gson used to serialise the verse list below.
        if (gson == null) {
            gson = new Gson();
        }
        int bid = dto.getBid();
        int cid = dto.getCid();
        BibleGetContentDto readingDto = new BibleGetContentDto();
        readingDto.setB(bid);
        readingDto.setC(cid);
        // A vNum of -1 marks a whole-chapter selection, sent as the string "0" instead of a verse
        // list.
        if (dto.getvNum() == -1){
            readingDto.setV("0");
        }else {
            ArrayList<Integer> v = dto.getVerses();
            // Sorts, in place, the list returned by getVerses, so the request gets ascending JSON
            // such as [3,1,2] becoming "[1,2,3]".
            Collections.sort(v);
            readingDto.setV(gson.toJson(v));
        }
        return readingDto;
    }

    /**
     * 把选中的经文节数拼接成字符串
     * @param dto
     * 0 0,1,2,3
     * 1 0-3,8,10-12,16-18
     */
    public static String doChooseDtoToResult(CommonChooseDto dto){
        String resultStr = "";
        // A vNum of zero or less yields "". The verses are expected in ascending order; runs are
        // found only by comparing each verse with the next.
        if (dto.getvNum() > 0){
            // State machine: 0 = outside a run, 1 = inside a run of consecutive numbers, 2 = last
            // element. Trace for [1,2,3,5]: i=0 sees 2 follows 1, writes "1-" and enters 1; i=1
            // sees 3 follows 2 and writes nothing; i=2 sees 5 does not follow 3, writes "1-3," and
            // returns to 0; i=3 is last and writes "5", giving "1-3,5".
            int start = 0;//不连续
            ArrayList<Integer> v = dto.getVerses();
            for (int i = 0; i < v.size(); i++) {
                // Forcing state 2 on the last index keeps v.get(i + 1) from being read past the
                // end. A single verse [4] gives just "4".
                if (i == v.size() - 1){
                    start = 2;//结束
                }
                if (start == 0){
                    //起始或者不是
                    if (v.get(i + 1) == (v.get(i) + 1)){
                        //是需要进入连续模式
                        resultStr = resultStr + Integer.toString(v.get(i));
                        resultStr = resultStr + "-";
                        start = 1;//连续模式
                    }else {
                        //不是连续
                        resultStr = resultStr + Integer.toString(v.get(i));
                        resultStr = resultStr + ",";
                    }
                }else if (start == 1){
                    //连续模式
                    if (v.get(i + 1) != (v.get(i) + 1)){
                        //不是连续模式了
                        resultStr = resultStr + Integer.toString(v.get(i));
                        resultStr = resultStr + ",";
                        start = 0;//退出连续模式
                    }
                }else {
                    // The last verse is always written with no trailing separator, and it closes
                    // an open run such as "1-" into "1-3".
                    resultStr = resultStr + Integer.toString(v.get(i));
                }
            }
        }
        return resultStr;
    }

    /**
     * @param context
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, float dpValue) {
        // density is the dp-to-px scale factor, for example 2.75 on a 440dpi screen.
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dp at 2.75
        // gives 27.5 + 0.5, which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * Timestamp of the last accepted call to isButtonDubleClick; it starts at 0, so the first call
     * is always accepted.
     */
    private static long lastClickTime5;

    /**
     * Returns true while calls come less than 1000 ms after the last accepted one. The timestamp
     * moves only when false is returned, so a burst of taps is measured from its first tap. The 0
     * < timeD guard treats a call in the same millisecond, or a clock that went backwards, as
     * accepted.
     */
    public static boolean isButtonDubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime5;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime5 = time;
        return false;
    }

    /**
     * Shared by isButtonDubleClick1000_Theme and isButtonDubleClick1000_showToast, so a call to
     * either one starts the 1000 ms window for both.
     */
    private static long lastClickTime4;

    public static boolean isButtonDubleClick1000_Theme() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime4;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime4 = time;
        return false;
    }

    /**
     * Same check as the Theme variant and uses the same lastClickTime4, not a timestamp of its
     * own.
     */
    public static boolean isButtonDubleClick1000_showToast() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime4;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime4 = time;
        return false;
    }

    private static long lastClickTime6;

    /**
     * Same 1000 ms debounce, with its own timestamp lastClickTime6.
     */
    public static boolean isVoiceReadService1000() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime6;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime6 = time;
        return false;
    }


    private static long lastClickTime3;

    /**
     * Same 1000 ms debounce, with its own timestamp lastClickTime3.
     */
    public static boolean isButtonDubleClick1000() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime3;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime3 = time;
        return false;
    }

    private static long lastClickTime;

    /**
     * Debounce with a shorter 500 ms window and its own timestamp.
     */
    public static boolean isButtonDubleClick500() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }


    private static long lastClickTime2;

    /**
     * Debounce with a 5000 ms window; calls in the five seconds after an accepted one are
     * rejected.
     */
    public static boolean isButtonDubleClick5000() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime2;
        if (0 < timeD && timeD < 5000) {
            return true;
        }
        lastClickTime2 = time;
        return false;
    }

    public static boolean checkNetworkEnable(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which is reported as unavailable.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo == null) return false;
        return networkInfo.isAvailable();
    }

    /**
     * 需要互联网时，先判断下网络
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        // The application context is used to look up the connectivity service.
        ConnectivityManager cm = (ConnectivityManager)
                context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            Log.d("Tools","isNetworkAvailable -> connectivityManager -- is null");
            return false;
        }
        try {
            // First pass: any network in the CONNECTED state counts as available.
            NetworkInfo networkInfo[] = cm.getAllNetworkInfo();
            if (networkInfo != null && networkInfo.length > 0) {
                for (int i = 0; i < networkInfo.length; i++) {
                    if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
            // Fallback on API 23+: the active network counts only if it uses Wi-Fi or cellular
            // transport. Any exception in either pass falls through to false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
                if (nc != null) {
                    return nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 隐藏软键盘
     *
     * @param activity
     */
    public static void getCloseAndKeyborad(Activity activity) {
        // peekDecorView returns null when the window has no decor view yet, and then nothing is
        // done.
        View vl = activity.getWindow().peekDecorView();
        if (vl != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window token of the decor view lets the keyboard be hidden whichever view has
            // focus.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(vl.getWindowToken(), 0);
            }
        }
    }

    /**
     * 输入框自动获取焦点，弹出键盘
     */
    public static void getFocusAndKeyborad(EditText editText) {
        // Makes the field focusable in touch mode so that requestFocus can succeed before
        // showSoftInput is called.
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    /**
     * Three checks must all pass: java.net.URL must parse it (a known protocol),
     * URLUtil.isValidUrl must accept it, and the whole string must match Patterns.WEB_URL. A null
     * or malformed input gives false.
     */
    public static boolean isValid(String url) {
        /* 验证是否为URL地址 */
        try {
            new URL(url);
            if (URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches()) {
                return true;
            }
        } catch (Exception e) {    //网址格式不正确
            e.printStackTrace();
        }
        return false;
    }


    public static void doViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * 读取assets下文件的内容
     *
     * @param assetsFileName
     * @return
     */
    public static String readAssets(Context context, String assetsFileName) {
        String s = null;
        InputStream is = null;
        try {
            //打开accets 下面的文件
            is = context.getAssets().open(assetsFileName);
            if (is != null) {
                // Reads in 1 KB chunks until read returns -1, gathering every byte before
                // decoding.
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                while (true) {
                    int length = is.read(buffer);
                    if (length == -1)
                        break;
                    os.write(buffer, 0, length);
                }
                is.close();
                os.close();
                // Decodes with the platform default charset. On any I/O failure the method returns
                // null, not "".
                s = new String(os.toByteArray());
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return s;
    }


    /**
     * 输出所有文件名
     */
    public static List<String> getFileNames(File f, List<String> names) {
        // Depth-first walk that adds only the plain names of files, never directories and never
        // paths, to the list passed in. The same name found in two folders is added twice, and
        // that same list is returned.
        File[] files = f.listFiles();
        if (files != null) {
            for (File f1 : files) {
                if (f1.isDirectory()) {
                    getFileNames(f1, names);
                } else {
                    names.add(f1.getName());
                }
            }
        }
        return names;
    }

    /**
     * 递归删除目录下的所有文件和子目录
     */
    public static void deleteAllFiles(File root) {
        // Deletes everything under root but leaves root itself. Children are removed before their
        // parent directory, because a directory must be empty for delete to work.
        File[] files = root.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteAllFiles(f);
                    try {
                        f.delete();
                    } catch (Exception e) {
                    }
                } else if (f.exists()) {
                    // For a plain file, listFiles returns null, so this recursive call returns at
                    // once before the file is deleted.
                    deleteAllFiles(f);
                    try {
                        f.delete();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * 安装应用程序
     */
    public static void installApk(Context context, File file) {
        if (!file.exists()) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.addCategory(Intent.CATEGORY_DEFAULT);
            // NEW_TASK is needed because context may not be an Activity; the read-permission grant
            // lets the installer open the content URI.
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(fileUri, "application/vnd.android.package-archive");
            context.startActivity(install);
        } else {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(install);
        }
    }

    /**
     * Counts non-overlapping matches of part inside strContain: "aa" in "aaaa" gives 2. The search
     * resumes after each whole match, and part must be non-empty.
     */
    public static int getStrInStrinNum(String part, String strContain) {
        int n = 0;
        int m = strContain.indexOf(part);
        while (m != -1) {
            n++;
            m = strContain.indexOf(part, m + part.length());
        }
        return n;
    }

    public static String unitFormat(long i) {
        String retStr = null;
        // Pads 0 to 9 to two digits; 10 and above and all negatives are left as they are, so -5
        // gives "-5".
        if (i >= 0 && i < 10) {
            retStr = "0" + i;
        } else {
            retStr = "" + i;
        }
        return retStr;
    }

    public static String secToTime(long time) {
        String timeStr = null;
        long hour = 0;
        long minute = 0;
        long second = 0;
        // Zero or negative input gives the two-field "00:00", while every positive input gives
        // three fields.
        if (time <= 0) {
            return "00:00";
        } else {
            // Trace for 3725: minute = 62, so hour = 1, minute = 2 and second = 3725 - 3600 - 120
            // = 5, giving "01:02:05". An input of 125 takes the first branch and gives "00:02:05".
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = "00:" + unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                // From 100 hours up (time of at least 360000 s) the result is capped at
                // "99:59:59", so it always stays two digits per field.
                if (hour > 99) //number format exception
                    return "99:59:59";
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }
        return timeStr;
    }

    public static String strReplace(String msg) {
        // Replaces '.', '·', the full-width comma, '、' and the apostrophe with '_'. The second "."
        // replace finds nothing left to change.
        return msg.replace(".", "_").replace(".", "_").replace("·", "_")
                .replace("，", "_").replace("、", "_").replace("\'", "_");
    }


    /**
     * 保存图片到系统相册指定路径
     *
     * @param bmp
     */
    public static String saveBitmap(Context context, Bitmap bmp) {
        String bitmapDir = "";
        // The file name is "bv" plus the current milliseconds, so two calls in the same
        // millisecond would give the same name.
        long timeNiu =  System.currentTimeMillis();
        String fileName = "bv" + timeNiu + ".jpg";

        boolean saveSuccess = saveImg(context, bmp, fileName);
        if (saveSuccess) {
            // These paths must match the folders chosen by saveImgtoAlbum2 (below API 26) and
            // saveImgtoAlbum (API 26+). The result is "" when saving failed.
            if (Build.VERSION.SDK_INT < 26) {
                bitmapDir = Environment.getExternalStorageDirectory().getPath() + "/Share/" + fileName;
            } else {
                bitmapDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/" + fileName;
            }
        }
        return bitmapDir;
    }

    /**
     * 写入系统相册
     *
     * @param context
     * @param bitmap
     * @param imageName
     * @return
     */
    public static boolean saveImg(Context context, Bitmap bitmap, String imageName) {
        boolean saveSuccess;
        // API level 26 decides where the image goes: below it the public "Share" folder, from 26
        // on the app's own external Pictures folder.
        if (Build.VERSION.SDK_INT < 26) {
            saveSuccess = saveImgtoAlbum2(context, bitmap, imageName);
        } else {
            saveSuccess = saveImgtoAlbum(context, bitmap, imageName);
        }
        return saveSuccess;
    }

    public static boolean saveImgtoAlbum(Context context, Bitmap bitmap, String imageNameWithSuffix) {
        boolean saveSuccess = false;
        File appDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File bitmapFile = new File(appDir.getPath() + "/" + imageNameWithSuffix);
        try {
            FileOutputStream fos = new FileOutputStream(bitmapFile);
            // The stream is compressed as PNG, where the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // If the write fails, the method returns at once, before the gallery insert and the
            // scan broadcast.
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        try {
            // insertImage adds the file to the system gallery. Success depends only on this step
            // not throwing FileNotFoundException.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    bitmapFile.getAbsolutePath(), imageNameWithSuffix, null);
            saveSuccess = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(bitmapFile)));
        return saveSuccess;
    }


    public static boolean saveImgtoAlbum2(Context context, Bitmap bitmap, String imageNameWithSuffix) {

        boolean saveSuccess = true;
        File sdCardDir = Environment.getExternalStorageDirectory();
        // Folder "Share" at the root of shared external storage; mkdir creates only this one
        // level.
        File appDir = new File(sdCardDir, "Share");
        if (!appDir.exists()) {
            //mkdir(): 创建单级目录
            appDir.mkdir();
        }
        File bmpFile = new File(appDir, imageNameWithSuffix);
        try {
            // Write failures are only printed here, and the method goes on to the gallery insert.
            FileOutputStream fos = new FileOutputStream(bmpFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //2、把图片插入到系统图库
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    bmpFile.getAbsolutePath(), imageNameWithSuffix, null);
            // The returned value comes only from whether insertImage threw FileNotFoundException.
            saveSuccess = true;
        } catch (FileNotFoundException e) {
            saveSuccess = false;
            e.printStackTrace();
        }
        //3、通知图库更新
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String[] paths = new String[]{bmpFile.getAbsolutePath()};
            MediaScannerConnection.scanFile(context, paths, null, null);
        } else {
            Intent intent;
            if (bmpFile.isDirectory()) {
                //scan directory
                intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
                intent.setClassName("com.android.providers.media", "com.android.providers.media.MediaScannerReceiver");
                intent.setData(Uri.fromFile(Environment.getExternalStorageDirectory()));
            } else {
                //scan file
                intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(bmpFile));
            }
            context.sendBroadcast(intent);
        }
        return saveSuccess;
    }

    public static File saveBitmapFile(Bitmap bitmap) {
        //将要保存图片的路径
        File file = new File(AppConstants.downLoadMain + "/share.jpg");
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Same as the one-argument version, but writes PNG to the caller's path, overwriting any file
     * already there.
     */
    public static File saveBitmapFile(Bitmap bitmap, String imagePath) {
        File file = new File(imagePath);
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 检测WIFI是否连接
     *
     * @param context
     * @return
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Looks up the Wi-Fi network info by type and reports whether that network is connected.
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetworkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * 初始化主布局背景色
     *
     * @param act
     * @param linearLayout
     */
    public static void initMainLayout(Context act, final LinearLayout linearLayout) {
        // Every init* method below picks a dark or light resource from the same
        // PersonPre.getDark() flag, so a view keeps its colour until the method is called again
        // after the theme changes.
        boolean dark_theme = PersonPre.getDark();
        linearLayout.setBackgroundColor(ContextCompat.getColor(act, (dark_theme) ? R.color.dark_more_color : R.color.back_gray_light));
    }

    /**
     * 初始化主布局背景
     *
     * @param act
     * @param linearLayout
     */
    public static void initMainWhiteLayout(Context act, final LinearLayout linearLayout) {
        boolean dark_theme = PersonPre.getDark();
        linearLayout.setBackground(ContextCompat.getDrawable(act, (dark_theme) ? R.drawable.common_bg_dark : R.drawable.common_bg_light));
    }

    /**
     * 主体颜色
     *
     * @param act
     * @param textView
     */
    public static void initTitleColor(Context act, TextView textView) {
        boolean dark_theme = PersonPre.getDark();
        textView.setTextColor(ContextCompat.getColor(act, (dark_theme) ? R.color.main_text_dark : R.color.main_text_light));
    }

    /**
     * 初始化次标题
     *
     * @param act
     * @param textView
     */
    public static void initSubColor(Context act, TextView textView) {
        boolean dark_theme = PersonPre.getDark();
        textView.setTextColor(ContextCompat.getColor(act, (dark_theme) ? R.color.text_color_not_dark : R.color.text_color_not_light));
    }

    /**
     * 初始化标签文字颜色
     *
     * @param act
     * @param textView
     */
    public static void initLableText(Context act, TextView textView) {
        boolean dark_theme = PersonPre.getDark();
        textView.setTextColor(ContextCompat.getColor(act, (dark_theme) ? R.color.text_not_light : R.color.text_color_not_light));
    }

    /**
     * 初始化消息文字颜色
     *
     * @param act
     * @param textView
     */
    public static void initMessageColor(Context act, TextView textView) {
        boolean dark_theme = PersonPre.getDark();
        textView.setTextColor(ContextCompat.getColor(act, (dark_theme) ? R.color.text_color_not_dark : R.color.text_color_not_light));
    }

    /**
     * 初始化灰色文字颜色
     *
     * @param act
     * @param textView
     */
    public static void initGrayColor(Context act, TextView textView) {
        boolean dark_theme = PersonPre.getDark();
        textView.setTextColor(ContextCompat.getColor(act, (dark_theme) ? R.color.text_gray_dark : R.color.text_gray_light));
    }

    public static void initLineColor(Context act, View view) {
        boolean dark_theme = PersonPre.getDark();
        view.setBackgroundColor(ContextCompat.getColor(act, (dark_theme) ? R.color.line_gray_dark : R.color.line_gray_light));
    }

    public static void initLineColo2(Context act, View view) {
        boolean dark_theme = PersonPre.getDark();
        view.setBackgroundColor(ContextCompat.getColor(act, (dark_theme) ? R.color.line_gray_4c_dark : R.color.line_gray_4c_light));
    }

    public static Bitmap layoutToBitmap(View view, int width, int height) {
        // EXACTLY measure specs force the given pixel size whatever the view's layout params, so a
        // view that was never attached can be rendered.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        //确定尺寸
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        view.setDrawingCacheEnabled(true);
        // The cache bitmap is copied before the cache is disabled, because disabling it frees the
        // cache bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * 按透明度把颜色与白色混合，得到不透明颜色
     *
     * @param src
     */
    private static int getMixtureWhite(int src) {
        int a = Color.alpha(src);
        int r = Color.red(src);
        int g = Color.green(src);
        int b = Color.blue(src);
        return Color.rgb(getSingleMixtureWhite(r, a),
                getSingleMixtureWhite(g, a), getSingleMixtureWhite(b, a));
    }

    private static int getSingleMixtureWhite(int color, int alpha) {
        // Blends one channel over white by alpha: n = c*a/255 + 255 - a. Black at alpha 128 gives
        // 0 + 127 = 127; white at alpha 128 gives 128 + 127 = 255. The clamp keeps n at most 255.
        int n = color * alpha / 255 + 255 - alpha;
        return n <= 255 ? n : 255;
    }

    /**
     * Returns an opaque copy of src in which each pixel is blended over white, so transparent
     * areas turn white. A null input returns null.
     */
    public static Bitmap changeColor(Bitmap src) {
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        int offset = 0;
        // The outer loop runs over rows (y) and the inner over columns (x), so offset fills the
        // array in the row-major order createBitmap expects.
        for (int i = 0; i < h; ++i) {
            for (int j = 0; j < w; ++j) {
                int color = src.getPixel(j, i);
                pixels[offset++] = getMixtureWhite(color);
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * @param context 传入activity或者context
     * @return 版本号   code
     */
    public static int getVersionCode(Context context) {
        // Returns 0 when the package lookup fails.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        int versionCode = 0;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getRecordFilePath(int pos) {
        // Creates the recorder folder if needed but not the file. The name is the user ID and pos
        // joined by "_", for example "<userId>_3.mp3", so a path per user and position is reused.
        String path = AppConstants.downloadHome + "/recorder";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return AppConstants.downloadHome + "/recorder" + "/" + PersonPre.getUserID() + "_" + pos + ".mp3";
    }

    public static <T> T jsonToBean(String response, Class<T> beanClass) {
        if (gson == null) {
            gson = new Gson();
        }
        // Generic type information is lost with a plain Class; for parameterised types use
        // jsonToList with a Type.
        return gson.fromJson(response, beanClass);
    }

    public static <T> List<T> jsonToList(String response, Type type) {
        if (gson == null) {
            gson = new Gson();
        }
        return gson.fromJson(response, type);
    }

    public static <T> List<T> getJson2ArrayList(String response, Type type) {
        if (gson == null) {
            gson = new Gson();
        }
        List<T> res;
        try {
            // A parse error gives an empty ArrayList instead of an exception. The type should be a
            // TypeToken-style list Type.
            res = gson.fromJson(response, type);
        } catch (Exception e) {
            e.printStackTrace();
            res = new ArrayList<T>();
        }
        return res;
    }

    public static boolean isOnForground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Matches only the process whose name equals the package name, so processes with a
            // ":suffix" name are not checked.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static String getPhoneR() {
        // Scans Build's declared fields by reflection for the one named BRAND. The default is used
        // if no such field is found.
        Field[] fields = Build.class.getDeclaredFields();
        String appName = "未知品牌";
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                //field.get(null),arg is null, cause BRAND/MANUFACITURER is a static member
                String name = field.getName();
                String value = field.get(null).toString();
                if (name != null && value != null && name.equals("BRAND")) {
                    appName = value;
                    break;
                }
            } catch (Exception e) {
                // Any exception, such as a static field whose value is null, ends the whole scan,
                // so the default is returned even if BRAND comes later.
                break;
            }
        }
        return appName;
    }

    public static boolean hasNum(String testNum) {
        // Checks only the full-width digits U+FF10 to U+FF19: "第１章" gives true, while ASCII "1"
        // gives false.
        if (testNum.contains("１")) {
            return true;
        } else if (testNum.contains("２")) {
            return true;
        } else if (testNum.contains("３")) {
            return true;
        } else if (testNum.contains("４")) {
            return true;
        } else if (testNum.contains("５")) {
            return true;
        } else if (testNum.contains("６")) {
            return true;
        } else if (testNum.contains("７")) {
            return true;
        } else if (testNum.contains("８")) {
            return true;
        } else if (testNum.contains("９")) {
            return true;
        } else if (testNum.contains("０")) {
            return true;
        }
        return false;
    }

    /**
     * 按类型格式化当前时间
     */
    public static String getNowTime(int type) {
        Date date = new Date();
        java.util.Calendar ca = java.util.Calendar.getInstance();
        ca.setTime(date);
        SimpleDateFormat dateFormat;
        // Formats by type: 0 "yyyy-MM-dd", 1 "yyyyMMddHHmmss", 2 and 3 with Chinese date units (3
        // uses 12-hour hh with no AM/PM), 4 "HHmmss", 10 "yyMMdd", 11 "yyyyMM", and any other
        // value "yyyyMMdd". The default locale and time zone are used.
        if (type == 0) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        } else if (type == 1) {
            dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        } else if (type == 2) {
            dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        } else if (type == 3) {
            dateFormat = new SimpleDateFormat("yyyy年MM月dd日 hh时mm分");
        } else if (type == 4) {
            dateFormat = new SimpleDateFormat("HHmmss");
        } else if (type == 10) {
            dateFormat = new SimpleDateFormat("yyMMdd");
        } else if (type == 11) {
            dateFormat = new SimpleDateFormat("yyyyMM");
        } else {
            dateFormat = new SimpleDateFormat("yyyyMMdd");
        }
        return dateFormat.format(ca.getTime());
    }

    /**
     * 得到星期几的名称
     *
     * @param sdate 星期序号，1为星期日
     */
    public static String getDayWeek(Context context, int sdate) {
        String week = "";
        // Follows Calendar.DAY_OF_WEEK numbering (1 = Sunday ... 7 = Saturday), and 0 is also
        // taken as Saturday. Other values give "".
        switch (sdate) {
            case 1:
                week += context.getString(R.string.sunday);
                break;
            case 2:
                week += context.getString(R.string.monday);
                break;
            case 3:
                week += context.getString(R.string.tuesday);
                break;
            case 4:
                week += context.getString(R.string.wednesday);
                break;
            case 5:
                week += context.getString(R.string.thursday);
                break;
            case 6:
                week += context.getString(R.string.friday);
                break;
            case 0:
            case 7:
                week += context.getString(R.string.saturday);
                break;
            default:
                break;
        }
        return week;
    }

    /**
     * 用正则从url中取出由字母数字组成的参数值
     */
    public static String getParamByUrlNum(String url, String name) {
        // The appended "&" lets the last parameter match the pattern, which requires a terminating
        // '&'.
        url += "&";
        // name goes into the regex unescaped, and the value must be letters and digits only. For
        // "x?id=42", name "id" matches "?id=42&", giving "42". A value like "4-2" does not match,
        // and null is returned.
        String pattern = "(\\?|&){1}#{0,1}" + name + "=[a-zA-Z0-9]*(&{1})";
        Matcher matcher = Pattern.compile(pattern).matcher(url);
        if (matcher.find()) {
            return matcher.group(0).split("=")[1].replace("&", "");
        }
        return null;
    }

    public static String getParamByUrlStr(String url, String key) {
        // Without a '?', indexOf gives -1, so the whole URL is treated as the query string.
        String prefix = url.substring(url.indexOf("?") + 1);
        String Parameters[] = prefix.split("&");
        for (int i = 0; i < Parameters.length; i++) {
            // A key with no '=' returns "", an absent key returns null, and "a=b=c" returns "b"
            // for key a. No percent-decoding is done.
            String[] split = Parameters[i].split("=");
            if (split[0].equals(key)) {
                return split.length > 1 ? split[1] : "";
            }
        }
        return null;
    }


    /**
     * 根据两个日期sdate1和sdate2,得到他们的天数差
     *
     * @param sdate1
     * @param sdate2
     */
    public static int daysBetween(Date sdate1, Date sdate2) {
        // 定义日期字符串转换格式
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        int days = 0;
        try {
            // Formatting and parsing through "yyyy-MM-dd" drops the time of day, so 23:00 one day
            // to 01:00 the next counts as 1 day.
            Date d1 = fmt.parse(fmt.format(sdate1));
            Date d2 = fmt.parse(fmt.format(sdate2));
            Calendar cal = Calendar.getInstance();
            cal.setTime(d1);
            long d11 = cal.getTimeInMillis();
            cal.setTime(d2);
            long d12 = cal.getTimeInMillis();
            // Rounding absorbs 23- or 25-hour days around DST changes. The result is negative when
            // sdate2 is before sdate1, and 0 on a parse failure.
            days = Integer.parseInt(String.valueOf(Math.round((d12 - d11) / (1000.0 * 60 * 60 * 24))));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days;
    }

    public static long getTimeNoeEpochDay(long sdate) {
        java.util.Calendar ca = java.util.Calendar.getInstance();
        ca.setTimeInMillis(sdate);
        int year = ca.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so 1 is added before the date goes to
        // EpochDayUtil.toEpochDay. The date is in the default time zone.
        int mon = ca.get(Calendar.MONTH) + 1;
        int day = ca.get(Calendar.DAY_OF_MONTH);
        return EpochDayUtil.toEpochDay(year, mon, day);
    }

    public static long getNoeEpochDay() {
        java.util.Calendar ca = java.util.Calendar.getInstance();
        int year = ca.get(Calendar.YEAR);
        int mon = ca.get(Calendar.MONTH) + 1;
        int day = ca.get(Calendar.DAY_OF_MONTH);
        return EpochDayUtil.toEpochDay(year, mon, day);
    }


    /**
     * 把epoch天数转换为毫秒
     *
     * @return
     */
    public static long getNoeEpochDayToTime(long timeEprochDay) {
        // Multiplies days by 86,400,000 ms, so 1 gives 86400000. The result is midnight UTC for
        // that day, not local midnight.
        return timeEprochDay * 24 * 3600L * 1000L;
    }

    public static void doDeletePath(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            // If path exists but is not a directory, listFiles gives null and this throws
            // NullPointerException. Only files directly inside are deleted, and subfolders and
            // their contents are kept.
            Objects.requireNonNull(files);
            for (File f : files) {
                if (!f.isDirectory()) { //只删除文件，不处理子目录
                    f.delete();//删除文件
                }
            }
        }
    }


    public static int getResColor(BaseBibleActivity baseBibleActivity, int colorId) {
        return ContextCompat.getColor(baseBibleActivity, colorId);
    }

    /**
     * 返回经过修饰后的带有计划项的计划记录字符串
     *
     * @param baseBibleActivity
     * @param listPlan
     * @return
     */
    public static String getBiblePlan(BaseBibleActivity baseBibleActivity, List<PlanItemDto> listPlan) {
        BibleReadDao db = new BibleReadDao();
        // hasSum for the current reading Bible is passed to each NumSetUtils call so positions are
        // converted the same way for every plan item.
        boolean hasSum = db.hasSum(PersonPre.getReadingBibleId());

        //01001001 -- 01001004,01002002,01003002,01004001 -- 01004003
        String bibleRecord = "";
        for (PlanItemDto dto : listPlan) {
            //01001001 -- 01001004
            int fromPrev = db.getPosition(PersonPre.getReadingBibleId(), dto.getFb(), dto.getFc());
            int fromNum = NumSetUtils.getBeforeNum(hasSum, fromPrev);
            int toPrev = db.getPosition(PersonPre.getReadingBibleId(), dto.getTb(), dto.getTc());
            int toNum = NumSetUtils.getBeforeNum(hasSum, toPrev);

            String oneBible = getBileString(db, hasSum, dto, fromNum, toNum);
            // Joins the items with "," and no leading comma. An empty plan list gives "".
            if (TextUtils.isEmpty(bibleRecord)) {
                bibleRecord = oneBible;
            } else {
                bibleRecord += ("," + oneBible);
            }
        }
        return bibleRecord;
    }

    private static String getBileString(BibleReadDao db, boolean hasSum, PlanItemDto dto, int fromNum, int toNum) {
        String oneBible = "";
        // Case picking: a single verse gives "Name C:V"; the same chapter gives "Name C:F-T", or
        // "Name C" for a whole chapter (verse 0); the same book gives "Name C1:V1-C2:V2" or "Name
        // C1-C2"; different books repeat the second book's name. Verse numbers come from dto,
        // while book names and chapters come from the database lookups.
        if (dto.getFb() == dto.getTb() && dto.getFc() == dto.getTc() && dto.getFv() == dto.getTv() && dto.getFv() > 0) {
            VersesDto dtoResult = db.getPositionData(PersonPre.getReadingBibleId(), NumSetUtils.getLastNum(hasSum, fromNum));
            oneBible = dtoResult.getBnm() + " " + dtoResult.getCid() + ":" + dto.getFv();
        } else if (dto.getFb() == dto.getTb() && dto.getFc() == dto.getTc()) {
            //01001009 -- 01001015
            if (dto.getTv() >= 1 && dto.getFv() >= 1) {//都大于等于1表示有分节，否则分节为0，表示全章
                VersesDto dtoResult = db.getPositionData(PersonPre.getReadingBibleId(), NumSetUtils.getLastNum(hasSum, fromNum));
                oneBible = dtoResult.getBnm() + " " + dtoResult.getCid() + ":" + dto.getFv() + "-" + dto.getTv();
            } else {
                VersesDto dtoResult = db.getPositionData(PersonPre.getReadingBibleId(), NumSetUtils.getLastNum(hasSum, fromNum));
                oneBible = dtoResult.getBnm() + " " + dtoResult.getCid();
            }
        } else if (dto.getFb() == dto.getTb()) {
            //01001009 -- 01001015//01001004--01002002
            if (dto.getTv() >= 1 && dto.getFv() >= 1) {//都大于等于1表示有分节，否则分节为0，表示全章
                VersesDto fromVersesDto = db.getPositionData(PersonPre.getReadingBibleId(), NumSetUtils.getLastNum(hasSum, fromNum));
                VersesDto toVersesDto = db.getPositionData(PersonPre.getReadingBibleId(), NumSetUtils.getLastNum(hasSum, toNum));
                oneBible = fromVersesDto.getBnm() + " " + fromVersesDto.getCid() + ":" + dto.getFv() + "-" + toVersesDto.getCid() + ":" + dto.getTv();
            } else {
                VersesDto fromVersesDto = db.getPositionData(PersonPre.getReadingBibleId(), NumSetUtils.getLastNum(hasSum, fromNum));
                VersesDto toVersesDto = db.getPositionData(PersonPre.getReadingBibleId(), NumSetUtils.getLastNum(hasSum, toNum));
                oneBible = fromVersesDto.getBnm() + " " + fromVersesDto.getCid() + "-" + toVersesDto.getCid();
            }
        } else {
            if (dto.getTv() >= 1 && dto.getFv() >= 1) {
                //01001004--01002002
                VersesDto fromVersesDto = db.getPositionData(PersonPre.getReadingBibleId(), NumSetUtils.getLastNum(hasSum, fromNum));
                VersesDto toVersesDto = db.getPositionData(PersonPre.getReadingBibleId(), NumSetUtils.getLastNum(hasSum, toNum));
                oneBible = fromVersesDto.getBnm() + " " + fromVersesDto.getCid() + ":" + dto.getFv() + "-" + toVersesDto.getBnm() + " " + toVersesDto.getCid() + ":" + dto.getTv();
            } else {//01001004--01002002
                VersesDto fromVersesDto = db.getPositionData(PersonPre.getReadingBibleId(), NumSetUtils.getLastNum(hasSum, fromNum));
                VersesDto toVersesDto = db.getPositionData(PersonPre.getReadingBibleId(), NumSetUtils.getLastNum(hasSum, toNum));
                oneBible = fromVersesDto.getBnm() + " " + fromVersesDto.getCid() + "-" + toVersesDto.getBnm() + " " + toVersesDto.getCid();
            }
        }
        return oneBible;
    }

    /**
     * 添加一个
     */
    public static String getChooseMsg(String chooseMsg, String vMsg, String bNm, CommonChooseDto dto) {
        String msg;
        // Adds one entry to a comma-separated list, with no space between book name and chapter:
        // "Gen", chapter 3 and vMsg "1-3,5" give "Gen3:1-3,5". An empty vMsg gives just "Gen3".
        if (TextUtils.isEmpty(vMsg)) {
            msg = bNm + dto.getCid();
        } else {
            msg = bNm + dto.getCid() + ":" + vMsg;
        }
        if (!TextUtils.isEmpty(chooseMsg)) {
            chooseMsg = chooseMsg + "," + msg;
        } else {
            chooseMsg = msg;
        }
        return chooseMsg;
    }

    /**
     * 地区拼接，  国家-州省-城市
     */
    public static String getDiqu(String country, String province, String city) {
        // Joins the non-empty parts with "-" in country, province, city order: ("", "P", "C")
        // gives "P-C", and all empty gives "".
        if (TextUtils.isEmpty(country) && TextUtils.isEmpty(province) && TextUtils.isEmpty(city)) {
            return "";
        } else if (!TextUtils.isEmpty(country) && TextUtils.isEmpty(province) && TextUtils.isEmpty(city)) {
            return country;
        } else if (TextUtils.isEmpty(country) && !TextUtils.isEmpty(province) && TextUtils.isEmpty(city)) {
            return province;
        } else if (TextUtils.isEmpty(country) && TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
            return city;
        } else if (!TextUtils.isEmpty(country) && !TextUtils.isEmpty(province) && TextUtils.isEmpty(city)) {
            return country + "-" + province;
        } else if (!TextUtils.isEmpty(country) && TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
            return country + "-" + city;
        } else if (TextUtils.isEmpty(country) && !TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
            return province + "-" + city;
        } else if (!TextUtils.isEmpty(country) && !TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
            return country + "-" + province + "-" + city;
        } else {
            return "";
        }
    }

    /**
     * 计算字符串的32位md5值
     *
     * @param plainText
     * @return
     */
    public static String stringToMD5(String plainText) {
        byte[] secretBytes;
        try {
            // Hashes the bytes in the platform default charset; the algorithm name lookup ignores
            // case, so "md5" finds MD5.
            secretBytes = MessageDigest.getInstance("md5").digest(plainText.getBytes());
            //为生成简短的32位
            String md5code = new BigInteger(1, secretBytes).toString(16);
            //如果生成数字未满32位，需要前面补0
            for (int i = md5code.length(); i < 32; i++) {
                // Left-pads with '0' until the string is 32 hex characters long.
                md5code = "0" + md5code;
            }
            return md5code;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("没有这个md5算法！");
        }
    }

    public static void doWechatLogin() {

    }
}
