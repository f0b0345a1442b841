/*
 * Stand-in for Firebase Analytics, called by this app under the renamed form
 * com.google.firebase.a.a_2 (a(Context) for the instance, a(String, Bundle) to log an event),
 * written from this app's calls only. Nothing is sent: each event is kept in memory with a copy of
 * its parameters and can be read back with getEvents().
 */
package com.google.firebase.a;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

	private static a_2 instance = null;

	private final List<Pair<String, Bundle>> events = new ArrayList<Pair<String, Bundle>>();

	private a_2() {
	}

	public static synchronized a_2 a(Context context) {
		if (instance == null) {
			instance = new a_2();
		}
		return instance;
	}

	public void a(String name, Bundle params) {
		synchronized (events) {
			events.add(new Pair<String, Bundle>(name, params != null ? new Bundle(params) : null));
		}
	}

	public List<Pair<String, Bundle>> getEvents() {
		synchronized (events) {
			return new ArrayList<Pair<String, Bundle>>(events);
		}
	}
}
