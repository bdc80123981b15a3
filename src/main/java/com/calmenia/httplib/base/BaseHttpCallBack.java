/*
 * Adapts the HTTP library's progress callback to the app's HttpCallBack. onSuccess parses the raw
 * string into cls through JsonResponseParser, then sends code 200 to onResultSuccess and any other
 * code to onResultFail. Transport and parse errors go to onError, which shows toasts and keeps a
 * failure count and time in URLPre; after enough failures over a week it asks UserHttpHelper for a
 * spare host. Subclasses override the empty hooks, and context must be set because every toast and
 * resource lookup goes through it.
 */
package com.calmenia.httplib.base;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.calmenia.httplib.R;
import com.calmenia.httplib.intf.HttpCallBack;
import com.calmenia.httplib.resp.SpareHostResponse;
import com.calmenia.httplib.utils.JsonResponseParser;
import com.calmenia.httplib.utils.LibPre;
import com.calmenia.httplib.utils.LoadingManager;
import com.calmenia.httplib.utils.ToastUtil;
import com.calmenia.httplib.utils.URLPre;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;

/**
 * 接口回调类
 */

public class BaseHttpCallBack<T extends BaseResponse> implements HttpCallBack<T>, Callback.ProgressCallback<String> {
    /**
     * onSuccess compares this value with the parsed body's getCode, not with the HTTP status.
     */
    private final int SUCCESS = 200;
    private Type type;
    public JsonResponseParser<T> parser = null;
    private Gson gson;

    public Context context;
    /**
     * When null, as after the one-argument constructor, onSuccess skips parsing and passes the raw
     * string to onResultSuccess(String).
     */
    public Class<T> cls;

    /**
     * Loading-dialog text; it stays null until setMsg is called, and showProgress passes it on
     * unchanged.
     */
    private String msg = null;

    private LoadingManager loadingManager = null;

    /**
     * Defaults to true, so onStarted shows the dialog unless setShowProgress(false) is called
     * before the request starts.
     */
    private boolean showProgress = true;

    private String TAG = BaseHttpCallBack.class.getSimpleName();

    /**
     * Builds the resource name from the code, e.g. 1003 looks up error_1003; Android's
     * getIdentifier returns 0 when no such resource exists.
     */
    private int failText(int code) {
        return context.getResources().getIdentifier("error_" + code, "string", context.getPackageName());
    }

    private void showTipsId(int id) {
        ToastUtil.showMessage(context, context.getResources().getString(id));
    }

    public BaseHttpCallBack(Class<T> cls, Context context) {
        parser = new JsonResponseParser<T>();
        gson = new Gson();
        this.cls = cls;
        this.context = context;
    }

    public BaseHttpCallBack(Context context) {
        parser = new JsonResponseParser<T>();
        gson = new Gson();
        this.context = context;
    }

    public void dismissProgress() {
        if (loadingManager != null) {
            loadingManager.dismissLoadingDialog();
        }
    }

    public boolean isShowProgress() {
        return showProgress;
    }


    @Override
    public void onCancelled(Callback.CancelledException e) {
        if (isShowProgress()) {
            dismissProgress();
        }
        if (e!=null) {
            ToastUtil.showMessage(context, e.getMessage());
        }
    }

    @Override
    public void onError(Throwable error, boolean ex) {
        Log.e(TAG, "onError: 1  " + cls);
        error.printStackTrace();
        // Dismisses without checking isShowProgress, unlike onCancelled.
        dismissProgress();
        // Timeouts, HTTP errors and parse errors each show their own toast; UnknownHostException
        // and every other type show none.
        if (error instanceof SocketTimeoutException) {
            ToastUtil.showMessage(context, context.getResources().getString(R.string.network_connection_timeout));
        } else if (error instanceof UnknownHostException) {
        } else if (error instanceof HttpException) {
            Log.e(TAG, "onError: " + ((HttpException) error).getResult() + "  " + ((HttpException) error).getErrorCode());
            ToastUtil.showMessage(context, R.string.network_error);
        } else if (error instanceof JsonParseException) {
            ToastUtil.showMessage(context, R.string.data_error);
        }
        // Every error feeds a persisted counter in which -1 means no recorded failures. The first
        // failure stores 1 and the current time; later failures increment the count, e.g. a stored
        // 5 becomes 6 and is saved.
        int failedTime1 = URLPre.getFailedTime();
        if (failedTime1 == -1) {
            URLPre.saveFailedTime(1);
            URLPre.saveFailDateTime(System.currentTimeMillis());
        } else {
            failedTime1++;
            // From the seventh failure on, the spare-host request fires only once the first
            // failure is more than seven days old: 7 * 3600 * 24 * 1000 = 604,800,000 ms, which
            // still fits in an int.
            if (failedTime1 >= 7) {
                if (System.currentTimeMillis() - URLPre.getFailDateTime() > 7 * 3600 * 24 * 1000) {
                    //获取备用地址
                    UserHttpHelper.getInstace(context).getOtherHost(new BaseHttpCallBack<SpareHostResponse>(SpareHostResponse.class, context) {
                        @Override
                        public void onResultSuccess(Object rawResult, SpareHostResponse resultDto) {
                            // A spare-host reply resets the counter and time to -1 and stores the
                            // returned andurl as both the other host and the spare host.
                            URLPre.saveFailedTime(-1);
                            URLPre.saveFailDateTime(-1);
                            URLPre.saveOtherHost(resultDto.getData().getAndurl());
                            URLPre.saveSpareHost(resultDto.getData().getAndurl());
                        }
                    });
                } else {
                    URLPre.saveFailedTime(failedTime1);
                }
            } else {
                URLPre.saveFailedTime(failedTime1);
            }
        }
        // Parse failures that onSuccess routes here also reach onHttpFinish through this call.
        onHttpFinish();
    }

