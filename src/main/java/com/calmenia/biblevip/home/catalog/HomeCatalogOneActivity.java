/*
 * Shows a three-column picker for a bible's books, chapters and verses and hands the choice back
 * to the calling screen as an activity result. loadCatalog fills per-book chapter counts and
 * chapter data from BibleReadDao. Three inner adapters draw repeating lists from the activity's
 * selection fields, and their click listeners change those fields and slide the chapter and verse
 * columns in or out with ValueAnimator. chapterPanelOpen and verseListOpen record which columns
 * are out, and the animation methods use them as guards, so each flag is set after opening and
 * cleared after closing; backToBooks is the exception, clearing chapterPanelOpen first to choose
 * the collapse path. In multi-choose mode, selections collect in CatalogMultiChooseAdapter and are
 * passed to CatalogCheckActivity instead of finishing at once.
 */
package com.calmenia.biblevip.home.catalog;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.mine.ReadRecordLabelActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.MemoryFootDto;
import com.calmenia.httplib.intf.OnNameClick;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 智能目录界面
 */

@ContentView(R.layout.activity_home_catalog_one)
public class HomeCatalogOneActivity extends BaseBibleActivity{

    /**
     * Intent extra key for the bible id. initWidget reads it with getStringExtra and calls equals
     * on the result, so the launching intent has to supply it.
     */
    public static String extraBibleKey = "extraBible";
    @ViewInject(R.id.book_list)
    public ListView bookList;//书列表
    @ViewInject(R.id.chapter_list)
    public ListView chapterList;//章列表
    @ViewInject(R.id.verse_list)
    public ListView verseList;//节列表
    @ViewInject(R.id.book_container)
    public FrameLayout bookContainer;
    @ViewInject(R.id.chapter_container)
    public FrameLayout chapterContainer;
    @ViewInject(R.id.verse_container)
    public FrameLayout verseContainer;
    @ViewInject(R.id.verse_text)
    public TextView verseText;
    @ViewInject(R.id.chapter_text)
    public TextView chapterText;
    @ViewInject(R.id.catalog_text)
    public TextView catalogText;
    @ViewInject(R.id.toggle_chapter)
    public ImageView toggleChapterIcon;
    @ViewInject(R.id.choose_book_new_old)
    public TextView testamentChooseText;
    @ViewInject(R.id.verse_multiple)
    public LinearLayout verseMultipleLayout;
    @ViewInject(R.id.activity_back)
    public ImageView backButton;
    @ViewInject(R.id.confirm_verse_choose)
    public TextView confirmVerseText;
    @ViewInject(R.id.verse_multiple_text)
    public TextView verseMultipleText;
    @ViewInject(R.id.bible_choose)
    public LinearLayout bibleChooseLayout;
    @ViewInject(R.id.bible_name)
    public TextView bibleNameText;
    /**
     * Two bottom popups. functionPopup holds the chapter, verse and history switches and the style
     * choices. transChoosePopup lists translations from BibleTranslateDataTools in
     * transChooseList.
     */
    public PopupWindows functionPopup;
    public PopupWindows transChoosePopup;
    public ListView transChooseList;


    /**
     * 是否展开章节选择
     */
    public boolean chapterPanelOpen = false;
    /**
     * 是否展开节选择
     */
    public boolean verseListOpen = false;
    /**
     * 章数
     */
    public int chapterCount;
    /**
     * 节数
     */
    public int verseCount;
    /**
     * Book names by 0-based index. OneBookAdapter reads entry position % 66, so it looks up
     * indices 0 to 65 once the list is drawn.
     */
    public List<String> bookNames = new ArrayList<>();
    public OneBookAdapter bookAdapter;
    public OneChapterAdapter chapterAdapter;
    public OneVerseAdapter verseAdapter;
    public ImageView chapterVisibleIcon;//章节可视化
    public ImageView verseVisibleIcon;//节可视化
    public ImageView historyIcon;//历史记录

    public Gson gson;
    /**
     * Chapter count per book index. It is one less than the stored count when the bible has an
     * introduction that is hidden. chapterCount is copied from here when a book is chosen.
     */
    public List<Integer> chapterCounts = new ArrayList<>();
    /**
     * For each book, its chapter entries in chapter-column order. getVerses() of entry
     * [selectedBook][selectedChapter] becomes verseCount.
     */
    public List<List<CatalogVerseDto>> chapterVerses = new ArrayList<>();//获取节数据
    public BibleReadDao readDao;
    public String bibleId; //圣经id
    /**
     * 0-based book index, or -1 when no book is chosen. Book ids passed on to other screens are
     * selectedBook + 1.
     */
    public int selectedBook = -1; //选中书
    /**
     * Position in the chapter column, not a chapter id (adjustChapterIndex converts it). -1 means
     * no chapter is chosen.
     */
    public int selectedChapter = -1;//选中章
    /**
     * 0-based verse position, or -1 for none. Verse numbers passed on are this value plus 1.
     */
    public int selectedVerse = -1;//选中节
    /**
     * True when BibleReadDao reports a summary for this bible. Together with the intro-visible
     * preference, it decides whether chapter position 0 is the introduction.
     */
    public boolean hasIntroduction = false;
    public String bibleLanguage = "";
    public TransChooseAdapter transAdapter;
    /**
     * True while the top visible book row lies at index 39 or later within its 66-row group. The
     * testament button then jumps back to index 0. onDestroy saves the value for the next launch.
     */
    public boolean oldTestament = false;
    /**
     * Set when the shown bible differs from the reading bible. Leaving then reports result 2014
     * instead of the usual result.
     */
    public boolean bibleChanged = false;

    /**
     * 多选模式
     */
    public boolean multiChooseMode = false;
    @ViewInject(R.id.more_choose_container)
    public FrameLayout moreChooseContainer;
    @ViewInject(R.id.more_choose_list)
    public RecyclerView moreChooseList;
    public CatalogMultiChooseAdapter multiChooseAdapter;
    /**
     * Screen size in pixels, taking orientation into account. All column slide positions are
     * fractions of screenWidth.
     */
    public int screenWidth;
    public int screenHeight;
    public FrameLayout verseVisibleContainer;
    /**
     * Number of 50dp rows that fit in screenHeight minus 135dp. The chapter and verse lists pad
     * each cycle to at least this many cells.
     */
    public int columnCount;
    @ViewInject(R.id.catalog_record)
    public ImageView catalogRecordIcon;

    /**
     * Guard so that showMultiChooseBar and hideMultiChooseBarAnimated each animate only when the
     * bar state actually changes.
     */
    public boolean multiBarShown = false;//是否显示着更多选择编辑框
    public String instanceTag = toString();

