/*
 * Checks where the proxy list and the remote config come from. The Realm documents file and the
 * gist mock server are fed crafted documents. Subscribers to DataDirector record the locations of
 * each delivered list, and AppConfig is compared after each source answers. Realm answers first.
 * Gist is asked only when Realm gives no usable proxy or cannot log in, and on a start it waits
 * ten simulated seconds before asking.
 */
package com.ixnoza.onyxproxy;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixnoza.onyxproxy.Constants.AppConfig;
import com.ixnoza.onyxproxy.Models.ProxyModel;
import com.ixnoza.onyxproxy.Services.DataDirector;
import com.ixnoza.onyxproxy.Services.DefaultSharedPreference;
import com.ixnoza.onyxproxy.Services.GistDataProvider;
import com.ixnoza.onyxproxy.Services.RealmDataProvider;
import com.ixnoza.onyxproxy.Services.StartupService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;

public class DataSourcesTest extends AppTestBase {
    /**
     * Published is false, so Realm never delivers this document; a file holding only it counts as
     * Realm giving nothing.
     */
    private static final String HIDDEN = proxy(3, "hidden", 0, "2026-12-16", false, false);
    /** Left open for more documents; out of order on purpose. Published, not special: germany, france, usa. */
    private static final String MIXED = "[" + proxy(1, "usa", 2, "2026-12-10", true, false) + ","
            + proxy(2, "france", 1, "2026-12-01", true, false) + "," + HIDDEN + ","
            + proxy(4, "japan", 0, "2026-12-02", true, true) + ","
            + proxy(5, "germany", 1, "2026-12-15", true, false);
    /**
     * isConfig true marks a settings document. It is kept out of delivered lists, and its CONF_
     * values reach AppConfig as 9.9.9, gist-native, gist-connect, MEDIUM, 2500 ms and 7 hours.
     */
    private static final String GIST_CONFIG = "{\"_id\":{\"$oid\":\"65a1b2c3d4e5f607182930ff\"},"
            + "\"isConfig\":true,\"isPublished\":true,\"isSpecial\":false,"
            + "\"CONF_APP_LATEST_VERSION\":\"9.9.9\",\"CONF_NATIVE_AD_ID\":\"gist-native\","
            + "\"CONF_INTERSTITIAL_AD_CONNECT\":\"gist-connect\",\"CONF_NATIVE_AD_SIZE\":\"MEDIUM\","
            + "\"CONF_MILLIS_BEFORE_SHOW_PING_TIMES\":2500,\"CONF_CLICKS_TO_SHOW_AD\":3,"
            + "\"CONF_LIKES_INCREASING_INTERVAL\":70,\"CONF_UPDATED_TIME_DISTRIBUTION_IN_HOURS\":7}";

    private final Application app = RuntimeEnvironment.getApplication();

    private static String proxy(int n, String location, int priority, String updated,
                                boolean published, boolean special) {
        // n is zero-padded to two digits and ends each id, so documents 1 to 6 get distinct ids;
        // updated supplies only the day part of updatedDate.
        return String.format("{\"_id\":{\"$oid\":\"65a1b2c3d4e5f607182930%02d\"},\"isConfig\":false,"
                        + "\"isPublished\":%b,\"isSpecial\":%b,\"location\":\"%s\",\"priority\":%d,"
                        + "\"createdDate\":{\"$date\":\"2026-11-01T00:00:00Z\"},"
                        + "\"updatedDate\":{\"$date\":\"%sT10:00:00Z\"}}",
                n, published, special, location, priority, updated);
    }

    private static MockResponse payload(String documents) {
        // The gist answer is a JSON object whose payload field holds the Base64 of the UTF-8
        // documents array.
        String encoded = Base64.getEncoder().encodeToString(documents.getBytes(UTF_8));
        return new MockResponse().setBody("{\"payload\":\"" + encoded + "\"}");
    }

    /** The locations of each list the current DataDirector delivers, copied as they come. */
    private List<List<String>> deliveries() {
        // The list is synchronised because lists can be delivered from OkHttp's thread while the
        // test reads them.
        List<List<String>> deliveries = Collections.synchronizedList(new ArrayList<>());
        DataDirector.getInstance(app).subscribeCallback(list -> {
            List<String> locations = new ArrayList<>();
            for (ProxyModel proxy : list) locations.add(proxy.location);
            deliveries.add(locations);
        });
        return deliveries;
    }

