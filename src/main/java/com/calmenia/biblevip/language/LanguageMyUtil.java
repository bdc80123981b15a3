/*
 * Picks the app's display language and applies it to Android resources. localeOf maps a
 * LanguageType code to a Locale; wrapContext, from API 24 on, returns a context built from a copy
 * of the configuration with that locale, while applyLocale updates the given context's resources
 * in place.
 */
package com.calmenia.biblevip.language;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;
import java.util.Objects;

public class LanguageMyUtil {
    public static Context wrapContext(Context context, String language) {
        int sdkVersion = Build.VERSION.SDK_INT;
        Log.d("LanguageMyUtil", "attachBaseContext: " + language + ":" + sdkVersion);
        // Below API 24 the context is returned unchanged, so the language has to be applied
        // separately, for example through applyLocale.
        if (sdkVersion >= Build.VERSION_CODES.N) {
            return createLocalizedContext(context, language);
        }
        return context;
    }

    public static void applyLocale(Context context, String language) {
        if (TextUtils.isEmpty(language)) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(localeOf(language));
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static Locale localeOf(String language) {
        // Simplified Chinese is the fallback for every code not matched below, including "CN",
        // null and any unknown value.
        Locale locale = Locale.SIMPLIFIED_CHINESE;
        if (Objects.equals(language, LanguageType.CHINESE_TRADITIONAL.getLanguageCode())) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if (Objects.equals(language, LanguageType.ENGLISH.getLanguageCode())) {
            locale = Locale.ENGLISH;
        } else if (Objects.equals(language, LanguageType.BURMESE.getLanguageCode())) {
            locale = new Locale("my", "MM");
        } else if (Objects.equals(language, LanguageType.THAI.getLanguageCode())) {
            locale = new Locale("th", "TH");
        }
        return locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Context createLocalizedContext(Context context, String language) {
        Resources resources = context.getResources();
        Locale locale = localeOf(language);
        Configuration configuration = resources.getConfiguration();
        // Font scale is forced to 1, so the returned context ignores the system font size setting.
        configuration.fontScale = 1;
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(configuration);
    }
}
