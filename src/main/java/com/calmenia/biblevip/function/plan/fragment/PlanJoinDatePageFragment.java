/*
 * Shows one month as a Monday-first grid of day cells and lets the user pick a plan start date
 * from it. initWidget picks the month from the arguments, creates the adapter, then populateDates
 * fills whole weeks, padding with days from the adjacent months. Each cell's color and background
 * are decided at bind time from the host JoinPlanStartActivity's set of allowed date keys and its
 * selected key. A click accepts a day only if it is not in the past and is in the allowed set.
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
import com.calmenia.biblevip.function.plan.activity.JoinPlanStartActivity;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.DateChooseDto;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 日期内容选择Fragment页面
 *
 */
@ContentView(R.layout.fragment_plan_date)
public class PlanJoinDatePageFragment extends BaseFragment {

    @ViewInject(R.id.date_grid)
    private GridView dateGrid;

    private DateGridAdapter dateAdapter;

    //当前月份
    private  int month;
    /**
     * year is the shown year and month its 1-based month (January is 1); both are set once in
     * initWidget.
     */
    private int year;

    /**
     * Both the adapter and the click handler call this without a null check, so the fragment
     * expects to be hosted by JoinPlanStartActivity.
     */
    private JoinPlanStartActivity joinActivity;

    //根据月份个数获取当前月份天数
    private int getDaysInMonth(int month){
        // February reads the field year, which fits every caller: February is only needed as the
        // shown month or as the month before March, in the same year.
        switch (month) {
            case 1: case 3: case 5:
            case 7: case 8: case 10: case 12:
                return 31;
            case 4: case 6: case 9: case 11:
                return 30;
            case 2:
                // Century years are leap only when divisible by 400, other years when divisible by
                // 4.
                return (year % 100 == 0) ? (year % 400 == 0 ? 29 : 28) :
                        (year % 4 == 0 ? 29: 28);
            default:
                return 30;
        }
    }

    //单独刷新
    public void refreshDateGrid(){
        // Only re-binds the existing cells so they re-read the host's allowed dates and selected
        // date; the list of days is not rebuilt.
        dateAdapter.notifyDataSetChanged();
    }

    //初始化日期列表，前后用相邻月份的日期补齐整周
    private void populateDates() {
        List<DateChooseDto> list = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        cal.set (year, month - 1, 1 );
        // Column 1 means the 1st is a Monday and needs no leading padding; column 7 means Sunday
        // and needs six.
        int startDay = toColumnIndex ( cal.get (Calendar. DAY_OF_WEEK));
        if (startDay == 1) {
            for ( int i = 1; i <= getDaysInMonth(month); i++) {
                list.add( new DateChooseDto(i,month,year));
            }
        } else {
            // Leading padding takes the last startDay - 1 days of the previous month, wrapping
            // January back to December. Example: the 1st is a Wednesday (startDay 3) after a
            // 31-day month, so j = 31 - 3 + 2 = 30 and cells 30 and 31 come first.
            int preMonth = month;
            int preYear = year;
            int j = 0;
            if (month == 1){
                preMonth = 12;
                preYear --;
                j = getDaysInMonth(preMonth)-startDay+2;
            }else{
                preMonth --;
                j = getDaysInMonth(preMonth)-startDay+2;
            }
            for (int k = 0; k < startDay-1;k++){
                list.add(new DateChooseDto(k+j,preMonth,preYear));
            }
            for ( int i = 1; i <= getDaysInMonth(month); i++) {
                list.add( new DateChooseDto(i,month,year));
            }
        }
        int nextMonth = month;
        int nextYear = year;
        // Trailing padding completes the last row with days 1, 2, ... of the next month. Example:
        // 2 leading days plus 30 days give 32 cells, 32 % 7 = 4, so num = 3 and five full rows
        // result.
        if (list.size()%7 != 0){
            if (month == 12){
                nextMonth = 1;
                nextYear ++;
            }else{
                nextMonth ++;
            }
            int num = 7-list.size()%7;
            for (int i = 1;i<=num;i++){
                list.add(new DateChooseDto(i,nextMonth,nextYear));
            }
        }
        // Needs dateAdapter to exist, which is why initWidget creates it before calling this
        // method.
        dateAdapter.setList(list);
    }

