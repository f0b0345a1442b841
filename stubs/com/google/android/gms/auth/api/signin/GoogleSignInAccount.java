/*
 * Stand-in for Google Play services' signed-in account
 * (com.google.android.gms.auth.api.signin.GoogleSignInAccount), written from this app's calls only.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

	private final String id;
	private final String idToken;
	private final String email;
	private final String displayName;

	GoogleSignInAccount(String id, String idToken, String email, String displayName) {
		this.id = id;
		this.idToken = idToken;
		this.email = email;
		this.displayName = displayName;
	}

	public String getId() {
		return id;
	}

	public String getIdToken() {
		return idToken;
	}

	public String getEmail() {
		return email;
	}

	public String getDisplayName() {
		return displayName;
	}
}
