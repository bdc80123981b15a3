/*
 * Lists downloadable dictionaries in an expandable list grouped by language, and puts an "already
 * downloaded" group first whenever any are on disk. From this list the user can download, delete,
 * redeem an exchange code or pick a dictionary. initWidget first matches the saved downloaded ids
 * against the .db files on disk. It then shows the cached list from DictionaryListDao and asks the
 * server for a newer version, and updateGroups rebuilds the groups. The shared state is
 * downloadedIds, saved as JSON through PersonPre, together with the adapter's edit mode, which
 * records whether group 0 is the downloaded group. Picking a dictionary saves its id and opens
 * DictionarySearchActivity.
 */
package com.calmenia.biblevip.function.dictionary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.function.DictionarySearchActivity;
import com.calmenia.biblevip.function.original.BibleOriginalDownloadActivity;
import com.calmenia.biblevip.home.activity.AnnotationChooseActivity;
import com.calmenia.biblevip.home.activity.BibleBookDetailActivity;
import com.calmenia.biblevip.home.activity.BibleTranslateActivity;
import com.calmenia.biblevip.home.activity.TextTypeSetActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.utils.inter.EditWordListener;
import com.calmenia.biblevip.view.SmartRefreshLayout;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleItemDto;
import com.calmenia.httplib.resp.BibleBookResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

