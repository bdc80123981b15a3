/*
 * Lets the user pick the server host the app sends requests to, either by hand or by automatic
 * speed ranking. Candidate titles come from two stored JSON host lists (the first sorted by its
 * sort key, the QR list appended after it) followed by user-entered links, and resolveHostUrl
 * turns each title into a URL. In automatic mode every candidate URL is requested in parallel from
 * a thread pool; the callbacks write latencies into a shared concurrent map, and after three
 * seconds the lowest positive latency is saved as the host. In manual mode, tapping a row saves
 * its URL, and a row's speed test chains four requests, where each success updates one line of a
 * dialog and starts the next. onCreate must load the host entities before anything reads titles,
 * and initViews must create the adapter before applyAutoHostMode fills it.
 */
package com.calmenia.biblevip.mine.set;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.data.entity.HostEntity;
import com.calmenia.biblevip.fragment.weight.VideoSearchDialog;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.MyOkHttpClient;
import com.calmenia.biblevip.http.RequestP;
import com.calmenia.biblevip.utils.AppCheckHost;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.inter.EditWordListener;
import com.calmenia.biblevip.view.ClearableEditTextWithIcon;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.URLPre;
import com.zhy.changeskin.SkinManager;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.xutils.ex.HttpException;

/**
 * Host selection screen: holds the list views, the add-host dialog, the per-row speed test dialog
 * and the state shared by the automatic ranking callbacks.
 */
public class HostSet2Activity extends BaseBibleActivity {

    //Views
    public LinearLayout bodyLayout;
    public TextView addHostButton;
    public ClearableEditTextWithIcon hostInput;
    public RecyclerView recyclerView;
    public ImageView autoHostButton;
    /**
     * Adapter over the title strings from getHostTitles; its positions match the indexes that
     * selectedHostIndex uses.
     */
    public CommonRecyclerAdapter hostAdapter;
    public VideoSearchDialog searchDialog;

    //Variables
    public List<String> inputHosts;
    /**
     * Index into the getHostTitles order of the row shown as selected; it stays 0 until a row
     * matches the saved host or is tapped.
     */
    public int selectedHostIndex;
    public HttpConnect httpConnect;
    /**
     * One text line per speed test step: index 0 is the connection step and index n is request n,
     * so the lines can be rewritten in place as each step ends.
     */
    public List<String> speedTestLines;
    /**
     * Speed test progress from 0 to 4; 4 means all steps succeeded and no further request is sent.
     */
    public int testStep = 0;
    /**
     * Reset after each finished step, so each reported millisecond value covers only its own
     * request.
     */
    public long stepStartTime;
    public AlertDialog speedTestDialog;
    public TextView speedTestMessage;
    public TextView speedTestCancel;
    public TextView speedTestConfirm;

