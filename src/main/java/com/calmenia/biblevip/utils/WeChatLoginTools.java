/*
 * Starts a QQ or WeChat login through one shared instance and delivers the QQ user's profile as a
 * WxUserDto. For QQ, doQQLogin stores the activity and the callback, and the SDK reports the login
 * to loginListener. loginListener saves the token and open id, then requests the profile, which
 * qqlistener maps and posts to the stored OnBackDataListener. mContext is set for each login and
 * cleared on every outcome of the login step. doWeChatLogin only sends the authorization request,
 * and its reply is not handled in this class.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.connect.UserInfo;
import com.tencent.connect.common.Constants;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.calmenia.httplib.dto.WxUserDto;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatLoginTools {

    public AppCompatActivity mContext;
    public Tencent mTencent;
    /**
     * volatile lets the double-checked lazy creation in getInstance publish a fully built object
     * to other threads.
     */
    private volatile static WeChatLoginTools loginTools = null;
    public OnBackDataListener listener;
    private WeChatLoginTools(){}
    public static WeChatLoginTools getInstance() {
        if(loginTools==null){
            synchronized (WeChatLoginTools.class) {
                if(loginTools==null){
                    loginTools= new WeChatLoginTools();
                }
            }
        }
        return loginTools;
    }

    public void doQQLogin(AppCompatActivity activity, OnBackDataListener listener) {
        this.listener = listener;
        mContext = activity;
        // The Tencent instance is created once, with the first activity passed in, and reused by
        // every later login.
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",activity,APP_AUTHORITIES);
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put(Constants.KEY_SCOPE, "all");
        param.put(Constants.KEY_QRCODE, false);
        param.put(Constants.KEY_ENABLE_SHOW_DOWNLOAD_URL, false);
        mTencent.login(activity,loginListener,param);
    }

    public static final String APP_AUTHORITIES =
            "com.tencent.sample.fileprovider";

    /**
     * 处理QQ登录结果：保存token后获取用户信息.
     */
    public IUiListener loginListener = new BaseUiListener() {
        @Override
        public void doComplete(JSONObject values) {
            try {
                // getString throws when a key is missing, and the catch treats that like empty
                // values: mContext is cleared and no profile is requested.
                String access_token = values.getString("access_token");
                String expires_in = values.getString("expires_in");
                String openid = values.getString("openid");
                // 有效返回
                if (!TextUtils.isEmpty(access_token) && !TextUtils
                        .isEmpty(expires_in) && !TextUtils.isEmpty(openid)) {
                    mTencent.setAccessToken(access_token, expires_in);
                    mTencent.setOpenId(openid);
                } else {
                    mContext = null;
                    return;
                }
            } catch (Exception e) {
                mContext = null;
                return;
            }
            // UserInfo is built while mContext still holds the activity; mContext is cleared
            // straight after, before the profile request goes out.
            UserInfo info = new UserInfo(mContext,mTencent.getQQToken());
            mContext = null;
            info.getUserInfo(qqlistener);
        }
    };


    /**
     * The request asks for the snsapi_userinfo scope. The listener is only stored, so other code
     * can read it through getListener.
     */
    public void doWeChatLogin(Context activity, OnBackDataListener listener) {
        this.listener = listener;
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
        SendAuth.Req request = new SendAuth.Req();
        request.scope = "snsapi_userinfo";
        request.state = "wechat_sdk_login";
        iwxapi.sendReq(request);
    }

    /**
     * Drops a null or empty response before doComplete, so subclasses see only a non-empty JSON
     * object. Error and cancel clear mContext and never call the back listener.
     */
    public class BaseUiListener extends com.tencent.tauth.DefaultUiListener {

        private BaseUiListener() {
        }

        @Override
        public void onComplete(Object response) {
            if (null == response) {
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                return;
            }
            doComplete((JSONObject)response);
        }

        public void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            mContext = null;
        }

        @Override
        public void onCancel() {
            mContext = null;
        }
    }

    public IUiListener qqlistener = new DefaultUiListener() {
        @Override
        public void onComplete(Object response) {
            JSONObject jsonResponse = (JSONObject) response;
            WxUserDto wxUserDto = new WxUserDto();
            // If a key is missing, getString throws, the fields set before it are kept and the
            // rest keep their WxUserDto defaults. The partly filled DTO is still delivered.
            try {
                wxUserDto.setNickname(jsonResponse.getString("nickname"));
                wxUserDto.setOpenid(mTencent.getOpenId());
                wxUserDto.setHeadimgurl(jsonResponse.getString("figureurl_qq"));
                wxUserDto.setCountry("");
                wxUserDto.setProvince(jsonResponse.getString("province"));
                wxUserDto.setCity(jsonResponse.getString("city"));
                // The gender text 男 maps to 1, 女 to 2 and any other value to 0.
                switch (jsonResponse.getString("gender")){
                    case "男" : wxUserDto.setSex(1);break;
                    case "女" : wxUserDto.setSex(2);break;
                    default:wxUserDto.setSex(0);break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
           // new Handler() binds to the looper of the thread running this callback. The 1 ms delay
           // moves the listener call out of the SDK callback and onto that looper's queue.
           new Handler().postDelayed(new Runnable() {
               @Override
               public void run() {
                   listener.onBackData(wxUserDto);
               }
           }, 1);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(UiError e) {
        }
    };

    public interface OnBackDataListener{
        void onBackData(WxUserDto wxUserDtos);
    }

    public OnBackDataListener getListener() {
        return listener;
    }

    public IUiListener getQQLoginListener() {
        return loginListener;
    }
}
