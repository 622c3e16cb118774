/*
 * Hosts the carrier-billing page in the WebView shared from OriconBaseActivity, and puts a
 * confirmation dialog in front of the ways out of it. onCreate reads the target URL from the
 * launching intent. It installs a CarrierSettlementWebViewClient and keeps that client's list of
 * pages where leaving needs no warning. The back key, the menu and the preview player's detail
 * button each call checkDispAlert against the WebView's current URL. They then either show
 * dispSettleBreakDialog with their action on its positive button, or run the action at once. Menu
 * choices leave through toNextPage, which hands the chosen URL to P000000.
 */
package jp.co.tortetro.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.List;

import jp.co.tortetro.android.api.IllegalResponseException;
import jp.co.tortetro.android.app.IllegalResponseAlertDialog;
import jp.co.tortetro.android.app.OriconApplication;
import jp.co.tortetro.android.commonfunction.Logging;
import jp.co.tortetro.android.media.AuditionPlayer;
import jp.co.tortetro.android.topmenu.P000000;
import jp.co.tortetro.android.util.StringUtil;
import jp.co.tortetro.android.webkit.CarrierSettlementWebViewClient;

/**
 * キャリア決済用Webviewの為のActivity
 * 
 */
public class CarrierSettlementWebView extends OriconBaseActivity {

	/** おさり先URL */
	private String sendUrl;

	/** 決済アラートを飛ばさないurl一覧 */
	private List<String> notDispAlertUrlList;

	/** プレイヤーのインスタンス */
	private AuditionPlayer player;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base onCreate sets the layout and finds the player widgets and mainView, so it must
		// run before any of them is used here.
		super.onCreate(savedInstanceState);

