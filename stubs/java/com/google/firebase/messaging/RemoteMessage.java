// Stand-in for Firebase Cloud Messaging's message (RemoteMessage), built from the delivery extras.
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a delivery Bundle as Play services would hand it over: keys under
 * "gcm.notification." make up the notification (title, body, image are read), and every other
 * String extra goes into getData().
 */
public class RemoteMessage {
    static final String NOTIFICATION_PREFIX = "gcm.notification.";
    static final String KEY_TITLE = NOTIFICATION_PREFIX + "title";
    static final String KEY_BODY = NOTIFICATION_PREFIX + "body";
    static final String KEY_IMAGE = NOTIFICATION_PREFIX + "image";

    private final Map<String, String> mData;
    private final Notification mNotification;

    public RemoteMessage(Bundle extras) {
        Map<String, String> data = new LinkedHashMap<>();
        boolean hasNotification = false;
        if (extras != null) {
            for (String key : extras.keySet()) {
                if (key.startsWith(NOTIFICATION_PREFIX)) {
                    hasNotification = true;
                    continue;
                }
                Object value = extras.get(key);
                if (value instanceof String) {
                    data.put(key, (String) value);
                }
            }
        }
        mData = Collections.unmodifiableMap(data);
        mNotification = hasNotification
                ? new Notification(extras.getString(KEY_TITLE), extras.getString(KEY_BODY),
                        extras.getString(KEY_IMAGE))
                : null;
    }

    public Map<String, String> getData() {
        return mData;
    }

    /** Null when the message carried no notification keys. */
    public Notification getNotification() {
        return mNotification;
    }

    public static class Notification {
        private final String mTitle;
        private final String mBody;
        private final String mImageUrl;

        Notification(String title, String body, String imageUrl) {
            mTitle = title;
            mBody = body;
            mImageUrl = imageUrl;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }

        public Uri getImageUrl() {
            return mImageUrl == null ? null : Uri.parse(mImageUrl);
        }
    }
}
