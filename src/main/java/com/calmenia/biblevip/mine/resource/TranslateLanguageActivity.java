/*
 * Shows the Bible translation catalogue grouped by language, and lets the user download, delete or
 * open versions and expand or collapse the groups. initData reads the full list and a progress map
 * from the data messenger and buckets the items by ISO code. onCreate hands these maps to
 * TranslateLanguageAdapter, whose listener sends clicks back to startDownload, deleteBible and the
 * detail screen. A download first asks the server through requestBibleDown, then fetches a 7z
 * archive, extracts it into the book folder and records the version in the saved downloaded and
 * translation lists. The changed flag is set by edits and makes back navigation return RESULT_OK.
 */
package com.calmenia.biblevip.mine.resource;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.mine.feedback.FeedbackActivity;
import com.calmenia.biblevip.mine.resource.adapter.TranslateLanguageAdapter;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TranslateLanguageActivity extends BaseBibleActivity {

    public RecyclerView recyclerView;
    public TranslateLanguageAdapter adapter;
    /**
     * Groups keyed by ISO code, with HE and GR merged under "HEGR". The adapter is given this same
     * map at construction.
     */
    public Map<String, List<BibleV2ItemDto>> bibleGroups;
    /**
     * Holds id mapped to 1 for each downloaded version, and absence means not downloaded.
     * reloadBibleList clears and refills it, and it is then pushed to the adapter again.
     */
    public Map<String, Integer> checkedMap;
    public List<BibleV2ItemDto> downloadedBibles;
    /**
     * Display order of the language groups, built from the user's saved order sorted by
     * LanguageUtil.
     */
    public List<String> languageOrder;
    /**
     * Maps a version id to its status text: the loading string, or a percentage such as "50%".
     * While an id has an entry, startDownload ignores further taps on it.
     */
    public Map<String, String> downloadProgress;
    public boolean changed;
    /**
     * The state the toggle applies on its next tap: true means the next tap expands every group.
     */
    public boolean expandAll;
    public TextView openAllText;
    public Map<String, Long> allBibleVersions;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate_language);
        // Starts true, so the first tap of the toggle expands everything.
        expandAll = true;
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        openAllText = findViewById(R.id.tv_open_all);
        // The label is set to the opposite action before the states are written. For example, with
        // expandAll true every entry becomes true, the label becomes close_all, and expandAll
        // flips to false so the next tap collapses.
        openAllText.setOnClickListener(v -> {
            if (expandAll) {
                openAllText.setText(R.string.close_all);
            } else {
                openAllText.setText(R.string.expand_all);
            }
            Map<Integer, Boolean> list = adapter.getExpandedStates();
            Set<Integer> s = list.keySet();
            Iterator i = s.iterator();
            // Only keys already in the adapter's map are overwritten. A group with no entry keeps
            // whatever default the adapter uses.
            while (i.hasNext()) {
                list.put((Integer) i.next(), expandAll);
            }
            expandAll = !expandAll;
            adapter.setExpandedStates(list);
            adapter.notifyDataSetChanged();
        });
        findViewById(R.id.activity_back).setOnClickListener(v -> onBackPressed());

        findViewById(R.id.tv_contact_us).setOnClickListener(v -> {
            FeedbackActivity.startWithChoose(mContext, 0);
        });
        // Must run before the adapter is built, because it creates bibleGroups, checkedMap,
        // languageOrder and downloadProgress.
        initData();
        adapter = new TranslateLanguageAdapter(this, bibleGroups, downloadProgress);
        adapter.setOnChangeListener(new TranslateLanguageAdapter.OnChangeListener() {
            @Override
            public void onOrderChanged(boolean hasChange) {
                // Mirrors the adapter's report, so this assignment can also set changed back to
                // false.
                changed = hasChange;
            }

            @Override
            public void onDataChanged() {
                // Resyncs the toggle with the real states after the user expands or collapses one
                // group. If every entry is true, or the map is empty, the label offers close_all
                // and the next tap collapses. Otherwise the label offers expand_all.
                boolean isAllExpand = true;
                Map<Integer, Boolean> list = adapter.getExpandedStates();
                Set<Integer> s = list.keySet();
                Iterator i = s.iterator();
                while (i.hasNext()) {
                    boolean value = list.get(i.next());
                    if (!value) {
                        isAllExpand = false;
                        break;
                    }
                }
                if (isAllExpand) {
                    openAllText.setText(R.string.close_all);
                    expandAll = false;
                } else {
                    openAllText.setText(R.string.expand_all);
                    expandAll = true;
                }
            }

            @Override
            public void onDownloadClick(BibleV2ItemDto model, CommonRecyclerAdapter bibleAdapter, int position) {
                startDownload(model, bibleAdapter, position);
            }

            @Override
            public void onDeleteClick(BibleV2ItemDto model, CommonRecyclerAdapter bibleAdapter, int position) {
                // Set before deleteBible runs, so it is true even when the deletion is refused or
                // still waits for the reset dialog.
                changed = true;
                deleteBible(model);
                adapter.setDownloadedVersions(checkedMap);
                bibleAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemClick(BibleV2ItemDto model) {
                // The item travels through the app's data messenger under "BibleItemDto". Request
                // code 2017 is matched in onActivityResult.
                MyApp.getDataMessenger().putData("BibleItemDto", model);
                startActivityResult(TranslateDetailActivity.class, 2017);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Downloaded ids are supplied before the group list, so rows are first drawn with their
        // download state known.
        adapter.setDownloadedVersions(checkedMap);
        adapter.setData(languageOrder);
    }

    /**
     * Every call creates new maps, and checkedMap is created before reloadBibleList, which clears
     * it. Calling reloadBibleList first would hit a null map.
     */
    public final void initData() {
        bibleGroups = new HashMap<>();
        checkedMap = new HashMap<>();
        languageOrder = new ArrayList<>();
        try {
            List<BibleV2ItemDto> list = (List<BibleV2ItemDto>) dataM.getData("AllList");
            allBibleVersions = (Map<String, Long>) dataM.getData("allBibleVersion");
            reloadBibleList();
            downloadProgress = (Map<String, String>) dataM.getData("percentMap");
            // A missing or empty list closes the screen. onCreate still continues and builds the
            // adapter with empty groups.
            if (list == null || list.isEmpty()) {
                finish();
                return;
            }
            for (int i = 0; i < list.size(); i++) {
                BibleV2ItemDto bibleItemDto = list.get(i);
                String iso = bibleItemDto.getIso();
                // Hebrew and Greek versions share one group.
                if ("HE".equalsIgnoreCase(iso) || "GR".equalsIgnoreCase(iso)) {
                    iso = "HEGR";
                }
                // A group is stored only when an item is accepted, so a language whose items are
                // all hidden gets no group.
                List<BibleV2ItemDto> bibleItemDTOS = bibleGroups.get(iso);
                if (bibleItemDTOS == null) {
                    bibleItemDTOS = new ArrayList<>();
                }
                // Hidden versions are only listed when already downloaded
                if (bibleItemDto.getShows() == 0 || checkedMap.get(bibleItemDto.getId()) != null) {
                    bibleItemDTOS.add(bibleItemDto);
                    bibleGroups.put(iso, bibleItemDTOS);
                }
            }
            List<String> languages = new ArrayList<>();
            // The saved order is a JSON string list. A parse error is swallowed and leaves an
            // empty list, and sortLanguageGroup then orders the groups using only appLanguageType.
            String savedLanguages = PersonPre.getLanguageUserTranslate();
            try {
                if (!TextUtils.isEmpty(savedLanguages)) {
                    languages = Tools.getJson2ArrayList(savedLanguages, new TypeToken<List<String>>() {
                    }.getType());
                }
            } catch (Exception ignore) {
            }
            List<String> languageGroup = LanguageUtil.sortLanguageGroup(languages, appLanguageType);
            languageOrder.addAll(languageGroup);
        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces the field with the list from BibleTranslateDataTools and rebuilds checkedMap with
     * one key per id. A duplicate id collapses into a single key.
     */
    public final void reloadBibleList() {
        downloadedBibles = new BibleTranslateDataTools().getDownloadedBibles();
        checkedMap.clear();
        for (BibleV2ItemDto dto : downloadedBibles) {
            checkedMap.put(dto.getId(), 1);
        }
    }

    /**
     * The count is read fresh, and deletion is refused while only one downloaded version remains.
     * The id "bible_cuv_simple" is never removed: after the user confirms, its database is
     * restored from the assets. Any other id loses its files and is filtered out of both saved
     * lists.
     */
    public final void deleteBible(BibleV2ItemDto bibleDto) {
        List<BibleV2ItemDto> downloadedBibles = new BibleTranslateDataTools().getDownloadedBibles();
        if (downloadedBibles.size() == 1) {
            showTipsId(R.string.please_choose_one_bible);
            return;
        }
        if (bibleDto.getId().equals("bible_cuv_simple")) {
            // This reset path leaves the saved lists and checkedMap untouched, so the version
            // stays marked as downloaded.
            DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_reset_default_bible), (dialog, which) -> {
                try {
                    File fileFirst = new File(DownloadUtils.downBook + "/bible_cuv_simple.db");
                    // The journal is removed together with the database, so SQLite will not pair a
                    // leftover journal with the freshly copied file.
                    File file = new File(DownloadUtils.downBook + "/bible_cuv_simple.db-journal");
                    if (fileFirst.exists()) {
                        fileFirst.delete();
                    }
                    if (file.exists()) {
                        file.delete();
                    }
                    // The last argument asks for the asset copy to replace whatever is at the
                    // target path.
                    FileUtil.copyFromAssets(mContext.getAssets(), "bible_cuv_simple.db", DownloadUtils.downBook + "/bible_cuv_simple.db", true);
                    showTipsId(R.string.reset_success);
                } catch (IOException e) {
                    e.printStackTrace();
                    showTipsId(R.string.request_wrong);
                }
            });
        } else {
            deleteBibleFiles(bibleDto.getId());
            // Filtering is by id, so every entry with that id is dropped, including duplicates.
            List<BibleV2ItemDto> currentlyDownloaded = new ArrayList<>();
            for (BibleV2ItemDto bibleV2ItemDto : downloadedBibles) {
                if (!bibleV2ItemDto.getId().equals(bibleDto.getId())) {
                    currentlyDownloaded.add(bibleV2ItemDto);
                }
            }
            PersonPre.saveAlreadyDown(gson.toJson(currentlyDownloaded));


            // The local variable is reused to hold the translation list, which is filtered in the
            // same way.
            downloadedBibles = new BibleTranslateDataTools().getTranslationBibles();
            List<BibleV2ItemDto> newTran = new ArrayList<>();
            for (BibleV2ItemDto bibleV2ItemDto : downloadedBibles) {
                if (!bibleV2ItemDto.getId().equals(bibleDto.getId())) {
                    newTran.add(bibleV2ItemDto);
                }
            }
            PersonPre.saveTransList(gson.toJson(newTran));

            // Rebuilds checkedMap without the deleted id. The caller then pushes it to the adapter
            // and refreshes the rows.
            reloadBibleList();
        }
    }

    public final void startDownload(BibleV2ItemDto model, CommonRecyclerAdapter bibleAdapter, int position) {
        // An entry for this id means a request or download is already running.
        if (downloadProgress.containsKey(model.getId())) return;
        if (!DownloadUtils.hasEnoughSpace()) {
            showTipsId(R.string.your_space_full);
            return;
        }
        String tip = model.getTips();
        if (TextUtils.isEmpty(tip)) {
            requestBibleDown(model, bibleAdapter);
            // Called after requestBibleDown has stored the loading text, so the row shows it at
            // once.
            bibleAdapter.notifyDataSetChanged();
        } else {
            // A non-empty tip must be confirmed first. The cancel handler does nothing, so no
            // progress entry is made.
            DialogHelper.showEasyDialog(mContext, tip, (dialog, which) -> {
                requestBibleDown(model, bibleAdapter);
                bibleAdapter.notifyDataSetChanged();
            }, (dialog, which) -> {
            });
        }
    }

    /**
     * Marks the id as loading, then asks the server whether the download may go ahead. It sends
     * the user id, or the device UUID string when the user id is empty, plus the current language
     * ISO, a device code that differs for pads, and the app version name with "/b" appended.
     */
    public final void requestBibleDown(BibleV2ItemDto model, CommonRecyclerAdapter bibleAdapter) {
        downloadProgress.put(model.getId(), getString(R.string.in_loading_list));
        adapter.setDownloadTexts(downloadProgress);
        UserHttpHelper.getInstace(mContext).
                getBibleDown(1, model.getId(),
                        TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(mContext).getDeviceUuid().toString() : PersonPre.getUserID(),
                        LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),
                        JudgeUtils.isPad(mContext) ? "a200" : "a100",
                        getPackageInfo().versionName + "/b",
                        new BaseHttpCallBack<CommonResponse>(CommonResponse.class,
                                mContext) {
                            @Override
                            public void onResultSuccess(Object response, CommonResponse result) {
                                // Only a data value of 1 starts the file download. Any other value
                                // clears the marker so the user can try again.
                                if (result.getData() == 1) {
                                    downloadBibleFile(model, bibleAdapter);
                                } else {
                                    showTipsId(R.string.request_wrong);
                                    downloadProgress.remove(model.getId());
                                    bibleAdapter.notifyDataSetChanged();
                                }
                            }
                        });
    }

    /**
     * The download URL and font name come from the local record that BibleReadDao finds for this
     * id, not from the item passed in. The font is fetched separately when the record names one.
     */
    public final void downloadBibleFile(BibleV2ItemDto dto, CommonRecyclerAdapter bibleAdapter) {
        BibleReadDao bibleReadDao = new BibleReadDao();
        BibleV2ItemDto bibleV2ItemDto = bibleReadDao.getBibleV2ItemDto(dto.getId());
        if (!TextUtils.isEmpty(bibleV2ItemDto.getTtf())) {
            BibleTTfTools.downloadBibleTypeface(bibleV2ItemDto);
        }
        RequestParams params = new RequestParams(bibleV2ItemDto.getDownUrl());
        params.setHeader("Referer", "http://app-host.example");
        // The archive is saved as <downLoadMain>/<id>.7z and extracted into the book folder.
        params.setSaveFilePath(AppConstants.downLoadMain + "/" + dto.getId() + ".7z");
        x.http().get(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onSuccess(final File result) {
                changed = true;
                Z7ExtractFile.extractFile(mContext, result.getPath(), DownloadUtils.downBook, new Z7ExtractFile.ExtractFileListener() {
                    @Override
                    public void onSucceed() {
                        DownloadUtils.deleteFile(result.getPath());
                        try {
                            // "done" goes out on the same topic as the percentage events, so
                            // listeners keyed by "down_percent" plus the id see the download
                            // finish.
                            EventBus.getDefault().post(new MessageEvent("down_percent" + dto.getId(), "done"));
                            Logger.d("test", "解压成功");
                            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                            firebaseUtils.getBundle().putString("dataid", dto.getId());
                            firebaseUtils.getBundle().putString("title", dto.getTitle());
                            firebaseUtils.doLogEvent("event_source_bible_down");
                            // The marker is cleared and the version is appended to the saved
                            // downloaded list. checkedMap is then rebuilt, the version is appended
                            // to the translation list, and the adapter is refreshed.
                            downloadProgress.remove(dto.getId());
                            downloadedBibles.add(dto);
                            PersonPre.saveAlreadyDown(gson.toJson(downloadedBibles));
                            reloadBibleList();
                            List<BibleV2ItemDto> data = new BibleTranslateDataTools().getTranslationBibles();
                            data.add(dto);
                            PersonPre.saveTransList(gson.toJson(data));
                            adapter.setDownloadedVersions(checkedMap);
                            adapter.notifyDataSetChanged();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onError() {
                        // An extraction failure clears the marker so the row can be downloaded
                        // again, and the user sees a data error.
                        downloadProgress.remove(dto.getId());
                        bibleAdapter.notifyDataSetChanged();
                        showTipsId(R.string.data_error);
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure clears the marker and pushes the map to the adapter without
                // showing a message.
                downloadProgress.remove(dto.getId());
                adapter.setDownloadTexts(downloadProgress);
                bibleAdapter.notifyDataSetChanged();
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
                // The multiplication is done in long before the division. For example, total
                // 2,000,000 and current 500,000 give 50. A total of 0 or less, meaning an unknown
                // length, gives 0.
                int line = total > 0 ? (int) (current * 100 / total) : 0;
                EventBus.getDefault().post(new MessageEvent("down_percent" + dto.getId(), String.valueOf(line)));
                // Replaces the loading text with, for example, "50%".
                downloadProgress.put(dto.getId(), line + "%");
                adapter.setDownloadTexts(downloadProgress);
                bibleAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Removes the database and its journal from the book folder. It also drops the id from the
     * saved contrast list, where LinkedHashSet keeps the remaining order, and posts "delete_bible"
     * so other screens can react.
     */
    public final void deleteBibleFiles(String id) {
        File fileFirst = new File(DownloadUtils.downBook + "/" + id + ".db");
        File file = new File(DownloadUtils.downBook + "/" + id + ".db-journal");
        if (fileFirst.exists()) {
            fileFirst.delete();
        }
        if (file.exists()) {
            file.delete();
        }
        if (PersonPre.getContrastList() != null) {
            Set<String> arraySet = new LinkedHashSet<>(PersonPre.getContrastList());
            arraySet.remove(id);
            PersonPre.saveContrastList(arraySet);
        }
        EventBus.getDefault().post(new MessageEvent("delete_bible", id));
        showTipsId(R.string.delete_success);
        changed = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2017 comes from onItemClick. When the detail screen reports OK, the
        // downloaded set may have changed, so it is reloaded and redrawn.
        if (requestCode == 2017 && resultCode == RESULT_OK) {
            changed = true;
            reloadBibleList();
            adapter.setDownloadedVersions(checkedMap);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Without changes the result is left unset, which Android reports as RESULT_CANCELED.
        if (changed) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }
}
