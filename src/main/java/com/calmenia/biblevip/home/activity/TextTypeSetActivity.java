/*
 * Lets the user pick, preview, download and delete reading fonts for a Chinese group and an
 * English group. Each font is an integer id. refreshList builds both groups from a fixed id range,
 * drops any id whose text key is in hiddenFonts, and hands the lists to TextTypeAdapter. The
 * adapter reports taps back through one callback with a flag, and initWidget routes that flag to
 * delete, apply, download or preview. Applying saves the choice in PersonPre, sets result 2017,
 * posts a "typeface_change" EventBus message and finishes. A download fetches an archive, unpacks
 * it with RarUtil, deletes the archive and marks the id as downloaded in the adapter.
 */
package com.calmenia.biblevip.home.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.junrar.exception.RarException;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.dictionary.BibleDictionaryActivity;
import com.calmenia.biblevip.function.original.BibleOriginalDownloadActivity;
import com.calmenia.biblevip.home.adapter.TextTypeAdapter;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.RarUtil;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.intf.OnTribleItemClickListener;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.CommonStringArryResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 字体设置
 */
@ContentView(R.layout.activity_text_type_set)
@SuppressLint("NonConstantResourceId")
public class TextTypeSetActivity extends BaseBibleActivity {

    @ViewInject(R.id.typeface_list)
    private ExpandableListView typefaceList;
    /**
     * Shown only when the activity is started with EXTRA_OUT_IN set to true.
     */
    @ViewInject(R.id.tr_choose)
    private HorizontalScrollView chooseScroll;

    /**
     * Holds the per-group id lists, the downloaded state and the in-progress loading entries that
     * the methods below query and update.
     */
    private TextTypeAdapter adapter;
    private boolean showChoose = false;
    private boolean needCloseAllAct = false;
    public static String EXTRA_OUT_IN = "extraOutIn";
    /**
     * Ids 1 to splitIndex-1 form the Chinese group and ids splitIndex to 17 form the English
     * group. downloadTypeface also compares against it to choose which language to apply.
     */
    private int splitIndex = 11;
    /**
     * Holds text keys from NumSetUtils.getTextId(), not ids. An id is left out of the list when
     * its key is in this set.
     */
    private Set<String> hiddenFonts = new HashSet<>();

    /**
     * fromOut is stored under EXTRA_OUT_IN, and initWidget reads it to decide whether the choose
     * strip is visible.
     */
    public static void start(Context context, boolean fromOut) {
        Intent intent = new Intent(context, TextTypeSetActivity.class);
        intent.putExtra(EXTRA_OUT_IN, fromOut);
        context.startActivity(intent);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        needCloseAllAct = true;
        // Defaults to false when the extra is absent, which hides the strip.
        showChoose = getIntent().getBooleanExtra(EXTRA_OUT_IN, false);
        if (showChoose) {
            chooseScroll.setVisibility(View.VISIBLE);
        } else {
            chooseScroll.setVisibility(View.GONE);
        }
        adapter = new TextTypeAdapter(this);
        typefaceList.setAdapter(adapter);
        // Must run after setAdapter, because refreshList fills the adapter and expands its groups.
        loadHiddenFonts();
        adapter.setOnTribleItemClickListener(new OnTribleItemClickListener() {
            @Override
            public void onTribleClick(int flag, int groupPosition, int childPosition) {
                // Flag 0 deletes, 1 applies, 2 downloads and 3 previews. Each case resolves the
                // font id as groupChildren[groupPosition][childPosition].
                switch (flag) {
                    case 0:
                        deleteTypeface(adapter.getGroupChildren().get(groupPosition).get(childPosition));
                        break;
                    case 1:
                        // Taps on flags 1 to 3 share one 1500 ms debounce. For example, an
                        // accepted tap at 1000 ms blocks a tap at 2200 (1200 < 1500) but allows
                        // one at 2600. A rejected tap does not move lastClickTime. Delete is not
                        // debounced.
                        if (System.currentTimeMillis() - lastClickTime < 1500) {
                            return;
                        }
                        // Id 0 is applied without a download check. Any other id must already be
                        // downloaded; otherwise the tap is dropped without updating lastClickTime.
                        if ( adapter.getGroupChildren().get(groupPosition).get(childPosition)>0&&!adapter.isDownloaded(adapter.getGroupChildren().get(groupPosition).get(childPosition))) {
                            return;
                        }
                        lastClickTime = System.currentTimeMillis();
                        // Group 0 is the Chinese list, so its choice goes to the CN preference.
                        if (groupPosition==0){
                            applyTypefaceCn(adapter.getGroupChildren().get(groupPosition).get(childPosition));
                        }else {
                            applyTypefaceEn(adapter.getGroupChildren().get(groupPosition).get(childPosition));
                        }
                        break;
                    case 2:
                        if (System.currentTimeMillis() - lastClickTime < 1500) {
                            return;
                        }
                        lastClickTime = System.currentTimeMillis();
                        downloadTypeface(adapter.getGroupChildren().get(groupPosition).get(childPosition), false);
                        break;
                    case 3:
                        if (System.currentTimeMillis() - lastClickTime < 1500) {
                            return;
                        }
                        lastClickTime = System.currentTimeMillis();
                        showPreview(adapter.getGroupChildren().get(groupPosition).get(childPosition), groupPosition);
                        break;
                }
            }
        });
    }

