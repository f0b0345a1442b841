/*
 * Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics:
 * getInstance(Context) for the instance, logEvent(String, Bundle) to log an event), written from
 * this app's calls only. Nothing is sent: each event is kept in memory with a copy of its
 * parameters and can be read back with getEvents().
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {

	private static FirebaseAnalytics instance = null;

	private final List<Pair<String, Bundle>> events = new ArrayList<Pair<String, Bundle>>();

	private FirebaseAnalytics() {
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public void logEvent(String name, Bundle params) {
		synchronized (events) {
			// This stub keeps events in memory and never sends them, unlike the library; getEvents
			// has no library counterpart.
			events.add(new Pair<String, Bundle>(name, params != null ? new Bundle(params) : null));
		}
	}

	public List<Pair<String, Bundle>> getEvents() {
		synchronized (events) {
			return new ArrayList<Pair<String, Bundle>>(events);
		}
	}
}
