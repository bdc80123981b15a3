/*
 * Dialog confirm handler that clears the stored dictionary choice and opens resource management so
 * the user can pick or download another.
 */
package com.calmenia.biblevip.home.activity.readmode;

import android.content.DialogInterface;

import com.calmenia.biblevip.mine.resource.ResourceManageActivity;
import com.calmenia.biblevip.utils.PersonPre;

class NReadModeActivity$11 implements DialogInterface.OnClickListener {
    public NReadModeActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clearing the choice first stops later lookups from pointing at the same dictionary.
        PersonPre.saveDictionaryRead("");
        ResourceManageActivity.launch(activity.mContext, false, 2);
    }
}
