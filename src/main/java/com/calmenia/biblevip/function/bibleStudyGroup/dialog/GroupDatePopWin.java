/*
 * Popup date picker for groups, with month and day wheels tied to a year offset from startYear.
 * The wheel listeners set yearIndex, monthIndex or dayIndex through the static helpers.
 * updateMonths and updateDays then rebuild the label lists, and notifyDatePicked reads the
 * selected labels and builds a date string. Only confirm copies pickedListener into
 * activeListener, so callbacks stay silent until then; cancel or a background tap just animates
 * the popup out.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bruce.pickerview.LoopView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class GroupDatePopWin extends PopupWindow implements View.OnClickListener {
    /**
     * Zero-padded labels; notifyDatePicked parses the selected ones back into integers.
     */
    public List<String> months;
    public List<String> days;

    public int startYear;
    public int endYear;
    /**
     * Zero-based month as Calendar uses it; the first day label in that month is startDay + 1.
     */
    public int startMonth;
    public int startDay;

    /**
     * Offsets: the year is startYear + yearIndex, and in the start year, month index 0 stands for
     * startMonth.
     */
    public int yearIndex;
    public int monthIndex;
    public int dayIndex;

    public View contentView;
    public View backgroundView;
    public TextView cancelView;
    public TextView confirmView;

    public LoopView monthLoopView;
    public LoopView dayLoopView;

    public OnDatePickedListener pickedListener;
    /**
     * Stays null until confirm, so earlier wheel changes report nothing.
     */
    public OnDatePickedListener activeListener;

    public static int setYearIndex(GroupDatePopWin win, int index) {
        win.yearIndex = index;
        return index;
    }

    public static void refreshMonths(GroupDatePopWin win) {
        win.updateMonths();
    }

    public static void refreshDays(GroupDatePopWin win) {
        win.updateDays();
    }

    public static void firePicked(GroupDatePopWin win) {
        win.notifyDatePicked();
    }

    public static int setMonthIndex(GroupDatePopWin win, int index) {
        win.monthIndex = index;
        return index;
    }

    public static int setDayIndex(GroupDatePopWin win, int index) {
        win.dayIndex = index;
        return index;
    }

    /**
     * Moves the content down by its full height in 400 ms and dismisses only in onAnimationEnd.
     */
    public void animateDismiss() {
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        anim.setDuration(400);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        contentView.startAnimation(anim);
    }

    public String twoDigits(int number) {
        // Pads single digits: 5 gives "05", and 11 stays "11".
        return number < 10 ? "0" + number : String.valueOf(number);
    }

    public final void updateDays() {
        Calendar calendar = Calendar.getInstance();

        calendar.clear();
        days = new ArrayList<>();

        calendar.set(Calendar.YEAR, startYear + yearIndex);
        // The start year (unless it is also the end year) offsets the month by startMonth; e.g.
        // startMonth 8 and monthIndex 1 give Calendar month 9.
        calendar.set(Calendar.MONTH, startYear + yearIndex == this.startYear && startYear + yearIndex != endYear ? startMonth + monthIndex : monthIndex);
        // Length of that month; e.g. a 30-day month yields 30.
        int maxDate = calendar.getActualMaximum(Calendar.DATE);

        // In the first month of the start year the days begin at the start day
        if (startYear + yearIndex == this.startYear && this.startMonth + monthIndex == startMonth) {
            // With startDay 9 in a 31-day month, this lists "10" to "31", which is 22 entries.
            for (int dayOfMonth = startDay; dayOfMonth < maxDate; ++dayOfMonth) {
                days.add(twoDigits(dayOfMonth + 1));
            }
        } else {
            for (int dayOfMonth = 0; dayOfMonth < maxDate; ++dayOfMonth) {
                days.add(twoDigits(dayOfMonth + 1));
            }
        }
        dayLoopView.setArrayList((ArrayList<String>) days);
        // Clamped to the new list before any shift, so a move from a 31-day to a 30-day month
        // turns index 30 into 29.
        dayIndex = Math.min(dayIndex, days.size() - 1);

        if (startYear + yearIndex == this.startYear && startMonth + monthIndex == this.startMonth) {
            // In the start month, only the wheel position is shifted by startDay while dayIndex
            // keeps its clamped value; e.g. dayIndex 10 with startDay 4 sets position 6.
            dayLoopView.setInitPosition(dayIndex - startDay);
        } else {
            dayLoopView.setInitPosition(dayIndex);
        }
    }

    public final void updateMonths() {
        Calendar calendar = Calendar.getInstance();
        // The end year lists months only up to the device's current month.
        int currentMonth = calendar.get(Calendar.MONTH);
        months = new ArrayList<>();

        if (this.startYear + yearIndex == this.endYear) {
            for (int month = 0; month <= currentMonth; ++month) {
                months.add(twoDigits(month + 1));
            }
        } else if (this.startYear + yearIndex == this.startYear) {
            for (int month = startMonth; month < 12; ++month) {
                months.add(twoDigits(month + 1));
            }
        } else {
            for (int month = 0; month < 12; ++month) {
                months.add(twoDigits(month + 1));
            }
        }
        monthLoopView.setArrayList((ArrayList<String>) months);
        // Pulls the month index into range when the list shrinks, e.g. from 11 to 4 for a
        // five-month end year.
        monthIndex = Math.min(monthIndex, months.size() - 1);
        monthLoopView.setInitPosition(monthIndex);
    }

    public final void notifyDatePicked() {
        if (activeListener != null) {
            int year = this.startYear + yearIndex;
            // Numbers are parsed from the labels, so the start offsets are already included; e.g.
            // 2023, "11" and "05" give "2023-11-05".
            int month = Integer.parseInt(months.get(monthIndex));
            int day = Integer.parseInt(days.get(dayIndex));
            StringBuffer sb = new StringBuffer();
            sb.append(String.valueOf(year))
                    .append("-").append(twoDigits(month))
                    .append("-").append(twoDigits(day));
            activeListener.onDatePicked(year, month, day, sb.toString());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backgroundView || v == cancelView) {
            animateDismiss();
        } else if (v == confirmView) {
            // Confirm enables delivery and then reports the current selection.
            activeListener = pickedListener;
            notifyDatePicked();
            animateDismiss();
        }
    }

    public interface OnDatePickedListener {
        void onDatePicked(int year, int month, int day, String TimeStr);
    }

    /**
     * Has no fields or methods; creating one does nothing.
     */
    public static class Builder {

        public Builder() {
        }
    }

}
