/*
 * Runs a timed prayer session over a pager of prayer items loaded from the server. On each page
 * the user can record audio to a per-user, per-index file, replay it, and submit it. Submitting
 * first uploads the file through imageUploader; its listener then posts the record through
 * submitRecord, which stores the result in contentMap and recordIdMap and moves the pager. A
 * one-second timer on the UI thread drives the elapsed counters, the overtime colour, the reminder
 * ringtone and the playback progress. The shared fields playState, recording, submitMode and
 * pendingDto tie these paths together. Ending the session serializes the submitted entries in page
 * order and hands them to PrayEndActivity.
 */
package com.calmenia.biblevip.exchange;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.google.gson.Gson;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.StarrySky;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.audio.OnAudioPlayerPlanListener;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.ImageUpLoadUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.inter.PrayScrollListener;
import com.calmenia.biblevip.view.PrayViewPager;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.PrayBaseDto;
import com.calmenia.httplib.dto.PrayContentDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.resp.CommonLongResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.PrayDataResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pray_room)
@SuppressLint("NonConstantResourceId")
public class PrayRoomActivity extends BaseBibleActivity {
    /**
     * Holds one entry per pager page, and the page index equals the list index. Each entry's
     * getPrayId is the key for contentMap, uploadTokenMap and recordIdMap.
     */
    private List<PrayBaseDto> prayList = new ArrayList<>();
    private PrayPagerAdapter pagerAdapter;
    /**
     * Holds the page whose file was last started by a play button, or -1 when none was. While it
     * is -1, the play buttons start the current page's file; otherwise they toggle pause and
     * resume. It is reset on page change, on stop and at the end of a song.
     */
    private int playingIndex = -1;
    public UserDto user;
    //常量
    public static String EXTRA_ALL_TIME_KEY = "extraAllTime";
    public static String EXTRA_NOTICE_KEY = "extraNotice";
    /**
     * Reminder sound built from the raw pray_end resource in initWidget and played by the timer
     * every notice minutes.
     */
    private Ringtone ringtone;
    /**
     * Target length in seconds, as the timer uses it: once prayElapsed goes above it, prayTime
     * changes colour. It is -1 when the extra is missing.
     */
    private int allTime;
    private int notice;
    /**
     * Parses the stored user info and serializes the submitted list that is passed to
     * PrayEndActivity.
     */
    private Gson gson;


    /**
     * Starts the room for a result with request code 1066. This activity can pass on a result:
     * onActivityResult forwards a positive result from request 1070 and then finishes.
     */
    public static void open(Activity activity,int allTime,int notice){
        Intent intent = new Intent(activity,PrayRoomActivity.class);
        intent.putExtra(EXTRA_ALL_TIME_KEY,allTime);
        intent.putExtra(EXTRA_NOTICE_KEY,notice);
        activity.startActivityForResult(intent, 1066);
    }

    /**
     * Returns the live list, not a copy. It holds one value per page, set to 1 for every page in
     * initPager and changed through setTostay2.
     */
    public List<Integer> getTostayList() {
        return tostayList;
    }

    /**
     * Returns the live page list, which initPager clears and refills when the data arrives.
     */
    public List<PrayBaseDto> getPrayList() {
        return prayList;
    }

    //相关组件

    @ViewInject(R.id.pray_pager)
    public PrayViewPager pager;

    /**
     * Shows the one-based page position over the total, e.g. "3/7" on the third of seven pages.
     */
    @ViewInject(R.id.pray_page)
    public TextView pageText;

    /**
     * The record, re-record, submit and complete buttons share this timestamp. Each of them
     * ignores a click that comes within 1500 ms of the last click any of them accepted.
     */
    public long lastClickTime;


    //正在祷写：开始祷写
    @ViewInject(R.id.pray_text)
    public TextView prayText;

    //正在祷写：最近祷写面板
    @ViewInject(R.id.last_play_pause)
    public ImageView lastPlayPauseButton;
    @ViewInject(R.id.pray_time)
    public TextView prayTime;
    @ViewInject(R.id.recording_container)
    public FrameLayout recordingContainer;
    @ViewInject(R.id.record_time)
    public TextView recordTime;

    //查看已录音祷写：当前
    @ViewInject(R.id.pray_container)
    public LinearLayout prayContainer;
    @ViewInject(R.id.play_pause)
    public ImageView playPauseButton;
    @ViewInject(R.id.pray_play_time)
    public TextView prayPlayTime;
    @ViewInject(R.id.play_progress)
    public ProgressBar playProgress;
    @ViewInject(R.id.pray_all_time)
    public TextView prayAllTime;


    //查看已录音祷写：最近
    @ViewInject(R.id.last_pray)
    public TextView lastPray;
    @ViewInject(R.id.last_pray_container)
    public LinearLayout lastPrayContainer;
    @ViewInject(R.id.last_pray_play_time)
    public TextView lastPrayPlayTime;
    @ViewInject(R.id.last_pray_all_time)
    public TextView lastPrayAllTime;
    @ViewInject(R.id.last_play_progress)
    public SeekBar lastPlayProgress;

    @ViewInject(R.id.record_set)
    public LinearLayout recordSet;
    @ViewInject(R.id.only_other)
    public TextView onlyOtherButton;
    @ViewInject(R.id.submit_pray)
    public TextView submitButton;
    @ViewInject(R.id.last_pray_no_audio)
    public TextView lastPrayNoAudio;


