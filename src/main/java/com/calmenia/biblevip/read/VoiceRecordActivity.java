/*
 * Lists the saved listening history of voice Bible recordings, lets the user delete one entry or
 * all of them, and resumes a chosen entry in VoiceReadActivity. initWidget reads the voice catalog
 * JSON into voiceMap, keyed by voice id, then loads the stored records from VoiceRecordDao in
 * reverse order. Tapping a record sets voiceItem, currentRecord and readMode, which the later
 * download callbacks read. If the Bible text database or the follow-along voice data is missing or
 * out of date, requestBibleDown first calls the server, then runs downloadBook (type 1) or
 * downloadVoice (type 3); each downloads a 7z archive, extracts it and starts playback, and
 * downloadBook can chain into a type 3 request. Entries whose voice id equals currentVoiceId,
 * taken from the launching intent, are protected from deletion.
 */
package com.calmenia.biblevip.read;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.king.view.circleprogressview.CircleProgressView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DeviceUuidFactory;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.GlideHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.VoiceRecordDao;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.VoiceRecordSaveDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_voice_record)
@SuppressLint("NonConstantResourceId")
public class VoiceRecordActivity extends BaseBibleActivity {

    /**
     * Catalog entries from voice_data_save.json, keyed by id. Records point to a voice through
     * getV(), and removeRecord, fillData and the tap handler use the looked-up value without a
     * null check, so each record's voice id must be present here.
     */
    public Map<String, VoiceListItemDto> voiceMap=new HashMap<>();
    /**
     * Set when a record is tapped and read by the download and extract callbacks to start
     * playback; a later tap overwrites it.
     */
    public VoiceListItemDto voiceItem;
    /**
     * The tapped record whose book, chapter and listen time are passed to VoiceReadActivity once
     * downloads finish.
     */
    public VoiceRecordSaveDto currentRecord;
    /**
     * Voice id of the recording now playing; its row shows the animated icon and cannot be
     * deleted. getStringExtra returns null when the extra is absent; the equals checks and
     * TextUtils.isEmpty both handle null.
     */
    public String currentVoiceId = "";
    public Gson gson;

    /**
     * Intent extra key under which the caller passes the voice id that is currently playing.
     */
    public static String extraReadIdKey = "extraReadId";

    @ViewInject(R.id.record_list)
    public RecyclerView recordList;
    public VoiceRecordAdapter adapter;
    public ProgressDialog progressDialog;


    /**
     * Opens the history screen and marks the given voice id as the one now playing.
     */
    public static void start3(final Context mContext, String id) {
        Intent intent = new Intent(mContext, VoiceRecordActivity.class);
        intent.putExtra(extraReadIdKey, id);
        mContext.startActivity(intent);
    }

