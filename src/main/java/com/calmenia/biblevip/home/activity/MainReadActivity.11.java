package com.calmenia.biblevip.home.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.tencent.liteav.demo.superplayer.ui.view.BatteryView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bible.IdeaAvatarAdapter;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.home.adapter.MainReadAdapter;
import com.calmenia.biblevip.read.adapter.VoiceSetDialogAdapter;
import com.calmenia.biblevip.test.DictionaryFragment;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.utils.inter.HomeChooseListener;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.biblevip.view.XDrawerLayout;
import com.calmenia.httplib.dto.bible.VersesDto;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main_read)
@SuppressLint("NonConstantResourceId")
public class MainReadActivity extends BaseBibleActivity implements SuperPlayerView.OnSuperPlayerViewCallback {
    @ViewInject(R.id.activity_back)
    public TextView activityBack;
    @ViewInject(R.id.show_book_name)
    public TextView showBookName;
    @ViewInject(R.id.img_drag_back)
    public ImageView dragBack;
    @ViewInject(R.id.layout_drag_body)
    public LinearLayout dragBody;
    @ViewInject(R.id.superVodPlayerView)
    public SuperPlayerView superVodPlayerView;
    /**
     * Inline player handed over by the adapter in onPlayerReady. superVodPlayerView is the
     * separate floating and full-screen player.
     */
    public SuperPlayerView playerView;
    @ViewInject(R.id.view_top)
    public View viewTop;
    @ViewInject(R.id.img_change)
    public ImageView imgChange;
    @ViewInject(R.id.tv_drag_title)
    public TextView dragTitle;
    @ViewInject(R.id.layout_fragment)
    public FrameLayout fragmentLayout;
    @ViewInject(R.id.tv_drag_close)
    public TextView dragClose;
    @ViewInject(R.id.card_tick)
    public ImageView cardTick;
    /**
     * True from the start of full-screen play until it stops.
     */
    public boolean isCardTickShown;
    @ViewInject(R.id.home_contrast)
    public TextView homeContrast;
    @ViewInject(R.id.dragLayout)
    public DragLayout dragLayout;
    @ViewInject(R.id.read_main_list)
    public RecyclerView readMainList;
    public LinearLayoutManager layoutManager;
    public int orientation;
    /**
     * Starts non-null so chapter checks work before the first position lookup.
     */
    public VersesDto currentVerses  = new VersesDto();
    public int startPosition = 0;
    public Gson gson;
    @ViewInject(R.id.bottom_container)
    public LinearLayout bottomContainer;
    public MainReadAdapter mainReadAdapter;
    @ViewInject(R.id.handle)
    public RelativeLayout handleLayout;
    @ViewInject(R.id.translate_change_cha)
    public TextView translateChangeChapter;
    @ViewInject(R.id.read_do)
    public LinearLayout readDo;
    @ViewInject(R.id.hide_container)
    public LinearLayout hideContainer;
    @ViewInject(R.id.bible_draw)
    public TextView bibleDraw;

    @ViewInject(R.id.hide_book_name)
    public TextView hideBookName;

    @ViewInject(R.id.hide_chapter_name)
    public TextView hideChapterName;

    @ViewInject(R.id.top_show_bar)
    public LinearLayout topShowBar;
    @ViewInject(R.id.card_draw)
    public LinearLayout cardDraw;
    @ViewInject(R.id.drawer_container)
    public XDrawerLayout drawerContainer;
    @ViewInject(R.id.draw_card)
    public TextView drawCard;

    @ViewInject(R.id.content)
    public RecyclerView contentList;
    @ViewInject(R.id.translate_change)
    public TextView translateChange;
    @ViewInject(R.id.home_note)
    public TextView homeNote;
    @ViewInject(R.id.search_view_show)
    public FrameLayout searchViewShow;
    @ViewInject(R.id.search_text)
    public TextView searchText;
    public BaseBibleActivity bibleActivity;
    @ViewInject(R.id.search_type)
    public TextView searchType;
    @ViewInject(R.id.translate_list)
    public RecyclerView translateList;
    @ViewInject(R.id.home_set)
    public TextView homeSet;
    @ViewInject(R.id.home_voice)
    public TextView homeVoice;
    @ViewInject(R.id.hide_left)
    public View hideLeft;
    @ViewInject(R.id.hide_right)
    public View hideRight;
    public VoiceSetDialogAdapter voiceSetAdapter;

