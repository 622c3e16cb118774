/*
 * Drives PassingToConfirm.startPassToConfirm against a launched Host and checks where each case
 * ends: the URL loaded in the WebView, a dialog on the screen, or an intent started outside the
 * app. Each test first sets up the device, such as its model or its installed packages. It then
 * calls confirm, which runs the call and idles the host before any assertion reads host.screen(),
 * host.webUrl() or host.startedElsewhere.
 */
package jp.co.tortetro.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import jp.co.tortetro.android.R;
import jp.co.tortetro.android.app.OriconApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import standin.Device;
import standin.Host;

/**
 * アプリが呼ばない公開の呼び出し: LISMO を確かめてから WebView に読み込む
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = standin.DeviceApplication.class)
public class PassingToConfirmTest {

	/**
	 * Any non-empty URL would do: the tests compare against StringUtil.getUrlAddKeyStr of the same
	 * value, never against a literal.
	 */
	private static final String URL = "http://127.0.0.1:18080/que/cert.php";

	private Host host;
	private OriconApplication app;

	@Before
	public void setUp() {
		host = new Host();
		host.launch();
		app = (OriconApplication) host.app;
		host.screen();
	}

	/**
	 * A fresh PassingToConfirm is used for each call, with the host's top activity and WebView;
	 * idling afterwards lets the assertions see what the call left pending.
	 */
	private void confirm(String url) {
		new PassingToConfirm().startPassToConfirm(host.top(), host.webView(), url);
		host.idle();
	}

	@Test
	public void nonAuModelLoadsTheKeyedUrl() {
		confirm(URL);
		assertEquals(StringUtil.getUrlAddKeyStr(app, URL), host.webUrl());
	}

	@Test
	public void auWithoutLismoOffersTheMarket() {
		Device.setModel(app, "AU-LISMO");
		confirm(URL);
		assertTrue(host.screen().contains(app.getString(R.string.check_lismo_message)));
		// With the AU-LISMO model and no LISMO package installed, the check message must be on
		// screen, and the market button must start an intent whose data is the lismo_app_market
		// string; the last started intent is taken, so earlier ones do not matter.
		host.press(app.getString(R.string.to_auonemarket));
		Intent market = host.startedElsewhere.get(host.startedElsewhere.size() - 1);
		assertEquals(app.getString(R.string.lismo_app_market), market.getDataString());
	}

	@Test
	public void auWithLismoInstalledLoadsTheKeyedUrl() throws Exception {
		Device.setModel(app, "AU-LISMO");
		ComponentName lismo = new ComponentName("com.kddi.android.imp", "com.kddi.android.imp.Main");
		PackageInfo info = new PackageInfo();
		info.packageName = lismo.getPackageName();
		info.versionCode = 2;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = lismo.getPackageName();
		// The package and its MAIN/LAUNCHER activity go into Robolectric's package manager, so the
		// LISMO check finds them and the keyed URL is loaded, as on other models.
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.installPackage(info);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addActivityIfNotPresent(lismo);
		pm.addIntentFilterForActivity(lismo, launcher);
		confirm(URL);
		assertEquals(StringUtil.getUrlAddKeyStr(app, URL), host.webUrl());
	}

	@Test
	public void emptyUrlShowsTheSystemErrorWithCodeX9() {
		confirm("");
		// The expected dialog text is the title, " / ", system_error with error code x9 formatted
		// by error_code_disp_format, then "["; what follows the bracket is not checked.
		String message = app.getString(R.string.system_error)
				+ String.format(app.getString(R.string.error_code_disp_format), "x9");
		assertTrue(host.screen().contains("dialog: " + app.getString(R.string.system_error_title) + " / " + message + " ["));
	}

	@Test
	public void inquiryButtonOfTheErrorDialogOpensTheInquiryPage() {
		confirm("");
		host.press(app.getString(R.string.toiawase));
		// The inquiry page is toiawase_url made into an own-server URL, with the common keys
		// added, just like any other loaded URL.
		assertEquals(StringUtil.getUrlAddKeyStr(app, StringUtil.makeUrlInOwnServer(app, R.string.toiawase_url)), host.webUrl());
	}
}
