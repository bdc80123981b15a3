/*
 * Handles a request from another app or a web page for the signed-in user's details. The caller's
 * openId, token and the mode, phone and login flags come either from intent extras (when fromWeb
 * is set) or from a "getuserinfos" data URI. checkJumpService validates them and asks the server
 * to check the service. It then either fetches the user info at once or shows a confirm page, and
 * it may first go through JumpLoginActivity. Every outcome ends in setResultAndFinish, whose
 * result format depends on fromWeb. authPhone is set by the service check and reused by the
 * confirm button and by the login result.
 */
package com.calmenia.biblevip.start;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.ServiceCheckDto;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.resp.ServiceCheckResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_jump)
public class JumpActivity extends BaseBibleActivity {
    public static String logTag = "JumpActivity";


    @ViewInject(R.id.phone_container)
    public LinearLayout phoneContainer;

    @ViewInject(R.id.app_icon)
    public ImageView appIcon;

    @ViewInject(R.id.app_name)
    public TextView appName;

    @ViewInject(R.id.jump_page)
    public LinearLayout jumpPage;

    //不是标记圣经内部跳转，而是来自于web的，因为跳转的参数不同摘出来
    public boolean fromWeb = false;

    /**
     * Extra keys that launch writes and initWidget reads back on the fromWeb path.
     */
    public static String fromWebKey = "extraFromWeb";

    public static String openIdKey = "extraOpenId";

    public static String tokenKey = "extraToken";

    public static String modeKey = "extraMode";

    public static String phoneKey = "extraPhone";

    public static String loginKey = "extraLogin";

    /**
     * Filled in initWidget, from extras or from parseJumpUri; checkJumpService accepts only 16 to
     * 60 characters.
     */
    public String openId;

    /**
     * checkJumpService accepts only 30 to 60 characters.
     */
    public String token;

    /**
     * Created in initWidget and used by every network callback and by setResultAndFinish.
     */
    public Gson gson;


    /**
     * 是否需要手机号，0不需要，1需要
     */
    public int phone;

    /**
     * 是否支持自动登陆，0不支持，1支持
     */
    public int mode;

    /**
     * 未登录时：0跳转登录页，否则直接返回未登录
     */
    public int login;


    /**
     * 授权手机模式
     */
    public int authPhone;


    /**
     * The caller gets request code 102 back. When fromWeb is false, initWidget ignores these
     * extras and parses the intent's data URI instead.
     */
    public static void launch(Activity activity, boolean fromWeb, String openId, String token, int mode, int phone, int login) {
        Intent intent = new Intent(activity, JumpActivity.class);
        intent.putExtra(fromWebKey, fromWeb);
        intent.putExtra(openIdKey, openId);
        intent.putExtra(tokenKey, token);
        intent.putExtra(modeKey, mode);
        intent.putExtra(phoneKey, phone);
        intent.putExtra(loginKey, login);
        activity.startActivityForResult(intent, 102);
    }


