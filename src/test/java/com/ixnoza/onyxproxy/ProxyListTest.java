/*
 * Robolectric tests that open the proxy list screen over the documents file inherited from the
 * base class, and check what each card shows and what its buttons do. A class-level setup rewrites
 * that file and the static AppConfig once, so every test sees the same seven rows. Each test then
 * opens a fresh activity through open, reaches cards through row, and calls idle to move past the
 * ping delay. Helpers read state the screen keeps elsewhere: the favourites table in the app's
 * SQLite file, listener lists through reflection, and the tutorial overlay as the decor view's
 * last child. Preferences persist within a test, so open() stores the trained flag before it
 * builds the activity.
 */
package com.ixnoza.onyxproxy;

import static com.ixnoza.onyxproxy.Constants.AppConfig;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnoza.onyxproxy.Services.AdService;
import com.ixnoza.onyxproxy.Services.DataDirector;
import com.ixnoza.onyxproxy.Views.Fragments.UseHelpDialogFragment;
import com.ixnoza.onyxproxy.Views.ProxyListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

public class ProxyListTest extends AppTestBase {
    /**
     * Equals CONF_MILLIS_BEFORE_SHOW_PING_TIMES set below, so idling DELAY brings the ping values
     * in place of the loading text. Tests idle DELAY - 1000 or DELAY - 500 to check the loading
     * state just before that point.
     */
    private static final long DELAY = 3000;
    /**
     * Fragment tag under which the screen adds UseHelpDialogFragment, looked up after the tutorial
     * is cancelled.
     */
    private static final String HELP_TAG = "USE_HELP_ON_PROXY_LIST_FRAGMENT";
    /**
     * Both are filled by the setup from the germany document, which sorts to row 0. Connect and
     * share tests compare intent data with url, and the like test compares the favourites table
     * with id.
     */
    private static String url;
    private static String id;

    /**
     * The documents reversed (the list order must come from the app's sort), without the config
     * document (only the config below applies), and the unknown location offline.
     */
    @BeforeClass
    public static void unsortedDocumentsAndConfig() throws Exception {
        // Reads the whole file as one JSON array. The loop below walks it from the end, so the
        // rewritten file holds the documents in reverse and any correct order on screen must come
        // from the app's own sorting.
        JsonArray source = new JsonParser().parse(
                new String(Files.readAllBytes(documents), StandardCharsets.UTF_8)).getAsJsonArray();
        JsonArray reversed = new JsonArray();
        for (int i = source.size() - 1; i >= 0; i--) {
            JsonObject doc = source.get(i).getAsJsonObject();
            if (doc.get("isConfig").getAsBoolean()) continue;
            String location = doc.get("location").getAsString();
            // A zero ping time is what later shows as "--" with the offline gradient in row 6.
            if (location.equals("atlantis")) doc.addProperty("pingTime", 0);
            if (location.equals("germany")) {
                url = doc.get("sharedUrl").getAsString();
                // The id is read from the nested _id.$oid path, the shape these documents store it
                // in, and must match what liking writes to favoriteProxies.
                id = doc.getAsJsonObject("_id").get("$oid").getAsString();
            }
            reversed.add(doc);
        }
        // Overwrites the shared documents file for the whole class run. Only
        // emptyResultToastsTryAgainLater replaces it again, and it writes these bytes back in its
        // finally block.
        Files.write(documents, reversed.toString().getBytes(StandardCharsets.UTF_8));

        // The expected ad headlines below, "Ad test-native #1" and "#2", carry this native id.
        AppConfig.CONF_NATIVE_AD_ID = "test-native";
        AppConfig.CONF_INTERSTITIAL_AD_ID_CONNECT_ID = "test-connect";
        AppConfig.CONF_INTERSTITIAL_AD_ID_SHARE_ID = "test-share";
        // With first position 2 and interval 3 the five proxies get ads at rows 2 and 5: germany,
        // netherlands, ad, usa, finland, ad, atlantis, seven items in all.
        AppConfig.CONF_FIRST_AD_POSITION = 2;
        AppConfig.CONF_NATIVE_AD_INTERVAL = 3;
        AppConfig.CONF_MILLIS_BEFORE_SHOW_PING_TIMES = DELAY;
        AppConfig.CONF_MIN_LIKE_INCREASE = 0; // no extra likes
        AppConfig.CONF_MAX_LIKE_INCREASE = 1;
        AppConfig.CONF_MIN_PING_TIME_INCREASE = 7; // +7 ms on each ping above 50 ms
        AppConfig.CONF_MAX_PING_TIME_INCREASE = 8;
    }

