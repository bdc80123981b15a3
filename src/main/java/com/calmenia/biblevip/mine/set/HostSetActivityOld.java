/*
 * Lets the user pick one of three API hosts and run a speed test against any of them. Picking a
 * host marks its icon, sets the change-host flag through PersonPre and stores the host through
 * URLPre. initWidget reads the stored host back to mark the matching icon, then builds the shared
 * result dialog. A speed test sends the app-version request to the chosen host up to four times in
 * a row through testHost, with each success sending the next one. step, startTime and resultLines
 * carry progress between callbacks, and initDialog must run before any test click because the test
 * paths write into its views.
 */
package com.calmenia.biblevip.mine.set;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonParseException;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.resp.AppVersionResponse;
import com.calmenia.httplib.utils.URLPre;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The ViewInject fields are read in initWidget and onClick, so they must already be injected from
 * this layout.
 */
@ContentView(R.layout.activity_host_choose)
public class HostSetActivityOld extends BaseBibleActivity {

    @ViewInject(R.id.c_select)
    public ImageView chinaSelectIcon;

    @ViewInject(R.id.s_select)
    public ImageView sSelectIcon;

    @ViewInject(R.id.c_sz_select)
    public ImageView chinaSzSelectIcon;

    @ViewInject(R.id.test_china_speed)
    public TextView chinaSpeedText;

    @ViewInject(R.id.test_s_speed)
    public TextView sSpeedText;

    //测试线路
    public Callback.Cancelable speedRequest;
    /**
     * Time of the last request start or the last success. Each success reports the milliseconds
     * elapsed since it and then resets it, so each reported time covers one request only.
     */
    public long startTime;
    /**
     * Index of the result line the pending request will fill: 0 is the connection, 1 to 3 are the
     * numbered requests, and 4 means the test is done. While a test runs, resultLines holds step+1
     * entries, so set(step, ...) always writes the last line.
     */
    public int step = 0;
    /**
     * One display line per stage, cleared at each test start and whenever either dialog button
     * closes the dialog.
     */
    public List<String> resultLines = new ArrayList<>();
    /**
     * The dialog and its three text views are created once in initDialog and reused by every test.
     */
    public AlertDialog dialog;
    public TextView messageContent, cancelButton, confirmButton;

