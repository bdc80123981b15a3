/*
 * Builds all of its content in code: a title, a text showing the current speed, and a SeekBar with
 * positions 0 through MAX_POINT, coloured for the dark or light setting read at construction.
 * Every move of the bar refreshes the speed text, but only moves made by the user reach the
 * SpeedChangeListener. setSpeed moves the bar from code and so updates the text without calling
 * the listener. The popup spans the window width, wraps its height, and is focusable and
 * outside-touchable.
 */
package com.calmenia.biblevip.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calmenia.biblevip.utils.NumSetUtils;
import com.calmenia.biblevip.utils.PersonPre;

/**
 * Bottom sheet with a reading-speed slider: points 0..275 (0.25x to 3.0x, see NumSetUtils);
 * every move is reported to the listener.
 */
public class ReadSpeedPopWindows extends PopupWindows {

    public interface SpeedChangeListener {
        void changeSpeed(int speed);
    }

    /**
     * Highest seekbar position; with the minimum at 0 the bar has 276 positions.
     */
    private static final int MAX_POINT = 275;
    private final TextView titleText;
    private final TextView speedText;
    private final SeekBar seekBar;
    private SpeedChangeListener speedChangeListener;

    public ReadSpeedPopWindows(Activity activity) {
        super(activity);
        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels for the screen density, e.g. 32 px at density 2.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
        body.setPadding(pad, pad, pad, pad);
        // Read once, so a theme change shows only in a popup created afterwards.
        boolean dark = PersonPre.getDark();
        body.setBackgroundColor(dark ? Color.parseColor("#222222") : Color.WHITE);
        titleText = new TextView(activity);
        titleText.setTextColor(dark ? Color.parseColor("#CCCCCC") : Color.parseColor("#333333"));
        titleText.setGravity(Gravity.CENTER);
        body.addView(titleText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        speedText = new TextView(activity);
        speedText.setGravity(Gravity.CENTER);
        speedText.setTextColor(dark ? Color.parseColor("#CCCCCC") : Color.parseColor("#333333"));
        body.addView(speedText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        seekBar = new SeekBar(activity);
        seekBar.setMax(MAX_POINT);
        body.addView(seekBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Refreshed on every change, including changes made through setProgress.
                speedText.setText(NumSetUtils.speedText(progress));
                // fromUser is false for the setProgress in setSpeed, so restoring a saved speed is
                // not sent back to the listener.
                if (fromUser && speedChangeListener != null) {
                    speedChangeListener.changeSpeed(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        setContentView(body);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // The transparent drawable lets only the body's own background colour show.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setSpeedChangeListener(SpeedChangeListener speedChangeListener) {
        this.speedChangeListener = speedChangeListener;
    }

    public void setSpeed(int speed) {
        // Out-of-range speeds are clamped, e.g. 300 becomes 275 and -5 becomes 0.
        seekBar.setProgress(Math.max(0, Math.min(MAX_POINT, speed)));
        // Reads the clamped progress back, because setProgress with an unchanged value fires no
        // change callback and the text would otherwise not be set.
        speedText.setText(NumSetUtils.speedText(seekBar.getProgress()));
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }
}
