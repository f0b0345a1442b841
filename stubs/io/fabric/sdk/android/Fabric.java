/*
 * Stand-in for the Fabric kit registry (io.fabric.sdk.android.Fabric), called by this app as
 * Fabric.with(Context, kits...), written from this app's calls only. It keeps the kits it is given
 * in memory (getKits()) and starts nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

	private static final List<Object> kits = new ArrayList<Object>();

	private Fabric() {
	}

	/**
	 * Unlike the library, this stub starts no kit and returns nothing rather than a Fabric
	 * instance.
	 */
	public static void with(Context context, Object... given) {
		synchronized (kits) {
			kits.addAll(Arrays.asList(given));
		}
	}

	public static List<Object> getKits() {
		synchronized (kits) {
			return new ArrayList<Object>(kits);
		}
	}
}
