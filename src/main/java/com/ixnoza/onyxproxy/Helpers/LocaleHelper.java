/*
 * Applies and persists the app's UI language. retrieveApplicationLanguage reads the stored choice
 * through getLocale and passes it to setLocale, which rewrites the Resources configuration and
 * saves the choice again. LocalizeRelativeTimeSpan swaps English and Persian time words.
 */
package com.ixnoza.onyxproxy.Helpers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.ixnoza.onyxproxy.Services.DefaultSharedPreference;

import java.util.Locale;

public class LocaleHelper {

    public static void setLocale(Activity mContext, Language languages) {
        if (languages == Language.NONE) return;
        String languageToLoad;
        if (languages == Language.sys) {
            // sys follows the device language and falls back to en when the device language is not
            // en or fa; the saved value stays sys.
            languageToLoad = parseSystemLanguage(Language.en).toString();
        } else
            languageToLoad = languages.toString();
        Locale locale = new Locale(languageToLoad);
        Resources resources = mContext.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        DefaultSharedPreference.getInstance(mContext).put(DefaultSharedPreference.Key.USER_SETTING_LANG, languages);
    }

    public static Language getLocale(Context mContext) {
        // With nothing stored, an en or fa device yields that language and any other yields NONE,
        // so no locale is applied.
        Language DEFAULT = parseSystemLanguage(Language.NONE);
        return DefaultSharedPreference.getInstance(mContext).getEnum(DefaultSharedPreference.Key.USER_SETTING_LANG, Language.class, DEFAULT);
    }

    public static Language parseSystemLanguage(Language DEFAULT) {
        try {
            // An unmatched device language code makes valueOf throw, and the caller's default is
            // returned.
            return Language.valueOf(Locale.getDefault().getLanguage());
        } catch (Exception e) {
            return DEFAULT;
        }
    }


    public static String LocalizeRelativeTimeSpan(String relativeTimespan, Language mLanguage) {
        if (!Locale.getDefault().getLanguage().equals(mLanguage.toString()) && mLanguage != Language.NONE && mLanguage!=Language.sys)
            switch (mLanguage) {
                case en:
                    // Singular phrases are replaced before the bare words so that one hour reads 1
                    // hour, not 1 hours.
                    return relativeTimespan.toLowerCase().replace("پیش", "ago")
                            .toLowerCase().replace("1 ساعت", "1 hour")
                            .toLowerCase().replace("ساعت", "hours")
                            .toLowerCase().replace("1 دقیقه", "1 minute")
                            .toLowerCase().replace("دقیقه", "minutes");
                case fa:
                    // Plural words go first; replacing hour first would turn 5 hours into the
                    // Persian word plus a stray s.
                    return relativeTimespan.toLowerCase().replace("ago", "پیش")
                            .toLowerCase().replace("hours", "ساعت")
                            .toLowerCase().replace("hour", "ساعت")
                            .toLowerCase().replace("minutes", "دقیقه")
                            .toLowerCase().replace("minute", "دقیقه");
                default:
                    return relativeTimespan;
            }
        return relativeTimespan;
    }

    public static void retrieveApplicationLanguage(Activity activity) {
        Language mLanguage = getLocale(activity);
        if (mLanguage != Language.NONE) {
            setLocale(activity, mLanguage);
        }
    }

    public enum Language {
        en, fa, sys, NONE
    }

}
