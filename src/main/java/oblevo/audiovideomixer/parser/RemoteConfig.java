/*
 * Wraps the private SharedPreferences file "remote_config". getInstance builds a new wrapper on
 * each call, but all wrappers read and write the same stored values. A missing key reads as null,
 * and putString applies in the background.
 */
package oblevo.audiovideomixer.parser;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored strings: the last list bodies fetched ("splash1_json", "exit_json") and the push token.
 */
public class RemoteConfig {

    private final SharedPreferences preferences;

    private RemoteConfig(Context context) {
        preferences = context.getSharedPreferences("remote_config", Context.MODE_PRIVATE);
    }

    public static RemoteConfig getInstance(Context context) {
        return new RemoteConfig(context);
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
