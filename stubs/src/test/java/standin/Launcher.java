// 端末と利用者の代役: アプリをホスト (Robolectric) が起動するように起動し、コマンド行の手順を順に行う。
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.ListView;

import jp.co.tortetro.android.util.PassingToConfirm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 起動: mvn -B -q test -Dtest=standin.Launcher -Dsurefire.failIfNoSpecifiedTests=false [-D...]
 * <ul>
 * <li>-Dmodel=機種名 (既定 FREE)</li>
 * <li>-Dstart=launcher (既定) | view:URI (外からの VIEW、端末が解決する) | open:URI (P000000 を名指しした VIEW)
 * | send:URL (sendUrl つき) | activity:クラス名 (パッケージより下、例 account.P001000)</li>
 * <li>-Dlismo=absent (au の機種でも音楽アプリを入れない)</li>
 * <li>-Dserver.version=版 (店舗サーバのバージョンファイルの版), -Ddebuggable=true (デバッグ版として入れる)</li>
 * <li>-Dsteps=手順;手順;... (手順は {@link #step} と README に)</li>
 * </ul>
 * 手順のたびに、アプリが落ち着くまで回してから画面の内容を書き出す。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApplication.class)
public class Launcher {

	@Test
	public void run() throws Exception {
		Host host = new Host();
		if (System.getProperty("model", "FREE").startsWith("AU-") && !"absent".equals(System.getProperty("lismo"))) {
			EmdService.install(host.app);
		}
		OmaDrmProvider.install();
		DrmLicenseService.install(host.app);
		Media.install(host);
		Browser.install(host);
		String start = System.getProperty("start", "launcher");
		if (start.equals("launcher")) {
			host.launch();
		} else {
			host.start(intent(host, start));
		}
		System.out.println("== start (" + start + ")");
		System.out.print(host.screen());
		for (String step : System.getProperty("steps", "").split(";")) {
			step = step.trim();
			if (step.isEmpty()) {
				continue;
			}
			step(host, step);
			System.out.println("== " + step);
			System.out.print(host.screen());
		}
	}

	static void step(Host host, String step) throws Exception {
		int colon = step.indexOf(':');
		String verb = colon < 0 ? step : step.substring(0, colon);
		String arg = colon < 0 ? "" : step.substring(colon + 1);
		switch (verb) {
		case "tap":
			host.tap(arg);
			break;
		case "load":
			host.webView().loadUrl(arg);
			host.idle();
			break;
		case "menu":
			host.menu(arg);
			break;
		case "back":
			host.back();
			break;
		case "press":
			host.press(arg);
			break;
		case "click":
			host.click(arg);
			break;
		case "push":
			int comma = arg.indexOf(',');
			PushService.deliver(host, arg.substring(0, comma), arg.substring(comma + 1));
			break;
		case "token":
			PushService.refreshToken(host);
			break;
		case "notification":
			PushService.tapNotification(host);
			break;
		case "fail":
			StoreServer.get().on(arg, r -> StoreServer.Response.text(503, "unavailable"));
			break;
		case "confirm":
			// アプリが呼ばない公開の呼び出し: 今の画面の WebView に LISMO を確かめてから読み込む
			new PassingToConfirm().startPassToConfirm(host.top(), host.webView(), arg);
			host.idle();
			break;
		case "wait":
			host.advance(Integer.parseInt(arg));
			break;
		case "row":
			ListView list = (ListView) host.top().findViewById(host.id("audition_music_list"));
			if (!list.isShown()) {
				throw new IllegalArgumentException("list not shown");
			}
			// The click passes a null view and an id of 0. A real tap on a row passes that row's
			// view and the adapter's item id, so a listener that reads either argument sees
			// different values here.
			list.performItemClick(null, Integer.parseInt(arg) - 1, 0);
			host.idle();
			break;
		case "view":
		case "open":
		case "send":
			host.start(intent(host, step));
			break;
		case "server":
			if (arg.equals("stop")) {
				StoreServer.stop();
			} else {
				StoreServer.start();
			}
			break;
		case "app":
			// そのスキームの VIEW を受けるアプリを端末に入れる (ページ内のリンクがアプリに渡るか、の確認用)
			ComponentName other = new ComponentName("standin." + arg, "standin." + arg + ".Viewer");
			IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			filter.addDataScheme(arg);
			// The added package has only an activity entry and a filter. When Host is handed an
			// intent that resolves to it, Host finds no activity of its own and records the intent
			// as started, where a device would open that viewer.
			shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(other);
			shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(other, filter);
			break;
		default:
			throw new IllegalArgumentException("unknown step: " + step);
		}
	}

	/** view:URI / open:URI / send:URL の Intent */
	static Intent intent(Host host, String spec) {
		String arg = spec.substring(spec.indexOf(':') + 1);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(arg));
		if (spec.startsWith("send:")) {
			// アプリの画面や通知と同じく、P000000 へ FLAG_ACTIVITY_CLEAR_TOP で送る
			intent = new Intent(Intent.ACTION_MAIN).putExtra("sendUrl", arg).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		if (spec.startsWith("activity:")) {
			// アプリの中のどの Intent も開かない画面 (account.P001000 など) を直接開く
			return new Intent().setClassName(host.app, "jp.co.tortetro.android." + arg);
		}
		if (!spec.startsWith("view:")) {
			intent.setClassName(host.app, "jp.co.tortetro.android.topmenu.P000000");
		}
		return intent;
	}
}
