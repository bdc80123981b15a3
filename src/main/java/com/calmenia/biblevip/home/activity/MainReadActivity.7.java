package com.calmenia.biblevip.home.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.idlefish.flutterboost.FlutterBoost;
import com.idlefish.flutterboost.FlutterBoostRouteOptions;
import com.tencent.liteav.basic.log.TXCLog;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.tencent.liteav.demo.superplayer.model.FullPlayerListener;
import com.tencent.liteav.demo.superplayer.ui.view.BatteryView;
import com.tencent.thumbplayer.utils.TPLogUtil;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bible.CatalogChapterAdapter;
import com.calmenia.biblevip.home.adapter.MainReadAdapter;
import com.calmenia.biblevip.read.VoiceReadActivity;
import com.calmenia.biblevip.read.adapter.VoiceSetDialogAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FileUtil;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.dao.BibleBeatsDao;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.CustomDialogFragment;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.biblevip.view.XDrawerLayout;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.IdeaAllDto;
import com.calmenia.httplib.dto.UserDto;
import com.calmenia.httplib.dto.VoiceListItemDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.VideoImgResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main_read)
@SuppressLint("NonConstantResourceId")
public class MainReadActivity extends BaseBibleActivity implements SuperPlayerView.OnSuperPlayerViewCallback {
    public static String extraStartVerses = "extraStartVerses";
    public static String extraStartPositionKey = "extraStartPosition";
    public static String extraStartVerseKey = "extraStartVerse";
    public RecordAdapter recordAdapter;
    public CustomDialogFragment ideaDialog;
    public UserDto currentUser;
    public JudgeUtils judgeUtils;
    public HighLightDao highLightDao;
    @ViewInject(R.id.hide_book_name)
    public TextView hideBookName;
    public BibleBeatsDao bibleBeatsDao;
    @ViewInject(R.id.bible_trans_name)
    public TextView bibleTransName;
    @ViewInject(R.id.search_type)
    public TextView searchType;
    @ViewInject(R.id.hide_left)
    public View hideLeft;
    @ViewInject(R.id.hide_right)
    public View hideRight;
    public FrameLayout.LayoutParams bottomLayoutParams;
    public BaseBibleActivity bibleActivity;
    @ViewInject(R.id.superVodPlayerView)
    public SuperPlayerView superVodPlayerView;
    @ViewInject(R.id.view_top)
    public View viewTop;
    public TextView chapterTitleView;
    @ViewInject(R.id.img_change)
    public ImageView imgChange;
    public TextView titleText;
    @ViewInject(R.id.dragLayout)
    public DragLayout dragLayout;
    public BatteryView batteryView;
    @ViewInject(R.id.home_voice)
    public TextView homeVoice;
    @ViewInject(R.id.home_catalog)
    public TextView homeCatalog;
    public boolean isCardTickShown;
    @ViewInject(R.id.tv_drag_show_all)
    public TextView dragShowAll;
    public boolean isScrolling;
    @ViewInject(R.id.read_main_list)
    public RecyclerView readMainList;
    public ImageView iconImage;
    @ViewInject(R.id.show_book_name)
    public TextView showBookName;
    @ViewInject(R.id.img_drag_back)
    public ImageView dragBack;
    public ScrollView scrollView;
    @ViewInject(R.id.translate_list)
    public RecyclerView translateList;
    public boolean darkMode;
    public CatalogChapterAdapter catalogChapterAdapter;
    public Gson gson;
    public AlertDialog alertDialog;
    public MainReadAdapter mainReadAdapter;
    public VoiceSetDialogAdapter voiceSetDialogAdapter;
    public LinearLayoutManager layoutManager;
    public int currentPosition;
    @ViewInject(R.id.idea_nums)
    public TextView ideaNums;
    public int bookId;
    @ViewInject(R.id.idea_container)
    public FrameLayout ideaContainer;
    @ViewInject(R.id.idea_num)
    public TextView ideaNum;
    public String bibleName;
    @ViewInject(R.id.translate_bar)
    public LinearLayout translateBar;
    public TreeMap<Long, List<String>> readRecordMap;
    @ViewInject(R.id.read_do)
    public LinearLayout readDo;
    public int batteryLevel;
    @ViewInject(R.id.note_num)
    public TextView noteNum;
    public int lastPosition;
    @ViewInject(R.id.card_tick)
    public ImageView cardTick;
    @ViewInject(R.id.draw_card)
    public TextView drawCard;
    @ViewInject(R.id.drawer_container)
    public XDrawerLayout drawerContainer;
    public BibleReadDao bibleReadDao;
    public VersesDto currentVerses = new VersesDto();
    public int startPosition = 0;
    public boolean isDataLoaded = false;
    public int lastChapterIndex = -1;
    public String pendingIdeaText = "";
    public boolean isIdeaPosting = false;
    public int startVerse = -1;
    public ArrayList<Integer> selectedIndexes = new ArrayList<>();
    public boolean isMultiWindow = false;
    public int pendingChapter2 = -1;
    public BatteryReceiver batteryReceiver = null;
    public String lastBookKey = "";
    public List<IdeaAllDto> ideaList = new ArrayList<>();