    @Event(value = {
            R.id.activity_back,
            R.id.confirm_use
    })
    private void onClick(View v) {
        // Returns early when Tools.isButtonDubleClick500 reports a repeated tap.
        if (Tools.isButtonDubleClick500()) return;
        switch (v.getId()) {
            case R.id.activity_back:
                this.finish();
                break;
            case R.id.confirm_use:
                // Follows the same branching as the automatic path in checkJumpService. A stored
                // user ID fetches the info directly. Otherwise login 0 opens JumpLoginActivity
                // under request code 1036, whose reply onActivityResult handles, and any other
                // login value finishes with code 202.
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    requestUserInfos(PersonPre.getUserID(), PersonPre.getUserToken(), authPhone);
                } else {
                    if (login == 0) {
                        startActivityResult(JumpLoginActivity.class, 1036);
                    } else {
                        setResultAndFinish(202, "用户未登录", null);
                    }
                }
                break;
        }
    }


    public final void requestUserInfos(String userId, String token, int authPhone) {
        // Asks for phone data only as far as both sides allow. With 0/1 flags, phone 1 and
        // authPhone 0 give 0, and only 1 and 1 give 1.
        int phone = Math.min(this.phone, authPhone);
        UserHttpHelper.getInstace(this).openServiceUserInfos(userId, token, phone,
                new BaseHttpCallBack<ServiceCheckResponse>(ServiceCheckResponse.class, this) {

                    @Override
                    public void onResultSuccess(Object requestData, ServiceCheckResponse resp) {
                        // Success returns the response data as JSON, a server failure returns only
                        // code and message, and a transport error returns 402 with the exception
                        // message.
                        setResultAndFinish(resp.getCode(), resp.getMsg(), gson.toJson(resp.getData()));
                    }

                    @Override
                    public void onResultFail(Object requestData, ServiceCheckResponse resp) {
                        setResultAndFinish(resp.getCode(), resp.getMsg(), null);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        setResultAndFinish(402, ex.getMessage(), null);
                    }
                });
    }


    public final void parseJumpUri(Uri uri) {
        // With no URI or an empty path, openId and token stay null, so checkJumpService finishes
        // with 401.
        if (uri == null) return;
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) return;
        // Slashes are stripped, so "/getuserinfos" and "/getuserinfos/" both match; any other path
        // leaves every field unset.
        switch (path.replace("/", "")) {
            case "getuserinfos":
                openId = uri.getQueryParameter("openId");
                token = uri.getQueryParameter("token");
                mode = parseIntParameter(uri, "mode");
                phone = parseIntParameter(uri, "phone");
                login = parseIntParameter(uri, "login");
                break;
        }
    }

    /**
     * A missing, empty or non-numeric value yields 0. For example "mode=abc" gives 0, which means
     * no auto-login.
     */
    private static int parseIntParameter(Uri uri, String name) {
        String value = uri.getQueryParameter(name);
        if (TextUtils.isEmpty(value)) return 0;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }


    public final void checkJumpService() {
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(token)) {
            setResultAndFinish(401, "openId或token不能为空", null);
            return;
        }
        // Both bounds are inclusive: a 16-character openId passes and a 15-character one fails
        // with 401 before any request is sent.
        if ((openId.length() < 16 || openId.length() > 60) || (token.length() < 30 || token.length() > 60)) {
            setResultAndFinish(401, "openId或token不符合规范", null);
            return;
        }
        UserHttpHelper.getInstace(this).checkService(openId, token, new BaseHttpCallBack<ServiceCheckResponse>(ServiceCheckResponse.class, this) {
            @Override
            public void onResultSuccess(Object requestData, ServiceCheckResponse resp) {
                // Converts the untyped data into ServiceCheckDto by serialising it to JSON and
                // parsing it back.
                String serviceCheckJson = gson.toJson(resp.getData());
                try {
                    ServiceCheckDto serviceCheckDto = gson.fromJson(serviceCheckJson, ServiceCheckDto.class);
                    GlideHelper.showJumpImg(JumpActivity.this, serviceCheckDto.getIcon(), appIcon);
                    appName.setText(serviceCheckDto.getName());
                    // Stored so that a later confirm tap or login result requests phone data under
                    // the same limit.
                    authPhone = serviceCheckDto.getAuthPhone();
                    // Auto-login happens only when the caller asks for mode 1 and the service
                    // allows authMode 1; otherwise jumpPage is shown and the flow waits for
                    // confirm_use.
                    if (mode == 1 && serviceCheckDto.getAuthMode() == 1) {
                        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                            requestUserInfos(PersonPre.getUserID(), PersonPre.getUserToken(), serviceCheckDto.getAuthPhone());
                        } else {
                            if (login == 0) {
                                startActivityResult(JumpLoginActivity.class, 1036);
                            } else {
                                setResultAndFinish(202, "用户未登录", null);
                            }
                        }
                    } else {
                        jumpPage.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResultFail(Object requestData, ServiceCheckResponse resp) {
                // Only code 309 keeps the response data in the result; other failures send code
                // and message alone.
                if (resp.getCode() == 309) {
                    setResultAndFinish(resp.getCode(), resp.getMsg(), gson.toJson(resp.getData()));
                } else {
                    setResultAndFinish(resp.getCode(), resp.getMsg(), null);
                }
            }

            @Override
            public void onResultError(String errMsg) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                setResultAndFinish(402, ex.getMessage(), null);
            }
        });
    }

    public final void setResultAndFinish(int code, String msg, String data) {
        // Both branches report RESULT_OK whatever the code, so callers must read the code itself.
        // Web callers get a JSON CommonStringResponse in the "login_result" extra; the others get
        // a content URI as the intent data, with action "1134".
        if (fromWeb) {
            CommonStringResponse commonStringResponse = new CommonStringResponse();
            commonStringResponse.setCode(code);
            commonStringResponse.setMsg(msg);
            commonStringResponse.setData(data);
            Intent intentS = new Intent();
            intentS.putExtra("login_result", gson.toJson(commonStringResponse));
            setResult(RESULT_OK, intentS);
            finish();
        } else {
            String uriString;
            if (!TextUtils.isEmpty(data)) {
                uriString = String.format("content://result_uri?code=%s&msg=%s&data=%s", String.valueOf(code), Uri.encode(msg), Uri.encode(data));
            } else {
                uriString = String.format("content://result_uri?code=%s&msg=%s", String.valueOf(code), Uri.encode(msg));
            }
            Uri resultUri = Uri.parse(uriString);
            setResult(RESULT_OK, new Intent("1134", resultUri));
            finish();
        }
    }


    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // Must exist before checkJumpService runs, because its callbacks serialise with it.
        gson = new Gson();
        fromWeb = getIntent().getBooleanExtra(fromWebKey, false);
        if (fromWeb) {
            openId = getIntent().getStringExtra(openIdKey);
            token = getIntent().getStringExtra(tokenKey);
            mode = getIntent().getIntExtra(modeKey, 0);
            login = getIntent().getIntExtra(loginKey, 0);
            phone = getIntent().getIntExtra(phoneKey, 0);
            Log.e(logTag, "initWidget: " + login);
        } else {
            parseJumpUri(getIntent().getData());
        }
        //0 不需要授权信息的 1需要的
        if (phone == 0) {
            // A phone value of 0 hides the phone section, and any other value shows it.
            phoneContainer.setVisibility(View.GONE);
        } else {
            phoneContainer.setVisibility(View.VISIBLE);
        }

        // Runs last so that the fields from either source are set before validation.
        checkJumpService();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1036:
                // Backing out of the login screen returns no data, so no request is made and no
                // result is sent.
                if (data != null) {
                    String userId = data.getStringExtra("BIBLE_VIPlogin_user_id");
                    String useToken = data.getStringExtra("BIBLE_VIPlogin_user_token");
                    requestUserInfos(userId, useToken, authPhone);
                }
                break;
        }
    }
}
