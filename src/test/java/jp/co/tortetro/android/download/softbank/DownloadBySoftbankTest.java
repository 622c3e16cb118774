/*
 * Taps download links on the "SOFTBANK" model and checks the results. The track and its two images
 * are stored as .dm forward-locked files in a folder per CD code. A row in the DRM provider
 * carries the metadata as JSON in its extra column. Failure tests check which dialog shows and
 * which files remain. tapWith overrides one store-server path, taps, reads the dialog and restarts
 * the server in a finally block, so every override ends with its test.
 */
package jp.co.tortetro.android.download.softbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Environment;

import com.obteria.drm.oma.DrmAccess;
import com.obteria.drm.oma.DrmContent;

import com.sun.management.HotSpotDiagnosticMXBean;

import java.io.File;
import java.lang.management.ManagementFactory;

import jp.co.tortetro.android.R;
import jp.co.tortetro.android.app.OriconApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Device;
import standin.Host;
import standin.OmaDrmProvider;
import standin.StoreServer;
import standin.StoreServer.Response;

/**
 * SoftBank の経路: 曲と 2 枚の画像を前方ロックし、DRM プロバイダの行にメタ情報を書く
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = standin.DeviceApplication.class)
public class DownloadBySoftbankTest {

	private OriconApplication app;
	private Host host;

	@Before
	public void setUp() {
		app = (OriconApplication) RuntimeEnvironment.getApplication();
		Device.setModel(app, "SOFTBANK");
		// The DRM provider is installed before the host launches, so the download can write its
		// row.
		OmaDrmProvider.install();
		host = new Host();
		host.launch();
	}

	private static final String D100 = "http://127.0.0.1:18080/que/download.php?DC_CD=D100&MT_TYPE=1";

	private String folder(String cdCode) {
		// The trailing slash lets callers append a file name directly.
		return Environment.getExternalStorageDirectory().getPath() + "/download/oricon/" + cdCode + "/";
	}

	@Test
	public void trackLeavesForwardLockedTrackAndImagesAndMetadataRow() throws Exception {
		host.tap("http://127.0.0.1:18080/que/download.php?DC_CD=D100&MT_TYPE=1");

		assertEquals("[progress] " + app.getString(R.string.music_download) + " / " + app.getString(R.string.music_download_end)
				+ " [" + app.getString(R.string.launch_player) + "] [" + app.getString(R.string.dialog_close_button) + "]",
				Host.describe(host.visibleDialogs().get(0)));
		String track = folder("C100") + "M100_v1.dm";
		assertEquals("audio/mp4", new DrmContent(track).getMimeType());
		// Finds the provider row by the stored track path in the _data column.
		Cursor row = app.getContentResolver().query(DrmAccess.CONTENT_URI, null, "_data=?", new String[] { track }, null);
		assertTrue(row.moveToFirst());
		// The extra column holds a JSON object whose "contents" member has the track metadata and
		// the paths of the two images.
		JSONObject meta = new JSONObject(row.getString(row.getColumnIndex("extra"))).getJSONObject("contents");
		assertEquals("SB100", meta.getString("content_id_c"));
		assertEquals("はじまりの歌", meta.getString("content_name"));
		for (String image : new String[] { meta.getString("jacket_url"), meta.getString("thumbnail_url") }) {
			assertTrue(image, image.startsWith(folder("C100")));
			assertEquals("image/jpeg", new DrmContent(image).getMimeType());
		}
		// Exactly three files, the track and its two images, are left in the folder.
		assertEquals(3, new File(folder("C100")).list().length);
	}

	@Test
	public void missingJacketImageShowsResponseErrorAndRemovesTrack() {
		host.tap("http://127.0.0.1:18080/que/download.php?DC_CD=D300&MT_TYPE=1");

		String dialog = Host.describe(host.visibleDialogs().get(0));
		assertTrue(dialog, dialog.startsWith(app.getString(R.string.system_error_title) + " / "
				+ app.getString(R.string.DLAPI_RESPONSE_ERR)));
		// The jacket image was requested and came back missing, which is what triggers the
		// response error.
		assertTrue(StoreServer.get().requests.contains("/img/C300.jpg?"));
		assertFalse(new File(folder("C300") + "M300_v1.dm").exists());
		// The folder still exists but is empty, so the track already written was removed after the
		// image failed.
		assertEquals(0, new File(folder("C300")).list().length);
	}

	/** サーバがダウンロード API の答えを差し替えて、タップした結果のダイアログを返す */
	private String tapWith(String path, StoreServer.Handler answer, String link) {
		StoreServer.get().on(path, answer);
		try {
			host.tap(link);
			return Host.describe(host.visibleDialogs().get(0));
		} finally {
			StoreServer.stop();
			StoreServer.start();
		}
	}

	@Test
	public void trackShorterThanTheBufferIsKept() {
		// A 5000-byte body is shorter than the read buffer, so the download must still keep it
		// after a single partial read.
		String dialog = tapWith("/api/download/M100", r -> new Response(200, "application/octet-stream", new byte[5000]), D100);

		assertTrue(dialog, dialog.endsWith(app.getString(R.string.music_download_end) + " [" + app.getString(R.string.launch_player)
				+ "] [" + app.getString(R.string.dialog_close_button) + "]"));
		// The stored .dm wraps the received bytes, so it is larger than the 5000 bytes received.
		// That is why the check is "greater than" and not "equal to".
		assertTrue(new File(folder("C100") + "M100_v1.dm").length() > 5000);
	}

	@Test
	public void errorStatusIsReportedAndItsPageNotKept() {
		String dialog = tapWith("/api/download/M100", r -> new Response(503, "text/html", "<html>メンテナンス中</html>".getBytes()), D100);
		assertEquals(app.getString(R.string.system_error_title) + " / " + app.getString(R.string.DLAPI_RESPONSE_ERR) + "(code:503)",
				dialog.substring(0, dialog.indexOf(" [")));
		assertFalse(new File(folder("C100") + "M100_v1.dm").exists());
	}

	@Test
	public void albumWhoseSecondTrackFailsKeepsTheFirst() {
		// Only M202 is overridden. M201 downloads normally, so its track and two images should
		// remain.
		String dialog = tapWith("/api/download/M202", r -> Response.text(503, "unavailable"),
				"http://127.0.0.1:18080/que/download.php?DC_CD=D200&MT_TYPE=2");

		assertTrue(dialog, dialog.contains("(code:503)"));
		assertTrue(new File(folder("C200") + "M201_v1.dm").exists());
		assertEquals(3, new File(folder("C200")).list().length);
	}

	@Test
	public void errorWithoutMessageIsNotShownAsComplete() throws Exception {
		// ストレージが外れていて一覧が取れない。端末の実行環境は NullPointerException にメッセージをつけない
		HotSpotDiagnosticMXBean vm = ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class);
		// The storage root must be empty for delete to succeed. Once it is gone, listing the
		// download folder yields nothing.
		assertTrue(Environment.getExternalStorageDirectory().delete());
		// Turning off detailed NullPointerException messages leaves the message null. The finally
		// block turns them back on for the other tests.
		vm.setVMOption("ShowCodeDetailsInExceptionMessages", "false");
		try {
			host.tap(D100);
		} finally {
			vm.setVMOption("ShowCodeDetailsInExceptionMessages", "true");
		}
		// A failure with no message must show the other-error dialog, not the completion dialog.
		assertEquals(app.getString(R.string.system_error_title) + " / " + app.getString(R.string.DLAPI_OTHER_ERR) + " ["
				+ app.getString(R.string.toiawase) + "] [" + app.getString(R.string.dialog_ok_button) + "]",
				Host.describe(host.visibleDialogs().get(0)));
	}
}
