package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.reflect.TypeToken;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.StarrySky;
import com.lzx.starrysky.manager.PlayerControl;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.audio.BibleAudioTools;
import com.calmenia.biblevip.audio.OnAudioPlayerPlanListener;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseDialogFragment;
import com.calmenia.biblevip.bibletools.BibleDataTools;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleTextSSBClick;
import com.calmenia.biblevip.bibletools.BibleTextSSBTools;
import com.calmenia.biblevip.bibletools.BibleTextTools;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.NewBibleTextEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.function.plan.activity.StartRecitePlanActivity;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.home.activity.BibleBeatsActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.home.activity.SearchEngineActivity;
import com.calmenia.biblevip.home.adapter.EditionThemeSelectAdapter;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.test.BibleLinkAdapter;
import com.calmenia.biblevip.test.DictionaryFragment;
import com.calmenia.biblevip.utils.AiSpeakPlanUtil;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.BibleBeatsDao;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.utils.dao.PlanSaveDao;
import com.calmenia.biblevip.view.Alert_Dialog_SingleBtn;
import com.calmenia.biblevip.view.CustomDialogFragment;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.biblevip.view.ReadSpeedPopWindows;
import com.calmenia.biblevip.view.VoiceChangePopupWindows;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BibleSumDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.FavorDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.PlanReadDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.VerseVoiceDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
import com.calmenia.httplib.resp.VerseVoiceResponse;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.x;

/**
 * Most fields are public and are read and written by the inner adapters, the anonymous listeners
 * and the player callbacks, so a change to one field's meaning has to be checked against all of
 * those users.
 */
public class StartReadTodayThemeDZActivity extends BaseBibleActivity {
    /**
     * Key under which dataM holds the plan body that BibleDataTools turns into the list of
     * PlanReadDto entries.
     */
    private static final String KEY_BODY_EXTRA = "bodyExtra";
    public boolean openedCatalog;
    /**
     * Set once, one second after start-up, when either player is already busy. While it is true,
     * the StarrySky callbacks return early, and toggleReadPlay asks the user before taking
     * playback over.
     */
    public boolean planPlaying;
    public RecyclerView contrastList;
    public EditionThemeSelectAdapter themeSelectAdapter;
    public JudgeUtils judgeUtils;
    public UserDto userInfo;
    public PopupWindows readPopup;
    /**
     * Read from dataM under "gid" and sent unchanged with the check-in request in postCheckin.
     */
    public long gid;
    public TextView bibleNameText;
    public String bodyExtra;
    public LinearLayout planReadLayout;
    /**
     * Read from dataM under "tid". Joined with topicDay as "planId_topicDay", it forms the key for
     * the saved scroll position and the saved plan read position.
     */
    public String planId;
    public LinearLayout contrastReadLayout;
    /**
     * Compared with Tools.getNoeEpochDay(), so the complete button for a signed-in user only
     * appears once this day number is today or earlier.
     */
    public long topicDay;
    public TextView markText;
    /**
     * A value of 1 puts the screen in guestMode, the same as having no user ID.
     */
    public int checkinFlag;
    public FrameLayout searchViewLayout;
    public TextView searchText;
    public BibleSumDto bibleSum;
    public CustomDialogFragment ideaDialog;
    public boolean boldText;
    public TextView readingInfoText;
    public TextView verseIdView;
    public ImageView planReadIcon;
    public ImageView playPlanIcon;
    public ImageView planReadButton;
    public BibleDataTools dataTools;
    public TextView bibleInfoText;
    /**
     * loadPlanVerses leaves only one of the two adapters non-null. Playback and the popups take
     * rows from contrastAdapter when it is non-null and from singleAdapter otherwise.
     */
    public PlanReadAdapter contrastAdapter;
    public PlanReadSingleAdapter singleAdapter; //单书跟读
    public LinearLayoutManager layoutManager;
    /**
     * Translation id to voice setting, stored as "aid%speed". An aid made only of digits means
     * text-to-speech, and any other aid is looked up in verseVoiceMap as a recorded voice.
     */
    public Map<String, String> contrastVoiceMap;
    public List<SongInfo> songList;
    public TextView playInfoText;
    public LinearLayout planReadInfoLayout;
    public String currentBibleId;
    public List<PlanReadDto> planReads;
    public BibleReadDao bibleReadDao;
    public FrameLayout completeContainer;
    /**
     * Row index in verses to the index of its PlanReadDto in planReads. onBackPressed uses it to
     * save which plan entry the first visible row belongs to.
     */
    public Map<Integer, Integer> indexMap;
    public BaseBibleActivity baseActivity;
    public TextView completeButton;
    /**
     * Keys "themeId&bookId&chapterId&verseId" of the selected rows. selectPlanVerse clears them
     * when a verse from another book or chapter is tapped, so all keys share one book and chapter.
     */
    public List<String> selectedKeys;
    public Typeface typeface;
    public DragLayout dragLayout;
    /**
     * Translation id to colour setting, either "textColor_selectColor" as two integers or an index
     * into the NumSetUtils colour arrays. See getContrastTextColor.
     */
    public Map<String, String> contrastColorMap;
    public RecyclerView contentRecycler;
    public RecyclerView planRecycler;
    public RelativeLayout handleLayout;
    public TextView dragTitle;
    public BibleSumDto bibleSumCopy;
    /**
     * Recorded voice aid to its VerseVoiceDto, rebuilt from verseVoiceList in applyVerseVoices.
     */
    public Map<String, VerseVoiceDto> verseVoiceMap;
    public TextView dragClose;
    public HighLightDao highLightDao;
    public TextView dragShowAll;
    public BibleBeatsDao beatsDao;
    public LinearLayout dragBodyLayout;
    public BibleAudioTools audioTools;
    public FrameLayout layoutFragmentHolder;
    public TextView ideaNumView;
    public ImageView dragBackImage;
    public TextView notesNumView;
    public int orientation;
    public FrameLayout allBackLayout;
    /**
     * Height passed to the voice popup, recomputed from the screen size whenever the orientation
     * changes.
     */
    public int popupHeight;
    public LinearLayout bodyBgLayout;
    /**
     * Set when the user picks a voice or opens the speed popup from the voice popup. The dismiss
     * listeners then skip their automatic resume, because playback was already restarted or will
     * be.
     */
    public boolean manualSwitch;
    public TextView searchTypeText;
    public TextView reciteButton;
    public DictionaryFragment dictionaryFragment;
    public BibleLinkAdapter linkAdapter;
    public PlanSaveDao planSaveDao;
    public int readMode;
    public long startTime;
    public boolean planRead;
    /**
     * First visible row of planRecycler, updated by the scroll listener, saved in onDestroy and
     * restored on the first layout.
     */
    public int readPosition;
    /**
     * Top offset in pixels of the first visible row, paired with readPosition so the list comes
     * back to the same spot.
     */
    public int readOffset;
    //当前播放音频的hid
    public String selectedHid;
    /**
     * Contrast single play: the tapped row is read once, and the completion callbacks then call
     * endReading.
     */
    public boolean contrastRead;
    public VoiceChangePopupWindows voicePopup;
    /**
     * Contrast loop play: the completion callbacks do not advance currentIndex, so the same row
     * keeps being played.
     */
    public boolean contrastLoop;
    public ReadSpeedPopWindows speedPopup;
    public String bibleName;
    /**
     * Recorded voices, sorted, filled from the cached JSON file or from the server in
     * loadVoiceList.
     */
    public List<VerseVoiceDto> verseVoiceList = new ArrayList<>();
    /**
     * Gates the UI updates in the player and speech callbacks. playCurrentVerse sets it, and
     * onPlanSetClick clears it so that pausing for the voice popup does not hide the playing bar.
     */
    public boolean audioPlaying = false;
    public boolean guestMode = false;
    /**
     * Mirrors the loop switch in the voice popup. When true, playCurrentVerse wraps from the last
     * row back to row 0 instead of stopping.
     */
    public boolean loopPlay = false;
    public int lastVisiblePos = -1;
    /**
     * True while the speed popup is open after being opened from the voice popup. Its dismiss
     * listener then reopens the voice popup.
     */
    public boolean speedChanging = false;
    /**
     * Set when a new speed is chosen. Closing the voice popup then replays the current row at the
     * new speed instead of resuming.
     */
    public boolean speedChanged = false;
    public boolean themeChanged = false;
    /**
     * Row in verses that playCurrentVerse plays next.
     */
    public int currentIndex = 0;
    public AiSpeakPlanUtil aiSpeakUtil = null;
    public int speed = -1;
    public boolean needResume = false;
    /**
     * True after toggleSpeaking paused playback. The next toggle resumes the paused player instead
     * of starting the row again.
     */
    public boolean waitingResume = false;
    /**
     * Row last tapped for selection, -1 when nothing is selected. toggleReadPlay starts a
     * single-verse play from it.
     */
    public int selectedIndex = -1;
    /**
     * Row drawn as playing by both adapters, -1 when nothing plays.
     */
    public int playingIndex = -1;
    public List<BibleV2ItemDto> translateList = new ArrayList<>();
    /**
     * Ids of the translations shown. More than one switches the list to PlanReadAdapter with rows
     * from every translation interleaved.
     */
    public Set<String> themeIds = new HashSet<>();
    public List<String> bookNames = new ArrayList<>();
    /**
     * themeId&bookId&chapterId&verseId to the verse, filled by loadPlanVerses. copyVerses and
     * searchPlanVerse look selected keys up here directly.
     */
    public Map<String, VersesDto> verseMap = new HashMap<>();
    public Map<String, BibleSumDto> bibleSumMap = new HashMap<>();
    public List<VersesDto> verses = new ArrayList<>();
    /**
     * All verse texts of the reading joined together. Its length decides whether the recite button
     * is shown.
     */
    public String allText = "";
    public List<Integer> selectedVerseIds = new ArrayList<>();
    /**
     * Selected rows in the order they were tapped. In planRead mode this list is the playback
     * queue walked by queueIndex.
     */
    public List<Integer> selectedPositions = new ArrayList<>();
    /**
     * Position inside selectedPositions of the row being played in planRead mode.
     */
    public int queueIndex = 0;
    public int playingVersePos = -1;
    public int highlightPos = -1;
    public int playingPos = -1;

    public final void initData() {
        try {
            // Only this read is guarded. A failure here, such as a missing value that cannot be
            // unboxed to long, returns before bodyExtra, planId, topicDay and checkinFlag are
            // read.
            gid = (long) dataM.getData("gid");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        bodyExtra = (String) dataM.getData(KEY_BODY_EXTRA);
        planId = (String) dataM.getData("tid");
        topicDay = (long) dataM.getData("TopicDay");
        checkinFlag = (int) dataM.getData("Checkin");
        boldText = PersonPre.isTextBold();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_read_plan);
        bibleReadDao = new BibleReadDao();
        baseActivity = this;
        // Start of the visit; postCheckin turns the time since then into readSeconds.
        startTime = System.currentTimeMillis();
        planSaveDao = new PlanSaveDao();
        // orientation is read from the current configuration here. onConfigurationChanged
        // recomputes it.
        orientation = getResources().getConfiguration().orientation;
        // Landscape uses three fifths of the shorter screen side, and portrait uses three quarters
        // of the longer side. Both divide before multiplying, so for a 1080 by 2340 screen
        // portrait gives 2340 / 4 * 3 = 1755 and landscape gives 1080 / 5 * 3 = 648.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            popupHeight = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 * 3;
        } else {
            popupHeight = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4 * 3;
        }
        // A paused session left in the shared player is dropped, because toggleSpeaking treats a
        // paused player as this screen's own paused playback and would restore it.
        if (StarrySky.with().isPaused()) {
            StarrySky.with().clearPlayList();
            StarrySky.with().stopMusic();
        }
        verseVoiceMap = new HashMap<>();
        beatsDao = new BibleBeatsDao();
        // Must run before the guest check below, which reads checkinFlag.
        initData();
        guestMode = false;
        // Guests can read and play, but onCompleteClick refuses to check in and the complete
        // button shows a notice instead.
        if (TextUtils.isEmpty(PersonPre.getUserID()) || checkinFlag == 1) {
            guestMode = true;
        }
        contrastColorMap = new HashMap<>();
        selectedKeys = new ArrayList<>();
        // Restores the per-translation colours saved as JSON; with nothing saved the map stays
        // empty and the adapters use the plain text and select colours.
        if (!TextUtils.isEmpty(PersonPre.getContrastColorMap())) {
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            Map<String, String> map = gson.fromJson(PersonPre.getContrastColorMap(), type);
            contrastColorMap.putAll(map);
        }
        highLightDao = new HighLightDao();
        audioTools = new BibleAudioTools();

