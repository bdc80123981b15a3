/*
 * Provides file-system helpers for app storage: copying assets or plain files, making and deleting
 * folders, measuring folder size, and reading or writing whole text files. copyAssetsDir2Phone
 * creates the target folder and hands each entry to copyFromAssets with overwrite on. saveLargeTxt
 * goes through writeTxtToFile, which calls makeFilePath (and so makeRootDirectory) before writing.
 * The asset copies throw IOException and createTmpDir throws RuntimeException, while most other
 * methods catch exceptions and print or drop them.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.calmenia.biblevip.MyApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

public class FileUtil {

    /**
     * 文件夹file下面的所有文件拷贝到文件夹dirPath中
     *
     * @param assetManager
     * @param fileDir
     * @param dirPath
     */
    public static void copyAssetsDir2Phone(AssetManager assetManager, String fileDir, String dirPath) throws IOException {
        // AssetManager.list gives an empty array for a plain file, in which case nothing is
        // created or copied. Only the entries directly under fileDir are copied, each into
        // dirPath/fileDir.
        String[] fileNames = assetManager.list(fileDir);//获取assets目录下的所有文件及目录名
        if (fileNames.length > 0) {//如果是目录
            File file = new File(dirPath + File.separator + fileDir);
            file.mkdirs();//创建目标文件夹
            for (String fileName : fileNames) {
                copyFromAssets(assetManager, fileDir + File.separator + fileName, file.getPath() + File.separator + fileName, true);
            }
        }
    }


    /**
     * A missing source returns silently, and any exception is printed and swallowed, so callers
     * cannot tell whether the copy happened. The running byte total is only printed.
     */
    public static void copyFile(String oldPath, String newPath) {
        try {
            File oldfile = new File(oldPath);
            if (oldfile.exists()) {
                InputStream inStream = new FileInputStream(oldPath);
                FileOutputStream fs = null;
                try {
                    fs = new FileOutputStream(newPath);
                    byte[] buffer = new byte[1444];
                    int byteread = 0;
                    int bytesum = 0; //文件总大小
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread;
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                } finally {
                    // The nested finally closes the input first, and still closes the output even
                    // if that first close throws.
                    try {
                        inStream.close();
                    } finally {
                        if (fs != null) {
                            fs.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    /**
     * @param assetManager
     * @param assetName     assets目录下的文件名
     * @param dirname       想要保存的目录名
     * @param overwrite     是否覆盖原文件
     */
    public static void copyFromAssets(AssetManager assetManager,
                                      String assetName, String dirname, boolean overwrite) throws IOException {
        //不覆盖，文件已存在，则就直接返回
        File file = new File(dirname);
        // The condition reduces to !overwrite && file.exists(), so only an existing file with
        // overwrite off is left untouched.
        if (!overwrite
                && ((!overwrite) && file.exists())) {
            return;
        }
        //覆盖或文件不存在的情况
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = assetManager.open(assetName);
            fos = new FileOutputStream(dirname);
            byte[] buffer = new byte[1024];
            int count;
            while ((count = is.read(buffer, 0, 1024)) >= 0) {
                fos.write(buffer, 0, count);
            }
        } finally {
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

    /**
     * Tries MyApp.getStoragePath() + '/baiduTTS' first. If that folder cannot be made, it falls
     * back to the app's external files folder of the same name, and it throws when neither can be
     * created. If getExternalFilesDir returns null, the first path is simply tried again.
     */
    public static String createTmpDir(Context context) {
        String sampleDir = "baiduTTS";
        String tmpDir = MyApp.getStoragePath() + "/" + sampleDir;
        if (!makeDir(tmpDir)) {
            if (context.getExternalFilesDir(sampleDir) != null) {
                tmpDir = context.getExternalFilesDir(sampleDir).getAbsolutePath();
            }
            if (!makeDir(tmpDir)) {
                throw new RuntimeException("create model resources dir failed :" + tmpDir);
            }
        }
        return tmpDir;
    }

    /**
     * Also returns true when the path already exists as a plain file, because only exists() is
     * checked.
     */
    public static boolean makeDir(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            return file.mkdirs();
        }
        return true;
    }

    /**
     * 删除文件夹
     *
     * @param oldPath 文件夹路径
     */
    public static void deleteFolder(File oldPath) {
        try {
            if (oldPath.exists()) {
                File[] files = oldPath.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.isDirectory()) {
                            deleteFolder(file);
                        } else {
                            file.delete();
                        }
                    }
                }
                oldPath.delete();
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * 文件是否可读（同时兼容是否存在）
     *
     * @param filePathName
     * @return
     */
    public static boolean fileCanRead(String filePathName) {
        File file = new File(filePathName);
        return file.canRead();
    }

    /**
     * 文件是否存在
     *
     * @param filePathName
     * @return
     */
    public static boolean fileExit(String filePathName) {
        File file = new File(filePathName);
        return file.exists();
    }

    /**
     * 递归 取得文件夹大小
     *
     * @param file
     * @return
     */
    public static long getFolderSize(File file) {
        // Sums file lengths recursively. If file is not a directory, listFiles returns null and
        // the caught exception leaves this level at 0, so a plain file reports 0 rather than its
        // length.
        long size = 0;

        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // 如果下面还有文件
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);
                } else {
                    size = size + fileList[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Appends a newline after every line read, so the result ends with a newline even if the file
     * did not, and CRLF endings become LF. Bytes are decoded with the default charset, and on a
     * read error the text gathered so far is returned.
     */
    public static String readTxtFile(File file) {
        String txt = "";
        if (file.isDirectory() || !file.exists()) {
            return txt;
        }
        InputStream instream = null;
        try {
            instream = new FileInputStream(file);
            InputStreamReader inputreader = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line;
            while ((line = buffreader.readLine()) != null) {
                txt += line + "\n";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return txt;
    }

    /**
     * filePath and fileName are joined with no separator, so filePath must end with '/' for the
     * file to land inside it. makeRootDirectory uses mkdir, which creates only the last folder
     * level.
     */
    public static File makeFilePath(String filePath, String fileName) {
        File file = null;
        makeRootDirectory(filePath);
        try {
            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 保存明文的字符串
     *
     * @param strings
     * @param path
     */
    public static void saveLargeTxt(String strings, String path) {
        // DownloadUtils.cacheTextSave has no trailing slash, so path needs a leading '/'. For
        // example, '/a.json' is written inside the jsonsave folder.
        writeTxtToFile(strings, DownloadUtils.cacheTextSave, path);
    }

    /**
     * 将字符串写入到文本文件中
     */
    public static void writeTxtToFile(String strcontent, String filePath, String fileName) {
        //生成文件夹之后，再生成文件，不然会出错
        makeFilePath(filePath, fileName);

        String strFilePath = filePath + fileName;
        try {
            File file = new File(strFilePath);
            // mkdirs here builds every missing parent level, which the single mkdir in
            // makeRootDirectory could not.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // 'rwd' mode makes each content write reach storage synchronously. If 4 new bytes
            // overwrite 10 old ones, the file ends at 4 bytes.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            try {
                byte[] bytes = strcontent.getBytes();
                raf.write(bytes);
                // 截掉旧内容中多出的部分
                raf.setLength(bytes.length);
            } finally {
                raf.close();
            }
        } catch (Exception e) {
        }
    }
}
