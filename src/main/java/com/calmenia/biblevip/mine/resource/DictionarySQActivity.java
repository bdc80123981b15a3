/*
 * Shows a list of dictionary entries, lets the user download, unpack and delete each one, and
 * opens a detail screen when a row is tapped. onCreate wires the views and reads the entry list
 * from dataM. Each onResume rebuilds the adapter and the downloaded map from DictionaryDataTools.
 * Row rendering reads two shared maps, downloadedState and progressMap, which the download and
 * delete paths update before calling notifyDataSetChanged. dataChanged records any change so the
 * back press can return RESULT_OK to the caller.
 */
package com.calmenia.biblevip.mine.resource;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.bibletools.DictionaryDataTools;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.home.activity.BibleBookDetailActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.httplib.dto.BibleItemDto;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DictionarySQActivity extends BaseBibleActivity {
    public BaseBibleActivity baseActivity;
    public CommonRecyclerAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Maps an entry id to the label shown beside its icon, either the loading text or a percentage
     * such as "25%"; the key's presence marks a download in progress and blocks a second start. It
     * is not cleared on resume, so running downloads keep their labels after the list is rebuilt.
     */
    public Map<String, String> progressMap = new HashMap<>();
    /**
     * Maps an entry id to true once its database is on disk; it is recreated on every resume, so
     * it only holds what DictionaryDataTools reports at that point plus later changes.
     */
    public Map<String, Boolean> downloadedState;

    public TextView titleView;
    public TextView exchangeView;
    public DictionaryDataTools dataTools;
    public List<BibleItemDto> bibleItems;
    /**
     * Set by a delete, a finished unpack or a 2017 result; onBackPressed sends RESULT_OK only when
     * it is true.
     */
    public boolean dataChanged = false;

    /**
     * Removes both the dictionary database and its SQLite journal file so no stale journal
     * remains, then drops the entry from the saved downloaded list and marks it not downloaded.
     */
    public final void deleteDictionary(final BibleItemDto item) {
        dataChanged = true;
        File targetFile = new File(DownloadUtils.downDictionary + "/" + item.getId() + ".db");
        File journalFile = new File(DownloadUtils.downDictionary + "/" + item.getId() + ".db-journal");
        if (targetFile.exists()) {
            targetFile.delete();
        }
        if (journalFile.exists()) {
            journalFile.delete();
        }

        dataTools.removeDownloaded(item);

        adapter.notifyDataSetChanged();

        downloadedState.put(item.getId(), false);
    }

    /**
     * Downloads the entry's 7z archive, unpacks it into the dictionary folder and records it as
     * downloaded; progress is shown in the list and also posted on EventBus under "down_percent"
     * plus the id. It returns early with a tip when DownloadUtils reports too little space.
     */
    public final void downloadDictionary(final BibleItemDto item) {
        Log.e("com.biblevip.tag", "downLoadUrl: " + item.getName());
        if (!DownloadUtils.hasEnoughSpace()) {
            showTipsId(R.string.your_space_full);
            return;
        }
        // Adding the entry before the request starts shows the loading text at once and makes
        // further icon clicks on this row do nothing.
        progressMap.put(item.getId(), getString(R.string.in_loading_list));
        adapter.notifyDataSetChanged();
        String url = item.getDownUrl();
        RequestParams params = new RequestParams(url);
        params.setHeader("Referer", "http://publisher.example");
        // The archive goes to the main download folder, while the unpacked database ends up in
        // DownloadUtils.downDictionary.
        params.setSaveFilePath(AppConstants.downLoadMain + "/" + item.getId() + ".7z");
        x.http().get(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onStarted() {
                Log.e("com.biblevip.tag", "onStarted: 1");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // An unknown total (0 or less) shows 0. For example, 300 of 1200 bytes gives 25.
                long percent = total > 0 ? (current * 100) / total : 0;
                EventBus.getDefault().post(new MessageEvent("down_percent" + item.getId(), String.valueOf(percent)));
                progressMap.put(item.getId(), (int) percent + "%");
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(final File file) {
                //解压缩文件
                Z7ExtractFile.extractFile(DictionarySQActivity.this, file.getPath(), DownloadUtils.downDictionary, new Z7ExtractFile.ExtractFileListener() {
                    @Override
                    public void onSucceed() {
                        /*解压缩完成之后删除7z文件*/
                        DownloadUtils.deleteFile(file.getPath());
                        dataChanged = true;
                        downloadedState.put(item.getId(), true);
                        EventBus.getDefault().post(new MessageEvent("down_percent" + item.getId(), "done"));
                        dataTools.saveDownloaded(item);
                        progressMap.remove(item.getId());
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError() {
                        // A failed unpack still removes the archive and clears the progress label,
                        // leaving the entry not downloaded so it can be tried again.
                        DownloadUtils.deleteFile(file.getPath());
                        progressMap.remove(item.getId());
                        adapter.notifyDataSetChanged();
                        showTipsId(R.string.load_failed);
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request only clears the label; no state is written, so the icon offers
                // the download again.
                progressMap.remove(item.getId());
                adapter.notifyDataSetChanged();
                showTipsId(R.string.load_failed);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {
                Log.e("com.biblevip.tag", "onWaiting: 1");
            }
        });
    }

    /**
     * Builds a fresh adapter over the given list; rows read downloadedState and progressMap only
     * when they are bound, so later map changes show after notifyDataSetChanged.
     */
    public final void initList(List<BibleItemDto> list) {
        adapter = new CommonRecyclerAdapter<BibleItemDto>(mContext, list, R.layout.item_dictionary_unload) {
            @Override
            public void convert(ViewHolder holder, final BibleItemDto item, int position) {
                TextView title = (TextView) holder.getView(R.id.dictionary_name);
                TextView tvUseDic = (TextView) holder.getView(R.id.use_dic);
                ImageView loadImg = (ImageView) holder.getView(R.id.load_img);
                TextView percent = (TextView) holder.getView(R.id.load_percent);
                View child_bottom_line = holder.getView(R.id.child_bottom_line);

                // 使用按钮
                tvUseDic.setBackgroundResource(PersonPre.getDark() ? R.drawable.circle_button_empty_dark : R.drawable.circle_button_empty_red);
                tvUseDic.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
                // 词典名称
                boolean darkState = PersonPre.getDark();
                title.setText(item.getName());
                title.setTextColor(ContextCompat.getColor(mContext, darkState ? R.color.main_text_dark : R.color.main_text_light));
                loadImg.setImageResource(darkState ? R.drawable.new_bible_load_dark : UIUtils.getResId(mContext, "new_bible_load_" + PersonPre.getStyleColor()));
                percent.setTextColor(UIUtils.getStyleColor(mContext));
                child_bottom_line.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);

                // 设置下载状态
                Boolean downloaded = downloadedState.get(item.getId());
                // A missing key counts as not downloaded; a downloaded row gets the delete icon in
                // place of the load icon.
                if (downloaded != null && downloaded) {
                    loadImg.setVisibility(View.VISIBLE);
                    loadImg.setImageResource(PersonPre.getDark() ? R.drawable.dl_home_delete_dark : R.drawable.dl_home_delete_light);
                    tvUseDic.setVisibility(View.GONE);
                } else {
                    tvUseDic.setVisibility(View.VISIBLE);
                    loadImg.setVisibility(View.GONE);
                }

                loadImg.setVisibility(View.VISIBLE);
                percent.setVisibility(View.VISIBLE);
                tvUseDic.setVisibility(View.INVISIBLE);

                // A row with a progress entry shows its label and a selected icon; otherwise the
                // label is blank.
                if (progressMap.containsKey(item.getId())) {
                    loadImg.setSelected(true);
                    percent.setText(progressMap.get(item.getId()));
                } else {
                    loadImg.setSelected(false);
                    percent.setText("");
                }

                loadImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Boolean downloaded = downloadedState.get(item.getId());
                        if (downloaded != null && downloaded) {
                            deleteDictionary(item);
                        } else if (!progressMap.containsKey(item.getId())) {
                            downloadDictionary(item);
                        }
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Boolean downloaded = downloadedState.get(item.getId());
                        if (downloaded != null && downloaded) {
                            BibleBookDetailActivity.start(baseActivity, item,item,"2", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PersonPre.saveDictionaryRead(item.getId());
                                    startActivityClass(DictionarySearchActivity.class);
                                    setResult(2015);
                                    finish();
                                }
                            });
                        } else {
                            BibleBookDetailActivity.start(baseActivity, item,null,"2", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PersonPre.saveDictionaryRead(item.getId());
                                    startActivityClass(DictionarySearchActivity.class);
                                    setResult(2015);
                                    finish();
                                }
                            });
                        }
                    }
                });
            }
        };

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Runs on every resume: resets the downloaded map, rebuilds the adapter from bibleItems and
     * then fills the map from the stored downloaded list. The adapter is created before the map is
     * filled, which works because rows read the map only when they are bound.
     */
    public final void loadDictionaries() {
        downloadedState = new HashMap<>();

        titleView.setText(R.string.dictionary_choose);
        exchangeView.setText(R.string.dictionary_exchange);
        initList(bibleItems);
        // A new DictionaryDataTools replaces the old one each time, and the delete and download
        // paths use whichever instance is current.
        dataTools = new DictionaryDataTools(); // 初始化查询管理器
        List<BibleItemDto> downloadedList = dataTools.getDownloadedList();
        for (BibleItemDto item : downloadedList) {
            downloadedState.put(item.getId(), true);
        }
    }

    /**
     * Binds the back button to onBackPressed so the dataChanged result is applied, and keeps the
     * title and exchange views for loadDictionaries.
     */
    public final void initViews() {
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        titleView = findViewById(R.id.tv_title);
        exchangeView = findViewById(R.id.read_bible);
        recyclerView = findViewById(R.id.recycler_view);
        findViewById(R.id.read_bible).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回字典读经管理器，并显示读经管理器
                EventBus.getDefault().post(new MessageEvent("showDictionaryExchange"));
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A 2017 request that ended with RESULT_OK (value -1) counts as a change to report on
        // back.
        if (requestCode == 2017 && resultCode == -1) {
            dataChanged = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Without a change the result is left unset, so the caller gets the default cancel result.
        if (dataChanged) {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseActivity = this;
        setContentView(R.layout.activity_translate_sq);
        initViews();
        // The list is read from the shared dataM store under "gjzList" with an unchecked cast;
        // loadDictionaries later passes it to the adapter, so a null here leaves the adapter
        // without data.
        bibleItems = (List<BibleItemDto>) dataM.getData("gjzList");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here picks up downloads or deletions made on other screens since this one was
        // last shown.
        loadDictionaries();
    }
}
