package com.calmenia.biblevip.home.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bible.TranslateAdapter;
import com.calmenia.biblevip.exchange.ExchangeWebActivity;
import com.calmenia.biblevip.home.adapter.MainReadAdapter;
import com.calmenia.biblevip.idea.activity.IdeaListActivity;
import com.calmenia.biblevip.read.VoiceReadActivity;
import com.calmenia.biblevip.read.adapter.VoiceSetDialogAdapter;
import com.calmenia.biblevip.test.DictionaryFragment;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.CustomDialogFragment;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Main reading screen: reacts to app-wide messages, sizes the video player, keeps per-day read
 * history and the voice list cache.
 */
@ContentView(R.layout.activity_main_read)
@SuppressLint("NonConstantResourceId")
public class MainReadActivity extends BaseBibleActivity implements SuperPlayerView.OnSuperPlayerViewCallback {
    public static String extraStartPositionKey = "extraStartPosition";
    public static String extraStartVerseKey = "extraStartVerse";
    @ViewInject(R.id.judge_text)
    public TextView judgeText;//样式调整的字体测量

    public UserDto currentUser;

    @ViewInject(R.id.bottom_container) public LinearLayout bottomContainer;
    @ViewInject(R.id.hide_container) public LinearLayout hideContainer;

    @ViewInject(R.id.bible_trans_name) public TextView bibleTransName;
    @ViewInject(R.id.top_show_bar) public LinearLayout topShowBar;
    @ViewInject(R.id.hide_left) public View hideLeft;

    public BaseBibleActivity bibleActivity;
    public int orientation;
    public DictionaryFragment dictionaryFragment;
    //播放器
    @ViewInject(R.id.superVodPlayerView)
    public SuperPlayerView superVodPlayerView;

    public TextView chapterTitleView;
    public TextView titleText;

    @ViewInject(R.id.dragLayout) public DragLayout dragLayout;

    public SuperPlayerView playerView;

    @ViewInject(R.id.home_catalog) public TextView homeCatalog;
    @ViewInject(R.id.read_main_list) public RecyclerView readMainList;
    @ViewInject(R.id.show_book_name) public TextView showBookName;

    public ScrollView scrollView;
    @ViewInject(R.id.translate_list) public RecyclerView translateList;
    @ViewInject(R.id.layout_body_bg) public LinearLayout bodyBg;
    @ViewInject(R.id.translate_change_cha) public TextView translateChangeChapter;

    public Gson gson;
    public AlertDialog alertDialog2;

    public MainReadAdapter mainReadAdapter;
    public TranslateAdapter translateAdapter;

    public VoiceSetDialogAdapter voiceSetAdapter;
    public LinearLayoutManager layoutManager;
    public int currentPosition;

    public ProgressDialog progressDialog;

    @ViewInject(R.id.idea_container) public FrameLayout ideaContainer;
    @ViewInject(R.id.idea_num) public TextView ideaNum;
    public CustomDialogFragment ideaDialog;
    @ViewInject(R.id.translate_bar) public LinearLayout translateBar;
    public RecordAdapter recordAdapter;

    public TreeMap<Long, List<String>> readRecordMap;//bibleId#bookId#chapterId#verseId

    @ViewInject(R.id.card_draw) public LinearLayout cardDraw;
    @ViewInject(R.id.note_num) public TextView noteNum;
    @ViewInject(R.id.card_tick) public ImageView cardTick;

    public int chapterId;
    public VersesDto currentVerses = new VersesDto();
    public HighLightDao highLightDao;
    @ViewInject(R.id.draw_card) public TextView drawCard;

    public BibleReadDao bibleReadDao;

    /**
     * Gson type used to read and write readRecordMap as JSON.
     */
    public Type mapType = new TypeToken<Map<Long, List<String>>>() {
    }.getType();
    public boolean ideaListHidden = false;

    public boolean isIdeaPosting = false;

    public Map<String, VoiceListItemDto> voiceItemMap = new HashMap<>();

