// Stand-in for the ad SDK (stubs/): an ad, as its listener receives it.
package com.facebook.ads;

public interface a_2 {
}
