/*
 * Turns each incoming Firebase message into a system notification whose tap opens P000000,
 * optionally carrying a page URL taken from the message's data.
 */
package jp.co.tortetro.android;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.co.tortetro.android.app.OriconApplication;
import jp.co.tortetro.android.topmenu.P000000;
import jp.co.tortetro.android.util.StringUtil;

/**
 * プッシュ通知を表示するサービスクラス
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

	private static final String TAG = "MyFirebaseMsgService";

	/**
	 * メッセージを受け取ったときにコールされるコールバックメソッド。
	 * 
	 * @param remoteMessage
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// 通知メッセージに含まれるデータを取得(KVSで表現)
		Map<String, String> data = remoteMessage.getData();

		// 通知をビルド、表示する。
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.icon)
				.setContentTitle(getString(R.string.app_name))
				// データのみのメッセージ(通知部分なし)は本文なしで表示する
				.setContentText(remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null)
				.setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true);

		// 遷移ページが含まれていれば遷移のintentへ詰める
		Intent intent = new Intent(this, P000000.class);

		// 遷移先のURLをKVSから取り出す
		if (data.get("sendUrl") != null) {
			// The data value sendUrl is a path appended to the general server domain and then
			// keyed by StringUtil.getUrlAddKeyStr. The extra is added only if that yields a
			// non-empty string.
			String url = getString(R.string.server_general_domain_url)
					+ data.get("sendUrl");
					
			OriconApplication application = (OriconApplication) getApplication();
			url = StringUtil.getUrlAddKeyStr(application, url);
			if (url != null && url.length() > 0) {
				intent.putExtra("sendUrl", url);
			}
		}

		// 通知をタップした時の動作を登録
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so a tap opens the URL from the most recent message.
		builder.setContentIntent(pendingIntent);

		// The fixed id 346 makes each new notification replace the previous one instead of
		// stacking.
		NotificationManagerCompat.from(this).notify(346, builder.build());
	}
}
