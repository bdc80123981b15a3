/*
 * Shows a Bible translation as a horizontally paged reader in which each page is one screen-sized
 * slice of a chapter, identified by a key of the form chapterKey#startOffset#endOffset. On open,
 * reloadPages either restores a saved key list for the current orientation and text settings, or
 * builds keys for a small window of chapters around the saved reading position and starts a
 * background loader. That loader paginates every chapter, saves the list and swaps it into the
 * pager. A page listener keeps the saved reading position, daily read history, chapter title, card
 * button and menu badges in step with the visible page. Catalog and search results come back
 * through onActivityResult and are turned into a character offset that selects the matching slice,
 * while chapter images, intro videos, daily check-in cards and volume-key paging all work on the
 * same page list.
 */
package com.calmenia.biblevip.home.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.NewBibleTextEntity;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.fragment.ReadModeFragment;
import com.calmenia.biblevip.idea.activity.IdeaListActivity;
import com.calmenia.biblevip.mine.MyCardActivity;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.note.MyNoteActivity;
import com.calmenia.biblevip.mine.note.NotePreviewActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.BibleBeatsDao;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.video.activity.SeriesDetailActivity;
import com.calmenia.biblevip.view.DragFloatActionButton;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.biblevip.view.ReadModePopupWindows;
import com.calmenia.biblevip.view.SmartRefreshLayout;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.VideoInfoDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 阅读模式活动页
 */
@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.activity_read_mode)
public class ReadModeActivity extends BaseBibleActivity {
    /**
     * Pages through pageKeys via ReadPageAdapter; its current item index is the index into
     * pageKeys that most handlers below use to find the visible chapter.
     */
    @ViewInject(R.id.read_pager)
    public ViewPager readPager;//阅读模式页面滑动

    /**
     * Text lines that fit on one page, recomputed in reloadPages; paginateVerses closes a slice
     * once its laid-out lines pass this value.
     */
    public int linesPerPage = 1;//每页行数

    /**
     * Popup hosting chapterImgView; dismissing it calls resumeVideoIfNeeded.
     */
    public ReadModePopupWindows readModePopup;

    /**
     * Bottom menu popup holding the note, idea and card badges wired in setupPopups.
     */
    public PopupWindows popupWindows;

    @ViewInject(R.id.page_chapter)
    public TextView pageChapterView;

    /**
     * Page-flip flag read by the fragments through isPageJustChanged and set through
     * setPageFlipping; it is cleared when the pager reaches a different page key or a volume key
     * flips the page.
     */
    public boolean pageJustChanged = false;

    /**
     * Check-in button; updateCardButton shows it only on a chapter's last slice, and it is hidden
     * once today's card for that chapter is stored.
     */
    @ViewInject(R.id.card_button)
    public DragFloatActionButton cardButton;

    /**
     * Its selected state picks the action on tap: selected opens chapter images, unselected plays
     * the book intro video.
     */
    @ViewInject(R.id.reading_pic)
    public ImageView readingPicView;

    public ImageView chapterImgView;//显示当前章图片

    /**
     * Pull-down container whose completed pull finishes the activity, see setupRefreshHeader.
     */
    @ViewInject(R.id.out_closer)
    public SmartRefreshLayout refreshLayout;

    /**
     * Holds the text passed to showSearchPopup; web and dictionary search use only its selected
     * range.
     */
    @ViewInject(R.id.search_text)
    public TextView searchTextView;

    @ViewInject(R.id.read_more_data)
    public ImageView readMoreDataView;

    @ViewInject(R.id.search_type)
    public TextView searchTypeView;

    public BibleReadDao readDao;

    /**
     * Ordered page keys backing the adapter. Each key is chapterKey#start#end, with start and end
     * as character offsets into the chapter's joined verse text, and the last slice of a chapter
     * ends at 999999 so any later offset still falls inside it; slices of 120, 130 and 80
     * characters in chapter 5 give 5#0#120, 5#120#250 and 5#250#999999.
     */
    public List<String> pageKeys;

    /**
     * Recreated and reattached whenever pageKeys is replaced or grown.
     */
    public ReadPageAdapter readPageAdapter;

    /**
     * Inclusive chapter-index window covered by pageKeys while only part of the book is loaded;
     * appendNextPages raises pageEnd and prependPrevPages lowers pageStart.
     */
    public int pageEnd = 0;//当前加载结束页
    public int pageStart = 0;//当前加载开始页

    /**
     * Number of chapter indices to paginate, taken from the DAO with 66 subtracted while
     * hasSummary is set; indices run from 0 to chapterCount - 1 and pass through mapPageIndex
     * before any lookup.
     */
    public int chapterCount = 0;//总共章数
    /**
     * Entries have the form bid-cid and are matched for intro chapters (cid 0) to hide
     * readingPicView.
     */
    public List<String> topVideoKeys;//没有视频的章节列表
    public List<VideoInfoDto> videoInfoList;//视频信息列表
    /**
     * Keys have the form key_bid_cid; loaded from preferences in initWidget and read by
     * showChapterImages.
     */
    public Map<String, Integer> imageInfoMap = new HashMap<>();//章节对应的更多图片数量
    /**
     * While true, the window-extension paths in onPageSelected and prependPrevPages do nothing,
     * and the last-record jump is allowed.
     */
    public boolean pageLoaded = false;//已经加载完成一次阅读模式页面列表

    public String settingsKey = toString();

    /**
     * Badge views found in the menu popup layout by setupPopups; they stay null until that method
     * has run.
     */
    public TextView noteNumView;

    /**
     * Set by updateVerseInfo from the note count; the note badge refuses to open the list while it
     * is false.
     */
    public boolean hasNote = true;//当前章是否有笔记

    public JudgeUtils judgeUtils;

    @ViewInject(R.id.intro_video)
    public SuperPlayerView introVideoView;

    @ViewInject(R.id.video_container)
    public FrameLayout videoContainer;

    /**
     * Key of the page last handled by onPageSelected; reaching a different key resets
     * pageJustChanged.
     */
    public String currentPageKey = "";

    public TextView ideaNumView;
    public TextView dateNumView;

    /**
     * Pixel width taken off the screen width when paginateVerses lays out text: twice the side
     * margin plus 30 dp, so a 10 dp margin gives dip2px(50).
     */
    public int horizontalPadding;

    /**
     * bid-cid keys of numbered chapters without an image; readingPicView is hidden for them and a
     * tap shows a tip.
     */
    public List<String> topImageNoList;

    /**
     * Gson type used to read and write readRecordMap.
     */
    public Type readRecordMapType = new TypeToken<Map<Long, List<String>>>() {
    }.getType();

    @ViewInject(R.id.read_last_record)
    public TextView lastRecordView;

    @ViewInject(R.id.search_view_show)
    public FrameLayout searchViewShow;

    public HighLightDao highLightDao;

    /**
     * Daily read history keyed by day stamp and ordered newest first by its comparator; each value
     * is a most-recent-first list of bibleId#bookId#chapterId strings.
     */
    public TreeMap<Long, List<String>> readRecordMap;

    public Gson gson;

    /**
     * Last orientation from onConfigurationChanged; updateVideoSize chooses the landscape or
     * portrait size from it.
     */
    public int orientation;

    public boolean videoPlaying = false;//是否正在播放视频

    /**
     * Book name and id of the intro video last started; the more-videos callback passes them to
     * SeriesDetailActivity.
     */
    public String videoBookName;

    public String videoBibleId;

    /**
     * Display size in pixels from resources, refreshed on configuration change; the width sets the
     * StaticLayout width in paginateVerses and the height sets linesPerPage.
     */
    public int screenWidthPx;

    public int screenHeightPx;

    public BibleUiTools bibleUiTools;

    /**
     * Translation font loaded in initWidget and applied to textPaint when loading returns one.
     */
    public Typeface typeface = null;

    /**
     * Measuring paint for paginateVerses; its size and font must be set before any pages are
     * built.
     */
    public TextPaint textPaint;

    /**
     * True when intro data exists but intro display is off; it turns on index remapping in
     * mapPageIndex, the reduced chapterCount and removal of intro keys from saved lists.
     */
    public boolean hasSummary = false;

    public int lastScreenSize;

    public long openTime;

    /**
     * Read by mapPageIndex to turn a window index into a chapter key while hasSummary is set.
     */
    public Map<Integer, Integer> changedMap = new HashMap<>();//章节号在阅读模式内变化列表

    public Type changedMapType = new TypeToken<Map<Integer, Integer>>() {
    }.getType();

    public Type imageInfoType = new TypeToken<Map<String, Integer>>() {
    }.getType();

    /**
     * Copy template parsed from preferences; stays null if parsing fails.
     */
    public ScriptureCopyTemplate copyTemplate = null;

    public BibleBeatsDao bibleBeatsDao;
    /**
     * Entry for the reading translation among the downloaded ones; its encryption flag decides
     * decoding in convertVerseText.
     */
    public BibleV2ItemDto bibleInfo;

    public boolean landscape = false;//是否横屏

    /**
     * Each loader is started at most once per activity instance; a later cache miss in the same
     * orientation only rebuilds the window.
     */
    public boolean portraitLoadStarted = false;
    public boolean landscapeLoadStarted = false;

