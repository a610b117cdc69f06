/*
 * Displays a swipe-refreshable list of proxy cards with native ads mixed in and a banner below,
 * and runs a tap-target walkthrough to train the user. onCreateView wires the views, then updateUI
 * subscribes a listener to DataDirector and asks for data; each result becomes ProxyViewModel
 * objects held by ProxyAdapter, and the native-ad listener rebuilds the adapter's items when ads
 * arrive. The shared flag mIsProxyListLoading makes each bound card show a loading look until a
 * fixed delay after data arrives, when the adapter is redrawn with ping times and colored
 * backgrounds. The connect, share and ping buttons may show an interstitial ad first, and
 * interactions are logged to Firebase Analytics.
 */
package com.ixnoza.onyxproxy.Views.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixnoza.onyxproxy.Constants;
import com.ixnoza.onyxproxy.Helpers.LocaleHelper;
import com.ixnoza.onyxproxy.Helpers.Utils;
import com.ixnoza.onyxproxy.Models.CustomEventLog;
import com.ixnoza.onyxproxy.Models.ProxyModel;
import com.ixnoza.onyxproxy.Models.ProxyViewModel;
import com.ixnoza.onyxproxy.R;
import com.ixnoza.onyxproxy.Services.AdService;
import com.ixnoza.onyxproxy.Services.DataDirector;
import com.ixnoza.onyxproxy.Services.DefaultSharedPreference;
import com.ixnoza.onyxproxy.Services.Sqllite.SqlService;
import com.ixnoza.onyxproxy.abstraction.IDataProvider;
import com.ixnoza.onyxproxy.abstraction.INativeAdProvider;
import com.ixnoza.onyxproxy.nativeAdCustomTemplate.nativetemplates.NativeTemplateStyle;
import com.ixnoza.onyxproxy.nativeAdCustomTemplate.nativetemplates.TemplateView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds the list state that the inner adapter and holders read directly: the loading flag, the ad
 * list, the preferences, SqlService and the interstitial provider.
 */
public class ProxyListFragment extends Fragment {

    /**
     * Tag used to show the help dialog when the walkthrough is cancelled for the first time.
     */
    private static final String HELP_DIALOG_TAG = "USE_HELP_ON_PROXY_LIST_FRAGMENT";
    private DefaultSharedPreference mDefaultSharedPreference;
    private AdView mAdView;

    /**
     * True while a fetch runs and for the delay after it; ProxyHolder reads it on each bind to
     * pick the loading or the completed look, so a change only shows once the adapter rebinds.
     */
    private boolean mIsProxyListLoading;
    /*
    views
     */
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Created on the first non-empty result and kept afterwards; later results only replace its
     * data.
     */
    private ProxyAdapter mAdapter;
    private FrameLayout mAdContainerView;
    /*
    data operators
     */
    private DataDirector mDataDirector;
    private SqlService mSqlService;

    /**
     * Starts empty so the adapter can arrange items before any ad arrives; replaced by whatever
     * list the native-ad provider delivers.
     */
    private List<NativeAd> mNativeAdList;
    // This fragment's current subscriptions, removed before a new one and when it is destroyed.
    private IDataProvider.onFetchCompleteListener<List<ProxyModel>> mProxyListListener;
    private INativeAdProvider.onNativeAdLoadListeners mNativeAdLoadListener;

    /**
     * Static, so they hold the values from the most recent newInstance call and every instance of
     * this fragment reads the same pair; mUserNeedHelp forces the walkthrough and
     * mIsCancelableHelp lets the user dismiss its targets.
     */
    private static boolean mUserNeedHelp;
    private static boolean mIsCancelableHelp;
    /**
     * Walkthroughs started by this instance; the adapter starts one only while this is below 1, so
     * binding position 0 again does not restart it.
     */
    private int mNumberOfCaseStudyShown;

    /**
     * Set in onCreateView; the card listeners ask it for a loaded interstitial by type.
     */
    AdService.InterstitialAdProvider interstitialAdProvider;


    /**
     * Stores the flags in the static fields rather than in an arguments Bundle, then returns a new
     * fragment.
     */
    public static ProxyListFragment newInstance(boolean userNeedHelp, boolean isCancelable) {
        mUserNeedHelp = userNeedHelp;
        mIsCancelableHelp = isCancelable;
        return new ProxyListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts in the loading state so cards bound before the first result show placeholders.
        mIsProxyListLoading = true;

        mNativeAdList = new ArrayList<>();
        // Shared instances used by the list, the cards and the walkthrough.
        mSqlService = SqlService.getInstance(getActivity());
        mDefaultSharedPreference = DefaultSharedPreference.getInstance(getActivity());
        mDataDirector = DataDirector.getInstance(getActivity());

        mNumberOfCaseStudyShown = 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_list_proxy, container, false);

        mRecyclerView = fragmentView.findViewById(R.id.proxy_recycler_view);
        mRefreshLayout = fragmentView.findViewById(R.id.swipe_refresh_layout);
        mProgressBar = fragmentView.findViewById(R.id.progress_bar);
        mAdContainerView = fragmentView.findViewById(R.id.adViewContainer);

