/*
 * Runs a three-level catalog picker for one bible: two book grids, a chapter grid and a verse
 * grid. navLevel (0, 1, 2) picks the level on screen, and updateCatalogLayout slides the chapter
 * grid and verse panel between x = screenSize (parked off screen) and x = 0. A tap on a book,
 * chapter or verse either goes down a level or, when PersonPre turns the deeper level off, ends
 * the activity through finishWithVerse with book, chapter and verse ids as result extras.
 * Multi-choose mode collects chapters or verses in CatalogMultiChooseAdapter and sends them as
 * JSON to CatalogCheckActivity. Two popups switch display settings, catalog style and the bible; a
 * right drag on a panel steps back one level, and the shared animating flag blocks taps while a
 * slide runs.
 */
package com.calmenia.biblevip.home.catalog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.bibletools.BibleTextTools;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.mine.ReadRecordLabelActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.ChapterTitleDto;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.MemoryFootDto;
import com.calmenia.httplib.utils.Logger;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@SuppressLint("NonConstantResourceId")
@ContentView(R.layout.activity_home_catalog_three)
public class HomeCatalogThreeActivity extends BaseBibleActivity {

    @ViewInject(R.id.catalog_back)
    public ImageView catalogBack;//目录
    @ViewInject(R.id.book_name)
    public TextView bookName;
    @ViewInject(R.id.toggle_chapter)
    public ImageView toggleChapter;
    @ViewInject(R.id.bible_choose)
    public LinearLayout bibleChoose;
    @ViewInject(R.id.catalog_text)
    public TextView catalogText;
    @ViewInject(R.id.more_function)
    public ImageView moreFunction;
    @ViewInject(R.id.catalog_record)
    public ImageView catalogRecord;
    @ViewInject(R.id.verse_multiple_text)
    public TextView verseMultipleText;
    @ViewInject(R.id.verse_multiple)
    public LinearLayout verseMultiple;

    @ViewInject(R.id.confirm_verse_choose)
    public TextView confirmVerseChoose;
    @ViewInject(R.id.activity_back)
    public ImageView activityBack;
    @ViewInject(R.id.more_choose_list)
    public RecyclerView moreChooseList;
    @ViewInject(R.id.more_choose_container)
    public FrameLayout moreChooseContainer;
    @ViewInject(R.id.bible_name)
    public TextView bibleNameView;


    //=============老新约选择===================
    @ViewInject(R.id.chapter_choose)
    public View chapterChoose;
    @ViewInject(R.id.chapter_name)
    public TextView chapterName;
    @ViewInject(R.id.chapter_container)
    public FrameLayout chapterContainer;
    @ViewInject(R.id.verse_choose)
    public View verseChoose;
    @ViewInject(R.id.verse_container)
    public FrameLayout verseContainer;

    @ViewInject(R.id.chapter_grid)
    public GridView chapterGrid;
    @ViewInject(R.id.verse_grid)
    public GridView verseGrid;
    @ViewInject(R.id.choose_book_new_old)
    public TextView chooseBookNewOld;

    @ViewInject(R.id.old_grid)
    public GridView oldGrid;
    @ViewInject(R.id.new_grid)
    public GridView newGrid;
    @ViewInject(R.id.old_show)
    public ImageView oldShow;
    @ViewInject(R.id.new_show)
    public ImageView newShow;

    @ViewInject(R.id.old_back)
    public FrameLayout oldBack;
    @ViewInject(R.id.new_back)
    public FrameLayout newBack;

    /**
     * Current depth: 0 shows the book grids, 1 the chapter grid and 2 the verse grid. Every change
     * must be followed by updateCatalogLayout, which restyles the header and slides the panels to
     * match.
     */
    public int navLevel = 0;
    /**
     * Which book grids are hidden, read as two bits: value 2 hides the old grid and value 1 hides
     * the new grid. So 0 shows both, 1 shows only old, 2 shows only new and 3 hides both, as
     * updateHeaderStyle renders them.
     */
    public int chooseMode = 0;
    public CatalogMultiChooseAdapter multiChooseAdapter;
    public TransChooseAdapter transChooseAdapter;
    public BibleReadDao bibleReadDao;
    public CatalogBookAdapter oldBookAdapter;
    public CatalogBookAdapter newBookAdapter;
    public ChapterAdapter chapterAdapter;
    public VerseAdapter verseAdapter;
    /**
     * Book and chapter ids of the current pick, written by the tap handlers and restoreMemoryFoot
     * and read by finishWithVerse, the adapters and onDestroy.
     */
    public int selectedBookId;
    public int selectedChapterId;
    /**
     * Verse to highlight (set by restoreMemoryFoot), or -1 for none. Most taps and drags reset it
     * to -1, so VerseAdapter drops the highlight on its next redraw.
     */
    public int selectedVerseId = -1;
    public String bibleId;
    public String bibleLanguage;
    public Gson gson;
    public PopupWindows functionPopup;
    public PopupWindows transPopup;
    public ListView transChooseList;

    /**
     * True once the shown bible differs from PersonPre's reading bible. finishWithVerse and
     * onActivityResult then return result code 2014 instead of the OK code.
     */
    public boolean bibleSwitched = false;

    /**
     * Intent extra key for the bible id to open. initWidget calls equals on the value read under
     * it, so the caller must supply it.
     */
    public static String EXTRA_BIBLE_ID = "extraBibleId";

    /**
     * Display size in pixels along the current width: the longer side in landscape and the shorter
     * in portrait. It is the off-screen x for parked panels, and a quarter of it is the slide
     * distance of the multi-choose bar.
     */
    public int screenSize;

    /**
     * True while taps collect chapters or verses into multiChooseAdapter instead of closing the
     * screen.
     */
    public boolean multiChooseMode = false;
    /**
     * Tracks whether the multi-choose bar is slid in, so show and hide each run their animation
     * once per change.
     */
    public boolean multiBarShown = false;

    /**
     * Icons and container from the function popup, looked up in setupPopups; they stay null until
     * it runs.
     */
    public ImageView chapterVisibleIcon;
    public ImageView verseVisibleIcon;
    public FrameLayout verseVisibleContainer;
    public ImageView chooseHistoryIcon;

    @ViewInject(R.id.verse_show_container)
    public ScrollView verseShowContainer;

    /**
     * 0 until a move event classifies the gesture; each ACTION_DOWN resets it. chapterDownX and
     * chapterDownY hold the down point in the grid's own coordinates.
     */
    public int chapterTouchState = 0;  //1 横向拖动 2 纵向滑动
    public float chapterDownX;
    public float chapterDownY;

    /**
     * Same three-state gesture tracking as the chapter fields, for the verse panel. The panel and
     * its grid share one listener and therefore these fields.
     */
    public int verseTouchState = 0;
    public float verseDownX;
    public float verseDownY;
    /**
     * Set while a panel or bar slide runs and cleared in each animator's onAnimationEnd. The
     * chapter and verse tap handlers return early while it is true, so a tap cannot start a second
     * navigation mid-slide.
     */
    public boolean animating = false;
    @ViewInject(R.id.chapter_title)
    public TextView chapterTitle;


    /**
     * Tag for the Log calls, taken from this instance's default toString.
     */
    public String logTag = toString();

