/*
 * Binds a new login to the signed-in user, or unbinds an existing one, for one of three kinds
 * chosen by the "type" extra: 0 is a username with password, 1 is a phone number with a 4-digit
 * code, and any other value is an email with a 4-digit code. initWidget sets up fields, hints,
 * limits and titles from the intent extras, and onClick routes taps to the matching submit method
 * or to requestVerificationCode. The submit methods check the input, post to the bind or unbind
 * endpoint, and on success return result 2101 with "success"=1 and finish. The countdownTime field
 * and the handler together drive the resend-code countdown.
 */
package com.calmenia.biblevip.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.InputMethodUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.AreaCodeItemDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.Md5Utils;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.regex.Pattern;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bind_unbind)
public class BindUnbindActivity extends BaseBibleActivity {
    /**
     * Unbind agreement toggle; shown only when unbinding, and its selected state follows
     * unbindCheck2.
     */
    @ViewInject(R.id.account_unbind_check)
    public TextView tv_protcol;
    @ViewInject(R.id.account_input)
    public EditText ed_account;
    @ViewInject(R.id.password_input)
    public EditText ed_psw;
    @ViewInject(R.id.pass_can_see)
    public ImageView iv_see;
    @ViewInject(R.id.get_code)
    public TextView tv_get_code;//获取验证码
    /**
     * Country code picker row, made visible only for the phone type.
     */
    @ViewInject(R.id.area_code_select)
    public LinearLayout rll_country;
    /**
     * Its selected state only marks both fields as filled; taps are handled in onClick whether or
     * not it is selected.
     */
    @ViewInject(R.id.bind_button)
    public TextView tv_bind;
    @ViewInject(R.id.account_input_ll)
    public LinearLayout ll_account;
    @ViewInject(R.id.password_input_ll)
    public LinearLayout ll_password;
    @ViewInject(R.id.clear)
    public ImageView iv_clear;
    @ViewInject(R.id.clear2)
    public ImageView iv_clear2;
    @ViewInject(R.id.country_choose)
    public TextView tv_country;
    @ViewInject(R.id.bind_unbind_title)
    public TextView tv_title;

    public JudgeUtils judgeUtils;
    public Context context;
    /**
     * Read from the "bindingOrNot" extra, so a missing extra means unbind mode.
     */
    public boolean boolBindingOrNot = false;//true为绑定，false为解绑
    public AccountType accountType = AccountType.Account;
    /**
     * When unbinding this keeps the value from the "account" extra; when binding it is overwritten
     * with the field text before each request.
     */
    public String account;
    /**
     * Text shown in the disabled account field while unbinding.
     */
    public String displayAccount;
    /**
     * Seconds left on the resend button; both countdown messages 3 and 4 decrement it, and it is
     * reset to 60 when a countdown ends.
     */
    public int countdownTime = 60;
    /**
     * Must be true before an unbind request is sent; binding ignores it.
     */
    public boolean unbindCheck2 = false;
    /**
     * Flipped by the eye icon to switch the password field between masked and visible.
     */
    public boolean showPassword = false;

    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        context = this;
        boolBindingOrNot = getIntent().getBooleanExtra("bindingOrNot", false);
        judgeUtils = new JudgeUtils(this);
        account = getIntent().getStringExtra("account");
        displayAccount = getIntent().getStringExtra("displayAccount");
        Log.e("com.biblevip.tag", "initWidget: "+ account);

        // Country code defaults to "0086" when the caller passes none; that value selects the
        // mainland phone check in onClick.
        String areaCode = getIntent().getStringExtra("area");
        if (null == areaCode) {
            areaCode = "0086";
        }
        // area must be non-null before onClick, submitPhoneBinding and requestVerificationCode
        // read its code, so it is built here even for non-phone types.
        area = new AreaCodeItemDto();
        area.setCode(areaCode);
        tv_country.setText(area.getCode());


