/*
 * Stand-in for Google Analytics v2's EasyTracker, which no package registry serves. It keeps only
 * the calls the app makes and writes each hit to the Android log instead of sending it.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public class EasyTracker {

	private static final EasyTracker instance = new EasyTracker();
	private static final Tracker tracker = new Tracker();

	public static EasyTracker getInstance() {
		return instance;
	}

	public static Tracker getTracker() {
		return tracker;
	}

	public void activityStart(Activity activity) {
		Log.i(Tracker.TAG, "activity start: " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.i(Tracker.TAG, "activity stop: " + activity.getClass().getSimpleName());
	}
}
