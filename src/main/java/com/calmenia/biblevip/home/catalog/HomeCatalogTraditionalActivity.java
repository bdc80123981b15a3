/*
 * Drives a three-level Bible catalog screen: two testament book grids, a chapter grid and a verse
 * grid, with catalogLevel choosing which level is showing. The chapter and verse panels rest
 * off-screen at x = screenLength. updateCatalogLevelViews slides them in or out, either after a
 * swipe-right gesture or after a header button, and the animating flag blocks taps while they
 * move. A tap either finishes the activity with the chosen book, chapter and verse packed into the
 * result intent, or, in multi-choose mode, adds the item to CatalogMultiChooseAdapter, whose bar
 * expands or collapses as it gains or loses entries. Display preferences and the remembered last
 * position live in PersonPre and are edited from a settings popup, while a second popup switches
 * the translation and reloads both book lists.
 */
package com.calmenia.biblevip.home.catalog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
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
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.ChapterTitleDto;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.MemoryFootDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_home_catalog_traditional)
@SuppressLint("NonConstantResourceId")
public class HomeCatalogTraditionalActivity extends BaseBibleActivity {
    //key参数
    public static String bibleIdExtraKey = "extraBibleId";
    /**
     * Boolean extra. When true, the multi-choose confirm button hands the selection back as this
     * activity's result instead of opening CatalogCheckActivity.
     */
    public static String confirmBackExtraKey = "confirmBack";
    /**
     * Int extra read into oldOrNewType. The default 0 is used when the extra is absent.
     */
    public static String oldOrNewTypeExtraKey = "odlOrNewType";
    @ViewInject(R.id.new_grid)
    private GridView newGrid;
    @ViewInject(R.id.old_grid)
    private GridView oldGrid;
    @ViewInject(R.id.more_choose_list)
    private RecyclerView moreChooseList;
    @ViewInject(R.id.chapter_grid)
    private GridView chapterGrid;
    @ViewInject(R.id.verse_grid)
    private GridView verseGrid;
    @ViewInject(R.id.verse_show_container)
    private ScrollView verseShowScroll;
    @ViewInject(R.id.more_function)
    private View moreFunctionView;
    @ViewInject(R.id.bible_choose)
    private LinearLayout bibleChooseLayout;
    @ViewInject(R.id.catalog_text)
    private TextView catalogTextView;
    @ViewInject(R.id.chapter_choose)
    private View chapterChooseView;
    @ViewInject(R.id.verse_choose)
    private View verseChooseView;
    @ViewInject(R.id.catalog_record)
    private View catalogRecordView;
    @ViewInject(R.id.book_name)
    private TextView bookNameView;
    @ViewInject(R.id.chapter_name)
    private TextView chapterNameView;
    @ViewInject(R.id.verse_multiple)
    private LinearLayout verseMultipleView;
    @ViewInject(R.id.bible_name)
    private TextView bibleNameView;
    @ViewInject(R.id.choose_book_new_old)
    private TextView testamentTabView;
    @ViewInject(R.id.old_show)
    private ImageView oldShowIcon;
    @ViewInject(R.id.new_show)
    private ImageView newShowIcon;
    @ViewInject(R.id.toggle_chapter)
    private ImageView toggleChapterIcon;
    @ViewInject(R.id.verse_multiple_text)
    private TextView multipleTextView;
    @ViewInject(R.id.catalog_back)
    private ImageView catalogBackView;
    @ViewInject(R.id.old_back)
    private FrameLayout oldBackContainer;
    @ViewInject(R.id.new_back)
    private FrameLayout newBackContainer;
    @ViewInject(R.id.verse_container)
    private FrameLayout verseContainer;
    @ViewInject(R.id.more_choose_container)
    private FrameLayout moreChooseContainer;
    @ViewInject(R.id.chapter_container)
    private FrameLayout chapterContainer;
    @ViewInject(R.id.chapter_title)
    private TextView chapterTitleView;
    @ViewInject(R.id.confirm_verse_choose)
    private TextView confirmChooseView;
    @ViewInject(R.id.activity_back)
    private ImageView backButton;
    //gson
    private Gson gson;
    //添加多选目录
    private CatalogMultiChooseAdapter multiChooseAdapter;
    //弹框
    private PopupWindows popupFunction;
    /**
     * Bottom popup listing the available translations. It is built in initPopupWindows and opened
     * from the bible_choose header.
     */
    private PopupWindows popupTrans;
    //屏幕宽度
    private int screenLength;

    //当前层级 0书 1章 2节
    private int catalogLevel = 0;
    //新旧约展开状态 0全部展开 1新约收起 2旧约收起 3全部收起
    private int testamentFilter = 0;

    //是否确定返回
    private boolean confirmBack;
    //章节和诗节手势起点
    private float chapterTouchX, chapterTouchY;
    /**
     * Down point of the verse-panel gesture, in the panel's own coordinates. The vertical-scroll
     * check skips itself while either value is still 0.
     */
    private float verseTouchX = 0, verseTouchY = 0;
    //当前选中的译本
    private String bibleId;
    /**
     * Language looked up for bibleId. It is only used to choose start or end gravity for the book
     * name header.
     */
    private String bibleLanguage;
    //当前选中的书
    private int bookId;
    //当前选中的章节
    private int chapterId;
    //当前选中的经文
    private int verseId = -1;
    //当前译本是否改变
    private boolean bibleChanged = false;
    //多选
    private boolean multiChooseMode = false;
    /**
     * Whether the selection bar is expanded. Both expand and collapse check it, so each animation
     * runs once per change and the back button's offset stays in step with the bar.
     */
    private boolean multiChooseShown = false;
    //数据库查询
    private BibleReadDao bibleReadDao;

    //适配器
    private CatalogBookAdapter oldBookAdapter;
    private CatalogBookAdapter newBookAdapter;
    /**
     * Chapter entries come from the picked book's JSON chapter array, and verse entries are the
     * plain numbers 1..n built by buildNumberList.
     */
    private ChapterAdapter chapterAdapter;
    private VerseAdapter verseAdapter;
    //译本选择
    private ListView transChooseList;
    /**
     * Adapter for the translation popup. Its selected id is set to bibleId whenever the
     * translation changes from the popup.
     */
    private TransChooseAdapter transChooseAdapter;
    //章节手势
    private int chapterTouchState = 0;
    //内容手势
    private int verseTouchState = 0;

    //动画中
    private boolean animating = false;

    //默认 新旧按钮 状态
    private int oldOrNewType = 0;
    //日志标签
    private String logTag = toString();

    //启动方法
    public static void launch(Activity activity, String bible_id) {
        // All three launch helpers start this screen for a result with request code 1034, so the
        // caller gets whatever result code and extras this screen sets before finishing.
        Intent intent = new Intent(activity, HomeCatalogTraditionalActivity.class);
        intent.putExtra(bibleIdExtraKey, bible_id);
        activity.startActivityForResult(intent, 1034);
    }

    //启动方法
    public static void launchWithType(Activity activity, String bible_id, int oldOrNewType) {
        // Same as launch, plus the testament flag that initWidget turns into the starting
        // testamentFilter.
        Intent intent = new Intent(activity, HomeCatalogTraditionalActivity.class);
        intent.putExtra(bibleIdExtraKey, bible_id);
        intent.putExtra(HomeCatalogTraditionalActivity.oldOrNewTypeExtraKey, oldOrNewType);
        activity.startActivityForResult(intent, 1034);
    }