        // In unbind mode the account field is locked, because the login to remove comes from the
        // intent.
        if (boolBindingOrNot) {
            tv_protcol.setVisibility(View.GONE);
            tv_bind.setText(getString(R.string.bind));
        } else {
            tv_protcol.setVisibility(View.VISIBLE);
            tv_bind.setText(getString(R.string.unbind2));
            ed_account.setEnabled(false);
        }


        // Type 0 is username and password, 1 is phone and code, and any other value falls to the
        // email branch.
        int getType = getIntent().getIntExtra("type",0);
        if (getType == 0) {
            // Username is capped at 20 characters and password at 30 while typing.
            ed_account.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
            ed_psw.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            accountType = AccountType.Account;
            ed_account.setHint(getString(R.string.please_input_account));
            ed_account.setInputType(InputType.TYPE_CLASS_TEXT);
            //密码
            ed_psw.setHint(getString(R.string.please_input_password));
            //输入方式
            ed_psw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            //验证码显示
            tv_get_code.setVisibility(View.GONE);
            //密码显示
            iv_see.setVisibility(View.VISIBLE);

            // Usernames carry no country code, so the picker is hidden.
            rll_country.setVisibility(View.GONE);
            //设置标题
            if (boolBindingOrNot) {
                tv_title.setText(getString(R.string.account_add));
            } else {
                tv_title.setText(getString(R.string.account_unbind));
                ed_account.setText(displayAccount);
            }


        } else if (getType == 1) {
            // Allows 30 characters for the phone; onActivityResult narrows this to 11 once "0086"
            // is picked. The code field takes 4 characters.
            ed_account.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            ed_psw.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            accountType = AccountType.Phone;
            ed_account.setHint(getString(R.string.please_input_phone));
            ed_account.setInputType(InputType.TYPE_CLASS_PHONE);
            ed_psw.setHint(getString(R.string.please_input_code));
            ed_psw.setInputType(InputType.TYPE_CLASS_NUMBER);
            tv_get_code.setVisibility(View.VISIBLE);
            iv_see.setVisibility(View.GONE);
            rll_country.setVisibility(View.VISIBLE);
            if (boolBindingOrNot) {
                tv_title.setText(getString(R.string.phone_bind));
            } else {
                tv_title.setText(getString(R.string.phone_unbind));
                ed_account.setText(displayAccount);
            }

        } else {
            // Email addresses may be up to 125 characters; the code is again 4 characters.
            ed_account.setFilters(new InputFilter[]{new InputFilter.LengthFilter(125)});
            ed_psw.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            accountType = AccountType.Email;
            ed_account.setHint(getString(R.string.please_input_account));
            ed_account.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            ed_psw.setHint(getString(R.string.please_input_code));
            ed_psw.setInputType(InputType.TYPE_CLASS_NUMBER);
            tv_get_code.setVisibility(View.VISIBLE);
            iv_see.setVisibility(View.GONE);
            rll_country.setVisibility(View.GONE);


            if (boolBindingOrNot) {
                tv_title.setText(getString(R.string.email_bind));
            } else {
                tv_title.setText(getString(R.string.email_unbind));
                ed_account.setText(displayAccount);

            }

        }

