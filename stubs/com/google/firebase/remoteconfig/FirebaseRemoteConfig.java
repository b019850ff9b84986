// Stand-in for Firebase Remote Config (the service can't be reached here): serves the in-app
// defaults, as the real one does before any fetch. A fetch always completes unsuccessfully.
package com.google.firebase.remoteconfig;

import android.app.Application;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public final class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> values = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    /**
     * Sets the defaults from an XML resource of the form
     * &lt;defaultsMap&gt;&lt;entry&gt;&lt;key&gt;K&lt;/key&gt;&lt;value&gt;V&lt;/value&gt;&lt;/entry&gt;...&lt;/defaultsMap&gt;.
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        try {
            // getInstance() takes no Context, so the running application is asked for one.
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            XmlResourceParser parser = app.getResources().getXml(resourceId);
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "key".equals(parser.getName())) {
                    key = parser.nextText();
                } else if (event == XmlPullParser.START_TAG && "value".equals(parser.getName())) {
                    value = parser.nextText();
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    if (key != null) values.put(key, value == null ? "" : value);
                    key = null;
                    value = null;
                }
            }
            parser.close();
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    /** Fetches remote values: not possible here. */
    public Task<Void> fetch() {
        return Tasks.forException(new Exception("Remote Config is not available"));
    }

    /**
     * Firebase uses this interval as the longest age of cached values before it asks the server
     * again; this stub ignores it.
     */
    public Task<Void> fetch(long minimumFetchIntervalSeconds) {
        return fetch();
    }

    /** Activates fetched values: there are none. */
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        // Firebase also reads "t" as true; this stub reads it as false, and like Firebase gives
        // false for any other text.
        return getString(key).trim().toLowerCase().matches("true|1|yes|y|on");
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
