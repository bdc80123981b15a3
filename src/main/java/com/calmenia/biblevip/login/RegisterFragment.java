/*
 * Runs phone-number sign-up: the user picks an area code, requests an SMS verification code, then
 * submits a password and that code, and a successful registration immediately logs in with the
 * same credentials and stores the session. A Handler runs a 60-second resend countdown on the
 * get-code button. The time of the last code request is persisted so the countdown resumes if the
 * fragment is rebuilt. initWidget must run before any click, since it creates gson, judgeUtils and
 * the default area code.
 */
package com.calmenia.biblevip.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.Md5Utils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.AreaCodeItemDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.LoginResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout and the annotated views are injected by xUtils, so the view fields are only usable
 * after injection, from initWidget onward.
 */
@ContentView(R.layout.fragment_register)
public class RegisterFragment extends BaseFragment {
    @ViewInject(R.id.phone_input)
    public EditText phoneInput;
    @ViewInject(R.id.country_choose)
    public TextView countryChoose;
    @ViewInject(R.id.code_input)
    public EditText codeInput;
    @ViewInject(R.id.get_code)
    public TextView getCodeButton;
    @ViewInject(R.id.pass_input)
    public EditText passInput;
    @ViewInject(R.id.register_agree)
    public TextView registerAgree;
    /**
     * Defaults to 0086 in initWidget and is replaced by the country picker's result; its code is
     * prefixed to the phone digits for every request.
     */
    public AreaCodeItemDto areaCode;
    /**
     * Seconds left before another code can be requested; reset to 60 when the countdown ends.
     */
    public int countdown = 60;
    public Gson gson;
    public JudgeUtils judgeUtils;
    /**
     * The number the last code request was made for; register_button refuses to continue if the
     * phone field no longer matches it.
     */
    public String phoneNumber;

    /**
     * Each message 0 is one tick: the label shows the new value, and the handler either
     * reschedules itself one second later or re-enables the button once the count reaches zero.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                countdown--;
                getCodeButton.setText(getString(R.string.find_pwd_time, countdown));
                if (countdown <= 0) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(getString(R.string.get_code_again));
                    countdown = 60;
                } else {
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

    @Event({R.id.country_choose, R.id.get_code, R.id.register_agree, R.id.register_button,R.id.user_agreement})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.country_choose:
                // Request code 1001 is matched in onActivityResult to read the chosen area.
                startActivityResult(1001, CountryCodeActivity.class);
                break;
            case R.id.get_code:
                if (areaCode == null) {
                    showTips(R.string.please_choose_your_area_code);
                    return;
                }
                if (TextUtils.isEmpty(phoneInput.getText())) {
                    showTips(getString(R.string.phone_not_null));
                    return;
                }

                // Format validation only applies to 0086 numbers; other areas pass with any
                // non-empty input.
                if (areaCode.getCode().equals("0086") && !judgeUtils.isPhoneValid(phoneInput.getText().toString())) {
                    return;
                }
                phoneNumber = phoneInput.getText().toString();
                sendCode();
                break;
            case R.id.register_agree:
                // Toggles the agreement checkbox by its selected state, which register_button
                // reads as consent.
                if (registerAgree.isSelected()) {
                    registerAgree.setSelected(false);
                } else {
                    registerAgree.setSelected(true);
                }
                break;
            case R.id.register_button:
                if(!registerAgree.isSelected()){
                    showTips("请勾选隐私政策");
                    return;
                }
                if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                    showTips(R.string.phone_not_null);
                    return;
                }
                // The checks run in order, and each failing check stops the submit: consent,
                // non-empty phone, format, same number as the code request, password, then code.
                if (areaCode.getCode().equals("0086") && !judgeUtils.isPhoneValid(phoneInput.getText().toString())) {
                    return;
                }
                if (!phoneInput.getText().toString().equals(phoneNumber)) {
                    showTips(getString(R.string.please_not_change_phone));
                    return;
                }

                if (!judgeUtils.isPwdValid(passInput.getText().toString())) {
                    return;
                }

                if (!judgeUtils.isCodeValid(codeInput.getText().toString())) {
                    return;
                }
                Tools.getCloseAndKeyborad(getHostActivity());
                register();
                break;
            case R.id.user_agreement:
                // Opens the policy page chosen by the current system language's ISO code and logs
                // a page_privacy_policy analytics event tagged with from set to 2.
                PublicWebActivity.startWithHasDown(getContext(), AppConstants.appBaseHost + "/common/Policy_"+ LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) +".html",false);
                FirebaseUtils firebaseUtils = new FirebaseUtils(getContext());
                firebaseUtils.getBundle().putString("from","2");
                firebaseUtils.doLogEvent("page_privacy_policy");
                break;
        }
    }

    /**
     * 登录请求
     */
    public final void login() {

        // Sends the area code joined to the phone digits, for example "0086" followed by the typed
        // number, and the MD5 hash of the password, matching what register submitted.
        UserHttpHelper.getInstace(getContext()).login(areaCode.getCode() + phoneInput.getText().toString(),
                Md5Utils.stringToMD5(passInput.getText().toString()),
                new BaseHttpCallBack<LoginResponse>(LoginResponse.class, getContext()) {
                    @Override
                    public void onResultSuccess(Object tag, LoginResponse response) {
                        // A null data payload leaves the user on this screen without any message
                        // from this callback.
                        if (response.getData() != null) {
                            PersonPre.saveUserId(response.getData().getUserId());
                            PersonPre.saveUserToken(response.getData().getToken());
                            PersonPre.saveUserInfo(gson.toJson(response.getData()));
                            PersonPre.savePrePhone(phoneInput.getText().toString());
                            PersonPre.saveArea(gson.toJson(areaCode));
                            PersonPre.saveArea(gson.toJson(areaCode));
                            // Other subscribers learn of the login through the "login" event; the
                            // host is closed only when it is a LoginRegisterActivity.
                            EventBus.getDefault().post(new MessageEvent("login"));
                            if (getHostActivity() instanceof LoginRegisterActivity) {
                                ((LoginRegisterActivity) getHostActivity()).finishActivity();
                            }

                        }
                    }
                });
    }