    /**
     * Keeps batteryLevel as a percentage for the full-screen battery view.
     */
    public class BatteryReceiver extends BroadcastReceiver {
        private BatteryReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getExtras().getInt("level");
            int scale = intent.getExtras().getInt("scale");
            // The multiply comes before the divide so integer division does not truncate. For
            // example, level 3 and scale 4 give 300 / 4 = 75, where 3 / 4 * 100 would give 0.
            MainReadActivity.this.batteryLevel = level * 100 / scale;
        }
    }

    // 生成从 1 - offset 到 count - offset 的连续整数
    public final List<Integer> buildOffsetList(int count, int offset) {
        // With count 5 and offset 2 this yields -1, 0, 1, 2, 3. A count of 0 yields an empty list.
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

    /**
     * Adds today's reading card for a chapter, then optionally jumps to the next chapter.
     */
    public final void addReadingCard(int bookId, int cid) {
        long dayTime = DateStampUtils.dayTime();
        // Card keys have the form bookId%cid%dayTime, so a chapter gets at most one card request
        // per day from this device.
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
                                // Only a data value of 1 counts as a new card. Local records and
                                // the tick are updated only then.
                                if (data.getData() == 1) {
                                    PersonalPre.saveBibleCardLast(bookId + "%" + cid);
                                    PersonalPre.addBibleCard(bookId + "%" + cid + "%" + dayTime);
                                    cardTick.setVisibility(View.VISIBLE);
                                    drawCard.setText(formatBookName(MainReadActivity.this,
                                            getVersesDto(MainReadActivity.this).getCid(),
                                            getVersesDto(MainReadActivity.this).getBid()));
                                }
                                // This runs whatever the server returned, so auto-advance also
                                // happens when no card was added.
                                if (PersonPre.getCardToNext()) {
                                    int currentIndex = getLinearLayoutManager(MainReadActivity.this).findFirstVisibleItemPosition();
                                    // At or past the chapter count there is no next chapter to
                                    // scroll to.
                                    if (currentIndex >= getMainReadAdapter(MainReadActivity.this).getChapterNum()) {
                                        return;
                                    }
                                    if (getBibleReadDao(MainReadActivity.this)
                                            .getPositionData(PersonPre.getReadingBibleId(), currentIndex).getCid() == 0) {
                                        //导言位置时多跳过一项
                                        currentIndex++;
                                    }
                                    // Offset 0 puts the next item's top at the list top. From
                                    // index 4 this scrolls to 5, or to 6 when index 4 is an
                                    // introduction with cid 0.
                                    getLinearLayoutManager(MainReadActivity.this).scrollToPositionWithOffset(currentIndex + 1, 0);
                                }
                            }
                        });
    }

    //播放语音
    public void playVoice(VoiceListItemDto item, int boo, int cid) {
        //保存播放的语音ID
        PersonPre.saveReadingVoiceId(item.getId());
        // -1L and -1 select the from-the-beginning path in playVoiceAt.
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

        // A seek of -1 means start from the beginning. The alto voice still goes through the timed
        // start at 0 ms with mode 2.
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
        // isInMultiWindowMode exists only from API 24 on. Older devices keep false.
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
        // Selected verses are copied only when the intent carries them, so the list otherwise
        // stays empty.
        if (getIntent().getIntegerArrayListExtra(extraStartVerses) != null) {
            selectedIndexes.addAll(getIntent().getIntegerArrayListExtra(extraStartVerses));
        }
        // Start position -1 means the intent carried none, so the saved reading position is used.
        if (startPosition == -1) {
            startPosition = PersonPre.getReadRecord();
        }

        // Bottom panel layout, 74 dp tall and pinned to the bottom.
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
        // Read records must be loaded before refreshIdeaRecords, which iterates readRecordMap.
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
                // Hiding the full-screen player drops every pending handler message, including
                // ones queued by show.
                MainReadActivity.this.handler.removeCallbacksAndMessages(null);
            }

            @Override
            public void show(TextView chapterTitleView1, TextView titleText1, BatteryView batteryView1) {
                // The full-screen views must be stored before message 0 is sent, since the handler
                // works on these fields.
                MainReadActivity.this.chapterTitleView = chapterTitleView1;
                MainReadActivity.this.titleText = titleText1;
                MainReadActivity.this.batteryView = batteryView1;
                MainReadActivity.this.handler.sendEmptyMessage(0);
            }
        });

        // 设置广播接收器
        batteryReceiver = new BatteryReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // RECEIVER_NOT_EXPORTED exists from API 33. Older versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= 33) {//android 13
            registerReceiver(batteryReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(batteryReceiver, intentFilter);
        }

        onInitFinished();
    }

    /**
     * Posts the idea text for the selected verses of one chapter.
     */
    public final void postIdea() {
        // Without a selected verse there is nothing to post.
        if (mainReadAdapter.getSelectedVerses().isEmpty()) {
            return;
        }
        // Each selected entry has the layout bibleId&bookId&chapterId&verseId built by
        // buildIdeaKey. Book and chapter come from the first entry only, so every selection is
        // taken to be in that same chapter.
        int bookId = Integer.parseInt(mainReadAdapter.getSelectedVerses().get(0).split("&")[1]);
        int chapterId = Integer.parseInt(mainReadAdapter.getSelectedVerses().get(0).split("&")[2]);
        List<Integer> verseIds = new ArrayList<>();
        for (String str : mainReadAdapter.getSelectedVerses()) {
            verseIds.add(Integer.parseInt(str.split("&")[3]));
        }

        if (currentUser == null) {
            try {
                currentUser = gson.fromJson(PersonPre.getUserInfo(), UserDto.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A gagged user gets a notice, the selection is cleared, and nothing is posted.
        if (currentUser.getGag() == 1) {
            showTipsId(R.string.sorry_you_gag);
            clearIdeaPanel();
            return;
        }
        FirebaseUtils firebaseUtils = new FirebaseUtils(bibleActivity);
        firebaseUtils.getBundle().putString("from", "2");
        firebaseUtils.doLogEvent("event_verse_thought_create");
        // The audit flag is sent with the post and also decides which success message is shown.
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
                                    // Resetting the cached chapter index to -1 defeats the early
                                    // return in refreshIdeaNum, so the idea count is fetched again
                                    // after a post.
                                    setLastVerseIndex(MainReadActivity.this, -1);
                                    setLastChapterIndex(MainReadActivity.this, -1);
                                    if (PersonPre.isIdeaScroll() && !isLoading(MainReadActivity.this)) {
                                        // The position passed is one less than the first visible
                                        // item.
                                        scrollToIdeaPosition(MainReadActivity.this, getLinearLayoutManager(MainReadActivity.this).findFirstVisibleItemPosition() - 1);
                                    } else {
                                        selectChapter(MainReadActivity.this, getLinearLayoutManager(MainReadActivity.this).findFirstVisibleItemPosition() - 1);
                                    }
                                }
                                if (audit == 1) {
                                    showTipsText(getString(R.string.idea_post_success));
                                } else {
                                    //NO  audit
                                    showTipsText(getString(R.string.idea_post_success_no_audit));
                                }
                                refreshDrawer(MainReadActivity.this);
                            }
                        });

    }

    /**
     * Scrolls so the verse whose tag equals verseIndexTag sits at the list top.
     */
    public final void scrollToVerse(int chapterIndex, int verseIndex, String verseIndexTag) {
        // A negative verse index means no verse to scroll to.
        if (verseIndex < 0) {
            return;
        }
        // In read mode the verse layout is not searched.
        if (PersonPre.getReadMode()) {
            return;
        }
        // Only the row under the list's top-left corner is searched. Rows that are not a
        // LinearLayout have no verse line and are skipped.
        if (readMainList.findChildViewUnder(0.0F, 0.0F) instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) readMainList.findChildViewUnder(0.0F, 0.0F);
            if (linearLayout == null) {
                return;
            }
            LinearLayout linearLayout2 = linearLayout.findViewById(R.id.text_ver_line);
            View highLightView = null;
            for (int i = 0; i < linearLayout2.getChildCount(); i++) {
                // Tags are compared as strings. If several children match, the last one wins.
                if (String.valueOf(linearLayout2.getChildAt(i).getTag()).equals(verseIndexTag)) {
                    highLightView = linearLayout2.getChildAt(i);
                }
            }
            if (highLightView != null) {
                try {
                    int offset = (int) highLightView.getY();
                    // The row's own Y offset is negated so the matched verse lands at the list
                    // top. A verse at y = 300 scrolls the chapter up by 300 px.
                    layoutManager.scrollToPositionWithOffset(chapterIndex, -offset);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The adapter is refreshed even when no verse matched.
            mainReadAdapter.notifyDataSetChanged();
        }
    }

    public final String buildIdeaKey(int verseId, int chapterId, int bookId, String bibleId) {
        // The parameters arrive as verse, chapter, book, bible but are joined in the reverse
        // order. postIdea reads book, chapter and verse from split indexes 1, 2 and 3, so this
        // order must stay.
        return bibleId + "&" + bookId + "&" + chapterId + "&" + verseId;
    }

    /**
     * Shows the idea count for the current chapter, fetched from the server.
     */
    public final void refreshIdeaNum(int cid) {
        // The panels are reset before the cache check, so they change even when no request is
        // made.
        ideaContainer.setVisibility(View.GONE);
        ideaNum.setVisibility(View.VISIBLE);
        // Skips the request when this bible and chapter were already fetched. The cache keys are
        // only written on success, so a failed request is retried next time.
        if (lastBookKey.equals(PersonPre.getReadingBibleId()) && cid == lastChapterIndex) {
            return;
        }
        ideaNum.setText(getString(R.string.write_idea));
        // The request uses the chapter in currentVerses, while cid is only used for the cache key.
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
                        // On failure the count falls back to the plain write-idea label.
                        ideaNum.setText(getString(R.string.write_idea));
                    }

                    @Override
                    public void onResultSuccess(Object data1, CommonResponse responseDto) {
                        setLastBookKey(MainReadActivity.this, PersonPre.getReadingBibleId());
                        setLastChapterIndex(MainReadActivity.this, cid);
                        if (responseDto.getData() == 0) {
                            ideaNum.setText(getString(R.string.write_idea));
                        } else {
                            ideaNum.setText(getString(R.string.idea_num, responseDto.getData()));
                        }

                    }
                });
    }

    /**
     * Fetches top video and image data, sending the stored version.
     */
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
                // Only a newer server version overwrites the stored lists and info. Equal or older
                // data is ignored.
                if (data.getData().getVersion() > PersonPre.getImageVideoVersion()) {
                    PersonPre.saveImageVideoVersion(data.getData().getVersion());
                    PersonPre.saveTopVideoNoList(data.getData().getMovies());
                    PersonPre.saveTopImageNoList(data.getData().getImages());
                    PersonPre.saveVideoInfo(data.getData().getMoviesInfo());
                    PersonPre.saveImageInfos(data.getData().getImagesInfo());
                    refreshTitle(MainReadActivity.this);
                    //刷新阅读列表
                    getMainReadAdapter(MainReadActivity.this).notifyDataSetChanged();

                }
            }
        });
    }

    /**
     * Fills the record list with up to 15 records of the current bible.
     */
    public final void refreshIdeaRecords() {
        List<String> ideas = new ArrayList<>();
        if (!readRecordMap.isEmpty()) {
            // TreeMap keys iterate in ascending order.
            for (long key : readRecordMap.keySet()) {
                for (String record : readRecordMap.get(key)) {
                    // Records are split on "#", and the first part is the bible id. Only records
                    // of the current bible are kept.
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
        // The record list goes back to the top after each refresh.
        translateList.scrollToPosition(0);
    }
}
