/*
 * Shows one Bible chapter, taken from the book and chapter extras of the launching intent, as a
 * scrollable list and lets the user select verses and act on them: highlight, bookmark, copy,
 * share, annotate, note, recite, web or dictionary search, and posting an idea. It can also read
 * the chapter aloud, either with recorded audio through StarrySky or with the device
 * text-to-speech engine through AiSpeakPlanUtil. Both player listeners write playIndex and
 * readingId, and the adapter uses them to tint and scroll to the verse being read. Selection state
 * is shared by selectedVerses, selectedKeys and selectedVerseIds, and clearSelection resets all
 * three together. onCreate has to create the DAOs, bibleSum, the adapter and the popups before
 * syncBibleAnnotations and setupViews run, because those read them. A drag panel at the bottom
 * shows cross-reference links or dictionary results opened from spans inside the verses.
 */
package com.calmenia.biblevip.home.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzx.starrysky.SongInfo;
import com.lzx.starrysky.StarrySky;
import com.lzx.starrysky.manager.PlayerControl;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.audio.BibleAudioTools;
import com.calmenia.biblevip.audio.OnAudioPlayerPlanListener;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseDialogFragment;
import com.calmenia.biblevip.bibletools.BibleDataTools;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.NewBibleTextEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.function.plan.activity.StartRecitePlanActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.home.catalog.TransChooseAdapter;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.note.NotePreviewActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.test.BibleLinkAdapter;
import com.calmenia.biblevip.test.DictionaryFragment;
import com.calmenia.biblevip.utils.AiSpeakPlanUtil;
import com.calmenia.biblevip.utils.AiSpeakUtil;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.AppManager;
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
import com.calmenia.biblevip.utils.dao.BibleBeatsDao;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.utils.dao.PlanSaveDao;
import com.calmenia.biblevip.view.CustomDialogFragment;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.biblevip.view.ReadSpeedPopWindows;
import com.calmenia.biblevip.view.VoiceChangePopupWindows;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleSumDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.FavorDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.PlanItemDto;
import com.calmenia.httplib.dto.PlanReadDto;
import com.calmenia.httplib.dto.SpeechSynthesizeBag;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.VerseVoiceDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.VerseVoiceResponse;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_bible_all)
public class BibleAllActivity extends BaseBibleActivity {
    /**
     * Height handed to voicePopup.showVoice, set once in onCreate from the screen size. In
     * portrait on a 1080x2400 screen it is 2400 / 4 * 3 = 1800. In landscape it uses three fifths
     * of the short side instead.
     */
    public int popupHeight;
    /**
     * Holds this activity and is used only to check idea text before it is submitted.
     */
    public JudgeUtils judgeUtils;
    public BibleBeatsDao beatsDao;
    public BibleReadDao readDao;
    public VoiceChangePopupWindows voicePopup;
    /**
     * Book and chapter parsed from the string extras in onCreate. They seed the one-item plan that
     * BibleDataTools expands into list rows, and the jump action uses them to save the read
     * record.
     */
    public int bookId;
    public int chapterId;
    public BibleAudioTools audioTools;
    public BibleDataTools dataTools;
    public LinearLayoutManager layoutManager;
    public PlanSaveDao planSaveDao;
    public Gson gson;

    public PlanReadAdapter planAdapter;
    public PopupWindows popupWindows;
    public ReadSpeedPopWindows speedPopup;
    public Typeface typeface;

    public TransChooseAdapter transAdapter;
    public ListView transList;

    public boolean hasSummary;

    /**
     * Key of the verse being read aloud, in the form "readPosition_verse", matched against the
     * per-verse key built in fillData. An empty string means nothing is highlighted, and
     * scrollToVerse returns early on it.
     */
    public String readingId = "";
    /**
     * Translation currently shown. It changes when a translation is picked and again in
     * loadTranslations, and each change reloads hasSummary, isNc, bibleSum and the typeface.
     */
    public String bibleId;

    /**
     * When true, processVerseText AES-decodes each verse body before it is displayed.
     */
    public boolean isNc;

    public Drawable playDrawable;
    public Drawable jumpDrawable;
    public Drawable copyDrawable;

    /**
     * Selected verse text keyed "position_verse_index". The comparator built in onCreate compares
     * only the middle verse field, so the map is ordered by verse number and a lookup with a
     * shorter "position_verse" key finds the matching entry.
     */
    public Map<String, String> selectedVerses;
    /**
     * Same keys as selectedVerses but unordered. togglePlay falls back to it for the start verse
     * when selectedVerses is empty.
     */
    public Set<String> selectedKeys;

    /**
     * Holds readingId while recorded audio is paused, so the highlight can return on resume. It is
     * then cleared.
     */
    public String pausedReadingId = "";
    /**
     * Playback speeds for recorded audio and text-to-speech. The default of 75 is replaced by the
     * saved preferences in onCreate, and NumSetUtils maps the value to a label and a rate.
     */
    public int psSpeed = 75;
    public int aiSpeed = 75;
    /**
     * Utterance id last reported by the speech onStart callback, passed to aiSpeakPlan.pause so
     * the engine knows where to resume.
     */
    public String playingSongId;
    /**
     * Set once togglePlay has run. It gates the StarrySky onPause/onPlaying icon updates and
     * whether releasePlayers stops the players.
     */
    public boolean playing = false;
    /**
     * Reference to this activity for use inside anonymous listeners, where this means the
     * listener.
     */
    public BaseBibleActivity activityRef;

    /**
     * First visible adapter position and its top offset in pixels, written by saveScrollState and
     * applied once by restoreScrollPosition.
     */
    public int scrollPosition, scrollOffset;

    /**
     * Set when the drag-panel title opens a book catalog. The 1034 result is handled only while
     * this is set, and handling clears it.
     */
    public boolean awaitingBookResult;

    public static String bidExtra = "bid";
    public static String cidExtra = "cid";


    /**
     * Both ids travel as strings. onCreate parses them with Integer.parseInt, so a missing or
     * non-numeric value throws NumberFormatException there.
     */
    public static void start(Context context, String bid, String cid) {
        Intent intent = new Intent(context, BibleAllActivity.class);
        intent.putExtra(bidExtra, bid);
        intent.putExtra(cidExtra, cid);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Rebuilds the voice choices for the current translation from verseVoiceList and restores the
     * saved choice. Recorded voices come first. For languages accepted by JudgeUtils.isInLanguage,
     * two text-to-speech entries follow, with hasSummary 0 and 1. Example: three recorded voices
     * are padded to four, and the speech entries land at indices 4 and 5.
     */
    public final void buildVoiceList() {
        verseVoiceShown.clear();
        verseVoiceShown.addAll(filterVoicesByBible(verseVoiceList));

        if (JudgeUtils.isInLanguage(bibleSum.getLanguage())) {
            // The padding entry has no aname, so changeClick case 0 returns on it and it cannot be
            // chosen.
            if (verseVoiceShown.size() % 2 == 1) {//单数时补齐
                verseVoiceShown.add(new VerseVoiceDto());
            }
            for (int i = 0; i < 2; i++) {
                VerseVoiceDto voiceDto = new VerseVoiceDto();
                voiceDto.setHasSummary(i);
                voiceDto.setAname(getString(R.string.alto_play));
                verseVoiceShown.add(voiceDto);
            }
        }

        // With no voice at all, currentVerseVoice stays null, and both play buttons and the
        // settings button show the no-audio tip instead of playing.
        if (verseVoiceShown.isEmpty()) {
            currentVerseVoice = null;
        } else {
            voicePopup.setData(verseVoiceShown);
            // The saved value is an index into this filtered, sorted list, so changing the filter
            // or the order changes which voice it points to. A position past the end of a shorter
            // list falls back to the first entry.
            int position = PersonPre.getPlayingPosition(bibleId);
            if (position >= verseVoiceShown.size()) {
                position = 0;
            }
            currentVerseVoice = verseVoiceShown.get(position);
            voicePopup.setDataSelect(position);
            // Text-to-speech entries only get a pause and resume of the engine. A recorded voice
            // rebuilds the song list in reloadSpeechInBackground so it matches the new voice.
            if (getString(R.string.alto_play).equals(currentVerseVoice.getAname())) {
                resumeAiSpeech();
                voicePopup.setSpeed(NumSetUtils.speedText(aiSpeed));
            } else {
                reloadSpeechInBackground();
                voicePopup.setSpeed(NumSetUtils.speedText(psSpeed));
            }
        }
    }

    /**
     * Rough word-and-sentence count used to cap reciting for languages other than Chinese. Each
     * space counts once, and a '.', '!' or '?' counts only when the character before it is not one
     * of those marks. Example: "Go. Now!!" gives 1 for the '.', 1 for the space and 1 for the
     * first '!', so 3.
     */
    public final int countSentences(String input) {
        int count = 0;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c == ' ') {
                count++;
            }
            if ((c == '.' || c == '!' || c == '?') && i > 0) {
                if (input.charAt(i - 1) != '.' && input.charAt(i - 1) != '?' && input.charAt(i - 1) != '!') {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Icons follow the dark-mode preference. setBounds is required because
        // setCompoundDrawables uses the drawable's current bounds, so without them the icons would
        // have no size.
        copyDrawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.nav_choose_copy_dark : R.drawable.nav_choose_copy_light);
        jumpDrawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.multi_choose_skip_dark : R.drawable.multi_choose_skip_light);
        playDrawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.contrast_read_play_dark : R.drawable.contrast_read_play_light);
        copyDrawable.setBounds(0, 0, copyDrawable.getMinimumWidth(), copyDrawable.getMinimumHeight());
        jumpDrawable.setBounds(0, 0, jumpDrawable.getMinimumWidth(), jumpDrawable.getMinimumHeight());
        playDrawable.setBounds(0, 0, playDrawable.getMinimumWidth(), playDrawable.getMinimumHeight());

        findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        playText = findViewById(R.id.play_text);
        playText.setCompoundDrawables(null, playDrawable, null, null);
        jumpText = findViewById(R.id.jump_text);
        // The button starts as "copy whole chapter". updateActionButtons turns it into "jump to"
        // once verses are selected.
        jumpText.setCompoundDrawables(null, copyDrawable, null, null);
        jumpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no selection the whole chapter is copied: every verse of the first plan row
                // goes into the list and the id list stays empty. The saved copy template is
                // parsed leniently, and null is passed when parsing fails.
                if (selectedVerses.isEmpty()) {
                    ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    List<VersesDto> verses = new ArrayList<>();
                    //没有选择时复制全章
                    ArrayList<Integer> verseIds = new ArrayList<>();
                    List<VersesDto> dtoList = readDao.getVerse(bibleId, planAdapter.getItem(0).getBookId(), planAdapter.getItem(0).getChapterId());
                    for (VersesDto item : dtoList) {
                        verses.add(item);
                    }
                    ScriptureCopyTemplate template = null;
                    try {
                        template = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String copyText = ScriptureCopyUtil.renderByMore(verses, verseIds, readDao.getBibleAllName(bibleId), readDao.getBibleName(bibleId), template);
                    clip.setText(copyText);
                    showTipsId(R.string.copy_success);
                } else { //跳转
                    PersonPre.saveReadRecord(readDao.getPosition(readingId, String.valueOf(bookId), String.valueOf(chapterId)));
                    startActivityClass(MainActivity.class);

                    ArrayList<Integer> integers = new ArrayList<>();
                    for (Integer integer : selectedVerseIds) {
                        integers.add(integer);
                    }
                    MainReadActivity.startWithVerses(mContext, PersonPre.getReadRecord(), integers);

                    AppManager.getAppManager().finishAllActivity();
                }
            }
        });

        allBackLayout = findViewById(R.id.all_back);
        // Integer.parseInt throws if the extra is missing or not numeric, and the intent is not
        // validated first.
        bookId = Integer.parseInt(getIntent().getStringExtra(bidExtra));
        chapterId = Integer.parseInt(getIntent().getStringExtra(cidExtra));
        // Starts on the all-Bible id. loadTranslations later switches to the first listed
        // translation if this id is not among them.
        bibleId = AppConstants.AllBibleId;

        readingId = PersonPre.getReadingId();
        audioTools = new BibleAudioTools();
        activityRef = this;
        completeButton.setTextColor(ContextCompat.getColor(this,
                PersonPre.getDark() ? R.color.read_main_dark : R.color.read_main_red));

        gson = new Gson();
        planSaveDao = new PlanSaveDao();
        highLightDao = new HighLightDao();
        judgeUtils = new JudgeUtils(this);
        readDao = new BibleReadDao();
        beatsDao = new BibleBeatsDao();
        // These must be loaded before loadTypeface and the adapter run, since both read bibleSum
        // and isNc.
        hasSummary = readDao.hasSum(bibleId);
        isNc = readDao.isNc(bibleId);
        bibleSum = readDao.getBibleSum(bibleId);
        planReadList = new ArrayList<>();
        songList = new ArrayList<>();
        selectedKeys = new HashSet<>();
        textBold = PersonPre.isTextBold();

        aiSpeed = PersonPre.getPlanAiSpeed();
        psSpeed = PersonPre.getPlanPsSpeed();


        // Integer division happens before the multiply. A 1080-pixel short side in landscape gives
        // 1080 / 5 * 3 = 648.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int shortSide = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            popupHeight = shortSide / 5 * 3;
        } else {
            int longSide = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            popupHeight = longSide / 4 * 3;
        }
        loadTypeface();
        // Needs readDao and bibleId already set, because it loads the short book names used in the
        // reading info line.
        initSpeechListener();
        // Orders keys by the verse number in the second "_" field. Keys that share a verse number
        // compare as equal, so only one of them can be stored.
        selectedVerses = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String key1, String key2) {
                // 比较 key 的第二个字段
                int verse1 = Integer.parseInt(key1.split("_")[1]);
                int verse2 = Integer.parseInt(key2.split("_")[1]);
                return verse1 - verse2;
            }
        });

        searchTypeText.setText(PersonPre.getSearchEngine());

        // The adapter has to be built after bibleId is set, because its constructor creates
        // BibleUiTools for that translation.
        layoutManager = new LinearLayoutManager(this);
        planRecycler.setLayoutManager(layoutManager);
        planAdapter = new PlanReadAdapter(planRecycler);
        planRecycler.setAdapter(planAdapter);
        bookNames.addAll(readDao.getAllBookName(bibleId));

        // Describes the chapter as a one-item plan range, from bookId:chapterId to the same book
        // and chapter, with both verse bounds 0. BibleDataTools reads that JSON to produce the
        // PlanReadDto rows.
        List<PlanItemDto> planItemDtoList = new ArrayList<>();
        PlanItemDto planItemDto = new PlanItemDto();
        planItemDto.setFb(bookId);
        planItemDto.setFc(chapterId);
        planItemDto.setFv(0);
        planItemDto.setTb(bookId);
        planItemDto.setTc(chapterId);
        planItemDto.setTv(0);
        planItemDtoList.add(planItemDto);
        String pal = gson.toJson(planItemDtoList);
        try {
            dataTools = new BibleDataTools(this.mContext, pal, bibleId);
            planReadList = dataTools.getPlanReads();
            planAdapter.setData(planReadList);
            // currentVerseVoice is not chosen yet at this point. buildVoiceList later rebuilds the
            // song list once a recorded voice is picked.
            loadSpeechData();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The finish-reading area is hidden for users who are not logged in.
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            completeContainer.setVisibility(View.GONE);
        }
        // setupVoicePopup must run before setupTransPopup, because loadTranslations inside it can
        // call buildVoiceList, which writes to voicePopup.
        setupScrollListener();
        setupVoicePopup();
        setupTransPopup();
        setupSpeedPopup();


        if (!PersonPre.getDark()) {
            allBackLayout.setBackgroundColor(PersonPre.getBibleBackColor());
        }
        try {
            // When audio from elsewhere is already playing, both player listeners ignore events
            // until the user agrees in the play-button dialog to stop it.
            if (StarrySky.with().isPlaying() || AiSpeakUtil.getInstance().isSpeaking()) {
                externallyPlaying = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setupIdeaDialog();
        // Loads the recorded-voice catalog from cache and then the network, and builds the voice
        // list from it.
        syncBibleAnnotations();
        releasePlayers();
        // Keeps the list in step with recorded playback. This code treats the song id as a
        // readingId key, getFavorites as the adapter position and getPlayCount as the verse number
        // given to scrollToVerse.
        StarrySky.with().addPlayerEventListener(new OnAudioPlayerPlanListener() {

            @Override
            public void onPlayingSong(SongInfo audioInfo) {
                if (externallyPlaying) {
                    return;
                }
                if (audioInfo == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (planAdapter.getData() == null) {
                            return;
                        }
                        if (planAdapter != null
                                && planAdapter.getItem(playIndex).getVerseIds() == null
                                && playIndex == planAdapter.getData().size() - 1 &&
                                planAdapter.getItem(playIndex).getVerseIds() != null
                                && !planAdapter.getItem(playIndex).getVerseIds().isEmpty() &&
                                audioInfo.getSongId().equals(String.valueOf(planAdapter.getItem(playIndex).getVerseIds().get(planAdapter.getItem(playIndex).getVerseIds().size() - 1)))) {
                            if (completeContainer.getVisibility() == View.GONE) {
                                completeContainer.setVisibility(View.VISIBLE);
                            }
                        }
                        // The song id is used directly as the highlight key, so songs must carry
                        // ids in "readPosition_verse" form for the tint to appear.
                        readingId = audioInfo.getSongId();
                        int p = audioInfo.getPlayCount();
                        int s = audioInfo.getFavorites();
                        scrollToVerse(s, p);
                        // When playback moves to another row, the previous row is refreshed too so
                        // its old highlight clears. Only the row directly above is redrawn.
                        if (s == playIndex) {
                            planAdapter.notifyItemChanged(playIndex);
                        } else {
                            playIndex = s;
                            if (playIndex - 1 >= 0) {
                                planAdapter.notifyItemChanged(playIndex - 1);
                            }

                            planAdapter.notifyItemChanged(playIndex);
                        }
                        Logger.d("OnAudioPlayerListener", "readingId:" + readingId);
                        // Records the furthest row the user has seen, one short of the last
                        // visible row, unless the end has already been reached.
                        if (!reachedEnd && lastVisiblePosition < layoutManager.findLastVisibleItemPosition() - 1) {
                            lastVisiblePosition = layoutManager.findLastVisibleItemPosition() - 1;
                        }

                        String bibleName = readDao.getBibleName(bibleId);
                        bibleInfo.setText(String.format("%s  %s", bibleName, audioInfo.getSongName()));
                    }
                });
            }

            @Override
            public void onIdleSong(SongInfo audioInfo) {
                if (externallyPlaying) {
                    return;
                }
                // Ends the session when the idle song is the last one in the StarrySky playlist
                // and loop is off. It stops music, hides the info bar and marks stopped, so the
                // next play starts over.
                if (audioInfo != null && !TextUtils.isEmpty(audioInfo.getSongId())) {
                    readingId = "";
                    if (!voicePopup.isLoop() && audioInfo.getSongId().equals(((SongInfo) StarrySky.with().getPlayList().get(StarrySky.with().getPlayList().size() - 1)).getSongId())) {
                        StarrySky.with().stopMusic();
                        planInfoLayout.setVisibility(View.GONE);
                        stopped = true;
                        playText.setSelected(false);
                    }
                }
            }

            @Override
            public void onPause() {
                // Icon states only follow StarrySky after playback has been started from this
                // screen.
                if (playing) {
                    playText.setSelected(false);
                    playImage.setSelected(false);
                }
            }

            @Override
            public void onPlaying() {
                if (playing) {
                    playText.setSelected(true);
                    playImage.setSelected(true);
                }
            }

            @Override
            public void onStopped() {
            }
        }, "StartReadTodayThemeActivity");
        StarrySky.setIsOpenNotification(false);
        setupViews();
    }

    @Event(value = {R.id.activity_back, R.id.bible_annotation, R.id.search_bai,
            R.id.bible_mark, R.id.bible_label, R.id.bible_beats,
            R.id.bible_note, R.id.bible_share, R.id.bible_original, R.id.bible_recite,
            R.id.bible_copy, R.id.bible_search, R.id.search_type, R.id.search_dictionary,
            R.id.bible_idea, R.id.close_pop, R.id.close_choose, R.id.complete_button,
            R.id.plan_read, R.id.plan_set, R.id.play_text, R.id.plan_info_close
    })
    private void onClick(View v) {
        // Returns early when isButtonDubleClick500 reports a repeat tap, so one press does not run
        // an action twice.
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        // Only the recite case uses this, gathering the selected verse text into it.
        String paragraph = "";
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.plan_info_close:
                planInfoLayout.setVisibility(View.GONE);
                break;
            case R.id.close_choose:
                clearSelection();
                break;
            case R.id.bible_search:
                showSearchPanel();
                break;
            case R.id.close_pop:
                searchText.setText("");
                searchViewLayout.setVisibility(View.GONE);
                clearSelection();
                break;

            // Searches the web for the text highlighted inside searchText, using the search engine
            // chosen in preferences to build the URL.
            case R.id.search_bai:
                if (searchText.hasSelection()) {
                    int start = searchText.getSelectionStart();
                    int end = searchText.getSelectionEnd();
                    String searchStr = searchText.getText().toString().substring(start, end);
                    String url = TextChangeUtils.getSearchUrl(PersonPre.getSearchEngineUrl(), searchStr);
                    PublicWebActivity.startWithHasDown(this, url, true);
                } else {
                    showTipsText(getString(R.string.please_long_press_first));
                }
                break;
            case R.id.search_dictionary:
                // If the chosen dictionary has no short name, the text goes to the resource
                // manager so a dictionary can be obtained. Otherwise it goes straight to
                // dictionary search.
                if (searchText.hasSelection()) {
                    if (TextUtils.isEmpty(DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin())) {
                        ResourceManageActivity.launchWithSearchText(this, searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd()));
                    } else {
                        DictionarySearchActivity.launch(this, searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd()));
                    }
                } else {
                    showTipsText(getString(R.string.please_long_press_first));
                }
                break;
            case R.id.search_type:
                SearchEngineActivity.launch(this);
                break;
            // Highlights the selection, or removes highlights when the button reads "clear".
            // toggleVerseSelection sets that label when highlights already exist. Logged-in users
            // go through syncFavors with user-prefixed keys, and guests change only the local
            // table.
            case R.id.bible_mark:
                if (selectedVerses.isEmpty()) {
                    return;
                }

                int position = -1;
                // toggleVerseSelection keeps every key on one adapter row, so the row taken from
                // the last key equals the row of any other key.
                for (String verse : selectedVerses.keySet()) {
                    position = Integer.parseInt(verse.split("_")[0]);
                }
                if (position == -1) {
                    return;
                }

                // Sorted so highlights are added or removed in ascending verse order.
                Collections.sort(selectedVerseIds);

                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    syncFavors(position);
                } else {
                    String bookName = readDao.getBookName(bibleId, "" + planAdapter.getItem(position).getBookId());
                    if (bibleMarkText.getText().toString().equals(getString(R.string.clear))) {
                        for (Integer verse : selectedVerseIds) {
                            highLightDao.deleteHigh(buildFavorKey(verse, planAdapter.getItem(position).getChapterId(), planAdapter.getItem(position).getBookId(), bibleId));
                        }
                    } else {
                        for (Integer verse : selectedVerseIds) {
                            LabelDto dto = new LabelDto(buildFavorKey(verse, planAdapter.getItem(position).getChapterId(),
                                    planAdapter.getItem(position).getBookId(), bibleId), bibleId, bibleSum.getBibleName(), planAdapter.getItem(position).getBookId(), bookName,
                                    planAdapter.getItem(position).getChapterId(), verse, System.currentTimeMillis(), "");
                            highLightDao.addHigh(dto);
                            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                            firebaseUtils.doLogEvent("event_verse_highlight");
                        }
                    }
                }
                // Other screens listening on EventBus receive "note" after any highlight change.
                EventBus.getDefault().post(new MessageEvent("note"));
                clearSelection();
                break;


            // Saves one bookmark per selected verse locally. The id comes from NumSetUtils.id with
            // the user id, or an empty string for guests. The list is built before clearSelection
            // empties the ids and is uploaded afterwards for logged-in users.
            case R.id.bible_label: {
                if (selectedVerses.isEmpty()) {
                    return;
                }
                int p = -1;
                for (String verse : selectedVerses.keySet()) {
                    p = Integer.parseInt(verse.split("_")[0]);
                }
                if (p == -1) {
                    return;
                }
                Collections.sort(selectedVerseIds);
                String bookName = readDao.getBookName(bibleId, "" + planAdapter.getItem(p).getBookId());
                ArrayList<LabelDto> labelDtos = new ArrayList<>();
                for (Integer verse : selectedVerseIds) {
                    LabelDto dto = new LabelDto();
                    if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                        dto.setId(NumSetUtils.id(PersonPre.getUserID()));
                    } else {
                        dto.setId(NumSetUtils.id(""));
                    }
                    dto.setBibleId(bibleId);
                    dto.setBibleName(bibleSum.getBibleName());
                    dto.setBookId(planAdapter.getItem(p).getBookId());
                    dto.setBookName(bookName);
                    dto.setChapterId(planAdapter.getItem(p).getChapterId());
                    dto.setVerseId(verse);

                    dto.setCreateTime(System.currentTimeMillis());
                    labelDtos.add(dto);
                    highLightDao.addLabel(dto);
                }

                showTipsText(getString(R.string.label_add_success));

                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.doLogEvent("event_verse_bookmark");
                clearSelection();
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    uploadLabels(labelDtos);
                }
            }
            break;
            // hasTheseBeats returns the subset of selected verses that have beats content. The
            // beats screen opens only with those, and the selection is kept when there are none.
            case R.id.bible_beats: {
                if (selectedVerses.isEmpty()) {
                    return;
                }
                List<Integer> integers = new ArrayList<>();
                int p = -1;
                for (String verse : selectedVerses.keySet()) {
                    p = Integer.parseInt(verse.split("_")[0]);
                    integers.add(Integer.parseInt(verse.split("_")[1]));
                }
                if (p == -1) {
                    return;
                }
                ArrayList<Integer> it = beatsDao.hasTheseBeats(planAdapter.getItem(p).getBookId(), planAdapter.getItem(p).getChapterId(), integers);

                if (!it.isEmpty()) {
                    BibleBeatsActivity.launch(this, planAdapter.getItem(p).getBookId(), planAdapter.getItem(p).getChapterId(), it);
                    clearSelection();
                } else {
                    showTipsId(R.string.this_verss_no_beats);
                }

            }
            break;
            // Opens annotations only if the annotation list preference is neither empty nor "[]".
            // Otherwise the user is sent to the resource manager. More than one selected verse
            // uses the multi-verse entry point, and a single verse passes ids.get(0).
            case R.id.bible_annotation: {
                position = -1;
                ArrayList<Integer> ids = new ArrayList<>();
                for (String verse : selectedVerses.keySet()) {
                    position = Integer.parseInt(verse.split("_")[0]);
                    ids.add(Integer.valueOf(verse.split("_")[1]));
                }
                if (position == -1) {
                    return;
                }
                String annotationList = PersonPre.getAnnotationSelectList();
                if (!TextUtils.isEmpty(annotationList) && !"[]".equals(annotationList)) {
                    if (!selectedVerses.isEmpty() && selectedVerses.size() > 1) {
                        AnnotationActivity.startAnnotationWithVerses(this, planAdapter.getItem(position).getBookId(), planAdapter.getItem(position).getChapterId(), ids);
                    } else {
                        AnnotationActivity.startAnnotation(this, planAdapter.getItem(position).getBookId(), planAdapter.getItem(position).getChapterId(), ids.get(0));
                    }
                } else {
                    ResourceManageActivity.launch(this, false, 1);
                }
                clearSelection();
            }
            break;
            case R.id.bible_note: {
                position = -1;
                ArrayList<Integer> ids = new ArrayList<>();
                for (String verse : selectedVerses.keySet()) {
                    position = Integer.parseInt(verse.split("_")[0]);
                    ids.add(Integer.parseInt(verse.split("_")[1]));
                }
                if (position == -1) {
                    return;
                }
                MyBibleNoteActivity.startForVerses(this, planAdapter.getItem(position).getBookId(), planAdapter.getItem(position).getChapterId(), readDao.getBookName(bibleId, String.valueOf(planAdapter.getItem(position).getBookId())), ids);
                clearSelection();
            }
            break;


            // The row comes from the first key in verse order. The verse numbers are collected
            // before clearSelection, so the share screen still gets them.
            case R.id.bible_share: {
                if (selectedVerses.isEmpty()) {
                    return;
                }
                List<String> strings = new ArrayList<>(selectedVerses.keySet());
                PlanReadDto planReadDto = planAdapter.getItem(Integer.parseInt(strings.get(0).split("_")[0]));

                ArrayList<Integer> verses = new ArrayList<>();
                for (String num : strings) {
                    verses.add(Integer.parseInt(num.split("_")[1]));
                }
                //整合到一个分享里面
                clearSelection();
                HomeShareActivity.startWithBibleVerses(BibleAllActivity.this, planReadDto.getBookId(), planReadDto.getChapterId(), bibleId, verses);
            }
            break;
            // The original-text screen takes ids as "book-chapter" with a verse list, or as
            // "book-chapter-verse" for a single verse. When no original text is set, the resource
            // manager opens with the same single-verse id as a jump target.
            case R.id.bible_original: { //原文
                position = -1;
                ArrayList<Integer> verses = new ArrayList<>();
                for (String strings : selectedVerses.keySet()) {
                    position = Integer.parseInt(strings.split("_")[0]);
                    verses.add(Integer.parseInt(strings.split("_")[1]));
                }
                if (position == -1) {
                    return;
                }
                if (!TextUtils.isEmpty(PersonPre.getReadingOriginal())) {
                    if (verses.size() > 1) {
                        OriginalActivity.startWithVerseIds(this, planAdapter.getItem(position).getBookId() + "-" + planAdapter.getItem(position).getChapterId(), verses);
                    } else {
                        OriginalActivity.start(this, planAdapter.getItem(position).getBookId() + "-" + planAdapter.getItem(position).getChapterId() + "-" + verses.get(0));
                    }
                } else {
                    ResourceManageActivity.launchJumpToBook(this, true, planAdapter.getItem(position).getBookId() + "-" + planAdapter.getItem(position).getChapterId() + "-" + verses.get(0));
                }
                clearSelection();
            }
            break;
            // Starts a recite plan from the selected verses. Selections that are empty or only "-"
            // are ignored. The text must stay under 5000: characters for Chinese translations,
            // countSentences units otherwise.
            case R.id.bible_recite: { //背诵
                PlanReadDto planReadDto = new PlanReadDto();
                ArrayList<Integer> verses = new ArrayList<>();
                position = -1;
                for (String strings : selectedVerses.keySet()) {
                    position = Integer.parseInt(strings.split("_")[0]);
                    verses.add(Integer.parseInt(strings.split("_")[1]));
                    paragraph += selectedVerses.get(strings);
                }
                if (TextUtils.isEmpty(paragraph) || "-".equals(paragraph)) {
                    return;
                }
                if (position == -1) {
                    return;
                }
                planReadDto.setBookId(planAdapter.getItem(position).getBookId());
                planReadDto.setChapterId(planAdapter.getItem(position).getChapterId());
                planReadDto.setVerseIds(verses);
                List<PlanReadDto> dtos = new ArrayList<>();
                dtos.add(planReadDto);

                boolean canSave;
                if (JudgeUtils.isChinese(readDao.getBibleSum(bibleId).getLanguage())) {
                    canSave = paragraph.length() < 5000;
                } else {
                    canSave = countSentences(paragraph) < 5000;
                }
                if (canSave) {
                    StartRecitePlanActivity.start(this, gson.toJson(dtos), false, bibleId);
                    clearSelection();
                } else {
                    showTipsText(getString(R.string.recite_text_so_long));
                }
            }
            break;
            // Copies the selection with the saved copy template. Ids are sorted and the chapter's
            // verses are filtered to that set, so the copied text follows chapter order whatever
            // the tap order.
            case R.id.bible_copy: {
                ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                List<VersesDto> verses = new ArrayList<>();
                List<Integer> verseIds = new ArrayList<>();
                int p = -1;
                for (String strings : selectedVerses.keySet()) {
                    p = Integer.parseInt(strings.split("_")[0]);
                    verseIds.add(Integer.parseInt(strings.split("_")[1]));
                }
                if (p == -1) {
                    return;
                }
                //按章节位置排序.
                Collections.sort(verseIds);
                List<VersesDto> dtoList = readDao.getVerse(bibleId, planAdapter.getItem(p).getBookId(), planAdapter.getItem(p).getChapterId());
                for (VersesDto item : dtoList) {
                    if (verseIds.contains(item.getId())) {
                        verses.add(item);
                    }
                }
                ScriptureCopyTemplate template = null;
                try {
                    template = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String to = ScriptureCopyUtil.renderByMore(verses, verseIds, readDao.getBibleAllName(bibleId), readDao.getBibleName(bibleId), template);
                clip.setText(to);
                showTipsId(R.string.copy_success);

                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.doLogEvent("event_verse_copy");
                clearSelection();

            }
            break;
            // Needs a logged-in user. The dialog text is a colored "BookName ChapterTitle" header
            // followed by "n." plus each verse's content, in ascending verse order. The content is
            // read with keys shaped "verse_book_chapter_verse".
            case R.id.bible_idea: {
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    showTipsText(getString(R.string.please_use_function_after_login));
                    return;
                }
                List<Integer> integers = new ArrayList<>();
                position = -1;
                for (String verse : selectedVerses.keySet()) {
                    position = Integer.parseInt(verse.split("_")[0]);
                    integers.add(Integer.parseInt(verse.split("_")[1]));
                }
                SpannableStringBuilder builder = new SpannableStringBuilder();
                SpannableString stringbible = new SpannableString(readDao.getBookName(bibleId, "" + planAdapter.getItem(position).getBookId()) + " " + chapterTitle(planAdapter.getItem(position).getChapterId()));
                stringbible.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,
                        PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light)), 0, stringbible.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(stringbible);
                builder.append("\n");
                Collections.sort(integers);
                for (Integer in : integers) {
                    builder.append(in + ".");
                    String key = "verse_" + planAdapter.getItem(position).getBookId() + "_" + planAdapter.getItem(position).getChapterId() + "_" + in;
                    String oText = readDao.getVerseContent(bibleId, key);
                    builder.append(oText);
                }
                ideaDialog.show(getSupportFragmentManager(), "dialog");
                ideaDialog.setBibleText(builder);
            }
            break;

            // Both play controls share this path. When external audio is playing, the user must
            // confirm first, and the confirmation posts "plan_to_stop" before togglePlay. In that
            // path clearSelection runs before the user answers, so togglePlay then finds no
            // selected start verse.
            case R.id.plan_read:
            case R.id.play_text: {
                if (currentVerseVoice == null) {
                    showTipsText("对不起，该计划没有音频");
                    return;
                }
                if (externallyPlaying) {
                    DialogHelper.showEasyDialog(this, getString(R.string.play_plan_in_notice), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            externallyPlaying = false;
                            EventBus.getDefault().post(new MessageEvent("plan_to_stop"));
                            togglePlay();
                        }
                    });
                } else {
                    togglePlay();
                }
                clearSelection();
            }
            break;
            // Opens the voice sheet and pauses whichever engine is active. pendingSpeech tells the
            // sheet's close handlers to resume playback afterwards.
            case R.id.plan_set:
                if (currentVerseVoice == null) {
                    showTipsText("对不起，该计划没有音频");
                    return;
                }
                voicePopup.showVoice(v, Gravity.BOTTOM, 0, 0, popupHeight);
                pendingSpeech = true;
                if (getString(R.string.alto_play).equals(currentVerseVoice.getAname())) {
                    aiSpeakPlan.pause(playingSongId);
                } else {
                    StarrySky.with().pauseMusic();
                }
                break;
        }
    }

    /**
     * Builds the voice sheet. Its listener gets a clickType: 0 picks a voice, 1 toggles loop, 2
     * opens the speed picker and 3 is the cancel/complete button. Closing the sheet without the
     * button goes through the dismiss listener instead.
     */
    public final void setupVoicePopup() {
        voicePopup = new VoiceChangePopupWindows(this);
        voicePopup.showLoop(true);
        voicePopup.showSpeed(true);
        voicePopup.setVoiceChangeListener(new VoiceChangePopupWindows.VoiceChangeListener() {
            @Override
            public void changeClick(int position, int clickType) {
                switch (clickType) {
                    case 0:
                        // Padding entries from buildVoiceList have no aname and are ignored here.
                        if (TextUtils.isEmpty(voicePopup.getValue(position).getAname())) {
                            return;
                        }
                        // Choosing the speech voice when the engine is unusable only offers a jump
                        // to the system text-to-speech settings. The current voice is left
                        // unchanged.
                        if (getString(R.string.alto_play).equals(voicePopup.getValue(position).getAname()) && !AiSpeakUtil.aiCanUse()) {

                            DialogHelper.showEasyDialog(activityRef, getString(R.string.tts_wrong_notice), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent();
                                    intent.setAction("com.android.settings.TTS_SETTINGS");
                                    startActivity(intent);
                                }
                            });

                            return;
                        }
                        // The old engine is stopped before the switch, so the two engines never
                        // play at once.
                        if (getString(R.string.alto_play).equals(currentVerseVoice.getAname())) {
                            aiSpeakPlan.stop();
                        } else {
                            StarrySky.with().stopMusic();
                        }

                        voicePopup.setDataSelect(position);
                        currentVerseVoice = voicePopup.getValue(position);
                        // Stored as an index into the filtered list for this translation.
                        // buildVoiceList reads it back the same way.
                        PersonPre.savePlayingPosition(bibleId, position);
                        if (getString(R.string.alto_play).equals(currentVerseVoice.getAname())) {
                            voicePopup.setSpeed(NumSetUtils.speedText(aiSpeed));
                            readingInfo.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(aiSpeed)));

                        } else {
                            voicePopup.setSpeed(NumSetUtils.speedText(psSpeed));
                            readingInfo.setText(String.format("%s %s", currentVerseVoice.getAnamem(), NumSetUtils.speedText(psSpeed)));
                        }
                        if (getString(R.string.alto_play).equals(currentVerseVoice.getAname())) {
                            // The second speech entry, hasSummary 1, moves the highlighted row
                            // back one place and opens the system TTS settings with request 1078.
                            // currentVerseVoice and the saved index stay on this entry, and
                            // onActivityResult 1078 starts speaking.
                            if (currentVerseVoice.getHasSummary() == 1) {
                                //需要检测
                                voicePopup.setDataSelect(position - 1);
                                showTipsText("请在文字转语音的界面自行下载您需要聆听的腔调并使用");
                                startActivityForResult(new Intent("com.android.settings.TTS_SETTINGS"), 1078);
                                return;
                            } else {
                                speakList(speechBags);
                                playImage.setSelected(true);
                                playText.setSelected(true);
                            }
                        } else {
                            // initDefaultVoice rebuilds the songs for the new voice and switches
                            // to text-to-speech if there are none. Playback then starts at
                            // readingId with the recorded speed.
                            initDefaultVoice();
                            StarrySky.with().onDerailleur(false, NumSetUtils.speedChange(psSpeed));
                            audioTools.playSongs(songList, readingId);

                            audioTools.setSpeed(psSpeed);
                            playImage.setSelected(true);
                            playText.setSelected(true);
                        }
                        voiceChangePending = false;
                        pendingSpeech = false;
                        break;
                    case 1:
                        // Loop off sets REPEAT_MODE_NONE in both branches. Loop on repeats the one
                        // song for a single recorded track, and otherwise keeps REPEAT_MODE_NONE
                        // with the second argument true. Speech looping is handled instead in the
                        // onDone callback through isLoop.
                        if (voicePopup.isLoop()) {
                            voicePopup.changeLoop(false);
                            if (!getString(R.string.alto_play).equals(currentVerseVoice.getAname()) && songList.size() == 1) {
                                StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_NONE, false);
                            } else {
                                StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_NONE, false);
                            }

                        } else {
                            voicePopup.changeLoop(true);
                            if (!getString(R.string.alto_play).equals(currentVerseVoice.getAname()) && songList.size() == 1) {
                                StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_ONE, true);
                            } else {
                                StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_NONE, true);
                            }
                        }
                        break;

                    // speedPopPending makes the voice sheet's dismiss listener return at once, so
                    // closing it to show the speed picker does not resume playback.
                    case 2:
                        speedPopup.setSpeed(getString(R.string.alto_play).equals(currentVerseVoice.getAname()) ? aiSpeed : psSpeed);
                        speedPopPending = true;
                        voicePopup.dismiss();
                        speedPopup.showAtLocation(playImage, Gravity.BOTTOM, 0, 0);
                        break;
                    // A pending speed change is applied to the active engine. If nothing changed
                    // but the sheet paused playback, playback resumes. The button label returns to
                    // "cancel" either way.
                    case 3:
                        if (voiceChangePending) {
                            if (getString(R.string.alto_play).equals(currentVerseVoice.getAname())) {
                                applyAiSpeedChange();
                                playText.setSelected(true);
                                pendingSpeech = false;
                                readingInfo.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(aiSpeed)));
                            } else {
                                audioTools.setSpeed(psSpeed);
                                if (pendingSpeech) {
                                    StarrySky.with().restoreMusic();
                                    pendingSpeech = false;
                                }
                                readingInfo.setText(String.format("%s %s", currentVerseVoice.getAnamem(), NumSetUtils.speedText(psSpeed)));
                            }
                        } else if (pendingSpeech) {
                            if (getString(R.string.alto_play).equals(currentVerseVoice.getAname())) {
                                aiSpeakPlan.resume();
                            } else {
                                StarrySky.with().restoreMusic();
                            }
                            pendingSpeech = false;
                            playText.setSelected(true);
                        }
                        voiceChangePending = false;
                        voicePopup.getCancelButton().setText(getString(R.string.cancel));
                        break;
                }

            }


        });

        // Repeats the case 3 logic for a sheet closed by an outside tap. For recorded audio the
        // new speed goes through onDerailleur rather than audioTools.setSpeed.
        voicePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (speedPopPending) {
                    return;
                }
                if (voiceChangePending) {
                    if (getString(R.string.alto_play).equals(currentVerseVoice.getAname())) {
                        applyAiSpeedChange();
                        playText.setSelected(true);
                        pendingSpeech = false;
                        readingInfo.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(aiSpeed)));
                    } else {
                        StarrySky.with().onDerailleur(false, NumSetUtils.speedChange(psSpeed));
                        if (pendingSpeech) {
                            StarrySky.with().restoreMusic();
                            playText.setSelected(true);
                            pendingSpeech = false;
                        }
                        readingInfo.setText(String.format("%s %s", currentVerseVoice.getAnamem(), NumSetUtils.speedText(psSpeed)));
                    }
                } else if (pendingSpeech) {
                    if (getString(R.string.alto_play).equals(currentVerseVoice.getAname())) {
                        aiSpeakPlan.resume();
                    } else {
                        StarrySky.with().restoreMusic();
                    }
                    pendingSpeech = false;
                    playText.setSelected(true);
                }
                voicePopup.getCancelButton().setText(getString(R.string.cancel));
                voiceChangePending = false;
            }
        });
    }

    public final void setupSpeedPopup() {
        speedPopup = new ReadSpeedPopWindows(this);
        speedPopup.setSpeedChangeListener(new ReadSpeedPopWindows.SpeedChangeListener() {
            @Override
            public void changeSpeed(int value) {
                // The new speed is stored for whichever engine the current voice uses. The voice
                // sheet's button changes to "complete", and voiceChangePending makes the next
                // close apply the speed.
                if (getString(R.string.alto_play).equals(currentVerseVoice.getAname())) {
                    aiSpeed = value;
                    PersonPre.savePlanAiSpeed(aiSpeed);
                } else {
                    psSpeed = value;
                    PersonPre.savePlanPsSpeed(psSpeed);
                }
                voiceChangePending = true;
                voicePopup.setSpeed(NumSetUtils.speedText(value));
                voicePopup.getCancelButton().setText(getString(R.string.complete));
            }
        });
        speedPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Reopens the voice sheet 100 ms after the speed picker closes, and clears
                // speedPopPending so its next dismissal is handled normally.
                if (speedPopPending) {
                    speedPopPending = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            voicePopup.showAtLocation(playImage, Gravity.BOTTOM, 0, 0);

                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * 启动语音.
     */
    public final void initSpeechListener() {
        // The speech helper is a singleton set up with the application context. Its listener is
        // replaced here, so only this activity's callbacks receive events.
        AiSpeakPlanUtil.init(getApplication());
        aiSpeakPlan = AiSpeakPlanUtil.getInstance();
        bookNamesMin = new ArrayList<>();
        // Short book names, indexed by bookId - 1, used for the reading info line.
        bookNamesMin = readDao.getAllBookNameMin(bibleId);
        aiSpeakPlan.setSpeakListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String id) {
                if (externallyPlaying) {
                    return;
                }
                // Ids without "_" are ignored. A hypothetical id "3_12_12" gives readingId "3_12",
                // row 3, and 12 passed to scrollToVerse.
                if (!id.contains("_")) {
                    return;
                }
                playingSongId = id;
                // Speech progress callbacks do not arrive on the UI thread, so all view updates
                // are posted to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (planAdapter.getData() == null) {
                            return;
                        }
                        if (planAdapter != null
                                && planAdapter.getItem(playIndex).getVerseIds() == null
                                && playIndex == planAdapter.getData().size() - 1
                                && planAdapter.getItem(playIndex).getVerseIds() != null
                                && !planAdapter.getItem(playIndex).getVerseIds().isEmpty()
                                && id.equals(String.valueOf(planAdapter.getItem(playIndex).getVerseIds().get(planAdapter.getItem(playIndex).getVerseIds().size() - 1)))) {
                            if (completeContainer.getVisibility() == View.GONE) {
                                completeContainer.setVisibility(View.VISIBLE);
                            }
                        }
                        String[] ids = id.split("_");
                        readingId = ids[0] + "_" + ids[1];

                        int p = Integer.parseInt(ids[0]);
                        int s = Integer.parseInt(ids[2]);
                        scrollToVerse(p, s);
                        if (p == playIndex) {
                            planAdapter.notifyItemChanged(playIndex);
                        } else {
                            playIndex = p;
                            if (playIndex - 1 >= 0) {
                                planAdapter.notifyItemChanged(playIndex - 1);
                            }

                            planAdapter.notifyItemChanged(playIndex);
                        }

                        if (!reachedEnd && lastVisiblePosition < layoutManager.findLastVisibleItemPosition() - 1) {
                            lastVisiblePosition = layoutManager.findLastVisibleItemPosition() - 1;
                        }
                        PlanReadDto planReadDto = planAdapter.getItem(playIndex);
                        String bibleName = readDao.getBibleName(bibleId);
                        bibleInfo.setText(String.format("%s  %s", bibleName, bookNamesMin.get(planReadDto.getBookId() - 1) + " " + planReadDto.getChapterId() + ":" + ids[1]));
                    }
                });
            }


            @Override
            public void onDone(String id) {
                if (!id.contains("_")) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the final utterance of the current batch matters here. In batch
                        // mode it either restarts the batch when loop is on, or stops and clears
                        // the highlight. Otherwise it moves to the next row with freshly built
                        // bags, or at the last row goes back to the top when looping or stops.
                        if (id.equals(speechBags.get(speechBags.size() - 1).getUtteranceId())) {
                            if (batchPlaying) {
                                if (voicePopup.isLoop()) {
                                    aiSpeakPlan.stop();
                                    speakList(speechBags);
                                } else {
                                    batchPlaying = false;
                                    aiSpeakPlan.stop();
                                    stopped = true;
                                    readingId = "";
                                    playImage.setSelected(false);
                                    playText.setSelected(false);
                                    planInfoLayout.setVisibility(View.GONE);
                                    planAdapter.notifyItemChanged(playIndex);
                                }
                            } else {
                                if (playIndex < planAdapter.getData().size() - 1) {
                                    readingId = "";
                                    planAdapter.notifyItemChanged(playIndex);
                                    playIndex++;

                                    PlanReadDto planReadDto = planAdapter.getItem(playIndex);

                                    speechBags.clear();
                                    initDefaultVoice();
                                    speakList(speechBags);
                                    layoutManager.scrollToPosition(playIndex);
                                } else {
                                    if (voicePopup.isLoop()) {

                                        layoutManager.scrollToPosition(0);
                                        playIndex = layoutManager.findFirstVisibleItemPosition();

                                        PlanReadDto planReadDto = planAdapter.getItem(playIndex);
                                        speechBags.clear();
                                        initDefaultVoice();
                                        speakList(speechBags);
                                    } else {
                                        aiSpeakPlan.stop();
                                        stopped = true;
                                    }
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(String id) {
            }
        });
    }

    public final void setupViews() {

        Drawable drawable = new ColorDrawable(PersonPre.getBibleBackColor());
        Rect r = new Rect(20, 20, 20, 20);
        drawable.setBounds(r);
        bodyBgLayout.setBackground(drawable);
        // The panel is hidden 100 ms after setup rather than straight away.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dragLayout.setVisibility(View.GONE);
            }
        }, 100);

        dragCloseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dragBackImage.setVisibility(View.GONE);
                dragLayout.animateClose();
                dragLayout.setVisibility(View.GONE);
                dictionaryFragment.reset();
            }
        });
        dragLayout.setOnDragLayoutListener(new DragLayout.OnDragLayoutListener() {

            @Override
            public void initLayout(int childHeight) {
                // The body gets the panel child's height minus 30 dp, and the panel then animates
                // open.
                int h = childHeight - DensityUtil.dip2px(30);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
                dragBodyLayout.setLayoutParams(params);
                dragLayout.animateOpen();
                Logger.d("test", "initLayout");
            }

            @Override
            public void onClosed() {

            }

            @Override
            public void onDrag(int top) {

                // The body height follows the drag. With a 2000-pixel parent, 30 dp equal to 90
                // pixels and top at 500, the body becomes 2000 - 90 - 500 = 1410 pixels.
                int windonHeight = dragLayout.getParentHeight() - DensityUtil.dip2px(30);
                int h = windonHeight - top;

                Logger.d("test", "h:" + h + ",windonHeight:" + windonHeight + ",top:" + top);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
                dragBodyLayout.setLayoutParams(params);
            }

            @Override
            public void onOpened() {

            }
        });

        // The empty click listeners make these views consume taps, so touches do not reach the
        // list behind the panel.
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

        // In link mode it expands to all linked passages and hides itself. In dictionary mode it
        // swaps the title and its own text between the dictionary name and the search-engine name,
        // moving the fragment between its home view and the result.
        dragShowAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (contentRecycler.getVisibility() == View.VISIBLE) {
                    linkAdapter.showAll();
                    dragShowAllText.setVisibility(View.GONE);
                    dragTitle.setText(linkAdapter.getChapterNames());

                } else {
                    if (dictionaryFragment.isHomeShown()) {
                        String title = dragShowAllText.getText().toString();
                        dragTitle.setText(title);
                        dragShowAllText.setText(PersonPre.getSearchEngine());
                        dictionaryFragment.popView();
                    } else {
                        String title = dragTitle.getText().toString();
                        dragShowAllText.setText(title);
                        dragTitle.setText(PersonPre.getSearchEngine());
                        dragBackImage.setVisibility(View.GONE);
                        dictionaryFragment.showHome();
                    }
                }

            }
        });
        // The dictionary fragment is created and attached once here. showDictionaryEntry reuses it
        // through reset and search.
        dictionaryFragment = new DictionaryFragment();
        dictionaryFragment.setOnShowBackListener(new DictionaryFragment.OnShowBackListener() {
            @Override
            public void onCanGoBackChanged(boolean show) {
                if (show) {
                    dragBackImage.setVisibility(View.VISIBLE);
                } else {
                    dragBackImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabChanged(int mode) {
                // Tab mode 2 closes the whole panel, mode 1 shows the back arrow and any other
                // mode hides it.
                if (mode == 2) {
                    dragLayout.setVisibility(View.GONE);
                    dictionaryFragment.reset();
                    dragLayout.animateClose();
                } else if (mode == 1) {
                    dragBackImage.setVisibility(View.VISIBLE);
                } else {
                    dragBackImage.setVisibility(View.GONE);
                }
            }

        });
        FragmentTransaction f =
                getSupportFragmentManager().beginTransaction();
        f.add(R.id.layout_fragment, dictionaryFragment);
        f.commit();

        dragBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
     * Button 0 submits after the text check and a 30-second gap since the last successful post,
     * which submitIdea stores. Button 1 closes straight away when the editor is empty, and
     * otherwise asks first before discarding text and selection.
     */
    public final void setupIdeaDialog() {
        ideaDialog = new CustomDialogFragment();
        ideaDialog.setOnDialogClick(new BaseDialogFragment.OnDialogClick() {
            @Override
            public void onClick(int clickNum) {
                switch (clickNum) {
                    case 0:
                        if (!judgeUtils.isIdeaWrite(ideaDialog.getIdeaText())) {
                            return;
                        }

                        if (System.currentTimeMillis() - PersonPre.getLastTime() < 30000) {
                            showTipsText(getString(R.string.submit_time_need_over_30));
                            return;
                        }

                        submitIdea();
                        break;
                    case 1:
                        if (ideaDialog.isEditEmpty()) {
                            ideaDialog.dismiss();
                            clearSelection();
                            return;
                        }
                        DialogHelper.showEasyDialog(mContext, getString(R.string.idea_post_close_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ideaDialog.clearEdit();
                                ideaDialog.setBibleText("");
                                ideaDialog.dismiss();
                                clearSelection();
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * Shows cross-reference passages in the drag panel. Tapping the title opens the book catalog
     * in the preferred style, and the chosen passage comes back through onActivityResult 1034,
     * which calls this method again. Links inside the shown passages call it again as well.
     */
    public void showLinkEntity(BibleLinkEntity linkEntity) {

        dragTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                awaitingBookResult = true;
                switch (PersonPre.getHomeCatalogStyle()) {
                    case 0:
                        HomeCatalogClassicActivity.startCatalogWithFlag(activityRef, PersonPre.getReadingBibleId(), true);
                        break;
                    case 1:
                        HomeCatalogSingleHandActivity.launchWithBibleAndConfirm(activityRef, PersonPre.getReadingBibleId(), true);
                        break;
                    case 2:
                        HomeCatalogTraditionalActivity.launchWithConfirm(activityRef, PersonPre.getReadingBibleId(), true);
                        break;
                }
            }
        });
        dragLayout.setVisibility(View.VISIBLE);
        contentRecycler.setVisibility(View.VISIBLE);
        layoutFragment.setVisibility(View.GONE);
        linkAdapter = new BibleLinkAdapter(mContext, PersonPre.getReadingBibleId(), linkEntity.getDtos());
        linkAdapter.setClickListener(new BibleUiTools.BibleClickListener() {
            @Override
            public void onVerseClick(BibleReadEntity readBody, String url) {

            }

            @Override
            public void onVerseLongClick(BibleReadEntity readBody, String url) {

            }

            @Override
            public void onUnderlineClick(UnderlineEntity clickBody) {
                showDictionaryEntry(clickBody);
            }

            @Override
            public void onLinkClick(BibleLinkEntity entity) {
                showLinkEntity(entity);
            }
        });
        contentRecycler.setAdapter(linkAdapter);
        contentRecycler.setLayoutManager(new LinearLayoutManager(mContext));

        // "{{}}" markers are removed, and titles longer than 19 characters are cut. A 25-character
        // message shows its first 19 characters followed by "...".
        String t = linkEntity.getMsg().replace("{{}}", "");
        if (t.length() > 19) {
            dragTitle.setText(t.substring(0, 19) + "...");
        } else {
            dragTitle.setText(t);
        }
        dragShowAllText.setText(getText(R.string.show_all));

        dragShowAllText.setVisibility(View.VISIBLE);

    }

    /**
     * Opens the tapped underlined word in the chosen dictionary database, stored at
     * downDictionary/<name>.db. A name with no file clears the preference and offers the resource
     * manager. With no name set, the user is only offered the resource manager.
     */
    public final void showDictionaryEntry(UnderlineEntity underlineEntity) {
        dictionaryFragment.reset();
        dragTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title shows either the search-engine name or a dictionary name, so tapping
                // it opens the matching picker and closes the panel.
                if (dragTitle.getText().equals(PersonPre.getSearchEngine())) {
                    SearchEngineActivity.launch(mContext);
                } else {
                    ResourceManageActivity.launch(mContext, false, 2);
                }
                dragLayout.setVisibility(View.GONE);
                dictionaryFragment.reset();
            }
        });

        String path = DownloadUtils.downDictionary + "/" + PersonPre.getDictionaryRead() + ".db";
        File file = new File(path);
        if (!TextUtils.isEmpty(PersonPre.getDictionaryRead())) {
            if (!file.exists()) {
                DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        PersonPre.saveDictionaryRead("");
                        ResourceManageActivity.launch(mContext, false, 2);
                    }
                });
            } else {
                dragLayout.setVisibility(View.VISIBLE);
                dragShowAllText.setText(PersonPre.getSearchEngine());
                String dName = "";
                try {
                    dName = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dragTitle.setText(dName);
                contentRecycler.setVisibility(View.GONE);
                layoutFragment.setVisibility(View.VISIBLE);
                dictionaryFragment.search(underlineEntity.getBody());
            }
        } else {
            DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ResourceManageActivity.launch(mContext, false, 2);
                }
            });
        }
    }

    /**
     * Called after each verse tap. The action bar shows only while something is selected, and the
     * bottom button switches between "jump to" and "copy whole chapter".
     */
    public void updateActionButtons() {
        if (!selectedVerses.isEmpty()) {
            planDoLayout.setVisibility(View.VISIBLE);
            planAdapter.notifyDataSetChanged();
            jumpText.setCompoundDrawables(null, jumpDrawable, null, null);
            jumpText.setText(R.string.jump_to);
        } else {
            planDoLayout.setVisibility(View.GONE);
            jumpText.setCompoundDrawables(null, copyDrawable, null, null);
            jumpText.setText(R.string.copy);
        }
    }

    /**
     * Joins the selected texts in verse order, one per line, into the search box. The selection is
     * then cleared, so the text can be searched without the action bar.
     */
    public void showSearchPanel() {
        String searchStr = "";
        for (String vs : selectedVerses.keySet()) {
            searchStr += selectedVerses.get(vs) + "\n";
        }
        searchText.setText(searchStr);
        searchViewLayout.setVisibility(View.VISIBLE);
        clearSelection();
    }

    /**
     * Posts the dialog text as an idea on the selected verses. The user profile is parsed from
     * preferences on first use. Muted users (gag 1) are refused. The audit value computed from the
     * text decides which success tip is shown. The submit time is saved only on success, which
     * sets the 30-second limit.
     */
    public final void submitIdea() {
        if (selectedVerses.isEmpty()) {
            return;
        }
        List<Integer> integers = new ArrayList<>();
        int p = -1;
        for (String verse : selectedVerses.keySet()) {
            p = Integer.parseInt(verse.split("_")[0]);
            integers.add(Integer.parseInt(verse.split("_")[1]));
        }

        if (userDto == null) {
            try {
                userDto = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (userDto.getGag() == 1) {
            showTipsId(R.string.sorry_you_gag);
            clearSelection();
            return;
        }

        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("from", "1");

        firebaseUtils.doLogEvent("event_verse_thought_create");

        int audit = NumSetUtils.getAudit(ideaDialog.getIdeaText());

        UserHttpHelper.getInstace(this).postIdea(bibleId, planAdapter.getItem(p).getBookId(),
                planAdapter.getItem(p).getChapterId(), gson.toJson(integers),
                PersonPre.getUserID(), PersonPre.getUserToken(), readDao.getBibleName(bibleId),
                readDao.getBookName(bibleId, String.valueOf(planAdapter.getItem(p).getBookId())), ideaDialog.getIdeaText(),
                userDto.getNickName(), userDto.getIcon(), audit, PersonalPre.getIdentifyStatus() > 2 ? 1 : 0, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object rawResult, CommonResponse dto) {
                        PersonPre.saveLastTime(System.currentTimeMillis()); //保存本次提交时间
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

    /**
     * With no recorded songs for this chapter, it starts text-to-speech instead.
     */
    public final void refreshSpeedText() {
        readingInfo.setText(String.format("%s %s", currentVerseVoice.getAnamem(), NumSetUtils.speedText(psSpeed)));
        if (songList.isEmpty()) {
            speakList(speechBags);
        }
    }

    /**
     * songList is cleared and rebuilt on the calling thread. The pool task only posts back to the
     * UI thread to refresh the label.
     */
    public final void reloadSpeechInBackground() {
        songList.clear();
        initDefaultVoice();
        MyApp.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshSpeedText();
                    }
                });
            }
        });
    }

    /**
     * Builds the translation chooser popup. Adding a translation opens the resource manager with
     * request 1008, and a 2009 result reloads the list. The back-to-top button also lives in this
     * popup.
     */
    public final void setupTransPopup() {
        popupWindows = new PopupWindows(this);
        View view = popupWindows.initPopupWindow(R.layout.pop_trans_choose);
        SkinManager.getInstance().injectSkin(view);
        TextView retrieveTextView = (TextView) view.findViewById(R.id.add_bible);
        retrieveTextView.setText(R.string.add_bible_book);
        retrieveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResourceManageActivity.launchForResult(mContext, false, 0, 1008);
                popupWindows.dismiss();
            }
        });
        view.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindows.dismiss();
            }
        });

        backToTopText = (TextView) view.findViewById(R.id.tv_top);
        backToTopText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToTopText.setVisibility(View.GONE);
                planRecycler.scrollToPosition(0);
                popupWindows.dismiss();
            }
        });

        backToTopText.setVisibility(View.GONE);
        transList = (ListView) view.findViewById(R.id.trans_choose_list);
        transList.setDivider(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light));
        transList.setDividerHeight(DensityUtil.dip2px(0.4f));
        transAdapter = new TransChooseAdapter(this);
        transList.setAdapter(transAdapter);
        transAdapter.setSelectedId(bibleId);

        transList.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switching translation stops any playback and resets playIndex. It then reloads
                // metadata, book names, voices and the plan rows. buildVoiceList runs before
                // loadSpeechData so the songs are built for the new voice.
                bibleId = transAdapter.getValue(position).getId();
                PersonPre.saveReadingPlanBibleId(bibleId);
                hasSummary = readDao.hasSum(bibleId);
                isNc = readDao.isNc(bibleId);
                bibleSum = readDao.getBibleSum(bibleId);
                loadTypeface();

                transAdapter.setSelectedId(bibleId);
                bookNames.clear();

                readingId = "";
                if (!stopped) {
                    aiSpeakPlan.stop();
                    StarrySky.with().stopMusic();
                    planInfoLayout.setVisibility(View.GONE);
                    playIndex = 0;
                    playText.setSelected(false);
                    playImage.setSelected(false);
                    stopped = true;
                }
                clearSelection();
                bookNames.addAll(readDao.getAllBookName(bibleId));

                buildVoiceList();
                try {
                    dataTools.setBibleId(bibleId);
                    List<PlanReadDto> list = dataTools.getPlanReads();
                    planAdapter.setData(list);
                    planReadList = planAdapter.getData();
                    loadSpeechData();
                    planAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                popupWindows.dismiss();
            }
        });
        loadTranslations();
    }

    /**
     * Fills the chooser and makes sure bibleId is one of the listed translations, switching to the
     * first one if not. An empty list makes get(0) throw, which the outer catch absorbs.
     */
    public final void loadTranslations() {
        try {
            List<BibleV2ItemDto> dtos = new BibleTranslateDataTools().getTranslationBibles();
            transAdapter.setList(dtos);
            boolean change = false;
            for (BibleV2ItemDto item : dtos) {
                if (item.getId().equals(bibleId)) {
                    change = true;
                }
            }

            if (!change) {
                bibleId = dtos.get(0).getId();
                hasSummary = readDao.hasSum(bibleId);
                isNc = readDao.isNc(bibleId);
                bibleSum = readDao.getBibleSum(bibleId);
                loadTypeface();

                transAdapter.setSelectedId(bibleId);

                bookNames.clear();

                readingId = "";
                if (!stopped) {
                    aiSpeakPlan.stop();
                    playIndex = 0;
                    StarrySky.with().stopMusic();
                    planInfoLayout.setVisibility(View.GONE);
                    playText.setSelected(false);
                    playImage.setSelected(false);
                    stopped = true;
                }
                clearSelection();
                bookNames.addAll(readDao.getAllBookName(bibleId));
                buildVoiceList();

                try {
                    planAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            LinearLayout.LayoutParams layoutParams;
            // More than three translations get a fixed 171 dp list that scrolls, and fewer wrap
            // their content.
            if (dtos.size() > 3) {
                layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(171));
            } else {
                layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            transList.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the font registered for the current translation. fillData uses it only for languages
     * accepted by JudgeUtils.isInLanguage.
     */
    public final void loadTypeface() {
        typeface = null;
        typeface = BibleTTfTools.loadTypeface(bibleSum.getBibleId());
    }

    public final void setupScrollListener() {
        // After one second, if the list cannot scroll down (the chapter fits on screen), it shows
        // the finish area, with the login-dependent label when the end was already reached.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!planRecycler.canScrollVertically(1)) {
                            if (reachedEnd == false) {
                                completeContainer.setVisibility(View.VISIBLE);
                                planAdapter.notifyDataSetChanged();
                            } else if (!cardShown) {
                                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                                    completeButton.setText(getString(R.string.today_has_card));
                                } else {
                                    completeButton.setText(getString(R.string.you_can_card_after_login));
                                }
                                completeContainer.setVisibility(View.VISIBLE);
                                completeButton.setBackgroundResource(R.color.transparent);
                                planAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        }, 1000);

        planRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                int s = 1;
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    scrolling = true;
                } else {
                    scrolling = false;
                }

                if (recyclerView.getLayoutManager() != null) {
                    // The scroll state is saved on every state change, so restoreScrollPosition
                    // has a recent position.
                    saveScrollState();
                }


                // Reaching the bottom marks every row as seen.
                if (!planRecycler.canScrollVertically(1)) {
                    lastVisiblePosition = planAdapter.getData().size() - 1;
                    if (reachedEnd == true && !cardShown) {
                        completeContainer.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                            completeButton.setText(getString(R.string.today_has_card));
                        } else {
                            completeButton.setText(getString(R.string.you_can_card_after_login));
                        }
                        completeButton.setBackgroundResource(R.color.transparent);
                    }
                }

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!planRecycler.canScrollVertically(-1)) {
                        backToTopText.setVisibility(View.GONE);
                    } else {
                        backToTopText.setVisibility(View.VISIBLE);
                    }

                    if (!reachedEnd && lastVisiblePosition < layoutManager.findLastVisibleItemPosition() - 1) {
                        lastVisiblePosition = layoutManager.findLastVisibleItemPosition() - 1;
                    }

                    // When the user settles on a different row while playback is marked active but
                    // nothing is currently sounding, playback restarts from the first visible row.
                    if (playIndex != layoutManager.findFirstVisibleItemPosition()) {//如果是不同就跳转,如果是相同就继续听
                        //没在播放什么都不干
                        if (!playImage.isSelected()) {
                            return;
                        } else {
                            if (batchPlaying) {
                                return;
                            }

                            if (scrolling) {
                                return;
                            }
                            //判断是否正在听
                            if (aiSpeakPlan.isSpeaking()) {
                                return;
                            }
                            if (StarrySky.with().getPlayList().isEmpty()) {
                                return;
                            }
                            if (StarrySky.with().isPlaying()) {
                                return;
                            }
                            if (getString(R.string.alto_play).equals(currentVerseVoice.getAname())) {
                                aiSpeakPlan.stop();
                                readingId = "";
                                planAdapter.notifyDataSetChanged();
                                playIndex = layoutManager.findFirstVisibleItemPosition();
                                if (playIndex == -1) {
                                    return;
                                }

                                speechBags.clear();
                                initDefaultVoice();
                                speakList(speechBags);
                            } else {
                                StarrySky.with().stopMusic();
                                readingId = "";
                                planAdapter.notifyDataSetChanged();
                                playIndex = layoutManager.findFirstVisibleItemPosition();
                                if (playIndex == -1) {
                                    return;
                                }
                                PlanReadDto planReadDto = planAdapter.getItem(playIndex);
                                if (planReadDto.getVerseIds() != null && !planReadDto.getVerseIds().isEmpty()) {
                                    Collections.sort(planReadDto.getVerseIds());
                                    // Recorded playback starts at the row's smallest verse, or
                                    // verse 1 when the row lists none. Ids [5,3,4] sort to start
                                    // key "readPosition_3".
                                    s = (Integer) planReadDto.getVerseIds().get(0);
                                }
                                audioTools.playWithListener(planReadDto.getReadPosition() + "_" + s);
                                audioTools.setSpeed(psSpeed);
                            }
                        }
                    }
                }
            }


            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Adds up vertical movement since creation.
                scrollY += dy;
                LinearLayoutManager layoutManager =
                        (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItemPosition =
                        layoutManager.findFirstVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();

                int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
            }

        });

        planAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {

            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {

            }

        });
        // A one-time listener restores the saved position after the first layout. It removes
        // itself, so later layouts do not snap the list back.
        planRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                restoreScrollPosition();
                planRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Rebuilds both playback sources: recorded songs for the current voice, and text-to-speech
     * bags for the current translation.
     */
    public final void loadSpeechData() {
        songList = dataTools.buildVoiceSongs(currentVerseVoice);
        speechBags = dataTools.buildSpeechBags(bibleId);
    }

    /**
     * When the current voice has no songs, it switches to the first voice whose aname is the
     * speech label and shows the speech speed.
     */
    public final void initDefaultVoice() {
        loadSpeechData();
        if (songList.isEmpty()) {
            //没有音频时改用语音朗读
            int aiIndex = -1;
            for (int j = 0; j < voicePopup.getAllData().size(); j++) {
                if (aiIndex == -1 && getString(R.string.alto_play).equals(voicePopup.getValue(j).getAname())) {
                    aiIndex = j;
                }
            }
            currentVerseVoice = voicePopup.getValue(aiIndex);
            voicePopup.setDataSelect(aiIndex);
            voicePopup.setSpeed(NumSetUtils.speedText(aiSpeed));
            if (getString(R.string.alto_play).equals(currentVerseVoice.getAname())) {
                voicePopup.setSpeed(NumSetUtils.speedText(aiSpeed));
            } else {
                voicePopup.setSpeed(NumSetUtils.speedText(psSpeed));
            }
        }
    }


    /**
     * Called in onCreate and onDestroy. Players are stopped only once playback was started here.
     * The listener tag is always removed and notifications re-enabled.
     */
    public final void releasePlayers() {
        if (playing) {
            StarrySky.with().stopMusic();
            if (aiSpeakPlan.isSpeaking()) {
                aiSpeakPlan.stop();
                aiSpeakPlan.releaseSpeech();
            }
        }
        StarrySky.with().removePlayerEventListener("StartReadTodayThemeActivity");
        StarrySky.setIsOpenNotification(true);
    }

    /**
     * The speed is applied before the batch starts, so the first verse already plays at the chosen
     * rate. stopped is cleared so the next toggle pauses rather than restarts.
     */
    public final void speakList(List<SpeechSynthesizeBag> speechBags) {// 开始批量
        aiSpeakPlan.changeAiSpeed(NumSetUtils.speedChange(aiSpeed));
        aiSpeakPlan.batchSpeak(speechBags);
        playImage.setSelected(true);
        playText.setSelected(true);
        planInfoLayout.setVisibility(View.VISIBLE);
        readingInfo.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(aiSpeed)));
        stopped = false;
    }

    public final void togglePlay() {
        // The start verse comes from the first selected key in verse order. The unordered keys are
        // used, sorted as strings, only when the map is empty, and "p_s_i" is reduced to "p_s".
        List<String> strings = new ArrayList<>(selectedVerses.keySet());
        if (strings.isEmpty() && !selectedKeys.isEmpty()) {
            strings = new ArrayList<>(selectedKeys);
            Collections.sort(strings);

        }
        String p = "";
        if (!strings.isEmpty()) {
            String key = strings.get(0);
            if (!TextUtils.isEmpty(key)) {
                p = Integer.parseInt(key.split("_")[0]) + "_" + Integer.parseInt(key.split("_")[1]);
            }
        }

        // For speech, a tap while playing pauses and clears the highlight. Otherwise it sets the
        // start id, then either rebuilds from the first visible row when stopped or resumes.
        if (getString(R.string.alto_play).equals(currentVerseVoice.getAname())) {
            if (playText.isSelected()) {
                aiSpeakPlan.pause(playingSongId);
                playText.setSelected(false);
                playImage.setSelected(false);
                planInfoLayout.setVisibility(View.GONE);
                readingId = "";
                planAdapter.notifyDataSetChanged();
            } else {
                //判断是否显示完成控件
                if (!planRecycler.canScrollVertically(1)) {
                    if (reachedEnd == false) {
                        completeContainer.setVisibility(View.VISIBLE);
                    } else if (!cardShown) {
                        completeContainer.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                            completeButton.setText(getString(R.string.today_has_card));
                        } else {
                            completeButton.setText(getString(R.string.you_can_card_after_login));
                        }
                        completeButton.setBackgroundResource(R.color.transparent);

                    }
                }
                if (!TextUtils.isEmpty(p)) {
                    aiSpeakPlan.setStartID(p);
                } else {
                    aiSpeakPlan.setStartID("");
                }
                if (stopped) {
                    playIndex = layoutManager.findFirstVisibleItemPosition();
                    speechBags.clear();
                    initDefaultVoice();
                    speakList(speechBags);
                } else {
                    aiSpeakPlan.resume();
                    playText.setSelected(true);
                    planInfoLayout.setVisibility(View.VISIBLE);
                    playImage.setSelected(true);
                }
            }
            playing = true;
        } else {
            // For recorded audio, pausing keeps readingId in pausedReadingId. A fresh start plays
            // the song list from the selected verse or the first song. A resume jumps to the
            // selected verse if there is one, and otherwise continues where it left off.
            if (playText.isSelected()) {
                StarrySky.with().pauseMusic();
                playText.setSelected(false);
                playImage.setSelected(false);
                planInfoLayout.setVisibility(View.GONE);
                pausedReadingId = readingId;
                readingId = "";
                planAdapter.notifyDataSetChanged();
            } else {
                if (!planRecycler.canScrollVertically(1)) {
                    if (reachedEnd == false) {
                        completeContainer.setVisibility(View.VISIBLE);
                    } else if (!cardShown) {
                        completeContainer.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                            completeButton.setText(getString(R.string.today_has_card));
                        } else {
                            completeButton.setText(getString(R.string.you_can_card_after_login));
                        }
                        completeButton.setBackgroundResource(R.color.transparent);

                    }
                }
                if (stopped) {
                    playIndex = layoutManager.findFirstVisibleItemPosition();
                    String id = songList.get(0).getSongId();
                    String s = !TextUtils.isEmpty(p) ? p : id;
                    audioTools.playSongs(songList, s);
                    audioTools.setSpeed(psSpeed);
                    if (voicePopup.isLoop()) {
                        StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_NONE, true);
                    } else {
                        StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_NONE, false);
                    }
                    playImage.setSelected(true);
                    playText.setSelected(true);
                    planInfoLayout.setVisibility(View.VISIBLE);
                    playing = true;
                    stopped = false;
                    readingInfo.setText(String.format("%s %s", currentVerseVoice.getAnamem(), NumSetUtils.speedText(psSpeed)));
                } else {
                    if (TextUtils.isEmpty(p)) {
                        StarrySky.with().restoreMusic();
                    } else {
                        StarrySky.with().playMusicById(p);
                    }
                    if (!TextUtils.isEmpty(pausedReadingId)) {
                        readingId = pausedReadingId;
                        planAdapter.notifyDataSetChanged();
                        pausedReadingId = "";
                    }
                    playText.setSelected(true);
                    planInfoLayout.setVisibility(View.VISIBLE);
                    playImage.setSelected(true);
                }
            }
        }
    }

    /**
     * Scrolls to a verse only while something is being read and the user is not scrolling. When
     * the row is not first on screen, the list jumps to it and the verse offset is applied 100 ms
     * later, once the row's views exist.
     */
    public final void scrollToVerse(int p, int s) {
        Logger.d("scrollTo", "p:" + p + ",s:" + s);
        if (TextUtils.isEmpty(readingId)) {
            return;
        }
        if (scrolling) { //如果在滚动中,我不管就好了
            return;
        }
        if (layoutManager.findFirstVisibleItemPosition() != p) {
            //如果不是同一页面,先滚到该页面,再做跳转
            planRecycler.scrollToPosition(p);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToVerseOffset(p, s);
                }
            }, 100);
        } else {
            scrollToVerseOffset(p, s);
        }
    }

    /**
     * A negative position means nothing was saved, so no scroll happens.
     */
    public final void restoreScrollPosition() {
        if (planRecycler.getLayoutManager() == null) return;
        if (scrollPosition >= 0) {
            ((LinearLayoutManager) planRecycler.getLayoutManager()).scrollToPositionWithOffset(scrollPosition, scrollOffset);
        }
    }

    /**
     * Puts verse s at the top of row p. It reads the y of the verse's view inside the row and
     * scrolls with that as a negative offset. For s = 4 and a fourth child at y 300, the offset is
     * -300. If the row is not laid out, nothing happens.
     */
    public final void scrollToVerseOffset(int p, int s) {
        try {
            if (planRecycler == null) return;
            if (planRecycler.findViewHolderForAdapterPosition(p) != null && planRecycler.findViewHolderForAdapterPosition(p).itemView != null && planRecycler.findViewHolderForAdapterPosition(p).itemView instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) planRecycler.findViewHolderForAdapterPosition(p).itemView;
                //第三个子视图是正文容器
                if (linearLayout.getChildAt(2) != null) {
                    LinearLayout mainShow = (LinearLayout) linearLayout.getChildAt(2);
                    int y = (int) (s < 2 ? mainShow.getChildAt(0).getY() : mainShow.getChildAt(s - 1).getY());
                    layoutManager.scrollToPositionWithOffset(p, -y);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param p                   位置
     * @param s                   经文
     * @param verseIndexInAdapter 经文在列表中的下标
     */
    public final void toggleVerseSelection(int p, Integer s, Integer verseIndexInAdapter, String verse) {
        // selectedVerseIds is toggled by verse number only, separately from the keyed map.
        if (selectedVerseIds.contains(s)) {
            selectedVerseIds.remove(s);
        } else {
            selectedVerseIds.add(s);
        }

        // The selection is kept within one row. Tapping a verse in another row clears the map and
        // redraws the old row before adding the new key.
        if (selectedVerses.isEmpty()) {
            selectedVerses.put(p + "_" + s + "_" + verseIndexInAdapter, verse);
            selectedKeys.add(p + "_" + s + "_" + verseIndexInAdapter);
            planAdapter.notifyItemChanged(p);
        } else {

            int recordPosition = -1;
            for (String key : selectedVerses.keySet()) {
                recordPosition = Integer.parseInt(key.split("_")[0]);
                break; // 只需要第一个键
            }

            if (recordPosition != p) {
                selectedVerses.clear();
                planAdapter.notifyItemChanged(recordPosition);
                selectedVerses.put(p + "_" + s + "_" + verseIndexInAdapter, verse);
                selectedKeys.add(p + "_" + s + "_" + verseIndexInAdapter);
                planAdapter.notifyItemChanged(p);
            } else {
                if (selectedVerses.containsKey(p + "_" + s + "_" + verseIndexInAdapter)) {
                    selectedVerses.remove(p + "_" + s + "_" + verseIndexInAdapter);
                    selectedKeys.remove(p + "_" + s + "_" + verseIndexInAdapter);
                } else {

                    selectedVerses.put(p + "_" + s + "_" + verseIndexInAdapter, verse);
                    selectedKeys.add(p + "_" + s + "_" + verseIndexInAdapter);
                }
                planAdapter.notifyItemChanged(p);
            }
        }
        // If the selected verses already have highlights, the mark button turns into "clear", and
        // bible_mark then deletes instead of adds.
        if (highLightDao.hasData(planAdapter.getItem(p).getBookId(), planAdapter.getItem(p).getChapterId(), selectedVerseIds, bibleId)) {
            bibleMarkText.setText(getString(R.string.clear));
        } else {
            bibleMarkText.setText(getString(R.string.book_draw));
        }
    }

    /**
     * Logged-in version of highlighting. Keys are prefixed with "userId&" both locally and on the
     * server. Removal deletes locally and sends the id list. Adding saves local LabelDto rows and
     * uploads FavorDto rows dated with the current Unix time. The server callbacks do nothing and
     * hide the progress indicator.
     */
    public final void syncFavors(int p) {
        String bookName = readDao.getBookName(bibleId, "" + planAdapter.getItem(p).getBookId());
        String userId = PersonPre.getUserID();
        Collections.sort(selectedVerseIds);
        //批量删除已经有的
        if (bibleMarkText.getText().toString().equals(getString(R.string.clear))) {
            List<String> ids = new ArrayList<>();
            for (Integer verse : selectedVerseIds) {
                ids.add(userId + "&" + buildFavorKey(verse, planAdapter.getItem(p).getChapterId(), planAdapter.getItem(p).getBookId(), bibleId));
                highLightDao.deleteHigh(userId + "&" + buildFavorKey(verse, planAdapter.getItem(p).getChapterId(), planAdapter.getItem(p).getBookId(), bibleId));
            }
            UserHttpHelper.getInstace(this).deleteFavor(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(ids), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onError(Throwable e, boolean isOnCallback) {
                }

                @Override
                public void onResultFail(Object rawResult, CommonResponse response) {
                }

                @Override
                public void onResultSuccess(Object rawResult, CommonResponse response) {
                }

            });
        } else { //增加一批
            List<FavorDto> favors = new ArrayList<>();
            long currentDate = DateStampUtils.getUnixTimeByCalendar();
            String bibleName = readDao.getBibleName(bibleId);
            for (Integer verse : selectedVerseIds) {
                FavorDto dto = new FavorDto(userId + "&" + buildFavorKey(verse, planAdapter.getItem(p).getChapterId(), planAdapter.getItem(p).getBookId(), bibleId), bibleId, bibleName, bookName, currentDate);
                favors.add(dto);

                LabelDto dto1 = new LabelDto(userId + "&" + buildFavorKey(verse, planAdapter.getItem(p).getChapterId(), planAdapter.getItem(p).getBookId(), bibleId), bibleId, bibleName, planAdapter.getItem(p).getBookId(), bookName,
                        planAdapter.getItem(p).getChapterId(), verse, System.currentTimeMillis(), PersonPre.getUserID());
                highLightDao.addHigh(dto1);
            }
            UserHttpHelper.getInstace(this).addFavorMore(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(favors), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object rawResult, CommonResponse response) {
                }

            });

        }
    }

    /**
     * Uploads bookmarks already saved locally. Failures are ignored and no progress indicator is
     * shown.
     */
    public final void uploadLabels(List<LabelDto> dtoList) {
        UserHttpHelper.getInstace(this).addLabelList(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(dtoList), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
            }

            @Override
            public void onResultFail(Object rawResult, CommonResponse response) {
            }

            @Override
            public void onResultSuccess(Object rawResult, CommonResponse response) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 1008 is the request used by the add-translation button, and result 2009 reloads the
            // translation list.
            case 1008:
                if (resultCode == 2009) {
                    loadTranslations();
                }
                break;
            case 1016:
                switch (resultCode) {
                    case 2017:
                        if (data != null) {
                            String appNoteId = data.getStringExtra("appNoteId");
                            NotePreviewActivity.startNotePreview(this, appNoteId);
                        }
                        break;
                    case 2018:
                        if (data != null) {
                            String malId = data.getStringExtra("appNoteId");
                            NotePreviewActivity.startNotePreview(this, malId);
                        }
                        break;
                    case 2023:
                        if (data != null) {
                            MyBibleNoteActivity.startForNote(this, data.getStringExtra("note_change_id"));
                        }
                        break;
                }
                break;
            case 1021:

                // Restarts the batch with the existing speech bags.
                aiSpeakPlan.batchSpeak(speechBags);
                break;
            case 1034:
                // Turns the catalog's result into a link entity for the drag panel. It uses a list
                // of chosen ranges when present, and otherwise a single book, chapter and verse
                // list.
                if (awaitingBookResult) {
                    awaitingBookResult = false;
                    try {
                        String chooseListO = data.getStringExtra("BIBLE_VIPhome_book_result_list");
                        List<BibleGetContentDto> dtoList = new ArrayList<>();
                        BibleLinkEntity linkEntity = new BibleLinkEntity();
                        if (!TextUtils.isEmpty(chooseListO)) {
                            List<CommonChooseDto> chooseDtos = Tools.getJson2ArrayList(chooseListO, new TypeToken<List<CommonChooseDto>>() {

                            }.getType());
                            for (CommonChooseDto chooseDto : chooseDtos) {
                                BibleGetContentDto contentDto = Tools.doChooseDtoToBibleDto(chooseDto);
                                String simpleChoose = Tools.doChooseDtoToResult(chooseDto);
                                String bookShaName = readDao.getBookNameAdapter(PersonPre.getReadingBibleId(), "" + chooseDto.getBid());
                                String tura = Tools.getChooseMsg(linkEntity.getMsg(), simpleChoose, bookShaName, chooseDto);
                                linkEntity.setMsg(tura);
                                dtoList.add(contentDto);
                            }
                        } else {
                            int bid = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                            int cid = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                            ArrayList<Integer> list = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                            BibleGetContentDto getContentDto = new BibleGetContentDto();
                            getContentDto.setB(bid);
                            getContentDto.setC(cid);
                            Collections.sort(list);
                            //0:起始,1:连续中,2:最后一个
                            int index = 0;
                            String vv = "";
                            for (int i = 0; i < list.size(); i++) {

                                if (i == list.size() - 1) {
                                    index = 2;
                                }

                                if (index == 0) {
                                    if (list.get(i + 1) == list.get(i) + 1) {
                                        vv += Integer.toString(list.get(i));
                                        vv += "-";
                                        index = 1;
                                    } else {
                                        vv += Integer.toString(list.get(i));
                                        vv += ",";
                                    }
                                } else if (index == 1) {
                                    if (list.get(i + 1) != list.get(i) + 1) {
                                        vv += Integer.toString(list.get(i));
                                        vv += ",";
                                        index = 0;
                                    }
                                } else {
                                    vv += Integer.toString(list.get(i));
                                }

                            }

                            String re = gson.toJson(list);
                            getContentDto.setV("[-1]".equals(re) ? "0" : re);

                            dtoList.add(getContentDto);
                            String bn = readDao.getBookNameAdapter(PersonPre.getReadingBibleId(), "" + bid);
                            if (TextUtils.isEmpty(vv)) {
                                linkEntity.setMsg(bn + cid);
                            } else {
                                linkEntity.setMsg(bn + cid + ":" + vv);
                            }
                        }

                        linkEntity.setDtos(dtoList);
                        showLinkEntity(linkEntity);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1078:
                // The bags are cleared so initDefaultVoice, through loadSpeechData, rebuilds them
                // before speaking starts.
                speechBags.clear();
                if (speechBags.isEmpty()) {
                    initDefaultVoice();
                }
                speakList(speechBags);
                playImage.setSelected(true);
                playText.setSelected(true);

                break;

        }
    }

    /**
     * Pauses, changes the rate, then resumes, so the new rate takes effect mid-chapter.
     */
    public final void applyAiSpeedChange() {
        aiSpeakPlan.pause(playingSongId);
        aiSpeakPlan.changeAiSpeed(NumSetUtils.speedChange(aiSpeed));
        aiSpeakPlan.resume();
        readingInfo.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(aiSpeed)));
    }

    /**
     * Same pause and resume without a rate change. buildVoiceList uses it when the restored voice
     * is text-to-speech.
     */
    public final void resumeAiSpeech() {
        aiSpeakPlan.pause(playingSongId);
        aiSpeakPlan.resume();
        readingInfo.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(aiSpeed)));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation; //获取屏幕方向
    }


    /**
     * Resets all three selection collections together, so togglePlay and the action handlers
     * cannot see a stale selection.
     */
    public final void clearSelection() {
        selectedVerses.clear();
        selectedKeys.clear();
        selectedVerseIds.clear();
        planDoLayout.setVisibility(View.GONE);
        planAdapter.notifyDataSetChanged();
        updateActionButtons();
    }


    /**
     * NC translations store AES-encoded verse text that is decoded first. Both paths then pass
     * through changeGodText.
     */
    public final String processVerseText(String body) {
        if (isNc) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(body));
        } else {
            return TextChangeUtils.changeGodText(body);
        }
    }

    /**
     * Loads the recorded-voice catalog. A version other than -1 means a cached JSON file is
     * expected; a missing or unreadable file resets the version to -1 and deletes the file. The
     * server is then asked with the current version, and a newer response replaces both the file
     * and the in-memory list.
     */
    public final void syncBibleAnnotations() {
        if (PersonPre.getVerseVoiceListVersion() != -1L) {
            File file = new File(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
            if (!file.exists()) {
                PersonPre.saveVerseVoiceListVersion(-1L);
            } else {
                String json = FileUtil.readTxtFile(file);
                try {
                    verseVoiceList.clear();
                    verseVoiceList.addAll(Arrays.asList(gson.fromJson(json, VerseVoiceDto[].class)));
                    buildVoiceList();
                } catch (Exception e) {
                    PersonPre.saveVerseVoiceListVersion(-1L);
                    DownloadUtils.deleteFile(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
                    e.printStackTrace();
                }
            }
        }
        UserHttpHelper.getInstace(this).audioVerseItem(PersonPre.getVerseVoiceListVersion(), new BaseHttpCallBack<VerseVoiceResponse>(VerseVoiceResponse.class, this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object rawResult, VerseVoiceResponse response) {
                if (response.getData() != null && response.getData().getVersion() > PersonPre.getVerseVoiceListVersion()) {
                    PersonPre.saveVerseVoiceListVersion(response.getData().getVersion());
                    if (new File(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json").exists()) {
                        DownloadUtils.deleteFile(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
                    }
                    FileUtil.saveLargeTxt(gson.toJson(response.getData().getItem()), "/verse_voice_data_save.json");
                    verseVoiceList.clear();
                    verseVoiceList.addAll(response.getData().getItem());
                    Collections.sort(verseVoiceList);
                    buildVoiceList();
                }
            }
        });
    }

    /**
     * Keeps voices whose tid equals the current bibleId, plus bible_cuv_simple voices when the
     * current translation is bible_cuvs_simple. The result is sorted by VerseVoiceDto's natural
     * order.
     */
    public final List<VerseVoiceDto> filterVoicesByBible(List<VerseVoiceDto> voices) {
        List<VerseVoiceDto> result = new ArrayList<>();
        for (VerseVoiceDto voice : voices) {
            if (voice.getTid().equals(bibleId)) {
                result.add(voice);
                continue;
            }
            if ("bible_cuvs_simple".equals(bibleId) && voice.getTid().equals("bible_cuv_simple")) {
                result.add(voice);
            }
        }
        Collections.sort(result);
        return result;
    }


    /**
     * Chapter 0 is shown with the introduction label instead of a number.
     */
    public final String chapterTitle(int chapterId) {
        if (chapterId == 0) {
            return getString(R.string.introduce);
        } else {
            return getString(R.string.chapter_name, chapterId);
        }
    }

    /**
     * Binds one row per plan item: a "BookName chapter" title and one TextView per verse inside
     * the main container. The row's verse views are built again on every bind.
     */
    public class PlanReadAdapter extends BGARecyclerViewAdapter<PlanReadDto> {
        public BibleUiTools bibleUiTools;

        public PlanReadAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_plan_read);
            bibleUiTools = new BibleUiTools(activityRef, bibleId);
        }

        @Override
        public void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            super.setItemChildListener(helper, viewType);
        }

        @Override
        public void fillData(final BGAViewHolderHelper helper, final int position, final PlanReadDto itemData) {
            // The single BibleUiTools instance has its listener replaced on every bind.
            bibleUiTools.setClickListener(new BibleUiTools.BibleClickListener() {
                @Override
                public void onVerseClick(BibleReadEntity readBody, String url) {

                }

                @Override
                public void onVerseLongClick(BibleReadEntity readBody, String url) {

                }

                @Override
                public void onUnderlineClick(UnderlineEntity clickBody) {
                    showDictionaryEntry(clickBody);
                }

                @Override
                public void onLinkClick(BibleLinkEntity entity) {
                    showLinkEntity(entity);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = DensityUtil.dip2px(PersonPre.getLeftRightSpace() + 10);
            params.rightMargin = DensityUtil.dip2px(PersonPre.getLeftRightSpace() + 10);
            params.topMargin = DensityUtil.dip2px(5);

            TextView orialText = helper.getTextView(R.id.read_title);
            View bottomShow = helper.getView(R.id.bottom_show);
            LinearLayout mainContainer = (LinearLayout) helper.getView(R.id.read_main_container);

            orialText.setLayoutParams(params);
            mainContainer.setLayoutParams(params);

            int textSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
            List<BibleReadEntity> bodyList = readDao.getBibleReadChatEntity(bibleId, itemData.getBookId(), itemData.getChapterId());

            // The bottom spacer shows only on the last row.
            if (position == this.mData.size() - 1) {
                bottomShow.setVisibility(View.VISIBLE);
            } else {
                bottomShow.setVisibility(View.GONE);
            }

            orialText.setTextSize(textSize + 2);
            orialText.setTextColor(getVerseTextColor());

            // bookNames is indexed by bookId - 1, so it must be reloaded whenever the translation
            // changes.
            orialText.setText(String.format("%s %s", bookNames.get(itemData.getBookId() - 1), String.valueOf(itemData.getChapterId())));

            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params1.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, 0);
            mainContainer.removeAllViews();
            // When the row lists verse ids, only those verses are shown, read from the chapter
            // list at verseId - 1. Otherwise all verses are shown, numbered i + 1.
            if (itemData.getVerseIds() != null && !itemData.getVerseIds().isEmpty()) {
                for (int j = 0; j < itemData.getVerseIds().size(); j++) {
                    TextView textView = new TextView(mContext);
                    textView.setTextColor(getVerseTextColor());

                    textView.setLayoutParams(params1);
                    textView.setTextSize(textSize);
                    if (typeface != null && JudgeUtils.isInLanguage(bibleSum.getLanguage())) {
                        textView.setTypeface(typeface, textBold ? Typeface.BOLD : Typeface.NORMAL);
                    } else {
                        textView.setTypeface(textBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                    }

                    textView.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1f);
                    int j0 = (Integer) itemData.getVerseIds().get(j);
                    // A verse id beyond the chapter length stops the row at that point, and later
                    // ids in the list are not shown.
                    if (bodyList.size() < (Integer) itemData.getVerseIds().get(j)) {
                        return;
                    }
                    BibleReadEntity body = bodyList.get((Integer) itemData.getVerseIds().get(j) - 1);//去读取
                    final String realTxt = processVerseText(body.getTxt());
                    String k = itemData.getReadPosition() + "_" + j0;
                    int finalJ = j;
                    textView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (PersonPre.getPressToSearch()) {
                                toggleVerseSelection(position, j0, finalJ, realTxt);

                                showSearchPanel();
                            }
                            return true;
                        }
                    });


                    List<NewBibleTextEntity> textEntities = Tools.getJson2ArrayList(body.getContent(), new TypeToken<List<NewBibleTextEntity>>() {

                    }.getType());

                    // A verse is tinted when selected or being read. The two-part lookup matches
                    // stored three-part keys because the map's comparator checks only the verse
                    // field.
                    boolean checkSelect = selectedVerses.containsKey(position + "_" + j0) || k.equals(readingId);


                    textView.append(bibleUiTools.buildSpansWithListener(body, textEntities, false, checkSelect, new BibleUiTools.BibleClickListener() {
                        @Override
                        public void onVerseClick(BibleReadEntity readBody, String url) {
                            toggleVerseSelection(position, j0, finalJ, realTxt);
                            updateActionButtons();

                        }

                        @Override
                        public void onVerseLongClick(BibleReadEntity readBody, String url) {
                            if (PersonPre.getPressToSearch()) {

                                toggleVerseSelection(position, j0, finalJ, realTxt);

                                showSearchPanel();
                            }
                        }

                        @Override
                        public void onUnderlineClick(UnderlineEntity clickBody) {
                            showDictionaryEntry(clickBody);

                        }

                        @Override
                        public void onLinkClick(BibleLinkEntity entity) {
                            showLinkEntity(entity);
                        }

                    }));


                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    mainContainer.addView(textView);

                }
                return;
            }

            for (int i = 0; i < bodyList.size(); i++) {
                BibleReadEntity body = bodyList.get(i);
                TextView textView = new TextView(mContext);
                textView.setTextColor(getVerseTextColor());
                textView.setTextSize(textSize);
                if (typeface != null && JudgeUtils.isInLanguage(bibleSum.getLanguage())) {
                    textView.setTypeface(typeface, textBold ? Typeface.BOLD : Typeface.NORMAL);
                } else {
                    textView.setTypeface(textBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                }
                textView.setLayoutParams(params1);
                textView.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1f);
                final String realTxt = processVerseText(body.getTxt());


                String k = itemData.getReadPosition() + "_" + (i + 1);

                int finalI = i;
                textView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (PersonPre.getPressToSearch()) {
                            toggleVerseSelection(position, finalI + 1, finalI, realTxt);

                            showSearchPanel();
                        }
                        return true;
                    }
                });

                List<NewBibleTextEntity> textEntities = Tools.getJson2ArrayList(body.getContent(), new TypeToken<List<NewBibleTextEntity>>() {

                }.getType());


                boolean checkSelect = selectedVerses.containsKey(position + "_" + (i + 1)) || k.equals(readingId);

                int finalI1 = i;
                textView.append(bibleUiTools.buildSpansWithListener(body, textEntities, false, checkSelect, new BibleUiTools.BibleClickListener() {
                    @Override
                    public void onVerseClick(BibleReadEntity readBody, String url) {
                        toggleVerseSelection(position, finalI1 + 1, finalI1, realTxt);

                        updateActionButtons();
                    }

                    @Override
                    public void onVerseLongClick(BibleReadEntity readBody, String url) {
                        if (PersonPre.getPressToSearch()) {

                            toggleVerseSelection(position, finalI1 + 1, finalI1, realTxt);

                            showSearchPanel();
                        }
                    }

                    @Override
                    public void onUnderlineClick(UnderlineEntity clickBody) {
                        showDictionaryEntry(clickBody);

                    }

                    @Override
                    public void onLinkClick(BibleLinkEntity entity) {
                        showLinkEntity(entity);
                    }

                }));


                textView.setMovementMethod(LinkMovementMethod.getInstance());
                mainContainer.addView(textView);

            }


        }
    }

    public final int getVerseTextColor() {
        // Dark mode uses a fixed light color. Otherwise the reader's chosen text color is used.
        return PersonPre.getDark() ? getResources().getColor(R.color.low_white) : PersonPre.getBibleTextColor();
    }

    public final PlanReadDto getPlanItem(int position) {
        return planAdapter.getItem(position);
    }


    /**
     * Builds "bible&book&chapter&verse"; note the argument order is reversed. buildFavorKey(16, 3,
     * 43, "x") gives "x&43&3&16".
     */
    public final String buildFavorKey(int verseId, int chapterId, int bookId, String bibleId) {
        return bibleId + "&" + bookId + "&" + chapterId + "&" + verseId;
    }


    @Override
    public void onDestroy() {
        releasePlayers();
        super.onDestroy();
    }

    /**
     * The first child's top is negative when it is partly scrolled off, and that value is replayed
     * as the offset on restore.
     */
    public final void saveScrollState() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) planRecycler.getLayoutManager();
        View firstVisibleItem = layoutManager.getChildAt(0);
        if (firstVisibleItem != null) {
            scrollOffset = firstVisibleItem.getTop();
            scrollPosition = layoutManager.getPosition(firstVisibleItem);
        }
    }


    @ViewInject(R.id.dragLayout)
    public DragLayout dragLayout;
    @ViewInject(R.id.content)
    public RecyclerView contentRecycler;
    @ViewInject(R.id.handle)
    public RelativeLayout handleLayout;
    @ViewInject(R.id.layout_drag_body)
    public LinearLayout dragBodyLayout;
    @ViewInject(R.id.tv_drag_title)
    public TextView dragTitle;
    @ViewInject(R.id.tv_drag_close)
    public TextView dragCloseText;
    @ViewInject(R.id.tv_drag_show_all)
    public TextView dragShowAllText;
    @ViewInject(R.id.img_drag_back)
    public ImageView dragBackImage;
    @ViewInject(R.id.layout_fragment)
    public FrameLayout layoutFragment;
    public DictionaryFragment dictionaryFragment;
    /**
     * Set when the day's check-in is done. The finish-area branches change the button text only
     * while it is false.
     */
    public boolean cardShown = false;

    public TextView backToTopText;

    public BibleLinkAdapter linkAdapter;
    public List<String> bookNames = new ArrayList<>();

    @ViewInject(R.id.plan_play_list)
    public RecyclerView planRecycler;

    @ViewInject(R.id.bible_mark)
    public TextView bibleMarkText;

    @ViewInject(R.id.plan_read)
    public ImageView playImage;

    @ViewInject(R.id.bible_info)
    public TextView bibleInfo;

    @ViewInject(R.id.reading_info)
    public TextView readingInfo;

    public TextView playText;

    public TextView jumpText;

    @ViewInject(R.id.plan_read_info)
    public LinearLayout planInfoLayout;

    @ViewInject(R.id.plan_read_do)
    public LinearLayout planDoLayout;

    @ViewInject(R.id.complete_button)
    public TextView completeButton;

    @ViewInject(R.id.complete_container)
    public FrameLayout completeContainer;

    @ViewInject(R.id.search_view_show)
    public FrameLayout searchViewLayout;

    @ViewInject(R.id.search_text)
    public TextView searchText;
    @ViewInject(R.id.all_back)
    public FrameLayout allBackLayout;
    @ViewInject(R.id.search_type)
    public TextView searchTypeText;

    @ViewInject(R.id.layout_body_bg)
    public LinearLayout bodyBgLayout;

    /**
     * Set when speech runs as a batch. onDone then loops or stops instead of moving to the next
     * row, and scroll-triggered restarts are skipped.
     */
    public boolean batchPlaying = false;//是否在批量聆听中

    public List<SongInfo> songList;
    public CustomDialogFragment ideaDialog;

    public boolean textBold;

    public List<PlanReadDto> planReadList;

    /**
     * Set once the end of the reading is reached. lastVisiblePosition stops advancing, and the
     * finish area switches to its check-in label.
     */
    public boolean reachedEnd = false;

    /**
     * Adapter row being read. The player callbacks compare against it to decide which rows to
     * redraw.
     */
    public int playIndex;

    /**
     * Text-to-speech work for the chapter. The last bag's utterance id marks the end of a batch in
     * onDone.
     */
    public List<SpeechSynthesizeBag> speechBags = new ArrayList<>();

    /**
     * True when no session is active. Play then starts from the first visible row instead of
     * resuming.
     */
    public boolean stopped = true;

    public AiSpeakPlanUtil aiSpeakPlan = null;

    /**
     * True while the list is being dragged or flung. scrollToVerse and the restart-on-scroll logic
     * then leave the position alone.
     */
    public boolean scrolling = false;


    public UserDto userDto;
    public int orientation;

    public List<String> bookNamesMin;


    public List<VerseVoiceDto> verseVoiceList = new ArrayList<>();
    public List<VerseVoiceDto> verseVoiceShown = new ArrayList<>();
    public VerseVoiceDto currentVerseVoice;
    /**
     * Set while the speed picker replaces the voice sheet, so the sheet's dismissal neither
     * resumes playback nor applies the speed.
     */
    public boolean speedPopPending = false;
    public boolean voiceChangePending = false;
    public boolean externallyPlaying = false;
    /**
     * Set when the voice sheet paused playback, so closing the sheet resumes it.
     */
    public boolean pendingSpeech = false;
    public int scrollY = 0;
    public List<Integer> selectedVerseIds = new ArrayList<>();
    public HighLightDao highLightDao;
    /**
     * Furthest row reached, -1 until the first update. It becomes the last row when the list
     * cannot scroll further.
     */
    public int lastVisiblePosition = -1;
    public BibleSumDto bibleSum;
}
