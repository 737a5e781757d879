/*
 * Shows an exit confirmation with Yes, No and a rate button, above a grid of promoted apps. On
 * create, loadApps shows the static AppConfig.cachedApps and refreshes them through AppListParser
 * when online, or, when offline, parses the "data" array of the "exit_json" string kept in
 * RemoteConfig. Fetched lists arrive in onAppsLoaded, which replaces the cache and refills the
 * grid through showApps and showAppGrid. A NetworkChangeReceiver is registered in onResume and
 * unregistered in onPause, so it exists only while the screen is in front.
 */
package oblevo.audiovideomixer.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import oblevo.audiovideomixer.R;
import oblevo.audiovideomixer.adapter.AppListAdapter;
import oblevo.audiovideomixer.model.AppInfo;
import oblevo.audiovideomixer.parser.AppConfig;
import oblevo.audiovideomixer.parser.AppListParser;
import oblevo.audiovideomixer.parser.NetworkChangeReceiver;
import oblevo.audiovideomixer.parser.RemoteConfig;
import oblevo.audiovideomixer.view.ExpandableGridView;

public class ExitActivity extends Activity implements AppListParser.AppListCallback {

    private TextView yesButton, noButton, rateButton;
    ExpandableGridView appGrid;
    /**
     * Shared by the adapter and the item click handler, so a grid position indexes the same entry
     * in both.
     */
    ArrayList<AppInfo> appList;
    private LinearLayout appsLayout;
    private RemoteConfig settings;
    AppListParser appListParser;
    BroadcastReceiver networkReceiver;
    /**
     * Number of entries showAppGrid copies; showApps sets it to the size of the list it receives.
     */
    int appCount;

    /**
     * Appends the first appCount entries of apps to appList, which showApps has just cleared, then
     * builds a new adapter over it.
     */
    private void showAppGrid(boolean isVisible, boolean isTitle,
                             boolean isSubTitle, ArrayList<AppInfo> apps) {
        if (isVisible) {
            appsLayout.setVisibility(View.VISIBLE);

            for (int i = 0; i<appCount; i++) {
                appList.add(apps.get(i));
                Log.d("size", "setRecyclerView: "+ appList.size());
            }
            final AppListAdapter appAdapter = new AppListAdapter(this, appList, true);
            // runOnUiThread posts the adapter when called off the main thread and runs it at once
            // on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    appGrid.setAdapter(appAdapter);
                }
            });
            appGrid.setVisibility(View.VISIBLE);
        } else
            appGrid.setVisibility(View.GONE);
    }

    private void initViews() {
        noButton=(TextView)findViewById(R.id.btnNo);
        yesButton=(TextView)findViewById(R.id.btnYes);
        rateButton=(TextView)findViewById(R.id.btnRate);

        appGrid = (ExpandableGridView) findViewById(R.id.gvAppList);
        appGrid.setExpanded(true);
        appsLayout = (LinearLayout) findViewById(R.id.loutApps);
        appsLayout.setVisibility(View.GONE);
        appList = new ArrayList<AppInfo>();

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens this package's store page; NEW_TASK together with CLEAR_TASK starts the
                // store in a fresh task.
                Uri uri=Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName());
                Intent intentRate=new Intent(Intent.ACTION_VIEW,uri);
                intentRate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                try {
                    startActivity(intentRate);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_OK tells the caller the user confirmed exit; No finishes with the default
                // RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void fetchAppList() {
        appListParser.fetchApps(this, AppConfig.appListUrl);
    }

    private void showApps(ArrayList<AppInfo> apps) {
        // Clearing first makes each call replace the shown apps rather than append to them.
        this.appList.clear();
        appCount = apps.size();
        showAppGrid(true, false, false, apps);
    }

    /**
     * Back is ignored, so the screen closes only through Yes or No.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_exit);
        appListParser = new AppListParser();
        settings = RemoteConfig.getInstance(this);
        initViews();
        loadApps();
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Links open only when isNetworkAvailable is true; otherwise a toast is shown and
                // nothing starts.
                if (isNetworkAvailable()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appList.get(i).getLink()));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(ExitActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                Toast.makeText(ExitActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * True only if the active network is connected or connecting and either the Wi-Fi or the
     * mobile network is too.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = false;
        // Example: a connected active network with neither Wi-Fi nor mobile connected, such as
        // Ethernet, gives false.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((mobileInfo != null && mobileInfo.isConnectedOrConnecting()) || (wifiInfo != null && wifiInfo.isConnectedOrConnecting())) {
                isConnected = true;
            }
        }
        return isConnected;
    }

    public void loadApps() {
        // Online, cached apps are shown at once and then refreshed by fetchAppList; offline, only
        // the stored JSON is used and AppConfig.cachedApps is not consulted.
        if (this.isNetworkAvailable()) {
            if (AppConfig.cachedApps.size() > 0) {
                this.showApps(AppConfig.cachedApps);
            }
            this.fetchAppList();
        } else {
            this.loadCachedApps();
        }
    }

    private void loadCachedApps() {
        String json = this.settings.getString("exit_json");
        // An empty or missing string skips parsing; malformed JSON or a missing "data" key is
        // logged and leaves the apps layout hidden.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray dataArray = new JSONObject(json).getJSONArray("data");
                if (dataArray.length() != 0) {
                    this.showApps(this.appListParser.parseApps(dataArray));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAppsLoaded(ArrayList<AppInfo> appList) {
        // A null or empty result still replaces the cache with an empty list, so the shown grid is
        // emptied rather than kept.
        if (appList == null || appList.size() <= 0) {
            AppConfig.cachedApps = new ArrayList<>();
        } else {
            AppConfig.cachedApps= appList;
        }
        showApps(AppConfig.cachedApps);
    }

    @Override
    public void onAppsFailed(ArrayList<AppInfo> appList) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; each pause unregisters the receiver created at
        // the latest resume.
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
