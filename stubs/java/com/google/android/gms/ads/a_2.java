// Stand-in for the ad SDK (stubs/): the interstitial's listener; c() reports it closed.
package com.google.android.gms.ads;

public interface a_2 {
    void a();

    void b();

    void c();
}
