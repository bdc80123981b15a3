package com.calmenia.biblevip.home.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bible.TranslateAdapter;
import com.calmenia.biblevip.data.entity.BibleLinkEntity;
import com.calmenia.biblevip.home.adapter.MainReadAdapter;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogTraditionalActivity;
import com.calmenia.biblevip.mine.note.MyBibleNoteActivity;
import com.calmenia.biblevip.mine.note.NotePreviewActivity;
import com.calmenia.biblevip.read.adapter.VoiceSetDialogAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.ZBCache;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.ChageBibleDialog;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.CommonChooseDto;
import com.calmenia.httplib.dto.exchange.BibleGetContentDto;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Main reading screen. It routes results from the catalog, search, note and translation screens
 * back into the reading list, and it also receives callbacks from the embedded video player.
 */
@ContentView(R.layout.activity_main_read)
@SuppressLint("NonConstantResourceId")
public class MainReadActivity extends BaseBibleActivity implements SuperPlayerView.OnSuperPlayerViewCallback {
    /**
     * Intent extra keys shared with the child screens. The strings must stay identical to the keys
     * those screens write, or every lookup returns its default (-1 or null).
     */
    private static final String VIP_BIBLE_GOAL_ID = "BIBLE_VIPBIBLE_GOAL_ID";
    private static final String VIP_BIBLE_BOOK_ID = "BIBLE_VIPhome_book_result_id";
    private static final String VIP_BIBLE_CHAPTER_ID = "BIBLE_VIPhome_chapter_result_id";
    private static final String VIP_BIBLE_VERSE_ID = "BIBLE_VIPhome_verse_result_id";
    private static final String BACK_BOOK_ID = "BIBLE_VIPBACK_BOOK_ID";
    private static final String BACK_CHAPTER_ID = "BIBLE_VIPBACK_CHAPTER_ID";
    private static final String BACK_VERSE_ID = "BIBLE_VIPBACK_VERSE_ID";
    private static final String EXTRA_BOOK = "extra_book";
    @ViewInject(R.id.bible_trans_name)
    public TextView bibleTransName;
    @ViewInject(R.id.search_view_show)
    public FrameLayout searchViewShow;
    @ViewInject(R.id.search_type)
    public TextView searchType;
    @ViewInject(R.id.hide_left)
    public View hideLeft;
    public int orientation;
    @ViewInject(R.id.superVodPlayerView)
    public SuperPlayerView superVodPlayerView;
    public SuperPlayerView playerView;
    @ViewInject(R.id.home_catalog)
    public TextView homeCatalog;
    public List<BibleV2ItemDto> bibleList = new ArrayList<>();
    public boolean catalogClicked;
    public AlertDialog alertDialog;
    public Gson gson;
    public MainReadAdapter mainReadAdapter;
    public TranslateAdapter translateAdapter;
    public VoiceSetDialogAdapter voiceSetAdapter;
    public LinearLayoutManager layoutManager;
    public int currentPosition;
    public ProgressDialog progressDialog;
    public ChageBibleDialog changeBibleDialog;
    @ViewInject(R.id.translate_bar)
    public LinearLayout translateBar;
    /**
     * Loaded from the JSON stored in PersonPre, using mapType as the Gson target type.
     */
    public TreeMap<Long, List<String>> readRecordMap;
    public Type mapType = new TypeToken<Map<Long, List<String>>>() {
    }.getType();
    public boolean ideaListHidden = false;
    public int lastIdeaPosition = -1;
    public int lastChapterIndex = -1;
    public BibleReadDao bibleReadDao;
    public int bookId;
    public int chapterId;
    public BatteryReceiver batteryReceiver = null;

