/*
 * Static helpers over RemoteConfig. hasValue is false when a key is missing or stored as empty, so
 * only a non-empty token counts.
 */
package oblevo.audiovideomixer.parser;

import android.content.Context;
import android.text.TextUtils;

/**
 * The push registration values, kept in RemoteConfig.
 */
public class TokenStore {

    public static boolean hasValue(Context context, String key) {
        return !TextUtils.isEmpty(RemoteConfig.getInstance(context).getString(key));
    }

    public static void setValue(Context context, String key, String value) {
        RemoteConfig.getInstance(context).putString(key, value);
    }
}