    /**
     * Starts at 0, so the first tap always passes the debounce check.
     */
    private long lastClickTime;

    /**
     * 应用英文字体设置
     */
    private void applyTypefaceEn(int typeFace) {
        // Because finish() follows, a caller's code after this call still runs, but the screen is
        // already closing.
        PersonPre.saveTypeFaceChoiceEN(typeFace);
        setResult(2017);
        EventBus.getDefault().post(new MessageEvent("typeface_change"));
        finish();
    }

    /**
     * 应用字体设置
     */
    private void applyTypefaceCn(int typeFace) {
        PersonPre.saveTypefaceChoiceCN(typeFace);
        setResult(2017);
        EventBus.getDefault().post(new MessageEvent("typeface_change"));
        finish();
    }

    //删除字体
    private void deleteTypeface(final Integer typefaceId) {
        // Id 0 has no file entry; without this check, the name lookup at id-1 would use index -1.
        if (typefaceId==0){
            return;
        }
        if (!adapter.isDownloaded(typefaceId)) {
            return;
        }
        // Refuses to delete a font that is currently selected for either language, and asks the
        // user to switch away first.
        if (PersonPre.getTypeFaceChoiceCN() == typefaceId || PersonPre.getTypeFaceChoiceEN() == typefaceId) {
            showTipsText(getString(R.string.please_delete_after_cancel));
            return;
        }
        DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_delete_typeface), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The file-name array is indexed by id-1, so id 3 deletes getTypeFaceName()[2].
                // Deletion happens only inside the listener given to the confirmation dialog.
                DownloadUtils.deleteFile(DownloadUtils.textTypeSave + "/" + DownloadUtils.getTypeFaceName()[typefaceId - 1]);
                adapter.removeTypeface(typefaceId);
            }
        });
    }


    /**
     * 加载隐藏字体列表
     */
    private void loadHiddenFonts() {
        // The cached list is shown first, so the screen fills without waiting for the network. A
        // non-null server list then replaces it and is saved back to PersonPre. On a null list or
        // an error, the cached list stays.
        hiddenFonts.clear();
        hiddenFonts.addAll(PersonPre.getUnShowTypeface());
        refreshList();
        UserHttpHelper.getInstace(this).hideFonts(PersonPre.getUserID(), new BaseHttpCallBack<CommonStringArryResponse>(CommonStringArryResponse.class, this) {
            @Override
            public void onStarted() {
                // Turns progress display off before the base start handling, so this background
                // request shows no progress.
                super.setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object o, CommonStringArryResponse bean) {
                if (bean.getData() != null) {
                    hiddenFonts.clear();
                    hiddenFonts.addAll(bean.getData());
                    PersonPre.saveUnShowTypeface(hiddenFonts);
                    refreshList();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onResultError(String msg) {

            }
        });
    }

    /**
     * 刷新字体列表
     */
    private void refreshList() {
        // Each group starts with id 0, followed by every id in its range whose key is not hidden.
        // For example, if getTextId()[3] is hidden, the Chinese children are 0, 1, 2, 4 to 10.
        List<String> groupText = new ArrayList<>();
        List<List<Integer>> childText = new ArrayList<>();
        groupText.add(getString(R.string.chinese_type_face));
        groupText.add(getString(R.string.english_type_face));
        List<Integer> childCn = new ArrayList<>();
        childCn.add(0);
        for (int i = 1; i < splitIndex; i++) {
            if (!hiddenFonts.contains(NumSetUtils.getTextId()[i])) {
                childCn.add(i);
            }
        }
        List<Integer> childEn = new ArrayList<>();
        childEn.add(0);
        for (int i = splitIndex; i < 18; i++) {
            if (!hiddenFonts.contains(NumSetUtils.getTextId()[i])) {
                childEn.add(i);
            }
        }
        childText.add(childCn);
        childText.add(childEn);
        adapter.setAllGroupTitles(groupText);
        adapter.setAllChildren(childText);
        // Both groups are expanded again after every rebuild.
        typefaceList.expandGroup(0);
        typefaceList.expandGroup(1);
    }

    //下载字体
    private void downloadTypeface(final Integer typefaceId, boolean usePreview) {
        // A download stops early when storage is short, or when the id already has a loading
        // entry, which keeps repeated taps from starting a second request.
        if (!DownloadUtils.hasEnoughSpace()) {
            showTipsId(R.string.your_space_full);
            return;
        }
        if (adapter.getLoadingMap().containsKey(typefaceId)) {
            return;
        }
        // The loading entry is created before the request starts, so a second tap hits the
        // containsKey check above.
        adapter.setLoadingText(typefaceId, getString(R.string.in_loading_list));
        // The URL array and the save-path array are indexed by id-1, the same offset used for file
        // names.
        RequestParams params = new RequestParams(DownloadUtils.getTypefaceLoadUrl()[typefaceId - 1]);
        params.setHeader("Referer", "http://referer.example");
        params.setSaveFilePath(DownloadUtils.textTypeSave + "/" + DownloadUtils.getTypeFaceLoadPath()[typefaceId - 1]);
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                // The archive is unpacked into textTypeSave and then removed. On an IOException or
                // a RarException, the archive is still deleted and the loading entry cleared, but
                // the id is not marked as downloaded, and the exception text is shown.
                try {
                    RarUtil.unRar(result.getPath(), DownloadUtils.textTypeSave);
                    DownloadUtils.deleteFile(result.getPath());
                    adapter.removeLoading(typefaceId);
                    // The text-key array is indexed by the id itself, the same way refreshList
                    // indexes it, not by id-1.
                    reportFontCount(NumSetUtils.getTextId()[typefaceId]);
                    adapter.addDownloaded(typefaceId);
                    // usePreview is true only from the preview dialog. The font is then applied
                    // right away, for example id 12 ≥ 11 goes to the English choice.
                    if (usePreview) {
                        if (typefaceId<splitIndex){
                            applyTypefaceCn(typefaceId);
                        }else {
                            applyTypefaceEn(typefaceId);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    DownloadUtils.deleteFile(result.getPath());
                    adapter.removeLoading(typefaceId);
                    showTipsText(e.toString());
                } catch (RarException e) {
                    e.printStackTrace();
                    DownloadUtils.deleteFile(result.getPath());
                    adapter.removeLoading(typefaceId);
                    showTipsText(e.toString());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network error only clears the loading entry, so the row can be tapped again.
                // No message is shown.
                adapter.removeLoading(typefaceId);
            }

            @Override
            public void onCancelled(CancelledException cex) {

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
                // Integer percentage: total 2,000,000 with current 500,000 gives 25%. A total of 0
                // or less shows 0%.
                adapter.setLoadingText(typefaceId, (total > 0 ? current * 100 / total : 0) + "%");
            }
        });
    }

    private void reportFontCount(String fontName) {
        // Reports the font download and ignores every outcome.
        UserHttpHelper.getInstace(this).postfontCount(fontName, PersonPre.getUserID(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                super.setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object o, CommonResponse bean) {

            }

            @Override
            public void onResultFail(Object o, CommonResponse bean) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }


        });
    }

    //预览字体
    private AlertDialog previewDialog;

    private void showPreview(final int typefaceId, final int languageType) {
        if (typefaceId == 0) {
            return;
        }
        // Kept in a field so the button listener below can dismiss the dialog it belongs to.
        previewDialog = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
        View dialogView = (View) LayoutInflater.from(this).inflate(R.layout.dialog_preview_typeface, null);
        previewDialog.setView(dialogView);
        SkinManager.getInstance().injectSkin(dialogView);
        ImageView previewImg = dialogView.findViewById(R.id.example_img);
        TextView load_and_use = dialogView.findViewById(R.id.load_and_use);
        TextView typeface_title = dialogView.findViewById(R.id.typeface_title);
        TextView moreInfo = dialogView.findViewById(R.id.more_info);
        // The more-info link is visible only when the intro entry for this id (indexed by id, not
        // id-1) is non-empty.
        if (!TextUtils.isEmpty(DownloadUtils.getTypeIntro()[typefaceId])) {
            moreInfo.setVisibility(View.VISIBLE);
        } else {
            moreInfo.setVisibility(View.GONE);
        }
        moreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicWebActivity.startWithHasDown(TextTypeSetActivity.this, DownloadUtils.getTypeIntro()[typefaceId], false);
            }
        });
        typeface_title.setText(NumSetUtils.getTextTypeName(this)[typefaceId]);

        // Chooses the dark or light example image and placeholder to match the current theme
        // preference.
        if (PersonPre.getDark()) {
            GlideHelper.showImg(NumSetUtils.getExampleDarkImg(typefaceId), previewImg, R.drawable.typeface_default_dark, R.drawable.typeface_default_dark);
        } else {
            GlideHelper.showImg(NumSetUtils.getExampleImg(typefaceId), previewImg, R.drawable.typeface_default_light, R.drawable.typeface_default_light);
        }
        // The button reads "load and use" when the font still needs downloading, and "use"
        // otherwise.
        if (typefaceId != 0 && !adapter.isDownloaded(typefaceId)) {
            load_and_use.setText(R.string.load_and_use);
        } else {
            load_and_use.setText(getString(R.string.use));
        }
        load_and_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // languageType is the group position passed in, so 0 means Chinese. The dialog is
                // dismissed after the apply or download call, even though applying has already
                // called finish().
                if (typefaceId != 0 && !adapter.isDownloaded(typefaceId)) {
                    downloadTypeface(typefaceId, true);
                } else {
                    if (languageType == 0) {
                        applyTypefaceCn(typefaceId);
                    } else {
                        applyTypefaceEn(typefaceId);
                    }
                }
                previewDialog.dismiss();
            }
        });
        previewDialog.show();
    }

    /**
     * Each header button other than back opens another screen and then closes this one.
     */
    @Event({R.id.activity_back, R.id.dictionary, R.id.translate, R.id.annotation, R.id.original})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.dictionary:
                BibleDictionaryActivity.startWithOpen(this, true);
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
            case R.id.original:
                // Passes false when AppManager already tracks a BibleOriginalDownloadActivity
                // instance, and true otherwise.
                if (AppManager.getAppManager().getGoalActivity(BibleOriginalDownloadActivity.class) != null) {
                    BibleOriginalDownloadActivity.startWithOpen(TextTypeSetActivity.this, false);
                } else {
                    BibleOriginalDownloadActivity.startWithOpen(TextTypeSetActivity.this, true);
                }
                finish();
                break;
        }
    }
}
