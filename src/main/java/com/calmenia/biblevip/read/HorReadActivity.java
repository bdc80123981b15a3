/*
 * Drives a horizontal reading screen where each ViewPager page is one chapter, shown by a
 * HorReadFragment, and where the chapter can be played either as recorded audio (voice mode, per
 * isInVoiceMode) or through a second path with its own voice list, speed and loop settings. The
 * pager and the base activity's current chapter are kept in step both ways. A user swipe calls
 * changeChapter. When the base moves the chapter itself (onPageChange, onComplete, reloadData),
 * pageSelectSuppressed is set before the pager moves, so the listener skips the second chapter
 * change. Playback callbacks (onReadTime, onReadStateChange, onPrepared) update the progress bars,
 * time labels and the highlighted verse in every attached fragment. Theme, speed, loop type, sleep
 * timer and the last-read record are stored through PersonPre and re-applied by applyReadMode,
 * updateLoopButtons, refreshTimerState and the two theme methods.
 */
package com.calmenia.biblevip.read;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;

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
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_voice_play)
public class HorReadActivity extends BaseReadActivity {
    @ViewInject(R.id.hor_read_type)
    public TextView horReadTypeText;

    @ViewInject(R.id.set_show_cover)
    public ImageView showCoverImage;

    @ViewInject(R.id.hide_voice)
    public ImageView hideVoiceImage;

    @ViewInject(R.id.all_back)
    public FrameLayout allBackContainer;

    @ViewInject(R.id.pager_container)
    public FrameLayout pagerContainer;

    @ViewInject(R.id.play_to_front)
    public ImageView frontImage;

    @ViewInject(R.id.play_to_next)
    public ImageView nextImage;

    @ViewInject(R.id.exit_icon)
    public ImageView exitIcon;

    @ViewInject(R.id.exit_text)
    public TextView exitText;

    @ViewInject(R.id.down_img)
    public ImageView downImage;

    @ViewInject(R.id.set_bottom_container)
    public FrameLayout bottomContainer;

    @ViewInject(R.id.filter_theme)
    public TextView filterThemeText;

    @ViewInject(R.id.simple_theme)
    public TextView simpleThemeText;

    @ViewInject(R.id.top_f_line)
    public View topLine;

    @ViewInject(R.id.bottom_f_line)
    public View bottomLine;

    @ViewInject(R.id.person_read_tick)
    public ImageView personReadTick;

    @ViewInject(R.id.ai_read_tick)
    public ImageView aiReadTick;

    @ViewInject(R.id.filter_tick)
    public ImageView filterTick;
    @ViewInject(R.id.simple_tick)
    public ImageView simpleTick;
    @ViewInject(R.id.read_title)
    public TextView titleText;
    @ViewInject(R.id.custom_tick)
    public ImageView customTick;
    @ViewInject(R.id.set_container)
    public LinearLayout setContainer;
    @ViewInject(R.id.six_tick)
    public ImageView sixTick;
    @ViewInject(R.id.speed_container)
    public LinearLayout speedContainer;
    @ViewInject(R.id.thirty_tick)
    public ImageView thirtyTick;
    @ViewInject(R.id.speed_text)
    public TextView speedText;
    @ViewInject(R.id.no_tick)
    public ImageView noTick;
    @ViewInject(R.id.size_change)
    public SeekBar sizeSeekBar;
    @ViewInject(R.id.verse_container)
    public FrameLayout verseContainer;
    @ViewInject(R.id.no_read_time)
    public TextView noReadTimeText;
    @ViewInject(R.id.verse_tick)
    public ImageView verseTick;
    @ViewInject(R.id.thirty_end)
    public TextView thirtyEndText;
    @ViewInject(R.id.chapter_tick)
    public ImageView chapterTick;
    @ViewInject(R.id.sixty_end)
    public TextView sixtyEndText;
    @ViewInject(R.id.book_tick)
    public ImageView bookTick;
    @ViewInject(R.id.bible_tick)
    public ImageView bibleTick;
    @ViewInject(R.id.normal_container)
    public LinearLayout normalContainer;
    @ViewInject(R.id.play_pause)
    public ImageView playPauseIcon;
    @ViewInject(R.id.down_voice)
    public TextView downVoiceText;
    /**
     * Adapter for the voice list when not in voice mode. It shares voiceList with personAdapter,
     * and applyReadMode attaches whichever one the current mode needs. Selection is by list
     * position, and that position is what gets saved with saveAltoReadType.
     */
    public AudioSelectAdapter altoAdapter;
    @ViewInject(R.id.down_container)
    public LinearLayout downContainer;
    @ViewInject(R.id.filter_progress)
    public SeekBar filterProgressBar;
    @ViewInject(R.id.ninety_end)
    public TextView ninetyEndText;
    @ViewInject(R.id.single_loop)
    public TextView singleLoopText;
    /**
     * Time in milliseconds of the last point_follow tap that was acted on. A tap arriving within
     * 1500 ms of it is ignored.
     */
    public long lastClickTime;
    @ViewInject(R.id.chapter_loop)
    public TextView chapterLoopText;
    @ViewInject(R.id.book_loop)
    public TextView bookLoopText;
    /**
     * Wall-clock milliseconds captured once in initWidget.
     */
    public long startTime;
    @ViewInject(R.id.bible_loop)
    public TextView bibleLoopText;
    /**
     * Hour wheel of the custom timer popup, filled with "00" to "23" in initWidget. Its selected
     * position is multiplied by 60 when the timer is confirmed.
     */
    public WheelPicker startTimePicker;
    @ViewInject(R.id.played_time)
    public TextView playedTimeText;
    /**
     * Minute wheel of the custom timer popup, filled with "00" to "59". Its selected position is
     * added as minutes to the hour wheel's value.
     */
    public WheelPicker endTimePicker;
    @ViewInject(R.id.music_time)
    public TextView musicTimeText;
    /**
     * Built once in initWidget from pop_read_change_time. The ninety_end button shows it at the
     * bottom of the screen, and its cancel and confirm buttons dismiss it.
     */
    public PopupWindows timerPopup;
    /**
     * Replaced by a new instance each time reloadData or setupPager runs. Fragments from the old
     * instance are discarded along with it.
     */
    public ReadPagerAdapter pagerAdapter;
    @ViewInject(R.id.play_progress)
    public SeekBar playProgressBar;
    @ViewInject(R.id.person_play_pro)
    public FrameLayout personPlayContainer;
    @ViewInject(R.id.set_img)
    public ImageView setImage;
    @ViewInject(R.id.set_text)
    public TextView setLabel;
    @ViewInject(R.id.read_pager)
    public ViewPager readPager;
    @ViewInject(R.id.read_last_record)
    public TextView readLastRecord;
    @ViewInject(R.id.download_manager)
    public TextView downloadManagerText;
    @ViewInject(R.id.person_read)
    public TextView personReadText;
    @ViewInject(R.id.ai_read)
    public TextView aiReadText;
    @ViewInject(R.id.voice_list)
    public RecyclerView voiceList;
    /**
     * Adapter for the voice list in voice mode. applyReadMode fills it from getAudios and selects
     * by audio id, not by position.
     */
    public AudioSelectAdapter personAdapter;
    /**
     * Mirrors sizeSeekBar's progress so the plus and minus buttons can step it. applyReadMode
     * reloads it from the stored speed of the current mode. The seek bar's max is 275, so the
     * intended range is 0 to 275.
     */
    public int speedProgress = 0;
    /**
     * When true, the next onPageSelected only refreshes the filter background and clears the flag;
     * it does not change chapter. It starts true, so the first page selection after the adapter is
     * attached is absorbed as well.
     */
    public boolean pageSelectSuppressed = true;

