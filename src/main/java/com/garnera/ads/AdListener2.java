/*
 * Implemented by a screen that waits for a banner before showing its ad layout.
 */
package com.garnera.ads;

/**
 * Told by AdBannerLoader when its banner has loaded, so the screen can show the ad layout.
 */
public interface AdListener2 {

	void onAdLoaded();
}
