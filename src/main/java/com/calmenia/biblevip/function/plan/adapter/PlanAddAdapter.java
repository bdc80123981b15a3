/*
 * Binds the editable rows of a reading plan that is being composed. Each PlanAddDto row shows a
 * start and end day, a start and end passage, a verse toggle and a chapter or verse total, with
 * colours picked for dark or light mode. The constructor loads the current Bible's book names,
 * chapter counts and per-chapter verse counts once, through BibleReadDao and Gson. fillData then
 * reads bookNames by a 1-based book number. Drag reordering goes through the touch-helper
 * callbacks: moveItem swaps rows in mData and remembers the two positions, and refreshMovedItems
 * rebinds them.
 */
package com.calmenia.biblevip.function.plan.adapter;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.androidcommon.adapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;

import com.google.gson.Gson;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.bibletools.BibleNumTools;
import com.calmenia.biblevip.function.bibleStudyGroup.adapter.BibleSetTouchHelperCallback;
import com.calmenia.biblevip.function.plan.activity.PlanAddActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.dao.BibleReadDao;
import com.calmenia.httplib.dto.CatalogBookDto;
import com.calmenia.httplib.dto.CatalogVerseDto;
import com.calmenia.httplib.dto.PlanAddDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 编写一个计划时候的适配器
 */
public class PlanAddAdapter extends BGARecyclerViewAdapter<PlanAddDto> implements BibleSetTouchHelperCallback.AdapterItemTouch {
    /**
     * Owning screen; fillData asks it whether saving is ready, which decides if a set end passage
     * is always shown.
     */
    public PlanAddActivity activity;
    public List<String> bookNames;//每本书名称
    public List<Integer> chapterCounts;//每本书的章节数
    /**
     * One list per book, holding verse counts only for chapter entries whose id is above 0, in the
     * order the JSON lists them.
     */
    public List<List<Integer>> verseCounts;//每本书每章的节数
    /**
     * For each book, the sum of the same verse counts kept in verseCounts.
     */
    public List<Integer> totalVerses;//每本书总的节数
    public BibleReadDao bibleReadDao;
    public Gson gson;
    /**
     * Length of the plan in days; at 1 or less the end-day field is hidden on every row.
     */
    public int planDays;
    /**
     * 是否正在触摸移动
     */
    public boolean isTouchingMove;

    /**
     * gson and bibleReadDao are created before loadBibleData runs, because it uses both; the book
     * tables are filled here, before any row is bound.
     */
    public PlanAddAdapter(PlanAddActivity activity, RecyclerView recyclerView, int planDays) {
        super(recyclerView, R.layout.item_plan_add);
        this.activity = activity;
        this.planDays = planDays;
        gson = new Gson();
        bibleReadDao = new BibleReadDao();
        loadBibleData();
    }

    /*记录移动的item的位置变化*/
    public int fromPosition;
    /**
     * Positions of the last swap made by moveItem; refreshMovedItems rebinds exactly these two
     * rows.
     */
    public int toPosition;

    @Override
    public void refreshMovedItems() {
        // Rebinding both rows makes fillData redraw them from the items now at those positions.
        notifyItemChanged(fromPosition);
        notifyItemChanged(toPosition);
    }

    @Override
    public void moveItem(int from, int to) {
        // The data list is swapped before the move is announced, so the two rows bind to their new
        // items; from and to are kept for refreshMovedItems.
        Collections.swap(mData, from, to);
        notifyItemMoved(from, to);
        fromPosition = from;
        toPosition = to;
    }

    @Override
    public boolean isDragEnabled() {
        return true;
    }

    @Override
    public void setItemChildListener(BGAViewHolderHelper helper, int position) {
        // Registers item-child clicks for both day fields, both passage fields, the verse toggle
        // and the delete button; what a click does is left to the listener set on the adapter.
        helper.setItemChildClickListener(R.id.start_time);
        helper.setItemChildClickListener(R.id.end_time);
        helper.setItemChildClickListener(R.id.start_chapter);
        helper.setItemChildClickListener(R.id.end_chapter);
        helper.setItemChildClickListener(R.id.verse_show_switch);
        helper.setItemChildClickListener(R.id.delete_add);
    }

