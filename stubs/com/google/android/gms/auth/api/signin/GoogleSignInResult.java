/*
 * Stand-in for Google Play services' sign-in result
 * (com.google.android.gms.auth.api.signin.GoogleSignInResult), written from this app's calls only.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {

	private final GoogleSignInAccount account;

	GoogleSignInResult(GoogleSignInAccount account) {
		this.account = account;
	}

	public boolean isSuccess() {
		return account != null;
	}

	public GoogleSignInAccount getSignInAccount() {
		return account;
	}
}