    /**
     * Checks order, ad placement, ages, likes and flags while the pings are still loading, then
     * pings and gradients once DELAY has passed.
     */
    @Test
    public void listShowsSortedCardsWithAdsThenPings() {
        ProxyListActivity a = open();
        assertLoading(row(a, 0)); // until the configured delay has passed
        // One second before the delay the first card must still be loading, so pings must not show
        // early.
        idle(DELAY - 1000);
        assertLoading(row(a, 0));
        // By priority, then newest first; 5 proxies with ads from row 2 on, every 3 rows.
        String[] rows = {"germany", "netherlands", "Ad test-native #1", "usa", "finland",
                "Ad test-native #2", "atlantis"};
        assertEquals(rows.length, ((RecyclerView) a.findViewById(R.id.proxy_recycler_view))
                .getAdapter().getItemCount());
        for (int i = 0; i < rows.length; i++) {
            boolean ad = rows[i].startsWith("Ad ");
            assertEquals(rows[i], text(row(a, i), ad ? R.id.ad_headline : R.id.location_value));
        }
        // The newest document reads "Just now" and the last row's document reads "8 hours ago".
        assertEquals("Just now", text(row(a, 0), R.id.updated_value));
        assertEquals("8 hours ago", text(row(a, 6), R.id.updated_value));
        assertEquals("312", text(row(a, 0), R.id.like_num));
        assertEquals(R.drawable.flag_germany, resId(((ImageView) row(a, 0).findViewById(R.id.country_flag))
                .getDrawable()));
        // A location without its own flag drawable falls back to the globe.
        assertEquals(R.drawable.flag_globe, resId(((ImageView) row(a, 6).findViewById(R.id.country_flag))
                .getDrawable()));

        // At DELAY germany shows 91 and finland 47, both with the online gradient. Atlantis,
        // stored with pingTime 0, shows "--" with the offline gradient.
        idle(1000);
        assertPing("91", true, row(a, 0));
        assertPing("47", true, row(a, 4));
        assertPing("--", false, row(a, 6));
    }

    @Test
    public void persianShowsTranslatedLocations() {
        // The language is read when the activity opens, so it is stored before open.
        prefs().edit().putString("USER_SETTING_LANG", "fa").commit();
        ProxyListActivity a = open();
        assertEquals(Constants.locationTranslation.get("germany"), text(row(a, 0), R.id.location_value));
        assertEquals("کمی پیش", text(row(a, 0), R.id.updated_value));
        // A location missing from locationTranslation keeps its stored name.
        assertEquals("atlantis", text(row(a, 6), R.id.location_value)); // no translation
        assertEquals("8 ساعت پیش", text(row(a, 6), R.id.updated_value));
    }

