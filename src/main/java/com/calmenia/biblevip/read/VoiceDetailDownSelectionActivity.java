/*
 * Lets the user pick books of one voice recording and download or delete their chapter audio,
 * showing each book's total size, whether it is fully on disk and its live download progress. The
 * book list comes from a cached catalog JSON file, and a parallel list of flags, index-aligned
 * with the books, records the selection. Downloads are handed to the bound VoiceReadService, whose
 * per-book status map is pulled into progressMap when the service connects, when EventBus posts an
 * update and from a throttled handler message. Deleting cancels pending transfers for a book and
 * removes its folder under the music download directory.
 */
package com.calmenia.biblevip.read;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.Md5Utils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.httplib.dto.VoiceCatalogBookDto;
import com.calmenia.httplib.dto.VoiceCatalogChapterDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;

/**
 * 声音数据下载界面
 **/
public class VoiceDetailDownSelectionActivity extends BaseBibleActivity {
    public static String EXTRA_DATA = "extraData";
    public CommonRecyclerAdapter<VoiceCatalogBookDto> adapter;
    public RecyclerView downloadList;
    public ImageView selectAllImage;
    public TextView downloadSizeText;
    public DecimalFormat sizeFormat;
    public VoiceListItemDto item;
    /**
     * One flag per entry in books at the same index; the adapter, the select-all toggle, downloads
     * and deletion all read it by position, so it must be rebuilt whenever books changes.
     */
    public List<Boolean> selections;
    public List<VoiceCatalogBookDto> books;
    /**
     * Book id to chapter ids known to be on disk; initData starts it empty, and isDownloaded falls
     * back to a new list for ids with no entry.
     */
    public Map<Integer, List<Integer>> downloadedChapters;
    /**
     * Book id to the status text shown beside that book, as returned by the service; a book that
     * has an entry here and is not fully downloaded is drawn as in progress.
     */
    public Map<Integer,String> progressMap = new HashMap<>();
    public boolean allSelected;
    /**
     * firstLoad lets the next update event redraw at once; refresh is true while no delayed redraw
     * is pending, so later events schedule at most one at a time.
     */
    public boolean firstLoad = true;
    public boolean refresh = true;
    public MyConnection connection;
    public VoiceReadService.MyBinder binder;

    /**
     * Stores the service binder and loads the current status for this recording, then redraws so
     * rows reflect downloads already running before the screen opened.
     */
    public class MyConnection implements ServiceConnection {

        private MyConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (VoiceReadService.MyBinder) service;
            progressMap = binder.getDownloadStatus(item.getAid());
            adapter.notifyDataSetChanged();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    public static void start(Context context, VoiceListItemDto item) {
        Intent intent = new Intent(context, VoiceDetailDownSelectionActivity.class);
        intent.putExtra(EXTRA_DATA, item);
        context.startActivity(intent);
    }

