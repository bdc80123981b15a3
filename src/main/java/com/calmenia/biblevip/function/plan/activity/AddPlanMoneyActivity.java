/*
 * Screen built from the activity_add_plan_money layout whose clickable views are bound to one
 * handler; of these, the back control closes the screen.
 */
package com.calmenia.biblevip.function.plan.activity;

import android.os.Bundle;
import android.view.View;

import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_add_plan_money)
public class AddPlanMoneyActivity extends BaseBibleActivity {

    /**
     * xUtils routes clicks on each listed view ID to this private method.
     */
    @Event({R.id.activity_back, R.id.for_friend, R.id.buy_message_intel, R.id.buy_message_read, R.id.buy_message_check, R.id.restore_title})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
        }
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        // Only the base-class setup runs here.
        super.initWidget(savedInstanceState);

    }
}
