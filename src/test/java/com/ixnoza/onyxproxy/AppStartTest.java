/*
 * Checks what the application start does. The native settings reach the gist provider, and a
 * missing Realm key stops the start with an error naming it. Realm is initialised with the
 * application context, and its start-up fetch serves later subscribers without any gist request.
 * Stored config is applied before ads preload. Where a test needs a fresh start, singletons are
 * cleared by reflection.
 */
package com.ixnoza.onyxproxy;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.google.android.gms.ads.nativead.NativeAd;
import com.ixnoza.onyxproxy.Constants.AppConfig;
import com.ixnoza.onyxproxy.Models.ProxyModel;
import com.ixnoza.onyxproxy.Services.AdService;
import com.ixnoza.onyxproxy.Services.AdService.InterstitialAdProvider.InterstitialAdType;
import com.ixnoza.onyxproxy.Services.ConfigSharedPreference;
import com.ixnoza.onyxproxy.Services.DataDirector;
import com.ixnoza.onyxproxy.Services.GistDataProvider;
import com.ixnoza.onyxproxy.Services.RealmDataProvider;
import com.ixnoza.onyxproxy.Services.StartupService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class AppStartTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void nativeSettingsReachTheGistProviderAndAMissingOneFailsClearly() throws Exception {
        // A 500 answer is enough, because only the request itself is checked, not how the provider
        // handles the failure.
        gist.enqueue(new MockResponse().setResponseCode(500));
        GistDataProvider.getInstance(app).fetchProxiesFromDb();
        // Waits up to 5 s because the request is sent off the test's thread; null would mean it
        // never came.
        RecordedRequest request = gist.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("the gist endpoint from the settings was not asked", request);
        // AppTestBase points the endpoint at /gist on the mock server, and the request is expected
        // at /gist/.
        assertEquals("/gist/", request.getPath());

        // Clearing the property makes the next start fail; the finally block restores it so the
        // tests after this one start with the key set.
        System.clearProperty("onyxproxy.realm.apiKey");
        try {
            // A separate mApplication instance is built here, so its onCreate runs again apart
            // from the application Robolectric already started.
            new mApplication().onCreate();
            fail("a start without onyxproxy.realm.apiKey must fail");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("onyxproxy.realm.apiKey"));
        } finally {
            System.setProperty("onyxproxy.realm.apiKey", "test-key");
        }
    }

    @Test
    public void startInitialisesRealmAndPrefetchesItsProxiesWithoutAskingGist() throws Exception {
        // Realm keeps the context it was initialised with in a private static field; reading it by
        // reflection shows the start passed this application.
        Field context = Realm.class.getDeclaredField("sApplicationContext");
        context.setAccessible(true);
        assertSame(app, context.get(null));

        // The baseline is taken after the start, so only requests sent from here on count.
        int asked = gist.getRequestCount();
        idle();
        List<String> received = new ArrayList<>();
        DataDirector.getInstance(app).subscribeCallback(list -> {
            for (ProxyModel proxy : list) received.add(proxy.location);
        });
        // Delivered at once from the list fetched at start, with no new fetch.
        DataDirector.getInstance(app).fetchData(false);
        assertEquals(asList("germany", "netherlands", "usa", "finland", "atlantis"), received);
        // Ten simulated seconds on the main looper let delayed work run, including a fallback to
        // gist; the count must still be unchanged.
        idle(10000);
        Thread.sleep(300); // time for a request in flight to arrive
        assertEquals(asked, gist.getRequestCount());
    }

    @Test
    public void storedConfigIsAppliedAtStartBeforeAdsPreload() throws Exception {
        // The start is expected to copy lv and nai into CONF_APP_LATEST_VERSION and
        // CONF_NATIVE_AD_ID, and IadE into the entrance interstitial ID; the last is checked
        // through the loaded entrance ad.
        ConfigSharedPreference stored = ConfigSharedPreference.getInstance(app);
        stored.put(ConfigSharedPreference.Key.lv, "7.7.7");
        stored.put(ConfigSharedPreference.Key.nai, "start-native");
        stored.put(ConfigSharedPreference.Key.IadE, "start-entrance");
        // These fields are nulled first, so any value seen after onCreate came from the store and
        // not from the earlier start.
        AppConfig.CONF_NATIVE_AD_ID = null;
        AppConfig.CONF_INTERSTITIAL_AD_ID_ENTRANCE_ID = null;
        AppConfig.CONF_INTERSTITIAL_AD_ID_GENERAL_ID = null;

        // A new start: the app's singletons are built again, as in a new process.
        for (Class<?> type : asList(DataDirector.class, RealmDataProvider.class, GistDataProvider.class,
                StartupService.class, AdService.NativeAdProvider.class, AdService.InterstitialAdProvider.class)) {
            // StartupService keeps its instance in sStartupService and the other five use
            // sInstance. They are cleared so onCreate builds new instances instead of getting the
            // ones already made.
            Field instance = type.getDeclaredField(type == StartupService.class ? "sStartupService" : "sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        app.onCreate();
        assertEquals("7.7.7", AppConfig.CONF_APP_LATEST_VERSION);
        assertEquals("start-native", AppConfig.CONF_NATIVE_AD_ID);

        List<NativeAd> nativeAds = new ArrayList<>();
        // nativeAds::addAll collects every list the provider hands out, and idle runs the main
        // looper so the preload started by onCreate can deliver.
        AdService.NativeAdProvider.getInstance().subscribeCallback(nativeAds::addAll);
        idle();
        assertFalse(nativeAds.isEmpty());
        // A loaded entrance ad is expected even though the entrance ID was nulled above, so the
        // stored IadE value must have been in place.
        assertNotNull(AdService.InterstitialAdProvider.getInstance(app).getInterstitialAd(InterstitialAdType.ENTRANCE_AD));
    }
}
