/*
 * Runs a first-run screen that fetches three catalogs (Bible versions, annotations and
 * dictionaries), preselects suggested items by the system language code, lets the user toggle
 * them, then downloads the chosen ones with one combined progress bar before opening MainActivity.
 * initWidget starts loadInitialData, whose three network callbacks each fill a list and bump
 * loadedSourceCount; the one that brings it to 3 calls setupLists, which builds the three adapters
 * and their toggle listeners. A tap on the download button fixes totalDownloads, gives each queued
 * item a slot in progressList, and starts one chain per item: a permission request, a file
 * download, extraction, and saves into PersonPre. Each chain ends by raising finishedDownloads,
 * and when that equals totalDownloads finishDownloads saves the Bible choice and leaves. Timed
 * fallbacks (5 s, 30 s, a repeating 120 s dialog) and the skip button can leave the screen early.
 */
package com.calmenia.biblevip.start;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.bibletools.DictionaryDataTools;
import com.calmenia.biblevip.http.HttpCallBackBean;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.UserRequestHelper;
import com.calmenia.biblevip.language.LanguageType;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.dao.AnnotationDao;
import com.calmenia.biblevip.utils.dao.AnnotationListDao;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleBookV2Dto;
import com.calmenia.httplib.dto.BibleItemDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.bible.BibleAnnotationDto;
import com.calmenia.httplib.resp.BibleAnnotationResponse;
import com.calmenia.httplib.resp.BibleBookResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.common.task.AbsTask;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_start_bible_down)
@SuppressLint("NonConstantResourceId")
public class StartBibleDownActivity extends BaseBibleActivity {
    @ViewInject(R.id.skip_start)
    public TextView skipStart;
    @ViewInject(R.id.version_list)
    public RecyclerView versionList;
    @ViewInject(R.id.tv_annotation)
    public TextView tvAnnotation;
    @ViewInject(R.id.annotation_list)
    public RecyclerView annotationList;
    @ViewInject(R.id.tv_dictionary)
    public TextView tvDictionary;
    @ViewInject(R.id.dictionary_list)
    public RecyclerView dictionaryList;
    /**
     * Acts as a toggle: its selected state marks whether the CBOL original text is queued, and
     * when selected it adds one slot to totalDownloads.
     */
    @ViewInject(R.id.original_name)
    public TextView originalName;
    @ViewInject(R.id.down_container)
    public FrameLayout downContainer;
    /**
     * Start button for the downloads; the toggle handlers hide it when nothing at all is selected
     * and hide it for good once downloading begins.
     */
    @ViewInject(R.id.down_all)
    public TextView downAll;
    @ViewInject(R.id.down_progress)
    public ProgressBar downProgress;
    @ViewInject(R.id.load_percent)
    public TextView loadPercent;
    @ViewInject(R.id.more_resource)
    public TextView moreResource;
    @ViewInject(R.id.original_text)
    public TextView originalText;
    @ViewInject(R.id.img_back)
    public ImageView imgBack;
    @ViewInject(R.id.tv_label)
    public TextView tvLabel;
    @ViewInject(R.id.tv_title)
    public TextView tvTitle;
    /**
     * Adapters are created in setupLists, so they stay null until all three catalogs have arrived.
     */
    public AnAdapter annotationAdapter;
    public AnnotationListDao annotationListDao;
    /**
     * Used by handleAnnotationDownload to read the stored version of an annotation already on
     * disk.
     */
    public AnnotationDao annotationDao;
    public Gson gson;
    public Map<String, String> settings;
    /**
     * Ticks once a second to drive the skip countdown; cancelled together with countdownTask in
     * onDestroy.
     */
    public Timer countdownTimer;
    public TimerTask countdownTask;
    public Timer exitTimer;
    public TimerTask exitTask;
    /**
     * Created on the activity's thread; it holds the 30 s fallback and the 120 s skip dialog so
     * onDestroy can drop both with removeCallbacksAndMessages(null).
     */
    private final Handler delayHandler = new Handler();
    public DicAdapter dictionaryAdapter;
    public BibleAdapter bibleAdapter;
    /**
     * Filled from the three catalog responses and read by setupLists to build the id lookups and
     * preselections.
     */
    public List<BibleV2ItemDto> allBibleItems = new ArrayList<>();
    public List<BibleAnnotationDto> allAnnotations = new ArrayList<>();
    public List<BibleItemDto> allDictionaries = new ArrayList<>();
    /**
     * Set true as soon as a catalog callback starts and reset to false if its processing throws;
     * the 5 s check in loadInitialData reads all three.
     */
    public boolean bibleLoaded;
    public boolean annotationLoaded;
    public boolean dictionaryLoaded;
    /**
     * Only reaches 3 when all three callbacks get past their saves without throwing, because each
     * increment comes after that work.
     */
    public int loadedSourceCount = 0; // 已加载的资源数量

    /**
     * LinkedHashSet keeps insertion order, so the Bible download order is the preselection order
     * followed by ids the user added later.
     */
    public Set<String> selectedBibleIds = new LinkedHashSet<>();
    public Set<String> selectedAnnotationIds = new LinkedHashSet<>();
    public Set<String> selectedDictionaryIds = new LinkedHashSet<>();

    /**
     * Set once downloads begin; all three list tap handlers return early while it is true.
     */
    public boolean downloading = false;
    /**
     * One slot per queued download, each holding 0 to 100: Bibles first, then annotations, then
     * dictionaries, and the CBOL original in the last slot.
     */
    public List<Integer> progressList = new ArrayList<>();
    public int totalDownloads = 0;
    public int finishedDownloads = 0;
    /**
     * Counts down only after listsReady is set; at 0 the skip button becomes enabled, so skipping
     * opens about four ticks after the lists appear.
     */
    public int skipCountdown = 4;
    public boolean listsReady = false;
    /**
     * Keeps the toggle handlers from showing the download button again after the download has
     * started.
     */
    public boolean downloadStarted = false;
    public int loadCount = 0;

    /**
     * Two-letter code from the system language; it picks the preselection branch in setupLists and
     * the simplified or traditional CBOL variant.
     */
    public String languageCode;
    /**
     * Filled by getBibleV2Date, separate from allBibleItems, which loadInitialData fills.
     */
    public List<BibleV2ItemDto> allBibleV2Items;

    /**
     * Falls back to the Chinese language code when the stored language cannot be read.
     */
    public final int getSystemLanguage() {
        try {
            return PersonPre.getSystemLanguage();
        } catch (Exception e) {
            return LanguageType.CHINESE.getCode();
        }
    }

