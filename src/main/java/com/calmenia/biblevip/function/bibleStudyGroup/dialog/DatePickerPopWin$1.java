/*
 * Year wheel listener: it stores the new year index, rebuilds months and then days, and reports
 * the date to the popup's active listener.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

import com.bruce.pickerview.LoopListener;

class DatePickerPopWin$1 implements LoopListener {

    public DatePickerPopWin picker;

    @Override
    public void onItemSelect(int index) {
        DatePickerPopWin.setYearIndex(picker, index);
        DatePickerPopWin.refreshMonths(picker);
        DatePickerPopWin.refreshDays(picker);
        DatePickerPopWin.firePicked(picker);
    }
}
