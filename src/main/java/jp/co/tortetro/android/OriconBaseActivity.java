/*
 * Base screen for the app. onCreate inflates the shared layout, wires the preview player's
 * controls, and sets up mainView with an OriconWebViewClient, a user-agent suffix and JavaScript.
 * It then starts the analytics sessions. Subclasses reach the widgets, player, client and
 * menuManager through protected fields, and set errorFlg when their own setup fails. The options
 * menu comes from a MenuManager made each time the menu is built, and the player list height is
 * recomputed from orientation at creation and on configuration changes.
 */
package jp.co.tortetro.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;

import jp.co.tortetro.android.app.OriconApplication;
import jp.co.tortetro.android.commonfunction.Logging;
import jp.co.tortetro.android.media.AuditionPlayer;
import jp.co.tortetro.android.webkit.OriconWebViewClient;

/**
 * オリコンアプリの共通処理を行うためのベースActivity
 * 
 */
public abstract class OriconBaseActivity extends Activity {
	/** プレイヤーを動的に生成するためのレイアウトリソース */
	protected LinearLayout playerLayout;
	/** 停止ボタン */
	protected Button stopButton;
	/** メインターゲットのWebView */
	protected WebView mainView;
	/** メニューを管理するクラス */
	protected MenuManager menuManager;
	/** 詳細ボタン */
	protected Button toDetailButton;
	/** エラーフラグ */
	protected boolean errorFlg = false;
	/** プレイヤーのインスタンス */
	protected AuditionPlayer player;
	/** クライアント */
	protected OriconWebViewClient client;

	/** リストを出すボタン */
	protected Button listButton;
	/** リストView */
	protected ListView listView;
	/** 次へボタン（リスト曲） */
	protected Button nextButton;
	/** 前へボタン（リスト曲） */
	protected Button prevButton;

	/** プレイヤーの上部ボタン類の高さ */
	private int playerHeight;

	/** 縦表示時、リストの高さとして使う画面の高さの割合 **/ 
	protected static final double LIST_HEIGHT_RATE_FOR_BLANC_SPACE = 0.6;
	/** プレイヤーの縦の一番大きい表示サイズ(px) **/
	protected static final int DISPLAY_HEIGHT_PORT_LARGE_SIZE = 1280;

	/** プレイヤーのlayout縦表示の時の表示の高さ */
	protected static final int LISTVIEW_HEIGHT_PORT_HIGH = 290;
	/** プレイヤーのlayout縦表示の時の表示の高さ */
	protected static final int LISTVIEW_HEIGHT_PORT_XHIGH = 400;
	/** 横のときのリストの高さ **/
	protected static final int LISTVIEW_HEIGHT_LAND = 125;
	
	/** Analyticsトラッキングインスタンス */
	protected GoogleAnalyticsTracker tracker;
	
	/** Analyticsアナリスティックスインスタンス */
	private FirebaseAnalytics mAnalytics;
	
	/*** GoogleAnalyticsの送信間隔 **/
	private static final int GA_DISPATCH_TIME = 60;

