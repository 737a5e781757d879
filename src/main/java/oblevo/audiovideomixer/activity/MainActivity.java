/*
 * Hosts a screen with a grid of linked entries, a navigation drawer, gallery and creation
 * shortcuts, native and interstitial ads, and an exit flow. onCreate builds the ads, copies the
 * bundled ffmpeg asset into app storage and marks it executable, creates the list loader and
 * remote config, and wires the views. On four device manufacturers it also shows a one-time
 * auto-start dialog. Lists come back through AppListParser callbacks into static lists on
 * AppConfig, and showVideos renders them; when offline, updateAdVisibility falls back to a list
 * embedded in remote config. Storage access goes through runtime permission requests answered in
 * onRequestPermissionsResult, and a network receiver is registered only between onResume and
 * onPause.
 */
package oblevo.audiovideomixer.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.MediaView;
import com.facebook.ads.l;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.h;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import oblevo.audiovideomixer.R;
import oblevo.audiovideomixer.adapter.AppListAdapter;
import oblevo.audiovideomixer.util.AppStorage;
import oblevo.audiovideomixer.util.AssetExtractor;
import oblevo.audiovideomixer.model.AppInfo;
import oblevo.audiovideomixer.gcm.RegistrationIntentService;
import oblevo.audiovideomixer.parser.AppConfig;
import oblevo.audiovideomixer.parser.AppListParser;
import oblevo.audiovideomixer.parser.NetworkChangeReceiver;
import oblevo.audiovideomixer.parser.RemoteConfig;
import oblevo.audiovideomixer.parser.TokenStore;

public class MainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, AppListParser.AppListCallback {

    /**
     * Replaced on every showVideos call, so the grid always shows the list most recently passed
     * in.
     */
    private AppListAdapter videoAdapter;
    private GridView gridView;
    private ImageView drawerButton, galleryButton, creationButton, bannerImage;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Created in onCreate. It fetches the online lists and also parses the JSON array used by the
     * offline fallback.
     */
    private AppListParser dataLoader;
    private RemoteConfig remoteConfig;
    private NetworkChangeReceiver networkReceiver;

    /**
     * Built by createInterstitialAd and loaded once in onCreate. showInterstitialAd checks it for
     * null before use.
     */
    private h interstitialAd;
    private l nativeAd;
    private LinearLayout adContainer, adView;
    /**
     * Its single entry is both the asset name opened in copyFfmpegBinary and the file name of the
     * copy.
     */
    String[] binaryNames = {"ffmpeg"};
    /**
     * Set in onCreate for the matching manufacturer before showAutoStartDialog runs. The dialog's
     * OK button builds its component from these two values.
     */
    String autoStartPackage, autoStartActivity;
    private TextView descriptionText;
    private Animation zoomInAnim, zoomOutAnim;

