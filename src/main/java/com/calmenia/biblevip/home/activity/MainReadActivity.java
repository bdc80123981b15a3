/*
 * Drives the main scripture reading screen around one vertical RecyclerView of chapters.
 * MainReadAdapter draws the rows, and the layout manager's first visible position is turned into
 * currentVerses through BibleReadDao; many labels, counters and actions read that chapter. Verse
 * taps build a selection of 'translation&book&chapter&verse' keys, which onClick's action bar uses
 * to copy, highlight, bookmark, annotate, share or post an idea, while scrolling moves playback
 * between the in-row player and superVodPlayerView. Reading history is a per-day map of record
 * strings in readRecordMap, saved to PersonPre as JSON after each change and shown, filtered to
 * the reading translation, in the horizontal record strip. initWidget must run first: it creates
 * gson, the DAOs, the adapters and readRecordMap in a fixed order and registers for EventBus, and
 * onActivityResult later turns results from launched screens into translation switches and jumps.
 */
package com.calmenia.biblevip.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.tencent.liteav.demo.superplayer.ui.view.BatteryView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bible.CatalogChapterAdapter;
import com.calmenia.biblevip.bible.IdeaAvatarAdapter;
import com.calmenia.biblevip.bible.TranslateAdapter;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.home.adapter.MainReadAdapter;
import com.calmenia.biblevip.read.adapter.VoiceSetDialogAdapter;
import com.calmenia.biblevip.test.BibleLinkAdapter;
import com.calmenia.biblevip.test.DictionaryFragment;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.dao.BibleBeatsDao;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.ChageBibleDialog;
import com.calmenia.biblevip.view.CustomDialogFragment;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.biblevip.view.XDrawerLayout;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.VideoInfoDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import android.content.ClipboardManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import androidx.core.content.ContextCompat;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.function.original.OriginalActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.home.contrast.ContrastActivity;
import com.calmenia.biblevip.idea.activity.IdeaListActivity;
import com.calmenia.biblevip.mine.ReadRecordLabelActivity;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.note.MyNoteActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.ScriptureCopyUtil;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.utils.dao.VoiceRecordDao;
import com.calmenia.httplib.dto.LabelDto;
import java.util.Collections;
import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.Event;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import com.calmenia.biblevip.utils.DownloadUtils;
import java.io.File;
import java.util.Arrays;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.WindowManager;
import com.calmenia.biblevip.exchange.ExchangeWebActivity;
import com.calmenia.biblevip.read.VoiceReadActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Z7ExtractFile;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.ListView;
import androidx.customview.widget.ViewDragHelper;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.zhy.changeskin.SkinManager;
import java.lang.reflect.Field;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.view.headg.StickyGridHeadersGridView;
import com.calmenia.httplib.dto.FavorDto;
import android.content.IntentFilter;
import android.os.Bundle;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.tencent.liteav.basic.log.TXCLog;
import com.tencent.liteav.demo.superplayer.model.FullPlayerListener;
import com.tencent.thumbplayer.utils.TPLogUtil;
import com.calmenia.httplib.resp.VideoImgResponse;
import androidx.annotation.Nullable;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.calmenia.biblevip.mine.note.NotePreviewActivity;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;
import android.view.KeyEvent;
import androidx.fragment.app.FragmentTransaction;
import com.calmenia.biblevip.utils.ImmerseModeUtils;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.resp.IdeaResponse;
import com.calmenia.httplib.resp.VoiceCatalogResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.biblevip.base.BaseDialogFragment;
import com.calmenia.biblevip.home.activity.readmode.NReadModeActivity;
import com.calmenia.biblevip.utils.inter.HomeChooseListener;
import android.os.BatteryManager;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import java.util.Comparator;

/**
 * 圣经阅读界面
 *
 * Main reading screen: reacts to app-wide messages, sizes the video player, keeps per-day read
 * history and the voice list cache.
 *
 * The main reading screen holds the verse list, the translation bar, the catalog dialog and the
 * per-day read history.
 *
 * Main reading screen. It routes results from the catalog, search, note and translation screens
 * back into the reading list, and it also receives callbacks from the embedded video player.
 *
 * Reading screen whose right drawer opens the read-mode settings and whose left drawer, pulled
 * fully open, closes this activity.
 */
@ContentView(R.layout.activity_main_read)
@SuppressLint("NonConstantResourceId")
public class MainReadActivity extends BaseBibleActivity implements SuperPlayerView.OnSuperPlayerViewCallback {

    /**
     * Registered for the battery-changed broadcast in initWidget and unregistered in onDestroy. It
     * only stores the charge in batteryLevel, which timeHandler copies into the full-screen
     * player's battery text and icon once a second.
     */
    public class BatteryReceiver extends BroadcastReceiver {
        private BatteryReceiver() {

        }

        /**
         * The charge is level scaled to scale as a whole percent, multiplying before dividing so
         * integer division does not drop it to 0; for example level 45 with scale 50 gives 45 *
         * 100 / 50 = 90.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            int levelCurrent = intent.getExtras().getInt("level");// 获得当前电量
            int levelTotal = intent.getExtras().getInt("scale");// 获得总电量
            batteryLevel = levelCurrent * 100 / levelTotal;
        }
    }

    /**
     * Intent extra holding an integer list of verse numbers; initWidget copies it into
     * selectedIndexes and setupReadList marks those verses in the starting chapter.
     */
    public static String extraStartVerses = "extraStartVerses";
    /**
     * Intent extra for the list position of the starting chapter; when it is missing or -1,
     * initWidget falls back to PersonPre.getReadRecord().
     */
    public static String extraStartPositionKey = "extraStartPosition"; //跳转章节位置
    /**
     * Intent extra for the verse to scroll to in the starting chapter; setupReadList acts on it
     * only when it is 1 or more, and then it takes precedence over extraStartVerses.
     */
    public static String extraStartVerseKey = "extraStartVerse";

    @ViewInject(R.id.slide_img)
    public ImageView slideImg;
    /**
     * Adapter for the installed translations, built on translateList but not set on it here, since
     * translateList shows recordAdapter. Its data is what refreshBibleList fills and what the
     * bible_trans_change message checks the reading translation against.
     */
    public TranslateAdapter translateAdapter;
    @ViewInject(R.id.slide_text)
    public TextView slideText;
    /**
     * Adapter of the read-record strip in translateList; refreshIdeaRecords is the only place that
     * gives it data.
     */
    public RecordAdapter recordAdapter;
    @ViewInject(R.id.slide_container)
    public FrameLayout slideContainer;
    @ViewInject(R.id.slide_left_container)
    public FrameLayout slideLeftContainer;
    @ViewInject(R.id.slide_left_img)
    public ImageView slideLeftImg;
    @ViewInject(R.id.slide_left_text)
    public TextView slideLeftText;
    @ViewInject(R.id.wd_slide_left_text)
    public TextView wdSlideLeftText;
    public CustomDialogFragment customDialog;
    @ViewInject(R.id.judge_text)
    public TextView judgeText;
    public UserDto userDto;
    @ViewInject(R.id.bottom_container)
    public LinearLayout bottomContainer;
    public JudgeUtils judgeUtils;
    @ViewInject(R.id.hide_container)
    public LinearLayout hideContainer;
    public HighLightDao highLightDao;
    @ViewInject(R.id.hide_book_name)
    public TextView hideBookName;
    public BibleBeatsDao bibleBeatsDao;
    @ViewInject(R.id.hide_chapter_name)
    public TextView hideChapterName;
    @ViewInject(R.id.bible_trans_name)
    public TextView bibleTransName;
    public long readStartTime;
    @ViewInject(R.id.top_show_bar)
    public LinearLayout topShowBar;
    @ViewInject(R.id.search_view_show)
    public FrameLayout searchViewShow;
    /**
     * Signed sum of vertical scroll since the last change of direction, used only while
     * PersonPre.getScrollMax() is on: more than 100 px down hides the bars, more than 100 px up
     * shows them again.
     */
    public int scrollOffset;
    @ViewInject(R.id.search_text)
    public TextView searchText;
    @ViewInject(R.id.search_type)
    public TextView searchType;
    @ViewInject(R.id.hide_left)
    public View hideLeft;
    @ViewInject(R.id.hide_right)
    public View hideRight;
    public FrameLayout.LayoutParams viewLayoutParams;
    /**
     * Set to this in initWidget so anonymous callbacks and RecordAdapter rows have the activity at
     * hand as a context for launches and analytics.
     */
    public BaseBibleActivity bibleActivity;
    public int itemHeight;
    /**
     * Created and added to layout_fragment in setupViews; showDictionary and callHandleSearch
     * search through it, so both need setupViews to have run.
     */
    public DictionaryFragment dictionaryFragment;
    /**
     * Overlay player outside the list. It stays hidden while a chapter video plays in its row,
     * shows and continues from the row player's progress when that row scrolls away, and serves as
     * the full-screen player.
     */
    @ViewInject(R.id.superVodPlayerView)
    public SuperPlayerView superVodPlayerView;
    public BibleLinkAdapter bibleLinkAdapter;
    @ViewInject(R.id.view_top)
    public View viewTop;
    /**
     * timeText, batteryText and batteryView are the full-screen player's own views, handed over by
     * the show callback set in initWidget; timeHandler writes into them, and its loop is only
     * started by that callback.
     */
    public TextView timeText;
    @ViewInject(R.id.img_change)
    public ImageView imgChange;
    public TextView batteryText;
    @ViewInject(R.id.home_contrast)
    public TextView homeContrast;
    @ViewInject(R.id.dragLayout)
    public DragLayout dragLayout; // 右侧目录的外部布局
    public BatteryView batteryView;
    @ViewInject(R.id.home_note)
    public TextView homeNote;
    @ViewInject(R.id.content)
    public RecyclerView contentList;
    @ViewInject(R.id.home_voice)
    public TextView homeVoice;
    @ViewInject(R.id.handle)
    public RelativeLayout handleLayout;
    @ViewInject(R.id.home_set)
    public TextView homeSet;
    @ViewInject(R.id.tv_drag_title)
    public TextView dragTitle; // 右侧目录的标题布局
    /**
     * Player inside the video row, supplied through onPlayerReady. It is null until a row creates
     * one, which is why several uses check it first.
     */
    public SuperPlayerView playerView;
    @ViewInject(R.id.home_catalog)
    public TextView homeCatalog;
    @ViewInject(R.id.tv_drag_close)
    public TextView dragClose; // 右侧目录的关闭按钮
    public boolean playerShown;
    @ViewInject(R.id.home_search)
    public TextView homeSearch;
    @ViewInject(R.id.tv_drag_show_all)
    public TextView dragShowAll; // 右侧目录的展开全部按钮
    @ViewInject(R.id.activity_back)
    public TextView activityBack;
    @ViewInject(R.id.layout_drag_body)
    public LinearLayout dragBody; // 右侧目录的内容布局
    /**
     * Dark mode read once in initWidget. refreshExtendButton and refreshNavIcons choose icons from
     * this copy, which nothing here rereads, while other theme code asks PersonPre.getDark() each
     * time.
     */
    public boolean darkMode;
    @ViewInject(R.id.read_main_list)
    public RecyclerView readMainList;
    @ViewInject(R.id.layout_fragment)
    public FrameLayout fragmentLayout;
    public ImageView imgBook;
    @ViewInject(R.id.show_book_name)
    public TextView showBookName;
    @ViewInject(R.id.img_drag_back)
    public ImageView imgBack;
    /**
     * Scroll view of the most recent catalog dialog, replaced each time showCatalogDialog runs;
     * the chapter click listener scrolls it to the tapped chapter.
     */
    public ScrollView scrollView;
    @ViewInject(R.id.translate_list)
    public RecyclerView translateList;
    @ViewInject(R.id.layout_body_bg)
    public LinearLayout bodyBg;
    /**
     * Catalog dialog; showCatalogDialog replaces it on each call and onConfigurationChanged
     * dismisses it when it is showing.
     */
    public AlertDialog alertDialog;
    @ViewInject(R.id.translate_change)
    public TextView translateChange;//切换译本
    public boolean isDrawerOpen;
    /**
     * Chapter list adapter of the catalog dialog for the current book, recreated with the dialog.
     */
    public CatalogChapterAdapter catalogChapterAdapter;
    @ViewInject(R.id.translate_change_cha)
    public TextView translateChangeChapter;//切换章节
    public Gson gson;
    /**
     * Voice selection dialog from showVoiceDialog; onListItemClick and the cancel button dismiss
     * it.
     */
    public AlertDialog alertDialog2;
    @ViewInject(R.id.add_new_book)
    public ImageView addNewBook;
    public MainReadAdapter mainReadAdapter;
    /**
     * Created on the first showVoiceDialog and reused afterwards, so the grid adapter and its
     * selected index survive between openings; onListItemClick reads the tapped item and the
     * selected voice from it.
     */
    public VoiceSetDialogAdapter voiceSetAdapter;
    @ViewInject(R.id.idea_avatar_list)
    public RecyclerView ideaAvatarList;
    /**
     * Manager of readMainList; its first visible position is the list index handed to
     * BibleReadDao.getPositionData to find the chapter at the top.
     */
    public LinearLayoutManager layoutManager;
    /**
     * Book passed to onListItemClick when the text-to-speech settings are opened from the voice
     * grid; currentPosition below holds the resolved chapter of the same tap.
     */
    public int pendingIdeaPosition;
    @ViewInject(R.id.idea_nums)
    public TextView ideaNums;
    public IdeaAvatarAdapter ideaAvatarAdapter;
    public int currentPosition;
    @ViewInject(R.id.idea_text)
    public TextView ideaText;
    /**
     * Horizontal progress dialog created by showProgressDialog and driven by downloadVoice's
     * loading callback.
     */
    public ProgressDialog progressDialog;
    @ViewInject(R.id.idea_container)
    public FrameLayout ideaContainer;
    /**
     * Change-translation dialog made by showChangeBibleDialog. The 1008 result branch refreshes it
     * and may dismiss it, so that branch expects the dialog to have been created.
     */
    public ChageBibleDialog changeBibleDialog;
    @ViewInject(R.id.idea_num)
    public TextView ideaNum;
    /**
     * Reading translation's name cached by loadBibleName. Highlight, label and favourite records
     * copy it, so those actions call loadBibleName first.
     */
    public String bibleName;
    @ViewInject(R.id.translate_bar)
    public LinearLayout translateBar;
    public TreeMap<Long, List<String>> verseListMap;
    @ViewInject(R.id.read_do)
    public LinearLayout readDo;
    /**
     * Last battery percentage from BatteryReceiver; 0 until the first broadcast arrives.
     */
    public int batteryLevel;
    @ViewInject(R.id.bible_draw)
    public TextView bibleDraw;
    @ViewInject(R.id.card_draw)
    public LinearLayout cardDraw;
    @ViewInject(R.id.note_num)
    public TextView noteNum;
    public int listPosition;
    @ViewInject(R.id.card_tick)
    public ImageView cardTick;
    public int listOffset;
    @ViewInject(R.id.draw_card)
    public TextView drawCard;
    @ViewInject(R.id.drawer_container)
    public XDrawerLayout drawerLayout;
    /**
     * DAO over the downloaded translations: chapter list positions, verse texts, book names and
     * translation names.
     */
    public BibleReadDao bibleReadDao;
    /**
     * Chapter at the top of the list, with book id (getBid), chapter id (getCid) and book name
     * (getBn). onScrolled, refreshCurrentPosition, locateVerse and the read_change message replace
     * it; the card, note, voice and idea actions read it.
     */
    public VersesDto currentVerses = new VersesDto();
    /**
     * List position of the chapter shown first. refreshCurrentPosition later keeps it equal to the
     * first visible position, returning early while that does not change.
     */
    public int startPosition = 0;
    /**
     * Set at the end of setupReadList; until then refreshCurrentPosition updates labels but saves
     * no read position or record.
     */
    public boolean isDataLoaded = false;
    /**
     * Gson type of the stored read-record map, from day key to record strings.
     */
    public Type mapType = new TypeToken<Map<Long, List<String>>>() {
    }.getType();
    public Type indexType = new TypeToken<Map<String, Integer>>() {
    }.getType();
    /**
     * Extra image counts per chapter, keyed 'key_<book>_<chapter>', loaded by loadTopData from
     * PersonPre.getImageInfo(); showPhotos reads it.
     */
    public Map<String, Integer> bookIndexMap = new HashMap<>();
    public List<String> titles = new ArrayList<>();
    /**
     * Video descriptions parsed and sorted by loadTopData and passed with cardList and verseIdList
     * to MainReadAdapter.setChapterData.
     */
    public List<VideoInfoDto> videoInfoList = new ArrayList<>();
    /**
     * Strings parsed by loadTopData from PersonPre.getTopVideoNoList().
     */
    public List<String> cardList = new ArrayList<>();
    /**
     * Set when the links panel's title opens a catalog. The 1034 result then builds a new link
     * panel instead of jumping, and onStopFullScreenPlay uses it to hand playback back to the row
     * player; both places clear it.
     */
    public boolean catalogClicked = false;
    public int selectedBookId = -1;
    public int selectedChapterId = -1;
    /**
     * Installed translations from the last refreshBibleList; onActivityResult compares its JSON
     * with PersonPre.getTransList() to see whether the installed set changed.
     */
    public List<BibleV2ItemDto> bibleList = new ArrayList<>();
    public String stepStr = "";
    public boolean selectMode = false;
    public int selectedVersePosition = -1;
    public ArrayList<Integer> selectedIndices = new ArrayList<>();
    public Map<String, VoiceListItemDto> voiceDataMap = new HashMap<>();
    public boolean shareFlag = false;

