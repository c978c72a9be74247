// Stand-in for Firebase Remote Config, which no registry here serves: there is no server, so every
// value comes from the defaults given.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the defaults it is given; fetches complete at once and change nothing.
 */
public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private Map<String, Object> defaults = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public void setDefaults(Map<String, Object> defaults) {
        this.defaults = new HashMap<>(defaults);
    }

    public Task<Void> fetch() {
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    /** 0 for a missing key, as Firebase answers. */
    public double getDouble(String key) {
        Object value = defaults.get(key);
        return value == null ? 0 : Double.parseDouble(value.toString());
    }

    /** "" for a missing key, as Firebase answers. */
    public String getString(String key) {
        Object value = defaults.get(key);
        return value == null ? "" : value.toString();
    }
}