    /**
     * One xUtils click handler for the listed header and bar views, dispatched by view id. Each
     * branch changes state first and then calls the matching update method so the layout follows.
     */
    @Event({R.id.activity_back, R.id.catalog_back, R.id.toggle_chapter, R.id.catalog_record, R.id.old_back,
            R.id.new_back, R.id.chapter_name, R.id.book_name, R.id.confirm_verse_choose, R.id.verse_multiple,
            R.id.more_function, R.id.choose_book_new_old, R.id.bible_choose})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();

                break;
            // Both back arrows jump straight to level 0 from any depth.
            case R.id.catalog_back:
                // 返回上一层
                navLevel = 0;
                updateCatalogLayout();
                break;

            case R.id.toggle_chapter:
                // 章节按钮点击  也是回退到章节
                navLevel = 0;
                updateCatalogLayout();
                break;
            // Opens the reading-record screen; this screen stays open behind it.
            case R.id.catalog_record:
                // 阅读记录按钮点击
                ReadRecordLabelActivity.launch(this, false);
                break;
            // Flips the old-grid bit of chooseMode, 0 ↔ 2 and 1 ↔ 3, and leaves the new grid's
            // state as it is. For example, with both open (0) a tap hides the old grid (2).
            case R.id.old_back:
                // 点击老新约 状态切换
                switch (chooseMode) {
                    case 0:
                        chooseMode = 2;
                        break;
                    case 1:
                        chooseMode = 3;
                        break;
                    case 2:
                        chooseMode = 0;
                        break;
                    case 3:
                        chooseMode = 1;
                        break;
                }
                updateHeaderStyle();
                break;
            // Flips the new-grid bit, 0 ↔ 1 and 2 ↔ 3. For example, with only new open (2) a tap
            // hides it too (3).
            case R.id.new_back:
                // 点击老新约 状态切换
                switch (chooseMode) {
                    case 0:
                        chooseMode = 1;
                        break;
                    case 1:
                        chooseMode = 0;
                        break;
                    case 2:
                        chooseMode = 3;
                        break;
                    case 3:
                        chooseMode = 2;
                        break;
                }
                updateHeaderStyle();
                break;
            // Only at level 2 does tapping the chapter label step back to the chapter grid. At
            // levels 0 and 1 the tap does nothing.
            case R.id.chapter_name:
                // 点击下一步按钮回退到上一层
                if (navLevel == 2) {// 在第三层 往回退一层
                    navLevel = 1;
                    selectedVerseId = -1;
                    updateCatalogLayout();
                }

                break;
            // From level 1 or 2, goes back to the book grids and drops any single-verse highlight.
            // At level 0 it does nothing.
            case R.id.book_name:
                // 点击卷名回到卷列表
                if (navLevel > 0) {// 在之后每一层 回退到第一层
                    navLevel = 0;
                    selectedVerseId = -1;
                    updateCatalogLayout();
                }
                break;
            // Sets a fixed next state instead of flipping one bit: 0 and 1 go to 2, 2 goes to 1
            // and 3 goes to 0. Repeated taps starting from 0 therefore alternate between only the
            // new grid (2) and only the old grid (1).
            case R.id.choose_book_new_old:
                // 切换目录 新老约 双开 单开
                switch (chooseMode) {
                    case 0:
                        chooseMode = 2;
                        break;
                    case 1:
                        chooseMode = 2;
                        break;
                    case 2:
                        chooseMode = 1;
                        break;
                    case 3:
                        chooseMode = 0;
                        break;
                }
                updateHeaderStyle();
                break;
            // Leaving multi mode clears all picks, hides the bar and redraws the chapter grid so
            // its marks vanish. Entering it only relabels the button. The verse grid is redrawn
            // either way because VerseAdapter's colors depend on multiChooseMode.
            case R.id.verse_multiple:
                // 多选
                selectedVerseId = -1;
                if (multiChooseMode) {
                    multiChooseMode = false;
                    verseMultiple.setSelected(false);
                    updateMultipleText();
                    multiChooseAdapter.clear();
                    hideMultiChooseBar();
                    chapterAdapter.notifyDataSetChanged();
                } else {
                    multiChooseMode = true;
                    verseMultiple.setSelected(true);
                    updateMultipleText();
                }
                verseAdapter.notifyDataSetChanged();
                break;
            // Sends the collected picks to CatalogCheckActivity as a Gson JSON string together
            // with the current bible id. With nothing picked the tap is ignored.
            case R.id.confirm_verse_choose:
                // 确认多选 跳转到查看页面