    /**
     * Message 0 writes the clock and battery into the full-screen player's views and reposts
     * itself one second later. The update therefore repeats until removeCallbacksAndMessages
     * cancels it, in the player's hide callback or in onDestroy.
     */
    @SuppressLint("HandlerLeak")
    public Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // 每秒获取一次时间，将其更新到UI
                    timeText.setText(DateStampUtils.formatUnixTime4(System.currentTimeMillis()));
                    batteryText.setText(batteryLevel + "%");
                    batteryView.setPower(batteryLevel);
                    timeHandler.sendEmptyMessageDelayed(0, 1000L);
                    break;
            }
        }
    };
    /**
     * Model last passed by onVideoPlaying to superVodPlayerView; onScrolled treats an empty url as
     * no chapter video started yet.
     */
    public SuperPlayerModel playerModel = new SuperPlayerModel();
    /**
     * List position of the row whose video onVideoPlaying reported, -1 before any; onScrolled
     * compares the top position with it to decide which player should show.
     */
    public int selectedIndex = -1;
    public BatteryReceiver batteryReceiver = null;
    public String selectedVerseId = "";
    /**
     * Ideas for the current chapter from the last successful loadChapterIdeas; idea_text opens the
     * entry at the avatar adapter's selected position.
     */
    public List<IdeaAllDto> ideaList = new ArrayList<>();

    /**
     * The static get, set and call helpers from here on take the activity explicitly and forward
     * to one field or method; anonymous listeners call them with MainReadActivity.this. Some call
     * helpers forward to methods with different names, so check the target before reusing one.
     */
    public static ImageView getImgBook(MainReadActivity activity) {
        return activity.imgBook;
    }

    public static CatalogChapterAdapter getCatalogChapterAdapter(MainReadActivity activity) {
        return activity.catalogChapterAdapter;
    }

    public static int getListPosition(MainReadActivity activity) {
        return activity.listPosition;
    }

    /**
     * Forwards to showDictionary, which opens the dictionary panel and searches the underlined
     * text; nothing is saved.
     */
    public static void callSaveUnderline(MainReadActivity activity, UnderlineEntity entity) {
        activity.showDictionary(entity);
    }

    public static int getListOffset(MainReadActivity activity) {
        return activity.listOffset;
    }

    public static ScrollView getScrollView(MainReadActivity activity) {
        return activity.scrollView;
    }

    public static ProgressDialog getProgressDialog(MainReadActivity activity) {
        return activity.progressDialog;
    }

    /**
     * Forwards to playVoice, which stores the voice id and starts playback from the beginning.
     */
    public static void callPrepareVoice(MainReadActivity activity, VoiceListItemDto dto, int position, int chapter) {
        activity.playVoice(dto, position, chapter);
    }

    public static Gson getGson(MainReadActivity activity) {
        return activity.gson;
    }

    public static String setSelectedVerseId(MainReadActivity activity, String selectedVerseId) {
        activity.selectedVerseId = selectedVerseId;
        return selectedVerseId;
    }

    public static int setSelectedChapterId(MainReadActivity activity, int chapterId) {
        activity.selectedChapterId = chapterId;
        return chapterId;
    }

    public static int setSelectedBookId(MainReadActivity activity, int bookId) {
        activity.selectedBookId = bookId;
        return bookId;
    }

    public static List<IdeaAllDto> getIdeaList(MainReadActivity activity) {
        return activity.ideaList;
    }

    /**
     * Handles a tap in the voice grid. showVoiceDialog passes the book as position and the chapter
     * as sort, and last is the tapped grid index. An item with an empty aname does nothing. The
     * appended alto_play items differ by sorts: 1 selects the item before it, stores book and
     * chapter and opens the system text-to-speech settings, while 0 plays through playVoiceAt with
     * time 0 and copy mode 2. Any other item plays through playVoice. resolveChapter turns chapter
     * 0 into 1 unless the voice's getHasSummary() is 1.
     */
    private void onListItemClick(int position, int sort, AdapterView<?> parent, View view, int last, long id) {
        if (TextUtils.isEmpty(voiceSetAdapter.getItemSafe(last).getAname())) {
            return;
        }
        if (voiceSetAdapter.getItemSafe(last).getAname().equals(getString(R.string.alto_play))) {
            if (voiceSetAdapter.getItemSafe(last).getSorts() == 1) {
                voiceSetAdapter.setSelectedIndex(last - 1);
                pendingIdeaPosition = position;
                try {
                    currentPosition = resolveChapter(voiceSetAdapter.getSelectedVoice().getHasSummary() == 1, sort);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The settings screen is opened by its action string for result 1078 and the
                // dialog is closed; nothing plays from this tap.
                startActivityForResult(new Intent("com.android.settings.TTS_SETTINGS"), 1078);
                alertDialog2.dismiss();
                return;
            } else {
                voiceSetAdapter.setSelectedIndex(last);
                int vp2 = resolveChapter(voiceSetAdapter.getSelectedVoice().getHasSummary() == 1, sort);
                playVoiceAt(voiceSetAdapter.getSelectedVoice(), position, vp2, 0, 2);
            }
        } else {
            voiceSetAdapter.setSelectedIndex(last);
            int vp2 = resolveChapter(voiceSetAdapter.getSelectedVoice().getHasSummary() == 1, sort);
            playVoice(voiceSetAdapter.getSelectedVoice(), position, vp2);
        }
        alertDialog2.dismiss();
    }

    /**
     * Returns ideaDialog, the write-idea dialog, not the customDialog field.
     */
    public static CustomDialogFragment getCustomDialog(MainReadActivity activity) {
        return activity.ideaDialog;
    }

    /**
     * Cancel button of the voice dialog.
     */
    private void onDismissClick(View stub) {
        alertDialog2.dismiss();
    }

    /**
     * Forwards to refreshIdeaRecords, which rebuilds the read-record strip rather than any idea
     * view.
     */
    public static void callRefreshIdeas(MainReadActivity activity) {
        activity.refreshIdeaRecords();
    }

    public static JudgeUtils getJudgeUtils(MainReadActivity activity) {
        return activity.judgeUtils;
    }

    /**
     * Forwards to refreshCurrentPosition, which updates currentVerses, the saved position and the
     * chapter labels.
     */
    public static void callUpdateBottomBar(MainReadActivity activity) {
        activity.refreshCurrentPosition();
    }

    /**
     * Forwards to showCatalogDialog, which builds and shows a new catalog dialog.
     */
    public static void callRefreshCatalog(MainReadActivity activity) {
        activity.showCatalogDialog();
    }

    /**
     * Forwards to getIntroTitle: chapter text '0' becomes the intro label and any other text is
     * returned unchanged.
     */
    public static String callFormatVerseText(MainReadActivity activity, String text) {
        return activity.getIntroTitle(text);
    }

    public static HighLightDao getHighLightDao(MainReadActivity activity) {
        return activity.highLightDao;
    }

    /**
     * Forwards to loadTopData, which reloads the chapter images and videos from PersonPre.
     */
    public static void callRefreshTopBar(MainReadActivity activity) {
        activity.loadTopData();
    }

    /**
     * Forwards to clearIdeaPanel, which clears the verse selection and hides the action bar; no
     * drawer is touched.
     */
    public static void callHideDrawer(MainReadActivity activity) {
        activity.clearIdeaPanel();
    }

    public static int getSelectedIndex(MainReadActivity activity) {
        return activity.selectedIndex;
    }

    public static BibleReadDao getBibleReadDao(MainReadActivity activity) {
        return activity.bibleReadDao;
    }

    public static int setSelectedIndex(MainReadActivity activity, int selectedIndex) {
        activity.selectedIndex = selectedIndex;
        return selectedIndex;
    }

    /**
     * Forwards to refreshTheme.
     */
    public static void callRefreshAdapter(MainReadActivity activity) {
        activity.refreshTheme();
    }

    /**
     * Searches in dictionaryFragment, which exists only after setupViews has run.
     */
    public static void callHandleSearch(MainReadActivity activity, String text) {
        activity.dictionaryFragment.search(text);
    }

    public static boolean isCatalogClicked(MainReadActivity activity) {
        return activity.catalogClicked;
    }

    /**
     * Jumps through locateVerse with verse -1, which scrolls to the chapter and clears the pressed
     * verse.
     */
    public static void callJumpToChapter(MainReadActivity activity, int bookId, int chapter) {
        activity.locateVerse(bookId, chapter, -1);
    }

    public static LinearLayoutManager getLayoutManager(MainReadActivity activity) {
        return activity.layoutManager;
    }

    /**
     * Forwards to refreshIdeaNum, which shows the idea count for the current chapter; the position
     * only serves as its cache key.
     */
    public static void callSelectVerse(MainReadActivity activity, int position) {
        activity.refreshIdeaNum(position);
    }

    /**
     * Forwards to loadChapterIdeas, which loads the chapter's ideas into the avatar strip; no
     * scrolling happens.
     */
    public static void callScrollToVerse(MainReadActivity activity, int position) {
        activity.loadChapterIdeas(position);
    }

    public static VersesDto getCurrentVerses(MainReadActivity activity) {
        return activity.currentVerses;
    }

    public static VersesDto setCurrentVerses(MainReadActivity activity, VersesDto currentVerses) {
        activity.currentVerses = currentVerses;
        return currentVerses;
    }

    public static int getScrollOffset(MainReadActivity activity) {
        return activity.scrollOffset;
    }

    public static int setScrollOffset(MainReadActivity activity, int offset) {
        activity.scrollOffset = offset;
        return offset;
    }

    /**
     * Adds to scrollOffset and returns the new total.
     */
    public static int addScrollOffset(MainReadActivity activity, int offset) {
        return activity.scrollOffset += offset;
    }

    /**
     * Opens the reader at a chapter's list position with no verse, since -1 never passes
     * setupReadList's check for verse 1 or more.
     */
    public static void startWithPosition(Activity context, int sort) {
        startWithVerse(context, sort, -1);
    }

    /**
     * Forwards to loadReadRecords, which replaces readRecordMap with a fresh map loaded from
     * PersonPre.
     */
    public static void callLoadReadData(MainReadActivity activity) {
        activity.loadReadRecords();
    }

    /**
     * Starts the reader for result 1077 with the chapter's list position and a verse number, the
     * two extras initWidget reads.
     */
    public static void startWithVerse(Activity context, int sort, int versePosition) {
        Intent intent = new Intent(context, MainReadActivity.class);
        intent.putExtra(extraStartPositionKey, sort);
        intent.putExtra(extraStartVerseKey, versePosition);
        context.startActivityForResult(intent, 1077);
    }

    public static FrameLayout.LayoutParams getViewLayoutParams(MainReadActivity activity) {
        return activity.viewLayoutParams;
    }

    /**
     * Like startWithVerse, but the verses arrive as a list to be marked, with the list scrolled to
     * the first of them.
     */
    public static void startWithVerses(Activity activity, int sort, ArrayList<Integer> selectedVerses) {
        Intent intent = new Intent(activity, MainReadActivity.class);
        intent.putExtra(extraStartPositionKey, sort);
        intent.putIntegerArrayListExtra(extraStartVerses, selectedVerses);
        activity.startActivityForResult(intent, 1077);
    }

    /**
     * Forwards to refreshBibleList.
     */
    public static void callRefreshTranslate(MainReadActivity activity) {
        activity.refreshBibleList();
    }

    /**
     * Forwards to getChapterTitle; bookId is not passed on, so the title depends on the chapter
     * alone.
     */
    public static String callGetChapterTitle(MainReadActivity activity, int bookId, int chapter) {
        return activity.getChapterTitle(chapter);
    }

    public static String getStepStr(MainReadActivity activity) {
        return activity.stepStr;
    }

    public static String setStepStr(MainReadActivity activity, String stepStr) {
        activity.stepStr = stepStr;
        return stepStr;
    }

    public static int getStartPosition(MainReadActivity activity) {
        return activity.startPosition;
    }

    public static int getSelectedVersePosition(MainReadActivity activity) {
        return activity.selectedVersePosition;
    }

    /**
     * Builds 'text&bookId&chapter&verse' through buildIdeaKey, with text in the translation id
     * position; for example (43, 3, 16, id) gives 'id&43&3&16'.
     */
    public static String callBuildVerseKey(MainReadActivity activity, int bookId, int chapter, int verse, String text) {
        return activity.buildIdeaKey(verse, chapter, bookId, text);
    }

    /**
     * Saves a chapter-only read record for today under the translation id given as text.
     */
    public static void callLoadVerses(MainReadActivity activity, int bookId, int chapter, String text) {
        activity.saveReadRecord(text, bookId, chapter, -1);
    }
    /**
     * Injected from the same hide_left view as hideLeft.
     */
    @ViewInject(R.id.hide_left)
    public View hideLeftView;
    public boolean ideaListHidden = false; //右边想法内容是否隐藏

    /**
     * Verse numbers from the extraStartVerses intent extra; setupReadList marks them in the first
     * chapter and reads them back through getSelectedVerseIds.
     */
    public ArrayList<Integer> selectedIndexes = new ArrayList<>();

    public long lastClickTime; //目录、对照的上次打开时间，防止1.5秒内重复打开

    /**
     * Voice entries keyed by id, filled from the cached voice list by loadVoiceListCache; the
     * home_voice button picks from it the entries whose tid matches the reading translation.
     */
    public Map<String, VoiceListItemDto> voiceItemMap = new HashMap<>();

    /**
     * Write-idea dialog built in setupIdeaDialog; bible_idea fills its header and postIdea reads
     * its text.
     */
    public CustomDialogFragment ideaDialog;

    /**
     * Verse-visibility toggle in the catalog dialog, replaced each time the dialog is built.
     */
    public ImageView contentImage;

    // 选中经文的键格式：bibleId&bookId&chapterId&verseId
    @Event({R.id.activity_back, R.id.home_contrast, R.id.home_note, R.id.home_voice, R.id.home_set, R.id.home_catalog, R.id.home_search, R.id.bible_draw, R.id.bible_note,
            R.id.bible_share, R.id.bible_label, R.id.bible_copy, R.id.bible_annotation, R.id.bible_original, R.id.bible_text_search, R.id.bible_idea, R.id.idea_num, R.id.idea_text,
            R.id.close_choose, R.id.translate_change, R.id.home_catalog, R.id.home_search, R.id.add_new_book, R.id.hide_chapter_name, R.id.bible_trans_name, R.id.close_pop, R.id.search_bai,
            R.id.search_dictionary, R.id.search_type, R.id.bible_beats, R.id.idea_close, R.id.idea_container, R.id.card_draw, R.id.hide_book_name, R.id.search_text, R.id.note_num,
            R.id.layout_change_bible, R.id.translate_change_cha})
    private void onClick(View view) {
        // Handles every button listed in the @Event annotation above. A shared double-tap check
        // drops rapid repeats before the switch runs, and the catalog and contrast buttons also
        // apply the 1.5 s lastClickTime guard. Most verse actions return at once when nothing is
        // selected and take book, chapter and verse from parts 1, 2 and 3 of the '&'-split
        // selection keys, e.g. 'id&43&3&16'.
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        int id = view.getId();
        String verseText = "";
        // Stays 0 unless a catalog button sees a current book id above 39, the same split
        // showCatalogDialog makes.
        int testament = 0;
        switch (id) {
            case R.id.activity_back:
                {
                    Log.d("", "finish 123123");
                    finish();
                    break;
                }
            case R.id.add_new_book:
                {
                    // Opens the read-record and label screen and logs page_me_bookmark with from 1
                    // and target 2, the same as the strip's first-row icon.
                    ReadRecordLabelActivity.launch(this, false);
                    FirebaseUtils utils = new FirebaseUtils(bibleActivity);
                    utils.getBundle().putString("from", "1");
                    utils.getBundle().putString("target", "2");
                    utils.doLogEvent("page_me_bookmark");
                    break;
                }
            // Annotation resources count as chosen when the stored list is neither empty nor '[]'.
            // Then more than one selected verse opens AnnotationActivity with every selected verse
            // number, and a single one opens it at that verse. Without resources the resource
            // manager opens instead, with 1 as its last argument.
            case R.id.bible_annotation:
                {
                    if (mainReadAdapter.getSelectedVerses().isEmpty()) {
                        return;
                    }
                    String annotationSelectList = PersonPre.getAnnotationSelectList();
                    if (!TextUtils.isEmpty(annotationSelectList) && !"[]".equals(annotationSelectList)) {
                        if (!mainReadAdapter.getSelectedVerses().isEmpty() && mainReadAdapter.getSelectedVerses().size() > 1) {
                            ArrayList<Integer> list = new ArrayList<>();
                            for (String verseKey : mainReadAdapter.getSelectedVerses()) {
                                list.add(Integer.valueOf(verseKey.split("&")[3]));
                            }
                            AnnotationActivity.startAnnotationWithVerses(this, mainReadAdapter.getSelectedBookId(),
                                    mainReadAdapter.getSelectedChapterId(), mainReadAdapter.getSelectedVerseNums());
                            break;
                        }
                        AnnotationActivity.startAnnotation(this, mainReadAdapter.getSelectedBookId(),
                                mainReadAdapter.getSelectedChapterId(), mainReadAdapter.getSelectedVerseNums().get(0));
                        break;
                    }
                    ResourceManageActivity.launch(this, false, 1);
                    break;
                }
            // hasTheseBeats returns which of the selected verses have beats; when none do, a tip
            // shows and the method returns with the selection still in place.
            case R.id.bible_beats:
                {
                    if (mainReadAdapter.getSelectedVerses().isEmpty()) {
                        return;
                    }
                    ArrayList<Integer> list = bibleBeatsDao.hasTheseBeats(mainReadAdapter.getSelectedBookId(),
                            mainReadAdapter.getSelectedChapterId(), mainReadAdapter.getSelectedVerseNums());
                    if (!list.isEmpty()) {
                        BibleBeatsActivity.launchWithBackFlag(this, mainReadAdapter.getSelectedBookId(), mainReadAdapter.getSelectedChapterId(),
                                list, true);
                        break;
                    }
                    showTipsId(R.string.this_verss_no_beats);
                    return;
                }
            // Loads the selected rows by keys of the form 'verse_<book>_<chapter>_<verse>' wrapped
            // in single quotes, e.g. 'verse_43_3_16', sorts them, and renders them with the saved
            // copy template, the full translation name and its short name. When the template JSON
            // fails to parse, template stays null and is passed on as null.
            case R.id.bible_copy:
                {
                    if (mainReadAdapter.getSelectedVerses().isEmpty()) {
                        return;
                    }
                    ClipboardManager systemService = (ClipboardManager) getSystemService("clipboard");
                    List<String> list = new ArrayList<>();
                    for (String verseKey : mainReadAdapter.getSelectedVerses()) {
                        list.add("'verse_" + verseKey.split("&")[1] + "_" + verseKey.split("&")[2] + "_"
                                + verseKey.split("&")[3] + "'");
                    }
                    List allData = bibleReadDao.getAllData(PersonPre.getReadingBibleId(), list);
                    Collections.sort(allData);
                    ScriptureCopyTemplate template = null;
                    try {
                        template = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    systemService.setText(ScriptureCopyUtil.renderByMore(allData, mainReadAdapter.getSelectedVerseNums(),
                            bibleReadDao.getBibleAllName(PersonPre.getReadingBibleId()),
                            bibleReadDao.getBibleName(PersonPre.getReadingBibleId()), template));
                    showTipsId(R.string.copy_success);
                    new FirebaseUtils(bibleActivity).doLogEvent("event_verse_copy");
                    clearIdeaPanel();
                    break;
                }
            // Logged-in users go through updateFavorites, which keys highlights by user and sends
            // them to the server. Otherwise the button label decides: the clear label deletes each
            // selected key's highlight, and anything else stores one LabelDto per key with the
            // current time and an empty user id. Local highlights use the bare key while
            // updateFavorites prefixes 'userId&', so the two sets live under different keys.
            case R.id.bible_draw:
                if (mainReadAdapter.getSelectedVerses().isEmpty()) {
                    return;
                }
                // bibleName has to be current before the LabelDto or FavorDto records copy it.
                loadBibleName();
                if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                    updateFavorites();
                    break;
                }
                if (bibleDraw.getText().toString().equals(getString(R.string.clear))) {
                    for (String verseKey : mainReadAdapter.getSelectedVerses()) {
                        highLightDao.deleteHigh(verseKey);
                    }
                } else {
                    for (String verseKey : mainReadAdapter.getSelectedVerses()) {
                        LabelDto dto = new LabelDto(verseKey, verseKey.split("&")[0], bibleName,
                                Integer.parseInt(verseKey.split("&")[1]),
                                bibleReadDao.getBookName(PersonPre.getReadingBibleId(), verseKey.split("&")[1]),
                                Integer.parseInt(verseKey.split("&")[2]), Integer.parseInt(verseKey.split("&")[3]),
                                System.currentTimeMillis(), "");
                        highLightDao.addHigh(dto);
                        new FirebaseUtils(bibleActivity).doLogEvent("event_verse_highlight");
                    }
                }
                clearIdeaPanel();
                break;
            // Needs login: when isLoginAfter() is false the screen ends with result 2022. The
            // dialog header is the book and chapter of the first selected key in the theme's text
            // colour, then each selected verse in ascending number as 'n.' plus its text. Every
            // verse text is looked up in the first key's book and chapter.
            case R.id.bible_idea:
                {
                    if (!isLoginAfter()) {
                        finishWithResult();
                        return;
                    }
                    if (mainReadAdapter.getSelectedVerses().isEmpty()) {
                        return;
                    }
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    SpannableString string = new SpannableString(bibleReadDao.getBookName(PersonPre.getReadingBibleId(),
                            mainReadAdapter.getSelectedVerses().get(0).split("&")[1]) + " "
                            + getChapterTitle(Integer.parseInt(mainReadAdapter.getSelectedVerses().get(0).split("&")[2])));
                    string.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,
                            PersonPre.getDark() ? R.color.main_text_dark
                            : R.color.main_text_light)), 0, string.length(), 33);
                    if (TextUtils.isEmpty(string)) {
                        Log.e("MainReadActivity", "String is empty");
                    }
                    builder.append(string);
                    builder.append("\n");
                    List<Integer> list = new ArrayList<>();
                    for (int index = 0; index < mainReadAdapter.getSelectedVerses().size(); index++) {
                        list.add(Integer.valueOf(Integer.parseInt(mainReadAdapter.getSelectedVerses().get(index).split("&")[3])));
                    }
                    Collections.sort(list);
                    for (Integer integer : list) {
                        builder.append(integer + ".");
                        builder.append(bibleReadDao.getVerseContent(PersonPre.getReadingBibleId(),
                                "verse_" + mainReadAdapter.getSelectedVerses().get(0).split("&")[1] + "_"
                                + mainReadAdapter.getSelectedVerses().get(0).split("&")[2] + "_" + integer));
                    }
                    ideaDialog.show(getSupportFragmentManager(), "dialog");
                    ideaDialog.setBibleText(builder);
                    break;
                }
            // Each selected verse becomes a LabelDto whose id comes from NumSetUtils.id with the
            // user ID, or an empty string when logged out. Labels are stored locally first, and
            // the same list is uploaded only when a user ID exists, without waiting for the reply.
            // The selection is also saved as one multi-verse read record and the strip rebuilt
            // before the selection is cleared.
            case R.id.bible_label:
                {
                    if (mainReadAdapter.getSelectedVerses().isEmpty()) {
                        return;
                    }
                    loadBibleName();
                    ArrayList<LabelDto> list = new ArrayList<>();
                    String bookName = bibleReadDao.getBookName(PersonPre.getReadingBibleId(),
                            String.valueOf(mainReadAdapter.getSelectedBookId()));
                    for (String verseKey : mainReadAdapter.getSelectedVerses()) {
                        LabelDto dto = new LabelDto();
                        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                            dto.setId(NumSetUtils.id(PersonPre.getUserID()));
                        } else {
                            dto.setId(NumSetUtils.id(""));
                        }
                        dto.setBibleId(PersonPre.getReadingBibleId());
                        dto.setBibleName(bibleName);
                        dto.setBookId(Integer.parseInt(verseKey.split("&")[1]));
                        dto.setBookName(bookName);
                        dto.setChapterId(Integer.parseInt(verseKey.split("&")[2]));
                        dto.setVerseId(Integer.parseInt(verseKey.split("&")[3]));
                        dto.setCreateTime(System.currentTimeMillis());
                        list.add(dto);
                        highLightDao.addLabel(dto);
                    }
                    saveReadRecord(PersonPre.getReadingBibleId(), mainReadAdapter.getSelectedBookId(),
                            mainReadAdapter.getSelectedChapterId(), mainReadAdapter.getSelectedVerseNums());
                    refreshIdeaRecords();
                    showTipsText(getString(R.string.label_add_success));
                    new FirebaseUtils(bibleActivity).doLogEvent("event_verse_bookmark");
                    clearIdeaPanel();
                    if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                        uploadLabels(list);
                    }
                    break;
                }
            // Opens the note editor for the selected verses with the book name, then clears the
            // selection.
            case R.id.bible_note:
                if (mainReadAdapter.getSelectedVerses().isEmpty()) {
                    return;
                }
                MyBibleNoteActivity.startForVerses(this, mainReadAdapter.getSelectedBookId(), mainReadAdapter.getSelectedChapterId(),
                        bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(mainReadAdapter.getSelectedBookId())),
                        mainReadAdapter.getSelectedVerseNums());
                clearIdeaPanel();
                break;
            // With an original-language resource chosen, several verses open OriginalActivity with
            // a 'book-chapter' id and the verse numbers, and one verse with 'book-chapter-verse',
            // e.g. '43-3-16'. Without one, the resource manager opens, carrying the first verse's
            // 'book-chapter-verse' id.
            case R.id.bible_original:
                if (mainReadAdapter.getSelectedVerses().isEmpty()) {
                    return;
                }
                if (!TextUtils.isEmpty(PersonPre.getReadingOriginal())) {
                    if (mainReadAdapter.getSelectedVerses().size() > 1) {
                        OriginalActivity.startWithVerseIds(this,
                                mainReadAdapter.getSelectedBookId() + "-" + mainReadAdapter.getSelectedChapterId(),
                                mainReadAdapter.getSelectedVerseNums());
                        break;
                    }
                    OriginalActivity.start(this, mainReadAdapter.getSelectedBookId() + "-" + mainReadAdapter.getSelectedChapterId()
                            + "-" + String.valueOf(mainReadAdapter.getSelectedVerseNums().get(0)));
                    break;
                }
                ResourceManageActivity.launchJumpToBook(this, true, mainReadAdapter.getSelectedBookId() + "-"
                        + mainReadAdapter.getSelectedChapterId() + "-" + String.valueOf(mainReadAdapter.getSelectedVerseNums().get(0)));
                break;
            // Opens the share screen for the selected verses, then clears the selection.
            case R.id.bible_share:
                if (mainReadAdapter.getSelectedVerses().isEmpty()) {
                    return;
                }
                HomeShareActivity.startWithChapterVerses(this, mainReadAdapter.getSelectedBookId(), mainReadAdapter.getSelectedChapterId(),
                        mainReadAdapter.getSelectedVerseNums());
                clearIdeaPanel();
                break;
            // Fills the popup with a heading such as '<book> 3:16,17' followed by each verse's
            // text on its own line, with chapter 0 shown as the intro label. The popup's search
            // buttons then work on whatever the user selects in that text.
            case R.id.bible_text_search:
                {
                    if (mainReadAdapter.getSelectedVerses().isEmpty()) {
                        return;
                    }
                    String title = new StringBuilder()
                            .append(bibleReadDao.getBookName(PersonPre.getReadingBibleId(),
                                    String.valueOf(mainReadAdapter.getSelectedBookId()))).append(" ")
                            .append(mainReadAdapter.getSelectedChapterId() == 0 ? getString(R.string.introduce)
                            : String.valueOf(mainReadAdapter.getSelectedChapterId())).append(":").toString();
                    for (int index = 0; index < mainReadAdapter.getSelectedVerseNums().size(); index++) {
                        if (index > 0) {
                            title = title + ",";
                            verseText = verseText + "\n";
                        }
                        title = title + String.valueOf(mainReadAdapter.getSelectedVerseNums().get(index));
                        verseText = verseText + bibleReadDao.getVerseContent(PersonPre.getReadingBibleId(),
                                "verse_" + mainReadAdapter.getSelectedBookId() + "_" + mainReadAdapter.getSelectedChapterId() + "_"
                                + String.valueOf(mainReadAdapter.getSelectedVerseNums().get(index)));
                    }
                    searchText.setText(String.format("%s\n%s", title, verseText));
                    searchViewShow.setVisibility(View.VISIBLE);
                    clearIdeaPanel();
                    new FirebaseUtils(bibleActivity).doLogEvent("event_verse_query");
                    break;
                }
            // Both the translation name and the layout around it open the change-translation
            // dialog.
            case R.id.bible_trans_name:
            case R.id.layout_change_bible:
                showChangeBibleDialog();
                break;
            // A visible tick means today's card for this chapter is already stored, so no request
            // is sent.
            case R.id.card_draw:
                if (cardTick.getVisibility() == View.VISIBLE) {
                    return;
                }
                addReadingCard(currentVerses.getBid(), currentVerses.getCid());
                break;
            case R.id.close_choose:
                clearIdeaPanel();
                break;
            case R.id.close_pop:
                searchViewShow.setVisibility(View.GONE);
                break;
            // Opens the catalog in the style from PersonPre.getHomeCatalogStyle(): 0 classic after
            // ZBCache.setShowFulu(true), 1 single-hand, 2 traditional; any other value opens
            // nothing but still logs. The logged style is 1 for classic, 3 for single-hand and 2
            // for traditional, and the testament argument is 1 only for books above 39.
            case R.id.hide_book_name:
            case R.id.home_catalog:
            case R.id.translate_change:
                {
                    // lastClickTime is shared with home_contrast and the catalog dialog's title,
                    // so opening any of them blocks the others for 1500 ms.
                    if (System.currentTimeMillis() - lastClickTime < 1500L) {
                        return;
                    }
                    if (currentVerses.getBid() > 39) {
                        testament = 1;
                    }
                    lastClickTime = System.currentTimeMillis();
                    int homeCatalogStyle = PersonPre.getHomeCatalogStyle();
                    int style;
                    if (homeCatalogStyle != 0) {
                        if (homeCatalogStyle == 1) {
                            HomeCatalogSingleHandActivity.launchWithBibleAndType(this, PersonPre.getReadingBibleId(), testament);
                            style = 3;
                        } else if (homeCatalogStyle == 2) {
                            HomeCatalogTraditionalActivity.launchWithType(this, PersonPre.getReadingBibleId(), testament);
                            style = 2;
                        } else {
                            style = 1;
                        }
                    } else {
                        ZBCache.setShowFulu(true);
                        HomeCatalogClassicActivity.startCatalogWithType(this, PersonPre.getReadingBibleId(), testament);
                        style = 1;
                    }
                    // 'from' is 2 for the bottom catalog button and 1 for the book name and
                    // translate_change buttons.
                    FirebaseUtils utils = new FirebaseUtils(mContext);
                    if (view.getId() == R.id.home_catalog) {
                        utils.getBundle().putString("from", "2");
                    } else {
                        utils.getBundle().putString("from", "1");
                    }
                    utils.getBundle().putString("style", "" + style);
                    utils.doLogEvent("page_catalog");
                    break;
                }
            // Both chapter labels open the in-page chapter dialog.
            case R.id.hide_chapter_name:
            case R.id.translate_change_cha:
                showCatalogDialog();
                break;
            // Without a selection ContrastActivity opens for result 1076. With one, the selected
            // chapter's list position in the adapter's translation is saved as the read position
            // when it differs from the stored one; then contrast opens at the first selected verse
            // and the selection clears.
            case R.id.home_contrast:
                {
                    if (System.currentTimeMillis() - lastClickTime < 1500L) {
                        return;
                    }
                    lastClickTime = System.currentTimeMillis();
                    if (mainReadAdapter.getSelectedVerses().isEmpty()) {
                        startActivityResult(ContrastActivity.class, 1076);
                        break;
                    }
                    int position = bibleReadDao.getPosition(mainReadAdapter.getBibleId(), mainReadAdapter.getSelectedBookId(),
                            mainReadAdapter.getSelectedChapterId());
                    if (position != PersonPre.getReadRecord()) {
                        PersonPre.saveReadRecord(position);
                    }
                    ContrastActivity.start(this, mainReadAdapter.getSelectedVerseNums().get(0));
                    clearIdeaPanel();
                    break;
                }
            // Same resource check as bible_annotation, but for the current chapter with verse -1.
            case R.id.home_note:
                {
                    String annotationSelectList = PersonPre.getAnnotationSelectList();
                    if (!TextUtils.isEmpty(annotationSelectList) && !"[]".equals(annotationSelectList)) {
                        AnnotationActivity.startAnnotation(this, currentVerses.getBid(), currentVerses.getCid(), -1);
                        break;
                    }
                    ResourceManageActivity.launch(this, false, 1);
                    break;
                }
            // Search results return under 1010 and are handled in onActivityResult.
            case R.id.home_search:
                startActivityResult(SearchActivity.class, 1010);
                break;
            case R.id.home_set:
                startActivityClass(ReadSettingActivity.class);
                break;
            // When VoiceRecordDao has no record for the reading translation, the cached voice
            // entries for that translation are sorted and offered in the voice dialog, or a tip
            // shows when there are none. With a record, the main_need_read message is posted on
            // EventBus instead.
            case R.id.home_voice:
                {
                    String readingBibleId = PersonPre.getReadingBibleId();
                    if (VoiceRecordDao.getInstance(this).hasTidRecord(readingBibleId) == null) {
                        List<VoiceListItemDto> list = new ArrayList<>();
                        String voiceBibleId = PersonPre.getReadingBibleId();
                        // 简体和合本与和合本共用同一套音频
                        if ("bible_cuvs_simple".equals(voiceBibleId)) {
                            voiceBibleId = "bible_cuv_simple";
                        }
                        int bid = currentVerses.getBid();
                        int cid = currentVerses.getCid();
                        // Matches on each entry's tid, using the shared voice id for the
                        // simplified translation noted above.
                        for (String key : voiceItemMap.keySet()) {
                            if (voiceItemMap.get(key).getTid().equals(voiceBibleId)) {
                                list.add(voiceItemMap.get(key));
                            }
                        }
                        Collections.sort(list);
                        if (!list.isEmpty()) {
                            showVoiceDialog(list, bid, cid);
                            break;
                        }
                        showTipsText(getString(R.string.can_not_find_goal_voice));
                        break;
                    }
                    EventBus.getDefault().post(new MessageEvent("main_need_read"));
                    break;
                }
            // Hides the scrolling idea list until idea_show or idea_scroll clears ideaListHidden,
            // and shows the idea count instead.
            case R.id.idea_close:
                ideaListHidden = true;
                refreshIdeaNum(layoutManager.findFirstVisibleItemPosition() - 1);
                break;
            // Both the idea panel and the count open the full idea list for the current chapter.
            case R.id.idea_container:
            case R.id.idea_num:
                IdeaListActivity.launch(this, currentVerses.getBid(), currentVerses.getCid());
                break;
            // Opens the idea at the avatar adapter's selected position; checkIdeaExistAndOpen
            // first asks the server whether it still exists.
            case R.id.idea_text:
                checkIdeaExistAndOpen(ideaList.get(ideaAvatarAdapter.getSelectedPosition()));
                break;
            // Opens the user's notes for the current chapter and logs page_home_notes.
            case R.id.note_num:
                MyNoteActivity.openNoteList(this, currentVerses.getBid(), currentVerses.getCid(), currentVerses.getBn());
                new FirebaseUtils(this).doLogEvent("page_home_notes");
                break;
            // Web search needs a selection in searchText; the selected substring goes into the
            // stored search engine URL through TextChangeUtils.getSearchUrl.
            case R.id.search_bai:
                if (searchText.hasSelection()) {
                    PublicWebActivity.startWithHasDown(this,
                            TextChangeUtils.getSearchUrl(PersonPre.getSearchEngineUrl(),
                            searchText.getText().toString().substring(searchText.getSelectionStart(),
                                    searchText.getSelectionEnd())), true);
                    break;
                }
                showTipsText(getString(R.string.please_long_press_first));
                break;
            // With a selection, a dictionary whose short name is found opens
            // DictionarySearchActivity on the selected text, and otherwise the resource manager
            // opens with it. An exception in the lookup is printed and ends the case without the
            // tip.
            case R.id.search_dictionary:
                if (searchText.hasSelection()) {
                    try {
                        if (!TextUtils.isEmpty(DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead())
                                .getNameMin())) {
                            DictionarySearchActivity.launch(this,
                                    searchText.getText().toString().substring(searchText.getSelectionStart(),
                                            searchText.getSelectionEnd()));
                            break;
                        }
                        ResourceManageActivity.launchWithSearchText(this,
                                searchText.getText().toString().substring(searchText.getSelectionStart(),
                                        searchText.getSelectionEnd()));
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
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
     * Returns selectedIndexes, the verses from the start intent.
     */
    public static ArrayList getSelectedVerseIds(MainReadActivity activity) {
        return activity.selectedIndexes;
    }

    public static IdeaAvatarAdapter getIdeaAvatarAdapter(MainReadActivity activity) {
        return activity.ideaAvatarAdapter;
    }
    public TextView labelText;

    /**
     * Read records per day: each key is a DateStampUtils.dayTime() value and each list holds that
     * day's record strings, newest first. loadReadRecords builds it with a descending key order,
     * so iteration starts at the latest day, and every change saves the whole map to PersonPre as
     * JSON.
     */
    public TreeMap<Long, List<String>> readRecordMap;


    /**
     * Gson type for the image count map read into bookIndexMap.
     */
    public Type bookIndexType = new TypeToken<Map<String, Integer>>() {
    }.getType();

    /**
     * Strings parsed by loadTopData from PersonPre.getTopImageNoList().
     */
    public List<String> verseIdList = new ArrayList<>();

    public static MainReadAdapter accessMainReadAdapter(MainReadActivity activity) {
        return activity.mainReadAdapter;
    }

    public static TranslateAdapter accessTranslateAdapter(MainReadActivity activity) {
        return activity.translateAdapter;
    }

    /**
     * Forwards to locateVerse.
     */
    public static void accessShowVerse(MainReadActivity activity, int bid, int cid, int vid) {
        activity.locateVerse(bid, cid, vid);
    }

    public static RecordAdapter accessRecordAdapter(MainReadActivity activity) {
        return activity.recordAdapter;
    }

    /**
     * Forwards to the multi-verse saveReadRecord, which joins the verses into ranges.
     */
    public static void accessLoadVerses(MainReadActivity activity, String bibleId, int bid, int cid, List<Integer> verses) {
        activity.saveReadRecord(bibleId, bid, cid, verses);
    }

    /**
     * Forwards to the single-verse saveReadRecord.
     */
    public static void accessLoadVerse(MainReadActivity activity, String bibleId, int bid, int cid, int vid) {
        activity.saveReadRecord(bibleId, bid, cid, vid);
    }

    public static long accessLastClickTime(MainReadActivity activity) {
        return activity.lastClickTime;
    }

    public static long accessSetLastClickTime(MainReadActivity activity, long time) {
        activity.lastClickTime = time;
        return time;
    }

    public static AlertDialog accessAlertDialog(MainReadActivity activity) {
        return activity.alertDialog;
    }

    // 加载顶部数据
    public final void loadTopData(){
        // All four collections are cleared first. Without a stored image list the method stops
        // there, so the adapter keeps its previous data. Otherwise the image list, video list and
        // video info are parsed, the image counts are added when present, and the lists go to
        // setChapterData. Only the image count parse sits in a try, and bad JSON there leaves
        // bookIndexMap empty.
        if (!cardList.isEmpty()){
            cardList.clear();
        }
        if (!verseIdList.isEmpty()) {
            verseIdList.clear();
        }
        if (!videoInfoList.isEmpty()) {
            videoInfoList.clear();
        }
        if (!bookIndexMap.isEmpty()) bookIndexMap.clear();

        if (TextUtils.isEmpty(PersonPre.getTopImageNoList())){
            return;
        }

        String[] imageArray = gson.fromJson(PersonPre.getTopImageNoList(), String[].class);
        verseIdList.addAll(Arrays.asList(imageArray));

        String[] cardArray = gson.fromJson(PersonPre.getTopVideoNoList(), String[].class);
        cardList.addAll(Arrays.asList(cardArray));
        VideoInfoDto[] videoInfoArray = gson.fromJson(PersonPre.getVideoInfo(), VideoInfoDto[].class);
        videoInfoList.addAll(Arrays.asList(videoInfoArray));
        if (!TextUtils.isEmpty(PersonPre.getImageInfo())){
            try {
                Map<String, Integer> map = gson.fromJson(PersonPre.getImageInfo(), bookIndexType);
                bookIndexMap.putAll(map);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Sorted with VideoInfoDto's natural ordering before the adapter receives it.
        Collections.sort(videoInfoList);

        mainReadAdapter.setChapterData(verseIdList, cardList, videoInfoList);

    }

    /**
     * The avatar strip is horizontal with reverse layout, so adapter position 0 sits at the right
     * edge.
     */
    public final void initIdeaAvatarList() {
        ideaAvatarAdapter = new IdeaAvatarAdapter(ideaAvatarList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        ideaAvatarList.setLayoutManager(layoutManager);
        ideaAvatarList.setAdapter(ideaAvatarAdapter);
        // Every avatar except one gets a left offset of -10 px and overlaps its neighbour; the
        // exception is the last data index, or the one before it in multi-select mode. With 4
        // avatars and no multi-select, index 3 gets 0.
        ideaAvatarList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildLayoutPosition(view) != getIdeaAvatarAdapter(MainReadActivity.this).getData().size() - 1 - (getIdeaAvatarAdapter(MainReadActivity.this).isMultiSelect() ? 1 : 0)) {
                    outRect.left = -10;
                } else {
                    outRect.left = 0;
                }

            }
        });

        // Tapping any avatar opens the full idea list of the current chapter.
        ideaAvatarAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                IdeaListActivity.launch(MainReadActivity.this, getCurrentVerses(MainReadActivity.this).getBid(), getCurrentVerses(MainReadActivity.this).getCid());
            }
        });
    }

    // 应用阅读主题
    public final void applyReadTheme() {
        // In the light theme the list, translation bar and body get the chosen background; in dark
        // mode they are left as they are. The bar's visibility follows the show-translate setting
        // in both.
        if (!PersonPre.getDark()) {
            readMainList.setBackgroundColor(PersonPre.getBibleBackColor());
            translateBar.setBackgroundColor(PersonPre.getBibleBackColor());
            Drawable colorDrawable = new ColorDrawable(PersonPre.getBibleBackColor());
            colorDrawable.setBounds(new Rect(20, 20, 20, 20));
            bodyBg.setBackground(colorDrawable);
        }

        if (PersonPre.getShowTranslate()) {
            translateBar.setVisibility(View.VISIBLE);
        } else {
            translateBar.setVisibility(View.GONE);
        }
    }

    /**
     * Both adapters are built on translateList, but the list is given recordAdapter, so the strip
     * shows read records; the 'clear' message sets recordAdapter on it again.
     */
    public final void initTranslateList() {
        translateAdapter = new TranslateAdapter(translateList);
        recordAdapter = new RecordAdapter(translateList);
        translateList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        translateList.setAdapter(recordAdapter);
        refreshExtendButton();

        // Switches to the tapped translation and keeps the reader's place. The current translation
        // and one whose .db file is missing under DownloadUtils.downBook are refused. The place
        // comes first from the first selected key when it lies in the current chapter, then from
        // the pressed key 'book%chapter%verse' when it does, rewritten as 'id&book&chapter&verse'
        // so it splits like a selection key, e.g. '43%3%16' becomes 'id&43&3&16'. Failing both,
        // the chapter's position in the new translation is looked up with mode '2' and scrolled to
        // after onBibleChanged.
        translateAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                if (position < 0) return;
                if (translateAdapter.getItem(position).getId().equals(PersonPre.getReadingBibleId())) {
                    return;
                }
                if (getCurrentVerses(MainReadActivity.this) == null) return;

                File file = new File(DownloadUtils.downBook + "/" + translateAdapter.getItem(position).getId() + ".db");
                if (!file.exists()) {
                    showTipsId(R.string.this_bible_trans_has_delete);
                    return;
                }
                translateAdapter.notifyDataSetChanged();
                PersonPre.saveReadingBibleId(translateAdapter.getItem(position).getId());
                int findChapterPosition = -1;

                String key = "";

                if (!mainReadAdapter.getSelectedVerses().isEmpty() && mainReadAdapter.getSelectedVerses().get(0).split("&")[1].equals(String.valueOf(getCurrentVerses(MainReadActivity.this).getBid()))
                        && mainReadAdapter.getSelectedVerses().get(0).split("&")[2].equals(String.valueOf(getCurrentVerses(MainReadActivity.this).getCid()))){
                    key = mainReadAdapter.getSelectedVerses().get(0);
                }else if (!TextUtils.isEmpty(mainReadAdapter.getPressedKey()) && mainReadAdapter.getPressedKey().split("%")[0].equals(String.valueOf(getCurrentVerses(MainReadActivity.this).getBid()))
                        && mainReadAdapter.getPressedKey().split("%")[1].equals(String.valueOf(getCurrentVerses(MainReadActivity.this).getCid()))) {
                    key = "id&" + mainReadAdapter.getPressedKey().replace("%", "&");
                } else {
                    findChapterPosition = getBibleReadDao(MainReadActivity.this).getPosition(PersonPre.getReadingBibleId(), String.valueOf(getCurrentVerses(MainReadActivity.this).getBid()), String.valueOf(getCurrentVerses(MainReadActivity.this).getCid()), "2");
                }


                mainReadAdapter.onBibleChanged();
                bibleTransName.setText(getBibleReadDao(MainReadActivity.this).getBibleName(mainReadAdapter.getBibleId()));

                if (findChapterPosition != -1) {
                    getLayoutManager(MainReadActivity.this).scrollToPositionWithOffset(findChapterPosition, 0);
                } else {
                    // An empty key splits into one part, so nothing is restored when neither a
                    // selection nor a pressed key applied.
                    if (key.split("&").length > 2) {
                        locateVerse(Integer.parseInt(key.split("&")[1]), Integer.parseInt(key.split("&")[2]), Integer.parseInt(key.split("&")[3]));
                    }
                }
                //阅读模式是否显示观点
                if (!PersonPre.isReadEasyMode()) {
                    // Reloads ideas for the new translation: the scrolling list when idea scroll
                    // is on and not hidden by the user, otherwise the count only.
                    if (PersonPre.isIdeaShow()) {
                        if (PersonPre.isIdeaScroll() && !ideaListHidden) {
                            callScrollToVerse(MainReadActivity.this, getLayoutManager(MainReadActivity.this).findFirstVisibleItemPosition() - 1);
                        } else {
                            callSelectVerse(MainReadActivity.this, getLayoutManager(MainReadActivity.this).findFirstVisibleItemPosition() - 1);
                        }

                    } else {
                        ideaContainer.setVisibility(View.GONE);
                        ideaNum.setVisibility(View.GONE);
                    }
                } else {
                    ideaContainer.setVisibility(View.GONE);
                    ideaNum.setVisibility(View.GONE);
                }

            }
        });

        // Record strings are 'translation#book#chapter' with an optional fourth part of verses. A
        // verses part with '-' or ',' is expanded, e.g. '3-5,8' to 3, 4, 5, 8; those replace any
        // marked verses and are saved again as one record. A plain verse, or none, is saved again
        // as it is, and saving moves the record to the front of today's list. The reading
        // translation is used rather than the record's first part, which matches because
        // refreshIdeaRecords lists only records of the reading translation.
        recordAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                if (position < 0) return;
                int bid = Integer.parseInt(recordAdapter.getItem(position).split("#")[1]);
                int cid = Integer.parseInt(recordAdapter.getItem(position).split("#")[2]);
                int vid = -1;
                if (recordAdapter.getItem(position).split("#").length == 4) {
                    if (recordAdapter.getItem(position).split("#")[3].contains("-") ||
                            recordAdapter.getItem(position).split("#")[3].contains(",")
                    ) {
                        List<Integer> verses = new ArrayList<>();
                        String[] vids = recordAdapter.getItem(position).split("#")[3].split(",");
                        for (String verseRange : vids) {
                            if (verseRange.contains("-")) {
                                int start = Integer.parseInt(verseRange.split("-")[0]);
                                int end = Integer.parseInt(verseRange.split("-")[1]);
                                for (int i = start; i <= end; i++) {
                                    verses.add(i);
                                }
                            } else {
                                verses.add(Integer.valueOf(verseRange));
                            }
                        }
                        // Marks from an earlier jump are cleared so only this record's verses stay
                        // marked.
                        if (!mainReadAdapter.getMarkedVerses().isEmpty()) mainReadAdapter.clearMarks();
                        for (int i : verses) {
                            mainReadAdapter.addMarkedKey(bid + "%" + cid + "%" + i);
                        }
                        vid = verses.get(0);

                        saveReadRecord(PersonPre.getReadingBibleId(), bid, cid, verses);
                    } else {
                        vid = Integer.parseInt(recordAdapter.getItem(position).split("#")[3]);
                        saveReadRecord(PersonPre.getReadingBibleId(), bid, cid, vid);
                    }
                } else {
                    saveReadRecord(PersonPre.getReadingBibleId(), bid, cid, vid);
                }
                locateVerse(bid, cid, vid);
                // Set after locateVerse, which clears the pressed key when the verse is -1, so
                // this key is the one kept; for a chapter record it ends in '%-1'.
                mainReadAdapter.setPressedKey(bid + "%" + cid + "%" + vid);
            }
        });
    }

    /**
     * Makes the overlay player fill its parent, used when it goes full screen; without layout
     * params nothing changes.
     */
    public final void resetVideoLayoutParams() {
        ViewGroup.LayoutParams layoutParams = superVodPlayerView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            superVodPlayerView.setLayoutParams(layoutParams);
        }
    }

    /**
     * User parsed from stored JSON by postIdea on first use and kept afterwards.
     */
    public UserDto currentUser;
    /**
     * Orientation from onConfigurationChanged. It starts at 0, not ORIENTATION_LANDSCAPE (2), so
     * updatePlayerLayout and showVoiceDialog use their non-landscape branches until a
     * configuration change arrives.
     */
    public int orientation;

    public TextView chapterTitleView;
    public TextView titleText;

    /**
     * Scratch chapter value written by onActivityResult branches along with bookId.
     */
    public int chapterId;

    /**
     * While true, read_change messages are ignored.
     */
    public boolean isIdeaPosting = false;

    /**
     * Whether the activity was in multi-window mode when created, checked on API 24 and above;
     * isVoiceLoading returns it.
     */
    public boolean isMultiWindow = false;
    /**
     * File name of the voice list cache under DownloadUtils.cacheTextSave.
     */
    private final static String voiceListName = "/voice_data_save.json";

    /**
     * Handles EventBus messages on the main thread by their text; texts not listed are ignored.
     * Most cases only redraw or toggle views, while read_change, annotation_change and
     * read_position_post also save a read record and rebuild the strip.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        switch (event.getMessage()) {
            // If the reading translation is no longer in the refreshed list, the first listed one
            // becomes the reading translation and the list reloads.
            case "bible_trans_change"://换版本
                refreshBibleList();
                boolean isHave = false;
                for (BibleV2ItemDto itemDto : translateAdapter.getData()) {
                    if (itemDto.getId().equals(PersonPre.getReadingBibleId())) {
                        isHave = true;
                    }
                }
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
            // The card bar shows only when more than one row is visible and the top chapter is not
            // an intro (cid 0). The tick shows when today's 'book%chapter%day' entry is stored,
            // and the label counts the chapter's stored cards on all days.
            case "card_change":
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

                break;
            // With intro videos turned off, both players are reset after the redraw.
            case "note":
                mainReadAdapter.notifyDataSetChanged();
                if(!PersonPre.getIntroVideoShow()) {
                    superVodPlayerView.resetPlayer();
                    if (playerView != null) {
                        playerView.resetPlayer();
                    }
                }
                break;
            // getOther() carries a list position. The scroll target is position + 1 while
            // getPositionData receives the position itself; the chapter is then recorded and the
            // strip rebuilt.
            case "read_change":
                if (isIdeaPosting) {
                    return;
                }
                int position = Integer.parseInt(event.getOther());
                layoutManager.scrollToPositionWithOffset(position+1,0);//头部被占用了
                currentVerses = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), position);
                saveReadRecord(PersonPre.getReadingBibleId(), currentVerses.getBid(), currentVerses.getCid(), -1);
                refreshIdeaRecords();
                break;
            // Shows ideas again after idea_close: the scrolling list or the count depending on the
            // scroll setting, or hides both in easy mode or with ideas off.
            case "idea_show":
                ideaListHidden = false;
                if (!PersonPre.isReadEasyMode() && PersonPre.isIdeaShow()) {
                    if(PersonPre.isIdeaScroll()) {
                        loadChapterIdeas(layoutManager.findFirstVisibleItemPosition() - 1);
                    }else{
                        refreshIdeaNum(layoutManager.findFirstVisibleItemPosition() - 1);
                    }
                } else {
                    ideaContainer.setVisibility(View.GONE);
                    ideaNum.setVisibility(View.GONE);
                }
                break;
            // Same reset as idea_show, but in easy mode it returns without touching the views.
            case "idea_scroll":
                ideaListHidden = false;
                if (PersonPre.isReadEasyMode()) {
                    return;
                }
                if (PersonPre.isIdeaScroll()) {
                    loadChapterIdeas(layoutManager.findFirstVisibleItemPosition() - 1);
                }else{
                    refreshIdeaNum(layoutManager.findFirstVisibleItemPosition() - 1);
                }
                break;

            // Repaints the backgrounds and overlay bars with the current colour, even in dark
            // mode, redraws both adapters, sets recordAdapter on the strip again and resets
            // ZBCache's clear flag.
            case "clear":
                readMainList.setBackgroundColor(PersonPre.getBibleBackColor());
                translateBar.setBackgroundColor(PersonPre.getBibleBackColor());
                Drawable drawable = new ColorDrawable(PersonPre.getBibleBackColor());
                drawable.setBounds(new Rect(20, 20, 20, 20));
                bodyBg.setBackground(drawable);
                colorBarsOverVerses();
                mainReadAdapter.notifyDataSetChanged();
                translateAdapter.notifyDataSetChanged();
                translateList.setAdapter(recordAdapter);
                refreshExtendButton();
                ZBCache.setHasClear(false);
                break;
            // getOther() is 'day%record', passed straight to removeRecord.
            case "record_delete":
                removeRecord(event.getOther());
                break;
            // Empties the in-memory map and rebuilds the strip.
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
            // getOther() is 'translation%book%chapter'; messages with fewer than three parts are
            // ignored.
            case "read_position_post":
                String[] idData = event.getOther().split("%");
                if (idData.length > 2) {
                    saveReadRecord(idData[0], Integer.parseInt(idData[1]), Integer.parseInt(idData[2]), -1);
                    refreshIdeaRecords();
                }
                break;
            // The card bar is only for logged-in users with card mode on and easy mode off; then
            // the same visibility and tick tests as card_change apply.
            case "date":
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
            // getType() packs book and chapter as book * 10000 + chapter, so 430003 gives book 43
            // and chapter 3. getOther() is the translation id, switched to first when it differs;
            // then the chapter is shown and recorded.
            case "annotation_change":
                if(!event.getOther().equals(PersonPre.getReadingBibleId())){
                    PersonPre.saveReadingBibleId(event.getOther());
                    mainReadAdapter.notifyDataSetChanged();
                    translateAdapter.notifyDataSetChanged();
                }
                int bookNum = event.getType() / 10000;
                int chapterNum = event.getType() % 10000;
                locateVerse(bookNum,chapterNum,-1);
                saveReadRecord(PersonPre.getReadingBibleId(), bookNum, chapterNum,-1);
                refreshIdeaRecords();
                break;
            case "error_bible_reset":
                mainReadAdapter.notifyDataSetChanged();
                break;
            // Restores the bars hidden by scroll-to-hide.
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
            // Recounts the user's notes in the current chapter; the count view shows only when it
            // is above 0.
            case "note_change":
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
     * Landscape size: half the shorter screen side wide and 16:9 high, so a 1080 x 2340 display
     * gives 540 x 303, as 540 * 9 / 16 rounds down. Without layout params nothing changes, and
     * exceptions are printed.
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
     * Only landscape gets the half-width player; portrait and the initial 0 orientation get the
     * full-width one.
     */
    public final void updatePlayerLayout() {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            resizePlayerHalfScreen();
        } else {
            resizePlayerFullScreen();
        }
    }

    /**
     * Width is the shorter screen side and height 9/16 of it, so the player keeps 16:9 in either
     * orientation; a 1080 x 2340 display gives 1080 x 607.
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
     * Fills voiceItemMap from the cached JSON array of voice entries. A missing file sets the
     * stored voice list version to -1 and returns. Any exception while parsing or filling also
     * sets it to -1 and deletes the file.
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
            // A later entry with the same id replaces an earlier one.
            for(VoiceListItemDto item : arr){
                voiceItemMap.put(item.getId(),item);
            }
        }catch (Exception e){
            PersonPre.saveVoiceListVersion(-1L);
            DownloadUtils.deleteFile(file.getPath());
            e.printStackTrace();
        }

    }

    /**
     * Asks the server whether the idea's thought still exists, with no progress indicator. A data
     * value of 0 opens the current chapter's idea list instead; anything else opens the thought's
     * web page on the exchange host through AppConstants.communityGetThoughtPath.
     */
    public final void checkIdeaExistAndOpen(final IdeaAllDto dto) {
        UserHttpHelper.getInstace(this).checkExist(dto.getThinkId(), 0, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

            @Override
            public void onStarted() {
                // setShowProgress(false) before super.onStarted keeps this request from showing
                // the loading state, as the other background requests here do.
                setShowProgress(false);//加载状态关闭
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object rawResult, CommonResponse result) {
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

    /**
     * Returns isMultiWindow, the multi-window state captured in initWidget.
     */
    public boolean isVoiceLoading(){
        return isMultiWindow;
    }

    /**
     * Fills judgeText with three lines of sample text in the reading size, line spacing and
     * typeface; onDrawerOpened measures one of its lines and saves that as the phone text height.
     * Chinese, or no reading translation, uses '你' and English 'j', both with the adapter's
     * typeface when it has one. Other languages repeat what getVerseContent returns for (1, 1)
     * with the default typeface, so the sample is in that script.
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

    /**
     * Downloads the voice package '<aid>.7z', with the item's version as a query parameter, into
     * AppConstants.downLoadMain behind a fresh progress dialog. On success the archive is
     * extracted into DownloadUtils.downVoiceFollow, its version stored and the archive deleted.
     * When the item's catalog file exists the reader opens at once, alto items at time 0 in copy
     * mode 2; otherwise playback restarts through callPrepareVoice, whose playVoiceAt finds the
     * package and fetches the catalog. Network errors show a tip and close the dialog.
     */
    public final void downloadVoice(final VoiceListItemDto dto, final int position, final int childPosition) {
        showProgressDialog();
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
                    // Extraction, version save and archive deletion run in this order; an
                    // exception anywhere in the block skips the rest, closes the dialog and
                    // deletes the archive.
                    Z7ExtractFile.extractFile(bibleActivity, file.getPath(), DownloadUtils.downVoiceFollow);
                    PersonPre.saveVoiceDataVersion(dto.getAid(), dto.getVersion());
                    progressDialog.dismiss();
                    DownloadUtils.deleteFile(file.getPath());
                    // A catalog file for this item decides whether the reader opens directly;
                    // without it playback goes through callPrepareVoice and returns before the exit
                    // animation.
                    if (new File(DownloadUtils.cacheTextSave + "/" + dto.getId() + "_catalog.json").exists()) {
                        if (dto.getAname().equals(getString(R.string.alto_play))) {
                            VoiceReadActivity.startVoiceReadWithTime(bibleActivity, dto, position, childPosition, 0L, 2);
                        } else {
                            VoiceReadActivity.startVoiceRead(bibleActivity, dto, position, childPosition);
                        }
                    } else {
                        callPrepareVoice(MainReadActivity.this, dto, position, childPosition);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    DownloadUtils.deleteFile(file.getPath());
                    return;
                }
                // Reached only when the reader was opened directly above.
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

            // Updates the bar in percent when the size is known, e.g. 3 MB of 12 MB sets 25; a
            // total of 0 or less leaves it unchanged.
            @Override
            public void onLoading(long total, long current, boolean arg2) {
                if (total > 0) {
                    progressDialog.setProgress((int) (current * 100 / total));
                }
            }
        });
    }
    /**
     * Acts only while the panel is visible: animates it shut, hides it and resets the dictionary
     * fragment.
     */
    public final void hideDragLayout(){
        if(dragLayout.getVisibility() == View.VISIBLE){
            dragLayout.animateClose();
            dragLayout.setVisibility(View.GONE);
            dictionaryFragment.reset();
        }
    }

    /**
     * recordId is 'day%record'. The record is removed from that day's list, the map saved and the
     * strip rebuilt; an unknown day ends up stored with an empty list.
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
     * Puts the chapter record, or the verse record when verseId is not -1, at the front of today's
     * list, e.g. 'bible_cuv_simple#43#3#16'. An intro chapter 0 is not recorded while intros are
     * hidden. The whole map is saved after every call.
     */
    public final void saveReadRecord(String bibleId, int bookId, int chapterId, int verseId) {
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
    public VoiceSetDialogAdapter voiceSetDialogAdapter;
    public int currentIndex;

    public boolean isCardTickShown;

    // Stores today's read record as "bibleId#bookId#chapter#verses", most recent first
    public final void saveReadRecord(String bibleId, int bookId, int chapter, List<Integer> verses) {
        // Joins the verses into ranges and stores 'translation#book#chapter#ranges' at the front
        // of today's list; verses should arrive sorted ascending. Trace for 3, 4, 5, 8: 3 opens a
        // range, 4 and 5 extend its end, 8 jumps by more than one so '3-5' is written and 8 opens
        // a new range, closed after the loop as '8', giving '3-5,8'. The catalog's whole-chapter
        // pick of 1 to 199 becomes '1-199'.
        List<String> todayRecords;
        if (!readRecordMap.isEmpty() && readRecordMap.containsKey(DateStampUtils.dayTime())) {
            todayRecords = readRecordMap.get(DateStampUtils.dayTime());
        } else {
            todayRecords = null;
        }
        if (todayRecords == null) {
            todayRecords = new ArrayList<>();
        }
        String verseText;
        if (verses.size() > 1) {
            // Merge consecutive verse numbers into ranges such as "3-5"
            List<String> ranges = new ArrayList<>();
            int start = 0;
            int end = 0;
            for (int k = 0; k < verses.size(); k++) {
                // start 0 means no range is open yet.
                if (start == 0) {
                    start = verses.get(k);
                    end = verses.get(k);
                } else if (verses.get(k) - end > 1) {
                    // end equal to start is a one-verse range, written without a dash.
                    if (end <= start) {
                        ranges.add(String.valueOf(start));
                    } else {
                        ranges.add(start + "-" + end);
                    }
                    start = verses.get(k);
                    end = verses.get(k);
                } else {
                    end = verses.get(k);
                }
            }
            if (start > 0) {
                if (end <= start) {
                    ranges.add(String.valueOf(start));
                } else {
                    ranges.add(start + "-" + end);
                }
            }
            verseText = "";
            for (int k = 0; k < ranges.size(); k++) {
                if (k == 0) {
                    verseText = verseText + ranges.get(k);
                } else {
                    verseText = verseText + "," + ranges.get(k);
                }
            }
        } else {
            // A single verse is written as it is.
            verseText = String.valueOf(verses.get(0));
        }
        // Removing an equal entry first keeps each record once per day and moves it to the front.
        todayRecords.remove(bibleId + "#" + bookId + "#" + chapter + "#" + verseText);
        todayRecords.add(0, bibleId + "#" + bookId + "#" + chapter + "#" + verseText);
        readRecordMap.put(DateStampUtils.dayTime(), todayRecords);
        PersonPre.saveReadRecordList(gson.toJson(readRecordMap));
    }

    /**
     * Finds the chapter's list position with mode '1', makes that chapter currentVerses, scrolls
     * it to the top, rebuilds the record strip and refreshes ideas when they are shown. A verse of
     * 1 or more is then scrolled into place and matched by its key; otherwise the pressed verse is
     * cleared.
     */
    public final void locateVerse(int bookId, int chapter, int verseIndex) {
        int itemPosition = bibleReadDao.getPosition(PersonPre.getReadingBibleId(),
                String.valueOf(bookId), String.valueOf(chapter), "1");
        currentVerses = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), itemPosition);
        layoutManager.scrollToPositionWithOffset(itemPosition, 0);
        refreshIdeaRecords();
        if (!PersonPre.isReadEasyMode() && PersonPre.isIdeaShow()) {
            if (PersonPre.isIdeaScroll() && !ideaListHidden) {
                loadChapterIdeas(itemPosition);
            } else {
                refreshIdeaNum(itemPosition);
            }
        }

        // The key has buildIdeaKey's 'translation&book&chapter&verse' layout, matching the tags
        // scrollToVerse looks for.
        String showKey = buildIdeaKey(verseIndex, chapter, bookId, PersonPre.getReadingBibleId());
        if (verseIndex >= 1) {
            // Delayed 200 ms so the chapter row scrolled to above can be found at the top of the
            // list when scrollToVerse measures the verse inside it.
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToVerse(itemPosition, verseIndex, showKey);
                }
            }, 200L);
        } else {
            mainReadAdapter.setPressedKey("");
        }
    }




    /**
     * Uses reflection to read XDrawerLayout's mLeftDragger and mRightDragger ViewDragHelpers and
     * raise each one's mEdgeSize to at least 200 dp, so a drawer can be pulled from well inside
     * the screen edge. A missing field or denied access is printed and leaves the rest unchanged;
     * the right side is only reached after the left succeeds.
     */
    public final void widenDrawerEdges(final XDrawerLayout drawerLayout, float fraction) {
        try {
            Field mLeftDraggerField = drawerLayout.getClass().getDeclaredField("mLeftDragger");
            if (mLeftDraggerField == null)
                return;
            mLeftDraggerField.setAccessible(true);
            ViewDragHelper mLeftDragger = (ViewDragHelper) mLeftDraggerField.get(drawerLayout);
            Field mEdgeSizeField = mLeftDragger.getClass().getDeclaredField("mEdgeSize");
            mEdgeSizeField.setAccessible(true);
            int mEdgeSize = mEdgeSizeField.getInt(mLeftDragger);
            mEdgeSizeField.setInt(mLeftDragger, Math.max(mEdgeSize, DensityUtil.dip2px(200)));




            Field mRightDraggerField = drawerLayout.getClass().getDeclaredField("mRightDragger");
            if (mRightDraggerField == null)
                return;
            mRightDraggerField.setAccessible(true);
            ViewDragHelper mRightDragger = (ViewDragHelper) mRightDraggerField.get(drawerLayout);

            Field mEdgeSizeField2 = mRightDragger.getClass().getDeclaredField("mEdgeSize");
            mEdgeSizeField2.setAccessible(true);
            int mEdgeSize2 = mEdgeSizeField2.getInt(mRightDragger);
            mEdgeSizeField2.setInt(mRightDragger, Math.max(mEdgeSize2, DensityUtil.dip2px(200)));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds immersive-sticky flags that lay content out behind both bars, adding light status bar
     * icons only in the light theme. Without the status bar the FULLSCREEN flag is added, and
     * without navigation the navigation bar is hidden too. Both bars are made transparent
     * afterwards.
     */
    public void applyFullScreenFlags(boolean showStatusBar, boolean showNavigation) {
        int uiVisibility = PersonPre.getDark() ? (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE) : (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        if (!showStatusBar) {
            uiVisibility = uiVisibility | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (!showNavigation) {
            uiVisibility = uiVisibility | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiVisibility);
        setSystemBarColor(Color.TRANSPARENT);
    }

    /**
     * Replaces bibleList with the installed translations from BibleTranslateDataTools and hands
     * the same list to translateAdapter. showBookName takes the reading translation's abbreviation
     * and keeps its old text when that translation is not in the list.
     */
    public final void refreshBibleList() {
        bibleList.clear();
        List<BibleV2ItemDto> versionBean = new BibleTranslateDataTools().getTranslationBibles();
        bibleList = versionBean;
        translateAdapter.setData(versionBean);
        for (BibleV2ItemDto model : bibleList) {
            if (model.getId().equals(PersonPre.getReadingBibleId())) {
                showBookName.setText(model.getAbbr());
            }
        }
    }


    /**
     * Uploads the labels for the logged-in user; the reply is not used, so the local labels stay
     * whatever the outcome.
     */
    public final void uploadLabels(List<LabelDto> labelDtos) {
        UserHttpHelper.getInstace(this).addLabelList(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(labelDtos),
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {

                    }

                    @Override
                    public void onResultSuccess(Object o, CommonResponse listCallBack) {

                    }

                    @Override
                    public void onResultFail(Object o, CommonResponse listCallBack) {

                    }
                });
    }

    /**
     * Lets the window draw its own bar backgrounds and colours both bars; below API 21 it does
     * nothing.
     */
    public void setSystemBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setNavigationBarColor(color);
            getWindow().setStatusBarColor(color);
        }
    }


    /**
     * Counts stored cards for the chapter on any day by the prefix 'book%chapter%'; callers pass
     * the chapter first and the book second. The trailing '%' keeps chapter 3 from matching
     * chapter 30, so '43%3%' matches only '43%3%<day>' entries. With two such entries the numbered
     * label reads 2; with none the plain label is used.
     */
    public final String getDrawCardText(int position, int bookId) {
        int num = 0;
        for (String s : PersonalPre.getBibleCardList()) {
            if (s.startsWith(bookId + "%" + position + "%")) {
                num++;
            }
        }

        if (num > 0) {
            return getString(R.string.draw_card_num, num);
        } else {
            return getString(R.string.draw_card);
        }
    }

    /**
     * Builds a new catalog dialog for the current book on every call, listing its chapters from
     * BibleReadDao.getCatalogData. Tapping the title opens the full catalog, a verse inside a
     * chapter jumps there, and tapping outside the content or the close button dismisses it.
     */
    public final void showCatalogDialog() {
        alertDialog = new AlertDialog.Builder(this, R.style.home_dialog).create();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_catalog, null);
        SkinManager.getInstance().injectSkin(dialogView);
        TextView catalogTitle = dialogView.findViewById(R.id.cata_book_name);
        // Opens the full catalog for the current book's testament in the chosen style, under
        // lastClickTime's 1.5 s guard, logs page_catalog with from 3 and closes this dialog. A
        // style other than 0, 1 or 2 opens nothing but still logs and closes.
        catalogTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - accessLastClickTime(MainReadActivity.this) < 1500L) {
                    return;
                }
                int bookId = getCurrentVerses(MainReadActivity.this).getBid();
                int bookType = PersonPre.getHomeCatalogStyle();
                int bookTypeClick = 1;
                // 0 for Old Testament books, 1 for New Testament books
                int testament;
                if (bookId <= 39) {
                    testament = 0;
                } else {
                    testament = 1;
                }
                accessSetLastClickTime(MainReadActivity.this, System.currentTimeMillis());
                switch (bookType) {
                    case 0:
                        ZBCache.setShowFulu(true);
                        HomeCatalogClassicActivity.startCatalogWithType(MainReadActivity.this, PersonPre.getReadingBibleId(), testament);
                        break;
                    case 1:
                        bookTypeClick = 3;
                        HomeCatalogSingleHandActivity.launchWithBibleAndType(MainReadActivity.this, PersonPre.getReadingBibleId(), testament);
                        break;
                    case 2:
                        HomeCatalogTraditionalActivity.launchWithType(MainReadActivity.this,
                                PersonPre.getReadingBibleId(),
                                testament);
                        bookTypeClick = 2;
                        break;
                }
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.getBundle().putString("from", "3");
                firebaseUtils.getBundle().putString("style", bookTypeClick + "");
                firebaseUtils.doLogEvent("page_catalog");
                accessAlertDialog(MainReadActivity.this).dismiss();
            }
        });
        dialogView.findViewById(R.id.verse_show_container).setVisibility(View.VISIBLE);
        contentImage = dialogView.findViewById(R.id.verse_open);
        scrollView = dialogView.findViewById(R.id.out_scroll);
        ListView catalogList = dialogView.findViewById(R.id.catalog_list);
        CatalogBookDto catalogBookDto = bibleReadDao.getCatalogData(PersonPre.getReadingBibleId(), currentVerses.getBid());
        catalogChapterAdapter = new CatalogChapterAdapter(this, catalogBookDto.getChapters(), 74, currentVerses.getBid());
        catalogChapterAdapter.setVersesVisible(PersonPre.getHomeVersesVisible());
        catalogList.setAdapter(catalogChapterAdapter);
        catalogList.setDivider(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.back_gray_dark : R.drawable.line_color_light));
        catalogList.setDividerHeight(DensityUtil.dip2px(0.6f));
        catalogTitle.setText(currentVerses.getBn());
        contentImage.setSelected(PersonPre.getHomeVersesVisible());
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accessAlertDialog(MainReadActivity.this).dismiss();
            }
        });
        dialogView.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accessAlertDialog(MainReadActivity.this).dismiss();
            }
        });
        // Toggles verse numbers under the chapters and stores the choice for the next dialog.
        contentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PersonPre.getHomeVersesVisible()) {
                    contentImage.setSelected(false);
                    PersonPre.saveHomeVersesVisible(false);
                    getCatalogChapterAdapter(MainReadActivity.this).setVersesVisible(false);
                } else {
                    contentImage.setSelected(true);
                    PersonPre.saveHomeVersesVisible(true);
                    getCatalogChapterAdapter(MainReadActivity.this).setVersesVisible(true);
                }
            }
        });
        // Chapters are numbered by buildOffsetList(chapter count, hasSum): with hasSum 1 a
        // 50-entry book lists 0 to 49, with 0 it lists 1 to 50.
        catalogChapterAdapter.setList(buildOffsetList(catalogBookDto.getChapterCount(), catalogBookDto.getHasSum()));
        catalogChapterAdapter.setInClickListener(new CatalogChapterAdapter.ItemInClick() {
            // position is the chapter. Verse -2 marks verses 1 to 199 of it, saves them as the
            // single record range '1-199' and jumps to verse 1; any other verse is saved, made the
            // pressed verse and jumped to. The dialog closes either way.
            @Override
            public void onInnerItemClick(int position, int verse) {
                if (verse == -2) {
                    ArrayList<Integer> verseList = new ArrayList<>();
                    for (int i = 1; i < 200; i++) {
                        verseList.add(i);
                    }
                    Collections.sort(verseList);
                    accessMainReadAdapter(MainReadActivity.this).addMarkedVerses(getCurrentVerses(MainReadActivity.this).getBid(),
                            position, verseList);
                    accessLoadVerses(MainReadActivity.this, PersonPre.getReadingBibleId(),
                            getCurrentVerses(MainReadActivity.this).getBid(), position, verseList);
                    accessShowVerse(MainReadActivity.this, getCurrentVerses(MainReadActivity.this).getBid(),
                            position, verseList.get(0));
                } else {
                    accessLoadVerse(MainReadActivity.this, PersonPre.getReadingBibleId(),
                            getCurrentVerses(MainReadActivity.this).getBid(), position, verse);
                    accessMainReadAdapter(MainReadActivity.this).setPressedKey(getCurrentVerses(MainReadActivity.this).getBid() + "%" + position + "%" + verse);
                    accessShowVerse(MainReadActivity.this, getCurrentVerses(MainReadActivity.this).getBid(), position, verse);
                }
                accessAlertDialog(MainReadActivity.this).dismiss();
            }
        });
        catalogChapterAdapter.setOnClickListener(new CatalogChapterAdapter.ItemOnClick() {
            @Override
            public void onItemClick2(int position) {
                // A tap past the fifth chapter scrolls the dialog 300 ms later to (position - 2)
                // rows of 45 dp, e.g. chapter 10 to 360 dp, leaving two rows above it.
                if (position > 4) {
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getScrollView(MainReadActivity.this).scrollTo(0, DensityUtil.dip2px((position - 2) * 45));
                                }
                            });
                        }
                    }, 300L);
                }
            }
        });
        alertDialog.setView(dialogView);
        alertDialog.show();
        // Window settings are applied after show(): centred, 25 dp side padding, full width and
        // content height.
        Window dialogWindow = alertDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.getDecorView().setPadding(DensityUtil.dip2px(25), 0, DensityUtil.dip2px(25), 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * Picks the extend icon for darkMode as read in initWidget.
     */
    public final void refreshExtendButton() {
        if (darkMode) {
            addNewBook.setImageResource(R.drawable.extend_dark);
        } else {
            addNewBook.setImageResource(R.drawable.extend_light);
        }
    }

    /**
     * Position key of the last idea list load; postIdea and the 1044 result reset it to -1 before
     * reloading.
     */
    public int lastIdeaPosition = -1;

    public TextView extraTextView;

    public ImageView extraImageView;



    /**
     * Same switch as the translation strip's listener: missing .db files are refused, the place is
     * kept from the selection or the pressed key in the current chapter or else from the chapter's
     * position in the new translation, and ideas reload. It also shows the new abbreviation in
     * showBookName.
     */
    public final void showChangeBibleDialog(){
         changeBibleDialog =new ChageBibleDialog(this);
         changeBibleDialog.getAdd_bible().setText(getString(R.string.add_bible_book));
         changeBibleDialog.setChangeListener(new ChageBibleDialog.OnChangeListener() {
             @Override
             public void onChange(BibleV2ItemDto item) {

                 if (item.getId().equals(PersonPre.getReadingBibleId())) {
                     return;
                 }
                 if(getCurrentVerses(MainReadActivity.this) ==null){
                     return;
                 }
                //检查文件是否存在
                 File bibleFile =new File(DownloadUtils.downBook+"/"+item.getId()+".db");
                 int index =-1;
                 String newSelect ="";
                 if(!bibleFile.exists()){
                     showTipsId(R.string.this_bible_trans_has_delete);
                     return;
                 }

                 accessTranslateAdapter(MainReadActivity.this).notifyDataSetChanged();
                 PersonPre.saveReadingBibleId(item.getId());

                 if (!accessMainReadAdapter(MainReadActivity.this).getSelectedVerses().isEmpty()
                         && accessMainReadAdapter(MainReadActivity.this).getSelectedVerses().get(0).split("&")[1].equals(String.valueOf(getCurrentVerses(MainReadActivity.this).getBid()))
                         && accessMainReadAdapter(MainReadActivity.this).getSelectedVerses().get(0).split("&")[2].equals(String.valueOf(getCurrentVerses(MainReadActivity.this).getCid()))
                 ) {
                     newSelect =accessMainReadAdapter(MainReadActivity.this).getSelectedVerses().get(0);
                     //保留选中项
                 }else if(!TextUtils.isEmpty(accessMainReadAdapter(MainReadActivity.this).getPressedKey())
                         && accessMainReadAdapter(MainReadActivity.this).getPressedKey().split("%")[0].equals(String.valueOf(getCurrentVerses(MainReadActivity.this).getBid()))
                         && accessMainReadAdapter(MainReadActivity.this).getPressedKey().split("%")[1].equals(String.valueOf(getCurrentVerses(MainReadActivity.this).getCid()))){
                     newSelect ="id&"+accessMainReadAdapter(MainReadActivity.this).getPressedKey().replace("%","&");
                     //保留选中项
                 }else{
                     index = getBibleReadDao(MainReadActivity.this).getPosition(PersonPre.getReadingBibleId(), String.valueOf(getCurrentVerses(MainReadActivity.this).getBid()), String.valueOf(getCurrentVerses(MainReadActivity.this).getCid()), "2");
                 }
                 accessMainReadAdapter(MainReadActivity.this).onBibleChanged();
                 bibleTransName.setText(getBibleReadDao(MainReadActivity.this).getBibleName(accessMainReadAdapter(MainReadActivity.this).getBibleId()));

                 if(index!=-1) {
                     getLayoutManager(MainReadActivity.this).scrollToPositionWithOffset(index, 0);
                 }else{
                     if(newSelect.split("&").length>2){
                         accessShowVerse(MainReadActivity.this,Integer.parseInt(newSelect.split("&")[1]),Integer.parseInt(newSelect.split("&")[2]), Integer.parseInt(newSelect.split("&")[3]));
                     }
                 }
                 //重新加载 联想/解析
                 if(!PersonPre.isReadEasyMode() && PersonPre.isIdeaShow() ) {
                     if (PersonPre.isIdeaScroll() && !ideaListHidden) {
                         callScrollToVerse(MainReadActivity.this, getLayoutManager(MainReadActivity.this).findFirstVisibleItemPosition() - 1);
                     } else {
                         callSelectVerse(MainReadActivity.this, getLayoutManager(MainReadActivity.this).findFirstVisibleItemPosition() - 1);
                     }
                 }else{
                     ideaContainer.setVisibility(View.GONE);
                     ideaNum.setVisibility(View.GONE);
                 }
                 showBookName.setText(item.getAbbr());


             }
         });

         changeBibleDialog.show();
    }

    /**
     * Chapter 0 reads as the intro label only while intros are shown; otherwise chapter_name is
     * formatted with cid, including 0.
     */
    public final String getChapterTitle(int cid) {
        if (cid == 0 && PersonPre.getIntroVisible()) {
            return getString(R.string.introduce);
        } else {
            return getString(R.string.chapter_name, cid);
        }
    }

    /**
     * 显示经文链接列表
     *
     * @param bibleLinkEntity 经文链接
     */
    public void showBibleLinks(BibleLinkEntity bibleLinkEntity) {
        // Opens the bottom panel as a list of linked passages: clears the selection, points the
        // title at the full catalog, lists the entity's passages with BibleLinkAdapter and shows
        // the show-all button. The title tap uses the chosen catalog style and sets
        // catalogClicked, so the verses picked there return as a new link panel.
        clearIdeaPanel();
        dragTitle.setOnClickListener(v -> {
            int from = 1;
            // Marks the coming catalog result, request 1034, to be shown as links rather than
            // jumped to.
            catalogClicked = true;
            int homeCatalogStyle =PersonPre.getHomeCatalogStyle();
            switch (homeCatalogStyle){
                case  0:
                    ZBCache.setShowFulu(true);
                    from =1;
                    HomeCatalogClassicActivity.startCatalogWithFlag(bibleActivity, PersonPre.getReadingBibleId(),true);
                    break;
                case  1:
                    from =3;
                    HomeCatalogSingleHandActivity.launchWithBibleAndConfirm(bibleActivity,PersonPre.getReadingBibleId(),true);
                    break;
                case  2:
                    from =2;
                    HomeCatalogTraditionalActivity.launchWithConfirm(bibleActivity,PersonPre.getReadingBibleId(),true);
                    break;
                default:
                    break;
            }
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.getBundle().putString("from","3");
            firebaseUtils.getBundle().putString("style",from+"");
            firebaseUtils.doLogEvent("page_catalog");

        });
        dragLayout.setVisibility(View.VISIBLE);
        contentList.setVisibility(View.VISIBLE);
        fragmentLayout.setVisibility(View.GONE);
        // Links are read from the reading translation; a link inside the panel replaces it by
        // calling this method again, and an underline opens the dictionary.
        bibleLinkAdapter = new BibleLinkAdapter(mContext, PersonPre.getReadingBibleId(), bibleLinkEntity.getDtos());
        bibleLinkAdapter.setClickListener(new BibleUiTools.BibleClickListener() {
            @Override
            public void onVerseClick(BibleReadEntity bibleReadEntity, String s) {
            }

            @Override
            public void onVerseLongClick(BibleReadEntity bibleReadEntity, String s) {
            }

            @Override
            public void onUnderlineClick(UnderlineEntity underlineEntity) {
                callSaveUnderline(MainReadActivity.this, underlineEntity);

            }

            @Override
            public void onLinkClick(BibleLinkEntity bibleLinkEntity) {
                showBibleLinks(bibleLinkEntity);

            }
        });
        contentList.setAdapter(bibleLinkAdapter);
        contentList.setLayoutManager(new LinearLayoutManager(mContext));


        // The title drops '{{}}' markers and is cut to 19 characters plus '...', so a 25-character
        // title shows only its first 19.
        String title = bibleLinkEntity.getMsg().replace("{{}}", "");
        if (title.length() > 19) {
            dragTitle.setText(title.substring(0, 19) + "...");
        } else {
            dragTitle.setText(title);
        }
        dragShowAll.setText(getText(R.string.show_all));
        dragShowAll.setVisibility(View.VISIBLE);


    }



    /**
     * 刷新背景和经文文本字体
     */
    public final void refreshTheme() {
        // The light theme repaints the backgrounds and overlay bars; in both themes the reading
        // adapter rereads its settings and the strip adapters redraw.
        if (!PersonPre.getDark()) {
            readMainList.setBackgroundColor(PersonPre.getBibleBackColor());
            translateBar.setBackgroundColor(PersonPre.getBibleBackColor());
            Drawable gradientDrawable = new ColorDrawable(PersonPre.getBibleBackColor());
            gradientDrawable.setBounds(new Rect(20,20,20,20));
            bodyBg.setBackground(gradientDrawable);
            colorBarsOverVerses();
        }
        mainReadAdapter.refreshSettings();
        translateAdapter.notifyDataSetChanged();
        recordAdapter.notifyDataSetChanged();
        refreshExtendButton();

    }


    /**
     * Looks up the underlined text in the chosen dictionary in the bottom panel. With no
     * dictionary chosen, a dialog offers the dictionary resources; with one chosen but its .db
     * missing, the dialog also clears the choice before sending the user there. Otherwise the
     * panel shows the fragment titled with the dictionary's short name and searches the
     * underline's body.
     */
    public final void showDictionary(UnderlineEntity underlineEntity) {
        clearIdeaPanel();
        dragTitle.setOnClickListener(v -> {
            // The title holds the search engine name after dragShowAll swaps it in, so a tap then
            // opens the engine choice; otherwise it opens the dictionary resources. Either way the
            // panel closes.
            if (dragTitle.getText().equals(PersonPre.getSearchEngine())) {
                SearchEngineActivity.launch(mContext);
            } else {
                ResourceManageActivity.launch(mContext, false, 2);

            }
            dragLayout.setVisibility(View.GONE);

            dictionaryFragment.reset();

        });
        File id = new File(DownloadUtils.downDictionary+"/"+ PersonPre.getDictionaryRead()+".db");
        if(TextUtils.isEmpty(PersonPre.getDictionaryRead())){
            DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), (dialog, which) -> {
                ResourceManageActivity.launch(mContext, false, 2);
            });
        }else{
            if (!id.exists()) {
                //去下载字典
                DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), (dialog, which) -> {
                    PersonPre.saveDictionaryRead("");
                    ResourceManageActivity.launch(mContext, false, 2);
                });
            }else {
                dragLayout.setVisibility(View.VISIBLE);
                dragShowAll.setText(PersonPre.getSearchEngine());
                String dictionaryName = "";
                // A failed lookup leaves the title empty.
                try { dictionaryName = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin(); } catch (Exception e) { e.printStackTrace(); }
                dragTitle.setText(dictionaryName);
                contentList.setVisibility(View.GONE);
                fragmentLayout.setVisibility(View.VISIBLE);
                dictionaryFragment.search(underlineEntity.getBody());
            }
        }       
    }

    /**
     * Highlight toggle for logged-in users, where each selected key is prefixed with 'userId&'.
     * With the clear label the highlights are deleted locally and a delete request is sent.
     * Otherwise each key becomes a FavorDto, all sharing one timestamp, plus a LabelDto stored
     * locally, and the favourites are sent. Local changes and clearing the selection happen before
     * the request, and replies are not acted on.
     */
    public final void updateFavorites(){
        if (bibleDraw.getText().toString().equals(getString(R.string.clear))) {
            List<String> deleteList =new ArrayList<>();
            for(String key:mainReadAdapter.getSelectedVerses()){
                deleteList.add(PersonPre.getUserID()+"&"+key);
                highLightDao.deleteHigh(PersonPre.getUserID()+"&"+ key);
            }
            clearIdeaPanel();
            UserHttpHelper.getInstace(MainReadActivity.this).deleteFavor(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(deleteList),new BaseHttpCallBack<CommonResponse>(CommonResponse.class,MainReadActivity.this){
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object tag, CommonResponse result) {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onResultFail(Object tag, CommonResponse result) {

                }
            });
        } else {
            List<FavorDto> favorList =new ArrayList<>();
            // One timestamp for the whole batch of favourites; the local labels use the current
            // millisecond time instead.
            long unixStap = DateStampUtils.getUnixTimeByCalendar();
            for(String key:mainReadAdapter.getSelectedVerses()){
                FavorDto favorDto = new FavorDto(PersonPre.getUserID() + "&" + key, key.split("&")[0], bibleName, bibleReadDao.getBookName(PersonPre.getReadingBibleId(), key.split("&")[1]), unixStap);
                favorList.add(favorDto);
                LabelDto labelDto = new LabelDto(PersonPre.getUserID() + "&" + key, key.split("&")[0], bibleName, Integer.parseInt(key.split("&")[1]),bibleReadDao.getBookName(PersonPre.getReadingBibleId(), key.split("&")[1]), Integer.parseInt(key.split("&")[2]), Integer.parseInt(key.split("&")[3]), System.currentTimeMillis(), PersonPre.getUserID());
                highLightDao.addHigh(labelDto);
            }
            clearIdeaPanel();
            UserHttpHelper.getInstace(MainReadActivity.this).addFavorMore(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(favorList),new BaseHttpCallBack<CommonResponse>(CommonResponse.class,MainReadActivity.this){
                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultSuccess(Object tag, CommonResponse result) {

                }


            });

        }
    }

    /**
     * 图集
     *
     * @param BookName  书卷
     * @param chapterId 第几章
     */
    public final void showPhotos(int BookName, int chapterId) {
        // bookIndexMap under 'key_<book>_<chapter>' holds how many extra images the chapter has;
        // they are numbered from 1 and the chapter's main image is added last. With a count of 2
        // the viewer gets extra 1, extra 2, then the main image; without an entry only the main
        // image.
        String key = "key_" + BookName + "_" + chapterId;
        ArrayList<String> photoAll = new ArrayList<>();
        if ( bookIndexMap.containsKey(key)) {
            for (int i = 0; i < bookIndexMap.get(key); i++) {
                photoAll.add(NumSetUtils.getMoreImgUrl(BookName, chapterId, i+1));
                }
        }
        photoAll.add(NumSetUtils.getImgUrl(BookName, chapterId));
        PhotoShowActivity.launch(this,photoAll);

    }


    /**
     * Refreshes bibleName for the reading translation.
     */
    public final void loadBibleName() {
        bibleName =bibleReadDao.getBibleName(PersonPre.getReadingBibleId());
    }




    /**
     * Shows a bottom dialog with the given voices of one translation in a sticky-header grid,
     * reusing voiceSetAdapter. Grid taps go to onListItemClick with book and chapter, the confirm
     * button is hidden and cancel closes it. The grid height depends on the entry count and on
     * whether alto items were appended.
     */
    public final void showVoiceDialog(List<VoiceListItemDto> voiceList,int book,int chapter) {
        if (voiceSetAdapter == null) {
            voiceSetAdapter = new VoiceSetDialogAdapter(mContext);
        }
        alertDialog2 = new AlertDialog.Builder(AppManager.getAppManager().currentActivity(), R.style.voice_bottom_dialog).create();
        LayoutInflater infla = LayoutInflater.from(this);
        View view = infla.inflate(R.layout.dialog_contrast_choose_voice, null);
        SkinManager.getInstance().injectSkin(view);
        StickyGridHeadersGridView mListView = view.findViewById(R.id.voice_list);
        view.findViewById(R.id.confirm_button).setVisibility(View.GONE);

        mListView.setAdapter(voiceSetAdapter);
        // Passes book and chapter ahead of the grid index, the order onListItemClick expects.
        mListView.setOnItemClickListener((parent, view1, position, id) -> onListItemClick(book,chapter,parent, view1, position, id));

        // isInIso reads the first entry's iso, which relies on the caller's non-empty check; the
        // appended items are copies of that first entry with sorts 0 and 1, which onListItemClick
        // tells apart.
        if(JudgeUtils.isInIso(voiceList.get(0).getIso())){
            //补齐为双数，再追加两条中音播放项
            if(voiceList.size()%2==1){
               voiceList.add( new VoiceListItemDto());
            }
            VoiceListItemDto  voiceListItemDto =voiceList.isEmpty()?null:voiceList.get(0);
            for(int i=0;i<2;i++){
                if(voiceListItemDto!=null){
                    VoiceListItemDto newItem =new VoiceListItemDto(voiceListItemDto);
                    newItem.setSorts(i);
                    newItem.setAname(getString(R.string.alto_play));
                    voiceList.add(newItem);
                }
            }
        }
        voiceSetAdapter.setItems(voiceList);

        // The cap ends up three fifths of the shorter screen side in landscape and three quarters
        // of the longer side otherwise, since the next line triples it.
        int maxListHeight = orientation ==2? Math.min(DensityUtil.getScreenHeight(),DensityUtil.getScreenWidth())/5:Math.max(DensityUtil.getScreenHeight(),DensityUtil.getScreenWidth())/4;
        maxListHeight +=maxListHeight*2;
        // With alto items and more than two entries the grid gets size / 2 rows of 70 dp plus 60
        // dp, capped as above; e.g. 5 voices padded to 6 plus 2 alto give 8 / 2 * 70 + 60 = 340
        // dp. The other branches use fixed heights of 170 dp or 120 dp.
        if(voiceList.size()>2 && voiceList.get(voiceList.size()-1).getAname().equals(getString(R.string.alto_play))){
            int height2 =voiceList.size()/2*DensityUtil.dip2px(70f)+DensityUtil.dip2px(60f);
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.min(height2,maxListHeight));
            mLayoutParams.setMargins(DensityUtil.dip2px(10f) , 0, DensityUtil.dip2px(10f), 0);
            mListView.setLayoutParams(mLayoutParams);

        }else if(voiceList.size()==2 && voiceList.get(voiceList.size()-1).getAname().equals(getString(R.string.alto_play))){
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(170f));
            mLayoutParams.setMargins(DensityUtil.dip2px(10f) , 0, DensityUtil.dip2px(10f), 0);
            mListView.setLayoutParams(mLayoutParams);
        }else{
            LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(120f));
            mLayoutParams.setMargins(DensityUtil.dip2px(10f) , 0, DensityUtil.dip2px(10f), 0);
            mListView.setLayoutParams(mLayoutParams);
        }
        view.findViewById(R.id.cancel_button).setOnClickListener(view1 -> onDismissClick(view1));
        alertDialog2.setView(view);
        alertDialog2.show();

    }
    /**
     * Bottom layout for readDo, 74 dp high; onScrolled changes its bottom margin to 60 dp when the
     * bars hide and 90 dp when they return.
     */
    public FrameLayout.LayoutParams bottomLayoutParams;
    public boolean isScrolling;
    public ImageView iconImage;
    @ViewInject(R.id.img_drag_back)
    public ImageView dragBack;
    public int bookId;
    public int lastPosition;
    @ViewInject(R.id.drawer_container)
    public XDrawerLayout drawerContainer;
    public int lastChapterIndex = -1;
    public String pendingIdeaText = "";
    public int startVerse = -1;
    public int pendingChapter2 = -1;
    public String lastBookKey = "";

    // 生成从 1 - offset 到 count - offset 的连续整数
    public final List<Integer> buildOffsetList(int count, int offset) {
        List<Integer> list = new ArrayList<>();
        for (int i = 1 - offset; i <= count - offset; i++) {
            list.add(i);
        }
        return list;
    }

    public final void clearIdeaPanel() {
        mainReadAdapter.clearSelection();
        readDo.setVisibility(View.GONE);
    }

    public final void shareToTv(String shareUrl) {
        Map<String, Object> map = new HashMap<>();
        map.put("title", getString(R.string.share_to_tv));
        map.put("url", shareUrl);

        FlutterBoostRouteOptions options = new FlutterBoostRouteOptions.Builder()
                .pageName("shareToTvPage")
                .arguments(map)
                .build();

        FlutterBoost.instance().open(options);
    }

    public final void addReadingCard(int bookId, int cid) {
        long dayTime = DateStampUtils.dayTime();
        if (PersonalPre.getBibleCardList().contains(bookId + "%" + cid + "%" + dayTime)) {
            return;
        }
        UserHttpHelper.getInstace(this)
                .addCard(PersonPre.getUserID(), PersonPre.getUserToken(), PersonPre.getUserID() + String.valueOf(dayTime),
                        dayTime, bookId, cid, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                            @Override
                            public void onError(Throwable throwable, boolean b) {
                                super.onError(throwable, b);
                            }

                            @Override
                            public void onStarted() {
                                setShowProgress(false);
                                super.onStarted();
                            }

                            @Override
                            public void onResultFail(Object o, CommonResponse data) {
                                super.onResultFail(o, data);
                            }

                            @Override
                            public void onResultSuccess(Object o, CommonResponse data) {
                                if (data.getData() == 1) {
                                    PersonalPre.saveBibleCardLast(bookId + "%" + cid);
                                    PersonalPre.addBibleCard(bookId + "%" + cid + "%" + dayTime);
                                    cardTick.setVisibility(View.VISIBLE);
                                    drawCard.setText(getDrawCardText(getCurrentVerses(MainReadActivity.this).getCid(),
                                            getCurrentVerses(MainReadActivity.this).getBid()));
                                }
                                if (PersonPre.getCardToNext()) {
                                    int currentIndex = getLayoutManager(MainReadActivity.this).findFirstVisibleItemPosition();
                                    if (currentIndex >= accessMainReadAdapter(MainReadActivity.this).getChapterNum()) {
                                        return;
                                    }
                                    if (getBibleReadDao(MainReadActivity.this)
                                            .getPositionData(PersonPre.getReadingBibleId(), currentIndex).getCid() == 0) {
                                        //导言位置时多跳过一项
                                        currentIndex++;
                                    }
                                    getLayoutManager(MainReadActivity.this).scrollToPositionWithOffset(currentIndex + 1, 0);
                                }
                            }
                        });
    }

    //播放语音
    public void playVoice(VoiceListItemDto item, int boo, int cid) {
        //保存播放的语音ID
        PersonPre.saveReadingVoiceId(item.getId());
        playVoiceAt(item, boo, cid, -1L, -1);
    }

    // 标题为 "0" 时返回导言，否则原样返回
    public final String getIntroTitle(String aname) {
        return aname.equals("0") ? getString(R.string.introduce) : aname;
    }

    // 从指定位置播放语音，seekToMs 为 -1 时从头播放
    public void playVoiceAt(VoiceListItemDto item, int boo, int cid, long seekToMs, int copyMode) {
        //判断版本，是否下载成功
        if (item.getHasPeo() == 1 && (PersonPre.getVoiceDataVersion(item.getAid()) < item.getVersion() || !FileUtil.fileExit(DownloadUtils.downVoiceFollow + "/" + item.getAid() + ".db"))) {
            //去下载语音包
            downloadVoice(item, boo, cid);
            return;
        }

        //判断目录，是否下载成功
        if (!new File(DownloadUtils.cacheTextSave + "/" + item.getId() + "_catalog.json").exists() && item.getHasPeo() > 0) {
            //去下载语音目录
            downloadVoiceCatalog(item, boo, cid);
            return;
        }

        if (seekToMs == -1L) {
            if (item.getAname().equals(getString(R.string.alto_play))) {
                VoiceReadActivity.startVoiceReadWithTime(this, item, boo, cid, 0L, 2);
            } else {
                VoiceReadActivity.startVoiceRead(this, item, boo, cid);
            }
        } else {
            VoiceReadActivity.startVoiceReadWithTime(this, item, boo, cid, seekToMs, copyMode);
        }
        enterPendingLeftAnim();
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        bibleActivity = this;
        new FirebaseUtils(MainReadActivity.this).doLogEvent("page_read");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isMultiWindow = isInMultiWindowMode();
        }
        gson = new Gson();
        EventBus.getDefault().register(this);
        darkMode = PersonPre.getDark();
        bibleReadDao = new BibleReadDao();
        highLightDao = new HighLightDao();
        bibleBeatsDao = new BibleBeatsDao();

        judgeUtils = new JudgeUtils(MainReadActivity.this);
        startPosition = getIntent().getIntExtra(extraStartPositionKey, -1);
        startVerse = getIntent().getIntExtra(extraStartVerseKey, -1);
        if (getIntent().getIntegerArrayListExtra(extraStartVerses) != null) {
            selectedIndexes.addAll(getIntent().getIntegerArrayListExtra(extraStartVerses));
        }
        if (startPosition == -1) {
            startPosition = PersonPre.getReadRecord();
        }

        bottomLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(74)
        );
        bottomLayoutParams.gravity = Gravity.BOTTOM;
        setupDrawer();
        setupIdeaDialog();
        loadVoiceListCache();
        setupReadList();
        loadTopData();
        loadMovieAndImages();
        initTranslateList();
        refreshBibleList();
        bibleTransName.setText(bibleReadDao.getBibleName(PersonPre.getReadingBibleId()));
        initIdeaAvatarList();
        loadReadRecords();
        saveReadRecord(PersonPre.getReadingBibleId(), currentVerses.getBid(), currentVerses.getCid(), -1);
        refreshIdeaRecords();
        applyReadTheme();
        setupViews();
        applyTextStyle();
        hideLeft.setBackgroundResource(PersonPre.getDark() ? R.drawable.hide_dark : R.drawable.hide_light);
        hideRight.setBackgroundResource(PersonPre.getDark() ? R.drawable.hide_dark : R.drawable.hide_light);

        searchType.setText(PersonPre.getSearchEngine());

        superVodPlayerView.setPlayerViewCallback(this);

        superVodPlayerView.showSeepView(true);
        superVodPlayerView.showTopView(false);
        superVodPlayerView.upMoreViewText(bibleActivity.getString(R.string.more_video));

        TXCLog.setLevel(4);
        TPLogUtil.setLogPrintLevel(10);
        updatePlayerLayout();

        // 设置全屏模式下的监听器
        superVodPlayerView.setFullPlayerListener(new FullPlayerListener() {
            @Override
            public void hide() {
                MainReadActivity.this.timeHandler.removeCallbacksAndMessages(null);
            }

            @Override
            public void show(TextView chapterTitleView, TextView titleView, BatteryView batteryView) {
                MainReadActivity.this.timeText = chapterTitleView;
                MainReadActivity.this.batteryText = titleView;
                MainReadActivity.this.batteryView = batteryView;
                MainReadActivity.this.timeHandler.sendEmptyMessage(0);
            }
        });

        // 设置广播接收器
        batteryReceiver = new BatteryReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        if (Build.VERSION.SDK_INT >= 33) {//android 13
            registerReceiver(batteryReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(batteryReceiver, intentFilter);
        }

        refreshNavIcons();
    }

    public final void postIdea() {
        if (mainReadAdapter.getSelectedVerses().isEmpty()) {
            return;
        }
        int bookId = Integer.parseInt(mainReadAdapter.getSelectedVerses().get(0).split("&")[1]);
        int chapterId = Integer.parseInt(mainReadAdapter.getSelectedVerses().get(0).split("&")[2]);
        List<Integer> verseIds = new ArrayList<>();
        for (String verseKey : mainReadAdapter.getSelectedVerses()) {
            verseIds.add(Integer.parseInt(verseKey.split("&")[3]));
        }

        if (currentUser == null) {
            try {
                currentUser = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (currentUser.getGag() == 1) {
            showTipsId(R.string.sorry_you_gag);
            clearIdeaPanel();
            return;
        }
        FirebaseUtils firebaseUtils = new FirebaseUtils(bibleActivity);
        firebaseUtils.getBundle().putString("from", "2");
        firebaseUtils.doLogEvent("event_verse_thought_create");
        int audit = NumSetUtils.getAudit(ideaDialog.getIdeaText());
        UserHttpHelper.getInstace(this)
                .postIdea(PersonPre.getReadingBibleId(), bookId, chapterId, gson.toJson(verseIds),
                        PersonPre.getUserID(), PersonPre.getUserToken(), bibleReadDao.getBibleName(PersonPre.getReadingBibleId()),
                        bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(bookId)), ideaDialog.getIdeaText(),
                        currentUser.getNickName(), currentUser.getIcon(),
                        audit, PersonalPre.getIdentifyStatus() > 2 ? 1 : 0,
                        new BaseHttpCallBack<CommonResponse>(CommonResponse.class, MainReadActivity.this) {
                            @Override
                            public void onStarted() {
                                setShowProgress(false);
                                super.onStarted();
                            }

                            @Override
                            public void onResultSuccess(Object data1, CommonResponse commonResponse) {
                                PersonPre.saveLastTime(System.currentTimeMillis());
                                getCustomDialog(MainReadActivity.this).clearEdit();
                                getCustomDialog(MainReadActivity.this).dismiss();
                                if (PersonPre.isIdeaShow()) {
                                    lastIdeaPosition = -1;
                                    lastChapterIndex = -1;
                                    if (PersonPre.isIdeaScroll() && !ideaListHidden) {
                                        callScrollToVerse(MainReadActivity.this, getLayoutManager(MainReadActivity.this).findFirstVisibleItemPosition() - 1);
                                    } else {
                                        callSelectVerse(MainReadActivity.this, getLayoutManager(MainReadActivity.this).findFirstVisibleItemPosition() - 1);
                                    }
                                }
                                if (audit == 1) {
                                    showTipsText(getString(R.string.idea_post_success));
                                } else {
                                    //NO  audit
                                    showTipsText(getString(R.string.idea_post_success_no_audit));
                                }
                                callHideDrawer(MainReadActivity.this);
                            }
                        });

    }

    public final void scrollToVerse(int chapterIndex, int verseIndex, String verseIndexTag) {
        if (verseIndex < 0) {
            return;
        }
        if (PersonPre.getReadMode()) {
            return;
        }
        if (readMainList.findChildViewUnder(0.0F, 0.0F) instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) readMainList.findChildViewUnder(0.0F, 0.0F);
            if (linearLayout == null) {
                return;
            }
            LinearLayout verseLine = linearLayout.findViewById(R.id.text_ver_line);
            View highLightView = null;
            for (int i = 0; i < verseLine.getChildCount(); i++) {
                if (String.valueOf(verseLine.getChildAt(i).getTag()).equals(verseIndexTag)) {
                    highLightView = verseLine.getChildAt(i);
                }
            }
            if (highLightView != null) {
                try {
                    int offset = (int) highLightView.getY();
                    layoutManager.scrollToPositionWithOffset(chapterIndex, -offset);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mainReadAdapter.notifyDataSetChanged();
        }
    }

    public final String buildIdeaKey(int verseId, int chapterId, int bookId, String bibleId) {
        return bibleId + "&" + bookId + "&" + chapterId + "&" + verseId;
    }

    public final void refreshIdeaNum(int cid) {
        ideaContainer.setVisibility(View.GONE);
        ideaNum.setVisibility(View.VISIBLE);
        if (lastBookKey.equals(PersonPre.getReadingBibleId()) && cid == lastChapterIndex) {
            return;
        }
        ideaNum.setText(getString(R.string.write_idea));
        UserHttpHelper.getInstace(this).ideaNum(PersonPre.getReadingBibleId(), currentVerses.getBid(), currentVerses.getCid(),
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, MainReadActivity.this) {
                    @Override
                    public void onStarted() {
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {

                    }

                    @Override
                    public void onResultFail(Object o, CommonResponse responseDto) {
                        ideaNum.setText(getString(R.string.write_idea));
                    }

                    @Override
                    public void onResultSuccess(Object data1, CommonResponse responseDto) {
                        lastBookKey = PersonPre.getReadingBibleId();
                        lastChapterIndex = cid;
                        if (responseDto.getData() == 0) {
                            ideaNum.setText(getString(R.string.write_idea));
                        } else {
                            ideaNum.setText(getString(R.string.idea_num, responseDto.getData()));
                        }

                    }
                });
    }

    public final void loadMovieAndImages() {
        UserHttpHelper.getInstace(this).getMovieAndImg(PersonPre.getImageVideoVersion(), new BaseHttpCallBack<VideoImgResponse>(VideoImgResponse.class, MainReadActivity.this) {
            @Override
            public void onStarted() {
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onResultFail(Object o, VideoImgResponse data) {

            }

            @Override
            public void onResultSuccess(Object data1, VideoImgResponse data) {
                if (data.getData().getVersion() > PersonPre.getImageVideoVersion()) {
                    PersonPre.saveImageVideoVersion(data.getData().getVersion());
                    PersonPre.saveTopVideoNoList(data.getData().getMovies());
                    PersonPre.saveTopImageNoList(data.getData().getImages());
                    PersonPre.saveVideoInfo(data.getData().getMoviesInfo());
                    PersonPre.saveImageInfos(data.getData().getImagesInfo());
                    callRefreshTopBar(MainReadActivity.this);
                    //刷新阅读列表
                    accessMainReadAdapter(MainReadActivity.this).notifyDataSetChanged();

                }
            }
        });
    }

    public final void refreshIdeaRecords() {
        List<String> ideas = new ArrayList<>();
        if (!readRecordMap.isEmpty()) {
            for (long key : readRecordMap.keySet()) {
                for (String record : readRecordMap.get(key)) {
                    String[] parts = record.split("#");
                    if (parts[0].equals(PersonPre.getReadingBibleId())) {
                        ideas.add(record);
                    }
                }
                // 最多取15条
                if (ideas.size() > 15) {
                    break;
                }
            }
        }
        if (ideas.size() > 15) {
            recordAdapter.setData(ideas.subList(0, 15));
        } else {
            recordAdapter.setData(ideas);
        }
        translateList.scrollToPosition(0);
    }
    private static final String VIP_BIBLE_GOAL_ID = "BIBLE_VIPBIBLE_GOAL_ID";
    private static final String VIP_BIBLE_BOOK_ID = "BIBLE_VIPhome_book_result_id";
    private static final String VIP_BIBLE_CHAPTER_ID = "BIBLE_VIPhome_chapter_result_id";
    private static final String VIP_BIBLE_VERSE_ID = "BIBLE_VIPhome_verse_result_id";
    private static final String BACK_BOOK_ID = "BIBLE_VIPBACK_BOOK_ID";
    private static final String BACK_CHAPTER_ID = "BIBLE_VIPBACK_CHAPTER_ID";
    private static final String BACK_VERSE_ID = "BIBLE_VIPBACK_VERSE_ID";
    private static final String EXTRA_BOOK = "extra_book";

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1008:
                if (resultCode == 2009) {
                    refreshBibleList();
                    boolean has = false;
                    for (int i = 0; i < bibleList.size(); i++) {
                        if (bibleList.get(i).getId().equals(PersonPre.getReadingBibleId()))
                            has = true;
                    }
                    if (!has) {
                        PersonPre.saveReadingBibleId(bibleList.get(0).getId());
                    }
                    mainReadAdapter.onBibleChanged();
                    bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                    changeBibleDialog.initTransData();
                } else if (resultCode == 2028) {
                    refreshBibleList();
                    PersonPre.saveReadingBibleId(data.getStringExtra(EXTRA_BOOK));
                    mainReadAdapter.onBibleChanged();
                    bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                    changeBibleDialog.initTransData();
                    changeBibleDialog.dismiss();
                } else {
                    if (!PersonPre.getTransList().equals(gson.toJson(bibleList))) {
                        refreshBibleList();
                        boolean has = false;
                        for (int i = 0; i < bibleList.size(); i++) {
                            if (bibleList.get(i).getId().equals(PersonPre.getReadingBibleId()))
                                has = true;
                        }
                        if (!has) {
                            PersonPre.saveReadingBibleId(bibleList.get(0).getId());
                        }
                        mainReadAdapter.onBibleChanged();
                        bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                        changeBibleDialog.initTransData();
                    }
                }
                break;
            case 1010:
                // Several verses come back (through the chapter preview) as result 2014 under the
                // catalog's keys, which the catalog's branch reads.
                if (resultCode == 2014) {
                    onActivityResult(1034, resultCode, data);
                    break;
                }
                if (data != null) {
                    PersonPre.saveReadingBibleId(data.getStringExtra(VIP_BIBLE_GOAL_ID));
                    translateAdapter.notifyDataSetChanged();
                    mainReadAdapter.onBibleChanged();
                    bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                    bookId = data.getIntExtra(BACK_BOOK_ID, -1);
                    chapterId = data.getIntExtra(BACK_CHAPTER_ID, -1);
                    saveReadRecord(PersonPre.getReadingBibleId(), bookId, chapterId, data.getIntExtra(BACK_VERSE_ID, -1));
                    locateVerse(bookId, chapterId, data.getIntExtra(BACK_VERSE_ID, -1));
                    mainReadAdapter.setPressedKey(bookId + "%" + chapterId + "%" + data.getIntExtra(BACK_VERSE_ID, -1));
                }
                break;
            case 1015:
                if (data != null) {
                    if (resultCode == RESULT_OK) {
                        if (!mainReadAdapter.getBibleId().equals(data.getStringExtra(VIP_BIBLE_GOAL_ID))) {
                            PersonPre.saveReadingBibleId(data.getStringExtra(VIP_BIBLE_GOAL_ID));
                            mainReadAdapter.onBibleChanged();
                            bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                        }
                        bookId = data.getIntExtra(BACK_BOOK_ID, -1);
                        chapterId = data.getIntExtra(BACK_CHAPTER_ID, -1);
                        saveReadRecord(PersonPre.getReadingBibleId(), bookId, chapterId, data.getIntExtra(BACK_VERSE_ID, -1));
                        locateVerse(bookId, chapterId, data.getIntExtra(BACK_VERSE_ID, -1));
                    } else if (resultCode == 2012) {
                        if (!mainReadAdapter.getBibleId().equals(data.getStringExtra(VIP_BIBLE_GOAL_ID))) {
                            PersonPre.saveReadingBibleId(data.getStringExtra(VIP_BIBLE_GOAL_ID));
                            mainReadAdapter.onBibleChanged();
                            bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                        }
                        bookId = data.getIntExtra(BACK_BOOK_ID, -1);
                        chapterId = data.getIntExtra(BACK_CHAPTER_ID, -1);
                        String verseId = data.getStringExtra(BACK_VERSE_ID);
                        // verses come as text such as "3-5,8"
                        if ((verseId.contains("-") && !verseId.equals("-1")) || verseId.contains(",")) {
                            ArrayList<Integer> list = new ArrayList<>();
                            String[] verseList = verseId.split(",");
                            for (int i = 0; i < verseList.length; i++) {
                                if (verseList[i].contains("-")) {
                                    for (int j = Integer.parseInt(verseList[i].split("-")[0]);
                                         j <= Integer.parseInt(verseList[i].split("-")[1]); j++) {
                                        list.add(j);
                                    }
                                } else {
                                    list.add(Integer.parseInt(verseList[i]));
                                }
                            }
                            Collections.sort(list);
                            mainReadAdapter.addMarkedVerses(bookId, chapterId, list);
                            saveReadRecord(PersonPre.getReadingBibleId(), bookId, chapterId, list);
                            locateVerse(bookId, chapterId, list.get(0));
                        } else {
                            saveReadRecord(PersonPre.getReadingBibleId(), bookId, chapterId, Integer.parseInt(verseId));
                            locateVerse(bookId, chapterId, Integer.parseInt(verseId));
                        }
                    }
                }
                break;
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
            case 1020:
                if (data != null) {
                    if (!mainReadAdapter.getBibleId().equals(data.getStringExtra(VIP_BIBLE_GOAL_ID))) {
                        PersonPre.saveReadingBibleId(data.getStringExtra(VIP_BIBLE_GOAL_ID));
                        mainReadAdapter.onBibleChanged();
                        bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                    }
                    bookId = data.getIntExtra(BACK_BOOK_ID, -1);
                    chapterId = data.getIntExtra(BACK_CHAPTER_ID, -1);
                    int verseId = data.getIntExtra(BACK_VERSE_ID, -1);
                    saveReadRecord(PersonPre.getReadingBibleId(), bookId, chapterId, verseId);
                    locateVerse(bookId, chapterId, verseId);
                }
                break;
            case 1030:
                layoutManager.scrollToPositionWithOffset(PersonPre.getReadRecord(), 0);
                mainReadAdapter.notifyDataSetChanged();
                if (!TextUtils.isEmpty(PersonPre.getReadRecordList())) {
                    readRecordMap.clear();
                    Map<Long, List<String>> map = gson.fromJson(PersonPre.getReadRecordList(), mapType);
                    readRecordMap.putAll(map);
                }
                refreshIdeaRecords();
                break;
            case 1034:
                if (catalogClicked) {
                    catalogClicked = false;
                    try {
                        String goalId = data.getStringExtra(VIP_BIBLE_GOAL_ID);
                        if (!PersonPre.getReadingBibleId().equals(goalId))
                            ZBCache.setGoalId(goalId);
                        else {
                            ZBCache.setGoalId(PersonPre.getReadingBibleId());
                        }
                        String result_data = data.getStringExtra(
                                "BIBLE_VIPhome_book_result_list");
                        List<BibleGetContentDto> bibleGetContentDtos = new ArrayList<>();
                        BibleLinkEntity linkEntity = new BibleLinkEntity();
                        if (!TextUtils.isEmpty(result_data)) {
                            List<CommonChooseDto> dataList = Tools.getJson2ArrayList(result_data,
                                    new TypeToken<List<CommonChooseDto>>() {
                                    }.getType());
                            for (CommonChooseDto dto : dataList) {
                                BibleGetContentDto dto1 = Tools.doChooseDtoToBibleDto(dto);
                                String result = Tools.doChooseDtoToResult(dto);
                                String bookName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), "" + dto.getBid());
                                linkEntity.setMsg(Tools.getChooseMsg(linkEntity.getMsg(), result, bookName, dto));
                                bibleGetContentDtos.add(dto1);
                            }
                        } else {
                            int bookId = data.getIntExtra(VIP_BIBLE_BOOK_ID, -1);
                            int chapterId = data.getIntExtra(VIP_BIBLE_CHAPTER_ID, -1);
                            List<Integer> verse = data.getIntegerArrayListExtra(VIP_BIBLE_VERSE_ID);

                            BibleGetContentDto dto = new BibleGetContentDto();
                            dto.setB(bookId);
                            dto.setC(chapterId);
                            Collections.sort(verse);
                            // consecutive verses are joined into ranges, e.g. "1-3,5"
                            String result = "";
                            int state = 0;
                            for (int i = 0; i < verse.size(); i++) {
                                if (i == verse.size() - 1) {
                                    state = 2;
                                }
                                if (state == 0) {
                                    if (verse.get(i + 1) == verse.get(i) + 1) {
                                        result += Integer.toString(verse.get(i));
                                        result += "-";
                                        state = 1;
                                    } else {
                                        result += Integer.toString(verse.get(i));
                                        result += ",";
                                    }
                                } else if (state == 1) {
                                    if (verse.get(i + 1) != verse.get(i) + 1) {
                                        result += Integer.toString(verse.get(i));
                                        result += ",";
                                        state = 0;
                                    }
                                } else {
                                    result += Integer.toString(verse.get(i));
                                }
                            }
                            String vStr = gson.toJson(verse);
                            if ("[-1]".equals(vStr)) {
                                dto.setV("0");
                            } else {
                                dto.setV(vStr);
                            }
                            bibleGetContentDtos.add(dto);
                            String bookName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), "" + bookId);
                            if (TextUtils.isEmpty(result))
                                linkEntity.setMsg(bookName + chapterId);
                            else
                                linkEntity.setMsg(bookName + chapterId + ":" + result);
                        }
                        linkEntity.setDtos(bibleGetContentDtos);
                        showBibleLinks(linkEntity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    catalogClicked = false;
                    if (resultCode == 2007) {
                        String goalId = PersonPre.getReadingBibleId();
                        if (data != null) goalId = data.getStringExtra(VIP_BIBLE_GOAL_ID);
                        switch (PersonPre.getHomeCatalogStyle()) {
                            case 0:
                                ZBCache.setShowFulu(true);
                                HomeCatalogClassicActivity.startCatalog(this, goalId);
                                break;
                            case 1:
                                HomeCatalogSingleHandActivity.launchWithBible(this, goalId);
                                break;
                            case 2:
                                HomeCatalogTraditionalActivity.launch(this, goalId);
                                break;
                        }
                    } else if (resultCode == -1 || resultCode == 2014) {
                        if (data != null) {
                            String goalId = data.getStringExtra(VIP_BIBLE_GOAL_ID);
                            bookId = data.getIntExtra(VIP_BIBLE_BOOK_ID, -1);
                            chapterId = data.getIntExtra(VIP_BIBLE_CHAPTER_ID, -1);

                            ArrayList<Integer> verse = data.getIntegerArrayListExtra(VIP_BIBLE_VERSE_ID);
                            if (verse == null) verse = new ArrayList<>();
                            if (verse.isEmpty()) verse.add(-1);

                            if (!mainReadAdapter.getBibleId().equals(goalId)) {
                                PersonPre.saveReadingBibleId(goalId);
                                mainReadAdapter.onBibleChanged();
                                bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                                refreshBibleList();
                            }

                            if (verse.size() == 1) {
                                locateVerse(bookId, chapterId, verse.get(0));
                                saveReadRecord(goalId, bookId, chapterId, verse.get(0));
                                mainReadAdapter.setPressedKey(bookId + "%" + chapterId + "%" + verse.get(0));
                            } else {
                                Collections.sort(verse);
                                mainReadAdapter.addMarkedVerses(bookId, chapterId, verse);
                                saveReadRecord(PersonPre.getReadingBibleId(), bookId, chapterId, verse);
                                locateVerse(bookId, chapterId, verse.get(0));
                            }
                        } else if (!mainReadAdapter.getBibleId().equals(PersonPre.getReadingBibleId())) {
                            mainReadAdapter.onBibleChanged();
                            bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                        }
                    }
                }
                break;
            case 1044:
                if (resultCode == 2001) {
                    setResult(2022);
                    finish();
                } else {
                    lastChapterIndex = -1;
                    lastIdeaPosition = -1;
                    if (PersonPre.isReadEasyMode()) break;
                    if (!PersonPre.isIdeaShow()) break;
                    if (PersonPre.isIdeaScroll() && !ideaListHidden) {
                        loadChapterIdeas(layoutManager.findFirstVisibleItemPosition() - 1);
                    } else {
                        refreshIdeaNum(layoutManager.findFirstVisibleItemPosition() - 1);
                    }
                }
                break;
            case 1046:
                if (data != null) {
                    bookId = data.getIntExtra(VIP_BIBLE_BOOK_ID, -1);
                    chapterId = data.getIntExtra(VIP_BIBLE_CHAPTER_ID, -1);
                    ArrayList<Integer> verseList = data.getIntegerArrayListExtra(VIP_BIBLE_VERSE_ID);
                    if (verseList == null) verseList = new ArrayList<>();
                    if (verseList.isEmpty()) verseList.add(-1);
                    Collections.sort(verseList);
                    if (verseList.size() == 1) {
                        mainReadAdapter.setPressedKey(bookId + "%" + chapterId + "%" + verseList.get(0));
                        saveReadRecord(PersonPre.getReadingBibleId(), bookId, chapterId, verseList.get(0));
                        locateVerse(bookId, chapterId, verseList.get(0));
                    } else {
                        mainReadAdapter.addMarkedVerses(bookId, chapterId, verseList);
                        saveReadRecord(PersonPre.getReadingBibleId(), bookId, chapterId, verseList);
                        locateVerse(bookId, chapterId, verseList.get(0));
                    }
                }
                break;
            case 1076:
                if (!PersonPre.getTransList().equals(gson.toJson(bibleList))) {
                    refreshBibleList();
                    boolean has = false;
                    for (int i = 0; i < bibleList.size(); i++) {
                        if (bibleList.get(i).getId().equals(PersonPre.getReadingBibleId()))
                            has = true;
                    }
                    if (!has) {
                        PersonPre.saveReadingBibleId(bibleList.get(0).getId());
                    }
                    mainReadAdapter.onBibleChanged();
                    bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                }
                break;
            case 1080:
                if (resultCode == 2030) {
                    searchType.setText(PersonPre.getSearchEngine());
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving fullscreen and hiding the search view both consume the back press.
        if (superVodPlayerView.getPlayerMode() == SuperPlayerDef.PlayerMode.FULLSCREEN) {
            superVodPlayerView.switchPlayMode(SuperPlayerDef.PlayerMode.WINDOW);
            return;
        } else if (searchViewShow.getVisibility() == View.VISIBLE) {
            searchViewShow.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClickSmallReturnBtn() {
        superVodPlayerView.setVisibility(View.GONE);
        superVodPlayerView.onPause();
        superVodPlayerView.resetPlayer();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        orientation = newConfig.orientation;
        if (mainReadAdapter != null)
            mainReadAdapter.setLayoutType(orientation);
        updatePlayerLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        timeHandler.removeCallbacksAndMessages(null);
        superVodPlayerView.resetPlayer();
        if (playerView != null) playerView.resetPlayer();
        unregisterReceiver(batteryReceiver);
    }
    @ViewInject(R.id.slide_img)
    public ImageView slideImage;
    public ChageBibleDialog chageBibleDialog;
    public BaseBibleActivity activity;
    @ViewInject(R.id.img_change)
    public ImageView changeStyle;
    public String currentKey = "";
    public boolean requestAllow = false;
    public int pendingChapter;
    public int chapterIndex = 0;
    public int verseIndex = -1;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //音量键控制上下翻页
        if(PersonPre.getPagingVolume()){
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP: //keyCode 的值:24
                    readMainList.scrollBy(0, -(DensityUtil.getScreenHeight() - DensityUtil.dip2px(78) - 100 - ImmerseModeUtils.getStatusBarHeight(this)-DensityUtil.dip2px(60)));
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN: //keyCode 的值:25
                    readMainList.scrollBy(0, DensityUtil.getScreenHeight() - DensityUtil.dip2px(78) - 100 - ImmerseModeUtils.getStatusBarHeight(this)-DensityUtil.dip2px(60));
                    break;
                default:
                    break;
            }
            if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN||keyCode==KeyEvent.KEYCODE_VOLUME_UP){
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        requestAllow = false;
        if (readDo != null && readDo.getVisibility() == View.VISIBLE) {
            clearIdeaPanel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().post(new MessageEvent("main_read_show_float"));
        requestAllow = true;
        changeStyle.setImageResource(PersonPre.getDark() ? R.mipmap.wd_nav_bible_catalog_choose_dark : UIUtils.getMipId(this, "wd_nav_bible_catalog_choose_" + PersonPre.getStyleColor()));
    }

    @Override
    public void onShareToTv() {
        shareToTv(superVodPlayerView.getmCurrentSuperPlayerModel().url);
    }


    @Override
    public void onStartFullScreenPlay() {
        superVodPlayerView.setVisibility(View.VISIBLE);
        drawerContainer.setVisibility(View.GONE);
        viewTop.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                resetVideoLayoutParams();
            }
        }, 200);
    }

    @Override
    public void onStop() {
        super.onStop();
        superVodPlayerView.onPause();
        if (playerView != null)
            playerView.onPause();
    }

    @Override
    public void onStopFullScreenPlay() {
        viewTop.setVisibility(View.VISIBLE);
        drawerContainer.setVisibility(View.VISIBLE);
        if (catalogClicked) {
            superVodPlayerView.setVisibility(View.GONE);
            superVodPlayerView.onPause();
            playerView.switchPlayMode(SuperPlayerDef.PlayerMode.WINDOW);
            playerView.setStartTime(superVodPlayerView.getProgress());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playerView.play2();
                }
            }, 400);
            playerView.onSpeedChange(superVodPlayerView.getPlayerspeed());
            superVodPlayerView.resetPlayer();
        }
        catalogClicked = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                applyFullScreenFlags(true, false);
            }
        }, 200);
        updatePlayerLayout();
    }

    public final void loadChapterIdeas(final int position) {
        if (!ideaList.isEmpty()) {
            ideaNum.setVisibility(View.GONE);
        }
        if (!lastBookKey.equals(PersonPre.getReadingBibleId()) || position != lastIdeaPosition) {
            UserHttpHelper.getInstace(this).getChapterIdea(PersonPre.getReadingBibleId(), currentVerses.getBid(), currentVerses.getCid(), 0, 15, new BaseHttpCallBack<IdeaResponse>(IdeaResponse.class, this) {
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ideaNum.setText(getString(R.string.write_idea));
                    ideaNum.setVisibility(View.VISIBLE);
                    getIdeaAvatarAdapter(MainReadActivity.this).setSelectedPosition(-1);
                    getIdeaAvatarAdapter(MainReadActivity.this).setSelectedId(-1L);
                    getIdeaAvatarAdapter(MainReadActivity.this).clear();
                    ideaContainer.setVisibility(View.GONE);
                }

                @Override
                public void onStarted() {
                    setShowProgress(false);
                    super.onStarted();
                }

                @Override
                public void onResultFail(Object data, IdeaResponse baseResp) {
                    ideaNum.setText(getString(R.string.write_idea));
                    ideaNum.setVisibility(View.VISIBLE);
                    getIdeaAvatarAdapter(MainReadActivity.this).setSelectedPosition(-1);
                    getIdeaAvatarAdapter(MainReadActivity.this).setSelectedId(-1L);
                    getIdeaAvatarAdapter(MainReadActivity.this).clear();
                    ideaContainer.setVisibility(View.GONE);
                }

                @Override
                public void onResultSuccess(Object data, IdeaResponse baseResp) {
                    lastBookKey = PersonPre.getReadingBibleId();
                    lastIdeaPosition = position;
                    lastIdeaPosition = position;
                    if (!getIdeaList(MainReadActivity.this).isEmpty()) {
                        getIdeaList(MainReadActivity.this).clear();
                    }
                    if (baseResp.getData() != null && !baseResp.getData().getContent().isEmpty()) {
                        List<IdeaAllDto> temp = new ArrayList<>();
                        for (IdeaAllDto idea : baseResp.getData().getContent()) {
                            getIdeaList(MainReadActivity.this).add(idea);
                        }
                        if (baseResp.getData().getContent().size() > 4) {
                            for (int i = 3; i >= 0; i--) {
                                temp.add((IdeaAllDto) getIdeaList(MainReadActivity.this).get(i));
                            }
                        } else {
                            for (int i = getIdeaList(MainReadActivity.this).size(); i > 0; i--) {
                                temp.add((IdeaAllDto) getIdeaList(MainReadActivity.this).get(i - 1));
                            }
                        }
                        getIdeaAvatarAdapter(MainReadActivity.this).setMultiSelect(false);
                        getIdeaAvatarAdapter(MainReadActivity.this).setData(temp);
                        ideaNums.setText(getString(R.string.more_person_idea, baseResp.getData().getTotalElements()));
                        ideaNum.setText(getString(R.string.idea_num, baseResp.getData().getTotalElements()));
                        ideaText.setText(((IdeaAllDto) getIdeaList(MainReadActivity.this).get(0)).getContent());
                        getIdeaAvatarAdapter(MainReadActivity.this).setSelectedPosition(0);
                        getIdeaAvatarAdapter(MainReadActivity.this).setSelectedId(System.currentTimeMillis());
                        ideaContainer.setVisibility(View.VISIBLE);
                        ideaNum.setVisibility(View.GONE);
                    } else {
                        ideaNum.setText(getString(R.string.write_idea));
                        ideaNum.setVisibility(View.VISIBLE);
                        getIdeaAvatarAdapter(MainReadActivity.this).setSelectedPosition(-1);
                        getIdeaAvatarAdapter(MainReadActivity.this).setSelectedId(-1L);
                        getIdeaAvatarAdapter(MainReadActivity.this).clear();
                        ideaContainer.setVisibility(View.GONE);
                    }

                }
            });
        } else {
            if (!ideaList.isEmpty()) {
                ideaContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void finishWithResult() {
        setResult(2022);
        finish();
    }

    public final void downloadVoiceCatalog(final VoiceListItemDto voice, final int chapterId, final int verseId) {
        final String voiceId = voice.getId();
        UserHttpHelper.getInstace(this).getVoiceCatalog(voiceId, new BaseHttpCallBack<VoiceCatalogResponse>(VoiceCatalogResponse.class, this) {
            @Override
            public void onResultSuccess(Object data, VoiceCatalogResponse baseResp) {
                FileUtil.saveLargeTxt(getGson(MainReadActivity.this).toJson(baseResp.getData().getBody()), "/" + voiceId + "_catalog.json");
                PersonPre.saveVoiceCatalogVersion(voice.getId(), baseResp.getData().getVersions());
                if (voice.getAname().equals(getString(R.string.alto_play))) {
                    VoiceReadActivity.startVoiceReadWithTime(bibleActivity, voice, chapterId, verseId, 0L, 2);
                } else {
                    VoiceReadActivity.startVoiceRead(bibleActivity, voice, chapterId, verseId);
                }
                enterPendingLeftAnim();
            }
        });
    }


    /**
     * The bars laid over the verses take the page's colour, so their words are not drawn over the verse text. As the
     * list, only in the light theme; in dark mode the skin colours them.
     */
    public final void colorBarsOverVerses() {
        if (PersonPre.getDark()) {
            return;
        }
        for (View bar : new View[]{hideContainer, searchViewShow, ideaNum, ideaContainer, readDo}) {
            bar.setBackgroundColor(PersonPre.getBibleBackColor());
        }
    }

    public final void setupViews() {
        Drawable dra = new ColorDrawable(PersonPre.getBibleBackColor());
        dra.setBounds(new Rect(20, 20, 20, 20));
        bodyBg.setBackground(dra);
        colorBarsOverVerses();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dragLayout.setVisibility(View.GONE);
            }
        }, 100);
        dragClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dragBack.setVisibility(View.GONE);
                hideDragLayout();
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
                int windonHeight = dragLayout.getParentHeight() - DensityUtil.dip2px(30);
                int h = windonHeight - top;
                Logger.d("test", "h:" + h + ",windonHeight:" + windonHeight + ",top:" + top);
                dragBody.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            }

            @Override
            public void initLayout(int windowHeight) {
                int h = windowHeight - DensityUtil.dip2px(30);
                dragBody.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
                dragLayout.animateOpen();
                Logger.d("test", "initLayout");
            }

        });

        handleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        dragBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        dragShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (contentList.getVisibility() == View.VISIBLE) {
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
            public void onCanGoBackChanged(boolean b) {
                if (b) {
                    dragBack.setVisibility(View.VISIBLE);

                } else {
                    dragBack.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabChanged(int state) {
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
        FragmentTransaction f = getSupportFragmentManager().beginTransaction();
        f.add(R.id.layout_fragment, dictionaryFragment);
        f.commit();
        dragBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Tools.isButtonDubleClick500())
                    return;
                if (dictionaryFragment.isHomeShown()) {
                    dictionaryFragment.checkCanGoBack();
                } else {
                    dictionaryFragment.popView();
                }
            }
        });
    }

    /** 是否为夜间模式，决定导航图标使用深色还是浅色资源 */
    public boolean isDark;

    // ===================== 初始化方法 =====================

    /**
     * 初始化普通侧边栏（右侧阅读模式设置 + 左侧关闭）
     */
    public final void setupDrawer() {
        widenDrawerEdges(drawerContainer, 0.6f);
        drawerContainer.setDrawerElevation(3f);
        drawerContainer.setHomePage(true);
        slideLeftText.setVisibility(View.GONE);
        drawerContainer.addDrawerListener(new XDrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                float hei;
                FrameLayout.LayoutParams par;
                int itemId = drawerView.getId();
                if (itemId == R.id.left_show_in) {
                    hei = 200 * slideOffset;
                    par = new FrameLayout.LayoutParams(DensityUtil.dip2px(hei),-2);
                    par.gravity = Gravity.END |Gravity.CENTER_VERTICAL;
                    slideLeftContainer.setLayoutParams(par);
                    if(hei > 20 && hei <=60){
                        slideLeftImg.setVisibility(View.VISIBLE);
                        slideLeftImg.setRotation(150*(slideOffset - 0.1f)-30);
                        slideLeftImg.setScaleX(0.5f+2.5f*(slideOffset - 0.1f));
                        slideLeftImg.setScaleY(0.5f+2.5f*(slideOffset - 0.1f));
                        slideLeftImg.setAlpha(0.5f+2.5f*(slideOffset - 0.1f));
                        wdSlideLeftText.setVisibility(View.GONE);
                    }else if(hei > 60 && hei <100){
                        slideLeftImg.setVisibility(View.VISIBLE);
                        slideLeftImg.setScaleX(1);
                        slideLeftImg.setAlpha(1);
                        slideLeftImg.setScaleY(1);
                        slideLeftImg.setRotation(0);
                        wdSlideLeftText.setVisibility(View.GONE);
                    }else if(hei >=100){
                        wdSlideLeftText.setVisibility(View.VISIBLE);
                        slideLeftImg.setVisibility(View.GONE);
                    }else {
                        slideLeftImg.setVisibility(View.GONE);
                        wdSlideLeftText.setVisibility(View.GONE);
                    }
                    return;
                }
                if (itemId == R.id.right_show) {
                    hei = 200 * slideOffset;
                    par = new FrameLayout.LayoutParams(DensityUtil.dip2px(hei),-2);
                    par.gravity = Gravity.CENTER_VERTICAL;
                    slideContainer.setLayoutParams(par);
                    if(hei > 20 && hei <=60){
                        slideImage.setVisibility(View.VISIBLE);
                        slideImage.setRotation(30-150*(slideOffset - 0.1f));
                        slideImage.setScaleX(0.5f+2.5f*(slideOffset - 0.1f));
                        slideImage.setScaleY(0.5f+2.5f*(slideOffset - 0.1f));
                        slideImage.setAlpha(0.5f+2.5f*(slideOffset - 0.1f));
                        slideText.setVisibility(View.GONE);
                    }else if(hei > 60 && hei <100){
                        slideImage.setVisibility(View.VISIBLE);
                        slideImage.setScaleY(1);
                        slideImage.setAlpha(1);
                        slideImage.setScaleX(1);
                        slideImage.setRotation(0);
                        slideText.setVisibility(View.GONE);
                    }else if(hei >=100){
                        slideText.setVisibility(View.VISIBLE);
                        slideImage.setVisibility(View.GONE);
                    }else {
                        slideImage.setVisibility(View.GONE);
                        slideText.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                int surePhone;
                int itemId = drawerView.getId();
                if (itemId == R.id.right_show) {
                    if (judgeText.getLayout() != null) {
                        surePhone = judgeText.getLayout().getLineTop(2) - judgeText.getLayout().getLineTop(1);
                    } else {
                        surePhone = judgeText.getLineHeight() - judgeText.getPaint().getFontMetricsInt().leading;
                    }
                    PersonPre.savePhoneTextHeight(surePhone);
                    Log.e("com.biblevip.tag", "onDrawerOpened: "+PersonPre.getPhoneTextHeight() );

                    startActivityResult(NReadModeActivity.class, 1030);
                    superVodPlayerView.resetPlayer();
                    if(playerView!=null)
                        playerView.resetPlayer();
                    drawerContainer.closeDrawer(Gravity.END);
                } else if (itemId == R.id.left_show_in) {
                    finish();
                }
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                // 关闭后全部隐藏
                slideImage.setVisibility(View.GONE);
                slideText.setVisibility(View.GONE);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    /**
     * 初始化写心得弹窗
     */
    public final void setupIdeaDialog() {
        ideaDialog = new CustomDialogFragment();
        ideaDialog.setOnDialogClick(new BaseDialogFragment.OnDialogClick() {
            @Override
            public void onClick(int id) {
                if (id == 0) {
                    // 发布按钮：先校验内容
                    if (!getJudgeUtils(MainReadActivity.this).isIdeaWrite(getCustomDialog(MainReadActivity.this).getIdeaText())) {
                        return;
                    }
                    // 30 秒内不允许重复提交
                    long cus = System.currentTimeMillis() - PersonPre.getLastTime();
                    if (cus < 30 * 1000) {
                        showTipsText(getString(R.string.submit_time_need_over_30));
                        return;
                    }
                    postIdea();
                } else if (id == 1) {
                    // 关闭按钮：有内容弹二次确认，无内容直接关闭
                    if (getCustomDialog(MainReadActivity.this).isEditEmpty()) {
                        getCustomDialog(MainReadActivity.this).dismiss();
                        callHideDrawer(MainReadActivity.this);
                    } else {
                        DialogHelper.showEasyDialog(MainReadActivity.this,
                                getString(R.string.idea_post_close_confirm),
                                (dialog, i) -> {
                                    getCustomDialog(MainReadActivity.this).clearEdit();
                                    getCustomDialog(MainReadActivity.this).setBibleText("");
                                    getCustomDialog(MainReadActivity.this).dismiss();
                                    callHideDrawer(MainReadActivity.this);
                                });
                    }
                }
            }
        });

    }

    // ===================== 昼夜模式适配 =====================

    /**
     * 根据当前昼夜模式刷新导航图标颜色
     */
    public final void refreshNavIcons() {
        Drawable ng = ContextCompat.getDrawable(this, darkMode ? R.drawable.nav_contrast_dark : R.drawable.nav_contrast_light);
        Drawable nn = ContextCompat.getDrawable(this, darkMode ? R.drawable.nav_notes_dark : R.drawable.nav_notes_light);
        Drawable ns = ContextCompat.getDrawable(this, darkMode ? R.drawable.nav_read_notice_dark : R.drawable.nav_read_notice_light);
        Drawable nset = ContextCompat.getDrawable(this, darkMode ? R.drawable.nav_set_dark : R.drawable.nav_set_light);
        Drawable catIcon = ContextCompat.getDrawable(this, darkMode ? R.drawable.hp_in_catalog_dark : R.drawable.hp_in_catalog_light);
        Drawable searchIcon = ContextCompat.getDrawable(this, darkMode ? R.drawable.hp_in_search_dark : R.drawable.hp_in_search_light);
        Drawable activityBackIcon = ContextCompat.getDrawable(this, darkMode ? R.drawable.public_dark : R.drawable.public_light);
        if (ng != null) ng.setBounds(0, 0, ng.getMinimumWidth(), ng.getMinimumHeight());
        if (nn != null) nn.setBounds(0, 0, nn.getMinimumWidth(), nn.getMinimumHeight());
        if (ns != null) ns.setBounds(0, 0, ns.getMinimumWidth(), ns.getMinimumHeight());
        if (nset != null) nset.setBounds(0, 0, nset.getMinimumWidth(), nset.getMinimumHeight());
        if (catIcon != null) catIcon.setBounds(0, 0, catIcon.getMinimumWidth(), catIcon.getMinimumHeight());
        if (searchIcon != null) searchIcon.setBounds(0, 0, searchIcon.getMinimumWidth(), searchIcon.getMinimumHeight());
        if (activityBackIcon != null) activityBackIcon.setBounds(0, 0, activityBackIcon.getMinimumWidth(), activityBackIcon.getMinimumHeight());

        homeContrast.setCompoundDrawables(null, ng, null, null);
        homeNote.setCompoundDrawables(null, nn, null, null);
        homeVoice.setCompoundDrawables(null, ns, null, null);
        homeSet.setCompoundDrawables(null, nset, null, null);
        homeSearch.setCompoundDrawables(searchIcon, null, null, null);
        homeCatalog.setCompoundDrawables(catIcon, null, null, null);
        activityBack.setCompoundDrawables(activityBackIcon, null, null, null);
    }
    public int selectIndex;
    @ViewInject(R.id.layout_body_bg)
    public LinearLayout bodyBgLayout;

    // Sets up the reading list, its adapter and listeners, and the scroll handling that keeps
    // the card, note and playback views in step with the visible chapter.
    public final void setupReadList() {

        layoutManager = new LinearLayoutManager(MainReadActivity.this);
        readMainList.setLayoutManager(layoutManager);
        readMainList.setItemAnimator(null);

        mainReadAdapter = new MainReadAdapter(this);
        mainReadAdapter.setLayoutType(orientation);
        mainReadAdapter.setBibleClickListener(new BibleUiTools.BibleClickListener() {
            @Override
            public void onVerseClick(BibleReadEntity verse, String word) {
            }

            @Override
            public void onVerseLongClick(BibleReadEntity verse, String word) {
            }

            @Override
            public void onUnderlineClick(UnderlineEntity underline) {
                callSaveUnderline(MainReadActivity.this, underline);
            }

            @Override
            public void onLinkClick(BibleLinkEntity linkData) {
                showBibleLinks(linkData);
            }
        });
        mainReadAdapter.setVideoDataListener(new MainReadAdapter.VideoDataListener() {
            @Override
            public void onPrepareVideo() {
            }

            @Override
            public void onPlayerReady(SuperPlayerView playerView) {
                MainReadActivity.this.playerView = playerView;
            }

            @Override
            public void onShareVideo(String text) {
                shareToTv(text);
            }

            @Override
            public void onVideoPlaying(int position, SuperPlayerModel model) {
                setSelectedIndex(MainReadActivity.this, position);
                playerModel = model;

                superVodPlayerView.setVisibility(View.GONE);
                superVodPlayerView.playWithModel(playerModel);
                superVodPlayerView.showOrHideBackBtn(true);

            }

            @Override
            public void onStartFullScreenPlay() {
                isCardTickShown = true;
                superVodPlayerView.setVisibility(View.VISIBLE);
                drawerContainer.setVisibility(View.GONE);
                playerView.onPause();
                double startTime = playerView.getProgress();
                superVodPlayerView.setStartTime(startTime);
                superVodPlayerView.play();
                superVodPlayerView.onSpeedChange(playerView.getPlayerspeed());
                superVodPlayerView.startFull();
                resetVideoLayoutParams();
            }

            @Override
            public void onStopFullScreenPlay() {
                isCardTickShown = false;
                superVodPlayerView.setVisibility(View.GONE);
                drawerContainer.setVisibility(View.VISIBLE);
                updatePlayerLayout();

            }
        });
        readMainList.setAdapter(mainReadAdapter);
        hideContainer.setVisibility(View.GONE);
        mainReadAdapter.setHomeChooseListener(new HomeChooseListener() {
            @Override
            public void onPress(String type,int bid, int cid, int vid, int tid) {
                callHideDrawer(MainReadActivity.this);
                mainReadAdapter.clearMarks();
                mainReadAdapter.toggleVerseSelection(tid, bid, cid, vid);
                if (mainReadAdapter.getSelectedVerses().isEmpty()) {
                    return;
                }
                String txt =  bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(mainReadAdapter.getSelectedBookId())) +
                        " " + (mainReadAdapter.getSelectedChapterId() == 0 ? getString(R.string.introduce) : mainReadAdapter.getSelectedChapterId()) + ":";
                String verseText = "";
                for (int i = 0; i < mainReadAdapter.getSelectedVerseNums().size(); i++) {
                    if (i > 0) {
                        txt = txt + ",";
                        verseText = verseText + "\n";
                    }
                    txt = txt + mainReadAdapter.getSelectedVerseNums().get(i);
                    verseText = verseText + bibleReadDao.getVerseContent(PersonPre.getReadingBibleId(), "verse_" + mainReadAdapter.getSelectedBookId() + "_" + mainReadAdapter.getSelectedChapterId() + "_" + mainReadAdapter.getSelectedVerseNums().get(i));
                }
                searchText.setText(String.format("%s\n%s", txt, verseText));
                searchViewShow.setVisibility(View.VISIBLE);
                callHideDrawer(MainReadActivity.this);
            }

            @Override
            public void onChoose(String type,int bid, int cid, int vid, int tid) {
                // "show_photo" (a tap on the chapter image) opens that chapter's pictures. It keeps the current
                // marks and the action bar untouched.
                if (type.equals("show_photo")) {
                    showPhotos(bid, cid);
                    return;
                }
                hideDragLayout();
                mainReadAdapter.clearMarks();
                if (mainReadAdapter.toggleVerseSelection(tid, bid, cid, vid)) {
                    if (highLightDao.hasData(mainReadAdapter.getSelectedVerses())) {
                        bibleDraw.setText(getString(R.string.clear));
                    } else {
                        bibleDraw.setText(getString(R.string.book_draw));
                    }
                    readDo.setVisibility(View.VISIBLE);
                } else {
                    readDo.setVisibility(View.GONE);
                }
            }
        });
        readMainList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    callRefreshIdeas(MainReadActivity.this);
                    if(PersonPre.isIdeaShow()){
                        if(PersonPre.isIdeaScroll()&&!ideaListHidden){
                            int firstVisibleItem = getLayoutManager(MainReadActivity.this).findFirstVisibleItemPosition();
                            callScrollToVerse(MainReadActivity.this,firstVisibleItem);
                        }else{
                            int firstVisibleItem = getLayoutManager(MainReadActivity.this).findFirstVisibleItemPosition();
                            callSelectVerse(MainReadActivity.this,firstVisibleItem);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int index = getLayoutManager(MainReadActivity.this).findFirstVisibleItemPosition();
                setCurrentVerses(MainReadActivity.this,bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), index));
                if(currentVerses.getCid()==0){
                    if(!PersonPre.getIntroVisible()){
                        index = getLayoutManager(MainReadActivity.this).findFirstVisibleItemPosition() + 1;
                        setCurrentVerses(MainReadActivity.this,bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), index));
                    }
                }
                if(currentVerses.getCid()==0&&!TextUtils.isEmpty(playerModel.url)){
                    if(index==getSelectedIndex(MainReadActivity.this)){
                        superVodPlayerView.setVisibility(View.GONE);
                        if(superVodPlayerView.getPlayerState().equals(SuperPlayerDef.PlayerState.PLAYING)){
                            superVodPlayerView.onPause();
                            double startTime = superVodPlayerView.getProgress();
                            playerView.setStartTime(startTime);
                            playerView.play();
                            playerView.onSpeedChange(superVodPlayerView.getPlayerspeed());
                        }
                    }
                }else{
                    if(playerView!=null&&playerView.getPlayerState().equals(SuperPlayerDef.PlayerState.PLAYING)){
                        if(index!=getSelectedIndex(MainReadActivity.this)-1){
                            superVodPlayerView.setVisibility(View.VISIBLE);
                            updatePlayerLayout();
                            playerView.onPause();
                            double startTime = playerView.getProgress();
                            superVodPlayerView.setStartTime(startTime);
                            superVodPlayerView.play();
                            superVodPlayerView.onSpeedChange(playerView.getPlayerspeed());
                        }
                    }

                }
                if (PersonPre.getScrollMax()) {
                    if (dy > 0 && getScrollOffset(MainReadActivity.this) < 0) {
                        setScrollOffset(MainReadActivity.this,0);
                    }
                    if (dy < 0 && getScrollOffset(MainReadActivity.this) > 0) {
                        setScrollOffset(MainReadActivity.this,0);
                    }
                    addScrollOffset(MainReadActivity.this,dy);
                    if (getScrollOffset(MainReadActivity.this) > 100) {
                        translateBar.setVisibility(View.GONE);
                        bottomContainer.setVisibility(View.GONE);
                        hideContainer.setVisibility(View.VISIBLE);
                        topShowBar.setVisibility(View.GONE);
                        bottomLayoutParams.setMargins(DensityUtil.dip2px(10f), 0, DensityUtil.dip2px(10f), DensityUtil.dip2px(60f));
                        readDo.setLayoutParams(bottomLayoutParams);

                    } else if (getScrollOffset(MainReadActivity.this)<-100) {
                        bottomContainer.setVisibility(View.VISIBLE);
                        topShowBar.setVisibility(View.VISIBLE);
                        hideContainer.setVisibility(View.GONE);
                        if(PersonPre.getShowTranslate()){
                            translateBar.setVisibility(View.VISIBLE);
                        }else{
                            translateBar.setVisibility(View.GONE);
                        }
                        bottomLayoutParams.setMargins(DensityUtil.dip2px(10f), 0, DensityUtil.dip2px(10f), DensityUtil.dip2px(90f));
                        readDo.setLayoutParams(bottomLayoutParams);
                    }
                }
                callUpdateBottomBar(MainReadActivity.this);
                if (!TextUtils.isEmpty(PersonPre.getUserID()) && PersonPre.getCardMode()) {
                    if ((getLayoutManager(MainReadActivity.this).findFirstVisibleItemPosition()<getLayoutManager(MainReadActivity.this).findLastVisibleItemPosition())&& getCurrentVerses(MainReadActivity.this).getCid()!=0) {

                        if(getCurrentVerses(MainReadActivity.this).getCid()==1&&PersonPre.getIntroVisible()){
                            int cid = getBibleReadDao(MainReadActivity.this).getPositionData(PersonPre.getReadingBibleId(), getLayoutManager(MainReadActivity.this).findLastVisibleItemPosition()-1).getCid();
                            if(getBibleReadDao(MainReadActivity.this).hasSum(PersonPre.getReadingBibleId())&&cid==1){
                                cardDraw.setVisibility(View.GONE);
                            }else{
                                cardDraw.setVisibility(View.VISIBLE);
                            }
                        }else{
                            cardDraw.setVisibility(View.VISIBLE);
                        }



                        String key = String.format("%s%%%s%%%s", String.valueOf(getCurrentVerses(MainReadActivity.this).getBid()), String.valueOf(getCurrentVerses(MainReadActivity.this).getCid()), String.valueOf(DateStampUtils.dayTime()));

                        if (PersonalPre.getBibleCardList().contains(key)) {
                            //当前配id收藏过了
                            cardTick.setVisibility(View.VISIBLE);
                        } else {
                            //当前配id没有收藏当前章节
                            cardTick.setVisibility(View.GONE);
                        }
                        drawCard.setText(getDrawCardText(getCurrentVerses(MainReadActivity.this).getCid(), getCurrentVerses(MainReadActivity.this).getBid()));
                    } else if(getLayoutManager(MainReadActivity.this).findFirstVisibleItemPosition()==mainReadAdapter.getData2().size()-1){
                        cardDraw.setVisibility(View.VISIBLE);
                        String key = String.format("%s%%%s%%%s", String.valueOf(getCurrentVerses(MainReadActivity.this).getBid()), String.valueOf(getCurrentVerses(MainReadActivity.this).getCid()), String.valueOf(DateStampUtils.dayTime()));

                        if (PersonalPre.getBibleCardList().contains(key)) {
                            //当前配id收藏过了
                            cardTick.setVisibility(View.VISIBLE);
                        } else {
                            //当前配id没有收藏当前章节
                            cardTick.setVisibility(View.GONE);
                        }


                        drawCard.setText(getDrawCardText(getCurrentVerses(MainReadActivity.this).getCid(), getCurrentVerses(MainReadActivity.this).getBid()));
                    }else{
                        cardDraw.setVisibility(View.GONE);

                    }
                } else {
                    cardDraw.setVisibility(View.GONE);
                }
                if (!pendingIdeaText.equals(PersonPre.getReadingBibleId() + "-" + getCurrentVerses(MainReadActivity.this).getBid() + "-" + getCurrentVerses(MainReadActivity.this).getCid() + "-" + PersonPre.getUserID())) {
                    pendingIdeaText = PersonPre.getReadingBibleId() + "-" + getCurrentVerses(MainReadActivity.this).getBid() + "-" + getCurrentVerses(MainReadActivity.this).getCid() + "-" + PersonPre.getUserID();
                    int count = getHighLightDao(MainReadActivity.this).getChapterNoteNum(PersonPre.getReadingBibleId(), getCurrentVerses(MainReadActivity.this).getBid(), getCurrentVerses(MainReadActivity.this).getCid(), PersonPre.getUserID());
                    if (count > 0 && PersonPre.getHomeNoteShow()) {
                        noteNum.setText(getString(R.string.num_of_notes, count));
                        noteNum.setVisibility(View.VISIBLE);
                    } else noteNum.setVisibility(View.GONE);
                }
            }
        });
        mainReadAdapter.selectAllChapters();
        currentVerses = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), this.startPosition);
        layoutManager.scrollToPosition(this.startPosition);
        if(PersonPre.isIdeaShow()){
            if(PersonPre.isIdeaScroll()&&!ideaListHidden){
                loadChapterIdeas(startPosition);
            }else {
                refreshIdeaNum(startPosition);
            }
        }

        PersonPre.saveReadRecord( startPosition);
        if (this.startVerse >= 1) {
            mainReadAdapter.setPressedKey(currentVerses.getBid() + "%" + currentVerses.getCid() + "%" + this.startVerse);
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToVerse(getStartPosition(MainReadActivity.this), startVerse, buildIdeaKey(startVerse, getCurrentVerses(MainReadActivity.this).getCid(), getCurrentVerses(MainReadActivity.this).getBid(), PersonPre.getReadingBibleId()));
                }
            }, 100);
        } else if (!selectedIndexes.isEmpty()) {
            mainReadAdapter.addMarkedVerses(currentVerses.getBid(), currentVerses.getCid(), selectedIndexes);
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToVerse(getStartPosition(MainReadActivity.this), (Integer) getSelectedVerseIds(MainReadActivity.this).get(0), buildIdeaKey((Integer) getSelectedVerseIds(MainReadActivity.this).get(0), getCurrentVerses(MainReadActivity.this).getCid(), getCurrentVerses(MainReadActivity.this).getBid(), PersonPre.getReadingBibleId()));
                }
            }, 100);
        }

        translateChange.setText(currentVerses.getBn());
        translateChangeChapter.setText(getChapterTitle(currentVerses.getCid()));
        hideBookName.setText(currentVerses.getBn());
        hideChapterName.setText(getChapterTitle(currentVerses.getCid()));
        isDataLoaded = true;

        if (!pendingIdeaText.equals(PersonPre.getReadingBibleId() + "-" + currentVerses.getBid() + "-" + currentVerses.getCid() + "-" + PersonPre.getUserID())) {
            pendingIdeaText = PersonPre.getReadingBibleId() + "-" + currentVerses.getBid() + "-" + currentVerses.getCid() + "-" + PersonPre.getUserID();
            int count = highLightDao.getChapterNoteNum(PersonPre.getReadingBibleId(), currentVerses.getBid(), currentVerses.getCid(), PersonPre.getUserID());
            if (count > 0 && PersonPre.getHomeNoteShow()) {
                noteNum.setText(getString(R.string.num_of_notes, count));
                noteNum.setVisibility(View.VISIBLE);
            } else noteNum.setVisibility(View.GONE);
        }
    }
    public int extraState;


    public final void refreshCurrentPosition() {
        if (startPosition == layoutManager.findFirstVisibleItemPosition())
            return;
        startPosition = layoutManager.findFirstVisibleItemPosition();
        currentVerses = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(),
                layoutManager.findFirstVisibleItemPosition());
        if (currentVerses.getCid() == 0 && !PersonPre.getIntroVisible()) {
            currentVerses = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(),
                    layoutManager.findFirstVisibleItemPosition() + 1);
        }
        if (isDataLoaded) {
            PersonPre.saveReadRecord(layoutManager.findFirstVisibleItemPosition());
            saveReadRecord(PersonPre.getReadingBibleId(), currentVerses.getBid(), currentVerses.getCid(), -1);
            if (!TextUtils.isEmpty(PersonPre.getUserID())) {
                // the last part is the current day number
                PersonalPre.addPersonRead(PersonPre.getReadingBibleId() + "&" + currentVerses.getBid() + "&" +
                        currentVerses.getCid() + "&" + (System.currentTimeMillis() / 86400000L));
            }
        }
        hideBookName.setText(currentVerses.getBn());
        hideChapterName.setText(getChapterTitle(currentVerses.getCid()));
        translateChange.setText(currentVerses.getBn());
        translateChangeChapter.setText(getChapterTitle(currentVerses.getCid()));
    }

    public final void showProgressDialog() {
        if (PersonPre.getDark()) {
            progressDialog = new ProgressDialog(this, android.app.AlertDialog.THEME_HOLO_DARK);
        } else {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//设置风格为水平进度条
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        //设置提示信息
        progressDialog.setMessage(getString(R.string.setting_voice_word_data));
        //设置进度条是否可以退出
        progressDialog.setCanceledOnTouchOutside(false);
    }


    public final void loadReadRecords() {
        readRecordMap = new TreeMap<>(new Comparator<Long>() {
            @Override
            public int compare(Long arg0, Long arg1) {
                return (int) (arg1 - arg0);
            }
        });
        try {
            if (!TextUtils.isEmpty(PersonPre.getReadRecordList())) {
                Map<Long, List<String>> readRecordList = gson.fromJson(PersonPre.getReadRecordList(), mapType);
                readRecordMap.putAll(readRecordList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PersonPre.saveFirstDown(true);
    }

    @Override
    public void onStartFloatWindowPlay() {

    }

    @Override
    public void onClickFloatCloseBtn() {

    }

    @Override
    public void onPlayEnd() {

    }

    @Override
    public void onMoreVideo() {

    }

    @Override
    public void helpVideoDiscuss() {

    }

    @Override
    public void helpVideoShare() {

    }

    @Override
    public void helpVideoBottomSpeedClick() {

    }

    @Override
    public void onPlaying() {

    }

    @Override
    public void onError(int i) {

    }

    @Override
    public void onPicInPic() {

    }


    public class RecordAdapter extends BGARecyclerViewAdapter<String> {

        public RecordAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_cata_record);
        }

        @Override
        public void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
            helper.setItemChildClickListener(R.id.record_text);
        }

        @Override
        public void fillData(BGAViewHolderHelper helper, int position, String item) {
            TextView textView = helper.getTextView(R.id.record_text);
            ImageView img = helper.getImageView(R.id.img_icon);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReadRecordLabelActivity.launch(bibleActivity, false);
                    FirebaseUtils firebaseUtils = new FirebaseUtils(bibleActivity);
                    firebaseUtils.getBundle().putString("from", "1");
                    firebaseUtils.getBundle().putString("target", "2");
                    firebaseUtils.doLogEvent("page_me_bookmark");
                }
            });
            if (position == 0) {
                img.setVisibility(View.VISIBLE);
            } else {
                img.setVisibility(View.GONE);
            }
            String bookName = "";
            try {
                bookName = getBibleReadDao(MainReadActivity.this).getBookNameAdapter(item.split("#")[0], item.split("#")[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String verseText = bookName + " " + callFormatVerseText(MainReadActivity.this, item.split("#")[2]);
            if (item.split("#").length == 4) {
                verseText = verseText + ":" + item.split("#")[3];
            }
            textView.setText(verseText);
            textView.setTextColor(getResources().getColor(R.color.text_gray_light));
        }
    }

    public final int resolveChapter(boolean hasChapterParam, int currentCid) {
        if (hasChapterParam)
            return currentCid;
        else if (currentCid == 0)
            return 1;
        return currentCid;
    }
}
