// Stand-in for the Google Mobile Ads SDK native ad loader (AdLoader and its Builder).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

/**
 * Answers each load later on the main looper. With a non-empty ad unit id every requested ad is
 * delivered in its own posted callback; otherwise the AdListener gets one onAdFailedToLoad.
 * isLoading() stays true until the last callback of the batch starts.
 */
public class AdLoader {
    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final String mAdUnitId;
    private final NativeAd.OnNativeAdLoadedListener mNativeAdListener;
    private final AdListener mAdListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** Callbacks of the current batch not yet delivered; touched on the main thread only. */
    private int mPending;
    private int mDelivered;

    private AdLoader(Builder builder) {
        mAdUnitId = builder.mAdUnitId;
        mNativeAdListener = builder.mNativeAdListener;
        mAdListener = builder.mAdListener;
    }

    public boolean isLoading() {
        return mPending > 0;
    }

    public void loadAd(AdRequest adRequest) {
        loadAds(adRequest, 1);
    }

    public void loadAds(AdRequest adRequest, int maxNumberOfAds) {
        if (mAdUnitId == null || mAdUnitId.isEmpty()) {
            mPending++;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPending--;
                    if (mAdListener != null) {
                        mAdListener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_INVALID_REQUEST,
                                "Invalid request: missing ad unit id"));
                    }
                }
            });
            return;
        }

        for (int i = 0; i < maxNumberOfAds; i++) {
            mPending++;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPending--;
                    mDelivered++;
                    NativeAd nativeAd = new NativeAd(
                            "Ad " + mAdUnitId + " #" + mDelivered,
                            "Native ad " + mDelivered + " from " + mAdUnitId,
                            "Open " + mAdUnitId);
                    if (mNativeAdListener != null) {
                        mNativeAdListener.onNativeAdLoaded(nativeAd);
                    }
                }
            });
        }
    }

    public static class Builder {
        private final String mAdUnitId;
        private NativeAd.OnNativeAdLoadedListener mNativeAdListener;
        private AdListener mAdListener;

        public Builder(Context context, String adUnitId) {
            mAdUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            mNativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            mAdListener = listener;
            return this;
        }

        /** Accepted with nothing to apply: the stand-in ads have no AdChoices icon. */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
