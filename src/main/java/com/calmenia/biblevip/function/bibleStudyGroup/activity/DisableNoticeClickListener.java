/*
 * Dialog button handler that turns off the plan-notice setting through PersonPre, whichever button
 * fires it.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.DialogInterface;

import com.calmenia.biblevip.utils.PersonPre;

class DisableNoticeClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        PersonPre.savePlanNoticeEnable(false);
    }
}
