// Android ホストの代役: アクティビティとサービスの起動、メインルーパーと AsyncTask の実行、WebView のページ読み込み。
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.tortetro.android.entity.AuditionInfo;
import jp.co.tortetro.android.widget.CacheImage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;

/**
 * 端末のアクティビティマネージャと WebView エンジンの役をする。
 * {@link #idle()} はアプリが落ち着くまで (メインルーパーが空き、AsyncTask が終わり、
 * 起動されたものが届き、読み込まれたページが終わるまで) 回す。
 */
public final class Host {

	/** アプリの外のアプリ (ブラウザ、プレイヤーなど) への Intent を受ける役 */
	public interface OtherApp {
		/** 受けたら true */
		boolean handle(Host host, Intent intent) throws Exception;
	}

	public final Application app;
	/** 外のアプリの代役 */
	public final List<OtherApp> otherApps = new ArrayList<OtherApp>();
	/** 外のアプリに渡った Intent */
	public final List<Intent> startedElsewhere = new ArrayList<Intent>();
	/** 前回の {@link #screen()} から起きたこと */
	private final List<String> events = new ArrayList<String>();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final Map<WebView, String> pageLoads = new IdentityHashMap<WebView, String>();
	private final Map<String, Long> files = new TreeMap<String, Long>();
	private final AtomicInteger running = new AtomicInteger();
	private final ExecutorService background = Executors.newSingleThreadExecutor();

