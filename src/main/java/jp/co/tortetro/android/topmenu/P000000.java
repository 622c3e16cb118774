/*
 * Activity that chooses the page its WebView shows and keeps navigation on the store's own hosts.
 * On creation the URL comes from a sendUrl extra, a VIEW intent (through transitionDecision) or
 * the top page, and is passed through StringUtil.getUrlAddKeyStr before loading; later intents
 * arrive in onNewIntent and load only when isStoreHostUrl accepts their host. The back key walks
 * WebView history and, once none remains, asks through the finish dialog before ending the
 * process. The field sendUrl is written only by onNewIntent; onCreate works on a local of the same
 * name.
 */
package jp.co.tortetro.android.topmenu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import java.util.Arrays;

import jp.co.tortetro.android.OriconBaseActivity;
import jp.co.tortetro.android.R;
import jp.co.tortetro.android.app.CheckAppUpdate;
import jp.co.tortetro.android.app.OriconApplication;
import jp.co.tortetro.android.commonfunction.Logging;
import jp.co.tortetro.android.media.AuditionPlayer;
import jp.co.tortetro.android.util.StringUtil;

public class P000000 extends OriconBaseActivity {
	
	/**
	 * 終了確認ダイアログID
	 */
	private static final int FINISH_DIALOG_ID = 100;

	/** 送られてきたURLを保持する */
	private String sendUrl;
	/**
	 * Query parameter whose raw value transitionDecision takes as the target URL; together with
	 * ADD_STR it forms the 4-character prefix "url=" that is cut off.
	 */
	private static final String URL_PARAM = "url";
	private static final String ADD_STR = "=";
	private final String MUSIC_DETAIL_PARAM = "?mt=1&ref_cd=MS0006&dc=";
	private final String MUSIC_PARAM = "mcd";
	
	/** OpenBrowser情報の保存箇所 */
	private static final String OPEN_BROWSER = "OpenBrowser";
	/** 同期開始判断 保存キー名*/
	private static final String KEY_CHECK_UPDATE = "lastCheckUpdate";
	/** UA対策用起動ブラウザURL を利用している判断 保存キー名*/
	private static final String KEY_OPEN_BROWSER = "open";
	/** AppUpdate情報の保存箇所 */
	private static final String CHECK_APP_UPDATE = "checkUpdateApp";
	/** 起動ブラウザURLのパラメータ用  */
	private static final String OPEN_URL_PARAM = "?open_url=";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// True only when neither the open-browser marker nor the last update-check value is stored
		// yet; both are read before the update check below is started, and a true flag sends the
		// chosen URL to an external browser at the end of onCreate.
		boolean opennig_browser_flg = false;
		SharedPreferences sharePref = getSharedPreferences(CHECK_APP_UPDATE, MODE_PRIVATE);
		SharedPreferences openPref = getSharedPreferences(OPEN_BROWSER, MODE_PRIVATE);
		if (StringUtil.isEmpty(openPref.getString(KEY_OPEN_BROWSER, ""))
				&& StringUtil.isEmpty(sharePref.getString(KEY_CHECK_UPDATE, ""))) {
			opennig_browser_flg = true;
		}
		
		// 起動時点の時間で送信判断し、判断結果によってアプリのアップデートのチェックを行う。
		CheckAppUpdate checkApp = new CheckAppUpdate(this);
		checkApp.startCheckAppUpdate();
		
		OriconApplication app = (OriconApplication)getApplication();
		String startUrl = "";

		// 外部連携の処理
		String sendUrl = null;
		Intent intent = getIntent();
		// IntentからUrlを取り出して、WebView表示開始。
		Bundle data = intent.getExtras();
		if(data != null && data.getString("sendUrl") != null){
			Logging.i("sendUrl --------> " + data.getString("sendUrl"));
			// A relative path gets the general server domain in front, e.g. "/news/1" becomes
			// server_general_domain_url + "/news/1"; a value starting with scheme_http is kept as
			// is.
			sendUrl = (data.getString("sendUrl").startsWith(getString(R.string.scheme_http)) ? "" : getString(R.string.server_general_domain_url)) + data.getString("sendUrl");
			// 自サーバ (host_list) 以外のUrlはトップページへ
			startUrl = isStoreHostUrl(sendUrl) ? StringUtil.getUrlAddKeyStr(app,sendUrl) : "";
		}
		
