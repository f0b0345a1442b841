/*
 * Stand-in for the Facebook SDK's LoginManager (com.facebook.login.LoginManager), written from this
 * app's calls only. In place of the Facebook login screen it signs in the test account held by
 * FacebookSdk (setTestAccount or the facebook.test.* system properties), grants the requested
 * read permissions with a newly generated token, and hands that result, on the main thread, to the
 * CallbackManager registered last (as the activity's onActivityResult would).
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {

	public static final String EXTRA_TOKEN = "com.facebook.login.token";
	public static final String EXTRA_USER_ID = "com.facebook.login.user_id";
	public static final String EXTRA_PERMISSIONS = "com.facebook.login.permissions";
	public static final String EXTRA_ERROR = "com.facebook.login.error";

	private static LoginManager instance = null;

	private CallbackManager callbackManager = null;

	LoginManager() {
	}

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callbackManager = callbackManager;
		callbackManager.registerLoginCallback(callback);
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		final Intent data = new Intent();
		data.putExtra(EXTRA_TOKEN, UUID.randomUUID().toString());
		data.putExtra(EXTRA_USER_ID, FacebookSdk.getAccountId());
		data.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
		final CallbackManager target = callbackManager;
		if (target == null) {
			return;
		}
		// Instead of opening the Facebook login screen and waiting for the activity's
		// onActivityResult, the result is posted straight to the last registered CallbackManager;
		// with none registered, nothing happens.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				target.onActivityResult(CallbackManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK, data);
			}
		});
	}
}