    /**
     * Selection items mark exactly one of the three icons and persist that host. Test items reset
     * the progress state, start the first request and open the dialog with a single connecting
     * line and only the cancel button visible.
     */
    @Event({R.id.activity_back, R.id.china_choose, R.id.s_choose,
            R.id.test_china_speed, R.id.test_s_speed, R.id.china_sz_choose, R.id.test_china_sz_speed})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.china_choose:
                chinaSelectIcon.setSelected(true);
                sSelectIcon.setSelected(false);
                chinaSzSelectIcon.setSelected(false);
                PersonPre.saveChangeHost(true);
                // Uses the spare host when one is stored, otherwise the default domain; an empty
                // spare string counts as missing.
                if (!TextUtils.isEmpty(URLPre.getSpareHost())) {
                    URLPre.saveOtherHost(URLPre.getSpareHost());
                } else {
                    URLPre.saveOtherHost(BaseApi.getDomain());
                }
                break;
            case R.id.china_sz_choose:
                sSelectIcon.setSelected(false);
                chinaSelectIcon.setSelected(false);
                chinaSzSelectIcon.setSelected(true);
                PersonPre.saveChangeHost(true);
                URLPre.saveOtherHost("https://v1api.host-one.example");
                break;
            case R.id.s_choose:
                sSelectIcon.setSelected(true);
                chinaSelectIcon.setSelected(false);
                chinaSzSelectIcon.setSelected(false);
                PersonPre.saveChangeHost(true);
                URLPre.saveOtherHost("https://api.host-two.example:3927");
                break;
            case R.id.test_china_speed:
                // Clearing and resetting step together leaves room for exactly one line, which the
                // callback's set(0, ...) later rewrites.
                resultLines.clear();
                step = 0;
                testHost(BaseApi.getDomain());
                // The timer starts right after the request is issued, so the first reported time
                // covers the connection together with the first response.
                startTime = System.currentTimeMillis();
                resultLines.add(getString(R.string.build_connect) + getString(R.string.connecting));
                messageContent.setText(String.format("%s\n",
                        resultLines.get(0)));
                cancelButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
                dialog.show();
                break;
            case R.id.test_s_speed:
                resultLines.clear();
                step = 0;
                testHost("https://api.host-two.example:3927");
                startTime = System.currentTimeMillis();
                resultLines.add(getString(R.string.build_connect) + getString(R.string.connecting));
                messageContent.setText(String.format("%s\n",
                        resultLines.get(0)));
                cancelButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
                dialog.show();
                break;
            case R.id.test_china_sz_speed:
                resultLines.clear();
                step = 0;
                testHost("https://v1api.host-one.example");
                startTime = System.currentTimeMillis();
                resultLines.add(getString(R.string.build_connect) + getString(R.string.connecting));
                messageContent.setText(String.format("%s\n",
                        resultLines.get(0)));
                cancelButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
                dialog.show();
                break;

        }
    }

    /**
     * Builds the single dialog used by all three tests. It cannot be dismissed by touching
     * outside, so it closes only through its buttons. The dark or light colours are chosen from
     * PersonPre.getDark at build time.
     */
    public final void initDialog() {
        dialog = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
        dialog.setCanceledOnTouchOutside(false);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_ios_style, null);
        messageContent = dialogView.findViewById(R.id.message_content);
        cancelButton = dialogView.findViewById(R.id.cancel_button);
        confirmButton = dialogView.findViewById(R.id.confirm_button);
        // The dialog starts with only the cancel button, and both divider lines are hidden because
        // the two buttons are never shown together.
        confirmButton.setVisibility(View.GONE);
        dialogView.findViewById(R.id.center_line).setVisibility(View.GONE);
        dialogView.findViewById(R.id.t_line).setVisibility(View.GONE);
        ((View) dialogView.findViewById(R.id.layout_main)).setBackground(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.rect_radius_8_dark : R.drawable.rect_radius_8_white));
        ((View) dialogView.findViewById(R.id.line1)).setBackgroundColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.line_gray_4c_dark : R.color.line_gray_4c_light));
        ((TextView) dialogView.findViewById(R.id.message_title)).setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        messageContent.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));

        // Cancel is visible while a request is pending. It stops the current request through
        // speedRequest, wipes the lines and closes the dialog, so the next test starts empty.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speedRequest.cancel();
                messageContent.setText("");
                resultLines.clear();
                dialog.dismiss();
            }
        });
        // Confirm replaces cancel once a test ends, whether by error, by failure or after the
        // fourth success, and it only clears and closes.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageContent.setText("");
                resultLines.clear();
                dialog.dismiss();
            }
        });
        dialog.setView(dialogView);
    }


    /**
     * 检测域名下请求的速度
     */
    public final void testHost(String host) {
        // Each call sends one GET to the app-version path of host with at most one retry. It
        // replaces speedRequest, so cancel stops the latest request.
        RequestParams params = new RequestParams(host + "/system/get/appVersion");
        params.setMaxRetryCount(1);
        speedRequest = x.http().get(params, new BaseHttpCallBack<AppVersionResponse>(AppVersionResponse.class, this) {
            @Override
            public void onError(Throwable ex, boolean isCancel) {
                if (ex instanceof SocketTimeoutException) {
                    if (step == 0) {
                        resultLines.set(0, getString(R.string.build_connect) + getString(R.string.network_connection_timeout));
                    } else {
                        resultLines.set(step, getString(R.string.num_of_request, step) + getString(R.string.network_connection_timeout));
                    }
                } else if (ex instanceof UnknownHostException) {
                    if (step == 0) {
                        resultLines.set(0, getString(R.string.build_connect) + getString(R.string.network_go_out));
                    } else {
                        resultLines.set(step, getString(R.string.num_of_request, step) + getString(R.string.network_go_out));
                    }
                } else if (ex instanceof HttpException) {
                    if (step == 0) {
                        resultLines.set(0, getString(R.string.build_connect) + getString(R.string.network_error));
                    } else {
                        resultLines.set(step, getString(R.string.num_of_request, step) + getString(R.string.network_error));
                    }

                } else if (ex instanceof JsonParseException) {//过滤json解析异常
                    if (step == 0) {
                        resultLines.set(0, getString(R.string.build_connect) + getString(R.string.data_error));
                    } else {
                        resultLines.set(step, getString(R.string.num_of_request, step) + getString(R.string.data_error));
                    }
                }
                messageContent.setText("");
                for (String s : resultLines) {
                    messageContent.append(s + "\n");
                }
                confirmButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
            }

            @Override
            public void onStarted() {
                // Turns off the base callback's progress display before running its own onStarted.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultFail(Object tag, AppVersionResponse resp) {
                // A response that the base callback counts as failed ends the test the same way an
                // error does, with the server message added on a second line.
                if (step == 0) {
                    resultLines.set(0, getString(R.string.build_connect) + getString(R.string.network_error) + "\n" + resp.getMsg());
                } else {
                    resultLines.set(step, getString(R.string.num_of_request, step) + getString(R.string.network_error) + "\n" + resp.getMsg());
                }
                messageContent.setText("");
                for (String s : resultLines) {
                    messageContent.append(s + "\n");
                }
                confirmButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
            }

            @Override
            public void onResultSuccess(Object tag, AppVersionResponse resp) {
                switch (step) {
                    case 0:
                        resultLines.set(0, getString(R.string.build_connect) + getString(R.string.success) + " " + (System.currentTimeMillis() - startTime) + "ms");
                        resultLines.add(getString(R.string.num_of_request, 1) + getString(R.string.connecting));
                        step = 1;
                        break;
                    case 1:
                        resultLines.set(1, getString(R.string.num_of_request, 1) + getString(R.string.success) + " " + (System.currentTimeMillis() - startTime) + "ms");
                        resultLines.add(getString(R.string.num_of_request, 2) + getString(R.string.connecting));
                        step = 2;
                        break;
                    case 2:
                        resultLines.set(2, getString(R.string.num_of_request, 2) + getString(R.string.success) + " " + (System.currentTimeMillis() - startTime) + "ms");
                        resultLines.add(getString(R.string.num_of_request, 3) + getString(R.string.connecting));
                        step = 3;
                        break;
                    case 3:
                        resultLines.set(3, getString(R.string.num_of_request, 3) + getString(R.string.success) + " " + (System.currentTimeMillis() - startTime) + "ms");
                        confirmButton.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.GONE);
                        step = 4;
                        break;
                }
                messageContent.setText("");
                for (String s : resultLines) {
                    messageContent.append(s + "\n");
                }
                // The notice is appended again after every success because setText has just
                // cleared the whole text.
                messageContent.append("\n" + getString(R.string.time_notice_message));
                startTime = System.currentTimeMillis();
                if (step < 4) {
                    // Sending the next request from inside the callback chains the requests, so
                    // only one is pending at a time.
                    testHost(host);
                }
            }
        });
    }

    /**
     * Marks the icon that matches the stored host: first the default domain, then the first fixed
     * host. Any other value marks the second fixed host. The dialog is built last, after the
     * injected views have been set up.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        chinaSpeedText.setSelected(true);
        sSpeedText.setSelected(true);
        if (BaseApi.getDomain().equals(URLPre.getOtherHost())) {
            chinaSelectIcon.setSelected(true);
            sSelectIcon.setSelected(false);
            chinaSzSelectIcon.setSelected(false);
        } else if ("https://v1api.host-one.example".equals(URLPre.getOtherHost())) {
            chinaSelectIcon.setSelected(false);
            sSelectIcon.setSelected(false);
            chinaSzSelectIcon.setSelected(true);
        } else {
            chinaSelectIcon.setSelected(false);
            sSelectIcon.setSelected(true);
            chinaSzSelectIcon.setSelected(false);
        }
        initDialog();
    }

}
