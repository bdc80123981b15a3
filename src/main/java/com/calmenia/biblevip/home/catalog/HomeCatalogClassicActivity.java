/*
 * Shows a Bible table of contents where the user picks a book, a chapter and optionally verses,
 * and returns the choice to the caller as a result intent with the BIBLE_VIPhome_* extras. In
 * portrait, a ViewPager holds Old and New Testament fragments, plus an appendix fragment when
 * enabled; in landscape, two RecyclerViews list the books four to a row. Both layouts drive shared
 * fields (selectedBookId, selectedChapterKey, selectedVerseId, multiMode, bibleId), which the
 * activity exposes through getters and changes through selectBook, toggleBook, selectChapter,
 * onVerseSelected and addVerseChoice. In multi mode picks gather in a drawer until confirmed;
 * otherwise onBookChapterVerseChosen or addVerseChoice finishes at once. initWidget must bind the
 * layout views, then the common views, then the orientation setup and popups, because each step
 * uses views or adapters made by the one before.
 */
package com.calmenia.biblevip.home.catalog;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.data.BibleV2TextDBTools;
import com.calmenia.biblevip.home.activity.SearchActivity;
import com.calmenia.biblevip.home.catalog.fragment.CatalogThereflFragment;
import com.calmenia.biblevip.home.catalog.fragment.CatalogTwoNewFragment;
import com.calmenia.biblevip.home.catalog.fragment.CatalogTwoOldFragment;
import com.calmenia.biblevip.mine.ReadRecordLabelActivity;
import com.calmenia.biblevip.mine.note.NoteBibleChoiceActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.AppConstants;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.httplib.dto.BibleNoteDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.MemoryFootDto;
import com.calmenia.httplib.dto.NoteBibleDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.DensityUtil;

/**
 * Catalog page using standard two-chooser layout
 */
@SuppressLint("NonConstantResourceId")
public class HomeCatalogClassicActivity extends BaseBibleActivity implements View.OnClickListener {

    /**
     * Intent extra keys written by the static launchers below and read back in initWidget; a
     * launcher and initWidget must use the same constant for a value to arrive.
     */
    public static String EXTRA_BIBLE_ID = "extraBibleId";
    public static String EXTRA_NEED_VERSE = "extraNeedVerse";
    public static String EXTRA_CONFIRM_BACK = "confirmBack";
    /**
     * Read into oldOrNewType with default 0; initWidget opens the page-number picker for 3 and
     * otherwise shows the New Testament page for any nonzero value.
     */
    public static String EXTRA_OLD_OR_NEW_TYPE = "odlOrNewType";
    /**
     * Read into catalogType with default -1; the value decides which buttons bindCommonViews hides
     * and how a chosen chapter is returned.
     */
    public static String EXTRA_TYPE = "extraType";
    /**
     * Carries a Serializable BibleNoteDto; when present, picks go through the note flow in
     * onBookChapterVerseChosen.
     */
    public static String EXTRA_NOTE = "extraNote";
    /**
     * When true, the more-function button is hidden, and initWidget stores the value through
     * PersonPre.saveChapterVisibleTmp.
     */
    public static String EXTRA_GONE_SET = "goneSetExtra";

    // ViewPager and its adapter
    public ViewPager pager;
    /**
     * Two entries, or three when the appendix page is enabled; the pager adapter indexes this
     * array directly, so index 0 must be the Old page, 1 the New page and 2 the appendix, matching
     * onPageSelected.
     */
    public Fragment[] fragments;
    /**
     * Rebuilt on every setupPortrait call, which also replaces the fragments it serves.
     */
    public TestamentPagerAdapter pagerAdapter;

    // Old-Testament fragment and new-Testament fragment
    public CatalogTwoOldFragment oldFragment;
    /**
     * Recreated by setupPortrait, so refreshAdapter and loadCatalogData calls always reach the
     * instances now in the pager.
     */
    public CatalogTwoNewFragment newFragment;
    /**
     * Created on every setupPortrait call but placed in the pager only when the appendix page is
     * enabled.
     */
    public CatalogThereflFragment thereflFragment;

    // Two tab buttons and the page-number display TextView
    public TextView oldTab;
    public TextView newTab;

    /**
     * Bound only in the portrait layout and null in landscape, so every use checks for null; it is
     * hidden while a book is expanded and shown again when the book collapses.
     */
    public TextView pageNumView;

    // Appendix tab and its indicator
    public TextView fuluTab;
    /**
     * Bound only in portrait; the onPageSelected listener shows it for page 2 alone.
     */
    public View fuluChoose;

    // The color indicator bars for the two tabs
    public View oldChoose;
    public View newChoose;

    // Back and Bible chooser
    public LinearLayout bibleChoose;
    /**
     * Landscape back button; its click goes through the same case as activity_back in onClick.
     */
    public TextView activityFinish;
    public TextView bibleNameView;
    public LinearLayout backLayout;

    // Read by chapter or verse
    public LinearLayout verseVisibility;

    // Multi-selection
    public LinearLayout verseMultiple;
    /**
     * Label rewritten by refreshMultiHint to match multiMode and the verses-visible setting.
     */
    public TextView verseMultipleText;
    /**
     * Fades in and out as the multi-selection drawer opens and closes; in confirm-back mode it
     * shows R.string.confirm instead of its layout text.
     */
    public TextView confirmText;
    /**
     * Its visibility, together with isPanelShown, is the drawer's open state; only showMultiPanel
     * and hideMultiPanel change it.
     */
    public FrameLayout moreChooseContainer;
    public RecyclerView moreChooseList;

    public ImageView guidePic;
    public ConstraintLayout bottomContainer;
    public FrameLayout bottomLayout;

    /**
     * Shown only for a plain launch, with no note and catalogType -1.
     */
    public View catalogRecord;
    public View moreFunction;
    /**
     * Both popups are built once in setupPopups and shown from onClick at the bottom of the
     * screen.
     */
    public PopupWindows transPopup;
    public PopupWindows functionPopup;

    public LinearLayout topContainer;
    public ImageView backImage;
    /**
     * Visible while a book is expanded in portrait; clicking it collapses every expansion.
     */
    public ImageView toggleChapter;
    public View searchNote;
    public ImageView iKnow;
    public TextView verseVisibilityText;
    public FrameLayout horGuide;
    /**
     * Guide overlay; clicking i_know hides it and records that the first-entry guide was seen.
     */
    public ScrollView guideShow;

    // Landscape-mode lists and the multi-selection list
    public RecyclerView oldList;
    /**
     * The landscape adapters exist only after setupLandscapeLists, so code reaches them only when
     * isLandscape is true and uses the fragments otherwise.
     */
    public CatalogTwoBookAdapter oldBookAdapter;
    public RecyclerView newList;
    public CatalogTwoBookAdapter newBookAdapter;
    /**
     * Horizontal layout for the drawer of multi-selected chapters and verses.
     */
    public LinearLayoutManager multiLayoutManager;
    /**
     * Holds the CommonChooseDto entries collected in multi mode; bindCommonViews makes a new one
     * each time it runs, so entries do not carry over to a rebuilt layout.
     */
    public CatalogMultiChooseAdapter multiAdapter;

    // Whether the multi-selection panel is currently shown
    public boolean isPanelShown = false;
    /**
     * Set from EXTRA_GONE_SET; read by bindCommonViews to hide the more-function button.
     */
    public boolean isGoneSet = false;
    /**
     * Decides whether refreshes go to the portrait fragments or to the landscape adapters, and
     * whether the drawer animates.
     */
    public boolean isLandscape;

    // Currently expanded book, -1 for none
    public int selectedBookId = -1;

    /**
     * Empty means no chapter selected; otherwise it is split on '%', so "40%3" means book 40,
     * chapter 3. Every book change clears it.
     */
    public String selectedChapterKey = ""; // chapter selection (book%chapter)

    /**
     * Switches inside the function popup; their selected states mirror the matching PersonPre
     * settings.
     */
    public ImageView chapterVisibleImage;
    public ImageView verseVisibleImage;
    public ImageView historyImage;
    public FrameLayout verseVisibleContainer;

    public String bibleId; // catalog translation id

    /**
     * Serializes the memory-foot record and the drawer list, and parses note-verse JSON returned
     * from a child screen.
     */
    public Gson gson;

    /**
     * Its getAddi() value of 1, together with ZBCache.isShowFulu(), enables the appendix tab; it
     * is rebuilt whenever the translation changes.
     */
    public BibleV2TextDBTools textTools;

    public boolean isConfirmBack; // whether confirming the multi-selection returns it directly

    /**
     * Values handled here: 2 and 7 hide the translation, multi and more-function buttons; 3 keeps
     * more-function; 4 returns picks straight to the caller; 5 forwards the 1018 result under code
     * 2025; any value above 0 stops selectChapter before its multi handling.
     */
    public int catalogType = -1; // entry type; -1 means unspecified

    /**
     * Non-null sends book and chapter picks to NoteBibleChoiceActivity, unless catalogType is 4;
     * type 7 creates one on demand.
     */
    public BibleNoteDto noteDto = null; // note passed in by the caller