    public FrameLayout.LayoutParams bottomLayoutParams;
    public DictionaryFragment dictionaryFragment;
    public boolean darkMode;
    public IdeaAvatarAdapter ideaAvatarAdapter;
    @ViewInject(R.id.idea_avatar_list)
    public RecyclerView ideaAvatarList;
    public ProgressDialog progressDialog;
    public BibleReadDao bibleReadDao;
    @ViewInject(R.id.slide_img)
    public ImageView slideImg;
    public HighLightDao highLightDao;
    public int selectIndex;
    public BatteryView batteryView;
    public ScrollView scrollView;
    @ViewInject(R.id.layout_body_bg)
    public LinearLayout bodyBgLayout;
    @ViewInject(R.id.translate_bar)
    public LinearLayout translateBar;
    @ViewInject(R.id.note_num)
    public TextView noteNum;
    public int lastPosition;
    public boolean isDataLoaded = false;
    /**
     * When true, opening the page refreshes only the idea count, even with idea scrolling enabled.
     */
    public boolean ideaListHidden = false;

    // Sets up the reading list, its adapter and listeners, and the scroll handling that keeps
    // the card, note and playback views in step with the visible chapter.
    public final void setupReadList() {

        layoutManager = new LinearLayoutManager(MainReadActivity.this);
        readMainList.setLayoutManager(layoutManager);
        // With no item animator, rebinding items after marks or highlights change updates them in
        // place instead of cross-fading.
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
                applyUnderline(MainReadActivity.this, underline);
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
                applyText(MainReadActivity.this, text);
            }

            @Override
            public void onVideoPlaying(int position, SuperPlayerModel model) {
                setSelectedVoiceIndex(MainReadActivity.this, position);
                playerModel = model;

                // The floating player is loaded with the model but kept hidden. It takes over only
                // when the inline item scrolls out of view or full screen starts.
                superVodPlayerView.setVisibility(View.GONE);
                superVodPlayerView.playWithModel(playerModel);
                superVodPlayerView.showOrHideBackBtn(true);

            }

            @Override
            public void onStartFullScreenPlay() {
                isCardTickShown = true;
                superVodPlayerView.setVisibility(View.VISIBLE);
                drawerContainer.setVisibility(View.GONE);
                // Relies on onPlayerReady having stored the inline player. Pausing it before
                // reading its progress keeps the full-screen player starting from the exact
                // position, at the same speed.
                playerView.onPause();
                double startTime = playerView.getProgress();
                superVodPlayerView.setStartTime(startTime);
                superVodPlayerView.play();
                superVodPlayerView.onSpeedChange(playerView.getPlayerspeed());
                superVodPlayerView.startFull();
                refreshView(MainReadActivity.this);
            }

