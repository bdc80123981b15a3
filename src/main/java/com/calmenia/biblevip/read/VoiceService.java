/*
 * Runs Bible read-aloud playback in one of two engines: recorded chapter audio through the shared
 * StarrySky player, or the chapter text spoken through AiSpeakUtil, with isAudioMode choosing per
 * chapter. Binder calls, widget intents in onStartCommand and EventBus notify messages mostly lead
 * into playPosition. playPosition loads the chapter from BibleReadDao, saves the reading record
 * and starts the chosen engine. The shared fields bibleId, chapterIndex, audioId, currentVerse and
 * readState describe what is loaded, and setReadState saves them for widgets whenever playback
 * starts. Player and speech callbacks move between chapters, refresh the notification and
 * home-screen widgets, and report to the registered VoiceStatueListener.
 */
package com.calmenia.biblevip.read;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.StarrySky;
import com.lzx.starrysky.manager.PlayerControl;
import com.lzx.starrysky.utils.TimerTaskManager;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.audio.OnAudioPlayerListener;
import com.calmenia.biblevip.home.widget.ReadContentWidget;
import com.calmenia.biblevip.home.widget.ReadSingleLineWidget;
import com.calmenia.biblevip.home.widget.ReadWidget;
import com.calmenia.biblevip.utils.AiSpeakUtil;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.inter.VoiceStatueListener;
import com.calmenia.httplib.dto.AudioTimeDto;
import com.calmenia.httplib.dto.AudiosDto;
import com.calmenia.httplib.dto.BibleSumDto;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.SpeechSynthesizeBag;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.x;

/**
 * Bound service whose only client interface is MyBinder. onCreate must run before any binder call,
 * since it creates bibleDao, gson, the notification manager and the progress timer.
 */
public class VoiceService extends Service {
    private MyBinder binder = new MyBinder();
    NotificationManager notificationManager;
    /**
     * Created lazily by initTts; many paths check it for null and call initTts before speaking.
     */
    private AiSpeakUtil speaker = null;
    private VoiceStatueListener statusListener;
    private String voiceType;
    /**
     * Holds STATE_STOP (0), STATE_PLAY (2) or STATE_PAUSE (3); the readState > 0 checks treat both
     * play and pause as active.
     */
    private int readState;
    /**
     * Indexed by PersonPre.getAltoReadType(), so that preference must be 0 to 3.
     */
    private String[] voiceTypes = {"3", "1", "0", "4"};
    /**
     * Utterances for the loaded chapter in verse order; each id is its list position as a string,
     * and onError and speakFrom use ids as list indexes.
     */
    private List<SpeechSynthesizeBag> speechBags = new ArrayList<>();
    private VersesDto currentVerse;
    private Gson gson;
    private BibleReadDao bibleDao;
    private BibleSumDto bibleSum;
    /**
     * Id of the utterance last reported by onStart, used to pause, resume or re-queue at the
     * current verse.
     */
    private int utteranceIndex;
    private long lastTime;
    /**
     * Verse timings of the playing audio chapter, parsed from the database by findAudioIndex and
     * reused while audioTimesKey matches.
     */
    private AudioTimeDto[] audioTimes;
    // audio id and chapter the cached audioTimes belong to
    private String audioTimesKey = "";
    /**
     * Partial wake lock taken in onCreate with a 10-minute timeout and released in onDestroy.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Empty until a bible is loaded; onStartCommand takes an empty value as the signal to restore
     * state from preferences first.
     */
    private String bibleId = "";
    private String audioId;
    /**
     * Position across the whole bible, counted like the number after '%' in the song ids built by
     * loadSongs; -1 means nothing is selected.
     */
    private int chapterIndex = -1;
    /**
     * Every chapter song of the loaded bible and voice, rebuilt by loadSongs; the player may hold
     * this list or a single-book subset of it.
     */
    private List<SongInfo> songList = new ArrayList<>();
    /**
     * 主动停止播放时抑制随后的结束回调，防止误触发 onReadComplete
     */
    private boolean suppressComplete = false;
    /**
     * Set through setPendingSpeak and consumed by the next onError callback, which then queues the
     * rest of the chapter from the reported utterance.
     */
    private boolean speakPending = false;
    /**
     * -1 means no seek. In speech mode playPosition uses it as the starting utterance index; in
     * audio mode onPlaying passes it to seekTo. A value of 0 is ignored in both.
     */
    private int pendingSeek = -1;
    private boolean timerRunning = false; // 是否已启动进度计时

    /**
     * Handles the notify messages whose extra is one of the words showNotification puts into its
     * broadcast intents: front, next, play and close. Other messages and words are ignored;
     * POSTING runs on the thread that posted.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void Event(MessageEvent event) {
        if (event.getMessage().equals("notify")) {
            switch (event.getOther()) {
                case "front":
                    previousChapter();
                    break;
                case "next":
                    nextChapter();
                    break;
                case "play":
                    togglePlay();
                    break;
                case "close":
                    // close stops speech only, then posts voice_notification_click with close so
                    // subscribers can react.
                    binder.stopSpeaking();
                    EventBus.getDefault().post(new MessageEvent("voice_notification_click", "close", 0));
                    break;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Client-facing controls. Most read or write the service fields directly; some need
     * currentVerse, statusListener or a loaded bibleSum to be set first.
     */
    public class MyBinder extends Binder {
        public int getProgressIndex() {
            return utteranceIndex;
        }

        public String getCurrentAudioId() {
            return audioId;
        }

        public void updateBibleId(String bibleId) {
            // The argument is compared with and stored as the audio id; songs are rebuilt only
            // when it differs.
            if (!audioId.equals(bibleId)) {
                audioId = bibleId;
                loadSongs();
            }
        }

        public int getCurrentChapter() {
            return chapterIndex;
        }

        public String getCurrentBibleId() {
            return bibleId;
        }

        /**
         * Reloads bible, chapter and voice from the reading preferences and rebuilds songs without
         * starting playback.
         */
        public void restoreLastPlayed() {
            bibleId = PersonPre.getReadingBibleId();
            chapterIndex = PersonPre.getReadRecord();
            audioId = PersonPre.getPersonReadVoiceType();
            bibleSum = bibleDao.getBibleSum(bibleId);
            loadSongs();
        }

        public int getPlaybackState() {
            return readState;
        }

        public void setPendingSpeak(boolean pending) {
            speakPending = pending;
        }

        /**
         * Clears the loaded bible, chapter and voice and marks the state stopped, without stopping
         * either engine or cancelling the notification.
         */
        public void resetPlayer() {
            chapterIndex = -1;
            bibleId = "";
            audioId = "";
            setReadState(STATE_STOP);
        }

