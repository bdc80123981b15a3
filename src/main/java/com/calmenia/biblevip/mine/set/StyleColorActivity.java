/*
 * Settings screen for the reading theme, offering a row of accent colours and a choice between
 * following the system, forced night and forced day. Every choice is written to PersonPre flags
 * (the dark flag, the follow-system flag and the stored accent) and then passed to SkinManager,
 * which switches the skin by name. After a mode change the code sets the status bar mode, updates
 * the floating voice window, asks a running MainActivity to refresh its home fragment, and posts a
 * "color" MessageEvent on the default EventBus for other screens. initWidget rebuilds the
 * selection and visibility state from those same flags when the screen opens.
 */
package com.calmenia.biblevip.mine.set;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yhao.floatwindow.FloatWindow;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.base.BaseBibleActivity;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.FirebaseUtils;
import com.calmenia.biblevip.utils.ImmerseModeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.UIUtils;
import com.zhy.changeskin.SkinManager;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_style_color)
public class StyleColorActivity extends BaseBibleActivity {

    @ViewInject(R.id.night_mode_set)
    public TextView switchDarkModelText;
    /**
     * Holds the accent colour buttons and is hidden whenever night mode is in effect, with
     * viewTips shown in its place, since applyColor ignores taps while the dark flag is set.
     */
    @ViewInject(R.id.color_container)
    public LinearLayout colorContainer;
    /**
     * Made visible only from Android 9 (API 28) in initWidget; otherwise it stays as the layout
     * defines it.
     */
    @ViewInject(R.id.dark_mode_follow_container)
    public FrameLayout darkModeFollowLayout;
    @ViewInject(R.id.night_mode_follow)
    public ImageView followSystemImg;

    public String tag = toString();
    /**
     * The three mode rows act as a radio group: every caller clears all three and then selects
     * exactly one.
     */
    @ViewInject(R.id.layout_follow_system)
    public LinearLayout layoutFollowSystem;
    @ViewInject(R.id.layout_light_mode)
    public LinearLayout layoutLightMode;
    @ViewInject(R.id.layout_dark_mode)
    public LinearLayout layoutDarkMode;
    @ViewInject(R.id.tv_tips)
    public TextView viewTips;

