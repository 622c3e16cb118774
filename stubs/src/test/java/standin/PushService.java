// 端末のプッシュ配信サービスの代役: メッセージとトークン更新をアプリのサービスに届け、出た通知のタップを端末として起こす。
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.List;

/**
 * アプリのサービスはマニフェストのインテントフィルタ (アクション) で探し、端末と同じく名指しで起動する。
 */
public final class PushService {

	private PushService() {
	}

	/** データ sendUrl と通知の本文のメッセージを届け、出た通知を記録する */
	public static void deliver(Host host, String sendUrl, String body) {
		Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
		intent.putExtra("sendUrl", sendUrl);
		intent.putExtra(FirebaseMessagingService.EXTRA_NOTIFICATION_BODY, body);
		startService(host, intent);
		Notification n = notification(host);
		if (n != null) {
			host.event("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
					+ n.extras.getCharSequence(Notification.EXTRA_TEXT) + " -> "
					+ shadowOf(n.contentIntent).getSavedIntent().toUri(0));
		}
	}

	/** トークンが新しくなったと知らせ、サーバが持つトークンを記録する */
	public static void refreshToken(Host host) {
		startService(host, new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT));
		host.event("tokens on the server: " + StoreServer.get().tokenApi.tokens);
	}

	/** 利用者が通知をタップする: 端末は PendingIntent の Intent を新しいタスクとして起動する */
	public static void tapNotification(Host host) {
		Intent intent = new Intent(shadowOf(notification(host).contentIntent).getSavedIntent());
		host.start(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** いま出ている通知 (最後のもの、なければ null) */
	public static Notification notification(Host host) {
		List<Notification> all = shadowOf((NotificationManager) host.app.getSystemService(
				Context.NOTIFICATION_SERVICE)).getAllNotifications();
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	private static void startService(Host host, Intent intent) {
		intent.setPackage(host.app.getPackageName());
		ResolveInfo info = host.app.getPackageManager().resolveService(intent, 0);
		if (info == null) {
			throw new IllegalStateException("no service for " + intent.getAction());
		}
		intent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
		host.app.startService(intent);
		host.idle();
	}
}
