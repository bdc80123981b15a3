/*
 * Binds a third-party account to a phone number, registers it with an SMS code, and then logs in
 * with the third-party id. launch passes a ThirdRegisterDto. initWidget reads it, sets
 * isWeChatLogin from its type, sets a default area code and resumes any running resend countdown.
 * get_code sends a code to the area code plus phone and starts countdownHandler, which ticks once
 * a second. complete_register validates input and calls requestRegister, which chains to
 * requestThirdLogin on success. requestThirdLogin stores the session, posts a "login" event, sets
 * result 2001 and finishes.
 */
package com.calmenia.biblevip.login;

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
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.Md5Utils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.AreaCodeItemDto;
import com.calmenia.httplib.dto.ThirdRegisterDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.LoginResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register_third)
public class ThirdRegisterActivity extends BaseBibleActivity {
    /**
     * Extra key: launch writes the DTO under it and initWidget reads it back.
     */
    public static String EXTRA_THIRD_DATA = "extraThirdData";
    @ViewInject(R.id.top_title)
    public TextView titleView;
    @ViewInject(R.id.phone_input)
    public EditText phoneInput;
    @ViewInject(R.id.phone_con)
    public TextView countryCodeView;
    @ViewInject(R.id.third_notice)
    public TextView thirdNoticeView;
    @ViewInject(R.id.code_input)
    public EditText codeInput;

    public JudgeUtils judgeUtils;
    public AreaCodeItemDto areaCodeItem;//地区编号
    public String phoneNumber;
    /**
     * Seconds left before the code can be resent. It goes back to 60 after reaching zero, and
     * initWidget may start it lower.
     */
    public int countdownSeconds = 60;
    public ThirdRegisterDto thirdRegisterDto;//登录数据
    /**
     * True only when the DTO type is 1. It decides which of the two id arguments gets the
     * third-party id.
     */
    public boolean isWeChatLogin;//是否是微信登录
    public Gson gson;

    @ViewInject(R.id.get_code)
    public TextView getCodeButton;//获取验证码

    /**
     * thirdDto must not be null, because initWidget calls getType on it without a check.
     */
    public static void launch(Activity activity, ThirdRegisterDto thirdDto) {
        Intent intent = new Intent(activity, ThirdRegisterActivity.class);
        intent.putExtra(EXTRA_THIRD_DATA, thirdDto);
        activity.startActivityForResult(intent, 1014);
    }

