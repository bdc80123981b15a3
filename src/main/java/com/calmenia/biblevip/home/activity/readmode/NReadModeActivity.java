/*
 * Shows the reading Bible as a horizontal pager with one NReadModeFragment per "bookId&chapterId"
 * key in positionKeys; short taps are turned into page turns inside the current fragment. Page
 * changes save the read position and refresh the chapter title, the image/video toggle and the
 * note and card counts in the bottom menu. A bottom DragLayout panel shows either verse-link
 * results in a RecyclerView or dictionary lookups in a DictionaryFragment. Pulling the outer
 * refresh layout down past its trigger finishes the activity. onCreate must call initData before
 * initPopupWindows, and both must run before the menu views are touched.
 */
package com.calmenia.biblevip.home.activity.readmode;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.BibleV2TextDBTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.home.activity.PhotoShowActivity;
import com.calmenia.biblevip.home.activity.PublicWebActivity;
import com.calmenia.biblevip.home.activity.SearchEngineActivity;
import com.calmenia.biblevip.home.activity.SearchPageActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.home.fragment.ReadModeFragment;
import com.calmenia.biblevip.idea.activity.IdeaListActivity;
import com.calmenia.biblevip.mine.MyCardActivity;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.note.MyNoteActivity;
import com.calmenia.biblevip.mine.note.NotePreviewActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.test.BibleLinkAdapter;
import com.calmenia.biblevip.test.DictionaryFragment;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.video.activity.SeriesDetailActivity;
import com.calmenia.biblevip.view.DragFloatActionButton;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.biblevip.view.ReadModePopupWindows;
import com.calmenia.biblevip.view.SmartRefreshLayout;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.VideoInfoDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.Logger;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;

public class NReadModeActivity extends BaseBibleActivity implements View.OnClickListener {
    /**
     * Static coordinates shared by every instance; onCreate sets both back to 0 each time the
     * activity is created.
     */
    public static float intercept_x, intercept_y;

    public ImageView videoToggleImage, chapterImageView, moreDataButton;
    public SuperPlayerView introPlayerView;
    public FrameLayout videoContainer, searchViewShow;
    public SmartRefreshLayout outerRefreshLayout;
    public ViewPager readPager;
    public TextView chapterTitleView, lastRecordView, searchTextView, searchTypeView, dragTitleView, dragCloseView, dragShowAllView;
    public RecyclerView contentRecyclerView;
    public RelativeLayout dragHandle;
    public LinearLayout dragBodyLayout, bodyBackgroundLayout;
    public ImageView dragBackButton;
    public FrameLayout dragFragmentLayout;
    public DragLayout dragLayout;
    public DragFloatActionButton cardFloatButton;
    public DictionaryFragment dictionaryFragment;
    /**
     * Last orientation reported by onConfigurationChanged; the default 0 is not landscape, so
     * updatePlayerSize picks the portrait size until a change arrives.
     */
    public int orientation;
    /**
     * Holds the screen width when updatePlayerSize runs in landscape and the screen height in
     * portrait.
     */
    public int screenSize;
    public TextPageAdapter pageAdapter;
    public NReadModeFragment nReadModeFragment;
    public BibleReadDao bibleReadDao;
    public HighLightDao highLightDao;
    public String readingBookName;
    public String videoBibleId;
    /**
     * One entry per pager page in page order, each "bookId&chapterId"; the adapter count, page
     * titles and every current-page lookup split these keys on "&".
     */
    public List<String> positionKeys;
    public long mViewDetailsRecordTime;
    /**
     * Refreshed by updateChapterViews; the note menu item reads it to choose between a tip and
     * opening the note list.
     */
    public boolean hasChapterNote = true;
    public TextView noteCountView, ideaCountView, cardCountView;
    public ReadModePopupWindows readModePicPopup;
    public PopupWindows readModeMenu;

    /**
     * Maps "key_<book>_<chapter>" to that chapter's number of extra images, merged from the stored
     * image-info JSON in initPopupWindows.
     */
    public Map<String, Integer> picNumList = new HashMap<>();
    /**
     * "book-chapter" keys whose listed chapters hide the image/video toggle and block showing
     * images or video for that chapter.
     */
    public List<String> topImageChapterKeys, topVideoChapterKeys;
    public List<VideoInfoDto> videoInfoList;
    /**
     * Down coordinates from onTouchEvent; ACTION_UP measures its tap distance from touchDownX and
     * touchDownY.
     */
    public float lastDownX, touchDownX, touchDownY;
    /**
     * Mirror of the pager's selected index, kept in step by every method that moves the pager.
     */
    public int currentPosition;


    //显示下一页
    public void showNextPage() {
        // Moves only when a later page exists; with 5 pages and the pager on index 4 nothing
        // changes.
        int currentItem = readPager.getCurrentItem();
        if (currentItem < pageAdapter.getCount() - 1) {
            readPager.setCurrentItem(currentItem + 1);
            currentPosition = currentItem + 1;
        }
    }

    //显示上一页
    public void showPreviousPage() {
        // Index 0 is the first page, so nothing moves from there.
        int currentItem = readPager.getCurrentItem();
        if (currentItem > 0) {
            readPager.setCurrentItem(currentItem - 1);
            currentPosition = currentItem - 1;
        }
    }


    public final void showChapterImages(int bookId, int chapterId) {

        // Same key format as the picNumList entries loaded from the image-info JSON.
        String bcKeys = "key_" + bookId + "_" + chapterId;
        ArrayList<String> list = new ArrayList<>();
        if (picNumList.containsKey(bcKeys)) {
            int count = picNumList.get(bcKeys);
            // With a stored count of 2 the list gets extra images 1 and 2, and the main chapter
            // image is appended after them; a missing key yields only the main image.
            for (int i = 0; i < count; i++) {
                list.add(NumSetUtils.getMoreImgUrl(bookId, chapterId, i + 1));

            }
        }
        list.add(NumSetUtils.getImgUrl(bookId, chapterId));
        PhotoShowActivity.launch(this, list);
    }

    //显示查词面板
    public void showSearchView(String text) {
        // Fills the lookup panel's text; search_bai and search_dictionary later read the user's
        // selection from this view.
        searchTextView.setText(text);
        searchViewShow.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Records the new orientation before resizing, because updatePlayerSize branches on this
        // field.
        orientation = newConfig.orientation;
        updatePlayerSize();
    }