        // The account frame is highlighted only while binding, since in unbind mode the field is
        // disabled.
        ed_account.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b && boolBindingOrNot){
                    ll_account.setSelected(true);
                }else
                    ll_account.setSelected(false);
            }
        });
        ed_psw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b){
                    ll_password.setSelected(true);
                }else
                    ll_password.setSelected(false);
            }
        });
        // Keeps the clear icon and the bind button state in step with the account text; the bind
        // button is selected only when neither field is empty.
        ed_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: the account becomes "a" while the password holds "x", so the button is
                // selected; clearing either field deselects it again.
                if (s.length() != 0) {
                    iv_clear.setVisibility(View.VISIBLE);
                    if (!ed_psw.getText().toString().equals("")) {
                        tv_bind.setSelected(true);
                    }
                } else {
                    iv_clear.setVisibility(View.GONE);
                    tv_bind.setSelected(false);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Mirror of the account watcher for the password or code field.
        ed_psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    iv_clear2.setVisibility(View.VISIBLE);
                    if (!ed_account.getText().toString().equals("")) {
                        tv_bind.setSelected(true);
                    }
                } else {
                    iv_clear2.setVisibility(View.GONE);
                    tv_bind.setSelected(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * Replaced by the country picker result in onActivityResult.
     */
    public AreaCodeItemDto area;
    /**
     * Each view id listed here is routed to this handler by the injection annotations.
     */
    @Event(value = {R.id.account_unbind_check,R.id.activity_back, R.id.pass_can_see, R.id.country_choose, R.id.get_code, R.id.clear, R.id.clear2,
            R.id.bind_button})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.account_unbind_check:
                unbindCheck2 = !unbindCheck2;
                tv_protcol.setSelected(unbindCheck2);
                break;
            case R.id.clear:
                ed_account.getText().clear();
                break;
            case R.id.clear2:
                ed_psw.getText().clear();
                break;
            case R.id.bind_button:
                // Binding always proceeds; unbinding needs the agreement toggle to be on,
                // otherwise only a tip is shown.
                if (boolBindingOrNot || unbindCheck2) {
                    if (accountType == AccountType.Account) {
                        submitAccountBinding();
                    } else if (accountType == AccountType.Phone) {
                        submitPhoneBinding();

                    } else {
                        submitEmailBinding();
                    }
                } else {
                    showTipsText(getString(R.string.agree_unbind_account_notice));
                }
                break;
            case R.id.activity_back:
                finish();
                break;
            case R.id.pass_can_see:
                showPassword = !showPassword;
                if (showPassword) {
                    iv_see.setImageResource(R.mipmap.password_show);
                    // Changing the input type is what switches the field between masked and plain
                    // text.
                    ed_psw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    ed_psw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    iv_see.setImageResource(R.mipmap.password_conceal);
                }
                break;
            case R.id.country_choose:
                // Request code 1001 is matched in onActivityResult to read the chosen country.
                startActivityResult(CountryCodeActivity.class, 1001);
                break;
            case R.id.get_code:
                Log.e("com.biblevip.tag", "onClick: " + ed_account.getText().toString());
                // Phone numbers are checked before a code is sent, and the check depends on the
                // selected country code.
                if (accountType == AccountType.Phone) {

                    if (TextUtils.isEmpty(ed_account.getText())) {
                        showTipsText(getString(R.string.phone_not_null));
                        return;
                    } else {
                        // For "0086" the format is checked only when binding, and a failed check
                        // returns here without showing a tip from this method.
                        if (area.getCode().equals("0086")) {
                            if (boolBindingOrNot && !judgeUtils.isPhoneValid(ed_account.getText().toString())) {
                                return;
                            }
                        } else {
                            // Other country codes need 7 to 30 digits whether binding or
                            // unbinding: "12345" shows the digit tip, while "1234567" passes.
                            if (!area.getCode().equals("0086")) {
                                if (!Pattern.matches("[0-9]{7,30}$", ed_account.getText().toString())) {
                                    showTipsText(getString(R.string.find_pwd_input_phone_digit_tip));
                                    return;
                                }
                            }
                        }
                    }

                } else {

                    // Reached for the email type, since the get-code button is hidden for the
                    // username type.
                    if (TextUtils.isEmpty(ed_account.getText())) {
                        showTipsText(getString(R.string.please_input_email_address));
                        return;
                    } else {
                        // The address format is checked only when binding; when unbinding the
                        // field holds the prefilled address.
                        if (boolBindingOrNot) {
                            String eMail = "\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}";
                            if (!Pattern.matches(eMail, ed_account.getText().toString())) {
                                showTipsText(getString(R.string.please_input_correct_email_address));
                                return;
                            }
                        }
                    }

                }
                // Reached only after the checks above pass.
                requestVerificationCode();
                break;

            default:
                break;

        }
    }

    /**
     * Sends a username bind or unbind request; when unbinding, the account from the intent is used
     * rather than the field text.
     */
    public final void submitAccountBinding() {
        //获取用户输入的账号
        if (boolBindingOrNot) {
            account = ed_account.getText().toString();
        }
        // Checks run in order (empty account, empty password, account format, password length),
        // and the first failure shows its tip and stops.
        if (TextUtils.isEmpty(account)) {
            showTipsText(getString(R.string.please_input_account));
            return;
        }
        if (TextUtils.isEmpty(ed_psw.getText().toString())) {
            showTipsText(getString(R.string.please_input_password));
            return;
        }
        // 5 to 32 characters from letters, digits and the listed symbols: "ab" fails as too short,
        // "user_01" passes.
        String rule = "^[a-zA-Z0-9~!@#$%&*_+=\\-\\.]{5,32}$";
        if (!Pattern.matches(rule, account)) {
            showTipsText(getString(R.string.please_input_account_notice));
            return;
        }
        // 6 to 32 characters of any kind; the input filter already caps typing at 30.
        if (!Pattern.matches("^.{6,32}$", ed_psw.getText().toString())) {
            showTipsText(getString(R.string.please_input_password_notice));
            return;
        }
        // The same parameters go to the bind or the unbind endpoint, chosen by the mode.
        RequestParams requestParams = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() +
                (boolBindingOrNot ? MainApi.getPostV2BindAccount : MainApi.getPostV2UnbindAccount));
        requestParams.addParameter("userId", PersonPre.getUserID());
        requestParams.addParameter("token", PersonPre.getUserToken());
        requestParams.addParameter("uid", account);
        // The password is sent as its MD5 digest, not as typed.
        requestParams.addParameter("pwd", Md5Utils.stringToMD5(ed_psw.getText().toString()));

        UserHttpHelper.getInstace(this).post(requestParams, new BaseHttpCallBack(this) {
            @Override
            public void onResultError(String data) {
                super.onResultError(data);

            }

            @Override
            public void onResultSuccess(String data) {
                super.onResultSuccess(data);
                Log.e("com.biblevip.tag", "onResultSuccess: " + data);
                CommonResponse rs = gson.fromJson(data, CommonResponse.class);
                // Only code 200 together with data 1 returns a result and closes the screen; code
                // 200 with any other data leaves the screen open with no message.
                if (rs.getCode() == 200) {
                    if(rs.getData() == 1){
                        Intent it = new Intent();
                        it.putExtra("success", 1);
                        BindUnbindActivity.this.setResult(2101, it);
                        BindUnbindActivity.this.finish();
                    }

                } else {
                    String msg = rs.getMsg();
                    // The first "type" in the server message is replaced with the localized word
                    // for account.
                    showTipsText(msg.replaceFirst("type", getString(R.string.account)));
                }
            }
        });
    }

    /**
     * Sends an email bind or unbind request using the typed 4-digit code.
     */
    public final void submitEmailBinding() {
        // account is taken from the field when binding, or when no account came with the intent.
        if (account == null || boolBindingOrNot) {
            account = ed_account.getText().toString();
        }
        // The empty check reads the field, while the format check below reads account.
        if (TextUtils.isEmpty(ed_account.getText().toString())) {
            showTipsText(getString(R.string.please_input_email_address));
            return;
        }

        if (TextUtils.isEmpty(ed_psw.getText().toString())) {
            showTipsText(getString(R.string.please_input_4_number_code));
            return;
        }
        String rule = "^.{1,70}@.{1,30}\\..{1,30}$";
        if (!Pattern.matches(rule, account)) {
            showTipsText(getString(R.string.please_input_correct_email_address));
            return;
        }

        RequestParams requestParams = UserHttpHelper.getInstace(this).getRequestParams(
                BaseApi.getDomain() + (boolBindingOrNot ? MainApi.getPostV2BindEmail : MainApi.getPostV2UnbindEmail));
        requestParams.addParameter("userId", PersonPre.getUserID());
        requestParams.addParameter("token", PersonPre.getUserToken());
        requestParams.addParameter("email", account);
        // The code is sent as typed.
        requestParams.addParameter("code", ed_psw.getText().toString());

        UserHttpHelper.getInstace(this).post(requestParams, new BaseHttpCallBack(this) {
            @Override
            public void onResultError(String data) {
                super.onResultError(data);

            }

            @Override
            public void onResultSuccess(String data) {
                super.onResultSuccess(data);
                Log.e("com.biblevip.tag", "onResultSuccess: " + data);
                CommonResponse rs = gson.fromJson(data, CommonResponse.class);
                // As with usernames, success needs code 200 together with data 1 before the result
                // is set.
                if (rs.getCode() == 200) {
                    if(rs.getData() == 1){
                        Intent it = new Intent();
                        it.putExtra("success", 1);
                        BindUnbindActivity.this.setResult(2101, it);
                        BindUnbindActivity.this.finish();
                    }
                } else {
                    String msg = rs.getMsg();
                    showTipsText(msg.replaceFirst("type", getString(R.string.email)));
                }
            }
        });
    }

    /**
     * Sends a phone bind or unbind request; no number format check is made here, only the checks
     * done in onClick when the code was requested.
     */
    public final void submitPhoneBinding() {
        if (TextUtils.isEmpty(ed_account.getText().toString())) {
            showTipsText(getString(R.string.please_input_phone));
            return;
        }

        if (TextUtils.isEmpty(ed_psw.getText().toString())) {
            showTipsText(getString(R.string.please_input_4_number_code));
            return;
        }
        if (null == account || boolBindingOrNot) {
            account = ed_account.getText().toString();
        }
        RequestParams requestParams = UserHttpHelper.getInstace(this).getRequestParams(
                BaseApi.getDomain() + (boolBindingOrNot ? MainApi.getPostV2BindPhone : MainApi.getPostV2UnbindPhone));
        requestParams.addParameter("userId", PersonPre.getUserID());
        requestParams.addParameter("token", PersonPre.getUserToken());
        // Country code and number are sent as separate parameters here, while the code request
        // joins them.
        requestParams.addParameter("area", area.getCode());
        requestParams.addParameter("phone", account);
        requestParams.addParameter("code", ed_psw.getText().toString());

        UserHttpHelper.getInstace(this).post(requestParams, new BaseHttpCallBack(this) {
            @Override
            public void onResultError(String data) {
                super.onResultError(data);

            }
            @Override
            public void onResultSuccess(String data) {
                super.onResultSuccess(data);
                Log.e("com.biblevip.tag", "onResultSuccess: " + data);
                CommonResponse rs = gson.fromJson(data, CommonResponse.class);
                // Any code 200 counts as success here; the data value is not checked.
                if (rs.getCode() == 200) {
                    Intent it = new Intent();
                    it.putExtra("success", 1);
                    BindUnbindActivity.this.setResult(2101, it);
                    BindUnbindActivity.this.finish();
                } else {
                    String msg = rs.getMsg();
                    showTipsText(msg.replaceFirst("type", getString(R.string.phone)));
                }
            }
        });
    }

    /**
     * Asks the server to send a code to the email or phone, then starts the matching countdown on
     * the resend button.
     */
    public final void requestVerificationCode() {
        if (accountType == AccountType.Email) {
            if (boolBindingOrNot) {
                account = ed_account.getText().toString();
            }
            RequestParams params = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain()
                    + MainApi.getEmailCode);
            // The ticket is MD5 applied twice to the account followed by a fixed suffix, so it
            // changes with each address.
            String content = Md5Utils.stringToMD5(Md5Utils.stringToMD5(String.format("%sTICKET_SALT_PLACEHOLDER", account)));
            params.addParameter("email", account);
            params.addParameter("ticket", content);
            UserHttpHelper.getInstace(this).get(params, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onResultSuccess(Object joRoot, CommonResponse obDataDto) {
                    // On data 1 the button is disabled, focus and the keyboard move to the code
                    // field, the send time is saved, and countdown message 4 is queued one second
                    // later.
                    if (obDataDto.getData() == 1) {
                        showTipsText(getString(R.string.send_success));
                        tv_get_code.setEnabled(false);
                        ed_psw.setFocusable(true);  //输入框获取焦点
                        ed_psw.setFocusableInTouchMode(true);
                        ed_psw.requestFocus(); //用户可输入
                        PersonPre.saveEmailCodeGetTime(System.currentTimeMillis());
                        InputMethodUtils.show(context, ed_psw);
                        // Removing any pending message first keeps a second send from running two
                        // countdown chains at once.
                        handler.removeMessages(4);
                        handler.sendEmptyMessageDelayed(4, 1000);//倒计时
                    }
                }
            });
        } else {
            if (boolBindingOrNot) {
                account = ed_account.getText().toString();
            }
            // The country code is put before the number, e.g. area "0086" and account
            // "13800000000" give "008613800000000".
            String phone = area.getCode() + account;
            UserHttpHelper.getInstace(this).getCode(phone, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onResultSuccess(Object joRoot, CommonResponse obDataDto) {
                    if (obDataDto.getData() == 1) {
                        showTipsText(getString(R.string.send_success));
                        tv_get_code.setEnabled(false);
                        ed_psw.setFocusable(true);  //输入框获取焦点
                        ed_psw.setFocusableInTouchMode(true);
                        ed_psw.requestFocus(); //用户可输入
                        // The phone send time is saved under its own key, separate from the email
                        // one.
                        PersonPre.saveCodeGetTime(System.currentTimeMillis());
                        InputMethodUtils.show(context, ed_psw);
                        // Phone countdown uses message 3, which repeats until it reaches zero.
                        handler.removeMessages(3);
                        handler.sendEmptyMessageDelayed(3, 1000);//倒计时
                    }
                }
            });
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the result of the country picker started with request code 1001; a null intent
        // leaves the current area as it is.
        if (requestCode == 1001) {
            if (data != null) {
                area = (AreaCodeItemDto) data.getSerializableExtra("BIBLE_VIPCOUNTRY_CODE");
                tv_country.setText(area.getCode());
                // "0086" numbers are limited to 11 characters, every other code to 30.
                if ("0086".equals(area.getCode())) {
                    ed_account.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                } else {
                    ed_account.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                }
            }
        }
    }

    /**
     * Both countdowns tick once per second through this handler and share countdownTime.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Example: the first tick shows 59; after 60 ticks it reaches 0, re-enables the
            // button, shows the resend text, and resets to 60.
            if (msg.what == 3) {
                --countdownTime;
                tv_get_code.setText(getString(R.string.find_pwd_time, countdownTime));
                if (countdownTime <= 0) {
                    tv_get_code.setEnabled(true);
                    tv_get_code.setText(getString(R.string.get_code_again));
                    countdownTime = 60;
                } else {
                    handler.sendEmptyMessageDelayed(3, 1000);//倒计时
                }
            }
            // Message 4 keeps counting only while the type is email; for any other type the first
            // tick re-enables the button and resets the counter.
            if (msg.what == 4) {
                --countdownTime;
                tv_get_code.setText(getString(R.string.find_pwd_time, countdownTime));
                if (countdownTime <= 0) {
                    tv_get_code.setEnabled(true);
                    tv_get_code.setText(getString(R.string.get_code_again));
                    countdownTime = 60;
                } else {
                    if (accountType == AccountType.Email) {
                        handler.sendEmptyMessageDelayed(4, 1000);//倒计时
                    } else {
                        tv_get_code.setEnabled(true);
                        tv_get_code.setText(getString(R.string.get_code));
                        countdownTime = 60;
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // Drops pending countdown ticks so none run after the screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
