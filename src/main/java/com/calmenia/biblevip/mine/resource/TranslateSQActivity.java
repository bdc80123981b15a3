/*
 * Shows a list of Bible translations handed over by the previous screen and lets the user
 * download, open or delete each one. onCreate binds the views and takes the list from dataM;
 * onResume marks the entries already stored locally and rebuilds the adapter. A download runs in
 * two steps: a UserHttpHelper request must answer with data 1, and only then is the archive
 * fetched with xUtils, extracted with Z7ExtractFile and recorded through PersonPre. progressMap
 * and downloadedMap are the state every row redraw reads, so each change to them is followed by
 * notifyDataSetChanged. The changed flag becomes RESULT_OK when the user goes back.
 */
package com.calmenia.biblevip.mine.resource;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TranslateSQActivity extends BaseBibleActivity {
    public TextView titleView, exchangeView;
    public RecyclerView recyclerView;
    public CommonRecyclerAdapter adapter;
    /**
     * Maps a bible id to the text shown under its download icon, either the queued message or a
     * percentage. Having a key means a download is in progress, and checkAndDownload then ignores
     * further taps on that row.
     */
    public Map<String, String> progressMap = new HashMap<>();
    /**
     * Maps a bible id to whether its files are stored locally, and a missing key counts as not
     * downloaded. It is created in loadBibleData, so onCreate must run before onResume writes to
     * it.
     */
    public Map<String, Boolean> downloadedMap;
    /**
     * Set by a finished download, by a delete, and by a RESULT_OK from the detail screen. Only
     * onBackPressed reads it.
     */
    public boolean changed;
    /**
     * Taken from dataM under "gjzList" and passed to the adapter as it is.
     */
    public List<BibleV2ItemDto> bibleList;

    @Override
    public void onResume() {
        super.onResume();
        List<BibleV2ItemDto> downedList = new BibleTranslateDataTools().getDownloadedBibles();
        if (downedList != null && !downedList.isEmpty()) {
            for (BibleV2ItemDto v2ItemDto : downedList) {
                downloadedMap.put(v2ItemDto.getId(), true);
            }
        }
        setupAdapter(bibleList);
    }

    /**
     * Each call builds a new adapter over the given list, then sets it and a fresh
     * LinearLayoutManager on recyclerView.
     */
    public final void setupAdapter(List<BibleV2ItemDto> bibleItemDtos) {
        adapter = new CommonRecyclerAdapter<BibleV2ItemDto>(this, bibleItemDtos, R.layout.item_translat_undown) {
            @Override
            public void convert(ViewHolder holder, final BibleV2ItemDto dto, int position) {
                final TextView unName = holder.getView(R.id.un_down_name);
                final TextView unLabelName = holder.getView(R.id.un_down_label_name);
                final ImageView downIcon = holder.getView(R.id.download_icon);
                final TextView downingText = holder.getView(R.id.downloading_text);
                TextView languageText = holder.getView(R.id.bible_language);
                View bottomLine = holder.getView(R.id.bottom_line);
                TextView hotCount = holder.getView(R.id.load_hot);
                ImageView hotImg = holder.getView(R.id.hot_star);
                ImageView hasVoiceImg = holder.getView(R.id.has_voice);
                ImageView deleteView = holder.getView(R.id.img_delete_view);
                // Dark mode uses one fixed icon. Otherwise the drawable is looked up by name,
                // built from "new_bible_load_" plus the current style colour.
                downIcon.setImageResource(PersonPre.getDark() ? R.drawable.new_bible_load_dark : UIUtils.getResId(mContext, "new_bible_load_" + PersonPre.getStyleColor()));
                unName.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                unLabelName.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                languageText.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                bottomLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
                hotCount.setTextColor(mContext.getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                SkinManager.getInstance().injectSkin(holder.itemView);
                unName.setText(dto.getTitle());
                unLabelName.setText(String.format("(%s)", dto.getAbbr()));
                languageText.setText(String.format("(%s)", dto.getSize()));
                // A row with a progress entry shows that text and a selected icon. Other rows hide
                // the progress text.
                if (progressMap.containsKey(dto.getId())) {
                    downingText.setVisibility(View.VISIBLE);
                    downingText.setText(progressMap.get(dto.getId()));
                    downIcon.setSelected(true);
                } else {
                    downingText.setVisibility(View.GONE);
                    downIcon.setSelected(false);
                }
                // A downloaded row swaps the download icon for the delete button, so its download
                // listener cannot be reached from the screen.
                Boolean downloaded = downloadedMap.get(dto.getId());
                if (downloaded != null && downloaded) {
                    downIcon.setVisibility(View.GONE);
                    deleteView.setVisibility(View.VISIBLE);
                } else {
                    deleteView.setVisibility(View.GONE);
                    downIcon.setVisibility(View.VISIBLE);
                }
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteBible(dto);
                    }
                });
                downIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkAndDownload(dto);
                    }
                });
                // The item goes through MyApp's data messenger, not the intent. Request code 2017
                // is the one onActivityResult checks.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyApp.getDataMessenger().putData("BibleItemDto", dto);
                        startActivityResult(TranslateDetailActivity.class, 2017);
                    }
                });
                // The divider below a row is hidden only when position is the last index of
                // mDatas, and shown for every other row.
                downingText.setTextColor(UIUtils.getStyleColor(mContext));
                //底线处理
                if (position == (mDatas.size() - 1)) {
                    bottomLine.setVisibility(View.GONE);
                } else {
                    bottomLine.setVisibility(View.VISIBLE);
                }
                //处理有声音频
                if (dto.getAudios() == 1) {
                    hasVoiceImg.setVisibility(View.VISIBLE);
                } else {
                    hasVoiceImg.setVisibility(View.GONE);
                }
                //热度处理
                if (dto.getHots() > 0 && dto.getHots() < 11) {
                    // Hots from 1 to 10 pick a drawable by name, so 3 gives "rating_start_3". A
                    // value of 0, a negative value or 11 and above falls to the else branch and
                    // shows rating_start_1.
                    hotImg.setImageResource(UIUtils.getResId(mContext, "rating_start_" + (dto.getHots())));
                } else {
                    hotImg.setImageResource(R.drawable.rating_start_1);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
    }

    /**
     * Returns at once when the id already has a progress entry, so repeated taps never start
     * parallel downloads. With no free space only a tip is shown. When the item carries tips text,
     * the download starts only from the dialog's positive button, and the negative button does
     * nothing.
     */
    public final void checkAndDownload(final BibleV2ItemDto dto) {
        if (progressMap.containsKey(dto.getId())) {
            return;
        }
        if (!DownloadUtils.hasEnoughSpace()) {
            showTipsId(R.string.your_space_full);
        } else {
            String tipsStr = dto.getTips();
            if (TextUtils.isEmpty(tipsStr)) {
                requestDownload(dto);
            } else {
                DialogHelper.showEasyDialog(mContext, tipsStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestDownload(dto);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }
        }
    }

    /**
     * The row is marked queued before the network call, so it shows progress and blocks a second
     * tap while the server answers.
     */
    public final void requestDownload(final BibleV2ItemDto dto) {
        progressMap.put(dto.getId(), getString(R.string.in_loading_list));
        adapter.notifyDataSetChanged();
        // Without a logged-in user id, the device UUID from DeviceUuidFactory is sent instead.
        String userId = TextUtils.isEmpty(PersonPre.getUserID()) ? DeviceUuidFactory.getInstance(mContext).getDeviceUuid().toString() : PersonPre.getUserID();
        // Sends "a200" or "a100" depending on whether JudgeUtils.isPad reports a tablet, and the
        // app version name with "/b" appended.
        UserHttpHelper.getInstace(mContext).getBibleDown(1, dto.getId(), userId, LanguageUtil.getNowIso(PersonPre.getSystemLanguage()), JudgeUtils.isPad(mContext) ? "a200" : "a100", getPackageInfo().versionName + "/b", new BaseHttpCallBack<CommonResponse>(CommonResponse.class, mContext) {
            @Override
            public void onResultSuccess(Object tObject, CommonResponse commonResp) {
                // Only data equal to 1 continues to the file download. Any other value removes the
                // progress entry and shows the request error.
                if (commonResp.getData() == 1) {
                    downLoadUrl(dto);
                } else {
                    showTipsText(getString(R.string.request_wrong));
                    progressMap.remove(dto.getId());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public final void downLoadUrl(final BibleV2ItemDto bibleItemDto) {
        // Writes the queued text again under the same key, which replaces the entry set in
        // requestDownload.
        progressMap.put(bibleItemDto.getId(), getString(R.string.in_loading_list));
        adapter.notifyDataSetChanged();
        RequestParams requestParams = new RequestParams(bibleItemDto.getDownUrl());
        requestParams.setHeader("Referer", "http://biblesite.example");
        // The archive is saved as <id>.7z under AppConstants.downLoadMain and extracted into
        // DownloadUtils.downBook.
        requestParams.setSaveFilePath(AppConstants.downLoadMain + "/" + bibleItemDto.getId() + ".7z");
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(final File result) {
                // "done" is posted and the bible marked downloaded only once extraction succeeds;
                // if it fails, the progress entry is removed so the row can be tapped again.
                Z7ExtractFile.extractFile(mContext, result.getPath(), DownloadUtils.downBook, new Z7ExtractFile.ExtractFileListener() {
                    @Override
                    public void onSucceed() {
                        // The .7z file is deleted after extraction. "done" is posted on EventBus
                        // under the key "down_percent" plus the id, the same key used for the
                        // percentages.
                        DownloadUtils.deleteFile(result.getPath());
                        EventBus.getDefault().post(new MessageEvent("down_percent" + bibleItemDto.getId(), "done"));
                        try {
                            // markDownloaded runs first, and the progress entry is removed
                            // afterwards. Any exception in these steps is printed and not passed
                            // on.
                            markDownloaded(bibleItemDto);
                            progressMap.remove(bibleItemDto.getId());
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError() {
                        progressMap.remove(bibleItemDto.getId());
                        adapter.notifyDataSetChanged();
                        showTipsText(getString(R.string.request_wrong));
                    }
                });

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure clears the row's progress entry and shows the request error.
                progressMap.remove(bibleItemDto.getId());
                adapter.notifyDataSetChanged();
                showTipsText(getString(R.string.request_wrong));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // A cancelled download clears the progress entry without showing any message.
                progressMap.remove(bibleItemDto.getId());
                adapter.notifyDataSetChanged();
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
                // The product is computed in long before dividing. For example, total 2,000,000
                // and current 500,000 give 500,000*100/2,000,000 = 25, so "25%". A total of 0 or
                // less gives "0%" and avoids a division by zero.
                String percent = (total > 0 ? (int) (current * 100 / total) : 0) + "%";
                EventBus.getDefault().post(new MessageEvent("down_percent" + bibleItemDto.getId(), percent));
                // Replaces the queued text, so the row shows the live percentage.
                progressMap.put(bibleItemDto.getId(), percent);
                adapter.notifyDataSetChanged();
            }

        });
    }

    /**
     * Records the item as downloaded and rebuilds both stored lists, downloaded and translations,
     * so the item appears exactly once in each. An entry with the same id is replaced in place by
     * dto; otherwise dto is added at the end. For example, [A, B] with dto B becomes [A, dto B],
     * with dto C it becomes [A, B, C], and an empty or null list becomes [dto]. Both lists are
     * saved as JSON through PersonPre.
     */
    public final void markDownloaded(BibleV2ItemDto dto) {
        changed = true;
        downloadedMap.put(dto.getId(), true);
        BibleTranslateDataTools bibleTranslateDataTools = new BibleTranslateDataTools();
        //已经下载的资源列表
        List<BibleV2ItemDto> downItemList = bibleTranslateDataTools.getDownloadedBibles();
        List<BibleV2ItemDto> transDtoList = bibleTranslateDataTools.getTranslationBibles();
        List<BibleV2ItemDto> newList = new ArrayList<>();
        List<BibleV2ItemDto> newTransDtoList = new ArrayList<>();
        boolean hasId = false;
        boolean transHasId = false;
        if (downItemList == null || downItemList.isEmpty()) {
            newList.add(dto);
            // Setting hasId here stops the append further down from adding dto a second time.
            hasId = true;
        } else {
            for (BibleV2ItemDto item : downItemList) {
                if (item.getId().equals(dto.getId())) {
                    newList.add(dto);
                    hasId = true;
                } else {
                    newList.add(item);
                }
            }
        }
        if (transDtoList == null || transDtoList.isEmpty()) {
            newTransDtoList.add(dto);
            transHasId = true;
        } else {
            for (BibleV2ItemDto item : transDtoList) {
                if (item.getId().equals(dto.getId())) {
                    newTransDtoList.add(dto);
                    transHasId = true;
                } else {
                    newTransDtoList.add(item);
                }
            }
        }
        // Reached when no stored entry matched the id, so dto goes to the end of the list.
        if (!hasId) {
            newList.add(dto);
        }
        if (!transHasId) {
            newTransDtoList.add(dto);
        }
        PersonPre.saveAlreadyDown(gson.toJson(newList));
        PersonPre.saveTransList(gson.toJson(newTransDtoList));
    }

    /**
     * Refuses when only one downloaded Bible is left. "bible_cuv_simple" is reset instead of
     * removed; any other id loses its files and its entries in both stored lists.
     */
    public final void deleteBible(final BibleV2ItemDto bibleItemDto) {
        changed = true;
        BibleTranslateDataTools bibleTranslateDataTools = new BibleTranslateDataTools();
        List<BibleV2ItemDto> downItemList = bibleTranslateDataTools.getDownloadedBibles();
        if (downItemList.size() == 1) {
            //最后一本圣经不能删除
            showTipsId(R.string.please_choose_one_bible);
            return;
        } else {
            // After confirmation, the database and its journal file are deleted and a fresh copy
            // is written from the bundled assets. The stored lists and downloadedMap stay as they
            // are, so the row remains marked downloaded.
            if (bibleItemDto.getId().equals("bible_cuv_simple")) {
                DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_reset_default_bible), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            File targetFile = new File(DownloadUtils.downBook + "/bible_cuv_simple.db");
                            File journalFile = new File(DownloadUtils.downBook + "/bible_cuv_simple.db-journal");
                            if (targetFile.exists()) {
                                targetFile.delete();
                            }
                            if (journalFile.exists()) {
                                journalFile.delete();
                            }
                            FileUtil.copyFromAssets(mContext.getAssets(), "bible_cuv_simple.db", DownloadUtils.downBook + "/bible_cuv_simple.db", true);
                            showTipsId(R.string.reset_success);
                        } catch (IOException e) {
                            e.printStackTrace();
                            showTipsId(R.string.request_wrong);
                        }
                    }
                });
            } else {
                // The files are removed first, then the id is set to false so the row shows the
                // download icon again on the next redraw.
                deleteBibleFiles(bibleItemDto.getId());
                downloadedMap.put(bibleItemDto.getId(), false);
                List<BibleV2ItemDto> newList = new ArrayList<>();
                for (BibleV2ItemDto item : downItemList) {
                    if (!item.getId().equals(bibleItemDto.getId())) {
                        newList.add(item);
                    }
                }
                PersonPre.saveAlreadyDown(gson.toJson(newList));
                // Filters the translation list the same way as the downloaded list, keeping the
                // order of every other item.
                List<BibleV2ItemDto> transDtoList = new BibleTranslateDataTools().getTranslationBibles();
                List<BibleV2ItemDto> newTransDtoList = new ArrayList<>();
                for (BibleV2ItemDto item : transDtoList) {

                    if (!item.getId().equals(bibleItemDto.getId())) {
                        newTransDtoList.add(item);
                    }
                }
                PersonPre.saveTransList(gson.toJson(newTransDtoList));
            }
        }
        // Runs for both branches. In the reset branch it runs as soon as the dialog appears,
        // before the user answers.
        adapter.notifyDataSetChanged();
    }

    /**
     * Deletes <name>.db and <name>.db-journal in DownloadUtils.downBook, if they exist. The id is
     * removed from the saved contrast list, and the LinkedHashSet keeps the order of the remaining
     * ids. A "delete_bible" event carrying the name is then posted, and the success tip is shown
     * whatever File.delete returned.
     */
    public final void deleteBibleFiles(String name) {
        File targetFile = new File(DownloadUtils.downBook + "/" + name + ".db");
        File journalFile = new File(DownloadUtils.downBook + "/" + name + ".db-journal");
        if (targetFile.exists()) {
            targetFile.delete();
        }
        if (journalFile.exists()) {
            journalFile.delete();
        }
        if (null != PersonPre.getContrastList()) {
            Set<String> contrastIds = new LinkedHashSet<>(PersonPre.getContrastList());
            contrastIds.remove(name);
            PersonPre.saveContrastList(contrastIds);
        }
        EventBus.getDefault().post(new MessageEvent("delete_bible", name));
        showTipsId(R.string.delete_success);
        changed = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2017 && resultCode == RESULT_OK) {
            changed = true;
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set to RESULT_OK only when something changed; otherwise the activity's
        // default result stays.
        if (changed) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate_sq);
        // bindViews must come before loadBibleData, because loadBibleData writes text into
        // titleView and exchangeView.
        bindViews();
        loadBibleData();
    }

    public final void loadBibleData() {
        // Creates the map here, before the first onResume writes to it.
        downloadedMap = new HashMap<>();
        titleView.setText(R.string.bible_translate_choose);
        exchangeView.setText(R.string.translate_exchange);
        // Unchecked cast of whatever the previous screen stored under "gjzList".
        bibleList = (List<BibleV2ItemDto>) dataM.getData("gjzList");

    }

    public final void bindViews() {
        // The back arrow goes through onBackPressed, so the changed flag is still reported.
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView = findViewById(R.id.tv_title);
        exchangeView = findViewById(R.id.read_bible);
        recyclerView = findViewById(R.id.recycler_view);
        // Posts "showTranslateExchange" and then calls finish directly. Because onBackPressed is
        // bypassed, no RESULT_OK is set on this path.
        findViewById(R.id.read_bible).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new MessageEvent("showTranslateExchange"));
                finish();
            }
        });
    }
}
