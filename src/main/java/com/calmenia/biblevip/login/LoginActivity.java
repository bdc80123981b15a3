/*
 * Runs a login screen with three modes (account and password, phone plus SMS code, email plus
 * emailed code) and also WeChat, QQ and Google sign-in. The accountType field drives it all:
 * updateLoginMode sets up both EditTexts for the current mode, the focus listeners and the
 * countdown handler read it, and onClick uses it to pick which code request or login call to send.
 * Each successful login returns a user id and token, which go to fetchUserInfo. That method stores
 * the profile through PersonPre, posts a "login" MessageEvent and finishes the activity.
 * Third-party flows build a ThirdRegisterDto and call loginWithThirdParty, and Google and
 * area-code results come back through onActivityResult.
 */
package com.calmenia.biblevip.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.tauth.Tencent;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.SoftKeyBroadManager;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.WeChatLoginTools;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.AreaCodeItemDto;
import com.calmenia.httplib.dto.ThirdRegisterDto;
import com.calmenia.httplib.dto.WxUserDto;
import com.calmenia.httplib.dto.loginV2.UserIdTokenDto;
import com.calmenia.httplib.dto.loginV2.UserInfoDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.VideoCommonResponse;
import com.calmenia.httplib.utils.Md5Utils;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.lang.reflect.Type;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseBibleActivity {

    /**
     * Shown only while the soft keyboard is open and hidden again when it closes; both steps
     * happen in the keyboard listener in initWidget.
     */
    @ViewInject(R.id.keyboard_notice_ll)
    public LinearLayout keyboard_notice_ll;

    @ViewInject(R.id.root_layout)
    public ViewGroup rootLayout;
    @ViewInject(R.id.clear)
    public ImageView clear;
    @ViewInject(R.id.clear2)
    public ImageView clear2;
    @ViewInject(R.id.account_input_ll)
    public LinearLayout account_input_ll;
    @ViewInject(R.id.password_input_ll)
    public LinearLayout password_input_ll;
    @ViewInject(R.id.account_input)
    public EditText account_input;
    @ViewInject(R.id.password_input) //密码输入框
    public EditText password_input;
    @ViewInject(R.id.jump_to_another_input) //输入
    public TextView jump_to_another_input;
    @ViewInject(R.id.jump_to_another_input_notice) //输入
    public TextView jump_to_another_input_notice;
    @ViewInject(R.id.first_login_select)
    public TextView first_login_select;
    @ViewInject(R.id.second_login_select)
    public TextView second_login_select;
    @ViewInject(R.id.pass_can_see)
    public ImageView pass_can_see;
    /**
     * get_code and get_code2 both request a verification code. They share the countdown text and
     * enabled state, so the handler and requestVerificationCode always update both together.
     */
    @ViewInject(R.id.get_code)
    public TextView get_code;
    @ViewInject(R.id.area_code_select)
    public LinearLayout area_code_select;
    @ViewInject(R.id.error_notice_rl)
    public RelativeLayout error_notice_rl;
    @ViewInject(R.id.error_notice)
    public TextView error_notice;
    /**
     * The height of this spacer switches between the screen height minus 480dp (keyboard closed)
     * and 65dp (keyboard open).
     */
    @ViewInject(R.id.login_spacer)
    public LinearLayout login_spacer;
    /**
     * Selected only while both inputs hold text. The click handler still checks for empty fields
     * itself, so the selected state is only visual.
     */
    @ViewInject(R.id.login_button)
    public TextView login_button;
    @ViewInject(R.id.country_choose)
    public TextView country_choose;
    @ViewInject(R.id.get_code2)
    public TextView get_code2;
    @ViewInject(R.id.google_login)
    public TextView google_login;
    @ViewInject(R.id.forget_password_tv)
    public TextView forget_password_tv;
    @ViewInject(R.id.back_img)
    public ImageView back_img ;

    //当前登录方式（账号、手机、邮箱）
    public AccountType accountType;
    /**
     * True while the password is shown as plain text. Each pass_can_see click flips it, and
     * updateLoginMode sets it back to false when Account mode is entered.
     */
    public boolean isShow = false;
    /**
     * Seconds left in the code-request countdown. It starts at 60, loses one per handler tick, and
     * goes back to 60 when it reaches zero or when the mode no longer matches the running
     * countdown.
     */
    public int time = 60;

    /**
     * Used only to validate mainland (0086) phone numbers. It returns an error message to show, or
     * null when the number is accepted.
     */
    public JudgeUtils judgeUtils;

    /**
     * Starts as 0086 in initWidget and is replaced by the CountryCodeActivity result. Its code
     * sets the phone length filter (11 or 30), is sent as "area" at login, and is put in front of
     * the number when an SMS code is requested.
     */
    public AreaCodeItemDto selectedAreaCode;

    /**
     * The same object as this. It is kept so that anonymous callbacks can reach the activity as a
     * Context.
     */
    public Context context;

    /**
     * Set only when Google Play services are available. In every other case google_login is
     * hidden, so startGoogleSignIn and the 901 result branch are never reached without it.
     */
    public SignInClient oneTapClient;
    public BeginSignInRequest signInRequest;

    /**
     * Runs the resend countdown. Message 2 is used for phone codes and message 1 for email codes.
     * Each tick lowers time and updates both code buttons, and it reschedules itself one second
     * later only while the matching mode is still active. Example: requesting a code at time 60
     * shows 59 after the first tick; sixty ticks later time reaches 0, the buttons are enabled
     * again with the "again" text, and time is 60 once more.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Phone countdown tick.
            if (msg.what == 2) {//判断标志位
                time--;
                get_code.setText(getString(R.string.find_pwd_time, time));
                get_code2.setText(getString(R.string.find_pwd_time, time));
                // Countdown finished: enable both buttons for a new request and reset the counter
                // for the next one.
                if (time <= 0) {
                    get_code.setEnabled(true);
                    get_code.setText(getString(R.string.get_code_again));
                    get_code2.setEnabled(true);
                    get_code2.setText(getString(R.string.get_code_again));
                    time = 60;
                } else {
                    // The next tick is queued only while the user is still in Phone mode.
                    // Otherwise the countdown stops here and the plain "get code" label comes
                    // back.
                    if (accountType == AccountType.Phone) {
                        handler.sendEmptyMessageDelayed(2, 1000);
                    } else {
                        get_code.setEnabled(true);
                        get_code.setText(getString(R.string.get_code));
                        get_code2.setEnabled(true);
                        get_code2.setText(getString(R.string.get_code));
                        time = 60;
                    }
                }
            } else if (msg.what == 1) {//判断标志位
                time--;
                get_code.setText(getString(R.string.find_pwd_time, time));
                get_code2.setText(getString(R.string.find_pwd_time, time));
                if (time <= 0) {
                    get_code.setEnabled(true);
                    get_code.setText(getString(R.string.get_code_again));
                    get_code2.setEnabled(true);
                    get_code2.setText(getString(R.string.get_code_again));
                    time = 60;
                } else {
                    // Same rule for the email countdown: it keeps ticking only while Email mode is
                    // still selected.
                    if (accountType == AccountType.Email) {
                        handler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        get_code.setEnabled(true);
                        get_code.setText(getString(R.string.get_code));
                        get_code2.setEnabled(true);
                        get_code2.setText(getString(R.string.get_code));
                        time = 60;
                    }
                }
            }
        }
    };
    public LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);


    /**
     * The "type" extra chooses the starting mode: 0 or missing gives Account, 1 gives Phone, and
     * any other value gives Email. Only Account mode shows the forgot-password link. After that,
     * the spacer, default area code, keyboard listener, focus and text listeners, and Google
     * sign-in are set up.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        back_img.setImageResource(R.mipmap.wd_bg);
        if (getIntent().getIntExtra("type", 0) == 0) {
            accountType = AccountType.Account;
            forget_password_tv.setVisibility(View.VISIBLE);
        } else if (getIntent().getIntExtra("type", 0) == 1) {
            accountType = AccountType.Phone;
            forget_password_tv.setVisibility(View.GONE);
        } else {
            accountType = AccountType.Email;
            forget_password_tv.setVisibility(View.GONE);
        }

        // Called before context and judgeUtils are assigned, so updateLoginMode must not depend on
        // either of them.
        updateLoginMode();
        context = this;
        judgeUtils = new JudgeUtils(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenHeight = dm.heightPixels;
        ViewGroup.LayoutParams layoutParams = login_spacer.getLayoutParams();
        // dip2px scales by screen density. Example: a 2340px-tall screen at density 3 gives 2340 −
        // 1440 = 900px of spacer.
        layoutParams.height = screenHeight - DensityUtil.dip2px(480);
        login_spacer.setLayoutParams(layoutParams);

        // Default area code, so a phone code can be requested before any country has been chosen.
        selectedAreaCode = new AreaCodeItemDto();
        selectedAreaCode.setCode("0086");
        selectedAreaCode.setForName("China");
        selectedAreaCode.setZhName("中国大陆");
        country_choose.setText(selectedAreaCode.getCode());
        // While the keyboard is open the spacer shrinks to 65dp and a keyboard notice is shown.
        // When it closes, the screen-based height is restored and the notice is hidden.
        SoftKeyBroadManager manager = new SoftKeyBroadManager(rootLayout);
        manager.addSoftKeyboardStateListener(new SoftKeyBroadManager.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                keyboard_notice_ll.setVisibility(View.VISIBLE);
                Log.e("Morgan", "initWidget: " + keyboardHeightInPx);
                layoutParams.height = DensityUtil.dip2px(65);
                login_spacer.setLayoutParams(layoutParams);
            }

            @Override
            public void onSoftKeyboardClosed(int keyboardHeightInPx) {
                keyboard_notice_ll.setVisibility(View.GONE);
                Log.e("Morgan", "initWidget: " + keyboardHeightInPx);
                layoutParams.height = screenHeight - DensityUtil.dip2px(480);
                login_spacer.setLayoutParams(layoutParams);
            }
        });
        // On focus, the helper row under the inputs shows guidance for the current mode. Account
        // mode offers the "next" jump button. Phone and Email modes show get_code2 so a code can
        // be requested from the keyboard row.
        account_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    account_input_ll.setSelected(true);
                    if (accountType == AccountType.Account) {
                        jump_to_another_input_notice.setText(getString(R.string.please_input_account_notice));
                        jump_to_another_input.setText(getString(R.string.next_plan_choose));
                        jump_to_another_input.setVisibility(View.VISIBLE);
                        get_code2.setVisibility(View.GONE);
                    } else if (accountType == AccountType.Email) {
                        jump_to_another_input_notice.setText(getString(R.string.please_input_email_address));
                        jump_to_another_input.setVisibility(View.GONE);
                        get_code2.setVisibility(View.VISIBLE);
                    } else {
                        jump_to_another_input_notice.setText(getString(R.string.please_input_phone));
                        jump_to_another_input.setVisibility(View.GONE);
                        get_code2.setVisibility(View.VISIBLE);
                    }
                } else {
                    account_input_ll.setSelected(false);
                }
            }
        });

        // On focus, the helper row offers a jump back to the account field and hides get_code2.
        // Its notice says to enter a password in Account mode, or a 4-digit code in the other
        // modes.
        password_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    password_input_ll.setSelected(true);
                    jump_to_another_input.setText(getString(R.string.last_plan_choose));
                    get_code2.setVisibility(View.GONE);
                    jump_to_another_input.setVisibility(View.VISIBLE);
                    if (accountType == AccountType.Account) {
                        jump_to_another_input_notice.setText(getString(R.string.please_input_password_notice));
                    } else {
                        jump_to_another_input_notice.setText(getString(R.string.please_input_4_number_code));
                    }
                } else {
                    password_input_ll.setSelected(false);
                }
            }
        });

        // Any edit hides the error banner. The clear icon follows this field's emptiness, and the
        // login button is marked selected only when the other field also has text.
        account_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                error_notice_rl.setVisibility(View.GONE);
                if (s.length() != 0) {
                    clear.setVisibility(View.VISIBLE);
                    if (!password_input.getText().toString().equals("")) {
                        login_button.setSelected(true);
                    }
                } else {
                    clear.setVisibility(View.GONE);
                    login_button.setSelected(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Mirror of the account watcher, for the password or code field.
        password_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                error_notice_rl.setVisibility(View.GONE);
                if (s.length() != 0) {
                    clear2.setVisibility(View.VISIBLE);
                    if (!account_input.getText().toString().equals("")) {
                        login_button.setSelected(true);
                    }
                } else {
                    clear2.setVisibility(View.GONE);
                    login_button.setSelected(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Google sign-in is set up only when Play services are present. In every other case its
        // button is hidden.
        if (JudgeUtils.isGooglePlayServicesAvailable(this)) {
            initGoogleSignIn();
        } else {
            google_login.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a One Tap request for a Google ID token, after first signing the client out. With
     * setFilterByAuthorizedAccounts(false), every Google account on the device is offered, not
     * only ones used here before. setAutoSelectEnabled(true) lets One Tap pick a single eligible
     * account without asking.
     */
    public final void initGoogleSignIn() {
        oneTapClient = Identity.getSignInClient(this);
        oneTapClient.signOut();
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

    /**
     * Needs initGoogleSignIn to have run. On success the One Tap UI is launched with request code
     * 901, and the chosen credential arrives in onActivityResult. If beginSignIn fails, a dialog
     * is shown and nothing else happens.
     */
    public void startGoogleSignIn() {
        oneTapClient.beginSignIn(signInRequest)
                .addOnSuccessListener(this, new OnSuccessListener<BeginSignInResult>() {
                    @Override
                    public void onSuccess(BeginSignInResult result) {
                        try {
                            startIntentSenderForResult(result.getPendingIntent().getIntentSender(),
                                    901, null, 0, 0, 0);
                        } catch (IntentSender.SendIntentException e) {
                            Log.e("com.biblevip.tag", "Couldn't start One Tap UI: " + e.getLocalizedMessage());
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        DialogHelper.showConfirmDialog(mContext, getString(R.string.google_24error));
                        Log.e("com.biblevip.tag", "onFailure" + e.getLocalizedMessage());
                    }
                });
    }

    /**
     * 对点击事件进行统一处理
     */
    @Event({R.id.activity_back, 2131361871, 2131363879, 2131362631, R.id.sign_up, R.id.wechat_login, R.id.qq_login, R.id.pass_can_see, R.id.first_login_select,
            R.id.second_login_select, R.id.clear, R.id.clear2, R.id.jump_to_another_input, R.id.no_account, R.id.login_button, R.id.country_choose, R.id.get_code, R.id.get_code2,
            R.id.error_notice_close, R.id.google_login, R.id.forget_password_tv})
    private void onClick(View view) {
        // xUtils sends every click on the ids listed in @Event here, and the switch handles each
        // view by its id.
        switch (view.getId()) {
            case R.id.forget_password_tv:
                startActivityClass(FindPassActivity.class);
                break;
            // If WeChat is not installed, a tip is shown and nothing else happens. Otherwise the
            // WeChat profile is copied into a ThirdRegisterDto with type 1 and sent to
            // loginWithThirdParty.
            case R.id.wechat_login://使用微信登录
                if (!JudgeUtils.isWeixinAvilible(this)) {//先判断是否有安装微信
                    showTipsId(R.string.no_we_chat_notice);
                    return;
                }
                WeChatLoginTools.getInstance().doWeChatLogin(mContext, new WeChatLoginTools.OnBackDataListener() {
                    @Override
                    public void onBackData(WxUserDto wxUserDto) {
                        ThirdRegisterDto registerDto = new ThirdRegisterDto();
                        registerDto.setType(1);
                        registerDto.setName(wxUserDto.getNickname());
                        registerDto.setId(wxUserDto.getOpenid());
                        registerDto.setIcon(wxUserDto.getHeadimgurl());
                        registerDto.setCountry(wxUserDto.getCountry());
                        registerDto.setProvince(wxUserDto.getProvince());
                        registerDto.setCity(wxUserDto.getCity());
                        registerDto.setSex(wxUserDto.getSex());
                        loginWithThirdParty(registerDto);
                    }
                });
                break;
            // The QQ check answers through a callback. If QQ is installed, a progress dialog is
            // shown and the profile goes to loginWithThirdParty with type 2. onActivityResult
            // closes the dialog when the QQ result comes back.
            case R.id.qq_login://使用QQ登录
                JudgeUtils.isQQClientAvailable(this, new JudgeUtils.QQInstalledListener() {
                    @Override
                    public void onInstalled(boolean installed) {
                        if (installed) {//判断是否安装QQ客户端
                            showProgress(getString(R.string.loading));
                            WeChatLoginTools.getInstance().doQQLogin(mContext, new WeChatLoginTools.OnBackDataListener() {
                                @Override
                                public void onBackData(WxUserDto wxUserDto) {
                                    ThirdRegisterDto registerDto = new ThirdRegisterDto();
                                    registerDto.setType(2);
                                    registerDto.setName(wxUserDto.getNickname());
                                    registerDto.setId(wxUserDto.getOpenid());
                                    registerDto.setIcon(wxUserDto.getHeadimgurl());
                                    registerDto.setCountry(wxUserDto.getCountry());
                                    registerDto.setProvince(wxUserDto.getProvince());
                                    registerDto.setCity(wxUserDto.getCity());
                                    registerDto.setSex(wxUserDto.getSex());
                                    loginWithThirdParty(registerDto);
                                }
                            });

                        } else {
                            showTipsId(R.string.no_qq_notice);
                        }
                    }
                });

                break;
            case R.id.error_notice_close:
                error_notice_rl.setVisibility(View.GONE);
                break;
            // The chosen country comes back in onActivityResult under request code 1001.
            case R.id.country_choose:
                startActivityResult(CountryCodeActivity.class, 1001);
                break;
            case R.id.activity_back:
                finish();
                break;
            case R.id.clear:
                account_input.getText().clear();
                break;
            case R.id.clear2:
                password_input.getText().clear();
                break;
            // Switches between Account and Phone. From Email it goes to Account, which matches the
            // label updateLoginMode puts on this button in Email mode.
            case R.id.first_login_select:
                error_notice_rl.setVisibility(View.GONE);
                if (accountType == AccountType.Account) {
                    accountType = AccountType.Phone;
                } else {
                    accountType = AccountType.Account;
                }
                updateLoginMode();
                break;
            // Switches between Email and Phone. From Account it goes to Email, which matches this
            // button's label in Account mode.
            case R.id.second_login_select:
                error_notice_rl.setVisibility(View.GONE);
                if (accountType == AccountType.Email) {
                    accountType = AccountType.Phone;
                } else {
                    accountType = AccountType.Email;
                }
                updateLoginMode();
                break;
            // The button's current text sets the direction. If it reads "last", focus moves back
            // to the account field; any other text moves focus to the password field. Each move
            // resets the label and the notice for the field that now has focus.
            case R.id.jump_to_another_input:
                if (jump_to_another_input.getText().equals(getString(R.string.last_plan_choose))) {
                    if (accountType == AccountType.Account) {
                        jump_to_another_input.setText(getString(R.string.next_plan_choose));
                    } else {
                        jump_to_another_input.setText(getString(R.string.get_code));
                    }
                    jump_to_another_input_notice.setText("请输入6-20字的账号(数字或字母)");
                    account_input.requestFocus();
                } else {
                    jump_to_another_input.setText(getString(R.string.last_plan_choose));
                    jump_to_another_input_notice.setText("请输入7-30字的密码");
                    password_input.requestFocus();
                }
                break;
            // Switching the input type changes whether the password is masked. The eye icon is
            // updated to match isShow.
            case R.id.pass_can_see:
                isShow = !isShow;
                if (isShow) {
                    pass_can_see.setImageResource(R.mipmap.password_show);
                    password_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    pass_can_see.setImageResource(R.mipmap.password_conceal);
                    password_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
            // Does nothing if either field is empty. Otherwise the login call for the current mode
            // is sent.
            case R.id.login_button:
                String password = password_input.getText().toString();
                String account = account_input.getText().toString();
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(account)) {
                    return;
                }
                if (accountType == AccountType.Account) {//账号密码登录
                    loginWithAccountPassword();
                } else if (accountType == AccountType.Phone) {//手机验证码登录
                    loginWithPhoneCode();
                } else {//邮箱验证码登录
                    loginWithEmailCode();
                }
                break;
            // Opens sign-up with type 0 and closes this screen.
            case R.id.no_account:
                Intent signUpIntent = new Intent();
                signUpIntent.putExtra("type", 0);
                signUpIntent.setClass(this, SignUpActivity.class);
                startActivity(signUpIntent);
                finish();
                break;
            case R.id.get_code:
            case R.id.get_code2:
                if (accountType == AccountType.Email) {
                    if (TextUtils.isEmpty(account_input.getText())) {
                        showError(getString(R.string.please_input_email_address));
                        return;
                    }
                    if (!Pattern.matches("\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}", account_input.getText().toString())) {
                        showError(getString(R.string.please_input_correct_email_address));
                        return;
                    }
                } else {
                    if (selectedAreaCode == null) {
                        showError(getString(R.string.please_choose_your_area_code));
                        return;
                    } else if (TextUtils.isEmpty(account_input.getText())) {
                        showError(getString(R.string.phone_not_null));
                        return;
                    } else {
                        if (selectedAreaCode.getCode().equals("0086")) {
                            String check = judgeUtils.isPhoneValidStr(account_input.getText().toString());
                            if (check != null) {
                                showError(check);
                                return;
                            }
                        } else if (!selectedAreaCode.getCode().equals("0086")) {
                            if (!Pattern.matches("[0-9]{7,30}$", account_input.getText().toString())) {
                                showError(getString(R.string.find_pwd_input_phone_digit_tip));
                                return;
                            }
                        }
                    }
                }
                requestVerificationCode();
                break;
            case R.id.google_login:
                startGoogleSignIn();
        }
    }

    /**
     * Clears both fields, which fires the text watchers so the error banner hides and the login
     * button is deselected. It then sets length filters, hints, input types and visible controls
     * for accountType. Each branch keeps the helper notice in line with whichever field its jump
     * label currently points to.
     */
    public void updateLoginMode() {
        account_input.setText("");
        password_input.setText("");
        if (accountType == AccountType.Account) {
            // Account mode caps input at 20 characters for the account and 30 for the password.
            // loginWithAccountPassword then applies its own pattern checks.
            account_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            password_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            //密码登录
            first_login_select.setText(getString(R.string.phone_login));
            second_login_select.setText(getString(R.string.email_login));
            account_input.setHint(getString(R.string.please_input_account));
            account_input.setInputType(InputType.TYPE_CLASS_TEXT);
            password_input.setHint(getString(R.string.please_input_password));
            password_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            isShow = false;
            pass_can_see.setImageResource(R.mipmap.password_conceal);
            get_code.setVisibility(View.GONE);
            pass_can_see.setVisibility(View.VISIBLE);
            area_code_select.setVisibility(View.GONE);
            get_code2.setVisibility(View.GONE);
            if (jump_to_another_input.getText().equals(getString(R.string.last_plan_choose))) {
                jump_to_another_input_notice.setText("请输入7-30字的密码");
            } else {
                jump_to_another_input_notice.setText("请输入6-20字的账号(数字或字母)");
                jump_to_another_input.setText(getString(R.string.next_plan_choose));
                jump_to_another_input.setVisibility(View.VISIBLE);
            }
        } else if (accountType == AccountType.Phone) {
            // Mainland numbers, or no area code yet, are capped at 11 digits; other regions at 30.
            // Codes are capped at 4 digits in both code modes.
            account_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(selectedAreaCode == null || "0086".equals(selectedAreaCode.getCode()) ? 11 : 30)});
            password_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            //手机登录
            first_login_select.setText(getString(R.string.account_password_login));
            second_login_select.setText(getString(R.string.email_login));
            account_input.setHint(getString(R.string.please_input_phone));
            account_input.setInputType(InputType.TYPE_CLASS_PHONE);
            password_input.setHint(getString(R.string.please_input_code));
            password_input.setInputType(InputType.TYPE_CLASS_NUMBER);
            get_code.setVisibility(View.VISIBLE);
            pass_can_see.setVisibility(View.GONE);
            area_code_select.setVisibility(View.VISIBLE);
            get_code2.setVisibility(View.VISIBLE);
            if (jump_to_another_input.getText().equals(getString(R.string.last_plan_choose))) {
                jump_to_another_input_notice.setText(getString(R.string.please_input_4_number_code));
            } else {
                jump_to_another_input_notice.setText(getString(R.string.please_input_phone));
                jump_to_another_input.setVisibility(View.GONE);
            }

        } else {
            account_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(125)});
            password_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            //邮箱登录
            accountType = AccountType.Email;
            first_login_select.setText(getString(R.string.account_password_login));
            second_login_select.setText(getString(R.string.phone_login));
            account_input.setHint(getString(R.string.please_input_email_address));
            account_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            password_input.setHint(getString(R.string.please_input_code));
            password_input.setInputType(InputType.TYPE_CLASS_NUMBER);
            get_code.setVisibility(View.VISIBLE);
            pass_can_see.setVisibility(View.GONE);
            area_code_select.setVisibility(View.GONE);
            get_code2.setVisibility(View.VISIBLE);
            if (jump_to_another_input.getText().equals(getString(R.string.last_plan_choose))) {
                jump_to_another_input_notice.setText(getString(R.string.please_input_4_number_code));
            } else {
                jump_to_another_input_notice.setText(getString(R.string.please_input_email_address));
                jump_to_another_input.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The account must be 5–32 letters, digits or the listed symbols, and the password 6–32 of any
     * characters. The input filters already limit these to 20 and 30. The password is sent as an
     * MD5 hash. A 200 response is parsed again as a typed id/token pair and passed to
     * fetchUserInfo; any other code shows the server message.
     */
    public final void loginWithAccountPassword() {//账号密码登录
        String password = password_input.getText().toString();
        if (!Pattern.matches("^[a-zA-Z0-9~!@#$%&*_+=\\-\\.]{5,32}$", account_input.getText().toString())) {
            showError(getString(R.string.please_input_account_notice));
            return;
        }
        if (!Pattern.matches("^.{6,32}$", password)) {
            showError(getString(R.string.please_input_password_notice));
            return;
        }
        RequestParams baseParams = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getPostV2Login);
        baseParams.addParameter("app", 1);
        baseParams.addParameter("uid", account_input.getText());//账号
        baseParams.addParameter("pwd", Md5Utils.stringToMD5(password));//密码
        baseParams.addParameter("uuid", DeviceUuidFactory.getInstance(this).getDeviceUuid().toString());
        baseParams.addParameter("model", Build.MODEL);//设备名
        // Devices that isPad reports as tablets send a200; all others send a100.
        baseParams.addParameter("os", JudgeUtils.isPad(this) ? "a200" : "a100");//设备类型（平板a200，其他a100）
        baseParams.addParameter("version", getPackageInfo().versionName);//版本号
        UserHttpHelper.getInstace(this).post(baseParams, new BaseHttpCallBack(this) {
            @Override
            public void onResultError(String result) {
                super.onResultError(result);
                BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
            }

            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                Log.e("com.biblevip.tag", "onResultSuccess");
                BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
                if (baseResponse.getCode() == 200) {
                    Type listType = new TypeToken<VideoCommonResponse<UserIdTokenDto>>() {
                    }.getType();
                    VideoCommonResponse<UserIdTokenDto> response1 = gson.fromJson(result, listType);
                    if (response1.getData() != null) {
                        fetchUserInfo(response1.getData().getUserId(), response1.getData().getToken());
                    }
                } else {
                    showError(baseResponse.getMsg());
                }
            }
        });
    }

    public final void loginWithEmailCode() {
        String email = account_input.getText().toString();
        String code = password_input.getText().toString();

        if (!Pattern.matches("^.{1,70}@.{1,30}\\..{1,30}$", email)) {
            showError(getString(R.string.please_input_email_address));
            return;
        }

        RequestParams baseParams = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getPostV2EmailLogin);
        baseParams.addParameter("email", email);//邮箱
        baseParams.addParameter("code", code);//验证码
        baseParams.addParameter("app", 1);
        baseParams.addParameter("uuid", DeviceUuidFactory.getInstance(this).getDeviceUuid().toString());
        baseParams.addParameter("model", Build.MODEL);//设备名
        baseParams.addParameter("os", JudgeUtils.isPad(this) ? "a200" : "a100");//设备类型（平板a200，其他a100）
        baseParams.addParameter("version", getPackageInfo().versionName);//版本号
        baseParams.addParameter("target", 1);
        UserHttpHelper.getInstace(this).post(baseParams, new BaseHttpCallBack(this) {
            @Override
            public void onResultError(String result) {
                super.onResultError(result);
                BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
            }

            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                Log.e("com.biblevip.tag", "onResultSuccess");
                BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
                if (baseResponse.getCode() == 200 || baseResponse.getCode() == 10000) {
                    Type listType = new TypeToken<VideoCommonResponse<UserIdTokenDto>>() {
                    }.getType();
                    VideoCommonResponse<UserIdTokenDto> response1 = gson.fromJson(result, listType);
                    if (response1.getData() != null) {
                        fetchUserInfo(response1.getData().getUserId(), response1.getData().getToken());
                    }
                } else showError(baseResponse.getMsg());
            }
        });
    }

    /**
     * Sends the area code and the phone number as separate parameters, together with the code.
     * Success (200 or 10000) is handled the same way as email login.
     */
    public final void loginWithPhoneCode() {//手机验证码登录
        String phone = account_input.getText().toString();
        String code = password_input.getText().toString();

        RequestParams baseParams = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getPostV2PhoneLogin);
        baseParams.addParameter("area", selectedAreaCode.getCode());//手机区域代码
        baseParams.addParameter("phone", phone);//手机号
        baseParams.addParameter("code", code);//验证码
        baseParams.addParameter("app", 1);
        baseParams.addParameter("uuid", DeviceUuidFactory.getInstance(this).getDeviceUuid().toString());
        baseParams.addParameter("model", Build.MODEL);//设备名
        baseParams.addParameter("os", JudgeUtils.isPad(this) ? "a200" : "a100");//设备类型（平板a200，其他a100）
        baseParams.addParameter("version", getPackageInfo().versionName);//版本号
        baseParams.addParameter("target", 1);
        UserHttpHelper.getInstace(this).post(baseParams, new BaseHttpCallBack(this) {
            @Override
            public void onResultError(String result) {
                super.onResultError(result);
                BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
            }

            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                Log.e("com.biblevip.tag", "onResultSuccess");
                BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
                if (baseResponse.getCode() == 200 || baseResponse.getCode() == 10000) {
                    Type listType = new TypeToken<VideoCommonResponse<UserIdTokenDto>>() {
                    }.getType();
                    VideoCommonResponse<UserIdTokenDto> response1 = gson.fromJson(result, listType);
                    if (response1.getData() != null) {
                        fetchUserInfo(response1.getData().getUserId(), response1.getData().getToken());
                    }
                } else showError(baseResponse.getMsg());
            }
        });
    }

    /**
     * Logs in with the third-party id (openid or Google subject) sent as "token", with target 0.
     * Code 200 goes straight to fetchUserInfo. Code 203 opens AccountBindingActivity with the DTO
     * as JSON so the account can be linked. This screen reacts to no other codes.
     */
    public void loginWithThirdParty(ThirdRegisterDto registerDto) {
        RequestParams baseParams = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getPostV2ThirdLogin);
        baseParams.addParameter("type", registerDto.getType());//第三方登录类型：1：微信，2：QQ，4：谷歌
        baseParams.addParameter("token", registerDto.getId());//账号
        baseParams.addParameter("app", 1);
        baseParams.addParameter("uuid", DeviceUuidFactory.getInstance(this).getDeviceUuid().toString());
        baseParams.addParameter("model", Build.MODEL);//设备名
        baseParams.addParameter("os", JudgeUtils.isPad(this) ? "a200" : "a100");//设备类型（平板a200，其他a100）
        baseParams.addParameter("version", getPackageInfo().versionName);//版本号
        baseParams.addParameter("target", 0);
        UserHttpHelper.getInstace(this).post(baseParams, new BaseHttpCallBack(this) {
            @Override
            public void onResultError(String result) {
                super.onResultError(result);
                BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
            }

            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                Log.e("com.biblevip.tag", "onResultSuccess");
                BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
                if (baseResponse.getCode() == 200) {//直接互通
                    Type listType = new TypeToken<VideoCommonResponse<UserIdTokenDto>>() {
                    }.getType();
                    VideoCommonResponse<UserIdTokenDto> response1 = gson.fromJson(result, listType);
                    if (response1.getData() != null) {
                        fetchUserInfo(response1.getData().getUserId(), response1.getData().getToken());
                    }
                } else if (baseResponse.getCode() == 203) {//跳转到账号绑定
                    Intent intent = new Intent();
                    intent.putExtra("thirdRegisterDto", new Gson().toJson(registerDto));
                    intent.setClass(context, AccountBindingActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * A GET with the id and token returns the full profile. The stored level is only raised, never
     * lowered: server 5 over local 3 saves 5, while server 2 keeps 3. Any exception in that step
     * is swallowed, so the rest of the login still runs. The token and id saved are the ones in
     * this response's data, not the arguments.
     */
    public final void fetchUserInfo(String userId, String token) {
        RequestParams baseParams = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getV2Info);
        baseParams.addParameter("userId", userId);//用户编号
        baseParams.addParameter("token", token);//用户口令
        UserHttpHelper.getInstace(this).get(baseParams, new BaseHttpCallBack(this) {
            @Override
            public void onResultError(String result) {
                super.onResultError(result);
            }

            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                Log.e("com.biblevip.tag", "onResultSuccess");
                BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
                if (baseResponse.getCode() == 200) {
                    Type listType = new TypeToken<VideoCommonResponse<UserInfoDto>>() {
                    }.getType();
                    VideoCommonResponse<UserInfoDto> response1 = gson.fromJson(result, listType);
                    if (response1.getData() != null) {
                        try {
                            int allLevel = (int) response1.getData().getLevels();
                            int localLevel = PersonPre.getLocalLevels();
                            if (allLevel > localLevel) {
                                PersonPre.saveLocalLevels(allLevel);
                            }
                        } catch (Exception e) {
                        }

                        // The token, the user id and the full profile as JSON are all saved before
                        // the login event is posted.
                        PersonPre.saveUserToken(response1.getData().getToken());
                        PersonPre.saveUserId(response1.getData().getUserId());
                        PersonPre.saveUserInfo(gson.toJson(response1.getData()));
                        // Listeners for the "login" event and PreLoginActivity get the signal
                        // before this screen closes.
                        EventBus.getDefault().post(new MessageEvent("login"));
                        PreLoginActivity.finishFlag = true;
                        finish();
                    }
                } else showError(baseResponse.getMsg());
            }
        });
    }

    /**
     * Shows the message in the error banner. The banner stays visible until a field is edited, the
     * mode is switched, or the close button is pressed.
     */
    public final void showError(String errorMsg) {
        error_notice_rl.setVisibility(View.VISIBLE);
        error_notice.setText(errorMsg);
    }

    /**
     * Email mode sends the address with a ticket: the MD5 of the MD5 of the address followed by a
     * fixed suffix. Phone mode sends the area code joined to the number, so 0086 and 5551234
     * become 00865551234. Only a response with data 1 disables both buttons, moves focus and the
     * keyboard to the code field, records the request time, and restarts that mode's countdown.
     */
    public final void requestVerificationCode() {
        if (accountType == AccountType.Email) {
            RequestParams requestParams = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getEmailCode);
            String ticket = Md5Utils.stringToMD5(Md5Utils.stringToMD5(String.format("%sYOUR_TICKET_SALT", account_input.getText().toString())));
            requestParams.addParameter("email", account_input.getText().toString());
            requestParams.addParameter("ticket", ticket);
            UserHttpHelper.getInstace(this).get(requestParams, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onResultSuccess(Object object, CommonResponse response) {
                    if (response.getData() == 1) {
                        //不能再获取验证码
                        get_code.setEnabled(false);
                        get_code2.setEnabled(false);
                        password_input.setFocusable(true);
                        password_input.setFocusableInTouchMode(true);
                        password_input.requestFocus();
                        PersonPre.saveEmailCodeGetTime((long) (System.currentTimeMillis()));
                        InputMethodUtils.show(context, password_input);
                        //开始计时
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
            });
        } else {
            UserHttpHelper.getInstace(this).getCode(selectedAreaCode.getCode() + account_input.getText().toString(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onResultSuccess(Object object, CommonResponse response) {
                    if (response.getData() == 1) {
                        //不能再获取验证码
                        get_code.setEnabled(false);
                        get_code2.setEnabled(false);
                        password_input.setFocusable(true);
                        password_input.setFocusableInTouchMode(true);
                        password_input.requestFocus();
                        PersonPre.saveCodeGetTime((long) (System.currentTimeMillis()));
                        InputMethodUtils.show(context, password_input);
                        //开始计时
                        handler.removeMessages(2);
                        handler.sendEmptyMessageDelayed(2, 1000);
                    }
                }
            });
        }
    }

    /**
     * Handles three request codes. The two Tencent codes are passed to the QQ listener after the
     * progress dialog closes. 901 carries the Google One Tap credential. 1001 carries the country
     * picked in CountryCodeActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11101 || requestCode == 10102) {
            dismissProgress();
            Tencent.onActivityResultData(requestCode, resultCode, data, WeChatLoginTools.getInstance().getQQLoginListener());
        } else if (requestCode == 901) {
            try {
                SignInCredential credential = oneTapClient.getSignInCredentialFromIntent(data);
                String idToken = credential.getGoogleIdToken();
                if (idToken != null) {
                    // A Google ID token is a JWT of three dot-separated parts. The middle part is
                    // the payload, which is decoded here and read as JSON for sub, name and
                    // picture.
                    String[] split = idToken.split("\\.");
                    if (split.length != 3) {
                        ToastUtil.showMessage(context, getString(R.string.request_wrong));
                        return;
                    }
                    String encode = Tools.doBase64(split[1]);
                    try {
                        JSONObject jsonObject = new JSONObject(encode);
                        String subId = jsonObject.optString("sub");
                        String name = jsonObject.optString("name");
                        String iconPic = jsonObject.optString("picture");
                        ThirdRegisterDto registerDto = new ThirdRegisterDto();
                        registerDto.setType(4);
                        registerDto.setName(name);
                        registerDto.setId(subId);
                        registerDto.setIcon(iconPic);
                        loginWithThirdParty(registerDto);
                    } catch (Exception e) {
                        ToastUtil.showMessage(context, getString(R.string.request_wrong));
                        return;
                    }
                }
            } catch (ApiException e) {
                Log.e("com.biblevip.tag", "ApiException:" + e.getMessage());
                // Status 16 shows the cancel dialog. Every other ApiException is only logged.
                if (e.getStatusCode() == 16) {
                    DialogHelper.showConfirmDialog(mContext, getString(R.string.google_more_canceled));
                }
            }
        } else if (requestCode == 1001) {
            // A null result means no country was picked, so the current area code and filter stay
            // as they are. A new code sets the phone length limit again: 11 digits for 0086, 30
            // for any other region.
            if (data != null) {
                selectedAreaCode = (AreaCodeItemDto) data.getSerializableExtra("BIBLE_VIPCOUNTRY_CODE");
                country_choose.setText(selectedAreaCode.getCode());
                if ("0086".equals(selectedAreaCode.getCode())) {
                    account_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                } else {
                    account_input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                }
            }
        }

    }

    /**
     * Static, so another screen can ask this one to close. It is reset in onCreate so a flag left
     * by an earlier instance cannot close a new one. onResume clears it before finishing, so it
     * takes effect only once.
     */
    public static boolean finishOnResume;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishOnResume = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (finishOnResume) {
            finishOnResume = false;
            finish();
        }
    }

    /**
     * Drops any pending countdown ticks, so the handler never updates the code buttons after the
     * activity is destroyed.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
