/*
 * Runs the pre-download API calls off the UI thread, then starts the matching downloader task.
 * onPreExecute shows a non-cancelable progress dialog. doInBackground takes a content id and a
 * media type, then fetches download-mode info, the user record (for the one-time password) and the
 * music details into fields. onPostExecute runs on the UI thread. It either shows an error dialog
 * built from the exception saved in a field, or calls startDownload. startDownload chooses a
 * downloader from the media type, the DRM division and the sub-mode, and keeps that second task in
 * mAsyncTaskDownload so hasDownloadThreadRunning can report on both tasks.
 */
package jp.co.tortetro.android.download;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.co.tortetro.android.R;
import jp.co.tortetro.android.api.ApiResult;
import jp.co.tortetro.android.api.IllegalResponseException;
import jp.co.tortetro.android.api.ModeApiManager;
import jp.co.tortetro.android.api.MusicDetailApiManager;
import jp.co.tortetro.android.api.NetworkAccessException;
import jp.co.tortetro.android.api.UserApiManager;
import jp.co.tortetro.android.app.IllegalResponseAlertDialog;
import jp.co.tortetro.android.app.OriconAlertDialog;
import jp.co.tortetro.android.app.OriconNetworkAlertDialog;
import jp.co.tortetro.android.app.OriconProgressDialog;
import jp.co.tortetro.android.commonfunction.Logging;
import jp.co.tortetro.android.download.au.DownloadByLismo;
import jp.co.tortetro.android.download.docomo.DownloadByOMA;
import jp.co.tortetro.android.download.docomo.DownloadByPlayReady;
import jp.co.tortetro.android.download.docomo.DownloadByPlayReadyV2;
import jp.co.tortetro.android.download.softbank.DownloadBySoftbank;
import jp.co.tortetro.android.entity.DownloadInfo;
import jp.co.tortetro.android.entity.MusicDetail;
import jp.co.tortetro.android.entity.User;
import jp.co.tortetro.android.topmenu.P000000;
import jp.co.tortetro.android.util.ApplicationUtil;
import jp.co.tortetro.android.util.StringUtil;

public class DownloadAdapter extends AsyncTask<String, Void, ApiResult> {
	private Context mCt;

    // 処理中にくるくるさせるアイコン
    private OriconProgressDialog loadingProgress;
    // 一次パスワード, コンテントID
	String mOnetimePasswd, mContentId, mCdCd, mMusicCd;
	/**
	 * Null until startDownload creates a downloader; it is replaced, not queued, if a branch runs
	 * again.
	 */
	AsyncTask<String, Integer, String> mAsyncTaskDownload = null;

    // API投げる時に必要な値
    private DownloadInfo mDownloadInfo;
	private MusicDetail mMusicDetail;
	private List<MusicDetail> mMusicDetailList;
	private User mUser;

    // 詳細API投げる時に必要な値
    HashMap<String, String>  mMapMeta = null;
    /**
     * Overwritten by params[1] in doInBackground before any use.
     */
    String mMimeType = "1";

    /**
     * At most one of these three is set, in the catch that matches the returned ApiResult, and
     * onPostExecute reads it.
     */
    private NetworkAccessException networkException;
    private IllegalResponseException illegalException;
    private Exception otherError;

    // ダウンロード関連変数
    int mMode;
    String mSubMode, mPlayerPackageName, mPlayerClassName;
	long mContentSize;

	/**
	 * コンストラクタ
	 * @param context
	 */
	public DownloadAdapter(Context context){
		this.mCt = context;
	}

	 /**
     * ダウンロード処理の実行中チェック。
     * @return true:実行中 false:実行中でない
     */
    public boolean hasDownloadThreadRunning() {
        // True while either this pre-download task or the downloader it started is in the RUNNING
        // state.
        if (this.getStatus() == Status.RUNNING) {
            return true;
        } else if (mAsyncTaskDownload != null && mAsyncTaskDownload.getStatus() == Status.RUNNING){
        	return true;
        }
        return false;
    }
    
	/**
	 * Runs on the UI thread before doInBackground; the dialog is dismissed at the end of
	 * onPostExecute for every result.
	 */
	protected void onPreExecute() {
		// ローディング中にくるくるさせる
	    loadingProgress = new OriconProgressDialog(mCt);
	    loadingProgress.setCancelable(false);
		loadingProgress.show();
	}

