// Stands in for the push service's token holder. The token is a random UUID, made once per install
// and kept in the app's preferences; nothing is registered anywhere.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

	private static final String PREFS_NAME = "firebase_instance_id";

	private static final String KEY_TOKEN = "token";

	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	/** Set by FirebaseInstanceIdService.onCreate. Without it the token lives only in memory. */
	static Context context;

	private String token;

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	/**
	 * Never null in this stub, while the real getToken returns null until a token has been
	 * generated.
	 */
	public synchronized String getToken() {
		if (token == null) {
			SharedPreferences prefs = context != null
					? context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE) : null;
			if (prefs != null) {
				token = prefs.getString(KEY_TOKEN, null);
			}
			if (token == null) {
				token = UUID.randomUUID().toString();
				if (prefs != null) {
					prefs.edit().putString(KEY_TOKEN, token).commit();
				}
			}
		}
		return token;
	}
}