    public boolean isMultiWindow = false;
    public int selectedIndex = -1;
    private final static String voiceListName = "/voice_data_save.json";

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        switch (event.getMessage()) {
            case "bible_trans_change"://换版本
                refreshBibleList();
                boolean isHave = false;
                for (BibleV2ItemDto itemDto : translateAdapter.getData()) {
                    if (itemDto.getId().equals(PersonPre.getReadingBibleId())) {
                        isHave = true;
                    }
                }
                // When the reading version is no longer in the version list, reading falls back to
                // the first listed version; the list must hold at least one item here.
                if (!isHave) {
                    PersonPre.saveReadingBibleId(translateAdapter.getItem(0).getId());
                    mainReadAdapter.onBibleChanged();
                    bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                }
                break;
            case "verse_change":
                mainReadAdapter.notifyDataSetChanged();
                break;
            case "every_high":
                mainReadAdapter.notifyDataSetChanged();
                break;
            case "typeface_change":
                mainReadAdapter.refreshSettings();
                applyTextStyle();
                mainReadAdapter.notifyDataSetChanged();
                break;
            case "color":
                applyTextStyle();
                refreshTheme();
                break;
            case "intro_visible_change":
                mainReadAdapter.notifyDataSetChanged();
                break;
            case "card_change":
                // The card row shows only when more than one item is visible and the current
                // chapter id is non-zero; otherwise it is hidden.
                if (layoutManager.findFirstVisibleItemPosition() < layoutManager.findLastVisibleItemPosition() && currentVerses.getCid() != 0) {
                    cardDraw.setVisibility(View.VISIBLE);
                    // A drawn card is stored as "bid%cid%day", so the tick shows only for this
                    // chapter on the current day.
                    String cardRecord = currentVerses.getBid() + "%" + currentVerses.getCid() + "%" + DateStampUtils.dayTime();
                    if (PersonalPre.getBibleCardList().contains(cardRecord)) {
                        cardTick.setVisibility(View.VISIBLE);
                    } else {
                        cardTick.setVisibility(View.GONE);
                    }
                    drawCard.setText(getDrawCardText(currentVerses.getCid(), currentVerses.getBid()));
                } else {
                    cardDraw.setVisibility(View.GONE);
                }

                break;
            case "note":
                mainReadAdapter.notifyDataSetChanged();
                // When intro videos are turned off, both players are reset; the second player may
                // be null.
                if(!PersonPre.getIntroVideoShow()) {
                    superVodPlayerView.resetPlayer();
                    if (playerView != null) {
                        playerView.resetPlayer();
                    }
                }
                break;
            case "read_change":
                // Position changes are ignored while an idea post is in progress, so neither the
                // scroll nor the read history moves.
                if (isIdeaPosting) {
                    return;
                }
                // The payload must be a decimal integer string, or parsing throws.
                int position = Integer.parseInt(event.getOther());
                // Data positions from the dao are one less than adapter positions, so data
                // position p is scrolled to as p+1 and aligned to the top edge.
                layoutManager.scrollToPositionWithOffset(position+1,0);//头部被占用了
                currentVerses = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), position);
                saveReadRecord(PersonPre.getReadingBibleId(), currentVerses.getBid(), currentVerses.getCid(), -1);
                refreshIdeaRecords();
                break;
            case "idea_show":
                ideaListHidden = false;
                if (!PersonPre.isReadEasyMode() && PersonPre.isIdeaShow()) {
                    if(PersonPre.isIdeaScroll()) {
                        // Subtracting one turns the first visible adapter position back into a
                        // data position; while the header is on screen this gives -1.
                        loadChapterIdeas(layoutManager.findFirstVisibleItemPosition() - 1);
                    }else{
                        refreshIdeaNum(layoutManager.findFirstVisibleItemPosition() - 1);
                    }
                } else {
                    ideaContainer.setVisibility(View.GONE);
                    ideaNum.setVisibility(View.GONE);
                }
                break;
            case "idea_scroll":
                ideaListHidden = false;
                if (PersonPre.isReadEasyMode()) {
                    return;
                }
                if (PersonPre.isIdeaScroll()) {
                    // Same adapter-to-data shift as in "idea_show"; -1 while the header is
                    // visible.
                    loadChapterIdeas(layoutManager.findFirstVisibleItemPosition() - 1);
                }else{
                    refreshIdeaNum(layoutManager.findFirstVisibleItemPosition() - 1);
                }
                break;

            case "clear":
                readMainList.setBackgroundColor(PersonPre.getBibleBackColor());
                translateBar.setBackgroundColor(PersonPre.getBibleBackColor());
                Drawable drawable = new ColorDrawable(PersonPre.getBibleBackColor());
                drawable.setBounds(new Rect(20, 20, 20, 20));
                bodyBg.setBackground(drawable);
                mainReadAdapter.notifyDataSetChanged();
                translateAdapter.notifyDataSetChanged();
                translateList.setAdapter(recordAdapter);
                refreshExtendButton();
                ZBCache.setHasClear(false);
                break;
            case "record_delete":
                removeRecord(event.getOther());
                break;
            case "record_clear":
                readRecordMap.clear();
                refreshIdeaRecords();
                break;
            case "trans_show":
                if (PersonPre.getShowTranslate()) {
                    translateBar.setVisibility(View.VISIBLE);
                } else {
                    translateBar.setVisibility(View.GONE);
                }
                break;
            case "draw":
                clearIdeaPanel();
                break;
            case "read_position_post":
                // The payload is "bibleId%bookId%chapterId"; fewer than three parts is ignored and
                // extra parts are unused.
                String[] idData = event.getOther().split("%");
                if (idData.length > 2) {
                    saveReadRecord(idData[0], Integer.parseInt(idData[1]), Integer.parseInt(idData[2]), -1);
                    refreshIdeaRecords();
                }
                break;
            case "date":
                // Unlike "card_change", this path also hides the card for logged-out users, when
                // card mode is off, or in easy reading mode.
                if (TextUtils.isEmpty(PersonPre.getUserID()) || !PersonPre.getCardMode() || PersonPre.isReadEasyMode()) {
                    cardDraw.setVisibility(View.GONE);
                } else {
                    if (layoutManager.findFirstVisibleItemPosition() < layoutManager.findLastVisibleItemPosition() && currentVerses.getCid() != 0) {
                        cardDraw.setVisibility(View.VISIBLE);
                        String cardRecord = currentVerses.getBid() + "%" + currentVerses.getCid() + "%" + DateStampUtils.dayTime();
                        if (PersonalPre.getBibleCardList().contains(cardRecord)) {
                            cardTick.setVisibility(View.VISIBLE);
                        } else {
                            cardTick.setVisibility(View.GONE);
                        }
                        drawCard.setText(getDrawCardText(currentVerses.getCid(), currentVerses.getBid()));
                    } else {
                        cardDraw.setVisibility(View.GONE);
                    }
                }
                break;
            case "annotation_change":
                // The payload carries the bible id; the reading version and both lists change only
                // when it differs from the current one.
                if(!event.getOther().equals(PersonPre.getReadingBibleId())){
                    PersonPre.saveReadingBibleId(event.getOther());
                    mainReadAdapter.notifyDataSetChanged();
                    translateAdapter.notifyDataSetChanged();
                }
                // The type packs book and chapter as book * 10000 + chapter, so 430012 splits into
                // book 43 and chapter 12; chapter numbers must stay below 10000.
                int bookNum = event.getType() / 10000;
                int chapterNum = event.getType() % 10000;
                locateVerse(bookNum,chapterNum,-1);
                saveReadRecord(PersonPre.getReadingBibleId(), bookNum, chapterNum,-1);
                refreshIdeaRecords();
                break;
            case "error_bible_reset":
                mainReadAdapter.notifyDataSetChanged();
                break;
            case "scroll_max_close":
                bottomContainer.setVisibility(View.VISIBLE);
                topShowBar.setVisibility(View.VISIBLE);
                hideContainer.setVisibility(View.GONE);
                if (PersonPre.getShowTranslate()) {
                    translateBar.setVisibility(View.VISIBLE);
                } else {
                    translateBar.setVisibility(View.GONE);
                }
                break;
            case "dismiss_progress":
                dismissProgress();
                break;
            case "note_change":
                // Counts notes for the current chapter of the reading version, for the current
                // user only.
                int chapterNoteNum = highLightDao.getChapterNoteNum(PersonPre.getReadingBibleId(), currentVerses.getBid(), currentVerses.getCid(),
                        PersonPre.getUserID());
                if (chapterNoteNum > 0) {
                    noteNum.setText(getString(R.string.num_of_notes, chapterNoteNum));
                    noteNum.setVisibility(View.VISIBLE);
                } else {
                    noteNum.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Uses the real display size, system bars included, and its shorter side, so the result is the
     * same in either orientation. On 1080x2340 the player becomes 540 wide and 540*9/16 = 303
     * high.
     */
    public final void resizePlayerHalfScreen() {
        try {
            WindowManager wm = getWindow().getWindowManager();
            Point size = new Point();
            wm.getDefaultDisplay().getRealSize(size);
            // 取短边作为屏幕宽
            int width = Math.min(size.x, size.y) / 2; // 1/2 屏幕宽
            int height = width * 9 / 16; // 16:9 高宽比
            ViewGroup.LayoutParams params = superVodPlayerView.getLayoutParams();
            if (params != null) {
                params.height = height;
                params.width = width;
                superVodPlayerView.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Landscape gets the half-size player; portrait and undefined orientations get the full-width
     * one.
     */
    public final void updatePlayerLayout() {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            resizePlayerHalfScreen();
        } else {
            resizePlayerFullScreen();
        }
    }

    /**
     * On 1080x2340 the player becomes 1080 wide and 1080*9/16 = 607 high, integer division
     * dropping the .5.
     */
    public final void resizePlayerFullScreen() {
        try {
            WindowManager wm = getWindow().getWindowManager();
            Point size = new Point();
            wm.getDefaultDisplay().getRealSize(size);

            int windowWidth = size.x; // 屏幕宽
            int windowHeight = size.y; // 屏幕高

            ViewGroup.LayoutParams params = superVodPlayerView.getLayoutParams();
            if (params != null) {
                params.height = Math.min(windowWidth, windowHeight) * 9 / 16; // 保持 16:9 高宽比
                params.width = Math.min(windowWidth, windowHeight);
                superVodPlayerView.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing or unparsable cache file resets the saved voice list version to -1. An empty file
     * makes Gson return null, which fails the loop and takes the same reset path. Entries with a
     * duplicate id keep the last one read.
     */
    public final void loadVoiceListCache(){
        File file = new File(DownloadUtils.cacheTextSave + voiceListName);
        if(!file.exists()){
            PersonPre.saveVoiceListVersion(-1L);
            return;
        }
        String voiceCache = FileUtil.readTxtFile(file);
        try{
            VoiceListItemDto[] arr = gson.fromJson(voiceCache,VoiceListItemDto[].class);
            for(VoiceListItemDto item : arr){
                voiceItemMap.put(item.getId(),item);
            }
        }catch (Exception e){
            PersonPre.saveVoiceListVersion(-1L);
            DownloadUtils.deleteFile(file.getName());
            e.printStackTrace();
        }

    }

    public final void checkIdeaExistAndOpen(final IdeaAllDto dto) {
        UserHttpHelper.getInstace(this).checkExist(dto.getThinkId(), 0, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

            @Override
            public void onStarted() {
                // Turns off the loading indicator before the base callback starts.
                setShowProgress(false);//加载状态关闭
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object obj, CommonResponse result) {
                // Data 0 means the thought does not exist, so the idea list for the current
                // chapter opens instead of the web page.
                if (result.getData() == 0) {
                    //不存在话题
                    IdeaListActivity.launch(MainReadActivity.this, currentVerses.getBid(), currentVerses.getCid());
                } else {
                    String ideaId = Long.toString(dto.getThinkId());
                    ExchangeWebActivity.launch(MainReadActivity.this, AppConstants.exchangeHost + AppConstants.communityGetThoughtPath(ideaId), -1);
                }
            }
        });
    }

    public boolean isVoiceLoading(){
        return isMultiWindow;
    }

    /**
     * judgeText holds three lines of sample text in the current size, line spacing and typeface so
     * the text layout can be measured. Chinese, or no selected version, uses a CJK glyph; English
     * uses "j" for its descender; other languages repeat verse 1:1 of the reading version and
     * always use the default typeface.
     */
    public final void applyTextStyle() {
        judgeText.setTextSize(PersonPre.getBibleSize());
        judgeText.setLineSpacing(DensityUtil.dip2px(PersonPre.getLineSpaceSave()), 1.0F);
        String languageCode = JudgeUtils.languageChangeISO(bibleReadDao.bibleLanguage(PersonPre.getReadingBibleId()));
        if (languageCode.equals("CN") || TextUtils.isEmpty(PersonPre.getReadingBibleId())) {
            judgeText.setText("你\n你\n你");
            if(mainReadAdapter.getTypeface() != null){
                judgeText.setTypeface(mainReadAdapter.getTypeface(),PersonPre.isTextBold()?Typeface.BOLD:Typeface.NORMAL);
            }else{
                judgeText.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }

        } else if (languageCode.equals("EN")) {
            judgeText.setText("j\nj\nj");
            if (mainReadAdapter.getTypeface() != null) {
                judgeText.setTypeface(mainReadAdapter.getTypeface(), PersonPre.isTextBold() ? Typeface.BOLD : Typeface.NORMAL);
            } else {
                judgeText.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            }
        } else {
            String verseContent = bibleReadDao.getVerseContent(PersonPre.getReadingBibleId(),1,1);
            judgeText.setText(verseContent+"\n"+verseContent+"\n"+verseContent);
            judgeText.setTypeface(PersonPre.isTextBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    public final void downloadVoice(final VoiceListItemDto dto, final int position, final int childPosition) {
        showProgressDialog();
        // The version query asks for the listed data version, which is saved only after extraction
        // succeeds.
        String url = DownloadUtils.getVoiceUrl(dto.getAid()) + "?version=" + dto.getVersion();
        final String downFile = AppConstants.downLoadMain + "/" + dto.getAid() + ".7z";
        progressDialog.show();
        RequestParams params = new RequestParams(url);
        params.setHeader("Referer", "http://reader.example");
        params.setSaveFilePath(downFile);
        x.http().get(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onSuccess(File file) {
                try {
                    Z7ExtractFile.extractFile(bibleActivity, file.getPath(), DownloadUtils.downVoiceFollow);
                    PersonPre.saveVoiceDataVersion(dto.getAid(), dto.getVersion());
                    progressDialog.dismiss();
                    DownloadUtils.deleteFile(file.getPath());
                    // A catalog file for this item decides whether the reader opens directly;
                    // without it playback goes through playVoiceItem and returns before the exit
                    // animation.
                    if (new File(DownloadUtils.cacheTextSave + "/" + dto.getId() + "_catalog.json").exists()) {
                        // Items named like the alto_play string start at time 0 with mode 2.
                        if (dto.getAname().equals(getString(R.string.alto_play))) {
                            VoiceReadActivity.startVoiceReadWithTime(bibleActivity, dto, position, childPosition, 0L, 2);
                        } else {
                            VoiceReadActivity.startVoiceRead(bibleActivity, dto, position, childPosition);
                        }
                    } else {
                        playVoiceItem(MainReadActivity.this, dto, position, childPosition);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                enterPendingLeftAnim();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                showTipsText(getString(R.string.network_error));
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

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
            public void onLoading(long total, long current, boolean arg2) {
                // Percent done, e.g. 512000 of 2048000 bytes gives 25; current * 100 is computed
                // as a long before the cast.
                progressDialog.setProgress((int) (current * 100 / total));
            }
        });
    }
    /**
     * Acts only when the panel is visible; closing also resets the dictionary.
     */
    public final void hideDragLayout(){
        if(dragLayout.getVisibility() == View.VISIBLE){
            dragLayout.animateClose();
            dragLayout.setVisibility(View.GONE);
            dictionaryFragment.resetDictionary();
        }
    }

    /**
     * recordId has the form "dayKey%entry": the part before '%' must parse as a long and a second
     * part must exist, or parsing throws. Removing from a day with no list stores an empty list
     * for that day.
     */
    public final void removeRecord(String recordId) {
        List<String> list = null;
        if (!readRecordMap.isEmpty()) {
            if (readRecordMap.containsKey(Long.parseLong(recordId.split("%")[0]))) {
                list = readRecordMap.get(Long.parseLong(recordId.split("%")[0]));
            }
        }
        if (list == null)
            list = new ArrayList<>();
        list.remove(recordId.split("%")[1]);
        readRecordMap.put(Long.parseLong(recordId.split("%")[0]), list);
        PersonPre.saveReadRecordList(gson.toJson(readRecordMap));
        refreshIdeaRecords();
    }

    /**
     * Keeps one list of entries per day key, newest first; reading the same place again moves its
     * entry to the front instead of adding a duplicate. The whole map is written back to
     * preferences on every call.
     */
    public final void saveReadRecord(String bibleId, int bookId, int chapterId, int verseId) {
        // Chapter 0 entries are recorded only while intros are visible.
        if (!PersonPre.getIntroVisible() && chapterId == 0) {
            return;
        }
        List<String> list = null;
        if (!readRecordMap.isEmpty()) {
            if (readRecordMap.containsKey(DateStampUtils.dayTime())) {
                list = readRecordMap.get(DateStampUtils.dayTime());
            }
        }
        if (list == null)
            list = new ArrayList<>();
        // A verseId of -1 stores a chapter-level entry "bibleId#bookId#chapterId"; any other value
        // appends "#verseId".
        if (verseId == -1) {
            list.remove(bibleId + "#" + bookId + "#" + chapterId);
            list.add(0, bibleId + "#" + bookId + "#" + chapterId);
        } else {
            list.remove(bibleId + "#" + bookId + "#" + chapterId + "#" + verseId);
            list.add(0, bibleId + "#" + bookId + "#" + chapterId + "#" + verseId);
        }
        readRecordMap.put(DateStampUtils.dayTime(), list);
        PersonPre.saveReadRecordList(gson.toJson(readRecordMap));
    }
}