        /**
         * Rebuilds songs for the new voice and starts it at chapterIndex. With loop preference 2
         * the playlist is narrowed to the current book, which needs currentVerse to be set.
         */
        public void playAudio(String audioCode) {
            audioId = audioCode;
            loadSongs();
            if (2 == PersonPre.getPersonReadLoop()) {
                StarrySky.with().updatePlayList(filterSongsByBook(currentVerse.getBid()));
            } else {
                StarrySky.with().updatePlayList(songList);
            }
            restartTimer();
            // Song ids use loadSongs' 'audioId%index' format, so this selects the current chapter
            // of the new voice.
            StarrySky.with().playMusicById(audioId + "%" + chapterIndex);
        }


        public boolean togglePlayback() {
            return togglePlay();
        }

        public void playAllSongs() {
            StarrySky.with().updatePlayList(songList);
        }

        /**
         * Stops whichever engine isAudioMode picks, then marks the state stopped and cancels
         * notification 1. Does nothing when already stopped.
         */
        public void stopReading() {
            if (readState == STATE_STOP) return;
            if (!isAudioMode()) {
                // With no speaker yet it only creates one and resets the position; readState and
                // the notification stay as they are.
                if (speaker == null) {
                    initTts();
                    utteranceIndex = 0;
                    return;
                }
                speaker.stop();
            } else {
                // 抑制随后的结束事件
                suppressComplete = true;
                StarrySky.with().stopMusic();
            }
            setReadState(STATE_STOP);
            notificationManager.cancel(1);
        }

        /**
         * The flag picks the engine: true stops speech, false stops the audio player with its end
         * callback suppressed. Both end in STATE_STOP with notification 1 cancelled.
         */
        public void stopOrResume(boolean stop) {
            if (readState == STATE_STOP) return;
            if (stop) {
                if (speaker == null) {
                    initTts();
                    utteranceIndex = 0;
                    return;
                }
                speaker.stop();
            } else {
                suppressComplete = true;
                StarrySky.with().stopMusic();
            }
            setReadState(STATE_STOP);
            notificationManager.cancel(1);
        }

        /**
         * Refreshes voiceType from preferences and speaks the whole chapter again from its first
         * utterance, reusing the built bags.
         */
        public void switchVoice() {
            if (speaker == null) return;
            voiceType = voiceTypes[PersonPre.getAltoReadType()];
            speaker.stop();
            speaker.batchSpeak(speechBags);
            restartTimer();
        }

        /**
         * Applies the speech-rate preference converted by NumSetUtils.speedChange; does nothing
         * without a speaker.
         */
        public void changeAltoSpeed() {
            if (speaker == null) return;
            speaker.changeAiSpeed(NumSetUtils.speedChange(PersonPre.getAltoSpeed()));
            // The rate applies to utterances queued from now on, so a running chapter is queued
            // again from the current verse.
            if (readState == STATE_PLAY) resumeSpeech();
        }

        public void setStatusListener(VoiceStatueListener statusListener) {
            VoiceService.this.statusListener = statusListener;
        }

        /**
         * Restarts the sleep countdown from now.
         */
        public void restartTimer() {
            restartSleepTimer();
        }

        /**
         * Re-queues from utteranceIndex, the last started utterance, so the current verse is read
         * again from its start. statusListener must be set, as it is called without a null check.
         */
        public void resumeSpeech() {
            if (speaker == null) return;
            speaker.stop();
            speaker.batchSpeak(speechBags.subList(utteranceIndex, speechBags.size()));
            setReadState(STATE_PLAY);
            statusListener.onReadStateChange(readState);
            restartTimer();
            showNotification(true);
        }

        /**
         * Stops speech and marks the state stopped; the notification is cancelled only when a
         * speaker exists.
         */
        public void clearPlayback() {
            if (speaker == null) {
                setReadState(STATE_STOP);
                return;
            }
            speaker.stop();
            setReadState(STATE_STOP);
            notificationManager.cancel(1);
        }

        /**
         * Stops speech only and never touches the audio player; listener and notification are
         * updated only when a stop really happens.
         */
        public void stopSpeaking() {
            if (readState == STATE_STOP) return;
            if (speaker == null) return;
            speaker.stop();
            setReadState(STATE_STOP);
            if (statusListener != null)
                statusListener.onReadStateChange(readState);
            notificationManager.cancel(1);
        }

        public void seekChapter(int position) {
            playPosition(position);
        }

        /**
         * Stores a position for the next start; see pendingSeek for how each engine reads it.
         */
        public void seekPending(int position) {
            pendingSeek = position;
        }

        /**
         * Rewrites the speed suffix that loadSongs puts at the end of each artist. For example,
         * lastSpeed 1.0 and speed 1.25 turn 'Name Voice 1.0x' into 'Name Voice 1.25x'. The current
         * song id is then played again so the player reloads it.
         */
        public void changeSpeed(float speed, float lastSpeed) {
            List<SongInfo> infos = new ArrayList<>();
            for (int i = 0; i < songList.size(); i++) {
                SongInfo info = songList.get(i);
                String artist = info.getArtist().replace(lastSpeed + "x", speed + "x");
                info.setArtist(artist);
                infos.add(info);
            }
            if (2 == PersonPre.getPersonReadLoop()) {
                // In loop mode 2 the player holds only one book, so its own list is copied,
                // rewritten and pushed instead of songList.
                List<SongInfo> bookInfos = new ArrayList<>(StarrySky.with().getPlayList());
                for (int i = 0; i < bookInfos.size(); i++) {
                    SongInfo info = bookInfos.get(i);
                    String artist = info.getArtist().replace(lastSpeed + "x", speed + "x");
                    info.setArtist(artist);
                    bookInfos.set(i, info);
                }
                StarrySky.with().updatePlayList(bookInfos);
            } else {
                StarrySky.with().updatePlayList(infos);
            }
            // Pausing and then playing the same id restarts the current song with the updated
            // entry.
            StarrySky.with().pauseMusic();
            StarrySky.with().playMusicById(StarrySky.with().getNowPlayingSongId());
        }

        /**
         * Songs are built only when the bible has audio; otherwise songList keeps whatever it held
         * before.
         */
        public void loadBible(String bibleId, String audioId) {
            VoiceService.this.bibleId = bibleId;
            VoiceService.this.bibleSum = bibleDao.getBibleSum(bibleId);
            VoiceService.this.audioId = audioId;
            if (bibleSum.getHasAudio() > 0) {
                loadSongs();
            }
        }

        /**
         * Empties the player list so that playPosition's audio path refills it for the new voice.
         * STATE_STOP is set first so playPosition does not return early for the unchanged chapter.
         */
        public void switchAudio(String audioCode) {
            audioId = audioCode;
            loadSongs();
            suppressComplete = true;
            StarrySky.with().stopMusic();
            StarrySky.with().updatePlayList(new ArrayList<>());
            setReadState(STATE_STOP);
            seekChapter(chapterIndex);
        }

        /**
         * Only rebuilds songs and pushes the playlist; playback is not started.
         */
        public void reloadAndPlay() {
            loadSongs();
            if (2 == PersonPre.getPersonReadLoop()) {
                StarrySky.with().updatePlayList(filterSongsByBook(currentVerse.getBid()));
            } else {
                StarrySky.with().updatePlayList(songList);
            }
        }

