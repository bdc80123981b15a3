/*
 * Abstract activity base that follows the system night mode when a stored setting allows it. On a
 * configuration change it reads the night bits, saves the dark flag, switches the skin, refreshes
 * the home screen of a running MainActivity, posts a color event on EventBus, resets the status
 * bar mode and then calls onThemeChangeUpdateUi so the subclass can redraw. It also gives
 * subclasses toast helpers and a loading dialog that is created once, in the dark style when the
 * dark flag is set at that moment.
 */
package com.calmenia.biblevip.base;

import android.app.Activity;
import android.content.res.Configuration;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.http.DialogLoading;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.ImmerseModeUtils;
import com.calmenia.biblevip.utils.MessageEvent;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.httplib.utils.Logger;
import com.zhy.changeskin.SkinManager;

import org.greenrobot.eventbus.EventBus;

public abstract class HttpBaseActivity extends AppCompatActivity {

    public DialogLoading loading;


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int mask = Configuration.UI_MODE_NIGHT_MASK;
        // Keeps only the night bits of uiMode; a night configuration yields UI_MODE_NIGHT_YES and
        // sets dark, while undefined or any other value counts as light.
        int currentNightMode = newConfig.uiMode & mask;
        boolean dark;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_YES:
                dark = true;
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                dark = false;
                break;
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                dark = false;
                break;
            default:
                dark = false;
        }
        Logger.d("test", "onConfigurationChanged");
        // Nothing below runs unless PersonPre.getMainReadNeedDark() is true; otherwise the stored
        // theme and skin stay as they were.
        if (PersonPre.getMainReadNeedDark()) {
            Logger.d("test", "doFollowSystemTheme");
            PersonPre.saveDark(dark);
            if (dark) {
                SkinManager.getInstance().changeSkin("dark");
                Logger.d("test", "Theme isChange:dark");
            } else {
                // For light, the plain light skin is applied first and then the stored style
                // colour skin, so that colour is the one left in effect.
                SkinManager.getInstance().changeSkin("light");
                SkinManager.getInstance().changeSkin(PersonPre.getStyleColor());
                Logger.d("test", "Theme isChange:light");
            }
            // The instanceof check also rejects null, so the home screen is refreshed only when a
            // MainActivity is actually found.
            Activity mainActivity = AppManager.getAppManager().getGoalActivity(MainActivity.class);
            if (mainActivity instanceof MainActivity) {
                ((MainActivity) mainActivity).refreshHomeFragment();
            }
            EventBus.getDefault().post(new MessageEvent("color"));
            // Reads the flag saved just above, so the status bar mode matches the new theme.
            if (!PersonPre.getDark()) {
                ImmerseModeUtils.openStatusBarDarkMode(this);
            } else {
                ImmerseModeUtils.closeStatusBarDarkMode(this);
            }
            onThemeChangeUpdateUi();
        }
    }

    public abstract void onThemeChangeUpdateUi();


    public void showToast(String msg) {
        ToastUtil.showMessage(this, msg);
    }

    public void showToastID(int msgId) {
        ToastUtil.showMessage(this, getString(msgId));
    }

    public void showTipsId(int msgId) {
        ToastUtil.showMessage(this, getString(msgId));
    }

    public void showTipsText(String msg) {
        ToastUtil.showMessage(this, msg);
    }


    public void showLoading() {
        // Built on the first call and kept afterwards, so its dark or light style is fixed by the
        // dark flag at that moment, and later theme changes reuse the same dialog.
        if (null == loading) {
            if (PersonPre.getDark()) {
                loading = new DialogLoading(this, 2);
            } else {
                loading = new DialogLoading(this);
            }
        }
        if (!loading.isShowing()) {
            loading.show();
        }
    }

    public void dismissLoading() {
        // Does nothing if the dialog was never created or is already hidden.
        if (null != loading && loading.isShowing()) {
            loading.dismiss();
        }
    }
}
