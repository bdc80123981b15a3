/*
 * Shows the Bible verses attached to one stored note. The note id arrives as an intent extra, and
 * the note is loaded through HighLightDao in initWidget. Its verse groups are handed to a list
 * adapter. Each row shows a "book chapter:range" title, then one line per verse id with that
 * verse's text read from BibleReadDao. Row colours follow the dark or light preference from
 * PersonPre.
 */
package com.calmenia.biblevip.mine.note;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.biblevip.utils.dao.HighLightDao;
import com.calmenia.httplib.dto.BibleNoteDto;
import com.calmenia.httplib.dto.NoteBibleDto;

import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_note_verse)
public class NoteVerseActivity extends BaseBibleActivity {

    /**
     * Intent extra key whose string value initWidget reads as the id of the note to show.
     */
    public static String EXTRA_NOTE_ID = "extraNoteId";

    @ViewInject(R.id.note_verse_list)
    public ListView noteVerseList;

    public BibleReadDao bibleReadDao;
    public BibleNoteDto note;

    public HighLightDao highLightDao;
    public String noteId;

    public NoteVerseAdapter adapter;

    @Event(value = {R.id.activity_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
        }
    }

    /**
     * Chapter id 0 shows the localized "introduce" label instead of a number; any other id is
     * shown as-is, so 3 gives "3".
     */
    public final String formatChapter(int cid) {
        if(cid == 0) {
            return getString(R.string.introduce);
        }
        return String.valueOf(cid);
    }

    /**
     * Expects at least one id, since a single id is read with get(0). With several ids it sorts
     * the list in place and joins the lowest and highest ids, so [7, 3, 5] becomes "3-7" even with
     * gaps. Because the list is sorted in place, getView later prints the verses in ascending
     * order.
     */
    public final String formatVerseRange(List<Integer> vIds) {
        String vidsStr;
        if (vIds.size() > 1) {
            Collections.sort(vIds);
            vidsStr = vIds.get(0) + "-" + vIds.get(vIds.size() - 1);
        } else {
            vidsStr = String.valueOf(vIds.get(0));
        }
        return vidsStr;
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        bibleReadDao = new BibleReadDao();
        highLightDao = new HighLightDao();
        // The note id must name a note that HighLightDao can load, because note.getBible() is
        // called right after.
        noteId = getIntent().getStringExtra(EXTRA_NOTE_ID);
        note = highLightDao.getNote(noteId);
        adapter = new NoteVerseAdapter();
        noteVerseList.setAdapter(adapter);
        adapter.setList(note.getBible());
    }

    public class NoteVerseAdapter extends BaseListAdapter<NoteBibleDto> {
        public LayoutInflater inflater;

        public NoteVerseAdapter() {
            mContext = NoteVerseActivity.this;
            inflater = LayoutInflater.from(NoteVerseActivity.this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_note_verse_show, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Builds a title such as "Genesis 3:14-16" from the book name, the formatted chapter
            // and the verse range. formatVerseRange runs first, so the vids list is already sorted
            // when the loop below reads it.
            holder.title.setText(String.format("%s %s:%s", mDataList.get(position).getbName(),
                    formatChapter(mDataList.get(position).getCid()) , formatVerseRange( mDataList.get(position).getVids())));

            holder.line.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
            holder.title.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            holder.content.setTextColor(ContextCompat.getColor(mContext, !PersonPre.getDark() ? R.color.main_text_light : R.color.main_text_dark));
            // Clears text left over from a recycled row before appending, so a reused view never
            // shows a previous position's verses.
            holder.content.setText("");
            for(int i = 0; i < mDataList.get(position).getVids().size(); i ++){
                if(i > 0){
                    holder.content.append("\n");
                }
                holder.content.append(String.valueOf(mDataList.get(position).getVids().get(i)));
                holder.content.append(" ");
                // Builds the verse lookup key from the book, chapter and verse ids; for example,
                // bid 1, cid 3 and vid 16 give "verse_1_3_16". The text is then read from the
                // Bible version stored on the note.
                String key = "verse_" + mDataList.get(position).getBid() + "_"
                        + mDataList.get(position).getCid() + "_" + String.valueOf(mDataList.get(position).getVids().get(i));
                holder.content.append(bibleReadDao.getVerseContent(note.getBibleId(), key));
            }

            return convertView;
        }

        public class ViewHolder {
            @ViewInject(R.id.verse_title)
            public TextView title;
            @ViewInject(R.id.verse_content)
            public TextView content;
            @ViewInject(R.id.verse_line)
            public View line;

            public ViewHolder(View view) {
                // xUtils fills the annotated fields with views found in the inflated row layout.
                x.view().inject(this, view);
            }
        }

    }
}
