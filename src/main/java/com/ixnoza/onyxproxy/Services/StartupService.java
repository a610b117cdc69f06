/*
 * Creates a single StartupService on first request, and its start method hands off to
 * ConfigSharedPreference.setAppConfigFromSharedPreferences, using the application context kept
 * since that first request.
 */
package com.ixnoza.onyxproxy.Services;

import android.content.Context;

import com.ixnoza.onyxproxy.abstraction.IStartupService;

/**
 * Startup service that loads the app configuration from shared preferences.
 */
public class StartupService implements IStartupService {
    private static StartupService sStartupService;
    private Context mContext;

    private StartupService(Context context) {
        // Keeps the application context, which later calls to start use to reach
        // ConfigSharedPreference.
        mContext = context.getApplicationContext();
    }

    /**
     * The context is used on the first call only; later calls return the same instance and ignore
     * their argument.
     */
    public static StartupService getInstance(Context context) {
        if (sStartupService == null) {
            sStartupService = new StartupService(context);
        }

        return sStartupService;
    }

    @Override
    public void start() {
        setConfigFromPreferences();
    }

    private void setConfigFromPreferences() {
        ConfigSharedPreference preference = ConfigSharedPreference
                .getInstance(mContext);
        preference.setAppConfigFromSharedPreferences();
    }
}