    public List<HostEntity> hostEntities;
    /**
     * Latency in ms per resolved host URL; OkHttp callback threads write to it while the delayed
     * UI task reads it, hence the concurrent map.
     */
    public Map<String, Long> hostLatencies;
    /**
     * URL chosen last, either the fastest host in automatic mode or the tapped row in manual mode;
     * onBackPressed saves it in manual mode.
     */
    public String selectedHost;
    /**
     * One shared start time for the whole automatic round, so every latency is measured from the
     * moment the round began, including queueing on the thread pool.
     */
    public long testStartTime;// 在开始测速前记录时间

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_choose_auto);

        // 初始化变量
        httpConnect = new HttpConnect(mContext, false);
        // Concurrent map because the background callbacks in requestHostSpeed write to it from
        // network threads.
        hostLatencies = new ConcurrentHashMap<>();
        speedTestLines = new ArrayList<>();
        // Seeds one entry so the list is non-empty from the start; showSpeedTestDialog clears and
        // rebuilds it before each test.
        speedTestLines.add("");
        checkHostAvailability();
        // initData fills hostEntities before selectCurrentHost reads titles; initViews runs last
        // because it builds the adapter and then applies the auto mode, which reads those titles.
        initData();
        selectCurrentHost();
        initViews();
    }

    /**
     * 初始化数据
     */
    public final void initData() {
        // Empties the old list; the reference is replaced below in either branch.
        if (hostEntities != null) {
            hostEntities.clear();
        }
        String s = PersonPre.getHostJson();
        // No stored JSON gives an empty list, so later loops over hostEntities simply yield no
        // titles.
        if (TextUtils.isEmpty(s)) {
            hostEntities = new ArrayList<>();
        }else {
            hostEntities = Tools.getJson2ArrayList(s, new TypeToken<List<HostEntity>>() {
            }.getType());
            // Ascending order by the sort key; for example keys 3, 1, 2 end up as 1, 2, 3, and
            // equal keys keep their stored order because the sort is stable.
            Collections.sort(hostEntities, new Comparator<HostEntity>() {
                @Override
                public int compare(HostEntity bookEntity, HostEntity t1) {
                    return bookEntity.getSorts() > t1.getSorts() ? 1 : (bookEntity.getSorts() < t1.getSorts() ? -1 : 0);
                }
            });
        }
        String s1 = PersonPre.getQRHostJson();
        if (!TextUtils.isEmpty(s1)){
            // QR hosts are added after the sort, so they always follow the stored hosts, in their
            // own stored order.
            List<HostEntity> list = Tools.getJson2ArrayList(s1, new TypeToken<List<HostEntity>>() {
            }.getType());
            //两个集合
            hostEntities.addAll(list);
        }
    }

    /**
     * 获取所有host设置服务器，返回一个title集合
     */
    public final List<String> getHostTitles() {
        // Entity titles come first and typed links after them; adapter positions and
        // selectedHostIndex both depend on this order.
        List<String> hostTitles = new ArrayList<>();
        for (HostEntity hostEntity : hostEntities) {
            hostTitles.add(hostEntity.getTitle());
        }
        // Reloads the typed links from preferences on each call, which also refreshes the
        // inputHosts field as a side effect.
        loadInputHosts();
        if (inputHosts != null && !inputHosts.isEmpty()) {
            hostTitles.addAll(inputHosts);
        }
        return hostTitles;
    }

    /**
     * 根据title获取host
     */
    public final String resolveHostUrl(String title) {
        String url = "";
        // No break, so when titles repeat, the last matching entity supplies the URL.
        for (HostEntity entity : hostEntities) {
            if (entity.getTitle().equals(title)) {
                url = entity.getHost();
            }
        }
        if (TextUtils.isEmpty(url)) {
            return title.replace("bible://", "https://").replace("bibles://", "http://");
        } else {
            return url;
        }
    }

    public final void checkHostAvailability() {
        try {
            // Both callbacks are empty, so the outcome of the check does not change this screen
            // directly.
            AppCheckHost appCheckHost = new AppCheckHost(this, new AppCheckHost.CallBack() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {

                }
            });
            appCheckHost.checkHost();
        } catch (Exception e) {
        }
    }

    /**
     * 加载输入的主机
     */
    public final List<String> loadInputHosts() {
        // The result may be null for empty stored JSON, which is why getHostTitles checks for null
        // before use.
        inputHosts = Tools.getJson2ArrayList(PersonPre.getInputHostJson(), new TypeToken<List<String>>() {
        }.getType());
        return inputHosts;
    }

    // 应用自动主机选择
    public final void applyAutoHostMode() {
        // Automatic mode hides the manual list and the add button, then ranks every candidate by
        // response time.
        if (PersonPre.getAutoHost()) {
            autoHostButton.setSelected(true);
            addHostButton.setVisibility(View.GONE);
            bodyLayout.setVisibility(View.GONE);
            List<String> list = getHostTitles();
            List<String> loadHosts = new ArrayList<>();
            // Titles are resolved to URLs first because latencies, and therefore the saved host,
            // are keyed by URL.
            for (int i = 0; i < list.size(); i++) {
                loadHosts.add(resolveHostUrl(list.get(i)));
            }
            // Recorded before any request is queued, so every latency shares the same starting
            // point.
            testStartTime = System.currentTimeMillis();// 记录开始测速的时间
            // Clearing drops the previous round's results so that they cannot win this round.
            hostLatencies.clear();
            for (String host : loadHosts) {
                testHostSpeedInBackground(host);
            }
            //手动找出时间最短的主机
            new Handler().postDelayed(() -> {
                pickFastestHost();// 选取最快的host
                // Ends the loading indicator that the toggle click shows when auto mode is
                // switched on.
                dismissLoading();
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.getBundle().putString("auto", "1");
                firebaseUtils.getBundle().putString("host", selectedHost);
                firebaseUtils.doLogEvent("page_me_set_hosts");
            }, 3000);
        } else {
            autoHostButton.setSelected(false);
            bodyLayout.setVisibility(View.VISIBLE);
            addHostButton.setVisibility(View.VISIBLE);
            // Manual mode recomputes the selected row from the saved host before refilling the
            // list, so the check mark matches what is stored.
            selectCurrentHost();
            hostAdapter.setList(getHostTitles());
        }
    }

    public final void selectCurrentHost() {
        List<String> setHosts = getHostTitles();
        String currentHost = URLPre.getOtherHost();
        // No break, so the last title whose URL equals the saved host wins; if none match, the
        // previous index is kept.
        for (int i = 0; i < setHosts.size(); i++) {
            if (Objects.equals(resolveHostUrl(setHosts.get(i)), currentHost)) {
                selectedHostIndex = i;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only manual mode saves here; automatic mode already saved the fastest host in
        // pickFastestHost.
        if (!PersonPre.getAutoHost()) {
            if (!TextUtils.isEmpty(selectedHost)){
                URLPre.saveOtherHost(selectedHost);
            }
        }
        super.onBackPressed();
    }

    // 初始化视图
    public final void initViews() {
        autoHostButton = findViewById(R.id.night_mode_follow);
        bodyLayout = findViewById(R.id.layout_body);
        autoHostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching auto off reloads the host list before clearing the flag; switching it
                // on sets the flag and shows loading. Either way applyAutoHostMode below reads the
                // new flag.
                if (PersonPre.getAutoHost()) {
                    refreshHostList();// 刷新主机列表
                    PersonPre.saveAutoHost(false);
                } else {
                    PersonPre.saveAutoHost(true);
                    showLoading();
                }
                // 更新 autoHostButton 的选中状态
                applyAutoHostMode();
            }
        });
        addHostButton = findViewById(R.id.tv_add_host);
        addHostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The focus and keyboard request runs 200 ms later, after the show() call below
                // has already opened the dialog that holds the input.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Tools.getFocusAndKeyborad(hostInput);
                    }
                }, 200);
                searchDialog.show();
            }
        });
        recyclerView = findViewById(R.id.recycler_view);
        hostAdapter = new CommonRecyclerAdapter<String>(this, R.layout.item_host_set) {
            @Override
            public void convert(ViewHolder helper, String item, int position) {
                SkinManager.getInstance().injectSkin(helper.itemView);
                helper.setVisibility2(R.id.top_line, View.GONE);
                // The last row hides its bottom divider, and the top divider is hidden on every
                // row.
                if (position == getItemCount() - 1) {
                    helper.setVisibility2(R.id.bottom_line, View.INVISIBLE);
                } else {
                    helper.setVisibility2(R.id.bottom_line, View.VISIBLE);
                }
                helper.setText(R.id.tv_title, item);
                helper.setItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The title is looked up again from getHostTitles by adapter position,
                        // which relies on the adapter list having the same order.
                        selectedHostIndex = position;
                        String title = getHostTitles().get(selectedHostIndex);
                        String host = resolveHostUrl(title);
                        URLPre.saveOtherHost(host);
                        selectedHost = host;
                        Logger.d("http", "改变的host:" + host);
                        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                        firebaseUtils.getBundle().putString("auto", "2");
                        firebaseUtils.getBundle().putString("host", host);
                        firebaseUtils.doLogEvent("page_me_set_hosts");
                        // Redraws every row so that the old check mark clears and the new one
                        // appears.
                        notifyDataSetChanged();
                    }
                });
                ImageView select = (ImageView) helper.getView(R.id.img_select);
                select.setImageResource(PersonPre.getDark() ? R.drawable.download_select_dark : R.drawable.download_select_red);
                if (selectedHostIndex == position) {
                    select.setSelected(true);
                } else {
                    select.setSelected(false);
                }
                helper.getView(R.id.tv_test_speed).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The speed test uses this row's own title, not the selected row.
                        String host = resolveHostUrl(item);
                        showSpeedTestDialog();
                        testHostSpeed(host);
                    }
                });
                helper.setItemLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Deletion is offered only in manual mode and only while more than one
                        // typed link exists; a title that is not in inputHosts is not removed by
                        // remove(item).
                        if (!PersonPre.getAutoHost()) {
                            if (inputHosts != null && inputHosts.size() > 1) {//多于一个才能删除
                                DialogHelper.showEasyDialog(mContext, getString(R.string.are_you_sure_delete_this_content), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        inputHosts.remove(item);
                                        // The shortened list is written back to preferences, then
                                        // the adapter is refilled from the reloaded titles.
                                        PersonPre.saveJson2ArrayList(gson.toJson(inputHosts));
                                        hostAdapter.setList(getHostTitles());
                                    }
                                });
                            }

                        }
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            }
        };
        recyclerView.setAdapter(hostAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initSearchDialog();

        // Needs the buttons, bodyLayout and hostAdapter assigned above; the speed test dialog is
        // built after it, since only a row click uses it.
        applyAutoHostMode();// 根据 autoHost 设置 autoHostButton 的选中状态
        initSpeedTestDialog();
    }

    /**
     * 选取最快的主机
     */
    public final void pickFastestHost() {
        // Minimum over positive latencies; failures are stored as 99999, so for {a:120, b:85,
        // c:99999} host b is chosen.
        long fastestTime = Long.MAX_VALUE;
        for (String host : hostLatencies.keySet()) {
            long responseTime = hostLatencies.get(host);
            if (responseTime > 0 && responseTime < fastestTime) {// 确保时间有效
                fastestTime = responseTime;
                selectedHost = host;
            }
        }
        // Only persisted in automatic mode; in manual mode selectedHost is saved on back press
        // instead.
        if (PersonPre.getAutoHost()) {
            URLPre.saveOtherHost(selectedHost);
        }
    }

    public final void testHostSpeedInBackground(final String host) {
        Request request = new RequestP().buildRequest(host);
        // The request is built on the calling thread and sent from the app's thread pool, so that
        // several hosts are tested in parallel.
        MyApp.getThreadPool().execute(() -> requestHostSpeed(request, host));
    }

    private void requestHostSpeed(Request request, String host) {
        // With no network, nothing is recorded and the host is missing from the map, so it cannot
        // be picked.
        if (Tools.isNetworkAvailable(mContext)) {
            MyOkHttpClient.getShortClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failed call gets a large latency rather than no entry, so it loses to any
                    // faster response.
                    hostLatencies.put(host, 99999L);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Responses other than 200 record nothing, which leaves such hosts out of the
                    // ranking.
                    if (200 == response.code()) {
                        long endTime = System.currentTimeMillis();// 记录请求完成的时间
                        // Measured from the shared round start, for example a start at t=1000 and
                        // an answer at t=1240 records 240 ms.
                        long responseTime = endTime - testStartTime;
                        hostLatencies.put(host, responseTime);
                    }
                    // Closing releases the connection; the body is not needed for timing.
                    response.close();
                }
            });
        }
    }

    /**
     * 搜索结果（填写host）
     */
    public final void initSearchDialog() {
        // The dialog's own confirm action passes the typed text straight to handleHostInput and
        // closes the dialog.
        searchDialog = new VideoSearchDialog(this, new EditWordListener() {
            @Override
            public void editInput(String path) {
                handleHostInput(path);
                searchDialog.dismiss();
            }
        });
        hostInput = searchDialog.getSearchEdit();
        hostInput.setHint(R.string.please_input_link);
        hostInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard search key submits the text, but only when it is non-empty, and it
                // clears the field afterwards.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(v.getText())) {
                        handleHostInput(hostInput.getText().toString());
                        hostInput.setText("");
                        searchDialog.dismiss();
                    }
                }
                // Returns true for every action ID, so the editor action is always consumed here.
                return true;
            }
        });
        searchDialog.getSearchButton().setText(R.string.confirm);
        // Input is capped at 200 characters.
        hostInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        searchDialog.getTitleView().setText(R.string.add_host);
    }

    // 处理主机输入,要与后台通信
    public final void handleHostInput(String path) {
        Logger.d("http", path);
        String url = "";
        if (!path.startsWith("bible://") && !path.startsWith("bibles://")) {
            showInvalidServiceTip();
            return;
        } else {
            url = path.replace("bible://", "https://");
            url = url.replace("bibles://", "http://");
        }
        url = url + "/system/get/hosts/join";
        Request request = new RequestP().buildRequest(url);//直接在这里调用接口
        new HttpConnect(this, true).enqueueRaw(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dismissLoading();
                showInvalidServiceTip();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                dismissLoading();
                // This runs on the OkHttp callback thread, so the body is read here.
                String s = response.body().string();
                JSONObject jsonObject;
                try {
                    // Unparsable JSON and a null result are both reported as an invalid service.
                    jsonObject = JSON.parseObject(s);
                } catch (Exception e) {
                    showInvalidServiceTip();
                    return;
                }
                if (jsonObject == null) {
                    showInvalidServiceTip();
                    return;
                }
                String message = jsonObject.getString("msg");
                String data = jsonObject.getString("code");
                if ("200".equals(data)) {
                    List<String> list = Tools.getJson2ArrayList(PersonPre.getInputHostJson(), new TypeToken<List<String>>() {
                    }.getType());
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    if (!list.contains(path)) {
                        try {
                            list.add(path);
                            PersonPre.saveJson2ArrayList(gson.toJson(list));
                            // The adapter must be updated on the UI thread because this callback
                            // runs on a network thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hostAdapter.setList(getHostTitles());
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                } else {
                    showInvalidServiceTip();
                }
            }
        });
    }

    // 刷新主机列表
    public final void refreshHostList() {
        // With no stored entities, the availability check runs again before the data is reloaded.
        if (hostEntities == null || hostEntities.isEmpty()) {
            checkHostAvailability();
        }
        initData();
        if (hostAdapter != null) {
            List<String> hostTitles = getHostTitles();
            hostAdapter.setList(hostTitles);
            hostAdapter.notifyDataSetChanged();
        }
    }

    // 显示速度测试对话框
    public final void showSpeedTestDialog() {
        speedTestLines.clear();
        testStep = 0;
        stepStartTime = System.currentTimeMillis();
        speedTestLines.add(getString(R.string.build_connect) + getString(R.string.connecting));
        speedTestMessage.setText(String.format("%s\n", speedTestLines.get(0)));
        speedTestCancel.setVisibility(View.VISIBLE);
        speedTestConfirm.setVisibility(View.GONE);
        speedTestDialog.show();
    }

    // 初始化速度测试对话框
    public final void initSpeedTestDialog() {
        speedTestDialog = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
        // Outside touches do not close the dialog, so a test ends only through the cancel or
        // confirm button.
        speedTestDialog.setCanceledOnTouchOutside(false);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_ios_style, null);
        speedTestMessage = dialogView.findViewById(R.id.message_content);
        speedTestCancel = dialogView.findViewById(R.id.cancel_button);
        speedTestConfirm = dialogView.findViewById(R.id.confirm_button);
        speedTestConfirm.setVisibility(View.GONE);
        dialogView.findViewById(R.id.center_line).setVisibility(View.GONE);
        dialogView.findViewById(R.id.t_line).setVisibility(View.GONE);
        dialogView.findViewById(R.id.layout_main).setBackground(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.rect_radius_8_dark : R.drawable.rect_radius_8_white));
        dialogView.findViewById(R.id.line1).setBackgroundColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.line_gray_4c_dark : R.color.line_gray_4c_light));
        ((TextView) dialogView.findViewById(R.id.message_title)).setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        speedTestMessage.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        speedTestCancel.setTextColor(ContextCompat.getColor(this, !PersonPre.getDark() ? R.color.main_text_light : R.color.main_text_dark));
        speedTestCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the request on the shared httpConnect, which is the client that
                // testHostSpeed uses.
                httpConnect.cancelRequest();
                speedTestMessage.setText("");
                speedTestLines.clear();
                speedTestDialog.dismiss();
            }
        });
        // Confirm is shown only once a test has ended, so it just clears the lines and closes the
        // dialog.
        speedTestConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speedTestMessage.setText("");
                speedTestLines.clear();
                speedTestDialog.dismiss();
            }
        });
        speedTestDialog.setView(dialogView);
    }

    // 测试主机速度
    public final void testHostSpeed(final String host) {
        Request request = new RequestP().buildRequest(host);
        // The callbacks run off the UI thread; each result is posted to the UI thread because the
        // handlers change dialog views.
        httpConnect.enqueueRaw(request, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleRequestError(e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The status code is read before posting, so the posted task needs only the int.
                final int code = response.code();
                if (code == 200) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleRequestSuccess(host);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleResponseCode(code);
                        }
                    });
                }
            }
        });
    }

    // 处理请求错误
    public final void handleRequestError(final IOException e) {
        try {
            if (e instanceof SocketTimeoutException) {
                if (testStep == 0) {
                    speedTestLines.set(0, getString(R.string.build_connect) + getString(R.string.network_connection_timeout));
                } else {
                    speedTestLines.set(testStep, getString(R.string.num_of_request, testStep) + getString(R.string.network_connection_timeout));
                }
            } else if (e instanceof UnknownHostException) {
                if (testStep == 0) {
                    speedTestLines.set(0, getString(R.string.build_connect) + getString(R.string.network_go_out));
                } else {
                    speedTestLines.set(testStep, getString(R.string.num_of_request, testStep) + getString(R.string.network_go_out));
                }
            } else if (e instanceof HttpException) {
                if (testStep == 0) {
                    speedTestLines.set(0, getString(R.string.build_connect) + getString(R.string.network_error));
                } else {
                    speedTestLines.set(testStep, getString(R.string.num_of_request, testStep) + getString(R.string.network_error));
                }
            } else {
                if (testStep == 0) {
                    speedTestLines.set(0, getString(R.string.build_connect) + getString(R.string.network_error));
                } else {
                    speedTestLines.set(testStep, getString(R.string.num_of_request, testStep) + getString(R.string.network_error));
                }
            }
        } catch (Exception e1) {
            e.printStackTrace();
            if (testStep == 0) {
                speedTestLines.add(getString(R.string.build_connect) + getString(R.string.network_error));
            } else {
                speedTestLines.add(getString(R.string.num_of_request, testStep) + getString(R.string.network_error));
            }
        }
        // Redraws every line, then swaps cancel for confirm, because an error ends the test.
        speedTestMessage.setText("");
        for (String speedTestLine : speedTestLines) {
            speedTestMessage.append(speedTestLine + "\n");
        }
        speedTestConfirm.setVisibility(View.VISIBLE);
        speedTestCancel.setVisibility(View.GONE);
    }

    // 处理响应代码
    public final void handleResponseCode(int code) {
        // A non-200 status ends the test and shows the code on its own line under the error text,
        // for example 503.
        if (testStep == 0) {
            speedTestLines.set(0, getString(R.string.build_connect) + getString(R.string.network_error) + "\n" + code);
        } else {
            speedTestLines.set(testStep, getString(R.string.num_of_request, testStep) + getString(R.string.network_error) + "\n" + code);
        }
        speedTestMessage.setText("");
        for (String speedTestLine : speedTestLines) {
            speedTestMessage.append(speedTestLine + "\n");
        }
        speedTestConfirm.setVisibility(View.VISIBLE);
        speedTestCancel.setVisibility(View.GONE);
    }

    // 处理请求成功
    public final void handleRequestSuccess(String host) {
        switch (testStep) {
            case 0:
                speedTestLines.set(0, getString(R.string.build_connect) + getString(R.string.success) + " " + (System.currentTimeMillis() - stepStartTime) + "ms");
                speedTestLines.add(getString(R.string.num_of_request, 1) + getString(R.string.connecting));
                testStep = 1;
                break;
            case 1:
                speedTestLines.set(1, getString(R.string.num_of_request, 1) + getString(R.string.success) + " " + (System.currentTimeMillis() - stepStartTime) + "ms");
                speedTestLines.add(getString(R.string.num_of_request, 2) + getString(R.string.connecting));
                testStep = 2;
                break;
            case 2:
                speedTestLines.set(2, getString(R.string.num_of_request, 2) + getString(R.string.success) + " " + (System.currentTimeMillis() - stepStartTime) + "ms");
                speedTestLines.add(getString(R.string.num_of_request, 3) + getString(R.string.connecting));
                testStep = 3;
                break;
            // The third request finishing ends the test: confirm replaces cancel and testStep
            // becomes 4.
            case 3:
                speedTestLines.set(3, getString(R.string.num_of_request, 3) + getString(R.string.success) + " " + (System.currentTimeMillis() - stepStartTime) + "ms");
                speedTestConfirm.setVisibility(View.VISIBLE);
                speedTestCancel.setVisibility(View.GONE);
                testStep = 4;
                break;
        }
        speedTestMessage.setText("");
        for (String speedTestLine : speedTestLines) {
            speedTestMessage.append(speedTestLine + "\n");
        }
        speedTestMessage.append("\n" + getString(R.string.time_notice_message));
        // Restarted before the next request so that each step reports only its own duration.
        stepStartTime = System.currentTimeMillis();
        // Chains the next request while steps remain, so one test sends four requests in total:
        // the connect step and three more.
        if (testStep < 4) {
            testHostSpeed(host);
        }
    }

    // 服务不可用提示
    public final void showInvalidServiceTip() {
        showTipsId(R.string.invalid_service);
    }
}
