/*
 * Persists the remote app configuration in the private "CONFIG_PREF" preferences and copies it
 * back into the static fields of Constants.AppConfig. setPreferencesFromModel replaces the stored
 * values from a ConfigModel, and setAppConfigFromSharedPreferences overwrites each
 * Constants.AppConfig field with its stored value, keeping the current value for keys that were
 * never stored. Other code, such as AdService, reads those fields when it runs, so the copy-back
 * must happen before the values are used.
 */
package com.ixnoza.onyxproxy.Services;

import android.content.Context;

import com.ixnoza.onyxproxy.Constants;
import com.ixnoza.onyxproxy.Models.ConfigModel;
import com.ixnoza.onyxproxy.abstraction.SharedPreferencesProvider;

public class ConfigSharedPreference extends SharedPreferencesProvider<ConfigSharedPreference.Key> {
    // Short enum names serve as the preference keys
    public enum Key{
        lv,
        cts,
        dtsrd,
        fAP,
        IaidC,
        IaidP,
        IaidS,
        IadE,
        IadG,
        nai,
        pbai,
        ebai,
        rai,
        naint,
        mbshpt,
        mptr,
        nas,
        ttsrd,
        mili,
        mali,
        mfl,
        liin,
        cilpin,
        utdih,
        mipti,
        mapti
    }

    private static String PREF_NAME = "CONFIG_PREF";
    private static ConfigSharedPreference sSharedPrefs;

