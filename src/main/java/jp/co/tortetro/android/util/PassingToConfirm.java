/*
 * Checks on an AsyncTask which carrier the device reports and whether existsLismo finds its
 * package. It then loads a URL into a WebView, offers a store link, or shows an error dialog.
 * onPreExecute shows a non-cancelable progress dialog and doInBackground returns a CheckState.
 * onPostExecute acts on that state on the UI thread and dismisses the dialog. The outer fields
 * task and loadProgress are shared across calls, so a new call replaces the previous task and its
 * dialog.
 */
package jp.co.tortetro.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebView;

import jp.co.tortetro.android.R;
import jp.co.tortetro.android.api.IllegalResponseException;
import jp.co.tortetro.android.api.ModeApiManager;
import jp.co.tortetro.android.app.IllegalResponseAlertDialog;
import jp.co.tortetro.android.app.OriconAlertDialog;
import jp.co.tortetro.android.app.OriconApplication;
import jp.co.tortetro.android.app.OriconProgressDialog;
import jp.co.tortetro.android.commonfunction.Logging;
import jp.co.tortetro.android.entity.DownloadInfo;

public class PassingToConfirm {

	private OriconProgressDialog loadProgress;
	private CheckInstallLismoTask task;
	
	private DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// ボタンが押下された場合は、ダイアログを閉じる
			return;
		}
	};
	
	/**
	 * LISMOのインストール状況を確認してから、指定URLを読み込む
	 * @param context 認証画面に関連する親コンテキスト
	 * @param views ロード先
	 * @param orgUrl ロードしたいURL
	 */
	public void startPassToConfirm(Context context, WebView views, String orgUrl){
		
		if( StringUtil.isEmpty(orgUrl)){
			Logging.w("url is empty.");
			// An empty orgUrl shows the error dialog directly and starts no task.
			IllegalResponseException e = new IllegalResponseException("x9", context.getString(R.string.system_error));
			new IllegalResponseAlertDialog(context, e).show(null, null);
			return;
		}

		// 二重起動を防止
		if(task != null){
			// A cancelled AsyncTask skips onPostExecute, so its progress dialog stays open until
			// the next onPreExecute dismisses it through the shared loadProgress field.
			task.cancel(true);
			task = null;
		}
		
		task = new CheckInstallLismoTask(context, views, orgUrl);
		task.execute();
	}
	
	class CheckInstallLismoTask extends AsyncTask<Void, Void, CheckState>{
		
		private Context mContext;
		private WebView webView;
		private String loadOrgUrl;
		/**
		 * Set only when doInBackground catches an exception. It stays null when the response is
		 * just null, and onPostExecute uses that to pick the message.
		 */
		private Exception exception;
		
		public CheckInstallLismoTask(Context context, WebView view, String orgUrl){
			mContext = context;
			webView = view;
			loadOrgUrl = orgUrl;
		}
		
		@Override
		public void onPreExecute(){
			Logging.i("onPre");
			if(loadProgress != null){
				loadProgress.dismiss();
				loadProgress = null;
			}
			loadProgress = new OriconProgressDialog(mContext);
			loadProgress.setCancelable(false);
			loadProgress.show();
		}
		
		@Override
		public CheckState doInBackground(Void... params) {
			Logging.i("doInBackground");
			ModeApiManager modemanger = new ModeApiManager(mContext);
			modemanger.setModeParam();
			DownloadInfo modeData;
			
			try{
				modeData = modemanger.getDownloadInfoData();
				
				if(modeData == null){
					// データが何らかの理由でが取得できない
					Logging.e("can't get response. any error is occured.");
					return CheckState.FAILED_CHECK;
				}
				
				String carrier = modeData.getCarrier();
				Logging.i("carrier is "+carrier);
				
				// Any exception here, including a null carrier failing on equals, is caught below
				// and reported as FAILED_CHECK.
				if(!carrier.equals(mContext.getString(R.string.carrier_au))){
					Logging.i("use model is not au model.");
					return CheckState.NOT_AU_MODEL;
				}
				
				// existsLismo only runs for the carrier in R.string.carrier_au; every other
				// carrier goes straight to loading the URL.
				if(ApplicationUtil.existsLismo(mContext)){
					return CheckState.INSTALLED_LISMO;
				}
				
				return CheckState.NOT_INSTALLED_LISMO;
			}catch (Exception e) {
				Logging.e("error is occured. Please check message.", e);
				exception = e;
				return CheckState.FAILED_CHECK;
			}
		}

		@Override
		public void onPostExecute(CheckState state) {

			Logging.i("result is "+state.toString());
			switch(state){
			
			case NOT_AU_MODEL:
			case INSTALLED_LISMO:
				{
					// mContext must be an Activity whose application is an OriconApplication, or
					// these casts throw.
					String loadUrl = StringUtil.getUrlAddKeyStr((OriconApplication)((Activity)mContext).getApplication(), loadOrgUrl);
					webView.loadUrl(loadUrl);
				}
				break;
			case NOT_INSTALLED_LISMO:
				{
					// 設定ボタンダイアログ表示
					AlertDialog.Builder confirmDialog = new AlertDialog.Builder(mContext);
					confirmDialog.setMessage(R.string.check_lismo_message);
					// The positive button has no listener, so it only closes the dialog.
					confirmDialog.setPositiveButton(mContext.getString(R.string.finish_cancel_button), null);
					confirmDialog.setNegativeButton(mContext.getString(R.string.to_auonemarket),
						new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// Opens the store page held in R.string.lismo_app_market with
							// ACTION_VIEW.
							intent.setData(Uri.parse(mContext.getString(R.string.lismo_app_market)));
							mContext.startActivity(intent);
						}
					});
					confirmDialog.show();
				}
				break;
				
				case FAILED_CHECK:
				{
					// レスポンスが取得できなかった場合は例外がないため、共通のエラーメッセージを使う
					String errorMsg = exception != null
							? exception.getMessage()
							: mContext.getString(R.string.system_error);
					// ダーログを表示
					OriconAlertDialog alert = new OriconAlertDialog(mContext);
					alert.setTitle(mContext.getString(R.string.system_error_title));
					alert.setMessage(errorMsg);
					alert.setButton(DialogInterface.BUTTON_NEGATIVE
							, mContext.getString(R.string.dialog_ok_button)
							, okListener);
					alert.setButton(DialogInterface.BUTTON_POSITIVE,
							mContext.getString(R.string.toiawase),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									String loadUrl = StringUtil.getUrlAddKeyStr(
										(OriconApplication) ((Activity)mContext).getApplication(),
										StringUtil.makeUrlInOwnServer(mContext, R.string.toiawase_url));
									// The contact button loads the page built from
									// R.string.toiawase_url into the same WebView, passed through
									// getUrlAddKeyStr like the main URL.
									webView.loadUrl(loadUrl);
								}
							}
					);
					alert.show();
				}
				break;
			}
			
			// Runs for every state after the switch, closing the dialog that onPreExecute showed.
			loadProgress.dismiss();
		}
	}
	
	enum CheckState{
		NOT_AU_MODEL,
		INSTALLED_LISMO,
		NOT_INSTALLED_LISMO,
		FAILED_CHECK,
	}
}