	public Host() {
		app = RuntimeEnvironment.getApplication();
		// AsyncTask.execute と同じく 1 本ずつ順に、本物のスレッドで動かす
		ShadowPausedAsyncTask.overrideExecutor(command -> {
			running.incrementAndGet();
			background.execute(() -> {
				try {
					command.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
		snapshotFiles(false);
	}

	/** ランチャーからの起動 */
	public Activity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(app.getPackageName());
		return start(intent);
	}

	/** 端末が Intent を届けるように起動し、落ち着くまで回す */
	public Activity start(Intent intent) {
		deliver(intent);
		idle();
		return top();
	}

	/** いちばん上のアクティビティ */
	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** 上のアクティビティの WebView */
	public WebView webView() {
		return top() == null ? null : findWebView(top().getWindow().getDecorView());
	}

	/** WebView が最後に読み込んだ URL */
	public String webUrl() {
		WebView view = webView();
		return view == null ? null : shadowOf(view).getLastLoadedUrl();
	}

	/** WebView が今見せているページ (戻るで履歴をさかのぼる) */
	public String shownUrl() {
		WebView view = webView();
		return view == null || view.getUrl() == null ? webUrl() : view.getUrl();
	}

	/** ページ内のリンクをタップする: WebView と同じくクライアントに尋ね、任されなければ自分で読む */
	public void tap(String url) {
		WebView view = webView();
		WebViewClient client = shadowOf(view).getWebViewClient();
		if (client == null || !client.shouldOverrideUrlLoading(view, url)) {
			view.loadUrl(url);
		}
		idle();
	}

	/** オプションメニューを開いて項目を選ぶ (項目は id の名前) */
	public void menu(String itemName) {
		Activity activity = top();
		// 端末と同じメニュー (RoboMenu は setGroupVisible を無視する)
		Menu menu = new MenuBuilder(activity);
		// onCreateOptionsMenu runs on a fresh menu every time a menu is opened. A device builds
		// the options menu once and calls onCreateOptionsMenu again only after the menu is
		// invalidated.
		activity.onCreateOptionsMenu(menu);
		// 端末はメニューを出すたびに onPrepareOptionsMenu を呼ぶ (決済画面はここでアカウント系を隠す)
		activity.onPrepareOptionsMenu(menu);
		int id = app.getResources().getIdentifier(itemName, "id", app.getPackageName());
		MenuItem item = menu.findItem(id);
		if (item == null || !item.isVisible()) {
			throw new IllegalArgumentException("menu item not shown: " + itemName);
		}
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
		idle();
	}

	/** 戻るキー */
	public void back() {
		Activity activity = top();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** 表示中のダイアログのボタンを押す (文字で選ぶ) */
	public void press(String buttonText) {
		for (Dialog dialog : visibleDialogs()) {
			if (dialog instanceof AlertDialog) {
				for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE,
						AlertDialog.BUTTON_NEUTRAL }) {
					Button button = ((AlertDialog) dialog).getButton(which);
					if (button != null && button.getVisibility() == View.VISIBLE
							&& buttonText.equals(String.valueOf(button.getText()))) {
						button.performClick();
						idle();
						return;
					}
				}
			}
		}
		throw new IllegalArgumentException("no dialog button: " + buttonText);
	}

	/** 画面上のビューを id の名前で押す */
	public void click(String viewIdName) {
		int id = app.getResources().getIdentifier(viewIdName, "id", app.getPackageName());
		View view = top().findViewById(id);
		if (view == null || !view.isShown()) {
			throw new IllegalArgumentException("not shown: " + viewIdName);
		}
		view.performClick();
		idle();
	}

	/** 表示中のダイアログ */
	public List<Dialog> visibleDialogs() {
		List<Dialog> shown = new ArrayList<Dialog>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				shown.add(dialog);
			}
		}
		return shown;
	}

	/** アプリが落ち着くまで回す */
	public void idle() {
		long deadline = System.currentTimeMillis() + Long.getLong("standin.idleTimeoutMs", 120_000L);
		int quiet = 0;
		while (quiet < 3) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = deliverStarted();
			busy |= closeFinished();
			busy |= loadPages();
			// 曲を再生中の AsyncTask は時計が進むのを待つだけなので、落ち着いたとみなす
			busy |= running.get() > 0 && !MediaEngine.playing() || !shadowOf(Looper.getMainLooper()).isIdle();
			if (!busy) {
				quiet++;
				continue;
			}
			quiet = 0;
			if (System.currentTimeMillis() > deadline) {
				throw new IllegalStateException("the app did not settle");
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** 時計を 1 秒ずつ進め、そのたびに落ち着くまで回す (再生中の曲が進み、試聴タスクが経過を見る間を置く) */
	public void advance(int seconds) throws InterruptedException {
		for (int i = 0; i < seconds; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(20);
			idle();
		}
	}

	/** 画面が見せているものと、前回から起きたこと */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		Activity activity = top();
		sb.append("screen: ").append(activity == null ? "(none)" : activity.getClass().getSimpleName()).append('\n');
		if (shownUrl() != null) {
			sb.append("webview: ").append(shownUrl()).append('\n');
		}
		if (activity != null) {
			View announce = activity.findViewById(id("announce"));
			if (announce != null && announce.isShown()) {
				sb.append("announce: shown\n");
			}
			View player = activity.findViewById(id("audio_player"));
			if (player != null && player.isShown()) {
				sb.append("player:");
				describePlayer(player, sb);
				sb.append('\n');
			}
		}
		for (Dialog dialog : visibleDialogs()) {
			sb.append("dialog: ").append(describe(dialog)).append('\n');
		}
		snapshotFiles(true);
		for (String event : events) {
			sb.append(event).append('\n');
		}
		events.clear();
		if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
			sb.append("process: killed\n");
		}
		return sb.toString();
	}

	/** 起きたことを記録する (外のアプリの代役から) */
	public void event(String text) {
		events.add(text);
	}

	int id(String name) {
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	public static String describe(Dialog dialog) {
		StringBuilder sb = new StringBuilder();
		if (dialog instanceof ProgressDialog) {
			sb.append("[progress] ");
		}
		if (dialog instanceof AlertDialog) {
			ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
			sb.append(shadow.getTitle()).append(" / ");
			CharSequence message = dialog instanceof ProgressDialog
					? shadowOf((ProgressDialog) dialog).getMessage() : shadow.getMessage();
			sb.append(message);
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE,
					AlertDialog.BUTTON_NEUTRAL }) {
				Button button = ((AlertDialog) dialog).getButton(which);
				if (button != null && button.getVisibility() == View.VISIBLE) {
					sb.append(" [").append(button.getText()).append(']');
				}
			}
		} else {
			sb.append(dialog.getClass().getSimpleName());
		}
		return sb.toString();
	}

