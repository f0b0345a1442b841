/*
 * Stand-in for the Facebook SDK's CallbackManager (com.facebook.CallbackManager), written from this
 * app's calls only. It holds the callback registered through LoginManager and passes a login
 * result (request code 64206) to it.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;

public class CallbackManager {

	public static final int LOGIN_REQUEST_CODE = 64206;

	private FacebookCallback<LoginResult> loginCallback = null;

	CallbackManager() {
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
		loginCallback = callback;
	}

	/**
	 * Takes the result the login screen returned. Returns false for other request codes.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) {
			return false;
		}
		if (resultCode == Activity.RESULT_CANCELED) {
			loginCallback.onCancel();
			return true;
		}
		// The token comes from this stub's own extras, which the stub LoginManager fills, not from
		// the SDK's login result format.
		String token = data != null ? data.getStringExtra(LoginManager.EXTRA_TOKEN) : null;
		if (resultCode != Activity.RESULT_OK || token == null) {
			String error = data != null ? data.getStringExtra(LoginManager.EXTRA_ERROR) : null;
			loginCallback.onError(new FacebookException(error != null ? error : "Login failed"));
			return true;
		}
		ArrayList<String> granted = data.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS);
		AccessToken accessToken = new AccessToken(token, data.getStringExtra(LoginManager.EXTRA_USER_ID),
				granted != null ? granted : new ArrayList<String>());
		AccessToken.setCurrentAccessToken(accessToken);
		loginCallback.onSuccess(new LoginResult(accessToken, accessToken.getPermissions()));
		return true;
	}
}