    /**
     * Message 1 is the delayed redraw scheduled by Event: it reopens the throttle by setting
     * refresh, then reloads statuses from the binder and redraws the list.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                refresh = true;
                progressMap = binder.getDownloadStatus(item.getAid());
                if(adapter!=null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        sizeFormat = new DecimalFormat("#.00");
        selections = new ArrayList<>();
        setContentView(R.layout.activity_voice_download_selection);
        item = (VoiceListItemDto) getIntent().getSerializableExtra(EXTRA_DATA);
        // initViews must run first so downloadList exists; the adapter must exist before initData,
        // which hands it the book list, and the service is bound last so onServiceConnected finds
        // the adapter ready.
        initViews();
        adapter = new CommonRecyclerAdapter<VoiceCatalogBookDto>(this, R.layout.item_voice_download) {
            @Override
            public void convert(final ViewHolder holder, final VoiceCatalogBookDto item, final int position) {
                SkinManager.getInstance().injectSkin(holder.itemView);
                holder.setText(R.id.tv_name, item.getN());
                holder.setText(R.id.tv_size, getSizeText(item.getCs()));
                final ImageView selectIv = (ImageView) holder.getView(R.id.video_select_iv);
                final LinearLayout loadContainer = (LinearLayout) holder.getView(R.id.load_container);
                final ImageView loadImage = (ImageView) holder.getView(R.id.download_img);
                final TextView loadPercent = (TextView) holder.getView(R.id.download_percent);

                // A finished book shows its size with a downloaded suffix and hides the progress
                // area; a book present in progressMap shows its status text in the theme colour;
                // any other book hides the progress area.
                if (isDownloaded(item)) { //已经下载完成
                    holder.setText(R.id.tv_size, getSizeText(item.getCs()) + "(" + getString(R.string.already_download) + ")");
                    loadImage.setSelected(false);
                    loadPercent.setText("");
                    loadContainer.setVisibility(View.GONE);
                } else if (progressMap.containsKey(item.getId())) { //正在下载
                    String percent = progressMap.get(item.getId());
                    loadPercent.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.bible_color_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor())));
                    loadImage.setSelected(true);
                    loadPercent.setText(percent);
                    loadContainer.setVisibility(View.VISIBLE);
                } else {
                    loadImage.setSelected(false);
                    loadPercent.setText("");
                    loadContainer.setVisibility(View.GONE);
                }
                // Tapping a row flips its flag at this position, redraws only its own icon and
                // then recomputes the select-all icon.
                holder.setItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean selection = !selections.get(position);
                        selections.set(position, selection);
                        if (selection) {
                            selectIv.setImageResource(PersonPre.getDark() ? R.mipmap.circle_select_dark : R.mipmap.circle_select_light);
                        } else {
                            selectIv.setImageResource(PersonPre.getDark() ? R.mipmap.circle_unselect_dark : R.mipmap.circle_unselect_light);
                        }
                        updateSelectAllState();
                    }
                });
                // The icon is set from the stored flag on every bind, so a recycled view does not
                // keep the state of the row it showed before.
                if (selections.get(position)) {
                    selectIv.setImageResource(PersonPre.getDark() ? R.mipmap.circle_select_dark : R.mipmap.circle_select_light);
                } else {
                    selectIv.setImageResource(PersonPre.getDark() ? R.mipmap.circle_unselect_dark : R.mipmap.circle_unselect_light);
                }
            }

        };
        downloadList.setAdapter(adapter);
        downloadList.setLayoutManager(new LinearLayoutManager(this));
        initData();
        connection = new MyConnection();
        Intent intent = new Intent(this, VoiceReadService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; binder stays null until
        // onServiceConnected, and Event ignores updates until then.
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // Undoes the EventBus registration and service binding made in onCreate.
        super.onDestroy();
        unbindService(connection);
        EventBus.getDefault().unregister(this);
    }

    /**
     * 文件是否已下载
     */
    public final boolean isDownloaded(VoiceCatalogBookDto item) {
        // Looks in musicDownDir/<MD5 of the recording aid>/<book id> for files named
        // c<number>.mp3, adds each number to the chapter list, then calls the book done when that
        // count equals its chapter count. For example, a book of 3 chapters with c1.mp3, c2.mp3
        // and c3.mp3 present returns true; with only c1.mp3 it returns false. The folder is
        // scanned only when fewer chapters are known than the book has.
        List<Integer> chapters = downloadedChapters.get(item.getId());
        if (chapters == null) {
            chapters = new ArrayList<>();
        }
        if (chapters.size() < item.getCs().size()) {
            // this.item is the recording whose aid names the top folder, while item is the book
            // whose id names the subfolder.
            File bookDirectory = new File(DownloadUtils.musicDownDir + "/" + Md5Utils.stringToMD5(this.item.getAid()) + "/" + item.getId());
            File[] files = bookDirectory.listFiles();

            if (files != null) {
                for (File file : files) {
                    if (DownloadUtils.getFileNameNoEx(file.getName()).startsWith("c") && DownloadUtils.getExtensionName(file.getName()).equals("mp3")) {
                        chapters.add(Integer.valueOf(DownloadUtils.getFileNameNoEx(file.getName()).substring(1)));
                    }
                }
            }
        }
        return chapters.size() == item.getCs().size();
    }

