/*
 * Stateless static helpers that copy a file by path or copy an app asset, create directories and
 * files, append lines to a text file, and answer two checks: whether a file is readable and
 * whether the screen is large. writeTxtToFile builds on makeFilePath, which calls
 * makeRootDirectory first. copyFile and the creation helpers print or drop their errors.
 * copyFromAssets and createTmpDir throw to the caller.
 */
package com.calmenia.httplib.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class FileUtil {
    /**
     * Copies oldPath to newPath byte for byte and overwrites newPath. If oldPath does not exist,
     * nothing happens. Any I/O error is printed and not thrown.
     */
    public static void copyFile(String oldPath, String newPath) {
        try {
            //读取文件是否存在
            File f=new File(oldPath);
            if (f.exists()) {
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                // The nested try blocks close the output first, and they still close the input
                // when opening the output throws.
                try {
                    FileOutputStream fs = new FileOutputStream(newPath);
                    try {
                        byte[] buffer = new byte[1444];
                        int length;
                        int sum = 0;
                        // Each read fills up to 1444 bytes, and only the bytes actually read are
                        // written, so the last partial chunk is copied exactly. The running total
                        // is printed per chunk: a 3000-byte file prints 1444, 2888, 3000.
                        while ((length = inStream.read(buffer)) != -1) {
                            sum+= length;
                            System.out.println(sum);
                            fs.write(buffer, 0, length);
                        }
                    } finally {
                        fs.close();
                    }
                } finally {
                    inStream.close();
                }
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }
    /**
     * Copies an asset to dest. When isCover is false, an existing dest is left as it is. Errors
     * from opening, reading or writing propagate after both streams are closed.
     */
    public static void copyFromAssets(AssetManager assetManager, String source, String dest, boolean isCover)
            throws IOException {
        File file = new File(dest);
        // This condition reduces to isCover || !file.exists().
        if (isCover || (!isCover && !file.exists())) {
            InputStream is = null;
            FileOutputStream fos = null;
            int size = 0;
            try {
                is = assetManager.open(source);
                String path = dest;
                fos = new FileOutputStream(path);
                byte[] buffer = new byte[1024];
                // read returns -1 at end of stream, which ends the loop.
                while ((size = is.read(buffer, 0, 1024)) >= 0) {
                    fos.write(buffer, 0, size);
                }
            } finally {
                // The nested finally closes the input stream even if closing the output
                // throws, or if the output was never opened.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }
            }
        }
    }

    /**
     * Returns a fixed-name folder under the external storage root. If that folder cannot be made,
     * it uses the same name under the app's external files directory, and throws RuntimeException
     * if neither can be created.
     */
    public static String createTmpDir(Context context) {
        String sampleDir = Environment.getExternalStorageDirectory().toString() + "/baiduTTS";
        if (!FileUtil.makeDir(sampleDir)) {
            sampleDir = context.getExternalFilesDir("baiduTTS").getAbsolutePath();
            if (!FileUtil.makeDir(sampleDir)) {
                throw new RuntimeException("create model resources dir failed :" + sampleDir);
            }
        }
        return sampleDir;
    }


    /**
     * canRead also returns false when the file does not exist.
     */
    public static boolean fileCanRead(String filePath) {
        File file = new File(filePath);
        return file.canRead();
    }

    public static boolean isPad(Context ctx) {
        // Masks out the size bits and treats large and xlarge as a tablet. For example, LARGE (3)
        // and XLARGE (4) pass, while NORMAL (2) does not.
        return (ctx.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    /**
     * Returns true if the path already exists or if mkdirs created it together with all missing
     * parents.
     */
    static public boolean makeDir(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            return file.mkdirs();// 可以创建多层目录
        }
        return true;
    }
    /**
     * 创建文件路径
     *
     * @return 返回文件file
     */
    public static File makeFilePath(String path, String fileStr) {
        File file = null;
        // The directory is created before the file, because createNewFile fails when the parent is
        // missing.
        makeRootDirectory(path);
        try {
            // The two parts are joined by plain concatenation, so path must end with a separator.
            // For example, "logs/" + "a.txt" gives "logs/a.txt", while "logs" + "a.txt" gives
            // "logsa.txt".
            file = new File(path + fileStr);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If createNewFile throws, the stack trace is printed and the File object is still
        // returned.
        return file;
    }

    /**
     * 创建根目录
     */
    public static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                // mkdir creates only the last level, so the parent of filePath must already exist.
                // Any failure is ignored.
                file.mkdir();
            }
        } catch (Exception e) {
        }
    }
    /**
     * 写入txt文件
     */
    public static void writeTxtToFile(String msg, String path, String fileStr) {
        File file = FileUtil.makeFilePath(path, fileStr);
        String strFilePath = path + fileStr;
        // 每次写入时，都换行写
        msg += "\r\n";
        // Any exception in this block is swallowed, so a message can be lost without notice.
        try {
            File targetFile = new File(strFilePath);
            // If makeFilePath could not create the file because its mkdir makes only one level,
            // this retries with mkdirs for all parent levels.
            if (!targetFile.exists()) {
                File dir = new File(targetFile.getParent());
                dir.mkdirs();
                targetFile.createNewFile();
            }
            // Mode "rwd" writes file content to the device synchronously on each update.
            RandomAccessFile raf = new RandomAccessFile(targetFile, "rwd");
            try {
                // Seeking to the current length makes each call append, so messages pile up one
                // per line with CRLF endings. getBytes uses the platform default charset.
                raf.seek(targetFile.length());
                raf.write(msg.getBytes());
            } finally {
                raf.close();
            }
        } catch (Exception e) {
        }
    }
}
