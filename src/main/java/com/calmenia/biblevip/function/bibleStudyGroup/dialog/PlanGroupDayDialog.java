/*
 * Lets the user pick a start day and an end day of a plan on two wheels, out of dayCount days,
 * where each item is a label that wraps the day number in 第 and 天. setSelectedDays must fill both
 * wheels first, because the adapters hold no list until then. Scrolling one wheel calls
 * updateWheels, which rebuilds the other wheel's list and tries to keep that wheel's previously
 * chosen day. The finish button reads both wheels, turns the labels back into zero-based days and
 * hands them to the DayListener.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.view.PopupWindows;

import java.util.ArrayList;
import java.util.List;

public class PlanGroupDayDialog extends PopupWindows {
    public WheelView startWheel, endWheel;
    /**
     * setSelectedDays and the finish button store zero-based days in startDay and endDay, while
     * the wheel listeners store the one-based number parsed from a label. dayCount is the last day
     * offered.
     */
    public int startDay, endDay, dayCount;
    public ArrayWheelAdapter startAdapter, endAdapter;
    public DayListener dayListener;

    public PlanGroupDayDialog(@NonNull Activity context, int dayCount) {
        super(context);
        this.dayCount = dayCount;
        startAdapter=new ArrayWheelAdapter();
        endAdapter=new ArrayWheelAdapter();
        View view = initPopupWindow(R.layout.dialog_bible_plan_day);
        LinearLayout layout_body=view.findViewById(R.id.layout_body);
        layout_body.setBackgroundResource(PersonPre.getDark() ? R.drawable.top_radius_rect_333_dark : R.drawable.top_radius_rect_light);
        startWheel = view.findViewById(R.id.wheel_start);
        endWheel = view.findViewById(R.id.wheel_end);
        startWheel.setCyclic(false);
        startWheel.setTextSize(18);
        startWheel.setTextColorCenter(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_gray_light : R.color.main_text_light));
        startWheel.setTextColorOut(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_gray_light : R.color.text_gray_light));
        endWheel.setCyclic(false);
        endWheel.setTextSize(18);
        endWheel.setTextColorCenter(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_gray_light : R.color.main_text_light));
        endWheel.setTextColorOut(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_gray_light : R.color.text_gray_light));
        // 滚动监听器
        startWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Stripping 第 and 天 leaves the bare number, e.g. 第12天 gives 12, which must parse
                // as an int.
                String item = startAdapter.getItem(index).replace("第", "").replace("天", "");
                PlanGroupDayDialog.this.startDay = Integer.parseInt(item);
                // Type "1" means the start moved, so only the end wheel is rebuilt, starting from
                // the new startDay.
                updateWheels("1");
            }
        });
        // 滚动监听器
        endWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                String item = endAdapter.getItem(index).replace("第", "").replace("天", "");
                PlanGroupDayDialog.this.endDay = Integer.parseInt(item);
                // Type "2" rebuilds the start wheel around the new end day.
                updateWheels("2");
            }
        });
        TextView tv_cancel=view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView tv_finish=view.findViewById(R.id.tv_finish);
        tv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Labels are one-based, so 1 is subtracted to report the same zero-based days that
                // setSelectedDays accepts. The listener is optional.
                dismiss();
                int startResult = startWheel.getCurrentItem();
                String saveStart = startAdapter.getItem(startResult).replace("第", "").replace("天", "");
                PlanGroupDayDialog.this.startDay = Integer.parseInt(saveStart)-1;

                int endResult = endWheel.getCurrentItem();
                String endStart = endAdapter.getItem(endResult).replace("第", "").replace("天", "");
                PlanGroupDayDialog.this.endDay = Integer.parseInt(endStart)-1;
                if (dayListener != null) {
                    dayListener.onDaySelected(startDay, endDay);
                }
            }
        });
        tv_finish.setBackground(ContextCompat.getDrawable(context, PersonPre.getDark() ? R.drawable.circle_button_empty_dark : R.drawable.circle_button_empty_red_red));
        tv_finish.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.bible_color_dark : R.color.main_text_light));
        tv_cancel.setBackground(ContextCompat.getDrawable(context, PersonPre.getDark() ? R.drawable.circle_button_empty_line : R.drawable.circle_button_empty_line));
        tv_cancel.setTextColor(ContextCompat.getColor(context, PersonPre.getDark() ? R.color.text_not_light : R.color.text_color_not_import));
    }

    /**
     * Both current positions are read before any list is replaced, so that the old selection can
     * be found again in the new list. Type "1" rebuilds the end wheel from startDay, and any other
     * value rebuilds the start wheel from endDay.
     */
    public final void updateWheels(String type) {
        int startResult = startWheel.getCurrentItem();
        int endResult = endWheel.getCurrentItem();
        if("1".equals(type)){
            int end;
            // With 30 or more days the end list spans at most 30 days from startDay; otherwise it
            // runs to the last day. For dayCount 40 and startDay 5, end is 35, giving 第5天 to 第34天.
            // For startDay 15, 45 reaches 40, so end is 41, giving 第15天 to 第40天.
            if (dayCount >= 30) {
                end = startDay + 30;
                if (end >= dayCount) {
                    end = dayCount + 1;
                }
            } else {
                end = dayCount + 1;
            }
            String endStart = endAdapter.getItem(endResult).replace("第", "").replace("天", "");
            int endDay1 = Integer.parseInt(endStart);
            List<String> endList = new ArrayList<>();
            int count = 0;
            // count ends as the index of the old end day in the new list. An old end of 20 with
            // start 5 counts days 5 to 19, so index 15 is 第20天. If the old end lies before
            // startDay, count stays 0, and Math.min keeps the index in range when the old end lies
            // past the list.
            for (int i = startDay; i < end; i++) {
                endList.add("第" + i + "天");
                if (i < endDay1) {
                    count++;
                }
            }
            endAdapter.setItems(endList);
            endWheel.setAdapter(endAdapter);
            endWheel.setCurrentItem(Math.min(count, endList.size() - 1));
        }else {
            int start;
            // The start list begins at most 29 days before endDay and never below day 1, then runs
            // to dayCount. For example, endDay 40 starts the list at 第11天.
            if (endDay - 29 > 1) {
                start = endDay - 29;
            } else {
                start = 1;
            }
            List<String> startList = new ArrayList<>();
            int count = 0;
            String startStart = startAdapter.getItem(startResult).replace("第", "").replace("天", "");
            int startDay1 = Integer.parseInt(startStart);
            // count is the index of the old start day in the new list: an old start of 15 in a
            // list beginning at 第11天 gives 4. An old start below the first item gives 0.
            for (int i = start; i <= dayCount; i++) {
                startList.add("第" + i + "天");
                if (i < startDay1) {
                    count++;
                }
            }
            startAdapter.setItems(startList);
            startWheel.setAdapter(startAdapter);
            startWheel.setCurrentItem(count);
        }
    }

    public void setDayListener(DayListener dayListener) {
        this.dayListener = dayListener;
    }

    /**
     * Takes zero-based days and shows them one-based. The start list runs from the chosen start to
     * dayCount, with index 0 selected. The end list runs from the start to the chosen end, so
     * index endDay - startDay is its last item. For example, 2 and 9 give 第3天 to 第10天 on the end
     * wheel, selected at index 7.
     */
    public void setSelectedDays(int startDay, int endDay) {
        this.startDay=startDay;
        this.endDay=endDay;
        int showStartDay=startDay+1;
        int showEndDay=endDay+1;
        List<String> startList = new ArrayList<>();
        for (int i = showStartDay; i <= dayCount; i++) {
            startList.add("第" + i + "天");
        }
        List<String> endList = new ArrayList<>();
        for (int i = showStartDay; i <showEndDay+1; i++) {
            endList.add("第" + i + "天");
        }
        startAdapter.setItems(startList);
        startWheel.setAdapter(startAdapter);
        startWheel.setCurrentItem(0);
        endAdapter.setItems(endList);
        endWheel.setAdapter(endAdapter);
        endWheel.setCurrentItem(this.endDay - this.startDay);
    }

    /**
     * Serves a plain string list to a wheel. getItemsCount() returns its size, and both methods
     * read items, which is null until setItems.
     */
    public class ArrayWheelAdapter implements WheelAdapter<String> {
        public List<String> items;

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        public String getItem(int index) {
            return items.get(index);
        }

        public void setItems(List<String> items) {
            this.items = items;
        }

    }

    /**
     * 计划天数监听
     */
    public interface DayListener {
        /**
         * 天数返回
         *
         * @param startDay 开始天数
         * @param endDay   结束天数
         */
        void onDaySelected(int startDay, int endDay);
    }
}
