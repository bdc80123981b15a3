/*
 * Shows a month-by-month calendar popup in a ViewPager and keeps one selected day, which is
 * reported to the OnClickListener when the popup is dismissed. initDates builds 48 months, running
 * from two years before the current month to almost two years after it, and the pager opens on
 * index 24, the current month. createMonthView builds each page on demand. It fills a grid that
 * starts on Sunday with the last days of the previous month, then the month itself, then the first
 * days of the next month, and hands the grid to a DateGridAdapter. Tapping a day within the last
 * 60 days moves selectedEpochDay and redraws that grid. The original day and the selected day each
 * get their own background.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.PopupWindows;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.DateChooseDto;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BibleStudyGroupCalendarDialog extends PopupWindows {
    public List<DateChooseDto> dates;
    /**
     * Year and month of the page last built by createMonthView; getDaysInMonth reads currentYear
     * for February, so both must be set before it is called.
     */
    public int currentYear, currentMonth;
    public OnClickListener dateSelectListener;
    /**
     * selectedEpochDay moves with taps, while initialEpochDay keeps the value passed in, so the
     * grid can mark the original day apart from the new choice.
     */
    public long selectedEpochDay, initialEpochDay;

    public BibleStudyGroupCalendarDialog(@NonNull Activity context, long selectedEpochDay, OnClickListener dateSelectListener) {
        super(context);
        this.selectedEpochDay = selectedEpochDay;
        this.initialEpochDay = selectedEpochDay;
        this.dateSelectListener = dateSelectListener;
        View view = initPopupWindow(R.layout.dialog_bible_calendar);
        TextView cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        initDates();
        ViewPager viewPager = view.findViewById(R.id.plan_date_pager);
        viewPager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(240.0F)));
        CalendarAdapter adapter = new CalendarAdapter();
        viewPager.setAdapter(adapter);
        // Index 24 is the current month, because initDates starts 24 months earlier.
        viewPager.setCurrentItem(24);
        TextView tvDate = view.findViewById(R.id.date_text);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Header text is year and month with the month unpadded, so March shows as 3, not
                // 03.
                tvDate.setText(String.format("%s-%s", String.valueOf(dates.get(position).getYear()), String.valueOf(dates.get(position).getMonth())));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(24);
        // The second setCurrentItem(24) does not fire onPageSelected, because that page is already
        // current, so the header is filled in here.
        tvDate.setText(String.format("%s-%s", String.valueOf(dates.get(24).getYear()), String.valueOf(dates.get(24).getMonth())));
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, including the cancel button, so the listener always
                // gets the current selectedEpochDay; that equals the constructor value if no day
                // was tapped.
                dateSelectListener.onDateSelected(BibleStudyGroupCalendarDialog.this.selectedEpochDay);
            }
        });
        LinearLayout lay_parentViewC = view.findViewById(R.id.calendar_container);
        lay_parentViewC.setBackgroundResource(PersonPre.getDark() ? R.drawable.edit_back_dark : R.drawable.edit_back_light);
        cancelButton.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_color_not_dark : R.color.text_color_not_light));
        tvDate.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
        view.findViewById(R.id.view_line1).setBackgroundColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.line_dark_f2_4c : R.color.line_dark_f2));
        TextView tvSunday = view.findViewById(R.id.tv_sunday);
        tvSunday.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));
    }

    /**
     * Identity mapping: Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so column 1
     * is Sunday and a value v means v - 1 leading cells.
     */
    public final int toColumnIndex(int dayOfWeek) {
        return dayOfWeek;
    }


    /**
     * For February it applies the Gregorian leap rule to currentYear: a year divisible by 400
     * gives 29, one divisible by 100 but not by 400 gives 28, and other multiples of 4 give 29.
     * Any month outside 1..12 falls through to 30.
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
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            case 2:
                return (currentYear % 100 == 0) ? (currentYear % 400 == 0 ? 29 : 28) : (currentYear % 4 == 0 ? 29 : 28);
        }
        return 30;
    }

    public final View createMonthView(int position) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_plan_date, null);
        GridView gridView = view.findViewById(R.id.date_grid);
        DateGridAdapter adapter = new DateGridAdapter();
        gridView.setAdapter(adapter);
        // These writes overwrite shared fields. ViewPager also builds the neighbouring pages, so
        // the fields hold whichever page was built last, not necessarily the one on screen.
        currentYear = dates.get(position).getYear();
        currentMonth = dates.get(position).getMonth();
        List<DateChooseDto> list = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, hence currentMonth - 1; with the day set to the 1st,
        // DAY_OF_WEEK gives the weekday the month starts on.
        calendar.set(currentYear, currentMonth - 1, 1, 0, 0);
        int firstDayOfWeek = toColumnIndex(calendar.get(Calendar.DAY_OF_WEEK));
        // A month that starts on Sunday needs no leading cells from the previous month.
        if (firstDayOfWeek == 1) {
            for (int day = 1; day <= getDaysInMonth(currentMonth); day++) {
                list.add(new DateChooseDto(day, currentMonth, currentYear));
            }
        } else {
            // 上个月
            int preMonth, preYear;
            preMonth = currentMonth == 1 ? 12 : currentMonth - 1;
            preYear = currentYear;
            if (currentMonth == 1) {
                preYear--;
            }
            // Fills firstDayOfWeek - 1 cells with the last days of the previous month. Example: a
            // month starting on Wednesday (4) after a 30-day month starts j at 30 - 4 + 2 = 28 and
            // adds 28, 29 and 30 for Sunday to Tuesday. For January the previous month is
            // December, whose 31 days do not depend on the year.
            for (int j = getDaysInMonth(currentMonth == 1 ? 12 : currentMonth - 1) - firstDayOfWeek + 2, i = 0; i < firstDayOfWeek - 1; j++, i++) {
                list.add(new DateChooseDto(j, preMonth, preYear));
            }
            // 本月
            for (int day = 1; day <= getDaysInMonth(currentMonth); day++) {
                list.add(new DateChooseDto(day, currentMonth, currentYear));
            }
        }
        // Pads the last row to a full week, so the grid has 4 to 6 whole rows. Example: 3 leading
        // cells plus 31 days make 34, and 34 % 7 = 6, so 7 - 6 = 1 day of the next month is added.
        if ((list.size() % 7) != 0) {
            // 下个月
            int nextMonth, nextYear;
            nextMonth = currentMonth == 12 ? 1 : currentMonth + 1;
            nextYear = currentMonth == 12 ? currentYear + 1 : currentYear;
            int daysToAdd = 7 - (list.size() % 7);
            for (int day = 1; day <= daysToAdd; day++) {
                list.add(new DateChooseDto(day, nextMonth, nextYear));
            }
        }
        adapter.setList(list);
        return view;
    }

    /**
     * Starts at the current month two years back and steps forward 48 months, rolling the year
     * over after December. Only year and month are set on these entries; the day of month is left
     * unset.
     */
    public final void initDates() {
        dates = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR) - 2;
        int month = calendar.get(Calendar.MONTH) + 1;
        for (int i = 0; i < 48; i++) {
            DateChooseDto dateDto = new DateChooseDto();
            dateDto.setYear(year);
            dateDto.setMonth(month);
            dates.add(dateDto);
            month++;
            if (month > 12) {
                month = 1;
                year++;
            }
        }
    }

    /**
     * Each page is built fresh in instantiateItem and removed in destroyItem, so a rebuilt page
     * shows the selection as it stands when it is built.
     */
    public class CalendarAdapter extends PagerAdapter {
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return dates.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View monthView = createMonthView(position);
            container.addView(monthView);
            return monthView;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    public class DateGridAdapter extends BaseListAdapter<DateChooseDto> {
        public LayoutInflater inflater;

        {
            // This instance initializer runs before the constructor body and fills the mContext
            // used for colors and resources in getView.
            mContext = getActivity();
            inflater = LayoutInflater.from(mContext);
        }

        public DateGridAdapter() {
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
            DateChooseDto dateDto = mDataList.get(position);
            holder.tvDate.setText(String.valueOf(dateDto.getDate()));
            // Starts from the current moment and overwrites only year, month and day, so the time
            // of day carries into the instant the day value is derived from.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, dateDto.getYear());
            calendar.set(Calendar.MONTH, dateDto.getMonth() - 1);
            calendar.set(Calendar.DATE, dateDto.getDate());
            // Value 1 is Sunday, drawn in the highlight color like the Sunday header.
            if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
                holder.tvDate.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.select_dark : R.color.select_light));
            } else
                holder.tvDate.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_color_not_light : R.color.text_gray_light));
            long epochDay = Tools.getTimeNoeEpochDay(calendar.getTime().getTime());
            holder.ivStatus.setVisibility(View.GONE);
            // Four cases: the original day still selected, the original day after another day was
            // chosen, a newly selected day drawn with an outline and main text color, and every
            // other day transparent. In light mode the drawable is looked up through
            // UIUtils.getResId with the style color appended to the name.
            if (initialEpochDay == epochDay) {
                if (selectedEpochDay == epochDay) {
                    holder.tvDate.setBackgroundResource(PersonPre.getDark() ? R.drawable.date_select_back_only_select_dark : UIUtils.getResId(mContext, "date_select_back_only_select_" + PersonPre.getStyleColor()));
                } else
                    holder.tvDate.setBackgroundResource(PersonPre.getDark() ? R.drawable.date_select_back_only_white : UIUtils.getResId(mContext, "date_select_back_only_" + PersonPre.getStyleColor()));
            } else if (selectedEpochDay == epochDay) {
                holder.tvDate.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                holder.tvDate.setBackgroundResource(PersonPre.getDark() ? R.drawable.circle_button_empty_dark : UIUtils.getResId(mContext, "circle_button_empty_" + PersonPre.getStyleColor()));
            } else {
                holder.tvDate.setBackgroundResource(R.color.transparent);
            }
            holder.tvDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Accepts only days from the value of Tools.getNoeEpochDay minus 59 up to that
                    // value, 60 days in all. With today at N, both N - 60 and N + 1 get a toast
                    // and leave the selection unchanged.
                    if (epochDay < Tools.getNoeEpochDay() - 59 || epochDay > Tools.getNoeEpochDay()) {
                        ToastUtil.showMessage(mContext, "请选择60天以内的日期");
                        return;
                    }
                    selectedEpochDay = epochDay;
                    // Redraws only this month's grid; the new value reaches the caller through the
                    // dismiss listener.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        public class ViewHolder {
            @ViewInject(R.id.date_text)
            public TextView tvDate;
            @ViewInject(R.id.date_statue)
            public ImageView ivStatus;

            public ViewHolder(View view) {
                // xUtils fills the @ViewInject fields from the inflated item layout.
                x.view().inject(this, view);
            }
        }
    }

    public interface OnClickListener {
        void onDateSelected(long date);
    }
}
