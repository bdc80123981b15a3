/*
 * Runs OkHttp requests for one HttpBaseActivity and brings each result back to that activity's UI
 * thread. executeWithLoading can show the activity's loading indicator, then hands executeCall to
 * MyApp's thread pool. executeCall checks connectivity and enqueues the request on the
 * long-timeout client. createCallback turns OkHttp results into HttpCallBase calls: transport
 * failures and non-success statuses become a mapped error string, and a 200 body is read as a
 * msg/code/data envelope where only code "200" reaches onResult. handleErrorCode and
 * getErrorMessage turn numeric codes into toasts and strings, and writeResponseToFile streams a
 * download to disk for the download callback.
 */
package com.calmenia.biblevip.http;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.HttpBaseActivity;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.utils.LibPre;
import com.calmenia.httplib.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class HttpConnect {
    public HttpBaseActivity activity;
    /**
     * Holds only the most recently enqueued call; each executeCall replaces it, so cancelRequest
     * reaches just that one.
     */
    public Call call;
    /**
     * Read in executeWithLoading; when it is false no indicator is shown, though createCallback's
     * paths still call dismissLoading.
     */
    public boolean showLoading = true;

    public HttpConnect(HttpBaseActivity activity, boolean showLoading) {
        this.activity = activity;
        this.showLoading = showLoading;
    }

    /**
     * Runs on a pool thread. When the network check fails no call is made and callback.onFailure
     * gets a null Call, so any callback passed here must not use that argument.
     */
    private void executeCall(Request request, Callback callback) {
        if (Tools.isNetworkAvailable(activity)) {
            call = MyOkHttpClient.getLongClient().newCall(request);
            call.enqueue(callback);
        } else {
            callback.onFailure(null, new IOException("网络不可用"));
        }
    }

    public void cancelRequest() {
        // isExecuted becomes true once enqueue has run, so a call that was never enqueued, or no
        // call at all, is left alone.
        if (call != null && call.isExecuted()) {
            call.cancel();
        }
    }

    public void enqueue(Request request, HttpCallBase callBase) {
        executeWithLoading(request, createCallback(callBase));
    }

    /**
     * Passes the OkHttp callback through unchanged, so createCallback's envelope parsing, error
     * toasts and UI-thread switching do not apply.
     */
    public void enqueueRaw(Request request, Callback callback) {
        executeWithLoading(request, callback);
    }

    /**
     * Starts from the error_1000 string, so any code without a case, such as 201 or 999, gets that
     * generic message; case 1000 only restates it.
     */
    public final String getErrorMessage(int code) {
        String msg = activity.getString(R.string.error_1000);
        switch (code) {
            case 200:
                msg = activity.getString(R.string.error_200);
                break;
            case 202:
                msg = activity.getString(R.string.error_202);
                break;
            case 203:
                msg = activity.getString(R.string.error_203);
                break;
            case 208:
                msg = activity.getString(R.string.error_208);
                break;
            case 300:
                msg = activity.getString(R.string.error_300);
                break;
            case 301:
                msg = activity.getString(R.string.error_301);
                break;
            case 302:
                msg = activity.getString(R.string.error_302);
                break;
            case 303:
                msg = activity.getString(R.string.error_303);
                break;
            case 304:
                msg = activity.getString(R.string.error_304);
                break;
            case 305:
                msg = activity.getString(R.string.error_305);
                break;
            case 306:
                msg = activity.getString(R.string.error_306);
                break;
            case 308:
                msg = activity.getString(R.string.error_308);
                break;
            case 309:
                msg = activity.getString(R.string.error_309);
                break;
            case 310:
                msg = activity.getString(R.string.error_310);
                break;
            case 311:
                msg = activity.getString(R.string.error_311);
                break;
            case 312:
                msg = activity.getString(R.string.error_312);
                break;
            case 401:
                msg = activity.getString(R.string.error_401);
                break;
            case 402:
                msg = activity.getString(R.string.error_402);
                break;
            case 403:
                msg = activity.getString(R.string.error_403);
                break;
            case 404:
                msg = activity.getString(R.string.error_404);
                break;
            case 406:
                msg = activity.getString(R.string.error_406);
                break;
            case 407:
                msg = activity.getString(R.string.error_407);
                break;
            case 408:
                msg = activity.getString(R.string.error_408);
                break;
            case 412:
                msg = activity.getString(R.string.error_412);
                break;
            case 413:
                msg = activity.getString(R.string.error_413);
                break;
            case 414:
                msg = activity.getString(R.string.error_414);
                break;
            case 415:
                msg = activity.getString(R.string.error_415);
                break;
            case 416:
                msg = activity.getString(R.string.error_416);
                break;
            case 431:
                msg = activity.getString(R.string.error_431);
                break;
            case 444:
                msg = activity.getString(R.string.error_444);
                break;
            case 500:
                msg = activity.getString(R.string.error_500);
                break;
            case 1000:
                msg = activity.getString(R.string.error_1000);
                break;
            case 1416:
                msg = activity.getString(R.string.error_1416);
                break;
        }
        return msg;
    }


    /**
     * OkHttp calls both methods on its own background thread. Each result therefore moves to the
     * UI thread through runOnUiThread, and each of those runnables returns early if the activity
     * is already destroyed.
     */
    public final Callback createCallback(HttpCallBase callBase) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isDestroyed()) {
                            return;
                        }
                        Logger.d("http", "onFailure: " + e);
                        Logger.d("testhttp", "onFailure:" + e);
                        activity.dismissLoading();
                        // A transport error has no code, so on this path the caller gets the
                        // generic 1000 message, not the exception text.
                        callBase.onFailure(getErrorMessage(1000));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity.isDestroyed()) {
                                return;
                            }
                            activity.dismissLoading();
                            // For example, a 404 shows the error_404 toast through handleErrorCode
                            // and then passes the same string to onFailure.
                            handleErrorCode(response.code());
                            callBase.onFailure(getErrorMessage(response.code()));
                        }
                    });
                    return;
                }
                // The body is read here, on the OkHttp thread, because string() does network I/O
                // and can be consumed only once; the UI runnable works from this copy.
                String body = response.body().string();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final int statusCode = response.code();
                        switch (statusCode) {
                            case 200:
                                JSONObject jsonObject;
                                try {
                                    // If fastjson cannot parse the body it throws a
                                    // RuntimeException, and the catch reports a fixed format
                                    // message instead of letting that escape on the UI thread.
                                    jsonObject = JSON.parseObject(body);
                                } catch (RuntimeException ex) {
                                    activity.dismissLoading();
                                    callBase.onFailure("json 格式不对");
                                    break;
                                }
                                String msg = jsonObject.getString("msg");
                                String code = jsonObject.getString("code");
                                String data = jsonObject.getString("data");
                                // An envelope with neither code nor data, e.g. {"msg":"x"}, counts
                                // as malformed. One with only data, e.g. {"data":[]}, passes this
                                // check but fails the "200" test below and falls back to code
                                // 1000.
                                if (TextUtils.isEmpty(code) && TextUtils.isEmpty(data)) {
                                    activity.dismissLoading();
                                    callBase.onFailure("json 格式不对");
                                    break;
                                }
                                // This is posted from code that is already on the UI thread, where
                                // Activity.runOnUiThread runs it at once. It therefore acts as an
                                // inline block with its own destroyed check.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (activity.isDestroyed()) {
                                            return;
                                        }
                                        activity.dismissLoading();
                                        if ("200".equals(code)) {
                                            // Passes the data field as text; HttpCallBackBean and
                                            // HttpCallBackList parse it further.
                                            callBase.onResult(msg, data);
                                        } else {
                                            // A code that is missing or not numeric falls back to 1000.
                                            int iC;
                                            try {
                                                iC = Integer.parseInt(code);
                                            } catch (NumberFormatException ex) {
                                                iC = 1000;
                                            }
                                            handleErrorCode(iC);
                                            // The caller gets the server's own msg, while the
                                            // toast from handleErrorCode uses the local string for
                                            // the code.
                                            callBase.onFailure(msg);
                                        }
                                    }
                                });
                                break;
                            default:
                                handleErrorCode(statusCode);
                                break;
                        }
                    }
                });

            }
        };
    }

    public final void executeWithLoading(Request request, Callback callback) {
        // The indicator is shown on the calling thread before dispatch; in this file, only
        // createCallback's callbacks call dismissLoading.
        if (showLoading) activity.showLoading();
        // executeCall, including its connectivity check, runs on a MyApp pool thread rather than
        // on the caller's thread.
        MyApp.getThreadPool().execute(() -> executeCall(request, callback));
    }

    public void handleErrorCode(int code) {
        // Codes 401 and 402 also call LibPre.savePersonId before the toast is chosen.
        if (code == 401 || code == 402) {
            LibPre.savePersonId();
        }
        // Codes 1000 through 1006 and the six listed below show the generic 1000 message. Any
        // other code uses its own mapping, which itself falls back to that message; e.g. 404 shows
        // error_404 and 1003 shows error_1000.
        if (code > 999 && code < 1007) {
            activity.showToast(getErrorMessage(1000));
        } else if (code==1400||code==1401||code==1405||code==1406||code==1500||code==1505) {
            activity.showToast(getErrorMessage(1000));
        } else {
            activity.showToast(getErrorMessage(code));
        }
    }

    public static HttpBaseActivity getActivity(HttpConnect connect) {
        return connect.activity;
    }

    /**
     * The download callback calls this from OkHttp's thread, so writeResponseToFile and every
     * HttpCallDownFile method it calls run there, not on the UI thread.
     */
    public static void saveDownloadFile(HttpConnect connect,Response response, String filePath, HttpCallDownFile callback) {
        connect.writeResponseToFile(response, filePath, callback);
    }

    public final void writeResponseToFile(Response response, String filePath, HttpCallDownFile callback) {
        // Taken before the try so that finally can close it even when the write fails.
        InputStream is = response.body().byteStream();
        File file = new File(filePath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            // contentLength is -1 when the length is unknown; the total > 0 check below then skips
            // every progress report and also rules out dividing by zero.
            long total = response.body().contentLength();
            int len;
            long current = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                current += len;
                // 调用回调函数更新下载进度
                if (total > 0) {
                    // Percentage of bytes so far: 512 of 2048 gives 0.25 × 100 = 25. It is
                    // reported after each read of up to 1024 bytes, so the same value can repeat.
                    int progress= (int)  (current * 1.0f / total* 100f);
                    callback.onProgress(progress);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The return skips onSuccess, and finally still closes both streams.
            callback.onFailure(e.getMessage());
            return;
        } finally {
            try {
                if (is != null)
                    is.close();
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after the whole body is written; close errors in finally are only printed
        // and do not stop this call.
        callback.onSuccess();
    }


}