    // 状态&数据
    public MediaRecorder recorder;
    /**
     * Counts session seconds, one per timer tick, except while the activity is paused and not
     * recording. It is passed to PrayEndActivity when the session ends.
     */
    private long prayElapsed;
    /**
     * Counts the seconds of the current recording. It is reset to 0 when recording starts and is
     * used as the length shown once recording is completed.
     */
    private long recordElapsed;
    public TimerTask timerTask;
    public Timer timer;
    /**
     * Set to true only after recorder.start() returns. It stays false when prepare throws
     * IOException, and callers check it before switching the UI to the recording state.
     */
    private boolean recording = false;
    public int mode = 0;



    private boolean listenPending = false;
    public boolean loaded = false;
    /**
     * Holds the page shown before the current selection. onPageSelected uses it to upload a
     * recording left on the page being left. initWidget sets it to 0, so the first page is covered
     * as well.
     */
    private int lastPageIndex = -1;
    /**
     * Selects the panel set in updateButtons. 0 means the page is not submitted and has no
     * recording in progress. 1 means it is submitted with a file, 2 means recording is in
     * progress, 3 means it is submitted without audio, and 4 means a finished recording is waiting
     * to be submitted.
     */
    private int playState = 0;

    /**
     * Uploads recording files. Its listener, set in initWidget, continues with submitRecord after
     * a successful upload.
     */
    public ImageUpLoadUtils imageUploader;

    /**
     * Maps prayId to submitted content. It is filled when postRecord succeeds, or at once by the
     * no-audio confirm in the notice dialog. A page present here counts as done: this unlocks
     * swiping and makes quitting end the session instead of simply finishing.
     */
    private Map<Long, PrayContentDto> contentMap = new HashMap<>();
    /**
     * When this map has an entry for the page's prayId, submitUpload passes that value with mode
     * 6; otherwise it passes the user id with mode 5.
     */
    public Map<Long,String> uploadTokenMap = new HashMap<>();
    /**
     * Runs parallel to prayList, one value per page index. Its value is copied into the dto when
     * the page is submitted.
     */
    private List<Integer> tostayList = new ArrayList<>();

    private AlertDialog dialog;

    /**
     * Filled by onPageSelected when the user leaves a page that has an unsubmitted recording.
     * uploadSuccess then uses it instead of reading the current page, because the pager has
     * already moved on. It is cleared after each upload attempt, whether it succeeded or failed.
     */
    private PrayContentDto pendingDto;

    //提交后：0 下一页，1 上一页，2 不翻页
    private int submitMode = 0;

    /**
     * Holds the index of the page whose file is being uploaded. uploadSuccess reads the duration
     * from that page's file, not from the current page.
     */
    private int uploadingIndex;

