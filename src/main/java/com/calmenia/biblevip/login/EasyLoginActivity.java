/*
 * Runs a login screen that signs in with a phone number and SMS code, or through WeChat or QQ, and
 * stores the resulting session locally. initWidget restores the last phone number, area code and
 * any running resend countdown from PersonPre. onClick checks input and hands off to
 * requestSmsCode, loginWithCode or loginWithThird, each of which calls UserHttpHelper and handles
 * the reply in a BaseHttpCallBack. The phone field is set only by the get-code button, and
 * areaCode is shared by all requests and replaced when CountryCodeActivity returns. A successful
 * login saves token, user id, user info, phone and area, posts a "login" MessageEvent on EventBus
 * and closes the screen.
 */
package com.calmenia.biblevip.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.tencent.tauth.Tencent;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.WeChatLoginTools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.AreaCodeItemDto;
import com.calmenia.httplib.dto.ThirdRegisterDto;
import com.calmenia.httplib.dto.WxUserDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.LoginResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_easy_login)
public class EasyLoginActivity extends BaseBibleActivity {

    @ViewInject(R.id.phone_input)
    public EditText phoneInput;
    @ViewInject(R.id.local_text)
    public TextView localText;
    @ViewInject(R.id.code_input)
    public EditText codeInput;
    @ViewInject(R.id.get_code)
    public TextView getCodeButton;
    @ViewInject(R.id.we_chat_login)
    public TextView weChatLoginView;
    @ViewInject(R.id.qq_login)
    public TextView qqLoginView;

    @ViewInject(R.id.login_icon)
    public ImageView loginIcon;
    @ViewInject(R.id.login_name)
    public TextView loginName;

    //获得隐私政策的勾
    @ViewInject(R.id.fast_login_agree)
    public TextView fastLoginAgree;

    /**
     * Built in initWidget with this activity; its isPhoneValid and isCodeValid checks gate the
     * get-code and login buttons.
     */
    public JudgeUtils judgeUtils;
    /**
     * Selected area; its code is prefixed to the number sent to the server and the whole object is
     * saved as JSON after login.
     */
    public AreaCodeItemDto areaCode;
    /**
     * Set only by the get-code button just before requestSmsCode, so it stays null until a code
     * has been asked for on this screen.
     */
    public String phone;
    public Gson gson;
    //获取验证码倒计时
    public int countdown = 60;
    /**
     * Raised by loginWithCode each time the server answers with code 309.
     */
    public int loginFailCount = 0;

