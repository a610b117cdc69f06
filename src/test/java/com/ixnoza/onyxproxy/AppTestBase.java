package com.ixnoza.onyxproxy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixnoza.onyxproxy.Services.AdService;
import com.ixnoza.onyxproxy.Services.ConfigSharedPreference;
import com.ixnoza.onyxproxy.Services.DataDirector;
import com.ixnoza.onyxproxy.Services.DefaultSharedPreference;
import com.ixnoza.onyxproxy.Services.GistDataProvider;
import com.ixnoza.onyxproxy.Services.RealmDataProvider;
import com.ixnoza.onyxproxy.Services.Sqllite.SqlService;
import com.ixnoza.onyxproxy.Services.StartupService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

/**
 * Points the app's settings at this machine before mApplication starts: the Realm stand-in reads a
 * temporary copy of stubs/data/proxies.json and the gist endpoint is a MockWebServer on loopback.
 * The app's singletons outlive a test in Robolectric's class loader, so they are reset after each.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static Path documents;
    protected static MockWebServer gist;

    @BeforeClass
    public static void pointSettingsAtThisMachine() throws Exception {
        documents = Files.createTempFile("realm-documents", ".json");
        Files.copy(Paths.get("stubs/data/proxies.json"), documents,
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        gist = new MockWebServer();
        gist.start();
        pointSettingsAt(gist.url("/gist").toString(), documents);
    }

    /** Sets the native library's seven settings: the gist endpoint and the Realm documents file. */
    static void pointSettingsAt(String gistEndpoint, Path documents) {
        System.setProperty("onyxproxy.gist.endpoint", gistEndpoint);
        System.setProperty("onyxproxy.realm.appId", "test-app");
        System.setProperty("onyxproxy.realm.baseUrl", documents.toString());
        System.setProperty("onyxproxy.realm.apiKey", "test-key");
        System.setProperty("onyxproxy.realm.service", "mongodb-atlas");
        System.setProperty("onyxproxy.realm.database", "proxies");
        System.setProperty("onyxproxy.realm.collection", "proxies");
    }

    @AfterClass
    public static void stopGist() throws Exception {
        gist.shutdown();
        Files.deleteIfExists(documents);
    }

    @After
    public void resetSingletons() throws Exception {
        reset(DataDirector.class, "sInstance");
        reset(RealmDataProvider.class, "sInstance");
        reset(GistDataProvider.class, "sInstance");
        reset(SqlService.class, "sInstance");
        reset(DefaultSharedPreference.class, "sSharedPrefs");
        reset(ConfigSharedPreference.class, "sSharedPrefs");
        reset(StartupService.class, "sStartupService");
        reset(AdService.InterstitialAdProvider.class, "sInstance");
        reset(AdService.NativeAdProvider.class, "sInstance");
    }

    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper's due tasks, and the delayed ones up to the given time ahead. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