    @Override
    public void onFinished() {
        Log.d(this.getClass().getCanonicalName(), "onFinished");
    }

    @Override
    public void onHttpFinish() {
        Log.d(this.getClass().getCanonicalName(), "onHttpFinish");
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {

    }

    @Override
    public void onResultError(String result) {

    }

    @Override
    public void onResultFail(Object resultStr, T resultDto) {
        if (resultDto.getCode() == 401 || resultDto.getCode() == 402) {
            LibPre.savePersonId();
        }
        // Codes 1000 to 1006, 1400, 1401, 1405, 1406, 1500 and 1505 all show the error_1000 text;
        // e.g. 1003 passes the first test because 999 < 1003 < 1007.
        if (resultDto.getCode() > 999 && resultDto.getCode() < 1007) {
            showTipsId(failText(1000));
        } else if (resultDto.getCode() == 1400 || resultDto.getCode() == 1401) {
            showTipsId(failText(1000));
        } else if (resultDto.getCode() == 1405 || resultDto.getCode() == 1406) {
            showTipsId(failText(1000));
        } else if (resultDto.getCode() == 1500 || resultDto.getCode() == 1505) {
            showTipsId(failText(1000));
        } else {
            // Any other code shows its matching string resource when one exists, e.g. 404 looks up
            // error_404; otherwise the caller's own handling tells the user.
            int id = failText(resultDto.getCode());
            if (id != 0) {
                showTipsId(id);
            }

        }
    }

    @Override
    public void onResultSuccess(Object result, T resultDto) {

    }

    @Override
    public void onResultSuccess(String result) {
    }

    @Override
    public void onStarted() {
        if (isShowProgress()) {
            showProgress();
        }
    }

    @Override
    public void onSuccess(String result) {
        dismissProgress();
        onResultError(result);
        // A null body is treated as a parse error and goes through the whole onError path,
        // including the failure counter.
        if (result == null) {
            Throwable throwable = new JsonParseException("get nothing for http");
            onError(throwable, true);
            return;
        }
        if (cls == null) {
            onResultSuccess(result);
            onHttpFinish();
        } else {
            T o = null;
            try {
                try {
                    // A throw from the parser is reported through onError, which already calls
                    // onHttpFinish, so the return skips the call at the end.
                    o = parser.parse(type, cls, result);
                } catch (Throwable error) {
                    error.printStackTrace();
                    Log.e(TAG, "error: " + error.getMessage());
                    onError(error, true);
                    return;
                }
                if (o == null) {
                    Throwable throwable = new JsonParseException("get nothing for http");
                    onError(throwable, true);
                } else {
                    T dto = o;
                    // A single code-200 response clears the failures recorded earlier by resetting
                    // URLPre's count and time to -1.
                    if (SUCCESS == dto.getCode()) {
                        URLPre.saveFailedTime(-1);
                        URLPre.saveFailDateTime(-1);
                        onResultSuccess(result, dto);
                    } else {
                        onResultFail(result, dto);
                    }
                }
            } catch (Exception e) {
                // Exceptions thrown by onResultSuccess or onResultFail overrides are caught here
                // and reported through onError like network errors.
                e.printStackTrace();
                Log.e(TAG, "error: " + e.getMessage());
                onError(e, true);
            }
            onHttpFinish();
        }
    }

    @Override
    public void onWaiting() {
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void showProgress() {
        if (loadingManager == null) {
            loadingManager = new LoadingManager(context);
        }
        // The cancel listener only dismisses the dialog and does not cancel the request.
        loadingManager.showLoadingDialog(msg, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    public void setMsg(int msg) {
        this.msg = context.getResources().getString(msg);
    }


}
