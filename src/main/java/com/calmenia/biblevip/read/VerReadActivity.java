/*
 * Shows a Bible reading screen in which each chapter is one row of a vertical RecyclerView, with
 * its verses built as TextViews inside that row, and links the list to a player reached through
 * voiceBinder that reads in one of two modes chosen by isInVoiceMode. Player callbacks inherited
 * from BaseReadActivity (onReadTime, onReadStateChange, onPrepared, onPageChange, onReadComplete)
 * report the playing position. selectVerse turns that position into playingVerseKey, a
 * "chapter%verse" string the adapter uses to highlight a verse, and scrolls to the verse. User
 * actions go the other way: clicks, seek bars, scrolling and catalog results call changeChapter or
 * voiceBinder. Loop mode, speed, sleep timer and theme are stored in PersonPre, then read back by
 * the apply and update methods. initWidget must run first because it creates the adapters and
 * layoutManager the other methods use, and reloadData calls refreshReadInfo to rebuild the chapter
 * list and controls.
 */
package com.calmenia.biblevip.read;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.itheima.wheelpicker.WheelPicker;
import com.lzx.starrysky.StarrySky;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.home.adapter.AudioSelectAdapter;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.voice.StarrSkyTools;
import com.calmenia.httplib.dto.DownEventDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.intf.OnViewClickListener;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * xUtils fills the ViewInject fields below from this layout, and routes clicks on the ids listed
 * in the Event annotation to onClick.
 */
@ContentView(R.layout.activity_read_line_mode)
@SuppressLint("NonConstantResourceId")
public class VerReadActivity extends BaseReadActivity {

    /**
     * 当前播放的 章节%段落 对象，用于判断
     */
    public String playingVerseKey = "";

    /**
     * Sleep-timer choices: none, 30, 60 and a custom value shown on ninetyEnd; updateTimeOptions
     * selects one of them and shows its tick from PersonPre.
     */
    @ViewInject(R.id.no_read_time)
    public TextView noReadTime;
    @ViewInject(R.id.thirty_end)
    public TextView thirtyEnd;
    @ViewInject(R.id.thirty_tick)
    public ImageView thirtyTick;
    @ViewInject(R.id.sixty_end)
    public TextView sixtyEnd;
    @ViewInject(R.id.six_tick)
    public ImageView sixTick;
    @ViewInject(R.id.ninety_end)
    public TextView ninetyEnd;
    @ViewInject(R.id.custom_tick)
    public ImageView customTick;
    @ViewInject(R.id.no_tick)
    public ImageView noTick;

    /**
     * Icon and label of the settings toggle; onClick flips their selected state and switches the
     * label between the set and complete strings.
     */
    @ViewInject(R.id.set_img)
    public ImageView setImg;
    @ViewInject(R.id.set_text)
    public TextView setText;
    /**
     * Shown instead of playProgress while the settings panel is closed under the filter theme; its
     * stop-touch handler seeks the player the same way playProgress does.
     */
    @ViewInject(R.id.filter_progress)
    public SeekBar filterProgress;
    /**
     * Holds the reading speed, not a text size: applyPlayMode sets its range to 0..275 and the
     * plus and minus buttons move it by 25.
     */
    @ViewInject(R.id.size_change)
    public SeekBar sizeChange;
    /**
     * Progress and max are in seconds; onPrepared and refreshReadInfo set the max, and onReadTime
     * moves the thumb.
     */
    @ViewInject(R.id.play_progress)
    public SeekBar playProgress;
    @ViewInject(R.id.download_manager)
    public TextView downloadManagerText;
    @ViewInject(R.id.voice_list)
    public RecyclerView voiceList;

    /**
     * Download bar for the current chapter's recording, shown in voice mode only when the file at
     * getMusicDownPath does not exist and the state is not 2.
     */
    @ViewInject(R.id.down_container)
    public LinearLayout downContainer;
    @ViewInject(R.id.down_voice)
    public TextView downVoice;
    @ViewInject(R.id.normal_container)
    public LinearLayout normalContainer;
    @ViewInject(R.id.speed_text)
    public TextView speedText;
    @ViewInject(R.id.speed_container)
    public LinearLayout speedContainer;
    @ViewInject(R.id.down_img)
    public ImageView downImg;
    @ViewInject(R.id.set_bottom_container)
    public FrameLayout setBottomContainer;
    /**
     * Holds the playback progress row; applyPlayMode shows it only in voice mode.
     */
    @ViewInject(R.id.person_play_pro)
    public FrameLayout personPlayPro;

    @ViewInject(R.id.set_show_cover)
    public ImageView setShowCover;
    @ViewInject(R.id.set_container)
    public LinearLayout setContainer;
    @ViewInject(R.id.filter_theme)
    public TextView filterTheme;
    @ViewInject(R.id.simple_theme)
    public TextView simpleTheme;
    @ViewInject(R.id.top_on_line)
    public View topOnLine;

    @ViewInject(R.id.book_loop)
    public TextView bookLoop;
    @ViewInject(R.id.bible_tick)
    public ImageView bibleTick;
    @ViewInject(R.id.bible_loop)
    public TextView bibleLoop;
    @ViewInject(R.id.played_time)
    public TextView playedTime;
    @ViewInject(R.id.music_time)
    public TextView musicTime;
    @ViewInject(R.id.read_last_record)
    public TextView readLastRecord;
    @ViewInject(R.id.ai_read)
    public TextView aiRead;
    @ViewInject(R.id.person_read)
    public TextView personRead;
    @ViewInject(R.id.point_follow)
    public TextView pointFollow;
    @ViewInject(R.id.hide_voice)
    public ImageView hideVoice;
    @ViewInject(R.id.all_back)
    public LinearLayout allBack;
    @ViewInject(R.id.pager_container)
    public FrameLayout pagerContainer;
    @ViewInject(R.id.play_to_front)
    public ImageView playToFront;
    @ViewInject(R.id.play_to_next)
    public ImageView playToNext;
    @ViewInject(R.id.exit_icon)
    public ImageView exitIcon;
    @ViewInject(R.id.exit_text)
    public TextView exitText;
    @ViewInject(R.id.top_f_line)
    public View topFLine;
    @ViewInject(R.id.bottom_f_line)
    public View bottomFLine;
    @ViewInject(R.id.person_read_tick)
    public ImageView personReadTick;
    @ViewInject(R.id.ai_read_tick)
    public ImageView aiReadTick;
    @ViewInject(R.id.filter_tick)
    public ImageView filterTick;
    @ViewInject(R.id.read_list)
    public RecyclerView readList;
    @ViewInject(R.id.simple_tick)
    public ImageView simpleTick;
    @ViewInject(R.id.read_title)
    public TextView readTitle;
    @ViewInject(R.id.play_pause)
    public ImageView playPause;
    @ViewInject(R.id.verse_container)
    public FrameLayout verseContainer;
    @ViewInject(R.id.verse_tick)
    public ImageView verseTick;
    @ViewInject(R.id.single_loop)
    public TextView singleLoop;
    @ViewInject(R.id.chapter_tick)
    public ImageView chapterTick;
    @ViewInject(R.id.chapter_loop)
    public TextView chapterLoop;
    @ViewInject(R.id.book_tick)
    public ImageView bookTick;

    /**
     * Its positions are adapter (display) positions; toDisplayNum and toRawNum convert between
     * them and the chapter numbers that getChapter and changeChapter use.
     */
    public LinearLayoutManager layoutManager;

    /**
     * Timestamp in milliseconds of the last accepted switch to the horizontal reader, used to
     * ignore repeat taps within 1500 ms.
     */
    public long lastClickTime;


    //播放定时器

    public WheelPicker startTimeWheel;

    /**
     * Minute wheel of the custom timer popup, filled with "00".."59".
     */
    public WheelPicker endTimeWheel;

    /**
     * Popup for the custom sleep-timer value, built once by setupTimePicker and shown from the
     * ninety_end click.
     */
    public PopupWindows timePopup;

    // 当前播放位置，退出时写入阅读记录
    public int lastReadTime = 0;

