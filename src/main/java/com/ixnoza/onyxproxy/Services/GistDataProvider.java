/*
 * Loads the proxy list and remote app config from an HTTP endpoint whose base URL comes from
 * native code, through one lazily created instance. A fetch enqueues a Retrofit call,
 * Base64-decodes the response payload into JSON, and parses it into GistResponse items. It drops
 * unpublished items and, where special proxies are unavailable, special ones. It then splits the
 * rest into one ConfigModel and a ProxyModel list, hands the config to UpdateConfigAsyncTask, and
 * sorts the list. mIsLoading blocks overlapping fetches, and notifySubscriber clears it on each
 * response and failure path before passing the shared list to the subscribed listener and then the
 * call's own callback.
 */
package com.ixnoza.onyxproxy.Services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnoza.onyxproxy.Constants;
import com.ixnoza.onyxproxy.Helpers.DataHelper;
import com.ixnoza.onyxproxy.Helpers.Utils;
import com.ixnoza.onyxproxy.Models.ConfigModel;
import com.ixnoza.onyxproxy.Models.GistResponse;
import com.ixnoza.onyxproxy.Models.GistResponseEncoded;
import com.ixnoza.onyxproxy.Models.ProxyModel;
import com.ixnoza.onyxproxy.Services.AsyncTasks.UpdateConfigAsyncTask;
import com.ixnoza.onyxproxy.abstraction.IDataProvider;
import com.ixnoza.onyxproxy.abstraction.IProxyProvider;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bson.types.ObjectId;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GistDataProvider implements IProxyProvider<ProxyModel> {
    private static GistDataProvider sInstance;

    private final Context mContext;
    /**
     * One list object for the life of the instance: each successful fetch clears and refills it in
     * place, so a listener that kept the reference sees later contents.
     */
    private final List<ProxyModel> mProxyModelList;
    private final GistService mService;
    private final Gson gson;

    /**
     * The quoted 'Z' is matched as literal text rather than read as a time zone, so parsed times
     * are taken in the device's default zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    /**
     * Read once in the constructor; every later fetch filters with this value.
     */
    private final boolean mIsSpecialAvailable;
    /**
     * Holds the last config item seen; it is never cleared, so a fetch with no config item leaves
     * the previous one in place and onConfigFetchComplete submits it again.
     */
    private ConfigModel mConfigModel;
    private IDataProvider.onFetchCompleteListener<List<ProxyModel>> mFetchCompleteListener;
    private boolean mIsLoading;
    /**
     * The anonymous TypeToken subclass keeps the generic type ArrayList<GistResponse>, so Gson
     * builds GistResponse elements rather than plain maps.
     */
    Type GistResponseListType = new TypeToken<ArrayList<GistResponse>>() {
    }.getType();

    private GistDataProvider(Context context) {
        mContext = context.getApplicationContext();
        mProxyModelList = new ArrayList<>();
        mIsLoading = false;
        gson = new Gson();

        // Retrofit requires the base URL to end with "/". Answers come on the main thread, as
        // Retrofit does on Android by itself, also where it runs on a plain JVM.
        mService = new Retrofit.Builder()
                .baseUrl(getEndpoint())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(GistService.class);

        mIsSpecialAvailable = Utils.isSpecialProxiesAvailable(mContext);
    }

    /**
     * Creates the instance on the first call only; the context passed to later calls is not used.
     */
    public static GistDataProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GistDataProvider(context);
        }

        return sInstance;
    }

    public void fetchProxiesFromDb() {
        fetchProxiesFromDb(true);
    }

    public void fetchProxiesFromDb(boolean forceFetch) {
        fetchProxiesFromDb(forceFetch, null);
    }

    public void subscribeCallback(IDataProvider.onFetchCompleteListener<List<ProxyModel>> callback) {
        this.mFetchCompleteListener = callback;
    }

    private void notifySubscriber(IDataProvider.onFetchCompleteListener<List<ProxyModel>> callback) {
        // The flag is cleared before any listener runs, so a listener may start another fetch from
        // inside its callback.
        loadingFinished();

        if (this.mFetchCompleteListener != null) {
            this.mFetchCompleteListener.onFetchComplete(this.mProxyModelList);
        }
        // The caller's own callback hears too, after the subscribed listener.
        if (callback != null) {
            callback.onFetchComplete(this.mProxyModelList);
        }
    }

    /**
     * Fetches proxies from the remote gist endpoint
     *
     * @param forceFetch whether to fetch again even when proxy data is already loaded
     */
    @Override
    public void fetchProxiesFromDb(boolean forceFetch, final IDataProvider.onFetchCompleteListener<List<ProxyModel>> callback) {
        // While a fetch is in flight, the call returns at once and the callback passed to it is
        // never invoked.
        if (mIsLoading) {
            return;
        }

        // With at least one proxy already loaded and no force, listeners are answered at once on
        // the caller's thread without a network call.
        if (!forceFetch && isProxyDataReady()) {
            notifySubscriber(callback);
            return;
        }

        mIsLoading = true;

        // enqueue returns immediately; onResponse or onFailure runs later through the main-thread
        // executor set in the constructor.
        mService.getProxies().enqueue(new Callback<GistResponseEncoded>() {
            @Override
            public void onResponse(Call<GistResponseEncoded> call, Response<GistResponseEncoded> response) {
                // An HTTP error status or an empty body leaves mProxyModelList untouched, so
                // listeners get the data from the previous fetch.
                if (!response.isSuccessful() || response.body() == null) {
                    notifySubscriber(callback);
                    return;
                }

                List<GistResponse> gistResponses = toGistResponse(response.body());
                ConvertResponseModelToBusinessModels(gistResponses);
                // The config is dispatched before sorting, and listeners hear only after both
                // steps.
                onConfigFetchComplete();
                SortProxies();

                notifySubscriber(callback);
            }

            @Override
            public void onFailure(Call<GistResponseEncoded> call, Throwable t) {
                notifySubscriber(callback);
            }
        });
    }

    private List<GistResponse> toGistResponse(GistResponseEncoded response) {
        try {
            // new String uses the platform default charset to turn the decoded bytes into text.
            final String decodedBase64 = new String(Base64.decode(response.payload, Base64.DEFAULT));
            return gson.fromJson(decodedBase64,
                    GistResponseListType);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);

            // A bad payload or malformed JSON yields an empty list, which the conversion step then
            // applies by clearing every previously loaded proxy.
            return new ArrayList<>();
        }
    }

    private void ConvertResponseModelToBusinessModels(List<GistResponse> gistResponses) {
        // Clearing first means that if every new item is filtered out, the list ends up empty
        // rather than keeping the old proxies.
        mProxyModelList.clear();

        // Filter and Map the documents and convert them to classes.
        for (GistResponse gistResponse : gistResponses) {
            // Filtering happens before the config check, so an unpublished config item is ignored
            // too.
            if (filterOut(gistResponse)) {
                continue;
            }

            // With several config items, the last one in the response wins.
            if (isConfigItem(gistResponse)) {
                mConfigModel = toConfigModel(gistResponse);
            } else {
                mProxyModelList.add(toProxyModel(gistResponse));
            }
        }
    }

    private boolean isProxyDataReady() {
        // "Ready" means at least one proxy, so an empty earlier result makes a non-forced call
        // fetch again.
        return mProxyModelList.size() > 0;
    }

    private boolean isConfigReady() {
        return mConfigModel != null;
    }

    private void onConfigFetchComplete() {
        if (isConfigReady()) {
            // Hands the config to UpdateConfigAsyncTask with execute; this method does not wait
            // for that task to finish.
            new UpdateConfigAsyncTask(mContext).execute(mConfigModel);
        }
    }

    private boolean filterOut(GistResponse gistResponse) {
        if (!gistResponse.isPublished) {
            return true;
        }

        // Example: with special proxies unavailable, a published special item returns true and is
        // dropped; with them available, the same item returns false and is kept.
        return !mIsSpecialAvailable && gistResponse.isSpecial;
    }

    private void SortProxies() {
        DataHelper.SortProxies(mProxyModelList);
    }

    private boolean isConfigItem(GistResponse gistResponse) {
        return gistResponse.isConfig;
    }


    private void loadingFinished() {
        mIsLoading = false;
    }

    private ConfigModel toConfigModel(GistResponse gistResponse) {
        ConfigModel configModel = new ConfigModel();
        // The $oid text must be a valid ObjectId hex string, or the ObjectId constructor throws
        // IllegalArgumentException.
        configModel._id = new ObjectId(gistResponse.id.$oid);

        configModel.CONF_APP_LATEST_VERSION = gistResponse.confAppLatestVersion;
        configModel.CONF_CLICKS_TO_SHOW_AD = gistResponse.confClicksToShowAd;
        configModel.CONF_CONSTANT_INCREASED_LIKE_NUM_PER_INTERVAL = gistResponse.confConstantIncreasedLikeNumPerInterval;
        configModel.CONF_DAYS_THRESHOLD_TO_SHOW_RATE_DIALOG = gistResponse.confDaysThresholdToShowRateDialog;
        configModel.CONF_ENTRANCE_BANNER_AD_ID = gistResponse.confEntranceBannerAdId;
        configModel.CONF_FIRST_AD_POSITION = gistResponse.confFirstAdPosition;
        configModel.CONF_INTERSTITIAL_AD_CONNECT = gistResponse.confInterstitialAdConnect;
        configModel.CONF_INTERSTITIAL_AD_PING = gistResponse.confInterstitialAdPing;
        configModel.CONF_INTERSTITIAL_AD_SHARE = gistResponse.confInterstitialAdShare;
        configModel.CONF_INTERSTITIAL_AD_ENTRANCE = gistResponse.confInterstitialAdEntrance;
        configModel.CONF_INTERSTITIAL_AD_GENERAL = gistResponse.confInterstitialAdGeneral;
        configModel.CONF_LIKES_INCREASING_INTERVAL = gistResponse.confLikesIncreasingInterval;
        configModel.CONF_MAX_FAKE_LIKES = gistResponse.confMaxFakeLikes;
        configModel.CONF_MAX_LIKE_INCREASE = gistResponse.confMaxLikeIncrease;
        configModel.CONF_MILLIS_BEFORE_SHOW_PING_TIMES = gistResponse.confMillisBeforeShowPingTimes;
        configModel.CONF_MIN_LIKE_INCREASE = gistResponse.confMinLikeIncrease;
        configModel.CONF_MIN_PING_TIME_TO_ADD_RANDOMNESS = gistResponse.confMinPingTimeToAddRandomness;
        configModel.CONF_NATIVE_AD_ID = gistResponse.confNativeAdId;
        configModel.CONF_NATIVE_AD_INTERVAL = gistResponse.confNativeAdInterval;
        // Enum.valueOf needs the exact constant name, throwing IllegalArgumentException for any
        // other text and NullPointerException for null.
        configModel.CONF_NATIVE_AD_SIZE = Constants.NativeAdSizeEnum.valueOf(gistResponse.confNativeAdSize);
        configModel.CONF_OPEN_TIMES_THRESHOLD_TO_SHOW_RATE_DIALOG = gistResponse.confOpenTimesThresholdToShowRateDialog;
        configModel.CONF_PROXY_BANNER_AD_ID = gistResponse.confProxyBannerAdId;
        configModel.CONF_REWARDED_AD_ID = gistResponse.confRewardedAdId;
        configModel.CONF_UPDATED_TIME_DISTRIBUTION_IN_HOURS = gistResponse.confUpdatedTimeDistributionInHours;
        configModel.CONF_MAX_PING_TIME_INCREASE = gistResponse.confMaxPingTimeIncrease;
        configModel.CONF_MIN_PING_TIME_INCREASE = gistResponse.confMinPingTimeIncrease;

        configModel.isConfig = gistResponse.isConfig;

        return configModel;
    }

    private ProxyModel toProxyModel(GistResponse gistResponse) {
        ProxyModel proxyModel = new ProxyModel();
        proxyModel._id = new ObjectId(gistResponse.id.$oid);
        proxyModel.likesCount = gistResponse.likesCount;
        proxyModel.isConfig = gistResponse.isConfig;
        proxyModel.isSpecial = gistResponse.isSpecial;
        proxyModel.location = gistResponse.location;
        proxyModel.pingTime = gistResponse.pingTime;
        proxyModel.port = gistResponse.port;
        proxyModel.priority = gistResponse.priority;
        proxyModel.serverAddress = gistResponse.serverAddress;
        proxyModel.sharedUrl = gistResponse.sharedUrl;

        try {
            // A date that does not match the pattern falls back to the current time, so every
            // proxy gets a date.
            proxyModel.createdDate = dateFormat.parse(gistResponse.createdDate.$date);
        } catch (ParseException ignored) {
            proxyModel.createdDate = new Date();
        }
        try {
            proxyModel.updatedDate = dateFormat.parse(gistResponse.updatedDate.$date);
        } catch (ParseException ignored) {
            proxyModel.updatedDate = new Date();
        }

        return proxyModel;
    }

    /**
     * Supplies the service base URL from native code; it is read once, when the constructor builds
     * the Retrofit service.
     */
    private native String getEndpoint();
}
