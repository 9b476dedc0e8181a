// Stand-in for Firebase Remote Config (not served here): values are the defaults the app sets, kept
// across runs as Firebase keeps them; a fetch reaches no server and completes unsuccessful.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import selnonix.timelapse.slowmotion.video.hyperlapse.App;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final Map<String, String> defaults = new HashMap<>();
    private final SharedPreferences store;
    private final Context application;

    private FirebaseRemoteConfig(Context application) {
        this.application = application;
        store = application.getSharedPreferences("firebase_remote_config_defaults", Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    /** One per running application. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        // Rebuilt when App.instance changes, so each application gets its own store; Firebase ties
        // its instance to the default FirebaseApp.
        if (instance == null || instance.application != App.instance) {
            instance = new FirebaseRemoteConfig(App.instance);
        }
        return instance;
    }

    private void putDefault(String key, String value) {
        defaults.put(key, value);
        store.edit().putString(key, value).apply();
    }

    /** "" for a key without a value. */
    public String getString(String key) {
        // Only defaults are read; Firebase returns a fetched, activated value first.
        String value = defaults.get(key);
        return value == null ? "" : value;
    }

    /** Reads the entries (key, value) of a defaults XML resource. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        try (XmlResourceParser parser = App.instance.getResources().getXml(resourceId)) {
            String tag = null, key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
                    putDefault(key, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                }
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> values) {
        // Merges into the stored defaults, so keys missing from values keep their old value;
        // Firebase replaces the whole defaults set.
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            putDefault(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    /** No config server here: the task fails. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forException(new IOException("The remote config server cannot be reached."));
    }
}
