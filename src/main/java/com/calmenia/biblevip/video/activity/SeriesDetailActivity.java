/*
 * Shows the episodes of one video series in a grid, loaded once from the server when the screen
 * opens. onCreate builds the grid, a footer that opens a notice dialog about an outside site, and
 * an adapter sharing seriesList; then, if the network is up, loadSeries requests the list using
 * the id or key extra, chosen by the target extra. The response is parsed on the UI thread and
 * appended to seriesList, and the screen then shows either the grid or a no-content message.
 * Tapping an item opens VideoDetailActivity for that entry, and the column count follows
 * orientation and tablet size.
 */
package com.calmenia.biblevip.video.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.video.adapter.SeriesDetailAdapter;
import com.calmenia.httplib.api.MainApi;
import com.calmenia.httplib.base.BaseApi;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.video.SeriesDetailDto;
import com.calmenia.httplib.resp.VideoCommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class SeriesDetailActivity extends BaseBibleActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleView;
    private GridViewWithHeaderAndFooter seriesGrid;
    private TextView noContentView;
    private List<SeriesDetailDto> seriesList;
    private Gson gson;
    private SeriesDetailAdapter adapter;
    /**
     * Set to this near the end of onCreate; the footer and dialog handlers read it only when
     * clicked, and by then it is assigned.
     */
    private Context context;
    private FrameLayout noSignalLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SkinManager.getInstance().register(this);
        setContentView(R.layout.activity_series_detail);
        backButton = findViewById(R.id.activity_back);
        titleView = findViewById(R.id.video_series_tv);
        seriesGrid = findViewById(R.id.video_series_gv);
        noSignalLayout = findViewById(R.id.no_signal_show);
        // Landscape uses 8 columns on tablets and 5 otherwise, portrait uses 5 and 3;
        // onConfigurationChanged repeats the same table.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            seriesGrid.setNumColumns(isTabletDevice() ? 8 : 5);
        } else {
            seriesGrid.setNumColumns(isTabletDevice() ? 5 : 3);
        }
        // Inflated with no parent and added as the grid footer before the adapter is set; each tap
        // on it builds a new dialog.
        View view = getLayoutInflater().inflate(R.layout.footer_series_detail, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_video_go_webview_notice,null);
                AlertDialog alertDialog;
                // The dark dialog style is picked from the saved theme flag at click time, not
                // when the screen opens.
                if (PersonPre.getDark()){
                    alertDialog = new AlertDialog.Builder(context,R.style.default_dark_dialog).create();
                }else {
                    alertDialog = new AlertDialog.Builder(context).create();
                }
                // Applies the current skin to the freshly inflated view before it goes into the
                // dialog.
                SkinManager.getInstance().injectSkin(view);
                // Tapping this row copies a fixed address to the clipboard and shows a tip; the
                // dialog stays open.
                view.findViewById(R.id.dialog_video_notice_ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
                        clipboardManager.setText("https://gospel.example");
                        showTipsId(R.string.copy_link_success);
                    }
                });
                alertDialog.setTitle(getString(R.string.notice));
                alertDialog.setView(view);
                // The positive button dismisses the dialog and opens the same address in
                // PublicWebActivity with mode 0.
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE ,getString(R.string.open_in) , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PublicWebActivity.startWithMode(SeriesDetailActivity.this,"https://gospel.example",0);
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialog.show();
                // getButton returns the dialog's buttons only once it has been shown, so the
                // colors are set after show(); both follow the dark flag.
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(PersonPre.getDark()?R.color.text_333_color_dark:R.color.text_666_color_light));
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(PersonPre.getDark()?R.color.white:R.color.text_333_color_light));

            }
        });
        seriesGrid.addFooterView(view);
        noContentView = findViewById(R.id.video_series_no_content_tv);
        backButton.setOnClickListener(this);
        gson = new Gson();
        seriesList = new ArrayList<>();
        context = this;
        titleView.setText(getIntent().getStringExtra("title"));
        // The adapter shares seriesList, and a click rejected by Tools.isButtonDubleClick500 is
        // dropped before pos is used to open VideoDetailActivity.
        adapter = new SeriesDetailAdapter(this, seriesList, new SeriesDetailAdapter.OnItemListener() {

            @Override
            public void onClick(int pos) {
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                VideoDetailActivity.startWithSeries(SeriesDetailActivity.this, seriesList.get(pos));
            }

        });
        seriesGrid.setAdapter(adapter);
        // With no network the request is never sent and only the no-signal layout appears; nothing
        // in this class retries later.
        if (Tools.checkNetworkEnable(this)) {
            loadSeries(getIntent().getStringExtra("id"),getIntent().getStringExtra("key"),getIntent().getIntExtra("target",0));
        } else {
            noSignalLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * target2 decides the query: 0 sends containerID as a long id, and any other value sends
     * target as key, so target2 1 with key "abc" sends target=1 and key=abc. With target2 0, a
     * null or non-numeric containerID makes Long.parseLong throw.
     */
    private void loadSeries(String containerID, String target, int target2) {
        RequestParams requestParams = UserHttpHelper.getInstace(this).getRequestParams(BaseApi.getDomain() + MainApi.getVideoSeries);
        requestParams.addParameter("target",target2);
        if (target2 == 0){
            requestParams.addParameter("id", Long.parseLong(containerID));
        }else {
            requestParams.addParameter("key",target);
        }
        FirebaseUtils firebaseUtils = new FirebaseUtils(this);
        // For analytics, a containerID that does not parse is logged as dataid "0", for example
        // "abc" gives "0"; an empty one adds no dataid.
        if (!TextUtils.isEmpty(containerID)){
            long id = 0;
            try{
                id = Long.parseLong(containerID);
            }catch (Exception e){
                e.printStackTrace();
            }
            firebaseUtils.getBundle().putString("dataid","" + id);
        }
        // The title comes from the intent and is set before loadSeries runs, so the event carries
        // it.
        firebaseUtils.getBundle().putString("title","" + titleView.getText().toString());
        firebaseUtils.doLogEvent("page_video_down");
        UserHttpHelper.getInstace(this).get(requestParams, new BaseHttpCallBack(this) {
            @Override
            public void onResultError(String errorMsg) {
                super.onResultError(errorMsg);
            }

            @Override
            public void onResultSuccess(String result) {
                super.onResultSuccess(result);
                // Parsing and view updates go through runOnUiThread because they change views and
                // the list the adapter reads.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The token asks Gson for a List, which it fills with an ArrayList, so the
                        // instanceof check passes whenever data is present; null data leaves the
                        // screen unchanged.
                        Type type = new TypeToken<VideoCommonResponse<List<SeriesDetailDto>>>() {}.getType();
                        VideoCommonResponse<ArrayList<SeriesDetailDto>> temp = gson.fromJson(result, type);
                        if (temp.getData() != null && temp.getData() instanceof ArrayList) {
                            // Appends to the shared list; loadSeries runs once per onCreate, so
                            // the list starts empty, and an empty response shows the no-content
                            // text instead of the grid.
                            seriesList.addAll((ArrayList<SeriesDetailDto>) temp.getData());
                            if (seriesList.size() == 0) {
                                noContentView.setVisibility(View.VISIBLE);
                                seriesGrid.setVisibility(View.GONE);
                            } else {
                                noContentView.setVisibility(View.GONE);
                                seriesGrid.setVisibility(View.VISIBLE);
                                adapter.setDetails(seriesList);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                seriesGrid.setNumColumns(isTabletDevice() ? 5 : 3);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                seriesGrid.setNumColumns(isTabletDevice() ? 8 : 5);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
        }
    }

    /**
     * Puts the title, id, key and target extras; a target2 of 0 makes loadSeries use id, and any
     * other value makes it use key.
     */
    public static void launch(Context from, String title, String id, String target, int target2) {
        Intent intent = new Intent(from, SeriesDetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("id", id);
        intent.putExtra("key", target);
        intent.putExtra("target",target2);
        from.startActivity(intent);
    }
}
