/*
 * Builds a smart-size banner ad view inside a given layout, starts loading it, and acts as the
 * view's own listener. A successful load is passed to the optional callback. The other ad events
 * only defer to the base listener. The ad view is public so the controller can pause, resume and
 * destroy it.
 */
package com.garnera.ads;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.garnera.iyf.HomeBaseActivity;
import com.garnera.iyf.R;

public class AdBannerLoader extends AdListener {

	public AdView adView = null;

	private AdListener2 callback = null;
	private HomeBaseActivity context = null;

	public AdBannerLoader(HomeBaseActivity context, AdListener2 callback) {
		this.context = context;
		this.callback = callback;
	}

	public void showBanner(LinearLayout layout) {

		// A second call replaces the earlier view, which is cleared, taken out of its layout and
		// destroyed before the new one is made.
		if (adView != null) {
			adView.removeAllViews();
			if (adView.getParent() != null)
				((ViewGroup) adView.getParent()).removeView(adView);
			adView.destroy();
		}

		adView = new AdView(context);
		// The ad unit id is read from a string resource each time a banner is made.
		adView.setAdUnitId(context.getString(R.string.publisher_id));
		adView.setAdSize(AdSize.SMART_BANNER);

		if (adView != null) {
			// The listener is set before the view is added and the load starts, so the loaded
			// event can reach the callback.
			adView.setAdListener(this);
			layout.addView(adView);
			requestAd();
		}
	}

	public void requestAd() {
		if (adView != null) {
			adView.loadAd(new AdRequest.Builder().build());
		}
		
	}

	@Override
	public void onAdClosed() {
		super.onAdClosed();
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {

		super.onAdFailedToLoad(errorCode);
	}

	@Override
	public void onAdLeftApplication() {
		super.onAdLeftApplication();
	}

	@Override
	public void onAdLoaded() {

		// The callback is optional; with none set, a loaded ad goes only to the base listener.
		if (callback != null) {
			callback.onAdLoaded();
		}

		super.onAdLoaded();
	}

	@Override
	public void onAdOpened() {

		super.onAdOpened();
	}


}