    /**
     * Each request code matches one child screen, and the result code picks the action inside it.
     * Most branches check data for null, but result 2028 of request 1008 reads it directly and
     * expects an intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1008:
                // If the reading translation is no longer in the refreshed list, fall back to its
                // first entry. This assumes the refreshed list is never empty.
                if (resultCode == 2009) {
                    refreshBibleList();
                    boolean has = false;
                    for (int i = 0; i < bibleList.size(); i++) {
                        if (bibleList.get(i).getId().equals(PersonPre.getReadingBibleId()))
                            has = true;
                    }
                    if (!has) {
                        PersonPre.saveReadingBibleId(bibleList.get(0).getId());
                    }
                    mainReadAdapter.onBibleChanged();
                    bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                    changeBibleDialog.initTransData();
                } else if (resultCode == 2028) {
                    refreshBibleList();
                    // Result 2028 switches straight to the translation passed in EXTRA_BOOK and
                    // closes the change dialog.
                    PersonPre.saveReadingBibleId(data.getStringExtra(EXTRA_BOOK));
                    mainReadAdapter.onBibleChanged();
                    bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                    changeBibleDialog.initTransData();
                    changeBibleDialog.dismiss();
                } else {
                    // Rebuild only when the stored list differs from the serialized in-memory one,
                    // so an unchanged return does not reload the adapter.
                    if (!PersonPre.getTransList().equals(gson.toJson(bibleList))) {
                        refreshBibleList();
                        boolean has = false;
                        for (int i = 0; i < bibleList.size(); i++) {
                            if (bibleList.get(i).getId().equals(PersonPre.getReadingBibleId()))
                                has = true;
                        }
                        if (!has) {
                            PersonPre.saveReadingBibleId(bibleList.get(0).getId());
                        }
                        mainReadAdapter.onBibleChanged();
                        bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                        changeBibleDialog.initTransData();
                    }
                }
                break;
            case 1010:
                if (data != null) {
                    PersonPre.saveReadingBibleId(data.getStringExtra(VIP_BIBLE_GOAL_ID));
                    translateAdapter.notifyDataSetChanged();
                    mainReadAdapter.onBibleChanged();
                    bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                    bookId = data.getIntExtra(BACK_BOOK_ID, -1);
                    chapterId = data.getIntExtra(BACK_CHAPTER_ID, -1);
                    saveReadRecord(PersonPre.getReadingBibleId(), bookId, chapterId, data.getIntExtra(BACK_VERSE_ID, -1));
                    locateVerse(bookId, chapterId, data.getIntExtra(BACK_VERSE_ID, -1));
                    // The pressed key has the form book%chapter%verse, e.g. "1%3%16". A missing
                    // verse gives "1%3%-1".
                    mainReadAdapter.setPressedKey(bookId + "%" + chapterId + "%" + data.getIntExtra(BACK_VERSE_ID, -1));
                }
                break;
            case 1015:
                if (data != null) {
                    if (resultCode == RESULT_OK) {
                        // Result OK carries the verse as an int. Result 2012 below carries it as a
                        // string that may hold several verses.
                        if (!mainReadAdapter.getBibleId().equals(data.getStringExtra(VIP_BIBLE_GOAL_ID))) {
                            PersonPre.saveReadingBibleId(data.getStringExtra(VIP_BIBLE_GOAL_ID));
                            mainReadAdapter.onBibleChanged();
                            bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                        }
                        bookId = data.getIntExtra(BACK_BOOK_ID, -1);
                        chapterId = data.getIntExtra(BACK_CHAPTER_ID, -1);
                        saveReadRecord(PersonPre.getReadingBibleId(), bookId, chapterId, data.getIntExtra(BACK_VERSE_ID, -1));
                        locateVerse(bookId, chapterId, data.getIntExtra(BACK_VERSE_ID, -1));
                    } else if (resultCode == 2012) {
                        if (!mainReadAdapter.getBibleId().equals(data.getStringExtra(VIP_BIBLE_GOAL_ID))) {
                            PersonPre.saveReadingBibleId(data.getStringExtra(VIP_BIBLE_GOAL_ID));
                            mainReadAdapter.onBibleChanged();
                            bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                        }
                        bookId = data.getIntExtra(BACK_BOOK_ID, -1);
                        chapterId = data.getIntExtra(BACK_CHAPTER_ID, -1);
                        String verseId = data.getStringExtra(BACK_VERSE_ID);
                        // verses come as text such as "3-5,8"
                        if ((verseId.contains("-") && !verseId.equals("-1")) || verseId.contains(",")) {
                            List<Integer> list = new ArrayList<>();
                            String[] verseList = verseId.split(",");
                            for (int i = 0; i < verseList.length; i++) {
                                if (verseList[i].contains("-")) {
                                    // Ranges are inclusive on both ends. A reversed range such as
                                    // "5-3" adds nothing. A non-numeric part throws
                                    // NumberFormatException, which nothing in this method catches.
                                    for (int j = Integer.parseInt(verseList[i].split("-")[0]);
                                         j <= Integer.parseInt(verseList[i].split("-")[1]); j++) {
                                        list.add(j);
                                    }
                                } else {
                                    list.add(Integer.parseInt(verseList[i]));
                                }
                            }
                            // Sorted so that get(0) is the lowest verse, and that verse is where
                            // the list scrolls to.
                            Collections.sort(list);
                            mainReadAdapter.addMarkedVerses(bookId, chapterId, list);
                            saveReadRecords(PersonPre.getReadingBibleId(), bookId, chapterId, list);
                            locateVerse(bookId, chapterId, list.get(0));
                        } else {
                            saveReadRecord(PersonPre.getReadingBibleId(), bookId, chapterId, Integer.parseInt(verseId));
                            locateVerse(bookId, chapterId, Integer.parseInt(verseId));
                        }
                    }
                }
                break;
            case 1016:
                if (resultCode == 2017) {
                    if (data != null) {
                        NotePreviewActivity.start(this, data.getStringExtra("appNoteId"));
                    }
                } else if (resultCode == 2018) {
                    if (data != null) {
                        NotePreviewActivity.start(this, data.getStringExtra("appNoteId"));
                    }
                } else if (resultCode == 2023 && data != null) {
                    MyBibleNoteActivity.start(this, data.getStringExtra("note_change_id"));
                }
                break;
            case 1020:
                if (data != null) {
                    if (!mainReadAdapter.getBibleId().equals(data.getStringExtra(VIP_BIBLE_GOAL_ID))) {
                        PersonPre.saveReadingBibleId(data.getStringExtra(VIP_BIBLE_GOAL_ID));
                        mainReadAdapter.onBibleChanged();
                        bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                    }
                    bookId = data.getIntExtra(BACK_BOOK_ID, -1);
                    chapterId = data.getIntExtra(BACK_CHAPTER_ID, -1);
                    int verseId = data.getIntExtra(BACK_VERSE_ID, -1);
                    saveReadRecord(PersonPre.getReadingBibleId(), bookId, chapterId, verseId);
                    locateVerse(bookId, chapterId, verseId);
                }
                break;
            case 1030:
                // Restore the saved scroll position, then replace the record map with the stored
                // JSON. The clear comes first so that entries no longer stored are dropped. An
                // empty stored string leaves the map as it was.
                layoutManager.scrollToPositionWithOffset(PersonPre.getReadRecord(), 0);
                mainReadAdapter.notifyDataSetChanged();
                if (!TextUtils.isEmpty(PersonPre.getReadRecordList())) {
                    readRecordMap.clear();
                    Map<Long, List<String>> map = gson.fromJson(PersonPre.getReadRecordList(), mapType);
                    readRecordMap.putAll(map);
                }
                refreshIdeaRecords();
                break;
            case 1034:
                // The flag is reset on both paths, so only the result immediately after a catalog
                // click builds a link instead of navigating.
                if (catalogClicked) {
                    catalogClicked = false;
                    try {
                        String goalId = data.getStringExtra(VIP_BIBLE_GOAL_ID);
                        if (!PersonPre.getReadingBibleId().equals(goalId))
                            ZBCache.setGoalId(goalId);
                        else {
                            ZBCache.setGoalId(PersonPre.getReadingBibleId());
                        }
                        String result_data = data.getStringExtra(
                                "BIBLE_VIPhome_book_result_list");
                        List<BibleGetContentDto> bibleGetContentDtos = new ArrayList<>();
                        BibleLinkEntity linkEntity = new BibleLinkEntity();
                        // With a chosen list, every item becomes one request and is appended to
                        // the message. Without one, the single book, chapter and verse extras are
                        // used.
                        if (!TextUtils.isEmpty(result_data)) {
                            List<CommonChooseDto> dataList = Tools.getJson2ArrayList(result_data,
                                    new TypeToken<List<CommonChooseDto>>() {
                                    }.getType());
                            for (CommonChooseDto dto : dataList) {
                                BibleGetContentDto dto1 = Tools.doChooseDtoToBibleDto(dto);
                                String result = Tools.doChooseDtoToResult(dto);
                                String bookName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), "" + dto.getBid());
                                linkEntity.setMsg(Tools.getChooseMsg(linkEntity.getMsg(), result, bookName, dto));
                                bibleGetContentDtos.add(dto1);
                            }
                        } else {
                            // These locals shadow the bookId and chapterId fields, so this branch
                            // leaves the fields unchanged.
                            int bookId = data.getIntExtra(VIP_BIBLE_BOOK_ID, -1);
                            int chapterId = data.getIntExtra(VIP_BIBLE_CHAPTER_ID, -1);
                            List<Integer> verse = data.getIntegerArrayListExtra(VIP_BIBLE_VERSE_ID);

                            BibleGetContentDto dto = new BibleGetContentDto();
                            dto.setB(bookId);
                            dto.setC(chapterId);
                            // A missing verse list makes this throw. The catch below only prints
                            // it, and no link is shown.
                            Collections.sort(verse);
                            // consecutive verses are joined into ranges, e.g. "1-3,5"
                            String result = "";
                            // state 0 means outside a run, 1 means inside a run of consecutive
                            // verses, and 2 means the last element. For [1,2,3,5]: "1-", then
                            // nothing for 2, then "1-3," at 3, then "1-3,5".
                            int state = 0;
                            for (int i = 0; i < verse.size(); i++) {
                                if (i == verse.size() - 1) {
                                    state = 2;
                                }
                                if (state == 0) {
                                    if (verse.get(i + 1) == verse.get(i) + 1) {
                                        result += Integer.toString(verse.get(i));
                                        result += "-";
                                        state = 1;
                                    } else {
                                        result += Integer.toString(verse.get(i));
                                        result += ",";
                                    }
                                } else if (state == 1) {
                                    if (verse.get(i + 1) != verse.get(i) + 1) {
                                        result += Integer.toString(verse.get(i));
                                        result += ",";
                                        state = 0;
                                    }
                                } else {
                                    result += Integer.toString(verse.get(i));
                                }
                            }
                            String vStr = gson.toJson(verse);
                            // A list holding only -1 is sent as verse "0" instead of the JSON
                            // array.
                            if ("[-1]".equals(vStr)) {
                                dto.setV("0");
                            } else {
                                dto.setV(vStr);
                            }
                            bibleGetContentDtos.add(dto);
                            String bookName = bibleReadDao.getBookNameAdapter(PersonPre.getReadingBibleId(), "" + bookId);
                            if (TextUtils.isEmpty(result))
                                linkEntity.setMsg(bookName + chapterId);
                            else
                                linkEntity.setMsg(bookName + chapterId + ":" + result);
                        }
                        linkEntity.setDtos(bibleGetContentDtos);
                        showBibleLinks(linkEntity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    catalogClicked = false;
                    if (resultCode == 2007) {
                        String goalId = PersonPre.getReadingBibleId();
                        if (data != null) goalId = data.getStringExtra(VIP_BIBLE_GOAL_ID);
                        // Styles 0, 1 and 2 open the matching catalog. Any other value opens
                        // nothing. Only the classic style sets the show-fulu flag first.
                        switch (PersonPre.getHomeCatalogStyle()) {
                            case 0:
                                ZBCache.setShowFulu(true);
                                HomeCatalogClassicActivity.start(this, goalId);
                                break;
                            case 1:
                                HomeCatalogSingleHandActivity.start(this, goalId);
                                break;
                            case 2:
                                HomeCatalogTraditionalActivity.start(this, goalId);
                                break;
                        }
                    } else if (resultCode == -1 || resultCode == 2014) {
                        if (data != null) {
                            String goalId = data.getStringExtra(VIP_BIBLE_GOAL_ID);
                            bookId = data.getIntExtra(VIP_BIBLE_BOOK_ID, -1);
                            chapterId = data.getIntExtra(VIP_BIBLE_CHAPTER_ID, -1);

                            List<Integer> verse = data.getIntegerArrayListExtra(VIP_BIBLE_VERSE_ID);
                            // A null or empty verse list becomes [-1], so it takes the
                            // single-verse path below with -1 as the verse.
                            if (verse == null) verse = new ArrayList<>();
                            if (verse.isEmpty()) verse.add(-1);

                            // Switch translation only when it differs, which avoids reloading the
                            // adapter for the same one.
                            if (!mainReadAdapter.getBibleId().equals(goalId)) {
                                PersonPre.saveReadingBibleId(goalId);
                                mainReadAdapter.onBibleChanged();
                                bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                                refreshBibleList();
                            }

                            if (verse.size() == 1) {
                                locateVerse(bookId, chapterId, verse.get(0));
                                saveReadRecord(goalId, bookId, chapterId, verse.get(0));
                                mainReadAdapter.setPressedKey(bookId + "%" + chapterId + "%" + verse.get(0));
                            } else {
                                Collections.sort(verse);
                                mainReadAdapter.addMarkedVerses(bookId, chapterId, verse);
                                saveReadRecords(PersonPre.getReadingBibleId(), bookId, chapterId, verse);
                                locateVerse(bookId, chapterId, verse.get(0));
                            }
                        } else if (!mainReadAdapter.getBibleId().equals(PersonPre.getReadingBibleId())) {
                            mainReadAdapter.onBibleChanged();
                            bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                        }
                    }
                }
                break;
            case 1044:
                if (resultCode == 2001) {
                    // Result 2001 is passed on to this screen's caller as 2022, and the screen
                    // closes.
                    setResult(2022);
                    finish();
                } else {
                    // Set back to their initial -1 before the ideas are reloaded for the current
                    // position.
                    lastChapterIndex = -1;
                    lastIdeaPosition = -1;
                    // Easy mode or hidden ideas mean nothing more is loaded.
                    if (PersonPre.isReadEasyMode()) break;
                    if (!PersonPre.isIdeaShow()) break;
                    // A full idea list is loaded only when scrolling ideas are on and the list is
                    // not hidden. Otherwise only the counts are refreshed.
                    if (PersonPre.isIdeaScroll() && !ideaListHidden) {
                        loadChapterIdeas(layoutManager.findFirstVisibleItemPosition() - 1);
                    } else {
                        refreshIdeaNum(layoutManager.findFirstVisibleItemPosition() - 1);
                    }
                }
                break;
            case 1046:
                if (data != null) {
                    bookId = data.getIntExtra(VIP_BIBLE_BOOK_ID, -1);
                    chapterId = data.getIntExtra(VIP_BIBLE_CHAPTER_ID, -1);
                    List<Integer> verseList = data.getIntegerArrayListExtra(VIP_BIBLE_VERSE_ID);
                    if (verseList == null) verseList = new ArrayList<>();
                    if (verseList.isEmpty()) verseList.add(-1);
                    // The list is sorted before both paths here, so get(0) is always the lowest
                    // verse.
                    Collections.sort(verseList);
                    if (verseList.size() == 1) {
                        mainReadAdapter.setPressedKey(bookId + "%" + chapterId + "%" + verseList.get(0));
                        saveReadRecord(PersonPre.getReadingBibleId(), bookId, chapterId, verseList.get(0));
                        locateVerse(bookId, chapterId, verseList.get(0));
                    } else {
                        mainReadAdapter.addMarkedVerses(bookId, chapterId, verseList);
                        saveReadRecords(PersonPre.getReadingBibleId(), bookId, chapterId, verseList);
                        locateVerse(bookId, chapterId, verseList.get(0));
                    }
                }
                break;
            case 1076:
                if (!PersonPre.getTransList().equals(gson.toJson(bibleList))) {
                    refreshBibleList();
                    boolean has = false;
                    for (int i = 0; i < bibleList.size(); i++) {
                        if (bibleList.get(i).getId().equals(PersonPre.getReadingBibleId()))
                            has = true;
                    }
                    if (!has) {
                        PersonPre.saveReadingBibleId(bibleList.get(0).getId());
                    }
                    mainReadAdapter.onBibleChanged();
                    bibleTransName.setText(bibleReadDao.getBibleName(mainReadAdapter.getBibleId()));
                }
                break;
            case 1080:
                if (resultCode == 2030) {
                    searchType.setText(PersonPre.getSearchEngine());
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving fullscreen does not return early, so super.onBackPressed() still runs after the
        // switch. Only hiding the search view consumes the back press.
        if (superVodPlayerView.getPlayerMode() == SuperPlayerDef.PlayerMode.FULLSCREEN) {
            superVodPlayerView.switchPlayMode(SuperPlayerDef.PlayerMode.WINDOW);
        } else if (searchViewShow.getVisibility() == View.VISIBLE) {
            searchViewShow.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClickSmallReturnBtn() {
        // Hidden first, then paused and reset, so the small window stops showing and playing.
        superVodPlayerView.setVisibility(View.GONE);
        superVodPlayerView.onPause();
        superVodPlayerView.resetPlayer();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // An open dialog is dismissed on rotation. The new orientation is stored before the
        // adapter and player layouts use it.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        orientation = newConfig.orientation;
        if (mainReadAdapter != null)
            mainReadAdapter.setLayoutType(orientation);
        updatePlayerLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so batteryReceiver must have been registered by this point.
        EventBus.getDefault().unregister(this);
        superVodPlayerView.resetPlayer();
        if (playerView != null) playerView.resetPlayer();
        unregisterReceiver(batteryReceiver);
    }
}
