package com.garnera.iyf;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * On a token refresh, the fetch and upload are handed to RegistrationIntentService.
 */
public class RJSInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        // Fetch the updated Instance ID token and send it to the server.
        startService(new Intent(this, RegistrationIntentService.class));
    }
}
