/*
 * Display form of a ProxyModel: the four-argument constructor copies the model and then adjusts
 * values using the favorites store and Constants.AppConfig. A favorite adds one like, and likes
 * also grow with the days since first open plus a random amount. The shown update time comes from
 * list position, not from updatedDate, and pings above a threshold get a random increase. Those
 * settings and FIRST_OPEN_DATE must be set before construction.
 */
package com.ixnoza.onyxproxy.Models;

import android.content.Context;

import com.ixnoza.onyxproxy.Constants;
import com.ixnoza.onyxproxy.Helpers.Utils;
import com.ixnoza.onyxproxy.Services.Sqllite.SqlService;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.bson.types.ObjectId;

public class ProxyViewModel {
    public ObjectId _id;
    public boolean isFavorite;
    public String location;
    public int pingTime;
    public int port;
    public String serverAddress;
    public String sharedUrl;
    public int likesCount;
    public int priority;
    public boolean isSpecial;
    public Date createdDate;
    public Date updatedDate;
    public Boolean isConfig;
    public String updateDateInAgoFormat;
    private SqlService mSqlService;
    private int mIndex;
    private int mTotal;

    /**
     * Plain copy: skips updateValues and leaves mSqlService null.
     */
    public ProxyViewModel(ProxyModel model) {
        this._id = model._id;
        isConfig = model.isConfig;
        location = model.location;
        pingTime = model.pingTime;
        port = model.port;
        serverAddress = model.serverAddress;
        sharedUrl = model.sharedUrl;
        likesCount = model.likesCount;
        priority = model.priority;
        isSpecial = model.isSpecial;
        createdDate = model.createdDate;
        updatedDate = model.updatedDate;
    }

    public ProxyViewModel(ProxyModel model, Context context, int index, int totalCount) {
        this(model);
        this.mSqlService = SqlService.getInstance(context);
        mIndex = index;
        mTotal = totalCount;
        updateValues(context);
    }

    private void updateValues(Context context) {
        updateIsFavoriteMember();
        updateUpdateDateAgoTime(context);
        updateLikeNumber();
        updatePingTime();
    }

    private void updateIsFavoriteMember() {
        if (mSqlService.isFavoriteProxy(_id)) {
            isFavorite = true;
            likesCount++;
        } else
            isFavorite = false;
    }

    private void updateUpdateDateAgoTime(Context context) {
        updateDateInAgoFormat = Utils.convertToAgoTime(context, GenerateFakeUpdateDate());
    }

    private Date GenerateFakeUpdateDate() {
        long nowInMillis = new Date().getTime();
        // Float division spreads records across the hour window: index 5 of 10 with 24 hours gives
        // 0.5 × 24 = 12, so the date is 12 hours back, and index 0 gives now.
        float percentage = (float) mIndex / mTotal;
        int backAgoTime = (int) (percentage * Constants.AppConfig.CONF_UPDATED_TIME_DISTRIBUTION_IN_HOURS);
        return new Date(nowInMillis - (backAgoTime * Constants.HOUR_IN_MILLI_SECONDS));
    }

    private void updateLikeNumber() {
        likesCount += getFakeProxyLikeNumbers();
    }

    private int getFakeProxyLikeNumbers() {
        // Whole days since first open, divided by the interval and multiplied by the step, then
        // floored: 10 days, interval 3 and step 2 give 6.67, so 6.
        int result = (int)Math.floor((double)TimeUnit.DAYS.convert(new Date().getTime() - Constants.AppConfig.FIRST_OPEN_DATE.getTime(), TimeUnit.MILLISECONDS)/Constants.AppConfig.CONF_LIKES_INCREASING_INTERVAL*Constants.AppConfig.CONF_CONSTANT_INCREASED_LIKE_NUM_PER_INTERVAL);

        result = Math.min(result, Constants.AppConfig.CONF_MAX_FAKE_LIKES);

        // The cap applies before this random bonus, so the total can exceed CONF_MAX_FAKE_LIKES by
        // up to CONF_MAX_LIKE_INCREASE - 1.
        result += Utils.getRandomIntBetween(Constants.AppConfig.CONF_MIN_LIKE_INCREASE, Constants.AppConfig.CONF_MAX_LIKE_INCREASE);

        return result;
    }

    /**
     * Public, so each further call adds another random amount.
     */
    public void updatePingTime(){
        pingTime += getFakeMilliSecondsToPingTime();
    }

    private int getFakeMilliSecondsToPingTime() {
        // Only pings strictly above the threshold change; others get 0.
        if (pingTime > Constants.AppConfig.CONF_MIN_PING_TIME_TO_ADD_RANDOMNESS) {
            return Utils.getRandomIntBetween(Constants.AppConfig.CONF_MIN_PING_TIME_INCREASE, Constants.AppConfig.CONF_MAX_PING_TIME_INCREASE);
        }

        return 0;
    }
}
