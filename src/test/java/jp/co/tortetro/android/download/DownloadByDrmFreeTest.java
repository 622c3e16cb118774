/*
 * Runs downloads from the store page link through the test Host, media provider and store server:
 * a single track, an album, a size mismatch, an unreachable detail API and a video with no player
 * app. Each test taps LINK with a content code and type, then checks the server's request log, the
 * media rows written, the files on disk and the dialog the app shows.
 */
package jp.co.tortetro.android.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Host;
import standin.Media;
import standin.StoreApi;
import standin.StoreServer;

/**
 * ダウンロードの共通の始まり (モード、ユーザ、詳細 API) と DRM フリーの経路
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = standin.DeviceApplication.class)
public class DownloadByDrmFreeTest {

	private static final String LINK = "http://127.0.0.1:18080/que/download.php?DC_CD=%s&MT_TYPE=%s";

	private Host host;
	private Media.Provider media;
	private StoreServer server;

	@Before
	public void setUp() throws Exception {
		host = new Host();
		// Installed before launch; media.rows then lists what the app registered.
		media = Media.install(host);
		host.launch();
		server = StoreServer.get();
		// Cleared after launch so the log holds only this test's requests, not those made at
		// start-up.
		server.requests.clear();
	}

	@Test
	public void singleTrackIsWrittenWithServersBytesRegisteredAndPlayerLaunches() throws Exception {
		host.tap(String.format(LINK, "D110", "11"));

		ContentValues row = media.rows.get(0);
		// The file must land under /download/oricon/C110/, and its bytes must equal what the
		// server serves for track M110.
		assertTrue(row.getAsString("_data"), row.getAsString("_data").endsWith("/download/oricon/C110/M110_v1.mp4"));
		assertArrayEquals(StoreApi.content(server.api.track("M110")),
				Files.readAllBytes(new File(row.getAsString("_data")).toPath()));
		assertEquals("[progress] ダウンロード / ダウンロードが完了しました。 [プレイヤー起動] [閉じる]",
				Host.describe(host.visibleDialogs().get(0)));

		host.press("プレイヤー起動");
		Intent player = host.startedElsewhere.get(host.startedElsewhere.size() - 1);
		assertEquals("jp.co.tortetro.player", player.getComponent().getPackageName());
	}

	@Test
	public void albumFetchesSecondOnetimePasswordAndWritesBoth() throws Exception {
		host.tap(String.format(LINK, "D120", "12"));

		List<String> onetimes = new ArrayList<String>();
		int userCalls = 0;
		for (String request : server.requests) {
			userCalls += request.startsWith("/api/user.php?") ? 1 : 0;
			if (request.startsWith("/api/download/")) {
				// Keeps only the ONETIME value, e.g. "/api/download/M1.php?A=1&ONETIME=ab&B=2"
				// yields "ab".
				onetimes.add(request.replaceAll(".*ONETIME=([^&]*).*", "$1"));
			}
		}
		// Two user API calls and two different one-time values show a fresh password was fetched
		// for the album's second track.
		assertEquals(2, userCalls);
		assertEquals(2, onetimes.size());
		assertNotEquals(onetimes.get(0), onetimes.get(1));
		assertEquals(2, media.rows.size());
		// Sizes 15000 and 17000 bytes show each row's file holds its own track's content, in
		// order.
		assertEquals(15000, new File(media.rows.get(0).getAsString("_data")).length());
		assertEquals(17000, new File(media.rows.get(1).getAsString("_data")).length());
	}

	@Test
	public void sizeMismatchDeletesFileAndShowsResponseError() throws Exception {
		host.tap(String.format(LINK, "D130", "11"));

		assertTrue(media.rows.isEmpty());
		// 保存先の根はクラスを読んだ最初のテストの外部ストレージのまま (static はテストをまたいで残る)
		Field root = DownloadByDrmFree.class.getDeclaredField("DOWNLOAD_FILE_ROOT_PATH");
		root.setAccessible(true);
		// The download request was made, yet neither a media row nor the file under the download
		// root is left.
		assertTrue(server.requests.toString(), server.requests.toString().contains("/api/download/M130_v1.php?"));
		assertFalse(new File(root.get(null) + "C130/M130_v1.mp4").exists());
		assertEquals("システムエラー / ダウンロードの応答が不正です。 [お問い合わせ] [OK]",
				Host.describe(host.visibleDialogs().get(0)));
	}

	@Test
	public void detailApiOutOfReachShowsNetworkDialogWithItsMessage() {
		server.on("/api/detail.php", r -> StoreServer.Response.text(503, "unavailable"));
		try {
			host.tap(String.format(LINK, "D110", "11"));

			// A 503 from the detail API must give the network dialog with code x0.
			assertEquals("通信エラー / 通信できませんでした。電波状況をご確認ください。(code:x0) [OK]",
					Host.describe(host.visibleDialogs().get(0)));
		} finally {
			// 差し替えた API を戻す
			StoreServer.stop();
			StoreServer.start();
		}
	}

	@Test
	public void videoWithoutAnAppToPlayItShowsNotFoundInsteadOfCrashing() {
		host.tap(String.format(LINK, "D110", "14"));
		// 受けるアプリの無い Intent は端末と同じく ActivityNotFoundException になる
		shadowOf(host.app).checkActivities(true);
		host.press("動画プレイヤー起動");

		// The failed launch must end in this dialog rather than an uncaught exception.
		assertEquals("アプリなし / 再生アプリが見つかりません。 [OK]", Host.describe(host.visibleDialogs().get(0)));
	}
}
