/*
 * Runs the app's entry screen: it inflates the layout, wires six buttons, shows a banner, and
 * preloads a rewarded ad and gets the interstitial provider so that taps can act without waiting.
 * The start path needs a network connection, then either shows the entrance interstitial (opening
 * the proxy list once it is dismissed) or opens the proxy list directly. A guided tap-target tour
 * runs on first view until it is finished or dismissed, and both outcomes are stored in shared
 * preferences. Every button tap and each view creation send an analytics event carrying counters
 * read from the same preferences. The attaching context must implement FragmentCallbacks so that a
 * language change can restart the fragment.
 */
package com.ixnoza.onyxproxy.Views.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixnoza.onyxproxy.Constants;
import com.ixnoza.onyxproxy.Helpers.LocaleHelper;
import com.ixnoza.onyxproxy.Helpers.Utils;
import com.ixnoza.onyxproxy.Models.CustomEventLog;
import com.ixnoza.onyxproxy.R;
import com.ixnoza.onyxproxy.Services.AdService;
import com.ixnoza.onyxproxy.Services.DefaultSharedPreference;
import com.ixnoza.onyxproxy.Views.ProxyListActivity;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class EntranceFragment extends Fragment {
    private static final String HELP_DIALOG_TAG = "USE_HELP_ON_ENTRANCE_FRAGMENT";
    private static final String RATE_US_DIALOG_TAG = "RATE_US_TAG_ON_ENTRANCE_FRAGMENT";
    private static final String SET_LANGUAGE_DIALOG_TAG = "LANGUAGE_DIALOG_TAG_ON_ENTRANCE";
    private ImageButton mStartButton;
    private ImageButton mRateUsButton;
    private ImageButton mAdButton;
    private ImageButton mAppShareButton;
    private ImageButton mHelpButton;
    private ImageButton mChangeLangButton;
    private View mTapTextView;
    private Animation mAnimation;
    private DefaultSharedPreference mSharedPreference;
    private FrameLayout mAdContainerView;
    private AdView mAdView;
    /**
     * Counts failed rewarded-ad loads against CONF_REWARDED_AD_NUMBER_OF_TRY_ON_FAILED; it is only
     * incremented, in onAdFailedToLoad.
     */
    private int mNumberOfRewardedAdTry = 0;
    /**
     * Holds the preloaded rewarded ad; while it is null a tap on the ad button does nothing.
     */
    private RewardedAd mRewardedAd;
    private AdService.InterstitialAdProvider interstitialAdProvider;
    /**
     * Assigned in onAttach from the context; used to ask the host to rebuild this fragment after
     * the locale changes.
     */
    private FragmentCallbacks mFragmentCallbacks;

    /**
     * Implemented by the host so the screen can be recreated, for example to pick up strings in a
     * newly chosen language.
     */
    public interface FragmentCallbacks {
        void onFragmentRestart();
    }

    public EntranceFragment() {
        // Required empty public constructor
    }

    public static EntranceFragment newInstance() {
        return new EntranceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are read before any view exists because onCreateView already queries
        // mSharedPreference.
        mSharedPreference = DefaultSharedPreference.getInstance(getActivity());
        interstitialAdProvider = AdService.InterstitialAdProvider.getInstance(getActivity());
        // Starting the asynchronous load here gives the ad time to arrive; onAdLoaded then reveals
        // the ad button.
        LoadRewardedAd();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater localInflater = LayoutInflater.from(getActivity());
        // attachToRoot is false because the fragment manager adds the returned view itself; the
        // container only supplies layout parameters.
        View view = localInflater.inflate(R.layout.fragment_entrance, container, false);
        mAppShareButton = view.findViewById(R.id.app_share_button);
        mRateUsButton = view.findViewById(R.id.rate_us_button);
        mHelpButton = view.findViewById(R.id.help_button);
        mStartButton = view.findViewById(R.id.start_button);
        mAdButton = view.findViewById(R.id.reward_ad_button);
        mTapTextView = view.findViewById(R.id.tap_to_start);
        mAdContainerView = view.findViewById(R.id.adViewContainer);
        mChangeLangButton = view.findViewById(R.id.change_lang_button);
        // Must run after the findViewById calls, since every setup step dereferences these fields.
        setupLayoutViewComponent();
        // The tour starts on its own only when it was neither dismissed nor finished; it is
        // cancelable and not help-triggered, so finishing it opens the proxy list with the plain
        // intent.
        if (!mSharedPreference.isHelpDismissed() && !wasUserTrained())
            showCaseStudy(true, false);

        // Logged each time the view is created, including after a language restart.
        logEntranceInteraction(CustomEventLog.Events.ENTRANCE_VIEW_EVENT);
        return view;
    }

    /**
     * Builds one tour over help, share, rate, ad, language and start, in that order, applying
     * isCancelable to every step. isHelpButtonPressed only changes which ProxyListActivity intent
     * is built when the tour finishes. The start target gets a larger radius of 120.
     */
    private void showCaseStudy(boolean isCancelable, boolean isHelpButtonPressed) {
        if (getActivity() == null) return;
        new TapTargetSequence(getActivity()).targets(
                TapTarget.forView(mHelpButton, getString(R.string.help_tutorial_title), getString(R.string.help_tutorial_text, getString(R.string.app_name)))
                        .tintTarget(false).outerCircleColor(R.color.gnt_black)
                        .descriptionTextColor(R.color.gnt_white)
                        .outerCircleAlpha(0.7f)
                        .descriptionTextAlpha(0.7f)
                        .cancelable(isCancelable),
                TapTarget.forView(mAppShareButton, getString(R.string.help_share_app_title, getString(R.string.app_name)),
                        getString(R.string.help_share_app_text, getString(R.string.app_name)))
                        .tintTarget(false).outerCircleColor(R.color.gnt_black)
                        .descriptionTextColor(R.color.gnt_white)
                        .outerCircleAlpha(0.7f)
                        .descriptionTextAlpha(0.7f)
                        .cancelable(isCancelable),
                TapTarget.forView(mRateUsButton, getString(R.string.help_rate_us_title, Utils.getEmoji(0x2B50)),
                        getString(R.string.help_rate_us_text, Utils.getEmoji(0x2B50), Utils.getEmoji(0x1F64F)))
                        .tintTarget(false).outerCircleColor(R.color.gnt_black)
                        .descriptionTextColor(R.color.gnt_white)
                        .outerCircleAlpha(0.7f)
                        .descriptionTextAlpha(0.7f)
                        .cancelable(isCancelable),
                TapTarget.forView(mAdButton, getString(R.string.help_rewarded_ad_title),
                        getString(R.string.help_rewarded_ad_text))
                        .tintTarget(false).outerCircleColor(R.color.gnt_black)
                        .descriptionTextColor(R.color.gnt_white)
                        .outerCircleAlpha(0.7f)
                        .descriptionTextAlpha(0.7f)
                        .cancelable(isCancelable),
                TapTarget.forView(mChangeLangButton, getString(R.string.help_lang_title),
                        getString(R.string.help_lang_text, Utils.getEmoji(0x1F310)))
                        .tintTarget(false).outerCircleColor(R.color.gnt_black)
                        .descriptionTextColor(R.color.gnt_white)
                        .outerCircleAlpha(0.7f)
                        .descriptionTextAlpha(0.7f)
                        .cancelable(isCancelable),
                TapTarget.forView(mStartButton, getString(R.string.help_start_title),
                        getString(R.string.help_start_text, getString(R.string.app_name)))
                        .tintTarget(false).outerCircleColor(R.color.gnt_black)
                        .descriptionTextColor(R.color.gnt_white)
                        .outerCircleAlpha(0.7f)
                        .descriptionTextAlpha(0.7f)
                        .cancelable(isCancelable)
                        .targetRadius(120)
        ).listener(new TapTargetSequence.Listener() {
            @Override
            public void onSequenceFinish() {
                // Setting this flag makes wasUserTrained return true, so onCreateView stops
                // auto-running the tour.
                mSharedPreference.put(DefaultSharedPreference.Key.USER_WAS_TRAINED_ENTRANCE, true);
                if (getActivity() != null) {
                    logEntranceTrainedEvent();
                    // With no network the tour still counts as finished, but no screen is opened.
                    if (Utils.isNetworkAvailableAndConnected(getActivity())) {
                        // A help-triggered tour passes both flags on to the proxy list; the
                        // automatic tour uses the no-argument intent.
                        Intent intent = isHelpButtonPressed ?
                                ProxyListActivity.newIntent(getActivity(), isHelpButtonPressed, isCancelable) :
                                ProxyListActivity.newIntent(getActivity());
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {

            }

            @Override
            public void onSequenceCanceled(TapTarget lastTarget) {
                // Only the first cancellation records the dismissal and shows the help dialog;
                // once the flag is set, later cancellations do nothing.
                if (!mSharedPreference.isHelpDismissed()) {
                    mSharedPreference.helpDismissed();
                    FragmentManager fragmentManager = getActivity()
                            .getSupportFragmentManager();
                    new UseHelpDialogFragment().show(fragmentManager, HELP_DIALOG_TAG);
                }
            }

            // Sends the two tour flags captured from showCaseStudy's parameters; any exception is
            // sent to Crashlytics so logging cannot block the navigation that follows.
            private void logEntranceTrainedEvent() {
                try {
                    if (getActivity() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(CustomEventLog.Params.ON_HELP_BUTTON_PRESSED, isHelpButtonPressed);
                        bundle.putBoolean(CustomEventLog.Params.CANCELABLE_HELP, isCancelable);
                        FirebaseAnalytics.getInstance(getActivity())
                                .logEvent(CustomEventLog.Events.USER_TRAINED_ENTRANCE_EVENT, bundle);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }).start();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the context does not implement FragmentCallbacks.
        mFragmentCallbacks = (FragmentCallbacks) context;
    }

    private void setupLayoutViewComponent() {
        // The banner is placed first, then the tap prompt is animated, then the click listeners
        // are attached.
        loadBanner();
        setupTapingText();
        setupButtons();
    }

    private void setupTapingText() {
        mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_animation);
        // Attaches the enter animation loaded from resources to the "tap to start" prompt.
        mTapTextView.setAnimation(mAnimation);
    }

    private void loadBanner() {
        // A view created again replaces the banner, so the previous one is released first.
        if (mAdView != null) mAdView.destroy();
        // The banner view comes from AdService and is placed in the container; onPause, onResume
        // and onDestroy pass the lifecycle on to it.
        mAdView = AdService.BannerAdProvider.getBannerAdView(getActivity());
        mAdContainerView.addView(mAdView);
    }

    private void setupButtons() {
        setupShareAppButton();
        setupHelpButton();
        setupStartButton();
        setupRateUsButton();
        setupAdButton();
        setupChangeLangButton();
    }

    private void setupChangeLangButton() {
        // The try covers only registering the listener; exceptions thrown later inside the click
        // lambda are not caught by it.
        try {
            mChangeLangButton.setOnClickListener((view) -> {
                logEntranceInteraction(CustomEventLog.Events.CHANGE_LANG_BUTTON_PRESSED_EVENT);
                if (getActivity() != null) {
                    FragmentManager fragmentManager = getActivity()
                            .getSupportFragmentManager();
                    // i is the position of the chosen row and indexes availableLanguagesCode;
                    // after the locale is stored, the host restarts the fragment so the views
                    // inflate again with the new language.
                    new SetLanguageDialogFragment((dialogInterface, i) -> {
                        LocaleHelper.setLocale(getActivity(),
                                SetLanguageDialogFragment.availableLanguagesCode.get(i));
                        mFragmentCallbacks.onFragmentRestart();
                    }).show(fragmentManager, SET_LANGUAGE_DIALOG_TAG);
                }
            });
        } catch (Exception ignored) {}
    }

    private void setupAdButton() {
        mAdButton.setOnClickListener((view) -> {
            logEntranceInteraction(CustomEventLog.Events.REWARDED_AD_BUTTON_PRESSED_EVENT);
            // The visit count is read at click time and captured by both callbacks, so the toast
            // reflects the value before this visit's increment.
            int rewardedAdVisitNumber = mSharedPreference.getInt(DefaultSharedPreference.Key.ikdja4t, 0);
            // A final holder lets the reward lambda set a flag that the dismiss callback reads
            // later.
            final AtomicBoolean isRewardEarned = new AtomicBoolean(false);
            if (mRewardedAd != null) {
                mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Example: count 0 with reward gives reward_ad_thanks, count 2 with reward
                        // gives reward_ad_thanks_multi, count 0 without reward gives
                        // reward_ad_dismiss_message, and count above 0 without reward shows no
                        // toast.
                        if (isRewardEarned.get() && rewardedAdVisitNumber == 0) {
                            Toast.makeText(getActivity(), getString(R.string.reward_ad_thanks), Toast.LENGTH_LONG).show();
                        } else if (isRewardEarned.get() && rewardedAdVisitNumber > 0) {
                            Toast.makeText(getActivity(), getString(R.string.reward_ad_thanks_multi), Toast.LENGTH_LONG).show();
                        } else if (!isRewardEarned.get() && rewardedAdVisitNumber == 0) {
                            Toast.makeText(getActivity(), getString(R.string.reward_ad_dismiss_message), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                mRewardedAd.show(getActivity(), (rewardItem) -> {
                    isRewardEarned.set(true);
                    // Stores the captured count plus one, for example 0 becomes 1.
                    mSharedPreference.put(DefaultSharedPreference.Key.ikdja4t, rewardedAdVisitNumber + 1);
                });
                // The button is hidden right after the ad is shown and a new load begins;
                // onAdLoaded makes it visible again when the next ad arrives.
                mAdButton.setVisibility(View.INVISIBLE);
                LoadRewardedAd();
            }
        });
    }

    private void setupRateUsButton() {
        mRateUsButton.setOnClickListener((view) -> {
            logEntranceInteraction(CustomEventLog.Events.RATE_US_BUTTON_PRESSED_EVENT);
            if (getActivity() != null) {
                FragmentManager fragmentManager = getActivity()
                        .getSupportFragmentManager();
                // Opens the rating dialog in the activity's fragment manager under its own tag.
                new RateUsFragment(false).show(fragmentManager, RATE_US_DIALOG_TAG);
            }
        });
    }

    private void setupStartButton() {
        mStartButton.setOnClickListener((view) -> {
            logEntranceInteraction(CustomEventLog.Events.START_BUTTON_PRESSED_EVENT);
            // With no network the tap is logged but nothing else happens.
            if (Utils.isNetworkAvailableAndConnected(getActivity())) {
                // When the interstitial's turn has not come, the ad-button counter is still
                // raised, so the turn logic keeps advancing on every start tap.
                if (AdService.InterstitialAdProvider.IsInterstitialAdTurnToShow(mSharedPreference)) {
                    showEntranceAdIfLoaded();
                } else {
                    mSharedPreference.increaseAdButtonsClicked();
                    startActivity(ProxyListActivity.newIntent(getActivity()));
                }
            }
        });
    }

    private void showEntranceAdIfLoaded() {
        try {
            // The callback is set before show so that dismissing the ad leads to the proxy list.
            // The counter is raised only after a successful show; a missing ad sends the user
            // straight on without counting.
            if (getActivity() != null && interstitialAdProvider.getInterstitialAd(AdService.InterstitialAdProvider.InterstitialAdType.ENTRANCE_AD) != null) {
                setEntranceAdFullScreenContentCallback();
                interstitialAdProvider.getInterstitialAd(AdService.InterstitialAdProvider.InterstitialAdType.ENTRANCE_AD, true)
                        .show(getActivity());
                mSharedPreference.increaseAdButtonsClicked();
            } else {
                startActivity(ProxyListActivity.newIntent(getActivity()));
            }
        } catch (Exception e) {
            // If the ad can't be shown, go straight to the proxy list.
            startActivity(ProxyListActivity.newIntent(getActivity()));
        }
    }

    /**
     * Navigation happens only after the ad is dismissed; the activity check covers the fragment
     * having been detached while the ad was on screen.
     */
    private void setEntranceAdFullScreenContentCallback() {
        interstitialAdProvider
                .getInterstitialAd(AdService.InterstitialAdProvider.InterstitialAdType.ENTRANCE_AD)
                .setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        if (getActivity() != null)
                            startActivity(ProxyListActivity.newIntent(getActivity()));
                    }
                });
    }

    private void setupHelpButton() {
        mHelpButton.setOnClickListener((view) -> {
            logEntranceInteraction(CustomEventLog.Events.HELP_BUTTON_PRESSED_EVENT);
            // Runs the tour as cancelable and help-triggered, so finishing it opens the proxy list
            // with both flags.
            showCaseStudy(true, true);
        });
    }

    private void setupShareAppButton() {
        mAppShareButton.setOnClickListener((view) -> {
            logEntranceInteraction(CustomEventLog.Events.APP_SHARE_BUTTON_PRESSED_EVENT);
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_app_intent_subject));
            // The shared text holds the store page base URL joined with this app's package name.
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_intent_message_body,
                    Constants.GOOGLE_PLAY_APP_PAGE_BASE_URL + Utils.getAppPackageName(getActivity())));
            // A chooser lets the user pick the app that receives the plain-text share.
            Utils.startIntentWithChooser(getActivity(), sharingIntent, getString(R.string.share_app_chooser_title));
        });
    }

    /**
     * Loads one rewarded ad asynchronously. Success stores it and shows the button; failure
     * retries while the counter's old value is below the limit. With a limit of 3 and a fresh
     * counter, the first three failures each start another load and the fourth does not.
     */
    private void LoadRewardedAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(getActivity(), Constants.AppConfig.CONF_REWARDED_AD_ID, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                mRewardedAd = rewardedAd;
                mAdButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                if (mNumberOfRewardedAdTry++ < Constants.AppConfig.CONF_REWARDED_AD_NUMBER_OF_TRY_ON_FAILED)
                    LoadRewardedAd();
                // The retry is asynchronous, so clearing here happens before that retry's result
                // arrives.
                mRewardedAd = null;
            }
        });
    }

    /**
     * True only once a tour has been completed; it is false while the key is absent.
     */
    public boolean wasUserTrained() {
        return mSharedPreference
                .getBoolean(DefaultSharedPreference.Key.USER_WAS_TRAINED_ENTRANCE, false);
    }

    /**
     * Attaches the current time and a snapshot of stored counters and flags to the named event;
     * keys are used as defined in DefaultSharedPreference. Any failure goes to Crashlytics so
     * analytics never interrupts a tap handler.
     */
    private void logEntranceInteraction(String eventName) {
        try {
            if (getActivity() != null) {
                Bundle bundle = new Bundle();
                bundle.putLong(CustomEventLog.Params.EVENT_DATETIME, new Date().getTime());
                bundle.putLong(CustomEventLog.Params.RATE_US_LATEST_ASKED_DATE, mSharedPreference.getLong(DefaultSharedPreference.Key.ldkd2));
                bundle.putLong(CustomEventLog.Params.FIRST_OPEN_DATE_KEY, mSharedPreference.getLong(DefaultSharedPreference.Key.fdkj));
                bundle.putInt(CustomEventLog.Params.APP_OPEN_TIMES, mSharedPreference.getInt(DefaultSharedPreference.Key.plkkifd));
                bundle.putInt(CustomEventLog.Params.AD_BUTTON_CLICKED_NUMBER, mSharedPreference.getInt(DefaultSharedPreference.Key.dksi234));
                bundle.putInt(CustomEventLog.Params.NUMBER_OF_REWARDED_AD_VISIT, mSharedPreference.getInt(DefaultSharedPreference.Key.ikdja4t));
                bundle.putBoolean(CustomEventLog.Params.RATE_US_DONT_SHOW_AGAIN_FLAG, mSharedPreference.getBoolean(DefaultSharedPreference.Key.fd2));
                bundle.putString(CustomEventLog.Params.USER_SETTING_LANG, mSharedPreference.getString(DefaultSharedPreference.Key.USER_SETTING_LANG));
                FirebaseAnalytics.getInstance(getActivity()).logEvent(eventName, bundle);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Called when leaving the fragment_entrance screen.
     */
    @Override
    public void onPause() {
        // Pauses the banner while the screen is not visible.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * Called when returning to the fragment_entrance screen.
     */
    @Override
    public void onResume() {
        // Resumes the banner paused in onPause.
        if (mAdView != null) {
            mAdView.resume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Frees the banner on destroy; loadBanner also destroys any earlier banner when the view
        // is created again.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
