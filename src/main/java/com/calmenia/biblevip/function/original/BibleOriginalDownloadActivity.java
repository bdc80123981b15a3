/*
 * Manages downloading, choosing and deleting the simplified and traditional CBOL original-language
 * data sets. A tap on an item that is not yet downloaded asks the server for permission in
 * requestDownload. A positive reply, or a "down_original" EventBus message, runs startDownload,
 * which fetches a zip, shows progress on screen and posts it over EventBus, then passes the file
 * to unzipAndApply to extract in the background. downloadedList is the shared record of which sets
 * are present: refreshDownloadState rebuilds it from the .db files on disk at init and on each
 * resume, while unzip success and the delete result in onActivityResult update it in place.
 * Tapping a downloaded item saves it as the reading original and, depending on the launch extras,
 * opens search or the reader before closing.
 */
package com.calmenia.biblevip.function.original;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.dictionary.BibleDictionaryActivity;
import com.calmenia.biblevip.home.activity.AnnotationChooseActivity;
import com.calmenia.biblevip.home.activity.BibleTranslateActivity;
import com.calmenia.biblevip.home.activity.TextTypeSetActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.RarUtil;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.common.task.AbsTask;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_original_download)
public class BibleOriginalDownloadActivity extends BaseBibleActivity {

    @ViewInject(R.id.simple_text)
    public TextView simpleText;
    @ViewInject(R.id.tradition_text)
    public TextView traditionText;
    @ViewInject(R.id.simple_load_img)
    public ImageView simpleLoadImg;
    @ViewInject(R.id.simple_load_percent)
    public TextView simpleLoadPercent;
    @ViewInject(R.id.load_img)
    public ImageView loadImg;
    @ViewInject(R.id.load_percent)
    public TextView loadPercent;
    @ViewInject(R.id.s_load)
    public LinearLayout sLoad;
    @ViewInject(R.id.s_unload)
    public FrameLayout sUnload;
    @ViewInject(R.id.t_load)
    public LinearLayout tLoad;
    @ViewInject(R.id.t_un_load_container)
    public FrameLayout tUnLoadContainer;

    /**
     * Names of the data sets found on disk; the shown code only ever adds "CBOL_Simplified" or
     * "CBOL_Traditional", each at most once, so the list holds zero, one or two entries and its
     * contents decide which views (s_load/t_load or the un-load containers) are shown.
     */
    public List<String> downloadedList = new ArrayList<>();
    /**
     * 正在读取的 Original
     */
    public String selectedOriginal;
    /**
     * Time of the last accepted tap on s_load or t_load. Both cases share it, so a tap on either
     * item within 1500 ms of the last accepted one is ignored.
     */
    public long lastClickTime;
    /**
     * True when opened with startWithOpen or startWithOpenAndBook and extra true; a tap on a
     * downloaded item then opens OriginalActivity before closing.
     */
    public boolean jumpFromOther;
    public static String extraSearchKey = "extraSearch";
    public static String extraOpenKey = "jumpExtra";
    /**
     * Set only by startWithSearch. It is checked before jumpFromOther, so a downloaded item opens
     * OriginalSearchActivity even if both flags are set.
     */
    public boolean searchFlag;
    /**
     * Set when the screen subscribes to EventBus in initWidget.
     */
    public boolean useEventBus;
    public static String extraChooseBookIdKey = "extraChooseBookID";
    /**
     * Optional book id from startWithOpenAndBook; an empty or null value makes the reader open
     * without a book.
     */
    public String chooseBookId;

    public static void startWithOpen(Context context, boolean extra) {
        Intent intent = new Intent(context, BibleOriginalDownloadActivity.class);
        intent.putExtra(extraOpenKey, extra);
        context.startActivity(intent);
    }

    public static void startWithOpenAndBook(Context context, boolean extra, String bookId) {
        Intent intent = new Intent(context, BibleOriginalDownloadActivity.class);
        intent.putExtra(extraOpenKey, extra);
        intent.putExtra(extraChooseBookIdKey, bookId);
        context.startActivity(intent);
    }

