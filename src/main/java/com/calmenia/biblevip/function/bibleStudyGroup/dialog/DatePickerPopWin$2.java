/*
 * Month wheel listener: it stores the month index, rebuilds the day list for that month, and
 * reports the current date.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

import com.bruce.pickerview.LoopListener;

class DatePickerPopWin$2 implements LoopListener {

    public DatePickerPopWin picker;

    @Override
    public void onItemSelect(int index) {
        DatePickerPopWin.setMonthIndex(picker, index);
        DatePickerPopWin.refreshDays(picker);
        DatePickerPopWin.firePicked(picker);
    }
}
