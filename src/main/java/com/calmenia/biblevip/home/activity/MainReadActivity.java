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

/**
 * 圣经阅读界面
 */
@ContentView(R.layout.activity_main_read)
@SuppressLint("NonConstantResourceId")
public class MainReadActivity extends BaseBibleActivity implements SuperPlayerView.OnSuperPlayerViewCallback {

    /**
     * Receives battery broadcasts and stores the charge as a percentage in the enclosing
     * activity's batteryLevel. The time handler then reads it once per second.
     */
    public class BatteryReceiver extends BroadcastReceiver {
        /**
         * The private constructor means only MainReadActivity can create the receiver. As an inner
         * class, each receiver holds a reference to its activity.
         */
        private BatteryReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            int levelCurrent = intent.getExtras().getInt("level");// 获得当前电量
            int levelTotal = intent.getExtras().getInt("scale");// 获得总电量
            // Multiplying before dividing keeps integer precision, so level 45 of scale 50 gives
            // 4500 / 50 = 90. The result is a percentage in 0 to 100 as long as level does not
            // exceed scale. A scale of 0 would throw ArithmeticException.
            batteryLevel = levelCurrent * 100 / levelTotal;
        }
    }

    /**
     * These are the Intent extra keys written by the start helpers below. Sender and reader must
     * use the same constants.
     */
    public static String extraStartVerses = "extraStartVerses";
    public static String extraStartPositionKey = "extraStartPosition"; //跳转章节位置
    public static String extraStartVerseKey = "extraStartVerse";

    @ViewInject(R.id.slide_img)
    public ImageView slideImg;
    public TranslateAdapter translateAdapter;
    @ViewInject(R.id.slide_text)
    public TextView slideText;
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
    public BaseBibleActivity bibleActivity;
    public int itemHeight;
    public DictionaryFragment dictionaryFragment;
    @ViewInject(R.id.superVodPlayerView)
    public SuperPlayerView superVodPlayerView;
    public BibleLinkAdapter bibleLinkAdapter;
    @ViewInject(R.id.view_top)
    public View viewTop;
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
    public ScrollView scrollView;
    @ViewInject(R.id.translate_list)
    public RecyclerView translateList;
    @ViewInject(R.id.layout_body_bg)
    public LinearLayout bodyBg;
    public AlertDialog alertDialog;
    @ViewInject(R.id.translate_change)
    public TextView translateChange;//切换译本
    public boolean isDrawerOpen;
    public CatalogChapterAdapter catalogChapterAdapter;
    @ViewInject(R.id.translate_change_cha)
    public TextView translateChangeChapter;//切换章节
    public Gson gson;
    public AlertDialog alertDialog2;
    @ViewInject(R.id.add_new_book)
    public ImageView addNewBook;
    public MainReadAdapter mainReadAdapter;
    public VoiceSetDialogAdapter voiceSetAdapter;
    @ViewInject(R.id.idea_avatar_list)
    public RecyclerView ideaAvatarList;
    public LinearLayoutManager layoutManager;
    public int pendingIdeaPosition;
    @ViewInject(R.id.idea_nums)
    public TextView ideaNums;
    public IdeaAvatarAdapter ideaAvatarAdapter;
    public int currentPosition;
    @ViewInject(R.id.idea_text)
    public TextView ideaText;
    public ProgressDialog progressDialog;
    @ViewInject(R.id.idea_container)
    public FrameLayout ideaContainer;
    public ChageBibleDialog changeBibleDialog;
    @ViewInject(R.id.idea_num)
    public TextView ideaNum;
    public String bibleName;
    @ViewInject(R.id.translate_bar)
    public LinearLayout translateBar;
    /**
     * TreeMap keeps its Long keys in ascending order, so iterating it visits entries sorted by
     * key.
     */
    public TreeMap<Long, List<String>> verseListMap;
    @ViewInject(R.id.read_do)
    public LinearLayout readDo;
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
    public BibleReadDao bibleReadDao;
    /**
     * This starts as an empty object rather than null, so getCurrentVerses returns a usable
     * instance until setCurrentVerses replaces it.
     */
    public VersesDto currentVerses = new VersesDto();
    public int startPosition = 0;
    public boolean isDataLoaded = false;
    /**
     * The anonymous TypeToken subclass keeps the generic argument types that erasure would
     * otherwise drop. Gson needs them to build Map<Long, List<String>> from JSON, and Map<String,
     * Integer> for indexType.
     */
    public Type mapType = new TypeToken<Map<Long, List<String>>>() {
    }.getType();
    public Type indexType = new TypeToken<Map<String, Integer>>() {
    }.getType();
    public Map<String, Integer> bookIndexMap = new HashMap<>();
    public List<String> titles = new ArrayList<>();
    public List<VideoInfoDto> videoInfoList = new ArrayList<>();
    public List<String> cardList = new ArrayList<>();
    public boolean catalogClicked = false;
    /**
     * A value of -1 marks that no book is selected. selectedChapterId, selectedVersePosition and
     * selectedIndex use the same convention.
     */
    public int selectedBookId = -1;
    public int selectedChapterId = -1;
    public List<BibleV2ItemDto> bibleList = new ArrayList<>();
    public String stepStr = "";
    public boolean selectMode = false;
    public int selectedVersePosition = -1;
    public ArrayList<Integer> selectedIndices = new ArrayList<>();
    public Map<String, VoiceListItemDto> voiceDataMap = new HashMap<>();
    public boolean shareFlag = false;

    @SuppressLint("HandlerLeak")
    public Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // 每秒获取一次时间，将其更新到UI
                    timeText.setText(DateStampUtils.formatUnixTime4(System.currentTimeMillis()));
                    // This shows the last value the battery receiver stored, so the displayed
                    // percentage can trail a battery change by up to one tick.
                    batteryText.setText(batteryLevel + "%");
                    batteryView.setPower(batteryLevel);
                    // The handler re-posts message 0 to itself every 1000 ms, so the clock and
                    // battery display keep refreshing until pending messages are removed from
                    // timeHandler.
                    timeHandler.sendEmptyMessageDelayed(0, 1000L);
                    break;
            }
        }
    };
    public SuperPlayerModel playerModel = new SuperPlayerModel();
    public int selectedIndex = -1;
    /**
     * This stays null until a receiver is created for registration.
     */
    public BatteryReceiver batteryReceiver = null;
    public String selectedVerseId = "";
    public List<IdeaAllDto> ideaList = new ArrayList<>();

    /**
     * These static accessors let code outside the activity read and change its state and call its
     * methods through an explicit instance.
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

    public static void callSaveUnderline(MainReadActivity activity, UnderlineEntity entity) {
        activity.saveUnderline(entity);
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

    public static void callPrepareVoice(MainReadActivity activity, VoiceListItemDto dto, int position, int chapter) {
        activity.prepareVoice(dto, position, chapter);
    }

    public static Gson getGson(MainReadActivity activity) {
        return activity.gson;
    }

    /**
     * Like a Java assignment expression, each setter returns the value it stored, so a call can be
     * used inside a larger expression.
     */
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
     * Handles a tap in the voice picker. The tapped entry is read at index last, and
     * getSelectedVoice is only consulted after setSelectedIndex has run. Each playing path
     * dismisses alertDialog2 at the end.
     */
    private void onListItemClick(int position, int sort, AdapterView<?> parent, View view, int last, long id) {
        // An entry with an empty name returns early without dismissing alertDialog2, so the dialog
        // stays open.
        if (TextUtils.isEmpty(voiceSetAdapter.getItem(last).getAname())) {
            return;
        }
        if (voiceSetAdapter.getItem(last).getAname().equals(getString(R.string.alto_play))) {
            // When sorts is 1, the entry before it (last - 1) becomes the selected voice. In every
            // other case the clicked index itself is selected.
            if (voiceSetAdapter.getItem(last).getSorts() == 1) {
                voiceSetAdapter.setSelectedIndex(last - 1);
                pendingIdeaPosition = position;
                // Only this branch swallows a failure of resolveChapter, so the settings screen
                // still opens. In the other two branches an exception from resolveChapter
                // propagates and the dialog stays open.
                try {
                    currentPosition = resolveChapter(voiceSetAdapter.getSelectedVoice().getHasSummary() == 1, sort);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This leaves for the system text-to-speech settings screen. The result comes back
                // under request code 1078, and pendingIdeaPosition and currentPosition keep the
                // chapter state needed when it returns.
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

    public static CustomDialogFragment getCustomDialog(MainReadActivity activity) {
        return activity.customDialog;
    }

    /**
     * The clicked view is ignored; any click simply closes the voice dialog.
     */
    private void onDismissClick(View stub) {
        alertDialog2.dismiss();
    }

    public static void callRefreshIdeas(MainReadActivity activity) {
        activity.refreshIdeas();
    }

    public static JudgeUtils getJudgeUtils(MainReadActivity activity) {
        return activity.judgeUtils;
    }

    public static void callUpdateBottomBar(MainReadActivity activity) {
        activity.updateBottomBar();
    }

    public static void callRefreshCatalog(MainReadActivity activity) {
        activity.refreshCatalog();
    }

    public static String callFormatVerseText(MainReadActivity activity, String text) {
        return activity.formatVerseText(text);
    }

    public static HighLightDao getHighLightDao(MainReadActivity activity) {
        return activity.highLightDao;
    }

    public static void callRefreshTopBar(MainReadActivity activity) {
        activity.refreshTopBar();
    }

    public static void callHideDrawer(MainReadActivity activity) {
        activity.hideDrawer();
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

    public static void callRefreshAdapter(MainReadActivity activity) {
        activity.refreshAdapter();
    }

    public static void callHandleSearch(MainReadActivity activity, String text) {
        activity.handleSearch(text);
    }

    public static boolean isCatalogClicked(MainReadActivity activity) {
        return activity.catalogClicked;
    }

    public static void callJumpToChapter(MainReadActivity activity, int bookId, int chapter) {
        activity.jumpToChapter(bookId, chapter);
    }

    public static LinearLayoutManager getLayoutManager(MainReadActivity activity) {
        return activity.layoutManager;
    }

    public static void callSelectVerse(MainReadActivity activity, int position) {
        activity.selectVerse(position);
    }

    public static void callScrollToVerse(MainReadActivity activity, int position) {
        activity.scrollToVerse(position);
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
     * Returns the new total rather than the increment: an offset of 120 plus 30 stores and returns
     * 150.
     */
    public static int addScrollOffset(MainReadActivity activity, int offset) {
        return activity.scrollOffset += offset;
    }

    /**
     * Passes -1 as the verse position, the same value the selection fields use to mean nothing is
     * selected.
     */
    public static void startWithPosition(Activity context, int sort) {
        startWithVerse(context, sort, -1);
    }

    public static void callLoadReadData(MainReadActivity activity) {
        activity.loadReadData();
    }

    public static void startWithVerse(Activity context, int sort, int versePosition) {
        Intent intent = new Intent(context, MainReadActivity.class);
        intent.putExtra(extraStartPositionKey, sort);
        intent.putExtra(extraStartVerseKey, versePosition);
        // All start helpers use request code 1077, so the caller's onActivityResult cannot tell
        // from the code which helper launched the screen.
        context.startActivityForResult(intent, 1077);
    }

    public static FrameLayout.LayoutParams getViewLayoutParams(MainReadActivity activity) {
        return activity.viewLayoutParams;
    }

    /**
     * This overload puts the verse list under extraStartVerses, not extraStartVerseKey. The
     * reading side has to check both keys to learn how it was started.
     */
    public static void startWithVerses(Activity activity, int sort, ArrayList<Integer> selectedVerses) {
        Intent intent = new Intent(activity, MainReadActivity.class);
        intent.putExtra(extraStartPositionKey, sort);
        intent.putIntegerArrayListExtra(extraStartVerses, selectedVerses);
        activity.startActivityForResult(intent, 1077);
    }

    public static void callRefreshTranslate(MainReadActivity activity) {
        activity.refreshTranslate();
    }

    public static String callGetChapterTitle(MainReadActivity activity, int bookId, int chapter) {
        return activity.getChapterTitle(bookId, chapter);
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

    public static String callBuildVerseKey(MainReadActivity activity, int bookId, int chapter, int verse, String text) {
        return activity.buildVerseKey(bookId, chapter, verse, text);
    }

    public static void callLoadVerses(MainReadActivity activity, int bookId, int chapter, String text) {
        activity.loadVerses(bookId, chapter, text);
    }
}
