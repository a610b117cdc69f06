/*
 * Robolectric tests that hand PushNotificationService a Firebase messaging intent and check the
 * notification it posts, the picture it fetches and the topic it subscribes. deliver runs the
 * service until it stops itself and turns an uncaught exception on its threads into a failure.
 * message builds the intent, and the gist mock server serves the picture or a 404.
 */
package com.ixnoza.onyxproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ixnoza.onyxproxy.Services.BackgroundServices.PushNotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

public class PushNotificationTest extends AppTestBase {
    /**
     * Every message carries this link, and a tap on the notification must open it with
     * ACTION_VIEW.
     */
    private static final String LINK = "https://t.me/onyx_news";

    /**
     * Starts the service with the delivery extras, waits until it has handled the message, stops it
     * and fails if its worker thread died of an uncaught exception (a crash on a device).
     */
    private static void deliver(Intent message) throws InterruptedException {
        // The one-element array lets the handler lambda pass the exception back to this method.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crash[0] = error);
        try {
            ServiceController<PushNotificationService> controller = Robolectric
                    .buildService(PushNotificationService.class, message).create().startCommand(0, 1);
            long deadline = System.currentTimeMillis() + 10_000;
            // The service stops itself once it has handled the message. The 10 s deadline fails
            // the test instead of hanging it.
            while (!shadowOf(controller.get()).isStoppedBySelf()) {
                assertTrue("message not handled in time", System.currentTimeMillis() < deadline);
                Thread.sleep(20);
            }
            controller.destroy();
            // Joining the worker thread lets a late exception reach the handler before finally
            // restores the previous one.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().equals("FirebaseMessagingService")) thread.join(5_000);
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertNull("service crashed", crash[0]);
    }

    private static Intent message(String title, String body, String image, String topic) {
        // The gcm.notification extras form the notification part of the message. A null argument
        // leaves its extra out, and with all three out the message is data only, while the link
        // and topic are always set.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        if (title != null) intent.putExtra("gcm.notification.title", title);
        if (body != null) intent.putExtra("gcm.notification.body", body);
        if (image != null) intent.putExtra("gcm.notification.image", image);
        intent.putExtra(PushNotificationService.REMOTE_MESSAGE_DATA_LINK_KEY, LINK);
        intent.putExtra(PushNotificationService.REMOTE_MESSAGE_DATA_TOPIC_KEY, topic);
        return intent;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void messageShowsNotificationWithPictureAndLinkAndSubscribesTopic() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 6 × 4 PNG is served so the picture in the notification can be matched by its size.
        Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        gist.enqueue(new MockResponse().setHeader("Content-Type", "image/png")
                .setBody(new Buffer().write(png.toByteArray())));

        deliver(message("New proxies", "Fresh servers are up", gist.url("/news.png").toString(), "news"));

        String channel = RuntimeEnvironment.getApplication().getString(R.string.DEFAULT_NOTIFICATION_CHANNEL_ID);
        assertNotNull(notifications().getNotificationChannel(channel));
        // The notification is expected under id 0, on the channel named by
        // DEFAULT_NOTIFICATION_CHANNEL_ID, which must have been created.
        Notification notification = shadowOf(notifications()).getNotification(0);
        assertNotNull(notification);
        assertEquals(channel, notification.getChannelId());
        assertEquals("New proxies", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Fresh servers are up", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Bitmap picture = notification.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertNotNull(picture);
        assertEquals(6, picture.getWidth());
        assertEquals(4, picture.getHeight());

        assertNotNull("no tap action", notification.contentIntent);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(Uri.parse(LINK), tap.getData());
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("news"));
    }

    @Test
    public void dataOnlyMessageSubscribesItsTopicAndAMissingPictureFallsBackToText() throws Exception {
        // No notification part: nothing shown, no crash, its topic subscribed.
        deliver(message(null, null, null, "data_only"));
        // A message without a notification part posts nothing but still subscribes its topic.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("data_only"));

        // The picture cannot be fetched: the notification still comes, as text only.
        gist.enqueue(new MockResponse().setResponseCode(404));
        // The mock answers this image URL with 404, so the fetch fails and the text must still be
        // posted.
        deliver(message("Update", "Read more", gist.url("/missing.png").toString(), "updates"));
        Notification notification = shadowOf(notifications()).getNotification(0);
        assertNotNull(notification);
        assertEquals("Update", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Read more", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
    }
}
