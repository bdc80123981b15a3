/*
 * Shows the dictionary catalogue in two parts: dictionaries already on the device, and the rest
 * grouped by language under tabs. loadDictionaryList shows the cached list from DictionaryListDao,
 * then asks the server and replaces the cache when the server version is newer. Both paths feed
 * setDictionaryList, which builds localList and groupedDictionaries, after which
 * refreshLanguageTabs and refreshSelectedList fill the adapters. Downloads run through xUtils,
 * post per-item progress on EventBus and record it in percentMap, which both row adapters read; a
 * finished archive is unpacked from 7z and the list is reloaded. The row adapters read and call
 * public fields and methods of this fragment, so those fields are shared state.
 */
package com.calmenia.biblevip.mine.resource;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.bibletools.DictionaryDataTools;
import com.calmenia.biblevip.data.entity.LanguageEntity;
import com.calmenia.biblevip.home.activity.BibleBookDetailActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.view.CustomLinearLayoutManager;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleItemDto;
import com.calmenia.httplib.resp.BibleBookResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 词典列表
 */
public class DictionaryRFNragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Dictionaries recorded as downloaded by DictionaryDataTools; starts empty in
     * initRecyclerViews and is replaced on each setDictionaryList.
     */
    public List<BibleItemDto> localList;
    public RecyclerView downloadRecycler;
    public RecyclerView listRecycler;
    public LinearLayout headerLayout;
    public LinearLayout unloadLayout;
    /**
     * Second tab strip pinned at the top; it shares languageAdapter with listRecycler and is shown
     * instead of it once the scroll passes the inline strip.
     */
    public RecyclerView topRecycler;
    public LinearLayout topLayout;
    public LinearLayout listLayout;
    public RecyclerView languageRecycler;
    public NestedScrollView bodyScroll;
    public SwipeRefreshLayout refreshLayout;
    public CommonRecyclerAdapter downloadAdapter;
    public CommonRecyclerAdapter unloadAdapter;
    public CommonRecyclerAdapter languageAdapter;

    /**
     * Group keys that have at least one not-downloaded dictionary, in the user's language order;
     * the tab strips show at most the first three.
     */
    public List<String> sortedLanguageGroups;
    /**
     * Key of the chosen tab group; empty until refreshLanguageTabs picks one.
     */
    public String selectedLanguage = "";
    public List<BibleItemDto> allList;
    /**
     * Group key to visible, not-downloaded dictionaries; HE and GR share the HEGR key, and isos
     * outside the language group list go under other.
     */
    public Map<String, List<BibleItemDto>> groupedDictionaries;
    public DictionaryDataTools dataTools;
    public List<LanguageEntity> languageList;
    /**
     * Dictionary id to progress text such as 25%; an entry exists only while a download or its
     * extraction is under way, and both row adapters show it.
     */
    public Map<String, String> percentMap = new HashMap<>();
    public ImageView loadStatusImage;

    /**
     * When true, loadDictionaryList skips the cache and resets the stored version so the server
     * sends the full list; onRefresh also uses it to ignore repeated pulls.
     */
    public boolean refreshing;
    /**
     * Dictionary id to the version in the latest list, kept for every item, hidden ones included,
     * so DownloadListAdapter can flag an older local copy.
     */
    public Map<String, Long> versionMap;
    public ResourceManageActivity activity;
    public Gson gson;
    public TextView moreResourceText;
    public ImageView deleteModeImage;
    public TextView cancelDeleteText;
    public String selectedDictionaryId = "";
    /**
     * When true, downloaded rows show a delete icon instead of the use button.
     */
    public boolean deleteMode;

    /**
     * Other screens ask for a download by posting down_no_detail_do with the item as JSON in the
     * event's other field; it runs on the main thread because downloadDictionary touches adapters.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        String message = event.getMessage();
        switch (message) {
            case "down_no_detail_do":
                BibleItemDto itemDto = gson.fromJson(event.getOther(), BibleItemDto.class);
                downloadDictionary(itemDto);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onCreateView so the bus keeps no reference to a
        // destroyed view.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_resource_translate, null);
        EventBus.getDefault().register(this);
        // The host must be ResourceManageActivity; the adapters call finishWithDictionary and
        // setBibleChanged on it.
        activity = (ResourceManageActivity) getHostActivity();
        gson = new Gson();
        downloadRecycler = view.findViewById(R.id.recycle_download);
        listRecycler = view.findViewById(R.id.recycler_list);
        topRecycler = view.findViewById(R.id.recycler_top);
        languageRecycler = view.findViewById(R.id.recycle_language);
        bodyScroll = view.findViewById(R.id.layout_body_scroll);
        headerLayout = view.findViewById(R.id.layout_heard);
        // Stays hidden until setDictionaryList finds at least one downloaded dictionary.
        headerLayout.setVisibility(View.GONE);
        unloadLayout = view.findViewById(R.id.layout_unload);
        topLayout = view.findViewById(R.id.layout_top);
        listLayout = view.findViewById(R.id.layout_list);
        deleteModeImage = view.findViewById(R.id.img_delete_mode);
        cancelDeleteText = view.findViewById(R.id.tv_cancel_delete_mode);
        refreshLayout = view.findViewById(R.id.main_refresh);
        refreshLayout.setOnRefreshListener(this);
        loadStatusImage = view.findViewById(R.id.img_load_statue);
        // Selected means the downloaded list is expanded; the header click below flips this state
        // together with the list and the delete-mode icon.
        loadStatusImage.setSelected(true);
        view.findViewById(R.id.layout_heard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadStatusImage.isSelected()) {
                    loadStatusImage.setSelected(false);
                    downloadRecycler.setVisibility(View.GONE);
                    deleteModeImage.setVisibility(View.GONE);
                } else {
                    loadStatusImage.setSelected(true);
                    downloadRecycler.setVisibility(View.VISIBLE);
                    deleteModeImage.setVisibility(View.VISIBLE);
                }
            }
        });
        view.findViewById(R.id.tv_more_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current list, version map and progress map over through the app data
                // messenger; request code 2017 makes onActivityResult reload the list when that
                // screen returns OK.
                MyApp.getDataMessenger().putData("AllList", allList);
                MyApp.getDataMessenger().putData("allBibleVersion", versionMap);
                MyApp.getDataMessenger().putData("percentMap", percentMap);
                startActivityResult(2017, DictionaryLanguageActivity.class);
            }
        });
        view.findViewById(R.id.tv_more_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.getDataMessenger().putData("AllList", allList);
                MyApp.getDataMessenger().putData("allBibleVersion", versionMap);
                MyApp.getDataMessenger().putData("percentMap", percentMap);
                startActivityResult(2017, DictionaryLanguageActivity.class);
            }
        });
        deleteModeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering delete mode rebinds the downloaded rows so each shows a delete icon in
                // place of the use button.
                deleteMode = true;
                downloadAdapter.notifyDataSetChanged();
                deleteModeImage.setVisibility(View.GONE);
                cancelDeleteText.setVisibility(View.VISIBLE);
            }
        });
        cancelDeleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMode = false;
                downloadAdapter.notifyDataSetChanged();
                deleteModeImage.setVisibility(View.VISIBLE);
                cancelDeleteText.setVisibility(View.GONE);
            }
        });
        // View scroll listeners need API 23, so on older devices the pinned tab strip never
        // switches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bodyScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Past the combined height of the downloaded list, header and unload section,
                    // the inline tab strip has scrolled away and the pinned copy takes its place;
                    // e.g. heights 300, 40 and 60 switch at scrollY 401.
                    if (scrollY <= (downloadRecycler.getMeasuredHeight() + headerLayout.getMeasuredHeight() + unloadLayout.getMeasuredHeight())) {
                        topLayout.setVisibility(View.INVISIBLE);
                        listLayout.setVisibility(View.VISIBLE);
                    } else {
                        topLayout.setVisibility(View.VISIBLE);
                        listLayout.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
        moreResourceText = view.findViewById(R.id.tv_more_resource);
        moreResourceText.setText(R.string.more_translations);
        moreResourceText.setVisibility(View.VISIBLE);
        moreResourceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到语言页面
                MyApp.getDataMessenger().putData("AllList", allList);
                MyApp.getDataMessenger().putData("allBibleVersion", versionMap);
                MyApp.getDataMessenger().putData("percentMap", percentMap);
                startActivityResult(2017, DictionaryLanguageActivity.class);
            }
        });
        // Created before loadDictionaryList, whose cached path calls setDictionaryList at once and
        // fills this map.
        versionMap = new HashMap<>();
        // Adapters must exist before loadDictionaryList, since the cached path binds them
        // immediately.
        initRecyclerViews();
        loadDictionaryList();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every screen started here uses 2017, so any OK return reloads the catalogue.
        if (requestCode == 2017 && resultCode == Activity.RESULT_OK) {
            loadDictionaryList();
        }
    }

    // 删除词典
    public final void deleteLocalDictionary(BibleItemDto dto) {
        // The unpacked dictionary is a .db file named by id; its -journal file is removed as well
        // so nothing of it stays in the folder.
        File file = new File(DownloadUtils.downDictionary + "/" + dto.getId() + ".db");
        File journal = new File(DownloadUtils.downDictionary + "/" + dto.getId() + ".db-journal");

        if (file.exists()) {
            file.delete();
        }
        if (journal.exists()) {
            journal.delete();
        }
        // 从已下载列表中移除
        dataTools.removeDownloaded(dto);
        // 刷新列表
        loadDictionaryList();
    }

    // 下载词典
    public final void downloadDictionary(BibleItemDto dto) {
        // Fetches the .7z archive for dto into the main download folder, named by id, then unpacks
        // it into the dictionary folder; progress goes out as down_percent plus id events carrying
        // 0, a percent and finally done.
        Log.e(logTag, "downLoadUrl: " + dto.getName());
        RequestParams requestParams = new RequestParams(dto.getDownUrl());
        requestParams.setHeader("Referer", "http://resource-host.example");
        requestParams.setSaveFilePath(AppConstants.downLoadMain + "/" + dto.getId() + ".7z");
        // Posting 0 first lets listeners mark the item as started before the first progress
        // callback arrives.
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
                // Guards against an unknown size; e.g. 500 of 2000 bytes gives 25, while a total
                // of 0 gives 0.
                int percent = total > 0 ? (int) ((current * 100) / total) : 0;
                EventBus.getDefault().post(new MessageEvent("down_percent" + dto.getId(), String.valueOf(percent)));
                percentMap.put(dto.getId(), percent + "%");
                // Only the unload list is rebound, since an item being downloaded is not yet in
                // the downloaded list.
                unloadAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(File file) {
                // Extraction is a second step that can fail on its own, so the percent entry stays
                // until it ends.
                Z7ExtractFile.extractFile(activity, file.getPath(), DownloadUtils.downDictionary, new Z7ExtractFile.ExtractFileListener() {
                    @Override
                    public void onSucceed() {
                        // The archive is removed once unpacked; the .db file in the dictionary
                        // folder is what deleteLocalDictionary later deletes.
                        DownloadUtils.deleteFile(file.getPath());
                        percentMap.remove(dto.getId());
                        FirebaseUtils util = new FirebaseUtils(activity);
                        util.getBundle().putString("dataid", dto.getId());
                        util.getBundle().putString("title", dto.getName());
                        util.doLogEvent("event_source_dict_down");
                        // With no dictionary downloaded before this one, it becomes the reading
                        // dictionary that DownloadListAdapter marks with a hook; the check runs
                        // before saveDownloaded and the reload, so the adapter still holds the old
                        // list.
                        if (downloadAdapter.getmDatas().isEmpty()) {
                            PersonPre.saveDictionaryRead(dto.getId());
                        }
                        // 保存到已下载列表
                        dataTools.saveDownloaded(dto);
                        // 刷新列表
                        loadDictionaryList();
                        // Posted after the list has already been rebound from the cache.
                        EventBus.getDefault().post(new MessageEvent("down_percent" + dto.getId(), "done"));
                    }

                    @Override
                    public void onError() {
                        // A failed unpack discards the archive, so a later attempt downloads it
                        // again.
                        DownloadUtils.deleteFile(file.getPath());
                        percentMap.remove(dto.getId());
                        unloadAdapter.notifyDataSetChanged();
                        showTips(R.string.load_failed);
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors clear the progress text without a message, leaving the row ready
                // for another tap.
                Log.e(logTag, "onError: " + dto.getName(), ex);
                percentMap.remove(dto.getId());
                unloadAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Looks a code up in the cached catalogue: an exact exchange-code match wins, the last one in
     * list order if several share it; otherwise dictionaries whose names contain the text are
     * offered. Returns at once when the cache is empty.
     */
    public void handleExchangeCode(String exchangeCode) {
        List<BibleItemDto> data = DictionaryListDao.getInstance().getAllData();
        if (data == null || data.isEmpty()) {
            return;
        }
        BibleItemDto bibleItemDto = null;
        for (BibleItemDto itemDto : data) {
            if (!TextUtils.isEmpty(exchangeCode) && exchangeCode.equals(itemDto.getExcode())) {
                selectedDictionaryId = itemDto.getId();
                bibleItemDto = itemDto;
            }
        }
        // The second pass repeats the exact-code check and also collects name matches, which are
        // used only when no exact code matched.
        List<BibleItemDto> matches = new ArrayList<>();
        for (BibleItemDto itemDto : data) {
            if (!TextUtils.isEmpty(exchangeCode) && exchangeCode.equals(itemDto.getExcode()))
                bibleItemDto = itemDto;
            if (itemDto.getName().contains(exchangeCode)) {
                matches.add(itemDto);
            }
        }

        // Closes the DialogHelper dialog before a detail screen or tip appears.
        DialogHelper.dismiss();

        // localList holds downloaded dictionaries, so a found local copy lets the detail screen
        // use it rather than offer a download; the click callback closes the host with the
        // exchanged dictionary.
        if (bibleItemDto != null) {
            BibleItemDto localDto = null;
            for (BibleItemDto itemDto : localList) {
                if (itemDto.getId().equals(bibleItemDto.getId())) {
                    localDto = itemDto;//本地已经存在 准备使用
                }
            }
            if (localDto != null) {
                BibleBookDetailActivity.start(activity, bibleItemDto, localDto, "2", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finishWithDictionary(selectedDictionaryId);
                    }
                });
            } else {
                BibleBookDetailActivity.start(activity, bibleItemDto, null, "2", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finishWithDictionary(selectedDictionaryId);
                    }
                });
            }
        } else if (matches.isEmpty()) {
            showTips(getString(R.string.exchange_code_wrong));
        } else if (matches.size() == 1) {
            BibleItemDto itemDto = matches.get(0);
            boolean hasIn = false;
            for (BibleItemDto localDto : localList) {
                if (localDto.getId().equals(itemDto.getId())) {
                    hasIn = true;
                }
            }
            if (hasIn) {
                //使用 本地的
                BibleBookDetailActivity.start(activity, itemDto, itemDto, "2", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finishWithDictionary(matches.get(0).getId());
                    }
                });
            } else {
                //让用户下载
                BibleBookDetailActivity.start(activity, itemDto, null, "2", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finishWithDictionary(matches.get(0).getId());
                    }
                });
            }
        } else {
            // Several name matches go to a picker screen; request code 2017 makes a confirmed
            // choice reload this list.
            MyApp.getDataMessenger().putData("gjzList", matches);
            startActivityResult(2017, DictionarySQActivity.class);
        }
    }

    /**
     * Shows the cache at once unless refreshing, then asks the server with the stored version. On
     * refresh the stored version becomes -1 first, so any server version counts as newer and the
     * list is replaced.
     */
    public final void loadDictionaryList() {
        if (refreshing) {
            PersonPre.saveDictionaryVersion(-1);
        } else {
            // Holds the whole cached catalogue, not the downloaded list kept in the field of the
            // same name.
            List<BibleItemDto> localList = DictionaryListDao.getInstance().getAllData();
            if (localList != null) {
                setDictionaryList(localList);
            }
        }
        int version = PersonPre.getDictionaryVersion();
        UserHttpHelper.getInstace(getContext()).getDictionary(version, new BaseHttpCallBack<BibleBookResponse>(BibleBookResponse.class, getContext()) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object tag, BibleBookResponse response) {
                // Only a strictly newer version replaces the cache; e.g. stored 5 with reply 5
                // changes nothing, while reply 6 clears the table, saves the new items and
                // rebinds.
                if (response.getData() != null && response.getData().getVersion() > PersonPre.getDictionaryVersion()) {
                    PersonPre.saveDictionaryVersion(response.getData().getVersion());
                    DictionaryListDao.getInstance().deleteAll();
                    DictionaryListDao.getInstance().saveAllData(response.getData().getItem());
                    setDictionaryList(response.getData().getItem());
                }
            }
        });
    }

    /**
     * 初始化所有 RecyclerView
     */
    public final void initRecyclerViews() {
        // Reset here; setDictionaryList later replaces it with the downloaded list.
        localList = new ArrayList<>();
        // 1. 下载适配器（已下载列表）
        downloadAdapter = new DownloadListAdapter(DictionaryRFNragment.this, getContext(), R.layout.item_dictionary_unload_new);
        downloadRecycler.setAdapter(downloadAdapter);
        downloadRecycler.setLayoutManager(new LinearLayoutManager(activity));
        // 2. 未下载适配器（按分组）
        unloadAdapter = new UnloadListAdapter(DictionaryRFNragment.this, getContext(), R.layout.item_dictionary_unload);
        // Scrolling is turned off so the list lays out in full inside bodyScroll and moves with
        // it.
        CustomLinearLayoutManager cl = new CustomLinearLayoutManager(getContext());
        cl.setScrollEnabled(false);
        languageRecycler.setAdapter(unloadAdapter);
        languageRecycler.setLayoutManager(cl);
        // 3. 语言分组 Tab 适配器
        languageAdapter = new CommonRecyclerAdapter<String>(getContext(), R.layout.item_header_language) {
            @Override
            public int getItemCount() {
                // At most three tabs are shown even when more groups exist; the rest are reached
                // through the more links.
                if (mDatas.size() > 3) {
                    return 3;
                } else {
                    return mDatas.size();
                }
            }

            @Override
            public void convert(ViewHolder holder, final String item, int position) {
                TextView textView = holder.getView(R.id.tv_language);
                textView.setTypeface(Typeface.DEFAULT);
                textView.setText(LanguageUtil.getLanguageGroupTitle(item, languageType, false));
                holder.setTextColor2(R.id.tv_language, ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_666_color_dark : R.color.text_666_color_light));
                // The left spacer is hidden on the first tab and the separator on the third, the
                // last one shown.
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
                int textColor = UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor());
                // The selected tab gets the theme color, or the dark-mode select color, and bold
                // text; the others keep the defaults set above.
                if (item.equals(selectedLanguage)) {
                    textView.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.select_dark : textColor));
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                }
                holder.getView(R.id.view_line).setBackgroundColor(ContextCompat.getColor(DictionaryRFNragment.this.getContext(), PersonPre.getDark() ? R.color.stick_dark : R.color.stick_light));
                holder.setItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Choosing a tab refills the unload list with that group and rebinds the
                        // tabs so the highlight moves.
                        selectedLanguage = item;
                        refreshSelectedList();
                        notifyDataSetChanged();
                    }
                });
            }
        };
        listRecycler.setAdapter(languageAdapter);
        listRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        topRecycler.setAdapter(languageAdapter);
        topRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // 4. 滚动同步
        RecyclerView.OnScrollListener[] listeners = new RecyclerView.OnScrollListener[2];
        listeners[0] = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                topRecycler.removeOnScrollListener(listeners[1]);
                topRecycler.scrollBy(dx, dy);
                topRecycler.addOnScrollListener(listeners[1]);
            }
        };
        listeners[1] = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                listRecycler.removeOnScrollListener(listeners[0]);
                listRecycler.scrollBy(dx, dy);
                listRecycler.addOnScrollListener(listeners[0]);
            }
        };
        listRecycler.addOnScrollListener(listeners[0]);
        topRecycler.addOnScrollListener(listeners[1]);
    }

    /**
     * 根据用户的语言顺序刷新语言 Tab 列表
     */
    public final void refreshLanguageTabs() {
        try {
            // The user's language order is stored as a JSON array of iso strings; an empty value
            // means no preference.
            String userOrderJson = PersonPre.getLanguageUserDictionary();
            List<String> userIsos = TextUtils.isEmpty(userOrderJson) ? new ArrayList<>() : Tools.getJson2ArrayList(userOrderJson, new TypeToken<List<String>>() {
            }.getType());
            // 按语言分组排序
            List<String> orderedAll = LanguageUtil.sortLanguageGroup(userIsos, languageType);
            // Only groups that have entries become tabs, kept in the sorted order; this needs
            // groupedDictionaries already built by setDictionaryList.
            sortedLanguageGroups = new ArrayList<>();
            for (String iso : orderedAll) {
                if (groupedDictionaries.containsKey(iso)) {
                    sortedLanguageGroups.add(iso);
                }
            }
            // An earlier selection is kept while its group remains; otherwise the first group is
            // selected.
            if ((TextUtils.isEmpty(selectedLanguage) || !sortedLanguageGroups.contains(selectedLanguage)) && !sortedLanguageGroups.isEmpty()) {
                selectedLanguage = sortedLanguageGroups.get(0);
            }
        } catch (Exception e) {
            // A parse or sort failure leaves no tabs and no selection, so the unload list ends up
            // empty.
            selectedLanguage = "";
            sortedLanguageGroups = new ArrayList<>();
        }
        // The unload list is refilled before the tabs are rebound, both from the selection settled
        // above.
        refreshSelectedList();
        languageAdapter.cleanData();
        languageAdapter.addData(sortedLanguageGroups);
    }

    /**
     * True when both limits are zero, otherwise only when the app's versionCode lies strictly
     * between them; e.g. limits 10 and 20 pass code 15 but not 10 or 20.
     */
    public boolean isVersionInRange(int isLimit, int maxVersion) {
        if (isLimit == 0 && maxVersion == 0) {
            return true;
        } else {
            return !(getPackageInfo2().versionCode >= maxVersion || getPackageInfo2().versionCode <= isLimit);
        }
    }

    /**
     * 设置词典数据并按语言分组
     */
    public final void setDictionaryList(List<BibleItemDto> data) {
        // Entry point for both cached and server lists; it rebuilds all derived state, with a
        // fresh DictionaryDataTools each time.
        this.allList = data;
        dataTools = new DictionaryDataTools();
        languageList = new ArrayList<>();
        // An empty list forces a full refresh. refreshing is set for that reload only, so it
        // skips the cache.
        if (data.isEmpty()) {
            unloadLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
            refreshing = true;
            // Because the refreshing path skips the cache read, this call does not re-enter
            // setDictionaryList before it returns.
            loadDictionaryList();
            refreshing = false;
            return;
        }
        groupedDictionaries = new HashMap<>();
        List<String> languageGroupIso = LanguageUtil.getLanguageGroupIso(languageType);
        // Downloaded dictionaries come from DictionaryDataTools, not from data, so an item on disk
        // but absent from the catalogue still shows in the downloaded list.
        localList = dataTools.getDownloadedList();
        for (BibleItemDto dictionary : data) {
            long version = dictionary.getVersion();
            // Recorded for every item, before the visibility filter.
            versionMap.put(dictionary.getId(), version);
            // Only items with shows 0 whose version limits admit this app build are grouped.
            if (dictionary.getShows() == 0 && isVersionInRange(dictionary.getOsgt(), dictionary.getOslt())) {
                String iso = dictionary.getIso();
                List<BibleItemDto> isoGroup;
                if ("HE".equals(iso) || "GR".equals(iso)) {
                    isoGroup = groupedDictionaries.get("HEGR");
                } else if (languageGroupIso.contains(iso)) {
                    isoGroup = groupedDictionaries.get(iso);
                } else {
                    isoGroup = groupedDictionaries.get("other");
                }
                // A group not seen yet gives null; the list is put in the map only when a
                // non-downloaded item is added, so empty groups never appear.
                if (isoGroup == null) {
                    isoGroup = new ArrayList<>();
                }
                boolean isLocal = false;
                // Downloaded items stay out of the groups, since the downloaded list already shows
                // them.
                for (BibleItemDto local : localList) {
                    if (local.getId().equals(dictionary.getId())) {
                        isLocal = true;
                    }
                }
                if (!isLocal) {
                    isoGroup.add(dictionary);
                    if ("HE".equals(iso) || "GR".equals(iso)) {
                        groupedDictionaries.put("HEGR", isoGroup);
                    } else {
                        if (languageGroupIso.contains(iso)) {
                            groupedDictionaries.put(iso, isoGroup);
                        } else {
                            groupedDictionaries.put("other", isoGroup);
                        }
                    }
                }
            }
        }
        refreshLanguageTabs();
        // The header with the expand and delete controls is shown only when something is
        // downloaded.
        downloadAdapter.setList(localList);
        if (localList.isEmpty()) {
            headerLayout.setVisibility(View.GONE);
        } else {
            headerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据当前选中的语言组刷新未下载词典列表
     */
    public final void refreshSelectedList() {
        // Sorts the selected group's list in place by ascending sorts value, so the map keeps that
        // order; a missing or empty group leaves the unload list empty.
        unloadAdapter.cleanData();
        List<BibleItemDto> defaultList = groupedDictionaries.get(selectedLanguage);
        if (defaultList != null && !defaultList.isEmpty()) {
            Collections.sort(defaultList, new Comparator<BibleItemDto>() {
                @Override
                public int compare(BibleItemDto t1, BibleItemDto t2) {
                    if (t1.getSorts() > t2.getSorts()) {
                        return 1;
                    } else if (t1.getSorts() < t2.getSorts()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
            unloadAdapter.addData(defaultList);
        }
    }

    @Override
    public void onRefresh() {
        //保证不会重复刷新
        if (!refreshing) {
            refreshing = true;
            loadDictionaryList();
            // The spinner and flag are cleared after two seconds whatever the request outcome, so
            // another pull within that time is ignored.
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    refreshing = false;
                }
            }, 2000);
        }
    }
}