    /**
     * Same as launch, plus the flag that makes the multi-choose confirm finish with the selection.
     */
    public static void launchWithConfirm(Activity activity, String bible_id, boolean confirmBack) {
        Intent intent = new Intent(activity, HomeCatalogTraditionalActivity.class);
        intent.putExtra(bibleIdExtraKey, bible_id);
        intent.putExtra(confirmBackExtraKey, confirmBack);
        activity.startActivityForResult(intent, 1034);
    }

    /**
     * Builds the screen in a fixed order: measure the screen, read the extras, park both panels
     * off-screen, create the adapters and load both book lists, then wire the listeners. After
     * that it restores the remembered position, lays out the current level, builds the popups and
     * applies the testament state. restoreMemoryFoot must come after the book lists are loaded
     * because it indexes into them, and before updateCatalogLevelViews so that a restored level 2
     * is what gets shown.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        if (PersonPre.getCatalogFirstIn()) {
            PersonPre.saveCatalogFirstIn(true);
        }
        // screenLength becomes the current screen width: the larger dimension in landscape, the
        // smaller in portrait. For a 1080 x 2340 phone held upright it is 1080, which is the x at
        // which the hidden panels rest.
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            screenLength = Math.max(outMetrics.heightPixels, outMetrics.widthPixels);
        } else {
            screenLength = Math.min(outMetrics.heightPixels, outMetrics.widthPixels);
        }
        bibleId = getIntent().getStringExtra(bibleIdExtraKey);
        confirmBack = getIntent().getBooleanExtra(confirmBackExtraKey, false);
        oldOrNewType = getIntent().getIntExtra(oldOrNewTypeExtraKey, 0);
        // Both sliding panels start just past the right edge, and updateCatalogLevelViews later
        // animates them from here to 0 when their level is shown.
        chapterGrid.setX(screenLength);
        verseShowScroll.setX(screenLength);
        // bibleChanged is true when the screen was opened for a translation other than the one
        // being read. It turns RESULT_OK into result code 2014 when a position is returned.
        bibleChanged = !bibleId.equals(PersonPre.getReadingBibleId());
        bibleReadDao = new BibleReadDao();
        oldBookAdapter = new CatalogBookAdapter();
        newBookAdapter = new CatalogBookAdapter();
        chapterAdapter = new ChapterAdapter();
        verseAdapter = new VerseAdapter();
        bibleLanguage = bibleReadDao.bibleLanguage(bibleId);
        // Book name alignment depends on the translation's language: a match on this literal
        // aligns it to the start, and any other language aligns it to the end. The same check is
        // repeated wherever bibleId changes.
        if ("עִבְרִית".equals(bibleLanguage)) {
            bookNameView.setGravity(Gravity.START);
        } else {
            bookNameView.setGravity(Gravity.END);
        }
        moreChooseList.setLayoutManager(new LinearLayoutManager(HomeCatalogTraditionalActivity.this, RecyclerView.HORIZONTAL, false));
        multiChooseAdapter = new CatalogMultiChooseAdapter(moreChooseList);
        moreChooseList.setAdapter(multiChooseAdapter);
        multiChooseAdapter.setBibleId(bibleId);
        // Tapping a chip's child view removes that entry. The bar collapses once nothing is left,
        // and both grids are redrawn so their selected marks drop the removed entry.
        multiChooseAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                multiChooseAdapter.removeItem(position);
                if (multiChooseAdapter.isDataEmpty()) {
                    collapseMultiChooseBar();
                }
                chapterAdapter.notifyDataSetChanged();
                verseAdapter.notifyDataSetChanged();
            }
        });
        oldGrid.setAdapter(oldBookAdapter);
        newGrid.setAdapter(newBookAdapter);
        chapterGrid.setAdapter(chapterAdapter);
        verseGrid.setAdapter(verseAdapter);
        // The true list fills oldGrid and the false list fills newGrid. restoreMemoryFoot relies
        // on this split when it maps a book id to a grid position.
        oldBookAdapter.setList(bibleReadDao.getCatalogDataList(bibleId, true));
        newBookAdapter.setList(bibleReadDao.getCatalogDataList(bibleId, false));
        bibleNameView.setText(bibleReadDao.getBibleName(bibleId));
        // Choosing a book clears the remembered verse. If chapters are hidden in settings, the
        // screen finishes at once with the book's first chapter and verse -1. Otherwise the
        // chapter grid is filled and the view slides to level 1.
        oldGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bookId = oldBookAdapter.getValue(position).getId();
                verseId = -1;
                if (!PersonPre.getChapterVisible()) {
                    //不显示章，直接跳转
                    if (oldBookAdapter.getValue(position) != null) {
                        // The chapters field is a JSON array of CatalogVerseDto. Its first element
                        // gives the target chapter id, which is 0 when the book starts with an
                        // introduction entry.
                        chapterId = gson.fromJson(oldBookAdapter.getValue(position).getChapters(), CatalogVerseDto[].class)[0].getId();
                    } else {
                        chapterId = 1;
                    }
                    // With introductions hidden, an id of 0 is raised to 1, so a book whose list
                    // starts with an introduction opens at chapter 1 instead.
                    if (!PersonPre.getIntroVisible() && (chapterId == 0)) {
                        chapterId = 1;
                    }
                    returnVerseResult(-1);
                    return;
                }
                if (oldBookAdapter.getValue(position) == null) return;
                // The list is copied into an ArrayList because Arrays.asList is fixed-size, and
                // the remove below would otherwise throw UnsupportedOperationException.
                List<CatalogVerseDto> chapterList = new ArrayList<>(Arrays.asList(gson.fromJson(oldBookAdapter.getValue(position).getChapters(), CatalogVerseDto[].class)));
                // The introduction entry (id 0) is dropped when introductions are hidden. Ids are
                // not renumbered, so grid position 0 then holds chapter 1.
                if (chapterList.get(0).getId() == 0 && !PersonPre.getIntroVisible()) {
                    chapterList.remove(0);
                }
                chapterAdapter.setList(chapterList);
                catalogLevel = 1;
                bookNameView.setText(oldBookAdapter.getValue(position).getName());
                updateCatalogLevelViews();
            }
        });
        // Mirror of the old-grid handler for the new-testament list; only the order of the null
        // check differs.
        newGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bookId = newBookAdapter.getValue(position).getId();
                verseId = -1;
                if (!PersonPre.getChapterVisible()) {
                    //不显示章，直接跳转
                    if (newBookAdapter.getValue(position) == null) {
                        chapterId = 1;
                    } else {
                        chapterId = gson.fromJson(newBookAdapter.getValue(position).getChapters(), CatalogVerseDto[].class)[0].getId();
                    }
                    if (!PersonPre.getIntroVisible() && (chapterId == 0)) {
                        chapterId = 1;
                    }
                    returnVerseResult(-1);
                    return;
                }
                if (newBookAdapter.getValue(position) == null) return;
                List<CatalogVerseDto> chapterList = new ArrayList<>(Arrays.asList(gson.fromJson(newBookAdapter.getValue(position).getChapters(), CatalogVerseDto[].class)));
                if (chapterList.get(0).getId() == 0 && !PersonPre.getIntroVisible()) {
                    chapterList.remove(0);
                }
                chapterAdapter.setList(chapterList);
                catalogLevel = 1;
                bookNameView.setText(newBookAdapter.getValue(position).getName());
                updateCatalogLevelViews();
            }
        });
        // Ignored while a panel is sliding, so a tap that ends a swipe does not also pick a
        // chapter. The size check stops a position past the adapter's data from being read.
        chapterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (animating) return;

                verseId = -1;
                if (position >= chapterAdapter.getmDataList().size()) return;
                chapterId = chapterAdapter.getValue(position).getId();
                // With verses hidden, a chapter is the final choice. Single mode returns it with
                // verse -1. Multi mode passes it to the selection adapter as verse -1, then
                // expands or collapses the bar by whether anything is still selected and scrolls
                // to the newest chip.
                if (!PersonPre.getVersesVisible()) {
                    //点击章
                    if (!multiChooseMode) {
                        returnVerseResult(-1);
                    } else {
                        multiChooseAdapter.updateVerseNum(bookId, chapterId, -1);
                        if (!multiChooseAdapter.isDataEmpty()) {
                            expandMultiChooseBar();
                            moreChooseList.scrollToPosition(multiChooseAdapter.getData().size() - 1);
                        } else {
                            collapseMultiChooseBar();
                        }
                        chapterAdapter.notifyDataSetChanged();
                    }

                    return;
                }
                catalogLevel = 2;
                // getVerses is the chapter's verse count, so a chapter with 3 verses gives the
                // verse grid the numbers 1, 2 and 3.
                verseAdapter.setList(buildNumberList(chapterAdapter.getValue(position).getVerses()));
                // Section titles, when present, are listed one per line as index, a dot and the
                // tag-stripped title. An entry with index 2 starts its line with "2.". The text is
                // cleared first so titles from the previous chapter do not remain.
                if (chapterAdapter.getValue(position).getTs() != null && !chapterAdapter.getValue(position).getTs().isEmpty()) {
                    chapterTitleView.setVisibility(View.VISIBLE);
                    chapterTitleView.setText("");
                    for (ChapterTitleDto titleDto : chapterAdapter.getValue(position).getTs()) {
                        String title = BibleTextTools.stripTags(titleDto.getT());
                        chapterTitleView.append(titleDto.getI() + "." + title + "\n");
                    }
                } else {
                    chapterTitleView.setVisibility(View.GONE);
                }
                // Header shows the introduction label for id 0 and the formatted chapter number
                // otherwise, replacing the generic label that level 1 puts there.
                chapterNameView.setText(formatChapterTitle(chapterAdapter.getValue(position).getId()));
                updateCatalogLevelViews();
            }
        });
        // In single mode the tapped number is returned as the verse. In multi mode it is passed
        // with the current book and chapter to updateVerseSelection, the bar follows whether
        // anything remains, and the grid is redrawn so each cell's selected state matches the
        // adapter.
        verseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (animating) return;
                if (!multiChooseMode) {
                    returnVerseResult(verseAdapter.getValue(position));
                } else {
                    multiChooseAdapter.updateVerseSelection(bookId, chapterId, verseAdapter.getValue(position));
                    if (multiChooseAdapter.isDataEmpty()) {
                        collapseMultiChooseBar();
                    } else {
                        moreChooseList.scrollToPosition(multiChooseAdapter.getData().size() - 1);
                        expandMultiChooseBar();
                    }
                    verseAdapter.notifyDataSetChanged();
                }
            }
        });
        //章节手势触摸
        chapterGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // event.getX() is relative to the grid, so adding the grid's current x gives a
                // point that stays put while the grid moves; subtracting the down point then gives
                // how far the finger has travelled right. Example: down at 50 with the grid at 0,
                // then the finger reaches screen x 100 while the grid sits at 30. The event
                // reports 70, and 70 + 30 - 50 = 50, so the grid is placed at 50, under the
                // finger.
                float diffX = event.getX() + chapterGrid.getX() - chapterTouchX;
                // chapterTouchState is 0 while no direction is decided, 1 during a horizontal drag
                // that moves the grid, and 2 once a vertical move has handed the gesture to the
                // GridView's own scrolling.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        chapterTouchState = 0;
                        verseId = -1;
                        chapterTouchX = event.getX();
                        chapterTouchY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (chapterTouchState == 0) {
                            if (diffX > 20) {
                                chapterTouchState = 1;
                                chapterGrid.setX(diffX);
                            } else {
                                // A vertical move of more than 20 px locks the gesture as a
                                // scroll, so later horizontal motion no longer drags the panel.
                                // The check is skipped while either down coordinate is still 0.
                                if (!(chapterTouchX == 0 || chapterTouchY == 0) && chapterTouchState == 0 && Math.abs(event.getY() - chapterTouchY) > 20) {
                                    chapterTouchState = 2;
                                }
                            }
                        } else if (chapterTouchState == 1) {
                            // Dragging left of the start re-bases the down point instead of moving
                            // the grid below 0, so the panel never goes left of its resting place.
                            if (diffX < 0) {
                                chapterTouchX = event.getX();
                            } else {
                                chapterGrid.setX(diffX);
                            }
                            // Consuming moves during a drag keeps the GridView from scrolling or
                            // starting a click at the same time.
                            return true;
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        if (chapterTouchState == 0) {
                            break;
                        }

                        // On release the drag distance decides the level. Beyond 100 px the panel
                        // slides out and the book list returns (level 0); otherwise the panel
                        // springs back to 0 at level 1. Example: a release at x 150 goes back to
                        // the books, while a release at x 60 stays on the chapters.
                        if (chapterTouchState == 1) {
                            if (chapterGrid.getX() > 100) {
                                //不改变 显示到卷
                                animating = true;
                                catalogLevel = 0;
                                updateCatalogLevelViews();
                            } else if (chapterGrid.getX() > 20) {
                                animating = true;
                                //显示
                                catalogLevel = 1;
                                updateCatalogLevelViews();
                            } else {
                                //显示
                                catalogLevel = 1;
                                updateCatalogLevelViews();
                            }
                        }
                        break;
                }
                // Returning false for down, up and undecided moves lets the GridView still handle
                // taps and scrolls.
                return false;
            }
        });
        // Same gesture logic for the verse panel. A right swipe over 100 px returns to the chapter
        // level (1), and a shorter one snaps the panel back at level 2.
        verseShowScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float diffX = event.getX() + verseShowScroll.getX() - verseTouchX;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        verseTouchState = 0;
                        verseId = -1;
                        verseTouchX = event.getX();
                        verseTouchY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (verseTouchState == 0) {
                            if (diffX > 20) {
                                verseTouchState = 1;
                                verseShowScroll.setX(diffX);
                            } else {
                                if (!(verseTouchX == 0 || verseTouchY == 0) && verseTouchState == 0 && Math.abs(event.getY() - verseTouchY) > 20) {
                                    verseTouchState = 2;
                                }
                            }
                        } else if (verseTouchState == 1) {
                            if (diffX < 0) {
                                verseTouchX = event.getX();
                            } else {
                                verseShowScroll.setX(diffX);
                            }
                            return true;
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        if (verseTouchState == 0) {
                            break;
                        }
                        if (verseTouchState == 1) {
                            if (verseShowScroll.getX() > 100) {
                                //不改变
                                animating = true;
                                catalogLevel = 1;
                                updateCatalogLevelViews();
                            } else if (verseShowScroll.getX() > 20) {
                                //显示
                                animating = true;
                                catalogLevel = 2;
                                updateCatalogLevelViews();
                            } else {
                                //显示
                                catalogLevel = 2;
                                updateCatalogLevelViews();
                            }
                        }
                        break;
                }
                return false;
            }
        });

        // The multi-choose toggle is hidden while chapters are hidden, since a book tap then
        // returns at once and nothing could be selected.
        if (!PersonPre.getChapterVisible()) {
            verseMultipleView.setVisibility(View.GONE);
        } else {
            verseMultipleView.setVisibility(View.VISIBLE);
        }
        // restoreMemoryFoot may set catalogLevel to 2 and fill the chapter and verse adapters, and
        // updateCatalogLevelViews then slides the panels to match that level.
        this.restoreMemoryFoot();
        updateCatalogLevelViews();
        initPopupWindows();

        //选择新旧约 是否展开
        if (oldOrNewType == 0) {
            // Replaces the initial testamentFilter of 0. Type 0 collapses the new-testament grid
            // (state 1), and any other type collapses the old one (state 2). updateTestamentTabs
            // then applies the state to the views.
            testamentFilter = 1;
        } else {
            testamentFilter = 2;
        }

        updateTestamentTabs();
    }

    /**
     * One xUtils click handler for every header control. Most cases only change catalogLevel,
     * testamentFilter or multiChooseMode and then call the matching update method, which makes all
     * the view changes.
     */
    @Event(value = {R.id.activity_back, R.id.bible_choose, R.id.catalog_back, R.id.choose_book_new_old, R.id.verse_multiple, R.id.chapter_name,
            R.id.more_function, R.id.confirm_verse_choose, R.id.toggle_chapter, R.id.old_back, R.id.new_back, R.id.catalog_record, R.id.book_name})
    private void onClick(View view) {
        Intent resultIntent;
        switch (view.getId()) {
            case R.id.catalog_record:
                ReadRecordLabelActivity.launch(this, false);
                new FirebaseUtils(mContext).doLogEvent("event_catalog_history");
                break;
            case R.id.chapter_name:
                // The chapter header goes back one level only from the verse level; at level 1 it
                // does nothing.
                if (catalogLevel == 2) {
                    catalogLevel = 1;
                    verseId = -1;
                    updateCatalogLevelViews();
                }
                break;
            case R.id.book_name:
                // The book header returns to the book list from either inner level and clears the
                // remembered verse.
                if (catalogLevel == 1 || catalogLevel == 2) {
                    catalogLevel = 0;
                    verseId = -1;
                    updateCatalogLevelViews();
                }
                break;
            case R.id.toggle_chapter:
            case R.id.catalog_back:
                // Both controls jump straight to the book list, and the chapter and verse adapters
                // keep their current data.
                catalogLevel = 0;
                updateCatalogLevelViews();
                break;
            case R.id.old_back:
                // testamentFilter works as two flags, 2 for old collapsed and 1 for new collapsed,
                // with 3 meaning both are collapsed. old_back flips the old flag: 0 and 2 swap,
                // and 1 and 3 swap.
                switch (testamentFilter) {
                    case 0:
                        testamentFilter = 2;
                        break;
                    case 1:
                        testamentFilter = 3;
                        break;
                    case 2:
                        testamentFilter = 0;
                        break;
                    case 3:
                        testamentFilter = 1;
                        break;
                }
                updateTestamentTabs();
                break;
            case R.id.new_back:
                // new_back flips the new flag: 0 and 1 swap, and 2 and 3 swap.
                switch (testamentFilter) {
                    case 0:
                        testamentFilter = 1;
                        break;
                    case 1:
                        testamentFilter = 0;
                        break;
                    case 2:
                        testamentFilter = 3;
                        break;
                    case 3:
                        testamentFilter = 2;
                        break;
                }
                updateTestamentTabs();
                break;
            case R.id.activity_back:
                finish();
                break;
            case R.id.bible_choose:
                popupTrans.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.choose_book_new_old:
                // The tab shows one testament at a time. From both shown (0) or new collapsed (1)
                // it moves to old collapsed (2), from 2 it moves back to 1, and from both
                // collapsed (3) it expands both.
                switch (testamentFilter) {
                    case 0:
                        testamentFilter = 2;
                        break;
                    case 1:
                        testamentFilter = 2;
                        break;
                    case 2:
                        testamentFilter = 1;
                        break;
                    case 3:
                        testamentFilter = 0;
                        break;
                }
                updateTestamentTabs();
                break;
            case R.id.verse_multiple:
                // Toggling multi-choose clears the remembered single verse. Leaving the mode also
                // drops the whole selection and collapses the bar, and the grids are redrawn
                // because their selection styling depends on the mode.
                verseId = -1;
                if (!multiChooseMode) {
                    multiChooseMode = true;
                    verseMultipleView.setSelected(true);
                    updateMultipleTextLabel();
                } else {
                    multiChooseMode = false;
                    verseMultipleView.setSelected(false);
                    updateMultipleTextLabel();
                    multiChooseAdapter.clear();
                    collapseMultiChooseBar();
                    chapterAdapter.notifyDataSetChanged();
                }
                verseAdapter.notifyDataSetChanged();
                break;
            case R.id.more_function:
                //打开更多设置
                popupFunction.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                new FirebaseUtils(mContext).doLogEvent("event_catalog_set");
                break;
            case R.id.confirm_verse_choose:
                //返回多选章节诗节
                if (multiChooseAdapter.isDataEmpty()) {
                    return;
                }
                // An empty selection does nothing. Otherwise the selection is serialised as a JSON
                // array of CommonChooseDto and either returned straight to the caller with the
                // translation id, or handed to CatalogCheckActivity.
                List<CommonChooseDto> chooseDtoList = multiChooseAdapter.getData();
                String json = gson.toJson(chooseDtoList);
                if (confirmBack) {
                    resultIntent = new Intent();
                    resultIntent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                    resultIntent.putExtra("BIBLE_VIPhome_book_result_list", json);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                } else {
                    CatalogCheckActivity.launch(this, json, bibleId);
                }
                break;
        }
    }

