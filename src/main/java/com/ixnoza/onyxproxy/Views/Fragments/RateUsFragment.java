/*
 * Rating dialog with a native ad embedded below its message. onCreateDialog inflates the ad
 * container, starts the ad load and builds an AlertDialog. The positive button opens the Play
 * Store page and stores true under Key.fd2, and the negative button stores the current Date under
 * Key.ldkd2. Either button finishes the host activity when the fragment was built with
 * shouldFinishActivity set to true. The ad view is kept in a field so the load callbacks and
 * onDestroy can reach it.
 */
package com.ixnoza.onyxproxy.Views.Fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.ixnoza.onyxproxy.Constants;
import com.ixnoza.onyxproxy.Helpers.Utils;
import com.ixnoza.onyxproxy.R;
import com.ixnoza.onyxproxy.Services.DefaultSharedPreference;
import com.ixnoza.onyxproxy.nativeAdCustomTemplate.nativetemplates.NativeTemplateStyle;
import com.ixnoza.onyxproxy.nativeAdCustomTemplate.nativetemplates.TemplateView;

import java.util.Date;

public class RateUsFragment extends DialogFragment {

    private TemplateView mTemplateView;

    /**
     * Set only by the constructors; the no-argument one passes false.
     */
    private boolean mShouldFinishActivity;

    DefaultSharedPreference mSharedPreference;

    /**
     * Used by the system to recreate the dialog; the recreated one leaves the activity open.
     */
    public RateUsFragment() {
        this(false);
    }

    public RateUsFragment(boolean shouldFinishActivity) {
        this.mShouldFinishActivity = shouldFinishActivity;

        mSharedPreference = DefaultSharedPreference.getInstance(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The view must be created first, because the ad callbacks, which run later once the load
        // completes, write into mTemplateView.
        View view = createAdView();
        loadNativeAd();

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.rate_us_dialog_title, Utils.getEmoji(0x2B50)))
                .setMessage(getString(R.string.rate_us_dialog_text, getString(R.string.app_name),
                        Utils.getEmoji(0x1F64F)))
                .setView(view)
                .setPositiveButton(R.string.rate_us_dialog_positive_button, (dialog, id) -> {
                    Utils.gotoApplicationPageOnPlayStore(getActivity());
                    mSharedPreference.put(DefaultSharedPreference.Key.fd2, true);
                    if (mShouldFinishActivity) {
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.rate_us_dialog_later_button, (dialog, id) -> {

                    // Stores the moment the user chose later; unlike the positive button, this
                    // does not open the store.
                    mSharedPreference.put(DefaultSharedPreference.Key.ldkd2, new Date());

                    if (mShouldFinishActivity) {
                        getActivity().finish();
                    }
                })
                .create();

        return alertDialog;
    }

    private View createAdView() {
        // Inflated with no parent, since the dialog attaches it through setView.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_rate_us, null, false);

        mTemplateView = view.findViewById(R.id.native_ad_placeholder);
        return view;
    }

    private void loadNativeAd(){
        AdLoader adLoader = new AdLoader.Builder(getActivity(), Constants.AppConfig.CONF_NATIVE_AD_ID)
                .forNativeAd(nativeAd -> {
                    NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
                    mTemplateView.setStyles(styles);
                    mTemplateView.setNativeAd(nativeAd);
                    // The template is shown only after an ad arrives; on a failed load it is set
                    // to GONE, so it takes no space.
                    mTemplateView.setVisibility(View.VISIBLE);

                })
                .withAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // When an ad is closed it is destroyed and a new load starts, which fills
                        // the same template view.
                        mTemplateView.destroyNativeAd();
                        loadNativeAd();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        mTemplateView.setVisibility(View.GONE);
                    }
                })
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onDestroy() {
        // Null when onCreateDialog never ran, so nothing was inflated.
        if (mTemplateView != null) {
            mTemplateView.destroyNativeAd();
        }
        super.onDestroy();
    }
}