    @SuppressLint("HandlerLeak")
    public Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Decrements before displaying, so a fresh 60 first shows 59 one second after the
                // code is sent.
                countdown--;
                getCodeButton.setText(getString(R.string.find_pwd_time, countdown));
                // At zero no further tick is scheduled, the button is re-enabled and countdown is
                // reset to 60 for the next request.
                if (countdown <= 0) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(getString(R.string.get_code_again));
                    countdown = 60;
                } else {
                    timerHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // The privacy checkbox starts ticked, so fast login proceeds unless the user unticks it.
        fastLoginAgree.setSelected(true);
        gson = new Gson();
        judgeUtils = new JudgeUtils(this);
        if (!TextUtils.isEmpty(PersonPre.getPrePhone())) {
            phoneInput.setText(PersonPre.getPrePhone());
        }
        loginIcon.setImageResource(R.drawable.wd_rect_radius_logo);
        loginName.setText(getString(R.string.wd_app_name));
        //初始化区号
        if (!TextUtils.isEmpty(PersonPre.getArea())) {
            try {
                // A malformed saved value is caught and leaves areaCode null, which the fallback
                // below then replaces.
                areaCode = gson.fromJson(PersonPre.getArea(), AreaCodeItemDto.class);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // With no usable saved area, the screen defaults to code 0086.
        if (areaCode == null) {
            areaCode = new AreaCodeItemDto();
            areaCode.setCode("0086");
            areaCode.setForName("China");
            areaCode.setZhName("中国大陆");
        }
        localText.setText(areaCode.getCode());
        //计算当前可发送的间隔
        if (System.currentTimeMillis() - PersonPre.getCodeGetTime() < 60 * 1000) {
            // Example: a code asked for 25.9 s ago gives 25900 / 1000 = 25 after truncation, so
            // countdown becomes 35, the button stays disabled and ticking resumes.
            countdown = (60 - (int) ((System.currentTimeMillis() - PersonPre.getCodeGetTime()) / 1000));
            getCodeButton.setEnabled(false);
            timerHandler.sendEmptyMessageDelayed(0, 1000);
        }
        // The WeChat entry is shown only when that client is detected.
        if (JudgeUtils.isWeixinAvilible(this)) {
            weChatLoginView.setVisibility(View.VISIBLE);
        } else {
            weChatLoginView.setVisibility(View.GONE);
        }
        // QQ availability arrives through a listener, so the entry's visibility is set whenever
        // that callback runs.
        JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
            @Override
            public void onInstalled(boolean isInstalled) {
                if (isInstalled) {
                    qqLoginView.setVisibility(View.VISIBLE);
                } else {
                    qqLoginView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Event({R.id.account_login, R.id.activity_back, R.id.fast_login, R.id.fast_login_user_agreement, R.id.get_code, R.id.local_text, R.id.we_chat_login,
            R.id.fast_login_agree, R.id.qq_login})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.account_login:
                // Switches to LoginRegisterActivity and closes this screen so it is not left
                // underneath.
                startActivityClass(LoginRegisterActivity.class);
                finish();
                break;
            case R.id.activity_back:
                finish();
                break;
            case R.id.get_code:
                if (areaCode == null) {
                    showTipsId(R.string.please_choose_your_area_code);
                    return;
                }
                if (TextUtils.isEmpty(phoneInput.getText())) {
                    showTipsText(getString(R.string.phone_not_null));
                    return;
                }
                // The format check applies only to area 0086; for any other area any non-empty
                // text is accepted.
                if (areaCode.getCode().equals("0086") && !judgeUtils.isPhoneValid(phoneInput.getText().toString())) {
                    return;
                }
                // Captured here so the login uses the number the code went to, even if the field
                // is edited afterwards.
                phone = phoneInput.getText().toString();
                requestSmsCode();
                break;
            case R.id.local_text:
                // Request code 1001 is matched in onActivityResult to read the chosen area.
                startActivityResult(CountryCodeActivity.class, 1001);
                break;
            case R.id.fast_login:
                // Login is refused while the privacy checkbox is unticked.
                if (!fastLoginAgree.isSelected()) {
                    showTipsText("请勾选隐私政策");
                    return;
                }
                if (areaCode == null) {
                    showTipsText(getString(R.string.please_choose_your_area_code));
                    return;
                }
                if (TextUtils.isEmpty(phoneInput.getText())) {
                    showTipsId(R.string.phone_not_null);
                    return;
                }
                if (areaCode.getCode().equals("0086") && !judgeUtils.isPhoneValid(phoneInput.getText().toString())) {
                    return;
                }
                // After the number checks, isCodeValid checks the entered code text before any
                // request is sent.
                if (!judgeUtils.isCodeValid(codeInput.getText().toString())) {
                    return;
                }
                loginWithCode();
                break;
            case R.id.fast_login_user_agreement:
                // The page address is appBaseHost plus /common/Policy_, the ISO form of the saved
                // system language and .html; opening it also logs page_privacy_policy with from
                // set to 2.
                PublicWebActivity.startWithHasDown(this, AppConstants.appBaseHost
                        + "/common/Policy_" + LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) +".html", false);
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.getBundle().putString("from", "2");
                firebaseUtils.doLogEvent("page_privacy_policy");
                break;
            case R.id.fast_login_agree:
                // Toggles the selected state, which the fast-login branch reads as the user's
                // consent.
                if (fastLoginAgree.isSelected()) {
                    fastLoginAgree.setSelected(false);
                } else {
                    fastLoginAgree.setSelected(true);
                }
                break;
            case R.id.we_chat_login:
                // Checked again here because the client may have been removed after initWidget
                // ran.
                if (!JudgeUtils.isWeixinAvilible(this)) {
                    showTipsId(R.string.no_we_chat_notice);
                    return;
                }
                WeChatLoginTools.getInstance().doWeChatLogin(mContext, new WeChatLoginTools.OnBackDataListener() {
                    @Override
                    public void onBackData(WxUserDto wxUserInfo) {
                        // The WeChat profile is copied into a ThirdRegisterDto with type 1, which
                        // loginWithThird uses to pick the id argument.
                        ThirdRegisterDto param = new ThirdRegisterDto();
                        param.setType(1);
                        param.setName(wxUserInfo.getNickname());
                        param.setId(wxUserInfo.getOpenid());
                        param.setIcon(wxUserInfo.getHeadimgurl());
                        param.setCountry(wxUserInfo.getCountry());
                        param.setProvince(wxUserInfo.getProvince());
                        param.setCity(wxUserInfo.getCity());
                        param.setSex(wxUserInfo.getSex());
                        loginWithThird(param);
                    }
                });
                break;
            case R.id.qq_login:
                // QQ availability is checked again at click time before starting the login.
                JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
                    @Override
                    public void onInstalled(boolean isInstalled) {
                        if (isInstalled) {
                            // The progress shown here is dismissed in onActivityResult when the QQ
                            // result comes back.
                            showProgress(getString(R.string.loading));
                            WeChatLoginTools.getInstance().doQQLogin(mContext, new WeChatLoginTools.OnBackDataListener() {
                                @Override
                                public void onBackData(WxUserDto wxUserInfo) {
                                    ThirdRegisterDto param = new ThirdRegisterDto();
                                    // Type 2 marks the QQ profile, so loginWithThird sends its id
                                    // in the second id argument.
                                    param.setType(2);
                                    param.setName(wxUserInfo.getNickname());
                                    param.setId(wxUserInfo.getOpenid());
                                    param.setIcon(wxUserInfo.getHeadimgurl());
                                    param.setCountry(wxUserInfo.getCountry());
                                    param.setProvince(wxUserInfo.getProvince());
                                    param.setCity(wxUserInfo.getCity());
                                    param.setSex(wxUserInfo.getSex());
                                    loginWithThird(param);
                                }
                            });
                        } else {
                            showTipsId(R.string.no_qq_notice);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Puts the id in the first id argument when type is 1 and in the second otherwise, leaving the
     * other empty; for example type 2 with id X sends 2, "", X.
     */
    public final void loginWithThird(ThirdRegisterDto param) {
        UserHttpHelper.getInstace(this).loginThird(param.getType(), param.getType() == 1 ? param.getId() : "", param.getType() != 1 ? param.getId() : "",
                new BaseHttpCallBack<LoginResponse>(LoginResponse.class, this) {
                    @Override
                    public void onResultFail(Object oCall, LoginResponse baseResponse) {
                        // On code 203 the same param is passed to ThirdRegisterActivity instead of
                        // the default failure handling, so the profile is not fetched again.
                        if (baseResponse.getCode() == 203) {
                            ThirdRegisterActivity.launch(EasyLoginActivity.this, param);
                        } else {
                            super.onResultFail(oCall, baseResponse);
                        }
                    }

                    @Override
                    public void onResultSuccess(Object oCall, LoginResponse baseResponse) {
                        // Without data nothing is saved and the screen stays open; with data the
                        // phone field's current text is saved too, even though this login did not
                        // use it.
                        if (baseResponse.getData() != null) {
                            PersonPre.saveUserToken(baseResponse.getData().getToken());
                            PersonPre.saveUserId(baseResponse.getData().getUserId());
                            PersonPre.saveUserInfo(gson.toJson(baseResponse.getData()));
                            PersonPre.savePrePhone(phoneInput.getText().toString());
                            PersonPre.saveArea(gson.toJson(areaCode));
                            // Other screens learn of the login through this EventBus message
                            // before this one closes.
                            EventBus.getDefault().post(new MessageEvent("login"));
                            finish();
                        }
                    }
                });
    }

    public final void loginWithCode() {
        // Like requestSmsCode, this uses the number the code was sent to (the current input when no
        // code was asked for here), and also passes the area code separately.
        UserHttpHelper.getInstace(this).loginCode(areaCode.getCode() + (TextUtils.isEmpty(phone) ? phoneInput.getText().toString() : phone), codeInput.getText().toString(), areaCode.getCode(),
                new BaseHttpCallBack<LoginResponse>(LoginResponse.class, this) {

                    @Override
                    public void onResultFail(Object oCall, LoginResponse baseResponse) {
                        // The default failure handling runs first; only code 309 is counted
                        // afterwards.
                        super.onResultFail(oCall, baseResponse);
                        if (baseResponse.getCode() == 309) {
                            loginFailCount++;
                        }
                    }

                    @Override
                    public void onResultSuccess(Object t, LoginResponse baseResponse) {
                        // Stores the same session fields as the third-party login, then announces
                        // the login and closes.
                        PersonPre.saveUserToken(baseResponse.getData().getToken());
                        PersonPre.saveUserId(baseResponse.getData().getUserId());
                        PersonPre.saveUserInfo(gson.toJson(baseResponse.getData()));
                        PersonPre.savePrePhone(phoneInput.getText().toString());
                        PersonPre.saveArea(gson.toJson(areaCode));
                        EventBus.getDefault().post(new MessageEvent("login"));
                        finish();
                    }
                });
    }

    public final void requestSmsCode() {
        // Area code and number are joined with no separator, so 0086 and 123456 are sent as
        // 0086123456.
        UserHttpHelper.getInstace(this).getCode(areaCode.getCode() + phone, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

            @Override
            public void onResultSuccess(Object t, CommonResponse baseResponse) {
                // Only data equal to 1 counts as sent; any other reply leaves the button enabled
                // and starts no countdown.
                if (baseResponse.getData() == 1) {
                    showTipsText(getString(R.string.send_success));
                    getCodeButton.setEnabled(false);
                    codeInput.setFocusable(true);
                    codeInput.setFocusableInTouchMode(true);
                    codeInput.requestFocus();
                    // The send time lets initWidget resume the countdown if the screen is reopened
                    // within a minute.
                    PersonPre.saveCodeGetTime(System.currentTimeMillis());
                    InputMethodUtils.show(EasyLoginActivity.this, codeInput);
                    // Pending ticks are cleared first so a restart never leaves two chains
                    // running.
                    timerHandler.removeMessages(0);
                    timerHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for these request codes close the progress shown before doQQLogin and are handed
        // to the Tencent SDK with the listener held by WeChatLoginTools.
        if (requestCode == 11101 || requestCode == 10102) {
            dismissProgress();
            Tencent.onActivityResultData(requestCode, resultCode, data, WeChatLoginTools.getInstance().getQQLoginListener());
        } else if (requestCode == 1001) {
            // A result without data leaves the previously selected area in place.
            if (data != null) {
                areaCode = (AreaCodeItemDto) data.getSerializableExtra("BIBLE_VIPCOUNTRY_CODE");
                localText.setText(areaCode.getCode());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pending ticks are removed so no tick updates the button after the activity is destroyed.
        timerHandler.removeMessages(0);
        super.onDestroy();
    }
}
