/*
 * Stand-in for the AdMob banner size (com.google.android.gms.ads.AdSize), written from this app's
 * calls only. Sizes are in dp; FULL_WIDTH fills the parent's width.
 */
package com.google.android.gms.ads;

public final class AdSize {

	public static final int FULL_WIDTH = -1;

	/**
	 * Fixed 50 dp height; the real one varies by screen.
	 */
	public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, 50);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
