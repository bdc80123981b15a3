/*
 * Resets a forgotten password by phone or by email, with one input field whose type, hint, length
 * limit and prefill change with the throughPhone flag. initWidget reads the mode and the prefills
 * from the launching intent, then calls refreshInputMode. The get-code button checks the field and
 * requests a verification code, and on success starts a countdown on the handler that keeps the
 * button disabled. The submit button checks the field, the code and the new password, then sends
 * them with the password hashed by Md5Utils. The country chooser returns an area code through
 * onActivityResult, and the phone requests put that code in front of the number.
 */
package com.calmenia.biblevip.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.Md5Utils;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.AreaCodeItemDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.regex.Pattern;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_find_pass)
public class FindPassActivity extends BaseBibleActivity {

    @ViewInject(R.id.country_choose)
    public TextView countryChooseView;
    @ViewInject(R.id.phone_input)
    public EditText phoneInput;
    @ViewInject(R.id.code_input)
    public EditText codeInput;
    @ViewInject(R.id.get_code)
    public TextView getCodeButton;
    @ViewInject(R.id.new_pass)
    public EditText newPassInput;
    @ViewInject(R.id.change_password_method)
    public TextView changePasswordMethodView;

    /**
     * Selected area code. initWidget creates it empty, refreshInputMode fills its code from the
     * intent, and picking a country replaces the whole object.
     */
    public AreaCodeItemDto areaCode;
    public JudgeUtils judgeUtils;
    /**
     * Seconds left before a new code can be requested; the handler resets it to 60 once it reaches
     * zero.
     */
    public int countdown = 60;
    public String email;
    public String phone;
    /**
     * True for phone mode, false for email mode. The change-method view toggles it, and the click
     * handler, refreshInputMode and submitFindPass read it.
     */
    public boolean throughPhone;
    public boolean showTheOtherOption;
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

    /**
     * Clicks are bound through the xUtils Event annotation, and only the view IDs listed here
     * reach this method.
     */
    @Event(value = {R.id.get_code, R.id.find_back, R.id.activity_back, R.id.country_choose, R.id.change_password_method})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code:
                // Phone mode needs a chosen area code and a non-empty number before the format is
                // checked.
                if (throughPhone) {
                    if (areaCode == null) {
                        showTipsId(R.string.please_choose_your_area_code);
                        return;
                    }
                    if (TextUtils.isEmpty(phoneInput.getText())) {
                        showTipsText(getString(R.string.phone_not_null));
                        return;
                    }
                    // "0086" is the area code of mainland China
                    if (areaCode.getCode().equals("0086")) {
                        // An invalid number returns here without a tip from this method;
                        // JudgeUtils alone decides what counts as valid.
                        if (!judgeUtils.isPhoneValid(phoneInput.getText().toString())) {
                            return;
                        }
                    } else {
                        // Any other area code accepts only 7 to 30 digits: 1234567 passes, while
                        // 123456 and 12-34567 fail.
                        if (!areaCode.getCode().equals("0086") && !Pattern.matches("[0-9]{7,30}$", phoneInput.getText().toString())) {
                            showTipsText(getString(R.string.find_pwd_input_phone_digit_tip));
                            return;
                        }
                    }
                    requestPhoneCode();

                } else {
                    // Email mode uses phoneInput to hold the address.
                    if (TextUtils.isEmpty(phoneInput.getText())) {
                        showTipsText(getString(R.string.please_input_email_address));
                        return;
                    }
                    if (!Pattern.matches("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}", phoneInput.getText().toString())) {
                        showTipsText(getString(R.string.please_input_correct_email_address));
                        return;
                    }
                    requestEmailCode();
                }


