/*
 * Runs process-wide startup once: it loads the native library, then the native init, Realm, the
 * data fetch, the startup service, ads and a messaging token request.
 */
package com.ixnoza.onyxproxy;

import android.app.Application;

import com.getkeepsafe.relinker.ReLinker;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixnoza.onyxproxy.Services.AdService;
import com.ixnoza.onyxproxy.Services.DataDirector;
import com.ixnoza.onyxproxy.Services.StartupService;

import io.realm.Realm;

public class mApplication extends Application {
    private native void init();
    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before init(), because calling a native method before its library is loaded
        // throws UnsatisfiedLinkError.
        ReLinker.loadLibrary(this, "native-lib");
        this.init();
        Realm.init(this);
        DataDirector.getInstance(this).fetchData(false);
        StartupService.getInstance(this).start();
        MobileAds.initialize(this, initializationStatus -> {
        });
        AdService.NativeAdProvider.getInstance().loadNativeAds(this);
        AdService.InterstitialAdProvider.getInstance(this).init();
        // The returned task is ignored; this call only starts token retrieval.
        FirebaseMessaging.getInstance().getToken();
    }
}
