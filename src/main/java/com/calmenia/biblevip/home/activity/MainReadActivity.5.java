package com.calmenia.biblevip.home.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bible.CatalogChapterAdapter;
import com.calmenia.biblevip.bible.IdeaAvatarAdapter;
import com.calmenia.biblevip.bible.TranslateAdapter;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.home.adapter.MainReadAdapter;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.read.adapter.VoiceSetDialogAdapter;
import com.calmenia.biblevip.test.BibleLinkAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.DragLayout;
import com.calmenia.biblevip.view.XDrawerLayout;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.dto.VideoInfoDto;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;
import com.zhy.changeskin.SkinManager;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The main reading screen holds the verse list, the translation bar, the catalog dialog and the
 * per-day read history.
 */
@ContentView(R.layout.activity_main_read)
@SuppressLint("NonConstantResourceId")
public class MainReadActivity extends BaseBibleActivity implements SuperPlayerView.OnSuperPlayerViewCallback {

    public TextView chapterTitleView;
    public TextView titleText;
    public ImageView contentImage;
    public ProgressDialog progressDialog;
    public AlertDialog alertDialog;
    public AlertDialog alertDialog2;
    public BibleReadDao bibleReadDao;
    public ScrollView scrollView;

    public boolean isDataLoaded = false;
    public boolean darkMode;

    @ViewInject(R.id.show_book_name)
    public TextView showBookName;
    @ViewInject(R.id.home_catalog)
    public TextView homeCatalog;
    @ViewInject(R.id.home_search)
    public TextView homeSearch;
    @ViewInject(R.id.add_new_book)
    public ImageView addNewBook;
    @ViewInject(R.id.home_contrast)
    public TextView homeContrast;
    @ViewInject(R.id.translate_list)
    public RecyclerView translateList;
    public TranslateAdapter translateAdapter;
    @ViewInject(R.id.search_type)
    public TextView searchType;
    @ViewInject(R.id.read_main_list)
    public RecyclerView readMainList;
    public LinearLayoutManager layoutManager;
    public MainReadAdapter mainReadAdapter;
    @ViewInject(R.id.translate_bar)
    public LinearLayout translateBar;
    @ViewInject(R.id.dragLayout)
    public DragLayout dragLayout;


    public VersesDto currentVerses = new VersesDto();
    public Gson gson;

    /**
     * The reflection type for reading back the day-keyed JSON that saveReadRecord writes.
     */
    public Type mapType = new TypeToken<Map<Long, List<String>>>() {
    }.getType();

    /**
     * Keyed by DateStampUtils.dayTime(), each value being that day's records with the most recent
     * first.
     */
    public TreeMap<Long, List<String>> readRecordMap;
    public SuperPlayerView playerView;
    public CatalogChapterAdapter catalogChapterAdapter;
    public Map<String, Integer> bookIndexMap = new HashMap<>();
    public List<String> verseIdList = new ArrayList<>();
    public List<VideoInfoDto> videoInfoList = new ArrayList<>();
    public List<String> cardList = new ArrayList<>();
    public BibleLinkAdapter bibleLinkAdapter;
    public VoiceSetDialogAdapter voiceSetDialogAdapter;
    public IdeaAvatarAdapter ideaAvatarAdapter;
    public RecordAdapter recordAdapter;
    public int currentIndex;
    public boolean ideaListHidden = false;
    public int selectedIndex = -1;
    public List<BibleV2ItemDto> bibleList = new ArrayList<>();

    @ViewInject(R.id.hide_left)
    public View hideLeft;

    public boolean isCardTickShown;
    public boolean catalogClicked;

