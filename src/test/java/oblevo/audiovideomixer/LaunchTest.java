/*
 * Resolves the launcher activity from the manifest instead of naming it, and builds it with the
 * same launch intent. It then signals the network and polls the main looper until the grid has
 * children or about 2 s pass. After a further pause it checks the storage folders, the drawer and
 * the ad area, and renders the decor view with native graphics.
 */
package oblevo.audiovideomixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import oblevo.audiovideomixer.util.AppStorage;

/**
 * The start: opens the launcher's activity as the device does, tells it the network is up and
 * writes what the home screen shows to target/home.png. With the list server of the README
 * running, the grid shows its list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void launcherOpensHome() throws Exception {
        TestSupport.reset();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(TestSupport.app().getPackageName());
        // The first activity in this package that matches MAIN and LAUNCHER is the one the device
        // would open.
        ActivityInfo info = TestSupport.app().getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo;
        launch.setClassName(info.packageName, info.name);
        Activity home = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launch).setup().get();
        TestSupport.setOnline(true);
        ViewGroup grid = home.findViewById(R.id.rvApplist);
        // Up to 100 rounds of 20 ms, idling between sleeps; the grid may stay empty without
        // failing, since the list server is optional.
        for (int i = 0; i < 100 && grid.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A further pause lets work that ends after the grid fills reach the main looper before
        // the checks.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        // The app folder and its subfolder exist after launch alone.
        assertTrue(new File(AppStorage.rootPath, AppStorage.folderName + "/" + AppStorage.subFolderName).isDirectory());
        NavigationView navigation = home.findViewById(R.id.navigationView);
        assertEquals(1, navigation.getHeaderCount());
        // Four drawer entries: the rate, share, more and privacy items that HomeTest fires.
        assertEquals(4, navigation.getMenu().size());
        assertTrue(home.findViewById(R.id.ll_gallery).isShown());
        assertTrue(home.findViewById(R.id.ll_creation).isShown());
        assertTrue(grid.isShown());
        // Online, the ad area replaces the banner and holds the loaded native ad.
        assertTrue(home.findViewById(R.id.native_ad_call_to_action).isShown());
        assertEquals(View.GONE, home.findViewById(R.id.ivBanner).getVisibility());

        View screen = home.getWindow().getDecorView();
        // Sized to the laid-out decor view; NATIVE graphics mode makes the drawing produce real
        // pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