    public final void updatePlayerSize() {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setPlayerLandscapeSize();
            screenSize = DensityUtil.getScreenWidth();
        } else {
            setPlayerPortraitSize();
            screenSize = DensityUtil.getScreenHeight();
        }
    }

    //设置视频播放窗口大小
    public final void setPlayerPortraitSize() {
        // Any failure while reading the display or layout params is printed and leaves the player
        // size unchanged.
        try {
            WindowManager windowManager = getWindow().getWindowManager();
            Point outPoint = new Point();
            windowManager.getDefaultDisplay().getRealSize(outPoint);
            int width = outPoint.x;
            int height = outPoint.y;

            ViewGroup.LayoutParams layParams = introPlayerView.getLayoutParams();
            if (layParams != null) {
                // Width is the display's shorter side and height is 9/16 of it; a 1080x2340
                // display gives 1080 by 607 after integer division.
                int playHeight = Math.min(width, height) * 9 / 16;
                layParams.height = playHeight;
                layParams.width = Math.min(width, height);
                introPlayerView.setLayoutParams(layParams);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //设置视频播放窗口大小
    public final void setPlayerLandscapeSize() {
        try {
            WindowManager windowManager = getWindow().getWindowManager();
            Point outPoint = new Point();
            windowManager.getDefaultDisplay().getRealSize(outPoint);
            // Landscape uses half the shorter side; a 1080x2340 display gives a width of 540 and a
            // height of 540*9/16 = 303.
            int playWidth = Math.min(outPoint.x, outPoint.y) / 2;

            ViewGroup.LayoutParams layParams = introPlayerView.getLayoutParams();
            if (layParams != null) {
                layParams.height = playWidth * 9 / 16;
                layParams.width = playWidth;
                introPlayerView.setLayoutParams(layParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CustomMethod createTouchHandler() {
        // Installs a touch listener on the shared CustomMethod instance that feeds events to this
        // activity's onTouchEvent.
        CustomMethod customMethod = CustomMethod.getInstance();
        customMethod.setTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchEvent(event);
                // Returning false leaves the event unconsumed, so the touched view still handles
                // it after the page-turn logic has looked at it.
                return false;
            }
        });
        return customMethod;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Read on every event, so the half-screen split follows the current width after a
        // rotation.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getX();
                touchDownY = event.getY();
                lastDownX = event.getX();
                Logger.d("test", "activity按下");
                break;
            case MotionEvent.ACTION_UP:
                Logger.d("test", "activity抬起");
                //防止抖动的翻页
                float length = PointF.length(event.getX() - touchDownX, event.getY() - touchDownY);
                if (length < 5) {
                    //左半屏为1，右半屏为2
                    boolean isLeft = touchDownX < screenWidth / 2;
                    int flag;
                    if (isLeft) {
                        flag = 1;
                    } else {
                        flag = 2;
                    }
                    // A long press is used for text selection, so ending one must not also turn
                    // the page.
                    if (!CustomMethod.getInstance().isLongPressed()) {
                        Logger.d("test", "activity翻页");
                        NReadModeFragment fragment = pageAdapter.getFragmentAt(readPager.getCurrentItem());
                        if (fragment != null) {
                            fragment.turnPage(flag);
                        }
                    }
                }
                break;
        }
        // Always returns false, so the touch continues to the normal view handling.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_mode);
        setSwipeBackEnable(false);
        // Timestamp in milliseconds of when this read-mode screen opened.
        mViewDetailsRecordTime = System.currentTimeMillis();
        new FirebaseUtils(this).doLogEvent("page_home_readmode");
        intercept_x = 0;
        intercept_y = 0;

        bibleReadDao = new BibleReadDao();
        highLightDao = new HighLightDao();
        outerRefreshLayout = findViewById(R.id.out_closer);
        readPager = findViewById(R.id.read_pager);
        chapterTitleView = findViewById(R.id.page_chapter);
        videoToggleImage = findViewById(R.id.reading_pic);
        introPlayerView = findViewById(R.id.intro_video);
        videoContainer = findViewById(R.id.video_container);
        lastRecordView = findViewById(R.id.read_last_record);
        searchViewShow = findViewById(R.id.search_view_show);
        searchTextView = findViewById(R.id.search_text);
        moreDataButton = findViewById(R.id.read_more_data);
        searchTypeView = findViewById(R.id.search_type);
        findViewById(R.id.quit_read_mode).setOnClickListener(this);
        chapterTitleView.setOnClickListener(this);
        videoToggleImage.setOnClickListener(this);
        videoContainer.setOnClickListener(this);
        lastRecordView.setOnClickListener(this);
        findViewById(R.id.search_bai).setOnClickListener(this);
        findViewById(R.id.search_dictionary).setOnClickListener(this);
        findViewById(R.id.close_pop).setOnClickListener(this);
        searchViewShow.setOnClickListener(this);
        moreDataButton.setOnClickListener(this);
        searchTypeView.setOnClickListener(this);
        cardFloatButton = findViewById(R.id.card_button);
        cardFloatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nReadModeFragment != null)
                    nReadModeFragment.checkInCard();
            }
        });
        moreDataButton.setImageResource(PersonPre.getDark() ? R.drawable.home_open_dark : R.drawable.home_open_light);
        // The saved record has the form "bibleId%position"; the label appears only when a record
        // exists, differs from the current bible id and read record, and was saved for the same
        // bible.
        if (!TextUtils.isEmpty(PersonPre.getLastReadModeRecord()) && !PersonPre.getLastReadModeRecord().equals(PersonPre.getReadingBibleId() + "%" + PersonPre.getReadRecord())) {
            if (PersonPre.getReadingBibleId().equals(PersonPre.getLastReadModeRecord().split("%")[0])) {
                lastRecordView.setVisibility(View.VISIBLE);
                // The part after "%" is parsed as a position number and resolved to the book name
                // and chapter for the label.
                VersesDto readingRecord = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), Integer.parseInt(PersonPre.getLastReadModeRecord().split("%")[1]));
                lastRecordView.setText(String.format("%s %s %s", getString(R.string.last_read_to), readingRecord.getBn(), formatChapterLabel(readingRecord.getCid())));
            }
        }
        // initData builds positionKeys and the pager, and initPopupWindows creates noteCountView
        // and cardCountView, which the following lines use, so this order is required.
        initData();
        initPopupWindows();
        initRefreshLayout();
        if (!PersonPre.getDark()) {
            readPager.setBackgroundColor(PersonPre.getBibleBackColor());
        }
        if (!PersonPre.getHomeNoteShow()) {
            noteCountView.setVisibility(View.GONE);
        }
        // The card count is hidden unless card mode is on and a user ID is stored.
        if (!PersonPre.getCardMode() || TextUtils.isEmpty(PersonPre.getUserID())) {
            cardCountView.setVisibility(View.GONE);
        }
        if(PersonPre.isReadEasyMode()){
            moreDataButton.setVisibility(View.GONE);
        }

        // Drag-panel views are looked up here because initViewListeners, called next, uses all of
        // them.
        dragLayout = findViewById(R.id.dragLayout);
        contentRecyclerView = findViewById(R.id.content);
        dragHandle = findViewById(R.id.handle);
        dragTitleView = findViewById(R.id.tv_drag_title);
        dragCloseView = findViewById(R.id.tv_drag_close);
        dragShowAllView = findViewById(R.id.tv_drag_show_all);
        dragBodyLayout = findViewById(R.id.layout_drag_body);
        dragFragmentLayout = findViewById(R.id.layout_fragment);
        dragBackButton = findViewById(R.id.img_drag_back);


        initViewListeners();
    }

    /**
     * Adapter for the link results currently shown in the drag panel, replaced on each
     * showLinkResults call; the show-all button uses it.
     */
    public BibleLinkAdapter linkAdapter;

    public final void initViewListeners() {
        // Installs the drag-panel listeners, creates and attaches the dictionary fragment, and
        // paints the panel body with the Bible background color.
        bodyBackgroundLayout=findViewById(R.id.layout_body_bg);
        //加载后稍后隐藏底部拖拽视图
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dragLayout.setVisibility(View.GONE);
            }
        }, 100);


        dragCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing always hides the back arrow, even when hideDragPanel finds the panel
                // already hidden.
                dragBackButton.setVisibility(View.GONE);
                hideDragPanel();
            }
        });
        dragLayout.setOnDragLayoutListener(new DragLayout.OnDragLayoutListener() {

            @Override
            public void onOpened() {
            }

            @Override
            public void initLayout(int windowHeight) {
                // The body fills the window height minus 30dp before the panel animates open.
                windowHeight = windowHeight - DensityUtil.dip2px(30);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, windowHeight);
                dragBodyLayout.setLayoutParams(params);
                dragLayout.animateOpen();
                Logger.d("test", "initLayout");
            }

            @Override
            public void onClosed() {

            }

            @Override
            public void onDrag(int top) {
                // The body height follows the drag; with a 2000-pixel parent, 30dp = 90 pixels at
                // density 3 and top at 500, the body becomes 2000 - 90 - 500 = 1410 pixels.
                int windowHeight = dragLayout.getParentHeight();
                windowHeight = windowHeight - DensityUtil.dip2px(30);
                int h = windowHeight - top;
                Logger.d("test", "h:" + h + ",windonHeight:" + windowHeight + ",top:" + top);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
                dragBodyLayout.setLayoutParams(params);

            }
        });
        // An empty click listener makes the handle clickable, so taps on it are consumed instead
        // of reaching the reading views behind.
        dragHandle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });
        // Same as the handle: the body is made clickable so taps on the panel stop there.
        dragBodyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });
        dragShowAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible RecyclerView means the panel holds link results, so the button expands
                // every link and shows all chapter names as the title.
                if (contentRecyclerView.getVisibility() == View.VISIBLE) {
                    //展开全部
                    linkAdapter.showAll();
                    dragShowAllView.setVisibility(View.GONE);
                    dragTitleView.setText(linkAdapter.getChapterNames());
                } else {
                    // In dictionary mode the title and this button swap texts: opening the
                    // dictionary home moves the dictionary name onto the button and shows the
                    // search-engine name as the title, and the next press swaps them back and pops
                    // the view.
                    if (!dictionaryFragment.isHomeShown()) {
                        String s2 = dragTitleView.getText().toString();
                        dragShowAllView.setText(s2);
                        dragTitleView.setText(PersonPre.getSearchEngine());
                        dragBackButton.setVisibility(View.GONE);
                        dictionaryFragment.showHome();
                    } else {
                        String s1 = dragShowAllView.getText().toString();
                        dragTitleView.setText(s1);
                        dragShowAllView.setText(PersonPre.getSearchEngine());
                        dictionaryFragment.popView();
                    }

                }
            }
        });
        // Created once per activity; showDictionaryResult and hideDragPanel reset and reuse this
        // instance.
        dictionaryFragment = new DictionaryFragment();
        dictionaryFragment.setOnShowBackListener(new DictionaryFragment.OnShowBackListener() {
            @Override
            public void onCanGoBackChanged(boolean hasOpen) {
                if (hasOpen) {
                    dragBackButton.setVisibility(View.VISIBLE);
                } else {
                    dragBackButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabChanged(int type) {
                // Tab type 2 closes the panel and clears the fragment, type 1 shows the back
                // arrow, and any other type hides it.
                if (type == 2) {
                    dragLayout.setVisibility(View.GONE);
                    dictionaryFragment.reset();
                    dragLayout.animateClose();
                } else if (type == 1) {
                    dragBackButton.setVisibility(View.VISIBLE);
                } else {
                    dragBackButton.setVisibility(View.GONE);
                }
            }
        });
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Attached to the panel's fragment container; showLinkResults hides that container and
        // showDictionaryResult shows it.
        transaction.add(R.id.layout_fragment, dictionaryFragment);
        transaction.commit();

        dragBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when Tools.isButtonDubleClick500 reports a repeated press, so one
                // tap pops at most one view.
                if (Tools.isButtonDubleClick500()) return;
                if (dictionaryFragment.isHomeShown()) {
                    dictionaryFragment.checkCanGoBack();
                } else {
                    dictionaryFragment.popView();
                }
            }
        });

        // A plain color drawable in the user's Bible background color fills the panel body.
        Drawable myGrad = new ColorDrawable(PersonPre.getBibleBackColor());
        myGrad.setBounds(new Rect(20, 20, 20, 20));
        bodyBackgroundLayout.setBackground(myGrad);
    }

    public final void initRefreshLayout() {

        // These header texts are static fields of ClassicsHeader, so the assignments change the
        // labels for every ClassicsHeader in the process.
        ClassicsHeader.REFRESH_HEADER_PULLING = getString(R.string.quit_read_for_pull);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.quit_read);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.quit_read);
        // Drag rate 0.4 makes the header move at 40% of the finger distance; height 80, max drag
        // rate 2.5 and trigger rate 1 fix how far the pull must go to fire onRefresh.
        outerRefreshLayout.setDragRate(0.4f);
        outerRefreshLayout.setHeaderHeight(80);
        outerRefreshLayout.setHeaderMaxDragRate(2.5f);
        outerRefreshLayout.setHeaderTriggerRate(1);
        outerRefreshLayout.setRefreshHeader(new ClassicsHeader(this).setDrawableSize(0f).setEnableLastTime(false).setArrowDrawable(null));
        outerRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                new FirebaseUtils(mContext).doLogEvent("event_home_readmode_down");
                finish();
            }
        });
    }

    public final void initData() {

        // The help dialog appears while the first-run flag is set; the first listener clears the
        // flag so it is not shown again, and the second only dismisses.
        if (PersonPre.isFirstReadMode()) {
            DialogHelper.showTitleDialog(this, getString(R.string.use_help), getString(R.string.read_mode_helper), getString(R.string.do_not_warn), getString(R.string.confirm), new DialogInterface.OnClickListener() {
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
        // Builds the page list for the reading Bible, passing the intro-visibility preference;
        // chapter 0 pages are labelled as introductions by formatChapterLabel.
        positionKeys = new BibleV2TextDBTools(this, PersonPre.getReadingBibleId()).listVerseKeys(PersonPre.getIntroVisible());
        pageAdapter = new TextPageAdapter(getSupportFragmentManager());
        readPager.setAdapter(pageAdapter);
        // Keeps up to two pages on each side of the current one alive, so neighbouring fragments
        // are available to the page listener.
        readPager.setOffscreenPageLimit(2);
        VersesDto readingRecord = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), PersonPre.getReadRecord());

        // The initial jump happens before the page listener below is added, so it triggers none of
        // that listener's title, record or toggle updates.
        jumpToChapter(readingRecord.getBid(), readingRecord.getCid());
        readPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While swiping, the previous page is moved to its last inner page so that going
                // back lands on its end.
                if (position > 0) {
                    NReadModeFragment frontFragment = pageAdapter.getFragmentAt(position - 1);
                    if (frontFragment != null)
                        frontFragment.scrollToLastPage();
                }

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting a page stops the next page's refresh, clears the current fragment's
                // selection, hides the last-record label, saves the read position and refreshes
                // the title and the image/video toggle.
                currentPosition = position;

                if (position > 0) {
                    NReadModeFragment frontFragment = pageAdapter.getFragmentAt(position - 1);
                    if (frontFragment != null)
                        frontFragment.scrollToLastPage();
                }

                if (position < pageAdapter.getCount() - 1) {
                    NReadModeFragment backFragment = pageAdapter.getFragmentAt(position + 1);
                    if (backFragment != null)
                        backFragment.stopRefresh();
                }
                nReadModeFragment = pageAdapter.getFragmentAt(position);
                if (nReadModeFragment != null)
                    nReadModeFragment.resetSelection();

                lastRecordView.setVisibility(View.GONE);
                // The key is split on "&" into book and chapter; the same split turns them back
                // into a stored read position.
                String positionKey = positionKeys.get(position);
                VersesDto readingRecord = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), positionKey.split("&")[0], positionKey.split("&")[1]);
                chapterTitleView.setText(String.format("%s %s", readingRecord.getBn(), formatChapterLabel(readingRecord.getCid())));
                PersonPre.saveReadRecord(bibleReadDao.getPosition(PersonPre.getReadingBibleId(), positionKey.split("&")[0], positionKey.split("&")[1]));
                // 图、视频显示判定
                updateChapterViews(readingRecord);
                onReadPositionChanged(PersonPre.getReadingBibleId(), readingRecord.getBid(), readingRecord.getCid());

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // The first page never reaches onPageSelected, because the listener was added after the
        // initial jump, so after one second its fragment is stored as nReadModeFragment and its
        // selection cleared.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nReadModeFragment = pageAdapter.getFragmentAt(currentPosition);
                if (nReadModeFragment != null)
                    nReadModeFragment.resetSelection();
            }
        }, 1000);
        // Sets the intro player's views and the "more video" label once; the reading_pic click
        // applies the same settings again after each new model.
        introPlayerView.showSeepView(true);
        introPlayerView.showTopView(false);
        introPlayerView.upMoreViewText(getString(R.string.more_video));
        introPlayerView.setPlayerViewCallback(new SuperPlayerView.OnSuperPlayerViewCallback() {
            @Override
            public void onStartFullScreenPlay() {
                // The player is stretched to fill its parent 200 ms after full-screen starts.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        matchParentPlayer();
                    }
                }, 200);

            }

            @Override
            public void onStopFullScreenPlay() {
                // After 200 ms the system UI is restored with the status bar shown and the
                // navigation bar hidden, while the player goes back to its orientation-based size
                // at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        applySystemUiVisibility(true, false);
                    }
                }, 200);
                updatePlayerSize();
            }

            @Override
            public void onClickFloatCloseBtn() {

            }

            @Override
            public void onClickSmallReturnBtn() {

            }

            @Override
            public void onStartFloatWindowPlay() {

            }

            @Override
            public void onMoreVideo() {
                // Uses the book name and id saved when the video for the current chapter was
                // started.
                SeriesDetailActivity.launch(mContext, readingBookName, videoBibleId, "", 0);
            }

            @Override
            public void onShareToTv() {
                openShareToTvPage(introPlayerView.getmCurrentSuperPlayerModel().url);
            }

            @Override
            public void onPicInPic() {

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
            public void onPlayEnd() {

            }

            @Override
            public void onError(int i) {

            }
        });
    }

    /**
     * Reads and updates hasChapterNote and the menu labels, and sets the toggle's selected flag
     * that the reading_pic click uses to choose images or video.
     */
    public final void updateChapterViews(VersesDto version) {

        // Chapter 0 (the introduction) uses the video list and video preference, and the
        // unselected toggle means video mode.
        if (version.getCid() == 0) {
            if (PersonPre.getIntroVideoShow()) {
                if (topVideoChapterKeys.contains(version.getBid() + "-" + version.getCid())) {
                    videoToggleImage.setVisibility(View.GONE);
                } else {
                    videoToggleImage.setVisibility(View.VISIBLE);
                }
            } else {
                videoToggleImage.setVisibility(View.GONE);
            }
            videoToggleImage.setSelected(false);
        } else {
            // Other chapters use the image list and image preference, and the selected toggle
            // means image mode.
            if (PersonPre.getChapterImgShow()) {
                if (topImageChapterKeys.contains(version.getBid() + "-" + version.getCid())) {
                    videoToggleImage.setVisibility(View.GONE);
                } else {
                    videoToggleImage.setVisibility(View.VISIBLE);
                }
            } else {
                videoToggleImage.setVisibility(View.GONE);
            }

            videoToggleImage.setSelected(true);

        }
        // A note count of 150 is shown as "note(99+)", while 0 shows the bare label and sets
        // hasChapterNote to false.
        int noteNum = highLightDao.getChapterNoteNum(PersonPre.getReadingBibleId(), version.getBid(), version.getCid(), PersonPre.getUserID());
        hasChapterNote = noteNum != 0;
        noteCountView.setText(noteNum == 0 ? getString(R.string.note) : String.format("%s(%s)", getString(R.string.note), formatBadgeCount(noteNum)));

        // Card count is taken from the locally stored card keys, not from the server.
        int cardNum = countBibleCards(version.getCid(), version.getBid());
        cardCountView.setText(cardNum == 0 ? getString(R.string.draw_card) : String.format("%s(%s)", getString(R.string.draw_card), formatBadgeCount(cardNum)));
    }

    public final void initPopupWindows() {
        // Merges the stored image-info JSON into picNumList, which showChapterImages reads for
        // extra-image counts.
        if (!TextUtils.isEmpty(PersonPre.getImageInfo())) {
            Type type = new TypeToken<Map<String, Integer>>() {
            }.getType();
            picNumList.putAll(gson.fromJson(PersonPre.getImageInfo(), type));
        }

        topImageChapterKeys = new ArrayList<>();
        topVideoChapterKeys = new ArrayList<>();
        videoInfoList = new ArrayList<>();

        // The three parses share one try block, so a failure in one skips the ones after it and
        // leaves those lists empty.
        try {
            topImageChapterKeys.addAll(Arrays.asList(gson.fromJson(PersonPre.getTopImageNoList(), String[].class)));
            topVideoChapterKeys.addAll(Arrays.asList(gson.fromJson(PersonPre.getTopVideoNoList(), String[].class)));
            videoInfoList.addAll(Arrays.asList(gson.fromJson(PersonPre.getVideoInfo(), VideoInfoDto[].class)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        readModePicPopup = new ReadModePopupWindows(this);
        // The chapter image view lives inside the image popup; the reading_pic click switches it
        // and the player between visible and gone.
        chapterImageView = readModePicPopup.initPopupWindow(R.layout.pop_read_mode_pic).findViewById(R.id.chapter_img);
        readModePicPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onPopupDismissed();
            }
        });
        readModeMenu = new PopupWindows(this);
        View contentView = readModeMenu.initPopupWindow(R.layout.pop_read_mode);
        // Applies the current skin to the menu's content view right after inflation.
        SkinManager.getInstance().injectSkin(contentView);
        noteCountView = contentView.findViewById(R.id.note_num);
        ideaCountView = contentView.findViewById(R.id.idea_num);
        cardCountView = contentView.findViewById(R.id.date_num);
        contentView.findViewById(R.id.check_all_chapter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> list = new ArrayList<>();
                String key = positionKeys.get(readPager.getCurrentItem());
                // Sends the current page's position with "%-1" appended as the only entry to the
                // search page.
                list.add(bibleReadDao.getPosition(PersonPre.getReadingBibleId(), key.split("&")[0], key.split("&")[1]) + "%-1");

                SearchPageActivity.launch(mContext, PersonPre.getReadingBibleId(), list);
                readModeMenu.dismiss();
            }
        });
        noteCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses hasChapterNote from the last updateChapterViews call, which the
                // read_more_data click makes just before showing this menu.
                if (!hasChapterNote) {
                    showTipsText(getString(R.string.this_chapter_has_no_note));
                } else {

                    String key = positionKeys.get(readPager.getCurrentItem());
                    VersesDto readingRecord = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), key.split("&")[0], key.split("&")[1]);
                    MyNoteActivity.openNoteList(mContext, readingRecord.getBid(), readingRecord.getCid(), readingRecord.getBn());
                    readModeMenu.dismiss();
                }
            }
        });

        ideaCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = positionKeys.get(readPager.getCurrentItem());
                VersesDto readingRecord = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), key.split("&")[0], key.split("&")[1]);
                IdeaListActivity.launch(mContext, readingRecord.getBid(), readingRecord.getCid());

                readModeMenu.dismiss();
            }
        });
        ideaCountView.setText(getString(R.string.idea));

        cardCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the card list for all chapters, not only the current one.
                startActivityClass(MyCardActivity.class);
                readModeMenu.dismiss();
            }
        });
        contentView.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readModeMenu.dismiss();
            }
        });
    }

    public final void onPopupDismissed() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1046 returns a book and chapter, with -1 when an extra is missing, and the pager
        // jumps there.
        if (requestCode == 1046) {
            if (data != null) {
                int bookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                int chapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                jumpToChapter(bookId, chapterId);
            }
        }

        if (requestCode == 1034) {
            // bibleLink is true only when the drag title started the picker, so the result becomes
            // new link results instead of a page jump.
            if (bibleLink) {
                bibleLink = false;
                try {
                    String bibleId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                    // Both branches set the goal bible to the returned id when it differs from the
                    // reading one and to the reading id otherwise.
                    if (!PersonPre.getReadingBibleId().equals(bibleId)) {
                        ZBCache.setGoalId(bibleId);
                    } else {
                        ZBCache.setGoalId(PersonPre.getReadingBibleId());
                    }
                    String bookList = data.getStringExtra("BIBLE_VIPhome_book_result_list");
                    List<BibleGetContentDto> dtos = new ArrayList<>();
                    String bookName, chooseResult;
                    BibleLinkEntity bibleLinkEntity = new BibleLinkEntity();
                    // A returned list of choices is converted one by one, and each choice extends
                    // the combined message through Tools.getChooseMsg.
                    if (!TextUtils.isEmpty(bookList)) {
                        List<CommonChooseDto> list = Tools.getJson2ArrayList(bookList, new TypeToken<List<CommonChooseDto>>() {
                        }.getType());
                        for (CommonChooseDto dto : list) {
                            BibleGetContentDto bibleGetContentDto = Tools.doChooseDtoToBibleDto(dto);
                            chooseResult = Tools.doChooseDtoToResult(dto);
                            bookName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), dto.getBid() + "");
                            bibleLinkEntity.setMsg(Tools.getChooseMsg(bibleLinkEntity.getMsg(), chooseResult, bookName, dto));
                            dtos.add(bibleGetContentDto);
                        }
                    } else {
                        int bookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                        int chapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                        ArrayList<Integer> verseIntList = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                        BibleGetContentDto bibleGetContentDto = new BibleGetContentDto();
                        bibleGetContentDto.setB(bookId);
                        bibleGetContentDto.setC(chapterId);
                        String msg = "";
                        // The state is 0 when idle, 1 inside a run of consecutive verses, and 2 at
                        // the last verse.
                        int res = 0;//0闲的，1有展示不连续的，2最后一个数字
                        // Sorting first is needed for the run detection; verses [5, 3, 4, 8]
                        // become [3, 4, 5, 8].
                        Collections.sort(verseIntList);
                        for (int i = 0; i < verseIntList.size(); i++) {
                            if (i == verseIntList.size() - 1) {//最后一个数字
                                res = 2;

                            }
                            // Tracing [3, 4, 5, 8]: 3 opens a run giving "3-", 4 stays in it, 5
                            // closes it giving "3-5,", and the last verse adds "8", so the message
                            // is "3-5,8".
                            if (res == 0) {
                                if (verseIntList.get(i + 1) == verseIntList.get(i) + 1) {
                                    //闲的时候来个连续的
                                    res = 1;
                                    msg += Integer.toString(verseIntList.get(i));
                                    msg += "-";
                                } else {
                                    msg += Integer.toString(verseIntList.get(i));
                                    msg += ",";
                                    //没有展开的,也就是分开的,直接复制,不处理

                                }
                            } else if (res == 1) {
                                if (verseIntList.get(i + 1) != verseIntList.get(i) + 1) {
                                    msg += Integer.toString(verseIntList.get(i));
                                    msg += ",";
                                    //断开了
                                    res = 0;
                                }

                            } else {
                                msg += Integer.toString(verseIntList.get(i));
                            }
                        }
                        // The verse list is sent as JSON, and the single-entry list [-1] is sent
                        // as "0" instead.
                        String v = gson.toJson(verseIntList);
                        if ("[-1]".equals(v)) {
                            v = "0";
                        }
                        bibleGetContentDto.setV(v);
                        dtos.add(bibleGetContentDto);
                        bookName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), bookId + "");
                        // The title is the book name and chapter, with ":" and the verse ranges
                        // added when any verse text was built.
                        if (TextUtils.isEmpty(msg)) {
                            bibleLinkEntity.setMsg(bookName + chapterId);
                        } else {
                            bibleLinkEntity.setMsg(bookName + chapterId + ":" + msg);
                        }

                    }
                    bibleLinkEntity.setDtos(dtos);
                    showLinkResults(bibleLinkEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (data != null) {
                    int bookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                    int chapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                    // The verse list is read here but only the book and chapter decide where the
                    // pager goes.
                    data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                    jumpToChapter(bookId, chapterId);
                }
            }
        }
        if (requestCode == 1044) {
            // Result 2001 from request 1044 closes this screen too and passes 2022 back to the
            // caller.
            if (resultCode == 2001) {
                setResult(2022);
                finish();
            }
        }
        if (requestCode == 1010) {
            FragmentManager fm = getSupportFragmentManager();
            List<Fragment> list = fm.getFragments();
            // Clears the text selection in every ReadModeFragment currently held by the support
            // fragment manager.
            for (Fragment fragment : list) {
                if (fragment instanceof ReadModeFragment) {
                    ((ReadModeFragment) fragment).resetSelection();
                }
            }
        }
        if (requestCode == 1016) {
            // Results 2017 and 2018 open a note preview for the returned note ID, and 2023 opens
            // the Bible-note screen for the changed note.
            if (resultCode == 2017) {
                if (data != null) {
                    String noteId = data.getStringExtra("appNoteId");
                    NotePreviewActivity.startNotePreview(this, noteId);
                }
            } else if (resultCode == 2018) {
                if (data != null) {
                    String noteId = data.getStringExtra("appNoteId");
                    NotePreviewActivity.startNotePreview(this, noteId);
                }
            } else if (resultCode == 2023) {
                if (data != null) {
                    String noteId = data.getStringExtra("note_change_id");
                    MyBibleNoteActivity.startForNote(this, noteId);
                }
            }
        }
        if (requestCode == 1080) {
            if (resultCode == 2030) {
                // Refreshes the engine label after the search-engine screen reports a change with
                // 2030.
                searchTypeView.setText(PersonPre.getSearchEngine());
            }
        }
    }


    /**
     * Caps badge numbers at two digits: 99 returns "99", 100 returns "99+".
     */
    public final String formatBadgeCount(int count) {
        if (count > 99) {
            return "99+";
        } else {
            return String.valueOf(count);
        }
    }

    public final String formatChapterLabel(int chapterIndex) {
        // Chapter 0 is the introduction page and gets its text label instead of a number.
        if (chapterIndex == 0) {
            return getString(R.string.introduce);
        }
        return String.valueOf(chapterIndex);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saved as "bibleId%position"; the next onCreate compares it with the current record to
        // decide whether to offer the "last read to" label.
        PersonPre.saveLastReadModeRecord(PersonPre.getReadingBibleId() + "%" + PersonPre.getReadRecord());

        introPlayerView.resetPlayer();
    }

    @Override
    public void onClick(View view) {
        // Returns early for a repeated press as reported by Tools.isButtonDubleClick500, so a
        // double tap cannot open two screens.
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        switch (view.getId()) {
            case R.id.quit_read_mode:
                finish();
                break;
            case R.id.page_chapter:
                HomeCatalogClassicActivity.startCatalogWithFlagType(this, PersonPre.getReadingBibleId(), false, 3);
                new FirebaseUtils(mContext).doLogEvent("page_home_readmode_catalog");
                break;
            case R.id.reading_pic: {
                // With no pages there is no current key to split, so the click does nothing.
                if (positionKeys.isEmpty()) return;
                String pageKey = positionKeys.get(readPager.getCurrentItem());
                VersesDto readingRecord = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), pageKey.split("&")[0], pageKey.split("&")[1]);
                new FirebaseUtils(mContext).doLogEvent("event_home_readmode_vimg");
                // Selected means image mode as set by updateChapterViews; chapters in the image
                // block list get a tip instead.
                if (videoToggleImage.isSelected()) {
                    //显示
                    if (topImageChapterKeys.contains(readingRecord.getBid() + "-" + readingRecord.getCid())) {
                        showTipsText(getString(R.string.chapter_has_no_img));
                        return;
                    }
                    showChapterImages(readingRecord.getBid(), readingRecord.getCid());
                    introPlayerView.setVisibility(View.GONE);
                    chapterImageView.setVisibility(View.VISIBLE);
                } else {
                    // Video mode: a blocked chapter returns silently, otherwise a fresh model for
                    // the book's video is played with the current title.
                    if (topVideoChapterKeys.contains(readingRecord.getBid() + "-" + readingRecord.getCid())) {
                        return;
                    }
                    introPlayerView.setVisibility(View.VISIBLE);
                    chapterImageView.setVisibility(View.GONE);
                    introPlayerView.resetPlayer();
                    String videoUrl = NumSetUtils.getVideoUrl(readingRecord.getBid());
                    String title = chapterTitleView.getText().toString();
                    // Saved for the player's "more video" callback, which opens the series page
                    // for this book.
                    readingBookName = readingRecord.getBn();
                    videoBibleId = readingRecord.getBid() + "";
                    SuperPlayerModel superPlayerModel = new SuperPlayerModel();
                    superPlayerModel.title = title;
                    superPlayerModel.url = videoUrl;
                    if (PersonPre.getDark()) {
                        superPlayerModel.placeholderImage = R.drawable.loading_pictures1_dark;
                    } else {
                        superPlayerModel.placeholderImage = R.drawable.loading_pictures1_light;
                    }
                    superPlayerModel.playAction = 1;
                    introPlayerView.playWithModel(superPlayerModel);
                    introPlayerView.showOrHideBackBtn(false);
                    introPlayerView.showSeepView(true);
                    introPlayerView.showTopView(false);
                    introPlayerView.upMoreViewText(getString(R.string.more_video));
                    videoContainer.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.read_last_record:
                // The record position is resolved to its book and chapter page.
                VersesDto lastRecord = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), Integer.parseInt(PersonPre.getLastReadModeRecord().split("%")[1]));
                jumpToChapter(lastRecord.getBid(), lastRecord.getCid());
                lastRecordView.setVisibility(View.GONE);
                break;
            case R.id.video_container:
                // A tap on the video container asks for confirmation, then hides the container and
                // resets the player.
                DialogHelper.showEasyDialog(this, getString(R.string.are_you_sure_quit_video), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        videoContainer.setVisibility(View.GONE);
                        onPopupDismissed();
                        introPlayerView.resetPlayer();
                    }
                });
                break;
            case R.id.search_bai:
                // Only the selected part of the lookup text is inserted into the current search
                // engine's URL; with nothing selected a tip asks for a long press.
                if (searchTextView.hasSelection()) {
                    String search_text = searchTextView.getText().toString();
                    PublicWebActivity.startWithHasDown(this, TextChangeUtils.getSearchUrl(PersonPre.getSearchEngineUrl(), search_text.substring(searchTextView.getSelectionStart(), searchTextView.getSelectionEnd())), true);
                } else {
                    showTipsText(getString(R.string.please_long_press_first));
                }
                break;
            case R.id.search_dictionary:
                if (searchTextView.hasSelection()) {
                    try {
                        // A non-empty short name for the stored dictionary sends the selection to
                        // dictionary search; otherwise resource management opens with it as the
                        // search text.
                        if (!TextUtils.isEmpty(DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin())) {
                            DictionarySearchActivity.launch(this, searchTextView.getText().toString().substring(searchTextView.getSelectionStart(), searchTextView.getSelectionEnd()));
                        } else {
                            ResourceManageActivity.launchWithSearchText(this, searchTextView.getText().toString().substring(searchTextView.getSelectionStart(), searchTextView.getSelectionEnd()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showTipsText(getString(R.string.please_long_press_first));
                }
                break;
            case R.id.close_pop:
                searchViewShow.setVisibility(View.GONE);
                break;
            case R.id.read_more_data: {
                // Counts are refreshed before the menu appears: notes and cards locally, and ideas
                // through a network request that updates the label when it returns.
                if (positionKeys.isEmpty()) return;
                String positionKey = positionKeys.get(readPager.getCurrentItem());
                VersesDto readingRecord = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), positionKey.split("&")[0], positionKey.split("&")[1]);
                updateChapterViews(readingRecord);
                loadIdeaCount(readingRecord.getBid(), readingRecord.getCid());
                readModeMenu.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            }
            case R.id.search_type:
                SearchEngineActivity.launch(this);
                break;
        }
    }

    public final void loadIdeaCount(int bookId, int chapterId) {
        // Asks the server for the idea count of this chapter in the reading Bible.
        UserHttpHelper.getInstace(this).ideaNum(PersonPre.getReadingBibleId(), bookId, chapterId, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onStarted() {
                // Turning the progress flag off before super.onStarted keeps the count request
                // from showing a progress indicator.
                setShowProgress(false);
                super.onStarted();
            }

            @Override
            public void onResultSuccess(Object requester, CommonResponse r) {
                // A count of 0 shows the bare label, and larger counts go through
                // formatBadgeCount, so 120 appears as "idea(99+)".
                if (r.getData() == 0) {
                    ideaCountView.setText(getString(R.string.idea));
                } else {
                    String ideaNum = formatBadgeCount(r.getData());
                    ideaCountView.setText(String.format("%s(%s)", getString(R.string.idea), ideaNum));
                }
            }
        });
    }

    /**
     * Stored card keys have the form "book%chapter%dayTime".
     */
    public final int countBibleCards(int chapterId, int bookId) {
        int cardCount = 0;
        for (String cardKey : PersonalPre.getBibleCardList()) {
            // The trailing "%" keeps prefixes exact: book 1, chapter 2 matches "1%2%..." but not
            // "1%20%...".
            if (cardKey.startsWith(bookId + "%" + chapterId + "%")) {
                cardCount++;
            }
        }
        return cardCount;
    }

    public final void moveToPage(int position) {
        // Positions past the end clamp to the last page: with 10 pages a request for 12 lands on
        // index 9, without smooth scrolling.
        if (pageAdapter.getCount() <= position) {
            readPager.setCurrentItem(pageAdapter.getCount() - 1, false);
            currentPosition = pageAdapter.getCount() - 1;
        } else {
            readPager.setCurrentItem(position, false);
            currentPosition = position;
        }
    }

    public final void jumpToChapter(int bookId, int chapterId) {
        String targetKey = null;
        int i = 0;
        // Linear search for the exact "bookId&chapterId" key, so i ends as that key's page index.
        for (i = 0; i < positionKeys.size(); i++) {
            String key = positionKeys.get(i);
            if (key.equals(bookId + "&" + chapterId)) {
                targetKey = key;
                break;
            }
        }
        // When no key matches, the page index falls back to 0 while the title is built from
        // chapter 1 of the requested book.
        if (TextUtils.isEmpty(targetKey)) {
            //未找到时回到第一页
            i = 0;
            targetKey = bookId + "&" + 1;
        }
        VersesDto readingRecord = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), targetKey.split("&")[0], targetKey.split("&")[1]);
        chapterTitleView.setText(String.format("%s %s", readingRecord.getBn(), formatChapterLabel(readingRecord.getCid())));
        moveToPage(i);
    }

    public final void openShareToTvPage(String videoUrl) {
        Map<String, Object> params = new HashMap<>();
        params.put("title", getString(R.string.share_to_tv));
        params.put("url", videoUrl);
        // Opens the Flutter page "shareToTvPage" through FlutterBoost, passing a title and the
        // video URL as arguments.
        FlutterBoostRouteOptions options = new FlutterBoostRouteOptions.Builder().pageName("shareToTvPage").arguments(params).build();
        FlutterBoost.instance().open(options);
    }

    public void checkInCard(int bookId, int chapterId) {
        // A card key combines book, chapter and the day value, so each chapter can be checked in
        // once per day.
        long time = DateStampUtils.dayTime();
        // Already checked in today: no request is sent.
        if (PersonalPre.getBibleCardList().contains(bookId + "%" + chapterId + "%" + time)) {
            return;
        }
        UserHttpHelper.getInstace(this).addCard(PersonPre.getUserID(), PersonPre.getUserToken(), PersonPre.getUserID() + String.valueOf(time), time, bookId, chapterId, new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                onPopupDismissed();
            }

            @Override
            public void onResultFail(Object requester, CommonResponse r) {
                super.onResultFail(requester, r);
                onPopupDismissed();
            }

            @Override
            public void onResultSuccess(Object requester, CommonResponse r) {
                // Only data 1 counts as success: the card is stored locally, the last card saved,
                // a "note" event posted, and the pager may advance one page.
                if (r.getData() == 1) {
                    PersonalPre.addBibleCard(bookId + "%" + chapterId + "%" + time);
                    PersonalPre.saveBibleCardLast(bookId + "%" + chapterId);
                    EventBus.getDefault().post(new MessageEvent("note"));
                    // The advance happens only when the card-to-next preference is on and a later
                    // page exists.
                    if (PersonPre.getCardToNext()) {
                        if (readPager.getCurrentItem() < pageAdapter.getCount() - 1) {
                            readPager.setCurrentItem(readPager.getCurrentItem() + 1);
                            currentPosition = readPager.getCurrentItem();
                        }
                    }
                    // Hides the floating button after a successful check-in.
                    cardFloatButton.setVisibility(View.GONE);
                    showTipsText("打卡成功");
                }
                onPopupDismissed();
            }
        });
    }

    public final void onReadPositionChanged(String bibleId, int bookId, int chapterId) {
    }

    /**
     * =========底部弹出============================================================
     */
    public boolean bibleLink;

    public final void hideDragPanel() {
        // Acts only when the panel is visible, closing it, hiding it and clearing the dictionary
        // fragment.
        if (dragLayout.getVisibility() == View.VISIBLE) {
            dragLayout.animateClose();
            dragLayout.setVisibility(View.GONE);
            dictionaryFragment.reset();
        }
    }

    //展示经文链接结果
    public void showLinkResults(BibleLinkEntity linkEntity) {
        // The title then opens the catalog style stored in the preferences, each in confirm mode;
        // styles other than 0, 1 and 2 open nothing.
        dragTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bibleLink = true;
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

                }

            }
        });
        // Link mode shows the RecyclerView and hides the dictionary container; show-all tells the
        // two modes apart by this visibility.
        dragLayout.setVisibility(View.VISIBLE);
        contentRecyclerView.setVisibility(View.VISIBLE);
        dragFragmentLayout.setVisibility(View.GONE);
        linkAdapter = new BibleLinkAdapter(mContext, PersonPre.getReadingBibleId(), linkEntity.getDtos());
        // Underline taps switch the panel to a dictionary lookup, and link taps replace the panel
        // with the nested link results.
        linkAdapter.setClickListener(new BibleUiTools.BibleClickListener() {
            @Override
            public void onVerseClick(BibleReadEntity verse, String key) {

            }

            @Override
            public void onVerseLongClick(BibleReadEntity verse, String key) {

            }

            @Override
            public void onUnderlineClick(UnderlineEntity entity) {
                showDictionaryResult(entity);
            }

            @Override
            public void onLinkClick(BibleLinkEntity entity) {
                showLinkResults(entity);
            }
        });
        contentRecyclerView.setAdapter(linkAdapter);
        contentRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // "{{}}" markers are removed and titles over 19 characters are cut: a 25-character title
        // becomes its first 19 characters plus "...".
        String title = linkEntity.getMsg().replace("{{}}", "");
        if (title.length() > 19) {
            dragTitleView.setText(title.substring(0, 19) + "...");
        } else {
            dragTitleView.setText(title);
        }
        dragShowAllView.setText(getText(R.string.show_all));
        dragShowAllView.setVisibility(View.VISIBLE);

    }

    //展示字典结果
    public void showDictionaryResult(UnderlineEntity entity) {
        // Clears the previous lookup before the new one is shown.
        dictionaryFragment.reset();
        dragTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dragTitleView.getText().equals(PersonPre.getSearchEngine())) {
                    SearchEngineActivity.launch(mContext);
                } else {
                    ResourceManageActivity.launch(mContext, false, 2);
                }
                dragLayout.setVisibility(View.GONE);
                dictionaryFragment.reset();
            }
        });
        // The dictionary database is expected at "<downDictionary>/<dictionary name>.db".
        File file = new File(DownloadUtils.downDictionary + "/" + PersonPre.getDictionaryRead() + ".db");
        // An empty dictionary name or a missing file both lead to a dialog that clears the choice
        // and opens resource management.
        if (!TextUtils.isEmpty(PersonPre.getDictionaryRead())) {
            if (!file.exists()) {
                DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PersonPre.saveDictionaryRead("");
                        ResourceManageActivity.launch(mContext, false, 2);
                    }
                });
            } else {
                dragLayout.setVisibility(View.VISIBLE);
                dragShowAllView.setText(PersonPre.getSearchEngine());
                String dictionaryName = "";
                try {
                    // Any failure in the lookup leaves the title as an empty string.
                    dictionaryName = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dragTitleView.setText(dictionaryName);
                contentRecyclerView.setVisibility(View.GONE);
                dragFragmentLayout.setVisibility(View.VISIBLE);
                // The underlined word's body text is passed to the fragment as the search term.
                dictionaryFragment.search(entity.getBody());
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
     * Pager adapter with one NReadModeFragment per positionKeys entry, caching instances by
     * position so the activity can reach them with getFragmentAt.
     */
    public class TextPageAdapter extends FragmentStatePagerAdapter {
        /**
         * Entries are added by getItem and never removed, so getFragmentAt can return a fragment
         * for any page created before.
         */
        public Map<Integer, NReadModeFragment> fragments;

        public TextPageAdapter(FragmentManager fm) {
            super(fm);
            fragments = new HashMap<>();
        }

        /**
         * Returns null for a page whose fragment getItem has not created yet, which is why every
         * caller checks for null.
         */
        public NReadModeFragment getFragmentAt(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return positionKeys.size();
        }

        @Override
        public Fragment getItem(int position) {
            NReadModeFragment fragment = fragments.get(position);
            if (fragment == null) {
                fragment = new NReadModeFragment();
                Bundle bundle = new Bundle();
                // Each fragment receives its page's "bookId&chapterId" key under "BID_KEY".
                bundle.putString("BID_KEY", positionKeys.get(position));
                fragment.setArguments(bundle);
                fragments.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever the adapter is
            // notified.
            return POSITION_NONE;
        }
    }

    public void applySystemUiVisibility(boolean statusBar, boolean navigationBar) {
        int uiVisibility;
        // Both themes lay the content out behind the system bars; only the light theme adds the
        // light-status-bar flag for dark status icons.
        if (PersonPre.getDark()) {
            uiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        //隐藏状态栏
        if (!statusBar) {
            //状态栏显示状态
            uiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        //隐藏导航栏
        if (!navigationBar) {
            //导航栏显示状态
            uiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiVisibility);
        //设置透明(颜色)
        setSystemBarColor(Color.TRANSPARENT);
    }

    public final void matchParentPlayer() {
        // Fills the parent in both directions for full-screen play; updatePlayerSize restores the
        // sized layout afterwards.
        ViewGroup.LayoutParams layParams = introPlayerView.getLayoutParams();
        if (layParams != null) {
            layParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            introPlayerView.setLayoutParams(layParams);
        }
    }

    /**
     * 设置沉浸状态栏
     *
     * @param color 状态栏颜色
     */
    public void setSystemBarColor(@ColorInt int color) {
        // Bar colors can only be set from Lollipop on, so on older versions this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(color);
            window.setStatusBarColor(color);

        }
    }
}
