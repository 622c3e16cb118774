// 端末の DRM ライセンスサービス (com.sonyericsson.android.drm.drmlicenseservice) の代役: DownloadByPlayReadyV2 が bind する。
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.sonyericsson.android.drm.drmlicenseservice.IDrmLicenseService;
import com.sonyericsson.android.drm.drmlicenseservice.IDrmLicenseServiceCallback;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * handleWebInitiator はセッション ID を返し、そのあと別スレッドで Web Initiator の URL を (渡された Cookie つきで)
 * 店舗サーバから取り、段階 1 (解析)、2 (ライセンス取得、グループごと)、3 (終了) をコールバックに知らせる。
 * 取れなければ段階 1 を未完了で、HTTP_ERROR にアプリの読むコード (-1 リトライ上限、-5 解析失敗) を入れて知らせる。
 */
public class DrmLicenseService extends IDrmLicenseService.Stub {

	public static final String PACKAGE = "com.sonyericsson.android.drm.drmlicenseservice";
	private static final int LIMIT_RETRY = -1;
	private static final int PARSE_FAILED = -5;

	private final AtomicLong sessions = new AtomicLong();

	/** DownloadByPlayReadyV2 の bind に答える */
	public static void install(Application app) {
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(IDrmLicenseService.class.getName()).setPackage(PACKAGE),
				new ComponentName(PACKAGE, PACKAGE + ".DrmLicenseService"), new DrmLicenseService());
		// 端末は unbind で onServiceDisconnected を呼ばない
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
	}

	@Override
	public long handleWebInitiator(Uri uri, Bundle parameters, IDrmLicenseServiceCallback callback) {
		long session = sessions.incrementAndGet();
		new Thread(() -> {
			try {
				run(session, uri, parameters, callback);
			} catch (RemoteException e) {
				throw new IllegalStateException(e);
			}
		}).start();
		return session;
	}

	private static void run(long session, Uri uri, Bundle parameters, IDrmLicenseServiceCallback callback)
			throws RemoteException {
		Bundle extras = new Bundle();
		extras.putString("WEB_INITIATOR", uri.toString());
		Bundle headers = parameters.getBundle("HTTP_HEADERS");
		NodeList groups;
		int error = LIMIT_RETRY;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(uri.toString()).openConnection();
			if (headers != null && headers.getString("Cookie") != null) {
				conn.setRequestProperty("Cookie", headers.getString("Cookie"));
			}
			if (conn.getResponseCode() != 200) {
				extras.putInt("INNTER_HTTP_ERROR", conn.getResponseCode());
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			error = PARSE_FAILED;
			groups = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(conn.getInputStream())
					.getElementsByTagName("LicenseAcquisition");
		} catch (Exception e) {
			extras.putInt("HTTP_ERROR", error);
			callback.onProgressReport(session, 1, false, extras);
			return;
		}
		Bundle stage1 = new Bundle(extras);
		stage1.putInt("GROUP_COUNT", groups.getLength());
		stage1.putBundle("HTTP_HEADERS", headers);
		callback.onProgressReport(session, 1, true, stage1);
		for (int i = 0; i < groups.getLength(); i++) {
			Element group = (Element) groups.item(i);
			Bundle stage2 = new Bundle(extras);
			stage2.putInt("GROUP_NUMBER", i + 1);
			stage2.putParcelable("CONTENT_URL", Uri.parse(text(group, "Content")));
			stage2.putString("TYPE", group.getTagName());
			stage2.putString("CUSTOM_DATA", text(group, "CustomData"));
			callback.onProgressReport(session, 2, true, stage2);
		}
		callback.onProgressReport(session, 3, true, extras);
	}

	private static String text(Element parent, String name) {
		NodeList nodes = parent.getElementsByTagName(name);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
	}

	@Override
	public boolean cancelSession(long sessionId) {
		return false;
	}

	@Override
	public long renewRights(Uri uri, Bundle parameters, IDrmLicenseServiceCallback callback) {
		return 0;
	}

	@Override
	public void setCallbackListener(IDrmLicenseServiceCallback callback, long sessionId) {
	}
}