    /**
     * Always requests the single permission. The answer arrives in onRequestPermissionsResult
     * under the given code.
     */
    private void requestPermission(String permission, int code){
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {}
        ActivityCompat.requestPermissions(this, new String[]{permission}, code);
    }
    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Makes the grid visible and binds a fresh adapter. A tap opens the tapped entry's link only
     * when isNetworkAvailable is true; otherwise it shows a toast.
     */
    private void showVideos(final ArrayList<AppInfo> videos) {

        gridView.setVisibility(View.VISIBLE);

        videoAdapter = new AppListAdapter(this, videos, false);
        gridView.setAdapter(videoAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                if (isNetworkAvailable()) {
                    // The position i indexes the same list the adapter was built from, so the link
                    // matches the tapped cell.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videos.get(i).getLink()));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(MainActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(MainActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows a full-screen, non-cancelable dialog, so the OK button is the only way to close it.
     */
    private void showAutoStartDialog(final MainActivity mainActivity) {

        final Dialog dialog = new Dialog(mainActivity,
                android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dailog_permission);
        dialog.setCancelable(false);
        zoomInAnim = AnimationUtils.loadAnimation(this, R.anim.zoomin);
        zoomOutAnim = AnimationUtils.loadAnimation(this, R.anim.zoomout);
        descriptionText = (TextView) dialog.findViewById(R.id.textView);
        descriptionText.startAnimation(zoomInAnim);
        // When the zoom-in ends, the zoom-out starts. The zoom-out listener does nothing, so the
        // text zooms in and out once.
        zoomInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                descriptionText.startAnimation(zoomOutAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        zoomOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        ((TextView) dialog.findViewById(R.id.txtDescription2)).setText(String.format(getString(R.string.description2), getString(R.string.app_name)));
        // Any failure to open the settings screen is only logged. The finally block always closes
        // the dialog and records the preference, so onCreate will not show it again.
        dialog.findViewById(R.id.txtOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(autoStartPackage, autoStartActivity));
                    intent.putExtra("extra_pkgname", getPackageName());
                    // The screen is started only if some activity resolves the component, so on a
                    // device without it OK simply closes the dialog.
                    if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                        startActivity(intent);
                    }
                } catch (ActivityNotFoundException e) {
                    Log.e(" ", "Failed to launch AutoStart Screen ", e);
                } catch (Exception e) {
                    Log.e(" ", "Failed to launch AutoStart Screen ", e);
                } finally {
                    dialog.dismiss();
                    AppConfig.setPreference(MainActivity.this, "isPermission", true);
                }
            }
        });
        dialog.show();
    }

    /**
     * Creates the app folder and then its subfolder, finds the views, and routes clicks from the
     * gallery, creation and drawer buttons to onClick.
     */
    private void setupViews() {
        File myFolder= new File(AppStorage.rootPath+"/"+AppStorage.folderName);
        if(!myFolder.exists()){
            // mkdir creates one level only, so the parent folder must exist before the subfolder
            // is made below.
            myFolder.mkdir();
        } else{
            Log.e("folder","created");
        }

        // This mkdir succeeds only because the parent folder was made just above.
        File myFolder2= new File(AppStorage.rootPath+"/"+AppStorage.folderName+"/"+AppStorage.subFolderName);
        if(!myFolder2.exists()){
            myFolder2.mkdir();
        } else{
            Log.e("jj","doInBackground: subfolder created");
        }
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        // Inflated with no parent so that addHeaderView can attach it to the navigation view.
        View navigationHeader = LayoutInflater.from(this).inflate(R.layout.navigation_header, null);

        navigationView = (NavigationView) findViewById(R.id.navigationView);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.addHeaderView(navigationHeader);

        adContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        gridView = (GridView) findViewById(R.id.rvApplist);
        drawerButton = (ImageView) findViewById(R.id.ivDrawer);
        galleryButton = (ImageView) findViewById(R.id.ll_gallery);
        creationButton = (ImageView) findViewById(R.id.ll_creation);
        bannerImage = (ImageView) findViewById(R.id.ivBanner);

        galleryButton.setOnClickListener(this);
        creationButton.setOnClickListener(this);
        drawerButton.setOnClickListener(this);

        Animation blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.blink);
        // Gives the drawer button the blink animation from the start.
        drawerButton.setAnimation(blinkAnimation);
    }

    /**
     * Writes the banner resource as a PNG into the external cache and opens a share chooser
     * carrying that file and the app's store link. It is called only after request code 1 is
     * granted.
     */
    private void shareImage() {
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.banner);
        // Every share overwrites the same image.png in the external cache directory. A failed
        // write is told in a toast and the chooser never opens with a stale or missing file.
        File file = new File(getExternalCacheDir() + "/image.png");
        try (FileOutputStream fOut = new FileOutputStream(file)) {
            // Quality 100 is the maximum; PNG is lossless, so the setting has little effect on the
            // output.
            bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
        } catch (Exception e) {
            Toast.makeText(this, "The image could not be shared", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        startActivity(Intent.createChooser(intent, "Share Image using"));
    }

    /**
     * Starts the registration service only when no "token" value is stored, so registration runs
     * at most once per stored token.
     */
    private void startRegistration() {
        if (!TokenStore.hasValue(this, "token")) {
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        }
    }

    /**
     * This activity is passed as the callback, so the results come back through the
     * AppListCallback methods below.
     */
    private void loadPrimaryList() {
        dataLoader.requestPrimary(this, AppConfig.primaryListUrl);
    }

    private void loadSecondaryList() {
        dataLoader.requestSecondary(this, AppConfig.secondaryListUrl);
    }

    /**
     * Offline fallback. It reads the "splash1_json" remote-config string and takes optional
     * ac_link and privacy_link overrides from it. If the "data" array is non-empty, it is parsed
     * and shown.
     */
    private void loadSplashConfig() {
        String jsonString = remoteConfig.getString("splash1_json");
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject json = new JSONObject(jsonString);
                // optString returns an empty string for a missing key, so the isEmpty test keeps
                // the existing link when the key is absent.
                if (json.optString("ac_link") != null && !TextUtils.isEmpty(json.optString("ac_link"))) {
                    AppConfig.acLink = json.optString("ac_link");
                }
                if (json.optString("privacy_link") != null && !TextUtils.isEmpty(json.optString("privacy_link"))) {
                    AppConfig.privacyLink = json.optString("privacy_link");
                }

                // getJSONArray throws when "data" is missing, which skips the grid. Any links read
                // above have already been stored.
                JSONArray array = json.getJSONArray("data");
                if (array.length() != 0) {
                    showVideos(dataLoader.parseApps(array));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the album screen with request code 112 and tries to show the interstitial ad, but only
     * when read storage permission is granted; otherwise it requests the permission with code
     * 1001.
     */
    private void openGallery() {
        if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            startActivityForResult(new Intent(this, MainAlbumActivity.class), 112);
            showInterstitialAd();
        } else {
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 1001);
        }
    }
    /**
     * Builds the interstitial ad with the unit id from resources. Its listener's c() callback
     * calls loadInterstitialAd, so the ad is requested again after that event.
     */
    private h createInterstitialAd() {

        final h interstitialAd = new h(this);
        interstitialAd.a(getResources().getString(R.string.interstitial_full_screen));

        interstitialAd.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void a() {

            }

            @Override
            public void b() {

            }
            @Override
            public void c() {
                loadInterstitialAd();
            }
        });

        return interstitialAd;
    }

    private void loadInterstitialAd() {
        // Uses the interstitialAd field, which is why onCreate assigns the field before calling
        // this.
        interstitialAd.a(new c_2.a().a());
    }

    private void showInterstitialAd() {

        // The null check covers calls made before onCreate has built the ad.
        if (interstitialAd != null && interstitialAd.a()) {
            interstitialAd.b();
        }
    }

    /**
     * Returns true only when the active network is connected or connecting and the Wi-Fi or mobile
     * network also reports connected or connecting. No active network gives false.
     */
    private boolean isNetworkAvailable() {
        boolean isConnected = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(
                    ConnectivityManager.TYPE_WIFI);

            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(
                    ConnectivityManager.TYPE_MOBILE);

            if ((mobileInfo != null && mobileInfo.isConnectedOrConnecting()) || (wifiInfo != null &&
                    wifiInfo.isConnectedOrConnecting())) {
                isConnected = true;
            }
        }

        return isConnected;
    }

    @Override
    public void onVideosLoaded(ArrayList<AppInfo> videos) {
        // A null or empty result is stored as an empty list. showVideos still runs, so the grid
        // becomes visible with no cells.
        if (videos != null && videos.size() > 0) {

            // Stored in the static list so that updateAdVisibility can show it again without
            // waiting for a new load.
            AppConfig.videoList = videos;

        } else {
            AppConfig.videoList = new ArrayList<>();
        }
        showVideos(AppConfig.videoList);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Rate and More open external links and catch a missing handler with a toast. Share writes
        // the banner and opens a chooser, and Privacy opens WebActivity.
        if (menuItem.getItemId() == R.id.idRate) {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
            }
        } else if (menuItem.getItemId() == R.id.idShare) {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.banner);
            File file = new File(getExternalCacheDir() + "/image.png");
            try (FileOutputStream fOut = new FileOutputStream(file)) {
                bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
            } catch (Exception e) {
                Toast.makeText(this, "The image could not be shared", Toast.LENGTH_LONG).show();
                // A failed write returns early, so no chooser opens without the image file.
                return false;
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            startActivity(Intent.createChooser(intent, "Share Image using"));
        } else if (menuItem.getItemId() == R.id.idMore) {
            // acLink may be overridden by loadSplashConfig from the remote config.
            Uri uri = Uri.parse(AppConfig.acLink);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
            }
        } else if (menuItem.getItemId() == R.id.idPrivacy) {
            Intent intent = new Intent(this, WebActivity.class);
            startActivity(intent);
        }
        // Returns false whatever item was handled.
        return false;
    }

    @Override
    public void onFavoritesLoaded(ArrayList<AppInfo> favorites) {
        // As with videos, a null or empty result becomes an empty list. updateAdVisibility then
        // sees size 0 and requests the secondary list again on its next online call.
        if (favorites != null && favorites.size() > 0) {
            AppConfig.favoriteList = favorites;
        } else {
            AppConfig.favoriteList = new ArrayList<>();
        }
    }

    /**
     * Extracts the ffmpeg asset to the app data path only if the file is not there yet. It then
     * runs chmod 755 on every call, so the copy is executable even when it already existed.
     */
    public void copyFfmpegBinary() {
        File f = new File("/data/data/oblevo.audiovideomixer/ffmpeg");
        if (!f.exists()) {
            Log.e("in ifalready lb","");
            try {

                InputStream is = getAssets().open(binaryNames[0]);
                AssetExtractor extractor = new AssetExtractor(is,"/data/data/oblevo.audiovideomixer/"+binaryNames[0]);
                extractor.extract();

            } catch (IOException e) {
                // An extraction failure is only printed, and the chmod below still runs.
                e.printStackTrace();
            }
        }
        try {
            String[] args = {"/system/bin/chmod","755","/data/data/oblevo.audiovideomixer/ffmpeg"};
            ProcessBuilder pb = new ProcessBuilder(args);
            Process p = pb.start();
            try {
                // Waits for chmod to finish before destroying the process, so the permission
                // change completes first.
                p.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            p.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Online: hides the banner, shows the ad area, starts registration, shows any cached list and
     * requests the lists. Offline: shows the banner, hides ads and falls back to loadSplashConfig.
     */
    public void updateAdVisibility() {

        if (AppConfig.hasConnection(this)) {

            bannerImage.setVisibility(View.GONE);
            adContainer.setVisibility(View.VISIBLE);

            startRegistration();

            if (AppConfig.videoList.size() > 0) {
                showVideos(AppConfig.videoList);
            }
            // The primary list is requested on every online call, even when a cached copy was just
            // shown.
            loadPrimaryList();
            // The secondary list is fetched only while the favorites list is empty. Once a
            // non-empty result is stored, later calls skip it.
            if (AppConfig.favoriteList.size() <= 0) {
                loadSecondaryList();
            }
        } else {
            bannerImage.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.GONE);
            loadSplashConfig();
        }
    }

    public void loadNativeAd() {

        // Uses the placement id from the fb_native string resource.
        nativeAd = new l(this, getResources().getString(R.string.fb_native));
        nativeAd.a(new com.facebook.ads.d() {
            @Override
            public void a(com.facebook.ads.a_2 ad) {
                // Renders native ads onto UI elements
                LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
                // Inflated against adContainer without attaching, then added after the container's
                // old views are removed, so only one ad view exists at a time.
                adView = (LinearLayout) inflater.inflate(R.layout.ad_unit, adContainer, false);

                if (adContainer != null)
                    adContainer.removeAllViews();
                adContainer.addView(adView);

                ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                // Set the Text.
                nativeAdTitle.setText(nativeAd.f());
                nativeAdSocialContext.setText(nativeAd.i());
                nativeAdBody.setText(nativeAd.g());
                nativeAdCallToAction.setText(nativeAd.h());

                // Download and display the ad icon.
                l.a(nativeAd.d(), nativeAdIcon);

                // Download and display the cover image.
                nativeAdMedia.setNativeAd(nativeAd);

                // Add the AdChoices icon
                LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
                com.facebook.ads.b adChoicesView = new com.facebook.ads.b(MainActivity.this, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // Only the title and call-to-action button are registered for clicks, not the
                // whole unit.
                nativeAd.a(adContainer, clickableViews);
            }

            @Override
            public void a(com.facebook.ads.a_2 ad, com.facebook.ads.c error) {

            }

            @Override
            public void b(com.facebook.ads.a_2 ad) {

            }

            @Override
            public void c(com.facebook.ads.a_2 ad) {

            }
        });
        nativeAd.b();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1020 from ExitActivity acts: RESULT_OK there passes RESULT_OK upward
        // and closes this screen. Other codes and results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1020:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open drawer. Only when the drawer is closed does it open
        // ExitActivity for code 1020.
        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawer(navigationView);
        } else {
            Intent intent = new Intent(this, ExitActivity.class);
            startActivityForResult(intent, 1020);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_gallery:
                // openGallery checks the permission again, so this branch and its own else branch
                // both request code 1001.
                if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    openGallery();
                } else {
                    requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 1001);
                }
                break;
            case R.id.ll_creation:
                if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Intent resultIntent = new Intent(this, MyCreationActivity.class);
                    startActivity(resultIntent);
                } else {
                    // Code 1003 is answered in onRequestPermissionsResult, which starts
                    // MyCreationActivity with request code 112.
                    requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 1003);
                }
                break;
            case R.id.ivDrawer:
                drawerLayout.openDrawer(navigationView);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting no title must happen before setContentView, or the window feature cannot be
        // applied.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_second);
        loadNativeAd();

        // Assigned before loadInterstitialAd, which reads the field.
        interstitialAd = createInterstitialAd();
        loadInterstitialAd();
        copyFfmpegBinary();

        dataLoader = new AppListParser();
        remoteConfig = RemoteConfig.getInstance(this);
        setupViews();

        // The dialog is shown only until its OK button stores "isPermission" as true, and only on
        // the four listed manufacturers. Other devices never see it.
        if (!AppConfig.getPreference(this, "isPermission")) {
            if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
                autoStartPackage = "com.miui.securitycenter";
                autoStartActivity = "com.miui.permcenter.autostart.AutoStartManagementActivity";
                showAutoStartDialog(this);
            } else if (Build.MANUFACTURER.equalsIgnoreCase("oppo")) {
                autoStartPackage = "com.coloros.safecenter";
                autoStartActivity = "com.coloros.safecenter.permission.startup.StartupAppListActivity";
                showAutoStartDialog(this);
            } else if (Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
                autoStartPackage = "com.vivo.permissionmanager";
                autoStartActivity = "com.vivo.permissionmanager.activity.BgStartUpManagerActivity";
                showAutoStartDialog(this);
            } else if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
                autoStartPackage = "com.huawei.systemmanager";
                autoStartActivity = "com.huawei.systemmanager.optimize.process.ProtectActivity";
                showAutoStartDialog(this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the receiver registered in onResume. Each pause follows a resume, so the
        // field holds a registered receiver here.
        unregisterReceiver(networkReceiver);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 shares the image on grant; on denial it requests read storage again with code 1
        // while that permission is still missing.
        switch (requestCode) {
            case 1: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareImage();
                } else {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }
                }
                return;
            }
        }
        // A denied request with codes 1001, 1003 or 1002 closes the activity. An empty result
        // array also counts as denial, because of the length check.
        if (requestCode == 1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                finish();
            }
        } else if (requestCode == 1003) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent resultIntent = new Intent(this, MyCreationActivity.class);
                startActivityForResult(resultIntent, 112);
            } else {
                finish();
            }
        } else if (requestCode == 1002) {
            // A grant for code 1002 does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is made on each resume and listens for connectivity changes until the
        // matching onPause.
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
