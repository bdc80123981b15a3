/*
 * Binds each PlanAddDto range (a start and end book, chapter and optional verse) to a row with
 * themed colors, start and end pickers, a chapter-or-verse switch, a total count, a delete button
 * and a drag handle. Taps on a picker go to the OnSetClickListener with a row key such as "2_0",
 * so setListener must be called before any row is tapped. Drag reordering arrives from
 * BibleSetTouchHelperCallback through moveItem and then refreshMovedItems, which share
 * fromPosition and toPosition. Book numbers are 1-based and index into bookNames.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.bibletools.BibleNumTools;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.PlanAddDto;

import java.util.Collections;
import java.util.List;

public class BibleSetAdapter extends CommonRecyclerAdapter<PlanAddDto> implements BibleSetTouchHelperCallback.AdapterItemTouch {
    public BibleReadDao readDao;
    public OnSetClickListener listener;
    /**
     * True only while the last touch event on the drag handle was ACTION_DOWN; only the img_move
     * touch listener sets it.
     */
    public boolean isMoveTouched;
    /**
     * The last pair passed to moveItem, kept so that refreshMovedItems can rebind both rows after
     * a drag step.
     */
    public int fromPosition, toPosition;
    public boolean endChapterEnabled;
    /**
     * Indexed by book number minus one, so it needs an entry for every book number a dto can hold.
     */
    public List<String> bookNames;
    public BibleNumTools numTools;

    public BibleSetAdapter(Context context, int layoutResId, List<String> bookNames) {
        super(context, layoutResId);
        this.bookNames = bookNames;
        readDao = new BibleReadDao();
        numTools = new BibleNumTools();
    }


    @Override
    public boolean isDragEnabled() {
        // Always true, so ItemTouchHelper starts a drag on a long press of any row.
        return true;
    }

    @Override
    public void refreshMovedItems() {
        // Both rows are rebound because convert captures position in its click listeners; without
        // this, a moved row's picker or delete tap would still use its old index.
        notifyItemChanged(fromPosition);
        notifyItemChanged(toPosition);
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        // A swap gives the same order as notifyItemMoved only when the positions are adjacent,
        // e.g. A,B,C with a move from 0 to 1 becomes B,A,C either way.
        Collections.swap(mDatas, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        this.fromPosition = fromPosition;
        this.toPosition = toPosition;
    }

    public final String toText(int num) {
        return String.valueOf(num);
    }

    @Override
    public void convert(ViewHolder holder, final PlanAddDto dto, final int position) {
        LinearLayout body = holder.getView(R.id.layout_body);
        // The theme is read from PersonPre on every bind, so recycled rows follow a change between
        // dark and light.
        body.setBackground(ContextCompat.getDrawable(mContext, PersonPre.getDark() ? R.drawable.edit_back_dark : R.drawable.edit_back_light));

        TextView tv_title = holder.getView(R.id.tv_title);
        Tools.initTitleColor(mContext, tv_title);
        TextView tv_label = holder.getView(R.id.tv_label);
        Tools.initGrayColor(mContext, tv_label);
        View line = holder.getView(R.id.line);
        Tools.initLineColor(mContext, line);

        ImageView img_switch = holder.getView(R.id.img_switch);
        img_switch.setImageResource(PersonPre.getDark() ? R.drawable.set_switch_dark : R.drawable.set_switch_red);
        img_switch.setSelected(dto.isHasVerse());
        img_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning verse mode off keeps the stored verses, so turning it back on restores
                // them.
                if(dto.isHasVerse()) {
                    dto.setHasVerse(false);
                }else {
                    dto.setHasVerse(true);
                    // Unset verses are filled when verse mode is turned on: the start becomes 1
                    // and the end becomes the verse count of the end chapter in the reading Bible,
                    // so the range covers whole chapters.
                    if(dto.getStartVerse() <= 0)
                        dto.setStartVerse(1);
                    if(dto.getEndVerse() <= 0)
                        dto.setEndVerse(numTools.countChapterVerses(PersonPre.getReadingBibleId(), dto.getEndB(), dto.getEndC()));
                }
                // Hands the changed dto to setItem at this row's position; the switch's selected
                // state only changes on the next bind through convert.
                setItem(position, dto);
            }
        });

        TextView startChapter = holder.getView(R.id.start_chapter);
        startChapter.setBackgroundResource(PersonPre.getDark() ? R.drawable.rect_radius_4_gray_stoke_dark : R.drawable.rect_radius_4_gray_stoke_light);
        startChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key is the row position plus "_0" for the start picker, e.g. "2_0" for the
                // third row; the end picker uses "_1".
                String index = position + "_0";
                listener.onStartClick(index, dto);
            }
        });

        final TextView endChapter = holder.getView(R.id.end_chapter);
        endChapter.setBackgroundResource(PersonPre.getDark() ? R.drawable.rect_radius_4_gray_stoke_dark : R.drawable.rect_radius_4_gray_stoke_light);
        endChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String index = position + "_1";
                listener.onEndClick(index, dto);
            }
        });

        //开始
        if (dto.getStartB() > 0) {
            // A startB of 0 or less means no book has been chosen, and the row shows the gray
            // placeholder; otherwise book 1 maps to bookNames index 0, giving "<book> 3:16" in
            // verse mode or "<book> 3" without it.
            startChapter.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            if(dto.isHasVerse())
                startChapter.setText(String.format("%s %s:%s", bookNames.get(dto.getStartB() - 1), String.valueOf(dto.getStartC()), String.valueOf(dto.getStartVerse())));//章
            else
                startChapter.setText(String.format("%s %s", bookNames.get(dto.getStartB() - 1), toText(dto.getStartC())));//章
        } else {
            startChapter.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            startChapter.setText(mContext.getString(R.string.start_chapter));
        }

        //结束
        if (dto.getEndB() > 0) {
            // The end label follows the same rules as the start label, using endB, endC and
            // endVerse.
            endChapter.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            if(dto.isHasVerse())
                endChapter.setText(String.format("%s %s:%s", bookNames.get(dto.getEndB() - 1), String.valueOf(dto.getEndC()), dto.getEndVerse()));//章
            else
                endChapter.setText(String.format("%s %s", bookNames.get(dto.getEndB() - 1), toText(dto.getEndC())));//章
        } else {
            endChapter.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            endChapter.setText(mContext.getString(R.string.end_chapter));
        }
        //结束
        if (endChapterEnabled && dto.getEndB() > 0) {
            endChapter.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            if(dto.isHasVerse())
                endChapter.setText(String.format("%s %s:%s", bookNames.get(dto.getEndB() - 1), String.valueOf(dto.getEndC()), dto.getEndVerse()));//章
            else
                endChapter.setText(String.format("%s %s", bookNames.get(dto.getEndB() - 1), toText(dto.getEndC())));//章
        }

        TextView allChapterNum = holder.getView(R.id.all_chapter_num);
        allChapterNum.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        //统计
        int count = countUnits(dto, dto.isHasVerse());
        // The total uses verses or chapters depending on the mode, and stays blank when no start
        // book is set or the count is 0 or less.
        if (dto.getStartB() > 0 && count > 0) {
            if(dto.isHasVerse())
                allChapterNum.setText(mContext.getString(R.string.total_num_verse, count));
            else
                allChapterNum.setText(mContext.getString(R.string.total_num_chapter,  count));
        } else
            allChapterNum.setText("");


        /**
         * 移除
         */
        if (getmDatas().size() == 1) {
            // With a single range the delete button is hidden, so this button cannot empty the
            // list.
            holder.getView(R.id.img_delete).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.img_delete).setVisibility(View.VISIBLE);
        }

        holder.getView(R.id.img_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the item at the position captured when this row was bound.
                removeItem(position);
            }
        });
        /**
         * 移动
         */
        holder.getView(R.id.img_move).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN marks the handle as touched; any later event, such as MOVE or
                // UP, clears the flag. Returning true consumes every event on the handle.
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    isMoveTouched = false;
                } else {
                    isMoveTouched = true;
                }
                return true;
            }
        });
    }

    public final int countUnits(PlanAddDto dto, boolean hasVerse){
        BibleNumTools numTools = new BibleNumTools();
        // Verse mode counts the verses across the dto's range; otherwise it counts chapters.
        return hasVerse? numTools.countPlanVerses(dto): numTools.countPlanChapters(dto);
    }
    public void setListener(OnSetClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives each picker tap with the row key built in convert, e.g. "2_1" for the end picker of
     * the third row, and that row's dto.
     */
    public interface OnSetClickListener {
        void onStartClick(String count, PlanAddDto planSub);

        void onEndClick(String count, PlanAddDto planSub);
    }
}
