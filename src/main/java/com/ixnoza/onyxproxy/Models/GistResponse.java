/*
 * Mirrors a JSON record whose shape holds both the proxy fields and the CONF_ settings, with an
 * isConfig flag on each record. Identifiers and dates keep their extended-JSON nesting, {"$oid":
 * ...} and {"$date": ...}, as the Id and DateBlock holders with raw strings; ProxyModel and
 * ConfigModel instead convert these through adapters. Each field names its key through
 * SerializedName, so the Java names can differ from the JSON keys. Expose marks fields for
 * serializers set to require that annotation.
 */
package com.ixnoza.onyxproxy.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GistResponse {
    @SerializedName("_id")
    @Expose
    public Id id;
    @SerializedName("isSpecial")
    @Expose
    public boolean isSpecial;
    /**
     * Primitive, so a record without this key reads as false.
     */
    @SerializedName("isConfig")
    @Expose
    public boolean isConfig;
    @SerializedName("location")
    @Expose
    public String location;
    @SerializedName("pingTime")
    @Expose
    public int pingTime;
    @SerializedName("port")
    @Expose
    public int port;
    @SerializedName("serverAddress")
    @Expose
    public String serverAddress;
    @SerializedName("sharedUrl")
    @Expose
    public String sharedUrl;
    @SerializedName("likesCount")
    @Expose
    public int likesCount;
    @SerializedName("priority")
    @Expose
    public int priority;
    /**
     * Kept as a nested DateBlock; its $date string is not parsed into a date here.
     */
    @SerializedName("createdDate")
    @Expose
    public DateBlock createdDate;
    @SerializedName("updatedDate")
    @Expose
    public DateBlock updatedDate;
    @SerializedName("isPublished")
    @Expose
    public boolean isPublished;
    @SerializedName("CONF_APP_LATEST_VERSION")
    @Expose
    public String confAppLatestVersion;
    /**
     * Exists only on this class; ConfigModel has no counterpart, so setAppConfigConstants never
     * receives it.
     */
    @SerializedName("CONF_LAST_UPDATED_DATE")
    @Expose
    public DateBlock confLastUpdatedDate;
    @SerializedName("CONF_CLICKS_TO_SHOW_AD")
    @Expose
    public int confClicksToShowAd;
    @SerializedName("CONF_DAYS_THRESHOLD_TO_SHOW_RATE_DIALOG")
    @Expose
    public int confDaysThresholdToShowRateDialog;
    @SerializedName("CONF_FIRST_AD_POSITION")
    @Expose
    public int confFirstAdPosition;
    @SerializedName("CONF_INTERSTITIAL_AD_CONNECT")
    @Expose
    public String confInterstitialAdConnect;
    @SerializedName("CONF_INTERSTITIAL_AD_PING")
    @Expose
    public String confInterstitialAdPing;
    @SerializedName("CONF_INTERSTITIAL_AD_GENERAL")
    @Expose
    public String confInterstitialAdGeneral;
    @SerializedName("CONF_INTERSTITIAL_AD_SHARE")
    @Expose
    public String confInterstitialAdShare;
    @SerializedName("CONF_INTERSTITIAL_AD_ENTRANCE")
    @Expose
    public String confInterstitialAdEntrance;
    @SerializedName("CONF_NATIVE_AD_ID")
    @Expose
    public String confNativeAdId;
    /**
     * A String here, while ConfigModel types the same key as Constants.NativeAdSizeEnum.
     */
    @SerializedName("CONF_NATIVE_AD_SIZE")
    @Expose
    public String confNativeAdSize;
    @SerializedName("CONF_NATIVE_AD_INTERVAL")
    @Expose
    public int confNativeAdInterval;
    @SerializedName("CONF_PROXY_BANNER_AD_ID")
    @Expose
    public String confProxyBannerAdId;
    @SerializedName("CONF_ENTRANCE_BANNER_AD_ID")
    @Expose
    public String confEntranceBannerAdId;
    @SerializedName("CONF_REWARDED_AD_ID")
    @Expose
    public String confRewardedAdId;
    /**
     * An int here but a long in ConfigModel, so a value beyond the int range fits only there.
     */
    @SerializedName("CONF_MILLIS_BEFORE_SHOW_PING_TIMES")
    @Expose
    public int confMillisBeforeShowPingTimes;
    @SerializedName("CONF_MIN_PING_TIME_TO_ADD_RANDOMNESS")
    @Expose
    public int confMinPingTimeToAddRandomness;
    @SerializedName("CONF_OPEN_TIMES_THRESHOLD_TO_SHOW_RATE_DIALOG")
    @Expose
    public int confOpenTimesThresholdToShowRateDialog;
    @SerializedName("CONF_MIN_LIKE_INCREASE")
    @Expose
    public int confMinLikeIncrease;
    @SerializedName("CONF_MAX_LIKE_INCREASE")
    @Expose
    public int confMaxLikeIncrease;
    @SerializedName("CONF_MAX_FAKE_LIKES")
    @Expose
    public int confMaxFakeLikes;
    @SerializedName("CONF_LIKES_INCREASING_INTERVAL")
    @Expose
    public int confLikesIncreasingInterval;
    @SerializedName("CONF_CONSTANT_INCREASED_LIKE_NUM_PER_INTERVAL")
    @Expose
    public int confConstantIncreasedLikeNumPerInterval;
    @SerializedName("CONF_MIN_PING_TIME_INCREASE")
    @Expose
    public int confMinPingTimeIncrease;
    @SerializedName("CONF_MAX_PING_TIME_INCREASE")
    @Expose
    public int confMaxPingTimeIncrease;
    @SerializedName("CONF_UPDATED_TIME_DISTRIBUTION_IN_HOURS")
    @Expose
    public int confUpdatedTimeDistributionInHours;

    /**
     * Non-static inner holder for the {"$oid": "..."} object, with the string left as is.
     */
    public class Id {
        @SerializedName("$oid")
        @Expose
        public String $oid;

    }

    /**
     * Same pattern for {"$date": "..."}, with no date parsing.
     */
    public class DateBlock {
        @SerializedName("$date")
        @Expose
        public String $date;

    }
}
