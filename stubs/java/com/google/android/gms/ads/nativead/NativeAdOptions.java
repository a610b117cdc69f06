// Stand-in for the Google Mobile Ads SDK native ad options (NativeAdOptions and its Builder).
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {
    private final int mAdChoicesPlacement;

    private NativeAdOptions(Builder builder) {
        mAdChoicesPlacement = builder.mAdChoicesPlacement;
    }

    public static final class Builder {
        private int mAdChoicesPlacement;

        public Builder() {
        }

        public Builder setAdChoicesPlacement(int adChoicesPlacement) {
            mAdChoicesPlacement = adChoicesPlacement;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
