/*
 * Downloads JSON app lists on AsyncTask's thread pool and parses each "data" array into AppInfo.
 * It then reports to the calling Activity, which must implement AppListCallback. The three request
 * kinds share one fetch path. They differ only in the callback fired and in whether the raw body
 * is cached in RemoteConfig. Every callback has an empty default, so a screen overrides only the
 * ones for the kinds it requests.
 */
package oblevo.audiovideomixer.parser;

import android.app.Activity;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import oblevo.audiovideomixer.model.AppInfo;

/**
 * Fetches the list server's lists ({"data":[{"name","icon","link"}]}) off the UI thread and
 * answers the calling screen on it.
 */
public class AppListParser {

    public interface AppListCallback {
        default void onVideosLoaded(ArrayList<AppInfo> videos) {
        }

        default void onFavoritesLoaded(ArrayList<AppInfo> favorites) {
        }

        default void onAppsLoaded(ArrayList<AppInfo> apps) {
        }

        /**
         * fetch always passes null here; the argument carries no list.
         */
        default void onAppsFailed(ArrayList<AppInfo> apps) {
        }
    }

    /**
     * Chooses the callback and the cache key in onPostExecute.
     */
    private static final int PRIMARY = 0, SECONDARY = 1, APPS = 2;

    public void requestPrimary(Activity activity, String url) {
        fetch(activity, url, PRIMARY);
    }

    public void requestSecondary(Activity activity, String url) {
        fetch(activity, url, SECONDARY);
    }

    public void fetchApps(Activity activity, String url) {
        fetch(activity, url, APPS);
    }

    /**
     * getJSONObject throws if an element is not an object; optString does not fail on a missing
     * field. Public, so a stored body can be parsed the same way.
     */
    public ArrayList<AppInfo> parseApps(JSONArray array) throws JSONException {
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            apps.add(new AppInfo(item.optString("name"), item.optString("icon"), item.optString("link")));
        }
        return apps;
    }

    /**
     * A good primary answer is kept as "splash1_json" and an exit list answer as "exit_json", for
     * the screens to show offline. Only a failed exit list fetch is reported, by onAppsFailed.
     */
    private void fetch(final Activity activity, final String url, final int kind) {
        new AsyncTask<Void, Void, ArrayList<AppInfo>>() {
            // Written on the background thread and read in onPostExecute; AsyncTask makes that
            // hand-off visible across threads.
            private String body;

            @Override
            protected ArrayList<AppInfo> doInBackground(Void... voids) {
                try {
                    body = read(url);
                    // A body with no "data" array throws JSONException and is handled the same as
                    // a network failure.
                    return parseApps(new JSONObject(body).getJSONArray("data"));
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<AppInfo> apps) {
                // The cast throws ClassCastException unless the Activity implements
                // AppListCallback. This runs on the UI thread even if the Activity has since
                // finished.
                AppListCallback callback = (AppListCallback) activity;
                if (apps == null) {
                    // Failures of the primary and secondary lists are silent, so the screen keeps
                    // whatever it already shows.
                    if (kind == APPS) callback.onAppsFailed(null);
                    return;
                }
                if (kind == PRIMARY) {
                    // Only a body that parsed is stored, so the cached copy can always be parsed
                    // again.
                    RemoteConfig.getInstance(activity).putString("splash1_json", body);
                    callback.onVideosLoaded(apps);
                } else if (kind == SECONDARY) {
                    callback.onFavoritesLoaded(apps);
                } else {
                    RemoteConfig.getInstance(activity).putString("exit_json", body);
                    callback.onAppsLoaded(apps);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Example: a 404 throws an IOException naming the URL and the code; fetch catches it and
     * reports a failure.
     */
    private static String read(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(url + ": HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream. The body is decoded as UTF-8 whatever
            // charset the response names.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            // Runs on success and on failure, including the non-200 throw.
            connection.disconnect();
        }
    }
}