	private void deliver(Intent intent) {
		ComponentName own = resolveOwnActivity(intent);
		if (own == null) {
			for (OtherApp other : otherApps) {
				try {
					if (other.handle(this, intent)) {
						events.add("started (other app): " + intent.toUri(0));
						startedElsewhere.add(intent);
						return;
					}
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
			// An intent that neither this app nor any OtherApp takes is still recorded as started,
			// with no error. A device throws ActivityNotFoundException when nothing resolves the
			// intent, and it opens the target activity when another installed package does resolve
			// it.
			startedElsewhere.add(intent);
			events.add("started: " + intent.toUri(0));
			return;
		}
		events.add("activity: " + own.getShortClassName() + " " + intent.toUri(0));
		Class<? extends Activity> type = loadClass(own.getClassName());
		ActivityInfo info;
		try {
			info = app.getPackageManager().getActivityInfo(own, 0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// Only launchMode decides whether an activity is reused. Intent flags such as
		// FLAG_ACTIVITY_CLEAR_TOP are never read, so the activities above are not finished for
		// that flag as they are on a device. singleInstance is started like a standard activity.
		if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
			for (int i = stack.size() - 1; i >= 0; i--) {
				ActivityController<? extends Activity> found = stack.get(i);
				if (found.get().getClass() == type && (i == stack.size() - 1 || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK)) {
					boolean onTop = i == stack.size() - 1;
					while (stack.size() > i + 1) {
						ActivityController<? extends Activity> above = stack.remove(stack.size() - 1);
						above.get().finish();
						above.pause().stop().destroy();
					}
					if (onTop) {
						found.pause().newIntent(intent).resume();
					} else {
						found.newIntent(intent).restart().resume();
					}
					return;
				}
			}
		}
		// The old top is paused and stopped before the new activity is created. On a device it is
		// paused first, but it is stopped only after the new activity has resumed.
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		intent.setComponent(own);
		stack.add(Robolectric.buildActivity(type, intent).setup());
	}

	private ComponentName resolveOwnActivity(Intent intent) {
		String pkg = app.getPackageName();
		if (intent.getComponent() != null) {
			return pkg.equals(intent.getComponent().getPackageName()) ? intent.getComponent() : null;
		}
		for (ResolveInfo info : app.getPackageManager().queryIntentActivities(intent, 0)) {
			if (pkg.equals(info.activityInfo.packageName)) {
				return new ComponentName(pkg, info.activityInfo.name);
			}
		}
		return null;
	}

	private boolean deliverStarted() {
		boolean any = false;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			deliver(intent);
			any = true;
		}
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			any = true;
			ComponentName c = intent.getComponent();
			if (c != null && app.getPackageName().equals(c.getPackageName())) {
				events.add("service: " + c.getShortClassName());
				Class<? extends Service> type = loadClass(c.getClassName());
				// Every start builds a new service instance, calls create on it, and never
				// destroys it. The start id is always 1. On a device, a service that is already
				// running gets only another onStartCommand, with a higher start id and no second
				// onCreate.
				Robolectric.buildService(type, intent).create().startCommand(0, 1);
			} else {
				events.add("service started: " + intent.toUri(0));
			}
		}
		return any;
	}

	private boolean closeFinished() {
		boolean any = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				boolean wasTop = i == stack.size() - 1;
				stack.remove(i);
				// The finishing activity is stopped and destroyed before the activity below
				// restarts. A device resumes the activity below first, and only then stops and
				// destroys the finishing one.
				c.pause().stop().destroy();
				events.add("finished: " + c.get().getClass().getSimpleName());
				if (wasTop && !stack.isEmpty()) {
					stack.get(stack.size() - 1).restart().resume();
				}
				any = true;
			}
		}
		return any;
	}

	/** WebView エンジンの役: 新しく読み込まれた URL を取りにいき、クライアントに開始と終了 (または失敗) を伝える */
	private boolean loadPages() {
		WebView view = webView();
		if (view == null) {
			return false;
		}
		String url = shadowOf(view).getLastLoadedUrl();
		// 同じ URL を読み直すのも 1 回の読み込み
		String load = ((DeviceWebView) Shadow.extract(view)).loads + " " + url;
		if (url == null || load.equals(pageLoads.get(view))) {
			return false;
		}
		pageLoads.put(view, load);
		WebViewClient client = shadowOf(view).getWebViewClient();
		String host = Uri.parse(url).getHost();
		// このマシンの外へは直接取りにいかず、端末のプロキシ設定 (なければ取りにいかない) を通す
		Proxy proxy = Proxy.NO_PROXY;
		String via = "";
		if (host == null || !(host.startsWith("127.") || host.equals("localhost"))) {
			String setting = Settings.Global.getString(app.getContentResolver(), Settings.Global.HTTP_PROXY);
			int colon = setting == null ? -1 : setting.lastIndexOf(':');
			// A page outside this machine is not fetched when no proxy is set, and the client is
			// told nothing. A device WebView would load it directly or report an error.
			if (host == null || colon < 0) {
				events.add("page not fetched (outside this machine): " + url);
				return true;
			}
			proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(setting.substring(0, colon),
					Integer.parseInt(setting.substring(colon + 1))));
			via = " (through the proxy " + setting + ")";
		}
		// With no WebViewClient set, the page is marked handled but never fetched. A device
		// WebView loads the page whether a client is set or not.
		if (client == null) {
			return true;
		}
		client.onPageStarted(view, url, null);
		// 失敗したページも (エラーページとして) 履歴に残るのは端末の WebView と同じ
		shadowOf(view).pushEntryToHistory(url);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(proxy);
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(30000);
			// Only the response code is read and the body is never used. Every status, 404 and 503
			// included, ends in onPageFinished, with no HTTP error callback like the one a device
			// WebView gives.
			int status = conn.getResponseCode();
			conn.disconnect();
			events.add("page: " + status + " " + url + via);
			client.onPageFinished(view, url);
		} catch (Exception e) {
			events.add("page failed: " + url);
			// Every failure becomes ERROR_CONNECT, including a timeout or an unknown host. A
			// device WebView reports those with their own codes, such as ERROR_TIMEOUT and
			// ERROR_HOST_LOOKUP.
			client.onReceivedError(view, WebViewClient.ERROR_CONNECT, String.valueOf(e), url);
		}
		return true;
	}

	/** 外部ストレージのファイルの増減を記録する */
	private void snapshotFiles(boolean report) {
		Map<String, Long> now = new TreeMap<String, Long>();
		list(Environment.getExternalStorageDirectory(), now);
		if (report) {
			for (Map.Entry<String, Long> e : now.entrySet()) {
				Long before = files.get(e.getKey());
				if (before == null || !before.equals(e.getValue())) {
					events.add("file: " + e.getKey() + " (" + e.getValue() + " bytes)");
				}
			}
			for (String gone : files.keySet()) {
				if (!now.containsKey(gone)) {
					events.add("file removed: " + gone);
				}
			}
		}
		files.clear();
		files.putAll(now);
	}

	private static void list(File dir, Map<String, Long> into) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				list(child, into);
			} else {
				into.put(child.getAbsolutePath(), child.length());
			}
		}
	}

	/** 試聴プレイヤーの見えている文字、ボタン、ジャケットの URL、リストの行 */
	private static void describePlayer(View view, StringBuilder sb) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof Button) {
			sb.append(" [").append(((Button) view).getText()).append(']');
		} else if (view instanceof TextView && ((TextView) view).length() > 0) {
			sb.append(' ').append(((TextView) view).getText().toString().trim());
		} else if (view instanceof CacheImage) {
			sb.append(" jacket=").append(((CacheImage) view).getUri());
		} else if (view instanceof ListView) {
			ListAdapter rows = ((ListView) view).getAdapter();
			for (int i = 0; rows != null && i < rows.getCount(); i++) {
				AuditionInfo row = (AuditionInfo) rows.getItem(i);
				sb.append("\nlist: ").append(i + 1).append(". ").append(row.getTitle()).append(" / ")
						.append(row.getArtistName()).append(row.isPlaying() ? " (playing)" : "");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describePlayer(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				WebView found = findWebView(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static <T> Class<T> loadClass(String name) {
		try {
			return (Class<T>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
