/*
 * Searches the locally stored notes by text and lists the matches with the same row layout as the
 * note list. A search runs when the search box submits a non-empty query, and emptying the box
 * clears the results. Tapping a result opens the note editor. When a child returns request 1016
 * with result 2017, this screen passes that result and its intent back to its caller and closes,
 * and MyNoteActivity then opens the preview.
 */
package com.calmenia.biblevip.mine.note;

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

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.biblevip.view.MySearchEditText;
import com.calmenia.httplib.dto.BibleNoteDto;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_note_search)
public class NoteSearchActivity extends BaseBibleActivity {
    @ViewInject(R.id.note_search_list)
    public ListView resultListView;
    @ViewInject(R.id.view_search)
    public MySearchEditText searchEditText;
    /**
     * The adapter and DAO are created in initWidget before any listener can call searchNotes.
     */
    public NoteAdapter noteAdapter;
    public HighLightDao highLightDao;
    /**
     * Only the back arrow is routed here; it closes the screen without setting a result.
     */
    @Event({R.id.activity_back})
    private void onClick(View view) {
        if (view.getId() == R.id.activity_back){
            finish();
        }
    }
    /**
     * Adds the query under "data" to the analytics bundle and logs the search event. It then
     * replaces the adapter's list with the DAO matches rather than appending, and shows a tip when
     * none match.
     */
    public final void searchNotes(String editText) {
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        Bundle bundle = firebaseUtils.getBundle();
        bundle.putString("data",editText);
        firebaseUtils.doLogEvent("page_me_notes_search");
        noteAdapter.setList(highLightDao.searchNote(editText));
        if (noteAdapter.isEmpty()){
            showTipsText(getString(R.string.can_not_search_note));
        }
    }
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        noteAdapter = new NoteAdapter();
        highLightDao = new HighLightDao();
        resultListView.setAdapter(noteAdapter);
        // Taps for which Tools.isButtonDubleClick500() returns true are dropped before the editor
        // is opened for the tapped note's id.
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Tools.isButtonDubleClick500()) {
                    return;
                }
                MyBibleNoteActivity.startForNote(NoteSearchActivity.this,noteAdapter.getValue(position).getId());
            }
        });
        searchEditText.setSearchClick(new MySearchEditText.SearchClick() {
            @Override
            public void onSearch(String text) {
                // An empty submit shows a tip and leaves the current results in place.
                if (TextUtils.isEmpty(text)){
                    showTipsId(R.string.search_text_empty);
                }else {
                    searchNotes(text);
                }
            }

            @Override
            public void onTextChanged() {
                // Only a fully emptied box clears the list; edits that leave text keep the old
                // results until the next search.
                if (TextUtils.isEmpty(searchEditText.getEditText())){
                    noteAdapter.clear();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the child's 2017 result and intent through unchanged so MyNoteActivity's
        // onActivityResult can open the preview.
        if (requestCode == 1016 && resultCode == 2017){
            setResult(2017,data);
            finish();
        }
    }

    /**
     * Binds rows like MyNoteActivity's adapter, with three differences: bold covers only the first
     * four date characters, no custom date typeface is set, and the light-theme secondary colours
     * all use text_gray_light.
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

            // The verse line needs a book id above 0 and a non-empty verse list, and shows the
            // first verse as "book chapter:verse".
            if (noteDto.getBookId()>0 && !noteDto.getVerses().isEmpty()){
                String text_book = String.format("%s %s:%s",noteDto.getBookName(),
                        String.valueOf(noteDto.getChapterId()), String.valueOf(noteDto.getVerses().get(0)));
                holder.verseView.setText(text_book);
                holder.verseView.setVisibility(View.VISIBLE);
            }else {
                holder.verseView.setVisibility(View.GONE);
            }
            String date = DateStampUtils.formateNote(noteDto.getLastTime());
            SpannableString spannableString = new SpannableString(date);
            // The first four characters of the formatted date are drawn at 20dp and in bold; the
            // rest keeps the view's default style.
            spannableString.setSpan(new AbsoluteSizeSpan(20,true),0,4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD),0,4,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.timeView.setText(spannableString);
            holder.titleView.setTextColor(PersonPre.getDark()?getResources().getColor(R.color.main_text_dark):getResources().getColor(R.color.main_text_light));
            holder.contentView.setTextColor(PersonPre.getDark()?getResources().getColor(R.color.text_gray_dark):getResources().getColor(R.color.text_gray_light));
            holder.bibleNameView.setTextColor(PersonPre.getDark()?getResources().getColor(R.color.text_gray_dark):getResources().getColor(R.color.text_gray_light));
            holder.verseView.setTextColor(PersonPre.getDark()?getResources().getColor(R.color.text_gray_dark):getResources().getColor(R.color.text_gray_light));
            holder.timeView.setTextColor(PersonPre.getDark()?getResources().getColor(R.color.main_text_dark):getResources().getColor(R.color.main_text_light));
            holder.containerView.setBackgroundResource(PersonPre.getDark() ? R.drawable.edit_back_dark : R.drawable.edit_back_light);
            return view;
        }
        public LayoutInflater inflater = LayoutInflater.from(NoteSearchActivity.this);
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
}
