/*
 * Holds the callback type that receives a list of loaded Google Mobile Ads native ads.
 */
package com.ixnoza.onyxproxy.abstraction;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.List;

public interface INativeAdProvider {
    interface onNativeAdLoadListeners {
        void onNativeAdLoad(List<NativeAd> nativeAdList);
    }
}
