/*
 * Drives a WebView's navigation: it shows a blocking progress dialog while each page loads,
 * reports every finished URL to Google Analytics with the device model appended, and intercepts
 * link clicks. Mail, phone, store and other non-web schemes go to outside activities. HTTP(S)
 * links with configured paths start a download, an audition playback or the settlement screen, and
 * other links to hosts in ownServers are reloaded with the key query from
 * StringUtil.getUrlAddKeyStr. The common part of that query is kept in mValueStyleCookie, which
 * onPageFinished writes as a styleCookie on the loaded host, so the cookie always reflects the
 * last rewritten URL.
 */
package jp.co.tortetro.android.webkit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.tortetro.android.CarrierSettlementWebView;
import jp.co.tortetro.android.R;
import jp.co.tortetro.android.api.ApiManager;
import jp.co.tortetro.android.api.NetworkAccessException;
import jp.co.tortetro.android.app.OriconApplication;
import jp.co.tortetro.android.app.OriconNetworkAlertDialog;
import jp.co.tortetro.android.app.OriconProgressDialog;
import jp.co.tortetro.android.commonfunction.Logging;
import jp.co.tortetro.android.download.DownloadAdapter;
import jp.co.tortetro.android.entity.DeviceInfo;
import jp.co.tortetro.android.media.AuditionPlayer;
import jp.co.tortetro.android.util.StringUtil;

public class OriconWebViewClient extends WebViewClient {
	
	private Context context;
	protected DeviceInfo deviceInfo;
	protected CookieManager mCookieManager;
	/**
	 * Maps the http and https scheme strings to the same host list from resources; both keys share
	 * one List instance.
	 */
	protected Map<String,List<String>> overrideUrlHostMap;
	protected static Map<String,Intent> overrideUrlSchemeMap;
	protected Map<String,String> specificUrls;
	/**
	 * Hosts treated as the app's own servers; filled by settingServerUrl and consulted both when
	 * deciding whether to rewrite a link and when setting the styleCookie.
	 */
	protected List<String> ownServers;
	/**
	 * At most one progress dialog is tracked; showDialog dismisses the previous one before
	 * creating a new one.
	 */
	private OriconProgressDialog loadProgress;
	protected GoogleAnalyticsTracker tracker;
	protected AuditionPlayer player;
	
	private static final String GA_MODE_KEY = "model";
	protected static final String QUERY_BRIDGE_STR = "=";
	protected static final String QUERY_START_STR = "?";
	protected static final String QUERY_ADD_STR = "&";
	
	protected static final String MUSIC_CD_KEY = "DC_CD";
	protected static final String MIME_TYPE_KEY = "MT_TYPE";
	protected static final String CTRIAL_KEY_KEY = "CTRIAL_KEY";
	protected static final String VALID_VALUE = "1";
	
	/**
	 * Query string of common parameters taken from the last rewritten own-server URL; it starts
	 * empty, so the first page finish fills it from ApiManager instead.
	 */
	private String mValueStyleCookie = "";
	
	static {
		overrideUrlSchemeMap = new HashMap<String,Intent>();
		overrideUrlSchemeMap.put("mailto", new Intent(Intent.ACTION_SENDTO));
		overrideUrlSchemeMap.put("tel", new Intent(Intent.ACTION_DIAL));
	}
	
	public OriconWebViewClient(Context context) {
		super();
		this.context = context;
		// The context must be an Activity whose application is OriconApplication, or these casts
		// throw ClassCastException; the same casts recur in the callbacks below.
		deviceInfo = ((OriconApplication)((Activity)this.context).getApplication()).getDeviceInfo();
		mCookieManager = CookieManager.getInstance();
		overrideUrlHostMap = new HashMap<String,List<String>>();
		List<String> hostList = Arrays.asList( context.getResources().getStringArray(R.array.host_list));
		overrideUrlHostMap.put(context.getString(R.string.scheme_http), hostList);
		overrideUrlHostMap.put(context.getString(R.string.scheme_https), hostList);
		tracker = GoogleAnalyticsTracker.getInstance();
		player = AuditionPlayer.getInstance(context);
		// Must run after context is assigned, because it reads the host names from resources.
		settingServerUrl();
	}

	// Void onPageStarted (WebView view, String url, Bitmap favicon)
	// WebViewがURLをロードし始めたとき呼ばれる。 ダイアログを出す。
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Any dialog left from an earlier load is replaced, so redirects do not stack dialogs.
		showDialog(context.getResources().getInteger(R.integer.load_progress_id));

