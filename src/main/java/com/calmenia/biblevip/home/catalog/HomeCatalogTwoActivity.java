/*
 * Lets the user pick a book, chapter or verse from a Bible translation's catalog and hands the
 * choice back to the caller as an activity result. It can also hand the choice on to note, check
 * or search screens. Portrait shows the two testaments as pages of a ViewPager backed by two
 * fragments; landscape shows both testaments as side-by-side RecyclerViews. Selection state
 * (selectedBookId, selectedChapterKey, selectedVerseId, multiChooseMode) lives in the activity,
 * and after each change the portrait fragments are told to refreshAdapter. The result code tells
 * the caller what happened: 2014 when another translation was chosen, 2007 after a catalog-style
 * switch, and -1 or 2025 for ordinary picks. The intent extras and openType decide which controls
 * are shown and where a tap on a verse leads.
 */
package com.calmenia.biblevip.home.catalog;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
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

import androidx.annotation.Nullable;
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
import com.calmenia.biblevip.home.activity.SearchActivity;
import com.calmenia.biblevip.home.catalog.fragment.CatalogTwoNewFragment;
import com.calmenia.biblevip.home.catalog.fragment.CatalogTwoOldFragment;
import com.calmenia.biblevip.mine.ReadRecordLabelActivity;
import com.calmenia.biblevip.mine.note.NoteBibleChoiceActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.httplib.dto.BibleNoteDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.MemoryFootDto;
import com.calmenia.httplib.dto.NoteBibleDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;

/**
 * Activity reads its extras first, then binds views, then builds the layout for the current
 * orientation, then the popups, then restores the remembered position. That order matters because
 * each later step uses views or fragments created by the one before.
 */
@SuppressLint("NonConstantResourceId")
public class HomeCatalogTwoActivity extends BaseBibleActivity implements View.OnClickListener {

	/**
	 * Intent extra keys read in initWidget; callers must send EXTRA_BIBLE_ID, because bibleChanged
	 * is computed from it right away.
	 */
	public static String EXTRA_BIBLE_ID = "extraBibleId";
	public static String EXTRA_NEED_VERSE = "extraNeedVerse";
	public static String EXTRA_TYPE = "extraType";
	public static String EXTRA_NOTE = "extraNote";

	/**
	 * Source of book names, catalog lists and the hasSum check that picks chapter 0 or 1 for
	 * direct book taps.
	 */
	BibleReadDao bibleReadDao;
	//布局公用
	private LinearLayout verseMultiple, bibleChoose, verseVisibility;
	private TextView verseMultipleText, confirmVerseChoose;
	private ConstraintLayout bottomContainer;
	private FrameLayout moreChooseContainer;
	private RecyclerView moreChooseList;
	private ImageView guidePic,iKnow;
	private View moreFunction, catalogRecord;
	private TextView verseVisibilityText, bibleName;
	private ImageView activityBack,searchNote;
	private LinearLayout topContainer;//横版top
	/**
	 * moreChooseShowing guards animateHideMoreChoose; landscape records which layout is bound, so
	 * that handlers can skip fragment refreshes that only exist in portrait.
	 */
	private boolean moreChooseShowing = false, landscape;
	//竖版
	private ViewPager testamentPager;
	private View oldChoose, newChoose;
	private TextView oldTitle, newTitle;
	private LinearLayout pBack;//新旧约背景按钮
	/**
	 * Rebuilt on every portrait setup; TestamentPagerAdapter serves pages straight from this
	 * array, index 0 old and 1 new.
	 */
	private Fragment[] fragments;
	private TestamentPagerAdapter pagerAdapter;
	private CatalogTwoOldFragment oldFragment;
	private CatalogTwoNewFragment newFragment;
	private ImageView toggleChapter;//竖版
	private ScrollView guideShow;
	//横版
	private RecyclerView oldList, newList;
	private CatalogTwoBookAdapter oldBookAdapter;
	private CatalogTwoBookAdapter newBookAdapter;
	private FrameLayout horGuideShow;
	private TextView activityFinish;
	//传递参数
	private String bibleId;//圣经id
	private boolean needVerse = false;
	//相关数据
	private Gson gson;
	/**
	 * Book ids run 1 to 39 for the old testament and 40 and up for the new, so "> 39" is the test
	 * used to choose the new-testament page; -1 means no book expanded.
	 */
	private int selectedBookId = -1;
	/**
	 * Key of the expanded chapter, built as bookId + "%" + chapterId (book 43, chapter 3 gives
	 * "43%3"); the empty string means none.
	 */
	private String selectedChapterKey = "";
	/**
	 * bibleChanged only ever becomes true in the handlers here; while it is true, back, finish and
	 * the result paths report 2014 so the caller reloads the translation.
	 */
	private boolean  bibleChanged = false, multiChooseMode = false;
	/**
	 * Single verse remembered outside multi-choose mode; -1 means none.
	 */
	private int selectedVerseId = -1;

