/*
 * Drives the settlement WebView through the test Host, and every test begins on that screen after
 * the billing link is tapped. It checks that close URLs, the back key, a detail button and the
 * menu return to P000000, with or without the ASK confirmation, and that the URL then shown is the
 * close or target URL passed through StringUtil.getUrlAddKeyStr.
 */
package jp.co.tortetro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import jp.co.tortetro.android.app.OriconApplication;
import jp.co.tortetro.android.topmenu.P000000;
import jp.co.tortetro.android.util.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Host;

/**
 * キャリア決済画面: 決済リンクで開き、閉じる URL・戻る・メニューで P000000 へ戻る
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = standin.DeviceApplication.class)
public class CarrierSettlementWebViewTest {

	private static final String BILLING_LINK = "http://127.0.0.1:18080/x?settleStart=1";
	/**
	 * Text the Host gives for the leave-confirmation dialog; tests look for it inside
	 * host.screen().
	 */
	private static final String ASK = "dialog: 確認 / この画面を閉じますか？ [閉じる] [続ける]";

	private Host host;
	private OriconApplication app;

	@Before
	public void setUp() {
		host = new Host();
		host.launch();
		app = (OriconApplication) host.app;
		host.tap(BILLING_LINK);
		host.screen();
	}

	@Test
	public void billingLinkOpensTheBillingScreenWithTheKeyedUrl() {
		assertTrue(host.top() instanceof CarrierSettlementWebView);
		assertEquals(StringUtil.getUrlAddKeyStr(app, BILLING_LINK), host.webUrl());
	}

	@Test
	public void settleCloseOneAsksThenReturnsToTopWithTheKeyedUrl() {
		String close = "http://127.0.0.1:18080/settle/done.php?settleClose=1";
		host.tap(close);
		assertTrue(host.screen().contains(ASK));
		host.press("閉じる");
		assertTrue(host.top() instanceof P000000);
		assertEquals(StringUtil.getUrlAddKeyStr(app, close), host.webUrl());
	}

	@Test
	public void settleCloseTwoReturnsAtOnce() {
		// Unlike settleClose=1, the value 2 must return without showing any dialog.
		String close = "http://127.0.0.1:18080/settle/done.php?settleClose=2";
		host.tap(close);
		assertTrue(host.top() instanceof P000000);
		assertTrue(host.visibleDialogs().isEmpty());
		assertEquals(StringUtil.getUrlAddKeyStr(app, close), host.webUrl());
	}

	@Test
	public void backOnNoAlertPageClosesWithoutAsking() {
		// Loaded directly rather than tapped, and idle lets the load finish before back is
		// pressed; on cert_end.php back must not ask.
		host.webView().loadUrl("http://127.0.0.1:18080/settle/cert_end.php");
		host.idle();
		host.back();
		assertTrue(host.top() instanceof P000000);
		assertTrue(host.visibleDialogs().isEmpty());
	}

	@Test
	public void detailButtonOnNoAlertPageOpensTheDetailAtOnce() {
		// Leaves the billing screen, opens a track detail from P000000 and then reopens billing,
		// so to_detail_button is pressed after a detail page was visited.
		host.back();
		host.press("閉じる");
		host.tap("http://127.0.0.1:18080/que/detail_audio.php?DC_CD=D100&MT_TYPE=1");
		host.tap(BILLING_LINK);
		host.webView().loadUrl("http://127.0.0.1:18080/settle/cert_end.php");
		host.idle();
		host.click("to_detail_button");
		assertTrue(host.top() instanceof P000000);
		assertTrue(host.webUrl(), host.webUrl().startsWith("http://127.0.0.1:18080/music/detail.php?KEY="));
		// The play button must still respond after the return; passing means no exception, as
		// nothing is asserted.
		host.click("playstopbutton");
	}

	@Test
	public void menuHidesAccountItemsAndAsksBeforeLeaving() {
		// to_mypage is not in this screen's menu, so the Host refuses it with
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> host.menu("to_mypage"));
		host.menu("to_search");
		assertTrue(host.screen().contains(ASK));
		host.press("閉じる");
		assertTrue(host.top() instanceof P000000);
		assertEquals(StringUtil.getUrlAddKeyStr(app, "http://127.0.0.1:18080/search/"), host.webUrl());
	}
}