    @Event(value = {R.id.activity_back, R.id.get_code, R.id.complete_register, R.id.phone_con})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.complete_register:
                // Checks run in order: area code, phone, then code. If isCodeValid returns false,
                // this method does nothing more.
                if (areaCodeItem == null) {
                    showTipsText(getString(R.string.please_choose_your_area_code));
                    return;
                }
                if (TextUtils.isEmpty(phoneInput.getText())) {
                    showTipsId(R.string.phone_not_null);
                    return;
                }
                if (!judgeUtils.isCodeValid(codeInput.getText().toString()))
                    return;
                requestRegister();
                break;
            case R.id.get_code:
                if (areaCodeItem == null) {
                    showTipsId(R.string.please_choose_your_area_code);
                    return;
                }
                if (TextUtils.isEmpty(phoneInput.getText())) {
                    showTipsId(R.string.phone_not_null);
                    return;
                }
                // phoneNumber is captured only here, so the code goes to the number typed at send
                // time. requestRegister reads the input again, so an edit after sending changes
                // the number that is registered.
                phoneNumber = phoneInput.getText().toString();
                requestVerifyCode();
                break;
            case R.id.phone_con:
                // Request code 1001 must match the check in onActivityResult, or the chosen area
                // is ignored.
                startActivityResult(CountryCodeActivity.class, 1001);
                break;
        }
    }

    /**
     * 第三方页面登录
     */
    public final void requestThirdLogin() {
        // The id goes in the first id argument for type 1 and in the second otherwise; the unused
        // slot gets "". For example, type 1 with id "x" passes ("x", "").
        UserHttpHelper.getInstace(this).loginThird(thirdRegisterDto.getType(), isWeChatLogin ? thirdRegisterDto.getId() : "",
                !isWeChatLogin ? thirdRegisterDto.getId() : "", new BaseHttpCallBack<LoginResponse>(LoginResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object szTag, LoginResponse response) {
                        // Nothing is saved when data is null, and the screen stays open. The phone
                        // and the area JSON are stored with the session.
                        if (response.getData() != null) {
                            PersonPre.saveUserId(response.getData().getUserId());
                            PersonPre.saveUserToken(response.getData().getToken());
                            PersonPre.saveUserInfo(gson.toJson(response.getData()));
                            PersonPre.savePrePhone(phoneInput.getText().toString());
                            PersonPre.saveArea(gson.toJson(areaCodeItem));
                            EventBus.getDefault().post(new MessageEvent("login"));
                            setResult(2001);
                            finish();
                        }
                    }
                });
    }

    /**
     * 获取验证码操作
     */
    public final void requestVerifyCode() {
        // The number sent is the area code joined directly to the phone with no separator, e.g.
        // "0086" + "123456" gives "0086123456".
        UserHttpHelper.getInstace(this).getCode(areaCodeItem.getCode() + phoneNumber, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object szTag, CommonResponse response) {
                // Only a data value of 1 counts as sent; any other value leaves the button enabled
                // and no countdown starts.
                if (response.getData() == 1) {
                    showTipsText(getString(R.string.send_success));
                    getCodeButton.setEnabled(false);
                    codeInput.setFocusable(true);
                    codeInput.setFocusableInTouchMode(true);
                    codeInput.requestFocus();
                    // The saved send time lets initWidget resume the countdown when the screen is
                    // opened again.
                    PersonPre.saveCodeGetTime(System.currentTimeMillis());
                    InputMethodUtils.show(ThirdRegisterActivity.this, codeInput);
                    // Clearing pending ticks first keeps a repeat send from running two chains,
                    // which would make the count drop twice per second.
                    countdownHandler.removeMessages(0);
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        });
    }

    /**
     * 请求注册操作
     */
    public final void requestRegister() {
        // The password is the MD5 of 20 fresh random characters and is never shown. The follow-up
        // login uses the third-party id, not this password.
        UserHttpHelper.getInstace(this).register(thirdRegisterDto.getType(), areaCodeItem.getCode() + phoneInput.getText().toString(),
                areaCodeItem.getCode(), codeInput.getText().toString(), isWeChatLogin ? thirdRegisterDto.getId() : "", !isWeChatLogin ? thirdRegisterDto.getId() : "",
                Md5Utils.stringToMD5(NumSetUtils.getRandomString(20)), thirdRegisterDto.getName(),
                thirdRegisterDto.getIcon(), thirdRegisterDto.getSex(), "",
                thirdRegisterDto.getProvince(), thirdRegisterDto.getCity(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object szTag, CommonResponse response) {
                        // Registration counts only when data is 1, and only then does login run.
                        if(response.getData() == 1){
                            requestThirdLogin();
                        }
                    }
                });
    }

    /**
     * Each message with what 0 takes one second off and schedules the next until zero. From 60,
     * sixty ticks later the button is re-enabled with the "get again" text and the count is reset
     * to 60.
     */
    @SuppressLint("HandlerLeak")
    public Handler countdownHandler = new Handler() {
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

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        thirdRegisterDto = (ThirdRegisterDto) getIntent().getSerializableExtra(EXTRA_THIRD_DATA);
        // Type 1 is labelled as WeChat and every other type as QQ. Both branches set the same
        // notice text.
        if (thirdRegisterDto.getType() == 1) {
            isWeChatLogin = true;
            thirdNoticeView.setText(R.string.please_input_your_phone_code);
            titleView.setText(getString(R.string.we_chat_login));
        } else {
            isWeChatLogin = false;
            thirdNoticeView.setText(R.string.please_input_your_phone_code);
            titleView.setText(getString(R.string.qq_login));
        }
        judgeUtils = new JudgeUtils(this);
        // Sets a default area item so both buttons pass the null check before the user picks a
        // country.
        if (areaCodeItem == null) {
            areaCodeItem = new AreaCodeItemDto();
            areaCodeItem.setCode("0086");
            areaCodeItem.setForName("China");
            areaCodeItem.setZhName("\u4e2d\u56fd\u5927\u9646");
            countryCodeView.setText("0086");
        }
        // Resumes a countdown that is still running. If the code was sent 20 s ago, this sets 60 −
        // 20 = 40, and the first tick one second later shows 39.
        if (System.currentTimeMillis() - PersonPre.getCodeGetTime() < 60 * 1000) {
            countdownSeconds = 60 - (int) ((System.currentTimeMillis() - PersonPre.getCodeGetTime()) / 1000);
            getCodeButton.setEnabled(false);
            countdownHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (data != null) {
                // A null result leaves the current area unchanged.
                areaCodeItem = (AreaCodeItemDto) data.getSerializableExtra("BIBLE_VIPCOUNTRY_CODE");
                countryCodeView.setText(areaCodeItem.getCode());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dropping pending ticks stops handleMessage from touching views after the activity is
        // destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