    /**
     * Background pass that paginates all chapterCount chapters with the current measurements,
     * saves the key list together with its settings key, then replaces pageKeys on the UI thread
     * while keeping the reader on the same page key.
     */
    public Runnable portraitLoader = new Runnable() {
        @Override
        public void run() {
            List<String> pageKeysString = new ArrayList<>();
            int min = Math.min(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            for (int i = 0; i < chapterCount; i++) {
                List<VersesDto> chapterVerse = new ArrayList<>(readDao.getVerse(PersonPre.getReadingBibleId(), mapPageIndex(i)));
                String positionBibleKey = String.valueOf(mapPageIndex(i));
                List<BibleReadEntity> bibleReadChatEntityList = readDao.getBibleReadChatEntityforPosition(PersonPre.getReadingBibleId(), mapPageIndex(i));
                try {
                    List<String> verseStrings = buildVerseTexts(bibleReadChatEntityList);
                    // The first entity's chapter id decides the splitting mode: "0" switches
                    // paginateVerses to line-based splitting for intro chapters.
                    List<String> splitVerseList = paginateVerses(verseStrings, bibleReadChatEntityList.get(0).getCid());
                    int positionStart = 0;
                    for (int b = 0; b < splitVerseList.size(); b++) {
                        String temp = splitVerseList.get(b);
                        // Offsets accumulate per chapter: slices of 120 and 130 characters give
                        // ranges 0 to 120 and 120 to 250.
                        int positionEnd = positionStart + temp.length();
                        if (b == splitVerseList.size() - 1) {
                            // The last slice gets an open end so offset lookups for late verses
                            // still match it.
                            positionEnd = 999999;
                        }
                        pageKeysString.add(positionBibleKey + "#" + positionStart + "#" + positionEnd);
                        positionStart += temp.length();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.d("error", gson.toJson(bibleReadChatEntityList));
                }
            }
            // Nothing is persisted and the pager is left alone once the activity is gone.
            if (isDestroyed()) return;
            PersonPre.saveReadModeId(buildSettingsKey());
            PersonPre.saveReadModeList(gson.toJson(pageKeysString));
            // The list is saved for portrait even if the device has rotated meanwhile. The page
            // list is only replaced and the pager rebuilt while the orientation still matches.
            if (landscape) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread because the device may rotate or the activity
                    // close between the post and this run.
                    if (landscape || isDestroyed()) return;
                    // The visible key is remembered before the list is swapped so the same slice
                    // can be reselected; if it is not in the new list, indexOf gives -1 and
                    // ViewPager clamps that to the first page.
                    String finalPageLast = pageKeys.isEmpty() ? "" : pageKeys.get(readPager.getCurrentItem());
                    // Marks the full list as present, which stops window extension in
                    // onPageSelected.
                    pageLoaded = true;
                    pageKeys.clear();
                    pageKeys.addAll(pageKeysString);
                    // A fresh adapter makes the pager rebuild its pages from the new key list.
                    readPageAdapter = new ReadPageAdapter(getSupportFragmentManager());
                    readPager.setAdapter(readPageAdapter);
                    if (!TextUtils.isEmpty(finalPageLast)) {
                        try {
                            int i = pageKeys.indexOf(finalPageLast);
                            setPagerItem(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    };

    /**
     * Landscape counterpart of portraitLoader; it saves to the landscape preferences and swaps the
     * list in only while the device is still in landscape.
     */
    public Runnable landscapeLoader = new Runnable() {
        @Override
        public void run() {
            List<String> pageKeysString = new ArrayList<>();
            int max = Math.max(DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth());
            for (int i = 0; i < chapterCount; i++) {
                String positionBibleKey = String.valueOf(mapPageIndex(i));
                List<BibleReadEntity> bibleReadChatEntityList = readDao.getBibleReadChatEntityforPosition(PersonPre.getReadingBibleId(), mapPageIndex(i));
                List<String> verseStrings = buildVerseTexts(bibleReadChatEntityList);
                List<String> splitVerseList = paginateVerses(verseStrings, bibleReadChatEntityList.get(0).getCid());
                int positionStart = 0;
                for (int b = 0; b < splitVerseList.size(); b++) {
                    String temp = splitVerseList.get(b);
                    int positionEnd = positionStart + temp.length();
                    if (b == splitVerseList.size() - 1) {
                        positionEnd = 999999;
                    }
                    pageKeysString.add(positionBibleKey + "#" + positionStart + "#" + positionEnd);
                    positionStart += temp.length();
                }
            }
            if (isDestroyed()) return;
            PersonPre.saveLandReadModeId(buildSettingsKey());
            PersonPre.saveLandReadModeList(gson.toJson(pageKeysString));
            // The saved list is kept for the next landscape use even if the device is back in
            // portrait.
            if (!landscape) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!landscape || isDestroyed()) return;
                    String finalPageLast = pageKeys.isEmpty() ? "" : pageKeys.get(readPager.getCurrentItem());
                    pageLoaded = true;
                    pageKeys.clear();
                    pageKeys.addAll(pageKeysString);
                    readPageAdapter = new ReadPageAdapter(getSupportFragmentManager());
                    readPager.setAdapter(readPageAdapter);
                    if (!TextUtils.isEmpty(finalPageLast)) {
                        try {
                            int i = pageKeys.indexOf(finalPageLast);
                            setPagerItem(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    };

    public long lastClickTime = 0L;

    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Handles rotation in place: refreshes pixel sizes and the landscape flag, rebuilds pages and
     * resizes the video. reloadPages has to come after the sizes are updated because linesPerPage
     * and slice widths are derived from them.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        screenHeightPx = getResources().getDisplayMetrics().heightPixels;
        screenWidthPx = getResources().getDisplayMetrics().widthPixels;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
        } else {
            landscape = false;
        }
        orientation = newConfig.orientation;
        reloadPages();
        updateVideoSize();
    }

    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        setSwipeBackEnable(false);
        openTime = System.currentTimeMillis();
        gson = new Gson();
        readDao = new BibleReadDao();
        judgeUtils = new JudgeUtils(this);
        bibleUiTools = new BibleUiTools(this, PersonPre.getReadingBibleId());
        horizontalPadding = DensityUtil.dip2px(PersonPre.getLeftRightSpace() * 2 + 30);
        readMoreDataView.setImageResource(PersonPre.getDark() ? R.drawable.home_open_dark : R.drawable.home_open_light);
        typeface = BibleTTfTools.loadTypeface(PersonPre.getReadingBibleId());
        try {
            // A parse failure leaves copyTemplate null.
            copyTemplate = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        screenHeightPx = getResources().getDisplayMetrics().heightPixels;
        screenWidthPx = getResources().getDisplayMetrics().widthPixels;
        // First-run help dialog; one button clears the first-run flag, the other only dismisses,
        // so the help shows again next time.
        if (PersonPre.isFirstReadMode()) {
            DialogHelper.showTitleDialog(this, getString(R.string.use_help), getString(R.string.read_mode_helper),
                    getString(R.string.do_not_warn), getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PersonPre.saveFirstReadMode(false);
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
        initSummaryState();
        // These lists must exist before setupPopups fills them from preferences.
        topImageNoList = new ArrayList<>();
        topVideoKeys = new ArrayList<>();
        videoInfoList = new ArrayList<>();
        pageKeys = new ArrayList<>();
        bibleBeatsDao = new BibleBeatsDao();
        highLightDao = new HighLightDao();
        textPaint = new TextPaint();
        openTime = System.currentTimeMillis();
        // Stored image counts are merged in; with nothing stored the map stays empty.
        if (!TextUtils.isEmpty(PersonPre.getImageInfo())) {
            imageInfoMap.putAll(gson.<Map<String, Integer>>fromJson(PersonPre.getImageInfo(), imageInfoType));
        }
        setupRefreshHeader();
        setupPopups();
        searchTypeView.setText(PersonPre.getSearchEngine());
        try {
            // Picks the downloaded entry matching the reading translation; bibleInfo stays null if
            // none matches or the listing throws.
            for (BibleV2ItemDto dto : new BibleTranslateDataTools().getDownloadedBibles()) {
                if (dto.getId().equals(PersonPre.getReadingBibleId())) {
                    bibleInfo = dto;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Easy mode uses its own size setting; the paint must be ready before reloadPages because
        // pagination measures with it.
        textPaint.setTextSize(DensityUtil.dip2px(PersonPre.isReadEasyMode() ? PersonPre.getSimpleBibleSize() : PersonPre.getBibleSize()));
        Typeface currentTypeface = typeface;
        if (currentTypeface != null) {
            textPaint.setTypeface(currentTypeface);
        }
        if (!PersonPre.getHomeNoteShow()) {
            noteNumView.setVisibility(View.GONE);
        }
        // The card badge needs both card mode and a signed-in user.
        if (!PersonPre.getCardMode() || TextUtils.isEmpty(PersonPre.getUserID())) {
            dateNumView.setVisibility(View.GONE);
        }
        if (PersonPre.isReadEasyMode()) {
            readMoreDataView.setVisibility(View.GONE);
        }
        // Builds or restores pageKeys and attaches the pager.
        reloadPages();
        // An empty key list is treated as broken translation data: a tip is shown and the screen
        // closes.
        if (pageKeys.isEmpty()) {
            showTipsText("译本数据出错，请删除该译本后重新加载");
            finish();
            return;
        }
        // Title shows the book name and the chapter number, or the intro label for chapter 0, for
        // the page the pager opened on.
        VersesDto verseInfo = readDao.getPositionData(PersonPre.getReadingBibleId(), Integer.parseInt(pageKeys.get(readPager.getCurrentItem()).split("#")[0]));
        pageChapterView.setText(String.format("%s %s", verseInfo.getBn(), formatChapterTitle(verseInfo.getCid())));
        // The last-record hint uses a record of the form bibleId%position; it is shown only when
        // that record belongs to this translation and differs from the current reading record.
        if (!TextUtils.isEmpty(PersonPre.getLastReadModeRecord())
                && !PersonPre.getLastReadModeRecord().equals(PersonPre.getReadingBibleId() + "%" + PersonPre.getReadRecord())
                && PersonPre.getReadingBibleId().equals(PersonPre.getLastReadModeRecord().split("%")[0])) {
            lastRecordView.setVisibility(View.VISIBLE);
            VersesDto lastVerseInfo = readDao.getPositionData(PersonPre.getReadingBibleId(), Integer.parseInt(PersonPre.getLastReadModeRecord().split("%")[1]));
            lastRecordView.setText(String.format("%s %s %s", getString(R.string.last_read_to), lastVerseInfo.getBn(), formatChapterTitle(lastVerseInfo.getCid())));
        }
        // The comparator orders day stamps descending so the newest day comes first in the saved
        // JSON.
        readRecordMap = new TreeMap<>(new Comparator<Long>() {
            @Override
            public int compare(Long first, Long second) {
                return (int) (second - first);
            }
        });
        try {
            // Saved history that fails to parse is ignored and the map starts empty.
            if (!TextUtils.isEmpty(PersonPre.getReadRecordList())) {
                Map<Long, List<String>> map = gson.fromJson(PersonPre.getReadRecordList(), readRecordMapType);
                readRecordMap.putAll(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Configures the intro video view: speed control on, top bar off, and a label for the
        // more-videos entry.
        introVideoView.showSeepView(true);
        introVideoView.showTopView(false);
        introVideoView.upMoreViewText(getString(R.string.more_video));
        introVideoView.setPlayerViewCallback(new SuperPlayerView.OnSuperPlayerViewCallback() {
            @Override
            public void onMoreVideo() {
                SeriesDetailActivity.launch(mContext, videoBookName, videoBibleId, "", 0);
            }

            @Override
            public void onShareToTv() {
                shareToTv(introVideoView.getmCurrentSuperPlayerModel().url);
            }

            // Full-screen layout is applied 200 ms after the player enters full screen; leaving
            // full screen restores the system bars after the same delay and resizes the video at
            // once.
            @Override
            public void onStartFullScreenPlay() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fillScreenVideo();
                    }
                }, 200L);
            }

            @Override
            public void onStopFullScreenPlay() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setSystemUi(true, false);
                    }
                }, 200L);
                updateVideoSize();
            }

            @Override
            public void helpVideoBottomSpeedClick() {
            }

            @Override
            public void helpVideoDiscuss() {
            }

            @Override
            public void helpVideoShare() {
            }

            @Override
            public void onClickFloatCloseBtn() {
            }

            @Override
            public void onClickSmallReturnBtn() {
            }

            @Override
            public void onError(int code) {
            }

            @Override
            public void onPicInPic() {
            }

            @Override
            public void onPlayEnd() {
            }

            @Override
            public void onPlaying() {
            }

            @Override
            public void onStartFloatWindowPlay() {
            }
        });
    }

    @SuppressLint("UseSparseArrays")
    public final void initSummaryState() {
        hasSummary = !PersonPre.getIntroVisible() && readDao.hasSum(PersonPre.getReadingBibleId());
        try {
            changedMap = new HashMap<>(gson.<Map<Integer, Integer>>fromJson(PersonPre.getChangedMap(), changedMapType));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the idea count for a chapter and writes it into the menu badge without a progress
     * indicator; a count of 0 shows the plain label and counts over 99 show as 99+.
     */
    public final void loadIdeaCount(int positionBid, int positionCid) {
        UserHttpHelper.getInstace(this).ideaNum(PersonPre.getReadingBibleId(), positionBid, positionCid, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                // Progress display is switched off before the base onStarted runs.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object url, CommonResponse response) {
                if (response.getData() == 0) {
                    ideaNumView.setText(getString(R.string.idea));
                } else {
                    ideaNumView.setText(String.format("%s(%s)", getString(R.string.idea), formatBadgeCount(response.getData())));
                }
            }
        });
    }

    /**
     * Chapter 0 is the book intro and shows the intro label; other chapters show their number, so
     * 3 gives "3".
     */
    public final String formatChapterTitle(int cid) {
        return cid == 0 ? getString(R.string.introduce) : String.valueOf(cid);
    }

    /**
     * Caps badge numbers: 120 gives "99+", 99 gives "99".
     */
    public final String formatBadgeCount(int data) {
        return data > 99 ? "99+" : String.valueOf(data);
    }

    /**
     * Counts stored cards for a chapter across all days. Card entries have the form
     * bid%cid%dayStamp, so bid 1 and cid 3 match the prefix 1%3%, and the trailing % keeps chapter
     * 30 from matching. Note the parameter order is cid first, then bid.
     */
    public final int countCardsForChapter(int positionCid, int positionBid) {
        Set<String> cardList = PersonalPre.getBibleCardList();
        int i = 0;
        for (String item : cardList) {
            if (item.startsWith(positionBid + "%" + positionCid + "%")) {
                i++;
            }
        }
        return i;
    }

    /**
     * Refreshes the chapter-dependent views for a verse's chapter: picture button visibility and
     * mode, note badge with hasNote, and card badge. For chapter 0 the button offers the intro
     * video unless videos are off or the chapter is listed without one; for other chapters it
     * offers images unless images are off or the chapter is listed without one.
     */
    public final void updateVerseInfo(VersesDto versesDto) {
        if (versesDto.getCid() == 0) {
            if (PersonPre.getIntroVideoShow()) {
                if (topVideoKeys.contains(versesDto.getBid() + "-" + versesDto.getCid())) {
                    readingPicView.setVisibility(View.GONE);
                } else {
                    readingPicView.setVisibility(View.VISIBLE);
                }
            } else {
                readingPicView.setVisibility(View.GONE);
            }
            readingPicView.setSelected(false);
        } else {
            if (PersonPre.getChapterImgShow()) {
                if (topImageNoList.contains(versesDto.getBid() + "-" + versesDto.getCid())) {
                    readingPicView.setVisibility(View.GONE);
                } else {
                    readingPicView.setVisibility(View.VISIBLE);
                }
            } else {
                readingPicView.setVisibility(View.GONE);
            }
            readingPicView.setSelected(true);
        }
        // The note count is scoped to the translation, chapter and signed-in user.
        int noteNum = highLightDao.getChapterNoteNum(PersonPre.getReadingBibleId(), versesDto.getBid(), versesDto.getCid(), PersonPre.getUserID());
        if (noteNum == 0) {
            hasNote = false;
        } else {
            hasNote = true;
        }
        noteNumView.setText(noteNum == 0 ? getString(R.string.note) : String.format("%s(%s)", getString(R.string.note), formatBadgeCount(noteNum)));
        int dateNum = countCardsForChapter(versesDto.getCid(), versesDto.getBid());
        dateNumView.setText(dateNum == 0 ? getString(R.string.draw_card) : String.format("%s(%s)", getString(R.string.draw_card), formatBadgeCount(dateNum)));
    }

    /**
     * Loads the no-image, no-video and video-info lists, then builds both popups and wires the
     * menu buttons. The three lists are parsed in order inside one try, so a failure on one leaves
     * the later ones empty.
     */
    public final void setupPopups() {
        try {
            topImageNoList.addAll(Arrays.asList(gson.fromJson(PersonPre.getTopImageNoList(), String[].class)));
            topVideoKeys.addAll(Arrays.asList(gson.fromJson(PersonPre.getTopVideoNoList(), String[].class)));
            videoInfoList.addAll(Arrays.asList(gson.fromJson(PersonPre.getVideoInfo(), VideoInfoDto[].class)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        readModePopup = new ReadModePopupWindows(this);
        // Chapter image popup; chapterImgView is kept so the picture tap can show or hide it.
        View imageView = readModePopup.initPopupWindow(R.layout.pop_read_mode_pic);
        chapterImgView = (ImageView) imageView.findViewById(R.id.chapter_img);
        readModePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                resumeVideoIfNeeded();
            }
        });
        popupWindows = new PopupWindows(this);
        View view = popupWindows.initPopupWindow(R.layout.pop_read_mode);
        // Applies the current skin to the menu layout before its views are looked up.
        SkinManager.getInstance().injectSkin(view);
        noteNumView = (TextView) view.findViewById(R.id.note_num);
        ideaNumView = (TextView) view.findViewById(R.id.idea_num);
        dateNumView = (TextView) view.findViewById(R.id.date_num);
        view.findViewById(R.id.check_all_chapter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search scope is the whole current chapter: its chapter key followed by %-1.
                ArrayList<String> bidAndCid = new ArrayList<>();
                int currentPosition = readPager.getCurrentItem();
                String positionCid = pageKeys.get(currentPosition);
                bidAndCid.add(positionCid.split("#")[0] + "%-1");
                SearchPageActivity.launch(ReadModeActivity.this, PersonPre.getReadingBibleId(), bidAndCid);
                popupWindows.dismiss();
            }
        });
        noteNumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasNote comes from the updateVerseInfo call that runs when the menu opens.
                if (!hasNote) {
                    showTipsText(getString(R.string.this_chapter_has_no_note));
                    return;
                }
                int currentPosition = readPager.getCurrentItem();
                String positionCid = pageKeys.get(currentPosition);
                VersesDto verseInfo = readDao.getPositionData(PersonPre.getReadingBibleId(), Integer.parseInt(positionCid.split("#")[0]));
                MyNoteActivity.openNoteList(ReadModeActivity.this, verseInfo.getBid(), verseInfo.getCid(), verseInfo.getBn());
                popupWindows.dismiss();
            }
        });
        ideaNumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentPosition = readPager.getCurrentItem();
                String positionCid = pageKeys.get(currentPosition);
                VersesDto verseInfo = readDao.getPositionData(PersonPre.getReadingBibleId(), Integer.parseInt(positionCid.split("#")[0]));
                IdeaListActivity.launch(ReadModeActivity.this, verseInfo.getBid(), verseInfo.getCid());
                popupWindows.dismiss();
            }
        });
        ideaNumView.setText(getString(R.string.idea));
        dateNumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityClass(MyCardActivity.class);
                popupWindows.dismiss();
            }
        });
        view.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindows.dismiss();
            }
        });
    }

    /**
     * Attaches a fresh adapter, moves to the first slice of the saved reading record, refreshes
     * the chapter-dependent views and installs the page listener. The previous listener is removed
     * first so repeated reloads do not stack listeners that would each save records and extend the
     * window.
     */
    public final void setupPager() {
        if (!PersonPre.getDark()) {
            readPager.setBackgroundColor(PersonPre.getBibleBackColor());
        }
        readPageAdapter = new ReadPageAdapter(getSupportFragmentManager());
        readPager.setAdapter(readPageAdapter);
        // findPageIndex returns 0 when the record's chapter is not in pageKeys, so the pager then
        // opens on the first loaded page.
        setPagerItem(findPageIndex(PersonPre.getReadRecord()));
        updateCardButton(readPager.getCurrentItem());
        VersesDto verseInfo = readDao.getPositionData(PersonPre.getReadingBibleId(), Integer.parseInt(pageKeys.get(readPager.getCurrentItem()).split("#")[0]));
        if (verseInfo.getCid() == 0) {
            if (PersonPre.getIntroVideoShow()) {
                if (topVideoKeys.contains(verseInfo.getBid() + "-" + verseInfo.getCid())) {
                    readingPicView.setVisibility(View.GONE);
                } else {
                    readingPicView.setVisibility(View.VISIBLE);
                }
            } else {
                readingPicView.setVisibility(View.GONE);
            }

            readingPicView.setSelected(false);
        } else {
            if (PersonPre.getChapterImgShow()) {
                if (topImageNoList.contains(verseInfo.getBid() + "-" + verseInfo.getCid())) {
                    readingPicView.setVisibility(View.GONE);
                } else {
                    readingPicView.setVisibility(View.VISIBLE);
                }
            } else {
                readingPicView.setVisibility(View.GONE);
            }

            readingPicView.setSelected(true);
        }
        // Today's card for this chapter already exists, so the check-in button is hidden.
        if (PersonalPre.getBibleCardList().contains(verseInfo.getBid() + "%" + verseInfo.getCid() + "%" + DateStampUtils.dayTime())) {
            cardButton.setVisibility(View.GONE);
        }
        if (!pageKeys.isEmpty()) {
            currentPageKey = pageKeys.get(readPager.getCurrentItem());
        }
        if (pageChangeListener != null) {
            readPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Each page change saves the chapter key as the reading record and last-read-mode
            // record, updates title, card button, badges and daily history, and clears text
            // selection in the attached fragments.
            @Override
            public void onPageSelected(int position) {
                lastRecordView.setVisibility(View.GONE);
                VersesDto versesDto = readDao.getPositionData(PersonPre.getReadingBibleId(), Integer.parseInt(pageKeys.get(position).split("#")[0]));
                PersonPre.saveReadRecord(Integer.parseInt(pageKeys.get(position).split("#")[0]));
                pageChapterView.setText(String.format("%s %s", versesDto.getBn(), formatChapterTitle(versesDto.getCid())));
                updateCardButton(position);
                updateVerseInfo(versesDto);
                saveReadRecord(PersonPre.getReadingBibleId(), versesDto.getBid(), versesDto.getCid());
                // pageJustChanged resets only when the page key really differs from the one last
                // handled.
                if (!currentPageKey.equals(pageKeys.get(position))) {
                    currentPageKey = pageKeys.get(position);
                    pageJustChanged = false;
                }
                List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragmentList) {
                    if (fragment instanceof ReadModeFragment) {
                        ReadModeFragment listFragments = (ReadModeFragment) fragment;
                        listFragments.clearSelection(pageKeys.get(position));
                    }
                }
                PersonPre.saveLastReadModeRecord(PersonPre.getReadingBibleId() + "%" + PersonPre.getReadRecord());
                if (PersonalPre.getBibleCardList().contains(versesDto.getBid() + "%" + versesDto.getCid() + "%" + DateStampUtils.dayTime())) {
                    cardButton.setVisibility(View.GONE);
                }
                // Extension stops once the window touches either the first or the last chapter
                // index.
                if (pageEnd == chapterCount - 1 || pageStart == 0) {//如果到最后一章了，就不再加载更多
                    return;
                }
                // Once the full list is loaded, no extension is needed.
                if (pageLoaded) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Grows the window when the page's chapter key is within two of an edge;
                        // with pageEnd 10, a page whose key is 9 gives 9 > 8 and appends one more
                        // chapter.
                        if (Integer.parseInt(pageKeys.get(position).split("#")[0]) > pageEnd - 2) {
                            appendNextPages();
                        } else if (Integer.parseInt(pageKeys.get(position).split("#")[0]) < pageStart + 2) {
                            prependPrevPages();
                        }
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        readPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Clears selection in every attached ReadModeFragment.
     */
    public void refreshFragments() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof ReadModeFragment) {
                ReadModeFragment listFragments = (ReadModeFragment) fragment;
                listFragments.resetSelection();
            }
        }
    }

    /**
     * Uses the pull-to-refresh header as a pull-to-exit gesture. The header texts are static
     * fields of ClassicsHeader, so these strings apply to every ClassicsHeader in the process from
     * now on.
     */
    public final void setupRefreshHeader() {
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.quit_read_for_pull);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.quit_read);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.quit_read);
        // The header moves at 40% of finger travel, can be dragged to 2.5 times its 80 dp height,
        // and a pull to the full height fires onRefresh.
        refreshLayout.setDragRate(0.4f);
        refreshLayout.setHeaderHeight(80f);
        refreshLayout.setHeaderMaxDragRate(2.5f);
        refreshLayout.setHeaderTriggerRate(1.0f);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this).setDrawableSize(0.0f).setEnableLastTime(false).setArrowDrawable(null));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                finish();
            }
        });
    }

    public BibleBeatsDao getBibleBeatsDao() {
        return bibleBeatsDao;
    }

    public BibleReadDao getBibleReadDao() {
        return readDao;
    }

    public HighLightDao getHighLightDao() {
        return highLightDao;
    }

    /**
     * Handles all injected buttons; a tap within 500 ms of the previous handled tap is ignored, so
     * a double tap runs one action.
     */
    @Event({R.id.quit_read_mode, R.id.page_chapter, R.id.card_button, R.id.reading_pic, R.id.video_container,
            R.id.read_last_record, R.id.search_bai, R.id.search_dictionary, R.id.close_pop, R.id.search_type,
            R.id.read_more_data, R.id.search_text})
    private void onClick(View view) {
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        switch (view.getId()) {
            case R.id.page_chapter:
                HomeCatalogClassicActivity.startCatalogWithFlagType(this, PersonPre.getReadingBibleId(), false, 3);
                break;
            case R.id.quit_read_mode:
                finish();
                break;
            // Badges are refreshed for the current chapter right before the menu is shown.
            case R.id.read_more_data: {
                VersesDto versesDto = readDao.getPositionData(PersonPre.getReadingBibleId(), Integer.parseInt(pageKeys.get(readPager.getCurrentItem()).split("#")[0]));
                updateVerseInfo(versesDto);
                loadIdeaCount(versesDto.getBid(), versesDto.getCid());
                popupWindows.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            }
            // Selected means a numbered chapter: show its images unless it is listed as imageless.
            // Unselected means the intro chapter: start its book video in the container unless it
            // is listed without video.
            case R.id.reading_pic: {
                VersesDto versesDto = readDao.getPositionData(PersonPre.getReadingBibleId(), Integer.parseInt(pageKeys.get(readPager.getCurrentItem()).split("#")[0]));
                if (readingPicView.isSelected()) {
                    if (topImageNoList.contains(versesDto.getBid() + "-" + versesDto.getCid())) {
                        showTipsText(getString(R.string.chapter_has_no_img));
                        return;
                    }
                    showChapterImages(versesDto.getBid(), versesDto.getCid());
                    introVideoView.setVisibility(View.GONE);
                    chapterImgView.setVisibility(View.VISIBLE);
                } else {
                    if (topVideoKeys.contains(versesDto.getBid() + "-" + versesDto.getCid())) return;
                    introVideoView.setVisibility(View.VISIBLE);
                    chapterImgView.setVisibility(View.GONE);
                    introVideoView.resetPlayer();
                    // The intro video URL is built from the book id alone, and the title reuses
                    // the chapter label shown on screen.
                    String video = NumSetUtils.getVideoUrl(versesDto.getBid());
                    String title = pageChapterView.getText().toString();
                    videoBookName = versesDto.getBn();
                    videoBibleId = "" + versesDto.getBid();
                    SuperPlayerModel model = new SuperPlayerModel();
                    model.title = title;
                    model.url = video;
                    model.placeholderImage = PersonPre.getDark() ? R.drawable.loading_pictures1_dark : R.drawable.loading_pictures1_light;
                    model.playAction = 1;
                    introVideoView.playWithModel(model);
                    introVideoView.showOrHideBackBtn(false);
                    videoContainer.setVisibility(View.VISIBLE);
                    videoPlaying = true;
                }
                break;
            }
            case R.id.read_last_record:
                // The jump needs the full list because the recorded chapter may lie outside the
                // loaded window.
                if (!pageLoaded) {
                    showTipsText(getString(R.string.date_has_not_already));
                    return;
                }
                // The record has the form bibleId%position; the position part selects the first
                // slice of that chapter.
                setPagerItem(findPageIndex(Integer.parseInt(PersonPre.getLastReadModeRecord().split("%")[1])));
                lastRecordView.setVisibility(View.GONE);
                break;
            case R.id.search_bai:
                // Only the selected part of the search text is sent.
                if (searchTextView.hasSelection()) {
                    String text = searchTextView.getText().toString().substring(searchTextView.getSelectionStart(), searchTextView.getSelectionEnd());
                    PublicWebActivity.startWithHasDown(this, TextChangeUtils.getSearchUrl(PersonPre.getSearchEngineUrl(), text), true);
                } else {
                    showTipsText(getString(R.string.please_long_press_first));
                }
                break;
            case R.id.search_dictionary:
                if (searchTextView.hasSelection()) {
                    try {
                        // With a dictionary configured (non-empty short name) the selection goes
                        // to dictionary search; otherwise it goes to resource management with the
                        // same text.
                        if (!TextUtils.isEmpty(DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin())) {
                            DictionarySearchActivity.launch(ReadModeActivity.this, searchTextView.getText().toString().substring(searchTextView.getSelectionStart(), searchTextView.getSelectionEnd()));
                        } else {
                            ResourceManageActivity.launchWithSearchText(ReadModeActivity.this, searchTextView.getText().toString().substring(searchTextView.getSelectionStart(), searchTextView.getSelectionEnd()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showTipsText(getString(R.string.please_long_press_first));
                }
                break;
            case R.id.search_type:
                SearchEngineActivity.launch(this);
                break;
            // Checks in the chapter of the visible page.
            case R.id.card_button: {
                VersesDto versesDto = readDao.getPositionData(PersonPre.getReadingBibleId(), Integer.parseInt(pageKeys.get(readPager.getCurrentItem()).split("#")[0]));
                punchCard(versesDto.getBid(), versesDto.getCid());
                break;
            }
            case R.id.close_pop:
                searchViewShow.setVisibility(View.GONE);
                break;
            // Tapping the video container asks before closing and resetting the player.
            case R.id.video_container:
                DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_quit_video), (dialog, which) -> {
                    videoContainer.setVisibility(View.GONE);
                    videoPlaying = false;
                    resumeVideoIfNeeded();
                    introVideoView.resetPlayer();
                });
                break;
            default:
                break;
        }
    }

    /**
     * Builds one ReadModeFragment per page key and passes the key in its arguments. Returning
     * POSITION_NONE makes the pager drop and recreate existing pages whenever it refreshes.
     */
    public class ReadPageAdapter extends FragmentStatePagerAdapter {
        public ReadPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageKeys.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new ReadModeFragment();
            Bundle bd = new Bundle();
            bd.putString("BIBLE_VIPread_mode_text", pageKeys.get(position));
            fragment.setArguments(bd);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * 当前章打卡
     */
    public final void punchCard(int positionBid, int positionCid) {
        long dateStamp = DateStampUtils.dayTime();
        if (PersonalPre.getBibleCardList().contains(positionBid + "%" + positionCid + "%" + dateStamp)) {
            return;
        }
        // The request id is the user id with the day stamp appended.
        UserHttpHelper.getInstace(ReadModeActivity.this).addCard(PersonPre.getUserID(), PersonPre.getUserToken(), PersonPre.getUserID() + String.valueOf(dateStamp), dateStamp, positionBid, positionCid, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, ReadModeActivity.this) {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                resumeVideoIfNeeded();
            }

            @Override
            public void onResultSuccess(Object url, CommonResponse response) {
                if (response.getData() == 1) {
                    PersonalPre.addBibleCard(positionBid + "%" + positionCid + "%" + dateStamp);
                    PersonalPre.saveBibleCardLast(positionBid + "%" + positionCid);
                    EventBus.getDefault().post(new MessageEvent("note"));
                    if (PersonPre.getCardToNext()) {
                        // Advancing is skipped on the last page of the adapter.
                        if (readPager.getCurrentItem() < readPageAdapter.getCount() - 1) {
                            readPager.setCurrentItem(readPager.getCurrentItem() + 1);
                        }
                    }
                    cardButton.setVisibility(View.GONE);
                    showTipsText("打卡成功");
                }
                resumeVideoIfNeeded();
            }

            @Override
            public void onResultFail(Object url, CommonResponse response) {
                super.onResultFail(url, response);
                resumeVideoIfNeeded();
            }
        });
    }

    public final void resumeVideoIfNeeded() {
    }

    /**
     * Opens the Flutter page shareToTvPage through FlutterBoost with a title and the given URL;
     * the caller passes the current video URL.
     */
    public final void shareToTv(String positionKey) {
        Map<String, Object> map = new HashMap<>();
        map.put("title", getString(R.string.share_to_tv));
        map.put("url", positionKey);
        FlutterBoostRouteOptions options = new FlutterBoostRouteOptions.Builder()
                .pageName("shareToTvPage")
                .arguments(map)
                .build();
        FlutterBoost.instance().open(options);
    }

    /**
     * Collects the chapter's image URLs and opens the photo viewer. With a stored count of 2 for
     * key_1_3 the list is the extra images 1 and 2 followed by the main image; with no entry it
     * holds only the main image.
     */
    public final void showChapterImages(int bid, int cid) {
        String imgKey = "key_" + bid + "_" + cid;
        ArrayList<String> imgShowList = new ArrayList<>();
        if (imageInfoMap.containsKey(imgKey)) {
            for (int i = 0; i < imageInfoMap.get(imgKey); i++) {
                int finalImg = i + 1;
                imgShowList.add(NumSetUtils.getMoreImgUrl(bid, cid, finalImg));
            }
        }
        imgShowList.add(NumSetUtils.getImgUrl(bid, cid));
        PhotoShowActivity.launch(this, imgShowList);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeVideoIfNeeded();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses the intro player whenever the activity stops.
        introVideoView.onPause();
    }

    /**
     * Records a chapter visit in today's history, moving it to the front and saving the whole map.
     * If today's list is [a, b, c] and b is visited, it becomes [b, a, c]; the first visit of a
     * day starts a new list.
     */
    public final void saveReadRecord(String bibleId, int bookId, int chapterId) {
        List<String> keys = new ArrayList<>();
        if (!readRecordMap.isEmpty()) {
            if (readRecordMap.containsKey(DateStampUtils.dayTime())) {
                keys = readRecordMap.get(DateStampUtils.dayTime());
            }
        }
        if (keys == null) {
            keys = new ArrayList<>();
        }
        // Removing an existing entry first keeps each chapter once per day.
        if (keys.contains(bibleId + "#" + bookId + "#" + chapterId)) {
            keys.remove(bibleId + "#" + bookId + "#" + chapterId);
        }
        keys.add(0, bibleId + "#" + bookId + "#" + chapterId);
        readRecordMap.put(DateStampUtils.dayTime(), keys);
        PersonPre.saveReadRecordList(gson.toJson(readRecordMap));
    }

    /**
     * Moves without animation; a position beyond the count goes to the last page, and ViewPager
     * clamps other out-of-range values such as -1 into range.
     */
    public final void setPagerItem(int position) {
        if (readPageAdapter.getCount() < position) {
            readPager.setCurrentItem(readPageAdapter.getCount() - 1, false);
        } else {
            readPager.setCurrentItem(position, false);
        }
    }

    public int getScreenWidthPx() {
        return screenWidthPx;
    }

    public int getHorizontalPadding() {
        return horizontalPadding;
    }

    public boolean isPageJustChanged() {
        return pageJustChanged;
    }

    /*
     * 更新分页
     */
    public final void reloadPages() {
        pageLoaded = false;
        // Recounted on each reload so the window and loaders use the current data and intro
        // setting.
        chapterCount = readDao.getChapterNum(PersonPre.getReadingBibleId()) - (hasSummary ? 66 : 0);
        if (landscape) {
            // Usable height over the stored line height, truncated: 2000 px minus 90 px for 30 dp
            // at density 3, with no notch, over a line height of 50 gives 38 lines.
            linesPerPage = (int) ((screenHeightPx - DensityUtil.dip2px(30) - getStatusBarOffset()) / PersonPre.getPhoneTextHeight());
            if (TextUtils.isEmpty(PersonPre.getLandReadModeId()) || !PersonPre.getLandReadModeId().equals(buildSettingsKey())) {
                int readRecord = PersonPre.getReadRecord();
                VersesDto versesDto = readDao.getPositionData(PersonPre.getReadingBibleId(), readRecord);
                // With intros hidden, a record on an intro chapter moves to the next position, and
                // the book id is subtracted from the record before it is used as the window
                // centre.
                if (versesDto.getCid() == 0 && hasSummary) {
                    readRecord++;
                }
                pageKeys.clear();
                loadPagesAround(readRecord - (hasSummary ? versesDto.getBid() : 0));
                // The background loader starts at most once per orientation for this activity.
                if (!landscapeLoadStarted) {
                    x.task().run(landscapeLoader);
                    landscapeLoadStarted = true;
                }
            } else {
                pageKeys.clear();
                // A saved list counts as complete, so pageLoaded is set and no extension or loader
                // runs.
                pageKeys.addAll(Arrays.asList(gson.fromJson(PersonPre.getLandReadModeList(), String[].class)));
                // Keys whose chapter part is in the intro number set are removed while intros are
                // hidden; the loop walks a copy because the list is changed during it.
                if (hasSummary) {
                    List<String> keys = new ArrayList<>(pageKeys);
                    for (String key : keys) {
                        if (PersonPre.getIntroNumSet().contains(key.split("#")[0])) {
                            pageKeys.remove(key);
                        }
                    }
                }
                pageLoaded = true;
            }
        } else {
            linesPerPage = (int) ((screenHeightPx - DensityUtil.dip2px(30) - getStatusBarOffset()) / PersonPre.getPhoneTextHeight());
            if (TextUtils.isEmpty(PersonPre.getReadModeId()) || !PersonPre.getReadModeId().equals(buildSettingsKey())) {
                int readRecord = PersonPre.getReadRecord();
                VersesDto versesDto = readDao.getPositionData(PersonPre.getReadingBibleId(), readRecord);
                if (versesDto.getCid() == 0 && hasSummary) {
                    readRecord++;
                }
                pageKeys.clear();
                loadPagesAround(readRecord - (hasSummary ? versesDto.getBid() : 0));
                if (!portraitLoadStarted) {
                    x.task().run(portraitLoader);
                    portraitLoadStarted = true;
                }
            } else {
                pageKeys.clear();
                pageKeys.addAll(Arrays.asList(gson.fromJson(PersonPre.getReadModeList(), String[].class)));
                if (hasSummary) {
                    List<String> keys = new ArrayList<>(pageKeys);
                    for (String key : keys) {
                        if (PersonPre.getIntroNumSet().contains(key.split("#")[0])) {
                            pageKeys.remove(key);
                        }
                    }
                }
                pageLoaded = true;
            }
        }
        setupPager();
    }

    /**
     * Extra top pixels reserved on devices matched by the UIUtils notch checks: the notch height
     * from getNotchSize()[1] for one check and the status bar height for the other; 0 on other
     * devices.
     */
    public final int getStatusBarOffset() {
        int offset = 0;
        if (UIUtils.hasNotchInHuawei(this) && UIUtils.getNotchSize(this) != null && UIUtils.getNotchSize(this).length > 1) {
            offset += UIUtils.getNotchSize(this)[1];
        }
        if (UIUtils.hasNotchInOppo(this)) {
            if (UIUtils.getStatusBarHeight(this) > 0) {
                offset += UIUtils.getStatusBarHeight(this);
            }
        }
        return offset;
    }

    /**
     * Fingerprint of the settings that move slice boundaries: translation, text height, line
     * spacing, read mode, verse-number and title switches and side margin, joined with #. A saved
     * list is reused only while this string matches the one saved with it.
     */
    public final String buildSettingsKey() {
        return PersonPre.getReadingBibleId() + "#" + PersonPre.getPhoneTextHeight() + "#" + PersonPre.getLineSpaceSave() + "#" + PersonPre.getReadMode() + "#" + PersonPre.getIsVerseNumShow() + "#" + PersonPre.getShowVerseTitle() + "#" + PersonPre.getLeftRightSpace();
    }

    /**
     * Sizes the intro video for the current orientation and remembers the screen size it was sized
     * for.
     */
    public final void updateVideoSize() {
        if (this.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sizeVideoLandscape();
            lastScreenSize = DensityUtil.getScreenWidth();
        } else {
            // 竖屏状态
            sizeVideoPortrait();
            lastScreenSize = DensityUtil.getScreenHeight();
        }
    }

    /**
     * Sizes the video to the full shorter display side at 16:9; a 1080 x 2340 display gives 1080 x
     * 607.
     */
    public final void sizeVideoPortrait() {
        try {
            WindowManager windowManager = getWindow().getWindowManager();
            Point point = new Point();
            windowManager.getDefaultDisplay().getRealSize(point);
            int realWidth = point.x;
            int realHeight = point.y;
            ViewGroup.LayoutParams lp = introVideoView.getLayoutParams();
            if (lp != null) {
                lp.height = Math.min(realWidth, realHeight) * 9 / 16;
                lp.width = Math.min(realWidth, realHeight);
                introVideoView.setLayoutParams(lp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the video to half the shorter display side at 16:9; a 1080 x 2340 display gives 540 x
     * 303.
     */
    public final void sizeVideoLandscape() {
        try {
            WindowManager windowManager = getWindow().getWindowManager();
            Point point = new Point();
            windowManager.getDefaultDisplay().getRealSize(point);
            int min = Math.min(point.x, point.y) / 2;
            int height = min * 9 / 16;
            ViewGroup.LayoutParams lp = introVideoView.getLayoutParams();
            if (lp != null) {
                lp.height = height;
                lp.width = min;
                introVideoView.setLayoutParams(lp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the video fill its parent for full-screen playback.
     */
    public final void fillScreenVideo() {
        ViewGroup.LayoutParams lp = introVideoView.getLayoutParams();
        if (lp != null) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            introVideoView.setLayoutParams(lp);
        }
    }

    //加载某一页附近的5页数据
    public final void loadPagesAround(int page) {
        if (page < 3) {
            pageStart = 0;
            pageEnd = 5;
        } else {
            if (page > chapterCount - 3) {
                pageEnd = chapterCount - 1;
                pageStart = pageEnd - 5;
            } else {
                pageStart = page - 3;
                pageEnd = page + 2;
            }
        }
        for (int i = pageStart; i <= pageEnd; i++) {
            String positionBibleKey = String.valueOf(mapPageIndex(i));
            // Window indices are mapped to chapter keys before the DAO lookup, and the key string
            // uses the mapped value.
            List<BibleReadEntity> bibleReadChatEntities = readDao.getBibleReadChatEntityforPosition(PersonPre.getReadingBibleId(), mapPageIndex(i));
            List<String> verseStrings = buildVerseTexts(bibleReadChatEntities);
            List<String> splitVerseList = paginateVerses(verseStrings, bibleReadChatEntities.get(0).getCid());
            int positionStart = 0;
            for (int b = 0; b < splitVerseList.size(); b++) {
                String temp = splitVerseList.get(b);
                int positionEnd = positionStart + temp.length();
                if (b == splitVerseList.size() - 1) {
                    positionEnd = 999999;
                }
                pageKeys.add(positionBibleKey + "#" + positionStart + "#" + positionEnd);
                positionStart += temp.length();
            }
        }
    }

    //在阅读页面结束页添加一页
    public final void appendNextPages() {
        pageEnd++;
        String positionBibleKey = String.valueOf(mapPageIndex(pageEnd));
        List<BibleReadEntity> bibleReadChatEntities = readDao.getBibleReadChatEntityforPosition(PersonPre.getReadingBibleId(), mapPageIndex(pageEnd));
        List<String> verseStrings = buildVerseTexts(bibleReadChatEntities);
        List<String> splitVerseList = paginateVerses(verseStrings, bibleReadChatEntities.get(0).getCid());
        int positionStart = 0;
        for (int b = 0; b < splitVerseList.size(); b++) {
            String temp = splitVerseList.get(b);
            int positionEnd = positionStart + temp.length();
            if (b == splitVerseList.size() - 1) {
                positionEnd = 999999;
            }
            String pageKey = positionBibleKey + "#" + positionStart + "#" + positionEnd;
            pageKeys.add(pageKey);
            positionStart += temp.length();
        }
        readPageAdapter = new ReadPageAdapter(getSupportFragmentManager());
        readPager.setAdapter(readPageAdapter);
    }

    //在阅读页面添加前一页
    public final void prependPrevPages() {
        // The visible key is captured first so the pager can return to it after keys are inserted
        // ahead of it.
        String last = pageKeys.get(readPager.getCurrentItem());
        pageStart--;
        List<String> tempList = new ArrayList<>();
        String positionBibleKey = String.valueOf(mapPageIndex(pageStart));
        List<BibleReadEntity> bibleReadChatEntities = readDao.getBibleReadChatEntityforPosition(PersonPre.getReadingBibleId(), mapPageIndex(pageStart));
        List<String> verseStrings = buildVerseTexts(bibleReadChatEntities);
        List<String> splitVerseList = paginateVerses(verseStrings, bibleReadChatEntities.get(0).getCid());
        int positionStart = 0;
        for (int b = 0; b < splitVerseList.size(); b++) {
            String temp = splitVerseList.get(b);
            int positionEnd = positionStart + temp.length();
            if (b == splitVerseList.size() - 1) {
                positionEnd = 999999;
            }
            String pageKey = positionBibleKey + "#" + positionStart + "#" + positionEnd;
            tempList.add(pageKey);
            positionStart += temp.length();
        }
        // When the full list has arrived in the meantime, the built slices are dropped and nothing
        // changes.
        if (pageLoaded) {
            return;
        }
        pageKeys.addAll(0, tempList);
        readPageAdapter = new ReadPageAdapter(getSupportFragmentManager());
        readPager.setAdapter(readPageAdapter);
        setPagerItem(pageKeys.indexOf(last));
    }

    /**
     * Shows the check-in button only on a chapter's last slice, and never for a signed-out user,
     * with card mode off or in easy mode. With keys 5#0#120, 5#120#999999 and 6#0#300, position 1
     * shows it because the next key is chapter 6, and position 0 hides it.
     */
    public final void updateCardButton(int position) {
        if (TextUtils.isEmpty(PersonPre.getUserID()) || !PersonPre.getCardMode() || PersonPre.isReadEasyMode()) {
            cardButton.setVisibility(View.GONE);
            return;
        }
        if (position == pageKeys.size() - 1) {
            cardButton.setVisibility(View.VISIBLE);
        } else if (!pageKeys.get(position).split("#")[0].equals(pageKeys.get(position + 1).split("#")[0])) {
            cardButton.setVisibility(View.VISIBLE);
        } else {
            cardButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the index of the last key beginning chapterKey#0#, which is that chapter's first
     * slice, or 0 when there is none; the # after the key keeps 1 from matching 12#0#.
     */
    public final int findPageIndex(int cid) {
        int index = 0;
        for (int i = 0; i < pageKeys.size(); i++) {
            if (pageKeys.get(i).startsWith(cid + "#0#")) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Decodes text of translations flagged as encrypted before the shared text replacement; other
     * text only gets the replacement.
     */
    public String convertVerseText(String text) {
        BibleV2ItemDto info = bibleInfo;
        if (info != null && info.getNcrypted() == 1) {
            return TextChangeUtils.changeGodText(AESCBC128Util.decode(text));
        }
        return TextChangeUtils.changeGodText(text);
    }

    /**
     * Rebuilds verse text in plain layout to measure character offsets for catalog jumps. With
     * titles on, title, links and comment each take their own line before the verse; then the
     * optional verse number and the text follow, with content used for chapter 0, each followed by
     * a space.
     */
    public final SpannableStringBuilder buildVerseSpannable(List<VersesDto> versesDtos) {
        SpannableStringBuilder verseSpannable = new SpannableStringBuilder();
        for (VersesDto verseInfo : versesDtos) {
            if (PersonPre.getShowVerseTitle()) {
                if (!TextUtils.isEmpty(verseInfo.getTitle())) {
                    verseSpannable.append(verseInfo.getTitle());
                    verseSpannable.append("\n");
                }
                if (PersonPre.getShowVerseTitle()) {
                    if (!TextUtils.isEmpty(verseInfo.getLinks())) {
                        verseSpannable.append(verseInfo.getLinks());
                        verseSpannable.append("\n");
                    }
                    if (!TextUtils.isEmpty(verseInfo.getComment())) {
                        verseSpannable.append(verseInfo.getComment());
                        verseSpannable.append("\n");
                    }
                }
            }
            if (PersonPre.getIsVerseNumShow()) {
                verseSpannable.append(String.valueOf(verseInfo.getId())).append(" ");
            }
            if (verseInfo.getCid() == 0) {
                verseSpannable.append(convertVerseText(verseInfo.getContent())).append(" ");
            } else {
                verseSpannable.append(convertVerseText(verseInfo.getText())).append(" ");
            }
        }
        return verseSpannable;
    }

    /**
     * Read-mode variant of buildVerseSpannable; a title that follows earlier text is preceded by
     * an extra line break.
     */
    public final SpannableStringBuilder buildReadModeSpannable(List<VersesDto> versesDtos) {
        SpannableStringBuilder readModeSpannable = new SpannableStringBuilder();
        for (VersesDto verseInfo : versesDtos) {
            if (PersonPre.getShowVerseTitle()) {
                if (!TextUtils.isEmpty(verseInfo.getTitle())) {
                    if (!TextUtils.isEmpty(readModeSpannable)) {
                        readModeSpannable.append("\n");
                    }
                    readModeSpannable.append(verseInfo.getTitle());
                    readModeSpannable.append("\n");
                }
                if (!TextUtils.isEmpty(verseInfo.getLinks())) {
                    readModeSpannable.append(verseInfo.getLinks());
                    readModeSpannable.append("\n");
                }
                if (!TextUtils.isEmpty(verseInfo.getComment())) {
                    readModeSpannable.append(verseInfo.getComment());
                    readModeSpannable.append("\n");
                }
            }
            if (PersonPre.getIsVerseNumShow()) {
                readModeSpannable.append(String.valueOf(verseInfo.getId())).append(" ");
            }
            if (verseInfo.getCid() == 0) {
                readModeSpannable.append(convertVerseText(verseInfo.getContent())).append(" ");
            } else {
                readModeSpannable.append(convertVerseText(verseInfo.getText())).append(" ");
            }
        }
        return readModeSpannable;
    }

    /**
     * Turns each read entity's JSON content into its displayed string through BibleUiTools; these
     * strings are what paginateVerses measures and what page-key offsets count.
     */
    public final List<String> buildVerseTexts(List<BibleReadEntity> bibleReadEntities) {
        List<String> verseTextList = new ArrayList<>();
        for (BibleReadEntity entity : bibleReadEntities) {
            List<NewBibleTextEntity> newBibleTextEntityList = Tools.getJson2ArrayList(entity.getContent(), new TypeToken<List<NewBibleTextEntity>>() {}.getType());
            verseTextList.add(bibleUiTools.buildReadSpans(entity, newBibleTextEntityList, true, false).toString());
        }
        return verseTextList;
    }

    /**
     * Counts newline characters, so "a\nb\n" gives 2.
     */
    public int countLines(String text) {
        int lineCount = 0;
        Pattern p = Pattern.compile("\n");
        Matcher m = p.matcher(text);
        while (m.find()) {
            lineCount++;
        }
        return lineCount;
    }

    /**
     * Splits a chapter into page-sized strings whose lengths become the offsets in page keys.
     * Numbered chapters are split at verse boundaries and intro chapter "0" at line boundaries;
     * the text left over at the end forms the last slice.
     */
    public final List<String> paginateVerses(List<String> verseTextList, String chapterId) {
        List<String> paginatedList = new ArrayList<>();
        String tempText = "";
        if (!"0".equals(chapterId)) {
            for (String item : verseTextList) {
                tempText += item;
                // The check runs after each verse is appended, so the verse that crosses
                // linesPerPage stays in the closed slice; explicit newlines are added to the
                // layout count. With linesPerPage 20, verses laying out to 12 and then 22 lines
                // close one slice holding both.
                StaticLayout layout = new StaticLayout(tempText, textPaint, (screenWidthPx - horizontalPadding), Layout.Alignment.ALIGN_NORMAL, 1.0F, DensityUtil.dip2px(PersonPre.getLineSpaceSave()), true);
                if (layout.getLineCount() + countLines(tempText) > linesPerPage) {
                    paginatedList.add(tempText);
                    tempText = "";
                }
            }
        } else {
            // Intro text is joined and split into lines, and each line is added back with its
            // newline.
            String[] splitLines = TextUtils.join("", verseTextList).split("\n");
            int lineCount = 0;
            for (String line : splitLines) {
                StaticLayout layout = new StaticLayout(line, textPaint, (screenWidthPx - horizontalPadding), Layout.Alignment.ALIGN_NORMAL, 1.0F, DensityUtil.dip2px(PersonPre.getLineSpaceSave()), true);
                int additionalLines = layout.getLineCount();
                lineCount += additionalLines;
                // With linesPerPage 10 and lines of 4, 4 and 3 rows: 4 and 8 stay on the page, 11
                // closes it with the first two lines and the third starts the next page with a
                // count of 3.
                if (lineCount < linesPerPage) {
                    tempText += line + "\n";
                } else {
                    paginatedList.add(tempText);
                    lineCount = additionalLines;
                    tempText = line + "\n";
                }
            }
        }
        // The leftover text forms the last slice; an empty chapter yields no slices.
        if (!TextUtils.isEmpty(tempText)) {
            paginatedList.add(tempText);
        }
        return paginatedList;
    }

    /**
     * While intros are hidden, indices go through changedMap, so every index in range needs an
     * entry there; otherwise the index is the chapter key itself.
     */
    public final int mapPageIndex(int origin) {
        if (hasSummary) {
            return changedMap.get(origin);
        }
        return origin;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The current reading record is saved as the last read-mode record before both loaders are
        // removed from the task runner and the player is reset.
        PersonPre.saveLastReadModeRecord(PersonPre.getReadingBibleId() + "%" + PersonPre.getReadRecord());
        x.task().removeCallbacks(portraitLoader);
        x.task().removeCallbacks(landscapeLoader);
        introVideoView.resetPlayer();
    }

    /**
     * Handles results from catalog, search, note and search-engine screens, mostly by moving the
     * pager to a target slice.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1046) {
            if (data != null) {
                int bookIndex = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                int chapterIndex = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                List<Integer> verseIndexList = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                if (verseIndexList == null || verseIndexList.isEmpty()) {
                    return;
                }
                // The query result is read as the verses up to and including the target; removing
                // the last one later leaves the verses in front of it.
                int verseResult = verseIndexList.get(0);
                List<VersesDto> versesOfChapter = readDao.getChapterText(PersonPre.getReadingBibleId(), String.valueOf(bookIndex), String.valueOf(chapterIndex), String.valueOf(verseResult + 1));
                if (versesOfChapter.isEmpty()) {
                    return;
                }
                // Chapter key of the target, raised by one for an intro target while intros are
                // hidden.
                int versePositionKey = versesOfChapter.get(0).getBid();
                if (chapterIndex == 0 && hasSummary) {
                    versePositionKey = versePositionKey + 1;
                }
                // The length of the text before the target verse is the offset to find; if 340
                // characters come first, the keys 12#0#300 and 12#300#640 give the second, since
                // 300 <= 340 <= 640.
                int previousVerseCharacters = 0;
                if (versesOfChapter.size() != 1) {
                    versesOfChapter.remove(versesOfChapter.size() - 1);
                    SpannableStringBuilder textSpannable = PersonPre.getReadMode() ? buildReadModeSpannable(versesOfChapter) : buildVerseSpannable(versesOfChapter);
                    previousVerseCharacters = textSpannable.length();
                }
                String targetPageKey = "";
                for (int i = 0; i < pageKeys.size(); i++) {
                    if (versesOfChapter.isEmpty()) {
                        if (pageKeys.get(i).startsWith(versePositionKey + "#0")) {
                            targetPageKey = pageKeys.get(i);
                        }
                    } else {
                        if (pageKeys.get(i).split("#")[0].equals(String.valueOf(versesOfChapter.get(0).getBid())) && Integer.parseInt(pageKeys.get(i).split("#")[1]) <= previousVerseCharacters && Integer.parseInt(pageKeys.get(i).split("#")[2]) >= previousVerseCharacters) {
                            targetPageKey = pageKeys.get(i);
                        }
                    }
                }
                // When no loaded slice matches, the window is rebuilt around the target chapter
                // and searched again.
                if (!TextUtils.isEmpty(targetPageKey)) {
                    setPagerItem(pageKeys.indexOf(targetPageKey));
                } else if (!versesOfChapter.isEmpty()) {
                    pageKeys.clear();
                    loadPagesAround(versePositionKey);
                    for (int i = 0; i < pageKeys.size(); i++) {
                        if (versesOfChapter.isEmpty() || versesOfChapter.size() == 1) {
                            if (pageKeys.get(i).startsWith(versePositionKey + "#0")) {
                                targetPageKey = pageKeys.get(i);
                            }
                        } else {
                            if (pageKeys.get(i).split("#")[0].equals(String.valueOf(versesOfChapter.get(0).getBid())) && Integer.parseInt(pageKeys.get(i).split("#")[1]) <= previousVerseCharacters && Integer.parseInt(pageKeys.get(i).split("#")[2]) >= previousVerseCharacters) {
                                targetPageKey = pageKeys.get(i);
                            }
                        }
                    }
                    readPageAdapter = new ReadPageAdapter(getSupportFragmentManager());
                    readPager.setAdapter(readPageAdapter);
                    setPagerItem(pageKeys.indexOf(targetPageKey));
                }
            }
        }
        if (requestCode == 1034) {
            if (data != null) {
                int bookIndex = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                int chapterIndex = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                List<Integer> verseResultList = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                // Defaults a missing verse list to 0, then raises the verse to at least 1; a
                // negative chapter becomes 1.
                int verseIndex = verseResultList != null && !verseResultList.isEmpty() ? verseResultList.get(0) : 0;
                verseIndex = verseIndex < 1 ? 1 : verseIndex;
                chapterIndex = chapterIndex < 0 ? 1 : chapterIndex;
                List<VersesDto> versesOfChapter = readDao.getChapterText(PersonPre.getReadingBibleId(), String.valueOf(bookIndex), String.valueOf(chapterIndex), String.valueOf(verseIndex + 1));
                List<BibleReadEntity> chapterReadEntities = readDao.getBibleReadChatEntity(PersonPre.getReadingBibleId(), bookIndex, chapterIndex, verseIndex + 1);
                if (versesOfChapter.isEmpty()) {
                    return;
                }
                // Here the chapter key comes from the read entity's key_index rather than from the
                // verse's bid.
                String positionToFind = chapterReadEntities.get(0).getKey_index();
                int versePositionKey = versesOfChapter.get(0).getBid();
                int previousVerseCharacters = 0;
                if (versesOfChapter.size() != 1) {
                    versesOfChapter.remove(versesOfChapter.size() - 1);
                    SpannableStringBuilder textSpannable = PersonPre.getReadMode() ? buildReadModeSpannable(versesOfChapter) : buildVerseSpannable(versesOfChapter);
                    previousVerseCharacters = textSpannable.length();
                }
                String targetPageKey = "";
                for (int i = 0; i < pageKeys.size(); i++) {
                    if (versesOfChapter.isEmpty()) {
                        if (pageKeys.get(i).startsWith(positionToFind + "#0")) {
                            targetPageKey = pageKeys.get(i);
                        }
                    } else {
                        if (pageKeys.get(i).split("#")[0].equals(positionToFind) && Integer.parseInt(pageKeys.get(i).split("#")[1]) <= previousVerseCharacters && Integer.parseInt(pageKeys.get(i).split("#")[2]) >= previousVerseCharacters) {
                            targetPageKey = pageKeys.get(i);
                        }
                    }
                }
                if (!TextUtils.isEmpty(targetPageKey)) {
                    setPagerItem(pageKeys.indexOf(targetPageKey));
                } else if (!versesOfChapter.isEmpty()) {
                    pageKeys.clear();
                    loadPagesAround(Integer.parseInt(positionToFind));
                    for (int i = 0; i < pageKeys.size(); i++) {
                        if (versesOfChapter.isEmpty() || versesOfChapter.size() == 1) {
                            if (pageKeys.get(i).startsWith(positionToFind + "#0")) {
                                targetPageKey = pageKeys.get(i);
                            }
                        } else {
                            if (pageKeys.get(i).split("#")[0].equals(positionToFind) && Integer.parseInt(pageKeys.get(i).split("#")[1]) <= previousVerseCharacters && Integer.parseInt(pageKeys.get(i).split("#")[2]) >= previousVerseCharacters) {
                                targetPageKey = pageKeys.get(i);
                            }
                        }
                    }
                    readPageAdapter = new ReadPageAdapter(getSupportFragmentManager());
                    readPager.setAdapter(readPageAdapter);
                    setPagerItem(pageKeys.indexOf(targetPageKey));
                }
            }
        } else if (requestCode == 1044) {
            // Result 2001 is passed on as 2022 and this screen closes.
            if (resultCode == 2001) {
                setResult(2022);
                finish();
            }
        } else if (requestCode == 1010) {
            // Selections in the attached fragments are cleared after this result.
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof ReadModeFragment) {
                    ReadModeFragment listFragments = (ReadModeFragment) fragment;
                    listFragments.resetSelection();
                }
            }
        } else if (requestCode == 1016) {
            // Results 2017 and 2018 both open the note preview for the returned id; 2023 opens
            // MyBibleNoteActivity for the changed note id.
            switch (resultCode) {
                case 2017:
                    if (data != null) {
                        NotePreviewActivity.startNotePreview(this, data.getStringExtra("appNoteId"));
                    }
                    break;
                case 2018:
                    if (data != null) {
                        NotePreviewActivity.startNotePreview(this, data.getStringExtra("appNoteId"));
                    }
                    break;
                case 2023:
                    if (data != null) {
                        MyBibleNoteActivity.startForNote(ReadModeActivity.this, data.getStringExtra("note_change_id"));
                    }
                    break;
            }
        } else if (requestCode == 1080) {
            // Refreshes the search-engine label after it was changed.
            if (resultCode == 2030) {
                searchTypeView.setText(PersonPre.getSearchEngine());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With a video open, Back asks to close it instead of leaving the screen.
        if (videoContainer.getVisibility() == View.VISIBLE) {
            DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_quit_video), (dialog, which) -> {
                videoContainer.setVisibility(View.GONE);
                videoPlaying = false;
                resumeVideoIfNeeded();
                introVideoView.resetPlayer();
            });
            return;
        }
        super.onBackPressed();
    }

    public void setPageFlipping(boolean flipping) {
        this.pageJustChanged = flipping;
    }

    /**
     * Builds decor flags: a stable full-screen layout with immersive sticky, plus light status bar
     * icons outside dark mode. status false hides the status bar and navigation false hides the
     * navigation bar; both bars are then given color 0.
     */
    public void setSystemUi(boolean status, boolean navigation) {
        int uiOption = PersonPre.getDark() ? (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
                : (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (!status) {
            uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (!navigation) {
            uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOption);
        setSystemBarColor(0);
    }

    public void setSystemBarColor(int color) {
        // Bar colors can only be set on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(Integer.MIN_VALUE); //// 需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            getWindow().setNavigationBarColor(color);//设置导航栏颜色
            getWindow().setStatusBarColor(color);//设置状态栏颜色
        }
    }

    public void showSearchPopup(String content) {
        searchTextView.setText(content);
        searchViewShow.setVisibility(View.VISIBLE);
    }

    public ScriptureCopyTemplate getCopyTemplate() {
        return copyTemplate;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys page through the text only when the preference is on and no video is
        // showing; down goes forward, up goes back, and the key is consumed.
        if (PersonPre.getPagingVolume() && videoContainer.getVisibility() != View.VISIBLE) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    goNextPage();
                    return true;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    goPrevPage();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Steps one page back without animation and does nothing on the first page.
     */
    public void goPrevPage() {
        if (readPager.getCurrentItem() > 0) {
            readPager.setCurrentItem(readPager.getCurrentItem() - 1, false);
            pageJustChanged = false;
        }
    }

    /**
     * Steps one page forward without animation and does nothing on the last page.
     */
    public void goNextPage() {
        if (readPager.getCurrentItem() < pageKeys.size() - 1) {
            readPager.setCurrentItem(readPager.getCurrentItem() + 1, false);
            pageJustChanged = false;
        }
    }
}
