/*
 * Lets the user manage the bible translations used for side-by-side contrast reading: it lists
 * downloaded translations and offers the rest, grouped by language, for download. initData loads
 * the local lists and voice data, starts a server version check, builds the language groups of
 * not-yet-downloaded translations and hands the downloaded ones to the reorderable adapter.
 * Tapping a download icon asks the server first, then downloads a 7z archive, extracts it and
 * moves the item from the grouped list to the downloaded list. The downloadProgress map is shared
 * between the download callbacks and the list rows, and each download, delete and voice, speed or
 * colour change is persisted and flagged to the caller with result code 2009.
 */
package com.calmenia.biblevip.home.contrast;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.pelbetec.gesturerecycler.GestureAdapter;
import com.pelbetec.gesturerecycler.GestureManager;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.data.entity.LanguageEntity;
import com.calmenia.biblevip.http.HttpCallBackBean;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.UserRequestHelper;
import com.calmenia.biblevip.mine.resource.TranslateDetailActivity;
import com.calmenia.biblevip.mine.resource.TranslateLanguageActivity;
import com.calmenia.biblevip.utils.AiSpeakUtil;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.FullyLinearLayoutManager;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.view.CustomLinearLayoutManager;
import com.calmenia.biblevip.view.ReadSpeedPopWindows;
import com.calmenia.biblevip.view.VoiceChangePopupWindows;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleBookV2Dto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.VerseVoiceDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Screen state lives in public fields that are filled in onCreate and rebuilt by initData, so its
 * callbacks and other screens must not run before onCreate has finished.
 */
public class ContrastTranslateChooseActivity extends BaseBibleActivity {

    public VoiceChangePopupWindows voicePopup;
    public RecyclerView downloadRecycler;
    public RecyclerView groupRecycler;
    public RecyclerView topRecycler;
    public RecyclerView languageRecycler;
    public NestedScrollView bodyScroll;
    public LinearLayout headerLayout;
    public LinearLayout unloadLayout;
    public LinearLayout topLayout;
    public LinearLayout listLayout;
    public ImageView deleteModeIcon;
    public TextView cancelDeleteText;
    public TextView moreResourceText;
    public LinearLayout allBackLayout;

    /**
     * Speed part of the voice entry for the bible whose voice popup is open; it stays -1 until
     * that popup has been opened once, and the popup listener writes it back unchanged.
     */
    public int voiceOption = -1;
    /**
     * Height passed to the voice popup; it is recomputed on every rotation.
     */
    public int popupSize;
    /**
     * Full "<voiceId>%<speed>" entry of the bible whose speed popup is open, kept so a new speed
     * can be joined to the unchanged voice id.
     */
    public String speedValue;
    /**
     * Id of the bible the speed popup edits; set together with speedValue before the popup is
     * shown.
     */
    public String speedBibleId;
    public ReadSpeedPopWindows speedPopup;
    public Activity activity;

    public CommonRecyclerAdapter languageAdapter;
    public CommonRecyclerAdapter undownAdapter;
    public ContrastDownloadAdapter downloadAdapter;

    /**
     * Created in initData but not read anywhere in this class.
     */
    public List<LanguageEntity> languageEntities;
    public List<BibleV2ItemDto> allBibles;
    public List<BibleV2ItemDto> downloadedBibles;
    public List<BibleV2ItemDto> builtInBibles;
    /**
     * Language group key to the visible, not-downloaded translations of that group; keys are an
     * iso code, "other" or "HEGR", and a key exists only once a translation has been added to it.
     */
    public Map<String, List<BibleV2ItemDto>> bibleGroups;
    /**
     * Translation id to its version value, built from allBibles and handed to the
     * more-translations screen.
     */
    public Map<String, Long> versionMap;
    /**
     * Ids of the built-in translations, rebuilt in initData.
     */
    public Set<String> defaultIds;
    public List<VerseVoiceDto> verseVoices;
    public List<String> languageGroups;
    /**
     * Translation id to the text shown on its row while downloading: a loading placeholder or a
     * percentage such as "42%". Having a key means a download is running, which blocks repeated
     * taps and marks the row's icon as selected.
     */
    public Map<String, String> downloadProgress = new HashMap<>();

    /**
     * Key of the language tab currently shown; used to pick a list from bibleGroups and to bold
     * the matching tab.
     */
    public String selectedGroup;
    /**
     * Bible whose voice popup is open; the popup listener stores the chosen voice under this id.
     */
    public String selectedId;

