/*
 * Drives a RecyclerView of reading-plan day cards: an optional card for the selected day, followed
 * by up to seven past days that have no completion record, newest first. setPlan stores the plan
 * and its start time. getItemCount then recomputes the elapsed day count and the missed-day list,
 * which onBindViewHolder reads, so binding depends on that count call having run with the current
 * plan and selectedDay. Each card builds a nested list of the day's readings whose check icons
 * come from the plan's records and a saved per-day read position. Clicks on a card or on a reading
 * report the day number to the listener.
 */
package com.calmenia.biblevip.function.plan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.bibletools.BiblePlayTools;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.StudyThemeUtils;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.DayDto;
import com.calmenia.httplib.dto.MyPlanBodyDto;
import com.calmenia.httplib.dto.MyPlanDto;
import com.calmenia.httplib.dto.PlanReadDto;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyPlanAdapter extends RecyclerView.Adapter {
    public Context context;
    public LayoutInflater inflater;
    public MyPlanDto planDto;
    /**
     * Copied from the plan in setPlan; the elapsed day count is measured from it.
     */
    public long startTime;
    /**
     * Elapsed days since startTime, capped at the plan length and refreshed on every getItemCount
     * call; day lostDay+1 gets the today title, lower days are treated as past and higher ones as
     * future.
     */
    public int lostDay;
    /**
     * Missed days rebuilt by getItemCount, at most seven, in descending day order.
     */
    public List<MyPlanBodyDto> lostBodys;
    public Drawable unreadDrawable;
    public Drawable readDrawable;
    public StudyThemeUtils studyThemeTools;
    public BiblePlayTools playTools;
    public OnItemClickListener itemClickListener;
    /**
     * Day number shown on the extra leading card; a negative value means there is no such card,
     * and the field starts at 0.
     */
    public int selectedDay;

    public MyPlanAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        lostBodys = new ArrayList<>();
        // In light mode the icon is resolved by name at runtime from the saved style color, so it
        // follows the user's chosen style.
        unreadDrawable = ContextCompat.getDrawable(this.context,PersonPre.getDark()? R.drawable.home_correct_selected_dark :UIUtils.getResId(this.context,"home_correct_selected_"+ PersonPre.getStyleColor()));
        readDrawable =ContextCompat.getDrawable(this.context,PersonPre.getDark()? R.drawable.home_correct_nodark :R.drawable.home_correct_selected);
        studyThemeTools = new StudyThemeUtils();
        playTools =new BiblePlayTools();

    }

    /**
     * Replaces the plan and redraws all rows; the missed-day list is recomputed on the next
     * getItemCount.
     */
    public void setPlan(MyPlanDto plan) {
        startTime = plan.getStartTime();
        planDto = plan;
        notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter, so set it before setPlan or trigger a refresh afterwards for
     * the rows to change.
     */
    public void setSelectedDay(int selectedDay) {
        this.selectedDay = selectedDay;
    }

    /**
     * Besides counting, refreshes lostDay and lostBodys as a side effect, so the result depends on
     * the current clock.
     */
    @Override
    public int getItemCount() {
        int count =0;
        if (planDto == null) return 0;
        long now = System.currentTimeMillis();
        Date start = new Date();
        start.setTime(startTime);
        Date endDate = new Date();
        endDate.setTime(now);
        lostDay = Tools.daysBetween(start, endDate);
        int days = planDto.getDays();
        // Clamp so that a plan started more days ago than it lasts never indexes past its body
        // list.
        if (lostDay > 0 && lostDay> days){
            lostDay = days;
        }
        List<MyPlanBodyDto> body = planDto.getBody();
        lostBodys.clear();
        // Walks backward from the most recent elapsed day, matching body index i with record key
        // d(i+1), and skips the body whose day equals selectedDay because it has its own card.
        // Example: if daysBetween gives 10 on a 30-day plan with records d1 to d6 and selectedDay
        // 10, the loop collects days 9, 8 and 7, and the count is 4.
        for (int i = lostDay - 1; i >= 0; i--) {
            MyPlanBodyDto myPlanBodyDto = body.get(i);
            DayDto dayDto = planDto.getRecords().get("d" + (i + 1));
            if (dayDto==null && selectedDay!=myPlanBodyDto.getDay()){
                lostBodys.add(myPlanBodyDto);
                if (lostBodys.size() >= 7) break;
            }
        }
        // Only a negative selectedDay drops the extra leading card from the count.
        if (selectedDay<0){
            count = lostBodys.size();
        }else {
            count =lostBodys.size()+1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // When selectedDay is positive, position 0 gets type 0, which marks the selected-day card;
        // every other row, and every row when selectedDay is not positive, gets a nonzero type.
        // onCreateViewHolder ignores the type, so it only steers binding.
        if (selectedDay>0){
            return  position;
        }else {
            return 1;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder h = (ViewHolder) holder;
        h.allBack.setBackgroundResource(PersonPre.getDark()? R.drawable.edit_back_dark : R.drawable.edit_back_light);
        h.title.setTextColor(ContextCompat.getColor(context,PersonPre.getDark()? R.color.main_text_dark : R.color.main_text_light));
        h.intro.setTextColor(ContextCompat.getColor(context,PersonPre.getDark()? R.color.main_text_dark: R.color.main_text_light));
        h.centerLine.setBackgroundResource(PersonPre.getDark()? R.drawable.line_color_dark : R.drawable.line_color_light);
        final MyPlanBodyDto body;
        if (getItemViewType(position)==0){
             // selectedDay is used as a 1-based index into the plan body.
             body =planDto.getBody().get(selectedDay-1);
            int day = body.getDay();
            // Past day: the title says missed or completed depending on whether a record exists
            // for it.
            if (day<lostDay+1){
                DayDto dayDto = planDto.getRecords().get("d" + day);
                if (dayDto == null) {
                    h.title.setText(String.format("%s(%s)", context.getString(R.string.plan_has_lost), context.getString(R.string.num_of_day, body.getDay())));
                } else {
                    h.title.setText(String.format("%s%s:", context.getString(R.string.already_complete) + context.getString(R.string.num_of_day, selectedDay), context.getString(R.string.bible_text)));
                }
            }else if (day==lostDay+1){//已是最新
                h.title.setText(context.getString(R.string.today_bible_word));
            }else {
                h.title.setText(String.format("%s%s:", context.getString(R.string.num_of_day, selectedDay), context.getString(R.string.bible_text)));
            }

            // The card date is the start time plus (day - 1) calendar days; for example, day 3 of
            // a plan started on a Monday shows Wednesday's date.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(planDto.getStartTime());
            calendar.add(Calendar.DATE, day - 1);
            h.dayShow.setText(String.format("%s %s", DateStampUtils.formatUnixTime1(calendar.getTimeInMillis(), "yyyy/MM/dd"), Tools.getDayWeek(context, calendar.get(Calendar.DAY_OF_WEEK))));
        }else {
            // Without a selected-day card, rows map straight onto lostBodys; with one, row 0 is
            // that card and later rows shift back by one. The position-1 fallback covers the row
            // past the end of lostBodys when selectedDay is 0, because the count then includes an
            // extra row.
            if (selectedDay<0 ||position==0){
                if (position<lostBodys.size()){
                    body= lostBodys.get(position);
                }else {
                    body= lostBodys.get(position-1);
                }
            }else {
                body= lostBodys.get(position-1);
            }

            h.title.setText(String.format("%s(%s)", context.getString(R.string.plan_has_lost), context.getString(R.string.num_of_day, body.getDay())));
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(planDto.getStartTime());
            calendar.add(Calendar.DATE, body.getDay() - 1);
            h.dayShow.setText(String.format("%s %s", DateStampUtils.formatUnixTime1(calendar.getTimeInMillis(), "yyyy/MM/dd"), Tools.getDayWeek(context, calendar.get(Calendar.DAY_OF_WEEK))));
        }
        // The intro line collapses when its text is null or empty.
        if (!TextUtils.isEmpty(body.getIntro())) {
            h.intro.setText(body.getIntro());
            h.intro.setVisibility(View.VISIBLE);
        } else {
            h.intro.setVisibility(View.GONE);
        }

        // body is final, so both click handlers report this card's day number rather than the
        // adapter position. itemClickListener must be set before any click, since it is called
        // without a null check.
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(body.getDay());
            }
        });
        List<PlanReadDto> list = playTools.planReadsFromItems(body.getItems());
        // A new nested adapter is built on every bind, with one row per reading returned by
        // planReadsFromItems.
        h.bibleRecycler.setAdapter(new CommonRecyclerAdapter<PlanReadDto>(context, list, R.layout.item_plan_data_img) {
            @Override
            public void convert(com.calmenia.biblevip.base.adapter.ViewHolder holder, PlanReadDto item, int position) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(body.getDay());
                    }
                });
                TextView planData = holder.getView(R.id.plan_data);
                ImageView imgCheck = holder.getView(R.id.img_check);

                planData.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));

                planData.setText(studyThemeTools.changeText(item));
                int day = body.getDay();
                DayDto dayDto = planDto.getRecords().get("d" + day);
                imgCheck.setVisibility(View.VISIBLE);
                // Reset the icon on each bind because nested rows are reused.
                imgCheck.setImageDrawable(readDrawable);
                // Saved position of the last reading read for this plan and day, keyed by plan id
                // and day number.
                int planReadPosition = PersonPre.getPlanReadPosition(planDto.getPlanid() + "_" + day);
                // Future days show no check icon at all.
                if (day > lostDay + 1) {
                    imgCheck.setVisibility(View.GONE);
                    return;
                } else {
                    imgCheck.setVisibility(View.VISIBLE);
                }

                if (dayDto != null) {//当天全阅读完成
                    imgCheck.setImageDrawable(unreadDrawable);
                } else {

                    // Rows at or before the saved position get unreadDrawable and later rows get
                    // readDrawable; for example, a saved position of 1 marks rows 0 and 1.
                    if (position <= planReadPosition) {//某段落已阅读
                        imgCheck.setImageDrawable(unreadDrawable);
                    } else {
                        imgCheck.setImageDrawable(readDrawable);
                    }
                }
            }
        });
        // The layout manager is also replaced on every bind.
        h.bibleRecycler.setLayoutManager(new LinearLayoutManager(context));
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row type inflates the same layout.
        View view = inflater.inflate(R.layout.item_lost_word_up, parent, false);
        return new ViewHolder(view);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.all_back)
        public LinearLayout allBack;
        @ViewInject(R.id.lost_title)
        public TextView title;
        @ViewInject(R.id.lost_intro)
        public TextView intro;
        @ViewInject(R.id.day_show)
        public TextView dayShow;
        @ViewInject(R.id.bible_recycler)
        public RecyclerView bibleRecycler;
        @ViewInject(R.id.lost_center_line)
        public View centerLine;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }
}
