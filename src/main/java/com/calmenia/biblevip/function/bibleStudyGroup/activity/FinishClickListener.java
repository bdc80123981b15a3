/*
 * Dialog button handler that ends the group screen with result code 2022. Its activity field must
 * be set before a click.
 */
package com.calmenia.biblevip.function.bibleStudyGroup.activity;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
    public BibleStudyGroupActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.setResult(2022);
        activity.finish();
    }
}