    //初始化弹框
    private void initPopupWindows() {
        //功能设置
        popupFunction = new PopupWindows(this);
        // Builds both bottom popups once. The settings toggles write PersonPre immediately and
        // then adjust the screen state that depends on them; the translation list reloads the
        // catalog for the picked translation.
        popupFunction.setAnimationStyle(R.style.pop_show_animation);
        View funView = popupFunction.initPopupWindow(R.layout.pop_catalog_function_set_wd);
        SkinManager.getInstance().injectSkin(funView);
        chapterVisibleIcon = funView.findViewById(R.id.chapter_visible);
        verseVisibleIcon = funView.findViewById(R.id.verse_visible);
        verseVisibleContainer = funView.findViewById(R.id.verse_visible_container);
        historyIcon = funView.findViewById(R.id.choose_history);

        // Icon selected states mirror the stored preferences. The verse toggle row is hidden while
        // chapters are hidden, because verses are only reached by tapping a chapter.
        verseVisibleIcon.setSelected(PersonPre.getVersesVisible());
        chapterVisibleIcon.setSelected(PersonPre.getChapterVisible());
        updateMultipleTextLabel();
        historyIcon.setSelected(PersonPre.getMemoryFoot());
        if (!PersonPre.getChapterVisible()) {
            verseVisibleContainer.setVisibility(View.GONE);
        }
        ImageView lineView = funView.findViewById(R.id.verse_line);
        lineView.setSelected(PersonPre.getReadMode());
        lineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning line mode off happens at once, while turning it on first asks for
                // confirmation in a dialog. Either way a "note" MessageEvent is posted on EventBus
                // for subscribers elsewhere.
                if (PersonPre.getReadMode()) {
                    lineView.setSelected(false);
                    PersonPre.saveReadMode(false);
                    EventBus.getDefault().post(new MessageEvent("note"));
                } else {
                    DialogHelper.showEasyDialog(mContext, getString(R.string.open_line_notice), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            lineView.setSelected(true);
                            PersonPre.saveReadMode(true);
                            EventBus.getDefault().post(new MessageEvent("note"));
                        }
                    });
                }
            }
        });

        chapterVisibleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verseId = -1;
                // Hiding chapters also hides verses, ends multi-choose and discards any current
                // selection. Showing chapters again leaves verse visibility off until it is turned
                // on separately.
                if (PersonPre.getChapterVisible()) {
                    PersonPre.saveChapterVisible(false);
                    PersonPre.saveVersesVisible(false);
                    chapterVisibleIcon.setSelected(false);
                    verseVisibleIcon.setSelected(false);
                    verseMultipleView.setVisibility(View.GONE);
                    verseVisibleContainer.setVisibility(View.GONE);
                    multiChooseMode = false;
                    verseMultipleView.setSelected(false);
                    if (!multiChooseAdapter.isDataEmpty()) {
                        multiChooseAdapter.clear();
                        collapseMultiChooseBar();
                    }
                    verseAdapter.notifyDataSetChanged();
                } else {
                    PersonPre.saveChapterVisible(true);
                    verseVisibleContainer.setVisibility(View.VISIBLE);
                    verseMultipleView.setVisibility(View.VISIBLE);
                    chapterVisibleIcon.setSelected(true);
                }
            }
        });
        verseVisibleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verseId = -1;
                // Verse visibility decides whether a selection entry holds whole chapters or
                // single verses, so an existing selection is cleared in both directions. Turning
                // verses on is refused while chapters are hidden. The multi-choose label is then
                // refreshed to name the current unit.
                if (PersonPre.getVersesVisible()) {
                    PersonPre.saveVersesVisible(false);
                    verseVisibleIcon.setSelected(false);
                    if (!multiChooseAdapter.isDataEmpty()) {
                        multiChooseAdapter.clear();
                        collapseMultiChooseBar();
                    }
                    verseAdapter.notifyDataSetChanged();
                } else {
                    if (!PersonPre.getChapterVisible()) return;
                    if (!multiChooseAdapter.isDataEmpty()) {
                        multiChooseAdapter.clear();
                        collapseMultiChooseBar();
                    }
                    PersonPre.saveVersesVisible(true);
                    verseVisibleIcon.setSelected(true);
                }
                updateMultipleTextLabel();
            }
        });
        historyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips whether returnVerseResult saves the chosen position and whether
                // restoreMemoryFoot reopens it next time.
                if (PersonPre.getMemoryFoot()) {
                    PersonPre.saveMemoryFoot(false);
                    historyIcon.setSelected(false);
                } else {
                    PersonPre.saveMemoryFoot(true);
                    historyIcon.setSelected(true);
                }
            }
        });
        // tradition_style_choose is marked as the current option. Choosing hor_style_choose stores
        // style 2 and ver_style_choose stores style 1, and both finish with result code 2007,
        // adding the translation id only when it differs from the one being read.
        funView.findViewById(R.id.tradition_style_choose).setSelected(true);
        funView.findViewById(R.id.tradition_select).setVisibility(View.VISIBLE);
        funView.findViewById(R.id.hor_style_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupFunction.dismiss();
                PersonPre.saveHomeCatalogStyle(2);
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
        funView.findViewById(R.id.ver_style_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupFunction.dismiss();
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
        funView.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupFunction.dismiss();
            }
        });
        //选择译本弹框
        popupTrans = new PopupWindows(this);
        View popView = popupTrans.initPopupWindow(R.layout.pop_trans_choose);
        SkinManager.getInstance().injectSkin(popView);
        TextView addBibleView = popView.findViewById(R.id.add_bible);
        addBibleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the resource screen with request code 1008. onActivityResult reloads the
                // translation list when that screen comes back with 2009.
                ResourceManageActivity.launchForResult(mContext, false, 0, 1008);
            }
        });
        addBibleView.setText(R.string.more_translations_book);
        popView.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupTrans.dismiss();
            }
        });
        transChooseList = popView.findViewById(R.id.trans_choose_list);
        // Divider drawable follows the dark preference and is drawn 0.4 dp high.
        transChooseList.setDivider(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light));
        transChooseList.setDividerHeight(DensityUtil.dip2px(0.4f));
        transChooseAdapter = new TransChooseAdapter(this);
        transChooseList.setAdapter(transChooseAdapter);
        transChooseAdapter.setSelectedId(bibleId);
        // Switching translation rebuilds everything tied to bibleId: name alignment, the selection
        // adapter's id, the popup's selected row, the title and both book lists. Selections are
        // cleared because they belong to the previous translation. bibleChanged is only ever set
        // to true here, so once set it stays true for the life of the screen.
        transChooseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                verseId = -1;
                bibleId = transChooseAdapter.getValue(position).getId();
                bibleLanguage = bibleReadDao.bibleLanguage(bibleId);
                if (bibleLanguage.equals("עִבְרִית")) {
                    bookNameView.setGravity(Gravity.START);
                } else {
                    bookNameView.setGravity(Gravity.END);
                }
                multiChooseAdapter.setBibleId(bibleId);
                transChooseAdapter.setSelectedId(bibleId);
                bibleNameView.setText(bibleReadDao.getBibleName(bibleId));
                if (!bibleId.equals(PersonPre.getReadingBibleId())) {
                    bibleChanged = true;
                    new FirebaseUtils(mContext).doLogEvent("event_catalog_bible");
                }
                oldBookAdapter.setList(bibleReadDao.getCatalogDataList(bibleId, true));
                newBookAdapter.setList(bibleReadDao.getCatalogDataList(bibleId, false));
                if (!multiChooseAdapter.isDataEmpty()) {
                    multiChooseAdapter.clear();
                    collapseMultiChooseBar();
                }
                //关闭弹框
                popupTrans.dismiss();
            }
        });

        loadTranslations();
    }

    //显示译本
    private void loadTranslations() {
        // Refills the translation popup from BibleTranslateDataTools. With more than three entries
        // the list is capped at 171 dp and scrolls; with three or fewer it wraps its content. An
        // exception is only printed, so a failed lookup leaves the list as it was.
        try {
            List<BibleV2ItemDto> bibleV2ItemDtoList = new BibleTranslateDataTools().getTranslationBibles();
            transChooseAdapter.setList(bibleV2ItemDtoList);
            LinearLayout.LayoutParams params;
            if (bibleV2ItemDtoList.size() > 3) {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(171));
            } else {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            transChooseList.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Header text for a chapter. Id 0 is the introduction entry; any other id is formatted into
     * chapter_num_text, so 5 gives that string with 5 filled in.
     */
    private String formatChapterTitle(int chapterId) {
        if (chapterId == 0) {
            return getString(R.string.introduce);
        }
        return getString(R.string.chapter_num_text, chapterId);
    }

    /**
     * Grid label for a chapter or verse number: 0 shows the introduction string, and 12 shows
     * "12".
     */
    private String formatVerseNumber(int verseNum) {
        if (verseNum == 0) {
            return getString(R.string.introduce);
        }
        return verseNum + "";
    }

    /**
     * Returns the numbers 1..count in order. A count of 4 gives [1, 2, 3, 4], and a count of 0 or
     * less gives an empty list.
     */
    private List<Integer> buildNumberList(int count) {
        List<Integer> result = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            result.add(i);
        }
        return result;
    }

    /**
     * Applies testamentFilter to both grids, the two expand icons, the tab text and colour, and
     * the header backgrounds. A collapsed testament gets a gone grid, a selected icon and the
     * common_item_back background. Values outside 0..3 leave every view untouched.
     */
    private void updateTestamentTabs() {
        switch (testamentFilter) {
            case 0:
                testamentTabView.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
                testamentTabView.setText(getString(R.string.choose_new_t));
                oldGrid.setVisibility(View.VISIBLE);
                newGrid.setVisibility(View.VISIBLE);
                oldShowIcon.setSelected(false);
                newShowIcon.setSelected(false);
                oldBackContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.normal_gray_dark : R.drawable.normal_gray_light);
                newBackContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.normal_gray_dark : R.drawable.normal_gray_light);
                break;
            case 1:
                testamentTabView.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
                testamentTabView.setText(getString(R.string.choose_new_t));
                oldGrid.setVisibility(View.VISIBLE);
                newGrid.setVisibility(View.GONE);
                oldShowIcon.setSelected(false);
                newShowIcon.setSelected(true);
                oldBackContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.normal_gray_dark : R.drawable.normal_gray_light);
                newBackContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
                break;
            case 2:
                testamentTabView.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
                testamentTabView.setText(getString(R.string.choose_old_t));
                oldGrid.setVisibility(View.GONE);
                newGrid.setVisibility(View.VISIBLE);
                oldShowIcon.setSelected(true);
                newShowIcon.setSelected(false);
                newBackContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.normal_gray_dark : R.drawable.normal_gray_light);
                oldBackContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
                break;
            case 3:
                testamentTabView.setTextColor(ContextCompat.getColor(this, PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
                testamentTabView.setText(getString(R.string.expand_all_catalog));
                oldGrid.setVisibility(View.GONE);
                newGrid.setVisibility(View.GONE);
                oldShowIcon.setSelected(true);
                newShowIcon.setSelected(true);
                oldBackContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
                newBackContainer.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_item_back_light);
                break;
        }
    }

    /**
     * Finishes with a single position: translation id, book, chapter and a one-element verse list,
     * where -1 means a chapter was chosen without a verse. When the history option is on, the
     * position is also saved to PersonPre as JSON. The parameter shadows the verseId field, so the
     * field is not read here.
     */
    private void returnVerseResult(int verseId) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
        resultIntent.putExtra("BIBLE_VIPhome_book_result_id", bookId);
        resultIntent.putExtra("BIBLE_VIPhome_chapter_result_id", chapterId);
        ArrayList<Integer> list = new ArrayList<>();
        list.add(verseId);
        resultIntent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", (ArrayList<Integer>) list);

        if (PersonPre.getMemoryFoot()) {
            MemoryFootDto footDto = new MemoryFootDto();
            footDto.setBookId(bookId);
            footDto.setChapterId(chapterId);
            footDto.setVerseId(list);
            PersonPre.saveMemoryFootData(gson.toJson(footDto));
        }
        // Result code is 2014 instead of RESULT_OK when the translation differs from the one being
        // read, so the caller can tell it must switch translations.
        setResult(bibleChanged ? 2014 : Activity.RESULT_OK, resultIntent);
        FirebaseUtils utils = new FirebaseUtils(mContext);
        // The analytics "style" is "2" for a chapter-only choice and "1" when a verse was picked.
        if (verseId == -1) {
            utils.getBundle().putString("style", "2");
        } else {
            utils.getBundle().putString("style", "1");
        }
        utils.doLogEvent("event_catalog_cs");
        finish();
    }


    /**
     * Outside multi mode the label reads "multiple"; inside it names verses or chapters depending
     * on verse visibility.
     */
    private void updateMultipleTextLabel() {
        if (multiChooseMode) {
            if (PersonPre.getVersesVisible()) {
                multipleTextView.setText(getString(R.string.verse_more_choose));
            } else {
                multipleTextView.setText(getString(R.string.chapter_more_choose));
            }
        } else {
            multipleTextView.setText(getString(R.string.multiple));
        }
    }

    //层级目录展示
    private void updateCatalogLevelViews() {
        // The one place that maps catalogLevel to header visibility and panel positions. Level 0
        // parks both panels at screenLength, level 1 brings the chapter panel to 0 and parks the
        // verse panel, and level 2 brings both panels to 0. Levels 0 and 1 also call
        // collapseMultiChooseBar, which only collapses the bar when the selection is empty.
        switch (catalogLevel) {
            case 0:
                catalogTextView.setVisibility(View.VISIBLE);
                catalogBackView.setVisibility(View.GONE);
                toggleChapterIcon.setVisibility(View.GONE);
                bibleChooseLayout.setVisibility(View.VISIBLE);
                catalogRecordView.setVisibility(View.VISIBLE);
                moreFunctionView.setVisibility(View.VISIBLE);
                bookNameView.setVisibility(View.GONE);
                chapterContainer.setVisibility(View.GONE);
                verseContainer.setVisibility(View.GONE);
                testamentTabView.setVisibility(View.VISIBLE);
                animateChapterGrid(chapterGrid.getX(), screenLength);
                animateVerseShow(verseShowScroll.getX(), screenLength);
                collapseMultiChooseBar();
                break;
            case 1:
                catalogTextView.setVisibility(View.GONE);
                catalogBackView.setVisibility(View.VISIBLE);
                toggleChapterIcon.setVisibility(View.VISIBLE);
                bibleChooseLayout.setVisibility(View.GONE);
                moreFunctionView.setVisibility(View.GONE);
                catalogRecordView.setVisibility(View.GONE);
                bookNameView.setVisibility(View.VISIBLE);
                chapterContainer.setVisibility(View.VISIBLE);
                // Level 1 resets the header to the generic chapter_names label in its selected
                // style, and the chapter click replaces it with the real title before moving to
                // level 2.
                chapterNameView.setText(getString(R.string.chapter_names));
                chapterNameView.setSelected(true);
                testamentTabView.setVisibility(View.GONE);
                // The verse container shows only while verses are visible in settings.
                if (!PersonPre.getVersesVisible()) {
                    verseContainer.setVisibility(View.GONE);
                } else {
                    verseContainer.setVisibility(View.VISIBLE);
                }
                verseChooseView.setVisibility(View.GONE);
                chapterChooseView.setVisibility(View.VISIBLE);
                animateChapterGrid(chapterGrid.getX(), 0);
                animateVerseShow(verseShowScroll.getX(), screenLength);
                collapseMultiChooseBar();
                break;
            case 2:
                chapterNameView.setSelected(false);
                catalogTextView.setVisibility(View.GONE);
                catalogBackView.setVisibility(View.VISIBLE);
                toggleChapterIcon.setVisibility(View.VISIBLE);
                bibleChooseLayout.setVisibility(View.GONE);
                moreFunctionView.setVisibility(View.GONE);
                catalogRecordView.setVisibility(View.GONE);
                bookNameView.setVisibility(View.VISIBLE);
                chapterContainer.setVisibility(View.VISIBLE);
                testamentTabView.setVisibility(View.GONE);
                if (!PersonPre.getVersesVisible()) {
                    verseContainer.setVisibility(View.GONE);
                } else {
                    verseContainer.setVisibility(View.VISIBLE);
                }
                verseChooseView.setVisibility(View.VISIBLE);
                chapterChooseView.setVisibility(View.GONE);
                animateChapterGrid(chapterGrid.getX(), 0);
                animateVerseShow(verseShowScroll.getX(), 0);
                break;
        }
    }

    /**
     * Slides the chapter grid's x from startX to stopX over 300 ms and keeps animating true until
     * the end, so grid taps are ignored meanwhile. Equal positions return at once without touching
     * the flag.
     */
    private void animateChapterGrid(float startX, float stopX) {
        if (startX == stopX) return;
        animating = true;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startX, stopX);
        valueAnimator.setDuration(300);
        valueAnimator.setRepeatCount(0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translate = (float) animation.getAnimatedValue();
                chapterGrid.setX(translate);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    /**
     * Same slide for the verse panel. Both animations can run together, and whichever ends first
     * clears animating.
     */
    private void animateVerseShow(float startX, float stopX) {
        Log.e(logTag, "changeVerseLocal: " + startX + "  " + stopX);
        if (startX == stopX) return;

        animating = true;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(startX, stopX);
        valueAnimator.setDuration(300);
        valueAnimator.setRepeatCount(0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                float translate = (float) animation.getAnimatedValue();
                verseShowScroll.setX(translate);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    /**
     * Shows the selection bar and, over 300 ms, moves the back button right by a quarter of
     * screenLength while fading the confirm button in. With screenLength 1080 the button moves
     * from 0 to 270 px and its alpha goes from 0 to 1. Does nothing if the bar is already shown or
     * the selection is empty.
     */
    private void expandMultiChooseBar() {
        if (multiChooseShown) return;
        if (multiChooseAdapter.isDataEmpty()) return;
        moreChooseContainer.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, screenLength / 4.0f);
        valueAnimator.setDuration(300);
        valueAnimator.setRepeatCount(0);
        multiChooseShown = true;
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translate = (float) animation.getAnimatedValue();
                backButton.setTranslationX(translate);
                confirmChooseView.setAlpha(translate / (screenLength / 4));
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    /**
     * Reverse of expandMultiChooseBar: it hides the bar at once, then slides the back button home
     * and fades the confirm button out. It runs only when the bar is shown and the selection is
     * empty, so callers can call it after any change without checking first.
     */
    private void collapseMultiChooseBar() {
        if (!multiChooseShown) return;
        if (!multiChooseAdapter.isDataEmpty()) return;
        moreChooseContainer.setVisibility(View.GONE);
        ValueAnimator va = ValueAnimator.ofFloat(screenLength / 4.0f, 0);
        va.setDuration(300);
        va.setRepeatCount(0);
        multiChooseShown = false;
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translate = (float) animation.getAnimatedValue();
                backButton.setTranslationX(translate);
                confirmChooseView.setAlpha((float) animation.getAnimatedValue() / (screenLength / 4));
            }
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        va.start();
    }

    //恢复上次选择的位置
    private void restoreMemoryFoot() {
        // Reopens the last saved position at verse level when history is on and saved data exists.
        // It gives up if the saved chapter is 0 but hasSum is false for this translation, or if
        // chapters or verses are hidden, because level 2 needs both.
        if (!PersonPre.getMemoryFoot() || TextUtils.isEmpty(PersonPre.getMemoryFootData())) {
            return;
        }
        MemoryFootDto footDto = gson.fromJson(PersonPre.getMemoryFootData(), MemoryFootDto.class);

        boolean hasSum = bibleReadDao.hasSum(bibleId);
        if (!hasSum && (footDto.getChapterId() == 0)) {
            return;
        }
        if (!PersonPre.getChapterVisible() || !PersonPre.getVersesVisible()) {
            return;
        }

        bookId = footDto.getBookId();
        bookNameView.setText(bibleReadDao.getBookName(bibleId, String.valueOf(bookId)));
        chapterId = footDto.getChapterId();
        chapterNameView.setText(formatChapterTitle(chapterId));

        CatalogBookDto catalogBookDto = null;
        // Book ids above 39 index the new list starting from 40, and the others index the old list
        // starting from 1. So book 40 maps to new position 0, and book 1 maps to old position 0.
        if (bookId > 39) {
            catalogBookDto = newBookAdapter.getValue(bookId - 40);
        } else {
            catalogBookDto = oldBookAdapter.getValue(bookId - 1);
        }
        if (catalogBookDto != null) {
            // Unlike the click handlers, this path keeps the introduction entry, so when hasSum is
            // true the list positions equal the chapter ids. When hasSum is false, chapter 3 is
            // read from position 2.
            List<CatalogVerseDto> chapterList = Arrays.asList(gson.fromJson(catalogBookDto.getChapters(), CatalogVerseDto[].class));
            chapterAdapter.setList(chapterList);
        }
        //无简介的译本章节列表从第1章开始
        CatalogVerseDto chapterDto = chapterAdapter.getValue(chapterId - (hasSum ? 0 : 1));
        if (chapterDto == null) return;
        verseAdapter.setList(buildNumberList(chapterDto.getVerses()));

        // The first saved verse becomes verseId, and VerseAdapter highlights it in single mode.
        // catalogLevel is set last and is displayed by the updateCatalogLevelViews call that
        // initWidget makes next.
        if (footDto.getVerseId() != null && !footDto.getVerseId().isEmpty()) {
            verseId = (Integer) footDto.getVerseId().get(0);
            verseAdapter.notifyDataSetChanged();
        }

        catalogLevel = 2;
    }

    //页面返回
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request 1008 with result 2009 reloads the translation list. If the current id has
        // vanished, the first listed translation becomes current and its dependent views are
        // reloaded. Request 1015 with data forwards that data with code 2024 and finishes.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1008: //去下载后返回
                if (resultCode == 2009) {
                    bibleChanged = true;
                    loadTranslations();
                    // If the list is empty, bibleId is kept and only the dependent views are
                    // refreshed for it.
                    if (!transChooseAdapter.hasId(bibleId)) {
                        if (transChooseAdapter.getValue(0) != null) {
                            bibleId = transChooseAdapter.getValue(0).getId();
                        }
                        bibleLanguage = bibleReadDao.bibleLanguage(bibleId);
                        if (bibleLanguage.equals("עִבְרִית")) {
                            bookNameView.setGravity(Gravity.START);
                        } else {
                            bookNameView.setGravity(Gravity.END);
                        }
                        multiChooseAdapter.setBibleId(bibleId);
                        bibleNameView.setText(bibleReadDao.getBibleName(bibleId));
                        oldBookAdapter.setList(bibleReadDao.getCatalogDataList(bibleId, true));
                        newBookAdapter.setList(bibleReadDao.getCatalogDataList(bibleId, false));
                    }
                }
                break;
            case 1015://确认后返回
                if (data != null) {
                    setResult(2024, data);
                    finish();
                }
                break;
            case 1063:
                //其他目录选择返回
                if (data != null) {
                    // Result 1064 carries a position, which is repacked with the same extras
                    // returnVerseResult uses; an empty verse list becomes [-1], the chapter-only
                    // form. Any other result is passed on unchanged, with 2014 or RESULT_OK
                    // depending on bibleChanged.
                    if (resultCode == 1064) {
                        int resultBookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                        int resultChapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                        ArrayList<Integer> verseIdList = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                        FirebaseUtils utils = new FirebaseUtils(mContext);
                        if (verseIdList.isEmpty()) {
                            verseIdList.add(-1);
                            utils.getBundle().putString("style", "2");
                        } else {
                            utils.getBundle().putString("style", "1");
                        }
                        utils.doLogEvent("event_catalog_cs");
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("BIBLE_VIPhome_book_result_id", resultBookId);
                        resultIntent.putExtra("BIBLE_VIPhome_chapter_result_id", resultChapterId);
                        resultIntent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", verseIdList);
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    } else {
                        setResult(bibleChanged ? 2014 : Activity.RESULT_OK, data);
                        finish();
                    }
                }
                break;
        }
    }

    /**
     * After a rotation, screenLength is recomputed, both panels are re-parked at the new right
     * edge and the screen returns to the book list, since panel positions worked out for the old
     * width no longer fit.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            screenLength = Math.max(outMetrics.heightPixels, outMetrics.widthPixels);
        } else {
            screenLength = Math.min(outMetrics.heightPixels, outMetrics.widthPixels);
        }
        chapterGrid.setX(screenLength);
        verseShowScroll.setX(screenLength);
        catalogLevel = 0;
        updateCatalogLevelViews();
    }

    /**
     * Records which list the last chosen book came from, using the same split as
     * restoreMemoryFoot: a bookId over 39 counts as the new one, and the initial 0 counts as the
     * old one.
     */
    @Override
    public void onDestroy() {
        if (bookId > 39) {
            PersonPre.saveLastReadTestament(true);
        } else {
            PersonPre.saveLastReadTestament(false);
        }
        super.onDestroy();
    }

    /**
     * Grid cells for verse numbers. They read the activity's multiChooseMode, verseId, bookId and
     * chapterId, so notifyDataSetChanged is needed after any of those change.
     */
    public class VerseAdapter extends BaseListAdapter<Integer> {
        private LayoutInflater inflater;

        public VerseAdapter() {
            mContext = HomeCatalogTraditionalActivity.this;
            inflater = LayoutInflater.from(HomeCatalogTraditionalActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Standard holder reuse: the inflated cell keeps its xUtils-injected holder as its
                // tag, so recycled cells skip inflation and injection.
                convertView = inflater.inflate(R.layout.item_chapter_verse, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.itemIdView.setText(formatVerseNumber(mDataList.get(position)));
            // Single mode with no remembered verse uses the press style. A remembered verse or
            // multi mode uses the select style, so the selected state below shows.
            if (!multiChooseMode) {
                if (verseId == -1) {
                    //单选
                    viewHolder.itemIdView.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.text_pressed_dark : R.color.text_pressed_light));
                    viewHolder.itemIdView.setBackgroundResource(PersonPre.getDark() ? R.drawable.item_press_dark : R.drawable.item_press_light);
                } else {
                    viewHolder.itemIdView.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.common_select_color_dark : R.color.common_select_color_red));
                    viewHolder.itemIdView.setBackgroundResource(PersonPre.getDark() ? R.drawable.catalog_item_select_dark : R.drawable.catalog_item_select_light);
                }
            } else {
                //多选
                viewHolder.itemIdView.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.common_select_color_dark : R.color.common_select_color_red));
                viewHolder.itemIdView.setBackgroundResource(PersonPre.getDark() ? R.drawable.catalog_item_select_dark : R.drawable.catalog_item_select_light);
            }
            // A cell is selected when the current book and chapter's selection contains its
            // number; failing that, it is selected when its number equals the remembered verseId.
            CommonChooseDto commonChooseDto = multiChooseAdapter.findChooseDto(bookId, chapterId);
            if (commonChooseDto != null && commonChooseDto.getVerses() != null && commonChooseDto.getVerses().contains(mDataList.get(position))) {
                viewHolder.itemIdView.setSelected(true);
            } else {
                if (verseId == mDataList.get(position)) {
                    Log.e(logTag, "getView: " + verseId);
                    viewHolder.itemIdView.setSelected(true);
                } else {
                    viewHolder.itemIdView.setSelected(false);
                }
            }
            return convertView;
        }

        public class ViewHolder {
            public ViewHolder(View view) {
                x.view().inject(this, view);
            }

            @ViewInject(R.id.item_id)
            private TextView itemIdView;
        }
    }

    /**
     * Chapter cells labelled by id, with 0 shown as the introduction. Only the last cell shows the
     * extra bottom space.
     */
    public class ChapterAdapter extends BaseListAdapter<CatalogVerseDto> {
        private LayoutInflater inflater;

        public ChapterAdapter() {
            mContext = HomeCatalogTraditionalActivity.this;
            inflater = LayoutInflater.from(HomeCatalogTraditionalActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_chapter_verse, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.itemIdView.setText(formatVerseNumber(mDataList.get(position).getId()));
            viewHolder.itemIdView.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.text_pressed_dark : R.color.text_pressed_light));
            viewHolder.itemIdView.setBackgroundResource(PersonPre.getDark() ? R.drawable.item_press_dark : R.drawable.item_press_light);
            if (position == mDataList.size() - 1) {
                viewHolder.bottomSpaceView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.bottomSpaceView.setVisibility(View.GONE);
            }
            // Chapter cells show selection only in chapter-level multi-choose, meaning verses are
            // hidden. The lookup key is book id, a percent sign and chapter id, so book 43,
            // chapter 3 gives "43%3".
            if (multiChooseMode && !PersonPre.getVersesVisible()) {
                if (multiChooseAdapter.hasChoose(bookId + "%" + mDataList.get(position).getId())) {
                    viewHolder.itemIdView.setSelected(true);
                } else {
                    viewHolder.itemIdView.setSelected(false);
                }
            } else {
                viewHolder.itemIdView.setSelected(false);
            }
            return convertView;
        }

        public class ViewHolder {
            public ViewHolder(View view) {
                x.view().inject(this, view);
            }

            @ViewInject(R.id.item_id)
            private TextView itemIdView;
            @ViewInject(R.id.bottom_space)
            private View bottomSpaceView;
        }
    }

    /**
     * Book tiles bind getNameMin into the book_name view and getName into book_min. Background and
     * text colours follow the dark preference on every bind.
     */
    public class CatalogBookAdapter extends BaseListAdapter<CatalogBookDto> {
        private LayoutInflater inflater;

        public CatalogBookAdapter() {
            mContext = HomeCatalogTraditionalActivity.this;
            inflater = LayoutInflater.from(HomeCatalogTraditionalActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_trandition_catalog, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.bookNameView.setText(mDataList.get(position).getNameMin());
            viewHolder.bookMinView.setText(mDataList.get(position).getName());
            viewHolder.itemBackView.setBackgroundResource(PersonPre.getDark() ? R.drawable.item_press_dark : R.drawable.item_press_light);
            viewHolder.bookNameView.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.text_pressed_dark : R.color.text_pressed_light2));
            viewHolder.bookMinView.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.text_pressed_dark : R.color.text_pressed_light));
            return convertView;
        }

        public class ViewHolder {
            public ViewHolder(View view) {
                x.view().inject(this, view);
            }

            @ViewInject(R.id.book_name)
            private TextView bookNameView;
            @ViewInject(R.id.book_min)
            private TextView bookMinView;
            @ViewInject(R.id.item_back)
            private LinearLayout itemBackView;
        }
    }

    //弹框
    private ImageView chapterVisibleIcon;
    /**
     * Settings popup views, assigned in initPopupWindows and read by its click handlers.
     */
    private ImageView verseVisibleIcon;
    private FrameLayout verseVisibleContainer;
    private ImageView historyIcon;
}
