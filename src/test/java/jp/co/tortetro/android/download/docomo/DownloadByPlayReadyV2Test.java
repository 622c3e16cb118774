package jp.co.tortetro.android.download.docomo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.sonyericsson.android.drm.drmlicenseservice.IDrmLicenseService;
import com.sonyericsson.android.drm.drmlicenseservice.IDrmLicenseServiceCallback;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.tortetro.android.app.OriconApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Device;
import standin.DeviceApplication;
import standin.DrmLicenseService;
import standin.Host;
import standin.LicenseApi;
import standin.Media;
import standin.StoreApi;
import standin.StoreServer;
import standin.StoreServer.Response;

/**
 * PlayReady V2 の機種でのダウンロード: ライセンスサービスが Web Initiator を処理し、通知ののち .isma を保存するまで。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApplication.class)
public class DownloadByPlayReadyV2Test {

	private static final String LINK = "http://127.0.0.1:18080/que/download.php?DC_CD=%s&MT_TYPE=%s";

	private Host host;
	private Media.Provider media;
	private StoreServer server;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		// The model is set after the Host is built because it uses host.app, and before launch so
		// the app starts with it.
		Device.setModel((OriconApplication) host.app, "PLAYREADY2");
		DrmLicenseService.install(host.app);
		media = Media.install(host);
		host.launch();
		server = StoreServer.get();
		server.requests.clear();
		LicenseApi.notices.clear();
	}

	@Test
	public void trackEndsWithDownloadEndAndFileWritten() throws Exception {
		host.tap(String.format(LINK, "D100", "1"));

		assertEquals("[progress] ダウンロード / ダウンロードが完了しました。 [プレイヤー起動] [閉じる]",
				Host.describe(host.visibleDialogs().get(0)));
		// Waits for one scanned row, because the scan may finish after the tap returns.
		String path = scanned(1).get(0).getAsString("_data");
		assertTrue(path, path.endsWith("/download/oricon/C100/M100_v1.isma"));
		assertArrayEquals(StoreApi.content(server.api.track("M100")), Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void albumNotifiesEachTracksOwnMtType() throws Exception {
		host.tap(String.format(LINK, "D230", "2"));

		List<String> notified = new ArrayList<String>();
		for (Map<String, String> notice : LicenseApi.notices) {
			notified.add(notice.get("DC_CD") + ":" + notice.get("MT_TYPE"));
		}
		// Each track is notified with its own media type, M231 with 1 and M232 with 3, not the
		// album link's 2.
		assertEquals("[M231:1, M232:3]", notified.toString());
		assertEquals(2, scanned(2).size());
	}

	@Test
	public void refusedInitiatorEndsWithMappedMessage() {
		// A 403 from the initiator should map to the communication error for licence information.
		server.on("/api/webinitiator.php", r -> Response.text(403, "refused"));
		try {
			host.tap(String.format(LINK, "D100", "1"));
		} finally {
			// Reinstalling LicenseApi puts back the standard initiator handler, whatever this test
			// replaced.
			LicenseApi.install(server);
		}

		assertEquals("システムエラー / ライセンス情報の取得で通信エラーが発生しました。 [お問い合わせ] [OK]",
				Host.describe(host.visibleDialogs().get(0)));
		assertTrue(LicenseApi.notices.isEmpty());
		// No request under /api/download/ means the file download was never attempted.
		assertFalse(server.requests.toString().contains("/api/download/"));
	}

	@Test
	public void incompleteLastReportEndsWithItsError() {
		// ライセンスサービスのジョブが時間切れ (HTTP_ERROR -2) で終わり、最後の段階 3 が未完了で届く
		Bundle timeout = new Bundle();
		timeout.putInt("HTTP_ERROR", -2);
		shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(IDrmLicenseService.class.getName()).setPackage(DrmLicenseService.PACKAGE),
				new ComponentName(DrmLicenseService.PACKAGE, DrmLicenseService.PACKAGE + ".DrmLicenseService"),
				new DrmLicenseService() {
					@Override
					public long handleWebInitiator(Uri uri, Bundle parameters, IDrmLicenseServiceCallback callback) {
						// The report is sent from a new thread after handleWebInitiator returns,
						// so the app receives it asynchronously as it would from a bound service.
						new Thread(() -> {
							try {
								callback.onProgressReport(1, 3, false, timeout);
							} catch (RemoteException e) {
								throw new IllegalStateException(e);
							}
						}).start();
						return 1;
					}
				});
		host.tap(String.format(LINK, "D100", "1"));

		assertEquals("システムエラー / ライセンス情報の取得がタイムアウトしました。 [お問い合わせ] [OK]",
				Host.describe(host.visibleDialogs().get(0)));
		assertTrue(LicenseApi.notices.isEmpty());
	}

	/** スキャンはダウンロードの終わったあとに別スレッドで届くので、n 行になるまで待つ */
	private List<ContentValues> scanned(int n) throws InterruptedException {
		// Polls every 10 ms, up to 500 times or about 5 seconds. It returns the list even if fewer
		// than n rows arrived, so the caller's assertion reports the shortfall.
		for (int i = 0; i < 500 && media.rows.size() < n; i++) {
			Thread.sleep(10);
		}
		return media.rows;
	}
}
