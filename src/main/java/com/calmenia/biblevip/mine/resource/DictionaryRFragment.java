/*
 * Shows dictionaries grouped by language in an expandable list, with an optional first group
 * holding the dictionaries already on disk. On creation it registers with EventBus and rebuilds
 * downloadedIds from saved preferences and the dictionary folder. It then draws groups from the
 * cached DAO list and asks the server for a newer list. A download fetches a .7z archive and
 * extracts it, and markDownloaded moves the item into the downloaded group; deleteDictionary
 * removes its files and moves it back into its language group. downloadedIds and the adapter's
 * groups are shared state, so loadLocalDictionaries must run before showDictionaryGroups builds
 * the downloaded group.
 */
package com.calmenia.biblevip.mine.resource;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.function.dictionary.DictionaryDownloadAdapter;
import com.calmenia.biblevip.home.activity.BibleBookDetailActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.view.SmartRefreshLayout;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleItemDto;
import com.calmenia.httplib.resp.BibleBookResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Hosted by ResourceManageActivity: onCreateView casts the host to that type, so any other host
 * throws ClassCastException.
 */
public class DictionaryRFragment extends BaseFragment{
    @ViewInject(R.id.dic_list)
    public ExpandableListView dicList;
    @ViewInject(R.id.refresh_out)
    public SmartRefreshLayout refreshLayout;
    @ViewInject(R.id.no_signal_show)
    public FrameLayout noSignalLayout;
    public ResourceManageActivity resourceActivity;
    public DictionaryDownloadAdapter adapter;
    /**
     * Ids of dictionaries whose .db file is present; when non-empty and matched by items,
     * showDictionaryGroups builds adapter group 0 as the downloaded group from it.
     */
    public List<String> downloadedIds = new ArrayList<>();
    /**
     * Display name of the current system language, used to place that language's group right after
     * the downloaded group; static, so every instance shares it.
     */
    public static String languageName;
    public Gson gson;
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2017) {
            if (resultCode == Activity.RESULT_OK) {
                loadLocalDictionaries();
                loadDictionaries(false);
            }
            if (resultCode == 2015) {
                resourceActivity.finish();
            }
        }
    }
    /**
     * Id handed to finishWithDictionary by the selected-dictionary click listeners.
     */
    public String selectedId = "";

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onCreateView so the bus stops delivering events to a
        // fragment whose views are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Cast first because the click handlers, onActivityResult and the listener classes all
        // call into the host activity.
        resourceActivity = (ResourceManageActivity) getHostActivity();
        gson = new Gson();
        EventBus.getDefault().register(this);
        View view = View.inflate(getContext(), R.layout.fragment_bible_dictionary, null);
        dicList = view.findViewById(R.id.dic_list);
        refreshLayout = view.findViewById(R.id.refresh_out);
        noSignalLayout = view.findViewById(R.id.no_signal_show);
        // Must be set before loadDictionaries, because showDictionaryGroups calls equals on it.
        languageName = LanguageUtil.getNowLanguageName(PersonPre.getSystemLanguage());
        adapter = new DictionaryDownloadAdapter(getContext());
        dicList.setAdapter(adapter);
        // flag 0 downloads the tapped child, 1 returns its id to the host, and 2 deletes child
        // pos2 of group 0, the only group holding downloaded items.
        adapter.setClickListener(new DictionaryDownloadAdapter.OnDicClickListener() {
            @Override
            public void onDicClick(int pos1, int pos2, int flag) {
                // Drops a second tap within 500 ms so one download or delete is not started twice.
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                resourceActivity.setBibleChanged(true);
                switch (flag) {
                    case 0:
                        // Index lookups and the download request can throw; the error is only
                        // printed.
                        try {
                            downloadDictionary(adapter.getGroupChildren().get(pos1).get(pos2));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        resourceActivity.finishWithDictionary(adapter.getGroupChildren().get(pos1).get(pos2).getId());
                        break;
                    case 2:
                        deleteDictionary(pos2);
                        break;
                }
            }
        });
        // Opens the detail screen for the tapped child; secondDto is filled only when the child
        // sits in the downloaded group.
        dicList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                String dictionaryId = adapter.getGroupChildren().get(groupPosition).get(childPosition).getId();
                BibleItemDto secondDto = null;
                BibleItemDto dto = adapter.getGroupChildren().get(groupPosition).get(childPosition);
                if (adapter.hasDownloaded() && groupPosition == 0) {
                    secondDto = adapter.getGroupChildren().get(groupPosition).get(childPosition);
                }
                resourceActivity.setBibleChanged(true);
                if (downloadedIds.contains(dictionaryId)) {
                    BibleBookDetailActivity.start(getHostActivity(), dto, secondDto, "2", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resourceActivity.finishWithDictionary(dictionaryId);
                        }
                    });
                } else {
                    BibleBookDetailActivity.start(getHostActivity(), dto, secondDto, "2", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resourceActivity.finishWithDictionary(dictionaryId);
                        }
                    });
                }
                // Returning false leaves the click to the list's default handling.
                return false;
            }
        });
        loadLocalDictionaries();
        initRefreshLayout();
        loadDictionaries(false);
        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        String what = event.getMessage();
        switch (what) {
            case "down_no_detail_do":
                downloadDictionary(gson.fromJson(event.getOther(), BibleItemDto.class));
                break;
        }
    }

    /**
     * Moves item from its language group to the end of the downloaded group; returns early if the
     * item is not found in that language group.
     */
    public final void markDownloaded(BibleItemDto item) {
        int index1 = adapter.getGroupTitles().indexOf(item.getLanguage());
        // Works on a copy so the adapter's list changes only through setChildren.
        List<BibleItemDto> item1 = new ArrayList<>(adapter.getGroupChildren().get(index1));
        int index = -1;
        for (int i = 0; i < item1.size(); i++) {
            if (item1.get(i).getId().equals(item.getId())) {
                index = i;
            }
        }
        if (index == -1) {
            return;
        }
        item1.remove(index);
        if (!downloadedIds.contains(item.getId())) downloadedIds.add(item.getId());
        // An emptied language group is removed so no header is left without children; the
        // downloaded group, if present, stays at index 0.
        if (item1.isEmpty()) {
            adapter.removeGroup(index1);
        } else {
            adapter.setChildren(index1, item1);
        }
        // Appends to the existing downloaded group, or creates it at index 0 and expands it.
        if (adapter.hasDownloaded()) {
            item1 = new ArrayList<>(adapter.getGroupChildren().get(0));
            item1.add(item);
            adapter.setChildren(0, item1);
        } else {
            List<BibleItemDto> newList = new ArrayList<>();
            newList.add(item);
            adapter.prependGroup(newList, getString(R.string.already_download));
            dicList.expandGroup(0);
            adapter.setHasDownloaded(true);
        }
        // When this is the only downloaded dictionary, its id is saved through saveDictionaryRead.
        if (adapter.getGroupChildren().get(0).size()==1){
            PersonPre.saveDictionaryRead(item.getId());
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * position indexes group 0, the downloaded group, which must exist; deletes the .db and its
     * journal, then puts the item back into its language group.
     */
    public final void deleteDictionary(int position) {
        List<BibleItemDto> item = new ArrayList<>(adapter.getGroupChildren().get(0));
        BibleItemDto bibleItemDto = item.remove(position);
        File f = new File(DownloadUtils.downDictionary + "/" + bibleItemDto.getId() + ".db");
        File journal = new File(DownloadUtils.downDictionary + "/" + bibleItemDto.getId() + ".db-journal");
        if (f.exists()) {
            f.delete();
        }
        if (journal.exists()) {
            journal.delete();
        }
        // Group 0 is removed before the language lookup below, so hasDownloaded already
        // reflects the deletion.
        if (item.isEmpty()) {
            adapter.removeGroup(0);
            adapter.setHasDownloaded(false);
            adapter.setEditMode(false);
        } else {
            adapter.setChildren(0, item);
        }
        // A missing language group is recreated: for the current language right after the
        // downloaded group, or at index 0 if none remains; for other languages at the end.
        int index = adapter.getGroupTitles().indexOf(bibleItemDto.getLanguage());
        List<BibleItemDto> newList = new ArrayList<>();
        if (index == -1) {
            newList.add(bibleItemDto);
            if (bibleItemDto.getLanguage().equals(languageName)) {
                if (adapter.hasDownloaded()) {
                    adapter.insertGroup(newList, bibleItemDto.getLanguage(), 1);
                    dicList.expandGroup(1);
                } else {
                    adapter.prependGroup(newList, bibleItemDto.getLanguage());
                    dicList.expandGroup(0);
                }
            } else {
                adapter.addGroup(newList, bibleItemDto.getLanguage());
            }
        } else {
            newList.addAll(adapter.getGroupChildren().get(index));
            newList.add(bibleItemDto);
            adapter.setChildren(index, newList);
        }
        // The id leaves downloadedIds last; nothing above reads the list.
        downloadedIds.remove(bibleItemDto.getId());
    }

    /**
     * Saves the archive as downLoadMain/<id>.7z, reports progress as "down_percent"+id bus
     * messages and in the adapter's percent map, then extracts into the dictionary folder.
     */
    public final void downloadDictionary(BibleItemDto dto) {
        Log.e(logTag, "downLoadUrl: " + dto.getName());
        // The id becomes a file name, so anything but a bare name is rejected before any request
        // is made.
        if (!isPlainFileName(dto.getId())) {
            Log.e(logTag, "invalid dictionary id: " + dto.getId());
            return;
        }
        RequestParams requestParams = new RequestParams(dto.getDownUrl());
        //加入头部referer
        requestParams.setHeader("Referer", "http://app.example");
        requestParams.setSaveFilePath(AppConstants.downLoadMain + "/" + dto.getId() + ".7z");
        //为进度条赋初始值
        EventBus.getDefault().post(new MessageEvent("down_percent" + dto.getId(), "0"));
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
                Log.e(logTag, "onWaiting: 1");
            }

            @Override
            public void onStarted() {
                Log.e(logTag, "onStarted: 1");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                //更新我们的进度条界面
                long proitem = total > 0 ? (current * 100 / total) : 0;
                EventBus.getDefault().post(new MessageEvent("down_percent" + dto.getId(), String.valueOf(proitem)));
                adapter.putLoadPercent(dto.getId(), String.valueOf(proitem) + "%");
            }

            @Override
            public void onSuccess(File result) {
                //成功结束
                //开始解压到指定目录
                Z7ExtractFile.extractFile(result.getPath(), DownloadUtils.downDictionary);
                EventBus.getDefault().post(new MessageEvent("down_percent" + dto.getId(), "done"));
                // markDownloaded also adds the id only if missing, so the list holds no duplicate.
                if (!downloadedIds.contains(dto.getId())) downloadedIds.add(dto.getId());
                try {
                    markDownloaded(dto);
                    adapter.removeLoadPercent(dto.getId());
                    // The archive is deleted 500 ms later through a Handler on the current
                    // thread's looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DownloadUtils.deleteFile(result.getPath());
                        }
                    }, 500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(logTag, "download failed: " + dto.getId(), ex);
                // Clearing the percent stops the row showing progress after a failure.
                adapter.removeLoadPercent(dto.getId());
                showTips(R.string.load_failed);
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
     * Accepts a name only if File.getName returns it unchanged: "abc" passes, "a/b" yields "b" and
     * fails; empty, "." and ".." are excluded explicitly.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && new File(name).getName().equals(name);
    }

    /**
     * show false draws from the DAO cache first and, if that gives no groups or an empty first
     * group, resets the version to -1 so the server sends the full list; show true is
     * pull-to-refresh with progress.
     */
    public final void loadDictionaries(boolean show) {
        if (!show) {
            showDictionaryGroups(DictionaryListDao.getInstance().getAllData());
            if (adapter.getGroupChildren().isEmpty() || adapter.getGroupChildren().get(0).isEmpty()) {
                PersonPre.saveDictionaryVersion(-1);
            }
        }
        int version = PersonPre.getDictionaryVersion();
        UserHttpHelper.getInstace(getContext()).getDictionary(version, new BaseHttpCallBack<BibleBookResponse>(BibleBookResponse.class, getContext()) {
            @Override
            public void onStarted() {
                setShowProgress(show);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object call, BibleBookResponse result) {
                // Only a strictly newer version replaces the cache and redraws; an equal version
                // keeps the current list.
                if (result.getData() != null && result.getData().getVersion() > PersonPre.getDictionaryVersion()) {
                    PersonPre.saveDictionaryVersion(result.getData().getVersion());
                    DictionaryListDao.getInstance().deleteAll();
                    DictionaryListDao.getInstance().saveAllData(result.getData().getItem());
                    showDictionaryGroups(result.getData().getItem());
                }
                // The no-signal view shows whenever no group is left, whether or not the server
                // sent data.
                if (adapter.getGroupChildren().isEmpty()) {
                    noSignalLayout.setVisibility(View.VISIBLE);
                } else {
                    noSignalLayout.setVisibility(View.GONE);
                }
                if (show)
                    refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Merges the saved id array with the .db files on disk: saved [a,b] with a.db and c.db on disk
     * gives [a,c].
     */
    public final void loadLocalDictionaries() {
        downloadedIds.clear();
        File file = new File(DownloadUtils.downDictionary);
        List<String> listId = new ArrayList<>();
        try {
            // A parse failure or null result is caught, leaving both lists empty.
            downloadedIds.addAll(Arrays.asList(gson.fromJson(PersonPre.getDictionaryLoad(), String[].class)));
            // Snapshot, so the loop below can remove from downloadedIds while iterating.
            listId.addAll(downloadedIds);
        }catch (Exception e){
            e.printStackTrace();
        }
        List<String> bids = new ArrayList<>();
        // Without the folder nothing can be downloaded, so the saved ids are reset too.
        if (!file.exists()) {
            adapter.setHasDownloaded(false);
            downloadedIds.clear();
            PersonPre.saveDictionaryLoad("");
        } else {
            for (File f : file.listFiles()) {
                // Matches ".db" names; a ".db-journal" file ends in "journal" and is skipped.
                if (f.getPath().endsWith("db")) {
                    bids.add(DownloadUtils.getFileNameNoEx(f.getName()));
                }
            }
            for (String s : listId) {
                if (!bids.contains(s)) {
                    downloadedIds.remove(s);
                }
            }
            for (String s : bids) {
                if (!downloadedIds.contains(s)) {
                    downloadedIds.add(s);
                }
            }
            if (downloadedIds.isEmpty()) {
                adapter.setHasDownloaded(false);
            } else {
                adapter.setHasDownloaded(true);
            }
        }
    }

    public final void initRefreshLayout() {
        // These ClassicsHeader fields are static, so the texts apply to every such header in the
        // app.
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.pull_refresh_bible_list);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.pull_refresh_bible_list);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.pull_refresh_bible_list);
        refreshLayout.setDragRate(0.4f);//显示下拉高度/手指真实下拉高度=阻尼效果
        refreshLayout.setHeaderHeight(80);//头部高度80
        refreshLayout.setHeaderMaxDragRate(2.5f);//最大显示下拉高度/Header标准高度;
        refreshLayout.setHeaderTriggerRate(1f);//触发刷新距离 With Header Rate
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()).setDrawableSize(0).setEnableLastTime(false).setArrowDrawable(null));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting to -1 makes any server version newer, so a refresh always replaces the
                // cache.
                PersonPre.saveDictionaryVersion(-1);
                loadDictionaries(true);
            }
        });
    }

    /**
     * min and max both 0 means no bound; otherwise both are exclusive: min 10, max 20 accepts
     * versionCode 11 to 19.
     */
    public boolean isVersionInRange(int min, int max) {
        if (min == 0 && max == 0) {
            return true;
        }
        return getPackageInfo2().versionCode < max && getPackageInfo2().versionCode > min;
    }

    public final boolean isDictionaryVisible(BibleItemDto item) {
        // Visible only when shows is 0 and the app version lies in the item's range.
        return item.getShows() == 0 && isVersionInRange(item.getOsgt(), item.getOslt());
    }

    /**
     * Titles run: downloaded group, then the current language, then other languages in first-seen
     * order; empty groups are then dropped.
     */
    public final void showDictionaryGroups(List<BibleItemDto> result) {
        if (result == null) {
            return;
        }
        List<String> list = new ArrayList<>();
        int fistCount = 0;
        if (!downloadedIds.isEmpty()) {
            list.add(getString(R.string.already_download));
            fistCount = 1;
        }
        for (int i = 0; i < result.size(); i++) {
            if (isDictionaryVisible(result.get(i))) {
                if (!list.contains(result.get(i).getLanguage())) {
                    if (!downloadedIds.contains(result.get(i).getLanguage())) {
                        if (languageName.equals(result.get(i).getLanguage())) {
                            // Inserted at fistCount so it follows the downloaded title: "Deutsch"
                            // then "English" as current gives [downloaded, English, Deutsch].
                            list.add(fistCount, result.get(i).getLanguage());
                        } else {
                            list.add(result.get(i).getLanguage());
                        }
                    }
                }
            }
        }
        List<List<BibleItemDto>> items = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            List<BibleItemDto> item = new ArrayList<>();
            // The downloaded group takes every result item whose id is downloaded, regardless of
            // visibility.
            if (i == 0 && fistCount != 0) {
                for (int i1 = 0; i1 < result.size(); i1++) {
                    if (downloadedIds.contains(result.get(i1).getId())) {
                        item.add(result.get(i1));
                    }
                }
            } else {
                for (int i1 = 0; i1 < result.size(); i1++) {
                    if (isDictionaryVisible(result.get(i1))) {
                        if (list.get(i).equals(result.get(i1).getLanguage())) {
                            if (!downloadedIds.contains(result.get(i1).getId())) {
                                item.add(result.get(i1));
                            }
                        }
                    }
                }
            }
            items.add(item);
        }
        // Only non-empty groups reach the adapter, so its indices count non-empty groups only.
        List<String> names1 = new ArrayList<>();
        List<List<BibleItemDto>> items1 = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty()) {
                names1.add(list.get(i));
                items1.add(items.get(i));
            }
        }
        adapter.setGroupList(names1);

        adapter.setChildList(items1);
        // items.get(0) is read only when fistCount is non-zero, so an empty items list never
        // reaches it.
        adapter.setHasDownloaded(fistCount != 0 && !items.get(0).isEmpty());
        // All groups start expanded.
        for (int i = 0; i < names1.size(); i++) {
            dicList.expandGroup(i);
        }
    }
}
