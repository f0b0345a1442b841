/*
 * Wraps one banner loader so a screen can put a banner in a layout and pass pause, resume and
 * destroy on to its ad view.
 */
package com.garnera.ads;

import android.widget.LinearLayout;

import com.garnera.iyf.HomeBaseActivity;

public class AdBannerController {

	private AdBannerLoader banner = null;

	public AdBannerController(HomeBaseActivity context, AdListener2 callback) {
		banner = new AdBannerLoader(context, callback);

	}

	public void addToLayout(LinearLayout layout) {

		banner.showBanner(layout);
	}

	public void destroy() {
		if (banner != null) {

			if (banner.adView != null) {
				banner.adView.removeAllViews();
				banner.adView.destroy();
			}
			// Once the loader is dropped, pause and resume do nothing, and addToLayout would fail
			// on the null loader.
			banner = null;
		}
	}


	public void resume() {
		if (banner != null && banner.adView != null) {
			banner.adView.resume();
		}
	}

	public void pause() {
		if (banner != null && banner.adView != null) {
			banner.adView.pause();
		}
	}


}