// 圣经字典列表页。
@ContentView(R.layout.activity_bible_dictionary)
public class BibleDictionaryActivity extends BaseBibleActivity {
    @ViewInject(R.id.no_signal_show)
    public FrameLayout noSignalLayout;
    /**
     * The typeface, translate, annotation and original buttons open another page and close this
     * one. The no-signal view reloads the list from the server with a progress indicator.
     */
    @Event({R.id.activity_back, R.id.typeface, R.id.translate,
            R.id.original, R.id.annotation, R.id.dictionary_exchange,
            R.id.no_signal_show})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.typeface:
                TextTypeSetActivity.start(this, true);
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
            case R.id.dictionary_exchange:
                // An empty code only shows a toast. Any other code is looked up by searchByCode,
                // which closes the dialog only when the code matches.
                DialogHelper.showExchangeDialog(this, getString(R.string.translate_exchange), new EditWordListener() {
                    @Override
                    public void editInput(String value) {
                        if (TextUtils.isEmpty(value)) {
                            showToast(getString(R.string.code_can_not_be_empty));
                        } else {
                            searchByCode(value);
                        }
                    }
                });
                break;
            case R.id.original:
                // The flag passed is false when AppManager already tracks a
                // BibleOriginalDownloadActivity, and true otherwise.
                if (AppManager.getAppManager().getGoalActivity(BibleOriginalDownloadActivity.class) != null) {
                    BibleOriginalDownloadActivity.startWithOpen(this, false);
                } else {
                    BibleOriginalDownloadActivity.startWithOpen(this, true);
                }
                finish();
                break;
            case R.id.no_signal_show:
                loadDictionaries(true);
                break;
        }
    }

    /**
     * Runs on the main thread. For "down_no_detail_do", getOther holds a BibleItemDto as JSON, and
     * that item is downloaded. gson is created in initWidget before this subscriber is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        switch (event.getMessage()) {
            case "down_no_detail_do":
                startDownload(gson.fromJson(event.getOther(),BibleItemDto.class));
                break;
        }
    }

    /**
     * Serializes downloadedIds for PersonPre and parses the JSON payloads of events.
     */
    public Gson gson;
    @ViewInject(R.id.dic_list)
    public ExpandableListView dictionaryList;
    @ViewInject(R.id.refresh_out)
    public SmartRefreshLayout refreshLayout;
    public DictionaryDownloadAdapter adapter;
    /**
     * Ids of dictionaries whose .db file is in DownloadUtils.downDictionary. The list is saved as
     * a JSON string array through PersonPre.saveDictionaryLoad after each change to it.
     */
    public List<String> downloadedIds = new ArrayList<>();
    public long lastClickTime;
    /**
     * Language name for the current system language. updateGroups places that language's group
     * directly after the downloaded group.
     */
    public static String currentDictionaryId;
    public static String extraSearchTextKey = "extraSearchText";
    public static String extraOpenKey = "extraOpen";
    public String searchText;
    /**
     * Id of the last item matched by searchByCode. It is read only when the detail page's button
     * is clicked.
     */
    public String q = "";
    /**
     * Set once initWidget has run.
     */
    public boolean pageFlag;

    /**
     * When search text is given, finishWithDictionary passes it on to DictionarySearchActivity.
     */
    public static void startWithSearchText(Context context, String searchText) {
        Intent intent = new Intent(context, BibleDictionaryActivity.class);
        intent.putExtra(extraSearchTextKey, searchText);
        context.startActivity(intent);
    }

    public static void startWithOpen(Context context, boolean open) {
        Intent intent = new Intent(context, BibleDictionaryActivity.class);
        intent.putExtra(extraOpenKey, open);
        context.startActivity(intent);
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        pageFlag = true;
        gson = new Gson();
        EventBus.getDefault().register(this);
        searchText = getIntent().getStringExtra(extraSearchTextKey);
        getIntent().getBooleanExtra(extraOpenKey, false);
        currentDictionaryId = LanguageUtil.getNowLanguageName(PersonPre.getSystemLanguage());
        adapter = new DictionaryDownloadAdapter(this);
        dictionaryList.setAdapter(adapter);
        // Adapter action codes: 0 downloads the item, 1 picks it, and 2 deletes the downloaded
        // item, using childPosition as an index into group 0. isClickAllowed lets at most one
        // action through per second.
        adapter.setClickListener(new DictionaryDownloadAdapter.OnDicClickListener() {
            @Override
            public void onDicClick(int parentPosition, int childPosition, int v) {
                if (!isClickAllowed()) {
                    return;
                }
                switch (v) {
                    case 0:
                        startDownload(adapter.getGroupChildren().get(parentPosition).get(childPosition));
                        break;
                    case 1:
                        finishWithDictionary(adapter.getGroupChildren().get(parentPosition).get(childPosition).getId());
                        break;
                    case 2:
                        deleteDownloadedAt(childPosition);
                        break;
                }
            }
        });
        // downloadDto is set only when group 0 is the downloaded group and the click is inside it.
        // Returning false leaves the click unconsumed.
        dictionaryList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                String id = adapter.getGroupChildren().get(groupPosition).get(childPosition).getId();
                BibleItemDto showDto = adapter.getGroupChildren().get(groupPosition).get(childPosition);
                BibleItemDto downloadDto = null;
                if (adapter.isInEditMode() && groupPosition == 0) {
                    downloadDto = adapter.getGroupChildren().get(groupPosition).get(childPosition);
                }
                if (downloadedIds.contains(id)) {
                    BibleBookDetailActivity.start(BibleDictionaryActivity.this, showDto, downloadDto, "2", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finishWithDictionary(id);
                        }
                    });
                } else {
                    BibleBookDetailActivity.start(BibleDictionaryActivity.this, showDto, downloadDto, "2", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finishWithDictionary(id);
                        }
                    });
                }
                return false;
            }
        });
        // Order matters here. The adapter must exist before syncDownloadedFiles calls
        // setEditMode. downloadedIds must be filled before loadDictionaries, because
        // updateGroups reads it to build the downloaded group.
        syncDownloadedFiles();
        setupRefreshHeader();
        loadDictionaries(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1009 with result code 4 returns a dictionary id under "dic_id". That id is
        // picked the same way as a choice made in this list.
        if (requestCode == 1009) {
            if (resultCode == 4) {
                finishWithDictionary(data.getStringExtra("dic_id"));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Matches the register call in initWidget, so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Finds the item's language group by title and removes the item from a copy of that group by
     * id. It drops the group if the group becomes empty, then moves the item into the downloaded
     * group. Example: with English [A, B] and no downloads, downloading A gives Downloaded [A] at
     * index 0 and English [B], expanded, with edit mode on.
     */
    public final void markDownloaded(BibleItemDto dto) {
        int index = adapter.getGroupTitles().indexOf(dto.getLanguage());

        List<BibleItemDto> dtos = new ArrayList<>(adapter.getGroupChildren().get(index));
        int deletedLoc = -1;
        for (int i = 0; i < dtos.size(); i++) {
            if (dtos.get(i).getId().equals(dto.getId())) {
                deletedLoc = i;
            }
        }
        // If no item in the group has this id, nothing changes, and the id is not added here.
        if (deletedLoc == -1) return;

        dtos.remove(deletedLoc);
        if (!downloadedIds.contains(dto.getId())) downloadedIds.add(dto.getId());
        if (dtos.isEmpty()) {
            adapter.removeGroup(index);
        } else {
            adapter.setChildren(index, dtos);
        }
        // Edit mode means group 0 is already the downloaded group, so the item is appended to it.
        // Otherwise that group is created at index 0.
        if (adapter.isInEditMode()) {
            List<BibleItemDto> have = new ArrayList<>(adapter.getGroupChildren().get(0));
            have.add(dto);
            adapter.setChildren(0, have);
        } else {
            List<BibleItemDto> alreadyDownload = new ArrayList<>();
            alreadyDownload.add(dto);
            adapter.prependGroup(alreadyDownload, getString(R.string.already_download));
            dictionaryList.expandGroup(0);
            adapter.setEditMode(true);
        }
    }

    /**
     * Removes item i from group 0. Its .db and .db-journal files are deleted only when their
     * canonical paths lie inside the dictionary folder. When group 0 becomes empty, it is dropped
     * and edit mode is turned off. The item then goes back into its language group, and the
     * shrunken id list is saved.
     */
    public final void deleteDownloadedAt(int i) {
        List<BibleItemDto> dtos = new ArrayList<>(adapter.getGroupChildren().get(0));
        BibleItemDto bibleItemDto = dtos.remove(i);
        File dictionaryDir = new File(DownloadUtils.downDictionary);
        File fileZip = new File(DownloadUtils.downDictionary + "/" + bibleItemDto.getId() + ".db");
        File fileTxt = new File(DownloadUtils.downDictionary + "/" + bibleItemDto.getId() + ".db-journal");
        if (isInsideDir(dictionaryDir, fileZip) && fileZip.exists()) fileZip.delete();
        if (isInsideDir(dictionaryDir, fileTxt) && fileTxt.exists()) fileTxt.delete();
        if (dtos.isEmpty()) {
            adapter.removeGroup(0);
            adapter.setEditMode(false);
            adapter.setEditMode(false);
        } else {
            adapter.setChildren(0, dtos);
        }

        // Looked up after group 0 may have been removed, so the index matches the adapter's
        // current groups.
        int index = adapter.getGroupTitles().indexOf(bibleItemDto.getLanguage());
        List<BibleItemDto> more = new ArrayList<>();
        if (index == -1) {
            more.add(bibleItemDto);
            // A new group for the current language goes directly after the downloaded group, or
            // first when there is none. Other languages are appended at the end.
            if (bibleItemDto.getLanguage().equals(currentDictionaryId)) {
                if (adapter.isInEditMode()) {
                    adapter.insertGroup(more, bibleItemDto.getLanguage(), 1);
                } else {
                    adapter.prependGroup(more, bibleItemDto.getLanguage());
                }
            } else {
                adapter.addGroup(more, bibleItemDto.getLanguage());
            }
        } else {
            more.addAll(adapter.getGroupChildren().get(index));
            more.add(bibleItemDto);
            adapter.setChildren(index, more);
        }
        downloadedIds.remove(bibleItemDto.getId());

        PersonPre.saveDictionaryLoad(gson.toJson(downloadedIds));
    }

    public final void startDownload(BibleItemDto dto) {
        Log.e("com.biblevip.tag", "downLoadUrl: " + dto.getName());
        String savePath = AppConstants.downLoadMain + "/" + dto.getId() + ".7z";
        // A path that resolves outside downLoadMain, such as one from an id containing "..", stops
        // the download before any request is made.
        if (!isInsideDir(new File(AppConstants.downLoadMain), new File(savePath))) {
            return;
        }
        RequestParams params = new RequestParams(dto.getDownUrl());
        params.setHeader("Referer", "http://app-referer.example");
        params.setSaveFilePath(savePath);
        Callback.ProgressCallback<File> progressCallback = new Callback.ProgressCallback<File>() {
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
                // Integer percent. For example, total 2000 and current 500 give 25. An unknown
                // total (0 or less) gives 0 and avoids dividing by zero. The value is posted as
                // "down_percent" plus the id, and the adapter shows "25%".
                long percent = total > 0 ? current * 100 / total : 0;
                EventBus.getDefault().post(new MessageEvent("down_percent" + dto.getId(), String.valueOf(percent)));
                adapter.putLoadPercent(dto.getId(), String.valueOf(percent) + "%");
            }

            @Override
            public void onSuccess(File result) {
                // "done" is posted before extraction, so listeners hear it even if extraction
                // fails.
                EventBus.getDefault().post(new MessageEvent("down_percent" + dto.getId(), "done"));
                // The id is saved before extraction. If the extraction or any later step throws, the
                // remaining steps are skipped, the .7z stays on disk, and the id stays saved
                // until syncDownloadedFiles finds no .db for it.
                downloadedIds.add(dto.getId());
                PersonPre.saveDictionaryLoad(gson.toJson(downloadedIds));

                try {
                    // the archive is deleted once extracted
                    Z7ExtractFile.extractFile(BibleDictionaryActivity.this, result.getPath(), DownloadUtils.downDictionary);
                    markDownloaded(dto);
                    adapter.removeLoadPercent(dto.getId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        };
        x.http().get(params, progressCallback);
    }

    /**
     * On the first load (showProgress false), the cached list is shown before the request. If that
     * yields no groups, or group 0 is empty, the saved version is reset to -1. The request then
     * sends the saved version, and the server's list is applied only if it is newer.
     */
    public final void loadDictionaries(boolean showProgress) {
        if (!showProgress) {
            updateGroups(DictionaryListDao.getInstance().getAllData());
            if (adapter.getGroupChildren().isEmpty() || adapter.getGroupChildren().get(0).isEmpty()) {
                PersonPre.saveDictionaryVersion(-1);
            }
        }
        int currentVersion = PersonPre.getDictionaryVersion();
        UserHttpHelper.getInstace(this).getDictionary(currentVersion, new BaseHttpCallBack<BibleBookResponse>(BibleBookResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(showProgress);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object requestEntity, BibleBookResponse response) {
                // Only a strictly higher version replaces the cached list and rebuilds the groups.
                // Otherwise the groups on screen stay as they are.
                if (response.getData() != null && response.getData().getVersion() > PersonPre.getDictionaryVersion()) {
                    PersonPre.saveDictionaryVersion(response.getData().getVersion());
                    DictionaryListDao.getInstance().deleteAll();
                    DictionaryListDao.getInstance().saveAllData(response.getData().getItem());
                    for (int i = 0; i < response.getData().getItem().size(); i++) {
                        DictionaryListDao.getInstance().saveOrUpdateData(response.getData().getItem().get(i));
                    }
                    updateGroups(response.getData().getItem());
                }


                // This is checked after every successful response, whether or not the list
                // changed. The retry layout therefore shows only when the adapter still has no
                // groups.
                if (adapter.getGroupChildren().isEmpty()) {
                    noSignalLayout.setVisibility(View.VISIBLE);
                } else {
                    noSignalLayout.setVisibility(View.GONE);
                }
                // Only the pull-to-refresh and retry paths pass true, so only they end a refresh
                // animation.
                if (showProgress) {
                    refreshLayout.finishRefresh();
                }

            }
        });
    }

    /**
     * Scans every cached item for a matching exchange code. Because the loop does not break, the
     * last match wins. For a downloaded match, the entry with the same id in group 0 is passed as
     * the download item. No match shows the wrong-code toast and leaves the dialog open.
     */
    public final void searchByCode(String code) {
        BibleItemDto temp = null;
        BibleItemDto click = null;
        for (BibleItemDto item : DictionaryListDao.getInstance().getAllData()) {
            if (!TextUtils.isEmpty(code) && code.equals(item.getExcode())) {
                q = item.getId();
                click = item;
            }
        }
        if (click != null) {
            if (downloadedIds.contains(click.getId())) {
                for (BibleItemDto have : adapter.getGroupChildren().get(0)) {
                    if (have.getId().equals(click.getId())) {
                        temp = have;
                    }
                }
                BibleBookDetailActivity.start(this, click, temp, "2", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finishWithDictionary(q);
                    }
                });
            } else {
                BibleBookDetailActivity.start(this, click, null, "2", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finishWithDictionary(q);
                    }
                });
            }
            DialogHelper.dismiss();
        } else {
            showToast(getString(R.string.exchange_code_wrong));
        }
    }

    /**
     * Parses the saved ids. Missing or invalid JSON is caught, and reconciliation then works from
     * the files on disk alone. If the folder does not exist, everything is cleared and edit mode
     * turns off. Otherwise saved ids with no .db file are dropped and .db files not yet saved are
     * appended. Example: saved [a, b] with a.db and c.db on disk gives [a, c].
     */
    public final void syncDownloadedFiles() {
        downloadedIds.clear();
        File downAnnotation = new File(DownloadUtils.downDictionary);
        List<String> oldList = new ArrayList<>();
        try {
            downloadedIds.addAll(Arrays.asList(gson.fromJson(PersonPre.getDictionaryLoad(), String[].class)));
            oldList.addAll(downloadedIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<String> nowList = new ArrayList<>();
        if (!downAnnotation.exists()) {
            adapter.setEditMode(false);
            downloadedIds.clear();
            PersonPre.saveDictionaryLoad(gson.toJson(downloadedIds));
            return;
        } else {
            for (File file : downAnnotation.listFiles()) {
                // Journal files end in "journal", so they do not match. The id is the file name
                // with its extension removed by getFileNameNoEx.
                if (file.getPath().endsWith("db")) {
                    nowList.add(DownloadUtils.getFileNameNoEx(file.getName()));
                }
            }
        }

        for (String old : oldList) {
            if (!nowList.contains(old)) {
                downloadedIds.remove(old);
            }
        }
        for (String now : nowList) {
            if (!downloadedIds.contains(now)) {
                downloadedIds.add(now);
            }
        }
        PersonPre.saveDictionaryLoad(gson.toJson(downloadedIds));
        if (downloadedIds.isEmpty()) {
            adapter.setEditMode(false);
        } else {
            adapter.setEditMode(true);
        }
    }

    public final void setupRefreshHeader() {
        // These ClassicsHeader strings are static, so they change the text of every classic header
        // in the process, not only this one.
        ClassicsHeader.REFRESH_HEADER_LOADING = getString(R.string.pull_refresh_bible_list);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.pull_refresh_bible_list);
        ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.pull_refresh_bible_list);
        refreshLayout.setDragRate(0.4f);
        refreshLayout.setHeaderHeight(80);
        refreshLayout.setHeaderMaxDragRate(2.5f);
        refreshLayout.setHeaderTriggerRate(1);

        refreshLayout.setRefreshHeader(new ClassicsHeader(this).setDrawableSize(0.0f).setEnableLastTime(false).setArrowDrawable(null));
        // Pulling down reloads from the server with a progress indicator, and the pull ends in
        // loadDictionaries' success callback.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadDictionaries(true);
            }
        });
    }

    /**
     * Saves the id as the dictionary to read, then opens the search page, carrying any search text
     * this page was started with. This page then closes.
     */
    public final void finishWithDictionary(String id) {
        PersonPre.saveDictionaryRead(id);
        if (!TextUtils.isEmpty(searchText)) {
            DictionarySearchActivity.startWithSearchText(this, searchText);
        } else {
            startActivityClass(DictionarySearchActivity.class);
        }
        finish();
    }

    /**
     * Canonical paths resolve ".." segments and symlinks. The trailing separator keeps a sibling
     * such as "/dict2" from passing as inside "/dict". An IOException counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String base = baseDir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A click passes only if more than 1000 ms have passed since the last accepted click. Rejected
     * clicks do not restart the timer.
     */
    public final boolean isClickAllowed() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime > 1000L) {
            lastClickTime = now;
            return true;
        }
        return false;
    }

    /**
     * An item is listed only when getShows() is 0 and isInVersion accepts its getOsgt() and
     * getOslt() values.
     */
    public final boolean isDisplayable(BibleItemDto dto) {
        return dto.getShows() == 0 && isInVersion(dto.getOsgt(), dto.getOslt());
    }

    /**
     * Builds the titles first: the downloaded title at 0 if any ids are downloaded, then each
     * displayable language once. The current language is inserted at languageStart, and the others
     * follow in first-seen order. Example: with A(en), B(en), C(zh), downloaded [B] and current
     * zh, the titles are [downloaded, zh, en] and the children are [[B], [C], [A]]. A null list
     * leaves the adapter unchanged.
     */
    public final void updateGroups(List<BibleItemDto> createFirst) {
        if (createFirst == null) return;
        List<String> language = new ArrayList<>();
        boolean needAddAlreadyDownload = false;
        int languageStart = 0;
        if (!downloadedIds.isEmpty()) {
            needAddAlreadyDownload = true;
            languageStart = 1;
            language.add(getString(R.string.already_download));
        }
        for (int i = 0; i < createFirst.size(); i++) {
            if (isDisplayable(createFirst.get(i)) && !language.contains(createFirst.get(i).getLanguage()) && !downloadedIds.contains(createFirst.get(i).getLanguage())) {
                if (currentDictionaryId.equals(createFirst.get(i).getLanguage())) {
                    language.add(languageStart, createFirst.get(i).getLanguage());
                } else {
                    language.add(createFirst.get(i).getLanguage());
                }
            }
        }

        List<List<BibleItemDto>> dicts = new ArrayList<>();
        for (int i = 0; i < language.size(); i++) {
            // 生成每一组的list
            List<BibleItemDto> temp = new ArrayList<>();
            // 如果下载了数据，且是已经下载的
            if (i == 0 && needAddAlreadyDownload) {
                // The downloaded group takes every item whose id is downloaded, without the
                // isDisplayable check.
                for (int j = 0; j < createFirst.size(); j++) {
                    if (downloadedIds.contains(createFirst.get(j).getId())) {
                        temp.add(createFirst.get(j));
                    }
                }
            } else {
                for (int j = 0; j < createFirst.size(); j++) {
                    if (isDisplayable(createFirst.get(j)) && language.get(i).equals(createFirst.get(j).getLanguage())) {
                        if (!downloadedIds.contains(createFirst.get(j).getId())) {
                            temp.add(createFirst.get(j));
                        }
                    }
                }
            }
            dicts.add(temp);
        }

        // Titles and children are replaced together so their indexes line up, and then every group
        // is expanded.
        adapter.setAllGroupTitles(language);
        adapter.setAllChildren(dicts);
        for (int i = 0; i < language.size(); i++) {
            dictionaryList.expandGroup(i);
        }
    }

}
