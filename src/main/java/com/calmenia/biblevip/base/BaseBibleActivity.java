/*
 * Base activity that wires shared setup into the lifecycle. onCreate takes the app-wide
 * DataMessenger, injects views, registers with SkinManager and AppManager, and applies the
 * immersive bar and keep-screen-on settings. It then calls the initWidget hook inside a catch that
 * reports errors. onDestroy undoes the skin and manager registrations. The saved language is
 * applied when the base context is attached and again on configuration changes. finish and
 * startActivity add transitions picked by activity type and intent extras. It also has helpers for
 * loading dialogs, permissions, picked-photo paths and version checks.
 */
package com.calmenia.biblevip.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.luck.picture.lib.entity.LocalMedia;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;
import com.calmenia.biblevip.home.activity.HomeShareActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogClassicActivity;
import com.calmenia.biblevip.home.catalog.HomeCatalogSingleHandActivity;
import com.calmenia.biblevip.language.LanguageMyUtil;
import com.calmenia.biblevip.language.LanguageType;
import com.calmenia.biblevip.read.VoiceReadActivity;
import com.calmenia.biblevip.utils.AppManager;
import com.calmenia.biblevip.utils.DataMessenger;
import com.calmenia.biblevip.utils.DialogHelper;
import com.calmenia.biblevip.utils.ImmerseModeUtils;
import com.calmenia.biblevip.utils.LanguageUtil;
import com.calmenia.biblevip.utils.PermissionManager;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.utils.LoadingManager;
import com.zhy.changeskin.SkinManager;

import java.util.List;

import org.xutils.x;

public class BaseBibleActivity extends HttpBaseActivity {
    public final static String TAG = "com.biblevip.tag";
    public BaseBibleActivity mContext;
    private boolean destroyed = false;
    private static int navigationBarHeight;
    /**
     * Set in a field initializer, which runs during construction before attachBaseContext and
     * onCreate. getSystemLanguage falls back to the Chinese code if reading the saved setting
     * throws.
     */
    public LanguageType appLanguageType = LanguageUtil.getType(getSystemLanguage());
    public DataMessenger dataM;//全局数据对象
    /**
     * Checked in onCreate after super.onCreate, so a subclass must clear it before that point to
     * skip the immersive bar setup.
     */
    public boolean windeoflag = true;
    // 加载管理
    private LoadingManager loadingManager;
    private PermissionManager permissionManager;
    public Gson gson;
    /**
     * When false, finish and startActivity skip their custom transitions; startActivityForResult
     * does not read it.
     */
    public boolean isEndAnim = true;

    private int getSystemLanguage() {
        try {
            return PersonPre.getSystemLanguage();
        } catch (Exception e) {
            return LanguageType.CHINESE.getCode();
        }
    }


    public void initWidget(Bundle savedInstanceState) {
    }


    @Override
    public void attachBaseContext(Context newBase) {
        // Changes the locale on the incoming context and then wraps it with the ISO code of the
        // saved language, so this activity's resources resolve in that language from the start.
        LanguageUtil.changeAppLanguage(newBase, PersonPre.getSystemLanguage());
        super.attachBaseContext(LanguageMyUtil.wrapContext(newBase, LanguageUtil.getNowIso(PersonPre.getSystemLanguage())));
    }

    public void showProgress(String message) {
        // The loading manager is created on first use and reused afterwards.
        if (loadingManager == null)
            loadingManager = new LoadingManager(BaseBibleActivity.this);
        loadingManager.showLoadingDialog(message);
    }


    public void showProgress(String message, final DialogInterface.OnCancelListener onCancelListener) {
        // This variant shows nothing when AppManager no longer lists this activity.
        if (!AppManager.getAppManager().hasActivity(BaseBibleActivity.this)) {
            return;
        }
        if (loadingManager == null) {
            loadingManager = new LoadingManager(BaseBibleActivity.this);
        }
        loadingManager.showLoadingDialog(message, onCancelListener);
    }

