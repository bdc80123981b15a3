/*
 * Lists the verse highlights kept by HighLightDao and lets the user re-sort, merge, delete, clear
 * or sync them with the server, and hands a tapped verse back to the calling screen. initWidget
 * first records which bibles are downloaded, then fills labels from the DAO book by book, then
 * builds the sort popup, whose first sortLabels call pushes either labels or a merged copy into
 * DetailAdapter. The sort index saved in PersonPre picks the order on every sortLabels run, so
 * popup clicks and syncs both go through it. Deletions touch the local DAO and the in-memory
 * lists, and also call the server when a user id is present.
 */
package com.calmenia.biblevip.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildLongClickListener;
import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.TextChangeUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.BottomListDialog;
import com.calmenia.biblevip.view.CommonFunctionPop;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.dto.LabelDto;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.resp.LabelResponse;
import com.calmenia.httplib.utils.AESCBC128Util;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Screen state sits in the public fields below: bibleIds and collectionItems describe the bibles
 * on the device, labels holds every local highlight, and the adapter shows either labels itself or
 * a merged list built from it.
 */
@ContentView(R.layout.activity_my_collect_classified)
public class MyCollectionClassifiedActivity extends BaseBibleActivity {

    @ViewInject(R.id.collection_list)
    public RecyclerView collectionList;

    @ViewInject(R.id.no_mark)
    public LinearLayout noMarkView;

    public DetailAdapter adapter;

    public HighLightDao highLightDao;

    public BibleReadDao bibleReadDao;

    /**
     * Ids of downloaded bibles; fillData shows verse text only for labels whose bible id appears
     * here.
     */
    public List<String> bibleIds = new ArrayList<>();

    /**
     * Replaced wholesale by loadBibleIds; getVerseText scans it to learn whether a bible's stored
     * text must be decoded first.
     */
    public List<BibleV2ItemDto> collectionItems = new ArrayList<>();

    /**
     * Flat list of local highlights, refilled by initData and reordered in place by sortLabels.
     */
    public List<LabelDto> labels = new ArrayList<>();

    public CommonFunctionPop sortPop;

    /**
     * Uses request code 1020; a card tap finishes this screen with RESULT_OK and extras naming the
     * bible, book, chapter and verse.
     */
    public static void launchForResult(Activity activity) {
        activity.startActivityForResult(new Intent(activity, MyCollectionClassifiedActivity.class), 1020);
    }

    @Override
    public void initWidget(Bundle bundle) {
        super.initWidget(bundle);
        gson = new Gson();
        highLightDao = new HighLightDao();
        bibleReadDao = new BibleReadDao();
        adapter = new DetailAdapter(collectionList);
        collectionList.setLayoutManager(new LinearLayoutManager(this));
        collectionList.setAdapter(adapter);

        // loadBibleIds and initData must run before initSortPop, because initSortPop ends with
        // sortLabels, which gives labels to the adapter, and binding rows reads bibleIds and
        // collectionItems.
        loadBibleIds();
        initData();
        initSortPop();

        adapter.setOnItemChildClickListener(new BGAOnItemChildClickListener() {
            @Override
            public void onItemChildClick(ViewGroup parent, View childView, int position) {
                Intent intent = new Intent();
                // For a merged card getVerseId is the last verse of its range, because merging
                // raises verseId; a card showing verses 3-5 returns verse 5.
                intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", adapter.getItem(position).getBibleId());
                intent.putExtra("BIBLE_VIPBACK_BOOK_ID", adapter.getItem(position).getBookId());
                intent.putExtra("BIBLE_VIPBACK_CHAPTER_ID", adapter.getItem(position).getChapterId());
                intent.putExtra("BIBLE_VIPBACK_VERSE_ID", adapter.getItem(position).getVerseId());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        adapter.setOnItemChildLongClickListener(new BGAOnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(ViewGroup parent, View childView, int position) {
                // Deletion needs a confirmation first; deleteDraw runs only from the dialog's
                // positive click.
                DialogHelper.showEasyDialog(mContext, getString(R.string.confirm_delete_this_draw), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteDraw(position);
                    }
                });
                // Returning true reports the long press as handled.
                return true;
            }
        });
    }

