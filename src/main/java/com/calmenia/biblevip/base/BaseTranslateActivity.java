/*
 * Base activity that applies the stored app language to the base context before creation. onCreate
 * then injects views, registers with the skin manager, sets immersive bars, records the activity
 * in AppManager and applies the keep-screen-on setting, and only after that runs the subclass's
 * initWidget. startActivity, startActivityForResult and finish choose their transition from intent
 * extras, the request code or the concrete activity type. The loading dialog and permission helper
 * are created lazily, and onDestroy undoes the skin and AppManager registrations. An exception
 * thrown by initWidget is reported to Crashlytics and shown in a dialog, and it does not end the
 * activity.
 */
package com.calmenia.biblevip.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calmenia.biblevip.MainActivity;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.language.LanguageMyUtil;
import com.calmenia.biblevip.read.VoiceLongActivity;
import com.calmenia.biblevip.read.VoiceReadSetActivity;
import com.calmenia.biblevip.start.WelcomeActivity;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.ImmerseModeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PermissionManager;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.biblevip.utils.SharedPreferencesUtils;
import com.calmenia.biblevip.utils.ToastUtil;
import com.calmenia.httplib.utils.LoadingManager;
import com.zhy.changeskin.SkinManager;

import java.util.Locale;

import org.xutils.x;

/**
 * 需要翻译的activity
 */
public class BaseTranslateActivity extends HttpBaseActivity {


    public PermissionManager permissionManager;
    public LoadingManager loadingManager;
    public boolean flag = false;
    /**
     * Burmese language with the Myanmar region, as ISO language and country codes.
     */
    public static Locale burmeseLocale = new Locale("my", "MM");

    public void startActivityNoAnim(Class<?> cls) {
        Intent intent = new Intent();
        intent.putExtra("null_anim", "1233");
        intent.setClass(this, cls);
        startActivity(intent);
    }

    public void initWidget(Bundle savedInstanceState) {
    }


    @Override
    public void attachBaseContext(Context newBase) {
        // WelcomeActivity keeps the unwrapped context; every other subclass has the stored
        // language applied and gets a context wrapped for that language's ISO code, so its
        // resources load in that language from the start.
        if (this instanceof WelcomeActivity) {
            super.attachBaseContext(newBase);
        } else {
            LanguageUtil.changeAppLanguage(newBase, PersonPre.getSystemLanguage());
            Context neContext = LanguageMyUtil.wrapContext(newBase, LanguageUtil.getNowIso(PersonPre.getSystemLanguage()));
            super.attachBaseContext(neContext);
        }
    }

    public void enterPendingHardAnim() {
        Log.e("com.biblevip.tag", "enterPendingHardAnim: 1");
        overridePendingTransition(R.anim.slide_in_hard, R.anim.anim_normal);
    }

    public void enterPendingAnim() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.anim_normal);
    }

    public void enterPendingTopAnim() {
        overridePendingTransition(R.anim.pop_show_in, R.anim.anim_normal);
    }

    public void enterPendingLeftAnim() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.anim_normal);
    }

    public void exitPendingHardAnim() {
        overridePendingTransition(R.anim.anim_normal, R.anim.slide_out_hard);
    }

    public void exitPendingAnim() {
        overridePendingTransition(R.anim.anim_normal, R.anim.slide_out_right);
    }


    /**
     * Logged in means a non-empty user id; otherwise a tip asks the user to retry after logging in
     * and false is returned.
     */
    public boolean isLoginAfter() {
        if (TextUtils.isEmpty(PersonPre.getUserID())) {
            showTipsText(getString(R.string.please_retry_after_login));
            return false;
        } else {
            return true;
        }
    }

    public void dismissProgress() {
        try {
            // Skips dismissing on a finishing or destroyed activity, and any exception the dialog
            // throws is caught and printed.
            if (!isFinishing() && !isDestroyed()) {
                if (null != loadingManager && loadingManager.isShowing()) {
                    loadingManager.dismissLoadingDialog();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showProgress(String tips) {
        // Does nothing for an activity that AppManager does not list; onCreate adds this activity
        // to that list.
        if (!AppManager.getAppManager().hasActivity(this)) {
            return;
        }
        if (null == loadingManager) {
            loadingManager = new LoadingManager(this);
        }
        loadingManager.showLoadingDialog(tips);
    }

    @Override
    public void showTipsId(int msgId) {
        ToastUtil.showMessage(this, getResources().getString(msgId));
    }

    public void startActivityClass(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        startActivity(intent);
    }


    public void startActivityResult(Class<?> cls, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        startActivityForResult(intent, requestCode);
    }

    public PermissionManager getPermissionManager() {
        if (null == permissionManager) {
            permissionManager = new PermissionManager(this);
        }
        return permissionManager;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // The transition is set after super so that it applies to this launch: a voice_float extra
        // picks the hard slide, request code 1034 picks the pop-in, and any other request keeps
        // the default transition.
        if (!TextUtils.isEmpty(intent.getStringExtra("voice_float"))) {
            enterPendingHardAnim();
        } else if (requestCode == 1034) {
            enterPendingTopAnim();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferencesUtils.initInstance(this);
        x.view().inject(this);
        SkinManager.getInstance().register(this);
        ImmerseModeUtils.open(this);
        ImmerseModeUtils.closeImmerseNavigationBar(this);
        // Registering here is what lets showProgress run for this activity.
        AppManager.getAppManager().addActivity(this);
        // Read on every create, so a changed setting takes effect on the next screen that opens.
        if (PersonPre.isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // A failure in subclass setup is recorded to Crashlytics, printed and shown as a confirm
        // dialog with the exception text, while the activity stays open.
        try {
            initWidget(savedInstanceState);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            DialogHelper.showConfirmDialog(this, e.toString());
        }
    }

    @Override
    public void finish() {
        super.finish();
        // MainActivity finishes with the default transition; the two voice screens slide out with
        // the hard animation, and every other activity slides out to the right.
        if (this instanceof MainActivity) {
            return;
        }
        if (this instanceof VoiceLongActivity || this instanceof VoiceReadSetActivity) {
            exitPendingHardAnim();
        } else {
            exitPendingAnim();
        }
    }

    public PackageInfo getPackageInfo() {
        PackageInfo pi = null;
        try {
            PackageManager pm = this.getPackageManager();
            pi = pm.getPackageInfo(this.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    @Override
    public void onResume() {
        // openStatusBarDarkMode is used when the stored theme is not dark and
        // closeStatusBarDarkMode when it is, on every resume, so a theme change made on another
        // screen shows here.
        if (!PersonPre.getDark()) {
            ImmerseModeUtils.openStatusBarDarkMode(this);
        } else {
            ImmerseModeUtils.closeStatusBarDarkMode(this);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Undoes the skin registration and the AppManager entry made in onCreate, before
        // super.onDestroy.
        SkinManager.getInstance().unregister(this);
        AppManager.getAppManager().finishActivity(this);
        super.onDestroy();
    }

    @Override
    public void showTipsText(String msg) {
        ToastUtil.showMessage(this, msg);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // A voice_float extra takes precedence; otherwise a read_activity extra equal to "1233"
        // slides in from the left, and anything else slides in from the right.
        if (!TextUtils.isEmpty(intent.getStringExtra("voice_float"))) {
            enterPendingHardAnim();
        } else if (!TextUtils.isEmpty(intent.getStringExtra("read_activity"))
                && intent.getStringExtra("read_activity").equals("1233")) {
            enterPendingLeftAnim();
        } else {
            enterPendingAnim();
        }
    }

    @Override
    public void onThemeChangeUpdateUi() {
    }
}