                break;
            case R.id.find_back:
                if (throughPhone) {
                    if (areaCode == null) {
                        showTipsText(getString(R.string.please_choose_your_area_code));
                        return;
                    }
                    if (TextUtils.isEmpty(phoneInput.getText())) {
                        showTipsText(getString(R.string.phone_not_null));
                        return;
                    }
                    if (TextUtils.isEmpty(codeInput.getText())) {
                        showTipsId(R.string.code_not_empty);
                        return;
                    }
                    // Before submitting, the phone path checks only that the number and code are
                    // present and that JudgeUtils accepts the new password.
                    if (!judgeUtils.isPwdValid(newPassInput.getText().toString())) {
                        return;
                    }
                } else {
                    if (TextUtils.isEmpty(phoneInput.getText())) {
                        showTipsText(getString(R.string.please_input_email_address));
                        return;
                    }
                    if (!Pattern.matches("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}", phoneInput.getText().toString())) {
                        showTipsText(getString(R.string.please_input_correct_email_address));
                        return;
                    }
                    if (TextUtils.isEmpty(codeInput.getText())) {
                        showTipsId(R.string.code_not_empty);
                        return;
                    }
                    if (!judgeUtils.isPwdValid(newPassInput.getText().toString())) {
                        return;
                    }
                }
                submitFindPass();
                break;
            case R.id.activity_back:
                finish();
                break;
            case R.id.country_choose:
                // onActivityResult matches request code 1001 to read back the chosen area code.
                startActivityResult(CountryCodeActivity.class, 1001);
                break;
            case R.id.change_password_method:
                // Toggling reconfigures the field and replaces its text with the email or phone
                // prefill from the intent.
                throughPhone = !throughPhone;
                refreshInputMode();
                break;
        }
    }

    /**
     * Sets up the shared field for the current mode. Email mode hides the area code, limits the
     * text to 125 characters and prefills the email. Phone mode caps the number at 11 characters
     * for 0086 and at 30 otherwise, the same limits onActivityResult applies.
     */
    public void refreshInputMode() {
        if (!throughPhone) {
            phoneInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            countryChooseView.setVisibility(View.GONE);
            phoneInput.setHint(getString(R.string.please_input_email_address));
            phoneInput.setText(email);
            phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(125)});
            changePasswordMethodView.setText(R.string.change_password_through_phone);
        } else {
            // Only an empty code is filled from the area extra, with 0086 as the default, so a
            // code already set on areaCode is kept.
            if (TextUtils.isEmpty(areaCode.getCode())) {
                String areaCodeStr = getIntent().getStringExtra("area");
                if (areaCodeStr == null) {
                    areaCodeStr = "0086";
                }
                areaCode.setCode(areaCodeStr);
            }
            countryChooseView.setVisibility(View.VISIBLE);

            countryChooseView.setText(areaCode.getCode());
            phoneInput.setHint(getString(R.string.please_input_phone));
            phoneInput.setText(phone);
            phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter("0086".equals(areaCode.getCode()) ? 11 : 30)});
            changePasswordMethodView.setText(R.string.change_password_through_email);
            phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        }

    }

    /**
     * Sends the reset in the current mode. The screen closes only when the response has code 200
     * and data 1; otherwise the server message is shown.
     */
    public final void submitFindPass() {
        if (throughPhone) {
            // The account is the area code followed directly by the number, e.g. 0086 and
            // 13800000000 become 008613800000000. The new password is sent as its MD5.
            UserHttpHelper.getInstace(FindPassActivity.this).findPass(areaCode.getCode() + phoneInput.getText().toString(), codeInput.getText().toString(), Md5Utils.stringToMD5(
                    newPassInput.getText().toString()
            ), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, FindPassActivity.this) {
                @Override
                public void onResultSuccess(Object result1, CommonResponse respDto) {
                    if (respDto.getCode() == 200 && respDto.getData() == 1) {
                        showTipsText(getString(R.string.find_back_success));
                        finish();
                    } else {
                        showTipsText(respDto.getMsg());
                    }
                }
            });
        } else {

            // The email path builds its request by hand for the email endpoint, posting the code,
            // the hashed password and the address.
            RequestParams requestParams = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getPostChangePasswordThroughEmail);
            requestParams.addParameter("code", codeInput.getText().toString());
            requestParams.addParameter("pwd", Md5Utils.stringToMD5(
                    newPassInput.getText().toString()
            ));
            requestParams.addParameter("email", phoneInput.getText());
            UserHttpHelper.getInstace(this).post(requestParams, new BaseHttpCallBack(FindPassActivity.this) {
                @Override
                public void onResultError(String error) {
                    super.onResultError(error);
                    BaseResponse baseResponse = FindPassActivity.this.gson.fromJson(error, BaseResponse.class);

                }

                @Override
                public void onResultSuccess(String result) {
                    super.onResultSuccess(result);
                    Log.e("com.biblevip.tag", "onResultSuccess: " + result);
                    // The raw body is parsed here because this callback has no typed response
                    // class.
                    CommonResponse commonResponse = FindPassActivity.this.gson.fromJson(result, CommonResponse.class);
                    if (commonResponse.getCode() == 200 && commonResponse.getData() == 1) {
                        showTipsText(getString(R.string.find_back_success));
                        finish();
                    } else {
                        showTipsText(commonResponse.getMsg());
                    }
                }

            });
        }

    }

    /**
     * Requests a code for the area code joined to the number. Only data equal to 1 counts as sent;
     * it disables the button, moves focus and the keyboard to the code field and restarts the
     * countdown.
     */
    public final void requestPhoneCode() {
        UserHttpHelper.getInstace(FindPassActivity.this).getCode(areaCode.getCode() + phoneInput.getText().toString(),
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, FindPassActivity.this) {
                    @Override
                    public void onResultSuccess(Object result1, CommonResponse respDto) {
                        if (respDto.getData() == 1) {
                            showTipsText(getString(R.string.send_success));
                            getCodeButton.setEnabled(false);
                            codeInput.setFocusable(true);
                            codeInput.setFocusableInTouchMode(true);
                            codeInput.requestFocus();
                            InputMethodUtils.show(FindPassActivity.this, codeInput);
                            // Clearing any pending tick first keeps a single chain running, so
                            // repeated sends do not make the countdown run faster.
                            handler.removeMessages(0);
                            handler.sendEmptyMessageDelayed(0, 1000);
                        }
                    }
                });
    }


    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        judgeUtils = new JudgeUtils(FindPassActivity.this);
        // The mode and the prefills come from the launching intent. Phone mode and showing the
        // switch are the defaults.
        throughPhone = getIntent().getBooleanExtra("throughPhone", true);
        email = getIntent().getStringExtra("email");
        phone = getIntent().getStringExtra("phone");
        showTheOtherOption = getIntent().getBooleanExtra("showTheOtherOption", true);
        areaCode = new AreaCodeItemDto();
        // Codes are limited to 4 characters and new passwords to 20.
        codeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        newPassInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        // This call must come after areaCode is created, because phone mode reads
        // areaCode.getCode().
        refreshInputMode();
        if (!showTheOtherOption) {
            changePasswordMethodView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the country chooser are handled. A null intent keeps the previous area
        // code.
        if (requestCode == 1001 && data != null) {
            areaCode = (AreaCodeItemDto) data.getSerializableExtra("BIBLE_VIPCOUNTRY_CODE");
            countryChooseView.setText(areaCode.getCode());
            if ("0086".equals(areaCode.getCode())) {
                phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            } else {
                phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dropping every queued tick stops the countdown from touching the views after the screen
        // is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Requests an email code by sending the address and a ticket derived from it. Success is
     * handled the same way as in requestPhoneCode.
     */
    public final void requestEmailCode() {
        RequestParams requestParams = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getEmailCode);
        // the ticket is the double MD5 of the address with a fixed suffix
        String pwd = String.format("%scn.com.zny.bible", phoneInput.getText().toString());
        pwd = Md5Utils.stringToMD5(pwd);
        pwd = Md5Utils.stringToMD5(pwd);
        requestParams.addParameter("email", phoneInput.getText().toString());
        requestParams.addParameter("ticket", pwd);
        UserHttpHelper.getInstace(this).get(requestParams, new BaseHttpCallBack<CommonResponse>(CommonResponse.class,FindPassActivity.this) {
            @Override
            public void onResultSuccess(Object result, CommonResponse respDto) {
                if (respDto.getData() == 1) {
                    showTipsText(getString(R.string.send_success));
                    getCodeButton.setEnabled(false);
                    codeInput.setFocusable(true);
                    codeInput.setFocusableInTouchMode(true);
                    codeInput.requestFocus();
                    InputMethodUtils.show(FindPassActivity.this, codeInput);
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        });
    }
}
