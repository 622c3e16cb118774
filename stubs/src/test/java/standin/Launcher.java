// 端末と利用者の代役: アプリをホスト (Robolectric) が起動するように起動し、コマンド行の手順を順に行う。
package standin;

import android.content.Intent;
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
 * <li>-Dstart=launcher (既定) | view:URI (外からの VIEW) | send:URL (sendUrl つき) | activity:クラス名 (パッケージより下、例 account.P001000)</li>
 * <li>-Dlismo=absent (au の機種でも音楽アプリを入れない)</li>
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
		if (start.startsWith("view:")) {
			host.start(new Intent(Intent.ACTION_VIEW, Uri.parse(start.substring("view:".length()))));
		} else if (start.startsWith("send:")) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName(host.app, "jp.co.tortetro.android.topmenu.P000000");
			intent.putExtra("sendUrl", start.substring("send:".length()));
			host.start(intent);
		} else if (start.startsWith("activity:")) {
			// アプリの中のどの Intent も開かない画面 (account.P001000 など) を直接開く
			Intent intent = new Intent();
			intent.setClassName(host.app, "jp.co.tortetro.android." + start.substring("activity:".length()));
			host.start(intent);
		} else {
			host.launch();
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
			break;
		case "wait":
			host.advance(Integer.parseInt(arg));
			break;
		case "row":
			ListView list = (ListView) host.top().findViewById(host.id("audition_music_list"));
			if (!list.isShown()) {
				throw new IllegalArgumentException("list not shown");
			}
			list.performItemClick(null, Integer.parseInt(arg) - 1, 0);
			host.idle();
			break;
		default:
			throw new IllegalArgumentException("unknown step: " + step);
		}
	}
}
