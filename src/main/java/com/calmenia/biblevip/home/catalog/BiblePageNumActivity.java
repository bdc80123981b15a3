/*
 * Shows the verses of one printed page of a Bible, chosen by typing a page number on an on-screen
 * digit pad, and lets the user select verses or hear the page read aloud. inputDigit and the page
 * buttons load the page into pageEntities. refreshReadData splits it into columns and verse keys,
 * and refreshContent draws either the list adapter or the two-column book view built by
 * renderVerses. selectedVerses holds keys of the form bibleId&book&chapter&verse for a single
 * chapter and drives the action buttons. Playback uses recorded audio through StarrySky or
 * text-to-speech through planSpeaker, and speakIndex and highlightIndex tie the spoken verse to
 * the list.
 */
package com.calmenia.biblevip.home.catalog;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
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
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.NewBibleTextEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.home.activity.BibleBeatsActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.home.activity.SearchEngineActivity;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.test.BibleLinkAdapter;
import com.calmenia.biblevip.test.DictionaryFragment;
import com.calmenia.biblevip.utils.AiSpeakPlanUtil;
import com.calmenia.biblevip.utils.AiSpeakUtil;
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
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleBeatsDao;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.CustomDialogFragment;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.biblevip.view.ReadSpeedPopWindows;
import com.calmenia.biblevip.view.SgTextView;
import com.calmenia.biblevip.view.VoiceChangePopupWindows;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleSumDto;
import com.calmenia.httplib.dto.FavorDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.SpeechSynthesizeBag;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.VerseVoiceDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.VerseVoiceResponse;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_bible_page_num)
public class BiblePageNumActivity extends BaseBibleActivity {
    /**
     * List-mode view of pageEntities through readAdapter. Playback also shows it, even in
     * two-column read mode, so the spoken verse can be highlighted and scrolled to.
     */
    public RecyclerView bibleRecycler;
    public RecyclerView bibleRecycler2;
    public LinearLayout noDataLayout;
    public LinearLayout readDoLayout;
    public LinearLayout keyboardLayout;
    public LinearLayout bibleLayout;
    public TextView jumpText;
    public TextView playText;
    public BibleUiTools bibleUiTools;
    public PlanReadSingleAdapter readAdapter;
    /**
     * Set to true by togglePlay. onDestroy stops the player and releases the speech engine only
     * when this is true.
     */
    public boolean isStopped = false;
    public TextView editText;
    public TextView bibleInfoText;
    public TextView readingInfoText;
    public ImageView planSetButton;
    public TextView searchTextView;
    public FrameLayout searchViewLayout;
    public CustomDialogFragment ideaDialog;
    public TextView drawButton;
    /**
     * Text-to-speech reader from AiSpeakPlanUtil. It is used whenever currentVoice is the entry
     * named by the alto_play string.
     */
    public AiSpeakPlanUtil planSpeaker = null;
    /**
     * Records whether playback was running when the voice popup opened. The popup's completion
     * button and dismiss listener resume playback and then clear this flag.
     */
    public boolean isPsPlaying = false;
    public BibleBeatsDao beatsDao;
    /**
     * Playlist of recorded-audio items built by prepareSpeechBags. It stays null until the first
     * build, and entries whose content is "-" are left out, so it can be shorter than speechBags.
     */
    public List<SongInfo> songInfos;
    /**
     * One text-to-speech item per entry of pageEntities, in the same order, so index n here, in
     * pageEntities and in speakIndex all refer to the same verse.
     */
    public List<SpeechSynthesizeBag> speechBags = new ArrayList<>();
    public UserDto userDto;
    /**
     * Set when the speed popup reports a new speed. On completion or dismissal of the voice popup,
     * the new speed is applied instead of simply resuming, and the flag is cleared.
     */
    public boolean isSpeakPending = false;
    //在则是再次打开弹窗
    public boolean isReopenPending = false;
    public Drawable skipDrawable;
    public Drawable contrastDrawable;
    public Drawable copyDrawable;
    public int isEditMode = -1;
    public int editSlot = -1;
    public VoiceChangePopupWindows voicePopup;
    public BibleAudioTools audioTools;
    /**
     * Voice chosen from the filtered list. It is null when setupVoiceList finds no entries, and
     * togglePlay then refuses to play. An aname equal to the alto_play string selects the
     * text-to-speech path; any other value selects recorded audio.
     */
    public VerseVoiceDto currentVoice;
    public ReadSpeedPopWindows speedPopup;
    public boolean isSpeedSet = false;
    /**
     * Complete cached or downloaded voice list covering every Bible. setupVoiceList keeps only the
     * entries whose tid equals bibleId.
     */
    public List<VerseVoiceDto> verseVoiceList = new ArrayList<>();
    public RelativeLayout dragHandle;
    public DragLayout dragLayout;
    public RecyclerView dragContentView;
    public LinearLayout dragBodyLayout;
    public TextView dragTitleText;
    public TextView dragCloseButton;
    public TextView dragShowAllButton;
    /**
     * Height handed to the voice popup, recomputed from screen size and orientation at start-up
     * and on each configuration change.
     */
    public int dragHeight;
    public BibleLinkAdapter linkAdapter;
    public FrameLayout dragFragmentLayout;
    public DictionaryFragment dictionaryFragment;
    public ImageView dragBackButton;
    public TextView changeBibleButton;
    public Typeface bibleTypeface;
    public TextView verseIdTextView;
    public BibleReadDao bibleReadDao;
    public BibleSumDto bibleSum;
    /**
     * Book names indexed by book id minus one, filled only inside setupVoiceList. refreshReadData
     * finishes the activity with a data error while this list is still empty.
     */
    public List<String> bookNames = new ArrayList<>();
    /**
     * Text-to-speech speed. It is converted by NumSetUtils for the speaker and labels, and saved
     * when the speed popup changes it.
     */
    public int planSpeed = 75;
    /**
     * Recorded-audio speed, handled like planSpeed but used for the StarrySky path.
     */
    public int psSpeed = 75;
    public boolean isKeyboardShown;
    public ImageView keyboardButton;
    public FrameLayout allBackLayout;
    /**
     * Keys of every verse on the current page, rebuilt by refreshReadData. copyReadVerses copies
     * these when nothing is selected.
     */
    public List<String> allVerseKeys;
    public TextView nextButton;
    public TextView previousButton;
    public TextView showAllButton;
    public LinearLayout bodyBgLayout;
    /**
     * Together with isPlanResumable this forms a three-state switch for togglePlay. With both
     * false the next press starts fresh, with isPlanResumable the next press pauses, and with
     * isPlanPaused the next press resumes.
     */
    public boolean isPlanPaused = false;
    public LinearLayout planReadInfoLayout;
    public LinearLayout keyboardMainLayout;
    public boolean isPlanResumable = false;
    public TextView testTypeButton;
    public ImageView cleanButton;
    /**
     * Selects the testament for page queries and for the page maximum in inputDigit. Both
     * testament buttons flip it between 0 and 1.
     */
    public int testType = 0;
    public ImageView planReadButton;
    public ScrollView bibleBookScroll;
    public LinearLayout leftLayout;
    public LinearLayout rightLayout;
    /**
     * Entries of the loaded page in display order. A position here is also the adapter position,
     * the speech item index and the SongInfo favorites value.
     */
    public List<BibleReadEntity> pageEntities = new ArrayList<>();
    /**
     * Selection keys in the form bibleId&book&chapter&verse, in click order. refreshReadData
     * assigns a fresh list, and toggleVerseSelection keeps all keys within one book and chapter,
     * which is why handlers read book and chapter from the first key.
     */
    public List<String> selectedVerses;
    public int currentPageNum;
    /**
     * Left column for two-column mode: chapter-0 introduction entries plus entries whose page_lr
     * is "0".
     */
    public List<BibleReadEntity> introEntities;
    /**
     * Right column for two-column mode: entries outside chapter 0 whose page_lr is not "0".
     */
    public List<BibleReadEntity> rightEntities;
    public TextView measureTextView;
    public ImageView planInfoCloseButton;
    /**
     * Largest page numbers per testament, read in bindClicks. inputDigit rejects a digit that
     * would push the typed number above the active maximum.
     */
    public int oldTestPageMax;
    public int newTestPageMax;
    /**
     * Index into speechBags of the verse being read, or -1 before any playback. The speech
     * listener advances it and onPlayingSong overwrites it.
     */
    public int speakIndex = -1;
    /**
     * Adapter position drawn in the selection color while playing; -1 means no row is highlighted.
     */
    public int highlightIndex = -1;
    public boolean isLinkOpened;
    public JudgeUtils judgeUtils;
    public BaseBibleActivity activity;
    public boolean isPlanPlaying;
    public HighLightDao highLightDao;
    public int orientation;
    /**
     * Adapter position of the first right-column entry, or 0 when the right column is empty. The
     * page-right button scrolls the list there.
     */
    public int headerCount;
    /**
     * Short book names indexed by book id minus one, used in the text-to-speech info line.
     */
    public List<String> bookNamesMin;
    public String bibleId;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        // Integer division happens before multiplying. A 1080x2340 screen gives 1080/5*3 = 648 in
        // landscape and 2340/4*3 = 1755 in portrait.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dragHeight = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 * 3;
        } else {
            dragHeight = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4 * 3;
        }
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.doLogEvent("page_catalog_page");
        measureTextView = new TextView(mContext);
        // An empty or missing BIBLEID extra falls back to the Bible currently being read.
        bibleId = getIntent().getStringExtra("BIBLEID");
        if (TextUtils.isEmpty(bibleId)) {
            bibleId = PersonPre.getReadingBibleId();
        }
        bibleReadDao = new BibleReadDao();
        audioTools = new BibleAudioTools();
        // The summary provides the language checked for typeface use and the encrypt flag used by
        // processText.
        bibleSum = bibleReadDao.getBibleSum(bibleId);
        bibleTypeface = BibleTTfTools.loadTypeface(bibleId);
        activity = this;
        highLightDao = new HighLightDao();
        beatsDao = new BibleBeatsDao();
        // Read once at creation. When true, the play button first asks for confirmation, then
        // posts plan_to_stop, clears the player and stops the speaker before calling togglePlay.
        isPlanPlaying = StarrySky.with().isPlaying();
        verseIdTextView = new TextView(this);
        // This view is never added to a layout. The adapter measures with its paint to size the
        // hanging indent of wrapped verse lines.
        verseIdTextView.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize());
        bibleTypeface = BibleTTfTools.loadTypeface(bibleId);
        if (bibleTypeface != null) {
            verseIdTextView.setTypeface(bibleTypeface);
        }
        keyboardMainLayout = findViewById(R.id.layout_main_kb);
        planReadInfoLayout = findViewById(R.id.plan_read_info);
        planInfoCloseButton = findViewById(R.id.plan_info_close);
        // Closing the playback panel returns to the idle state: both play flags are cleared, the
        // highlight is removed, audio is paused, speech is stopped and the digit pad comes back.
        planInfoCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                planReadInfoLayout.setVisibility(View.GONE);
                keyboardMainLayout.setVisibility(View.VISIBLE);
                highlightIndex = -1;
                isPlanResumable = false;
                isPlanPaused = false;
                if (readAdapter != null) {
                    readAdapter.notifyDataSetChanged();
                }
                StarrySky.with().pauseMusic();
                planSpeaker.stop();
            }
        });
        planReadButton = findViewById(R.id.plan_read);
        // This button pauses or restores only the StarrySky player and leaves the togglePlay flags
        // untouched.
        planReadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StarrySky.with().isPaused()) {
                    StarrySky.with().restoreMusic();
                } else {
                    StarrySky.with().pauseMusic();
                }
            }
        });
        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bodyBgLayout = findViewById(R.id.layout_body_bg);
        allBackLayout = findViewById(R.id.all_back);
        // A custom background color is applied only outside dark mode.
        if (!PersonPre.getDark()) {
            allBackLayout.setBackgroundColor(PersonPre.getBibleBackColor());
        }
        testTypeButton = findViewById(R.id.tv_xuan);
        editText = findViewById(R.id.tv_edit);
        bibleLayout = findViewById(R.id.layout_bible);
        cleanButton = findViewById(R.id.img_clean);
        cleanButton.setOnClickListener(v -> onClearInputClick(v));
        previousButton = findViewById(R.id.tv_layout_previous);
        nextButton = findViewById(R.id.tv_layout_next);
        showAllButton = findViewById(R.id.tv_show_all);
        showAllButton.setOnClickListener(v -> onShowAllClick(v));
        keyboardButton = findViewById(R.id.img_kb);
        keyboardLayout = findViewById(R.id.layout_kb);
        changeBibleButton = findViewById(R.id.tv_change_bible);
        readDoLayout = findViewById(R.id.read_do);
        noDataLayout = findViewById(R.id.layout_nodata);
        bibleRecycler = findViewById(R.id.recycler_bible);
        // The list stays hidden until a page loads. refreshContent then shows it in list mode, and
        // playback shows it in read mode.
        bibleRecycler.setVisibility(View.GONE);
        readAdapter = new PlanReadSingleAdapter(bibleRecycler);
        bibleRecycler.setAdapter(readAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        bibleRecycler.setLayoutManager(layoutManager);
        bibleRecycler2 = findViewById(R.id.recycler_bible);
        leftLayout = findViewById(R.id.layout_left);
        rightLayout = findViewById(R.id.layout_right);
        bibleBookScroll = findViewById(R.id.layout_bible_book);
        bibleBookScroll.setVisibility(View.GONE);
        // The pad opens first because nothing is shown until a page number is typed.
        showKeyboard();
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard();
            }
        });
        keyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isKeyboardShown) {
                    hideKeyboard();
                } else {
                    showKeyboard();
                }
            }
        });
        copyDrawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.multi_choose_copy_dark : R.drawable.multi_choose_copy_light);
        copyDrawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.nav_choose_copy_dark : R.drawable.nav_choose_copy_light);
        // setCompoundDrawables draws with each drawable's existing bounds, so bounds are set here,
        // before clearSelection and toggleVerseSelection attach these drawables to jumpText.
        copyDrawable.setBounds(0, 0, copyDrawable.getMinimumWidth(), copyDrawable.getMinimumHeight());
        skipDrawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.multi_choose_skip_dark : R.drawable.multi_choose_skip_light);
        skipDrawable.setBounds(0, 0, skipDrawable.getMinimumWidth(), skipDrawable.getMinimumHeight());
        contrastDrawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.contrast_read_play_dark : R.drawable.contrast_read_play_light);
        contrastDrawable.setBounds(0, 0, contrastDrawable.getMinimumWidth(), contrastDrawable.getMinimumHeight());
        jumpText = findViewById(R.id.jump_text);
        playText = findViewById(R.id.play_text);
        // inputDigit shows both buttons once a nonzero page is typed and hides them again for page
        // 0 or no data.
        jumpText.setVisibility(View.GONE);
        playText.setVisibility(View.GONE);
        // With nothing selected the button copies the whole page. With a selection,
        // toggleVerseSelection has relabelled it "jump to", and it returns the selection to the
        // caller as the activity result.
        jumpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedVerses.isEmpty()) {
                    copyReadVerses();
                } else {
                    returnSelection();
                }
            }
        });
        playText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlanPlaying) {
                    DialogHelper.showEasyDialog(mContext, getString(R.string.play_plan_in_notice), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EventBus.getDefault().post(new MessageEvent("plan_to_stop"));
                            StarrySky.with().clearPlayList();
                            StarrySky.with().stopMusic();
                            planSpeaker.stop();
                            togglePlay();
                        }
                    });
                } else {
                    togglePlay();
                }
            }
        });
        // bindClicks reads the page maxima and builds the drag panel. initVoicePopup must run
        // before loadVerseVoiceList, because a cached list calls setupVoiceList at once and that
        // fills voicePopup.
        bindClicks();
        initSpeechEngine();
        initVoicePopup();
        initSpeedPopup();
        loadVerseVoiceList();
        initDialogs();
        bibleInfoText = findViewById(R.id.bible_info);
        readingInfoText = findViewById(R.id.reading_info);
        planSetButton = findViewById(R.id.plan_set);
        planSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the voice popup pauses whichever playback is running and records that in
                // isPsPlaying, so the popup's dismiss or completion handling can resume it.
                voicePopup.showVoice(bibleLayout, Gravity.BOTTOM, 0, 0, dragHeight);
                isPsPlaying = playText.isSelected();
                if (playText.isSelected()) {
                    StarrySky.with().pauseMusic();
                    planSpeaker.pauseText();
                }
            }
        });
        findViewById(R.id.bible_text_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads the selected verses into the search panel text; searchVerses clears the
                // selection afterwards.
                searchVerses();
                new FirebaseUtils(activity).doLogEvent("event_verse_query");
            }
        });
        searchViewLayout = findViewById(R.id.search_view_show);
        searchTextView = findViewById(R.id.search_text);
        findViewById(R.id.search_dictionary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The word to look up is the text the user has highlighted inside searchTextView.
                // If the chosen dictionary has a short name, a dictionary search opens; otherwise
                // the resource manager opens with the same text.
                if (searchTextView.hasSelection()) {
                    if (!TextUtils.isEmpty(DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin())) {
                        DictionarySearchActivity.launch(activity, searchTextView.getText().toString().substring(
                                searchTextView.getSelectionStart(), searchTextView.getSelectionEnd()));
                    } else {
                        ResourceManageActivity.launchWithSearchText(activity, searchTextView.getText().toString().substring(
                                searchTextView.getSelectionStart(), searchTextView.getSelectionEnd()));
                    }
                } else {
                    showTipsText(getString(R.string.please_long_press_first));
                }
            }
        });
        findViewById(R.id.search_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchEngineActivity.launch(activity);
            }
        });
        findViewById(R.id.search_bai).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchTextView.hasSelection()) {
                    PublicWebActivity.startWithHasDown(activity, TextChangeUtils.getSearchUrl(PersonPre.getSearchEngineUrl(),
                            searchTextView.getText().toString().substring(
                                    searchTextView.getSelectionStart(), searchTextView.getSelectionEnd())
                    ), true);
                } else {
                    showTipsText(getString(R.string.please_long_press_first));
                }
            }
        });
        findViewById(R.id.close_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchTextView.setText("");
                searchViewLayout.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.bible_idea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing an idea needs a logged-in user and at least one selected verse. The
                // dialog text is a colored "Book Chapter" title followed by each verse as "n." and
                // its content.
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    showTipsText(getString(R.string.please_use_function_after_login));
                    return;
                }
                if (selectedVerses.isEmpty()) {
                    return;
                }
                SpannableStringBuilder bibleText = new SpannableStringBuilder();
                SpannableString titleText = new SpannableString(bibleReadDao.getBookName(
                        bibleId, selectedVerses.get(0).split("&")[1]
                ) + " " + getChapterLabel(Integer.parseInt(selectedVerses.get(0).split("&")[2])));
                titleText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext,
                        PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light)), 0, titleText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                bibleText.append(titleText);
                bibleText.append("\n");
                List<Integer> verses = new ArrayList<>();
                for (int i = 0; i < selectedVerses.size(); i++) {
                    verses.add(Integer.parseInt(selectedVerses.get(i).split("&")[3]));
                }
                // Keys are stored in click order, so verse numbers are sorted. Selecting 5, then
                // 2, then 3 is listed as 2, 3, 5.
                Collections.sort(verses);
                for (Integer verse : verses) {
                    bibleText.append(verse + ".");
                    bibleText.append(bibleReadDao.getVerseContent(bibleId,
                            "verse_" + selectedVerses.get(0).split("&")[1] + "_" + selectedVerses.get(0).split("&")[2] + "_" + verse
                    ));
                }
                ideaDialog.show(getSupportFragmentManager(), "dialog");
                ideaDialog.setBibleText(bibleText);
            }
        });
        findViewById(R.id.bible_label).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One label per selected verse is saved locally at once, with an id from
                // NumSetUtils built from the user id or from an empty string. The labels are
                // uploaded only when a user is logged in.
                if (selectedVerses.isEmpty()) {
                    return;
                }
                List<LabelDto> labels = new ArrayList<>();
                int bid = Integer.parseInt(selectedVerses.get(0).split("&")[1]);
                int cid = Integer.parseInt(selectedVerses.get(0).split("&")[2]);
                String bookName = bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(bid));
                List<Integer> verses = new ArrayList<>();
                for (String selectedVerse : selectedVerses) {
                    LabelDto labelDto = new LabelDto();
                    if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                        labelDto.setId(NumSetUtils.id(PersonPre.getUserID()));
                    } else {
                        labelDto.setId(NumSetUtils.id(""));
                    }
                    labelDto.setBibleId(bibleId);
                    labelDto.setBibleName(bibleSum.getBibleName());
                    labelDto.setBookId(bid);
                    labelDto.setBookName(bookName);
                    labelDto.setChapterId(cid);
                    labelDto.setVerseId(Integer.parseInt(selectedVerse.split("&")[3]));
                    labelDto.setCreateTime(System.currentTimeMillis());
                    labels.add(labelDto);
                    verses.add(Integer.parseInt(selectedVerse.split("&")[3]));
                    highLightDao.addLabel(labelDto);
                }
                showTipsText(getString(R.string.label_add_success));
                FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
                firebaseUtils.doLogEvent("event_verse_bookmark");
                // Clearing the selection first does not affect the upload, because the labels list
                // was already built.
                clearSelection();

                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    uploadLabels(labels);
                }
            }
        });
        findViewById(R.id.bible_annotation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedVerses.isEmpty()) {
                    return;
                }
                if (Tools.isButtonDubleClick()) {
                    return;
                }
                String annOnLocal = PersonPre.getAnnotationSelectList();
                // Without any chosen annotation resource (empty or "[]"), the resource manager
                // opens on tab 1 instead.
                if (TextUtils.isEmpty(annOnLocal) || "[]".equals(annOnLocal)) {
                    ResourceManageActivity.launch(mContext, false, 1);
                    return;
                }
                // Several verses open the annotation screen with the whole verse list; a single
                // verse opens it with just that verse id.
                if (!selectedVerses.isEmpty() && selectedVerses.size() > 1) {
                    ArrayList<Integer> verses = new ArrayList<>();
                    for (String selectedVerse : selectedVerses) {
                        verses.add(Integer.valueOf(selectedVerse.split("&")[3]));
                    }
                    AnnotationActivity.startAnnotationWithVerses(mContext, Integer.parseInt(selectedVerses.get(0).split("&")[1]),
                            Integer.parseInt(selectedVerses.get(0).split("&")[2]), verses);
                } else {
                    AnnotationActivity.startAnnotation(mContext, Integer.parseInt(selectedVerses.get(0).split("&")[1]),
                            Integer.parseInt(selectedVerses.get(0).split("&")[2]), Integer.parseInt(selectedVerses.get(0).split("&")[3]));
                }
            }
        });
        drawButton = findViewById(R.id.bible_draw);
        drawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedVerses.isEmpty()) {
                    return;
                }
                // The button label, set by toggleVerseSelection from highLightDao.hasData, decides
                // between adding and clearing highlights. A logged-in user goes through syncFavor,
                // which also updates the server; otherwise only local storage changes.
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    syncFavor();
                } else {
                    if (drawButton.getText().toString().equals(getString(R.string.clear))) {
                        for (String selectedVerse : selectedVerses) {
                            highLightDao.deleteHigh(selectedVerse);
                        }
                    } else {
                        String bibleName = bibleReadDao.getBibleName(bibleId);
                        for (String selectedVerse : selectedVerses) {
                            // Local-only highlights are keyed by the plain selection key, while
                            // syncFavor prefixes the key with the user id.
                            LabelDto label = new LabelDto(selectedVerse, selectedVerse.split("&")[0], bibleName,
                                    Integer.parseInt(selectedVerse.split("&")[1]), bibleReadDao.getBookName(
                                    PersonPre.getReadingBibleId(), selectedVerse.split("&")[1]
                            ), Integer.parseInt(selectedVerse.split("&")[2]), Integer.parseInt(selectedVerse.split("&")[3]), System.currentTimeMillis(), "");
                            highLightDao.addHigh(label);
                        }
                    }
                    clearSelection();
                }
            }
        });
        findViewById(R.id.bible_beats).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Tools.isButtonDubleClick()) {
                    return;
                }
                if (selectedVerses.isEmpty()) {
                    return;
                }
                int bid = Integer.parseInt(selectedVerses.get(0).split("&")[1]);
                int cid = Integer.parseInt(selectedVerses.get(0).split("&")[2]);
                List<Integer> vids = new ArrayList<>();
                for (String selectedVerse : selectedVerses) {
                    vids.add(Integer.valueOf(selectedVerse.split("&")[3]));
                }
                // Only verse ids that have beats are passed on; when none have beats a tip is
                // shown.
                ArrayList<Integer> hasBeats = beatsDao.hasTheseBeats(bid, cid, vids);
                if (!hasBeats.isEmpty()) {
                    BibleBeatsActivity.launchWithBackFlag(mContext, bid, cid, hasBeats, true);
                } else {
                    showTipsId(R.string.this_verss_no_beats);
                }
            }
        });
        findViewById(R.id.bible_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Tools.isButtonDubleClick()) {
                    return;
                }
                if (selectedVerses.isEmpty()) {
                    return;
                }
                int bid = Integer.parseInt(selectedVerses.get(0).split("&")[1]);
                int cid = Integer.parseInt(selectedVerses.get(0).split("&")[2]);
                ArrayList<Integer> verses = new ArrayList<>();
                for (String selectedVerse : selectedVerses) {
                    verses.add(Integer.valueOf(selectedVerse.split("&")[3]));
                }
                // The ids were copied into verses above, so clearing the selection before
                // launching loses nothing.
                clearSelection();
                HomeShareActivity.startWithChapterVerses(mContext, bid, cid, verses);
            }
        });
        findViewById(R.id.bible_original).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedVerses.isEmpty()) {
                    return;
                }
                if (Tools.isButtonDubleClick()) {
                    return;
                }
                // Without a chosen original-text resource, the resource manager opens at the first
                // selected verse, formatted as book-chapter-verse.
                if (!TextUtils.isEmpty(PersonPre.getReadingOriginal())) {
                    if (selectedVerses.size() > 1) {
                        ArrayList<Integer> verses = new ArrayList<>();
                        for (String selectedVerse : selectedVerses) {
                            verses.add(Integer.valueOf(selectedVerse.split("&")[3]));
                        }
                        OriginalActivity.startWithVerseIds(mContext, selectedVerses.get(0).split("&")[1] + "-" + selectedVerses.get(0).split("&")[2], verses);
                    } else {
                        OriginalActivity.start(mContext, selectedVerses.get(0).split("&")[1] + "-" + selectedVerses.get(0).split("&")[2] + "-" + selectedVerses.get(0).split("&")[3]);
                    }
                } else {
                    ResourceManageActivity.launchJumpToBook(mContext, true, selectedVerses.get(0).split("&")[1] + "-" + selectedVerses.get(0).split("&")[2] + "-" + selectedVerses.get(0).split("&")[3]);
                }
            }
        });
        // The listener is registered under a tag, and onDestroy removes it with that same tag.
        StarrySky.with().addPlayerEventListener(new OnAudioPlayerPlanListener() {
            @Override
            public void onPlayingSong(SongInfo songInfo) {
                playText.setSelected(true);
                planReadButton.setSelected(true);
                bibleRecycler.setVisibility(View.VISIBLE);
                bibleBookScroll.setVisibility(View.GONE);
                planReadInfoLayout.setVisibility(View.VISIBLE);
                keyboardMainLayout.setVisibility(View.GONE);
                // addSpeechItem stores the page index in the SongInfo favorites field. A song with
                // favorites 2 highlights adapter position 2 and scrolls there.
                speakIndex = songInfo.getFavorites();
                highlightIndex = speakIndex;
                readAdapter.notifyDataSetChanged();
                scrollToPosition(speakIndex);
                String bibleName = bibleReadDao.getBibleName(bibleId);
                bibleInfoText.setText(bibleName + "  " + songInfo.getSongName());
                if (getString(R.string.alto_play).equals(currentVoice.getAname())) {
                    voicePopup.setSpeed(NumSetUtils.speedText(planSpeed));
                    readingInfoText.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(planSpeed)));
                } else {
                    voicePopup.setSpeed(NumSetUtils.speedText(psSpeed));
                    readingInfoText.setText(String.format("%s %s", currentVoice.getAnamem(), NumSetUtils.speedText(psSpeed)));
                }
            }

            @Override
            public void onPause() {
                super.onPause();
                playText.setSelected(false);
                planReadButton.setSelected(false);
                // In two-column read mode, the list is shown only during playback, so pausing or
                // stopping switches back to the book layout.
                if (PersonPre.getReadMode()) {
                    bibleRecycler.setVisibility(View.GONE);
                    bibleBookScroll.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStopped() {
                super.onStopped();
                playText.setSelected(false);
                planReadButton.setSelected(false);
                if (PersonPre.getReadMode()) {
                    bibleRecycler.setVisibility(View.GONE);
                    bibleBookScroll.setVisibility(View.VISIBLE);
                }
            }
        }, "BiblePageNumActivity");
        // Paired with StarrySky.setIsOpenNotification(true) in onDestroy.
        StarrySky.setIsOpenNotification(false);
        bibleUiTools = new BibleUiTools(this, PersonPre.getReadingBibleId());
        bibleUiTools.setClickListener(new BibleUiTools.BibleClickListener() {
            // A tap in the two-column view toggles that verse's selection and then redraws both
            // columns so the marked keys show.
            @Override
            public void onVerseClick(BibleReadEntity bibleReadEntity, String verseKey) {
                hideKeyboard();
                int bookId = Integer.parseInt(bibleReadEntity.getBid());
                int chapterId = Integer.parseInt(bibleReadEntity.getCid());
                int verseId = Integer.parseInt(bibleReadEntity.getVid());
                toggleVerseSelection(bibleId, bookId, chapterId, verseId);
                refreshContent();
            }

            @Override
            public void onUnderlineClick(UnderlineEntity underlineEntity) {
                hideKeyboard();
                showUnderline(underlineEntity);
            }

            @Override
            public void onLinkClick(BibleLinkEntity bibleLinkEntity) {
                hideKeyboard();
                showLink(bibleLinkEntity);
            }

            @Override
            public void onVerseLongClick(BibleReadEntity bibleReadEntity, String verseKey) {
            }
        });
    }

    /**
     * Sends the labels as JSON. Every callback is empty, so success and failure are both silent;
     * the labels were already stored locally by the caller.
     */
    public final void uploadLabels(List<LabelDto> labels) {
        UserHttpHelper.getInstace(BiblePageNumActivity.this).addLabelList(PersonPre.getUserID(), PersonPre.getUserToken(),
                gson.toJson(labels),
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, BiblePageNumActivity.this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onResultSuccess(Object object, CommonResponse dto) {
                    }

                    @Override
                    public void onResultFail(Object object, CommonResponse dto) {
                    }
                });
    }

    /**
     * Chapter 0 is the book introduction. The result becomes the song name of each recorded-audio
     * item.
     */
    public String getChapterName(int cid) {
        if (cid == 0) {
            return getString(R.string.introduce);
        } else {
            return getString(R.string.chapter_name, cid);
        }
    }

    /**
     * Server-synced form of the highlight button for logged-in users. Keys are prefixed with the
     * user id and the local store changes first. The clear branch deletes locally, then sends the
     * list of prefixed keys for deletion. The add branch stores a local label and sends a FavorDto
     * for each verse.
     */
    public final void syncFavor() {
        String bibleName = bibleReadDao.getBibleName(bibleId);
        if (drawButton.getText().toString().equals(getString(R.string.clear))) {
            List<String> verses = new ArrayList<>();
            for (String selectedVerse : selectedVerses) {
                verses.add(PersonPre.getUserID() + "&" + selectedVerse);
                highLightDao.deleteHigh(PersonPre.getUserID() + "&" + selectedVerse);
            }
            // The selection is cleared before the request, but the key list sent was captured in
            // verses first.
            clearSelection();
            UserHttpHelper.getInstace(mContext).deleteFavor(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(verses), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, mContext) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onResultSuccess(Object object, CommonResponse dto) {

                }

                @Override
                public void onResultFail(Object object, CommonResponse dto) {

                }
            });
        } else {
            List<FavorDto> favors = new ArrayList<>();
            // One timestamp is shared by every favor in this batch, while each local label records
            // System.currentTimeMillis separately.
            long date = DateStampUtils.getUnixTimeByCalendar();
            for (String selectedVerse : selectedVerses) {
                FavorDto favorDto = new FavorDto(PersonPre.getUserID() + "&" + selectedVerse,
                        selectedVerse.split("&")[0],
                        bibleName,
                        bibleReadDao.getBookName(PersonPre.getReadingBibleId(), selectedVerse.split("&")[1]),
                        date);
                favors.add(favorDto);
                LabelDto label = new LabelDto(PersonPre.getUserID() + "&" + selectedVerse, selectedVerse.split("&")[0], bibleName,
                        Integer.parseInt(selectedVerse.split("&")[1]), bibleReadDao.getBookName(
                        PersonPre.getReadingBibleId(), selectedVerse.split("&")[1]
                ), Integer.parseInt(selectedVerse.split("&")[2]), Integer.parseInt(selectedVerse.split("&")[3]), System.currentTimeMillis(), PersonPre.getUserID());
                highLightDao.addHigh(label);
            }
            clearSelection();
            UserHttpHelper.getInstace(mContext).addFavorMore(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(favors), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, mContext) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object object, CommonResponse dto) {
                }
            });
        }
    }

    /**
     * Used when a new text-to-speech speed is confirmed; it updates both the speaker and the speed
     * shown in the info line.
     */
    public final void changeAiSpeed() {
        planSpeaker.changeAiSpeed(NumSetUtils.speedChange(planSpeed));
        readingInfoText.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(planSpeed)));
    }

    /**
     * Closing also resets the dictionary fragment so the next lookup starts from a clean state.
     */
    public final void closeDragPanel() {
        dragLayout.animateClose();
        dragLayout.setVisibility(View.GONE);
        dictionaryFragment.reset();
    }

    /**
     * Each digit key forwards its digit to inputDigit, which appends it and reloads the page.
     */
    private void onDigit1Click(View v) {
        inputDigit(1);
    }

    private void onDigit2Click(View v) {
        inputDigit(2);
    }

    private void onDigit3Click(View v) {
        inputDigit(3);
    }

    private void onDigit4Click(View v) {
        inputDigit(4);
    }

    private void onDigit5Click(View v) {
        inputDigit(5);
    }

    private void onDigit6Click(View v) {
        inputDigit(6);
    }

    private void onDigit7Click(View v) {
        inputDigit(7);
    }

    private void onDigit8Click(View v) {
        inputDigit(8);
    }

    private void onDigit9Click(View v) {
        inputDigit(9);
    }

    private void onDigit0Click(View v) {
        inputDigit(0);
    }

    /**
     * After emptying the field, inputDigit(-1) finds empty text and takes its no-data branch,
     * which resets the page number to 0 and hides the play and jump buttons.
     */
    private void onClearInputClick(View v) {
        editText.setText("");
        inputDigit(-1);
        showKeyboard();
    }

    /**
     * Reloads using the book and chapter of the first and last entries on the page, so a page that
     * starts or ends mid-chapter can be widened. The button is hidden after refreshReadData,
     * because refreshReadData shows it again.
     */
    private void onShowAllClick(View v) {
        if (!pageEntities.isEmpty()) {
            BibleReadEntity start = pageEntities.get(0);
            BibleReadEntity end = pageEntities.get(pageEntities.size() - 1);
            pageEntities = bibleReadDao.getBibleReadChatEntityforPlan(bibleId, start.getBid(), end.getBid(), start.getCid(), end.getCid());
            refreshReadData();
            hideKeyboard();
            showAllButton.setVisibility(View.GONE);
        }
    }

    private void onDeleteClick(View v) {
        inputDigit(-1);
    }

    private void onPageUpClick(View v) {
        goPreviousPage();
    }

    private void onPreviousClick(View v) {
        goPreviousPage();
    }

    private void onPageDownClick(View v) {
        goNextPage();
    }

    private void onNextClick(View v) {
        goNextPage();
    }

    /**
     * Scrolls both views back to the start of the left column.
     */
    private void onPageLeftClick(View v) {
        if (!pageEntities.isEmpty()) {
            scrollRecycler(bibleRecycler, 0);
            bibleBookScroll.smoothScrollTo(0, 0);
        }
    }

    /**
     * The list scrolls to headerCount, the first right-column entry, and the book view scrolls to
     * the top of the right column.
     */
    private void onPageRightClick(View v) {
        if (!pageEntities.isEmpty()) {
            scrollRecycler(bibleRecycler, headerCount);
            //处理跳转延迟
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bibleBookScroll.smoothScrollTo(0, rightLayout.getTop());
                }
            }, 200);
            int top = rightLayout.getTop();
            bibleBookScroll.smoothScrollTo(0, top);
        }
    }

    /**
     * The DAO is queried with quoted ids of the form 'verse_book_chapter_verse'. Rows and verse
     * numbers are sorted, then formatted with the saved copy template; the template stays null if
     * parsing it fails.
     */
    private void onCopyClick(View v) {
        if (selectedVerses.isEmpty()) {
            return;
        }
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        List<String> verses = new ArrayList<>();
        List<Integer> versIds = new ArrayList<>();
        for (String selectedVerse : selectedVerses) {
            verses.add("'verse_" + selectedVerse.split("&")[1] + "_" + selectedVerse.split("&")[2] + "_" + selectedVerse.split("&")[3] + "'");
            versIds.add(Integer.parseInt(selectedVerse.split("&")[3]));
        }
        List<VersesDto> datas = bibleReadDao.getAllData(bibleId, verses);

        Collections.sort(datas);
        Collections.sort(versIds);
        ScriptureCopyTemplate template = null;
        try {
            template = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cmb.setText(ScriptureCopyUtil.renderByMore(datas, versIds, bibleReadDao.getBibleAllName(bibleId),
                bibleReadDao.getBibleName(bibleId), template));
        showTipsId(R.string.copy_success);
        clearSelection();
        FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
        firebaseUtils.doLogEvent("event_verse_copy");
    }

    /**
     * All keys share one book and chapter, so the values left from the last pass of the loop serve
     * for the whole selection.
     */
    private void onNoteClick(View v) {
        if (Tools.isButtonDubleClick()) {
            return;
        }
        if (selectedVerses.isEmpty()) {
            return;
        }
        ArrayList<Integer> verses = new ArrayList<>();
        int bid = -1;
        int cid = -1;
        for (String selectedVerse : selectedVerses) {
            bid = Integer.parseInt(selectedVerse.split("&")[1]);
            cid = Integer.parseInt(selectedVerse.split("&")[2]);
            verses.add(Integer.parseInt(selectedVerse.split("&")[3]));
        }
        MyBibleNoteActivity.startForVerses(mContext, bid, cid, bibleReadDao.getBookName(bibleId, String.valueOf(bid)), verses);
        clearSelection();
    }

    private void onCloseChooseClick(View v) {
        clearSelection();
    }

    /**
     * Switches testament and updates both buttons' labels, then reloads the typed page number, if
     * any, from the other testament.
     */
    private void onTestTypeClick(View v) {
        if (testType == 1) {
            //0 旧约 1 新约
            testTypeButton.setText(R.string.old_test);
            testType = 0;
            changeBibleButton.setText(R.string.choose_new_t);
        } else {
            testTypeButton.setText(R.string.new_test);
            testType = 1;
            changeBibleButton.setText(R.string.choose_old_t);
        }
        String pageNum = editText.getText().toString();
        if (!TextUtils.isEmpty(pageNum)) {
            currentPageNum = Integer.parseInt(pageNum);
            pageEntities = bibleReadDao.getBibleReadChatEntityforPageNum(bibleId, "" + currentPageNum, testType);
            refreshReadData();
        }
    }

    /**
     * Same behavior as onTestTypeClick, bound to the other testament button.
     */
    private void onTestTypeAltClick(View v) {
        if (testType == 1) {
            testTypeButton.setText(R.string.old_test);
            testType = 0;
            changeBibleButton.setText(R.string.choose_new_t);
        } else {
            testTypeButton.setText(R.string.new_test);
            testType = 1;
            changeBibleButton.setText(R.string.choose_old_t);
        }
        String pageNum = editText.getText().toString();
        if (!TextUtils.isEmpty(pageNum)) {
            currentPageNum = Integer.parseInt(pageNum);
            pageEntities = bibleReadDao.getBibleReadChatEntityforPageNum(bibleId, "" + currentPageNum, testType);
            refreshReadData();
        }
    }

    /**
     * Sets up the bottom drag panel that shows either linked passages or the dictionary fragment.
     * It wires the close button, the drag-driven resizing, the show-all toggle and the fragment
     * back button, and adds the fragment to layout_fragment.
     */
    public final void initDragPanel() {
        Drawable drawable = new ColorDrawable(PersonPre.getBibleBackColor());
        drawable.setBounds(new Rect(20, 20, 20, 20));
        bodyBgLayout.setBackground(drawable);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dragLayout.setVisibility(View.GONE);
            }
        }, 100);
        // The body starts at 380dp; onDrag and initLayout replace this height once the panel
        // moves.
        dragBodyLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(380)));
        //关闭键
        dragCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dragBackButton.setVisibility(View.GONE);
                closeDragPanel();
            }
        });
        //页面布局监听
        dragLayout.setOnDragLayoutListener(new DragLayout.OnDragLayoutListener() {
            @Override
            public void onDrag(int top) {
                // The body fills the space from the drag position to the parent bottom, minus
                // 30dp. With a 2000px parent, 30dp = 90px at density 3 and top = 600, the body
                // becomes 2000 - 90 - 600 = 1310px.
                int windonHeight = dragLayout.getParentHeight() - DensityUtil.dip2px(30);
                int h = windonHeight - top;
                Logger.d("test", "h:" + h + ",windonHeight:" + windonHeight + ",top:" + top);
                dragBodyLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            }

            @Override
            public void onClosed() {
            }

            @Override
            public void onOpened() {
            }

            @Override
            public void initLayout(int initHeight) {
                int h = initHeight - DensityUtil.dip2px(30);
                dragBodyLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
                dragLayout.animateOpen();
                Logger.d("test", "initLayout");
            }
        });

        // Empty listeners make taps on the handle and body do nothing.
        dragHandle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        dragBodyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //可见内容全部显示
        dragShowAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In link mode, every linked passage is shown and the title becomes the chapter
                // list. In dictionary mode, the title and button texts swap between the
                // search-engine name and the dictionary title while the fragment toggles between
                // its home and its pushed view.
                if (dragContentView.getVisibility() == View.VISIBLE) {
                    linkAdapter.showAll();
                    dragShowAllButton.setVisibility(View.GONE);
                    dragTitleText.setText(linkAdapter.getChapterNames());
                } else {
                    if (dictionaryFragment.isHomeShown()) {
                        String showAllSave = dragShowAllButton.getText().toString();
                        dragTitleText.setText(showAllSave);
                        dragShowAllButton.setText(PersonPre.getSearchEngine());
                        dictionaryFragment.popView();
                    } else {
                        String titleText = dragTitleText.getText().toString();
                        dragShowAllButton.setText(titleText);
                        dragTitleText.setText(PersonPre.getSearchEngine());
                        dragBackButton.setVisibility(View.GONE);
                        dictionaryFragment.showHome();
                    }
                }
            }
        });
        dictionaryFragment = new DictionaryFragment();
        dictionaryFragment.setOnShowBackListener(new DictionaryFragment.OnShowBackListener() {
            @Override
            public void onCanGoBackChanged(boolean isShow) {
                if (isShow) {
                    dragBackButton.setVisibility(View.VISIBLE);
                } else {
                    dragBackButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabChanged(int id) {
                // Tab 2 closes the panel; tab 1 shows the back arrow and any other tab hides it.
                if (id == 2) {
                    dragLayout.setVisibility(View.GONE);
                    dictionaryFragment.reset();
                    dragLayout.animateClose();
                } else {
                    if (id == 1) {
                        dragBackButton.setVisibility(View.VISIBLE);
                    } else {
                        dragBackButton.setVisibility(View.GONE);
                    }
                }
            }
        });
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        //添加Fragment
        fragmentTransaction.add(R.id.layout_fragment, dictionaryFragment);
        fragmentTransaction.commit();
        dragBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps within the 500ms window are ignored. From the fragment's home the
                // fragment decides whether it can go back; otherwise one view is popped.
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                if (dictionaryFragment.isHomeShown()) {
                    dictionaryFragment.checkCanGoBack();
                } else {
                    dictionaryFragment.popView();
                }
            }
        });
    }

    /**
     * 输入一位页码数字，-1 为删除一位
     *
     * @param num
     */
    public final void inputDigit(int num) {
        String editString = editText.getText().toString();
        // Deleting from an empty field leaves it empty rather than failing on substring.
        if (num == -1) {
            if (!TextUtils.isEmpty(editString)) {
                editString = editString.substring(0, editString.length() - 1);
            } else {
                editString = "";
            }
        } else {
            editString += num;
        }
        // A digit that would exceed the active testament's maximum is rejected and the field is
        // not changed. With a maximum of 120, typing 1, 2, 5 stops at "12", because 125 > 120.
        // Deletion only makes the number smaller, so the check never blocks it.
        if (!TextUtils.isEmpty(editString)) {
            int input = Integer.parseInt(editString);
            if (testType == 0) {
                if (input > oldTestPageMax) {
                    return;
                }
            } else {
                if (input > newTestPageMax) {
                    return;
                }
            }
        }
        showAllButton.setVisibility(View.GONE);
        editText.setText(editString);
        if (TextUtils.isEmpty(editString)) {
            cleanButton.setVisibility(View.GONE);
        } else {
            cleanButton.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(editString)) {
            currentPageNum = Integer.parseInt(editText.getText().toString());
            // Page 0 is still queried but hides the play and jump buttons.
            if (currentPageNum == 0) {
                playText.setVisibility(View.GONE);
                jumpText.setVisibility(View.GONE);
            } else {
                playText.setVisibility(View.VISIBLE);
                jumpText.setVisibility(View.VISIBLE);
            }
            noDataLayout.setVisibility(View.GONE);
            pageEntities = bibleReadDao.getBibleReadChatEntityforPageNum(bibleId, "" + currentPageNum, testType);
            // A page with entries is drawn and the method returns. An empty result falls through
            // to the no-data state below.
            if (!pageEntities.isEmpty()) {
                refreshReadData();
                return;
            }
        }
        // Reached for an empty field or a page without entries. The page number resets to 0, so
        // the next-page button then moves to page 1.
        noDataLayout.setVisibility(View.VISIBLE);
        bibleRecycler.setVisibility(View.GONE);
        bibleBookScroll.setVisibility(View.GONE);
        currentPageNum = 0;
        jumpText.setVisibility(View.GONE);
        playText.setVisibility(View.GONE);
        pageEntities.clear();
    }

    public final void refreshContent() {
        // bibleUiTools reads the selection keys while building spans, so it must receive them
        // before the columns are rebuilt.
        bibleUiTools.setMarkedKeys(selectedVerses);
        leftLayout.removeAllViews();
        rightLayout.removeAllViews();
        // Read mode rebuilds both columns from scratch. List mode relies on the data already given
        // to readAdapter by refreshReadData.
        if (PersonPre.getReadMode()) {
            bibleBookScroll.setVisibility(View.VISIBLE);
            renderVerses(leftLayout, introEntities);
            renderVerses(rightLayout, rightEntities);
        } else {
            bibleRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one column as a stack of views. Ordinary fragments collect in sb and are flushed as
     * one paragraph TextView; fragments with f == 1 get their own SgTextView with a margin; the
     * first verse of each chapter adds a centered chapter heading. A column whose first entry is
     * chapter 0 goes to renderIntro instead.
     */
    public final void renderVerses(LinearLayout layout, List<BibleReadEntity> data) {
        int lineSpace = PersonPre.getLineSpaceSave();
        int verseIdSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize();
        int textSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
        int lineSpaceSave = DensityUtil.dip2px(lineSpace);
        measureTextView.setTextSize(verseIdSize);
        LinearLayout.LayoutParams lineSingleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lineSingleParams.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, lineSpaceSave);
        LinearLayout.LayoutParams singleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        singleParams.setMargins(0, DensityUtil.dip2px(20), 0, DensityUtil.dip2px(5));
        // An empty column returns here, after refreshContent has already cleared the layout, so it
        // stays empty.
        if (data.isEmpty()) {
            return;
        }
        // The choice between verse layout and introduction layout depends only on the first entry.
        if (!data.get(0).getCid().equals("0")) {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            boolean isFirst = false;
            for (int l = 0; l < data.size(); l++) {
                BibleReadEntity entity = data.get(l);
                List<NewBibleTextEntity> dtos = Tools.getJson2ArrayList(entity.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
                }.getType());
                bibleUiTools.setTextSize(textSize);
                bibleUiTools.setVerseNumSize(textSize);
                String vid = entity.getVid();
                // Verse "1" starts a chapter: the open paragraph is flushed first so it stays
                // above the new chapter heading.
                if ("1".equals(vid)) {
                    //每当 是一小节开始时候，要将上一段落内容插入
                    if (!TextUtils.isEmpty(sb)) {
                        TextView mainText = new TextView(mContext);
                        if (bibleTypeface != null) {
                            mainText.setTypeface(bibleTypeface);
                        } else {
                            mainText.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                        }
                        mainText.setLineSpacing(DensityUtil.dip2px(lineSpace), 1);
                        mainText.setLayoutParams(lineSingleParams);
                        mainText.setTextColor(getBibleTextColor());
                        mainText.setText(sb);
                        mainText.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                if (PersonPre.getPressToSearch()) {
                                    bibleUiTools.setLongPressing(true);
                                    // With press-to-search enabled, a long press marks the
                                    // long-press state in bibleUiTools and triggers the first
                                    // clickable span inside the current selection. Returning true
                                    // consumes the event either way.
                                    ClickableSpan[] spans1 = mainText.getText() instanceof Spannable ? ((Spannable) mainText.getText()).getSpans(mainText.getSelectionStart(), mainText.getSelectionEnd(), ClickableSpan.class) : null;
                                    if (spans1 != null) {
                                        if (spans1.length > 0) {
                                            spans1[0].onClick(mainText);
                                        }
                                    }
                                }
                                return true;
                            }
                        });
                        mainText.setMovementMethod(LinkMovementMethod.getInstance());
                        layout.addView(mainText);
                        sb.clear();
                    }
                    TextView numberText = new TextView(mContext);
                    numberText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    numberText.setGravity(Gravity.CENTER);
                    int numberSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
                    // The chapter heading is drawn 2sp larger than the verse text.
                    numberText.setTextSize(numberSize + 2);
                    numberText.setTextColor(getBibleTextColor());
                    numberText.setText(buildVerseTitle(entity.getBn(), Integer.parseInt(entity.getCid())));
                    layout.addView(numberText);
                }
                // Introduction entries that appear after the first entry of the column are skipped
                // here.
                if (!entity.getCid().equals("0")) {
                    List<NewBibleTextEntity> nextDtos;
                    // The next entry's fragments are parsed ahead so that the last fragment of
                    // this verse can see whether the following verse begins with an f == 1
                    // fragment.
                    if (l < data.size() - 1) {
                        BibleReadEntity nextEntity = data.get(l + 1);
                        nextDtos = Tools.getJson2ArrayList(nextEntity.getContent(),
                                new TypeToken<List<NewBibleTextEntity>>() {
                                }.getType());
                    } else {
                        nextDtos = null;
                    }
                    String vidSave = "";
                    for (int i = 0; i < dtos.size(); i++) {
                        NewBibleTextEntity dto = dtos.get(i);

                        // Fragments without text are skipped before isFirst is updated, so they
                        // leave the carried isFirst unchanged.
                        if (TextUtils.isEmpty(dto.getD())) {
                            continue;
                        }
                        //item 内容存在时判断下一个
                        NewBibleTextEntity nextDto;
                        if (i < dtos.size() - 1) {
                            nextDto = dtos.get(i + 1);
                        } else {
                            nextDto = null;
                        }
                        NewBibleTextEntity lastDto;
                        if (i > 0) {
                            lastDto = dtos.get(i - 1);
                        } else {
                            lastDto = null;
                        }

                        // This fragment's b > 0 becomes isFirst for the next fragment, through the
                        // assignment at the end of the loop.
                        boolean isSlot = dto.getB() > 0;
                        boolean addTone;
                        // addTone is true unless the following fragment has f == 1. The following
                        // fragment is the next in this verse, or the first of the next entry when
                        // this is the last. For fragments f = [0, 1], the first gets false, and
                        // the second decides from the next entry.
                        if (nextDto != null) {
                            if (nextDto.getF() != 1) {
                                addTone = true;
                            } else {
                                addTone = false;
                                // When the next fragment has f == 1, isFirst is true only if the
                                // previous fragment had f == 2.
                                if (lastDto != null && lastDto.getF() == 2) {
                                    isFirst = true;
                                } else {
                                    isFirst = false;
                                }
                            }
                        } else {
                            if (nextDtos != null && nextDtos.size() > 0) {
                                if (nextDtos.get(0).getF() == 1) {
                                    isFirst = false;
                                    addTone = false;
                                } else {
                                    addTone = true;
                                }
                            } else {
                                addTone = true;
                            }

                        }

                        List<NewBibleTextEntity> list = new ArrayList<>();
                        list.add(dto);
                        SpannableStringBuilder spannableStringBuilder;
                        // Each fragment is built alone, as a one-item list, so it can either join
                        // the running paragraph or stand as its own view.
                        if (addTone) {
                            spannableStringBuilder = bibleUiTools.buildVerseSpans(entity, list, true, false, isFirst);
                        } else {
                            spannableStringBuilder = bibleUiTools.buildVerseSpans(entity, list, false, false, isFirst);
                        }
                        int f = dto.getF();
                        // An f == 1 fragment flushes any open paragraph first, then becomes its
                        // own SgTextView, indented by twice the text size converted from dp to
                        // pixels.
                        if (f == 1) {
                            if (!TextUtils.isEmpty(sb)) {
                                TextView mainText = new TextView(mContext);
                                if (bibleTypeface != null) {
                                    mainText.setTypeface(bibleTypeface);
                                } else {
                                    mainText.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                                }
                                mainText.setLineSpacing(DensityUtil.dip2px(lineSpace), 1);
                                mainText.setLayoutParams(lineSingleParams);
                                mainText.setTextColor(getBibleTextColor());
                                mainText.setText(sb);
                                mainText.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View v) {
                                        if (PersonPre.getPressToSearch()) {
                                            bibleUiTools.setLongPressing(true);
                                            ClickableSpan[] spans1 = mainText.getText() instanceof Spannable ? ((Spannable) mainText.getText()).getSpans(mainText.getSelectionStart(), mainText.getSelectionEnd(), ClickableSpan.class) : null;
                                            if (spans1 != null) {
                                                if (spans1.length > 0) {
                                                    spans1[0].onClick(mainText);
                                                }
                                            }
                                        }
                                        return true;
                                    }
                                });
                                mainText.setMovementMethod(LinkMovementMethod.getInstance());
                                layout.addView(mainText);
                                sb.clear();
                            }
                            SgTextView sgTextView = new SgTextView(mContext);
                            sgTextView.setGravity(Gravity.TOP);
                            sgTextView.setLayoutParams(lineSingleParams);
                            sgTextView.setLayoutMargin(DensityUtil.dip2px(textSize) * 2);
                            sgTextView.setLineSpacing(DensityUtil.dip2px(lineSpace), 1);
                            sgTextView.setTextColor(getBibleTextColor());
                            sgTextView.setTextSize(textSize);
                            sgTextView.getTv_body().setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    if (PersonPre.getPressToSearch()) {
                                        bibleUiTools.setLongPressing(true);
                                        ClickableSpan[] spans1 = sgTextView.getTv_body().getText() instanceof Spannable ? ((Spannable) sgTextView.getTv_body().getText()).getSpans(sgTextView.getTv_body().getSelectionStart(), sgTextView.getTv_body().getSelectionEnd(), ClickableSpan.class) : null;
                                        if (spans1 != null) {
                                            if (spans1.length > 0) {
                                                spans1[0].onClick(sgTextView.getTv_body());
                                            }
                                        }
                                    }
                                    return true;
                                }
                            });
                            sgTextView.setText(spannableStringBuilder);
                            if (bibleTypeface != null) {
                                sgTextView.setTypeface(bibleTypeface);
                            } else {
                                sgTextView.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                            }
                            // The view gets both this verse id and the id of the last rendered
                            // fragment, then vidSave moves to this verse.
                            sgTextView.setVidText(vid, vidSave);
                            if (entity.getCid().equals("0")) {
                                sgTextView.setVidTextColor(ContextCompat.getColor(activity, R.color.transparent));
                            }
                            layout.addView(sgTextView);
                            vidSave = vid;
                        } else {
                            if (!PersonPre.getIntroVisible()) {
                                if (!entity.getCid().equals("0")) {
                                    sb.append(spannableStringBuilder);
                                }
                            } else {
                                //前言一概算入段落
                                sb.append(spannableStringBuilder);
                            }
                            // Fragments with f equal to 2, 3 or 4 leave vidSave unchanged; other
                            // fragments set it to this verse.
                            if (dto.getF() != 2 && dto.getF() != 4 && dto.getF() != 3) {
                                vidSave = vid;
                            }
                        }
                        isFirst = isSlot;
                    }
                }

            }
            // Text still collected after the last entry is flushed as a final paragraph.
            if (!TextUtils.isEmpty(sb)) {
                TextView mainText = new TextView(mContext);
                if (bibleTypeface != null) {
                    mainText.setTypeface(bibleTypeface);
                } else {
                    mainText.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
                mainText.setLineSpacing(DensityUtil.dip2px(lineSpace), 1);
                mainText.setLayoutParams(lineSingleParams);
                mainText.setTextColor(getBibleTextColor());
                mainText.setText(sb);
                mainText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (PersonPre.getPressToSearch()) {
                            bibleUiTools.setLongPressing(true);
                            ClickableSpan[] spans1 = mainText.getText() instanceof Spannable ? ((Spannable) mainText.getText()).getSpans(mainText.getSelectionStart(), mainText.getSelectionEnd(), ClickableSpan.class) : null;
                            if (spans1 != null) {
                                if (spans1.length > 0) {
                                    spans1[0].onClick(mainText);
                                }
                            }
                        }
                        return true;
                    }
                });
                mainText.setMovementMethod(LinkMovementMethod.getInstance());
                layout.addView(mainText);
                sb.clear();
            }
        } else {
            // Introduction text is indented by the text size in dp, and is drawn only while
            // introductions are set to visible.
            LinearLayout.LayoutParams introParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            introParams.setMargins(DensityUtil.dip2px(textSize), DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, lineSpaceSave);
            if (PersonPre.getIntroVisible()) {
                renderIntro(layout, data, bibleUiTools, introParams);
            }
        }
    }

    /**
     * For each entry, the heading spans are drawn first as their own TextView. An empty TextView
     * separates entries after the first whenever a heading is present. Each fragment is then drawn
     * as its own TextView: fragments with t > 0 use the indented params passed in, and the rest
     * use params without a left margin.
     */
    public final void renderIntro(LinearLayout layout, List<BibleReadEntity> data, BibleUiTools bibleUiTools, LinearLayout.LayoutParams lineSingleParams) {
        int lineSpace = PersonPre.getLineSpaceSave();
        int textSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
        int lineSpaceSave = DensityUtil.dip2px(lineSpace);
        LinearLayout.LayoutParams highSingleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        highSingleParams.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, lineSpaceSave);
        for (int j = 0; j < data.size(); j++) {
            BibleReadEntity entity = data.get(j);

            List<NewBibleTextEntity> dtos = Tools.getJson2ArrayList(entity.getContent(),
                    new TypeToken<List<NewBibleTextEntity>>() {
                    }.getType());
            bibleUiTools.setTextSize(textSize);
            bibleUiTools.setVerseNumSize(textSize);
            SpannableStringBuilder sb = bibleUiTools.buildHeadingSpans(entity, dtos);

            if (!TextUtils.isEmpty(sb)) {
                if (j > 0) {
                    layout.addView(new TextView(mContext));
                }
                TextView mainText = new TextView(mContext);
                if (bibleTypeface != null) {
                    mainText.setTypeface(bibleTypeface);
                } else {
                    mainText.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
                mainText.setLineSpacing(DensityUtil.dip2px(lineSpace), 1);
                mainText.setLayoutParams(highSingleParams);
                mainText.setTextColor(getBibleTextColor());
                mainText.setTextSize(textSize);
                mainText.setText(sb);
                mainText.setMovementMethod(LinkMovementMethod.getInstance());
                layout.addView(mainText);
            }
            for (NewBibleTextEntity dto : dtos) {
                boolean addTone;
                if (dto.getT() > 0) {
                    addTone = true;
                } else {
                    addTone = false;
                }
                List<NewBibleTextEntity> list = new ArrayList<>();
                list.add(dto);
                SpannableStringBuilder spannableStringBuilder = bibleUiTools.buildSimpleSpans(entity, list);
                if (!TextUtils.isEmpty(spannableStringBuilder)) {
                    TextView mainText = new TextView(mContext);
                    if (bibleTypeface != null) {
                        mainText.setTypeface(bibleTypeface);
                    } else {
                        mainText.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                    }
                    mainText.setLineSpacing(DensityUtil.dip2px(lineSpace), 1);
                    if (addTone) {
                        mainText.setLayoutParams(lineSingleParams);
                    } else {
                        mainText.setLayoutParams(highSingleParams);
                    }
                    mainText.setTextSize(textSize);
                    mainText.setTextColor(getBibleTextColor());
                    mainText.setText(spannableStringBuilder);
                    mainText.setMovementMethod(LinkMovementMethod.getInstance());
                    layout.addView(mainText);
                }
            }
        }
    }

    /**
     * Row adapter for list mode. Each row shows an optional chapter title, a section heading, and
     * the verse number followed by its text with a hanging indent.
     */
    public class PlanReadSingleAdapter extends BGARecyclerViewAdapter<BibleReadEntity> {
        public PlanReadSingleAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_plan_read);
        }

        @Override
        public void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            super.setItemChildListener(helper, viewType);
        }

        @Override
        public void fillData(BGAViewHolderHelper helper, int position, BibleReadEntity entity) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup
                    .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = DensityUtil.dip2px(PersonPre.getLeftRightSpace() + 10);
            layoutParams.rightMargin = DensityUtil.dip2px(PersonPre.getLeftRightSpace() + 10);
            layoutParams.topMargin = DensityUtil.dip2px(5);
            TextView chapterText = helper.getTextView(R.id.read_title);
            TextView headText = helper.getTextView(R.id.read_main_text);
            View bottomShow = helper.getView(R.id.bottom_show);
            chapterText.setLayoutParams(layoutParams);
            int textSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
            // The row's verse text comes from the whole chapter, taking the entry at vid - 1, so
            // verse n must sit at index n - 1 of that chapter list.
            List<BibleReadEntity> matchEntityList = bibleReadDao.getBibleReadChatEntity(bibleId, Integer.parseInt(entity.getBid()),
                    Integer.parseInt(entity.getCid()));
            // Only the last row shows the bottom spacer.
            if (position == mData.size() - 1) {
                bottomShow.setVisibility(View.VISIBLE);
            } else {
                bottomShow.setVisibility(View.GONE);
            }
            chapterText.setTextSize(textSize + 2);
            chapterText.setTextColor(getBibleTextColor());
            // The title is the book name at index book id minus one, followed by the chapter
            // number.
            chapterText.setText(String.format("%s %s", bookNames.get(Integer.parseInt(entity.getBid()) - 1),
                    String.valueOf(entity.getCid())));
            TextView mainText = helper.getTextView(R.id.voice_text);
            // A chapter title appears on the first row and wherever the book or chapter differs
            // from the previous row.
            if (position == 0) {
                chapterText.setVisibility(View.VISIBLE);
            } else {
                BibleReadEntity lastEntity = getItem(position - 1);
                if (lastEntity.getBid().equals(entity.getBid()) && lastEntity.getCid().equals(entity.getCid())) {
                    chapterText.setVisibility(View.GONE);
                } else {
                    chapterText.setVisibility(View.VISIBLE);
                }
            }
            LinearLayout.LayoutParams lineSingleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lineSingleParams.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, 0);
            mainText.setTextColor(getBibleTextColor());
            mainText.setTextSize(textSize);
            if (bibleTypeface != null) {
                // The Bible's typeface is used only for languages accepted by
                // JudgeUtils.isInLanguage; otherwise the default face is used, bold or normal by
                // preference.
                if (JudgeUtils.isInLanguage(bibleSum.getLanguage())) {
                    mainText.setTypeface(bibleTypeface, PersonPre.isTextBold() ? Typeface.BOLD : Typeface.NORMAL);
                    headText.setTypeface(bibleTypeface, PersonPre.isTextBold() ? Typeface.BOLD : Typeface.NORMAL);
                } else {
                    mainText.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                    headText.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
            } else {
                mainText.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                headText.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
            mainText.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1);
            int vid = Integer.parseInt(entity.getVid());
            BibleReadEntity bibleReadEntity = matchEntityList.get(vid - 1);
            // With press-to-search enabled, a long press selects this verse and opens the search
            // panel at once; searchVerses then clears the selection again.
            mainText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (PersonPre.getPressToSearch()) {
                        int bid = Integer.parseInt(bibleReadEntity.getBid());
                        int chapterId = Integer.parseInt(bibleReadEntity.getCid());
                        int verseId = Integer.parseInt(bibleReadEntity.getVid());
                        toggleVerseSelection(bibleId, bid, chapterId, verseId);
                        searchVerses();
                    }
                    return true;
                }
            });

            List<NewBibleTextEntity> dtos = Tools.getJson2ArrayList(bibleReadEntity.getContent(),
                    new TypeToken<List<NewBibleTextEntity>>() {
                    }.getType());
            boolean isSelect = false;
            // buildVerseKey takes its arguments as vid, cid, bid, bibleId, yet produces the same
            // bibleId&bid&cid&vid string as buildSelectKey, so this lookup matches the stored
            // keys.
            if (selectedVerses.contains(buildVerseKey(vid + "", bibleReadEntity.getCid() + "", bibleReadEntity.getBid() + "", bibleId))) {
                isSelect = true;
            }
            // The row being played is drawn as selected even when it is not in the selection.
            if (highlightIndex == position) {
                isSelect = true;
            }
            String content = entity.getVid() + "";
            // A one-digit verse number gets the filler "6 ". Verse 7 becomes "76 ", with "6 "
            // transparent, so it takes the width of a two-digit number like "12 ".
            String spacedContent = content + getVerseSpacing(vid, content.length());
            SpannableStringBuilder sb = new SpannableStringBuilder();
            boolean finalIsSelect = isSelect;
            SpannableString spannableString = new SpannableString(spacedContent);
            spannableString.setSpan(new AbsoluteSizeSpan(PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() :
                    PersonPre.getVerseIdSize(), true), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 编号后的占位字符透明，只用来对齐
            spannableString.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), content.length(),
                    spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            bibleUiTools.setBibleVersion(bibleId);
            SpannableStringBuilder bodySb = bibleUiTools.buildSimpleSpans(bibleReadEntity, dtos);
            SpannableStringBuilder titleSb = bibleUiTools.buildTitleSpans(bibleReadEntity, dtos);
            if (TextUtils.isEmpty(titleSb)) {
                headText.setText("");
                headText.setVisibility(View.GONE);
            } else {
                headText.setVisibility(View.VISIBLE);
                headText.setText(titleSb);
                headText.setMovementMethod(LinkMovementMethod.getInstance());
            }
            if (finalIsSelect) {
                // Only the verse text takes the selection color; the number keeps its own spans.
                bodySb.setSpan(new ForegroundColorSpan(getSelectColor()), 0, bodySb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            sb.append(spannableString);
            sb.append(bodySb);
            // Wrapped lines are indented by the measured width of "66 ", or of "666 " above verse
            // 99, so continuation lines start after the verse number.
            LeadingMarginSpan leadingMarginSpan = new LeadingMarginSpan.Standard(0, (int) verseIdTextView.getPaint().measureText(vid > 99 ? "666 " : "66 "));
            sb.setSpan(leadingMarginSpan, 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mainText.setText(sb);
            mainText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Returns the filler appended after a verse number. With c below 100, vid 5 gets "6 " and vid
     * 12 gets " ". Otherwise vid 5 gets "66 ", vid 50 gets "6 " and vid 150 gets " ".
     */
    public final String getVerseSpacing(int vid, int c) {
        String content;
        if (c < 100) {
            if (vid < 10) {
                content = "6 ";
            } else {
                content = " ";
            }
        } else {
            if (vid < 10) {
                content = "66 ";
            } else if (vid < 100) {
                content = "6 ";
            } else {
                content = " ";
            }
        }
        return content;
    }

    public final int getSelectColor() {
        return PersonPre.getDark() ? ContextCompat.getColor(this, R.color.select_white) : PersonPre.getBibleSelectColor();
    }

    /**
     * The digit pad and the previous/next buttons replace each other; isKeyboardShown controls
     * which the toggle button opens next.
     */
    public final void showKeyboard() {
        isKeyboardShown = true;
        keyboardLayout.setVisibility(View.VISIBLE);
        previousButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        keyboardButton.setImageResource(PersonPre.getDark() ? R.mipmap.keyboard_receive_dark : R.mipmap.keyboard_receive_light);
    }

    public final void hideKeyboard() {
        isKeyboardShown = false;
        keyboardLayout.setVisibility(View.GONE);
        previousButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        keyboardButton.setImageResource(PersonPre.getDark() ? R.mipmap.keyboard_closure_dark : R.mipmap.keyboard_closure_light);
    }

    /**
     * The chosen speed goes to planSpeed or psSpeed according to whether the current voice is
     * text-to-speech, and is saved. Applying it waits for the voice popup, marked by
     * isSpeakPending and the "complete" label.
     */
    public final void initSpeedPopup() {
        speedPopup = new ReadSpeedPopWindows(this);
        speedPopup.setSpeedChangeListener(new ReadSpeedPopWindows.SpeedChangeListener() {
            @Override
            public void changeSpeed(int speed) {
                if (getString(R.string.alto_play).equals(currentVoice.getAname())) {
                    planSpeed = speed;
                    PersonPre.savePlanAiSpeed(planSpeed);
                } else {
                    psSpeed = speed;
                    PersonPre.savePlanPsSpeed(psSpeed);
                }
                isSpeakPending = true;
                voicePopup.setSpeed(NumSetUtils.speedText(speed));
                voicePopup.getCancelButton().setText(getString(R.string.complete));
            }
        });
        speedPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Reopens the voice popup 100ms after the speed popup closes, clearing the flag
                // first so the voice popup's own dismiss handling runs normally next time.
                if (isReopenPending) {
                    isReopenPending = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            voicePopup.showAtLocation(keyboardMainLayout, Gravity.BOTTOM, 0, 0);
                        }
                    }, 100);
                }

            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup is recreated with the new dragHeight, so the old one is dismissed first, and
        // its voice data is rebuilt when a voice was already chosen.
        voicePopup.dismiss();
        orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dragHeight = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 5 * 3;
        } else {
            dragHeight = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth()) / 4 * 3;
        }
        initVoicePopup();
        if (currentVoice != null) {
            setupVoiceList(verseVoiceList);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player and speech engine are shut down only when togglePlay has run, but the player
        // listener is removed on every destroy.
        if (isStopped) {
            StarrySky.with().stopMusic();
            planSpeaker.stop();
            planSpeaker.releaseSpeech();
        }
        StarrySky.with().removePlayerEventListener("BiblePageNumActivity");
        StarrySky.setIsOpenNotification(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public final void initDialogs() {
        judgeUtils = new JudgeUtils(this);
        ideaDialog = new CustomDialogFragment();
        ideaDialog.setOnDialogClick(new BaseDialogFragment.OnDialogClick() {
            @Override
            public void onClick(int id) {
                // Button 0 submits after the text passes judgeUtils and at least 30 seconds have
                // passed since the last successful submit. A submit 20000ms after the last one is
                // refused. Button 1 closes at once when the text is empty, and otherwise after
                // confirmation.
                switch (id) {
                    case 0:
                        if (!judgeUtils.isIdeaWrite(ideaDialog.getIdeaText())) {
                            return;
                        }
                        if ((System.currentTimeMillis() - PersonPre.getLastTime()) < (30000)) {
                            showTipsText(getString(R.string.submit_time_need_over_30));
                            return;
                        }
                        submitIdea();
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

    /**
     * Posts the thought for the selected verses with the user's nickname and icon. A user with gag
     * == 1 is refused and the selection is cleared. The audit value and an identity flag (1 when
     * the identify status is above 2) are sent, and a success restarts the 30-second wait.
     */
    public final void submitIdea() {
        if (selectedVerses.isEmpty()) {
            return;
        }
        int bid = Integer.parseInt(selectedVerses.get(0).split("&")[1]);
        int cid = Integer.parseInt(selectedVerses.get(0).split("&")[2]);
        List<Integer> vs = new ArrayList<>();
        for (String selectedVerse : selectedVerses) {
            vs.add(Integer.parseInt(selectedVerse.split("&")[3]));
        }
        try {
            userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (userDto.getGag() == 1) {
            showTipsId(R.string.sorry_you_gag);
            clearSelection();
            return;
        }
        FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
        firebaseUtils.getBundle().putString("from", "1");
        firebaseUtils.doLogEvent("event_verse_thought_create");
        int audit = NumSetUtils.getAudit(ideaDialog.getIdeaText());
        UserHttpHelper.getInstace(mContext).postIdea(bibleId, bid, cid, gson.toJson(vs), PersonPre.getUserID(),
                PersonPre.getUserToken(), bibleReadDao.getBibleName(bibleId),
                bibleReadDao.getBookName(bibleId, String.valueOf(bid)), ideaDialog.getIdeaText(),
                userDto.getNickName(), userDto.getIcon(), audit, (PersonalPre.getIdentifyStatus() > 2) ? 1 : 0, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, mContext) {
                    @Override
                    public void onResultSuccess(Object object, CommonResponse dto) {
                        PersonPre.saveLastTime(System.currentTimeMillis());
                        ideaDialog.clearEdit();
                        ideaDialog.dismiss();
                        // The success tip depends on the audit value computed before posting.
                        if (audit == 1) {
                            showTipsText(getString(R.string.idea_post_success));
                        } else {
                            showTipsText(getString(R.string.idea_post_success_no_audit));
                        }
                        clearSelection();
                    }
                });
    }

    /**
     * Binds the digit pad, paging and selection buttons, starts in testament 0, looks up and
     * builds the drag panel, and reads both page maxima. The maxima must be read before the first
     * digit is typed.
     */
    public final void bindClicks() {
        findViewById(R.id.tv_num1).setOnClickListener(v -> onDigit1Click(v));
        findViewById(R.id.tv_num2).setOnClickListener(v -> onDigit2Click(v));
        findViewById(R.id.tv_num3).setOnClickListener(v -> onDigit3Click(v));
        findViewById(R.id.tv_num4).setOnClickListener(v -> onDigit4Click(v));
        findViewById(R.id.tv_num5).setOnClickListener(v -> onDigit5Click(v));
        findViewById(R.id.tv_num6).setOnClickListener(v -> onDigit6Click(v));
        findViewById(R.id.tv_num7).setOnClickListener(v -> onDigit7Click(v));
        findViewById(R.id.tv_num8).setOnClickListener(v -> onDigit8Click(v));
        findViewById(R.id.tv_num9).setOnClickListener(v -> onDigit9Click(v));
        findViewById(R.id.tv_num0).setOnClickListener(v -> onDigit0Click(v));
        findViewById(R.id.layout_delete).setOnClickListener(v -> onDeleteClick(v));
        findViewById(R.id.tv_page_up).setOnClickListener(v -> onPageUpClick(v));
        previousButton.setOnClickListener(v -> onPreviousClick(v));
        findViewById(R.id.tv_page_down).setOnClickListener(v -> onPageDownClick(v));
        findViewById(R.id.tv_layout_next).setOnClickListener(v -> onNextClick(v));
        findViewById(R.id.tv_page_left).setOnClickListener(v -> onPageLeftClick(v));
        findViewById(R.id.tv_page_right).setOnClickListener(v -> onPageRightClick(v));
        findViewById(R.id.bible_copy).setOnClickListener(v -> onCopyClick(v));
        findViewById(R.id.bible_note).setOnClickListener(v -> onNoteClick(v));
        findViewById(R.id.close_choose).setOnClickListener(v -> onCloseChooseClick(v));
        changeBibleButton.setOnClickListener(v -> onTestTypeClick(v));
        testTypeButton.setOnClickListener(v -> onTestTypeAltClick(v));
        testTypeButton.setText(R.string.old_test);
        testType = 0;
        changeBibleButton.setText(R.string.choose_new_t);
        dragLayout = (DragLayout) findViewById(R.id.dragLayout);
        dragContentView = (RecyclerView) findViewById(R.id.content);
        dragHandle = (RelativeLayout) findViewById(R.id.handle);
        dragTitleText = (TextView) findViewById(R.id.tv_drag_title);
        dragCloseButton = (TextView) findViewById(R.id.tv_drag_close);
        dragShowAllButton = (TextView) findViewById(R.id.tv_drag_show_all);
        dragBodyLayout = (LinearLayout) findViewById(R.id.layout_drag_body);
        dragFragmentLayout = (FrameLayout) findViewById(R.id.layout_fragment);
        dragBackButton = (ImageView) findViewById(R.id.img_drag_back);
        initDragPanel();
        oldTestPageMax = bibleReadDao.getBiblePageNumMax(bibleId, 0);
        newTestPageMax = bibleReadDao.getBiblePageNumMax(bibleId, 1);
    }

    /**
     * Keeps the voices whose tid equals bibleId, sorted, and for languages accepted by
     * isInLanguage adds two text-to-speech entries. It also appends the book names that
     * refreshReadData and the adapter need, then restores the saved voice position and the
     * matching speed label.
     */
    public final void setupVoiceList(List<VerseVoiceDto> datas) {
        List<VerseVoiceDto> currentDatas = new ArrayList<>();
        for (VerseVoiceDto verseVoiceDto : datas) {
            if (verseVoiceDto.getTid().equals(bibleId)) {
                currentDatas.add(verseVoiceDto);
            }
            Collections.sort(currentDatas);
        }
        bookNames.addAll(bibleReadDao.getAllBookName(bibleId));
        if (JudgeUtils.isInLanguage(bibleSum.getLanguage())) {
            //奇数时补一个空项凑成偶数
            if (currentDatas.size() % 2 == 1) {
                currentDatas.add(new VerseVoiceDto());
            }
            for (int position = 0; position < 2; position++) {
                VerseVoiceDto verseVoiceDto = new VerseVoiceDto();
                verseVoiceDto.setHasSummary(position);
                verseVoiceDto.setAname(getString(R.string.alto_play));
                currentDatas.add(verseVoiceDto);
            }
        }
        int currentPosition = PersonPre.getPlayingPosition(bibleId);
        if (currentDatas.isEmpty()) {
            currentVoice = null;
            return;
        }
        // The saved position indexes this combined list; a position past the end of a shorter
        // list falls back to the first entry. An empty list leaves currentVoice null and the
        // popup without data.
        if (currentPosition >= currentDatas.size()) {
            currentPosition = 0;
        }
        currentVoice = currentDatas.get(currentPosition);
        voicePopup.setData(currentDatas);
        voicePopup.setDataSelect(currentPosition);
        if (getString(R.string.alto_play).equals(currentVoice.getAname())) {
            voicePopup.setSpeed(NumSetUtils.speedText(planSpeed));
        } else {
            voicePopup.setSpeed(NumSetUtils.speedText(psSpeed));
        }
    }

    /**
     * Scrolls the list so the given adapter position comes into view. A target above the first
     * visible row, or below the last one, is reached with smoothScrollToPosition. A visible target
     * is scrolled up by its child's top offset so it reaches the top. With rows 4 to 10 visible,
     * target 7 uses child index 3.
     */
    public final void scrollToPosition(int idBySong) {
        RecyclerView recycler = this.bibleRecycler;
        int firstItemPosition = recycler.getChildLayoutPosition(recycler.getChildAt(0));
        int lastItemPosition = recycler.getChildLayoutPosition(recycler.getChildAt(recycler.getChildCount() - 1));
        // Positions outside pageEntities are ignored.
        if (idBySong < 0 || pageEntities.size() <= idBySong) {
            return;
        }
        if (idBySong < firstItemPosition) {
            this.bibleRecycler.smoothScrollToPosition(idBySong);
        } else if (idBySong <= lastItemPosition) {
            int movePosition = idBySong - firstItemPosition;
            if (movePosition >= 0 && movePosition < this.bibleRecycler.getChildCount()) {
                View childAt = this.bibleRecycler.getChildAt(movePosition);
                int top = childAt.getTop();
                this.bibleRecycler.smoothScrollBy(0, top);
            }
        } else {
            this.bibleRecycler.smoothScrollToPosition(idBySong);
        }
    }

    /**
     * Example: book 43, chapter 3, verse 16 gives "<bibleId>&43&3&16". Handlers split on "&" and
     * read indexes 1, 2 and 3.
     */
    public final String buildVerseKey(String vid, String cid, String bid, String bibleId) {
        return bibleId + "&" + bid + "&" + cid + "&" + vid;
    }

    /**
     * Same format as buildVerseKey, built from int ids for toggling selections.
     */
    public final String buildSelectKey(int vid, int cid, int bid, String bibleId) {
        return bibleId + "&" + bid + "&" + cid + "&" + vid;
    }

    /**
     * Starts every page load with an empty selection and rebuilds the page's verse keys, the two
     * column lists and headerCount. It then hands the data to the adapter and draws the content,
     * or shows the no-data view for an empty page.
     */
    public final void refreshReadData() {
        selectedVerses = new ArrayList<>();
        allVerseKeys = new ArrayList<>();
        showAllButton.setVisibility(View.GONE);
        if (!pageEntities.isEmpty()) {
            showAllButton.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            rightEntities = new ArrayList<>();
            introEntities = new ArrayList<>();
            for (int i = 0; i < pageEntities.size(); i++) {
                BibleReadEntity bibleReadEntity = pageEntities.get(i);
                allVerseKeys.add(buildVerseKey(bibleReadEntity.getVid(), bibleReadEntity.getCid(), bibleReadEntity.getBid(), bibleId));
                // Chapter-0 entries always go left, and other entries follow their page_lr value.
                if ("0".equals(bibleReadEntity.getCid())) {
                    introEntities.add(bibleReadEntity);
                } else {
                    if ("0".equals(bibleReadEntity.getPage_lr())) {
                        introEntities.add(bibleReadEntity);
                    } else {
                        rightEntities.add(bibleReadEntity);
                    }
                }
            }
            if (rightEntities.isEmpty()) {
                headerCount = 0;
            } else {
                headerCount = introEntities.size();
            }
            // bookNames is filled only by setupVoiceList, so the page cannot be shown until a
            // voice list has loaded from cache or network.
            if (!bookNames.isEmpty()) {
                //设置数据
                readAdapter.setData(pageEntities);
                refreshContent();
            } else {
                showTipsId(R.string.data_error);
                finish();
            }
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            bibleRecycler.setVisibility(View.GONE);
            jumpText.setVisibility(View.GONE);
            playText.setVisibility(View.GONE);
            bibleBookScroll.setVisibility(View.GONE);
        }
    }

    /**
     * Moves back one page but never below 1: page 5 goes to 4, and pages 2, 1 and 0 all go to 1.
     */
    public final void goPreviousPage() {
        scrollRecycler(bibleRecycler, 0);
        bibleBookScroll.smoothScrollTo(0, 0);
        if (currentPageNum > 2) {
            currentPageNum = currentPageNum - 1;
        } else {
            currentPageNum = 1;
        }
        pageEntities = bibleReadDao.getBibleReadChatEntityforPageNum(bibleId, "" + currentPageNum, testType);
        refreshReadData();
        editText.setText("" + currentPageNum);
    }

    /**
     * Moves forward one page, with -1 mapped to 0. There is no upper check here; a page past the
     * end shows the no-data view through refreshReadData.
     */
    public final void goNextPage() {
        scrollRecycler(bibleRecycler, 0);
        bibleBookScroll.smoothScrollTo(0, 0);
        if (currentPageNum == -1) {
            currentPageNum = 0;
        } else {
            currentPageNum = currentPageNum + 1;
        }
        pageEntities = bibleReadDao.getBibleReadChatEntityforPageNum(bibleId, "" + currentPageNum, testType);
        refreshReadData();
        editText.setText("" + currentPageNum);
    }

    public final String getChapterLabel(int cid) {
        if (cid == 0) {
            return getString(R.string.introduce);
        } else {
            return getString(R.string.chapter_name, cid);
        }
    }

    /**
     * Same scrolling rule as scrollToPosition, applied to the given list.
     */
    public final void scrollRecycler(RecyclerView recycler, int idBySong) {
        int firstItemPosition = recycler.getChildLayoutPosition(recycler.getChildAt(0));
        int lastItemPosition = recycler.getChildLayoutPosition(recycler.getChildAt(recycler.getChildCount() - 1));
        if (idBySong < 0 || pageEntities.size() <= idBySong) {
            return;
        }
        if (idBySong < firstItemPosition) {
            recycler.smoothScrollToPosition(idBySong);
        } else if (idBySong <= lastItemPosition) {
            int movePosition = idBySong - firstItemPosition;
            if (movePosition >= 0 && movePosition < recycler.getChildCount()) {
                View childAt = recycler.getChildAt(movePosition);
                int top = childAt.getTop();
                recycler.smoothScrollBy(0, top);
            }
        } else {
            recycler.smoothScrollToPosition(idBySong);
        }
    }

    /**
     * Creates the voice popup and handles its four actions by offset. Offset 0 chooses a voice, 1
     * toggles looping, 2 opens the speed popup, and 3 is the cancel or complete button.
     */
    public final void initVoicePopup() {
        voicePopup = new VoiceChangePopupWindows(this);
        voicePopup.showLoop(true);
        voicePopup.showSpeed(true);
        voicePopup.setVoiceChangeListener(new VoiceChangePopupWindows.VoiceChangeListener() {
            @Override
            public void changeClick(int index, int offSet) {
                switch (offSet) {
                    case 0:
                        // Blank padding entries from setupVoiceList have an empty aname and cannot
                        // be chosen.
                        if (TextUtils.isEmpty(voicePopup.getValue(index).getAname())) {
                            return;
                        }
                        // Choosing text-to-speech when AiSpeakUtil reports it unusable offers the
                        // system text-to-speech settings instead of switching.
                        if (getString(R.string.alto_play).equals(voicePopup.getValue(index).getAname()) && !AiSpeakUtil.aiCanUse()) {
                            DialogHelper.showEasyDialog(BiblePageNumActivity.this, getString(R.string.tts_wrong_notice), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
                                }
                            });
                            return;
                        }
                        // The old path is stopped before switching, judged by the voice still
                        // selected.
                        if (getString(R.string.alto_play).equals(currentVoice.getAname())) {
                            planSpeaker.stop();
                        } else {
                            StarrySky.with().stopMusic();
                        }
                        voicePopup.setDataSelect(index);
                        currentVoice = voicePopup.getValue(index);
                        PersonPre.savePlayingPosition(bibleId, index);
                        if (getString(R.string.alto_play).equals(currentVoice.getAname())) {
                            voicePopup.setSpeed(NumSetUtils.speedText(planSpeed));
                            readingInfoText.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(planSpeed)));
                        } else {
                            voicePopup.setSpeed(NumSetUtils.speedText(psSpeed));
                            readingInfoText.setText(String.format("%s %s", currentVoice.getAnamem(), NumSetUtils.speedText(psSpeed)));
                        }
                        if (getString(R.string.alto_play).equals(currentVoice.getAname())) {
                            //右边hasSummary 代表是否是音效，如果不是就下载音效并跳转系统
                            if (currentVoice.getHasSummary() == 1) {
                                voicePopup.setDataSelect(index - 1);
                                showTipsText("请在文字转语音的界面自行下载您需要聆听的腔调并使用");
                                startActivityForResult(new Intent("com.android.settings.TTS_SETTINGS"), 1078);
                                return;
                            } else {
                                speakBag(speechBags.get(speakIndex));
                            }
                        } else {
                            prepareSpeechBags();
                            StarrySky.with().onDerailleur(false, NumSetUtils.speedChange(psSpeed));
                            String songId;
                            // Recorded playback restarts at the first selected verse, or else at
                            // the current speak position, with -1 raised to 0.
                            if (selectedVerses.isEmpty()) {
                                BibleReadEntity playEntity = pageEntities.get(Math.max(speakIndex, 0));
                                songId = buildVerseKey(playEntity.getVid(), playEntity.getCid(), playEntity.getBid(), bibleId);
                            } else {
                                songId = selectedVerses.get(0);
                            }
                            audioTools.playSongs(songInfos, songId);
                            audioTools.setSpeed(psSpeed);
                        }
                        isSpeakPending = false;
                        isPsPlaying = false;
                        break;
                    case 1:
                        // Looping a single recorded song uses REPEAT_MODE_ONE. Otherwise the mode
                        // stays NONE with the loop flag passed along. Text-to-speech looping is
                        // done in onDone, which wraps speakIndex back to 0.
                        if (voicePopup.isLoop()) {
                            voicePopup.changeLoop(false);
                            if (!getString(R.string.alto_play).equals(currentVoice.getAname())) {
                                if (songInfos.size() == 1) {
                                    StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_NONE, false);
                                } else {
                                    StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_NONE, false);
                                }
                            } else {
                                StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_NONE, false);
                            }
                        } else {
                            voicePopup.changeLoop(true);
                            if (!getString(R.string.alto_play).equals(currentVoice.getAname())) {
                                if (songInfos.size() == 1) {
                                    StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_ONE, true);
                                } else {
                                    StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_NONE, true);
                                }
                            } else {
                                StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_NONE, true);
                            }
                        }
                        break;
                    case 2:
                        if (getString(R.string.alto_play).equals(currentVoice.getAname())) {
                            speedPopup.setSpeed(planSpeed);
                        } else {
                            speedPopup.setSpeed(psSpeed);
                        }
                        // The flag is set before dismiss so the voice popup's dismiss listener
                        // returns early, and the speed popup's dismiss listener reopens this popup
                        // later.
                        isReopenPending = true;
                        voicePopup.dismiss();
                        //打开速度设置弹窗
                        speedPopup.showAtLocation(bibleLayout, Gravity.BOTTOM, 0, 0);
                        break;
                    case 3:
                        // A pending speed change is applied to the active path. Recorded audio
                        // that was playing is restored, and text-to-speech leaves its playing flag
                        // cleared. Without a change, playback that was running is simply resumed.
                        if (isSpeakPending) {
                            if (getString(R.string.alto_play).equals(currentVoice.getAname())) {
                                changeAiSpeed();
                                isPsPlaying = false;
                                readingInfoText.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(planSpeed)));
                            } else {
                                audioTools.setSpeed(psSpeed);
                                if (isPsPlaying) {
                                    StarrySky.with().restoreMusic();
                                    isPsPlaying = false;
                                }
                                readingInfoText.setText(String.format("%s %s", currentVoice.getAnamem(), NumSetUtils.speedText(psSpeed)));
                            }
                        } else {
                            if (isPsPlaying) {
                                if (getString(R.string.alto_play).equals(currentVoice.getAname())) {
                                    planSpeaker.resumeText();
                                } else {
                                    StarrySky.with().restoreMusic();
                                }
                                isPsPlaying = false;
                            }
                        }
                        isSpeakPending = false;
                        voicePopup.getCancelButton().setText(getString(R.string.cancel));
                        break;
                }
            }
        });
        voicePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Skipped while switching to the speed popup, so playback stays paused until the
                // voice popup closes for good.
                if (isReopenPending) {
                    return;
                }
                if (isSpeakPending) {
                    if (getString(R.string.alto_play).equals(currentVoice.getAname())) {
                        changeAiSpeed();
                        isPsPlaying = false;
                        readingInfoText.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(planSpeed)));
                    } else {
                        StarrySky.with().onDerailleur(false, NumSetUtils.speedChange(psSpeed));
                        if (isPsPlaying) {
                            StarrySky.with().restoreMusic();
                            isPsPlaying = false;
                        }
                        readingInfoText.setText(String.format("%s %s", currentVoice.getAnamem(), NumSetUtils.speedText(psSpeed)));
                    }
                } else {
                    if (getString(R.string.alto_play).equals(currentVoice.getAname())) {
                        planSpeaker.resumeText();
                    } else {
                        StarrySky.with().restoreMusic();
                    }
                }
                voicePopup.getCancelButton().setText(getString(R.string.cancel));
                isSpeakPending = false;
            }
        });
    }

    /**
     * Sets up the shared speech instance and the short book names. The utterance listener
     * highlights the verse being spoken and moves through speechBags one item at a time.
     */
    public final void initSpeechEngine() {
        AiSpeakPlanUtil.init(getApplication());
        planSpeaker = AiSpeakPlanUtil.getInstance();
        bookNamesMin = new ArrayList<>();
        bookNamesMin = bibleReadDao.getAllBookNameMin(bibleId);
        planSpeaker.setSpeakListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                //设置当前高亮
                String[] utteranceIds = speechBags.get(speakIndex).getUtteranceId().split("&");
                int bid = Integer.parseInt(utteranceIds[1]);
                int cid = Integer.parseInt(utteranceIds[2]);
                String vid = utteranceIds[3];
                int position = Integer.parseInt(utteranceIds[4]);
                // Utterance callbacks arrive off the main thread, so view updates are posted with
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playText.setSelected(true);
                        planReadButton.setSelected(true);
                        bibleRecycler.setVisibility(View.VISIBLE);
                        bibleBookScroll.setVisibility(View.GONE);
                        speakIndex = position;
                        highlightIndex = speakIndex;
                        readAdapter.notifyDataSetChanged();
                        String bibleName = bibleReadDao.getBibleName(bibleId);
                        bibleInfoText.setText(bibleName + "  " + bookNamesMin.get(bid - 1) + " " + cid + ":" + utteranceIds[1]);
                        if (getString(R.string.alto_play).equals(currentVoice.getAname())) {
                            voicePopup.setSpeed(NumSetUtils.speedText(planSpeed));
                            readingInfoText.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(planSpeed)));
                        } else {
                            voicePopup.setSpeed(NumSetUtils.speedText(psSpeed));
                            readingInfoText.setText(String.format("%s %s", currentVoice.getAnamem(), NumSetUtils.speedText(psSpeed)));
                        }
                        scrollToPosition(speakIndex);
                        bibleInfoText.setText(getString(R.string.tts_read));
                        if (getString(R.string.alto_play).equals(currentVoice.getAname())) {
                            voicePopup.setSpeed(NumSetUtils.speedText(planSpeed));
                            readingInfoText.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(planSpeed)));
                        } else {
                            voicePopup.setSpeed(NumSetUtils.speedText(psSpeed));
                            readingInfoText.setText(String.format("%s %s", currentVoice.getAnamem(), NumSetUtils.speedText(psSpeed)));
                        }
                    }
                });
            }

            @Override
            public void onDone(String utteranceId) {
                // With 10 items, finishing item 9 moves to 10. Looping wraps that to 0; without
                // looping, 10 is past the end and reading stops.
                speakIndex = speakIndex + 1;
                if (voicePopup.isLoop()) {
                    if (speakIndex == speechBags.size()) {
                        speakIndex = 0;
                    }
                }
                if (speakIndex < speechBags.size()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            speakBag(speechBags.get(speakIndex));
                        }
                    });
                }
            }

            @Override
            public void onError(String utteranceId) {
            }
        });
    }

    public final void speakBag(SpeechSynthesizeBag bag) {
        String content = bag.getText();
        // The speed is applied before every verse, so a speed change takes effect from the next
        // verse.
        planSpeaker.changeAiSpeed(NumSetUtils.speedChange(planSpeed));
        planSpeaker.speakSingleOnlyText(content);

    }

    public final String processText(String text) {
        // Encrypted Bibles are decoded first; both paths pass through
        // TextChangeUtils.changeGodText.
        if (bibleSum.getEncrypt() == 1) {
            String clearText = AESCBC128Util.decode(text);
            return TextChangeUtils.changeGodText(clearText);
        } else {
            return TextChangeUtils.changeGodText(text);
        }
    }

    /**
     * Rebuilds both playback lists from pageEntities in order, passing each entry's page index
     * along.
     */
    public final void prepareSpeechBags() {
        songInfos = null;
        songInfos = new ArrayList<>();
        speechBags.clear();
        for (int i = 0; i < pageEntities.size(); i++) {
            BibleReadEntity entity = pageEntities.get(i);
            addSpeechItem(entity, i);
        }
    }

    /**
     * The SongInfo carries the verse key as id, a recording URL built from the current voice and
     * verse, and the page index in favorites for onPlayingSong. The speech item gets the plain
     * verse text with "Image" removed.
     */
    public final void addSpeechItem(BibleReadEntity entity, int index) {
        SongInfo songInfo = new SongInfo();
        String songId = buildVerseKey(entity.getVid(), entity.getCid(), entity.getBid(), bibleId);
        songInfo.setSongId(songId);
        //设置对照录音路径
        songInfo.setSongUrl(NumSetUtils.getContrastVoiceUrl(currentVoice.getAid(), currentVoice.getIndex(), entity.getBid() + "",
                entity.getCid() + "", entity.getVid() + ""));
        songInfo.setSongName(entity.getBnm() + " " + getChapterName(Integer.parseInt(entity.getCid())));
        songInfo.setArtist(currentVoice.getAname());
        songInfo.setFavorites(index);
        List<NewBibleTextEntity> dtos;
        String content = entity.getContent();
        dtos = Tools.getJson2ArrayList(entity.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
        }.getType());
        BibleUiTools uiTools = new BibleUiTools(activity, PersonPre.getReadingBibleId());
        SpannableStringBuilder sb = uiTools.buildSimpleSpans(entity, dtos);
        String value = sb.toString();
        value = processText(value);
        value = value.replaceAll("Image", "");
        //内容为“-”时不加入播放列表
        if (!"-".equals(content)) {
            songInfos.add(songInfo);
        }
        SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
        //为了高亮
        String utteranceId = songId + "&" + index;
        bag.setText(value);
        bag.setUtteranceId(utteranceId);
        speechBags.add(bag);
    }

    /**
     * Chapter 0 shows only the book name. Chapter 1 adds the book name when the Bible has no
     * summary data. Other chapters show only the chapter label.
     */
    public final String buildVerseTitle(String bookName, int cid) {
        if (cid == 0) {
            return bookName;
        } else if (cid == 1 && !bibleReadDao.hasSum(PersonPre.getReadingBibleId())) {
            return bookName + " " + getString(R.string.chapter_name, cid);
        } else {
            return getString(R.string.chapter_name, cid);
        }
    }

    /**
     * Also restores the jump button to its copy role and hides the action bar.
     */
    public final void clearSelection() {
        selectedVerses.clear();
        readAdapter.notifyDataSetChanged();
        readDoLayout.setVisibility(View.GONE);
        jumpText.setText(R.string.copy);
        jumpText.setCompoundDrawables(null, copyDrawable, null, null);
    }

    /**
     * Returns book, chapter and verse ids as the activity result (-1 is Activity.RESULT_OK). Every
     * key shares one book and chapter, so the last key's values serve for all.
     */
    public final void returnSelection() {
        ArrayList<Integer> verses = new ArrayList<>();
        int bid = -1;
        int cid = -1;
        for (String selectedVerse : selectedVerses) {
            bid = Integer.parseInt(selectedVerse.split("&")[1]);
            cid = Integer.parseInt(selectedVerse.split("&")[2]);
            verses.add(Integer.parseInt(selectedVerse.split("&")[3]));
        }
        Intent intent = new Intent();
        intent.putExtra("BIBLE_VIPhome_book_result_id", bid);
        intent.putExtra("BIBLE_VIPhome_chapter_result_id", cid);
        intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", verses);
        setResult(-1, intent);
        finish();
    }

    /**
     * Selecting a verse in another book or chapter discards the earlier selection first. The verse
     * is then added or removed. The action bar, the jump button's icon and label, and the
     * highlight button's add or clear label all follow the new selection.
     */
    public final void toggleVerseSelection(String bibleId, int bid, int cid, int vid) {
        if (!selectedVerses.isEmpty()) {
            if (Integer.parseInt(selectedVerses.get(0).split("&")[2]) != cid ||
                    Integer.parseInt(selectedVerses.get(0).split("&")[1]) != bid) {
                selectedVerses.clear();
            }
        }
        if (!selectedVerses.contains(buildSelectKey(vid, cid, bid, bibleId))) {
            selectedVerses.add(buildSelectKey(vid, cid, bid, bibleId));
        } else {
            selectedVerses.remove(buildSelectKey(vid, cid, bid, bibleId));
        }
        readAdapter.notifyDataSetChanged();
        if (selectedVerses.isEmpty()) {
            readDoLayout.setVisibility(View.GONE);
            jumpText.setCompoundDrawables(null, copyDrawable, null, null);
            jumpText.setText(R.string.copy);
        } else {
            readDoLayout.setVisibility(View.VISIBLE);
            jumpText.setCompoundDrawables(null, skipDrawable, null, null);
            jumpText.setText(R.string.jump_to);
        }
        if (highLightDao.hasData(selectedVerses)) {
            drawButton.setText(getString(R.string.clear));
        } else {
            drawButton.setText(getString(R.string.book_draw));
        }
    }

    /**
     * A three-state play switch, driven by isPlanPaused and isPlanResumable. When paused it
     * resumes; while playing it pauses; when idle it starts the page from the start, by
     * text-to-speech from item 0 or by recorded audio.
     */
    public final void togglePlay() {
        if (currentVoice == null) {
            showTipsId(R.string.this_bible_has_no_audio);
            return;
        }
        // The playback lists are built when none exist yet or playback starts afresh; choosing a
        // voice in the voice popup also rebuilds them.
        if (songInfos == null || songInfos.isEmpty() || (!isPlanPaused && !isPlanResumable)) {
            prepareSpeechBags();
        }
        // This marks that onDestroy must release the player and speaker. The selection is cleared
        // before the start verse is chosen, so recorded playback starts at the first song.
        isStopped = true;
        selectedVerses.clear();
        if (isPlanPaused) {
            // A paused StarrySky player means the recorded path was active; otherwise the speech
            // engine is resumed.
            if (StarrySky.with().isPaused()) {
                StarrySky.with().restoreMusic();
            } else {
                planSpeaker.resumeText();
            }
            highlightIndex = speakIndex;
            readAdapter.notifyDataSetChanged();
            planReadInfoLayout.setVisibility(View.VISIBLE);
            keyboardMainLayout.setVisibility(View.GONE);
            playText.setSelected(true);
            planReadButton.setSelected(true);
            bibleRecycler.setVisibility(View.VISIBLE);
            bibleBookScroll.setVisibility(View.GONE);
            isPlanPaused = false;
            isPlanResumable = true;
        } else if (isPlanResumable) {
            StarrySky.with().pauseMusic();
            planSpeaker.pauseText();
            planReadInfoLayout.setVisibility(View.GONE);
            keyboardMainLayout.setVisibility(View.VISIBLE);
            highlightIndex = -1;
            readAdapter.notifyDataSetChanged();
            isPlanResumable = false;
            isPlanPaused = true;
            playText.setSelected(false);
            planReadButton.setSelected(false);
            // In read mode the list is shown only while playing, so pausing returns to the
            // two-column view.
            if (PersonPre.getReadMode()) {
                bibleRecycler.setVisibility(View.GONE);
                bibleBookScroll.setVisibility(View.VISIBLE);
            }
        } else {
            StarrySky.with().clearPlayList();
            isPlanResumable = true;
            String songId;
            if (selectedVerses.isEmpty()) {
                songId = songInfos.get(0).getSongId();
            } else {
                songId = selectedVerses.get(0);
            }
            // Text-to-speech starts at item 0 and is driven onward by the utterance listener.
            // Recorded audio hands the whole song list to audioTools, with the loop flag applied
            // to the repeat mode.
            if (getString(R.string.alto_play).equals(currentVoice.getAname())) {
                speakIndex = 0;
                speakBag(speechBags.get(0));
                planReadInfoLayout.setVisibility(View.VISIBLE);
                keyboardMainLayout.setVisibility(View.GONE);
                playText.setSelected(true);
                planReadButton.setSelected(true);
                if (PersonPre.getReadMode()) {
                    bibleRecycler.setVisibility(View.VISIBLE);
                    bibleBookScroll.setVisibility(View.GONE);
                }
                bibleInfoText.setText(getString(R.string.tts_read));
                readingInfoText.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(planSpeed)));
            } else {
                audioTools.playSongs(songInfos, songId);
                audioTools.setSpeed(psSpeed);
                if (voicePopup.isLoop()) {
                    StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_NONE, true);
                } else {
                    StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_NONE, false);
                }
            }
        }
    }

    /**
     * Fills the search panel with a "Book chapter" header line, then one "id.content(BibleName)"
     * line per selected verse. A failed or empty lookup shows a data error; either way the
     * selection is cleared.
     */
    public final void searchVerses() {
        List<String> verses = new ArrayList<>();
        List<Integer> versIds = new ArrayList<>();
        for (String selectedVerse : selectedVerses) {
            verses.add("'verse_" + selectedVerse.split("&")[1] + "_" + selectedVerse.split("&")[2] + "_" + selectedVerse.split("&")[3] + "'");
            versIds.add(Integer.parseInt(selectedVerse.split("&")[3]));
        }
        List<VersesDto> datas = bibleReadDao.getAllData(bibleId, verses);
        if (datas == null || datas.isEmpty()) {
            showTipsId(R.string.data_error);
            clearSelection();
            return;
        }
        String content = datas.get(0).getBn() + " " + datas.get(0).getCid() + "\n";
        for (VersesDto data : datas) {
            content += data.getId() + "." + data.getContent() + "(" + bibleReadDao.getBibleName(bibleId) + ")" + "\n";
        }
        searchTextView.setText(content);
        searchViewLayout.setVisibility(View.VISIBLE);
        clearSelection();
    }

    /**
     * Same formatting as onCopyClick, but built from allVerseKeys, so the whole current page is
     * copied.
     */
    public final void copyReadVerses() {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        List<String> verses = new ArrayList<>();
        List<Integer> versIds = new ArrayList<>();
        for (String selectedVerse : allVerseKeys) {
            verses.add("'verse_" + selectedVerse.split("&")[1] + "_" + selectedVerse.split("&")[2] + "_" + selectedVerse.split("&")[3] + "'");
            versIds.add(Integer.parseInt(selectedVerse.split("&")[3]));
        }
        List<VersesDto> datas = bibleReadDao.getAllData(bibleId, verses);

        Collections.sort(datas);
        Collections.sort(versIds);
        ScriptureCopyTemplate template = null;
        try {
            template = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cmb.setText(ScriptureCopyUtil.renderByMore(datas, versIds, bibleReadDao.getBibleAllName(bibleId),
                bibleReadDao.getBibleName(bibleId), template));
        showTipsId(R.string.copy_success);
        clearSelection();
        FirebaseUtils firebaseUtils = new FirebaseUtils(activity);
        firebaseUtils.doLogEvent("event_verse_copy");
    }

    /**
     * Loads the voice list from the cached JSON file, then asks the server for anything newer than
     * the saved version. A saved version of -1 means no cache. A missing or unreadable cache file
     * resets the version to -1, and the unreadable file is also deleted.
     */
    public final void loadVerseVoiceList() {
        long verseVersion = PersonPre.getVerseVoiceListVersion();
        //先加载本地保存的
        if (verseVersion != -1) {
            File verseSave = new File(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
            if (!verseSave.exists()) {
                PersonPre.saveVerseVoiceListVersion(-1);
            } else {
                String versionsOnLocal = FileUtil.readTxtFile(verseSave);
                try {
                    verseVoiceList.clear();
                    verseVoiceList.addAll(Arrays.asList(gson.fromJson(versionsOnLocal, VerseVoiceDto[].class)));
                    Collections.sort(verseVoiceList);
                    setupVoiceList(verseVoiceList);
                } catch (Exception e) {
                    PersonPre.saveVerseVoiceListVersion(-1);
                    DownloadUtils.deleteFile(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
                    e.printStackTrace();
                }
            }
        }
        //从网络加载更新的
        UserHttpHelper.getInstace(BiblePageNumActivity.this).audioVerseItem(PersonPre.getVerseVoiceListVersion(), new BaseHttpCallBack<VerseVoiceResponse>(VerseVoiceResponse.class, BiblePageNumActivity.this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object object, VerseVoiceResponse dto) {
                if (dto.getData() != null) {
                    // Only a higher server version replaces the cache file and the in-memory list
                    // and reruns setupVoiceList.
                    if (dto.getData().getVersion() > PersonPre.getVerseVoiceListVersion()) {
                        PersonPre.saveVerseVoiceListVersion(dto.getData().getVersion());
                        if (new File(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json").exists()) {
                            DownloadUtils.deleteFile(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
                        }
                        FileUtil.saveLargeTxt(gson.toJson(dto.getData().getItem()), "/verse_voice_data_save.json");
                        verseVoiceList.clear();
                        verseVoiceList.addAll(dto.getData().getItem());
                        Collections.sort(verseVoiceList);
                        setupVoiceList(verseVoiceList);
                    }
                }
            }
        });
    }

    /**
     * Shows the passages linked from a verse in the drag panel's list. Taps on underlines or
     * further links inside it open again in the same panel.
     */
    public void showLink(BibleLinkEntity bibleLinkEntity) {
        dragBodyLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(380)));
        //点击后跳转目录页
        dragTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isLinkOpened = true;
                // Catalog styles 0, 1 and 2 each open their own catalog screen; other values do
                // nothing.
                int style = PersonPre.getHomeCatalogStyle();
                switch (style) {
                    case 0:
                        HomeCatalogClassicActivity.startCatalogWithFlag(activity, PersonPre.getReadingBibleId(), true);
                        break;
                    case 1:
                        HomeCatalogSingleHandActivity.launchWithBibleAndConfirm(activity, PersonPre.getReadingBibleId(), true);
                        break;
                    case 2:
                        HomeCatalogTraditionalActivity.launchWithConfirm(activity, PersonPre.getReadingBibleId(), true);
                        break;
                }
            }
        });
        dragLayout.setVisibility(View.VISIBLE);
        dragContentView.setVisibility(View.VISIBLE);
        dragFragmentLayout.setVisibility(View.GONE);
        linkAdapter = new BibleLinkAdapter(mContext, PersonPre.getReadingBibleId(), bibleLinkEntity.getDtos());
        linkAdapter.setClickListener(new BibleUiTools.BibleClickListener() {
            @Override
            public void onVerseClick(BibleReadEntity bibleReadEntity, String verseKey) {
            }

            @Override
            public void onUnderlineClick(UnderlineEntity underlineEntity) {
                showUnderline(underlineEntity);
            }

            @Override
            public void onLinkClick(BibleLinkEntity bibleLinkEntity) {
                showLink(bibleLinkEntity);
            }

            @Override
            public void onVerseLongClick(BibleReadEntity bibleReadEntity, String verseKey) {
            }
        });
        dragContentView.setAdapter(linkAdapter);
        dragContentView.setLayoutManager(new LinearLayoutManager(mContext));
        // The "{{}}" marker is removed, and titles over 19 characters are cut. A 25-character
        // message shows its first 19 characters followed by "...".
        String msg = bibleLinkEntity.getMsg().replace("{{}}", "");
        if (msg.length() > 19) {
            dragTitleText.setText(msg.substring(0, 19) + "...");
        } else {
            dragTitleText.setText(msg);
        }
        dragShowAllButton.setText(getText(R.string.show_all));
        dragShowAllButton.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up the underlined word in the chosen offline dictionary inside the drag panel. When no
     * dictionary is chosen, or its .db file is missing, a dialog clears the choice and opens the
     * dictionary tab of the resource manager.
     */
    public final void showUnderline(UnderlineEntity underlineEntity) {
        dictionaryFragment.reset();
        dragBodyLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(380)));
        dragTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A title equal to the search-engine name opens the search-engine settings; any
                // other title opens the resource manager. Both close the panel.
                if (dragTitleText.getText().equals(PersonPre.getSearchEngine())) {
                    SearchEngineActivity.launch(mContext);
                } else {
                    ResourceManageActivity.launch(mContext, false, 2);
                }
                dragLayout.setVisibility(View.GONE);
                dictionaryFragment.reset();
            }
        });
        File dictionaryFile = new File(DownloadUtils.downDictionary + "/" + PersonPre.getDictionaryRead() + ".db");
        if (!TextUtils.isEmpty(PersonPre.getDictionaryRead())) {
            if (!dictionaryFile.exists()) {
                DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PersonPre.saveDictionaryRead("");
                        ResourceManageActivity.launch(mContext, false, 2);
                    }
                });
            } else {
                dragLayout.setVisibility(View.VISIBLE);
                dragShowAllButton.setText(PersonPre.getSearchEngine());
                String name = "";
                // A lookup failure leaves the panel title empty instead of aborting the search.
                try {
                    name = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dragTitleText.setText(name);
                dragContentView.setVisibility(View.GONE);
                dragFragmentLayout.setVisibility(View.VISIBLE);
                dictionaryFragment.search(underlineEntity.getBody());
            }
        } else {
            DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PersonPre.saveDictionaryRead("");
                    ResourceManageActivity.launch(mContext, false, 2);
                }
            });
        }
    }

    /**
     * Dark mode uses a fixed light color and ignores the saved text color.
     */
    public final int getBibleTextColor() {
        return PersonPre.getDark() ? getResources().getColor(R.color.low_white) : PersonPre.getBibleTextColor();
    }

}
