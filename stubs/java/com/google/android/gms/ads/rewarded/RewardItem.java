// Stand-in for the Google Mobile Ads SDK reward item (the app only receives it).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