    private ConfigSharedPreference(Context context){
        // The singleton is built only from the application context passed in by
        // getInstance(Context).
        super(context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE));
    }

    /**
     * The first call creates the instance; later calls return it unchanged whatever context they
     * pass.
     */
    public static ConfigSharedPreference getInstance(Context context) {
        if (sSharedPrefs == null) {
            sSharedPrefs = new ConfigSharedPreference(context.getApplicationContext());
        }

        return sSharedPrefs;
    }

    /**
     * For callers with no Context; it throws IllegalArgumentException until getInstance(Context)
     * has run once.
     */
    public static ConfigSharedPreference getInstance() {
        if (sSharedPrefs == null) {
            throw new IllegalArgumentException("Should use getInstance(Context) at least once before using this method.");
        }

        return sSharedPrefs;
    }

    public void setPreferencesFromModel(ConfigModel model) {
        // Clearing first means a previous model's values do not survive next to the new ones; all
        // puts then land between edit and the commit at the end.
        this.clear();
        this.edit();

        // Each field is stored under the name of its Key constant, and the same constants are read
        // back below, so renaming a constant loses the value stored under the old name.
        this.put(Key.lv, model.CONF_APP_LATEST_VERSION);
        this.put(Key.cts, model.CONF_CLICKS_TO_SHOW_AD);
        this.put(Key.dtsrd, model.CONF_DAYS_THRESHOLD_TO_SHOW_RATE_DIALOG);
        this.put(Key.fAP, model.CONF_FIRST_AD_POSITION);
        this.put(Key.IaidC, model.CONF_INTERSTITIAL_AD_CONNECT);
        this.put(Key.IaidP, model.CONF_INTERSTITIAL_AD_PING);
        this.put(Key.IaidS, model.CONF_INTERSTITIAL_AD_SHARE);
        this.put(Key.IadE, model.CONF_INTERSTITIAL_AD_ENTRANCE);
        this.put(Key.IadG, model.CONF_INTERSTITIAL_AD_GENERAL);
        this.put(Key.nai, model.CONF_NATIVE_AD_ID);
        this.put(Key.pbai, model.CONF_PROXY_BANNER_AD_ID);
        this.put(Key.ebai, model.CONF_ENTRANCE_BANNER_AD_ID);
        this.put(Key.rai, model.CONF_REWARDED_AD_ID);
        this.put(Key.naint, model.CONF_NATIVE_AD_INTERVAL);
        this.put(Key.mbshpt, model.CONF_MILLIS_BEFORE_SHOW_PING_TIMES);
        this.put(Key.mptr, model.CONF_MIN_PING_TIME_TO_ADD_RANDOMNESS);
        this.put(Key.nas, model.CONF_NATIVE_AD_SIZE);
        this.put(Key.ttsrd, model.CONF_OPEN_TIMES_THRESHOLD_TO_SHOW_RATE_DIALOG);
        this.put(Key.mili, model.CONF_MIN_LIKE_INCREASE);
        this.put(Key.mali, model.CONF_MAX_LIKE_INCREASE);
        this.put(Key.mfl, model.CONF_MAX_FAKE_LIKES);
        this.put(Key.liin, model.CONF_LIKES_INCREASING_INTERVAL);
        this.put(Key.cilpin, model.CONF_CONSTANT_INCREASED_LIKE_NUM_PER_INTERVAL);
        this.put(Key.utdih, model.CONF_UPDATED_TIME_DISTRIBUTION_IN_HOURS);
        this.put(Key.mapti, model.CONF_MAX_PING_TIME_INCREASE);
        this.put(Key.mipti, model.CONF_MIN_PING_TIME_INCREASE);

        this.commit();
    }

    public void setAppConfigFromSharedPreferences() {
        // Each read passes the field's current value as the default, so a key missing from storage
        // leaves that field unchanged instead of resetting it.
        Constants.AppConfig.CONF_APP_LATEST_VERSION = this.getString(Key.lv, Constants.AppConfig.CONF_APP_LATEST_VERSION);
        Constants.AppConfig.CONF_CLICKS_TO_SHOW_AD = this.getInt(Key.cts, Constants.AppConfig.CONF_CLICKS_TO_SHOW_AD);
        Constants.AppConfig.CONF_DAYS_THRESHOLD_TO_SHOW_RATE_DIALOG = this.getInt(Key.dtsrd, Constants.AppConfig.CONF_DAYS_THRESHOLD_TO_SHOW_RATE_DIALOG);
        Constants.AppConfig.CONF_FIRST_AD_POSITION = this.getInt(Key.fAP, Constants.AppConfig.CONF_FIRST_AD_POSITION);
        // The interstitial, native and banner ids set here are the ones AdService reads at each
        // load, so ads loaded before this call used the earlier ids.
        Constants.AppConfig.CONF_INTERSTITIAL_AD_ID_CONNECT_ID = this.getString(Key.IaidC, Constants.AppConfig.CONF_INTERSTITIAL_AD_ID_CONNECT_ID);
        Constants.AppConfig.CONF_INTERSTITIAL_AD_ID_PING_ID = this.getString(Key.IaidP, Constants.AppConfig.CONF_INTERSTITIAL_AD_ID_PING_ID);
        Constants.AppConfig.CONF_INTERSTITIAL_AD_ID_SHARE_ID = this.getString(Key.IaidS, Constants.AppConfig.CONF_INTERSTITIAL_AD_ID_SHARE_ID);
        Constants.AppConfig.CONF_INTERSTITIAL_AD_ID_GENERAL_ID = this.getString(Key.IadG, Constants.AppConfig.CONF_INTERSTITIAL_AD_ID_GENERAL_ID);
        Constants.AppConfig.CONF_INTERSTITIAL_AD_ID_ENTRANCE_ID = this.getString(Key.IadE, Constants.AppConfig.CONF_INTERSTITIAL_AD_ID_ENTRANCE_ID);
        Constants.AppConfig.CONF_NATIVE_AD_ID = this.getString(Key.nai, Constants.AppConfig.CONF_NATIVE_AD_ID);
        Constants.AppConfig.CONF_PROXY_BANNER_AD_ID = this.getString(Key.pbai, Constants.AppConfig.CONF_PROXY_BANNER_AD_ID);
        Constants.AppConfig.CONF_ENTRANCE_BANNER_AD_ID = this.getString(Key.ebai, Constants.AppConfig.CONF_ENTRANCE_BANNER_AD_ID);
        Constants.AppConfig.CONF_REWARDED_AD_ID = this.getString(Key.rai, Constants.AppConfig.CONF_REWARDED_AD_ID);
        Constants.AppConfig.CONF_NATIVE_AD_INTERVAL = this.getInt(Key.naint, Constants.AppConfig.CONF_NATIVE_AD_INTERVAL);
        // mbshpt is read as a long while the neighbouring numeric keys are read as ints; the
        // getter type has to match what put stored for that key.
        Constants.AppConfig.CONF_MILLIS_BEFORE_SHOW_PING_TIMES = this.getLong(Key.mbshpt, Constants.AppConfig.CONF_MILLIS_BEFORE_SHOW_PING_TIMES);
        Constants.AppConfig.CONF_MIN_PING_TIME_TO_ADD_RANDOMNESS = this.getInt(Key.mptr, Constants.AppConfig.CONF_MIN_PING_TIME_TO_ADD_RANDOMNESS);
        // The native ad size is read back as a Constants.NativeAdSizeEnum constant, with the
        // current setting as the default.
        Constants.AppConfig.CONF_NATIVE_AD_SIZE = this.getEnum(Key.nas, Constants.NativeAdSizeEnum.class, Constants.AppConfig.CONF_NATIVE_AD_SIZE);
        Constants.AppConfig.CONF_OPEN_TIMES_THRESHOLD_TO_SHOW_RATE_DIALOG = this.getInt(Key.ttsrd, Constants.AppConfig.CONF_OPEN_TIMES_THRESHOLD_TO_SHOW_RATE_DIALOG);
        Constants.AppConfig.CONF_MAX_LIKE_INCREASE = this.getInt(Key.mali, Constants.AppConfig.CONF_MAX_LIKE_INCREASE);
        Constants.AppConfig.CONF_MIN_LIKE_INCREASE = this.getInt(Key.mili, Constants.AppConfig.CONF_MIN_LIKE_INCREASE);
        Constants.AppConfig.CONF_MAX_FAKE_LIKES = this.getInt(Key.mfl, Constants.AppConfig.CONF_MAX_FAKE_LIKES);
        Constants.AppConfig.CONF_LIKES_INCREASING_INTERVAL = this.getInt(Key.liin, Constants.AppConfig.CONF_LIKES_INCREASING_INTERVAL);
        Constants.AppConfig.CONF_CONSTANT_INCREASED_LIKE_NUM_PER_INTERVAL = this.getInt(Key.cilpin, Constants.AppConfig.CONF_CONSTANT_INCREASED_LIKE_NUM_PER_INTERVAL);
        Constants.AppConfig.CONF_UPDATED_TIME_DISTRIBUTION_IN_HOURS = this.getInt(Key.utdih, Constants.AppConfig.CONF_UPDATED_TIME_DISTRIBUTION_IN_HOURS);
        Constants.AppConfig.CONF_MAX_PING_TIME_INCREASE = this.getInt(Key.mapti, Constants.AppConfig.CONF_MAX_PING_TIME_INCREASE);
        Constants.AppConfig.CONF_MIN_PING_TIME_INCREASE = this.getInt(Key.mipti, Constants.AppConfig.CONF_MIN_PING_TIME_INCREASE);
    }
}