    /**
     * If getDownloadedBibles throws, the exception is printed and bibleIds stays empty, so every
     * card is drawn without verse text.
     */
    public final void loadBibleIds() {
        try {
            BibleTranslateDataTools bibleTranslateDataTools = new BibleTranslateDataTools();
            collectionItems = bibleTranslateDataTools.getDownloadedBibles();
            for (BibleV2ItemDto dto : collectionItems) {
                bibleIds.add(dto.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Event(value = {R.id.activity_back, R.id.clear_collection, R.id.layout_sorting})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.clear_collection:
                // With no user id only the clear option is offered; with a user id and an empty
                // list only sync is offered; otherwise both are.
                if (TextUtils.isEmpty(PersonPre.getUserID())) {
                    showClearOptions();
                } else {
                    if (adapter.getData().isEmpty()) {
                        showSyncOptions();
                    } else {
                        showMoreOptions();
                    }
                }
                break;
            case R.id.layout_sorting:
                sortPop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    public final void clearAllDraws() {
        // The analytics event is logged before any dialog, so it is recorded even if the user
        // cancels.
        new FirebaseUtils(mContext).doLogEvent("event_me_highlight_clean");
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            // A signed-in user must confirm twice before the server-side clear request is sent.
            DialogHelper.showEasyDialog(MyCollectionClassifiedActivity.this, getString(R.string.are_you_sure_clear_all_draw_online), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DialogHelper.showEasyDialog(mContext, getString(R.string.please_confirm_again), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserHttpHelper.getInstace(mContext).clearFavor(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, mContext) {
                                @Override
                                public void onResultSuccess(Object requestData, CommonResponse response) {
                                    // Local data is cleared only when the server answers with data
                                    // equal to 1; any other answer leaves the list and the DAO
                                    // unchanged.
                                    if (response.getData() == 1) {
                                        adapter.clear();
                                        // The signed-in path clears only rows for this user id,
                                        // while the offline path calls the no-argument clearHigh.
                                        highLightDao.clearHigh(PersonPre.getUserID());
                                        // Other screens subscribed to EventBus get a "draw"
                                        // message so they can refresh their highlight display.
                                        EventBus.getDefault().post(new MessageEvent("draw"));
                                        noMarkView.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    });
                }
            });
        } else {
            DialogHelper.showEasyDialog(MyCollectionClassifiedActivity.this, getString(R.string.confirm_delete_all_draw), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    adapter.clear();
                    highLightDao.clearHigh();
                    if (adapter.getData().isEmpty()) {
                        noMarkView.setVisibility(View.VISIBLE);
                    } else {
                        noMarkView.setVisibility(View.GONE);
                    }
                    EventBus.getDefault().post(new MessageEvent("draw"));
                }
            });
        }
    }

    /**
     * Removes one card, which may stand for one highlight or for a merged run of verses, from the
     * DAO, the lists and the server.
     */
    public final void deleteDraw(int position) {
        LabelDto item = adapter.getItem(position);
        List<String> ids = new ArrayList<>();
        List<LabelDto> removed = new ArrayList<>();
        // The ids are read before removeItem, because after removal the same position refers to the
        // next item.
        if ((item.getVerses() != null) && !item.getVerses().isEmpty()) {
            // A merged card's own id belongs only to its first verse, so the matching highlights
            // are found again in labels by bible, book, chapter and membership in the card's verse
            // list.
            for (LabelDto label : labels) {
                if (label.getBibleId().equals(item.getBibleId()) && label.getBookId() == item.getBookId()
                        && label.getChapterId() == item.getChapterId() && item.getVerses().contains(label.getVerseId())) {
                    ids.add(label.getId());
                    removed.add(label);
                }
            }
        } else {
            ids.add(item.getId());
            removed.add(item);
        }
        // Local rows are deleted before the card is removed and before any server call.
        for (String id : ids) {
            highLightDao.deleteHigh(id);
        }
        // In merge mode the adapter shows a separate list, so labels drops the deleted ones here.
        if (adapter.getData() != labels) {
            labels.removeAll(removed);
        }
        // The card is removed only after ids and removed are collected, since removeItem shifts
        // later cards down.
        adapter.removeItem(position);
        if (adapter.getData().isEmpty()) {
            showTipsText(getString(R.string.all_draw_has_delete));
            noMarkView.setVisibility(View.VISIBLE);
        }
        //同步删除远程
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            // The server expects a JSON array of ids, e.g. ["x"].
            UserHttpHelper.getInstace(this).deleteFavor(PersonPre.getUserID(), PersonPre.getUserToken(), gson.toJson(ids), new BaseHttpCallBack<CommonResponse>(CommonResponse.class, this) {
                // The server answer is ignored; local rows are already gone whether or not the
                // request succeeds.
                @Override
                public void onResultSuccess(Object requestData, CommonResponse response) {
                }
            });
        }
    }

