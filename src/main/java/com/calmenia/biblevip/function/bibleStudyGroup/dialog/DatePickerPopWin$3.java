/*
 * Day wheel listener: it stores the day index and reports the date, and needs no list rebuild.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

import com.bruce.pickerview.LoopListener;

class DatePickerPopWin$3 implements LoopListener {

    public DatePickerPopWin picker;

    @Override
    public void onItemSelect(int index) {
        DatePickerPopWin.setDayIndex(picker, index);
        DatePickerPopWin.firePicked(picker);
    }
}
