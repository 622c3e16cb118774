// Stands in for the page-view analytics service's tracker. It writes what it is given to the log
// and sends nothing anywhere.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	/**
	 * Context is ignored; the real tracker also sends queued hits every dispatchPeriod seconds.
	 */
	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		Log.i(TAG, "startNewSession " + accountId + " " + dispatchPeriod);
	}

	public void trackPageView(String pageUrl) {
		Log.i(TAG, "trackPageView " + pageUrl);
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.i(TAG, "trackEvent " + category + " " + action + " " + label + " " + value);
	}

	public void stopSession() {
		Log.i(TAG, "stopSession");
	}
}
