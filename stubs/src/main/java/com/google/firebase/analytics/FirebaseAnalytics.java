// Stands in for the app-analytics service's client. It writes to the log that it was asked for
// and sends nothing anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

public class FirebaseAnalytics {

	private static final String TAG = "FirebaseAnalytics";

	private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

	public static FirebaseAnalytics getInstance(Context context) {
		Log.i(TAG, "getInstance " + context.getPackageName());
		return INSTANCE;
	}
}
