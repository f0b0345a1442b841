/*
 * Stand-in for the Crashlytics kit (com.crashlytics.android.Crashlytics), written from this app's
 * calls only. Nothing is reported anywhere: each log(String) message is kept in memory, in
 * call order, and can be read back with getLog().
 */
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.List;

public class Crashlytics {

	private static final List<String> log = new ArrayList<String>();

	public Crashlytics() {
	}

	/**
	 * Unlike the real kit, which attaches logged messages to crash reports, this only appends to
	 * an in-memory list.
	 */
	public static void log(String message) {
		synchronized (log) {
			log.add(message);
		}
	}

	public static List<String> getLog() {
		synchronized (log) {
			return new ArrayList<String>(log);
		}
	}
}
