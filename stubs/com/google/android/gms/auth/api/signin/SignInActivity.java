/*
 * Stand-in for Google's account chooser screen, opened by GoogleSignInApi.getSignInIntent. It signs
 * in the test account GoogleSignInApi holds, issues a newly generated id token, gives the email
 * only if the options asked for it, and returns the account to the caller.
 * On a device it must be declared in the manifest:
 * <activity android:name="com.google.android.gms.auth.api.signin.SignInActivity" />
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class SignInActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra(GoogleSignInApi.EXTRA_ID, GoogleSignInApi.getAccountId());
		// A random UUID rather than a signed JWT, and given even without requestIdToken, unlike
		// the real sign-in.
		data.putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, UUID.randomUUID().toString());
		data.putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, GoogleSignInApi.getAccountName());
		if (getIntent().getBooleanExtra(GoogleSignInApi.EXTRA_REQUEST_EMAIL, false)) {
			data.putExtra(GoogleSignInApi.EXTRA_EMAIL, GoogleSignInApi.getAccountEmail());
		}
		setResult(RESULT_OK, data);
		finish();
	}
}
