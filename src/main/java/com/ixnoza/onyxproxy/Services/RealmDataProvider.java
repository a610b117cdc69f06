/*
 * Loads the proxy list and remote app config from a MongoDB collection through a Realm app, using
 * one lazily created instance whose app, API-key credentials and collection come from native
 * methods. A fetch logs in with the credentials, queries published documents (and only non-special
 * ones where special proxies are unavailable), and splits config from proxy documents with Gson.
 * It then replaces and sorts the list, notifies listeners, and then passes the config to
 * UpdateConfigAsyncTask. mIsLoading blocks overlapping fetches and is cleared on each finishing
 * path.
 */
package com.ixnoza.onyxproxy.Services;

import android.content.Context;

import com.google.gson.Gson;
import com.ixnoza.onyxproxy.Helpers.DataHelper;
import com.ixnoza.onyxproxy.Helpers.Utils;
import com.ixnoza.onyxproxy.Models.ConfigModel;
import com.ixnoza.onyxproxy.Models.ProxyModel;
import com.ixnoza.onyxproxy.Services.AsyncTasks.UpdateConfigAsyncTask;
import com.ixnoza.onyxproxy.abstraction.IDataProvider;
import com.ixnoza.onyxproxy.abstraction.IProxyProvider;

import io.realm.mongodb.App;
import io.realm.mongodb.Credentials;
import io.realm.mongodb.RealmResultTask;
import io.realm.mongodb.User;
import io.realm.mongodb.mongo.MongoCollection;
import io.realm.mongodb.mongo.iterable.MongoCursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.bson.Document;

public class RealmDataProvider implements IProxyProvider<ProxyModel> {
    private final static String MongoUpdatedDate = "updatedDate";
    private static final String MongoIsConfigKey = "isConfig";
    private static final String MongoPriorityKey = "priority";
    private static final String MongoIsSpecialKey = "isSpecial";
    private static final String MongoIsPublishedKey = "isPublished";
    /**
     * MongoDB sort-order values: 1 for ascending, -1 for descending.
     */
    private static final int SortASC = 1;
    private static final int SortDSC = -1;
    private static RealmDataProvider sInstance;

    private final Context mContext;
    private final App mApp;
    private final Credentials mApiKeyCredentials;
    /**
     * Set inside the login callback to the app's current user, which is then used to open the
     * collection.
     */
    private final AtomicReference<User> mUser;
    /**
     * Replaced by a new list on each successful fetch, so a listener that kept an older reference
     * keeps the older contents.
     */
    private List<ProxyModel> mProxyModelList;
    private ConfigModel mConfigModel;
    private IDataProvider.onFetchCompleteListener<List<ProxyModel>> mFetchCompleteListener;
    private boolean mIsLoading;
    private DefaultSharedPreference mSharedPreference;

    private RealmDataProvider(Context context) {
        mContext = context.getApplicationContext();
        mApp = getRealmApp(mContext);
        mApiKeyCredentials = getApiKeyCredentials(mContext);
        mUser = new AtomicReference<>();
        mProxyModelList = new ArrayList<>();
        mIsLoading = false;
        mSharedPreference = DefaultSharedPreference.getInstance(mContext);
    }

