/*
 * Drives the app through its first four screens under Robolectric, with the paused main looper
 * advanced only by idle(). startStandIns serves the proxy file through GistServer and hands its
 * URL and path to AppTestBase before the test starts any activity. start() answers the language
 * dialog, skips onboarding, taps Start and then reads the proxy list. follow() turns each intent
 * an activity started into the next activity. If an expected screen is never started, the walk
 * stops early without failing.
 */
package com.ixnoza.onyxproxy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnoza.onyxproxy.Views.EntranceActivity;
import com.ixnoza.onyxproxy.Views.OnBoardActivity;
import com.ixnoza.onyxproxy.Views.ProxyListActivity;
import com.ixnoza.onyxproxy.Views.SplashScreenActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import stubs.gist.GistServer;

/**
 * Starts the app on this machine: the Realm stand-in reads stubs/data/proxies.json and the gist
 * stand-in serves the same file on loopback. Robolectric hosts the app (mApplication starts first),
 * then the launcher activity opens and each screen's content is printed. Run it with
 * {@code mvn -B -q test -Dtest=StartApp}. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {
    /**
     * Set in startStandIns and read again in stopStandIns, so it lives for the whole class run.
     */
    private static GistServer gistServer;

    @BeforeClass
    public static void startStandIns() throws Exception {
        // A relative path resolves against the working directory, so the run must start where the
        // stubs folder sits.
        Path documents = Paths.get("stubs/data/proxies.json").toAbsolutePath();
        gistServer = GistServer.start(0, documents);
        AppTestBase.pointSettingsAt(gistServer.getUrl(), documents);
        say("Realm documents: " + documents);
        say("Gist endpoint:   " + gistServer.getUrl());
    }

    @AfterClass
    public static void stopStandIns() {
        gistServer.stop();
    }

    @Test
    public void start() {
        // setup() takes the activity to resumed. Work it posts runs only when idle() drives the
        // looper.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idle(0);
        // The tag must match the one the splash screen uses. A missing fragment gives null and
        // fails at the getDialog call below.
        DialogFragment fragment = (DialogFragment) ((SplashScreenActivity) splash)
                .getSupportFragmentManager().findFragmentByTag("SET_LANGUAGE_DIALOG");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        ListView choices = dialog.getListView();
        say("");
        say("== First screen (SplashScreenActivity): " + shadowOf(dialog).getTitle());
        for (int i = 0; i < choices.getCount(); i++) {
            // getCheckedItemPosition marks one row with (*), or none when nothing is checked yet.
            say("   " + (choices.getCheckedItemPosition() == i ? "(*) " : "( ) ") + choices.getItemAtPosition(i));
        }
        say("   [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]");
        say("Choose a language and press the button; onboarding follows. Choosing English here.");
        // Index 1 is taken to be English. If the choices are reordered, another language is picked
        // silently.
        choices.setItemChecked(1, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks the click posted, so any startActivity has happened before follow reads
        // the started intents.
        idle(0);

        Activity onBoard = follow(splash, OnBoardActivity.class);
        if (onBoard == null) return;
        say("");
        say("== Onboarding (OnBoardActivity), page 1 of 3: " + text(onBoard, R.id.intro_title));
        say("   " + text(onBoard, R.id.intro_description));
        say("   [" + text(onBoard, R.id.skip_button) + "]  [" + text(onBoard, R.id.next_button) + "]");
        say("Next/Skip move the pages; Get started on the last page opens the entrance. Skipping.");
        onBoard.findViewById(R.id.skip_button).performClick();
        idle(0);
        // performClick calls the listener whether or not the button is visible, so this works once
        // the skip has been handled.
        onBoard.findViewById(R.id.get_started_button).performClick();
        idle(0);

        Activity entrance = follow(onBoard, EntranceActivity.class);
        if (entrance == null) return;
        say("");
        say("== Entrance (EntranceActivity): " + text(entrance, R.id.tap_to_start));
        say("Tap Start to open the proxy list. Tapping it.");
        entrance.findViewById(R.id.start_button).performClick();
        idle(0);

        Activity list = follow(entrance, ProxyListActivity.class);
        if (list == null) return;
        // Moves the clock 100 ms past the ping delay, so tasks scheduled at exactly that delay
        // have run before the rows are read.
        idle(Constants.AppConfig.CONF_MILLIS_BEFORE_SHOW_PING_TIMES + 100);
        RecyclerView rows = list.findViewById(R.id.proxy_recycler_view);
        // The count covers every adapter item, ad slots included; a missing adapter counts as 0.
        int count = rows.getAdapter() == null ? 0 : rows.getAdapter().getItemCount();
        say("");
        say("== Proxy list (ProxyListActivity): " + count + " items (proxies and ad slots); the first on screen:");
        // getChildCount counts only rows laid out, so at most five of those are printed, not five
        // adapter items.
        for (int i = 0; i < Math.min(5, rows.getChildCount()); i++) {
            View row = rows.getChildAt(i);
            TextView location = row.findViewById(R.id.location_value);
            // A row without a location field is treated as an ad slot.
            if (location == null) {
                say("   " + (i + 1) + ". (ad slot)");
                continue;
            }
            say("   " + (i + 1) + ". " + location.getText()
                    + " | ping " + text(row, R.id.ping_value) + " " + text(row, R.id.ping_unit)
                    + " | " + text(row, R.id.updated_value)
                    + " | likes " + text(row, R.id.like_num));
        }
        say("Connect, share, like and ping are the buttons on each card.");
    }

    /**
     * Each getNextStartedActivity call removes one intent from the shadow's queue. Non-matching
     * intents are dropped for good, so with [X, OnBoard] queued, X is lost and OnBoard is built.
     */
    private static Activity follow(Activity from, Class<? extends Activity> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // An intent without a component compares as null and is skipped like any other mismatch.
        while (next != null && !expected.getName().equals(next.getComponent() == null
                ? null : next.getComponent().getClassName())) {
            next = shadowOf(from).getNextStartedActivity();
        }
        if (next == null) {
            say("(" + expected.getSimpleName() + " was not started; stopping here)");
            return null;
        }
        // Building from the started intent passes its extras on to the new activity.
        Activity activity = Robolectric.buildActivity(expected, next).setup().get();
        idle(0);
        return activity;
    }

    private static String text(Activity activity, int id) {
        // Searching the decor view finds ids anywhere in the window.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        View view = root.findViewById(id);
        // A missing id or a view that is not a TextView gives "" instead of throwing, so the
        // printed lines keep their shape.
        return view instanceof TextView ? String.valueOf(((TextView) view).getText()) : "";
    }

    private static void idle(long millis) {
        // In paused mode this moves the main looper clock forward by millis and runs every task
        // due by then; 0 runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    private static void say(String line) {
        System.out.println(line);
    }
}
