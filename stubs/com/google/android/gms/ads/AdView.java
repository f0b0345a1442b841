/*
 * Stand-in for the AdMob banner view (com.google.android.gms.ads.AdView), written from this app's
 * calls only. loadAd shows a plain banner (a label with the ad unit id, sized by the AdSize) and
 * then tells the listener onAdLoaded on the main thread; a request without an ad unit id or size
 * gets onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST). A destroyed view loads nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

	private String adUnitId = null;
	private AdSize adSize = null;
	private AdListener adListener = null;
	private boolean destroyed = false;

	public AdView(Context context) {
		super(context);
	}

	/**
	 * Can be set any number of times here; the real AdView throws IllegalStateException on a
	 * second call.
	 */
	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public AdSize getAdSize() {
		return adSize;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		if (destroyed) {
			return;
		}
		// The real AdView throws IllegalStateException here instead of reporting a failed load.
		if (adUnitId == null || adUnitId.length() == 0 || adSize == null) {
			notifyListener(false);
			return;
		}
		TextView banner = new TextView(getContext());
		banner.setText(adUnitId);
		banner.setGravity(Gravity.CENTER);
		float density = getResources().getDisplayMetrics().density;
		int width = adSize.getWidth() == AdSize.FULL_WIDTH ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (adSize.getWidth() * density);
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, adSize.getHeight(), getResources().getDisplayMetrics());
		removeAllViews();
		addView(banner, new FrameLayout.LayoutParams(width, height));
		notifyListener(true);
	}

	private void notifyListener(final boolean loaded) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (destroyed || adListener == null) {
					return;
				}
				if (loaded) {
					adListener.onAdLoaded();
				} else {
					adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
				}
			}
		});
	}

	/**
	 * Nothing refreshes in the background, so there is nothing to stop or restart.
	 */
	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		destroyed = true;
		adListener = null;
		removeAllViews();
	}
}
