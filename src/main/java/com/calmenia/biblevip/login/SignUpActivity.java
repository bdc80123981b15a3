/*
 * Drives an account sign-up screen with account and password fields, an inline error banner, an
 * agreement toggle and a dialog that asks for agreement. initWidget wires keyboard, focus and text
 * listeners that keep hint texts, clear icons and the sign-up button's selected state in step with
 * the inputs. Tapping sign-up checks that both fields are non-empty and that agreement is given,
 * then attemptSignUp validates the formats and posts the account with an MD5 of the password. A
 * 200 reply carries a userId and token, which fetchUserInfo uses to load the profile, store it in
 * PersonPre, post a login event and close the screen. Validation failures and server refusals with
 * a message are shown through showError's banner.
 */
package com.calmenia.biblevip.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.SoftKeyBroadManager;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.loginV2.UserIdTokenDto;
import com.calmenia.httplib.dto.loginV2.UserInfoDto;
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

@ContentView(R.layout.activity_sign_up)
public class SignUpActivity extends BaseBibleActivity {
    @ViewInject(R.id.root_layout)
    public ViewGroup viewGroup;

    @ViewInject(R.id.keyboard_notice_ll)
    public LinearLayout keyboardNoticeLayout;

    @ViewInject(R.id.clear)
    public ImageView clear1;

    @ViewInject(R.id.clear2)
    public ImageView clear2;

    @ViewInject(R.id.account_input_ll)
    public LinearLayout accountInputLayout;

    @ViewInject(R.id.password_input_ll)
    public LinearLayout passwordInputLayout;

    @ViewInject(R.id.account_input)
    public EditText accountInput;

    @ViewInject(R.id.password_input)
    public EditText passwordInput;

    @ViewInject(R.id.jump_to_another_input)
    public TextView jumpToAnotherInput;

    @ViewInject(R.id.jump_to_another_input_notice)
    public TextView jumpToAnotherInputNotice;

    @ViewInject(R.id.pass_can_see)
    public ImageView passCanSee;

    @ViewInject(R.id.sign_up_tv)
    public TextView signUpTv;

    @ViewInject(R.id.error_notice_rl)
    public RelativeLayout errorNoticeLayout;

    @ViewInject(R.id.error_notice)
    public TextView errorNotice;

    @ViewInject(R.id.back_img)
    public ImageView backImg;

    @ViewInject(R.id.radio_button)
    public ImageView protocolRadioButton;

    /**
     * Whether the user has accepted the agreement. It starts true and is flipped by the agree
     * toggle. While it is false, a sign-up tap opens alertDialog instead of registering.
     */
    public boolean isAgree = true;
    /**
     * Tracks password visibility for the pass_can_see toggle. False means the password is masked,
     * which matches the first tap turning it visible.
     */
    public boolean isShow = false;

    /**
     * Lets the anonymous listeners in initWidget pass this activity as a Context to
     * PublicWebActivity.
     */
    public Context activity;

