// Stand-in for the push registration service (stubs/): push isn't rebuilt, so a token is made here.
package com.google.android.gms.iid;

import android.content.Context;

import java.util.UUID;

public class InstanceID {
    public static InstanceID getInstance(Context context) {
        return new InstanceID();
    }

    /**
     * Each call returns a new random value, while Google's InstanceID reuses the token it
     * registered.
     */
    public String getToken(String authorizedEntity, String scope) {
        return UUID.randomUUID().toString();
    }
}