		// 再生中の場合は、処理を実施
		if (AuditionPlayer.isDuringPlay()) {
			Logging.i("audition is playing");
			// プレイヤー部分の描画
			player = AuditionPlayer.getInstance(this);
			// Assigns this class's own player field, which hides the base class field of the same
			// name. toDetailWithAlartOnClickListener reads this one, and it is set only when a
			// preview is playing.
			player.dispPlayer();
			// クリックイベントの登録
			listButton.setOnClickListener(operateButtonOnClickListener);
			// Replaces the base detail listener, so leaving for the detail page goes through the
			// billing-abort check.
			toDetailButton.setOnClickListener(toDetailWithAlartOnClickListener);

			// Cトライアルの場合は、リスト/次へ/前へのボタンを出す
			if (player.isCTrial()) {
				listButton.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.VISIBLE);
				prevButton.setVisibility(View.VISIBLE);
			} else {
				listButton.setVisibility(View.INVISIBLE);
				nextButton.setVisibility(View.INVISIBLE);
				prevButton.setVisibility(View.INVISIBLE);
			}
		}

		Intent intent = getIntent();
		String urlKey = getString(R.string.send_url_key);

		// 送り先のurlがなければエラー
		if (!intent.hasExtra(urlKey)) {
			Logging.e("Carrier settlement url isn't exist. error!");
			IllegalResponseException e = new IllegalResponseException(
					"x9", getString(R.string.system_error));
			new IllegalResponseAlertDialog(this, e).show(okListener,
					toiawaseListener);
			// errorFlg makes the base onStart and onResume return early. Returning here leaves no
			// WebViewClient installed and no page loaded.
			errorFlg = true;
			return;
		}

		// A local variable, separate from the sendUrl field that onMenuItemSelected and toNextPage
		// share.
		String sendUrl = intent.getStringExtra(getString(R.string.send_url_key));

		// キャリア決済用のWebViewClientを生成する
		CarrierSettlementWebViewClient cswvc = new CarrierSettlementWebViewClient(
				this);

		// Clientをセット
		mainView.setWebViewClient(cswvc);
		// キャリア決済エラーでもアラートを飛ばさないurlリストを取得
		notDispAlertUrlList = cswvc.getNotDispAlertUrlList();

		// URLをセット
		mainView.loadUrl(sendUrl);
	}

	@Override
	public void onDestroy() {
		player = null;
		stopButton = null;
		playerLayout = null;
		mainView = null;
		super.onDestroy();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// 購入途中なので、アカウント系のMenuを非表示にする。
		menu.setGroupVisible(R.id.account_group, false);
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key is intercepted, and only its down event; the up event and every other
		// key go to super.dispatchKeyEvent.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Logging.i("keycode = keycode_back");
			// アクションダウンのみ拾う
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				Logging.i("keyaction = action_down");
				// アラートを出すurlでないか判定
				if (checkDispAlert()) {
					// The positive button finishes the activity; the negative button only closes
					// the dialog and leaves the billing page in place.
					dispSettleBreakDialog(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CarrierSettlementWebView.this.finish();
						}
					});
					return true;
				} else {
					// そのまま終了
					finish();
				}
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * メニューが選択された時のリスナ
	 * 
	 * @param item
	 * @return true
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);

		// menuManager is created in onCreateOptionsMenu, so it exists once the menu has been
		// built; unknown ids come back as the top-page URL.
		String url = menuManager.getUrlMenu(item.getItemId());

		Logging.i("next url is " + url);

		// The two debug commands act in place. Every other value, including the exit entry, is
		// treated as a page to open in P000000.
		if (url.equals("debugAppInfo")) {
			super.dispAppVersionInfo();

		} else if (url.equals("cacheDelete")) {
			mainView.clearCache(true);
		} else {
			// httpのurlにはキーを付加して次のurlとする
			OriconApplication application = (OriconApplication) getApplication();
			if (url.startsWith(getString(R.string.scheme_http))) {
				sendUrl = StringUtil.getUrlAddKeyStr(application, url);
			} else {
				sendUrl = url;
			}

			// アラートを出すurlでないか判定
			if (checkDispAlert()) {
				dispSettleBreakDialog(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 遷移させる
						toNextPage();
					}
				});
			} else {
				// そのまま遷移させる
				toNextPage();
			}
		}
		return true;
	}

	/**
	 * 選択した次ページへ遷移させる
	 */
	private void toNextPage() {
		// Reads the sendUrl field, so onMenuItemSelected must set it first.
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing P000000 in this task to the front and closes
		// the activities above it, and finish then removes this one either way.
		Intent intent = new Intent(CarrierSettlementWebView.this,
				P000000.class);
		intent.putExtra(getString(R.string.send_url_key), sendUrl);

		// このActivityを終了
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * 決済破棄アラートダイアログを表示する
	 * 
	 */
	protected void dispSettleBreakDialog(DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.cert_finish_title));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(getString(R.string.cert_finish_message));
		// Non-cancelable, so the back key cannot dismiss it and the user must pick one of the two
		// buttons.
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.cert_finish_button),
				listener);
		builder.setNegativeButton(getString(R.string.cert_continue_button), null);
		builder.create().show();
	}

	/**
	 * はいを選択したときのリスナー
	 */
	private DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			CarrierSettlementWebView.this.finish();
		}
	};

	/**
	 * お問い合わせ画面へ遷移させるリスナー
	 */
	private DialogInterface.OnClickListener toiawaseListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			OriconApplication application = (OriconApplication) getApplication();
			// Builds the inquiry page URL on the app's own server and appends the key, then opens
			// it in P000000 the same way toNextPage does.
			String sendUrl = StringUtil.makeUrlInOwnServer(
					CarrierSettlementWebView.this, R.string.toiawase_url);
			sendUrl = StringUtil.getUrlAddKeyStr(application, sendUrl);

			Intent intent = new Intent(CarrierSettlementWebView.this,
					P000000.class);
			intent.putExtra(getString(R.string.send_url_key), sendUrl);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			// このActivityを終了
			CarrierSettlementWebView.this.finish();
		}
	};

	/**
	 * 試聴プレイヤー部分にて、詳細ボタンが押されたときのリスナー 決済途中の破棄ダイアログを表示させる
	 */
	private View.OnClickListener toDetailWithAlartOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The detail page opens after the user confirms, or at once when no alert is needed.
			if (checkDispAlert()) {
				dispSettleBreakDialog(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						player.toDetail();
						finish();
					}
				});
			} else {
				player.toDetail();
				finish();
			}
		}
	};

	/**
	 * 現在のurlがキャリア決済アラートを飛ばすべきurlなのかを判定
	 * 
	 * @return true:飛ばす false:飛ばさない
	 */
	private boolean checkDispAlert() {
		// すでに設定されているurl(URI埋め込みの状態)を取得
		String url = mainView.getUrl();
		if (StringUtil.isEmpty(url)) {
			// 初期状態又は読み込み後エラーなのは課金アラートを出す
			return true;
		} else {
			Uri uri = Uri.parse(url);
			// urlのパスを取得
			String urlPath = uri.getPath();
			// 決済アラートを飛ばさないurlリストに含まれていなかったら飛ばす
			if (notDispAlertUrlList.contains(url)
					|| notDispAlertUrlList.contains(urlPath)) {
				return false;
			} else {
				return true;
			}
		}
	}
}
