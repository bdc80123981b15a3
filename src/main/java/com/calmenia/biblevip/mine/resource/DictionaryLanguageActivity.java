/*
 * Shows the downloadable dictionaries grouped by language ISO code, and lets the user download,
 * extract and delete them. initData loads the full list and the progress map from dataM, keeps
 * only items that are shown by default or already installed, and orders the language groups by the
 * saved user order. onCreate then hands the groups, the progress map and the installed map to
 * DictionaryLanguageAdapter. Download, extraction and deletion callbacks update percentMap and
 * installedMap and then redraw. Downloads, deletions and reported order changes set the changed
 * flag, which back turns into RESULT_OK for the caller.
 */
package com.calmenia.biblevip.mine.resource;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.bibletools.DictionaryDataTools;
import com.calmenia.biblevip.mine.feedback.FeedbackActivity;
import com.calmenia.biblevip.mine.resource.adapter.DictionaryLanguageAdapter;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.httplib.dto.BibleItemDto;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DictionaryLanguageActivity extends BaseBibleActivity {
    public DictionaryLanguageAdapter adapter;
    public RecyclerView recyclerView;

    /**
     * Maps a language ISO code to the dictionaries listed under it; a code gets an entry only once
     * it has at least one visible item.
     */
    public Map<String, List<BibleItemDto>> languageGroupMap;
    /**
     * Language codes in display order, passed to the adapter as its rows; after initData it holds
     * only codes that have a group in languageGroupMap, unless the sorted order came back null or
     * empty.
     */
    public List<String> languageOrder;
    public List<BibleItemDto> allDictionaries;
    public List<BibleItemDto> installedDictionaries;
    public Map<String, Long> bibleVersionMap;
    /**
     * Maps a dictionary id to 1 for every installed dictionary; only presence is read, and
     * refreshInstalled clears and refills the same instance rather than replacing it.
     */
    public Map<String, Integer> installedMap;
    /**
     * Maps a dictionary id to the status text on its row, either a queued label or a percentage
     * such as "25%". An entry exists while a download or extraction is running, and its presence
     * blocks a second download of the same id.
     */
    public Map<String, String> percentMap;
    public TextView titleView;
    public TextView expandAllView;

    /**
     * A result with request code 2017 and RESULT_OK rebuilds the installed map, redraws and marks
     * the screen as changed.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2017 && resultCode == RESULT_OK) {
            changed = true;
            refreshInstalled();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Set when installed dictionaries or order changed here; onBackPressed turns it into
     * RESULT_OK, and onOrderChanged can also reset it to false.
     */
    public boolean changed = false;

    @Override public void onBackPressed() {
        if (changed) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate_language);
        dictionaryDataTools = new DictionaryDataTools();
        recyclerView = findViewById(R.id.recycler_view);
        expandAllView = findViewById(R.id.tv_open_all);
        // Each click applies expandedAll to every group and then flips it, so the flag holds the
        // state the next click will write. From the initial false, the first click collapses all
        // groups and shows expand_all; the second expands all and shows close_all.
        expandAllView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (expandedAll) {
                    expandAllView.setText(R.string.close_all);
                } else {
                    expandAllView.setText(R.string.expand_all);
                }
                Map<Integer, Boolean> map = adapter.getExpandedStates();
                for (Integer key : map.keySet()) {
                    map.put(key, expandedAll);
                }
                expandedAll = !expandedAll;
                adapter.setExpandedStates(map);
                adapter.notifyDataSetChanged();
            }
        });
        expandedAll = false;
        expandAllView.setText(R.string.close_all);
        titleView = findViewById(R.id.tv_title);
        titleView.setText(R.string.dictionary);
        findViewById(R.id.tv_contact_us).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                FeedbackActivity.startWithChoose(mContext, 0);
            }
        });
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });
        // initData must run before the adapter is built, because it creates languageGroupMap,
        // percentMap, installedMap and languageOrder, which are handed over below.
        initData();
        adapter = new DictionaryLanguageAdapter(this, languageGroupMap, percentMap);
        adapter.setOnChangeListener(new DictionaryLanguageAdapter.OnChangeListener() {
            @Override public void onOrderChanged(boolean isChanged) {
                changed = isChanged;
            }

            // Recomputes the button after a group is toggled. If every group is expanded (also
            // true for an empty map), the next click should collapse, so expandedAll becomes false
            // and the label reads close_all; otherwise expandedAll becomes true.
            @Override public void onLayoutChanged() {
                Map<Integer, Boolean> map = adapter.getExpandedStates();
                boolean isAllExpanded = true;
                for (Integer key : map.keySet()) {
                    if (!map.get(key)) {
                        isAllExpanded = false;
                        break;
                    }
                }
                if (isAllExpanded) {
                    expandAllView.setText(R.string.close_all);
                    expandedAll = false;
                } else {
                    expandAllView.setText(R.string.expand_all);
                    expandedAll = true;
                }
            }

            @Override public void onItemClick(BibleItemDto entity) {
            }

            @Override
            public void onDownloadClick(final BibleItemDto item, final CommonRecyclerAdapter adapter, int position) {
                downloadDictionary(item, adapter, position);
            }

            // changed is set before the confirm dialog, so it stays true even if the deletion is
            // not confirmed.
            @Override public void onDeleteClick(final BibleItemDto item, CommonRecyclerAdapter adapter, int position) {
                changed = true;
                deleteDictionary(adapter, item);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.setDownloadedMap(installedMap);
        adapter.setData(languageOrder);
    }

    /**
     * Starts a download unless the same id is already tracked in percentMap, saves the archive as
     * downLoadMain/<id>.7z, and on success extracts it into downDictionary before recording the
     * dictionary as installed. The row adapter passed in is the one redrawn, while the screen's
     * own adapter receives the status texts.
     */
    public final void downloadDictionary(final BibleItemDto item, final CommonRecyclerAdapter adapter, final int position) {
        if (percentMap.containsKey(item.getId())) {
            return;
        }
        if (!DownloadUtils.hasEnoughSpace()) {
            showTipsId(R.string.your_space_full);
            return;
        }
        // Showing the queued label at once also reserves the id in percentMap, so repeated taps
        // return at the first check.
        percentMap.put(item.getId(), getString(R.string.in_loading_list));
        this.adapter.setDownloadingTexts(percentMap);
        adapter.notifyDataSetChanged();
        if (!DownloadUtils.hasEnoughSpace()) {
            showTipsId(R.string.your_space_full);
            return;
        }
        percentMap.put(item.getId(), getString(R.string.in_loading_list));
        RequestParams requestParams = new RequestParams(item.getDownUrl());
        requestParams.setHeader("Referer", "http://publisher.example");
        requestParams.setSaveFilePath(AppConstants.downLoadMain + "/" + item.getId() + ".7z");
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override public void onStarted() {
            }

            @Override public void onLoading(long total, long current, boolean isDownloading) {
                // Integer percent from bytes: total 2,000,000 and current 500,000 give
                // 500,000*100/2,000,000 = 25, shown as "25%". A zero or unknown total shows 0%
                // instead of dividing by zero.
                int percent = total > 0 ? (int) (current * 100 / total) : 0;
                percentMap.put(item.getId(), percent + "%");
                DictionaryLanguageActivity.this.adapter.setDownloadingTexts(percentMap);
                adapter.notifyDataSetChanged();
            }

            @Override public void onSuccess(final File result) {
                changed = true;
                // The dictionary is recorded only once the archive is extracted; the archive is
                // removed either way.
                Z7ExtractFile.extractFile(mContext, result.getPath(), DownloadUtils.downDictionary, new Z7ExtractFile.ExtractFileListener() {
                    @Override public void onSucceed() {
                        DownloadUtils.deleteFile(result.getPath());
                        try {
                            // Removing the id frees its reservation, so the same dictionary can be
                            // downloaded again later.
                            percentMap.remove(item.getId());
                            FirebaseUtils utils = new FirebaseUtils(mContext);
                            utils.getBundle().putString("dataid", item.getId());
                            utils.getBundle().putString("title", item.getName());
                            utils.doLogEvent("event_source_dict_down");
                            // saveDownloaded followed by refreshInstalled rebuilds installedMap
                            // from the stored list, and that map is what marks the row as
                            // installed.
                            dictionaryDataTools.saveDownloaded(item);
                            refreshInstalled();
                            DictionaryLanguageActivity.this.adapter.setDownloadedMap(installedMap);
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed extraction discards the archive and frees the id so the user can
                    // retry; the dictionary is not recorded.
                    @Override public void onError() {
                        DownloadUtils.deleteFile(result.getPath());
                        percentMap.remove(item.getId());
                        DictionaryLanguageActivity.this.adapter.setDownloadingTexts(percentMap);
                        adapter.notifyDataSetChanged();
                        showTipsId(R.string.load_failed);
                    }
                });
            }

            // A network failure frees the id and redraws so the row can be tapped again; no tip is
            // shown in this case.
            @Override public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                percentMap.remove(item.getId());
                DictionaryLanguageActivity.this.adapter.setDownloadingTexts(percentMap);
                adapter.notifyDataSetChanged();
            }

            @Override public void onCancelled(CancelledException cex) {
            }

            @Override public void onFinished() {
            }

            @Override public void onWaiting() {
            }
        });
    }

    /**
     * Rebuilds installedMap from the stored downloaded list. It clears the existing map rather
     * than creating a new one, so installedMap must already exist, which initData ensures.
     */
    public final void refreshInstalled() {
        installedMap.clear();
        installedDictionaries = dictionaryDataTools.getDownloadedList();
        for (BibleItemDto dictionaryDto : installedDictionaries) {
            installedMap.put(dictionaryDto.getId(), 1);
        }
    }

    /**
     * Asks for confirmation, then removes the <id>.db file and its SQLite <id>.db-journal from
     * downDictionary, drops the stored record and rebuilds installedMap before redrawing.
     */
    public final void deleteDictionary(final CommonRecyclerAdapter adapter, final BibleItemDto item) {
        DialogHelper.showEasyDialog(this, getString(R.string.confirm_delete_dictionary),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File file = new File(DownloadUtils.downDictionary + "/" + item.getId() + ".db");
                        File journal = new File(DownloadUtils.downDictionary + "/" + item.getId() + ".db-journal");
                        if (file.exists()) {
                            file.delete();
                        }
                        if (journal.exists()) {
                            journal.delete();
                        }
                        dictionaryDataTools.removeDownloaded(item);
                        refreshInstalled();
                        DictionaryLanguageActivity.this.adapter.setDownloadedMap(installedMap);
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
    }

    public DictionaryDataTools dictionaryDataTools;

    /**
     * Loads the shared lists from dataM, builds the visible language groups and computes their
     * order. refreshInstalled runs before the grouping loop because the filter reads installedMap;
     * when no dictionaries are available the screen finishes.
     */
    public final void initData() {
        installedMap = new HashMap<>();
        languageGroupMap = new HashMap<>();
        allDictionaries = (List<BibleItemDto>) dataM.getData("AllList");
        bibleVersionMap = (Map<String, Long>) dataM.getData("allBibleVersion");
        percentMap = (Map<String, String>) dataM.getData("percentMap");
        refreshInstalled();
        if (allDictionaries == null || allDictionaries.isEmpty()) {
            finish();
            return;
        }
        for (BibleItemDto item : allDictionaries) {
            String iso = item.getIso();
            List<BibleItemDto> list = languageGroupMap.get(iso);
            if (list == null) {
                list = new ArrayList<>();
            }
            // Only list dictionaries that are shown by default or already installed
            if (!((item.getShows() == 0) | (installedMap.get(item.getId()) != null))) {
                continue;
            }
            // The list is stored only after an item is added, so a language whose items are all
            // hidden gets no group.
            list.add(item);
            languageGroupMap.put(iso, list);
        }
        String userLanguageSetting = PersonPre.getLanguageUserDictionary();
        List<String> userSetting = new ArrayList<>();
        // A missing or unparsable saved order falls back to the empty list, and parse errors are
        // ignored.
        try {
            if (!TextUtils.isEmpty(userLanguageSetting)) {
                userSetting = Tools.getJson2ArrayList(userLanguageSetting,
                        new TypeToken<List<String>>() {}.getType());
            }
        } catch (Exception e) {
        }
        // The saved order and the app language decide the sequence. Codes with no visible group
        // are then dropped while that sequence is kept, e.g. [en, zh, fr] with groups for en and
        // fr becomes [en, fr].
        languageOrder = LanguageUtil.sortLanguageGroup(userSetting, appLanguageType);
        Set<String> allLanguages = languageGroupMap.keySet();
        List<String> tempOrder = new ArrayList<>();
        if (languageOrder != null && !languageOrder.isEmpty()) {
            for (String iso : languageOrder) {
                if (allLanguages.contains(iso)) {
                    tempOrder.add(iso);
                }
            }
            languageOrder = tempOrder;
        }
    }

    /**
     * The value the expand-all button will apply to every group on its next click, not the current
     * state.
     */
    public boolean expandedAll;
}
