/*
 * Builds one month of a plan calendar as a flat list of cells in rows of seven and shows it in a
 * grid whose look and click behavior depend on records held by the host MyPlanUpActivity.
 * fillCalendar fills the month from the year and month arguments, padding it with trailing days of
 * the previous month and leading days of the next. DateGridAdapter colors each cell from the
 * host's date strings and per-day records, keyed by "year-MM-dd" strings from formatDate. A click
 * looks up the same key and reports the date to the host through selectDate, along with a week
 * index from getWeekIndex.
 */
package com.calmenia.biblevip.function.plan.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseFragment;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.function.plan.activity.MyPlanUpActivity;
import com.calmenia.biblevip.utils.DateStampUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.DateChooseDto;
import com.calmenia.httplib.dto.DayDto;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_plan_date)
public class MyPlanDateFragment extends BaseFragment {

    @ViewInject(R.id.date_grid)
    public GridView dateGrid;
    /**
     * Created in initWidget before fillCalendar runs, because fillCalendar hands its list to this
     * adapter.
     */
    public DateGridAdapter adapter;
    public int year, month;//月日历时使用

    /**
     * Set by a cast, so this fragment must be hosted by a MyPlanUpActivity; the adapter and the
     * click handler both read date data from it.
     */
    public MyPlanUpActivity hostActivity;

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        if (getArguments() != null) {
            year = getArguments().getInt("year");
            month = getArguments().getInt("month");
        }
        hostActivity = (MyPlanUpActivity) getActivity();
        adapter = new DateGridAdapter();
        dateGrid.setAdapter(adapter);
        dateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                DateChooseDto dto = adapter.getValue(position);
                if (hostActivity.getDayRecords().containsKey(formatDate(dto.getYear(), dto.getMonth(), dto.getDate()))) {
                    // Today is reported with both flags true, whatever its record holds.
                    if (formatDate(dto.getYear(), dto.getMonth(), dto.getDate()).equals(DateStampUtils.formatUnixTime2(System.currentTimeMillis()))) {
                        hostActivity.selectDate(true, true, formatDate(dto.getYear(), dto.getMonth(), dto.getDate()), getWeekIndex(position));
                    } else {
                        DayDto dayDto = hostActivity.getDayRecords().get(formatDate(dto.getYear(), dto.getMonth(), dto.getDate()));
                        // A record whose F value is 2 is reported with both flags false; any other
                        // record on a day other than today gets true, false.
                        if (dayDto != null && dayDto.getF() == 2) {
                            hostActivity.selectDate(false, false, formatDate(dto.getYear(), dto.getMonth(), dto.getDate()), getWeekIndex(position));
                        } else {
                            hostActivity.selectDate(true, false, formatDate(dto.getYear(), dto.getMonth(), dto.getDate()), getWeekIndex(position));
                        }
                    }
                } else {
                    // A listed date without a record is reported with true and with whether it is
                    // today.
                    if (hostActivity.getDateStrings().contains(formatDate(dto.getYear(), dto.getMonth(), dto.getDate()))) {
                        if (formatDate(dto.getYear(), dto.getMonth(), dto.getDate()).equals(DateStampUtils.formatUnixTime2(System.currentTimeMillis()))) {
                            hostActivity.selectDate(true, true, formatDate(dto.getYear(), dto.getMonth(), dto.getDate()), getWeekIndex(position));
                        } else {
                            hostActivity.selectDate(true, false, formatDate(dto.getYear(), dto.getMonth(), dto.getDate()), getWeekIndex(position));
                        }
                    }
                }
            }
        });
        fillCalendar();
    }

    /**
     * The month and day are zero-padded, so a month of 3 and a day of 5 give the year followed by
     * "-03-05", matching the keys the host's records use.
     */
    public final String formatDate(int year, int month, int day) {
        return year + "-" + padTwoDigits(month) + "-" + padTwoDigits(day);
    }

    /**
     * Only values below 10 get a leading zero: 7 becomes "07" and 12 stays "12".
     */
    public final String padTwoDigits(int num) {
        if (num < 10) {
            return "0" + num;
        } else {
            return String.valueOf(num);
        }
    }


    /**
     * Its items come from fillCalendar through setList, and each cell is drawn against the host
     * activity's current data.
     */
    public class DateGridAdapter extends BaseListAdapter<DateChooseDto> {

        public LayoutInflater inflater;

        public DateGridAdapter() {
            mContext = MyPlanDateFragment.this.getContext();
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            if (view == null) {
                view = inflater.inflate(R.layout.item_date_grid, parent, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            DateChooseDto dto = mDataList.get(position);
            viewHolder.dateText.setText(String.valueOf(dto.getDate()));
            // Dates the host lists are drawn in the main text color and all other dates in gray,
            // in the dark or light variant.
            if (hostActivity.getDateStrings().contains(formatDate(dto.getYear(), dto.getMonth(), dto.getDate()))) {
                viewHolder.dateText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
            } else {
                viewHolder.dateText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_light : R.color.text_gray_light));
            }
            // Cleared on every bind so a recycled view doesn't keep a status icon from an earlier
            // date.
            viewHolder.statusImage.setVisibility(View.GONE);
            // Marks today's cell with a filled background if today has a record, or with an empty
            // circle if it does not.
            if (formatDate(dto.getYear(), dto.getMonth(), dto.getDate()).equals(DateStampUtils.formatUnixTime2(System.currentTimeMillis()))) {
                if (hostActivity.getDayRecords().containsKey(DateStampUtils.formatUnixTime1(System.currentTimeMillis(), "yyyy-MM-dd"))) {
                    viewHolder.dateText.setBackgroundResource(PersonPre.getDark() ? R.drawable.date_select_back_only_dark : UIUtils.getResId(mContext, "date_select_back_only_"+PersonPre.getStyleColor()));
                } else {
                    viewHolder.dateText.setBackgroundResource(PersonPre.getDark() ? R.drawable.circle_button_empty_dark : UIUtils.getResId(mContext, "circle_button_empty_"+PersonPre.getStyleColor()));
                }
            }
            if (hostActivity.getDayRecords().containsKey(formatDate(dto.getYear(), dto.getMonth(), dto.getDate()))) {
                DayDto dayDto = hostActivity.getDayRecords().get(formatDate(dto.getYear(), dto.getMonth(), dto.getDate()));
                // F values 0 and 1 give a filled background, using the selected variant on the
                // host's today; 2 gives an empty circle on today and no background elsewhere.
                switch (dayDto.getF()) {
                    case 0:
                        if (hostActivity.getToday().equals(formatDate(dto.getYear(), dto.getMonth(), dto.getDate()))) {
                            viewHolder.dateText.setBackgroundResource(PersonPre.getDark() ? R.drawable.date_select_back_only_select_dark : UIUtils.getResId(mContext, "date_select_back_only_select_" + PersonPre.getStyleColor()));
                        } else {
                            viewHolder.dateText.setBackgroundResource(PersonPre.getDark() ? R.drawable.date_select_back_only_dark : UIUtils.getResId(mContext, "date_select_back_only_" + PersonPre.getStyleColor()));
                        }
                        break;
                    case 2:
                        if (hostActivity.getToday().equals(formatDate(dto.getYear(), dto.getMonth(), dto.getDate()))) {
                            viewHolder.dateText.setBackgroundResource(PersonPre.getDark() ? R.drawable.circle_button_empty_dark : UIUtils.getResId(mContext,"circle_button_empty_"+PersonPre.getStyleColor()));
                        } else {
                            viewHolder.dateText.setBackgroundResource(R.color.transparent);
                        }
                        break;
                    case 1:
                        if (hostActivity.getToday().equals(formatDate(dto.getYear(), dto.getMonth(), dto.getDate()))) {
                            viewHolder.dateText.setBackgroundResource(PersonPre.getDark() ? R.drawable.date_select_back_only_select_dark : UIUtils.getResId(mContext, "date_select_back_only_select_"+PersonPre.getStyleColor()));
                        } else {
                            viewHolder.dateText.setBackgroundResource(PersonPre.getDark() ? R.drawable.date_select_back_only_dark : UIUtils.getResId(mContext, "date_select_back_only_"+PersonPre.getStyleColor()));
                        }
                        break;
                }
                // Only F values 2 and 1 show an icon, each with its own drawable; a value of 0
                // leaves the icon hidden.
                if (dayDto.getF() == 2){
                    viewHolder.statusImage.setVisibility(View.VISIBLE);
                    viewHolder.statusImage.setImageResource(PersonPre.getDark()?R.drawable.plan_lost_back_dark:R.drawable.plan_lost_back_light);
                }else if (dayDto.getF() == 1){
                    viewHolder.statusImage.setVisibility(View.VISIBLE);
                    viewHolder.statusImage.setImageResource(PersonPre.getDark()?R.drawable.plan_sup_lost_back_dark:R.drawable.plan_sup_lost_back_light);
                }
            } else {
                // A date without a record gets the empty circle only if it is the host's today and
                // is transparent otherwise.
                if (hostActivity.getToday().equals(formatDate(dto.getYear(), dto.getMonth(), dto.getDate()))) {
                    viewHolder.dateText.setBackgroundResource(PersonPre.getDark() ? R.drawable.circle_button_empty_dark : UIUtils.getResId(mContext, "circle_button_empty_" + PersonPre.getStyleColor()));
                } else {
                    viewHolder.dateText.setBackgroundResource(R.color.transparent);
                }
            }
            return view;
        }

        /**
         * Its two annotated fields are bound from the item view by xUtils injection in the
         * constructor.
         */
        public class ViewHolder {
            @ViewInject(R.id.date_text)
            public TextView dateText;
            @ViewInject(R.id.date_statue)
            public ImageView statusImage;

            public ViewHolder(View root) {
                x.view().inject(this, root);
            }
        }
    }

    /**
     * February reads the field year rather than taking a year parameter; the only February lookups
     * here are for month 2 itself or as the month before March, and both fall in that same year.
     */
    public final int daysInMonth(int month) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            case 2:
                // Century years are leap years only if divisible by 400; other years are leap
                // years if divisible by 4.
                if (year % 100 == 0)
                    if (year % 400 == 0)
                        return 29;
                    else
                        return 28;
                else if (year % 4 == 0)
                    return 29;
                else
                    return 28;
            // Months outside 1 to 12 fall back to 30 days.
            default:
                return 30;
        }
    }

    /**
     * Shifts a grid position by one and wraps it at seven: position 0 gives 1, 5 gives 6, 6 gives
     * 0 and 13 gives 0.
     */
    public final int getWeekIndex(int week) {
        return (week + 1) % 7;
    }

    /**
     * Only re-binds the existing cells, so colors and icons follow the host's current records
     * while the list of dates stays the same.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    public final void fillCalendar() {//如果本月的第一天正好是周日则不填充
        List<DateChooseDto> tempDtoList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // Calendar counts months from 0, hence month - 1 for the stored 1-based month.
        calendar.set(year, month - 1, 1, 0, 0);
        int firstDayOfWeek = getDayOfWeekValue(calendar.get(Calendar.DAY_OF_WEEK));
        // Calendar.DAY_OF_WEEK is 1 for Sunday up to 7 for Saturday, so a value of 1 needs no
        // leading cells.
        if (firstDayOfWeek == 1) {
            for (int i = 1; i <= daysInMonth(month); i++) {
                tempDtoList.add(new DateChooseDto(i, month, year));
            }
        } else {
            int lastMonth = month == 1 ? 12 : month - 1;
            int lastMonthYear = month == 1 ? year - 1 : year;
            int lastMonthStartDay = daysInMonth(month == 1 ? 12 : month - 1);
            // For a month starting on Wednesday (4) after a 31-day month, this gives 31 - 4 + 2 =
            // 29, and the loop adds 29, 30 and 31, which is 4 - 1 cells.
            lastMonthStartDay = lastMonthStartDay - firstDayOfWeek + 2;
            for (int i = 0; i < firstDayOfWeek - 1; i++) {
                tempDtoList.add(new DateChooseDto(lastMonthStartDay + i, lastMonth, lastMonthYear));
            }
            for (int j = 1; j <= daysInMonth(month); j++) {
                tempDtoList.add(new DateChooseDto(j, month, year));
            }
        }
        // Pads the last row to seven cells: 3 leading cells plus 30 days make 33, 33 % 7 is 5, so
        // days 1 and 2 of the next month are added.
        if (tempDtoList.size() % 7 != 0) {
            int nextMonth = month == 12 ? 1 : month + 1;
            int nextMonthYear = month == 12 ? year + 1 : year;
            int fillCount = 7 - tempDtoList.size() % 7;
            for (int m = 1; m <= fillCount; m++) {
                tempDtoList.add(new DateChooseDto(m, nextMonth, nextMonthYear));
            }
        }
        adapter.setList(tempDtoList);
    }

    /**
     * Returns its argument unchanged, so fillCalendar works directly with Calendar's numbering
     * from 1 for Sunday to 7 for Saturday.
     */
    public final int getDayOfWeekValue(int dayOfWeek) {
        return dayOfWeek;
    }
}
