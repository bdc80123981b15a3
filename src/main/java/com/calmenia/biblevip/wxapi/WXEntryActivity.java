/*
 * Receives WeChat callbacks. onCreate and onNewIntent pass the incoming Intent to IWXAPI, which
 * calls onReq or onResp. A successful login response's code is exchanged through
 * UserHttpHelper.loginWeChat for an access token and openid. fetchUserInfo then requests the user
 * profile and passes the parsed WxUserDto to the listener held by WeChatLoginTools. The activity
 * calls finish as soon as a request is issued, without waiting for its callbacks.
 */
package com.calmenia.biblevip.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.calmenia.biblevip.utils.LogUtils;
import com.calmenia.biblevip.utils.WeChatLoginTools;
import com.calmenia.httplib.dto.WxDataDto;
import com.calmenia.httplib.dto.WxUserDto;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.common.Callback;

import java.lang.ref.WeakReference;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    public static String TAG = "MicroMsg.WXEntryActivity";

    public IWXAPI api;

    public MyHandler handler;

    /**
     * Shared by both network callbacks to parse the JSON replies.
     */
    public Gson gson;


    /**
     * Holds the activity only through a WeakReference, so a queued message does not keep a
     * finished activity alive.
     */
    public static class MyHandler extends Handler {
        public final WeakReference<WXEntryActivity> activityRef;

        public MyHandler(WXEntryActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            int result = msg.what;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        handler = new MyHandler(this);
        // An exception from parsing the launch Intent is printed instead of crashing the activity.
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the Intent that was just delivered.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests from WeChat are not acted on; the activity just closes.
        baseReq.getType();
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {

        // 1: SendAuth (login) response
        if (resp.getType() == 1 && resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The cast holds because type 1 is the login response; other types and non-OK
                // codes, such as a user cancel, go straight to finish.
                SendAuth.Resp authResp = (SendAuth.Resp) resp;
                final String code = authResp.code;
                UserHttpHelper.getInstace(this).loginWeChat("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // The reply's access token and openid feed the second request in
                        // fetchUserInfo.
                        WxDataDto dataDto = gson.fromJson(result, WxDataDto.class);
                        fetchUserInfo(dataDto);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                      // Failures are only logged, so the WeChatLoginTools listener never hears of
                      // them.
                      LogUtils.showLog(TAG,"getUserData_onError",ex.getMessage());
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        LogUtils.showLog(TAG,"getUserData_onCancelled",cex.getMessage());
                    }

                    @Override
                    public void onFinished() {

                    }
                });
        }
        finish();
    }

    /**
     * Second step of login: the token and openid from the first reply identify the user whose
     * profile is fetched.
     */
    public final void fetchUserInfo(WxDataDto dataDto) {
        // 调用微信api获取用户信息
        UserHttpHelper.getInstace(this).loginWeChatDat(dataDto.getAccess_token(), dataDto.getOpenid(), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                WxUserDto dataDto = gson.fromJson(result, WxUserDto.class);
                // Delivers the profile to whichever listener WeChatLoginTools holds at the time
                // the reply arrives.
                WeChatLoginTools.getInstance().getListener().onBackData(dataDto);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.showLog(TAG,"getUserData_onError",ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogUtils.showLog(TAG,"getUserData_onCancelled",cex.getMessage());
            }

            @Override
            public void onFinished() {

            }
        });
    }

}