    /**
     * One handler is bound by xUtils to nine buttons. Tools.isButtonDubleClick500 drops rapid
     * repeats first, and several cases then apply their own 1500 ms guard through lastClickTime.
     */
    @Event(value = {R.id.last_play_pause, R.id.play_pause, R.id.pray_text,R.id.re_record, R.id.submit_pray, R.id.complete_record, R.id.only_other, R.id.quit_pray_room,R.id.cancel_pray_listen}, type = View.OnClickListener.class)
    private void onClick(View view) {
        if (Tools.isButtonDubleClick500()) return;
        switch (view.getId()) {
            case R.id.last_play_pause:
                // If no page has been started yet, the current page's file is played. When the
                // player's current song id already equals "record_<index>" (e.g. "record_2" on
                // page 2), it is replayed by id; otherwise a SongInfo pointing at the local file
                // is built.
                if (playingIndex == -1) {
                    if (StarrySky.with().getNowPlayingSongId().equals("record_"+pager.getCurrentItem())) {
                        StarrySky.with().playMusicById("record_"+pager.getCurrentItem());
                    } else {
                        SongInfo songInfo = new SongInfo();
                        songInfo.setSongId("record_"+pager.getCurrentItem());
                        songInfo.setSongUrl(getRecordPath(pager.getCurrentItem()));
                        StarrySky.with().playMusicByInfo(songInfo);
                    }
                    playingIndex = pager.getCurrentItem();
                } else {
                    if (StarrySky.with().isPlaying()) {
                        StarrySky.with().pauseMusic();
                        lastPlayPauseButton.setSelected(false);
                    } else {
                        StarrySky.with().restoreMusic();
                        lastPlayPauseButton.setSelected(true);
                    }
                }
                break;
            case R.id.play_pause:
                // Same start or toggle logic as above, used for the just-finished recording shown
                // in state 4 and its own button.
                if (playingIndex == -1) {
                    if (StarrySky.with().getNowPlayingSongId().equals("record_"+pager.getCurrentItem())) {
                        StarrySky.with().playMusicById("record_"+pager.getCurrentItem());
                    } else {
                        SongInfo songInfo = new SongInfo();
                        songInfo.setSongId("record_"+pager.getCurrentItem());
                        songInfo.setSongUrl(getRecordPath(pager.getCurrentItem()));
                        StarrySky.with().playMusicByInfo(songInfo);
                    }
                    playingIndex = pager.getCurrentItem();
                } else {
                    if (StarrySky.with().isPlaying()) {
                        Log.e("com.biblevip.tag", "onClick: 1" );
                        StarrySky.with().pauseMusic();
                        playPauseButton.setSelected(false);
                    } else {
                        Log.e("com.biblevip.tag", "onClick: 2" );
                        StarrySky.with().restoreMusic();
                        playPauseButton.setSelected(true);
                    }
                }
                break;
            case R.id.pray_text:
                //权限验证
                if(getPermissionManager().requestPermissions(Manifest.permission.RECORD_AUDIO)){
                    return;
                }

                //重复点击
                if(System.currentTimeMillis() - lastClickTime < 1500){
                    return;
                }
                lastClickTime = System.currentTimeMillis();

                // startRecording sets recording itself. The check catches a failed prepare and
                // leaves the UI in its current state.
                startRecording();
                if(!recording){
                    break;
                }
                // State 2 shows the recording panel, and the timer counts recordElapsed up from 0
                // on each tick.
                playState = 2;
                recording = true;
                recordElapsed = 0;
                updateButtons();
                break;
            case R.id.re_record:
                //重复点击
                if(System.currentTimeMillis() - lastClickTime < 1500){
                    return;
                }
                lastClickTime = System.currentTimeMillis();

                if(getPermissionManager().requestPermissions(Manifest.permission.RECORD_AUDIO)){
                    return;
                }
                // The page's old file is deleted before a new recorder writes to the same path.
                deleteRecordFile(pager.getCurrentItem());
                startRecording();
                if(!recording){
                    break;
                }
                playState = 2;
                recording = true;
                recordElapsed = 0;
                updateButtons();
                break;
            case R.id.submit_pray:
                //重复点击
                if(System.currentTimeMillis() - lastClickTime < 1500){
                    return;
                }
                lastClickTime = System.currentTimeMillis();

                // Submits the current page. With submitMode at 0, success moves to the next page,
                // or ends the session on the last page.
                submitUpload(pager.getCurrentItem());
                break;
            case R.id.complete_record:
                //重复点击
                if(System.currentTimeMillis() - lastClickTime < 1500){
                    return;
                }
                lastClickTime = System.currentTimeMillis();

                // Stops the recorder and moves to state 4, where the recording can be played,
                // recorded again or submitted. Swiping is enabled again.
                stopRecording();
                prayAllTime.setText(DateStampUtils.formatUnixTime1(recordElapsed * 1000L,"mm:ss"));
                prayPlayTime.setText("00:00");
                playState = 4;
                pager.setScroll(true);
                updateButtons();
                break;
            case R.id.only_other:
                // Flips the toggle. Its state becomes listento 1 or 0 when the page is submitted,
                // and every page change clears it.
                if(onlyOtherButton.isSelected()){
                    onlyOtherButton.setSelected(false);
                }else{
                    onlyOtherButton.setSelected(true);
                }
                break;
            case R.id.quit_pray_room:
                //1 保存所有的内容页，2 退出内容页。

                //结束
                if(!contentMap.isEmpty()) {
                    DialogHelper.showEasyDialog(this,
                            getString(R.string.are_you_sure_end_this_pray),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if(recording) {
                                        stopRecording();
                                    }

                                    // The list is built by walking prayList rather than the map,
                                    // so it follows page order and skips unsubmitted pages. For
                                    // example, pages A, B and C with only A and C submitted give
                                    // [A, C].
                                    List<PrayContentDto> dtos = new ArrayList<>();
                                    for(int y = 0;y<prayList.size();y++){
                                        if(contentMap.get(prayList.get(y).getPrayId()) != null) {
                                            dtos.add(contentMap.get(prayList.get(y).getPrayId()));
                                        }
                                    }

                                    //跳转
                                    PrayEndActivity.launch(PrayRoomActivity.this, gson.toJson(dtos), prayElapsed);
                                }
                    });
                }else{
                    //退出
                    if(recording){
                        DialogHelper.showEasyDialog(this,
                                getString(R.string.are_you_sure_to_quit_with_stop_the_recording),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        finish();
                                    }
                                });
                    }else{
                        DialogHelper.showEasyDialog(this,
                                getString(R.string.are_you_sure_to_quit_pray_room),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        finish();
                                    }
                                });
                    }
                }
                break;
            case R.id.cancel_pray_listen:
                // Asks for confirmation before removing the current page's submitted record on the
                // server.
                DialogHelper.showEasyDialog(this,
                        getString(R.string.are_you_sure_delete_this_pray),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                deletePray();
                            }
                        });
        }
    }

    /**
     * Does nothing unless submitRecord stored a record id for the current prayId. On success, the
     * local file and the contentMap entry are removed. The page goes back to state 0 with swiping
     * locked, so it has to be recorded or skipped again.
     */
    private void deletePray(){
        if(!recordIdMap.containsKey(prayList.get(pager.getCurrentItem()).getPrayId())){
            return;
        }

        UserHttpHelper.getInstace(this).postRecordDel(PersonPre.getUserID(), PersonPre.getUserToken(),
                recordIdMap.get(prayList.get(pager.getCurrentItem()).getPrayId()), new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this) {
                    @Override
                    public void onResultSuccess(Object tag, CommonResponse jsonObject) {
                        deleteRecordFile(pager.getCurrentItem());
                        playState = 0;
                        pager.setScroll(false);
                        contentMap.remove(prayList.get(pager.getCurrentItem()).getPrayId());
                        updateButtons();
                    }
                });
    }

    /**
     * Deletes every stored recording under downloadHome/recorder. It runs at start-up because
     * hasRecording judges pages only by index-named files, so files left from an earlier session
     * would mark pages as recorded.
     */
    public final void clearRecordDir(){
        if(new File(AppConstants.downloadHome+"/recorder").exists()){
            DownloadUtils.deleteDirectory(AppConstants.downloadHome+"/recorder");
        }
    }


    /**
     * The path must match getRecordPath and hasRecording:
     * <downloadHome>/recorder/<userId>_<index>.mp3. For example, user 42 on page 3 gives 42_3.mp3.
     */
    private void deleteRecordFile(int index){
        File file = new File(AppConstants.downloadHome+"/recorder/"+PersonPre.getUserID()+"_"+index+".mp3");
        if(file.exists()){
            file.delete();
        }
    }

    /**
     * Lays out the pager, then loads the room items. The adapter is created only inside the
     * success callback, after the lists have been replaced. tostayList gets one 1 per item, and
     * the label starts at "1/N".
     */
    public final void initPager() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        // Each side margin is a tenth of the screen width; for example, a 1080 px screen gives 108
        // px on the left and on the right.
        layoutParams.setMargins(DensityUtil.getScreenWidth()/10,DensityUtil.dip2px(35),DensityUtil.getScreenWidth()/10,0);
        pager.setLayoutParams(layoutParams);
        // Keeps three pages on each side of the current one alive in the adapter.
        pager.setOffscreenPageLimit(3);
        pager.setPageMargin(DensityUtil.dip2px(20));
        UserHttpHelper.getInstace(this).getPrayRoomData(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<PrayDataResponse>(PrayDataResponse.class,this) {
            @Override
            public void onResultSuccess(Object tag, PrayDataResponse jsonObject) {
                prayList.clear();
                tostayList.clear();
                prayList.addAll(jsonObject.getData());
                for(int y = 0;y<prayList.size();y++){
                    tostayList.add(1);
                }
                pagerAdapter = new PrayPagerAdapter(getSupportFragmentManager());
                pager.setAdapter(pagerAdapter);
                pageText.setText(String.format("1/%s",String.valueOf(prayList.size())));
            }
        });
    }


    /**
     * Shows one panel set per playState; callers change playState first and then call this method.
     * State 1 reads the current page's entry from contentMap, so that page must have one.
     */
    private void updateButtons() {
        switch (playState) {
            case 0:
                lastPray.setVisibility(View.GONE);
                lastPrayContainer.setVisibility(View.GONE);
                prayText.setVisibility(View.VISIBLE);
                prayText.setText(R.string.start_pray);
                recordingContainer.setVisibility(View.GONE);
                prayContainer.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                recordSet.setVisibility(View.GONE);
                lastPrayNoAudio.setVisibility(View.GONE);
                break;
            case 1:
                prayText.setVisibility(View.VISIBLE);
                lastPray.setVisibility(View.VISIBLE);
                prayText.setText(getString(R.string.restart_pray));
                lastPrayContainer.setVisibility(View.VISIBLE);
                recordingContainer.setVisibility(View.GONE);
                prayContainer.setVisibility(View.GONE);
                // The bar maximum starts as the stored plinkLen in seconds. The timer replaces it
                // with the player's duration once a playlist exists.
                lastPlayProgress.setMax(contentMap.get(prayList.get(pager.getCurrentItem()).getPrayId()).getPlinkLen());
                lastPrayAllTime.setText(DateStampUtils.formatUnixTime1(contentMap.get(prayList.get(pager.getCurrentItem()).getPrayId()).getPlinkLen()*1000,"mm:ss"));
                lastPlayProgress.setProgress(0);
                submitButton.setVisibility(View.GONE);
                recordSet.setVisibility(View.GONE);
                lastPrayNoAudio.setVisibility(View.GONE);
                break;
            case 2:
                prayText.setVisibility(View.GONE);
                lastPray.setVisibility(View.GONE);
                lastPrayContainer.setVisibility(View.GONE);
                recordingContainer.setVisibility(View.VISIBLE);
                prayContainer.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                recordSet.setVisibility(View.GONE);
                lastPrayNoAudio.setVisibility(View.GONE);
                break;
            case 3:
                prayText.setVisibility(View.VISIBLE);
                prayText.setText(getString(R.string.restart_pray));
                lastPray.setVisibility(View.GONE);
                lastPrayContainer.setVisibility(View.GONE);
                recordingContainer.setVisibility(View.GONE);
                prayContainer.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                recordSet.setVisibility(View.GONE);
                lastPrayNoAudio.setVisibility(View.VISIBLE);
                break;
            case 4:
                prayText.setVisibility(View.GONE);
                lastPray.setVisibility(View.GONE);
                lastPrayContainer.setVisibility(View.GONE);
                recordingContainer.setVisibility(View.GONE);
                prayContainer.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
                recordSet.setVisibility(View.VISIBLE);
                lastPrayNoAudio.setVisibility(View.GONE);
                // The bar is measured in whole seconds, the same unit as recordElapsed and the
                // timer's progress updates.
                playProgress.setMax((int) recordElapsed);
                playProgress.setProgress(0);
                prayAllTime.setText(DateStampUtils.formatUnixTime1(recordElapsed*1000,"mm:ss"));
                break;
        }
    }


    /**
     * A page counts as recorded only when its file exists; neither the size nor the content of the
     * file is checked.
     */
    private boolean hasRecording(int index) {
        File file = new File(AppConstants.downloadHome+"/recorder/"+PersonPre.getUserID()+"_"+index+".mp3");
        return file.exists();
    }

    /**
     * Creates the recorder directory when it is missing, so both MediaRecorder and the player can
     * use the returned path directly.
     */
    private String getRecordPath(int index){
        File file = new File(AppConstants.downloadHome+"/recorder");
        if(!file.exists()){
            file.mkdirs();
        }

        return AppConstants.downloadHome+"/recorder/"+PersonPre.getUserID()+"_"+index+".mp3";
    }


    /**
     * Each call builds a fresh MediaRecorder for the current page: mono AAC in an MPEG-4 container
     * at 44.1 kHz and 192,000 bps. Source, format, output file and encoder must be set before
     * prepare, which must come before start.
     */
    public final void startRecording() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(getRecordPath(pager.getCurrentItem()));
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioChannels(1);
        // 采样率
        recorder.setAudioSamplingRate(44100);
        // 设置录音的比特率，单位为 bps
        recorder.setAudioEncodingBitRate(192000);
        try {
            recorder.prepare();
            recorder.start();
            recording = true;
        } catch (IOException ignored) {
            // On IOException the recorder is released and cleared, and recording stays false for
            // the caller to check.
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Expects a started recorder; callers guard the call with recording or with recorder != null.
     * It also resets the on-screen record time.
     */
    private void stopRecording() {
        recorder.stop();
        recorder.release();
        recorder = null;
        recordTime.setText("00:00");
        recording = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A positive result from request 1070 is passed back to this activity's caller, and the
        // room closes.
        if(requestCode == 1070 && resultCode > 0) {
            setResult(resultCode);
            finish();
        }
    }

    /**
     * Schedules ticks on a Timer thread with no delay and a one-second period. Each tick runs on
     * the UI thread through runOnUiThread because it touches views and shared counters, so the
     * first increment happens immediately.
     */
    public final void startTimer() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // While the activity is paused the tick does nothing unless a recording is
                        // running. A recording made in the background therefore keeps both
                        // counters moving.
                        if (!recording && paused) {
                            return;
                        }
                        prayElapsed++;
                        if (recording) {
                            recordElapsed++;
                            recordTime.setText(DateStampUtils.formatUnixTime1(recordElapsed*1000,"mm:ss"));
                        }

                        // With allTime at 600, for example, the colour changes on the tick where
                        // prayElapsed reaches 601. In dark mode a dark colour is used instead of
                        // red.
                        if (prayElapsed > allTime) {
                            prayTime.setTextColor(ContextCompat.getColor(PrayRoomActivity.this,PersonPre.getDark()?R.color.bible_color_dark:R.color.bible_color_red));
                        }

                        if(recording) {
                            recordTime.setText(DateStampUtils.formatUnixTime1(recordElapsed*1000,"mm:ss"));
                        }
                        prayTime.setText(DateStampUtils.formatUnixTime1(prayElapsed*1000,"mm:ss"));
                        // The ringtone plays whenever prayElapsed is a multiple of notice minutes
                        // in seconds. With notice 5 the interval is 300, so it plays at 300, 600
                        // and so on.
                        if (prayElapsed % (notice * 60) == 0) {
                            ringtone.play();
                        }

                        // In states 1 and 4 the tick mirrors the player: times go to the formatter
                        // in milliseconds, while the bars use whole seconds. For example, a
                        // position of 12,500 ms gives progress 12.
                        if (playState == 1) {
                            if (StarrySky.with().getPlayList().size() > 0) {
                                lastPrayPlayTime.setText(DateStampUtils.formatUnixTime1(StarrySky.with().getPlayingPosition(),"mm:ss"));
                                lastPrayAllTime.setText(DateStampUtils.formatUnixTime1(StarrySky.with().getDuration(),"mm:ss"));
                                lastPlayProgress.setProgress((int) (StarrySky.with().getPlayingPosition() / 1000));
                                lastPlayProgress.setMax((int) (StarrySky.with().getDuration() / 1000));
                            }
                        } else if (playState == 4) {
                            if (StarrySky.with().getPlayList().size() > 0) {
                                prayPlayTime.setText(DateStampUtils.formatUnixTime1(StarrySky.with().getPlayingPosition(),"mm:ss"));
                                prayAllTime.setText(DateStampUtils.formatUnixTime1(StarrySky.with().getDuration(),"mm:ss"));
                                playProgress.setProgress((int) (StarrySky.with().getPlayingPosition() / 1000));
                                playProgress.setMax((int) (StarrySky.with().getDuration() / 1000));
                            }
                        }
                    }
                });
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Set in onPause and cleared in onResume. The timer reads it to skip ticks, and onResume reads
     * it to re-register the player listener.
     */
    private boolean paused = false;

    /**
     * Kept in a field so onResume can register the same listener instance again under the same
     * tag.
     */
    private OnAudioPlayerPlanListener playerListener;

    /**
     * clearRecordDir must run before the hasRecording(0) check further down, so the first page
     * starts without a recording. The timer starts before the data request returns.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        allTime = getIntent().getIntExtra(EXTRA_ALL_TIME_KEY,-1);
        notice = getIntent().getIntExtra(EXTRA_NOTICE_KEY,-1);
        gson = new Gson();
        // If the stored user info fails to parse, the exception is only printed and user keeps its
        // previous value.
        try {
            user = gson.fromJson(PersonPre.getUserInfo(),UserDto.class);
        }catch (Exception e){
            e.printStackTrace();
        }

        setSwipeBackEnable(false);
        imageUploader = new ImageUpLoadUtils(this);
        // The upload listener is the second half of submitting: after the file reaches the server,
        // the record is posted with the returned URL.
        imageUploader.setOnUploadListener(new ImageUpLoadUtils.OnUploadListener() {
            @Override
            public void uploadSuccess(String callbackUrl, String md5) {
                //保存记录
                PrayContentDto dto = new PrayContentDto();
                // A MediaPlayer prepared on the uploaded file supplies plinkLen in whole seconds,
                // e.g. 83,400 ms gives 83. If prepare fails, the exception is only printed.
                MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(getRecordPath(uploadingIndex));
                    mediaPlayer.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // A pendingDto set when a page was left is completed and used as it stands.
                // Otherwise the dto is built from the current page, which is the page the submit
                // button was pressed on.
                if(pendingDto != null) {
                    dto = pendingDto;
                    dto.setPath(callbackUrl);
                    dto.setPlinkLen(mediaPlayer.getDuration()/1000);
                }else {
                    dto.setPrayId(prayList.get(pager.getCurrentItem()).getPrayId());
                    dto.setAvatar(prayList.get(pager.getCurrentItem()).getAvatar());
                    dto.setUserId(prayList.get(pager.getCurrentItem()).getUserId());
                    dto.setTostay(tostayList.get(pager.getCurrentItem()));
                    dto.setListento(onlyOtherButton.isSelected()?1:0);
                    dto.setPath(callbackUrl);
                    dto.setPlinkLen(mediaPlayer.getDuration()/1000);
                }
                // The player exists only to measure the file and is released before the record is
                // posted.
                mediaPlayer.release();
                submitRecord(dto);
                pendingDto = null;
            }

            @Override
            public void uploadFail(ClientException clientExcepion, ServiceException serviceException) {
                // After a failed upload the pending entry is dropped and the page stays
                // unsubmitted.
                pendingDto = null;
            }
        });
        clearRecordDir();
        // Builds an android.resource URI for the raw pray_end sound so RingtoneManager can load
        // it.
        Uri uri = Uri.parse("android.resource://com.calmenia.biblevip/" + R.raw.pray_end);
        ringtone = RingtoneManager.getRingtone(this, uri);
        startTimer();
        initPager();
        // Posts a "plan_to_stop" message on the default EventBus for any subscriber listening for
        // it.
        EventBus.getDefault().post(new MessageEvent("plan_to_stop"));
        // Swiping starts locked; later state changes decide when a page allows it.
        pager.setScroll(false);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // When the user leaves a page that has a recording file but no submitted content,
                // the file is uploaded in the background with submitMode 2, so the later success
                // does not move the pager again. The dto is filled from the page being left, and
                // the only-other toggle is read before it is cleared below.
                if(lastPageIndex != position && hasRecording(lastPageIndex) && !contentMap.containsKey(prayList.get(lastPageIndex).getPrayId())){
                    submitMode = 2;
                    //此页上传录音
                    pendingDto = new PrayContentDto();
                    pendingDto.setPrayId(prayList.get(lastPageIndex).getPrayId());
                    pendingDto.setAvatar(prayList.get(lastPageIndex).getAvatar());
                    pendingDto.setUserId(prayList.get(lastPageIndex).getUserId());
                    pendingDto.setTostay(tostayList.get(lastPageIndex));
                    pendingDto.setListento(onlyOtherButton.isSelected()?1:0);
                    submitUpload(lastPageIndex);
                }else{
                    submitMode = 0;
                }

                // Per-page playback state is reset, and any audio is stopped, whenever the page
                // changes.
                lastPageIndex = position;
                listenPending = false;
                playingIndex = -1;
                StarrySky.with().stopMusic();
                lastPlayPauseButton.setSelected(false);
                onlyOtherButton.setSelected(false);
                pageText.setText(String.format("%s/%s",String.valueOf(position+1),String.valueOf(prayList.size())));
                // Submitted pages allow scrolling with setScrollRight(false), and their state
                // depends on whether the file still exists. An unsubmitted page is locked, except
                // the last one, which gets both flags set to true.
                if(contentMap.containsKey(prayList.get(position).getPrayId())){
                    pager.setScroll(true);
                    pager.setScrollRight(false);
                    if(hasRecording(position)){
                        playState = 1;
                    }else{
                        playState = 3;
                    }
                }else{
                    if(position == prayList.size()-1){
                        pager.setScroll(true);
                        pager.setScrollRight(true);
                    }else {
                        pager.setScroll(false);
                        pager.setScrollRight(false);
                    }
                    playState = 0;
                }
                updateButtons();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // isPre selects the direction: true leads to going back (submitMode 1), false to going
        // forward. A backward request on page 0 is ignored, while any forward request, including
        // one on the last page, opens the notice dialog.
        pager.setPrayScrollListener(new PrayScrollListener() {
            @Override
            public void pray(boolean isPre) {
                if(isPre) {
                    if(pager.getCurrentItem()>0 ) {
                        pager.setNeedListen(false);
                        showNoticeDialog(true);
                    }
                }else{
                    if(pager.getCurrentItem()<prayList.size()-1) {
                        pager.setNeedListen(false);
                        showNoticeDialog(false);
                    }else{
                        pager.setNeedListen(false);
                        showNoticeDialog(false);
                    }
                }
            }
        });

        // ViewPager does not report selection of the initial page, so the state of page 0 is set
        // here directly.
        lastPageIndex = 0;
        if(hasRecording(lastPageIndex)){
            playState = 1;
            pager.setScroll(true);
        }else{
            playState = 0;
            pager.setScroll(false);
        }
        updateButtons();

        // Stops any audio that was already playing before this screen's listener is attached.
        StarrySky.with().stopMusic();
        // Mirrors player events onto whichever play button the current state shows. Stop and end
        // of song reset playingIndex, so the next tap starts the file again. At the end of a song
        // the bar is filled and the player is stopped.
        playerListener = new OnAudioPlayerPlanListener() {
            @Override
            public void onPlaying() {
                if(playState ==1){
                    lastPlayPauseButton.setSelected(true);
                }else if(playState ==4){
                    playPauseButton.setSelected(true);
                }
            }

            @Override
            public void onPause() {
                if(playState ==1){
                    lastPlayPauseButton.setSelected(false);
                }else if(playState ==4){
                    playPauseButton.setSelected(false);
                }
            }

            @Override
            public void onStopped() {
                if(playState ==1){
                    lastPlayPauseButton.setSelected(false);
                }else if(playState ==4){
                    playPauseButton.setSelected(false);
                }
                playingIndex = -1;
            }

            @Override
            public void onIdleSong(SongInfo lastSong) {
                if(playState ==1){
                    lastPlayPauseButton.setSelected(false);
                    lastPlayProgress.setProgress(lastPlayProgress.getMax());
                }else if(playState ==4){
                    playPauseButton.setSelected(false);
                    playProgress.setProgress(playProgress.getMax());
                }
                StarrySky.with().stopMusic();
                playingIndex = -1;
            }
        };
        // The listener is registered under the tag "PrayRoomActivity", and onPause removes it by
        // that same tag.
        StarrySky.with().addPlayerEventListener(playerListener,"PrayRoomActivity");
    }


    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        StarrySky.with().removePlayerEventListener("PrayRoomActivity");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            StarrySky.with().addPlayerEventListener(playerListener, "PrayRoomActivity");
        }
        paused = false;
    }


    //判断token 都确定ok了 上传
    //上传后record上传
    private void submitUpload(int clickItemIndex){
        // Starts the two-step submit: the page's file is uploaded here, and submitRecord follows
        // from the upload listener. The index is stored because the listener needs it after the
        // upload returns.
        uploadingIndex = clickItemIndex;
        if(uploadTokenMap.containsKey(prayList.get(clickItemIndex).getPrayId())){
            imageUploader.judgeUpLoad(getRecordPath(clickItemIndex),uploadTokenMap.get(prayList.get(clickItemIndex).getPrayId()),6);
        }else{
            imageUploader.judgeUpLoad(getRecordPath(clickItemIndex),PersonPre.getUserID(),5);
        }
    }

    /**
     * Posts the dto with the user's icon and nickname, plus 1 when the identify status is above 2
     * and 0 otherwise. Record id and content are stored only on success. Then submitMode 1 goes
     * back a page, 2 stays, and 0 goes forward or, on the last page, ends the session. The mode is
     * reset to 0 afterwards.
     */
    private void submitRecord(PrayContentDto dto){
        UserHttpHelper.getInstace(PrayRoomActivity.this).postRecord(
                PersonPre.getUserID(), PersonPre.getUserToken(), user.getIcon(), user.getNickName(),
                String.valueOf(dto.getPrayId()), dto.getPath(), dto.getAnony(), dto.getListento(), dto.getPlinkLen(), dto.getTostay(), PersonalPre.getIdentifyStatus()>2?1:0,
                new BaseHttpCallBack<CommonLongResponse>(CommonLongResponse.class,PrayRoomActivity.this) {
                    @Override
                    public void onResultSuccess(Object tag, CommonLongResponse jsonObject) {
                        // The server record id is kept so that deletePray can remove this page's
                        // submission later.
                        recordIdMap.put(dto.getPrayId(),jsonObject.getData());
                        contentMap.put(dto.getPrayId(),dto);
                        if(submitMode == 1){
                            pager.setCurrentItem(pager.getCurrentItem() - 1);
                        }else if(submitMode == 2){

                        }else {
                            if(pager.getCurrentItem() == prayList.size() - 1){
                                    //跳转
                                    List<PrayContentDto> dtos = new ArrayList<>();
                                    for(int y = 0;y<prayList.size();y++){
                                        if(contentMap.get(prayList.get(y).getPrayId()) != null) {
                                            dtos.add(contentMap.get(prayList.get(y).getPrayId()));
                                        }
                                    }
                                    PrayEndActivity.launch(PrayRoomActivity.this, gson.toJson(dtos), prayElapsed);
                            }else{
                                pager.setCurrentItem(pager.getCurrentItem() + 1);
                            }
                        }

                        submitMode = 0;
                    }
                });
    }

    /**
     * Maps prayId to the record id returned by postRecord; deletePray does nothing for pages that
     * are not in this map.
     */
    private Map<Long,Long> recordIdMap = new HashMap<>();

    /**
     * Asks what to do with the current page before moving: skip discards any recording, and
     * confirm submits the page with no audio. The message is chosen by checking for the last page
     * first, then for a running recording, then for neither.
     */
    private void showNoticeDialog(boolean isPre) {
        submitMode = isPre?1:0;
        dialog = new AlertDialog.Builder(this, R.style.pay_success_dialog).create();
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_pray_room_notice, null);
        SkinManager.getInstance().injectSkin(v);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
        // to its minimum size first.
        int tickId = PersonPre.getDark() ? R.drawable.pray_set_tick_dark : R.drawable.pray_set_tick_light;
        Drawable drawable = ContextCompat.getDrawable(this, tickId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        final TextView noNameView = v.findViewById(R.id.no_name_pray);
        TextView textView = v.findViewById(R.id.dialog_notice);

        noNameView.setCompoundDrawables(drawable, null, null, null);

        final TextView skipButton = v.findViewById(R.id.skip_button);
        final TextView confirmButton = v.findViewById(R.id.confirm_button);

        if(prayList.size()-1 == pager.getCurrentItem()){
            textView.setText(R.string.are_you_sure_skip_and_submit);
            skipButton.setText(R.string.end_and_skip);
        }else if (recording){
            textView.setText(R.string.now_recording_you_end);
            skipButton.setText(R.string.end_and_skip);
        }else{
            textView.setText(getString(R.string.this_pray_no_audio));
            skipButton.setText(getString(R.string.skip_this_thing));
        }

        dialog.setView(v);

        View closeDialogView = v.findViewById(R.id.close_dialog);
        closeDialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        noNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (noNameView.isSelected()) {
                    noNameView.setSelected(false);
                } else {
                    noNameView.setSelected(true);
                }
            }
        });
        // Skipping stops and deletes a running recording, so onPageSelected finds no file to
        // upload automatically. It then ends the session on the last page, or moves one page in
        // the chosen direction without submitting.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳过不录了
                if(recording){
                    stopRecording();
                    //删除该祷房录音！
                    deleteRecordFile(pager.getCurrentItem());
                }

                //跳走
                if (prayList.size() - 1 == pager.getCurrentItem()) {
                    //跳转
                    List<PrayContentDto> dtos = new ArrayList<>();
                    for(int y = 0;y<prayList.size();y++){
                        if(contentMap.get(prayList.get(y).getPrayId()) != null) {
                            dtos.add(contentMap.get(prayList.get(y).getPrayId()));
                        }
                    }
                    PrayEndActivity.launch(PrayRoomActivity.this, gson.toJson(dtos), prayElapsed);
                } else {
                    if(isPre){
                        pager.setCurrentItem(pager.getCurrentItem() - 1);
                    }else {
                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                    }
                }
                dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The no-audio entry has an empty path, plinkLen 0 and anony taken from the dialog
                // toggle. It is put into contentMap before the request, so the page counts as done
                // whatever the request returns.
                PrayContentDto dto = new PrayContentDto();
                dto.setPrayId(prayList.get(pager.getCurrentItem()).getPrayId());
                dto.setAvatar(prayList.get(pager.getCurrentItem()).getAvatar());
                dto.setUserId(prayList.get(pager.getCurrentItem()).getUserId());
                dto.setTostay(tostayList.get(pager.getCurrentItem()));
                dto.setListento(onlyOtherButton.isSelected()?1:0);
                dto.setPath("");
                dto.setPlinkLen(0);
                dto.setAnony(noNameView.isSelected()?1:0);
                contentMap.put(dto.getPrayId(), dto);

                // The recording is deleted before submitRecord moves the pager, so onPageSelected
                // does not upload it as a pending recording.
                if(recording){
                    stopRecording();
                    //删除该祷房录音！
                    deleteRecordFile(pager.getCurrentItem());
                }

                if(isPre){
                    submitMode = 1;
                }else{
                    submitMode = 0;
                }
                submitRecord(dto);


                dialog.dismiss();
            }
        });


        dialog.show();
    }

    @Override
    public void onBackPressed() {
        if(!contentMap.isEmpty()) {
            DialogHelper.showEasyDialog(this,
                    getString(R.string.are_you_sure_end_this_pray),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if(recording) {
                                stopRecording();
                            }

                            List<PrayContentDto> dtos = new ArrayList<>();
                            for(int y = 0;y<prayList.size();y++){
                                if(contentMap.get(prayList.get(y).getPrayId()) != null) {
                                    dtos.add(contentMap.get(prayList.get(y).getPrayId()));
                                }
                            }

                            //跳转
                            PrayEndActivity.launch(PrayRoomActivity.this, gson.toJson(dtos), prayElapsed);
                        }
                    });
        }else{
            //退出
            if(recording){
                DialogHelper.showEasyDialog(this,
                        getString(R.string.are_you_sure_to_quit_with_stop_the_recording),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        });
            }else{
                DialogHelper.showEasyDialog(this,
                        getString(R.string.are_you_sure_to_quit_pray_room),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        });
            }
        }
    }

    @Override
    public void onDestroy() {
        // The timer and its task are cancelled together, and the recorder is stopped when one
        // still exists; recorder != null, not recording, guards that stop.
        if(timer != null) {
            timer.cancel();
            timer = null;
            timerTask.cancel();
            timerTask = null;
        }
        if(recorder != null){
            stopRecording();
        }
        super.onDestroy();

    }


    /**
     * Creates one PrayRoomFragment per item and passes only its index under "pray_page". Being a
     * state adapter, it may destroy fragments that are off screen and rebuild them from those
     * arguments.
     */
    public class PrayPagerAdapter extends FragmentStatePagerAdapter{

        public PrayPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return prayList.size();
        }

        @Override
        public Fragment getItem(int position) {
            PrayRoomFragment fragment = new PrayRoomFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("pray_page",position);
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    /**
     * Sets the value for one page. It is copied into the dto when that page is submitted, so
     * changes made after submission do not reach entries already stored.
     */
    public void setTostay2(int index,int isTostay){
        tostayList.set(index,isTostay);
    }

}
