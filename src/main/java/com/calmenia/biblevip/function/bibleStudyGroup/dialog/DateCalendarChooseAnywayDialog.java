/*
 * Bottom-anchored dialog for picking a day range across the twelve months starting at a given
 * date, with earlier days greyed out and refused. setInitialDate must run before the dialog is
 * shown: it fixes today and the start day, builds the month list and attaches the outer
 * RecyclerView adapter, each row of which builds its own seven-column day grid. Taps on day cells
 * write startDay or endDay depending on selectMode, which the start and end tabs also set, and
 * then rebind the whole month list so highlights stay consistent across months. Confirm passes
 * both day numbers to the listener, with endDay 0 meaning no end was picked.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.HttpBaseActivity;
import com.calmenia.biblevip.base.adapter.CommonRecyclerAdapter;
import com.calmenia.biblevip.base.adapter.ViewHolder;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.dto.DateChooseDto;
import com.zhy.changeskin.SkinManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.common.util.DensityUtil;

public class DateCalendarChooseAnywayDialog extends Dialog {
    public FrameLayout startLayout, endLayout;
    public RecyclerView recyclerView;
    /**
     * Day number, from Tools.getTimeNoeEpochDay, of the initial date; cells below it are greyed
     * and cannot be tapped.
     */
    public long today;
    public CommonRecyclerAdapter adapter;
    /**
     * Selected range as day numbers from the same conversion; while endDay is 0 only the startDay
     * cell is highlighted, otherwise every day from startDay to endDay inclusive is.
     */
    public long startDay, endDay;

    public int selectMode = 0; // 0 = start, 1 = end

    public HttpBaseActivity activity;

    public Date date;
    /**
     * Year that getDaysInMonth uses for February; each month row writes its own year here before
     * counting days, so it reflects the row bound last.
     */
    public int year;
    public List<DateChooseDto> months;//展示月份的数据

    public DateCalendarChooseAnywayDialog(HttpBaseActivity activity) {
        super(activity, R.style.BottomSheetDialog);
        this.activity = activity;
        initViews();

        // Full width (-1 is MATCH_PARENT) and a fixed 550dp height, pinned to the bottom of the
        // screen.
        getWindow().setLayout(-1, DensityUtil.dip2px(550));
        getWindow().setGravity(Gravity.BOTTOM);
    }

    public final void initViews() {
        // 加载布局
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_bible_calendar_choose_anyway, null);
        this.setContentView(view);
        SkinManager.getInstance().injectSkin(view);

        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        view.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setOnTimeClickListener must have been called before this, since listener is
                // dereferenced directly; endDay may still be 0 here.
                listener.onRangeSelected(startDay, endDay);
                dismiss();
            }
        });

        startLayout = view.findViewById(R.id.layout_start);
        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only changes which bound the next day tap writes; the current range is kept.
                selectMode = 0;
                updateTabSelection();
            }
        });
        endLayout = view.findViewById(R.id.layout_end);
        endLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectMode = 1;
                updateTabSelection();
            }
        });
        recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayout layout = view.findViewById(R.id.calendar_container);
        layout.setBackgroundResource(PersonPre.getDark() ? R.drawable.edit_back_dark : R.drawable.edit_back_light);
        view.findViewById(R.id.view_line1).setBackgroundColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.line_dark_f2_4c : R.color.line_dark_f2));
        ((TextView)view.findViewById(R.id.tv_sunday)).setTextColor(ContextCompat.getColor(activity, PersonPre.getDark() ? R.color.bible_color_dark : R.color.bible_color_red));

        // The start tab is shown selected first because selectMode starts at 0.
        updateTabSelection();
    }

    public final void updateTabSelection() {
        startLayout.setSelected(selectMode == 0);
        endLayout.setSelected(selectMode == 1);
    }

    public void setInitialDate(Date date) {
        this.date = date;
        // The initial date is both the earliest selectable day and the default start, so
        // confirming without any tap reports it with endDay 0.
        startDay = today = Tools.getTimeNoeEpochDay(date.getTime());
        buildMonths();

        adapter = new CommonRecyclerAdapter<DateChooseDto>(activity, months, R.layout.fragment_plan_date_recycler) {
            @Override
            public void convert(ViewHolder holder, DateChooseDto dateChooseDto, int position) {
                TextView title = (TextView) holder.getView(R.id.tv_title);
                RecyclerView recyclerData = (RecyclerView) holder.getView(R.id.recycler_data);
                int year = dateChooseDto.getYear();
                int month = dateChooseDto.getMonth();
                // 二月天数按当前展示的年份计算
                DateCalendarChooseAnywayDialog.this.year = year;

                title.setText(activity.getString(R.string.num_of_date, year, month));
                List<DateChooseDto> list = new ArrayList<>();
                Calendar cal = Calendar.getInstance();
                cal.set(year, month - 1, 1, 0, 0); // 设置为1号
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so firstDateOfWeek - 1 cells
                // of the previous month are needed before day 1.
                int firstDateOfWeek = toColumn(cal.get(Calendar.DAY_OF_WEEK));
                if (firstDateOfWeek == 1) {
                    for (int i = 1; i <= getDaysInMonth(month); i++) {
                        DateChooseDto day = new DateChooseDto(i, month, year);
                        list.add(day);
                    }
                } else {
                    //补上一个月
                    int m = month == 1 ? 12 : month - 1;
                    int y = month == 1 ? year - 1 : year;
                    // First padded day, chosen so the padding ends on the previous month's last
                    // day: for a month starting on Wednesday (column 4) after a 30-day month,
                    // startIndex is 30 - 4 + 2 = 28, giving 28, 29, 30 in the three leading cells.
                    int startIndex = getDaysInMonth(month == 1 ? 12 : month - 1) - firstDateOfWeek + 2;
                    for (int i = 0; i < firstDateOfWeek - 1; i++) {
                        DateChooseDto day = new DateChooseDto(startIndex + i, m, y);
                        list.add(day);
                    }
                    //加入当前月
                    for (int i = 1; i <= getDaysInMonth(month); i++) {
                        DateChooseDto day = new DateChooseDto(i, month, year);
                        list.add(day);
                    }
                }
                //补下一个月
                if (list.size() % 7 != 0) {
                    int m = month == 12 ? 1 : month + 1;
                    int y = month == 12 ? year + 1 : year;
                    int len = 7 - list.size() % 7;
                    for (int i = 1; i <= len; i++) {
                        DateChooseDto day = new DateChooseDto(i, m, y);
                        list.add(day);
                    }
                }
                CommonRecyclerAdapter adapter = new CommonRecyclerAdapter<DateChooseDto>(activity, list, R.layout.item_date_grid) {
                    @Override
                    public void convert(ViewHolder holder, DateChooseDto dateChooseDto, int position) {
                        TextView dateText = (TextView) holder.getView(R.id.date_text);
                        ImageView dateStatue = (ImageView) holder.getView(R.id.date_statue);

                        dateText.setText(String.valueOf(dateChooseDto.getDate()));

                        // Padding cells from neighbouring months keep the weekday alignment but
                        // are hidden; INVISIBLE keeps their grid slot, and the early return skips
                        // the click handler.
                        if (month != dateChooseDto.getMonth()) {
                            //不是选择的一个月份
                            holder.itemView.setVisibility(View.INVISIBLE);
                            dateText.setVisibility(View.GONE);
                            dateStatue.setVisibility(View.GONE);
                            return;
                        }
                        // Only year, month and date are overwritten; the time of day stays that of
                        // Calendar.getInstance() before the value is turned into a day number.
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.YEAR, dateChooseDto.getYear());
                        calendar.set(Calendar.MONTH, dateChooseDto.getMonth() - 1); // 注意：Calendar.MONTH 从 0 开始
                        calendar.set(Calendar.DATE, dateChooseDto.getDate());
                        long timeNoeEpochDay = Tools.getTimeNoeEpochDay(calendar.getTime().getTime());
                        dateStatue.setVisibility(View.GONE);
                        // Sunday (DAY_OF_WEEK 1) gets the select colour; the past-day grey below
                        // may override it.
                        if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
                            dateText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.select_dark : R.color.select_light));
                        } else {
                            dateText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.main_text_dark : R.color.main_text_light));
                        }
                        if (endDay == 0) {
                            if (timeNoeEpochDay == startDay) {
                                // 选中了的
                                dateText.setBackgroundResource(PersonPre.getDark() ? R.drawable.date_select_back_only_select_dark : UIUtils.getResId(mContext, "date_select_back_only_select_" + PersonPre.getStyleColor()));
                            } else {
                                dateText.setBackgroundResource(R.color.transparent);
                            }
                        } else {
                            if (timeNoeEpochDay >= startDay && timeNoeEpochDay <= endDay) {
                                dateText.setBackgroundResource(PersonPre.getDark() ? R.drawable.date_select_back_only_select_dark : UIUtils.getResId(mContext, "date_select_back_only_select_" + PersonPre.getStyleColor()));
                            } else {
                                dateText.setBackgroundResource(R.color.transparent);
                            }
                        }
                        // Applied after the weekday colour so past days read grey even on Sunday.
                        if (timeNoeEpochDay < today) {
                            // 不是今天之后的
                            dateText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
                        }
                        dateText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Past days show a tip and leave the selection untouched.
                                if (timeNoeEpochDay < today) {
                                    activity.showTipsId(R.string.before_today_cannot);
                                    return;
                                }
                                // In start mode the tapped day becomes startDay, an end before it
                                // is dropped, and the dialog switches to end mode so the next tap
                                // picks the end.
                                if (selectMode == 0) {
                                    startDay = timeNoeEpochDay;
                                    if (timeNoeEpochDay > endDay) {
                                        endDay = 0;
                                    }
                                    selectMode = 1;
                                    updateTabSelection();
                                } else {
                                    // In end mode a day before startDay clears the end instead of
                                    // moving the start; tapping startDay itself gives a one-day
                                    // range.
                                    if (timeNoeEpochDay < startDay) {
                                        endDay = 0;
                                    } else {
                                        endDay = timeNoeEpochDay;
                                    }
                                }
                                // Rebinding the outer adapter rebuilds every bound month grid, so
                                // highlights in months other than the tapped one update too.
                                DateCalendarChooseAnywayDialog.this.adapter.notifyDataSetChanged();
                            }
                        });
                    }
                };
                recyclerData.setAdapter(adapter);
                // Seven columns, one per weekday, matching the 1..7 column numbering.
                recyclerData.setLayoutManager(new GridLayoutManager(activity, 7));
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
    }

    /**
     * Receives the confirmed start and end day numbers; the end is 0 when none was picked.
     */
    public interface OnTimeClickListener {
        void onRangeSelected(long startDay, long endDay);
    }

    public OnTimeClickListener listener;

    public void setOnTimeClickListener(OnTimeClickListener listener) {
        this.listener = listener;
    }

    /**
     * Gregorian month length. February reads the year field, so the caller must set it first: a
     * year divisible by 100 is leap only if divisible by 400, any other year if divisible by 4.
     * Month 12, passed for January's previous month, gives 31 whatever the year.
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
                }
                return year % 4 == 0 ? 29 : 28;
            default:
                return 30;
        }
    }

    /**
     * Identity mapping; the padding logic needs a result in 1..7, with 1 meaning no leading cells.
     */
    public final int toColumn(int column) {
        return column;// 周日(DAY_OF_WEEK == 1)排在第一列
    }

    /**
     * Needs date set by setInitialDate. Builds twelve consecutive months from the month of date,
     * wrapping into the next year: from November the list runs 11, 12, then 1 to 10 of the next
     * year. As startMonth is at most 12 and i at most 11, m never exceeds 23, so the loop
     * subtracts 12 at most once.
     */
    public final void buildMonths() {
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
    }

}
