// Stands in for the push service's token-refresh receiver. A plain Service: an intent with
// ACTION_INSTANCE_ID_EVENT started on it calls onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

	/** The action of an intent that tells of a new token. */
	public static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

	public void onTokenRefresh() {
	}

	/**
	 * Gives FirebaseInstanceId the application context, so the token it makes is kept in this
	 * install's preferences.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		FirebaseInstanceId.context = getApplicationContext();
	}

	/**
	 * Calls onTokenRefresh on this thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
			onTokenRefresh();
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
