/*
 * Drives EntranceActivity through Robolectric and checks its effects in the default
 * SharedPreferences, started intents, dialogs found by tag, toasts and AppConfig. It covers open
 * counting, and the start button with its interstitial and network checks. It also covers the
 * update and rate prompts, dialogs surviving recreation, sharing, the tap-target tutorial,
 * rewarded ads and switching language. Each test begins once the app's fetched config is applied
 * and with the tutorial marked done. Helpers open the activity, click views, press dialog buttons
 * and take the next started intent.
 */
package com.ixnoza.onyxproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.ixnoza.onyxproxy.Helpers.Utils;
import com.ixnoza.onyxproxy.Services.AdService;
import com.ixnoza.onyxproxy.Views.EntranceActivity;
import com.ixnoza.onyxproxy.Views.Fragments.EntranceFragment;
import com.ixnoza.onyxproxy.Views.ProxyListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class EntranceTest extends AppTestBase {
    /**
     * The store page for this app's package; the update, rate and share tests all expect this
     * link.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.ixnoza.onyxproxy";
    private static final long DAY = TimeUnit.DAYS.toMillis(1);
    private Application app;

    /** Waits for the fetched config's AsyncTask to set AppConfig, so it can't undo a test's values. */
    @Before
    public void configAppliedAndUserTrained() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Up to 250 rounds of about 20 ms; a non-null native ID is the sign that the fetched
        // config reached AppConfig.
        for (int i = 0; i < 250 && Constants.AppConfig.CONF_NATIVE_AD_ID == null; i++) {
            idle();
            Thread.sleep(20);
        }
        assertNotNull(Constants.AppConfig.CONF_NATIVE_AD_ID);
        CountDownLatch configTaskDone = new CountDownLatch(1);
        // The static AsyncTask.execute uses the serial executor, so this runnable runs only after
        // the config task queued before it, and the latch then shows that task finished.
        AsyncTask.execute(configTaskDone::countDown);
        assertTrue(configTaskDone.await(5, TimeUnit.SECONDS));
        // Marking the tutorial done keeps its tap targets from appearing on open; tests that need
        // the tutorial clear this flag.
        prefs().edit().putBoolean("USER_WAS_TRAINED_ENTRANCE", true).commit();
    }

    @After
    public void unsetConfig() {
        // Cleared so that the next test's wait sees the config applied by its own start.
        Constants.AppConfig.CONF_NATIVE_AD_ID = null;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private EntranceActivity open() {
        // setup() takes the activity through create, start and resume, so the fragment and any
        // dialog shown on open exist on return.
        return Robolectric.buildActivity(EntranceActivity.class).setup().get();
    }

    private static void click(EntranceActivity activity, int id) {
        // idle runs the work the click queued on the main looper before the caller checks the
        // result.
        activity.findViewById(id).performClick();
        idle();
    }

    private static DialogFragment dialog(EntranceActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void press(DialogFragment fragment, int button) {
        // The button is looked up in the shown dialog; button1 is the positive button and button2
        // the negative one.
        fragment.getDialog().findViewById(button).performClick();
        idle();
    }

    private static Intent nextStarted(EntranceActivity activity) {
        // Each call takes the next started intent off Robolectric's queue, so a second call
        // returns a later intent or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static boolean isList(Intent intent) {
        return ProxyListActivity.class.getName().equals(intent.getComponent().getClassName());
    }

    private static void assertStorePage(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(STORE, intent.getDataString());
    }

    @Test
    public void entranceCountsOpensAndStartOpensList() {
        EntranceActivity first = open();
        // After the first open plkkifd is 1 and fdkj is written; the stored fdkj is then set three
        // days back.
        assertEquals(1, prefs().getInt("plkkifd", 0));
        assertTrue(prefs().contains("fdkj"));
        long firstOpen = System.currentTimeMillis() - 3 * DAY;
        prefs().edit().putLong("fdkj", firstOpen).commit();
        open();
        assertEquals(2, prefs().getInt("plkkifd", 0));
        // The second open raises plkkifd but keeps fdkj, and FIRST_OPEN_DATE is loaded from the
        // stored value.
        assertEquals(firstOpen, prefs().getLong("fdkj", 0));
        assertEquals(firstOpen, Constants.AppConfig.FIRST_OPEN_DATE.getTime());

        // Not the ad's turn (counter -1): the list opens at once.
        click(first, R.id.start_button);
        assertTrue(isList(nextStarted(first)));
        // dksi234 moves from its default of -1 to 0 after the first start.
        assertEquals(0, prefs().getInt("dksi234", -1));

        // The ad's turn with an entrance ad loaded: the list opens once the ad is dismissed.
        Constants.AppConfig.CONF_INTERSTITIAL_AD_ID_ENTRANCE_ID = "entrance-unit";
        AdService.InterstitialAdProvider.getInstance(app).reloadEntranceInterstitialAd();
        idle();
        // There is no idle after this click, so the test can see that the list has not opened
        // while the ad is up.
        first.findViewById(R.id.start_button).performClick();
        assertNull(nextStarted(first));
        assertEquals(1, prefs().getInt("dksi234", -1));
        idle();
        assertTrue(isList(nextStarted(first)));

        // With no active network, the start button only shows the network_issue toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(first, R.id.start_button);
        assertNull(nextStarted(first));
        assertEquals(app.getString(R.string.network_issue), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updatePromptShowsOnlyForANewerVersion() {
        // Parts compare as numbers, so 1.10 is newer than 1.9, and 1.2 equals 1.2.0.
        assertEquals(1, Utils.compareAppSemanticVersions("1.10", "1.9"));
        assertEquals(0, Utils.compareAppSemanticVersions("1.2", "1.2.0"));

        Constants.AppConfig.CONF_APP_LATEST_VERSION = "2.2.1.0";
        assertNull(dialog(open(), "dialog_update_app"));

        Constants.AppConfig.CONF_APP_LATEST_VERSION = "2.10";
        EntranceActivity activity = open();
        press(dialog(activity, "dialog_update_app"), android.R.id.button1);
        assertStorePage(nextStarted(activity));

        // The earlier positive press does not stop the prompt: it appears again on the next open,
        // and the negative button just closes it.
        activity = open();
        press(dialog(activity, "dialog_update_app"), android.R.id.button2);
        assertNull(nextStarted(activity));
        assertNull(dialog(activity, "dialog_update_app"));
    }

    @Test
    public void rateUsFromButtonAndFromBack() {
        // Set before open so that the rate dialog's native ad placeholder can load an ad for this
        // unit.
        Constants.AppConfig.CONF_NATIVE_AD_ID = "native-unit";
        EntranceActivity activity = open();
        click(activity, R.id.rate_us_button);
        DialogFragment rate = dialog(activity, "RATE_US_TAG_ON_ENTRANCE_FRAGMENT");
        View ad = rate.getDialog().findViewById(R.id.native_ad_placeholder);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The expected headline, Ad native-unit #1, shows the ad was built from CONF_NATIVE_AD_ID.
        assertEquals("Ad native-unit #1", ((TextView) ad.findViewById(R.id.ad_headline)).getText().toString());
        press(rate, android.R.id.button2);
        // Declining stores ldkd2 as the current time, and the entrance stays open.
        assertTrue(prefs().getLong("ldkd2", 0) > System.currentTimeMillis() - DAY);
        assertFalse(activity.isFinishing());
        assertNull(nextStarted(activity));

        // The 5th open: Back asks first, Rate opens the store, stores fd2 and finishes.
        prefs().edit().putInt("plkkifd", 4).commit();
        activity = open();
        // Back shows dialog_rate_us instead of finishing.
        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        press(dialog(activity, "dialog_rate_us"), android.R.id.button1);
        assertStorePage(nextStarted(activity));
        // Rating stores fd2 as true, opens the store page and then finishes the entrance.
        assertTrue(prefs().getBoolean("fd2", false));
        assertTrue(activity.isFinishing());
    }

    /** Opens the entrance with this stored state, presses Back: true if it asked to rate. */
    private boolean backAsksToRate(boolean rated, int opensBefore, long firstOpenAgo, long lastAskedAgo) {
        long now = System.currentTimeMillis();
        // Clearing prefs drops every stored counter; the trained flag is then put back so the
        // tutorial stays off.
        SharedPreferences.Editor editor = prefs().edit().clear()
                .putBoolean("USER_WAS_TRAINED_ENTRANCE", true)
                .putBoolean("fd2", rated).putInt("plkkifd", opensBefore)
                .putLong("fdkj", now - firstOpenAgo);
        // A negative lastAskedAgo leaves ldkd2 unset, as if the user was never asked.
        if (lastAskedAgo >= 0) editor.putLong("ldkd2", now - lastAskedAgo);
        editor.commit();
        // Opening adds one to plkkifd, so an opensBefore of 5 means the sixth open.
        EntranceActivity activity = open();
        activity.onBackPressed();
        idle();
        boolean asked = dialog(activity, "dialog_rate_us") != null;
        // Back either asks or finishes, never both.
        assertEquals(!asked, activity.isFinishing());
        // Asking writes ldkd2 again, with a time at or after now.
        if (asked) assertTrue(prefs().getLong("ldkd2", 0) >= now);
        return asked;
    }

    @Test
    public void backAsksToRateOnlyWhenThresholdsSaySo() {
        // Already rated: there is no prompt even on the fifth open, ten days after the first.
        assertFalse(backAsksToRate(true, 4, 10 * DAY, -1));
        // Ten opens ask even though the first open and the last ask are both now.
        assertTrue(backAsksToRate(false, 9, 0, 0));
        // Six opens, one day after the first open and never asked, give no prompt. Three days
        // after both the first open and the last ask give one. An ask one day ago blocks it.
        assertFalse(backAsksToRate(false, 5, DAY, -1));
        assertTrue(backAsksToRate(false, 5, 3 * DAY, 3 * DAY));
        assertFalse(backAsksToRate(false, 5, 3 * DAY, DAY));
        // Lowering the open threshold to 3 makes six opens ask, with the first open and the last
        // ask both now.
        Constants.AppConfig.CONF_OPEN_TIMES_THRESHOLD_TO_SHOW_RATE_DIALOG = 3;
        assertTrue(backAsksToRate(false, 5, 0, 0));
    }

    @Test
    public void languageAndRateUsDialogsComeBackAfterARecreation() {
        ActivityController<EntranceActivity> controller = Robolectric.buildActivity(EntranceActivity.class).setup();
        click(controller.get(), R.id.change_lang_button);
        click(controller.get(), R.id.rate_us_button);
        // recreate() builds a new activity instance that controller.get() returns, and both
        // dialogs must be restored by their tags.
        controller.recreate();
        idle();
        assertNotNull(dialog(controller.get(), "LANGUAGE_DIALOG_TAG_ON_ENTRANCE"));
        assertNotNull(dialog(controller.get(), "RATE_US_TAG_ON_ENTRANCE_FRAGMENT"));
    }

    @Test
    public void shareAppOpensChooserWithStoreLink() {
        EntranceActivity activity = open();
        click(activity, R.id.app_share_button);
        // The share button starts a chooser wrapping a plain-text ACTION_SEND whose text contains
        // the store link.
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(app.getString(R.string.share_app_intent_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(STORE));
    }

    /** The newest TapTargetView that the sequence added to the decor view, or null. */
    private static TapTargetView currentTarget(EntranceActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Scans from the last child, since the decor view adds new children at the end.
        for (int i = decor.getChildCount() - 1; i >= 0; i--)
            if (decor.getChildAt(i) instanceof TapTargetView) return (TapTargetView) decor.getChildAt(i);
        return null;
    }

    /** Clicks or cancels the current target through the listener the sequence gave it. */
    private static void tap(EntranceActivity activity, boolean cancel) throws Exception {
        TapTargetView view = currentTarget(activity);
        // The listener is private in TapTargetView, so it is read by reflection and called
        // directly instead of simulating a touch.
        Field field = TapTargetView.class.getDeclaredField("listener");
        field.setAccessible(true);
        TapTargetView.Listener listener = (TapTargetView.Listener) field.get(view);
        if (cancel) listener.onTargetCancel(view);
        else listener.onTargetClick(view);
        // Two simulated seconds let delayed work queued after the tap run before the next check.
        idle(2000);
    }

    private static Intent tapThrough(EntranceActivity activity) throws Exception {
        // Six clicks are expected to finish the tutorial; nothing is started before each click,
        // and the intent started after the sixth is returned.
        for (int i = 0; i < 6; i++) {
            assertNull(nextStarted(activity));
            tap(activity, false);
        }
        return nextStarted(activity);
    }

    @Test
    public void tutorialRunsOnFirstVisitAndFromHelp() throws Exception {
        // With prefs cleared, the tutorial starts by itself on open.
        prefs().edit().clear().commit();
        EntranceActivity activity = open();
        // Cancelling the first target sets USER_DISMISSED_HELP and shows the USE_HELP dialog.
        tap(activity, true);
        assertTrue(prefs().getBoolean("USER_DISMISSED_HELP", false));
        assertNotNull(dialog(activity, "USE_HELP_ON_ENTRANCE_FRAGMENT"));

        activity = open();
        // The stored dismissal keeps the tutorial from starting again by itself.
        assertNull(currentTarget(activity));
        click(activity, R.id.help_button);
        // Cancelling a tutorial started from help shows no dialog and leaves the trained flag
        // false.
        tap(activity, true);
        assertNull(dialog(activity, "USE_HELP_ON_ENTRANCE_FRAGMENT"));
        assertFalse(prefs().getBoolean("USER_WAS_TRAINED_ENTRANCE", false));

        click(activity, R.id.help_button);
        Intent list = tapThrough(activity);
        assertTrue(prefs().getBoolean("USER_WAS_TRAINED_ENTRANCE", false));
        assertTrue(isList(list));
        // From help, the list opens with EXTRA_HELP_PRESSED_NAME true; after a first visit the
        // extra is absent.
        assertTrue(list.getBooleanExtra(ProxyListActivity.EXTRA_HELP_PRESSED_NAME, false));

        prefs().edit().clear().commit();
        activity = open();
        list = tapThrough(activity);
        assertTrue(prefs().getBoolean("USER_WAS_TRAINED_ENTRANCE", false));
        assertFalse(list.hasExtra(ProxyListActivity.EXTRA_HELP_PRESSED_NAME));
        // Once the user is trained, a new open shows no target.
        assertNull(currentTarget(open()));
    }

    @Test
    public void rewardedAdCountsRewardsAndThanks() {
        // With a null unit, clicking hides the button and no reward is counted.
        Constants.AppConfig.CONF_REWARDED_AD_ID = null;
        EntranceActivity activity = open();
        click(activity, R.id.reward_ad_button);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.reward_ad_button).getVisibility());
        assertFalse(prefs().contains("ikdja4t"));

        Constants.AppConfig.CONF_REWARDED_AD_ID = "rewarded-unit";
        activity = open();
        View button = activity.findViewById(R.id.reward_ad_button);
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        // The button is hidden while the ad shows. idle lets the reward arrive, which counts 1 in
        // ikdja4t, shows the thanks toast and shows the button again.
        assertEquals(View.INVISIBLE, button.getVisibility());
        idle();
        assertEquals(1, prefs().getInt("ikdja4t", 0));
        assertEquals(app.getString(R.string.reward_ad_thanks), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, button.getVisibility());

        click(activity, R.id.reward_ad_button);
        // A second reward counts 2 and switches to the reward_ad_thanks_multi toast.
        assertEquals(2, prefs().getInt("ikdja4t", 0));
        assertEquals(app.getString(R.string.reward_ad_thanks_multi), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changeLanguageToPersianReplacesEntranceFragment() {
        EntranceActivity activity = open();
        Fragment before = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        click(activity, R.id.change_lang_button);
        DialogFragment picker = dialog(activity, "LANGUAGE_DIALOG_TAG_ON_ENTRANCE");
        ((android.app.AlertDialog) picker.getDialog()).getListView().setItemChecked(2, true);
        press(picker, android.R.id.button1);

        // The choice is stored under USER_SETTING_LANG and applied to the activity's
        // configuration.
        assertEquals("fa", prefs().getString("USER_SETTING_LANG", null));
        assertEquals("fa", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        Fragment after = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(after instanceof EntranceFragment);
        // A new EntranceFragment replaces the old one in fragment_container.
        assertFalse(before.isAdded());
        // The expected text comes from resources resolved for fa, so no translation is written
        // into the test.
        Configuration fa = new Configuration(app.getResources().getConfiguration());
        fa.setLocale(new Locale("fa"));
        assertEquals(app.createConfigurationContext(fa).getString(R.string.tap_to_start),
                ((TextView) after.getView().findViewById(R.id.tap_to_start)).getText().toString());
    }
}
