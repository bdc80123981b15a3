/*
 * Shows a book, chapter and verse picker for one Bible translation as up to three side-by-side
 * wrapping lists that slide in from the right, and returns the pick to the caller as an activity
 * result or hands a multi-selection to CatalogCheckActivity. initWidget measures the screen and
 * builds the three inner adapters. It then loads per-book chapter and verse counts from
 * BibleReadDao, and may restore the last pick that finishForResult saved. Click listeners set
 * chooseBook, chooseChapter and chooseVerse, change showChapter and showVerse, and call the slide
 * animations, whose early-return guards read those flags. Because of those guards, each guarded
 * flag is changed only after its animation call. Multi-select entries live in moreChooseAdapter,
 * and every list redraws its highlights from that adapter and the choose indices, so each change
 * is followed by notifyDataSetChanged on the affected lists.
 */
package com.calmenia.biblevip.home.catalog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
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
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.MessageEvent;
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

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 单列结构的目录功能
 */
@ContentView(R.layout.activity_home_catalog_single_hand)
public class HomeCatalogSingleHandActivity extends BaseBibleActivity{
        @ViewInject(R.id.chapter_text)
        public TextView chapterText;//章列表顶部文字
        @ViewInject(R.id.book_list)
        public ListView bookList;//书籍列表
        @ViewInject(R.id.book_container)
        public FrameLayout bookContainer;//书籍列表容器
        @ViewInject(R.id.chapter_container)
        public FrameLayout chapterContainer;//章列表容器
        @ViewInject(R.id.catalog_text)
        public TextView catalogText;//目录文字
        @ViewInject(R.id.toggle_chapter)
        public ImageView toggleChapter;//关闭或开启章数字列表的按钮
        @ViewInject(R.id.choose_book_new_old)
        public TextView chooseNewOldText;//旧约新约文字
        @ViewInject(R.id.verse_multiple)
        public LinearLayout verseMultiple;//多项目选区
        @ViewInject(R.id.verse_list)
        public ListView verseList;//经文列表
        @ViewInject(R.id.chapter_list)
        public ListView chapterList;//章数字列表
        @ViewInject(R.id.verse_container)
        public FrameLayout verseContainer;//经文列表层容器
        @ViewInject(R.id.activity_back)
        public View backButton;//返回按钮
        @ViewInject(R.id.confirm_verse_choose)
        public TextView confirmButton;//确认按钮
        @ViewInject(R.id.verse_text)
        public TextView verseText;//经文列表的'经文列表'
        @ViewInject(R.id.verse_multiple_text)
        public TextView verseMultipleText;//经文多选的文字描述
        @ViewInject(R.id.bible_choose)
        public LinearLayout bibleChoose;//翻译选择控件
        @ViewInject(R.id.bible_name)
        public TextView bibleName;//圣经翻译名称文字
        @ViewInject(R.id.more_choose_container)
        public FrameLayout moreChooseContainer;//多选内容容器
        @ViewInject(R.id.more_choose_list)
        public RecyclerView moreChooseList;//多选内容列表
        @ViewInject(R.id.catalog_record)
        public View catalogRecord;//历史目录

        /**
         * Both popups are built once in initPopups and only shown or dismissed afterwards. The
         * icon fields below are views inside functionPopup's layout, so they are null until
         * initPopups has run.
         */
        private PopupWindows functionPopup;//功能选项
        private PopupWindows transPopup;//翻译选择

        private ImageView historyIcon;
        private ImageView chapterVisibleIcon;
        private ImageView verseVisibleIcon;
        private FrameLayout verseVisibleContainer;

        /**
         * Always the longer display side in landscape and the shorter side in portrait. Every
         * slide animation measures from it: a translationX of screenWidth parks a pane just past
         * the right edge, and half or two thirds of it place a pane in the middle or the right
         * third.
         */
        private int screenWidth;//屏幕宽度
        private int screenHeight;

        /**
         * These flags say which panes are on screen. They are read both by the animation guards
         * and by OneBookAdapter, which hides the testament separator lines while the chapter pane
         * is open.
         */
        private boolean showChapter = false;//是否显示章列表
        private boolean showVerse = false;//是否显示经文列表
        /**
         * bookNames is indexed by the position inside the 66-row book cycle. chapterCounts and
         * chapterVerseCounts are indexed by chooseBook, and each inner list by the chapter row
         * index, so all three must be rebuilt together by loadCatalogData.
         */
        private List<String> bookNames = new ArrayList<>();
        private List<Integer> chapterCounts = new ArrayList<>();
        private List<List<CatalogVerseDto>> chapterVerseCounts = new ArrayList<>();

        /**
         * All three are 0-based row indices within one wrap cycle of their list, with -1 meaning
         * nothing is picked. chooseChapter is a row index and not a chapter number; getChapterNum
         * turns it into one, depending on whether an intro row is shown.
         */
        private int chooseBook = -1;//存储已选择的书籍
        private int chooseChapter = -1;//存储已选择的章节
        private int chooseVerse = -1;//存储已选择的经文
        /**
         * The number of rows that fit on screen. Chapter and verse lists shorter than this are
         * padded with blank rows up to this length, so that one wrap cycle always fills the
         * screen.
         */
        private int columnCount;//屏幕上行数

        private Gson gson;
        /**
         * Becomes true once the picked translation differs from the one currently being read.
         * After that, the back paths and finishForResult report result code 2014 instead of
         * RESULT_OK.
         */
        private boolean isNew = false;
        private String language="";
        static public String extraBibleKey = "extraBible";
        static public String confirmBackKey = "confirmBack";
        static public String oldOrNewTypeKey = "odlOrNewType";
        private BibleReadDao bibleReadDao;
        private String bibleId;//选择的翻译
        private boolean returnConfirm;//false时，下一步是跳经文细查页面，true时，直接finish并回传

        /**
         * Lengths of the chapter and verse lists currently shown. The chapter and verse adapters
         * read them in getCount and getView, so they must be set before those adapters are
         * notified or reattached.
         */
        private int verseCount;//经文数量
        private int chapterCount;//章节数量
        private TransChooseAdapter translationAdapter;//翻译Adapter
        private ListView chooseTranslationList;
        private CatalogMultiChooseAdapter moreChooseAdapter;//经文多选列表
        private String tag = toString();

        /**
         * All three launchers start this screen with request code 1034 and put the translation id
         * under extraBibleKey. initWidget reads that id without a null check, so callers must pass
         * one.
         */
        public static void launchWithBible(Activity c, String bibleVipId) {
                Intent intent = new Intent(c, HomeCatalogSingleHandActivity.class);
                intent.putExtra(extraBibleKey, bibleVipId);
                c.startActivityForResult(intent, 1034);
        }

        /**
         * oldOrNewType is read in initWidget: 0 starts the book list at row 0 of its middle block,
         * and any other value starts it at row 39 of that block.
         */
        public static void launchWithBibleAndType(Activity c, String bibleVipId, int oldOrNewType) {
                Intent intent = new Intent(c, HomeCatalogSingleHandActivity.class);
                intent.putExtra(extraBibleKey, bibleVipId);
                intent.putExtra(oldOrNewTypeKey, oldOrNewType);
                c.startActivityForResult(intent, 1034);
        }

        /**
         * 跳转到目录
         *
         * @param returnConfirm 为true时确认后直接回传所选结果
         */
        public static void launchWithBibleAndConfirm(Activity c, String bibleVipId, boolean returnConfirm) {
                // With returnConfirm true, the confirm button finishes at once with the
                // multi-selection as JSON; with false, it opens CatalogCheckActivity instead.
                Intent intent = new Intent(c, HomeCatalogSingleHandActivity.class);
                intent.putExtra(extraBibleKey, bibleVipId);
                intent.putExtra(confirmBackKey, returnConfirm);
                c.startActivityForResult(intent, 1034);
        }

        @Override
        public void initWidget(Bundle savedInstanceState) {
                super.initWidget(savedInstanceState);
                gson = new Gson();
                if (PersonPre.getCatalogFirstIn()) {
                        PersonPre.saveCatalogFirstIn(true);
                }
                // Takes min and max of the two metrics so the result matches the current
                // orientation. For example, a 1080x2340 display in portrait gives screenWidth 1080
                // and screenHeight 2340, and in landscape the two swap.
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
                        screenWidth = Math.max(metrics.heightPixels, metrics.widthPixels);
                        screenHeight = Math.min(metrics.heightPixels, metrics.widthPixels);
                } else {
                        screenWidth = Math.min(metrics.heightPixels, metrics.widthPixels);
                        screenHeight = Math.max(metrics.heightPixels, metrics.widthPixels);
                }

                bibleReadDao = new BibleReadDao();
                bibleId = getIntent().getStringExtra(extraBibleKey);
                returnConfirm = getIntent().getBooleanExtra(confirmBackKey, false);
                testamentType = getIntent().getIntExtra(oldOrNewTypeKey, 0);
                // Opening on a translation other than the one being read counts as a switch from
                // the start, so backing out still reports 2014.
                isNew = !bibleId.equals(PersonPre.getReadingBibleId());

