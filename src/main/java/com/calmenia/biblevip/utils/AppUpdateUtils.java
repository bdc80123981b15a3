/*
 * Asks for the latest app version, trying the current API domain first and then four fixed update
 * hosts in order. `type` holds the index of the next host. An error or failed result increments it
 * and calls `doCheck` again; the first successful response goes to the listener. Once `type` goes
 * past 4, no case matches and nothing more happens, so the listener only ever hears about success.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;

import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.resp.AppVersionResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;

public class AppUpdateUtils {

    public final String url1 = "https://update-one.example";
    public final String url2 = "https://update-two.example";
    public final String url3 = "https://update-three.example:3927";
    public final String url4 = "https://update-four.example:3927";

    public OnResultListener listener;
    /**
     * Index into the fallback sequence: 0 is the current domain, and 1 to 4 are `url1` to `url4`.
     */
    public int type;
    public Context activity;

    public AppUpdateUtils(Context activity, OnResultListener listener) {
        this.activity = activity;
        this.listener = listener;
        type = 0;
    }

    private void check(String domain) {
        UserHttpHelper.getInstace(activity).getAppVersion(domain, new BaseHttpCallBack<AppVersionResponse>(AppVersionResponse.class,activity) {
            @Override
            public void onError(Throwable throwable, boolean b) {
                type += 1;
                doCheck();
            }


            @Override
            public void onStarted() {
                // Disables the progress indicator before the base class starts, so the check runs
                // without visible UI.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultFail(Object o, AppVersionResponse response) {
                type += 1;
                doCheck();
            }

            @Override
            public void onResultSuccess(Object o, AppVersionResponse response) {
                Logger.d("http", response.toString());
                listener.onResultSuccess(response);
            }
        });

    }

    /**
     * Can also be called again after a success; it then repeats the check against the host at the
     * current `type`.
     */
    public void doCheck() {
        switch (type) {
            case 0:
                check(BaseApi.getDomain());
                break;
            case 1:
                check(url1);
                break;
            case 2:
                check(url2);
                break;
            case 3:
                check(url3);
                break;
            case 4:
                check(url4);
                break;
        }
    }

    public interface OnResultListener {
        void onResultSuccess(AppVersionResponse response);
    }
}
