/*
 * Phone-number login through a verification code, opened by JumpActivity for a result. The user
 * picks an area code (0086 by default) and requests a code, which starts a 60-second countdown on
 * the get-code button through the handler. Logging in with that code stores the credentials
 * through PersonPre and returns the user ID and token as extras. JumpActivity's onActivityResult
 * reads those extras back under request code 1036. The phone field is set only when a code is
 * requested, so login sends the number the code went to.
 */
package com.calmenia.biblevip.start;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.login.CountryCodeActivity;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.AreaCodeItemDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.LoginResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_jump_login)
public class JumpLoginActivity extends BaseBibleActivity {
    @ViewInject(R.id.country_choose)
    public TextView countryChoose;

    @ViewInject(R.id.phone_input)
    public EditText phoneInput;

    @ViewInject(R.id.code_input)
    public EditText codeInput;

    @ViewInject(R.id.get_code)
    public TextView getCodeView;

    public AreaCodeItemDto areaCode;
    public String phone;

    public JudgeUtils judgeUtils;
    /**
     * Seconds left before another code may be requested. Each handler tick lowers it by one, and
     * it is reset to 60 when it reaches 0.
     */
    public int countdown = 60;
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message of type 0 shows the remaining seconds and schedules the next one after
            // 1000 ms. Starting from 60, the button is enabled again after 60 ticks.
            if (msg.what == 0) {
                countdown--;
                getCodeView.setText(getString(R.string.find_pwd_time, countdown));
                if (countdown <= 0) {
                    getCodeView.setEnabled(true);
                    getCodeView.setText(getString(R.string.get_code_again));
                    countdown = 60;
                } else {
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

    public Gson gson;

    @Event(value = {
            R.id.activity_back,
            R.id.country_choose,
            R.id.fast_login,
            R.id.get_code
    })
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                this.finish();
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

                // Only the 0086 area code gets a format check; other codes need just a non-empty
                // number.
                if (areaCode.getCode().equals("0086")) {
                    if (!judgeUtils.isPhoneValid(phoneInput.getText().toString())) {
                        return;
                    }
                }
                // Captured here and used by login, so editing the input after requesting a code
                // does not change the number sent at login.
                phone = phoneInput.getText().toString();
                sendCode();
                break;
            case R.id.country_choose:
                startActivityResult(CountryCodeActivity.class, 1001);
                break;
            case R.id.fast_login:
                if (areaCode == null) {
                    showTipsText(getString(R.string.please_choose_your_area_code));
                    return;
                }

                if (TextUtils.isEmpty(phoneInput.getText())) {
                    showTipsId(R.string.phone_not_null);
                    return;
                }
                if (areaCode.getCode().equals("0086")) {
                    if (!judgeUtils.isPhoneValid(phoneInput.getText().toString())) {
                        return;
                    }
                }

                if (!judgeUtils.isCodeValid(codeInput.getText().toString())) {
                    return;
                }
                // Blocks login until a code has been requested on this screen.
                if (TextUtils.isEmpty(phone)) {
                    showTipsId(R.string.please_get_code_before_login);
                    return;
                }
                login();
                break;
        }
    }


    public final void login() {
        // The account is the area code joined to the number, for example "0086" + "123456" gives
        // "0086123456"; the area code is also sent on its own.
        UserHttpHelper.getInstace(this).loginCode(areaCode.getCode() + phone,
                codeInput.getText().toString(), areaCode.getCode(), new BaseHttpCallBack<LoginResponse>(LoginResponse.class, this) {

                    @Override
                    public void onResultSuccess(Object requestData, LoginResponse resp) {
                        PersonPre.saveUserToken(resp.getData().getToken());
                        PersonPre.saveUserId(resp.getData().getUserId());
                        PersonPre.saveUserInfo(gson.toJson(resp.getData()));
                        PersonPre.savePrePhone(phone);
                        PersonPre.saveArea(gson.toJson(areaCode));
                        PersonPre.saveHasOutLogin(true);
                        Intent intent = new Intent();
                        // These extra names must match the ones JumpActivity.onActivityResult
                        // reads.
                        intent.putExtra("BIBLE_VIPlogin_user_id", resp.getData().getUserId());
                        intent.putExtra("BIBLE_VIPlogin_user_token", resp.getData().getToken());
                        setResult(RESULT_OK, intent);//回到回调activity，在onActivityResult()拿到数据
                        finish();
                    }
                });
    }


    public final void sendCode() {
        UserHttpHelper.getInstace(this).getCode(areaCode.getCode() + phone, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object requestData, CommonResponse resp) {
                // Only a data value of 1 counts as sent; any other value leaves the button enabled
                // with no countdown.
                if (resp.getData() == 1) {
                    showTipsText(getString(R.string.send_success));
                    getCodeView.setEnabled(false);
                    codeInput.setFocusable(true);
                    codeInput.setFocusableInTouchMode(true);
                    codeInput.requestFocus();
                    InputMethodUtils.show(JumpLoginActivity.this, codeInput);
                    // Clears any pending tick first, so a repeated request never runs two chains
                    // that would count down twice as fast.
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        });
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        judgeUtils = new JudgeUtils(this);
        // A default area code keeps areaCode non-null from the start, so the null checks in
        // onClick pass until a picker result replaces it.
        areaCode = new AreaCodeItemDto();
        areaCode.setCode("0086");
        areaCode.setForName("China");
        areaCode.setZhName("中国大陆");
        countryChoose.setText(areaCode.getCode());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (data != null) {
                // The country picker returns a serialised AreaCodeItemDto under
                // "BIBLE_VIPCOUNTRY_CODE"; when no data comes back, the current code is kept.
                areaCode = (AreaCodeItemDto) data.getSerializableExtra("BIBLE_VIPCOUNTRY_CODE");
                countryChoose.setText(areaCode.getCode());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops pending countdown messages so the handler does not update views after the activity
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