    /**
     * xUtils binds this single handler to every listed id; each colour id maps to a skin name, and
     * default_color maps to "red".
     */
    @Event(
            value = {R.id.activity_back, R.id.orange_color, R.id.green_color,
                    R.id.gold_color, R.id.default_color, R.id.blue_color, R.id.black_color,
            R.id.layout_item_follow,R.id.layout_item_light,R.id.layout_item_dark,R.id.night_mode_follow
            ,R.id.night_tip,R.id.night_mode_set
            },
            type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_back:
                finish();
                break;
            case R.id.orange_color:
                applyColor("orange");
                break;

            case R.id.green_color:
                applyColor("green");
                break;

            case R.id.gold_color:
                applyColor("gold");
                break;

            case R.id.default_color:
                applyColor("red");
                break;

            case R.id.blue_color:
                applyColor("blue");
                break;

            case R.id.black_color:
                applyColor("black");
                break;
            // Turns follow-system on, leaves only the follow row selected, then reads the current
            // system mode through applySystemDarkMode.
            case R.id.layout_item_follow://跟随系统
                PersonPre.saveMainReadNeedDark(true);
                layoutFollowSystem.setSelected(false);
                layoutDarkMode.setSelected(false);
                layoutLightMode.setSelected(false);
                layoutFollowSystem.setSelected(true);
                applySystemDarkMode();
                break;
            case R.id.layout_item_dark://夜间模式
                switchDarkMode(true);
                break;
            case R.id.layout_item_light://日间模式
                switchDarkMode(false);
                break;
            // Toggles the follow-system flag behind the switch-style control. The skin is then
            // chosen from the saved dark flag, which this branch does not recompute, and
            // MainActivity and EventBus listeners are then told to refresh.
            case R.id.night_mode_follow://跟随系统
            {
                if (PersonPre.getMainReadNeedDark()) {
                    PersonPre.saveMainReadNeedDark(false);
                    followSystemImg.setSelected(false);
                } else {
                    PersonPre.saveMainReadNeedDark(true);
                    followSystemImg.setSelected(true);
                }
                if (PersonPre.getDark())  {
                    colorContainer.setVisibility(View.GONE);
                    viewTips.setVisibility(View.VISIBLE);
                    SkinManager.getInstance().changeSkin("dark");
                    switchDarkModelText.setText(getString(R.string.night_mode_set));
                } else {
                    // The light skin is applied first and the stored accent second, so the accent
                    // name is the last skin applied; the same pair is used wherever day mode is
                    // restored.
                    SkinManager.getInstance().changeSkin("light");
                    SkinManager.getInstance().changeSkin(PersonPre.getStyleColor());
                    colorContainer.setVisibility(View.VISIBLE);
                    viewTips.setVisibility(View.GONE);
                }
                Activity activity = AppManager.getAppManager().getGoalActivity(MainActivity.class);
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).refreshHomeFragment();
                }
                EventBus.getDefault().post(new MessageEvent("color"));
            }
            break;
            // With follow-system on, only the saved dark flag and the label change, chosen by the
            // stored system-dark flag (true saves day, false saves night), and the break inside
            // that branch skips the skin, window and refresh steps below. With follow-system off,
            // the same flag picks the direction, but the skin, colour row and status bar are
            // switched too.
            case R.id.night_mode_set:
                if (PersonPre.getMainReadNeedDark()) {
                    if (PersonPre.getSystemDark()) {
                        switchDarkModelText.setSelected(false);
                        PersonPre.saveDark(false);
                        switchDarkModelText.setText(getString(R.string.night_mode));
                    } else {
                        switchDarkModelText.setSelected(true);
                        PersonPre.saveDark(true);
                        switchDarkModelText.setText(getString(R.string.night_mode_set));
                    }
                    break;
                } else if (PersonPre.getSystemDark()) {
                    switchDarkModelText.setSelected(false);
                    PersonPre.saveDark(false);
                    switchDarkModelText.setText(getString(R.string.night_mode));
                    SkinManager.getInstance().changeSkin("light");
                    SkinManager.getInstance().changeSkin(PersonPre.getStyleColor());
                    colorContainer.setVisibility(View.VISIBLE);
                    viewTips.setVisibility(View.GONE);
                    // Day mode opens the status bar dark mode and night mode closes it, the same
                    // pairing used in switchDarkMode and applySystemDarkMode.
                    ImmerseModeUtils.openStatusBarDarkMode(this);
                } else {
                    switchDarkModelText.setSelected(true);
                    PersonPre.saveDark(true);
                    switchDarkModelText.setText(getString(R.string.night_mode_set));
                    colorContainer.setVisibility(View.GONE);
                    viewTips.setVisibility(View.VISIBLE);
                    SkinManager.getInstance().changeSkin("dark");
                    ImmerseModeUtils.closeStatusBarDarkMode(this);
                }
                // Runs only when a floating window registered under "voice_tag" is returned; its
                // circle background is set to the dark or light drawable according to the dark
                // flag just saved.
                if (FloatWindow.get("voice_tag") != null) {
                    if (PersonPre.getDark()) {
                        FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_back).setBackgroundResource(R.drawable.voice_float_circle_dark);
                    } else {
                        FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_back).setBackgroundResource(R.drawable.voice_float_circle_light);
                    }
                }
                // getGoalActivity's result is checked with instanceof, so a null result or a
                // different activity type skips refreshHomeFragment.
                Activity activity = AppManager.getAppManager().getGoalActivity(MainActivity.class);
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).refreshHomeFragment();
                }
                EventBus.getDefault().post(new MessageEvent("color"));
                break;
            case R.id.night_tip:
                DialogHelper.showConfirmDialog(this, getString(R.string.night_follow_notice), getString(R.string.i_know_that));
                break;
        }
    }

    /**
     * Applies and saves an accent, then closes the screen, returning the colour name in the
     * BIBLE_VIPCOLOR_NAME result extra. Taps are ignored while the dark flag is set. The name is
     * mapped to a numeric code only for the analytics event: "orange" becomes "7" and "red"
     * becomes "2". A name outside the six cases logs an empty code but is still applied and saved.
     */
    public final void applyColor(String color) {
        if (PersonPre.getDark()) {
            return;
        }
        String colorCode = "";
        switch (color) {
            case "orange":
                colorCode = "7";
                break;
            case "green":
                colorCode = "6";
                break;
            case "gold":
                colorCode = "4";
                break;
            case "red":
                colorCode = "2";
                break;
            case "blue":
                colorCode = "5";
                break;
            case "black":
                colorCode = "3";
                break;
        }
        FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
        firebaseUtils.getBundle().putString("target",colorCode);
        firebaseUtils.doLogEvent("event_me_set_color");
        SkinManager.getInstance().changeSkin("light");
        SkinManager.getInstance().changeSkin(color);
        //设置结果
        Intent intent = new Intent();
        intent.putExtra("BIBLE_VIPCOLOR_NAME", color);
        setResult(RESULT_OK, intent);

        // The accent is saved before the event is posted, so any listener that reads the stored
        // accent sees the new name.
        PersonPre.saveStyleColor(color);
        EventBus.getDefault().post(new MessageEvent("color"));
        finish();
    }
    /**
     * Forces night (true) or day (false) and turns follow-system off, so a later system theme
     * change seen by onThemeChangeUpdateUi no longer overrides this choice. The matching row is
     * selected, the colour row is hidden in night mode, and the analytics event logs target "1"
     * for night and "0" for day.
     */
    public final void switchDarkMode(boolean dark) {
        layoutFollowSystem.setSelected(false);
        layoutDarkMode.setSelected(false);
        layoutLightMode.setSelected(false);
        if (dark) {
            //设置主题 1/0
            colorContainer.setVisibility(View.GONE);
            viewTips.setVisibility(View.VISIBLE);
            layoutDarkMode.setSelected(true);
            PersonPre.saveMainReadNeedDark(false);
            PersonPre.saveDark(true);
            SkinManager.getInstance().changeSkin("dark");
            ImmerseModeUtils.closeStatusBarDarkMode(this);
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.getBundle().putString("target","1");
            firebaseUtils.doLogEvent("event_me_set_color");
        } else {
            colorContainer.setVisibility(View.VISIBLE);
            viewTips.setVisibility(View.GONE);
            layoutLightMode.setSelected(true);

            PersonPre.saveMainReadNeedDark(false);
            PersonPre.saveDark(false);
            SkinManager.getInstance().changeSkin("light");
            SkinManager.getInstance().changeSkin(PersonPre.getStyleColor());
            ImmerseModeUtils.openStatusBarDarkMode(this);
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.getBundle().putString("target","0");
            firebaseUtils.doLogEvent("event_me_set_color");
        }

        if (FloatWindow.get("voice_tag") != null) {
            if (PersonPre.getDark()) {
                FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_back).setBackgroundResource(R.drawable.voice_float_circle_dark);
            } else {
                FloatWindow.get("voice_tag").getView().findViewById(R.id.float_voice_back).setBackgroundResource(R.drawable.voice_float_circle_light);
            }
        }

        Activity activity = AppManager.getAppManager().getGoalActivity(MainActivity.class);
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).refreshHomeFragment();
        }
        EventBus.getDefault().post(new MessageEvent("color"));
    }

    /**
     * Copies the current system mode into the dark flag through UIUtils.isDarkMode, then applies
     * the night or day skin, status bar mode and analytics target ("1" or "0") as switchDarkMode
     * does. It leaves row selection and the follow flag to its callers and does not touch the
     * floating voice window.
     */
    public final void applySystemDarkMode() {
        PersonPre.saveDark(UIUtils.isDarkMode(this));
        if (PersonPre.getDark()) {
            //设置主题 1/0
            SkinManager.getInstance().changeSkin("dark");
            colorContainer.setVisibility(View.GONE);
            viewTips.setVisibility(View.VISIBLE);
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.getBundle().putString("target","1");
            firebaseUtils.doLogEvent("event_me_set_color");
            ImmerseModeUtils.closeStatusBarDarkMode(this);
        } else {
            SkinManager.getInstance().changeSkin("light");
            SkinManager.getInstance().changeSkin(PersonPre.getStyleColor());
            colorContainer.setVisibility(View.VISIBLE);
            viewTips.setVisibility(View.GONE);
            FirebaseUtils firebaseUtils = new FirebaseUtils(mContext);
            firebaseUtils.getBundle().putString("target","0");
            firebaseUtils.doLogEvent("event_me_set_color");
            ImmerseModeUtils.openStatusBarDarkMode(this);
        }
        Activity activity = AppManager.getAppManager().getGoalActivity(MainActivity.class);
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).refreshHomeFragment();
        }
        EventBus.getDefault().post(new MessageEvent("color"));
    }

    /**
     * Re-applies the system mode only while follow-system is on; a forced night or day choice is
     * left as it is.
     */
    @Override
    public void onThemeChangeUpdateUi() {
        super.onThemeChangeUpdateUi();
        if (PersonPre.getMainReadNeedDark()) {
            applySystemDarkMode();
        }
    }

    /**
     * Starts the screen with request code 1003; the setResult call in applyColor delivers the
     * chosen colour name to the caller's onActivityResult.
     */
    public static void launchForResult(Activity activity) {
        Intent intent = new Intent(activity, StyleColorActivity.class);
        activity.startActivityForResult(intent, 1003);
    }

    /**
     * The stored system-dark flag decides the night label first; only when it is false does the
     * dark flag decide whether the colour row is hidden. The rows are then selected in priority
     * order follow-system, dark, light. For example, with follow on and dark on, only the follow
     * row ends up selected.
     */
    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        if (PersonPre.getSystemDark()) {
            switchDarkModelText.setSelected(true);
            switchDarkModelText.setText(getString(R.string.night_mode_set));
            colorContainer.setVisibility(View.GONE);
            viewTips.setVisibility(View.VISIBLE);
        } else {
            switchDarkModelText.setSelected(false);
            switchDarkModelText.setText(getString(R.string.night_mode));
            if (PersonPre.getDark()) {
                viewTips.setVisibility(View.VISIBLE);
                colorContainer.setVisibility(View.GONE);
            } else {
                colorContainer.setVisibility(View.VISIBLE);
                viewTips.setVisibility(View.GONE);
            }
        }
        // 手机系统版本 9.0及以上，此时显示可以选择跟随系统
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            darkModeFollowLayout.setVisibility(View.VISIBLE);
            followSystemImg.setSelected(PersonPre.getMainReadNeedDark());
        }
        layoutFollowSystem.setSelected(false);
        layoutDarkMode.setSelected(false);
        layoutLightMode.setSelected(false);
        if(PersonPre.getMainReadNeedDark()){
            layoutFollowSystem.setSelected(true);
        }else if(PersonPre.getDark()){
            layoutDarkMode.setSelected(true);
        }else{
            layoutLightMode.setSelected(true);
        }
    }
}
