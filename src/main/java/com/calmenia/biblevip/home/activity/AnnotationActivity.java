/*
 * Shows Bible commentary for a whole chapter, a single verse or a set of verses in two stacked
 * pagers that share one screen. The top pager has one AnnotationFragment per key in pageKeys,
 * written "book%chapter" or "book%chapter%verse". The bottom pager has one
 * AnnotationContentFragment per commentary id in selectedList, and the horizontal book list
 * mirrors it. A draggable bar sets where the split falls, and its position is saved.
 * Text-to-speech reads the current commentary page aloud, and a slide-up panel shows dictionary
 * entries or linked verses. initWidget must fill pageKeys before setupViewPager, and togglePlay
 * relies on contentFragments, which setupWebPager creates after a 100 ms delay.
 */
package com.calmenia.biblevip.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzx.starrysky.StarrySky;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.home.adapter.AnnotationBookAdapter;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.home.fragment.AnnotationContentFragment;
import com.calmenia.biblevip.home.fragment.AnnotationFragment;
import com.calmenia.biblevip.http.HttpConnect;
import com.calmenia.biblevip.http.UserRequestHelper;
import com.calmenia.biblevip.mine.resource.AnnotationDetailActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.test.BibleLinkAdapter;
import com.calmenia.biblevip.test.DictionaryFragment;
import com.calmenia.biblevip.utils.AiSpeakPlanUtil;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.AnnotationDao;
import com.calmenia.biblevip.utils.dao.AnnotationListDao;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.biblevip.view.ReadSpeedPopWindows;
import com.calmenia.biblevip.view.TTSChangeMenuDialog;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleNoteDto;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.SpeechSynthesizeBag;
import com.calmenia.httplib.dto.bible.BibleAnnotationDto;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;
import com.calmenia.httplib.resp.BibleAnnotationResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * xUtils inflates the layout named by ContentView and binds every ViewInject field to its view.
 * The Event annotation on onClick routes the clicks of the listed ids to that method.
 */
@ContentView(R.layout.activity_annotation)
@SuppressLint("NonConstantResourceId")
public class AnnotationActivity extends BaseBibleActivity {
    /*-------------------------------------- 数据区 ------------------------------------*/
    public static String chapterExtraKey = "extraChapterID";
    /**
     * Keys for the launch intent extras. An absent verse extra is read as -1, which selects
     * whole-chapter mode.
     */
    public static String verseExtraKey = "extraVerseID";
    public static String verseIdsExtraKey = "extraVerseIds";//一组节
    public static String bookExtraKey = "extraBookID";
    /**
     * Upper pager. Its position indexes pageKeys directly.
     */
    @ViewInject(R.id.annotation_pager)
    public ViewPager annotationPager;
    /**
     * Lower pager of commentary pages. Its position indexes selectedList and contentFragments, and
     * onPageSelected copies it into currentPage.
     */
    @ViewInject(R.id.annotation_content_pager)
    public ViewPager annotationContentPager;
    /**
     * Besides showing the reference, this view forwards its touches to annotationPager, so a swipe
     * on the title turns the page. A short tap on it opens the catalog.
     */
    @ViewInject(R.id.annotation_title)
    public TextView annotationTitle;
    @ViewInject(R.id.guide_read)
    public TextView guideReadText;
    /**
     * Divider bar between the two panes. Its Y is kept equal to pagerHeight.
     */
    @ViewInject(R.id.annotation_bar)
    public FrameLayout annotationBar;
    /**
     * Shows the text of the sentence currently being spoken, set from the speech listener's
     * onStart.
     */
    @ViewInject(R.id.tv_text)
    public TextView textView;
    /**
     * Its selected state follows playback: true after a resume or start, false after a pause or
     * stop.
     */
    @ViewInject(R.id.img_play)
    public ImageView playImage;
    /**
     * Marker whose Y is the lowest point the divider may be dragged to.
     */
    @ViewInject(R.id.point_t)
    public View pointView;
    /**
     * Touch handle for dragging the divider; see setupTouchListeners.
     */
    @ViewInject(R.id.move_ann_bar)
    public View moveAnnBar;
    /**
     * Horizontal list of the selected commentaries, kept scrolled to the page shown in
     * annotationContentPager.
     */
    @ViewInject(R.id.trans_list)
    public RecyclerView transList;

    /*update 更新版本*/
    @ViewInject(R.id.layout_now_bible)
    public LinearLayout layoutNowBible;
    /**
     * updateText and arrowImage belong to the layoutNowBible banner, which updateUpdateBanner
     * shows when the server has a newer version of the current commentary. Both are restyled in
     * dark mode.
     */
    @ViewInject(R.id.tv_update)
    public TextView updateText;
    @ViewInject(R.id.img_arrow)
    public ImageView arrowImage;

    /*字典相关控件*/
    @ViewInject(R.id.dragLayout)
    public DragLayout dragLayout;
    /**
     * Handle of the slide-up panel. It gets an empty click listener so that taps on it are
     * consumed.
     */
    @ViewInject(R.id.handle)
    public RelativeLayout handleLayout;
    @ViewInject(R.id.tv_drag_close)
    public TextView dragClose;
    @ViewInject(R.id.layout_drag_body)
    public LinearLayout dragBodyLayout;
    @ViewInject(R.id.tv_drag_title)
    public TextView dragTitle;
    @ViewInject(R.id.tv_drag_show_all)
    public TextView dragShowAll;
    /**
     * Lists linked verses. It and fragmentLayout swap visibility, so the panel shows either verses
     * or the dictionary.
     */
    @ViewInject(R.id.content)
    public RecyclerView contentList;
    /**
     * Container that setupListeners fills with the DictionaryFragment.
     */
    @ViewInject(R.id.layout_fragment)
    public FrameLayout fragmentLayout;
    @ViewInject(R.id.img_drag_back)
    public ImageView dragBackImage;

    /**
     * Everything below the top pager. Its height is reset to fullLayoutParams whenever the divider
     * moves.
     */
    @ViewInject(R.id.bottom_container)
    public LinearLayout bottomContainer;

    @ViewInject(R.id.search_type)
    public TextView searchType;
    @ViewInject(R.id.search_text)
    public TextView searchText;
    /**
     * Popup with the text to search, shown by showSearchText. A Back press closes it before
     * anything else.
     */
    @ViewInject(R.id.search_view_show)
    public FrameLayout searchViewLayout;
    @ViewInject(R.id.img_annotation_play)
    public ImageView annotationPlayImage;
    /**
     * Playback control strip. togglePlay treats its visibility as the play/pause state.
     */
    @ViewInject(R.id.layout_play)
    public LinearLayout playLayout;

    /**
     * Taken from the launch intent and changed again in onActivityResult. A verseId of -1 means
     * chapter mode.
     */
    public int bookId, chapterId, verseId;

    /**
     * Page keys for the top pager in order, for example "1%3" for book 1 chapter 3 or "1%3%5" for
     * its verse 5. The position of a key is its pager position.
     */
    public List<String> pageKeys = new ArrayList<>();
    /**
     * Verses passed by startAnnotationWithVerses, sorted ascending. When it is not empty the top
     * pager holds a single chapter key.
     */
    public ArrayList<Integer> verseList = new ArrayList<>();
    /**
     * Maps a lower-pager position to the fragment created for it. Each new WebPagerAdapter
     * replaces it with an empty map.
     */
    public Map<Integer, AnnotationContentFragment> contentFragments;

