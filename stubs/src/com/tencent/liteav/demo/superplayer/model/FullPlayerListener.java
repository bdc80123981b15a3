/* Stand-in for the unserved Tencent LiteAV super player kit (demo module): told when the
   full-screen bar shows (with its title views and battery view) and hides. */
package com.tencent.liteav.demo.superplayer.model;

import android.widget.TextView;

import com.tencent.liteav.demo.superplayer.ui.view.BatteryView;

public interface FullPlayerListener {
    void hide();

    void show(TextView chapterTitleView, TextView titleView, BatteryView batteryView);
}
