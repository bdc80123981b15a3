/*
 * Month wheel listener: it saves the month index, rebuilds the day list for that month, and
 * reports the date.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

import com.bruce.pickerview.LoopListener;

class GroupDatePopWin$2 implements LoopListener {

    public GroupDatePopWin picker;

    @Override
    public void onItemSelect(int index) {
        GroupDatePopWin.setMonthIndex(picker, index);
        GroupDatePopWin.refreshDays(picker);
        GroupDatePopWin.firePicked(picker);
    }
}
