/*
 * Stand-in for the AdMob ad listener (com.google.android.gms.ads.AdListener), written from this
 * app's calls only. Every event is a no-op until overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}
}
