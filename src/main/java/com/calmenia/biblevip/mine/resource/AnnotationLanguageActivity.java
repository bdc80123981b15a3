/*
 * Lets the user browse annotation resources grouped by language, download them as 7z archives that
 * are unpacked into the annotation folder, and delete them again. initData reads the full list and
 * a shared progress map handed over through dataM, then rebuilds the downloaded and selected state
 * from PersonPre through loadSelection before the adapter is built from those maps. A download
 * runs requestDownload (server permission), then downloadAnnotation (file transfer and
 * extraction), with the id's entry in percentMap marking it as in progress throughout. Every
 * download, delete or detail-screen change sets changed, which becomes RESULT_OK on back.
 */
package com.calmenia.biblevip.mine.resource;

import android.app.Activity;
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
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.mine.feedback.FeedbackActivity;
import com.calmenia.biblevip.mine.resource.adapter.AnnotationLanguageAdapter;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.bible.BibleAnnotationDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * A list screen whose state lives in PersonPre JSON lists; each change writes them back and then
 * re-reads them through loadSelection.
 */
public class AnnotationLanguageActivity extends BaseBibleActivity {

    public Map<String, Long> bibleVersionMap;
    public AnnotationLanguageAdapter languageAdapter;
    public List<String> languageGroups;
    public RecyclerView recyclerView;
    public TextView openAllView;
    public TextView titleView;
    /**
     * Language code from getIso mapped to the entries shown under it; only languages with at least
     * one visible entry get a key.
     */
    public Map<String, List<BibleAnnotationDto>> languageGroupMap;
    public List<String> downloadedLanguages;
    public List<BibleAnnotationDto> downloadedAnnotations;
    /**
     * Each downloaded annotation id mapped to 1; loadSelection clears and refills this same map
     * object, so the reference handed to setDownloadStatus keeps matching it.
     */
    public Map<String, Integer> downloadedFlags;
    public List<String> selectedIds;
    /**
     * Annotation id mapped to its status text (queued label or "NN%"). The map comes from dataM in
     * initData, and a key being present is what marks a download as running.
     */
    public Map<String, String> percentMap;
    /**
     * Set by any download, delete or detail result; onBackPressed turns it into RESULT_OK for the
     * caller.
     */
    public boolean changed;
    /**
     * Tells what the next tap on openAllView does: true means expand every group, false means
     * collapse them.
     */
    public boolean allExpanded;