    // Stores today's read record as "bibleId#bookId#chapter#verses", most recent first
    public final void saveReadRecord(String bibleId, int bookId, int chapter, List<Integer> verses) {
        List<String> todayRecords;
        if (!readRecordMap.isEmpty() && readRecordMap.containsKey(DateStampUtils.dayTime())) {
            todayRecords = readRecordMap.get(DateStampUtils.dayTime());
        } else {
            todayRecords = null;
        }
        if (todayRecords == null) {
            todayRecords = new ArrayList<>();
        }
        String verseText;
        if (verses.size() > 1) {
            // Merge consecutive verse numbers into ranges such as "3-5"
            List<String> ranges = new ArrayList<>();
            int start = 0;
            int end = 0;
            // Verse numbers must be 1 or more, because a start of 0 means "no range open yet". The
            // list must hold at least one entry and is read in ascending order: [3, 4, 5, 8] gives
            // "3-5,8", and [7, 9] gives "7,9".
            for (int k = 0; k < verses.size(); k++) {
                if (start == 0) {
                    start = verses.get(k);
                    end = verses.get(k);
                } else if (verses.get(k) - end > 1) {
                    if (end <= start) {
                        ranges.add(String.valueOf(start));
                    } else {
                        ranges.add(start + "-" + end);
                    }
                    start = verses.get(k);
                    end = verses.get(k);
                } else {
                    end = verses.get(k);
                }
            }
            // Closes the last open range, which the loop never flushes itself.
            if (start > 0) {
                if (end <= start) {
                    ranges.add(String.valueOf(start));
                } else {
                    ranges.add(start + "-" + end);
                }
            }
            verseText = "";
            for (int k = 0; k < ranges.size(); k++) {
                if (k == 0) {
                    verseText = verseText + ranges.get(k);
                } else {
                    verseText = verseText + "," + ranges.get(k);
                }
            }
        } else {
            verseText = String.valueOf(verses.get(0));
        }
        // Removing the exact key before inserting at index 0 keeps each record once per day and
        // moves a repeat read to the front.
        todayRecords.remove(bibleId + "#" + bookId + "#" + chapter + "#" + verseText);
        todayRecords.add(0, bibleId + "#" + bookId + "#" + chapter + "#" + verseText);
        // todayRecords may be the list already stored in the map, so it has been changed in place.
        // The put also creates today's entry the first time.
        readRecordMap.put(DateStampUtils.dayTime(), todayRecords);
        // The whole map, holding every day, is written back as JSON in the shape described by
        // mapType.
        PersonPre.saveReadRecordList(gson.toJson(readRecordMap));
    }

