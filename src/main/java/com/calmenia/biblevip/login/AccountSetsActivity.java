/*
 * Shows the signed-in user's account settings screen. It fetches account info from the server,
 * fills in the masked phone and email and the bind or unbind state of each third-party platform,
 * and sends taps on to sub-screens or to third-party binding. Taps are ignored until
 * loadAccountInfo has stored userAccount. WeChat and QQ binding get their ids from
 * WeChatLoginTools callbacks, while Google binding goes through One Tap and comes back in
 * onActivityResult with request code 901; each path ends in bindThirdAccount, which posts to the
 * server and reloads account info on success. Sub-screens started with code 2101 and
 * unbindThirdAccount also trigger a reload when they succeed.
 */
package com.calmenia.biblevip.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.reflect.TypeToken;
import com.tencent.tauth.Tencent;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.WeChatLoginTools;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.ThirdRegisterDto;
import com.calmenia.httplib.dto.WxUserDto;
import com.calmenia.httplib.dto.loginV2.UserAccountDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.VideoCommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.lang.reflect.Type;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/*账户设置*/
@ContentView(R.layout.activity_account_sets)
public class AccountSetsActivity extends BaseBibleActivity {
    @ViewInject(R.id.account_value_tv)
    public TextView accountValue;
    @ViewInject(R.id.phone_value_tv)
    public TextView phoneValue;
    @ViewInject(R.id.email_value_tv)
    public TextView emailValue;
    @ViewInject(R.id.bind_wechat_state)
    public TextView bindWechatState;
    @ViewInject(R.id.bind_qq_state)
    public TextView bindQqState;
    @ViewInject(R.id.change_password_ll)
    public LinearLayout changePasswordLayout;
    @ViewInject(R.id.bind_google)
    public LinearLayout bindGoogleLayout;
    @ViewInject(R.id.bind_google_state)
    public TextView bindGoogleState;
    @ViewInject(R.id.thick_cutting_line)
    public LinearLayout thickCuttingLine;
    @ViewInject(R.id.thin_cutting_line)
    public LinearLayout thinCuttingLine;

    /**
     * Last account fetched by loadAccountInfo. It is null until the first successful load, and
     * onClick returns early while it is null. Its phone field is rewritten in place with the area
     * code stripped, so every later use sees the local number.
     */
    public UserAccountDto userAccount;

    /**
     * Masked copies shown on screen and passed to BindUnbindActivity as displayAccount. Each is
     * set only when the matching field is non-empty, so after a field is cleared the old value
     * stays and emailValue or phoneValue is blanked instead.
     */
    public String emailMasked;
    public String phoneMasked;