        /**
         * pos indexes speechBags and must not exceed its size. When a speaker already exists, the
         * bags from the last chapter build are reused unchanged after stopping.
         */
        public void speakFrom(int pos) {
            if (speaker == null) {
                initTts();
                List<String> verses = bibleDao.getPositionContents(bibleId, chapterIndex);
                currentVerse = bibleDao.getPositionData(bibleId, chapterIndex);
                speechBags.clear();
                for (int i = 0; i < verses.size(); i++) {
                    if (i == 0) {
                        if (currentVerse != null) {
                            // Utterance 0 carries the chapter title in front of the first verse;
                            // if currentVerse is null that slot is left out.
                            speechBags.add(createSpeechBag(buildChapterTitle(currentVerse.getBn(), currentVerse.getBid(), currentVerse.getCid()) + normalizeVerse(verses.get(i)), String.valueOf(i)));
                        }
                        continue;
                    }
                    speechBags.add(createSpeechBag(normalizeVerse(verses.get(i)), String.valueOf(i)));
                }
                utteranceIndex = 0;
            } else {
                speaker.stop();
            }
            speaker.batchSpeak(speechBags.subList(pos, speechBags.size()));
            restartTimer();
            setReadState(STATE_PLAY);
            showNotification(true);
        }


        /**
         * Pauses the active engine and reports STATE_PAUSE; statusListener must be set. Does
         * nothing when stopped, or in speech mode without a speaker.
         */
        public void pausePlayback() {
            if (readState == STATE_STOP) return;
            if (isAudioMode()) {
                StarrySky.with().pauseMusic();
            } else {
                if (speaker == null) return;
                // Pausing at the current utterance id lets a later resume continue from that
                // verse.
                speaker.pause(String.valueOf(utteranceIndex));
                showNotification(false);
            }
            setReadState(STATE_PAUSE);
            statusListener.onReadStateChange(readState);
        }

        public void setReadStateTo(int stateId) {
            setReadState(stateId);
        }

        /**
         * Stops both modes' playback and clears the loaded bible, chapter and voice; cancelAll
         * removes every notification this app has posted, not only id 1.
         */
        public void clearAll() {
            if (isAudioMode()) {
                // 抑制 stop 引起的 STATE_END COMPLETE
                suppressComplete = true;
                StarrySky.with().stopMusic();
            } else {
                if (speaker != null) {
                    speaker.stop();
                }
            }
            notificationManager.cancelAll();
            chapterIndex = -1;
            bibleId = "";
            audioId = "";
            setReadState(STATE_STOP);
        }

        /**
         * Loads currentVerse when needed so the playlist can be narrowed to its book.
         */
        public void playBookSongs() {
            if (currentVerse == null) {
                currentVerse = bibleDao.getPositionData(bibleId, chapterIndex);
            }
            StarrySky.with().updatePlayList(filterSongsByBook(currentVerse.getBid()));
        }
    }

    /**
     * Speech callbacks registered with AiSpeakUtil by initTts. onError carries the repeat and
     * chapter-advance handling, chosen by the getAltoReadLoop preference; onStart tracks progress
     * and onDone does nothing.
     */
    UtteranceProgressListener statusListenerInner = new UtteranceProgressListener() {
        @Override
        public void onError(String utteranceid) {
            switch (PersonPre.getAltoReadLoop()) {
                case 0:
                    // Mode 0 repeats one verse: the reported utterance is spoken again on its own,
                    // with its id used as the index into speechBags.
                    speaker.stop();
                    speaker.speakSingle(speechBags.get(Integer.parseInt(utteranceid)));
                    break;
                case 1:
                    // A pending speak request resumes the chapter from the reported utterance and
                    // takes priority over the checks below; the same step appears in each mode
                    // except 0.
                    if (speakPending) {
                        speakPending = false;
                        speaker.batchSpeak(speechBags.subList(Integer.parseInt(utteranceid), speechBags.size()));
                        break;
                    }
                    // When utterance 99 reports and the chapter has more than 99 bags, speech is
                    // restarted from index 100, so chapters longer than a hundred utterances
                    // continue.
                    if (utteranceid.equals("99") && speechBags.size() > 99) {
                        speaker.stop();
                        speaker.batchSpeak(speechBags.subList(100, speechBags.size()));
                        break;
                    }
                    // Mode 1 loops the chapter: when the last utterance reports, the whole list
                    // restarts. With 31 bags the id that matches is '30'.
                    if (utteranceid.equals(speechBags.size() - 1 + "")) {
                        speaker.stop();
                        speaker.batchSpeak(speechBags);
                    }
                    break;
                case 2:
                    if (speakPending) {
                        speakPending = false;
                        speaker.batchSpeak(speechBags.subList(Integer.parseInt(utteranceid), speechBags.size()));
                        break;
                    }
                    if (utteranceid.equals("99") && speechBags.size() > 99) {
                        speaker.stop();
                        speaker.batchSpeak(speechBags.subList(100, speechBags.size()));
                        break;
                    }
                    if (utteranceid.equals(speechBags.size() - 1 + "")) {
                        // Mode 2 stays within one book, and getSameBookNext picks the chapter to
                        // play. STATE_STOP is set first so playPosition does not skip a call whose
                        // chapter equals chapterIndex.
                        chapterIndex = bibleDao.getSameBookNext(bibleId, currentVerse.getBid(), chapterIndex);
                        setReadState(STATE_STOP);
                        playPosition(chapterIndex);
                        if (statusListener != null)
                            statusListener.onComplete();
                    }
                    break;
                default:
                    if (speakPending) {
                        speakPending = false;
                        speaker.batchSpeak(speechBags.subList(Integer.parseInt(utteranceid), speechBags.size()));
                        break;
                    }
                    if (utteranceid.equals("99") && speechBags.size() > 99) {
                        speaker.stop();
                        speaker.batchSpeak(speechBags.subList(100, speechBags.size()));
                        break;
                    }
                    if (utteranceid.equals(speechBags.size() - 1 + "")) {
                        // Other modes walk the whole bible and wrap at the end. With 50 chapters,
                        // index 49 goes to 0 and any other index goes up by one.
                        if (chapterIndex == bibleSum.getChapterNum() - 1) {
                            chapterIndex = 0;
                        } else {
                            chapterIndex++;
                        }
                        setReadState(STATE_STOP);
                        playPosition(chapterIndex);
                        if (statusListener != null)
                            statusListener.onComplete();
                    }
                    break;
            }
        }

        @Override
        public void onStart(String utteranceid) {
            Log.e("voice", "initDb: init tts start");
            setReadState(STATE_PLAY);
            utteranceIndex = Integer.parseInt(utteranceid);
            sendWidgets(null, null, utteranceIndex, readState == STATE_PLAY);
            if (statusListener != null)
                statusListener.onReadTime(utteranceIndex);
        }

        @Override
        public void onDone(String utteranceid) {
        }
    };
    /**
     * readState > 0 checks depend on play and pause both being greater than STATE_STOP.
     */
    private static final int STATE_STOP = 0;
    private static final int STATE_PLAY = 2;
    private static final int STATE_PAUSE = 3;
    public TimerTaskManager timerTask;
    /**
     * Main-looper handler for the sleep timer; restartSleepTimer reposts sleepTask and onDestroy
     * removes it.
     */
    private final Handler sleepHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs when the sleep time has passed and pauses whichever engine is active, keeping the
     * chapter loaded and the notification shown.
     */
    private final Runnable sleepTask = () -> {
        if (isAudioMode()) {
            StarrySky.with().pauseMusic();
        } else {
            if (speaker == null) return;
            speaker.pause(String.valueOf(utteranceIndex));
        }
        setReadState(STATE_PAUSE);
        if (statusListener != null) {
            statusListener.onReadStateChange(STATE_PAUSE);
        }
    };

