/*
 * Shows the user's chapter punch-card record: a header with today's count, a locked progress bar,
 * the number of marked chapters and a link to the next chapter, above a list whose rows each hold
 * three books. Records are strings of the form book%chapter%date kept through PersonalPre.
 * initData draws the cached set at once, then asks the server and redraws only when
 * applyPunchCards reports a changed set. refreshChapterGrid turns the set into per-book chapter
 * lists for ChapterCardAdapter. Tapping a book expands its chapter grid inside its row, and
 * picking a chapter or a popup option finishes the activity with a book and chapter in the result
 * intent.
 */
package com.calmenia.biblevip.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.JudgeUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.PersonalPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.view.CommonFunctionPop;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.CardBodyDto;
import com.calmenia.httplib.dto.CardBookDto;
import com.calmenia.httplib.dto.CardChapterDto;
import com.calmenia.httplib.dto.CardDataDto;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.resp.CardDataResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Reading choices return RESULT_OK with BIBLE_VIPBIBLE_GOAL_ID, BIBLE_VIPBACK_BOOK_ID and
 * BIBLE_VIPBACK_CHAPTER_ID. The voice option returns result code 2007 with only the book and
 * chapter extras.
 */
@ContentView(R.layout.activity_card_show)
@SuppressLint("NonConstantResourceId")
public class CardShowActivity extends BaseBibleActivity {
    @ViewInject(R.id.chapter_card_list)
    public LRecyclerView chapterList;
    public TextView readNumText;
    public SeekBar allCardBar;
    public TextView alreadyDrawText;
    public TextView nextCardChapterText;
    
    public LRecyclerViewAdapter lRecyclerAdapter;
    public ChapterCardAdapter chapterCardAdapter;
    public BibleReadDao bibleReadDao;
    /**
     * Target of the next-chapter link. It is set by initData, or by applyPunchCards when initData
     * left the link hidden, and it is read when a popup option is chosen.
     */
    public int bookId;
    public int chapterId;
    public CommonFunctionPop functionPop;
    /**
     * One CardBookDto per catalog book, in catalog order, rebuilt on each refreshChapterGrid call;
     * row n of the adapter reads indices 3n to 3n+2.
     */
    public List<CardBookDto> bookDtos = new ArrayList<>();
    /**
     * Keys of the form book%chapter for kept records whose chapter part is not "0". Their count
     * drives the progress bar and the drawn-chapters text.
     */
    public Set<String> drawnKeys = new HashSet<>();
    /**
     * Index into bookDtos of the expanded book, or -1 for none; the adapter row holding it is
     * selectedIndex / 3.
     */
    public int selectedIndex = -1;

    /**
     * Used as the request code for MyCardActivity, and onActivityResult also requires it as the
     * result code before redrawing.
     */
    private final static int requestCard = 2013;
    public static int backId = 1020;
    
    /**
     * Started for a result under backId, so the caller receives the intent built by
     * setResultAndFinish or by the voice option.
     */
    public static void startCardShow(Activity activity){
        Intent intent = new Intent(activity, CardShowActivity.class);
        activity.startActivityForResult(intent, backId);
    }


    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        new FirebaseUtils(mContext).doLogEvent("page_me_punch");
        bibleReadDao = new BibleReadDao();
        chapterCardAdapter = new ChapterCardAdapter();
        lRecyclerAdapter = new LRecyclerViewAdapter(chapterCardAdapter);
        chapterList.setLayoutManager(new LinearLayoutManager(this));