    public AnPagerAdapter annotationPagerAdapter;
    public WebPagerAdapter webPagerAdapter;
    public AnnotationBookAdapter bookAdapter;
    public BibleLinkAdapter bibleLinkAdapter;
    public DictionaryFragment dictionaryFragment;
    public Typeface typeface;
    /**
     * Key of the top page currently shown, exposed to fragments through getCurrentKey.
     */
    public String currentKey = "";
    /**
     * Ids of the commentaries the user selected, read from a JSON array in preferences and
     * de-duplicated before use.
     */
    public List<String> selectedList = new ArrayList<>();
    public BibleReadDao bibleReadDao;
    public AnnotationDao annotationDao;
    public AnnotationListDao annotationListDao;
    public HighLightDao highLightDao;
    /**
     * True when the activity was opened without a single verse, which selects chapter keys over
     * verse keys.
     */
    public boolean wholeChapter = false;
    public float screenHeight, screenWidth;
    /**
     * Y of the divider in pixels. It stays -1 only until applyLayoutMode computes a real value in
     * initWidget.
     */
    public float pagerHeight = -1.0F;
    public int currentPage;
    /**
     * pagerReady stays false until setupViewPager finishes, so the page listener does not
     * broadcast the first programmatic page jump.
     */
    public boolean versesVisible = false, chapterVisible = false, pagerReady = false, landscape = false;
    public LinearLayout.LayoutParams fullLayoutParams;
    public String bibleId;
    /**
     * The network response replaces this map as a whole. Its values are compared with the local
     * version in updateUpdateBanner.
     */
    public Map<String, Integer> annotationVersions = new HashMap<>();//需要更新的列表
    /**
     * Commentary id whose page is open in the lower pager, mirrored to preferences.
     */
    public String readAnnotationId = "";
    public int orientation;
    public Gson gson;
    /**
     * downTime, downX and downY record the last ACTION_DOWN on the title, used to tell a tap from
     * a swipe.
     */
    public long downTime;
    /**
     * Time of the last guide_read click, used for its own 800 ms guard.
     */
    public long lastClickTime = 0L;
    public float downX, downY;
    /**
     * Set just before the panel title opens the catalog. Result 1034 is then read as a verse-link
     * pick rather than a navigation.
     */
    public boolean pickingBibleLink;
    /*播放功能*/
    public AiSpeakPlanUtil speakPlanUtil = null;
    /**
     * One bag per non-empty line of the page text. Each utterance id is the bag's index as a
     * string, which onStart parses back into an index.
     */
    public List<SpeechSynthesizeBag> speechBags = new ArrayList<>();
    /**
     * currentHtml holds the text last queued for speech, so togglePlay can resume it instead of
     * re-queuing. currentUtteranceId is the one passed to pause.
     */
    public String currentUtteranceId, currentHtml;
    public TTSChangeMenuDialog ttsMenuDialog;//音效切换
    public ReadSpeedPopWindows speedPopWindow;//语速调节
    /**
     * When set, dismissing the speed popup reopens the speech settings dialog.
     */
    public boolean speedChanged = false;//语速是否调节


    /*-------------------------------------- 功能区 ------------------------------------*/
    public static void startAnnotation(Activity mContext, int bookId, int chapterId, int verseId) {
        // Opens this screen for result with request code 1033. Passing -1 as verseId opens the
        // whole chapter.
        Intent i = new Intent(mContext, AnnotationActivity.class);
        i.putExtra(AnnotationActivity.bookExtraKey, bookId);
        i.putExtra(AnnotationActivity.chapterExtraKey, chapterId);
        i.putExtra(AnnotationActivity.verseExtraKey, verseId);
        mContext.startActivityForResult(i, 1033);
    }

    public static void startAnnotationWithVerses(Activity mContext, int bookId, int chapterId,
                                                 ArrayList<Integer> verseList) {
        // Opens this screen for a set of verses. No single-verse extra is sent, so initWidget
        // reads -1 and the verse list drives the title and the single page key.
        Intent i = new Intent(mContext, AnnotationActivity.class);
        i.putExtra(AnnotationActivity.bookExtraKey, bookId);
        i.putExtra(AnnotationActivity.chapterExtraKey, chapterId);
        i.putIntegerArrayListExtra(AnnotationActivity.verseIdsExtraKey, verseList);
        mContext.startActivityForResult(i, 1033);
    }

