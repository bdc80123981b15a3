/*
 * Base screen for reading a Bible translation, either with recorded audio played through StarrySky
 * or with speech driven by VoiceService. initWidget binds the service, and only once
 * onServiceConnected has stored voiceBinder and called reloadData do the chapter, audio and
 * verse-timing fields become usable. Chapter changes, loop and speed settings and seeks update the
 * shared fields, the saved preferences and the binder together. Service callbacks such as
 * onPageChange, onComplete and onReadTime bring chapter and position back in line with the service
 * and record progress or read cards.
 */
package com.calmenia.biblevip.read;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.lzx.starrysky.StarrySky;
import com.lzx.starrysky.manager.PlayerControl;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.inter.VoiceStatueListener;
import com.calmenia.biblevip.voice.StarrSkyTools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.AudioTimeDto;
import com.calmenia.httplib.dto.AudiosDto;
import com.calmenia.httplib.dto.BibleSumDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BaseReadActivity extends BaseBibleActivity implements VoiceStatueListener {

    /**
     * Created in initWidget; every data load below goes through it.
     */
    public BibleReadDao readDao;

    public int chapter;
    public String bibleId;
    public String audioId;
    public BibleSumDto bibleSum;
    public AudiosDto currentAudio = null;
    public List<AudiosDto> audios = new ArrayList<>();
    public List<AudioTimeDto> audioTimes = new ArrayList<>();
    public VersesDto position;

    /**
     * Set from the DAO in loadAudioTimes and used by getCurrentTime when the player reports no
     * duration.
     */
    public int readTime;
    public int chapterCount;
    /**
     * Created in initWidget and used to parse the JSON lists held in bibleSum and in the verse
     * tracks.
     */
    public Gson gson;

    /**
     * Null until onServiceConnected runs, so methods that use it must not be called before the
     * service binds.
     */
    public com.calmenia.biblevip.read.VoiceService.MyBinder voiceBinder;
    public MyConnection serviceConnection;

    public Typeface typeface;
    public String logTag = this.toString();

    public void setReadLoop(int readLoop) {
        // In voice mode the setting is stored as the person read loop; otherwise it is stored as
        // the alto read loop.
        if (isInVoiceMode()) {
            if (PersonPre.getPersonReadLoop() == readLoop) {
                return;
            }
            int old = PersonPre.getPersonReadLoop();
            PersonPre.savePersonReadLoop(readLoop);
            // Leaving value 2 calls playAllSongs, and entering 2 calls playBookSongs; both calls
            // happen before the current chapter is replayed.
            if (old == 2) {
                voiceBinder.playAllSongs();
            }
            if (readLoop == 2) {
                voiceBinder.playBookSongs();
            }
            // The media id has the form audioId%chapter, for example "a1%3" for chapter 3.
            StarrySky.with().playMusicById(audioId +
                    "%" + chapter);
            // Value 1 repeats the current item, and any other value turns repeat off.
            if (readLoop == 1) {
                StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_ONE, true);
            } else {
                StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_NONE, true);
            }
        } else {
            if (readLoop == PersonPre.getAltoReadLoop())
                return;
            // Moving away from 0 marks speech as pending on the binder before the new value is
            // saved.
            if (PersonPre.getAltoReadLoop() == 0) {
                voiceBinder.setPendingSpeak(true);
            }
            PersonPre.saveAltoReadLoop(readLoop);
        }
    }

    public void switchAudio(String audioId) {
        this.audioId = audioId;
        // refreshCurrentAudio has to run first, because loadAudioTimes reads currentAudio to
        // decide whether timings exist.
        refreshCurrentAudio();
        loadAudioTimes();
        voiceBinder.switchAudio(audioId);
    }

    public void loadChapter(String bibleId, int chapter) {
        this.bibleId = bibleId;
        this.chapter = chapter;
        bibleSum = readDao.getBibleSum(bibleId);
        // Intro mode is on when intro chapters are not marked visible and the summary has intro
        // content; it then subtracts 66 from the chapter count, so a chapterNum of 100 gives 34.
        useIntro = !PersonPre.getIntroVisible() && bibleSum.getHasSum() > 0;
        chapterCount = bibleSum.getChapterNum() - (useIntro ? 66 : 0);
        position = readDao.getPositionData(this.bibleId, this.chapter);
        // Audios are loaded before audio times because loadAudios may replace audioId and sets
        // currentAudio, and both of those feed the timing lookup.
        loadAudios();
        loadAudioTimes();
        voiceBinder.loadBible(this.bibleId, audioId);
    }

    public String getChapterTitle(int i) {
        // Index 0 is the intro title; any other index is formatted into the chapter name.
        if (i == 0) {
            return getString(R.string.introduce);
        } else {
            return getString(R.string.chapter_name, i);
        }
    }

    /**
     * Set by loadChapter and reloadData; it switches the number conversions in toDisplayNum and
     * toRawNum.
     */
    public boolean useIntro;

    @Override
    public void onPrepared() {
        dismissProgress();
    }


    /**
     * Records at most one read card per book, chapter and day: the local key bid%cid%dayTime is
     * checked before the request and saved only after the server returns data 1.
     */
    public final void addReadCard(int bid, int cid) {
        final long time = DateStampUtils.dayTime();
        if (PersonalPre.getBibleCardList().contains(bid + "%" + cid + "%" + time)) {
            return;
        }
        UserHttpHelper.getInstace(this).addCard(PersonPre.getUserID(), PersonPre.getUserToken(),
                PersonPre.getUserID() + String.valueOf(time), time, position.getBid(), position.getCid(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object o, CommonResponse response) {
                        if (response.getData() == 1) {
                            // A failed or errored request caches nothing, so a later call for the
                            // same chapter and day tries again.
                            PersonalPre.saveBibleCardLast(bid + "%" + cid);
                            PersonalPre.addBibleCard(bid + "%" + cid + "%" + time);
                            // The "note" event is posted so that other screens subscribed to
                            // EventBus can react to the new card.
                            EventBus.getDefault().post(new MessageEvent("note"));
                        }
                    }

                    @Override
                    public void onResultFail(Object o, CommonResponse response) {

                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {

                    }
                });

    }

    public int toDisplayNum(int num) {
        return useIntro ? NumSetUtils.getBeforeNum(num) : num;
    }

    public BibleReadDao getReadDao() {
        return readDao;
    }

    public BibleSumDto getBibleSum() {
        return bibleSum;
    }

    public int getCurrentTime() {
        // Returns seconds: a player duration of 183500 ms gives 183, and a duration of 0 falls
        // back to readTime.
        return StarrySky.with().getDuration() != 0 ?
                (int) (StarrySky.with().getDuration() / 1000) : readTime;
    }

    public int toRawNum(int num) {
        return useIntro ? NumSetUtils.getLastNum(num) : num;
    }

    public AudiosDto getCurrentAudio() {
        return currentAudio;
    }

    public final void refreshCurrentAudio() {
        // With no audios the current audio is cleared; with audios but no id match, currentAudio
        // keeps its previous value, and if ids repeat the last match wins.
        if (audios.isEmpty()) {
            currentAudio = null;
        }
        for (int i = 0; i < audios.size(); i++) {
            if (audios.get(i).getId().equals(audioId)) {
                currentAudio = audios.get(i);
            }
        }
    }

    public List<AudiosDto> getAudios() {
        return audios;
    }

    public String getAudioId() {
        return audioId;
    }

    public VersesDto getPositionData2() {
        return position;
    }

    public String getBibleId() {
        return bibleId;
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // The keep-screen-on flag is added only when the preference is set and is never cleared
        // here.
        if (PersonPre.isKeepScreenOn())
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        gson = new Gson();
        // The in-voice flag stays true until onDestroy clears it.
        ZBCache.setIsInVoice(true);
        readDao = new BibleReadDao();
        serviceConnection = new BaseReadActivity.MyConnection();
        // Binding is asynchronous, so voiceBinder is assigned later in onServiceConnected.
        bindService(new Intent(this, VoiceService.class), serviceConnection, BIND_AUTO_CREATE);

        // The typeface follows the saved reading Bible id, not bibleId, which is only set after
        // the service connects.
        typeface = BibleTTfTools.loadTypeface(PersonPre.getReadingBibleId());
    }

    public int getChapter() {
        return chapter;
    }

    public List<AudioTimeDto> getAudioTimes() {
        return audioTimes;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void goToAiRead() {
        Log.e("reader", " BaseReadActivity goToAIRead");
        PersonPre.saveReadingMode(false);
        voiceBinder.stopOrResume(false);
        voiceBinder.seekChapter(chapter);

    }

    public void goToVoiceRead() {
        PersonPre.saveReadingMode(true);
        // Playback is cleared before the mode switch; with no audio chosen yet, loadAudios picks
        // the first available one before playback starts.
        voiceBinder.clearPlayback();
        if (TextUtils.isEmpty(audioId)) {
            loadAudios();
            voiceBinder.playAudio(audioId);
        } else {
            voiceBinder.seekChapter(chapter);
        }
    }

    public final void loadAudios() {
        // The list is cleared before parsing, so a JSON failure leaves it empty rather than
        // holding the previous translation's audios.
        if (!audios.isEmpty())
            audios.clear();
        try {
            audios.addAll(Arrays.asList(gson.fromJson(bibleSum.getAudios(), AudiosDto[].class)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 当前音频不在该译本的音频列表中时，改用第一个音频
        if (!audios.isEmpty() && (TextUtils.isEmpty(audioId) ||
                !bibleSum.getAudios().contains("\"" + audioId + "\""))) {
            audioId = audios.get(0).getId();
            PersonPre.savePersonReadType(audioId);
            // The fallback id is saved as the read type and passed to the binder, so the service
            // and the preferences agree with this screen.
            voiceBinder.updateBibleId(audioId);
        }
        refreshCurrentAudio();

    }

    @Override
    public void onComplete() {
        // The chapter is taken from the service, because playback may have moved past the chapter
        // this screen last loaded.
        chapter = voiceBinder.getCurrentChapter();
        position = readDao.getPositionData(bibleId, chapter);
        // Cards are added only for a logged-in user with card mode and voice-to-next both on;
        // chapters with cid 0 are skipped.
        if (!TextUtils.isEmpty(PersonPre.getUserID()) && PersonPre.getCardMode() && PersonPre.getVoiceToNext()) {
            if (position.getCid() == 0)
                return;
            addReadCard(position.getBid(), position.getCid());

        }
    }

    @Override
    public void onDestroy() {
        // The service is unbound before super.onDestroy, and the voice flag set in initWidget is
        // cleared here.
        unbindService(serviceConnection);
        ZBCache.setIsInVoice(false);
        super.onDestroy();
    }

    @Override
    public void onPageChange() {
        chapter = voiceBinder.getCurrentChapter();
        position = readDao.getPositionData(bibleId, chapter);
        loadAudioTimes();
    }

    @Override
    public void onReadTime(int readTime) {
        // Nothing is saved while the playback state is 3 or the time is 0; in voice mode the time
        // is multiplied by 1000, so 42 is stored as "bibleId%chapter%42000".
        if (voiceBinder.getPlaybackState() != 3 && readTime != 0) {
            if (isInVoiceMode()) {
                PersonPre.saveLastReadRecord(bibleId + "%" + chapter + "%" + readTime * 1000);
            } else {
                PersonPre.saveLastReadRecord(bibleId + "%" + chapter + "%" + readTime);
            }
        }
        // dismissProgress is posted through runOnUiThread, so it runs on the UI thread whichever
        // thread delivers this callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        });
    }

    @Override
    public void onReadComplete() {

    }

    @Override
    public void onReadBuffer(int precent) {

    }

    @Override
    public void onReadStateChange(int states) {

    }


    public void reloadData() {
        // Repeats the data part of loadChapter for the current bibleId and chapter without calling
        // loadBible on the binder.
        bibleSum = readDao.getBibleSum(bibleId);
        useIntro = !PersonPre.getIntroVisible() && bibleSum.getHasSum() > 0;
        chapterCount = bibleSum.getChapterNum() - (useIntro ? 66 : 0);
        position = readDao.getPositionData(bibleId, chapter);
        loadAudios();
        loadAudioTimes();
    }

    public final void loadAudioTimes() {
        if (!audioTimes.isEmpty())
            audioTimes.clear();
        // Timings and readTime are loaded only when the current audio has has_track 1; otherwise
        // the list stays empty and readTime keeps its old value.
        if (currentAudio != null && currentAudio.getHas_track() == 1)
            try {
                audioTimes.addAll(Arrays.asList
                        (gson.fromJson(readDao.getReadVerse(bibleId,
                                audioId, chapter), AudioTimeDto[].class)));
                readTime = readDao.getReadTime(bibleId, audioId, chapter);
            } catch (Exception e) {
                Log.e(logTag, "initTrackData: " + e.getMessage());
                e.printStackTrace();
            }
    }

    public void changeSpeed(int speed) {
        // The old speed is read from PersonPre before the new one is saved, so the binder receives
        // both new and previous values converted by speedChange.
        voiceBinder.changeSpeed(NumSetUtils.speedChange(speed), NumSetUtils.speedChange(PersonPre.getPersonSpeed()));
        StarrSkyTools.savePersonSpeed(speed);
        StarrSkyTools.applyPersonSpeed();
    }

    public boolean hasAudio() {
        if (bibleSum.getHasAudio() == 0)
            return false;
        if (position.getCid() == 0)
            return false;
        return true;
    }

    public boolean isInVoiceMode() {
        // When the reading mode preference is false, voice mode depends only on the translation's
        // language; when it is true, it needs audio in the summary and a nonzero cid at the
        // current position.
        if (!PersonPre.getReadingMode()) {
            return !JudgeUtils.isInLanguage(bibleSum.getLanguage());
        } else {
            if (bibleSum.getHasAudio() == 0)
                return false;
            return position.getCid() != 0;
        }
    }

    public void changeChapter(int onceChapter) {
        // Picking the current chapter again does nothing while the playback state is above 0.
        if (chapter == onceChapter && voiceBinder.getPlaybackState() > 0)
            return;
        if (position.getCid() == 0 && PersonPre.getReadingMode()) {
            voiceBinder.clearPlayback();
        }
        // The last read record is cleared, so a time saved for the old chapter is not reused for
        // the new one.
        PersonPre.saveLastReadRecord("");
        chapter = onceChapter;
        position = readDao.getPositionData(bibleId, chapter);
        // position is refreshed before loadAudioTimes and before the seek, so both use the new
        // chapter.
        loadAudioTimes();

        voiceBinder.seekChapter(chapter);
        if (isInVoiceMode()) {
            // The loading dialog is shown only in voice mode and is closed by onPrepared or
            // onReadTime.
            showProgress(getString(R.string.loading), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }

    }

    public void changeChapterAndPosition(int onceChapter, int scrollY) {
        if (chapter == onceChapter && voiceBinder.getPlaybackState() > 0)
            return;
        if (position.getCid() == 0 && PersonPre.getReadingMode()) {
            voiceBinder.clearPlayback();
        }
        PersonPre.saveLastReadRecord("");
        chapter = onceChapter;
        position = readDao.getPositionData(bibleId, chapter);
        loadAudioTimes();
        // The scroll offset is queued on the binder before seekChapter, so it is already pending
        // when the chapter change is handled.
        voiceBinder.seekPending(scrollY);

        voiceBinder.seekChapter(chapter);
        if (isInVoiceMode()) {
            showProgress(getString(R.string.loading), new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
        }
    }

    public void seekAudioTo(int position) {
        if (isInVoiceMode()) {
            // The index must fall inside audioTimes; start values are in seconds, so a start of 12
            // seeks to 12000 ms.
            if (audioTimes.isEmpty())
                return;
            if (audioTimes.size() <= position)
                return;
            StarrySky.with().seekTo(audioTimes.get(position).getStart() * 1000, true);
        } else {
            // Outside voice mode the index is passed straight to speakFrom.
            voiceBinder.speakFrom(position);
        }
    }


    public class MyConnection implements ServiceConnection {

        private MyConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            voiceBinder = (com.calmenia.biblevip.read.VoiceService.MyBinder) service;
            // The service counts as holding a session when its playback state is above 0 or its
            // current chapter is at least 0.
            if (voiceBinder.getPlaybackState() > 0 || voiceBinder.getCurrentChapter() > -1) {
                // 服务中已有播放记录，且对应译本文件存在时沿用服务中的状态
                bibleId = voiceBinder.getCurrentBibleId();
                // The service's translation is reused only if its .db file exists under the
                // download folder; otherwise the saved preferences are used and the service
                // restores the last played item.
                if (!TextUtils.isEmpty(bibleId)
                        && new File(DownloadUtils.downBook + "/" + bibleId + ".db").exists()) {
                    chapter = voiceBinder.getCurrentChapter();
                    audioId = voiceBinder.getCurrentAudioId();
                    if (voiceBinder.getPlaybackState() == 0) {
                        // A service in state 0 while StarrySky is still playing has its read state
                        // set to 2.
                        if (StarrySky.with().isPlaying()) {
                            voiceBinder.setReadStateTo(2);
                        }
                    }
                } else {
                    bibleId = PersonPre.getReadingBibleId();
                    chapter = PersonPre.getReadRecord();
                    audioId = PersonPre.getPersonReadVoiceType();
                    voiceBinder.restoreLastPlayed();
                }
            } else {
                bibleId = PersonPre.getReadingBibleId();
                chapter = PersonPre.getReadRecord();
                audioId = PersonPre.getPersonReadVoiceType();
                voiceBinder.restoreLastPlayed();
            }
            // Data is reloaded before the status listener is attached, so callbacks see the chosen
            // bibleId, chapter and audio.
            reloadData();
            voiceBinder.setStatusListener(BaseReadActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

}