    /**
     * Switches to MyCollectionActivity and closes this screen instead of returning a result.
     */
    public final void goBackToMyCollection() {
        MyCollectionActivity.launch(mContext);
        finish();
    }

    /**
     * Returns display text for a stored verse, decoding it first when its bible is flagged
     * encrypted, and in every case running it through changeGodText.
     */
    public final String getVerseText(String verseText, String bibleId) {
        BibleV2ItemDto item = null;
        // The scan does not stop at a match, so if two entries share an id the later one decides
        // the flag.
        for (int i = 0; i < collectionItems.size(); i++) {
            if (bibleId.equals(collectionItems.get(i).getId())) {
                item = collectionItems.get(i);
            }
        }
        if (item != null) {
            // A flag of 1 means the stored text is passed through AESCBC128Util.decode; any other
            // value, or a bible not in collectionItems, uses the text as stored.
            if (item.getNcrypted() == 1) {
                verseText = TextChangeUtils.changeGodText(AESCBC128Util.decode(verseText));
            } else {
                verseText = TextChangeUtils.changeGodText(verseText);
            }
        } else {
            verseText = TextChangeUtils.changeGodText(verseText);
        }
        return verseText;
    }

    /**
     * Rebuilds labels from the DAO: getHighDatas supplies book ids as map keys, which are sorted
     * ascending, and each book's highlights are appended in the order getBookHigh returns them.
     */
    public final void initData() {
        labels.clear();
        Map<Integer, Integer> bookIds = highLightDao.getHighDatas();
        List<Integer> books = new ArrayList<>();
        books.addAll(bookIds.keySet());
        // Sorting the keys fixes the base order that later stable sorts keep for ties.
        Collections.sort(books);
        for (int book : books) {
            labels.addAll(highLightDao.getBookHigh(book));
        }
    }