    /**
     * Scrolls to verse "1" of the chapter, so the chapter's first row sits at the top. Only then
     * is the requested verse highlighted.
     */
    public final void locateVerse(int bookId, int chapter, int verseIndex) {
        int itemPosition = bibleReadDao.getPosition(PersonPre.getReadingBibleId(),
                String.valueOf(bookId), String.valueOf(chapter), "1");
        currentVerses = bibleReadDao.getPositionData(PersonPre.getReadingBibleId(), itemPosition);
        layoutManager.scrollToPositionWithOffset(itemPosition, 0);
        refreshIdeaRecords();
        // Ideas are refreshed only outside easy mode with ideas shown. In scroll mode, with the
        // list visible, the whole chapter's ideas load; otherwise only the counts are updated.
        if (!PersonPre.isReadEasyMode() && PersonPre.isIdeaShow()) {
            if (PersonPre.isIdeaScroll() && !ideaListHidden) {
                loadChapterIdeas(itemPosition);
            } else {
                refreshIdeaNum(itemPosition);
            }
        }

        // The key is built now, so the delayed task uses these arguments even if the reading bible
        // changes within the delay.
        String showKey = buildIdeaKey(verseIndex, chapter, bookId, PersonPre.getReadingBibleId());
        if (verseIndex >= 1) {
            // Runs 200 ms after the scroll request, in the order scroll, idea refresh, then
            // highlight.
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showVerse(MainReadActivity.this, itemPosition, verseIndex, showKey);
                }
            }, 200L);
        } else {
            // A verseIndex below 1 means no verse is to be marked, so any earlier highlight is
            // cleared.
            mainReadAdapter.setPressedKey("");
        }
    }




    public final void widenDrawerEdges(final XDrawerLayout drawerLayout, float fraction) {
        try {
            // Reads private fields of the drawer by name. Any missing field throws, which the
            // catch below logs while skipping the remaining steps, so the left edge can end up
            // widened without the right.
            Field mLeftDraggerField = drawerLayout.getClass().getDeclaredField("mLeftDragger");
            if (mLeftDraggerField == null)
                return;
            mLeftDraggerField.setAccessible(true);
            ViewDragHelper mLeftDragger = (ViewDragHelper) mLeftDraggerField.get(drawerLayout);
            Field mEdgeSizeField = mLeftDragger.getClass().getDeclaredField("mEdgeSize");
            mEdgeSizeField.setAccessible(true);
            int mEdgeSize = mEdgeSizeField.getInt(mLeftDragger);
            // Math.max only widens the touch edge to at least 200 dp and never shrinks a larger
            // default.
            mEdgeSizeField.setInt(mLeftDragger, Math.max(mEdgeSize, DensityUtil.dip2px(200)));




            Field mRightDraggerField = drawerLayout.getClass().getDeclaredField("mRightDragger");
            if (mRightDraggerField == null)
                return;
            mRightDraggerField.setAccessible(true);
            ViewDragHelper mRightDragger = (ViewDragHelper) mRightDraggerField.get(drawerLayout);

            Field mEdgeSizeField2 = mRightDragger.getClass().getDeclaredField("mEdgeSize");
            mEdgeSizeField2.setAccessible(true);
            int mEdgeSize2 = mEdgeSizeField2.getInt(mRightDragger);
            mEdgeSizeField2.setInt(mRightDragger, Math.max(mEdgeSize2, DensityUtil.dip2px(200)));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    public void applyFullScreenFlags(boolean showStatusBar, boolean showNavigation) {
        // The light-status-bar flag is added only outside dark mode, giving dark icons on a light
        // screen. The layout flags always let content draw under both bars.
        int uiVisibility = PersonPre.getDark() ? (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE) : (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // The status bar is hidden only when it is not to be shown. The layout flags above stay
        // set either way.
        if (!showStatusBar) {
            uiVisibility = uiVisibility | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (!showNavigation) {
            uiVisibility = uiVisibility | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiVisibility);
        // Both bars are made transparent, so the content drawn under them stays visible.
        setSystemBarColor(Color.TRANSPARENT);
    }

    public final void refreshBibleList() {
        // The old list is emptied before the field points at the new one, so any other holder of
        // the old list sees it empty.
        bibleList.clear();
        List<BibleV2ItemDto> versionBean = new BibleTranslateDataTools().getTranslationBibles();
        bibleList = versionBean;
        translateAdapter.setData(versionBean);
        for (BibleV2ItemDto model : bibleList) {
            // If no bible matches the reading id, the book name keeps its previous text.
            if (model.getId().equals(PersonPre.getReadingBibleId())) {
                showBookName.setText(model.getAbbr());
            }
        }
    }


    public final void uploadLabels(List<LabelDto> labelDtos) {
        UserHttpHelper.getInstace(this).addLabelList(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(labelDtos),
                new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {

                    @Override
                    public void onStarted() {
                        // Turns off the progress dialog before the base start handling runs. The
                        // upload result is not acted on in any callback.
                        setShowProgress(false);
                        super.onStarted();
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {

                    }

                    @Override
                    public void onResultSuccess(Object o, CommonResponse listCallBack) {

                    }

                    @Override
                    public void onResultFail(Object o, CommonResponse listCallBack) {

                    }
                });
    }

    public void setSystemBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor and setNavigationBarColor take effect only while this flag is set,
            // and only from API 21.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setNavigationBarColor(color);
            getWindow().setStatusBarColor(color);
        }
    }


    public final String getDrawCardText(int position, int bookId) {
        int num = 0;
        for (String s : PersonalPre.getBibleCardList()) {
            // The trailing "%" stops book 1 chapter 1 from also counting entries for chapter 12 or
            // 13.
            if (s.startsWith(bookId + "%" + position + "%")) {
                num++;
            }
        }

        if (num > 0) {
            return getString(R.string.draw_card_num, num);
        } else {
            return getString(R.string.draw_card);
        }
    }

    public final void showCatalogDialog() {
        alertDialog = new AlertDialog.Builder(this, R.style.home_dialog).create();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_catalog, null);
        SkinManager.f().j(dialogView);
        TextView catalogTitle = dialogView.findViewById(R.id.cata_book_name);
        catalogTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps within 1500 ms of the last one, so a double tap cannot open the
                // catalog twice.
                if (System.currentTimeMillis() - getLastTime(MainReadActivity.this) < 1500L) {
                    return;
                }
                int bookId = getVersesDto(MainReadActivity.this).getBid();
                int bookType = PersonPre.getHomeCatalogStyle();
                int bookTypeClick = 1;
                // 0 for Old Testament books, 1 for New Testament books
                int testament;
                // Book ids 1 to 39 open the catalog on the first testament tab, and higher ids
                // open the second.
                if (bookId <= 39) {
                    testament = 0;
                } else {
                    testament = 1;
                }
                setLastTime(MainReadActivity.this, System.currentTimeMillis());
                switch (bookType) {
                    case 0:
                        ZBCache.setShowFulu(true);
                        HomeCatalogClassicActivity.startCatalogWithType(MainReadActivity.this, PersonPre.getReadingBibleId(), testament);
                        break;
                    case 1:
                        // The analytics style is 1, 3 or 2 for stored styles 0, 1 and 2. Any other
                        // stored style opens nothing but still logs style 1 and closes the dialog.
                        bookTypeClick = 3;
                        HomeCatalogSingleHandActivity.launchWithBibleAndType(MainReadActivity.this, PersonPre.getReadingBibleId(), testament);
                        break;
                    case 2:
                        HomeCatalogTraditionalActivity.launchWithType(MainReadActivity.this,
                                PersonPre.getReadingBibleId(),
                                testament);
                        bookTypeClick = 2;
                        break;
                }
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                firebaseUtils.getBundle().putString("from", "3");
                firebaseUtils.getBundle().putString("style", bookTypeClick + "");
                firebaseUtils.doLogEvent("page_catalog");
                getAlertDialog(MainReadActivity.this).dismiss();
            }
        });
        dialogView.findViewById(R.id.verse_show_container).setVisibility(View.VISIBLE);
        contentImage = dialogView.findViewById(R.id.verse_open);
        scrollView = dialogView.findViewById(R.id.out_scroll);
        ListView catalogList = dialogView.findViewById(R.id.catalog_list);
        CatalogBookDto catalogBookDto = bibleReadDao.getCatalogData(PersonPre.getReadingBibleId(), currentVerses.getBid());
        catalogChapterAdapter = new CatalogChapterAdapter(this, catalogBookDto.getChapters(), 74, currentVerses.getBid());
        catalogChapterAdapter.setVersesVisible(PersonPre.getHomeVersesVisible());
        catalogList.setAdapter(catalogChapterAdapter);
        catalogList.setDivider(ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.back_gray_dark : R.drawable.line_color_light));
        catalogList.setDividerHeight(DensityUtil.dip2px(0.6f));
        catalogTitle.setText(currentVerses.getBn());
        contentImage.setSelected(PersonPre.getHomeVersesVisible());
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAlertDialog(MainReadActivity.this).dismiss();
            }
        });
        dialogView.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAlertDialog(MainReadActivity.this).dismiss();
            }
        });
        contentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the stored preference, the icon state and the adapter together, so the
                // three stay in step.
                if (PersonPre.getHomeVersesVisible()) {
                    getCoverImage(MainReadActivity.this).setSelected(false);
                    PersonPre.saveHomeVersesVisible(false);
                    getCatalogChapterAdapter(MainReadActivity.this).setVersesVisible(false);
                } else {
                    getCoverImage(MainReadActivity.this).setSelected(true);
                    PersonPre.saveHomeVersesVisible(true);
                    getCatalogChapterAdapter(MainReadActivity.this).setVersesVisible(true);
                }
            }
        });
        catalogChapterAdapter.setList(getVerseRange(catalogBookDto.getChapterCount(), catalogBookDto.getHasSum()));
        catalogChapterAdapter.setInClickListener(new CatalogChapterAdapter.ItemInClick() {
            @Override
            public void onInnerItemClick(int position, int verse) {
                if (verse == -2) {
                    List<Integer> verseList = new ArrayList<>();
                    // Marks verses 1 to 199 so that every verse of the chapter is covered.
                    for (int i = 1; i < 200; i++) {
                        verseList.add(i);
                    }
                    Collections.sort(verseList);
                    getMainReadAdapter(MainReadActivity.this).addMarkedVerses(getChapterCount(MainReadActivity.this),
                            getChapterIndex(MainReadActivity.this), verseList);
                    loadVerses(MainReadActivity.this, PersonPre.getReadingBibleId(),
                            getChapterCount(MainReadActivity.this), getChapterIndex(MainReadActivity.this), verseList);
                    showVerse(MainReadActivity.this, getChapterCount(MainReadActivity.this),
                            getChapterIndex(MainReadActivity.this), verseList.get(0));
                } else {
                    loadVerse(MainReadActivity.this, PersonPre.getReadingBibleId(),
                            getVersesDto(MainReadActivity.this).getBid(), position, verse);
                    getMainReadAdapter(MainReadActivity.this).setPressedKey(getVersesDto(MainReadActivity.this).getBid() + "%" + position + "%" + verse);
                    showVerse(MainReadActivity.this, getVersesDto(MainReadActivity.this).getBid(), position, verse);
                }
                getAlertDialog(MainReadActivity.this).dismiss();
            }
        });
        catalogChapterAdapter.setOnClickListener(new CatalogChapterAdapter.ItemOnClick() {
            @Override
            public void onItemClick2(int position) {
                // Rows 0 to 4 need no scrolling. Later rows scroll to two rows above the tapped
                // one at 45 dp each, so position 6 scrolls to 180 dp. The 300 ms delay runs on a
                // background task, hence the hop back to the UI thread.
                if (position > 4) {
                    x.task().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getScrollView(MainReadActivity.this).scrollTo(0, DensityUtil.dip2px((position - 2) * 45));
                                }
                            });
                        }
                    }, 300L);
                }
            }
        });
        alertDialog.setView(dialogView);
        // The window exists only after show(), so gravity, padding and size must be set after this
        // call.
        alertDialog.show();
        Window dialogWindow = alertDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        // A full-width window with 25 dp of padding on each side leaves a 25 dp margin from the
        // screen edges.
        dialogWindow.getDecorView().setPadding(DensityUtil.dip2px(25), 0, DensityUtil.dip2px(25), 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    public final void refreshExtendButton() {
        if (darkMode) {
            addNewBook.setImageResource(R.drawable.extend_dark);
        } else {
            addNewBook.setImageResource(R.drawable.extend_light);
        }
    }

}