    /**
     * 发送验证码
     */
    public final void sendCode() {
        UserHttpHelper.getInstace(getContext()).getCode(areaCode.getCode() + phoneNumber,
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                    @Override
                    public void onResultSuccess(Object tag, CommonResponse response) {
                        // Only a data value of 1 counts as success; any other value leaves the
                        // button enabled and starts no countdown.
                        if (response.getData() == 1) {
                            showTips(getString(R.string.send_success));
                            getCodeButton.setEnabled(false);
                            codeInput.setFocusable(true);
                            codeInput.setFocusableInTouchMode(true);
                            codeInput.requestFocus();
                            // This timestamp lets initWidget resume the countdown if the fragment
                            // is recreated within the minute.
                            PersonPre.saveCodeGetTime(System.currentTimeMillis());
                            InputMethodUtils.show(getContext(), codeInput);
                            // Clearing pending ticks first keeps a single tick chain, so the count
                            // cannot drop by two per second.
                            handler.removeMessages(0);
                            handler.sendEmptyMessageDelayed(0, 1000);

                        }
                    }
                });

    }

    /**
     * 注册请求
     */
    public final void register() {
        // Passes the full number, the area code, the typed code and the hashed password; the
        // remaining arguments are left empty, null or -1.
        UserHttpHelper.getInstace(getContext()).register(0, areaCode.getCode() + phoneInput.getText().toString(), areaCode.getCode(),
                codeInput.getText().toString(), null, null, Md5Utils.stringToMD5(passInput.getText().toString()),
                "", null, -1, null, null, null,
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                    @Override
                    public void onResultSuccess(Object tag, CommonResponse response) {
                        // On success the user is logged in straight away via login(), which reads
                        // the same phone and password fields.
                        if (response.getData() == 1) {
                            showTips(getString(R.string.register_success));
                            login();
                        }
                    }
                });
    }


    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        gson = new Gson();
        judgeUtils = new JudgeUtils(getContext());
        areaCode = new AreaCodeItemDto();
        // China is the default area, so the 0086 format checks apply until another country is
        // chosen.
        areaCode.setCode("0086");
        areaCode.setForName("China");
        areaCode.setZhName("中国大陆");
        countryChoose.setText(areaCode.getCode());
        // Consent starts pre-selected, so register_button passes its first check unless the user
        // unticks it.
        registerAgree.setSelected(true);
        if (System.currentTimeMillis() - PersonPre.getCodeGetTime() < 60000) {
            // Restores the remaining time from the stored timestamp; for example, 15 s after the
            // last request this gives 60 - 15 = 45, and the first tick a second later shows 44.
            countdown = 60 - (int) ((System.currentTimeMillis() - PersonPre.getCodeGetTime()) / 1000);
            getCodeButton.setEnabled(false);
            handler.sendEmptyMessageDelayed(0, 1000);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns null data, which leaves the current area unchanged.
        if (requestCode == 1001 && data != null) {
            areaCode = (AreaCodeItemDto) data.getSerializableExtra("BIBLE_VIPCOUNTRY_CODE");
            countryChoose.setText(areaCode.getCode());
        }
    }

    @Override
    public void onDestroy() {
        // Dropping pending ticks stops the handler from updating the button after the fragment is
        // destroyed.
        handler.removeMessages(0);
        super.onDestroy();
    }


}
