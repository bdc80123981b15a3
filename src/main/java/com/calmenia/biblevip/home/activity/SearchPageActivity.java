/*
 * Shows a set of Bible search hits as swipeable chapter pages and lets the user act on them. The
 * caller passes a translation id and "position%verse" strings. initWidget groups these into one
 * page per distinct chapter position, in ascending order. It builds three parallel lists
 * (positions, verse lists, titles) that SearchPagerAdapter and a horizontal title strip both index
 * by page number, while selectedPosition keeps the pager, strip and header in step. A text panel
 * sends a selected passage to a web search or a dictionary, and a drag-up panel lists linked
 * verses or dictionary results. The jump button, or a forwarded catalog pick, hands book, chapter
 * and verse back to the caller through setResult.
 */
package com.calmenia.biblevip.home.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.bibletools.BibleTTfTools;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.bibletools.BibleUiTools;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.data.entity.BibleReadEntity;
import com.calmenia.biblevip.data.entity.UnderlineEntity;
import com.calmenia.biblevip.function.dictionary.DictionarySearchActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.home.fragment.SearchPagerFragment;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.note.NotePreviewActivity;
import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.test.BibleLinkAdapter;
import com.calmenia.biblevip.test.DictionaryFragment;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ScriptureCopyTemplate;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.DictionaryListDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;
import com.calmenia.httplib.utils.Logger;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 本地搜索的Page页
 */
@ContentView(R.layout.activity_search_page)
public class SearchPageActivity extends BaseBibleActivity {

    @ViewInject(R.id.top_title)
    public TextView titleView;

    @ViewInject(R.id.search_pager)
    public ViewPager searchPager;

    /**
     * Panel holding searchTextView; showSelectedText makes it visible and the close_pop button
     * hides it.
     */
    @ViewInject(R.id.search_view_show)
    public FrameLayout searchViewContainer;

    @ViewInject(R.id.search_text)
    public TextView searchTextView;

    /**
     * Returns the current page's location to the caller; hidden when the only entry carries verse
     * -1.
     */
    @ViewInject(R.id.jump_text)
    public TextView jumpText;

    @ViewInject(R.id.all_back)
    public FrameLayout allBackLayout;

    @ViewInject(R.id.search_type)
    public TextView searchTypeView;

    public HighLightDao highLightDao;
    public BibleReadDao readDao;
    /**
     * Translation id read from EXTRA_BIBLE in initWidget; used for every verse lookup and echoed
     * back in each result intent.
     */
    public String goalId;

    public ScriptureCopyTemplate copyTemplate;
    /**
     * Verse record for the page on screen; reloaded on each page change and read by the header
     * title and the jump result.
     */
    public VersesDto currentVerses;
    /**
     * Index of the page on screen, shared by the pager listener and the title strip so the
     * highlighted title matches the page.
     */
    public int selectedPosition;
    public CommonRecyclerAdapter titleAdapter;
    public Gson gson;

    /**
     * Distinct chapter positions in ascending order, one per page; verseLists and chapterTitles
     * are parallel to it by index.
     */
    public List<Integer> pagePositions;
    /**
     * Per page, the verse numbers that matched in that chapter; left empty when the only entry has
     * verse -1.
     */
    public List<ArrayList<Integer>> verseLists;
    public List<String> chapterTitles;
    /**
     * Raw "position%verse" strings from the launching intent.
     */
    public ArrayList<String> positionDataList;
    public SearchPagerAdapter pagerAdapter;
    public Typeface typeface;
    public int orientation;

    /**
     * Intent keys written by launch and read back in initWidget.
     */
    public static String EXTRA_BIBLE = "extraBible";
    public static String EXTRA_POSITION_DATA = "extraPositionData";

    /**
     * Starts under request code 1010, so the caller receives the extras set by the jump button or
     * by a forwarded catalog pick.
     */
    public static void launch(Activity activity, String bibleId, ArrayList<String> positionData) {
        Intent intent = new Intent(activity, SearchPageActivity.class);
        intent.putExtra(EXTRA_BIBLE, bibleId);
        intent.putStringArrayListExtra(EXTRA_POSITION_DATA, positionData);
        activity.startActivityForResult(intent, 1010);
    }