    /**
     * Handles the button ids listed in the Event annotation. Every click is first filtered by the
     * 500 ms double-click guard.
     */
    @Event(value = {R.id.activity_back, R.id.search_bai, R.id.search_dictionary, R.id.search_type, R.id.close_pop, R.id.guide_read, R.id.img_play, R.id.add_translate, R.id.img_annotation_play, R.id.img_play_set}, type = View.OnClickListener.class)
    private void onClick(View v) {
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.guide_read:
                // guide_read has an extra 800 ms guard on top of the shared one.
                if (System.currentTimeMillis() - lastClickTime < 800) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // In plain chapter mode it opens the guide for the book of the current page; for
                // key "40%5" that is book 40. In verse or verse-set mode it reopens this screen
                // for the whole chapter, stops any speech and finishes itself.
                if (verseId == -1 && verseList.isEmpty()) {
                    if (pageKeys.isEmpty()) {
                        return;
                    }
                    AnnotationGuideActivity.start(this, Integer.parseInt(pageKeys.get(annotationPager.getCurrentItem()).split("%")[0]), 0);
                } else {
                    startAnnotation(AnnotationActivity.this, bookId, chapterId, -1);
                    if (speakPlanUtil.isSpeaking()) {
                        speakPlanUtil.stop();
                        speakPlanUtil.releaseSpeech();
                    }
                    finish();
                }
                break;
            case R.id.img_play:
                // Play/pause toggle. While paused the "stop" icon is shown and while playing the
                // "play" icon. Resuming also stops any audio inside the current commentary page.
                if (speakPlanUtil.isSpeaking()) {
                    annotationPlayImage.setImageResource(PersonPre.getDark() ? R.drawable.annotation_stop_dark : R.drawable.annotation_stop_light);
                    playImage.setSelected(false);
                    speakPlanUtil.pause(currentUtteranceId);
                } else {
                    annotationPlayImage.setImageResource(PersonPre.getDark() ? R.drawable.annotation_play_dark : R.drawable.annotation_play_light);
                    playImage.setSelected(true);
                    speakPlanUtil.resume();
                    // Audio playing inside the page is stopped so it does not sound over the page
                    // being read aloud.
                    contentFragments.get(currentPage).stopAudio();
                }
                break;
            case R.id.search_type:
                Log.e("com.biblevip.tag", "search11==");
                SearchEngineActivity.launch(this);
                break;
            case R.id.search_dictionary:
                // Looks up the selected substring of searchText. If the chosen dictionary record
                // has an empty short name, the user is sent to the resource manager with the text.
                // Otherwise the dictionary search opens.
                if (searchText.hasSelection()) {
                    if (TextUtils.isEmpty(DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin())) {
                        ResourceManageActivity.launchWithSearchText(AnnotationActivity.this, searchText.getText()
                                .toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd()));
                    } else {
                        DictionarySearchActivity.launch(AnnotationActivity.this, searchText.getText()
                                .toString().substring(searchText.getSelectionStart(), searchText.getSelectionEnd()));
                    }
                } else {
                    showTipsText(getString(R.string.please_long_press_first));
                }
                break;
            case R.id.search_bai:
                // Opens a web search for the selected substring in the in-app browser. Without a
                // selection it shows the long-press hint.
                if (searchText.hasSelection()) {
                    PublicWebActivity.startWithHasDown(AnnotationActivity.this, "https://m.baidu.com/s?word="
                            + searchText.getText().toString().substring(searchText.getSelectionStart(),
                            searchText.getSelectionEnd()), true);

                } else {
                    showTipsText(getString(R.string.please_long_press_first));
                }
                break;
            case R.id.img_play_set:
                openPlaySettings();
                break;
            case R.id.img_annotation_play:
                // togglePlay throws when the page has no text. The catch shows "not supported",
                // hides the play strip and resets the icon.
                try {
                    togglePlay();
                } catch (Exception e) {
                    e.printStackTrace();
                    showTipsId(R.string.not_support_playback);
                    playLayout.setVisibility(View.GONE);
                    annotationPlayImage.setImageResource(PersonPre.getDark() ? R.drawable.annotation_stop_dark : R.drawable.annotation_stop_light);
                }
                break;
            case R.id.close_pop:
                searchViewLayout.setVisibility(View.GONE);
                break;
            case R.id.add_translate://添加对译
                // Uses request code 1033, so returning from the resource manager reloads
                // selectedList in onActivityResult. An analytics event records where the page was
                // opened from.
                ResourceManageActivity.launchForResult(this, true, 1, 1033);
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.getBundle().putString("from", "1");
                firebaseUtils.doLogEvent("page_source_comm");
                break;
        }
    }

    /**
     * Attaches the top adapter and jumps to the page whose key matches the launch extras. It must
     * run after pageKeys is filled. In verse-set mode pageKeys holds one key, so no jump is made.
     * pagerReady is set only after the jump, so the listener added in initWidget does not post
     * annotation_change for it.
     */
    public final void setupViewPager() {
        annotationPager.setAdapter(annotationPagerAdapter);
        if (verseList.isEmpty()) {
            String key;
            // Key format example: book 1, chapter 3, verse 5 gives "1%3%5". With verseId -1 it
            // gives "1%3".
            if (verseId == -1) {
                key = bookId + "%" + chapterId;
            } else {
                key = bookId + "%" + chapterId + "%" + verseId;
            }
            annotationPager.setCurrentItem(pageKeys.indexOf(key));
            currentKey = key;
        } else {
            currentKey = bookId + "%" + chapterId;
        }
        pagerReady = true;
        annotationPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Stores the read position one-based, so page 0 is saved as 1.
                PersonPre.saveReadRecord(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Moves the divider to height pixels. The pager gets height plus the 28dp bar height, so it
     * reaches down under the bar. The bar is placed at height and the value is saved for
     * initWidget to restore.
     */
    public final void applyPagerHeight(float height) {
        pagerHeight = height;
        annotationPager.setLayoutParams(new LinearLayout.LayoutParams(-1,
                (int) pagerHeight + DensityUtil.dip2px(28)));
        bottomContainer.setLayoutParams(fullLayoutParams);
        annotationBar.setY(pagerHeight);
        PersonPre.saveAnnotationY(pagerHeight);
    }

    /**
     * Appends one key per chapter for every book in the current Bible's catalog, parsing each
     * book's JSON chapter array. Chapter id 0 is an introduction and is kept only when the intro
     * setting is on. For example, book 1 with chapters 0, 1 and 2 and intro hidden gives "1%1" and
     * "1%2". The method does not clear pageKeys, so callers clear it first when rebuilding.
     */
    public final void loadChapterKeys() {
        List<CatalogBookDto> listData = new ArrayList<>();
        listData.addAll(bibleReadDao.getHomeCatalogDataList(bibleId));
        for (int i = 0; i < listData.size(); i++) {
            CatalogVerseDto[] verseDtos = gson.fromJson(listData.get(i).getChapters(),
                    CatalogVerseDto[].class);
            for (CatalogVerseDto item : verseDtos) {
                if (PersonPre.getIntroVisible() || item.getId() != 0) {
                    String key = listData.get(i).getId() + "%" + item.getId();
                    pageKeys.add(key);
                }
            }
        }
    }

    /**
     * Wires the slide-up panel and creates the dictionary fragment. It must run before
     * showDictionaryEntry or closeDictionary, which use that fragment.
     */
    public final void setupListeners() {
        dragLayout.setVisibility(View.GONE);
        // Shows the panel for 100 ms, starting 200 ms after setup, then hides it again. The panel
        // thus goes through one visible layout pass before the user first opens it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dragLayout.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dragLayout.setVisibility(View.GONE);
                    }
                }, 100);
            }
        }, 200);
        dragClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dragBackImage.setVisibility(View.GONE);
                closeDictionary();
            }
        });
        dragLayout.setOnDragLayoutListener(new DragLayout.OnDragLayoutListener() {
            @Override
            public void initLayout(int h) {
                // The body gets the panel height minus the 30dp handle, then the panel animates
                // open.
                int dh = h - DensityUtil.dip2px(30);
                dragBodyLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dh));
                dragLayout.animateOpen();
                Logger.d("test", "initLayout");
            }

            @Override
            public void onClosed() {

            }

            @Override
            public void onOpened() {

            }

            @Override
            public void onDrag(int top) {
                // Keeps the body filling the space below the handle. For example, a parent height
                // of 1800 px with a 90 px handle and top at 600 gives a body of 1110 px.
                int windonHeight = dragLayout.getParentHeight() - DensityUtil.dip2px(30);
                int h = windonHeight - top;
                Logger.d("test", "h:" + h + ",windonHeight:" + windonHeight + ",top:" + top);
                dragBodyLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            }
        });
        // These empty listeners make the handle and body clickable, so taps on them are consumed
        // and do not reach views underneath.
        handleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        dragBodyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        dragShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In verse mode it expands the link list to all verses and retitles it with the
                // chapter names. In dictionary mode it swaps the texts of title and button between
                // the dictionary name and the search-engine name, and switches the fragment
                // between its home view and its previous view.
                if (contentList.getVisibility() == View.VISIBLE) {//经文
                    bibleLinkAdapter.showAll();
                    dragShowAll.setVisibility(View.GONE);
                    dragTitle.setText(bibleLinkAdapter.getChapterNames());
                } else {
                    if (dictionaryFragment.isHomeShown()) {
                        String showSearch = dragShowAll.getText().toString();
                        dragTitle.setText(showSearch);
                        dragShowAll.setText(PersonPre.getSearchEngine());
                        dictionaryFragment.popView();
                    } else {
                        String showTitle = dragTitle.getText().toString();
                        dragShowAll.setText(showTitle);
                        dragTitle.setText(PersonPre.getSearchEngine());
                        dragBackImage.setVisibility(View.GONE);
                        dictionaryFragment.showHome();
                    }
                }
            }
        });
        // Created once here and attached to layout_fragment. Later code resets and reuses it
        // rather than replacing it.
        dictionaryFragment = new DictionaryFragment();//字典fragment初始化
        dictionaryFragment.setOnShowBackListener(new DictionaryFragment.OnShowBackListener() {
            @Override
            public void onCanGoBackChanged(boolean isShow) {
                if (isShow) {
                    dragBackImage.setVisibility(View.VISIBLE);
                } else {
                    dragBackImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabChanged(int type) {
                // Type 2 closes and resets the panel, type 1 shows the back arrow and any other
                // type hides it.
                if (type == 2) {//关闭窗口
                    dragLayout.setVisibility(View.GONE);
                    dictionaryFragment.reset();
                    dragLayout.animateClose();
                } else if (type == 1) {
                    dragBackImage.setVisibility(View.VISIBLE);
                } else {
                    dragBackImage.setVisibility(View.GONE);
                }
            }
        });
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.add(R.id.layout_fragment, dictionaryFragment);
        fragmentTransaction.commit();
        dragBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                // On the home view the fragment decides whether it can go back. Elsewhere it pops
                // one view.
                if (dictionaryFragment.isHomeShown()) {
                    dictionaryFragment.checkCanGoBack();
                } else {
                    dictionaryFragment.popView();
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupTouchListeners() {
        // Drags the divider. The touch Y is relative to the handle, so adding the bar's Y gives
        // the new divider position; a bar at 700 with touch y 20 gives 720. On UP or CANCEL the
        // value is clamped to the range from 0 to pointView's Y, applied and saved. During MOVE it
        // is applied only while strictly inside that range and is not saved.
        moveAnnBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                pagerHeight = annotationBar.getY() + motionEvent.getY();
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        pagerHeight = Math.max(0, pagerHeight);
                        pagerHeight = Math.min(pointView.getY(), pagerHeight);
                        applyPagerHeight(pagerHeight);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (pagerHeight > 0 && pagerHeight < pointView.getY()) {
                            annotationPager.setLayoutParams(new LinearLayout.LayoutParams(-1,
                                    (int) pagerHeight + DensityUtil.dip2px(28)));
                            bottomContainer.setLayoutParams(fullLayoutParams);
                            annotationBar.setY(pagerHeight);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        annotationTitle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // DOWN, MOVE and UP are forwarded so a swipe on the title pages the top pager
                // underneath.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN
                        || motionEvent.getAction() == MotionEvent.ACTION_MOVE
                        || motionEvent.getAction() == MotionEvent.ACTION_UP) {//重叠的viewpager滑动
                    annotationPager.onTouchEvent(motionEvent);
                }
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        long nt = System.currentTimeMillis();
                        // A tap is an UP within 200 ms and 10 px of the DOWN. It opens the classic
                        // catalog with note type 4.
                        if (nt - downTime < 200) {
                            float deltaX = Math.abs(downX - motionEvent.getX());
                            float deltaY = Math.abs(downY - motionEvent.getY());
                            if (deltaX < 10 && deltaY < 10) {//这是点击
                                HomeCatalogClassicActivity.startCatalogWithNoteType(mContext, bibleId,
                                        new BibleNoteDto(), 4);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        downTime = System.currentTimeMillis();
                        downX = motionEvent.getX();
                        downY = motionEvent.getY();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        switch (event.getMessage()) {
            case "bible_trans_change":
                // When initDbNo returns false for the current Bible id, the screen switches to the
                // reading Bible and reloads its typeface. Either way every AnnotationFragment
                // reloads its data.
                if (!bibleReadDao.initDbNo(bibleId)) {
                    bibleId = PersonPre.getReadingBibleId();
                    refreshTypeface();
                }
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof AnnotationFragment) {
                        ((AnnotationFragment) fragment).refreshData();
                    }
                }
                break;
            case "typeface_change":
                refreshTypeface();
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof AnnotationFragment) {
                        ((AnnotationFragment) fragment).refreshAdapter();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called on every onResume. It re-initialises the speech helper, applies the saved speed and
     * re-installs the listener. The play button is hidden when AI speech is not available.
     */
    public final void initSpeaker() {
        AiSpeakPlanUtil.init(this.getApplication());
        speakPlanUtil = AiSpeakPlanUtil.getInstance();
        speakPlanUtil.changeAiSpeed(NumSetUtils.speedChange(PersonPre.getPlanAiSpeed()));
        //如果ai不可用，直接去掉AI的朗读
        if (!AiSpeakPlanUtil.aiCanUse()) {
            annotationPlayImage.setVisibility(View.GONE);
        } else {
            annotationPlayImage.setVisibility(View.VISIBLE);
        }
        speakPlanUtil.setSpeakListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                // Utterance ids are the decimal indexes set in togglePlay, so the parsed value
                // indexes speechBags. The UI update is wrapped so that a list cleared meanwhile
                // does not crash.
                int index = Integer.parseInt(utteranceId);
                currentUtteranceId = utteranceId;
                runOnUiThread(() -> {
                    try {
                        textView.setText(speechBags.get(index).getText());
                    } catch (Exception ignored) {

                    }
                });
            }

            @Override
            public void onDone(String utteranceId) {

            }

            @Override
            public void onError(String utteranceId) {

            }
        });
    }

    /**
     * Rebuilds selectedList from the saved JSON array. An unparsable array is logged and leaves
     * the list empty, and an empty list finishes the activity. The list is de-duplicated before it
     * reaches the adapter, so adapter positions, pager positions and list indexes agree. It ends
     * by rebuilding the lower pager.
     */
    public final void loadSelectList() {
        selectedList.clear();
        try {
            selectedList.addAll(Arrays.asList(gson.fromJson(PersonPre.getAnnotationSelectList(),
                    String[].class)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (selectedList.isEmpty()) {
            finish();
        }
        dedupeSelectList();
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("ts", "" + selectedList.size());
        firebaseUtils.doLogEvent("page_home_comment");
        bookAdapter.setData(selectedList);
        // Tapping a book makes it the read commentary, refreshes the update banner, saves the id
        // and moves the lower pager to the same position.
        bookAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                if (position < 0) {
                    return;
                }
                readAnnotationId = bookAdapter.getItem(position);
                updateUpdateBanner();
                PersonPre.saveAnntaationReadId(readAnnotationId);
                annotationContentPager.setCurrentItem(position);
            }
        });
        // Falls back to the first selected commentary when no read id is saved.
        readAnnotationId = PersonPre.getAnnotationReadId();
        if (TextUtils.isEmpty(readAnnotationId)) {
            if (selectedList != null && !selectedList.isEmpty()) {
                readAnnotationId = selectedList.get(0);
            }
        }
        updateUpdateBanner();
        transList.scrollToPosition(selectedList.indexOf(readAnnotationId));
        setupWebPager();
    }

    /**
     * Loads the font for bibleId. Call it after any bibleId change so that getTypeface matches the
     * shown translation.
     */
    public final void refreshTypeface() {
        typeface = null;
        typeface = BibleTTfTools.loadTypeface(bibleId);
    }

    /**
     * Appends one key per verse, numbered 1 to getVerses() for each chapter, with the same intro
     * rule as loadChapterKeys. For example, book 1 chapter 3 with 4 verses gives "1%3%1" through
     * "1%3%4".
     */
    public final void loadVerseKeys() {
        List<CatalogBookDto> listData = new ArrayList<>();
        listData.addAll(bibleReadDao.getHomeCatalogDataList(bibleId));
        for (int i = 0; i < listData.size(); i++) {
            CatalogVerseDto[] verseDtos = gson.fromJson(listData.get(i).getChapters(),
                    CatalogVerseDto[].class);
            for (CatalogVerseDto item : verseDtos) {
                if (PersonPre.getIntroVisible() || item.getId() != 0) {
                    for (int j = 1; j <= item.getVerses(); j++) {
                        String key = listData.get(i).getId() + "%" + item.getId() + "%" + j;
                        pageKeys.add(key);
                    }
                }
            }
        }
    }

    /**
     * Builds a new lower adapter every time. It is called from loadSelectList and from every
     * top-page change, and each call empties contentFragments. Old page listeners are cleared
     * first so they do not stack. The pager then returns to the saved read id.
     */
    public final void setupWebPager() {
        webPagerAdapter = new WebPagerAdapter(getSupportFragmentManager());
        annotationContentPager.setAdapter(webPagerAdapter);
        annotationContentPager.clearOnPageChangeListeners();
        annotationContentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Saves the new read id, keeps the book list in step and silences audio in every
                // commentary page before recording currentPage.
                PersonPre.saveAnntaationReadId(selectedList.get(position));
                transList.scrollToPosition(position);
                bookAdapter.notifyDataSetChanged();

                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof AnnotationContentFragment) {
                        ((AnnotationContentFragment) fragment).stopAudio();
                    }
                }
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        annotationContentPager.setCurrentItem(selectedList.indexOf(PersonPre.getAnnotationReadId()));
        currentPage = selectedList.indexOf(PersonPre.getAnnotationReadId());
    }

    /**
     * Returns false if the configuration cannot be read.
     */
    public boolean isLandscape(Context context) {
        try {
            Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
            int ori = mConfiguration.orientation; //获取屏幕方向
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Hides the panel and resets the dictionary fragment, so the next lookup starts fresh.
     */
    public void closeDictionary() {
        dragLayout.animateClose();
        dragLayout.setVisibility(View.GONE);
        dictionaryFragment.reset();
    }

    /**
     * Removes repeated ids while keeping the first occurrence and the original order;
     * ["a","b","a"] becomes ["a","b"]. Preferences are rewritten only when a repeat was found.
     */
    public final void dedupeSelectList() {
        final List<String> deduplicatedIds = new ArrayList<>();
        boolean hasDuplicate = false;
        for (String item : selectedList) {
            if (!deduplicatedIds.contains(item)) {
                deduplicatedIds.add(item);
            } else {
                hasDuplicate = true;
            }
        }
        selectedList.clear();
        selectedList.addAll(deduplicatedIds);
        if (hasDuplicate) {
            PersonPre.saveAnnotationSelectList(gson.toJson(selectedList));
        }
    }

    /**
     * Reverses hideChrome by restoring the divider layout from pagerHeight and showing the bar and
     * the bottom area again.
     */
    public void restoreLayout() {
        if (pagerHeight > 0) {
            annotationPager.setLayoutParams(new LinearLayout.LayoutParams(-1,
                    (int) pagerHeight + DensityUtil.dip2px(28)));
        }
        applyPagerHeight(pagerHeight);
        bottomContainer.setVisibility(View.VISIBLE);
        annotationBar.setVisibility(View.VISIBLE);
    }

    /**
     * Switches the panel to verse-link mode with a fresh adapter. A link clicked inside the list
     * calls this method again with that link. The title opens the catalog in whichever of the
     * three catalog styles is saved, with pickingBibleLink set so onActivityResult 1034 builds a
     * new link.
     */
    public void showBibleLinks(BibleLinkEntity bibleLinkEntity) {
        dragTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickingBibleLink = true;
                switch (PersonPre.getHomeCatalogStyle()) {
                    case 0:
                        HomeCatalogClassicActivity.startCatalogWithFlag(mContext, PersonPre.getReadingBibleId(), true);
                        break;
                    case 1:
                        HomeCatalogSingleHandActivity.launchWithBibleAndConfirm(mContext, PersonPre.getReadingBibleId(), true);
                        break;
                    case 2:
                        HomeCatalogTraditionalActivity.launchWithConfirm(mContext, PersonPre.getReadingBibleId(), true);
                        break;
                    default:
                        break;
                }
            }
        });//经文录入
        dragLayout.setVisibility(View.VISIBLE);
        contentList.setVisibility(View.VISIBLE);
        fragmentLayout.setVisibility(View.GONE);
        bibleLinkAdapter = new BibleLinkAdapter(mContext, PersonPre.getReadingBibleId(),
                bibleLinkEntity.getDtos());
        bibleLinkAdapter.setClickListener(new BibleUiTools.BibleClickListener() {
            @Override
            public void onUnderlineClick(UnderlineEntity underlineEntity) {//字典
                showDictionaryEntry(underlineEntity);
            }

            @Override
            public void onVerseClick(BibleReadEntity bibleReadEntity, String s) {

            }

            @Override
            public void onVerseLongClick(BibleReadEntity bibleReadEntity, String s) {

            }

            @Override
            public void onLinkClick(BibleLinkEntity entity) {//经文
                showBibleLinks(entity);
            }
        });
        contentList.setAdapter(bibleLinkAdapter);
        contentList.setLayoutManager(new LinearLayoutManager(mContext));
        // Strips "{{}}" markers and cuts the title to 19 characters plus "..." when longer. A
        // 25-character message shows its first 19 characters.
        String msg = bibleLinkEntity.getMsg().replace("{{}}", "");
        if (msg.length() > 19) {
            dragTitle.setText(msg.substring(0, 19) + "...");
        } else {
            dragTitle.setText(msg);
        }
        dragShowAll.setText(getText(R.string.show_all));
        dragShowAll.setVisibility(View.VISIBLE);
    }

    /**
     * Shows dictionary results for an underlined word. A dictionary must be chosen and its .db
     * file must exist in the download folder. A missing file brings up a dialog that clears the
     * choice and opens the resource manager. An empty choice brings up a dialog that only opens
     * the resource manager.
     */
    public void showDictionaryEntry(UnderlineEntity item) {
        dictionaryFragment.reset();//重置
        dragTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the title shows the search-engine name the engine picker opens, otherwise
                // the dictionary resources open. Either way the panel closes.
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
        if (!TextUtils.isEmpty(PersonPre.getDictionaryRead())) {
            if (!file.exists()) {
                DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                PersonPre.saveDictionaryRead("");
                                ResourceManageActivity.launch(mContext, false, 2);
                            }
                        });
                return;
            }
            dragLayout.setVisibility(View.VISIBLE);
            dragShowAll.setText(PersonPre.getSearchEngine());
            String name = "";
            try {
                // A failed lookup of the dictionary record leaves the title empty instead of
                // aborting the search.
                name = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dragTitle.setText(name);
            contentList.setVisibility(View.GONE);
            fragmentLayout.setVisibility(View.VISIBLE);
            dictionaryFragment.search(item.getBody());
        } else {
            DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ResourceManageActivity.launch(mContext, false, 2);
                        }
                    });
        }
    }

    /**
     * Pauses speech and opens the speech menu with the saved speed shown as text. The menu's
     * dismiss listener resumes playback.
     */
    public final void openPlaySettings() {
        annotationPlayImage.setImageResource(PersonPre.getDark() ? R.drawable.annotation_stop_dark : R.drawable.annotation_stop_light);
        playImage.setSelected(false);
        speakPlanUtil.pause(currentUtteranceId);
        int speed = PersonPre.getPlanAiSpeed();
        ttsMenuDialog.setSpeed(NumSetUtils.speedText(speed));
        ttsMenuDialog.show();
    }

    public void showSearchText(String searchString) {
        searchText.setText(searchString);
        searchViewLayout.setVisibility(View.VISIBLE);
        searchType.setText(PersonPre.getSearchEngine());
    }

    /**
     * Builds the speech menu and the speed popup. Choice 0 requires AI speech, and when it is not
     * available a dialog offers the system TTS settings and playback is not paused. Choice 1 opens
     * the system TTS settings with request code 1078. Playback pauses 100 ms after the choice.
     */
    public final void initTtsMenu() {
        ttsMenuDialog = new TTSChangeMenuDialog(AnnotationActivity.this, new TTSChangeMenuDialog.TTSChangeClickListener() {
            @Override
            public void changeClick(int value) {
                if (value == 0) {
                    if (!AiSpeakPlanUtil.aiCanUse()) {
                        DialogHelper.showEasyDialog(mContext, getString(R.string.tts_wrong_notice),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
                                    }
                                });
                        return;
                    }
                } else if (value == 1) {
                    int requestCode = 1078;
                    startActivityForResult(new Intent(new Intent("com.android.settings.TTS_SETTINGS")), requestCode);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pausePlayback();
                    }
                }, 100);
            }

            @Override
            public void onClickSpeed() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pausePlayback();
                    }
                }, 100);
                // Opens the speed popup at the bottom with the saved speed. Playback is paused 100
                // ms later.
                int speed = PersonPre.getPlanAiSpeed();
                speedPopWindow.setSpeed(speed);
                speedPopWindow.showAtLocation(playLayout, Gravity.BOTTOM, 0, 0);
            }

            @Override
            public void outPlay() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pausePlayback();
                    }
                }, 100);
            }
        });
        // Closing the menu always shows the play strip and resumes speech.
        ttsMenuDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                playLayout.setVisibility(View.VISIBLE);
                speakPlanUtil.resume();
                annotationPlayImage.setImageResource(PersonPre.getDark() ? R.drawable.annotation_play_dark :
                        R.drawable.annotation_play_light);
                playImage.setSelected(true);
            }
        });
        speedPopWindow = new ReadSpeedPopWindows(this);
        // Each speed step is saved and applied at once. The flag makes the popup's dismiss reopen
        // the menu 200 ms later.
        speedPopWindow.setSpeedChangeListener(new ReadSpeedPopWindows.SpeedChangeListener() {
            @Override
            public void changeSpeed(int speed) {
                PersonPre.savePlanAiSpeed(speed);
                speakPlanUtil.changeAiSpeed(NumSetUtils.speedChange(speed));
                speedChanged = true;
            }
        });
        speedPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (speedChanged) {
                    speedChanged = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openPlaySettings();
                        }
                    }, 200);
                }
            }
        });
    }

    /**
     * Hides the play strip and shows the stopped icon in all cases, but pauses only when speech is
     * running. It keeps currentHtml, so the next togglePlay on the same page resumes. It runs on
     * top-page changes and in onStop.
     */
    public void pausePlayback() {
        playLayout.setVisibility(View.GONE);
        annotationPlayImage.setImageResource(PersonPre.getDark() ? R.drawable.annotation_stop_dark : R.drawable.annotation_stop_light);
        if (speakPlanUtil != null && speakPlanUtil.isSpeaking()) {
            speakPlanUtil.pause(currentUtteranceId);
            playImage.setSelected(false);
        }
    }

    /**
     * Unlike pausePlayback, this ends and releases speech and clears currentHtml, so the next
     * togglePlay re-queues the page from the start.
     */
    public void stopPlayback() {
        playLayout.setVisibility(View.GONE);
        annotationPlayImage.setImageResource(PersonPre.getDark() ? R.drawable.annotation_stop_dark : R.drawable.annotation_stop_light);
        if (speakPlanUtil != null && speakPlanUtil.isSpeaking()) {
            playImage.setSelected(false);
            speakPlanUtil.stop();
            speakPlanUtil.releaseSpeech();
            currentHtml = "";
        }
    }

    /**
     * Advances the top pager one page and does nothing on the last page.
     */
    public void nextPage() {
        if (annotationPager.getCurrentItem() < pageKeys.size() - 1) {
            annotationPager.setCurrentItem(annotationPager.getCurrentItem() + 1);
        }
    }


    /**
     * Shows the update banner when the server version of the current commentary is greater than
     * the downloaded one. A missing server entry counts as 0, and a missing local entry hides
     * nothing and returns. With server 5 and local 3 the banner shows; with 3 and 3 it is hidden.
     */
    public final void updateUpdateBanner() {
        if (annotationVersions == null) {
            return;
        }
        if (TextUtils.isEmpty(readAnnotationId)) {
            return;
        }
        Integer nowVersion = annotationVersions.get(readAnnotationId);
        if (nowVersion == null) {
            nowVersion = 0;
        }
        BibleAnnotationDto annotationDto = findAnnotationDto(readAnnotationId);
        if (annotationDto == null) {
            return;
        }
        long localVersion = annotationDto.getVersion();
        if (nowVersion > localVersion) {
            layoutNowBible.setVisibility(View.VISIBLE);
            if (PersonPre.getDark()) {
                updateText.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                updateText.setBackgroundResource(R.drawable.rect_radius_2__update_white);
                arrowImage.setImageResource(R.drawable.arrow_dark);
            }
            layoutNowBible.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the dto to the detail screen through the app-wide messenger. Request
                    // code 2017 makes onActivityResult reload the selected list.
                    MyApp.getDataMessenger().putData("BibleAnnotationDto", annotationDto);
                    startActivityResult(AnnotationDetailActivity.class, 2017);
                }
            });
        } else {
            layoutNowBible.setVisibility(View.GONE);
        }
    }


    /*-------------------------------------- 生命周期 ------------------------------------*/
    @Override
    public void initWidget(Bundle savedInstanceState) {
        // Setup order matters here. Screen sizes are read before applyLayoutMode, pageKeys are
        // filled before setupViewPager, the page listener is added before setupViewPager so
        // pagerReady can mute the first jump, and setupListeners creates the dictionary fragment.
        // loadSelectList is deferred 100 ms.
        super.initWidget(savedInstanceState);
        gson = new Gson();
        // Registered for the Event handler and unregistered in onDestroy, which also runs after
        // the early finish below.
        EventBus.getDefault().register(this);

        fullLayoutParams = new LinearLayout.LayoutParams(-1, -1);
        bibleId = PersonPre.getReadingBibleId();
        // Missing extras default to book 1, chapter 1 and verseId -1, which is whole-chapter mode.
        bookId = getIntent().getIntExtra(bookExtraKey, 1);
        chapterId = getIntent().getIntExtra(chapterExtraKey, 1);
        verseId = getIntent().getIntExtra(verseExtraKey, -1);
        // Sorted so the title lists the verses in ascending order.
        if (getIntent().getIntegerArrayListExtra(verseIdsExtraKey) != null) {
            ArrayList<Integer> verses = getIntent().getIntegerArrayListExtra(verseIdsExtraKey);
            verseList.addAll(verses);
            Collections.sort(verseList);
        }
        bibleReadDao = new BibleReadDao();
        annotationDao = new AnnotationDao();
        highLightDao = new HighLightDao();

        refreshTypeface();
        // Each flag reads its own setting, and both are written back in onActivityResult.
        versesVisible = PersonPre.getVersesVisible();
        chapterVisible = PersonPre.getChapterVisible();
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // applyLayoutMode gives the divider its default position of half the screen before any
        // saved position is applied.
        landscape = isLandscape(mContext);
        applyLayoutMode(landscape);
        if (!PersonPre.getDark()) {
            annotationPager.setBackgroundColor(PersonPre.getBibleBackColor());
        }
        annotationPagerAdapter = new AnPagerAdapter(getSupportFragmentManager());
        transList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                false));
        bookAdapter = new AnnotationBookAdapter(transList);
        transList.setAdapter(bookAdapter);

        wholeChapter = verseId == -1;
        annotationListDao = new AnnotationListDao();
        // With no downloaded commentary there is nothing to show. The read id and list version are
        // reset and the activity closes.
        if (annotationListDao.getAllData() == null || annotationListDao.getAllData().isEmpty()) {
            PersonPre.saveAnntaationReadId("");
            PersonPre.saveBibleAnnotation(-1);
            finish();
            return;
        }
        // Title examples: book name plus chapter label in chapter mode, plus ":" and the
        // compressed verse list for a set, or ":" and the verse number for a single verse. Chapter
        // 0 shows the introduction label.
        String title = bibleReadDao.getBookName(bibleId, String.valueOf(bookId));
        if (verseId == -1) {
            if (verseList.isEmpty()) {
                title += " " + formatChapterName(String.valueOf(chapterId));
                guideReadText.setText(getString(R.string.guide_read));
            } else {
                title += " " + formatChapterName(String.valueOf(chapterId)) + ":" + TextChangeUtils.resetVerse(verseList);
                guideReadText.setText(getString(R.string.chapter_annotation));
            }
        } else {
            title += " " + formatChapterName(String.valueOf(chapterId)) + ":" + verseId;
            guideReadText.setText(getString(R.string.chapter_annotation));
        }
        annotationTitle.setText(title);
        // On every top-page change the title is rebuilt from the page key, and selections and
        // in-page audio are cleared in all fragments. The chapter is broadcast as book times 10000
        // plus chapter, so book 43 chapter 3 gives 430003. Then the lower pager is rebuilt and
        // speech pauses.
        annotationPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                String title = bibleReadDao.getBookName(bibleId, pageKeys.get(position).split("%")[0]);
                if (verseId == -1) {
                    title += " " + formatChapterName(pageKeys.get(position).split("%")[1]);
                } else {
                    title += " " + formatChapterName(pageKeys.get(position).split("%")[1]) + ":" + pageKeys.get(position).split("%")[2];
                }
                annotationTitle.setText(title);
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof AnnotationFragment) {
                        ((AnnotationFragment) fragment).clearSelection();
                    }
                    if (fragment instanceof AnnotationContentFragment) {
                        ((AnnotationContentFragment) fragment).stopAudio();
                    }
                }
                if (pagerReady) {
                    EventBus.getDefault().post(new MessageEvent("annotation_change", bibleId, Integer.parseInt(pageKeys.get(position).split("%")[0]) * 10000
                            + Integer.parseInt(pageKeys.get(position).split("%")[1])));
                }
                currentKey = pageKeys.get(position);
                setupWebPager();
                pausePlayback();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // A verse set gets one chapter key, chapter mode gets every chapter and single-verse mode
        // gets every verse, so the user can page on from the opened verse.
        if (verseList.isEmpty()) {
            if (wholeChapter) {
                loadChapterKeys();
            } else {
                loadVerseKeys();
            }
        } else {
            pageKeys.add(bookId + "%" + chapterId);
        }
        setupTouchListeners();

        // This uses pagerHeight from applyLayoutMode. In multi-window mode the bar is moved up to
        // fit the smaller window. With a screen height of 2000 the limit is 1100, so 1200 becomes
        // 100 and 900 becomes 800. A value of 200 or less is kept as is.
        if (pagerHeight > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
                float bottomLimit = screenHeight / 2f + 100;
                float verticalList = pagerHeight;
                if (verticalList > bottomLimit) {
                    verticalList -= bottomLimit;
                } else if (verticalList > 200) {
                    verticalList -= 100;
                }
                annotationBar.setLayoutParams(new FrameLayout.LayoutParams(-1, DensityUtil.dip2px(28)));
                annotationPager.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) verticalList + DensityUtil.dip2px(28)));
                bottomContainer.setLayoutParams(fullLayoutParams);
                annotationBar.setY(verticalList);
            } else {
                annotationBar.setLayoutParams(new FrameLayout.LayoutParams(-1, DensityUtil.dip2px(28)));
                annotationPager.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) pagerHeight + DensityUtil.dip2px(28)));
                bottomContainer.setLayoutParams(fullLayoutParams);
                annotationBar.setY(pagerHeight);
            }
        }

        setupViewPager();
        // Runs loadSelectList 100 ms later on the UI thread, after the xUtils task queue.
        x.task().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadSelectList();
                    }
                });
            }
        }, 100);
        // Keeps three commentary pages on each side alive, so their fragments stay in
        // contentFragments while the user swipes nearby.
        annotationContentPager.setOffscreenPageLimit(3);
        loadRemoteAnnotations();
        setupListeners();
        // A saved divider position replaces the default computed above. Zero means none is saved.
        float annotationY = PersonPre.getAnnotationY();
        if (annotationY != 0) {
            applyPagerHeight(annotationY);
        }
        initTtsMenu();
    }

    /**
     * Starts or pauses reading the current commentary page. If the page text equals the last
     * queued text, speech resumes. Otherwise each non-empty line becomes one utterance and the
     * whole batch is queued. Empty page text throws, and onClick catches it. The fragment for
     * currentPage must already exist in contentFragments.
     */
    public final void togglePlay() {
        if (playLayout.getVisibility() == View.VISIBLE) {
            playLayout.setVisibility(View.GONE);
            annotationPlayImage.setImageResource(PersonPre.getDark() ? R.drawable.annotation_stop_dark :
                    R.drawable.annotation_stop_light);
            playImage.setSelected(false);
            speakPlanUtil.pause(currentUtteranceId);
        } else {
            playLayout.setVisibility(View.VISIBLE);
            annotationPlayImage.setImageResource(PersonPre.getDark() ? R.drawable.annotation_play_dark :
                    R.drawable.annotation_play_light);
            playImage.setSelected(true);
            AnnotationContentFragment c = contentFragments.get(currentPage);
            c.stopAudio();
            if (c.getPageText().equals(currentHtml)) {
                speakPlanUtil.resume();
            } else {
                currentUtteranceId = "";
                currentHtml = c.getPageText();
                if (TextUtils.isEmpty(currentHtml)) {
                    // The caller's catch turns this into the "not supported" tip and resets the
                    // play state.
                    throw new NullPointerException("htmlString is null");
                }
                speechBags.clear();
                String[] res = currentHtml.split("\n");
                for (String item : res) {
                    if (TextUtils.isEmpty(item)) {
                        continue;
                    }
                    // The id is the list size before adding, so ids stay 0, 1, 2 and so on even
                    // when blank lines are skipped. For "A\n\nB", "A" gets id "0" and "B" gets id
                    // "1".
                    speechBags.add(buildSpeechBag(item, "" + speechBags.size()));
                }
                // Stops the StarrySky music player so it does not play over the speech.
                StarrySky.with().stopMusic();
                if (speakPlanUtil.isSpeaking()) {
                    EventBus.getDefault().post(new MessageEvent("notify", "play"));
                }
                speakPlanUtil.batchSpeak(speechBags);
            }
        }
    }

    /**
     * Puts the divider at half of the chosen screen dimension minus 10dp. Portrait uses the larger
     * dimension and landscape the smaller. For a 1080×2340 portrait screen at 3× density that is
     * 1170 − 30 = 1140 px. The value is not saved, so a rotation replaces any dragged position.
     */
    public final void applyLayoutMode(boolean isLandscapeMode) {
        float assumedDuration = isLandscapeMode ? Math.min(screenHeight, screenWidth) : Math.max(screenHeight, screenWidth);
        pagerHeight = assumedDuration / 2 - DensityUtil.dip2px(10);
        FrameLayout.LayoutParams barLayoutParams = new FrameLayout.LayoutParams(-1, DensityUtil.dip2px(28));
        annotationPager.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) pagerHeight + DensityUtil.dip2px(28)));
        bottomContainer.setLayoutParams(fullLayoutParams);
        annotationBar.setLayoutParams(barLayoutParams);
        annotationBar.setY(pagerHeight);
    }

    /**
     * Finishes with result code 2022 for the caller.
     */
    public void finishWithResult() {
        setResult(2022);
        finish();
    }

    public AnnotationDao getAnnotationDao() {
        return annotationDao;
    }

    public AnnotationListDao getAnnotationListDao() {
        return annotationListDao;
    }

    /**
     * The visibility flags are saved on every return. If no commentary id is stored any longer the
     * screen closes, whatever the request was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PersonPre.saveVersesVisible(versesVisible);
        PersonPre.saveChapterVisible(chapterVisible);

        if (TextUtils.isEmpty(PersonPre.getAnnotationReadId())) {
            finish();
            return;
        }
        switch (requestCode) {
            // Request 1034 either brings back verses for the link panel, when pickingBibleLink is
            // set, or navigates this screen to a new reference.
            case 1034:
                if (pickingBibleLink) {
                    pickingBibleLink = false;
                    try {
                        // The cache goal id is set to the returned Bible id, or to the reading
                        // Bible when they are the same.
                        final String bibleId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                        if (!PersonPre.getReadingBibleId().equals(bibleId)) {
                            ZBCache.setGoalId(bibleId);
                        } else {
                            ZBCache.setGoalId(PersonPre.getReadingBibleId());
                        }
                        String resultList = data.getStringExtra("BIBLE_VIPhome_book_result_list");
                        List<BibleGetContentDto> resultDto = new ArrayList<>();
                        BibleLinkEntity linkEntity = new BibleLinkEntity();
                        // For multiple choices, each choice is converted to a content dto, and the
                        // panel message is built up one choice at a time.
                        if (!TextUtils.isEmpty(resultList)) {
                            List<CommonChooseDto> listDto = Tools.getJson2ArrayList(resultList,
                                    new TypeToken<List<CommonChooseDto>>() {
                                    }.getType());
                            for (CommonChooseDto dto : listDto) {
                                BibleGetContentDto itemDto = Tools.doChooseDtoToBibleDto(dto);
                                String verseList = Tools.doChooseDtoToResult(dto);
                                String bookName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), "" + dto.getBid());
                                linkEntity.setMsg(Tools.getChooseMsg(linkEntity.getMsg(),
                                        verseList, bookName, dto));
                                resultDto.add(itemDto);
                            }
                        } else {
                            // For a single choice the verses are sorted and runs of consecutive
                            // numbers are compressed. With [3,4,5,8], 3 starts a run ("3-"), 5
                            // ends it because 8 is not 6 ("3-5,"), and the last item is appended
                            // to give "3-5,8". The times variable is 0 outside a run, 1 inside one
                            // and 2 on the last item.
                            int bookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                            int chapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                            ArrayList<Integer> verseList = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                            BibleGetContentDto getContentDto = new BibleGetContentDto();
                            getContentDto.setB(bookId);
                            getContentDto.setC(chapterId);
                            Collections.sort(verseList);
                            int times = 0;
                            String verseStr = "";
                            for (int i = 0; i < verseList.size(); i++) {
                                if (i == verseList.size() - 1) {
                                    times = 2;
                                }
                                if (times == 0) {
                                    if (verseList.get(i + 1) == verseList.get(i) + 1) {
                                        verseStr += Integer.toString(verseList.get(i));
                                        verseStr += "-";
                                        times = 1;
                                    } else {
                                        verseStr += Integer.toString(verseList.get(i));
                                        verseStr += ",";
                                    }
                                } else if (times == 1) {
                                    if (verseList.get(i + 1) != verseList.get(i) + 1) {
                                        verseStr += Integer.toString(verseList.get(i));
                                        verseStr += ",";
                                        times = 0;
                                    }
                                } else {
                                    verseStr += Integer.toString(verseList.get(i));
                                }
                            }
                            // The verses are sent as a JSON array such as "[3,4]". A chapter-only
                            // pick of [-1] is sent as "0".
                            String verses = gson.toJson(verseList);
                            getContentDto.setV("[-1]".equals(verses) ? "0" : verses);
                            resultDto.add(getContentDto);
                            String bookName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), "" + bookId);
                            // The message is the book name plus the chapter, with ":" and the
                            // verse string added when verses were picked.
                            if (TextUtils.isEmpty(verseStr)) {
                                linkEntity.setMsg(bookName + chapterId);
                            } else {
                                linkEntity.setMsg(bookName + chapterId + ":" + verseStr);
                            }
                        }
                        linkEntity.setDtos(resultDto);
                        showBibleLinks(linkEntity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without data, only result code 2014 is handled. If the reading Bible
                    // changed, this screen switches to it, refreshes the fragments and rebuilds
                    // the title for the current page.
                    if (data == null) {
                        if (resultCode == 2014) {
                            if (!PersonPre.getReadingBibleId().equals(bibleId)) {
                                bibleId = PersonPre.getReadingBibleId();
                                refreshTypeface();
                                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                                    if (fragment instanceof AnnotationFragment) {
                                        ((AnnotationFragment) fragment).refreshData();
                                    }
                                }
                                String title = bibleReadDao.getBookName(bibleId,
                                        pageKeys.get(annotationPager.getCurrentItem()).split("%")[0]);
                                if (verseId == -1) {
                                    title += " " + formatChapterName(pageKeys.get(annotationPager.getCurrentItem()).split("%")[1]);
                                } else {
                                    title += " " + formatChapterName(pageKeys.get(annotationPager.getCurrentItem()).split("%")[1]) + ":" + pageKeys.get(annotationPager.getCurrentItem()).split("%")[2];
                                }
                                annotationTitle.setText(title);
                            }
                        }
                        return;
                    }
                    // Broadcasts the new chapter, then picks a mode. No verses while in
                    // single-verse mode relaunches for the chapter. Several verses relaunch as a
                    // set. One verse while in chapter mode relaunches for that verse. Otherwise
                    // the screen stays and takes the new verse.
                    bookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                    chapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                    ArrayList<Integer> verseList = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                    String goalId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                    EventBus.getDefault().post(new MessageEvent("annotation_change", goalId, bookId * 10000 + chapterId));
                    if (verseList == null || verseList.isEmpty()) {
                        if (verseId != -1) {
                            startAnnotation(AnnotationActivity.this, bookId, chapterId, -1);
                            finish();
                            return;
                        }
                    } else {
                        if (verseList.size() != 1) {
                            startAnnotationWithVerses(AnnotationActivity.this, bookId, chapterId, verseList);
                            finish();
                            return;
                        }
                        if (verseId == -1) {
                            startAnnotation(AnnotationActivity.this, bookId, chapterId, verseList.get(0));
                            finish();
                            return;
                        }
                        verseId = verseList.get(0);
                    }
                    String searchKey;
                    // When staying, normal mode jumps to the matching key. Verse-set mode drops
                    // the set, rebuilds chapter keys with a new adapter and opens the chosen
                    // chapter.
                    if (this.verseList.isEmpty()) {
                        if (verseId == -1) {
                            searchKey = bookId + "%" + chapterId;
                        } else {
                            searchKey = bookId + "%" + chapterId + "%" + verseId;
                        }
                        annotationPager.setCurrentItem(pageKeys.indexOf(searchKey));
                    } else {
                        this.verseList.clear();
                        pageKeys.clear();
                        loadChapterKeys();
                        annotationPagerAdapter = new AnPagerAdapter(getSupportFragmentManager());
                        annotationPager.setAdapter(annotationPagerAdapter);
                        annotationPager.setCurrentItem(pageKeys.indexOf(bookId + "%" + chapterId));
                    }
                    // When the goal Bible differs, the screen adopts it, reloads fonts and data,
                    // and shows the book name alone as the title.
                    if (!goalId.equals(bibleId)) {
                        bibleId = goalId;
                        refreshTypeface();
                        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                            if (fragment instanceof AnnotationFragment) {
                                ((AnnotationFragment) fragment).refreshData();
                            }
                        }
                        String title = bibleReadDao.getBookName(bibleId, String.valueOf(bookId));
                        annotationTitle.setText(title);
                    }
                }
                break;
            case 1044:
                // Request 1044 refreshes idea counts, 1033 and 2017 reload the selected
                // commentaries, result 2015 closes the screen, and 1016 and 1025 refresh note
                // counts.
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof AnnotationFragment) {
                        ((AnnotationFragment) fragment).updateIdeaCount();
                    }
                }
                break;
            case 2017:
            case 1033:
                loadSelectList();
                if (resultCode == 2015) {
                    finish();
                }
                break;
            case 1016:
            case 1025:
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof AnnotationFragment) {
                        ((AnnotationFragment) fragment).updateNoteCount();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // An open search popup is closed first, and the Back press goes no further.
        if (searchViewLayout.getVisibility() == View.VISIBLE) {
            searchViewLayout.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sizes are re-read and the divider returns to its computed default. A dragged position is
        // not reapplied here.
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        orientation = newConfig.orientation;
        landscape = isLandscape(mContext);
        applyLayoutMode(landscape);
    }

    @Override
    public void onDestroy() {
        // Silences page audio, unregisters from EventBus, saves the Bible shown last as the
        // reading Bible and ends any running speech.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AnnotationContentFragment) {
                ((AnnotationContentFragment) fragment).stopAudio();
            }
        }
        EventBus.getDefault().unregister(this);
        PersonPre.saveReadingBibleId(bibleId);

        if (speakPlanUtil != null && speakPlanUtil.isSpeaking()) {
            speakPlanUtil.stop();
            speakPlanUtil.releaseSpeech();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The speech helper is set up here rather than in initWidget, so speed and listener are
        // re-applied after each return to this screen.
        initSpeaker();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Speech pauses when the screen is no longer visible. Because currentHtml is kept, it can
        // resume later.
        pausePlayback();
    }

    public String getBibleId() {
        return bibleId;
    }


    /*------------------------------------- 网络请求 ---------------------------------*/
    public final void loadRemoteAnnotations() {
        HttpConnect connect = new HttpConnect(this, false);
        connect.enqueueRaw(new UserRequestHelper().buildCommentVersionRequest(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    connect.handleErrorCode(500);
                    return;
                }
                try {
                    final String resultSt = response.body().string();
                    annotationVersions = (Map) JSON.parse(resultSt);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //更新最新提示
                            updateUpdateBanner();
                        }
                    });
                } catch (Throwable e) {

                }
            }
        });
        int localAnnoationV = PersonPre.getBibleAnnotation();
        if (TextUtils.isEmpty(PersonPre.getllBibleAnnotationList())) {
            localAnnoationV = -1;
            PersonPre.saveBibleAnnotation(localAnnoationV);
        }

        UserHttpHelper.getInstace(this).findBibleComment(localAnnoationV, new BaseHttpCallBack<BibleAnnotationResponse>(BibleAnnotationResponse.class, this) {
            @Override
            public void onStarted() {
                super.setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object o, BibleAnnotationResponse bibleCloudResponse) {
                if (bibleCloudResponse.getData() != null && bibleCloudResponse.getData().getVersion() > PersonPre.getBibleAnnotation()) {
                    PersonPre.saveBibleAnnotation(bibleCloudResponse.getData().getVersion());
                    PersonPre.saveAllBibleAnnotationList(gson.toJson(bibleCloudResponse.getData().getItem()));
                }
            }
        });
    }

    public BibleReadDao getBibleReadDao() {
        return bibleReadDao;
    }

    /**
     * Turns a chapter id into its label, with "0" giving the introduction string. A non-numeric id
     * throws NumberFormatException.
     */
    public final String formatChapterName(String chapterId) {
        if ("0".equals(chapterId)) {
            return getString(R.string.introduce);
        } else {
            return getString(R.string.chapter_name, Integer.parseInt(chapterId));
        }
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public String getCurrentKey() {
        return currentKey;
    }

    public ArrayList<Integer> getVerseListField() {
        return verseList;
    }

    public HighLightDao getHighLightDao() {
        return highLightDao;
    }

    /**
     * Parses the downloaded-commentary JSON on each call and returns the first entry with a
     * matching id. It returns null when the list is empty, unparsable or has no match.
     */
    public final BibleAnnotationDto findAnnotationDto(String annotationId) {
        String bibleAnnotationList = PersonPre.getAnnotationDownList2();
        if (!TextUtils.isEmpty(bibleAnnotationList)) {
            List<BibleAnnotationDto> modules = Tools.getJson2ArrayList(bibleAnnotationList,
                    new TypeToken<List<BibleAnnotationDto>>() {
                    }.getType());
            if (modules == null) {
                modules = new ArrayList<>();
            }
            for (BibleAnnotationDto annotationDto : modules) {
                if (annotationDto.getId().equals(annotationId)) {
                    return annotationDto;
                }
            }
        }
        return null;
    }

    /**
     * Wraps one line as an utterance. Empty text is replaced by the id's part before "_" plus one
     * when that part is all digits, so "4_x" reads "5". Otherwise the id itself is used.
     */
    public final SpeechSynthesizeBag buildSpeechBag(String item, String utteranceId) {
        SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
        if (TextUtils.isEmpty(item)) {
            //如果标题为空，则看是否是数字，是数字就加一
            if (TextUtils.isDigitsOnly(utteranceId.split("_")[0])) {
                item = String.valueOf(Integer.parseInt(utteranceId.split("_")[0]) + 1);
            } else {
                item = utteranceId;
            }
        }
        bag.setText(item);
        bag.setUtteranceId(utteranceId);
        return bag;
    }

    /**
     * Gives the top pager the whole screen and hides the bar and the bottom area. The pager is
     * enlarged only when a divider position exists.
     */
    public void hideChrome() {
        if (pagerHeight > 0) {
            annotationPager.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        }
        bottomContainer.setVisibility(View.GONE);
        annotationBar.setVisibility(View.GONE);
    }

    /**
     * Top-pager adapter. Every fragment receives its page key and the same verseList instance.
     */
    public class AnPagerAdapter extends FragmentStatePagerAdapter {
        public AnPagerAdapter(FragmentManager fm) { super(fm); }

        @Override
        public int getCount() {
            return pageKeys.size();
        }

        @Override
        public Fragment getItem(int position) {
            AnnotationFragment fragment = new AnnotationFragment();
            Bundle bundle = new Bundle();
            bundle.putString("BIBLE_VIPannotation_id", pageKeys.get(position));
            bundle.putIntegerArrayList("BIBLE_VIPannotation_verses", verseList);
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    /**
     * Lower-pager adapter. Its constructor resets contentFragments, and getItem records each
     * fragment it creates by position so togglePlay can reach the current page.
     */
    public class WebPagerAdapter extends FragmentStatePagerAdapter {
        public WebPagerAdapter(FragmentManager fm) {
            super(fm);
            contentFragments = new HashMap<>();
        }

        @Override
        public int getCount() {
            return selectedList.size();
        }

        @Override
        public Fragment getItem(int position) {
            AnnotationContentFragment fragment = new AnnotationContentFragment();
            Bundle bundle = new Bundle();
            bundle.putString("BIBLE_VIPannotation_id", selectedList.get(position));
            fragment.setArguments(bundle);
            contentFragments.put(position, fragment);
            return fragment;
        }
    }
}