        // Order matters: initViews creates the views and the voice popup that the speed popup
        // listener uses, initSpeakListener creates aiSpeakUtil that the callbacks call, and
        // loadVoiceList runs last because it ends in loadPlanVerses, which needs all of them.
        initViews();
        initSpeedPopup();
        initPopupWindows();
        initSpeakListener();
        initIdeaDialog();
        // Removing by tag before adding keeps one listener for this screen even when a previous
        // instance did not remove its own.
        StarrySky.with().removePlayerEventListener("StartReadTodayThemeDZActivity");
        StarrySky.with().addPlayerEventListener(new OnAudioPlayerPlanListener() {
            @Override
            public void onPlayingSong(@Nullable SongInfo songInfo) {
                // Only the first visible song event matters here: when the list is already at its
                // bottom, the complete area is shown, and for guests the button becomes a notice
                // without a background.
                if (planPlaying) return;
                if (songInfo == null) return;
                if (!planRecycler.canScrollVertically(1)) {
                    completeContainer.setVisibility(View.VISIBLE);
                    if (guestMode) {
                        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                            completeButton.setText(getString(R.string.today_has_card));
                        } else {
                            completeButton.setText(getString(R.string.you_can_card_after_login));
                        }
                        completeButton.setBackgroundResource(R.color.transparent);
                    }
                }
            }

            @Override
            public void onIdleSong(@Nullable SongInfo songInfo) {
                if (planPlaying) return;
                if (songInfo != null && !TextUtils.isEmpty(songInfo.getSongId())) {
                    if (contrastRead) {
                        playingVersePos = -1;
                        endReading();
                        return;
                    }
                    if (!contrastLoop) {
                        if (planRead) {
                            queueIndex++;
                            if (queueIndex >= selectedPositions.size()) {
                                endReading();
                                return;
                            } else {
                                currentIndex = selectedPositions.get(queueIndex);
                            }
                        } else {
                            currentIndex++;
                        }
                        playCurrentVerse();
                        // Scrolls to playingIndex, which playCurrentVerse has just set to the row
                        // it started.
                        scrollToVerse(planRecycler, playingIndex);
                    }
                }
            }

            @Override
            public void onPause() {
                // A pause of this screen's own playback clears the playing marks in both adapters;
                // pauses while audioPlaying is false, such as the one before the voice popup,
                // leave the bar as it is.
                if (audioPlaying) {
                    playPlanIcon.setSelected(false);
                    planReadIcon.setSelected(false);
                    planReadInfoLayout.setVisibility(View.GONE);
                    playingIndex = -1;
                    if (singleAdapter != null) {
                        singleAdapter.notifyDataSetChanged();
                    }
                    if (contrastAdapter != null) {
                        contrastAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onPlaying() {
                if (audioPlaying) {
                    playPlanIcon.setSelected(true);
                    planReadIcon.setSelected(true);
                    planReadInfoLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStopped() {
                if (planPlaying) {
                    return;
                }
            }
        }, "StartReadTodayThemeDZActivity");
        StarrySky.setIsOpenNotification(false);

        // Runs once after the first layout, when the rows exist, to restore the saved first row
        // and offset for this plan and day, then removes itself.
        planRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                readOffset = PersonPre.getReadHistoryOffset(planId + "_" + topicDay);
                readPosition = PersonPre.getReadHistoryPosition(planId + "_" + topicDay);
                if (planRecycler.getLayoutManager() != null && readPosition >= 0) {
                    ((LinearLayoutManager) planRecycler.getLayoutManager()).scrollToPositionWithOffset(readPosition, readOffset);
                }
                planRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        loadVoiceList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pair 1080 and 2030 has an effect, refreshing the search engine label from the
        // preferences.
        if (1008 == requestCode) {
            if (resultCode == 2028) {
                TextUtils.isEmpty(data.getStringExtra("extra_book"));
            }
        } else if (1080 == requestCode && resultCode == 2030) {
            searchTypeText.setText(PersonPre.getSearchEngine());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Playback is stopped only when this screen started it, so audio left by another screen is
        // not touched.
        if (audioPlaying) {
            StarrySky.with().stopMusic();
            aiSpeakUtil.stop();
            aiSpeakUtil.releaseSpeech();
        }
        // Saved under "planId_topicDay", the same key the global layout listener in onCreate reads
        // back.
        PersonPre.saveReadHistoryOffset(planId + "_" + topicDay, readOffset);
        PersonPre.saveReadHistoryPosition(planId + "_" + topicDay, readPosition);
        StarrySky.with().removePlayerEventListener("StartReadTodayThemeDZActivity");
        // loadPlanVerses and the span clicks overwrite AppConstants.AllBibleId with the
        // translation in view; this puts back the user's reading translation.
        AppConstants.AllBibleId = PersonPre.getReadingBibleId();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // A visible complete area means the whole reading was reached, saved as
            // Integer.MAX_VALUE. Otherwise a signed-in user's first visible row is turned into its
            // plan entry index through indexMap; with two translations and two verses per entry,
            // rows 0 to 3 map to 0 and row 5 maps to 1.
            if (completeContainer.getVisibility() == View.VISIBLE) {
                PersonPre.savePlanReadPosition(planId + "_" + topicDay, Integer.MAX_VALUE);
            } else if (!guestMode) {
                if (indexMap != null && indexMap.get(readPosition) != null) {
                    if (readPosition >= 0) {
                        int realPosition = indexMap.get(readPosition);
                        PersonPre.savePlanReadPosition(planId + "_" + topicDay, realPosition);
                    } else if (!planRecycler.canScrollVertically(1)) {
                        PersonPre.savePlanReadPosition(planId + "_" + topicDay, 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup is rebuilt because its height depends on the new orientation. initVoicePopup
        // also reloads loopPlay from the new popup.
        voicePopup.dismiss();
        orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            popupHeight = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 * 3;
        } else {
            popupHeight = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4 * 3;
        }
        initVoicePopup();
    }

    public final void initSpeedPopup() {
        speedPopup = new ReadSpeedPopWindows(this);
        // A new speed is stored straight into contrastVoiceMap for the translation shown in the
        // voice popup, keeping its voice aid, and saved to the preferences.
        speedPopup.setSpeedChangeListener(new ReadSpeedPopWindows.SpeedChangeListener() {
            @Override
            public void changeSpeed(int speed) {
                StartReadTodayThemeDZActivity.this.speed = speed;
                contrastVoiceMap.put(selectedHid, voicePopup.getSelectValue().getAid() + "%" + StartReadTodayThemeDZActivity.this.speed);
                PersonPre.saveContrastVoiceMap(gson.toJson(contrastVoiceMap));
                voicePopup.setSpeed(String.format("%s%s", getString(R.string.p_voice_speed), NumSetUtils.speedText(StartReadTodayThemeDZActivity.this.speed)));
                voicePopup.getCancelButton().setText(getString(R.string.complete));
                // Makes the voice popup's dismiss listener replay the row at the new speed instead
                // of resuming.
                speedChanged = true;
            }
        });

        speedPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Only a speed popup opened from the voice popup leads back to it. manualSwitch is
                // cleared so that closing the voice popup afterwards resumes or replays.
                if (speedChanging) {
                    speedChanging = false;
                    manualSwitch = false;
                    // The 100 ms delay lets the speed popup finish closing before the voice popup
                    // is shown at the same anchor.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            voicePopup.showAtLocation(planReadIcon, Gravity.BOTTOM, 0, 0);
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * Ends reading: the queue and the selection are cleared, both players stop and no row is
     * marked as playing.
     */
    private void endReading() {
        queueIndex = 0;
        selectedPositions.clear();
        currentIndex = 0;
        StarrySky.with().stopMusic();
        aiSpeakUtil.stop();
        playPlanIcon.setSelected(false);
        planReadIcon.setSelected(false);
        planReadInfoLayout.setVisibility(View.GONE);
        playingIndex = -1;
        if (singleAdapter != null) {
            singleAdapter.notifyDataSetChanged();
        }
        if (contrastAdapter != null) {
            contrastAdapter.notifyDataSetChanged();
        }
    }

    public final void speakText(String text, String aid, float speed) {
        // Only one player sounds at a time, so a playing StarrySky song is stopped before speech
        // starts.
        if (StarrySky.with().isPlaying()) {
            StarrySky.with().stopMusic();
        }
        // The speed comes from NumSetUtils.speedChange applied to the stored percentage-like
        // value, as playCurrentVerse passes it.
        aiSpeakUtil.changeAiSpeed(speed);
        aiSpeakUtil.speakSingleOnlyText(text);
    }

    public final void initSpeakListener() {
        // The speech helper is a shared instance, and its listener is replaced here, so only this
        // screen's onDone and onStart run while it is open.
        AiSpeakPlanUtil.init(getApplication());
        aiSpeakUtil = AiSpeakPlanUtil.getInstance();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Measured one second after start, so it reflects playback that was already
                // running when the screen opened.
                planPlaying = StarrySky.with().isPlaying() | aiSpeakUtil.isSpeaking();
            }
        }, 1000);
        aiSpeakUtil.setSpeakListener(new UtteranceProgressListener() {
            @Override
            public void onDone(String utteranceId) {
                // TTS counterpart of onIdleSong, with the same queue and contrast rules.
                // Utterance callbacks arrive off the main thread, so the whole handling is posted
                // to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (contrastRead) {
                            playingVersePos = -1;
                            endReading();
                            return;
                        }
                        // Loop mode replays the row itself here by calling playCurrentVerse with
                        // currentIndex unchanged.
                        if (contrastLoop) {
                            playCurrentVerse();
                            return;
                        }
                        if (planRead) {
                            queueIndex++;
                            if (queueIndex >= selectedPositions.size()) {
                                endReading();
                                return;
                            }
                            currentIndex = selectedPositions.get(queueIndex);
                        } else {
                            currentIndex++;
                        }
                        playCurrentVerse();
                        scrollToVerse(planRecycler, playingIndex);
                    }
                });
            }

            @Override
            public void onStart(String utteranceId) {
                // Same bar update as the player's onPlaying, so both players show the playing
                // state the same way.
                if (audioPlaying) {
                    playPlanIcon.setSelected(true);
                    planReadIcon.setSelected(true);
                    planReadInfoLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String utteranceId) {
            }
        });
    }

    public final void loadVoiceList() {
        // A version of -1 means there is no usable cache. A missing file resets the version to -1,
        // so the next server answer, with any higher version, is saved again.
        if (PersonPre.getVerseVoiceListVersion() != -1L) {
            File filePath = new File(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
            if (!filePath.exists()) {
                PersonPre.saveVerseVoiceListVersion(-1L);
            } else {
                String json = FileUtil.readTxtFile(filePath);
                try {
                    verseVoiceList.clear();
                    // The cached JSON is an array of VerseVoiceDto; a parse failure resets the
                    // version and deletes the file so the server copy is fetched next time.
                    verseVoiceList.addAll(Arrays.asList(gson.fromJson(json, VerseVoiceDto[].class)));
                    Collections.sort(verseVoiceList);
                    applyVerseVoices(verseVoiceList);
                } catch (Exception e) {
                    PersonPre.saveVerseVoiceListVersion(-1L);
                    DownloadUtils.deleteFile(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
                    e.printStackTrace();
                }
            }
        }
        // The server is asked only when the list is still empty and the network is available;
        // otherwise the rows are built right away from whatever list there is.
        if (Tools.isNetworkAvailable(baseActivity) && verseVoiceList.isEmpty()) {
            UserHttpHelper.getInstace(this).audioVerseItem(-1L, new BaseHttpCallBack<VerseVoiceResponse>(VerseVoiceResponse.class, this) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object tag, VerseVoiceResponse response) {
                    // Only a version newer than the saved one replaces the cache file and the
                    // list; an equal or older answer leaves both alone.
                    if (response.getData() != null && response.getData().getVersion() > PersonPre.getVerseVoiceListVersion()) {
                        PersonPre.saveVerseVoiceListVersion(response.getData().getVersion());
                        if (new File(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json").exists()) {
                            DownloadUtils.deleteFile(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
                        }
                        FileUtil.saveLargeTxt(gson.toJson(response.getData().getItem()), "/verse_voice_data_save.json");
                        verseVoiceList.clear();
                        verseVoiceList.addAll(response.getData().getItem());
                        Collections.sort(verseVoiceList);
                        applyVerseVoices(verseVoiceList);
                    }
                }

                // planReads is still null only when no applyVerseVoices has run, so this shows the
                // reading once even after a failed request, and is skipped when the success branch
                // already built it.
                @Override
                public void onFinished() {
                    // A failed or not newer answer still shows the reading.
                    if (planReads == null) applyVerseVoices(verseVoiceList);
                }
            });
        } else {
            applyVerseVoices(verseVoiceList);
        }
    }

    public final void applyVerseVoices(List<VerseVoiceDto> data) {
        // Rebuilt from scratch, so an aid that vanished from the list no longer resolves to a
        // voice.
        verseVoiceMap.clear();
        for (VerseVoiceDto dto : data) {
            verseVoiceMap.put(dto.getAid(), dto);
        }
        // loadThemes must come first: it sets themeIds, currentBibleId and contrastVoiceMap, which
        // loadPlanVerses and isVoiceAvailable read.
        loadThemes();
        loadPlanVerses();
    }

    public final void loadThemes() {
        translateList.clear();
        BibleTranslateDataTools bibleTranslateDataTools = new BibleTranslateDataTools();
        translateList = bibleTranslateDataTools.getTranslationBibles();
        themeIds = PersonPre.getReadThemeList();
        // With no saved choice, the first installed translation is used unless "bible_cuv_simple"
        // is installed, which then wins, and the choice is saved.
        if (themeIds.size() == 0) {
            List<BibleV2ItemDto> data_organize = bibleTranslateDataTools.getTranslationBibles();
            String theme = data_organize.get(0).getId();
            for (BibleV2ItemDto dto : data_organize) {
                if ("bible_cuv_simple".equals(dto.getId())) {
                    theme = "bible_cuv_simple";
                }
            }
            themeIds.add(theme);
            PersonPre.savReadThemeList(themeIds);
        }
        // Replaced by the saved map when there is one, so the defaults added below only fill
        // translations missing from it.
        contrastVoiceMap = new HashMap<>();
        String voice_saves = PersonPre.getContrastVoiceMap();
        if (!TextUtils.isEmpty(voice_saves)) {
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            contrastVoiceMap = gson.fromJson(voice_saves, type);
        }
        // Defaults are added only when the saved map and the installed list differ in size. A
        // missing translation then gets its first recorded voice, or the getVoiceAid result, at
        // speed 75, stored as "aid%75".
        boolean voice_can_add = contrastVoiceMap.size() != translateList.size();
        // More selected ids than installed translations means some selections were removed, so
        // only the ids still installed are kept.
        boolean theme_size_change = themeIds.size() > translateList.size();
        Set<String> existing_themes = new HashSet<>();
        String default_bible_id = "";
        for (BibleV2ItemDto dto : translateList) {
            for (String themeId : themeIds) {
                if (dto.getId().equals(themeId)) {
                    // The first selected id met in translateList order becomes the current
                    // translation.
                    if (TextUtils.isEmpty(default_bible_id)) default_bible_id = themeId;
                    existing_themes.add(themeId);
                }
            }
            if (voice_can_add) {
                Set<String> aids = contrastVoiceMap.keySet();
                String voiceAid = getVoiceAid(dto.getId());
                if (TextUtils.isEmpty(voiceAid) && !verseVoiceList.isEmpty()) {
                    voiceAid = verseVoiceList.get(0).getAid();
                }
                if (!aids.contains(dto.getId()))
                    contrastVoiceMap.put(dto.getId(), voiceAid + "%" + 75);
            }
        }
        if (theme_size_change) {
            themeIds.clear();
            themeIds = existing_themes;
        }
        // None of the selected ids is installed, so the selection falls back to the user's reading
        // translation alone.
        if (TextUtils.isEmpty(default_bible_id)) {
            themeIds.clear();
            default_bible_id = PersonPre.getReadingBibleId();
            themeIds.add(default_bible_id);
            PersonPre.savReadThemeList(themeIds);
        }
        currentBibleId = default_bible_id;
        // The chooser adapter and its listener are made once; later calls only refresh its data.
        if (themeSelectAdapter == null) {
            themeSelectAdapter = new EditionThemeSelectAdapter(contrastList);
            themeSelectAdapter.setSelectedIds(themeIds);
            themeSelectAdapter.setMultiSelect(true);
            contrastList.setAdapter(themeSelectAdapter);
            themeSelectAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
                @Override
                public void onItemChildClick(ViewGroup parent, View childView, int position) {
                    // Marks the change so that closing the chooser stops playback instead of
                    // resuming it.
                    themeChanged = true;
                    String nowSelectBibleId;
                    if (themeIds.contains(themeSelectAdapter.getItem(position).getId())) {
                        // The last selected translation cannot be removed, so the list is never
                        // empty.
                        if (themeIds.size() == 1) return;
                        themeIds.remove(themeSelectAdapter.getItem(position).getId());
                        nowSelectBibleId = "";
                    } else {
                        themeIds.add(themeSelectAdapter.getItem(position).getId());
                        nowSelectBibleId = themeSelectAdapter.getItem(position).getId();
                    }
                    PersonPre.savReadThemeList(themeIds);
                    themeSelectAdapter.setSelectedIds(themeIds);
                    themeSelectAdapter.notifyItemChanged(position);
                    // After a removal, nowSelectBibleId is empty and becomes the first
                    // still-selected id in translateList order. After an addition, it stays the
                    // added id.
                    for (BibleV2ItemDto dto : translateList) {
                        for (String themeId : themeIds) {
                            if (dto.getId().equals(themeId) && TextUtils.isEmpty(nowSelectBibleId))
                                nowSelectBibleId = themeId;
                        }
                    }
                    currentBibleId = nowSelectBibleId;
                    // Rebuilds every row, because the set of translations decides both the rows
                    // and the adapter type.
                    loadPlanVerses();
                }
            });
        }
        themeSelectAdapter.setData(translateList);
    }

    public final void initDragPanel() {
        // The panel stays hidden 500 ms after setup; showLinkPanel and showDictionaryPanel make it
        // visible when needed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dragLayout.setVisibility(View.GONE);
            }
        }, 500);
        dragBodyLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(380)));
        dragClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dragBackImage.setVisibility(View.GONE);
                closeDragPanel();
            }
        });
        dragLayout.setOnDragLayoutListener(new DragLayout.OnDragLayoutListener() {
            @Override
            public void onClosed() {

            }

            @Override
            public void onOpened() {

            }

            @Override
            public void onDrag(int top) {
                // The body fills the space below the drag handle minus 30 dp. With a parent of
                // 2000 px, 30 dp as 90 px and top 800, the body gets 1110 px.
                int windonHeight = dragLayout.getParentHeight() - DensityUtil.dip2px(30);
                int h = windonHeight - top;
                Logger.d("test", "h:" + h + ",windonHeight:" + windonHeight + ",top:" + top);
                dragBodyLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            }

            @Override
            public void initLayout(int windownHeight) {
                // On first layout the body is sized to the whole parent minus 30 dp before the
                // open animation runs.
                int contentHeight = windownHeight - DensityUtil.dip2px(30);
                dragBodyLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight));
                dragLayout.animateOpen();
                Logger.d("test", "initLayout");
            }

        });
        handleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        dragBodyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dragShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible contentRecycler means the panel shows Bible links, so the button
                // expands every link and then hides itself.
                if (contentRecycler.getVisibility() == View.VISIBLE) {
                    linkAdapter.showAll();
                    dragShowAll.setVisibility(View.GONE);
                    dragTitle.setText(linkAdapter.getChapterNames());
                } else {
                    // In dictionary mode the button swaps its text with the title, toggling
                    // between the dictionary home page, titled with the search engine name, and
                    // the previous page.
                    if (dictionaryFragment.isHomeShown()) {
                        String currentText = dragShowAll.getText().toString();
                        dragTitle.setText(currentText);
                        dragShowAll.setText(PersonPre.getSearchEngine());
                        dictionaryFragment.popView();
                    } else {
                        String currentText = dragTitle.getText().toString();
                        dragShowAll.setText(currentText);
                        dragTitle.setText(PersonPre.getSearchEngine());
                        dragBackImage.setVisibility(View.GONE);
                        dictionaryFragment.showHome();
                    }
                }
            }
        });
        //查询字典
        dictionaryFragment = new DictionaryFragment();
        dictionaryFragment.setOnShowBackListener(new DictionaryFragment.OnShowBackListener() {
            @Override
            public void onCanGoBackChanged(boolean isBack) {
                if (isBack) {
                    dragBackImage.setVisibility(View.VISIBLE);
                } else {
                    dragBackImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabChanged(int load) {
                // Tab 2 closes and resets the panel. Tab 1 shows the back arrow, and any other tab
                // hides it.
                if (load == 2) {
                    dragLayout.setVisibility(View.GONE);
                    dictionaryFragment.reset();
                    dragLayout.animateClose();
                } else {
                    if (load == 1) {
                        dragBackImage.setVisibility(View.VISIBLE);
                    } else {
                        dragBackImage.setVisibility(View.GONE);
                    }
                }
            }
        });

        // The dictionary fragment lives in layout_fragment for the screen's whole life;
        // showDictionaryPanel only resets it and runs a new search.
        FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
        fragmentManager.add(R.id.layout_fragment, dictionaryFragment);
        fragmentManager.commit();
        dragBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounced so that a quick double tap does not go back two pages.
                if (Tools.isButtonDubleClick500()) return;
                if (dictionaryFragment.isHomeShown()) {
                    dictionaryFragment.checkCanGoBack();
                } else {
                    dictionaryFragment.popView();
                }
            }
        });
        // The panel body uses the reading background colour from the preferences.
        Drawable drawable = new ColorDrawable(PersonPre.getBibleBackColor());
        drawable.setBounds(new Rect(20, 20, 20, 20));
        bodyBgLayout.setBackground(drawable);
    }

    public void loadPlanVerses() {
        // Rebuilds everything for currentBibleId, which supplies the book names, the header name
        // and the plan entries; the verses themselves come from every id in themeIds.
        bookNames.clear();
        bookNames.addAll(bibleReadDao.getAllBookName(currentBibleId));
        bibleSum = bibleReadDao.getBibleSum(currentBibleId);
        bibleNameText.setText(bibleReadDao.getBibleName(currentBibleId));
        dataTools = new BibleDataTools(mContext, bodyExtra, currentBibleId);
        planReads = dataTools.getPlanReads();
        // indexMap, verseMap, verses, allText and currentIndex are reset, so playback restarts
        // from row 0 after any rebuild.
        indexMap = new HashMap<>();
        verseMap.clear();
        verses = new ArrayList<>();
        allText = "";
        currentIndex = 0;
        List<String> chapters = new ArrayList<>();
        songList = new ArrayList<>();
        int plansize = 0;
        int versesize = 0;
        // For each plan entry, every selected translation's chapter is read and sorted, and the
        // listed 1-based verse ids are picked from it. Ids outside the chapter are skipped for
        // that translation.
        for (PlanReadDto dto : planReads) {
            // chapters collects the "bookId&chapterId&verseId" keys of the current entry in
            // first-seen order, so it is emptied for each entry.
            chapters.clear();
            int bookId = dto.getBookId();
            int chapterId = dto.getChapterId();
            for (String themeid : themeIds) {
                List<VersesDto> verseList = bibleReadDao.getVerseAndH(themeid, bookId, chapterId);
                Collections.sort(verseList);
                for (Integer id : dto.getVerseIds()) {
                    if ((id - 1) >= 0 && (id - 1) < verseList.size()) {
                        VersesDto verse = verseList.get(id - 1);
                        String key = verse.getBid() + "&" + verse.getCid() + "&" + verse.getId();
                        String key2 = themeid + "&" + key;
                        if (!chapters.contains(key))
                            chapters.add(verse.getBid() + "&" + verse.getCid() + "&" + verse.getId());
                        verseMap.put(key2, verse);
                    }
                }
            }
            // Rows are built verse by verse, with one row per translation in themeIds iteration
            // order. With translations A and B and verses 3 and 4, the rows are A3, B3, A4, B4,
            // all mapped to this plan entry in indexMap. A translation lacking a verse is left out
            // of that verse's group.
            for (String key : chapters) {
                for (String themeid : themeIds) {
                    String themeKey = themeid + "&" + key;
                    VersesDto verse = verseMap.get(themeKey);
                    if (verse == null) continue;
                    verses.add(verse);
                    allText = allText + verse.getText();
                    Logger.d("test", gson.toJson(verse));
                    indexMap.put(versesize, plansize);
                    versesize++;
                }
            }
            plansize++;
        }
        // Over 5000 characters in the whole reading hides the recite button.
        if (allText.length() > 5000) {
            reciteButton.setVisibility(View.GONE);
        } else {
            reciteButton.setVisibility(View.VISIBLE);
        }
        // Summaries are kept for every shown translation, for labels, decryption in
        // convertBibleText and language checks in isVoiceAvailable.
        bibleSumMap.clear();
        for (String BID : themeIds) {
            if (bibleReadDao.getBibleSum(BID) != null) {
                bibleSumMap.put(BID, bibleReadDao.getBibleSum(BID));
            }
        }
        if (themeIds.size() > 1) {
            // The contrast adapter is reused once made. Creating it drops the single adapter, so
            // the null checks elsewhere pick this one.
            if (contrastAdapter == null) {
                contrastAdapter = new PlanReadAdapter(planRecycler);
                singleAdapter = null;
            }
            // The row's play buttons set the contrast mode, the row to play and the row to mark,
            // then share toggleReadPlay with the main play buttons.
            contrastAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
                @Override
                public void onItemChildClick(ViewGroup parent, View childView, int position) {
                    int id = childView.getId();
                    if (id == R.id.contrast_loop) {
                        contrastLoop = true;
                        contrastRead = false;
                        currentIndex = position;
                        highlightPos = position;
                        toggleReadPlay();
                    } else if (id == R.id.contrast_read) {
                        contrastLoop = false;
                        contrastRead = true;
                        currentIndex = position;
                        playingVersePos = position;
                        toggleReadPlay();
                    }
                }
            });
            planRecycler.setAdapter(contrastAdapter);
            contrastAdapter.setData(verses);
            contrastAdapter.notifyDataSetChanged();
        } else {
            // With one translation, the loop leaves bibleSumCopy and typeface set from that
            // translation.
            for (String BID :
                    themeIds) {
                bibleSumCopy = bibleReadDao.getBibleSum(BID);
                typeface = BibleTTfTools.loadTypeface(BID);
            }
            // Creating the single adapter drops the contrast one, so playback reads rows from this
            // adapter.
            if (singleAdapter == null) {
                singleAdapter = new PlanReadSingleAdapter(planRecycler);
                contrastAdapter = null;
            }
            planRecycler.setAdapter(singleAdapter);
            dataTools = new BibleDataTools(mContext, bodyExtra, currentBibleId);
            singleAdapter.setData(verses);
            singleAdapter.notifyDataSetChanged();
            // Span clicks and dictionary lookups read AppConstants.AllBibleId, so it follows the
            // single shown translation; onDestroy restores it.
            AppConstants.AllBibleId = currentBibleId;
        }
    }

    public String getVoiceAid(String hid) {
        // The first recorded voice of the translation after sorting is used. Without one, only a
        // translation whose summary is known and whose language passes JudgeUtils.isInLanguage
        // gets a value, the digits-only "3", which isVoiceAvailable and playCurrentVerse treat as
        // text-to-speech. Any other case returns null.
        List<VerseVoiceDto> voiceList = getVoiceListFor(hid);
        if (voiceList.isEmpty()) {
            if (!bibleSumMap.containsKey(hid)) {
                return null;
            }
            if (!JudgeUtils.isInLanguage(bibleSumMap.get(hid).getLanguage())) {
                return null;
            }
            return "3";
        }
        return voiceList.get(0).getAid();
    }

    /**
     * Collects the recorded voices for one translation, sorted. "bible_cuvs_simple" also takes the
     * voices filed under "bible_cuv_simple".
     */
    public List<VerseVoiceDto> getVoiceListFor(String hid) {
        List<VerseVoiceDto> list = new ArrayList<>();
        for (VerseVoiceDto v : verseVoiceList) {
            if (v.getTid().equals(hid)) {
                list.add(v);
            } else {
                if ("bible_cuvs_simple".equals(hid) && v.getTid().equals("bible_cuv_simple")) {
                    list.add(v);
                }
            }
        }
        Collections.sort(list);
        return list;
    }

    /**
     * Counts words and sentences together as a rough size for non-Chinese text. "Go. Now!" gives 1
     * for the space, 1 for the '.' after 'o' and 1 for '!', so 3; "Wait..." gives 1, because each
     * dot after a dot is skipped.
     */
    public final int countSentences(String text) {
        int sentenceCount = 0;
        for (int i = 0; i < text.length(); i++) {
            char currentChar = text.charAt(i);
            if (currentChar == ' ') { // 遇到空格则句子数加一
                sentenceCount++;
            }
            if ((currentChar == '.' || currentChar == '!' || currentChar == '?') && i > 0) { // 如果遇到句号、问号或感叹号，并且不是第一个字符，则句子数加一
                if (text.charAt(i - 1) != '.' && text.charAt(i - 1) != '?' && text.charAt(i - 1) != '!') {
                    sentenceCount++;
                }
            }
        }
        return sentenceCount;
    }

    /**
     * Returns filler appended after the verse number. PlanReadSingleAdapter paints everything
     * after the number transparent, so the filler only reserves width. Verse 7 with length 1 gives
     * "76 ", and verse 12 with length 2 gives "12 ".
     */
    public final String padVerseId(int verseId, int length) {
        if (length < 100) {
            if (verseId < 10) {
                return "6 ";
            } else {
                return " ";
            }
        }
        if (verseId < 10) {
            return "66 ";
        }
        if (verseId < 100) {
            return "6 ";
        }
        return " ";
    }

    /**
     * Binds one row per translation and verse in contrast mode, with per-row play and loop
     * buttons, translation colours and clickable spans.
     */
    public class PlanReadAdapter extends BGARecyclerViewAdapter<VersesDto> {
        public BibleTextTools textTools;

        public PlanReadAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_contrast);
            textTools = new BibleTextTools();
        }

        @Override
        public void setItemChildListener(
                BGAViewHolderHelper holder, int viewType) {
            // All five children are clickable, but the listener set in loadPlanVerses acts only on
            // contrast_read and contrast_loop.
            holder.setItemChildClickListener(R.id.contrast_read);
            holder.setItemChildClickListener(R.id.contrast_loop);
            holder.setItemChildClickListener(R.id.note_num);
            holder.setItemChildClickListener(R.id.idea_num);
            holder.setItemChildClickListener(R.id.card_draw);
        }

        @Override
        public void fillData(BGAViewHolderHelper holder, final int position, VersesDto model) {
            final TextView bookName = holder.getTextView(R.id.top_title);
            final TextView bibleName = holder.getTextView(R.id.contrast_bible);
            final ImageView readClick = holder.getImageView(R.id.contrast_read);
            final ImageView loopClick = holder.getImageView(R.id.contrast_loop);
            final TextView title = holder.getTextView(R.id.contrast_title);
            final TextView comment = holder.getTextView(R.id.contrast_comment);
            final TextView text = holder.getTextView(R.id.contrast_text);
            LinearLayout baseLayout = holder.getView(R.id.all_back);
            FrameLayout bottomShow = holder.getView(R.id.bottom_show);
            TextView notesNum = holder.getTextView(R.id.note_num);
            TextView ideaNum = holder.getTextView(R.id.idea_num);

            LinearLayout cardDraw = holder.getView(R.id.card_draw);
            holder.getImageView(R.id.card_tick);
            holder.getTextView(R.id.draw_card);
            View notice = holder.getView(R.id.read_notice);
            // Only the last row shows the bottom block. Its note and idea count views are kept in
            // the activity fields for later updates.
            if (position == getData().size() - 1) {
                bottomShow.setVisibility(View.VISIBLE);
                ideaNumView = ideaNum;
                notesNumView = notesNum;
            } else {
                bottomShow.setVisibility(View.GONE);
            }
            bookName.setTextColor(ContextCompat.getColor(this.mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            bookName.setTextSize(PersonPre.getBibleSize() + 2);
            View topLine = holder.getView(R.id.top_line);
            // A book and chapter header is shown on the first row and wherever the book or chapter
            // differs from the previous row; bookNames is indexed by bookId - 1.
            if (position == 0) {
                bookName.setVisibility(View.VISIBLE);
                bookName.setText(String.format("%s %s", bookNames.get(model.getBid() - 1), String.valueOf(model.getCid())));
            } else {
                VersesDto lastVerse = getItem(position - 1);
                if (lastVerse.getBid() == model.getBid() && lastVerse.getCid() == model.getCid()) {
                    bookName.setVisibility(View.GONE);
                } else {
                    bookName.setVisibility(View.VISIBLE);
                    bookName.setText(String.format("%s %s", bookNames.get(model.getBid() - 1), String.valueOf(model.getCid())));
                }
            }

            notice.setBackgroundResource(PersonPre.getDark() ? R.drawable.button_main_dark :
                    UIUtils.getResId(this.mContext, "button_main_" + PersonPre.getStyleColor()));
            // Label "shortName chapter:verse", where chapter 0 is shown as the introduction
            // string; see getChapterLabel.
            if (bibleSumMap.containsKey(model.getHid())) {
                bibleName.setText(String.format("%s %s:%s", bibleSumMap.get(model.getHid()).getBibleMin(), getChapterLabel(model.getCid()), String.valueOf(model.getId())));
            }
            // A separator is drawn where a new verse group starts. With rows A3, B3, A4, row A4
            // has id 4 above the previous 3 and gets the line, while B3 does not.
            if (model.getId() > 1 && position > 0 && model.getId() > getData().get(position - 1).getId()) {
                topLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
                topLine.setVisibility(View.VISIBLE);
            } else {
                topLine.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(model.getComment())) {
                comment.setText(model.getComment());
                comment.setTextSize(PersonPre.getBibleSize());
                comment.setVisibility(View.VISIBLE);
            } else {
                comment.setVisibility(View.GONE);
            }
            // Rows with no content, or only "-", get no play controls.
            if (TextUtils.isEmpty(model.getContent()) || model.getContent().equals("-")) {
                loopClick.setVisibility(View.GONE);
                readClick.setVisibility(View.GONE);
                notice.setVisibility(View.INVISIBLE);
            } else {
                // Controls are hidden when no voice can read this translation, chapter and book,
                // as decided by isVoiceAvailable.
                if (!isVoiceAvailable(model.getHid(), model.getCid(), model.getBid())) {
                    loopClick.setVisibility(View.GONE);
                    readClick.setVisibility(View.GONE);
                    notice.setVisibility(View.INVISIBLE);
                } else {
                    readClick.setVisibility(View.VISIBLE);
                    loopClick.setVisibility(View.VISIBLE);
                    // The read button and the notice mark the row being played once
                    // (playingVersePos or playingPos), the loop button marks highlightPos, and the
                    // notice shows when any of the three matches.
                    if (playingVersePos != position && playingPos != position) {
                        readClick.setSelected(false);
                    } else {
                        readClick.setSelected(true);
                    }
                    if (highlightPos == position) {
                        loopClick.setSelected(true);
                    } else {
                        loopClick.setSelected(false);
                    }
                    if (playingVersePos != position && playingPos != position && highlightPos != position) {
                        notice.setVisibility(View.INVISIBLE);
                    } else {
                        notice.setVisibility(View.VISIBLE);
                    }
                    readClick.setImageResource(PersonPre.getDark() ? R.drawable.contrast_single_play_dark : R.drawable.contrast_single_play_light);
                    loopClick.setImageResource(PersonPre.getDark() ? R.drawable.contrast_loop_play_dark : R.drawable.contrast_loop_play_light);
                }
            }
            // The typeface is loaded per row because rows of different translations can use
            // different fonts; the bold setting is reread from the preferences on each bind.
            Typeface typeface = BibleTTfTools.loadTypeface(model.getHid());
            if (typeface != null) {
                text.setTypeface(typeface, PersonPre.isTextBold() ? Typeface.BOLD : Typeface.NORMAL);
                comment.setTypeface(typeface, PersonPre.isTextBold() ? Typeface.BOLD : Typeface.NORMAL);
                title.setTypeface(typeface, Typeface.BOLD);
            } else {
                text.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                comment.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                title.setTypeface(Typeface.DEFAULT_BOLD);
            }
            text.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1);
            int textColor;
            int numColor;
            int titleColor;
            // Translations with their own colour setting use it, the others use the general text
            // and select colours; a selected row uses the select colour for text, comment and
            // title alike.
            if (contrastColorMap.containsKey(model.getHid())) {
                if (selectedKeys.contains(verseKey(model))) {
                    textColor = getContrastSelectColor(model.getHid());
                    numColor = getContrastSelectColor(model.getHid());
                    titleColor = getContrastSelectColor(model.getHid());
                } else {
                    textColor = getContrastTextColor(model.getHid());
                    numColor = getContrastTextColor(model.getHid());
                    titleColor = getContrastTextColor(model.getHid());
                }
            } else {
                if (selectedKeys.contains(verseKey(model))) {
                    textColor = getSelectColor();
                    numColor = getSelectColor();
                    titleColor = getSelectColor();
                } else {
                    textColor = getTextColor();
                    numColor = getTextColor();
                    titleColor = getTextColor();
                }
            }
            BibleTextSSBClick bibleTextSSBClick = new BibleTextSSBClick();
            // Plain text selects the row and closes the panel, underlined words open the
            // dictionary, images open the note dialog and links open the link panel. Dictionary
            // and image clicks first point AppConstants.AllBibleId at this row's translation.
            BibleTextSSBTools bibleTextSSBTools = new BibleTextSSBTools(baseActivity, new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan createDefaultSpan() {
                    return bibleTextSSBClick.createTextClick(textColor, () -> {
                        closeDragPanel();
                        onContrastVerseClick(position);
                    });
                }

                @Override
                public ClickableSpan createUnderlineSpan(UnderlineEntity underline) {
                    return bibleTextSSBClick.createTextWordsClick(textColor, () -> {
                        AppConstants.AllBibleId = model.getHid();
                        showDictionaryPanel(underline);
                    });
                }

                @Override
                public ClickableSpan createImageSpan(UnderlineEntity image) {
                    return bibleTextSSBClick.createTextImageClick(textColor, () -> {
                        AppConstants.AllBibleId = model.getHid();
                        closeDragPanel();
                        showUnderlineDialog(image);
                    });
                }

                @Override
                public ClickableSpan createLinkSpan(BibleLinkEntity link) {
                    return bibleTextSSBClick.createTitleTextClick(titleColor, () -> showLinkPanel(link));
                }
            });
            // The title is hidden only when there is neither a title nor links; otherwise it is
            // rebuilt from empty so the spans of a recycled view do not remain.
            if (TextUtils.isEmpty(model.getTitle()) && TextUtils.isEmpty(model.getLinks())) {
                title.setVisibility(View.GONE);
            } else {
                title.setText("");
                if (!TextUtils.isEmpty(model.getTitle())) {
                    List<UnderlineEntity> underlineEntities = textTools.parseUnderlines(model.getTitle());
                    SpannableStringBuilder spannableStringBuilder = bibleTextSSBTools.buildUnderlineSpans(underlineEntities, model.getBn() + " " + model.getCid() + ":" + model.getId(),
                            PersonPre.getBibleSize() + 2, textColor);
                    // The whole title is made bold after the underline spans are built.
                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    title.setText(spannableStringBuilder);
                }
                title.setTextSize(PersonPre.getBibleSize() + 2);

                if (!TextUtils.isEmpty(model.getLinks())) {
                    List<BibleLinkEntity> links = textTools.parseLinks(model.getLinks());
                    SpannableStringBuilder linkBuild = bibleTextSSBTools.buildParenthesizedLinks(links, PersonPre.getBibleSize());
                    // When the link text parses to no links, it is appended as raw text.
                    if (links.isEmpty()) {
                        title.append(model.getLinks());
                    } else {
                        title.append(linkBuild);
                    }
                }
                title.setVisibility(View.VISIBLE);
                title.setMovementMethod(LinkMovementMethod.getInstance());
            }
            text.setTextSize(PersonPre.getBibleSize());
            text.setTextColor(textColor);
            comment.setTextColor(numColor);
            title.setTextColor(titleColor);
            // Content is decrypted when the translation is marked encrypted and converted before
            // the underline markup is parsed.
            String convertedContent = convertBibleText(model.getContent(), model.getHid());
            List<UnderlineEntity> underlineEntities = textTools.parseUnderlines(convertedContent);
            SpannableStringBuilder spannableStringBuilder = bibleTextSSBTools.buildUnderlineSpans(underlineEntities, model.getBn() + " " + model.getCid() + ":" + model.getId(),
                    PersonPre.getBibleSize(), textColor);
            // The playing row is recoloured with the select colour over its spans.
            boolean play = playingIndex == position;
            if (play) {
                spannableStringBuilder.setSpan(new ForegroundColorSpan(getSelectColor()), 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            //画线
            String key = buildVerseKey(model.getId(), model.getCid(), model.getBid(), model.getHid());
            // The key uses the themeId&bookId&chapterId&verseId form that the marks are stored
            // under, and a stored mark paints the whole verse background.
            if (highLightDao.hasData(key)) {
                int drawColor = getHighlightColor();
                spannableStringBuilder.setSpan(new BackgroundColorSpan(drawColor), 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            text.setText(spannableStringBuilder);
            // Needed for the ClickableSpan objects in the text to receive taps.
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Binds one row per verse when only one translation is shown, drawing the verse from the
     * chapter's BibleReadEntity data with a transparent-padded verse number and a hanging indent.
     */
    public class PlanReadSingleAdapter extends BGARecyclerViewAdapter<VersesDto> {

        public PlanReadSingleAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_plan_read);
        }

        @Override
        public void setItemChildListener(BGAViewHolderHelper holder, int viewType) {
            super.setItemChildListener(holder, viewType);
        }

        @Override
        public void fillData(BGAViewHolderHelper holder, final int position, VersesDto model) {
            // Title margins follow the reading side-space setting plus 10 dp on each side, and 5
            // dp on top.
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleParams.leftMargin = DensityUtil.dip2px(PersonPre.getLeftRightSpace() + 10);
            titleParams.rightMargin = DensityUtil.dip2px(PersonPre.getLeftRightSpace() + 10);
            titleParams.topMargin = DensityUtil.dip2px(5);
            TextView readTitle = holder.getTextView(R.id.read_title);
            TextView readMain = holder.getTextView(R.id.read_main_text);

            View bottomShow = holder.getView(R.id.bottom_show);

            readTitle.setLayoutParams(titleParams);

            int textSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
            // The whole chapter's entities are read for each bound row, and the one for this verse
            // is picked by its 1-based id further down.
            List<BibleReadEntity> entityList = bibleReadDao.getBibleReadChatEntity(currentBibleId, model.getBid(), model.getCid());

            if (position == getData().size() - 1) {
                bottomShow.setVisibility(View.VISIBLE);
            } else {
                bottomShow.setVisibility(View.GONE);
            }
            readTitle.setTextSize(textSize + 2);
            readTitle.setTextColor(getTextColor());
            readTitle.setText(String.format("%s %s", bookNames.get(model.getBid() - 1), String.valueOf(model.getCid())));
            TextView readText = holder.getTextView(R.id.voice_text);
            // The header is shown on the first row and where the book or chapter changes, the same
            // rule as the contrast adapter.
            if (position == 0) {
                readTitle.setVisibility(View.VISIBLE);
            } else {
                VersesDto lastVerse = getItem(position - 1);
                if (lastVerse.getBid() == model.getBid() && lastVerse.getCid() == model.getCid()) {
                    readTitle.setVisibility(View.GONE);
                } else {
                    readTitle.setVisibility(View.VISIBLE);
                }
            }

            LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mainParams.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, 0);
            BibleUiTools bibleUiTools = new BibleUiTools(baseActivity, PersonPre.getReadingBibleId());

            // A tap toggles the verse's selection and refreshes the action bars. A long press
            // selects and opens the search view only when press-to-search is enabled.
            bibleUiTools.setClickListener(new BibleUiTools.BibleClickListener() {
                @Override
                public void onVerseClick(BibleReadEntity verse, String key) {
                    selectedIndex = position;
                    int bid = Integer.parseInt(verse.getBid());
                    int cid = Integer.parseInt(verse.getCid());
                    int id = Integer.parseInt(verse.getVid());
                    selectPlanVerse(currentBibleId, bid, cid, id, position);
                    updateSelectionUi();
                    closeDragPanel();
                }

                @Override
                public void onVerseLongClick(BibleReadEntity verse, String key) {
                    if (PersonPre.getPressToSearch()) {
                        selectedIndex = position;
                        int bid = Integer.parseInt(verse.getBid());
                        int cid = Integer.parseInt(verse.getCid());
                        int id = Integer.parseInt(verse.getVid());
                        selectPlanVerse(currentBibleId, bid, cid, id, position);
                        searchPlanVerse();
                    }
                }

                @Override
                public void onUnderlineClick(UnderlineEntity entity) {
                    showDictionaryPanel(entity);
                }

                @Override
                public void onLinkClick(BibleLinkEntity entity) {
                    showLinkPanel(entity);
                }
            });

            readText.setTextColor(getTextColor());
            readText.setTextSize(textSize);
            // The loaded translation font is used only for languages passing
            // JudgeUtils.isInLanguage; otherwise the default font is used with the bold setting.
            if (typeface != null && JudgeUtils.isInLanguage(bibleSum.getLanguage())) {
                readText.setTypeface(typeface, boldText ? Typeface.BOLD : Typeface.NORMAL);
            } else {
                readText.setTypeface(boldText ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
            readText.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1);
            int verseId = model.getId();
            // Verse ids are 1-based, so verse 1 is entityList element 0.
            BibleReadEntity entity = entityList.get(verseId - 1);
            readText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    PersonPre.getPressToSearch();
                    return true;
                }
            });
            Type type = new TypeToken<List<NewBibleTextEntity>>() {
            }.getType();
            // The entity content is a JSON array of NewBibleTextEntity tags that BibleUiTools
            // turns into spans.
            List<NewBibleTextEntity> lastVerseTags = Tools.getJson2ArrayList(entity.getContent(), type);
            boolean isSelected = selectedKeys.contains(buildIdeaKey("" + verseId, "" + entity.getCid(), "" + entity.getBid(), currentBibleId));
            // The playing row is drawn in the select colour, the same as a selected row.
            if (playingIndex == position) {
                isSelected = true;
            }
            String tempVerseId = "" + model.getId();

            // For verse 7 the span text is "76 ". The whole span gets the verse id size, and from
            // index 1 on it is transparent, so only "7" shows.
            String emptyId = tempVerseId + padVerseId(model.getId(), tempVerseId.length());
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
            SpannableString idSpan = new SpannableString(emptyId);
            int idSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize();
            idSpan.setSpan(new AbsoluteSizeSpan(idSize, true), 0, idSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            idSpan.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), tempVerseId.length(), idSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            bibleUiTools.setBibleVersion(currentBibleId);
            // The verse body is built for the shown translation; the title, when present, goes to
            // its own view above.
            SpannableStringBuilder bibleBuilder = bibleUiTools.buildSimpleSpans(entity, lastVerseTags);

            if (TextUtils.isEmpty(model.getTitle())) {
                readMain.setText("");
                readMain.setVisibility(View.GONE);
            } else {
                SpannableStringBuilder titleBuilder = bibleUiTools.buildTitleSpans(entity, lastVerseTags);
                readMain.setVisibility(View.VISIBLE);
                readMain.setText(titleBuilder);
                readMain.setMovementMethod(LinkMovementMethod.getInstance());
            }
            // Selection colour is applied over the whole body, overriding the span colours.
            if (isSelected) {
                bibleBuilder.setSpan(new ForegroundColorSpan(getSelectColor()), 0, bibleBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spanBuilder.append(idSpan);
            spanBuilder.append(bibleBuilder);
            // Lines after the first start at the width of "66 ", or "666 " past verse 99, measured
            // with verseIdView's size and font, so wrapped text lines up after the number.
            spanBuilder.setSpan(new LeadingMarginSpan.Standard(0, (int) verseIdView.getPaint().measureText(verseId > 99 ? "666 " : "66 ")), 0, spanBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            readText.setText(spanBuilder);
            readText.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    // 检测是否可以听取给定的经文
    public boolean isVoiceAvailable(String themeId, int cid, int bid) {
        // A translation with no voice setting cannot be played.
        if (!contrastVoiceMap.containsKey(themeId)) {
            return false;
        }
        String[] voiceData = contrastVoiceMap.get(themeId).split("%");
        // A digits-only aid means text-to-speech. It needs a usable speech engine, and chapter 0
        // is readable only in languages passing JudgeUtils.isInLanguage, while any other chapter
        // is readable.
        if (TextUtils.isDigitsOnly(voiceData[0])) {
            if (!AiSpeakPlanUtil.aiCanUse()) {
                return false;
            }
            String language = bibleSumMap.get(themeId).getLanguage();
            return JudgeUtils.isInLanguage(language) || cid != 0;
        }

        // A recorded voice must exist in verseVoiceMap. Chapter 0 needs a voice with hasSummary
        // set, and books listed in nbooks have no audio, so setting "x%75" with nbooks containing
        // 40 gives false for book 40.
        VerseVoiceDto voice = verseVoiceMap.get(voiceData[0]);
        if (voice == null) {
            return false;
        }
        if (voice.getHasSummary() == 0 && cid == 0) {
            return false;
        }
        return !voice.getNbooks().contains(bid);
    }

    /**
     * If another plan's playback was detected (planPlaying), the user confirms before it is
     * stopped and the events are posted. Scrolling and clearing the selection then run after the
     * confirmation, and at once otherwise.
     */
    public final void toggleReadPlay() {
        if (planPlaying) {
            DialogHelper.showEasyDialog(mContext, getString(R.string.play_plan_in_notice), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    planPlaying = false;
                    EventBus.getDefault().post(new MessageEvent("plan_to_stop"));
                    EventBus.getDefault().post(new MessageEvent("notify", "play"));
                    StarrySky.with().clearPlayList();
                    // One selected verse starts playback at that row. Several start at the first
                    // selected position, which begins the selectedPositions queue that onIdleSong
                    // and onDone walk through. Row 0, the reading's first verse, counts like any other.
                    if (!selectedKeys.isEmpty() && selectedIndex >= 0) {
                        if (selectedKeys.size() == 1) {
                            currentIndex = selectedIndex;
                        } else {
                            queueIndex = 0;
                            currentIndex = selectedPositions.get(queueIndex);
                        }
                        waitingResume = false;
                        StarrySky.with().stopMusic();
                        aiSpeakUtil.stop();
                    }
                    toggleSpeaking();
                    scrollToVerse(planRecycler, currentIndex);
                    clearSelection();
                }
            });
            return;
        } else {
            // Same start rules as the confirmed branch above, without the dialog.
            if (!selectedKeys.isEmpty() && selectedIndex >= 0) {
                if (selectedKeys.size() == 1) {
                    currentIndex = selectedIndex;
                } else {
                    queueIndex = 0;
                    currentIndex = selectedPositions.get(0);
                }
                waitingResume = false;
                StarrySky.with().clearPlayList();
                StarrySky.with().stopMusic();
                aiSpeakUtil.stop();
            }
            toggleSpeaking();
        }
        // clearSelection keeps selectedPositions while planRead is true, so the queue built from
        // the selection survives for onIdleSong and onDone.
        scrollToVerse(planRecycler, currentIndex);
        clearSelection();
    }

    public void showUnderlineDialog(final UnderlineEntity entity) {
        Alert_Dialog_SingleBtn dialog = new Alert_Dialog_SingleBtn(baseActivity);
        dialog.setBtnStr(baseActivity.getString(R.string.close));
        dialog.setTitleStr(entity.getFrom());

        String msg = entity.getmStr();
        BibleTextTools textTools = new BibleTextTools();
        List<UnderlineEntity> entities = textTools.parseUnderlines(msg);
        // A note made of one element is opened directly: type 1 goes to the dictionary, and type 4
        // with exactly one parsed link goes to the link panel; anything else is shown in the
        // dialog.
        if (entities.size() == 1) {
            UnderlineEntity nentity = entities.get(0);
            if (nentity.getType() == 1) {
                showDictionaryPanel(nentity);
                return;
            } else if (nentity.getType() == 4) {
                BibleTextTools bibleTextTools = new BibleTextTools();
                List<BibleLinkEntity> refEntities = bibleTextTools.parseLinks(nentity.getmStr());
                if (refEntities.size() == 1) {
                    showLinkPanel(refEntities.get(0));
                    return;
                }
            }
        }
        int textColor = ContextCompat.getColor(baseActivity, PersonPre.getDark() ? R.color.text_666_color_dark : R.color.text_666_color_light);
        BibleTextSSBClick bibleTextSSBClick = new BibleTextSSBClick();
        // Only link and word spans are clickable inside the dialog; both span makers also receive
        // the dialog itself.
        BibleTextSSBTools bibleTextSSBTools = new BibleTextSSBTools(baseActivity, new BibleTextSSBTools.TextClickFactory() {
            @Override
            public ClickableSpan createLinkSpan(BibleLinkEntity link) {
                return bibleTextSSBClick.createTitleTextClickWithDialog(textColor, dialog, () -> showLinkPanel(link));
            }

            @Override
            public ClickableSpan createUnderlineSpan(UnderlineEntity underline) {
                return bibleTextSSBClick.createTextWordsClickWithDialog(textColor, dialog, () -> showDictionaryPanel(underline));
            }

            @Override
            public ClickableSpan createImageSpan(UnderlineEntity image) {
                return null;
            }

            @Override
            public ClickableSpan createDefaultSpan() {
                return null;
            }
        });
        SpannableStringBuilder builder = bibleTextSSBTools.buildPlainSpans(entities, PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize(), textColor);
        dialog.setMessageStr(builder);
        dialog.show();
    }

    public void showLinkPanel(BibleLinkEntity links) {
        // The panel body is reset to 380 dp each time, undoing any earlier drag.
        dragBodyLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(380)));
        // In link mode the title opens the catalog screen chosen by the catalog style preference,
        // 0, 1 or 2, for the reading translation.
        dragTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openedCatalog = true;
                switch (PersonPre.getHomeCatalogStyle()) {
                    case 0:
                        HomeCatalogClassicActivity.startCatalogWithFlag(baseActivity, PersonPre.getReadingBibleId(), true);
                        break;
                    case 1:
                        HomeCatalogSingleHandActivity.launchWithBibleAndConfirm(baseActivity, PersonPre.getReadingBibleId(), true);
                        break;
                    case 2:
                        HomeCatalogTraditionalActivity.launchWithConfirm(baseActivity, PersonPre.getReadingBibleId(), true);
                }
            }
        });
        // The link list and the dictionary fragment share the panel, so showing one hides the
        // other.
        dragLayout.setVisibility(View.VISIBLE);
        contentRecycler.setVisibility(View.VISIBLE);
        layoutFragmentHolder.setVisibility(View.GONE);
        linkAdapter = new BibleLinkAdapter(mContext, PersonPre.getReadingBibleId(), links.getDtos());
        linkAdapter.setClickListener(new BibleUiTools.BibleClickListener() {
            @Override
            public void onVerseClick(BibleReadEntity verse, String key) {

            }

            @Override
            public void onVerseLongClick(BibleReadEntity verse, String key) {

            }

            @Override
            public void onUnderlineClick(UnderlineEntity entity) {
                showDictionaryPanel(entity);
            }

            @Override
            public void onLinkClick(BibleLinkEntity entity) {
                showLinkPanel(entity);
            }
        });
        contentRecycler.setAdapter(linkAdapter);
        contentRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        // "{{}}" markers are removed, and titles over 19 characters are cut to 19 plus "...", so a
        // 25-character message shows its first 19 characters and the dots.
        String msg = links.getMsg().replace("{{}}", "");
        if (msg.length() > 19) {
            dragTitle.setText(msg.substring(0, 19) + "...");
        } else {
            dragTitle.setText(msg);
        }
        dragShowAll.setText(getText(R.string.show_all));
        dragShowAll.setVisibility(View.VISIBLE);
    }

    public final int getHighlightColor() {
        // Dark mode uses a fixed colour, and light mode uses the user's chosen mark colour.
        return PersonPre.getDark() ? baseActivity.getResources().getColor(R.color.color_draw_dark) : PersonPre.getBibleDrawColor();
    }

    public final void showDictionaryPanel(UnderlineEntity entity) {
        // The fragment is reset before each lookup so the previous search does not remain visible.
        dictionaryFragment.reset();
        dragBodyLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(380)));
        // In dictionary mode a title equal to the search engine name opens the search engine
        // settings, and any other title opens the resource manager on the dictionary section.
        dragTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dragTitle.getText().equals(PersonPre.getSearchEngine())) {
                    SearchEngineActivity.launch(mContext);
                } else {
                    ResourceManageActivity.launch(mContext, false, 2);
                }
                dragLayout.setVisibility(View.GONE);
                dictionaryFragment.reset();
            }
        });
        File file = new File(DownloadUtils.downDictionary + "/" + PersonPre.getDictionaryRead() + ".db");
        // Three cases: no dictionary chosen offers the resource manager; a chosen dictionary whose
        // file is missing clears the choice and offers the download; otherwise the panel opens and
        // searches the word.
        if (!TextUtils.isEmpty(PersonPre.getDictionaryRead())) {
            if (!file.exists()) {
                DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PersonPre.saveDictionaryRead("");
                        ResourceManageActivity.launch(mContext, false, 2);
                    }
                });
            } else {
                dragLayout.setVisibility(View.VISIBLE);
                dragShowAll.setText(PersonPre.getSearchEngine());
                String title = "";
                // A failed lookup of the dictionary record leaves the title empty instead of
                // stopping the search.
                try {
                    title = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dragTitle.setText(title);
                contentRecycler.setVisibility(View.GONE);
                layoutFragmentHolder.setVisibility(View.VISIBLE);
                dictionaryFragment.search(entity.getBody());
            }
        } else {
            DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ResourceManageActivity.launch(mContext, false, 2);
                }
            });
        }
    }

    public final void closeDragPanel() {
        // Also resets the dictionary so the next opening starts clean.
        dragLayout.animateClose();
        dragLayout.setVisibility(View.GONE);
        dictionaryFragment.reset();
    }

    private void onPlanSetClick(View view) {
        manualSwitch = false;
        // audioPlaying is cleared before pausing, so the pause callbacks leave the playing bar
        // alone while the voice popup is open.
        audioPlaying = false;
        speedChanged = false;
        aiSpeakUtil.pauseText();
        StarrySky.with().pauseMusic();
        VersesDto shouldPlayData;
        // The voice list belongs to the translation of the current row.
        if (contrastAdapter == null) {
            shouldPlayData = singleAdapter.getItem(currentIndex);
        } else {
            shouldPlayData = contrastAdapter.getItem(currentIndex);
        }
        List<VerseVoiceDto> voiceDtoList = getVoiceListFor(shouldPlayData.getHid());
        // For languages with speech, the recorded voices are padded to an even count with a blank
        // entry and two speech entries follow, with hasSummary 0 and 1. Three voices become four,
        // then six entries. Blank entries have no name, and changeClick ignores them.
        if (JudgeUtils.isInLanguage(bibleSumMap.get(shouldPlayData.getHid()).getLanguage())) {
            if (voiceDtoList.size() % 2 == 1) {
                VerseVoiceDto dto = new VerseVoiceDto();
                voiceDtoList.add(dto);
            }
            for (int i = 0; i < 2; i++) {
                VerseVoiceDto dto = new VerseVoiceDto();
                dto.setHasSummary(i);
                dto.setAname(getString(R.string.alto_play));
                voiceDtoList.add(dto);
            }
        }
        // Only reachable when there is no recorded voice and the language has no speech.
        if (voiceDtoList.isEmpty()) {
            showTipsText(getString(R.string.this_bible_has_no_audio));
            return;
        }
        // The stored "aid%speed" supplies the popup's speed and which entry is marked, a
        // digits-only aid marking the speech entry.
        speed = Integer.parseInt(contrastVoiceMap.get(shouldPlayData.getHid()).split("%")[1]);
        voicePopup.setSpeed(NumSetUtils.speedText(speed));
        voicePopup.setData(voiceDtoList);
        if (TextUtils.isDigitsOnly(contrastVoiceMap.get(shouldPlayData.getHid()).split("%")[0])) {
            voicePopup.setAiSelect();
        } else {
            voicePopup.setIdSelect(contrastVoiceMap.get(shouldPlayData.getHid()).split("%")[0]);
        }
        // Remembered so that speed and voice changes are saved for this translation.
        selectedHid = shouldPlayData.getHid();
        voicePopup.showVoice(planReadIcon, Gravity.BOTTOM, 0, 0, popupHeight);
    }

    private void onPlanReadClick(View view) {
        // planRead is false, so playback runs through the whole list from currentIndex.
        planRead = false;
        playingVersePos = -1;
        highlightPos = -1;
        toggleReadPlay();
        // The contrast flags are cleared only after toggleReadPlay, so toggleSpeaking still sees
        // an active contrast play and stops it instead of pausing.
        contrastLoop = false;
        contrastRead = false;
    }

    private void onInfoCloseClick(View view) {
        planRead = false;
        playingVersePos = -1;
        highlightPos = -1;
        toggleReadPlay();
        contrastLoop = false;
        contrastRead = false;
    }

    private void onBeatsClick(View view) {
        // Key parts are [0] translation, [1] book, [2] chapter, [3] verse; the first key gives the
        // book and chapter shared by all selected keys.
        if (Tools.isButtonDubleClick()) return;
        if (selectedKeys.isEmpty()) {
            return;
        }
        int bid = Integer.parseInt(selectedKeys.get(0).split("&")[1]);
        int cid = Integer.parseInt(selectedKeys.get(0).split("&")[2]);
        List<Integer> vids = new ArrayList<>();
        for (String key :
                selectedKeys) {
            vids.add(Integer.parseInt(key.split("&")[3]));
        }

        // Only the verses that have saved beats are passed on; an empty result shows a tip
        // instead.
        ArrayList<Integer> lastBeats = beatsDao.hasTheseBeats(bid, cid, vids);
        if (!lastBeats.isEmpty()) {
            BibleBeatsActivity.launch(this, bid, cid, lastBeats);
            clearSelection();
        } else {
            showTipsId(R.string.this_verss_no_beats);
        }
    }

    private void onShareClick(View view) {
        shareSelection();
    }

    private void onReciteClick(View view) {
        PlanReadDto planReadDto = new PlanReadDto();
        ArrayList<Integer> verseIds = new ArrayList<>();
        String allText = "";
        int bid = 0;
        int cid = 0;
        // The book and chapter end up from the last key, which are the same for every key; the
        // contents of the current translation are joined.
        for (String key :
                selectedKeys) {
            bid = Integer.parseInt(key.split("&")[1]);
            cid = Integer.parseInt(key.split("&")[2]);
            int vid = Integer.parseInt(key.split("&")[3]);
            verseIds.add(vid);
            List<String> contents = bibleReadDao.getBookChapterContents(currentBibleId, bid, cid, vid);
            for (String text :
                    contents
            ) {
                allText = allText + text;
            }
        }
        // A text of only "&" is treated like empty and nothing opens.
        if (TextUtils.isEmpty(allText) || "&".equals(allText)) {
            return;
        }
        planReadDto.setBookId(bid);
        planReadDto.setChapterId(cid);
        planReadDto.setVerseIds(verseIds);
        List<PlanReadDto> dtoList = new ArrayList<>();
        dtoList.add(planReadDto);
        BibleSumDto dto = bibleReadDao.getBibleSum(currentBibleId);
        // Chinese text is limited by its character count and other languages by countSentences, at
        // 5000 in both cases.
        boolean isChinese = JudgeUtils.isChinese(dto.getLanguage());
        if ((isChinese ? allText.length() >= 5000 : countSentences(allText) >= 5000)) {
            showTipsText(getString(R.string.recite_text_so_long));
        } else {
            StartRecitePlanActivity.start(this, gson.toJson(dtoList), false, currentBibleId);
            clearSelection();
        }
        clearSelection();
    }

    private void onOriginalClick(View view) {
        if (selectedKeys.isEmpty()) {
            return;
        }
        if (Tools.isButtonDubleClick()) return;
        // Without a chosen original-language resource the resource manager opens on the first
        // selected verse, given as "book-chapter-verse".
        if (!TextUtils.isEmpty(PersonPre.getReadingOriginal())) {
            // Several verses open as "book-chapter" with the verse list, and one verse opens as
            // "book-chapter-verse".
            if (selectedKeys.size() > 1) {
                ArrayList<Integer> vids = new ArrayList<>();
                for (String key :
                        selectedKeys) {
                    vids.add(Integer.parseInt(key.split("&")[3]));
                }
                OriginalActivity.startWithVerseIds(mContext, selectedKeys.get(0).split("&")[1] + "-" + selectedKeys.get(0).split("&")[2], vids);
            } else {
                OriginalActivity.start(mContext, selectedKeys.get(0).split("&")[1] + "-" + selectedKeys.get(0).split("&")[2] + "-" + selectedKeys.get(0).split("&")[3]);
            }
        } else {
            ResourceManageActivity.launchJumpToBook(mContext, true, selectedKeys.get(0).split("&")[1] + "-" + selectedKeys.get(0).split("&")[2] + "-" + selectedKeys.get(0).split("&")[3]);
        }
        clearSelection();
    }

    private void onReadClick(View view) {
        readMode = 0;
        // planRead makes playback follow the selected rows queued in selectedPositions instead of
        // the whole list.
        planRead = true;
        contrastLoop = false;
        contrastRead = false;
        playingVersePos = -1;
        highlightPos = -1;
        toggleReadPlay();
    }

    private void onAnnotationClick(View view) {
        if (selectedKeys.isEmpty()) {
            return;
        }
        if (Tools.isButtonDubleClick()) return;
        String ids = PersonPre.getAnnotationSelectList();
        // An empty or "[]" list of chosen annotation books sends the user to download one first.
        if (TextUtils.isEmpty(ids) || "[]".equals(ids)) {
            //去下载注释书籍
            ResourceManageActivity.launch(mContext, false, 1);
        } else {
            // Several verses pass their ids, and one verse opens at that verse.
            if (!selectedKeys.isEmpty() && selectedKeys.size() > 1) {
                ArrayList<Integer> verseIds = new ArrayList<>();
                for (String key :
                        selectedKeys) {
                    verseIds.add(Integer.valueOf(key.split("&")[3]));
                }
                AnnotationActivity.startAnnotationWithVerses(mContext, Integer.parseInt(selectedKeys.get(0).split("&")[1]), Integer.parseInt(selectedKeys.get(0).split("&")[2]), verseIds);
            } else {
                AnnotationActivity.startAnnotation(mContext, Integer.parseInt(selectedKeys.get(0).split("&")[1]), Integer.parseInt(selectedKeys.get(0).split("&")[2]), Integer.parseInt(selectedKeys.get(0).split("&")[3]));
            }
        }
        clearSelection();
    }

    private void onLabelClick(View view) {
        if (selectedKeys.isEmpty()) {
            return;
        }
        ArrayList<LabelDto> toUploadFavorDtos = new ArrayList<>();
        // The first key gives the translation, book and chapter; each selected verse becomes its
        // own label.
        String themeId = selectedKeys.get(0).split("&")[0];
        int bookId = Integer.parseInt(selectedKeys.get(0).split("&")[1]);
        int chapterId = Integer.parseInt(selectedKeys.get(0).split("&")[2]);
        String bookName = bibleReadDao.getBookName(themeId, String.valueOf(bookId));
        List<Integer> verseIds = new ArrayList<>();
        for (String key : selectedKeys) {
            LabelDto labelDto = new LabelDto();
            // The label id comes from NumSetUtils.id with the user ID, or with an empty string for
            // guests.
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                labelDto.setId(NumSetUtils.id(PersonPre.getUserID()));
            } else {
                labelDto.setId(NumSetUtils.id(""));
            }
            labelDto.setBibleId(themeId);
            labelDto.setBibleName(bibleName);
            labelDto.setBookId(bookId);
            labelDto.setBookName(bookName);
            labelDto.setChapterId(chapterId);
            labelDto.setVerseId(Integer.parseInt(key.split("&")[3]));
            labelDto.setCreateTime(System.currentTimeMillis());
            toUploadFavorDtos.add(labelDto);
            verseIds.add(Integer.parseInt(key.split("&")[3]));
            //本地保存,上传服务器
            highLightDao.addLabel(labelDto);
        }
        clearSelection();
        // Labels are always stored locally and sent to the server only for signed-in users.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            uploadLabels(toUploadFavorDtos);
        }
        clearSelection();
    }

    private void onNoteClick(View view) {
        if (Tools.isButtonDubleClick()) return;
        if (selectedKeys.isEmpty()) {
            return;
        }
        ArrayList<Integer> list = new ArrayList<>();
        int bid = -1;
        int cid = -1;
        for (String key :
                selectedKeys) {
            bid = Integer.parseInt(key.split("&")[1]);
            cid = Integer.parseInt(key.split("&")[2]);
            list.add(Integer.parseInt(key.split("&")[3]));
        }
        // The book name is taken from the reading translation, not from the selected keys'
        // translation.
        MyBibleNoteActivity.startForVerses(this, bid, cid, bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(bid)), list);
        clearSelection();
    }

    private void onIdeaClick(View view) {
        // Posting a thought needs a signed-in user.
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            showTipsText(getString(R.string.please_use_function_after_login));
            return;
        }
        if (selectedKeys.isEmpty()) {
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The preview starts with book name and chapter, then one "id.text" entry per selected
        // verse in ascending order, all from the reading translation.
        SpannableString bookTitle = new SpannableString(bibleReadDao.getBookName(PersonPre.getReadingBibleId(),
                selectedKeys.get(0).split("&")[1]) + " " + getChapterName(Integer.parseInt(selectedKeys.get(0).split("&")[2])));
        bookTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext,
                PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light)), 0, bookTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(bookTitle);
        builder.append("\n");
        List<Integer> verseIds = new ArrayList<>();
        for (int i = 0; i < selectedKeys.size(); i++) {
            verseIds.add(Integer.parseInt(selectedKeys.get(i).split("&")[3]));
        }
        Collections.sort(verseIds);
        for (Integer verseId : verseIds) {
            builder.append(verseId + ".");
            builder.append(bibleReadDao.getVerseContent(PersonPre.getReadingBibleId(),
                    "verse_" + selectedKeys.get(0).split("&")[1] + "_" + selectedKeys.get(0).split("&")[2] + "_" + verseId));
        }
        // The selection is kept while the dialog is open because submitIdeaPost reads it; only the
        // action bars are hidden.
        ideaDialog.show(getSupportFragmentManager(), "dialog");
        ideaDialog.setBibleText(builder);
        planReadLayout.setVisibility(View.GONE);
        contrastReadLayout.setVisibility(View.GONE);
    }

    private void onCloseChooseClick(View view) {
        clearSelection();
    }

    private void onBibleCopyClick(View view) {
        copyVerses();
    }

    private void onContrastCopyClick(View view) {
        copyVerses();
    }

    private void onContrastSearchClick(View view) {
        searchPlanVerse();
    }

    private void onClosePopClick(View view) {
        searchViewLayout.setVisibility(View.GONE);
        clearSelection();
    }

    private void onCloseContrastClick(View view) {
        clearSelection();
        contrastReadLayout.setVisibility(View.GONE);
    }

    private void onBackTopClick(View view) {
        scrollToVerse(planRecycler, 0);
        readPopup.dismiss();
    }

    private void onCompleteClick(View view) {
        // Guests see a notice on this button and cannot check in.
        if (guestMode) return;
        postCheckin();
    }

    private void onReciteBibleClick(View view) {
        // The whole plan is passed; the flag is true for signed-in, non-check-in visits.
        StartRecitePlanActivity.start(this, gson.toJson(planReads), !guestMode, currentBibleId);
    }

    private void onDictionaryClick(View view) {
        searchDictionary();
    }

    private void onBibleSearchClick(View view) {
        searchPlanVerse();
    }

    private void onSearchBaiClick(View view) {
        // Only the text the user highlighted in the search view is sent to the chosen search
        // engine.
        if (searchText.hasSelection()) {
            PublicWebActivity.startWithHasDown(this,
                    TextChangeUtils.getSearchUrl(PersonPre.getSearchEngineUrl(),
                            searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd())), true);
        } else {
            showTipsText(getString(R.string.please_long_press_first));
        }
    }

    private void onShareContrastClick(View view) {
        shareSelection();
        clearSelection();
    }

    public final void initIdeaDialog() {
        judgeUtils = new JudgeUtils(this);
        ideaDialog = new CustomDialogFragment();
        ideaDialog.setOnDialogClick(new BaseDialogFragment.OnDialogClick() {
            @Override
            public void onClick(int which) {
                // Button 0 submits when the text passes JudgeUtils.isIdeaWrite and 30 seconds have
                // passed since the last post. Button 1 closes, asking first when text was typed.
                switch (which) {
                    case 0:
                        if (judgeUtils.isIdeaWrite(ideaDialog.getIdeaText())) {
                            // PersonPre.getLastTime is updated only after a successful post, so
                            // the 30-second wait counts from that moment.
                            if (System.currentTimeMillis() - PersonPre.getLastTime() < 30 * 1000) {
                                showTipsText(getString(R.string.submit_time_need_over_30));
                            } else {
                                submitIdeaPost();
                            }
                        }
                        break;
                    case 1:
                        if (ideaDialog.isEditEmpty()) {
                            ideaDialog.dismiss();
                            clearSelection();
                        } else {
                            DialogHelper.showEasyDialog(mContext, getString(R.string.idea_post_close_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ideaDialog.clearEdit();
                                    ideaDialog.setBibleText("");
                                    ideaDialog.dismiss();
                                    clearSelection();
                                }
                            });
                        }
                        break;
                }
            }
        });
    }

    public final void submitIdeaPost() {
        // The dialog may still be open after the selection was cleared elsewhere, so an empty
        // selection sends nothing.
        if (selectedKeys.isEmpty()) {
            return;
        }
        int bookId = Integer.parseInt(selectedKeys.get(0).split("&")[1]);
        int chapterId = Integer.parseInt(selectedKeys.get(0).split("&")[2]);
        List<Integer> verseIds = new ArrayList<>();
        for (String key : selectedKeys) {
            verseIds.add(Integer.parseInt(key.split("&")[3]));
        }
        try {
            userInfo = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A user with gag set to 1 cannot post; the selection is cleared and the dialog stays.
        if (userInfo.getGag() == 1) {
            showTipsId(R.string.sorry_you_gag);
            clearSelection();
            return;
        }
        FirebaseUtils firebaseUtils = new FirebaseUtils(baseActivity);
        firebaseUtils.getBundle().putString("from", "1");
        firebaseUtils.doLogEvent("event_verse_thought_create");
        // The audit value, derived from the text, is sent with the post and later chooses which
        // success message is shown.
        int audit = NumSetUtils.getAudit(ideaDialog.getIdeaText());
        // The thought is filed under the reading translation; the identity flag is 1 when
        // PersonalPre.getIdentifyStatus() is above 2 and 0 otherwise.
        UserHttpHelper.getInstace(mContext).postIdea(PersonPre.getReadingBibleId(), bookId, chapterId, gson.toJson(verseIds), PersonPre.getUserID(),
                PersonPre.getUserToken(), bibleReadDao.getBibleName(PersonPre.getReadingBibleId()),
                bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(bookId)), ideaDialog.getIdeaText(),
                userInfo.getNickName(), userInfo.getIcon(), audit, PersonalPre.getIdentifyStatus() > 2 ? 1 : 0,
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, mContext) {
                    @Override
                    public void onResultSuccess(Object tag, CommonResponse response) {
                        PersonPre.saveLastTime(System.currentTimeMillis());
                        ideaDialog.clearEdit();
                        ideaDialog.dismiss();
                        if (audit == 1) {
                            showTipsText(getString(R.string.idea_post_success));
                        } else {
                            showTipsText(getString(R.string.idea_post_success_no_audit));
                        }
                        clearSelection();
                    }
                });
    }

    public void updateSelectionUi() {
        // Keys from more than one translation show the contrast bar; a single translation shows
        // the plan bar and records its name in bibleName for labels and marks.
        if (!selectedKeys.isEmpty()) {
            List<String> bibleIds = new ArrayList<>();
            for (String key : selectedKeys) {
                if (!bibleIds.contains(key.split("&")[0]))
                    bibleIds.add(key.split("&")[0]);
            }
            if (bibleIds.size() > 1) {
                planReadLayout.setVisibility(View.GONE);
                contrastReadLayout.setVisibility(View.VISIBLE);
            } else {
                contrastReadLayout.setVisibility(View.GONE);
                planReadLayout.setVisibility(View.VISIBLE);
                bibleName = bibleReadDao.getBibleName(bibleIds.get(0));
            }
            if (singleAdapter != null) {
                singleAdapter.notifyDataSetChanged();
            }
            if (contrastAdapter != null) {
                contrastAdapter.notifyDataSetChanged();
            }
        } else {
            planReadLayout.setVisibility(View.GONE);
            contrastReadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same layout as buildIdeaKey and verseKey, although the parameters come verse first: (5, 3,
     * 1, "A") gives "A&1&3&5".
     */
    public final String buildVerseKey(int verseId, int chapterId, int bookId, String themeId) {
        return themeId + "&" + bookId + "&" + chapterId + "&" + verseId;
    }

    public final String buildIdeaKey(String verseId, String chapterId, String bookId, String themeId) {
        return themeId + "&" + bookId + "&" + chapterId + "&" + verseId;
    }

    public String verseKey(VersesDto dto) {
        return dto.getHid() + "&" + dto.getBid() + "&" + dto.getCid() + "&" + dto.getId();
    }

    /**
     * Brings the row two above the target to the top so two earlier rows stay in view; rows 0 to 2
     * never scroll.
     */
    public final void scrollToVerse(RecyclerView mRecyclerView, int position) {
        int firstVisibleItemPosition = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        int lastVisibleItemPosition = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        if (position >= 3) {
            if (position - 2 >= 0 && verses.size() > position - 2) {
                // Target above the screen or below it is reached with smoothScrollToPosition.
                // Target on screen is moved by its own top: with target 8 and first visible row 5,
                // child 3's top is the distance.
                if (position - 2 < firstVisibleItemPosition) {
                    mRecyclerView.smoothScrollToPosition(position - 2);
                } else if (position - 2 <= lastVisibleItemPosition) {
                    int top = position - 2 - firstVisibleItemPosition;
                    if (top >= 0 && top < mRecyclerView.getChildCount()) {
                        int ds = mRecyclerView.getChildAt(top).getTop();
                        mRecyclerView.smoothScrollBy(0, ds);
                    }
                } else {
                    mRecyclerView.smoothScrollToPosition(position - 2);
                }
            }
            lastVisiblePos = layoutManager.findLastVisibleItemPosition() - 1;
        }
    }

    public final String convertBibleText(String body, String themeId) {
        // Translations marked encrypted are AES-decoded first; every text then goes through
        // changeGodText, and unknown translations count as not encrypted.
        if (bibleSumMap.containsKey(themeId)) {
            if (bibleSumMap.get(themeId).getEncrypt() == 1) {
                return TextChangeUtils.changeGodText(AESCBC128Util.decode(body));
            } else {
                return TextChangeUtils.changeGodText(body);
            }
        } else {
            return TextChangeUtils.changeGodText(body);
        }
    }

    /**
     * Three cases: a paused play is resumed, a running play is paused or stopped, and an idle
     * player starts the current row.
     */
    public final void toggleSpeaking() {
        if (waitingResume) {
            // A paused StarrySky song is restored; otherwise the paused speech is resumed.
            if (StarrySky.with().isPaused()) {
                StarrySky.with().restoreMusic();
            } else {
                aiSpeakUtil.resumeText();
            }
            waitingResume = false;
            playingIndex = currentIndex;
            if (singleAdapter != null) {
                singleAdapter.notifyDataSetChanged();
            }
            if (contrastAdapter != null) {
                contrastAdapter.notifyDataSetChanged();
            }
        } else {
            if (StarrySky.with().isPlaying() || StarrySky.with().isPaused()
                    || aiSpeakUtil.isSpeaking()) {
                // Contrast plays are stopped outright and their row marks cleared, since they
                // cover a single row; a normal reading is paused so the next toggle resumes it.
                if (contrastLoop || contrastRead) {
                    playingVersePos = -1;
                    highlightPos = -1;
                    contrastLoop = false;
                    contrastRead = false;
                    StarrySky.with().stopMusic();
                    aiSpeakUtil.stop();
                    if (contrastAdapter != null) {
                        contrastAdapter.notifyDataSetChanged();
                    }
                } else {
                    aiSpeakUtil.pauseText();
                    StarrySky.with().pauseMusic();
                    waitingResume = true;
                }
                playPlanIcon.setSelected(false);
                planReadIcon.setSelected(false);
                planReadInfoLayout.setVisibility(View.GONE);
                playingIndex = -1;
            } else {
                waitingResume = false;
                playCurrentVerse();
            }
        }
    }

    /**
     * Chapter 0 is the book introduction and gets its own string; other chapters use the
     * chapter_name format.
     */
    public String getChapterName(int chapterId) {
        if (chapterId == 0) {
            return getString(R.string.introduce);
        }
        return getString(R.string.chapter_name, chapterId);
    }

    /**
     * Same rule as getChapterName, but a plain number for use inside "chapter:verse" labels.
     */
    public final String getChapterLabel(int chapterId) {
        if (chapterId == 0) {
            return getString(R.string.introduce);
        }
        return String.valueOf(chapterId);
    }

    public final void openBibleMark() {
        // The mark button's text, set by selectPlanVerse from highLightDao.hasData, decides
        // between removing and adding marks.
        if (markText.getText().toString().equals(getString(R.string.clear))) {
            List<String> keys = new ArrayList<>();
            for (String key : selectedKeys) {
                // Signed-in marks are stored under "userID&key"; guest marks use the bare key, as
                // in the click handler in initViews.
                keys.add(PersonPre.getUserID() + "&" + key);
                highLightDao.deleteHigh(PersonPre.getUserID() + "&" + key);
            }
            // The keys are built before the selection is cleared, so the server request still
            // covers every removed mark.
            clearSelection();
            UserHttpHelper.getInstace(mContext).deleteFavor(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(keys), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, mContext) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onError(Throwable t, boolean isOnCallback) {

                }

                @Override
                public void onResultFail(Object tag, CommonResponse response) {

                }

                @Override
                public void onResultSuccess(Object tag, CommonResponse response) {

                }
            });
        } else {
            List<FavorDto> favorDtos = new ArrayList<>();
            long time = DateStampUtils.getUnixTimeByCalendar();
            // Each verse becomes a FavorDto for the server and a local mark with the same
            // "userID&key" id, both named with bibleName from updateSelectionUi.
            for (String key : selectedKeys) {
                favorDtos.add(new FavorDto(PersonPre.getUserID() + "&" + key, key.split("&")[0], bibleName,
                        bibleReadDao.getBookName(PersonPre.getReadingBibleId(), key.split("&")[1]), time));
                LabelDto labelDto = new LabelDto(PersonPre.getUserID() + "&" + key, key.split("&")[0], bibleName,
                        Integer.parseInt(key.split("&")[1]),
                        bibleReadDao.getBookName(PersonPre.getReadingBibleId(), key.split("&")[1]),
                        Integer.parseInt(key.split("&")[2]), Integer.parseInt(key.split("&")[3]),
                        System.currentTimeMillis(), PersonPre.getUserID());
                highLightDao.addHigh(labelDto);
            }
            clearSelection();
            UserHttpHelper.getInstace(mContext).addFavorMore(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(favorDtos), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, mContext) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object tag, CommonResponse response) {

                }
            });
        }
    }

    public final void clearSelection() {
        selectedKeys.clear();
        // In planRead mode the selected rows are the playback queue, so they are kept.
        if (!planRead) {
            selectedPositions.clear();
        }
        planReadLayout.setVisibility(View.GONE);
        contrastReadLayout.setVisibility(View.GONE);
        if (singleAdapter != null) {
            singleAdapter.notifyDataSetChanged();
        }
        if (contrastAdapter != null) {
            contrastAdapter.notifyDataSetChanged();
        }
        selectedIndex = -1;
    }

    public final void postCheckin() {
        // A saved record for this plan whose lastTime is later than now blocks the check-in with a
        // tip.
        if (planSaveDao.findData(planId) != null && planSaveDao.findData(planId).getLastTime() > System.currentTimeMillis()) {
            showTipsText(getString(R.string.plan_card_time_warn));
            return;
        }
        long epochDay = Tools.getNoeEpochDay();
        // The millisecond difference is cast to int, then divided, so 95,400 ms gives 95 seconds.
        int readSeconds = (int) (System.currentTimeMillis() - startTime) / 1000;
        UserHttpHelper.getInstace(this).postCheckinDailyTopic(PersonPre.getUserID(), PersonPre.getUserToken(), gid, planId, topicDay, readSeconds, epochDay,
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultError(String result) {
                        super.onResultError(result);
                        // Server errors are parsed as CommonStringResponse and shown after a fixed
                        // prefix.
                        BaseResponse response = gson.fromJson(result, CommonStringResponse.class);
                        showTipsText("\u8bfb\u7ecf\u6253\u5361" + response.getMsg());
                    }

                    @Override
                    public void onResultSuccess(Object tag, CommonResponse response) {
                        super.onResultSuccess(tag, response);
                        // Only a non-zero data value counts as checked in; the screen then returns
                        // RESULT_OK and closes.
                        if (response.getData() != 0) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
    }

    public final void scheduleCompleteCheck() {
        // One second after start the list has laid out. A reading too short to scroll shows the
        // complete area at once, for guests always and for signed-in users only when topicDay is
        // today or earlier.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!planRecycler.canScrollVertically(1)) {
                            if (guestMode || topicDay <= Tools.getNoeEpochDay()) {
                                completeContainer.setVisibility(View.VISIBLE);
                            }
                            if (guestMode) {
                                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                                    completeButton.setText(getString(R.string.today_has_card));
                                } else {
                                    completeButton.setText(getString(R.string.you_can_card_after_login));
                                }
                                completeButton.setBackgroundResource(R.color.transparent);
                            }
                        }
                    }
                });
            }
        }, 1000L);
    }

    public final void copyVerses() {
        if (selectedKeys.isEmpty()) {
            return;
        }
        // A template that fails to parse stays null and is passed to ScriptureCopyUtil that way.
        ScriptureCopyTemplate template = null;
        try {
            template = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Selected verses are grouped by translation in the order the translations were first
        // selected, each group sorted, and each rendered as its own block followed by a newline.
        List<List<VersesDto>> groups = new ArrayList<>();
        List<String> bibleIds = new ArrayList<>();
        for (String key : selectedKeys) {
            if (!bibleIds.contains(key.split("&")[0])) {
                bibleIds.add(key.split("&")[0]);
            }
        }
        for (String bibleId : bibleIds) {
            List<VersesDto> group = new ArrayList<>();
            for (String key : selectedKeys) {
                Log.e("com.biblevip.tag", "onClick: " + key);
                if (key.split("&")[0].equals(bibleId)) {
                    group.add(verseMap.get(key));
                }
            }
            Log.e("com.biblevip.tag", "onClick: " + bibleId + " " + group.size());
            Collections.sort(group);
            groups.add(group);
        }
        String copyText = "";
        for (List<VersesDto> group : groups) {
            Collections.sort(group);
            List<Integer> ids = new ArrayList<>();
            for (VersesDto dto : group) {
                ids.add(dto.getId());
            }
            // Each block is named with its own translation, read from the group's first verse.
            String groupBibleName = bibleReadDao.getBibleName(group.get(0).getHid());
            copyText = copyText + ScriptureCopyUtil.renderByMore(group, ids, group.get(0).getHnm(), groupBibleName, template) + "\n";
        }
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setText(copyText);
        showTipsId(R.string.copy_success);
        clearSelection();
        new FirebaseUtils(baseActivity).doLogEvent("event_verse_copy");
    }

    public final void onContrastVerseClick(int position) {
        // Same path as a tap in the single adapter, but the translation comes from the row itself,
        // since rows differ in translation.
        selectedIndex = position;
        VersesDto item = contrastAdapter.getItem(position);
        int bid = item.getBid();
        int cid = item.getCid();
        int id = item.getId();
        selectPlanVerse(item.getHid(), bid, cid, id, position);
        updateSelectionUi();
        closeDragPanel();
    }

    public final void searchDictionary() {
        if (searchText.hasSelection()) {
            String word = searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd());
            // Without the Bible book data the user is sent to download a dictionary with the word
            // prefilled.
            if (TextUtils.isEmpty(PersonPre.getBibleBookJson())) {
                showTipsText(getString(R.string.please_download_the_dictionary_first));
                ResourceManageActivity.launchWithSearchText(this, word);
                return;
            }
            try {
                // A chosen dictionary with a short name opens the word search; a failed lookup
                // only logs.
                if (!TextUtils.isEmpty(DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin())) {
                    DictionarySearchActivity.launch(this, word);
                } else {
                    ResourceManageActivity.launchWithSearchText(this, word);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showTipsText(getString(R.string.please_long_press_first));
        }
    }

    public final void shareSelection() {
        // Keys are passed with "&" replaced by "%", so "A&1&3&5" becomes "A%1%3%5"; book and
        // chapter come from the last key, which all keys share.
        ArrayList<String> keys = new ArrayList<>();
        int bookId = 0;
        int chapterId = 0;
        for (String key : selectedKeys) {
            String[] parts = key.split("&");
            bookId = Integer.parseInt(parts[1]);
            chapterId = Integer.parseInt(parts[2]);
            keys.add(key.replace("&", "%"));
        }
        HomeShareActivity.startWithContrast(this, bookId, keys, chapterId);
        clearSelection();
    }

    public final void playCurrentVerse() {
        // Marks the play as this screen's, so the callbacks update the playing bar.
        audioPlaying = true;
        // Whatever plays now is stopped first so a new row never overlaps the old one.
        if (StarrySky.with().isPlaying() || StarrySky.with().isPaused() || aiSpeakUtil.isSpeaking()) {
            StarrySky.with().stopMusic();
            aiSpeakUtil.stop();
        }
        if (verses != null && !verses.isEmpty()) {
            // Past the last row, playback wraps to row 0 when loopPlay is on and some row has a
            // usable voice. Otherwise it ends and clears the playing state.
            if (currentIndex >= verses.size()) {
                currentIndex = 0;
                if (!loopPlay || !hasPlayableVerse()) {
                    StarrySky.with().stopMusic();
                    aiSpeakUtil.stop();
                    playPlanIcon.setSelected(false);
                    planReadIcon.setSelected(false);
                    planReadInfoLayout.setVisibility(View.GONE);
                    playingIndex = -1;
                    if (singleAdapter != null) {
                        singleAdapter.notifyDataSetChanged();
                    }
                    if (contrastAdapter != null) {
                        contrastAdapter.notifyDataSetChanged();
                    }
                    return;
                }
            }
            // playingIndex now follows the row being started, and both adapters redraw to show it.
            playingIndex = currentIndex;
            VersesDto item;
            if (contrastAdapter == null) {
                item = singleAdapter.getItem(currentIndex);
            } else {
                item = contrastAdapter.getItem(currentIndex);
            }
            if (singleAdapter != null) {
                singleAdapter.notifyDataSetChanged();
            }
            if (contrastAdapter != null) {
                contrastAdapter.notifyDataSetChanged();
            }
            String hid = item.getHid();
            String content = item.getContent();
            // A row no voice can read is skipped by moving on to the next row. The wrap check
            // above ends this chain when loopPlay is on but no row is readable.
            if (!isVoiceAvailable(hid, item.getCid(), item.getBid())) {
                currentIndex++;
                playCurrentVerse();
                scrollToVerse(planRecycler, playingIndex);
                return;
            }
            // The span builder runs with no clickable spans only to turn the underline markup into
            // plain text, and "Image" is removed before the text is spoken.
            List<UnderlineEntity> underlines = new BibleTextTools().parseUnderlines(content);
            String text = convertBibleText(new BibleTextSSBTools(baseActivity, new BibleTextSSBTools.TextClickFactory() {
                @Override
                public ClickableSpan createDefaultSpan() {
                    return null;
                }

                @Override
                public ClickableSpan createUnderlineSpan(UnderlineEntity entity) {
                    return null;
                }

                @Override
                public ClickableSpan createLinkSpan(BibleLinkEntity entity) {
                    return null;
                }

                @Override
                public ClickableSpan createImageSpan(UnderlineEntity entity) {
                    return null;
                }
            }).buildUnderlineSpans(underlines, "", PersonPre.getBibleSize() + 2, getSelectColor()).toString(), hid).replaceAll("Image", "");
            String voiceSetting = contrastVoiceMap.get(hid);
            Logger.d("test", gson.toJson(item));
            // A digits-only aid speaks the text with the stored speed; any other aid plays the
            // recorded verse from its URL.
            if (TextUtils.isDigitsOnly(voiceSetting.split("%")[0])) {
                speakText(text, voiceSetting.split("%")[0], NumSetUtils.speedChange(Integer.parseInt(voiceSetting.split("%")[1])));
                bibleInfoText.setText(getString(R.string.tts_read));
                playInfoText.setText(String.format("%s %s", item.getHnm(),
                        NumSetUtils.speedText(Integer.parseInt(voiceSetting.split("%")[1]))));
            } else {
                // An aid missing from verseVoiceMap stops here without playing.
                VerseVoiceDto voice = verseVoiceMap.get(voiceSetting.split("%")[0]);
                if (voice == null) {
                    return;
                }
                // Voice names for "bible_cuvs_simple" are looked up under "bible_cuv_simple",
                // matching getVoiceListFor.
                String voiceName = findVoiceName("bible_cuvs_simple".equals(hid) ? "bible_cuv_simple" : hid, voiceSetting.split("%")[0]);
                SongInfo info = new SongInfo();
                // The song id "hid_bid_cid_vid" names one verse of one translation; it is also
                // what onIdleSong checks for being non-empty.
                info.setSongId(hid + "_" + item.getBid() + "_" + item.getCid() + "_" + item.getId());
                info.setSongUrl(NumSetUtils.getContrastVoiceUrl(voice.getAid(), voice.getIndex(), item.getBid(),
                        item.getCid(), item.getId()));
                info.setSongName(item.getBnm() + " " + getChapterName(item.getCid()));
                info.setArtist(voiceName);
                List<SongInfo> songs = new ArrayList<>();
                songs.add(info);
                // The play list holds just this verse, so each row is its own one-song list and
                // onIdleSong drives the next one.
                StarrySky.with().updatePlayList(songs);
                StarrySky.with().playMusicById(info.getSongId());
                StarrySky.with().onDerailleur(false, NumSetUtils.speedChange(Integer.parseInt(voiceSetting.split("%")[1])));
                // Repeat mode receives contrastLoop so a loop play can repeat the single verse.
                StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_NONE, contrastLoop);
                bibleInfoText.setText(voiceName);
                playInfoText.setText(String.format("%s %s", item.getHnm(),
                        NumSetUtils.speedText(Integer.parseInt(voiceSetting.split("%")[1]))));
            }
            return;
        }
        // Reached only when the reading has no rows, and the screen then closes.
        finish();
    }

    /**
     * Used by the wrap check to avoid endless skipping when no row can be read.
     */
    private boolean hasPlayableVerse() {
        for (VersesDto v : verses) {
            if (isVoiceAvailable(v.getHid(), v.getCid(), v.getBid())) return true;
        }
        return false;
    }

    public final String findVoiceName(String tid, String aid) {
        String voiceName = "";
        for (VerseVoiceDto voiceDto : verseVoiceList) {
            // The last voice matching both the translation and the aid gives the name, and "" when
            // none matches.
            if (voiceDto.getTid().equals(tid) && voiceDto.getAid().equals(aid)) {
                voiceName = voiceDto.getAnamem();
            }
        }
        return voiceName;
    }

    public final void selectPlanVerse(String bibleId, int bookId, int chapterId, int verseId, int position) {
        // Tapping a verse from another book or chapter starts a new selection.
        if (selectedKeys.size() > 0) {
            String[] parts = selectedKeys.get(0).split("&");
            int selectedBookId = Integer.parseInt(parts[1]);
            int selectedChapterId = Integer.parseInt(parts[2]);
            if (selectedBookId != bookId || selectedChapterId != chapterId) {
                selectedKeys.clear();
                selectedVerseIds.clear();
                selectedPositions.clear();
            }
        }
        // A tap toggles: a new key is added with its verse id and row; a selected key is removed,
        // and the row and verse id are filtered out of the other two lists.
        if (!selectedKeys.contains(buildVerseKey(verseId, chapterId, bookId, bibleId))) {
            selectedKeys.add(buildVerseKey(verseId, chapterId, bookId, bibleId));
            selectedVerseIds.add(verseId);
            selectedPositions.add(position);
        } else {
            selectedKeys.remove(buildVerseKey(verseId, chapterId, bookId, bibleId));
            List<Integer> positions = new ArrayList<>();
            for (Integer selectedPosition : selectedPositions) {
                if (position != selectedPosition) {
                    positions.add(selectedPosition);
                }
            }
            selectedPositions.clear();
            selectedPositions = positions;
            List<Integer> verseIds = new ArrayList<>();
            for (Integer selectedVerseId : selectedVerseIds) {
                if (selectedVerseId != verseId) {
                    verseIds.add(selectedVerseId);
                }
            }
            selectedVerseIds = verseIds;
        }
        // The mark button shows "clear" when highLightDao.hasData is true for the current keys,
        // and "mark" otherwise.
        if (highLightDao.hasData(selectedKeys)) {
            markText.setText(getString(R.string.clear));
        } else {
            markText.setText(getString(R.string.book_draw));
        }
        // Only the tapped row is redrawn; updateSelectionUi redraws everything when called after
        // this.
        if (singleAdapter != null) {
            singleAdapter.notifyItemChanged(position);
        }
        if (contrastAdapter != null) {
            contrastAdapter.notifyItemChanged(position);
        }
    }

    public final int getContrastSelectColor(String hid) {
        String color = contrastColorMap.get(hid);
        // "111_222" gives 222 as the select colour; a plain number is an index into
        // NumSetUtils.contrastSelectTextColor().
        if (color.contains("_")) {
            return Integer.parseInt(color.split("_")[1]);
        }
        return NumSetUtils.contrastSelectTextColor()[Integer.parseInt(color)];
    }

    /**
     * Same format as getContrastSelectColor: the part before "_" is the text colour, or a plain
     * number indexes NumSetUtils.contrastTextColor().
     */
    public final int getContrastTextColor(String hid) {
        String color = contrastColorMap.get(hid);
        if (color.contains("_")) {
            return Integer.parseInt(color.split("_")[0]);
        }
        return NumSetUtils.contrastTextColor()[Integer.parseInt(color)];
    }

    public final void searchPlanVerse() {
        // Hides both action bars and shows the search view filled with the selected verses.
        planReadLayout.setVisibility(View.GONE);
        contrastReadLayout.setVisibility(View.GONE);
        searchViewLayout.setVisibility(View.VISIBLE);
        searchTypeText = findViewById(R.id.search_type);
        searchTypeText.setText(PersonPre.getSearchEngine());
        searchTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchEngineActivity.launch(baseActivity);
            }
        });
        // The header is the book and chapter of the last tapped row, then one "id.text(translation
        // short name)" line per selected key. A failure, such as selectedIndex still -1, only
        // logs.
        try {
            String text;
            if (contrastAdapter != null) {
                text = contrastAdapter.getData().get(selectedIndex).getBn() + " " + getChapterName(contrastAdapter.getData().get(selectedIndex).getCid())
                        + "\n";
            } else {
                text = singleAdapter.getData().get(selectedIndex).getBn() + " " + getChapterName(singleAdapter.getData().get(selectedIndex).getCid())
                        + "\n";
            }
            for (String key : selectedKeys) {
                VersesDto dto = verseMap.get(key);
                text = text + dto.getId() + "." + dto.getText() + "(" + dto.getHnm() + ")\n";
            }
            searchText.setText(text);
            clearSelection();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void initVoicePopup() {
        // The voice popup is rebuilt on each orientation change, and loopPlay is reread from the
        // new popup.
        voicePopup = new VoiceChangePopupWindows(this);
        voicePopup.showSpeed(true);
        voicePopup.showLoop(true);
        loopPlay = voicePopup.isLoop();
        voicePopup.setVoiceChangeListener(new VoiceChangePopupWindows.VoiceChangeListener() {
            @Override
            public void changeClick(int position, int type) {
                // Type 2 opens the speed popup on top of the voice popup and remembers to come
                // back. Type 1 flips the loop switch. Type 0 picks a voice.
                if (type == 2) {
                    manualSwitch = true;
                    speedChanging = true;
                    speedPopup.setSpeed(speed);
                    voicePopup.dismiss();
                    speedPopup.showAtLocation(planReadIcon, Gravity.BOTTOM, 0, 0);
                } else if (type == 1) {
                    if (voicePopup.isLoop()) {
                        voicePopup.changeLoop(false);
                        loopPlay = false;
                    } else {
                        voicePopup.changeLoop(true);
                        loopPlay = true;
                    }
                } else if (type == 0) {
                    manualSwitch = true;
                    StarrySky.with().stopMusic();
                    aiSpeakUtil.stop();
                    // A blank padding entry or the entry already chosen does nothing.
                    if (TextUtils.isEmpty(voicePopup.getValue(position).getAname())) {
                        return;
                    }
                    if (voicePopup.getSelect() == position) {
                        return;
                    }
                    // A speech entry without a usable speech engine offers the system speech
                    // settings instead.
                    if (getString(R.string.alto_play).equals(voicePopup.getValue(position).getAname()) && !AiSpeakPlanUtil.aiCanUse()) {
                        DialogHelper.showEasyDialog(mContext, getString(R.string.tts_wrong_notice), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
                            }
                        });
                        return;
                    }
                    // The speech entry with hasSummary 1 opens the system speech settings and
                    // marks the entry before it, the other speech entry.
                    if (voicePopup.getValue(position).getAname().equals(getString(R.string.alto_play))
                            && voicePopup.getValue(position).getHasSummary() == 1) {
                        voicePopup.setDataSelect(position - 1);
                        startActivityForResult(new Intent(new Intent("com.android.settings.TTS_SETTINGS")), 1078);
                        return;
                    }
                    // The chosen voice is saved with the current speed for selectedHid, and the
                    // row is played again with it.
                    voicePopup.setDataSelect(position);
                    contrastVoiceMap.put(selectedHid, voicePopup.getSelectValue().getAid() + "%" + speed);
                    PersonPre.saveContrastVoiceMap(gson.toJson(contrastVoiceMap));
                    needResume = false;
                    playCurrentVerse();
                }
            }
        });
        voicePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                audioPlaying = true;
                // Without a manual change, closing replays the row after a speed change, or else
                // resumes whichever player the row's voice setting uses.
                if (!manualSwitch) {
                    if (speedChanged) {
                        playCurrentVerse();
                    } else {
                        VersesDto dto = contrastAdapter == null ? singleAdapter.getItem(currentIndex) : contrastAdapter.getItem(currentIndex);
                        if (TextUtils.isDigitsOnly(contrastVoiceMap.get(dto.getHid()).split("%")[0])) {
                            aiSpeakUtil.resumeText();
                        } else {
                            StarrySky.with().restoreMusic();
                        }
                    }
                }
                // The cancel button may have been turned into "complete" by a speed change;
                // closing puts its label back.
                voicePopup.getCancelButton().setText(getString(R.string.cancel));
            }
        });
    }

    /**
     * Dark mode uses a fixed colour; light mode uses the user's chosen colours.
     */
    public final int getSelectColor() {
        return PersonPre.getDark() ? ContextCompat.getColor(this, R.color.select_white) : PersonPre.getBibleSelectColor();
    }

    public final int getTextColor() {
        return PersonPre.getDark() ? ContextCompat.getColor(this, R.color.low_white) : PersonPre.getBibleTextColor();
    }

    /**
     * Upload results are not acted on; the labels are already stored locally.
     */
    public final void uploadLabels(List<LabelDto> list) {
        UserHttpHelper.getInstace(this).addLabelList(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(list), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onError(Throwable t, boolean isOnCallback) {

            }

            @Override
            public void onResultSuccess(Object tag, CommonResponse response) {

            }

            @Override
            public void onResultFail(Object tag, CommonResponse response) {

            }
        });
    }

    public final void initPopupWindows() {
        readPopup = new PopupWindows(this);
        View view = readPopup.initPopupWindow(R.layout.pop_trans_choose_recycler);
        SkinManager.getInstance().injectSkin(view);
        TextView addBible = view.findViewById(R.id.add_bible);
        addBible.setText(R.string.add_bible_book);
        addBible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the resource manager for result 1008 so that installing a translation can
                // be handled in onActivityResult.
                ResourceManageActivity.launchForResult(mContext, false, 0, 1008);
                readPopup.dismiss();
            }
        });
        view.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readPopup.dismiss();
            }
        });
        view.findViewById(R.id.tv_back_top).setOnClickListener(this::onBackTopClick);
        contrastList = view.findViewById(R.id.trans_choose_list);
        contrastList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // After the translation chooser closes, a changed selection stops playback and clears the
        // row marks, while an unchanged one resumes the player used by the current row's voice.
        readPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!manualSwitch) {
                    if (themeChanged) {
                        StarrySky.with().stopMusic();
                        aiSpeakUtil.stop();
                        playPlanIcon.setSelected(false);
                        planReadIcon.setSelected(false);
                        planReadInfoLayout.setVisibility(View.GONE);
                        playingIndex = -1;
                        if (singleAdapter != null) {
                            singleAdapter.notifyDataSetChanged();
                        }
                        if (contrastAdapter != null) {
                            contrastAdapter.notifyDataSetChanged();
                        }
                    } else {
                        VersesDto dto = contrastAdapter == null ? singleAdapter.getItem(currentIndex) : contrastAdapter.getItem(currentIndex);
                        if (TextUtils.isDigitsOnly(contrastVoiceMap.get(dto.getHid()).split("%")[0])) {
                            aiSpeakUtil.resumeText();
                        } else {
                            StarrySky.with().restoreMusic();
                        }
                    }
                }
            }
        });
    }

    public final void initViews() {
        bodyBgLayout = findViewById(R.id.layout_body_bg);
        allBackLayout = findViewById(R.id.all_back);
        // In dark mode the layout's own background is kept.
        if (!PersonPre.getDark()) allBackLayout.setBackgroundColor(PersonPre.getBibleBackColor());
        reciteButton = findViewById(R.id.recite_bible);
        reciteButton.setOnClickListener(this::onReciteBibleClick);
        // onBackPressed saves the plan read position before the screen finishes.
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });
        completeContainer = findViewById(R.id.complete_container);
        bibleNameText = findViewById(R.id.read_bible);

        // Pauses playback while the translation chooser is open, with manualSwitch and
        // themeChanged cleared so closing it decides between resuming and stopping.
        bibleNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StarrySky.with().isPlaying()
                        || aiSpeakUtil.isSpeaking()) {
                    manualSwitch = false;
                    audioPlaying = false;
                    themeChanged = false;
                    aiSpeakUtil.pauseText();
                    StarrySky.with().pauseMusic();
                }
                loadThemes();
                readPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            }
        });
        completeButton = findViewById(R.id.complete_button);
        completeButton.setOnClickListener(this::onCompleteClick);
        planRecycler = findViewById(R.id.plan_play_list);
        // Covers readings too short to scroll, where the scroll listener would never see the
        // bottom.
        scheduleCompleteCheck();
        planRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Records the first visible row and its offset for onDestroy to save.
                LinearLayoutManager manager = (LinearLayoutManager) planRecycler.getLayoutManager();
                View view = manager.getChildAt(0);
                if (view != null) {
                    readOffset = view.getTop();
                    readPosition = manager.findFirstVisibleItemPosition();
                }
                // At the bottom, a signed-in user gets the complete button once topicDay is today
                // or earlier; a guest always gets a notice in its place.
                if (!planRecycler.canScrollVertically(1)) {
                    if (!guestMode) {
                        if (topicDay <= Tools.getNoeEpochDay()) {
                            completeContainer.setVisibility(View.VISIBLE);
                        }
                    } else {
                        completeContainer.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                            completeButton.setText(getString(R.string.today_has_card));
                        } else {
                            completeButton.setText(getString(R.string.you_can_card_after_login));
                        }
                        completeButton.setBackgroundResource(R.color.transparent);
                    }
                }
                lastVisiblePos = layoutManager.findLastVisibleItemPosition() - 1;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        layoutManager = new LinearLayoutManager(this);
        planRecycler.setLayoutManager(layoutManager);
        // Never added to the layout; it only measures the verse-number width for the hanging
        // indent in PlanReadSingleAdapter.
        verseIdView = new TextView(this);
        verseIdView.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize());
        Typeface typeface = BibleTTfTools.loadTypeface(PersonPre.getReadingBibleId());
        this.typeface = typeface;
        if (typeface != null) {
            verseIdView.setTypeface(typeface);
        }
        readingInfoText = findViewById(R.id.reading_info);
        planReadIcon = findViewById(R.id.plan_read);
        playPlanIcon = findViewById(R.id.play_plan);
        // Same behaviour as onPlanReadClick: play or pause the whole list, and stop a contrast
        // play.
        playPlanIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                planRead = false;
                playingVersePos = -1;
                highlightPos = -1;
                toggleReadPlay();
                contrastLoop = false;
                contrastRead = false;
            }
        });
        planReadButton = findViewById(R.id.plan_read);
        planReadButton.setOnClickListener(this::onPlanReadClick);
        findViewById(R.id.plan_info_close).setOnClickListener(this::onInfoCloseClick);
        planReadLayout = findViewById(R.id.plan_read_do);
        contrastReadLayout = findViewById(R.id.contrast_read_do);
        markText = findViewById(R.id.bible_mark);
        findViewById(R.id.close_choose).setOnClickListener(this::onCloseChooseClick);
        findViewById(R.id.bible_copy).setOnClickListener(this::onBibleCopyClick);
        findViewById(R.id.contrast_copy).setOnClickListener(this::onContrastCopyClick);
        searchText = findViewById(R.id.search_text);
        searchViewLayout = findViewById(R.id.search_view_show);
        findViewById(R.id.contrast_search).setOnClickListener(this::onContrastSearchClick);
        findViewById(R.id.close_pop).setOnClickListener(this::onClosePopClick);
        findViewById(R.id.close_contrast_select).setOnClickListener(this::onCloseContrastClick);
        findViewById(R.id.search_dictionary).setOnClickListener(this::onDictionaryClick);
        findViewById(R.id.bible_search).setOnClickListener(this::onBibleSearchClick);
        findViewById(R.id.search_bai).setOnClickListener(this::onSearchBaiClick);
        findViewById(R.id.contrast_share).setOnClickListener(this::onShareContrastClick);
        findViewById(R.id.bible_note).setOnClickListener(this::onNoteClick);
        findViewById(R.id.bible_idea).setOnClickListener(this::onIdeaClick);
        findViewById(R.id.bible_label).setOnClickListener(this::onLabelClick);
        findViewById(R.id.bible_annotation).setOnClickListener(this::onAnnotationClick);
        // Signed-in users go through openBibleMark with the server; guests add or remove marks
        // locally under the bare keys.
        findViewById(R.id.bible_mark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedKeys.isEmpty()) return;
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    openBibleMark();
                } else {
                    if (markText.getText().toString().equals(getString(R.string.clear))) {
                        for (String verse :
                                selectedKeys) {
                            highLightDao.deleteHigh(verse);
                        }
                    } else {
                        for (String key :
                                selectedKeys) {
                            LabelDto labelDto = new LabelDto(key, key.split("&")[0], bibleName, Integer.parseInt(key.split("&")[1]),
                                    bibleReadDao.getBookName(PersonPre.getReadingBibleId(), key.split("&")[1]), Integer.parseInt(key.split("&")[2]), Integer.parseInt(key.split("&")[3]),
                                    System.currentTimeMillis(), "");
                            highLightDao.addHigh(labelDto);
                            FirebaseUtils firebaseUtils = new FirebaseUtils(baseActivity);
                            firebaseUtils.doLogEvent("event_verse_highlight");
                        }
                    }
                }
                clearSelection();
            }
        });
        findViewById(R.id.bible_beats).setOnClickListener(this::onBeatsClick);
        findViewById(R.id.bible_share).setOnClickListener(this::onShareClick);
        findViewById(R.id.bible_original).setOnClickListener(this::onOriginalClick);
        findViewById(R.id.bible_read).setOnClickListener(this::onReadClick);
        findViewById(R.id.bible_recite).setOnClickListener(this::onReciteClick);
        bibleInfoText = findViewById(R.id.bible_info);
        planReadInfoLayout = findViewById(R.id.plan_read_info);
        playInfoText = findViewById(R.id.reading_info);
        findViewById(R.id.plan_set).setOnClickListener(this::onPlanSetClick);
        // Created before initDragPanel and before initSpeedPopup runs in onCreate, whose listener
        // uses voicePopup.
        initVoicePopup();
        dragLayout = findViewById(R.id.dragLayout);
        contentRecycler = findViewById(R.id.content);
        handleLayout = findViewById(R.id.handle);
        dragTitle = findViewById(R.id.tv_drag_title);
        dragClose = findViewById(R.id.tv_drag_close);
        dragShowAll = findViewById(R.id.tv_drag_show_all);
        dragBodyLayout = findViewById(R.id.layout_drag_body);
        layoutFragmentHolder = findViewById(R.id.layout_fragment);
        dragBackImage = findViewById(R.id.img_drag_back);
        // Must run after the panel views above are found, since it wires their listeners.
        initDragPanel();
    }
}
