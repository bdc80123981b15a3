/*
 * Relays the widget's previous and next broadcasts to PlanWordWidget. Each of the two actions is
 * re-sent as an explicit broadcast addressed to that class, with the same action. A null intent,
 * an empty action or any other action is ignored.
 */
package com.calmenia.biblevip.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.calmenia.biblevip.home.widget.PlanWordWidget;

public class WidgetBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(this.toString(), "onReceive: "+intent );
        if(intent==null||TextUtils.isEmpty(intent.getAction())){
            return;
        }
        Intent intentUpdate = new Intent();
        switch (intent.getAction()){
            case "plan_widget_last":
                intentUpdate.setClass(context, PlanWordWidget.class);
                intentUpdate.setAction("plan_widget_last");
                context.sendBroadcast(intentUpdate);
                break;
            case "plan_widget_next":
                intentUpdate.setClass(context, PlanWordWidget.class);
                intentUpdate.setAction("plan_widget_next");
                context.sendBroadcast(intentUpdate);
                break;
        }
    }
}
