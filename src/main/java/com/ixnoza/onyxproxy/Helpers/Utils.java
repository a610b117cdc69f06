/*
 * Static helpers shared by the app: a connectivity check that toasts on failure, chooser and store
 * intents, relative "ago" strings, bounded random numbers, version lookup and comparison, and
 * installed-package checks. setAppConfigConstants copies a downloaded ConfigModel into the static
 * Constants.AppConfig fields. Other code reads those fields, such as isNewUpdateAvailable here and
 * ProxyViewModel, so the copy has to run before those readers to give them the server values. The
 * helpers keep no state of their own and take a Context for system services, resources or
 * preferences.
 */
package com.ixnoza.onyxproxy.Helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.ParseException;
import android.net.Uri;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.ixnoza.onyxproxy.Constants;
import com.ixnoza.onyxproxy.Models.ConfigModel;
import com.ixnoza.onyxproxy.R;
import com.ixnoza.onyxproxy.Services.DefaultSharedPreference;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class Utils {

    /**
     * Reports whether an active network exists and is connected; when it does not and message is
     * non-empty, a short toast shows message first. message must not be null because isEmpty is
     * called on it, and an empty string makes the check silent.
     */
    public static boolean isNetworkAvailableAndConnected(Context context, String message) {

        ConnectivityManager cm =
                (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network counts as unavailable, and short-circuiting means the second
        // lookup runs only when the first one was non-null.
        boolean isNetworkAvailable = cm.getActiveNetworkInfo() != null;
        if (isNetworkAvailable && !cm.getActiveNetworkInfo().isConnected()) {
            isNetworkAvailable = false;
        }

        if (!message.isEmpty() && !isNetworkAvailable) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

        return isNetworkAvailable;
    }

    /**
     * Same check, with the network_issue string resource as the toast text.
     */
    public static boolean isNetworkAvailableAndConnected(Context context) {
        return isNetworkAvailableAndConnected(context, context.getString(R.string.network_issue));
    }

    /**
     * Wraps the intent in a system chooser titled titleText; any exception from starting it is
     * swallowed and replaced by a generic toast, so callers get no failure signal.
     */
    public static void startIntentWithChooser(Context context, Intent showInStoreIntent, String titleText) {
        try {
            context.startActivity(Intent.createChooser(showInStoreIntent, titleText));
        } catch (Exception ex) {
            Toast.makeText(context, R.string.exception_toast_text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Anything under an hour old returns a fixed phrase, including future dates, whose difference
     * is negative. Older dates go through DateUtils and then LocaleHelper for the chosen language.
     * Only ParseException is caught, and it yields an empty string; a null date is not handled
     * here.
     */
    public static String convertToAgoTime(Context context, Date updatedDate) {
        try {
            long time = updatedDate.getTime();
            long now = System.currentTimeMillis();

            LocaleHelper.Language selectedLanguage = LocaleHelper.getLocale(context);

            if (now - time < Constants.HOUR_IN_MILLI_SECONDS) {
                // Only this branch resolves an unset or system language to a concrete one, because
                // the fixed phrase has to pick between the Persian and the English literal.
                if (selectedLanguage == LocaleHelper.Language.NONE || selectedLanguage == LocaleHelper.Language.sys) {
                    selectedLanguage = LocaleHelper.parseSystemLanguage(LocaleHelper.Language.NONE);
                }

                return selectedLanguage.equals(LocaleHelper.Language.fa) ? "کمی پیش" : "Just now";
            }

            // The minimum resolution is one hour, so a date 3 hours 40 minutes old gives a phrase
            // such as "3 hours ago" before localizing and trimming.
            CharSequence relativeTimeSpanString = DateUtils.getRelativeTimeSpanString(time, now, DateUtils.HOUR_IN_MILLIS);
            relativeTimeSpanString = LocaleHelper.LocalizeRelativeTimeSpan(relativeTimeSpanString.toString(), selectedLanguage);
            return relativeTimeSpanString.toString().trim();
        } catch (ParseException ex) {
            return "";
        }
    }

    /**
     * Will return value that lower bound is inclusive. Upper Bound: exclusive
     *
     * @param min
     * @param max
     * @return new number between min and max
     */
    public static int getRandomIntBetween(int min, int max) {
        // Requires max greater than min, since nextInt throws for a non-positive bound. Example:
        // min 5, max 10 gives nextInt(5), which is 0..4, shifted to 5..9. A new Random is built on
        // each call.
        Random rand = new Random();
        return rand.nextInt(max - min) + min;
    }

    /**
     * Copies each CONF_ field of the parsed config into Constants.AppConfig, overwriting earlier
     * values; _id and isConfig are not copied. The interstitial fields are named differently on
     * each side, for example CONF_INTERSTITIAL_AD_CONNECT feeds
     * CONF_INTERSTITIAL_AD_ID_CONNECT_ID, so each new setting must be mapped by hand here.
     */
    public static void setAppConfigConstants(ConfigModel config) {
        Constants.AppConfig.CONF_APP_LATEST_VERSION =
                config.CONF_APP_LATEST_VERSION;
        Constants.AppConfig.CONF_CLICKS_TO_SHOW_AD =
                config.CONF_CLICKS_TO_SHOW_AD;
        Constants.AppConfig.CONF_DAYS_THRESHOLD_TO_SHOW_RATE_DIALOG =
                config.CONF_DAYS_THRESHOLD_TO_SHOW_RATE_DIALOG;
        Constants.AppConfig.CONF_FIRST_AD_POSITION =
                config.CONF_FIRST_AD_POSITION;
        Constants.AppConfig.CONF_INTERSTITIAL_AD_ID_CONNECT_ID =
                config.CONF_INTERSTITIAL_AD_CONNECT;
        Constants.AppConfig.CONF_INTERSTITIAL_AD_ID_PING_ID =
                config.CONF_INTERSTITIAL_AD_PING;
        Constants.AppConfig.CONF_INTERSTITIAL_AD_ID_SHARE_ID =
                config.CONF_INTERSTITIAL_AD_SHARE;
        Constants.AppConfig.CONF_INTERSTITIAL_AD_ID_ENTRANCE_ID =
                config.CONF_INTERSTITIAL_AD_ENTRANCE;
        Constants.AppConfig.CONF_INTERSTITIAL_AD_ID_GENERAL_ID =
                config.CONF_INTERSTITIAL_AD_GENERAL;
        Constants.AppConfig.CONF_NATIVE_AD_ID =
                config.CONF_NATIVE_AD_ID;
        Constants.AppConfig.CONF_PROXY_BANNER_AD_ID =
                config.CONF_PROXY_BANNER_AD_ID;
        Constants.AppConfig.CONF_ENTRANCE_BANNER_AD_ID =
                config.CONF_ENTRANCE_BANNER_AD_ID;
        Constants.AppConfig.CONF_REWARDED_AD_ID =
                config.CONF_REWARDED_AD_ID;
        Constants.AppConfig.CONF_NATIVE_AD_INTERVAL =
                config.CONF_NATIVE_AD_INTERVAL;
        Constants.AppConfig.CONF_MILLIS_BEFORE_SHOW_PING_TIMES =
                config.CONF_MILLIS_BEFORE_SHOW_PING_TIMES;
        Constants.AppConfig.CONF_MIN_PING_TIME_TO_ADD_RANDOMNESS =
                config.CONF_MIN_PING_TIME_TO_ADD_RANDOMNESS;
        Constants.AppConfig.CONF_NATIVE_AD_SIZE =
                config.CONF_NATIVE_AD_SIZE;
        Constants.AppConfig.CONF_OPEN_TIMES_THRESHOLD_TO_SHOW_RATE_DIALOG =
                config.CONF_OPEN_TIMES_THRESHOLD_TO_SHOW_RATE_DIALOG;
        Constants.AppConfig.CONF_MIN_LIKE_INCREASE =
                config.CONF_MIN_LIKE_INCREASE;
        Constants.AppConfig.CONF_MAX_LIKE_INCREASE =
                config.CONF_MAX_LIKE_INCREASE;
        Constants.AppConfig.CONF_MAX_FAKE_LIKES =
                config.CONF_MAX_FAKE_LIKES;
        Constants.AppConfig.CONF_LIKES_INCREASING_INTERVAL =
                config.CONF_LIKES_INCREASING_INTERVAL;
        Constants.AppConfig.CONF_CONSTANT_INCREASED_LIKE_NUM_PER_INTERVAL =
                config.CONF_CONSTANT_INCREASED_LIKE_NUM_PER_INTERVAL;
        Constants.AppConfig.CONF_MAX_PING_TIME_INCREASE =
                config.CONF_MAX_PING_TIME_INCREASE;
        Constants.AppConfig.CONF_MIN_PING_TIME_INCREASE =
                config.CONF_MIN_PING_TIME_INCREASE;
        Constants.AppConfig.CONF_UPDATED_TIME_DISTRIBUTION_IN_HOURS =
                config.CONF_UPDATED_TIME_DISTRIBUTION_IN_HOURS;
    }

    /**
     * Return the package name of the app
     *
     * @param context
     * @return string: package name of the app
     */
    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Goto the application page on the web version of Google play store.
     *
     * @param context
     */
    public static void gotoApplicationPageOnPlayStore(Context context) {
        // Appends this app's package name to the base URL and starts the view intent directly,
        // without a chooser or exception handling, so a missing handler raises from startActivity.
        context.startActivity(createUrlActionViewIntent(Constants.GOOGLE_PLAY_APP_PAGE_BASE_URL + getAppPackageName(context)));
    }

    public static Intent createUrlActionViewIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * Retrieve the current version name of the app
     *
     * @param context
     * @return current version name
     */
    public static String getAppCurrentVersionName(Context context) {
        try {
            // Flags 0 requests no extra package data; any lookup failure returns null, and
            // isNewUpdateAvailable treats null as no update.
            return context.getPackageManager().getPackageInfo(getAppPackageName(context), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Compare two app versions
     *
     * @param versionA
     * @param versionB
     * @return 1 if A greater than B, -1 is A is less than B, 0 if A equal with B!
     */
    public static int compareAppSemanticVersions(String versionA, String versionB) {
        // The dot is escaped because split takes a regex. Each part is parsed as an int, so a
        // non-numeric part such as a suffix makes parseInt throw NumberFormatException, and that
        // exception is not caught here.
        String[] versionStrA = versionA.split("\\.");
        String[] versionStrB = versionB.split("\\.");

        List<Integer> versionListA = new ArrayList<>();
        List<Integer> versionListB = new ArrayList<>();

        for (String num : versionStrA)
            versionListA.add(Integer.parseInt(num));

        for (String num : versionStrB)
            versionListB.add(Integer.parseInt(num));

        int sizeA = versionListA.size();
        int sizeB = versionListB.size();

        int maxSize = Math.max(sizeA, sizeB);

        // Compares part by part and pads the shorter version with zeros. "1.2" against "1.2.0"
        // returns 0, and "1.10" against "1.9" returns 1, because the parts compare as numbers, not
        // as text.
        for (int index = 0; index < maxSize; index++) {
            int numA = index < sizeA ? versionListA.get(index) : 0;
            int numB = index < sizeB ? versionListB.get(index) : 0;

            if (numA > numB)
                return 1;
            else if (numA < numB)
                return -1;
        }

        return 0;
    }

    public static boolean isNewUpdateAvailable(Context context) {
        //app versions are in the Semantic versioning format (major.minor.patch)

        String currentVersion = getAppCurrentVersionName(context);
        // True only when both versions are known and the remote latest version is strictly greater
        // than the installed one; equal versions report no update.
        return currentVersion != null &&
                Constants.AppConfig.CONF_APP_LATEST_VERSION != null &&
                compareAppSemanticVersions(Constants.AppConfig.CONF_APP_LATEST_VERSION, currentVersion) > 0;
    }

    public static boolean isSpecialProxiesAvailable(Context context) {
        // Reads the stored special-proxy count; only a count above zero means available.
        return DefaultSharedPreference.getInstance(context).getInt(DefaultSharedPreference.Key.SPECIAL_PROXIES_COUNT) > 0;
    }

    /**
     * Returns emoji string for the unicode code point
     *
     * @param unicode
     * @return
     */
    public static String getEmoji(int unicode) {
        // Character.toChars returns two chars for code points above the Basic Multilingual Plane,
        // so emoji outside it still form a valid string; an invalid code point throws
        // IllegalArgumentException.
        return new String(Character.toChars(unicode));
    }

    /**
     * Check if an app is installed on the device
     *
     * @param context
     * @param packageName
     * @return true if found o/w false
     */
    public static boolean isPackageExisted(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