    /**
     * cid 0 is a book introduction; any other cid fills the chapter_name format string.
     */
    public String getChapterName(int cid) {
        return cid == 0 ? getString(R.string.introduce) : getString(R.string.chapter_name, cid);
    }

    /**
     * Builds the spoken prefix of utterance 0: the book name followed by a chapter or introduction
     * word that depends on the bible's language.
     */
    private String buildChapterTitle(String bookName, int bid, int chapterId) {
        String chapter = "";
        if (bibleSum.getLanguage().equals("English")) {
            // English: use English terms
            chapter = chapterId == 0 ? " introduction " : " chapter" + chapterId + " ";
        } else if (bid == 19) {
            // Book id 19 uses a different chapter word from other books; both branches use the
            // same introduction word for cid 0.
            chapter = chapterId != 0 ? "第" + chapterId + "篇  " : "简介";
        } else {
            chapter = chapterId != 0 ? "第" + chapterId + "章  " : "简介";
        }
        return bookName + chapter;
    }

    /**
     * Stored text is AES-decoded first when the bible is marked encrypted (getEncrypt() == 1),
     * then passed through changeReadGod before it is spoken.
     */
    private String normalizeVerse(String text) {
        if (bibleSum.getEncrypt() == 1) {
            return TextChangeUtils.changeReadGod(AESCBC128Util.decode(text));
        } else {
            return TextChangeUtils.changeReadGod(text);
        }
    }

