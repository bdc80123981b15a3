/*
 * Shows the Bible annotation packages on the resource screen as two parts: a reorderable,
 * deletable list of downloaded packages and a list of packages not yet downloaded, grouped by
 * language. Loading follows a fixed path: fetchOnlineList sends the cached list version and caches
 * any newer list, loadLocalData rebuilds annotationList, downloadedList and selectedIds from the
 * cache and empties the grouping maps, loadDownloadedList reconciles the saved IDs with the .db
 * files on disk, and refreshAnnotationList regroups the items and feeds the adapters. A download
 * goes through requestDownloadPermission, then downloadAnnotation, which fetches a .7z archive and
 * extracts it, then finishDownload. progressMap is shared between the download callbacks and the
 * row binder, and both downloadedIds and the cached lists are saved through PersonPre after each
 * change. loadLocalData has to run before refreshAnnotationList, because refreshAnnotationList
 * appends into the maps that loadLocalData recreates.
 */
package com.calmenia.biblevip.mine.resource;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelbetec.gesturerecycler.GestureAdapter;
import com.pelbetec.gesturerecycler.GestureManager;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.data.entity.LanguageEntity;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.mine.resource.adapter.AnnotationNDownloadAdapter;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.FullyLinearLayoutManager;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.inter.RecycleClickListener;
import com.calmenia.biblevip.view.CustomLinearLayoutManager;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.bible.BibleAnnotationDto;
import com.calmenia.httplib.resp.BibleAnnotationResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The host activity is cast to ResourceManageActivity in onCreateView, and pull-to-refresh reaches
 * this fragment through onRefresh.
 */