            @Override
            public void onStopFullScreenPlay() {
                isCardTickShown = false;
                superVodPlayerView.setVisibility(View.GONE);
                drawerContainer.setVisibility(View.VISIBLE);
                refreshHighlights(MainReadActivity.this);

            }
        });
        readMainList.setAdapter(mainReadAdapter);
        hideContainer.setVisibility(View.GONE);
        mainReadAdapter.setHomeChooseListener(new HomeChooseListener() {
            @Override
            public void onPress(String type,int bid, int cid, int vid, int tid) {
                refreshDrawer(MainReadActivity.this);
                mainReadAdapter.clearMarks();
                mainReadAdapter.toggleVerseSelection(tid, bid, cid, vid);
                // An empty selection means the press cleared the last verse. The search view is
                // then left as it was.
                if (mainReadAdapter.getSelectedVerses().isEmpty()) {
                    return;
                }
                // Builds a header like "Book 3:1,2,5", or uses the introduction label for chapter
                // 0. Below it goes each verse's text on its own line, looked up by keys such as
                // "verse_1_3_1".
                String txt =  bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(mainReadAdapter.getSelectedBookNum())) +
                        " " + (mainReadAdapter.getSelectedChapterNum() == 0 ? getString(R.string.introduce) : mainReadAdapter.getSelectedChapterNum()) + ":";
                String verseText = "";
                for (int i = 0; i < mainReadAdapter.getSelectedVerseNums().size(); i++) {
                    if (i > 0) {
                        txt = txt + ",";
                        verseText = verseText + "\n";
                    }
                    txt = txt + mainReadAdapter.getSelectedVerseNums().get(i);
                    verseText = verseText + bibleReadDao.getVerseContent(PersonPre.getReadingBibleId(), "verse_" + mainReadAdapter.getSelectedBookNum() + "_" + mainReadAdapter.getSelectedChapterNum() + "_" + mainReadAdapter.getSelectedVerseNums().get(i));
                }
                searchText.setText(String.format("%s\n%s", txt, verseText));
                searchViewShow.setVisibility(View.VISIBLE);
                refreshDrawer(MainReadActivity.this);
            }

            @Override
            public void onChoose(String type,int bid, int cid, int vid, int tid) {
                // "show_photo" only updates the book and chapter selection. It keeps the current
                // marks and the action bar untouched.
                if (type.equals("show_photo")) {
                    updateSelection(MainReadActivity.this, bid, cid);
                    return;
                }
                resetSelection(MainReadActivity.this);
                mainReadAdapter.clearMarks();
                // toggleVerseSelection returns true when the verse ended up selected. The action
                // bar then offers "clear" if any selected verse already has a highlight, otherwise
                // "draw".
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
                    refreshNotes(MainReadActivity.this);
                    // On idle, ideas follow the first visible verse only when idea scrolling is on
                    // and nothing is loading. Otherwise only the chapter selection is updated.
                    if(PersonPre.isIdeaShow()){
                        if(PersonPre.isIdeaScroll()&&!isLoading(MainReadActivity.this)){
                            int firstVisibleItem = getLinearLayoutManager(MainReadActivity.this).findFirstVisibleItemPosition();
                            scrollToVerse(MainReadActivity.this,firstVisibleItem);
                        }else{
                            int firstVisibleItem = getLinearLayoutManager(MainReadActivity.this).findFirstVisibleItemPosition();
                            selectChapter(MainReadActivity.this,firstVisibleItem);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int index = getLinearLayoutManager(MainReadActivity.this).findFirstVisibleItemPosition();
                // currentVerses is re-read from the first visible position on every scroll. All
                // checks below use that chapter.
                setVersesDto(MainReadActivity.this,bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), index));
                if(currentVerses.getCid()==0){
                    if(!PersonPre.getIntroVisible()){
                        index = getLinearLayoutManager(MainReadActivity.this).findFirstVisibleItemPosition();
                        setVersesDto(MainReadActivity.this,bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), index));
                    }
                }
                // In an introduction (chapter 0) with a loaded video, reaching the selected voice
                // item again hands playback back from the floating player to the inline one. It
                // keeps the same progress and speed, and only does so if the floating player was
                // playing.
                if(currentVerses.getCid()==0&&!TextUtils.isEmpty(playerModel.url)){
                    if(index==getSelectedVoiceIndex(MainReadActivity.this)){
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
                    // Outside that case, an inline video that is still playing moves to the
                    // floating player once the first visible item is no longer the one just before
                    // the selected voice index. The handoff pauses first so the progress read is
                    // the one the other player resumes from.
                    if(playerView!=null&&playerView.getPlayerState().equals(SuperPlayerDef.PlayerState.PLAYING)){
                        if(index!=getSelectedVoiceIndex(MainReadActivity.this)-1){
                            superVodPlayerView.setVisibility(View.VISIBLE);
                            refreshHighlights(MainReadActivity.this);
                            playerView.onPause();
                            double startTime = playerView.getProgress();
                            superVodPlayerView.setStartTime(startTime);
                            superVodPlayerView.play();
                            superVodPlayerView.onSpeedChange(playerView.getPlayerspeed());
                        }
                    }

                }
                // Offset resets to 0 whenever the scroll direction flips, so the ±100 px
                // thresholds measure travel in the current direction only. For example, down 60
                // then 50 gives 110 and hides the bars; one upward step then restarts from 0.
                // Between -100 and 100 nothing changes, so small jitters don't toggle the bars.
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
                        // With the bars hidden, the action bar sits 60dp above the bottom. When
                        // the bars return it moves back up to 90dp so it clears the bottom
                        // container.
                        getSlideLayoutParams(MainReadActivity.this).setMargins(DensityUtil.dip2px(10f), 0, DensityUtil.dip2px(10f), DensityUtil.dip2px(60f));
                        readDo.setLayoutParams(getSlideLayoutParams(MainReadActivity.this));

                    } else if (getScrollOffset(MainReadActivity.this)<-100) {
                        bottomContainer.setVisibility(View.VISIBLE);
                        topShowBar.setVisibility(View.VISIBLE);
                        hideContainer.setVisibility(View.GONE);
                        if(PersonPre.getShowTranslate()){
                            translateBar.setVisibility(View.VISIBLE);
                        }else{
                            translateBar.setVisibility(View.GONE);
                        }
                        getSlideLayoutParams(MainReadActivity.this).setMargins(DensityUtil.dip2px(10f), 0, DensityUtil.dip2px(10f), DensityUtil.dip2px(90f));
                        readDo.setLayoutParams(getSlideLayoutParams(MainReadActivity.this));
                    }
                }
                refreshBottomBar(MainReadActivity.this);
                // Cards need a logged-in user with card mode on. In the usual case they show only
                // while more than one item is visible and the chapter is not an introduction.
                if (!TextUtils.isEmpty(PersonPre.getUserID()) && PersonPre.getCardMode()) {
                    if ((getLinearLayoutManager(MainReadActivity.this).findFirstVisibleItemPosition()<getLinearLayoutManager(MainReadActivity.this).findLastVisibleItemPosition())&& getVersesDto(MainReadActivity.this).getCid()!=0) {

                        // For chapter 1 with the introduction visible, the card stays hidden when
                        // the Bible has a summary and the item before the last visible one is
                        // still chapter 1.
                        if(getVersesDto(MainReadActivity.this).getCid()==1&&PersonPre.getIntroVisible()){
                            int cid = getBibleReadDao(MainReadActivity.this).getPositionData(PersonPre.getReadingBibleId(), getLinearLayoutManager(MainReadActivity.this).findLastVisibleItemPosition()-1).getCid();
                            if(getBibleReadDao(MainReadActivity.this).hasSum(PersonPre.getReadingBibleId())&&cid==1){
                                cardDraw.setVisibility(View.GONE);
                            }else{
                                cardDraw.setVisibility(View.VISIBLE);
                            }
                        }else{
                            cardDraw.setVisibility(View.VISIBLE);
                        }



                        // Card key is "bid%cid%dayTime". For example, bid 1 and cid 3 give "1%3%"
                        // followed by the day stamp. The tick shows only when that exact chapter
                        // and day is in the saved card list.
                        String key = String.format("%s%%%s%%%s", String.valueOf(getVersesDto(MainReadActivity.this).getBid()), String.valueOf(getVersesDto(MainReadActivity.this).getCid()), String.valueOf(DateStampUtils.dayTime()));

                        if (PersonalPre.getBibleCardList().contains(key)) {
                            //当前配id收藏过了
                            cardTick.setVisibility(View.VISIBLE);
                        } else {
                            //当前配id没有收藏当前章节
                            cardTick.setVisibility(View.GONE);
                        }
                        drawCard.setText(formatBookName(MainReadActivity.this, getVersesDto(MainReadActivity.this).getCid(), getVersesDto(MainReadActivity.this).getBid()));
                    } else if(getLinearLayoutManager(MainReadActivity.this).findFirstVisibleItemPosition()==mainReadAdapter.getDataList().size()-1){
                        cardDraw.setVisibility(View.VISIBLE);
                        String key = String.format("%s%%%s%%%s", String.valueOf(getVersesDto(MainReadActivity.this).getBid()), String.valueOf(getVersesDto(MainReadActivity.this).getCid()), String.valueOf(DateStampUtils.dayTime()));

                        if (PersonalPre.getBibleCardList().contains(key)) {
                            //当前配id收藏过了
                            cardTick.setVisibility(View.VISIBLE);
                        } else {
                            //当前配id没有收藏当前章节
                            cardTick.setVisibility(View.GONE);
                        }


                        drawCard.setText(formatBookName(MainReadActivity.this, getVersesDto(MainReadActivity.this).getCid(), getVersesDto(MainReadActivity.this).getBid()));
                    }else{
                        cardDraw.setVisibility(View.GONE);

                    }
                } else {
                    cardDraw.setVisibility(View.GONE);
                }
                // The key "bibleId-bid-cid-userId" caches the last chapter counted. The note-count
                // query runs only when the Bible, chapter or user changes, not on every scrolled
                // pixel.
                if (!getPendingText(MainReadActivity.this).equals(PersonPre.getReadingBibleId() + "-" + getVersesDto(MainReadActivity.this).getBid() + "-" + getVersesDto(MainReadActivity.this).getCid() + "-" + PersonPre.getUserID())) {
                    setPendingText(MainReadActivity.this, PersonPre.getReadingBibleId() + "-" + getVersesDto(MainReadActivity.this).getBid() + "-" + getVersesDto(MainReadActivity.this).getCid() + "-" + PersonPre.getUserID());
                    int count = getHighLightDao(MainReadActivity.this).getChapterNoteNum(PersonPre.getReadingBibleId(), getVersesDto(MainReadActivity.this).getBid(), getVersesDto(MainReadActivity.this).getCid(), PersonPre.getUserID());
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
            // When the idea list is hidden, only the idea count is refreshed rather than loading
            // the chapter's ideas.
            if(PersonPre.isIdeaScroll()&&!ideaListHidden){
                loadChapterIdeas(startPosition);
            }else {
                refreshIdeaNum(startPosition);
            }
        }

        PersonPre.saveReadRecord( startPosition);
        // A pending verse number of 1 or more marks that verse as pressed, using the key
        // "bid%cid%verse".
        if (this.pendingChapter >= 1) {
            mainReadAdapter.setPressedKey(currentVerses.getBid() + "%" + currentVerses.getCid() + "%" + this.pendingChapter);
            // scrollToPosition only takes effect on the next layout pass. The 100 ms delay lets
            // the list settle before the verse is shown at the selected position.
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showVerse(MainReadActivity.this, getSelectedPosition(MainReadActivity.this), getPendingChapter(MainReadActivity.this), buildVerseText(MainReadActivity.this, getPendingChapter(MainReadActivity.this), getVersesDto(MainReadActivity.this).getCid(), getVersesDto(MainReadActivity.this).getBid(), PersonPre.getReadingBibleId()));
                }
            }, 100);
        } else if (!selectedIndexes.isEmpty()) {
            mainReadAdapter.addMarkedVerses(currentVerses.getBid(), currentVerses.getCid(), selectedIndexes);
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showVerse(MainReadActivity.this, getSelectedPosition(MainReadActivity.this), (Integer) getSelectedVerseIds(MainReadActivity.this).get(0), buildVerseText(MainReadActivity.this, getPendingChapter(MainReadActivity.this), getVersesDto(MainReadActivity.this).getCid(), getVersesDto(MainReadActivity.this).getBid(), PersonPre.getReadingBibleId()));
                }
            }, 100);
        }

        translateChange.setText(currentVerses.getBn());
        translateChangeChapter.setText(getChapterTitle(currentVerses.getCid()));
        hideBookName.setText(currentVerses.getBn());
        hideChapterName.setText(getChapterTitle(currentVerses.getCid()));
        // Set only after the header texts are filled from the start position.
        isDataLoaded = true;

        // Same cached note-count check as in onScrolled, keyed by pendingIdeaText, so the count is
        // right before any scroll happens.
        if (!pendingIdeaText.equals(PersonPre.getReadingBibleId() + "-" + currentVerses.getBid() + "-" + currentVerses.getCid() + "-" + PersonPre.getUserID())) {
            pendingIdeaText = PersonPre.getReadingBibleId() + "-" + currentVerses.getBid() + "-" + currentVerses.getCid() + "-" + PersonPre.getUserID();
            int count = highLightDao.getChapterNoteNum(PersonPre.getReadingBibleId(), currentVerses.getBid(), currentVerses.getCid(), PersonPre.getUserID());
            if (count > 0 && PersonPre.getHomeNoteShow()) {
                noteNum.setText(getString(R.string.num_of_notes, count));
                noteNum.setVisibility(View.VISIBLE);
            } else noteNum.setVisibility(View.GONE);
        }
    }
}