    /**
     * Order matters: views must be bound and adapters created before initData, which fills those
     * adapters and calls loadLanguageGroups.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contrast_translate_choose_n);
        activity = this;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Integer division runs before multiplying, so a 1080 x 2340 screen in landscape gives
            // 1080 / 5 * 3 = 648, using three fifths of the shorter side.
            popupSize = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 * 3;
        } else {
            // On the same screen in portrait this gives 2340 / 4 * 3 = 1755, three quarters of the
            // longer side.
            popupSize = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4 * 3;
        }
        bindViews();
        initAdapters();
        initData();
        initSpeedPopup();
    }

    /**
     * An open voice popup is dismissed because its height was computed for the old orientation;
     * the next one is built with the new popupSize.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (voicePopup != null) {
            voicePopup.dismiss();
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            popupSize = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 * 3;
        } else {
            popupSize = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4 * 3;
        }
    }

    /**
     * Rebuilds the language tabs from the user's saved ordering, selects the first tab and refills
     * the undownloaded list for it.
     */
    public final void loadLanguageGroups() {
        String sortedLanguages = PersonPre.getLanguageUserTranslate();
        List<String> userLanguages = new ArrayList<>();
        // A saved value that is not valid JSON is ignored and an empty ordering is used, so a
        // parse failure never stops the screen from loading.
        try {
            if (!TextUtils.isEmpty(sortedLanguages)) {
                userLanguages = Tools.getJson2ArrayList(sortedLanguages, new TypeToken<List<String>>() {
                }.getType());
            }
        } catch (Exception ignored) {
        }
        // The sorted group list comes from LanguageUtil; selectedGroup is then set to its first
        // entry, and the undownloaded list is reloaded before the tabs so the tab adapter binds
        // with the new selection.
        languageGroups = LanguageUtil.sortLanguageGroup(userLanguages, appLanguageType);
        selectedGroup = languageGroups.get(0);
        loadUndownloadList();
        languageAdapter.cleanData();
        languageAdapter.addData(languageGroups);
    }

