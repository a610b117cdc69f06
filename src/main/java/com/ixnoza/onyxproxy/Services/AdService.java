/*
 * Keeps Google Mobile Ads content ready for screens: preloaded interstitials per button slot, a
 * shared batch of native ads and adaptive banner views. InterstitialAdProvider and
 * NativeAdProvider are lazily created singletons whose fields are filled by asynchronous load
 * callbacks, so a getter can return null or an empty list until a load finishes. Ad unit ids are
 * read from Constants.AppConfig at each load, so values written there by
 * ConfigSharedPreference.setAppConfigFromSharedPreferences only apply to loads started afterwards.
 * Interstitial requests that force a reload are also logged to Firebase Analytics.
 */
package com.ixnoza.onyxproxy.Services;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixnoza.onyxproxy.Constants;
import com.ixnoza.onyxproxy.Models.CustomEventLog;
import com.ixnoza.onyxproxy.Views.EntranceActivity;
import com.ixnoza.onyxproxy.Views.ProxyListActivity;
import com.ixnoza.onyxproxy.abstraction.INativeAdProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdService {
    /**
     * Holds at most one loaded interstitial per slot; a slot field is null until its load succeeds
     * and goes back to null when a load fails.
     */
    public static class InterstitialAdProvider {
        public enum InterstitialAdType {
            CONNECT_AD,
            SHARE_AD,
            PING_AD,
            ENTRANCE_AD
        }

        private final Context mContext;
        private static InterstitialAdProvider sInstance = null;
        private InterstitialAd mGeneralAd;
        private InterstitialAd mConnectButtonAd;
        private InterstitialAd mPingButtonAd;
        private InterstitialAd mShareButtonAd;
        private InterstitialAd mEntranceButtonAd;

        private InterstitialAdProvider(Context context) {
            // The application context is kept, so the singleton does not keep the first caller's
            // Activity alive.
            mContext = context.getApplicationContext();
        }

        /**
         * Only the first call's context is used; later calls return the same instance and ignore
         * their argument.
         */
        public static InterstitialAdProvider getInstance(Context context) {
            if (sInstance == null)
                sInstance = new InterstitialAdProvider(context);
            return sInstance;
        }

        /**
         * Starts five loads, one per field, that finish later and in any order, so a
         * getInterstitialAd call right after init can still find every field null.
         */
        public void init() {
            reloadGeneralInterstitialAd();
            reloadEntranceInterstitialAd();
            reloadConnectButtonInterstitialAd();
            reloadPingBtnInterstitialAd();
            reloadShareButtonInterstitialAd();
        }

        private void reloadShareButtonInterstitialAd() {
            InterstitialAd.load(mContext, Constants.AppConfig.CONF_INTERSTITIAL_AD_ID_SHARE_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    mShareButtonAd = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // Clearing the field on failure makes the next getInterstitialAd for this slot
                    // start a new load.
                    mShareButtonAd = null;
                }
            });
        }

        private void reloadConnectButtonInterstitialAd() {
            InterstitialAd.load(mContext, Constants.AppConfig.CONF_INTERSTITIAL_AD_ID_CONNECT_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    mConnectButtonAd = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    mConnectButtonAd = null;
                }
            });
        }

        private void reloadPingBtnInterstitialAd() {
            InterstitialAd.load(mContext, Constants.AppConfig.CONF_INTERSTITIAL_AD_ID_PING_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    mPingButtonAd = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    mPingButtonAd = null;
                }
            });
        }

        private void reloadGeneralInterstitialAd() {
            InterstitialAd.load(mContext, Constants.AppConfig.CONF_INTERSTITIAL_AD_ID_GENERAL_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    mGeneralAd = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    mGeneralAd = null;
                }
            });
        }

        /**
         * This reload is public, so a caller can refresh only the entrance slot without going
         * through getInterstitialAd.
         */
        public void reloadEntranceInterstitialAd() {
            InterstitialAd.load(mContext, Constants.AppConfig.CONF_INTERSTITIAL_AD_ID_ENTRANCE_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    mEntranceButtonAd = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    mEntranceButtonAd = null;
                }
            });
        }

        public InterstitialAd getInterstitialAd(InterstitialAdType type) {
            return getInterstitialAd(type, false);
        }

        /**
         * Returns the slot's current ad, or the general ad when the slot is empty, and reloads
         * whatever it reads that is null or all of it when forceLoad is set. Example: PING_AD with
         * mPingButtonAd null and mGeneralAd loaded returns the general ad and starts a new ping
         * load. The reload only fills the field later, so the returned ad is the one cached before
         * this call and can be null.
         */
        public InterstitialAd getInterstitialAd(InterstitialAdType type, boolean forceLoad) {
            InterstitialAd result = null;
            switch (type) {
                case PING_AD:
                    result = mPingButtonAd;
                    if (forceLoad || result == null)
                        reloadPingBtnInterstitialAd();
                    break;
                case CONNECT_AD:
                    result = mConnectButtonAd;
                    if (forceLoad || result == null)
                        reloadConnectButtonInterstitialAd();
                    break;
                case SHARE_AD:
                    result = mShareButtonAd;
                    if (forceLoad || result == null)
                        reloadShareButtonInterstitialAd();
                    break;
                case ENTRANCE_AD:
                    result = mEntranceButtonAd;
                    if (forceLoad || result == null)
                        reloadEntranceInterstitialAd();
                    break;
                default:
                    result = mGeneralAd;
                    if (forceLoad || result == null)
                        reloadGeneralInterstitialAd();
                    break;
            }
            // Fallback for an empty slot; when mGeneralAd is also null the caller gets null and
            // only a pending general reload.
            if (result == null) {
                result = mGeneralAd;
                if (forceLoad || result == null)
                    reloadGeneralInterstitialAd();
            }

            // Only forced requests are logged, with the requested type, even when the general ad
            // was returned instead.
            if (forceLoad)
                logInterstitialAdEvent(type);

            return result;
        }

        private void logInterstitialAdEvent(InterstitialAdType type) {
            // Any failure in building or sending the event goes to Crashlytics and is not
            // rethrown, so logging cannot break ad display.
            try {
                Bundle bundle = new Bundle();
                bundle.putLong(CustomEventLog.Params.EVENT_DATETIME, new Date().getTime());
                bundle.putString(CustomEventLog.Params.INTERSTITIAL_AD_TYPE, type.toString());
                FirebaseAnalytics.getInstance(mContext).logEvent(CustomEventLog.Events.INTERSTITIAL_AD_EVENT, bundle);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }

        public static boolean IsInterstitialAdTurnToShow(DefaultSharedPreference preference) {
            // True when the stored click count is a multiple of CONF_CLICKS_TO_SHOW_AD; with 3,
            // counts 0, 3, 6 return true and 1, 2, 4, 5 return false.
            return preference.getAdButtonClicked() % Constants.AppConfig.CONF_CLICKS_TO_SHOW_AD == 0;
        }
    }

    /**
     * Loads one batch of native ads into a list shared by all subscribers and notifies them once
     * the batch is done or a later request finds it already filled.
     */
    public static class NativeAdProvider implements INativeAdProvider {
        private static NativeAdProvider sInstance = null;
        private AdLoader adLoader;
        /**
         * Nothing in this class removes ads from this list, so after one successful batch every
         * later loadNativeAds call only notifies.
         */
        private List<NativeAd> mNativeAdList;
        private final List<onNativeAdLoadListeners> listenerSubscribeList;

        private NativeAdProvider() {
            mNativeAdList = new ArrayList<>();
            listenerSubscribeList = new ArrayList<>();
        }

        public static NativeAdProvider getInstance() {
            if (sInstance == null)
                sInstance = new NativeAdProvider();
            return sInstance;
        }

        public void loadNativeAds(Context context) {
            // A request made while a batch is loading is dropped; its subscribers still hear about
            // the result when that batch ends.
            if (adLoader != null && adLoader.isLoading()) {
                return;
            }

            // With ads already cached, subscribers are notified at once and no new request is
            // sent.
            if (mNativeAdList.size() > 0) {
                notifySubscribers();
                return;
            }

            AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(context, Constants.AppConfig.CONF_NATIVE_AD_ID)
                    .forNativeAd(nativeAd -> {
                        mNativeAdList.add(nativeAd);
                        if (!adLoader.isLoading()) {
                            notifySubscribers();
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            if (!adLoader.isLoading()) {
                                notifySubscribers();
                            }
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .setAdChoicesPlacement(1)
                            .build());

            // adLoader is assigned before loadAds, so the callbacks above can query it when they
            // run.
            adLoader = adLoaderBuilder.build();
            // Requests a batch of up to 5 native ads in one call.
            adLoader.loadAds(new AdRequest.Builder().build(), 5);
        }

        /**
         * Each listener stays referenced by the singleton until unsubscribeCallback removes it.
         */
        public void subscribeCallback(onNativeAdLoadListeners listener) {
            listenerSubscribeList.add(listener);
        }

        public void unsubscribeCallback(onNativeAdLoadListeners listener) {
            listenerSubscribeList.remove(listener);
        }

        private void notifySubscribers() {
            // Every subscriber gets the same list object that this provider keeps and appends to.
            for (onNativeAdLoadListeners listener :
                    listenerSubscribeList) {
                listener.onNativeAdLoad(mNativeAdList);
            }
        }
    }

    public static class BannerAdProvider {
        public static AdView getBannerAdView(Activity activity) {
            // Unit id and size are both set before loadAd, which needs them; loading has begun
            // when the view is returned.
            AdView adView = new AdView(activity);
            adView.setAdUnitId(getBannerAdUnitId(activity));

            AdRequest adRequest = new AdRequest.Builder().build();
            AdSize customAdSize = getAdaptiveAdSize(activity);
            adView.setAdSize(customAdSize);
            adView.loadAd(adRequest);
            return adView;
        }

        private static AdSize getAdaptiveAdSize(Activity activity) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();

            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            // Converts the screen width from pixels to density-independent pixels; 1080 px at
            // density 2.625 gives 411 after truncation.
            int adWidth = (int) (widthPixels / density);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
        }

        private static String getBannerAdUnitId(Activity activity) {
            // Only EntranceActivity gets the entrance banner id; ProxyListActivity and every other
            // Activity get the proxy banner id.
            if (activity instanceof EntranceActivity)
                return Constants.AppConfig.CONF_ENTRANCE_BANNER_AD_ID;
            if (activity instanceof ProxyListActivity)
                return Constants.AppConfig.CONF_PROXY_BANNER_AD_ID;

            return Constants.AppConfig.CONF_PROXY_BANNER_AD_ID;
        }
    }
}
