/*
 * Dialog button handler that stores the current time in milliseconds as the plan-notice time
 * through PersonPre.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.DialogInterface;

import com.calmenia.biblevip.utils.PersonPre;

class SaveNoticeTimeClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        PersonPre.savePlanNoticeTime(System.currentTimeMillis());
    }
}
