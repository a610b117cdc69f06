package com.ixnoza.onyxproxy.Services.BackgroundServices;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixnoza.onyxproxy.Helpers.Utils;
import com.ixnoza.onyxproxy.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class PushNotificationService extends FirebaseMessagingService
{

    public static final String REMOTE_MESSAGE_DATA_LINK_KEY = "REMOTE_DATA_LINK";
    public static final String REMOTE_MESSAGE_DATA_TOPIC_KEY = "REMOTE_DATA_TOPIC";

    @Override
    public void onNewToken(String token)
    {
        // called if InstanceID token is updated.
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // Any exception from handling ends here silently, so a bad message is dropped without
        // crashing the service.
        try
        {
            this.handleRemoteMessage(remoteMessage);
        }
        catch (Exception e)
        {
        }
    }

    public void handleRemoteMessage(RemoteMessage remoteMessage)
    {
        // extract message data.
        Map<String, String> messageData = remoteMessage.getData();

        // handle message data.
        this.handleMessageData(messageData);

        // build notification. A data-only message has no notification payload to show.
        RemoteMessage.Notification messageNotification = remoteMessage.getNotification();
        if (messageNotification == null) return;
        Notification notification = this.buildNotification(messageNotification, messageData);


        // notify device.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The channel must exist before notify on API 26+. Creating an existing channel again with
        // the same values does nothing, so doing it on every message is harmless.
        this.createNotificationChannel(notificationManager);

        // The fixed id 0 makes each new message replace the previous notification instead of
        // stacking.
        notificationManager.notify(0, notification);
    }

    private Notification buildNotification(RemoteMessage.Notification messageNotification, Map<String, String> messageData)
    {
        // create message notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.DEFAULT_NOTIFICATION_CHANNEL_ID))
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle(messageNotification.getTitle())
                .setContentText(messageNotification.getBody())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setStyle(new NotificationCompat.BigTextStyle())
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(R.mipmap.ic_launcher_foreground)
                .setAutoCancel(true);

        // The image is downloaded in a blocking call. This is allowed because onMessageReceived
        // runs off the main thread.
        Bitmap bitmap = getBitmapFromUrl(messageNotification.getImageUrl());
        if (bitmap != null)
        {
            builder.setLargeIcon(bitmap);
            // bigLargeIcon(null) hides the large icon in the expanded view, so the picture is not
            // shown twice.
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null));
        }

        // create notification pending intent.
        String linkUrl = messageData.get(REMOTE_MESSAGE_DATA_LINK_KEY);
        // Without a link the notification has no tap action.
        if (linkUrl != null)
        {
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, Utils.createUrlActionViewIntent(linkUrl), 0);
            builder.setContentIntent(pendingIntent);
        }

        // return build notification.
        return builder.build();
    }

    private void createNotificationChannel(NotificationManager notificationManager)
    {
        // (REQUIRED) create notification channel when build version equals or greater than 26 (android oreo).
        // because "Notification Channel" only exists when build version >= 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // create default channel to build notifications.
            NotificationChannel defaultChannel = new NotificationChannel(getString(R.string.DEFAULT_NOTIFICATION_CHANNEL_ID), getString(R.string.DEFAULT_NOTIFICATION_CHANNEL_NAME), NotificationManager.IMPORTANCE_DEFAULT);

            // create the channel with the notification manager.
            notificationManager.createNotificationChannel(defaultChannel);
        }
    }

    private void handleMessageData(Map<String, String> messageData)
    {
        // get topic from message data and subscribe to it.
        PushNotificationService.subscribeToTopic(messageData.get(REMOTE_MESSAGE_DATA_TOPIC_KEY));
    }

    /**
     * This is public and static so the splash screen can subscribe to a topic carried in the
     * launch extras; a null topic is a no-op.
     */
    public static void subscribeToTopic(String topic)
    {
        // do nothing when topic is null.
        if (topic == null) return;

        // subscribe to the topic based on topic name.
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    /**
     * Returns null for a null URI or on any failure (bad URL, network error, undecodable image),
     * so the caller falls back to a text-only notification.
     */
    public Bitmap getBitmapFromUrl(Uri uri)
    {
        if(uri == null) return null;

        // get bitmap from url.
        HttpURLConnection connection = null;
        try
        {
            URL url = new URL(uri.toString());
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            return BitmapFactory.decodeStream(connection.getInputStream());
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            // Closes the stream and releases the connection, on success and on failure.
            if (connection != null) connection.disconnect();
        }
    }
}