		Logging.i("<<<<<<<<-startLoad url: " + url);
		String urlCookie = mCookieManager.getCookie(url);
		Logging.i("<<<<<<<<-urlCookie :" + urlCookie);
	}

	// void onPageFinished(WebView view, String url)
	// ページがロードした際に呼ばれる。ダイアログを消す
	@Override
	public void onPageFinished(WebView view, String url) {
		String finishUrl = url;
		// ダイアログを消す
		dismissDialog(context.getResources().getInteger(R.integer.load_progress_id));

		// 引数urlにGA情報を付加してGAに送る
		StringBuilder sb = new StringBuilder(url);
		// Picks the separator: a URL without a query gets "?model=" plus the device model, one
		// that already has a query gets "&model=" plus the model.
		if(url.indexOf(QUERY_START_STR) == -1){
			sb.append(QUERY_START_STR);
		}
		else{
			sb.append(QUERY_ADD_STR);
		}
		sb.append(GA_MODE_KEY);
		sb.append(QUERY_BRIDGE_STR);
		sb.append(deviceInfo.getDeviceModel());
		tracker.trackPageView(sb.toString());
		Logging.i("send GA: " + sb.toString());
		
		// The cookie is set before the current page URL is stored, and uses the raw url, not the
		// GA-tagged one.
		setCookieForFormPage(finishUrl);
		String urlCookie = mCookieManager.getCookie(finishUrl);
		Logging.i(">>>>>>>>finishLoad　url: " + finishUrl);
		Logging.i(">>>>>>>>urlCookie :" + urlCookie);
		// 現在ロードしているURLをOriconApplicationに登録する
		((OriconApplication) ((Activity) this.context).getApplication()).setCurrentPageUrl(finishUrl);
	}

	@Override
	public void onReceivedError(final WebView mainView, int errorCode, String description, String failingUrl) {
		// 通信のタイムアウトを含む、エラー発生時に呼び出される
		Logging.e("errorDesctiption:" + description);
		Logging.e("errorCode: " + Integer.toString(errorCode));
		Logging.e("failingUrl: " + failingUrl);
		// The progress dialog is removed first so it does not cover the error alert.
		dismissDialog(context.getResources().getInteger(R.integer.load_progress_id));
		OriconNetworkAlertDialog dialog = new OriconNetworkAlertDialog(context, new NetworkAccessException(description));
		dialog.show(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int okOrCancel) {
				// Pressing the alert button goes back in history when possible; on the first page
				// it finishes the activity and ends the whole process.
				if (mainView.canGoBack()) {
					mainView.goBack();
				} else {
					((Activity) context).finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		});
	}

	// boolean shouldOverrideUrlLoading(WebView view, String url)
	// 次に遷移するURLが変化する際に呼ばれる
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logging.i("next loading url is " + url);
		
		Uri uri = Uri.parse(url);
		String urlScheme = uri.getScheme();
		String urlHost = uri.getHost();
		String urlPath = uri.getPath();
		Logging.i("scheme " + urlScheme + ", host " + urlHost + ", path " + urlPath);
		String nextUrl = null;
		
		OriconApplication app = (OriconApplication) ((Activity) context).getApplication();
		
		// mailto:の処理
		if (url.startsWith("mailto:")) {
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
			sendIntent.setData(uri);
			context.startActivity(sendIntent);
			return true;
		}
		// tel:の処理
		else if (url.startsWith("tel:")) {
			Intent sendIntent = new Intent(Intent.ACTION_DIAL);
			sendIntent.setData(uri);
			context.startActivity(sendIntent);
			return true;
		}
		else if(url.startsWith("control-auoneidsetting://")||url.startsWith("ast-servicestart://")||url.startsWith("auonemkt://")) {
	        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        view.getContext().startActivity(i);
	        return true;
		}
		else if(url.indexOf("oriconnews")>0){
	        Intent i = view.getContext().getPackageManager().getLaunchIntentForPackage("jp.co.tortetro.newsandranking");
	        if(i==null){
	        	i = new Intent(Intent.ACTION_VIEW);
	        	i.setData(Uri.parse("market://details?id=" + "jp.co.tortetro.newsandranking"));
	        }
	        view.getContext().startActivity(i);
	        return true;
		}
		else if (urlScheme.startsWith(context.getString(R.string.scheme_http)) || urlScheme.startsWith(context.getString(R.string.scheme_https))) {
			// schemeがHTTP(S)の場合の処理
			boolean modifyFlg = false;
			// settleStart=1 on an own-server host sends the URL to the settlement screen below
			// even when the path matches none of the cert paths.
			String startCertKey = uri.getQueryParameter("settleStart");
			// 個別サービス認証
			if (urlPath.equals(context.getString(R.string.que_detail_dl_url))) {
				// ダウンロード処理
				// 返されたクエリパラメータ文字列からDMカードコード(DC_CD)とMIMEタイプ(MT_TYPE)を取得
				String musicId = uri.getQueryParameter(MUSIC_CD_KEY);
				String mimeId = uri.getQueryParameter(MIME_TYPE_KEY);
				
				tracker.trackEvent("click", "contentDownload", musicId, 1);
				
				// 実際のダウンロード処理を行う
				DownloadAdapter downloadAdapter = new DownloadAdapter(context);
				// The music code (DC_CD) and MIME type (MT_TYPE) are passed in that order; null is
				// passed on when a parameter is absent.
				downloadAdapter.execute(musicId, mimeId);
				return true;
			}
			else if (urlPath.equals(context.getString(R.string.que_list_audio_url))
					|| urlPath.equals(context.getString(R.string.que_list_audio_php_url))
					|| urlPath.equals(context.getString(R.string.que_detail_audio_url))
					|| urlPath.equals(context.getString(R.string.que_continuous_audio_url))
					) {
				// オーディション再生
				String musicId = uri.getQueryParameter(MUSIC_CD_KEY);
				String mimeId = uri.getQueryParameter(MIME_TYPE_KEY);
				String cTrialKey = uri.getQueryParameter(CTRIAL_KEY_KEY);

				Logging.i( String.format("musicCode : %s, mimeType : %s, cTrialKey : %s",musicId, mimeId, cTrialKey));

				tracker.trackEvent("click", "trialPlay", musicId, 1);
				
				// The player singleton is fetched again before each playback instead of relying on
				// the field set in the constructor.
				player = AuditionPlayer.getInstance(context);
				player.startPlay(musicId, mimeId, cTrialKey, 0);
				return true;
				
			} else if (ownServers.contains(urlHost) && ((!StringUtil.isEmpty(startCertKey) && VALID_VALUE.equals(startCertKey))
					|| urlPath.equals(context.getString(R.string.que_cert_url))
					|| urlPath.equals(context.getString(R.string.que_individual_cert_url))
					|| urlPath.equals(context.getString(R.string.que_cert_cancel_url))
					|| urlPath.equals(context.getString(R.string.que_entry_url)))) {
				// 割引オプション加入処理 (キーを付けるのは自サーバのみ)
				Intent certIntent = new Intent(context, CarrierSettlementWebView.class);
				// The settlement screen gets the URL with the key query added, under the
				// send_url_key extra.
				String sendUrl = StringUtil.getUrlAddKeyStr(app, url);
				certIntent.putExtra(context.getString(R.string.send_url_key), sendUrl);
				context.startActivity(certIntent);

				return true;
			}
			else{
				// 割引オプションでのインテント発行判定
				String browserValue = uri.getQueryParameter("browser");
				// browser=1 on a link that matched nothing above opens it in an outside browser
				// instead of this view.
				if(!StringUtil.isEmpty(browserValue) && VALID_VALUE.equals(browserValue)){
					// ブラウザを起動するパターン
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(uri);
					context.startActivity(intent);
					return true;			
				}
			}

			/*
			 * 指定URLへの処理はここまでとし、 後続のURL補正処理の対象となるURLは再度URLを起動する
			 */
			if (ownServers.contains(urlHost)) {
				// URL補正処理を行い、さらに改良したURLをロードする
				nextUrl = StringUtil.getUrlAddKeyStr(app, url);
				Logging.i("commonQuery : " + mValueStyleCookie);
				Logging.i("next load fix url " + nextUrl);

				// A missing query becomes "", and a trailing "&" is trimmed, so "a=1&" is searched
				// for as "a=1".
				String postQuery = uri.getQuery() == null ? "" : uri.getQuery();
				if (postQuery.endsWith(QUERY_ADD_STR)) {

					postQuery = postQuery.substring(0, postQuery.lastIndexOf(QUERY_ADD_STR));
				}

				String queryStr = Uri.parse(nextUrl).getQuery();
				int subStart = queryStr.indexOf(postQuery);
				Logging.i("subStart " + subStart);
				// Example: original query "a=1" and rewritten query "k=x&a=1" give subStart 4, the
				// preceding character is "&", so the cookie value becomes "k=x". An empty original
				// query gives index 0, so the whole rewritten query is kept.
				if (subStart <= 0) {
					mValueStyleCookie = queryStr;
				} else if (QUERY_ADD_STR.equals(queryStr.substring(queryStr.indexOf(postQuery) - 1, queryStr.indexOf(postQuery)))) {
					mValueStyleCookie = queryStr.substring(0, queryStr.indexOf(postQuery) - 1);
				} else {
					mValueStyleCookie = queryStr.substring(0, queryStr.indexOf(postQuery));
				}

				modifyFlg = true;
			} 
			else {
				nextUrl = url;
				modifyFlg=false;
			}

			// Web links to other hosts return false, leaving the WebView to load them itself.
			if (!modifyFlg) {
				return false;
			}
		}
		else {
			// schemeがHTTPではなく、OriconWebViewで処理できないと思われるURLは SDKから選択肢を出し、処理を移譲
			Logging.i("not http:// or https://");
			// Other schemes open only if some activity resolves them, otherwise they are just
			// logged; both paths return true so the WebView never tries to load them.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);
			List<ResolveInfo> appList = context.getPackageManager().queryIntentActivities(intent, 0);
			if (appList.size() != 0) {
				context.startActivity(intent);
				return true;
			}
			else{
				Logging.w("There is no application corresponding to the Url scheme");
				return true;
			}
		}
		// Reached only from the own-server rewrite, where nextUrl was set.
		view.loadUrl(nextUrl);
		return true;
	}
	
	/**
	 * Protected so a subclass can supply another host list; it runs from the constructor, before
	 * any page loads.
	 */
	protected void settingServerUrl(){
		ownServers = new ArrayList<String>();
		ownServers.add(context.getString(R.string.host_general));
		ownServers.add(context.getString(R.string.host_western));
		ownServers.add(context.getString(R.string.host_club));
		ownServers.add(context.getString(R.string.host_indies));
		ownServers.add(context.getString(R.string.host_animation));
		ownServers.add(context.getString(R.string.host_call));
		ownServers.add(context.getString(R.string.host_ringtone));
	}
	
	private void showDialog(int id) {
		// Skips showing when the activity is finishing, since a dialog cannot be attached to a
		// finishing Activity's window.
		if (context != null && !((Activity) context).isFinishing()) {
			if (id == context.getResources().getInteger(R.integer.load_progress_id)) {
				if (loadProgress != null) {
					loadProgress.dismiss();
					loadProgress = null;
				}
				loadProgress = new OriconProgressDialog(context);
				loadProgress.setCancelable(false);
				loadProgress.show();

			} 
		} else {
			Logging.w("context is null or finish. can't show progressDialog");
		}
	}
	
	/**
	 * Returns false only when no dialog was ever created; other ids are ignored and return true.
	 * The field is not cleared, so repeated calls dismiss the same dialog again.
	 */
	private boolean dismissDialog(int id) {
		boolean flag = true;
		if (id == context.getResources().getInteger(R.integer.load_progress_id)) {
			if (loadProgress == null) {
				flag = false;
			} else {
				loadProgress.dismiss();
			}
		} 
		return flag;
	}
	
	private void setCookieForFormPage(String url) {
		if ( StringUtil.isEmpty(url)) {
			Logging.i("url is empty!!!");
			return;
		}
		OriconApplication app = (OriconApplication) ((Activity) context).getApplication();
		// Before any own-server link has been rewritten, the common parameters are built through
		// ApiManager so the cookie value is not empty.
		if (StringUtil.isEmpty(mValueStyleCookie)) {
			Logging.i("mValueStyleCookie is empty!!!");
			ApiManager apiManager = new ApiManager();
			apiManager.setCommonParam(app);
			mValueStyleCookie = apiManager.getParamStr();
			Logging.i("mValueStyleCookie " + mValueStyleCookie);
		}

		Uri uri = Uri.parse(url);
		String urlHost = uri.getHost();
		if (ownServers.contains(urlHost)) {
			String cookie = "styleCookie=" + mValueStyleCookie;
			// createInstance must come before CookieSyncManager.getInstance, and sync then flushes
			// the new cookie to storage.
			CookieSyncManager.createInstance(context);
			Logging.i("setCookieForFormPage url:" + urlHost);
			Logging.i("<<<<before set Cookie ,cookie is :" + mCookieManager.getCookie(urlHost));
			// The cookie is keyed by host name alone, replacing any earlier styleCookie for that
			// host.
			mCookieManager.setCookie(urlHost, cookie);
			CookieSyncManager.getInstance().sync();
			Logging.i(">>>>after setCookie , cookie is :" + mCookieManager.getCookie(urlHost));
		} else {
			Logging.i("out of domain");
		}
	}
	
	@Override
	public void onFormResubmission(WebView view, Message dontResend, Message resend) {
		// Resends form data every time, without asking the user.
		resend.sendToTarget();
	}

	/**
	 * Lets callers outside the page callbacks remove the loading dialog.
	 */
	public void dismissLoading() {
		dismissDialog(context.getResources().getInteger(R.integer.load_progress_id));
	}
}