    /**
     * Pulls the user's highlights from the server, stores each one locally and then re-sorts the
     * list.
     */
    public final void syncFavor() {
        new FirebaseUtils(mContext).doLogEvent("event_me_highlight_sync");
        UserHttpHelper.getInstace(this).getMyFavor(PersonPre.getUserID(), PersonPre.getUserToken(), -1L, new BaseHttpCallBack<LabelResponse>(LabelResponse.class, this) {

            @Override
            public void setShowProgress(boolean showProgress) {
                // Whatever value the callback framework passes, a progress indicator is requested.
                super.setShowProgress(true);
            }

            @Override
            public void onResultSuccess(Object requestData, LabelResponse response) {
                if (response.getData() != null) {
                    for (LabelDto dto : response.getData()) {
                        dto.setUserId(PersonPre.getUserID());
                        // Book, chapter and verse are parsed from the id split on "&"; with
                        // exactly five parts they are parts 2, 3 and 4, so "a&b&1&2&3" gives book
                        // 1, chapter 2, verse 3.
                        if (dto.getId().split("&").length != 5) {
                            int bookKey = -1;
                            for (int i = 0; i < dto.getId().split("&").length; i++) {
                                if (TextUtils.isDigitsOnly(dto.getId().split("&")[i])) {
                                    bookKey = i;
                                    break;
                                }
                            }
                            // Otherwise the first all-digit part marks the book, and the id must
                            // end exactly two parts later; "a&40&5&9" has its first digit part at
                            // index 1 and length 4 = 1 + 3, giving book 40, chapter 5, verse 9.
                            // Ids of any other shape keep whatever book, chapter and verse the
                            // server object carried.
                            if (bookKey != -1 && dto.getId().split("&").length == bookKey + 3) {
                                dto.setBookId(Integer.parseInt(dto.getId().split("&")[bookKey]));// bookId
                                dto.setChapterId(Integer.parseInt(dto.getId().split("&")[bookKey + 1]));// chapterId
                                dto.setVerseId(Integer.parseInt(dto.getId().split("&")[bookKey + 2]));// verseId
                            }
                        } else {
                            dto.setBookId(Integer.parseInt(dto.getId().split("&")[2]));// bookId
                            dto.setChapterId(Integer.parseInt(dto.getId().split("&")[3]));// chapterId
                            dto.setVerseId(Integer.parseInt(dto.getId().split("&")[4]));// verseId
                        }
                        // Each stored highlight is followed by a full reload of labels from the
                        // DAO, so labels reflects every highlight added so far.
                        highLightDao.addHigh(dto);
                        initData();
                    }
                    // Re-sorting after the loop is what pushes the synced list into the adapter.
                    sortLabels();
                    noMarkView.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Chapter 0 is shown as the introduce string; any other chapter is shown as its number, so 7
     * gives "7".
     */
    public final String formatChapter(int chapterId) {
        if (chapterId == 0) {
            return getString(R.string.introduce);
        } else {
            return String.valueOf(chapterId);
        }
    }

    /**
     * Joins the texts of the given verses with newlines, reading them from the chapter's verse
     * list in the order the verses list holds them.
     */
    public final String getVerseRangeText(String bibleId, int bookId, int chapterId, List<Integer> verses) {
        List<String> allVerse = bibleReadDao.getBookChapterContents(bibleId, bookId, chapterId);
        String verseString = "";
        for(int i = 0; i < verses.size(); i++) {
            if(i > 0) {
                verseString = verseString + "\n";
            }
            try {
               // Verse numbers are 1-based, so verse 3 is allVerse.get(2); a verse with no
               // matching entry throws and is skipped, leaving nothing for it, not even its
               // newline separator.
               verseString = verseString + allVerse.get(verses.get(i)-1);
            } catch (Exception e) {
            }
        }
        return verseString;
    }

    /**
     * Sorts the given list in place, which also reorders the card's own verses; [5, 3, 4] becomes
     * [3, 4, 5] and yields "3-5", while a single verse [7] yields "7".
     */
    public final String formatVerseRange(List<Integer> verses) {
        Collections.sort(verses);
        if(verses.size() == 1) {
            return String.valueOf(verses.get(0));
        } else {
            return String.valueOf(verses.get(0)) + "-" + String.valueOf(verses.get(verses.size() - 1));
        }
    }

    /**
     * The option order sets the index saved in PersonPre: 0 newest first, 1 oldest first, 2 by
     * book, chapter and verse, 3 the reverse of that, 4 ascending with consecutive verses merged.
     */
    public final void initSortPop() {
        List<String> sort = new ArrayList<>();
        sort.add(getString(R.string.latest_add));
        sort.add(getString(R.string.earlist_add));
        sort.add(getString(R.string.chapter_sort));
        sort.add(getString(R.string.chapter_reverse));
        sort.add(getString(R.string.chapter_sort_verse_merge));
        sortPop = new CommonFunctionPop(this, sort);
        sortPop.setSelectPosition(PersonPre.getCollectionSort());
        sortPop.setItemClickListener(new CommonFunctionPop.BottomItemClickListener() {
            @Override
            public void itemClick(int position) {
                // The choice is saved before sortLabels runs, because sortLabels reads the order
                // back from PersonPre rather than taking it as an argument.
                PersonPre.saveCollectionSort(position);
                sortLabels();
                sortPop.dismiss();
            }
        });
        sortLabels();
    }

    /**
     * Reorders labels in place using the saved index and then gives the adapter either labels
     * itself or, for index 4, a new merged list; an index outside 0 to 4 leaves the order as is
     * and still shows labels.
     */
    public final void sortLabels() {
        switch (PersonPre.getCollectionSort()) {
            // Index 1 puts the smallest createTime first, so the oldest highlight leads.
            case 1:
                Collections.sort(labels, new Comparator<LabelDto>() {
                    @Override
                    public int compare(LabelDto o1, LabelDto o2) {
                        return o1.getCreateTime() > o2.getCreateTime() ? 1 : (o1.getCreateTime() < o2.getCreateTime() ? -1 : 0);
                    }
                });
                break;
            // Index 0 puts the largest createTime first, so the newest highlight leads.
            case 0:
                Collections.sort(labels, new Comparator<LabelDto>() {
                    @Override
                    public int compare(LabelDto o1, LabelDto o2) {
                        return o1.getCreateTime() < o2.getCreateTime() ? 1 : (o1.getCreateTime() > o2.getCreateTime() ? -1 : 0);
                    }
                });
                break;
            case 2:
                // Orders by book, then chapter, then verse, without comparing bible. Since
                // Collections.sort is stable, entries with equal book, chapter and verse keep their
                // earlier order.
                Collections.sort(labels, new Comparator<LabelDto>() {
                    @Override
                    public int compare(LabelDto o1, LabelDto o2) {
                        return (o1.getBookId() - o2.getBookId()) != 0 ? o1.getBookId() - o2.getBookId() : ((o1.getChapterId() - o2.getChapterId()) == 0 ? o1.getVerseId() - o2.getVerseId() : o1.getChapterId() - o2.getChapterId());
                    }
                });
                break;
            case 3:
                // The exact reverse of case 2 on book, chapter and verse. Ties keep their order
                // from initData.
                Collections.sort(labels, new Comparator<LabelDto>() {
                    @Override
                    public int compare(LabelDto o1, LabelDto o2) {
                        return (o2.getBookId() - o1.getBookId()) != 0 ? o2.getBookId() - o1.getBookId() : ((o2.getChapterId() - o1.getChapterId()) == 0 ? o2.getVerseId() - o1.getVerseId() : o2.getChapterId() - o1.getChapterId());
                    }
                });
                break;
            // Sorts as in case 2, then folds runs of consecutive verses from the same bible, book
            // and chapter into one card.
            case 4:
                Collections.sort(labels, new Comparator<LabelDto>() {
                    @Override
                    public int compare(LabelDto o1, LabelDto o2) {
                        return (o1.getBookId() - o2.getBookId()) != 0 ? o1.getBookId() - o2.getBookId() : ((o1.getChapterId() - o2.getChapterId()) == 0 ? o1.getVerseId() - o2.getVerseId() : o1.getChapterId() - o2.getChapterId());
                    }
                });
                // 归并经文
                List<List<LabelDto>> bibles = new ArrayList<>();
                // Labels are grouped by bible in order of each bible's first appearance, so that
                // in the sorted list, which ignores bible, verses of one bible become adjacent.
                List<String> bibleKinds = new ArrayList<>();
                for(LabelDto labelDto : labels) {
                    if(!bibleKinds.contains(labelDto.getBibleId())) {
                        bibleKinds.add(labelDto.getBibleId());
                    }
                }
                for(String bibleKind : bibleKinds) {
                    List<LabelDto> bible = new ArrayList<>();
                    for(LabelDto labelDto : labels) {
                        if(labelDto.getBibleId().equals(bibleKind)) {
                            bible.add(labelDto);
                        }
                    }
                    bibles.add(bible);
                }
                List<LabelDto> verseMerge = new ArrayList<>();
                // Each label is compared with the last card built so far, and is folded into it
                // only when it is the next verse of that card.
                for(int i = 0; i < bibles.size(); i++) {
                    for(int j = 0; j < bibles.get(i).size(); j++) {
                        if(verseMerge.isEmpty()) {
                            verseMerge.add(bibles.get(i).get(j));
                        } else {
                            if(verseMerge.get(verseMerge.size() - 1).getBibleId().equals(bibles.get(i).get(j).getBibleId())) {
                                // Verses 3, 4, 5 and 7 of one chapter give a card 3-5 and a
                                // separate card 7; a repeated verse number does not meet the
                                // minus-one test and becomes its own card.
                                if(verseMerge.get(verseMerge.size() - 1).getBookId() == bibles.get(i).get(j).getBookId() &&
                                        verseMerge.get(verseMerge.size() - 1).getChapterId() == bibles.get(i).get(j).getChapterId() &&
                                        verseMerge.get(verseMerge.size() - 1).getVerseId() == bibles.get(i).get(j).getVerseId() - 1) {
                                    List<Integer> verses = new ArrayList<>();
                                    if(verseMerge.get(verseMerge.size() - 1).getVerses() == null) {
                                        verses.add(verseMerge.get(verseMerge.size() - 1).getVerseId());
                                    } else {
                                        verses = new ArrayList<>(verseMerge.get(verseMerge.size() - 1).getVerses());
                                    }
                                    verses.add(bibles.get(i).get(j).getVerseId());
                                    // setVerses and setVerseId change a copy, so the LabelDto
                                    // objects that labels holds keep their own values. Raising
                                    // verseId lets the next consecutive verse keep extending the
                                    // same entry.
                                    LabelDto merged = gson.fromJson(gson.toJson(verseMerge.get(verseMerge.size() - 1)), LabelDto.class);
                                    merged.setVerses(verses);
                                    merged.setVerseId(bibles.get(i).get(j).getVerseId());
                                    verseMerge.set(verseMerge.size() - 1, merged);
                                } else {
                                    // A gap in verses, a new book or a new chapter starts a new
                                    // card.
                                    verseMerge.add(bibles.get(i).get(j));
                                }
                            } else {
                                verseMerge.add(bibles.get(i).get(j));
                            }
                        }
                    }
                }
                // The adapter gets the merged list, so in this mode adapter data and labels are
                // different lists, which deleteDraw checks by reference.
                adapter.setData(verseMerge);
                break;
        }
        // Every other mode shows labels directly, so removing a card in those modes also removes
        // it from labels.
        if(PersonPre.getCollectionSort() != 4) {
            adapter.setData(labels);
        }
    }

    /**
     * Offers sync at position 0 and clear-all at position 1.
     */
    public final void showMoreOptions() {//底部上拉
        String d = getString(R.string.synchronization_data);
        String cDraw = getString(R.string.clear_all);
        List<String> list = new ArrayList<>();
        list.add(d);
        list.add(cDraw);
        BottomListDialog dialog = new BottomListDialog(this, list,true);
        dialog.setClickListener(new BottomListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The dialog reports position 100 for its extra entry, which leads back to
                // MyCollectionActivity instead of a list action.
                if (position==100){
                    goBackToMyCollection();
                    return;
                }
                if (position == 0) {
                    syncFavor();
                } else {
                    clearAllDraws();
                }
            }
        });
        dialog.show();
    }

    /**
     * Any position other than 100 means the single sync entry.
     */
    public final void showSyncOptions() {//底部上拉
        String d = getString(R.string.synchronization_data);
        List<String> list = new ArrayList<>();
        list.add(d);
        BottomListDialog dialog = new BottomListDialog(this, list,true);
        dialog.setClickListener(new BottomListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position==100){
                    goBackToMyCollection();
                }else {
                    syncFavor();
                }
            }
        });
        dialog.show();
    }

