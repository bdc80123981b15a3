/*
 * Shows one day's reading from a group topic plan as a scrolling list of chapters or verse sets,
 * and lets the user select verses, act on them, play them aloud and check in at the end.
 * initWidget reads the group, topic, day and check-in flag from dataM, builds the DAOs and
 * adapter, loads the plan through BibleDataTools, then wires the popups, the voice list and a
 * StarrySky player listener. Playback follows one of two paths chosen by currentVoice:
 * text-to-speech through AiSpeakPlanUtil fed with speechBags, or recorded audio through StarrySky
 * fed with songInfoList. Both report progress through ids beginning "position_verse", which set
 * currentSongId and playingIndex and drive the highlight in PlanReadAdapter. Verse selection is
 * shared state kept in selectedVerses, selectedKeys and selectedVerseIds, and scroll and reading
 * progress are saved in PersonPre under the key topicId + "_" + topicDay.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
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
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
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
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.audio.BibleAudioTools;
import com.calmenia.biblevip.audio.OnAudioPlayerPlanListener;
import com.calmenia.biblevip.audio.SongInfoDataTools;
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
import com.calmenia.biblevip.home.activity.AnnotationActivity;
import com.calmenia.biblevip.home.activity.BibleBeatsActivity;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.home.activity.SearchEngineActivity;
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
import com.calmenia.biblevip.utils.ZBCache;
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
import com.calmenia.httplib.dto.PlanReadDto;
import com.calmenia.httplib.dto.SpeechSynthesizeBag;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.VerseVoiceDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.CommonStringResponse;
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
import java.util.Iterator;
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

/**
 * 读经计划页面
 */
@ContentView(R.layout.activity_start_read_plan)
@SuppressLint("NonConstantResourceId")
public class StartReadTodayThemeActivity extends BaseBibleActivity {

    @ViewInject(R.id.layout_body_bg)
    public LinearLayout bodyLayout;
    /**
     * Set once in initWidget; submitCheckin subtracts it from the current time to report how many
     * seconds the page was open.
     */
    public long startTime;
    /**
     * Read from dataM under "Checkin". A value of 1 turns check-in off, as does having no user id,
     * through checkinDisabled.
     */
    public int checkin;
    public BibleReadDao bibleReadDao;
    /**
     * Set by dataTools.isOverLimit in loadPlanData. While true the recite button stays hidden, and
     * reloadBibleData hides it again after every reload.
     */
    public boolean planCompleted;
    /**
     * Plan body handed to BibleDataTools in loadPlanData; it is also written to and read back from
     * the saved instance state so the page can be rebuilt.
     */
    public String bodyExtra;
    public BibleAudioTools audioTools;
    public String topicId;
    public BaseBibleActivity baseActivity;
    public int orientation;
    public TextView measureTextView;
    /**
     * Day of the topic, compared with Tools.getNoeEpochDay() before the complete button is shown,
     * and part of every persistence key topicId + "_" + topicDay.
     */
    public long topicDay;
    public long groupId;
    public Gson mGson;
    public DictionaryFragment dictionaryFragment;
    public HighLightDao highLightDao;
    public BibleLinkAdapter bibleLinkAdapter;
    public List<PlanReadDto> planReadList;
    public BibleDataTools dataTools;
    /**
     * Top pixel of the first attached child of the plan list, captured by saveScrollState; it is
     * negative when that child is partly scrolled off the top.
     */
    public int readHistoryOffset;
    public List<String> cachedItems;
    /**
     * Adapter position of that first child. restoreReadPosition feeds this value and
     * readHistoryOffset to scrollToPositionWithOffset to return to the same spot.
     */
    public int readHistoryPosition;
    public SongInfoDataTools songInfoTools;
    public PlanReadAdapter planAdapter;
    public VoiceChangePopupWindows voicePopup;
    /**
     * Adapter position of the plan item being played. The speech and player callbacks move it
     * forward, and it selects which rows are re-bound so the highlight follows playback.
     */
    public int playingIndex;
    public LinearLayoutManager layoutManager;
    public TextView scrollTopButton;
    /**
     * Last utterance id reported by onStart; speakUtil.pause takes it so a pause refers to the
     * utterance that is sounding.
     */
    public String utteranceId;
    /**
     * Short book names indexed by bookId - 1, so book 1 is entry 0; they build the line shown in
     * bibleInfoText while speaking.
     */
    public List<String> bookShortNames;
    public UserDto userInfo;
    public PopupWindows transPopup;
    public ReadSpeedPopWindows speedPopup;
    public TransChooseAdapter transAdapter;
    @ViewInject(R.id.plan_play_list)
    public RecyclerView planRecyclerView;
    public String bibleId;
    /**
     * Set only when the drag title opens a catalog. onActivityResult handles request 1034 only
     * while it is true and clears it before it builds the link panel.
     */
    public boolean awaitingBookResult;
    @ViewInject(R.id.play_plan)
    public ImageView playPlanButton;
    @ViewInject(R.id.plan_read)
    public ImageView planReadButton;
    @ViewInject(R.id.reading_info)
    public TextView readingInfoText;
    /**
     * Selected verses mapped to their formatted text, keyed "position_verseId_index". The TreeMap
     * built in initWidget orders keys by the verseId segment alone, and toggleVerseSelection keeps
     * every key in one plan position.
     */
    public Map<String, String> selectedVerses;
    @ViewInject(R.id.bible_info)
    public TextView bibleInfoText;
    /**
     * Mirrors the keys of selectedVerses. togglePlay and playSelection fall back to this set,
     * sorted as strings, when selectedVerses is empty.
     */
    public Set<String> selectedKeys;
    @ViewInject(R.id.plan_read_info)
    public LinearLayout planReadInfo;
    @ViewInject(R.id.recite_bible)
    public TextView reciteButton;
    @ViewInject(R.id.read_bible)
    public TextView readBibleButton;
    /**
     * 结束计划按钮容器
     */
    @ViewInject(R.id.complete_container)
    public FrameLayout completeContainer;
    @ViewInject(R.id.plan_read_do)
    public LinearLayout planReadDo;
    public BibleSumDto bibleSum;
    @ViewInject(R.id.search_view_show)
    public FrameLayout searchViewShow;
    @ViewInject(R.id.search_text)
    public TextView searchText;
    @ViewInject(R.id.all_back)
    public FrameLayout allBack;
    public BibleBeatsDao beatsDao;
    @ViewInject(R.id.read_tri)
    public ImageView readTriangle;
    public CustomDialogFragment ideaDialog;
    /**
     * 结束计划按钮
     */
    @ViewInject(R.id.complete_button)
    public TextView completeButton;
    public JudgeUtils judgeUtils;
    @ViewInject(R.id.bible_mark)
    public TextView bibleMarkButton;
    public PlanSaveDao planSaveDao;
    @ViewInject(R.id.search_type)
    public TextView searchTypeText;
    public Typeface typeface;
    @ViewInject(R.id.dragLayout)
    public DragLayout dragLayout;
    public boolean isTextBold;
    @ViewInject(R.id.content)
    public RecyclerView contentRecycler;
    public List<SongInfo> songInfoList;
    @ViewInject(R.id.handle)
    public RelativeLayout handleLayout;
    @ViewInject(R.id.tv_drag_title)
    public TextView dragTitle;
    @ViewInject(R.id.tv_drag_close)
    public TextView dragClose;
    /**
     * Entry picked from displayVoices, or null when that list is empty. An aname equal to
     * R.string.alto_play selects the text-to-speech path; any other name selects recorded audio.
     */
    public VerseVoiceDto currentVoice;
    @ViewInject(R.id.tv_drag_show_all)
    public TextView dragShowAll;
    @ViewInject(R.id.layout_drag_body)
    public LinearLayout dragBody;
    @ViewInject(R.id.layout_fragment)
    public FrameLayout fragmentContainer;
    /**
     * Height given to voicePopup.showVoice, recomputed from the screen size in initWidget and on
     * every orientation change.
     */
    public int dialogHeight;
    @ViewInject(R.id.img_drag_back)
    public ImageView dragBack;
    public ListView transListView;
    public AiSpeakPlanUtil speakUtil = null;
    /**
     * True when no user is logged in or checkin is 1. While true, reading positions are not saved
     * and reaching the bottom shows a notice in completeButton instead of a check-in button.
     */
    public boolean checkinDisabled = false;
    /**
     * Only reset to false here. While it is false and check-in is off, reaching the bottom shows
     * the notice text on a transparent completeButton.
     */
    public boolean cardSubmitted = false;
    public List<String> bookNames = new ArrayList<>();
    /**
     * Id "position_verse" of the verse being played. fillData highlights the row whose key matches
     * it, and an empty value also makes scrollToVerse return without scrolling.
     */
    public String currentSongId = "";
    /**
     * Utterances for the text-to-speech path. loadPlayData rebuilds them for the whole plan, and
     * playSelection rebuilds them from the selection alone.
     */
    public List<SpeechSynthesizeBag> speechBags = new ArrayList<>();
    /**
     * True until a playback session starts. togglePlay starts from the first visible item when
     * idle and resumes otherwise; finishing or stopping playback sets it back to true.
     */
    public boolean isIdle = true;
    /**
     * True while the plan list is dragging or settling, so scrollToVerse does not pull the list
     * away from the user's finger.
     */
    public boolean isScrolling = false;
    /**
     * True while only selected verses are playing. onDone then loops or stops at the last
     * utterance instead of moving on to the next plan item.
     */
    public boolean selectionReading = false;
    /**
     * Running sum of the vertical scroll deltas. It is saved in onDestroy and reloaded once after
     * the first layout.
     */
    public int scrollDistance = 0;
    /**
     * Furthest plan item counted as read, with -1 meaning none yet. Playback and scroll callbacks
     * only ever raise it, to the last visible item minus one, or to the last index at the bottom.
     */
    public int planReadPosition = -1;
    public boolean hasSummary = false;
    public boolean isNcBible = false;
    /**
     * Set when playback of either kind starts from this page. The player's onPause and onPlaying
     * update the buttons only while it is set, and onDestroy stops and releases the players only
     * then.
     */
    public boolean planActive = false;
    /**
     * True when audio or speech was already playing when the page opened. The progress callbacks
     * ignore events while it is set, and the play buttons first ask to stop that other playback.
     */
    public boolean isPlaying = false;
    public List<VerseVoiceDto> allVoices = new ArrayList<>();
    public List<VerseVoiceDto> displayVoices = new ArrayList<>();
    /**
     * Speech speed for the text-to-speech path, defaulting to 75 but replaced in initWidget by the
     * saved value. NumSetUtils.speedChange converts it for the engine and speedText gives its
     * label.
     */
    public int aiSpeed = 75;
    /**
     * Speed for recorded audio, handled the same way as aiSpeed but applied through audioTools and
     * StarrySky.
     */
    public int psSpeed = 75;
    /**
     * Set when playback is paused because the voice popup was opened. The popup's cancel action or
     * its dismissal resumes playback and clears this flag.
     */
    public boolean pausedByUser = false;
    /**
     * Set when a new speed is chosen while the voice popup is open. The popup's cancel action or
     * its dismissal applies the speed to the running playback and then clears the flag.
     */
    public boolean voiceChanged = false;
    /**
     * Set while switching from the voice popup to the speed popup, so the voice popup's dismiss
     * listener does nothing. The speed popup's dismiss listener clears it and reopens the voice
     * popup.
     */
    public boolean skipDismiss = false;
    public int highlightedVerse = -1;
    /**
     * Song id saved when recorded audio is paused, so resuming can restore the highlight that was
     * cleared at the pause.
     */
    public String pausedSongId = "";
    /**
     * Verse ids selected in the current item, toggled one by one. Labels and highlights are built
     * from this list after it has been sorted.
     */
    public List<Integer> selectedVerseIds = new ArrayList<>();
    public int verseMark = 0;

