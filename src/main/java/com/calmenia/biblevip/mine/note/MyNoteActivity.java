/*
 * Lists the user's Bible notes for one book and chapter passed in the intent extras, or, when no
 * book id is given (-1), whatever HighLightDao.getChapterNotes returns for those -1 values.
 * initData rebuilds the list from the local HighLightDao, sorts it and hands it to the inner
 * NoteAdapter. It runs at startup, after a sync finishes and after child screens return. The
 * overflow menu offers a paged download that stores each server note locally, plus clearing; for a
 * signed-in user, clearing empties the server copy before the local one. Deletions and clears post
 * a "note_change" MessageEvent on EventBus.
 */
package com.calmenia.biblevip.mine.note;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.bibletools.BibleTranslateDataTools;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.BottomCommonPopupWindows;
import com.calmenia.biblevip.view.BottomListDialog;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BibleNoteDto;
import com.calmenia.httplib.dto.BibleV2ItemDto;
import com.calmenia.httplib.resp.BibleNoteResponse;
import com.calmenia.httplib.resp.CommonResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_my_note)
public class MyNoteActivity extends BaseBibleActivity {
    /**
     * Ids of the downloaded Bible translations, built in initWidget; the item click checks a
     * note's Bible id against it before opening the note. It is empty if reading the downloads
     * threw.
     */
    public List<String> bibleIds;
    @ViewInject(R.id.note_list)
    public ListView noteListView;
    @ViewInject(R.id.no_note_show)
    public LinearLayout noDataView;
    @ViewInject(R.id.search_note)
    public View searchView;
    public NoteAdapter noteAdapter;
    /**
     * -1 when the intent has no book extra. That value hides search, makes the menu offer sync and
     * clear, and makes the add button open the editor without verses.
     */
    public int bookId;
    public String bookName;
    public int chapterId;
    /**
     * When true, the back arrow reports result 2001 to the caller before finishing.
     */
    public boolean reloadPending =false;
    /**
     * Font for each row's date, loaded in initWidget and applied in NoteAdapter.getView.
     */
    public Typeface typeface;
    /**
     * Extra keys written by openNoteList and read back in initWidget.
     */
    public static String bookExtraKey ="extraGoalBook";
    public static String chapterExtraKey = "extraGoalChapter";
    public static String bookNameExtraKey = "extraGoalBookName";
    /**
     * Starts this screen for one chapter with request code 1025. The caller gets whatever result
     * this screen sets, such as 2001 from onBackPressed.
     */
    public static void openNoteList(Activity activity,int bookId,int chapterId,String bookName){
        Intent intent = new Intent(activity,MyNoteActivity.class);
        intent.putExtra(bookExtraKey,bookId);
        intent.putExtra(chapterExtraKey,chapterId);
        intent.putExtra(bookNameExtraKey,bookName);
        activity.startActivityForResult(intent,1025);
    }
    /**
     * xUtils routes clicks from the four listed view ids here.
     */
    @Event({R.id.activity_back,R.id.add_note,R.id.search_note,R.id.more_function})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                if (reloadPending){
                    setResult(2001);
                }
                finish();
                break;
            case R.id.more_function:
                // Without a user id the menu offers clearing alone. Signed in, a chapter view
                // offers sync alone, while the full list (bookId -1) offers sync and clear.
                if (TextUtils.isEmpty(PersonPre.getUserID())){
                    showClearDialog();
                }else {
                    if(bookId != -1){
                        showSyncDialog();
                    }else {
                        showSyncAndClearDialog();
                    }
                }
                break;
            case R.id.add_note:
                if(bookId != -1){
                    // A new note for this chapter starts with verse 1 preselected.
                    ArrayList<Integer> verseIds = new ArrayList<>();
                    verseIds.add(1);
                    MyBibleNoteActivity.startForVerses(this,bookId,chapterId,bookName,verseIds);
                }else {
                    // Request code 1016 is the one onActivityResult checks before reloading and
                    // opening the saved note.
                    startActivityResult(MyBibleNoteActivity.class,1016);
                }
                break;
            case R.id.search_note:
                startActivityResult(NoteSearchActivity.class,1016);
                break;
        }
    }
    public HighLightDao highLightDao;
    public Gson gson;
    public BottomCommonPopupWindows popupWindow;
    /**
     * Logs the clear event, then asks for confirmation. Each confirmed branch empties the DAO and
     * the adapter, shows the empty view and posts note_change.
     */
    public final void clearAllNotes() {
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.doLogEvent("event_me_notes_clean");
        if (!TextUtils.isEmpty(PersonPre.getUserID())){
            // Logged in: ask twice, then clear the notes on the server before clearing them locally
            DialogHelper.showEasyDialog(this, getString(R.string.confirm_delete_all_note_online), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DialogHelper.showEasyDialog(MyNoteActivity.this, getString(R.string.please_confirm_again), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserHttpHelper.getInstace(MyNoteActivity.this)
                                    .clearBibleNote(PersonPre.getUserID(), PersonPre.getUserToken(), new BaseHttpCallBack<CommonResponse>(CommonResponse.class,MyNoteActivity.this) {
                                        @Override
                                        public void onResultSuccess(Object requestCode, CommonResponse objectResponse) {
                                            // The local clear waits for the server to report 1.
                                            // Any other value leaves the local notes and the list
                                            // as they were.
                                            if (objectResponse.getData() == 1){
                                                highLightDao.clearNote(PersonPre.getUserID());
                                                noteAdapter.clear();
                                                noDataView.setVisibility(View.VISIBLE);
                                                EventBus.getDefault().post(new MessageEvent("note_change"));
                                            }
                                        }
                                    });
                        }
                    });
                }
            });
        }else {
            DialogHelper.showEasyDialog(this, getString(R.string.confirm_clear_all_note), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The signed-out branch skips the server and passes an empty user id to the
                    // DAO.
                    highLightDao.clearNote("");
                    noteAdapter.clear();
                    noDataView.setVisibility(View.VISIBLE);
                    EventBus.getDefault().post(new MessageEvent("note_change"));
                    dialog.dismiss();
                }
            });
        }
    }
    /**
     * Removes the note locally first and updates the list at once. For a signed-in user, the
     * server delete is then sent with setShowProgress(false), so no progress dialog appears, and
     * its callbacks leave the screen unchanged.
     */
    public final void deleteNote(final int position) {
        // The id is read before remove(position), which shifts the rows after it.
        String appNoteId = noteAdapter.getValue(position).getId();
        highLightDao.deleteNote(appNoteId);
        noteAdapter.remove(position);
        EventBus.getDefault().post(new MessageEvent("note_change"));
        if (!TextUtils.isEmpty(PersonPre.getUserID())){
            UserHttpHelper.getInstace(this).deleteBibleNote(PersonPre.getUserID(), PersonPre.getUserToken(), appNoteId,
                    new BaseHttpCallBack<CommonResponse>(CommonResponse.class,this) {
                        @Override
                        public void onStarted() {
                            setShowProgress(false);
                            super.onStarted();
                        }

                        @Override
                        public void onResultSuccess(Object requestCode, CommonResponse objectResponse) {

                        }

                        @Override
                        public void onResultFail(Object requestCode, CommonResponse objectResponse) {

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }
                    });
        }
        // Toggles the empty view from what is left after the removal.
        if (noteAdapter.isEmpty()){
            noDataView.setVisibility(View.VISIBLE);
        }else {
            noDataView.setVisibility(View.GONE);
        }
    }
    /**
     * Zero-based page index for the next syncNotes request; syncNotes(0) resets it.
     */
    public int syncPage =0;
    // Downloads notes in pages of 30 and keeps requesting while a full page comes back
    public final void syncNotes(final int size){
        // Each call takes the current syncPage and advances it before the request is sent, so a
        // chained call uses the next page. A call with size 0 starts again from the first page.
        if (size == 0) {
            syncPage = 0;
        }
        final int page = syncPage;
        syncPage ++;
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.doLogEvent("event_me_notes_sync");
        // Page p requests offset p*30 with 30 rows; for example, page 2 asks for rows 60 to 89.
        UserHttpHelper.getInstace(this).getBilbeNote(PersonPre.getUserID(), PersonPre.getUserToken(), -1L,
                page*30, 30, new BaseHttpCallBack<BibleNoteResponse>(BibleNoteResponse.class,this) {
                    @Override
                    public void onResultSuccess(Object requestCode, BibleNoteResponse objectResponse) {
                        // Each returned note is stored in the DAO. A page of 30 or more chains the
                        // next request; a shorter page reloads the list and hides the progress
                        // shown by the menu. For example, pages of 30, 30 and 12 give three
                        // requests, then initData.
                        if (objectResponse.getData() != null) {
                            for (BibleNoteDto bibleNote : objectResponse.getData()) {
                                highLightDao.addNote(bibleNote);
                            }
                            if (objectResponse.getData().size() >= 30) {
                                syncNotes(objectResponse.getData().size());
                            } else {
                                initData();
                                MyNoteActivity.this.mContext.dismissProgress();
                            }
                        }else {
                            // A null data list also ends the chain: it hides the progress and
                            // reloads whatever pages were already stored.
                            dismissProgress();
                            initData();
                            MyNoteActivity.this.mContext.dismissProgress();
                        }
                    }

                    @Override
                    public void onResultError(String message) {
                        super.onResultError(message);
                        MyNoteActivity.this.mContext.dismissProgress();
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        dismissProgress();
                        initData();
                        MyNoteActivity.this.mContext.dismissProgress();
                    }
                });
    }
    /**
     * Builds a one-item bottom popup whose item click just dismisses it.
     */
    public final void initPopupWindow(){
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.clear_all));
        popupWindow = new BottomCommonPopupWindows(this,list);
        popupWindow.setItemClickListener(new BottomCommonPopupWindows.BottomItemClickListener() {
            @Override
            public void itemClick(int index) {
                popupWindow.dismiss();
            }
        });
    }
    /**
     * The single item starts a sync from the first page and shows the loading progress that the
     * sync callbacks later dismiss.
     */
    public final void showSyncDialog(){
        String txt_sync = getString(R.string.synchronization_data);
        List<String> list = new ArrayList<>();
        list.add(txt_sync);
        BottomListDialog bottomListDialog = new BottomListDialog(this,list);
        bottomListDialog.setClickListener(new BottomListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                syncNotes(0);
                showProgress(getString(R.string.loading));
            }
        });
        bottomListDialog.show();
    }
    /**
     * Position 0 syncs from the first page with a loading progress; position 1 runs the clear
     * flow.
     */
    public final void showSyncAndClearDialog(){
        String txt_sync = getString(R.string.synchronization_data);
        String txt_clear = getString(R.string.clear_all);
        List<String> list = new ArrayList<>();
        list.add(txt_sync);
        list.add(txt_clear);
        BottomListDialog bottomListDialog = new BottomListDialog(this,list);
        bottomListDialog.setClickListener(new BottomListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position == 0){
                    syncNotes(0);
                    showProgress(getString(R.string.loading));
                }else {
                    clearAllNotes();
                }
            }
        });
        bottomListDialog.show();
    }
    /**
     * The single item runs the clear flow, which does its own confirmation.
     */
    public final void showClearDialog(){
        String txt_clear = getString(R.string.clear_all);
        List<String> list = new ArrayList<>();
        list.add(txt_clear);
        BottomListDialog bottomListDialog = new BottomListDialog(this,list);
        bottomListDialog.setClickListener(new BottomListDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                clearAllNotes();
            }
        });
        bottomListDialog.show();
    }

    /**
     * Loads notes for the reading Bible id, bookId, chapterId and user id, then sorts a copy by
     * BibleNoteDto's natural order. The empty view is shown when nothing came back.
     */
    public final void initData() {
        ArrayList<BibleNoteDto> list = new ArrayList<>(highLightDao.getChapterNotes(PersonPre.getReadingBibleId(),bookId,
                chapterId, PersonPre.getUserID()));
        Collections.sort(list);
        noteAdapter.setList(list);
        if (noteAdapter.isEmpty()){
            noDataView.setVisibility(View.VISIBLE);
        }else {
            noDataView.setVisibility(View.GONE);
        }
    }
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        gson = new Gson();
        highLightDao = new HighLightDao();
        bookId = getIntent().getIntExtra(bookExtraKey,-1);
        chapterId = getIntent().getIntExtra(chapterExtraKey,-1);
        bookName =getIntent().getStringExtra(bookNameExtraKey);
        // A chapter view hides the search entry.
        if (bookId != -1){
            searchView.setVisibility(View.GONE);
        }
        typeface = ResourcesCompat.getFont(this,R.font.simsun_number);
        noteAdapter = new NoteAdapter();
        noteListView.setAdapter(noteAdapter);
        // If reading the downloaded Bibles throws, bibleIds stays empty, so every note with a
        // Bible id then shows the not-downloaded tip.
        try {
            BibleTranslateDataTools bibleTranslateDataTools = new BibleTranslateDataTools();
            List<BibleV2ItemDto> downloadedBibles = bibleTranslateDataTools.getDownloadedBibles();
            bibleIds = new ArrayList<>();
            for (BibleV2ItemDto v2ItemDto : downloadedBibles) {
                bibleIds.add(v2ItemDto.getId());
            }
        }catch (Exception e){
            bibleIds = new ArrayList<>();
            e.printStackTrace();
        }
        noteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Notes whose Bible id is not in bibleIds show the not-downloaded tip instead of
                // opening; a note written without verses has no Bible id and opens. Otherwise the
                // preview opens unless Tools.isButtonDubleClick1000() returns true.
                if (!TextUtils.isEmpty(noteAdapter.getValue(position).getBibleId())
                        && !bibleIds.contains(noteAdapter.getValue(position).getBibleId())){
                    showTipsId(R.string.bible_do_not_download);
                }else if (!Tools.isButtonDubleClick1000()){
                    NotePreviewActivity.startNotePreview(MyNoteActivity.this, noteAdapter.getValue(position).getId());
                }
            }
        });
        // A long press asks for confirmation, then deletes that row. Returning true consumes the
        // long press, so the normal click does not fire as well.
        noteListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                DialogHelper.showEasyDialog(MyNoteActivity.this,getString(R.string.comfirm_delete_this_note),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNote(position);
                    }
                });
                return true;
            }
        });
        initData();
        initPopupWindow();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1016){
            if (resultCode == 2017){
                if (data!=null){
                    NotePreviewActivity.startNotePreview(this,data.getStringExtra("appNoteId"));
                }
                initData();
            }else if (resultCode == 2018){
                initData();
                if (data!=null){
                    NotePreviewActivity.startNotePreview(this,data.getStringExtra("appNoteId"));
                }
            }else if (resultCode == 2023 && data!=null){
                MyBibleNoteActivity.startForNote(this,data.getStringExtra("note_change_id"));
            }
        }
    }

    /**
     * Rows reuse recycled views through a ViewHolder kept in the view tag. Every bind resets the
     * text and then reapplies the colours and background for the current dark setting, so a
     * recycled row follows a theme change.
     */
    public class NoteAdapter extends BaseListAdapter<BibleNoteDto>{
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null){
                view = inflater.inflate(R.layout.item_note,viewGroup,false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }
            BibleNoteDto noteDto = mDataList.get(i);
            holder.titleView.setText(noteDto.getTitle());
            holder.contentView.setText(noteDto.getContent());
            holder.bibleNameView.setText(String.format("《%s》",noteDto.getBibleName()));

            // The verse line shows only for a book id above 0 with at least one verse. For
            // example, chapter 3 with first verse 16 gives "John 3:16".
            if (noteDto.getBookId()>0 && !noteDto.getVerses().isEmpty()){
                String text_book = String.format("%s %s:%s",noteDto.getBookName(),
                        String.valueOf(noteDto.getChapterId()), String.valueOf(noteDto.getVerses().get(0)));
                holder.verseView.setText(text_book);
                holder.verseView.setVisibility(View.VISIBLE);
            }else {
                holder.verseView.setVisibility(View.GONE);
            }
            // The first four characters of the formatted date are drawn at 20dp, and the whole
            // string is bold.
            String date = DateStampUtils.formateNote(noteDto.getLastTime());
            SpannableString spannableString = new SpannableString(date);
            spannableString.setSpan(new AbsoluteSizeSpan(20,true),0,4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD),0,spannableString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.timeView.setText(spannableString);
            holder.titleView.setTextColor(PersonPre.getDark()?getResources().getColor(R.color.main_text_dark):getResources().getColor(R.color.main_text_light));
            holder.contentView.setTextColor(PersonPre.getDark()?getResources().getColor(R.color.text_gray_dark):getResources().getColor(R.color.text_color_not_light));
            holder.bibleNameView.setTextColor(PersonPre.getDark()?getResources().getColor(R.color.text_gray_dark):getResources().getColor(R.color.text_not_light));
            holder.verseView.setTextColor(PersonPre.getDark()?getResources().getColor(R.color.text_gray_dark):getResources().getColor(R.color.line_b_color));
            holder.timeView.setTextColor(PersonPre.getDark()?getResources().getColor(R.color.main_text_dark):getResources().getColor(R.color.main_text_light));
            holder.timeView.setTypeface(typeface);
            holder.containerView.setBackgroundResource(PersonPre.getDark() ? R.drawable.edit_back_dark : R.drawable.edit_back_light);
            return view;
        }
        /**
         * Created with the activity as context when the adapter is constructed.
         */
        public LayoutInflater inflater = LayoutInflater.from(MyNoteActivity.this);
        public class ViewHolder{

            @ViewInject(R.id.note_title)
            public TextView titleView;
            @ViewInject(R.id.note_content)
            public TextView contentView;
            @ViewInject(R.id.note_bible)
            public TextView bibleNameView;
            @ViewInject(R.id.note_verse)
            public TextView verseView;
            @ViewInject(R.id.note_time)
            public TextView timeView;
            @ViewInject(R.id.all_container)
            public LinearLayout containerView;

            /**
             * xUtils fills the annotated views from the inflated row.
             */
            public ViewHolder(View view) {
                x.view().inject(this,view);
            }
        }

    }

    /**
     * The system back key reports 2001 on every exit, unlike the back arrow, which reports it only
     * when reloadPending is set.
     */
    @Override
    public void onBackPressed() {
        setResult(2001);
        super.onBackPressed();
    }
}