	/**
	 * Expects exactly two params in order: content id, then media type; any other count returns
	 * API_OTHER_ERROR before any request is made.
	 */
	@Override
	protected ApiResult doInBackground(String... params) {
		// パラメータをメンバ変数に格納
        if (params == null || params.length != 2) {
            Logging.e("PreDownloadTask's execute param is illegal!!");
            return ApiResult.API_OTHER_ERROR;
        }
        mContentId = params[0];
        mMimeType = params[1];

        // API取得クラスをそれぞれnew
        UserApiManager userAuthApiManager = new UserApiManager(mCt);
        userAuthApiManager.setUserAuthParam(true);

        ModeApiManager modeApiManager = new ModeApiManager(mCt);
        modeApiManager.setModeParam();

        MusicDetailApiManager musicDetailApiManager = new MusicDetailApiManager(mCt);
        
        try {
    		// Download info is fetched first because setMusicDetailParam needs it, and a null
    		// result stops before the user request.
    		mDownloadInfo = modeApiManager.getDownloadInfoData();
    		if (mDownloadInfo == null) {
    			Logging.w("download mode info is empty. return!");
    			return ApiResult.API_EMPTY_RESPONSE;
    		}

    		// 一次パスワードAPIを投げる
    		mUser = userAuthApiManager.getUserData();
    		if (mUser == null) {
    			Logging.w("user auth is empty. return!");
    			return ApiResult.API_EMPTY_RESPONSE;
    		}
    	
    		// メディアタイプに応じて取得する情報を分岐
            musicDetailApiManager.setMusicDetailParam(mContentId, mMimeType, mDownloadInfo);

    		// Album types return a list. A single track is wrapped in a one-element list so later
    		// steps always read mMusicDetailList; no detail leaves the list empty.
    		if (mCt.getString(R.string.album_mt).equals(mMimeType)||mCt.getString(R.string.free_album_mt).equals(mMimeType)||mCt.getString(R.string.highreso_album).equals(mMimeType)) {
    			mMusicDetailList = musicDetailApiManager.getListMusicDetailWithError();
    		} else {
                mMusicDetail = musicDetailApiManager.getMusicDetailWithError();
                mMusicDetailList = new ArrayList<MusicDetail>();
                if (mMusicDetail != null) {
                    mMusicDetailList.add(mMusicDetail);
                }
    		}

    		// mMusicDetail or mMusicDetailListのどっちかに値が入ってりゃ次処理
    		if (mMusicDetail == null && (mMusicDetailList == null || mMusicDetailList.size() == 0)) {
                Logging.w("musicDetail is empty. return!");
                return ApiResult.API_EMPTY_RESPONSE;
            }

        } catch (NetworkAccessException e) {
            // Each failure kind returns its own result; the generic catch also takes runtime
            // exceptions thrown by the managers.
            Logging.e(String.format("network error. please check errorCode. %s", e.getErrorCode()), e);
            networkException = e;
            return ApiResult.API_NETWORK_ERROR;
        } catch (IllegalResponseException e) {
            Logging.e(String.format("response is error.please check errorCode. %s", e.getErrorCode()), e);
            illegalException = e;
            return ApiResult.API_ILLEGAL_RESPONSE;
        } catch (Exception e) {
            Logging.e("exception is occur.", e);
            otherError = e;
            return ApiResult.API_OTHER_ERROR;
        }
        return ApiResult.API_CONNECT_SUCCESS;
	}


