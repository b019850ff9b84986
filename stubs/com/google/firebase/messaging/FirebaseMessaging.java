// Stand-in for Firebase Cloud Messaging (the service can't be reached here): topic subscriptions
// are accepted and go nowhere.
package com.google.firebase.messaging;

/**
 * Real subscribeToTopic returns a Task, not void.
 */
public final class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    /** Subscribes to a topic. */
    public void subscribeToTopic(String topic) {
    }
}
