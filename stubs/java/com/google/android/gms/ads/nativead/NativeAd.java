// Stand-in for the Google Mobile Ads SDK native ad (NativeAd): text assets only.
package com.google.android.gms.ads.nativead;

public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    private final String mHeadline;
    private final String mBody;
    private final String mCallToAction;

    public NativeAd(String headline, String body, String callToAction) {
        mHeadline = headline;
        mBody = body;
        mCallToAction = callToAction;
    }

    public String getHeadline() {
        return mHeadline;
    }

    public String getBody() {
        return mBody;
    }

    public String getCallToAction() {
        return mCallToAction;
    }

    /** Nothing to release: the stand-in holds only strings. */
    public void destroy() {
    }
}
