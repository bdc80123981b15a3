/*
 * Lets the user choose which server host the app talks to from a list the server supplies, and
 * time a short series of requests against any listed host. initWidget fetches the host list and
 * builds the dialog; showHostList binds each row so a tap saves that host and the speed button
 * calls startSpeedTest. startSpeedTest resets the shared state (statusLines, requestStep,
 * startTime) and opens the dialog, then requestAppVersion chains up to four GETs, each success
 * rewriting its own status line and sending the next. The first failure ends the chain and swaps
 * the cancel button for confirm. startSpeedTest relies on initDialog having already created the
 * dialog views it writes into.
 */
package com.calmenia.biblevip.mine.set;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParseException;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.FindHostsDto;
import com.calmenia.httplib.resp.AppVersionResponse;
import com.calmenia.httplib.resp.FindHostsResponse;
import com.calmenia.httplib.utils.URLPre;
import com.calmenia.httplib.utils.UserHttpHelper;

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

@ContentView(R.layout.activity_host_choose_list)
public class HostSetActivity extends BaseBibleActivity {


    @ViewInject(R.id.recycler_view)
    private RecyclerView recyclerView;

    private AlertDialog dialog;
    private TextView messageView;
    private TextView cancelButton;
    private TextView confirmButton;
    /**
     * Handle of the request currently in flight; it is replaced at every step of the chain, so
     * cancelling it always stops the latest request.
     */
    private Callback.Cancelable requestCallback;
    /**
     * Index of the status line the pending request owns: 0 is the connection line, 1 to 3 the
     * numbered requests, and 4 means the chain finished.
     */
    private int requestStep = 0;
    /**
     * Reset after every success, so each reported duration covers one request rather than the time
     * since the test began.
     */
    private long startTime;
    /**
     * One entry per step, kept so that the entry at index requestStep is always the pending one;
     * the failure handlers overwrite that entry with set(requestStep).
     */
    private List<String> statusLines = new ArrayList<>();


    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // The host list arrives asynchronously and only the success callback builds the list, so
        // on failure the screen stays empty.
        UserHttpHelper.getInstace(this).getFindHosts(new BaseHttpCallBack<FindHostsResponse>(FindHostsResponse.class, this) {
            @Override
            public void onResultSuccess(Object tClass, FindHostsResponse baseResponse) {
                List<FindHostsDto> result = baseResponse.getData();
                showHostList(result);
            }
        });

