// 端末のブラウザ (com.android.browser) の代役: 渡された URL を店舗サーバから取り、Content-Disposition の名前で機種のダウンロード先に置く。
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * {@link #install(Host)} で端末に入れる (OMA のダウンロードが使う)。端末が見せる状態もここで整える:
 * 携帯回線につながっている (Wi-Fi なし)、ブラウザが起動するとそのプロセスが動き出し、
 * ファイルを置くとメディアスキャナのサービスが現れて {@link #SCAN_MS} ののちに消える。
 */
public final class Browser implements Host.OtherApp {

	public static final ComponentName ACTIVITY = new ComponentName("com.android.browser",
			"com.android.browser.BrowserActivity");
	/** ブラウザのプロセスの ID */
	public static final int PID = 4242;
	/** メディアスキャナが新しいファイルを読み込んでいる時間 */
	private static final long SCAN_MS = 1000;
	/** 外部ストレージ: アプリ (DownloadByOMA の static) と同じく、最初に見た場所を使い続ける */
	private static File root;

	/** 置いたファイル */
	public final List<File> saved = new ArrayList<File>();

	private Browser() {
	}

	public static Browser install(Host host) {
		shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(ACTIVITY);
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		Browser browser = new Browser();
		host.otherApps.add(browser);
		return browser;
	}

	@Override
	public boolean handle(Host host, Intent intent) throws Exception {
		if (!ACTIVITY.equals(intent.getComponent())) {
			return false;
		}
		ActivityManager am = (ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>(
				am.getRunningAppProcesses());
		if (processes.stream().noneMatch(p -> p.pid == PID)) {
			processes.add(new ActivityManager.RunningAppProcessInfo(ACTIVITY.getPackageName(), PID, null));
			shadowOf(am).setProcesses(processes);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(intent.getDataString()).openConnection();
		String disposition = conn.getHeaderField("Content-Disposition");
		if (conn.getResponseCode() != 200 || disposition == null) {
			// ダウンロードではなくページとして見せる
			host.event("browser: page " + conn.getResponseCode());
			return true;
		}
		if (root == null) {
			root = Environment.getExternalStorageDirectory();
		}
		String mode = StoreServer.get().catalogue.getJSONObject("models").getJSONObject(Build.MODEL).getString("MODE");
		File file = new File(root, ("galaxyTab2".equals(mode) ? "Download/" : "download/")
				+ disposition.replaceAll(".*filename=\"([^\"]*)\".*", "$1"));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(StoreServer.readAll(conn.getInputStream()));
		}
		saved.add(file);
		host.event("browser: saved " + file + " (" + file.length() + " bytes)");
		ActivityManager.RunningServiceInfo scanner = new ActivityManager.RunningServiceInfo();
		scanner.service = new ComponentName("com.android.providers.media", "com.android.providers.media.MediaScannerService");
		// 端末の一覧そのもの (アプリが見ている間に増減する)
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		services.add(scanner);
		new Thread(() -> {
			try {
				Thread.sleep(SCAN_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			services.remove(scanner);
		}).start();
		return true;
	}
}
