package com.ixnoza.onyxproxy.nativeAdCustomTemplate.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.ixnoza.onyxproxy.R;

/**
 * Shows a native ad's headline, body and call to action in its own small layout.
 */
public class TemplateView extends FrameLayout {
    private final TextView mHeadlineView;
    private final TextView mBodyView;
    private final Button mCallToActionView;
    private NativeAd mNativeAd;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.native_ad_template, this, true);
        mHeadlineView = findViewById(R.id.ad_headline);
        mBodyView = findViewById(R.id.ad_body);
        mCallToActionView = findViewById(R.id.ad_call_to_action);
    }

    public void setStyles(NativeTemplateStyle styles) {
        // The default style keeps the template's own look, so there is nothing to apply.
    }

    public void setNativeAd(NativeAd nativeAd) {
        mNativeAd = nativeAd;
        mHeadlineView.setText(nativeAd.getHeadline());
        mBodyView.setText(nativeAd.getBody());
        mCallToActionView.setText(nativeAd.getCallToAction());
    }

    public void destroyNativeAd() {
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }
    }
}