    /**
     * xUtils binds this one handler to every listed view id, and the switch below tells them apart
     * by id.
     */
    @Event(
            {
                    R.id.account_ll,
                    R.id.phone_ll,
                    R.id.email_ll,
                    R.id.bind_wechat_state,
                    R.id.bind_qq_state,
                    R.id.bind_google,
                    R.id.delete_account_ll,
                    R.id.change_password_ll
            }
    )
    private void onClick(View view) {
        // Drops rapid repeat taps and any tap made before account info has loaded, so every branch
        // below can call userAccount getters without a null check.
        if (Tools.isButtonDubleClick() || userAccount == null)
            return;
        switch (view.getId()) {
            // Account, phone and email rows all open BindUnbindActivity with type 0, 1 or 2.
            // bindingOrNot is added only when that field is empty, so the sub-screen is told to
            // bind rather than unbind. Request code 2101 is matched in onActivityResult to reload
            // when the sub-screen reports success.
            case R.id.account_ll: {
                Intent intent = new Intent(this, BindUnbindActivity.class);
                if (TextUtils.isEmpty(userAccount.getUid())) {
                    intent.putExtra("bindingOrNot", true);
                }
                intent.putExtra("type", 0);
                intent.putExtra("account", userAccount.getUid());
                // The account id is shown unmasked, unlike phone and email, which pass their
                // masked copies here.
                intent.putExtra("displayAccount", userAccount.getUid());
                startActivityForResult(intent, 2101);
            }
            break;
            case R.id.phone_ll: {
                Intent intent = new Intent(this, BindUnbindActivity.class);
                if (TextUtils.isEmpty(userAccount.getPhone())) {
                    intent.putExtra("bindingOrNot", true);
                }
                intent.putExtra("type", 1);
                // account carries the phone with the area code already stripped by
                // loadAccountInfo.
                intent.putExtra("account", userAccount.getPhone());
                intent.putExtra("displayAccount", phoneMasked);
                startActivityForResult(intent, 2101);
            }
            break;

            case R.id.email_ll: {
                Intent intent = new Intent(this, BindUnbindActivity.class);
                if (TextUtils.isEmpty(userAccount.getEmail())) {
                    intent.putExtra("bindingOrNot", true);
                }
                intent.putExtra("type", 2);
                intent.putExtra("account", userAccount.getEmail());
                intent.putExtra("displayAccount", emailMasked);
                startActivityForResult(intent, 2101);
            }
            break;
            case R.id.delete_account_ll: {
                Intent intent = new Intent(this, AccountDeleteActivity.class);
                intent.putExtra("account", userAccount.getUserId());
                startActivity(intent);
            }
            break;
            // WeChat, QQ and Google share one pattern: with no stored id the platform login runs
            // and its result becomes a ThirdRegisterDto for bindThirdAccount; with a stored id a
            // confirm dialog leads to unbindThirdAccount. The type numbers are 1 for WeChat, 2 for
            // QQ and 4 for Google.
            case R.id.bind_wechat_state:
                if (TextUtils.isEmpty(userAccount.getWxid())) {
                    if (!JudgeUtils.isWeixinAvilible(this)) {
                        showTipsId(R.string.no_we_chat_notice);
                        return;
                    }
                    WeChatLoginTools.getInstance().doWeChatLogin(mContext, new WeChatLoginTools.OnBackDataListener() {

                        @Override
                        public void onBackData(WxUserDto wxUserDto) {
                            // The openid becomes the dto id that bindThirdAccount sends to the
                            // server as bindid.
                            ThirdRegisterDto dto = new ThirdRegisterDto();
                            dto.setType(1);
                            dto.setName(wxUserDto.getNickname());
                            dto.setId(wxUserDto.getOpenid());
                            dto.setIcon(wxUserDto.getHeadimgurl());
                            dto.setCountry(wxUserDto.getCountry());
                            dto.setProvince(wxUserDto.getProvince());
                            dto.setCity(wxUserDto.getCity());
                            dto.setSex(wxUserDto.getSex());
                            /*开始绑定*/
                            bindThirdAccount(dto);
                        }
                    });
                } else {
                    DialogHelper.showEasyDialog(this,
                            getString(R.string.confirm_unbind_wechat),
                            getString(R.string.unbind), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    unbindThirdAccount(1);
                                    dialog.dismiss();
                                }
                            }
                    );
                }
                break;
            case R.id.bind_qq_state:
                if (TextUtils.isEmpty(userAccount.getQqid())) {
                    // The install check answers through a listener rather than a return value, so
                    // the progress display and the QQ login both start inside onInstalled.
                    JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
                        @Override
                        public void onInstalled(boolean result) {
                            if (result) {
                                // This progress display is dismissed in onActivityResult when the
                                // QQ SDK result arrives with code 11101 or 10102.
                                showProgress(getString(R.string.loading));
                                //qq授权登录
                                WeChatLoginTools.getInstance().doQQLogin(mContext, new WeChatLoginTools.OnBackDataListener() {
                                    @Override
                                    public void onBackData(WxUserDto wxUserDto) {
                                        ThirdRegisterDto dto = new ThirdRegisterDto();
                                        dto.setType(2);
                                        dto.setName(wxUserDto.getNickname());
                                        dto.setId(wxUserDto.getOpenid());
                                        dto.setIcon(wxUserDto.getHeadimgurl());
                                        dto.setCountry(wxUserDto.getCountry());
                                        dto.setProvince(wxUserDto.getProvince());
                                        dto.setCity(wxUserDto.getCity());
                                        dto.setSex(wxUserDto.getSex());
                                        /*开始绑定*/
                                        bindThirdAccount(dto);
                                    }
                                });
                            } else {
                                showTipsId(R.string.no_qq_notice);
                            }
                        }
                    });
                } else {
                    DialogHelper.showEasyDialog(this,
                            getString(R.string.confirm_to_unbind_qq),
                            getString(R.string.unbind), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    unbindThirdAccount(2);
                                    dialog.dismiss();
                                }
                            }
                    );
                }
                break;
            case R.id.bind_google:
                if (TextUtils.isEmpty(userAccount.getGoogleid())) {
                    // The Google row is hidden in initWidget when Play Services are missing, so
                    // signInClient and signInRequest have been set by initGoogleSignIn whenever
                    // this row can be tapped.
                    startGoogleSignIn();
                } else {
                    DialogHelper.showEasyDialog(this,
                            getString(R.string.confirm_unbind_google),
                            getString(R.string.unbind), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    unbindThirdAccount(4);
                                    dialog.dismiss();
                                }
                            }
                    );
                }
                break;
            case R.id.change_password_ll:
                // Sends the phone without its area code and the code separately as area.
                Intent intent = new Intent(this, ChangePassActivity.class);
                intent.putExtra("account", userAccount.getUserId());
                intent.putExtra("email", userAccount.getEmail());
                intent.putExtra("phone", userAccount.getPhone());
                intent.putExtra("area", userAccount.getPhone_code());
                startActivity(intent);
                break;
        }
    }

    /**
     * Fetches account info with the stored user id and token. On code 200 with data it replaces
     * userAccount and refreshes every field and bind state on screen; errors go to the base
     * callback only. It runs at start, after a successful bind or unbind, and when a sub-screen
     * reports success.
     */
    public final void loadAccountInfo() {
        RequestParams params = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getV2AccountInfo);
        params.addParameter("userId", PersonPre.getUserID());
        params.addParameter("token", PersonPre.getUserToken());
        UserHttpHelper.getInstace(this).get(params, new BaseHttpCallBack(this) {

            @Override
            public void onResultError(String msg) {
                super.onResultError(msg);
            }

            @Override
            public void onResultSuccess(String msg) {
                super.onResultSuccess(msg);
                Log.e("com.biblevip.tag", "onResultSuccess: " + msg);
                // Parsed first as a plain BaseResponse only to read the code, then parsed again
                // with the generic type to get the typed account data.
                BaseResponse response = gson.fromJson(msg, BaseResponse.class);
                if (response.getCode() == 200) {
                    Type type = new TypeToken<VideoCommonResponse<UserAccountDto>>() {
                    }.getType();
                    VideoCommonResponse<UserAccountDto> accountCommonResponse = gson.fromJson(msg, type);
                    if (accountCommonResponse.getData() != null) {
                        userAccount = accountCommonResponse.getData();
                        accountValue.setText(userAccount.getUid());
                        if (!TextUtils.isEmpty(userAccount.getPhone())) {

                            // Strips the first match of the area code (replaceFirst treats it as a
                            // regex) and saves the result back into userAccount. Example: code 86
                            // and phone 8613812345678 give 13812345678.
                            userAccount.setPhone(userAccount.getPhone().replaceFirst(userAccount.getPhone_code(), ""));
                            StringBuffer sb = new StringBuffer(userAccount.getPhone().toString());
                            // Characters 3 to 6 become stars, so 13812345678 is shown as
                            // 138****5678.
                            sb.replace(3, 7, "****");
                            phoneMasked = sb.toString();
                            phoneValue.setText(phoneMasked);
                        } else {
                            phoneValue.setText("");
                        }
                        if (!TextUtils.isEmpty(userAccount.getEmail())) {
                            String merged = "";
                            String head = userAccount.getEmail().split("@")[0];
                            int headStartIndex = 2;
                            int headEndIndex;
                            if (head.length() > 4) {
                                headEndIndex = head.length() - 2;
                            } else {
                                headStartIndex = 1;
                                headEndIndex = Math.max(head.length() - 1, headStartIndex);
                            }
                            // For heads of two or more characters, the star count head.length() -
                            // 2 * headStartIndex equals headEndIndex - headStartIndex, so the
                            // masked email keeps its original length.
                            for (int i = 0; i < head.length() - headStartIndex * 2; i++) {
                                merged += "*";
                            }
                            StringBuffer sb = new StringBuffer(userAccount.getEmail().toString());
                            sb.replace(headStartIndex, headEndIndex, merged);
                            emailMasked = sb.toString();
                            emailValue.setText(emailMasked);
                        } else {
                            emailValue.setText("");
                        }
                        // Password change is offered only for accounts that have a uid.
                        if (TextUtils.isEmpty(userAccount.getUid())) {
                            changePasswordLayout.setVisibility(View.GONE);
                        } else {
                            changePasswordLayout.setVisibility(View.VISIBLE);
                        }
                        // Text and selected state change together for each platform: an empty id
                        // shows the bind label, and a stored id shows the unbind label and marks
                        // the view selected.
                        bindWechatState.setText(TextUtils.isEmpty(userAccount.getWxid()) ? getString(R.string.bind) : getString(R.string.unbind));
                        bindWechatState.setSelected(!TextUtils.isEmpty(userAccount.getWxid()));
                        bindQqState.setText(TextUtils.isEmpty(userAccount.getQqid()) ? getString(R.string.bind) : getString(R.string.unbind));
                        bindQqState.setSelected(!TextUtils.isEmpty(userAccount.getQqid()));
                        bindGoogleState.setText(TextUtils.isEmpty(userAccount.getGoogleid()) ? getString(R.string.bind) : getString(R.string.unbind));
                        bindGoogleState.setSelected(!TextUtils.isEmpty(userAccount.getGoogleid()));
                    }
                }
            }
        });
    }

    /**
     * Starts Google One Tap with the request built by initGoogleSignIn. On success the returned
     * pending intent is launched with request code 901, which onActivityResult turns into a bind.
     * If One Tap cannot start, a failure dialog is shown. Both listeners are registered with this
     * activity, so they are scoped to its lifecycle.
     */
    public void startGoogleSignIn() {
        signInClient
                .beginSignIn(signInRequest)
                .addOnSuccessListener(
                        AccountSetsActivity.this,
                        new OnSuccessListener<BeginSignInResult>() {
                            @Override
                            public void onSuccess(BeginSignInResult result) {
                                try {
                                    startIntentSenderForResult(
                                            result.getPendingIntent().getIntentSender(), 901, null, 0, 0, 0);
                                } catch (IntentSender.SendIntentException e) {
                                    Log.e("com.biblevip.tag", "Couldn't start One Tap UI: "
                                            + e.getLocalizedMessage());
                                }
                            }
                        })
                .addOnFailureListener(
                        AccountSetsActivity.this,
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                DialogHelper.showConfirmDialog(mContext, getString(R.string.google_24error));
                                Log.e("com.biblevip.tag", "onFailure" + e.getLocalizedMessage());
                            }
                        });
    }

    /**
     * Set by initGoogleSignIn only when Play Services are available, then used by
     * startGoogleSignIn and by the 901 branch of onActivityResult.
     */
    public SignInClient signInClient;
    public BeginSignInRequest signInRequest;
    /**
     * Assigned in initWidget and used for the toasts in the Google result branch.
     */
    public Context context;

    /**
     * Builds a One Tap request for a Google ID token issued for the server client id. It offers
     * every Google account on the device, not only ones that authorised the app before, and lets a
     * single eligible account be picked automatically. signOut is called first on the new client.
     */
    public final void initGoogleSignIn() {
        // GOOGLE 第三方登录
        signInClient =
                Identity.getSignInClient(this);
        signInClient.signOut();
        signInRequest = BeginSignInRequest.builder()
                .setGoogleIdTokenRequestOptions(
                        BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                                .setSupported(true)
                                .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                                .setFilterByAuthorizedAccounts(false)
                                .build())
                .setAutoSelectEnabled(true)
                .build();
    }

    /*绑定*/
    public void bindThirdAccount(ThirdRegisterDto dto) {
        // Analytics from value per platform: WeChat (1) becomes 3, QQ (2) becomes 4, Google (4)
        // becomes 2, and any other type stays 1.
        String from = "1";
        int type = dto.getType();
        switch (type) {
            case 1:
                from = "3";
                break;
            case 2:
                from = "4";
                break;
            case 4:
                from = "2";
                break;
        }
        FirebaseUtils utils = new FirebaseUtils(mContext);
        utils.getBundle().putString("from", from);
        // target 1 marks a bind in analytics; unbindThirdAccount logs the same event name with
        // target 2.
        utils.getBundle().putString("target", "1");
        utils.doLogEvent("event_me_set_account_bind");

        RequestParams params = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getPostThirdBinding);
        params.addParameter("userId", PersonPre.getUserID());
        params.addParameter("token", PersonPre.getUserToken());
        params.addParameter("target", 0);
        params.addParameter("type", dto.getType());
        params.addParameter("bindid", dto.getId());
        UserHttpHelper.getInstace(this).post(params, new BaseHttpCallBack(this) {

            @Override
            public void onResultError(String msg) {
                super.onResultError(msg);
            }

            @Override
            public void onResultSuccess(String msg) {

                Log.e("http", "onResultSuccess: " + msg);

                // The response is read with fastjson as strings. Only code 200 with data 1
                // triggers a reload; code 200 with any other data changes nothing on screen.
                JSONObject json = JSON.parseObject(msg);
                String message = json.getString("msg");
                String code = json.getString("code");
                String data = json.getString("data");
                if (code.equals("200")) {
                    if (data.equals("1")) {
                        loadAccountInfo();
                    }
                } else {
                    // The first occurrence of the word type in the server message is replaced with
                    // the platform name: the we_chat string for type 1, Google for 4 and QQ for
                    // any other type.
                    showTipsText(message.replaceFirst("type", dto.getType() == 1 ? getString(R.string.we_chat) : dto.getType() == 4 ? "Google" : "QQ"));
                }
            }

            @Override
            public void onStarted() {
                // Turns off the base callback's progress flag before super.onStarted runs.
                setShowProgress(false);
                super.onStarted();
            }
        });
    }

    /*取消绑定*/
    public void unbindThirdAccount(int type) {
        RequestParams params = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getPostThirdUnBind);
        params.addParameter("userId", PersonPre.getUserID());
        params.addParameter("token", PersonPre.getUserToken());
        params.addParameter("type", type);
        String from = "1";
        switch (type) {
            case 1:
                from = "3";
                break;
            case 2:
                from = "4";
                break;
            case 4:
                from = "2";
                break;
        }
        FirebaseUtils uti = new FirebaseUtils(mContext);
        uti.getBundle().putString("from", from);
        uti.getBundle().putString("target", "2");
        uti.doLogEvent("event_me_set_account_bind");

        UserHttpHelper.getInstace(this).post(params, new BaseHttpCallBack(this) {
            @Override
            public void onResultError(String msg) {
                super.onResultError(msg);
            }

            @Override
            public void onResultSuccess(String msg) {
                super.onResultSuccess(msg);
                Log.e("com.biblevip.tag", "onResultSuccess: " + msg);
                CommonResponse response = gson.fromJson(msg, CommonResponse.class);
                if (response.getCode() == 200) {
                    if (response.getData() == 1) {
                        loadAccountInfo();
                    }
                } else {
                    showTipsText(response.getMsg());
                }
            }
        });
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        loadAccountInfo();
        context = this;
        if (JudgeUtils.isGooglePlayServicesAvailable(this)) {
            initGoogleSignIn();
            thickCuttingLine.setVisibility(View.GONE);
            thinCuttingLine.setVisibility(View.VISIBLE);
        } else {
            bindGoogleLayout.setVisibility(View.GONE);
            thickCuttingLine.setVisibility(View.VISIBLE);
            thinCuttingLine.setVisibility(View.GONE);
        }
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String TAG = "com.biblevip.tag";
        if (requestCode == 11101 || requestCode == 10102) {
            //qq收摘,必须要
            dismissProgress();
            // Hands the QQ result to the Tencent SDK together with the listener held by
            // WeChatLoginTools, which is how the login started in onClick completes.
            Tencent.onActivityResultData(requestCode, resultCode, data, WeChatLoginTools.getInstance().getQQLoginListener());
        } else if (requestCode == 2101) {
            /*子页面更新*/
            if (null != data) {
                // Sub-screens report a change by returning the extra success set to 1; a missing
                // intent or any other value leaves the screen as it is.
                if (data.getIntExtra("success", 0) == 1) {
                    loadAccountInfo();
                }
            }
        } else if (requestCode == 901) {
            try {
                // Throws ApiException when the intent holds no usable credential, which is handled
                // in the catch below.
                SignInCredential signInCredential = signInClient.getSignInCredentialFromIntent(data);
                String idToken = signInCredential.getGoogleIdToken();
                signInCredential.getId();

                if (idToken != null) {
                    // A Google ID token is a JWT made of header, payload and signature joined by
                    // dots; any other shape shows a request error. A null token does nothing at
                    // all.
                    String[] splitA = idToken.split("\\.");
                    if (splitA.length != 3) {
                        ToastUtil.showMessage(context, getString(R.string.request_wrong));
                        return;
                    }
                    // The payload part is decoded by Tools.doBase64 and read as JSON. sub is the
                    // Google account id sent as bindid, and name and picture fill the dto. Any
                    // parse failure shows the same request error.
                    String json = Tools.doBase64(splitA[1]);
                    org.json.JSONObject jsonObject = null;
                    try {
                        jsonObject = new org.json.JSONObject(json);
                        String googleid = jsonObject.optString("sub");
                        String name = jsonObject.optString("name");
                        String icon = jsonObject.optString("picture");
                        ThirdRegisterDto dto = new ThirdRegisterDto();
                        dto.setType(4);
                        dto.setName(name);
                        dto.setId(googleid);
                        dto.setIcon(icon);
                        /*绑定*/
                        bindThirdAccount(dto);
                    } catch (Exception e) {
                        ToastUtil.showMessage(context, getString(R.string.request_wrong));
                    }
                }


            } catch (ApiException e) {
                Log.e(TAG, "ApiException:" + e.getMessage());
                // Only a user cancel shows a dialog; every other status code is only logged.
                switch (e.getStatusCode()) {
                    case CommonStatusCodes.CANCELED:
                        DialogHelper.showConfirmDialog(mContext, getString(R.string.google_more_canceled));
                        break;
                }
            }
        }

    }
}
