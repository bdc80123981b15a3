/*
 * Collects unrelated static UI and device helpers. They convert half-width text to full-width,
 * resolve app colors, styles and images by resource name (the color choice follows
 * PersonPre.getDark()), and guess whether the notification theme is dark from the text color of an
 * inflated layout. Other helpers detect screen notches through vendor system classes loaded by
 * reflection, find the current process name from /proc or the ActivityManager, and read night mode
 * and status bar height from the system. Apart from constants, no state is kept.
 */
package com.calmenia.biblevip.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calmenia.biblevip.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

/**
 * 各种UI上的小工具
 */
public class UIUtils {

    private static String TAG = UIUtils.class.getSimpleName();

    /**
     * These bound the printable ASCII range 33 to 126 and its full-width counterpart 65281 to
     * 65374; CONVERT_STEP is the gap between them, 65281 - 33 = 65248.
     */
    public static final char DBC_SPACE = ' '; // 半角空格
    public static final char SBC_SPACE = 12288; // 全角空格
    public static final char DBC_CHAR_START = 33; // 半角!字符
    public static final char DBC_CHAR_END = 126; // 半角~字符

    public static final char SBC_CHAR_START = 65281; // 全角！字符
    public static final char SBC_CHAR_END = 65374; // 全角～字符

    public static final int CONVERT_STEP = 65248; // 全角半角转换间隔

    /**
     * Converts half-width text to full-width, whatever the name suggests. A space becomes U+3000
     * and each char from 33 to 126 is shifted up by CONVERT_STEP, so 'A' (65) becomes 65313; line
     * breaks and all other chars stay as they are. toCharArray works on a copy, so input itself is
     * not changed.
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {

            if (c[i] == '\n') {
                continue;
            }
            if (c[i] == DBC_SPACE) {
                c[i] = SBC_SPACE;
            } else if (c[i] >= DBC_CHAR_START && c[i] <= DBC_CHAR_END) {
                c[i] += CONVERT_STEP;
            }
        }
        return new String(c);
    }

    /**
     * In dark mode the fixed bible_color_dark is used; otherwise the color resource named
     * "bible_color_" plus PersonPre.getStyleColor() is looked up by name.
     */
    public static int getStyleColor(Context context) {


        if (PersonPre.getDark()) {

            return ContextCompat.getColor(context, R.color.bible_color_dark);
        } else {

            return ContextCompat.getColor(context, getColorId(context, "bible_color_" + PersonPre.getStyleColor()));
        }
    }

    /**
     * getIdentifier returns 0 when no resource has that name, and a null context also gives 0;
     * getSearchColorId, getStyleId, getMipId and getResId follow the same pattern for other
     * resource types.
     */
    public static int getColorId(Context context, String colorName) {
        int colorId = 0;
        if (context != null) {
            colorId = context.getResources().getIdentifier(colorName, "color", context.getPackageName());
        }
        return colorId;
    }

    /**
     * Maps "bible_color_black" to "bible_color_red" before the lookup, so the black style resolves
     * to the red color.
     */
    public static int getSearchColorId(Context context, String colorName) {

        if (colorName.equals("bible_color_black")) {
            colorName = "bible_color_red";
        }

        int colorId = 0;
        if (context != null) {
            colorId = context.getResources().getIdentifier(colorName, "color", context.getPackageName());
        }
        return colorId;
    }

    public static int getResColor(Context context, int nightR, int dayR) {


        if (PersonPre.getDark()) {

            return ContextCompat.getColor(context, nightR);
        } else {

            return ContextCompat.getColor(context, dayR);
        }


    }

    /**
     * The style name is appended to the "MyDatePickerDialogTheme" prefix, so "Blue" looks up
     * MyDatePickerDialogThemeBlue.
     */
    public static int getStyleId(Context context, String styleName) {
        int style = 0;
        if (context != null) {
            style = context.getResources().getIdentifier("MyDatePickerDialogTheme" + styleName, "style", context.getPackageName());
        }
        return style;
    }

    public static int getMipId(Context context, String mipName) {
        int style = 0;
        if (context != null) {
            style = context.getResources().getIdentifier(mipName, "mipmap", context.getPackageName());
        }
        return style;
    }

