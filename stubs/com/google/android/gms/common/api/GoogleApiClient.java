/*
 * Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api.GoogleApiClient),
 * written from this app's calls only. It keeps the APIs and options it was built with. There is no
 * remote service to wait for, so a client built with enableAutoManage is connected when build()
 * returns, and a connection never fails.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context context;
	private final Map<Api<?>, Object> apis;
	private boolean connecting = false;
	private boolean connected = false;

	private GoogleApiClient(Context context, Map<Api<?>, Object> apis) {
		this.context = context;
		this.apis = apis;
	}

	public Context getContext() {
		return context;
	}

	public Object getApiOptions(Api<?> api) {
		return apis.get(api);
	}

	public synchronized boolean isConnecting() {
		return connecting;
	}

	public synchronized boolean isConnected() {
		return connected;
	}

	/**
	 * Connects at once here; the real connect is asynchronous and reports through callbacks.
	 */
	public synchronized void connect() {
		connecting = true;
		// Nothing remote to reach: the connection is made at once.
		connected = true;
		connecting = false;
	}

	public static final class Builder {

		private final Context context;
		private final Map<Api<?>, Object> apis = new HashMap<Api<?>, Object>();
		private boolean autoManage = false;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The activity and listener are ignored; the real client connects and disconnects with the
		 * activity's start and stop.
		 */
		public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
			autoManage = true;
			return this;
		}

		public <O> Builder addApi(Api<O> api, O options) {
			apis.put(api, options);
			return this;
		}

		public GoogleApiClient build() {
			GoogleApiClient client = new GoogleApiClient(context, apis);
			if (autoManage) {
				client.connect();
			}
			return client;
		}
	}
}