        // Inflating with the list as parent but attachToRoot false gives the header list-sized
        // layout params without attaching it; addHeaderView attaches it later.
        View view = LayoutInflater.from(this).inflate(R.layout.header_card_show, chapterList, false);
        readNumText = view.findViewById(R.id.card_read_num);
        allCardBar = view.findViewById(R.id.all_card_bar);
        // The bar only displays progress, so it is disabled to ignore touches.
        allCardBar.setEnabled(false);
        alreadyDrawText = view.findViewById(R.id.already_draw);
        nextCardChapterText = view.findViewById(R.id.next_card_chapter);
        Drawable drawable = ContextCompat.getDrawable(this, PersonPre.getDark() ? R.drawable.seekbar_card_normal_dark : R.drawable.seekbar_card_normal_light);
        // The replacement drawable gets the old drawable's bounds so that it draws in the same
        // area.
        drawable.setBounds(allCardBar.getProgressDrawable().getBounds());
        allCardBar.setProgressDrawable(drawable);
        nextCardChapterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                functionPop.showAtLocation(chapterList,Gravity.BOTTOM,0,0);
            }
        });
        // The header belongs to the wrapping LRecyclerViewAdapter, so it scrolls with the rows but
        // is not one of ChapterCardAdapter's positions.
        lRecyclerAdapter.addHeaderView(view);
        chapterList.setAdapter(lRecyclerAdapter);
        chapterList.setPullRefreshEnabled(false);
        chapterList.setLoadMoreEnabled(false);
        
        // 初始化数据
        initData();
        // 选中位置超过62时下移列表
        chapterList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Indices 63 to 65 are the three books of row 21, the last of the 22 rows. The
                // listener runs on every layout pass, not once, and it scrolls 400 px each time a
                // last-row book is selected.
                if (selectedIndex > 62) {
                    chapterList.scrollBy(0, 400); 
                }
            }
        });
        // The popup is only used by the next-chapter click, so building it after initData is
        // enough.
        initFunctionPop();
    }

    /* 初始化数据 */
    public final void initData() {
        // The stored last card is "book%chapter"; both parts are parsed as ints, and a non-numeric
        // part would throw here.
        if (!TextUtils.isEmpty(PersonalPre.getBibleCardLast())) {
            int lastBook = Integer.parseInt(PersonalPre.getBibleCardLast().split("%")[0]);
            int lastChapter = Integer.parseInt(PersonalPre.getBibleCardLast().split("%")[1]);
            // Book 66 chapter 22 is treated as the end, so there is no next chapter to offer.
            if (lastBook == 66 && lastChapter == 22) {
                nextCardChapterText.setVisibility(View.GONE);
            } else {
                nextCardChapterText.setVisibility(View.VISIBLE);
                // Example: the last card is 5%34 and getBookChapter reports 34 chapters for book
                // 5, so the link points to book 6 chapter 1. For 5%20 it would point to book 5
                // chapter 21.
                if (lastChapter == bibleReadDao.getBookChapter(PersonPre.getReadingBibleId(), lastBook)) {
                    bookId = lastBook + 1;
                    chapterId = 1;
                } else {
                    bookId = lastBook;
                    chapterId = lastChapter + 1;
                }
                // The link text is the book name, a space, the chapter number and the chapter unit
                // string, filled into last_card_next.
                nextCardChapterText.setText(getString(R.string.last_card_next, bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(bookId)) + " " + chapterId + getString(R.string.chapter_chapter)));
            }
        } else {
            // With no stored last card the link stays hidden, which lets applyPunchCards fill it
            // from server data.
            nextCardChapterText.setVisibility(View.GONE);
        }
        
        // 渲染已阅读记录 
        if (!PersonalPre.getBibleCardList().isEmpty()) {
            // The cached records are drawn first; the server reply below only redraws if it
            // changes the records.
            refreshChapterGrid(PersonalPre.getBibleCardList());
        }
        
        // 请求服务器打卡记录，有变化时刷新
        UserHttpHelper.getInstace(this).getPunchClock(PersonPre.getUserID(), PersonPre.getUserToken(), -1L, -1, -1, new BaseHttpCallBack<CardDataResponse>(CardDataResponse.class, this) {
            @Override
            public void onResultSuccess(Object o, CardDataResponse response) {
                // A null data list leaves the cached drawing as it is.
                if (response.getData() != null) {
                    if (applyPunchCards(response.getData())) {
                        refreshChapterGrid(PersonalPre.getBibleCardList());
                    }
                }
            }
        });
    }
    
    /* 应用后端返回的打卡数据，返回记录是否有变化需要刷新 */
    public final boolean applyPunchCards(List<CardDataDto> data) {
        // Collects every server record as book%chapter%punchDate, the same format that PersonalPre
        // stores and refreshChapterGrid parses.
        Set<String> keySet = new HashSet<>();
        CardBodyDto lastBodyDto = null;
        try {
            long lastTime = 0;
            for (int i = 0; i < data.size(); i++) {
                // Only a strictly greater punch date replaces the current latest, so among equal
                // dates the first day in the list wins.
                if (data.get(i).getPunchDate() > lastTime) {
                    lastTime = data.get(i).getPunchDate();
                    // The last entry in the body of the latest day is taken as the most recent
                    // chapter read. A day with an empty body throws here, and the catch below ends
                    // the scan while keeping the keys gathered so far.
                    lastBodyDto = data.get(i).getBody().get(data.get(i).getBody().size() - 1);
                }
                for (int j = 0; j < data.get(i).getBody().size(); j++) {
                    keySet.add(data.get(i).getBody().get(j).getBid() + "%" + data.get(i).getBody().get(j).getCid() + "%" + data.get(i).getPunchDate());
                }
            }
        } catch (Exception exception) {
            // Any failure is only printed; the method goes on with the partial keySet and whatever
            // lastBodyDto was found.
            exception.printStackTrace();
        }
        
        // The server value is only used when initData left the link hidden, either because no
        // local last card existed or because it was 66/22. A visible link keeps its locally
        // derived target.
        if (nextCardChapterText.getVisibility() == View.GONE && lastBodyDto != null) {
            if (lastBodyDto.getBid() == 66 && lastBodyDto.getCid() == 22) {
                nextCardChapterText.setVisibility(View.GONE);
            } else {
                nextCardChapterText.setVisibility(View.VISIBLE);
                if (lastBodyDto.getCid() == bibleReadDao.getBookChapter(PersonPre.getReadingBibleId(), lastBodyDto.getBid())) {
                    bookId = lastBodyDto.getBid() + 1;
                    chapterId = 1;
                } else {
                    bookId = lastBodyDto.getBid();
                    chapterId = lastBodyDto.getCid() + 1;
                }
                nextCardChapterText.setText(getString(R.string.last_card_next, bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(bookId)) + " " + chapterId + getString(R.string.chapter_chapter)));
            }
        }
        
        // The whole sets are compared, so different keys trigger a redraw even with the same
        // count. The set is saved on both paths.
        if (PersonalPre.getBibleCardList().isEmpty() || !keySet.equals(PersonalPre.getBibleCardList())) {
            // An empty stored set always counts as a change, even when keySet is also empty.
            PersonalPre.saveBibleCardList(keySet);
            return true;
        }
        PersonalPre.saveBibleCardList(keySet);
        return false;
    }
    
    /* 根据已阅读记录构建列表并标记已打卡章节 */
    public final void refreshChapterGrid(Set<String> cardList) {
        // Both collections are rebuilt from scratch, so keys from an earlier call do not linger.
        if (!drawnKeys.isEmpty()) {
            drawnKeys.clear();
        }
        bookDtos.clear();
        // The loop runs over a copy because it removes from cardList, and removing from a set
        // while iterating it would throw ConcurrentModificationException.
        Set<String> temp = new HashSet<>(cardList);
        long dateStamp = DateStampUtils.thisYearDay();
        for (String card : temp) {
            // Records whose date part is below DateStampUtils.thisYearDay() are dropped from the
            // passed set itself, so only the remaining records count below.
            if (Long.parseLong(card.split("%")[2]) < dateStamp) {
                cardList.remove(card);
            }
        }
        int todayCount = 0;
        for (String card : cardList) {
            // A chapter part of "0" still counts toward today's total but marks no chapter.
            if (!card.split("%")[1].equals("0")) {
                drawnKeys.add(card.split("%")[0] + "%" + card.split("%")[1]);
            }
            // A record counts for today only when its date part matches absDayTime() as a string,
            // so the stored date must be written in that same form.
            if (card.split("%")[2].equals(String.valueOf(DateStampUtils.absDayTime()))) {
                todayCount++;
            }
        }
        
        
        readNumText.setText(String.valueOf(todayCount));
        SpannableString spannableString = new SpannableString(getString(R.string.chapter_chapter));
        // The unit text is appended at 14 dp (the second argument makes the size
        // device-independent), after the plain count that was set just before.
        spannableString.setSpan(new AbsoluteSizeSpan(14, true), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        readNumText.append(spannableString);
        allCardBar.setProgress(drawnKeys.size());
        alreadyDrawText.setText(getString(R.string.already_draw, drawnKeys.size()));
        List<CatalogBookDto> bookList = bibleReadDao.getAllCatalogDataList(PersonPre.getReadingBibleId());
        for (int i = 0; i < bookList.size(); i++) {
            CardBookDto bookDto = new CardBookDto();
            bookDto.setBookId(bookList.get(i).getId());
            // The grid offers chapters 1 to chapterCount minus hasSum. For example, 50 and 0 give
            // chapters 1 to 50.
            int bookChapterSum = bookList.get(i).getChapterCount() - bookList.get(i).getHasSum();
            List<CardChapterDto> cardChapterDtos = new ArrayList<>();
            int alreadyCount = 0;
            for (int j = 1; j <= bookChapterSum; j++) {
                // A chapter is marked drawn when the key bookId%chapter exists. Example: the
                // record 1%3%stamp yields key 1%3, which marks chapter 3 of book 1.
                cardChapterDtos.add(new CardChapterDto(j, drawnKeys.contains(bookList.get(i).getId() + "%" + j)));
                if (drawnKeys.contains(bookList.get(i).getId() + "%" + j)) {
                    alreadyCount++;
                }
            }
            bookDto.setDrawNum(alreadyCount);
            bookDto.setChapterDtos(cardChapterDtos);
            bookDtos.add(bookDto);
        }
        // The adapter gets the rebuilt list; any selected index stays as it was and still indexes
        // the same catalog position.
        chapterCardAdapter.replaceData(bookDtos);
    }

    public final void initFunctionPop() {
        // Item order matters: position 0 is reading and position 1 is voice in the click switch
        // below.
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.jump_to_read));
        items.add(getString(R.string.jump_to_voice));
        functionPop = new CommonFunctionPop(this, items);
        functionPop.setNeedClick(false);
        functionPop.setItemClickListener(new CommonFunctionPop.BottomItemClickListener() {
            @Override
            public void itemClick(int position) {
                functionPop.dismiss();
                FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
                switch (position){
                    case 0:
                        // Reading returns RESULT_OK together with the current Bible id via
                        // setResultAndFinish.
                        setResultAndFinish(bookId,chapterId);
                        firebaseUtils.getBundle().putString("target","1");
                        firebaseUtils.doLogEvent("event_me_punch_next");
                        break;
                    case 1:
                        Intent intent = new Intent();
                        intent.putExtra("BIBLE_VIPBACK_BOOK_ID", bookId);
                        intent.putExtra("BIBLE_VIPBACK_CHAPTER_ID", chapterId);
                        // Voice returns code 2007 and no Bible id, and the caller tells the two
                        // paths apart by result code.
                        setResult(2007, intent);
                        firebaseUtils.getBundle().putString("target","2");
                        firebaseUtils.doLogEvent("event_me_punch_next");
                        finish();
                        break;
                }
            }
        });
    }

    /**
     * Used both by the reading popup option and by a tap in an expanded chapter grid.
     */
    public final void setResultAndFinish(int bookId, int chapterId) {
        Intent intent = new Intent();
        intent.putExtra("BIBLE_VIPBIBLE_GOAL_ID", PersonPre.getReadingBibleId());
        intent.putExtra("BIBLE_VIPBACK_BOOK_ID", bookId);
        intent.putExtra("BIBLE_VIPBACK_CHAPTER_ID", chapterId);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Rows hold three books, so an index maps to row index / 3. Tapping the expanded book
     * collapses it, and otherwise the selection moves and the affected rows are refreshed.
     */
    public final void toggleSelection(int newIndex) {
        if (selectedIndex == newIndex) {
            int oldRow = selectedIndex / 3;
            selectedIndex = -1;
            chapterCardAdapter.notifyItemChanged(oldRow);
        } else {
            // With no selection, -1 / 3 is 0 in Java integer division, so row 0 is redrawn as
            // well. Example: moving from index 4 (row 1) to index 7 (row 2) refreshes rows 1 and
            // 2, while moving from 4 to 5 refreshes only row 1.
            int oldRow = selectedIndex / 3;
            int newRow = newIndex / 3;
            selectedIndex = newIndex;
            if (oldRow == newRow) {
                chapterCardAdapter.notifyItemChanged(oldRow);
            } else {
                chapterCardAdapter.notifyItemChanged(oldRow);
                chapterCardAdapter.notifyItemChanged(newRow);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from MyCardActivity redraws from the stored records without asking the server
        // again.
        if (requestCode == requestCard && resultCode == requestCard) {
            refreshChapterGrid(PersonalPre.getBibleCardList());
        }
    }

    /**
     * Binds 22 rows of three books each from bookDtos and expands the selected book's chapter grid
     * under its row.
     */
    public class ChapterCardAdapter extends BaseAdapter<CardBookDto> {
        public LayoutInflater inflater;

        public ChapterCardAdapter() {
            super();
            this.context = CardShowActivity.this;
            inflater = LayoutInflater.from(CardShowActivity.this);
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.item_draw_card_show, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public int getItemCount() {
            // The count is fixed at 22 once data exists, and binding reads indices up to 65, so
            // the book list must hold at least 66 entries.
            return data == null || data.isEmpty() ? 0 : 22;
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
            ViewHolder holder = (ViewHolder) viewHolder;
            // The grid uses 12 columns on tablets and 7 otherwise.
            holder.cardDrawList.setNumColumns(JudgeUtils.isPad(context) ? 12 : 7);
            holder.cardDrawList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int chapterPosition, long id) {
                    // A chapter can only be tapped in the expanded grid, so selectedIndex points
                    // at its book, and grid position p is chapter p + 1 because chapters are
                    // listed from 1 in order.
                    int selectedBookId = data.get(selectedIndex).getBookId();
                    int selectedChapterId = chapterPosition + 1;
                    setResultAndFinish(selectedBookId, selectedChapterId);
                }
            });

            holder.firstChoose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each slot passes its absolute book index: row 3 gives indices 9, 10 and 11.
                    toggleSelection(position * 3);
                }
            });

            holder.secondChoose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelection(position * 3 + 1);
                }
            });

            holder.thirdChoose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelection(position * 3 + 2);
                }
            });

            holder.firstChoose.setBackgroundResource(PersonPre.getDark() ? R.drawable.grid_text_back_color : UIUtils.getResId(context, "grid_text_back_" + PersonPre.getStyleColor()));
            holder.secondChoose.setBackgroundResource(PersonPre.getDark() ? R.drawable.grid_text_back_color : UIUtils.getResId(context, "grid_text_back_" + PersonPre.getStyleColor()));
            holder.thirdChoose.setBackgroundResource(PersonPre.getDark() ? R.drawable.grid_text_back_color : UIUtils.getResId(context, "grid_text_back_" + PersonPre.getStyleColor()));

            holder.firstTitle.setTextColor(ContextCompat.getColorStateList(context, PersonPre.getDark() ? R.color.text_choose_dark : R.color.text_choose_light));
            holder.secondTitle.setTextColor(ContextCompat.getColorStateList(context, PersonPre.getDark() ? R.color.text_choose_dark : R.color.text_choose_light));
            holder.thirdTitle.setTextColor(ContextCompat.getColorStateList(context, PersonPre.getDark() ? R.color.text_choose_dark : R.color.text_choose_light));

            holder.firstRead.setTextColor(ContextCompat.getColorStateList(context, PersonPre.getDark() ? R.color.text_choose_dark : R.color.feed_select_color_light));
            holder.secondRead.setTextColor(ContextCompat.getColorStateList(context, PersonPre.getDark() ? R.color.text_choose_dark : R.color.feed_select_color_light));
            holder.thirdRead.setTextColor(ContextCompat.getColorStateList(context, PersonPre.getDark() ? R.color.text_choose_dark : R.color.feed_select_color_light));

            holder.cardDrawList.setBackgroundResource(PersonPre.getDark() ? R.drawable.edit_back_dark : R.drawable.edit_back_light);

            // Exactly one slot across all rows is marked selected, and none when selectedIndex is
            // -1.
            holder.firstChoose.setSelected(selectedIndex == position * 3);
            holder.secondChoose.setSelected(selectedIndex == position * 3 + 1);
            holder.thirdChoose.setSelected(selectedIndex == position * 3 + 2);

            holder.firstTitle.setText(bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(data.get(position * 3).getBookId())));
            holder.secondTitle.setText(bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(data.get(position * 3 + 1).getBookId())));
            holder.firstRead.setText(String.format("%s/%s", String.valueOf(data.get(position * 3).getDrawNum()), String.valueOf(data.get(position * 3).getChapterDtos().size())));
            holder.secondRead.setText(String.format("%s/%s", String.valueOf(data.get(position * 3 + 1).getDrawNum()), String.valueOf(data.get(position * 3 + 1).getChapterDtos().size())));

            // The -1 check keeps row 0 collapsed when nothing is selected, since -1 / 3 is 0.
            if (selectedIndex / 3 == position && selectedIndex != -1) {
                holder.cardDrawList.setVisibility(View.VISIBLE);
                CardChapterAdapter adapter = new CardChapterAdapter();
                holder.cardDrawList.setAdapter(adapter);
                // A new grid adapter is created on each bind of the expanded row and filled with
                // the selected book's chapters.
                adapter.setList(data.get(selectedIndex).getChapterDtos());
            } else {
                holder.cardDrawList.setVisibility(View.GONE);
            }

            holder.thirdTitle.setText(bibleReadDao.getBookName(PersonPre.getReadingBibleId(), String.valueOf(data.get(position * 3 + 2).getBookId())));
            holder.thirdRead.setText(String.format("%s/%s", String.valueOf(data.get(position * 3 + 2).getDrawNum()), String.valueOf(data.get(position * 3 + 2).getChapterDtos().size())));
            holder.thirdChoose.setVisibility(View.VISIBLE);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            @ViewInject(R.id.first_choose)
            public LinearLayout firstChoose;
            @ViewInject(R.id.second_choose)
            public LinearLayout secondChoose;
            @ViewInject(R.id.third_choose)
            public LinearLayout thirdChoose;
            @ViewInject(R.id.first_title)
            public TextView firstTitle;
            @ViewInject(R.id.first_read)
            public TextView firstRead;
            @ViewInject(R.id.second_title)
            public TextView secondTitle;
            @ViewInject(R.id.second_read)
            public TextView secondRead;
            @ViewInject(R.id.third_title)
            public TextView thirdTitle;
            @ViewInject(R.id.third_read)
            public TextView thirdRead;
            @ViewInject(R.id.card_draw_list)
            public GridView cardDrawList;


            public ViewHolder(View v) {
                super(v);
                x.view().inject(this, v);
            }
        }
    }

    /**
     * Fills the expanded chapter grid. Each cell shows a chapter number, and its selected state
     * marks a chapter already drawn.
     */
    public class CardChapterAdapter extends BaseListAdapter<CardChapterDto> {
        public LayoutInflater inflater;

        public CardChapterAdapter() {
            super();
            this.mContext = CardShowActivity.this;
            inflater = LayoutInflater.from(CardShowActivity.this);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A recycled cell keeps its holder in the view tag, so the layout is inflated and
            // injected only once per cell.
            if (view == null) {
                view = inflater.inflate(R.layout.item_card_chapter_show, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.chapterText.setText(String.valueOf(mDataList.get(i).getChapterId()));
            holder.chapterText.setTextColor(ContextCompat.getColorStateList(mContext, PersonPre.getDark() ? R.color.card_tick_text_color_dark : R.color.card_tick_text_color));
            // The selected state picks the drawn look from the color and background state lists
            // set here.
            holder.chapterText.setSelected(mDataList.get(i).isHasDraw());
            holder.chapterText.setBackgroundResource(PersonPre.getDark() ? R.drawable.circle_card_select_dark : UIUtils.getResId(mContext, "circle_card_select_" + PersonPre.getStyleColor()));
            return view;
        }

        public class ViewHolder {
            @ViewInject(R.id.chapter_grid_text)
            public TextView chapterText;

            public ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }


    /**
     * xUtils binds this handler to the back button and the record button of the activity layout.
     */
    @Event({R.id.activity_back, R.id.card_record})
    private void onClick(View v) {
        // Taps that Tools.isButtonDubleClick500 reports as repeats are ignored, which prevents
        // opening MyCardActivity twice.
        if (!Tools.isButtonDubleClick500()) {
            switch (v.getId()) {
                case R.id.activity_back:
                    finish();
                    break;
                case R.id.card_record:
                    // Starts the record screen for a result with requestCard, which
                    // onActivityResult checks before redrawing.
                    startActivityResult(MyCardActivity.class, requestCard);
                    break;
            }
        }
    }
}
