/*
 * Stand-in for the Facebook SDK entry point (com.facebook.FacebookSdk), written from this app's
 * calls only. It keeps the application context and the test account that the stand-in login and
 * Graph /me answer for. The account is read from the system properties facebook.test.id,
 * facebook.test.name and facebook.test.email, or set with setTestAccount.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private static Context applicationContext = null;
	private static String accountId = null;
	private static String accountName = null;
	private static String accountEmail = null;

	private FacebookSdk() {
	}

	public static synchronized boolean isInitialized() {
		return applicationContext != null;
	}

	public static synchronized void sdkInitialize(Context context) {
		// Only keeps the context; the SDK also reads the application id and runs its setup.
		applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized Context getApplicationContext() {
		return applicationContext;
	}

	/**
	 * Sets the account that the next login signs in; a null value falls back to the system
	 * property, then to a plain default.
	 */
	public static synchronized void setTestAccount(String id, String name, String email) {
		accountId = id;
		accountName = name;
		accountEmail = email;
	}

	public static synchronized String getAccountId() {
		// The test-account getters exist only in this stub; the SDK has nothing like them.
		return accountId != null ? accountId : System.getProperty("facebook.test.id", "100000000000001");
	}

	public static synchronized String getAccountName() {
		return accountName != null ? accountName : System.getProperty("facebook.test.name", "Test User");
	}

	public static synchronized String getAccountEmail() {
		return accountEmail != null ? accountEmail : System.getProperty("facebook.test.email", "test.user@example.com");
	}
}
