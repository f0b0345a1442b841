/*
 * Stand-in for the GCM message receiver base (com.google.android.gms.gcm.GcmListenerService),
 * written from this app's calls only. A push host delivers a message either by calling
 * deliver(from, data) on the service, or by starting the service with the message data as intent
 * extras and the sender in the extra "from"; the latter runs deliver on a worker thread and then
 * stops the service. deliver hands the message to onMessageReceived, which subclasses override.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class GcmListenerService extends Service {

	public static final String EXTRA_FROM = "from";

	public void onMessageReceived(String from, Bundle data) {
	}

	/**
	 * deliver has no counterpart in the library class; here it only forwards the message to
	 * onMessageReceived.
	 */
	public void deliver(String from, Bundle data) {
		onMessageReceived(from, data);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final Bundle data = intent != null && intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
		final String from = data.getString(EXTRA_FROM);
		data.remove(EXTRA_FROM);
		new Thread() {
			@Override
			public void run() {
				try {
					deliver(from, data);
				} finally {
					stopSelf(startId);
				}
			}
		}.start();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