        initDialog();
    }


    @Event({R.id.activity_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
        }
    }

    private void startSpeedTest(String url) {

        // Clears the previous run so line indexes again start at 0 and match requestStep.
        statusLines.clear();
        requestStep = 0;
        requestAppVersion(url);
        startTime = System.currentTimeMillis();

        statusLines.add(getString(R.string.build_connect) + getString(R.string.connecting));
        // Only the connection line exists at this point; cancel stays visible and confirm hidden
        // until the chain ends.
        messageView.setText(String.format("%s\n", statusLines.get(0)));
        cancelButton.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.GONE);

        dialog.show();
    }

    private void showHostList(List<FindHostsDto> hostList) {
        CommonRecyclerAdapter adapter = new CommonRecyclerAdapter<FindHostsDto>(this, hostList, R.layout.item_host_set) {

            @Override
            public void convert(ViewHolder vh, FindHostsDto findHostsDto, int position) {
                ImageView img_select = (ImageView) vh.getView(R.id.img_select);
                TextView tv_title = (TextView) vh.getView(R.id.tv_title);
                TextView tv_test_speed = (TextView) vh.getView(R.id.tv_test_speed);
                View bottom_line = vh.getView(R.id.bottom_line);
                img_select.setImageResource(PersonPre.getDark() ?
                        R.drawable.download_select_dark : R.drawable.download_select_red);

                Tools.initTitleColor(mContext, tv_title);
                tv_test_speed.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
                Tools.initLineColo2(mContext, bottom_line);

                tv_test_speed.setBackground(ContextCompat.getDrawable(mContext, PersonPre.getDark() ? R.drawable.circle_button_empty_dark : R.drawable.circle_button_empty_red));

                // The last row hides its divider; with three hosts, only position 2 hides it.
                if (position == hostList.size() - 1) {
                    bottom_line.setVisibility(View.GONE);
                } else {
                    bottom_line.setVisibility(View.VISIBLE);
                }
                //用户是否有选择过
                String userChoose = URLPre.getOtherHost();
                String url = findHostsDto.getHost();
                if (url.equals(userChoose)) {
                    //选中
                    img_select.setSelected(true);
                } else {
                    img_select.setSelected(false);
                }
                // Tapping the row stores the change flag and the host, then rebinds every row so
                // the selected mark moves to the tapped host.
                vh.getView(R.id.china_choose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PersonPre.saveChangeHost(true);
                        URLPre.saveOtherHost(url);
                        notifyDataSetChanged();
                    }
                });
                tv_title.setText(findHostsDto.getTitle());
                // Testing speed does not select the host; it only probes that row's address.
                tv_test_speed.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startSpeedTest(findHostsDto.getHost());
                    }
                });
            }
        };

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Builds the single dialog reused by every speed test, with one button shown at a time.
     */
    private void initDialog() {
        dialog = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
        //禁止最外围窗口的外围点击
        dialog.setCanceledOnTouchOutside(false);
        // Runs when the dialog is cancelled rather than dismissed; the pending request is
        // cancelled and the text cleared.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (requestCallback != null) {
                    requestCallback.cancel();
                }
                messageView.setText("");
                statusLines.clear();
            }
        });
        // The shared layout is trimmed by hiding confirm and the divider lines, so cancel fills
        // the bar while a test runs.
        View deleteView = LayoutInflater.from(this).inflate(R.layout.dialog_ios_style, null);
        messageView = deleteView.findViewById(R.id.message_content);
        cancelButton = deleteView.findViewById(R.id.cancel_button);
        confirmButton = deleteView.findViewById(R.id.confirm_button);
        confirmButton.setVisibility(View.GONE);
        deleteView.findViewById(R.id.center_line).setVisibility(View.GONE);
        deleteView.findViewById(R.id.t_line).setVisibility(View.GONE);
        // Background, divider and text colours follow the dark-mode preference read once here.
        deleteView.findViewById(R.id.layout_main).setBackground
                (ContextCompat.getDrawable(this, PersonPre.getDark() ?
                        R.drawable.rect_radius_8_dark : R.drawable.rect_radius_8_white));
        deleteView.findViewById(R.id.line1).setBackgroundColor(ContextCompat.
                getColor(this, PersonPre.getDark() ?
                        R.color.line_gray_4c_dark : R.color.line_gray_4c_light));
        ((TextView) deleteView.findViewById(R.id.message_title)).setTextColor(ContextCompat.
                getColor(this, PersonPre.getDark() ?
                        R.color.main_text_dark : R.color.main_text_light));
        messageView.setTextColor(ContextCompat.
                getColor(this, !PersonPre.getDark() ? R.color.main_text_light : R.color.main_text_dark));
        // Shown while requests run; it stops the pending request before clearing the text and
        // closing.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCallback.cancel();
                messageView.setText("");
                statusLines.clear();
                dialog.dismiss();
            }
        });
        // Shown once the chain ends or fails; nothing is in flight then, so it only clears and
        // closes.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageView.setText("");
                statusLines.clear();
                dialog.dismiss();
            }
        });
        dialog.setView(deleteView);
    }


    @Override
    public void onDestroy() {
        // Stops the pending request of the chain when the screen goes away.
        if (requestCallback != null) {
            requestCallback.cancel();
        }
        super.onDestroy();
    }

    /**
     * Sends one GET to the version path of the given host; the response body matters only for its
     * message on failure, so the call serves as a timing probe.
     */
    private void requestAppVersion(String url) {
        RequestParams requestParams = new RequestParams(url + "/system/get/appVersion");
        // Allows one retry, so a reported duration may include a retried attempt.
        requestParams.setMaxRetryCount(1);

        requestCallback = x.http().get(requestParams, new BaseHttpCallBack<AppVersionResponse>(AppVersionResponse.class, this) {


            @Override
            public void onStarted() {
                // Turns off the base callback's progress indicator, since the dialog itself shows
                // progress.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object t, AppVersionResponse appVersion) {
                switch (requestStep) {
                    case 0:
                        statusLines.set(0, getString(R.string.build_connect) + getString(R.string.success) + " " + (System.currentTimeMillis() - startTime) + "ms");
                        statusLines.add(getString(R.string.num_of_request,1) + getString(R.string.connecting));
                        requestStep = 1;
                        break;
                    case 1:
                        statusLines.set(1, getString(R.string.num_of_request,1) + getString(R.string.success) + " " + (System.currentTimeMillis() - startTime) + "ms");
                        statusLines.add(getString(R.string.num_of_request,2) + getString(R.string.connecting));
                        requestStep = 2;
                        break;
                    case 2:
                        statusLines.set(2, getString(R.string.num_of_request,2) + getString(R.string.success) + " " + (System.currentTimeMillis() - startTime) + "ms");
                        statusLines.add(getString(R.string.num_of_request,3) + getString(R.string.connecting));
                        requestStep = 3;
                        break;
                    case 3:
                        statusLines.set(3, getString(R.string.num_of_request,3) + getString(R.string.success) + " " + (System.currentTimeMillis() - startTime) + "ms");
                        confirmButton.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.GONE);
                        requestStep = 4;
                        break;
                }
                // The whole text is rebuilt from statusLines each time, followed by the timing
                // notice.
                messageView.setText("");
                for (String line : statusLines) {
                    messageView.append(line + "\n");
                }
                messageView.append("\n"+getString(R.string.time_notice_message));

                // Restarts the clock for the next request in the chain.
                startTime = System.currentTimeMillis();

                // Sends the next request to the same host until four have succeeded, one
                // connection plus three numbered requests.
                if (requestStep <4){
                    requestAppVersion(url);
                }

            }

            @Override
            public void onResultFail(Object rawResult, AppVersionResponse appVersion) {
                // The server answered but reported failure; the pending line shows the error and
                // the server's message, and since no new request is sent the chain ends here.
                if (requestStep == 0) {
                    statusLines.set(0, getString(R.string.build_connect) + getString(R.string.network_error) + "\n" + appVersion.getMsg());
                } else {
                    statusLines.set(requestStep, getString(R.string.num_of_request,requestStep) + getString(R.string.network_error) + "\n" + appVersion.getMsg());
                }
                messageView.setText("");
                for (String line : statusLines) {
                    messageView.append(line + "\n");
                }
                // Only confirm is left, because nothing remains to cancel.
                confirmButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Maps the exception type to a message on the pending line; any other exception
                // type leaves that line as connecting, but the chain still ends and the buttons
                // swap.
                if (ex instanceof SocketTimeoutException) {
                    if (requestStep == 0) {
                        statusLines.set(0, getString(R.string.build_connect) + getString(R.string.network_connection_timeout));
                    } else {
                        statusLines.set(requestStep, getString(R.string.num_of_request,requestStep) + getString(R.string.network_connection_timeout));
                    }
                } else if (ex instanceof UnknownHostException) {
                    if (requestStep == 0) {
                        statusLines.set(0, getString(R.string.build_connect) + getString(R.string.network_go_out));
                    } else {
                        statusLines.set(requestStep, getString(R.string.num_of_request,requestStep) + getString(R.string.network_go_out));
                    }
                } else if (ex instanceof HttpException) {
                    if (requestStep == 0) {
                        statusLines.set(0, getString(R.string.build_connect) + getString(R.string.network_error));
                    } else {
                        statusLines.set(requestStep, getString(R.string.num_of_request,requestStep) + getString(R.string.network_error));
                    }
                } else if (ex instanceof JsonParseException) {
                    if (requestStep == 0) {
                        statusLines.set(0, getString(R.string.build_connect) + getString(R.string.data_error));
                    } else {
                        statusLines.set(requestStep, getString(R.string.num_of_request,requestStep) + getString(R.string.data_error));
                    }
                }
                // Redraws all lines without the timing notice, since no timing completed for this
                // step.
                messageView.setText("");
                for (String line : statusLines) {
                    messageView.append(line + "\n");
                }
                confirmButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
            }
        });
    }
}