        // The banner and the interstitial provider are set up before setupLayoutViewComponents,
        // which can attach an existing adapter whose card listeners read interstitialAdProvider.
        loadBanner();
        loadInterstitialAds();
        setupLayoutViewComponents();
        logProxyListVisit();

        return fragmentView;
    }

    /**
     * Runs the walkthrough over the buttons found inside rootView, the item view bound at position
     * 0, so each target points at the first card; the list is scrolled to the top first so that
     * card is on screen. There are five targets and the connect button is used twice, the last
     * time with a transparent target and radius 180 so the card's color shows around it. Each
     * target's cancelable flag comes from mIsCancelableHelp.
     */
    private void showCaseStudy(View rootView) {
        mRecyclerView.scrollToPosition(0);

        View shareImgView = rootView.findViewById(R.id.share_btn);
        View likeImgView = rootView.findViewById(R.id.like_btn);
        View pingImgView = rootView.findViewById(R.id.ping_btn);
        View connectImgView = rootView.findViewById(R.id.connect_btn);

        // Stops before building the sequence when the fragment is detached, since the sequence and
        // getString both need the activity.
        if (getActivity() == null) return;

        new TapTargetSequence(getActivity())
                .targets(
                        TapTarget.forView(connectImgView,
                                getString(R.string.help_connect_title, Utils.getEmoji(128640)),
                                getString(R.string.help_connect_text, Utils.getEmoji(128640),
                                        Utils.getEmoji(127881)))
                                .tintTarget(false)
                                .outerCircleColor(R.color.gnt_black)
                                .descriptionTextColor(R.color.gnt_white)
                                .outerCircleAlpha(0.70f)
                                .descriptionTextAlpha(0.70f)
                                .cancelable(mIsCancelableHelp)
                                .targetRadius(70),

                        TapTarget.forView(shareImgView,
                                getString(R.string.help_share_proxy_title),
                                getString(R.string.help_share_proxy_text))
                                .tintTarget(false)
                                .outerCircleColor(R.color.gnt_black)
                                .descriptionTextColor(R.color.gnt_white)
                                .outerCircleAlpha(0.70f)
                                .descriptionTextAlpha(0.70f)
                                .cancelable(mIsCancelableHelp),


                        TapTarget.forView(likeImgView,
                                getString(R.string.help_like_title),
                                getString(R.string.help_like_text))
                                .tintTarget(false)
                                .outerCircleColor(R.color.gnt_black)
                                .descriptionTextColor(R.color.gnt_white)
                                .outerCircleAlpha(0.70f)
                                .descriptionTextAlpha(0.70f)
                                .cancelable(mIsCancelableHelp),

                        TapTarget.forView(pingImgView,
                                getString(R.string.help_ping_title),
                                getString(R.string.help_ping_text, Utils.getEmoji(9889)))
                                .tintTarget(false)
                                .outerCircleColor(R.color.gnt_black)
                                .descriptionTextColor(R.color.gnt_white)
                                .outerCircleAlpha(0.70f)
                                .descriptionTextAlpha(0.70f)
                                .cancelable(mIsCancelableHelp),


                        TapTarget.forView(connectImgView,
                                getString(R.string.help_proxy_color_title),
                                getString(R.string.help_proxy_color_text, Utils.getEmoji(127775),
                                        Utils.getEmoji(128154), Utils.getEmoji(128148)))
                                .tintTarget(false)
                                .transparentTarget(true)
                                .outerCircleColor(R.color.gnt_black)
                                .descriptionTextColor(R.color.gnt_white)
                                .outerCircleAlpha(0.70f)
                                .descriptionTextAlpha(0.70f)
                                .cancelable(mIsCancelableHelp)
                                .targetRadius(180)

                       )
                .listener(new TapTargetSequence.Listener() {
                    // Reached only after the user steps through every target; it stores the flag
                    // that wasUserTrained reads, so later binds skip the walkthrough unless help
                    // is requested.
                    @Override
                    public void onSequenceFinish() {
                        ProxyListFragment.this.mDefaultSharedPreference.put(
                                DefaultSharedPreference.Key.USER_WAS_TRAINED_PROXIES,
                                true
                        );
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getString(R.string.help_congrates_toast,
                                    getString(R.string.app_name)), Toast.LENGTH_SHORT).show();
                            logProxyTrainedEvent();
                        }
                    }

                    @Override
                    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {

                    }

                    // The first cancel while isHelpDismissed is false marks help as dismissed and
                    // shows the dialog; once marked, cancels return here and do nothing more.
                    @Override
                    public void onSequenceCanceled(TapTarget lastTarget) {
                        if (ProxyListFragment.this.mDefaultSharedPreference.isHelpDismissed()) return;
                        ProxyListFragment.this.mDefaultSharedPreference.helpDismissed();
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        UseHelpDialogFragment dialogFragment = new UseHelpDialogFragment();
                        dialogFragment.show(fm, HELP_DIALOG_TAG);
                    }

                    // Logs whether the walkthrough was requested and whether it was cancelable;
                    // any failure goes to Crashlytics so analytics cannot break the sequence
                    // listener.
                    private void logProxyTrainedEvent() {
                        try {
                            if (getActivity() != null) {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean(CustomEventLog.Params.ON_HELP_BUTTON_PRESSED, mUserNeedHelp);
                                bundle.putBoolean(CustomEventLog.Params.CANCELABLE_HELP, mIsCancelableHelp);

                                FirebaseAnalytics.getInstance(getActivity()).logEvent(
                                        CustomEventLog.Events.USER_TRAINED_PROXY_EVENT, bundle);
                            }
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                })
                .start();
    }

    /**
     * Only obtains the shared provider; the card listeners later ask it for an ad by type and
     * check for null before showing.
     */
    private void loadInterstitialAds() {
        interstitialAdProvider = AdService.InterstitialAdProvider.getInstance(getActivity());
    }

    private void loadBanner() {
        // A view created again replaces the banner, so the previous one is released first.
        if (mAdView != null) mAdView.destroy();
        mAdView = AdService.BannerAdProvider.getBannerAdView(getActivity());
        // The container comes from the layout just inflated, so it receives only this banner.
        mAdContainerView.addView(mAdView);
    }

    private void setupLayoutViewComponents() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tells RecyclerView its own size does not depend on the adapter contents, so item changes
        // don't re-measure the list itself.
        mRecyclerView.setHasFixedSize(true);
        // A view created again for this fragment gets the adapter it already has (null at first).
        mRecyclerView.setAdapter(mAdapter);

        // The refresh listener is installed before the first fetch, and native ads are requested
        // after the list listener is subscribed, each through its own listener.
        setupRefreshLayout();
        updateUI();
        loadNativeAds();
    }

    private void setupRefreshLayout() {
        mRefreshLayout.setOnRefreshListener(() -> {
            // Without a connection the spinner stops at once and nothing is fetched, so the list
            // keeps its current items.
            if (!Utils.isNetworkAvailableAndConnected(getActivity())) {
                mRefreshLayout.setRefreshing(false);
                return;
            }
            updateUI();
        });
    }

    /**
     * Starts a fetch: marks the list as loading, removes this fragment's previous list listener
     * before adding a new one, then calls fetchData(false). Cards only show the loading look once
     * they are rebound.
     */
    private void updateUI() {
        mIsProxyListLoading = true;
        mDataDirector.unsubscribeCallback(mProxyListListener);
        mProxyListListener = proxyModelList -> {
            // Every result ends the loading look, an empty one too.
            mProgressBar.setVisibility(View.GONE);
            mRefreshLayout.setRefreshing(false);

            // A null or empty result leaves the current adapter and items untouched and shows a
            // retry toast, if the fragment is still attached.
            if (proxyModelList != null && proxyModelList.size() > 0) {
                List<ProxyViewModel> viewModelList =
                        prepareProxyViewModels(proxyModelList);

                // The first non-empty result creates the adapter; later ones pass the new list to
                // setProxies, which rebuilds the item list with ads, and redraw every item.
                if (mAdapter == null) {
                    mAdapter = new ProxyAdapter(viewModelList);
                    mRecyclerView.setAdapter(mAdapter);
                } else {
                    mAdapter.setProxies(viewModelList);
                    mAdapter.notifyDataSetChanged();
                }

                // After CONF_MILLIS_BEFORE_SHOW_PING_TIMES the loading flag is cleared and every
                // card rebound, which swaps the placeholder for the ping time and the gradient
                // chosen by pingTime and isSpecial.
                new Handler(Looper.getMainLooper()).postDelayed(
                        () -> {
                            mIsProxyListLoading = false;
                            mAdapter.notifyDataSetChanged();
                        },
                        Constants.AppConfig.CONF_MILLIS_BEFORE_SHOW_PING_TIMES
                );
            } else if (getActivity() != null && isAdded()) {
                Toast.makeText(getActivity(),
                        getString(R.string.try_again_later),
                        Toast.LENGTH_LONG).show();
            }
        };
        mDataDirector.subscribeCallback(mProxyListListener);
        mDataDirector.fetchData(false);
    }

    /**
     * Converts in order, passing each model its position and the total count; three proxies are
     * converted with indexes 0, 1 and 2 and size 3.
     */
    private List<ProxyViewModel> prepareProxyViewModels(List<ProxyModel> proxies) {
        List<ProxyViewModel> proxyViewModels = new ArrayList<>();

        int index = 0;
        int listSize = proxies.size();

        for (ProxyModel proxy : proxies) {
            ProxyViewModel viewModel =
                    proxy.toViewModel(getActivity(), index++, listSize);
            proxyViewModels.add(viewModel);
        }
        return proxyViewModels;
    }

    /**
     * Same swap as for the list listener, then a load is requested from the shared provider; the
     * listener stores whatever list arrives and, unless the activity is destroyed, rebuilds the
     * adapter's items.
     */
    private void loadNativeAds() {
        AdService.NativeAdProvider.getInstance().unsubscribeCallback(mNativeAdLoadListener);
        mNativeAdLoadListener = nativeAds -> {
            mNativeAdList = nativeAds;
            // The new ads are stored even when the activity is destroyed, but the adapter is left
            // as it is.
            if (getActivity() != null && getActivity().isDestroyed()) {
                return;
            }
            updateRecyclerViewItemsOnAdLoaderFinishLoading();
        };
        AdService.NativeAdProvider.getInstance().subscribeCallback(mNativeAdLoadListener);

        AdService.NativeAdProvider.getInstance().loadNativeAds(getActivity());
    }

    private void updateRecyclerViewItemsOnAdLoaderFinishLoading() {
        // Before the first list result there is no adapter; the stored ads are then used when the
        // adapter's constructor calls setProxies.
        if (mAdapter != null) {
            mAdapter.rearrangeRecyclerViewItems();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        // The banner is paused and resumed together with the fragment.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The banner is released here and also in loadBanner when the view is created again.
        if (mAdView != null) {
            mAdView.destroy();
        }
        // Both providers are shared instances from getInstance and the listeners' lambdas refer to
        // this fragment's views and adapter, so both subscriptions are removed here.
        mDataDirector.unsubscribeCallback(mProxyListListener);
        AdService.NativeAdProvider.getInstance().unsubscribeCallback(mNativeAdLoadListener);
        super.onDestroy();
    }


    /**
     * Reads the flag stored by onSequenceFinish, false until the walkthrough has been completed
     * once.
     */
    private boolean wasUserTrained() {
        return mDefaultSharedPreference.getBoolean(
                DefaultSharedPreference.Key.USER_WAS_TRAINED_PROXIES, false
        );
    }

    /**
     * Logs one visit per created view with the current time in milliseconds since the epoch; any
     * failure is recorded to Crashlytics instead of being thrown.
     */
    private void logProxyListVisit() {
        try {
            if (getActivity() != null) {
                Bundle bundle = new Bundle();
                bundle.putLong(CustomEventLog.Params.EVENT_DATETIME, new Date().getTime());

                FirebaseAnalytics.getInstance(getActivity()).logEvent(
                        CustomEventLog.Events.PROXY_VIEW_EVENT, bundle);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Keeps ProxyViewModel and NativeAd objects in one list, told apart by instanceof in
     * getItemViewType. mProxyViewModelList is the source and mItemList the derived display list;
     * every change to proxies or ads rebuilds mItemList through rearrangeRecyclerViewItems, and
     * the callers then call notifyDataSetChanged.
     */
    public class ProxyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ProxyViewModel> mProxyViewModelList;
        private List<Object> mItemList;

        public ProxyAdapter(List<ProxyViewModel> proxies) {
            mItemList = new ArrayList<>();
            setProxies(proxies);
        }

        /**
         * Rebuilds the display list: proxies first, then an ad inserted at each slot
         * IsAdViewPosition accepts below calcItemListSize, cycling through the loaded ads.
         * Inserting at index i shifts the later proxies one place, so slots are counted in final
         * positions. With first position 2 and interval 5, 10 proxies give size 13 and ads at 2, 7
         * and 12, where 12 appends at the end. With two loaded ads the modulo picks ad 0, 1, 0, so
         * one NativeAd object can appear twice.
         */
        public void rearrangeRecyclerViewItems() {
            mItemList.clear();
            mItemList.addAll(mProxyViewModelList);

            int numberOfAds = mNativeAdList.size();
            // With no ads the display list is the proxies alone.
            if (numberOfAds <= 0) return;

            final int size = calcItemListSize();
            int adsAdded = 0;

            for (int i = 0; i < size; i++) {
                if (IsAdViewPosition(i)) {
                    int nextAdPosition = adsAdded % numberOfAds;
                    mItemList.add(i, mNativeAdList.get(nextAdPosition));
                    adsAdded += 1;
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only NativeAd items get the ad type; any other object is treated as a proxy.
            return mItemList.get(position) instanceof NativeAd
                    ? AdHolder.ViewType
                    : ProxyHolder.ViewType;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater =
                    LayoutInflater.from(getActivity());

            View view = inflater.inflate(
                    getViewResourceId(viewType),
                    parent,
                    false);

            return viewType == ProxyHolder.ViewType
                    ? new ProxyHolder(view)
                    : new AdHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The holder's view type was taken from the same position in mItemList, so each cast
            // matches its item.
            if (holder.getItemViewType() == ProxyHolder.ViewType) {
                ProxyViewModel proxyViewModel =
                        (ProxyViewModel) mItemList.get(position);
                ((ProxyHolder) holder).bind(proxyViewModel);
            } else {
                ((AdHolder) holder).bind((NativeAd) mItemList.get(position));
            }

            // The walkthrough starts when the user has neither dismissed help nor finished
            // training, or when help was requested through newInstance; tying it to position 0 and
            // the per-instance count runs it at most once per fragment instance.
            if ((!mDefaultSharedPreference.isHelpDismissed() && !wasUserTrained()) || mUserNeedHelp) {
                if (position == 0 && mNumberOfCaseStudyShown < 1) {
                    showCaseStudy(holder.itemView);
                    mNumberOfCaseStudyShown += 1;
                }
            }
        }

        @Override
        public int getItemCount() {
            return mItemList.size();
        }

        /**
         * Length of the display list after ads are added, used as the loop bound in
         * rearrangeRecyclerViewItems.
         */
        public int calcItemListSize() {
            return getProxiesCount() + getAdsCount();
        }

        private int getProxiesCount() {
            return mProxyViewModelList.size();
        }

        /**
         * One slot at CONF_FIRST_AD_POSITION, then one more for each further
         * CONF_NATIVE_AD_INTERVAL - 1 proxies, since that many proxies sit between two ads. With
         * first position 2 and interval 5, 10 proxies give (10 - 2) / 4 + 1 = 3. Integer division
         * truncates toward zero, so 1 proxy gives (1 - 2) / 4 + 1 = 1, yet the loop then stops at
         * size 2 before reaching slot 2 and adds nothing.
         */
        private int getAdsCount() {
            return ((getProxiesCount() - Constants.AppConfig.CONF_FIRST_AD_POSITION)
                    / (Constants.AppConfig.CONF_NATIVE_AD_INTERVAL - 1)
                    + 1);
        }

        /**
         * Keeps the given list itself and rebuilds the display list; the caller still has to call
         * notifyDataSetChanged.
         */
        public void setProxies(List<ProxyViewModel> proxies) {
            mProxyViewModelList = proxies;
            rearrangeRecyclerViewItems();
        }

        /**
         * True at the first ad position and every CONF_NATIVE_AD_INTERVAL positions after it, e.g.
         * 2, 7 and 12 for first position 2 and interval 5; positions before the first are never ad
         * slots.
         */
        private boolean IsAdViewPosition(int position) {
            return (position == Constants.AppConfig.CONF_FIRST_AD_POSITION
                    || (position >= Constants.AppConfig.CONF_FIRST_AD_POSITION
                    && ((position - Constants.AppConfig.CONF_FIRST_AD_POSITION)
                    % Constants.AppConfig.CONF_NATIVE_AD_INTERVAL) == 0));
        }

        /**
         * Unknown view types fall through to the ad layout, whose size is picked by
         * CONF_NATIVE_AD_SIZE.
         */
        private int getViewResourceId(int viewType) {
            final int resId;
            switch (viewType) {
                case ProxyHolder.ViewType:
                    resId = R.layout.proxy_card_item_list;
                    break;

                case AdHolder.ViewType:
                default:
                    if (Constants.AppConfig.CONF_NATIVE_AD_SIZE == Constants.NativeAdSizeEnum.SMALL) {
                        resId = R.layout.native_ad_small_item_list;
                    } else {
                        resId = R.layout.native_ad_medium_item_list;
                    }
            }
            return resId;
        }

    }

    /**
     * Binds one proxy card and owns its button listeners; each listener reads mProxyViewModel at
     * click time, so it acts on the model from the most recent bind.
     */
    public class ProxyHolder extends RecyclerView.ViewHolder {
        private static final int ViewType = 1;

        private ConstraintLayout mCardBaseContainer;

        private TextView mLocationView;
        private TextView mPingTimeView;
        private ImageButton mConnectButton;
        private ImageButton mShareButton;
        private ImageView mFlagImgView;
        private TextView mPingLoadingView;
        private TextView mUpdatedAtView;
        private ImageButton mPingButton;
        private TextView mPingUnitView;
        private TextView mLikeNumView;
        private ImageButton mLikeButton;

        private ProxyViewModel mProxyViewModel;

        public ProxyHolder(View itemView) {
            super(itemView);

            findViews();
        }

        private void findViews() {
            mCardBaseContainer = itemView.findViewById(R.id.card_base_container);

            mLocationView = itemView.findViewById(R.id.location_value);
            mPingTimeView = itemView.findViewById(R.id.ping_value);
            mConnectButton = itemView.findViewById(R.id.connect_btn);
            mShareButton = itemView.findViewById(R.id.share_btn);
            mFlagImgView = itemView.findViewById(R.id.country_flag);
            mUpdatedAtView = itemView.findViewById(R.id.updated_value);
            mPingButton = itemView.findViewById(R.id.ping_btn);
            mPingUnitView = itemView.findViewById(R.id.ping_unit);
            mLikeNumView = itemView.findViewById(R.id.like_num);
            mLikeButton = itemView.findViewById(R.id.like_btn);

            mPingLoadingView = itemView.findViewById(R.id.ping_loading_text);
        }

        /**
         * Listeners are set again on each bind and read the holder's field rather than a captured
         * model.
         */
        public void bind(ProxyViewModel proxyViewModel) {
            mProxyViewModel = proxyViewModel;

            mUpdatedAtView.setText(proxyViewModel.updateDateInAgoFormat);
            mLikeNumView.setText(String.valueOf(proxyViewModel.likesCount));

            setProxyCardLocation();
            setProxyCardBackground();
            setProxyCardPingTime();
            setProxyCardDrawables();
            setProxyCardClickListeners();
        }

        /**
         * A locale of NONE or sys is resolved through parseSystemLanguage. Only for fa is the
         * location translated, looked up by its lower-case form in Constants.locationTranslation;
         * a missing entry falls back to the untranslated location.
         */
        private void setProxyCardLocation() {
            LocaleHelper.Language systemLanguage = LocaleHelper.getLocale(getActivity());
            LocaleHelper.Language appLanguage =
                    (systemLanguage== LocaleHelper.Language.NONE
                    || systemLanguage == LocaleHelper.Language.sys
                    ? LocaleHelper.parseSystemLanguage(LocaleHelper.Language.NONE)
                    : systemLanguage);

            final String location;
            if (appLanguage.equals(LocaleHelper.Language.fa)) {
                location = Constants
                        .locationTranslation
                        .get(mProxyViewModel.location.toLowerCase());
            } else {
                location = mProxyViewModel.location;
            }
            mLocationView.setText(location == null ? mProxyViewModel.location : location);
        }

        /**
         * While loading, every card gets the default gradient regardless of its ping.
         */
        private void setProxyCardBackground() {
            if (mIsProxyListLoading) setProxyCardBackgroundLoadingView();
            else setProxyCardBackgroundLoadCompletedView();
        }

        /**
         * A positive pingTime gives the special or online gradient; zero or a negative value gives
         * the offline one.
         */
        private void setProxyCardBackgroundLoadCompletedView() {
            if (mProxyViewModel.pingTime > 0) {
                mCardBaseContainer.setBackground(mProxyViewModel.isSpecial
                        ? Constants.DesignConfig.specialGradient
                        : Constants.DesignConfig.onlineGradient);
            } else {
                mCardBaseContainer.setBackground(Constants.DesignConfig.offlineGradient);
            }
        }

        private void setProxyCardBackgroundLoadingView() {
            mCardBaseContainer.setBackgroundResource(R.drawable.card_defualt_gradient);
        }

        private void setProxyCardPingTime() {
            if (mIsProxyListLoading) setProxyCardPingTimeLoadingView();
            else setProxyCardPingTimeLoadCompletedView();
        }

        /**
         * A pingTime of zero or below is shown as the negative_ping_time_string_view text instead
         * of a number.
         */
        private void setProxyCardPingTimeLoadCompletedView() {
            mPingLoadingView.setVisibility(View.GONE);
            mPingTimeView.setText(mProxyViewModel.pingTime > 0
                    ? String.valueOf(mProxyViewModel.pingTime)
                    : getString(R.string.negative_ping_time_string_view));
            mPingTimeView.setVisibility(View.VISIBLE);
            mPingUnitView.setVisibility(View.VISIBLE);
        }

        /**
         * The unit is made INVISIBLE rather than GONE, so it keeps its space while the ping value
         * is hidden.
         */
        private void setProxyCardPingTimeLoadingView() {
            mPingTimeView.setVisibility(View.GONE);
            mPingUnitView.setVisibility(View.INVISIBLE);

            mPingLoadingView.setVisibility(View.VISIBLE);
        }

        private void setProxyCardDrawables() {
            setLikeBtnDrawable();
            setFlagDrawable();
        }

        /**
         * Uses the model's isFavorite value, which the like listener keeps in step with
         * SqlService.
         */
        private void setLikeBtnDrawable() {
            mLikeButton.setBackgroundResource(mProxyViewModel.isFavorite
                    ? R.drawable.like_fill_img
                    : R.drawable.like_unfill_img);
        }

        /**
         * Flag looked up by lower-case location, with the globe for unknown ones; a null location
         * leaves the image unchanged.
         */
        private void setFlagDrawable() {
            if (mProxyViewModel.location != null) {
                Integer src = Constants.flagsMapping
                        .get(mProxyViewModel.location.toLowerCase());
                mFlagImgView.setImageResource(src != null ? src : R.drawable.flag_globe);
            }
        }

        private void setProxyCardClickListeners() {
            setConnectButtonClickListener();
            setShareButtonClickListener();
            setLikeButtonClickListener();
            setPingButtonClickListener();
        }

        private void setConnectButtonClickListener() {
            setConnectButtonRegularClickListener();
            setConnectButtonLongClickListener();
        }

        /**
         * The long press always opens the chooser and returns false without a connection, leaving
         * the press unconsumed. When it is the ad's turn and a CONNECT_AD is loaded, the action
         * waits for the ad's dismissal callback; with no ad loaded it runs at once and the counter
         * is not advanced; when it is not the ad's turn it runs and the counter is advanced.
         */
        private void setConnectButtonLongClickListener() {
            mConnectButton.setOnLongClickListener(view -> {
                if (!Utils.isNetworkAvailableAndConnected(getActivity()))
                    return false;

                if (getActivity() != null && AdService.InterstitialAdProvider
                        .IsInterstitialAdTurnToShow(mDefaultSharedPreference)) {

                    if (interstitialAdProvider.getInterstitialAd(
                            AdService.InterstitialAdProvider.InterstitialAdType.CONNECT_AD) != null) {

                        // The callback goes on the ad before show so dismissal runs the action;
                        // true selects the chooser-only path.
                        setConnectButtonAdFullScreenContentCallback(true);

                        interstitialAdProvider.getInterstitialAd(
                                AdService.InterstitialAdProvider.InterstitialAdType.CONNECT_AD,
                                true
                        ).show(getActivity());
                        mDefaultSharedPreference.increaseAdButtonsClicked();
                    } else {
                        sendProxyByActionIntentWithChooser();
                    }
                } else {
                    sendProxyByActionIntentWithChooser();
                    mDefaultSharedPreference.increaseAdButtonsClicked();
                }

                logProxyCardInteraction(CustomEventLog.Events.CONNECT_BUTTON_LONG_PRESSED_EVENT);
                return true;
            });
        }

        /**
         * Same ad handling as the long press, but the action tries an installed client package
         * before the chooser.
         */
        private void setConnectButtonRegularClickListener() {
            mConnectButton.setOnClickListener(view -> {
                if (!Utils.isNetworkAvailableAndConnected(getActivity()))
                    return;

                if (getActivity() != null && AdService.InterstitialAdProvider
                        .IsInterstitialAdTurnToShow(mDefaultSharedPreference)) {

                    if (interstitialAdProvider.getInterstitialAd(
                            AdService.InterstitialAdProvider.InterstitialAdType.CONNECT_AD) != null) {

                        setConnectButtonAdFullScreenContentCallback(false);

                        interstitialAdProvider.getInterstitialAd(
                                AdService.InterstitialAdProvider.InterstitialAdType.CONNECT_AD,
                                true
                        ).show(getActivity());
                        mDefaultSharedPreference.increaseAdButtonsClicked();
                    } else {
                        startConnectActionIntent();
                    }
                } else {
                    startConnectActionIntent();
                    mDefaultSharedPreference.increaseAdButtonsClicked();
                }

                logProxyCardInteraction(CustomEventLog.Events.CONNECT_BUTTON_PRESSED_EVENT);
            });
        }

        /**
         * Sharing has no connectivity check; when a SHARE_AD is shown, its dismissal callback runs
         * startShareActionIntent.
         */
        private void setShareButtonClickListener() {
            mShareButton.setOnClickListener(view -> {
                if (getActivity() != null && AdService.InterstitialAdProvider
                        .IsInterstitialAdTurnToShow(mDefaultSharedPreference)) {

                    if (interstitialAdProvider.getInterstitialAd(
                            AdService.InterstitialAdProvider.InterstitialAdType.SHARE_AD) != null) {

                        setShareButtonAdFullScreenContentCallback();

                        interstitialAdProvider.getInterstitialAd(
                                AdService.InterstitialAdProvider.InterstitialAdType.SHARE_AD,
                                true
                        ).show(getActivity());
                        mDefaultSharedPreference.increaseAdButtonsClicked();
                    } else {
                        startShareActionIntent();
                    }
                } else {
                    startShareActionIntent();
                    mDefaultSharedPreference.increaseAdButtonsClicked();
                }

                logProxyCardInteraction(CustomEventLog.Events.PROXY_SHARE_BUTTON_PRESSED_EVENT);
            });
        }

        /**
         * The ping runs whether or not an ad was shown, since no dismissal callback is set. Only
         * this card shows the loading look, and after CONF_MILLIS_BEFORE_SHOW_PING_TIMES
         * updatePingTime runs and the new result is shown; mIsProxyListLoading is left unchanged.
         */
        private void setPingButtonClickListener() {
            mPingButton.setOnClickListener(view -> {
                    if (!Utils.isNetworkAvailableAndConnected(getActivity()))
                        return;

                    if (getActivity() != null && AdService.InterstitialAdProvider
                            .IsInterstitialAdTurnToShow(mDefaultSharedPreference)) {

                        if (interstitialAdProvider.getInterstitialAd(
                                AdService.InterstitialAdProvider.InterstitialAdType.PING_AD) != null) {

                            interstitialAdProvider.getInterstitialAd(
                                    AdService.InterstitialAdProvider.InterstitialAdType.PING_AD,
                                    true
                            ).show(getActivity());
                            mDefaultSharedPreference.increaseAdButtonsClicked();
                        }
                    } else {
                        mDefaultSharedPreference.increaseAdButtonsClicked();
                    }

                    setProxyCardBackgroundLoadingView();
                    setProxyCardPingTimeLoadingView();

                    new Handler(Looper.getMainLooper()).postDelayed(
                            () -> {
                                mProxyViewModel.updatePingTime();
                                setProxyCardBackgroundLoadCompletedView();
                                setProxyCardPingTimeLoadCompletedView();
                            },
                            Constants.AppConfig.CONF_MILLIS_BEFORE_SHOW_PING_TIMES);

                    logProxyCardInteraction(CustomEventLog.Events.PING_BUTTON_PRESSED_EVENT);
                });
        }

        private void setLikeButtonClickListener() {
            mLikeButton.setOnClickListener(view -> {
                // SqlService, not the model, decides the direction: a stored favorite is removed
                // and the count lowered by one, otherwise it is added and the count raised by one.
                // Only the model's local likesCount changes here.
                int like;
                if (mSqlService.isFavoriteProxy(mProxyViewModel._id)) {
                    mSqlService.removeFromFavorite(mProxyViewModel._id);
                    like = R.drawable.like_unfill_img;
                    mProxyViewModel.likesCount -= 1;
                    mProxyViewModel.isFavorite = false;

                } else {
                    mSqlService.addToFavorite(mProxyViewModel._id);
                    like = R.drawable.like_fill_img;
                    mProxyViewModel.likesCount += 1;
                    mProxyViewModel.isFavorite = true;
                }

                mLikeButton.setBackgroundResource(like);
                mLikeNumView.setText(String.valueOf(mProxyViewModel.likesCount));

                logProxyCardInteraction(CustomEventLog.Events.LIKE_BUTTON_PRESSED_EVENT);
            });
        }

        /**
         * Tries the listed client packages first and falls back to the chooser when none is
         * installed or starting the activity throws, recording the exception.
         */
        private void startConnectActionIntent() {
            try {
                if (!sendProxyToTelegramIfExists()) {
                    sendProxyByActionIntentWithChooser();
                }
            }
            catch (Exception e) {
                sendProxyByActionIntentWithChooser();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        private void sendProxyByActionIntentWithChooser() {
            Intent connectIntent = new Intent();
            connectIntent.setAction(Intent.ACTION_VIEW);
            connectIntent.setData(Uri.parse(mProxyViewModel.sharedUrl));

            Utils.startIntentWithChooser(
                    getActivity(),
                    connectIntent,
                    getString(R.string.connect_chooser_title));
        }

        /**
         * Opens sharedUrl in the first installed package in list order and returns true; returns
         * false when none is installed or the fragment is detached.
         */
        private boolean sendProxyToTelegramIfExists() {
            String[] telegramPackages = {"org.telegram.messenger", "org.thunderdog.challegram"};

            if (getActivity() != null) {
                for (String telegramPackage : telegramPackages) {
                    if (!Utils.isPackageExisted(getActivity(), telegramPackage))
                        continue;

                    Intent telIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mProxyViewModel.sharedUrl));
                    telIntent.setPackage(telegramPackage);
                    getActivity().startActivity(telIntent);

                    return true;
                }
            }
            return false;
        }

        /**
         * Sends plain text whose body is formatted from the app name, the proxy link, the app name
         * again and a store page link built from the base URL plus this app's package name.
         */
        private void startShareActionIntent() {
            Intent shareIntent = new Intent();

            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_item_intent_subject));
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(
                    R.string.share_item_intent_message_body, getString(R.string.app_name),
                    mProxyViewModel.sharedUrl, getString(R.string.app_name),
                    Constants.GOOGLE_PLAY_APP_PAGE_BASE_URL +
                            Utils.getAppPackageName(getActivity())
            ));

            Utils.startIntentWithChooser(
                    getActivity(),
                    shareIntent,
                    getString(R.string.share_chooser_title)
            );
        }

        /**
         * Only dismissal is handled; isLongClick picks the chooser-only path or the package-first
         * path, matching the button that showed the ad.
         */
        private void setConnectButtonAdFullScreenContentCallback(boolean isLongClick) {
            interstitialAdProvider.getInterstitialAd(
                    AdService.InterstitialAdProvider.InterstitialAdType.CONNECT_AD
            ).setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    if (isLongClick) {
                        sendProxyByActionIntentWithChooser();
                    }
                    else {
                        startConnectActionIntent();
                    }
                }
            });
        }

        private void setShareButtonAdFullScreenContentCallback() {
            interstitialAdProvider.getInterstitialAd(
                    AdService.InterstitialAdProvider.InterstitialAdType.SHARE_AD
            ).setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    startShareActionIntent();
                }
            });
        }

        /**
         * Adds the proxy's link, priority, special flag, ping time, update text and the stored
         * ad-button click count to the event; failures are recorded to Crashlytics, not thrown.
         */
        private void logProxyCardInteraction(String eventName) {
            try {
                if (getActivity() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putLong(CustomEventLog.Params.EVENT_DATETIME, new Date().getTime());
                    bundle.putString(CustomEventLog.Params.PROXY_SHARE_URL, mProxyViewModel.sharedUrl);
                    bundle.putInt(CustomEventLog.Params.PROXY_PRIORITY, mProxyViewModel.priority);
                    bundle.putBoolean(CustomEventLog.Params.PROXY_IS_SPECIAL, mProxyViewModel.isSpecial);
                    bundle.putInt(CustomEventLog.Params.PROXY_PING_TIME, mProxyViewModel.pingTime);
                    bundle.putInt(CustomEventLog.Params.PROXY_PING_TIME, mProxyViewModel.pingTime);
                    bundle.putString("proxy_update_date", mProxyViewModel.updateDateInAgoFormat);
                    bundle.putInt(CustomEventLog.Params.AD_BUTTON_CLICKED_NUMBER,
                            mDefaultSharedPreference.getAdButtonClicked());

                    FirebaseAnalytics.getInstance(getActivity()).logEvent(eventName, bundle);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * View type 2 holder for the NativeAd items placed by rearrangeRecyclerViewItems.
     */
    public class AdHolder extends RecyclerView.ViewHolder {
        public static final int ViewType = 2;
        private TemplateView mNativeAdView;

        public AdHolder(View itemView) {
            super(itemView);
            mNativeAdView = itemView.findViewById(R.id.native_ad_placeholder);
        }

        public void bind(NativeAd nativeAd) {
            // A default style is built again on each bind before the ad is set on the template.
            NativeTemplateStyle styles =
                    new NativeTemplateStyle.Builder().build();
            mNativeAdView.setStyles(styles);
            mNativeAdView.setNativeAd(nativeAd);
        }
    }
}
