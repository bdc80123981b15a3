/*
 * Shows the user's downloaded Bible translations and, grouped by language, the ones still
 * available to download, and drives downloading, deleting and reordering them. reloadLocalData
 * reads the stored lists through BibleTranslateDataTools. refreshData then sorts the visible,
 * version-compatible, not-downloaded books into languageGroups, and updateLanguageTabs and
 * updateUnDownList fill the language tabs and the download list from those groups. A download runs
 * startDownload, then requestDownload (server approval), then downloadBibleFile (fetch a .7z and
 * extract it), then addToDownloaded; progressMap holds the per-book status text that the
 * not-downloaded rows render. EventBus messages and results from screens started with request code
 * 2017 feed back into the same reload-and-regroup path. The list version stored in PersonPre
 * decides whether fetchBibleList replaces the stored list, and -1 forces a full reload.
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
import com.pelbetec.gesturerecycler.GestureAdapter;
import com.pelbetec.gesturerecycler.GestureManager;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.HttpBaseActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.data.entity.LanguageEntity;
import com.calmenia.biblevip.http.HttpCallBackBean;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.UserRequestHelper;
import com.calmenia.biblevip.mine.resource.adapter.TranslateDownloadAdapter;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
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
import com.calmenia.httplib.dto.BibleBookV2Dto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements SwipeRefreshLayout.OnRefreshListener so that a pull on refreshLayout calls onRefresh.
 * Its public fields are state shared by the callbacks below. They are filled in onCreateView,
 * initRecyclerViews and reloadLocalData, so those must have run before any list or adapter method
 * is used.
 */
