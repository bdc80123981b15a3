/*
 * Shows the signed-in user's phone number in masked form, sends a verification code to it, and
 * checks the code the user types before opening ChangeNewPhoneActivity with that phone and the
 * code. The user record is parsed from the JSON in PersonPre during initWidget, and both network
 * calls use its phone. A Handler runs a 60-second countdown on the get-code button after each
 * successful send, and onDestroy drops its pending ticks.
 */
package com.calmenia.biblevip.mine.set;

import android.annotation.SuppressLint;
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
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_change_phone)
public class ChangePhoneActivity extends BaseBibleActivity {

    @ViewInject(R.id.code_input)
    EditText codeInput;
    @ViewInject(R.id.phone_show)
    TextView phoneShow;
    @ViewInject(R.id.get_code)
    TextView getCodeButton;

    Gson gson;

    private UserDto userInfo;

    /**
     * Seconds left before the get-code button can be used again; it starts at 60 and is set back
     * to 60 when the countdown ends.
     */
    private int countdownSeconds = 60;

    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                countdownSeconds--;
                getCodeButton.setText(getString(R.string.find_pwd_time, countdownSeconds));

                if (countdownSeconds <= 0) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(getString(R.string.get_code_again));
                    countdownSeconds = 60;
                } else {
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

    @Event({R.id.activity_back, R.id.get_code, R.id.next_step})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.get_code:
                sendVerificationCode();
                break;
            case R.id.next_step:
                // An empty code stops here with a tip, and no request is sent.
                if (TextUtils.isEmpty(codeInput.getText())) {
                    showTipsText(getString(R.string.code_not_empty));
                    return;
                }

                BaseHttpCallBack<CommonResponse> baseHttpCallBack = new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object result, CommonResponse responseResult) {
                        // Only a response data value of 1 moves on; any other value leaves the
                        // user on this screen.
                        if (responseResult.getData() == 1) {
                            ChangeNewPhoneActivity.startChangeNewPhone(ChangePhoneActivity.this, userInfo.getPhone(), codeInput.getText().toString());
                        }
                    }
                };
                UserHttpHelper.getInstace(this).checkCode(userInfo.getPhone(), codeInput.getText().toString(), 1, baseHttpCallBack);
                break;

        }
    }

    private void sendVerificationCode() {
        BaseHttpCallBack<CommonResponse> baseHttpCallBack = new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object result, CommonResponse responseResult) {
                if (responseResult.getData() == 1) {
                    showTipsText(getString(R.string.send_success));
                    // The button stays disabled until the countdown in the handler reaches 0.
                    getCodeButton.setEnabled(false);
                    codeInput.setFocusable(true);
                    codeInput.setFocusableInTouchMode(true);
                    codeInput.requestFocus();
                    InputMethodUtils.show(ChangePhoneActivity.this, codeInput);
                    // Any queued tick is removed first so that only one tick chain runs; otherwise
                    // a second send would make the count fall twice per second.
                    countdownHandler.removeMessages(0);
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        };
        UserHttpHelper.getInstace(this).getCode(userInfo.getPhone(), baseHttpCallBack);
    }

    /**
     * Keeps the first six characters and the last four with four asterisks between them; null, or
     * a string shorter than seven, comes back unchanged. For 13812345678 the result is
     * 138123****5678.
     */
    private String maskPhone(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        } else {
            String replacement = "****";
            return phone.substring(0, 6) + replacement + phone.substring(phone.length() - 4, phone.length());
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

        gson = new Gson();
        // A default UserDto is set first, so userInfo still holds an object if parsing throws.
        userInfo = new UserDto();
        try {
            userInfo = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        }catch (Exception e){
            e.printStackTrace();
        }

        phoneShow.setText(maskPhone(userInfo.getPhone()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a started activity returns result code 2011, the same code is handed back to this
        // screen's caller and this screen closes.
        if (resultCode == 2011){
            setResult(2011);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Clearing every queued message stops countdown ticks from touching the button after the
        // activity is gone.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
