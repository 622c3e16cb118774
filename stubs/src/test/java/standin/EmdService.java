// au の音楽アプリ (com.kddi.android.imp) の代役: DownloadByLismo が bind するダウンロードサービスと、インストールされたパッケージ。
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.RemoteException;

import com.kddi.android.imp.emd.IEmdResultListener;
import com.kddi.android.imp.emd.IEmdService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * sendAccountMac は MAC の URL を店舗サーバに SID つきで取りにいき、downloadMusic は開始 URL から
 * TID の曲を取って {@link #musicDir()} に置く。結果は登録されたリスナーに返す (成功は -1)。
 */
public class EmdService extends IEmdService.Stub {

	public static final String PACKAGE = "com.kddi.android.imp";
	private static final int SUCCESS = -1;
	private static final int ERROR = 1;

	private IEmdResultListener listener;

	/** パッケージ (versionCode 2、ランチャーのアクティビティつき) として入れ、サービスの bind に答える */
	public static void install(Application app) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		info.versionCode = 2;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(PACKAGE, PACKAGE + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(IEmdService.class.getName()).setPackage(PACKAGE),
				new ComponentName(PACKAGE, PACKAGE + ".EmdService"), new EmdService());
		// 端末は unbind で onServiceDisconnected を呼ばない
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
	}

	/** 曲を置く場所 */
	public static File musicDir() {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/" + PACKAGE + "/music");
	}

	@Override
	public void setOnResultListener(IEmdResultListener listener) {
		this.listener = listener;
	}

	@Override
	public void sendAccountMac(String macUrl, String sessionId) throws RemoteException {
		listener.onResultForSendAccountMac(get(macUrl + "?SID=" + URLEncoder.encode(sessionId, StandardCharsets.UTF_8), null) ? SUCCESS : ERROR);
	}

	@Override
	public void downloadMusic(String dlStartUrl, String ticketId, int buyType) throws RemoteException {
		boolean ok = get(dlStartUrl + "?TID=" + URLEncoder.encode(ticketId, StandardCharsets.UTF_8), new File(musicDir(), ticketId));
		listener.onResultForDownloadMusic(ok ? SUCCESS : ERROR, ticketId, 0);
	}

	/** GET が 200 なら true (to があれば本文をそこに書く) */
	private static boolean get(String url, File to) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != 200) {
				return false;
			}
			if (to != null) {
				to.getParentFile().mkdirs();
				try (FileOutputStream out = new FileOutputStream(to)) {
					out.write(StoreServer.readAll(conn.getInputStream()));
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