    /**
     * xUtils routes clicks on each listed view id to this method.
     */
    @Event(
            value = {
                    R.id.activity_back,
                    R.id.toggle_chapter,
                    R.id.choose_book_new_old,
                    R.id.catalog_record,
                    R.id.verse_multiple,
                    R.id.bible_choose,
                    R.id.confirm_verse_choose,
                    R.id.more_function
            }
    )
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.catalog_record:
                ReadRecordLabelActivity.launch(this, false);
                break;
            case R.id.activity_back:
                // Result 2014 is set only when the bible was switched. Otherwise no result is set
                // here before finishing.
                if (bibleChanged) {
                    setResult(2014);
                }
                finish();
                break;
            case R.id.toggle_chapter:
                // Returns to the book column. hideMultiChooseBarAnimated keeps the bar up if
                // selections remain, because it hides only an empty chooser.
                backToBooks();
                bookAdapter.notifyDataSetChanged();
                verseAdapter.notifyDataSetChanged();
                hideMultiChooseBarAnimated();
                break;
            case R.id.choose_book_new_old:
                // 33000 is 500 × 66, so it is index 0 of a middle cycle of the 66000-row list.
                // 33039 is index 39 of the same cycle, where the second title row sits. Both leave
                // about 33000 rows to scroll in either direction.
                if (oldTestament) {
                    bookList.setSelection(33000);
                    oldTestament = false;
                    testamentChooseText.setText(getString(R.string.choose_new_t));
                } else {
                    bookList.setSelection(33039);
                    oldTestament = true;
                    testamentChooseText.setText(getString(R.string.choose_old_t));
                }
                break;
            case R.id.verse_multiple:
                // Leaving multi-choose drops every collected selection. The clear comes before
                // hideMultiChooseBarAnimated because that method hides only an empty chooser.
                if (multiChooseMode) {
                    multiChooseMode = false;
                    verseMultipleLayout.setSelected(false);
                    updateMultiChooseText();
                    if (!(multiChooseAdapter.isDataEmpty())) {
                        multiChooseAdapter.clear();
                        hideMultiChooseBarAnimated();
                        bookAdapter.notifyDataSetChanged();
                        chapterAdapter.notifyDataSetChanged();
                        verseAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Entering multi-choose keeps the current columns. Only the label changes, to
                    // say whether chapters or verses are collected.
                    multiChooseMode = true;
                    verseMultipleLayout.setSelected(true);
                    updateMultiChooseText();
                }
                break;
            case R.id.bible_choose:
                transChoosePopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.confirm_verse_choose:
                // Passes the collected selections on for the combined view.
                openCatalogCheck();
                break;
            case R.id.more_function:
                functionPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();

        if (PersonPre.getCatalogFirstIn()) {
            PersonPre.saveCatalogFirstIn(true);
        }

        // Landscape takes the longer side as the width and portrait takes the shorter side, so the
        // sizes are right whichever way DisplayMetrics reports them.
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = Math.max(dm.heightPixels, dm.widthPixels);
            screenHeight = Math.min(dm.heightPixels, dm.widthPixels);
        } else {
            screenWidth = Math.min(dm.heightPixels, dm.widthPixels);
            screenHeight = Math.max(dm.heightPixels, dm.widthPixels);
        }

        readDao = new BibleReadDao();
        bibleId = getIntent().getStringExtra(extraBibleKey);
        // A bible id that differs from the reading bible marks the bible as changed from the
        // start.
        bibleChanged = bibleId.equals(PersonPre.getReadingBibleId()) ? false : true;
        // Worked example: screenHeight 2000px at density 3 gives 135dp = 405px and 50dp = 150px,
        // so (2000 − 405) / 150 = 10 rows after integer division.
        columnCount = (screenHeight - DensityUtil.dip2px(135)) / DensityUtil.dip2px(50);

        // Parks the chapter and verse columns and their headers one screen width to the right, off
        // screen. Every slide animation moves them in from these positions.
        chapterContainer.setTranslationX(screenWidth);
        verseContainer.setTranslationX(screenWidth);
        chapterText.setTranslationX(screenWidth);
        verseText.setTranslationX(screenWidth);

        moreChooseList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        multiChooseAdapter = new CatalogMultiChooseAdapter(moreChooseList);
        multiChooseAdapter.setBibleId(bibleId);
        moreChooseList.setAdapter(multiChooseAdapter);
        // Tapping a child view of a collected item removes that entry. All three columns are then
        // redrawn so their highlights match what remains, and the bar hides once nothing is left.
        multiChooseAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                multiChooseAdapter.removeItem(position);
                if (multiChooseAdapter.isDataEmpty()) {
                    hideMultiChooseBarAnimated();
                }

