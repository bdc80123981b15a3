/*
 * Lets a signed-in user change their password by entering the old and new one, or sends them to
 * FindPassActivity to recover it by phone or email. initWidget reads the contact details from the
 * launching Intent and hides recovery options that have no value. onClick checks the inputs and
 * calls resetPassword, which sends the request and closes the screen on success. The phone, area
 * and email fields filled in initWidget are what the recovery branches forward.
 */
package com.calmenia.biblevip.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.Md5Utils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 重置密码
 */
@ContentView(value = R.layout.activity_change_pass)
public class ChangePassActivity extends BaseBibleActivity {

    @ViewInject(R.id.new_pass)
    public EditText newPassEdit;
    @ViewInject(R.id.old_pass)
    public EditText oldPassEdit;
    @ViewInject(R.id.change_password_through_phone)
    public TextView phoneChangeView;
    @ViewInject(R.id.change_password_through_email)
    public TextView emailChangeView;
    @ViewInject(R.id.change_password_notice)
    public TextView noticeView;

    /**
     * Created in initWidget; the confirm branch of onClick calls it, so it must be set before that
     * branch runs.
     */
    public JudgeUtils judgeUtils;
    public String account;
    public String phone;
    public String areaCode;
    public String email;

    @Event(value = {R.id.activity_back, R.id.confirm_change, R.id.change_password_through_phone, R.id.change_password_through_email})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.confirm_change:
                //重置密码
                if (TextUtils.isEmpty(oldPassEdit.getText())) {
                    showTipsId(R.string.old_pass_empty);
                    return;
                }
                if (!judgeUtils.isPwdValid(newPassEdit.getText().toString())) {
                    return;
                }
                resetPassword();
                break;
            case R.id.change_password_through_phone:
                // showTheOtherOption is true only when an email is also known, so the recovery
                // screen can offer the other route. This screen finishes so that going back does
                // not return here.
                Intent fpIntent = new Intent(this, FindPassActivity.class);
                fpIntent.putExtra("throughPhone", true);
                fpIntent.putExtra("phone", phone);
                fpIntent.putExtra("area", areaCode);
                fpIntent.putExtra("showTheOtherOption", !TextUtils.isEmpty(email));
                startActivity(fpIntent);
                finish();
                break;
            case R.id.change_password_through_email:
                // Mirrors the phone branch: the email is forwarded, and the other option depends
                // on a phone being present. No area code is passed here.
                Intent fpemialIntent = new Intent(this, FindPassActivity.class);
                fpemialIntent.putExtra("throughPhone", false);
                fpemialIntent.putExtra("email", email);
                fpemialIntent.putExtra("showTheOtherOption", !TextUtils.isEmpty(phone));
                startActivity(fpemialIntent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the user ID and token from PersonPre, with both passwords passed through
     * Md5Utils.stringToMD5, so the raw text is not what goes to UserHttpHelper. Only the success
     * path is handled here: it logs an analytics event, shows the edit_success tip and closes the
     * activity.
     */
    public final void resetPassword() {
        //重置密码
        UserHttpHelper.getInstace(this).resetPass(PersonPre.getUserID(), PersonPre.getUserToken(), Md5Utils.stringToMD5(oldPassEdit.getText().toString()),
                Md5Utils.stringToMD5(newPassEdit.getText().toString()), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object tag, CommonResponse model) {
                        new FirebaseUtils(ChangePassActivity.this.mContext).doLogEvent("event_me_set_account_pwd");
                        ChangePassActivity.this.showTipsText(getString(R.string.edit_success));
                        ChangePassActivity.this.finish();
                    }
                });
    }

    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        judgeUtils = new JudgeUtils(this);
        account = getIntent().getStringExtra("account");
        email = getIntent().getStringExtra("email");
        phone = getIntent().getStringExtra("phone");
        areaCode = getIntent().getStringExtra("area");
        // Each recovery option is hidden when its contact value is missing. The notice is hidden
        // only when both are missing, since then there is no option left for it to point at.
        if(TextUtils.isEmpty(phone)){
            phoneChangeView.setVisibility(View.GONE);
        }
        if(TextUtils.isEmpty(email)){
            emailChangeView.setVisibility(View.GONE);
        }
        if(TextUtils.isEmpty(phone) && TextUtils.isEmpty(email)){
            noticeView.setVisibility(View.GONE);
        }
    }

}
