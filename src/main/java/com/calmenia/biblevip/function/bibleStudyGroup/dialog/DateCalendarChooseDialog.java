/*
 * Bottom sheet for picking a single day from a swipeable pager of twelve months starting at a
 * given date. The constructor wires the buttons and the sheet; setInitialDate must follow, setting
 * startDay, building the month list and attaching the pager adapter. Each page built by
 * buildMonthView gets its own DateGridAdapter, stored in adapters by page index; a tap sets the
 * shared selectedDay and refreshes only that page, so onPageSelected refreshes whichever page
 * comes into view. Confirm reports selectedDay, which stays 0 until a day is tapped.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseListAdapter;
import com.calmenia.biblevip.base.HttpBaseActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.DateChooseDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DateCalendarChooseDialog {
    public BottomSheetDialog dialog;
    public HttpBaseActivity activity;

    /**
     * Year and month of the page built last; daysInMonth reads year for February.
     */
    public int year;

    public int month;

    /**
     * Earliest selectable day number, from Tools.getTimeNoeEpochDay; earlier cells are greyed and
     * ignore taps.
     */
    public long startDay;
    /**
     * Chosen day number, shared by every page; 0 until a day is tapped.
     */
    public long selectedDay;

    public List<DateChooseDto> months;//展示月份的数据

    /**
     * Grid adapter per page index, filled as the pager builds pages; a rebuilt page overwrites its
     * entry.
     */
    public Map<Integer, DateGridAdapter> adapters;
    public TextView titleText;

    public ViewPager pager;
    public OnTimeClickListener listener;

    public DateCalendarChooseDialog(HttpBaseActivity activity) {
        this.activity = activity;

        // 加载布局
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_bible_calendar_choose, null);

        pager = view.findViewById(R.id.calendar_pager);
        // These lambdas read dialog only when clicked, after it is assigned below, so it is
        // non-null by then.
        view.findViewById(R.id.cancel_button).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.confirm_button).setOnClickListener(v -> {
            // listener must be set through setOnTimeClickListener first; with no tap, 0 is
            // reported.
            listener.onDateSelected(selectedDay);
            dialog.dismiss();
        });
        // Prev and next step the pager one month back or forward.
        view.findViewById(R.id.button_prev).setOnClickListener(v -> pager.setCurrentItem(pager.getCurrentItem() - 1));
        view.findViewById(R.id.button_next).setOnClickListener(v -> pager.setCurrentItem(pager.getCurrentItem() + 1));
        titleText = view.findViewById(R.id.title);

        dialog = new BottomSheetDialog(activity, R.style.BottomSheetDialog);
        dialog.setContentView(view);
        // Opens the sheet fully expanded rather than at its peek height.
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        SkinManager.getInstance().injectSkin(view);

        view.findViewById(R.id.view_line1).setBackgroundColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.line_dark_f2_4c : R.color.line_dark_f2));
        ((TextView) view.findViewById(R.id.tv_sunday)).setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));

    }

    public void setInitialDate(Date date) {
        startDay = Tools.getTimeNoeEpochDay(date.getTime());
        buildMonths(date);

        // A freshly set pager sits on item 0, so the first title shows the month of the initial
        // date.
        pager.setAdapter(new CalendarAdapter());
        titleText.setText(String.format("%s-%s", String.valueOf(months.get(pager.getCurrentItem()).getYear()), String.valueOf(months.get(pager.getCurrentItem()).getMonth())));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                titleText.setText(String.format("%s-%s", String.valueOf(months.get(position).getYear()), String.valueOf(months.get(position).getMonth())));

                // A tap refreshes only its own page, so a neighbouring page kept by the pager may
                // still show an old highlight; refreshing on selection brings it up to date. A
                // null entry means that page has not been built yet.
                DateGridAdapter gridAdapter = adapters.get(position);
                if (gridAdapter != null) {
                    gridAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private void buildMonths(Date date) {
        months = new ArrayList<>();
        Calendar center = Calendar.getInstance();
        center.setTime(date);
        int startYear = center.get(Calendar.YEAR);
        int startMonth = center.get(Calendar.MONTH) + 1;
        for (int i = 0; i < 12; i++) {
            int y = startYear;
            int m = startMonth + i;
            while (m > 12) {
                m -= 12;
                y += 1;
            }
            DateChooseDto dto = new DateChooseDto();
            dto.setYear(y);
            dto.setMonth(m);
            months.add(dto);
        }
        adapters = new HashMap<>();
    }

    public interface OnTimeClickListener {
        void onDateSelected(long selected);
    }

    public void setOnTimeClickListener(OnTimeClickListener listener) {
        this.listener = listener;
    }

    /**
     * Day cells for one month page; unlike the range dialog, cells from adjacent months stay
     * visible and selectable.
     */
    public class DateGridAdapter extends BaseListAdapter<DateChooseDto> {
        public LayoutInflater inflater;

        public DateGridAdapter() {
            mContext = activity;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            ViewHolder holder;
            // Recycles the convert view, keeping its ViewHolder in the tag so inflation and field
            // injection happen once per cell view.
            if (view == null) {
                view = inflater.inflate(R.layout.item_date_grid, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            DateChooseDto dto = mDataList.get(i);

            holder.dateText.setText(String.valueOf(dto.getDate()));
            // Only year, month and date are overwritten; the time of day stays the current one
            // before conversion to a day number.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, dto.getYear());
            calendar.set(Calendar.MONTH, dto.getMonth() - 1); // 注意：Calendar.MONTH 从 0 开始
            calendar.set(Calendar.DATE, dto.getDate());
            long time = Tools.getTimeNoeEpochDay(calendar.getTime().getTime());
            holder.statusIcon.setVisibility(View.GONE);
            // Days before startDay are grey; others use the Sunday or normal text colour.
            if (startDay > time) {
                holder.dateText.setTextColor(ContextCompat.getColor(mContext, R.color.stroke_999_color_light));
            } else {
                if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
                    holder.dateText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.select_dark : R.color.select_light));
                } else {
                    holder.dateText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                }
            }
            // Only the single cell equal to selectedDay is highlighted; with selectedDay 0 none
            // is.
            if (selectedDay == time) {
                holder.dateText.setBackgroundResource(PersonPre.getDark() ? R.drawable.date_select_back_only_select_dark : UIUtils.getResId(mContext, "date_select_back_only_select_" + PersonPre.getStyleColor()));
            } else {
                holder.dateText.setBackgroundResource(R.color.transparent);
            }
            holder.dateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps before startDay are ignored silently; an accepted tap redraws only this
                    // grid.
                    if (time >= startDay) {
                        selectedDay = time;
                        notifyDataSetChanged();
                    }
                }
            });
            return view;
        }

        public class ViewHolder {
            @ViewInject(R.id.date_text)
            public TextView dateText;
            @ViewInject(R.id.date_statue)
            public ImageView statusIcon;

            public ViewHolder(View view) {
                // xUtils fills the @ViewInject fields from view by their ids.
                x.view().inject(this, view);
            }
        }

    }

    /**
     * Builds one page: the grid plus a day list padded with previous- and next-month days to whole
     * weeks, and registers its adapter under index. A month starting on Friday (column 6) after a
     * 31-day month gets 31 - 6 + 2 = 27 through 31 as its five leading cells.
     */
    public final View buildMonthView(int index) {
        View root = LayoutInflater.from(activity).inflate(R.layout.fragment_plan_date, null);
        GridView grid = root.findViewById(R.id.date_grid);
        DateGridAdapter adapter = new DateGridAdapter();

        grid.setAdapter(adapter);

        // Set before daysInMonth is called, since it reads year.
        this.year = months.get(index).getYear();
        this.month = months.get(index).getMonth();

        List<DateChooseDto> list = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        cal.set(year, month - 1, 1, 0, 0); // 设置为1号
        int firstDateOfWeek = weekdayColumn(cal.get(Calendar.DAY_OF_WEEK));
        if (firstDateOfWeek == 1) {
            for (int i = 1; i <= daysInMonth(month); i++) {
                DateChooseDto dateChooseDto = new DateChooseDto(i, month, year);
                list.add(dateChooseDto);
            }
        } else {
            //补上一个月
            int m = month == 1 ? 12 : month - 1;
            int y = month == 1 ? year - 1 : year;
            int startIndex = daysInMonth(month == 1 ? 12 : month - 1) - firstDateOfWeek + 2;
            for (int i = 0; i < firstDateOfWeek - 1; i++) {
                DateChooseDto dateChooseDto = new DateChooseDto(startIndex + i, m, y);
                list.add(dateChooseDto);
            }
            //加入当前月
            for (int i = 1; i <= daysInMonth(month); i++) {
                DateChooseDto dateChooseDto = new DateChooseDto(i, month, year);
                list.add(dateChooseDto);
            }
        }
        //补下一个月
        if (list.size() % 7 != 0) {
            int m = month == 12 ? 1 : month + 1;
            int y = month == 12 ? year + 1 : year;
            int len = 7 - list.size() % 7;
            for (int i = 1; i <= len; i++) {
                DateChooseDto dateChooseDto = new DateChooseDto(i, m, y);
                list.add(dateChooseDto);
            }
        }

        adapter.setList(list);
        adapters.put(index, adapter);

        return root;
    }

    /**
     * Gregorian month length; February uses the year field, leap when divisible by 400, or by 4
     * but not by 100.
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
            case 2:
                if (year % 100 == 0) {
                    return year % 400 == 0 ? 29 : 28;
                }
                return year % 4 == 0 ? 29 : 28;
            default:
                return 30;
        }
    }

    /**
     * Identity mapping; callers need a value in 1..7, where 1 means the month starts in the first
     * column.
     */
    public final int weekdayColumn(int column) {
        return column;// 周日(DAY_OF_WEEK == 1)排在第一列
    }

    /**
     * Pager adapter with one page per month; pages are built on demand and the page view itself is
     * the key object, hence the identity check in isViewFromObject.
     */
    public class CalendarAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return months.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = buildMonthView(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the page view; its adapters entry stays until the page is rebuilt.
            container.removeView((View) object);
        }
    }


}
