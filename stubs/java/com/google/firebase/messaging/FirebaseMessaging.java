// Stand-in for Firebase Cloud Messaging's client (FirebaseMessaging): a local token and topic set.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public final class FirebaseMessaging {
    private static FirebaseMessaging sInstance;

    /** A random per-process registration token; no server issues one here. */
    private final String mToken = UUID.randomUUID().toString();
    private final Set<String> mSubscribedTopics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    public String getToken() {
        return mToken;
    }

    public void subscribeToTopic(String topic) {
        if (topic == null) throw new NullPointerException("topic");
        synchronized (mSubscribedTopics) {
            mSubscribedTopics.add(topic);
        }
    }

    /** Stand-in only: the topics subscribed so far, in subscription order. */
    public Set<String> getSubscribedTopics() {
        synchronized (mSubscribedTopics) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(mSubscribedTopics));
        }
    }
}
