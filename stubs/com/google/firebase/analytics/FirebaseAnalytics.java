// Stand-in for Firebase Analytics (the service can't be reached here): sends nothing out. It keeps
// the user properties and the last logged event in memory, where tests can read them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    /** User properties set so far; read by tests. */
    public final Map<String, String> userProperties = new HashMap<>();
    /** Name and parameters of the last logged event; read by tests. */
    public String lastEventName;
    public Bundle lastEventParams;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public void logEvent(String name, Bundle params) {
        lastEventName = name;
        lastEventParams = params;
    }
}