    @Test
    public void emptyResultToastsTryAgainLater() throws Exception {
        // The file is shared with the other tests, so its bytes are kept here and written back in
        // finally even when an assertion fails.
        byte[] kept = Files.readAllBytes(documents);
        Files.write(documents, "[]".getBytes(StandardCharsets.UTF_8));
        try {
            // The queued backup response carries an empty list as well, so neither source yields a
            // proxy.
            gist.enqueue(new MockResponse().setBody("{\"payload\": \"W10=\"}")); // "[]"
            ProxyListActivity a = open();
            // No toast appears at open: the screen waits for the backup source first.
            assertNull(ShadowToast.getLatestToast());
            idle(10_000); // the backup source is asked when nothing came in 10 s
            // The backup answer arrives off the main thread, so this polls real time, up to 100 ×
            // 50 ms = 5 s, idling the looper each round until the toast is posted.
            for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
                Thread.sleep(50);
                idle();
            }
            // Exactly one request means the backup source was asked once and not again.
            assertEquals(1, gist.getRequestCount());
            assertEquals(a.getString(R.string.try_again_later), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, a.findViewById(R.id.progress_bar).getVisibility());
        } finally {
            Files.write(documents, kept);
        }
    }

    /**
     * Online, a refresh stops the spinner and sends the cards back to loading. Offline, it stops
     * the spinner, shows network_issue and leaves the pings in place.
     */
    @Test
    public void swipeRefreshReloadsOnlineAndStopsOffline() throws Exception {
        ProxyListActivity a = open();
        SwipeRefreshLayout layout = a.findViewById(R.id.swipe_refresh_layout);
        // Waiting the full delay first makes a reload visible as a return to the loading state.
        idle(DELAY);
        pullToRefresh(a);
        assertFalse(layout.isRefreshing());
        assertLoading(row(a, 0)); // reloaded
        idle(DELAY);

        // With no active network the screen treats the device as offline.
        offline();
        pullToRefresh(a);
        assertFalse(layout.isRefreshing());
        assertEquals(a.getString(R.string.network_issue), ShadowToast.getTextOfLatestToast());
        assertPing("91", true, row(a, 0)); // not reloaded
    }

    /**
     * The interstitial comes on the second and fifth press here, counted across clicks and long
     * clicks alike. On those presses the start waits until idle lets the ad close.
     */
    @Test
    public void connectOpensTelegramOrChooserWithInterstitialOnItsTurn() {
        ProxyListActivity a = open();
        ShadowActivity screen = shadowOf(a);
        View connect = row(a, 0).findViewById(R.id.connect_btn);

        connect.performClick(); // no Telegram app: chooser
        assertEquals(url, chosen(screen, Intent.ACTION_VIEW).getDataString());

        // Installed packages are seen through the package-manager shadow. Once
        // org.telegram.messenger is also present it is the one opened, as the assertion after the
        // third click shows.
        install("org.thunderdog.challegram");
        connect.performClick(); // the ad's turn: Telegram opens when the interstitial closes
        assertNull(screen.getNextStartedActivity());
        idle();
        Intent telegram = screen.getNextStartedActivity();
        assertEquals("org.thunderdog.challegram", telegram.getPackage());
        assertEquals(url, telegram.getDataString());

        install("org.telegram.messenger");
        connect.performClick();
        assertEquals("org.telegram.messenger", screen.getNextStartedActivity().getPackage());

        // A long press goes to the chooser even with Telegram installed.
        assertTrue(connect.performLongClick()); // long press: chooser
        assertEquals(url, chosen(screen, Intent.ACTION_VIEW).getDataString());
        assertTrue(connect.performLongClick()); // the ad's turn again
        assertNull(screen.getNextStartedActivity());
        idle();
        assertEquals(url, chosen(screen, Intent.ACTION_VIEW).getDataString());

        offline();
        // Offline, a click starts nothing at all.
        connect.performClick();
        assertNull(screen.getNextStartedActivity());
    }

    /**
     * The first click opens a send chooser whose text holds the proxy link and the store link
     * built from the package name. The second click waits for the interstitial.
     */
    @Test
    public void shareSendsProxyAndStoreLinkWithInterstitialOnItsTurn() {
        ProxyListActivity a = open();
        ShadowActivity screen = shadowOf(a);
        View share = row(a, 0).findViewById(R.id.share_btn);

        share.performClick();
        String message = chosen(screen, Intent.ACTION_SEND).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(message, message.contains(url));
        assertTrue(message, message.contains(
                "https://play.google.com/store/apps/details?id=" + a.getPackageName()));

        share.performClick(); // the ad's turn: the chooser comes when the interstitial closes
        assertNull(screen.getNextStartedActivity());
        idle();
        // chosen asserts the chooser and the SEND action itself, so its result is not needed here.
        chosen(screen, Intent.ACTION_SEND);
    }

    @Test
    public void likeTogglesFavouriteAndKeepsItsLikeAfterReload() throws Exception {
        ProxyListActivity a = open();
        assertLike("312", R.drawable.like_unfill_img, row(a, 0));
        // A like adds one to 312 and fills the icon. The favourites table then holds exactly the
        // germany document's id.
        row(a, 0).findViewById(R.id.like_btn).performClick();
        assertLike("313", R.drawable.like_fill_img, row(a, 0));
        assertEquals(id, favourites());
        idle(DELAY); // the cards are bound again when the pings show
        assertLike("313", R.drawable.like_fill_img, row(a, 0));

        // The count and filled icon survive a reload of the documents.
        pullToRefresh(a);
        assertLike("313", R.drawable.like_fill_img, row(a, 0));

        row(a, 0).findViewById(R.id.like_btn).performClick();
        assertLike("312", R.drawable.like_unfill_img, row(a, 0));
        // group_concat over an empty table returns one row holding NULL, so favourites() yields
        // null once the like is removed.
        assertNull(favourites());
    }

    /**
     * Counts are taken before the activity exists, so the final checks pass only if destroying it
     * removes every listener the screen added.
     */
    @Test
    public void recreatedViewKeepsTheListAndAClosedListLeavesNoListeners() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int adListeners = listeners(AdService.NativeAdProvider.getInstance(), "listenerSubscribeList");
        int listListeners = listeners(DataDirector.getInstance(context), "listeners");
        prefs().edit().putBoolean("USER_WAS_TRAINED_PROXIES", true).commit();
        ActivityController<ProxyListActivity> controller = Robolectric
                .buildActivity(ProxyListActivity.class, ProxyListActivity.newIntent(context)).setup();
        idle(100);
        ProxyListActivity a = controller.get();
        FragmentManager fragments = a.getSupportFragmentManager();
        Fragment list = fragments.findFragmentById(R.id.fragment_container);
        // Detaching then attaching tears down and recreates the fragment's view while the fragment
        // itself stays. The list must still be filled afterwards.
        fragments.beginTransaction().detach(list).commitNow();
        fragments.beginTransaction().attach(list).commitNow();
        idle(100);
        assertEquals("germany", text(row(a, 0), R.id.location_value));

        controller.pause().stop().destroy();
        assertEquals(adListeners, listeners(AdService.NativeAdProvider.getInstance(), "listenerSubscribeList"));
        assertEquals(listListeners, listeners(DataDirector.getInstance(context), "listeners"));
    }

    /**
     * Reads a private List field by name through reflection and returns its size. getDeclaredField
     * looks only at the runtime class, so a field declared on a superclass would throw
     * NoSuchFieldException.
     */
    private static int listeners(Object owner, String field) throws Exception {
        Field list = owner.getClass().getDeclaredField(field);
        list.setAccessible(true);
        return ((List<?>) list.get(owner)).size();
    }

    /**
     * A ping press sends the card back to loading for the same DELAY as the first load.
     */
    @Test
    public void pingShowsLoadingThenNewPing() {
        ProxyListActivity a = open();
        idle(DELAY);
        View germany = row(a, 0);
        assertPing("91", true, germany);
        germany.findViewById(R.id.ping_btn).performClick();
        assertLoading(germany);
        idle(DELAY - 500);
        assertLoading(germany);
        idle(500);
        // 91 + 7 = 98: the configured increase applies because 91 is above 50 ms.
        assertPing("98", true, germany);
    }

    /**
     * The tutorial steps through connect, share, like, ping and connect again. The trained flag
     * must stay absent until the last tap.
     */
    @Test
    public void tutorialOnFirstVisitFinishesAndIsNotShownAgain() {
        ProxyListActivity a = open(false);
        for (int target : new int[]{R.id.connect_btn, R.id.share_btn, R.id.like_btn, R.id.ping_btn,
                R.id.connect_btn}) {
            assertFalse(prefs().contains("USER_WAS_TRAINED_PROXIES"));
            View view = row(a, 0).findViewById(target);
            // Each tap lands at the centre of the real button in screen coordinates, where the
            // overlay places its target.
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            float x = at[0] + view.getWidth() / 2f;
            float y = at[1] + view.getHeight() / 2f;
            View tapTarget = tapTarget(a);
            // A down and an up at the same point make one tap on the overlay.
            tapTarget.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            tapTarget.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        }
        assertNull(tapTarget(a));
        assertTrue(prefs().getBoolean("USER_WAS_TRAINED_PROXIES", false));
        assertEquals(a.getString(R.string.help_congrates_toast, a.getString(R.string.app_name)),
                ShadowToast.getTextOfLatestToast());

        // A second visit without help flags shows no overlay, because the trained flag is now
        // true.
        assertNull(tapTarget(open(false)));
    }

    /**
     * With the help flags the tutorial starts even for an untrained user. Back cancels it, and
     * only the first cancel stores USER_DISMISSED_HELP and shows the help dialog.
     */
    @Test
    public void tutorialFromHelpOffersHelpDialogOnFirstCancelOnly() {
        ProxyListActivity a = open(true);
        assertNotNull(tapTarget(a));
        back(a);
        assertNull(tapTarget(a));
        assertTrue(prefs().getBoolean("USER_DISMISSED_HELP", false));
        assertTrue(a.getSupportFragmentManager().findFragmentByTag(HELP_TAG) instanceof UseHelpDialogFragment);
        // The positive button closes the dialog, and idle lets the fragment removal run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag(HELP_TAG));

        // Help once dismissed stops the automatic tutorial, though the user was never trained.
        assertNull(tapTarget(open(false)));

        // This time the cancel shows no dialog, since USER_DISMISSED_HELP is already set. It still
        // does not mark the user as trained.
        a = open(true);
        assertNotNull(tapTarget(a));
        back(a);
        assertNull(tapTarget(a));
        assertNull(a.getSupportFragmentManager().findFragmentByTag(HELP_TAG));
        assertFalse(prefs().contains("USER_WAS_TRAINED_PROXIES"));
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The list for a user who was trained already, so that no tutorial covers it. */
    private static ProxyListActivity open() {
        prefs().edit().putBoolean("USER_WAS_TRAINED_PROXIES", true).commit();
        return open(false);
    }

    /** The list as the entrance opens it, with the help flags when help was asked for. */
    private static ProxyListActivity open(boolean help) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = help ? ProxyListActivity.newIntent(context, true, true)
                : ProxyListActivity.newIntent(context);
        // setup drives the activity through creation to resumed, and the 100 ms idle lets the
        // first load and binding happen.
        ProxyListActivity a = Robolectric.buildActivity(ProxyListActivity.class, intent).setup().get();
        idle(100);
        return a;
    }

    private static View row(Activity a, int position) {
        RecyclerView list = a.findViewById(R.id.proxy_recycler_view);
        // RecyclerView binds holders only near the visible range, so scrolling first keeps
        // findViewHolderForAdapterPosition from returning null.
        list.scrollToPosition(position);
        idle(10);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int resId(android.graphics.drawable.Drawable drawable) {
        // The shadow records the resource id a drawable was inflated from. Drawables built in code
        // have none, which is why assertPing compares the gradients with assertSame instead.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static void assertLoading(View card) {
        assertEquals(View.VISIBLE, card.findViewById(R.id.ping_loading_text).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.ping_value).getVisibility());
        assertEquals(R.drawable.card_defualt_gradient,
                resId(card.findViewById(R.id.card_base_container).getBackground()));
    }

    private static void assertPing(String ping, boolean online, View card) {
        assertEquals(View.GONE, card.findViewById(R.id.ping_loading_text).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.ping_value).getVisibility());
        assertEquals(ping, text(card, R.id.ping_value));
        assertSame(online ? Constants.DesignConfig.onlineGradient : Constants.DesignConfig.offlineGradient,
                card.findViewById(R.id.card_base_container).getBackground());
    }

    private static void assertLike(String likes, int icon, View card) {
        assertEquals(likes, text(card, R.id.like_num));
        assertEquals(icon, resId(card.findViewById(R.id.like_btn).getBackground()));
    }

    /** The intent in the chooser that was started last. */
    private static Intent chosen(ShadowActivity screen, String action) {
        // getNextStartedActivity consumes the intent it returns, so each call checks a new start,
        // and null means nothing was started.
        Intent chooser = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, inner.getAction());
        return inner;
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The ids in the favourites table, comma-separated. */
    private static String favourites() {
        String path = RuntimeEnvironment.getApplication().getDatabasePath("crimeBase.db").getPath();
        // A separate read-only connection sees what the app committed to the same file.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT group_concat(_id) FROM favoriteProxies", null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** What the layout does at the end of a pull (its spinner animation does not run here). */
    private static void pullToRefresh(Activity a) throws Exception {
        SwipeRefreshLayout layout = a.findViewById(R.id.swipe_refresh_layout);
        // The refresh listener is private in SwipeRefreshLayout, so reflection reaches it.
        // setRefreshing(true) comes first so that a false isRefreshing afterwards shows the screen
        // turned the spinner off.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        idle(10);
    }

    /** The tutorial's current target, which TapTargetView adds on top of the decor view. */
    private static View tapTarget(Activity a) {
        // The 1 s idle lets the overlay's show or dismiss run before it is looked for.
        idle(1000);
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        // Only the last child is checked, so any view added above the overlay would make this
        // return null.
        View last = decor.getChildAt(decor.getChildCount() - 1);
        return last instanceof TapTargetView ? last : null;
    }

    private static void back(Activity a) {
        // Down then up make one full Back press, handled by the activity and the overlay through
        // dispatchKeyEvent.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
