/*
 * Stand-in for GCM's token-refresh receiver base (com.google.android.gms.iid.InstanceIDListenerService),
 * written from this app's calls only. Starting the service (as the push host does when tokens must
 * be renewed) calls onTokenRefresh, which subclasses override, and then stops the service.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

	public void onTokenRefresh() {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start calls onTokenRefresh here, whatever the intent; the library does so only on
		// refresh requests.
		onTokenRefresh();
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
