/*
 * Holds remote app settings as public fields named exactly like the upper-case keys they map to,
 * with the ObjectId converted through MongoObjectIdAdapter. Utils.setAppConfigConstants copies
 * every CONF_ field into Constants.AppConfig, while _id and isConfig stay on the model.
 */
package com.ixnoza.onyxproxy.Models;

import com.google.gson.annotations.JsonAdapter;
import com.ixnoza.onyxproxy.Constants;
import com.ixnoza.onyxproxy.Helpers.MongoObjectIdAdapter;

import org.bson.types.ObjectId;

public class ConfigModel {

    @JsonAdapter(MongoObjectIdAdapter.class)
    public ObjectId _id;
    public String CONF_APP_LATEST_VERSION;
    public int CONF_CLICKS_TO_SHOW_AD;
    public int CONF_DAYS_THRESHOLD_TO_SHOW_RATE_DIALOG;
    public int CONF_FIRST_AD_POSITION;
    public String CONF_INTERSTITIAL_AD_CONNECT;
    public String CONF_INTERSTITIAL_AD_PING;
    public String CONF_INTERSTITIAL_AD_GENERAL;
    public String CONF_INTERSTITIAL_AD_SHARE;
    public String CONF_INTERSTITIAL_AD_ENTRANCE;
    public String CONF_NATIVE_AD_ID;
    public int CONF_NATIVE_AD_INTERVAL;
    public String CONF_PROXY_BANNER_AD_ID;
    public String CONF_ENTRANCE_BANNER_AD_ID;
    public String CONF_REWARDED_AD_ID;
    public long CONF_MILLIS_BEFORE_SHOW_PING_TIMES;
    public int CONF_MIN_PING_TIME_TO_ADD_RANDOMNESS;
    /**
     * Typed as an enum here, whereas GistResponse keeps the same key as a String.
     */
    public Constants.NativeAdSizeEnum CONF_NATIVE_AD_SIZE;
    public int CONF_OPEN_TIMES_THRESHOLD_TO_SHOW_RATE_DIALOG;
    public int CONF_MIN_LIKE_INCREASE;
    public int CONF_MAX_LIKE_INCREASE;
    public int CONF_MAX_FAKE_LIKES;
    public int CONF_LIKES_INCREASING_INTERVAL;
    public int CONF_CONSTANT_INCREASED_LIKE_NUM_PER_INTERVAL;
    public int CONF_MAX_PING_TIME_INCREASE;
    public int CONF_MIN_PING_TIME_INCREASE;
    public int CONF_UPDATED_TIME_DISTRIBUTION_IN_HOURS;
    public boolean isConfig;
}