    // Initial testament tab; 3 opens the page-number picker
    public int oldOrNewType = 0;

    // Translation list adapter
    public TransChooseAdapter transAdapter;

    /**
     * Starts from EXTRA_NEED_VERSE, or from PersonPre when AppConstants.isContras is set; the
     * verse_visibility button flips it.
     */
    public boolean isVerseVisible = false; // whether to choose down to the verse

    /**
     * Source of catalog lists, translation names, chapter positions, page counts and the hasSum
     * check used for chapter numbering.
     */
    public BibleReadDao readDao;

    /**
     * Whenever it is true, closing the screen or returning a pick uses result code 2014 instead of
     * RESULT_OK.
     */
    public boolean isBibleChanged = false; // whether the catalog translation has changed
    public ListView transList;
    /**
     * True while picks gather in the drawer instead of being returned one at a time.
     */
    public boolean multiMode = false;
    /**
     * -1 means no verse; restoreMemoryFoot may fill it in, and entering multi mode or hiding
     * verses resets it.
     */
    public int selectedVerseId = -1;

    // Opens the catalog for a translation
    public static void startCatalog(Activity activity, String bibleId) {
        // Every launcher here uses request code 1034, so callers see the same request code
        // whichever entry was used.
        Intent intent = new Intent(activity, HomeCatalogClassicActivity.class);
        intent.putExtra(EXTRA_BIBLE_ID, bibleId);
        activity.startActivityForResult(intent, 1034);
    }

    // Opens the catalog on the given testament tab; 3 opens the page-number picker
    public static void startCatalogWithType(Activity activity, String bibleId, int type) {
        Intent intent = new Intent(activity, HomeCatalogClassicActivity.class);
        intent.putExtra(EXTRA_BIBLE_ID, bibleId);
        intent.putExtra(EXTRA_NEED_VERSE, EXTRA_CONFIRM_BACK);
        // Becomes oldOrNewType; initWidget turns 3 into 0 after launching the page picker.
        intent.putExtra(EXTRA_OLD_OR_NEW_TYPE, type);
        activity.startActivityForResult(intent, 1034);
    }

    // Note mode without the settings button
    public static void startCatalogWithNote(Activity activity, String bibleId, BibleNoteDto noteDto) {
        Intent intent = new Intent(activity, HomeCatalogClassicActivity.class);
        intent.putExtra(EXTRA_BIBLE_ID, bibleId);
        intent.putExtra(EXTRA_NOTE, noteDto);
        // With a note and no EXTRA_TYPE, bindCommonViews changes catalogType to 2 and shows the
        // search button in portrait.
        intent.putExtra(EXTRA_GONE_SET, true);
        activity.startActivityForResult(intent, 1034);
    }

    /**
     * Keeps the given type as catalogType, so note mode is not switched to 2 and the
     * verse_visibility button is shown; with type 4, picks return directly instead of opening the
     * note choice.
     */
    public static void startCatalogWithNoteType(Activity activity, String bibleId, BibleNoteDto noteDto, int type) {
        Intent intent = new Intent(activity, HomeCatalogClassicActivity.class);
        intent.putExtra(EXTRA_BIBLE_ID, bibleId);
        intent.putExtra(EXTRA_NOTE, noteDto);
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivityForResult(intent, 1034);
    }

    /**
     * The flag becomes isConfirmBack, so the confirm button returns the drawer JSON to the caller
     * instead of opening CatalogCheckActivity.
     */
    public static void startCatalogWithFlag(Activity activity, String bibleId, boolean flag) {
        Intent intent = new Intent(activity, HomeCatalogClassicActivity.class);
        intent.putExtra(EXTRA_BIBLE_ID, bibleId);
        intent.putExtra(EXTRA_NEED_VERSE, EXTRA_CONFIRM_BACK);
        intent.putExtra(EXTRA_CONFIRM_BACK, flag);
        activity.startActivityForResult(intent, 1034);
    }

    /**
     * The flag goes into EXTRA_NEED_VERSE and becomes isVerseVisible, unless
     * AppConstants.isContras replaces it; the type becomes catalogType.
     */
    public static void startCatalogWithFlagType(Activity activity, String bibleId, boolean flag, int type) {
        Intent intent = new Intent(activity, HomeCatalogClassicActivity.class);
        intent.putExtra(EXTRA_BIBLE_ID, bibleId);
        intent.putExtra(EXTRA_NEED_VERSE, flag);
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivityForResult(intent, 1034);
    }

    /**
     * Opens the page-number picker under request 2105 with the current translation;
     * onActivityResult passes its pick straight back to this screen's caller.
     */
    private void openPageNumPicker(View v) {
        Intent intent = new Intent(mContext, BiblePageNumActivity.class);
        intent.putExtra("BIBLEID", bibleId);
        startActivityForResult(intent, 2105);
    }

    // Translation shown in the catalog
    public String getCurrentBibleId() { return bibleId; }

    public BibleReadDao getReadDao() { return readDao; }

    public CatalogMultiChooseAdapter getMultiAdapter() { return multiAdapter; }

    /**
     * -1 when no book is expanded; any id above 39 belongs to the New Testament page.
     */
    public int getSelectedBookId() { return selectedBookId; }

    public String getSelectedChapterKey() { return selectedChapterKey; }

    /**
     * -1 when the launcher gave no EXTRA_TYPE, except that a note launch turns it into 2.
     */
    public int getCatalogType() { return catalogType; }

    /**
     * -1 unless a single verse was restored from the memory foot.
     */
    public int getSelectedVerseId() { return selectedVerseId; }

    /**
     * Toggles a verse of the selected chapter in the multi-selection
     */
    public void onVerseSelected(Integer verseId) {
        // Requires selectedChapterKey to be set; "43%3" gives book 43 and chapter 3, and an empty
        // key makes parseInt throw.
        int bookId = Integer.parseInt(selectedChapterKey.split("%")[0]);
        int chapterId = Integer.parseInt(selectedChapterKey.split("%")[1]);

        multiAdapter.updateVerseSelection(bookId, chapterId, verseId);
        // After the toggle, a non-empty drawer scrolls to its last entry and opens; an empty one
        // closes.
        if (!multiAdapter.isDataEmpty()) {
            moreChooseList.scrollToPosition(multiAdapter.getData().size() - 1);
            showMultiPanel();
        } else {
            hideMultiPanel();
        }
    }

