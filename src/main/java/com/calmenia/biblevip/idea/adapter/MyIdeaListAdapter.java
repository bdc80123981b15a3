/*
 * Binds a user's own ideas to RecyclerView rows, grouping them under date headers and tinting
 * every row for the dark or light theme. Each bind compares the item with the one before it to
 * decide whether a date header is shown, builds a title from book name, chapter and verse list,
 * and shows an audit-status label unless the idea is approved. formatChapter and formatVerses turn
 * the numeric chapter and verse ids into the compact text used in that title. Items are read from
 * the inherited data list, and the theme flag is read from PersonPre.
 */
package com.calmenia.biblevip.idea.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseAdapter;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.IdeaAllDto;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyIdeaListAdapter extends BaseAdapter<IdeaAllDto> {
    public LayoutInflater inflater;
    /**
     * Read once in the constructor; the circle, pen, top and bottom lines and the time, title and
     * content colours picked from it stay as they are until a new adapter is built.
     */
    public boolean dark;

    public MyIdeaListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        dark = PersonPre.getDark();
    }


    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_idea_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder1, int position) {
        ViewHolder holder = (ViewHolder) holder1;
        // The date header shows on the first row and wherever DateStampUtils.isDiffDay reports
        // that this item's time and the previous item's time differ, so a list ordered by time
        // gets one header for each group of items.
        if (position == 0) {
            holder.timeContainer.setVisibility(View.VISIBLE);
        } else {
            if (DateStampUtils.isDiffDay(data.get(position - 1).getTime(), data.get(position).getTime())) {
                holder.timeContainer.setVisibility(View.VISIBLE);
            } else {
                holder.timeContainer.setVisibility(View.GONE);
            }
        }
        // The last row hides its bottom connector line; every other row shows it, and both
        // branches are set because holders are recycled.
        if (position == data.size() - 1) {
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        holder.itemTime.setText(DateStampUtils.formatUnixTime1(data.get(position).getTime(), "MM-dd HH:mm"));
        // Produces text such as "BookName 3:1-3,5": the chapter is shown as a number, or as the
        // introduce string when it is 0, followed directly by the verse text.
        holder.ideaTitle.setText(String.format("%s %s%s", data.get(position).getBookName(), formatChapter(data.get(position).getChapterId()),
                formatVerses(data.get(position).getVerses())));
        holder.ideaContent.setText(data.get(position).getContent());

        //根据审核状态进行文字提示，审核通过时隐藏状态文字和分割线
        if (data.get(position).getAuditStatus() == 1) {
            holder.ideaStatus.setVisibility(View.GONE);
            holder.centerLine.setVisibility(View.GONE);
        } else {
            holder.ideaStatus.setVisibility(View.VISIBLE);
            holder.centerLine.setVisibility(View.VISIBLE);
            // Status 1 is the only approved value; 0 shows the under-review text, and any other
            // value shows the rejected text.
            if (data.get(position).getAuditStatus() == 0) {
                holder.ideaStatus.setText(context.getString(R.string.idea_examine));
            } else {
                holder.ideaStatus.setText(context.getString(R.string.idea_reject));
            }
        }


        ///样式

        //目录圈圈
        holder.centerCircle.setImageResource(dark?R.drawable.idea_little_circle_dark:R.drawable.idea_little_circle_light);
        //顶头分割线
        holder.topLine.setBackgroundResource(dark?R.drawable.line_color_dark:R.drawable.line_color_light);
        //底部分割线
        holder.bottomLine.setBackgroundResource(dark?R.drawable.line_color_dark:R.drawable.line_color_light);
        //笔的颜色
        holder.pen.setImageResource(dark?R.drawable.idea_pen_dark:R.drawable.idea_pen_light);
        //时间颜色
        holder.itemTime.setTextColor(ContextCompat.getColor(context, dark ? R.color.text_color_not_dark : R.color.text_color_not_light));
        //内容颜色
        holder.ideaContent.setTextColor(ContextCompat.getColor(context, dark ? R.color.main_text_dark : R.color.main_text_light));
        //章节标题颜色
        holder.ideaTitle.setTextColor(ContextCompat.getColor(context, dark ? R.color.text_color_not_dark : R.color.text_color_not_light));
        //整个内容背景
        holder.containerContent.setBackgroundResource(PersonPre.getDark()?R.drawable.idea_content_back_dark:R.drawable.idea_content_back_light);

        //状态文字前后的分割线
        holder.centerLine.setBackgroundResource(PersonPre.getDark()?R.drawable.line_color_dark:R.drawable.line_color_light);
        //状态文字
        holder.ideaStatus.setTextColor(ContextCompat.getColor(context, PersonPre.getDark()?R.color.text_color_not_dark : R.color.text_color_not_light));

    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.idea_pen)
        public ImageView pen;
        @ViewInject(R.id.time_container)
        public LinearLayout timeContainer;
        @ViewInject(R.id.item_time)
        public TextView itemTime;

        //上面的线
        @ViewInject(R.id.top_line)
        public View topLine;
        //下面的线，最后一项不显示
        @ViewInject(R.id.bottom_line)
        public View bottomLine;
        //目录标志
        @ViewInject(R.id.center_circle)
        public ImageView centerCircle;
        //内容
        @ViewInject(R.id.idea_content)
        public TextView ideaContent;
        //第一行标题
        @ViewInject(R.id.idea_title)
        public TextView ideaTitle;

        @ViewInject(R.id.container_content)
        public LinearLayout containerContent;

        //审核状态
        @ViewInject(R.id.idea_statue)
        public TextView ideaStatus;
        //局中还有分割线（审核成功不显示）
        @ViewInject(R.id.center_line)
        public View centerLine;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * Chapter 0 stands for the book introduction and gets the localised introduce string; any
     * other value is printed as a plain number.
     */
    public final String formatChapter(int chapter) {
        if (chapter == 0) {
            return context.getString(R.string.introduce);
        } else {
            return String.valueOf(chapter);
        }
    }

    /**
     * Turns verse ids into a suffix such as ":1-3,5", joining runs of consecutive ids with a dash
     * and separating gaps with commas; an empty list gives "" and a single id [7] gives ":7". Runs
     * are found by comparing each id with the one before it, so the list is expected in ascending
     * order.
     */
    public final String formatVerses(List<Integer> verses) {
        if (verses.isEmpty()) {
            return "";
        }
        String begin = ":" + verses.get(0);
        if (verses.size() == 1) {
            return begin;
        }
        int firstId = verses.get(0);
        int q;
        int secondId = verses.get(0);
        int size = verses.size();
        // firstId holds the start of the current run and secondId its latest member; a dash and
        // the run's end are written only when a gap closes a run that holds more than one id.
        for (int i = 1; i < size; i++) {
            // The last id always closes the text: for [1,2,3,5] the run 1..3 is still open when 5
            // is reached, so "-3", "," and then "5" are appended, giving ":1-3,5"; for [1,2] the
            // difference is 1, so only "-" and "2" are added, giving ":1-2".
            if (i == size - 1) {
                int diff = verses.get(i) - secondId;
                if (diff == 1) {
                    begin += "-";
                } else {
                    if (secondId != firstId) {
                        q = secondId;
                        begin += "-" + q;
                    }
                    begin += ",";
                }
                begin += String.valueOf(verses.get(i));
            } else {
                int diff = verses.get(i) - secondId;
                // A gap of more than one ends the current run: for [1,3,4], reaching 3 appends
                // ",3" with no dash because the run 1 held a single id, and 3 becomes the start of
                // the next run.
                if (diff > 1) {
                    if (secondId != firstId) {
                        q = secondId;
                        begin += "-" + q;
                    }
                    begin += "," + String.valueOf(verses.get(i));
                    firstId = verses.get(i);
                    secondId = verses.get(i);
                } else {
                    secondId = verses.get(i);
                }
            }
        }
        return begin;
    }
}
