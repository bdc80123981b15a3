/*
 * Year wheel listener: it saves the year index, rebuilds months and then days in that order, and
 * reports the resulting date.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

import com.bruce.pickerview.LoopListener;

class GroupDatePopWin$1 implements LoopListener {

    public GroupDatePopWin picker;

    @Override
    public void onItemSelect(int index) {
        GroupDatePopWin.setYearIndex(picker, index);
        GroupDatePopWin.refreshMonths(picker);
        GroupDatePopWin.refreshDays(picker);
        GroupDatePopWin.firePicked(picker);
    }
}
