/*
 * Delivers push messages and token refreshes through PushService against the test Host and store
 * server. keyedPage, the news page passed through getUrlAddKeyStr, is what both the notification's
 * sendUrl extra and the loaded WebView URL must equal, whether or not the app was already running.
 */
package jp.co.tortetro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.google.firebase.iid.FirebaseInstanceId;

import jp.co.tortetro.android.app.OriconApplication;
import jp.co.tortetro.android.util.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Host;
import standin.PushService;
import standin.StoreServer;

/**
 * プッシュ: メッセージの通知とそのタップ、トークン更新のサーバへの送信
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = standin.DeviceApplication.class)
public class PushTest {

	private Host host;
	private String keyedPage;

	@Before
	public void setUp() {
		host = new Host();
		keyedPage = StringUtil.getUrlAddKeyStr((OriconApplication) host.app, "http://127.0.0.1:18080/news/1");
	}

	@Test
	public void messageNotificationOpensItsPageWhenTheAppIsNotRunning() {
		PushService.deliver(host, "/news/1", "新着のお知らせ");
		Notification n = PushService.notification(host);
		assertEquals(host.app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("新着のお知らせ", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(keyedPage, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("sendUrl"));
		// Delivery alone must not start any activity; only the tap does.
		assertNull(host.top());

		PushService.tapNotification(host);
		assertEquals(keyedPage, host.webUrl());
	}

	@Test
	public void dataOnlyMessageStillShowsItsNotification() {
		// A null body still yields a notification carrying the page URL.
		PushService.deliver(host, "/news/1", null);
		Notification n = PushService.notification(host);
		assertEquals(keyedPage, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("sendUrl"));
	}

	@Test
	public void messageNotificationOpensItsPageInTheRunningApp() {
		host.launch();
		PushService.deliver(host, "/news/1", "新着のお知らせ");
		PushService.tapNotification(host);
		assertEquals(keyedPage, host.webUrl());
	}

	@Test
	public void tokenRefreshSendsTheTokenForThisDevice() {
		// Emptied first so only the token sent by this refresh can satisfy the check.
		StoreServer.get().tokenApi.tokens.clear();
		PushService.refreshToken(host);
		String deviceId = ((OriconApplication) host.app).getDeviceInfo().getDeviceId();
		// The stored token is keyed by the device id from DeviceInfo and must equal the current
		// Firebase instance token.
		assertEquals(FirebaseInstanceId.getInstance().getToken(), StoreServer.get().tokenApi.tokens.get(deviceId));
	}
}
