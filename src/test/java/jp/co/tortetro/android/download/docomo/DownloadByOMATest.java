package jp.co.tortetro.android.download.docomo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import java.io.File;
import java.nio.file.Files;

import jp.co.tortetro.android.app.OriconApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import standin.Browser;
import standin.Device;
import standin.Host;
import standin.Media;
import standin.StoreApi;
import standin.StoreServer;

/**
 * OMA の経路: 端末のブラウザがサーバの名前でファイルを置き、アプリは待ってブラウザを閉じ、アルバムと Galaxy ではスキャンしてメタ情報を書く
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = standin.DeviceApplication.class)
public class DownloadByOMATest {

	/**
	 * The first placeholder is the download code and the second is the media type: "1" for a
	 * single track and "2" for an album in these tests.
	 */
	private static final String LINK = "http://127.0.0.1:18080/que/download.php?DC_CD=%s&MT_TYPE=%s";

	private Host host;
	private Media.Provider media;
	private Browser browser;

	/**
	 * Every test must call this first, because host, media and browser stay null until it runs.
	 */
	private void start(String model) throws Exception {
		Device.setModel((OriconApplication) RuntimeEnvironment.getApplication(), model);
		host = new Host();
		media = Media.install(host);
		browser = Browser.install(host);
		host.launch();
	}

	@Test
	public void xperiaTrackStandsUnderServersNameAndBrowserIsClosed() throws Exception {
		start("OMA-XPERIA");
		host.tap(String.format(LINK, "D100", "1"));

		File file = browser.saved.get(0);
		// Only the parent folder and the file name are compared, so the storage root does not
		// matter. The name is the track code M100 with the suffix _v1.dcf.
		assertEquals("download/M100_v1.dcf", file.getParentFile().getName() + "/" + file.getName());
		// The saved bytes must equal what the store server serves for track M100.
		assertArrayEquals(StoreApi.content(StoreServer.get().api.track("M100")), Files.readAllBytes(file.toPath()));
		// The browser process is expected to be killed once the file has been written.
		assertTrue(ShadowProcess.wasKilled(Browser.PID));
		assertEquals("ダウンロード / ブラウザでダウンロードします。 [閉じる]", Host.describe(host.visibleDialogs().get(0)));
	}

	@Test
	public void galaxyAlbumDownloadsBothTracksAndWritesEachTracksMetadata() throws Exception {
		start("OMA-GALAXY");
		host.tap(String.format(LINK, "D200", "2"));
		// The album download waits for an OK before it starts, so nothing is written until this
		// press.
		host.press("OK");

		assertEquals(2, media.rows.size());
		for (int i = 0; i < 2; i++) {
			ContentValues row = media.rows.get(i);
			// Rows follow album order. i = 0 is M201, titled 一曲目, track "1". i = 1 is M202, titled
			// 二曲目, track "2".
			assertTrue(row.getAsString("_data"), row.getAsString("_data").endsWith("/download/M20" + (i + 1) + "_v1.dcf"));
			assertEquals(i == 0 ? "一曲目" : "二曲目", row.getAsString("title"));
			assertEquals(String.valueOf(i + 1), row.getAsString("track"));
			assertEquals("ふたつの歌", row.getAsString("album"));
		}
		assertEquals("ダウンロード / ダウンロードが完了しました。\n再生はプレイヤーで行ってください。 [プレイヤー起動] [閉じる]",
				Host.describe(host.visibleDialogs().get(0)));
	}

	@Test
	public void failureBeforeSecondAlbumTrackKeepsFirstFile() throws Exception {
		start("OMA-GALAXYTAB2");
		host.tap(String.format(LINK, "D200", "2"));
		// 1 曲目のワンタイムパスワードは取ってある。2 曲目の分からユーザ API が答えない
		StoreServer.get().on("/api/user.php", r -> StoreServer.Response.text(503, "unavailable"));
		try {
			host.press("OK");

			File first = new File(media.rows.get(0).getAsString("_data"));
			// On "OMA-GALAXYTAB2" the folder is "Download" with a capital D, unlike "download" on
			// "OMA-XPERIA".
			assertEquals("Download/M201_v1.dcf", first.getParentFile().getName() + "/" + first.getName());
			// The first file keeps its full length, as asserted, even though the second track
			// failed.
			assertEquals(20000, first.length());
			assertEquals(1, browser.saved.size());
			String dialog = Host.describe(host.visibleDialogs().get(0));
			assertTrue(dialog, dialog.startsWith("ダウンロード / ユーザー情報の取得で通信エラーが発生しました。"));
		} finally {
			// 差し替えた API を戻す
			StoreServer.stop();
			StoreServer.start();
		}
	}
}
