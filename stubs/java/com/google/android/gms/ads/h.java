// Stand-in for the ad SDK's interstitial (stubs/, not the real SDK): a load is ready at once,
// and showing it closes it at once, which reports c() to the listener.
package com.google.android.gms.ads;

import android.content.Context;

public class h {
    private a_2 listener;
    private boolean loaded;

    public h(Context context) {
    }

    public void a(String adUnitId) {
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    public void a(c_2 request) {
        loaded = true;
    }

    public boolean a() {
        return loaded;
    }

    public void b() {
        loaded = false;
        if (listener != null) listener.c();
    }
}