    /**
     * Builds the landscape book lists, each row holding four books, and wires cell clicks either
     * to book expansion or to an immediate chapter pick, depending on the chapter-visible setting.
     */
    public final void setupLandscapeLists() {
        oldList.setLayoutManager(new LinearLayoutManager(this));
        newList.setLayoutManager(new LinearLayoutManager(this));

        oldBookAdapter = new CatalogTwoBookAdapter(oldList);
        newBookAdapter = new CatalogTwoBookAdapter(newList);
        // Both landscape lists show the testament title.
        oldBookAdapter.setShowTestamentTitle(true);
        newBookAdapter.setShowTestamentTitle(true);
        oldList.setAdapter(oldBookAdapter);
        newList.setAdapter(newBookAdapter);
        verseMultiple.setSelected(multiMode);
        // The boolean asks readDao for the Old Testament list when true and the New Testament list
        // when false.
        newBookAdapter.setData(readDao.getCatalogDataList(bibleId, false));
        oldBookAdapter.setData(readDao.getCatalogDataList(bibleId, true));

        // Old Testament cells map to book id position*4 + slot, with slots first=1, second=2,
        // third=3, four=4; for example row 2, third cell gives 2*4+3 = 11.
        oldBookAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                int id = childView.getId();
                if (id == R.id.second_choose) {
                    // With chapters visible the click toggles expansion; with them hidden it picks
                    // the book directly at chapter 0 when readDao.hasSum is true and chapter 1
                    // otherwise, with verse -1.
                    if (PersonPre.getChapterVisible()) {
                        selectBook(position * 4 + 2);
                                 oldBookAdapter.notifyDataSetChanged();
                    } else {//章节隐藏
                        onBookChapterVerseChosen(position * 4 + 2, readDao.hasSum(bibleId) ? 0 : 1, -1);
                    }
                } else if (id == R.id.third_choose) {
                    if (PersonPre.getChapterVisible()) {
                        selectBook(position * 4 + 3);
                                 oldBookAdapter.notifyDataSetChanged();
                    } else {
                        onBookChapterVerseChosen(position * 4 + 3, readDao.hasSum(bibleId) ? 0 : 1, -1);
                    }
                } else if (id == R.id.first_choose) {
                    if (PersonPre.getChapterVisible()) {
                        selectBook(position * 4 + 1);
                                 oldBookAdapter.notifyDataSetChanged();
                    } else {
                        onBookChapterVerseChosen(position * 4 + 1, readDao.hasSum(bibleId) ? 0 : 1, -1);
                    }
                } else if (id == R.id.four_choose) {
                    if (PersonPre.getChapterVisible()) {
                        selectBook(position * 4 + 4);
                                 oldBookAdapter.notifyDataSetChanged();
                    } else {
                        onBookChapterVerseChosen(position * 4 + 4, readDao.hasSum(bibleId) ? 0 : 1, -1);
                    }
                }
                // Redraws the New Testament list too, so an expansion shown there is cleared when
                // an Old Testament book is picked.
                newBookAdapter.notifyDataSetChanged();
            }
        });
        // New Testament cells map to position*4 + 40 through +43; row 0 first cell is 40 and row 1
        // fourth cell is 47, which keeps every id above 39 as setupPortrait and restoreMemoryFoot
        // expect.
        newBookAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                int id = childView.getId();
                if (id == R.id.first_choose) {
                    if (PersonPre.getChapterVisible()) {
                        selectBook(position * 4 + 40);
                                 oldBookAdapter.notifyDataSetChanged();
                    } else {//章节隐藏
                        onBookChapterVerseChosen(position * 4 + 40, readDao.hasSum(bibleId) ? 0 : 1, -1);
                    }
                } else if (id == R.id.second_choose) {
                    if (PersonPre.getChapterVisible()) {
                        selectBook(position * 4 + 41);
                                 oldBookAdapter.notifyDataSetChanged();
                    } else {//章节隐藏
                        onBookChapterVerseChosen(position * 4 + 41, readDao.hasSum(bibleId) ? 0 : 1, -1);
                    }
                } else if (id == R.id.third_choose) {
                    if (PersonPre.getChapterVisible()) {
                        selectBook(position * 4 + 42);
                                 oldBookAdapter.notifyDataSetChanged();
                    } else {
                        onBookChapterVerseChosen(position * 4 + 42, readDao.hasSum(bibleId) ? 0 : 1, -1);
                    }
                } else if (id == R.id.four_choose) {
                    if (PersonPre.getChapterVisible()) {
                        selectBook(position * 4 + 43);
                                 oldBookAdapter.notifyDataSetChanged();
                    } else {
                        onBookChapterVerseChosen(position * 4 + 43, readDao.hasSum(bibleId) ? 0 : 1, -1);
                    }
                }
                // Redraws the New Testament list after each click so the expansion state shows.
                newBookAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Styles the tabs, rebuilds the fragments and pager, chooses the opening page from
     * selectedBookId, keeps tabs in step with swipes and sets the guide images; it runs in
     * initWidget, on rotation and after each translation switch.
     */
    public final void setupPortrait() {
        // Dark mode uses a fixed drawable; otherwise the resource named "button_main_" plus the
        // saved style color is looked up at runtime.
        oldChoose.setBackgroundResource(PersonPre.getDark() ? R.drawable.edit_back_light : UIUtils.getResId(this, "button_main_" + PersonPre.getStyleColor()));
        newChoose.setBackgroundResource(PersonPre.getDark() ? R.drawable.edit_back_light : UIUtils.getResId(this, "button_main_" + PersonPre.getStyleColor()));
        if (fuluChoose != null) {
            fuluChoose.setBackgroundResource(PersonPre.getDark() ? R.drawable.edit_back_light : UIUtils.getResId(this, "button_main_" + PersonPre.getStyleColor()));
        }

        // Tab text color lists follow the same rule, using "common_select_color_" plus the style
        // color.
        oldTab.setTextColor(ContextCompat.getColorStateList(this, PersonPre.getDark() ? R.color.common_select_color_more_dark : UIUtils.getColorId(this, "common_select_color_" + PersonPre.getStyleColor())));
        newTab.setTextColor(ContextCompat.getColorStateList(this, PersonPre.getDark() ? R.color.common_select_color_more_dark : UIUtils.getColorId(this, "common_select_color_" + PersonPre.getStyleColor())));
        if (fuluTab != null) {
            fuluTab.setTextColor(ContextCompat.getColorStateList(this, PersonPre.getDark() ? R.color.common_select_color_more_dark : UIUtils.getColorId(this, "common_select_color_" + PersonPre.getStyleColor())));
        }

        // New instances on every call, so fragment references held elsewhere from an earlier call
        // stop being the ones in the pager.
        oldFragment = new CatalogTwoOldFragment();
        newFragment = new CatalogTwoNewFragment();
        thereflFragment = new CatalogThereflFragment();

        // build pagerAdapter
        if (ZBCache.isShowFulu() && textTools.getAddi() == 1) {
            // The appendix page is added only when ZBCache.isShowFulu() is true and the
            // translation's getAddi() returns 1.
            fragments = new Fragment[]{oldFragment, newFragment, thereflFragment};
        } else {
            // Without an appendix, the third tab and its indicator are hidden so only two tabs
            // remain.
            fragments = new Fragment[]{oldFragment, newFragment};
            fuluTab.setVisibility(View.GONE);
            fuluChoose.setVisibility(View.GONE);
        }
        // Backed by the fragments array chosen above.
        pagerAdapter = new TestamentPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        verseMultiple.setSelected(multiMode);
        // For example, selectedBookId 40 opens page 1, while -1 or 12 opens page 0.
        if (selectedBookId > 39) {
            newTab.setSelected(true);
            newChoose.setVisibility(View.VISIBLE);
            pager.setCurrentItem(1);
        } else {
            oldTab.setSelected(true);
            oldChoose.setVisibility(View.VISIBLE);
            pager.setCurrentItem(0);
        }

        // Keeps tab selection, indicators and the multi-select button in step with the page shown,
        // whether reached by swipe or tab click.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                oldTab.setSelected(position == 0);
                newTab.setSelected(position == 1);
                oldChoose.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                newChoose.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
                if (fuluChoose != null) {
                    fuluChoose.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
                }
                // The appendix page hides the multi-select button; going back to page 0 or 1 shows
                // the bottom bar, and shows the multi button again only when verse_visibility is
                // gone.
                if (position == 2) {//补卷
                    verseMultiple.setVisibility(View.GONE);
                } else {//新旧约
                    bottomLayout.setVisibility(View.VISIBLE);
                    if (verseVisibility.getVisibility() == View.GONE)
                        verseMultiple.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Guide images by language
        if (PersonPre.getCatalogFirstIn() && catalogType == -1) {
            // Guide images exist for the EN, MM and TW language codes; other codes keep the images
            // from the layout.
            switch (LanguageUtil.getNowIso(PersonPre.getSystemLanguage())) {
                case "EN":
                    iKnow.setImageResource(R.drawable.catalog_notice_two_en);
                    guidePic.setImageResource(R.drawable.catalog_notice_one_en);
                    break;
                case "MM":
                    guidePic.setImageResource(R.drawable.catalog_notice_one_mm);
                    iKnow.setImageResource(R.drawable.catalog_notice_two_mm);
                    break;
                case "TW":
                    guidePic.setImageResource(R.drawable.catalog_notice_one_tw);
                    iKnow.setImageResource(R.drawable.catalog_notice_two_tw);
                    break;
            }
            guideShow.setVisibility(View.GONE);
        } else {
            guideShow.setVisibility(View.GONE);
        }
    }

    // Pages for the testament tabs
    public class TestamentPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The pager adapter is made with the activity's support fragment manager.
         */
        public TestamentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Reads the shared fragments array, so the page order is exactly the array order set
            // in setupPortrait.
            return fragments[position];
        }

        @Override
        public int getCount() {
            // Two or three pages, matching the array built in setupPortrait.
            return fragments.length;
        }
    }

    /**
     * Closes the drawer only when it is open and empty; in portrait it slides the back icon from a
     * quarter of the screen width back to 0 over 300 ms, fading the confirm text out.
     */
    public final void hideMultiPanel() {
        if (!isPanelShown) {
            return;
        }
        // Because of this guard, callers clear multiAdapter before calling when they want the
        // drawer closed.
        if (!multiAdapter.isDataEmpty()) {
            return;
        }
        moreChooseContainer.setVisibility(View.GONE);
        isPanelShown = false;
        // Landscape only hides the container, with no animation.
        if (isLandscape) {
            return;
        }
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(DensityUtil.getScreenWidth()/4f, 0);
        valueAnimator.setDuration(300);
        valueAnimator.setRepeatCount(0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                backImage.setTranslationX((Float) animation.getAnimatedValue());
                // Alpha is the animated offset over a quarter of the width; on a 1080 px screen,
                // 135 of 270 gives 0.5.
                confirmText.setAlpha((Float) animation.getAnimatedValue() / (DensityUtil.getScreenWidth()/4));
            }
        });
        valueAnimator.start();
    }

    /**
     * Inflates the layout for the current orientation and binds the views only that layout has; it
     * must run before bindCommonViews, since setContentView replaces the whole view tree.
     */
    public final void bindLayoutViews() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE){//横屏
            setContentView(R.layout.activity_home_catalog_two_land);
            // Registering with SkinManager after setContentView lets the skin apply to the newly
            // inflated views.
            SkinManager.getInstance().register(this);
            oldList = findViewById(R.id.old_list);
            newList = findViewById(R.id.new_list);
            activityFinish = findViewById(R.id.activity_finish);
            horGuide = findViewById(R.id.hor_guide_show);
            topContainer = findViewById(R.id.top_container);
            bottomContainer = findViewById(R.id.bottom_container);
            // A compound drawable needs bounds set before setCompoundDrawables, so the icon's
            // minimum size is used.
            Drawable backIcon = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.public_dark : R.drawable.public_light);
            backIcon.setBounds(0, 0, backIcon.getMinimumWidth(), backIcon.getMinimumHeight());
            activityFinish.setCompoundDrawables(backIcon, null, null, null);
            activityFinish.setOnClickListener(this);
        }else {
            setContentView(R.layout.activity_home_catalog_two);
            SkinManager.getInstance().register(this);
            pager = findViewById(R.id.testament_pager);
            oldChoose = findViewById(R.id.old_choose);
            backLayout = findViewById(R.id.p_back);
            newChoose = findViewById(R.id.new_choose);
            oldTab = findViewById(R.id.old_t);
            newTab = findViewById(R.id.new_t);
            backImage = findViewById(R.id.activity_back);
            toggleChapter = findViewById(R.id.toggle_chapter);
            pageNumView = findViewById(R.id.tv_page);
            // Tapping the page number opens the page picker under request 2105.
            pageNumView.setOnClickListener(v -> openPageNumPicker(v));
            searchNote = findViewById(R.id.search_note);
            guideShow = findViewById(R.id.guide_show);
            backImage.setOnClickListener(this);
            oldTab.setOnClickListener(this);
            newTab.setOnClickListener(this);
            toggleChapter.setOnClickListener(this);
            searchNote.setOnClickListener(this);
            guideShow.setOnClickListener(this);
            // The appendix tab and indicator exist only in the portrait layout, which is why
            // landscape code checks them for null.
            fuluTab = findViewById(R.id.fulu_t);
            fuluChoose = findViewById(R.id.fulu_t_choose);
            fuluTab.setOnClickListener(this);
            bottomLayout = findViewById(R.id.layout_bottom);
        }
    }


    /**
     * Binds the views both layouts share, sets their visibility from isGoneSet, isConfirmBack,
     * catalogType and noteDto, and builds a fresh drawer adapter; catalogType and noteDto must
     * already be read from the intent.
     */
    public final void bindCommonViews() {
        verseMultiple = findViewById(R.id.verse_multiple);//"多选"按钮
        verseMultipleText = findViewById(R.id.verse_multiple_text);
        confirmText = findViewById(R.id.confirm_verse_choose);
        moreChooseContainer = findViewById(R.id.more_choose_container);//下拉抽屉--父布局方便隐藏
        moreChooseList = findViewById(R.id.more_choose_list);
        guidePic = findViewById(R.id.guide_pic);
        bibleChoose = findViewById(R.id.bible_choose);//“其他译本”按钮
        bibleNameView = findViewById(R.id.bible_name);
        verseVisibility = findViewById(R.id.verse_visibility);//“按经节阅读”按钮
        verseVisibilityText = findViewById(R.id.verse_visibility_text);
        iKnow = findViewById(R.id.i_know);
        moreFunction = findViewById(R.id.more_function);//“更多操作”按钮
        catalogRecord = findViewById(R.id.catalog_record);//“历史记录”按钮

        moreFunction.setOnClickListener(this);//点击“更多操作”按钮
        // A note launch from startCatalogWithNote sets isGoneSet, which hides the settings entry.
        int functionVisible = isGoneSet ? View.GONE : View.VISIBLE;
        moreFunction.setVisibility(functionVisible);
        confirmText.setOnClickListener(this);
        catalogRecord.setOnClickListener(this);
        bibleChoose.setOnClickListener(this);
        iKnow.setOnClickListener(this);
        verseVisibility.setOnClickListener(this);
        verseVisibility.setSelected(isVerseVisible);
        if (isConfirmBack) {
            confirmText.setText(R.string.confirm);
        }

        verseMultiple.setOnClickListener(this);
        // Multi selection needs the chapter level, so the button is shown only while chapters are
        // visible.
        if (!PersonPre.getChapterVisible()){
            verseMultiple.setVisibility(View.GONE);
        }else {
            verseMultiple.setVisibility(View.VISIBLE);
        }

        //历史记录是否可见
        if (noteDto == null && catalogType == -1){
            catalogRecord.setVisibility(View.VISIBLE);
        }
        // Type rules: 2 and 7 hide multi, more-function and translation choice; 3 hides multi and
        // translation but shows more-function; every other set type hides multi and more-function
        // but keeps translation choice.
        if (catalogType != -1) {
            if (catalogType == 2 || catalogType == 7) {
                verseMultiple.setVisibility(View.GONE);
                moreFunction.setVisibility(View.GONE);
                bibleChoose.setVisibility(View.GONE);
            }else if (catalogType == 3){
                verseMultiple.setVisibility(View.GONE);
                moreFunction.setVisibility(View.VISIBLE);
                bibleChoose.setVisibility(View.GONE);
            }else {
                verseMultiple.setVisibility(View.GONE);
                moreFunction.setVisibility(View.GONE);
            }
        }

        multiLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        multiAdapter = new CatalogMultiChooseAdapter(moreChooseList);//抽屉列表的adapter
        multiAdapter.setBibleId(bibleId);
        moreChooseList.setLayoutManager(multiLayoutManager);
        moreChooseList.setAdapter(multiAdapter);

        // Removing a drawer entry closes the drawer once it is empty and, in portrait, refreshes
        // both fragments so their marks match the drawer.
        multiAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                multiAdapter.removeItem(position);
                if (multiAdapter.isDataEmpty()) {
                    hideMultiPanel();
                }
                if (!isLandscape) {
                    oldFragment.refreshAdapter();
                    newFragment.refreshAdapter();
                }
            }
        });


        // Sets the multi label before setupPopups calls it again.
        refreshMultiHint();


        // This runs after the type rules above, so a note launched without a type keeps the
        // visibility set for -1 while the later logic sees catalogType 2.
        if (noteDto != null) {
            if (catalogType == -1) {
                catalogType = 2;
                if (searchNote != null) {
                    searchNote.setVisibility(View.VISIBLE);
                }
            } else {
                verseVisibility.setVisibility(View.VISIBLE);
            }
            // Note flows always start without verse-level choice.
            isVerseVisible = false;
        }
        // Types 6 and 7 also offer the verse_visibility button.
        if (catalogType == 6 || catalogType == 7) {
            verseVisibility.setVisibility(View.VISIBLE);
        }
    }


    /**
     * In portrait, reopens the last saved position when the memory foot is on, saved data exists
     * and catalogType is 0 or below; otherwise it shows the New Testament page if that was the
     * last page used.
     */
    public final void restoreMemoryFoot() {
        if (isLandscape) {
            return;
        }
        if (PersonPre.getMemoryFoot() && !TextUtils.isEmpty(PersonPre.getMemoryFootData()) && catalogType <= 0) {//恢复章节
            try {//章节可判断，节数判断
                MemoryFootDto info = gson.fromJson(PersonPre.getMemoryFootData(), MemoryFootDto.class);
                // Chapter 0 is accepted only when readDao.hasSum reports true for this
                // translation; otherwise a saved chapter 0 is ignored.
                if (!readDao.hasSum(bibleId) && info.getChapterId() == 0)
                    return;
                selectedBookId = info.getBookId();
                // The chapter key and collapse button are restored only while chapters are
                // visible, so a hidden-chapter setting restores just the book.
                if (PersonPre.getChapterVisible()){
                    selectedChapterKey = info.getBookId() + "%" + info.getChapterId();
                    toggleChapter.setVisibility(View.VISIBLE);
                    if(pageNumView != null) pageNumView.setVisibility(View.GONE);
                }
                if (PersonPre.getVersesVisible()) {
                    // Multi mode takes the first of any saved verses; single mode needs exactly
                    // one, so [5] gives 5 while [5,6] leaves -1.
                    if (multiMode) {
                        if (info.getVerseId().size() > 0) {
                            selectedVerseId = info.getVerseId().get(0);
                        }
                    } else {
                        if (info.getVerseId().size() == 1) {
                            selectedVerseId = info.getVerseId().get(0);
                        }
                    }
                }
                // Book ids above 39 are on page 1, so book 43 opens the New Testament page.
                if (selectedBookId > 39) {
                    pager.setCurrentItem(1);
                    newFragment.refreshAdapter();
                } else {
                    pager.setCurrentItem(0);
                    oldFragment.refreshAdapter();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (PersonPre.getLastReadTestament()) {
                pager.setCurrentItem(1);
            }
        }
    }

    /**
     * Builds the settings popup and the translation popup once, sets each switch from PersonPre,
     * and wires the switches so each change saves the setting and resets the selection state it
     * affects.
     */
    public final void setupPopups() {
        functionPopup = new PopupWindows(this);//更多功能弹窗
        functionPopup.setAnimationStyle(R.style.pop_show_animation);

        View functionPop = functionPopup.initPopupWindow(R.layout.pop_catalog_function_set_wd);//弹窗布局初始化
        SkinManager.getInstance().injectSkin(functionPop);//皮肤适配
        chapterVisibleImage = functionPop.findViewById(R.id.chapter_visible);//章节可见开关
        verseVisibleImage = functionPop.findViewById(R.id.verse_visible);//节数可见开关
        historyImage = functionPop.findViewById(R.id.choose_history);//记忆足迹开关
        verseVisibleContainer = functionPop.findViewById(R.id.verse_visible_container);//节数可见父布局
        // Type 3 hides the style and top sections of the settings popup.
        if (catalogType == 3){
            functionPop.findViewById(R.id.catalog_style).setVisibility(View.GONE);
            functionPop.findViewById(R.id.catalog_top).setVisibility(View.GONE);
        }

        //初始化开关状态
        verseVisibleImage.setSelected(PersonPre.getVersesVisible());
        chapterVisibleImage.setSelected(PersonPre.getChapterVisible());
        refreshMultiHint();
        historyImage.setSelected(PersonPre.getMemoryFoot());
        // The verse switch is meaningful only with chapters visible, so its row is hidden
        // otherwise.
        if (!PersonPre.getChapterVisible()){
            verseVisibleContainer.setVisibility(View.GONE);
        }

        ImageView verseLine = functionPop.findViewById(R.id.verse_line);//阅读模式切换
        verseLine.setSelected(PersonPre.getReadMode());//初始化
        // Turning read mode off applies at once; turning it on first asks for confirmation, and
        // both paths post a "note" MessageEvent on the default EventBus.
        verseLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PersonPre.getReadMode()) {
                    verseLine.setSelected(false);
                    PersonPre.saveReadMode(false);
                    EventBus.getDefault().post(new MessageEvent("note"));//通知note刷新
                } else {
                    DialogHelper.showEasyDialog(mContext, getString(R.string.open_line_notice), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            verseLine.setSelected(true);
                            PersonPre.saveReadMode(true);
                            EventBus.getDefault().post(new MessageEvent("note"));//通知note刷新
                        }
                    });
                }
            }
        });


        // Hiding chapters also hides verses, empties the drawer, leaves multi mode and clears
        // book, chapter and verse selection; showing chapters again restores the multi button only
        // for catalogType -1.
        chapterVisibleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PersonPre.getChapterVisible()) {
                    PersonPre.saveChapterVisible(false);
                    PersonPre.saveVersesVisible(false);
                    chapterVisibleImage.setSelected(false);
                    verseVisibleImage.setSelected(false);
                    verseMultiple.setVisibility(View.GONE);
                    verseVisibleContainer.setVisibility(View.GONE);
                    // Clearing comes first because hideMultiPanel does nothing while entries
                    // remain.
                    if (!multiAdapter.isDataEmpty()) {
                        multiAdapter.clear();
                        hideMultiPanel();
                    }
                    multiMode = false;
                    verseMultiple.setSelected(false);
                    selectedVerseId = -1;
                    selectedBookId = -1;
                    selectedChapterKey = "";
                    if (!isLandscape) {
                        oldFragment.refreshAdapter();
                        newFragment.refreshAdapter();
                    }
                } else {
                    PersonPre.saveChapterVisible(true);
                    chapterVisibleImage.setSelected(true);
                    verseVisibleContainer.setVisibility(View.VISIBLE);//还原“关于经节”
                    if (catalogType == -1) verseMultiple.setVisibility(View.VISIBLE);
                }
            }
        });
        // Turning verses off empties the drawer and clears the chapter and verse selection;
        // turning them on is refused while chapters are hidden, and otherwise also empties the
        // drawer before saving the setting.
        verseVisibleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PersonPre.getVersesVisible()) {
                    PersonPre.saveVersesVisible(false);
                    if (!multiAdapter.isDataEmpty()) {
                        multiAdapter.clear();
                        hideMultiPanel();
                    }
                    selectedVerseId = -1;
                    selectedChapterKey = "";
                    verseVisibleImage.setSelected(false);
                    if (!isLandscape) {
                        oldFragment.refreshAdapter();
                        newFragment.refreshAdapter();
                    }
                } else {
                    if (!PersonPre.getChapterVisible()){
                        // This early return also skips refreshMultiHint at the end.
                        return;
                    }
                    if (!multiAdapter.isDataEmpty()) {
                        multiAdapter.clear();
                        if (!isLandscape) {
                            oldFragment.refreshAdapter();
                            newFragment.refreshAdapter();
                        }
                        hideMultiPanel();
                    }
                    PersonPre.saveVersesVisible(true);
                    verseVisibleImage.setSelected(true);
                    verseMultiple.setVisibility(View.VISIBLE);
                }
                refreshMultiHint();
            }
        });
        // Flips the memory-foot setting that restoreMemoryFoot and the pick handlers read.
        historyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PersonPre.getMemoryFoot()) {
                    PersonPre.saveMemoryFoot(false);
                    historyImage.setSelected(false);
                } else {
                    PersonPre.saveMemoryFoot(true);
                    historyImage.setSelected(true);
                }
            }
        });

        //选择横版
        functionPop.findViewById(R.id.hor_style_choose).setSelected(true);
        functionPop.findViewById(R.id.hor_select).setVisibility(View.VISIBLE);
        // Picking a style saves it, returns result 2007 with the translation id only when it
        // differs from the reading translation, and closes the screen; the vertical option below
        // differs only in the value saved.
        functionPop.findViewById(R.id.tradition_style_choose).setOnClickListener(new View.OnClickListener() {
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

        //选择竖版
        functionPop.findViewById(R.id.ver_style_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        functionPop.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                functionPopup.dismiss();
            }
        });

        // The translation popup's "more" button opens ResourceManageActivity under request 1008,
        // handled in onActivityResult.
        transPopup = new PopupWindows(this);//翻译版本选择弹窗
        View poplayout = transPopup.initPopupWindow(R.layout.pop_trans_choose);

        SkinManager.getInstance().injectSkin(poplayout);
        TextView more = poplayout.findViewById(R.id.add_bible);//更多译本按钮
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResourceManageActivity.launchForResult(mContext, false, 0, 1008);
            }
        });
        more.setText(R.string.more_translations_book);//文本更改
        poplayout.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transPopup.dismiss();
            }
        });

        //item点击切换bibleid
        transList = poplayout.findViewById(R.id.trans_choose_list);
        // Divider drawable and 0.4 dp height follow dark mode.
        transList.setDivider(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light));
        transList.setDividerHeight(DensityUtil.dip2px(0.4f));
        transAdapter = new TransChooseAdapter(this);
        transList.setAdapter(transAdapter);
        transAdapter.setSelectedId(bibleId);//数据adapter中根据bibleid标识高亮
        // Switching translation rebuilds the text tools and appendix tab, refreshes names, page
        // number and book lists, clears the drawer, and when the translation differs from the
        // reading one returns 2014 and logs event_catalog_bible.
        transList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                bibleId = transAdapter.getValue(position).getId();
                textTools = new BibleV2TextDBTools(mContext, bibleId);
                // fuluTab is non-null only after a portrait layout, so setupPortrait reruns here
                // only in portrait.
                if (fuluTab != null) {
                    if (textTools.getAddi() == 1 && ZBCache.isShowFulu()) {
                        fuluTab.setVisibility(View.VISIBLE);
                        fuluChoose.setVisibility(View.GONE);
                    } else {
                        fuluTab.setVisibility(View.GONE);
                        fuluChoose.setVisibility(View.GONE);
                    }
                    setupPortrait();
                }
                multiAdapter.setBibleId(bibleId);
                transAdapter.setSelectedId(bibleId);
                bibleNameView.setText(readDao.getBibleName(bibleId));
                // The page number shows only when the appendix flag is on and the translation's
                // maximum page from getBiblePageNumMax is above 0.
                if(pageNumView != null && ZBCache.isShowFulu()) {
                    if (readDao.getBiblePageNumMax(bibleId, 0) == 0) {
                        pageNumView.setVisibility(View.GONE);
                    } else {
                        pageNumView.setVisibility(View.VISIBLE);
                    }
                }
                // Switching back to the reading translation does not clear the flag here.
                if (!bibleId.equals(PersonPre.getReadingBibleId())) {
                    isBibleChanged = true;
                }
                if (!isLandscape){
                    oldFragment.loadCatalogData();
                    newFragment.loadCatalogData();
                } else {
                    oldBookAdapter.setData(readDao.getCatalogDataList(bibleId, true));
                    newBookAdapter.setData(readDao.getCatalogDataList(bibleId, false));
                }
                transPopup.dismiss();
                if (!multiAdapter.isDataEmpty()) {
                    multiAdapter.clear();
                    hideMultiPanel();
                }
                if (isBibleChanged){
                    // Type 4 also saves the chosen translation as the reading one.
                    if (catalogType == 4 && !PersonPre.getReadingBibleId().equals(bibleId)){
                        PersonPre.saveReadingBibleId(bibleId);
                    }
                    setResult(2014);
                    new FirebaseUtils(mContext).doLogEvent("event_catalog_bible");
                }
            }
        });
        loadTranslations();
    }

    /**
     * Fills the translation list; with more than three entries the list is capped at 171 dp, so
     * five translations scroll, and otherwise it wraps its content.
     */
    public final void loadTranslations() {
        try {
            BibleTranslateDataTools dataTools = new BibleTranslateDataTools();
            List<BibleV2ItemDto> allTrans = dataTools.getTranslationBibles();
            transAdapter.setList(allTrans);//设置ui
            LinearLayout.LayoutParams params;
            if (allTrans.size() > 3) {//ui调整
                 params = new LinearLayout.LayoutParams(-1, DensityUtil.dip2px(171));
            } else {
                 params = new LinearLayout.LayoutParams(-1, -2);
            }
            transList.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isMultiMode() { return multiMode; }

    public boolean isVerseVisible() { return isVerseVisible; }

    /**
     * True refreshes the New Testament fragment and false the Old Testament one.
     */
    public void refreshPage(boolean oldOrNew) {
        if (oldOrNew) {
            newFragment.refreshAdapter();
        } else {
            oldFragment.refreshAdapter();
        }
    }

    /**
     * Handles a final single pick of book, chapter and verse (-1 for none); repeat taps are
     * dropped when Tools.isButtonDubleClick500 returns true, and the branch taken depends on
     * noteDto and catalogType.
     */
    public void onBookChapterVerseChosen(int bookId, int chapterId, int verseId) {
        if (Tools.isButtonDubleClick500())//校验点击事件
            return;
        if(noteDto != null){//笔记高亮进入
            // Type 4 with a note returns at once; the verse list is added only when
            // verse_visibility is selected.
            if (catalogType == 4) {
                if (verseVisibility.isSelected()){
                    ArrayList<Integer> id = new ArrayList<>();
                    id.add(verseId);
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                    intent.putExtra("BIBLE_VIPhome_book_result_id", bookId);
                    intent.putExtra("BIBLE_VIPhome_chapter_result_id", chapterId);
                    intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", id);
                    // Result code 2014 tells the caller the translation changed; otherwise
                    // RESULT_OK.
                    setResult(isBibleChanged ? 2014 : Activity.RESULT_OK, intent);
                    //firebase埋点
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    // The logged style is "1" for a verse id of -1 and "2" for a real verse.
                    if (verseId == -1){
                        firebaseUtils.getBundle().putString("style", "1");
                    }else {
                        firebaseUtils.getBundle().putString("style", "2");
                    }
                    firebaseUtils.doLogEvent("event_catalog_cs");
                    finish();
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                    intent.putExtra("BIBLE_VIPhome_book_result_id", bookId);
                    intent.putExtra("BIBLE_VIPhome_chapter_result_id", chapterId);
                    setResult(isBibleChanged ? 2014 : Activity.RESULT_OK, intent);
                    //firebase埋点
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    firebaseUtils.getBundle().putString("style", "2");
                    firebaseUtils.doLogEvent("event_catalog_cs");
                    finish();
                }
                return;
            } else {
                // Other note types stamp the current translation onto the note and open the verse
                // choice for it.
                noteDto.setBibleId(bibleId);
                NoteBibleChoiceActivity.startNoteChoice(this, noteDto, bookId, chapterId);
            }
        }else {
            // Type 7 without a note either creates a note and opens the verse choice, or returns
            // the pick, depending on verse_visibility.
            if (catalogType == 7) {//多笔记选择经节
                if (verseVisibility.isSelected()){
                    noteDto = new BibleNoteDto();
                    noteDto.setBibleId(bibleId);
                    NoteBibleChoiceActivity.startNoteChoice(this, noteDto, bookId, chapterId);
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                    intent.putExtra("BIBLE_VIPhome_book_result_id", bookId);
                    intent.putExtra("BIBLE_VIPhome_chapter_result_id", chapterId);
                    ArrayList<Integer> datas = new ArrayList<>();
                    datas.add(verseId);
                    intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", datas);
                    //                    记忆足迹保存
                    if (PersonPre.getMemoryFoot()) {
                        MemoryFootDto info = new MemoryFootDto();
                        info.setBookId(bookId);
                        info.setChapterId(chapterId);
                        info.setVerseId(datas);
                        PersonPre.saveMemoryFootData(gson.toJson(info));
                    }
                    //firebase埋点
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    if (verseId == -1){
                        firebaseUtils.getBundle().putString("style", "1");
                    }else {
                        firebaseUtils.getBundle().putString("style", "2");
                    }
                    firebaseUtils.doLogEvent("event_catalog_cs");
                    setResult(isBibleChanged ? 2014 : Activity.RESULT_OK, intent);
                    finish();
                }
            } else {//选一节返回
                // Default path: return the single pick, save the memory foot when on, log it and
                // close.
                Intent intent = new Intent();
                intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                intent.putExtra("BIBLE_VIPhome_book_result_id", bookId);
                intent.putExtra("BIBLE_VIPhome_chapter_result_id", chapterId);
                ArrayList<Integer> datas = new ArrayList<>();
                datas.add(verseId);
                intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", datas);
//                    记忆足迹保存
                if (PersonPre.getMemoryFoot()) {
                    MemoryFootDto info = new MemoryFootDto();
                    info.setBookId(bookId);
                    info.setChapterId(chapterId);
                    info.setVerseId(datas);
                    PersonPre.saveMemoryFootData(gson.toJson(info));
                }
                //firebase埋点
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                if (verseId == -1){
                    firebaseUtils.getBundle().putString("style", "1");
                }else {
                    firebaseUtils.getBundle().putString("style", "2");
                }
                firebaseUtils.doLogEvent("event_catalog_cs");
                setResult(isBibleChanged ? 2014 : Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Builds the list of verses 1 to verseId-1, so verseId 4 gives [1,2,3] and verseId 1 an empty
     * list; then either toggles it in the drawer in multi mode or returns it at once.
     */
    public void addVerseChoice(int bookId, int chapterId, int verseId) {
        ArrayList<Integer> verses = new ArrayList<>();
        for (int i = 1; i < verseId; i++) {//构造verses前全选
            verses.add(i);
        }

        List<CommonChooseDto> mSourceDatas = multiAdapter.getData();
        CommonChooseDto info = new CommonChooseDto();//构造
        info.setBid(bookId);
        info.setCid(chapterId);
        info.setVerses(verses);
        // The entry's position comes from readDao for this translation, book and chapter.
        info.setPosition(readDao.getPosition(bibleId, bookId, chapterId));

        if (mSourceDatas == null || mSourceDatas.isEmpty()) {
            mSourceDatas = new ArrayList<>();
            mSourceDatas.add(info);
        } else {
            boolean hasAdd = false;
            for (int i = 0; i < mSourceDatas.size(); i++) {
                CommonChooseDto dto = mSourceDatas.get(i);
                if (dto.getBid() == bookId && dto.getCid() == chapterId) {
                    // For an existing entry of the same book and chapter, a verse list of equal
                    // size is replaced by null, otherwise by the new list; with [1,2,3] stored,
                    // verseId 4 gives null and verseId 6 gives [1..5].
                    if (dto.getVerses() != null && dto.getVerses().size() == verses.size()) {
                        mSourceDatas.get(i).setVerses(null);
                    } else {
                        mSourceDatas.get(i).setVerses(verses);
                    }
                    hasAdd = true;
                }
            }
            // A book and chapter not yet in the drawer is appended as a new entry.
            if (!hasAdd) {
                mSourceDatas.add(info);
            }
        }


        // Multi mode pushes the list into the drawer, scrolls to the newest entry and opens it.
        if (isMultiMode()) {
            multiAdapter.setData(mSourceDatas);
            moreChooseList.scrollToPosition(multiAdapter.getData().size() - 1);
            showMultiPanel();
        } else {

            Intent intent = new Intent();
            intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
            intent.putExtra("BIBLE_VIPhome_book_result_id", bookId);
            intent.putExtra("BIBLE_VIPhome_chapter_result_id", chapterId);
            intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", verses);

            if (PersonPre.getMemoryFoot()) {
                MemoryFootDto info1 = new MemoryFootDto();
                info1.setBookId(bookId);
                info1.setChapterId(chapterId);
                info1.setVerseId(verses);
                PersonPre.saveMemoryFootData(gson.toJson(info1));
            }
            // finish() does not end the method, so the analytics event below is still logged.
            setResult(isBibleChanged ? 2014 : Activity.RESULT_OK, intent);
            finish();
            //firebase埋点
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.getBundle().putString("style", "2");
            firebaseUtils.doLogEvent("event_catalog_cs");

        }
    }

    /**
     * Updates the multi-select button text
     */
    public final void refreshMultiHint() {
        // Three labels: verse multi-select, chapter multi-select, or the plain multiple label when
        // multi mode is off.
        if (multiMode) {
            if (PersonPre.getVersesVisible()){
                verseMultipleText.setText(getString(R.string.verse_more_choose));
            }else {
                verseMultipleText.setText(getString(R.string.chapter_more_choose));
            }
        } else {
            verseMultipleText.setText(getString(R.string.multiple));
        }
    }

    /**
     * Also switches the collapse button and page-number view, and always clears the chapter key,
     * so a chapter picked in one book never stays selected under another.
     */
    public void toggleBook(int bookId) {//箭头时toggle selectedbookId--> -1;归零chapter选择
        if (selectedBookId == bookId) {
            selectedBookId = -1;
            toggleChapter.setVisibility(View.GONE);
            if(pageNumView != null) pageNumView.setVisibility(View.VISIBLE);
        } else {
            selectedBookId = bookId;
            toggleChapter.setVisibility(View.VISIBLE);
            if(pageNumView != null) pageNumView.setVisibility(View.GONE);
        }
        selectedChapterKey = "";
    }

    /**
     * Same toggle as toggleBook without touching views; the landscape lists call it.
     */
    public void selectBook(int bookId) {//选中经
        if (selectedBookId == bookId) {
            selectedBookId = -1;
        } else {
            selectedBookId = bookId;
        }
        selectedChapterKey = "";
    }

    /**
     * Toggles the chapter key; for catalogType -1 or 0 it then updates the drawer for multi mode.
     */
    public void selectChapter(String chapterKey) {//选中章
        if (selectedChapterKey.equals(chapterKey)) {
            selectedChapterKey = "";
        } else {
            selectedChapterKey = chapterKey;
        }
        // Any type above 0 picks a single chapter, so no drawer handling follows.
        if (catalogType > 0){//type选择单章
            return;
        }
        // Parses the argument rather than the field, so the drawer is updated even when this call
        // deselected the chapter; the local name hides the selectedBookId field.
        int selectedBookId = Integer.parseInt(chapterKey.split("%")[0]);
        int selectedChapterId = Integer.parseInt(chapterKey.split("%")[1]);

        // With verses hidden in multi mode, the chapter itself is toggled in the drawer, using -1
        // as the verse argument.
        if (!PersonPre.getVersesVisible() && multiMode){//依据选中状态增减verseNum
            multiAdapter.updateVerseNum(selectedBookId,selectedChapterId,-1);
        }

        if (multiMode) {
            if (multiAdapter.isDataEmpty()) {
                hideMultiPanel();
            } else {
                moreChooseList.scrollToPosition(multiAdapter.getData().size() - 1);
                showMultiPanel();
            }
        }
    }

    /**
     * Opens the drawer only when closed; in portrait it slides the back icon out to a quarter of
     * the screen width over 300 ms while the confirm text fades in.
     */
    public final void showMultiPanel() {
        if (isPanelShown) {
            return;
        }
        moreChooseContainer.setVisibility(View.VISIBLE);
        isPanelShown = true;//表示打开
        if (isLandscape) {
            return;
        }
        // On a 1080 px screen the offset runs from 0 to 270 and confirm alpha from 0 to 1.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, DensityUtil.getScreenWidth()/4f);
        valueAnimator.setDuration(300);
        valueAnimator.setRepeatCount(0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                backImage.setTranslationX((Float) animation.getAnimatedValue());
                confirmText.setAlpha((Float) animation.getAnimatedValue() / (DensityUtil.getScreenWidth()/4));
            }
        });
        valueAnimator.start();
    }

    @Override
    public void initWidget(Bundle savedInstance) {
        super.initWidget(savedInstance);

        readDao = new BibleReadDao();
        gson = new Gson();
        bibleId = getIntent().getStringExtra(EXTRA_BIBLE_ID);
        isVerseVisible = getIntent().getBooleanExtra(EXTRA_NEED_VERSE, false);
        isConfirmBack = getIntent().getBooleanExtra(EXTRA_CONFIRM_BACK, false);
        oldOrNewType = getIntent().getIntExtra(EXTRA_OLD_OR_NEW_TYPE, 0);
        isGoneSet = getIntent().getBooleanExtra(EXTRA_GONE_SET, false);
        // Stores whether the settings entry is hidden for this launch.
        PersonPre.saveChapterVisibleTmp(isGoneSet);
        textTools = new BibleV2TextDBTools(this, bibleId);

        // With AppConstants.isContras the saved verse-need setting replaces the intent value.
        if (AppConstants.isContras) {
            isVerseVisible = PersonPre.getIsNeedVerse();
        }


        catalogType = getIntent().getIntExtra(EXTRA_TYPE, -1);
        noteDto = (BibleNoteDto) getIntent().getSerializableExtra(EXTRA_NOTE);
        // Starts as changed whenever the catalog translation differs from the reading translation.
        isBibleChanged = !bibleId.equals(PersonPre.getReadingBibleId());
        // Layout first, so bindCommonViews finds its views in the freshly inflated tree.
        bindLayoutViews();
        bindCommonViews();
        bibleNameView.setText(readDao.getBibleName(bibleId));//设置translation顶标题名称
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
            setupLandscapeLists();
        } else {
            isLandscape = false;
            setupPortrait();
        }

        // The popups come after bindCommonViews because their listeners use multiAdapter,
        // verseMultiple and the other shared views.
        setupPopups();

        if (ZBCache.isShowFulu() && pageNumView != null) {
            if(readDao.getBiblePageNumMax(bibleId, 0) == 0) {
                pageNumView.setVisibility(View.GONE);
            } else {
                pageNumView.setVisibility(View.VISIBLE);
            }
        }

        // Runs after setupPortrait so the pager and fragments exist.
        restoreMemoryFoot();

        // Type 3 opens the page picker and is reset to 0, so the Old Testament branch below runs
        // as well.
        if (oldOrNewType == 3) {
            oldOrNewType = 0;
            startActivityResult(BiblePageNumActivity.class, 2105);
        }

        // Landscape has no pager or fragments, so the page choice below is skipped.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        if (oldOrNewType == 0) {
            // The pager is moved to page 0 only when the caller sent the extra, so a page set by
            // restoreMemoryFoot otherwise stays.
            if (pager != null && getIntent().hasExtra(EXTRA_OLD_OR_NEW_TYPE)) pager.setCurrentItem(0);
            oldFragment.refreshAdapter();
        } else {
            if (pager != null) pager.setCurrentItem(1);
            newFragment.refreshAdapter();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 2009 reloads the translation list; if the current translation is gone, the first
        // one in the list becomes current and lists, page number and appendix tab are rebuilt for
        // it.
        if (requestCode == 1008) {// 更多译本进入
            if (resultCode == 2009) {
                isBibleChanged = true;
                loadTranslations();
                if (!transAdapter.hasId(bibleId)){
                    bibleId = transAdapter.getValue(0).getId();
                    multiAdapter.setBibleId(bibleId);
                    bibleNameView.setText(readDao.getBibleName(bibleId));
                    if (!isLandscape) {
                        newFragment.loadCatalogData();
                        oldFragment.loadCatalogData();
                    } else {
                        oldBookAdapter.setData(readDao.getCatalogDataList(bibleId, true));
                        newBookAdapter.setData(readDao.getCatalogDataList(bibleId, false));
                    }
                    if(pageNumView != null && ZBCache.isShowFulu()) {
                        if (readDao.getBiblePageNumMax(bibleId, 0) == 0) {
                            pageNumView.setVisibility(View.GONE);
                        } else {
                            pageNumView.setVisibility(View.VISIBLE);
                        }
                    }
                    textTools = new BibleV2TextDBTools(mContext, bibleId);
                    if (fuluTab != null) {
                        if (textTools.getAddi() == 1) {
                            fuluTab.setVisibility(View.VISIBLE);
                            fuluChoose.setVisibility(View.GONE);
                        } else {
                            fuluTab.setVisibility(View.GONE);
                            fuluChoose.setVisibility(View.GONE);
                        }
                        setupPortrait();
                    }
                }
            }

        } else if (requestCode == 1015) {
            // Returns the book and chapter ids from the child result, each -1 when missing, with
            // RESULT_OK.
            if (data != null) {
                int unNeedId = data.getIntExtra("BIBLE_VIPBACK_BOOK_ID", -1);
                int unChaptId = data.getIntExtra("BIBLE_VIPBACK_CHAPTER_ID", -1);

                Intent intent = new Intent();
                intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                intent.putExtra("BIBLE_VIPhome_book_result_id", unNeedId);
                intent.putExtra("BIBLE_VIPhome_chapter_result_id", unChaptId);
                setResult(Activity.RESULT_OK, intent);
                //firebase埋点
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.getBundle().putString("style", "2");
                firebaseUtils.doLogEvent("event_catalog_cs");
                finish();
            }
        } else if (requestCode == 1018) {//选择返回
            // Type 4 and type 7 parse the child's BIBLE_VIPNOTE_VERSE JSON into NoteBibleDto
            // entries and return nothing while noteDto is null; type 5 forwards the data under
            // 2025, and other types forward it with RESULT_OK.
            if (data != null) {
                if (catalogType == 4){
                    NoteBibleDto[] nc = gson.fromJson(data.getStringExtra("BIBLE_VIPNOTE_VERSE"), NoteBibleDto[].class);
                    if (noteDto == null){
                        return;
                    }

                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                    // Type 4 returns the first entry's book, chapter and verse ids.
                    intent.putExtra("BIBLE_VIPhome_book_result_id", nc[0].getBid());
                    intent.putExtra("BIBLE_VIPhome_chapter_result_id", nc[0].getCid());
                    intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", new ArrayList<>(nc[0].getVids()));
                    //firebase
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    firebaseUtils.getBundle().putString("style", "1");
                    firebaseUtils.doLogEvent("event_catalog_cs");
                    setResult(isBibleChanged ? 2014 : Activity.RESULT_OK, intent);
                }else if (catalogType == 7){
                    NoteBibleDto[] nc = gson.fromJson(data.getStringExtra("BIBLE_VIPNOTE_VERSE"), NoteBibleDto[].class);
                    if (noteDto == null){
                        return;
                    }

                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                    intent.putExtra("BIBLE_VIPhome_book_result_id", nc[0].getBid());
                    intent.putExtra("BIBLE_VIPhome_chapter_result_id", nc[0].getCid());
                    ArrayList<Integer> vIds = new ArrayList<>();
                    // Type 7 merges the verse ids of all entries, taking book and chapter from the
                    // first; two entries with [1,2] and [5] give [1,2,5].
                    for (NoteBibleDto item : nc){
                        vIds.addAll(item.getVids());
                    }
                    //firebase
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    firebaseUtils.getBundle().putString("style", "1");
                    firebaseUtils.doLogEvent("event_catalog_cs");
                    intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", vIds);
                    setResult(isBibleChanged ? 2014 : Activity.RESULT_OK, intent);
                }else if (catalogType == 5){
                    setResult(2025, data);
                }else {
                    setResult(Activity.RESULT_OK, data);
                }
                // Every non-null 1018 result closes the screen, including the two early returns
                // only when noteDto is set.
                finish();
            }
        } else if (requestCode == 1063) {
            // Result 1064 rebuilds the pick from the child's extras; any other result forwards the
            // child's data unchanged.
            if (data != null) {
                if (resultCode == 1064) {
                    int bookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                    int chapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                    ArrayList<Integer> verseIds = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                    //firebase埋点
                    FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                    // An empty verse list is replaced by [-1] and logged as style "2"; otherwise
                    // the style is "1".
                    if (verseIds.isEmpty()){
                        verseIds.add(-1);
                        firebaseUtils.getBundle().putString("style", "2");
                    } else {
                        firebaseUtils.getBundle().putString("style", "1");
                    }
                    firebaseUtils.doLogEvent("event_catalog_cs");

                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPhome_book_result_id", bookId);
                    intent.putExtra("BIBLE_VIPhome_chapter_result_id", chapterId);
                    intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", verseIds);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    setResult(isBibleChanged ? 2014 : Activity.RESULT_OK, data);
                    finish();
                }
            }
        } else if (requestCode == 2105) {
            // On RESULT_OK the page picker's pick is returned, tagged with the current
            // translation.
            if (resultCode == Activity.RESULT_OK){
                //页码选择
                int bookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                int chapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                ArrayList<Integer> verseIds = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                //firebase埋点
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                // Style starts as "1" and becomes "2" when the verse list is empty, which is then
                // filled with [-1].
                firebaseUtils.getBundle().putString("style", "1"); //使用Firebase Analytics
                if (verseIds.isEmpty()){
                    verseIds.add(-1);
                    firebaseUtils.getBundle().putString("style", "2");
                }
                firebaseUtils.doLogEvent("event_catalog_cs");

                Intent intent = new Intent();
                intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                intent.putExtra("BIBLE_VIPhome_book_result_id", bookId);
                intent.putExtra("BIBLE_VIPhome_chapter_result_id", chapterId);
                intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", verseIds);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (isBibleChanged){
            setResult(2014);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if(Tools.isButtonDubleClick500()) return;
        if (v == null) return;
        switch (v.getId()) {
            // The testament tabs restore the bottom bar, and the multi button only while
            // verse_visibility is gone, mirroring onPageSelected.
            case R.id.old_t://旧约点击
                pager.setCurrentItem(0);
                bottomLayout.setVisibility(View.VISIBLE);
                if (verseVisibility.getVisibility() == View.GONE)
                    verseMultiple.setVisibility(View.VISIBLE);//多选
                break;
            case R.id.new_t://新约点击
                pager.setCurrentItem(1);
                bottomLayout.setVisibility(View.VISIBLE);
                if (verseVisibility.getVisibility() == View.GONE)//多选
                    verseMultiple.setVisibility(View.VISIBLE);
                break;
            case R.id.fulu_t://补卷
                pager.setCurrentItem(2);
                verseMultiple.setVisibility(View.GONE);
                break;
            case R.id.activity_back://返回
            case R.id.activity_finish://返回
                // Same rule as the translation popup: type 4 saves the translation as the reading
                // one before returning 2014.
                if(isBibleChanged){
                    if (catalogType == 4 && !PersonPre.getReadingBibleId().equals(bibleId)){
                        PersonPre.saveReadingBibleId(bibleId);
                    }
                    setResult(2014);
                }
                finish();
                break;
            case R.id.search_note://search note 笔记
                SearchActivity.launch(this, bibleId);
                break;
            case R.id.confirm_verse_choose://返回多选结果
                // The drawer entries become JSON; confirm-back mode returns them under
                // BIBLE_VIPhome_book_result_list, otherwise CatalogCheckActivity receives them.
                List<CommonChooseDto> items = multiAdapter.getData();
                String itemStr = gson.toJson(items);
                if (isConfirmBack) {
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
                    intent.putExtra("BIBLE_VIPhome_book_result_list", itemStr);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    CatalogCheckActivity.launch(this, itemStr, bibleId);
                }

                break;

            case R.id.more_function: {// 打开更多功能弹窗
                functionPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                //firebase点击切换功能上报
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.doLogEvent("event_catalog_set");
                break;
            }
            case R.id.bible_choose://选择进入译本切换
                transPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.catalog_record: {//历史记录按钮
                ReadRecordLabelActivity.launch(this, false);
                //firebase埋点
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.doLogEvent("event_catalog_history");
                break;
            }
            case R.id.verse_multiple://多选按钮
                // Leaving multi mode empties and closes the drawer and redraws the fragments in
                // portrait.
                if (multiMode) {
                    multiMode = false;
                    verseMultiple.setSelected(false);
                    refreshMultiHint();
                    if (!multiAdapter.isDataEmpty()) {
                        multiAdapter.clear();
                        hideMultiPanel();
                    }
                    if (!isLandscape) {
                        oldFragment.refreshAdapter();
                        newFragment.refreshAdapter();
                    }
                } else {
                    // Entering multi mode drops any single restored verse so only drawer entries
                    // are marked.
                    selectedVerseId = -1;
                    multiMode = true;
                    verseMultiple.setSelected(true);
                    refreshMultiHint();
                    if (!isLandscape) {
                        oldFragment.refreshAdapter();
                        newFragment.refreshAdapter();
                    }
                }
                break;
            case R.id.toggle_chapter:
                // Collapses every expansion and swaps the collapse button back to the page number.
                selectedBookId = -1;
                selectedChapterKey = "";
                oldFragment.refreshAdapter();
                newFragment.refreshAdapter();
                toggleChapter.setVisibility(View.GONE);
                if(pageNumView != null) pageNumView.setVisibility(View.VISIBLE);
                break;
            case R.id.i_know://接收提示
                // Marks the first-entry guide as seen so setupPortrait does not pick guide images
                // again.
                PersonPre.saveCatalogFirstIn(false);
                guideShow.setVisibility(View.GONE);
                break;
            case R.id.verse_visibility:
                // Flips verse-level choice for note and type 6 or 7 flows; with
                // AppConstants.isContras it is saved as the default for later launches.
                if (verseVisibility.isSelected()) {
                    verseVisibility.setSelected(false);
                    isVerseVisible = false;
                } else {
                    verseVisibility.setSelected(true);
                    isVerseVisible = true;
                }
                if (AppConstants.isContras) {
                    PersonPre.saveIsNeedVerse(isVerseVisible);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        bindLayoutViews();
        bindCommonViews();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
            setupLandscapeLists();
        } else {
            isLandscape = false;
            setupPortrait();
        }
        bibleNameView.setText(readDao.getBibleName(bibleId));
    }

    @Override
    public void onDestroy() {
        try {
            if (!isLandscape) {
                if (pager.getCurrentItem() == 1) {
                    PersonPre.saveLastReadTestament(true);
                } else {
                    PersonPre.saveLastReadTestament(false);
                }
            }
            ZBCache.setShowFulu(false);

            super.onDestroy();
        } catch (Exception e) {
            super.onDestroy();
        }
    }
}
