// Stand-in for Firebase Remote Config, which no registry here serves. The server is a plain
// properties file that the system property "remoteconfig" names; with none, there are no server
// values and every value comes from the defaults given.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Answers from the active values first, then from the defaults it is given. fetch() reads the
 * server's values; fetchAndActivate() makes the fetched values the active ones.
 */
public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private Map<String, Object> defaults = new HashMap<>();
    private Properties fetched = new Properties();
    private Properties active = new Properties();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public void setDefaults(Map<String, Object> defaults) {
        this.defaults = new HashMap<>(defaults);
    }

    /** Fails when the server's file can't be read. */
    public Task<Void> fetch() {
        Properties values = new Properties();
        String server = System.getProperty("remoteconfig");
        if (server != null) {
            try (Reader in = new FileReader(server)) {
                values.load(in);
            } catch (IOException e) {
                return Tasks.forException(e);
            }
        }
        fetched = values;
        return Tasks.forResult(null);
    }

    /** True when the active values changed. */
    public Task<Boolean> fetchAndActivate() {
        boolean changed = !fetched.equals(active);
        active = fetched;
        return Tasks.forResult(changed);
    }

    /** 0 for a missing key, as Firebase answers. */
    public double getDouble(String key) {
        Object value = get(key);
        return value == null ? 0 : Double.parseDouble(value.toString());
    }

    /** "" for a missing key, as Firebase answers. */
    public String getString(String key) {
        Object value = get(key);
        return value == null ? "" : value.toString();
    }

    private Object get(String key) {
        return active.containsKey(key) ? active.get(key) : defaults.get(key);
    }
}
