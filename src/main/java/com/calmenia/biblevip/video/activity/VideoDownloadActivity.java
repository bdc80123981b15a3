/*
 * Shows the videos or audio tracks of one series that are not yet stored at the chosen quality,
 * lets the user tick items and pick a quality, totals the size of the ticked items and downloads
 * them with xUtils. Callers open it through start(), whose extras onCreate reads back.
 * pendingVideos is rebuilt from allVideos on every quality change and every finished download,
 * dropping entries whose stored record matches id, size type and audio mode. The adapter's
 * selection flags are read by index against pendingVideos. finishedCount and totalCount together
 * block selecting and downloading while a batch is still running.
 */
package com.calmenia.biblevip.video.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.ImmerseModeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.Util;
import com.calmenia.biblevip.video.adapter.VideoDefinitionAdapter;
import com.calmenia.biblevip.video.adapter.VideoListDownloadAdapter;
import com.calmenia.biblevip.video.model.MediaRecordModel;
import com.calmenia.biblevip.view.ImageFilterView;
import com.calmenia.httplib.dto.video.SeriesDetailDto;
import com.calmenia.httplib.dto.video.VideoDetailDto;
import com.calmenia.httplib.utils.Logger;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class VideoDownloadActivity extends VideoBaseActivity implements View.OnClickListener {

    public List<VideoDetailDto> allVideos;       // 全部视频（未过滤）
    public List<VideoDetailDto> pendingVideos;   // 过滤掉已下载的，展示给用户
    public ImageView selectAllImage;
    public VideoListDownloadAdapter downloadAdapter;
    public TextView definitionView;
    public List<String> definitionNames;
    public LinearLayout downloadLayout;
    public VideoDefinitionAdapter definitionAdapter;
    public int sizeType = 0;                     // 0=S, 1=M, 2=L
    public SeriesDetailDto seriesDetail;
    public boolean audioMode;
    public ImageFilterView backView;
    public boolean definitionPanelOpen = false;  // 清晰度面板展开状态
    public TextView downloadSizeView;
    public boolean allSelected = false;
    public int finishedCount = 0;
    public int totalCount = 0;
    public Context activityContext;

    /**
     * Lower-case quality codes, indexed by size type 0, 1 and 2.
     */
    public static final List<String> sizeCodes = Arrays.asList("s", "m", "l");

    /**
     * Opens or closes the quality panel by giving the adapter either the full label list or an
     * empty one, so a closed panel is a list with no rows rather than a hidden view.
     */
    public void toggleDefinitionPanel() {
        definitionPanelOpen = !definitionPanelOpen;
        if (definitionPanelOpen) {
            definitionAdapter.setDefinitions(definitionNames);
        } else {
            definitionAdapter.setDefinitions(new ArrayList<String>());
        }
    }

    /**
     * ArrayList is required because the list travels as a Serializable extra. The three keys must
     * match the ones onCreate reads.
     */
    public static void start(Context context, ArrayList<VideoDetailDto> videoList,
                             SeriesDetailDto seriesDetail, boolean audioMode) {
        Intent intent = new Intent(context, VideoDownloadActivity.class);
        intent.putExtra("list", videoList);
        intent.putExtra("seriesDetailDto", seriesDetail);
        intent.putExtra("isAudio", audioMode);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        setContentView(R.layout.activity_video_download);
        SkinManager.getInstance().register(this);
        ImmerseModeUtils.open(this);
        ImmerseModeUtils.closeImmerseNavigationBar(this);
        AppManager.getAppManager().addActivity(this);

        // Unchecked cast of the deserialized extra. A missing "list" extra leaves allVideos null,
        // and refreshVideoList then fails on addAll.
        allVideos = (List<VideoDetailDto>) getIntent().getSerializableExtra("list");
        pendingVideos = new ArrayList<>();
        seriesDetail = (SeriesDetailDto) getIntent().getSerializableExtra("seriesDetailDto");
        audioMode = getIntent().getBooleanExtra("isAudio", false);

        definitionNames = new ArrayList<>();
        // Collects the labels in S, M, L order and skips null or empty ones. A list position
        // therefore equals the size type only when no earlier label is missing, which is why
        // sizeTypeAt is used instead of the position itself.
        if (audioMode) {
            if (seriesDetail.getUst() != null && !seriesDetail.getUst().isEmpty())
                definitionNames.add(seriesDetail.getUst());
            if (seriesDetail.getUmt() != null && !seriesDetail.getUmt().isEmpty())
                definitionNames.add(seriesDetail.getUmt());
            if (seriesDetail.getUlt() != null && !seriesDetail.getUlt().isEmpty())
                definitionNames.add(seriesDetail.getUlt());
        } else {
            if (seriesDetail.getSt() != null && !seriesDetail.getSt().isEmpty())
                definitionNames.add(seriesDetail.getSt());
            if (seriesDetail.getMt() != null && !seriesDetail.getMt().isEmpty())
                definitionNames.add(seriesDetail.getMt());
            if (seriesDetail.getLt() != null && !seriesDetail.getLt().isEmpty())
                definitionNames.add(seriesDetail.getLt());
        }

        // Starts on the first available quality. For example, with no S label but an M label this
        // gives 1.
        sizeType = sizeTypeAt(0);
        TextView detailView = findViewById(R.id.video_detail_tv);
        ListView videoListView = findViewById(R.id.video_download_lv);
        RecyclerView definitionRecyclerView = findViewById(R.id.video_definition_select_rv);

        definitionView = (TextView) findViewById(R.id.video_definition_tv);
        selectAllImage = (ImageView) findViewById(R.id.video_select_all_iv);

        downloadSizeView = (TextView) findViewById(R.id.video_download_size_tv);

        backView = findViewById(R.id.activity_back);
        backView.setOnClickListener(this);
        if (audioMode) {
            detailView.setText(getString(R.string.audio_download));
        } else {
            detailView.setText(getString(R.string.video_download));
        }
        // Requires at least one non-empty label for the current mode; with none, get(0) throws
        // IndexOutOfBoundsException.
        definitionView.setText(definitionNames.get(0));
        downloadLayout = (LinearLayout) findViewById(R.id.video_download_ll);
        // The bottom bar stays hidden until updateSizeText finds a non-zero total for the ticked
        // items.
        downloadLayout.setVisibility(View.GONE);
        downloadLayout.setOnClickListener(this);
        findViewById(R.id.video_definition_ll).setOnClickListener(this);

        downloadSizeView.setText("");

        // Runs before the adapter exists, so the null check inside skips setDetails. The adapter
        // below is then built directly on the filtered pendingVideos list.
        refreshVideoList();

        downloadAdapter = new VideoListDownloadAdapter(this, pendingVideos, sizeType, audioMode);
        videoListView.setAdapter(downloadAdapter);
        // 点击列表项 → 切换选中/取消
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored with a toast while started downloads outnumber finished ones.
                if (getFinishedCount() < getTotalCount()) {
                    ToastUtil.showMessage(getActivityContext(), getString(R.string.wait_to_download));
                    return;
                }
                // allSelected takes the tapped row's new state. The select-all icon therefore
                // shows selected whenever the last tap ticked a row.
                boolean isNowSelected = getDownloadAdapter().toggleSelection(position);
                setAllSelected(isNowSelected);
                updateSelectAllIcon();
                updateSizeText();
            }
        });

        // Starts with an empty label list, which matches definitionPanelOpen being false.
        definitionAdapter = new VideoDefinitionAdapter(this, new ArrayList<String>(), new VideoDefinitionAdapter.OnItemListener() {
            @Override
            public void onDefinitionClick(int position, String name) {
                // Marks the chosen row and shows its label in the header.
                getDefinitionAdapter().setSelectedIndex(position);
                definitionView.setText(getDefinitionNames().get(position));
                // The size type (0=S, 1=M, 2=L) of the chosen label is used for the adapter, size
                // sums and new downloads.
                setSizeType(sizeTypeAt(position));
                getDownloadAdapter().setSizeType(getSizeType());
                // A new quality clears select-all, and the list is refiltered because the set of
                // already-stored items depends on sizeType.
                setAllSelected(false);
                updateSelectAllIcon();
                updateSizeText();
                refreshVideoList();
                // Closes the panel after 300 ms by flipping the flag, which assumes the panel is
                // open because the click came from one of its rows.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        toggleDefinitionPanel();
                    }
                }, 300);
            }
        }, true);
        definitionRecyclerView.setAdapter(definitionAdapter);
        definitionRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // The divider drawable follows the stored dark-mode preference, as the select icons do.
        Drawable division = ContextCompat.getDrawable(this,
                PersonPre.getDark() ? R.drawable.line_divider_dark : R.drawable.line_divider_light);
        dividerItemDecoration.setDrawable(division);
        definitionRecyclerView.addItemDecoration(dividerItemDecoration);

        definitionView.setText(definitionNames.get(0));
        selectAllImage.setOnClickListener(this);
        // The icon starts unselected to match allSelected being false.
        selectAllImage.setImageResource(PersonPre.getDark() ? R.mipmap.circle_unselect_dark : R.mipmap.circle_unselect_light);
    }

    @Override
    public void onDestroy() {
        // Unregisters from the skin manager and removes this activity from AppManager before the
        // base teardown.
        SkinManager.getInstance().unregister(this);
        AppManager.getAppManager().finishActivity(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Light theme gets dark status-bar icons; dark theme gets light ones.
        if (!PersonPre.getDark()) {
            ImmerseModeUtils.openStatusBarDarkMode(this);
        } else {
            ImmerseModeUtils.closeStatusBarDarkMode(this);
        }
        super.onResume();
    }

    /**
     * Called after each success, error or cancel. When the counts meet, it hides the bar and
     * resets both counts to zero, so the next batch counts from scratch and the wait check passes
     * again. For example, three downloads reach 3 of 3 and the bar is hidden.
     */
    public void checkAllFinished() {
        if (finishedCount == totalCount) {
            downloadLayout.setVisibility(View.GONE);   // 全部下载完 → 隐藏底部面板
            downloadSizeView.setText("");
            totalCount = 0;
            finishedCount = 0;
        }
    }

    /**
     * 点击"下载"按钮：
     * 1. 去重检查（同视频+同清晰度+同模式已下载则跳过）
     * 2. 逐个发起HTTP下载任务
     */
    public final void startSelectedDownloads() {
        // 读取已有下载记录用于去重
        List<MediaRecordModel> existingRecords = PersonPre.getVideoDownloadRecords();
        // Flags are read by the same index as pendingVideos, so both lists must have the same
        // length and order.
        List<Boolean> checkedFlags = downloadAdapter.getSelections();

        for (int i = 0; i < pendingVideos.size(); i++) {
            boolean isChecked = checkedFlags.get(i);
            if (!isChecked) continue;

            // Same match as refreshVideoList: same video id, same size type and same audio mode. A
            // ticked item that is already recorded starts no download.
            MediaRecordModel record = null;
            for (MediaRecordModel item : existingRecords) {
                boolean idMatch = pendingVideos.get(i).getId().equals(item.getDetail().getId());
                boolean sizeMatch = (item.sizeType == sizeType);
                boolean audioMatch = (item.isAudio == audioMode);
                if (idMatch && sizeMatch && audioMatch) {
                    record = item;
                    break;
                }
            }
            if (record != null)
                continue;

            MediaRecordModel downloadRecord = new MediaRecordModel();
            downloadRecord.seriesInfo = seriesDetail;
            downloadRecord.detail = pendingVideos.get(i);
            downloadRecord.isAudio = audioMode;
            downloadRecord.sizeType = sizeType;
            downloadRecord.progress = 0;
            // The record's id is the video's id, which saveDownloadRecord and the progress events
            // rely on.
            downloadRecord.id = downloadRecord.getDetail().getId();
            // Maps size type 0 to "s" and 1 to "m"; any other value falls through to "l".
            String sizeCode;
            if (downloadRecord.sizeType == 0) {
                sizeCode = "s";
            } else if (downloadRecord.sizeType == 1) {
                sizeCode = "m";
            } else {
                sizeCode = "l";
            }
            downloadRecord.url = Util.getMediaUrl(downloadRecord.getDetail().getId(), downloadRecord.getDetail().getVpath(),
                    downloadRecord.getDetail().getIndex(), sizeCode, downloadRecord.isAudio, false);
            // Counts only downloads actually started. If every ticked item is already recorded,
            // totalCount stays 0 and nothing is gated.
            totalCount++;
            downloadMedia(downloadRecord, downloadAdapter, i);
        }
    }

    /**
     * 单个文件下载：使用 xUtils3 异步下载
     * 保存路径：{videoSave}/{sizeType}/{mediaId}.{mp4|mp3}
     */
    public final void downloadMedia(final MediaRecordModel downloadRecord, final VideoListDownloadAdapter adapter, final int position) {
        // Requests run on the app thread pool and carry a Referer header.
        RequestParams requestParams = new RequestParams(downloadRecord.url);
        requestParams.setExecutor(MyApp.getThreadPool());
        requestParams.setHeader("Referer", "http://referer.example");
        // Files are stored under a folder for the size type. For example, an M video with id 42
        // goes to videoSave + "/1/42.mp4"; audio uses ".mp3".
        String savePath = DownloadUtils.videoSave
                + "/" + downloadRecord.sizeType + "/" + downloadRecord.id
                + (downloadRecord.isAudio ? ".mp3" : ".mp4");
        requestParams.setSaveFilePath(savePath);
        Logger.d("downloan", "start:" + downloadRecord.url);
        // Logs a download event with the media id, the series title and the quality label
        // currently shown in the header.
        FirebaseUtils firebaseUtils = new FirebaseUtils(VideoDownloadActivity.this);
        firebaseUtils.getBundle().putString("dataid", downloadRecord.getId() + "");      //视频Id
        firebaseUtils.getBundle().putString("title", seriesDetail.getTitle() + "");      //系列标题
        firebaseUtils.getBundle().putString("size", definitionView.getText().toString());      //下载size
        firebaseUtils.doLogEvent("event_video_down");
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                // Listeners keyed by "down_percent" plus the id receive "done". Saving the record
                // refilters the list, so the finished row disappears.
                EventBus.getDefault().post(new MessageEvent("down_percent" + downloadRecord.id, "done"));
                saveDownloadRecord(downloadRecord);
                finishedCount++;
                checkAllFinished();
                Logger.d("downloan", "end:" + downloadRecord.url);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors and cancels are counted as finished too, so a failed file still lets the
                // batch end and unblock the screen. No record is saved in these cases.
                finishedCount++;
                checkAllFinished();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                finishedCount++;
                checkAllFinished();
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {
                Log.e("wu", "onWaiting: 1");
            }

            @Override
            public void onStarted() {
                Log.e("wu", "onStarted: 1");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Integer percent. For example, 500,000 of 2,000,000 bytes gives 25. An unknown or
                // zero total reports 0 so the division is never by zero.
                long percent = total > 0 ? current * 100 / total : 0;
                EventBus.getDefault().post(new MessageEvent("down_percent" + downloadRecord.id, percent + ""));
                Log.e("wu", "onLoading: " + percent);
                // The row is looked up again because pendingVideos is rebuilt as other downloads
                // finish. When the video is no longer listed, indexOf returns -1 and only the
                // redraw happens.
                int row = pendingVideos.indexOf(downloadRecord.getDetail());
                if (row >= 0) adapter.setProgress(percent, row);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Rebuilds the visible list from allVideos and removes every video with a stored record for
     * the same id, the current sizeType and the current mode. For example, a record for id 7 at
     * size type 1 hides id 7 only while M is selected; with S selected, id 7 is listed again.
     */
    public void refreshVideoList() {
        List<MediaRecordModel> existingRecords = PersonPre.getVideoDownloadRecords();
        List<VideoDetailDto> skipList = new ArrayList<>();
        pendingVideos.clear();
        pendingVideos.addAll(allVideos);

        for (int i = 0; i < pendingVideos.size(); i++) {
            VideoDetailDto video = pendingVideos.get(i);
            MediaRecordModel record = null;
            for (MediaRecordModel item : existingRecords) {
                boolean idMatch = pendingVideos.get(i).getId().equals(item.getDetail().getId());
                boolean sizeMatch = (item.sizeType == sizeType);
                boolean audioMatch = (item.isAudio == audioMode);
                if (idMatch && sizeMatch && audioMatch) {
                    record = item;
                    break;
                }
            }
            if (record != null) {
                skipList.add(video);
            }
        }
        // Collected first and removed afterwards so that the index loop never runs over a list
        // that is shrinking.
        pendingVideos.removeAll(skipList);
        if (downloadAdapter != null)
            downloadAdapter.setDetails(pendingVideos);
    }

    /**
     * 保存下载记录，并刷新列表
     */
    public void saveDownloadRecord(MediaRecordModel downloadRecord) {
        // Appends the new record to the stored list and saves it with no duplicate check;
        // startSelectedDownloads has already skipped items with an existing match.
        List<MediaRecordModel> existingRecords = PersonPre.getVideoDownloadRecords();
        existingRecords.add(downloadRecord);
        PersonPre.saveVideoDownloadRecords(existingRecords);

        List<VideoDetailDto> skipList = new ArrayList<>();
        pendingVideos.clear();
        pendingVideos.addAll(allVideos);

        for (int i = 0; i < pendingVideos.size(); i++) {
            VideoDetailDto video = pendingVideos.get(i);
            MediaRecordModel record = null;
            for (MediaRecordModel item : existingRecords) {
                // Same filtering as refreshVideoList, but against the list just saved, so the new
                // record takes effect without reading the preferences again.
                boolean idMatch = item.getDetail().getId().equals(video.getId());
                boolean sizeMatch = (item.sizeType == sizeType);
                boolean audioMatch = (item.isAudio == audioMode);
                if (idMatch && sizeMatch && audioMatch) {
                    record = item;
                    break;
                }
            }
            if (record != null)
                skipList.add(video);
        }
        pendingVideos.removeAll(skipList);
        if (downloadAdapter != null)
            downloadAdapter.setDetails(pendingVideos);
        // Select-all is cleared after every completed download, and the icon follows.
        allSelected = false;
        updateSelectAllIcon();
    }

    public void updateSelectAllIcon() {
        if (allSelected) {
            selectAllImage.setImageResource(PersonPre.getDark() ? R.mipmap.circle_select_dark : R.mipmap.circle_select_light);
        } else {
            selectAllImage.setImageResource(PersonPre.getDark() ? R.mipmap.circle_unselect_dark : R.mipmap.circle_unselect_light);
        }
    }

    /**
     * 统计选中视频的总文件大小，展示到底部栏
     */
    public void updateSizeText() {
        // Sums the per-item size fields for the current quality and mode, using the S, M or L
        // value according to sizeType.
        List<Boolean> checkedFlags = downloadAdapter.getSelections();
        double totalSize = 0;
        for (int i = 0; i < pendingVideos.size(); i++) {
            boolean isChecked = checkedFlags.get(i);
            if (!isChecked) continue;
            VideoDetailDto video = pendingVideos.get(i);
            if (sizeType == 0) {
                totalSize += audioMode ? video.getUsw() : video.getSw();
            } else if (sizeType == 1) {
                totalSize += audioMode ? video.getUmw() : video.getMw();
            } else {
                totalSize += audioMode ? video.getUlw() : video.getLw();
            }
        }
        // A zero total hides the bar. Otherwise the total is shown with two decimals and an "M"
        // suffix; for example, 12.5 and 3.25 give "15.75M". The default locale may use a comma as
        // the decimal separator.
        if (totalSize != 0) {
            downloadLayout.setVisibility(View.VISIBLE);
            downloadSizeView.setText(getString(R.string.video_download_size)
                    + String.format("%.2f", totalSize) + "M");
        } else {
            downloadLayout.setVisibility(View.GONE);
            downloadSizeView.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.video_select_all_iv:
                // 全选/取消全选：当前未下载完时不允许操作
                if (finishedCount < totalCount) {
                    ToastUtil.showMessage(activityContext, getString(R.string.wait_to_download));
                } else {
                    // Flips select-all and applies it to every row, then recomputes the size.
                    allSelected = !allSelected;
                    updateSelectAllIcon();
                    downloadAdapter.selectAll(allSelected);
                    updateSizeText();
                }
                break;
            case R.id.video_definition_ll:
                toggleDefinitionPanel();
                break;
            case R.id.video_download_ll:
                // 下载按钮
                if (finishedCount < totalCount) {
                    ToastUtil.showMessage(activityContext, getString(R.string.wait_to_download));
                    break;
                }
                ToastUtil.showMessage(activityContext, getString(R.string.downloading));
                startSelectedDownloads();
                break;
        }
    }

    // ========== 供内部类使用的访问方法 ==========
    private int getFinishedCount() { return finishedCount; }
    private int getTotalCount() { return totalCount; }
    private Context getActivityContext() { return activityContext; }
    private VideoListDownloadAdapter getDownloadAdapter() { return downloadAdapter; }
    private boolean setAllSelected(boolean value) { allSelected = value; return value; }
    private VideoDefinitionAdapter getDefinitionAdapter() { return definitionAdapter; }
    private List<String> getDefinitionNames() { return definitionNames; }
    private int getSizeType() { return sizeType; }
    private int setSizeType(int value) { sizeType = value; return value; }

    /**
     * Turns a position in definitionNames into a size type by counting only non-empty labels. For
     * example, with S empty and M and L present, position 1 skips S, passes M with position
     * reaching 0, and returns 2 at L. A position beyond the available labels returns 0.
     */
    private int sizeTypeAt(int position) {
        String[] labels = audioMode
                ? new String[]{seriesDetail.getUst(), seriesDetail.getUmt(), seriesDetail.getUlt()}
                : new String[]{seriesDetail.getSt(), seriesDetail.getMt(), seriesDetail.getLt()};
        for (int i = 0; i < labels.length; i++) {
            if (labels[i] != null && !labels[i].isEmpty() && position-- == 0) return i;
        }
        return 0;
    }
}
