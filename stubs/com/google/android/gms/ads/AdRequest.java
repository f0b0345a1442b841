/*
 * Stand-in for the AdMob ad request (com.google.android.gms.ads.AdRequest), written from this app's
 * calls only.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	public static final int ERROR_CODE_INVALID_REQUEST = 1;

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
