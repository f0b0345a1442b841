/*
 * Stand-in for Google Play services' sign-in API (com.google.android.gms.auth.api.signin.GoogleSignInApi,
 * reached as Auth.GoogleSignInApi), written from this app's calls only. The sign-in intent opens
 * SignInActivity, the stand-in account chooser, which signs in the test account set here with
 * setTestAccount or by the system properties google.test.id, google.test.name and google.test.email.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

	static final String EXTRA_REQUEST_EMAIL = "com.google.android.gms.auth.api.signin.request_email";
	static final String EXTRA_ID = "com.google.android.gms.auth.api.signin.id";
	static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.api.signin.id_token";
	static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.email";
	static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.api.signin.display_name";

	private static String accountId = null;
	private static String accountName = null;
	private static String accountEmail = null;

	/**
	 * Sets the account the next sign-in returns; a null value falls back to the system property,
	 * then to a plain default.
	 */
	public static synchronized void setTestAccount(String id, String name, String email) {
		accountId = id;
		accountName = name;
		accountEmail = email;
	}

	static synchronized String getAccountId() {
		return accountId != null ? accountId : System.getProperty("google.test.id", "100000000000000000001");
	}

	static synchronized String getAccountName() {
		return accountName != null ? accountName : System.getProperty("google.test.name", "Test User");
	}

	static synchronized String getAccountEmail() {
		return accountEmail != null ? accountEmail : System.getProperty("google.test.email", "test.user@example.com");
	}

	public Intent getSignInIntent(GoogleApiClient client) {
		GoogleSignInOptions options = (GoogleSignInOptions) client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
		Intent intent = new Intent(client.getContext(), SignInActivity.class);
		intent.putExtra(EXTRA_REQUEST_EMAIL, options != null && options.isEmailRequested());
		return intent;
	}

	/**
	 * Reads the account SignInActivity returned; a cancelled sign-in (no data) gives a failed result.
	 */
	public GoogleSignInResult getSignInResultFromIntent(Intent data) {
		if (data == null || data.getStringExtra(EXTRA_ID) == null) {
			return new GoogleSignInResult(null);
		}
		return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
				data.getStringExtra(EXTRA_ID_TOKEN), data.getStringExtra(EXTRA_EMAIL),
				data.getStringExtra(EXTRA_DISPLAY_NAME)));
	}
}
