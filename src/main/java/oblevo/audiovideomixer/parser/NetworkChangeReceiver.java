/*
 * Keeps the screen that registered it and, on each broadcast, calls a refresh method chosen by
 * that screen's type. MainActivity gets updateAdVisibility and ExitActivity gets loadApps; any
 * other screen gets nothing.
 */
package oblevo.audiovideomixer.parser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import oblevo.audiovideomixer.activity.ExitActivity;
import oblevo.audiovideomixer.activity.MainActivity;

/**
 * Registered by a screen for connectivity changes; each change refreshes that screen's lists.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * The screen refreshed on each change; the Context passed to onReceive is not used.
     */
    private final Context screen;

    public NetworkChangeReceiver(Context screen) {
        this.screen = screen;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (screen instanceof MainActivity) {
            ((MainActivity) screen).updateAdVisibility();
        } else if (screen instanceof ExitActivity) {
            ((ExitActivity) screen).loadApps();
        }
    }
}