    public static int getResId(Context context, String mipName) {
        int style = 0;
        if (context != null) {
            style = context.getResources().getIdentifier(mipName, "drawable", context.getPackageName());
        }
        return style;
    }

    /**
     * A drawable's bounds start empty, so this sets them to its minimum width and height before
     * returning it.
     */
    public static Drawable getInitDrawable(Context context, int res) {
        Drawable drawable = ContextCompat.getDrawable(context, res);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        return drawable;
    }

    /**
     * Walks the view tree breadth first and returns the text color of the last TextView visited
     * whose color is not pure white, or 0 when there is none.
     */
    private static int findColor(ViewGroup group) {
        int color = 0;
        LinkedList<ViewGroup> queue = new LinkedList<>();
        // 添加初始布局
        queue.add(group);
        while (queue.size() > 0) {
            ViewGroup first = queue.getFirst();
            for (int i = 0; i < first.getChildCount(); i++) {
                if (first.getChildAt(i) instanceof ViewGroup) {
                    // 添加一层布局，以后会从这一层一层布局遍历
                    queue.add((ViewGroup) first.getChildAt(i));
                } else if (first.getChildAt(i) instanceof TextView) {
                    // 如果找到了就替换
                    if (((TextView) (first.getChildAt(i))).getCurrentTextColor() != Color.WHITE) {
                        color = ((TextView) (first.getChildAt(i))).getCurrentTextColor();
                    }
                }
            }
            // remove(first) drops only the head just processed; the children added above stay
            // queued for later rounds.
            queue.remove(first);
        }

        return color;
    }

    /**
     * Get the color of notification.
     *
     * @return Color value of the notification.
     */
    public static int getNotificationColor(int style) {
        // Inflates the layout resource style with ZBCache.getContext(), and the layout's root must
        // be a ViewGroup for the cast. A view with android.R.id.title supplies the color directly;
        // otherwise findColor searches every TextView.
        Context context = ZBCache.getContext();
        ViewGroup group = (ViewGroup) LayoutInflater.from(context).inflate(style, null, false);

        if (group.findViewById(android.R.id.title) != null) {

            return ((TextView) group.findViewById(android.R.id.title)).getCurrentTextColor();
        } else {

            int resultColor = findColor(group);

            return resultColor;
        }

    }

    /**
     * Whether the notification theme is dark or not.
     *
     * @return Is dark notification theme of not.
     */
    public static boolean isDarkNotificationTheme(int style) {
        // Text far from black implies a dark background. A 0 from findColor counts as opaque black
        // and so gives false.
        return !isSimilarColor(Color.BLACK, getNotificationColor(style));
    }

    private static boolean isSimilarColor(int baseColor, int color) {


        // Alpha is forced to opaque so only RGB matters, and the Euclidean RGB distance is then
        // compared with 180. White against black gives sqrt(3 * 255^2) ≈ 441.7, which is not
        // similar; 0x606060 against black gives sqrt(3 * 96^2) ≈ 166.3, which is similar.
        baseColor = baseColor | 0xFF000000;
        color = color | 0xFF000000;

        int baseRed = Color.red(baseColor);
        int baseGreen = Color.green(baseColor);
        int baseBlue = Color.blue(baseColor);

        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        double tmpSimi = 0;

        int redSquare = (baseRed - red) * (baseRed - red);
        int greenSquare = (baseGreen - green) * (baseGreen - green);
        int blueSquare = (baseBlue - blue) * (baseBlue - blue);
        tmpSimi = Math.sqrt(redSquare + greenSquare + blueSquare);

        double sqrtSimi = tmpSimi;

        if (sqrtSimi >= 180) {
            return false;
        } else {
            return true;
        }
    }