    @Before
    public void defaultDocumentsAndConfig() throws Exception {
        // Tests overwrite the shared documents file, so each test starts again from a fresh copy
        // of proxies.json.
        Files.copy(Paths.get("stubs/data/proxies.json"), documents, StandardCopyOption.REPLACE_EXISTING);
        resetAppConfig();
    }

    /**
     * Every value here differs from both the documents file's config and GIST_CONFIG, so a passing
     * assertConfig proves that a source set it.
     */
    private static void resetAppConfig() {
        AppConfig.CONF_APP_LATEST_VERSION = "1.0";
        AppConfig.CONF_NATIVE_AD_ID = null;
        AppConfig.CONF_INTERSTITIAL_AD_ID_CONNECT_ID = null;
        AppConfig.CONF_NATIVE_AD_SIZE = Constants.NativeAdSizeEnum.SMALL;
        AppConfig.CONF_MILLIS_BEFORE_SHOW_PING_TIMES = 0;
        AppConfig.CONF_UPDATED_TIME_DISTRIBUTION_IN_HOURS = 0;
    }

    private static void assertConfig(String version, String nativeId, String connectId, long pingMillis, int hours) {
        assertEquals(version, AppConfig.CONF_APP_LATEST_VERSION);
        assertEquals(nativeId, AppConfig.CONF_NATIVE_AD_ID);
        assertEquals(connectId, AppConfig.CONF_INTERSTITIAL_AD_ID_CONNECT_ID);
        // Both sources set the size to MEDIUM, so the size is not a parameter.
        assertEquals(Constants.NativeAdSizeEnum.MEDIUM, AppConfig.CONF_NATIVE_AD_SIZE);
        assertEquals(pingMillis, AppConfig.CONF_MILLIS_BEFORE_SHOW_PING_TIMES);
        assertEquals(hours, AppConfig.CONF_UPDATED_TIME_DISTRIBUTION_IN_HOURS);
    }

    /** Config is stored on a background thread and gist answers on OkHttp's: poll for up to 5 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of 20 ms make the 5 s. Each round also idles the main looper so that work
        // queued there can run.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Requests to the gist server so far, once one in flight has had time to arrive. */
    private static int gistRequests() throws InterruptedException {
        Thread.sleep(300);
        return gist.getRequestCount();
    }

    @Test
    public void realmConfigIsStoredAppliedAndRestoredOnTheNextStart() throws Exception {
        // The app start fetched config from Realm. Waiting until hours reaches 10 lets it be
        // stored and applied, and then all five values must match the documents file.
        idle();
        await(() -> AppConfig.CONF_UPDATED_TIME_DISTRIBUTION_IN_HOURS == 10);
        assertConfig("2.2.1", "stub-native", "stub-interstitial-connect", 1500, 10);

        // After AppConfig is wiped, a second start restores the same values at once, with no idle,
        // from what was stored.
        resetAppConfig();
        StartupService.getInstance(app).start();
        assertConfig("2.2.1", "stub-native", "stub-interstitial-connect", 1500, 10);
    }

    @Test
    public void realmDeliversPublishedProxiesSortedAndSpecialOnlyWhenCountedWithoutAskingGist() throws Exception {
        // MIXED is left unclosed, so a closing bracket is needed to form the array.
        Files.write(documents, (MIXED + "]").getBytes(UTF_8));
        List<List<String>> deliveries = deliveries();
        // The baseline is taken before the first idle, so a gist request caused by this start
        // would show in the last check.
        int asked = gistRequests();
        idle();
        // Exactly one delivery is expected. hidden is unpublished and japan is special, so both
        // are left out. Priority 1 germany and france come before priority 2 usa, and germany,
        // updated later, comes before france.
        assertEquals(asList(asList("germany", "france", "usa")), deliveries);

        // With one special proxy counted, a forced fetch puts japan, at priority 0, in front.
        DefaultSharedPreference.getInstance(app).put(DefaultSharedPreference.Key.SPECIAL_PROXIES_COUNT, 1);
        DataDirector.getInstance(app).fetchData(true);
        // Ten simulated seconds give a gist fallback its chance before the count is checked.
        idle(10000);
        assertEquals(asList("japan", "germany", "france", "usa"), deliveries.get(1));
        assertEquals(asked, gistRequests());
    }

