/*
 * Runs 7z extraction off the calling thread, one job per call. The four variants differ in where
 * the archive comes from and how the result is reported. Each call creates its own single-thread
 * executor, submits the job and shuts the executor down, so the thread ends once that extraction
 * finishes. Toasts, deletion of the archive and listener calls go through the activity's
 * runOnUiThread, so they run on the main thread whichever thread the extractor calls back on.
 */
package com.calmenia.biblevip.utils;

import android.app.Activity;
import android.widget.Toast;

import com.hzy.lib7z.IExtractCallback;
import com.hzy.lib7z.Z7Extractor;
import com.calmenia.httplib.utils.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Z7ExtractFile{

    /**
     * path names an entry in the app's assets, not a file on disk, and downBook is the output
     * location. A failure is logged and shown as a toast with the error code and message, while a
     * success is only logged.
     */
    public static void extractAsset(final Activity context,final String path,final String downBook){
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Z7Extractor.extractAsset(context.getAssets(), path, downBook, new IExtractCallback() {

                    @Override
                    public void onError(int errorCode, final String msg) {
                        Logger.d("test","解压失败："+path);
                        Logger.d("test",errorCode+"："+msg);
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "解压失败:"+errorCode+msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onGetFileNum(int fileNum) {

                    }

                    @Override
                    public void onProgress(String name, long size) {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSucceed() {
                        Logger.d("test","解压成功："+path);
                    }

                });
            }
        };
        singleThreadExecutor.submit(runnable);
        // Calling shutdown right after submit does not cancel the job. The queued task still runs,
        // no further tasks are accepted, and the worker thread exits when the task finishes, so no
        // executor outlives the call's work.
        singleThreadExecutor.shutdown();
    }


    /**
     * Extracts without any feedback: only a failure is logged, nothing reaches the caller, and the
     * archive is kept.
     */
    public static void extractFile(final String path,final String downBook){
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Z7Extractor.extractFile(path, downBook, new IExtractCallback() {

                    @Override
                    public void onError(int errorCode, String msg) {
                        Logger.d("test","解压失败："+path);
                    }

                    @Override
                    public void onGetFileNum(int fileNum) {

                    }

                    @Override
                    public void onProgress(String name, long size) {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSucceed() {
                    }

                });
            }
        };
        singleThreadExecutor.submit(runnable);
        singleThreadExecutor.shutdown();
    }


    /**
     * Works like the silent variant, but also shows a toast on failure and deletes the archive at
     * path on the main thread once extraction succeeds.
     */
    public static void extractFile(final Activity context,final String path,final String downBook){
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Z7Extractor.extractFile(path, downBook, new IExtractCallback() {

                    @Override
                    public void onError(int errorCode, final String msg) {
                        Logger.d("test","解压失败："+path);
                        Logger.d("test",errorCode+"："+msg);
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "解压失败:"+errorCode+msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onGetFileNum(int fileNum) {

                    }

                    @Override
                    public void onProgress(String name, long size) {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSucceed() {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DownloadUtils.deleteFile(path);//解压完直接删除压缩包
                            }
                        });
                    }

                });
            }
        };
        singleThreadExecutor.submit(runnable);
        singleThreadExecutor.shutdown();
    }


    /**
     * Reports the outcome only through listener, on the main thread. File count, progress and
     * start are only logged. listener must be non-null, because it is called without a check.
     */
    public static void extractFile(final Activity context, final String path, final String outPath, final Z7ExtractFile.ExtractFileListener listener) {
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Z7Extractor.extractFile(path, outPath, new IExtractCallback() {

                    @Override
                    public void onError(int errorCode, final String msg) {
                        Logger.d("test","解压失败："+path);
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError();
                            }
                        });
                    }

                    @Override
                    public void onGetFileNum(int fileNum) {
                        Logger.d("test","解压nGetFileNum："+fileNum);
                    }

                    @Override
                    public void onProgress(String name, final long progress) {
                        Logger.d("test","解压onProgress："+progress);
                    }

                    @Override
                    public void onStart() {
                        Logger.d("test","解压onStart："+"");
                    }

                    @Override
                    public void onSucceed() {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSucceed();
                            }
                        });
                    }

                });
            }
        };
        singleThreadExecutor.submit(runnable);
        singleThreadExecutor.shutdown();
    }

    /**
     * Both methods are called on the main thread, and neither one carries the error code or
     * message.
     */
    public interface ExtractFileListener{
        void onError();
        void onSucceed();
    }
}