    public static void startWithSearch(Context context) {
        Intent intent = new Intent(context, BibleOriginalDownloadActivity.class);
        intent.putExtra(extraSearchKey, true);
        context.startActivity(intent);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        useEventBus = true;
        EventBus.getDefault().register(this);
        // Missing extras default to false and null, so a plain launch only lets the user pick a
        // reading original and then closes.
        jumpFromOther = getIntent().getBooleanExtra(extraOpenKey, false);
        searchFlag = getIntent().getBooleanExtra(extraSearchKey, false);
        chooseBookId = getIntent().getStringExtra(extraChooseBookIdKey);
        // Runs before any tap is handled, so downloadedList and the visible views match the files
        // on disk from the start.
        refreshDownloadState();
    }

    @SuppressLint("NonConstantResourceId")
    @Event({R.id.activity_back, R.id.translate, R.id.dictionary, R.id.annotation, R.id.typeface, R.id.s_unload, R.id
            .t_un_load_container, R.id.tradition_container, R.id.simple_container, R.id.s_load, R.id.t_load})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.dictionary:
                BibleDictionaryActivity.startWithOpen(this, true);
                // The dictionary, translate, annotation and typeface tabs each replace this screen
                // rather than stacking on it.
                finish();
                break;
            case R.id.translate:
                BibleTranslateActivity.startActivity(this, true);
                finish();
                break;
            case R.id.annotation:
                startActivityClass(AnnotationChooseActivity.class);
                finish();
                break;
            case R.id.typeface:
                TextTypeSetActivity.start(this, true);
                finish();
                break;
            case R.id.s_unload:
                if (downloadedList == null || !downloadedList.contains("CBOL_Simplified")) {
                    // Marks the download icon as busy before the server answers; startDownload's
                    // onError and onCancelled clear it again.
                    simpleLoadImg.setSelected(true);
                    requestDownload(true);
                }
                break;
            case R.id.t_un_load_container:
                if (downloadedList == null || !downloadedList.contains("CBOL_Traditional")) {
                    loadImg.setSelected(true);
                    requestDownload(false);
                }
                break;
            case R.id.tradition_container:
                OriginalPlanActivity.startFromActivity(this, "CBOL_Traditional");
                break;
            case R.id.simple_container:
                OriginalPlanActivity.startFromActivity(this, "CBOL_Simplified");
                break;
            case R.id.activity_back:
                finish();
                break;
            case R.id.s_load:
                // Debounce: if the last accepted tap was 1200 ms ago, 1200 < 1500 and the tap is
                // dropped without updating lastClickTime.
                if (System.currentTimeMillis() - lastClickTime < 1500) return;
                lastClickTime = System.currentTimeMillis();
                if (downloadedList.contains("CBOL_Simplified")) {
                    selectedOriginal = "CBOL_Simplified";
                    simpleText.setSelected(true);
                    traditionText.setSelected(false);
                    // Saved before navigating so the next screen reads the new choice from
                    // PersonPre.
                    PersonPre.saveReadingOriginal(selectedOriginal);
                    if (searchFlag) {
                        OriginalSearchActivity.start(this);
                    } else if (jumpFromOther) {
                        if (!TextUtils.isEmpty(chooseBookId)) {
                            OriginalActivity.start(this, chooseBookId);
                        } else {
                            startActivityClass(OriginalActivity.class);
                        }
                    }
                    // Reached only when the set is downloaded; a tap on a missing set does nothing
                    // here.
                    finish();
                }
                break;
            case R.id.t_load:
                if (System.currentTimeMillis() - lastClickTime < 1500) return;
                lastClickTime = System.currentTimeMillis();
                if (downloadedList.contains("CBOL_Traditional")) {
                    selectedOriginal = "CBOL_Traditional";
                    traditionText.setSelected(true);
                    simpleText.setSelected(false);
                    PersonPre.saveReadingOriginal(selectedOriginal);
                    if (searchFlag) {
                        OriginalSearchActivity.start(this);
                    } else if (jumpFromOther) {
                        if (!TextUtils.isEmpty(chooseBookId)) {
                            OriginalActivity.start(this, chooseBookId);
                        } else {
                            startActivityClass(OriginalActivity.class);
                        }
                    }
                    finish();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        if (event.getMessage().equals("down_original")) {
            if (event.getOther().equals("CBOL_Simplified")) {
                startDownload(true);
            } else {
                startDownload(false);
            }
        }
    }