    /**
     * The id is a list position, so an empty verse at id '4' is spoken as '5'; the id must be
     * numeric or parseInt throws.
     */
    private SpeechSynthesizeBag createSpeechBag(String text, String utteranceId) {
        SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
        // empty text is read as the verse number
        bag.setText(TextUtils.isEmpty(text) ? String.valueOf(Integer.parseInt(utteranceId) + 1) : text);
        bag.setUtteranceId(utteranceId);
        return bag;
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate() {
        super.onCreate();
        bibleDao = new BibleReadDao();
        gson = new Gson();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // The lock tag is a fixed string; acquire runs only when the new lock is not already held,
        // and the timeout releases it after 10 minutes.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Tag");
        if (!wakeLock.isHeld()) {
            wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        }
        // Subscribes Event to EventBus; onDestroy unregisters it, so the service must not be
        // registered twice.
        EventBus.getDefault().register(this);
        notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        timerTask = new TimerTaskManager();
        // Player events are registered under the tag "VoiceService", the key onDestroy uses to
        // remove them.
        StarrySky.with().addPlayerEventListener(new OnAudioPlayerListener() {
            @Override
            public void onPlaying() {
                setReadState(STATE_PLAY);
                // 首次开始播放时启动进度计时
                if (!timerRunning) {
                    // Ticks every 1000 ms. timerRunning is never cleared, so the task is started
                    // at most once per service instance.
                    timerTask.startToUpdateProgress(1000L);
                    timerRunning = true;
                }
                // Widgets receive 'bibleId%chapterIndex' as content and 'songName%artist' as
                // title, with -1 meaning no verse highlight.
                sendWidgets(bibleId + "%" + chapterIndex, StarrySky.with().getNowPlayingSongInfo().getSongName() + "%" + StarrySky.with().getNowPlayingSongInfo().getArtist(), -1, true);
                // A stored seek is applied once playback has really started, then cleared.
                if (pendingSeek > 0) {
                    StarrySky.with().seekTo(pendingSeek, true);
                    pendingSeek = -1;
                }
                if (statusListener != null) {
                    statusListener.onPrepared();
                    statusListener.onReadStateChange(STATE_PLAY);
                }
            }

            @Override
            public void onPause() {
                sendWidgetState(false);
                setReadState(STATE_PAUSE);
                if (statusListener != null)
                    statusListener.onReadStateChange(STATE_PAUSE);
            }

            @Override
            public void onIdle(SongInfo songInfo) {
                //播放完成
                if (statusListener != null)
                    statusListener.onComplete();
            }

            @Override
            public void onStopped() {
                // The ZBCache out-close flag marks a stop requested elsewhere; it is cleared and
                // the chapter reset to -1 instead of reporting completion.
                if (ZBCache.isIsOutClose()) {
                    ZBCache.setIsOutClose(false);
                    chapterIndex = -1;
                    setReadState(STATE_STOP);
                    if (statusListener != null)
                        statusListener.onReadStateChange(STATE_STOP);
                } else {
                    sendWidgetState(false);
                    // 主动停止引起的结束事件，静默忽略
                    if (suppressComplete) {
                        suppressComplete = false;
                        return;
                    }
                    // 正常播放结束
                    if (statusListener != null)
                        statusListener.onReadComplete();
                    setReadState(STATE_STOP);
                }

            }

            @Override
            public void onSwitch(SongInfo songInfo) {
                Log.e("voice", "voiceService onMusicSwitch");
                // 播放切换时回调
                if (songInfo == null) return;
                // Only this service's songs ("audioId%globalChapterIndex", see loadSongs) carry a
                // chapter index; other screens' songs on the shared player have other ids.
                if (songInfo.getArtistKey() != null && songInfo.getArtistKey().equals(audioId))
                    chapterIndex = Integer.parseInt(songInfo.getSongId().substring(songInfo.getSongId().lastIndexOf('%') + 1));
                if (statusListener != null) statusListener.onPageChange();
                // Posts 'artist%bookId%cid' from the song fields set in loadSongs; speech mode's
                // playPosition posts 'bibleId%bookId%cid' instead.
                EventBus.getDefault().post(new MessageEvent("read_position_post", songInfo.getArtist() + "%" + songInfo.getGenre() + "%" + songInfo.getAlbumId()));
            }

        }, "VoiceService");
        // Converts the player position to whole seconds, e.g. 12345 ms to 12, maps it to a verse
        // through findAudioIndex and sends that index to the widgets.
        timerTask.setUpdateProgressTask(() -> {
            if (StarrySky.with().getPlayList().size() > 0) {
                int index = findAudioIndex((int) StarrySky.with().getPlayingPosition() / 1000);
                sendWidgets(null, null, index, readState == STATE_PLAY);
                if (statusListener != null)
                    statusListener.onReadTime((int) StarrySky.with().getPlayingPosition() / 1000);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Undoes onCreate in turn: wake lock, EventBus, progress ticks, pending sleep task,
        // notification 1 and the player listener.
        super.onDestroy();
        //唤醒锁
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        EventBus.getDefault().unregister(this);
        timerTask.stopToUpdateProgress();
        sleepHandler.removeCallbacks(sleepTask);
        notificationManager.cancel(1);
        StarrySky.with().removePlayerEventListener("VoiceService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On Android O and later the service is briefly put in the foreground with notification id
        // 3 on a channel of importance NONE, and stopForeground removes it 2500 ms later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "1";
            String CHANNEL_ONE_NAME = getString(R.string.app_name);
            NotificationChannel channel;
            channel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_NONE);
            notificationManager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(this, CHANNEL_ONE_ID).build();
            startForeground(3, notification);
            /* 一段时间以后移除 */
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopForeground(true);
                }
            }, 2500);
        }
        // A null intent gets the default handling without any playback action.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        if (intent.getAction() != null) {
            // With no bible loaded, state is first restored from preferences and the requested
            // action runs 2 seconds later on the xutils task handler.
            if (TextUtils.isEmpty(bibleId)) {
                restoreState();
                switch (intent.getAction()) {
                    case "com.zn.bible.CLICK.PRE":
                    case "com.zn.bible.content.CLICK.PRE":
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.d("StarrySky", "小组件播放");
                                // Previous steps back one chapter but stays at 0 rather than going
                                // negative.
                                playPosition(chapterIndex > 0 ? chapterIndex - 1 : chapterIndex);
                            }
                        }, 2 * 1000);
                        break;
                    case "com.zn.bible.CLICK.NEXT":
                    case "com.zn.bible.content.CLICK.NEXT":
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.d("StarrySky", "小组件播放");
                                // Next moves one chapter forward, clamped at the last chapter,
                                // bibleSum.getChapterNum() - 1.
                                playPosition(chapterIndex < bibleSum.getChapterNum() - 1 ? chapterIndex + 1 : chapterIndex);
                            }
                        }, 2 * 1000);
                        break;
                    case "com.zn.bible.CLICK.PLAY":
                    case "com.zn.bible.content.CLICK.PLAY":
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Logger.d("StarrySky", "小组件播放");
                                playPosition(chapterIndex);
                            }
                        }, 2 * 1000);
                        break;
                }
            } else {
                switch (intent.getAction()) {
                    case "com.zn.bible.CLICK.PRE":
                    case "com.zn.bible.content.CLICK.PRE":
                        previousChapter();
                        break;
                    case "com.zn.bible.CLICK.NEXT":
                    case "com.zn.bible.content.CLICK.NEXT":
                        nextChapter();
                        break;
                    case "com.zn.bible.CLICK.PLAY":
                    case "com.zn.bible.content.CLICK.PLAY":
                        // A state above STATE_STOP means playing or paused, so the button toggles;
                        // otherwise the current chapter starts.
                        if (readState > STATE_STOP)
                            togglePlay();
                        else
                            playPosition(chapterIndex);
                        break;
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Does nothing when stopped or already at position 0. It also skips an introduction hidden by
     * the intro preference. Example: from 5, where 4 is an introduction, playback goes to 3.
     */
    public void previousChapter() {
        if (readState == STATE_STOP) return;
        if (chapterIndex == 0) return;
        VersesDto versesDto = bibleDao.getPositionData(bibleId, --chapterIndex);
        currentVerse = versesDto;
        if (versesDto.getCid() == 0 && !PersonPre.getIntroVisible()) {
            // At position 0 there is nothing before the hidden introduction, so the chapter is
            // restored and nothing is played.
            if (chapterIndex == 0) {
                currentVerse = bibleDao.getPositionData(bibleId, ++chapterIndex);
                return;
            }
            chapterIndex--;
        }
        if (speaker != null)
            speaker.stop();
        // Setting STATE_STOP before playPosition bypasses its same-chapter early return and its
        // speech-stop branch, since the speaker was already stopped above.
        setReadState(STATE_STOP);
        playPosition(chapterIndex);

    }

    /**
     * Does nothing when stopped or on the last chapter; a hidden introduction at the new position
     * is skipped forward by playPosition.
     */
    public void nextChapter() {
        if (readState == STATE_STOP) return;
        if (chapterIndex == bibleSum.getChapterNum() - 1) return;
        chapterIndex++;
        if (speaker != null)
            speaker.stop();
        setReadState(STATE_STOP);
        playPosition(chapterIndex);
    }


    /**
     * Flips between play and pause in the engine isAudioMode picks and reports the result. Returns
     * true when the result is paused, and also when nothing was loaded.
     */
    private boolean togglePlay() {
        if (readState == STATE_STOP) return true;
        if (isAudioMode()) {
            if (readState == STATE_PLAY) {
                StarrySky.with().pauseMusic();
                setReadState(STATE_PAUSE);
            } else {
                StarrySky.with().restoreMusic();
                setReadState(STATE_PLAY);
                // Resuming starts a fresh sleep countdown; pausing leaves the pending one in
                // place.
                restartSleepTimer();
            }
        } else {
            if (readState == STATE_PLAY) {
                if (speaker == null) {
                    initTts();
                }
                speaker.pause(String.valueOf(utteranceIndex));
                setReadState(STATE_PAUSE);
            } else {
                speaker.resume();
                setReadState(STATE_PLAY);
                restartSleepTimer();
            }
            // Only speech mode redraws the notification here; audio mode relies on the player
            // callbacks for widgets.
            showNotification(readState == STATE_PLAY);
        }
        if (statusListener != null)
            statusListener.onReadStateChange(readState);
        return readState == STATE_PAUSE;
    }

    /**
     * Central start routine: selJuan becomes chapterIndex, and any hidden introduction at that
     * position is skipped. The chapter is then started in the engine that isAudioMode picks for
     * it.
     */
    private void playPosition(int selJuan) {
        // An already active chapter is not restarted; callers that want a restart set STATE_STOP
        // first.
        if (readState > 0 && chapterIndex == selJuan)
            return;
        //先停止，再播放
        if (readState > 0 && !isAudioMode()) {
            try {
                if (speaker != null) {
                    speaker.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        restartSleepTimer();
        chapterIndex = selJuan;
        VersesDto versesDto = bibleDao.getPositionData(bibleId, chapterIndex);
        currentVerse = versesDto;
        // A hidden introduction (cid 0) moves one position forward, so the saved record and the
        // song id both use the following chapter.
        if (versesDto.getCid() == 0 && !PersonPre.getIntroVisible())
            currentVerse = bibleDao.getPositionData(bibleId, ++chapterIndex);
        // Saved as 'bibleId%chapterIndex%0'.
        PersonPre.saveLastReadRecord(bibleId + "%" + chapterIndex + "%0");
        if (isAudioMode()) {

            // Loop mode 2 plays a single book; the player list is replaced when it is empty or
            // when its first song's genre, which loadSongs sets to the book id, belongs to another
            // book.
            if (2 == PersonPre.getPersonReadLoop()) {
                List<SongInfo> songInfos = StarrySky.with().getPlayList();
                if (songInfos.isEmpty() || !songInfos.get(0).getGenre().equals(String.valueOf(currentVerse.getBid()))) {
                    StarrySky.with().updatePlayList(filterSongsByBook(currentVerse.getBid()));
                }
            } else if (StarrySky.with().getPlayList().isEmpty()) {
                StarrySky.with().updatePlayList(songList);
            }
            // Makes sure the player list is for the current voice, then repairs the chapter's URL
            // if its local file has disappeared.
            syncPlayerList();
            updateSongUrl(audioId + "%" + chapterIndex);
            try {


                StarrySky.with().playMusicById(audioId + "%" + chapterIndex);
                // Loop mode 1 repeats the one song; every other mode plays on without repeating.
                if (1 == PersonPre.getPersonReadLoop()) {
                    StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_ONE, true);
                } else {
                    StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_NONE, false);
                }
                // Applies the saved playback speed to the player after the song starts.
                StarrySky.with().onDerailleur(false, NumSetUtils.speedChange(PersonPre.getPersonSpeed()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (speaker == null) {
                initTts();
            }
            if (StarrySky.with().getPlayList().size() > 0) {
                // 停止音频播放，并抑制随之而来的结束回调
                suppressComplete = true;
                StarrySky.with().stopMusic();
            }
            List<String> verses = new ArrayList<>(bibleDao.getPositionContents(bibleId, chapterIndex));
            speechBags.clear();
            for (int i = 0; i < verses.size(); i++) {
                if (i == 0) {
                    if (currentVerse != null) {
                        speechBags.add(createSpeechBag(buildChapterTitle(currentVerse.getBn(), currentVerse.getBid(), currentVerse.getCid()) + normalizeVerse(verses.get(i)), String.valueOf(i)));
                    }
                    continue;
                }
                speechBags.add(createSpeechBag(normalizeVerse(verses.get(i)), String.valueOf(i)));
            }
            EventBus.getDefault().post(new MessageEvent("read_position_post", bibleId + "%" + currentVerse.getBid() + "%" + currentVerse.getCid()));
            utteranceIndex = 0;
            // A pending start verse is used only when it lies inside the chapter; otherwise the
            // whole chapter is queued.
            if (pendingSeek > 0 && pendingSeek < speechBags.size()) {
                speaker.batchSpeak(speechBags.subList(pendingSeek, speechBags.size()));
                pendingSeek = -1;
            } else {
                speaker.batchSpeak(speechBags);
            }
            // Widgets get 'bibleId%chapterIndex' as content and 'book chapterName%null' as title.
            sendWidgets(bibleId + "%" + chapterIndex, currentVerse.getBn() + " " + getChapterName(currentVerse.getCid()) + "%null", -1, true);
            if (statusListener != null)
                statusListener.onPageChange();
            showNotification(true);
            setReadState(STATE_PLAY);
        }
    }

    /**
     * Gets the shared AiSpeakUtil instance and routes its callbacks to statusListenerInner;
     * voiceType is refreshed from preferences on each call.
     */
    private void initTts() {
        Log.e("voice", "initDb: init tts");
        voiceType = voiceTypes[PersonPre.getAltoReadType()];
        speaker = AiSpeakUtil.getInstance();
        speaker.setSpeakListener(statusListenerInner);
    }

    /**
     * The countdown length is the getNextTime preference in minutes, where 0 or less means no
     * timer. A value of 30 schedules sleepTask 1,800,000 ms later, replacing any earlier one.
     */
    public void restartSleepTimer() {
        lastTime = System.currentTimeMillis();
        sleepHandler.removeCallbacks(sleepTask);
        if (PersonPre.getNextTime() > 0) {
            sleepHandler.postDelayed(sleepTask, ((long) PersonPre.getNextTime() * 60 * 1000));
        }
    }

    /**
     * Each change updates the widgets' read flag. Entering STATE_PLAY also saves bibleId,
     * chapterIndex and audioId, which restoreState prefers on a cold start.
     */
    public void setReadState(int readState) {
        VoiceService.this.readState = readState;
        if (readState == STATE_PLAY) {
            PersonPre.saveLastPlayWidgetId(bibleId);
            PersonPre.saveLastPlayWidgetPosition(chapterIndex);
            PersonPre.saveLastPlayWidgetType(audioId);
            sendWidgetState(true);
        } else {
            sendWidgetState(false);
        }
    }

    /**
     * Rebuilds and posts notification 1 with book, chapter and bible name plus control buttons;
     * isPlay chooses the pause or play icon.
     */
    private void showNotification(boolean isPlay) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        //设置渠道(8.0后消息必须要渠道)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel "10086" has LOW importance; creating an existing channel again does not
            // change it.
            NotificationChannel channel = new NotificationChannel("10086", "朗读", NotificationManager.IMPORTANCE_LOW);    //数字或者字符串 ，用于绑定指定渠道
            notificationManager.createNotificationChannel(channel);
            mBuilder.setChannelId("10086");
        }
        Notification notification;
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.view_notify_play);
        if (currentVerse != null)
            remoteViews.setTextViewText(R.id.txt_notifySongName, currentVerse.getBn() + " " + getChapterName(currentVerse.getCid()));
        remoteViews.setTextViewText(R.id.txt_notifyArtistName, bibleDao.getBibleName(bibleId));
        // Each button uses its own request code because the intents differ only in extras, and
        // with FLAG_UPDATE_CURRENT a shared code would overwrite the other buttons' extras.
        remoteViews.setOnClickPendingIntent(R.id.img_notifyPlayOrPause, createBroadcastIntent("play", 3011));
        remoteViews.setOnClickPendingIntent(R.id.img_notifyPre, createBroadcastIntent("front", 3012));
        remoteViews.setOnClickPendingIntent(R.id.img_notifyNext, createBroadcastIntent("next", 3013));
        remoteViews.setOnClickPendingIntent(R.id.img_notifyClose, createBroadcastIntent("close", 3014));
        remoteViews.setOnClickPendingIntent(R.id.in_to_read, createActivityIntent("open", 3015));
        mBuilder.setContentTitle(this.getString(R.string.wd_app_name));
        mBuilder.setContentText(this.getString(R.string.wd_app_name)).setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.wd_rect_radius_logo)).setSmallIcon(R.drawable.wd_rect_radius_logo);
        mBuilder.setCustomContentView(remoteViews);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND);
        notification = mBuilder.build();
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        // Text colours and icons follow UIUtils' dark-theme check on the built notification's
        // layout.
        int textColor = UIUtils.isDarkNotificationTheme(notification.contentView.getLayoutId()) ? 0xffffffff : 0xff333333;
        int descriptionColor = UIUtils.isDarkNotificationTheme(notification.contentView.getLayoutId()) ? 0xffa4a4a4 : 0xff999999;
        int prevIcon = UIUtils.isDarkNotificationTheme(notification.contentView.getLayoutId()) ? R.drawable.notify_btn_dark_prev_pressed : R.drawable.notify_btn_light_prev_pressed;
        int nextIcon = UIUtils.isDarkNotificationTheme(notification.contentView.getLayoutId()) ? R.drawable.notify_btn_dark_next_pressed : R.drawable.notify_btn_light_next_pressed;
        int playIcon = !UIUtils.isDarkNotificationTheme(notification.contentView.getLayoutId()) ? R.drawable.notify_btn_light_prev_pressed : R.drawable.notify_btn_dark_prev_pressed;
        int closeIcon = UIUtils.isDarkNotificationTheme(notification.contentView.getLayoutId()) ? R.drawable.bounced_shutdown_white : R.drawable.bounced_shutdown;

        remoteViews.setTextColor(R.id.txt_notifySongName, textColor);
        remoteViews.setTextColor(R.id.txt_notifyArtistName, descriptionColor);
        remoteViews.setImageViewResource(R.id.img_notifyPre, prevIcon);
        remoteViews.setImageViewResource(R.id.img_notifyNext, nextIcon);
        remoteViews.setImageViewResource(R.id.img_notifyPlayOrPause, playIcon);
        remoteViews.setImageViewResource(R.id.img_notifyClose, closeIcon);

        // Sets the play/pause button's final icon from isPlay, replacing the one set above.
        if (isPlay) {
            remoteViews.setImageViewResource(R.id.img_notifyPlayOrPause, UIUtils.isDarkNotificationTheme(notification.contentView.getLayoutId())
                    ? R.drawable.notify_btn_dark_pause_normal
                    : R.drawable.notify_btn_light_pause_normal);
        } else {
            remoteViews.setImageViewResource(R.id.img_notifyPlayOrPause, UIUtils.isDarkNotificationTheme(notification.contentView.getLayoutId())
                    ? R.drawable.notify_btn_dark_play_normal
                    : R.drawable.notify_btn_light_play_normal);
        }
        // Id 1 is the one the stop and destroy paths cancel.
        notificationManager.notify(1, notification);
    }

    /**
     * Builds the tap action sent to NotificationBroadcastReceiver with the word in the
     * notification extra; flag is used as the request code.
     */
    private PendingIntent createBroadcastIntent(String action, int flag) {
        Intent intent = new Intent(this, NotificationBroadcastReceiver.class);
        intent.putExtra("notification", action);
        // Android S and later require a mutability flag, so FLAG_IMMUTABLE is added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getBroadcast(this, flag, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return PendingIntent.getBroadcast(this, flag, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    /**
     * Opens MainActivity with the action word in the notification extra; the same request-code and
     * mutability rules apply.
     */
    private PendingIntent createActivityIntent(String action, int flag) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("notification", action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(this, flag, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            return PendingIntent.getActivity(this, flag, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    private void sendWidgetState(boolean state) {
        sendWidgets(null, null, -1, state);
    }

    /**
     * Broadcasts playback data to the three home-screen widget providers; null content or title,
     * or position -1, sends no text or highlight.
     */
    private void sendWidgets(String content, String title, int position, boolean state) {
        // Nothing is sent when content and title are both present and either one is longer than
        // 1000 characters.
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(title) && (content.length() > 1000 || title.length() > 1000))
            return;
        Intent intentUpdate = new Intent();
        // ReadWidget receives only the title and the read flag, not content or position.
        intentUpdate.setClass(this, ReadWidget.class);
        intentUpdate.setAction("com.zn.bible.DATA");// 更新数据
        intentUpdate.putExtra("BIBLE_VIPwidget_title", title);
        intentUpdate.putExtra("BIBLE_VIPwidget_read", state);
        sendBroadcast(intentUpdate);
        Intent intentUpdateC = new Intent();
        intentUpdateC.setClass(this, ReadContentWidget.class);
        intentUpdateC.setAction("com.zn.bible.content.DATA");// 更新数据
        intentUpdateC.putExtra("BIBLE_VIPwidget_content", content);//文本更改
        intentUpdateC.putExtra("BIBLE_VIPwidget_title", title);
        intentUpdateC.putExtra("BIBLE_VIPwidget_choose", position);
        intentUpdateC.putExtra("BIBLE_VIPwidget_read", state);
        sendBroadcast(intentUpdateC);
        sendSingleLineWidget(content, title, position, state);
    }

    private void sendSingleLineWidget(String content, String title, int position, boolean state) {
        Intent intentUpdate = new Intent();
        intentUpdate.setClass(this, ReadSingleLineWidget.class);
        intentUpdate.setAction("com.zn.bible.content.DATA");// 更新数据
        intentUpdate.putExtra("BIBLE_VIPwidget_title", title);
        intentUpdate.putExtra("BIBLE_VIPwidget_content", content);
        intentUpdate.putExtra("BIBLE_VIPwidget_read", state);
        intentUpdate.putExtra("BIBLE_VIPwidget_choose", position);
        sendBroadcast(intentUpdate);
    }

    /**
     * Keeps the songs whose genre equals the book id, preserving songList order; an empty result
     * when that book has no songs.
     */
    private List<SongInfo> filterSongsByBook(int bookId) {
        List<SongInfo> filtered = new ArrayList<>();
        for (SongInfo info : songList) {
            if (info.getGenre().equals(String.valueOf(bookId))) filtered.add(info);
        }
        return filtered;
    }

    /**
     * Picks the bible the widgets last played, falling back to the reading bible, then restores
     * chapter and voice. Songs are built only when a voice id is found.
     */
    private void restoreState() {
        if(!TextUtils.isEmpty(PersonPre.getLastPlayWidgetId())){
            bibleId = PersonPre.getLastPlayWidgetId();
        }else {
            bibleId = PersonPre.getReadingBibleId();
        }
        // Widget-saved positions are used only if that bible's downloaded database file exists;
        // otherwise everything falls back to the reading bible and its first voice.
        File file=new File(DownloadUtils.downBook+"/"+bibleId+".db");
        if(file.exists()) {
            bibleSum = bibleDao.getBibleSum(bibleId);
            if (PersonPre.getLastPlayWidgetPosition() != -1) {
                chapterIndex = PersonPre.getLastPlayWidgetPosition();
            } else {
                chapterIndex = PersonPre.getReadRecord();
            }
            if (!TextUtils.isEmpty(PersonPre.getLastPlayWidgetType())) {
                audioId = PersonPre.getLastPlayWidgetType();
            } else {
                audioId = PersonPre.getPersonReadVoiceType();
            }
            if (TextUtils.isEmpty(audioId)) {
                audioId = getFirstAudioId();
            }
        }else {
            bibleId = PersonPre.getReadingBibleId();
            bibleSum = bibleDao.getBibleSum(bibleId);
            chapterIndex = PersonPre.getReadRecord();
            audioId = getFirstAudioId();
        }
        if (!TextUtils.isEmpty(audioId)) {
            loadSongs();
        }
    }

    /**
     * Returns the id of the first voice in the bible's audio JSON, or null when the bible has no
     * audio.
     */
    private String getFirstAudioId() {
        return bibleSum.getHasAudio() > 0 ? gson.fromJson(bibleSum.getAudios(), AudiosDto[].class)[0].getId() : null;
    }

    /**
     * Maps a speed choice to a factor in steps of 0.25 from 0.5, e.g. 2 gives 1.0 and 3 gives
     * 1.25.
     */
    private float getSpeedFactor(int choose) {
        return 0.5f + 0.25f * choose;
    }

    /**
     * Rebuilds songList for the loaded bible and voice, one song per chapter. Each song is keyed
     * 'audioId%position' and has a local or remote URL; its title and artist name the bible, voice
     * and speed.
     */
    private void loadSongs() {
        if (!songList.isEmpty()) songList.clear();
        List<CatalogBookDto> records = bibleDao.getAllBibleData(bibleId);
        String title = bibleDao.getBibleName(bibleId);
        try {
            // A bad or missing audio JSON is logged and leaves the voice name out of the title.
            AudiosDto[] audiosArr = gson.fromJson(bibleSum.getAudios(), AudiosDto[].class);
            String audioName = "";
            for (AudiosDto dto : audiosArr)
                if (dto.getId().equals(audioId)) audioName = dto.getName();
            title += " " + audioName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        title += " " + getSpeedFactor(PersonPre.getPersonSpeed()) + "x";
        // No books means songList stays empty after the clear above.
        if (records.isEmpty()) return;
        int index;
        if (!records.isEmpty()) {
            // The first record's getHasSum() is the starting offset for every book. With 1, each
            // book's position 0 gets no song; with 0 it does. In both cases cid starts at 1.
            index = records.get(0).getHasSum();
        } else {
            index = 0;
        }
        int num = 0;
        // num counts all positions of earlier books. Example with offset 1 and books of 3 and 4
        // positions: ids 1 and 2 for the first book, then 4, 5 and 6 for the second.
        for (int j = 0; j < records.size(); j++) {
            for (int i = index; i < records.get(j).getChapterCount(); i++) {
                SongInfo info = new SongInfo();
                info.setSongId(audioId + "%" + (num + i));
                int cid = i + 1 - index;
                info.setSongUrl(resolveSongUrl(records.get(j).getId(), cid));
                info.setSongName(records.get(j).getName() + " " + getChapterName(cid));
                info.setArtist(title);
                info.setArtistId(bibleId);
                info.setArtistKey(audioId);
                info.setGenre(String.valueOf(records.get(j).getId()));
                info.setAlbumId(String.valueOf(cid));
                info.setTrackNumber(num + i);
                songList.add(info);
            }
            num += records.get(j).getChapterCount();
        }
    }

    /**
     * Uses the downloaded file for this voice, book and chapter when it exists, otherwise the
     * remote URL from DownloadUtils.
     */
    private String resolveSongUrl(int bid, int cid) {
        File file = new File(DownloadUtils.getMusicDownPath(bid, cid, audioId));
        if (file.exists()) return file.getPath();
        return DownloadUtils.getMusicUrl(audioId, bid, cid);
    }

    /**
     * Audio is used only when reading mode is on, a bible and chapter are loaded, the bible has
     * audio and the chapter is not an introduction; every other case falls back to speech.
     */
    private boolean isAudioMode() {
        if (!PersonPre.getReadingMode()) return false;
        if (bibleSum == null || currentVerse == null) return false;
        if (bibleSum.getHasAudio() == 0) return false;
        if (currentVerse.getCid() == 0) return false;
        return true;
    }

    /**
     * Leaves an empty player list alone. If the player holds another voice's songs, they are
     * replaced with this voice's songs, for one book when loop mode is 2.
     */
    private void syncPlayerList() {
        List<SongInfo> infos = StarrySky.with().getPlayList();
        if (infos.isEmpty()) return;
        if (infos.get(0).getArtistKey().equals(audioId)) return;
        // songList is rebuilt only when it was built for another voice; this reads its first
        // element.
        if (!songList.get(0).getArtistKey().equals(audioId)) {
            loadSongs();
        }
        if (2 == PersonPre.getPersonReadLoop()) {
            StarrySky.with().updatePlayList(filterSongsByBook(currentVerse.getBid()));
        } else {
            StarrySky.with().updatePlayList(songList);
        }
    }

    /**
     * Replaces the matching player entry when its URL is neither on the CDN host nor an existing
     * file, re-resolving it so it falls back to the remote URL.
     */
    private void updateSongUrl(String songId) {
        List<SongInfo> songInfos = StarrySky.with().getPlayList();
        for (SongInfo songInfo : songInfos) {
            if (songId.equals(songInfo.getSongId())) {
                if (!songInfo.getSongUrl().startsWith("" + AppConstants.getCdnHOST()) && !new File(songInfo.getSongUrl()).exists()) {
                    loadSongs();
                    StarrySky.with().removeSongInfo(songId);
                    songInfo.setSongUrl(resolveSongUrl(Integer.parseInt(songInfo.getGenre()), Integer.parseInt(songInfo.getAlbumId())));
                    StarrySky.with().addSongInfo(songInfo);
                }
            }
        }
    }

    /**
     * Returns the zero-based verse being heard at currentSec, or -1 when no timing covers it.
     * Timings are parsed again only when the voice or chapter changes, and a null parse becomes an
     * empty array.
     */
    private int findAudioIndex(int currentSec) {
        if (!audioTimesKey.equals(audioId + "%" + chapterIndex)) {
            audioTimesKey = audioId + "%" + chapterIndex;
            audioTimes = gson.fromJson(bibleDao.getReadVerse(bibleId, audioId, chapterIndex), AudioTimeDto[].class);
        }
        if (audioTimes == null) {
            audioTimes = new AudioTimeDto[0];
        }
        int target = -1;
        for (AudioTimeDto item : audioTimes) {
            // Ranges include their start and exclude their end. An entry with id 3 from 10 to 18
            // matches second 12 and gives 2; on overlaps the last match wins.
            if (item.getStart() <= currentSec && item.getEnd() > currentSec) {
                target = item.getId() - 1;
            }
        }
        return target;
    }
}