	/*******************************************************************
	 * リスナーの定義 ここから
	 ********************************************************************/
	/**
	 * プレイヤー部分を停止させるリスナ
	 */
	protected View.OnClickListener stopAuditionOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both calls go to the base class's player field, set from AuditionPlayer.getInstance
			// in onCreate.
			player.stopPlay();
			player.clear();
		}
	};

	/**
	 * プレイヤー部分の詳細ボタンが押されたときのリスナ
	 */
	protected View.OnClickListener toDetailOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			player.toDetail();
			// openAndCloseList is called only while the list is showing, so the list ends up
			// closed after moving to the detail page.
			if (listView.getVisibility() == View.VISIBLE) {
				player.openAndCloseList();
			}
		}
	};

	/**
	 * プレイヤーのリストボタンや次の番号へ移動ボタンが押されたときのリスナ
	 */
	protected View.OnClickListener operateButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The same listener serves the list, next and previous buttons and the player layout
			// itself. An id with no case, such as the layout's, does nothing.
			int buttonID = v.getId();
			// 押されたボタンに応じて処理を行う
			switch (buttonID) {
			case R.id.list_show_control:
				player.openAndCloseList();
				break;
			case R.id.next_button:
				player.toNextIndex();
				break;
			case R.id.prev_button:
				player.toPrevIndex();
				break;
			}
		}
	};
	/*******************************************************************
	 * リスナーの定義 ここまで
	 ********************************************************************/

	/**
	 * オリコンアプリの共通処理を行うためのベースActivity
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logging.i("baseActivity onCreate");

		// The layout must be set before setPlayerWidgets and the findViewById calls below, which
		// all look up views in it.
		setContentView(R.layout.p000000);

		player = AuditionPlayer.getInstance(this);
		// プレイヤーのWidet取得 各ボタンにリスナーを付加。デフォルト非表示
		setPlayerWidgets();
		// 縦横に応じてリストの高さを設定する
		setListViewHegith(getResources().getConfiguration());
		// setListViewHegith above runs before this assignment, so its first portrait calculation
		// subtracts 0 for the player.
		playerHeight = playerLayout.getHeight();

		mainView = (WebView) findViewById(R.id.mainview);
		// The client is created with this activity and kept in the client field so that onStop can
		// call dismissLoading on it.
		client = new OriconWebViewClient(this);

		// UserAgentに/nobioauthを付加する
		String uaPre = mainView.getSettings().getUserAgentString();
		// Appends /nobioauth to the WebView's default user agent, so pages loaded here receive the
		// changed string.
		mainView.getSettings().setUserAgentString(uaPre + "/nobioauth");

		// オリジナルWebViewClientをセット
		mainView.setWebViewClient(client);
		// スクロールバーをコンテンツの外側に重ねて表示する
		mainView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// javascript有効にする
		mainView.getSettings().setJavaScriptEnabled(true);
		
		// GoogleAnalytics初期化
		tracker = GoogleAnalyticsTracker.getInstance();
		
		// Debug builds report to the test Analytics property instead of the production one.
		String keyString = getString(R.string.google_analytics);
		if(OriconApplication.isDebugable()){
			keyString = getString(R.string.test_google_analytics);
		} 
		// GA_DISPATCH_TIME is passed as the dispatch period for queued hits.
		tracker.startNewSession(keyString, 
				OriconBaseActivity.GA_DISPATCH_TIME, getApplicationContext());
		
		// Firebase Analyticsを初期化
		mAnalytics = FirebaseAnalytics.getInstance(this);
		
	}


	/**
	 * Createが終わった後の処理。
	 * 
	 */
	@Override
	public void onStart() {
		super.onStart();
		// エラーが起こっていれば、以降の処理を行わない
		if (errorFlg) {
			return;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// エラーが起こっていれば、以降の処理を行わない
		if (errorFlg) {
			return;
		}
	}

	/**
	 * Activityが別画面へ遷移したときに停止されるメソッド
	 */
	@Override
	public void onStop() {
		super.onStop();
		Logging.i("onStop");
		// client is the OriconWebViewClient from onCreate, even when a subclass has installed a
		// different client on mainView.
		client.dismissLoading();
	}

	/**
	 * Activityが消える時に呼ばれる
	 */
	@Override
	public void onDestroy() {
		// Ends the analytics session begun in onCreate before dropping the tracker.
		tracker.stopSession();
		tracker = null;
		super.onDestroy();
	}

	/**
	 * オプションメニューを生成する。
	 * 
	 * @param menu
	 * @return
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		Logging.i("createOptionMenu");
		// A new MenuManager is made each time, which rebuilds its static URL map. Subclasses' menu
		// handlers rely on menuManager being set here.
		menuManager = new MenuManager(this);
		// メニューの生成
		menuManager.setUpMenu(menu);
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reached only when the activity handles configuration changes itself instead of being
		// recreated.
		Logging.i("onConfigurationChanged");
		// 縦横切り替えが行われたときに、リストの高さの再調整を行う
		setListViewHegith(newConfig);
	}

	/*******************************************************************
	 * 全クラス共通処理系 ここから
	 ********************************************************************/
	/**
	 * アカウントファイルが存在するか判定
	 * 
	 * @return true:ある false:ない
	 */
	protected boolean hasAccount() {
		// Checks only that a file exists at this fixed path inside the app's data directory; its
		// contents are not read.
		File file = new File(
				"/data/data/jp.co.tortetro.android/user/account.txt");
		return file.exists();
	}

	/**
	 * アプリバージョンダイアログ
	 */
	protected void dispAppVersionInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("アプリバージョン");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		OriconApplication application = (OriconApplication) getApplication();
		String versionName = application.getAppVersionName();
		int intVersionCode = application.getAppVersionCode();
		String versionCode = Integer.toString(intVersionCode);
		// Shows the version name, the version code and the apk_part resource string, one per line.
		builder.setMessage("versionName:" + versionName + "\nversionCode:"
				+ versionCode + "\nAPK_pert:" + getString(R.string.apk_part));
		// The OK button has no listener and just closes the dialog.
		builder.setPositiveButton(getString(R.string.dialog_ok_button), null);
		builder.create().show();
	}

	/**
	 * プレイヤーに関連したオブジェクトを初期化する。 インスタンス取得、リスナーの追加
	 */
	private void setPlayerWidgets() {
		// プレイヤーのレイアウト取得 初期は非表示 リスナー追加
		playerLayout = (LinearLayout) findViewById(R.id.audio_player);
		playerLayout.setVisibility(View.INVISIBLE);
		playerLayout.setOnClickListener(operateButtonOnClickListener);

		stopButton = (Button) findViewById(R.id.playstopbutton);
		// クリックリスナーの登録
		stopButton.setOnClickListener(stopAuditionOnClickListener);

		// レイアウトから詳細に遷移するボタンを取得
		toDetailButton = (Button) findViewById(R.id.to_detail_button);
		// クリックリスナーの登録
		toDetailButton.setOnClickListener(toDetailOnClickListener);

		// レイアウトからリストを表示させるボタンを取得
		listButton = (Button) findViewById(R.id.list_show_control);
		listButton.setOnClickListener(operateButtonOnClickListener);

		prevButton = (Button) findViewById(R.id.prev_button);
		prevButton.setOnClickListener(operateButtonOnClickListener);

		nextButton = (Button) findViewById(R.id.next_button);
		nextButton.setOnClickListener(operateButtonOnClickListener);

		// リストオブジェクトを取得
		listView = (ListView) findViewById(R.id.audition_music_list);
	}



	/**
	 * 端末の縦横に応じて与える高さを変更する。
	 * @param newConfig 現在のconfigファイル
	 */
	private void setListViewHegith(Configuration newConfig) {
		// 各密度のピクセルに対応した高さを決定するため、スケールを取得
		float scale = getResources().getDisplayMetrics().scaledDensity;
		// 160にスケールを掛けた密度（ログ出力用）
		int mdpi = (int)(160 * scale);
		// 縦横に応じてリストの高さを変更する
		int listHeight = listView.getHeight();
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		// Landscape scales the fixed 125 by scaledDensity, so a scale of 2.0 gives 250 px.
		// Portrait takes 0.6 of the display height minus playerHeight: 1920 px with playerHeight 0
		// gives 1152 px. Any other orientation keeps the list's current height.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 設定サイズ × スケール
			listHeight = (int)(LISTVIEW_HEIGHT_LAND * scale);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 縦方向のときは、画面の高さからプレイヤー分を引いたものに割合を乗算
			listHeight = (int)((display.getHeight() - playerHeight)*LIST_HEIGHT_RATE_FOR_BLANC_SPACE);
		}
		// mdpi, 160 times the scale, appears only in this log line.
		Logging.i("width: " + RelativeLayout.LayoutParams.FILL_PARENT + " height: "
				+ listHeight + " scale: " + scale + " density: " + mdpi);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, listHeight);
		// Replaces the list's layout params entirely: full parent width, the computed height, and
		// a place below the header divider.
		params.addRule(RelativeLayout.BELOW, R.id.divider_header_list);
		listView.setLayoutParams(params);
		
		
	}

	/*******************************************************************
	 * 全クラス共通処理系 ここまで
	 ********************************************************************/

}