                verseAdapter.notifyDataSetChanged();
                chapterAdapter.notifyDataSetChanged();
                bookAdapter.notifyDataSetChanged();
            }
        });

        // The adapters must exist before loadCatalog runs, because it calls
        // bookAdapter.notifyDataSetChanged.
        setupAdapters();
        loadCatalog();

        // Reopens the book list at the group it showed when the activity was last destroyed.
        if (PersonPre.getLastReadTestament()) {
            bookList.setSelection(33039);
            testamentChooseText.setText(getString(R.string.choose_old_t));
        } else {
            bookList.setSelection(33000);
            testamentChooseText.setText(getString(R.string.choose_new_t));
        }
        testamentChooseText.setVisibility(View.VISIBLE);

        verseMultipleLayout.setSelected(multiChooseMode);
        updateMultiChooseText();
        // The multi-choose switch is offered only while chapters are visible, because with
        // chapters hidden a book tap finishes at once.
        if (!PersonPre.getChapterVisible()) {
            verseMultipleLayout.setVisibility(View.GONE);
        } else {
            verseMultipleLayout.setVisibility(View.VISIBLE);
        }

        setupPopups();

        // Restoring the last position comes last, after loadCatalog has filled the chapterCounts
        // and chapterVerses it indexes.
        if (PersonPre.getMemoryFoot() && !TextUtils.isEmpty(PersonPre.getMemoryFootData())) {
            restoreMemoryFoot();
        }
    }

    /**
     * 恢复历史阅读
     */
    public final void restoreMemoryFoot() {
        // Nothing is restored while chapters are hidden.
        if (!PersonPre.getChapterVisible()) {
            return;
        }

        try {
            MemoryFootDto memoryFootDto = gson.fromJson(PersonPre.getMemoryFootData(), MemoryFootDto.class);
            // Restores only when the bible has an introduction or the saved chapter id is
            // non-zero.
            if (readDao.hasSum(bibleId) || memoryFootDto.getChapterId() != 0) {
                // Saved ids are 1-based, so book 5 becomes index 4.
                selectedBook = memoryFootDto.getBookId() - 1;
                chapterCount = chapterCounts.get(selectedBook);
                toggleChapterIcon.setVisibility(View.VISIBLE);
                testamentChooseText.setVisibility(View.GONE);
                // With verses hidden, only the chapter column opens. showBookPanel runs before
                // chapterPanelOpen is set because it returns early once the flag is true.
                if (!PersonPre.getVersesVisible()) {
                    selectedChapter = -1;
                    chapterAdapter.notifyDataSetChanged();
                    chapterList.setAdapter(chapterAdapter);
                    // Places chapter position 0 at the top of a middle cycle, the same way the
                    // book click handler does.
                    chapterList.setSelection(chapterCount >= columnCount ? chapterCount * 500 : columnCount * 500);
                    showBookPanel();
                    chapterPanelOpen = true;
                    if (verseListOpen) {
                        collapseVerseList();
                        verseListOpen = false;
                    }
                } else {
                    // showVerseList has no open-state guard. It slides both columns in from the
                    // book-only layout in one move, so both flags are set afterwards to match.
                    showVerseList();
                    chapterPanelOpen = true;
                    verseListOpen = true;
                    // The saved chapter id becomes a list index by dropping 1 unless the bible has
                    // an introduction that is shown. The saved verse id is 1-based.
                    selectedChapter = memoryFootDto.getChapterId() - (hasIntroduction && PersonPre.getIntroVisible() ? 0 : 1);
                    selectedVerse = memoryFootDto.getVerseId().get(0) - 1;
                    // verseCount must be set before the verse adapter is attached, because the
                    // adapter's getCount is derived from it.
                    verseCount = chapterVerses.get(selectedBook).get(selectedChapter).getVerses();
                    verseAdapter.notifyDataSetChanged();
                    bookAdapter.notifyDataSetChanged();
                    chapterAdapter.notifyDataSetChanged();

                    chapterList.setAdapter(chapterAdapter);
                    verseList.setAdapter(verseAdapter);
                    // Offsets the middle cycle by selectedVerse so the saved verse is the first
                    // row shown. Example: 30 verses, columnCount 10, verse 12 saved gives 30 × 500
                    // + 11 = 15011, and 15011 % 30 = 11.
                    verseList.setSelection(verseCount >= columnCount ? verseCount * 500 + selectedVerse : selectedVerse + columnCount * 500);
                }
            }
        } catch (Exception e) {
            // A failure while parsing or looking up is printed, and the restore stops there;
            // fields set before that point keep their values.
            e.printStackTrace();
        }
    }

    //设置popup
    public final void setupPopups() {
        functionPopup = new PopupWindows(this);
        functionPopup.setAnimationStyle(R.style.pop_show_animation);
        final View functionMenu = functionPopup.initPopupWindow(R.layout.pop_catalog_function_set);
        // Applies the current skin to the inflated popup views so they match the rest of the
        // screen.
        SkinManager.getInstance().injectSkin(functionMenu);

        //功能popup views
        chapterVisibleIcon = functionMenu.findViewById(R.id.chapter_visible);
        verseVisibleIcon = functionMenu.findViewById(R.id.verse_visible);
        historyIcon = functionMenu.findViewById(R.id.choose_history);
        verseVisibleContainer = functionMenu.findViewById(R.id.verse_visible_container);

        // The switch icons mirror the stored preferences. The verses switch is hidden while
        // chapters are hidden.
        verseVisibleIcon.setSelected(PersonPre.getVersesVisible());
        chapterVisibleIcon.setSelected(PersonPre.getChapterVisible());
        historyIcon.setSelected(PersonPre.getMemoryFoot());
        if (!PersonPre.getChapterVisible()) {
            verseVisibleContainer.setVisibility(View.GONE);
        }

        chapterVisibleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning chapters off also turns verses off, collapses whichever columns are open
                // and leaves multi-choose mode, since book taps then finish straight away.
                if (PersonPre.getChapterVisible()) {
                    PersonPre.saveChapterVisible(false);
                    PersonPre.saveVersesVisible(false);
                    if (verseListOpen) {
                        // When the verse list is open, chapterPanelOpen is cleared before
                        // collapseVerseList so the chapter column slides away with it.
                        selectedBook = -1;
                        selectedChapter = -1;
                        bookAdapter.notifyDataSetChanged();
                        chapterAdapter.notifyDataSetChanged();

                        chapterPanelOpen = false;
                        multiChooseAdapter.clear();
                        hideMultiChooseBarAnimated();
                        collapseVerseList();
                        verseListOpen = false;
                    } else if (chapterPanelOpen) {
                        // Only the chapter column is open: collapseChapterPanel needs the flag
                        // still set, so the flag is cleared after the call.
                        selectedChapter = -1;
                        bookAdapter.notifyDataSetChanged();

                        collapseChapterPanel();
                        chapterPanelOpen = false;
                    }
                    multiChooseMode = false;
                    verseMultipleLayout.setSelected(false);
                    if (!(multiChooseAdapter.isDataEmpty())) {
                        multiChooseAdapter.clear();
                        hideMultiChooseBarAnimated();
                        bookAdapter.notifyDataSetChanged();
                        chapterAdapter.notifyDataSetChanged();
                        verseAdapter.notifyDataSetChanged();
                    }
                    chapterVisibleIcon.setSelected(false);
                    verseVisibleIcon.setSelected(false);
                    verseMultipleLayout.setVisibility(View.GONE);
                    verseVisibleContainer.setVisibility(View.GONE);
                } else {
                    // Turning chapters on leaves verses off; the verses switch enables them
                    // separately.
                    PersonPre.saveChapterVisible(true);

                    verseVisibleContainer.setVisibility(View.VISIBLE);
                    chapterVisibleIcon.setSelected(true);
                    verseMultipleLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        verseVisibleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching verse visibility changes what multi-choose collects (whole chapters or
                // single verses), so collected entries are cleared in both directions.
                if (PersonPre.getVersesVisible()) {
                    PersonPre.saveVersesVisible(false);
                    if (verseListOpen) {
                        selectedChapter = -1;
                        chapterAdapter.notifyDataSetChanged();

                        collapseVerseList();
                        verseListOpen = false;
                    }
                    if (!(multiChooseAdapter.isDataEmpty())) {
                        multiChooseAdapter.clear();
                        chapterAdapter.notifyDataSetChanged();
                        hideMultiChooseBarAnimated();
                    }
                    verseVisibleIcon.setSelected(false);
                } else {
                    // Verses cannot be turned on while chapters are hidden.
                    if (!PersonPre.getChapterVisible()) return;
                    PersonPre.saveVersesVisible(true);
                    if (!(multiChooseAdapter.isDataEmpty())) {
                        multiChooseAdapter.clear();
                        chapterAdapter.notifyDataSetChanged();
                        hideMultiChooseBarAnimated();
                    }
                    verseVisibleIcon.setSelected(true);
                    verseMultipleLayout.setVisibility(View.VISIBLE);
                }
                // Refreshes the multi-choose label, which depends on verse visibility.
                updateMultiChooseText();
            }
        });

        historyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the stored flag and icon change here. The flag is read in initWidget on the
                // next launch to decide whether to restore the last position.
                if (PersonPre.getMemoryFoot()) {
                    PersonPre.saveMemoryFoot(false);
                    historyIcon.setSelected(false);
                } else {
                    PersonPre.saveMemoryFoot(true);
                    historyIcon.setSelected(true);
                }
            }
        });
        View verCheck = functionMenu.findViewById(R.id.ver_style_choose);
        verCheck.setSelected(true);
        functionMenu.findViewById(R.id.ver_select).setVisibility(View.VISIBLE);
        functionMenu.findViewById(R.id.hor_style_choose).setOnClickListener(new View.OnClickListener() {
            // Switching to the horizontal style stores style 0 and finishes with result 2007. The
            // bible id is attached only when it differs from the reading bible.
            @Override
            public void onClick(View v) {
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
        functionMenu.findViewById(R.id.tradition_style_choose).setOnClickListener(new View.OnClickListener() {
            // Same as the style switch above, but stores style 2.
            @Override
            public void onClick(View v) {
                functionPopup.dismiss();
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
        functionMenu.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                functionPopup.dismiss();
            }
        });

        //切换经文popup views
        transChoosePopup = new PopupWindows(this);
        final View chooseMenu = transChoosePopup.initPopupWindow(R.layout.pop_trans_choose);
        SkinManager.getInstance().injectSkin(chooseMenu);
        chooseMenu.findViewById(R.id.add_bible).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens resource management for result. onActivityResult handles request 1008 and
                // reloads the translation list when it returns 2009.
                ResourceManageActivity.launchForResult(mContext, false, 0, 1008);
            }
        });
        chooseMenu.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transChoosePopup.dismiss();
            }
        });
        transChooseList = chooseMenu.findViewById(R.id.trans_choose_list);
        // Divider drawable follows the dark-mode preference.
        transChooseList.setDivider(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light));
        transChooseList.setDividerHeight(DensityUtil.dip2px(0.4f));
        transAdapter = new TransChooseAdapter(this);
        transChooseList.setAdapter(transAdapter);
        transAdapter.setSelectedId(bibleId);

        transChooseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Choosing a translation resets to the book column, then loadCatalog rebuilds the book
            // data for the new id. After that, any collected selections are dropped and the
            // columns redrawn.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bibleId = transAdapter.getValue(position).getId();
                multiChooseAdapter.setBibleId(bibleId);

                transAdapter.setSelectedId(bibleId);
                if (!bibleId.equals(PersonPre.getReadingBibleId())) {
                    bibleChanged = true;
                }

                backToBooks();
                verseAdapter.notifyDataSetChanged();

                loadCatalog();

                transChoosePopup.dismiss();
                if (!(multiChooseAdapter.isDataEmpty())) {
                    multiChooseAdapter.clear();
                    hideMultiChooseBarAnimated();
                    bookAdapter.notifyDataSetChanged();
                    chapterAdapter.notifyDataSetChanged();
                    verseAdapter.notifyDataSetChanged();
                }
            }
        });
        // Filled last, once transAdapter and transChooseList exist.
        loadTranslations();
    }

    //加载译本列表，超过3个时限制列表高度
    public final void loadTranslations() {
        try {
            List<BibleV2ItemDto> translations = new BibleTranslateDataTools().getTranslationBibles();
            transAdapter.setList(translations);
            // More than three translations get a fixed 171dp list height; three or fewer wrap
            // their content. The values -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
            LinearLayout.LayoutParams params = translations.size() > 3
                    ? new LinearLayout.LayoutParams(-1, DensityUtil.dip2px(171.0f))
                    : new LinearLayout.LayoutParams(-1, -2);
            transChooseList.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //加载目录
    public final void loadCatalog() {
        // Rebuilds every per-book table from BibleReadDao for bibleId. The lists are cleared first
        // so that reloading for another bible does not append to them.
        if (!bookNames.isEmpty()) {
            bookNames.clear();
        }
        chapterCounts.clear();
        chapterVerses.clear();
        List<CatalogBookDto> catalogBooks = new ArrayList<>(readDao.getHomeCatalogDataList(bibleId));
        bibleNameText.setText(readDao.getBibleName(bibleId));
        hasIntroduction = readDao.hasSum(bibleId);
        bibleLanguage = readDao.bibleLanguage(bibleId);
        for (final CatalogBookDto dto : catalogBooks) {
            // With the introduction shown, or no introduction present, the chapter entries are
            // kept as stored, in JSON order.
            if (PersonPre.getIntroVisible() || !hasIntroduction) {
                chapterCounts.add(dto.getChapterCount());
                chapterVerses.add(Arrays.asList(gson.fromJson(dto.getChapters(), CatalogVerseDto[].class)));
            } else {
                // Introduction hidden: the count drops by one and, after sorting by the dto's
                // natural order, a first entry with id 0 is removed. Chapter positions then start
                // at the first entry after it. Example: a stored count of 51 becomes 50.
                chapterCounts.add(dto.getChapterCount() - 1);
                List<CatalogVerseDto> dtos = new ArrayList<>(Arrays.asList(gson.fromJson(dto.getChapters(), CatalogVerseDto[].class)));
                Collections.sort(dtos);
                if (!(dtos.isEmpty()) && dtos.get(0).getId() == 0) {
                    dtos.remove(0);
                }
                chapterVerses.add(dtos);
            }
        }
        // Book names are added after the chapter tables, and the book list is then redrawn with
        // the new names.
        bookNames.addAll(readDao.getAllBookName(bibleId));
        bookAdapter.notifyDataSetChanged();
    }

    //设置目录adapter
    public final void setupAdapters() {
        bookAdapter = new OneBookAdapter();
        bookList.setAdapter(bookAdapter);
        chapterAdapter = new OneChapterAdapter();
        verseAdapter = new OneVerseAdapter();
        chapterList.setAdapter(chapterAdapter);
        // Book divider follows dark mode. showBookPanel sets its height to 0 while the chapter
        // column is open.
        bookList.setDivider(ContextCompat.getDrawable(HomeCatalogOneActivity.this, PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light));
        bookList.setDividerHeight(DensityUtil.dip2px(0.6f));
        verseList.setAdapter(verseAdapter);
        bookAdapter.setNameClickListener(new OnNameClick() {
            @Override
            public void onNameClick(int position) {
                // With chapters hidden, a book tap finishes at chapter 1 with verse -1 (no verse).
                // position % 66 turns any repeated row into its book index.
                if (!PersonPre.getChapterVisible()) {
                    finishWithSelection(position % 66 + 1, 1, -1);
                    return;
                }

                // A different book opens the chapter column. Tapping the open book again returns
                // to the book list.
                if (selectedBook != position % 66) {
                    selectedBook = position % 66;
                    chapterCount = chapterCounts.get(selectedBook);
                    chapterAdapter.notifyDataSetChanged();

                    selectedChapter = -1;
                    // showBookPanel runs before chapterPanelOpen is set, since it does nothing
                    // once the flag is true.
                    showBookPanel();
                    chapterPanelOpen = true;
                    if (verseListOpen) {
                        collapseVerseList();
                        verseListOpen = false;
                    }

                    // Re-attaching the adapter makes the list reread getCount for the new
                    // chapterCount before the jump. Example: 50 chapters and columnCount 10 give
                    // 50000 rows and selection 25000, which is position 0 of its cycle.
                    chapterList.setAdapter(chapterAdapter);
                    chapterList.setSelection((chapterCount >= columnCount ? chapterCount : columnCount) * 500);

                    toggleChapterIcon.setVisibility(View.VISIBLE);
                    testamentChooseText.setVisibility(View.GONE);
                } else {
                    backToBooks();
                }

                bookAdapter.notifyDataSetChanged();
                verseAdapter.notifyDataSetChanged();
            }
        });
        chapterAdapter.setNameClickListener(new OnNameClick() {
            @Override
            public void onNameClick(int position) {
                // Maps the row back into one cycle. Rows at pos >= chapterCount are blank padding
                // and are ignored. Example: 8 chapters, columnCount 10: row 5003 gives 3, a
                // chapter; row 5008 gives 8 and is ignored.
                int pos = position % (chapterCount >= columnCount ? chapterCount : columnCount);
                if (pos >= chapterCount) return;
                if (selectedBook == -1 || pos == -1) return;
                if (multiChooseMode) {
                    // Multi-choose with verses hidden collects whole chapters. The chooser gets
                    // the 1-based book, the chapter id and the chapter's verse count, scrolls to
                    // its last item and the bar is shown.
                    if (!PersonPre.getVersesVisible()) {
                        multiChooseAdapter.updateVerseNum(selectedBook + 1, adjustChapterIndex(pos), chapterVerses.get(selectedBook).get(pos).getVerses());
                        moreChooseList.scrollToPosition(multiChooseAdapter.getData().size() - 1);

                        showMultiChooseBar();
                    } else {
                        // Multi-choose with verses visible: tapping the open chapter closes its
                        // verse list, and tapping another chapter opens that chapter's verses for
                        // picking.
                        if (selectedChapter == pos) {
                            selectedChapter = -1;
                            selectedVerse = -1;
                            verseAdapter.notifyDataSetChanged();

                            collapseVerseList();
                            verseListOpen = false;
                        } else {
                            selectedChapter = pos;
                            selectedVerse = -1;
                            verseCount = chapterVerses.get(selectedBook).get(selectedChapter).getVerses();
                            verseAdapter.notifyDataSetChanged();

                            expandVerseList();
                            verseListOpen = true;
                            verseList.setAdapter(verseAdapter);
                            verseList.setSelection((verseCount >= columnCount ? verseCount : columnCount) * 500);
                        }
                    }
                } else {
                    if (!PersonPre.getVersesVisible()) {
                        // Single choice with verses hidden finishes at this chapter with verse -1.
                        // The chapter id is pos + 1 unless a shown introduction sits at position
                        // 0.
                        finishWithSelection(selectedBook + 1, pos + (hasIntroduction && PersonPre.getIntroVisible() ? 0 : 1), -1);
                        return;
                    }

                    // Tapping the open chapter again closes the verse list; tapping another
                    // chapter switches the verse list to that chapter.
                    if (selectedChapter == pos) {
                        selectedChapter = -1;
                        selectedVerse = -1;
                        hideMultiChooseBarAnimated();
                        collapseVerseList();
                        verseAdapter.notifyDataSetChanged();
                        verseListOpen = false;
                    } else {
                        selectedChapter = pos;
                        selectedVerse = -1;
                        verseCount = chapterVerses.get(selectedBook).get(selectedChapter).getVerses();
                        verseAdapter.notifyDataSetChanged();

                        expandVerseList();
                        verseListOpen = true;
                        verseList.setAdapter(verseAdapter);
                        verseList.setSelection((verseCount >= columnCount ? verseCount : columnCount) * 500);
                    }
                }
                bookAdapter.notifyDataSetChanged();
                chapterAdapter.notifyDataSetChanged();
            }
        });
        verseAdapter.setNameClickListener(new OnNameClick() {
            @Override
            public void onNameClick(int position) {
                // Reduces the row to a verse position the same way the chapter handler does.
                // Padding rows past verseCount are ignored.
                int pos = position % (verseCount >= columnCount ? verseCount : columnCount);

                if (pos >= verseCount) return;
                if (multiChooseMode) {
                    //多选
                    multiChooseAdapter.updateVerseSelection(selectedBook + 1, getAdjustedSelectedChapter(), pos + 1);
                    moreChooseList.scrollToPosition(multiChooseAdapter.getData().size() - 1);

                    if (multiChooseAdapter.isDataEmpty()) {
                        hideMultiChooseBarAnimated();
                    } else {
                        showMultiChooseBar();
                    }
                    bookAdapter.notifyDataSetChanged();
                    chapterAdapter.notifyDataSetChanged();
                    verseAdapter.notifyDataSetChanged();
                } else {
                    // Single choice finishes with the book, chapter id and 1-based verse.
                    // selectedVerse is set first so the tapped row is redrawn highlighted.
                    selectedVerse = pos;
                    verseAdapter.notifyDataSetChanged();
                    finishWithSelection(selectedBook + 1, selectedChapter + (hasIntroduction && PersonPre.getIntroVisible() ? 0 : 1), pos + 1);
                }
            }
        });
        bookList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A row index mod 66 above 38 means the top row is in the second group, which
                // starts at index 39 under the second title row.
                if (firstVisibleItem % 66 > 38) {
                    oldTestament = true;
                    testamentChooseText.setText(getString(R.string.choose_old_t));
                } else {
                    oldTestament = false;
                    testamentChooseText.setText(getString(R.string.choose_new_t));
                }
            }
        });
    }

    /**
     * 点击确定后打开所选章节
     */
    public final void openCatalogCheck() {
        // Serialises the chooser's data to JSON and passes it, with the bible id, to
        // CatalogCheckActivity.
        CatalogCheckActivity.launch(this, gson.toJson(multiChooseAdapter.getData()), bibleId);
    }

    //选择完成返回home并缓存当前的选择章节
    public final void finishWithSelection(int bookId, int chapterId, int verseId) {
        // Returns the book id, chapter id and a one-element verse list (verse -1 when only a
        // chapter was picked). The same ids are saved as JSON so restoreMemoryFoot can reopen this
        // spot later.
        Intent intent = new Intent();
        intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
        intent.putExtra("BIBLE_VIPhome_book_result_id", bookId);
        intent.putExtra("BIBLE_VIPhome_chapter_result_id", chapterId);

        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(verseId);
        intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", ids);

        MemoryFootDto memoryFootDto = new MemoryFootDto();
        memoryFootDto.setBookId(bookId);
        memoryFootDto.setChapterId(chapterId);
        memoryFootDto.setVerseId(ids);
        PersonPre.saveMemoryFootData(gson.toJson(memoryFootDto));

        // Result 2014 marks a switched bible; otherwise RESULT_OK. Both carry the same extras.
        setResult(bibleChanged ? 2014 : RESULT_OK, intent);
        finish();
    }

    //更新多选文案
    public final void updateMultiChooseText() {
        // The label tells whether multi-choose collects verses or whole chapters, based on verse
        // visibility.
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

    //调整章节的下标，因为章节列表没有引言
    public final int adjustChapterIndex(int pos) {
        // Turns a position into a chapter id by adding 1, unless an introduction exists and is
        // shown; then position 0 is the introduction and positions equal ids. Example: position 4
        // is id 5 without a shown introduction and id 4 with one.
        return pos + (hasIntroduction && PersonPre.getIntroVisible() ? 0 : 1);
    }

    //获取真实的章节选择id
    public final int getAdjustedSelectedChapter() {
        // Chapter id of the open chapter. Multi-choose entries are keyed by this id, not by the
        // position.
        return adjustChapterIndex(selectedChapter);
    }

    // Closes the chapter column (or the verse list) and shows the books with nothing chosen.
    // chapterPanelOpen is cleared before collapseVerseList so the collapse takes the full path
    // back to the book list.
    public final void backToBooks() {
        selectedBook = -1;
        selectedChapter = -1;
        if (verseListOpen) {
            chapterPanelOpen = false; //切换到书籍

            collapseVerseList();
            verseListOpen = false;
        } else {
            // collapseChapterPanel needs chapterPanelOpen still true, so the flag is cleared only
            // after the call.
            collapseChapterPanel();
            chapterPanelOpen = false;
        }
        testamentChooseText.setVisibility(View.VISIBLE);
        toggleChapterIcon.setVisibility(View.GONE);
        chapterAdapter.notifyDataSetChanged();
    }

    /**
     * Slides the chapter column from off screen to half the width over 300 ms and moves the title
     * left. The title offset at value v is v − W + titleWidth × (1 − v/W); with W = 1080 and a
     * 200px title it goes from 0 to −540 + 100 = −440.
     */
    public final void showBookPanel() {
        if (chapterPanelOpen) {
            return;
        }
        bookList.setDividerHeight(0);
        catalogText.setText(getString(R.string.book));
        catalogRecordIcon.setVisibility(View.GONE);
        int[] values = new int[]{screenWidth, screenWidth / 2};
        ValueAnimator widthAnimator = ValueAnimator.ofInt(values);
        widthAnimator.setDuration(300);
        widthAnimator.setRepeatCount(0);
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // For a bible whose language equals this literal, the book column also slides left
                // by the same amount, ending at −W/2.
                if (bibleLanguage.equals("עִבְרִית")) {
                    bookContainer.setTranslationX((int) animation.getAnimatedValue() - screenWidth);
                }
                chapterContainer.setTranslationX((int) animation.getAnimatedValue());
                chapterText.setTranslationX((int) animation.getAnimatedValue());
                catalogText.setTranslationX((int) animation.getAnimatedValue() - screenWidth + computeTitleShift((int) animation.getAnimatedValue()));
                bibleChooseLayout.setTranslationX((int) animation.getAnimatedValue() - screenWidth + computeTitleShift((int) animation.getAnimatedValue()));
            }
        });
        widthAnimator.start();
    }

    /**
     * Reverse of showBookPanel: the value runs from W/2 back to W, restoring the title text,
     * record icon and book dividers.
     */
    public final void collapseChapterPanel() {
        if (!chapterPanelOpen) {
            return;
        }

        catalogText.setText(getString(R.string.catalog));
        catalogRecordIcon.setVisibility(View.VISIBLE);
        bookList.setDividerHeight(DensityUtil.dip2px(0.6f));
        int[] values = new int[]{screenWidth / 2, screenWidth};
        ValueAnimator widthAnimator = ValueAnimator.ofInt(values);
        widthAnimator.setDuration(300);
        widthAnimator.setRepeatCount(0);
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (bibleLanguage.equals("עִבְרִית")) {
                    bookContainer.setTranslationX((int) animation.getAnimatedValue() - screenWidth);
                }
                chapterContainer.setTranslationX((int) animation.getAnimatedValue());
                chapterText.setTranslationX((int) animation.getAnimatedValue());
                catalogText.setTranslationX((int) animation.getAnimatedValue() - screenWidth + computeTitleShift((int) animation.getAnimatedValue()));
                bibleChooseLayout.setTranslationX((int) animation.getAnimatedValue() - screenWidth + computeTitleShift((int) animation.getAnimatedValue()));
            }
        });
        widthAnimator.start();
    }

    /**
     * Extra title offset that grows from 0 at v = W to half the title width at v = W/2.
     */
    public final float computeTitleShift(int progressV) {
        return catalogText.getWidth() * (1 - (float) progressV / screenWidth);
    }

    /**
     * From the two-column layout, v goes from W to 2W/3 and the chapter column follows at v/2.
     * With W = 1080, the chapter column moves 540 → 360 and the verse column 1080 → 720, leaving
     * three equal thirds.
     */
    public final void expandVerseList() {
        if (verseListOpen) {
            return;
        }

        catalogRecordIcon.setVisibility(View.GONE);
        int[] values = new int[]{screenWidth, screenWidth * 2 / 3};
        ValueAnimator widthAnimator = ValueAnimator.ofInt(values);
        widthAnimator.setDuration(300);
        widthAnimator.setRepeatCount(0);
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (bibleLanguage.equals("עִבְרִית")) {
                    bookContainer.setTranslationX((int) animation.getAnimatedValue() / 2 - screenWidth);
                }
                chapterContainer.setTranslationX((int) animation.getAnimatedValue() / 2);
                chapterText.setTranslationX((int) animation.getAnimatedValue() / 2);
                verseContainer.setTranslationX((int) animation.getAnimatedValue());
                verseText.setTranslationX((int) animation.getAnimatedValue());
            }
        });
        widthAnimator.start();
    }

    /**
     * Title offset for moves straight between the book-only and three-column layouts. At v = W it
     * is 0; at v = 2W/3 it is −W/2 + titleWidth/2, the same end point computeTitleShift gives at
     * W/2, so the title lands where the two-column layout puts it.
     */
    public final float computeTitleShiftReverse(int progressV) {
        return (progressV - screenWidth) * 3 / 2f - catalogText.getWidth() * ((float) progressV / screenWidth - 1) * 3 / 2f;
    }

    /**
     * Opens the chapter and verse columns together from the book-only layout. The chapter column
     * at 2v − W goes from W to W/3 while the verse column goes from W to 2W/3. Callers set both
     * open flags afterwards.
     */
    public final void showVerseList() {
        bookList.setDividerHeight(0);
        catalogText.setText(getString(R.string.book));
        catalogRecordIcon.setVisibility(View.GONE);
        int[] values = new int[]{screenWidth, screenWidth * 2 / 3};
        ValueAnimator widthAnimator = ValueAnimator.ofInt(values);
        widthAnimator.setDuration(300);
        widthAnimator.setRepeatCount(0);
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                verseContainer.setTranslationX((int) animation.getAnimatedValue());
                verseText.setTranslationX((int) animation.getAnimatedValue());
                if (bibleLanguage.equals("עִבְרִית")) {
                    bookContainer.setTranslationX(((int) animation.getAnimatedValue()) * 2 - screenWidth * 2);
                }

                chapterContainer.setTranslationX(((int) animation.getAnimatedValue()) * 2 - screenWidth);
                chapterText.setTranslationX(((int) animation.getAnimatedValue()) * 2 - screenWidth);

                catalogText.setTranslationX(computeTitleShiftReverse((int) animation.getAnimatedValue()));
                bibleChooseLayout.setTranslationX(computeTitleShiftReverse((int) animation.getAnimatedValue()));
            }
        });
        widthAnimator.start();
    }

    /**
     * Slides the verse column off over 700 ms. If chapterPanelOpen is false, the chapter column
     * leaves too (2v − W, from W/3 to W) and the book-only header returns. Otherwise the chapter
     * column goes back to its two-column spot (v/2, from W/3 to W/2).
     */
    public final void collapseVerseList() {
        if (!verseListOpen) {
            return;
        }

        if (!chapterPanelOpen) {
            catalogText.setText(getString(R.string.catalog));
            catalogRecordIcon.setVisibility(View.VISIBLE);
            bookList.setDividerHeight(DensityUtil.dip2px(0.6f));
        }

        int[] values = new int[]{screenWidth * 2 / 3, screenWidth};
        ValueAnimator widthAnimator = ValueAnimator.ofInt(values);
        widthAnimator.setDuration(700);
        widthAnimator.setRepeatCount(0);
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                verseContainer.setTranslationX((int) animation.getAnimatedValue());
                verseText.setTranslationX((int) animation.getAnimatedValue());
                if (!chapterPanelOpen) {
                    if (bibleLanguage.equals("עִבְרִית")) {
                        bookContainer.setTranslationX(((int) animation.getAnimatedValue()) * 2 - screenWidth - screenWidth);
                    }

                    chapterContainer.setTranslationX(((int) animation.getAnimatedValue()) * 2 - screenWidth);
                    chapterText.setTranslationX(((int) animation.getAnimatedValue()) * 2 - screenWidth);

                    catalogText.setTranslationX(computeTitleShiftReverse((int) animation.getAnimatedValue()));
                    bibleChooseLayout.setTranslationX(computeTitleShiftReverse((int) animation.getAnimatedValue()));
                } else {
                    if (bibleLanguage.equals("עִבְרִית")) {
                        bookContainer.setTranslationX(((int) animation.getAnimatedValue()) / 2 - screenWidth);
                    }

                    chapterContainer.setTranslationX(((int) animation.getAnimatedValue()) / 2);
                    chapterText.setTranslationX(((int) animation.getAnimatedValue()) / 2);
                }
            }
        });
        widthAnimator.start();
    }

    //多选模式，显示多选编辑区
    public final void showMultiChooseBar() {
        // Shows the chooser strip, slides the back button right by a quarter width and fades the
        // confirm text in. The alpha is the animated value over W/4, rising from 0 to 1.
        if (multiBarShown) return;
        moreChooseContainer.setVisibility(View.VISIBLE);
        catalogRecordIcon.setVisibility(View.GONE);
        ValueAnimator widthAnimator = ValueAnimator.ofFloat(0, screenWidth / 4f);
        widthAnimator.setDuration(300);
        widthAnimator.setRepeatCount(0);
        multiBarShown = true;
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                backButton.setTranslationX((float) animation.getAnimatedValue());
                confirmVerseText.setAlpha((float) animation.getAnimatedValue() / (screenWidth / 4));
            }
        });
        widthAnimator.start();
    }

    //隐藏编辑区域
    public final void hideMultiChooseBarAnimated() {
        // Hides only when the chooser is empty, so callers that mean to hide clear it first.
        if (!multiBarShown) return;
        if (!(multiChooseAdapter.isDataEmpty())) {
            return;
        }

        moreChooseContainer.setVisibility(View.GONE);
        ValueAnimator widthAnimator = ValueAnimator.ofFloat(screenWidth / 4f, 0);
        widthAnimator.setDuration(300);
        widthAnimator.setRepeatCount(0);
        multiBarShown = false;
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                backButton.setTranslationX((float) animation.getAnimatedValue());
                confirmVerseText.setAlpha((float) animation.getAnimatedValue() / (screenWidth / 4));
            }
        });
        widthAnimator.start();
    }

    //保存老旧约记录
    @Override
    public void onDestroy() {
        // Saved for initWidget, which reopens the book list at the matching group.
        PersonPre.saveLastReadTestament(oldTestament);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // screenWidth is recomputed before backToBooks so its slide animations use the new width.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = Math.max(dm.heightPixels, dm.widthPixels);
            screenHeight = Math.min(dm.heightPixels, dm.widthPixels);
        } else {
            screenWidth = Math.min(dm.heightPixels, dm.widthPixels);
            screenHeight = Math.max(dm.heightPixels, dm.widthPixels);
        }

        backToBooks();
        bookAdapter.notifyDataSetChanged();
        verseAdapter.notifyDataSetChanged();
        hideMultiChooseBarAnimated();

        // The row count and parked positions are recomputed for the new size after the reset to
        // the book list.
        columnCount = (screenHeight - DensityUtil.dip2px(135)) / DensityUtil.dip2px(50);

        chapterContainer.setTranslationX(screenWidth);
        verseContainer.setTranslationX(screenWidth);
        chapterText.setTranslationX(screenWidth);
        verseText.setTranslationX(screenWidth);
    }

    /**
     * Draws 1000 cycles of 66 rows from the activity's fields rather than from adapter data, so
     * the book list can scroll far in either direction. getCount is fixed at 66000.
     */
    public class OneBookAdapter extends BaseListAdapter<Integer> {

        public OnNameClick nameClickListener;
        public LayoutInflater inflater;

        public OneBookAdapter() {
            mContext = HomeCatalogOneActivity.this;
            inflater = LayoutInflater.from(HomeCatalogOneActivity.this);
        }

        public void setNameClickListener(OnNameClick nameClickListener) {
            this.nameClickListener = nameClickListener;
        }

        @Override
        public int getCount() {
            return 66000;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_one_catalog_book, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Indices 0 and 39 carry a title row (old_t and new_t). Its separator lines show only
            // while the chapter column is closed.
            if (position % 66 == 0 || position % 66 == 39) {
                holder.topTitle.setVisibility(View.VISIBLE);
                if (!chapterPanelOpen) {
                    holder.topShowLine.setVisibility(View.VISIBLE);
                    holder.topBottomLine.setVisibility(View.VISIBLE);
                } else {
                    holder.topShowLine.setVisibility(View.GONE);
                    holder.topBottomLine.setVisibility(View.GONE);
                }
                if (position % 66 == 0) {
                    holder.topTitle.setText(getString(R.string.old_t));
                }
                if (position % 66 == 39) {
                    holder.topTitle.setText(getString(R.string.new_t));
                }
            } else {
                holder.topTitle.setVisibility(View.GONE);
                holder.topShowLine.setVisibility(View.GONE);
                holder.topBottomLine.setVisibility(View.GONE);
            }
            // The label is the 1-based number followed by the name; index 2 shows 3 and then
            // bookNames entry 2.
            holder.bookName.setText(String.format("%s %s", String.valueOf(position % 66 + 1), bookNames.get(position % 66)));
            holder.bookName.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.common_select_color_more_dark : UIUtils.getColorId(mContext, "common_select_color_" + PersonPre.getStyleColor())));
            // While nothing is collected, the row uses the selectable background; with collected
            // entries it gets a plain one.
            if (multiChooseAdapter.isDataEmpty()) {
                holder.bookName.setBackgroundResource(PersonPre.getDark() ? R.drawable.home_one_catalog_select_dark : R.drawable.home_one_catalog_select_light);
            } else {
                holder.bookName.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_bg_light);
            }
            holder.topTitle.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            holder.topShowLine.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.dark_more_color : R.color.annotation_line_light));
            holder.topBottomLine.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.dark_more_color : R.color.annotation_line_light));
            holder.topTitle.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_bg_light);

            if (selectedBook == position % 66) {
                holder.bookName.setSelected(true);
            } else {
                holder.bookName.setSelected(false);
            }

            holder.bookName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards the raw list position; the listener reduces it mod 66.
                    nameClickListener.onNameClick(position);
                }
            });
            return convertView;
        }

        public class ViewHolder {

            @ViewInject(R.id.top_title)
            public TextView topTitle;
            @ViewInject(R.id.book_name)
            public TextView bookName;
            @ViewInject(R.id.top_show_line)
            public View topShowLine;
            @ViewInject(R.id.top_bottom_line)
            public View topBottomLine;

            public ViewHolder(View view) {
                // xUtils injects the annotated child views from the inflated row.
                x.view().inject(this, view);
            }
        }

    }

    /**
     * Repeats max(chapterCount, columnCount) cells 1000 times. Cells past chapterCount stay blank,
     * so a book with few chapters still fills the column.
     */
    public class OneChapterAdapter extends BaseListAdapter<Integer> {

        public LayoutInflater inflater;
        public OnNameClick nameClickListener;

        public OneChapterAdapter() {
            mContext = HomeCatalogOneActivity.this;
            inflater = LayoutInflater.from(HomeCatalogOneActivity.this);
        }

        public void setNameClickListener(OnNameClick nameClickListener) {
            this.nameClickListener = nameClickListener;
        }

        @Override
        public int getCount() {
            return 1000 * (chapterCount >= columnCount ? chapterCount : columnCount);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_one_chapter_verse, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Same position reduction as the click handler, so a drawn cell and its click agree on
            // the chapter.
            int pos = position % (chapterCount >= columnCount ? chapterCount : columnCount);

            holder.chapterTitle.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            holder.chapterTitle.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_bg_light);

            holder.chapterVerseName.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.common_select_color_more_dark : UIUtils.getColorId(mContext, "common_select_color_" + PersonPre.getStyleColor())));
            // In multi-choose with verses visible, the open chapter is marked selected and gets
            // the selectable background only while nothing is collected for it. With verses
            // hidden, a chapter shows as selected when the chooser holds an entry for it.
            if (multiChooseMode) {
                CommonChooseDto chooseDto = multiChooseAdapter.findChooseDto(selectedBook + 1, adjustChapterIndex(pos));
                if (PersonPre.getVersesVisible()) { //节
                    if (selectedChapter == pos) { //在选择的章节中
                        holder.chapterVerseName.setSelected(true);
                        if (chooseDto == null) {
                            holder.chapterVerseName.setBackgroundResource(PersonPre.getDark() ? R.drawable.home_one_catalog_select_dark : R.drawable.home_one_catalog_select_light);
                        } else {
                            holder.chapterVerseName.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_bg_light);
                        }
                    } else {
                        holder.chapterVerseName.setSelected(false);
                        holder.chapterVerseName.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_bg_light);
                    }
                } else {
                    if (chooseDto != null) {
                        holder.chapterVerseName.setSelected(true);
                        holder.chapterVerseName.setBackgroundResource(PersonPre.getDark() ? R.drawable.home_one_catalog_select_dark : R.drawable.home_one_catalog_select_light);
                    } else {
                        holder.chapterVerseName.setSelected(false);
                        holder.chapterVerseName.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_bg_light);
                    }
                }
            } else {
                // Single choice highlights only the open chapter.
                holder.chapterVerseName.setBackgroundResource(PersonPre.getDark() ? R.drawable.home_one_catalog_select_dark : R.drawable.home_one_catalog_select_light);
                if (pos == selectedChapter) {
                    holder.chapterVerseName.setSelected(true);
                } else {
                    holder.chapterVerseName.setSelected(false);
                }
            }

            // Padding cells are blank. With a shown introduction, position 0 reads as the
            // introduction and position n as chapter n; otherwise position n reads as chapter n +
            // 1.
            if (pos >= chapterCount) {
                holder.chapterVerseName.setText("");
            } else {
                if (hasIntroduction && PersonPre.getIntroVisible()) {
                    if (pos == 0) {
                        holder.chapterVerseName.setText(getString(R.string.introduce));
                    } else {
                        holder.chapterVerseName.setText(getString(R.string.chapter_num_text, pos));
                    }
                } else {
                    holder.chapterVerseName.setText(getString(R.string.chapter_num_text, pos + 1));
                }
            }

            holder.chapterTitle.setText(getString(R.string.chapter_number));
            // The column header appears only above position 0 of each cycle.
            if (pos == 0) {
                holder.chapterTitle.setVisibility(View.VISIBLE);
            } else {
                holder.chapterTitle.setVisibility(View.GONE);
            }

            holder.chapterVerseName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nameClickListener.onNameClick(position);
                }
            });

            return convertView;
        }

        public class ViewHolder {

            @ViewInject(R.id.chapter_title)
            public TextView chapterTitle;
            @ViewInject(R.id.chapter_verse_name)
            public TextView chapterVerseName;

            public ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }

    /**
     * Same repeating scheme as the chapter adapter, sized by verseCount for the open chapter.
     */
    public class OneVerseAdapter extends BaseListAdapter<Integer> {

        public LayoutInflater inflater;

        public OnNameClick nameClickListener;

        public OneVerseAdapter() {
            mContext = HomeCatalogOneActivity.this;
            inflater = LayoutInflater.from(HomeCatalogOneActivity.this);
        }

        public void setNameClickListener(OnNameClick nameClickListener) {
            this.nameClickListener = nameClickListener;
        }

        @Override
        public int getCount() {
            return 1000 * (verseCount >= columnCount ? verseCount : columnCount);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_one_chapter_verse, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            int pos = position % (verseCount >= columnCount ? verseCount : columnCount);
            holder.chapterTitle.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            holder.chapterTitle.setBackgroundResource(PersonPre.getDark() ? R.drawable.common_item_back_dark : R.drawable.common_bg_light);

            holder.chapterVerseName.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.common_select_color_more_dark : UIUtils.getColorId(mContext, "common_select_color_" + PersonPre.getStyleColor())));
            holder.chapterVerseName.setBackgroundResource(PersonPre.getDark() ? R.drawable.home_one_catalog_select_dark : R.drawable.home_one_catalog_select_light);
            // Padding cells are blank; real cells show the 1-based verse number.
            if (pos >= verseCount) {
                holder.chapterVerseName.setText("");
            } else {
                holder.chapterVerseName.setText(getString(R.string.verse_text, String.valueOf(pos + 1)));
            }

            if (pos == 0) {
                holder.chapterTitle.setVisibility(View.VISIBLE);
                holder.chapterTitle.setText(getString(R.string.verse_name_text));
            } else {
                holder.chapterTitle.setVisibility(View.GONE);
            }

            // In multi-choose, a verse is selected when the chooser's entry for the current book
            // and chapter id lists its 1-based number. Otherwise only selectedVerse is
            // highlighted.
            if (multiChooseMode) {
                if (!(multiChooseAdapter.isDataEmpty())) {
                    CommonChooseDto commonChooseDto = multiChooseAdapter.findChooseDto(selectedBook + 1, getAdjustedSelectedChapter());
                    if (commonChooseDto != null && commonChooseDto.getVerses() != null && commonChooseDto.getVerses().contains(pos + 1)) {
                        holder.chapterVerseName.setSelected(true);
                    } else {
                        holder.chapterVerseName.setSelected(false);
                    }
                } else {
                    holder.chapterVerseName.setSelected(false);
                }
            } else {
                if (selectedVerse == pos) {
                    holder.chapterVerseName.setSelected(true);
                } else {
                    holder.chapterVerseName.setSelected(false);
                }
            }

            holder.chapterVerseName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nameClickListener.onNameClick(position);
                }
            });
            return convertView;
        }

        public class ViewHolder {

            @ViewInject(R.id.chapter_title)
            public TextView chapterTitle;
            @ViewInject(R.id.chapter_verse_name)
            public TextView chapterVerseName;

            public ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1008:
                // After resource management returns 2009, the translation list is reloaded. If the
                // current bible is no longer listed, the first listed one is shown and its catalog
                // loaded.
                if (resultCode == 2009) {
                    bibleChanged = true;
                    loadTranslations();
                    if (!transAdapter.hasId(bibleId)) {
                        bibleId = transAdapter.getValue(0).getId();
                        multiChooseAdapter.setBibleId(bibleId);
                        loadCatalog();
                    }
                }
                break;
            case 1015:
                // Forwards the returned data unchanged under result 2024 and finishes.
                if (data != null) {
                    setResult(2024, data);
                    finish();
                }
                break;
            case 1063:
                if (data == null) return;
                // For result 1064, the ids are repacked into a new intent, and an empty verse list
                // becomes [-1], the value finishWithSelection uses for no verse. Other results
                // pass the data through with 2014 or RESULT_OK.
                if (resultCode == 1064) {
                    int bookResult = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                    int chapterResult = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                    ArrayList<Integer> verseResults = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                    if (verseResults.isEmpty()) {
                        verseResults.add(-1);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPhome_book_result_id", bookResult);
                    intent.putExtra("BIBLE_VIPhome_chapter_result_id", chapterResult);
                    intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", verseResults);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    setResult(bibleChanged ? 2014 : RESULT_OK, data);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Same result rule as the back button: 2014 only when the bible was switched.
        if (bibleChanged) {
            setResult(2014);
        }
        super.onBackPressed();
    }
}
