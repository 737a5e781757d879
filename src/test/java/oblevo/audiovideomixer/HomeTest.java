/*
 * Covers the home screen, its navigation drawer and the exit screen under Robolectric. Online
 * tests start TestSupport's local server for the list JSON and wait for background fetches with
 * waitFor. Offline tests seed the stored JSON, or reuse what an earlier fetch in the same test
 * stored, then switch the network off with setOnline(false). Activities are built separately and
 * linked by hand: nextStarted takes started intents and receiveResult passes results back.
 * AppConfig keeps its lists and URLs in static fields, so each test starts from TestSupport.reset.
 */
package oblevo.audiovideomixer;

import static oblevo.audiovideomixer.TestSupport.app;
import static oblevo.audiovideomixer.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import oblevo.audiovideomixer.activity.ExitActivity;
import oblevo.audiovideomixer.activity.MainActivity;
import oblevo.audiovideomixer.activity.WebActivity;
import oblevo.audiovideomixer.gcm.RegistrationIntentService;
import oblevo.audiovideomixer.parser.AppConfig;
import oblevo.audiovideomixer.parser.RemoteConfig;
import oblevo.audiovideomixer.parser.TokenStore;

/** Home and exit screens: lists online and offline, drawer, exit, auto-start prompt. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        // Fresh static lists and storage paths for every test.
        TestSupport.reset();
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void onlineHomeShowsServedListAndRegistersOnce() throws Exception {
        // Points the list URLs at the local server, which the finally block stops even when an
        // assert fails.
        HttpServer server = TestSupport.serveLists();
        try {
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Connectivity is announced after the screen exists; the grid filling up then shows
            // the screen acted on it.
            TestSupport.setOnline(true);
            GridView grid = home.findViewById(R.id.rvApplist);
            // Three grid items and one favourite, both from the served lists.
            waitFor(() -> grid.getCount() == 3 && AppConfig.favoriteList.size() == 1);

            grid.performItemClick(null, 1, 1);
            // The second item opens its store page by package id.
            assertEquals(Uri.parse("market://details?id=example.videocutter"), nextStarted(home).getData());

            // Going online also started the registration service, which is run here by hand.
            Intent registration = shadowOf(app()).getNextStartedService();
            assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
            Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
            // Waits until the service has stored a token.
            waitFor(() -> TokenStore.hasValue(app(), "token"));
            // A second online signal, with a token already stored, must not start registration
            // again.
            TestSupport.setOnline(true);
            assertNull(shadowOf(app()).getNextStartedService());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void offlineHomeShowsStoredListAndTapToasts() throws Exception {
        // Seeds the stored copy of the primary list under splash1_json, as an earlier fetch would
        // have left it.
        RemoteConfig.getInstance(app()).putString("splash1_json",
                new String(Files.readAllBytes(Paths.get("stubs/server/primary.json")), "UTF-8"));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Offline, the screen has to build from that stored copy alone.
        TestSupport.setOnline(false);

        GridView grid = home.findViewById(R.id.rvApplist);
        assertEquals(3, grid.getCount());
        // acLink, which the drawer's More entry opens, is read from the stored JSON too.
        assertEquals("https://play.google.com/store/apps/developer?id=oblevo", AppConfig.acLink);
        // Offline, the banner shows in place of the ad area.
        assertTrue(home.findViewById(R.id.ivBanner).isShown());
        grid.performItemClick(null, 0, 0);
        // Tapping an app while offline gives a toast instead of opening the store.
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(home));
    }

    @Test
    public void drawerRateShareMorePrivacy() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drawer entries are fired through the menu directly, without opening the drawer.
        Menu menu = ((NavigationView) home.findViewById(R.id.navigationView)).getMenu();

        menu.performIdentifierAction(R.id.idRate, 0);
        assertEquals(Uri.parse("market://details?id=oblevo.audiovideomixer"), nextStarted(home).getData());

        menu.performIdentifierAction(R.id.idShare, 0);
        // Share wraps ACTION_SEND in a chooser; its stream must be a file that was actually
        // written, with some length.
        Intent send = nextStarted(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File banner = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(banner.length() > 0);

        menu.performIdentifierAction(R.id.idMore, 0);
        // More opens whatever acLink holds.
        assertEquals(Uri.parse(AppConfig.acLink), nextStarted(home).getData());

        menu.performIdentifierAction(R.id.idPrivacy, 0);
        Intent privacy = nextStarted(home);
        assertEquals(WebActivity.class.getName(), privacy.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, privacy).setup().get();
        // The WebView is taken as the first child of the content frame.
        WebView page = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // Robolectric's WebView records the URL instead of loading it.
        assertEquals(AppConfig.privacyLink, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void backOpensExitWhoseYesClosesHome() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        // Offline, so this test needs no server.
        TestSupport.setOnline(false);
        // Back does not close home; it starts the exit screen instead.
        home.onBackPressed();
        Intent exitIntent = nextStarted(home);

        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, exitIntent).setup().get();
        // No ends the exit screen with RESULT_CANCELED and leaves home open.
        exit.findViewById(R.id.btnNo).performClick();
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(exit).getResultCode());
        assertFalse(home.isFinishing());

        // A new exit screen is built from the same intent, because the first one has finished.
        exit = Robolectric.buildActivity(ExitActivity.class, exitIntent).setup().get();
        exit.findViewById(R.id.btnYes).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        // RESULT_OK handed back to home makes it finish.
        shadowOf(home).receiveResult(exitIntent, Activity.RESULT_OK, null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void exitGridOnlineThenStoredOffline() throws Exception {
        HttpServer server = TestSupport.serveLists();
        try {
            ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
            GridView grid = exit.findViewById(R.id.gvAppList);
            // The adapter appears once the fetch returns; its two apps come from exit.json.
            waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
            grid.performItemClick(null, 1, 1);
            assertEquals(Uri.parse("market://details?id=example.ringtonemaker"), nextStarted(exit).getData());
            // Rate opens the web store URL, not a market: Uri.
            exit.findViewById(R.id.btnRate).performClick();
            assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=oblevo.audiovideomixer"),
                    nextStarted(exit).getData());
        } finally {
            server.stop(0);
        }
        // Empties the in-memory list, so the offline screen has to read the copy the fetch above
        // stored.
        AppConfig.cachedApps.clear();
        TestSupport.setOnline(false);
        ExitActivity offline = Robolectric.buildActivity(ExitActivity.class).setup().get();
        // The same two apps, now from storage.
        assertEquals(2, ((GridView) offline.findViewById(R.id.gvAppList)).getAdapter().getCount());
    }

    /** ExitActivity as it is, telling when a fetch failed. */
    public static class FailureProbe extends ExitActivity {
        /**
         * Polled by waitFor until the override sets it.
         */
        boolean failed;

        @Override
        public void onAppsFailed(java.util.ArrayList<oblevo.audiovideomixer.model.AppInfo> apps) {
            // Records the failure and skips the base handling, so the test sees only that the
            // fetch failed.
            failed = true;
        }
    }

    @Test
    public void failedExitFetchReachesOnAppsFailed() throws Exception {
        HttpServer server = TestSupport.serveLists();
        // The added suffix makes the exit list URL answer 404 from the local server.
        AppConfig.appListUrl += ".missing";
        try {
            FailureProbe exit = Robolectric.buildActivity(FailureProbe.class).setup().get();
            waitFor(() -> exit.failed);
            // The apps area stays hidden after the failure.
            assertFalse(exit.findViewById(R.id.loutApps).isShown());
            // A failed fetch stores nothing under exit_json.
            assertNull(RemoteConfig.getInstance(app()).getString("exit_json"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void autoStartPromptOnceOnXiaomi() {
        // Fakes the manufacturer and registers its auto-start activity, so the prompt has a screen
        // to open.
        ShadowBuild.setManufacturer("xiaomi");
        ComponentName autoStart = new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(autoStart);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The description must name the app.
        assertTrue(((TextView) dialog.findViewById(R.id.txtDescription2)).getText().toString()
                .contains(home.getString(R.string.app_name)));
        // OK closes the dialog, opens the auto-start screen and records isPermission.
        dialog.findViewById(R.id.txtOk).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(autoStart, nextStarted(home).getComponent());
        assertTrue(AppConfig.getPreference(home, "isPermission"));

        // A second home start adds no dialog, so exactly one has been shown in total.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
