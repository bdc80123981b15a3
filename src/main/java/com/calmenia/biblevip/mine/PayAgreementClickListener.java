/*
 * Opens the payment agreement address from BaseApi in PayWebActivity when clicked; the activity
 * field must be set first.
 */
package com.calmenia.biblevip.mine;

import android.view.View;

import com.calmenia.biblevip.home.activity.PayWebActivity;
import com.calmenia.httplib.base.BaseApi;

class PayAgreementClickListener implements View.OnClickListener {
    public PayActivity activity;

    @Override
    public void onClick(View view) {
        PayWebActivity.launch(activity, BaseApi.getPayAgreement());
    }
}
