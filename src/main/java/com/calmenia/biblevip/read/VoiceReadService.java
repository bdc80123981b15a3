/*
 * Plays a voice reading of book chapters on one of two engines: the StarrySky player for chapter
 * audio files, or a text-to-speech speaker fed line by line from the local text database. Bound
 * clients drive it through MyBinder, widget buttons arrive as onStartCommand actions, and EventBus
 * notify messages carry next, play, close and previous. All paths share currentVoice, currentBook
 * and currentChapter, the catalog in bookList and chapterKeys, songList for the player and
 * speechQueue for speech. Every state change passes through setPlayState to widgets, EventBus and
 * the listener. Chapter navigation needs a loaded catalog, and chapter downloads are queued and
 * polled separately.
 */
package com.calmenia.biblevip.read;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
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
import com.calmenia.biblevip.language.LanguageType;
import com.calmenia.biblevip.utils.AiSpeakUtil;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.Md5Utils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.VoiceFollowDao;
import com.calmenia.biblevip.utils.dao.VoiceRecordDao;
import com.calmenia.biblevip.utils.inter.VoiceReadListener;
import com.calmenia.biblevip.voice.StarrSkyTools;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleSumDto;
import com.calmenia.httplib.dto.SpeechSynthesizeBag;
import com.calmenia.httplib.dto.VoiceCatalogBookDto;
import com.calmenia.httplib.dto.VoiceCatalogChapterDto;
import com.calmenia.httplib.dto.VoiceFollowDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.VoiceRecordSaveDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class VoiceReadService extends Service {
    /**
     * Message code of the countdown tick that timerHandler posts to itself each second;
     * handleMessage ignores any other code.
     */
    private static final int TIMER_MSG_WHAT = 456128;
    /**
     * Key under which playerListener is registered with StarrySky; each registration first removes
     * the listener under this key, so repeated starts never stack a second copy.
     */
    private static final String TAG = "VoiceReadService";
    public MyBinder binder = new MyBinder();
    /**
     * 0 after a stop or reset, 2 while playing, 3 while paused. Every write goes through
     * setPlayState, which pushes the new value to widgets and EventBus; togglePlayPause and
     * pausePlayback treat 0 as nothing to act on.
     */
    public int playState = 0;
    public VoiceReadListener readListener;

    /**
     * Catalog books of currentVoice in catalog order. Lookups throughout use bookList.get(book -
     * 1), so book 1 must sit at index 0, book 2 at index 1 and so on.
     */
    public List<VoiceCatalogBookDto> bookList = new ArrayList<>();
    //章节合集
    public List<String> chapterKeys = new ArrayList<>();
    public BibleSumDto bibleSummary;

    /**
     * One SongInfo per catalog chapter, built by buildSongList with songId voiceId%book%chapter,
     * genre set to the book id and albumId to the chapter id; songChapterKeys holds the matching
     * book-chapter keys and is rebuilt in the same pass.
     */
    public List<SongInfo> songList = new ArrayList<>();
    public List<String> songChapterKeys = new ArrayList<>();
    /**
     * StarrySky callbacks created in onCreate and registered again under TAG on every player
     * start.
     */
    public OnAudioPlayerListener playerListener;
    /**
     * Runs the once-a-second progress task set in onCreate; it is started the first time onPlaying
     * fires.
     */
    public TimerTaskManager timerTaskManager;


    //系统语音
    public AiSpeakUtil speaker = null;
    /**
     * One bag per line of the chapter being spoken, with utterance id equal to its index as text,
     * so onStart can turn the id back into listenTime and subList(listenTime, size) resumes from
     * the current line.
     */
    public List<SpeechSynthesizeBag> speechQueue = new ArrayList<>();
    /**
     * Selects the engine: true routes play, pause and chapter changes to the speaker, false to
     * StarrySky.
     */
    public boolean useAiSpeaker = false;
    /**
     * Last utterance id reported by onStart, passed to speaker.pause.
     */
    public String currentUtteranceId;
    public NotificationManager notificationManager;

    /**
     * Catalog ids of the chapter in use; resetSelection sets both to -1, which the book-name
     * getters treat as no book.
     */
    public int currentBook, currentChapter;
    /**
     * Position in milliseconds that onPlaying seeks to once the player starts, then resets to -1;
     * values of 0 or less mean no seek.
     */
    public long seekPosition = -1;
    /**
     * Names the chapter whose follow entries sit in binder.followList, as voiceId%book%chapter;
     * the empty start value never matches a built key, so the first getFollowIdAt call loads.
     */
    public String followCacheKey = "";


    /**
     * In speech mode the index of the line being spoken, set from each utterance id; -1 once the
     * speaker has been stopped.
     */
    public int listenTime;

    /**
     * Voice being played; null means nothing is loaded, which ends most callbacks early and makes
     * onStartCommand try loadSavedVoice.
     */
    public VoiceListItemDto currentVoice;

    /**
     * Set the first time onPlaying starts the progress task and never cleared, so the task is
     * started once per service instance.
     */
    public boolean timerStarted;

    public Gson gson;
    public AppWidgetManager widgetManager;
    public Context appContext;
    /**
     * -1 turns the chapter limit off. Otherwise it counts how many more chapter endings may pass:
     * chapter-end handlers and manual chapter changes decrement it, and an ending reached at 0
     * pauses playback and resets it to -1.
     */
    public int repeatCount = -1;

    //用于保存上次播放的状态，保证循环播放可行
    public String savedAudioId;
    public int savedChapter, savedBook;
    /**
     * Sleep-timer time left in milliseconds, lowered by 1000 on each tick and reported to the
     * listener.
     */
    public long countdownMillis;
    public Handler timerHandler;
    public String logTag = VoiceReadService.class.getSimpleName();


    /**
     * Set by stopPlayback; the next startChapter attaches the utterance listener again before
     * speaking and clears the flag.
     */
    public boolean needReinitSpeaker = false;


    /**
     * In-flight download requests, kept so cancelDownloads can cancel them; entries stay until
     * that method clears the list.
     */
    public List<Callback.Cancelable> downloadTasks = new ArrayList<>();
    /**
     * Total chapters queued, shown as the denominator of the progress notification and used as the
     * count the poller waits for.
     */
    public int pendingDownloadCount;
    /**
     * True while no progress poll is scheduled; startDownloadProgress flips it so at most one poll
     * chain runs.
     */
    public boolean downloadProgressIdle = true;
    public Map<String, Map<Integer, List<Integer>>> downloadCache;
    /**
     * Maps audio id to (book id to status text); its key set also tells listDownloadedChapters
     * which folders to scan.
     */
    public Map<String, Map<Integer, String>> downloadStatus;
    /**
     * Queued chapters as audioId&book&chapter, added without duplicates by queueDownloads.
     */
    public List<String> pendingDownloadKeys;
    /**
     * When set, the next finished utterance in speech loop modes other than 0 re-queues
     * speechQueue from that utterance's index, so the line just finished is heard again, clears
     * the flag and skips chapter-end handling.
     */
    public boolean restartPending;
    /**
     * Set right before the player is stopped on purpose. The onStopped callback that follows
     * then returns once, without resetting the state or clearing currentVoice.
     */
    public boolean ignoreStop;
    /**
     * Created on first use by getFollowDao and getBibleDao; code that reads these fields directly
     * relies on an earlier getter call.
     */
    public VoiceFollowDao followDao;
    public BibleReadDao bibleDao;

    @SuppressLint("HandlerLeak")
    public Handler downloadProgressHandler;

    {
        // Polls every 500 ms while downloads are pending. Each message counts chapter mp3 files on
        // disk under the audio ids in downloadStatus; below pendingDownloadCount it refreshes the
        // progress notification and posts again, otherwise it removes notification 1001 and clears
        // the queue state. Example: 4 of 10 files present shows 4/10 and polls again; at 10 of 10
        // it resets.
        downloadProgressHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == 1) {
                    List<Integer> cList = listDownloadedChapters();
                    // Files already on disk before queuing count too, since the scan covers whole
                    // book folders.
                    if (cList.size() < pendingDownloadCount) {
                        showDownloadNotification(cList.size());
                        downloadProgressHandler.sendEmptyMessageDelayed(1,500);
                    } else {
                        notificationManager.cancel(1001);
                        // Marking idle lets the next startDownloadProgress begin a fresh chain.
                        downloadProgressIdle = true;
                        pendingDownloadCount = 0;
                        downloadStatus = new HashMap<>();
                        pendingDownloadKeys.clear();
                    }
                }
            }
        };
    }

    /**
     * Bound clients call these methods directly; they read and write the service fields, so a call
     * from one client changes what every other client and widget sees.
     */
    public class MyBinder extends Binder {
        /**
         * Follow entries for the chapter named by followCacheKey, filled by getFollowIdAt.
         */
        public List<VoiceFollowDto> followList = new ArrayList<>();

        public int getPlayState() {
            return playState;
        }


        public VoiceListItemDto getCurrentVoice() {
            return currentVoice;
        }

        /**
         * Rebuilds the catalog for currentVoice and takes book and chapter from the song StarrySky
         * reports as playing, parsing its genre and albumId back into numbers. Entries are
         * appended to bookList and chapterKeys rather than replacing them. Any exception, such as
         * a null currentVoice or a non-numeric genre, is printed and leaves the fields as far as
         * they got; with no song playing nothing changes.
         */
        public void restoreFromPlayer() {
            SongInfo songInfo = StarrySky.with().getNowPlayingSongInfo();
            if (songInfo != null) {
                try {
                    bookList.addAll(VoiceReadManager.loadCatalog(currentVoice.getId()));
                    for (VoiceCatalogBookDto voiceCatalogBookDto : bookList) {
                        List<VoiceCatalogChapterDto> vcList = voiceCatalogBookDto.getCs();
                        for (VoiceCatalogChapterDto voiceCatalogChapterDto : vcList) {
                            String key = voiceCatalogBookDto.getId() + "-" + voiceCatalogChapterDto.getId();
                            chapterKeys.add(key);
                        }
                    }
                    bibleSummary = getBibleDao().getBibleSum(currentVoice.getTid());
                    String genre = songInfo.getGenre();
                    currentBook = Integer.parseInt(genre);
                    String albumId = songInfo.getAlbumId();
                    currentChapter = Integer.parseInt(albumId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Arms restartPending for the next finished utterance.
         */
        public void setRestartPending(boolean restartPending) {
            VoiceReadService.this.restartPending = restartPending;
        }


        /**
         * Sets the chapter limit and, when a voice is loaded, records the current voice, book and
         * chapter as the saved start point, so tickRepeatCount decrements from its first call
         * instead of only recording.
         */
        public void applyRepeatCount(int repeatCount) {
            VoiceReadService.this.repeatCount = repeatCount;
            if (currentVoice != null) {
                savedAudioId = currentVoice.getAid();
                savedBook = currentBook;
                savedChapter = currentChapter;
            }
        }

        /**
         * Positive seekMs goes through playFromSeekPosition; 0 or -1 starts the chapter from its
         * beginning.
         */
        public final void playFromPosition(int book, int chapter, long seekMs) {
            if (seekMs > 0) {
                playFromSeekPosition(book, chapter, seekMs);
            } else {
                playChapter(book, chapter);
            }
        }

        public boolean isUseAiSpeaker() {
            return useAiSpeaker;
        }

        public final void updateSongQueue(int book, int chapter) {
            boolean needSync = false, found = false;
            int foundIndex = -1;
            for (int i = 0; i < songList.size(); i++) {
                if (songList.get(i).getSongId().equals(getMusicUrl(book, chapter))) {
                    found = true;
                    foundIndex = i;
                }
            }
            if (found) {
                String url = getMusicUrl(book, chapter);
                if (!url.equals(songList.get(foundIndex).getSongUrl())) {
                    SongInfo newInfo = songList.get(foundIndex);
                    newInfo.setSongUrl(url);
                    songList.set(foundIndex, newInfo);
                    needSync = true;
                }
            } else {
                buildSongList();
                needSync = true;
            }
            // When the queue was rebuilt or a chapter's address changed, for instance because
            // getMusicUrl now finds a downloaded local file, the player's playlist is replaced.
            if (needSync) {
                // Loop mode 2 keeps the player inside one book: only songs whose genre equals the
                // book id as text are queued, so book 3 keeps genre "3" and drops "13".
                if (PersonPre.getPersonReadLoop() == 2) {
                    List<SongInfo> songGroup = new ArrayList<>();
                    for (SongInfo songInfo : songList) {
                        if (songInfo.getGenre().equals(book + "")) {
                            songGroup.add(songInfo);
                        }
                    }
                    StarrySky.with().updatePlayList(songGroup);
                } else {
                    StarrySky.with().updatePlayList(songList);
                }
            }
        }


        /**
         * Pauses whichever engine is active and reports state 3. The speech path also redraws
         * notification 2 with a play icon; with a null speaker it returns before any state change.
         */
        public void pausePlayback() {
            if (playState == 0) return;
            if (!useAiSpeaker) {
                StarrySky.with().pauseMusic();
            } else {
                if (speaker == null) return;
                speaker.pause(currentUtteranceId);
                showPlayNotification(false);
            }
            setPlayState(3);
            EventBus.getDefault().post(new MessageEvent("voice_frag_change", "state", playState));
            if (readListener != null) {
                readListener.onReadStateChange(playState);
            }
        }

        /**
         * Makes book and chapter current before starting either engine, since both start paths and
         * later callbacks read the fields.
         */
        public void playChapter(int book, int chapter) {
            currentBook = book;
            currentChapter = chapter;
            if (!useAiSpeaker) {
                if (PersonPre.getPersonReadLoop() == 2) {
                    List<SongInfo> songGroup = new ArrayList<>();
                    for (SongInfo songInfo : songList) {
                        if (songInfo.getGenre().equals(book + "")) {
                            songGroup.add(songInfo);
                        }
                    }
                    StarrySky.with().updatePlayList(songGroup);
                }
                startStarrySkyPlayback(book, chapter);
            } else {
                startChapter(book, chapter);
            }
        }

        public void speakFromIndex(int offset) {
            if (currentVoice == null) return;
            if (speaker == null) {
                initAiSpeaker();

                List<String> textList = new ArrayList<>(getBibleDao().getBookChapterContents(currentVoice.getTid(), currentBook, currentChapter));
                for (int i = 0; i < textList.size(); i++) {
                    if (i == 0) {
                        speechQueue.add(buildSpeechBag(buildChapterLabelText(bookList.get(currentBook - 1).getN(), currentBook, currentChapter) + textList.get(i), String.valueOf(i)));
                    } else {
                        speechQueue.add(buildSpeechBag(textList.get(i), String.valueOf(i)));
                    }
                }
                listenTime = 0;
            } else {
                speaker.stop();
            }
            List<SpeechSynthesizeBag> pendingQueue = speechQueue.subList(offset, speechQueue.size());
            speaker.batchSpeak(pendingQueue);
            setPlayState(2);
            showPlayNotification(true);
        }

        /**
         * Same as playChapter, except that in speech mode an active limit is decremented first, so
         * a limit of 0 becomes -1 and switches the limit off.
         */
        public void switchChapter(int book, int chapter) {
            currentBook = book;
            currentChapter = chapter;
            if (!useAiSpeaker) {
                if (PersonPre.getPersonReadLoop() == 2) {
                    List<SongInfo> songGroup = new ArrayList<>();
                    for (SongInfo songInfo : songList) {
                        if (songInfo.getGenre().equals(book + "")) {
                            songGroup.add(songInfo);
                        }
                    }
                    StarrySky.with().updatePlayList(songGroup);
                }
                startStarrySkyPlayback(book, chapter);
            } else {
                if (repeatCount > -1) {
                    repeatCount--;
                    if (readListener != null) {
                        readListener.onCutTime(-1);
                    }
                }
                startChapter(book, chapter);
            }
        }

        /**
         * Moves one entry back in chapterKeys. Nothing happens at the first chapter or when the
         * current chapter is not listed, since both give an index of 0 or less. Example: keys
         * [1-0, 1-1, 1-2] at 1-1 give index 1 and play 1-0. In speech mode a positive limit is
         * decremented first.
         */
        public void playPreviousChapter() {
            if (chapterKeys.isEmpty()) return;
            int previousIdx = chapterKeys.indexOf(currentBook + "-" + currentChapter);
            if (previousIdx <= 0) return;
            if (useAiSpeaker) {
                if (repeatCount > 0) {
                    repeatCount--;
                    if (readListener != null) {
                        readListener.onCutTime(-1);
                    }
                }
            }

            String[] split = chapterKeys.get(previousIdx - 1).split("-");
            playChapter(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
        }

        /**
         * Moves one entry forward in chapterKeys and stops at the last one. A current chapter not
         * in the list gives index -1, so the first key plays. Example: keys [1-0, 1-1, 1-2] at 1-1
         * play 1-2, at 1-2 nothing happens.
         */
        public void playNextChapter() {
            Logger.d("test", "下一首");
            if (chapterKeys.isEmpty()) return;
            int nextIndex = chapterKeys.indexOf(currentBook + "-" + currentChapter);
            if (nextIndex >= chapterKeys.size() - 1) {
                return;
            }
            if (useAiSpeaker) {
                if (repeatCount > 0) {
                    repeatCount--;
                    if (readListener != null) {
                        readListener.onCutTime(-1);
                    }
                }
            }

            String[] split = chapterKeys.get(nextIndex + 1).split("-");
            playChapter(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
        }

        /**
         * Flips between playing (2) and paused (3) on the active engine and returns true when the
         * result is paused. State 0 returns true without touching either engine. Resuming speech
         * reports listenTime to the listener, and only the speech path redraws notification 2.
         */
        public boolean togglePlayPause() {
            if (playState == 0) return true;
            Logger.d("test", "播放2-" + useAiSpeaker + "-" + playState);
            if (!useAiSpeaker) {
                if (playState == 2) {
                    StarrySky.with().pauseMusic();
                    setPlayState(3);
                } else {
                    StarrySky.with().restoreMusic();
                    setPlayState(2);
                }
            } else {
                if (playState == 2) {
                    if (speaker == null) {
                        initAiSpeaker();
                    }
                    speaker.pause(currentUtteranceId);
                    setPlayState(3);
                } else {
                    speaker.resume();
                    setPlayState(2);
                    if (readListener != null) {
                        readListener.onReadTime(listenTime);
                    }
                }
                showPlayNotification(playState == 2);
            }
            EventBus.getDefault().post(new MessageEvent("voice_frag_change", "state", playState));
            if (readListener != null) {
                readListener.onReadStateChange(playState);
            }
            return playState == 3;
        }

        /**
         * Starts chapter audio on StarrySky: syncs the queue, stops any speech and drops its
         * notification 2, plays the song id voiceId%book%chapter, registers playerListener again
         * under TAG and applies the repeat mode and the stored speed. Exceptions from the player
         * are printed and leave the earlier steps in effect.
         */
        public void startStarrySkyPlayback(int book, int chapter) {
            currentBook = book;
            currentChapter = chapter;
            updateSongQueue(book, chapter);
            if (speaker != null) {
                speaker.stop();
                listenTime = -1;
                notificationManager.cancel(2);
            }
            try {
                StarrySky.with().playMusicById(buildSongId(book, chapter));
                StarrySky.with().removePlayerEventListener(TAG);
                StarrySky.with().addPlayerEventListener(playerListener, TAG);
                // Repeat mode by loop setting: 1 repeats the one song, 2 and -1 repeat nothing,
                // and any other value repeats only when the playlist holds a single song.
                if (PersonPre.getPersonReadLoop() == 1) {
                    StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_ONE, true);
                } else if (PersonPre.getPersonReadLoop() == 2) {
                    StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_NONE, true);
                } else if (PersonPre.getPersonReadLoop() == -1) {
                    StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_NONE, true);
                } else {
                    if (StarrySky.with().getPlayList().size() == 1) {
                        StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_ONE, false);
                    } else {
                        StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_NONE, false);
                    }
                }
                StarrSkyTools.applyPersonSpeed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void playFromSeekPosition(int book, int chapter, long seekMs) {
            currentBook = book;
            currentChapter = chapter;
            if (seekMs > 1000) {
                if (useAiSpeaker) useAiSpeaker = false;
            }
            if (!useAiSpeaker) {
                if (PersonPre.getPersonReadLoop() == 2) {
                    List<SongInfo> songGroup = new ArrayList<>();
                    for (SongInfo songInfo : songList) {
                        if (songInfo.getGenre().equals(book + "")) {
                            songGroup.add(songInfo);
                        }
                    }
                    StarrySky.with().updatePlayList(songGroup);
                }
                seekPosition = seekMs;
                startStarrySkyPlayback(book, chapter);
            } else {
                startChapter(book, chapter);
                if (seekMs > speechQueue.size() - 1) {
                    useAiSpeaker = false;
                    if (PersonPre.getPersonReadLoop() == 2) {
                        List<SongInfo> songGroup = new ArrayList<>();
                        for (SongInfo songInfo : songList) {
                            if (songInfo.getGenre().equals(book + "")) {
                                songGroup.add(songInfo);
                            }
                        }
                        StarrySky.with().updatePlayList(songGroup);
                    }
                    seekPosition = seekMs;
                    startStarrySkyPlayback(book, chapter);
                } else {
                    speaker.batchSpeak(speechQueue.subList((int) seekMs, speechQueue.size()));
                    if (readListener != null) {
                        readListener.onReadTime((int) seekMs);
                    }
                }
            }
        }

        /**
         * Stops whichever engine is active and clears every notification of the service, download
         * progress included. needReinitSpeaker makes the next spoken chapter attach the listener
         * again, and setPlayState(0) also ends the countdown and clears the limit.
         */
        public void stopPlayback() {
            if (!useAiSpeaker) {
                ignoreStop = true;
                StarrySky.with().stopMusic();
            } else {
                if (speaker != null) {
                    speaker.stop();
                    listenTime = -1;
                }
            }
            if (notificationManager != null){
                notificationManager.cancelAll();
            }
            needReinitSpeaker = true;
            currentVoice = null;
            setPlayState(0);
        }

        public void resumeSpeaking() {
            if (speaker == null) return;
            speaker.stop();
            if (listenTime < 0) {
                listenTime = 0;
            }
            List<SpeechSynthesizeBag> pendingQueue = speechQueue.subList(listenTime, speechQueue.size());
            speaker.batchSpeak(pendingQueue);
        }

        /**
         * Applies the stored speech speed, then stops, re-queues from listenTime and reports
         * playing. listenTime must be 0 or more here, since subList rejects -1.
         */
        public void applySpeechSpeed() {
            if (speaker == null) return;
            speaker.changeAiSpeed(NumSetUtils.speedChange(PersonPre.getAltoSpeed()));
            speaker.stop();
            List<SpeechSynthesizeBag> pendingQueue = speechQueue.subList(listenTime, speechQueue.size());
            speaker.batchSpeak(pendingQueue);
            setPlayState(2);
            EventBus.getDefault().post(new MessageEvent("voice_frag_change", "state", playState));
            if (readListener != null) {
                readListener.onReadStateChange(playState);
            }
            showPlayNotification(true);
        }

        /**
         * Flips the engine flag and stops the engine being left, without starting the other one;
         * leaving speech needs a non-null speaker.
         */
        public void toggleSpeaking() {
            if (useAiSpeaker) {
                useAiSpeaker = false;
                speaker.stop();
                listenTime = -1;
            } else {
                useAiSpeaker = true;
                ignoreStop = true;
                StarrySky.with().stopMusic();
            }
        }

        public void startCountdown(long millis) {
            VoiceReadService.this.startCountdown(millis);
        }

        /**
         * Cancels the sleep timer and pauses a playing StarrySky song. setPlayState(0) calls this,
         * so any stop also ends the timer.
         */
        public void stopCountdown() {
            if (StarrySky.with().isPlaying()) {
                StarrySky.with().pauseMusic();
            }
            if (timerHandler != null) {
                timerHandler.removeCallbacksAndMessages(null);
            }
            countdownMillis = 0;
        }

        /**
         * Sets the play button of every placed widget of the three widget types to the pause
         * drawable; a failed update of one widget is printed and the loop continues.
         */
        public void updateWidgetPlayIcons() {
            AppWidgetManager manager = AppWidgetManager.getInstance(appContext.getApplicationContext());
            ComponentName contentWidgetName = new ComponentName(appContext.getApplicationContext(), ReadContentWidget.class);
            int[] contentWidgetIds = manager.getAppWidgetIds(contentWidgetName);

            ComponentName singleLineWidgetName = new ComponentName(appContext.getApplicationContext(), ReadSingleLineWidget.class);
            int[] singleLineWidgetIds = manager.getAppWidgetIds(singleLineWidgetName);

            ComponentName readWidgetName = new ComponentName(appContext.getApplicationContext(), ReadWidget.class);
            int[] readWidgetIds = manager.getAppWidgetIds(readWidgetName);

            for (int i : contentWidgetIds) {
                RemoteViews contentRemoteViews = new RemoteViews(appContext.getPackageName(), R.layout.read_content_widget);
                contentRemoteViews.setImageViewResource(R.id.read_play, R.drawable.widget_pause_white);
                try {
                    widgetManager.updateAppWidget(i, contentRemoteViews);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            for (int i : singleLineWidgetIds) {
                RemoteViews singleWidget = new RemoteViews(appContext.getPackageName(), R.layout.read_single_line_widget);
                singleWidget.setImageViewResource(R.id.read_play, R.drawable.widget_pause_white);
                try {
                    widgetManager.updateAppWidget(i, singleWidget);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            for (int i : readWidgetIds) {
                RemoteViews readRemoteViews = new RemoteViews(appContext.getPackageName(), R.layout.read_widget);
                readRemoteViews.setImageViewResource(R.id.read_play, R.drawable.widget_pause_white);
                try {
                    widgetManager.updateAppWidget(i, readRemoteViews);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }


        /**
         * Clears the chapter selection to -1 and reports state 0, which also ends the timer and
         * the limit.
         */
        public void resetSelection() {
            currentBook = -1;
            currentChapter = -1;
            setPlayState(0);
        }


        public void setReadListener(VoiceReadListener readListener) {
            VoiceReadService.this.readListener = readListener;
        }

        /**
         * Swaps engines and restarts the current chapter from its beginning on the other one, with
         * the chapter limit off.
         */
        public void restartChapter() {
            repeatCount = -1;
            if (useAiSpeaker) {
                useAiSpeaker = false;
                speaker.stop();
                listenTime = -1;
                startStarrySkyPlayback(currentBook, currentChapter);
            } else {
                useAiSpeaker = true;
                ignoreStop = true;
                StarrySky.with().stopMusic();
                startChapter(currentBook, currentChapter);
            }
        }

        /**
         * Rebuilds the player queue so each song's artist text shows the new speed, and marks the
         * stop so onStopped ignores it. The value read into seekPosition is applied by
         * onPlaying. In loop mode 2 only the text oriSpeed + "x" is swapped, e.g. "1.0x"
         * becomes "1.5x" when going from 1.0f to 1.5f. Other modes rebuild songList from scratch.
         */
        public void changePlaySpeed(float speed, float oriSpeed) {
            seekPosition = StarrySky.with().getPlayingPosition();
            String currentSong = StarrySky.with().getNowPlayingSongId();
            ignoreStop = true;
            StarrySky.with().stopMusic();
            if (PersonPre.getPersonReadLoop() == 2) {
                List<SongInfo> newList = new ArrayList<>(StarrySky.with().getPlayList());
                for (int i = 0; i < newList.size(); i++) {
                    SongInfo newInfo = newList.get(i);
                    newInfo.setArtist(newInfo.getArtist().replace(oriSpeed + "x", speed + "x"));
                    newList.set(i, newInfo);
                }
                StarrySky.with().updatePlayList(newList);
            } else {
                buildSongList();
                StarrySky.with().updatePlayList(songList);
            }
            Log.e(logTag, "changePlaySpeed: " + currentSong + "  " + seekPosition);
            StarrySky.with().playMusicById(currentSong);
            StarrySky.with().onDerailleur(false, speed);
            StarrySky.with().removePlayerEventListener(TAG);
            StarrySky.with().addPlayerEventListener(playerListener, TAG);
        }

        /**
         * Loads a voice's catalog and starts it. Recorded voices (getHasPeo() == 1) play through
         * the player unless directPlay is 2 (TTS, as the reader's start mode), all others through
         * TTS. A null voice returns right after bookList is cleared, and a missing catalog returns
         * before any playback. The listener receives listenTime about 300 ms after the start.
         */
        public void startVoicePlayback(VoiceListItemDto voiceItem, int bookIdx, int chapterIdx, int directPlay, long seekTime) {
            currentBook = bookIdx;
            currentChapter = chapterIdx;
            currentVoice = voiceItem;
            bookList.clear();
            if (currentVoice == null) return;
            chapterKeys.clear();
            List<VoiceCatalogBookDto> bookArr = VoiceReadManager.loadCatalog(currentVoice.getId());
            if (bookArr == null) return;
            bookList.addAll(bookArr);
            // Keys follow catalog order, e.g. book 1 with chapters 0 and 1 adds 1-0 then 1-1.
            for (VoiceCatalogBookDto voiceCatalogBookDto : bookList) {
                List<VoiceCatalogChapterDto> vcList = voiceCatalogBookDto.getCs();
                for (VoiceCatalogChapterDto voiceCatalogChapterDto : vcList) {
                    String key = voiceCatalogBookDto.getId() + "-" + voiceCatalogChapterDto.getId();
                    chapterKeys.add(key);
                }
            }
            bibleSummary = getBibleDao().getBibleSum(currentVoice.getTid());
            // Runs for both engines so the player queue matches the freshly loaded catalog; it
            // reads bookList, which must be filled first.
            buildSongList();
            if (voiceItem.getHasPeo() == 1 && directPlay != 2) {
                if (PersonPre.getPersonReadLoop() == 2) {
                    List<SongInfo> songGroup = new ArrayList<>();
                    for (SongInfo songInfo : songList) {
                        if (songInfo.getGenre().equals(bookIdx + "")) {
                            songGroup.add(songInfo);
                        }
                    }
                    StarrySky.with().updatePlayList(songGroup);
                } else {
                    StarrySky.with().updatePlayList(songList);
                }
                useAiSpeaker = false;
            } else {
                useAiSpeaker = true;
            }
            playFromPosition(bookIdx, chapterIdx, seekTime);
            // A Handler made this way uses the calling thread's looper, so the delayed report runs
            // on that thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (readListener != null) {
                        readListener.onReadTime(listenTime);
                    }
                }
            }, 300);
        }

        /**
         * Starts playback one chapter before or after a saved position; onStartCommand uses it
         * when no voice is loaded yet. It loads the catalog like startVoicePlayback, except that a
         * voice with getHasPeo() == 1 always uses the player. The step stops at the ends instead
         * of wrapping: with keys [1-1, 1-2], a saved 1-2 moved forward stays at 1-2. An unknown
         * saved chapter gives -1, so forward lands on index 0 and back is clamped to 0.
         */
        public void startVoicePlaybackStep(VoiceListItemDto voiceItem, int bookIdx, int chapterIdx, int directPlay, long seekTime, boolean estIsPre) {
            currentBook = bookIdx;
            currentChapter = chapterIdx;
            currentVoice = voiceItem;
            bookList.clear();
            chapterKeys.clear();
            List<VoiceCatalogBookDto> bookArr = VoiceReadManager.loadCatalog(currentVoice.getId());
            if (bookArr == null) return;
            bookList.addAll(bookArr);
            for (VoiceCatalogBookDto voiceCatalogBookDto : bookList) {
                List<VoiceCatalogChapterDto> vcList = voiceCatalogBookDto.getCs();
                for (VoiceCatalogChapterDto voiceCatalogChapterDto : vcList) {
                    String key = voiceCatalogBookDto.getId() + "-" + voiceCatalogChapterDto.getId();
                    chapterKeys.add(key);
                }
            }
            if (currentVoice == null) return;
            bibleSummary = getBibleDao().getBibleSum(currentVoice.getTid());
            buildSongList();
            if (voiceItem.getHasPeo() == 1) {
                if (PersonPre.getPersonReadLoop() == 2) {
                    List<SongInfo> songGroup = new ArrayList<>();
                    for (SongInfo songInfo : songList) {
                        if (songInfo.getGenre().equals(bookIdx + "")) {
                            songGroup.add(songInfo);
                        }
                    }
                    StarrySky.with().updatePlayList(songGroup);
                } else {
                    StarrySky.with().updatePlayList(songList);
                }
                useAiSpeaker = false;
            } else {
                useAiSpeaker = true;
            }
            int nowId = -1;
            nowId = chapterKeys.indexOf(bookIdx + "-" + chapterIdx);
            if (estIsPre) {
                if (nowId <= 0) {
                } else {
                    nowId -= 1;
                }
            } else {
                if (nowId >= chapterKeys.size() - 1) {
                } else {
                    nowId += 1;
                }
            }
            if (nowId < 0) nowId = 0;
            currentBook = Integer.parseInt(chapterKeys.get(nowId).split("-")[0]);
            currentChapter = Integer.parseInt(chapterKeys.get(nowId).split("-")[1]);
            playFromPosition(currentBook, currentChapter, seekTime);
        }

        /**
         * Posts the close event whatever the state; then, only while something plays and a speaker
         * exists, stops speech, reports state 0, removes notification 2 and unloads the voice.
         */
        public void closeNotification() {
            EventBus.getDefault().post(new MessageEvent("voice_notification_click", "close", 0));
            if (playState == 0) {
                return;
            }
            if (speaker == null) return;
            speaker.stop();
            setPlayState(0);
            if (readListener != null) {
                readListener.onReadStateChange(playState);
                EventBus.getDefault().post(new MessageEvent("voice_frag_change", "state", playState));

            }
            notificationManager.cancel(2);
            currentVoice = null;
        }

        /**
         * Cancels every in-flight request and clears that list, then walks pendingDownloadKeys
         * again: a chapter whose file is missing is requested anew, and one already on disk only
         * wakes the poller. Keys split on &, e.g. a&3&5 gives audio id a, book 3, chapter 5.
         */
        public void cancelDownloads() {
            // Waking the poller first keeps progress showing even when no key needs a new request.
            startDownloadProgress();
            if (!downloadTasks.isEmpty()) {
                for (Callback.Cancelable task : downloadTasks) {
                    try {
                        task.cancel();
                        Logger.d("wu","cancel download");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                downloadTasks.clear();
            }
            for (String key : pendingDownloadKeys) {
                String audioId = key.split("&")[0];
                int bookId = Integer.parseInt(key.split("&")[1]);
                int chapterId = Integer.parseInt(key.split("&")[2]);
                File file = new File(DownloadUtils.getMusicDownPath(bookId, chapterId, audioId));
                if (!file.exists()) {
                    downloadVoiceFile(file, audioId, bookId, chapterId);
                } else {
                    startDownloadProgress();
                }
            }
        }

        public int getListenTime() {
            return listenTime;
        }

        /**
         * Returns the decrypted follow data for currentVoice, or an empty string when the input is
         * empty or decoding throws. The key material is the MD5 of the MD5 of the voice's audio
         * id, split at character 16 into the two values AESCBC128Util.decode takes. currentVoice
         * must be non-null.
         */
        public final String decryptFollowData(String fileExportStr) {
            if (TextUtils.isEmpty(fileExportStr)) {
                return "";
            }
            String vipcode = Md5Utils.stringToMD5(Md5Utils.stringToMD5(currentVoice.getAid()));
            try {
                return AESCBC128Util.decode(fileExportStr, vipcode.substring(0, 16), vipcode.substring(16));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        /**
         * The fallback map is new and not stored, so writing to it leaves downloadStatus
         * unchanged.
         */
        public Map<Integer, String> getDownloadStatus(String audioId) {
            Map<Integer, String> ds = downloadStatus.get(audioId);
            if (ds == null) {
                ds = new HashMap<>();
            }
            return ds;
        }

        /**
         * Queues every chapter of each book whose flag in downloadIndex is true; the flags line up
         * with bookList by index. Each key audioId&book&chapter is added once, the book's status
         * becomes the in_list_now text and pendingDownloadCount becomes the queue size. Example:
         * two selected books with 3 and 4 chapters add 7 keys. Nothing is downloaded here.
         */
        public void queueDownloads(String audioId, List<VoiceCatalogBookDto> bookList, List<Boolean> downloadIndex) {
            Map<Integer, String> bookStatus = downloadStatus.get(audioId);
            if (bookStatus == null) {
                bookStatus = new HashMap<>();
            }
            for (int i = 0; i < bookList.size(); i++) {
                if (downloadIndex.get(i)) {
                    VoiceCatalogBookDto bookDto = bookList.get(i);
                    List<VoiceCatalogChapterDto> cs = bookDto.getCs();
                    for (VoiceCatalogChapterDto voiceCatalogChapterDto : cs) {
                        int bookId = bookDto.getId();
                        String key = audioId + "&" + bookId + "&" + voiceCatalogChapterDto.getId();
                        if (!pendingDownloadKeys.contains(key)) {
                            pendingDownloadKeys.add(key);
                        }
                        bookStatus.put(bookId, getString(R.string.in_list_now));
                    }
                }
            }
            pendingDownloadCount = pendingDownloadKeys.size();
            downloadStatus.put(audioId, bookStatus);
        }

        /**
         * Turns the limit off and tells the listener with -1.
         */
        public void clearRepeatCount() {
            repeatCount = -1;
            if (readListener != null) {
                readListener.onCutTime(-1);
            }
        }

        public long getCountdownMillis() {
            return countdownMillis;
        }

        /**
         * Returns the text of the line at listenTime, or empty when the queue is empty or speech
         * is stopped at -1.
         */
        public String getCurrentSpeechText() {
            if (speechQueue.isEmpty()) return "";
            if (listenTime < 0) return "";
            return speechQueue.get(listenTime).getText();
        }

        /**
         * Book values come from bookList at currentBook - 1; an empty catalog or a book below 1
         * gives an empty string.
         */
        public String getCurrentBookName() {
            if (bookList.isEmpty()) return "";
            if (currentBook < 1) return "";
            return bookList.get(currentBook - 1).getN();
        }

        public String getCurrentBookMeta() {
            if (bookList.isEmpty()) return "";
            if (currentBook < 1) return "";
            return bookList.get(currentBook - 1).getM();
        }

        /**
         * Maps a playback time to the follow entry covering it. Entries are reloaded and decrypted
         * only when voice, book or chapter differ from followCacheKey; the key is updated even if
         * parsing failed, so a bad chapter is not retried until the chapter changes. Returns -1
         * with no entries, otherwise the id of the last entry with s < nowTime < e, or -2 when
         * none matches. Example: an entry with id 4, s 10, e 20 gives 4 at time 15 and -2 at time
         * 10.
         */
        public int getFollowIdAt(int nowTime) {
            if (!followCacheKey.equals(currentVoice.getId() + "%" + currentBook + "%" + currentChapter)) {
                followList.clear();
                String voiceFollow = getFollowDao().getVoiceFollow(currentVoice.getAid(), currentBook, currentChapter);
                try {
                    String data = decryptFollowData(voiceFollow);
                    VoiceFollowDto[] followItems = gson.fromJson(data, VoiceFollowDto[].class);
                    followList.addAll(Arrays.asList(followItems));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                followCacheKey = currentVoice.getId() + "%" + currentBook + "%" + currentChapter;
            }
            if (followList.isEmpty()) return -1;
            int selectedId = -2;
            for (int i = 0; i < followList.size(); i++) {
                if (nowTime < followList.get(i).getE() && nowTime > followList.get(i).getS()) {
                    selectedId = followList.get(i).getId();
                }
            }
            return selectedId;
        }

        /**
         * Returns the live list, so callers see later rebuilds by startChapter.
         */
        public List<SpeechSynthesizeBag> getSpeechQueue() {
            return speechQueue;
        }

        public int getCurrentBook() {
            return currentBook;
        }

        public int getCurrentChapter() {
            return currentChapter;
        }

        public List<VoiceRecordSaveDto> getVoiceRecords() {
            return VoiceRecordDao.getInstance(VoiceReadService.this).findAllData();
        }

        public int getRepeatCount() {
            return repeatCount;
        }


        public void loadAllSongs() {
            StarrySky.with().updatePlayList(songList);
        }

        public void loadCurrentBookSongs() {
            StarrySky.with().updatePlayList(filterSongsByGenre(currentBook));
        }

        /**
         * Rebuilds songList from the catalog and hands it to the player, limited to the current
         * book in loop mode 2; loadAllSongs and loadCurrentBookSongs push the existing list
         * without rebuilding.
         */
        public void reloadSongs() {
            buildSongList();
            if (PersonPre.getPersonReadLoop() == 2) {
                StarrySky.with().updatePlayList(filterSongsByGenre(currentBook));
            } else {
                StarrySky.with().updatePlayList(songList);
            }
        }
    }


    /**
     * Shows or refreshes notification 1001 with the now_loading text followed by progress such as
     * :4/10. The low-importance channel is created on every call; on Android creating a channel
     * that already exists leaves it as is.
     */
    public final void showDownloadNotification(int successSize) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel("13086", getString(R.string.wd_app_name), importance);
            notificationManager.createNotificationChannel(mChannel);
            builder.setChannelId("13086");
        }
        String notificationInfo = getString(R.string.now_loading)
                + ":" + successSize + "/" + pendingDownloadCount;
        builder.setSmallIcon(R.drawable.img_notification)
                .setContentTitle(notificationInfo)
                .setContentText("");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("13086");
        }
        Notification notification = builder.build();
        notificationManager.notify(1001, notification);
    }

    /**
     * On Android O and later, puts the service in the foreground with a placeholder notification
     * titled by the system language and removes it again one second later; on older versions it
     * does nothing.
     */
    public final void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int languageType = PersonPre.getSystemLanguage();
            String channelName = "SolaScriptura", title = "正在启动中...";
            if (Objects.equals(LanguageType.CHINESE_TRADITIONAL.getCode(), languageType)) {
                channelName = "唯独聖經";
                title = "正在啟動中...";
            } else if (Objects.equals(LanguageType.ENGLISH.getCode(), languageType)) {
                title = "Loading...";
            } else if (Objects.equals(LanguageType.BURMESE.getCode(), languageType)) {
                title = "တင်နေသည်...";
            } else if (Objects.equals(LanguageType.THAI.getCode(), languageType)) {
                title = "กำลังเริ่มต้น...";
            } else {
                channelName = "唯独圣经";
            }

            NotificationChannel channel = new NotificationChannel("11", channelName,
                    NotificationManager.IMPORTANCE_NONE);  //最低等级lv,不启用声音，不推送消息栏
            notificationManager.createNotificationChannel(channel);

            Notification.Builder builder = new Notification.Builder(this.getApplicationContext(), "11");

            builder.setSmallIcon(R.drawable.wd_rect_radius_logo);
            builder.setContentTitle(title);
            startForeground(4, builder.build());
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopForeground(true);
                }
            }, 1000);
        }
    }

    //初始化AI朗读模块
    public final void initAiSpeaker() {
        Log.d("wu", "voiceReadService initAiSet");
        speaker = AiSpeakUtil.getInstance();
        speaker.changeAiSpeed(NumSetUtils.speedChange(PersonPre.getAltoSpeed()));
        setupSpeakListener();
    }

    //系统语音朗读回调监听
    public final void setupSpeakListener() {
        // Drives speech mode: onStart tracks the current line and saves progress, onDone decides
        // what to speak next from the speech loop setting, and onError only logs.
        UtteranceProgressListener aiListener = new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                Log.d("wu", " VoiceReadService tts UtteranceProgressListener onStart " + utteranceId);
                setPlayState(2);
                currentUtteranceId = utteranceId;
                // Utterance ids are line indexes, so this becomes the current line.
                listenTime = Integer.parseInt(utteranceId);
                if (currentVoice == null) return;

                VoiceRecordSaveDto rs = new VoiceRecordSaveDto();
                // For speech the record's total is the line count and its position the line index,
                // e.g. 40 and 12; onStartCommand later treats a total of 1000 or less as speech
                // and anything above as player audio.
                rs.setAllTime(speechQueue.size());
                rs.setListenTime(listenTime);
                rs.setV(currentVoice.getId());
                rs.sethId(currentVoice.getTid());
                rs.setH(currentVoice.getTnm());
                rs.setB(currentBook);
                rs.setBn(bookList.get(currentBook - 1).getN());
                rs.setBm(bookList.get(currentBook - 1).getM());

                rs.setC(currentChapter);
                rs.setRecordTime(System.currentTimeMillis());
                VoiceRecordDao.getInstance(VoiceReadService.this).saveOrUpdate(rs);

                EventBus.getDefault().post(new MessageEvent("voice_frag_change", "progress", listenTime));
                updateReadWidgets(null, null, listenTime, true);
                if (readListener != null) {
                    readListener.onReadTime(listenTime);
                }
            }

            @Override
            public void onDone(String utteranceId) {
                // Speech loop setting: 0 repeats the finished line, 1 moves to the next chapter of
                // the whole catalog, 2 to the next chapter of the same book, and any other value
                // reads the chapter again.
                switch (PersonPre.getAltoReadLoop()) {
                    case 0:
                        // Case 0 acts on every line, not only the last, so the same line is spoken
                        // again after each finish.
                        speaker.stop();
                        speaker.speakSingle(speechQueue.get(Integer.parseInt(utteranceId)));
                        break;
                    case 1: //章节结束，切换下一章
                        if (restartPending) {
                            restartPending = false;
                            speaker.batchSpeak(speechQueue.subList(Integer.parseInt(utteranceId), speechQueue.size()));
                            return;
                        }
                        // Only the last line's id triggers chapter-end handling; earlier lines
                        // fall through.
                        if (utteranceId.equals(String.valueOf(speechQueue.size() - 1))) {
                            // A reading card is submitted only for a signed-in user with card mode
                            // and voice-to-next enabled, and a book id above 0.
                            if (currentBook > 0 && !TextUtils.isEmpty(PersonPre.getUserID())) {
                                if (PersonPre.getCardMode() && PersonPre.getVoiceToNext()) {
                                    submitReadCard(currentBook, currentChapter);
                                }
                            }
                            int nowIdx = chapterKeys.indexOf(currentBook + "-" + currentChapter);
                            int nextIdx;
                            // The last key wraps to index 0, and a current chapter missing from
                            // the list also yields 0. Example: keys [1-1, 1-2, 2-1] at 2-1 go to
                            // 1-1.
                            if (nowIdx == chapterKeys.size() - 1) {
                                nextIdx = 0;
                            } else {
                                nextIdx = nowIdx + 1;
                            }
                            // With a limit, 0 pauses and turns it off; otherwise it is decremented
                            // and the next chapter starts. Example: a limit of 2 lets two more
                            // chapters start and pauses at the end of the third.
                            if (repeatCount > -1) {
                                if (repeatCount == 0) {
                                    repeatCount = -1;
                                    setPlayState(3);
                                    if (readListener != null) {
                                        readListener.onReadStateChange(playState);
                                        readListener.onCutTime(-1);
                                    }
                                } else {
                                    repeatCount--;
                                    if (readListener != null) {
                                        readListener.onCutTime(-1);
                                    }
                                    startChapter(Integer.parseInt(chapterKeys.get(nextIdx).split("-")[0]),
                                            Integer.parseInt(chapterKeys.get(nextIdx).split("-")[1]));
                                    if (readListener != null) {
                                        readListener.onComplete();
                                    }
                                }
                            } else {
                                startChapter(Integer.parseInt(chapterKeys.get(nextIdx).split("-")[0]),
                                        Integer.parseInt(chapterKeys.get(nextIdx).split("-")[1]));
                                if (readListener != null) {
                                    readListener.onComplete();
                                }
                            }
                        }
                        break;
                    case 2: //顺序朗读播放完成
                        if (restartPending) {
                            restartPending = false;
                            speaker.batchSpeak(speechQueue.subList(Integer.parseInt(utteranceId), speechQueue.size()));
                            return;
                        }
                        if (utteranceId.equals(String.valueOf(speechQueue.size() - 1))) {
                            if (currentBook > 0 && !TextUtils.isEmpty(PersonPre.getUserID())) {
                                if (PersonPre.getCardMode() && PersonPre.getVoiceToNext()) {
                                    submitReadCard(currentBook, currentChapter);
                                }
                            }
                            if (repeatCount > -1) {
                                if (repeatCount == 0) {
                                    repeatCount = -1;
                                    setPlayState(3);
                                    if (readListener != null) {
                                        readListener.onReadStateChange(playState);
                                        readListener.onCutTime(-1);
                                    }
                                } else {
                                    repeatCount--;
                                    if (readListener != null) {
                                        readListener.onCutTime(-1);
                                    }
                                    // Advances within the book: the last chapter id wraps to the
                                    // first, others add 1, so chapter ids are taken to be
                                    // consecutive. Example: a book with chapters 0 to 5 goes from
                                    // 5 to 0 and from 2 to 3.
                                    if (currentChapter == bookList.get(currentBook - 1).getCs().get(bookList.get(currentBook - 1).getCs().size() - 1).getId()) {
                                        currentChapter = bookList.get(currentBook - 1).getCs().get(0).getId();
                                    } else {
                                        currentChapter++;
                                    }
                                    startChapter(currentBook, currentChapter);
                                    if (readListener != null) {
                                        readListener.onComplete();
                                    }
                                }
                            } else {
                                if (currentChapter == bookList.get(currentBook - 1).getCs().get(bookList.get(currentBook - 1).getCs().size() - 1).getId()) {
                                    currentChapter = bookList.get(currentBook - 1).getCs().get(0).getId();
                                } else {
                                    currentChapter++;
                                }
                                startChapter(currentBook, currentChapter);
                                if (readListener != null) {
                                    readListener.onComplete();
                                }
                            }
                        }
                        break;
                    default:
                        if (restartPending) {
                            restartPending = false;
                            speaker.batchSpeak(speechQueue.subList(Integer.parseInt(utteranceId), speechQueue.size()));
                            return;
                        }
                        if (utteranceId.equals(String.valueOf(speechQueue.size() - 1))) {
                            if (currentBook > 0 && !TextUtils.isEmpty(PersonPre.getUserID())) {
                                if (PersonPre.getCardMode() && PersonPre.getVoiceToNext()) {
                                    submitReadCard(currentBook, currentChapter);
                                }
                            }
                            // In the default loop the full speechQueue is spoken again from index
                            // 0.
                            speaker.stop();
                            if (repeatCount > -1) {
                                if (repeatCount == 0) {
                                    repeatCount = -1;
                                    setPlayState(3);
                                    if (readListener != null) {
                                        readListener.onReadStateChange(playState);
                                        readListener.onCutTime(-1);
                                    }
                                } else {
                                    repeatCount--;
                                    if (readListener != null) {
                                        readListener.onCutTime(-1);
                                    }
                                    speaker.batchSpeak(speechQueue);
                                }
                            } else {
                                speaker.batchSpeak(speechQueue);
                            }
                        }
                        break;
                }
            }

            @Override
            public void onError(String s) {
                Log.e(logTag, "onError: " + s);
            }


        };
        speaker.setSpeakListener(aiListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        // Shared objects come first because callbacks and binder calls read them: the notification
        // manager, timer, widget manager and download maps; then EventBus registration, player
        // callbacks, the progress task, the speaker and a widget refresh broadcast.
        super.onCreate();
        gson = new Gson();
        appContext = VoiceReadService.this;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        timerTaskManager = new TimerTaskManager();
        widgetManager = AppWidgetManager.getInstance(appContext);
        downloadCache = new HashMap<>();
        pendingDownloadKeys = new ArrayList<>();
        downloadStatus = new HashMap<>();
        // Registration lets Event receive notify and read_widget_start messages; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        playerListener = new OnAudioPlayerListener() {

            @Override
            public void onPause() {
                setPlayState(3);
                EventBus.getDefault().post(new MessageEvent("voice_frag_change", "state", playState));
                if (readListener != null) {
                    readListener.onReadStateChange(playState);
                }
            }

            @Override
            public void onIdle(SongInfo songInfo) {
                // In loop mode 1 with an active limit, a song going idle clears the saved book and
                // chapter; then the same reading-card check as at speech chapter ends runs.
                if (PersonPre.getPersonReadLoop() == 1) {
                    if (repeatCount >= 0) {
                        savedBook = 0;
                        savedChapter = 0;
                    }
                }
                if (currentBook > 0 && !TextUtils.isEmpty(PersonPre.getUserID())) {
                    if (PersonPre.getCardMode() && PersonPre.getVoiceToNext()) {
                        submitReadCard(currentBook, currentChapter);
                    }
                }
            }

            @Override
            public void onSwitch(SongInfo songInfo) {
                Log.e("wu", "voiceReadService onMusicSwitch");
                if (songInfo == null) return;
                String genre = songInfo.getGenre();
                // genre and albumId must be the numeric book and chapter ids set by buildSongList,
                // so other songs are ignored. isDigitsOnly accepts an empty string, hence the
                // separate empty check.
                if (!(TextUtils.isDigitsOnly(genre) && TextUtils.isDigitsOnly(songInfo.getAlbumId()))) {
                    return;
                }
                if (TextUtils.isEmpty(genre) || TextUtils.isEmpty(songInfo.getAlbumId())) {
                    return;
                }
                if (currentVoice == null) {
                    return;
                }
                currentBook = Integer.parseInt(genre);
                currentChapter = Integer.parseInt(songInfo.getAlbumId());
                if (bookList.isEmpty()) return;
                EventBus.getDefault().post(new MessageEvent("voice_frag_change", "start"));
                String bookName = "";
                try {
                    bookName = bookList.get(currentBook - 1).getN();
                } catch (Exception e) {
                    e.printStackTrace();

                }
                // Widgets get the key tid%book%chapter and a title of book name and chapter name
                // followed by %voice name, with step 0.
                updateReadWidgets(currentVoice.getTid() + "%" + currentBook + "%" + currentChapter, bookName + " " + getChapterName(currentChapter) + "%" + currentVoice.getTnm(), 0, true);
                if (readListener != null) {
                    readListener.onPageChange();
                }
                // Each song switch counts against the chapter limit.
                tickRepeatCount();
            }

            @Override
            public void onPlaying() {
                if (currentVoice == null) return;
                setPlayState(2);
                // The progress task starts on the first playing callback only.
                if (!timerStarted) {
                    timerTaskManager.startToUpdateProgress(1000);
                    timerStarted = true;
                }
                // Applies a pending seek once the song is playing, reports it in seconds (65000 ms
                // gives 65) and clears it so later playing callbacks do not seek again.
                if (seekPosition > 0) {
                    StarrySky.with().seekTo(seekPosition, true);
                    if (readListener != null) {
                        readListener.onReadTime((int) (seekPosition / 1000));
                    }
                    seekPosition = -1;
                }

                EventBus.getDefault().post(new MessageEvent("voice_frag_change", "state", playState));
                String bookName = "";
                try {
                    bookName = bookList.get(currentBook - 1).getN();
                } catch (Exception e) {
                    e.printStackTrace();

                }

                updateReadWidgets(currentVoice.getTid() + "%" + currentBook + "%" + currentChapter, bookName + " " + getChapterName(currentChapter) + "%" + currentVoice.getTnm(), 0, true);
                if (readListener != null) {
                    readListener.onReadStateChange(playState);
                }

            }

            @Override
            public void onStopped() {
                if (ignoreStop) {
                    ignoreStop = false;
                    return;
                }
                // Player stops while speech is the engine leave the state to the speech side.
                if (useAiSpeaker) return;
                // A real end of playback reports 0 and unloads the voice.
                setPlayState(0);
                EventBus.getDefault().post(new MessageEvent("voice_frag_change", "state", playState));
                if (readListener != null) {
                    readListener.onReadStateChange(playState);
                }
                currentVoice = null;
            }
        };
        // Runs every second once started: while a voice, a catalog and an unpaused playlist exist,
        // it saves a progress record with total and position in milliseconds, and in player mode
        // reports the position in seconds, the matching follow entry and the listener time.
        timerTaskManager.setUpdateProgressTask(new Runnable() {
            @Override
            public void run() {
                if (StarrySky.with().getPlayList().size() > 0) {
                    if (currentVoice == null) {
                        return;
                    }
                    if (bookList.isEmpty()) return;
                    if (StarrySky.with().isPaused()) {
                        return;
                    }
                    if (currentBook < 1) return;
                    if (currentBook > bookList.size()) {
                        // An id past the catalog end is clamped to the last book before the
                        // lookups below.
                        currentBook = bookList.size();
                    }
                    String bName = "";
                    String bMeta = "";
                    try {
                        bName = bookList.get(currentBook - 1).getN();
                        bMeta = bookList.get(currentBook - 1).getM();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    VoiceRecordSaveDto rs = new VoiceRecordSaveDto();
                    rs.setAllTime(StarrySky.with().getDuration());
                    rs.setListenTime(StarrySky.with().getPlayingPosition());
                    rs.setV(currentVoice.getId());
                    rs.sethId(currentVoice.getTid());
                    rs.setH(currentVoice.getTnm());
                    rs.setB(currentBook);
                    rs.setBn(bName);
                    rs.setBm(bMeta);
                    rs.setC(currentChapter);
                    rs.setRecordTime(System.currentTimeMillis());
                    if (!Tools.isVoiceReadService1000()) {
                        Logger.d(TAG, "saveOrUpdate");
                        VoiceRecordDao.getInstance(VoiceReadService.this).saveOrUpdate(rs);
                    }
                    if (!useAiSpeaker) {
                        EventBus.getDefault().post(new MessageEvent("voice_frag_change", "progress", (int) StarrySky.with().getPlayingPosition() / 1000));
                        int followId = binder.getFollowIdAt((int) (StarrySky.with().getPlayingPosition() / 1000));
                        // Widgets get the follow id minus one as their step, e.g. id 5 sends 4,
                        // and -1 for no data sends -2.
                        updateReadWidgets(null, null, followId - 1, playState == 2);
                        if (readListener != null) {
                            readListener.onReadTime((int) StarrySky.with().getPlayingPosition() / 1000);
                        }
                    }
                }
            }
        });
        initAiSpeaker();
        broadcastWidgetUpdate();
    }

    /**
     * Sends an explicit DATA.update broadcast to each of the three widget providers.
     */
    public final void broadcastWidgetUpdate() {
        Intent readWidgetIntent = new Intent();
        readWidgetIntent.setClass(this, ReadWidget.class);
        readWidgetIntent.setAction("com.zn.bible.DATA.update");
        sendBroadcast(readWidgetIntent);

        Intent contentWidgetIntent = new Intent();
        contentWidgetIntent.setClass(this, ReadContentWidget.class);
        contentWidgetIntent.setAction("com.zn.bible.DATA.update");
        sendBroadcast(contentWidgetIntent);

        Intent singleLineWidgetIntent = new Intent();
        singleLineWidgetIntent.setClass(this, ReadSingleLineWidget.class);
        singleLineWidgetIntent.setAction("com.zn.bible.DATA.update");
        sendBroadcast(singleLineWidgetIntent);
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus and drops queued timer and download-poll messages so neither
        // handler runs after the service is destroyed.
        EventBus.getDefault().unregister(this);
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
        }
        downloadProgressHandler.removeCallbacksAndMessages(null);
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intentData, int flags, int startId) {
        // A null intent goes straight to the default handling.
        if (intentData == null) return super.onStartCommand(intentData, flags, startId);
        startForegroundNotification();
        if (intentData.getAction() != null) {
            // With no voice loaded the saved voice is loaded first; the widget action then runs
            // one second later from that voice's saved record, choosing the player when its total
            // exceeds 1000 and speech otherwise, with no seek.
            if (currentVoice == null) {
                boolean existData = loadSavedVoice();
                if (!existData) {
                    return super.onStartCommand(intentData, flags, startId);
                }
                switch (intentData.getAction()) {
                    case "com.zn.bible.content.CLICK.NEXT":
                    case "com.zn.bible.CLICK.NEXT":
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (currentVoice == null) return;
                                VoiceRecordSaveDto findData = VoiceRecordDao.getInstance(VoiceReadService.this).findData(currentVoice.getId());
                                binder.startVoicePlaybackStep(currentVoice, findData.getB(), findData.getC(), findData.getAllTime() > 1000 ? 1 : 2, -1, false);
                            }
                        }, 1000);
                        break;
                    case "com.zn.bible.CLICK.PLAY":
                    case "com.zn.bible.content.CLICK.PLAY":
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (currentVoice == null) {
                                    Logger.d("test", "小组件没数据");
                                    return;
                                }
                                VoiceRecordSaveDto findData = VoiceRecordDao.getInstance(VoiceReadService.this).findData(currentVoice.getId());
                                binder.startVoicePlayback(currentVoice, findData.getB(), findData.getC(), findData.getAllTime() > 1000 ? 1 : 2, -1);
                            }
                        }, 1000);
                        break;
                    case "com.zn.bible.CLICK.PRE":
                    case "com.zn.bible.content.CLICK.PRE":
                        x.task().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (currentVoice == null) return;
                                VoiceRecordSaveDto findData = VoiceRecordDao.getInstance(VoiceReadService.this).findData(currentVoice.getId());
                                binder.startVoicePlaybackStep(currentVoice, findData.getB(), findData.getC(), findData.getAllTime() > 1000 ? 1 : 2, -1, true);
                            }
                        }, 1000);
                        break;
                }
            } else {
                // With a voice loaded, widget buttons map straight onto the binder; play while
                // stopped restarts the current chapter on the engine last used.
                switch (intentData.getAction()) {
                    case "com.zn.bible.CLICK.NEXT":
                    case "com.zn.bible.content.CLICK.NEXT":
                        binder.playNextChapter();
                        break;
                    case "com.zn.bible.CLICK.PLAY":
                    case "com.zn.bible.content.CLICK.PLAY":
                        if (playState > 0) {
                            binder.togglePlayPause();
                        } else {
                            if (currentVoice != null) {
                                binder.startVoicePlayback(currentVoice, currentBook, currentChapter, useAiSpeaker ? 2 : 1, -1);
                            }
                        }
                        break;
                    case "com.zn.bible.CLICK.PRE":
                    case "com.zn.bible.content.CLICK.PRE":
                        binder.playPreviousChapter();
                        break;
                }
            }
        }
        return super.onStartCommand(intentData, flags, startId);
    }


    /**
     * Restores currentVoice from the last saved progress record and the cached voice list. Returns
     * false, with currentVoice unset, when the list file, a record, the voice, its text database
     * or its catalog file is missing; a missing list file also stores list version -1. Reversing
     * and taking index 0 picks the last record findAllData returns.
     */
    public final boolean loadSavedVoice() {
        File infoFile = new File(DownloadUtils.cacheTextSave + "/voice_data_save.json");
        if (!infoFile.exists()) {
            PersonPre.saveVoiceListVersion(-1);
            return false;
        }
        List<VoiceRecordSaveDto> voiceRecords = VoiceRecordDao.getInstance(VoiceReadService.this).findAllData();
        if (voiceRecords != null && !voiceRecords.isEmpty()) {
            Collections.reverse(voiceRecords);
            VoiceRecordSaveDto rs = voiceRecords.get(0);
            Logger.d("test", "记录音频：" + gson.toJson(rs));
            String vId = rs != null ? rs.getV() : "ucv_audio_of_panshi_simple";//音频Id
            String enStr = FileUtil.readTxtFile(infoFile);
            VoiceListItemDto[] voiceList = gson.fromJson(enStr, VoiceListItemDto[].class);
            Map<String, VoiceListItemDto> voiceMap = new HashMap<>();
            for (VoiceListItemDto voiceItem : voiceList) {
                Logger.d("test", gson.toJson(voiceItem));
                voiceMap.put(voiceItem.getId(), voiceItem);
            }
            if (voiceMap.get(vId) == null) {
                return false;
            }
            // The voice's text database must initialise for its tid before the voice is accepted.
            if (!getBibleDao().initDbNo(voiceMap.get(vId).getTid())) {
                return false;
            }
            currentVoice = voiceMap.get(vId);
            if (currentVoice == null) {
                return false;
            }
            File catalogFile = new File(DownloadUtils.cacheTextSave + "/" + currentVoice.getId() + "_catalog.json");
            if (!catalogFile.exists()) {
                currentVoice = null;
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Collects chapter ids of files named c<number>.mp3 in each queued book's folder, under a
     * folder named by the MD5 of the audio id; c12.mp3 gives 12. Only the size of the result is
     * used, by the download poller.
     */
    public final List<Integer> listDownloadedChapters() {
        List<Integer> chapterList = new ArrayList<>();
        for (String audioId : downloadStatus.keySet()) {
            Map<Integer, String> bookGroup = downloadStatus.get(audioId);
            for (int bookId : bookGroup.keySet()) {
                File bookFolder = new File(DownloadUtils.musicDownDir + "/" + Md5Utils.stringToMD5(audioId) + "/" + bookId);
                File[] chapterFiles = bookFolder.listFiles();
                if (chapterFiles != null) {
                    for (File chapterFile : chapterFiles) {
                        String cName = DownloadUtils.getFileNameNoEx(chapterFile.getName());
                        if (cName.startsWith("c") && DownloadUtils.getExtensionName(chapterFile.getName()).equals("mp3")) {
                            int chapterId = Integer.parseInt(cName.substring(1));
                            chapterList.add(chapterId);
                        }
                    }
                }
            }
        }
        return chapterList;
    }

    /**
     * Downloads one chapter to file or, if it already exists, just wakes the poller and asks the
     * detail screen to refresh. Success and error do the same, so the poller notices either way,
     * and the task is kept for cancelDownloads. onLoading writes into downloadStatus for audioId,
     * so that entry must exist, as queueDownloads creates it.
     */
    public final void downloadVoiceFile(File file, String audioId, int bookId, int chapterId) {
        if (file.exists()) {
            startDownloadProgress();
            EventBus.getDefault().post(new MessageEvent("down_voice_detail", "upUi"));
            return;
        }
        String url = DownloadUtils.getMusicUrl(audioId, bookId, chapterId);
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(file.getPath());
        params.setHeader("Referer", "http://app.example");
        Callback.Cancelable task = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                startDownloadProgress();
                EventBus.getDefault().post(new MessageEvent("down_voice_detail", "upUi"));
            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                downloadStatus.get(audioId).put(bookId, getString(R.string.downloading));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }


            @Override
            public void onError(Throwable t, boolean isOnCallback) {
                startDownloadProgress();
                EventBus.getDefault().post(new MessageEvent("down_voice_detail", "upUi"));
            }

            @Override
            public void onFinished() {

            }
        });
        downloadTasks.add(task);
    }

    /**
     * Starts the 500 ms poll chain only when none is running.
     */
    public final void startDownloadProgress() {
        if (downloadProgressIdle) {
            downloadProgressIdle = false;
            downloadProgressHandler.sendEmptyMessage(1);
        }
    }


    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding redraws the widgets as not playing.
        refreshWidgets(false);
        return super.onUnbind(intent);
    }

    /**
     * Chapter 0 names the introduction; other numbers are formatted into chapter_name. Callers
     * pass chapter ids.
     */
    public final String getChapterName(int bookIdx) {
        if (bookIdx == 0) {
            return getString(R.string.introduce);
        } else {
            return getString(R.string.chapter_name, bookIdx);
        }
    }

    /**
     * Same format as the songId set in buildSongList, so playMusicById finds the song; voice v7,
     * book 3, chapter 5 gives v7%3%5. Needs currentVoice.
     */
    public final String buildSongId(int bookNum, int chapterNum) {
        return currentVoice.getId() + "%" + bookNum + "%" + chapterNum;
    }

    //获取播放地址
    public final String getMusicUrl(int bookIdx, int chapterIdx) {
        // Prefers the downloaded file and falls back to the remote address; without a voice it
        // returns an empty string.
        if (currentVoice == null) return "";
        File f = new File(DownloadUtils.getMusicDownPath(bookIdx, chapterIdx, currentVoice.getAid()));
        if (f.exists()) {
            return f.getPath();
        }
        return DownloadUtils.getMusicUrl(currentVoice.getAid(), bookIdx, chapterIdx);
    }


    //构建播放音频列表
    public void buildSongList() {
        // Rebuilds the player queue from the catalog; it stays empty without a voice or catalog.
        // The artist text ends with the stored speed text, which changePlaySpeed later swaps in
        // loop mode 2. genre and albumId carry book and chapter ids as text, which onSwitch and
        // restoreFromPlayer parse back.
        songList.clear();
        songChapterKeys.clear();
        if (currentVoice == null) return;
        String voiceName = "";
        voiceName = getBibleDao().getBibleName(currentVoice.getTid()) + " " + currentVoice.getAnamem();
        voiceName += " " + NumSetUtils.speedText(PersonPre.getPersonSpeed());
        if (bookList.isEmpty()) {
            return;
        }
        for (VoiceCatalogBookDto voiceCatalogBookDto : bookList) {
            List<VoiceCatalogChapterDto> vcList = voiceCatalogBookDto.getCs();
            for (VoiceCatalogChapterDto voiceCatalogChapterDto : vcList) {
                String key = voiceCatalogBookDto.getId() + "-" + voiceCatalogChapterDto.getId();
                songChapterKeys.add(key);
                SongInfo songInfo = new SongInfo();
                songInfo.setSongId(currentVoice.getId() + "%" + voiceCatalogBookDto.getId() + "%" + voiceCatalogChapterDto.getId());
                songInfo.setSongUrl(getMusicUrl(voiceCatalogBookDto.getId(), voiceCatalogChapterDto.getId()));
                songInfo.setSongName(voiceCatalogBookDto.getM() + " " + getChapterName(voiceCatalogChapterDto.getId()));
                songInfo.setArtist(voiceName);
                if (currentVoice != null) {
                    songInfo.setArtistId(currentVoice.getTid());
                    songInfo.setArtistKey(currentVoice.getId());
                    songInfo.setSongCover(currentVoice.getIcon());
                }
                songInfo.setGenre(voiceCatalogBookDto.getId() + "");
                songInfo.setAlbumId(voiceCatalogChapterDto.getId() + "");
                songList.add(songInfo);
            }
        }
    }


    //过滤指定书籍的歌曲
    public final List<SongInfo> filterSongsByGenre(int bookIdx) {
        // Returns a new list of songs whose genre equals the book id exactly.
        List<SongInfo> filtered = new ArrayList<>();
        for (SongInfo info : songList) {
            if (info.getGenre().equals(String.valueOf(bookIdx))) {
                filtered.add(info);
            }
        }
        return filtered;
    }

    @SuppressLint("HandlerLeak")
    public void startCountdown(long millis) {
        // Ignores values of 0 or less. Ticks come every second: with time left a tick subtracts
        // 1000 and reschedules, at 0 or less it pauses. Example: 3000 ms steps to 2000, 1000 and
        // 0, and the fourth tick pauses. A later call keeps the handler, drops its pending tick
        // and counts from the new value.
        if (millis > 0) {
            countdownMillis = millis;
            if (timerHandler == null) {
                timerHandler = new Handler() {
                    @Override
                    public void handleMessage(@NonNull Message msg) {
                        if (msg.what == TIMER_MSG_WHAT) {

                            if (countdownMillis <= 0) {
                                pauseByTimer();
                            } else {
                                countdownMillis -= 1000;
                                timerHandler.sendEmptyMessageDelayed(TIMER_MSG_WHAT, 1000);
                            }
                            if (readListener != null) {
                                readListener.onCutTime(countdownMillis);
                            }
                        }
                    }
                };
                timerHandler.sendEmptyMessageDelayed(TIMER_MSG_WHAT, 1000);

            } else {
                timerHandler.removeCallbacksAndMessages(null);
                timerHandler.sendEmptyMessageDelayed(TIMER_MSG_WHAT, 1000);
            }
        }
    }

    // Pauses playback when the countdown timer runs out
    public final void pauseByTimer() {
        if (!useAiSpeaker) {
            StarrySky.with().pauseMusic();
        } else {
            if (speaker == null) return;
            speaker.pause(currentUtteranceId);
        }
        setPlayState(3);
        EventBus.getDefault().post(new MessageEvent("voice_frag_change", "state", playState));
        if (readListener != null) {
            readListener.onReadStateChange(3);
            readListener.onCutTime(-1);
        }
    }

    /**
     * State 0 also ends the sleep timer, pausing a playing song, and turns the limit off; widgets
     * show playing only for 2; the new state is posted as text on voice_state_has_change.
     */
    public void setPlayState(int state) {
        this.playState = state;
        if (state == 0) {
            binder.stopCountdown();
            binder.clearRepeatCount();
        }
        if (state == 2) {
            refreshWidgets(true);
        } else {
            refreshWidgets(false);
        }
        EventBus.getDefault().post(new MessageEvent("voice_state_has_change", String.valueOf(state)));
    }


    public final void refreshWidgets(boolean play) {
        updateReadWidgets(null, null, -1, play);
    }


    /**
     * Sends play state and, when given, key, title and highlighted step to each widget type whose
     * static status is not below 0. A key or title over 1000 characters cancels the whole update;
     * refreshWidgets passes nulls with step -1.
     */
    public final void updateReadWidgets(String keyId, String bookState, int stepId, boolean play) {
        if (!TextUtils.isEmpty(keyId) && !TextUtils.isEmpty(bookState)) {
            if (keyId.length() > 1000 || bookState.length() > 1000) {
                return;
            }
        }
        // ReadWidget receives only the title and play flag.
        if (ReadWidget.widgetStatus > -1) {
            Intent intent = new Intent();
            intent.setClass(this, ReadWidget.class);
            intent.setAction("com.zn.bible.DATA.SEND");
            intent.putExtra("com.zn.bible.voice.title", bookState);
            intent.putExtra("com.zn.bible.voice.read", play);
            sendBroadcast(intent);
        }
        if (ReadContentWidget.enableState > -1) {
            sendContentWidgetUpdate(keyId, bookState, stepId, play);
        }
        if (ReadSingleLineWidget.widgetState > -1) {
            sendSingleLineWidgetUpdate(keyId, bookState, stepId, play);
        }
    }

    public final void sendSingleLineWidgetUpdate(String keyId, String bookState, int stepId, boolean play) {
        Intent intent = new Intent();
        intent.setClass(this, ReadSingleLineWidget.class);
        intent.setAction("com.zn.bible.DATA.SEND");
        intent.putExtra("com.zn.bible.voice.title", bookState);
        intent.putExtra("com.zn.bible.voice.data", keyId);
        intent.putExtra("com.zn.bible.voice.read", play);
        intent.putExtra("com.zn.bible.voice.choose", stepId);
        sendBroadcast(intent);
    }

    public final void sendContentWidgetUpdate(String keyId, String bookState, int stepId, boolean play) {
        Intent intent = new Intent();
        intent.setClass(this, ReadContentWidget.class);
        intent.setAction("com.zn.bible.DATA.SEND");
        intent.putExtra("com.zn.bible.voice.data", keyId);
        intent.putExtra("com.zn.bible.voice.title", bookState);
        intent.putExtra("com.zn.bible.voice.choose", stepId);
        intent.putExtra("com.zn.bible.voice.read", play);
        sendBroadcast(intent);
    }

    /**
     * Counts one song switch against the limit. With no saved point the first call only records
     * voice, book and chapter. Later calls pause the player at 0 and turn the limit off, or
     * decrement and move the saved point. Example: after applyRepeatCount(1) the first switch
     * lowers it to 0 and the second pauses.
     */
    public final void tickRepeatCount() {
        if (repeatCount == -1) return;
        if (currentVoice == null) return;
        if (TextUtils.isEmpty(savedAudioId)) {
            savedAudioId = currentVoice.getAid();
            savedChapter = currentChapter;
            savedBook = currentBook;
            return;
        }
        if (repeatCount <= 0) {
            StarrySky.with().pauseMusic();
            repeatCount = -1;
            if (readListener != null) {
                readListener.onCutTime(-1);
            }
            return;
        }
        repeatCount--;
        savedAudioId = currentVoice.getAid();
        savedChapter = currentChapter;
        savedBook = currentBook;
        if (readListener != null) {
            readListener.onCutTime(-1);
        }
    }

    /**
     * Records a chapter reading on the server at most once per day per chapter: the key
     * book%chapter%day is checked locally first and stored only when the response data is 1.
     * Failures are ignored, so the next chapter end tries again.
     */
    public final void submitReadCard(int book, int chapter) {
        long timeStamp = DateStampUtils.dayTime();
        if (PersonalPre.getBibleCardList().contains(book + "%" + chapter + "%" + timeStamp)) return;
        UserHttpHelper.getInstace(this).addCard(PersonPre.getUserID(), PersonPre.getUserToken(), PersonPre.getUserID() + String.valueOf(timeStamp), timeStamp, book, chapter, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object rawResult, CommonResponse result) {
                if (result.getData() == 1) {
                    PersonalPre.saveBibleCardLast(book + "%" + chapter);
                    PersonalPre.addBibleCard(book + "%" + chapter + "%" + timeStamp);
                    EventBus.getDefault().post(new MessageEvent("note"));
                }
            }

            @Override
            public void onResultFail(Object rawResult, CommonResponse result) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }

    /**
     * Runs on the posting thread. notify messages carry next, play, close or front as their other
     * value; read_widget_start pushes the current chapter's title to the widgets.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void Event(MessageEvent messageEvent) {
        switch (messageEvent.getMessage()) {
            case "notify":
                switch (messageEvent.getOther()) {
                    case "next":
                        binder.playNextChapter();
                        break;
                    case "play":
                        binder.togglePlayPause();
                        break;
                    case "close":
                        binder.closeNotification();
                        break;
                    case "front":
                        binder.playPreviousChapter();
                        break;
                }
                break;

            case "read_widget_start":
                if (currentVoice == null) return;
                if (useAiSpeaker) {
                    updateReadWidgets(currentVoice.getTid() + "%" + currentBook + "%" + currentChapter, getBookName(currentBook) + " " + getChapterName(currentChapter) + "%" + currentVoice.getTnm(), 0, true);
                } else {
                    updateReadWidgets(currentVoice.getTid() + "%" + currentBook + "%" + currentChapter, bookList.get(currentBook - 1).getN() + " " + getChapterName(currentChapter) + "%" + currentVoice.getTnm(), 0, true);
                }
                break;
        }
    }


    //获取书籍名称
    public final String getBookName(int bookId) {
        if (bookList.isEmpty()) {
            return "";
        } else if (bookId > bookList.size()) {
            return "";
        }
        return bookList.get(bookId - 1).getN();
    }


    /**
     * Builds the spoken prefix of a chapter's first line. Voices with iso EN get the name plus "
     * chapter3 " for chapter 3 or " introduction " for chapter 0; others put a Chinese counter
     * after the number, book 19 using a different counter from the rest, and chapter 0 gets a
     * fixed label.
     */
    public final String buildChapterLabelText(String bookName, int book, int chapter) {
        if (currentVoice == null) {
            return bookName;
        }
        if (currentVoice.getIso().equals("EN")) {
            String order;
            if (chapter == 0) {
                order = " introduction ";
            } else {
                order = " chapter" + chapter + " ";
            }
            return bookName + order;
        }
        String onlyStr = "";
        if (book == 19) {
            if (chapter != 0) {
                onlyStr = "第" + chapter + "篇  ";
            } else {
                onlyStr = "简介";
            }
        } else {
            if (chapter != 0) {
                onlyStr = "第" + chapter + "章  ";
            } else {
                onlyStr = "简介";
            }
        }
        return bookName + onlyStr;
    }

    /**
     * Blank lines are spoken as their 1-based number, e.g. an empty line at index 4 reads 5; the
     * index doubles as utterance id.
     */
    public final SpeechSynthesizeBag buildSpeechBag(String content, String index) {
        SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
        bag.setText(TextUtils.isEmpty(content) ? String.valueOf(Integer.parseInt(index) + 1) : content);
        bag.setUtteranceId(index);
        return bag;
    }


    /**
     * Starts speech of a chapter from its first line. Order matters: the listener is attached
     * again if stopPlayback asked for it, the old queue and speech are cleared, and a loaded
     * player is stopped, which onStopped ignores while useAiSpeaker is true. With no voice or an
     * empty catalog it returns after clearing, without speaking or changing state.
     */
    public final void startChapter(int bookId, int chapterId) {
        if (needReinitSpeaker) {
            setupSpeakListener();
            needReinitSpeaker = false;
        }
        speechQueue.clear();
        currentBook = bookId;
        currentChapter = chapterId;
        speaker.stop();
        listenTime = -1;

        if (StarrySky.with().getPlayList().size() > 0) {
            StarrySky.with().stopMusic();
        }
        if (currentVoice == null) return;

        List<String> textList = new ArrayList<>(getBibleDao().getBookChapterContents(currentVoice.getTid(), bookId, chapterId));
        if (bookList.isEmpty()) return;
        for (int i = 0; i < textList.size(); i++) {
            if (i == 0) {
                // The label goes in front of the first line only, e.g. the book name, then the
                // chapter label, then that line's text.
                speechQueue.add(buildSpeechBag(buildChapterLabelText(getBookName(bookId), bookId, chapterId) + textList.get(i), String.valueOf(i)));
            } else {
                speechQueue.add(buildSpeechBag(textList.get(i), String.valueOf(i)));
            }
        }
        List<SpeechSynthesizeBag> pendingQueue = null;

        // The whole chapter goes out in one batch, so its last utterance is always reached.
        if (speechQueue.size() > 99) {
            pendingQueue = speechQueue;
        } else {
            pendingQueue = speechQueue;
        }

        speaker.batchSpeak(pendingQueue);

        // Reports playing right away, before the first onStart, and tells the listener the page
        // changed.
        setPlayState(2);
        EventBus.getDefault().post(new MessageEvent("voice_frag_change", "start"));
        EventBus.getDefault().post(new MessageEvent("voice_frag_change", "state", playState));
        if (readListener != null) {
            readListener.onReadStateChange(playState);
            readListener.onPageChange();
        }
        showPlayNotification(true);


        updateReadWidgets(currentVoice.getTid() + "%" + currentBook + "%" + currentChapter, getBookName(bookId) + " " + getChapterName(currentChapter) + "%" + currentVoice.getTnm(), 0, true);

    }


    /**
     * Builds ongoing notification 2 with custom controls. Each button gets its own request code,
     * 3011 to 3014, because PendingIntents whose intents differ only in extras would otherwise
     * match as one. Text colours and icons follow whether the layout looks dark, and the play
     * button finally shows pause while playing and play otherwise.
     */
    public final void showPlayNotification(boolean play) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel("10086", getString(R.string.wd_app_name), importance);
            notificationManager.createNotificationChannel(mChannel);
            builder.setChannelId("10086");
        }
        String pkName = getPackageName();
        final RemoteViews remoteView = new RemoteViews(pkName, R.layout.view_notify_play);

        if (currentVoice != null) {
            remoteView.setTextViewText(R.id.txt_notifySongName, bibleDao.getBookName(currentVoice.getTid(), currentBook + "") + " " + getChapterName(currentChapter));
        }
        remoteView.setTextViewText(R.id.txt_notifyArtistName, currentVoice.getTn());
        remoteView.setOnClickPendingIntent(R.id.img_notifyPlayOrPause, createReceiverIntent("play", 3011));
        remoteView.setOnClickPendingIntent(R.id.img_notifyPre, createReceiverIntent("front", 3012));
        remoteView.setOnClickPendingIntent(R.id.img_notifyNext, createReceiverIntent("next", 3013));
        remoteView.setOnClickPendingIntent(R.id.img_notifyClose, createReceiverIntent("close", 3014));
        remoteView.setOnClickPendingIntent(R.id.in_to_read, createMainActivityIntent("open", 3015));

        builder.setContentTitle(getString(R.string.wd_app_name))
                .setContentText(getString(R.string.wd_app_name))
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.wd_rect_radius_logo))
                .setSmallIcon(R.drawable.wd_rect_radius_logo)
                .setCustomContentView(remoteView).setDefaults(Notification.DEFAULT_SOUND);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        boolean darkNotificationTheme = UIUtils.isDarkNotificationTheme(notification.contentView.getLayoutId());
        int songColor = darkNotificationTheme ? 0xFFFFFFFF : 0xFF333333;
        int artistColor = darkNotificationTheme ? 0xFFA4A4A4 : 0xFF999999;
        remoteView.setTextColor(R.id.txt_notifySongName, songColor);
        remoteView.setTextColor(R.id.txt_notifyArtistName, artistColor);
        remoteView.setImageViewResource(R.id.img_notifyPre, darkNotificationTheme ? R.drawable.notify_btn_dark_prev_pressed : R.drawable.notify_btn_light_prev_pressed);
        remoteView.setImageViewResource(R.id.img_notifyNext, darkNotificationTheme ? R.drawable.notify_btn_dark_next_pressed : R.drawable.notify_btn_light_next_pressed);
        remoteView.setImageViewResource(R.id.img_notifyPlayOrPause, darkNotificationTheme ? R.drawable.notify_btn_dark_prev_pressed : R.drawable.notify_btn_light_prev_pressed);
        remoteView.setImageViewResource(R.id.img_notifyClose, darkNotificationTheme ? R.drawable.bounced_shutdown_white : R.drawable.bounced_shutdown);
        if (play) {
            remoteView.setImageViewResource(R.id.img_notifyPlayOrPause, darkNotificationTheme ? R.drawable.notify_btn_dark_pause_normal : R.drawable.notify_btn_light_pause_normal);
        } else {
            remoteView.setImageViewResource(R.id.img_notifyPlayOrPause, darkNotificationTheme ? R.drawable.notify_btn_dark_play_normal : R.drawable.notify_btn_light_play_normal);
        }
        notificationManager.notify(2, notification);
    }

    /**
     * Broadcast to NotificationBroadcastReceiver with the action in the notification extra;
     * Android 12 and later require a mutability flag, so FLAG_IMMUTABLE is added there.
     */
    public final PendingIntent createReceiverIntent(String action, int requestCode) {
        Intent intentr = new Intent(this, NotificationBroadcastReceiver.class);
        intentr.putExtra("notification", action);
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(appContext, requestCode, intentr, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        } else {
            pendingIntent = PendingIntent.getBroadcast(appContext, requestCode, intentr, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }


    /**
     * Opens MainActivity with the action in the notification extra.
     */
    public final PendingIntent createMainActivityIntent(String action, int requestCode) {
        Intent intentr = new Intent(this, MainActivity.class);
        intentr.putExtra("notification", action);
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(appContext, 0, intentr, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        } else {
            pendingIntent = PendingIntent.getActivity(appContext, 0, intentr, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    /**
     * Created on first call; later calls return the same instance.
     */
    public VoiceFollowDao getFollowDao() {
        if (followDao == null) {
            followDao = new VoiceFollowDao();
        }
        return followDao;
    }

    public BibleReadDao getBibleDao() {
        if (bibleDao == null) {
            bibleDao = new BibleReadDao();
        }
        return bibleDao;
    }

}
