/*
 * Day wheel listener: it saves the day index and reports the date; the lists are left unchanged.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.dialog;

import com.bruce.pickerview.LoopListener;

class GroupDatePopWin$3 implements LoopListener {

    public GroupDatePopWin picker;

    @Override
    public void onItemSelect(int index) {
        GroupDatePopWin.setDayIndex(picker, index);
        GroupDatePopWin.firePicked(picker);
    }
}
