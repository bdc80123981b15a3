/*
 * Shows a themed dialog that lists Bible verses in one of two modes. setV1Data fills the list with
 * a DialogVerseAdapter of VersesDto rows under a fixed title. setV2Data fills it with the inner
 * DialogV2VerseAdapter of DialogDataEntity rows and retitles the dialog from the top visible row
 * as the list scrolls. The dark or light resources are chosen from PersonPre.getDark() once, in
 * the constructor, and the list stays empty until one of the data setters runs.
 */
package com.calmenia.biblevip.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.luozm.captcha.Utils;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.data.entity.DialogDataEntity;
import com.calmenia.biblevip.home.adapter.DialogVerseAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.bible.VersesDto;
import com.calmenia.httplib.utils.Logger;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class Alert_Dialog_WebBible extends Dialog {

    public LinearLayout layout_body;
    public TextView verse_title;
    /**
     * Only setV1Data assigns this, and setV2Data leaves it untouched, so the copy handler finds it
     * null unless setV1Data has run at some point.
     */
    public DialogVerseAdapter dialogVerseAdapter;
    public ImageView close_dialog;
    public ListView verse_show_list;

    /**
     * Inflates the layout and gives each background, icon and text color its dark or light
     * variant, read from PersonPre.getDark() at construction; a later theme change is not picked
     * up by an existing dialog.
     */
    public Alert_Dialog_WebBible(final Context context, final WebBibleClickListener listener) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_bible_verse_show2);
        layout_body = findViewById(R.id.layout_body);
        layout_body.setBackgroundResource(PersonPre.getDark() ? R.drawable.pray_back_dark : R.drawable.pray_back_light);
        verse_title = findViewById(R.id.verse_title);
        verse_title.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_333_color_dark : R.color.text_333_color_light));
        close_dialog = findViewById(R.id.close_dialog);
        close_dialog.setImageResource(PersonPre.getDark() ? R.mipmap.idea_closure_dark : R.mipmap.idea_closure_light);
        close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        verse_show_list = findViewById(R.id.verse_show_list);
        findViewById(R.id.line).setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
        //显示所有读经
        TextView tv_show_all = findViewById(R.id.tv_show_all);
        tv_show_all.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_333_color_dark : R.color.text_333_color_light));
        tv_show_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called first and the dialog then dismisses itself, so onShowAll
                // runs while the dialog is still showing.
                listener.onShowAll();
                Alert_Dialog_WebBible.this.dismiss();
            }
        });
        findViewById(R.id.show_all_line).setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
        //复制
        TextView mCopyView = findViewById(R.id.copy_dialog);
        mCopyView.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_333_color_dark : R.color.text_333_color_light));
        mCopyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any setV1Data call the adapter is null, so the listener receives null
                // instead of a list and onCopy implementations have to accept that.
                if (dialogVerseAdapter != null) {
                    listener.onCopy(dialogVerseAdapter.getmDataList());
                }else{
                    listener.onCopy(null);
                }
                Alert_Dialog_WebBible.this.dismiss();
            }
        });
    }

    /**
     * Each call replaces the list's adapter with a fresh one, so rows from an earlier call are
     * dropped; dto must be non-null because dto.size() is read below.
     */
    public void setV1Data(String title, List<VersesDto> dto) {
        dialogVerseAdapter = new DialogVerseAdapter(getContext(), false);
        verse_show_list.setAdapter(dialogVerseAdapter);
        dialogVerseAdapter.addAll(dto);
        verse_title.setText(title);
        // With more than six rows the list gets a fixed height from Utils.dp2px(context, 300) and
        // scrolls inside the dialog. With six or fewer it wraps its content.
        if (dto.size() > 6) {
            ViewGroup.LayoutParams layoutParams = verse_show_list.getLayoutParams();
            layoutParams.height = Utils.dp2px(getContext(), 300);
            verse_show_list.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = verse_show_list.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            verse_show_list.setLayoutParams(layoutParams);
        }
    }

    /**
     * Index of the first visible row last used to build the title; -1 means no title has been
     * derived for the current list yet.
     */
    public int flag;

    /**
     * The title is not set here but by the scroll listener, which looks up the entry at the first
     * visible position and formats its book name and chapter.
     */
    public void setV2Data(final List<DialogDataEntity> dataList, final String copyBibleId, final BibleReadDao bibleReadDao) {
        // Reset so the next onScroll writes a title even if the previous list had the same first
        // visible position.
        flag = -1;
        DialogV2VerseAdapter versionAdapter = new DialogV2VerseAdapter();
        verse_show_list.setAdapter(versionAdapter);
        verse_show_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Logger.d("test","arg1:"+firstVisibleItem);
                // Skips the DAO lookup while the top row stays the same: scrolling within row 4
                // keeps flag at 4 and leaves the title, while moving to row 5 rebuilds it from row
                // 5.
                if (flag!=firstVisibleItem) {
                    DialogDataEntity dialogDataEntity = dataList.get(firstVisibleItem);
                    // Book name comes from the DAO by copyBibleId and the entity's book number as
                    // a string, then a space and the chapter, e.g. chapter 3 yields "<book name>
                    // 3".
                    String title = String.format("%s %s", bibleReadDao.getBookName(copyBibleId, dialogDataEntity.getB()+""), dialogDataEntity.getC());
                    verse_title.setText(title);
                    flag=firstVisibleItem;
                }
            }
        });
        versionAdapter.addAll(dataList);
        // Same height rule as in setV1Data, applied to the entity count, which includes heading
        // rows as well as verses.
        if (dataList.size() > 6) {
            ViewGroup.LayoutParams layoutParams = verse_show_list.getLayoutParams();
            layoutParams.height = Utils.dp2px(getContext(), 300);
            verse_show_list.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = verse_show_list.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            verse_show_list.setLayoutParams(layoutParams);
        }
    }

    /**
     * Row adapter for setV2Data in which an entity of type 0 is a heading and any other type is a
     * verse line; as an inner class it takes its inflater from the dialog's context.
     */
    public class DialogV2VerseAdapter extends BaseListAdapter<DialogDataEntity> {

        private LayoutInflater inflater;

        public DialogV2VerseAdapter() {
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row keeps its ViewHolder in the tag, so injection and skinning happen
            // only when a row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_verse_text_title, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            DialogDataEntity entity = mDataList.get(position);
            if (entity.getType() == 0) {//標題
                // A heading at position 0 becomes an empty row with both views gone; headings
                // further down show their body text.
                if (position > 0) {
                    viewHolder.read_title.setVisibility(View.VISIBLE);
                    viewHolder.verseText.setVisibility(View.GONE);
                    viewHolder.read_title.setText(entity.getBody());
                } else {
                    viewHolder.read_title.setVisibility(View.GONE);
                    viewHolder.verseText.setVisibility(View.GONE);
                }
            } else {
                // Each branch sets the visibility of both views because a recycled row may still
                // carry the other state.
                viewHolder.read_title.setVisibility(View.GONE);
                viewHolder.verseText.setVisibility(View.VISIBLE);
                viewHolder.verseText.setText(entity.getBody());
            }
            return convertView;
        }

        /**
         * Its fields are filled by xUtils annotation injection from the inflated row before the
         * skin manager applies the current skin to that row.
         */
        public class ViewHolder {
            @ViewInject(R.id.read_title)
            public TextView read_title;
            @ViewInject(R.id.verse_text)
            public TextView verseText;


            public ViewHolder(View view) {
                x.view().inject(this, view);
                SkinManager.getInstance().injectSkin(view);
            }

        }
    }


    @Override
    public void show() {
        // Repeated calls while the dialog is already visible are ignored.
        if (isShowing()) return;
        super.show();
    }

    /**
     * onCopy gets the V1 adapter's verses or null; both callbacks run just before the dialog
     * dismisses itself.
     */
    public  interface  WebBibleClickListener{
           void  onCopy(ArrayList<VersesDto> dataList);
           void  onShowAll();
    }
}