public class TranslateRFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    public RecyclerView downloadRecycler, listRecycler, topRecycler, languageRecycler;
    public CommonRecyclerAdapter languageAdapter, unDownAdapter;
    public TranslateDownloadAdapter downloadAdapter;

    public List<BibleV2ItemDto> downloadedList; //已经下载的圣经列表，
    /**
     * Appended translations, read from storage by reloadLocalData and onActivityResult. Their ids
     * are copied into bibleIds, which becomes the download adapter's selection.
     */
    public List<BibleV2ItemDto> transList;
    /**
     * Every stored book from the server list, including hidden and downloaded ones. If it is
     * empty, refreshData hides both sections and may force a full refetch.
     */
    public List<BibleV2ItemDto> allBibles;
    /**
     * Languages from the user's translation preference that still have a group in languageGroups.
     * They are kept in the sorted order from LanguageUtil and feed the tab adapter.
     */
    public List<String> availableLanguages;
    /**
     * Key into languageGroups for the not-downloaded list. updateLanguageTabs sets it to the first
     * available language, and a tap on a tab sets it to that tab's language.
     */
    public String selectedLanguage;
    public List<LanguageEntity> languageEntities;
    public List<String> bibleIds = new ArrayList<>(); //追加已有翻译
    public NestedScrollView bodyScroll;
    public LinearLayout headerLayout, unloadLayout, topLayout, listLayout;
    public ImageView deleteModeImage;
    public TextView cancelDeleteText;
    public Gson gson;
    /**
     * Book id mapped to status text: the in_loading_list string while waiting, or a value such as
     * "42%" while bytes arrive. The presence of a key marks a download in progress and makes
     * startDownload ignore further taps. The same map is handed to TranslateLanguageActivity as
     * "percentMap".
     */
    public Map<String, String> progressMap = new HashMap<>();
    // 语言分组列表
    public Map<String, List<BibleV2ItemDto>> languageGroups;
    /**
     * Book id mapped to getVers for every stored book, filled before any filter in refreshData. It
     * is passed to the download adapter as the latest versions and to TranslateLanguageActivity as
     * "allBibleVersion".
     */
    public Map<String, Long> versionMap;
    /**
     * Host activity, cast in onCreateView. It receives setBibleChanged(true) whenever the
     * downloaded set, the appended set or their order changes.
     */
    public ResourceManageActivity activity;
    public TextView moreResourceText;
    public SwipeRefreshLayout refreshLayout;
    public ImageView loadStatusImage;
    /**
     * Set while a pull-to-refresh is running, so that a second pull in that window starts no
     * second fetch.
     */
    public boolean isRefreshing = false;

    /**
     * Delivered on the main thread, where the adapters may be touched. Only the "down_detail_do"
     * message is handled, and its type chooses the action: 1 starts a download of the book in the
     * JSON payload, 2 toggles that id's selection, 4 replaces the downloaded entry with the same
     * id and saves, and 5 deletes the id. Any other message or type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent messageEvent) {
        switch (messageEvent.getMessage()) {
            case "down_detail_do":
                switch (messageEvent.getType()) {
                    case 1:
                        try {
                            // A payload that Gson cannot parse is only printed, and no download
                            // starts.
                            startDownload(gson.fromJson(messageEvent.getOther(), BibleV2ItemDto.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        downloadAdapter.toggleSelect(messageEvent.getOther());
                        break;
                    case 4:
                        try {
                            BibleV2ItemDto item = gson.fromJson(messageEvent.getOther(), BibleV2ItemDto.class);
                            // The item keeps its position in the list because it is found by id.
                            // The whole adapter list is then saved as the downloaded list, so the
                            // stored copy takes the updated fields.
                            int curIndex = downloadAdapter.indexOfId(item.getId());
                            downloadAdapter.replaceItem(curIndex, item);
                            PersonPre.saveAlreadyDown(gson.toJson(downloadAdapter.getData()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 5:
                        deleteBible(messageEvent.getOther());
                        break;
                }
                break;
        }
    }


    /**
     * Ids already in the adapter are ignored, so completing the same book twice adds it once.
     * Otherwise the book is appended, the adapter is refreshed, and the downloaded list is saved
     * as JSON through PersonPre.saveAlreadyDown.
     */
    public final void addToDownloaded(BibleV2ItemDto item) {
        boolean isTrue = false;
        for (BibleV2ItemDto bibleItemDto : downloadAdapter.getData()) {
            if (bibleItemDto.getId().equals(item.getId())) {
                isTrue = true;
            }
        }
        if (isTrue)
            return;
        // The changed flag is set only when a book is really added, after the duplicate check has
        // passed.
        activity.setBibleChanged(true);
        downloadedList.add(item);
        downloadAdapter.addItem(item);
        downloadAdapter.setData(downloadedList);
        PersonPre.saveAlreadyDown(gson.toJson(downloadedList));
    }

    /**
     * bible_cuv_simple can never be deleted here; deleteBibleItem resets it from assets instead.
     * The .db and .db-journal files are removed before the adapter lookup. An id that is not in
     * the list therefore still loses its files and still sets the changed flag, and only then
     * returns.
     */
    public final void deleteBible(String bibleId) {
        if (bibleId.equals("bible_cuv_simple")) {
            return;
        }
        activity.setBibleChanged(true);
        File file = new File(DownloadUtils.downBook + "/" + bibleId + ".db");
        File deFile = new File(DownloadUtils.downBook + "/" + bibleId + ".db-journal");
        if (file.exists()) {
            file.delete();
        }
        if (deFile.exists()) {
            deFile.delete();
        }
        if (downloadAdapter.indexOfId(bibleId) == -1)
            return;
        downloadAdapter.removeItem(downloadAdapter.indexOfId(bibleId));
        // downloadedList is rebuilt from the adapter after the removal, so the field and the saved
        // JSON hold the same books.
        downloadedList.clear();
        downloadedList.addAll(downloadAdapter.getData());
        PersonPre.saveAlreadyDown(gson.toJson(downloadAdapter.getData()));
        // The id is also taken out of the stored contrast set. LinkedHashSet keeps the stored
        // order and drops any repeats.
        if (PersonPre.getContrastList() != null) {
            Set<String> result = new LinkedHashSet<>(PersonPre.getContrastList());
            result.remove(bibleId);
            PersonPre.saveContrastList(result);
        }
        // The current selection is copied before reloadLocalData, which rebuilds bibleIds.
        // Afterwards bibleIds is swapped for this copy so the current selection is kept.
        List<String> temp = new ArrayList<>();
        temp.addAll(downloadAdapter.getSelectedIds());
        // reloadLocalData empties languageGroups and refreshData regroups, so the deleted book
        // reappears among the not-downloaded books, provided its shows flag is 0 and the app
        // version is in its range.
        reloadLocalData();
        refreshData();
        bibleIds.clear();
        bibleIds = temp;
        downloadAdapter.setSelectedIds(bibleIds);
        downloadAdapter.notifyDataSetChanged();
        // Other screens learn of the deletion through a "delete_bible" event that carries the id.
        EventBus.getDefault().post(new MessageEvent("delete_bible", bibleId));
        showTips(R.string.delete_success);
    }

    /**
     * Asks the server for approval before any file is fetched. The row shows in_loading_list at
     * once through progressMap, and that entry also blocks repeat taps while the request is open.
     */
    public final void requestDownload(BibleV2ItemDto item) {
        progressMap.put(item.getId(), getString(R.string.in_loading_list));
        unDownAdapter.notifyDataSetChanged();
        UserHttpHelper downHelper = UserHttpHelper.getInstace(getContext());
        // The user id is preferred; when it is empty the device UUID from DeviceUuidFactory is
        // sent instead.
        String deverId = PersonPre.getUserID();
        if (TextUtils.isEmpty(deverId))
            deverId = DeviceUuidFactory.getInstance(getContext()).getDeviceUuid().toString();
        // The device tag is "a200" when JudgeUtils.isPad returns true and "a100" otherwise.
        String device = "a100";
        if (JudgeUtils.isPad(getContext())) {
            device = "a200";
        }
        // The app tag sent with the request is the package versionName followed by "/b".
        String app = getPackageInfo2().versionName + "/b";
        downHelper.getBibleDown(1, item.getId(), deverId, LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), device, app, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, getContext()) {
            @Override
            public void onResultSuccess(Object tag, CommonResponse mResultData) {
                // Only a data value of 1 starts the file download. Any other value shows
                // request_wrong and removes the row's status, which lets the user try again.
                if (mResultData.getData() == 1) {
                    downloadBibleFile(item);
                } else {
                    TranslateRFragment.this.showTips(TranslateRFragment.this.getString(R.string.request_wrong));
                    progressMap.remove(item.getId());
                    unDownAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * Fetches the book's archive from getDownUrl into downLoadMain as <id>.7z and extracts it into
     * DownloadUtils.downBook, where deleteBible later looks for <id>.db. Progress and the final
     * outcome are reported both through progressMap, for the rows, and through "down_percent<id>"
     * events.
     */
    public final void downloadBibleFile(final BibleV2ItemDto item) {
        progressMap.put(item.getId(), getString(R.string.in_loading_list));
        unDownAdapter.notifyDataSetChanged();
        RequestParams requestParams = new RequestParams(item.getDownUrl());
        requestParams.setHeader("Referer", "http://bibleapp.example");
        requestParams.setSaveFilePath(AppConstants.downLoadMain + "/" + item.getId() + ".7z");
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(final File file) {
                // Extraction comes first. If it fails, the book is neither added to the
                // downloaded list nor removed from the not-downloaded list, and its row can be
                // downloaded again.
                Z7ExtractFile.extractFile(activity, file.getPath(), DownloadUtils.downBook, new Z7ExtractFile.ExtractFileListener() {
                    @Override
                    public void onSucceed() {
                        // The archive is deleted only after a successful extraction.
                        DownloadUtils.deleteFile(file.getPath());
                        try {
                            // 通知下载完成
                            EventBus.getDefault().post(new MessageEvent("down_percent" + item.getId(), "done"));

                            // Logs a download analytics event that carries the book's id and
                            // title.
                            FirebaseUtils utils = new FirebaseUtils(activity);
                            utils.getBundle().putString("dataid", item.getId());
                            utils.getBundle().putString("title", item.getTitle());
                            utils.doLogEvent("event_source_bible_down");
                            // The book is added to the downloaded list before it leaves the
                            // groups. Its progress entry is dropped next, so the row no longer
                            // shows a status.
                            addToDownloaded(item);
                            progressMap.remove(item.getId());
                            unDownAdapter.notifyDataSetChanged();
                            // The finished book is removed from every language group.
                            for (Map.Entry<String, List<BibleV2ItemDto>> group : languageGroups.entrySet()) {
                                List<BibleV2ItemDto> tempList = new ArrayList<>();
                                for (BibleV2ItemDto itemDto : group.getValue()) {
                                    if (!itemDto.getId().equals(item.getId())) tempList.add(itemDto);
                                }
                                // Entry.setValue swaps in the filtered copy without a structural
                                // change to the map, so it is allowed during iteration over
                                // entrySet.
                                group.setValue(tempList);
                            }
                            // 更新未下载列表
                            updateUnDownList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError() {
                        // An extraction failure clears the row's status and shows data_error. The
                        // book stays in the not-downloaded list.
                        progressMap.remove(item.getId());
                        unDownAdapter.notifyDataSetChanged();
                        activity.showTipsId(R.string.data_error);
                    }
                });
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A failed transfer clears the row's status with no message, so the download icon
                // can be tapped again.
                progressMap.remove(item.getId());
                unDownAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
            }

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
                // Integer percent from long arithmetic: 3,500,000 of 7,000,000 bytes gives
                // 350,000,000 / 7,000,000 = 50. A total of 0 or less gives 0, which avoids a
                // division by zero.
                int progress = total > 0 ? (int) (current * 100 / total) : 0;
                // The same number is posted bare, for example "50", on the per-book event, and
                // stored with a percent sign, "50%", for the row text.
                EventBus.getDefault().post(new MessageEvent("down_percent" + item.getId(), progress + ""));
                progressMap.put(item.getId(), progress + "%");
                unDownAdapter.notifyDataSetChanged();
            }
        });
    }

    public final void startDownload(BibleV2ItemDto item) {
        // A second tap while an id is still in progressMap is ignored. The key is set when the
        // request starts and removed on success, on a download error or when the server refuses.
        if (progressMap.containsKey(item.getId())) return;

        // Storage space is checked before any network call, so a full device never contacts the
        // server.
        if (!DownloadUtils.hasEnoughSpace()) {
            showTips(R.string.your_space_full);
            return;
        }
        // A book with non-empty tips needs the user to confirm a dialog showing that text. The
        // negative button does nothing, so no progress entry is created.
        String ifConfirm = item.getTips();
        if (TextUtils.isEmpty(ifConfirm)) {
            requestDownload(item);
        } else {
            DialogHelper.showEasyDialog(activity, ifConfirm, (dialog, which) -> requestDownload(item), (dialog, which) -> {
            });
        }
    }


    /**
     * Resolves an exchange code against allBibles. An exact getExcode match wins, and with several
     * matches the last one in the list is used. Without one, books whose title contains the code
     * are used: none shows exchange_code_wrong, one opens its detail screen, and several open
     * TranslateSQActivity with the list under "gjzList". With code "ABC", no excode match and two
     * titles containing "ABC", the list screen opens.
     */
    public void openBibleByCode(String code) {
        if (allBibles == null || allBibles.isEmpty()) return;
        BibleV2ItemDto item = null;
        // The changed flag is set and the dialog dismissed before the search, so both happen even
        // when no book matches.
        activity.setBibleChanged(true);
        DialogHelper.dismiss();
        List<BibleV2ItemDto> gjzList = new ArrayList<>();
        for (BibleV2ItemDto dto : allBibles) {
            // 精确匹配
            if (code.equals(dto.getExcode())) {
                item = dto;
            }
            // 模糊匹配
            if (dto.getTitle().contains(code)) {
                gjzList.add(dto);
            }
        }
        if (item != null) {
            MyApp.getDataMessenger().putData("BibleItemDto", item);
            // Request code 2017 makes onActivityResult reload and regroup everything when the
            // opened screen returns RESULT_OK.
            startActivityResult(2017, TranslateDetailActivity.class);
        } else {
            if (gjzList.isEmpty()) {
                showTips(getString(R.string.exchange_code_wrong));
            } else if (gjzList.size() == 1) {
                MyApp.getDataMessenger().putData("BibleItemDto", gjzList.get(0));
                startActivityResult(2017, TranslateDetailActivity.class);
            } else {
                MyApp.getDataMessenger().putData("gjzList", gjzList);
                startActivityResult(2017, TranslateSQActivity.class);
            }
        }
    }

    /**
     * Sends the stored list version and replaces the stored list only when the server answers with
     * a newer one. Both branches end in refreshData, so the grouped lists are rebuilt either way.
     */
    public final void fetchBibleList() {
        new HttpConnect((HttpBaseActivity) getActivity(), false).enqueue(new UserRequestHelper().buildFindBibleRequest(PersonPre.getAllBibleV2Version()), new HttpCallBackBean<BibleBookV2Dto>(BibleBookV2Dto.class) {
            @Override
            public void onDataReceived(String tag, BibleBookV2Dto mResultData) {
                // 如果没有任何新的数据更新，则不做处理
                if (mResultData.getVersion() <= PersonPre.getAllBibleV2Version()) {
                    refreshData();
                    return;
                }
                List<BibleV2ItemDto> listDtoList = mResultData.getItem();
                // 表示第一次请求. A refresh also asks from -1, and keeps the appended translations stored.
                if (PersonPre.getAllBibleV2Version() == -1 && TextUtils.isEmpty(PersonPre.getTransList())) {
                    // On a first request the appended translations are seeded with
                    // bible_cuv_simple alone, taken from the reply.
                    transList.clear();
                    for (BibleV2ItemDto book : listDtoList) {
                        if (book.getId().equals("bible_cuv_simple")) {
                            transList.add(book);
                        }
                    }
                    PersonPre.saveTransList(gson.toJson(transList));
                }
                // An empty item list leaves both the stored list and the stored version untouched,
                // so the next request asks from the same version.
                if (!listDtoList.isEmpty()) {
                    PersonPre.saveAllBibleV2List(gson.toJson(listDtoList));
                    PersonPre.saveAllBibleV2Version(mResultData.getVersion());
                }
                reloadLocalData();
                refreshData();
            }

            @Override
            public void onFailure(String second) {
                super.onFailure(second);
                // With nothing stored, refreshData would send this request again at once.
                if (!allBibles.isEmpty()) refreshData();
            }
        });
    }

    /**
     * Local data is loaded first, so the stored lists exist before any network decision. Offline,
     * the lists are grouped from storage only; online, fetchBibleList decides whether to replace
     * them.
     */
    public final void loadBibleData() {
        // 获取所有圣经版本
        reloadLocalData();
        if (!Tools.isNetworkAvailable(getActivity())) {
            refreshData();
            return;
        }
        fetchBibleList();
    }

    // 初始化 RecyclerView
    public final void initRecyclerViews() {
        // 初始化下载的RecycleView
        downloadAdapter = new TranslateDownloadAdapter(getContext());
        // A tap goes to handleItemClick with the adapter's position value, and a long tap goes to
        // deleteBibleItem and is consumed by returning true.
        downloadAdapter.setClickListener(new RecycleClickListener<BibleV2ItemDto>() {
            @Override
            public void onItemClick(BibleV2ItemDto item, int position) {
                handleItemClick(item, position);
            }

            @Override
            public boolean onItemLongClick(BibleV2ItemDto object) {
                deleteBibleItem(object);
                return true;
            }
        });
        FullyLinearLayoutManager mLayoutManager = new FullyLinearLayoutManager(getContext());
        mLayoutManager.setScrollEnabled(false);
        downloadRecycler.setLayoutManager(mLayoutManager);
        downloadRecycler.setAdapter(downloadAdapter);
        // Rows of the downloaded list can be reordered by a long-press drag, and swiping is off.
        new GestureManager.Builder(downloadRecycler)
                .setSwipeEnabled(false)
                .setLongPressDragEnabled(true)
                .setLongPressDragEnabled(true)
                .build();
        // After a drag, the selected items in their new order are saved as the appended list and
        // the whole adapter list as the downloaded list. downloadedList is then read back from
        // storage, so it follows the new order.
        downloadAdapter.setDataChangeListener(new GestureAdapter.OnDataChangeListener<BibleV2ItemDto>() {
            @Override
            public void onItemReorder(BibleV2ItemDto item, int fromPosition, int toPosition) {
                activity.setBibleChanged(true);
                // 拖动了已追加的经文，因此对应直接更改追加的顺序，
                PersonPre.saveTransList(gson.toJson(downloadAdapter.getSelectedItems()));
                // 同时更改全部列表
                PersonPre.saveAlreadyDown(gson.toJson(downloadAdapter.getData()));
                BibleTranslateDataTools dataTools = new BibleTranslateDataTools();
                downloadedList = dataTools.getDownloadedBibles();
                downloadAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemRemoved(BibleV2ItemDto item, int position) {
            }
        });
        // 初始化未下载的RecycleView
        unDownAdapter = new CommonRecyclerAdapter<BibleV2ItemDto>(getContext(), R.layout.item_translat_undown) {
            @Override
            public void convert(ViewHolder holder, final BibleV2ItemDto book, final int position) {
                TextView tvName = (TextView) holder.getView(R.id.un_down_name);
                TextView tvAbbr = (TextView) holder.getView(R.id.un_down_label_name);
                ImageView downloadIcon = (ImageView) holder.getView(R.id.download_icon);
                TextView downloadingText = (TextView) holder.getView(R.id.downloading_text);
                TextView bibleLanguage = (TextView) holder.getView(R.id.bible_language);
                View bottomLine = holder.getView(R.id.bottom_line);
                TextView loadHot = (TextView) holder.getView(R.id.load_hot);
                ImageView hotStar = (ImageView) holder.getView(R.id.hot_star);
                ImageView hasVoice = (ImageView) holder.getView(R.id.has_voice);
                // The download icon comes from the resource named "new_bible_load_" plus the style
                // color, except in dark mode, where one fixed dark drawable is used.
                int resId = UIUtils.getResId(mContext, "new_bible_load_" + PersonPre.getStyleColor());
                downloadIcon.setImageResource(PersonPre.getDark() ?
                        R.drawable.new_bible_load_dark : resId);
                tvName.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ?
                        R.color.main_text_dark : R.color.main_text_light));
                tvAbbr.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ?
                        R.color.text_gray_dark : R.color.text_gray_light));
                bibleLanguage.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ?
                        R.color.text_gray_dark : R.color.text_gray_light));
                bottomLine.setBackgroundResource(
                        PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
                loadHot.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ?
                        R.color.text_gray_dark : R.color.text_gray_light));
                SkinManager.getInstance().injectSkin(holder.itemView);
                tvName.setText(book.getTitle());
                tvAbbr.setText(String.format("(%s)", book.getAbbr()));
                bibleLanguage.setText(String.format("(%s)", book.getSize()));
                // A row whose id is in progressMap shows that text and a selected icon. Because
                // every progress change calls notifyDataSetChanged, the text follows the download.
                if (progressMap.containsKey(book.getId())) {
                    downloadingText.setVisibility(View.VISIBLE);
                    downloadingText.setText(progressMap.get(book.getId()));
                    downloadIcon.setSelected(true);
                } else {
                    downloadingText.setVisibility(View.GONE);
                    downloadIcon.setSelected(false);
                }
                // 开始下载
                downloadIcon.setOnClickListener(v -> startDownload(book));

                // Tapping the row opens the detail screen with the book passed through
                // DataMessenger under "BibleItemDto".
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyApp.getDataMessenger().putData("BibleItemDto", book);
                        startActivityResult(2017, TranslateDetailActivity.class);
                    }
                });
                downloadingText.setTextColor(UIUtils.getStyleColor(mContext));
                // The divider is hidden on the last row only.
                if (position == mDatas.size() - 1) {
                    bottomLine.setVisibility(View.GONE);
                } else {
                    bottomLine.setVisibility(View.VISIBLE);
                }
                if (book.getAudios() == 1) {
                    hasVoice.setVisibility(View.VISIBLE);
                } else {
                    hasVoice.setVisibility(View.GONE);
                }
                // Hots values 1 to 10 pick "rating_start_<n>", so 4 gives rating_start_4. Any
                // other value, including 0 or 11, falls back to rating_start_1.
                if (book.getHots() > 0 && book.getHots() < 11)
                    hotStar.setImageResource(UIUtils.getResId(mContext, "rating_start_" + book.getHots()));
                else
                    hotStar.setImageResource(R.drawable.rating_start_1);
            }
        };
        CustomLinearLayoutManager mLayoutManager2 = new CustomLinearLayoutManager(getContext());
        mLayoutManager2.setScrollEnabled(false);
        languageRecycler.setAdapter(unDownAdapter);
        languageRecycler.setLayoutManager(mLayoutManager2);
        // 通过语言查找
        languageAdapter = new CommonRecyclerAdapter<String>(getContext(), R.layout.item_header_language) {
            @Override
            public int getItemCount() {
                return mDatas.size() > 3 ? 3 : mDatas.size();
            }

            @Override
            public void convert(ViewHolder holder, String language, int position) {
                TextView tv = (TextView) holder.getView(R.id.tv_language);
                tv.setTypeface(Typeface.DEFAULT);
                tv.setText(LanguageUtil.getLanguageGroupTitle(language, languageType, false));
                holder.setTextColor2(R.id.tv_language, ContextCompat
                        .getColor(mContext, PersonPre.getDark() ?
                                R.color.text_666_color_dark : R.color.text_666_color_light));
                // The first tab hides its left view, and the tab at position 2, the last of at
                // most three, hides its separator line.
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
                int colorId = UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor());
                // The tab matching selectedLanguage is drawn bold in the style color, or in
                // select_dark in dark mode. Other tabs keep the gray set just above.
                if (language.equals(selectedLanguage)) {
                    tv.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.select_dark : colorId));
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                }
                holder.getView(R.id.view_line).setBackgroundColor(
                        ContextCompat.getColor(TranslateRFragment.this.getContext(), PersonPre.getDark() ? R.color.stick_dark : R.color.stick_light));
                // A tap changes the selection, refills the book list from that language's group
                // and rebinds the tabs so the highlight moves.
                holder.setItemClickListener(v -> {
                    selectedLanguage = language;
                    updateUnDownList();
                    notifyDataSetChanged();
                });
            }
        };
        // One adapter serves both tab strips, so the strip in the list and the pinned strip at the
        // top always show the same tabs and the same highlight.
        listRecycler.setAdapter(languageAdapter);
        listRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        topRecycler.setAdapter(languageAdapter);
        topRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // An array holds the two listeners so that each anonymous listener can refer to the other,
        // which a plain local variable could not do before both are assigned.
        final RecyclerView.OnScrollListener[] scrollListeners = new RecyclerView.OnScrollListener[2];
        // 定义滚动监听器
        scrollListeners[0] = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 使另一个 RecyclerView 跟随滚动
                topRecycler.removeOnScrollListener(scrollListeners[1]); // 移除监听器，避免递归
                topRecycler.scrollBy(dx, dy);
                topRecycler.addOnScrollListener(scrollListeners[1]); // 重新添加监听器
            }
        };
        scrollListeners[1] = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 使另一个 RecyclerView 跟随滚动
                listRecycler.removeOnScrollListener(scrollListeners[0]); // 移除监听器，避免递归
                listRecycler.scrollBy(dx, dy);
                listRecycler.addOnScrollListener(scrollListeners[0]); // 重新添加监听器
            }
        };
        // 设置滚动监听器
        listRecycler.addOnScrollListener(scrollListeners[0]);
        topRecycler.addOnScrollListener(scrollListeners[1]);
    }

    /**
     * Rereads all, downloaded and appended books from storage and rebuilds bibleIds. It replaces
     * versionMap, languageGroups and availableLanguages with empty ones, so refreshData must run
     * afterwards before the lists show anything. selectedLanguage is left unchanged.
     */
    public final void reloadLocalData() {
        BibleTranslateDataTools dataTools = new BibleTranslateDataTools();
        allBibles = dataTools.getAllBibles(); // 所有圣经列表
        downloadedList = dataTools.getDownloadedBibles(); // 已下载的圣经列表
        transList = dataTools.getTranslationBibles(); // 追加性圣经列表
        bibleIds.clear();
        if (transList != null && !transList.isEmpty()) {
            for (BibleV2ItemDto
                    book : transList) {
                // bibleIds is cleared above and rebuilt from the stored translations, so it holds
                // no duplicates.
                bibleIds.add(book.getId());
            }
        }
        versionMap = new HashMap<>();
        languageGroups = new HashMap<>();
        availableLanguages = new ArrayList<>(); // 可用的语言列表
    }

    /**
     * Languages come from the user's translation preference stored as JSON. They are sorted by
     * LanguageUtil for the current languageType and kept only when languageGroups has that key, so
     * "other" or "HEGR" appear only if the preference lists them. The first language becomes
     * selected; if none remain, selectedLanguage keeps its old value. Any exception clears the
     * selection and the tabs.
     */
    public final void updateLanguageTabs() {
        try {
            List<String> languages = new ArrayList<>();
            String systemLanguage = PersonPre.getLanguageUserTranslate();
            if (!TextUtils.isEmpty(systemLanguage))
                languages = Tools.getJson2ArrayList(systemLanguage, new TypeToken<List<String>>() {
                }.getType());
            languages = LanguageUtil.sortLanguageGroup(languages, languageType);
            // 过滤掉没有圣经数据的语言
            availableLanguages = new ArrayList<>();
            for (String language : languages) {
                if (languageGroups.containsKey(language)) {
                    availableLanguages.add(language);
                }
            }

            if (!availableLanguages.isEmpty()) {
                selectedLanguage = availableLanguages.get(0);
            }
        } catch (Exception e) {
            selectedLanguage = "";
            availableLanguages = new ArrayList<>();
        }
        // The book list is refilled before the tabs, after selectedLanguage has been settled.
        updateUnDownList();
        languageAdapter.cleanData();
        languageAdapter.addData(availableLanguages);
    }


    /**
     * Groups every shown, version-supported, not-downloaded book by language into languageGroups.
     * It appends to the existing group lists, so callers empty languageGroups first, as
     * reloadLocalData and onActivityResult do. Otherwise books already grouped would be added
     * again.
     */
    public final void refreshData() {
        languageEntities = new ArrayList<>();
        // ISO codes of the language group list for the current languageType. A book whose iso is
        // in this list gets its own group key.
        List<String> systemISOList = LanguageUtil.getLanguageGroupIso(languageType.getLanguageCode());
        unloadLayout.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.VISIBLE);
        // With no bibles stored locally, both sections are hidden and, unless the version is
        // already -1 (a full reload was asked for), a full reload is forced by resetting it to -1.
        if (allBibles.isEmpty()) {
            unloadLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
            if (PersonPre.getAllBibleV2Version() != -1) {
                PersonPre.saveAllBibleV2Version(-1);
                fetchBibleList();
            }
            return;
        }
        for (BibleV2ItemDto book : allBibles) {
            // Versions are recorded for every book before the filters, so downloaded and hidden
            // books still have a latest version for the download adapter.
            versionMap.put(book.getId(), book.getVers());
            // 过滤掉不显示和不满足支持版本范围的书籍
            if (book.getShows() != 0 || !isVersionSupported(book.getOsgt(), book.getOslt())) {
                continue;
            }
            String iso = book.getIso();
            List<BibleV2ItemDto> languageBooks;
            // Books whose iso is not in the current language group list all collect under the
            // "other" key; Hebrew and Greek books under "HEGR".
            if ("HE".equals(iso) || "GR".equals(iso)) {
                languageBooks = languageGroups.get("HEGR");
            } else if (systemISOList.contains(iso)) {
                languageBooks = languageGroups.get(iso);
            } else {
                languageBooks = languageGroups.get("other");
            }
            // A missing group gets a new list. It is stored only after a not-downloaded book is
            // added to it, so every group in the map holds at least one book.
            if (languageBooks == null) {
                languageBooks = new ArrayList<>();
            }
            // 过滤掉已经下载的圣经
            boolean isDrown = false;
            // Linear scan by id over the downloaded books. For example, a "GR" book not found
            // there is added to the "HEGR" group.
            for (BibleV2ItemDto itemDto : downloadedList) {
                if (itemDto.getId().equals(book.getId())) {
                    isDrown = true;
                }
            }
            if (isDrown) {
                continue;
            }
            languageBooks.add(book);
            if ("HE".equals(iso) || "GR".equals(iso)) {
                languageGroups.put("HEGR", languageBooks);
            } else {
                if (systemISOList.contains(iso)) {
                    languageGroups.put(iso, languageBooks);
                } else {
                    languageGroups.put("other", languageBooks);
                }
            }
        }
        // The tabs are rebuilt first. The download adapter then receives the versions, the
        // appended ids as its selection, and the downloaded books.
        updateLanguageTabs();
        downloadAdapter.setLatestVersions(versionMap);
        downloadAdapter.setSelectedIds(bibleIds);
        downloadAdapter.setData(downloadedList);
    }

    /**
     * Both bounds 0 means any app version is supported. Otherwise both bounds are exclusive: with
     * osgt 100 and oslt 200, versionCode 150 passes, while 100 and 200 are rejected.
     */
    public boolean isVersionSupported(int osgt, int oslt) {
        if (osgt == 0 && oslt == 0) {
            // 如果最大和最小版本都是 0，则默认支持所有版本
            return true;
        }
        int currentVersion = getPackageInfo2().versionCode;
        return currentVersion < oslt && currentVersion > osgt;
    }

    /**
     * The position value comes from the download adapter's click callback. Value 0 opens the
     * detail screen, but only if the book is still in allBibles. Value 1 asks the host to finish
     * with this book's id. Any other value does nothing.
     */
    public final void handleItemClick(BibleV2ItemDto item, int position) {
        ResourceManageActivity activity = (ResourceManageActivity) getActivity();
        if (position == 0) {
            boolean isPass = false;
            for (BibleV2ItemDto book : allBibles) {
                if (book.getId().equals(item.getId())) {
                    isPass = true;
                }
            }
            if (isPass) {
                MyApp.getDataMessenger().putData("BibleItemDto", item);
                startActivityResult(2017, TranslateDetailActivity.class);
            }
        } else if (position == 1) {
            activity.finishWithBook(item.getId());
        }
    }

    public final void deleteBibleItem(BibleV2ItemDto item) {
        // A book in the appended selection cannot be deleted until it is deselected.
        if (downloadAdapter.getSelectedIds().contains(item.getId())) {
            showTips(R.string.please_cancel_select_before_delete);
            return;
        }
        // The default bible is never removed from the list. After confirmation its files are
        // deleted and recopied from assets with the overwrite flag set, and an IOException shows
        // request_wrong.
        if (item.getId().equals("bible_cuv_simple")) {
            DialogHelper.showEasyDialog(getContext(), getString(R.string.are_you_sure_reset_default_bible),
                    (dialog, which) -> {
                        try {
                            File file = new File(DownloadUtils.downBook + "/bible_cuv_simple.db");
                            File deFile = new File(DownloadUtils.downBook + "/bible_cuv_simple.db-journal");
                            if (file.exists()) {
                                file.delete();
                            }
                            if (deFile.exists()) {
                                deFile.delete();
                            }
                            FileUtil.copyFromAssets(getContext().getAssets(), "bible_cuv_simple.db",
                                    DownloadUtils.downBook + "/bible_cuv_simple.db", true);
                            showTips(R.string.reset_success);
                        } catch (IOException e) {
                            e.printStackTrace();
                            showTips(R.string.request_wrong);
                        }
                    });
            return;
        }
        deleteBible(item.getId());
    }

    /**
     * The list is emptied first, so an unknown or empty selectedLanguage leaves it empty.
     * Otherwise the group's own list is sorted in place by getSorts ascending, so sorts 3, 1, 2
     * become 1, 2, 3, and is then handed to the adapter.
     */
    public final void updateUnDownList() {
        unDownAdapter.cleanData();
        List<BibleV2ItemDto> languageBooks = languageGroups.get(selectedLanguage);
        if (languageBooks == null || languageBooks.isEmpty()) {
            return;
        }
        Collections.sort(languageBooks, new Comparator<BibleV2ItemDto>() {
            @Override
            public int compare(BibleV2ItemDto o1, BibleV2ItemDto o2) {
                return o1.getSorts() > o2.getSorts() ? 1 : (o1.getSorts() < o2.getSorts() ? -1 : 0);
            }
        });
        unDownAdapter.addData(languageBooks);
    }

    /**
     * Runs only for request code 2017 with RESULT_OK. It rereads the same three lists that
     * reloadLocalData reads but clears languageGroups in place. versionMap keeps its entries,
     * which refreshData overwrites.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2017 && resultCode == Activity.RESULT_OK) {
            BibleTranslateDataTools dataTools = new BibleTranslateDataTools();
            allBibles = dataTools.getAllBibles(); // 所有圣经列表
            downloadedList = dataTools.getDownloadedBibles(); // 已下载的圣经列表
            transList = dataTools.getTranslationBibles(); // 追加性圣经列表
            bibleIds.clear();
            for (BibleV2ItemDto
                    book : transList) {
                bibleIds.add(book.getId());
            }
            languageGroups.clear(); // 清楚数据，确保移除已下载列表
            refreshData();
        }
    }

    /**
     * Registers with EventBus before anything else, pairing with the unregister in onDestroy. The
     * views are then bound and their click handlers set. The adapters are built before
     * loadBibleData, because refreshData uses them.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        activity = (ResourceManageActivity) getActivity();
        View view = View.inflate(getContext(), R.layout.fragment_resource_translate, null);
        gson = new Gson();
        downloadRecycler = view.findViewById(R.id.recycle_download);
        listRecycler = view.findViewById(R.id.recycler_list);
        topRecycler = view.findViewById(R.id.recycler_top);
        languageRecycler = view.findViewById(R.id.recycle_language);
        bodyScroll = view.findViewById(R.id.layout_body_scroll);
        headerLayout = view.findViewById(R.id.layout_heard);
        unloadLayout = view.findViewById(R.id.layout_unload);
        topLayout = view.findViewById(R.id.layout_top);
        listLayout = view.findViewById(R.id.layout_list);
        deleteModeImage = view.findViewById(R.id.img_delete_mode);
        cancelDeleteText = view.findViewById(R.id.tv_cancel_delete_mode);
        refreshLayout = view.findViewById(R.id.main_refresh);
        refreshLayout.setOnRefreshListener(this);
        loadStatusImage = view.findViewById(R.id.img_load_statue);
        // A selected loadStatusImage means the downloaded section is expanded. Each header tap
        // flips it and shows or hides the list and the delete-mode icon together.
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
        // This entry point and the two below open TranslateLanguageActivity with the same three
        // DataMessenger values and request code 2017. Only this one logs an analytics event.
        view.findViewById(R.id.tv_more_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.getDataMessenger().putData("AllList", allBibles);
                MyApp.getDataMessenger().putData("allBibleVersion", versionMap);
                MyApp.getDataMessenger().putData("percentMap", progressMap);
                startActivityResult(2017, TranslateLanguageActivity.class);
                FirebaseUtils utils = new FirebaseUtils(activity);
                utils.doLogEvent("page_source_bible_more");
            }
        });
        view.findViewById(R.id.tv_more_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.getDataMessenger().putData("AllList", allBibles);
                MyApp.getDataMessenger().putData("allBibleVersion", versionMap);
                MyApp.getDataMessenger().putData("percentMap", progressMap);
                startActivityResult(2017, TranslateLanguageActivity.class);
            }
        });
        // The delete-mode icon and the cancel text swap visibility, so exactly one of them shows
        // while the adapter's edit mode is on or off.
        deleteModeImage.setOnClickListener(v -> {
            downloadAdapter.setEditMode(true);
            deleteModeImage.setVisibility(View.GONE);
            cancelDeleteText.setVisibility(View.VISIBLE);
        });
        cancelDeleteText.setOnClickListener(v -> {
            downloadAdapter.setEditMode(false);
            deleteModeImage.setVisibility(View.VISIBLE);
            cancelDeleteText.setVisibility(View.GONE);
        });
        // Needs API 23 for View scroll listeners. When the downloaded list, the header and the
        // unloaded section measure 600, 100 and 400 px, any scrollY above 1100 shows the pinned
        // topLayout. listLayout then becomes INVISIBLE rather than GONE, so the content below does
        // not shift.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            bodyScroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (scrollY > (downloadRecycler.getMeasuredHeight() + headerLayout.getMeasuredHeight() + unloadLayout.getMeasuredHeight())) {
                        topLayout.setVisibility(View.VISIBLE);
                        listLayout.setVisibility(View.INVISIBLE);
                    } else {
                        topLayout.setVisibility(View.INVISIBLE);
                        listLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        // 跳转到语言列表页面
        moreResourceText = view.findViewById(R.id.tv_more_resource);
        moreResourceText.setText(R.string.more_translations);
        moreResourceText.setVisibility(View.VISIBLE);
        moreResourceText.setOnClickListener(v -> {
            MyApp.getDataMessenger().putData("AllList", allBibles);
            MyApp.getDataMessenger().putData("allBibleVersion", versionMap);
            MyApp.getDataMessenger().putData("percentMap", progressMap);
            startActivityResult(2017, TranslateLanguageActivity.class);
        });
        // The adapters must exist before loadBibleData, because refreshData and updateLanguageTabs
        // write into them.
        initRecyclerViews();
        loadBibleData();
        return view;
    }

    @Override
    public void onDestroy() {
        // The change event is posted before unregistering, so other subscribers are told that
        // translations may have changed.
        EventBus.getDefault().post(new MessageEvent("bible_trans_change"));
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // The guard stays set until the delayed reset about two seconds later, so pulls in that
        // window do nothing.
        if (!isRefreshing) {
            isRefreshing = true;
            // -1 makes fetchBibleList ask for the whole list again. The appended translations stay.
            PersonPre.saveAllBibleV2Version(-1);
            // Local data is reread before the fetch, so the fetch regroups from emptied groups.
            reloadLocalData();
            fetchBibleList();
            // 延迟两秒后停止下拉刷新动画
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                    isRefreshing = false;
                }
            }, 2000);
        }
    }
}
