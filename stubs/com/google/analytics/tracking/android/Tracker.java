/*
 * Stand-in for Google Analytics v2's Tracker: each hit is written to the Android log.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	static final String TAG = "Analytics";

	public void sendView(String appScreen) {
		Log.i(TAG, "view: " + appScreen);
	}

	public void sendTransaction(Transaction transaction) {
		Log.i(TAG, "transaction: " + transaction);
	}
}