                if (multiChooseAdapter.isDataEmpty()) {//没有选择章节
                    return;
                }
                CatalogCheckActivity.launch(this, gson.toJson(multiChooseAdapter.getData()), bibleId);
                break;
            // Both popups open at the bottom of the window that holds the tapped view.
            case R.id.more_function:
                functionPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.bible_choose:
                transPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
        }
    }


    /**
     * Sets up the screen in one pass: it measures screenSize, parks the chapter grid and verse
     * panel at x = screenSize, builds adapters and listeners, and loads both book lists for
     * bibleId. restoreMemoryFoot may then set navLevel to 2 before updateCatalogLayout slides the
     * panels in. setupPopups runs last, so functionPopup and transPopup are null until initWidget
     * ends.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        if (PersonPre.getCatalogFirstIn()) {
            PersonPre.saveCatalogFirstIn(true);
        }
        // Taking max or min by orientation makes screenSize the current width. For example, a
        // 1080×2340 display gives 1080 in portrait and 2340 in landscape.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenSize = Math.max(outMetrics.heightPixels, outMetrics.widthPixels);
        } else {
            screenSize = Math.min(outMetrics.heightPixels, outMetrics.widthPixels);
        }
        bibleId = getIntent().getStringExtra(EXTRA_BIBLE_ID);

        // 初始化屏幕外位置
        chapterGrid.setX(screenSize);
        verseShowContainer.setX(screenSize);


        // Compared with PersonPre's reading bible, so a caller that opens a different bible gets
        // result code 2014 back.
        bibleSwitched = !bibleId.equals(PersonPre.getReadingBibleId());
        bibleReadDao = new BibleReadDao();
        // adapter初始化
        oldBookAdapter = new CatalogBookAdapter();
        newBookAdapter = new CatalogBookAdapter();
        chapterAdapter = new ChapterAdapter();
        verseAdapter = new VerseAdapter();
        // Book name gravity depends on the bible's language: START when it equals the literal
        // below, END for every other value. The same check runs again when the bible changes in
        // the translation popup and in onActivityResult.
        bibleLanguage = bibleReadDao.bibleLanguage(bibleId);
        if (bibleLanguage.equals("עִבְרִית")) {
            bookName.setGravity(Gravity.START);
        } else {
            bookName.setGravity(Gravity.END);
        }
        //多选列表
        moreChooseList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        multiChooseAdapter = new CatalogMultiChooseAdapter(moreChooseList);
        moreChooseList.setAdapter(multiChooseAdapter);
        multiChooseAdapter.setBibleId(bibleId);

        // Tapping a child view of a picked item removes that item, and the bar hides once the last
        // one is gone. Both grids are redrawn because ChapterAdapter and VerseAdapter read their
        // selected marks from this adapter.
        multiChooseAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup viewGroup, View view, int i) {
                multiChooseAdapter.removeItem(i);
                if (multiChooseAdapter.isDataEmpty()) {
                    hideMultiChooseBar();
                }
                chapterAdapter.notifyDataSetChanged();
                verseAdapter.notifyDataSetChanged();
            }
        });


        // grid adapter
        oldGrid.setAdapter(oldBookAdapter);
        newGrid.setAdapter(newBookAdapter);
        chapterGrid.setAdapter(chapterAdapter);
        verseGrid.setAdapter(verseAdapter);
        // 数据填充
        oldBookAdapter.setList(bibleReadDao.getCatalogDataList(bibleId, true));
        newBookAdapter.setList(bibleReadDao.getCatalogDataList(bibleId, false));
        bibleNameView.setText(bibleReadDao.getBibleName(bibleId));
        // Book tap. If PersonPre hides chapters, the screen closes at once on the book's first
        // chapter entry with verse -1, and chapter 0 becomes 1 when intros are hidden. Otherwise
        // the chapter list is parsed from the book's JSON, a leading id-0 entry is dropped when
        // intros are hidden, and the view moves to level 1.
        oldGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                selectedBookId = oldBookAdapter.getValue(position).getId();
                selectedVerseId = -1;
                // 只开了一层  直接返回主页面
                if (!PersonPre.getChapterVisible()) {
                    if (oldBookAdapter.getValue(position) != null) {
                        // Chapters arrive as a JSON array string, and entry 0 decides the chapter
                        // opened. For example, an array starting with id 0 gives chapter 0, which
                        // the check below turns into 1 when intros are hidden.
                        CatalogVerseDto[] verseDtos = gson.fromJson(oldBookAdapter.getValue(position).getChapters(), CatalogVerseDto[].class);
                        selectedChapterId = verseDtos[0].getId();
                    } else {
                        selectedChapterId = 1;
                    }
                    if (!PersonPre.getIntroVisible()) {
                        if (selectedChapterId == 0) {
                            selectedChapterId = 1;
                        }
                    }
                    finishWithVerse(-1);
                    return;
                }
                // A null book entry ends the tap with only the ids changed.
                if (oldBookAdapter.getValue(position) == null) {
                    return;
                }
                CatalogVerseDto[] verseDtos = gson.fromJson(oldBookAdapter.getValue(position).getChapters(), CatalogVerseDto[].class);
                // A mutable copy is needed because Arrays.asList returns a fixed-size list, and
                // remove(0) below would throw on it.
                List<CatalogVerseDto> chapters = new ArrayList<>(Arrays.asList(verseDtos));
                //没有序言
                if (chapters.get(0).getId() == 0) {
                    if (!PersonPre.getIntroVisible()) {
                        chapters.remove(0);
                    }
                }
                chapterAdapter.setList(chapters);
                navLevel = 1;
                bookName.setText(oldBookAdapter.getValue(position).getName());
                updateCatalogLayout();

            }
        });

        // Same flow as the old grid's listener, applied to the new grid's adapter.
        newGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                selectedBookId = newBookAdapter.getValue(position).getId();
                selectedVerseId = -1;
                // 只开了一层  直接返回主页面
                if (!PersonPre.getChapterVisible()) {
                    if (newBookAdapter.getValue(position) == null) {
                        selectedChapterId = 1;
                    } else {
                        CatalogVerseDto[] verseDtos = gson.fromJson(newBookAdapter.getValue(position).getChapters(), CatalogVerseDto[].class);
                        selectedChapterId = verseDtos[0].getId();
                    }
                    if (!PersonPre.getIntroVisible() && selectedChapterId == 0) {
                        selectedChapterId = 1;
                    }
                    finishWithVerse(-1);
                    return;
                }
                if (newBookAdapter.getValue(position) == null) {
                    return;
                }
                CatalogVerseDto[] verseDtos = gson.fromJson(newBookAdapter.getValue(position).getChapters(), CatalogVerseDto[].class);
                List<CatalogVerseDto> chapters = new ArrayList<>(Arrays.asList(verseDtos));
                //没有序言
                if (chapters.get(0).getId() == 0) {
                    if (!PersonPre.getIntroVisible()) {
                        chapters.remove(0);
                    }
                }
                chapterAdapter.setList(chapters);
                navLevel = 1;
                bookName.setText(newBookAdapter.getValue(position).getName());
                updateCatalogLayout();

            }
        });


        // Chapter tap; it is ignored while a slide runs or when the position is outside the
        // chapter list. With verses hidden it either toggles the whole chapter in multi mode or
        // closes on that chapter. Otherwise it fills the verse grid with 1..n, shows the chapter's
        // headings and moves to level 2.
        chapterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (animating) {
                    return;
                }
                selectedVerseId = -1;
                if (position >= chapterAdapter.getmDataList().size()) {
                    return;
                }
                selectedChapterId = chapterAdapter.getValue(position).getId();
                if (!PersonPre.getVersesVisible()) {
                    if (multiChooseMode) {
                        // In multi mode the chapter is passed with verse id -1, the same no-verse
                        // value finishWithVerse uses. The bar then shows or hides to match whether
                        // anything is left, and the bar list scrolls to its last entry.
                        multiChooseAdapter.updateVerseNum(selectedBookId, selectedChapterId, -1);
                        if (multiChooseAdapter.isDataEmpty()) {
                            hideMultiChooseBar();
                        } else {
                            showMultiChooseBar();
                            moreChooseList.scrollToPosition(multiChooseAdapter.getData().size() - 1);
                        }
                        chapterAdapter.notifyDataSetChanged();
                    } else {
                        finishWithVerse(-1);
                    }
                    return;
                }
                navLevel = 2;
                verseAdapter.setList(buildVerseNumbers(chapterAdapter.getValue(position).getVerses()));

                // Each heading becomes one line of the form index, dot, text, with tags removed by
                // stripTags. For example, heading index 2 gives a line starting "2.". With no
                // headings the title view is hidden.
                if (chapterAdapter.getValue(position).getTs() != null && !chapterAdapter.getValue(position).getTs().isEmpty()) {
                    chapterTitle.setVisibility(View.VISIBLE);
                    chapterTitle.setText("");
                    for (ChapterTitleDto chapterTitleDto : chapterAdapter.getValue(position).getTs()) {
                        String trans = BibleTextTools.stripTags(chapterTitleDto.getT());
                        chapterTitle.append(chapterTitleDto.getI() + "." + trans + "\n");
                    }
                } else {
                    chapterTitle.setVisibility(View.GONE);
                }
                // The level-2 header shows the intro label for chapter 0, otherwise the formatted
                // chapter number.
                chapterName.setText(getChapterTitle(chapterAdapter.getValue(position).getId()));
                updateCatalogLayout();
            }
        });

        // Verse tap, ignored mid-slide. In multi mode it passes the tapped verse number with the
        // current book and chapter to the pick list and keeps the screen open. Otherwise it closes
        // on that verse.
        verseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (animating) {
                    return;
                }
                if (multiChooseMode) {
                    multiChooseAdapter.updateVerseSelection(selectedBookId, selectedChapterId, verseAdapter.getValue(position));
                    if (multiChooseAdapter.isDataEmpty()) {
                        hideMultiChooseBar();
                    } else {
                        moreChooseList.scrollToPosition(multiChooseAdapter.getData().size() - 1);
                        showMultiChooseBar();
                    }
                    verseAdapter.notifyDataSetChanged();
                    return;
                }
                finishWithVerse(verseAdapter.getValue(position));
            }
        });

        // Drag-to-go-back on the chapter grid. x is where the grid's left edge would sit if it
        // followed the finger: current grid x plus the finger's move since ACTION_DOWN. For
        // example, grid at 0, down at 50 and finger at 180 gives 130. A right drag past 20 px
        // claims the gesture (state 1); a vertical move past 20 px sets state 2 and leaves
        // scrolling to the grid.
        chapterGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // 计算拖动后的 x 坐标
                float x = event.getX() + chapterGrid.getX() - chapterDownX;

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        chapterTouchState = 0;
                        selectedVerseId = -1;
                        chapterDownX = event.getX();
                        chapterDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (chapterTouchState == 0) {
                            if (x > 20) {
                                chapterTouchState = 1;
                                chapterGrid.setX(x);
                            } else if (chapterDownX != 0 && chapterDownY != 0 && chapterTouchState == 0) {
                                if (Math.abs(event.getY() - chapterDownY) > 20) {
                                    chapterTouchState = 2;
                                    return false;
                                }
                            }
                        } else if (chapterTouchState == 1) {
                            // A drag left of the start point resets the down point instead of
                            // moving the grid, so the grid never goes below x = 0. Returning true
                            // keeps the grid from scrolling during a claimed drag.
                            if (x < 0) {
                                chapterDownX = event.getX();
                            } else {
                                chapterGrid.setX(x);
                            }
                            return true;
                        }
                        break;
                    // On release, a grid dragged past 100 px returns to level 0 and slides out; a
                    // shorter drag snaps back to level 1. An unclassified release returns false so
                    // the GridView still handles it as a tap. animating is set so the chapter tap
                    // handler ignores any click the grid reports for a real drag.
                    case MotionEvent.ACTION_UP:
                        if (chapterTouchState == 0) {
                            return false;
                        } else if (chapterTouchState == 1) {
                            if (chapterGrid.getX() > 100) {
                                animating = true;
                                navLevel = 0;
                                updateCatalogLayout();
                            } else {
                                if (chapterGrid.getX() > 20) {
                                    animating = true;
                                }
                                navLevel = 1;
                                updateCatalogLayout();
                            }
                        }
                        break;

                }
                return false;
            }
        });

        // Same drag-back logic as the chapter grid, applied to the verse panel: a drag past 100 px
        // returns to level 1, and a shorter one snaps back to level 2. It is attached to both the
        // ScrollView and the grid inside it, so both share verseDownX and verseDownY.
        View.OnTouchListener verseTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float x = event.getX() + verseShowContainer.getX() - verseDownX;
                float y = event.getX();
                float y2 = verseShowContainer.getY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        verseTouchState = 0;
                        selectedVerseId = -1;
                        verseDownX = event.getX();
                        verseDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (verseTouchState == 0) {
                            if (x > 20) {
                                verseTouchState = 1;
                                Logger.d("test", "x:" + x);
                                verseShowContainer.setX(x);
                            } else if (verseDownX != 0 && verseDownY != 0 && verseTouchState == 0) {
                                if (Math.abs(event.getY() - verseDownY) > 20) {
                                    verseTouchState = 2;
                                    return false;
                                }
                            }
                        } else if (verseTouchState == 1) {
                            if (x < 0) {
                                verseDownX = event.getX();
                            } else {
                                Logger.d("test", "x:" + x);
                                verseShowContainer.setX(x);
                            }
                            return true;
                        }

                        break;
                    case MotionEvent.ACTION_UP:

                        if (verseTouchState == 0) {
                            return false;
                        } else if (verseTouchState == 1) {
                            if (verseShowContainer.getX() > 100) {
                                animating = true;
                                navLevel = 1;
                                updateCatalogLayout();
                            } else {
                                if (verseShowContainer.getX() > 20) {
                                    animating = true;
                                }
                                navLevel = 2;
                                updateCatalogLayout();
                            }
                        }
                        break;
                }
                return false;
            }
        };

        verseGrid.setOnTouchListener(verseTouchListener);
        verseShowContainer.setOnTouchListener(verseTouchListener);
        // The multi button shows only while chapters are visible, matching the chapter toggle in
        // the function popup.
        if (!PersonPre.getChapterVisible()) {
            verseMultiple.setVisibility(View.GONE);
        } else {
            verseMultiple.setVisibility(View.VISIBLE);
        }
        // restoreMemoryFoot must run before updateCatalogLayout. It may set navLevel to 2 and fill
        // the chapter and verse grids, which the layout call then slides into view.
        restoreMemoryFoot();
        updateCatalogLayout();
        updateHeaderStyle();
        setupPopups();


    }

    // 改变顶部的新老约状态
    public final void updateHeaderStyle() {
        // Renders chooseMode: which grids are visible, the selected state of the two arrow icons,
        // and each header background (gray for an open side, item background for a closed one). It
        // also sets the header button's color and label. Dark or light resources are chosen from
        // PersonPre.getDark on each call.
        switch (chooseMode) {
            case 0:
                // 老约 + 新约
                chooseBookNewOld.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ?
                        R.color.text_color_not_dark : R.color.text_color_not_light));
                chooseBookNewOld.setText(getString(R.string.choose_new_t));
                oldGrid.setVisibility(View.VISIBLE);
                newGrid.setVisibility(View.VISIBLE);
                oldShow.setSelected(false);
                newShow.setSelected(false);
                oldBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.normal_gray_dark : R.drawable.normal_gray_light);
                newBack.setBackgroundResource(!PersonPre.getDark() ? R.drawable.normal_gray_light : R.drawable.normal_gray_dark);
                break;
            case 1:  // 老约 + 收
                chooseBookNewOld.setTextColor(ContextCompat.getColor(this, !PersonPre.getDark() ?
                        R.color.bible_color_red : R.color.bible_color_dark));
                chooseBookNewOld.setText(getString(R.string.choose_new_t));
                oldGrid.setVisibility(View.VISIBLE);
                newGrid.setVisibility(View.GONE);
                oldShow.setSelected(false);
                newShow.setSelected(true);
                oldBack.setBackgroundResource(!PersonPre.getDark() ? R.drawable.normal_gray_light : R.drawable.normal_gray_dark);
                newBack.setBackgroundResource(!PersonPre.getDark() ? R.drawable.common_item_back_light : R.drawable.common_item_back_dark);
                break;
            case 2://只 选择 新约
                chooseBookNewOld.setTextColor(ContextCompat.getColor(this, !PersonPre.getDark() ?
                        R.color.bible_color_red : R.color.bible_color_dark));
                chooseBookNewOld.setText(getString(R.string.choose_old_t));
                oldGrid.setVisibility(View.GONE);
                newGrid.setVisibility(View.VISIBLE);
                oldShow.setSelected(true);
                newShow.setSelected(false);
                oldBack.setBackgroundResource(!PersonPre.getDark() ? R.drawable.common_item_back_light : R.drawable.common_item_back_dark);
                newBack.setBackgroundResource(!PersonPre.getDark() ? R.drawable.normal_gray_light : R.drawable.normal_gray_dark);
                break;
            // 直接收缩起来  这种数据不做记忆
            case 3:
                chooseBookNewOld.setTextColor(ContextCompat.getColor(this, !PersonPre.getDark() ?
                        R.color.bible_color_red : R.color.bible_color_dark));
                chooseBookNewOld.setText(getString(R.string.expand_all_catalog));
                oldGrid.setVisibility(View.GONE);
                newGrid.setVisibility(View.GONE);
                oldShow.setSelected(true);
                newShow.setSelected(true);
                oldBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
                newBack.setBackgroundResource(!PersonPre.getDark() ? R.drawable.common_item_back_light : R.drawable.common_item_back_dark);
                break;

        }
    }


    //创建并且配置 popWindow 并且初识配置是否显示两层历史记忆
    public final void setupPopups() {
        // Builds both popups once, applies the skin to their views and seeds each toggle icon from
        // PersonPre. The listeners it installs keep PersonPre, the icons and the grids in step.
        functionPopup = new PopupWindows(this);
        functionPopup.setAnimationStyle(R.style.pop_show_animation);
        View functionPopupView = functionPopup.initPopupWindow(R.layout.pop_catalog_function_set);
        SkinManager.getInstance().injectSkin(functionPopupView);
        chapterVisibleIcon = functionPopupView.findViewById(R.id.chapter_visible);
        verseVisibleIcon = functionPopupView.findViewById(R.id.verse_visible);
        verseVisibleContainer = functionPopupView.findViewById(R.id.verse_visible_container);
        chooseHistoryIcon = functionPopupView.findViewById(R.id.choose_history);
        verseVisibleIcon.setSelected(PersonPre.getVersesVisible());
        chapterVisibleIcon.setSelected(PersonPre.getChapterVisible());
        updateMultipleText();
        chooseHistoryIcon.setSelected(PersonPre.getMemoryFoot());
        if (!PersonPre.getChapterVisible()) {
            verseVisibleContainer.setVisibility(View.GONE);
        }
        // Turning chapters off also turns verses off, hides the multi button and ends multi mode,
        // clearing any picks. Turning chapters on leaves verses off until their own toggle is
        // used.
        chapterVisibleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedVerseId = -1;
                if (PersonPre.getChapterVisible()) {//当前显示章节，关闭章节
                    PersonPre.saveChapterVisible(false);
                    PersonPre.saveVersesVisible(false);
                    chapterVisibleIcon.setSelected(false);
                    verseVisibleIcon.setSelected(false);
                    verseMultiple.setVisibility(View.GONE);
                    verseVisibleContainer.setVisibility(View.GONE);
                    multiChooseMode = false;
                    verseMultiple.setSelected(false);
                    if (!multiChooseAdapter.isDataEmpty()) {
                        multiChooseAdapter.clear();
                        hideMultiChooseBar();
                    }
                    verseAdapter.notifyDataSetChanged();
                } else {//当前隐藏章节，打开章节
                    PersonPre.saveChapterVisible(true);
                    verseVisibleContainer.setVisibility(View.VISIBLE);
                    verseMultiple.setVisibility(View.VISIBLE);
                    chapterVisibleIcon.setSelected(true);
                }
            }
        });
        // Verses can be turned on only while chapters are visible; otherwise the tap returns
        // before changing anything. In both directions any collected picks are cleared and the bar
        // hidden, and the multi button is relabelled for the new depth.
        verseVisibleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedVerseId = -1;
                if (PersonPre.getVersesVisible()) {//当前显示经文，关闭经文
                    PersonPre.saveVersesVisible(false);
                    verseVisibleIcon.setSelected(false);
                    if (!multiChooseAdapter.isDataEmpty()) {
                        multiChooseAdapter.clear();
                        hideMultiChooseBar();
                    }
                    verseAdapter.notifyDataSetChanged();
                } else {//当前隐藏经文，打开经文
                    if (!PersonPre.getChapterVisible()) {
                        return;
                    }
                    if (!multiChooseAdapter.isDataEmpty()) {
                        multiChooseAdapter.clear();
                        hideMultiChooseBar();
                    }
                    PersonPre.saveVersesVisible(true);
                    verseVisibleIcon.setSelected(true);
                }
                updateMultipleText();
            }
        });
        // Turns remembering the last pick on or off. finishWithVerse saves a pick and
        // restoreMemoryFoot restores it only while this setting is on.
        chooseHistoryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PersonPre.getMemoryFoot()) {
                    PersonPre.saveMemoryFoot(false);
                    chooseHistoryIcon.setSelected(false);
                } else {
                    PersonPre.saveMemoryFoot(true);
                    chooseHistoryIcon.setSelected(true);
                }
            }
        });


        // The current style is marked selected. The other two style buttons store style 0 or 1 in
        // PersonPre and close with result code 2007, adding the bible id extra only when it
        // differs from the reading bible.
        View traditionStyleChoose = functionPopupView.findViewById(R.id.tradition_style_choose);
        traditionStyleChoose.setSelected(true);
        functionPopupView.findViewById(R.id.tradition_select).setVisibility(View.VISIBLE);

        functionPopupView.findViewById(R.id.hor_style_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                functionPopup.dismiss();
                PersonPre.saveHomeCatalogStyle(0);
                if (!bibleId.equals(PersonPre.getReadingBibleId())) {
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                    setResult(2007, intent);
                } else {
                    setResult(2007);
                }
                finish();
            }
        });

        functionPopupView.findViewById(R.id.ver_style_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                functionPopup.dismiss();
                PersonPre.saveHomeCatalogStyle(1);
                if (!bibleId.equals(PersonPre.getReadingBibleId())) {
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                    setResult(2007, intent);
                } else {
                    setResult(2007);
                }
                finish();
            }
        });

        functionPopupView.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                functionPopup.dismiss();
            }
        });


        transPopup = new PopupWindows(this);
        View transChoosePopupView = transPopup.initPopupWindow(R.layout.pop_trans_choose);
        SkinManager.getInstance().injectSkin(transChoosePopupView);
        // Opens resource management for a result with request code 1008. onActivityResult reloads
        // the translations when it returns 2009.
        transChoosePopupView.findViewById(R.id.add_bible).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResourceManageActivity.launchForResult(mContext, false, 0, 1008);
            }
        });
        transChoosePopupView.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transPopup.dismiss();
            }
        });
        transChooseList = transChoosePopupView.findViewById(R.id.trans_choose_list);
        transChooseList.setDivider(ContextCompat.getDrawable(this, PersonPre.getDark() ?
                R.drawable.line_color_dark : R.drawable.line_color_light));
        transChooseList.setDividerHeight(DensityUtil.dip2px(0.4f));
        transChooseAdapter = new TransChooseAdapter(this);
        transChooseList.setAdapter(transChooseAdapter);
        transChooseAdapter.setSelectedId(bibleId);
        // Switching bible rebuilds the header, both book lists and the list's mark, retargets the
        // multi adapter and clears its picks. The chapter and verse grids keep their data; the
        // button that opens this popup is shown only at level 0.
        transChooseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedVerseId = -1;
                bibleId = transChooseAdapter.getValue(position).getId();
                bibleLanguage = bibleReadDao.bibleLanguage(bibleId);
                if (bibleLanguage.equals("עִבְרִית")) {
                    bookName.setGravity(Gravity.START);
                } else {
                    bookName.setGravity(Gravity.END);
                }
                multiChooseAdapter.setBibleId(bibleId);
                transChooseAdapter.setSelectedId(bibleId);
                bibleNameView.setText(bibleReadDao.getBibleName(bibleId));
                if (!bibleId.equals(PersonPre.getReadingBibleId())) {
                    bibleSwitched = true;
                }
                oldBookAdapter.setList(bibleReadDao.getCatalogDataList(bibleId, true));
                newBookAdapter.setList(bibleReadDao.getCatalogDataList(bibleId, false));
                if (!multiChooseAdapter.isDataEmpty()) {
                    multiChooseAdapter.clear();
                    hideMultiChooseBar();
                }
                transPopup.dismiss();
            }
        });
        loadTranslations();
    }


    /**
     * Fills the translation list and sizes it. More than three entries get a fixed 171 dp height
     * so the list scrolls; three or fewer wrap their content. Any exception is caught and printed,
     * so setupPopups still completes.
     */
    public final void loadTranslations() {
        try {
            List<BibleV2ItemDto> data = new BibleTranslateDataTools().getTranslationBibles();
            transChooseAdapter.setList(data);
            ViewGroup.LayoutParams layoutParams;
            if (data.size() > 3) {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(171f));
            } else {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            transChooseList.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides the back button right by a quarter of screenSize while fading the confirm button in,
     * over 300 ms. It does nothing if the bar is already shown or nothing is picked. Alpha is the
     * value divided by screenSize / 4 (integer division); for example, 1080 gives 270, so alpha
     * reaches 1 at the end.
     */
    public final void showMultiChooseBar() {
        if (multiBarShown) {
            return;
        }
        if (multiChooseAdapter.isDataEmpty()) {
            return;
        }
        moreChooseContainer.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofFloat(0, (float) screenSize / 4);
        animator.setDuration(300);
        animator.setRepeatCount(0);
        multiBarShown = true;

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                activityBack.setTranslationX((Float) valueAnimator.getAnimatedValue());
                confirmVerseChoose.setAlpha(((Float) valueAnimator.getAnimatedValue()) / (screenSize / 4));
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    /**
     * Reverse of showMultiChooseBar. It runs only when the bar is shown and the pick list is
     * empty, so callers can call it after any change, and updateCatalogLayout leaves a bar with
     * picks in place.
     */
    public final void hideMultiChooseBar() {
        if (!multiBarShown) {
            return;
        }
        if (!multiChooseAdapter.isDataEmpty()) {
            return;
        }
        moreChooseContainer.setVisibility(View.GONE);
        ValueAnimator animator = ValueAnimator.ofFloat((float) screenSize / 4, 0);
        animator.setDuration(300);
        animator.setRepeatCount(0);
        multiBarShown = false;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                activityBack.setTranslationX((Float) valueAnimator.getAnimatedValue());
                confirmVerseChoose.setAlpha(((Float) valueAnimator.getAnimatedValue()) / (screenSize / 4));
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    /**
     * The label depends on mode and depth: verse-multi or chapter-multi text while multi mode is
     * on (by the verse setting), and the plain text otherwise.
     */
    public final void updateMultipleText() {
        if (multiChooseMode) {
            if (PersonPre.getVersesVisible()) {
                verseMultipleText.setText(getString(R.string.verse_more_choose));
            } else {
                verseMultipleText.setText(getString(R.string.chapter_more_choose));
            }
        } else {
            verseMultipleText.setText(getString(R.string.multiple));
        }
    }


    // 根据navLevel 来更新布局
    public final void updateCatalogLayout() {
        // The one place where navLevel becomes visible. Header items swap between the catalog
        // header and the book or chapter header. The chapter grid sits at x = 0 at levels 1 and 2,
        // and the verse panel only at level 2; otherwise each slides to screenSize. Levels 0 and 1
        // also try to hide the multi-choose bar.
        switch (navLevel) {
            case 0:// 初始层级 显示老新约 和 卷名
                catalogText.setVisibility(View.VISIBLE);
                catalogBack.setVisibility(View.GONE);
                toggleChapter.setVisibility(View.GONE);
                bibleChoose.setVisibility(View.VISIBLE);
                moreFunction.setVisibility(View.VISIBLE);
                catalogRecord.setVisibility(View.VISIBLE);
                bookName.setVisibility(View.GONE);

                chapterContainer.setVisibility(View.GONE);
                verseContainer.setVisibility(View.GONE);
                chooseBookNewOld.setVisibility(View.VISIBLE);

                animateChapterGrid(chapterGrid.getX(), screenSize);
                animateVerseContainer(verseShowContainer.getX(), screenSize);
                hideMultiChooseBar();
                break;
            case 1:// 点击卷名 之后 的显示  显示章节名 章节列表
                catalogText.setVisibility(View.GONE);
                catalogBack.setVisibility(View.VISIBLE);
                toggleChapter.setVisibility(View.VISIBLE);
                bibleChoose.setVisibility(View.GONE);
                moreFunction.setVisibility(View.GONE);
                catalogRecord.setVisibility(View.GONE);
                bookName.setVisibility(View.VISIBLE);

                chapterContainer.setVisibility(View.VISIBLE);
                // At level 1 the chapter label shows the generic chapter-names text and is marked
                // selected. Level 2 keeps the chapter's own title, which the chapter tap sets
                // before calling here.
                chapterName.setText(getString(R.string.chapter_names));
                chapterName.setSelected(true);
                chooseBookNewOld.setVisibility(View.GONE);
                // The verse container follows the verse setting at both deeper levels.
                if (!PersonPre.getVersesVisible()) {
                    verseContainer.setVisibility(View.GONE);
                } else {
                    verseContainer.setVisibility(View.VISIBLE);
                }
                verseChoose.setVisibility(View.GONE);
                chapterChoose.setVisibility(View.VISIBLE);
                animateChapterGrid(chapterGrid.getX(), 0);
                animateVerseContainer(verseShowContainer.getX(), screenSize);
                hideMultiChooseBar();
                break;
            case 2:// 点击章节名 之后的显示 显示章节名 和 经文列表
                chapterName.setSelected(false);
                catalogText.setVisibility(View.GONE);
                catalogBack.setVisibility(View.VISIBLE);
                toggleChapter.setVisibility(View.VISIBLE);
                bibleChoose.setVisibility(View.GONE);
                moreFunction.setVisibility(View.GONE);
                catalogRecord.setVisibility(View.GONE);

                bookName.setVisibility(View.VISIBLE);
                chapterContainer.setVisibility(View.VISIBLE);
                chooseBookNewOld.setVisibility(View.GONE);
                if (!PersonPre.getVersesVisible()) {
                    verseContainer.setVisibility(View.GONE);
                } else {
                    verseContainer.setVisibility(View.VISIBLE);
                }
                verseChoose.setVisibility(View.VISIBLE);
                chapterChoose.setVisibility(View.GONE);

                animateChapterGrid(chapterGrid.getX(), 0);
                animateVerseContainer(verseShowContainer.getX(), 0);
                break;
            default:
        }
    }

    /**
     * Slides the verse panel from x to targetX over 300 ms and keeps animating true until the end.
     * When x already equals targetX the call returns at once and leaves animating unchanged.
     */
    public final void animateVerseContainer(float x, float targetX) {
        Log.e(logTag, "changeVerseLocal: " + x + "  " + targetX);
        if (x == targetX) {
            return;
        }
        animating = true;
        ValueAnimator animator = ValueAnimator.ofFloat(x, targetX);
        animator.setDuration(300);
        animator.setRepeatCount(0);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                verseShowContainer.setX((Float) valueAnimator.getAnimatedValue());
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    /**
     * Same 300 ms slide as animateVerseContainer, applied to the chapter grid, with the same early
     * return when no move is needed.
     */
    public final void animateChapterGrid(float x, float targetX) {
        if (x == targetX) {
            return;
        }
        animating = true;
        ValueAnimator animator = ValueAnimator.ofFloat(x, targetX);
        animator.setDuration(300);
        animator.setRepeatCount(0);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                chapterGrid.setX((Float) valueAnimator.getAnimatedValue());
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    /**
     * Id 0 is the intro entry and shows the introduce string. Any other id shows its number; for
     * example, 12 shows "12".
     */
    public final String getVerseLabel(int verseId) {

        if (verseId == 0) {
            return getString(R.string.introduce);
        }
        return String.valueOf(verseId);
    }

    /**
     * For example, 0 gives the introduce string and 5 is filled into the chapter_num_text format.
     */
    public final String getChapterTitle(int chapterId) {
        return chapterId == 0 ? getString(R.string.introduce) : getString(R.string.chapter_num_text, chapterId);
    }

    /**
     * Verse numbers start at 1: a count of 3 gives [1, 2, 3], and zero or a negative count gives
     * an empty list.
     */
    public final List<Integer> buildVerseNumbers(int verseCount) {
        List<Integer> verseNumbers = new ArrayList<>();
        for (int i = 1; i <= verseCount; i++) {
            verseNumbers.add(i);
        }
        return verseNumbers;
    }

    /**
     * Ends the screen with the pick: bible id, book id, chapter id and a one-element verse list,
     * where -1 means no single verse. When remembering is on, the same book, chapter and verse
     * list are saved as JSON for restoreMemoryFoot. The result code is 2014 after a bible switch,
     * otherwise RESULT_OK.
     */
    public final void finishWithVerse(int verseId) {


        Intent intent = new Intent();
        intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
        intent.putExtra("BIBLE_VIPhome_book_result_id", selectedBookId);
        intent.putExtra("BIBLE_VIPhome_chapter_result_id", selectedChapterId);
        ArrayList<Integer> list = new ArrayList<>();
        list.add(verseId);

        intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", list);
        if (PersonPre.getMemoryFoot()) {
            MemoryFootDto memoryFootDto = new MemoryFootDto();
            memoryFootDto.setBookId(selectedBookId);
            memoryFootDto.setChapterId(selectedChapterId);
            memoryFootDto.setVerseId(list);
            PersonPre.saveMemoryFootData(gson.toJson(memoryFootDto));
        }
        setResult(bibleSwitched ? 2014 : Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Reopens the last remembered pick at the verse level. It stops when remembering is off or
     * nothing is saved, when hasSum is false for this bible and the saved chapter is 0, or when
     * chapters or verses are hidden. It sets navLevel to 2 and leaves the slide to the caller.
     */
    public final void restoreMemoryFoot() {
        if (!PersonPre.getMemoryFoot() || TextUtils.isEmpty(PersonPre.getMemoryFootData())) {
            return;
        }
        MemoryFootDto memoryFootDto = gson.fromJson(PersonPre.getMemoryFootData(), MemoryFootDto.class);
        boolean sum = bibleReadDao.hasSum(bibleId);
        if (!sum) {
            if (memoryFootDto.getChapterId() == 0) {
                return;
            }
        }
        if (!PersonPre.getChapterVisible() || !PersonPre.getVersesVisible()) {
            return;
        }
        selectedBookId = memoryFootDto.getBookId();
        bookName.setText(bibleReadDao.getBookName(bibleId, String.valueOf(selectedBookId)));
        selectedChapterId = memoryFootDto.getChapterId();
        chapterName.setText(getChapterTitle(selectedChapterId));
        // Book ids above 39 are read from the second list at index id - 40, and the rest from the
        // first at index id - 1. For example, book 40 is index 0 of the new list and book 39 is
        // index 38 of the old list.
        CatalogBookAdapter adapter = selectedBookId > 39 ? newBookAdapter : oldBookAdapter;
        int num = selectedBookId > 39 ? selectedBookId - 40 : selectedBookId - 1;
        if (adapter.getValue(num) != null) {
            CatalogVerseDto[] chaptersDto = gson.fromJson(adapter.getValue(num).getChapters(), CatalogVerseDto[].class);
            List<CatalogVerseDto> chapters = Arrays.asList(chaptersDto);
            chapterAdapter.setList(chapters);
        }
        // The chapter position depends on hasSum. With it, chapter n is read at index n; without
        // it, at index n - 1 (chapter 3 → index 2). If no chapter is found the method returns
        // before navLevel changes, so the screen opens at level 0.
        CatalogVerseDto chapterDto = chapterAdapter.getValue(selectedChapterId - (sum ? 0 : 1));
        if (chapterDto == null) {
            return;
        }
        int verseNum = chapterDto.getVerses();
        verseAdapter.setList(buildVerseNumbers(verseNum));
        // Only the first saved verse is highlighted; the VerseAdapter marks it through
        // selectedVerseId.
        if (memoryFootDto.getVerseId() != null && !memoryFootDto.getVerseId().isEmpty()) {
            selectedVerseId = memoryFootDto.getVerseId().get(0);
            verseAdapter.notifyDataSetChanged();
        }
        navLevel = 2;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 1063, result 1064 forwards book, chapter and verse list with RESULT_OK,
        // adding -1 to an empty verse list to match finishWithVerse's no-verse form. Any other
        // result forwards the returned data with 2014 after a bible switch, otherwise -1
        // (RESULT_OK's value). Null data leaves the screen open.
        if (requestCode == 1063) {
            if (data != null) {
                if (resultCode == 1064) {
                    int bookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                    int chapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                    ArrayList<Integer> verseIds = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                    if (verseIds.isEmpty()) {
                        verseIds.add(-1);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPhome_book_result_id", bookId);
                    intent.putExtra("BIBLE_VIPhome_chapter_result_id", chapterId);
                    intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", verseIds);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    setResult(bibleSwitched ? 2014 : -1, data);
                    finish();
                }
            }


        } else if (requestCode == 1015) {
            // For request 1015, returned data is forwarded unchanged under result code 2024 and
            // the screen closes.
            if (data != null) {
                setResult(2024, data);
                finish();
            }


        } else if (requestCode == 1008) {
            // When resource management returns 2009, the translation list reloads. If the current
            // bible is no longer listed, the first entry becomes current and the header and book
            // lists are rebuilt for it. bibleSwitched is set in both cases.
            if (resultCode == 2009) {
                bibleSwitched = true;
                loadTranslations();
                if (!transChooseAdapter.hasId(bibleId)) {
                    bibleId = transChooseAdapter.getValue(0).getId();
                    bibleLanguage = bibleReadDao.bibleLanguage(bibleId);
                    if (bibleLanguage.equals("עִבְרִית")) {
                        bookName.setGravity(Gravity.START);
                    } else {
                        bookName.setGravity(Gravity.END);
                    }
                    multiChooseAdapter.setBibleId(bibleId);
                    bibleNameView.setText(bibleReadDao.getBibleName(bibleId));
                    oldBookAdapter.setList(bibleReadDao.getCatalogDataList(bibleId, true));
                    newBookAdapter.setList(bibleReadDao.getCatalogDataList(bibleId, false));
                }

            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // After a configuration change, screenSize is recomputed, both panels are parked at the
        // new off-screen x and the view returns to level 0, so an open chapter or verse level is
        // closed.
        super.onConfigurationChanged(newConfig);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenSize = Math.max(outMetrics.heightPixels, outMetrics.widthPixels);
        } else {
            screenSize = Math.min(outMetrics.heightPixels, outMetrics.widthPixels);
        }
        // 初始化屏幕外位置
        chapterGrid.setX(screenSize);
        verseShowContainer.setX(screenSize);
        navLevel = 0;
        updateCatalogLayout();
    }

    @Override
    public void onDestroy() {
        // Stores whether the last picked book id is above 39, the same split restoreMemoryFoot
        // uses between the two book lists. With no pick the id is 0, which stores false.
        if (selectedBookId > 39) {
            PersonPre.saveLastReadTestament(true);
        } else {
            PersonPre.saveLastReadTestament(false);
        }
        super.onDestroy();
    }

    /**
     * Book grid cells reuse views through the ViewHolder kept in the view's tag. The cell's
     * book_name view gets getNameMin and book_min gets getName. Colors and backgrounds are
     * re-chosen from the dark setting on each bind, so a reused cell always follows the current
     * theme.
     */
    public class CatalogBookAdapter extends BaseListAdapter<CatalogBookDto> {

        public LayoutInflater inflater;

        public CatalogBookAdapter() {
            mContext = HomeCatalogThreeActivity.this;
            inflater = LayoutInflater.from(HomeCatalogThreeActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_trandition_catalog, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.bookName.setText(mDataList.get(position).getNameMin());
            holder.bookMin.setText(mDataList.get(position).getName());
            holder.itemBack.setBackgroundResource(PersonPre.getDark() ? R.drawable.item_press_dark : R.drawable.item_press_light);
            holder.bookName.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ?
                    R.color.text_pressed_dark : R.color.text_pressed_light2));
            holder.bookMin.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ?
                    R.color.text_pressed_dark : R.color.text_pressed_light));
            return convertView;
        }

        /**
         * Fields are filled by xUtils injection from the inflated cell view.
         */
        public class ViewHolder {
            @ViewInject(R.id.book_name)
            public TextView bookName;

            @ViewInject(R.id.book_min)
            public TextView bookMin;

            @ViewInject(R.id.item_back)
            public LinearLayout itemBack;

            public ViewHolder(@NonNull View itemView) {
                x.view().inject(this, itemView);
            }
        }
    }

    /**
     * Chapter cells show getVerseLabel of the chapter id, so id 0 shows the intro label. They
     * reuse the same cell layout as verse cells.
     */
    public class ChapterAdapter extends BaseListAdapter<CatalogVerseDto> {

        public LayoutInflater inflater;

        public ChapterAdapter() {
            mContext = HomeCatalogThreeActivity.this;
            inflater = LayoutInflater.from(HomeCatalogThreeActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_chapter_verse, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.itemId.setText(getVerseLabel(mDataList.get(position).getId()));
            holder.itemId.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ?
                    R.color.text_pressed_dark : R.color.text_pressed_light));
            holder.itemId.setBackgroundResource(PersonPre.getDark() ? R.drawable.item_press_dark : R.drawable.item_press_light);


            // Only the last cell shows bottom_space; every other cell hides it, because a reused
            // view may have shown it before.
            if (position == mDataList.size() - 1) {
                holder.bottomSpace.setVisibility(View.VISIBLE);
            } else {
                holder.bottomSpace.setVisibility(View.GONE);
            }
            // A chapter is marked only in multi mode with verses hidden, when the pick list holds
            // the key bookId%chapterId; for example, "43%3" for chapter 3 of book 43. Otherwise
            // the mark is always cleared.
            if (multiChooseMode && !PersonPre.getVersesVisible()) {
                if (multiChooseAdapter.hasChoose(selectedBookId + "%" + mDataList.get(position).getId())) {
                    holder.itemId.setSelected(true);
                } else {
                    holder.itemId.setSelected(false);
                }
            } else {
                holder.itemId.setSelected(false);
            }
            return convertView;
        }

        public class ViewHolder {
            @ViewInject(R.id.item_id)
            public TextView itemId;
            @ViewInject(R.id.bottom_space)
            public View bottomSpace;

            public ViewHolder(@NonNull View itemView) {
                x.view().inject(this, itemView);
            }
        }
    }

    /**
     * Verse cells hold verse numbers built by buildVerseNumbers, labelled through getVerseLabel.
     */
    public class VerseAdapter extends BaseListAdapter<Integer> {

        public LayoutInflater inflater;

        public VerseAdapter() {
            mContext = HomeCatalogThreeActivity.this;
            inflater = LayoutInflater.from(HomeCatalogThreeActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_chapter_verse, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.itemId.setText(getVerseLabel(mDataList.get(position)));


            // In multi mode, or while a remembered verse is highlighted, all cells switch to the
            // selection palette so the selected state shows; otherwise they use the normal pressed
            // palette.
            if (multiChooseMode || selectedVerseId != -1) {
                // 设置颜色列表
                holder.itemId.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ?
                        R.color.common_select_color_dark : R.color.common_select_color_red));
                holder.itemId.setBackgroundResource(PersonPre.getDark() ? R.drawable.catalog_item_select_dark : R.drawable.catalog_item_select_light);
            } else {
                // 设置颜色列表
                holder.itemId.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ?
                        R.color.text_pressed_dark : R.color.text_pressed_light));
                holder.itemId.setBackgroundResource(PersonPre.getDark() ? R.drawable.item_press_dark : R.drawable.item_press_light);
            }
            // A cell is selected if the pick for the current book and chapter lists its number, or
            // if it equals selectedVerseId. Otherwise its mark is cleared, as the view may be
            // reused.
            CommonChooseDto chooseDto = multiChooseAdapter.findChooseDto(selectedBookId, selectedChapterId);
            if (chooseDto != null && chooseDto.getVerses() != null && chooseDto.getVerses().contains(mDataList.get(position))) {
                holder.itemId.setSelected(true);
            } else if (selectedVerseId == mDataList.get(position)) {
                Log.e(logTag, "getView: " + selectedVerseId);
                holder.itemId.setSelected(true);
            } else {
                holder.itemId.setSelected(false);
            }
            return convertView;
        }

        public class ViewHolder {
            @ViewInject(R.id.item_id)
            public TextView itemId;

            public ViewHolder(@NonNull View itemView) {
                x.view().inject(this, itemView);
            }
        }
    }
}
