/*
 * On the IntentService worker thread, asks InstanceID for a token scoped "GCM" for this package
 * and stores it under "token" through TokenStore, where TokenStore.hasValue can check it.
 */
package oblevo.audiovideomixer.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;

import oblevo.audiovideomixer.parser.TokenStore;

/**
 * Registers for push messages and keeps the token as "token", so registration runs once.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = InstanceID.getInstance(this).getToken(getPackageName(), "GCM");
        TokenStore.setValue(this, "token", token);
    }
}
