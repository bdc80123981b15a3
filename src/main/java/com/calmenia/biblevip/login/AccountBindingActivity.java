/*
 * Lets a user who signed in through a third-party service either link that identity to an existing
 * account or skip linking and sign in with the third-party identity alone. The third-party profile
 * arrives as a JSON string in the launching intent and is kept for every later request. One dialog
 * is reused for three modes: account and password, phone and SMS code, or email and code. The
 * chosen mode sets the dialog's fields and decides which login request performLogin sends. A
 * successful login leads to bindAccount, then loadUserInfo, which stores the session and closes
 * the screen; skipping goes straight from loginWithThirdParty to loadUserInfo.
 */
package com.calmenia.biblevip.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.AreaCodeItemDto;
import com.calmenia.httplib.dto.ThirdRegisterDto;
import com.calmenia.httplib.dto.loginV2.UserIdTokenDto;
import com.calmenia.httplib.dto.loginV2.UserInfoDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.VideoCommonResponse;
import com.calmenia.httplib.utils.Md5Utils;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.lang.reflect.Type;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Screen shown after a third-party sign-in. Its state lives in instance fields that the click
 * handlers, the network callbacks and the countdown handler all share, so the dialog's views must
 * exist before any mode button is handled.
 */
@ContentView(R.layout.activity_account_binding)
public class AccountBindingActivity extends BaseBibleActivity {

    /**
     * 通过第三方登录后 绑定账号 页面
     */


    @ViewInject(R.id.back_img)
    public ImageView back_img;

    public Context context;
    /**
     * Third-party profile parsed in initWidget. Its type, id, name, sex, location, icon and sign
     * fields feed loginWithThirdParty and bindAccount.
     */
    public ThirdRegisterDto thirdRegisterDto;
    /**
     * Single dialog built once in initDialog and reconfigured by onClick for each binding mode. It
     * is dismissed on close, or by loadUserInfo after a successful login.
     */
    public AlertDialog dialog;
    public TextView dialogTitle;
    public TextView associate;
    public EditText accountInput;
    public EditText passwordInput;
    public TextView countryChoose;
    public LinearLayout areaCodeSelect;
    public TextView getCode;
    public TextView accountNotExistNotice;
    /**
     * Area code used for phone binding. It starts as 0086 and is replaced by the country picker's
     * result in onActivityResult.
     */
    public AreaCodeItemDto areaCode;
    public JudgeUtils judgeUtils;
    /**
     * Current binding mode. It decides how the code button validates input, which request
     * sendVerificationCode sends, and which login request performLogin sends.
     */
    public AccountType accountType = AccountType.Account;
    /**
     * Seconds left on the resend countdown. timerHandler lowers it once per second and sets it
     * back to 60 when it reaches zero.
     */
    public int time = 60;


    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

        back_img.setImageResource(R.mipmap.wd_bg);

        Type type = new TypeToken<ThirdRegisterDto>() {}.getType();

        getIntent().getSerializableExtra("thirdRegisterDto");


