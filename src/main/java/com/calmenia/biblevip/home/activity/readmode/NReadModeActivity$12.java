/*
 * Dialog confirm handler that opens resource management through the activity's context, without
 * changing any stored preference.
 */
package com.calmenia.biblevip.home.activity.readmode;

import android.content.DialogInterface;

import com.calmenia.biblevip.mine.resource.ResourceManageActivity;

class NReadModeActivity$12 implements DialogInterface.OnClickListener {
    public NReadModeActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ResourceManageActivity.launch(activity.mContext, false, 2);
    }
}