    /**
     * Called after the base activity has moved to another chapter. The title, pager position and
     * mode controls are re-synced to getChapter(). In voice mode this is done directly. Otherwise
     * the same work is posted with runOnUiThread, and the suppression flag is raised before moving
     * the pager so the resulting onPageSelected does not call changeChapter a second time.
     */
    @Override
    public void onPageChange() {
        super.onPageChange();
        if (isInVoiceMode()) {
            // The title is the book name from getPositionData2 followed by the chapter title for
            // its chapter id, joined by one space.
            titleText.setText(String.format("%s %s", getPositionData2().getBn(), getChapterTitle(getPositionData2().getCid())));
            // The pager is only moved when its page differs from the display position of the
            // base's chapter. The conversion between chapter index and page goes through
            // toDisplayNum and toRawNum.
            if (readPager.getCurrentItem() != toDisplayNum(getChapter())) {
                readPager.setCurrentItem(toDisplayNum(getChapter()));
            }
            applyReadMode();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleText.setText(String.format("%s %s", getPositionData2().getBn(), getChapterTitle(getPositionData2().getCid())));
                    if (readPager.getCurrentItem() != toDisplayNum(getChapter())) {
                        pageSelectSuppressed = true;
                        readPager.setCurrentItem(toDisplayNum(getChapter()));
                    }
                    applyReadMode();
                }
            });
        }
    }

    /**
     * Rebuilds the screen after the base reloads its data. The steps run in this order: mode
     * controls, play icon and timing labels, title, then a fresh pager adapter and listener. The
     * pager then jumps to the current chapter, verse highlighting is synced, the last-read banner
     * is worked out, the download button is toggled, and finally the filter background is applied
     * after a short delay.
     */
    @Override
    public void reloadData() {
        super.reloadData();
        applyReadMode();
        // The play icon is selected for every playback state except 2. The same rule is used in
        // onReadTime, onReadStateChange and setupPager.
        playPauseIcon.setSelected(voiceBinder.getPlaybackState() != 2);
        playedTimeText.setText("00:00");
        if (isInVoiceMode()) {
            if (voiceBinder.getPlaybackState() > 0) {
                // getCurrentTime is passed in seconds here; the label multiplies it by 1000 before
                // formatting. The progress listeners undo this with seekTo(progress * 1000), so
                // both bars must keep their max in seconds.
                playProgressBar.setMax(getCurrentTime());
                filterProgressBar.setMax(getCurrentTime());
                musicTimeText.setText(DateStampUtils.formatUnixTime1(getCurrentTime() * 1000, "mm:ss"));
            } else {
                playProgressBar.setMax(getCurrentTime());
                filterProgressBar.setMax(getCurrentTime());
                musicTimeText.setText(DateStampUtils.formatUnixTime1(getCurrentTime() * 1000, "mm:ss"));
            }
        }
        titleText.setText(String.format("%s %s", getPositionData2().getBn(), getChapterTitle(getPositionData2().getCid())));

        // A new adapter is created on every reload so pages are rebuilt for the current chapter
        // count and bible.
        pagerAdapter = new ReadPagerAdapter(getSupportFragmentManager());
        readPager.setAdapter(pagerAdapter);
        readPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Programmatic moves land here. Only the filter background is refreshed, for the
                // chapter already chosen by the base, and no chapter change is requested.
                if (pageSelectSuppressed) {
                    pageSelectSuppressed = false;
                    if (PersonPre.getReadStyleBack()) {
                        allBackContainer.setBackgroundResource(UIUtils.getResId(HorReadActivity.this, "filter" + getPositionData2().getCid() % 10));
                    }
                    return;
                }
                downContainer.setVisibility(View.GONE);
                // pendingVerse is set by a tap on the last-read banner when the saved chapter is
                // on another page. A value above 0 jumps to that verse inside the new chapter and
                // is then reset to -1. A pending value of 0 falls through to a plain
                // changeChapter.
                if (pendingVerse > 0) {
                    changeChapterAndPosition(toRawNum(position), pendingVerse);
                    pendingVerse = -1;
                } else
                    changeChapter(toRawNum(position));
                // The background image name is "filter" plus the chapter id modulo 10, so chapter
                // id 23 selects "filter3". This keeps the set to ten images that repeat across
                // chapters.
                if (PersonPre.getReadStyleBack()) {
                    allBackContainer.setBackgroundResource(UIUtils.getResId(HorReadActivity.this, "filter" + getPositionData2().getCid() % 10));
                }
                titleText.setText(String.format("%s %s", getPositionData2().getBn(), getChapterTitle(getPositionData2().getCid())));
                // Outside voice mode, a swipe leaves the play icon unselected after the chapter
                // change.
                if (!isInVoiceMode()) {
                    playPauseIcon.setSelected(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The flag is raised before this programmatic jump so the listener just attached does not
        // treat it as a user swipe.
        pageSelectSuppressed = true;
        readPager.setCurrentItem(toDisplayNum(getChapter()));
        // Only when playback is not idle (state above 0) do the attached fragments get a highlight
        // for the current page's chapter. Voice mode passes -1 here. The other mode passes the
        // binder's progress index.
        if (voiceBinder.getPlaybackState() > 0) {
            int sp = -1;
            if (!isInVoiceMode()) {
                sp = voiceBinder.getProgressIndex();
            }
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof HorReadFragment) {
                    ((HorReadFragment) fragment).syncSelection(toRawNum(readPager.getCurrentItem()), sp);
                }
            }
        }
        // The banner needs a stored record, an idle player (state 0) and a record for the bible
        // being read. The record has the form bibleId%chapterIndex with an optional %part, and it
        // is split on "%".
        if (!TextUtils.isEmpty(PersonPre.getLastReadRecord()) && voiceBinder.getPlaybackState() == 0) {
            String[] strings = PersonPre.getLastReadRecord().split("%");
            if (strings[0].equals(PersonPre.getReadingBibleId())) {
                readLastRecord.setVisibility(View.VISIBLE);
                // The second field is the chapter index. getPositionData turns it into the book
                // name and chapter id for the banner text.
                int nowChapterIndex = Integer.parseInt(strings[1]);
                VersesDto dto = getReadDao().getPositionData(getBibleId(), nowChapterIndex);
                String show = String.format("%s %s %s", getString(R.string.last_play_record), dto.getBn(), getChapterTitle(dto.getCid()));
                int part = 0;
                if (strings.length > 2)
                    part = Integer.parseInt(strings[2]);
                // The optional third field is the exit position written by the out_read button:
                // currentTime in milliseconds in voice mode, or the raw read time otherwise. The
                // 200 cut-off decides which kind it is. In voice mode "B%12%65000" gets its time
                // appended, while "B%12%3" is rewritten to "B%12". Outside voice mode "B%12%3"
                // shows verse 4 (part + 1), while "B%12%65000" is rewritten. A rewritten record is
                // still shown with the chapter only on this pass.
                if (part > 0) {
                    if (isInVoiceMode()) {
                        if (part < 200) {
                            PersonPre.saveLastReadRecord(strings[0] + "%" + strings[1]);
                        } else {
                            show += " " + DateStampUtils.formatUnixTime1(part, "mm:ss");
                        }
                    } else {
                        if (part > 200) {
                            PersonPre.saveLastReadRecord(strings[0] + "%" + strings[1]);
                        } else {
                            show += " " + getString(R.string.verse_text, String.valueOf(part + 1));
                        }
                    }
                }
                readLastRecord.setText(show);
            }
        }
        if (isInVoiceMode()) {
            // The local file path is built from the book id, chapter id and voice type. The
            // download button is hidden while playback state is 2 or when the chapter's audio file
            // already exists; otherwise it is shown. Outside voice mode it is always hidden.
            File file = new File(DownloadUtils.getMusicDownPath(getPositionData2().getBid(), getPositionData2().getCid(), PersonPre.getPersonReadVoiceType()));
            if (voiceBinder.getPlaybackState() == 2 || file.exists()) {
                downContainer.setVisibility(View.GONE);
            } else {
                downContainer.setVisibility(View.VISIBLE);
            }
        } else {
            downContainer.setVisibility(View.GONE);
        }
        // With the filter theme stored, the chapter background and applyDarkTheme run 100 ms later
        // on the UI thread. applyDarkTheme refreshes whichever HorReadFragments the fragment
        // manager holds at that moment.
        if (PersonPre.getReadStyleBack()) {
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            allBackContainer.setBackgroundResource(UIUtils.getResId(HorReadActivity.this, "filter" + getPositionData2().getCid() % 10));
                            applyDarkTheme();
                        }
                    });
                }
            }, 100L);
        }
    }

    /**
     * Applies the filter theme. It marks the filter option, makes the pager background
     * transparent, switches title, download and record colours to their dark or white variants,
     * and reapplies the bottom panel. Every attached HorReadFragment then refreshes its list. It
     * does not set allBackContainer itself; callers set the "filter" image first.
     */
    public final void applyDarkTheme() {
        simpleThemeText.setSelected(false);
        simpleTick.setVisibility(View.GONE);
        filterThemeText.setSelected(true);
        filterTick.setVisibility(View.VISIBLE);
        pagerContainer.setBackgroundColor(0);
        titleText.setTextColor(Color.WHITE);
        downloadManagerText.setTextColor(Color.WHITE);
        downImage.setImageResource(R.drawable.download_dark);
        hideVoiceImage.setImageResource(R.drawable.idea_page_close_light);
        readLastRecord.setBackgroundResource(R.drawable.last_record_shape_dark);
        readLastRecord.setTextColor(ContextCompat.getColor(this, R.color.read_main_dark));
        applyPanelColors();

        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HorReadFragment) {
                ((HorReadFragment) fragment).refreshList();
            }
        }
    }

    /**
     * Colours the bottom panel. The result depends on whether the settings panel (setContainer) is
     * open, so it must be called again whenever that panel opens or closes under the filter theme.
     * Open: colours follow PersonPre.getDark and the style colour, and playProgressBar is shown.
     * Closed: every control takes its dark variant over a transparent background, and
     * filterProgressBar replaces playProgressBar.
     */
    public final void applyPanelColors() {
        if (setContainer.getVisibility() == View.VISIBLE) {
            playedTimeText.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            musicTimeText.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            exitText.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            bottomContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_bg_dark : R.drawable.common_bg_light);
            playProgressBar.setVisibility(View.VISIBLE);
            filterProgressBar.setVisibility(View.GONE);
            personPlayContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_bg_dark : R.drawable.common_bg_light);
            // Resource names are built at run time, for example "option_select_" plus the stored
            // style colour, and looked up through UIUtils.getResId. A style colour with no
            // matching resource name is not checked here.
            setImage.setImageResource(PersonPre.getDark() ? R.drawable.option_select_dark : UIUtils.getResId(this, "option_select_" + PersonPre.getStyleColor()));
            setLabel.setTextColor(ContextCompat.getColorStateList(this, PersonPre.getDark() ? R.color.option_select_color_dark : UIUtils.getColorId(this, "option_select_color_" + PersonPre.getStyleColor())));
            exitIcon.setImageResource(PersonPre.getDark() ? R.drawable.home_exit_dark : R.drawable.home_exit_light);
            frontImage.setImageResource(PersonPre.getDark() ? R.drawable.thelast_dark : R.drawable.thelast_light);
            nextImage.setImageResource(PersonPre.getDark() ? R.drawable.thenext_dark : R.drawable.thenext_light);
            playPauseIcon.setImageResource(PersonPre.getDark() ? R.drawable.play_pause_dark : R.drawable.play_pause_light);
            topLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
            bottomLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);

        } else {
            topLine.setBackgroundResource(R.drawable.line_color_dark);
            bottomLine.setBackgroundResource(R.drawable.line_color_dark);
            playedTimeText.setTextColor(ContextCompat.getColor(this, R.color.text_gray_dark));
            musicTimeText.setTextColor(ContextCompat.getColor(this, R.color.text_gray_dark));
            exitText.setTextColor(ContextCompat.getColor(this, R.color.main_text_dark));
            playProgressBar.setVisibility(View.GONE);
            filterProgressBar.setVisibility(View.VISIBLE);
            bottomContainer.setBackgroundColor(0);
            personPlayContainer.setBackgroundColor(0);
            setImage.setImageResource(R.drawable.option_select_dark);
            setLabel.setTextColor(ContextCompat.getColorStateList(this, R.color.option_select_color_dark));
            exitIcon.setImageResource(R.drawable.home_exit_dark);
            frontImage.setImageResource(R.drawable.thelast_dark);
            nextImage.setImageResource(R.drawable.thenext_dark);
            playPauseIcon.setImageResource(R.drawable.play_pause_dark);
        }
    }

    /**
     * Applies the simple theme. It marks the simple option and colours every panel control from
     * PersonPre.getDark and the stored style colour. It sets allBackContainer and pagerContainer
     * to plain backgrounds in place of the filter image, and shows playProgressBar. Every attached
     * HorReadFragment then refreshes its list.
     */
    public final void applyLightTheme() {
        simpleThemeText.setSelected(true);
        simpleTick.setVisibility(View.VISIBLE);
        filterThemeText.setSelected(false);
        filterTick.setVisibility(View.GONE);
        readLastRecord.setBackgroundResource(PersonPre.getDark() ? R.drawable.last_record_shape_dark : R.drawable.last_record_shape_light);
        readLastRecord.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.read_main_dark : UIUtils.getColorId(this, "read_main_" + PersonPre.getStyleColor())));

        titleText.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        allBackContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_bg_dark : R.drawable.common_bg_light);
        pagerContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.back_gray_dark : R.drawable.back_gray_light);
        downloadManagerText.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        downImage.setImageResource(PersonPre.getDark() ? R.drawable.download_dark : R.drawable.download_light);
        playedTimeText.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        musicTimeText.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        exitText.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        bottomContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_bg_dark : R.drawable.common_bg_light);
        playProgressBar.setVisibility(View.VISIBLE);
        filterProgressBar.setVisibility(View.GONE);
        hideVoiceImage.setImageResource(PersonPre.getDark() ? R.drawable.public_dark : R.drawable.public_light);
        personPlayContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_bg_dark : R.drawable.common_bg_light);
        setImage.setImageResource(PersonPre.getDark() ? R.drawable.option_select_dark : UIUtils.getResId(this, "option_select_" + PersonPre.getStyleColor()));
        setLabel.setTextColor(ContextCompat.getColorStateList(this, PersonPre.getDark() ? R.color.option_select_color_dark : UIUtils.getColorId(this, "option_select_color_" + PersonPre.getStyleColor())));
        exitIcon.setImageResource(PersonPre.getDark() ? R.drawable.home_exit_dark : R.drawable.home_exit_light);
        frontImage.setImageResource(PersonPre.getDark() ? R.drawable.thelast_dark : R.drawable.thelast_light);
        nextImage.setImageResource(PersonPre.getDark() ? R.drawable.thenext_dark : R.drawable.thenext_light);
        playPauseIcon.setImageResource(PersonPre.getDark() ? R.drawable.play_pause_dark : R.drawable.play_pause_light);
        topLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
        bottomLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HorReadFragment) {
                ((HorReadFragment) fragment).refreshList();
            }
        }
    }

    /**
     * One-time setup after the base widgets exist. It sets the initial selection states, tints the
     * two seek bars, creates both voice adapters on the shared list and shows the stored timer
     * choice. It then wires the seek bars and adapter clicks and builds the custom timer popup
     * with its two wheels.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        startTime = System.currentTimeMillis();
        playPauseIcon.setSelected(true);
        horReadTypeText.setSelected(true);
        simpleThemeText.setSelected(true);
        simpleTick.setVisibility(View.VISIBLE);
        filterTick.setVisibility(View.GONE);
        // Each seek bar gets its own drawable instance, dark or chosen by style colour. Copying
        // the old drawable's bounds keeps the new one drawn at the same size until the next
        // layout.
        Drawable playDrawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.seekbar_under_dark : UIUtils.getResId(this, "seekbar_under_" + PersonPre.getStyleColor()));
        playDrawable.setBounds(playProgressBar.getProgressDrawable().getBounds());
        playProgressBar.setProgressDrawable(playDrawable);
        Drawable drawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.seekbar_under_dark : UIUtils.getResId(this, "seekbar_under_" + PersonPre.getStyleColor()));
        drawable.setBounds(sizeSeekBar.getProgressDrawable().getBounds());
        sizeSeekBar.setProgressDrawable(drawable);
        altoAdapter = new AudioSelectAdapter(voiceList);
        personAdapter = new AudioSelectAdapter(voiceList);
        voiceList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        refreshTimerState();
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Speed is applied only when the drag ends, not on every progress change. Either
                // branch also hides the last-read banner.
                int progress = seekBar.getProgress();
                // The speed label comes from NumSetUtils.speedText, as in applyReadMode. In voice
                // mode the change goes through changeSpeed. Otherwise it is stored
                // with saveAltoSpeed and the binder re-reads it.
                String speed = NumSetUtils.speedText(progress);
                if (isInVoiceMode()) {
                    speedText.setText(getString(R.string.speed_text, speed));
                    changeSpeed(progress);
                } else {
                    speedText.setText(getString(R.string.speed_text, speed));
                    PersonPre.saveAltoSpeed(progress);
                    voiceBinder.changeAltoSpeed();
                }
                readLastRecord.setVisibility(View.GONE);
            }
        });
        playProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e(logTag4, "onStopTrackingTouch: " + seekBar.getProgress());
                // Progress is in seconds, matching the max set from getCurrentTime, so it is
                // multiplied by 1000 for the player's seekTo.
                StarrySky.with().seekTo(seekBar.getProgress() * 1000, true);
            }
        });
        filterProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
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
        altoAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup viewGroup, View view, int position) {
                // The tapped position is selected in the list, saved as the stored voice type, and
                // applied through switchVoice.
                altoAdapter.selectByPosition(position);
                PersonPre.saveAltoReadType(position);
                voiceBinder.switchVoice();
            }
        });
        personAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup viewGroup, View view, int position) {
                // Selection here is by the item's id. The id is stored as the default only when
                // this screen shows the bible currently being read. switchAudio is called with the
                // id in every case.
                personAdapter.selectById(personAdapter.getItem(position).getId());
                if (getBibleId().equals(PersonPre.getReadingBibleId())) {
                    PersonPre.savePersonReadType(personAdapter.getItem(position).getId());
                }
                switchAudio(personAdapter.getItem(position).getId());
            }
        });
        // Both wheels get two-digit labels from formatVerseNumber, giving "00" to "23" for hours
        // and "00" to "59" for minutes.
        List<String> hour = new ArrayList<>();
        List<String> minus = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hour.add(formatVerseNumber(i));
        }
        for (int i = 0; i < 60; i++) {
            minus.add(formatVerseNumber(i));
        }
        timerPopup = new PopupWindows(this);
        View view = timerPopup.initPopupWindow(R.layout.pop_read_change_time);
        SkinManager.getInstance().injectSkin(view);
        startTimePicker = view.findViewById(R.id.start_time_choose);
        endTimePicker = view.findViewById(R.id.end_time_choose);
        TextView title = view.findViewById(R.id.custom_text);
        // The popup title joins the custom_time text, with any full-width colon removed, and the
        // hour and minute labels.
        title.setText(String.format("%s,%s : %s", getString(R.string.custom_time).replace("：", ""), getString(R.string.hour), getString(R.string.minute)));
        startTimePicker.setItemTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        startTimePicker.setSelectedItemTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        endTimePicker.setItemTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        endTimePicker.setSelectedItemTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        startTimePicker.setData(hour);
        endTimePicker.setData(minus);
        // The hour wheel starts on position 1, so confirming without scrolling stores 1 * 60 + 0 =
        // 60 minutes.
        startTimePicker.setSelectedItemPosition(1);
        view.findViewById(R.id.confirm_button).setSelected(true);
        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timerPopup.dismiss();
            }
        });
        view.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is stored in minutes: hour position times 60 plus minute position. For
                // example, 1 hour and 30 minutes gives 90. It is saved as a custom value, shown
                // through refreshTimerState and restarted on the binder.
                int startEndNum = startTimePicker.getCurrentItemPosition() * 60 + endTimePicker.getCurrentItemPosition();
                PersonPre.saveIsInCustom(true);
                PersonPre.saveNextTime(startEndNum);
                refreshTimerState();
                voiceBinder.restartTimer();
                timerPopup.dismiss();
            }
        });
    }

    /**
     * Pads to two digits for the wheel labels: 7 gives "07" and 12 gives "12". Only values from 0
     * to 59 are passed in here.
     */
    public final String formatVerseNumber(int i) {
        if (i < 10)
            return "0" + i;
        else
            return String.valueOf(i);
    }

    /**
     * xUtils routes clicks on every listed id to this handler, which branches on the view id.
     */
    @Event({R.id.point_follow, R.id.hide_voice, R.id.choose, R.id.filter_theme, R.id.simple_theme, R.id.single_loop, R.id.chapter_loop, R.id.bible_loop, R.id.book_loop, R.id.thirty_end, R.id.sixty_end, R.id.ninety_end, R.id.minus_size, R.id.plus_size, R.id.no_read_time, R.id.play_pause,
            R.id.play_to_front, R.id.play_to_next, R.id.out_read, R.id.download_manager, R.id.read_last_record, R.id.down_container, R.id.set_show_cover, R.id.read_title, R.id.person_read, R.id.ai_read})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.point_follow:
                // Debounced to 1500 ms. The read voice mode flag is saved as true before starting
                // VerReadActivity, and this activity is then finished.
                if (System.currentTimeMillis() - lastClickTime < 1500)
                    return;
                lastClickTime = System.currentTimeMillis();
                PersonPre.saveReadVoiceMode(true);
                startActivityClass(VerReadActivity.class);
                finish();
                break;
            case R.id.hide_voice:
                finish();
                // no break: also toggles the settings panel
            case R.id.choose:
            // Toggles the settings panel and its cover together. The label switches between the
            // set and complete strings, and the label and icon selection follow. Under the filter
            // theme applyPanelColors is rerun because its colours depend on the panel's
            // visibility.
            case R.id.set_show_cover:
                if (setContainer.getVisibility() == View.VISIBLE) {
                    setContainer.setVisibility(View.GONE);
                    showCoverImage.setVisibility(View.GONE);
                    setLabel.setText(getString(R.string.set));
                    setLabel.setSelected(false);
                    setImage.setSelected(false);
                } else {
                    setContainer.setVisibility(View.VISIBLE);
                    showCoverImage.setVisibility(View.VISIBLE);
                    setLabel.setText(getString(R.string.complete));
                    setImage.setSelected(true);
                    setLabel.setSelected(true);
                }
                if (PersonPre.getReadStyleBack()) {
                    applyPanelColors();
                }
                break;
            case R.id.out_read:
                // When idle, the activity finishes and the binder is cleared. Otherwise reading
                // stops and the record bibleId%chapter%currentTime is saved before finishing. That
                // third field is what reloadData later reads back using its 200 cut-off.
                if (voiceBinder.getPlaybackState() == 0) {
                    finish();
                    voiceBinder.clearAll();
                } else {
                    voiceBinder.stopReading();
                    PersonPre.saveLastReadRecord(getBibleId() + "%" + getChapter() + "%" + currentTime);
                    finish();
                }
                break;
            case R.id.ninety_end:
                timerPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.ai_read:
                // Ignored when this mode is already selected. The translation's language must pass
                // JudgeUtils.isInLanguage, or only a tip is shown. On success the mode controls
                // are rebuilt and the banner is hidden.
                if (aiReadText.isSelected())
                    return;
                if (!JudgeUtils.isInLanguage(getBibleSum().getLanguage())) {
                    showTipsText("该译本语言无法使用AI朗读");
                    return;
                }
                goToAiRead();
                applyReadMode();
                readLastRecord.setVisibility(View.GONE);
                break;
            case R.id.no_read_time:
                // A next time of -1 means no timer. refreshTimerState treats any non-custom value
                // below 1 as the "none" choice.
                PersonPre.saveIsInCustom(false);
                PersonPre.saveNextTime(-1);
                refreshTimerState();
                voiceBinder.restartTimer();
                break;
            case R.id.thirty_end:
                // Preset timers store 30 or 60 minutes with the custom flag cleared, so
                // refreshTimerState ticks the matching preset.
                PersonPre.saveIsInCustom(false);
                PersonPre.saveNextTime(30);
                refreshTimerState();
                voiceBinder.restartTimer();
                break;
            case R.id.sixty_end:
                PersonPre.saveIsInCustom(false);
                PersonPre.saveNextTime(60);
                refreshTimerState();
                voiceBinder.restartTimer();
                break;
            case R.id.single_loop:
                // Loop types used by updateLoopButtons: 0 single, 1 chapter, 2 book, -1 whole
                // bible. After setReadLoop the buttons are redrawn from the stored value.
                setReadLoop(0);
                updateLoopButtons();
                break;
            case R.id.minus_size:
                // The minus step is 25 below speedProgress, passed through
                // StarrSkyTools.toSpeedValue, applied with changeSpeed and mirrored on the seek
                // bar. For example, 100 becomes toSpeedValue(75). The guard reads the seek bar's
                // progress, which applyReadMode keeps equal to speedProgress.
                if (sizeSeekBar.getProgress() > 0) {
                    speedProgress = StarrSkyTools.toSpeedValue(speedProgress - 25);
                    changeSpeed(speedProgress);
                    sizeSeekBar.setProgress(speedProgress);
                }
                break;
            case R.id.plus_size:
                // The plus step works the same way. It is guarded by the seek bar's max, which
                // applyReadMode sets to 275.
                if (sizeSeekBar.getProgress() < sizeSeekBar.getMax()) {
                    speedProgress = StarrSkyTools.toSpeedValue(speedProgress + 25);
                    changeSpeed(speedProgress);
                    sizeSeekBar.setProgress(speedProgress);
                }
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
            case R.id.read_title:
                HomeCatalogClassicActivity.startCatalogWithFlagType(this, getBibleId(), false, 1);
                break;
            case R.id.person_read:
                // Ignored when voice mode is already selected. With audio available, the screen
                // switches to voice reading and the controls are rebuilt. Without audio a dialog
                // is shown, and chapter id 0 gets its own message.
                if (personReadText.isSelected()) {
                    return;
                }
                if (hasAudio()) {
                    goToVoiceRead();
                    applyReadMode();
                    readLastRecord.setVisibility(View.GONE);
                } else {
                    if (getPositionData2().getCid() == 0) {
                        DialogHelper.showConfirmDialog(this, "简介没有真人朗读");
                        return;
                    }
                    DialogHelper.showConfirmDialog(this, "该版本没有真人朗读");
                }
                break;
            case R.id.filter_theme:
                // The choice is saved first, then the "filter" image is set from chapter id modulo
                // 10 (chapter id 23 gives "filter3"), and then the filter theme colours are
                // applied.
                PersonPre.saveReadStyleBack(true);
                allBackContainer.setBackgroundResource(UIUtils.getResId(this, "filter" + getPositionData2().getCid() % 10));
                applyDarkTheme();
                break;
            case R.id.simple_theme:
                PersonPre.saveReadStyleBack(false);
                applyLightTheme();
                break;
            case R.id.read_last_record:
                // The record is split on "%". A third field becomes pendingVerse. If the saved
                // chapter is already on screen it is applied at once. Otherwise the pager jumps
                // without animation, and the onPageSelected listener set up in reloadData consumes
                // pendingVerse.
                String[] strings = PersonPre.getLastReadRecord().split("%");
                if (strings.length > 1) {
                    int nowChapterIndex = Integer.parseInt(strings[1]);
                    if (strings.length == 3)
                        pendingVerse = Integer.parseInt(strings[2]);
                    if (readPager.getCurrentItem() == toDisplayNum(nowChapterIndex)) {
                        changeChapterAndPosition(toRawNum(readPager.getCurrentItem()), pendingVerse);
                        pendingVerse = -1;
                        if (!isInVoiceMode()) {
                            playPauseIcon.setSelected(false);
                        }
                    } else {
                        readPager.setCurrentItem(toDisplayNum(nowChapterIndex), false);
                    }
                }
                readLastRecord.setVisibility(View.GONE);
                break;
            case R.id.play_pause:
                readLastRecord.setVisibility(View.GONE);
                // When playing resumes, the download button follows the same rule as in
                // reloadData: hidden for state 2 or an existing file in voice mode, and always
                // hidden otherwise.
                if (voiceBinder.getPlaybackState() == 0) {
                    // When idle, this starts the current page's chapter. Otherwise togglePlayback
                    // toggles playback, and its result drives the icon.
                    changeChapter(toRawNum(readPager.getCurrentItem()));
                    if (!isInVoiceMode())
                        playPauseIcon.setSelected(false);
                } else {
                    playPauseIcon.setSelected(voiceBinder.togglePlayback());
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
                }
                break;
            case R.id.play_to_front:
                // The bounds are page 0 and chapterCount - 1. The move goes through
                // onPageSelected, so it changes chapter like a swipe.
                if (readPager.getCurrentItem() > 0) {
                    readLastRecord.setVisibility(View.GONE);
                    readPager.setCurrentItem(readPager.getCurrentItem() - 1);
                }
                break;
            case R.id.play_to_next:
                if (readPager.getCurrentItem() < chapterCount - 1) {
                    readLastRecord.setVisibility(View.GONE);
                    readPager.setCurrentItem(readPager.getCurrentItem() + 1);
                }
                break;
            case R.id.download_manager:
                // Opens the download list for the current audio id and book id.
                ReadDataDownActivity.start(this, getAudioId(), getPositionData2().getBid());
                break;
            case R.id.down_container:
                // Downloads the current chapter's audio to the same path that the existence checks
                // read. The key is registered with ZBCache before the request starts, and the
                // returned Cancelable is stored under it afterwards.
                RequestParams requestParams = new RequestParams(DownloadUtils.getMusicUrl(getAudioId(), getPositionData2().getBid(), getPositionData2().getCid()));
                requestParams.setSaveFilePath(DownloadUtils.getMusicDownPath(getPositionData2().getBid(), getPositionData2().getCid(), PersonPre.getPersonReadVoiceType()));
                final String cacheKey = buildCacheKey(getPositionData2().getCid());
                ZBCache.addLoad(cacheKey);
                Callback.Cancelable cancelable = x.http().get(requestParams, new Callback.ProgressCallback<File>() {
                    @Override
                    public void onWaiting() {

                    }

                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {
                        // Percent is current * 100 / total in whole numbers: 512 of 2048 bytes
                        // gives "25%". An unknown total of 0 shows 0 rather than dividing by zero.
                        // The same value goes out on EventBus under the cache key.
                        downVoiceText.setText(String.format("%s%%", String.valueOf(total > 0 ? current * 100 / total : 0)));
                        EventBus.getDefault().post(new DownEventDto(cacheKey, false, total > 0 ? (int) (current * 100 / total) : 0));
                    }

                    @Override
                    public void onSuccess(File result) {
                        downVoiceText.setText("");
                        downContainer.setVisibility(View.GONE);
                        voiceBinder.reloadAndPlay();
                        // The completion event carries true with progress -1. Playback is
                        // reloaded through reloadAndPlay.
                        EventBus.getDefault().post(new DownEventDto(cacheKey, true, -1));
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A failure clears the label, shows the network error tip and posts the
                        // same finished event as a success, so listeners on the key stop showing
                        // progress.
                        downVoiceText.setText("");
                        showTipsText(getString(R.string.network_error));
                        EventBus.getDefault().post(new DownEventDto(cacheKey, true, -1));
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
                ZBCache.addCancel(cacheKey, cancelable);
                break;
        }
    }

    /**
     * Builds the download key as audio id, book id and chapter id joined by "#". For example, 7,
     * 40 and 3 give "7#40#3". ZBCache and DownEventDto both use this key, so listeners elsewhere
     * can match progress to a chapter.
     */
    public final String buildCacheKey(int chapterId) {
        return getAudioId() + "#" + getPositionData2().getBid() + "#" + chapterId;
    }

    /**
     * Verse to jump to after the pager reaches the chapter from the last-read record; -1 means
     * none.
     */
    public int pendingVerse = -1;
    /**
     * Last playback position: milliseconds in voice mode (time * 1000) and the raw time value
     * otherwise. out_read saves it into the last-read record.
     */
    public int currentTime = 0;
    /**
     * Per-instance log tag taken from the activity's toString, used when logging seeks.
     */
    public String logTag4 = toString();

    /**
     * Playback tick. In voice mode, time is in seconds. It drives both progress bars and the
     * played label, and is then replaced by the index of the verse being read. Outside voice mode
     * the value passes through unchanged, and only the icon is updated on the UI thread. Every
     * attached fragment then gets the current page's chapter and that value.
     */
    @Override
    public void onReadTime(int time) {
        super.onReadTime(time);
        if (isInVoiceMode()) {
            currentTime = time * 1000;
            playPauseIcon.setSelected(voiceBinder.getPlaybackState() != 2);
            playProgressBar.setProgress(time);
            filterProgressBar.setProgress(time);
            playedTimeText.setText(DateStampUtils.formatUnixTime1(currentTime, "mm:ss"));
            int index = -1;
            // A verse matches when start <= time < end, and its index is id - 1. For example, a
            // segment with id 4 spanning 30 to 42 gives index 3 at time 35. If several segments
            // match, the last one wins. If none match, the index stays -1 and no verse is
            // highlighted.
            for (int i = 0; i < getAudioTimes().size(); i++) {
                if (getAudioTimes().get(i).getStart() <= time && getAudioTimes().get(i).getEnd() > time) {
                    index = getAudioTimes().get(i).getId() - 1;
                }
            }
            time = index;
        } else {
            currentTime = time;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playPauseIcon.setSelected(voiceBinder.getPlaybackState() != 2);
                }
            });
        }
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HorReadFragment) {
                ((HorReadFragment) fragment).syncSelection(toRawNum(readPager.getCurrentItem()), time);
            }
        }
    }

    /**
     * Reacts to a playback state change. The icon follows the state != 2 rule. In voice mode,
     * state 2 hides the download button, and any other state shows it only when the chapter file
     * is missing; it is never hidden in that branch. State 0 resets time, both bars and every
     * fragment's highlight to -1.
     */
    @Override
    public void onReadStateChange(int state) {
        super.onReadStateChange(state);
        playPauseIcon.setSelected(state != 2);
        if (isInVoiceMode()) {
            if (state == 2) {
                downContainer.setVisibility(View.GONE);
            } else {
                File file = new File(DownloadUtils.getMusicDownPath(getPositionData2().getBid(), getPositionData2().getCid(), PersonPre.getPersonReadVoiceType()));
                if (!file.exists()) {
                    downContainer.setVisibility(View.VISIBLE);
                }
            }
        }
        if (state == 0) {
            playedTimeText.setText("00:00");
            playProgressBar.setProgress(0);
            filterProgressBar.setProgress(0);
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof HorReadFragment) {
                    ((HorReadFragment) fragment).syncSelection(toRawNum(readPager.getCurrentItem()), -1);
                }
            }
        }
    }

    /**
     * Once the track is prepared, both bar maxima and the total-time label come from
     * getCurrentTime in seconds, matching the seconds used by onReadTime and the seek listeners.
     */
    @Override
    public void onPrepared() {
        super.onPrepared();
        playProgressBar.setMax(getCurrentTime());
        filterProgressBar.setMax(getCurrentTime());
        musicTimeText.setText(DateStampUtils.formatUnixTime1(getCurrentTime() * 1000, "mm:ss"));
    }

    /**
     * When a track finishes, the pager follows the base's chapter on the UI thread. The flag is
     * raised first so the page change does not request changeChapter again.
     */
    @Override
    public void onComplete() {
        super.onComplete();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pageSelectSuppressed = true;
                readPager.setCurrentItem(toDisplayNum(getChapter()));
            }
        });
    }

    /**
     * Switches every mode-specific control. Voice mode uses personAdapter with getAudios, the
     * download list and the stored person speed, and hides the single-verse loop and verse
     * options. The other mode uses altoAdapter by stored position, the stored alto speed and shows
     * those options. Both modes set the speed bar's max to 275 and copy the stored speed into
     * speedProgress before the loop buttons are redrawn.
     */
    public final void applyReadMode() {
        if (isInVoiceMode()) {
            // In voice mode the speed controls are hidden below API 23 (Build.VERSION_CODES.M) and
            // shown otherwise. The other mode always shows them.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                speedContainer.setVisibility(View.GONE);
            } else {
                speedContainer.setVisibility(View.VISIBLE);
            }
            voiceList.setAdapter(personAdapter);
            personPlayContainer.setVisibility(View.VISIBLE);
            personAdapter.setData(getAudios());
            downloadManagerText.setVisibility(View.VISIBLE);
            singleLoopText.setVisibility(View.GONE);
            verseContainer.setVisibility(View.GONE);
            aiReadText.setSelected(false);
            aiReadTick.setVisibility(View.GONE);
            personReadText.setSelected(true);
            personReadTick.setVisibility(View.VISIBLE);
            int speed = PersonPre.getPersonSpeed();
            String speedNum = NumSetUtils.speedText(speed);
            speedText.setText(getString(R.string.speed_text, speedNum));
            sizeSeekBar.setMax(275);
            sizeSeekBar.setProgress(speed);
            speedProgress = speed;
            normalContainer.setVisibility(View.GONE);
            personAdapter.selectById(getAudioId());
        } else {
            speedContainer.setVisibility(View.VISIBLE);
            voiceList.setAdapter(altoAdapter);
            downContainer.setVisibility(View.GONE);
            downloadManagerText.setVisibility(View.GONE);
            aiReadText.setSelected(true);
            aiReadTick.setVisibility(View.VISIBLE);
            normalContainer.setVisibility(View.VISIBLE);
            personReadText.setSelected(false);
            personReadTick.setVisibility(View.GONE);
            personPlayContainer.setVisibility(View.GONE);
            singleLoopText.setVisibility(View.VISIBLE);
            verseContainer.setVisibility(View.VISIBLE);
            int speed = PersonPre.getAltoSpeed();
            String speedNum = NumSetUtils.speedText(speed);
            speedText.setText(getString(R.string.speed_text, speedNum));
            sizeSeekBar.setMax(275);
            sizeSeekBar.setProgress(speed);
            speedProgress = speed;
            altoAdapter.selectByPosition(PersonPre.getAltoReadType());
        }
        updateLoopButtons();
    }

    /**
     * Reads the loop type stored for the current mode and selects exactly one button and tick when
     * the value is 0, 1, 2 or -1. Any other stored value leaves them all cleared.
     */
    public final void updateLoopButtons() {
        int type;
        if (isInVoiceMode()) {
            type = PersonPre.getPersonReadLoop();
        } else {
            type = PersonPre.getAltoReadLoop();
        }
        singleLoopText.setSelected(type == 0);
        verseTick.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        chapterLoopText.setSelected(type == 1);
        chapterTick.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        bookLoopText.setSelected(type == 2);
        bookTick.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        bibleLoopText.setSelected(type == -1);
        bibleTick.setVisibility(type == -1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Redraws the sleep timer choices from PersonPre. A custom value overrides the presets and
     * shows custom_start followed by the minutes, for example 90. Otherwise a next time below 1
     * ticks "none", and 30 or 60 tick their presets. A non-custom value such as 45 ticks nothing.
     */
    public final void refreshTimerState() {
        noReadTimeText.setSelected(!PersonPre.isInCustom() && PersonPre.getNextTime() < 1);
        noTick.setVisibility(!PersonPre.isInCustom() && PersonPre.getNextTime() < 1 ? View.VISIBLE : View.GONE);
        thirtyEndText.setSelected(!PersonPre.isInCustom() && PersonPre.getNextTime() == 30);
        thirtyTick.setVisibility(!PersonPre.isInCustom() && PersonPre.getNextTime() == 30 ? View.VISIBLE : View.GONE);
        sixtyEndText.setSelected(!PersonPre.isInCustom() && PersonPre.getNextTime() == 60);
        sixTick.setVisibility(!PersonPre.isInCustom() && PersonPre.getNextTime() == 60 ? View.VISIBLE : View.GONE);
        ninetyEndText.setSelected(PersonPre.isInCustom());
        customTick.setVisibility(PersonPre.isInCustom() ? View.VISIBLE : View.GONE);
        if (PersonPre.isInCustom()) {
            ninetyEndText.setText(String.format("%s%s", getString(R.string.custom_start), String.valueOf(PersonPre.getNextTime())));
        } else {
            ninetyEndText.setText(getString(R.string.custom));
        }
    }

    /**
     * One page per chapter, counted by chapterCount. Each page is a new HorReadFragment whose
     * argument holds the raw chapter index for its position. Returning POSITION_NONE makes the
     * pager drop and recreate existing fragments whenever the adapter is notified of a change.
     */
    public class ReadPagerAdapter extends FragmentStatePagerAdapter {
        public ReadPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            HorReadFragment horReadFragment = new HorReadFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("BIBLE_VIPreading_position", toRawNum(position));
            horReadFragment.setArguments(bundle);
            return horReadFragment;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return chapterCount;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result from the chapter picker. The book and chapter extras default to 1, and
        // getPosition turns them into a chapter index for the chosen bible.
        if (requestCode == 1006) {
            if (data != null) {
                String bibleId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                boolean initReading = false;
                // A different bible resets the player and reloads: loadChapter, then setupPager to
                // rebuild the pager, then changeChapter to start the chapter. For the same bible
                // only the pager moves, and its listener performs the chapter change.
                if (!bibleId.equals(getBibleId())) {
                    voiceBinder.resetPlayer();
                    initReading = true;
                }
                int position = getReadDao().getPosition(bibleId, String.valueOf(data.getIntExtra("BIBLE_VIPhome_book_result_id", 1)), String.valueOf(data.getIntExtra("BIBLE_VIPhome_chapter_result_id", 1)));
                if (initReading) {
                    loadChapter(bibleId, position);
                    setupPager();
                    changeChapter(getChapter());
                } else
                    readPager.setCurrentItem(toDisplayNum(position));
            }
        } else if (requestCode == 1031) {
            // Book and chapter come back for the current bible, defaulting to 1. The pager moves
            // there through its listener before reloadAndPlay.
            if (data != null) {
                int itemColorBook = data.getIntExtra("BIBLE_VIPBACK_BOOK_ID", 1);
                int itemColorChapter = data.getIntExtra("BIBLE_VIPBACK_CHAPTER_ID", 1);
                int position = getReadDao().getPosition(getBibleId(), String.valueOf(itemColorBook), String.valueOf(itemColorChapter));
                readPager.setCurrentItem(toDisplayNum(position));
                // Moves to the chosen chapter, then reloads the song list through reloadAndPlay.
                voiceBinder.reloadAndPlay();
            }
        }
    }

    /**
     * Rebuilds the mode controls, timing labels, title and pager after switching bible. It clears
     * earlier page listeners before adding its own. It does not jump the pager, sync highlights or
     * show the last-read banner. Its listener always hides that banner and does not use
     * pendingVerse.
     */
    public final void setupPager() {
        applyReadMode();
        playPauseIcon.setSelected(voiceBinder.getPlaybackState() != 2);
        playedTimeText.setText("00:00");
        if (isInVoiceMode()) {
            if (voiceBinder.getPlaybackState() > 0) {
                playProgressBar.setMax(getCurrentTime());
                filterProgressBar.setMax(getCurrentTime());
                musicTimeText.setText(DateStampUtils.formatUnixTime1(getCurrentTime() * 1000, "mm:ss"));
            } else {
                playProgressBar.setMax(getCurrentTime());
                filterProgressBar.setMax(getCurrentTime());
                musicTimeText.setText(DateStampUtils.formatUnixTime1(getCurrentTime() * 1000, "mm:ss"));
            }
        }
        titleText.setText(String.format("%s %s", getPositionData2().getBn(), getChapterTitle(getPositionData2().getCid())));
        pagerAdapter = new ReadPagerAdapter(getSupportFragmentManager());
        readPager.setAdapter(pagerAdapter);
        readPager.clearOnPageChangeListeners();
        readPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (pageSelectSuppressed) {
                    readLastRecord.setVisibility(View.GONE);
                    pageSelectSuppressed = false;
                    if (PersonPre.getReadStyleBack()) {
                        allBackContainer.setBackgroundResource(UIUtils.getResId(HorReadActivity.this, "filter" + getPositionData2().getCid() % 10));
                    }
                    return;
                }
                readLastRecord.setVisibility(View.GONE);
                downContainer.setVisibility(View.GONE);
                changeChapter(toRawNum(position));
                titleText.setText(String.format("%s %s", getPositionData2().getBn(), getChapterTitle(getPositionData2().getCid())));
                if (!isInVoiceMode())
                    playPauseIcon.setSelected(false);
                if (PersonPre.getReadStyleBack()) {
                    allBackContainer.setBackgroundResource(UIUtils.getResId(HorReadActivity.this, "filter" + getPositionData2().getCid() % 10));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Back navigation is left to the base class; no record is saved here, unlike the out_read
     * button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
