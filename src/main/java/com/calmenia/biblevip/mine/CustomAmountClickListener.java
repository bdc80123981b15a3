/*
 * Toggles the custom-amount option of a PayActivity on each click and refreshes the pay button's
 * selected state.
 */
package com.calmenia.biblevip.mine;

import android.view.View;

class CustomAmountClickListener implements View.OnClickListener {
    public PayActivity activity;

    @Override
    public void onClick(View v) {
        if (activity.customAmountOption.isSelected()) {
            activity.customAmountOption.setSelected(false);
        } else {
            activity.customAmountOption.setSelected(true);
        }
        // Recomputed after the toggle because isAmountValid returns false whenever the option is
        // unselected.
        activity.payButton.setSelected(activity.isAmountValid(activity.amountEdit.getText().toString()));
    }
}
