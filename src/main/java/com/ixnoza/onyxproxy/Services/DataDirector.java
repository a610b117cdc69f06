/*
 * Coordinates a proxy-list fetch and hands the result to every subscribed listener. A fetch asks
 * RealmDataProvider first and, when no proxies have arrived 10 seconds later, asks
 * GistDataProvider as a backup; either source's non-empty result replaces the list and notifies
 * subscribers. mIsLoading stops a second fetch from starting until subscribers are notified or the
 * primary source returns nothing.
 */
package com.ixnoza.onyxproxy.Services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixnoza.onyxproxy.Models.ProxyModel;
import com.ixnoza.onyxproxy.abstraction.IDataProvider.onFetchCompleteListener;

import java.util.ArrayList;
import java.util.List;

public class DataDirector {
    /**
     * Wait before the backup request: 10000 ms, that is 10 seconds.
     */
    private static final int MILLIS_BEFORE_REQUEST_BACKUP_DATA_PROVIDER = 10000;

    private static DataDirector sInstance = null;
    private final Context mContext;
    private boolean mIsLoading;
    private List<ProxyModel> proxyModelList;
    private final List<onFetchCompleteListener<List<ProxyModel>>> listeners;

    private DataDirector(Context context) {
        this.mContext = context.getApplicationContext();
        this.proxyModelList = new ArrayList<>();
        this.listeners = new ArrayList<>();
        this.mIsLoading = false;
    }

    public static DataDirector getInstance(Context context) {
        if (sInstance == null)
            sInstance = new DataDirector(context);

        return sInstance;
    }

    /**
     * With forceFetch false and a non-empty list already held, subscribers get it at once and no
     * source is asked.
     */
    public void fetchData(boolean forceFetch) {
        if (mIsLoading)
            return;

        if (!forceFetch && isProxyDataReady()) {
            notifySubscribers();
            return;
        }

        mIsLoading = true;
        // A fetch starts from an empty list, so the backup check below sees only what this fetch
        // brought, not a list cached by an earlier one.
        proxyModelList = new ArrayList<>();

        RealmDataProvider.getInstance(mContext).subscribeCallback(result -> {
            // An empty or null primary result clears the loading flag without notifying; the list
            // stays empty, so the delayed backup request still goes out.
            if (result == null || result.size() <= 0)
                loadingFinished();
            else {
                proxyModelList = result;
                notifySubscribers();
            }
        });
        RealmDataProvider.getInstance(mContext).fetchProxiesFromDb(forceFetch);

        GistDataProvider.getInstance(mContext).subscribeCallback(result -> {
            // An empty backup result keeps this fetch's empty list but still notifies, so
            // subscribers can receive an empty list.
            if (result != null && result.size() > 0)
                proxyModelList = result;
            notifySubscribers();
        });

        // The check runs on the main thread after the delay, so a primary result that arrived in
        // time cancels the backup request.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (isProxyDataReady())
                return;

            GistDataProvider.getInstance(mContext).fetchProxiesFromDb(forceFetch);
        }, MILLIS_BEFORE_REQUEST_BACKUP_DATA_PROVIDER);
    }

    private void loadingFinished() {
        mIsLoading = false;
    }

    private boolean isProxyDataReady() {
        return proxyModelList.size() > 0;
    }

    public void subscribeCallback(onFetchCompleteListener<List<ProxyModel>> listener) {
        listeners.add(listener);
    }

    public void unsubscribeCallback(onFetchCompleteListener<List<ProxyModel>> listener) {
        listeners.remove(listener);
    }

    private void notifySubscribers(){
        // The flag is cleared before the listeners run, so a listener may start a new fetch from
        // inside its callback.
        loadingFinished();
        for (onFetchCompleteListener<List<ProxyModel>> listener : listeners) {
            listener.onFetchComplete(proxyModelList);
        }
    }
}