        // The extra is read as a String and parsed with Gson into ThirdRegisterDto through the
        // TypeToken type built above.
        thirdRegisterDto = new Gson().fromJson((String) getIntent().getSerializableExtra("thirdRegisterDto"), type);
        context = this;
        // Default area code, so the phone mode has a usable code before the user opens the country
        // picker.
        areaCode = new AreaCodeItemDto();
        areaCode.setCode("0086");
        areaCode.setForName("China");
        areaCode.setZhName("中国大陆");
        judgeUtils = new JudgeUtils(this);
        // Builds the dialog and looks up its views now, because onClick and onActivityResult write
        // to those fields without null checks.
        initDialog();
    }

    /**
     * Inflates the binding dialog layout, keeps references to its views in fields, and attaches
     * the click listeners for country choice, code request, confirm and close. It does not set any
     * mode; onClick does that before each show.
     */
    public final void initDialog() {
        dialog = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_binding_account, null);
        dialogTitle = view.findViewById(R.id.dialog_binding_title);
        associate = view.findViewById(R.id.associate);
        accountInput = view.findViewById(R.id.account_input);
        passwordInput = view.findViewById(R.id.password_input);
        areaCodeSelect = view.findViewById(R.id.area_code_select);
        countryChoose = view.findViewById(R.id.country_choose);
        accountNotExistNotice = view.findViewById(R.id.account_not_exist_notice);
        countryChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1001 is the one onActivityResult checks before it reads the chosen
                // area code.
                startActivityResult(CountryCodeActivity.class, 1001);
            }
        });
        getCode = view.findViewById(R.id.get_code);
        // Validates the input for the current mode before asking for a code; any failure shows a
        // tip and stops before sendVerificationCode. The else branch covers the Email mode,
        // because the button is hidden in Account mode.
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (accountType == AccountType.Phone) {
                    if (areaCode == null) {
                        showTipsText(getString(R.string.please_choose_your_area_code));
                        return;
                    }
                    if (TextUtils.isEmpty(accountInput.getText())) {
                        showTipsText(getString(R.string.phone_not_null));
                        return;
                    }
                    // For 0086 the check is delegated to JudgeUtils.isPhoneValid, and this method
                    // shows no tip of its own when it fails.
                    if (areaCode.getCode().equals("0086")) {
                        if (!judgeUtils.isPhoneValid(accountInput.getText().toString())) {
                            return;
                        }
                    } else if (!areaCode.getCode().equals("0086") && !Pattern.matches("[0-9]{7,30}$",accountInput.getText().toString())) {
                        showTipsText(getString(R.string.find_pwd_input_phone_digit_tip));
                        return;
                    }
                } else {
                    if (TextUtils.isEmpty(accountInput.getText())) {
                        showTipsText(getString(R.string.please_input_email_address));
                        return;
                    }
                    if (!Pattern.matches("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}", accountInput.getText().toString())) {
                        showTipsText(getString(R.string.please_input_correct_email_address));
                        return;
                    }
                }
                sendVerificationCode();
            }
        });


        // Confirm runs performLogin, which for the current mode checks the credentials against an
        // existing account before any binding happens.
        associate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performLogin();
            }
        });
        view.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The view is set here, but the dialog only appears when onClick calls show for one of the
        // three bind buttons.
        dialog.setView(view);
    }

    /**
     * Handles the screen's buttons through the xUtils Event annotation: back closes the screen,
     * skip logs in with the third-party identity, and each bind button switches the shared dialog
     * to its mode. Each mode clears both inputs and replaces their filters, hints and input types,
     * so nothing typed in one mode carries over to another.
     */
    @Event({R.id.activity_back, R.id.skip_button,R.id.bind_account_button, R.id.bind_phone_button, R.id.bind_email_button})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.skip_button:
                // Skipping the binding still signs the user in, through the third-party login
                // request.
                loginWithThirdParty();
                break;
            case R.id.bind_account_button:
                accountType = AccountType.Account;
                dialogTitle.setText(getString(R.string.account_binding));
                associate.setText(getString(R.string.associate));
                areaCodeSelect.setVisibility(View.GONE);
                getCode.setVisibility(View.GONE);
                // The account-not-exist notice is shown only in this mode, and the code button is
                // hidden because this mode needs no code.
                accountNotExistNotice.setVisibility(View.VISIBLE);
                // Length filters cap what can be typed, so the account and password rules in
                // performLogin (5 to 32 and 6 to 32) are in effect limited to 5 to 20 and 6 to 30
                // characters here.
                accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                accountInput.setText("");
                passwordInput.setText("");
                accountInput.setHint(getString(R.string.please_input_account));
                accountInput.setInputType(InputType.TYPE_CLASS_TEXT);
                passwordInput.setHint(getString(R.string.please_input_password));
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                dialog.show();
                break;
            case R.id.bind_phone_button:
                accountType = AccountType.Phone;
                dialogTitle.setText(getString(R.string.phone_binding));
                associate.setText(getString(R.string.confirm));
                areaCodeSelect.setVisibility(View.VISIBLE);
                // Shows the current area code, which sendVerificationCode and the phone login
                // later read back from this view rather than from areaCode.
                countryChoose.setText(areaCode.getCode());
                accountNotExistNotice.setVisibility(View.GONE);
                getCode.setVisibility(View.VISIBLE);
                // An 11-digit limit for 0086 and 30 otherwise, the same rule that onActivityResult
                // applies when the area code changes.
                accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter("0086".equals(areaCode.getCode()) ? 11 : 30)});
                // In the phone and email modes the password field holds the code, limited to 4
                // characters and typed on a number keyboard.
                passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                accountInput.setText("");
                passwordInput.setText("");
                accountInput.setHint(getString(R.string.please_input_phone));
                accountInput.setInputType(InputType.TYPE_CLASS_PHONE);
                passwordInput.setHint(getString(R.string.please_input_code));
                passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                dialog.show();
                break;
            case R.id.bind_email_button:
                accountType = AccountType.Email;
                dialogTitle.setText(getString(R.string.email_binding));
                associate.setText(getString(R.string.confirm));
                areaCodeSelect.setVisibility(View.GONE);
                getCode.setVisibility(View.VISIBLE);
                accountNotExistNotice.setVisibility(View.GONE);
                // An email address may be up to 125 characters; the code field again takes 4
                // digits.
                accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(125)});
                passwordInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                accountInput.setText("");
                passwordInput.setText("");
                accountInput.setHint(getString(R.string.please_input_email_address));
                accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                passwordInput.setHint(getString(R.string.please_input_code));
                passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server to send a code to the entered email or phone. The else branch serves the
     * Phone mode, since the code button is hidden in Account mode. On a reply whose data is 1, it
     * disables the button, moves focus and the keyboard to the code field, saves the send time and
     * starts the countdown; any other reply changes nothing.
     */
    public final void sendVerificationCode(){
        if(accountType == AccountType.Email){
            RequestParams requestParams = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getEmailCode);
            // The ticket is the MD5 of the MD5 of the email with a fixed suffix appended, and it
            // is sent next to the email.
            String ticket = Md5Utils.stringToMD5(Md5Utils.stringToMD5(String.format("%sYOUR_TICKET_SALT", accountInput.getText().toString())));
            requestParams.addParameter("email", accountInput.getText().toString());
            requestParams.addParameter("ticket", ticket);
            UserHttpHelper.getInstace(this).get(requestParams, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onResultSuccess(Object respanse, CommonResponse commonResponse) {
                    if (commonResponse.getData() == 1) {
                        showTipsText(getString(R.string.send_success));
                        getCode.setEnabled(false);
                        passwordInput.setFocusable(true);
                        passwordInput.setFocusableInTouchMode(true);
                        passwordInput.requestFocus();
                        // The send time is saved in preferences, separately from the phone code's
                        // time saved below.
                        PersonPre.saveEmailCodeGetTime(System.currentTimeMillis());
                        InputMethodUtils.show(context, passwordInput);
                        // Pending ticks are removed before the first one is queued, so a second
                        // send cannot run two countdowns at double speed.
                        timerHandler.removeMessages(0);
                        timerHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            });
        }else{
            // The number sent is the area code shown in the view followed by the digits typed, for
            // example "0086" and "13800000000" become "008613800000000".
            UserHttpHelper.getInstace(context).getCode(countryChoose.getText().toString() + accountInput.getText().toString(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, context) {
                @Override
                public void onResultSuccess(Object respanse, CommonResponse commonResponse) {
                    if (commonResponse.getData() == 1) {
                        showTipsText(getString(R.string.send_success));
                        getCode.setEnabled(false);
                        passwordInput.setFocusable(true);
                        passwordInput.setFocusableInTouchMode(true);
                        passwordInput.requestFocus();
                        PersonPre.saveCodeGetTime(System.currentTimeMillis());
                        InputMethodUtils.show(context, passwordInput);
                        timerHandler.removeMessages(0);
                        timerHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            });
        }

    }

    /**
     * Drives the resend countdown on the thread that created the activity. Each message 0 lowers
     * time by one and updates the button text. Starting from 60, the first tick one second after
     * sending shows 59, and after 60 ticks time reaches 0, the button is enabled again with the
     * get-again text, and time is reset to 60 for the next send.
     */
    @SuppressLint("HandlerLeak")
    public Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    time--;
                    getCode.setText(getString(R.string.find_pwd_time, time));
                    if (time <= 0) {
                        getCode.setEnabled(true);
                        getCode.setText(getString(R.string.get_code_again));
                        time = 60;
                    } else {
                        // The next tick is queued only while time is above zero, so the chain
                        // stops by itself.
                        timerHandler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
            }
        }
    };

    /**
     * Signs in with only the third-party identity, with no existing account. It posts device
     * details and the third-party profile, and on code 200 with a user id and token in the data it
     * passes them to loadUserInfo. A non-200 code shows the server's message.
     */
    public final void loginWithThirdParty(){
        RequestParams requestParams = UserHttpHelper.getInstace(context).getRequestParams(BaseApi.getDomain() + MainApi.getPostV2ThirdLogin);
        requestParams.addParameter("target", 1);
        requestParams.addParameter("type", thirdRegisterDto.getType());
        // The third-party id is sent as the token here, while bindAccount sends the same id as
        // bindid.
        requestParams.addParameter("token", thirdRegisterDto.getId());
        requestParams.addParameter("app", 1);
        requestParams.addParameter("uuid", DeviceUuidFactory.getInstance(this).getDeviceUuid().toString());
        requestParams.addParameter("model", Build.MODEL);
        // The os value is chosen by whether JudgeUtils.isPad reports a tablet; the same choice is
        // made in every login request in this class.
        requestParams.addParameter("os", JudgeUtils.isPad(this)? "a200" : "a100");
        requestParams.addParameter("version", getPackageInfo().versionName);

        requestParams.addParameter("nickName", thirdRegisterDto.getName());
        requestParams.addParameter("sex", thirdRegisterDto.getSex());
        requestParams.addParameter("country", thirdRegisterDto.getCountry());
        requestParams.addParameter("province", thirdRegisterDto.getProvince());
        requestParams.addParameter("city", thirdRegisterDto.getCity());
        requestParams.addParameter("icon", thirdRegisterDto.getIcon());
        requestParams.addParameter("sign", thirdRegisterDto.getSign());


        UserHttpHelper.getInstace(context).post(requestParams, new BaseHttpCallBack(context) {
            @Override
            public void onResultError(String content) {
                super.onResultError(content);
                BaseResponse response = gson.fromJson(content, BaseResponse.class);
            }

            @Override
            public void onResultSuccess(String content) {
                super.onResultSuccess(content);
                Log.e("com.biblevip.tag", "onResultSuccess");
                // The body is parsed twice: first as BaseResponse to read the code, then as the
                // generic VideoCommonResponse to reach the typed data.
                BaseResponse response = gson.fromJson(content, BaseResponse.class);
                if (response.getCode() == 200) {
                    Type type = new TypeToken<VideoCommonResponse<UserIdTokenDto>>() {}.getType();
                    VideoCommonResponse<UserIdTokenDto> response1 = gson.fromJson(content, type);
                    // If the data is missing, nothing else happens and no tip is shown.
                    if (response1.getData() != null) {
                        loadUserInfo(response1.getData().getUserId(), response1.getData().getToken());
                    }
                } else {
                    showTipsText(response.getMsg());
                }


            }
        });
    }

    /**
     * Links the third-party identity to the account that was just logged in, using that account's
     * userId and token. It continues to loadUserInfo only when the code is 200 and the data is 1.
     * name is the localized word for the login method, which is put into the server's error
     * message.
     */
    public final void bindAccount(String userId, String token, String name){
        RequestParams requestParams = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getPostThirdBinding);
        requestParams.addParameter("userId", userId);
        requestParams.addParameter("token", token);
        requestParams.addParameter("target", 1);
        requestParams.addParameter("type", thirdRegisterDto.getType());
        requestParams.addParameter("bindid", thirdRegisterDto.getId());
        requestParams.addParameter("nickName", thirdRegisterDto.getName());
        requestParams.addParameter("sex", thirdRegisterDto.getSex());
        requestParams.addParameter("country", thirdRegisterDto.getCountry());
        requestParams.addParameter("province", thirdRegisterDto.getProvince());
        requestParams.addParameter("city", thirdRegisterDto.getCity());
        requestParams.addParameter("icon", thirdRegisterDto.getIcon());
        UserHttpHelper.getInstace(this).post(requestParams, new BaseHttpCallBack(this) {
            @Override
            public void onResultError(String content) {
                super.onResultError(content);
                BaseResponse response = gson.fromJson(content, BaseResponse.class);
            }

            @Override
            public void onResultSuccess(String content) {
                super.onResultSuccess(content);
                Log.e("com.biblevip.tag", "onResultSuccess: " + content);
                CommonResponse response = gson.fromJson(content, CommonResponse.class);
                if (response.getCode() == 200 && response.getData()==1) {
                    loadUserInfo(userId,token);
                } else {
                    // The first literal "type" in the server message is replaced with name, so an
                    // error from the phone flow names the phone method.
                    showTipsText(response.getMsg().replaceFirst("type", name));
                }


            }
        });
    }

    /**
     * Fetches the full user record for userId and token. On code 200 with data it saves the token,
     * the user id and the record as JSON, posts a "login" event, dismisses the dialog, returns
     * RESULT_OK, sets the static finish flags on PreLoginActivity and LoginActivity, and finishes.
     */
    public final void loadUserInfo(String userId, String token) {
        RequestParams requestParams = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getV2Info);
        requestParams.addParameter("userId", userId);
        requestParams.addParameter("token", token);
        UserHttpHelper.getInstace(this).get(requestParams, new BaseHttpCallBack(this) {

            @Override
            public void onResultError(String content) {
                super.onResultError(content);
                BaseResponse response = gson.fromJson(content, BaseResponse.class);
            }

            @Override
            public void onResultSuccess(String content) {
                super.onResultSuccess(content);
                Log.e("com.biblevip.tag", "onResultSuccess");
                BaseResponse response = gson.fromJson(content, BaseResponse.class);
                if (response.getCode() == 200) {
                    Type type = new TypeToken<VideoCommonResponse<UserInfoDto>>() {}.getType();
                    VideoCommonResponse<UserInfoDto> response1 = gson.fromJson(content, type);
                    if (response1.getData() != null) {
                        // The token and user id saved come from this reply's data, not from the
                        // arguments passed in.
                        PersonPre.saveUserToken(response1.getData().getToken());
                        PersonPre.saveUserId(response1.getData().getUserId());
                        PersonPre.saveUserInfo(gson.toJson(response1.getData()));
                        EventBus.getDefault().post(new MessageEvent("login"));
                        dialog.dismiss();
                        setResult(RESULT_OK);
                        // These static flags are set before finish so the earlier login screens
                        // can close themselves when they resume.
                        PreLoginActivity.finishFlag = true;
                        LoginActivity.finishOnResume = true;
                        finish();
                    }
                } else {
                    showTipsText(response.getMsg());
                }
            }
        });
    }

    /**
     * Logs in to the existing account for the current mode. On code 200 or 10000 with data it
     * calls bindAccount with the returned user id and token and the mode's localized name. Account
     * mode checks its input here; the phone and email branches send what was typed without
     * checking it.
     */
    public final void performLogin() {
        if (accountType == AccountType.Account) {
            // The account must be 5 to 32 characters from letters, digits and the listed symbols,
            // for example "john_doe" passes and "ab" fails for being too short.
            if (!Pattern.matches("^[a-zA-Z0-9~!@#$%&*_+=\\-\\.]{5,32}$", accountInput.getText().toString())) {
                showTipsText(getString(R.string.please_input_account_notice));
                return;
            }
            // The password may contain any characters except line breaks and must be 6 to 32 long.
            if (!Pattern.matches("^.{6,32}$", passwordInput.getText().toString())) {
                showTipsText(getString(R.string.please_input_password_notice));
                return;
            }
            String pwd = passwordInput.getText().toString();
            String account = accountInput.getText().toString();
            RequestParams requestParams = UserHttpHelper.getInstace(context).getRequestParams(BaseApi.getDomain() + MainApi.getPostV2Login);
            requestParams.addParameter("app", 1);
            requestParams.addParameter("uid", account);
            // Only the MD5 of the password is sent; the raw value is not added to the request.
            requestParams.addParameter("pwd", Md5Utils.stringToMD5(pwd));
            requestParams.addParameter("uuid", DeviceUuidFactory.getInstance(context).getDeviceUuid().toString());
            requestParams.addParameter("model", Build.MODEL);
            requestParams.addParameter("os", JudgeUtils.isPad(context) ? "a200" : "a100");
            requestParams.addParameter("version", getPackageInfo().versionName);
            requestParams.addParameter("target", 1);
            UserHttpHelper.getInstace(context).post(requestParams, new BaseHttpCallBack(context) {
                @Override
                public void onResultError(String content) {
                    super.onResultError(content);
                    BaseResponse response = gson.fromJson(content, BaseResponse.class);
                }

                @Override
                public void onResultSuccess(String content) {
                    super.onResultSuccess(content);
                    Log.e("com.biblevip.tag", "onResultSuccess");
                    BaseResponse response = gson.fromJson(content, BaseResponse.class);
                    // Both 200 and 10000 are treated as a successful login; any other code shows
                    // the server's message.
                    if (response.getCode() == 200 || response.getCode() == 10000) {
                        Type type = new TypeToken<VideoCommonResponse<UserIdTokenDto>>() {}.getType();
                        VideoCommonResponse<UserIdTokenDto> response1 = gson.fromJson(content, type);
                        if (response1.getData() != null) {
                            bindAccount(response1.getData().getUserId(), response1.getData().getToken(), getString(R.string.account));
                        }
                    } else {
                        showTipsText(response.getMsg());
                    }
                }
            });
        } else if (accountType == AccountType.Phone) {
            // Phone login sends the area code and the number as separate parameters, unlike the
            // code request, which joins them.
            RequestParams requestParams = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getPostV2PhoneLogin);
            requestParams.addParameter("target", 1);
            requestParams.addParameter("area", countryChoose.getText().toString());
            requestParams.addParameter("phone", accountInput.getText().toString());
            requestParams.addParameter("code", passwordInput.getText().toString());
            requestParams.addParameter("app", 1);
            requestParams.addParameter("uuid", DeviceUuidFactory.getInstance(this).getDeviceUuid().toString());
            requestParams.addParameter("model", Build.MODEL);
            requestParams.addParameter("os", JudgeUtils.isPad(this) ? "a200" : "a100");
            requestParams.addParameter("version", getPackageInfo().versionName);
            UserHttpHelper.getInstace(this).post(requestParams, new BaseHttpCallBack(this) {

                @Override
                public void onResultError(String content) {
                    super.onResultError(content);
                    BaseResponse response = gson.fromJson(content, BaseResponse.class);
                }

                @Override
                public void onResultSuccess(String content) {
                    super.onResultSuccess(content);
                    Log.e("com.biblevip.tag", "onResultSuccess");
                    BaseResponse response = gson.fromJson(content, BaseResponse.class);
                    if (response.getCode() == 200 || response.getCode() == 10000) {
                        Type type = new TypeToken<VideoCommonResponse<UserIdTokenDto>>() {}.getType();
                        VideoCommonResponse<UserIdTokenDto> response1 = gson.fromJson(content, type);
                        if (response1.getData() != null) {
                            bindAccount(response1.getData().getUserId(), response1.getData().getToken(), getString(R.string.phone));
                        }
                    } else {
                        showTipsText(response.getMsg());
                    }
                }
            });
        } else {
            // This branch serves the Email mode, the only mode left after Account and Phone.
            RequestParams requestParams = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getPostV2EmailLogin);
            requestParams.addParameter("email", accountInput.getText().toString());
            requestParams.addParameter("code", passwordInput.getText().toString());
            requestParams.addParameter("target", 1);
            requestParams.addParameter("app", 1);
            requestParams.addParameter("uuid", DeviceUuidFactory.getInstance(this).getDeviceUuid().toString());
            requestParams.addParameter("model", Build.MODEL);
            requestParams.addParameter("os", JudgeUtils.isPad(this) ? "a200" : "a100");
            requestParams.addParameter("version", getPackageInfo().versionName);
            UserHttpHelper.getInstace(this).post(requestParams, new BaseHttpCallBack(this) {
                @Override
                public void onResultError(String content) {
                    super.onResultError(content);
                    BaseResponse response = gson.fromJson(content, BaseResponse.class);
                }

                @Override
                public void onResultSuccess(String content) {
                    super.onResultSuccess(content);
                    Log.e("com.biblevip.tag", "onResultSuccess");
                    BaseResponse response = gson.fromJson(content, BaseResponse.class);
                    if (response.getCode() == 200 || response.getCode() == 10000) {
                        Type type = new TypeToken<VideoCommonResponse<UserIdTokenDto>>() {}.getType();
                        VideoCommonResponse<UserIdTokenDto> response1 = gson.fromJson(content, type);
                        if (response1.getData() != null) {
                            bindAccount(response1.getData().getUserId(), response1.getData().getToken(), getString(R.string.email));
                        }
                    } else {
                        showTipsText(response.getMsg());
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Clears every pending countdown tick, so the handler does not update the button after the
        // activity is destroyed.
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the country picker started with request code 1001. resultCode is not checked; a
        // non-null intent is enough. The new area code replaces areaCode, is shown in the view,
        // and resets the number's length limit: 11 for 0086, 30 for any other code.
        if (requestCode == 1001 && null != data) {
            areaCode = (AreaCodeItemDto) data.getSerializableExtra("BIBLE_VIPCOUNTRY_CODE");
            countryChoose.setText(areaCode.getCode());
            if ("0086".equals(areaCode.getCode())) {
                accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            } else {
                accountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            }
        }
    }
}