                // Subtracts 135 dp of fixed chrome and divides by a 50 dp row. For example, at 3
                // px per dp and a height of 1920 px: (1920 - 405) / 150 gives 10 after truncation.
                columnCount = (int) ((screenHeight - DensityUtil.dip2px(45 + 90)) / DensityUtil.dip2px(45+5));//计算列数，

                // Parks the chapter and verse panes and their titles just off the right edge. The
                // show animations all start from screenWidth, so they slide in from here.
                chapterContainer.setTranslationX(screenWidth);
                verseContainer.setTranslationX(screenWidth);
                chapterText.setTranslationX(screenWidth);
                verseText.setTranslationX(screenWidth);

                moreChooseList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
                moreChooseAdapter = new CatalogMultiChooseAdapter(moreChooseList);
                moreChooseAdapter.setBibleId(bibleId);
                moreChooseList.setAdapter(moreChooseAdapter);
                // Removing a chip from the horizontal multi-select strip changes the highlights in
                // all three lists, because each adapter reads its selected state from
                // moreChooseAdapter. The strip is hidden only when no entries remain.
                moreChooseAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
                        @Override
                        public void onItemChildClick(ViewGroup parent, View childView, int position) {
                                moreChooseAdapter.removeItem(position);
                                if(moreChooseAdapter.isDataEmpty()){
                                        hideMoreChooseLayout();
                                }
                                verseAdapter.notifyDataSetChanged();
                                chapterAdapter.notifyDataSetChanged();
                                bookAdapter.notifyDataSetChanged();
                        }
                });

                // Order matters: loadCatalogData calls bookAdapter.notifyDataSetChanged, so the
                // adapters must already exist. loadCatalogData also fills chapterCounts and
                // isHasSum, which memoryFootSearch reads further down.
                initListAdapters();
                loadCatalogData();

                // 33000 is 500 × 66, so it lands on row 0 of the 500th book block and leaves about
                // 500 blocks above and below for scrolling both ways. 33039 is row 39 of the same
                // block.
                if (PersonPre.getLastReadTestament()) {
                        bookList.setSelection(33039);
                        chooseNewOldText.setText(getString(R.string.choose_old_t));
                } else {
                        bookList.setSelection(33000);
                        chooseNewOldText.setText(getString(R.string.choose_new_t));
                }
                chooseNewOldText.setVisibility(View.VISIBLE);

                // openMultiple always starts false, so the multi-select switch opens unselected
                // with the plain label.
                verseMultiple.setSelected(openMultiple);
                reloadMultipleName();
                if(!PersonPre.getChapterVisible()){
                        verseMultiple.setVisibility(View.GONE);
                }else{
                        verseMultiple.setVisibility(View.VISIBLE);
                }

                initPopups();
                // Restores the last pick only when the history setting is on and a saved pick
                // exists. memoryFootSearch itself also returns early when chapters are hidden.
                if(PersonPre.getMemoryFoot()&&!TextUtils.isEmpty(PersonPre.getMemoryFootData())){
                        memoryFootSearch();
                }
                // This runs after both memoryFootSearch and the saved-testament block. It
                // therefore decides the book list's starting row, the currentTestamentOld flag and
                // the button text that the screen ends up with.
                if (testamentType == 0) {
                        bookList.setSelection(33000);
                        currentTestamentOld = false;
                        chooseNewOldText.setText(getString(R.string.choose_new_t));
                } else {
                        bookList.setSelection(33039);
                        currentTestamentOld = true;
                        chooseNewOldText.setText(getString(R.string.choose_old_t));
                }
        }

        private boolean currentTestamentOld=false;
        private int testamentType=0;//初次进入选择的新旧约类型

        /**
         * 加载目录数据
         */
        private void loadCatalogData() {
                // Rebuilds every per-translation list from BibleReadDao, so it is called again
                // whenever bibleId changes. The clear calls stop the lists from holding the
                // previous translation's entries.
                if (!bookNames.isEmpty()) {
                        bookNames.clear();
                }
                chapterCounts.clear();
                chapterVerseCounts.clear();

                List<CatalogBookDto> list = new ArrayList<>(bibleReadDao.getHomeCatalogDataList(bibleId));
                bibleName.setText(bibleReadDao.getBibleName(bibleId));
                isHasSum = bibleReadDao.hasSum(bibleId);
                language = bibleReadDao.bibleLanguage(bibleId);
                for (CatalogBookDto dto : list) {

                        // When the translation has an intro but intros are hidden, the intro
                        // chapter is taken out of both the count and the verse list. For example,
                        // a stored count of 51 with ids 0..50 becomes 50, and after sorting, the
                        // entry with id 0 is removed, so index 0 is chapter 1. The entry is
                        // removed only if the first sorted item has id 0.
                        if (!PersonPre.getIntroVisible() && isHasSum) {
                                chapterCounts.add(dto.getChapterCount() - 1);

                                List<CatalogVerseDto> itemList = new ArrayList<>(Arrays.asList(gson.fromJson(dto.getChapters(), CatalogVerseDto[].class)));
                                Collections.sort(itemList);
                                if (!itemList.isEmpty() && itemList.get(0).getId() == 0) {//隐藏导言时去掉导言章
                                        itemList.remove(0);
                                }
                                chapterVerseCounts.add(itemList);
                        } else {
                                chapterCounts.add(dto.getChapterCount());
                                // Arrays.asList gives a fixed-size list; these lists are only read
                                // afterwards.
                                chapterVerseCounts.add(Arrays.asList(gson.fromJson(dto.getChapters(), CatalogVerseDto[].class)));
                        }
                }
                // Book names are added after the counts, and the book list is refreshed once
                // everything for the new translation is in place.
                bookNames.addAll(bibleReadDao.getAllBookName(bibleId));
                bookAdapter.notifyDataSetChanged();
        }

        /**
         * 初始化一些弹出窗口
         */
        private void initPopups() {
                // The settings popup is skinned right after inflation. Its icons are then preset
                // from PersonPre so they match the stored settings.
                functionPopup = new PopupWindows(this);
                functionPopup.setAnimationStyle(R.style.pop_show_animation);
                View view=functionPopup.initPopupWindow(R.layout.pop_catalog_function_set_wd);
                SkinManager.getInstance().injectSkin(view);

                chapterVisibleIcon = view.findViewById(R.id.chapter_visible);
                verseVisibleIcon = view.findViewById(R.id.verse_visible);
                historyIcon = view.findViewById(R.id.choose_history);
                verseVisibleContainer = view.findViewById(R.id.verse_visible_container);

                verseVisibleIcon.setSelected(PersonPre.getVersesVisible());
                chapterVisibleIcon.setSelected(PersonPre.getChapterVisible());
                historyIcon.setSelected(PersonPre.getMemoryFoot());
                // The verse-visibility row is only offered while chapters are visible, matching
                // the rule enforced by verseVisibleIcon's click handler.
                if(!PersonPre.getChapterVisible()){
                        verseVisibleContainer.setVisibility(View.GONE);
                }

                ImageView verseLine = view.findViewById(R.id.verse_line);
                verseLine.setSelected(PersonPre.getReadMode());
                verseLine.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // Line mode turns off at once but turns on only after the dialog
                                // is confirmed. The "note" event is posted after the setting is
                                // saved.
                                if(PersonPre.getReadMode()){
                                        verseLine.setSelected(false);
                                        PersonPre.saveReadMode(false);
                                        EventBus.getDefault().post(new MessageEvent("note"));
                                }else{
                                        DialogHelper.showEasyDialog(mContext, getString(R.string.open_line_notice), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                        verseLine.setSelected(true);
                                                        PersonPre.saveReadMode(true);
                                                        EventBus.getDefault().post(new MessageEvent("note"));
                                                }
                                        });
                                }
                        }
                });

                chapterVisibleIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // Turning chapters off also turns verses off, collapses whatever
                                // panes are open, clears the picks, leaves multi-select and hides
                                // its switch. After this, a book tap finishes at once with chapter
                                // 1.
                                if(PersonPre.getChapterVisible()){
                                        PersonPre.saveChapterVisible(false);
                                        PersonPre.saveVersesVisible(false);

                                        //经文列表显示时
                                        if(showVerse){
                                                chooseBook = -1;
                                                chooseChapter = -1;
                                                bookAdapter.notifyDataSetChanged();
                                                chapterAdapter.notifyDataSetChanged();
                                                showChapter =false;

                                                moreChooseAdapter.clear();
                                                animateCloseVerseLevel();
                                                showVerse =false;
                                        }else if(showChapter){//章节显示状态要去掉选中章节
                                                chooseChapter = -1;
                                                bookAdapter.notifyDataSetChanged();
                                                animateOpenChapterLevel();
                                                showChapter =false;
                                        }
                                        openMultiple = false;
                                        verseMultiple.setSelected(false);

                                        // hideMoreChooseLayout hides the strip only when the
                                        // adapter is empty, so the entries are cleared first.
                                        if(!moreChooseAdapter.isDataEmpty()){
                                                        moreChooseAdapter.clear();
                                                        hideMoreChooseLayout();
                                                bookAdapter.notifyDataSetChanged();
                                                chapterAdapter.notifyDataSetChanged();
                                                verseAdapter.notifyDataSetChanged();
                                        }

                                        chapterVisibleIcon.setSelected(false);
                                        verseVisibleIcon.setSelected(false);
                                        verseMultiple.setVisibility(View.GONE);
                                        verseVisibleContainer.setVisibility(View.GONE);
                                }else{
                                        // Turning chapters back on leaves the verse setting off;
                                        // the user must enable verses separately from the row that
                                        // becomes visible here.
                                        PersonPre.saveChapterVisible(true);
                                        verseVisibleContainer.setVisibility(View.VISIBLE);
                                        chapterVisibleIcon.setSelected(true);
                                        verseMultiple.setVisibility(View.VISIBLE);
                                }
                        }
                });

                verseVisibleIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                if(PersonPre.getVersesVisible()){
                                        PersonPre.saveVersesVisible(false);

                                        //经文列表显示时
                                        if(showVerse){
                                                chooseChapter = -1;
                                                chapterAdapter.notifyDataSetChanged();
                                                animateCloseVerseLevel();
                                                showVerse =false;
                                        }
                                        if(!moreChooseAdapter.isDataEmpty()){
                                                moreChooseAdapter.clear();
                                                chapterAdapter.notifyDataSetChanged();
                                                hideMoreChooseLayout();
                                        }
                                        verseVisibleIcon.setSelected(false);
                                }else{
                                        // Verses cannot be enabled while chapters are hidden. The
                                        // early return also skips reloadMultipleName and leaves
                                        // the icon unselected.
                                        if(!PersonPre.getChapterVisible()) return;
                                        PersonPre.saveVersesVisible(true);

                                        // Pending multi-select entries are dropped whenever the
                                        // verse setting changes. The chapter adapter reads those
                                        // entries under different rules depending on this setting.
                                        if(!moreChooseAdapter.isDataEmpty()){
                                                moreChooseAdapter.clear();
                                                chapterAdapter.notifyDataSetChanged();
                                        hideMoreChooseLayout();
                                        }
                                        verseVisibleIcon.setSelected(true);
                                        verseMultiple.setVisibility(View.VISIBLE);
                                }
                                reloadMultipleName();
                        }
                });

                // Toggles only the stored setting; initWidget reads it on the next launch to
                // decide whether to restore the last pick.
                historyIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                if(PersonPre.getMemoryFoot()){
                                        PersonPre.saveMemoryFoot(false);
                                        historyIcon.setSelected(false);
                                }else{
                                        PersonPre.saveMemoryFoot(true);
                                        historyIcon.setSelected(true);
                                }
                        }
                });

                // Marks the vertical style as the current one. The other two style rows save a
                // different catalog style and close this screen.
                view.findViewById(R.id.ver_style_choose).setSelected(true);
                view.findViewById(R.id.ver_select).setVisibility(View.VISIBLE);
                // Saves catalog style 2 and finishes with result 2007. The translation id is added
                // only when it differs from the one being read, so the caller can switch to it.
                view.findViewById(R.id.hor_style_choose).setOnClickListener(new View.OnClickListener() {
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
                view.findViewById(R.id.tradition_style_choose).setOnClickListener(new View.OnClickListener() {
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
                view.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                functionPopup.dismiss();
                        }
                });

                transPopup = new PopupWindows(this);
                view=transPopup.initPopupWindow(R.layout.pop_trans_choose);
                SkinManager.getInstance().injectSkin(view);

                // Opens resource management with request code 1008. Its 2009 result is handled in
                // onActivityResult, which reloads this translation list.
                TextView moreTrans=view.findViewById(R.id.add_bible);
                moreTrans.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                ResourceManageActivity.launchForResult(mContext, false, 0, 1008);
                        }
                });
                moreTrans.setText(R.string.more_translations_book);
                view.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                transPopup.dismiss();
                        }
                });

                chooseTranslationList = view.findViewById(R.id.trans_choose_list);
                // Picks the divider drawable by dark mode once, at build time, like the book list
                // does.
                chooseTranslationList.setDivider(ContextCompat.getDrawable(this,
                        (PersonPre.getDark())?R.drawable.line_color_dark:R.drawable.line_color_light));
                chooseTranslationList.setDividerHeight(DensityUtil.dip2px(0.4f));
                translationAdapter = new TransChooseAdapter(this);
                chooseTranslationList.setAdapter(translationAdapter);
                translationAdapter.setSelectedId(bibleId);
                chooseTranslationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The order of steps matters: bibleId and the strip's id are
                                // updated before loadCatalogData, because that call reads bibleId
                                // to rebuild all lists.
                                bibleId = translationAdapter.getValue(position).getId();
                                moreChooseAdapter.setBibleId(bibleId);
                                translationAdapter.setSelectedId(bibleId);
                                // isNew is only ever set to true here, so picking the reading
                                // translation again after another one still reports a switch.
                                if (!bibleId.equals(PersonPre.getReadingBibleId())) {
                                        isNew = true;
                                        new FirebaseUtils(mContext).doLogEvent("event_catalog_bible");
                                }
                                loadCatalogData();//重新更新界面数据
                                transPopup.dismiss();
                                // Entries made under the previous translation are dropped after
                                // the reload, and all lists are redrawn without their highlights.
                                if(!moreChooseAdapter.isDataEmpty()){
                                        moreChooseAdapter.clear();
                                hideMoreChooseLayout();
                                        bookAdapter.notifyDataSetChanged();
                                        chapterAdapter.notifyDataSetChanged();
                                        verseAdapter.notifyDataSetChanged();
                                }
                        }
                });
                loadTranslations();
        }

        //还原上次记录
        private void memoryFootSearch(){
                // Restores the pick saved by finishForResult. It needs chapterCounts,
                // chapterVerseCounts and isHasSum from loadCatalogData, and returns when the saved
                // chapter is an intro that this translation lacks.
                if(!PersonPre.getChapterVisible()) return;
                try {
                        MemoryFootDto memoryFootDto = gson.fromJson(PersonPre.getMemoryFootData(), MemoryFootDto.class);
                        if(!bibleReadDao.hasSum(bibleId)&&memoryFootDto.getChapterId()==0){ //没导言却定位到导言时
                                return;
                        }
                        // The saved book id is 1-based, so book 1 becomes chooseBook 0.
                        chooseBook = memoryFootDto.getBookId() - 1;
                        chapterCount = chapterCounts.get(chooseBook);
                        toggleChapter.setVisibility(View.VISIBLE);
                        chooseNewOldText.setVisibility(View.GONE);

                        // With verses hidden, only the chapter pane is opened, with no chapter
                        // selected. The chapter list jumps to the start of a middle wrap cycle.
                        if(!PersonPre.getVersesVisible()){//章节显示状态要去掉选中章节
                                chooseChapter = -1;
                                chapterAdapter.notifyDataSetChanged();
                                chapterList.setAdapter(chapterAdapter);
                                // Jumps to cycle 500 of 1000. For example, 50 chapters and
                                // columnCount 10 give a cycle of 50, so the row is 25000; 4
                                // chapters with columnCount 10 pad the cycle to 10, so the row is
                                // 5000.
                                chapterList.setSelection(chapterCount>=columnCount?chapterCount*500:columnCount*500);
                                animateShowBookLevel();
                                showChapter =true;
                                //章节和经文都打开了，则关闭
                                if (showVerse) {
                                        animateCloseVerseLevel();
                                        showVerse = false;
                                }
                        }else{//进入经文显示状态
                                // animateShowVerseLevel has no guard and slides in the chapter and
                                // verse panes together. Both flags are set afterwards to match.
                                animateShowVerseLevel();
                                showChapter =true;
                                showVerse = true;

                                // Converts the saved chapter number to an index. With an intro shown
                                // the number is used unchanged; without one, or with it hidden,
                                // chapter 1 becomes index 0.
                                chooseChapter = memoryFootDto.getChapterId()-(isHasSum&&PersonPre.getIntroVisible()?0:1);
                                // The first saved verse id is 1-based, so verse 1 becomes index 0.
                                // The verse list then jumps to that row inside cycle 500; for
                                // example, 30 verses and verse 7 give row 15006.
                                chooseVerse = memoryFootDto.getVerseId().get(0)-1;
                                verseCount= chapterVerseCounts.get(chooseBook).get(chooseChapter).getVerses();
                                verseAdapter.notifyDataSetChanged();

                                bookAdapter.notifyDataSetChanged();
                                chapterAdapter.notifyDataSetChanged();
                                chapterList.setAdapter(chapterAdapter);
                                verseList.setAdapter(verseAdapter);
                                verseList.setSelection(verseCount>=columnCount?verseCount*500+chooseVerse:columnCount*500+chooseVerse);
                        }
                }catch (Exception e){
                        e.printStackTrace();
                }
        }

        /**
         * More than three translations cap the list at three 57 dp rows so the popup scrolls;
         * three or fewer wrap their content.
         */
        private void loadTranslations() {
                try {
                        BibleTranslateDataTools bibleTools = new BibleTranslateDataTools();
                        List<BibleV2ItemDto> list = bibleTools.getTranslationBibles();
                        translationAdapter.setList(list);
                        LinearLayout.LayoutParams layoutParams;
                        if (list.size() > 3) {
                                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(57*3));
                        } else {
                                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        }
                        chooseTranslationList.setLayoutParams(layoutParams);
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        /**
         * One xUtils click handler serves the eight view ids listed, dispatching on the clicked
         * view's id.
         */
        @Event(value = {R.id.toggle_chapter, R.id.activity_back, R.id.choose_book_new_old,
                R.id.confirm_verse_choose, R.id.more_function, R.id.bible_choose, R.id.verse_multiple,R.id.catalog_record})
        private void onClick(View v) {
                switch (v.getId()) {
                        case R.id.bible_choose://切换翻译版本
                                transPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                                break;
                        case R.id.verse_multiple:
                                // Turning multi-select off drops every pending entry and redraws
                                // all lists. Turning it on only changes the switch state and its
                                // label.
                                openMultiple =!openMultiple;
                                if(openMultiple){
                                        verseMultiple.setSelected(true);
                                }else{
                                        verseMultiple.setSelected(false);
                                        if(!moreChooseAdapter.isDataEmpty()){
                                                moreChooseAdapter.clear();
                                                hideMoreChooseLayout();
                                                bookAdapter.notifyDataSetChanged();
                                                chapterAdapter.notifyDataSetChanged();
                                                verseAdapter.notifyDataSetChanged();
                                        }
                                }
                                reloadMultipleName();
                                break;
                        case R.id.activity_back:
                                // Backing out after a translation switch reports 2014 without
                                // extras; otherwise no result is set here.
                                if (isNew) {//切换翻译版本
                                        setResult(2014);
                                }
                                this.finish();
                                break;
                        case R.id.confirm_verse_choose:
                                toConfirmChoose();
                                break;
                        case R.id.more_function://更多
                                functionPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                                new FirebaseUtils(mContext).doLogEvent("event_catalog_set");
                                break;
                        case R.id.choose_book_new_old:
                                // Jumps between row 0 and row 39 of the middle block and flips the
                                // label. The scroll listener then keeps the flag in step as the
                                // user scrolls.
                                if (currentTestamentOld) {
                                        bookList.setSelection(33000);
                                        currentTestamentOld = false;
                                        chooseNewOldText.setText(getString(R.string.choose_new_t));
                                } else {
                                        bookList.setSelection(33039);
                                        currentTestamentOld = true;
                                        chooseNewOldText.setText(getString(R.string.choose_old_t));
                                }
                                break;
                        case R.id.toggle_chapter:
                                // Closes all picking. If the verse pane is open, both panes slide
                                // off together, because showChapter is cleared before
                                // animateCloseVerseLevel; otherwise only the chapter pane closes.
                                chooseBook = -1;
                                chooseChapter = -1;
                                bookAdapter.notifyDataSetChanged();
                                chapterAdapter.notifyDataSetChanged();
                                verseAdapter.notifyDataSetChanged();

                                if (showVerse) {
                                        showChapter = false;
                                        animateCloseVerseLevel();
                                        showVerse = false;
                                } else {
                                        animateOpenChapterLevel();
                                        showChapter = false;
                                }
                                // Multi-select entries are not cleared here, so the strip stays
                                // visible while it still holds any.
                                hideMoreChooseLayout();
                                chooseNewOldText.setVisibility(View.VISIBLE);
                                toggleChapter.setVisibility(View.GONE);
                                break;
                        case R.id.catalog_record://历史目录
                                ReadRecordLabelActivity.launch(this,false);
                                new FirebaseUtils(mContext).doLogEvent("event_catalog_history");
                                break;
                }
        }

        /**
         * Controls whether chapter and verse taps add to moreChooseAdapter instead of finishing
         * with a single pick.
         */
        private boolean openMultiple=false;//是否开启了多选功能

        //翻译是否含有导言
        private boolean isHasSum=false;

        /**
         * 计算目录中标题横向滑动需要改变的长度
         */
        private float computeBookTitleTranslation(int offsetX){
                // Moves the title from 0 at offsetX = W to -W/2 + w/2 at offsetX = 2W/3, where w
                // is the title width. For example, W = 1080 and w = 200 give -440, the same end
                // point that the book-level slide reaches at W/2.
                float translationX = (offsetX-screenWidth) * 3f / 2
                        - catalogText.getWidth() * ( offsetX / (float)screenWidth  - 1) * 3f / 2;
                return translationX;
        }

        /**
         * 计算目录中标题横向滑动需要改变的长度
         */
        private float computeCatalogTitleOffset(int offsetX){
                // Grows from 0 to w as offsetX falls from W to 0. For example, W = 1080, w = 200
                // and offsetX = 540 give 100.
                float translationX = catalogText.getWidth() * (1 - offsetX/(float)screenWidth);
                return translationX;
        }

        private OneBookAdapter bookAdapter;
        private OneChapterAdapter chapterAdapter;
        private OneVerseAdapter verseAdapter;

        /**
         * 加载列表Adapter
         */
        private void initListAdapters(){
                // Creates all three adapters and hooks up their click listeners. Each adapter
                // passes the raw, unwrapped row position, and each listener reduces it modulo its
                // cycle length.
                bookAdapter = new OneBookAdapter();
                bookList.setAdapter(bookAdapter);
                chapterAdapter = new OneChapterAdapter();
                verseAdapter = new OneVerseAdapter();
                chapterList.setAdapter(chapterAdapter);

                bookList.setDivider(ContextCompat.getDrawable(this,
                        (PersonPre.getDark())?R.drawable.line_color_dark:R.drawable.line_color_light));
                bookList.setDividerHeight(DensityUtil.dip2px(0.6f));

                verseList.setAdapter(verseAdapter);
                bookAdapter.setNameClickListener(new OnNameClick() {
                        @Override
                        public void onNameClick(int position) {
                                // With chapters hidden, a book tap finishes at once with chapter 1
                                // and no verse, passed as -1.
                                if(!PersonPre.getChapterVisible()){//收起章节，直接返回
                                        finishForResult(position%66+1,1,-1);
                                        return;
                                }

                                // Tapping the selected book again closes the panes, the same way
                                // the toggle button does.
                                if (chooseBook == position % 66) {
                                        chooseBook = -1;
                                        chooseChapter = -1;
                                        if (showVerse) {
                                                showChapter = false;
                                                        animateCloseVerseLevel();
                                                showVerse = false;
                                        } else {
                                                animateOpenChapterLevel();
                                                showChapter = false;
                                        }
                                        chooseNewOldText.setVisibility(View.VISIBLE);
                                        toggleChapter.setVisibility(View.GONE);
                                        chapterAdapter.notifyDataSetChanged();
                                } else {
                                        // A different book opens the chapter pane. chapterCount is
                                        // set before the chapter list is reattached, because
                                        // getCount reads it. An open verse pane is closed back to
                                        // the chapter-only layout.
                                        chooseBook = position % 66;
                                        chapterCount = chapterCounts.get(chooseBook);
                                        chapterAdapter.notifyDataSetChanged();
                                        chooseChapter = -1;
                                        animateShowBookLevel();
                                        showChapter = true;
                                        if (showVerse) {
                                                animateCloseVerseLevel();
                                                showVerse = false;
                                        }
                                        chapterList.setAdapter(chapterAdapter);
                                        // setSelection jumps to the start of cycle 500, as in
                                        // memoryFootSearch.
                                        chapterList.setSelection(chapterCount>=columnCount?chapterCount*500:columnCount*500);

                                        toggleChapter.setVisibility(View.VISIBLE);
                                        chooseNewOldText.setVisibility(View.GONE);
                                }
                                bookAdapter.notifyDataSetChanged();
                                verseAdapter.notifyDataSetChanged();
                        }
                });
                chapterAdapter.setNameClickListener(new OnNameClick() {
                        @Override
                        public void onNameClick(int position) {
                                int mPosition;
                                // Wraps the raw row into the cycle length max(chapterCount,
                                // columnCount) and ignores padding rows. For example, 4 chapters
                                // with columnCount 10 give row 5007 → 7, which is ignored, and row
                                // 5003 → chapter index 3.
                                mPosition = position % (chapterCount>=columnCount?chapterCount:columnCount);
                                if (mPosition >= chapterCount) {
                                        return;
                                }
                                if (chooseBook == -1 || mPosition == -1) {
                                        return;
                                }

                                if (openMultiple) {
                                        if(!PersonPre.getVersesVisible()){
                                                // With verses hidden, multi-select works per
                                                // chapter: the book number, the chapter number and
                                                // the chapter's verse count go to the strip. The
                                                // strip then scrolls to its last entry.
                                                moreChooseAdapter.updateVerseNum(chooseBook+1,getChapterNum(mPosition), chapterVerseCounts.get(chooseBook).get(mPosition).getVerses());
                                                moreChooseList.scrollToPosition(moreChooseAdapter.getData().size()-1);
                                                showMoreChooseLayout();
                                        }else{
                                                // With verses visible, a tap in multi-select mode
                                                // only opens or closes that chapter's verse pane;
                                                // the verses themselves are picked in the verse
                                                // list.
                                                if (chooseChapter == mPosition) {
                                                        chooseChapter = -1;
                                                        chooseVerse = -1;
                                                        verseAdapter.notifyDataSetChanged();
                                                        animateCloseVerseLevel();
                                                        showVerse = false;
                                                } else {
                                                        chooseChapter = mPosition;
                                                        chooseVerse = -1;
                                                        verseCount = chapterVerseCounts.get(chooseBook).get(chooseChapter).getVerses();
                                                        verseAdapter.notifyDataSetChanged();
                                                        animateShowChapterLevel();
                                                        showVerse = true;
                                                        verseList.setAdapter(verseAdapter);
                                                        verseList.setSelection(verseCount>=columnCount?verseCount*500:columnCount*500);
                                                }
                                        }
                                } else {
                                        // With verses hidden, a single tap finishes with the
                                        // chapter and verse -1.
                                        if(!PersonPre.getVersesVisible()){
                                                finishForResult(chooseBook+1,getChapterNum(mPosition),-1);
                                                return;
                                        }
                                        // Tapping the open chapter again closes the verse pane and
                                        // clears the chapter and verse picks.
                                        if (chooseChapter == mPosition) {
                                                chooseChapter = -1;
                                                chooseVerse = -1;
                                                hideMoreChooseLayout();
                                                animateCloseVerseLevel();
                                                verseAdapter.notifyDataSetChanged();
                                                showVerse = false;
                                        } else {
                                                // verseCount must be set before the verse list is
                                                // reattached so getCount returns the new cycle
                                                // length.
                                                chooseChapter = mPosition;
                                                chooseVerse = -1;
                                                verseCount = chapterVerseCounts.get(chooseBook).get(chooseChapter).getVerses();
                                                verseAdapter.notifyDataSetChanged();
                                                animateShowChapterLevel();
                                                showVerse = true;
                                                verseList.setAdapter(verseAdapter);
                                                verseList.setSelection(verseCount>=columnCount?verseCount*500:columnCount*500);
                                        }
                                }
                                bookAdapter.notifyDataSetChanged();
                                chapterAdapter.notifyDataSetChanged();
                        }
                });
                verseAdapter.setNameClickListener(new OnNameClick() {
                        @Override
                        public void onNameClick(int position) {
                                // Wraps the raw row into the cycle length max(verseCount,
                                // columnCount) and ignores padding rows, as in the chapter
                                // listener.
                                int mPosition = position % (verseCount>=columnCount?verseCount:columnCount);
                                if (mPosition >= verseCount) {
                                        return;
                                }
                                if (openMultiple) {
                                        // Passes the 1-based verse number to the strip. Since the
                                        // strip may become empty or non-empty, the layout is shown
                                        // or hidden to match.
                                        moreChooseAdapter.updateVerseSelection(chooseBook+1,getChapterNum(chooseChapter),mPosition+1);
                                        moreChooseList.scrollToPosition(moreChooseAdapter.getData().size()-1);
                                        if(moreChooseAdapter.isDataEmpty()){
                                                hideMoreChooseLayout();
                                        }else{
                                                showMoreChooseLayout();
                                        }
                                        bookAdapter.notifyDataSetChanged();
                                        chapterAdapter.notifyDataSetChanged();
                                        verseAdapter.notifyDataSetChanged();
                                } else {
                                        chooseVerse = mPosition;

                                        verseAdapter.notifyDataSetChanged();

                                        // Converts the chapter index with the same rule as
                                        // getChapterNum and the verse index to a 1-based verse
                                        // number. For example, with no intro, index 2 and row 4
                                        // give chapter 3 and verse 5.
                                        finishForResult(chooseBook+1,chooseChapter+(isHasSum&&PersonPre.getIntroVisible()?0:1),mPosition+1);
                                }
                        }
                });

                bookList.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem,
                                             int visibleItemCount, int totalItemCount) {

                                // Rows 39 to 65 of a block set the flag and show the choose_old_t
                                // label. Rows 0 to 38 clear it and show choose_new_t, so the
                                // button always offers the other section.
                                if (firstVisibleItem % 66 > 38) {
                                        currentTestamentOld = true;
                                        chooseNewOldText.setText(getString(R.string.choose_old_t));
                                } else {
                                        currentTestamentOld = false;
                                        chooseNewOldText.setText(getString(R.string.choose_new_t));
                                }
                        }

                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                        }
                });
        }

        /**
         * 点击了确定或下一步按钮，校对或返回信息
         */
        private void toConfirmChoose() {
                // The whole multi-selection is sent as one JSON string under the result-list key.
                List<CommonChooseDto> result=moreChooseAdapter.getData();
                String json=gson.toJson(result);
                if (returnConfirm) {
                        Intent intent = new Intent();
                        intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                        intent.putExtra("BIBLE_VIPhome_book_result_list", json);
                        setResult(RESULT_OK, intent);
                        finish();
                } else {
                        CatalogCheckActivity.launch(this,json, bibleId);
                }
        }

        /**
         * 回传所选的书卷、章、节并结束
         */
        private void finishForResult(int book,int zj,int vs) {
                // Every single-pick exit goes through here. vs = -1 marks a pick that has no
                // verse; the caller receives it as a one-element list.
                Intent intent = new Intent();
                intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                intent.putExtra("BIBLE_VIPhome_book_result_id", book);
                intent.putExtra("BIBLE_VIPhome_chapter_result_id", zj);
                ArrayList<Integer> vsArray=new ArrayList<>();
                vsArray.add(vs);
                intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", vsArray);

                // Saves the same book, chapter and verse list as JSON; memoryFootSearch reads it
                // back on the next launch.
                MemoryFootDto memoryFootDto=new MemoryFootDto();
                memoryFootDto.setBookId(book);
                memoryFootDto.setChapterId(zj);
                memoryFootDto.setVerseId(vsArray);
                PersonPre.saveMemoryFootData(gson.toJson(memoryFootDto));

                // Uses 2014 after a translation switch, otherwise RESULT_OK. The intent carries
                // the translation id either way.
                setResult(isNew ? 2014 : RESULT_OK, intent);
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                // The analytics style is "2" for a pick that has no verse and "1" for a verse
                // pick, matching the rule used for the 1064 result in onActivityResult.
                firebaseUtils.getBundle().putString("style", (vs==-1)?"2":"1");
                firebaseUtils.doLogEvent("event_catalog_cs");
                finish();
        }

        /**
         * 重置多选文字
         */
        private void reloadMultipleName(){
                // The label tells which kind of multi-select is active: verses when the verse pane
                // is enabled, chapters when it is not, or the plain label when multi-select is
                // off.
                if(openMultiple){
                        if(PersonPre.getVersesVisible()){
                                verseMultipleText.setText(getString(R.string.verse_more_choose));
                        }else{
                                verseMultipleText.setText(getString(R.string.chapter_more_choose));
                        }
                }else{
                        verseMultipleText.setText(getString(R.string.multiple));
                }
        }

        /**
         * 书籍显示层级
         */
        private void animateShowBookLevel() {
                // Must be called while showChapter is still false; the caller sets it to true
                // afterwards. Otherwise the slide is skipped.
                if (showChapter)
                        return;
                bookList.setDividerHeight(0);
                catalogText.setText(getString(R.string.book));
                catalogRecord.setVisibility(View.GONE);
                // Slides the chapter pane from W to W/2 over 300 ms. For example, with W = 1080,
                // from 1080 to 540, so it covers the right half.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(screenWidth, (screenWidth) / 2);
                valueAnimator.setDuration(300);
                valueAnimator.setRepeatCount(0);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                                // When language equals the fixed string compared here, the book
                                // list also slides left by the same distance, to -W/2. The same
                                // check repeats in every slide below.
                                if(language.equals("\u05e2\u05b4\u05d1\u05b0\u05e8\u05b4\u05d9\u05ea")){//希伯来文时书籍列表也随之平移
                                bookContainer.setTranslationX((int) animation.getAnimatedValue() - screenWidth);
                                }
                                chapterContainer.setTranslationX((int) animation.getAnimatedValue());
                                chapterText.setTranslationX((int) animation.getAnimatedValue());
                                catalogText.setTranslationX((int) animation.getAnimatedValue() - screenWidth + computeCatalogTitleOffset((Integer) animation.getAnimatedValue()));
                                bibleChoose.setTranslationX((int) animation.getAnimatedValue() - screenWidth + computeCatalogTitleOffset((Integer) animation.getAnimatedValue()));
                        }
                });
                valueAnimator.start();
        }

        /**
         * 展示经文列表
         */
        private void animateShowVerseLevel() {
                // Unlike the other show animations, this one has no guard. It is only called from
                // memoryFootSearch, where neither pane is yet on screen.
                bookList.setDividerHeight(0);
                catalogText.setText(getString(R.string.book));
                catalogRecord.setVisibility(View.GONE);
                // The value goes from W to 2W/3. The verse pane follows it, and the chapter pane
                // moves at twice the speed via 2v - W. For example, with W = 1080 the chapter pane
                // goes from 1080 to 360 and the verse pane from 1080 to 720, giving thirds.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(screenWidth, screenWidth * 2 / 3);
                valueAnimator.setDuration(300);
                valueAnimator.setRepeatCount(0);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                                verseContainer.setTranslationX((int) animation.getAnimatedValue());
                                verseText.setTranslationX((int) animation.getAnimatedValue());
                                if(language.equals("\u05e2\u05b4\u05d1\u05b0\u05e8\u05b4\u05d9\u05ea")){//希伯来文时书籍列表也随之平移
                                bookContainer.setTranslationX((int) animation.getAnimatedValue()*2 - screenWidth*2);
                                }
                                chapterContainer.setTranslationX((int) animation.getAnimatedValue()*2 - screenWidth);
                                chapterText.setTranslationX((int) animation.getAnimatedValue()*2 - screenWidth);
                                catalogText.setTranslationX( computeBookTitleTranslation((Integer) animation.getAnimatedValue()));
                                bibleChoose.setTranslationX(computeBookTitleTranslation((Integer) animation.getAnimatedValue()));
                        }
                });

                valueAnimator.start();
        }

        /**
         * 经文列表显示出来了，章列表一直就是显示出来的
         */
        private void animateShowChapterLevel() {
                // Returns when the verse pane is already open; the caller sets showVerse to true
                // afterwards.
                if(showVerse){
                        return;
                }

                catalogRecord.setVisibility(View.GONE);
                ValueAnimator valueAnimator = ValueAnimator.ofInt(screenWidth, screenWidth * 2 / 3);
                valueAnimator.setDuration(300);
                valueAnimator.setRepeatCount(0);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                                if(language.equals("\u05e2\u05b4\u05d1\u05b0\u05e8\u05b4\u05d9\u05ea")){//希伯来文时书籍列表也随之平移
                                bookContainer.setTranslationX((int) animation.getAnimatedValue()/2 - screenWidth);
                                }
                                // The chapter pane follows v/2, so it moves from W/2 to W/3 while
                                // the verse pane comes in from W to 2W/3. For example, with W =
                                // 1080 these are 540 → 360 and 1080 → 720.
                                chapterContainer.setTranslationX((int) animation.getAnimatedValue() /2);
                                chapterText.setTranslationX((int) animation.getAnimatedValue() /2);

                                verseContainer.setTranslationX((int) animation.getAnimatedValue());
                                verseText.setTranslationX((int) animation.getAnimatedValue());
                        }
                });
                valueAnimator.start();
        }

        /**
         * 章节显示层级
         */
        private void animateOpenChapterLevel() {

                // Returns unless the chapter pane is open. The value runs from W/2 back to W, the
                // reverse of animateShowBookLevel.
                if(!showChapter) {
                        return;
                }

                catalogText.setText(getString(R.string.catalog));
                catalogRecord.setVisibility(View.VISIBLE);
                bookList.setDividerHeight(DensityUtil.dip2px(0.6f));
                ValueAnimator valueAnimator = ValueAnimator.ofInt(screenWidth / 2, screenWidth);
                valueAnimator.setDuration(300);
                valueAnimator.setRepeatCount(0);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                                if(language.equals("\u05e2\u05b4\u05d1\u05b0\u05e8\u05b4\u05d9\u05ea")){//希伯来文时书籍列表也随之平移
                                bookContainer.setTranslationX((int) animation.getAnimatedValue() - screenWidth);
                                }
                                chapterContainer.setTranslationX((int) animation.getAnimatedValue());
                                chapterText.setTranslationX((int) animation.getAnimatedValue());
                                catalogText.setTranslationX((int) animation.getAnimatedValue() - screenWidth +computeCatalogTitleOffset((Integer) animation.getAnimatedValue()));
                                bibleChoose.setTranslationX((int) animation.getAnimatedValue() - screenWidth +computeCatalogTitleOffset((Integer) animation.getAnimatedValue()));
                        }
                });

                valueAnimator.start();
        }

        /**
         * 将经文列表关闭了，章列表一直都是显示状态
         */
        private void animateCloseVerseLevel(){
                // Returns unless the verse pane is open, so callers clear showVerse only after
                // calling it.
                if(!showVerse){
                        return;
                }
                // showChapter false means the caller is closing everything, so the book-level
                // title, history button and dividers come back now.
                if(!showChapter){
                        catalogText.setText(getString(R.string.catalog));
                        catalogRecord.setVisibility(View.VISIBLE);
                        bookList.setDividerHeight(DensityUtil.dip2px(0.6f));
                }
                ValueAnimator valueAnimator = ValueAnimator.ofInt(screenWidth * 2 / 3, screenWidth);
                // This close runs for 700 ms, while the other slides take 300 ms.
                valueAnimator.setDuration(700);
                valueAnimator.setRepeatCount(0);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                                verseContainer.setTranslationX((int) animation.getAnimatedValue());
                                verseText.setTranslationX((int) animation.getAnimatedValue());
                                // showChapter is read on each frame. false reverses the
                                // three-thirds layout (the chapter pane goes from W/3 to W), and
                                // true keeps the chapter pane on screen, moving it from W/3 back
                                // to W/2.
                                if(!showChapter){
                                if(language.equals("\u05e2\u05b4\u05d1\u05b0\u05e8\u05b4\u05d9\u05ea")){//希伯来文时书籍列表也随之平移
                                        bookContainer.setTranslationX((int) animation.getAnimatedValue()*2 - screenWidth*2 );
                                        }
                                        chapterContainer.setTranslationX((int) animation.getAnimatedValue()*2 - screenWidth);
                                        chapterText.setTranslationX((int) animation.getAnimatedValue()*2- screenWidth);

                                        catalogText.setTranslationX(computeBookTitleTranslation((Integer) animation.getAnimatedValue()));
                                        bibleChoose.setTranslationX(computeBookTitleTranslation((Integer) animation.getAnimatedValue()));
                                }else{
                                if(language.equals("\u05e2\u05b4\u05d1\u05b0\u05e8\u05b4\u05d9\u05ea")){//希伯来文时书籍列表也随之平移
                                        bookContainer.setTranslationX((int) animation.getAnimatedValue()/2 - screenWidth);
                                        }
                                        chapterContainer.setTranslationX((int) animation.getAnimatedValue()/2 );
                                        chapterText.setTranslationX((int) animation.getAnimatedValue()/2);
                                }
                        }
                });
                valueAnimator.start();
        }

        private boolean showMultiLayout=false;

        /**
         * 显示多选层父布局容器
         */
        private void showMoreChooseLayout(){

                // showMultiLayout is set before the animation starts, so repeated calls during the
                // slide do not start a second one.
                if(showMultiLayout) return;

                moreChooseContainer.setVisibility(View.VISIBLE);
                catalogRecord.setVisibility(View.GONE);
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, screenWidth /4f);
                valueAnimator.setDuration(300);
                valueAnimator.setRepeatCount(0);
                showMultiLayout=true;
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                                backButton.setTranslationX((float)animation.getAnimatedValue());
                                // The back button slides right by a quarter width while the
                                // confirm button fades in. For example, W = 1080 moves it 0 → 270
                                // and raises alpha from 0 to 1.
                                confirmButton.setAlpha((float)animation.getAnimatedValue()/(screenWidth /4));
                        }
                });

                valueAnimator.start();
        }

        /**
         * 隐藏多选层父布局容器
         */
        private void hideMoreChooseLayout(){
                // The strip is only hidden when it is showing and holds no entries. Callers clear
                // the adapter first when they want it gone.
                if(!showMultiLayout) return;
                if(!moreChooseAdapter.isDataEmpty()){
                        return;
                }
                moreChooseContainer.setVisibility(View.GONE);
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(screenWidth /4f, 0);
                valueAnimator.setDuration(300);
                valueAnimator.setRepeatCount(0);
                showMultiLayout=false;
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                                backButton.setTranslationX((float)animation.getAnimatedValue());
                                confirmButton.setAlpha((float)animation.getAnimatedValue()/(screenWidth /4));
                        }
                });

                valueAnimator.start();
        }

        /**
         * 处理Activity回传
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
                super.onActivityResult(requestCode, resultCode, data);

                // After the resource screen returns 2009, the translation list is reloaded and the
                // screen counts as switched. If the current id is no longer listed, the first
                // translation is used and the catalog is rebuilt.
                if (requestCode == 1008) {//从资源管理返回
                        if (resultCode == 2009) {
                                isNew = true;
                                loadTranslations();
                                if (!translationAdapter.hasId(bibleId)) {//不存在选择的翻译，正常不存在这种情况
                                        bibleId = translationAdapter.getValue(0).getId();
                                        moreChooseAdapter.setBibleId(bibleId);
                                        loadCatalogData();
                                }
                        }
                } else if (requestCode == 1015) {
                        // A 1015 result is passed on unchanged as 2024 and this screen closes.
                        if (data != null) {
                                setResult(2024,data);
                                finish();
                        }
                } else if(requestCode == 1063) {
                        if (data != null) {
                                // Handles a 1063 result. For a 1064 result it repackages book,
                                // chapter and verses as a single pick; an empty verse list becomes
                                // [-1], logged as style "2", just as in finishForResult.
                                int book = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                                int chapter = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                                ArrayList<Integer> vsList = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                                String style;
                                if (resultCode == 1064) {
                                        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                                        if(vsList.isEmpty()){
                                                vsList.add(-1);
                                                style="2";
                                        }else{
                                                style="1";
                                        }
                                        firebaseUtils.getBundle().putString("style", style);
                                        firebaseUtils.doLogEvent("event_catalog_cs");

                                        Intent intent = new Intent();
                                        intent.putExtra("BIBLE_VIPhome_book_result_id", book);
                                        intent.putExtra("BIBLE_VIPhome_chapter_result_id", chapter);
                                        intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", vsList);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                } else {
                                        // Any other result code with data is passed on, using 2014
                                        // after a translation switch.
                                        setResult(isNew ? 2014 : RESULT_OK, data);
                                        finish();
                                }
                        }
                }
        }

        /**
         * 重写返回功能
         */
        @Override
        public void onBackPressed() {
                // Sets 2014 before the default back handling finishes, so the caller still learns
                // of a translation switch.
                if(isNew){
                        setResult(2014);
                }
                super.onBackPressed();
        }

        /**
         * 通过章索引获取对应实际章节数值
         */
        private int getChapterNum(int position){
                // With an intro row, the index is the chapter number, and index 0 is the intro.
                // Without one, 1 is added. For example, index 3 gives chapter 3 or chapter 4.
                return position + (isHasSum&&PersonPre.getIntroVisible()?0:1);
        }

        /**
         * 屏幕旋转
         */
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);

                // Re-measures with the same min/max rule as initWidget, because screenWidth and
                // screenHeight drive every slide and columnCount.
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
                        screenWidth = Math.max(metrics.heightPixels, metrics.widthPixels);
                        screenHeight = Math.min(metrics.heightPixels, metrics.widthPixels);
                } else {
                        screenWidth = Math.min(metrics.heightPixels, metrics.widthPixels);
                        screenHeight = Math.max(metrics.heightPixels, metrics.widthPixels);
                }

                // A rotation resets every pick and collapses the panes, as the toggle button does.
                // The closing slides already use the new screenWidth.
                chooseBook = -1;
                chooseChapter = -1;
                bookAdapter.notifyDataSetChanged();
                chapterAdapter.notifyDataSetChanged();
                verseAdapter.notifyDataSetChanged();

                if (showVerse) {
                        showChapter = false;
                         animateCloseVerseLevel();
                        showVerse = false;
                } else {
                        animateOpenChapterLevel();
                        showChapter = false;
                }
                hideMoreChooseLayout();
                chooseNewOldText.setVisibility(View.VISIBLE);
                toggleChapter.setVisibility(View.GONE);

                // columnCount is recomputed and the panes re-parked at the new width, so later
                // slides and list padding match the new orientation.
                columnCount = (int) ((screenHeight - DensityUtil.dip2px(45 + 90)) / DensityUtil.dip2px(45+5));//计算列数，

                chapterContainer.setTranslationX(screenWidth);
                verseContainer.setTranslationX(screenWidth);
                chapterText.setTranslationX(screenWidth);
                verseText.setTranslationX(screenWidth);
        }

        @Override
        public void onDestroy() {
                // Stores the section flag; initWidget reads it back on the next launch.
                PersonPre.saveLastReadTestament(currentTestamentOld);
                super.onDestroy();
        }

        /**
         * 书籍列表Adapter
         */
        public class OneBookAdapter extends BaseListAdapter<Integer> {
                private LayoutInflater inflater;
                private OnNameClick nameClickListener;

                public void setNameClickListener(OnNameClick listener) {
                        nameClickListener = listener;
                }

                public OneBookAdapter() {
                        mContext = HomeCatalogSingleHandActivity.this;
                        inflater = LayoutInflater.from(HomeCatalogSingleHandActivity.this);
                }

                @Override
                public int getCount() {
                        // 1000 copies of a 66-row block give a list that seems endless; 33000 sits
                        // at the middle.
                        return 66000;
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                        ViewHolder viewHolder;
                        if (convertView == null) {
                                convertView = inflater.inflate(R.layout.item_one_catalog_book, parent, false);
                                viewHolder = new ViewHolder(convertView);
                                convertView.setTag(viewHolder);
                        } else {
                                viewHolder = (ViewHolder) convertView.getTag();
                        }
                        String BibleName;
                        int mPosition = position % 66;
                        // Rows 0 and 39 of each block carry the section headers. Their separator
                        // lines show only while the chapter pane is closed.
                        if (mPosition == 0 || mPosition == 39) {
                                viewHolder.topTitle.setVisibility(View.VISIBLE);
                                if (!showChapter) {
                                        viewHolder.topShowLine.setVisibility(View.VISIBLE);
                                        viewHolder.topBottomLine.setVisibility(View.VISIBLE);
                                } else {
                                        viewHolder.topShowLine.setVisibility(View.GONE);
                                        viewHolder.topBottomLine.setVisibility(View.GONE);
                                }
                                if (mPosition == 0) {
                                        viewHolder.topTitle.setText(mContext.getString(R.string.old_t));
                                }
                                if (mPosition == 39) {
                                        viewHolder.topTitle.setText(mContext.getString(R.string.new_t));
                                }
                        } else {
                                viewHolder.topTitle.setVisibility(View.GONE);
                                viewHolder.topShowLine.setVisibility(View.GONE);
                                viewHolder.topBottomLine.setVisibility(View.GONE);

                        }
                        try {
                                // A row whose index has no loaded name, for example before
                                // loadCatalogData has run, shows only its number.
                                BibleName = bookNames.get(mPosition);
                        }catch (Exception e){
                                e.printStackTrace();
                                BibleName="";
                        }
                        viewHolder.bookName.setText(String.format("%s %s", String.valueOf(mPosition + 1), BibleName));
                        viewHolder.bookName.setTextColor(ContextCompat.getColorStateList(mContext,
                                (PersonPre.getDark())?(R.color.common_select_color_more_dark):(UIUtils.getColorId(mContext, "common_select_color_" + PersonPre.getStyleColor()))));
                        // The selector background, which shows the selected state, is used only
                        // while no multi-select entries exist. With entries present, books show a
                        // plain background.
                        if (moreChooseAdapter.isDataEmpty()) {
                                viewHolder.bookName.setBackgroundResource((PersonPre.getDark())?(R.drawable.home_one_catalog_select_dark):(R.drawable.home_one_catalog_select_light));
                        } else {
                                viewHolder.bookName.setBackgroundResource((PersonPre.getDark())?(R.drawable.common_item_back_dark):(R.drawable.common_bg_light));
                        }
                        viewHolder.topTitle.setTextColor(ContextCompat.getColor(mContext,
                                (PersonPre.getDark())?(R.color.main_text_dark):(R.color.main_text_light)));
                        viewHolder.topShowLine.setBackgroundColor(ContextCompat.getColor(mContext,
                                (PersonPre.getDark())?(R.color.dark_more_color):(R.color.annotation_line_light)));
                        viewHolder.topBottomLine.setBackgroundColor(ContextCompat.getColor(mContext,
                                (!PersonPre.getDark())?(R.color.annotation_line_light):(R.color.dark_more_color)));
                        viewHolder.topTitle.setBackgroundResource((!PersonPre.getDark())?(R.drawable.common_bg_light):(R.drawable.common_item_back_dark));

                        // chooseBook is compared to the in-block index, so the same book is
                        // highlighted in every block copy.
                        if (chooseBook == mPosition) {
                                viewHolder.bookName.setSelected(true);
                        } else {
                                viewHolder.bookName.setSelected(false);
                        }

                        viewHolder.bookName.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        nameClickListener.onNameClick(position);
                                }
                        });
                        return convertView;
                }

                public class ViewHolder {
                        @ViewInject(R.id.top_title)
                        public TextView topTitle; //新约 旧约文字
                        @ViewInject(R.id.book_name)
                        public TextView bookName;
                        @ViewInject(R.id.top_show_line)
                        public View topShowLine;//显示新旧约区别的分隔线
                        @ViewInject(R.id.top_bottom_line)
                        public View topBottomLine;//最下方的分隔线

                        public ViewHolder(View view) {
                                x.view().inject(this, view);
                        }
                }
        }

        /**
         * 章列表Adapter
         */
        public class OneChapterAdapter extends BaseListAdapter<Integer> {
                private LayoutInflater inflater;
                private OnNameClick nameClickListener;

                public void setNameClickListener(OnNameClick listener) {
                        nameClickListener = listener;
                }

                public OneChapterAdapter() {
                        mContext = HomeCatalogSingleHandActivity.this;
                        inflater = LayoutInflater.from(HomeCatalogSingleHandActivity.this);
                }

                @Override
                public int getCount() {
                        // Wraps like the book list: 1000 cycles, each cycle max(chapterCount,
                        // columnCount) rows long, so short books are padded to fill the screen.
                        return (chapterCount>=columnCount?chapterCount:columnCount) * 1000;
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                        ViewHolder viewHolder;
                        if (convertView == null) {
                                convertView = inflater.inflate(R.layout.item_one_chapter_verse, parent, false);
                                viewHolder = new ViewHolder(convertView);
                                convertView.setTag(viewHolder);
                        } else {
                                viewHolder = (ViewHolder) convertView.getTag();
                        }
                        final int mPosition = position % (chapterCount>=columnCount?chapterCount:columnCount);
                        viewHolder.chapterTitle.setTextColor(ContextCompat.getColor(mContext,
                                (PersonPre.getDark())?(R.color.main_text_dark):(R.color.main_text_light)));
                        viewHolder.chapterTitle.setBackgroundResource((PersonPre.getDark())?(R.drawable.common_item_back_dark):(R.drawable.common_bg_light));
                        viewHolder.chapterVerseName.setTextColor(ContextCompat.getColorStateList(mContext,
                                (PersonPre.getDark())?(R.color.common_select_color_more_dark):(UIUtils.getColorId(mContext, "common_select_color_" + PersonPre.getStyleColor()))));

                        // In multi-select mode with verses visible, the open chapter is marked. It
                        // gets the selector background only if it has no strip entry yet. With
                        // verses hidden, each chapter that has a strip entry is marked.
                        if (openMultiple) {
                                CommonChooseDto chooseDto=moreChooseAdapter.findChooseDto(chooseBook+1,getChapterNum(mPosition));
                                if(PersonPre.getVersesVisible()){
                                        if (chooseChapter == mPosition) {
                                                viewHolder.chapterVerseName.setSelected(true);
                                                if(chooseDto==null){
                                                viewHolder.chapterVerseName.setBackgroundResource((PersonPre.getDark())?(R.drawable.home_one_catalog_select_dark):(R.drawable.home_one_catalog_select_light));
                                                }else{
                                                        viewHolder.chapterVerseName.setBackgroundResource((!PersonPre.getDark())?(R.drawable.common_bg_light):(R.drawable.common_item_back_dark));
                                                }
                                        } else {
                                                viewHolder.chapterVerseName.setSelected(false);
                                                viewHolder.chapterVerseName.setBackgroundResource((!PersonPre.getDark())?(R.drawable.common_bg_light):(R.drawable.common_item_back_dark));
                                        }
                                }else{
                                        if (chooseDto!=null) {
                                                viewHolder.chapterVerseName.setSelected(true);
                                                viewHolder.chapterVerseName.setBackgroundResource((PersonPre.getDark())?(R.drawable.home_one_catalog_select_dark):(R.drawable.home_one_catalog_select_light));
                                        } else {
                                                viewHolder.chapterVerseName.setSelected(false);
                                                viewHolder.chapterVerseName.setBackgroundResource((!PersonPre.getDark())?(R.drawable.common_bg_light):(R.drawable.common_item_back_dark));
                                        }
                                }
                        } else {

                                // Outside multi-select, every row keeps the selector background
                                // and only the open chapter is selected.
                                viewHolder.chapterVerseName.setBackgroundResource((PersonPre.getDark())?(R.drawable.home_one_catalog_select_dark):(R.drawable.home_one_catalog_select_light));
                                if (mPosition == chooseChapter) {
                                        viewHolder.chapterVerseName.setSelected(true);

                                } else {
                                        viewHolder.chapterVerseName.setSelected(false);

                                }
                        }
                        // Rows past chapterCount are padding and stay blank; the click listener
                        // ignores them.
                        if (mPosition >= chapterCount) {  //不足部分
                                viewHolder.chapterVerseName.setText("");
                        } else {
                                // With an intro shown, row 0 is labelled as the intro and row n as
                                // chapter n; otherwise row n is chapter n + 1.
                                if (isHasSum&&PersonPre.getIntroVisible()) {
                                        if (mPosition == 0) {
                                                viewHolder.chapterVerseName.setText(getString(R.string.introduce));
                                        } else {
                                                viewHolder.chapterVerseName.setText(getString(R.string.chapter_num_text, (mPosition)));
                                        }
                                } else {
                                        viewHolder.chapterVerseName.setText(getString(R.string.chapter_num_text, (mPosition + 1)));
                                }
                        }
                        viewHolder.chapterTitle.setText(getString(R.string.chapter_number));
                        // The column header shows on the first row of each cycle.
                        if (mPosition == 0) {
                                viewHolder.chapterTitle.setVisibility(View.VISIBLE);
                        } else {
                                viewHolder.chapterTitle.setVisibility(View.GONE);
                        }
                        viewHolder.chapterVerseName.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        nameClickListener.onNameClick(position);
                                }
                        });
                        return convertView;
                }

                public class ViewHolder {

                        @ViewInject(R.id.chapter_title)
                        public TextView chapterTitle; //头部章字
                        @ViewInject(R.id.chapter_verse_name)
                        public TextView chapterVerseName;

                        public ViewHolder(View view) {
                                x.view().inject(this, view);
                        }
                }
        }

        /**
         * 经文列表Adapter
         */
        public class OneVerseAdapter extends BaseListAdapter<Integer> {
                private LayoutInflater inflater;
                private OnNameClick nameClickListener;

                public void setNameClickListener(OnNameClick listener) {
                        nameClickListener = listener;
                }

                public OneVerseAdapter() {
                        mContext = HomeCatalogSingleHandActivity.this;
                        inflater = LayoutInflater.from(HomeCatalogSingleHandActivity.this);
                }

                @Override
                public int getCount() {
                        // Same wrapping and padding scheme as the chapter list, using verseCount.
                        return (verseCount>=columnCount?verseCount:columnCount) * 1000;
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                        ViewHolder viewHolder;
                        if (convertView == null) {
                                convertView = inflater.inflate(R.layout.item_one_chapter_verse, parent, false);
                                viewHolder = new ViewHolder(convertView);
                                convertView.setTag(viewHolder);
                        } else {
                                viewHolder = (ViewHolder) convertView.getTag();
                        }
                        final int mPosition = position % Math.max(verseCount, columnCount);
                        viewHolder.verseTitle.setTextColor(ContextCompat.getColor(mContext,
                                (PersonPre.getDark())?(R.color.main_text_dark):(R.color.main_text_light)));
                        viewHolder.verseTitle.setBackgroundResource((PersonPre.getDark())?(R.drawable.common_item_back_dark):(R.drawable.common_bg_light));
                        viewHolder.verseName.setTextColor(ContextCompat.getColorStateList(mContext,
                                (PersonPre.getDark())?(R.color.common_select_color_more_dark):(UIUtils.getColorId(mContext, "common_select_color_" + PersonPre.getStyleColor()))));
                        viewHolder.verseName.setBackgroundResource((PersonPre.getDark())?(R.drawable.home_one_catalog_select_dark):(R.drawable.home_one_catalog_select_light));

                        // Padding rows are blank; visible verse numbers are 1-based.
                        if (mPosition >= verseCount) {
                                viewHolder.verseName.setText("");
                        } else {
                                viewHolder.verseName.setText(getString(R.string.verse_text, String.valueOf((mPosition + 1))));
                        }

                        if (mPosition == 0) {//经文文文字
                                viewHolder.verseTitle.setVisibility(View.VISIBLE);
                                viewHolder.verseTitle.setText(getString(R.string.verse_name_text));
                        } else {
                                viewHolder.verseTitle.setVisibility(View.GONE);
                        }
                        // In multi-select mode, a verse is selected when the strip entry for the
                        // current book and chapter contains its 1-based number.
                        if (openMultiple) {
                                if (!moreChooseAdapter.isDataEmpty()) {
                                        CommonChooseDto chooseDto=moreChooseAdapter.findChooseDto(chooseBook+1,getChapterNum(chooseChapter));
                                        if(chooseDto!=null&&chooseDto.getVerses()!=null&&chooseDto.getVerses().contains(mPosition+1)){
                                                viewHolder.verseName.setSelected(true);
                                        } else {
                                                viewHolder.verseName.setSelected(false);
                                        }
                                } else {
                                        viewHolder.verseName.setSelected(false);
                                }
                        } else {
                                // Outside multi-select, only chooseVerse is selected; it is set
                                // just before finishForResult closes the screen.
                                if (chooseVerse == mPosition) {
                                        viewHolder.verseName.setSelected(true);

                                } else {
                                        viewHolder.verseName.setSelected(false);
                                }
                        }
                        viewHolder.verseName.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        nameClickListener.onNameClick(position);
                                }
                        });

                        return convertView;
                }

                public class ViewHolder {

                        @ViewInject(R.id.chapter_title)
                        public TextView verseTitle; //头部节字
                        @ViewInject(R.id.chapter_verse_name)
                        public TextView verseName;

                        public ViewHolder(View view) {
                                x.view().inject(this, view);
                        }
                }

        }
}
