// Stands in for the push service's message receiver. A plain Service: an intent with
// ACTION_MESSAGING_EVENT started on it is handed to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

	/** The action of an intent that delivers one message. */
	public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

	/** The extra that holds the notification body. Every other String extra goes to the data map. */
	public static final String EXTRA_NOTIFICATION_BODY = "gcm.notification.body";

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	/**
	 * Builds the message from the intent's extras and calls onMessageReceived on this thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
			Map<String, String> data = new HashMap<String, String>();
			Bundle extras = intent.getExtras();
			if (extras != null) {
				for (String key : extras.keySet()) {
					if (!EXTRA_NOTIFICATION_BODY.equals(key)) {
						data.put(key, extras.getString(key));
					}
				}
			}
			// Unlike this stub, the real service calls onMessageReceived on a background thread,
			// not the main one.
			onMessageReceived(new RemoteMessage(data, intent.getStringExtra(EXTRA_NOTIFICATION_BODY)));
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
