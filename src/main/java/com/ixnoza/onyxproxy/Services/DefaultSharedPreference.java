/*
 * Wraps the app's default shared preferences in one lazily created instance, reading and writing
 * values under the names of the Key enum. It keeps an ad-button click counter and a flag for
 * dismissed help. getInstance(Context) must run at least once before the no-argument getInstance,
 * which otherwise throws.
 */
package com.ixnoza.onyxproxy.Services;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ixnoza.onyxproxy.Constants;
import com.ixnoza.onyxproxy.abstraction.SharedPreferencesProvider;

public class DefaultSharedPreference extends SharedPreferencesProvider<DefaultSharedPreference.Key> {

    private static DefaultSharedPreference sSharedPrefs;

    private DefaultSharedPreference(Context context) {
        super(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public static DefaultSharedPreference getInstance(Context context) {
        if (sSharedPrefs == null) {
            // Only the application context is kept, so the stored instance is not bound to
            // whichever screen first asked for it; later calls ignore their context argument.
            sSharedPrefs = new DefaultSharedPreference(context.getApplicationContext());
        }
        return sSharedPrefs;
    }

    public static DefaultSharedPreference getInstance() {
        if (sSharedPrefs == null) {
            throw new IllegalArgumentException("Should use getInstance(Context) at least once before using this method.");
        }
        return sSharedPrefs;
    }


    public int getAdButtonClicked() {
        // Returns -1 when nothing has been stored, so the first increase stores 0.
        return getInt(Key.dksi234, -1);
    }

    public void increaseAdButtonsClicked() {
        // At Integer.MAX_VALUE the count restarts from its remainder by CONF_CLICKS_TO_SHOW_AD,
        // which avoids overflowing on ++. With a divisor of 5, 2147483647 % 5 is 2, so 3 is
        // stored: the same remainder an unbounded count would have.
        int value = getAdButtonClicked() == Integer.MAX_VALUE ?
                Integer.MAX_VALUE % Constants.AppConfig.CONF_CLICKS_TO_SHOW_AD :
                getAdButtonClicked();

        put(Key.dksi234, ++value);
    }

    public void helpDismissed() {
        put(Key.USER_DISMISSED_HELP, true);
    }

    public boolean isHelpDismissed() {
        return getBoolean(Key.USER_DISMISSED_HELP, false);
    }

    /**
     * Of these keys, only dksi234 and USER_DISMISSED_HELP are read or written in this class.
     */
    public enum Key {
        lka8,
        fd2,
        ldkd2,
        plkkifd,
        fdkj,
        ikdja4t,
        dksi234,
        USER_SETTING_LANG,
        USER_WAS_TRAINED_ENTRANCE,
        USER_WAS_TRAINED_PROXIES,
        USER_DISMISSED_HELP,
        SPECIAL_PROXIES_COUNT
    }


}