    /**
     * @param eventMessage 更新下载进度
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent eventMessage) {
        // Only down_voice_detail messages carrying upUi are handled, and only once the service is
        // bound. The first one after the screen opens or after startDownload redraws at once;
        // after that a redraw is scheduled one second later and further events are ignored until
        // the handler reopens the throttle, so events arriving every 100 ms give about one redraw
        // a second.
        if (eventMessage.getMessage().equals("down_voice_detail")) {
            String message = eventMessage.getOther();
            if ("upUi".equals(message) && binder != null) {
                if(firstLoad){
                    firstLoad = false;
                    progressMap = binder.getDownloadStatus(item.getAid());
                    if(adapter!=null) {
                        adapter.notifyDataSetChanged();
                    }
                }else {
                    if (refresh) {
                        refresh = false;
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
            }
        }
    }

    /**
     * 更新当前已选状态
     */
    public final void updateSelectAllState() {
        // Starts from true and clears on any unselected flag, so an empty list counts as all
        // selected.
        allSelected = true;
        for (int i = 0; i < selections.size(); i++) {
            if (!selections.get(i)) {
                allSelected = false;
            }
        }
        if (allSelected) {
            selectAllImage.setImageResource(PersonPre.getDark() ? R.mipmap.circle_select_dark : R.mipmap.circle_select_light);
        } else {
            selectAllImage.setImageResource(PersonPre.getDark() ? R.mipmap.circle_unselect_dark : R.mipmap.circle_unselect_light);
        }
    }

    /**
     * Cancels each pending transfer whose cache key starts with <aid>#<chapterId>#, removing it
     * from the load list before cancelling, then deletes that folder and returns whether the
     * folder deletion succeeded. Callers pass a book id, which matches the folder layout read by
     * isDownloaded.
     */
    public final boolean deleteChapter(int chapterId) {
        for (String key : ZBCache.getCancelMap().keySet()) {
            if (key.startsWith(item.getAid() + "#" + chapterId + "#")) {
                ZBCache.removeLoad(key);
                Callback.Cancelable cancelable = (Callback.Cancelable) ZBCache.getCancelMap().get(key);
                cancelable.cancel();
            }
        }
        String dir = DownloadUtils.musicDownDir + "/" + Md5Utils.stringToMD5(item.getAid()) + "/" + chapterId;
        if (DownloadUtils.deleteDirectory(dir)) {
            return true;
        }
        return false;
    }

    public final void deleteSelected() {
        // error is set once any selected book's folder is deleted, so the failure tip shows only
        // when no deletion succeeded; the list is redrawn either way so rows re-check what is on
        // disk.
        boolean error = false;
        for (int i = 0; i < selections.size(); i++) {
            if (selections.get(i)) {
                if (deleteChapter(books.get(i).getId())) {
                    error = true;
                }
            }
        }
        if (!error) {
            showTipsText(getString(R.string.clear_all_fail));
        }
        adapter.notifyDataSetChanged();
    }