    public void dismissProgress() {
        try {
            // The dialog is dismissed only while the activity is alive and the dialog is showing;
            // any exception is printed, not thrown.
            if (!BaseBibleActivity.this.isFinishing() && !this.isDestroyed()) {
                if (loadingManager != null && loadingManager.isShowing()) {
                    loadingManager.dismissLoadingDialog();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public <T extends View> T findViewById(@IdRes int id) {
        return getDelegate().findViewById(id);
    }


    @Override
    public void finish() {
        // The transition is set right after super.finish(), which is when
        // overridePendingTransition applies to this exit.
        super.finish();
        if (isEndAnim) {
            // VoiceReadActivity uses the left exit, the two catalog activities use the top exit,
            // and every other activity uses the default exit.
            if (this instanceof VoiceReadActivity) {
                exitPendingLeftAnim();
            } else if (this instanceof HomeCatalogSingleHandActivity || this instanceof HomeCatalogClassicActivity) {
                exitPendingTopAnim();
            } else {
                exitPendingAnim();
            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dataM, mContext and gson are set before initWidget runs below, so subclasses can use
        // them there.
        dataM = MyApp.getDataMessenger();
        mContext = this;
        gson = new Gson();
        // xUtils view injection binds annotated fields before initWidget uses them.
        x.view().inject(this);
        /**
         * 皮肤化 start
         */
        SkinManager.getInstance().register(this);
        // 是否需要透明任务栏
        if (windeoflag) {
            ImmerseModeUtils.open(this);
            ImmerseModeUtils.closeImmerseNavigationBar(this);
        }
        // 把所有Activity添加到管理列表，结束程序时全部finish掉
        AppManager.getAppManager().addActivity(this);
        // 是否保持屏幕开启状态
        if (PersonPre.isKeepScreenOn()) {
            // The flag is set or cleared explicitly, so the window matches the saved setting
            // either way.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // 初始化Activity窗口
        try {
            // A failure in subclass setup is caught, sent to Crashlytics, printed, and shown in a
            // confirm dialog with the exception text, so the activity stays open instead of
            // crashing.
            initWidget(savedInstanceState);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);//让firebase抓到异常信息
            e.printStackTrace();
            DialogHelper.showConfirmDialog(mContext, e.toString());
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy mirrors the registrations made in onCreate.
        SkinManager.getInstance().unregister(this);
        AppManager.getAppManager().finishActivity(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The saved language is reapplied before the new configuration is handled, so a system
        // locale change does not replace the app's choice.
        LanguageUtil.changeAppLanguage(this, PersonPre.getSystemLanguage());
        super.onConfigurationChanged(newConfig);
    }


    public boolean isTabletDevice() {
        // Large and extra-large screen layouts count as tablets: the size bits are masked out of
        // screenLayout and compared with the LARGE value.
        return (this.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public void enterPendingAnim() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.anim_normal);
    }


    public void exitPendingAnim() {
        overridePendingTransition(R.anim.anim_normal, R.anim.slide_out_right);
    }

    public void enterPendingLeftAnim() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.anim_normal);

    }

    public void enterPendingHardAnim() {
        overridePendingTransition(R.anim.slide_in_hard, R.anim.anim_normal);
    }

    public void exitPendingLeftAnim() {
        overridePendingTransition(R.anim.anim_normal, R.anim.slide_out_left2);
    }

    public void exitPendingHardAnim() {
        overridePendingTransition(R.anim.anim_normal, R.anim.slide_out_hard);
    }

    public void enterPendingTopAnim() {
        overridePendingTransition(R.anim.pop_show_in, R.anim.anim_normal);
    }

    public void exitPendingTopAnim() {
        overridePendingTransition(R.anim.anim_normal, R.anim.pop_show_out);
    }

    public void setSwipeBackEnable(boolean isEnable) {

    }


    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }


    @Override
    public void onResume() {
        // HomeShareActivity always calls openStatusBarDarkMode. Other activities call it only when
        // PersonPre's dark setting is off, and call closeStatusBarDarkMode otherwise.
        if (this instanceof HomeShareActivity) {
            ImmerseModeUtils.openStatusBarDarkMode(this);
        } else {
            if (!PersonPre.getDark()) {
                ImmerseModeUtils.openStatusBarDarkMode(this);
            } else {
                ImmerseModeUtils.closeStatusBarDarkMode(this);
            }
        }
        super.onResume();
    }


    @Override
    public void onThemeChangeUpdateUi() {
        // A theme change reruns onResume, so the status bar style is chosen again for the new
        // theme.
        onResume();
    }


    public String chosenPhotoUrl(LocalMedia localMedia) {
        String imgUrl;
        // A cropped but uncompressed item gives the crop path, and an item that is neither cropped
        // nor compressed gives the plain path. Any compressed item gives the compressed path.
        if (localMedia.isCut() && !localMedia.isCompressed()) {
            imgUrl = localMedia.getCutPath();
        } else {
            if (!localMedia.isCut() && !localMedia.isCompressed()) {
                imgUrl = localMedia.getPath();
            } else {
                imgUrl = localMedia.getCompressPath();
            }
        }
        return imgUrl;
    }


    public String chosenPhotoUrl(List<LocalMedia> selectList) {
        // Only the first selected item counts, and a null or empty list returns null. Unlike the
        // single-item overload, an uncropped, uncompressed pick returns getRealPath.
        if (selectList != null && !selectList.isEmpty()) {
            LocalMedia localMedia = selectList.get(0);
            String imgUrl;
            if (localMedia.isCut() && !localMedia.isCompressed()) {
                imgUrl = localMedia.getCutPath();
            } else {
                if (!localMedia.isCut() && !localMedia.isCompressed()) {
                    imgUrl = localMedia.getRealPath();
                } else {
                    imgUrl = localMedia.getCompressPath();
                }
            }
            return imgUrl;
        }
        return null;
    }

    //判断当前手机版本号（为了兼容适配）
    public boolean isInVersion(int lowVersionCode, int hightVersionCode) {
        // Two zero bounds mean no limit, so the result is true. Otherwise both bounds are
        // exclusive: low 10 and high 20 accept version codes 11 through 19.
        if (lowVersionCode == 0 && hightVersionCode == 0) {
            return true;
        }
        if (getPackageInfo().versionCode < hightVersionCode && getPackageInfo().versionCode > lowVersionCode) {
            return true;
        }
        return false;
    }

    public PackageInfo getPackageInfo() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null on failure, so callers must check the result.
            return null;
        }
    }

    /**
     * 避免导致空指针异常
     */
    public PermissionManager getPermissionManager() {
        if (permissionManager == null) {
            permissionManager = new PermissionManager(this);
        }
        return permissionManager;
    }


    public void startActivityResult(Class<?> c, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, c);
        startActivityForResult(intent, requestCode);
    }

    public void startActivityClass(Class<?> c) {
        Intent intent = new Intent();
        intent.setClass(this, c);
        startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

        // The transition is chosen after super.startActivity. A non-empty voice_float extra gets
        // the hard entry. A start from VoiceReadActivity or with a read_activity extra equal to
        // "1233" gets the left entry, and anything else gets the default entry.
        if (isEndAnim) {
            //动画
            if (!TextUtils.isEmpty(intent.getStringExtra("voice_float"))) {
                enterPendingHardAnim();
            } else if (this instanceof VoiceReadActivity) {
                enterPendingLeftAnim();
            } else if (!TextUtils.isEmpty(intent.getStringExtra("read_activity")) && intent.getStringExtra("read_activity").equals("1233")) {
                enterPendingLeftAnim();
            } else {
                enterPendingAnim();
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // A non-empty voice_float extra gets the hard entry and request code 1034 gets the top
        // entry; other requests keep the system transition.
        if (!TextUtils.isEmpty(intent.getStringExtra("voice_float"))) {
            enterPendingHardAnim();
        } else if (requestCode == 1034) {
            enterPendingTopAnim();
        }
    }

    public boolean isLoginAfter() {//判断本地是否有登录的信息
        // Any non-empty saved user ID counts as logged in. Otherwise a tip asking the user to log
        // in is shown and false is returned.
        if (!TextUtils.isEmpty(PersonPre.getUserID())) {
            return true;
        }
        showTipsText(getString(R.string.please_retry_after_login));
        return false;
    }

}