	@Override
	protected void onPostExecute(ApiResult apiResult) {
		// API_EMPTY_RESPONSE reaches the default branch, so it shows no dialog and only dismisses
		// the progress indicator.
		switch (apiResult) {
		// 成功
		case API_CONNECT_SUCCESS:
			// ダウンロードスタート!!
			startDownload();
			break;
		// 通信失敗
		case API_NETWORK_ERROR:
			new OriconNetworkAlertDialog(mCt, networkException).show(null);
			break;
		// レスポンス不正
		case API_ILLEGAL_RESPONSE:
			// The button's listener opens the P000000 screen with the inquiry URL passed under the
			// send_url_key extra.
			new IllegalResponseAlertDialog(mCt, illegalException).show(null, new OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// お問い合わせ画面へ遷移
			        Intent intent = new Intent(mCt, P000000.class);
					intent.putExtra(mCt.getString(R.string.send_url_key), StringUtil.makeUrlInOwnServer(mCt, R.string.toiawase_url));
					mCt.startActivity(intent);
				}});
			break;
		// その他エラー
		case API_OTHER_ERROR:
            OriconAlertDialog dialog = new OriconAlertDialog(mCt);
            dialog.setTitle(mCt.getString(R.string.system_error_title));
            dialog.setMessage(otherError.getMessage());
            dialog.setButton(Dialog.BUTTON_NEGATIVE, mCt.getString(R.string.dialog_ok_button));
			dialog.setButton(Dialog.BUTTON_POSITIVE, mCt.getString(R.string.toiawase), new OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(mCt, P000000.class);
					intent.putExtra(mCt.getString(R.string.send_url_key), StringUtil.makeUrlInOwnServer(mCt, R.string.toiawase_url));
					mCt.startActivity(intent);
				}});
            dialog.show();
			break;
		default:
			break;
		}
		// Dismissed after the switch so the spinner closes whether a dialog, a download or nothing
		// follows.
		loadingProgress.dismiss();
	}

	// ダウンロードスタート!!
	private void startDownload() {
		// ダウンロードするのMusicDetailを取っとく
        mMusicDetail = mMusicDetailList.get(0);

		// DLする時に使う情報を取得
		mMode = mDownloadInfo.getDrmDivision();
		mSubMode = mDownloadInfo.getMode();
		mPlayerPackageName = mDownloadInfo.getPlayerPackageName();
		// Empty string when no launcher activity in that package is found.
		mPlayerClassName = getActivityClassName(mPlayerPackageName);
		mContentSize = mMusicDetail.getMusicFileSize();
		mCdCd = mMusicDetail.getCdCode();
		mMusicCd = mMusicDetail.getMusicCd();
		// 一次パスワードをゲット
		mOnetimePasswd = mUser.getOnetimePassword();


		// DRMフリーはこっち
		if (Arrays.asList(mCt.getResources().getStringArray(R.array.drm_free_mt)).contains(mMimeType)) {
			startDownloadByDrmFree();
			return;
		}
		
		// メディアタイプ別の開始処理をモード別にする
		switch (mMode) {
		case 11:  // OMAはこっち
			startDownloadByOMA();
			break;
		case 12:  // PlayReady類はこっち
			// playReady2もこっち
			if (mCt.getString(R.string.sub_mode_playReady).equals(mSubMode)) {
				Logging.i("mSubMode is playReady.");
				startDownloadByPlayReady();
			} else if (mCt.getString(R.string.sub_mode_playReady_2).equals(mSubMode)){
				Logging.i("mSubMode is playReady2.");
				startDownloadByPlayReadyV2();
			} else {
				Logging.e("subMode error!");
			}
			break;
		case 21:  // au Lismo類はこっち
			startDownloadByLismo();
			break;
		case 31:  // SoftBankはこっち
			startDownloadBySoftbank();
			break;
		case 60:  // SoftBankはこっち
			startDownloadBySoftbank();
			break;
		default:
			Logging.e("mode error");
			break;
		}
	}

	/**
	 * The first sub-mode group starts at once with mMapMeta still null; the second waits for a
	 * dialog; any other sub-mode does nothing.
	 */
	private void startDownloadByOMA() {
		// OMA(Xperia,ARC,MediaS, Galaxy)
		if (mSubMode.equals(mCt.getString(R.string.sub_mode_xperia)) ||
			mSubMode.equals(mCt.getString(R.string.sub_mode_arc)) ||
			mSubMode.equals(mCt.getString(R.string.sub_mode_medias))) {
			mAsyncTaskDownload = new DownloadByOMA(mCt, mDownloadInfo, mMusicDetailList, mMapMeta, mPlayerClassName, mMimeType);
			mAsyncTaskDownload.execute(mOnetimePasswd);
		// SC関係
		} else if (mSubMode.equals(mCt.getString(R.string.sub_mode_galaxy)) ||
				mSubMode.equals(mCt.getString(R.string.sub_mode_galaxyTab2))) {
            // The four lines are joined into the dialog body shown before the download starts.
            String pos = "ブラウザを起動します。ダウンロードが開始されるまで3〜5秒程度をお待ちください。\n\n";
            String poi = "・ダウンロード中はアプリを終了しないでください。\n";
            String post = "・戻りボタンでアプリに戻れます。\n";
            String poi_kei = "・ダウンロード進捗はステータスバーで見れます。";
            String msg = pos + poi + post + poi_kei;
            AlertDialog differentDialog = new AlertDialog.Builder(mCt).create();
            differentDialog.setTitle(mCt.getString(R.string.music_download));
            differentDialog.setMessage(msg);
            differentDialog.setButton(Dialog.BUTTON_POSITIVE, mCt.getString(R.string.dialog_ok_button),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
									// GALAXYS2, GALAXYtab用の処理はこっち
                                    mMapMeta = new HashMap<String, String>();
                                    mMapMeta.put("artist", mMusicDetail.getArtistName());
                                    mMapMeta.put("_display_name", mMusicDetail.getMusicTitle());
                                    mMapMeta.put("title", mMusicDetail.getMusicTitle());
                                    mMapMeta.put("album", mMusicDetail.getCdTitle());
                                    mMapMeta.put("track", mMusicDetail.getTrackNo());

                                    mAsyncTaskDownload = new DownloadByOMA(mCt, mDownloadInfo, mMusicDetailList, mMapMeta, mPlayerClassName, mMimeType);
                                    mAsyncTaskDownload.execute(mOnetimePasswd);
						}});
            differentDialog.show();
		}
	}
	
	private void startDownloadByPlayReady() {
		mAsyncTaskDownload = new DownloadByPlayReady(mCt, mMimeType, mMusicDetailList, mDownloadInfo, mPlayerClassName);
		mAsyncTaskDownload.execute(mOnetimePasswd);
	}

	private void startDownloadByPlayReadyV2() {
		Logging.i("playReady2. ");
		mAsyncTaskDownload = new DownloadByPlayReadyV2(mCt, mMusicDetailList, mDownloadInfo, mMimeType);
		mAsyncTaskDownload.execute(mOnetimePasswd);
	}

	/**
	 * If the install check fails, a dialog offers a market link from a string resource and the
	 * method returns without creating a download task.
	 */
	private void startDownloadByLismo() {
		//1) Lismoがインストールされているかどうかチェック
		if (!ApplicationUtil.existsLismo(mCt)) {
			Builder builder = new AlertDialog.Builder(mCt);
			builder.setMessage(R.string.check_lismo_message);
			builder.setNegativeButton(mCt.getString(R.string.finish_cancel_button),null);
			builder.setPositiveButton(mCt.getString(R.string.to_auonemarket), new OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					//Lismoがインストールされていない場合はオーマーケットへ
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(mCt.getString(R.string.lismo_app_market)));
					mCt.startActivity(i);
				}
			});
			builder.show();
			return;
		}
		//2) ダウンロード開始
		mAsyncTaskDownload = new DownloadByLismo(mCt, mContentId, mOnetimePasswd, mMimeType);
		// Receives an empty string because the content id and password were already passed to the
		// constructor.
		mAsyncTaskDownload.execute("");
	}

	private void startDownloadBySoftbank() {
		mAsyncTaskDownload = new DownloadBySoftbank(mCt, mMusicDetailList, mDownloadInfo, mMimeType);
		mAsyncTaskDownload.execute(mOnetimePasswd);
	}

	private void startDownloadByDrmFree() {
		mAsyncTaskDownload = new DownloadByDrmFree(mCt, mMimeType, mMusicDetailList, mDownloadInfo);
		mAsyncTaskDownload.execute(mOnetimePasswd);
	}

	/**
	 * Queries all launcher activities and returns the name of the first one whose package matches,
	 * e.g. a matching package with one launcher activity yields that activity's class name; no
	 * match, or a null packageName, yields "".
	 */
	private String getActivityClassName(String packageName) {
		String result = "";
		final PackageManager pm = mCt.getPackageManager();
	    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	    final List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);
	     
	    for(ResolveInfo info : pkgAppsList) {
	        if (info.activityInfo.packageName.equals(packageName)){
	    		result = info.activityInfo.name;
	    		Logging.i("getActivityClassName packageName:" + packageName + "->className:" + result);
	    		break;
	        }
	    }
	    return result;
	}
}
