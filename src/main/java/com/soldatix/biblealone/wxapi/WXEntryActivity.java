/*
 * Handles WeChat SDK callbacks and turns an approved login authorization into user data. onCreate
 * and onNewIntent pass the incoming intent to the SDK, which calls back onReq or onResp on this
 * activity. For a successful auth response, onResp exchanges the returned code through
 * UserHttpHelper and parses the reply into WxDataDto. fetchUserData then requests the user profile
 * with that token and openid. The parsed WxUserDto goes to the listener held by WeChatLoginTools,
 * while failures and cancellations are only logged.
 */
package com.soldatix.biblealone.wxapi;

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

import java.lang.ref.WeakReference;

/**
 * 登录回调
 */
public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    /**
     * Created in onCreate; both request callbacks parse their JSON replies with it.
     */
    public Gson gson;

    public IWXAPI wxApi;
    public static String TAG = "MicroMsg.WXEntryActivity";

    public MyHandler handler;

    public static String getTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();

        // Must exist before the intent is handled below and in onNewIntent, which uses it without
        // a null check.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        handler = new MyHandler(this);

        try {
            Intent intent = getIntent();
            // Lets the SDK parse the launching intent and dispatch it to onReq or onResp; an
            // exception is only printed and the activity is not finished.
            wxApi.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the activity only weakly, so a queued message does not keep it in memory.
     */
    public static class MyHandler extends Handler {
        public final WeakReference<WXEntryActivity> activityRef;

        public MyHandler(WXEntryActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this one, then dispatches it to
        // the SDK the same way onCreate does.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests are not acted on; the activity simply closes.
        baseReq.getType();
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // type 1: auth (login) response
        if (resp.getType() == 1 && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            String code = ((SendAuth.Resp) resp).code;

            // Exchanges the one-time authorization code for token data; the reply arrives later
            // through this callback.
            UserHttpHelper.getInstace(this).loginWeChat("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code, new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException ex) {
                    LogUtils.showLog(getTag(), "getUserData_onCancelled", ex.getMessage());
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtils.showLog(getTag(), "getUserData_onError", ex.getMessage());
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onSuccess(String result) {
                    // Maps the reply onto WxDataDto, whose access token and openid drive the
                    // second request.
                    WxDataDto wxDataDto =gson.fromJson(result, WxDataDto.class);
                    loginWithWxData(WXEntryActivity.this, wxDataDto);
                }

            });
        }
        // Runs for every response right after the request starts, so the activity closes without
        // waiting for the callbacks.
        finish();
    }

    public static void loginWithWxData(WXEntryActivity activity, WxDataDto data) {
        activity.fetchUserData(data);
    }

    public final void fetchUserData(WxDataDto dto) {
        // Second step, which requests the user profile using the token and openid from the first
        // reply.
        UserHttpHelper.getInstace(this).loginWeChatDat(dto.getAccess_token(), dto.getOpenid(), new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException ex) {
                LogUtils.showLog(getTag(), "getUserData_onCancelled", ex.getMessage());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.showLog(getTag(), "getUserData_onError", ex.getMessage());
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {

                WxUserDto wxUserDto =gson.fromJson(result, WxUserDto.class);

                // Hands the parsed user to whichever listener WeChatLoginTools currently holds.
                WeChatLoginTools.getInstance().getListener().onBackData(wxUserDto);
            }

        });
    }
}
