/*
 * Stand-in for GCM's Instance ID (com.google.android.gms.iid.InstanceID), written from this app's
 * calls only. getToken hands out a token generated (random UUID) for this app instance, one per
 * sender and scope, kept in the app's own shared preferences so that later calls return the same
 * token until the app's data is cleared.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

	private static final String PREFS_NAME = "com.google.android.gms.iid.InstanceID";

	private final SharedPreferences store;

	private InstanceID(Context context) {
		store = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context) {
		Context app = context.getApplicationContext();
		return new InstanceID(app != null ? app : context);
	}

	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		String key = "token|" + authorizedEntity + "|" + scope;
		synchronized (InstanceID.class) {
			String token = store.getString(key, null);
			if (token == null) {
				// This stub makes the token locally as a random UUID and ignores extras, whereas
				// the library fetches tokens from Google's servers over the network.
				token = UUID.randomUUID().toString();
				if (!store.edit().putString(key, token).commit()) {
					throw new IOException("Token could not be stored");
				}
			}
			return token;
		}
	}
}
