/*
 * Turns a bitmap, an HTTP response body, an input stream or a slice of a local file into a byte
 * array, and builds CDN media URLs. The stream, HTTP and file readers signal failure by returning
 * null instead of throwing, and getHtmlByteArray relies on inputStreamToByte for that even when it
 * has no stream to pass. The one instance method shows a toast through the context held in
 * ZBCache.
 */
package com.calmenia.biblevip.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Util {

    private static final String TAG = "SDK_Sample.Util";
    private static final int MAX_DECODE_PICTURE_SIZE = 1920 * 1440;
    /**
     * Needs ZBCache.setContext to have run first, since the toast uses whatever context ZBCache
     * holds at that moment.
     */
    public void showTips(String tips) {
        ToastUtil.showMessage(ZBCache.getContext(), tips);
    }

    /**
     * PNG is lossless, so the quality value 100 is ignored. The bitmap is recycled only after
     * compress has read it, and the caller must not use it afterwards.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] getHtmlByteArray(final String url) {
        URL htmlUrl = null;
        InputStream inStream = null;
        HttpURLConnection connection = null;
        try {
            htmlUrl = new URL(url);
            connection = (HttpURLConnection) htmlUrl.openConnection();
            if(connection.getResponseCode() == 200){
                inStream = connection.getInputStream();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // After a malformed URL, a failed connection or a non-200 status, inStream is still null
        // here. inputStreamToByte then fails on its first read, catches the exception and returns
        // null, so no exception reaches the caller.
        byte[] data = inputStreamToByte(inStream);
        if (inStream != null) {
            try {
                inStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (connection != null) {
            connection.disconnect();
        }
        return data;
    }

    /**
     * For bookVersionId b, id 7, resolution 720 and both flags false, the path under the CDN host
     * is /videos/b/7/{hash}/720/video.mp4. With isAudio true it becomes
     * /videos/b/7/{hash}/audio/720/audio.mp3, and isDownPlayer makes the name end in .m3u8 in
     * either case.
     */
    public static String getMediaUrl(String bookVersionId,String id,
                                     String host,
                                    String resolution,
                                    boolean isAudio,
                                    boolean isDownPlayer)
    {
        // stringToMD5 is applied twice to bookVersionId + host + id, and the result is cut to 30
        // characters. The host argument affects only this segment, not the URL's domain.
        String decodeMediaId = Md5Utils.stringToMD5(Md5Utils.stringToMD5(bookVersionId + host + id)).substring(0, 30);
        String ext = isAudio ? ".mp3" : ".mp4";
         return AppConstants.getCdnHOST() +
                "/videos/" + bookVersionId + "/" + id + "/" + decodeMediaId + "/" +
                (isAudio ? "audio/" : "") + resolution + "/" + (isAudio ? "audio" : "video") + (isDownPlayer ? ".m3u8" : ext);
    }

    /**
     * Reads one byte per call until end of stream. Any exception, including one from a null
     * stream, gives null. Closing the stream is left to the caller.
     */
    public static byte[] inputStreamToByte(InputStream is) {
        try {
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            int ch;
            while ((ch = is.read()) != -1) {
                bytestream.write(ch);
            }
            byte imgdata[] = bytestream.toByteArray();
            bytestream.close();
            return imgdata;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static byte[] readFromFile(String fileName, int offset, int len) {
        if (fileName == null) {
            return null;
        }

        File file = new File(fileName);
        if (!file.exists()) {
            Log.i(TAG, "readFromFile: file not found");
            return null;
        }

        // A len of -1 means the whole file, and that passes the bounds check only at offset 0. For
        // a 100-byte file at offset 10, len becomes 100, and since 10 + 100 = 110 > 100 the method
        // returns null.
        if (len == -1) {
            len = (int) file.length();
        }

        Log.d(TAG, "readFromFile : offset = " + offset + " len = " + len + " offset + len = " + (offset + len));
        if (offset < 0) {
            Log.e(TAG, "readFromFile invalid offset:" + offset);
            return null;
        }
        if (len <= 0) {
            Log.e(TAG, "readFromFile invalid len:" + len);
            return null;
        }
        if ((offset + len) > (int) file.length()) {
            Log.e(TAG, "readFromFile invalid file len:" + file.length());
            return null;
        }

        byte[] b = null;
        RandomAccessFile in = null;
        try {
            in = new RandomAccessFile(fileName, "r");
            b = new byte[len]; // 创建合适文件大小的数组
            in.seek(offset);
            in.readFully(b);
            in.close();

        } catch (Exception e) {
            Log.e(TAG, "readFromFile : errMsg = " + e.getMessage());
            e.printStackTrace();
            b = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return b;
    }
}
