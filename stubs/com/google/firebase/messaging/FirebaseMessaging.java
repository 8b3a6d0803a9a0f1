/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging),
 * FirebaseMessaging. No Firebase server here: topic subscriptions are kept in this process.
 */
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;
import java.util.Set;

/**
 * Subscribes the app to message topics.
 */
public class FirebaseMessaging {

    private static final String TAG = "FirebaseMessaging";

    private static FirebaseMessaging sInstance;

    private final Set<String> mTopics = new HashSet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        Log.d(TAG, "subscribeToTopic: " + topic);
        synchronized (mTopics) {
            mTopics.add(topic);
        }
        return Tasks.forResult(null);
    }

    /** Host side: the topics subscribed to. */
    public Set<String> getSubscribedTopics() {
        synchronized (mTopics) {
            return new HashSet<>(mTopics);
        }
    }
}
