// Stand-in for the ad SDK (stubs/): a load error.
package com.facebook.ads;

public class c {
}
