/*
 * Taps download links on the "PLAYREADY" model and checks each step in order. The web initiator
 * yields a licence, the server is told about it, and only then is the .isma file fetched, written
 * and scanned into the media provider. The request log, licence notices and engine licences are
 * static lists shared across tests, so setUp clears them. Two tests wrap the store server's real
 * handler, which api reads by reflection, and restore it in a finally block.
 */
package jp.co.tortetro.android.download.docomo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import jp.co.tortetro.android.app.OriconApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import standin.Device;
import standin.DeviceApplication;
import standin.Host;
import standin.LicenseApi;
import standin.Media;
import standin.PlayReadyEngine;
import standin.StoreApi;
import standin.StoreServer;

/**
 * PlayReady の経路: Web イニシエータからライセンスを取得し、サーバに通知してから .isma を保存する
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApplication.class)
public class DownloadByPlayReadyTest {

	/**
	 * MT_TYPE is fixed at 1, so the album test writes its own link with MT_TYPE=2.
	 */
	private static final String LINK = "http://127.0.0.1:18080/que/download.php?DC_CD=%s&MT_TYPE=1";

	private Host host;
	private Media.Provider media;
	private StoreServer server;

	@Before
	public void setUp() throws Exception {
		Device.setModel((OriconApplication) RuntimeEnvironment.getApplication(), "PLAYREADY");
		host = new Host();
		media = Media.install(host);
		host.launch();
		server = StoreServer.get();
		// These three lists outlive each test, so they are cleared here or earlier tests would
		// leak entries into the assertions.
		server.requests.clear();
		LicenseApi.notices.clear();
		PlayReadyEngine.licenses.clear();
	}

	/** 受けたリクエストのパス (クエリを除く) */
	private List<String> paths() {
		List<String> paths = new ArrayList<String>();
		for (String request : server.requests) {
			// Each recorded request keeps its '?' even when the query is empty, as in
			// "/img/C100.jpg?", so cutting at the '?' leaves the path.
			paths.add(request.substring(0, request.indexOf('?')));
		}
		return paths;
	}

	@Test
	public void trackGetsLicenceThenServerIsNotifiedThenFileIsWritten() throws Exception {
		host.tap(String.format(LINK, "D100"));

		assertEquals(Arrays.asList("M100"), PlayReadyEngine.licenses);
		assertEquals(1, LicenseApi.notices.size());
		assertEquals("M100", LicenseApi.notices.get(0).get("DC_CD"));
		List<String> paths = paths();
		// Uses the first position of each path to check the order: initiator, then licence notice,
		// then file download.
		assertTrue(paths.toString(), paths.indexOf("/api/webinitiator.php") < paths.indexOf("/api/licensenotify.php")
				&& paths.indexOf("/api/licensenotify.php") < paths.indexOf("/api/download/M100_v1.php"));
		ContentValues row = media.rows.get(0);
		// The file goes under the storage root in download/oricon, then the CD code C100, then the
		// track code with _v1.isma.
		assertEquals(Environment.getExternalStorageDirectory().getPath() + "/download/oricon/C100/M100_v1.isma",
				row.getAsString("_data"));
		assertArrayEquals(StoreApi.content(server.api.track("M100")),
				Files.readAllBytes(new File(row.getAsString("_data")).toPath()));
		assertEquals("[progress] ダウンロード / ダウンロードが完了しました。 [プレイヤー起動] [閉じる]",
				Host.describe(host.visibleDialogs().get(0)));

		host.press("プレイヤー起動");
		// Takes the most recent intent started outside the app, which is the one the button just
		// sent.
		Intent player = host.startedElsewhere.get(host.startedElsewhere.size() - 1);
		assertEquals("jp.co.tortetro.player", player.getComponent().getPackageName());
		// The player receives the content URI of the scanned row, which is row 1 in this fresh
		// provider.
		assertEquals(Uri.parse("content://media/external/file/1"), player.getData());
	}

	/** 店舗サーバに登録された path の API */
	private StoreServer.Handler api(String path) {
		// The handler map is read by reflection, so a test can wrap the original handler and put
		// it back afterwards.
		return ReflectionHelpers.<Map<String, StoreServer.Handler>>getField(server, "handlers").get(path);
	}

	@Test
	public void initiatorArrivingInTwoChunksIsReadWhole() throws Exception {
		// Web イニシエータは転送先から、長さを示さずに 2 つのチャンクで間をおいて届く
		byte[][] initiator = new byte[1][];
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		chunked.createContext("/", ex -> {
			// Passing a length of 0 makes the response chunked, with no Content-Length, so the
			// client has to read to the end of the stream.
			ex.sendResponseHeaders(200, 0);
			try (OutputStream out = ex.getResponseBody()) {
				// Sends 100 bytes, flushes, waits 200 ms, then sends the rest. A client that stops
				// at the first chunk would get a truncated initiator. This assumes the initiator
				// is longer than 100 bytes.
				out.write(initiator[0], 0, 100);
				out.flush();
				LockSupport.parkNanos(200_000_000L);
				out.write(initiator[0], 100, initiator[0].length - 100);
			}
		});
		chunked.start();
		StoreServer.Handler webInitiator = api("/api/webinitiator.php");
		server.on("/api/webinitiator.php", r -> {
			// The real handler still builds the initiator. The answer is then a 302 pointing at
			// the chunked server instead of the body itself.
			initiator[0] = webInitiator.handle(r).body;
			StoreServer.Response moved = new StoreServer.Response(302, "text/plain", new byte[0]);
			moved.headers.put("Location", "http://127.0.0.1:" + chunked.getAddress().getPort() + "/");
			return moved;
		});
		try {
			host.tap(String.format(LINK, "D100"));
		} finally {
			// Stops the side server and restores the real handler even if the tap throws.
			chunked.stop(0);
			server.on("/api/webinitiator.php", webInitiator);
		}

		assertEquals(Arrays.asList("M100"), PlayReadyEngine.licenses);
		assertEquals("[progress] ダウンロード / ダウンロードが完了しました。 [プレイヤー起動] [閉じる]",
				Host.describe(host.visibleDialogs().get(0)));
	}

	@Test
	public void failureBeforeSecondAlbumTrackKeepsFirstFile() throws Exception {
		// ダウンロード前のワンタイムパスワードは出るが、2 曲目の分からユーザ API が答えない
		StoreServer.Handler user = api("/api/user.php");
		AtomicInteger calls = new AtomicInteger();
		// Only the first call to the user API gets a real answer. Later calls get 503, so only
		// M231 ever reaches the licence step.
		server.on("/api/user.php", r -> calls.incrementAndGet() == 1 ? user.handle(r) : StoreServer.Response.text(503, "unavailable"));
		try {
			host.tap("http://127.0.0.1:18080/que/download.php?DC_CD=D230&MT_TYPE=2");
		} finally {
			server.on("/api/user.php", user);
		}

		assertEquals(Arrays.asList("M231"), PlayReadyEngine.licenses);
		// The first track's file stays at its full size after the second track fails.
		assertEquals(12000, new File(media.rows.get(0).getAsString("_data")).length());
		String dialog = Host.describe(host.visibleDialogs().get(0));
		assertTrue(dialog, dialog.contains("ユーザー情報の取得で通信エラーが発生しました。"));
	}

	@Test
	public void initiatorWithoutLicenceAcquisitionEndsInGetInitErrorAndNoFile() {
		// D140's initiator carries no licence acquisition data, so the flow should stop before the
		// notice and the download.
		host.tap(String.format(LINK, "D140"));

		assertEquals("[progress] ダウンロード / ライセンス取得情報がありません。 [プレイヤー起動] [閉じる] [お問い合わせ]",
				Host.describe(host.visibleDialogs().get(0)));
		assertTrue(PlayReadyEngine.licenses.isEmpty());
		assertTrue(LicenseApi.notices.isEmpty());
		// No download request, no media row and no file on disk confirm that nothing after the
		// failed initiator was done.
		assertFalse(paths().toString(), paths().contains("/api/download/M140_v1.php"));
		assertTrue(media.rows.isEmpty());
		assertFalse(new File(Environment.getExternalStorageDirectory().getPath() + "/download/oricon/C140/M140_v1.isma").exists());
	}
}
