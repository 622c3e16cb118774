/*
 * Exercises downloads on a model set up for the music app, with and without its EmdService
 * installed. launch builds the Host, sets the model and optionally installs the service before
 * starting the app; tests then tap DOWNLOAD and check the music folder, the server's request log
 * and the dialog. Single server routes are replaced for a test and restored through MosApi.install
 * in finally blocks.
 */
package jp.co.tortetro.android.download.au;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.RemoteException;

import com.kddi.android.imp.emd.IEmdService;

import java.io.File;
import java.nio.file.Files;

import jp.co.tortetro.android.R;
import jp.co.tortetro.android.app.OriconApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Device;
import standin.DeviceApplication;
import standin.EmdService;
import standin.Host;
import standin.MosApi;
import standin.StoreApi;
import standin.StoreServer;
import standin.StoreServer.Response;

/**
 * au の機種でのダウンロード: ページのダウンロードリンクから、音楽アプリのサービスが曲を保存するまで。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApplication.class)
public class DownloadByLismoTest {

	private static final String DOWNLOAD = "http://127.0.0.1:18080/que/download.php?DC_CD=D100&MT_TYPE=1";
	/** 音楽アプリが失敗 (1) を返したときのダイアログ */
	private static final String FAILED = "ダウンロード / ダウンロードに失敗しました。(code:1) [OK]";

	private Host launch(boolean lismo) throws Exception {
		Host host = new Host();
		// Model and service are set up before launch so the app starts with both in place.
		Device.setModel((OriconApplication) host.app, "AU-LISMO");
		if (lismo) {
			EmdService.install(host.app);
		}
		host.launch();
		return host;
	}

	@Test
	public void lismoStoresTheTrack() throws Exception {
		Host host = launch(true);
		host.tap(DOWNLOAD);
		File[] stored = EmdService.musicDir().listFiles();
		// Exactly one file must appear, holding the server's bytes for track M100, with no dialog
		// left open.
		assertEquals(1, stored.length);
		assertArrayEquals(StoreApi.content(StoreServer.get().api.track("M100")), Files.readAllBytes(stored[0].toPath()));
		assertTrue(host.visibleDialogs().isEmpty());
	}

	@Test
	public void withoutLismoTheDialogOffersTheMarket() throws Exception {
		Host host = launch(false);
		host.tap(DOWNLOAD);
		String screen = host.screen();
		// Without the service the app shows check_lismo_message, and pressing the market button
		// must start an intent whose data is lismo_app_market.
		assertTrue(screen, screen.contains(host.app.getString(R.string.check_lismo_message)));
		host.press(host.app.getString(R.string.to_auonemarket));
		Intent market = host.startedElsewhere.get(host.startedElsewhere.size() - 1);
		assertEquals(host.app.getString(R.string.lismo_app_market), market.getDataString());
	}

	@Test
	public void anUnknownSessionAtTheMacStepStoresNothingAndSaysSo() throws Exception {
		Host host = launch(true);
		StoreServer server = StoreServer.get();
		server.requests.clear();
		// mosinit now answers with session S0 and terminal T0 but the real MAC and start URLs, so
		// the service meets an unknown session at the MAC step.
		server.on("/api/mosinit.php", r -> Response.json("0", "", new JSONObject().put("SID", "S0").put("TID", "T0")
				.put("DL_MAC_URL", MosApi.MAC_URL).put("DL_START_URL", MosApi.START_URL)));
		try {
			host.tap(DOWNLOAD);
		} finally {
			// Restores the usual MOS routes even if tap throws, so later tests see the normal
			// server.
			MosApi.install(server);
		}
		// The MAC URL was called with S0, start.php never was, and no file was stored.
		assertTrue(server.requests.contains("/mos/mac.php?SID=S0"));
		assertFalse(server.requests.toString().contains("/mos/start.php"));
		assertNull(EmdService.musicDir().listFiles());
		assertEquals(FAILED, Host.describe(host.visibleDialogs().get(0)));
	}

	@Test
	public void aFailedMusicDownloadSaysSo() throws Exception {
		Host host = launch(true);
		StoreServer server = StoreServer.get();
		// Only the start step fails here, and the app must show the same FAILED dialog as for a
		// failure at the MAC step.
		server.on("/mos/start.php", r -> Response.text(503, "unavailable"));
		try {
			host.tap(DOWNLOAD);
		} finally {
			MosApi.install(server);
		}
		assertNull(EmdService.musicDir().listFiles());
		assertEquals(FAILED, Host.describe(host.visibleDialogs().get(0)));
	}

	@Test
	public void aRemoteExceptionAtTheMacStepLeavesTheAppWaiting() throws Exception {
		Host host = launch(true);
		// Binds a service under the same action and package whose sendAccountMac throws
		// RemoteException, replacing the installed one for this intent.
		shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(IEmdService.class.getName()).setPackage(EmdService.PACKAGE),
				new ComponentName(EmdService.PACKAGE, "Gone"), new EmdService() {
					@Override
					public void sendAccountMac(String macUrl, String sessionId) throws RemoteException {
						throw new RemoteException("gone");
					}
				});
		// No completion ever arrives, so the tap must not settle and nothing may be stored.
		tapWhileTheAppWaits(host);
		assertNull(EmdService.musicDir().listFiles());
	}

	/** 完了の知らせが来ないので、アプリは自分のタイムアウトまで待ち続ける (落ち着かない) */
	private static void tapWhileTheAppWaits(Host host) {
		// Shortens the Host's wait so a tap on an app that never settles ends with
		// IllegalStateException after 3000 ms.
		System.setProperty("standin.idleTimeoutMs", "3000");
		try {
			host.tap(DOWNLOAD);
			// Reached only if the tap returns normally, meaning the download ended.
			fail("the download should not end");
		} catch (IllegalStateException e) {
			// 待っている
		} finally {
			// Cleared in finally so other tests use the default wait.
			System.clearProperty("standin.idleTimeoutMs");
		}
	}
}