    @Event({R.id.activity_back, R.id.close_pop, R.id.jump_text, R.id.search_type, R.id.search_bai, R.id.search_dictionary})
    private void onClick(View view) {
        // Taps that Tools.isButtonDubleClick500 reports as repeats are dropped, so a double tap
        // cannot launch or finish twice.
        if (Tools.isButtonDubleClick500()) {
            return;
        }
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.close_pop:
                searchViewContainer.setVisibility(View.GONE);
                break;
            case R.id.jump_text:
                Intent intent = new Intent();
                intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", goalId);
                // Book and chapter come from the page on screen. The verse is exact only when that
                // page has a single hit; otherwise -1 is sent.
                intent.putExtra("BIBLE_VIPBACK_BOOK_ID", currentVerses.getBid());
                intent.putExtra("BIBLE_VIPBACK_CHAPTER_ID", currentVerses.getCid());
                if (verseLists.get(searchPager.getCurrentItem()).size() == 1) {
                    intent.putExtra("BIBLE_VIPBACK_VERSE_ID", verseLists.get(searchPager.getCurrentItem()).get(0));
                } else {
                    intent.putExtra("BIBLE_VIPBACK_VERSE_ID", -1);
                }
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.search_bai:
                if (searchTextView.hasSelection()) {
                    // Only the highlighted span of searchTextView, from selectionStart to
                    // selectionEnd, is searched, wrapped into a URL built from the saved search
                    // engine address.
                    PublicWebActivity.startWithHasDown(SearchPageActivity.this, TextChangeUtils.getSearchUrl(PersonPre.getSearchEngineUrl(),
                            searchTextView.getText().toString()
                                    .substring(searchTextView.getSelectionStart(),
                                            searchTextView.getSelectionEnd())), true);
                } else {
                    showTipsText(getString(R.string.please_long_press_first));
                }
                break;
            case R.id.search_dictionary:
                if (searchTextView.hasSelection()) {
                    try {
                        // A non-empty short name for the saved dictionary id sends the selection
                        // to the dictionary search; otherwise resource management opens with the
                        // same text. Any exception from the lookup or launch is printed and the
                        // tap ends there.
                        if (!TextUtils.isEmpty(DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin())) {
                            DictionarySearchActivity.launch(SearchPageActivity.this,
                                    searchTextView.getText().toString()
                                            .substring(searchTextView.getSelectionStart(),
                                                    searchTextView.getSelectionEnd()));
                        } else {
                            ResourceManageActivity.launchWithSearchText(SearchPageActivity.this,
                                    searchTextView.getText().toString()
                                            .substring(searchTextView.getSelectionStart(),
                                                    searchTextView.getSelectionEnd()));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else {
                    showTipsText(getString(R.string.please_long_press_first));
                }
                break;
            case R.id.search_type:
                SearchEngineActivity.launch(SearchPageActivity.this);
                break;
        }
    }

    public String getGoalId() {
        return goalId;
    }

    /**
     * Exposes the DAO built in initWidget; it is null before initWidget runs.
     */
    public BibleReadDao getReadDao() {
        return readDao;
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        highLightDao = new HighLightDao();
        readDao = new BibleReadDao();
        pagePositions = new ArrayList<>();
        verseLists = new ArrayList<>();
        chapterTitles = new ArrayList<>();
        try {
            // A parse failure leaves copyTemplate null, so getCopyTemplate can return null.
            copyTemplate = gson.fromJson(PersonPre.getCopySaveTemp(), ScriptureCopyTemplate.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        searchTypeView.setText(PersonPre.getSearchEngine());
        loadBibleItem();

        goalId = getIntent().getStringExtra(EXTRA_BIBLE);
        // Font for this translation, handed out through getTypeface.
        typeface = BibleTTfTools.loadTypeface(goalId);
        positionDataList = getIntent().getStringArrayListExtra(EXTRA_POSITION_DATA);

        // each entry is "position%verse"
        for (int position = 0; position < positionDataList.size(); position++) {
            // Adds each position only once; the contains check keeps out duplicates when several
            // hits share a chapter. Example: "12%3", "5%1", "12%7" add 12 and 5, which the sort
            // below turns into [5, 12].
            if (!pagePositions.contains(Integer.parseInt(positionDataList.get(position).split("%")[0]))) {
                int pagePosition = Integer.parseInt(positionDataList.get(position).split("%")[0]);
                pagePositions.add(pagePosition);
            }
        }
        // Pages follow ascending position order. verseLists and chapterTitles are built from this
        // sorted list, so index i of each belongs to page i of the pager.
        Collections.sort(pagePositions);
        // The first verse record of each chapter supplies its strip title: the record's getBnm
        // value, a space and its chapter id.
        for (int pagePosition : pagePositions) {
            final List<?> verseData = readDao.getVerse(goalId, pagePosition);
            final VersesDto verseDto = (VersesDto) verseData.get(0);

            chapterTitles.add(verseDto.getBnm() + " " + verseDto.getCid());
        }

        // The notice appears only when the hits span more than one chapter.
        if (pagePositions.size() > 1) {
            showTipsText(getString(R.string.search_page_notice));
        }

        // A lone entry whose verse part is "-1" carries no verse to target. The jump button is
        // hidden and verseLists stays empty, which SearchPagerAdapter turns into an empty verse
        // list for the page.
        if (positionDataList.size() == 1 && positionDataList.get(0).split("%")[1].equals("-1")) {
            jumpText.setVisibility(View.GONE);
            verseLists.clear();
        } else {
            // Groups the verses by page, keeping input order within a page. With the example
            // above, page 5 gets [1] and page 12 gets [3, 7].
            for (int currentPosition : pagePositions) {
                ArrayList<Integer> verses = new ArrayList<>();
                for (String positionData : positionDataList) {
                    if (String.valueOf(currentPosition).equals(positionData.split("%")[0])) {
                        verses.add(Integer.parseInt(positionData.split("%")[1]));
                    }
                }
                verseLists.add(verses);
            }
        }


        selectedPosition = 0;
        // The first page is shown at start; the header is the record's getBn value followed by
        // getChapterTitle.
        currentVerses = readDao.getPositionData(goalId, pagePositions.get(selectedPosition));
        titleView.setText(String.format("%s %s", currentVerses.getBn(), getChapterTitle()));
        pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
        searchPager.setAdapter(pagerAdapter);
        searchPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps selectedPosition, the strip highlight, currentVerses and the header in
                // step with the swiped page.
                selectedPosition = i;
                titleAdapter.notifyDataSetChanged();
                currentVerses = readDao.getPositionData(goalId, pagePositions.get(selectedPosition));
                titleView.setText(String.format("%s %s", currentVerses.getBn(), getChapterTitle()));

                // FragmentPagerAdapter keeps neighbouring pages attached, so every attached
                // SearchPagerFragment is told to restoreVerses, not only the newly selected one.
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof SearchPagerFragment) {
                        ((SearchPagerFragment) fragment).restoreVerses();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // In light mode the saved reading background colour is applied; in dark mode the layout
        // keeps its own background.
        if (!PersonPre.getDark()) {
            allBackLayout.setBackgroundColor(PersonPre.getBibleBackColor());
        }
        // Title strip over chapterTitles. The item at selectedPosition is drawn in the highlight
        // colour and the rest plain, and notifyDataSetChanged redraws it after each selection
        // change.
        titleAdapter = new CommonRecyclerAdapter<String>(this, chapterTitles, R.layout.item_only_text_wrap) {
            @Override
            public void convert(ViewHolder holder, String s, int position) {
                TextView textView = holder.getView(R.id.text_id);
                if (position == selectedPosition) {
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.dark_common_color));
                } else {
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.main_text_light));
                }
                textView.setText(s);

                textView.setTextColor(ContextCompat.getColor(mContext, R.color.public_white));
                // Tapping a title moves the pager; when the page actually changes, onPageSelected
                // also runs and reloads currentVerses and the header.
                holder.setItemClickListener(v -> {
                    searchPager.setCurrentItem(position);
                    selectedPosition = position;
                    titleAdapter.notifyDataSetChanged();
                });
            }
        };
        recyclerBible.setAdapter(titleAdapter);
        recyclerBible.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        // setupListeners creates and attaches dictionaryFragment, which the drag panel handlers
        // use.
        setupListeners();
    }