    @Event({R.id.activity_back,R.id.clear_all})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.clear_all:
                DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_clear_all_play_record), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rows for the playing voice are skipped so their downloaded files and
                        // database stay in place.
                        for (VoiceRecordSaveDto item : adapter.getData()) {
                            if (item.getV().equals(currentVoiceId)) {
                                continue;
                            }
                            removeRecord(item);
                        }
                        // The loop above has called removeRecord on every row except the one being played. Whatever
                        // record is still stored under currentVoiceId is read here before
                        // deleteAll and written back afterwards.
                        VoiceRecordSaveDto save=null;
                        if (!TextUtils.isEmpty(currentVoiceId)) {
                            save= VoiceRecordDao.getInstance(VoiceRecordActivity.this).findData(currentVoiceId);
                        }
                        VoiceRecordDao.getInstance(VoiceRecordActivity.this).deleteAll();
                        if(save!=null){
                            VoiceRecordDao.getInstance(VoiceRecordActivity.this).saveOrUpdate(save);
                        }
                        finish();
                    }
                });
                break;
            default:
                break;
        }

    }

    /**
     * Deletes what was cached for one record's voice, then its history row. The Bible database in
     * downBook is deleted only when that Bible is not in the user's downloaded list, so a Bible
     * the user downloaded separately is kept. The catalog JSON and the follow-along database are
     * always deleted if present, and the stored catalog version is set to -1.
     */
    public final void removeRecord(VoiceRecordSaveDto record) {
        String bibleId = record.gethId();

        // Becomes true when the record's Bible id matches any Bible in the downloaded list; the
        // first match ends the loop.
        boolean dataDown = false;
        List<BibleV2ItemDto> downBible = new BibleTranslateDataTools().getDownloadedBibles();
        for (BibleV2ItemDto item : downBible) {
            if (bibleId.equals(item.getId())) {
                dataDown = true;
                break;
            }
        }
        if (!dataDown) {
            File hData = new File(DownloadUtils.downBook + "/" + bibleId + ".db");
            if (hData.exists()) {
                hData.delete();
            }
        }

        File data = new File( DownloadUtils.cacheTextSave + "/" + record.getV() + "_catalog.json");
        if (data.exists()) {
            data.delete();
        }

        // The follow-along database is named by the voice's aid, not by the record's voice id, so
        // the catalog entry has to be looked up first.
        VoiceListItemDto voiceItem = voiceMap.get(record.getV());
        File pData = new File(DownloadUtils.downVoiceFollow + "/" + voiceItem.getAid() + ".db");
        if (pData.exists()) {
            pData.delete();
        }
        // -1 is recorded as the catalog version for this voice id after its catalog file has been
        // removed.
        PersonPre.saveVoiceCatalogVersion(record.getV(), -1L);
        VoiceRecordDao.getInstance(this).deleteRecord(record.getV());

    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        // Read before the list is built, because fillData and the click handlers compare each row
        // against it.
        currentVoiceId = getIntent().getStringExtra(extraReadIdKey);

        // Without the catalog file no row can be resolved to a voice, so the screen is closed.
        File originData = new File(DownloadUtils.cacheTextSave + "/voice_data_save.json");
        if (!originData.exists()) {
            finish();
        }

        initProgressDialog();
        // Created here because the tap handler uses dao to check the Bible table and downloadBook
        // uses it to read the Bible's details.
        dao = new BibleReadDao();
        recordList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VoiceRecordAdapter(recordList);

        String json = FileUtil.readTxtFile(originData);
        VoiceListItemDto[] origin = gson.fromJson(json, VoiceListItemDto[].class);
        // Gson returns null for empty input, so an empty catalog file also closes the screen.
        if (origin == null) {
            finish();
            return;
        }
        for (VoiceListItemDto item : origin) {
            voiceMap.put(item.getId(), item);
        }

        recordList.setAdapter(adapter);
        List<VoiceRecordSaveDto> records = VoiceRecordDao.getInstance(this).findAllData();
        // Reversed in place so the list shows the DAO's rows in the opposite order.
        Collections.reverse(records);
        adapter.setData(records);
        adapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                switch (childView.getId()) {
                    // Both the delete icon and the delete text lead to the same confirm-and-remove
                    // flow.
                    case R.id.delete_record_text:
                    case R.id.delete_record:
                        VoiceRecordSaveDto item=adapter.getItem(position);
                        // The record being played cannot be removed; a tip is shown instead of the
                        // dialog.
                        if (item.getV().equals(currentVoiceId)) {
                            showTipsId(R.string.play);
                        } else {
                            DialogHelper.showEasyDialog(VoiceRecordActivity.this, getString(R.string.are_you_sure_delete_voice_record), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The item is read again when the dialog is confirmed, then
                                    // its files and row are removed and the adapter drops it at
                                    // the same position.
                                    VoiceRecordSaveDto item = adapter.getItem(position);
                                    removeRecord(item);
                                    adapter.removeItem(position);
                                }
                            });
                        }
                        break;
                    case R.id.record_back:
                        VoiceRecordSaveDto item2 = adapter.getItem(position);
                        voiceItem=voiceMap.get(item2.getV());
                        currentRecord=item2;
                        // allTime above 1000 is treated as a duration in milliseconds (mode 1),
                        // anything else as a raw count (mode 2). For example, allTime 185000 gives
                        // mode 1, and allTime 40 gives mode 2.
                        readMode = item2.getAllTime()>1000?1:2;
                        //先读圣经表
                        if(!dao.initDbNo(voiceItem.getTid())){
                            // The Bible text table for the voice's tid is not available, so the
                            // book is requested first (type 1). downloadBook then checks the voice
                            // data itself.
                            requestBibleDown(item2.getB(), 1);
                            return;
                        }
                        //判断是否有完整的基准数据和baseDb,没有则需要下载
                        if(voiceItem.getHasPeo()==1&&(PersonPre.getVoiceDataVersion(voiceItem.getAid())
                                < voiceItem.getVersion() || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + voiceItem.getAid() + ".db") )){
                            // A voice with hasPeo 1 needs its follow-along database at the catalog
                            // version. For example, a stored version of 3 against a catalog
                            // version of 4, or a missing <aid>.db file, triggers a type 3
                            // download.
                            requestBibleDown(item2.getB(), 3);
                            return;
                        }
                        // Both databases are ready, so playback resumes at the record's book,
                        // chapter and listen time. This screen closes, which does not happen on
                        // the download paths.
                        VoiceReadActivity.startVoiceReadWithTime(VoiceRecordActivity.this,voiceMap.get(item2.getV()),item2.getB(),item2.getC(),item2.getListenTime(),item2.getAllTime()>1000?1:2);
                        finish();
                        break;
                }

            }
        });
    }


    /**
     * Binds each VoiceRecordSaveDto to item_voice_record and sends child clicks back to the
     * listener set in initWidget.
     */
    public class VoiceRecordAdapter extends BGARecyclerViewAdapter<VoiceRecordSaveDto>{

        public VoiceRecordAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_voice_record);
        }

        @Override
        public void fillData(BGAViewHolderHelper helper, int position, VoiceRecordSaveDto model) {
            CardView backCard = helper.getView(R.id.record_back);
            ImageView access = helper.getImageView(R.id.record_icon);
            CircleProgressView time = helper.getView(R.id.record_time);
            TextView name = helper.getTextView(R.id.record_title);
            TextView start = helper.getTextView(R.id.record_trans);
            ImageView delete = helper.getImageView(R.id.delete_record);
            ImageView playStatue = helper.getImageView(R.id.voice_statue_icon);

            // Card, ring, text and icon colors follow the dark-mode preference; in light mode the
            // progress ring uses the user's chosen style color resource.
            backCard.setCardBackgroundColor(PersonPre.getDark()?0xFF262626:0xFFFFFFFF);
            time.setNormalColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.dark_default_color : R.color.annotation_line_light));
            time.setProgressColorResource(PersonPre.getDark() ? R.color.plan_confirm_dark : UIUtils.getColorId(mContext, "bible_color_" + PersonPre.getStyleColor()));

            // Title is the book name followed by the chapter title, where chapter 0 reads as the
            // introduction.
            name.setText(String.format("%s %s",model.getBn(), VoiceRecordActivity.this.getChapterTitle(model.getC())));
            name.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            start.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            delete.setImageResource(PersonPre.getDark()?R.drawable.dl_home_delete_dark:R.drawable.dl_home_delete_light);

            GlideHelper.showCircleImg(voiceMap.get(model.getV()).getIcon(), access);


            // Only the row for the playing voice gets the animation drawable, and it is started
            // right after it is set.
            if (model.getV().equals(currentVoiceId)) {
                playStatue.setImageResource(R.drawable.voice_play_statue);
                ((AnimationDrawable)playStatue.getDrawable()).start();
            } else {
                playStatue.setImageResource(R.drawable.voice_record_icon);
            }

            // The ring range matches readMode. Millisecond durations are scaled to seconds:
            // allTime 185000 and listenTime 60000 give a max of 185 and progress of 60, with both
            // times formatted as mm:ss.
            if(model.getAllTime()>1000){
                time.setMax((int)(model.getAllTime()/1000));
                time.setProgress((int)(model.getListenTime()/1000));
                start.setText(String.format("%s %s/%s",voiceMap.get(model.getV()).getAname(), DateStampUtils.formatUnixTime1(model.getListenTime(), "mm:ss"), DateStampUtils.formatUnixTime1(model.getAllTime(), "mm:ss")));
            }else{
                // Raw counts are used as they are: allTime 40 and listenTime 12 give a max of 40,
                // progress of 12 and the text "<name> 12/40".
                time.setMax((int)model.getAllTime());
                time.setProgress((int)model.getListenTime());
                start.setText(String.format("%s %s/%s",voiceMap.get(model.getV()).getAname(), model.getListenTime(), model.getAllTime()));
            }

            // Registered on every bind so recycled rows still report clicks on the card and both
            // delete views.
            helper.setItemChildClickListener(R.id.record_back);
            helper.setItemChildClickListener(R.id.delete_record);
            helper.setItemChildClickListener(R.id.delete_record_text);
        }

    }


    /**
     * Chapter 0 stands for the book introduction; every other number is formatted into the
     * chapter-name string.
     */
    public final String getChapterTitle(int chapter) {
        return chapter==0?getString(R.string.introduce):getString(R.string.chapter_name, chapter);
    }
    public BibleReadDao dao;
    /**
     * Shared by both downloads. The horizontal style with a range of 0 to 100 matches the
     * percentages computed in onLoading, and the dialog cannot be cancelled, so it stays up until
     * a callback dismisses it. In dark mode it is built with theme 2.
     */
    public final void initProgressDialog() {
        if (PersonPre.getDark()) {
            progressDialog = new ProgressDialog(mContext, 2);
        } else {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.setMessage(getString(R.string.setting_voice_word_data));
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public org.xutils.common.Callback.Cancelable voiceDownload;

    /**
     * Downloads the voice archive for voiceItem's aid, passing the catalog version as a query
     * parameter, into downLoadMain/<aid>.7z and extracts it into downVoiceFollow, the folder the
     * open check looks in.
     */
    public final void downloadVoice(int bibleId) {
        //下载有声圣经数据
        final String path = DownloadUtils.getVoiceUrl(voiceItem.getAid());
        long version = voiceItem.getVersion();
        final String temp = AppConstants.downLoadMain;
        final String name = voiceItem.getAid();
        progressDialog.setMessage(getString(R.string.initialization_word_file));
        progressDialog.show();
        RequestParams params = new RequestParams(path + "?version=" + version);
        params.setHeader("Referer", "http://referer.example");
        params.setSaveFilePath(temp + "/" + name + ".7z");
        voiceDownload = x.http().get(params, new org.xutils.common.Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Percentage for the dialog: total 2,000,000 and current 500,000 give 25. An
                // unknown or zero total gives 0 and avoids division by zero.
                int progress = total > 0 ? (int) (current * 100 / total) : 0;
                progressDialog.setProgress(progress);
            }

            @Override
            public void onSuccess(File result) {
                // Cleared once the transfer completes so onDestroy does not cancel a finished
                // request.
                voiceDownload = null;
                Z7ExtractFile.extractFile(mContext, result.getPath(), DownloadUtils.downVoiceFollow, new Z7ExtractFile.ExtractFileListener() {
                    @Override
                    public void onSucceed() {
                        // The version is saved only after extraction succeeds. If it fails, the
                        // stored version stays behind and the check before opening asks for the
                        // download again.
                        PersonPre.saveVoiceDataVersion(voiceItem.getAid(), voiceItem.getVersion());
                        progressDialog.dismiss();
                        // The archive is deleted after extraction, whether extraction succeeds or
                        // fails, so only the extracted data stays on disk.
                        DownloadUtils.deleteFile(result.getPath());
                        VoiceReadActivity.startVoiceReadWithTime(mContext, voiceItem, currentRecord.getB(),currentRecord.getC(),currentRecord.getListenTime(),readMode);
                    }

                    @Override
                    public void onError() {
                        DownloadUtils.deleteFile(result.getPath());
                        progressDialog.dismiss();
                        showTipsId(R.string.data_error);
                    }
                });
            }

            // A network failure only hides the dialog and shows a tip; no version is saved, so the
            // next tap checks again.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showTipsId(R.string.network_error);
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    public org.xutils.common.Callback.Cancelable bookDownload;

    /**
     * 下载圣经数据
     */
    public final void downloadBook(final int bibleId) {
        //先把字体下载完毕
        BibleV2ItemDto bible=dao.getBibleV2ItemDto(voiceItem.getTid());
        if(!TextUtils.isEmpty(bible.getTtf())){
            BibleTTfTools.downloadBibleTypeface(bible);
        }
        RequestParams params = new RequestParams(bible.getDownUrl());
        params.setHeader("Referer", "http://referer.example");
        params.setSaveFilePath(AppConstants.downLoadMain + "/" + voiceItem.getTid() + ".7z");
        progressDialog.setMessage(getString(R.string.setting_voice_word_data));
        progressDialog.show();
        bookDownload = x.http().get(params, new org.xutils.common.Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                int progress = total > 0 ? (int) (current * 100 / total) : 0;
                progressDialog.setProgress(progress);
            }

            @Override
            public void onSuccess(File result) {
                // Cleared before extraction for the same reason as voiceDownload.
                bookDownload = null;
                Z7ExtractFile.extractFile(mContext, result.getPath(), DownloadUtils.downBook, new Z7ExtractFile.ExtractFileListener() {
                    @Override
                    public void onSucceed() {
                        // Progress is reset so the shared dialog starts at 0 if a voice download
                        // follows.
                        progressDialog.setProgress(0);
                        progressDialog.dismiss();
                        DownloadUtils.deleteFile(result.getPath());
                        //判断是否有完整的基准数据和baseDb,没有则需要下载(有人)
                        if (voiceItem.getHasPeo() == 1 && (PersonPre.getVoiceDataVersion(voiceItem.getAid()) < voiceItem.getVersion()
                                || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + voiceItem.getAid() + ".db"))) {
                            // Same check as the tap handler, so a record that needs both downloads
                            // gets the book first and then the voice data.
                            requestBibleDown(bibleId, 3);
                        } else {
                            VoiceReadActivity.startVoiceReadWithTime(mContext, voiceItem, currentRecord.getB(),currentRecord.getC(),currentRecord.getListenTime(),readMode);
                        }
                    }

                    @Override
                    public void onError() {
                        DownloadUtils.deleteFile(result.getPath());
                        progressDialog.setProgress(0);
                        progressDialog.dismiss();
                        // Unlike downloadVoice, failures here are reported with showToast.
                        showToast(getString(R.string.data_error));
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showToast(getString(R.string.network_error));
                progressDialog.dismiss();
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
     * Calls the server before any download, identifying the user by user id, or by device UUID
     * when not signed in, along with a pad or phone code and the app version. Only on success does
     * type 1 start downloadBook and type 3 start downloadVoice; other types do nothing. The
     * response body is not inspected.
     */
    public final void requestBibleDown(final int bibleId, final int type) {
        String userId = "";
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            userId = PersonPre.getUserID();
        } else {
            userId = DeviceUuidFactory.getInstance(mContext).getDeviceUuid();
        }
        String time = LanguageUtil.getNowIso(PersonPre.getSystemLanguage());
        UserHttpHelper.getInstace(mContext).getBibleDown(type, voiceItem.getAid(), userId, time, JudgeUtils.isPad(mContext) ? "a200" : "a100", getPackageInfo().versionName + "/b", new BaseHttpCallBack<CommonResponse>(CommonResponse.class, mContext) {
            @Override
            public void onResultSuccess(Object data, CommonResponse response) {
                if (type == 1) {
                    downloadBook(bibleId);
                } else if (type == 3) {
                    downloadVoice(bibleId);
                }
            }
        });
    }

    /**
     * Stays -1 until a record is tapped; then it carries the 1 or 2 chosen in the tap handler into
     * the playback start.
     */
    public int readMode = -1;

    @Override
    public void onDestroy() {
        // Both handles are non-null only while a transfer is in flight, so only running downloads
        // are cancelled when the screen is destroyed.
        if (voiceDownload != null) {
            voiceDownload.cancel();
        }
        if (bookDownload != null) {
            bookDownload.cancel();
        }
        super.onDestroy();
    }
}
