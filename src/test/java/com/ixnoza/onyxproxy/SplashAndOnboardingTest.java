/*
 * Robolectric tests of the first screens: the splash activity's language dialog, the push extras
 * it handles at launch, the three-page onboarding pager, and relative time strings in each
 * language. The tests share default SharedPreferences, where USER_SETTING_LANG holds the chosen
 * language and lka8 is set by Get started. The splash shows the dialog only while no language is
 * stored. It then opens OnBoardActivity when lka8 is absent and EntranceActivity when it is set.
 * Topic subscriptions are checked through FirebaseMessaging.
 */
package com.ixnoza.onyxproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixnoza.onyxproxy.Helpers.LocaleHelper;
import com.ixnoza.onyxproxy.Helpers.LocaleHelper.Language;
import com.ixnoza.onyxproxy.Helpers.Utils;
import com.ixnoza.onyxproxy.Views.EntranceActivity;
import com.ixnoza.onyxproxy.Views.OnBoardActivity;
import com.ixnoza.onyxproxy.Views.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SplashAndOnboardingTest extends AppTestBase {

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static boolean subscribed(String topic) {
        return FirebaseMessaging.getInstance().getSubscribedTopics().contains(topic);
    }

    /**
     * Finds the dialog by its fragment tag and asserts that it is showing and ignores outside
     * touches before returning it.
     */
    private static AlertDialog languageDialog(SplashScreenActivity splash) {
        DialogFragment fragment = (DialogFragment) splash.getSupportFragmentManager()
                .findFragmentByTag("SET_LANGUAGE_DIALOG");
        assertNotNull("language dialog shown on first launch", fragment);
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        assertFalse("outside touch must not close it", shadowOf(dialog).isCancelableOnTouchOutside());
        return dialog;
    }

    @Test
    public void firstLaunchChoosingPersianSavesSubscribesAppliesAndOpensOnboarding() {
        idle();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idle();
        AlertDialog dialog = languageDialog(splash);
        assertNull("nothing starts before a choice", shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // Item 2 is the Persian entry, as the stored "fa" below shows.
        shadowOf(dialog).clickOnItem(2);
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("fa", prefs().getString("USER_SETTING_LANG", null));
        assertTrue(subscribed("lang_fa"));
        // The locale change already applies to the splash's own resources, so the next string
        // comes back in Persian.
        assertEquals("fa", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("بعدی", splash.getString(R.string.next));
        // lka8 is unset, so the next screen is onboarding. The null check after it means only one
        // activity was started.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(OnBoardActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backOnLanguageDialogPicksSystemAndOpensEntranceOnceOnboarded() {
        idle();
        // Marks onboarding as done, so the splash must go to the entrance.
        prefs().edit().putBoolean("lka8", true).commit();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idle();
        AlertDialog dialog = languageDialog(splash);

        // A full Back press: key down then key up.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back counts as a choice of "sys" rather than a cancel: it is stored and the splash moves
        // on.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();

        assertEquals("sys", prefs().getString("USER_SETTING_LANG", null));
        // The test device language is English, so the system choice resolves to lang_en.
        assertTrue("system resolves to the device language", subscribed("lang_en"));
        assertEquals("en", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(EntranceActivity.class.getName(), next.getComponent().getClassName());
        assertNull("one Back press opens one screen", shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void pushMessageExtrasSubscribeTopicAndOpenLinkInsteadOfNextScreen() {
        idle();
        // A stored language skips the dialog, so the push extras are handled right away.
        prefs().edit().putString("USER_SETTING_LANG", "en").commit();
        String link = "https://t.me/proxy?server=localhost&port=443&secret=00";
        Intent withLink = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
                .putExtra("REMOTE_DATA_LINK", link)
                .putExtra("REMOTE_DATA_TOPIC", "news_a");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, withLink).setup().get();
        idle();
        assertNull("no language dialog once one is stored",
                splash.getSupportFragmentManager().findFragmentByTag("SET_LANGUAGE_DIALOG"));
        assertTrue(subscribed("news_a"));
        // With a link, the splash opens it with ACTION_VIEW and finishes without starting the next
        // screen.
        Intent opened = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(link), opened.getData());
        assertNull("the link replaces the next screen", shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());

        // With only a topic it subscribes and then moves on as usual. lka8 is unset, so that means
        // onboarding.
        Intent topicOnly = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class)
                .putExtra("REMOTE_DATA_TOPIC", "news_b");
        splash = Robolectric.buildActivity(SplashScreenActivity.class, topicOnly).setup().get();
        idle();
        assertTrue(subscribed("news_b"));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(OnBoardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void onboardingPagesMoveWithNextAndSkipAndGetStartedFinishesOnboarding() {
        idle();
        OnBoardActivity activity = Robolectric.buildActivity(OnBoardActivity.class).setup().get();
        idle();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        TabLayout tabs = activity.findViewById(R.id.tab_indicator);
        View nextButton = activity.findViewById(R.id.next_button);
        View skipButton = activity.findViewById(R.id.skip_button);
        View getStarted = activity.findViewById(R.id.get_started_button);
        // Three pages with one indicator tab each. Get started is hidden until the last page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, tabs.getTabCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, getStarted.getVisibility());

        skipButton.performClick();
        idle();
        assertEquals("Skip jumps to the last page", 2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, getStarted.getVisibility());
        assertEquals(View.INVISIBLE, nextButton.getVisibility());
        assertEquals(View.INVISIBLE, skipButton.getVisibility());
        // Skip only moves the pager, so lka8 stays unset.
        assertFalse("Skip does not finish onboarding", prefs().contains("lka8"));

        // Button visibility follows the current page, not the button pressed, so moving the pager
        // directly restores Next and Skip.
        pager.setCurrentItem(0); // swipe back to the start
        idle();
        assertEquals(View.INVISIBLE, getStarted.getVisibility());
        assertEquals(View.VISIBLE, nextButton.getVisibility());
        assertEquals(View.VISIBLE, skipButton.getVisibility());

        nextButton.performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, getStarted.getVisibility());
        List<String> titles = new ArrayList<>();
        // Only pages the ViewPager keeps attached are children. On page 1, with the default
        // offscreen limit of 1, that is all three, and the titles are read in that order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            titles.add(((TextView) pager.getChildAt(i).findViewById(R.id.intro_title)).getText().toString());
        }
        assertEquals(Arrays.asList("Fast", "Secure", "Free"), titles);

        nextButton.performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, getStarted.getVisibility());
        assertEquals(View.INVISIBLE, nextButton.getVisibility());
        // performClick still works on the invisible Next button, and the pager must not move past
        // page 2.
        nextButton.performClick();
        idle();
        assertEquals("Next stops at the last page", 2, pager.getCurrentItem());
        assertNull(shadowOf(activity).getNextStartedActivity());

        getStarted.performClick();
        idle();
        // Get started is the one action that sets lka8, and it then opens the entrance.
        assertTrue(prefs().getBoolean("lka8", false));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EntranceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void relativeTimesFollowTheChosenLanguage() {
        idle();
        Context app = RuntimeEnvironment.getApplication();
        // The "sys" expectations below rely on the default locale being English at the start.
        assertEquals("en", Locale.getDefault().getLanguage());
        assertEquals("3 ساعت پیش", LocaleHelper.LocalizeRelativeTimeSpan("3 hours ago", Language.fa));
        assertEquals("1 ساعت پیش", LocaleHelper.LocalizeRelativeTimeSpan("1 hour ago", Language.fa));
        assertEquals("5 دقیقه پیش", LocaleHelper.LocalizeRelativeTimeSpan("5 minutes ago", Language.fa));
        assertEquals("3 hours ago", LocaleHelper.LocalizeRelativeTimeSpan("3 hours ago", Language.en));
        assertEquals("3 hours ago", LocaleHelper.LocalizeRelativeTimeSpan("3 hours ago", Language.sys));
        // Persian wording is produced only for fa. The en, sys and NONE choices return the English
        // text unchanged.
        assertEquals("3 hours ago", LocaleHelper.LocalizeRelativeTimeSpan("3 hours ago", Language.NONE));

        long now = System.currentTimeMillis();
        Date tenMinutesAgo = new Date(now - 10 * 60 * 1000L);
        // Three hours and one minute back, so the span is past three hours and reads as 3.
        Date threeHoursAgo = new Date(now - 3 * 60 * 60 * 1000L - 60 * 1000L);
        prefs().edit().putString("USER_SETTING_LANG", "fa").commit();
        assertEquals("کمی پیش", Utils.convertToAgoTime(app, tenMinutesAgo));
        assertEquals("3 ساعت پیش", Utils.convertToAgoTime(app, threeHoursAgo));
        prefs().edit().putString("USER_SETTING_LANG", "en").commit();
        assertEquals("Just now", Utils.convertToAgoTime(app, tenMinutesAgo));
        // Ten minutes ago and a date an hour in the future both read as "Just now" in English.
        assertEquals("Just now", Utils.convertToAgoTime(app, new Date(now + 60 * 60 * 1000L)));
        assertEquals("3 hours ago", Utils.convertToAgoTime(app, threeHoursAgo));

        Locale device = Locale.getDefault();
        try {
            // Under a Persian default locale, Persian spans come back in English when en is asked
            // for, in singular and plural. Persian input stays as it is for fa.
            Locale.setDefault(new Locale("fa"));
            assertEquals("3 ساعت پیش", LocaleHelper.LocalizeRelativeTimeSpan("3 ساعت پیش", Language.fa));
            assertEquals("1 hour ago", LocaleHelper.LocalizeRelativeTimeSpan("1 ساعت پیش", Language.en));
            assertEquals("3 hours ago", LocaleHelper.LocalizeRelativeTimeSpan("3 ساعت پیش", Language.en));
            prefs().edit().putString("USER_SETTING_LANG", "sys").commit();
            assertEquals("system follows a Persian device", "کمی پیش", Utils.convertToAgoTime(app, tenMinutesAgo));
        } finally {
            // The default locale is JVM-wide, so it is put back in finally for the tests that
            // follow.
            Locale.setDefault(device);
        }
    }
}