    /**
     * Single click handler for every view id listed in the annotation. Most verse actions find the
     * plan position and verse ids by splitting each selectedVerses key on "_". All keys share one
     * position, so the position read from the last key is valid for the whole selection.
     */
    @Event({R.id.activity_back, R.id.play_plan, R.id.plan_read, R.id.plan_info_close, R.id.plan_set,
            R.id.complete_button, R.id.recite_bible, R.id.read_bible, R.id.bible_copy, R.id.bible_search,
            R.id.bible_recite, R.id.bible_read, R.id.bible_share, R.id.close_choose, R.id.search_dictionary,
            R.id.search_bai, R.id.close_pop, R.id.bible_original, R.id.bible_annotation, R.id.bible_idea,
            R.id.bible_beats, R.id.bible_note, R.id.bible_label, R.id.bible_mark, R.id.search_type})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                if (!checkinDisabled) {
                    // Saved only while check-in is on, under the same key restoreReadPosition and
                    // initWidget read, so the list reopens at the same place.
                    PersonPre.savePlanReadPosition(topicId + "_" + topicDay, planReadPosition);
                    PersonPre.saveReadHistoryOffset(topicId + "_" + topicDay, readHistoryOffset);
                    PersonPre.saveReadHistoryPosition(topicId + "_" + topicDay, readHistoryPosition);
                }
                finish();
                break;
            case R.id.bible_annotation: {
                ArrayList<Integer> verseIds = new ArrayList<>();
                int position = -1;
                for (String key : selectedVerses.keySet()) {
                    position = Integer.parseInt(key.split("_")[0]);
                    verseIds.add(Integer.valueOf(key.split("_")[1]));
                }
                // Still -1 when nothing is selected, so the action does nothing.
                if (position == -1) {
                    return;
                }
                String annotationSelectList = PersonPre.getAnnotationSelectList();
                // A non-empty list other than "[]" means an annotation resource is available;
                // without one, the resource manager is opened instead.
                if (!TextUtils.isEmpty(annotationSelectList) && !"[]".equals(annotationSelectList)) {
                    // Several verses go to the list form of the annotation page; a single verse
                    // passes its one id.
                    if (!selectedVerses.isEmpty() && selectedVerses.size() > 1) {
                        AnnotationActivity.startAnnotationWithVerses(this, getPlanItem(position).getBookId(), getPlanItem(position).getChapterId(), verseIds);
                    } else {
                        AnnotationActivity.startAnnotation(this, getPlanItem(position).getBookId(), getPlanItem(position).getChapterId(), verseIds.get(0));
                    }
                } else {
                    ResourceManageActivity.launch(this, false, 1);
                }
                clearSelection();
                break;
            }
            case R.id.bible_beats: {
                if (selectedVerses.isEmpty()) {
                    return;
                }
                List<Integer> verseIds = new ArrayList<>();
                int position = -1;
                for (String key : selectedVerses.keySet()) {
                    position = Integer.parseInt(key.split("_")[0]);
                    verseIds.add(Integer.parseInt(key.split("_")[1]));
                }
                if (position == -1) {
                    return;
                }
                // hasTheseBeats returns the ids among the selection that have beats. When none do,
                // a tip is shown and the method returns without clearing the selection.
                ArrayList<Integer> beats = beatsDao.hasTheseBeats(getPlanItem(position).getBookId(), getPlanItem(position).getChapterId(), verseIds);
                if (!beats.isEmpty()) {
                    BibleBeatsActivity.launch(this, getPlanItem(position).getBookId(), getPlanItem(position).getChapterId(), beats);
                    clearSelection();
                    break;
                }
                showTipsId(R.string.this_verss_no_beats);
                return;
            }
            case R.id.bible_copy: {
                // "clipboard" is the value of Context.CLIPBOARD_SERVICE.
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService("clipboard");
                List<VersesDto> verses = new ArrayList<>();
                List<Integer> verseIds = new ArrayList<>();
                int position = -1;
                for (String key : selectedVerses.keySet()) {
                    position = Integer.parseInt(key.split("_")[0]);
                    verseIds.add(Integer.parseInt(key.split("_")[1]));
                }
                if (position == -1) {
                    return;
                }
                // The chapter's verses come from the DAO in chapter order, and only the selected
                // ids are kept, so the copied text follows verse order whatever order the keys
                // were in.
                Collections.sort(verseIds);
                for (VersesDto dto : bibleReadDao.getVerse(bibleId, planAdapter.getItem(position).getBookId(), planAdapter.getItem(position).getChapterId())) {
                    if (verseIds.contains(dto.getId())) {
                        verses.add(dto);
                    }
                }
                ScriptureCopyTemplate template = null;
                // A stored copy template that fails to parse is handed on as null.
                try {
                    template = mGson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                clipboardManager.setText(ScriptureCopyUtil.renderByMore(verses, verseIds, bibleReadDao.getBibleAllName(bibleId),
                        bibleReadDao.getBibleName(bibleId), template));
                showTipsId(R.string.copy_success);
                new FirebaseUtils(mContext).doLogEvent("event_verse_copy");
                clearSelection();
                break;
            }
            case R.id.bible_idea: {
                // Writing a thought needs a logged-in user, so the action stops with a tip before
                // anything is built.
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    showTipsText(getString(R.string.please_use_function_after_login));
                    return;
                }
                List<Integer> verseIds = new ArrayList<>();
                int position = -1;
                for (String key : selectedVerses.keySet()) {
                    position = Integer.parseInt(key.split("_")[0]);
                    verseIds.add(Integer.parseInt(key.split("_")[1]));
                }
                SpannableStringBuilder builder = new SpannableStringBuilder();
                // The dialog text opens with "book chapter" in the main text color for the current
                // theme, followed by one "n." line per sorted verse, read by the key
                // "verse_book_chapter_verse".
                SpannableString title = new SpannableString(bibleReadDao.getBookName(bibleId,
                        String.valueOf(getPlanItem(position).getBookId())) + " " + getChapterName(getPlanItem(position).getChapterId()));
                title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,
                        PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(title);
                builder.append("\n");
                Collections.sort(verseIds);
                for (Integer verseId : verseIds) {
                    builder.append(verseId + ".");
                    builder.append(bibleReadDao.getVerseContent(bibleId,
                            "verse_" + getPlanItem(position).getBookId() + "_" + getPlanItem(position).getChapterId() + "_" + verseId));
                }
                // The dialog is shown first and then given the verse text; submitIdea later reads
                // the selection again when the thought is sent.
                ideaDialog.show(getSupportFragmentManager(), "dialog");
                ideaDialog.setBibleText(builder);
                break;
            }
            case R.id.bible_label: {
                if (selectedVerses.isEmpty()) {
                    return;
                }
                int position = -1;
                for (String key : selectedVerses.keySet()) {
                    position = Integer.parseInt(key.split("_")[0]);
                }
                if (position == -1) {
                    return;
                }
                // Sorted so labels are created, stored and uploaded in ascending verse order.
                Collections.sort(selectedVerseIds);
                String bookName = bibleReadDao.getBookName(bibleId, "" + getPlanItem(position).getBookId());
                ArrayList<LabelDto> labels = new ArrayList<>();
                for (Integer verseId : selectedVerseIds) {
                    LabelDto dto = new LabelDto();
                    if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                        // The label id comes from NumSetUtils.id, seeded with the user id, or with
                        // an empty string when nobody is logged in.
                        dto.setId(NumSetUtils.id(PersonPre.getUserID()));
                    } else {
                        dto.setId(NumSetUtils.id(""));
                    }
                    dto.setBibleId(bibleId);
                    dto.setBibleName(bibleSum.getBibleName());
                    dto.setBookId(getPlanItem(position).getBookId());
                    dto.setBookName(bookName);
                    dto.setChapterId(getPlanItem(position).getChapterId());
                    dto.setVerseId(verseId);
                    dto.setCreateTime(System.currentTimeMillis());
                    labels.add(dto);
                    // Each label is stored locally right away; it is uploaded afterwards only for
                    // a logged-in user.
                    highLightDao.addLabel(dto);
                }
                showTipsText(getString(R.string.label_add_success));
                new FirebaseUtils(mContext).doLogEvent("event_verse_bookmark");
                clearSelection();
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    uploadLabels(labels);
                }
                break;
            }
            case R.id.bible_mark: {
                if (selectedVerses.isEmpty()) {
                    return;
                }
                int position = -1;
                for (String key : selectedVerses.keySet()) {
                    position = Integer.parseInt(key.split("_")[0]);
                }
                if (position == -1) {
                    return;
                }
                Collections.sort(selectedVerseIds);
                // Logged-in users go through syncHighlights, whose ids carry a "userID&" prefix;
                // anonymous highlights use the bare buildHighlightId value.
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    syncHighlights(position);
                } else {
                    String bookName = bibleReadDao.getBookName(bibleId, "" + getPlanItem(position).getBookId());
                    // toggleVerseSelection sets this text to "clear" when the selected verses
                    // already have highlights, so the same button removes them instead of adding
                    // new ones.
                    if (bibleMarkButton.getText().toString().equals(getString(R.string.clear))) {
                        for (Integer verseId : selectedVerseIds) {
                            highLightDao.deleteHigh(buildHighlightId(verseId, getPlanItem(position).getChapterId(), getPlanItem(position).getBookId(), bibleId));
                        }
                    } else {
                        for (Integer verseId : selectedVerseIds) {
                            LabelDto dto = new LabelDto(buildHighlightId(verseId, getPlanItem(position).getChapterId(),
                                    getPlanItem(position).getBookId(), bibleId), bibleId, bibleSum.getBibleName(), getPlanItem(position).getBookId(), bookName,
                                    getPlanItem(position).getChapterId(), verseId, System.currentTimeMillis(), "");
                            highLightDao.addHigh(dto);
                            new FirebaseUtils(mContext).doLogEvent("event_verse_highlight");
                        }
                    }
                }
                // Tells other screens listening on EventBus that highlights changed, then drops
                // the selection.
                EventBus.getDefault().post(new MessageEvent("note"));
                clearSelection();
                break;
            }
            case R.id.bible_note: {
                ArrayList<Integer> verseIds = new ArrayList<>();
                int position = -1;
                for (String key : selectedVerses.keySet()) {
                    position = Integer.parseInt(key.split("_")[0]);
                    verseIds.add(Integer.parseInt(key.split("_")[1]));
                }
                if (position == -1) {
                    return;
                }
                MyBibleNoteActivity.startForVerses(this, getPlanItem(position).getBookId(), getPlanItem(position).getChapterId(),
                        bibleReadDao.getBookName(bibleId, String.valueOf(getPlanItem(position).getBookId())), verseIds);
                clearSelection();
                break;
            }
            case R.id.bible_original: {
                ArrayList<Integer> verseIds = new ArrayList<>();
                int position = -1;
                for (String key : selectedVerses.keySet()) {
                    position = Integer.parseInt(key.split("_")[0]);
                    verseIds.add(Integer.parseInt(key.split("_")[1]));
                }
                if (position == -1) {
                    return;
                }
                // With an original-language resource chosen, several verses open by "book-chapter"
                // plus their list and one verse by "book-chapter-verse". Without one, the resource
                // manager opens, aimed at the first verse.
                if (!TextUtils.isEmpty(PersonPre.getReadingOriginal())) {
                    if (verseIds.size() > 1) {
                        OriginalActivity.startWithVerseIds(this, getPlanItem(position).getBookId() + "-" + getPlanItem(position).getChapterId(), verseIds);
                    } else {
                        OriginalActivity.start(this,
                                getPlanItem(position).getBookId() + "-" + getPlanItem(position).getChapterId() + "-" + verseIds.get(0));
                    }
                } else {
                    ResourceManageActivity.launchJumpToBook(this, true,
                            getPlanItem(position).getBookId() + "-" + getPlanItem(position).getChapterId() + "-" + verseIds.get(0));
                }
                clearSelection();
                break;
            }
            case R.id.bible_read:
                // With no voice available for this bible, a fixed tip is shown and nothing plays.
                if (currentVoice == null) {
                    showTipsText("\u5bf9\u4e0d\u8d77\uff0c\u8be5\u8ba1\u5212\u6ca1\u6709\u97f3\u9891");
                    return;
                }
                // Another playback is running, so the user must confirm first. The confirm handler
                // posts "plan_to_stop", clears isPlaying and plays the selection; break skips
                // clearSelection so the selection survives until then.
                if (isPlaying) {
                    DialogHelper.showEasyDialog(this, getString(R.string.play_plan_in_notice), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EventBus.getDefault().post(new MessageEvent("plan_to_stop"));
                            isPlaying = false;
                            playSelection();
                        }
                    });
                    break;
                } else {
                    playSelection();
                }
                clearSelection();
                break;
            case R.id.bible_recite: {
                PlanReadDto dto = new PlanReadDto();
                ArrayList<Integer> verseIds = new ArrayList<>();
                int position = -1;
                String text = "";
                for (String key : selectedVerses.keySet()) {
                    position = Integer.parseInt(key.split("_")[0]);
                    verseIds.add(Integer.parseInt(key.split("_")[1]));
                    // Verse texts are joined in key order; an empty result, or one that is only
                    // "-", counts as nothing to recite.
                    text = text + selectedVerses.get(key);
                }
                if (TextUtils.isEmpty(text) || "-".equals(text)) {
                    return;
                }
                if (position == -1) {
                    return;
                }
                dto.setBookId(planAdapter.getItem(position).getBookId());
                dto.setChapterId(planAdapter.getItem(position).getChapterId());
                dto.setVerseIds(verseIds);
                List<PlanReadDto> reciteList = new ArrayList<>();
                reciteList.add(dto);
                // Limit of 5000 units: characters when the bible's language is Chinese, words from
                // countWords otherwise. For example, 6000 Chinese characters are refused with a
                // tip, while 4999 English words pass.
                boolean tooLong = JudgeUtils.isChinese(bibleReadDao.getBibleSum(bibleId).getLanguage())
                        ? text.length() >= 5000 : countWords(text) >= 5000;
                if (!tooLong) {
                    StartRecitePlanActivity.start(this, mGson.toJson(reciteList), false, bibleId);
                    clearSelection();
                    break;
                }
                showTipsText(getString(R.string.recite_text_so_long));
                break;
            }
            case R.id.bible_search:
                showSearchText();
                break;
            case R.id.bible_share: {
                if (selectedVerses.isEmpty()) {
                    return;
                }
                List<String> keys = new ArrayList<>(selectedVerses.keySet());
                // Every key shares one plan position, so the first key gives the item for the
                // whole share.
                PlanReadDto item = planAdapter.getItem(Integer.parseInt(keys.get(0).split("_")[0]));
                ArrayList<Integer> verseIds = new ArrayList<>();
                for (String key : keys) {
                    verseIds.add(Integer.parseInt(key.split("_")[1]));
                }
                clearSelection();
                HomeShareActivity.startWithBibleVerses(this, item.getBookId(), item.getChapterId(), bibleId, verseIds);
                break;
            }
            case R.id.close_choose:
                clearSelection();
                break;
            case R.id.close_pop:
                searchText.setText("");
                searchViewShow.setVisibility(View.GONE);
                break;
            case R.id.complete_button:
                // With check-in off, the complete button is only a notice, so a tap does nothing.
                if (checkinDisabled) {
                    return;
                }
                submitCheckin();
                break;
            case R.id.plan_info_close:
                planReadInfo.setVisibility(View.GONE);
                break;
            case R.id.plan_read:
            case R.id.play_plan:
                // Both play buttons share this path. clearSelection runs right after the confirm
                // dialog is shown, so a confirmed togglePlay finds no selection and starts without
                // a start id.
                if (currentVoice == null) {
                    showTipsText("\u5bf9\u4e0d\u8d77\uff0c\u8be5\u8ba1\u5212\u6ca1\u6709\u97f3\u9891");
                    return;
                }
                if (isPlaying) {
                    DialogHelper.showEasyDialog(this, getString(R.string.play_plan_in_notice), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isPlaying = false;
                            EventBus.getDefault().post(new MessageEvent("plan_to_stop"));
                            togglePlay();
                        }
                    });
                } else {
                    togglePlay();
                }
                clearSelection();
                break;
            case R.id.plan_set:
                // Opening the voice popup pauses running playback and sets pausedByUser, so that
                // closing the popup resumes it. Speech pauses at utteranceId; recorded audio
                // pauses in StarrySky.
                voicePopup.showVoice(view, Gravity.BOTTOM, 0, 0, dialogHeight);
                if (playPlanButton.isSelected()) {
                    playPlanButton.setSelected(false);
                    pausedByUser = true;
                    if (getString(R.string.alto_play).equals(currentVoice.getAname())) {
                        speakUtil.pause(utteranceId);
                        break;
                    }
                    StarrySky.with().pauseMusic();
                }
                break;
            case R.id.read_bible:
                // The translation list is rebuilt before the popup opens, so removed or newly
                // added bibles show up, and bibleId moves to the first bible when the current one
                // is gone.
                refreshTranslations();
                transPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.recite_bible:
                // The whole plan is sent to the recite page, along with whether check-in is on.
                StartRecitePlanActivity.start(this, mGson.toJson(planAdapter.getData()), !checkinDisabled, bibleId);
                break;
            case R.id.search_bai:
                // Both search actions need text selected in searchText; the selected substring is
                // the query.
                if (searchText.hasSelection()) {
                    PublicWebActivity.startWithHasDown(this, TextChangeUtils.getSearchUrl(PersonPre.getSearchEngineUrl(),
                            searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd())), true);
                    break;
                }
                showTipsText(getString(R.string.please_long_press_first));
                break;
            case R.id.search_dictionary:
                if (searchText.hasSelection()) {
                    // A dictionary counts as installed when its record has a non-empty short name.
                    // Without one, the resource manager opens with the query.
                    if (!TextUtils.isEmpty(DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin())) {
                        DictionarySearchActivity.launch(this,
                                searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd()));
                        break;
                    }
                    ResourceManageActivity.launchWithSearchText(this,
                            searchText.getText().toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd()));
                    break;
                }
                showTipsText(getString(R.string.please_long_press_first));
                break;
            case R.id.search_type:
                SearchEngineActivity.launch(this);
                break;
            default:
                break;
        }
    }

    /**
     * Plan item at an adapter position; positions are the first segment of selection keys and
     * playback ids.
     */
    public final PlanReadDto getPlanItem(int position) {
        return planAdapter.getItem(position);
    }

    /**
     * Highlight id "bibleId&bookId&chapterId&verseId", built from parameters given verse first.
     * For bible "b1", book 43, chapter 3, verse 16 it gives "b1&43&3&16"; logged-in callers add
     * "userID&" in front.
     */
    public final String buildHighlightId(int verseId, int chapterId, int bookId, String bibleId) {
        return bibleId + "&" + bookId + "&" + chapterId + "&" + verseId;
    }

    public final void saveScrollState() {
        // Uses the first attached child rather than a find-first call, so its top gives the pixel
        // offset. With no children the previous values are kept.
        LinearLayoutManager manager = (LinearLayoutManager) planRecyclerView.getLayoutManager();
        View firstChild = manager.getChildAt(0);
        if (firstChild != null) {
            readHistoryOffset = firstChild.getTop();
            readHistoryPosition = manager.getPosition(firstChild);
        }
    }

    public final int selectColor() {
        // Dark mode uses a fixed resource color; light mode uses the selection color the user
        // chose.
        return PersonPre.getDark() ? mContext.getResources().getColor(R.color.select_white) : PersonPre.getBibleSelectColor();
    }

    public final SpeechSynthesizeBag createSpeechSynthesizeBag(String verse, String readingId) {
        SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
        // An empty verse is replaced by a label: a numeric first segment of readingId plus one, so
        // "0_5_2" is spoken as "1", or else the whole readingId.
        if (TextUtils.isEmpty(verse)) {
            if (TextUtils.isDigitsOnly(readingId.split("_")[0])) {
                verse = String.valueOf(Integer.parseInt(readingId.split("_")[0]) + 1);
            } else {
                verse = readingId;
            }
        }
        // Text goes through formatVerseText, so encrypted NC bibles are decoded before being
        // spoken; the utterance id is the reading id the speech callbacks parse.
        bag.setText(formatVerseText(verse));
        bag.setUtteranceId(readingId);
        return bag;
    }

    public final int getTextColorValue() {
        return PersonPre.getDark() ? getResources().getColor(R.color.low_white) : PersonPre.getBibleTextColor();
    }

    public final void refreshVoiceData() {
        // The list is rebuilt from allVoices, keeping only voices for the current bible.
        displayVoices.clear();
        displayVoices.addAll(filterVoices(allVoices));
        // For these languages two text-to-speech entries are added, with hasSummary 0 and 1. A
        // blank VerseVoiceDto first makes the count even: 3 voices become 4 and then 6, with the
        // speech entries at 4 and 5.
        if (JudgeUtils.isInLanguage(bibleSum.getLanguage())) {
            if (displayVoices.size() % 2 == 1) {
                displayVoices.add(new VerseVoiceDto());
            }
            for (int i = 0; i < 2; i++) {
                VerseVoiceDto voiceDto = new VerseVoiceDto();
                voiceDto.setHasSummary(i);
                voiceDto.setAname(getString(R.string.alto_play));
                displayVoices.add(voiceDto);
            }
        }
        // With no voices at all currentVoice becomes null, and the play buttons then show a tip
        // instead of playing.
        if (displayVoices.isEmpty()) {
            currentVoice = null;
            return;
        }
        voicePopup.setData(displayVoices);
        // The saved position is stored per bible. A position that is no longer a valid index into
        // the rebuilt list falls back to the first entry.
        int playingPosition = PersonPre.getPlayingPosition(bibleId);
        if (playingPosition < 0 || playingPosition >= displayVoices.size()) {
            playingPosition = 0;
        }
        currentVoice = displayVoices.get(playingPosition);
        voicePopup.setDataSelect(playingPosition);
        // A speech voice re-applies the speech state; a recorded voice reloads its songs, and
        // loadSongInfos falls back to speech when the voice has none.
        if (getString(R.string.alto_play).equals(currentVoice.getAname())) {
            resumeAiSpeak();
            voicePopup.setSpeed(NumSetUtils.speedText(aiSpeed));
        } else {
            loadSongInfos();
            voicePopup.setSpeed(NumSetUtils.speedText(psSpeed));
        }
    }

    /**
     * 统计英文等文字的单词数（按空格和句末标点计）
     */
    public final int countWords(String text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            char charAt = text.charAt(i);
            if (charAt == ' ') {
                count++;
            }
            if ((charAt == '.' || charAt == '!' || charAt == '?') && i > 0) {
                int prev = i - 1;
                if (text.charAt(prev) != '.' && text.charAt(prev) != '?' && text.charAt(prev) != '!') {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Re-reads everything that depends on bibleId after the translation changes.
     */
    public final void reloadBibleData() {
        hasSummary = bibleReadDao.hasSum(bibleId);
        isNcBible = bibleReadDao.isNc(bibleId);
        bibleSum = bibleReadDao.getBibleSum(bibleId);
        loadTypeface();
        transAdapter.setSelectedId(bibleId);
        readBibleButton.setText(bibleReadDao.getBibleName(bibleId));
        bookNames.clear();
        currentSongId = "";
        // A running session is stopped and reset, since its ids and positions belong to the old
        // bible.
        if (!isIdle) {
            speakUtil.stop();
            StarrySky.with().stopMusic();
            planReadInfo.setVisibility(View.GONE);
            playingIndex = 0;
            playPlanButton.setSelected(false);
            planReadButton.setSelected(false);
            isIdle = true;
        }
        clearSelection();
        bookNames.addAll(bibleReadDao.getAllBookName(bibleId));
        // Voices are chosen before loadPlayData, because the song list is built from currentVoice.
        refreshVoiceData();
        try {
            // The plan reads are rebuilt for the new bible. A failure is only printed, and the
            // adapter keeps its previous data.
            dataTools.setBibleId(bibleId);
            List<PlanReadDto> list = dataTools.getPlanReads();
            planAdapter.setData(list);
            planReadList = planAdapter.getData();
            loadPlayData();
            planAdapter.notifyDataSetChanged();
            if (planCompleted) {
                reciteButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initDragPanel() {
        // The panel is hidden 100 ms after setup rather than at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dragLayout.setVisibility(View.GONE);
            }
        }, 100);
        dragBody.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(380)));

        dragClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dragBack.setVisibility(View.GONE);
                dismissDragPanel();
            }
        });

        dragLayout.setOnDragLayoutListener(new DragLayout.OnDragLayoutListener() {
            @Override
            public void initLayout(int parentHeight) {
                // When the layout knows its height, the body fills the parent minus 30 dp and the
                // panel animates open.
                int h = parentHeight - DensityUtil.dip2px(30);

                dragBody.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
                dragLayout.animateOpen();
                Logger.d("test", "initLayout");
            }

            @Override
            public void onDrag(int top) {
                int winHeight = dragLayout.getParentHeight() - DensityUtil.dip2px(30);

                // The body height follows the drag: (parent height - 30 dp) - top. With a 2000 px
                // parent, 30 dp = 90 px and top 500, the body becomes 1410 px.
                int h = winHeight - top;
                Logger.d("test", "h:" + h + ",windonHeight:" + winHeight + ",top:" + top);

                dragBody.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h));
            }

            @Override
            public void onClosed() {

            }

            @Override
            public void onOpened() {

            }
        });

        // Empty click listeners make the handle and body clickable, so taps on them are consumed
        // rather than passed through.
        handleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dragBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dragShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When showing linked verses, the button expands to every verse and hides itself.
                // In dictionary mode it swaps its label with the title, moving between the
                // dictionary home and the search-engine view.
                if (contentRecycler.getVisibility() == View.VISIBLE) {
                    bibleLinkAdapter.showAll();
                    dragShowAll.setVisibility(View.GONE);
                    dragTitle.setText(bibleLinkAdapter.getChapterNames());
                } else {
                    if (dictionaryFragment.isHomeShown()) {
                        String s = dragShowAll.getText().toString();
                        dragTitle.setText(s);
                        dragShowAll.setText(PersonPre.getSearchEngine());
                        dictionaryFragment.popView();
                    } else {
                        String s = dragTitle.getText().toString();
                        dragShowAll.setText(s);
                        dragTitle.setText(PersonPre.getSearchEngine());
                        dragBack.setVisibility(View.GONE);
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
                    dragBack.setVisibility(View.VISIBLE);
                } else {
                    dragBack.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabChanged(int state) {
                // Tab state 2 hides, resets and closes the panel; state 1 shows the back arrow,
                // and any other state hides it.
                if (state == 2) {
                    dragLayout.setVisibility(View.GONE);
                    dictionaryFragment.reset();
                    dragLayout.animateClose();
                } else if (state == 1) {
                    dragBack.setVisibility(View.VISIBLE);
                } else {
                    dragBack.setVisibility(View.GONE);
                }
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.layout_fragment, dictionaryFragment);
        transaction.commit();

        dragBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 500 ms of the previous one are ignored.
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
        // The body background uses the reading background color chosen by the user.
        Drawable background = new ColorDrawable(PersonPre.getBibleBackColor());
        Rect rect = new Rect(20, 20, 20, 20);
        background.setBounds(rect);

        bodyLayout.setBackground(background);
    }

    public final void initIdeaDialog() {
        ideaDialog = new CustomDialogFragment();
        ideaDialog.setOnDialogClick(new BaseDialogFragment.OnDialogClick() {
            //书评实现
            @Override
            public void onClick(int type) {
                switch (type) {
                    case 0:
                        // Case 0 sends the thought. The text must pass judgeUtils.isIdeaWrite, and
                        // 30000 ms must have passed since the last successful post, which
                        // submitIdea records.
                        if (!judgeUtils.isIdeaWrite(ideaDialog.getIdeaText())) {
                            return;
                        }
                        if (System.currentTimeMillis() - PersonPre.getLastTime() < 30000L) {
                            showTipsText(getString(R.string.submit_time_need_over_30));
                            return;
                        }
                        submitIdea();
                        break;
                    case 1:
                        // Case 1 closes the dialog. Empty text closes it at once; otherwise a
                        // confirmation clears the text and the verse header before closing.
                        if (ideaDialog.isEditEmpty()) {
                            ideaDialog.dismiss();
                            clearSelection();
                        } else {
                            DialogHelper.showEasyDialog(StartReadTodayThemeActivity.this, getString(R.string.idea_post_close_confirm), new DialogInterface.OnClickListener() {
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
                    default:
                        break;
                }
            }
        });
    }

    public final void initSpeedPopup() {
        speedPopup = new ReadSpeedPopWindows(this);
        speedPopup.setSpeedChangeListener(new ReadSpeedPopWindows.SpeedChangeListener() {
            @Override
            public void changeSpeed(int speed) {
                // A new speed is stored for the active path only, and voiceChanged makes the voice
                // popup apply it when it closes. The cancel button's label becomes "complete".
                if (getString(R.string.alto_play).equals(currentVoice.getAname())) {
                    aiSpeed = speed;
                    PersonPre.savePlanAiSpeed(aiSpeed);
                } else {
                    psSpeed = speed;
                    PersonPre.savePlanPsSpeed(psSpeed);
                }
                voiceChanged = true;
                voicePopup.setSpeed(NumSetUtils.speedText(speed));
                voicePopup.getCancelButton().setText(getString(R.string.complete));
            }
        });
        speedPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Set when the voice popup was hidden only to show this one, so the voice popup
                // reopens 100 ms after this popup closes.
                if (skipDismiss) {
                    skipDismiss = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            voicePopup.showAtLocation(planReadButton, Gravity.BOTTOM, 0, 0);
                        }
                    }, 100);
                }
            }
        });
    }

    public final void initVoicePopup() {
        voicePopup = new VoiceChangePopupWindows(this);
        voicePopup.showLoop(true);
        voicePopup.showSpeed(true);
        voicePopup.setVoiceChangeListener(new VoiceChangePopupWindows.VoiceChangeListener() {
            //播放选中语音
            @Override
            public void changeClick(int position, int type) {
                switch (type) {
                    case 0:
                        // Blank padding entries from refreshVoiceData have no name and cannot be
                        // picked.
                        if (TextUtils.isEmpty(voicePopup.getValue(position).getAname())) {
                            return;
                        }
                        // When the engine reports that speech cannot be used, the user is offered
                        // the system TTS settings instead of switching.
                        if (getString(R.string.alto_play).equals(voicePopup.getValue(position).getAname()) && !AiSpeakUtil.aiCanUse()) {
                            DialogHelper.showEasyDialog(StartReadTodayThemeActivity.this, getString(R.string.tts_wrong_notice), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
                                }
                            });
                            return;
                        }
                        // Both players stop before the switch, so two voices never sound together.
                        if (getString(R.string.alto_play).equals(currentVoice.getAname())) {
                            speakUtil.stop();
                        } else {
                            StarrySky.with().stopMusic();
                        }

                        voicePopup.setDataSelect(position);
                        currentVoice = voicePopup.getValue(position);
                        // The choice is saved per bible, and refreshVoiceData restores it next
                        // time.
                        PersonPre.savePlayingPosition(bibleId, position);

                        if (getString(R.string.alto_play).equals(currentVoice.getAname())) {
                            voicePopup.setSpeed(NumSetUtils.speedText(aiSpeed));
                            readingInfoText.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(aiSpeed)));
                        } else {
                            voicePopup.setSpeed(NumSetUtils.speedText(psSpeed));
                            readingInfoText.setText(String.format("%s %s", currentVoice.getAnamem(), NumSetUtils.speedText(psSpeed)));
                        }

                        if (getString(R.string.alto_play).equals(currentVoice.getAname())) {
                            // The speech entry with hasSummary 1 opens the system TTS settings
                            // with request 1078, and the popup highlights the entry before it.
                            // currentVoice and the saved position have already moved to this
                            // entry, and the 1078 result restarts speech.
                            if (currentVoice.getHasSummary() == 1) {
                                voicePopup.setDataSelect(position - 1);
                                showTipsText("\u8bf7\u5728\u6587\u5b57\u8f6c\u8bed\u97f3\u7684\u754c\u9762\u81ea\u884c\u4e0b\u8f7d\u60a8\u9700\u8981\u8046\u542c\u7684\u8154\u8c03\u5e76\u4f7f\u7528");
                                startActivityForResult(new Intent("com.android.settings.TTS_SETTINGS"), 1078);
                                return;
                            }

                            startSpeaking(speechBags);
                            planReadButton.setSelected(true);
                            playPlanButton.setSelected(true);
                        } else {
                            // The songs for the new voice are rebuilt, falling back to speech when
                            // there are none, and playback resumes from currentSongId.
                            preparePlayData();
                            highlightedVerse = -1;
                            StarrySky.with().onDerailleur(false, NumSetUtils.speedChange(psSpeed));
                            audioTools.playSongs(songInfoList, currentSongId);
                            audioTools.setSpeed(psSpeed);

                            planReadButton.setSelected(true);
                            playPlanButton.setSelected(true);
                        }
                        voiceChanged = false;
                        pausedByUser = false;
                        break;
                    case 1:
                        // Case 1 toggles looping. Looping a single recorded song uses
                        // REPEAT_MODE_ONE; every other case sets REPEAT_MODE_NONE and passes the
                        // loop flag as the second argument.
                        if (voicePopup.isLoop()) {
                            voicePopup.changeLoop(false);
                            if (!getString(R.string.alto_play).equals(currentVoice.getAname()) && songInfoList.size() == 1) {
                                StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_NONE, false);
                            } else {
                                StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_NONE, false);
                            }
                        } else {
                            voicePopup.changeLoop(true);
                            if (!getString(R.string.alto_play).equals(currentVoice.getAname()) && songInfoList.size() == 1) {
                                StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_ONE, true);
                            } else {
                                StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_NONE, true);
                            }
                        }
                        break;
                    case 2:
                        // Case 2 opens the speed popup at the current path's speed. skipDismiss
                        // stops the voice popup's dismiss listener from resuming playback in
                        // between.
                        if (getString(R.string.alto_play).equals(currentVoice.getAname())) {
                            speedPopup.setSpeed(aiSpeed);
                        } else {
                            speedPopup.setSpeed(psSpeed);
                        }
                        skipDismiss = true;
                        voicePopup.dismiss();
                        speedPopup.showAtLocation(planReadButton, Gravity.BOTTOM, 0, 0);
                        break;
                    case 3:
                        // Case 3 applies a pending speed change, or resumes playback paused when
                        // the popup opened, then resets the flags and the cancel label.
                        if (voiceChanged) {
                            if (getString(R.string.alto_play).equals(currentVoice.getAname())) {
                                restartAiSpeak();
                                playPlanButton.setSelected(true);
                                pausedByUser = false;
                                readingInfoText.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(aiSpeed)));
                            } else {
                                audioTools.setSpeed(psSpeed);
                                if (pausedByUser) {
                                    StarrySky.with().restoreMusic();
                                    pausedByUser = false;
                                }
                                readingInfoText.setText(String.format("%s %s", currentVoice.getAnamem(), NumSetUtils.speedText(psSpeed)));
                            }
                        } else {
                            if (pausedByUser) {
                                if (getString(R.string.alto_play).equals(currentVoice.getAname())) {
                                    speakUtil.resume();
                                } else {
                                    StarrySky.with().restoreMusic();
                                }
                                pausedByUser = false;
                                playPlanButton.setSelected(true);
                            }
                        }
                        voiceChanged = false;
                        voicePopup.getCancelButton().setText(getString(R.string.cancel));
                        break;
                }
            }
        });
        voicePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Skipped while the speed popup is taking over; that popup reopens this one when
                // it closes.
                if (skipDismiss) {
                    return;
                }
                if (voiceChanged) {
                    if (getString(R.string.alto_play).equals(currentVoice.getAname())) {
                        restartAiSpeak();
                        playPlanButton.setSelected(true);
                        pausedByUser = false;
                        readingInfoText.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(aiSpeed)));
                    } else {
                        StarrySky.with().onDerailleur(false, NumSetUtils.speedChange(psSpeed));
                        if (pausedByUser) {
                            StarrySky.with().restoreMusic();
                            playPlanButton.setSelected(true);
                            pausedByUser = false;
                        }
                        readingInfoText.setText(String.format("%s %s", currentVoice.getAnamem(), NumSetUtils.speedText(psSpeed)));
                    }
                } else {
                    if (pausedByUser) {
                        if (getString(R.string.alto_play).equals(currentVoice.getAname())) {
                            speakUtil.resume();
                        } else {
                            StarrySky.with().restoreMusic();
                        }
                        pausedByUser = false;
                        playPlanButton.setSelected(true);
                    }
                }
                voicePopup.getCancelButton().setText(getString(R.string.cancel));
                voiceChanged = false;
            }
        });
    }

    /**
     * The songs are rebuilt synchronously. The pool task only posts back to the UI thread, so
     * onSongInfosLoaded runs after the current UI work, and starts speech when the voice had no
     * songs.
     */
    public final void loadSongInfos() {
        songInfoList.clear();
        preparePlayData();
        MyApp.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSongInfosLoaded();
                    }
                });
            }
        });
    }

    /**
     * 没有真人音频时切换到第一个文字转语音
     */
    public final void preparePlayData() {
        // When the voice has no recorded songs, the popup switches to a speech entry. The search
        // keeps updating while aiPosition is 0, so it settles on the first speech entry above
        // index 0, or on index 0 when there is none.
        loadPlayData();
        if (songInfoList.isEmpty()) {
            int aiPosition = 0;
            for (int i = 0; i < voicePopup.getAllData().size(); i++) {
                if (aiPosition == 0 && getString(R.string.alto_play).equals(voicePopup.getValue(i).getAname())) {
                    aiPosition = i;
                }
            }
            currentVoice = voicePopup.getValue(aiPosition);
            voicePopup.setDataSelect(aiPosition);
            voicePopup.setSpeed(NumSetUtils.speedText(aiSpeed));
            if (getString(R.string.alto_play).equals(currentVoice.getAname())) {
                voicePopup.setSpeed(NumSetUtils.speedText(aiSpeed));
            } else {
                voicePopup.setSpeed(NumSetUtils.speedText(psSpeed));
            }
        }
    }

    public final void initAiSpeak() {
        // Speech callbacks arrive on a thread other than the UI thread, so each one posts its UI
        // work with runOnUiThread.
        AiSpeakPlanUtil.init(getApplication());
        speakUtil = AiSpeakPlanUtil.getInstance();
        bookShortNames = new ArrayList<>();
        bookShortNames = bibleReadDao.getAllBookNameMin(bibleId);
        speakUtil.setSpeakListener(new UtteranceProgressListener() {
            @Override
            public void onDone(String doneId) {
                // Only ids containing "_" come from plan bags; any other id is ignored.
                if (!doneId.contains("_")) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the last bag's completion matters: the batch is done.
                        if (doneId.equals(speechBags.get(speechBags.size() - 1).getUtteranceId())) {
                            // Selection playback either restarts the same bags when looping, or
                            // stops, resets the session and clears the highlight.
                            if (selectionReading) {
                                if (voicePopup.isLoop()) {
                                    speakUtil.stop();
                                    startSpeaking(speechBags);
                                } else {
                                    selectionReading = false;
                                    speakUtil.stop();
                                    isIdle = true;
                                    currentSongId = "";
                                    planReadButton.setSelected(false);
                                    playPlanButton.setSelected(false);
                                    planReadInfo.setVisibility(View.GONE);
                                    planAdapter.notifyItemChanged(playingIndex);
                                }
                            } else if (playingIndex < planAdapter.getData().size() - 1) {
                                currentSongId = "";
                                planAdapter.notifyItemChanged(playingIndex);
                                playingIndex++;
                                PlanReadDto item = planAdapter.getItem(playingIndex);
                                speechBags.clear();
                                preparePlayData();
                                startSpeaking(speechBags);
                                layoutManager.scrollToPosition(playingIndex);
                            } else if (voicePopup.isLoop()) {
                                layoutManager.scrollToPosition(0);
                                playingIndex = layoutManager.findFirstVisibleItemPosition();
                                PlanReadDto item = planAdapter.getItem(playingIndex);
                                speechBags.clear();
                                preparePlayData();
                                startSpeaking(speechBags);
                            } else {
                                speakUtil.stop();
                                isIdle = true;
                            }
                        }
                    }
                });
            }

            @Override
            public void onStart(String startId) {
                // Ignored while playback from elsewhere is running.
                if (isPlaying) {
                    return;
                }
                if (!startId.contains("_")) {
                    return;
                }
                utteranceId = startId;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (planAdapter.getData() == null) {
                            return;
                        }
                        if (planAdapter != null && planAdapter.getItem(playingIndex).getVerseIds() == null && playingIndex == planAdapter.getData().size() - 1) {
                            if (planAdapter.getItem(playingIndex).getVerseIds() != null && !planAdapter.getItem(playingIndex).getVerseIds().isEmpty() && startId.equals(String.valueOf(planAdapter.getItem(playingIndex).getVerseIds().get(planAdapter.getItem(playingIndex).getVerseIds().size() - 1)))) {
                                if (completeContainer.getVisibility() == View.GONE) {
                                    completeContainer.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        // An id such as "2_7_3" sets currentSongId to "2_7" and highlightedVerse
                        // to 3. Item 2 is scrolled so that its third verse view is at the top, and
                        // the info line shows chapter:7.
                        String[] parts = startId.split("_");
                        currentSongId = parts[0] + "_" + parts[1];
                        highlightedVerse = Integer.parseInt(startId.split("_")[2]);
                        int position = Integer.parseInt(parts[0]);
                        int verseNo = Integer.parseInt(parts[2]);
                        scrollToVerse(position, verseNo);
                        // Rebinding the previous item as well clears its highlight when playback
                        // has crossed into a new item.
                        if (position == playingIndex) {
                            planAdapter.notifyItemChanged(playingIndex);
                        } else {
                            playingIndex = position;
                            if (playingIndex - 1 >= 0) {
                                planAdapter.notifyItemChanged(playingIndex - 1);
                            }
                            planAdapter.notifyItemChanged(playingIndex);
                        }
                        // Reading progress counts everything up to the item above the last visible
                        // one, and it never goes down.
                        if (!checkinDisabled && planReadPosition < layoutManager.findLastVisibleItemPosition() - 1) {
                            planReadPosition = layoutManager.findLastVisibleItemPosition() - 1;
                        }
                        PlanReadDto item = planAdapter.getItem(playingIndex);
                        String bibleName = bibleReadDao.getBibleName(bibleId);
                        bibleInfoText.setText(bibleName + "  " + bookShortNames.get(item.getBookId() - 1) + " "
                                + item.getChapterId() + ":" + parts[1]);
                    }
                });
            }

            @Override
            public void onError(String errorId) {
            }
        });
    }

    public final void refreshTranslations() {
        try {
            // The installed translations are reloaded. When the current bibleId is no longer among
            // them, the page switches to the first entry; an empty list throws and is caught
            // below.
            List<BibleV2ItemDto> list = new BibleTranslateDataTools().getTranslationBibles();
            transAdapter.setList(list);
            boolean isContain = false;
            for (BibleV2ItemDto dto : list) {
                if (dto.getId().equals(bibleId)) {
                    isContain = true;
                }
            }
            if (!isContain) {
                bibleId = list.get(0).getId();
                hasSummary = bibleReadDao.hasSum(bibleId);
                isNcBible = bibleReadDao.isNc(bibleId);
                bibleSum = bibleReadDao.getBibleSum(bibleId);
                loadTypeface();
                transAdapter.setSelectedId(bibleId);
                readBibleButton.setText(bibleReadDao.getBibleName(bibleId));
                bookNames.clear();
                currentSongId = "";
                if (!isIdle) {
                    speakUtil.stop();
                    playingIndex = 0;
                    StarrySky.with().stopMusic();
                    planReadInfo.setVisibility(View.GONE);
                    playPlanButton.setSelected(false);
                    planReadButton.setSelected(false);
                    isIdle = true;
                }
                clearSelection();
                bookNames.addAll(bibleReadDao.getAllBookName(bibleId));
                refreshVoiceData();
                try {
                    planAdapter.notifyDataSetChanged();
                    if (planCompleted) {
                        reciteButton.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            LinearLayout.LayoutParams layoutParams;
            // More than three entries cap the list at 171 dp; fewer wrap their content.
            if (list.size() > 3) {
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(171));
            } else {
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            transListView.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initTransPopup() {
        transPopup = new PopupWindows(this);
        View view = transPopup.initPopupWindow(R.layout.pop_trans_choose);
        SkinManager.getInstance().injectSkin(view);
        TextView addBible = (TextView) view.findViewById(R.id.add_bible);
        addBible.setText(R.string.add_bible_book);
        addBible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding a bible opens the resource manager with request 1008; its result codes
                // are handled in onActivityResult.
                ResourceManageActivity.launchForResult(mContext, false, 0, 1008);
                transPopup.dismiss();
            }
        });
        view.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transPopup.dismiss();
            }
        });
        scrollTopButton = (TextView) view.findViewById(R.id.tv_top);
        // The top button scrolls the plan list back to the start and closes the popup; the scroll
        // listener shows it again only when the list can scroll up.
        scrollTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollTopButton.setVisibility(View.GONE);
                planRecyclerView.scrollToPosition(0);
                transPopup.dismiss();
            }
        });
        scrollTopButton.setVisibility(View.GONE);

        //初始化译本选择ListView
        transListView = (ListView) view.findViewById(R.id.trans_choose_list);
        transListView.setDivider(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light));
        transListView.setDividerHeight(DensityUtil.dip2px(0.4f));
        transAdapter = new TransChooseAdapter(this);
        transListView.setAdapter(transAdapter);
        transAdapter.setSelectedId(bibleId);
        transListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A chosen translation is saved as the plan's bible and reloads everything that
                // depends on it.
                bibleId = transAdapter.getValue(position).getId();
                PersonPre.saveReadingPlanBibleId(bibleId);
                reloadBibleData();
                transPopup.dismiss();
            }
        });
        refreshTranslations();
    }

    public final void loadTypeface() {
        // Typeface for the current bible. fillData uses it only when bibleSum's language passes
        // JudgeUtils.isInLanguage.
        typeface = BibleTTfTools.loadTypeface(bibleId);
    }

    /**
     * 整理计划的读经子项的相关交互
     */
    public final void initPlanList() {
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After 1000 ms, a list that already fits on screen counts as read to the
                        // bottom, so the complete button or the check-in notice appears without
                        // scrolling.
                        boolean isBottom = !planRecyclerView.canScrollVertically(1);
                        if (isBottom) {
                            if (!checkinDisabled) {
                                completeContainer.setVisibility(View.VISIBLE);
                                planAdapter.notifyDataSetChanged();
                            } else if (!cardSubmitted) {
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
        planRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // The flag mirrors the scroll state, and the position is saved on every change so
                // back and onDestroy store the latest one.
                isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
                if (recyclerView.getLayoutManager() != null) {
                    saveScrollState();
                }

                boolean isBottom = !planRecyclerView.canScrollVertically(1);
                if (isBottom) {
                    // At the bottom every item counts as read. The complete button appears only
                    // when the topic's day is today or earlier, or as the notice when check-in is
                    // off.
                    planReadPosition = planAdapter.getData().size() - 1;
                    if (!checkinDisabled) {
                        if (topicDay <= Tools.getNoeEpochDay()) {
                            completeContainer.setVisibility(View.VISIBLE);
                        }
                    } else if (!cardSubmitted) {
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
                    boolean canScrollUp = planRecyclerView.canScrollVertically(-1);
                    if (!canScrollUp) {
                        scrollTopButton.setVisibility(View.GONE);
                    } else {
                        scrollTopButton.setVisibility(View.VISIBLE);
                    }
                    if (!checkinDisabled && planReadPosition < layoutManager.findLastVisibleItemPosition() - 1) {
                        planReadPosition = layoutManager.findLastVisibleItemPosition() - 1;
                    }
                    // When the first visible item differs from the playing one, playback restarts
                    // there, but only if plan playback is selected, not playing a selection, not
                    // idle, and neither player is sounding.
                    if (playingIndex != layoutManager.findFirstVisibleItemPosition()) {
                        if (!planReadButton.isSelected()) {
                            return;
                        }
                        if (selectionReading) {
                            return;
                        }
                        if (isIdle) {
                            return;
                        }
                        if (speakUtil.isSpeaking()) {
                            return;
                        }
                        if (StarrySky.with().getPlayList().isEmpty()) {
                            return;
                        }
                        if (StarrySky.with().isPlaying()) {
                            return;
                        }
                        if (getString(R.string.alto_play).equals(currentVoice.getAname())) {
                            speakUtil.stop();
                            currentSongId = "";
                            planAdapter.notifyDataSetChanged();
                            playingIndex = layoutManager.findFirstVisibleItemPosition();
                            if (playingIndex == -1) {
                                return;
                            }
                            speechBags.clear();
                            preparePlayData();
                            startSpeaking(speechBags);
                        } else {
                            StarrySky.with().stopMusic();
                            currentSongId = "";
                            planAdapter.notifyDataSetChanged();
                            playingIndex = layoutManager.findFirstVisibleItemPosition();
                            if (playingIndex == -1) {
                                return;
                            }
                            // Recorded audio restarts at "readPosition_firstVerse". The item's
                            // verse ids are sorted in place, and 1 is used when the item is a
                            // whole chapter.
                            PlanReadDto dto = planAdapter.getItem(playingIndex);
                            int verseId = 1;
                            if (dto.getVerseIds() != null && !dto.getVerseIds().isEmpty()) {
                                Collections.sort(dto.getVerseIds());
                                verseId = dto.getVerseIds().get(0);
                            }
                            audioTools.playWithListener(dto.getReadPosition() + "_" + verseId);
                            audioTools.setSpeed(psSpeed);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Deltas are summed into scrollDistance, which onDestroy saves.
                scrollDistance += dy;
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int currentPosition = linearLayoutManager.findFirstVisibleItemPosition();
                int lastPosition = linearLayoutManager.getItemCount();
                int scrollY = scrollDistance;
                int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
            }
        });

        planAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View view, int position) {
            }
        });

        // Runs once, after the first layout, when the rows exist, so the saved position can be
        // applied; the listener then removes itself.
        planRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scrollDistance = PersonPre.getReadDy(topicId + "_" + topicDay);
                restoreReadPosition();
                planRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    public final void loadPlayData() {
        // Songs depend on currentVoice and bags on bibleId, so this runs again after either one
        // changes.
        songInfoList = dataTools.buildVoiceSongs(currentVoice);
        speechBags = dataTools.buildSpeechBags(bibleId);
    }

    public final void dismissDragPanel() {
        dragLayout.animateClose();
        dragLayout.setVisibility(View.GONE);
        dictionaryFragment.reset();
    }

    public final void startSpeaking(List<SpeechSynthesizeBag> bags) {
        // The speed is set before the batch is queued, so the whole batch plays at the current
        // speed.
        speakUtil.changeAiSpeed(NumSetUtils.speedChange(aiSpeed));
        speakUtil.batchSpeak(bags);
        planReadButton.setSelected(true);
        playPlanButton.setSelected(true);
        planReadInfo.setVisibility(View.VISIBLE);
        readingInfoText.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(aiSpeed)));
        isIdle = false;
    }

    public final void togglePlay() {
        // The start id is the first selected key cut to "position_verseId": "2_5_1" becomes "2_5".
        // The selectedKeys fallback is sorted as strings, so "0_10" comes before "0_9".
        List<String> keys = new ArrayList<>(selectedVerses.keySet());
        if (keys.isEmpty() && !selectedKeys.isEmpty()) {
            keys = new ArrayList<>(selectedKeys);
            Collections.sort(keys);
        }
        String startId;
        if (!keys.isEmpty() && !TextUtils.isEmpty(keys.get(0))) {
            String firstKey = keys.get(0);
            startId = Integer.parseInt(firstKey.split("_")[0]) + "_" + Integer.parseInt(firstKey.split("_")[1]);
        } else {
            startId = "";
        }
        if (getString(R.string.alto_play).equals(currentVoice.getAname())) {
            // A running speech session pauses at the current utterance and clears the highlight.
            // Otherwise speech resumes, or starts from the first visible item when idle.
            if (playPlanButton.isSelected()) {
                speakUtil.pause(utteranceId);
                playPlanButton.setSelected(false);
                planReadButton.setSelected(false);
                planReadInfo.setVisibility(View.GONE);
                currentSongId = "";
                planAdapter.notifyDataSetChanged();
            } else {
                // Starting playback while at the bottom shows the complete button, as scrolling
                // there would.
                if (!planRecyclerView.canScrollVertically(1)) {
                    if (!checkinDisabled) {
                        completeContainer.setVisibility(View.VISIBLE);
                    } else if (!cardSubmitted) {
                        completeContainer.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                            completeButton.setText(getString(R.string.today_has_card));
                        } else {
                            completeButton.setText(getString(R.string.you_can_card_after_login));
                        }
                        completeButton.setBackgroundResource(R.color.transparent);
                    }
                }
                if (!TextUtils.isEmpty(startId)) {
                    speakUtil.setStartID(startId);
                } else {
                    speakUtil.setStartID("");
                }
                if (isIdle) {
                    playingIndex = layoutManager.findFirstVisibleItemPosition();
                    speechBags.clear();
                    preparePlayData();
                    startSpeaking(speechBags);
                } else {
                    speakUtil.resume();
                    playPlanButton.setSelected(true);
                    planReadInfo.setVisibility(View.VISIBLE);
                    planReadButton.setSelected(true);
                }
            }
            planActive = true;
        } else if (playPlanButton.isSelected()) {
            StarrySky.with().pauseMusic();
            playPlanButton.setSelected(false);
            planReadButton.setSelected(false);
            planReadInfo.setVisibility(View.GONE);
            pausedSongId = currentSongId;
            currentSongId = "";
            planAdapter.notifyDataSetChanged();
        } else {
            if (!planRecyclerView.canScrollVertically(1)) {
                if (!checkinDisabled) {
                    completeContainer.setVisibility(View.VISIBLE);
                } else if (!cardSubmitted) {
                    completeContainer.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                        completeButton.setText(getString(R.string.today_has_card));
                    } else {
                        completeButton.setText(getString(R.string.you_can_card_after_login));
                    }
                    completeButton.setBackgroundResource(R.color.transparent);
                }
            }
            // A first start plays every plan song from the start id, or from the first song, with
            // the repeat flag taken from the popup's loop switch.
            if (isIdle) {
                playingIndex = layoutManager.findFirstVisibleItemPosition();
                String songId = songInfoList.get(0).getSongId();
                String playId = TextUtils.isEmpty(startId) ? songId : startId;
                audioTools.playSongs(songInfoList, playId);
                audioTools.setSpeed(psSpeed);
                if (voicePopup.isLoop()) {
                    StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_NONE, true);
                } else {
                    StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_NONE, false);
                }
                planReadButton.setSelected(true);
                playPlanButton.setSelected(true);
                planReadInfo.setVisibility(View.VISIBLE);
                planActive = true;
                isIdle = false;
                readingInfoText.setText(String.format("%s %s", currentVoice.getAnamem(), NumSetUtils.speedText(psSpeed)));
            } else {
                // A resume continues where playback stopped, or jumps to the selected verse when
                // there is a start id.
                if (TextUtils.isEmpty(startId)) {
                    StarrySky.with().restoreMusic();
                } else {
                    StarrySky.with().playMusicById(startId);
                }
                if (!TextUtils.isEmpty(pausedSongId)) {
                    currentSongId = pausedSongId;
                    planAdapter.notifyDataSetChanged();
                    pausedSongId = "";
                }
                playPlanButton.setSelected(true);
                planReadInfo.setVisibility(View.VISIBLE);
                planReadButton.setSelected(true);
            }
        }
    }

    /**
     * 朗读选中的经文
     */
    public final void playSelection() {
        // Only the selected verses are played; selectionReading makes the end of the batch loop or
        // stop instead of moving on.
        List<String> keys = new ArrayList<>(selectedVerses.keySet());
        if (keys.isEmpty() && !selectedKeys.isEmpty()) {
            keys = new ArrayList<>(selectedKeys);
            Collections.sort(keys);
        }
        String startId;
        if (!keys.isEmpty() && !TextUtils.isEmpty(keys.get(0))) {
            String firstKey = keys.get(0);
            startId = Integer.parseInt(firstKey.split("_")[0]) + "_" + Integer.parseInt(firstKey.split("_")[1]);
        } else {
            startId = "";
        }
        if (getString(R.string.alto_play).equals(currentVoice.getAname())) {
            speechBags.clear();
            int position = -1;
            for (String key : selectedVerses.keySet()) {
                position = Integer.parseInt(key.split("_")[0]);
                // Each bag's utterance id is the full selection key "position_verseId_index", and
                // the speech callbacks parse those segments.
                speechBags.add(createSpeechSynthesizeBag(selectedVerses.get(key), key));
            }
            if (!isIdle) {
                speakUtil.stop();
            }
            // With nothing selected the buttons are reset and nothing plays.
            if (position == -1) {
                planReadButton.setSelected(false);
                playPlanButton.setSelected(false);
                planReadInfo.setVisibility(View.GONE);
                return;
            }
            playingIndex = position;
            // Bags are compared by position alone, and every selected key has the same position.
            // Collections.sort is stable, so the TreeMap's verse order stays as it is.
            Collections.sort(speechBags, new Comparator<SpeechSynthesizeBag>() {
                @Override
                public int compare(SpeechSynthesizeBag bag, SpeechSynthesizeBag other) {
                    return Integer.parseInt(bag.getUtteranceId().split("_")[0])
                            - Integer.parseInt(other.getUtteranceId().split("_")[0]);
                }
            });
            selectionReading = true;
            if (!TextUtils.isEmpty(startId)) {
                speakUtil.setStartID(startId);
            } else {
                speakUtil.setStartID("");
            }
            startSpeaking(speechBags);
            clearSelection();
            planActive = true;
            readingInfoText.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(aiSpeed)));
        } else {
            if (!isIdle) {
                StarrySky.with().stopMusic();
            }
            // Recorded audio keeps only the plan songs whose id is "readPosition_verseId" for a
            // selected verse; the verse ids here are sorted as strings.
            List<String> verseIds = new ArrayList<>();
            int position = 0;
            for (String key : selectedVerses.keySet()) {
                position = Integer.parseInt(key.split("_")[0]);
                verseIds.add(key.split("_")[1]);
            }
            Collections.sort(verseIds);
            PlanReadDto item = planAdapter.getItem(position);
            List<SongInfo> selectedSongs = new ArrayList<>();
            for (SongInfo info : songInfoList) {
                for (String verseId : verseIds) {
                    if (info.getSongId().equals(item.getReadPosition() + "_" + verseId)) {
                        selectedSongs.add(info);
                    }
                }
            }
            String songId = selectedSongs.get(0).getSongId();
            String playId = TextUtils.isEmpty(startId) ? songId : startId;
            audioTools.playSongs(selectedSongs, playId);
            audioTools.setSpeed(psSpeed);
            if (voicePopup.isLoop()) {
                StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_NONE, true);
            } else {
                StarrySky.with().setRepeatMode(PlayerControl.REPEAT_MODE_NONE, false);
            }
            selectionReading = true;
            clearSelection();
            planActive = true;
            planReadButton.setSelected(true);
            playPlanButton.setSelected(true);
            planReadInfo.setVisibility(View.VISIBLE);
            isIdle = false;
            readingInfoText.setText(String.format("%s %s", currentVoice.getAnamem(), NumSetUtils.speedText(psSpeed)));
        }
    }

    public final void scrollToVerse(int position, int verse) {
        Logger.d("scrollTo", "p:" + position + ",s:" + verse);
        // Nothing is followed when no verse is playing, or while the user is scrolling.
        if (TextUtils.isEmpty(currentSongId)) {
            return;
        }
        if (isScrolling) {
            return;
        }
        // When the item is not at the top, the list first scrolls to it and waits 200 ms for its
        // view to be laid out; only then can the verse offset be measured.
        if (layoutManager.findFirstVisibleItemPosition() != position) {
            planRecyclerView.scrollToPosition(position);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToVerseOffset(position, verse);
                }
            }, 200);
        } else {
            scrollToVerseOffset(position, verse);
        }
    }

    public final void restoreReadPosition() {
        // Reads the saved offset and position for this topic and day and applies them when the
        // position is not negative.
        readHistoryOffset = PersonPre.getReadHistoryOffset(topicId + "_" + topicDay);
        readHistoryPosition = PersonPre.getReadHistoryPosition(topicId + "_" + topicDay);
        if (planRecyclerView.getLayoutManager() != null && readHistoryPosition >= 0) {
            ((LinearLayoutManager) planRecyclerView.getLayoutManager()).scrollToPositionWithOffset(readHistoryPosition, readHistoryOffset);
        }
    }

    public final void scrollToVerseOffset(int position, int verse) {
        try {
            RecyclerView recyclerView = planRecyclerView;
            // Only works when the item's view is attached and is a LinearLayout; the scroll is
            // skipped otherwise.
            if (recyclerView != null && recyclerView.findViewHolderForAdapterPosition(position) != null
                    && planRecyclerView.findViewHolderForAdapterPosition(position).itemView != null
                    && planRecyclerView.findViewHolderForAdapterPosition(position).itemView instanceof LinearLayout) {
                LinearLayout itemView = (LinearLayout) planRecyclerView.findViewHolderForAdapterPosition(position).itemView;
                if (itemView.getChildAt(2) != null) {
                    LinearLayout container = (LinearLayout) itemView.getChildAt(2);
                    // The third child of the row holds one TextView per verse. Verse n uses the y
                    // of child n - 1, or child 0 when n is below 2, and is scrolled to the top by
                    // a negative offset: a y of 300 gives scrollToPositionWithOffset(position,
                    // -300).
                    int offset = (int) (verse < 2 ? container.getChildAt(0).getY() : container.getChildAt(verse - 1).getY());
                    layoutManager.scrollToPositionWithOffset(position, -offset);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void toggleVerseSelection(int position, Integer verseId, Integer index, String verse) {
        // The verse id is toggled in selectedVerseIds before the key maps are updated.
        if (selectedVerseIds.contains(verseId)) {
            selectedVerseIds.remove(verseId);
        } else {
            selectedVerseIds.add(verseId);
        }
        String key = position + "_" + verseId + "_" + index;
        // Selection stays within one plan item. A tap in another item clears everything and starts
        // again with that verse, and both rows are refreshed: verse 3 in item 0, then verse 5 in
        // item 2, leaves only "2_5_index".
        if (selectedVerses.isEmpty()) {
            selectedVerses.put(key, verse);
            selectedKeys.add(key);
            planAdapter.notifyItemChanged(position);
        } else {
            Iterator<String> iterator = selectedVerses.keySet().iterator();
            int oldPosition = Integer.parseInt((iterator.hasNext() ? iterator.next() : "").split("_")[0]);
            if (oldPosition != position) {
                selectedVerses.clear();
                selectedKeys.clear();
                selectedVerseIds.clear();
                selectedVerseIds.add(verseId);
                planAdapter.notifyItemChanged(oldPosition);
                selectedVerses.put(key, verse);
                selectedKeys.add(key);
                planAdapter.notifyItemChanged(position);
            } else {
                if (selectedVerses.containsKey(key)) {
                    selectedVerses.remove(key);
                    selectedKeys.remove(key);
                } else {
                    selectedVerses.put(key, verse);
                    selectedKeys.add(key);
                }
                planAdapter.notifyItemChanged(position);
            }
        }
        // The mark button shows "clear" when the selected verses already have highlights, which
        // the mark action then removes.
        if (highLightDao.hasData(getPlanItem(position).getBookId(), getPlanItem(position).getChapterId(), selectedVerseIds, bibleId)) {
            bibleMarkButton.setText(getString(R.string.clear));
        } else {
            bibleMarkButton.setText(getString(R.string.book_draw));
        }
    }

    public void showLinkEntity(BibleLinkEntity linkEntity) {
        // Tapping the title opens the book catalog in the user's chosen style, and sets
        // awaitingBookResult so the 1034 result builds a new link panel.
        dragTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                awaitingBookResult = true;
                int startType = PersonPre.getHomeCatalogStyle();
                switch (startType) {
                    case 0:
                        HomeCatalogClassicActivity.startCatalogWithFlag(baseActivity, PersonPre.getReadingBibleId(), true);
                        break;
                    case 1:
                        HomeCatalogSingleHandActivity.launchWithBibleAndConfirm(baseActivity, PersonPre.getReadingBibleId(), true);
                        break;
                    case 2:
                        HomeCatalogTraditionalActivity.launchWithConfirm(baseActivity, PersonPre.getReadingBibleId(), true);
                        break;
                }
            }
        });
        dragLayout.setVisibility(View.VISIBLE);
        contentRecycler.setVisibility(View.VISIBLE);
        fragmentContainer.setVisibility(View.GONE);
        // Each call replaces the adapter, and a link tapped inside the panel calls this method
        // again.
        bibleLinkAdapter = new BibleLinkAdapter(mContext, PersonPre.getReadingBibleId(), linkEntity.getDtos());
        bibleLinkAdapter.setClickListener(new BibleUiTools.BibleClickListener() {
            @Override
            public void onUnderlineClick(UnderlineEntity entity) {
                showUnderlineEntry(entity);
            }

            @Override
            public void onLinkClick(BibleLinkEntity entity) {
                showLinkEntity(entity);
            }

            @Override
            public void onVerseClick(BibleReadEntity entity, String word) {
            }

            @Override
            public void onVerseLongClick(BibleReadEntity entity, String word) {
            }
        });
        contentRecycler.setAdapter(bibleLinkAdapter);
        contentRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        // The title drops every "{{}}" and is cut to 19 characters plus "..." when longer.
        String text = linkEntity.getMsg().replace("{{}}", "");
        if (text.length() > 19) {
            dragTitle.setText(text.substring(0, 19) + "...");
        } else {
            dragTitle.setText(text);
        }

        dragShowAll.setText(getText(R.string.show_all));
        dragShowAll.setVisibility(View.VISIBLE);
    }

    public final void showUnderlineEntry(UnderlineEntity underlineEntity) {
        dictionaryFragment.reset();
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
        File dictionaryFile = new File(DownloadUtils.downDictionary + "/" + PersonPre.getDictionaryRead() + ".db");
        // No dictionary chosen, or its .db file missing, only offers the resource manager. A
        // missing file also clears the saved choice.
        if (TextUtils.isEmpty(PersonPre.getDictionaryRead())) {
            DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ResourceManageActivity.launch(mContext, false, 2);
                }
            });
        } else {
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
                dragShowAll.setText(PersonPre.getSearchEngine());
                String name = "";
                try {
                    name = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dragTitle.setText(name);
                contentRecycler.setVisibility(View.GONE);
                fragmentContainer.setVisibility(View.VISIBLE);
                // The dictionary fragment replaces the verse list in the panel and searches the
                // underlined word.
                dictionaryFragment.search(underlineEntity.getBody());
            }
        }
    }

    public void updateSelectionButton() {
        if (!selectedVerses.isEmpty()) {
            planReadDo.setVisibility(View.VISIBLE);
            planAdapter.notifyDataSetChanged();
        } else {
            planReadDo.setVisibility(View.GONE);
        }
    }

    public void showSearchText() {
        // Selected texts are joined in verse order with a newline after each, shown in the search
        // panel, and the selection is cleared.
        StringBuilder result = new StringBuilder();
        for (String key : selectedVerses.keySet()) {
            result.append(selectedVerses.get(key)).append("\n");
        }
        searchText.setText(result);
        searchViewShow.setVisibility(View.VISIBLE);
        clearSelection();
    }

    public final void submitIdea() {
        if (selectedVerses.isEmpty()) {
            return;
        }
        List<Integer> vList = new ArrayList<>();
        int position = -1;
        for (String k : selectedVerses.keySet()) {
            position = Integer.parseInt(k.split("_")[0]);
            vList.add(Integer.parseInt(k.split("_")[1]));
        }
        // User info is parsed from PersonPre on first use and kept for later posts.
        if (userInfo == null) {
            try {
                userInfo = mGson.fromJson(PersonPre.getUserInfo(), UserDto.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Users with gag flag 1 cannot post; the selection is dropped.
        if (userInfo.getGag() == 1) {
            showTipsId(R.string.sorry_you_gag);
            clearSelection();
            return;
        }
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("from", "1");
        firebaseUtils.doLogEvent("event_verse_thought_create");
        // The audit status from NumSetUtils.getAudit is sent with the thought and picks the
        // success message; identify status above 2 is sent as 1, anything else as 0.
        int status = NumSetUtils.getAudit(ideaDialog.getIdeaText());
        UserHttpHelper.getInstace(this).postIdea(bibleId, getPlanItem(position).getBookId(), getPlanItem(position).getChapterId(),
                mGson.toJson(vList), PersonPre.getUserID(), PersonPre.getUserToken(), bibleReadDao.getBibleName(bibleId),
                bibleReadDao.getBookName(bibleId, String.valueOf(getPlanItem(position).getBookId())), ideaDialog.getIdeaText(),
                userInfo.getNickName(), userInfo.getIcon(), status, PersonalPre.getIdentifyStatus() > 2 ? 1 : 0, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultSuccess(Object object, CommonResponse commentPut) {
                        // The post time is stored so the dialog's 30000 ms rule can be checked.
                        PersonPre.saveLastTime(System.currentTimeMillis());
                        ideaDialog.clearEdit();
                        ideaDialog.dismiss();
                        if (status == 1) {
                            StartReadTodayThemeActivity.this.showTipsText(getString(R.string.idea_post_success));
                        } else {
                            StartReadTodayThemeActivity.this.showTipsText(getString(R.string.idea_post_success_no_audit));
                        }
                        clearSelection();
                    }
                });
    }

    public final void loadPlanData(String body) {
        // The plan body is parsed for the current bible, and planReadList refers to the adapter's
        // list.
        dataTools = new BibleDataTools(mContext, body, bibleId);
        List<PlanReadDto> mData = dataTools.getPlanReads();
        planAdapter.setData(mData);
        planReadList = planAdapter.getData();
        // isOverLimit decides whether the recite button is shown at all.
        planCompleted = dataTools.isOverLimit(bibleId, mData);
        dataTools.appendLimitedText(reciteButton, "");
        if (planCompleted) {
            reciteButton.setVisibility(View.GONE);
        } else {
            reciteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initWidget(Bundle bundle) {
        // The order matters. The DAOs exist before the bible fields are read, and the typeface is
        // loaded before measureTextView, which measures verse number widths.
        super.initWidget(bundle);
        baseActivity = this;
        startTime = System.currentTimeMillis();
        audioTools = new BibleAudioTools();
        completeButton.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.read_main_dark : R.color.read_main_red));
        mGson = new Gson();
        planSaveDao = new PlanSaveDao();
        highLightDao = new HighLightDao();
        bibleId = PersonPre.getReadingPlanBibleId();
        judgeUtils = new JudgeUtils(this);
        bibleReadDao = new BibleReadDao();
        beatsDao = new BibleBeatsDao();
        hasSummary = bibleReadDao.hasSum(bibleId);
        isNcBible = bibleReadDao.isNc(bibleId);
        bibleSum = bibleReadDao.getBibleSum(bibleId);
        planReadList = new ArrayList<>();
        songInfoList = new ArrayList<>();
        selectedKeys = new HashSet<>();
        isTextBold = PersonPre.isTextBold();
        aiSpeed = PersonPre.getPlanAiSpeed();
        psSpeed = PersonPre.getPlanPsSpeed();
        songInfoTools = new SongInfoDataTools(this);
        cachedItems = new ArrayList<>();
        measureTextView = new TextView(this);
        measureTextView.setTextSize(PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize());

        loadTypeface();
        if (typeface != null) {
            measureTextView.setTypeface(typeface);
        }

        // Without a group id the page returns here, before any lists, popups or listeners are set
        // up.
        try {
            groupId = (Long) dataM.getData("gid");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        bodyExtra = (String) dataM.getData("bodyExtra");
        topicId = (String) dataM.getData("tid");
        topicDay = (Long) dataM.getData("TopicDay");
        checkin = (Integer) dataM.getData("Checkin");
        // Landscape uses 3/5 of the short side and portrait 3/4 of the long side, dividing first.
        // A 1080x2400 screen gives 2400 / 4 * 3 = 1800 in portrait and 1080 / 5 * 3 = 648 in
        // landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialogHeight = (Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth())) / 5 * 3;
        } else {
            dialogHeight = (Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth())) / 4 * 3;
        }
        initAiSpeak();
        readTriangle.setImageResource(PersonPre.getDark() ? R.drawable.lower_triangle_dark : R.drawable.lower_triangle_light);
        // 按经节号排序
        selectedVerses = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String s, String t1) {
                int p1 = Integer.parseInt(s.split("_")[1]);
                int p2 = Integer.parseInt(t1.split("_")[1]);
                return p1 - p2;
            }
        });

        searchTypeText.setText(PersonPre.getSearchEngine());

        isPlaying = StarrySky.with().isPlaying();
        cardSubmitted = false;
        checkinDisabled = false;
        // Check-in is off without a login or when the plan says it is already done; the saved
        // reading position is restored only while check-in is on.
        if (TextUtils.isEmpty(PersonPre.getUserID()) || checkin == 1) {
            checkinDisabled = true;
        }
        if (!checkinDisabled) {
            planReadPosition = PersonPre.getPlanReadPosition(topicId + "_" + topicDay);
        }

        layoutManager = new LinearLayoutManager(this);
        planRecyclerView.setLayoutManager(layoutManager);
        planAdapter = new PlanReadAdapter(planRecyclerView);
        planRecyclerView.setAdapter(planAdapter);
        readBibleButton.setText(bibleReadDao.getBibleName(bibleId));
        bookNames.addAll(bibleReadDao.getAllBookName(bibleId));
        try {
            loadPlanData(bodyExtra);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logged-out users never see the complete area from the start.
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            completeContainer.setVisibility(View.GONE);
        }

        initPlanList();
        initVoicePopup();
        initSpeedPopup();
        initTransPopup();
        if (!PersonPre.getDark()) {
            allBack.setBackgroundColor(PersonPre.getBibleBackColor());
        }
        try {
            // Marks playback that is already running in either player, so this page's callbacks
            // ignore it and the play buttons ask first.
            if (StarrySky.with().isPlaying() || AiSpeakUtil.getInstance().isSpeaking()) {
                isPlaying = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initIdeaDialog();
        loadVoiceList();
        // Registered under the tag "StartReadTodayThemeActivity", which onDestroy uses to remove
        // it.
        StarrySky.with().addPlayerEventListener(new OnAudioPlayerPlanListener() {

            @Override
            public void onPlayingSong(SongInfo songInfo) {
                if (isPlaying) {
                    return;
                }
                if (songInfo == null) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (planAdapter.getData() == null) {
                            return;
                        }
                        if (planAdapter != null && planAdapter.getItem(playingIndex).getVerseIds() == null && playingIndex == planAdapter.getData().size() - 1) {
                            if (planAdapter.getItem(playingIndex).getVerseIds() != null && !planAdapter.getItem(playingIndex).getVerseIds().isEmpty() && songInfo.getSongId().equals(String.valueOf(planAdapter.getItem(playingIndex).getVerseIds().get(planAdapter.getItem(playingIndex).getVerseIds().size() - 1)))) {
                                if (completeContainer.getVisibility() == View.GONE) {
                                    completeContainer.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        // This listener reads getFavorites() as the plan position and
                        // getPlayCount() as the verse number passed to scrollToVerse.
                        currentSongId = songInfo.getSongId();
                        int verseNo = songInfo.getPlayCount();
                        int p = songInfo.getFavorites();
                        scrollToVerse(p, verseNo);
                        if (p == playingIndex) {
                            planAdapter.notifyItemChanged(playingIndex);
                        } else {
                            playingIndex = p;
                            if (playingIndex - 1 >= 0) {
                                planAdapter.notifyItemChanged(playingIndex - 1);
                            }
                            planAdapter.notifyItemChanged(playingIndex);
                        }
                        Logger.d("OnAudioPlayerListener", "readingId:" + currentSongId);

                        // Recorded playback counts reading progress the same way the speech
                        // callbacks do.
                        if (!checkinDisabled && planReadPosition < layoutManager.findLastVisibleItemPosition() - 1) {
                            planReadPosition = layoutManager.findLastVisibleItemPosition() - 1;
                        }

                        String bName = bibleReadDao.getBibleName(bibleId);
                        bibleInfoText.setText(bName + "  " + songInfo.getSongName());
                    }
                });
            }

            @Override
            public void onIdleSong(SongInfo songInfo) {
                if (isPlaying) {
                    return;
                }
                // When the idle song is the last one in the playlist and looping is off, playback
                // stops and the session returns to idle.
                if (songInfo != null && !TextUtils.isEmpty(songInfo.getSongId())) {
                    currentSongId = "";
                    //最后一个播放完成
                    if (!voicePopup.isLoop() && songInfo.getSongId().equals(StarrySky.with().getPlayList().get(StarrySky.with().getPlayList().size() - 1).getSongId())) {
                        StarrySky.with().stopMusic();
                        planReadInfo.setVisibility(View.GONE);
                        isIdle = true;
                        playPlanButton.setSelected(false);
                    }
                }
            }

            @Override
            public void onPause() {
                // Button state follows the player only while this page started the playback.
                if (planActive) {
                    playPlanButton.setSelected(false);
                    planReadButton.setSelected(false);
                }
            }

            @Override
            public void onPlaying() {
                if (planActive) {
                    playPlanButton.setSelected(true);
                    planReadButton.setSelected(true);
                }
            }

            @Override
            public void onStopped() {
            }
        }, "StartReadTodayThemeActivity");
        // Player notifications stay off while this page is open; onDestroy turns them back on.
        StarrySky.setIsOpenNotification(false);
        initDragPanel();
    }

    public final void onSongInfosLoaded() {
        // Runs after loadSongInfos. When the voice had no songs, speech starts with the bags
        // loadPlayData built.
        readingInfoText.setText(String.format("%s %s", currentVoice.getAnamem(), NumSetUtils.speedText(psSpeed)));
        if (songInfoList.isEmpty()) {
            startSpeaking(speechBags);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 1008: result 2009 reloads the translation list, and 2028 switches to the
            // returned bible when one is given.
            case 1008:
                if (resultCode == 2009) {
                    refreshTranslations();
                }
                if (resultCode == 2028) {
                    String book = data.getStringExtra("extra_book");
                    if (!TextUtils.isEmpty(book)) {
                        bibleId = book;
                        PersonPre.saveReadingPlanBibleId(book);
                        reloadBibleData();
                    }
                }
                break;
            // Request 1016 opens a note preview for results 2017 and 2018, or the note page for
            // 2023, only when an intent came back.
            case 1016:
                if (resultCode == 2017) {
                    if (data != null) {
                        NotePreviewActivity.startNotePreview(this, data.getStringExtra("appNoteId"));
                    }
                } else if (resultCode == 2018) {
                    if (data != null) {
                        NotePreviewActivity.startNotePreview(this, data.getStringExtra("appNoteId"));
                    }
                } else if (resultCode == 2023 && data != null) {
                    MyBibleNoteActivity.startForNote(this, data.getStringExtra("note_change_id"));
                }
                break;
            case 1034:
                if (awaitingBookResult) {
                    awaitingBookResult = false;
                    try {
                        String goalId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                        // The goal id is cached as returned, or as the reading bible id when the
                        // two are equal.
                        if (!PersonPre.getReadingBibleId().equals(goalId)) {
                            ZBCache.setGoalId(goalId);
                        } else {
                            ZBCache.setGoalId(PersonPre.getReadingBibleId());
                        }
                        String dtolist = data.getStringExtra("BIBLE_VIPhome_book_result_list");
                        List<BibleGetContentDto> dtos = new ArrayList<>();
                        BibleLinkEntity linkEntity = new BibleLinkEntity();
                        // A chosen-list result builds one content dto per entry and grows the
                        // message through Tools.getChooseMsg. Otherwise a single book, chapter and
                        // verse list is read.
                        if (!TextUtils.isEmpty(dtolist)) {
                            List<CommonChooseDto> beans = Tools.getJson2ArrayList(dtolist, new TypeToken<List<CommonChooseDto>>() {
                            }.getType());
                            for (CommonChooseDto commonChooseDto : beans) {
                                BibleGetContentDto bibleDto = Tools.doChooseDtoToBibleDto(commonChooseDto);
                                String name = Tools.doChooseDtoToResult(commonChooseDto);
                                String unLinkName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), "" + commonChooseDto.getBid());
                                linkEntity.setMsg(Tools.getChooseMsg(linkEntity.getMsg(), name, unLinkName, commonChooseDto));
                                dtos.add(bibleDto);
                            }
                        } else {
                            int b = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                            int c = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                            List<Integer> vList = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                            BibleGetContentDto bibleDto = new BibleGetContentDto();
                            bibleDto.setB(b);
                            bibleDto.setC(c);
                            final String SECTION = "-";
                            final String COMMA = ",";

                            final int BEGIN = 0;
                            final int IN_SECTION = 1;
                            final int END = 2;
                            int state = BEGIN;
                            StringBuilder builder = new StringBuilder();
                            Collections.sort(vList);

                            // 连续经节合并为区间，例如 1-3,5
                            for (int i = 0; i < vList.size(); i++) {
                                if (i == vList.size() - 1) {
                                    state = END;
                                }

                                if (state == BEGIN) {
                                    if (vList.get(i + 1) == vList.get(i) + 1) {
                                        builder.append(Integer.toString(vList.get(i))).append(SECTION);
                                        state = IN_SECTION;
                                    } else {
                                        builder.append(Integer.toString(vList.get(i))).append(COMMA);
                                    }
                                } else if (state == IN_SECTION) {
                                    if (vList.get(i + 1) != vList.get(i) + 1) {
                                        builder.append(Integer.toString(vList.get(i))).append(COMMA);
                                        state = BEGIN;
                                    }
                                } else {
                                    builder.append(Integer.toString(vList.get(i)));
                                }
                            }
                            String v = mGson.toJson(vList);
                            // A verse list holding only -1 is stored as "0"; any other list is
                            // stored as its JSON.
                            bibleDto.setV("[-1]".equals(v) ? "0" : v);
                            dtos.add(bibleDto);
                            String bookName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), "" + b);
                            if (TextUtils.isEmpty(builder.toString())) {
                                // The title is book name and chapter, followed by ":ranges" when
                                // verses were chosen.
                                linkEntity.setMsg(bookName + c);
                            } else {
                                linkEntity.setMsg(bookName + c + ":" + builder.toString());
                            }
                        }
                        linkEntity.setDtos(dtos);
                        showLinkEntity(linkEntity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1021:
                speakUtil.batchSpeak(speechBags);
                break;
            case 1058:
                // Request 1058 with result 2 sends the check-in.
                if (resultCode == 2) {
                    submitCheckin();
                }
                break;
            case 1078:
                // After the TTS settings return, the bags are rebuilt for the whole plan and
                // speaking starts again.
                speechBags.clear();
                if (speechBags.isEmpty()) {
                    preparePlayData();
                }
                startSpeaking(speechBags);
                planReadButton.setSelected(true);
                playPlanButton.setSelected(true);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (!checkinDisabled) {
            // Saves the furthest item read. When none was counted but the list fits without
            // scrolling, 0 is saved.
            if (planReadPosition >= 0) {
                PersonPre.savePlanReadPosition(topicId + "_" + topicDay, planReadPosition);
            } else if (!planRecyclerView.canScrollVertically(1)) {
                PersonPre.savePlanReadPosition(topicId + "_" + topicDay, 0);
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The voice popup is closed and the heights recomputed for the new orientation; the speed
        // popup is rebuilt so its listeners are attached to a fresh instance.
        voicePopup.dismiss();
        //获取当前屏幕状态
        orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialogHeight = (Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth())) / 5 * 3;
        } else {
            dialogHeight = (Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth())) / 4 * 3;
        }
        initSpeedPopup();
    }

    @Override
    public void onDestroy() {
        // Both players are stopped and the speech engine released, only when this page started
        // playback.
        if (planActive) {
            StarrySky.with().stopMusic();
            speakUtil.stop();
            speakUtil.releaseSpeech();
        }
        // Scroll and history are saved for this topic and day whether or not check-in is on,
        // unlike the reading position.
        PersonPre.saveReadDy(topicId + "_" + topicDay, scrollDistance);
        PersonPre.saveReadHistoryOffset(topicId + "_" + topicDay, readHistoryOffset);
        PersonPre.saveReadHistoryPosition(topicId + "_" + topicDay, readHistoryPosition);
        StarrySky.with().removePlayerEventListener("StartReadTodayThemeActivity");
        StarrySky.setIsOpenNotification(true);
        super.onDestroy();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The saved values are put back into dataM under the names initWidget reads: "day" is
        // stored as "TopicDay". Then the whole setup runs again.
        bodyExtra = (String) savedInstanceState.getSerializable("bodyExtra");
        groupId = (Long) savedInstanceState.getSerializable("gid");
        topicId = (String) savedInstanceState.getSerializable("tid");
        topicDay = (Long) savedInstanceState.getSerializable("day");
        checkin = (Integer) savedInstanceState.getSerializable("Checkin");
        dataM.putData("bodyExtra", bodyExtra);
        dataM.putData("gid", groupId);
        dataM.putData("tid", topicId);
        dataM.putData("TopicDay", topicDay);
        dataM.putData("Checkin", checkin);
        initWidget(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("bodyExtra", bodyExtra);
        outState.putSerializable("gid", groupId);
        outState.putSerializable("tid", topicId);
        outState.putSerializable("day", topicDay);
        outState.putSerializable("Checkin", checkin);
    }

    public final void uploadLabels(List<LabelDto> labels) {
        // Sent without a progress indicator. The result callbacks do nothing, and the labels stay
        // in the local store either way.
        UserHttpHelper.getInstace(this).addLabelList(PersonPre.getUserID(), PersonPre.getUserToken(), mGson.toJson(labels),
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onError(Throwable e, boolean isOnCallback) {
                    }

                    @Override
                    public void onResultFail(Object object, CommonResponse response) {
                    }

                    @Override
                    public void onResultSuccess(Object object, CommonResponse response) {
                    }
                });
    }

    public final void syncHighlights(int position) {
        String bookName = bibleReadDao.getBookName(bibleId, "" + getPlanItem(position).getBookId());
        String userID = PersonPre.getUserID();
        Collections.sort(selectedVerseIds);
        // Clearing deletes each "userID&" id locally and then asks the server to delete the same
        // list.
        if (bibleMarkButton.getText().toString().equals(getString(R.string.clear))) {
            List<String> ids = new ArrayList<>();
            for (Integer verseId : selectedVerseIds) {
                ids.add(userID + "&" + buildHighlightId(verseId, getPlanItem(position).getChapterId(), getPlanItem(position).getBookId(), bibleId));
                highLightDao.deleteHigh(userID + "&" + buildHighlightId(verseId, getPlanItem(position).getChapterId(), getPlanItem(position).getBookId(), bibleId));
            }
            UserHttpHelper.getInstace(this).deleteFavor(PersonPre.getUserID(), PersonPre.getUserToken(), mGson.toJson(ids),
                    new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                        @Override
                        public void onStarted() {
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onError(Throwable e, boolean isOnCallback) {
                        }

                        @Override
                        public void onResultFail(Object object, CommonResponse response) {
                        }

                        @Override
                        public void onResultSuccess(Object object, CommonResponse response) {
                        }
                    });
        } else {
            // Adding stores a highlight locally for each verse and sends favors with one shared
            // Unix time.
            List<FavorDto> favors = new ArrayList<>();
            long unixTime = DateStampUtils.getUnixTimeByCalendar();
            String bibleName = bibleReadDao.getBibleName(bibleId);
            for (Integer verseId : selectedVerseIds) {
                favors.add(new FavorDto(userID + "&" + buildHighlightId(verseId, getPlanItem(position).getChapterId(), getPlanItem(position).getBookId(), bibleId),
                        bibleId, bibleName, bookName, unixTime));
                LabelDto dto = new LabelDto(userID + "&"
                        + buildHighlightId(verseId, getPlanItem(position).getChapterId(), getPlanItem(position).getBookId(), bibleId), bibleId, bibleName,
                        getPlanItem(position).getBookId(), bookName, getPlanItem(position).getChapterId(), verseId,
                        System.currentTimeMillis(), PersonPre.getUserID());
                highLightDao.addHigh(dto);
            }
            UserHttpHelper.getInstace(this).addFavorMore(PersonPre.getUserID(), PersonPre.getUserToken(), mGson.toJson(favors),
                    new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                        @Override
                        public void onStarted() {
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object object, CommonResponse response) {
                        }
                    });
        }
    }

    public final void restartAiSpeak() {
        // Speed changes around a pause and resume, so the speech continues at the new rate.
        speakUtil.pause(utteranceId);
        speakUtil.changeAiSpeed(NumSetUtils.speedChange(aiSpeed));
        speakUtil.resume();
        readingInfoText.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(aiSpeed)));
    }

    public final void resumeAiSpeak() {
        // Pausing and resuming re-applies the speech state without changing the speed.
        speakUtil.pause(utteranceId);
        speakUtil.resume();
        readingInfoText.setText(String.format("%s %s", getString(R.string.tts_read), NumSetUtils.speedText(aiSpeed)));
    }

    public final void clearSelection() {
        // All three selection stores are cleared together, and every row is rebound so selection
        // colors disappear.
        selectedVerses.clear();
        selectedKeys.clear();
        selectedVerseIds.clear();
        planReadDo.setVisibility(View.GONE);
        planAdapter.notifyDataSetChanged();
    }

    public void submitCheckin() {
        // No check-in while the saved plan record's time is still in the future.
        if (planSaveDao.findData(topicId) != null && planSaveDao.findData(topicId).getLastTime() > System.currentTimeMillis()) {
            showTipsText(getString(R.string.plan_card_time_warn));
            return;
        }
        long epochDay = Tools.getNoeEpochDay();
        // The cast applies before the division, giving whole seconds: 95400 ms becomes 95.
        int readSeconds = (int) (System.currentTimeMillis() - startTime) / 1000;
        UserHttpHelper.getInstace(this).postCheckinDailyTopic(PersonPre.getUserID(), PersonPre.getUserToken(), groupId, topicId, topicDay,
                readSeconds, epochDay, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                    @Override
                    public void onResultError(String result) {
                        super.onResultError(result);
                        // The server message is shown after a fixed prefix.
                        CommonStringResponse response = mGson.fromJson(result, CommonStringResponse.class);
                        StartReadTodayThemeActivity.this.showTipsText("\u8bfb\u7ecf\u6253\u5361" + response.getMsg());
                    }

                    @Override
                    public void onResultSuccess(Object object, CommonResponse response) {
                        super.onResultSuccess(object, response);
                        // A non-zero data value returns RESULT_OK to the caller and closes the
                        // page.
                        if (response.getData() != 0) {
                            StartReadTodayThemeActivity.this.setResult(RESULT_OK);
                            StartReadTodayThemeActivity.this.finish();
                        }
                    }
                });
    }

    public final String formatVerseText(String text) {
        // NC bibles store AES-encrypted text, which is decoded before the shared text change.
        if (isNcBible) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(text));
        }
        return TextChangeUtils.changeGodText(text);
    }

    public final void loadVoiceList() {
        // A cached list is used only when a version was saved. A missing or unparsable file resets
        // the version to -1 so the next request fetches everything.
        if (PersonPre.getVerseVoiceListVersion() != -1L) {
            File file = new File(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
            if (!file.exists()) {
                PersonPre.saveVerseVoiceListVersion(-1L);
            } else {
                String json = FileUtil.readTxtFile(file);
                try {
                    allVoices.clear();
                    allVoices.addAll(Arrays.asList(mGson.fromJson(json, VerseVoiceDto[].class)));
                    refreshVoiceData();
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
            public void onResultSuccess(Object object, VerseVoiceResponse response) {
                // Only a newer version replaces the cache file and the in-memory list, which is
                // sorted before the voices are refreshed.
                if (response.getData() != null && response.getData().getVersion() > PersonPre.getVerseVoiceListVersion()) {
                    PersonPre.saveVerseVoiceListVersion(response.getData().getVersion());

                    if (new File(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json").exists()) {
                        DownloadUtils.deleteFile(DownloadUtils.cacheTextSave + "/verse_voice_data_save.json");
                    }

                    FileUtil.saveLargeTxt(mGson.toJson(response.getData().getItem()), "/verse_voice_data_save.json");

                    allVoices.clear();
                    allVoices.addAll(response.getData().getItem());
                    Collections.sort(allVoices);
                    refreshVoiceData();
                }
            }
        });
    }

    public final List<VerseVoiceDto> filterVoices(List<VerseVoiceDto> voices) {
        List<VerseVoiceDto> mData = new ArrayList<>();
        for (VerseVoiceDto dto : voices) {
            // Keeps the voices whose tid equals bibleId; "bible_cuvs_simple" also takes the voices
            // of "bible_cuv_simple". The result is sorted in the voices' natural order.
            if (dto.getTid().equals(bibleId)) {
                mData.add(dto);
                continue;
            }
            if ("bible_cuvs_simple".equals(bibleId) && dto.getTid().equals("bible_cuv_simple")) {
                mData.add(dto);
            }
        }
        Collections.sort(mData);
        return mData;
    }

    public final String getChapterName(int chapterId) {
        // Chapter 0 is shown as the introduction; any other number uses the chapter name format.
        if (chapterId == 0) {
            return getString(R.string.introduce);
        }
        return getString(R.string.chapter_name, chapterId);
    }

    /**
     * 经节号后的占位，保证正文对齐
     */
    public final String getVerseNumPadding(int verseId, int maxVerseId) {
        if (maxVerseId < 100) {
            if (verseId < 10) {
                return "6 ";
            }
            return " ";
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
     * Adapter over the plan items; each bind rebuilds the item's verse TextViews from the chapter
     * read out of the DAO.
     */
    public class PlanReadAdapter extends BGARecyclerViewAdapter<PlanReadDto> {

        public PlanReadAdapter(RecyclerView mRecyclerView) {
            super(mRecyclerView, R.layout.item_plan_read);
        }

        @Override
        public void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            super.setItemChildListener(helper, viewType);
        }

        @Override
        public void fillData(BGAViewHolderHelper helper, int position, PlanReadDto item) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Side margins are the user's left and right spacing plus 10 dp.
            layoutParams.leftMargin = DensityUtil.dip2px(PersonPre.getLeftRightSpace() + 10);
            layoutParams.rightMargin = DensityUtil.dip2px(PersonPre.getLeftRightSpace() + 10);
            layoutParams.topMargin = DensityUtil.dip2px(5);
            TextView readTitle = helper.getTextView(R.id.read_title);
            View button = helper.getView(R.id.bottom_show);
            LinearLayout layout = (LinearLayout) helper.getView(R.id.read_main_container);
            readTitle.setLayoutParams(layoutParams);
            layout.setLayoutParams(layoutParams);

            int txtSize = PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize();
            List<BibleReadEntity> entities = bibleReadDao.getBibleReadChatEntity(bibleId, item.getBookId(), item.getChapterId());
            // Only the last item shows the bottom view.
            if (position == getData().size() - 1) {
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.GONE);
            }
            readTitle.setTextSize(txtSize + 2);
            readTitle.setTextColor(getTextColorValue());
            // Book names are indexed by bookId - 1.
            readTitle.setText(String.format("%s %s", bookNames.get(item.getBookId() - 1), String.valueOf(item.getChapterId())));

            LinearLayout.LayoutParams verseParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            verseParams.setMargins(0, DensityUtil.dip2px(PersonPre.getVerseSpaceExtra()), 0, 0);
            layout.removeAllViews();
            BibleUiTools uiTools = new BibleUiTools(baseActivity, PersonPre.getReadingBibleId());
            List<BibleReadEntity> finalEntities = entities;
            uiTools.setClickListener(new BibleUiTools.BibleClickListener() {
                @Override
                public void onVerseClick(BibleReadEntity entity, String word) {
                    int verseId = 0;
                    int wordIndex = 0;
                    String verse = "";
                    // For a whole chapter the verse number is the matching entity's index + 1. For
                    // a verse set it is the listed verse id, and wordIndex is its place in that
                    // list.
                    if (item.getVerseIds() == null || item.getVerseIds().isEmpty()) {
                        for (int i = 0; i < finalEntities.size(); i++) {
                            BibleReadEntity entity1 = finalEntities.get(i);
                            if (entity1.getBid().equals(entity.getBid()) && entity1.getCid().equals(entity.getCid())
                                    && entity1.getVid().equals(entity.getVid())) {
                                verseId = i + 1;
                                verse = formatVerseText(entity1.getTxt());
                                wordIndex = i;
                            }
                        }
                    } else {
                        for (int i = 0; i < item.getVerseIds().size(); i++) {
                            BibleReadEntity entity1 = finalEntities.get(item.getVerseIds().get(i) - 1);
                            if (entity1.getBid().equals(entity.getBid()) && entity1.getCid().equals(entity.getCid())
                                    && entity1.getVid().equals(entity.getVid())) {
                                verseId = item.getVerseIds().get(i);
                                verse = formatVerseText(entity1.getTxt());
                                wordIndex = i;
                            }
                        }
                    }
                    toggleVerseSelection(position, verseId, wordIndex, verse);
                    updateSelectionButton();
                    dismissDragPanel();
                }

                @Override
                public void onUnderlineClick(UnderlineEntity entity) {
                    showUnderlineEntry(entity);
                }

                @Override
                public void onLinkClick(BibleLinkEntity entity) {
                    showLinkEntity(entity);
                }

                @Override
                public void onVerseLongClick(BibleReadEntity entity, String word) {
                }
            });
            BibleUiTools finalUiTools = uiTools;

            if (item.getVerseIds() == null || item.getVerseIds().isEmpty()) {
                for (int i = 0; i < entities.size(); i++) {
                    BibleReadEntity entity = entities.get(i);
                    String modifiedVerse = formatVerseText(entity.getTxt());
                    int index = i;
                    int finalI = i;
                    TextView textView = new TextView(mContext);
                    textView.setTextColor(getTextColorValue());
                    textView.setLayoutParams(verseParams);
                    textView.setTextSize(txtSize);
                    if (typeface != null && JudgeUtils.isInLanguage(bibleSum.getLanguage())) {
                        textView.setTypeface(typeface, isTextBold ? Typeface.BOLD : Typeface.NORMAL);
                    } else {
                        textView.setTypeface(isTextBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                    }

                    textView.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1.f);

                    // The recite button is given each verse's text as the row is built.
                    dataTools.appendLimitedText(reciteButton, modifiedVerse);

                    // Playback ids use readPosition, so this row is highlighted while
                    // currentSongId equals "readPosition_verse".
                    String currentKey = item.getReadPosition() + "_" + (i + 1);
                    textView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (PersonPre.getPressToSearch()) {
                                toggleVerseSelection(position, finalI + 1, index, modifiedVerse);
                                showSearchText();
                            }
                            return true;
                        }
                    });
                    List<NewBibleTextEntity> newBibleTextEntities = Tools.getJson2ArrayList(entity.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
                    }.getType());
                    // containsKey matches on verse id alone because of the map's comparator, so
                    // the first key must also start with this item's position before the verse
                    // counts as selected here.
                    boolean needHighlight = (selectedVerses.containsKey(position + "_" + (i + 1))
                            && selectedVerses.keySet().iterator().next().startsWith(position + "_")) || currentKey.equals(currentSongId);
                    String idNumber = "" + (finalI + 1);
                    String verseId = idNumber + getVerseNumPadding(finalI + 1, finalI + 1);
                    SpannableStringBuilder verseIdSpan = new SpannableStringBuilder();
                    SpannableString span1 = new SpannableString(verseId);
                    span1.setSpan(new AbsoluteSizeSpan(PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize(), true), 0, span1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // 占位字符透明显示
                    span1.setSpan(new ForegroundColorSpan(0), idNumber.length(), span1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    SpannableStringBuilder verseBodySpan = finalUiTools.buildSimpleSpans(entity, newBibleTextEntities);
                    if (needHighlight) {
                        verseBodySpan.setSpan(new ForegroundColorSpan(selectColor()), 0, verseBodySpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    verseIdSpan.append(span1);
                    verseIdSpan.append(verseBodySpan);
                    // The first line starts at the edge, and wrapped lines indent by the measured
                    // width of "66 ", or "666 " above verse 99, so they line up after the number.
                    verseIdSpan.setSpan(new LeadingMarginSpan.Standard(0, (int) (measureTextView.getPaint().measureText(finalI + 1 > 99 ? "666 " : "66 "))), 0, verseIdSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.append(verseIdSpan);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    layout.addView(textView);
                }
            } else {
                for (int i = 0; i < item.getVerseIds().size(); i++) {
                    TextView textView = new TextView(mContext);
                    textView.setTextColor(getTextColorValue());
                    textView.setLayoutParams(verseParams);
                    textView.setTextSize(txtSize);
                    if (typeface != null && JudgeUtils.isInLanguage(bibleSum.getLanguage())) {
                        textView.setTypeface(typeface, isTextBold ? Typeface.BOLD : Typeface.NORMAL);
                    } else {
                        textView.setTypeface(isTextBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                    }
                    textView.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1.f);
                    int verseId = item.getVerseIds().get(i);
                    // A verse id beyond the chapter's length ends this row's build, and no later
                    // verse is added.
                    if (entities.size() < item.getVerseIds().get(i)) {
                        return;
                    }
                    // Entities are in chapter order, so verse n is at index n - 1.
                    BibleReadEntity entity = entities.get(item.getVerseIds().get(i) - 1);
                    String verse = formatVerseText(entity.getTxt());
                    int index = i;
                    String currentKey = item.getReadPosition() + "_" + verseId;
                    dataTools.appendLimitedText(reciteButton, verse);
                    textView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (PersonPre.getPressToSearch()) {
                                toggleVerseSelection(position, verseId, index, verse);
                                showSearchText();
                            }
                            return true;
                        }
                    });
                    List<NewBibleTextEntity> newBibleTextEntities = Tools.getJson2ArrayList(entity.getContent(), new TypeToken<List<NewBibleTextEntity>>() {
                    }.getType());
                    // The same rule as the chapter branch, using the listed verse id.
                    boolean needHighlight = (selectedVerses.containsKey(position + "_" + verseId)
                            && selectedVerses.keySet().iterator().next().startsWith(position + "_")) || currentKey.equals(currentSongId);
                    String idNumber = "" + verseId;
                    String verseIdText = idNumber + getVerseNumPadding(verseId, verseId);
                    SpannableStringBuilder verseIdSpan = new SpannableStringBuilder();
                    SpannableString span1 = new SpannableString(verseIdText);
                    span1.setSpan(new AbsoluteSizeSpan(PersonPre.isReadEasyMode() ? PersonPre.getSimpleVerseIdSize() : PersonPre.getVerseIdSize(), true), 0, span1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span1.setSpan(new ForegroundColorSpan(0), idNumber.length(), span1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    SpannableStringBuilder verseBodySpan = finalUiTools.buildSimpleSpans(entity, newBibleTextEntities);
                    if (needHighlight) {
                        verseBodySpan.setSpan(new ForegroundColorSpan(selectColor()), 0, verseBodySpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    verseIdSpan.append(span1);
                    verseIdSpan.append(verseBodySpan);
                    verseIdSpan.setSpan(new LeadingMarginSpan.Standard(0, (int) (measureTextView.getPaint().measureText(verseId > 99 ? "666 " : "66 "))), 0, verseIdSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.append(verseIdSpan);
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    layout.addView(textView);
                }
            }
        }
    }
}