    public final String numberToString(int number) {
        return String.valueOf(number);
    }

    @Override
    public void fillData(BGAViewHolderHelper helper, int position, PlanAddDto model) {
        TextView title_content = helper.getTextView(R.id.title_content);
        TextView verse_show_text = helper.getTextView(R.id.verse_show_text);
        ImageView verse_show_switch = helper.getImageView(R.id.verse_show_switch);
        FrameLayout add_back = (FrameLayout) helper.getView(R.id.add_back);
        View center_line = helper.getView(R.id.center_line);
        TextView item_time_text = helper.getTextView(R.id.item_time_text);
        TextView item_word_text = helper.getTextView(R.id.item_word_text);
        TextView start_time = helper.getTextView(R.id.start_time);
        TextView end_time = helper.getTextView(R.id.end_time);
        TextView start_chapter = helper.getTextView(R.id.start_chapter);
        TextView end_chapter = helper.getTextView(R.id.end_chapter);
        TextView time_last_text = helper.getTextView(R.id.time_last_text);
        TextView word_last_text = helper.getTextView(R.id.word_last_text);
        TextView all_chapter_num = helper.getTextView(R.id.all_chapter_num);
        title_content.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        verse_show_text.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        add_back.setBackgroundColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.dark_default_color : R.color.white));
        center_line.setBackgroundResource(PersonPre.getDark() ? R.drawable.line_color_dark : R.drawable.line_color_light);
        item_time_text.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        item_word_text.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        start_time.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        end_time.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        time_last_text.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        word_last_text.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        all_chapter_num.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
        verse_show_switch.setImageResource(PersonPre.getDark() ? R.drawable.set_switch_dark : R.drawable.set_switch_red);
        end_time.setBackgroundResource(PersonPre.getDark() ? R.drawable.rect_radius_4_gray_stoke_dark : R.drawable.rect_radius_4_gray_stoke_light);
        start_time.setBackgroundResource(PersonPre.getDark() ? R.drawable.rect_radius_4_gray_stoke_dark : R.drawable.rect_radius_4_gray_stoke_light);
        start_chapter.setBackgroundResource(PersonPre.getDark() ? R.drawable.rect_radius_4_gray_stoke_dark : R.drawable.rect_radius_4_gray_stoke_light);
        end_chapter.setBackgroundResource(PersonPre.getDark() ? R.drawable.rect_radius_4_gray_stoke_dark : R.drawable.rect_radius_4_gray_stoke_light);

        //设置开始天数
        if (model.getStartDay() < 1) {
            start_time.setText(mContext.getString(R.string.start_time));
        } else {
            start_time.setText(mContext.getString(R.string.num_of_day, model.getStartDay()));
        }
        //设置结束天数
        if (model.getEndDay() < 1) {
            end_time.setText(mContext.getString(R.string.end_time));
        } else {
            end_time.setText(mContext.getString(R.string.num_of_day, model.getEndDay()));
        }
        //根据天数选择是否隐藏到天
        if (planDays > 1) {
            end_time.setVisibility(View.VISIBLE);
        } else {
            end_time.setVisibility(View.INVISIBLE);
        }
        ImageView delete_add = helper.getImageView(R.id.delete_add);
        //只有一项时候无法删除
        if (mData.size() == 1) {
            delete_add.setVisibility(View.GONE);
        } else {
            delete_add.setVisibility(View.VISIBLE);
        }
        //根据点击选中节还是不选中
        verse_show_switch.setSelected(model.isHasVerse());
        //设置开始章
        if (model.getStartB() > 0) {
            start_chapter.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            if (model.isHasVerse()) {
                start_chapter.setText(String.format("%s %s:%s", bookNames.get(model.getStartB() - 1), numberToString(model.getStartC()), numberToString(model.getStartVerse())));
            } else {
                start_chapter.setText(String.format("%s %s", bookNames.get(model.getStartB() - 1), numberToString(model.getStartC())));
            }
        } else {
            start_chapter.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            start_chapter.setText(mContext.getString(R.string.start_chapter));
        }
        //设置结束章
        if (model.getEndB() > 0 && model.isClickEnd()) {
            end_chapter.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            if (model.isHasVerse()) {
                end_chapter.setText(String.format("%s %s:%s", bookNames.get(model.getEndB() - 1), numberToString(model.getEndC()), numberToString(model.getEndVerse())));
            } else {
                end_chapter.setText(String.format("%s %s", bookNames.get(model.getEndB() - 1), numberToString(model.getEndC())));
            }
        } else {
            end_chapter.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            end_chapter.setText(mContext.getString(R.string.end_chapter));
        }
        //根据保存的状态设置
        if (activity.isSaveReady() && model.getEndB() > 0) {
            end_chapter.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            if (model.isHasVerse()) {
                end_chapter.setText(String.format("%s %s:%s", bookNames.get(model.getEndB() - 1), numberToString(model.getEndC()), numberToString(model.getEndVerse())));
            } else {
                end_chapter.setText(String.format("%s %s", bookNames.get(model.getEndB() - 1), numberToString(model.getEndC())));
            }
        }
        //计算总的章节数或节数
        int allText = countTotal(mData.get(position), model.isHasVerse());
        if (allText > 0) {
            if (model.isHasVerse()) {
                all_chapter_num.setText(mContext.getString(R.string.total_num_verse, allText));
            } else {
                all_chapter_num.setText(mContext.getString(R.string.total_num_chapter, allText));
            }
        } else {
            all_chapter_num.setText("");
        }
        View img_move = helper.getView(R.id.img_move);
        // A new listener is set on every bind. It returns true, so the handle consumes all its
        // touch events. isTouchingMove is true only after ACTION_DOWN and goes back to false on
        // any later event, such as MOVE or UP.
        img_move.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    isTouchingMove = false;
                } else {
                    isTouchingMove = true;
                }
                return true;
            }
        });
    }

    /**
     * Rebuilds the four book tables from the current reading Bible, in the order the DAO returns
     * books, so index i in each list is book number i+1.
     */
    public final void loadBibleData() {
        bookNames = new ArrayList<>();
        chapterCounts = new ArrayList<>();
        verseCounts = new ArrayList<>();
        totalVerses = new ArrayList<>();
        List<CatalogBookDto> listHebrew = bibleReadDao.getAllBibleData(PersonPre.getReadingBibleId());
        for (CatalogBookDto catalogBookDto : listHebrew) {
            bookNames.add(catalogBookDto.getNameMin());
            // A book flagged with hasSum 1 has one chapter taken off its count; for example, a
            // stored count of 51 becomes 50.
            if (catalogBookDto.getHasSum() == 1) {
                chapterCounts.add(catalogBookDto.getChapterCount() - 1);
            } else {
                chapterCounts.add(catalogBookDto.getChapterCount());
            }
            // Chapter data is a JSON array parsed into CatalogVerseDto. Entries with id 0 or less
            // are skipped for both the per-chapter list and the total, so ids 0, 1, 2 holding 5,
            // 10 and 12 verses give [10, 12] and 22.
            CatalogVerseDto[] verData = gson.fromJson(catalogBookDto.getChapters(), CatalogVerseDto[].class);
            List<Integer> versNum = new ArrayList<>();
            int bookVerse = 0;
            for (int i = 0; i < verData.length; i++) {
                if (verData[i].getId() > 0) {
                    versNum.add(verData[i].getVerses());
                    bookVerse = bookVerse + verData[i].getVerses();
                }
            }
            totalVerses.add(bookVerse);
            verseCounts.add(versNum);
        }
    }

    /**
     * 统计总的章节节
     */
    public final int countTotal(PlanAddDto data, boolean isVerse) {
        // A new BibleNumTools is made on each call; the count comes from its countPlanVerses or
        // countPlanChapters, depending on isVerse.
        BibleNumTools toWords = new BibleNumTools();
        if (isVerse)
            return toWords.countPlanVerses(data);
        else
            return toWords.countPlanChapters(data);
    }
}
