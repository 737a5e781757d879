/*
 * Static state shared across screens: the last lists parsed, the list server's URLs, and helpers
 * for connectivity and boolean preferences. Nothing here is locked; AppListParser delivers its
 * lists on the UI thread. The URLs are plain mutable fields, so whatever value they hold when a
 * request starts is the one used.
 */
package oblevo.audiovideomixer.parser;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import oblevo.audiovideomixer.model.AppInfo;

/**
 * The app lists last loaded, the list server's addresses and the links the primary list may replace.
 */
public class AppConfig {

    /**
     * These start empty, never null, so a screen can read them before any fetch finishes.
     */
    public static ArrayList<AppInfo> videoList = new ArrayList<>();
    public static ArrayList<AppInfo> favoriteList = new ArrayList<>();
    public static ArrayList<AppInfo> cachedApps = new ArrayList<>();

    /** The list server; README tells how to serve stubs/server here. */
    public static String primaryListUrl = "http://localhost:8080/primary.json";
    public static String secondaryListUrl = "http://localhost:8080/secondary.json";
    /**
     * The exit screen's list; AppListParser stores its last good body under "exit_json".
     */
    public static String appListUrl = "http://localhost:8080/exit.json";

    public static String acLink = "market://search?q=pub:oblevo";
    public static String privacyLink = "http://localhost:8080/privacy.html";

    /**
     * True only when the active network is connected and the Wi-Fi or the mobile network is too.
     */
    public static boolean hasConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = manager.getActiveNetworkInfo();
        // isConnectedOrConnecting also counts a network that is still connecting, so the method
        // can return true before traffic flows.
        if (active == null || !active.isConnectedOrConnecting()) {
            return false;
        }
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Example: with only an Ethernet network active and neither Wi-Fi nor mobile connected,
        // the method returns false.
        return (mobile != null && mobile.isConnectedOrConnecting()) || (wifi != null && wifi.isConnectedOrConnecting());
    }

    public static boolean getPreference(Context context, String key) {
        // A missing key reads as false, so a flag stays off until it is set.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static void setPreference(Context context, String key, boolean value) {
        // apply writes to disk in the background; the new value is readable at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