	@Override
	public void initWidget(Bundle savedInstanceState) {
		super.initWidget(savedInstanceState);
		bibleReadDao = new BibleReadDao();
		gson = new Gson();
		bibleId = getIntent().getStringExtra(EXTRA_BIBLE_ID);
		needVerse = getIntent().getBooleanExtra(EXTRA_NEED_VERSE,false);
		// -1 means opened from the plain catalog; other values (2, 3, 4, 5) change which controls
		// are visible and how results are returned.
		openType = getIntent().getIntExtra(EXTRA_TYPE,-1);
		noteDto  = (BibleNoteDto) getIntent().getSerializableExtra(EXTRA_NOTE);
		// True as soon as the translation shown differs from the one stored as the reading
		// translation.
		bibleChanged = !bibleId.equals(PersonPre.getReadingBibleId());

		// initMoreChooseViews must run after initViews, because setContentView there supplies the
		// shared views it looks up.
		initViews();
		initMoreChooseViews();

		bibleName.setText(bibleReadDao.getBibleName(bibleId));
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			landscape = true;
			setupLandscapeLists();
		} else {
			landscape = false;
			setupTestamentTabs();
		}
		initFunctionPopups();
		// Runs last because it may switch the pager and refresh both fragments, which only exist
		// after setupTestamentTabs.
		restoreMemoryFoot();
	}

	/**
	 * Picks the layout by current orientation and binds the widgets that exist only in that
	 * layout; fields for the other layout keep their old values, so code touching them is guarded
	 * by landscape.
	 */
	private void initViews() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){//横
			setContentView(R.layout.activity_home_catalog_two_land);
			SkinManager.getInstance().register(this);
			oldList = (RecyclerView) findViewById(R.id.old_list);
			newList = (RecyclerView) findViewById(R.id.new_list);
			activityFinish = findViewById(R.id.activity_finish);
			horGuideShow = findViewById(R.id.hor_guide_show);
			topContainer = findViewById(R.id.top_container);
			bottomContainer = findViewById(R.id.bottom_container);
			// Back arrow drawable follows the dark or light setting; bounds must be set by hand
			// because setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws nothing
			// without them.
			Drawable drawable= ContextCompat.getDrawable(this, PersonPre.getDark() ?R.drawable.public_dark:R.drawable.public_light);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			activityFinish.setCompoundDrawables(drawable,null,null,null);
			activityFinish.setOnClickListener(this);
		}else {//竖
			setContentView(R.layout.activity_home_catalog_two);
			SkinManager.getInstance().register(this);
			testamentPager = (ViewPager) findViewById(R.id.testament_pager);
			oldChoose = findViewById(R.id.old_choose);
			pBack = findViewById(R.id.p_back);
			newChoose = findViewById(R.id.new_choose);
			oldTitle = findViewById(R.id.old_t);
			newTitle = findViewById(R.id.new_t);
			activityBack = findViewById(R.id.activity_back);
			toggleChapter = findViewById(R.id.toggle_chapter);
			searchNote = findViewById(R.id.search_note);
			guideShow = findViewById(R.id.guide_show);

			activityBack.setOnClickListener(this);
			oldTitle.setOnClickListener(this);
			newTitle.setOnClickListener(this);
			toggleChapter.setOnClickListener(this);
			searchNote.setOnClickListener(this);
			guideShow.setOnClickListener(this);
		}

	}
	/**
	 * Binds the controls shared by both layouts and sets their visibility from preferences,
	 * openType and noteDto, which therefore must already be read from the intent.
	 */
	private void initMoreChooseViews() {
		verseMultiple = findViewById(R.id.verse_multiple);
		verseMultipleText = findViewById(R.id.verse_multiple_text);
		confirmVerseChoose = findViewById(R.id.confirm_verse_choose);
		moreChooseContainer = findViewById(R.id.more_choose_container);
		moreChooseList = findViewById(R.id.more_choose_list);
		guidePic = findViewById(R.id.guide_pic);
		bibleChoose = findViewById(R.id.bible_choose);
		bibleName = findViewById(R.id.bible_name);
		verseVisibility = findViewById(R.id.verse_visibility);
		verseVisibilityText = findViewById(R.id.verse_visibility_text);
		iKnow = findViewById(R.id.i_know);
		moreFunction = findViewById(R.id.more_function);
		catalogRecord = findViewById(R.id.catalog_record);


		moreFunction.setOnClickListener(this);
		confirmVerseChoose.setOnClickListener(this);
		catalogRecord.setOnClickListener(this);
		bibleChoose.setOnClickListener(this);
		iKnow.setOnClickListener(this);
		verseVisibility.setOnClickListener(this);
		verseMultiple.setOnClickListener(this);

		// Multi-choose button is only offered when chapters are shown in the catalog.
		if(!PersonPre.getChapterVisible()){
			verseMultiple.setVisibility(View.GONE);
		}else {
			verseMultiple.setVisibility(View.VISIBLE);
		}

		// The reading-record shortcut appears only for the plain catalog with no note attached.
		if (noteDto == null && openType == -1) {
			catalogRecord.setVisibility(View.VISIBLE);
		}
		// Any special open type hides multi-choose and the settings button; type 3 brings settings
		// back, and types 2 and 3 also hide the translation switcher.
		if (openType != -1) {
			verseMultiple.setVisibility(View.GONE);
			moreFunction.setVisibility(View.GONE);
			switch (openType) {
				case 2:
					bibleChoose.setVisibility(View.GONE);
					break;
				case 3:
					moreFunction.setVisibility(View.VISIBLE);
					bibleChoose.setVisibility(View.GONE);
					break;
				default:

					break;
			}
		}

		// Horizontal strip of chosen items shown while multi-choose has data.
		multiLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
		multiChooseAdapter = new CatalogMultiChooseAdapter(moreChooseList);
		multiChooseAdapter.setBibleId(bibleId);
		moreChooseList.setLayoutManager(multiLayoutManager);
		moreChooseList.setAdapter(multiChooseAdapter);
		multiChooseAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
			@Override
			public void onItemChildClick(ViewGroup parent, View childView, int position) {
				multiChooseAdapter.removeItem(position);
				if(multiChooseAdapter.isDataEmpty()){
					animateHideMoreChoose();
				}
				if(!landscape){
					oldFragment.refreshAdapter();
					newFragment.refreshAdapter();
				}
			}
		});
		//初始state
		updateVerseMultipleText();
		// A note without an open type is treated as type 2 and gets the search button (portrait
		// only, where searchNote exists); a note with a type instead shows the verse-by-verse
		// toggle used by returnSelectedVerse.
		if (noteDto != null) {
			if(openType == -1){
				openType = 2;
				if (searchNote != null) {
					searchNote.setVisibility(View.VISIBLE);
				}
			}else {
				verseVisibility.setVisibility(View.VISIBLE);
			}
			needVerse = false;
		}
	}

	/**
	 * 恢复记忆足迹
	 */
	private void restoreMemoryFoot() {
		// Reopens the catalog at the last picked book, chapter and verse when the "memory foot"
		// preference is on; otherwise only restores the last viewed testament page.
		if (landscape) return;//横版不考虑记忆足迹内容
		// Only the plain catalog and type 0 (openType <= 0) restore the footprint; parse failures
		// are printed and the catalog stays at its default page.
		if(PersonPre.getMemoryFoot() && !TextUtils.isEmpty(PersonPre.getMemoryFootData()) && openType <= 0){
			try {
				MemoryFootDto dto = gson.fromJson(PersonPre.getMemoryFootData(), MemoryFootDto.class);
				// A saved chapter 0 is skipped when the current translation has no hasSum data,
				// since that chapter would not exist there.
				if(!bibleReadDao.hasSum(bibleId) && dto.getChapterId() == 0){
					return;
				}
				selectedBookId = dto.getBookId();
				// The chapter key and the clear-selection button are set only when chapters are
				// visible, so a book-only catalog restores just the book.
				if(PersonPre.getChapterVisible()){
					selectedChapterKey = dto.getBookId()+"%"+dto.getChapterId();
					toggleChapter.setVisibility(View.VISIBLE);
				}
				if(PersonPre.getVersesVisible()){
					// In multi mode the first saved verse is used; otherwise a verse is restored
					// only when exactly one was saved, e.g. [7] restores 7 but [7, 8] restores
					// none.
					if(multiChooseMode){
						if(dto.getVerseId().size() > 0){
							selectedVerseId = dto.getVerseId().get(0);
						}
					}else {
						if(dto.getVerseId().size() == 1) {
							selectedVerseId = dto.getVerseId().get(0);
						}
					}
				}
				// Book 40 or higher lives on the new-testament page, so that page is shown and
				// refreshed.
				if(selectedBookId > 39){
					testamentPager.setCurrentItem(1);
					newFragment.refreshAdapter();
				}else {
					testamentPager.setCurrentItem(0);
					oldFragment.refreshAdapter();
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}else {
			// Flag written by onDestroy from the page last shown in portrait.
			if (PersonPre.getLastReadTestament()) {
				testamentPager.setCurrentItem(1);
			}
		}
	}

	/**
	 * Views below belong to the two popups built in initFunctionPopups; they are created once and
	 * are not rebuilt on rotation.
	 */
	private PopupWindows functionPopup;
	private PopupWindows transPopup;
	private ImageView chapterVisibleIcon, verseVisibleIcon, chooseHistoryIcon;
	private ListView transChooseList;
	private TransChooseAdapter transAdapter;
	private FrameLayout verseVisibleContainer;
	private LinearLayoutManager multiLayoutManager;
	private CatalogMultiChooseAdapter multiChooseAdapter;
	/**popUp相关**/
	private void initFunctionPopups() {
		functionPopup = new PopupWindows(this);
		functionPopup.setAnimationStyle(R.style.pop_show_animation);
		View pop = functionPopup.initPopupWindow(R.layout.pop_catalog_function_set);
		SkinManager.getInstance().injectSkin(pop);
		chapterVisibleIcon = pop.findViewById(R.id.chapter_visible);
		verseVisibleIcon = pop.findViewById(R.id.verse_visible);
		chooseHistoryIcon = pop.findViewById(R.id.choose_history);
		verseVisibleContainer = pop.findViewById(R.id.verse_visible_container);
		// Type 3 hides the style and top sections of the settings popup.
		if(openType == 3){
			pop. findViewById(R.id.catalog_style).setVisibility(View.GONE);
			pop. findViewById(R.id.catalog_top).setVisibility(View.GONE);
		}

		verseVisibleIcon.setSelected(PersonPre.getVersesVisible());
		chapterVisibleIcon.setSelected(PersonPre.getChapterVisible());
		updateVerseMultipleText();
		chooseHistoryIcon.setSelected(PersonPre.getMemoryFoot());
		if (!PersonPre.getChapterVisible()) verseVisibleContainer.setVisibility(View.GONE);

		//版式选择
		chapterVisibleIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding chapters also hides verses, empties the multi-choose basket and clears
				// every selection, since none of them can be shown without chapters.
				if (PersonPre.getChapterVisible()) {
					PersonPre.saveChapterVisible(false);
					PersonPre.saveVersesVisible(false);
					chapterVisibleIcon.setSelected(false);
					verseVisibleIcon.setSelected(false);
					verseMultiple.setVisibility(View.GONE);
					verseVisibleContainer.setVisibility(View.GONE);
					if(!multiChooseAdapter.isDataEmpty()){
						multiChooseAdapter.clear();
						animateHideMoreChoose();
					}
					multiChooseMode = false;
					verseMultiple.setSelected(false);
					selectedVerseId = -1;
					selectedBookId = -1;
					selectedChapterKey = "";
					if(!landscape){
						oldFragment.refreshAdapter();
						newFragment.refreshAdapter();
					}
				} else {
					PersonPre.saveChapterVisible(true);
					chapterVisibleIcon.setSelected(true);
					verseVisibleContainer.setVisibility(View.VISIBLE);
					// The multi-choose button comes back only for the plain catalog, matching the
					// rule in initMoreChooseViews.
					if (openType == -1) verseMultiple.setVisibility(View.VISIBLE);
				}
			}
		});
		verseVisibleIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning verses off drops chosen items and the single verse; turning them on
				// requires chapters to be visible and empties the basket first, because its
				// entries were chosen at the other level.
				if (PersonPre.getVersesVisible()) {
					PersonPre.saveVersesVisible(false);
					if(!multiChooseAdapter.isDataEmpty()){
						multiChooseAdapter.clear();
						animateHideMoreChoose();
					}
					selectedVerseId = -1;
					selectedChapterKey = "";
					verseVisibleIcon.setSelected(false);
					if(!landscape){
						oldFragment.refreshAdapter();
						newFragment.refreshAdapter();
					}
				} else {
					if(!PersonPre.getChapterVisible()) return;
					if(!multiChooseAdapter.isDataEmpty()){
						multiChooseAdapter.clear();
						if(!landscape){
							oldFragment.refreshAdapter();
							newFragment.refreshAdapter();
						}
						animateHideMoreChoose();
					}
					PersonPre.saveVersesVisible(true);
					verseVisibleIcon.setSelected(true);
					verseMultiple.setVisibility(View.VISIBLE);
				}
				// The multi-choose label depends on the verse setting, so it is refreshed after
				// either branch.
				updateVerseMultipleText();
			}
		});
		chooseHistoryIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only flips the preference; the saved footprint data stays and is read on the
				// next open.
				if (PersonPre.getMemoryFoot()) {
					PersonPre.saveMemoryFoot(false);
					chooseHistoryIcon.setSelected(false);
				} else {
					PersonPre.saveMemoryFoot(true);
					chooseHistoryIcon.setSelected(true);
				}
			}
		});
		//目录风格
		View selectStyle = pop.findViewById(R.id.hor_style_choose);
		selectStyle.setSelected(true);
		pop.findViewById(R.id.hor_select).setVisibility(View.VISIBLE);
		pop.findViewById(R.id.tradition_style_choose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				functionPopup.dismiss();
				PersonPre.saveHomeCatalogStyle(2);
				// The chosen translation id is sent only when it differs from the reading
				// translation.
				if(!bibleId.equals(PersonPre.getReadingBibleId())){
					Intent intent = new Intent();
					intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);//选中的圣经
					setResult(2007, intent);
				}else {
					setResult(2007);
				}
				finish();
			}
		});
		pop.findViewById(R.id.ver_style_choose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				functionPopup.dismiss();
				PersonPre.saveHomeCatalogStyle(1);
				if(!bibleId.equals(PersonPre.getReadingBibleId())){
					Intent intent = new Intent();
					intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);//选中的圣经
					setResult(2007, intent);
				}else {
					setResult(2007);
				}
				finish();
			}
		});
		//取消
		pop.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				functionPopup.dismiss();
			}
		});

		transPopup = new PopupWindows(this);
		View transView = transPopup.initPopupWindow(R.layout.pop_trans_choose);
		SkinManager.getInstance().injectSkin(transView);
		transView.findViewById(R.id.add_bible).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens translation management with request 1008; onActivityResult reloads the
				// list when it returns 2009.
				ResourceManageActivity.launchForResult(mContext,false,0,1008);
			}
		});
		transView.findViewById(R.id.cancel_pop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				transPopup.dismiss();
			}
		});
		transChooseList = transView.findViewById(R.id.trans_choose_list);
		transChooseList.setDivider(ContextCompat.getDrawable(this,PersonPre.getDark() ?R.drawable.line_color_dark:R.drawable.line_color_light));
		transChooseList.setDividerHeight(DensityUtil.dip2px(0.4f));
		transAdapter = new TransChooseAdapter(this);
		transChooseList.setAdapter(transAdapter);
		transAdapter.setSelectedId(bibleId);
		// Switching translation updates every holder of bibleId, reloads both testaments' catalogs
		// and empties the basket, whose entries belong to the old translation.
		transChooseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				bibleId = transAdapter.getValue(position).getId();
				multiChooseAdapter.setBibleId(bibleId);
				transAdapter.setSelectedId(bibleId);
				bibleName.setText(bibleReadDao.getBibleName(bibleId));
				if (!bibleId.equals(PersonPre.getReadingBibleId())) {
					bibleChanged = true;
				}
				if(!landscape){
					oldFragment.loadCatalogData();
					newFragment.loadCatalogData();
				} else {
					oldBookAdapter.setData(bibleReadDao.getCatalogDataList(bibleId,true));
					newBookAdapter.setData(bibleReadDao.getCatalogDataList(bibleId,false));
				}
				transPopup.dismiss();
				if(!multiChooseAdapter.isDataEmpty()){
					multiChooseAdapter.clear();
					animateHideMoreChoose();
				}
				// The result is set at once rather than on exit, so any later finish still reports
				// 2014; in type 4 the new translation is also stored as the reading one.
				if (bibleChanged) {
					if (openType == 4 &&
							!PersonPre.getReadingBibleId().equals(bibleId)) {
						PersonPre.saveReadingBibleId(bibleId);
					}
					setResult(2014);
				}
			}
		});
		loadTranslations();
	}

	/**
	 * 获取圣经译本数据
	 */
	private void loadTranslations() {
		try {
			List<BibleV2ItemDto> translations = new BibleTranslateDataTools().getTranslationBibles();
			transAdapter.setList(translations);
			LinearLayout.LayoutParams params;
			if (translations.size() > 3) {
				params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						DensityUtil.dip2px(171f)
				);
			} else {
				params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT
				);
			}
			transChooseList.setLayoutParams(params);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 返回选中的书卷、章节和经文，或进入笔记的经文选择
	 */
	public void returnSelectedVerse(int bookId,int chapterId,int verseId){
		if (noteDto != null) {//笔记返回
			// Type 4 with the verse-by-verse toggle goes on to the note verse chooser; without it
			// the book and chapter are returned directly.
			if (openType == 4) {//经文
				if (verseVisibility.isSelected()) {//经文按节
					noteDto.setBibleId(bibleId);
					noteDto.setLastTime(12);
					NoteBibleChoiceActivity.startNoteChoice(this, noteDto,bookId,chapterId);

				} else {
					Intent intent = new Intent();
					intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
					intent.putExtra("BIBLE_VIPhome_book_result_id", bookId);
					intent.putExtra("BIBLE_VIPhome_chapter_result_id", chapterId);
					setResult(bibleChanged ? 2014 : -1, intent);
					finish();
				}
			} else {//笔记
				noteDto.setBibleId(bibleId);
				NoteBibleChoiceActivity.startNoteChoice(this, noteDto,bookId,chapterId);
			}
		} else {
			Intent intent = new Intent();
			intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);//选中的圣经
			intent.putExtra("BIBLE_VIPhome_book_result_id", bookId);
			intent.putExtra("BIBLE_VIPhome_chapter_result_id", chapterId);
			// The verse is always sent as a one-element list, even when it is -1, so callers read
			// the same extra in single and multi mode.
			ArrayList<Integer> verseChooses = new ArrayList<Integer>();
			verseChooses.add(verseId);
			intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", verseChooses);
			// Saved footprint is what restoreMemoryFoot reads next time, e.g. book 5, chapter 3,
			// verses [-1].
			if (PersonPre.getMemoryFoot()) {
				MemoryFootDto dto = new MemoryFootDto();
				dto.setBookId(bookId);
				dto.setChapterId(chapterId);
				dto.setVerseId(verseChooses);
				PersonPre.saveMemoryFootData(gson.toJson(dto));
			}
			// -1 equals RESULT_OK; 2014 also tells the caller the translation changed.
			setResult(bibleChanged ? 2014 : -1, intent);
			finish();
		}
	}


	/**
	 * Label reads "multiple" outside multi mode; inside it names verse or chapter choice depending
	 * on whether verses are shown.
	 */
	private void updateVerseMultipleText() {
		if(multiChooseMode){
			if(PersonPre.getVersesVisible()){
				verseMultipleText.setText(getString(R.string.verse_more_choose));
			}else {
				verseMultipleText.setText(getString(R.string.chapter_more_choose));
			}
		}else {
			verseMultipleText.setText(getString(R.string.multiple));
		}
	}


	/**
	 * Tapping the expanded book collapses it, and tapping another expands that one instead; in
	 * both cases the open chapter is cleared because it belonged to the previous book.
	 */
	public void toggleBookSelection(int bookId) {
		if (selectedBookId == bookId) {
			selectedBookId = -1;
		}else {
			selectedBookId = bookId;
		}
		selectedChapterKey = "";
	}

	/**
	 * 横版列表
	 */
	private void setupLandscapeLists(){
		oldList.setLayoutManager(new LinearLayoutManager(this));
		newList.setLayoutManager(new LinearLayoutManager(this));
		oldBookAdapter = new CatalogTwoBookAdapter(oldList);
		newBookAdapter = new CatalogTwoBookAdapter(newList);
		oldBookAdapter.setShowTestamentTitle(true);
		newBookAdapter.setShowTestamentTitle(true);
		oldList.setAdapter(oldBookAdapter);
		newList.setAdapter(newBookAdapter);
		// Keeps the button state in step with multiChooseMode across rotations.
		verseMultiple.setSelected(multiChooseMode);
		//数据加载
		newBookAdapter.setData(bibleReadDao.getCatalogDataList(bibleId,false));
		oldBookAdapter.setData(bibleReadDao.getCatalogDataList(bibleId,true));
		oldBookAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
			@Override
			public void onItemChildClick(ViewGroup parent, View childView, int position) {
				// Old testament ids start at 1: row 2, third column gives 2 * 4 + 3 = 11. With
				// chapters shown the tap toggles expansion; otherwise it returns at once with
				// chapter 0 when hasSum is true for this translation, else chapter 1.
				switch (childView.getId()) {
					case R.id.first_choose:
						if(PersonPre.getChapterVisible()){
							toggleBookSelection(position * 4 + 1);
							oldBookAdapter.notifyDataSetChanged();
						}else {
							returnSelectedVerse(position * 4 + 1, bibleReadDao.hasSum(bibleId) ? 0 : 1,-1);
						}
						break;
					case R.id.second_choose:
						if(PersonPre.getChapterVisible()){
							toggleBookSelection(position * 4 + 2);
							oldBookAdapter.notifyDataSetChanged();
						}else {
							returnSelectedVerse(position * 4 + 2, bibleReadDao.hasSum(bibleId) ? 0 : 1,-1);
						}
						break;
					case R.id.third_choose:
						if(PersonPre.getChapterVisible()){
							toggleBookSelection(position * 4 + 3);
							oldBookAdapter.notifyDataSetChanged();
						}else {
							returnSelectedVerse(position * 4 + 3, bibleReadDao.hasSum(bibleId) ? 0 : 1,-1);
						}
						break;
					case R.id.four_choose:
						if(PersonPre.getChapterVisible()){
							toggleBookSelection(position * 4 + 4);
							oldBookAdapter.notifyDataSetChanged();
						}else {
							returnSelectedVerse(position * 4 + 4, bibleReadDao.hasSum(bibleId) ? 0 : 1,-1);
						}
						break;

				}
				// Refreshes the other list as well, so a book collapsed by selecting one in the
				// opposite testament redraws there.
				newBookAdapter.notifyDataSetChanged();
			}
		});
		newBookAdapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
			@Override
			public void onItemChildClick(ViewGroup parent, View childView, int position) {
				// New testament ids start at 40: row 1, second column gives 1 * 4 + 41 = 45.
				switch (childView.getId()) {
					case R.id.first_choose:
						if(PersonPre.getChapterVisible()){
							toggleBookSelection(position * 4 + 40);
							oldBookAdapter.notifyDataSetChanged();
						}else {
							returnSelectedVerse(position * 4 + 40, bibleReadDao.hasSum(bibleId) ? 0 : 1,-1);
						}
						break;
					case R.id.second_choose:
						if(PersonPre.getChapterVisible()){
							toggleBookSelection(position * 4 + 41);
							oldBookAdapter.notifyDataSetChanged();
						}else {
							returnSelectedVerse(position * 4 + 41, bibleReadDao.hasSum(bibleId) ? 0 : 1,-1);
						}
						break;
					case R.id.third_choose:
						if(PersonPre.getChapterVisible()){
							toggleBookSelection(position * 4 + 42);
							oldBookAdapter.notifyDataSetChanged();
						}else {
							returnSelectedVerse(position * 4 + 42, bibleReadDao.hasSum(bibleId) ? 0 : 1,-1);
						}
						break;
					case R.id.four_choose:
						if(PersonPre.getChapterVisible()){
							toggleBookSelection(position * 4 + 43);
							oldBookAdapter.notifyDataSetChanged();
						}else {
							returnSelectedVerse(position * 4 + 43, bibleReadDao.hasSum(bibleId) ? 0 : 1,-1);
						}
						break;

				}
				newBookAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Themes the tabs, creates both testament fragments and the pager, then opens on the page
	 * holding selectedBookId (kept across rotations); it also shows the first-run guide.
	 */
	private void setupTestamentTabs() {
		// Dark mode uses a fixed background; otherwise the resource is looked up by name from the
		// style color, so a resource named button_main_<color> must exist for every style color.
		oldChoose.setBackgroundResource(PersonPre.getDark() ?R.drawable.edit_back_light:UIUtils.getResId(this, "button_main_"+PersonPre.getStyleColor()));
		newChoose.setBackgroundResource(PersonPre.getDark() ?R.drawable.edit_back_light:UIUtils.getResId(this, "button_main_"+PersonPre.getStyleColor()));
		oldTitle.setTextColor(ContextCompat.getColorStateList(this,PersonPre.getDark() ?R.color.common_select_color_more_dark:UIUtils.getColorId(this, "common_select_color_"+PersonPre.getStyleColor())));
		newTitle.setTextColor(ContextCompat.getColorStateList(this,PersonPre.getDark() ?R.color.common_select_color_more_dark:UIUtils.getColorId(this, "common_select_color_"+PersonPre.getStyleColor())));

		// New fragment instances are made on each call, and the pager adapter serves them from the
		// fragments array.
		oldFragment = new CatalogTwoOldFragment();
		newFragment = new CatalogTwoNewFragment();

		fragments = new Fragment[]{oldFragment, newFragment};
		pagerAdapter = new TestamentPagerAdapter(getSupportFragmentManager());
		testamentPager.setAdapter(pagerAdapter);
		verseMultiple.setSelected(multiChooseMode);

		if (selectedBookId > 39) {
			newTitle.setSelected(true);
			newChoose.setVisibility(View.VISIBLE);
			testamentPager.setCurrentItem(1);
		} else {
			oldTitle.setSelected(true);
			oldChoose.setVisibility(View.VISIBLE);
			testamentPager.setCurrentItem(0);
		}

		testamentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int i) {
				oldTitle.setSelected(i == 0);
				newTitle.setSelected(i == 1);
				oldChoose.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
				newChoose.setVisibility(i == 1 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});

		// The guide is shown only on first entry to the plain catalog; languages other than TW, EN
		// and MM keep the images set in the layout.
		if(PersonPre.getCatalogFirstIn() && openType == -1){
			switch (LanguageUtil.getNowIso(PersonPre.getSystemLanguage())){
				case "TW":
					guidePic.setImageResource(R.drawable.catalog_notice_one_tw);
					iKnow.setImageResource(R.drawable.catalog_notice_two_tw);
					break;
				case "EN":
					iKnow.setImageResource(R.drawable.catalog_notice_two_en);
					guidePic.setImageResource(R.drawable.catalog_notice_one_en);
					break;
				case "MM":
					guidePic.setImageResource(R.drawable.catalog_notice_one_mm);
					iKnow.setImageResource(R.drawable.catalog_notice_two_mm);
					break;
				default:
					break;
			}
			guideShow.setVisibility(View.VISIBLE);
		}else {
			guideShow.setVisibility(View.GONE);
		}
	}
	/**
	 * Fixed two pages, old then new, served straight from the fragments array.
	 */
	public class TestamentPagerAdapter extends FragmentStatePagerAdapter {

		public TestamentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

	/**
	 * 选择返回数据
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1063) {
			if (data != null){
				// For 1064 an empty verse list is padded with -1 so the caller always gets at
				// least one entry; any other result code passes the data through unchanged.
				if (resultCode == 1064) {
					int bookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
					int chapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
					ArrayList<Integer> verse = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
					if(verse.isEmpty()){
						verse.add(-1);
					}
					Intent intent = new Intent();
					intent.putExtra("BIBLE_VIPhome_book_result_id", bookId);
					intent.putExtra("BIBLE_VIPhome_chapter_result_id", chapterId);
					intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", verse);
					setResult(RESULT_OK, intent);
					finish();
				}else {
					setResult(bibleChanged ? 2014 : RESULT_OK, data);
					finish();
				}
			}
		} else if (requestCode == 1008) {
			// After translation management, the list is reloaded; if the current translation was
			// removed the first remaining one is used and both catalogs reload.
			if (resultCode == 2009) {
				bibleChanged = true;
				loadTranslations();
				if (!transAdapter.hasId(bibleId)) {
					bibleId = transAdapter.getValue(0).getId();
					multiChooseAdapter.setBibleId(bibleId);
					bibleName.setText(bibleReadDao.getBibleName(bibleId));
					if (!landscape) {
						newFragment.loadCatalogData();
						oldFragment.loadCatalogData();
					} else {
						oldBookAdapter.setData(bibleReadDao.getCatalogDataList(bibleId,true));
						newBookAdapter.setData(bibleReadDao.getCatalogDataList(bibleId,false));
					}
				}
			}
		} else if (requestCode == 1018) {
			if (data != null) {
				if (openType == 4) {
					// Book and chapter come from the first entry while verses from all entries are
					// joined: entries with [1, 2] and [5] give [1, 2, 5].
					NoteBibleDto[] noteBibleDtos = gson.fromJson(data.getStringExtra("BIBLE_VIPNOTE_VERSE"), NoteBibleDto[].class);
					if (noteDto == null) {
						return;
					}
					Intent intent = new Intent();
					intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
					intent.putExtra("BIBLE_VIPhome_book_result_id", noteBibleDtos[0].getBid());
					intent.putExtra("BIBLE_VIPhome_chapter_result_id", noteBibleDtos[0].getCid());
					ArrayList<Integer> verses = new ArrayList<>();
					for (NoteBibleDto dto : noteBibleDtos) {
						verses.addAll(dto.getVids());
					}
					intent.putIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id", verses);
					setResult(bibleChanged ? 2014 : -1, intent);
				} else if (openType == 5) {
					setResult(2025, data);
				} else {
					setResult(-1, data);
				}
				finish();
			}
		} else if (requestCode == 1015) {
			if (data != null) {
				// Book and chapter arrive under the BACK keys and are returned under the same keys
				// returnSelectedVerse uses.
				int bookId = data.getIntExtra("BIBLE_VIPBACK_BOOK_ID",-1);
				int chapterId = data.getIntExtra("BIBLE_VIPBACK_CHAPTER_ID",-1);
				Intent intent = new Intent();
				intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", bibleId);
				intent.putExtra("BIBLE_VIPhome_book_result_id", bookId);
				intent.putExtra("BIBLE_VIPhome_chapter_result_id", chapterId);
				setResult(-1,intent);
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The result must be set before super, which finishes the activity.
		if (bibleChanged) {
			setResult(2014);
		}
		super.onBackPressed();
	}

	/**
	 * Declared here but assigned in initWidget before any view setup reads them.
	 */
	private BibleNoteDto noteDto = null;
	private int openType = -1;

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			//返回按钮
			case R.id.activity_finish:
			// Both back controls share this path; type 4 also stores the chosen translation as the
			// reading one before returning 2014.
			case R.id.activity_back:
				if (bibleChanged) {
					if (openType == 4 &&
							!PersonPre.getReadingBibleId().equals(bibleId)) {
						PersonPre.saveReadingBibleId(bibleId);
					}
					setResult(2014);
				}
				finish();
				break;
			case R.id.old_t:
				testamentPager.setCurrentItem(0);
				break;
			case R.id.new_t:
				testamentPager.setCurrentItem(1);
				break;
			//切换版本
			case R.id.bible_choose:
				transPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.more_function:
				functionPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				break;
			// Clears the expanded book and chapter; the button exists only in portrait, where it
			// was shown by restoreMemoryFoot.
			case R.id.toggle_chapter:
				selectedBookId = -1;
				selectedChapterKey = "";
				oldFragment.refreshAdapter();
				newFragment.refreshAdapter();
				toggleChapter.setVisibility(View.GONE);
				break;

			case R.id.verse_multiple:
				// Leaving multi mode drops the basket and hides its strip; entering it drops the
				// single verse, so the two kinds of selection never coexist.
				if(multiChooseMode){
					multiChooseMode = false;
					verseMultiple.setSelected(false);
					updateVerseMultipleText();
					if(!multiChooseAdapter.isDataEmpty()){
						multiChooseAdapter.clear();
						animateHideMoreChoose();
					}
					if(!landscape){
						oldFragment.refreshAdapter();
						newFragment.refreshAdapter();
					}
				}else {
					selectedVerseId = -1;
					multiChooseMode = true;
					verseMultiple.setSelected(true);
					updateVerseMultipleText();
					if(!landscape){
						oldFragment.refreshAdapter();
						newFragment.refreshAdapter();
					}
				}

				break;

			case R.id.confirm_verse_choose:
				// Sends the basket as JSON together with the translation it was chosen in.
				CatalogCheckActivity.launch(this,gson.toJson(multiChooseAdapter.getData()),bibleId);
				break;

			case R.id.verse_visibility:
				// Only records the toggle; returnSelectedVerse reads it in type 4 to decide
				// between returning directly and choosing verses.
				if (verseVisibility.isSelected()) {
					verseVisibility.setSelected(false);
				} else {
					verseVisibility.setSelected(true);
				}
				break;

			case R.id.catalog_record:
				ReadRecordLabelActivity.launch(this,false);
				break;
			case R.id.search_note:
				SearchActivity.launch(this,bibleId);
				break;

			//引导
			case R.id.i_know:
				// Stored so the guide does not appear on later openings.
				PersonPre.saveCatalogFirstIn(false);
				guideShow.setVisibility(View.GONE);
				break;
			// Nothing happens here, but the listener makes the guide overlay take taps so views
			// beneath it are not hit.
			case R.id.guide_show:
				break;
		}

	}

	/**
	 * 横竖屏切换
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initViews();
		initMoreChooseViews();
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){//横
			landscape = true;
			setupLandscapeLists();
		}else {
			landscape = false;
			setupTestamentTabs();
		}
		// Set again because initMoreChooseViews has just rebound bibleName to the new layout's
		// view.
		bibleName.setText(bibleReadDao.getBibleName(bibleId));
	}


	@Override
	public void onDestroy() {
		// Remembers the visible testament page for the next opening; landscape has no pager, so
		// nothing is saved there.
		if (!landscape) {
			if (testamentPager.getCurrentItem() == 1) {
				PersonPre.saveLastReadTestament(true);
			} else {
				PersonPre.saveLastReadTestament(false);
			}
		}
		super.onDestroy();
	}
	/**
	 * Hides the multi-choose strip only when it is showing and empty; in portrait it then animates
	 * from a quarter of the screen width down to 0, moving the back button by that amount and
	 * fading the confirm button by value / quarter width. With a 1080px screen the start is 270,
	 * and at 135 the alpha is 0.5.
	 */
	private void animateHideMoreChoose() {
		if(!moreChooseShowing) return;
		if(!multiChooseAdapter.isDataEmpty()) return;
		moreChooseContainer.setVisibility(View.GONE);
		if(landscape) return;
		ValueAnimator animator = ValueAnimator.ofFloat(DensityUtil.getScreenWidth()/4.0f, 0);
		animator.setDuration(300);
		animator.setRepeatCount(0);
		moreChooseShowing = false;
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				activityBack.setTranslationX((float)animation.getAnimatedValue());
				confirmVerseChoose.setAlpha((float)animation.getAnimatedValue()/(DensityUtil.getScreenWidth()/4));
			}
		});
		animator.start();
	}

}
