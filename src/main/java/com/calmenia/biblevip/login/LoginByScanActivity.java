/*
 * Confirms or rejects a desktop sign-in started by scanning a QR code. start passes the scanned
 * DesktopLoginDto as an extra. initWidget reads it and shows either an expired-code screen, when
 * its state is 2, or a prompt naming the desktop system and showing its code. The buttons post the
 * user's id and token, the login id and a target of 1 to approve or 0 to decline. In the expired
 * state they only close the screen.
 */
package com.calmenia.biblevip.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.loginV2.DesktopLoginDto;
import com.calmenia.httplib.utils.UserHttpHelper;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login_by_scan)
public class LoginByScanActivity extends BaseBibleActivity {

    @ViewInject(R.id.title)
    public TextView titleView;
    @ViewInject(R.id.subtitle)
    public TextView subtitleView;
    @ViewInject(R.id.content)
    public TextView contentView;
    @ViewInject(R.id.confirm_button)
    public TextView confirmButton;
    @ViewInject(R.id.cancel_button)
    public TextView cancelButton;
    @ViewInject(R.id.qr_code_disable_retry)
    public TextView qrCodeDisableRetryView;
    @ViewInject(R.id.notice_ll)
    public LinearLayout noticeLayout;
    @ViewInject(R.id.back_img)
    public ImageView backImage;

    /**
     * Login request read from the intent; state 2 marks a code that can no longer be used, and
     * both click branches check it.
     */
    public DesktopLoginDto desktopLoginDto;

    @Event(value = {R.id.confirm_button, R.id.cancel_button, R.id.activity_back})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_button:
                if (desktopLoginDto.getState() == 2) {
                    finish();
                } else {
                    postLogin(1);
                }
                break;
            case R.id.activity_back:
            case R.id.cancel_button:
                if (desktopLoginDto.getState() == 2) {
                    finish();
                } else {
                    postLogin(0);
                }
                break;
        }
    }

    /**
     * After the base callback runs, a server error always closes the screen. A success closes it,
     * with a tip, only when the code is 200.
     */
    public final void postLogin(int target) {
        RequestParams post = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.postDesktopLogin);
        post.addParameter("userId", PersonPre.getUserID());
        post.addParameter("token", PersonPre.getUserToken());
        post.addParameter("id", desktopLoginDto.getId());
        post.addParameter("target", target);
        UserHttpHelper.getInstace(this).post(post, new BaseHttpCallBack(LoginByScanActivity.this) {
            @Override
            public void onResultError(String error) {
                super.onResultError(error);
                BaseResponse baseResponse = LoginByScanActivity.this.gson.fromJson(error, BaseResponse.class);
                finish();
            }

            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                Log.e("com.biblevip.tag", "onResultSuccess: " + result);
                BaseResponse baseResponse = LoginByScanActivity.this.gson.fromJson(result, BaseResponse.class);
                if (baseResponse.getCode() == 200) {
                    showTipsText(getString(R.string.login_success));
                    finish();
                }
            }

        });
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        backImage.setImageResource(R.mipmap.wd_bg);
        try {
            desktopLoginDto = (DesktopLoginDto) getIntent().getSerializableExtra("LoginByScanResult");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // State 2 turns the screen into a rescan prompt: the confirm button reads as scan, and the
        // cancel button, the content and the notice are hidden.
        if (desktopLoginDto.getState() == 2) {
            titleView.setText(R.string.qr_code_disable);
            subtitleView.setText(R.string.qr_code_disable_retry);
            contentView.setVisibility(View.GONE);
            confirmButton.setText(R.string.scan_it);
            cancelButton.setVisibility(View.GONE);
            qrCodeDisableRetryView.setVisibility(View.GONE);
            noticeLayout.setVisibility(View.GONE);
            qrCodeDisableRetryView.setVisibility(View.VISIBLE);
        } else {
            qrCodeDisableRetryView.setVisibility(View.GONE);
            String systemName;
            // The os value picks the label. win gives Windows, mac or darwin give Mac, and any
            // other value, including null, gives Linux.
            if ("win".equals(desktopLoginDto.getOs())) {
                systemName = "Windows";
            } else {
                if ("mac".equals(desktopLoginDto.getOs()) || "darwin".equals(desktopLoginDto.getOs())) {
                    systemName = "Mac";
                } else {
                    systemName = "Linux";
                }
            }
            titleView.setText(getString(R.string.login) + " " + systemName);
            contentView.setText(desktopLoginDto.getCode());
        }
    }

    /**
     * Launches the screen for one scanned login; the extra key must match the one initWidget
     * reads.
     */
    public static void start(Context context, DesktopLoginDto desktopLoginDto) {
        Intent intent = new Intent(context, LoginByScanActivity.class);
        intent.putExtra("LoginByScanResult", desktopLoginDto);
        context.startActivity(intent);
    }

}