    public final String getChapterTitle() {
        // Chapter id 0 is the book introduction. Other ids are formatted into the chapter_name
        // string; id 3, for example, fills its placeholder with 3.
        if (currentVerses.getCid() == 0) {
            return getString(R.string.introduce);
        } else {
            return getString(R.string.chapter_name, currentVerses.getCid());
        }
    }

    public HighLightDao getHighLightDao() {
        return highLightDao;
    }

    public BibleV2ItemDto bibleItem;

    public final void loadBibleItem() {
        // Reset first, so a failed or unmatched search leaves null; if several translations share
        // the id, the last match wins.
        bibleItem = null;
        try {
            for (BibleV2ItemDto item : new BibleTranslateDataTools().getTranslationBibles()) {
                if (item.getId().equals(goalId)) {
                    bibleItem = item;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code is handled on its own; codes not listed are ignored after the
        // superclass call.
        switch (requestCode) {
            case 1080:
                // Refreshes the search engine label from preferences only for result code 2030.
                if (resultCode == 2030) {
                    searchTypeView.setText(PersonPre.getSearchEngine());
                }
                break;
            case 1016:
                // Result codes 2017 and 2018 both open the note preview for the returned
                // appNoteId; 2023 opens MyBibleNoteActivity with note_change_id.
                if (resultCode == 2017) {
                    if (data != null) {
                        NotePreviewActivity.startNotePreview(SearchPageActivity.this, data.getStringExtra("appNoteId"));
                    }
                } else if (resultCode == 2018) {
                    if (data != null) {
                        NotePreviewActivity.startNotePreview(SearchPageActivity.this, data.getStringExtra("appNoteId"));
                    }
                } else if (resultCode == 2023) {
                    if (data != null) {
                        MyBibleNoteActivity.startForNote(SearchPageActivity.this, data.getStringExtra("note_change_id"));
                    }
                }
                break;
            case 1046:
                // Forwards a location picked elsewhere as this activity's own result. Book and
                // chapter default to 1 when absent, and only the first returned verse is kept, or
                // 1 when none came back.
                if (data != null) {
                    Intent intent = new Intent();
                    intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", goalId);
                    intent.putExtra("BIBLE_VIPBACK_BOOK_ID", data.getIntExtra("BIBLE_VIPhome_book_result_id", 1));
                    intent.putExtra("BIBLE_VIPBACK_CHAPTER_ID", data.getIntExtra("BIBLE_VIPhome_chapter_result_id", 1));
                    List<Integer> resultVerses = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                    if (resultVerses != null && !resultVerses.isEmpty()) {
                        intent.putExtra("BIBLE_VIPBACK_VERSE_ID", resultVerses.get(0));
                    } else {
                        intent.putExtra("BIBLE_VIPBACK_VERSE_ID", 1);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case 1034:
                // Acts only after the link title in showBibleLinks has opened a catalog. The flag
                // is cleared at once, so a later 1034 result does nothing until the title is
                // tapped again.
                if (pendingCatalogResult) {
                    pendingCatalogResult = false;
                    try {
                        // This local goalId shadows the field. Either branch stores the returned
                        // id in ZBCache, since the else branch runs only when the reading id
                        // equals it.
                        String goalId = data.getStringExtra("BIBLE_VIPBIBLE_GOAL_ID");
                        if (!PersonPre.getReadingBibleId().equals(goalId)) {
                            ZBCache.setGoalId(goalId);
                        } else {
                            ZBCache.setGoalId(PersonPre.getReadingBibleId());
                        }
                        String resultList = data.getStringExtra("BIBLE_VIPhome_book_result_list");
                        List<BibleGetContentDto> dtos = new ArrayList<>();
                        BibleLinkEntity linkEntity = new BibleLinkEntity();
                        // A JSON list of choices takes priority. Each choice becomes a content dto
                        // and is folded into the link message, with its book name taken from the
                        // reading translation.
                        if (!TextUtils.isEmpty(resultList)) {
                            Type type = new TypeToken<List<CommonChooseDto>>() {
                            }.getType();
                            List<CommonChooseDto> resultDtoListS = Tools.getJson2ArrayList(resultList, type);
                            for (CommonChooseDto chooseDto : resultDtoListS) {
                                BibleGetContentDto contentDto = Tools.doChooseDtoToBibleDto(chooseDto);
                                String msg = Tools.doChooseDtoToResult(chooseDto);
                                String bookName = readDao.getBookNameAdapter(PersonPre.getReadingBibleId(), chooseDto.getBid() + "");
                                linkEntity.setMsg(Tools.getChooseMsg(linkEntity.getMsg(), msg, bookName, chooseDto));
                                dtos.add(contentDto);
                            }
                        } else {
                            // Otherwise one book and chapter come back with a verse list; missing
                            // book or chapter ids read as -1.
                            int bookId = data.getIntExtra("BIBLE_VIPhome_book_result_id", -1);
                            int chapterId = data.getIntExtra("BIBLE_VIPhome_chapter_result_id", -1);
                            List<Integer> verses = data.getIntegerArrayListExtra("BIBLE_VIPhome_verse_result_id");
                            BibleGetContentDto contentDto = new BibleGetContentDto();
                            contentDto.setB(bookId);
                            contentDto.setC(chapterId);

                            // builds a display string such as "1-3,5"
                            Collections.sort(verses);
                            // valve is the state of the range builder: 0 means no open range, 1
                            // means inside a run of consecutive verses, and 2 marks the last
                            // element, which is always written. Trace for [1, 2, 3, 5]: 1 opens
                            // "1-", 2 continues the run, 3 breaks it and writes "3,", and 5 is
                            // last and writes "5", giving "1-3,5". A null verse list throws at the
                            // sort above, and the catch below swallows it.
                            int valve = 0;
                            String versesShow = "";
                            for (int index = 0; index < verses.size(); index++) {
                                if (index == verses.size() - 1) {
                                    valve = 2;
                                }
                                switch (valve) {
                                    case 0:
                                        // Reading index + 1 stays in bounds because the last index
                                        // was switched to state 2 above. The right side unboxes,
                                        // so values are compared rather than Integer objects.
                                        if (verses.get(index + 1) == verses.get(index) + 1) {
                                            versesShow += Integer.toString(verses.get(index));
                                            versesShow += "-";
                                            valve = 1;
                                            continue;
                                        } else {
                                            versesShow += Integer.toString(verses.get(index));
                                            versesShow += ",";
                                        }
                                        continue;
                                    case 1:
                                        // Inside a run only its end is written; a break appends
                                        // that end with a comma and returns to state 0.
                                        if (verses.get(index + 1) == verses.get(index) + 1) {
                                            continue;
                                        } else {
                                            versesShow += Integer.toString(verses.get(index));
                                            versesShow += ",";

                                        }
                                        valve = 0;
                                        continue;
                                    case 2:
                                        versesShow += Integer.toString(verses.get(index));
                                        continue;
                                }
                            }

                            // The sorted verses are also stored as JSON, e.g. "[1,2,3,5]"; a list
                            // holding only -1 is stored as "0" instead.
                            String versesResult = gson.toJson(verses);
                            if ("[-1]".equals(versesResult)) {
                                versesResult = "0";
                            }

                            contentDto.setV(versesResult);
                            dtos.add(contentDto);

                            String bookName = readDao.getBookNameAdapter(PersonPre.getReadingBibleId(), bookId + "");

                            // An empty verse list gives just the book name and chapter; otherwise
                            // ":" and the range string are appended.
                            if (TextUtils.isEmpty(versesShow)) {
                                linkEntity.setMsg(bookName + chapterId);
                            } else {
                                linkEntity.setMsg(bookName + chapterId + ":" + versesShow);
                            }
                        }
                        linkEntity.setDtos(dtos);
                        showBibleLinks(linkEntity);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * One page per entry of pagePositions; each page is a new SearchPagerFragment that receives
     * its chapter position and matching verse list as arguments.
     */
    public class SearchPagerAdapter extends FragmentPagerAdapter {

        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pagePositions.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new SearchPagerFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("BIBLE_VIPsearch_page_position", pagePositions.get(position));
            // verseLists is empty only in the lone "-1" case, so every page then gets an empty
            // list instead of an index lookup.
            if (verseLists.isEmpty()) {
                bundle.putIntegerArrayList("BIBLE_VIPsearch_page_verses", new ArrayList<>());
            } else {
                bundle.putIntegerArrayList("BIBLE_VIPsearch_page_verses", verseLists.get(position));
            }
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    public final void setupListeners() {
        // Tints the body with the saved reading background colour.
        Drawable drawable = new ColorDrawable(PersonPre.getBibleBackColor());
        drawable.setBounds(new Rect(20, 20, 20, 20));
        bodyBgLayout.setBackground(drawable);

        // The Handler is created on the thread running setup, so the drag panel is hidden on that
        // thread 100 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dragLayout.setVisibility(View.GONE);
            }
        }, 100);


        // Closing hides the back arrow and the panel and resets the dictionary view, so the next
        // opening starts fresh.
        dragClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dragBackImage.setVisibility(View.GONE);
                dragLayout.animateClose();
                dragLayout.setVisibility(View.GONE);
                dictionaryFragment.reset();
            }
        });
        dragLayout.setOnDragLayoutListener(new DragLayout.OnDragLayoutListener() {
            @Override
            public void initLayout(int top) {
                // Sizes the body to the handle's top minus 30dp, then opens the panel with
                // animation.
                int h = top - DensityUtil.dip2px(30);
                dragBodyLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
                dragLayout.animateOpen();
                Logger.d("test", "initLayout");
            }

            @Override
            public void onOpened() {

            }

            @Override
            public void onClosed() {

            }

            @Override
            public void onDrag(int top) {
                // The body height follows the drag: parent height minus 30dp, minus the handle's
                // top. Example: a 2000 px parent at 3x density gives 2000 - 90 = 1910, and a top
                // of 600 leaves a 1310 px body.
                int windonHeight = dragLayout.getParentHeight() - DensityUtil.dip2px(30);
                int h = windonHeight - top;
                Logger.d("test", "h:" + h + ",windonHeight:" + windonHeight + ",top:" + top);
                dragBodyLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
            }
        });
        // consume clicks so they do not reach the views below
        handleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The body swallows taps the same way the handle does.
        dragBodyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dragShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In link mode the button expands the list to all links, hides itself and titles
                // the panel with the chapter names. In dictionary mode it swaps text between title
                // and button: from the dictionary home it pops back to the previous view, and from
                // any other view it shows the home with the search engine name as the title.
                if (contentRecycler.getVisibility() == View.VISIBLE) {
                    linkAdapter.showAll();
                    dragShowAll.setVisibility(View.GONE);
                    dragTitle.setText(linkAdapter.getChapterNames());
                } else {
                    if (dictionaryFragment.isHomeShown()) {
                        String tempStr = dragShowAll.getText().toString();
                        dragTitle.setText(tempStr);
                        dragShowAll.setText(PersonPre.getSearchEngine());
                        dictionaryFragment.popView();
                    } else {
                        String tempStr = dragTitle.getText().toString();
                        dragShowAll.setText(tempStr);
                        dragTitle.setText(PersonPre.getSearchEngine());
                        dragBackImage.setVisibility(View.GONE);
                        dictionaryFragment.showHome();
                    }
                }
            }
        });
        // Created here and added to layout_fragment; the drag panel methods reuse this one
        // instance.
        dictionaryFragment = new DictionaryFragment();
        dictionaryFragment.setOnShowBackListener(new DictionaryFragment.OnShowBackListener() {
            @Override
            public void onCanGoBackChanged(boolean need) {
                // The back arrow shows only while the fragment reports it can go back.
                if (need) {
                    dragBackImage.setVisibility(View.VISIBLE);
                } else {
                    dragBackImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabChanged(int type) {
                // Tab type 2 closes the whole panel and resets the fragment, type 1 shows the back
                // arrow, and any other type hides it.
                if (type == 2) {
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
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.layout_fragment, dictionaryFragment);
        ft.commit();

        dragBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                // On the dictionary home the fragment decides whether it can go back; elsewhere
                // one view is popped.
                if (dictionaryFragment.isHomeShown()) {
                    dictionaryFragment.checkCanGoBack();
                } else {
                    dictionaryFragment.popView();
                }
            }
        });
    }

    @ViewInject(R.id.dragLayout)
    public DragLayout dragLayout;

    @ViewInject(R.id.content)
    public RecyclerView contentRecycler;

    @ViewInject(R.id.handle)
    public RelativeLayout handleLayout;

    @ViewInject(R.id.tv_drag_title)
    public TextView dragTitle;

    @ViewInject(R.id.tv_drag_close)
    public TextView dragClose;

    @ViewInject(R.id.tv_drag_show_all)
    public TextView dragShowAll;

    @ViewInject(R.id.layout_drag_body)
    public LinearLayout dragBodyLayout;

    @ViewInject(R.id.layout_fragment)
    public FrameLayout fragmentLayout;

    @ViewInject(R.id.img_drag_back)
    public ImageView dragBackImage;

    @ViewInject(R.id.recycler_bible)
    public RecyclerView recyclerBible;

    @ViewInject(R.id.layout_body_bg)
    public LinearLayout bodyBgLayout;


    public DictionaryFragment dictionaryFragment;
    public BibleLinkAdapter linkAdapter;

    /**
     * Switches the drag panel to link mode for the given entity. Its dtos fill a new
     * BibleLinkAdapter, a link tap re-enters this method with the tapped entity, and an underline
     * tap switches to dictionary mode.
     */
    public void showBibleLinks(BibleLinkEntity links) {
        dragTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks that the next 1034 result should be turned into links; the saved style 0,
                // 1 or 2 chooses the catalog screen.
                pendingCatalogResult = true;
                int style = PersonPre.getHomeCatalogStyle();
                switch (style) {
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
        dragLayout.setVisibility(View.VISIBLE);
        contentRecycler.setVisibility(View.VISIBLE);
        fragmentLayout.setVisibility(View.GONE);
        linkAdapter = new BibleLinkAdapter(mContext, PersonPre.getReadingBibleId(), links.getDtos());

        linkAdapter.setClickListener(new BibleUiTools.BibleClickListener() {
            @Override
            public void onVerseClick(BibleReadEntity verseDto, String goalId) {

            }

            @Override
            public void onVerseLongClick(BibleReadEntity verseDto, String goalId) {

            }

            @Override
            public void onUnderlineClick(UnderlineEntity entity) {
                showDictionaryEntry(entity);
            }

            @Override
            public void onLinkClick(BibleLinkEntity entity) {
                showBibleLinks(entity);
            }
        });
        contentRecycler.setAdapter(linkAdapter);
        contentRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        // The title is the message with its "{{}}" markers removed, cut to the first 19 characters
        // plus "..." when longer; a 25-character message therefore shows 19 characters and the
        // ellipsis.
        if (links.getMsg().replace("{{}}", "").length() > 19) {
            dragTitle.setText(links.getMsg().replace("{{}}", "").substring(0, 19) + "...");
        } else {
            dragTitle.setText(links.getMsg().replace("{{}}", ""));
        }
        dragShowAll.setText(getText(R.string.show_all));
        dragShowAll.setVisibility(View.VISIBLE);
    }

    /**
     * Switches the panel to dictionary mode for the tapped underline, but only when a dictionary
     * id is saved and its file downDictionary/<id>.db exists.
     */
    public void showDictionaryEntry(UnderlineEntity entity) {
        dictionaryFragment.reset();
        dragTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the title shows the search engine name, a tap opens the engine picker;
                // otherwise it opens resource management. Either way the panel closes and resets.
                if (dragTitle.getText().equals(PersonPre.getSearchEngine())) {
                    SearchEngineActivity.launch(mContext);
                } else {
                    ResourceManageActivity.launch(mContext, false, 2);
                }
                dragLayout.setVisibility(View.GONE);
                dictionaryFragment.reset();
            }
        });
        File dictionaryDB = new File(DownloadUtils.downDictionary + "/" + PersonPre.getDictionaryRead() + ".db");
        if (!TextUtils.isEmpty(PersonPre.getDictionaryRead())) {
            // A saved id with no database file: the dialog clears the saved id before opening
            // resource management.
            if (!dictionaryDB.exists()) {
                DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PersonPre.saveDictionaryRead("");
                        ResourceManageActivity.launch(mContext, false, 2);
                    }
                });
            } else {
                dragLayout.setVisibility(View.VISIBLE);
                dragShowAll.setText(PersonPre.getSearchEngine());
                // The title falls back to an empty string if the short-name lookup throws.
                String dictionaryName = "";
                try {
                    dictionaryName = DictionaryListDao.getInstance().findData(PersonPre.getDictionaryRead()).getNameMin();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                dragTitle.setText(dictionaryName);
                contentRecycler.setVisibility(View.GONE);
                fragmentLayout.setVisibility(View.VISIBLE);
                dictionaryFragment.search(entity.getBody());
            }
        } else {
            // No dictionary chosen yet, so the dialog only leads to resource management.
            DialogHelper.showEasyDialog(mContext, getString(R.string.download_and_use_a_dictionary_first), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ResourceManageActivity.launch(mContext, false, 2);
                }
            });
        }
    }

    /**
     * Fills the selection panel; search_bai and search_dictionary then act on whatever part of
     * this text the user selects.
     */
    public void showSelectedText(String text) {
        searchTextView.setText(text);
        searchViewContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Set when a catalog opens from the link title; cleared by the 1034 result handler.
     */
    public boolean pendingCatalogResult;

    public ScriptureCopyTemplate getCopyTemplate() {
        return copyTemplate;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only records the new orientation; nothing is reloaded here.
        orientation = newConfig.orientation;
    }

    public Typeface getTypeface() {
        return typeface;
    }

}
