/*
 * Renders one month of a calendar grid in which the user picks a plan start date. initWidget picks
 * the current month or the next one from the "BIBLE_VIPplan_set_year" argument, then buildDateList
 * lays out Monday-first weeks padded with trailing days of the previous month and leading days of
 * the next so the list fills whole rows. Dates are keyed as year, month and day joined by
 * underscores, and that key is matched against the host PlanOverSetActivity's getDateOptions for
 * enabled cells and getSelectedDate for the highlighted one. A tap is accepted only if the day is
 * not in the past and is among those options; it is then stored on the activity, and refreshDates
 * redraws the grid.
 */
package com.calmenia.biblevip.function.plan.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.function.plan.activity.PlanOverSetActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.DateChooseDto;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_plan_date)
public class PlanDatePageFragment extends BaseFragment {

    @ViewInject(R.id.date_grid)
    public GridView dateGrid;

    public int month;
    public int year;
    public DateGridAdapter dateAdapter;
    public PlanOverSetActivity activity;

    /**
     * Redraws from the existing list so cells pick up changes to the activity's selected date or
     * options without rebuilding the dates.
     */
    public void refreshDates() {
        dateAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the cells in display order, one DateChooseDto per cell, for a grid read seven cells
     * per row.
     */
    public final void buildDateList() {
        List<DateChooseDto> dataList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, so this.month - 1 positions on day 1 of the shown month.
        calendar.set(this.year, this.month - 1, 1);
        /*一号星期几*/
        int dayChooseWeekdayIndex = getWeekdayIndex(calendar.get(Calendar.DAY_OF_WEEK));
        /*第一天是星期一，就直接看这个月多少天*/
        if (dayChooseWeekdayIndex == 1) {
            // When the month starts on Monday no leading cells are needed.
            for (int date = 1, month = this.month, year = this.year; date <= getDaysInMonth(this.month); date++) {
                dataList.add(new DateChooseDto(date, month, year));
            }
        } else {
            // January's previous month is December of the year before.
            int prevMonth = this.month == 1 ? 12 : this.month - 1;
            int prevYear = this.month == 1 ? this.year - 1 : this.year;
            // Counts back so the last leading cell is the previous month's last day: if the 1st is
            // a Wednesday (index 3) and the previous month has 30 days, this gives 29 and the loop
            // below adds 29 and 30.
            int prevStartDay = getDaysInMonth(this.month == 1 ? 12 : this.month - 1) - dayChooseWeekdayIndex + 2;
            // Adds index - 1 leading cells, one per weekday before the 1st.
            for (int i = 0; i < dayChooseWeekdayIndex - 1; i++) {
                dataList.add(new DateChooseDto(prevStartDay + i, prevMonth, prevYear));
            }
            for (int j = 1, dayChooseMonth = this.month, dayChooseYear = this.year; j <= getDaysInMonth(this.month); j++) {
                dataList.add(new DateChooseDto(j, dayChooseMonth, dayChooseYear));
            }
        }
        // Fills the last row with days from the next month: 2 leading cells plus 31 days make 33
        // cells, so 2 more cells (days 1 and 2) bring it to 35.
        if (dataList.size() % 7 != 0) {
            int nextMonth = this.month == 12 ? 1 : this.month + 1;
            int nextYear = this.month == 12 ? this.year + 1 : this.year;
            int padCount = 7 - dataList.size() % 7;
            for (int j = 1; j <= padCount; j++) {
                dataList.add(new DateChooseDto(j, nextMonth, nextYear));
            }
        }
        dateAdapter.setList(dataList);
    }

    /**
     * Returns the length of a 1-based month; February applies the Gregorian leap rule to the year
     * field, so years divisible by 4 are leap unless divisible by 100 and not by 400.
     */
    public final int getDaysInMonth(int month) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 2:
                if (year % 100 == 0) {
                    return year % 400 == 0 ? 29 : 28;
                } else {
                    return (year % 4 == 0) ? 29 : 28;
                }
            default:
                return 30;
        }
    }

    // 在中国习惯上星期从1-7
    public final int getWeekdayIndex(int weekday) {
        // Converts Calendar.DAY_OF_WEEK, where Sunday is 1, to a Monday-first index: Monday
        // becomes 1 and Sunday 7.
        return weekday == 1 ? 7 : weekday - 1;
    }

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        // activity stays null for any other host; the adapter and click handler below read it.
        if (getHostActivity() instanceof PlanOverSetActivity) {
            activity = (PlanOverSetActivity) getHostActivity();
        }
        if (getArguments() != null) {
            // Zero or a missing key selects the current month; any other value selects the month
            // after it.
            int index = getArguments().getInt("BIBLE_VIPplan_set_year");
            Calendar calendar = Calendar.getInstance();
            if (index == 0) {
                this.year = calendar.get(Calendar.YEAR);
                this.month = calendar.get(Calendar.MONTH) + 1;
            } else {
                int postMonth = calendar.get(Calendar.MONTH) + 1;
                // December rolls over to January of the next year.
                if (postMonth == 12) {
                    this.month = 1;
                    this.year = calendar.get(Calendar.YEAR) + 1;
                } else {
                    this.month = postMonth + 1;
                    this.year = calendar.get(Calendar.YEAR);
                }
            }
        }
        dateAdapter = new DateGridAdapter();
        dateGrid.setAdapter(dateAdapter);
        // The adapter must exist before buildDateList, which hands it the list.
        buildDateList();
        dateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Calendar dateCalendar = Calendar.getInstance();
                DateChooseDto dateChooseDto = dateAdapter.getValue(position);
                // The calendar keeps the current time of day from getInstance, so the chosen day
                // is compared at the present time of day rather than at midnight.
                dateCalendar.set(dateChooseDto.getYear(), dateChooseDto.getMonth() - 1, dateChooseDto.getDate());
                /*日期不能小于现在*/
                if (System.currentTimeMillis() > dateCalendar.getTimeInMillis()) {
                    // Past dates are rejected with a tip before the options check runs.
                    showTips(R.string.plan_start_date_must_large_than_now);
                    return;
                }
                /*开始日期必须在可选范围内*/
                if (!activity.getDateOptions().contains(dateChooseDto.getYear() + "_" + dateChooseDto.getMonth() + "_" + dateChooseDto.getDate())) {
                    // Dates outside the activity's allowed set are rejected even though they are
                    // shown in the grid.
                    showTips(R.string.plan_start_must_in_30);
                    return;
                }
                // Only the key string is handed to the activity; this handler does not redraw the
                // grid itself.
                activity.setSelectedDate(dateChooseDto.getYear() + "_" + dateChooseDto.getMonth() + "_" + dateChooseDto.getDate());
            }
        });
    }

    public class DateGridAdapter extends BaseListAdapter<DateChooseDto> {

        public LayoutInflater inflater;

        public DateGridAdapter() {
            // Needs the fragment to be attached, since the context comes from it.
            mContext = PlanDatePageFragment.this.getContext();
            inflater = LayoutInflater.from(mContext);
        }

        public class ViewHolder {

            @ViewInject(R.id.date_text)
            public TextView dateText;

            public ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_date_grid, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DateChooseDto dto = mDataList.get(position);
            holder.dateText.setText(String.valueOf(mDataList.get(position).getDate()));
            // Enabled dates get the normal text color and others the gray one; the key format must
            // match the one built in the click handler.
            if (activity.getDateOptions().contains(dto.getYear() + "_" + dto.getMonth() + "_" + dto.getDate())) {
                holder.dateText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            } else {
                holder.dateText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            }
            // Compares against the same key string, so padding cells from neighbouring months can
            // match as well.
            if (activity.getSelectedDate().equals(mDataList.get(position).getYear() + "_" + mDataList.get(position).getMonth() + "_" + mDataList.get(position).getDate())) {
                holder.dateText.setBackgroundResource(PersonPre.getDark() ? R.drawable.date_select_back_only_dark : R.drawable.date_select_back_only_red);
            } else {
                // Cleared explicitly because recycled views may carry an earlier highlight.
                holder.dateText.setBackgroundResource(R.color.transparent);
            }
            return convertView;
        }
    }
}
