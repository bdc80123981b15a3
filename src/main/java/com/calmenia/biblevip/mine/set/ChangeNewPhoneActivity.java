/*
 * Performs the second step of a phone change. Callers open it through startChangeNewPhone, passing
 * the old phone and its verification code as extras. The user picks an area code, which defaults
 * to 0086 for mainland China. They then request a code for the new number, which starts a
 * 60-second countdown on the send button, and submit both numbers and both codes to rebindPhone.
 * On success the new full number is saved into the stored user JSON, result 2011 is set, and the
 * screen closes.
 */
package com.calmenia.biblevip.mine.set;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.login.CountryCodeActivity;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.AreaCodeItemDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

// 更换新手机
@ContentView(R.layout.activity_change_new_phone)
public class ChangeNewPhoneActivity extends BaseBibleActivity {

    @ViewInject(R.id.phone_con)
    TextView countryCodeView;
    @ViewInject(R.id.phone_show)
    EditText phoneInput;
    @ViewInject(R.id.code_input)
    EditText codeInput;
    @ViewInject(R.id.get_code)
    TextView getCodeView;

    private AreaCodeItemDto areaCode;

    private Gson gson;
    private UserDto userDto;
    //获取验证码剩余时间
    private int second = 60;
    /**
     * These extra keys are shared by startChangeNewPhone, which writes them, and initWidget, which
     * reads them back.
     */
    private static String oldPhoneExtraKey = "extraOldPhone";
    private static String oldCodeExtraKey = "extraOldCode";
    private String oldCode;
    private String oldPhone;

    @Event({R.id.activity_back, R.id.phone_con, R.id.get_code,R.id.complete_change})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.complete_change:
                //没有输入电话
                if (TextUtils.isEmpty(phoneInput.getText())) {
                    showTipsText(getString(R.string.please_input_new_phone));
                    return;
                }
                if (TextUtils.isEmpty(codeInput.getText())) {
                    showTipsText(getString(R.string.please_input_code));
                    return;
                }
                completeChange();
                break;
            case R.id.get_code:
                if (TextUtils.isEmpty(phoneInput.getText())) {
                    showTipsText(getString(R.string.please_input_new_phone));
                    return;
                }
                // With an empty area code, the tap does nothing and shows no tip.
                if (TextUtils.isEmpty(areaCode.getCode())) {
                    break;
                }
                //获取验证码
                requestVerificationCode();
                break;
            case R.id.phone_con:
                startActivityResult(CountryCodeActivity.class, 1001);
                break;
        }
    }

    /**
     * Starts this screen for result with request code 1021, carrying the old phone and old code
     * that rebindPhone needs.
     */
    public static void startChangeNewPhone(Activity currentActivity, String oldPhone, String oldCode) {
        Intent intent = new Intent(currentActivity, ChangeNewPhoneActivity.class);
        intent.putExtra(oldPhoneExtraKey, oldPhone);
        intent.putExtra(oldCodeExtraKey, oldCode);
        currentActivity.startActivityForResult(intent, 1021);
    }

    private void completeChange() {
        // The new number is sent as area code plus digits, for example "0086" + "13812345678" =
        // "008613812345678". The area code is also sent on its own. The same joined string is
        // stored as the user's phone.
        UserHttpHelper.getInstace(this).rebindPhone(PersonPre.getUserID(), PersonPre.getUserToken(),
                oldPhone, oldCode, areaCode.getCode() + phoneInput.getText().toString(),
                codeInput.getText().toString(), areaCode.getCode(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object ext, CommonResponse httpResult) {
                        if (httpResult.getData() == 1) {
                            userDto.setPhone(areaCode.getCode() + phoneInput.getText().toString());
                            PersonPre.saveUserInfo(gson.toJson(userDto));
                            // 2011 is the result code that AccountSafeActivity checks before
                            // reloading the stored user info.
                            ChangeNewPhoneActivity.this.setResult(2011);
                            ChangeNewPhoneActivity.this.finish();
                        }
                    }
                });
    }

    private void requestVerificationCode() {
        UserHttpHelper.getInstace(this).getCode(areaCode.getCode() + phoneInput.getText().toString(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, ChangeNewPhoneActivity.this) {
            @Override
            public void onResultSuccess(Object ext, CommonResponse r) {
                if (r.getData() == 1) {
                    showTipsText(getString(R.string.send_success));
                    // The send button stays disabled until the countdown ends. Removing any queued
                    // tick first keeps a single countdown chain running.
                    getCodeView.setEnabled(false);
                    codeInput.setFocusable(true);
                    codeInput.setFocusableInTouchMode(true);
                    codeInput.requestFocus();
                    InputMethodUtils.show(ChangeNewPhoneActivity.this, codeInput);
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                second--;
                getCodeView.setText(getString(R.string.find_pwd_time, second));
                if (second <= 0) {
                    getCodeView.setEnabled(true);
                    getCodeView.setText(getString(R.string.get_code_again));
                    second = 60;
                } else
                    handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson= new Gson();
        oldCode= getIntent().getStringExtra(oldCodeExtraKey);
        oldPhone=getIntent().getStringExtra(oldPhoneExtraKey);
        // areaCode is null on first setup, so the mainland China default applies. The view shows
        // its Chinese name, while a later pick shows the code instead.
        if (areaCode == null) {
            areaCode = new AreaCodeItemDto();
            areaCode.setCode("0086");
            areaCode.setForName("China");
            areaCode.setZhName("中国大陆");
            countryCodeView.setText("中国大陆");
        }
        // This empty instance is kept only when parsing throws; otherwise the parsed result
        // replaces it.
        userDto = new UserDto();
        try {
            userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (data != null) {
                // A null intent, as on back from the picker, keeps the current area code.
                // Otherwise the picked entry replaces it and the view shows its code.
                areaCode = (AreaCodeItemDto) data.getSerializableExtra("BIBLE_VIPCOUNTRY_CODE");
                countryCodeView.setText(areaCode.getCode());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dropping the queued ticks stops the countdown from touching views after the screen is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