    public static RealmDataProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RealmDataProvider(context);
        }

        return sInstance;
    }

    public static void init(Context context) {
        RealmDataProvider.getInstance(context);
        // Runs a forced fetch on the instance that getInstance has just ensured exists.
        sInstance.fetchProxiesFromDb();
    }

    public void subscribeCallback(IDataProvider.onFetchCompleteListener<List<ProxyModel>> callback) {
        this.mFetchCompleteListener = callback;
    }

    private void notifySubscribers(IDataProvider.onFetchCompleteListener<List<ProxyModel>> callback) {
        loadingFinished();

        if (this.mFetchCompleteListener != null) {
            this.mFetchCompleteListener.onFetchComplete(this.mProxyModelList);
        }
        // The caller's own callback hears too, after the subscribed listener.
        if (callback != null) {
            callback.onFetchComplete(this.mProxyModelList);
        }
    }

    public void fetchProxiesFromDb() {
        fetchProxiesFromDb(true);
    }

    public void fetchProxiesFromDb(boolean forceFetch) {
        fetchProxiesFromDb(forceFetch, null);
    }

    /**
     * Fetches proxies from realm data base
     *
     * @param forceFetch whether to fetch again even when proxy data is already loaded
     */
    @Override
    public void fetchProxiesFromDb(boolean forceFetch, final IDataProvider.onFetchCompleteListener<List<ProxyModel>> callback) {
        if (mIsLoading) {
            return;
        }

        // With proxies already loaded and no force, listeners are answered at once without logging
        // in.
        if (!forceFetch && isProxyDataReady()) {
            notifySubscribers(callback);
            return;
        }

        try {
            mIsLoading = true;
            mApp.loginAsync(mApiKeyCredentials, loginResult -> {
                if (loginResult.isSuccess()) {

                    mUser.set(mApp.currentUser());

                    Document filterDescriptor = getFilterDescriptor();
                    MongoCollection<Document> mongoCollection = getCollection(mContext, mUser.get());

                    // The query passes only a filter; result order comes from
                    // DataHelper.SortProxies afterwards.
                    extractAndSetDataModels(mongoCollection.find(filterDescriptor).iterator(), callback);

                } else {
                    // On a failed login, listeners get the list from the previous fetch.
                    notifySubscribers(callback);
                }
            });
        } catch (Exception e) {
            // A synchronous exception only clears the loading flag; no listener is told.
            loadingFinished();
        }
    }

    private Document getSortDescriptor() {
        Map<String, Object> documentMap = new HashMap<>();
        documentMap.put(MongoPriorityKey, SortASC);
        documentMap.put(MongoUpdatedDate, SortDSC);

        return new Document(documentMap);
    }

    private Document getFilterDescriptor() {
        final Map<String, Object> documentMap = new HashMap<>();
        // Example: with special proxies unavailable, the filter is {isPublished: true, isSpecial:
        // false}, and MongoDB matches only documents meeting both conditions.
        documentMap.put(MongoIsPublishedKey, true);

        if (!Utils.isSpecialProxiesAvailable(mContext)) {
            documentMap.put(MongoIsSpecialKey, false);
        }

        return new Document(documentMap);
    }

    private void extractAndSetDataModels(RealmResultTask<MongoCursor<Document>> task,
                                         IDataProvider.onFetchCompleteListener<List<ProxyModel>> callback) {
        task.getAsync(findResult -> {
            // A failed query clears the loading flag without notifying listeners.
            if (findResult.isSuccess()) {
                final MongoCursor<Document> results = findResult.get();
                final List<ProxyModel> proxies = new ArrayList<>();

                // get results and separate proxies and config.
                while (results.hasNext()) {
                    final Document doc = results.next();

                    // With several config documents, the last one read wins; with none, the
                    // previous config stays.
                    if (isConfigDocument(doc)) {
                        mConfigModel = toConfigModel(doc);
                    } else {
                        proxies.add(
                                toProxyModel(doc)
                        );
                    }
                }
                // The cursor is closed only after it has been fully drained.
                results.close();
                this.mProxyModelList = proxies;
                DataHelper.SortProxies(proxies);
                // Listeners are notified before the config task starts.
                notifySubscribers(callback);
                onConfigFetchComplete();
            } else {
                loadingFinished();
            }
        });
    }

    private boolean isProxyDataReady() {
        return mProxyModelList.size() > 0;
    }

    private void loadingFinished() {
        mIsLoading = false;
    }

    private boolean isConfigReady() {
        return mConfigModel != null;
    }

    private boolean isConfigDocument(Document doc) {
        // Every document needs an isConfig field, since get returns null for a missing key; any
        // casing of "true" counts as a config document.
        return Boolean.parseBoolean(doc.get(MongoIsConfigKey).toString());
    }

    private ConfigModel toConfigModel(Document doc) {
        // Gson maps the document's JSON field names straight onto the model's fields, using a new
        // Gson for each document.
        return new Gson().fromJson(doc.toJson(), ConfigModel.class);
    }

    private ProxyModel toProxyModel(Document doc) {
        return new Gson().fromJson(doc.toJson(), ProxyModel.class);
    }

    private void onConfigFetchComplete() {
        if (isConfigReady()) {
            new UpdateConfigAsyncTask(mContext).execute(mConfigModel);
        }
    }

    private native MongoCollection<Document> getCollection(Context context, User user);

    private native Credentials getApiKeyCredentials(Context context);

    private native App getRealmApp(Context context);
}