    /**
     * Any position other than 100 means the single clear-all entry.
     */
    public final void showClearOptions() {//底部上拉
        String cDraw = getString(R.string.clear_all);
        List<String> list = new ArrayList<>();
        list.add(cDraw);
        BottomListDialog dialog = new BottomListDialog(this, list,true);
        dialog.setClickListener(new BottomListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position==100){
                    goBackToMyCollection();
                }else {
                    clearAllDraws();
                }
            }
        });
        dialog.show();
    }

    /**
     * Binds each LabelDto to the item_label layout; the card view is the child that receives
     * clicks and long presses.
     */
    public class DetailAdapter extends BGARecyclerViewAdapter<LabelDto> {

        public DetailAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_label);
        }

        @Override
        public void setItemChildListener(BGAViewHolderHelper helper, int position) {
            super.setItemChildListener(helper, position);
            // Registering label_card as a click and long-click child is what makes the listeners
            // set in initWidget fire.
            helper.setItemChildClickListener(R.id.label_card);
            helper.setItemChildLongClickListener(R.id.label_card);
        }

        @Override
        public void fillData(BGAViewHolderHelper signVHHelper, int position, LabelDto item) {
            CardView labelCard = signVHHelper.getView(R.id.label_card);
            TextView labelTitle = signVHHelper.getTextView(R.id.label_title);
            TextView labelTime = signVHHelper.getTextView(R.id.label_time);
            View labelLine = signVHHelper.getView(R.id.center_line);
            TextView labelContent = signVHHelper.getTextView(R.id.label_content);
            labelCard.setCardBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.dark_default_color : R.color.white));
            // A non-empty verses list marks a merged card, so the title shows a range such as
            // "3-5" instead of one verse.
            if((item.getVerses() != null) && !item.getVerses().isEmpty()) {
                labelTitle.setText(String.format("%s %s:%s", item.getBookName(), formatChapter(item.getChapterId()), formatVerseRange(item.getVerses())));
            } else {
                labelTitle.setText(String.format("%s %s:%s",
                        item.getBookName(), formatChapter(item.getChapterId()), String.valueOf(item.getVerseId())));
            }
            labelTime.setText(String.format("《%s》 %s", item.getBibleName(), DateStampUtils.formatUnixTime1(item.getCreateTime())));

            // Verse text and the divider line are shown only for bibles in bibleIds; others are
            // hidden so no empty text area appears.
            if (bibleIds.contains(item.getBibleId())) {
                labelContent.setVisibility(View.VISIBLE);
                if((item.getVerses() != null) && !item.getVerses().isEmpty()) {
                    labelContent.setText(getVerseRangeText(item.getBibleId(), item.getBookId(), item.getChapterId(), item.getVerses()));
                } else {
                    // The DAO key joins book, chapter and verse with underscores; book 1, chapter
                    // 2, verse 3 gives "verse_1_2_3".
                    labelContent.setText(getVerseText(bibleReadDao.getVerseContent(item.getBibleId(), "verse_" + item.getBookId() + "_" + item.getChapterId() + "_" + item.getVerseId()), item.getBibleId()));
                }
                labelLine.setVisibility(View.VISIBLE);
            } else {
                labelContent.setVisibility(View.GONE);
                labelLine.setVisibility(View.GONE);
            }
            // Line and text colors follow the dark-mode flag from PersonPre on every bind, so
            // rebound cards pick up a changed theme.
            labelLine.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
            labelTitle.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            labelTime.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            labelContent.setTextColor(getResources().getColor(PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        }
    }
}