public class AnnotationRFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Blocks a second pull-to-refresh until the 2 second reset posted in onRefresh has run.
     */
    public boolean refreshing = false;
    //已下载列表展开状态图标
    public ImageView loadStatusIcon;

    public RecyclerView topRecycler;
    //已下载列表的适配器
    public AnnotationNDownloadAdapter downloadAdapter;
    /**
     * Holds the IDs of downloaded annotations in display order; it is saved as a JSON string array
     * after every add, delete, reorder or reconcile.
     */
    public List<String> downloadedIds =new ArrayList<>();
    //下载的注释列表
    public RecyclerView downloadRecycler;
    //语种分组横向列表
    public RecyclerView listRecycler;
    //未下载注释列表
    public RecyclerView languageRecycler;

    public LinearLayout headerLayout, unloadLayout, topLayout, listLayout;
    public LinearLayout downloadLayout;
    public ImageView deleteModeIcon;
    public TextView cancelDeleteText;
    // 最新注释列表
    public List<BibleAnnotationDto> annotationList;
    //下载成功的注释列表
    public List<BibleAnnotationDto> downloadedList;
    //注释对应的最新版本号
    public Map<String, Long> versionMap;
    //按语种  组 分类后的 列表
    public Map<String, List<BibleAnnotationDto>> groupedAnnotations;
    /**
     * Loaded from the saved annotation select list and handed to downloadAdapter; falls back to an
     * empty list when the stored JSON gives null.
     */
    public List<String> selectedIds;
    public List<LanguageEntity> languageList;
    /**
     * Contains only language group keys that have at least one item in groupedAnnotations, in the
     * user's language order.
     */
    public List<String> languageGroups;
    /**
     * Key into groupedAnnotations for the group shown in languageRecycler; sortLanguageGroups sets
     * it to the first group, and tapping a tab changes it.
     */
    public String selectedLanguage;
    public NestedScrollView bodyScroll;
    public TextView unDownloadText;
    /**
     * Maps an annotation ID to its row status text, first a loading string and then a percentage
     * such as "25%"; while a key is present the row counts as downloading and further requests for
     * it are ignored.
     */
    public Map<String, String> progressMap = new HashMap<>();
    public Gson gson;
    public ResourceManageActivity activity;
    public SwipeRefreshLayout refreshLayout;

    /**
     * unDownloadAdapter binds BibleAnnotationDto rows, and languageAdapter binds language group
     * keys and is shared by listRecycler and topRecycler.
     */
    public CommonRecyclerAdapter unDownloadAdapter, languageAdapter;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent payEvent) {
        // Does nothing except throw NullPointerException for a null message, but EventBus.register
        // needs at least one @Subscribe method in the class.
        Objects.requireNonNull(payEvent.getMessage());
    }

    @Override
    public void onDestroyView() {
        // Balances the register call in onCreateView, so events stop reaching this fragment once
        // its views are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        // Throws ClassCastException if the fragment is hosted by any other activity.
        activity = (ResourceManageActivity) getHostActivity();
        // Inflated with no parent, so the root view gets no layout params from the container.
        View a = View.inflate(getContext(), R.layout.fragment_resource_translate, null);
        gson = new Gson();
        downloadRecycler = a.findViewById(R.id.recycle_download);
        listRecycler = a.findViewById(R.id.recycler_list);
        topRecycler = a.findViewById(R.id.recycler_top);
        languageRecycler = a.findViewById(R.id.recycle_language);
        bodyScroll = a.findViewById(R.id.layout_body_scroll);
        headerLayout = a.findViewById(R.id.layout_heard);
        unloadLayout = a.findViewById(R.id.layout_unload);
        topLayout = a.findViewById(R.id.layout_top);
        listLayout = a.findViewById(R.id.layout_list);
        deleteModeIcon = a.findViewById(R.id.img_delete_mode);
        cancelDeleteText = a.findViewById(R.id.tv_cancel_delete_mode);
        downloadLayout = a.findViewById(R.id.layout_download);
        refreshLayout = a.findViewById(R.id.main_refresh);
        refreshLayout.setOnRefreshListener(this);
        unDownloadText = a.findViewById(R.id.tv_un_download);
        a.findViewById(R.id.tv_more_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMoreList();
            }
        });
        a.findViewById(R.id.tv_more_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMoreList();
            }
        });
        deleteModeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete mode swaps the trash icon for the cancel text; the cancel handler below
                // restores both.
                downloadAdapter.setEditMode(true);
                deleteModeIcon.setVisibility(View.GONE);
                cancelDeleteText.setVisibility(View.VISIBLE);
            }
        });
        cancelDeleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadAdapter.setEditMode(false);
                deleteModeIcon.setVisibility(View.VISIBLE);
                cancelDeleteText.setVisibility(View.GONE);
            }
        });
        //图标为是否展开
        loadStatusIcon = a.findViewById(R.id.img_load_statue);
        // Selected means the downloaded list is expanded; each header tap flips this state and
        // shows or hides the list and the trash icon to match.
        loadStatusIcon.setSelected(true);
        a.findViewById(R.id.layout_heard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadStatusIcon.isSelected()) {
                    loadStatusIcon.setSelected(false);
                    downloadRecycler.setVisibility(View.GONE);
                    deleteModeIcon.setVisibility(View.GONE);
                } else {
                    loadStatusIcon.setSelected(true);
                    downloadRecycler.setVisibility(View.VISIBLE);
                    deleteModeIcon.setVisibility(View.VISIBLE);
                }
            }
        });
        //分页索引滑动适配
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This listener needs API 23, so on older devices the two tab rows keep whatever
            // visibility loadLocalData gave them.
            bodyScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The threshold is the combined height of the downloaded list, its header and
                    // the undownloaded header. For example, heights 400 + 60 + 50 give 510: at
                    // scrollY 300 the inline tabs show, and at 600 the pinned topLayout takes
                    // over.
                    if (scrollY<=downloadRecycler.getMeasuredHeight()+headerLayout.getMeasuredHeight()+unloadLayout.getMeasuredHeight()){
                        topLayout.setVisibility(View.INVISIBLE);
                        listLayout.setVisibility(View.VISIBLE);
                    }else{
                        topLayout.setVisibility(View.VISIBLE);
                        listLayout.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
        final TextView mTvMoreResource = a.findViewById(R.id.tv_more_resource);
        mTvMoreResource.setText(R.string.more_translations);
        mTvMoreResource.setVisibility(View.VISIBLE);
        mTvMoreResource.setOnClickListener(view -> openMoreList());
        // initAdapters must run before loadAllData, because the loaders write straight into the
        // adapters.
        initAdapters();
        loadAllData();
        return a;
    }

    /**
     * 删除注释 DB相关文件中,加载列表,下载文件列表
     */
    public void deleteAnnotation(BibleAnnotationDto dto){
        // Flags the host activity that annotation data changed.
        activity.setBibleChanged(true);
        //删除该注释元文件
        File dbFile = new File(DownloadUtils.downAnnotation+"/"+dto.getId()+".db");
        // A .db-journal file can sit next to the database, so it is deleted along with the .db.
        File dbFile2 = new File(DownloadUtils.downAnnotation+"/"+dto.getId()+".db-journal");
        if(dbFile.exists()){
            dbFile.delete();
        }if(dbFile2.exists()) {
            dbFile2.delete();
        }
        //下载列表删除
        downloadedIds.remove(dto.getId());
        // Saves the ID list at once so that a reload cannot bring the deleted entry back.
        PersonPre.saveAnnotationDownList(gson.toJson(downloadedIds));
        //删除本地已完成列表项
        int index = -1;
        // Scans the whole list and keeps the last match; if the ID is not found, the adapter and
        // layout stay as they are.
        for (int i = 0; i < downloadAdapter.getData().size(); i++) {
            BibleAnnotationDto data = downloadAdapter.getData().get(i);
            if(data.getId().equals(dto.getId())){
                index = i;
            }
        }
        if(index!=-1){
            downloadAdapter.deleteAt(index);
            if (downloadAdapter.getData().isEmpty()) {
                downloadLayout.setVisibility(View.GONE);
            }else{
                downloadLayout.setVisibility(View.VISIBLE);
            }
        }
        // loadLocalData empties groupedAnnotations before refreshAnnotationList regroups, so the
        // groups are rebuilt rather than appended to twice.
        loadLocalData();
        refreshAnnotationList();
        // Once nothing is downloaded, the stored reading ID is cleared.
        if(downloadedIds.isEmpty()){
            PersonPre.saveAnntaationReadId("");
        }
        showTips(getString(R.string.delete_success));
    }

    /***
     * 确认是否删除
     */
    public final void confirmDelete(BibleAnnotationDto dto){
        // An annotation still in the adapter's selected IDs is not deleted; the user gets a tip
        // and nothing changes.
        if(downloadAdapter.getSelectedIds().contains(dto.getId())){
            showTips(R.string.please_delete_after_select);
            return;
        }
        deleteAnnotation(dto);
    }

    /***
     * 打开更多列表
     */
    public final void openMoreList(){
        // With no list loaded, the cached JSON is cleared so fetchOnlineList drops to version -1
        // and asks for the full list; the more screen only opens on a later tap, once data has
        // arrived.
        if (annotationList == null || annotationList.isEmpty()) {
            PersonPre.saveAllBibleAnnotationList("");
            fetchOnlineList();
            return;
        }
        // The full list, the latest versions and the download progress go to
        // AnnotationLanguageActivity; request code 2017 brings its result back to
        // onActivityResult.
        MyApp.getDataMessenger().putData("AllList", annotationList);
        MyApp.getDataMessenger().putData("allBibleVersion", versionMap);
        MyApp.getDataMessenger().putData("percentMap", progressMap);
        startActivityResult(2017, AnnotationLanguageActivity.class);
        new FirebaseUtils(activity).doLogEvent("page_source_comm_more");
    }

    /**
     * 下载文件
     */
    public final void downloadAnnotation(final BibleAnnotationDto dto) {
        // The space check is repeated here because this method can be reached other than through
        // requestDownloadPermission.
        if(!DownloadUtils.hasEnoughSpace()){
            showTips(R.string.your_space_full);
            return;
        }
        // The status entry is added before the request starts, so the row shows loading at once
        // and requestDownloadPermission ignores repeat taps.
        progressMap.put(dto.getId(), getString(R.string.in_loading_list));
        unDownloadAdapter.notifyDataSetChanged();
        RequestParams params = new RequestParams(dto.getDownUrl());
        params.setHeader("Referer", "http://bible-app.example");
        // The archive is saved as <id>.7z in the annotation folder; extraction writes to the same
        // folder, where loadDownloadedList looks for files ending in db.
        params.setSaveFilePath(DownloadUtils.downAnnotation + "/" + dto.getId() + ".7z");
        org.xutils.x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }
            @Override
            public void onError(Throwable arg0, boolean arg1) {
                // Removing the entry makes the row downloadable again after a network error.
                progressMap.remove(dto.getId());
                unDownloadAdapter.notifyDataSetChanged();
            }
            @Override
            public void onFinished() {
            }
            @Override
            public void onLoading(long arg0, long arg1, boolean arg2) {
                // arg0 is the total size and arg1 the bytes done; multiplying before dividing
                // keeps precision, and a zero total gives 0 instead of dividing by zero. For
                // example, 500,000 of 2,000,000 bytes gives 25%.
                int progress = arg0 > 0 ? (int) (arg1 * 100 / arg0) : 0;
                progressMap.put(dto.getId(), progress + "%");
                unDownloadAdapter.notifyDataSetChanged();
            }
            @Override
            public void onStarted() {
            }
            @Override
            public void onSuccess(final File arg0) {
                //解压文件到注释目录下
                try {
                    // On successful extraction the .7z archive is deleted and the item is recorded
                    // as downloaded. On failure the list version is reset to -1, so the next fetch
                    // pulls the full list, and the row can be downloaded again.
                    Z7ExtractFile.extractFile(getHostActivity(), arg0.getPath(), DownloadUtils.downAnnotation,
                            new Z7ExtractFile.ExtractFileListener() {
                                @Override
                                public void onSucceed() {
                                    // The archive is deleted only after it has been extracted
                                    // successfully.
                                    DownloadUtils.deleteFile(arg0.getPath());
                                    try {
                                        // Exceptions from finishDownload are printed and
                                        // swallowed, so a failed bookkeeping step leaves the
                                        // extracted files on disk.
                                        finishDownload(dto);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError() {
                                    PersonPre.saveBibleAnnotation(-1);
                                    progressMap.remove(dto.getId());
                                    unDownloadAdapter.notifyDataSetChanged();
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onWaiting() {
            }
        });
    }

    /**
     * Records an extracted annotation as downloaded and takes it out of the undownloaded list.
     */
    public final void finishDownload(final BibleAnnotationDto dto) {
        //完成单个注释文件下载
        FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
        // The analytics event carries the annotation ID and name.
        firebaseUtils.getBundle().putString("dataid", dto.getId());
        firebaseUtils.getBundle().putString("title", dto.getName());
        firebaseUtils.doLogEvent("event_source_comm_down");

        //设置下载列表ID
        downloadAdapter.addAnnotation(dto);
        // The layout is updated after a one second delay instead of at once; with a non-empty
        // list, the header and the downloaded section become visible.
        new Handler().postDelayed(() -> {
            if (downloadAdapter.getData().isEmpty()) {
                headerLayout.setVisibility(View.GONE);
                headerLayout.setVisibility(View.GONE);
            } else {
                headerLayout.setVisibility(View.VISIBLE);
                downloadLayout.setVisibility(View.VISIBLE);
            }
        }, 1000);
        //设置已下载ID
        downloadedIds.add(dto.getId());
        // Saved after the add, so loadDownloadedList finds this ID together with its .db file.
        PersonPre.saveAnnotationDownList(gson.toJson(downloadedIds));
        //删除列表项
        progressMap.remove(dto.getId());
        // Dropping the progress entry removes the percentage text from the row before the row
        // itself is removed.
        unDownloadAdapter.notifyDataSetChanged();
        // Only the currently selected language group is rebuilt without the finished ID;
        // refreshDisplayList then redraws the undownloaded list from that group.
        List<BibleAnnotationDto> newlist = new ArrayList<>();
        List<BibleAnnotationDto> temp = groupedAnnotations.get(selectedLanguage);
        for (BibleAnnotationDto data : temp) {
            if (!data.getId().equals(dto.getId())) {
                newlist.add(data);
            }
        }
        groupedAnnotations.put(selectedLanguage, newlist);
        refreshDisplayList();
    }

    /***
     * 请求下载许可,允许后开始下载
     */
    public final void requestDownloadPermission(BibleAnnotationDto dto) {
        // A download already in progress for this ID ends the call silently.
        if(progressMap.containsKey(dto.getId())){
            return;
        }
        if(!DownloadUtils.hasEnoughSpace()){
            showTips(R.string.your_space_full);
            return;
        }
        // Asks the server for permission, passing the user ID or, for users who are not signed in,
        // the device UUID, along with the current language ISO, the device class ("a200" for pads,
        // "a100" otherwise) and the version name with "/b" added.
        UserHttpHelper.getInstace(getContext()).getBibleDown(2, dto.getId(), TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(getContext()).getDeviceUuid().toString() : PersonPre.getUserID()
                , LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), JudgeUtils.isPad(getContext()) ? "a200" : "a100",
                getPackageInfo2().versionName+"/b", new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
                    @Override
                    public void onResultSuccess(Object tag, CommonResponse data) {
                        // A data value of 1 allows the download; any other value shows an error
                        // tip.
                        if(data.getData()==1){//允许下载
                            downloadAnnotation(dto);
                        }else{
                            showTips(getString(R.string.request_wrong));
                        }
                    }
                });
        // The item's tip dialog appears right away, independent of the asynchronous permission
        // reply.
        if (!TextUtils.isEmpty(dto.getTips())) {
            DialogHelper.showConfirmDialog(getContext(), dto.getTips(), getString(R.string.i_know_that));
        }
    }

    /***
     * 搜索注释
     * @param resCode 兑换码或名称关键字
     */
    public void searchAnnotation(String resCode) {
        // Searching needs the loaded list; with none, the call returns without dismissing any
        // dialog.
        if(annotationList ==null||annotationList.isEmpty()){
            return;
        }
        activity.setBibleChanged(true);
        BibleAnnotationDto readDto = null;
        DialogHelper.dismiss();
        List<BibleAnnotationDto> researchList = new ArrayList<>();
        for (BibleAnnotationDto dto : annotationList) {
            // An exact exchange-code match wins over name matches; if several items share the
            // code, the last one wins. The name test is a case-sensitive substring match.
            if (dto.getExcode().equals(resCode) && !TextUtils.isEmpty(resCode)) {
                readDto = dto;
            }
            if (dto.getName().contains(resCode)) {
                researchList.add(dto);
            }
        }
        // Precedence: a code match opens the detail screen; otherwise no name match shows an error
        // tip, exactly one name match opens its detail, and two or more open the list screen.
        if (readDto != null) {
            MyApp.getDataMessenger().putData("BibleAnnotationDto", readDto);
            startActivityResult(2017, AnnotationDetailActivity.class);
        } else if (researchList.isEmpty()) {
            showTips(getString(R.string.exchange_code_wrong));
        } else if (researchList.size() == 1) {
            MyApp.getDataMessenger().putData("BibleAnnotationDto", researchList.get(0));
            startActivityResult(2017, AnnotationDetailActivity.class);
        } else {
            MyApp.getDataMessenger().putData("gjzList", researchList);
            startActivityResult(2017, AnnotationSQActivity.class);
        }
    }

    /**
     * 加载已下载
     */
    public final void loadDownloadedList() {
        // Rebuilds downloadedIds from the saved list, then makes it agree with the files on disk.
        this.downloadedIds.clear();
        File file = new File(DownloadUtils.downAnnotation);
        List<String> ids = new ArrayList<>();
        String localIds = "";
        List<String> localFiles = new ArrayList<>();
        try {
            //已保存的下载ID列表
            localIds = PersonPre.getAnnotationDownList();
            // A missing or malformed stored value is caught and printed, leaving both lists empty.
            downloadedIds.addAll(Arrays.asList(gson.fromJson(localIds, String[].class)));
            ids.addAll(downloadedIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without the annotation folder, localFiles stays empty, so the loop below removes every
        // saved ID.
        if (!file.exists()){
            downloadAdapter.clearSelection();
        }else{
            for (File child:file.listFiles()){
                // Collects IDs from files whose names end in "db", with the extension stripped by
                // getFileNameNoEx; .7z and .db-journal files do not match.
                if(child.getPath().endsWith("db")){
                    localFiles.add(DownloadUtils.getFileNameNoEx(child.getName()));
                }
            }
        }
        // Loops over the copy in ids so that removing from downloadedIds cannot break the loop.
        for (String id : ids) {
            if (!localFiles.contains(id)) {
                downloadedIds.remove(id);
            }
        }
        //从本地文件中同步下载记录
        for (String id : localFiles) {
            if (!downloadedIds.contains(id)) {
                downloadedIds.add(id);
            }
        }
        // The reconciled list is saved back, so the stored IDs match the .db files.
        PersonPre.saveAnnotationDownList(gson.toJson(downloadedIds));
    }

    /***
     * 加载在线注释列表
     */
    public final void fetchOnlineList() {
        // The cached list version is sent so the server can reply with a newer list; an empty
        // cache forces -1, which requests the full list.
        int localVersion = PersonPre.getBibleAnnotation();
        if (TextUtils.isEmpty(PersonPre.getllBibleAnnotationList())) {
            PersonPre.saveBibleAnnotation(-1);
            localVersion = -1;
        }
        UserHttpHelper.getInstace(getContext()).findBibleComment(localVersion, new BaseHttpCallBack<BibleAnnotationResponse>(BibleAnnotationResponse.class, getContext()) {
            @Override
            public void onStarted() {
                // When a cached version exists, the progress indicator is turned off so the
                // refresh runs in the background.
                if (PersonPre.getBibleAnnotation() != -1) {
                    setShowProgress(false);
                }
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, BibleAnnotationResponse data) {
                if (data.getData() != null) {
                    // Only a strictly newer version replaces the saved version and cached list;
                    // loadLocalData then rereads that cache, so annotationList ends up as the
                    // stored copy.
                    if (data.getData().getVersion() > PersonPre.getBibleAnnotation()) {
                        PersonPre.saveBibleAnnotation(data.getData().getVersion());
                        PersonPre.saveAllBibleAnnotationList(gson.toJson(data.getData().getItem()));
                        annotationList = data.getData().getItem();
                    }
                    loadLocalData();
                    loadDownloadedList();
                }
                // Runs even when the response has no data, regrouping whatever annotationList
                // already holds.
                refreshAnnotationList();

            }
        });
    }

    public final void loadAllData() {
        // When offline, the cache is shown immediately; the online fetch is still made afterwards
        // in both cases.
        if (!Tools.isNetworkAvailable(getHostActivity())) {
            loadLocalData();
            loadDownloadedList();
            refreshAnnotationList();
        }
        fetchOnlineList();
    }

    @SuppressLint("SetTextI18n")
    public final void initAdapters() {
        downloadAdapter = new AnnotationNDownloadAdapter(getContext());
        // For this adapter, the position argument is passed to handleItemClick as an action code
        // and not used as a row index.
        downloadAdapter.setClickListener(new RecycleClickListener<BibleAnnotationDto>() {
            @Override
            public void onItemClick(BibleAnnotationDto dto, int position) {
                handleItemClick(dto, position);
            }

            @Override
            public boolean onItemLongClick(BibleAnnotationDto dto) {
                // A long press deletes the item through confirmDelete.
                activity.setBibleChanged(true);
                confirmDelete(dto);
                return true;
            }
        });
        FullyLinearLayoutManager fullyLinearLayoutManager = new FullyLinearLayoutManager(getContext());
        // Scrolling is disabled so the list lays out at full height inside bodyScroll.
        fullyLinearLayoutManager.setScrollEnabled(false);
        downloadRecycler.setLayoutManager(fullyLinearLayoutManager);
        downloadRecycler.setAdapter(downloadAdapter);
        // Long-press dragging reorders the downloaded items; swiping is disabled.
        new GestureManager.Builder(downloadRecycler).setSwipeEnabled(false).setLongPressDragEnabled(true).setLongPressDragEnabled(true).build();
        downloadAdapter.setDataChangeListener(new GestureAdapter.OnDataChangeListener<BibleAnnotationDto>() {
            @Override
            public void onItemReorder(BibleAnnotationDto data, int fromPos, int toPos) {
                activity.setBibleChanged(true);
                // After a drag, downloadedIds is rebuilt in the new order and both the ID list and
                // the full item list are saved; downloadedList is then reread from that JSON so it
                // follows the adapter's order.
                downloadAdapter.removeStaleSelections();
                downloadedIds.clear();
                for (BibleAnnotationDto dto : downloadAdapter.getData()) {
                    downloadedIds.add(dto.getId());
                }
                PersonPre.saveAnnotationDownList(gson.toJson(downloadedIds));
                PersonPre.saveAnnotationDownList2(gson.toJson(downloadAdapter.getData()));
                String down2 = PersonPre.getAnnotationDownList2();
                downloadedList = Tools.getJson2ArrayList(down2, new TypeToken<List<BibleAnnotationDto>>() {
                }.getType());
                downloadAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemRemoved(BibleAnnotationDto data, int position) {

            }
        });

        unDownloadAdapter = new CommonRecyclerAdapter<BibleAnnotationDto>(getContext(), R.layout.item_translat_undown) {
            @Override
            public void convert(ViewHolder holder, BibleAnnotationDto dto, int i) {
                // Each bind recolours the row for dark or light mode and the style colour, then
                // applies the skin.
                TextView itemName = holder.getView(R.id.un_down_name);
                TextView itemLabel = holder.getView(R.id.un_down_label_name);
                ImageView downloadIcon = holder.getView(R.id.download_icon);
                TextView downloadingText = holder.getView(R.id.downloading_text);
                TextView itemSize = holder.getView(R.id.bible_language);
                View itemLine = holder.getView(R.id.bottom_line);
                TextView hotText = holder.getView(R.id.load_hot);
                ImageView hotIcon = holder.getView(R.id.hot_star);
                ImageView voiceIcon = holder.getView(R.id.has_voice);
                String downIcon = "download_ing_" + PersonPre.getStyleColor();
                int downresource = UIUtils.getResId(mContext, downIcon);
                downloadIcon.setImageResource(PersonPre.getDark() ? R.drawable.new_bible_load_dark : downresource);//加载 状态的黑夜日间模型
                itemName.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                itemLabel.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                itemSize.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                itemLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
                hotText.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                SkinManager.getInstance().injectSkin(holder.itemView);//更换皮肤
                itemName.setText(dto.getName());
                itemSize.setText(dto.getSize());
                //是否正在下载
                if (progressMap.containsKey(dto.getId())) {
                    downloadingText.setVisibility(View.VISIBLE);
                    downloadingText.setText(progressMap.get(dto.getId()));
                    downloadIcon.setSelected(true);
                } else {
                    downloadingText.setVisibility(View.GONE);
                    downloadIcon.setSelected(false);
                }
                //设置下载图标
                String img = "new_bible_load_" + PersonPre.getStyleColor();
                int resource = UIUtils.getResId(mContext, img);
                // This second setImageResource replaces the icon set a few lines above, so the
                // download icon shown is the new_bible_load_ one.
                downloadIcon.setImageResource(PersonPre.getDark() ? R.drawable.new_bible_load_dark : resource);//加载 状态的黑夜日间模型
                downloadIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the icon starts a download; tapping anywhere else on the row
                        // opens the detail screen.
                        requestDownloadPermission(dto);//下载列表元数据
                    }
                });
                itemName.setTextColor(getHostActivity().getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                itemSize.setTextColor(getHostActivity().getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                downloadingText.setTextColor(UIUtils.getStyleColor(getHostActivity()));
                itemLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
                // The divider is hidden only under the last row.
                if (i == mDatas.size() - 1) {
                    itemLine.setVisibility(View.GONE);
                } else {
                    itemLine.setVisibility(View.VISIBLE);
                }
                hotText.setTextColor(getHostActivity().getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                itemLabel.setText("(" + dto.getNameMin() + ")");
                // Heat values 1 to 10 pick the matching rating drawable; for example, 4 picks
                // "rating_start_4". Zero, negative values and values above 10 fall back to
                // rating_start_1.
                if (dto.getHots() > 0 && dto.getHots() < 11) {
                    hotIcon.setImageResource(UIUtils.getResId(getHostActivity(), "rating_start_" + dto.getHots()));
                } else {
                    hotIcon.setImageResource(R.drawable.rating_start_1);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyApp.getDataMessenger().putData("BibleAnnotationDto", dto);
                        startActivityResult(2017, AnnotationDetailActivity.class);
                    }
                });
            }
        };
        CustomLinearLayoutManager manager = new CustomLinearLayoutManager(getContext());
        manager.setScrollEnabled(false);
        // The layout manager is set with scrolling off, so the list scrolls with bodyScroll.
        languageRecycler.setAdapter(unDownloadAdapter);
        languageRecycler.setLayoutManager(manager);


        languageAdapter = new CommonRecyclerAdapter<String>(getContext(), R.layout.item_header_language) {
            @Override
            public int getItemCount() {
                // At most three language tabs show; with five groups, the first three in
                // languageGroups appear and the rest are reached through openMoreList.
                return mDatas.size() > 3 ? 3 : mDatas.size();
            }

            @Override
            public void convert(final ViewHolder holder, final String lang, final int i) {
                TextView mTvLanguage = holder.getView(R.id.tv_language);
                // The typeface is reset on every bind because holders are reused, and only the
                // selected tab is then made bold.
                mTvLanguage.setTypeface(Typeface.DEFAULT);
                mTvLanguage.setText(LanguageUtil.getLanguageGroupTitle(lang, languageType, false));
                holder.setTextColor2(R.id.tv_language, ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_666_color_dark : R.color.text_666_color_light));
                // The first tab hides its left spacer and the third, the last visible, hides its
                // divider.
                if (i == 0) {
                    holder.setVisibility2(R.id.view_left, View.GONE);
                } else {
                    holder.setVisibility2(R.id.view_left, View.VISIBLE);
                }
                if (i == 2) {
                    holder.setVisibility2(R.id.view_line, View.GONE);
                } else {
                    holder.setVisibility2(R.id.view_line, View.VISIBLE);
                }
                String colorName = "bible_color_" + PersonPre.getStyleColor();
                int textColor = UIUtils.getColorId(mContext, colorName);
                // The selected tab uses the style colour, or select_dark in dark mode, and is
                // bold; the others keep the gray set above.
                if (lang.equals(selectedLanguage)) {
                    mTvLanguage.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.select_dark : textColor));
                    mTvLanguage.setTypeface(Typeface.DEFAULT_BOLD);
                }
                holder.getView(R.id.view_line).setBackgroundColor(ContextCompat.getColor(AnnotationRFragment.this.getContext(), PersonPre.getDark() ? R.color.stick_dark : R.color.stick_light));
                holder.setItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Because the adapter is shared, this notifyDataSetChanged redraws both
                        // tab rows.
                        selectedLanguage = lang;
                        refreshDisplayList();
                        notifyDataSetChanged();
                    }
                });
            }
        };
        // An array lets each anonymous listener refer to the other one.
        RecyclerView.OnScrollListener scrollListener[] = new RecyclerView.OnScrollListener[2];
        listRecycler.setAdapter(languageAdapter);
        listRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Both horizontal recyclers use the same adapter instance, so they always show the same
        // tabs.
        topRecycler.setAdapter(languageAdapter);
        topRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // 两个语种横向列表同步滚动
        scrollListener[0] = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The partner listener is detached during scrollBy; otherwise scrolling one row
                // would scroll the other, which would scroll the first again without end.
                topRecycler.removeOnScrollListener(scrollListener[1]);
                topRecycler.scrollBy(dx, dy);
                topRecycler.addOnScrollListener(scrollListener[1]);
            }
        };
        scrollListener[1] = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                listRecycler.removeOnScrollListener(scrollListener[0]);
                listRecycler.scrollBy(dx, dy);
                listRecycler.addOnScrollListener(scrollListener[0]);
            }
        };
        listRecycler.addOnScrollListener(scrollListener[0]);
        topRecycler.addOnScrollListener(scrollListener[1]);
    }


    /***
     * 加载注释下载列表
     */
    public final void loadLocalData() {
        String listJson = PersonPre.getllBibleAnnotationList();
        // With no cached list JSON, annotationList becomes an empty list and the undownloaded
        // section is hidden.
        if (!TextUtils.isEmpty(listJson)) {
            annotationList = Tools.getJson2ArrayList(listJson, new TypeToken<List<BibleAnnotationDto>>() {
            }.getType());
        } else {
            annotationList = new ArrayList<>();
        }
        if (annotationList.isEmpty()) {
            unloadLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
        } else {
            unloadLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.VISIBLE);
        }
        //加载已下载的注释列表
        String down2 = PersonPre.getAnnotationDownList2();
        // The downloaded list is read from its own saved JSON; a null result is replaced by an
        // empty list.
        downloadedList = Tools.getJson2ArrayList(down2, new TypeToken<List<BibleAnnotationDto>>() {
        }.getType());
        if (downloadedList == null) {
            downloadedList = new ArrayList<>();
        }
        // The downloaded header is shown only when at least one downloaded item exists.
        if (downloadedList.isEmpty()) {
            headerLayout.setVisibility(View.GONE);
        } else {
            headerLayout.setVisibility(View.VISIBLE);
        }
        String selectitems = PersonPre.getAnnotationSelectList();
        selectedIds = Tools.getJson2ArrayList(selectitems, new TypeToken<List<String>>() {
        }.getType());
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }

        // All three collections start empty here, and refreshAnnotationList and sortLanguageGroups
        // fill them.
        versionMap = new HashMap<>();
        groupedAnnotations = new HashMap<>();
        languageGroups = new ArrayList<>();
    }

    /**
     * 按用户语种顺序整理语种分组
     */
    public final void sortLanguageGroups() {
        try {
            String languageSortJson = PersonPre.getLanguageUserAnnotation();
            List<String> languageSortCodes = new ArrayList<>();
            if (!TextUtils.isEmpty(languageSortJson)) {
                // The user's saved language order, when present, decides the tab order.
                languageSortCodes = Tools.getJson2ArrayList(languageSortJson, new TypeToken<List<String>>() {
                }.getType());
            }
            List<String> sortedGroups = LanguageUtil.sortLanguageGroup(languageSortCodes, languageType);
            languageGroups = new ArrayList<>();
            for (String code : sortedGroups) {
                // Only language codes that have items are kept; for example, if the order is [en,
                // fr, other] and only en and other have items, the tabs become [en, other] and en
                // is selected.
                if (groupedAnnotations.containsKey(code)) {
                    languageGroups.add(code);
                }
            }
            if (!languageGroups.isEmpty()) {
                selectedLanguage = languageGroups.get(0);
            }
        } catch (Exception e) {
            // Any failure while sorting leaves no tabs and an empty selection.
            selectedLanguage = "";
            languageGroups = new ArrayList<>();
        }
        // The visible list is rebuilt before the tabs, so both show the same selected group.
        refreshDisplayList();
        languageAdapter.cleanData();
        languageAdapter.addData(languageGroups);
    }

    /***
     * 不将已下载的注释添加到未下载列表中
     */
    public final void refreshAnnotationList() {
        languageList = new ArrayList<>();
        // ISO codes listed here get their own group, and every other item goes into the "other"
        // group.
        List<String> languageIso = LanguageUtil.getLanguageGroupIso(this.languageType);
        // With no list, the method returns before the grouped lists, the versions and the
        // downloaded adapter are touched.
        if (this.annotationList == null || this.annotationList.isEmpty()) {
            return;
        }
        for (BibleAnnotationDto dto : this.annotationList) {
            // The latest version is recorded for every item, hidden ones included, so the
            // downloaded adapter can compare versions.
            this.versionMap.put(dto.getId(), dto.getVersion());
            // Any non-zero shows value hides the item.
            if (dto.getShows() != 0) {
                continue;//不显示
            }
            if (!isVersionCompatible(dto.getOsgt(), dto.getOslt())) {
                continue;//不兼容当前版本
            }
            String iso = dto.getIso();
            List<BibleAnnotationDto> groupList;
            if (languageIso.contains(iso)) {
                groupList = this.groupedAnnotations.get(iso);
            } else {
                groupList = this.groupedAnnotations.get("other");
            }
            if (groupList == null) {
                groupList = new ArrayList<>();
            }
            boolean isDownloaded = false;
            // Items already in downloadedList are skipped by ID. For example, downloaded {A, B}
            // and online {A, C} puts only C into a group.
            for (BibleAnnotationDto down : downloadedList) {
                if (down.getId().equals(dto.getId())) {
                    isDownloaded = true;//下载已存在下载列表中不用追加
                }
            }
            if (isDownloaded) {
                continue;
            }
            groupList.add(dto);
            if (languageIso.contains(iso)) {
                groupedAnnotations.put(iso, groupList);
            } else {
                groupedAnnotations.put("other", groupList);
            }
        }
        sortLanguageGroups();
        downloadAdapter.setLatestVersions(versionMap);
        downloadAdapter.setSelectedIds(selectedIds);
        // Sorts by the sorts field, ascending; for example 3, 1, 2 becomes 1, 2, 3, and equal
        // values keep their order because Collections.sort is stable.
        Collections.sort(downloadedList, new Comparator<BibleAnnotationDto>() {
            @Override
            public int compare(BibleAnnotationDto o1, BibleAnnotationDto o2) {
                return o1.getSorts() > o2.getSorts() ? 1 : (o1.getSorts() < o2.getSorts() ? -1 : 0);
            }
        });
        downloadAdapter.setData(downloadedList);
        // The downloaded section is shown when the adapter has items; this method never hides it.
        if (!downloadAdapter.getData().isEmpty()) {
            downloadLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both limits zero means no limit; otherwise the app's versionCode must lie strictly between
     * them. For example, min 10 and max 20 accept 15 but reject 10 and 20, and max 0 with a
     * non-zero min always rejects.
     */
    public boolean isVersionCompatible(int minVersionCode, int maxVersionCode) {
        if (minVersionCode == 0 && maxVersionCode == 0) {
            return true;
        }
        if (maxVersionCode <= getPackageInfo2().versionCode) {
            return false;
        }
        return minVersionCode < getPackageInfo2().versionCode;
    }

    /***
     * 处理点击事件
     */
    public final void handleItemClick(BibleAnnotationDto dto, int i) {
        // Returns early when isButtonDubleClick500 reports a repeat tap.
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        // Code 0 opens the detail screen; code 2 finishes the host activity with this annotation's
        // ID; any other code does nothing.
        switch (i) {
            case 0:
                MyApp.getDataMessenger().putData("BibleAnnotationDto", dto);
                startActivityResult(2017, AnnotationDetailActivity.class);
                break;
            case 2:
                activity.setBibleChanged(true);
                activity.finishWithAnnotation(dto.getId());
                break;
        }

    }

    /***
     * 刷新展示列表
     */
    public final void refreshDisplayList() {
        // The list is cleared first, so a missing or empty group leaves the undownloaded list
        // empty.
        unDownloadAdapter.cleanData();
        List<BibleAnnotationDto> list = groupedAnnotations.get(selectedLanguage);

        if (list == null || list.isEmpty()) {
            return;
        }
        // Sorts the stored group in place by sorts, so the list kept in groupedAnnotations is
        // reordered as well.
        Collections.sort(list, new Comparator<BibleAnnotationDto>() {
            @Override
            public int compare(BibleAnnotationDto o1, BibleAnnotationDto o2) {
                return o1.getSorts() > o2.getSorts() ? 1 : (o1.getSorts() < o2.getSorts() ? -1 : 0);
            }

        });
        unDownloadAdapter.addData(list);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2017 is the request code used by the detail, search-results and more-list screens alike.
        if (requestCode == 2017 && resultCode == Activity.RESULT_OK) {
            activity.setBibleChanged(true);
            //更新网络数据
            loadAllData();
            // The groups are cleared before refreshAnnotationList so its appends do not duplicate
            // existing items.
            if (groupedAnnotations != null) {
                groupedAnnotations.clear();
            } else {
                groupedAnnotations = new HashMap<>();
            }
            refreshAnnotationList();
            // If AnnotationActivity is still in the app's activity stack, the host is closed after
            // the reload.
            if (AppManager.getAppManager().getGoalActivity(AnnotationActivity.class) != null) {
                activity.finish();
            }
        }
    }

    /**
     * 下拉刷新列表
     */
    @Override
    public void onRefresh() {
        if (refreshing) return;
        refreshing = true;
        // Resetting the cached version to -1 makes this refresh fetch the full list.
        PersonPre.saveBibleAnnotation(-1);
        fetchOnlineList();
        // The spinner stops after a fixed 2 seconds, not when the request finishes, and the
        // re-entry guard is released at the same time.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                refreshing = false;
            }
        }, 2000);
    }
}
