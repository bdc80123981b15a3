/*
 * Opens the remark dialog prefilled with the current remark text and recolours its confirm and
 * cancel buttons.
 */
package com.calmenia.biblevip.mine;

import android.content.DialogInterface;
import android.view.View;

import com.calmenia.biblevip.R;

class RemarkDialogClickListener implements View.OnClickListener {
    public PayActivity activity;

    @Override
    public void onClick(View v) {
        activity.remarkDialog.show();
        activity.remarkEdit.setText(activity.remarkValue.getText());
        // The buttons are fetched after show() because AlertDialog.getButton returns null until
        // the dialog has been created.
        activity.remarkDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.bible_color_dark));
        activity.remarkDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.text_gray_light));
    }
}