    /**
     * Starts with an empty list so the field is not null when the saved list fails to parse in
     * initData.
     */
    public AnnotationLanguageActivity() {
        downloadedLanguages = new ArrayList<>();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2017 is the request code onItemClick uses for AnnotationDetailActivity. An OK result
        // means saved state may have changed, so the lists are read again from PersonPre.
        if (requestCode == 2017 && resultCode == Activity.RESULT_OK) {
            changed = true;
            loadSelection();
            languageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Without a change the result is left unset, so the caller can skip reloading.
        if (changed) {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate_language);
        // Set before the first tap so that tap expands every group.
        allExpanded = true;

        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);
        this.openAllView = (TextView) this.findViewById(R.id.tv_open_all);
        openAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The label shows the action of the following tap. Example: with allExpanded true,
                // every group is set to true (open), the label becomes close_all, and the flag
                // flips to false so the next tap collapses them.
                if (allExpanded) {
                    openAllView.setText(R.string.close_all);
                } else {
                    openAllView.setText(R.string.expand_all);
                }
                Map<Integer, Boolean> map = languageAdapter.getExpandedStates();
                for (Integer i : map.keySet()) {
                    map.put(i, allExpanded);
                }
                allExpanded = !allExpanded;
                languageAdapter.setExpandedStates(map);
                languageAdapter.notifyDataSetChanged();
            }
        });
        titleView = (TextView) this.findViewById(R.id.tv_title);
        titleView.setText(R.string.annotation_choose);
        findViewById(R.id.tv_contact_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.startWithChoose(mContext, 0);
            }
        });

        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Must run before the adapter is built, because languageGroupMap and percentMap are
        // created or fetched here and handed to the constructor.
        initData();
        this.languageAdapter = new AnnotationLanguageAdapter(this, this.languageGroupMap, percentMap);
        languageAdapter.setChangeListener(new AnnotationLanguageAdapter.OnChangeListener() {
            @Override
            public void onListChanged(boolean haveSelected) {
                // A report of false keeps the flag, so an earlier download or delete still counts.
                changed = changed || haveSelected;
            }

            @Override
            public void onExpandChanged() {
                Map<Integer, Boolean> map = languageAdapter.getExpandedStates();
                // Stays true when the map is empty, so the label then reads close_all.
                boolean isAllOpen = true;
                for (Integer i : map.keySet()) {
                    if (!map.get(i)) {
                        isAllOpen = false;
                        break;
                    }
                }
                // Keeps the toggle in step with groups opened or closed one by one: once all are
                // open, the next tap on the toggle collapses them.
                if (isAllOpen) {
                    openAllView.setText(R.string.close_all);
                    allExpanded = false;
                } else {
                    openAllView.setText(R.string.expand_all);
                    allExpanded = true;
                }
            }

            @Override
            public void onDeleteClick(final BibleAnnotationDto item, final CommonRecyclerAdapter adapter, int pos) {
                // Set before the dialog, so even a cancelled delete reports a change on back.
                changed = true;
                confirmDelete(adapter, item);
            }

            @Override
            public void onItemClick(BibleAnnotationDto dto) {
                MyApp.getDataMessenger().putData("BibleAnnotationDto", dto);
                startActivityResult(AnnotationDetailActivity.class,2017);
            }

            @Override
            public void onDownloadClick(final BibleAnnotationDto item, final CommonRecyclerAdapter adapter, int pos) {
                requestDownload(item, adapter, pos);
            }
        });
        this.recyclerView.setAdapter(languageAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        languageAdapter.setDownloadStatus(downloadedFlags);
        this.languageAdapter.setData(languageGroups);

    }

    /**
     * Runs only when the dialog is confirmed: it rewrites both saved lists without the item,
     * re-reads them, deletes the files and refreshes the rows.
     */
    public final void confirmDelete(final CommonRecyclerAdapter adapter, final BibleAnnotationDto item) {
        DialogHelper.showEasyDialog(this, getString(R.string.confirm_to_delete_translate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                List<BibleAnnotationDto> list = new ArrayList<>();
                // Matches by id, so every saved entry with that id is dropped.
                for (BibleAnnotationDto temp : downloadedAnnotations) {
                    if (!temp.getId().equals(item.getId())) {
                        list.add(temp);
                    }
                }
                PersonPre.saveAnnotationDownList2(gson.toJson(list));

                // Keeps only selected ids that are still downloaded, and each only once. Example:
                // selectedIds ["a","b","x"] and remaining [a, b, b] give ["a","b"].
                List<String> strings = new ArrayList<>();
                for (BibleAnnotationDto a : list) {
                    if (selectedIds.contains(a.getId())) {
                        if (!strings.contains(a.getId())) {
                            strings.add(a.getId());
                        }
                    }
                }
                selectedIds.clear();
                selectedIds.addAll(strings);
                PersonPre.saveAnnotationSelectList(gson.toJson(selectedIds));
                dialog.dismiss();
                // Must follow both saves, because it rebuilds downloadedFlags and selectedIds from
                // what was just written.
                loadSelection();
                deleteAnnotationFiles(item.getId());
                languageAdapter.setDownloadStatus(downloadedFlags);
                adapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * Removes the extracted database and its SQLite journal; the success tip is shown whether or
     * not either file existed or was deleted.
     */
    public final void deleteAnnotationFiles(String aid) {
        final File fileA = new File(DownloadUtils.downAnnotation + "/" + aid + ".db");
        final File fileB = new File(DownloadUtils.downAnnotation + "/" + aid + ".db-journal");
        if (fileA.exists()) {
            fileA.delete();
        }
        if (fileB.exists()) {
            fileB.delete();
        }
        showTipsId(R.string.delete_success);
    }

    public final void requestDownload(final BibleAnnotationDto transDto, final CommonRecyclerAdapter adapter, int pos) {
        // A pending or running download already has a key, so repeated taps on the same row do
        // nothing.
        if (percentMap.containsKey(transDto.getId())) {
            return;
        }
        if (!DownloadUtils.hasEnoughSpace()) {
            showTipsId(R.string.your_space_full);
            return;
        }
        // The queued label is shown at once, while the server is still asked for permission.
        percentMap.put(transDto.getId(), getString(R.string.in_loading_list));
        languageAdapter.setDownloadingTexts(percentMap);
        adapter.notifyDataSetChanged();
        // Signed-out users are sent as the device UUID instead of an empty id.
        final String userId = TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(mContext).getDeviceUuid().toString() : PersonPre.getUserID();
        UserHttpHelper.getInstace(mContext).getBibleDown(
                2,
                transDto.getId(),
                userId,
                LanguageUtil.getNowIso(PersonPre.getSystemLanguage()),
                JudgeUtils.isPad(mContext) ? "a200" : "a100",
                this.getPackageInfo().versionName + "/b",
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, mContext) {
                    @Override
                    public void onResultSuccess(Object tag, CommonResponse data) {
                        // Only a data value of 1 lets the download start; any other value clears
                        // the queued label so the row can be tried again.
                        if (data.getData() == 1) {
                            //允许下载 downUrl 下载
                            downloadAnnotation(transDto, adapter);
                        } else {
                            showTipsId(R.string.request_wrong);
                            percentMap.remove(transDto.getId());
                            languageAdapter.setDownloadingTexts(percentMap);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
        // The tips dialog is shown right after the request is sent, without waiting for the
        // server's answer.
        if (!TextUtils.isEmpty(transDto.getTips())){
            DialogHelper.showConfirmDialog(mContext, transDto.getTips(), getString(R.string.i_know_that));
        }
    }

    /**
     * Called from the permission callback, so free space is checked again, since it may have
     * changed since requestDownload.
     */
    public final void downloadAnnotation(final BibleAnnotationDto transDto, final CommonRecyclerAdapter adapter) {
        //下载到磁盘，再解压
        if (!DownloadUtils.hasEnoughSpace()) {
            showTipsId(R.string.your_space_full);
            percentMap.remove(transDto.getId());
            languageAdapter.setDownloadingTexts(percentMap);
            adapter.notifyDataSetChanged();
            return;
        }
        percentMap.put(transDto.getId(), getString(R.string.in_loading_list));
        RequestParams params = new RequestParams(transDto.getDownUrl());
        params.setHeader("Referer", "http://app.example");
        // The archive is saved as <id>.7z next to the extracted files, so it can be deleted by the
        // same path after unpacking.
        params.setSaveFilePath(DownloadUtils.downAnnotation + "/" + transDto.getId() + ".7z");
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // The percent is worked out in long arithmetic, so large sizes do not overflow
                // before the division. Example: total 2,000,000 and current 500,000 give "25%". An
                // unknown total of 0 shows "0%" rather than dividing by zero.
                int percent = total > 0 ? (int) ((current * 100) / total) : 0;

                percentMap.put(transDto.getId(), percent + "%");
                languageAdapter.setDownloadingTexts(percentMap);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(final File result) {
                changed = true;
                // If extraction fails, none of the following steps run, and the item is not
                // recorded as downloaded or selected; its row can be downloaded again.
                Z7ExtractFile.extractFile(mContext, result.getPath(), DownloadUtils.downAnnotation, new Z7ExtractFile.ExtractFileListener() {
                    @Override
                    public void onSucceed() {
                        // Only the archive is removed; the extracted .db stays, and
                        // deleteAnnotationFiles removes it later.
                        DownloadUtils.deleteFile(result.getPath());
                        try {
                            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                            firebaseUtils.getBundle().putString("dataid", transDto.getId());
                            firebaseUtils.getBundle().putString("title", transDto.getName());
                            firebaseUtils.doLogEvent("event_source_comm_down");
                            percentMap.remove(transDto.getId());
                            // A new download is selected at once and saved before being added to
                            // the downloaded list; loadSelection then rebuilds the flags from the
                            // saved lists.
                            selectedIds.add(transDto.getId());
                            PersonPre.saveAnnotationSelectList(gson.toJson(selectedIds));
                            downloadedAnnotations.add(transDto);
                            PersonPre.saveAnnotationDownList2(gson.toJson(downloadedAnnotations));
                            loadSelection();
                            languageAdapter.setDownloadStatus(downloadedFlags);
                            adapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            e.printStackTrace();
                            percentMap.remove(transDto.getId());
                            languageAdapter.setDownloadingTexts(percentMap);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError() {
                        percentMap.remove(transDto.getId());
                        languageAdapter.setDownloadingTexts(percentMap);
                        adapter.notifyDataSetChanged();
                        showTipsId(R.string.data_error);
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed transfer only clears the progress entry, so the row can be downloaded
                // again; no tip is shown.
                percentMap.remove(transDto.getId());
                languageAdapter.setDownloadingTexts(percentMap);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Builds the grouped, ordered data the adapter needs from the list and the progress map passed
     * in dataM. Any exception is caught at the end, and fields set before it keep their values.
     */
    public final void initData() {
        try {
            this.downloadedFlags = new HashMap<>();
            this.languageGroupMap = new HashMap<>();
            List<BibleAnnotationDto> list = (List<BibleAnnotationDto>) dataM.getData("AllList");
            this.bibleVersionMap = (Map<String, Long>) dataM.getData("allBibleVersion");
            this.percentMap = (Map<String, String>) dataM.getData("percentMap");
            // finish() only schedules the close; the rest of this method still runs.
            if (list == null || list.isEmpty()) {
                finish();
            }
            // Runs before grouping, because the filter below needs downloadedFlags.
            loadSelection();

            for (BibleAnnotationDto temp : list) {
                String lan = temp.getIso();
                List<BibleAnnotationDto> transList = languageGroupMap.get(lan);
                if (transList == null) {
                    transList = new ArrayList<>();
                }
                // An entry is listed when getShows() is 0 or when it is already downloaded.
                // Example: an entry with shows 1 that is in the downloaded list still appears, so
                // it can be deleted.
                if (temp.getShows() == 0 || downloadedFlags.get(temp.getId()) != null) {
                    transList.add(temp);
                } else {
                    continue;
                }
                languageGroupMap.put(lan, transList);
            }
            String jsonLanguage = PersonPre.getLanguageUserAnnotation();
            List<String> userLanguageList = new ArrayList<>();
            try {
                if (!TextUtils.isEmpty(jsonLanguage)) {
                    // A saved value that cannot be parsed leaves the list empty, and sorting then
                    // works on an empty preference list.
                    userLanguageList = Tools.getJson2ArrayList(jsonLanguage, new TypeToken<List<String>>() {
                    }.getType());
                }
            } catch (Exception e) {
            }
            this.languageGroups = LanguageUtil.sortLanguageGroup(userLanguageList, appLanguageType);
            try {
                downloadedLanguages = Tools.getJson2ArrayList(PersonPre.getAnnotationDownList(), new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Set<String> allLans = languageGroupMap.keySet();
            List<String> sortAllLans = new ArrayList<>();
            if (this.languageGroups != null && !this.languageGroups.isEmpty()) {
                for (String shortLan : this.languageGroups) {
                    // Membership is tested against the group keys. For
                    // example, with keys ["en","zh"], "en" is found. Languages with no group are
                    // dropped; a null or empty sorted list is left unchanged.
                    if (allLans.contains(shortLan)) {
                        sortAllLans.add(shortLan);
                    }
                }
                this.languageGroups = sortAllLans;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the downloaded annotations and selected ids saved in PersonPre, replacing both
     * in-memory lists. A missing or unparsable downloaded list becomes an empty one.
     */
    public final void loadSelection() {
        this.downloadedFlags.clear();
        this.downloadedAnnotations = Tools.getJson2ArrayList(PersonPre.getAnnotationDownList2(), new TypeToken<List<BibleAnnotationDto>>() {
        }.getType());
        if (this.downloadedAnnotations == null) {
            downloadedAnnotations = new ArrayList<>();
        }
        for (BibleAnnotationDto dto : this.downloadedAnnotations) {
            this.downloadedFlags.put(dto.getId(), 1);
        }
        String json = PersonPre.getAnnotationSelectList();
        // An empty saved string means nothing is selected yet, giving an empty list instead of a
        // parse.
        if (!TextUtils.isEmpty(json)) {
            this.selectedIds = Tools.getJson2ArrayList(json, new TypeToken<List<String>>() {
            }.getType());
        } else {
            selectedIds = new ArrayList<>();
        }
    }
}