    @Override
    public void initWidget(View root) {
        super.initWidget(root);
        if (getHostActivity() instanceof JoinPlanStartActivity)
            joinActivity = (JoinPlanStartActivity) getHostActivity();

        if (getArguments() != null){
            // 0, which is also what getInt returns for a missing key, shows the current month; any
            // other value shows the next month, rolling December over to January of the next year.
            int set = getArguments().getInt("BIBLE_VIPplan_set_year");
            Calendar cal = Calendar.getInstance();
            if (set == 0){
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH)+1;
            }else{
                int tmpMonth = cal.get(Calendar.MONTH)+1;
                if (tmpMonth==12){
                    month = 1;
                    year = cal.get(Calendar.YEAR)+1;
                }else{
                    month = tmpMonth+1;
                    year = cal.get(Calendar.YEAR);
                }
            }
        }

        dateAdapter = new DateGridAdapter();
        dateGrid.setAdapter(dateAdapter);

        populateDates();

        dateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The Calendar keeps the current time of day, so any earlier day compares as past
                // and is refused.
                Calendar calendar = Calendar.getInstance();
                DateChooseDto dateChooseDto = dateAdapter.getValue(position);
                calendar.set(dateChooseDto.getYear(),dateChooseDto.getMonth()-1,dateChooseDto.getDate());
                long time = calendar.getTimeInMillis();
                long now = System.currentTimeMillis();
                if (now > time) {
                    showTips(R.string.plan_start_date_must_large_than_now);
                } else if(!joinActivity.getDates().contains(
                        dateChooseDto.getYear()+"_"+
                                dateChooseDto.getMonth()+"_"+dateChooseDto.getDate())){
                    // The key is year, 1-based month and day joined by underscores with no zero
                    // padding, the same format used in getView.
                    showTips(R.string.plan_start_must_in_30);
                } else {
                    joinActivity.selectDate(dateChooseDto.getYear()+"_"+
                            dateChooseDto.getMonth()+"_"+dateChooseDto.getDate());
                }
            }
        });
    }

    //每天的ui绑定
    public class DateGridAdapter extends BaseListAdapter<DateChooseDto>{
        LayoutInflater inflater;

        public DateGridAdapter () {
            mContext = getContext();
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new cell is inflated and tagged with its ViewHolder once; recycled cells reuse the
            // tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_date_grid, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DateChooseDto date = mDataList.get(position);
            holder.dayText.setText(String.valueOf(mDataList.get(position).getDate()));
            // Allowed days get the main text color and all others gray, with the dark or light
            // variant read at each bind.
            if(joinActivity.getDates().contains(
                    date.getYear()+"_"+
                            date.getMonth()+"_"+date.getDate())){
                holder.dayText.setTextColor(ContextCompat.getColor(mContext, PersonPre.getDark()
                        ? R.color.main_text_dark : R.color.main_text_light));
            }else{
                holder.dayText.setTextColor(ContextCompat.getColor(mContext,PersonPre.getDark()
                        ? R.color.text_gray_dark : R.color.text_gray_light));
            }
            // Every non-selected cell is reset to transparent, which also clears a highlight left
            // on a recycled view.
            if (joinActivity.getSelectedDate().equals(
                    mDataList.get(position).getYear()+"_"+
                    mDataList.get(position).getMonth()+"_"+mDataList.get(position).getDate()))
                holder.dayText.setBackgroundResource(PersonPre.getDark() ?
                        R.drawable.date_select_back_only_dark : R.drawable.date_select_back_only_red);
            else
                holder.dayText.setBackgroundResource(R.color.transparent);
            return convertView;
        }

        public class ViewHolder {
            @ViewInject(R.id.date_text)
            TextView dayText;

            public ViewHolder(View itemView) {
                x.view().inject(this,itemView);
            }
        }
    }

    /**
     * 将Calendar表示的星期转换成GridView的列序号，其中Calendar的星期日转换成一周的末尾即7，其余减一
     */
    public int toColumnIndex(int calendarDayOfWeek) {
        // Example: Calendar.MONDAY (2) gives column 1 and Calendar.SATURDAY (7) gives column 6.
        if(calendarDayOfWeek == Calendar.SUNDAY){
            return 7;
        }else {
            return calendarDayOfWeek - 1;
        }
    }
}
