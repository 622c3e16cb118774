/*
 * WebView client for the carrier settlement pages that decides for each link whether the WebView
 * loads it, the parent OriconWebViewClient handles it, or the screen ends by handing a keyed URL
 * to P000000. onPageStarted and onPageFinished set dispFlg for the page being shown, and
 * shouldOverrideUrlLoading reads it to choose between a confirmation dialog and leaving at once.
 * The two static URL lists are rebuilt from string resources on each construction and shared by
 * all instances. The Context must be an Activity whose application is an OriconApplication,
 * because it is cast to both when leaving.
 */
package jp.co.tortetro.android.webkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import jp.co.tortetro.android.R;
import jp.co.tortetro.android.app.OriconApplication;
import jp.co.tortetro.android.commonfunction.Logging;
import jp.co.tortetro.android.topmenu.P000000;
import jp.co.tortetro.android.util.StringUtil;

public class CarrierSettlementWebViewClient extends OriconWebViewClient {

	/**
	 * Set in shouldOverrideUrlLoading before the dialog appears and read later by toStartNextPage;
	 * it is null when getUrlAddKeyStr rejected the URL.
	 */
	private String sendUrl;

	private Context context;

	private static List<String> specificUrlList;

	private static final String VALID_DISMISS_VALUE = "2";

	/**
	 * True means a confirmation dialog comes before leaving; it is reset at every page start and
	 * cleared for listed pages or settleClose=2.
	 */
	private boolean dispFlg = true;

	/**
	 * Entries are compared with both the path and the full URL of a finished page.
	 */
	private static List<String> notDispAlertUrlList;


	//ダイアログの確定ボタンで次の画面へ遷移する為のリスナ
	private DialogInterface.OnClickListener sendUrlListener =
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					toStartNextPage();
				}
			};

	/**
	 * context must be assigned before the list setters, which read their strings through it.
	 */
	public CarrierSettlementWebViewClient(Context ctx) {
		super(ctx);
		context = ctx;
		setSendUrlList();
		setNotDispAlertUrlList();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		//読み込む前にtrueに戻しておく
		dispFlg = true;
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Comparing the path as well lets list entries match whatever the host or query.
		String uriStr = Uri.parse(url).getPath();

		if(notDispAlertUrlList.contains(uriStr) || notDispAlertUrlList.contains(url)) {
			dispFlg = false;
		}

		// Only an exact full-URL match, query included, triggers loading the own-server
		// redirect_url.
		if(!context.getString(R.string.que_sb_redirect_url).equals(url)) {
		} else {
			Logging.i("redirect!");
			String redirectUrl = StringUtil.makeUrlInOwnServer(context, R.string.redirect_url);
			view.loadUrl(redirectUrl);
		}

		super.onPageFinished(view, url);
	}

	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logging.i("next Load url:" + url);
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String uriStr = uri.getPath();

		Logging.i("query " + uri.getQuery());

		// notQueryPath is only logged.
		String notQueryPath = scheme + "://" + uri.getHost() + uriStr;
		Logging.i( "path " + uriStr);
		Logging.i( "notQueryUrl " + notQueryPath);
		//http,httpsじゃない場合のハンドリング
		if(context.getString(R.string.scheme_http).equals(scheme) ||	context.getString(R.string.scheme_https).equals(scheme)) {
		} else {
			//httpとhttps以外の場合はsuper側で処理
			Logging.i( "not HTTP or HTTPS");
			return super.shouldOverrideUrlLoading(view, url);
		}

		// A non-empty browser parameter wins over settleClose and the URL lists.
		String browserStr = uri.getQueryParameter("browser");
		String settleClose = uri.getQueryParameter("settleClose");

		if(!StringUtil.isEmpty(browserStr)) {
			//明示的にbrowser要素がある場合はsuper側で処理
			Logging.i("broeser start!");
			return super.shouldOverrideUrlLoading(view, url);

		} else if((!StringUtil.isEmpty(settleClose) && 
				("1".equals(settleClose) || VALID_DISMISS_VALUE.equals(settleClose))) 
				|| specificUrlList.contains(uriStr)) {
			//settleClose要素がある場合、または特定のURLの場合は特殊なリクエストとして処理
			Logging.i( "settleClse parameter is exist or Specific url.");
			// Leaving needs an Activity and an OriconApplication, hence the casts.
			Activity act = (Activity) context;
			OriconApplication app = (OriconApplication) act.getApplication();
			sendUrl = StringUtil.getUrlAddKeyStr(app, url);

			//settleCloseが2の場合はダイアログを出さない
			if(VALID_DISMISS_VALUE.equals(settleClose)) {
				dispFlg = false;
			}
			//ダイアログを出す判定処理
			if(dispFlg) {
				// The dialog returns at once; leaving happens only on its positive button, and
				// true is returned either way so the WebView does not load url.
				dispSettleBreakDialog(sendUrlListener);
			} else {
				toStartNextPage();
			}

			return true;
		} else if (!context.getString(R.string.que_detail_dl_url).equals(uriStr)
				&& !context.getString(R.string.que_download_confirm_url).equals(uriStr) 
				&& !uriStr.equals(context.getString(R.string.que_list_audio_url)) 
				&& !uriStr.equals(context.getString(R.string.que_list_audio_php_url)) 
				&& !uriStr.equals(context.getString(R.string.que_detail_audio_url))) {

			// Any http(s) path outside the five que_ resources loads in this WebView; those five
			// go to the parent class.
			return false;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}

	/**
	 * 退会か認証完了時に出すダイアログ
	 * 
	 * @param listener
	 */
	private void dispSettleBreakDialog(DialogInterface.OnClickListener listener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.cert_finish_title));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(context.getString(R.string.cert_finish_message));
		// The dialog cannot be cancelled; the negative button has no listener, so it only closes
		// the dialog and the page stays.
		builder.setCancelable(false);
		builder.setPositiveButton(context.getString(R.string.cert_finish_button), listener);
		builder.setNegativeButton(context.getString(R.string.cert_continue_button), null);

		AlertDialog alert = builder.create();
		alert.show();
	}

	private void toStartNextPage() {
		Intent intent = new Intent(context, P000000.class);
		intent.putExtra(context.getString(R.string.send_url_key), sendUrl);
		// CLEAR_TOP together with finish() leaves P000000 on top with this screen gone.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		((Activity) context).finish();
	}

	private void setSendUrlList() {

		// The list is static, so each new instance replaces it for every instance.
		specificUrlList = new ArrayList<String>();
		specificUrlList.add(context.getString(R.string.que_mypage_url));
		specificUrlList.add(context.getString(R.string.que_search_url));
		specificUrlList.add(context.getString(R.string.que_root_url));
		specificUrlList.add(context.getString(R.string.que_top_app_url));
	}

	private void setNotDispAlertUrlList() {
		notDispAlertUrlList = new ArrayList<String>();
		notDispAlertUrlList.add(context.getString(R.string.delete_account_url));
		notDispAlertUrlList.add(context.getString(R.string.que_top_app_url));
		notDispAlertUrlList.add(context.getString(R.string.que_root_url));
		notDispAlertUrlList.add(context.getString(R.string.cert_end_url));
		notDispAlertUrlList.add(context.getString(R.string.cert_err_url));
		notDispAlertUrlList.add(context.getString(R.string.course_end_url));
	}


	/**
	 * Returns the shared static list itself, so changes to it reach every instance.
	 */
	public List<String> getNotDispAlertUrlList() {
		return notDispAlertUrlList;
	}

}
