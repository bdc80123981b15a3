/*
 * Shows one month of a study group's calendar as a seven-column grid. The constructor takes year
 * and month from the month-list entry at selectedIndex, and initWidget attaches the adapter and
 * requests that month's records for groupId. On success the records are kept in calendarList and
 * passed to the host activity. buildDateList then fills the grid with the month's days, padded
 * with neighbouring months' days to whole weeks. Each cell is styled from those records through
 * getDayType, and tapping a cell moves the highlight to it.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.fragment;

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
import com.calmenia.biblevip.function.bibleStudyGroup.activity.BibleStudyGroupCalendarActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.Tools;
import com.calmenia.biblevip.utils.UIUtils;
import com.calmenia.httplib.base.BaseHttpCallBack;
import com.calmenia.httplib.dto.BileStudyCalendarDto;
import com.calmenia.httplib.dto.DateChooseDto;
import com.calmenia.httplib.resp.BileStudyCalendarResponse;
import com.calmenia.httplib.utils.UserHttpHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_plan_date)
public class BibleStudyDateFragment extends BaseFragment {

    /**
     * month runs 1 to 12. selectedIndex is this page's position in the month list and is passed
     * back to the host activity.
     */
    public int year, month, selectedIndex;
    @ViewInject(R.id.date_grid)
    public GridView dateGrid;
    /**
     * todayEpochDay starts as today's epoch day but is replaced by any tapped day, so it marks the
     * highlighted cell.
     */
    public long todayEpochDay,groupId;
    public DateGridAdapter adapter;
    /**
     * Null until loadCalendar succeeds. buildDateList runs only after it is assigned, and
     * getDayType relies on that.
     */
    public List<BileStudyCalendarDto> calendarList;

    /**
     * Android recreates fragments through this constructor, which leaves groupId, year and month
     * at 0.
     */
    public BibleStudyDateFragment() {
    }

    /**
     * monthChooseDtoList must hold an entry at selectedIndex.
     */
    public BibleStudyDateFragment(long groupId,int  selectedIndex,List<DateChooseDto> monthChooseDtoList) {
       this.groupId=groupId;
        this.selectedIndex = selectedIndex;
        this.year = monthChooseDtoList.get(selectedIndex).getYear();
        this.month = monthChooseDtoList.get(selectedIndex).getMonth();
    }

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        todayEpochDay = Tools.getNoeEpochDay();
        adapter = new DateGridAdapter();
        dateGrid.setAdapter(adapter);
        // Item clicks do nothing here; taps are handled on each cell's date text in getView.
        dateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        loadCalendar();
    }

    /**
     * 该月天数
     */
    public final int daysInMonth(int month) {
        // Uses the year field for February: a year divisible by 100 is a leap year only when
        // divisible by 400, and any other year only when divisible by 4. A month outside 1 to 12
        // falls through to 30.
        switch (month) {
            case 3:
            case 5:
            case 10:
            case 12:
                return 31;
            case 1:
            case 7:
            case 8:
                return 31;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            case 2:
                if (year % 100 == 0) {
                    return (year % 400 == 0) ? 29 : 28;
                } else {
                    return (year % 4 == 0) ? 29 : 28;
                }
        }
        return 30;
    }

    /**
     * 填充日期表
     */
    public final void buildDateList() {
        List<DateChooseDto> dateList = new ArrayList<DateChooseDto>();
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1, 0, 0);//在此处更改月份，5=六月，因为月份是从0开始的，0=1月
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);//每月1号是星期几
        int markWeek = toWeekIndex(weekDay);//转换为和日历匹配的星期索引
        int x = ((markWeek == 1) ? 0 : (markWeek - 1));//需要补充的上月日期
        // markWeek 1 is Sunday, the grid's first column, so no leading days are needed. Otherwise
        // markWeek - 1 days of the previous month fill the first row, taken from December of the
        // prior year when month is January.
        if (markWeek == 1) {
            for (int i = 1; i <= daysInMonth(month); i++) {
                dateList.add(new DateChooseDto(i, month, year));
            }
        } else {
            int otherMonth = (month == 1 ? 12 : month - 1);
            int otherYear = month == 1 ? year - 1 : year;
            int start = daysInMonth(month == 1 ? 12 : month - 1);
            // The first padding day is the previous month's length minus markWeek plus 2. For
            // example, a month starting on Wednesday (4) after a 30-day month gets 28, 29 and 30.
            start = start - markWeek + 2;
            for (int i = 0; i < x; i++) {
                dateList.add(new DateChooseDto(start + i, otherMonth, otherYear));
            }
            for (int i = 1; i <= daysInMonth(month); i++) {
                dateList.add(new DateChooseDto(i, month, year));
            }
        }
        // Pads the last row with the next month's first days. For example, 3 leading days plus 31
        // gives 34 cells, so 1 day is added to make 35.
        if (dateList.size() % 7 != 0) {
            int otherMonth = (month == 12 ? 1 : month + 1);
            int otherYear = month == 12 ? year + 1 : year;
            int y = 7 - (dateList.size() % 7);
            for (int i = 1; i <= y; i++) {
                dateList.add(new DateChooseDto(i, otherMonth, otherYear));
            }
        }
        adapter.setList(dateList);
    }

    public class DateGridAdapter extends BaseListAdapter<DateChooseDto> {
        public LayoutInflater inflater;

        DateGridAdapter() {
            super();
            mContext = getContext();
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the icon and background are reset below before this day's own
            // state is applied.
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_date_grid, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final DateChooseDto item = mDataList.get(position);
            holder.dateText.setText(String.valueOf(item.getDate()));
            // Only year, month and day are set, so the time of day stays the current one when the
            // millis go to Tools.getTimeNoeEpochDay.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, item.getYear());
            calendar.set(Calendar.MONTH, item.getMonth() - 1);
            calendar.set(Calendar.DAY_OF_MONTH, item.getDate());
            long epochDay = Tools.getTimeNoeEpochDay(calendar.getTime().getTime());
            // DAY_OF_WEEK 1 is Sunday, which gets the accent colour.
            if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
                holder.dateText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.select_dark : R.color.select_light));
            } else {
                holder.dateText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark() ? R.color.text_gray_dark : R.color.text_gray_light));
            }
            holder.statusIcon.setVisibility(View.GONE);
            holder.dateText.setBackgroundResource(R.color.transparent);
            // A tap only replaces todayEpochDay and redraws the whole grid, which moves the
            // highlight to this day.
            holder.dateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    todayEpochDay = epochDay;
                    notifyDataSetChanged();
                }
            });
            if (epochDay == todayEpochDay) {
                // In light mode the drawable is looked up by a name built from the user's style
                // colour.
                holder.dateText.setBackgroundResource(PersonPre.getDark() ? R.drawable.circle_button_empty_dark : UIUtils.getResId(mContext, "circle_button_empty_" + PersonPre.getStyleColor()));
            }
            // Days of type 1 and 2 get a filled background, in its selected form when highlighted,
            // and type 2 also shows the status icon. Type 0 days keep only the ring set above.
            switch (getDayType(epochDay)) {
                case 1:
                    holder.statusIcon.setVisibility(View.GONE);
                    if (epochDay == todayEpochDay) {
                        holder.dateText.setBackgroundResource(PersonPre.getDark() ? R.drawable.date_select_back_only_select_33_dark : UIUtils.getResId(mContext, "date_select_back_only_select_" + PersonPre.getStyleColor()));
                    } else {
                        holder.dateText.setBackgroundResource(PersonPre.getDark() ? R.drawable.date_select_back_only_33white : UIUtils.getResId(mContext, "date_select_back_only_" + PersonPre.getStyleColor()));
                    }
                    break;
                case 2:
                    if (epochDay == todayEpochDay) {
                        holder.dateText.setBackgroundResource(PersonPre.getDark() ? R.drawable.date_select_back_only_select_33_dark : UIUtils.getResId(mContext, "date_select_back_only_select_" + PersonPre.getStyleColor()));
                    } else {
                        holder.dateText.setBackgroundResource(PersonPre.getDark() ? R.drawable.date_select_back_only_33white : UIUtils.getResId(mContext, "date_select_back_only_" + PersonPre.getStyleColor()));
                    }
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.statusIcon.setImageResource(PersonPre.getDark() ? R.drawable.plan_sup_lost_back_dark : R.drawable.plan_sup_lost_back_light);
                    break;
            }
            return convertView;
        }

        /**
         * Fields are bound by id through xUtils view injection.
         */
        public class ViewHolder {
            @ViewInject(R.id.date_text)
            public TextView dateText;
            @ViewInject(R.id.date_statue)
            public ImageView statusIcon;

            public ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }
    }

    /**
     * Returns Calendar's DAY_OF_WEEK unchanged, so Sunday (1) is the first grid column.
     */
    public final int toWeekIndex(int weekDay) {
        return weekDay;
    }


    /**
     * The host must be a BibleStudyGroupCalendarActivity, since the success handler casts to it.
     * The records are handed to the activity before the grid is built.
     */
    public final void loadCalendar(){
        UserHttpHelper.getInstace(getContext()).getBibleStudyCalendar(PersonPre.getUserID(),PersonPre.getUserToken(),groupId,year,month
                , new BaseHttpCallBack<BileStudyCalendarResponse>(BileStudyCalendarResponse.class,getContext()){
                    @Override
                    public void onStarted() {
                        // Turns off the callback's progress flag before the base start handling
                        // runs.
                        setShowProgress(false);
                        super.onStarted();
                    }
                    @Override
                    public void onResultSuccess(Object t, BileStudyCalendarResponse response) {
                        calendarList=response.getData();
                        ((BibleStudyGroupCalendarActivity)BibleStudyDateFragment.this.getHostActivity()).setMonthIdeas(selectedIndex,calendarList);
                        buildDateList();
                    }
        });

    }

    /**
     * Returns 1 for a record on that day with ctype 0, 2 for one with ctype 1, and 0 when no
     * record for the day has either. A matching record with any other ctype is skipped and the
     * scan goes on. calendarList must already be loaded.
     */
    public final int getDayType(long epochDay) {
        for (BileStudyCalendarDto dto : calendarList) {
            if (epochDay == dto.getEpochDay()) {
                if (dto.getCtype()==0) return 1;
                if (dto.getCtype()==1) return 2;
            }
        }
        return 0;
    }
}