    public String activityTag = this.toString();


    /**
     * Handles every click id listed in the annotation; most cases change playback through
     * voiceBinder or save a setting in PersonPre and then refresh the matching buttons.
     */
    @Event(value = {R.id.out_read, R.id.read_title, R.id.read_last_record, R.id.set_show_cover,
            R.id.person_read, R.id.ai_read, R.id.download_manager, R.id.filter_theme, R.id.simple_theme, R.id.hor_read_type,
            R.id.down_container, R.id.plus_size, R.id.minus_size, R.id.single_loop, R.id.chapter_loop,
            R.id.book_loop, R.id.hide_voice, R.id.bible_loop, R.id.choose, R.id.sixty_end, R.id.thirty_end, R.id.no_read_time, R.id.ninety_end,
            R.id.play_pause, R.id.play_to_front, R.id.play_to_next})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.out_read:
                // At state 0 the binder is cleared and nothing is saved. Otherwise reading stops
                // and the position is kept as the last read record before closing.
                if (voiceBinder.getPlaybackState() == 0) {
                    voiceBinder.clearAll();
                    finish();
                } else {
                    voiceBinder.stopReading();
                    // Record format is bibleId%chapter%position. Example: bible "kjv", chapter 12,
                    // lastReadTime 95000 gives "kjv%12%95000".
                    PersonPre.saveLastReadRecord(getBibleId() + "%" + getChapter() + "%" + lastReadTime);
                    finish();
                }
                break;

            case R.id.read_last_record:
                // A record without at least a bible id and a chapter cannot be resumed, so the
                // banner is hidden.
                if (PersonPre.getLastReadRecord().split("%").length < 2) {
                    readLastRecord.setVisibility(View.GONE);
                    return;
                }
                String[] s = PersonPre.getLastReadRecord().split("%");
                if (s.length > 1) {
                    int chapter = Integer.parseInt(s[1]);
                    if (s.length == 3) {
                        // The optional third field is held in pendingVerse so
                        // changeChapterAndPosition can start there; it is reset to -1 after use.
                        pendingVerse = Integer.parseInt(s[2]);
                    }
                    // When the chapter row is already first, no scroll happens and the scroll
                    // listener will not fire, so the chapter is changed directly here.
                    if (layoutManager.findFirstVisibleItemPosition() == toDisplayNum(chapter)) {
                        changeChapterAndPosition(chapter, pendingVerse);
                        pendingVerse = -1;
                        if (!isInVoiceMode()) {
                            playPause.setSelected(false);
                        }
                    } else {
                        // The title is set right away because onScrolled only updates it once a
                        // scroll moves the first visible row.
                        layoutManager.scrollToPositionWithOffset(toDisplayNum(chapter), 0);
                        final VersesDto data = getReadDao().getPositionData(getBibleId(), chapter);
                        readTitle.setText(String.format("%s %s", data.getBn(), getChapterTitle(data.getCid())));
                        changeChapterAndPosition(chapter, pendingVerse);
                        pendingVerse = -1;
                    }
                }
                readLastRecord.setVisibility(View.GONE);
                break;

