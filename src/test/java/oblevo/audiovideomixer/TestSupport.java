/*
 * Helpers shared by the Robolectric tests. reset restores the static config lists and storage
 * paths. serveLists starts a local HTTP server over stubs/server and rewires the list URLs to it.
 * setOnline and waitFor drive the main looper while background work completes. media and path put
 * test files into the media store and read back where they live, and seconds measures their tracks
 * with mp4parser.
 */
package oblevo.audiovideomixer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import oblevo.audiovideomixer.parser.AppConfig;
import oblevo.audiovideomixer.util.AppStorage;

/** What the tests share: fresh app state, the list server, test media, waiting for background work. */
public class TestSupport {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The lists and the storage folders as a fresh start has them, in this test's external storage. */
    public static void reset() {
        // Fresh empty lists replace whatever an earlier test left in these static fields.
        AppConfig.videoList = new ArrayList<>();
        AppConfig.favoriteList = new ArrayList<>();
        AppConfig.cachedApps = new ArrayList<>();
        AppStorage.rootPath = AppStorage.storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Runs after the paths are set, so it works from the external storage root.
        AppStorage.reset();
    }

    /** Serves stubs/server on 127.0.0.1, as `python3 -m http.server` does, and points AppConfig at it. */
    public static HttpServer serveLists() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request path maps straight onto stubs/server, so /exit.json serves
            // stubs/server/exit.json.
            File file = new File("stubs/server" + exchange.getRequestURI().getPath());
            if (file.isFile()) {
                exchange.sendResponseHeaders(200, file.length());
                Files.copy(file.toPath(), exchange.getResponseBody());
            } else {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            }
            // Closing ends the exchange in both branches, so a client never waits for more.
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        AppConfig.primaryListUrl = base + "primary.json";
        AppConfig.secondaryListUrl = base + "secondary.json";
        AppConfig.appListUrl = base + "exit.json";
        return server;
    }

    public static void setOnline(boolean online) {
        ConnectivityManager manager = app().getSystemService(ConnectivityManager.class);
        // Only going offline clears the active network; going online leaves Robolectric's default
        // connected network in place.
        if (!online) shadowOf(manager).setActiveNetworkInfo(null);
        // Receivers learn of the change through the broadcast, and idling delivers it before the
        // method returns.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for up to 10 s of background work. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles before each check, so tasks that background threads posted to the main looper
            // run first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // fail throws, which is how the loop ends on timeout.
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    /** Adds a test media file to the device's media store, as a camera or a download does. */
    public static Uri media(String name) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // The title is the name up to the first dot, so "tone.m4a" gives "tone"; a name without a
        // dot throws here.
        values.put(MediaStore.MediaColumns.TITLE, name.substring(0, name.indexOf('.')));
        // Names ending in .mp4 go to the video table, everything else to audio.
        Uri row = app().getContentResolver().insert(name.endsWith(".mp4")
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // The store chooses the file location; the resource is copied there after its folders are
        // created.
        File file = new File(path(row));
        file.getParentFile().mkdirs();
        // Resources are read from /media on the test classpath.
        try (InputStream in = TestSupport.class.getResourceAsStream("/media/" + name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return row;
    }

    public static String path(Uri row) {
        try (Cursor cursor = app().getContentResolver().query(row, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // Expects the row to exist; the DATA column holds the file path.
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    /** The length in seconds of the file's first track of that kind ("vide", "soun"); -1 if none. */
    public static double seconds(String path, String handler) throws IOException {
        double length = -1;
        int count = 0;
        // Counts every matching track, but the length kept is the last match's; more than one
        // match fails the test.
        for (Track track : MovieCreator.build(path).getTracks()) {
            if (track.getHandler().equals(handler)) {
                count++;
                // Duration in timescale units over units per second, so 24000 at a timescale of
                // 8000 gives 3.0 s.
                length = (double) track.getDuration() / track.getTrackMetaData().getTimescale();
            }
            // Every track is closed, matching or not.
            track.close();
        }
        if (count > 1) fail(count + " tracks of " + handler);
        return length;
    }
}