    @Override
    public void initWidget(Bundle bundle) {
        // The base class sets things up first; the code below relies on the injected views being
        // present.
        super.initWidget(bundle);
        try {
            gson = new Gson();
            settings = new HashMap<>();
            languageCode = LanguageUtil.getType(getSystemLanguage()).getLanguageCode();
            // For any code other than CN, TW or EN, the annotation, dictionary and original-text
            // labels are hidden with INVISIBLE, which keeps their space in the layout.
            if (!languageCode.equals("CN") && !languageCode.equals("TW") && !languageCode.equals("EN")) {
                tvAnnotation.setVisibility(View.INVISIBLE);
                tvDictionary.setVisibility(View.INVISIBLE);
                originalName.setVisibility(View.INVISIBLE);
                originalText.setVisibility(View.INVISIBLE);
            }
            annotationDao = new AnnotationDao();
            annotationListDao = new AnnotationListDao();

            // With no network and not a tablet there is nothing to fetch, so the first-run status
            // is stored as done and every activity is closed behind MainActivity.
            if (Tools.isNetworkAvailable(this) || JudgeUtils.isPad(this)) {
                loadInitialData();
            } else {
                Log.e("test", "跳过下载，进入首页");
                PersonPre.saveFirstStatue(true);
                startActivityClass(MainActivity.class);
                AppManager.getAppManager().finishAllActivity();
            }
            // Disabled until the countdown reaches 0 after the lists are set up.
            skipStart.setEnabled(false);
            // Separate request with argument 0; it writes the same two preferences as the -1
            // request in loadInitialData, so whichever answers later leaves its values stored.
            getBibleV2Date();
            //升级状态
            PersonPre.saveisUpdat4(false);
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e) {
        }
        // These run on both branches above, even after the no-network path has started
        // MainActivity.
        tvLabel.setVisibility(View.VISIBLE);
        moreResource.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.recommended_use);
        startSkipCountdown();
    }

    // 加载初始资源数据
    public final void loadInitialData() {
        // 资源未能全部加载时直接进入首页
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flags are true only for callbacks that arrived and did not throw, so a slow,
                // failed or broken response sends the user straight on.
                if (!bibleLoaded || !annotationLoaded || !dictionaryLoaded) {
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    firebaseUtils.getBundle().putString("target", "2");
                    firebaseUtils.doLogEvent("event_guide_source_downed");
                    PersonPre.saveFirstStatue(true);
                    startActivityClass(MainActivity.class);
                    AppManager.getAppManager().finishAllActivity();
                }
            }
        }, 5000);
        // 获取版本列表
        new HttpConnect(this, false).enqueue(new UserRequestHelper().buildFindBibleRequest(-1), new HttpCallBackBean<BibleBookV2Dto>(BibleBookV2Dto.class) {
            @Override
            public void onDataReceived(String message, BibleBookV2Dto bibleBookDto) {
                try {
                    // Marked loaded first; the catch below clears the flag again if anything after
                    // this point throws.
                    bibleLoaded = true;
                    List<BibleV2ItemDto> item = bibleBookDto.getItem();
                    // Stores the full catalog JSON and its version, then appends the items to the
                    // in-memory list that setupLists reads.
                    PersonPre.saveAllBibleV2List(gson.toJson(item));
                    PersonPre.saveAllBibleV2Version(bibleBookDto.getVersion());
                    allBibleItems.addAll(bibleBookDto.getItem());
                    List<BibleV2ItemDto> bibleV2ItemDtos = new ArrayList<>();
                    // Picks at most one bible_cuv_simple entry; the isEmpty check drops later
                    // duplicates, and the list stays empty if the catalog lacks that id.
                    for (int i = 0; i < allBibleItems.size(); i++) {
                        if ("bible_cuv_simple".equals(allBibleItems.get(i).getId())) {
                            if (bibleV2ItemDtos.isEmpty()) {
                                bibleV2ItemDtos.add(allBibleItems.get(i));
                            }
                        }
                    }
                    // The downloaded list and translation list are seeded with that one entry only
                    // when nothing is stored yet, so existing choices are kept.
                    if (TextUtils.isEmpty(PersonPre.getAlreadyDown())) {
                        PersonPre.saveAlreadyDown(gson.toJson(bibleV2ItemDtos));
                    }
                    if (TextUtils.isEmpty(PersonPre.getTransList())) {
                        PersonPre.saveTransList(gson.toJson(bibleV2ItemDtos));
                    }
                    // The stored contrast ids are copied into a LinkedHashSet, so adding
                    // bible_cuv_simple again does not duplicate it and the earlier order is kept.
                    Set<String> sourceContrastList = new LinkedHashSet<>(PersonPre.getContrastList());
                    sourceContrastList.add("bible_cuv_simple");
                    PersonPre.saveContrastList(sourceContrastList);
                    loadedSourceCount++;
                    // Whichever of the three callbacks is the third to succeed builds the lists;
                    // the order of arrival does not matter.
                    if (loadedSourceCount == 3) {
                        setupLists();
                    }
                } catch (Exception e1) {
                    bibleLoaded = false;
                }
            }

            @Override
            public void onFailure(String s) {
                // A failure leaves bibleLoaded false and the count short, so setupLists never runs
                // and the 5 s deadline leaves the screen.
                super.onFailure(s);
            }
        });

        // 获取注释列表
        UserHttpHelper.getInstace(this).findBibleComment(-1, new BaseHttpCallBack<BibleAnnotationResponse>(BibleAnnotationResponse.class, this) {
            @Override
            public void onResultSuccess(Object tag, BibleAnnotationResponse state) {
                try {
                    // Same pattern as the Bible callback: flag, save the version, keep the items
                    // in memory and store them through the DAO, then count.
                    annotationLoaded = true;
                    PersonPre.saveBibleAnnotation(state.getData().getVersion());
                    allAnnotations.addAll(state.getData().getItem());
                    annotationListDao.saveAllData(state.getData().getItem());
                    loadedSourceCount++;
                    if (loadedSourceCount == 3) {
                        setupLists();
                    }
                } catch (Exception e) {
                    annotationLoaded = false;
                }
            }

            // Result failures and errors are ignored here; the unset flag lets the 5 s deadline
            // handle them.
            @Override
            public void onResultFail(Object tag, BibleAnnotationResponse state) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
        });

        // 获取字典列表
        UserHttpHelper.getInstace(StartBibleDownActivity.this).getDictionary(-1, new BaseHttpCallBack<BibleBookResponse>(BibleBookResponse.class, StartBibleDownActivity.this) {

            @Override
            public void onResultSuccess(Object tag, BibleBookResponse state) {
                try {
                    // Saves the dictionary catalog both as JSON in preferences and through
                    // DictionaryListDao before counting it.
                    dictionaryLoaded = true;
                    PersonPre.saveDictionaryList(gson.toJson(state.getData().getItem()));
                    PersonPre.saveDictionaryVersion(state.getData().getVersion());
                    DictionaryListDao.getInstance().saveAllData(state.getData().getItem());
                    allDictionaries.addAll(state.getData().getItem());
                    loadedSourceCount++;
                    if (loadedSourceCount == 3) {
                        setupLists();
                    }
                } catch (Exception e) {
                    dictionaryLoaded = false;
                }
            }

            @Override
            public void onResultFail(Object tag, BibleBookResponse state) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }

    // 设置列表数据和选中状态
    public final void setupLists() {
        // Item lists handed to the three adapters; they hold only the preselected entries, not the
        // whole catalogs.
        List<BibleV2ItemDto> selectedBibles = new ArrayList<>();
        List<BibleAnnotationDto> selectedAnnotations = new ArrayList<>();
        List<BibleItemDto> selectedDictionaries = new ArrayList<>();

        // 构建ID映射表
        Map<String, BibleV2ItemDto> idToBible = new HashMap<>();
        // Lookup by id; if a catalog repeats an id, the later entry replaces the earlier one.
        for (BibleV2ItemDto bible : allBibleItems) {
            idToBible.put(bible.getId(), bible);
        }

        Map<String, BibleAnnotationDto> idToAnnotation = new HashMap<>();
        for (BibleAnnotationDto annotation : allAnnotations) {
            idToAnnotation.put(annotation.getId(), annotation);
        }

        // Only the Bible selection is reset here; the annotation and dictionary sets are filled by
        // the branches below.
        selectedBibles.clear();
        selectedBibleIds.clear();
        Log.d("com.biblevip.tag", "showNeedLoad: " + languageCode);
        // Any code other than CN, TW, TH, MM and EN matches no case, so all three lists stay
        // empty.
        switch (languageCode) {
            case "CN":
                // Each suggestion is added only if the catalog has it, so missing versions are
                // skipped without error; the order of these checks is both the display order and
                // the default download order.
                if (idToBible.containsKey("bible_cuv_simple")) {
                    selectedBibles.add(idToBible.get("bible_cuv_simple"));
                    selectedBibleIds.add("bible_cuv_simple");
                }
                if (idToBible.containsKey("bible_new_international_version")) {
                    selectedBibles.add(idToBible.get("bible_new_international_version"));
                    selectedBibleIds.add("bible_new_international_version");
                }
                if (idToBible.containsKey("bible_new_chinese_version_simple")) {
                    selectedBibles.add(idToBible.get("bible_new_chinese_version_simple"));
                    selectedBibleIds.add("bible_new_chinese_version_simple");
                }

                // The display name is set on the catalog object itself, so the same object in
                // allAnnotations carries the new name as well.
                if (idToAnnotation.containsKey("comment_cmcsjzhjd_simple")) {
                    BibleAnnotationDto dto = idToAnnotation.get("comment_cmcsjzhjd_simple");
                    dto.setName("圣经综合解读");
                    selectedAnnotations.add(dto);
                    selectedAnnotationIds.add(dto.getId());
                }
                if (idToAnnotation.containsKey("comment_jingduben_simple")) {
                    BibleAnnotationDto dto = idToAnnotation.get("comment_jingduben_simple");
                    dto.setName("精读本圣经");
                    selectedAnnotations.add(dto);
                    selectedAnnotationIds.add(dto.getId());
                }

                // The CN branch stops at the first matching dictionary, while the TW and EN loops
                // go on and would add every entry with the matching id.
                for (int i = 0; i < allDictionaries.size(); i++) {
                    if (allDictionaries.get(i).getId().equals("CDROM_zh_simple")) {
                        selectedDictionaries.add(allDictionaries.get(i));
                        selectedDictionaryIds.add(allDictionaries.get(i).getId());
                        break;
                    }
                }

                // The original-text option is labelled for the language but starts unselected, so
                // it is downloaded only if the user taps it.
                originalName.setText("简体中文信望爱CBOL圣经原文");
                originalName.setSelected(false);
                break;
            case "TW":
                if (idToBible.containsKey("bible_cuv_traditional")) {
                    selectedBibles.add(idToBible.get("bible_cuv_traditional"));
                    selectedBibleIds.add("bible_cuv_traditional");
                }
                if (idToBible.containsKey("bible_new_international_version")) {
                    selectedBibles.add(idToBible.get("bible_new_international_version"));
                    selectedBibleIds.add("bible_new_international_version");
                }
                if (idToBible.containsKey("bible_new_chinese_version_traditional")) {
                    selectedBibles.add(idToBible.get("bible_new_chinese_version_traditional"));
                    selectedBibleIds.add("bible_new_chinese_version_traditional");
                }

                if (idToAnnotation.containsKey("comment_cmcsjzhjd_traditional")) {
                    BibleAnnotationDto dto = idToAnnotation.get("comment_cmcsjzhjd_traditional");
                    dto.setName("聖經綜合解讀");
                    selectedAnnotations.add(dto);
                    selectedAnnotationIds.add(dto.getId());
                }
                if (idToAnnotation.containsKey("comment_jingduben_traditional")) {
                    BibleAnnotationDto dto = idToAnnotation.get("comment_jingduben_traditional");
                    dto.setName("精讀本聖經");
                    selectedAnnotations.add(dto);
                    selectedAnnotationIds.add(dto.getId());
                }

                for (int i = 0; i < allDictionaries.size(); i++) {
                    if (allDictionaries.get(i).getId().equals("background_zh_traditional")) {
                        selectedDictionaries.add(allDictionaries.get(i));
                        selectedDictionaryIds.add(allDictionaries.get(i).getId());
                    }
                }
                originalName.setText("繁體中文信望愛CBOL聖經原文");
                originalName.setSelected(false);
                break;
            // TH and MM suggest Bibles only; with empty annotation and dictionary lists those
            // sections are hidden further down.
            case "TH":
                if (idToBible.containsKey("bible_thai_thsv_2011")) {
                    selectedBibles.add(idToBible.get("bible_thai_thsv_2011"));
                    selectedBibleIds.add("bible_thai_thsv_2011");
                }
                if (idToBible.containsKey("bible_thai_thsv_1971")) {
                    selectedBibles.add(idToBible.get("bible_thai_thsv_1971"));
                    selectedBibleIds.add("bible_thai_thsv_1971");
                }
                if (idToBible.containsKey("bible_new_international_version")) {
                    selectedBibles.add(idToBible.get("bible_new_international_version"));
                    selectedBibleIds.add("bible_new_international_version");
                }
                if (idToBible.containsKey("bible_cuv_simple")) {
                    selectedBibles.add(idToBible.get("bible_cuv_simple"));
                    selectedBibleIds.add("bible_cuv_simple");
                }

                break;
            case "MM":
                if (idToBible.containsKey("bible_judson_myanmar")) {
                    selectedBibles.add(idToBible.get("bible_judson_myanmar"));
                    selectedBibleIds.add("bible_judson_myanmar");
                }
                if (idToBible.containsKey("bible_garrad_myanmar")) {
                    selectedBibles.add(idToBible.get("bible_garrad_myanmar"));
                    selectedBibleIds.add("bible_garrad_myanmar");
                }
                if (idToBible.containsKey("bible_new_international_version")) {
                    selectedBibles.add(idToBible.get("bible_new_international_version"));
                    selectedBibleIds.add("bible_new_international_version");
                }
                if (idToBible.containsKey("bible_cuv_simple")) {
                    selectedBibles.add(idToBible.get("bible_cuv_simple"));
                    selectedBibleIds.add("bible_cuv_simple");
                }
                break;
            // English suggests one annotation and one dictionary, and removes the original-text
            // option with GONE, so its click handler cannot be reached.
            case "EN":
                if (idToBible.containsKey("bible_new_international_version")) {
                    selectedBibles.add(idToBible.get("bible_new_international_version"));
                    selectedBibleIds.add("bible_new_international_version");
                }
                if (idToBible.containsKey("bible_king_james_version")) {
                    selectedBibles.add(idToBible.get("bible_king_james_version"));
                    selectedBibleIds.add("bible_king_james_version");
                }
                if (idToBible.containsKey("bible_american_standard_version")) {
                    selectedBibles.add(idToBible.get("bible_american_standard_version"));
                    selectedBibleIds.add("bible_american_standard_version");
                }
                if (idToBible.containsKey("bible_cuv_simple")) {
                    selectedBibles.add(idToBible.get("bible_cuv_simple"));
                    selectedBibleIds.add("bible_cuv_simple");
                }

                if (idToAnnotation.containsKey("comment_matthew_henry_complete")) {
                    BibleAnnotationDto dto = idToAnnotation.get("comment_matthew_henry_complete");
                    selectedAnnotations.add(dto);
                    selectedAnnotationIds.add(dto.getId());
                }
                for (int i = 0; i < allDictionaries.size(); i++) {
                    if (allDictionaries.get(i).getId().equals("free_bible_dictionarys")) {
                        selectedDictionaries.add(allDictionaries.get(i));
                        selectedDictionaryIds.add(allDictionaries.get(i).getId());
                    }
                }

                originalName.setVisibility(View.GONE);
                originalText.setVisibility(View.GONE);
                break;
        }
        // All three lists scroll horizontally, and each gets a fresh adapter every time setupLists
        // runs.
        versionList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        bibleAdapter = new BibleAdapter(versionList);
        versionList.setAdapter(bibleAdapter);
        bibleAdapter.setData(selectedBibles);
        annotationList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        annotationAdapter = new AnAdapter(annotationList);
        annotationList.setAdapter(annotationAdapter);
        annotationAdapter.setData(selectedAnnotations);
        // An empty section hides both its label and its list; a non-empty one shows only the label
        // again, because the list's visibility was never changed.
        if (selectedAnnotations.isEmpty()) {
            tvAnnotation.setVisibility(View.INVISIBLE);
            annotationList.setVisibility(View.INVISIBLE);
        } else {
            tvAnnotation.setVisibility(View.VISIBLE);
        }
        dictionaryList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        dictionaryAdapter = new DicAdapter(dictionaryList);
        dictionaryList.setAdapter(dictionaryAdapter);
        dictionaryAdapter.setData(selectedDictionaries);
        if (selectedDictionaries.isEmpty()) {
            tvDictionary.setVisibility(View.INVISIBLE);
            dictionaryList.setVisibility(View.INVISIBLE);
        } else {
            tvDictionary.setVisibility(View.VISIBLE);
        }
        // Each tap toggles the item's id in its selection set and redraws the list so fillData
        // picks up the new state.
        bibleAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup viewGroup, View view, int position) {
                if (downloading) return;
                if (selectedBibleIds.contains(bibleAdapter.getItem(position).getId())) {
                    selectedBibleIds.remove(bibleAdapter.getItem(position).getId());
                } else {
                    selectedBibleIds.add(bibleAdapter.getItem(position).getId());
                }
                // The download button is hidden only when Bibles, annotations, dictionaries and
                // the original option are all unselected, and shown again only while no download
                // has started.
                if (selectedBibleIds.isEmpty() && selectedAnnotationIds.isEmpty() && selectedDictionaryIds.isEmpty() && !originalName.isSelected()) {
                    downAll.setVisibility(View.GONE);
                } else if (!downloadStarted) {
                    downAll.setVisibility(View.VISIBLE);
                }
                bibleAdapter.notifyDataSetChanged();
            }
        });
        annotationAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup viewGroup, View view, int position) {
                if (downloading) return;
                if (selectedAnnotationIds.contains(annotationAdapter.getItem(position).getId())) {
                    selectedAnnotationIds.remove(annotationAdapter.getItem(position).getId());
                } else {
                    selectedAnnotationIds.add(annotationAdapter.getItem(position).getId());
                }
                annotationAdapter.notifyDataSetChanged();
                if (selectedBibleIds.isEmpty() && selectedAnnotationIds.isEmpty() && selectedDictionaryIds.isEmpty() && !originalName.isSelected()) {
                    downAll.setVisibility(View.GONE);
                } else if (!downloadStarted) {
                    downAll.setVisibility(View.VISIBLE);
                }
            }
        });
        dictionaryAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup viewGroup, View view, int position) {
                if (downloading) return;
                if (selectedDictionaryIds.contains(dictionaryAdapter.getItem(position).getId())) {
                    selectedDictionaryIds.remove(dictionaryAdapter.getItem(position).getId());
                } else {
                    selectedDictionaryIds.add(dictionaryAdapter.getItem(position).getId());
                }
                dictionaryAdapter.notifyDataSetChanged();
                if (selectedBibleIds.isEmpty() && selectedAnnotationIds.isEmpty() && selectedDictionaryIds.isEmpty() && !originalName.isSelected()) {
                    downAll.setVisibility(View.GONE);
                } else if (!downloadStarted) {
                    downAll.setVisibility(View.VISIBLE);
                }
            }
        });
        // Lets the countdown start ticking and shows the download and skip buttons now that there
        // is something to pick.
        listsReady = true;
        downAll.setVisibility(View.VISIBLE);
        skipStart.setVisibility(View.VISIBLE);
    }

    public final void startSkipCountdown() {
        // TimerTask runs on the Timer's own thread, so each tick hands its view updates to the UI
        // thread.
        countdownTimer = new Timer();
        countdownTimer.schedule(countdownTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: starting at 4, the ticks after the lists are ready show "(3)",
                        // "(2)" and "(1)", then the plain label with the button enabled; before
                        // listsReady nothing changes.
                        if (listsReady && skipCountdown > 0) {
                            skipCountdown--;
                            if (skipCountdown <= 0) {
                                skipStart.setText(getString(R.string.skip));
                                skipStart.setEnabled(true);
                            } else {
                                skipStart.setText(String.format("%s(%s)", getString(R.string.skip), String.valueOf(skipCountdown)));
                            }
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    public final void showSkipDialog() {
        // Every 120 s during a download this asks whether to skip; confirming leaves for
        // MainActivity, and declining arms the same prompt again for another 120 s.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    DialogHelper.showEasyDialog(mContext, "是否跳过下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Returns early when Tools.isButtonDubleClick500() reports true, so a
                            // repeated tap does not start MainActivity twice.
                            if (Tools.isButtonDubleClick500())
                                return;
                            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                            firebaseUtils.getBundle().putString("target", "2");
                            firebaseUtils.doLogEvent("event_guide_source_downed");
                            PersonPre.saveFirstStatue(true);
                            startActivityClass(MainActivity.class);
                            AppManager.getAppManager().finishAllActivity();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showSkipDialog();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 120000);
    }

    public final void finishDownloads() {
        // Runs once, when the last queued download has been counted, and logs the event with
        // target "1".
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("target", "1");
        firebaseUtils.doLogEvent("event_guide_source_downed");
        // 保存用户选择
        List<BibleV2ItemDto> bibleV2ItemDtos = bibleAdapter.getData();
        // If every Bible was deselected or removed by a failure, bible_cuv_simple is put back; it
        // is only saved below if the adapter's list contains it.
        if (selectedBibleIds.isEmpty()) {
            selectedBibleIds.add("bible_cuv_simple");
        }

        // The lookup and the loop below follow the adapter's order, not the order of the selection
        // set.
        Map<String, BibleV2ItemDto> idToBible = new LinkedHashMap<>();
        for (BibleV2ItemDto bible : bibleV2ItemDtos) {
            idToBible.put(bible.getId(), bible);
        }

        List<BibleV2ItemDto> selectedBibles = new ArrayList<>();
        Set<String> selectedBibleIds1 = new LinkedHashSet<>();
        // Only versions still in selectedBibleIds are kept, and the download error paths remove
        // failed versions from that set, so those are left out here.
        for (BibleV2ItemDto bibleV2ItemDto : bibleV2ItemDtos) {
            if (selectedBibleIds.contains(bibleV2ItemDto.getId())) {
                selectedBibles.add(idToBible.get(bibleV2ItemDto.getId()));
                selectedBibleIds1.add(bibleV2ItemDto.getId());
            }
        }

        // The first kept version becomes the reading Bible, and the translation and contrast lists
        // are replaced by exactly the kept ones.
        if (!selectedBibles.isEmpty()) {
            PersonPre.saveReadingBibleId(selectedBibles.get(0).getId());
            PersonPre.saveTransList(gson.toJson(selectedBibles));
            PersonPre.saveContrastList(selectedBibleIds1);
        }

        // 跳转到首页
        PersonPre.saveFirstStatue(true);
        // All earlier activities are closed, so MainActivity is left as the only screen.
        startActivityClass(MainActivity.class);
        AppManager.getAppManager().finishAllActivity();
    }

    @Override
    public void onDestroy() {
        // Drops the pending 30 s fallback and 120 s skip prompt so neither fires after the
        // activity is gone.
        delayHandler.removeCallbacksAndMessages(null);
        // countdownTask is assigned together with countdownTimer in startSkipCountdown, so it is
        // non-null whenever the timer is.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
            countdownTask.cancel();
            countdownTask = null;
        }
        if (exitTimer != null) {
            exitTimer.cancel();
            exitTimer = null;
            exitTask.cancel();
            exitTask = null;
        }
        super.onDestroy();
    }

    /**
     * One handler for the download, more-resources, skip and original-text views, bound by xUtils.
     */
    @Event({R.id.down_all, R.id.more_resource, R.id.skip_start, R.id.original_name})
    private void onClick(View v) {
        // Returns early when Tools.isButtonDubleClick500() reports true.
        if (Tools.isButtonDubleClick500())
            return;
        switch (v.getId()) {
            case R.id.down_all: {
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.getBundle().putString("target", "1");
                firebaseUtils.doLogEvent("page_guide_source");
                // Thirty-second fallback: if the first-run status has still not been stored by
                // then, it is stored and MainActivity opened; every leaving path sets it first, so
                // this fires only while the user is still waiting here.
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!PersonPre.getFirstStatue()) {
                            PersonPre.saveFirstStatue(true);
                            startActivityClass(MainActivity.class);
                            AppManager.getAppManager().finishAllActivity();
                        }
                    }
                }, 30000);
                // Arms the first 120 s skip prompt as the download begins.
                showSkipDialog();
                // With too little space nothing is downloaded; the user sees the notice and goes
                // straight to MainActivity.
                if (!DownloadUtils.hasEnoughSpace()) {
                    showTipsId(R.string.your_space_full);
                    PersonPre.saveFirstStatue(true);
                    startActivityClass(MainActivity.class);
                    AppManager.getAppManager().finishAllActivity();
                    return;
                }
                // Without a Bible catalog the download cannot be built; the tip is shown and the
                // timers armed above stay in place.
                if (allBibleItems.isEmpty() || bibleAdapter == null || bibleAdapter.getData() == null) {
                    showTipsText("资源未能正常加载，请跳过下载步骤");
                    return;
                }
                // Switches the screen from picking to progress: download and more-resources
                // buttons go away, the progress area appears and the skip button is hidden.
                downloadStarted = true;
                downAll.setVisibility(View.GONE);
                downContainer.setVisibility(View.VISIBLE);
                skipStart.setVisibility(View.INVISIBLE);
                moreResource.setVisibility(View.GONE);
                downProgress.setMax(100);
                // 设置进度条 drawable
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.start_down_progress);
                drawable.setBounds(downProgress.getProgressDrawable().getBounds());
                downProgress.setProgressDrawable(drawable);
                List<BibleV2ItemDto> bibleDtos = new ArrayList<>();
                List<BibleAnnotationDto> anDtos = new ArrayList<>();
                List<BibleItemDto> dics = new ArrayList<>();
                // The lookup uses the adapter's data, so only suggested versions can be
                // downloaded.
                Map<String, BibleV2ItemDto> idToBible = new HashMap<>();
                for (BibleV2ItemDto bible : bibleAdapter.getData()) {
                    idToBible.put(bible.getId(), bible);
                }
                // 按选择顺序下载圣经
                for (String id : selectedBibleIds) {
                    if (idToBible.containsKey(id)) {
                        bibleDtos.add(idToBible.get(id));
                    }
                }
                // Annotations and dictionaries follow the adapter's display order instead of their
                // set's order.
                for (BibleAnnotationDto dto : annotationAdapter.getData()) {
                    if (selectedAnnotationIds.contains(dto.getId())) {
                        anDtos.add(dto);
                    }
                }
                for (BibleItemDto dto : dictionaryAdapter.getData()) {
                    if (selectedDictionaryIds.contains(dto.getId())) {
                        dics.add(dto);
                    }
                }
                downloading = true;
                // Example: 3 Bibles, 2 annotations, 1 dictionary and the original selected gives
                // 7; slots 0 to 2 are Bibles, 3 and 4 annotations, 5 the dictionary and 6 the
                // original.
                totalDownloads = bibleDtos.size() + anDtos.size() + dics.size() + (originalName.isSelected() ? 1 : 0);
                // Every slot starts at 0 so showPercent can average over all of them from the
                // first update.
                for (int i = 0; i < totalDownloads; i++) {
                    progressList.add(0);
                }
                // Each call passes its slot index; annotation and dictionary indexes are offset by
                // the counts before them so the ranges do not overlap.
                for (int i = 0; i < bibleDtos.size(); i++) {
                    checkBibleDownload(bibleDtos.get(i), i);
                }
                for (int i = 0; i < anDtos.size(); i++) {
                    handleAnnotationDownload(anDtos.get(i), bibleDtos.size() + i);
                }
                for (int i = 0; i < dics.size(); i++) {
                    downloadDictionaryFile(dics.get(i), bibleDtos.size() + i + anDtos.size());
                }
                // The original always uses the last slot, totalDownloads - 1, so it is started
                // last and needs no index passed in.
                if (!languageCode.equals("EN") && originalName.isSelected()) {
                    downloadCbolOriginal();
                }
                // Shows 0% at once, before any progress callback arrives.
                loadPercent.setText(String.format("%s%%", 0));
            }
            break;
            case R.id.more_resource: {
                // Logs target "2", stores the first-run status and opens MainActivity with a
                // start_resource extra; only this screen is finished, unlike the skip paths.
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.getBundle().putString("target", "2");
                firebaseUtils.doLogEvent("page_guide_source");
                PersonPre.saveFirstStatue(true);
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("start_resource", "start_resource");
                startActivity(intent);
                finish();
            }
            break;
            case R.id.original_name: {
                // The original option is fixed once the download has started.
                if (downloadStarted) return;
                if (originalName.isSelected()) {
                    originalName.setSelected(false);
                } else {
                    originalName.setSelected(true);
                }
                // Same rule as the list handlers; the early return above means the button is never
                // shown again during a download.
                if (selectedBibleIds.isEmpty() && selectedAnnotationIds.isEmpty() && selectedDictionaryIds.isEmpty() && !originalName.isSelected()) {
                    downAll.setVisibility(View.GONE);
                } else {
                    downAll.setVisibility(View.VISIBLE);
                }
            }
            break;
            case R.id.skip_start: {
                // Skipping stores the first-run status and leaves without saving any selection.
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.getBundle().putString("target", "2");
                firebaseUtils.doLogEvent("page_guide_source");
                PersonPre.saveFirstStatue(true);
                startActivityClass(MainActivity.class);
                AppManager.getAppManager().finishAllActivity();
            }
            break;
        }
    }

    // Bible Adapter
    public class BibleAdapter extends BGARecyclerViewAdapter<BibleV2ItemDto> {
        /**
         * All three adapters share the same item layout and differ only in the text they show and
         * the selection set they read.
         */
        public BibleAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_start_bible_suggest);
        }

        @Override
        public void fillData(BGAViewHolderHelper helper, int position, BibleV2ItemDto model) {
            TextView textView = helper.getTextView(R.id.bible_name);
            View view = helper.getView(R.id.item_start);
            // The item_start view is hidden on the first item only and shown on every later one.
            if (position == 0) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            textView.setText(model.getAbbr());
            // bible_cuv_simple is drawn selected whatever the set holds, which matches the
            // fallback finishDownloads adds when the set is empty.
            if (selectedBibleIds.contains(model.getId()) || model.getId().equals("bible_cuv_simple")) {
                textView.setSelected(true);
            } else {
                textView.setSelected(false);
            }
            // Registers the name view for child clicks so taps reach the listener set in
            // setupLists.
            helper.setItemChildClickListener(R.id.bible_name);
        }
    }

    // Annotation Adapter
    public class AnAdapter extends BGARecyclerViewAdapter<BibleAnnotationDto> {
        public AnAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_start_bible_suggest);
        }

        @Override
        public void fillData(BGAViewHolderHelper helper, int position, BibleAnnotationDto model) {
            TextView textView = helper.getTextView(R.id.bible_name);
            View view = helper.getView(R.id.item_start);
            if (position == 0) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            // Shows the name as possibly renamed in setupLists for the CN and TW suggestions.
            textView.setText(model.getName());
            if (selectedAnnotationIds.contains(model.getId())) {
                textView.setSelected(true);
            } else {
                textView.setSelected(false);
            }
            helper.setItemChildClickListener(R.id.bible_name);
        }
    }

    // Dictionary Adapter
    public class DicAdapter extends BGARecyclerViewAdapter<BibleItemDto> {
        public DicAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_start_bible_suggest);
        }

        @Override
        public void fillData(BGAViewHolderHelper helper, int position, BibleItemDto model) {
            TextView textView = helper.getTextView(R.id.bible_name);
            View view = helper.getView(R.id.item_start);
            if (position == 0) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            // Dictionaries show their short name rather than the full one.
            textView.setText(model.getNameMin());
            if (selectedDictionaryIds.contains(model.getId())) {
                textView.setSelected(true);
            } else {
                textView.setSelected(false);
            }
            helper.setItemChildClickListener(R.id.bible_name);
        }
    }

    // 下载逻辑
    public final void checkBibleDownload(BibleV2ItemDto dto, int position) {
        // Asks the server with type 1, the version id, the user id or the device UUID when there
        // is none, the ISO language code, a device-class string and the version name; only a reply
        // of 1 goes on to the file download.
        UserHttpHelper.getInstace(StartBibleDownActivity.this).getBibleDown(1, dto.getId(), TextUtils.isEmpty(
                        PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(StartBibleDownActivity.this).getDeviceUuid().toString() : PersonPre.getUserID(),
                LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), JudgeUtils.isPad(StartBibleDownActivity.this) ? "a200" : "a100",
                getPackageInfo().versionName + "/b", new BaseHttpCallBack<CommonResponse>(CommonResponse.class, StartBibleDownActivity.this) {

                    @Override
                    public void onStarted() {
                        // Switches off the base callback's progress option before its onStarted
                        // runs.
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object tag, CommonResponse state) {
                        if (state.getData() == 1) {
                            downloadBibleFile(dto, position);
                        } else {
                            // Any other reply only shows a tip; the slot is not counted on this
                            // path.
                            showTipsText(getString(R.string.request_wrong));
                        }
                    }
                });
    }

    public final void handleAnnotationDownload(BibleAnnotationDto dto, int position) {
        // 已有文件，检查版本是否更新
        File localFile = new File(DownloadUtils.downAnnotation + "/" + dto.getId() + ".db");
        // A local .db file means the annotation was unpacked before; it is downloaded again only
        // when the catalog version is newer than the stored one.
        if (localFile.exists()) {
            if (annotationDao.getAnnSum(dto.getId()).getVersion() < dto.getVersion()) {
                // 版本更新，需要下载新文件
                checkAnnotationDownload(dto, position);
            } else {
                // Reuses the file by merging its id into the downloaded-id list, the
                // downloaded-object list and the selected-id list, adding each only when it is
                // absent so repeats cause no duplicates.
                List<String> ad = new ArrayList<>();
                if (!TextUtils.isEmpty(PersonPre.getAnnotationDownList())) {
                    ad = Tools.getJson2ArrayList(PersonPre.getAnnotationDownList(), new TypeToken<List<String>>() {
                    }.getType());
                }
                List<String> adSelect = new ArrayList<>();
                List<BibleAnnotationDto> adSelect2 = new ArrayList<>();
                if (!TextUtils.isEmpty(PersonPre.getAnnotationDownList2())) {
                    adSelect2 = Tools.getJson2ArrayList(PersonPre.getAnnotationDownList2(), new TypeToken<List<BibleAnnotationDto>>() {
                    }.getType());
                }
                if (!TextUtils.isEmpty(PersonPre.getAnnotationSelectList())) {
                    adSelect = Tools.getJson2ArrayList(PersonPre.getAnnotationSelectList(), new TypeToken<List<String>>() {
                    }.getType());
                }
                if (!ad.contains(dto.getId())) {
                    ad.add(dto.getId());
                    adSelect2.add(dto);
                }
                if (!adSelect.contains(dto.getId())) {
                    adSelect.add(dto.getId());
                }
                // 未设置阅读注释时设为当前注释
                if (TextUtils.isEmpty(PersonPre.getAnnotationReadId())) {
                    PersonPre.saveAnntaationReadId(dto.getId());
                }

                // 更新进度
                progressList.set(position, 100);
                showPercent();
                finishedDownloads++;
                // finishDownloads may run here, before the three saves below; they still run
                // afterwards in the same call.
                if (finishedDownloads == totalDownloads) {
                    finishDownloads();
                }
                PersonPre.saveAnnotationDownList2(gson.toJson(adSelect2));
                PersonPre.saveAnnotationDownList(gson.toJson(ad));
                PersonPre.saveAnnotationSelectList(gson.toJson(adSelect));
            }
        } else {
            // 不存在，直接下载
            checkAnnotationDownload(dto, position);
        }
    }

    public final void checkAnnotationDownload(BibleAnnotationDto dto, int position) {
        // Same permission request as for Bibles but with type 2 and the annotation id; a reply of
        // 1 starts the file download.
        UserHttpHelper.getInstace(StartBibleDownActivity.this).getBibleDown(2, dto.getId(), TextUtils.isEmpty(
                        PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(StartBibleDownActivity.this).getDeviceUuid().toString() : PersonPre.getUserID(),
                LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), JudgeUtils.isPad(StartBibleDownActivity.this) ? "a200" : "a100",
                getPackageInfo().versionName + "/b", new BaseHttpCallBack<CommonResponse>(CommonResponse.class, StartBibleDownActivity.this) {

                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object tag, CommonResponse state) {
                        if (state.getData() == 1) {
                            downloadAnnotationFile(dto, position);
                        } else {
                            showTipsText(getString(R.string.request_wrong));
                        }
                    }
                });
    }

    // 下载注释文件
    public final void downloadAnnotationFile(BibleAnnotationDto dto, int position) {
        // With no space the annotation is counted as done without downloading, so the total can
        // still be reached.
        if (!DownloadUtils.hasEnoughSpace()) {
            countDownload();
            return;
        }
        // The archive is saved as <id>.7z in the annotation folder and unpacked there, next to the
        // .db file handleAnnotationDownload checks.
        RequestParams params = new RequestParams(dto.getDownUrl());
        params.setHeader("Referer", "http://publisher.example");
        params.setSaveFilePath(DownloadUtils.downAnnotation + "/" + dto.getId() + ".7z");
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Example: total 2,000,000 and current 500,000 bytes gives 25; the long arithmetic
                // keeps current * 100 from overflowing, and an unknown total shows 0.
                progressList.set(position, total > 0 ? (int) ((current * 100) / total) : 0);
                showPercent();
            }

            @Override
            public void onSuccess(File file) {
                // 解压文件
                try {
                    // This extraction call takes no listener, and the bookkeeping below follows
                    // straight after it.
                    Z7ExtractFile.extractFile(mContext, file.getPath(), DownloadUtils.downAnnotation);
                    // 保存下载状态
                    List<String> ad = new ArrayList<>();
                    if (!TextUtils.isEmpty(PersonPre.getAnnotationDownList())) {
                        ad = Tools.getJson2ArrayList(PersonPre.getAnnotationDownList(), new TypeToken<List<String>>() {
                        }.getType());
                    }
                    List<String> adSelect = new ArrayList<>();
                    if (!TextUtils.isEmpty(PersonPre.getAnnotationSelectList())) {
                        adSelect = Tools.getJson2ArrayList(PersonPre.getAnnotationSelectList(), new TypeToken<List<String>>() {
                        }.getType());
                    }
                    List<BibleAnnotationDto> adSelect2 = new ArrayList<>();
                    if (!TextUtils.isEmpty(PersonPre.getAnnotationDownList2())) {
                        adSelect2 = Tools.getJson2ArrayList(PersonPre.getAnnotationDownList2(), new TypeToken<List<BibleAnnotationDto>>() {
                        }.getType());
                    }
                    // Same merge as the reuse path in handleAnnotationDownload, adding the id and
                    // object only when the id is absent.
                    if (!ad.contains(dto.getId())) {
                        ad.add(dto.getId());
                        adSelect2.add(dto);
                    }
                    if (!adSelect.contains(dto.getId())) {
                        adSelect.add(dto.getId());
                    }
                    PersonPre.saveAnnotationDownList(gson.toJson(ad));
                    PersonPre.saveAnnotationSelectList(gson.toJson(adSelect));
                    PersonPre.saveAnnotationDownList2(gson.toJson(adSelect2));
                    // The first annotation to finish becomes the reading one only if none was set
                    // before.
                    if (TextUtils.isEmpty(PersonPre.getAnnotationReadId())) {
                        PersonPre.saveAnntaationReadId(dto.getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 更新进度
                progressList.set(position, 100);
                showPercent();
                finishedDownloads++;
                if (finishedDownloads == totalDownloads) {
                    finishDownloads();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed download counts as done without changing its slot.
                countDownload();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    public final void getBibleV2Date() {
        // Requests the catalog with argument 0, keeps its items and stores them in the same
        // preferences loadInitialData writes.
        new HttpConnect(this, false).enqueue(new UserRequestHelper().buildFindBibleRequest(0), new HttpCallBackBean<BibleBookV2Dto>(BibleBookV2Dto.class) {
            @Override
            public void onDataReceived(String message, BibleBookV2Dto bibleBookDto) {
                allBibleV2Items = bibleBookDto.getItem();
                PersonPre.saveAllBibleV2List(gson.toJson(allBibleV2Items));
                PersonPre.saveAllBibleV2Version(bibleBookDto.getVersion());
            }
        });
    }

    public final void downloadBibleFile(BibleV2ItemDto dto, int position) {
        // With no space the version is dropped from the selection, so finishDownloads will not
        // make it the reading Bible, and it is counted as done.
        if (!DownloadUtils.hasEnoughSpace()) {
            selectedBibleIds.remove(dto.getId());
            countDownload();
            return;
        }
        // A version with a font name also starts its typeface download, separate from the text
        // archive.
        if (dto != null && !TextUtils.isEmpty(dto.getTtf())) {
            BibleTTfTools.downloadBibleTypeface(dto);
        }
        RequestParams params = new RequestParams(dto.getDownUrl());
        params.setHeader("Referer", "http://publisher.example");
        // The archive goes to the main download folder and is unpacked into the Bible book folder.
        params.setSaveFilePath(AppConstants.downLoadMain + "/" + dto.getId() + ".7z");
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Progress only moves forward; a lower value from a later callback is ignored and
                // does not redraw.
                int old = progressList.get(position);
                int newProgress = total > 0 ? (int) ((current * 100) / total) : 0;
                if (old < newProgress) {
                    progressList.set(position, newProgress);
                    showPercent();
                }

            }

            @Override
            public void onSuccess(File file) {
                // 解压文件
                try {
                    Logger.d("down", "下载了：" + dto.getAbbr());
                    // The Bible counts as finished once it is unpacked (or failed to unpack), so the
                    // main screen never opens it half written.
                    Z7ExtractFile.extractFile(mContext, file.getPath(), DownloadUtils.downBook, new Z7ExtractFile.ExtractFileListener() {
                        @Override
                        public void onSucceed() {
                            // Counting happens in the extract listener, so this Bible adds to
                            // finishedDownloads only after unpacking ends; countDownload does not
                            // touch progressList, so the slot keeps its last download value.
                            DownloadUtils.deleteFile(file.getPath());//解压完直接删除压缩包
                            countDownload();
                        }

                        @Override
                        public void onError() {
                            // A Bible that did not unpack is not kept as downloaded (its archive
                            // would count as one), nor made the reading one.
                            DownloadUtils.deleteFile(file.getPath());
                            selectedBibleIds.remove(dto.getId());
                            showTipsId(R.string.data_error);
                            countDownload();
                        }
                    });
                    // This event and the list updates below run right after extraction is
                    // requested, without waiting for its listener.
                    EventBus.getDefault().post(new MessageEvent("down_percent" + dto.getId(), "done"));
                    BibleTranslateDataTools translateDataTools = new BibleTranslateDataTools();
                    // Merges into the stored downloaded list by id: existing entries keep their
                    // order, a new id is appended and an existing one is replaced in place.
                    List<BibleV2ItemDto> alreadyName = translateDataTools.getDownloadedBibles();
                    Map<String, BibleV2ItemDto> idToBible = new LinkedHashMap<>();
                    for (BibleV2ItemDto bible : alreadyName) {
                        idToBible.put(bible.getId(), bible);
                    }
                    // The stored translation list is merged the same way, so earlier translations
                    // stay and this one is added or replaced.
                    List<BibleV2ItemDto> readBibles = translateDataTools.getTranslationBibles();
                    Map<String, BibleV2ItemDto> idTobibleRead = new LinkedHashMap<>();
                    for (BibleV2ItemDto bible : readBibles) {
                        idTobibleRead.put(bible.getId(), bible);
                    }
                    idToBible.put(dto.getId(), dto);
                    List<BibleV2ItemDto> sortedBibles = new ArrayList<>(idToBible.values());
                    PersonPre.saveAlreadyDown(gson.toJson(sortedBibles));
                    // 保存阅读版本
                    idTobibleRead.put(dto.getId(), dto);
                    List<BibleV2ItemDto> idTobibleRead1 = new ArrayList<>(idTobibleRead.values());
                    PersonPre.saveTransList(gson.toJson(idTobibleRead1));
                    // The contrast ids go into a LinkedHashSet so the version appears once even if
                    // it was already listed.
                    Set<String> sourceContrastList = new LinkedHashSet<>(PersonPre.getContrastList());
                    sourceContrastList.add(dto.getId());
                    PersonPre.saveContrastList(sourceContrastList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A version that failed is not made the reading one.
                selectedBibleIds.remove(dto.getId());
                countDownload();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    public final void downloadDictionaryFile(BibleItemDto dto, int position) {
        if (!DownloadUtils.hasEnoughSpace()) {
            countDownload();
            return;
        }
        // Created before the request so the success callback can record the dictionary as
        // downloaded.
        DictionaryDataTools dicTools = new DictionaryDataTools();
        RequestParams params = new RequestParams(dto.getDownUrl());
        params.setHeader("Referer", "http://publisher.example");
        params.setSaveFilePath(AppConstants.downLoadMain + "/" + dto.getId() + ".7z");
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Same percentage as for annotations: current * 100 / total, or 0 when the total
                // is unknown.
                progressList.set(position, total > 0 ? (int) ((current * 100) / total) : 0);
                showPercent();
            }

            @Override
            public void onSuccess(File file) {
                // 解压文件
                try {
                    // Unpacks into the dictionary folder with the overload that takes no context
                    // or listener.
                    Z7ExtractFile.extractFile(file.getPath(), DownloadUtils.downDictionary);
                    // 保存下载状态
                    List<BibleItemDto> ad = new ArrayList<>();
                    if (!TextUtils.isEmpty(PersonPre.getDictionaryLoad())) {
                        ad = Tools.getJson2ArrayList(PersonPre.getDictionaryLoad(), new TypeToken<List<BibleItemDto>>() {
                        }.getType());
                    }
                    boolean isContain = false;
                    for (BibleItemDto a : ad) {
                        if (a.getId().equals(dto.getId())) {
                            isContain = true;
                        }
                    }
                    if (!isContain) {
                        ad.add(dto);
                    }
                    // Marks the dictionary as downloaded through DictionaryDataTools, and the last
                    // dictionary to finish becomes the one to read.
                    dicTools.saveDownloaded(dto);
                    PersonPre.saveDictionaryRead(dto.getId());
                    // The archive is deleted half a second later through a Handler created here.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DownloadUtils.deleteFile(file.getPath());
                        }
                    }, 500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 更新进度
                progressList.set(position, 100);
                showPercent();
                finishedDownloads++;
                if (finishedDownloads == totalDownloads) {
                    finishDownloads();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                countDownload();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    public final void downloadCbolOriginal() {
        // Permission request of type 2 for the CBOL original: CBOL_Simplified for CN and
        // CBOL_Traditional for every other code that reaches here.
        UserHttpHelper.getInstace(StartBibleDownActivity.this).getBibleDown(2, languageCode.equals("CN") ? "CBOL_Simplified" : "CBOL_Traditional", TextUtils.isEmpty(
                        PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(StartBibleDownActivity.this).getDeviceUuid().toString() : PersonPre.getUserID(),
                LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), JudgeUtils.isPad(StartBibleDownActivity.this) ? "a200" : "a100",
                getPackageInfo().versionName + "/b", new BaseHttpCallBack<CommonResponse>(CommonResponse.class, StartBibleDownActivity.this) {

                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onResultSuccess(Object tag, CommonResponse state) {
                        // A reply of 1 starts the file download; any other reply only shows a tip.
                        if (state.getData() == 1) {
                            downloadCbolFile();
                        } else {
                            showTipsText(getString(R.string.request_wrong));
                        }
                    }
                });
    }

    public final void downloadCbolFile() {
        // With no space the original is counted as done without downloading.
        if (!DownloadUtils.hasEnoughSpace()) {
            countDownload();
            return;
        }
        // The ternary sends CN to simpleUrl as it stands, while other codes use traditionalUrl
        // with the app's versionCode appended.
        RequestParams params = new RequestParams(languageCode.equals("CN") ? AppConstants.simpleUrl : AppConstants.traditionalUrl + getPackageInfo().versionCode);
        params.setHeader("Referer", "http://publisher.example");
        // The archive file name follows the same CN or traditional choice as the request id.
        params.setSaveFilePath(AppConstants.downLoadMain + (languageCode.equals("CN") ? "/CBOL_Simplified.7z" : "/CBOL_Traditional.7z"));
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // The original writes to the last slot, reserved for it when totalDownloads was
                // fixed.
                progressList.set(totalDownloads - 1, total > 0 ? (int) ((current * 100) / total) : 0);
                showPercent();
            }

            @Override
            public void onSuccess(File file) {
                // Unpacking is handed to a background task rather than done in this callback.
                extractCbolFile(file);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                countDownload();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Extraction is started from an xUtils background task; the extractor deletes the archive once
     * it has unpacked it, on its own thread.
     */
    public final void extractCbolFile(File sourceFile) {
        // Unpacks into a CBOL_Simplified or CBOL_Traditional subfolder of the original-text
        // folder, and makes it the reading original only if none is stored yet.
        x.task().start(new AbsTask<Object>() {
            @Override
            public Object doBackground() throws Throwable {
                Z7ExtractFile.extractFile(mContext, sourceFile.getPath(), DownloadUtils.downOriginal + (languageCode.equals("CN") ? "/CBOL_Simplified" : "/CBOL_Traditional"));
                if (TextUtils.isEmpty(PersonPre.getReadingOriginal())) {
                    PersonPre.saveReadingOriginal(languageCode.equals("CN") ? "CBOL_Simplified" : "CBOL_Traditional");
                }
                return null;
            }

            @Override
            public void onSuccess(Object result) {
                // The finish count and a possible finishDownloads() call happen on the UI
                // thread, once the task has handed the archive to the extractor.
                countDownload();
            }

            @Override
            public void onError(Throwable ex, boolean isCallbackError) {
                // A failed extraction still counts, so the total can be reached and the screen can
                // leave.
                countDownload();
            }
        });
    }

    /**
     * Counts one queued download as done, finished or failed, on the UI thread; the last one saves
     * the choices and leaves.
     */
    public final void countDownload() {
        // Example: with totalDownloads 4, the fourth call brings the count to 4 and runs
        // finishDownloads; the exact equality lets it run once, when the count first reaches the
        // total.
        finishedDownloads++;
        if (finishedDownloads == totalDownloads) {
            finishDownloads();
        }
    }

    /**
     * Synchronized on the activity, since several download callbacks update the shared slots and
     * the bar.
     */
    public final synchronized void showPercent() {
        // The shown percentage is the average of all slots: slots [100, 50, 0, 30] with
        // totalDownloads 4 give 180 / 4 = 45.
        int nowProgress = 0;
        for (int i = 0; i < progressList.size(); i++) {
            nowProgress += progressList.get(i);
        }
        int oldProgress = downProgress.getProgress();
        int loadNum = (int) (nowProgress / totalDownloads);
        // The bar and label only move forward, so a slot that falls back or a slower update never
        // makes the shown value drop.
        if (oldProgress < loadNum) {
            downProgress.setProgress(loadNum);
            loadPercent.setText(String.format("%s%%", loadNum));
            Logger.d("http", "下载进度：" + oldProgress + ",nowProgress" + nowProgress + ",loadNum:" + loadNum);
        }
    }
}