            case R.id.read_title:
                HomeCatalogClassicActivity.startCatalogWithFlagType(this, getBibleId(), false, 1);
                break;
            case R.id.choose:
            case R.id.set_show_cover:
                // Toggles the settings panel and its cover together; both choose and
                // set_show_cover share this case.
                if (setContainer.getVisibility() == View.VISIBLE) {
                    setContainer.setVisibility(View.GONE);
                    setShowCover.setVisibility(View.GONE);
                    setText.setText(getString(R.string.set));
                    setText.setSelected(false);
                    setImg.setSelected(false);
                } else {
                    setContainer.setVisibility(View.VISIBLE);
                    setShowCover.setVisibility(View.VISIBLE);
                    setText.setText(getString(R.string.complete));
                    setImg.setSelected(true);
                    setText.setSelected(true);
                }
                // applyOptionColors branches on the panel's visibility, so under the filter theme
                // it must run again after each toggle.
                if (PersonPre.getReadStyleBack()) {
                    applyOptionColors();
                }
                break;
            case R.id.person_read:
                // A tap on the mode already chosen does nothing.
                if (personRead.isSelected()) {
                    return;
                }
                if (hasAudio()) {
                    goToVoiceRead();
                    applyPlayMode();
                    readLastRecord.setVisibility(View.GONE);
                } else {
                    // A chapter id of 0 gets its own message, separate from the one shown when
                    // this version has no recording.
                    if (getPositionData2().getCid() == 0) {
                        DialogHelper.showConfirmDialog(VerReadActivity.this, getString(R.string.intro_has_no_person));
                    } else {
                        DialogHelper.showConfirmDialog(VerReadActivity.this, getString(R.string.this_version_no_person_read));
                    }
                }
                break;
            case R.id.ai_read:
                if (aiRead.isSelected()) {
                    return;
                }
                // The other reading mode is offered only for languages accepted by
                // JudgeUtils.isInLanguage; otherwise a notice is shown.
                if (JudgeUtils.isInLanguage(getBibleSum().getLanguage())) {
                    goToAiRead();
                    applyPlayMode();
                    readLastRecord.setVisibility(View.GONE);
                } else {
                    showTipsText(getString(R.string.ai_can_not_read_notice));
                }
                break;
            case R.id.down_container:
                // Downloads the current chapter's recording to the same path that the file checks
                // below look for, so the bar hides once the file exists.
                RequestParams getParams = new RequestParams(DownloadUtils.getMusicUrl(getAudioId(), getPositionData2().getBid(), getPositionData2().getCid()));
                getParams.setSaveFilePath(DownloadUtils.getMusicDownPath(getPositionData2().getBid(), getPositionData2().getCid(), PersonPre.getPersonReadVoiceType()));
                final String cacheKey = buildCacheKey(getPositionData2().getCid());
                // The cache key is registered as loading before the request starts, and the
                // returned Cancelable is stored under the same key after it.
                ZBCache.addLoad(cacheKey);
                Callback.Cancelable cancelable = x.http().get(getParams,
                        new Callback.ProgressCallback<File>() {

                            @Override
                            public void onSuccess(File result) {
                                // On success the bar is hidden and the binder reloads so playback
                                // can use the new file; a DownEventDto with done true and progress
                                // -1 is posted.
                                downVoice.setText("");
                                downContainer.setVisibility(View.GONE);
                                voiceBinder.reloadAndPlay();
                                EventBus.getDefault().post(new DownEventDto(cacheKey, true, -1));
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                downVoice.setText("");
                                showTipsText(getString(R.string.network_error));
                                // Errors post the same finished event as success, so listeners
                                // keyed by cacheKey stop showing progress either way.
                                EventBus.getDefault().post(new DownEventDto(cacheKey, true, -1));
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {

                            }

                            @Override
                            public void onWaiting() {

                            }

                            @Override
                            public void onStarted() {

                            }

                            @Override
                            public void onLoading(long total, long current, boolean isDownloading) {
                                // Percentage is current*100/total, or 0 while total is unknown.
                                // Example: 512 of 2048 bytes shows "25%" and posts 25.
                                downVoice.setText(String.format("%s%%", String.valueOf(total > 0 ? current * 100 / total : 0)));
                                EventBus.getDefault().post(new DownEventDto(cacheKey, false, total > 0 ? (int) (current * 100 / total) : 0));
                            }
                        });
                ZBCache.addCancel(cacheKey, cancelable);
                break;
            case R.id.download_manager:
                ReadDataDownActivity.start(VerReadActivity.this, getAudioId(), getPositionData2().getBid());
                break;
            case R.id.filter_theme:
                PersonPre.saveReadStyleBack(true);
                // Background resource is "filter" plus the chapter id modulo 10. Example: cid 23
                // uses "filter3".
                allBack.setBackgroundResource(UIUtils.getResId(this, "filter" + getPositionData2().getCid() % 10));
                applyDarkTheme();
                break;
            case R.id.simple_theme:
                PersonPre.saveReadStyleBack(false);
                applyLightTheme();
                break;
            case R.id.single_loop:
                // Loop code 0 marks the single-verse button; 1, 2 and -1 below mark chapter, book
                // and whole-Bible loop in updateLoopButtons.
                PersonPre.saveAltoReadLoop(0);
                updateLoopButtons();
                break;
            case R.id.chapter_loop:
                setReadLoop(1);
                updateLoopButtons();
                break;
            case R.id.book_loop:
                setReadLoop(2);
                updateLoopButtons();
                break;
            case R.id.bible_loop:
                setReadLoop(-1);
                updateLoopButtons();
                break;
            case R.id.play_to_next:
                // Moves only while the first visible row is before the last chapter row, so the
                // last chapter has no next.
                if (layoutManager.findFirstVisibleItemPosition() < chapterCount - 1) {
                    int next = layoutManager.findFirstVisibleItemPosition() + 1;
                    layoutManager.scrollToPositionWithOffset(next, 0);
                    readLastRecord.setVisibility(View.GONE);
                    // changeChapter takes a raw chapter number, so the adapter position is
                    // converted with toRawNum first.
                    changeChapter(toRawNum(next));
                    if (!isInVoiceMode()) {
                        playPause.setSelected(false);
                    }
                }
                break;
            case R.id.play_to_front:
                // Moves back only while the first visible row is past position 0.
                if (layoutManager.findFirstVisibleItemPosition() > 0) {
                    layoutManager.scrollToPositionWithOffset(layoutManager.findFirstVisibleItemPosition() - 1, 0);
                    readLastRecord.setVisibility(View.GONE);
                    changeChapter(toRawNum(layoutManager.findFirstVisibleItemPosition() - 1));
                    if (!isInVoiceMode()) {
                        playPause.setSelected(false);
                    }
                }
                break;
            case R.id.play_pause:
                readLastRecord.setVisibility(View.GONE);
                // At state 0 nothing is loaded, so the click starts reading the chapter that is
                // first on screen instead of toggling.
                if (voiceBinder.getPlaybackState() == 0) {
                    changeChapter(toRawNum(layoutManager.findFirstVisibleItemPosition()));
                    if (!isInVoiceMode()) {
                        playPause.setSelected(false);
                    }
                } else {
                    // A selected button means playback is not in state 2, so it resumes; an
                    // unselected one pauses.
                    if (playPause.isSelected()) {
                        voiceBinder.togglePlayback();
                    } else {
                        voiceBinder.pausePlayback();
                    }
                    // The button is selected whenever the state is not 2. A selected button resumes
                    // on the next click and an unselected one pauses.
                    playPause.setSelected(voiceBinder.getPlaybackState() != 2);
                    if (isInVoiceMode()) {
                        // In voice mode the download bar shows only when playback is not in state
                        // 2 and the chapter file is missing; other modes always hide it.
                        File file = new File(DownloadUtils.getMusicDownPath(getPositionData2().getBid(), getPositionData2().getCid(), PersonPre.getPersonReadVoiceType()));
                        if (voiceBinder.getPlaybackState() == 2 || file.exists()) {
                            downContainer.setVisibility(View.GONE);
                        } else {
                            downContainer.setVisibility(View.VISIBLE);
                        }
                    } else {
                        downContainer.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.hide_voice:
                finish();
                break;
            case R.id.thirty_end:
                PersonPre.saveIsInCustom(false);
                // Fixed timers store minutes with isInCustom false; restartTimer lets the binder
                // pick up the new value.
                PersonPre.saveNextTime(30L);
                updateTimeOptions();
                voiceBinder.restartTimer();
                break;
            case R.id.sixty_end:
                PersonPre.saveIsInCustom(false);
                PersonPre.saveNextTime(60L);
                updateTimeOptions();
                voiceBinder.restartTimer();
                break;
            case R.id.ninety_end:
                // The custom value is chosen in the popup; its confirm button saves it.
                timePopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.no_read_time:
                PersonPre.saveIsInCustom(false);
                // -1 means no timer; updateTimeOptions treats any value below 1 as that choice.
                PersonPre.saveNextTime(-1L);
                updateTimeOptions();
                voiceBinder.restartTimer();
                break;
            case R.id.hor_read_type:
                // Taps within 1500 ms of the last accepted one are ignored, so the other reader
                // opens only once.
                if (System.currentTimeMillis() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // Read-voice-mode is saved as false before leaving for HorReadActivity, and this
                // screen finishes.
                PersonPre.saveReadVoiceMode(false);
                startActivityClass(HorReadActivity.class);
                finish();
                break;
            case R.id.plus_size:
                // Each tap adds 25 to currentSpeed, passes it through StarrSkyTools.toSpeedValue,
                // applies it with changeSpeed and moves the bar; nothing happens at the bar's max.
                if (sizeChange.getProgress() < sizeChange.getMax()) {
                    currentSpeed = StarrSkyTools.toSpeedValue(currentSpeed + 25);
                    changeSpeed(currentSpeed);
                    sizeChange.setProgress(currentSpeed);
                }
                break;
            case R.id.minus_size:
                if (sizeChange.getProgress() > 0) {
                    currentSpeed = StarrSkyTools.toSpeedValue(currentSpeed - 25);
                    changeSpeed(currentSpeed);
                    sizeChange.setProgress(currentSpeed);
                }
                break;
            default:
        }
    }


    /**
     * Called with the player's position. In voice mode it is seconds of audio mapped to a verse
     * through getAudioTimes; in the other mode it is the verse index itself.
     */
    @Override
    public void onReadTime(int time) {
        super.onReadTime(time);
        int verse = -1;
        if (isInVoiceMode()) {
            if (time > 0) {
                // Stored in milliseconds for the last read record; 0 is skipped so an earlier
                // position is not overwritten.
                lastReadTime = time * 1000;
            }
            playPause.setSelected(voiceBinder.getPlaybackState() != 2);
            playProgress.setProgress(time);
            playedTime.setText(DateStampUtils.formatUnixTime1(time * 1000, "mm:ss"));
            // Finds the segment whose start <= time < end, and its id minus 1 is the verse index.
            // Example: segment id 4 spanning 12..18 and time 15 give verse 3; no match leaves -1
            // and selectVerse ignores it.
            for (int i = 0; i < getAudioTimes().size(); i++) {
                if (getAudioTimes().get(i).getStart() <= time && getAudioTimes().get(i).getEnd() > time) {
                    verse = getAudioTimes().get(i).getId() - 1;
                }
            }
            // Under the filter theme, the background is changed only when cid % 10 differs from
            // lastThemeIndex, so it is not reset every tick.
            if (lastThemeIndex != getPositionData2().getCid() % 10 && PersonPre.getReadStyleBack()) {
                lastThemeIndex = getPositionData2().getCid() % 10;
                allBack.setBackgroundResource(UIUtils.getResId(this, "filter" + getPositionData2().getCid() % 10));
            }
            final int verseIndex = verse;
            // selectVerse changes views and the adapter, so it is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    selectVerse(verseIndex);
                }
            });
        } else {
            // Here the reported value is a verse index, so the last read record stores it as is;
            // reloadData relies on small values meaning verses.
            lastReadTime = time;
            final int verseIndex = time;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playPause.setSelected(voiceBinder.getPlaybackState() != 2);
                    selectVerse(verseIndex);
                    if (lastThemeIndex != getPositionData2().getCid() % 10 && PersonPre.getReadStyleBack()) {
                        lastThemeIndex = getPositionData2().getCid() % 10;
                        allBack.setBackgroundResource(UIUtils.getResId(VerReadActivity.this, "filter" + getPositionData2().getCid() % 10));
                    }
                }
            });
        }
    }

    /**
     * Keeps the download bar, the play button and the highlight in line with each new player
     * state.
     */
    @Override
    public void onReadStateChange(int state) {
        super.onReadStateChange(state);
        if (isInVoiceMode()) {
            if (state == 2) {
                downContainer.setVisibility(View.GONE);
            } else {
                // Other states show the bar only when the file is missing; nothing here hides it
                // in that branch.
                File file = new File(DownloadUtils.getMusicDownPath(getPositionData2().getBid(), getPositionData2().getCid(), PersonPre.getPersonReadVoiceType()));
                if (!file.exists()) {
                    downContainer.setVisibility(View.VISIBLE);
                }
            }
        }
        playPause.setSelected(state != 2);
        if (state == 0) {//复原原始状态
            playedTime.setText("00:00");
            playProgress.setProgress(0);
            playingVerseKey = "";
            // Clearing playingVerseKey alone does not redraw, so the current chapter row is
            // rebound to drop its highlight.
            readLineAdapter.notifyItemChanged(toDisplayNum(getChapter()));
        }
    }

    /**
     * Resets progress and the highlight the same way as state 0 in onReadStateChange.
     */
    @Override
    public void onReadComplete() {
        super.onReadComplete();
        playedTime.setText("00:00");
        playProgress.setProgress(0);
        playingVerseKey = "";
        readLineAdapter.notifyItemChanged(toDisplayNum(getChapter()));
    }

    @Override
    public void onPrepared() {
        // getCurrentTime is in seconds, matching the progress units; it is multiplied by 1000 for
        // the mm:ss label.
        super.onPrepared();
        playProgress.setMax(getCurrentTime());
        musicTime.setText(DateStampUtils.formatUnixTime1(getCurrentTime() * 1000, "mm:ss"));
    }

    @Override
    public void onPageChange() {
        // In voice mode the list is scrolled to the new chapter directly; in the other mode the
        // same work is posted to the UI thread.
        super.onPageChange();
        if (isInVoiceMode()) {
            // Scrolls only when the row differs, so a chapter already on screen keeps its scroll
            // offset.
            if (layoutManager.findFirstVisibleItemPosition() != toDisplayNum(getChapter())) {
                layoutManager.scrollToPositionWithOffset(toDisplayNum(getChapter()), 0);
            }
            applyPlayMode();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (layoutManager.findFirstVisibleItemPosition() != toDisplayNum(getChapter())) {
                        layoutManager.scrollToPositionWithOffset(toDisplayNum(getChapter()), 0);
                    }
                    applyPlayMode();
                }
            });
        }
    }

    /**
     * Handles results from the catalog screens; both branches do nothing when data is null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A different bible id means the loaded text and audio no longer match, so reading stops
        // and loadChapter, refreshReadInfo and updateBibleId run before changeChapter.
        if (requestCode == 1034) {
            if (null != data) {
                String bibleId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                int position;
                boolean reloadVoice = false;
                if (!bibleId.equals(getBibleId())) {
                    voiceBinder.stopReading();
                    reloadVoice = true;
                }
                // Book and chapter default to 1 when the extras are missing; getPosition turns
                // them into the chapter number used by changeChapter.
                position = getReadDao().getPosition(bibleId, String.valueOf(data.getIntExtra("BIBLE_VIPhome_book_result_id", 1)),
                        String.valueOf(data.getIntExtra("BIBLE_VIPhome_chapter_result_id", 1)));
                if (reloadVoice) {
                    loadChapter(bibleId, position);
                    refreshReadInfo();
                    voiceBinder.updateBibleId(getAudioId());
                    readLastRecord.setVisibility(View.GONE);
                    changeChapter(position);
                } else {
                    // Same bible: only the list scroll and the chapter change are needed.
                    layoutManager.scrollToPositionWithOffset(toDisplayNum(position), 0);
                    readLastRecord.setVisibility(View.GONE);
                    changeChapter(position);
                    if (!isInVoiceMode()) {
                        playPause.setSelected(false);
                    }
                }
            }
        } else if (requestCode == 1031) {
            if (null != data) {
                int bookId = data.getIntExtra("BIBLE_VIPBACK_BOOK_ID", 1);
                int chapterId = data.getIntExtra("BIBLE_VIPBACK_CHAPTER_ID", 1);
                // This result keeps the current bible and calls reloadAndPlay after the chapter
                // change.
                int position = getReadDao().getPosition(getBibleId(), String.valueOf(bookId), String.valueOf(chapterId));
                layoutManager.scrollToPositionWithOffset(toDisplayNum(position), 0);
                readLastRecord.setVisibility(View.GONE);
                changeChapter(position);
                if (!isInVoiceMode()) {
                    playPause.setSelected(false);
                }
                voiceBinder.reloadAndPlay();
            }
        }
    }

    @Override
    public void reloadData() {
        // Rebuilds the screen from stored state, then decides whether to offer the last read
        // record.
        super.reloadData();
        refreshReadInfo();
        if (!TextUtils.isEmpty(PersonPre.getLastReadRecord())) {
            // The resume banner is shown only at state 0 and when the record's first field equals
            // the reading bible id.
            if (voiceBinder.getPlaybackState() == 0) {
                String[] s = PersonPre.getLastReadRecord().split("%");
                if (s[0].equals(PersonPre.getReadingBibleId())) {
                    readLastRecord.setVisibility(View.VISIBLE);
                    int chapter = Integer.parseInt(s[1]);
                    VersesDto verse = getReadDao().getPositionData(getBibleId(), chapter);
                    String txt = String.format("%s %s %s", getString(R.string.last_play_record), verse.getBn(), getChapterTitle(verse.getCid()));
                    int posi = 0;
                    if (s.length > 2) {
                        posi = Integer.parseInt(s[2]);
                    }
                    // The third field is read as milliseconds in voice mode and as a verse index
                    // otherwise, with 200 as the divider. Example: voice mode 95000 shows "01:35";
                    // other mode 4 shows verse 5; a value of the wrong kind is dropped from the
                    // saved record.
                    if (posi > 0) {
                        if (isInVoiceMode()) {
                            if (posi < 200) {
                                PersonPre.saveLastReadRecord(s[0] + "%" + s[1]);
                            } else {
                                txt += " " + DateStampUtils.formatUnixTime1(posi, "mm:ss");
                            }
                        } else {
                            if (posi > 200) {
                                PersonPre.saveLastReadRecord(s[0] + "%" + s[1]);
                            } else {
                                txt += " " + getString(R.string.verse_text, String.valueOf(posi + 1));
                            }
                        }
                    }
                    readLastRecord.setText(txt);
                }
            }
        }
        if (isInVoiceMode()) {
            File file = new File(DownloadUtils.getMusicDownPath(getPositionData2().getBid(), getPositionData2().getCid(), PersonPre.getPersonReadVoiceType()));
            if (voiceBinder.getPlaybackState() == 2 || file.exists()) {
                downContainer.setVisibility(View.GONE);
            } else {
                downContainer.setVisibility(View.VISIBLE);
            }
        } else {
            downContainer.setVisibility(View.GONE);
        }
        if (PersonPre.getReadStyleBack()) {
            // The filter theme is applied 100 ms later on the UI thread, after refreshReadInfo has
            // set up the list.
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            allBack.setBackgroundResource(UIUtils.getResId(VerReadActivity.this,
                                    "filter" + getPositionData2().getCid() % 10));
                            applyDarkTheme();
                        }
                    });
                }
            }, 100);
        }
    }

    /**
     * Sets default selections, builds both voice adapters, the chapter adapter and layoutManager,
     * wires the listeners and the timer popup; other methods need these objects.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        simpleTheme.setSelected(true);
        simpleTick.setVisibility(View.VISIBLE);
        filterTick.setVisibility(View.GONE);
        playPause.setSelected(true);
        boldText = PersonPre.isTextBold();
        // Not added to any layout; its paint measures verse-number width for LeadingMarginSpan and
        // uses the verse-id text size set below.
        verseIdView = new TextView(this);
        personAdapter = new AudioSelectAdapter(voiceList);
        altoAdapter = new AudioSelectAdapter(voiceList);
        voiceList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        if (getTypeface() != null) {
            verseIdView.setTypeface(getTypeface());
        }
        // Both seek bars use a track drawable picked from the dark flag or the stored style
        // colour; the old bounds are copied so the new drawable keeps its size.
        Drawable sizeProDrawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.seekbar_under_dark :
                UIUtils.getResId(this, "seekbar_under_" + PersonPre.getStyleColor()));
        sizeProDrawable.setBounds(sizeChange.getProgressDrawable().getBounds());
        sizeChange.setProgressDrawable(sizeProDrawable);

        Drawable playProDrawable = ContextCompat.getDrawable(this, !PersonPre.getDark() ? UIUtils.getResId(this,
                "seekbar_under_" + PersonPre.getStyleColor()) : R.drawable.seekbar_under_dark);
        playProDrawable.setBounds(playProgress.getProgressDrawable().getBounds());
        playProgress.setProgressDrawable(playProDrawable);
        pointFollow.setSelected(true);
        verseIdView.setTextSize((PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize()));
        readLineAdapter = new ReadLineAdapter(readList);
        layoutManager = new LinearLayoutManager(this);
        readList.setLayoutManager(layoutManager);
        readList.setAdapter(readLineAdapter);
        // The other mode stores the chosen adapter position as its voice type, then asks the
        // binder to switch voice.
        altoAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                altoAdapter.selectByPosition(position);
                PersonPre.saveAltoReadType(position);
                voiceBinder.switchVoice();
            }
        });
        // A verse tap offers to start playback from that verse. It returns early when there is no
        // track, or in voice mode at state 0.
        readLineAdapter.setClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(final int position, int page) {
                if (getCurrentAudio() == null || getCurrentAudio().getHas_track() == 0) {
                    return;
                }
                if (isInVoiceMode()) {
                    if (voiceBinder.getPlaybackState() == 0) {
                        return;
                    }
                }
                // Only verses of the chapter being read respond, because seekAudioTo works on the
                // current chapter.
                if (toRawNum(page) == getChapter()) {
                    // Verse views carry the id chapter*1000 + index. Example: chapter 5, id 5003
                    // gives playVerse 3.
                    final int playVerse = position - toRawNum(page) * 1000;
                    DialogHelper.showEasyDialog(VerReadActivity.this,
                            getString(R.string.play_begin_verse), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    seekAudioTo(playVerse);
                                    playingVerseKey = getChapter() + "%" + playVerse;
                                    readLineAdapter.notifyItemChanged(toDisplayNum(getChapter()));
                                    scrollToVerse(playVerse);
                                    dialog.dismiss();
                                }
                            });
                }
            }
        });
        // The stored voice type is updated only when this bible is the reading one; switchAudio
        // runs in either case.
        personAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                personAdapter.selectById(personAdapter.getItem(position).getId());
                if (getBibleId().equals(PersonPre.getReadingBibleId())) {
                    PersonPre.savePersonReadType(personAdapter.getItem(position).getId());
                }
                switchAudio(personAdapter.getItem(position).getId());
            }
        });

        // Follows manual scrolling: the title follows the first visible row, and when the list
        // comes to rest on a new chapter, reading moves there.
        readList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // scrollToVerse returns early while this is true, so the user's scroll is not
                // overridden.
                isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // pendingVerse above 0 starts the new chapter at that verse and is cleared;
                    // otherwise the chapter starts from its beginning.
                    if (layoutManager.findFirstVisibleItemPosition() != toDisplayNum(getChapter())) {
                        jumpPending = true;
                        readLastRecord.setVisibility(View.GONE);
                        if (pendingVerse > 0) {
                            changeChapterAndPosition(toRawNum(layoutManager.findFirstVisibleItemPosition()), pendingVerse);
                            pendingVerse = -1;
                        } else {
                            changeChapter(toRawNum(layoutManager.findFirstVisibleItemPosition()));
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Skips the database lookup until the first visible row actually changes.
                if (lastFirstVisible == layoutManager.findFirstVisibleItemPosition()) {
                    return;
                }
                lastFirstVisible = layoutManager.findFirstVisibleItemPosition();
                final VersesDto data = getReadDao().getPositionData(getBibleId(), toRawNum(lastFirstVisible));
                readTitle.setText(String.format("%s %s", data.getBn(), getChapterTitle(data.getCid())));
            }
        });

        sizeChange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Voice mode applies the value with changeSpeed; the other mode saves it and asks
                // the binder to change speed. The label is updated in both.
                int progress = seekBar.getProgress();
                String text = NumSetUtils.speedText(progress);
                if (isInVoiceMode()) {
                    speedText.setText(getString(R.string.speed_text, text));
                    changeSpeed(progress);
                } else {
                    speedText.setText(getString(R.string.speed_text, text));
                    PersonPre.saveAltoSpeed(progress);
                    voiceBinder.changeAltoSpeed();
                }
                readLastRecord.setVisibility(View.GONE);
            }
        });

        playProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is in seconds and seekTo takes milliseconds, so the value is multiplied
                // by 1000.
                StarrySky.with().seekTo(seekBar.getProgress() * 1000, true);
            }
        });

        filterProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                StarrySky.with().seekTo(seekBar.getProgress() * 1000, true);
            }
        });

        setupTimePicker();
    }

    /**
     * Switches the control panel between the two modes: which adapter feeds voiceList, which tick
     * and controls show, and which stored speed fills the speed bar.
     */
    public final void applyPlayMode() {
        if (isInVoiceMode()) {
            // The speed row is hidden in voice mode below API 23; it is always shown in the other
            // mode.
            if (Build.VERSION.SDK_INT < 23) {
                speedContainer.setVisibility(View.GONE);
            } else {
                speedContainer.setVisibility(View.VISIBLE);
            }
            voiceList.setAdapter(personAdapter);
            personPlayPro.setVisibility(View.VISIBLE);
            personAdapter.setData(getAudios());
            downloadManagerText.setVisibility(View.VISIBLE);
            singleLoop.setVisibility(View.GONE);
            verseContainer.setVisibility(View.GONE);
            aiRead.setSelected(false);
            aiReadTick.setVisibility(View.GONE);
            personRead.setSelected(true);
            personReadTick.setVisibility(View.VISIBLE);
            int personSpeed = PersonPre.getPersonSpeed();
            String text = NumSetUtils.speedText(personSpeed);
            speedText.setText(getString(R.string.speed_text, text));
            // Both modes use 0..275 for the speed bar; currentSpeed is set to match so the plus
            // and minus buttons step from the shown value.
            sizeChange.setMax(275);
            sizeChange.setProgress(personSpeed);
            currentSpeed = personSpeed;
            normalContainer.setVisibility(View.GONE);
            personAdapter.selectById(getAudioId());
        } else {
            speedContainer.setVisibility(View.VISIBLE);
            voiceList.setAdapter(altoAdapter);
            downContainer.setVisibility(View.GONE);
            downloadManagerText.setVisibility(View.GONE);
            aiRead.setSelected(true);
            aiReadTick.setVisibility(View.VISIBLE);
            normalContainer.setVisibility(View.VISIBLE);
            personRead.setSelected(false);
            personReadTick.setVisibility(View.GONE);
            personPlayPro.setVisibility(View.GONE);
            singleLoop.setVisibility(View.VISIBLE);
            verseContainer.setVisibility(View.VISIBLE);
            int altoSpeed = PersonPre.getAltoSpeed();
            String text = NumSetUtils.speedText(altoSpeed);
            speedText.setText(getString(R.string.speed_text, text));
            sizeChange.setMax(275);
            sizeChange.setProgress(altoSpeed);
            currentSpeed = altoSpeed;
            altoAdapter.selectByPosition(PersonPre.getAltoReadType());
        }
        updateLoopButtons();
    }

    /**
     * Rows hold display positions 0..chapterCount-1; fillData turns each one into a chapter with
     * toRawNum.
     */
    public final void fillChapterList() {
        List<Integer> arrays = new ArrayList<>();
        for (int i = 0; i < chapterCount; i++) {
            arrays.add(i);
        }
        readLineAdapter.setData(arrays);
    }

    /**
     * With the settings panel open, colours follow the dark flag; with it closed they use the dark
     * set over a transparent bottom, for the filter background.
     */
    public final void applyOptionColors() {
        if (setContainer.getVisibility() == View.VISIBLE) {
            playedTime.setTextColor(ContextCompat.getColor(VerReadActivity.this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            musicTime.setTextColor(ContextCompat.getColor(VerReadActivity.this, !PersonPre.getDark() ? R.color.text_gray_light : R.color.text_gray_dark));
            exitText.setTextColor(ContextCompat.getColor(VerReadActivity.this, !PersonPre.getDark() ? R.color.main_text_light : R.color.main_text_dark));
            setBottomContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_bg_dark : R.drawable.common_bg_light);
            playProgress.setVisibility(View.VISIBLE);
            filterProgress.setVisibility(View.GONE);
            personPlayPro.setBackgroundResource(!PersonPre.getDark() ? R.drawable.common_bg_light : R.drawable.common_bg_dark);
            setImg.setImageResource(!PersonPre.getDark() ? UIUtils.getResId(VerReadActivity.this, "option_select_" + PersonPre.getStyleColor()) : R.drawable.option_select_dark);
            setText.setTextColor(ContextCompat.getColorStateList(this, !PersonPre.getDark() ? UIUtils.getColorId(VerReadActivity.this, "option_select_color_" + PersonPre.getStyleColor()) : R.color.option_select_color_dark));
            exitIcon.setImageResource(!PersonPre.getDark() ? R.drawable.home_exit_light : R.drawable.home_exit_dark);
            playToFront.setImageResource( !PersonPre.getDark() ? R.drawable.thelast_light : R.drawable.thelast_dark);
            playToNext.setImageResource(!PersonPre.getDark() ? R.drawable.thenext_light : R.drawable.thenext_dark);
            playPause.setImageResource(!PersonPre.getDark() ? R.drawable.play_pause_light : R.drawable.play_pause_dark);
            topFLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
            bottomFLine.setBackgroundResource(!PersonPre.getDark() ? R.drawable.line_color_light : R.drawable.line_color_dark);
        } else {
            // Closed-panel forms of the lines, texts and icons, matching applyDarkTheme.
            topFLine.setBackgroundResource(R.drawable.line_color_dark);
            bottomFLine.setBackgroundResource(R.drawable.line_color_dark);
            playedTime.setTextColor(ContextCompat.getColor(VerReadActivity.this, R.color.text_gray_dark));
            musicTime.setTextColor(ContextCompat.getColor(VerReadActivity.this,  R.color.text_gray_dark));
            exitText.setTextColor(ContextCompat.getColor(VerReadActivity.this, R.color.main_text_dark));
            filterProgress.setVisibility(View.VISIBLE);
            playProgress.setVisibility(View.GONE);
            setBottomContainer.setBackgroundColor(Color.TRANSPARENT);
            personPlayPro.setBackgroundColor(Color.TRANSPARENT);
            setImg.setImageResource(R.drawable.option_select_dark);
            setText.setTextColor(ContextCompat.getColorStateList(this,  R.color.option_select_color_dark));
            exitIcon.setImageResource(R.drawable.home_exit_dark);
            playToFront.setImageResource( R.drawable.thelast_dark);
            playToNext.setImageResource( R.drawable.thenext_dark);
            playPause.setImageResource( R.drawable.play_pause_dark);

        }
    }

    /**
     * Reads the loop code of the active mode and marks exactly one of the four buttons and ticks;
     * a code outside 0, 1, 2 and -1 marks none.
     */
    public final void updateLoopButtons() {
        int loopMode = isInVoiceMode() ? PersonPre.getPersonReadLoop() : PersonPre.getAltoReadLoop();
        singleLoop.setSelected(loopMode == 0);
        verseTick.setVisibility(loopMode == 0 ? View.VISIBLE : View.GONE);
        chapterLoop.setSelected(loopMode == 1);
        chapterTick.setVisibility(loopMode == 1 ? View.VISIBLE : View.GONE);
        bookLoop.setSelected(loopMode == 2);
        bookTick.setVisibility(loopMode == 2 ? View.VISIBLE : View.GONE);
        bibleLoop.setSelected(loopMode == -1);
        bibleTick.setVisibility(loopMode == -1 ? View.VISIBLE : View.GONE);
    }

    /**
     * One row per chapter; each bind rebuilds that chapter's verse views from the database.
     */
    public class ReadLineAdapter extends BGARecyclerViewAdapter<Integer> {
        public OnViewClickListener clickListener;

        public ReadLineAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_read_line);
        }

        /**
         * Colours depend on PersonPre at bind time, so theme changes need notifyDataSetChanged or
         * notifyItemChanged to show.
         */
        @Override
        public void fillData(final BGAViewHolderHelper helper, final int position, final Integer model) {
            LinearLayout deepContainer = helper.getView(R.id.read_item_container);
            final TextView title = helper.getTextView(R.id.line_title);
            if (PersonPre.getReadStyleBack()) {
                title.setTextColor(ContextCompat.getColor(mContext, R.color.select_white));
            } else {
                title.setTextColor(ContextCompat.getColor(VerReadActivity.this, PersonPre.getDark() ? R.color.low_white : R.color.main_text_light));
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, DensityUtil.dip2px(10), 0, 0);
            // Title comes from the first verse's cid.
            List<VersesDto> datas = getReadDao().getVerse(getBibleId(), toRawNum(position));
            title.setText(getChapterTitle(datas.get(0).getCid()));
            // Recycled rows still hold the previous chapter's verses, so they are removed before
            // new ones are added.
            if (deepContainer.getChildCount() > 0) {
                deepContainer.removeAllViews();
            }
            for (int i = 0; i < datas.size(); i++) {
                final TextView textView = new TextView(VerReadActivity.this);
                textView.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1f);
                textView.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize());
                if (getTypeface() != null) {
                    textView.setTypeface(getTypeface(), boldText ? Typeface.BOLD : Typeface.NORMAL);
                } else {
                    textView.setTypeface(boldText ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
                textView.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ?
                        R.color.low_white : R.color.main_text_light));
                // Verse numbers are 1-based on screen while the tag, id and playingVerseKey use
                // the 0-based index i.
                String idString = String.valueOf(i + 1);
                SpannableStringBuilder captionBuilder = new SpannableStringBuilder();
                SpannableString idSpan = new SpannableString(idString);
                AbsoluteSizeSpan idSize = new AbsoluteSizeSpan((PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize()), true);
                idSpan.setSpan(idSize, 0, idSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                captionBuilder.append(idSpan);

                // The pad is drawn transparent in the verse-number size so short numbers take the
                // same space as the longest; see buildVerseNumberPad.
                SpannableString tabSpan = new SpannableString(buildVerseNumberPad(i + 1, datas.size()));
                tabSpan.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, tabSpan.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tabSpan.setSpan(new AbsoluteSizeSpan((PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize()), true), 0, tabSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                captionBuilder.append(tabSpan);

                captionBuilder.append(decodeVerseText(datas.get(i).getContent()));
                // Wrapped lines are indented by the measured width of a two-digit number and a
                // space, or three digits when the chapter has more than 99 verses, so text lines
                // up after the numbers.
                captionBuilder.setSpan(new LeadingMarginSpan.Standard(0, (int) verseIdView.getPaint().measureText(datas.size() > 99 ? "666 " : "66 ")), 0, captionBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(captionBuilder);
                textView.setLayoutParams(params);
                // The id encodes chapter*1000 + index, which the click listener decodes back into
                // a verse.
                textView.setTag(toRawNum(position) + "%" + i);
                textView.setId(toRawNum(position) * 1000 + i);
                // The playing verse gets white under the filter theme, a select colour in dark
                // mode, or the stored select colour otherwise.
                if (playingVerseKey.equals(toRawNum(position) + "%" + i)) {
                    if (PersonPre.getReadStyleBack()) {
                        textView.setTextColor(Color.WHITE);
                    } else {
                        if (PersonPre.getDark()) {
                            textView.setTextColor(ContextCompat.getColor(mContext, R.color.select_white));
                        } else {
                            textView.setTextColor(PersonPre.getBibleSelectColor());
                        }
                    }
                } else {
                    if (PersonPre.getReadStyleBack()) {
                        textView.setTextColor(ContextCompat.getColor(mContext, R.color.select_white));
                    } else {
                        textView.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.low_white : R.color.main_text_light));
                    }

                }
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the encoded id and this row's position; the listener set in
                        // initWidget must exist before any verse is tapped.
                        clickListener.onViewClick(v.getId(), position);
                    }
                });

                deepContainer.addView(textView);
            }
        }


        public void setClickListener(OnViewClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }

    /**
     * The other-mode and voice-mode voice lists; applyPlayMode puts one of them on voiceList.
     */
    public AudioSelectAdapter altoAdapter;
    public AudioSelectAdapter personAdapter;

    public ReadLineAdapter readLineAdapter;

    /**
     * Last first visible row seen by onScrolled; the title is reloaded only when it changes.
     */
    public int lastFirstVisible = 0;

    public TextView verseIdView;

    /**
     * Speed the plus and minus buttons step from; applyPlayMode resets it from PersonPre on each
     * mode switch.
     */
    public int currentSpeed = 0;

    /**
     * Verse to start at after the next chapter change; -1 means none.
     */
    public int pendingVerse = -1;

    public boolean isScrolling;

    /**
     * Brings the current chapter row into view, or if it is already first, shifts the list so the
     * target verse sits near the top; does nothing while the user is scrolling.
     */
    public final void scrollToVerse(int posi) {
        if (isScrolling) {
            return;
        }
        // Scrolls to the row first; the verse offset can only be measured once the row's view is
        // laid out, so that happens on a later call.
        if (layoutManager.findFirstVisibleItemPosition() != toDisplayNum(getChapter())) {
            layoutManager.scrollToPositionWithOffset(toDisplayNum(getChapter()), 0);
        } else {
            try {
                if (readList != null && readList.findViewHolderForAdapterPosition(toDisplayNum(getChapter())) != null && readList.findViewHolderForAdapterPosition(toDisplayNum(getChapter())).itemView != null
                        && readList.findViewHolderForAdapterPosition(toDisplayNum(getChapter())).itemView instanceof LinearLayout) {
                    final LinearLayout container = (LinearLayout) readList.findViewHolderForAdapterPosition(toDisplayNum(getChapter())).itemView;
                    final LinearLayout lines;
                    // The verse views are in the row's second child; without it nothing is
                    // scrolled.
                    if (container.getChildAt(1) != null) {
                        lines = (LinearLayout) container.getChildAt(1);
                        View view = lines.getChildAt(0);
                        int h = 0;
                        // The view before the target is placed at the top so one line of context
                        // shows. Example: posi 5 uses child 4; posi 0 or 1 uses child 0.
                        if (posi < 2) {
                            view = lines.getChildAt(0);
                        } else {
                            view = lines.getChildAt(posi - 1);
                        }
                        h = (int) view.getY();
                        // The negative offset moves the row up by that child's y, putting the
                        // child at the top of the list.
                        layoutManager.scrollToPositionWithOffset(toDisplayNum(getChapter()), -h);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set by the scroll listener when an idle scroll lands on a different chapter.
     */
    public boolean jumpPending;

    /**
     * Read from PersonPre once in initWidget and applied to every verse view fillData creates.
     */
    public boolean boldText;


    /**
     * Marks verse posi of the current chapter as playing, redraws the row and scrolls to it; -1
     * means no verse and is ignored.
     */
    public final void selectVerse(int posi) {
        if (posi == -1) {
            return;
        }
        // If the old highlight is in another chapter, that row is redrawn so the old verse loses
        // its colour.
        if (!playingVerseKey.isEmpty() && !playingVerseKey.contains(getChapter() + "%")) {
            if (playingVerseKey.split("%").length > 1) {
                int chapter = Integer.parseInt(playingVerseKey.split("%")[0]);
                if (chapter != getChapter()) {
                    readLineAdapter.notifyItemChanged(toDisplayNum(chapter));
                }
            }
        }
        // The same verse again needs no scroll or redraw.
        if (playingVerseKey.equals(getChapter() + "%" + posi)) {
            return;
        }
        playingVerseKey = getChapter() + "%" + posi;
        scrollToVerse(posi);
        readLineAdapter.notifyItemChanged(toDisplayNum(getChapter()));
    }

    /**
     * Fills space after a verse number so all numbers take the same width. Example: in a 150-verse
     * chapter, verse 7 gets "66 ", 42 gets "6 " and 120 gets " "; under 100 verses, only single
     * digits get an extra digit.
     */
    public final String buildVerseNumberPad(int verseIndex, int verseCount) {
        if (verseCount < 100) {
            return verseIndex < 10 ? "6 " : " ";
        }
        if (verseIndex < 10) {
            return "66 ";
        }
        return verseIndex < 100 ? "6 " : " ";
    }

    /**
     * A leading ideographic space is removed first; text is decoded with AESCBC128Util only when
     * the bible summary is marked encrypted with 1.
     */
    public final String decodeVerseText(String text) {
        String value = text;
        if (value.startsWith("\u3000")) {
            value = value.substring(1);
        }
        if (getBibleSum().getEncrypt() == 1) {
            value = AESCBC128Util.decode(value);
        }
        return value;
    }

    /**
     * 构建缓存标识
     */
    public final String buildCacheKey(int cid) {
        // Example: audio 3, book 40, chapter 2 give "3#40#2", the key shared by ZBCache and
        // DownEventDto events.
        return getAudioId() + "#" + getPositionData2().getBid() + "#" + cid;
    }

    /**
     * Exactly one option is selected: custom when isInCustom, otherwise none for values below 1,
     * or 30 or 60.
     */
    public final void updateTimeOptions() {
        noReadTime.setSelected(!PersonPre.isInCustom() && PersonPre.getNextTime() < 1);
        noTick.setVisibility(!PersonPre.isInCustom() && PersonPre.getNextTime() < 1 ? View.VISIBLE : View.GONE);
        thirtyEnd.setSelected(!PersonPre.isInCustom() && PersonPre.getNextTime() == 30);
        thirtyTick.setVisibility(!PersonPre.isInCustom() && PersonPre.getNextTime() == 30 ? View.VISIBLE : View.GONE);
        sixtyEnd.setSelected(!PersonPre.isInCustom() && PersonPre.getNextTime() == 60);
        sixTick.setVisibility(!PersonPre.isInCustom() && PersonPre.getNextTime() == 60 ? View.VISIBLE : View.GONE);
        ninetyEnd.setSelected(PersonPre.isInCustom());
        customTick.setVisibility(PersonPre.isInCustom() ? View.VISIBLE : View.GONE);
        if (PersonPre.isInCustom()) {
            // A custom value is shown after the custom-start label, in the stored minutes.
            ninetyEnd.setText(String.format("%s%s", getString(R.string.custom_start), String.valueOf(PersonPre.getNextTime())));
        } else {
            ninetyEnd.setText(getString(R.string.custom));
        }
    }

    /**
     * Builds the custom timer popup once: an hour wheel and a minute wheel themed by the dark
     * flag; confirm stores the total minutes as a custom timer.
     */
    public final void setupTimePicker() {
        timePopup = new PopupWindows(this);
        View contentView = timePopup.initPopupWindow(R.layout.pop_read_change_time);
        SkinManager.getInstance().injectSkin(contentView);
        List<String> times = new ArrayList<>();
        List<String> secs = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            times.add(formatTwoDigits(i));
        }
        for (int i = 0; i < 60; i++) {
            secs.add(formatTwoDigits(i));
        }
        startTimeWheel = contentView.findViewById(R.id.start_time_choose);
        endTimeWheel = contentView.findViewById(R.id.end_time_choose);
        TextView tip = contentView.findViewById(R.id.custom_text);
        tip.setText(String.format("%s,%s : %s", getString(R.string.custom_time).replace("：", ""),
                getString(R.string.hour), getString(R.string.minute)));
        startTimeWheel.setItemTextColor(ContextCompat.getColor(
                this,
                PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        startTimeWheel.setSelectedItemTextColor(ContextCompat.getColor(
                this,
                PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        endTimeWheel.setItemTextColor(ContextCompat.getColor(
                this,
                PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        endTimeWheel.setSelectedItemTextColor(ContextCompat.getColor(
                this,
                !PersonPre.getDark() ? R.color.main_text_light : R.color.main_text_dark));
        startTimeWheel.setData(times);
        endTimeWheel.setData(secs);
        // The hour wheel starts at position 1, so the default custom value is 60 minutes.
        startTimeWheel.setSelectedItemPosition(1);
        contentView.findViewById(R.id.confirm_button).setSelected(true);
        contentView.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePopup.dismiss();
            }
        });
        contentView.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wheel positions equal their values, so hours*60 + minutes gives minutes.
                // Example: 1 and 30 give 90.
                int sum = startTimeWheel.getCurrentItemPosition() * 60
                        + endTimeWheel.getCurrentItemPosition();
                PersonPre.saveIsInCustom(true);
                PersonPre.saveNextTime(sum);
                updateTimeOptions();
                voiceBinder.restartTimer();
                timePopup.dismiss();
            }
        });
    }

    /**
     * Pads 0..9 with a leading zero, e.g. 7 gives "07", for the wheel labels.
     */
    public final String formatTwoDigits(int value) {
        if (value < 10) {
            return "0" + value;
        }
        return String.valueOf(value);
    }

    /**
     * Restores the plain theme from the dark flag and stored style colour, then rebinds every row
     * so verse colours follow.
     */
    public final void applyLightTheme() {
        simpleTheme.setSelected(true);
        topOnLine.setVisibility(View.VISIBLE);
        simpleTick.setVisibility(View.VISIBLE);
        filterTheme.setSelected(false);
        filterTick.setVisibility(View.GONE);
        readLastRecord.setBackgroundResource(PersonPre.getDark() ? R.drawable.last_record_shape_dark : R.drawable.last_record_shape_light);
        readLastRecord.setTextColor(ContextCompat.getColor(VerReadActivity.this,
                PersonPre.getDark() ? R.color.read_main_dark : UIUtils.getColorId(VerReadActivity.this, "read_main_" + PersonPre.getStyleColor())));
        readTitle.setTextColor(ContextCompat.getColor(VerReadActivity.this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        allBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_bg_dark : R.drawable.common_bg_light);
        pagerContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.back_gray_dark : R.drawable.back_gray_light);
        downloadManagerText.setTextColor(ContextCompat.getColor(VerReadActivity.this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        downImg.setImageResource(PersonPre.getDark() ? R.drawable.download_dark : R.drawable.download_light);
        playedTime.setTextColor(ContextCompat.getColor(VerReadActivity.this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        musicTime.setTextColor(ContextCompat.getColor(VerReadActivity.this, !PersonPre.getDark() ? R.color.text_gray_light : R.color.text_gray_dark));
        exitText.setTextColor(ContextCompat.getColor(VerReadActivity.this, !PersonPre.getDark() ? R.color.main_text_light : R.color.main_text_dark));
        setBottomContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_bg_dark : R.drawable.common_bg_light);
        playProgress.setVisibility(View.VISIBLE);
        filterProgress.setVisibility(View.GONE);
        hideVoice.setImageResource(PersonPre.getDark() ? R.drawable.public_dark : R.drawable.public_light);
        personPlayPro.setBackgroundResource(!PersonPre.getDark() ? R.drawable.common_bg_light : R.drawable.common_bg_dark);
        setImg.setImageResource(PersonPre.getDark() ? R.drawable.option_select_dark : UIUtils.getResId(VerReadActivity.this, "option_select_" + PersonPre.getStyleColor()));
        setText.setTextColor(ContextCompat.getColorStateList(this, PersonPre.getDark() ? R.color.option_select_color_dark : UIUtils.getColorId(VerReadActivity.this, "option_select_color_" + PersonPre.getStyleColor())));
        exitIcon.setImageResource(PersonPre.getDark() ? R.drawable.home_exit_dark : R.drawable.home_exit_light);
        playToFront.setImageResource(PersonPre.getDark() ? R.drawable.thelast_dark :  R.drawable.thelast_light);
        playToNext.setImageResource(PersonPre.getDark() ? R.drawable.thenext_dark :  R.drawable.thenext_light);
        playPause.setImageResource(PersonPre.getDark() ? R.drawable.play_pause_dark :  R.drawable.play_pause_light);
        topFLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
        bottomFLine.setBackgroundResource(!PersonPre.getDark() ? R.drawable.line_color_light : R.drawable.line_color_dark);
        readLineAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the filter theme's white and dark forms, applies the option colours for the current
     * panel state, then rebinds every row.
     */
    public final void applyDarkTheme() {
        simpleTheme.setSelected(false);
        simpleTick.setVisibility(View.GONE);
        filterTheme.setSelected(true);
        filterTick.setVisibility(View.VISIBLE);
        pagerContainer.setBackgroundColor(Color.TRANSPARENT);
        readTitle.setTextColor(Color.WHITE);
        downloadManagerText.setTextColor(Color.WHITE);
        hideVoice.setImageResource(R.drawable.idea_page_close_light);
        downImg.setImageResource(R.drawable.download_dark);
        topOnLine.setVisibility(View.GONE);
        readLastRecord.setBackgroundResource(R.drawable.last_record_shape_dark);
        readLastRecord.setTextColor(ContextCompat.getColor(VerReadActivity.this, R.color.read_main_dark));
        applyOptionColors();

        readLineAdapter.notifyDataSetChanged();
    }

    /**
     * Last cid % 10 used for the filter background; -1 forces the first update in onReadTime.
     */
    public int lastThemeIndex = -1;

    /**
     * Rebuilds highlight, chapter list, mode controls, timer options, scroll position, play
     * button, progress range and title from current state; reloadData and the bible change in
     * onActivityResult call it.
     */
    public final void refreshReadInfo() {
        // Above state 0 a reading exists, so the playing verse is rebuilt before the list is
        // refilled.
        if (voiceBinder.getPlaybackState() > 0) {
            int verse = -1;
            if (isInVoiceMode()) {
                // The segment holding the player's position gives the verse, as in onReadTime.
                int time = (int) (StarrySky.with().getPlayingPosition() / 1000);
                for (int i = 0; i < getAudioTimes().size(); i++) {
                    if (getAudioTimes().get(i).getStart() <= time && getAudioTimes().get(i).getEnd() > time) {
                        verse = getAudioTimes().get(i).getId() - 1;
                    }
                }
            } else {
                // The other mode reports its verse index directly from the binder.
                verse = voiceBinder.getProgressIndex();
            }
            // No matching segment leaves verse -1, which no verse index equals, so nothing is
            // highlighted.
            playingVerseKey = getChapter() + "%" + verse;
        }
        playedTime.setText("00:00");
        fillChapterList();
        applyPlayMode();
        updateTimeOptions();
        layoutManager.scrollToPosition(toDisplayNum(getChapter()));
        playPause.setSelected(voiceBinder.getPlaybackState() != 2);
        if (isInVoiceMode()) {
            // The stored reading time for the first visible chapter is the fallback length when
            // the player has no duration.
            int time = getReadDao().getReadTime(getBibleId(), getAudioId(), toRawNum(layoutManager.findFirstVisibleItemPosition()));
            if (voiceBinder.getPlaybackState() > 0) {
                // Durations above 0 are milliseconds and are divided by 1000 to match the seconds
                // used by the bar.
                playProgress.setMax(StarrySky.with().getDuration() > 0 ? (int) (StarrySky.with().getDuration() / 1000) : time);
                musicTime.setText(DateStampUtils.formatUnixTime1(
                        (StarrySky.with().getDuration() > 0 ? (int) (StarrySky.with().getDuration() / 1000) : time) * 1000, "mm:ss"));
            } else {
                playProgress.setMax(time);
                musicTime.setText(DateStampUtils.formatUnixTime1(time * 1000, "mm:ss"));
            }
        }
        readTitle.setText(String.format("%s %s", getPositionData2().getBn(), getChapterTitle(getPositionData2().getCid())));
    }

}