    public static int[] getNotchSize(Context context) {

        // Asks a vendor notch helper class, loaded by name through reflection, for the notch size;
        // on any failure the error is only logged and the result stays {0, 0}.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("test", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "getNotchSize Exception");
        } finally {
            return ret;
        }
    }

    /**
     * Feature flags for the reflected isFeatureSupport query; only VIVO_NOTCH is passed in this
     * class.
     */
    public static final int VIVO_NOTCH = 0x00000020;//是否有刘海
    public static final int VIVO_FILLET = 0x00000008;//是否有圆角

    /*
     * 判断是否有刘海屏
     */
    public static boolean hasNotchAtVivo(Context context) {
        // Calls the static isFeatureSupport method of a system class found by reflection, passing
        // VIVO_NOTCH; a missing class or method, or a failing call, is logged and gives false.
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class notchScreenUtil = classLoader.loadClass("android.util.FtFeature");
            Method get = notchScreenUtil.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(notchScreenUtil, VIVO_NOTCH);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "hasNotchAtVivo Exception");
        } finally {
            return ret;
        }
    }


    private static String getProcessFromFile() {
        BufferedReader reader = null;
        try {
            // Reads /proc/<pid>/cmdline, whose arguments are NUL-separated; the loop stops at the
            // first NUL or at end of file, so only the process name is kept. ISO-8859-1 maps each
            // byte to exactly one char. Any failure returns null so that getProcessName can fall
            // back.
            String filename = "/proc/" + android.os.Process.myPid() + "/cmdline";
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(filename), "iso-8859-1"));
            int c;
            StringBuilder processName = new StringBuilder();
            while ((c = reader.read()) > 0) {
                processName.append((char) c);
            }
            return processName.toString();
        } catch (Exception e) {
        } finally {
            if (null != reader)
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return null;
    }

    public static String getProcessName(Context context) {
        String processName = getProcessFromFile();
        if (processName == null) {
            //if got process name failed since app sand box, get the process name from AM.
            processName = getProcessNameByAM(context);
        }
        return processName;
    }

    /**
     * get current process name by am
     */
    private static String getProcessNameByAM(Context context) {
        /**
         * 获取正在运行的进程列表
         */
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (null == mActivityManager) return null;
        String processName = null;
        // Polls every 100 ms, blocking the calling thread, until the running-process list contains
        // this pid; it returns null only when the ActivityManager service is missing. An interrupt
        // is printed and polling goes on.
        while (true) {//循环查找直到获取到进程名
            /**遍历进程列表通过进程Pid对比来获取对应进程名**/
            List<ActivityManager.RunningAppProcessInfo> mRunningProcess = mActivityManager.getRunningAppProcesses();
            if (mRunningProcess != null)
                for (ActivityManager.RunningAppProcessInfo amProcess : mRunningProcess) {
                    if (amProcess.pid == android.os.Process.myPid()) {
                        processName = amProcess.processName;
                        break;
                    }
                }
            if (!TextUtils.isEmpty(processName)) {
                return processName;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return false;
        }
        // A process started under another name, such as "package:remote", compares unequal and
        // gives false.
        return context.getApplicationContext().getPackageName().equals(getProcessName(context));
    }

    /**
     * 检查当前屏幕模式
     */
    public static boolean isDarkMode(Context context) {
        boolean isDark = false;
        if (context == null) {
            return isDark;
        }
        // Reads the night-mode bits of the current system configuration; it does not consult
        // PersonPre.getDark().
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        isDark = mode == Configuration.UI_MODE_NIGHT_YES;
        return isDark;
    }

    /*
     * 判断MIUI是否有刘海
     */
    public static boolean hasMiUIBar() {
        int result = 0;
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("getInt", String.class, int.class);
            // Reads a system property through SystemProperties.getInt by reflection, with 0 as the
            // default; only the value 1 gives true.
            result = (int) (get.invoke(c, "ro.miui.notch", 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == 1) {
            return true;
        } else {
            return false;
        }
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Uses the framework dimension status_bar_height and gives 0 when that resource does not
        // exist.
        int resourceId = context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static boolean hasNotch(Context context) {
        // The checks run in this order and stop at the first true; each one returns false rather
        // than throwing when its vendor API is absent.
        return hasNotchInOppo(context) || hasNotchInHuawei(context) || hasNotchAtVivo(context);
    }

    /**
     * 判断OPPO是否有刘海
     */
    public static boolean hasNotchInOppo(Context context) {
        // Here a system feature flag marks the notch, so no reflection is needed.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 判断华为是否有刘海
     */
    public static boolean hasNotchInHuawei(Context context) {
        // Reflects on the same helper class as getNotchSize; any exception is printed and gives
        // false.
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            if (null != get) {
                ret = (boolean) get.invoke(HwNotchSizeUtil);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
