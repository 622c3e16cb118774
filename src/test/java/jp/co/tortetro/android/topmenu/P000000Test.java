/*
 * Starts the top activity through Host and checks several things. These are the keyed top-page
 * URL, the update notice driven by the server's appVersion, menu navigation and exit, and how
 * links from outside or inside a page are routed. setUp sets the server version to "1" before each
 * test, so only the test that sets "2" sees the notice. Tests that stop the store server start it
 * again in a finally block so later tests can reach it. last returns the most recent intent sent
 * to another app.
 */
package jp.co.tortetro.android.topmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;

import jp.co.tortetro.android.R;
import jp.co.tortetro.android.app.OriconApplication;
import jp.co.tortetro.android.app.OriconNetworkAlertDialog;
import jp.co.tortetro.android.app.OriconProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import standin.DeviceApplication;
import standin.Host;
import standin.StoreServer;

/**
 * 起動、アプリ更新のお知らせ、メニュー、外からのリンク、ページ内のリンク (DESIGN の仕事 1-5)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApplication.class)
public class P000000Test {

	private static final String TOP = "http://127.0.0.1:18080/top/?KEY=";

	private Host host;
	private StoreServer server;

	@Before
	public void setUp() {
		server = StoreServer.get();
		// "1" is set before each launch so the notice stays hidden unless a test raises it.
		server.appVersion = "1";
		host = new Host();
	}

	@Test
	public void startLoadsTopPageWithKeyAndOpensBrowserOnFirstRun() {
		host.launch();
		String url = host.webUrl();
		assertTrue(url, url.startsWith(TOP));
		// The device keys and the app version are appended after KEY, in the order asserted here.
		assertTrue(url, url.endsWith("&TID=353000000000001&SUBID=440100000000001&SIMID=8981100000000000001&TMODEL=FREE&TOS=15&VERSION=1"));
		// 鍵はサーバに通り、ページ読み込みの間だけ進行ダイアログが出る
		assertTrue(host.screen().contains("page: 200 " + url));
		// getShownDialogs also keeps dismissed dialogs. So the progress dialog was shown, and the
		// empty visible list means it closed after the page loaded.
		assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof OriconProgressDialog);
		assertTrue(host.visibleDialogs().isEmpty());
		// ページの計測、スタイルクッキー、現在のページ
		assertEquals("trackPageView " + url + "&model=FREE",
				ShadowLog.getLogsForTag("GoogleAnalyticsTracker").get(1).msg);
		assertTrue(CookieManager.getInstance().getCookie("http://127.0.0.1:18080/").contains("styleCookie=KEY="));
		assertEquals(url, ((OriconApplication) host.app).getCurrentPageUrl());
		Intent browser = host.startedElsewhere.get(0);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// On first run the top page is also opened in the external browser, with its URL encoded
		// in open_url.
		assertEquals("http://127.0.0.1:18080/browser/open.php?open_url=http%3A%2F%2F127.0.0.1%3A18080%2Ftop%2F", browser.getDataString());
	}

	@Test
	public void noUpdateNoticeWhenServerVersionIsEqual() {
		host.launch();
		assertEquals(View.GONE, host.top().findViewById(R.id.announce).getVisibility());
	}

	@Test
	public void updateNoticeForNewerServerVersionOpensStoreAndCloses() {
		server.appVersion = "2";
		host.launch();
		assertEquals(View.VISIBLE, host.top().findViewById(R.id.announce).getVisibility());
		host.click("announce");
		// Tapping the notice opens the app's store listing, and the close button then hides the
		// notice.
		assertEquals("market://details?id=jp.co.tortetro.android", last().getDataString());
		host.click("close_button");
		assertEquals(View.GONE, host.top().findViewById(R.id.announce).getVisibility());
	}

	@Test
	public void menuItemLoadsItsPageBackReturnsAndExitFinishes() {
		host.launch();
		host.menu("to_search");
		assertTrue(host.webUrl(), host.webUrl().startsWith("http://127.0.0.1:18080/search/?KEY="));
		host.back();
		assertTrue(host.shownUrl(), host.shownUrl().startsWith(TOP));
		// デバッグ版でなければデバッグ用の項目は出ない
		assertThrows(IllegalArgumentException.class, () -> host.menu("to_app_info"));
		host.menu("to_exit");
		assertNull(host.top());
		// Exit finishes the activity and kills the process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void oriconLinkWithForeignUrlFallsBackToTopAndExitIntentFinishes() {
		// A foreign url in the custom-scheme link falls back to the top page.
		host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("oricon://open?url=http://example.invalid/x")));
		assertTrue(host.webUrl(), host.webUrl().startsWith(TOP));
		Intent exit = new Intent(host.app, P000000.class).putExtra("sendUrl", "exit");
		// sendUrl "exit" with CLEAR_TOP finishes the activity.
		host.start(exit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		assertNull(host.top());
	}

	@Test
	public void urlsOnOtherHostsFromOutsideAreNotLoaded() {
		Intent send = new Intent(host.app, P000000.class).putExtra("sendUrl", "http://example.invalid/x");
		host.start(send);
		assertTrue(host.webUrl(), host.webUrl().startsWith(TOP));
		host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.invalid/x"), host.app, P000000.class));
		assertTrue(host.webUrl(), host.webUrl().startsWith(TOP));
		host.tap("http://127.0.0.2:18080/news/");
		host.start(send);
		assertTrue(host.webUrl(), host.webUrl().startsWith("http://127.0.0.2:18080/news/?KEY="));
		// 自サーバの他のホスト (host_list) は読み込む
		host.start(new Intent(host.app, P000000.class).putExtra("sendUrl", "http://127.0.0.3:18080/club/"));
		// A host in the server's own host list is loaded as given, without keys added.
		assertEquals("http://127.0.0.3:18080/club/", host.webUrl());
	}

	@Test
	public void billingLinkOnAnotherHostIsLoadedWithoutKeys() {
		host.launch();
		// A billing link with settleStart loads inside the app as is, even on another host.
		host.tap("http://example.invalid/x?settleStart=1");
		assertTrue(host.top() instanceof P000000);
		assertEquals("http://example.invalid/x?settleStart=1", host.webUrl());
	}

	@Test
	public void lowMemoryKeepsTheDeviceKeys() {
		host.launch();
		// Low memory must not drop the device keys from later page URLs.
		host.app.onLowMemory();
		host.tap("http://127.0.0.2:18080/news/");
		assertTrue(host.webUrl(), host.webUrl().contains("&TID=353000000000001&"));
	}

	@Test
	public void ownServerLinkIsReKeyedAndBrowserLinkGoesToBrowser() {
		host.launch();
		host.screen();
		host.tap("http://127.0.0.2:18080/news/?a=1");
		String url = host.webUrl();
		// The keys are inserted before the link's own query, so a=1 ends up after VERSION=1.
		assertTrue(url, url.startsWith("http://127.0.0.2:18080/news/?KEY=") && url.endsWith("&VERSION=1&a=1"));
		assertTrue(host.screen().contains("page: 200 " + url));
		// A link with browser=1 goes to an outside app and leaves the current page unchanged.
		host.tap("http://127.0.0.1:18080/x?browser=1");
		assertEquals("http://127.0.0.1:18080/x?browser=1", last().getDataString());
		assertEquals(url, host.webUrl());
	}

	@Test
	public void schemeLinksGoToTheirApps() {
		host.launch();
		host.tap("mailto:info@example.invalid");
		assertEquals(Intent.ACTION_SENDTO, last().getAction());
		host.tap("tel:0312345678");
		assertEquals(Intent.ACTION_DIAL, last().getAction());
		host.tap("auonemkt://details?id=x");
		assertEquals("auonemkt://details?id=x", last().getDataString());
		host.tap("http://127.0.0.1:18080/oriconnews/");
		// This path on the own server opens a store listing instead of loading a page.
		assertEquals("market://details?id=jp.co.tortetro.newsandranking", last().getDataString());
		// 受けるアプリのないスキームは何もしない
		int started = host.startedElsewhere.size();
		// No app handles sms in this environment, so nothing is started and the page stays on top.
		host.tap("sms:123");
		assertEquals(started, host.startedElsewhere.size());
		assertTrue(host.webUrl(), host.webUrl().startsWith(TOP));
	}

	@Test
	public void networkErrorDialogGoesBack() {
		host.launch();
		StoreServer.stop();
		try {
			host.tap("http://127.0.0.1:18080/help/");
			// With the server down, the network error uses code x0. Pressing OK returns to the
			// previous page.
			assertEquals("通信エラー / 通信できませんでした。電波状況をご確認ください。(code:x0) [OK]",
					Host.describe(host.visibleDialogs().get(0)));
			host.press("OK");
			assertTrue(host.shownUrl(), host.shownUrl().startsWith(TOP));
			// 例外なしでも既定のコードで出る
			new OriconNetworkAlertDialog(host.top(), null).show(null);
			assertTrue(Host.describe(host.visibleDialogs().get(0)).endsWith("(code:x0) [OK]"));
		} finally {
			StoreServer.start();
		}
	}

	private Intent last() {
		// Throws if no intent has been sent outside the app yet.
		return host.startedElsewhere.get(host.startedElsewhere.size() - 1);
	}
}
