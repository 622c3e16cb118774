// Stands in for the push service's received message: the data map and the notification body that
// FirebaseMessagingService took from the delivering intent.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

	private final Map<String, String> data;

	private final Notification notification;

	/**
	 * A null body makes a data-only message, whose getNotification() is null.
	 */
	public RemoteMessage(Map<String, String> data, String body) {
		this.data = data;
		this.notification = body != null ? new Notification(body) : null;
	}

	public Map<String, String> getData() {
		return data;
	}

	public Notification getNotification() {
		return notification;
	}

	public static class Notification {

		private final String body;

		Notification(String body) {
			this.body = body;
		}

		public String getBody() {
			return body;
		}
	}
}