    /**
     * The agreement prompt is built once in initWidget and shown again on each sign-up tap while
     * isAgree is false.
     */
    public AlertDialog alertDialog;

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);

        activity = this;

        backImg.setImageResource(R.mipmap.wd_bg);

        // Shows the keyboard notice row only while the soft keyboard is open. The keyboard height
        // passed to the callbacks is not used.
        SoftKeyBroadManager manager = new SoftKeyBroadManager(viewGroup);
        manager.addSoftKeyboardStateListener(new SoftKeyBroadManager.SoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                keyboardNoticeLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSoftKeyboardClosed(int keyboardHeightInPx) {
                keyboardNoticeLayout.setVisibility(View.GONE);
            }
        });

        // Focus drives two things: the selected look of the field's container, and the jump
        // button's label. onClick later reads that label to decide which field to move to.
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    accountInputLayout.setSelected(true);
                    jumpToAnotherInput.setText(getString(R.string.next_plan_choose));
                    jumpToAnotherInputNotice.setText(getString(R.string.please_input_account_notice));
                } else {
                    accountInputLayout.setSelected(false);
                }
            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordInputLayout.setSelected(true);
                    jumpToAnotherInput.setText(getString(R.string.last_plan_choose));
                    jumpToAnotherInputNotice.setText(getString(R.string.please_input_password_notice));
                } else {
                    passwordInputLayout.setSelected(false);
                }
            }
        });

        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the error banner, so a stale message goes away as soon as the
                // user changes the input.
                errorNoticeLayout.setVisibility(View.GONE);
                // The sign-up button is selected only when both fields are non-empty. For example,
                // typing into the account field while the password is empty leaves it unselected.
                // Clearing either field deselects it.
                if (s.length() == 0) {
                    clear1.setVisibility(View.GONE);
                    signUpTv.setSelected(false);
                } else {
                    clear1.setVisibility(View.VISIBLE);
                    if (!passwordInput.getText().toString().equals("")) {
                        signUpTv.setSelected(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This mirrors the account watcher with the roles swapped: it shows or hides
                // clear2 and checks the account field before selecting the button.
                errorNoticeLayout.setVisibility(View.GONE);
                if (s.length() == 0) {
                    clear2.setVisibility(View.GONE);
                    signUpTv.setSelected(false);
                } else {
                    clear2.setVisibility(View.VISIBLE);
                    if (!accountInput.getText().toString().equals("")) {
                        signUpTv.setSelected(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The dialog is created once with a custom style, and dialog_agree_protocol is inflated
        // without a parent. Its buttons are therefore wired here a single time rather than each
        // time it is shown.
        alertDialog = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();

        View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_agree_protocol, null);

        alertDialog.setView(rootView);

        rootView.findViewById(R.id.agree_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming counts as agreement for this one attempt. The dialog closes and
                // registration runs, but isAgree stays false, so the next sign-up tap asks again.
                alertDialog.dismiss();
                attemptSignUp();
            }
        });

        rootView.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        rootView.findViewById(R.id.terms_of_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the localized agreement page URL. For example, if getNowIso returns en,
                // the page is appBaseHost followed by /common/Agreement_en.html.
                String url = AppConstants.appBaseHost + "/common/Agreement_" + LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) + ".html";
                PublicWebActivity.startWithHasDown(activity, url, false);

                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);

                // Tags the analytics event with from=2 before logging it. The same tagging is
                // repeated in onClick's service_protocol and privacy_policy cases.
                firebaseUtils.getBundle().putString("from", "2");

                firebaseUtils.doLogEvent("page_privacy_service");
            }
        });

        rootView.findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same URL scheme as the agreement link, with the Policy_ prefix instead.
                String url = AppConstants.appBaseHost + "/common/Policy_" + LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) + ".html";
                PublicWebActivity.startWithHasDown(activity, url, false);
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);

                firebaseUtils.getBundle().putString("from", "2");

                firebaseUtils.doLogEvent("page_privacy_policy");
            }
        });
    }

    /**
     * 点击事件
     */
    @Event({R.id.activity_back, 2131361871, 2131363879, 2131362631, R.id.sign_up, R.id.wechat_login, R.id.qq_login, R.id.agree, R.id.service_protocol,
            R.id.privacy_policy, R.id.clear, R.id.clear2, R.id.jump_to_another_input, R.id.have_account, R.id.pass_can_see, R.id.sign_up_tv, R.id.error_notice_close})
    private void onClick(View view) {
        // Dispatches on the clicked view's id. Ids in the @Event list that have no case here, such
        // as sign_up, wechat_login and qq_login, reach default and do nothing.
        switch (view.getId()) {
            // Flips isAgree and swaps the radio icon to match, so the icon always shows the
            // current agreement state.
            case R.id.agree:
                if (isAgree) {
                    protocolRadioButton.setImageResource(R.mipmap.protocol_unselect);
                    isAgree = false;
                } else {
                    protocolRadioButton.setImageResource(R.mipmap.protocol_select);
                    isAgree = true;
                }
                break;
            // Clearing the text fires the TextWatcher, which hides this clear icon and deselects
            // the sign-up button.
            case R.id.clear:
                accountInput.getText().clear();
                break;
            case R.id.clear2:
                passwordInput.getText().clear();
                break;
            case R.id.error_notice_close:
                errorNoticeLayout.setVisibility(View.GONE);
                break;
            case R.id.activity_back:
                finish();
                break;
            // Opens LoginActivity with type 0, then finishes this screen so Back does not return
            // to sign-up.
            case R.id.have_account:
                Intent intent = new Intent();
                intent.putExtra("type", 0);
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.service_protocol:
                String url = AppConstants.appBaseHost + "/common/Agreement_" + LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) + ".html";
                PublicWebActivity.startWithHasDown(this, url, false);

                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);

                firebaseUtils.getBundle().putString("from", "2");

                firebaseUtils.doLogEvent("page_privacy_service");
                break;
            case R.id.privacy_policy:
                String url2 = AppConstants.appBaseHost + "/common/Policy_" + LanguageUtil.getNowIso(PersonPre.getSystemLanguage()) + ".html";
                PublicWebActivity.startWithHasDown(this, url2, false);

                FirebaseUtils privacyLog = new FirebaseUtils(mContext);

                privacyLog.getBundle().putString("from", "2");

                privacyLog.doLogEvent("page_privacy_policy");
                break;
            case R.id.jump_to_another_input:
                // The current label decides the direction. If it reads next_plan_choose, focus
                // moves to the password field; otherwise it moves back to the account field.
                // requestFocus also fires the focus listeners, which set the same texts again.
                if (jumpToAnotherInput.getText().equals(getString(R.string.next_plan_choose))) {
                    jumpToAnotherInput.setText(getString(R.string.last_plan_choose));
                    jumpToAnotherInputNotice.setText(getString(R.string.please_input_password_notice));
                    passwordInput.requestFocus();
                } else {
                    jumpToAnotherInput.setText(getString(R.string.next_plan_choose));
                    jumpToAnotherInputNotice.setText(getString(R.string.please_input_account_notice));
                    accountInput.requestFocus();
                }
                break;
            case R.id.pass_can_see:
                // Each tap swaps the input type between visible-password text and masked password
                // text, and changes the icon to match.
                isShow = !isShow;
                if (isShow) {
                    passCanSee.setImageResource(R.mipmap.password_show);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passCanSee.setImageResource(R.mipmap.password_conceal);
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
            case R.id.sign_up_tv:
                String password = passwordInput.getText().toString();
                String account = accountInput.getText().toString();

                // Ignores the tap without any message when either field is empty, which matches
                // the unselected button state. Format checks happen later, in attemptSignUp.
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(account)) {
                    return;
                }

                if (!isAgree) {
                    alertDialog.show();
                    return;
                }

                attemptSignUp();
                break;
            default:
                break;
        }
    }

    /**
     * 尝试注册
     */
    public final void attemptSignUp() {
        String signUpHost = MainApi.getPostV2SignUp;

        String password = passwordInput.getText().toString();
        // 检查账号是否合法
        Pattern accountPattern = Pattern.compile("^[a-zA-Z0-9~!@#$%&*_+=\\-\\.]{5,32}$");
        // The account must be 5 to 32 characters drawn from letters, digits and ~!@#$%&*_+=-. For
        // example, abc (3 characters) fails and john.doe passes. The first failing check shows its
        // hint and stops, so the password is not checked until the account is valid.
        if (!accountPattern.matcher(accountInput.getText().toString()).matches()) {
            showError(getString(R.string.please_input_account_notice));
            return;
        }
        // 检查密码是否合法
        Pattern passwordPattern = Pattern.compile("^.{6,32}$");
        // Any 6 to 32 characters other than line terminators are accepted. For example, 12345
        // fails and 123456 passes.
        if (!passwordPattern.matcher(password).matches()) {
            showError(getString(R.string.please_input_password_notice));
            return;
        }

        RequestParams requestParams = UserHttpHelper.getInstace(this).getRequestParams(
                BaseApi.getDomain() + signUpHost);
        requestParams.addParameter("app", 1);
        requestParams.addParameter("uid", accountInput.getText());
        // The password is sent as its MD5 hash rather than as typed, along with app=1. The uid
        // parameter receives the account field's Editable as it stands.
        requestParams.addParameter("pwd", Md5Utils.stringToMD5(password));

        UserHttpHelper.getInstace(this).post(requestParams, new BaseHttpCallBack(this) {
            @Override
            public void onResultError(String e) {
                super.onResultError(e);
            }

            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                Log.e("com.biblevip.tag", "onResultSuccess");
                // The reply is parsed twice. The first pass reads it as a BaseResponse to get code
                // and msg. On a 200 code, the second pass uses a TypeToken, because Gson needs the
                // full generic type to fill VideoCommonResponse's data.
                BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
                if (baseResponse.getCode() == 200) {
                    //成功
                    Type type = new TypeToken<VideoCommonResponse<UserIdTokenDto>>() {
                    }.getType();

                    VideoCommonResponse<UserIdTokenDto> videoCommonResponse = gson.fromJson(result,
                            type);
                    // A 200 reply without data ends here: no banner is shown and no user info is
                    // requested.
                    if (videoCommonResponse.getData() != null) {
                        // 获取用户信息
                        fetchUserInfo(videoCommonResponse.getData().getUserId(),
                                videoCommonResponse.getData().getToken());
                    }
                } else {
                    // For any code other than 200, the server's msg is shown in the banner.
                    showError(baseResponse.getMsg());
                }
            }
        });
    }

    /**
     * 获取用户信息（注册登录后使用）
     */
    public final void fetchUserInfo(String userId, String token) {
        // Fetches the profile by GET, using the userId and token returned by sign-up. On success,
        // this is the step that saves the login and finishes the activity.
        RequestParams requestParams = UserHttpHelper.getInstace(this).getRequestParams(
                BaseApi.getDomain() + MainApi.getV2Info);
        requestParams.addParameter("userId", userId);
        requestParams.addParameter("token", token);

        UserHttpHelper.getInstace(this).get(requestParams, new BaseHttpCallBack(this) {
            @Override
            public void onResultError(String e) {
                super.onResultError(e);
                // The error string is parsed as a BaseResponse JSON, and its msg is shown in the
                // banner.
                BaseResponse baseResponse = gson.fromJson(e, BaseResponse.class);
                showError(baseResponse.getMsg());
            }

            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                Log.e("com.biblevip.tag", "onResultSuccess");
                BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
                if (baseResponse.getCode() == 200) {
                    Type type = new TypeToken<VideoCommonResponse<UserInfoDto>>() {
                    }.getType();

                    VideoCommonResponse<UserInfoDto> userInfoDtoVideoCommonResponse = gson.fromJson(result,
                            type);

                    if (userInfoDtoVideoCommonResponse.getData() != null) {
                        // The token and userId stored here come from the info reply, not from the
                        // sign-up reply. They are saved together with the whole profile JSON
                        // before the login event is posted, so the stored values are already in
                        // place when the event goes out.
                        PersonPre.saveUserToken(userInfoDtoVideoCommonResponse.getData().getToken());
                        PersonPre.saveUserId(userInfoDtoVideoCommonResponse.getData().getUserId());
                        PersonPre.saveUserInfo(gson.toJson(userInfoDtoVideoCommonResponse.getData()));
                        EventBus.getDefault().post(new MessageEvent("login"));
                        // Raises PreLoginActivity's static finishFlag, then closes this screen.
                        PreLoginActivity.finishFlag = true;
                        SignUpActivity.this.finish();
                    }
                } else {
                    // A non-200 info reply shows the server's msg, and the screen stays open.
                    showError(baseResponse.getMsg());
                }
            }
        });
    }

    /**
     * 显示错误信息
     */
    public final void showError(String msg) {
        // Makes the banner visible with the given text. Any later edit in either field hides it
        // again, and so does the error_notice_close button.
        errorNoticeLayout.setVisibility(View.VISIBLE);
        errorNotice.setText(msg);
    }
}
