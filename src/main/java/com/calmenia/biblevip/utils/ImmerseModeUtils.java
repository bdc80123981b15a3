/*
 * Static helpers that switch an Activity window between edge-to-edge and normal status bar modes,
 * flip the status bar icon tint, and move views out from under the system bars with margin or
 * padding. The immerse methods change the window's attributes through addFlags and clearFlags and
 * through the object returned by getAttributes, which they write back with setAttributes. Icon
 * tint is set first through the platform light-status-bar flag and then through two reflective
 * vendor setters, which report success only through their boolean results. The fits* family reads
 * the status bar height from the visible display frame and the navigation bar height from
 * framework resources, then adds them to each given view.
 */
package com.calmenia.biblevip.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ImmerseModeUtils {

    /**
     * Makes the status bar fully transparent. On API 21 and later, the translucent flag is cleared
     * so that the window itself draws the bar background in Color.TRANSPARENT. On API 19 and 20,
     * only the translucent flag is available, so that is all this sets.
     */
    private static void setStatusBarFullTransparent(Window window) {
        if (Build.VERSION.SDK_INT >= 21) {//21表示5.0
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {//19表示4.4
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 沉浸模式开关
     *
     * @param immerse 开启沉浸模式
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setImmerseMode(Activity activity, boolean immerse) {
        // Below KitKat nothing happens. With immerse true, the translucent flag is set first. On
        // API 21 and later, when PersonPre.getDark() is false, that flag is cleared again in
        // favour of a transparent bar drawn by the window, and content is laid out beneath it. In
        // dark mode, or on API 19 and 20, the translucent flag stays on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams localLayoutParams = window.getAttributes();
            if (immerse) {
                localLayoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if (Build.VERSION.SDK_INT >= 21
                        && !PersonPre.getDark()
                ) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);

                    // This call replaces the whole system UI visibility value, so bits set
                    // earlier, such as the light-status-bar bit from openStatusBarDarkMode, are
                    // dropped. Call order between the two matters.
                    window.getDecorView()
                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
            } else {
                // Clears the bit in both the fetched attributes and the window. The transparent
                // color and fullscreen layout flags that the immerse branch may have set are not
                // reset here.
                localLayoutParams.flags &= (~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            // Reapplies the attributes fetched at the start, including the flag change made
            // directly on them.
            window.setAttributes(localLayoutParams);
        }
    }

    /**
     * 视频播放沉浸模式开关
     *
     * @param immerse
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setImmerseModeForVideoPlay(Activity activity, boolean immerse) {
        // Same steps as setImmerseMode, except one case: on API 21 and later, outside dark mode,
        // the status bar is painted Color.WHITE instead of transparent. Content is still laid out
        // fullscreen beneath that bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams localLayoutParams = window.getAttributes();
            if (immerse) {
                localLayoutParams.flags |=
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                if (Build.VERSION.SDK_INT >= 21
                        && !PersonPre.getDark()
                ) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.WHITE);
                    window.getDecorView()
                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
            } else {
                localLayoutParams.flags &=
                        (~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            window.setAttributes(localLayoutParams);
        }
    }

    /**
     * Public entry points for setImmerseMode. close only drops the translucent flag and leaves any
     * color or layout flags in place.
     */
    public static void open(Activity activity) {
        setImmerseMode(activity, true);
    }

    public static void close(Activity activity) {
        setImmerseMode(activity, false);
    }

    /**
     * Toggles only SYSTEM_UI_FLAG_LIGHT_STATUS_BAR by reading, masking and writing back, so the
     * other visibility bits survive. Setting this bit makes the platform draw dark status bar
     * icons, so passing true gives dark icons.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private static void setLightStatusBar(Window window, boolean brightFont) {
        View decorView = window.getDecorView();
        int vis = decorView.getSystemUiVisibility();
        if (brightFont) {
            vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            vis &= (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        decorView.setSystemUiVisibility(vis);
    }

    /**
     * Sets dark icons through the platform flag on API 23 and later, sets a fixed navigation bar
     * color on API 21 and later, then tries the vendor setters. The || stops at the first vendor
     * success. The result is true only when a vendor setter succeeded, so it can be false even
     * though the platform flag was applied.
     */
    public static boolean openStatusBarDarkMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setLightStatusBar(activity.getWindow(), true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setNavigationBarColor(0xFFF2F2F2);//底部导航栏颜色
        }

        return setMiuiStatusBarDarkMode(activity, true)//小米
                || setMeizuStatusBarDarkMode(activity, true);//魅族
    }

    /**
     * Reverses openStatusBarDarkMode. It clears the light bit, then on API 21 and later switches
     * to a transparent, window-drawn status bar with a different navigation bar color and
     * fullscreen layout. The return value follows the same vendor-only rule as the open method.
     */
    public static boolean closeStatusBarDarkMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setLightStatusBar(activity.getWindow(), false);
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // clearFlags runs after addFlags, so the window ends with the translucent flag off.
            localLayoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(0xFF1F1F1F);
            // This call replaces the whole visibility value, which also removes the light bit that
            // was cleared above.
            window.getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        return setMiuiStatusBarDarkMode(activity, false)
                || setMeizuStatusBarDarkMode(activity, false);
    }

    /**
     * 已知系统类型时，设置状态栏黑色字体图标。
     * 适配MIUI和Flyme
     *
     * @return 成功执行返回true
     */
    private static boolean setStatusBarDarkMode(Activity activity, boolean darkMode) {
        if (setMiuiStatusBarDarkMode(activity, darkMode)) {
            return true;
        }
        return setMeizuStatusBarDarkMode(activity, darkMode);
    }

    /**
     * 设置MIUI状态栏黑色字体图标
     */
    private static boolean setMiuiStatusBarDarkMode(Activity activity, boolean darkMode) {
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            int darkModeFlag = 0;
            // 小米
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(activity.getWindow(), darkMode ?
                    darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * 设置状态栏图标为深色和魅族特定的文字风格
     * 可以用来判断是否为Flyme用户
     *
     * @param dark 是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    private static boolean setMeizuStatusBarDarkMode(Activity activity, boolean dark) {
        boolean result = false;
        if (activity != null) {
            try {

                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // Passing null works only when the constant is a static field. An instance field
                // would throw here and end in false.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                activity.getWindow().setAttributes(lp);
                result = true;
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Activity activity) {
        int statusHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Rect rect = new Rect();
            try {
                activity.getWindow()
                        .getDecorView()
                        .getWindowVisibleDisplayFrame(rect);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A new Rect has all fields at zero, so if the call above threw, top is 0 and the
            // reflective fallback runs.
            statusHeight = rect.top;
            if (statusHeight == 0) {
                try {
                    Class<?> c = Class.forName("com.android.internal.R$dimen");
                    Object o = c.newInstance();
                    Field field = c.getField("status_bar_height");
                    // The field holds a resource id. It is converted to int through its string
                    // form and then resolved to pixels for the current display.
                    int x = Integer.parseInt(field.get(o).toString());
                    statusHeight = activity.getResources()
                            .getDimensionPixelSize(x);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return statusHeight;
    }

    /**
     * 开启、关闭状态栏沉浸模式
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void openImmerseStatusBar(Activity activity) {
        // Only adds the translucent status flag. Unlike open, this does not touch the bar color,
        // the system UI visibility or the dark-mode check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void closeImmerseStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 开启、关闭导航栏沉浸模式
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void openImmerseNavigationBar(Activity activity) {
        // Same as the status bar pair above, but for FLAG_TRANSLUCENT_NAVIGATION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow()
                    .addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void closeImmerseNavigationBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow()
                    .clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * Decides whether a navigation bar is shown from the framework bool config_showNavigationBar.
     * The system property qemu.hw.mainkeys can override that: "1" means hidden, "0" means shown,
     * and anything else keeps the config value. Returns navigation_bar_height in pixels only when
     * the bar counts as shown, otherwise 0. A getIdentifier result of 0 means the resource is
     * absent.
     */
    private static int getNavigationBarHeight(Activity activity) {
        Resources res = activity.getResources();
        int result = 0;
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        //获取NavigationBar是否显示
        boolean hasNavigationBar = resourceId > 0 ? res.getBoolean(resourceId) : false;

        try {
            // SystemProperties is hidden from the public SDK, so it is reached by reflection. Any
            // failure keeps the config value.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            //判断是否隐藏了底部虚拟导航
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0 && hasNavigationBar) {
            //存在Navigation Bar且显示时，获取其高度
            result = res.getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * 适配多种底部按键及全面屏，使得App在各种设备下以最优的展示模式呈现
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void fitsAllMargin(Activity activity, View... views) {
        // Uses margins for both bar heights. Overloads without isContentView pass false, so
        // existing margins are kept and the heights are added to them.
        fitsMargin(activity, true, true, false, views);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void fitsAllMargin(Activity activity, boolean isContentView, View... views) {
        fitsMargin(activity, true, true, isContentView, views);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void fitsAllPadding(Activity activity, View... views) {
        fitsPadding(activity, true, true, false, views);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void fitsAllPadding(Activity activity, boolean isContentView, View... views) {
        fitsPadding(activity, true, true, isContentView, views);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void fitsNavigationBarMargin(Activity activity, View... views) {
        // Navigation-bar-only variants: the status height passed down is 0.
        fitsMargin(activity, false, true, false, views);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void fitsNavigationBarMargin(Activity activity, boolean isContentView, View... views) {
        fitsMargin(activity, false, true, isContentView, views);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void fitsNavigationBarPadding(Activity activity, View... views) {
        fitsPadding(activity, false, true, false, views);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void fitsNavigationBarPadding(Activity activity, boolean isContentView, View... views) {
        fitsPadding(activity, false, true, isContentView, views);
    }

    /**
     * Does nothing for a null or empty array, below KitKat, or for views whose layout params are
     * not MarginLayoutParams; null entries are skipped. With isContentView, the margins become
     * exactly (0, status, 0, nav), which also zeroes the left and right margins. Otherwise the
     * heights are added to the current top and bottom margins, so repeated calls stack. Example:
     * topMargin 10 with a status height of 63 becomes 73, and a second call makes it 136.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void fitsMargin(Activity activity, boolean statusBar, boolean navigationBar, boolean isContentView, View... views) {
        if (views == null || views.length < 1) return;

        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.KITKAT) {
            for (View view : views) {
                if (view == null) continue;

                // Heights are looked up again for every view, whereas fitsPadding reads them once
                // before its loop.
                int statusHeight = statusBar ? getStatusBarHeight(activity) : 0;
                int navigationBarHeight = navigationBar ? getNavigationBarHeight(activity) : 0;

                if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                    if (isContentView) {
                        marginLayoutParams.setMargins(0, statusHeight, 0, navigationBarHeight);
                    } else {
                        marginLayoutParams.setMargins(marginLayoutParams.leftMargin, marginLayoutParams.topMargin + statusHeight, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin + navigationBarHeight);
                    }
                    // Changing fields of the existing params object does not start a layout pass,
                    // so one is requested explicitly.
                    view.requestLayout();
                }
            }
        }
    }

    /**
     * Padding counterpart of fitsMargin, which works on any view because padding needs no special
     * layout params. With isContentView, all four paddings become (0, status, 0, nav). Otherwise
     * the heights are added to the existing padding, so repeated calls keep adding. setPadding
     * itself triggers the new layout.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void fitsPadding(Activity activity, boolean statusBar, boolean navigationBar, boolean isContentView, View... views) {
        if (views == null || views.length < 1) return;

        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.KITKAT) {
            int statusHeight = statusBar ? getStatusBarHeight(activity) : 0;
            int navigationBarHeight = navigationBar ? getNavigationBarHeight(activity) : 0;

            for (View view : views) {
                if (view == null) continue;

                if (isContentView) {
                    view.setPadding(0, statusHeight, 0, navigationBarHeight);
                } else {
                    view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusHeight, view.getPaddingRight(), view.getPaddingBottom() + navigationBarHeight);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void fitsStatusBarMargin(Activity activity, View... views) {
        // Status-bar-only variants: the navigation height passed down is 0.
        fitsMargin(activity, true, false, false, views);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void fitsStatusBarMargin(Activity activity, boolean isContentView, View... views) {
        fitsMargin(activity, true, false, isContentView, views);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void fitsStatusBarPadding(Activity activity, View... views) {
        fitsPadding(activity, true, false, false, views);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void fitsStatusBarPadding(Activity activity, boolean isContentView, View... views) {
        fitsPadding(activity, true, false, isContentView, views);
    }
}