		// Reached when no sendUrl extra came or its host was not in host_list. A VIEW intent is
		// still honoured through transitionDecision, anything else gets the top page, and in both
		// cases the local sendUrl is replaced by the URL actually chosen.
		if(startUrl == null || startUrl.length() == 0){
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				sendUrl = transitionDecision(intent);
				startUrl = StringUtil.getUrlAddKeyStr(app, sendUrl);
			} else {
				sendUrl = StringUtil.makeUrlInOwnServer(getApplicationContext(), R.string.app_top_url);
				startUrl = StringUtil.getUrlAddKeyStr(app, sendUrl);
			}
		}
		
		Logging.i("Oncreate **********************Start Url :" + startUrl);
		
		// Got WebView
		mainView.loadUrl(startUrl);

		// UA切替用にスマートMに切り替えるためにブラウザ起動をするか判度
		if (opennig_browser_flg) {
			// The local sendUrl, the URL before getUrlAddKeyStr was applied, is encoded, and
			// Uri.encode keeps it a single open_url value even when it has its own query.
			String openBrowser = getString(R.string.first_browser_url)+OPEN_URL_PARAM+Uri.encode(sendUrl);
			Intent openBrowserIntent = new Intent(Intent.ACTION_VIEW);
			openBrowserIntent.setData(Uri.parse(openBrowser));
			startActivity(openBrowserIntent);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// 起動時にplayerの情報を変更する。
		player = AuditionPlayer.getInstance(this);
		// isDuringPlay is static, so playback started on another screen keeps the player shown
		// here; otherwise the bar is made INVISIBLE, which hides it but keeps its layout space.
		if (AuditionPlayer.isDuringPlay()) {
			player.dispPlayer();
		} else {
			playerLayout.setVisibility(View.INVISIBLE);
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Logging.i("onResume");
	}
	
    /**
     * キーダイアログ表示メソッド.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	int keycode = event.getKeyCode();
        // Only the back key's ACTION_DOWN is consumed; its ACTION_UP and every other key go to the
        // default dispatch.
        if (keycode == KeyEvent.KEYCODE_BACK) {
            Logging.i("keycode = keycode_back");
            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN) {
                Logging.i("keyaction = action_down");
                // Web history is used up first; the finish dialog appears only when no earlier
                // page remains.
                if(mainView.canGoBack()){
                	mainView.goBack();
                }else{
                	showDialog(FINISH_DIALOG_ID);
                }
	            return true;
            }
        }
    	return super.dispatchKeyEvent(event);
    }
	
	@Override
	public void onNewIntent(Intent intent) {
		Logging.i("onNewIntent");
		final Bundle data = intent.getExtras();
		// Reset on every call so a URL from an earlier intent is never reloaded.
		sendUrl = null;
		
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			String transUrl = transitionDecision(intent);
			// A VIEW intent's URL is keyed here, while a send_url_key extra below is taken exactly
			// as sent.
			sendUrl = StringUtil.getUrlAddKeyStr((OriconApplication) getApplication(), transUrl);
		} else if (data != null && data.containsKey(getString(R.string.send_url_key))) {
			sendUrl = data.getString(getString(R.string.send_url_key));
		}
		
		Logging.i("sendData/loadUrl: "+sendUrl);
		// Null or empty leaves the current page in place. "exit" ends the activity, and any other
		// URL loads only if its host is in host_list, which also applies to URLs that
		// transitionDecision resolved.
		if (!StringUtil.isEmpty(sendUrl)) {
			// 終了
			if (sendUrl.equals("exit")) {
				finish();
			} else if (isStoreHostUrl(sendUrl)) {
				// 自サーバ (host_list) のUrlのみ呼び出し
				mainView.loadUrl(sendUrl);
			}
		}

	}
	
	/**
	 * 終了確認ダイアログの生成
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		// Only FINISH_DIALOG_ID builds a dialog; any other id gets null.
		if(id == FINISH_DIALOG_ID){
			AlertDialog.Builder confirmDialog = new AlertDialog.Builder(this);
			confirmDialog.setTitle(getString(R.string.finish_title));
			confirmDialog.setIcon(android.R.drawable.ic_dialog_alert);
			confirmDialog.setMessage(getString(R.string.finish_message));
			confirmDialog.setPositiveButton(getString(R.string.finish_ok_button),
				new DialogInterface.OnClickListener() {
                	@Override
					public void onClick(DialogInterface dialog, int whichButton) {
                		// killProcess follows finish so the whole process ends, not just this
                		// activity.
                		finish();
                		android.os.Process.killProcess(android.os.Process.myPid());
                	}
				});
			// A null listener makes the negative button only dismiss the dialog.
			confirmDialog.setNegativeButton(getString(R.string.finish_cancel_button), null);
			dialog = confirmDialog.create();
		}

		return dialog;
	}
	
	/**
	 * 試聴画面の解放
	 */
	@Override
	public void onDestroy(){
		// The player was set in onStart; it is cleared before the references are dropped.
		player.clear();
		player = null;
		stopButton = null;
		playerLayout = null;
		client = null;
		mainView = null;
		super.onDestroy();
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		
		// The menu manager maps an item id to a page URL or to one of the words exit, debugAppInfo
		// and cacheDelete; any other value is keyed and loaded as a page.
		String url = menuManager.getUrlMenu(item.getItemId());

		if (url.equals("exit")) {
			// 終了処理
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		} else if(url.equals("debugAppInfo")){
			dispAppVersionInfo();
		} else if(url.equals("cacheDelete")){
			// true removes disk-cached files as well as the in-memory cache.
			mainView.clearCache(true);
		} else {
			// メニューに対応するURLを読み込む
			String loadUrl = StringUtil.getUrlAddKeyStr((OriconApplication) getApplication(), url);
			mainView.loadUrl(loadUrl);
		}
		return true;
	}
	
	/**
	 * Turns a VIEW intent's data into a page URL that always points at an own server. For the
	 * app's own scheme a url parameter comes first, then mcd, then the top page; for any other
	 * scheme the whole data string is kept only if isOwnServerUrl accepts it, otherwise the top
	 * page is used.
	 */
	private String transitionDecision(Intent intent) {
		Uri termData = intent.getData();
		String transUrl = "";
		
		if (termData.getScheme().equals(getString(R.string.scheme_oricon))) {
			String urlParam = termData.getQueryParameter(URL_PARAM);
			Logging.i("urlParam " + urlParam);
			if(!StringUtil.isEmpty(urlParam)){
				// 直接指定あり
				transUrl = termData.getQuery();
				// 先頭の「url=」を取り除く
				transUrl = transUrl.substring((URL_PARAM + ADD_STR).length(), transUrl.length());
				Logging.i("loadOriginUrl "+transUrl);
				// The direct target must name the general domain host or the top page host,
				// compared ignoring case; anything else becomes the top page.
				if (!isOwnServerUrl(transUrl)) {
					transUrl = StringUtil.makeUrlInOwnServer(getApplicationContext(), R.string.app_top_url);
				}
			} else if (!StringUtil.isEmpty(termData.getQueryParameter(MUSIC_PARAM))) {
		    	// アーティスト用の詳細ページURL。
				transUrl = StringUtil.makeUrlInOwnServer(getApplicationContext(),
						R.string.app_music_url) + MUSIC_DETAIL_PARAM;
				// e.g. mcd=123 gives app_music_url + MUSIC_DETAIL_PARAM + "123"; the value is
				// appended as decoded by getQueryParameter, without re-encoding.
				transUrl += termData.getQueryParameter(MUSIC_PARAM);
			} else {
				transUrl = StringUtil.makeUrlInOwnServer(getApplicationContext(), R.string.app_top_url);
			}
		} else {
			transUrl = intent.getDataString();
			if (!isOwnServerUrl(transUrl)) {
				transUrl = StringUtil.makeUrlInOwnServer(getApplicationContext(), R.string.app_top_url);
			}
		}
		return transUrl;
	}

	/**
	 * A URL with no host, such as a relative path, is never counted as an own-server URL.
	 */
	private boolean isOwnServerUrl(String url) {
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		String generalHost = Uri.parse(getString(R.string.server_general_domain_url)).getHost();
		String topHost = Uri.parse(StringUtil.makeUrlInOwnServer(getApplicationContext(),
				R.string.app_top_url)).getHost();
		// Two hosts are accepted because the general domain URL and the top page URL may name
		// different hosts.
		return host.equalsIgnoreCase(generalHost) || host.equalsIgnoreCase(topHost);
	}

	/** Urlのホストが自サーバ (host_list) のいずれかか */
	private boolean isStoreHostUrl(String url) {
		// Unlike isOwnServerUrl, this is an exact, case-sensitive match against every entry of
		// host_list rather than the two hosts isOwnServerUrl compares.
		return Arrays.asList(getResources().getStringArray(R.array.host_list)).contains(Uri.parse(url).getHost());
	}
}
