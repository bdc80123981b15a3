/*
 * Input and environment checks: static tests of device maker, screen size class, language and
 * region labels, phone numbers, and whether QQ, WeChat or Play services are available. The
 * instance validators toast a string resource through ToastUtil, using the Context given to the
 * constructor, and return false at the first failing rule, so callers only branch on the boolean.
 * The QQ check caches its answer in two static volatile flags after the first background lookup.
 */
package com.calmenia.biblevip.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.calmenia.biblevip.MyApp;
import com.calmenia.biblevip.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JudgeUtils {

    /**
     * Set to true only after isIsInitQQInstalled is written, and both are volatile. So a reader
     * that sees true here also sees the stored install result.
     */
    public static volatile boolean isInitQQInstalled = false;//是否已经初始化
    public static volatile boolean isIsInitQQInstalled = false;//是否安装的qq
    public static final String APP_AUTHORITIES = "com.tencent.sample.fileprovider";
    private Context context;
    // 验证码长度
    private final int CODE_COUNT = 4;
    private final int IMG_COUNT = 4;
    // 密码的最小长度
    private final int MIN_PWD = 6;
    // 密码的最大长度
    private final int MAX_PWD = 20;
    private final int MIN_BSY = 5;
    private final int MAX_BSY = 20;

    public JudgeUtils(Context context) {
        this.context = context;
    }

    // 检查是否是中文
    public static boolean isChinese(String language) {
        // An exact match against two display labels. A null argument returns false, because
        // List.contains accepts null.
        List<String> list = Arrays.asList("简体中文", "繁體中文");
        return list.contains(language);
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        boolean isEnable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
        return isEnable;
    }

    /**
     * 检测手机是否是华为手机
     *
     * @return true表示是华为手机
     */
    public static boolean isHuawei() {
        // Exact, case-sensitive comparison, unlike isMIUI, which ignores case.
        if ("HUAWEI".equals(Build.MANUFACTURER)) {
            return true;
        }
        return false;
    }

    // 检查是否是China，TW，EN
    public static boolean isInIso(String iso) {
        if (TextUtils.isEmpty(iso)) {
            return false;
        }
        List<String> list = Arrays.asList("CN", "TW", "EN");
        return list.contains(iso);
    }

    // 检查是否是支持的语言
    public static boolean isInLanguage(String language) {
        if (TextUtils.isEmpty(language)) {
            return false;
        }
        List<String> list = Arrays.asList("简体中文", "繁體中文", "English");
        return list.contains(language);
    }

    // 是否是小米手机
    public static boolean isMIUI() {
        return ("xiaomi").equalsIgnoreCase(Build.MANUFACTURER);
    }

    // 检测当前手机是否是平板电脑
    public static boolean isPad(Context context) {
        // Masks out the screen size class and accepts LARGE or XLARGE, because XLARGE has the
        // higher value.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // 判断手机格式是否正确
    public static boolean isPhone(String strMobile) {
        // Requires exactly 11 characters that isDigitsOnly accepts. The whole string must then
        // match one of four alternatives, each a fixed prefix padded by digits to length 11.
        // Example: "13" followed by nine digits matches the first alternative, while a string
        // starting "12" matches none.
        if (TextUtils.isEmpty(strMobile)) {
            return false;
        }
        if (TextUtils.isDigitsOnly(strMobile)) {
            if (strMobile.length() != 11) {
                return false;
            } else {
                String telRegex = "^(13[0-9]|15[012356789]|16[6]|17[5678]|18[0-9]|19[89]|14[57])[0-9]{8}$" + "|" + "^1(34[0-8]|(3[5-9]|5[017-9]|8[278])\\d|705)\\d{7}$" + "|" + "^1((3[0-2]|5[256]|8[56])\\d|709)\\d{7}$" + "|" + "^1((33|53|8[09])\\d|349|700)\\d{7}$";
                Pattern p = Pattern.compile(telRegex);
                Matcher m = p.matcher(strMobile);
                return m.matches();
            }
        } else {
            return false;
        }
    }

    /**
     * The first call runs the lookup on the app thread pool and calls the listener on that pool
     * thread. Later calls answer at once, on the caller's thread, from the cache. Calls made
     * before the first lookup finishes each start their own lookup.
     */
    public static void isQQClientAvailable(Context context, final QQInstalledListener listener) {
        if (isInitQQInstalled) {
            listener.onInstalled(isIsInitQQInstalled);
        } else {
            MyApp.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    isIsInitQQInstalled = Tencent.createInstance("YOUR_QQ_APP_ID", context, APP_AUTHORITIES).isQQInstalled(context);
                    isInitQQInstalled = true;
                    listener.onInstalled(isIsInitQQInstalled);
                }
            });
        }
    }

    public static boolean isWeixinAvilible(Context context) {
        IWXAPI api;
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        boolean isIS = api.isWXAppInstalled();
        return isIS;
    }

    /**
     * Both Chinese labels map to "CN" and "English" maps to "EN". Any other input, including null
     * or empty, returns an empty string.
     */
    public static String languageChangeISO(String lang) {
        if (TextUtils.isEmpty(lang)) {
            return "";
        }
        if (lang.equals("简体中文") || lang.equals("繁體中文")) {
            return "CN";
        }
        if (lang.equals("English")) {
            return "EN";
        }
        return "";
    }

    private static void showTipText(String msg) {
        ToastUtil.showMessage(ZBCache.getContext(), msg);
    }

    // 错误提示
    private void showTips(int resId) {
        // The resource is resolved against the constructor's context, so that context must be
        // non-null for any instance validator.
        ToastUtil.showMessage(getContext(), getContext().getResources().getString(resId));
    }

    public Context getContext() {
        return this.context;
    }

    // 判断是否为图形验证码
    public boolean isCodeImg(String strCode) {
        if (TextUtils.isEmpty(strCode)) {
            showTips(R.string.find_pwd_input_code_tip);
            return false;
        }
        // IMG_COUNT and CODE_COUNT are both 4, so isCodeImg and isCodeValid accept the same
        // strings. The count message is formatted first, then passed to the String overload of
        // showTips.
        if (strCode.length() != IMG_COUNT) {
            showTips(getContext().getResources().getString(R.string.find_pwd_input_code_count_tip, IMG_COUNT));
            return false;
        }
        return true;
    }

    // 判断验证码是否合法
    public boolean isCodeValid(String strCode) {
        if (TextUtils.isEmpty(strCode)) {
            showTips(R.string.find_pwd_input_code_tip);
            return false;
        }
        if (strCode.length() != CODE_COUNT) {
            showTips(getContext().getResources().getString(R.string.find_pwd_input_code_count_tip, CODE_COUNT));
            return false;
        }
        return true;
    }

    /**
     * 检查输入是否至少包含7个不同字符
     */
    public boolean isIdeaWrite(String idea) {
        if (TextUtils.isEmpty(idea)) {
            showTips(getContext().getString(R.string.idea_empty));
            return false;
        }
        if(idea.length()<7){
            showTips(getContext().getString(R.string.idea_not_clear));
            return false;
        }
        List<String> list=new ArrayList<>();
        String [] arrays=idea.split("");
        for (int i = 0; i <arrays.length ; i++) {
            if(!list.contains(arrays[i])){
                list.add(arrays[i]);
            }
            if(list.size()>6){
                break;
            }
        }
        if(list.size()<7){
            showTips(getContext().getString(R.string.idea_not_clear));
            return false;
        }
        return true;
    }

    /**
     * 判断网络是否连接
     *
     * @param activity
     * @return
     */
    public boolean isNetworkAvailable(Activity activity) {
        // Returns true as soon as any network from getAllNetworkInfo is CONNECTED, whatever its
        // type. Each state and type is printed to stdout while scanning.
        Context context = activity.getApplicationContext();
        // Get the connectivity manager
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    System.out.println(i + "===状态===" + info[i].getState());
                    System.out.println(i + "===类型===" + info[i].getTypeName());
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // 判断手机是否合法
    public boolean isPhoneValid(String strMobile) {
        if (TextUtils.isEmpty(strMobile)) {
            showTips(R.string.find_pwd_input_phone_tip);
            return false;
        }
        if (TextUtils.isDigitsOnly(strMobile)) {
            if (strMobile.length() != 11) {
                showTips(R.string.find_pwd_input_phone_count_tip);
                return false;
            } else {
                // Any 11-digit string starting with "1" is accepted here without the pattern. The
                // pattern below is reached only for other first digits.
                if (strMobile.startsWith("1")) {
                    return true;
                }
                String telRegex = "^(13[0-9]|15[012356789]|16[6]|17[01235678]|18[0-9]|19[89]|14[57])[0-9]{8}$" + "|" + "^1(34[0-8]|(3[5-9]|5[017-9]|8[278])\\d|705)\\d{7}$" + "|" + "^1((3[0-2]|5[256]|8[56])\\d|709)\\d{7}$" + "|" + "^1((33|53|8[09])\\d|349|700)\\d{7}$";
                Pattern p = Pattern.compile(telRegex);
                Matcher m = p.matcher(strMobile);
                boolean isPhone = m.matches();
                if (isPhone) {
                    return true;
                } else {
                    showTips(R.string.find_pwd_input_right_phone_tip);
                    return false;
                }
            }
        } else {
            showTips(R.string.find_pwd_input_phone_digit_tip);
            return false;
        }
    }

    // 判断手机是否合法，合法时返回null，否则返回提示文字
    public String isPhoneValidStr(String strMobile) {
        // Checks only emptiness, digits and length 11, with no prefix or pattern test. It returns
        // null when valid; otherwise it returns the same text that isPhoneValid would toast for
        // that failure.
        if (TextUtils.isEmpty(strMobile)) {
            return context.getString(R.string.find_pwd_input_phone_tip);
        }
        if (TextUtils.isDigitsOnly(strMobile)) {
            if (strMobile.length() != 11) {
                return context.getString(R.string.find_pwd_input_phone_count_tip);
            } else {
                return null;
            }
        } else {
            return context.getString(R.string.find_pwd_input_phone_digit_tip);
        }
    }

    // 判断密码合法
    public boolean isPwdValid(String strPwd) {
        if (TextUtils.isEmpty(strPwd)) {
            showTips(R.string.find_pwd_input_pwd_tip);
            return false;
        }
        // Length must be 6 to 20 inclusive; which characters are used is not checked.
        if (strPwd.length() < MIN_PWD || strPwd.length() > MAX_PWD) {
            showTips(getContext().getResources().getString(R.string.find_pwd_input_pwd_count_tip, MIN_PWD, MAX_PWD));
            return false;
        }
        return true;
    }

    // 判断安全密码合法
    public boolean isSecurityPass(String strPwd) {
        if (TextUtils.isEmpty(strPwd)) {
            showTips(R.string.find_pwd_input_pwd_tip);
            return false;
        }
        if(!TextUtils.isDigitsOnly(strPwd)){
            showTips(R.string.please_input_security_number);
            return false;
        }
        // Both bounds use MIN_PWD, so only a length of exactly 6 passes. Example: "12345" and
        // "1234567" are both rejected.
        if (strPwd.length() < MIN_PWD || strPwd.length() > MIN_PWD) {
            showTips(getContext().getResources().getString(R.string.find_pwd_input_security_pwd_tip, MIN_PWD));
            return false;
        }
        return true;
    }

    // 错误提示
    public void showTips(String msg) {
        ToastUtil.showMessage(getContext(), msg);
    }

    /**
     * Callback for isQQClientAvailable. It may run on a pool thread, so UI work inside it has to
     * be posted to the main thread.
     */
    public interface QQInstalledListener {
        void onInstalled(boolean isInstall);
    }
}