    public final void initViews() {
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        downloadList = (RecyclerView) findViewById(R.id.video_download_lv);
        selectAllImage = (ImageView) findViewById(R.id.video_select_all_iv);
        downloadSizeText = (TextView) findViewById(R.id.video_download_size_tv);
        findViewById(R.id.layout_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion is refused with a wait dialog while any status in the service map
                // equals the downloading text; an empty map, or one holding only other statuses,
                // goes straight to the confirm dialog.
                if (hasSelection()) {
                    progressMap = binder.getDownloadStatus(item.getAid());
                    if (!progressMap.isEmpty()) {
                        String downloading = getString(R.string.downloading);
                        boolean isDownloading = false;
                        Set<Integer> keys = progressMap.keySet();
                        for (Integer key : keys) {
                            if (downloading.equals(progressMap.get(key))) {
                                isDownloading = true;
                                break;
                            }
                        }
                        if (isDownloading) {
                            DialogHelper.showConfirmDialog(mContext, getString(R.string.wait_to_download));
                        } else {
                            confirmDelete();
                        }
                    } else {
                        confirmDelete();
                    }
                } else {
                    showTipsId(R.string.select_delete_content);
                }
            }
        });
        findViewById(R.id.layout_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasSelection()) {
                    startDownload();
                } else {
                    showTipsId(R.string.select_down_content);
                }
            }
        });
        findViewById(R.id.video_select_all_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list is rebuilt with one flag per book, all set to the opposite of the
                // current select-all state, and then every row is redrawn.
                selections.clear();
                if (allSelected) {
                    for (int i = 0; i < books.size(); i++) {
                        selections.add(false);
                    }
                    allSelected = false;
                    selectAllImage.setImageResource(PersonPre.getDark() ? R.mipmap.circle_unselect_dark : R.mipmap.circle_unselect_light);
                } else {
                    for (int i = 0; i < books.size(); i++) {
                        selections.add(true);
                    }
                    allSelected = true;
                    selectAllImage.setImageResource(PersonPre.getDark() ? R.mipmap.circle_select_dark : R.mipmap.circle_select_light);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 初始化数据
     */
    public final void initData() {
        books = new ArrayList<>();
        // The catalog is read from the text cache as <recording id>_catalog.json; if its contents
        // cannot be parsed, the exception is printed and books stays empty, so the list shows no
        // rows.
        File catalogFile = new File(DownloadUtils.cacheTextSave + "/" + item.getId() + "_catalog.json");
        String catalogJson = FileUtil.readTxtFile(catalogFile);
        try {
            books.addAll(Arrays.asList(gson.fromJson(catalogJson, VoiceCatalogBookDto[].class)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        downloadedChapters = new HashMap<>();
        // One unselected flag per book keeps selections aligned with books from the start.
        for (int i = 0; i < books.size(); i++) {
            selections.add(false);
        }
        adapter.setList(books);
    }

    /**
     * 是否存在选中
     */
    public final boolean hasSelection() {
        boolean have = false;
        for (int i = 0; i < selections.size(); i++) {
            if (selections.get(i)) {
                have = true;
                break;
            }
        }
        return have;
    }

    public final void startDownload() {
        // Nothing is queued when storage is short. Otherwise the recording aid, books and
        // selection flags go to the service, and firstLoad and refresh are reset so the next
        // progress event redraws straight away.
        if (!DownloadUtils.hasEnoughSpace()) {
            showTipsId(R.string.your_space_full);
            return;
        }
        binder.queueDownloads(item.getAid(), books, selections);
        binder.cancelDownloads();
        firstLoad = true;
        refresh = true;
    }

    /**
     * 删除确认
     */
    public final void confirmDelete() {
        DialogHelper.showEasyDialog(mContext, getString(R.string.are_you_sure_to_delete_select_file), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                deleteSelected();
            }
        });
    }

    /**
     * 计算章节文件总大小
     */
    public final CharSequence getSizeText(List<VoiceCatalogChapterDto> chapters) {
        //数据格式为数值加单位, 如 10.10M
        float kSize = 0;
        float mSize = 0;
        String unit = "";
        // Each size is a number followed by a one-letter unit. M and K values are summed
        // separately; unit takes each chapter's unit until one is M, after which it stays M, and a
        // number that fails to parse counts as 0.
        for (VoiceCatalogChapterDto chapter : chapters) {
            String fileSize = chapter.getFs();
            if (!TextUtils.isEmpty(fileSize)) {
                String sizeValue = fileSize.substring(0, fileSize.length() - 1);
                String sizeUnit = fileSize.substring(fileSize.length() - 1);
                float ff = 0;
                try {
                    ff = Float.parseFloat(sizeValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!"M".equals(unit)) {
                    unit = sizeUnit;
                }
                if ("M".equals(sizeUnit)) {
                    mSize += ff;
                }
                if ("K".equals(sizeUnit)) {
                    kSize += ff;
                }
            }
        }
        // With any M present, K sizes are converted at 1024 per M: 10.5M and 512K give 10.5 + 0.5,
        // shown as 11.00M. With none, the K total is shown with the last unit seen, so 300K and
        // 200K give 500.00K. The #.00 pattern drops the leading zero, so 0.5M alone shows as .50M,
        // and with no sizes at all the result is .00 with no unit.
        if ("M".equals(unit)) {
            if (kSize > 0) {
                return sizeFormat.format(mSize + (kSize / 1024)) + unit;
            } else {
                return sizeFormat.format(mSize) + unit;
            }
        } else {
            return sizeFormat.format(kSize) + unit;
        }
    }

}