    /**
     * Downloads one data set as a zip without asking the server first; requestDownload and the
     * "down_original" event both lead here.
     */
    private void startDownload(final boolean simple) {
        // Stops with a tip when there is too little free space, before any request is made.
        if (!DownloadUtils.hasEnoughSpace()) {
            showTipsId(R.string.your_space_full);
            return;
        }
        String url = AppConstants.simpleUrl;
        if (!simple) {
            url = AppConstants.traditionalUrl;
        }
        // The app's version code is appended to the base URL, so each app version may get its own
        // data file.
        url += getPackageInfo().versionCode;
        RequestParams requestParams = new RequestParams(url);
        requestParams.setHeader("Referer", "http://www.app.example");
        // The zip goes to downLoadMain/<name>.zip; unzipAndApply deletes it after a successful
        // extraction.
        requestParams.setSaveFilePath(AppConstants.downLoadMain + "/" + (simple ? "CBOL_Simplified" : "CBOL_Traditional") + ".zip");
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                // unzipAndApply starts a background task, so the "done" event below is posted
                // while extraction may still be running.
                unzipAndApply(simple, result);
                EventBus.getDefault().post(new MessageEvent(simple ? "down_oriCBOL_Simplified" : "down_oriCBOL_Traditional", "done"));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only the busy icon is reset on error; the percent text stays as last shown.
                if (simple) {
                    simpleLoadImg.setSelected(false);
                } else {
                    loadImg.setSelected(false);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (simple) {
                    simpleLoadImg.setSelected(false);
                    simpleLoadPercent.setVisibility(View.GONE);
                } else {
                    loadImg.setSelected(false);
                    loadPercent.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                if (simple) {
                    if (simpleLoadPercent.getVisibility() == View.GONE) {
                        simpleLoadPercent.setVisibility(View.VISIBLE);
                    }
                    simpleLoadPercent.setText(String.format("%s%%", String.valueOf(total > 0 ? current * 100 / total : 0)));
                    // Progress is also posted as an int percent under "down_oriCBOL_Simplified" so
                    // that other subscribers can follow it.
                    EventBus.getDefault().post(new MessageEvent("down_oriCBOL_Simplified", "", total > 0 ? (int) (current * 100 / total) : 0));
                } else {
                    if (loadPercent.getVisibility() == View.GONE) {
                        loadPercent.setVisibility(View.VISIBLE);
                    }
                    loadPercent.setText(String.format("%s%%", String.valueOf(total > 0 ? current * 100 / total : 0)));
                    EventBus.getDefault().post(new MessageEvent("down_oriCBOL_Traditional", "", total > 0 ? (int) (current * 100 / total) : 0));
                }
            }
        });
    }

    /**
     * 刷新下载状态
     */
    private void refreshDownloadState() {
        // A set counts as downloaded only if its extracted .db file exists; a folder without the
        // .db file is treated as missing.
        if (new File(DownloadUtils.downOriginal + "/CBOL_Simplified/CBOL_Simplified.db").exists()) {
            if (!downloadedList.contains("CBOL_Simplified")) {
                downloadedList.add("CBOL_Simplified");
            }
        } else {
            downloadedList.remove("CBOL_Simplified");
        }
        if (new File(DownloadUtils.downOriginal + "/CBOL_Traditional/CBOL_Traditional.db").exists()) {
            if (!downloadedList.contains("CBOL_Traditional")) {
                downloadedList.add("CBOL_Traditional");
            }
        } else {
            downloadedList.remove("CBOL_Traditional");
        }
        if (downloadedList.contains("CBOL_Simplified")) {
            sLoad.setVisibility(View.VISIBLE);
            sUnload.setVisibility(View.GONE);
        } else {
            // INVISIBLE rather than GONE keeps the loaded row's space in the layout while the
            // download button is shown.
            sLoad.setVisibility(View.INVISIBLE);
            sUnload.setVisibility(View.VISIBLE);
        }
        if (downloadedList.contains("CBOL_Traditional")) {
            tLoad.setVisibility(View.VISIBLE);
            tUnLoadContainer.setVisibility(View.GONE);
        } else {
            tUnLoadContainer.setVisibility(View.VISIBLE);
            tLoad.setVisibility(View.INVISIBLE);
        }
        // With nothing downloaded the saved reading original is cleared so that no missing set
        // stays selected.
        if (downloadedList.isEmpty()) {
            PersonPre.saveReadingOriginal("");
        }
        // The text is highlighted only when the saved value matches one of the two names exactly;
        // any other value changes no selection.
        if (PersonPre.getReadingOriginal().equals("CBOL_Simplified")) {
            simpleText.setSelected(true);
            traditionText.setSelected(false);
        }
        if (PersonPre.getReadingOriginal().equals("CBOL_Traditional")) {
            simpleText.setSelected(false);
            traditionText.setSelected(true);
        }
    }

    /**
     * 向服务器请求下载
     *
     * @param isSimple 是否简体
     */
    private void requestDownload(final boolean isSimple) {
        if (!DownloadUtils.hasEnoughSpace()) {
            showTipsId(R.string.your_space_full);
            return;
        }
        // The user id is sent when one is saved, otherwise the device UUID. The request also sends
        // the current language ISO code, "a200" when JudgeUtils.isPad is true and "a100"
        // otherwise, and the version name with "/b" appended.
        UserHttpHelper.getInstace(this).getBibleDown(2, isSimple ? "CBOL_Simplified" : "CBOL_Traditional"
                , TextUtils.isEmpty(PersonPre.getUserID())
                        ? DeviceUuidFactory.getInstance(this).getDeviceUuid().toString()
                        : PersonPre.getUserID(), LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),
                (JudgeUtils.isPad(this) ? "a200" : "a100"), getPackageInfo().versionName + "/b", new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object content, CommonResponse object) {
                        // Only a data value of 1 starts the download; any other value shows a
                        // request_wrong tip and leaves the busy icon selected.
                        if (object.getData() == 1) {
                            startDownload(isSimple);
                        } else {
                            showTipsText(getString(R.string.request_wrong));
                        }
                    }
                });
    }

    /**
     * 解压并加载
     *
     * @param simple 是否简体
     * @param result 下载的文件
     */
    private void unzipAndApply(final boolean simple, final File result) {
        // The percent label is hidden as soon as the file has arrived, before extraction starts.
        if (simple) {
            simpleLoadPercent.setVisibility(View.GONE);
        } else {
            loadPercent.setVisibility(View.GONE);
        }
        // The dialog is dismissed in the task's onSuccess or onError.
        showProgress(getString(R.string.un_ziping));
        x.task().start(new AbsTask<Object>() {
            @Override
            public Object doBackground() throws Throwable {
                // Runs off the main thread and extracts the zip into downOriginal/<name>, where
                // refreshDownloadState later looks for <name>.db.
                RarUtil.unRar(result.getPath(), DownloadUtils.downOriginal + "/" + (simple ? "CBOL_Simplified" : "CBOL_Traditional"));
                return null;
            }

            @Override
            public void onSuccess(Object result1) {
                // This and the following UI changes run in the task's success callback, which
                // xUtils delivers on the main thread.
                DownloadUtils.deleteFile(result.getPath());
                // The contains check keeps the list free of duplicates if the same set is
                // extracted twice.
                if (!downloadedList.contains(simple ? "CBOL_Simplified" : "CBOL_Traditional")) {
                    downloadedList.add(simple ? "CBOL_Simplified" : "CBOL_Traditional");
                }
                if (simple) {
                    sLoad.setVisibility(View.VISIBLE);
                    sUnload.setVisibility(View.GONE);
                } else {
                    tLoad.setVisibility(View.VISIBLE);
                    tUnLoadContainer.setVisibility(View.GONE);
                }
                dismissProgress();
            }

            @Override
            public void onError(Throwable ex, boolean isCallbackError) {
                // On failure the zip is kept and the list is not changed, so the set still shows
                // as not downloaded.
                dismissProgress();
                showTipsText(getString(R.string.request_wrong));
            }
        });
    }

    /**
     * 删除结果回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only results with request code 1028 that carry data; the "delete_id" extra names
        // the set to remove.
        if (requestCode == 1028 && data != null) {
            String deleteID = data.getStringExtra("delete_id");
            switch (deleteID) {
                case "CBOL_Simplified":
                    // Folder removal must succeed before any state changes; if deleteDirectory
                    // returns false, the list, saved choice and views stay as they are.
                    if (DownloadUtils.deleteDirectory(DownloadUtils.downOriginal + "/CBOL_Simplified")) {
                        downloadedList.remove("CBOL_Simplified");
                        // The icon is reset to the download image: in dark mode the fixed dark
                        // drawable, otherwise a drawable looked up by the name "download_ing_"
                        // plus the saved style color.
                        simpleLoadImg.setImageResource(!PersonPre.getDark() ? UIUtils.getResId(this
                                , "download_ing_" + PersonPre.getStyleColor()) : R.drawable.download_ing_dark);
                        simpleLoadImg.setSelected(false);
                        // If the deleted set was the reading original, the choice moves to the
                        // other set when the list is not empty (the only other name it can hold)
                        // and is cleared otherwise.
                        if (PersonPre.getReadingOriginal().equals("CBOL_Simplified")) {
                            if (downloadedList.isEmpty()) {
                                PersonPre.saveReadingOriginal("");
                            } else {
                                PersonPre.saveReadingOriginal("CBOL_Traditional");
                                traditionText.setSelected(true);
                            }
                            simpleLoadImg.setSelected(false);
                            simpleText.setSelected(false);
                        }
                        sUnload.setVisibility(View.VISIBLE);
                        sLoad.setVisibility(View.INVISIBLE);
                    }
                    break;
                case "CBOL_Traditional":
                    if (DownloadUtils.deleteDirectory(DownloadUtils.downOriginal + "/CBOL_Traditional")) {
                        downloadedList.remove("CBOL_Traditional");
                        // The deletion tip is shown only in this traditional branch.
                        showTipsId(R.string.origianl_data_delete);
                        loadImg.setImageResource(!PersonPre.getDark() ? UIUtils.getResId(this
                                , "download_ing_" + PersonPre.getStyleColor()) : R.drawable.download_ing_dark);
                        loadImg.setSelected(false);
                        if (PersonPre.getReadingOriginal().equals("CBOL_Traditional")) {
                            if (downloadedList.isEmpty()) {
                                PersonPre.saveReadingOriginal("");
                            } else {
                                PersonPre.saveReadingOriginal("CBOL_Simplified");
                                simpleText.setSelected(true);
                            }
                            loadImg.setSelected(false);
                            traditionText.setSelected(false);
                        }
                        tUnLoadContainer.setVisibility(View.VISIBLE);
                        tLoad.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * Static entry point that lets code holding an activity instance start a download directly,
     * skipping the server permission check.
     */
    public static void startDownloadStatic(BibleOriginalDownloadActivity activity, final boolean simple){
        activity.startDownload(simple);
    }

    /**
     * Static entry point to extract an already downloaded zip for the given set on the activity's
     * behalf.
     */
    public static void finishUnzipStatic(BibleOriginalDownloadActivity activity, final boolean simple, File result){
        activity.unzipAndApply(simple, result);
    }

    /**
     * Returns the activity's own list rather than a copy, so changes made by the caller affect
     * this screen's state.
     */
    public static List getDownloadedList(BibleOriginalDownloadActivity activity){
        return activity.downloadedList;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initWidget so the destroyed activity stops receiving
        // events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the disk on every return to this screen, such as after OriginalPlanActivity, so
        // files removed or added elsewhere are reflected.
        refreshDownloadState();
    }
}