    @Test
    public void realmAlsoAnswersTheCallersOwnCallback() throws Exception {
        Files.write(documents, (MIXED + "]").getBytes(UTF_8));
        idle();
        List<String> answer = new ArrayList<>();
        // The caller's own callback receives the list too; japan is absent because no special
        // count is stored in this test.
        RealmDataProvider.getInstance(app).fetchProxiesFromDb(true,
                list -> list.forEach(proxy -> answer.add(proxy.location)));
        idle();
        assertEquals(asList("germany", "france", "usa"), answer);
    }

    @Test
    public void forcedRefreshThatRealmAnswersEmptyAsksGist() throws Exception {
        Files.write(documents, (MIXED + "]").getBytes(UTF_8));
        List<List<String>> deliveries = deliveries();
        // The first delivery is the MIXED list. The file is then cut to the hidden document, so
        // the forced fetch finds nothing in Realm.
        idle();
        Files.write(documents, ("[" + HIDDEN + "]").getBytes(UTF_8));
        gist.enqueue(payload("[" + proxy(6, "sweden", 0, "2026-12-16", true, false) + "]"));
        int asked = gistRequests();
        DataDirector.getInstance(app).fetchData(true);
        idle(10000);
        // The second delivery comes from gist after exactly one request and holds only the
        // published sweden document.
        await(() -> deliveries.size() == 2);
        assertEquals(asked + 1, gistRequests());
        assertEquals(asList("sweden"), deliveries.get(1));
    }

    @Test
    public void gistIsAskedOnlyTenSecondsAfterRealmGaveNothing() throws Exception {
        // Realm holds only the unpublished document; gist will answer with MIXED followed by
        // GIST_CONFIG, filling the slot MIXED leaves open.
        Files.write(documents, ("[" + HIDDEN + "]").getBytes(UTF_8));
        gist.enqueue(payload(MIXED + "," + GIST_CONFIG + "]"));
        List<List<String>> deliveries = deliveries();
        int asked = gistRequests();
        // At 9999 ms gist has not been asked and nothing has been delivered; one more millisecond
        // reaches 10 s and the request goes out.
        idle(9999);
        assertEquals(asked, gistRequests());
        assertTrue(deliveries.isEmpty());

        idle(1);
        await(() -> deliveries.size() == 1);
        assertEquals(asked + 1, gistRequests());
        // GIST_CONFIG is not in the list, and the order matches the Realm case.
        assertEquals(asList("germany", "france", "usa"), deliveries.get(0));
        // Config from gist is applied apart from the list, so it needs its own wait.
        await(() -> AppConfig.CONF_UPDATED_TIME_DISTRIBUTION_IN_HOURS == 7);
        assertConfig("9.9.9", "gist-native", "gist-connect", 2500, 7);

    }

    @Test
    public void failedRealmLoginFallsBackToGistWhichKeepsSpecialsCountedAtConstruction() throws Exception {
        // The count is stored before the providers are rebuilt, so the count read while they are
        // built includes japan.
        DefaultSharedPreference.getInstance(app).put(DefaultSharedPreference.Key.SPECIAL_PROXIES_COUNT, 1);
        // An empty key, unlike a missing one, does not stop onCreate; Realm login then fails and
        // gist takes over. The finally block puts the key back for later tests.
        System.setProperty("onyxproxy.realm.apiKey", "");
        try {
            // Only these three singletons are cleared, so onCreate builds new ones that read the
            // empty key.
            for (Class<?> type : asList(DataDirector.class, RealmDataProvider.class, GistDataProvider.class)) {
                Field instance = type.getDeclaredField("sInstance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            app.onCreate();
        } finally {
            System.setProperty("onyxproxy.realm.apiKey", "test-key");
        }
        // Subscribes to the DataDirector built by the restart.
        List<List<String>> deliveries = deliveries();
        gist.enqueue(payload(MIXED + "]"));
        int asked = gistRequests();
        // The same 10 s threshold applies as on a normal start.
        idle(9999);
        assertEquals(asked, gistRequests());

        idle(1);
        await(() -> deliveries.size() == 1);
        // japan leads because the special count stored before construction also applies to gist's
        // list.
        assertEquals(asList("japan", "germany", "france", "usa"), deliveries.get(0));
    }
}