    /**
     * Looks up the views and wires the delete-mode toggle, the sticky-tab scroll behaviour and the
     * back and more-translations buttons.
     */
    public final void bindViews() {
        downloadRecycler = findViewById(R.id.recycle_download);
        groupRecycler = findViewById(R.id.recycler_list);
        topRecycler = findViewById(R.id.recycler_top);
        languageRecycler = findViewById(R.id.recycle_language);
        bodyScroll = findViewById(R.id.layout_body_scroll);
        headerLayout = findViewById(R.id.layout_heard);
        unloadLayout = findViewById(R.id.layout_unload);
        topLayout = findViewById(R.id.layout_top);
        listLayout = findViewById(R.id.layout_list);
        deleteModeIcon = findViewById(R.id.img_delete_mode);
        cancelDeleteText = findViewById(R.id.tv_cancel_delete_mode);
        moreResourceText = findViewById(R.id.tv_more_resource);
        allBackLayout = findViewById(R.id.all_back);

        // Delete mode is a display switch on the downloaded adapter; the icon and the cancel text
        // swap so only one of them is visible at a time.
        deleteModeIcon.setOnClickListener(view -> {
            downloadAdapter.setDeleteMode(true);
            deleteModeIcon.setVisibility(View.GONE);
            cancelDeleteText.setVisibility(View.VISIBLE);
        });

        cancelDeleteText.setOnClickListener(view -> {
            downloadAdapter.setDeleteMode(false);
            deleteModeIcon.setVisibility(View.VISIBLE);
            cancelDeleteText.setVisibility(View.GONE);
        });

        // View.setOnScrollChangeListener exists only from API 23, so on older devices the tab
        // strip stays where it is in the page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bodyScroll.setOnScrollChangeListener((View.OnScrollChangeListener) (view, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                // Once the scroll passes the combined height of the downloaded list, its header
                // and the unload block, the language tabs have scrolled off screen, so a fixed
                // copy (topLayout) is shown and the in-page one hidden; both copies share one
                // adapter and show the same selection.
                if (scrollY <= downloadRecycler.getMeasuredHeight() + headerLayout.getMeasuredHeight() + unloadLayout.getMeasuredHeight()) {
                    topLayout.setVisibility(View.INVISIBLE);
                    listLayout.setVisibility(View.VISIBLE);
                } else {
                    topLayout.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.INVISIBLE);
                }
            });
        }

        // 返回
        findViewById(R.id.activity_back).setOnClickListener(view -> onBackPressed());

        // 选择版本 更多筛选
        moreResourceText = findViewById(R.id.tv_more_resource);
        moreResourceText.setText(R.string.more_translations);
        moreResourceText.setVisibility(View.VISIBLE);
        // The three more buttons hand the same data through the app's data messenger under fixed
        // keys, then start the translation language screen with request code 2017, whose RESULT_OK
        // answer makes onActivityResult reload everything.
        moreResourceText.setOnClickListener(view -> {
            MyApp.getDataMessenger().putData("AllList", allBibles);
            MyApp.getDataMessenger().putData("allBibleVersion", versionMap);
            MyApp.getDataMessenger().putData("percentMap", downloadProgress);
            startActivityResult(TranslateLanguageActivity.class, 2017);
        });
        findViewById(R.id.tv_more_top).setOnClickListener(view -> {
            MyApp.getDataMessenger().putData("AllList", allBibles);
            MyApp.getDataMessenger().putData("allBibleVersion", versionMap);
            MyApp.getDataMessenger().putData("percentMap", downloadProgress);
            startActivityResult(TranslateLanguageActivity.class, 2017);
        });
        findViewById(R.id.tv_more_list).setOnClickListener(view -> {
            MyApp.getDataMessenger().putData("AllList", allBibles);
            MyApp.getDataMessenger().putData("allBibleVersion", versionMap);
            MyApp.getDataMessenger().putData("percentMap", downloadProgress);
            startActivityResult(TranslateLanguageActivity.class, 2017);
        });
    }

    /**
     * Builds a fresh voice popup each time it is opened, without speed or loop controls, and
     * stores the chosen voice for selectedId.
     */
    public final void showVoiceChangePopup() {
        voicePopup = new VoiceChangePopupWindows(this);
        voicePopup.showSpeed(false);
        voicePopup.showLoop(false);
        voicePopup.setVoiceChangeListener((value, type) -> {
            // Only type 0 selections are handled; other types do nothing.
            if (type == 0) {
                // Entries with an empty name are the blank padding added to keep the list even, so
                // tapping them is ignored.
                if (TextUtils.isEmpty(voicePopup.getValue(value).getAname())) {
                    return;
                }
                // The system text-to-speech entry is refused while AiSpeakUtil reports it
                // unavailable, and the dialog offers the Android TTS settings screen through its
                // intent action.
                if (getString(R.string.alto_play).equals(voicePopup.getValue(value).getAname()) && !AiSpeakUtil.aiCanUse()) {
                    DialogHelper.showEasyDialog(mContext, getString(R.string.tts_wrong_notice), (dialog, i) ->
                            startActivity(new Intent("com.android.settings.TTS_SETTINGS")));
                    return;
                }
                setResult(2009);
                voicePopup.setDataSelect(value);
                // The stored entry keeps the speed that was current when the popup opened:
                // choosing voice id 3 with voiceOption 75 stores "3%75".
                downloadAdapter.setContrastVoice(selectedId, voicePopup.getSelectValue().getAid() + "%" + voiceOption);
                voicePopup.dismiss();
            }
        });
    }

    /**
     * Shows the not-downloaded translations of the selected group, sorted by their sort value in
     * ascending order.
     */
    public final void loadUndownloadList() {
        undownAdapter.cleanData();
        List<BibleV2ItemDto> bibles = bibleGroups.get(selectedGroup);
        // A group with no list, or an empty one, leaves the list cleared.
        if (bibles == null || bibles.isEmpty()) {
            return;
        }
        // Sorting happens in place, so the list held in bibleGroups keeps this order too.
        Collections.sort(bibles, (dto1, dto2) -> dto1.getSorts() > dto2.getSorts() ? 1 : dto1.getSorts() < dto2.getSorts() ? -1 : 0);
        undownAdapter.addData(bibles);
    }

    /**
     * Downloads and installs one translation archive after the server has allowed it, updating the
     * row's progress text while it runs.
     */
    public final void downLoadUrl(BibleV2ItemDto bible) {
        downloadProgress.put(bible.getId(), getString(R.string.in_loading_list));
        undownAdapter.notifyDataSetChanged();
        // A translation with a typeface file gets its font downloaded alongside the archive.
        if (!TextUtils.isEmpty(bible.getTtf())) {
            BibleTTfTools.downloadBibleTypeface(bible);
        }
        RequestParams params = new RequestParams(bible.getDownUrl());
        params.setHeader("Referer", "http://bibleapp.example");
        // The archive is saved as "<id>.7z" in the main download folder and extracted into the
        // book folder on success.
        params.setSaveFilePath(AppConstants.downLoadMain + "/" + bible.getId() + ".7z");
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(final File result) {
                // Listeners subscribed to "down_percent<id>" get "done" here, and percentages from
                // onLoading.
                EventBus.getDefault().post(new MessageEvent("down_percent" + bible.getId(), "done"));
                try {
                    // The steps below run only if extraction succeeds; an exception from any of
                    // them is printed and the remaining steps are skipped.
                    Z7ExtractFile.extractFile(mContext, result.getPath(), DownloadUtils.downBook);
                    addDownloadedBible(bible);
                    downloadProgress.remove(bible.getId());
                    undownAdapter.notifyDataSetChanged();
                    // voice entry format: "<voiceId>%<speed>"
                    if (getDefaultVoiceId(bible) != null) {
                        // New downloads start at speed 75 with their default voice; a bible that
                        // has no default voice gets no entry.
                        downloadAdapter.setContrastVoice(bible.getId(), getDefaultVoiceId(bible) + "%75");
                    }
                    // Rebuilds every group without the downloaded id, so the list below no
                    // longer offers it.
                    for (Map.Entry<String, List<BibleV2ItemDto>> group : bibleGroups.entrySet()) {
                        List<BibleV2ItemDto> remaining = new ArrayList<>();
                        for (BibleV2ItemDto dto : group.getValue()) {
                            if (!dto.getId().equals(bible.getId())) {
                                remaining.add(dto);
                            }
                        }
                        group.setValue(remaining);
                    }
                    loadUndownloadList();

                    // The newly downloaded bible is appended to the saved translation list.
                    List<BibleV2ItemDto> trans = new BibleTranslateDataTools().getTranslationBibles();
                    trans.add(bible);
                    PersonPre.saveTransList(gson.toJson(trans));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Dropping the progress entry lets the user tap the download icon again.
                downloadProgress.remove(bible.getId());
                undownAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {
                Log.e("com.biblevip.tag", "onWaiting: 1");
            }

            @Override
            public void onStarted() {
                Log.e("com.biblevip.tag", "onStarted: 1");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Percent is computed from longs, so 500,000 of 2,000,000 bytes gives 500,000 *
                // 100 / 2,000,000 = 25; an unknown or zero total shows 0% instead of dividing by
                // zero.
                int percent = total > 0 ? (int) (current * 100 / total) : 0;
                EventBus.getDefault().post(new MessageEvent("down_percent" + bible.getId(), percent + "%"));
                downloadProgress.put(bible.getId(), percent + "%");
                undownAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Reloads every list from local storage and rebuilds the language groups; it also runs again
     * after a newer server list arrives, after a delete and after the more-translations screen
     * returns OK.
     */
    public final void initData() {
        allBibles = new ArrayList<>();
        downloadedBibles = new ArrayList<>();
        verseVoices = new ArrayList<>();
        versionMap = new HashMap<>();
        defaultIds = new HashSet<>();

        // Voice data comes from a cached JSON file; a missing or empty file leaves verseVoices
        // empty, and every voice lookup then finds nothing.
        String verseVoiceJson = FileUtil.readTxtFile(new File(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json"));

        BibleTranslateDataTools translateTools = new BibleTranslateDataTools();
        allBibles = translateTools.getAllBibles();
        downloadedBibles = translateTools.getDownloadedBibles();
        builtInBibles = translateTools.getTranslationBibles();
        if (!TextUtils.isEmpty(verseVoiceJson)) {
            verseVoices = Tools.getJson2ArrayList(verseVoiceJson, new TypeToken<List<VerseVoiceDto>>() {
            }.getType());
        }

        // The request is asynchronous, so the code below still works on the locally stored lists.
        fetchBibleVersions();
        // With no translations or only one, the saved version is set to -1 and the groups,
        // downloaded list and tabs are not built.
        if (allBibles.isEmpty() || allBibles.size() == 1) {
            PersonPre.saveAllBibleVersion(-1);
            return;
        }
        for (int i = 0; i < builtInBibles.size(); i++) {
            defaultIds.add(builtInBibles.get(i).getId());
        }
        languageEntities = new ArrayList<>();
        bibleGroups = new HashMap<>();
        // Offline, the download sections are hidden, although the list layout is shown again below
        // when allBibles is not empty.
        if (!Tools.isNetworkAvailable(activity)) {
            unloadLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
        }
        List<String> orderedCodes = LanguageUtil.getLanguageGroupIso(appLanguageType);
        if (!allBibles.isEmpty()) {
            listLayout.setVisibility(View.VISIBLE);
        }
        // Each translation with shows == 0 that is not downloaded lands in one group: HE and GR
        // share "HEGR", iso codes in the app's ordered list get their own group, and all others go
        // to "other". For example iso "FR" goes to group "FR" if it is in orderedCodes, otherwise
        // to "other".
        for (BibleV2ItemDto dto : allBibles) {
            versionMap.put(dto.getId(), dto.getVers());
            if (dto.getShows() == 0) {
                String lang = dto.getIso();
                List<BibleV2ItemDto> bucket;
                if (!"HE".equals(lang) && !"GR".equals(lang)) {
                    if (orderedCodes.contains(lang)) {
                        bucket = bibleGroups.get(lang);
                    } else {
                        bucket = bibleGroups.get("other");
                    }
                } else {
                    bucket = bibleGroups.get("HEGR");
                }
                if (bucket == null) {
                    bucket = new ArrayList<>();
                }
                boolean downloaded = false;
                for (BibleV2ItemDto down : downloadedBibles) {
                    if (down.getId().equals(dto.getId())) {
                        downloaded = true;
                    }
                }
                if (!downloaded) {
                    bucket.add(dto);
                    if (!"HE".equals(lang) && !"GR".equals(lang)) {
                        if (orderedCodes.contains(lang)) {
                            bibleGroups.put(lang, bucket);
                        } else {
                            bibleGroups.put("other", bucket);
                        }
                    } else {
                        bibleGroups.put("HEGR", bucket);
                    }
                }
            }
        }
        List<String> selected = new ArrayList<>();
        // Downloaded bibles that have no voice entry yet get their default voice at speed 75, and
        // the caller is told something changed.
        for (int i = 0; i < downloadedBibles.size(); i++) {
            selected.add(downloadedBibles.get(i).getId());
            if (!downloadAdapter.getVoiceMap().containsKey(downloadedBibles.get(i).getId()) && getDefaultVoiceId(downloadedBibles.get(i)) != null) {
                setResult(2009);
                downloadAdapter.setContrastVoice(downloadedBibles.get(i).getId(), getDefaultVoiceId(downloadedBibles.get(i)) + "%75");
            }
        }
        // The downloaded adapter receives the full list as well, so it can compare each downloaded
        // item with the current list.
        downloadAdapter.setDataWithNewVersions(downloadedBibles, allBibles);
        loadLanguageGroups();
    }

    /**
     * Asks the server for the bible list, sending the stored list version; only a strictly higher
     * version replaces the saved list, so equal or older answers change nothing.
     */
    public final void fetchBibleVersions() {
        UserRequestHelper helper = new UserRequestHelper();
        HttpConnect http = new HttpConnect(this, false);
        http.enqueue(helper.buildFindBibleRequest(PersonPre.getAllBibleV2Version()), new HttpCallBackBean<BibleBookV2Dto>(BibleBookV2Dto.class) {
            @Override
            public void onDataReceived(String tag, BibleBookV2Dto data) {
                if (data.getVersion() > PersonPre.getAllBibleV2Version()) {
                    List<BibleV2ItemDto> bibles = data.getItem();
                    PersonPre.saveAllBibleV2List(gson.toJson(bibles));
                    PersonPre.saveAllBibleV2Version(data.getVersion());
                    // The shared list is updated in place and initData runs again to rebuild the
                    // screen from the saved data.
                    allBibles.clear();
                    allBibles.addAll(bibles);
                    initData();
                }
            }
        });
    }

    public List<VerseVoiceDto> getVerseVoiceList() {
        return verseVoices;
    }

    /**
     * Starts a download only when the server answers with data 1; any other answer shows an error
     * and clears the row's progress.
     */
    public final void downloadBibleVersion(BibleV2ItemDto bible) {
        // A bible that already has a progress entry is being downloaded, so repeated taps are
        // ignored. The entry is removed on success, on a download error or when the server refuses.
        if (downloadProgress.containsKey(bible.getId())) {
            return;
        }
        if (!DownloadUtils.hasEnoughSpace()) {
            showTipsId(R.string.your_space_full);
            return;
        }
        downloadProgress.put(bible.getId(), getString(R.string.in_loading_list));
        undownAdapter.notifyDataSetChanged();
        // The request identifies the user by saved user id, or by the device UUID when none is
        // saved, and sends the current iso language, a device-type code that differs for tablets,
        // and the app version name with "/b" appended.
        UserHttpHelper.getInstace(this).getBibleDown(1, bible.getId(), TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(ContrastTranslateChooseActivity.this).getDeviceUuid().toString() : PersonPre.getUserID(), LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), JudgeUtils.isPad(this) ? "a200" : "a100", getPackageInfo().versionName + "/b", new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onResultSuccess(Object invoker, CommonResponse response) {
                if (response.getData() == 1) {
                    downLoadUrl(bible);
                } else {
                    showTipsId(R.string.request_wrong);
                    downloadProgress.remove(bible.getId());
                    undownAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Returns the voices whose tid matches the id, sorted by VerseVoiceDto's own ordering;
     * "bible_cuvs_simple" also takes the voices stored under "bible_cuv_simple".
     */
    public final List<VerseVoiceDto> filterVoicesById(String id) {
        List<VerseVoiceDto> filtered = new ArrayList<>();
        for (VerseVoiceDto voice : verseVoices) {
            if (voice.getTid().equals(id)) {
                filtered.add(voice);
                continue;
            }
            if ("bible_cuvs_simple".equals(id) && voice.getTid().equals("bible_cuv_simple")) {
                filtered.add(voice);
            }
        }
        Collections.sort(filtered);
        return filtered;
    }

    /**
     * The first voice after sorting is the default. With no recorded voice, languages that
     * JudgeUtils.isInLanguage accepts fall back to voice id "1", and all others get null, which
     * means no voice entry is written.
     */
    public final String getDefaultVoiceId(BibleV2ItemDto bible) {
        List<VerseVoiceDto> voices = filterVoicesById(bible.getId());
        if (voices.isEmpty()) {
            if (JudgeUtils.isInLanguage(bible.getLang())) {
                return "1";
            }
            return null;
        }
        return voices.get(0).getAid();
    }
    /**
     * Creates the three adapters: the reorderable downloaded list, the language tabs shared by two
     * recyclers, and the undownloaded list.
     */
    public final void initAdapters() {
        downloadAdapter = new ContrastDownloadAdapter(this);
        downloadAdapter.setViewClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(int flag, int position) {
                // Flag 1 is the delete action; the other cases are view ids of the tapped child
                // inside the downloaded row.
                switch (flag) {
                    case 1:
                        // The bible is deleted only after the user confirms in the dialog.
                        DialogHelper.showEasyDialog(mContext, getString(R.string.confirm_to_delete_translate), (dialog, which) -> {
                            deleteBible(downloadAdapter.getItem(position).getId());
                            dialog.dismiss();
                        });
                        break;
                    case R.id.down_container:
                        BibleV2ItemDto bibleDto = null;
                        // The full list entry is looked up by id, so the detail screen gets both
                        // the list entry and the downloaded item with its voice and colour;
                        // without a match nothing opens.
                        for (BibleV2ItemDto tmp : allBibles) {
                            if (tmp.getId().equals(downloadAdapter.getItem(position).getId())) {
                                bibleDto = tmp;
                            }
                        }
                        if (bibleDto != null) {
                            ContrastBookDetailActivity.start(mContext, bibleDto, downloadAdapter.getItem(position), downloadAdapter.getVoiceMap().get(bibleDto.getId()), downloadAdapter.getColorMap().get(bibleDto.getId()));
                        }
                        break;
                    case R.id.down_select:
                        setResult(2009);
                        break;
                    case R.id.contrast_voice_speed:
                        speedBibleId = downloadAdapter.getItem(position).getId();
                        speedValue = downloadAdapter.getVoiceMap().get(downloadAdapter.getItem(position).getId());
                        // The speed is preselected only when the entry splits into exactly two
                        // parts; "2%90" preselects 90.
                        if (!TextUtils.isEmpty(speedValue) && speedValue.split("%").length == 2) {
                            speedPopup.setSpeed(Integer.parseInt(speedValue.split("%")[1]));
                        }
                        speedPopup.setTitle(String.format("%s(%s)", getString(R.string.choose_voice_speed), downloadAdapter.getItem(position).getTitle()));
                        speedPopup.showAtLocation(languageRecycler, Gravity.BOTTOM, 0, 0);
                        break;
                    case R.id.contrast_voice:
                        // The list is copied so padding and the two text-to-speech entries do not
                        // change the cached filter result.
                        List<VerseVoiceDto> voices = new ArrayList<>(filterVoicesById(downloadAdapter.getItem(position).getId()));
                        if (JudgeUtils.isInLanguage(downloadAdapter.getItem(position).getLang())) {
                            // An odd count is padded with an empty entry, then the two
                            // text-to-speech entries are added, so they start a fresh pair: 3
                            // voices become 4, then 6.
                            if (voices.size() % 2 == 1) {
                                voices.add(new VerseVoiceDto());
                            }
                            for (int i = 0; i < 2; i++) {
                                VerseVoiceDto voice = new VerseVoiceDto();
                                voice.setHasSummary(i);
                                voice.setAname(getString(R.string.alto_play));
                                voices.add(voice);
                            }
                        }
                        if (voices.isEmpty()) {
                            showTipsText(getString(R.string.this_bible_has_no_audio));
                            return;
                        }
                        showVoiceChangePopup();
                        voicePopup.setData(voices);
                        String voiceData = downloadAdapter.getVoiceMap().get(downloadAdapter.getItem(position).getId());
                        if (TextUtils.isEmpty(voiceData.split("%")[0])) {
                            // An empty voice id selects size() - 2, which in the padded case is
                            // the first of the two appended entries; with 6 entries that is index
                            // 4.
                            voicePopup.setDataSelect(voicePopup.getAllData().size() - 2);
                        } else {
                            voicePopup.setIdSelect(voiceData.split("%")[0]);
                        }
                        // The current speed is kept so that a voice chosen in the popup is stored
                        // together with the speed already in use.
                        voiceOption = Integer.parseInt(voiceData.split("%")[1]);
                        selectedId = downloadAdapter.getItem(position).getId();
                        voicePopup.showVoice(allBackLayout, Gravity.BOTTOM, 0, 0, popupSize);
                        break;
                    case R.id.contrast_color:
                        // Bibles without a saved colour open the colour screen with an empty
                        // colour.
                        if (!downloadAdapter.getColorMap().containsKey(downloadAdapter.getItem(position).getId())) {
                            ContrastColorSetActivity.launch(mContext, "", downloadAdapter.getItem(position).getId());
                        } else {
                            ContrastColorSetActivity.launch(mContext, downloadAdapter.getColorMap().get(downloadAdapter.getItem(position).getId()), downloadAdapter.getItem(position).getId());
                        }
                        break;
                }
            }
        });
        // After a drag reorder the new order of the downloaded list is saved at once, and the
        // caller is told with 2009.
        downloadAdapter.setDataChangeListener(new GestureAdapter.OnDataChangeListener<BibleV2ItemDto>() {
            @Override
            public void onItemReorder(BibleV2ItemDto item, int fromIndex, int toIndex) {
                setResult(2009);
                PersonPre.saveAlreadyDown(gson.toJson(downloadAdapter.getData()));
                downloadAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemRemoved(BibleV2ItemDto item, int index) {
            }
        });
        // Scrolling is turned off in this list's layout manager, and the page's NestedScrollView
        // scrolls it.
        FullyLinearLayoutManager downloadLayoutManager = new FullyLinearLayoutManager(this);
        downloadLayoutManager.setScrollEnabled(false);
        downloadRecycler.setLayoutManager(downloadLayoutManager);
        downloadRecycler.setAdapter(downloadAdapter);
        // Swiping is off, so items can only be moved by long-press drag, not removed by a swipe.
        new GestureManager.Builder(downloadRecycler).setSwipeEnabled(false).setLongPressDragEnabled(true).setLongPressDragEnabled(true).build();
        languageAdapter = new CommonRecyclerAdapter<String>(mContext, R.layout.item_header_language) {
            @Override
            public int getItemCount() {
                // At most three language tabs are shown, however many groups exist.
                return mDatas.size() > 3 ? 3 : mDatas.size();
            }

            @Override
            public void convert(ViewHolder holder, String group, int position) {
                TextView groupTitle = (TextView) holder.getView(R.id.tv_language);
                groupTitle.setTypeface(Typeface.DEFAULT);
                groupTitle.setText(LanguageUtil.getLanguageGroupTitle(group, appLanguageType, false));
                holder.setTextColor2(R.id.tv_language, ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_666_color_dark : R.color.text_666_color_light));
                // The first tab hides its left spacer, and the third, the last that can be shown,
                // hides its divider line.
                if (position == 0) {
                    holder.setVisibility2(R.id.view_left, View.GONE);
                } else {
                    holder.setVisibility2(R.id.view_left, View.VISIBLE);
                }
                if (position == 2) {
                    holder.setVisibility2(R.id.view_line, View.GONE);
                } else {
                    holder.setVisibility2(R.id.view_line, View.VISIBLE);
                }
                // Only the selected group is bold and in the accent colour; other tabs keep the
                // default typeface set above, because rows are reused.
                if (group.equals(selectedGroup)) {
                    groupTitle.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.select_dark : R.color.select_light));
                    groupTitle.setTypeface(Typeface.DEFAULT_BOLD);
                }
                holder.getView(R.id.view_line).setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.stick_dark : R.color.stick_light));
                // Tapping a tab refreshes the undownloaded list and then both tab strips through
                // the shared adapter.
                holder.setItemClickListener(view -> {
                    selectedGroup = group;
                    loadUndownloadList();
                    notifyDataSetChanged();
                });
            }
        };
        groupRecycler.setAdapter(languageAdapter);
        groupRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        topRecycler.setAdapter(languageAdapter);
        topRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        undownAdapter = new CommonRecyclerAdapter<BibleV2ItemDto>(this, R.layout.item_translat_undown) {
            @Override
            public void convert(ViewHolder holder, BibleV2ItemDto dto, int position) {
                TextView title = (TextView) holder.getView(R.id.un_down_name);
                TextView abbr = (TextView) holder.getView(R.id.un_down_label_name);
                ImageView downloadIcon = (ImageView) holder.getView(R.id.download_icon);
                TextView downloadText = (TextView) holder.getView(R.id.downloading_text);
                TextView size = (TextView) holder.getView(R.id.bible_language);
                View line = holder.getView(R.id.bottom_line);
                TextView hotText = (TextView) holder.getView(R.id.load_hot);
                ImageView hotStar = (ImageView) holder.getView(R.id.hot_star);
                ImageView hasVoice = (ImageView) holder.getView(R.id.has_voice);
                // Colours and icons are set again on every bind so that rows follow the current
                // dark mode and style colour.
                downloadIcon.setImageResource(PersonPre.getDark() ? R.drawable.new_bible_load_dark : UIUtils.getResId(mContext, "new_bible_load_" + PersonPre.getStyleColor()));
                title.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                abbr.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                size.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                line.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
                hotText.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                SkinManager.getInstance().injectSkin(holder.itemView);
                title.setText(dto.getTitle());
                abbr.setText(String.format("(%s)", dto.getAbbr()));
                size.setText(String.format("(%s)", dto.getSize()));
                // Rows with a download in progress show the stored progress text and a selected
                // icon; the else branch resets reused rows.
                if (downloadProgress.containsKey(dto.getId())) {
                    downloadText.setVisibility(View.VISIBLE);
                    downloadText.setText(downloadProgress.get(dto.getId()));
                    downloadIcon.setSelected(true);
                } else {
                    downloadText.setVisibility(View.GONE);
                    downloadIcon.setSelected(false);
                }
                downloadIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Repeated taps while downloading are absorbed by the progress check in
                        // downloadBibleVersion.
                        downloadBibleVersion(dto);
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The detail screen gets the item through the data messenger and reports
                        // back through request code 2017.
                        MyApp.getDataMessenger().putData("BibleItemDto", dto);
                        startActivityResult(TranslateDetailActivity.class, 2017);
                    }
                });
                downloadText.setTextColor(UIUtils.getStyleColor(mContext));
                if (position == mDatas.size() - 1) {
                    line.setVisibility(View.GONE);
                } else {
                    line.setVisibility(View.VISIBLE);
                }
                if (dto.getAudios() == 1) {
                    hasVoice.setVisibility(View.VISIBLE);
                } else {
                    hasVoice.setVisibility(View.GONE);
                }
                // A hots value of 1 to 10 picks the matching rating image; 0, negatives and values
                // above 10 show the one-star image.
                if (dto.getHots() > 0 && dto.getHots() < 11) {
                    hotStar.setImageResource(UIUtils.getResId(mContext, "rating_start_" + dto.getHots()));
                } else {
                    hotStar.setImageResource(R.drawable.rating_start_1);
                }
            }
        };
        CustomLinearLayoutManager contrastLayoutManager = new CustomLinearLayoutManager(this);
        contrastLayoutManager.setScrollEnabled(false);
        languageRecycler.setAdapter(undownAdapter);
        languageRecycler.setLayoutManager(contrastLayoutManager);
    }

    /**
     * Creates the speed popup once; its listener changes only the speed part of speedValue, so
     * "5%75" with a new speed of 100 becomes "5%100".
     */
    public final void initSpeedPopup() {
        speedPopup = new ReadSpeedPopWindows(this);
        speedPopup.setSpeedChangeListener(new ReadSpeedPopWindows.SpeedChangeListener() {
            @Override
            public void changeSpeed(int speed) {
                // No entry is written before a voice entry exists for the bible, because there
                // would be no voice id to keep.
                if (!TextUtils.isEmpty(speedValue)) {
                    downloadAdapter.setContrastVoice(speedBibleId, speedValue.split("%")[0] + "%" + speed);
                    setResult(2009);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through onBackPressed so result code 2009 is always set.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adds a downloaded bible once per id, keeps downloadedBibles equal to the adapter's data and
     * saves that order.
     */
    public final void addDownloadedBible(BibleV2ItemDto dto) {
        boolean inList = false;
        for (BibleV2ItemDto existing : downloadAdapter.getData()) {
            if (existing.getId().equals(dto.getId())) {
                inList = true;
            }
        }
        if (inList) {
            return;
        }
        downloadAdapter.addContrast(dto);
        downloadedBibles.clear();
        downloadedBibles.addAll(downloadAdapter.getData());

        PersonPre.saveAlreadyDown(gson.toJson(downloadAdapter.getData()));
    }

    /**
     * Removes the database and its journal file, then the list entry, the saved downloaded list
     * and the bible's contrast selection.
     */
    public final void deleteBible(String id) {
        File bibleDbFile = new File(DownloadUtils.downBook + "/" + id + ".db");
        File bibleJournalFile = new File(DownloadUtils.downBook + "/" + id + ".db-journal");
        if (bibleDbFile.exists()) {
            bibleDbFile.delete();
        }
        if (bibleJournalFile.exists()) {
            bibleJournalFile.delete();
        }

        int removeIndex = downloadAdapter.indexOfId(id);
        // An id not in the list still loses its files but changes nothing else.
        if (removeIndex == -1) {
            return;
        }
        downloadAdapter.removeItem(removeIndex);
        downloadedBibles.clear();
        downloadedBibles.addAll(downloadAdapter.getData());

        PersonPre.saveAlreadyDown(gson.toJson(downloadAdapter.getData()));
        if (PersonPre.getContrastList() != null) {
            // A LinkedHashSet keeps the saved order of the remaining contrast ids.
            Set<String> contrastIds = new LinkedHashSet<>(PersonPre.getContrastList());
            contrastIds.remove(id);
            PersonPre.saveContrastList(contrastIds);
        }
        // Rebuilding puts the deleted bible back into its language group, so it can be downloaded
        // again.
        initData();
        EventBus.getDefault().post(new MessageEvent("delete_bible", id));
        showTipsId(R.string.delete_success);
    }

    @Override
    public void onBackPressed() {
        // The caller always gets 2009 on return, whether or not anything changed.
        setResult(2009);
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Colour screen result: applied only with result code 2008 and data present.
            case 1071:
                if (resultCode == 2008 && data != null) {
                    String id = data.getStringExtra("BIBLE_VIPcontrast_id");
                    String color = data.getStringExtra("BIBLE_VIPcontrast_color");
                    setResult(2009);
                    downloadAdapter.setContrastColor(id, color);
                }
                break;
            case 1073:
                if (data != null) {
                    String id = data.getStringExtra("bibleId");
                    String color = data.getStringExtra("colorId");
                    // A missing colour is stored as "defaultColor"; the voice is stored as
                    // returned.
                    if (TextUtils.isEmpty(color)) {
                        color = "defaultColor";
                    }
                    String voice = data.getStringExtra("voiceId");
                    downloadAdapter.setContrastVoice(id, voice);
                    downloadAdapter.setContrastColor(id, color);
                    downloadAdapter.reloadSelectedIds();
                    setResult(2009);
                }
                break;
            case 1009:
                if (data != null) {
                    String bibleId = data.getStringExtra("BIBLE_VIPmessage_result");
                    // The last row with the returned id is used; if no downloaded row matches,
                    // nothing opens.
                    int position = -1;
                    for (int i = 0; i < downloadAdapter.getData().size(); i++) {
                        if (downloadAdapter.getItem(i).getId().equals(bibleId)) {
                            position = i;
                        }
                    }
                    if (position == -1) {
                        return;
                    }
                    BibleV2ItemDto detailDto = null;
                    for (BibleV2ItemDto item : allBibles) {
                        if (item.getId().equals(bibleId)) {
                            detailDto = item;
                        }
                    }
                    if (detailDto != null) {
                        ContrastBookDetailActivity.start(this, detailDto, downloadAdapter.getItem(position), downloadAdapter.getVoiceMap().get(detailDto.getId()), downloadAdapter.getColorMap().get(detailDto.getId()));
                    }
                }
                break;
            case 2017:
                if (resultCode == Activity.RESULT_OK) {
                    // The downloaded adapter is emptied first because initData adds the downloaded
                    // bibles to it again.
                    downloadAdapter.clearData();
                    initData();
                }
                break;
        }
    }
}
