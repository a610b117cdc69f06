// Stand-in for the Google Mobile Ads SDK banner size (AdSize).
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    /** Height in dp of an anchored banner; the stand-in uses the standard banner height. */
    private static final int ANCHORED_BANNER_HEIGHT_DP = 50;

    private final int mWidthDp;
    private final int mHeightDp;

    public AdSize(int widthDp, int heightDp) {
        mWidthDp = widthDp;
        mHeightDp = heightDp;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        return new AdSize(widthDp, ANCHORED_BANNER_HEIGHT_DP);
    }

    @Override
    public String toString() {
        return mWidthDp + "x" + mHeightDp;
    }
}
