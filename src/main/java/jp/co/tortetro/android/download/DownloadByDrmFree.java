/*
 * Downloads one or more tracks, or a video, for a DRM-free purchase in the background while a
 * horizontal progress dialog runs on the UI thread. onPreExecute shows the dialog built in the
 * constructor. doInBackground then handles each track in turn: it builds the API URL with a
 * one-time password, streams the file to external storage in getFile, waits for the media scan in
 * runMediaScan, and may update MediaStore metadata. Between tracks it fetches a fresh password
 * from the user API. Progress travels as [type, value] pairs through publishProgress to
 * onProgressUpdate, and onPostExecute either enables the player button or shows an error dialog.
 * The task-wide mMtType picks the file extension, scan MIME type, dialog text and player handling.
 */
package jp.co.tortetro.android.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.CookieManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import jp.co.tortetro.android.R;
import jp.co.tortetro.android.api.IllegalResponseException;
import jp.co.tortetro.android.api.MusicDownloadApiManager;
import jp.co.tortetro.android.api.NetworkAccessException;
import jp.co.tortetro.android.api.UserApiManager;
import jp.co.tortetro.android.app.OriconAlertDialog;
import jp.co.tortetro.android.app.OriconApplication;
import jp.co.tortetro.android.commonfunction.Logging;
import jp.co.tortetro.android.entity.DownloadInfo;
import jp.co.tortetro.android.entity.MusicDetail;
import jp.co.tortetro.android.entity.User;
import jp.co.tortetro.android.topmenu.P000000;
import jp.co.tortetro.android.util.StringUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * DRMFREE設定のダウンロード処理クラス
 * 音楽・ムービーともに処理する
 * 複数曲ダウンロードの画面表示にも対応したAsyncTask
 *
 */
public class DownloadByDrmFree extends AsyncTask<String, Integer, String>{

	/** 音楽ファイルのバッファサイズ */
	private static final int FILE_BUFFER_SIZE = 1024 * 8;
	/** MediascannerServiceがコールバックしない場合の中断時間 */
	private static final int TIME_OUT_MEDIA_SCAN = 10000;
	/** URL接続時のタイムアウト時間(ms) */
	private static final int STREAM_CONNECT_TIMEOUT = 5000;
	/** 音楽ファイル取得時のタイムアウト時間(ms) */
	private static final int STREAM_READ_TIMEOUT = 1000 * 60;
	/** 着うた用のファイル拡張子 */
	private static final String CHAKUUTA_FILE_EXTENSION= ".3gp";
	/** HighResoファイルの拡張子 */
	private static final String HIGHRESO_FILE_EXTENSION= ".flac";
	/** 音楽用のファイル拡張子 */
	private static final String MUSIC_FILE_EXTENSION= ".mp4";
	/** ムービー用のファイル拡張子 */
	private static final String VIDEO_FILE_EXTENSION= ".mp4";
	/** ファイル保存先のルートパス */
	private static final String DOWNLOAD_FILE_ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + "/download/oricon/";

	/** メインコンテキスト */
	private Context mContext;
	/** プログレスダイアログ */
	private ProgressDialog mProgressDialog;
	/** MediaScannerService (スキャナのスレッドが書き、待機ループが読むのでvolatile) */
	private volatile MediaScannerConnection mMediaScannerConnection;
	/** ダウンロードファイルのContentUri (同上) */
	private volatile Uri mContentUri;
	/** 音楽データのリスト */
	private List<MusicDetail> mMusicDetailList;
	/** ダウンロードインスタンス */
	private DownloadInfo mDownloadInfo;
	/** mtType */
	private String mMtType;
	/** 進捗状況ダイアログのアクティブフラグ */
	private boolean isDispProgress;

	/**
	 * コンストラクタ
	 * @param context メインコンテキスト
	 * @param mtType mtType
	 * @param musicDetailList 曲詳細のリスト
	 * @param downloadinfo ダウンロードインスタンス
	 */
	public DownloadByDrmFree(
			Context context,
			String mtType,
			List<MusicDetail> musicDetailList,
			DownloadInfo downloadinfo) {

		// All four fields must be assigned before initProgress runs, because it reads mMtType and
		// mMusicDetailList to build the first dialog message and to choose the player button
		// label.
		this.mContext = context;
		this.mMtType = mtType;
		this.mMusicDetailList = musicDetailList;
		this.mDownloadInfo = downloadinfo;

		//進捗ダイアログの初期化
		initProgress();

	}

	/**
	 * 前処理
	 */
	@Override
	public void onPreExecute() {

		// プログレスダイアログ表示 (View Threadなのでよし)
		mProgressDialog.show();
		//再生ボタンを無効状態にする。ダウンロード完了で有効になる
		mProgressDialog.getButton(DialogInterface.BUTTON1).setEnabled(false);

	}

	/**
	 * バックグランド処理
	 *
	 * 以下の３つの処理を行う。
	 * ファイルダウンロード処理、MediaScannerService処理、音楽ファイルデータ登録処理
	 *
	 */
	@Override
	public String doInBackground(String... params) {

		// Postデータが空じゃないことをチェックする
		if ((params == null) || (params.length != 1)) {
			// An empty string means success to onPostExecute, so every failure path, this one
			// included, must return a non-empty message.
			Logging.e("oneTimePassword is empty. error!");
			// ERROR
			return mContext.getString(R.string.DLAPI_OTHER_ERR);
		}

		// The first password comes from the caller; after each track except the last, it is
		// replaced by one from the user API.
		String oneTimePassword = params[0];
		int drmDivision = mDownloadInfo.getDrmDivision();
		// Declared outside the loop so each catch block can delete the file of the track that was
		// in progress when the failure happened. Files finished in earlier iterations are left on
		// disk.
		File downloadFile =  null;
		try {

			//ダウンロードAPIインスタンス
			MusicDownloadApiManager musicDownloadApiManager = new MusicDownloadApiManager(
					mContext);
			//ユーザAPIマネージャ
			UserApiManager userManager = new UserApiManager(mContext);
			userManager.setUserAuthParam(true);

			// An empty list skips the loop and returns "" at once, so onPostExecute reports a
			// completed download without fetching anything.
			int maxIndex =  mMusicDetailList.size();
			for (int index = 0; index < maxIndex; index++) {

				MusicDetail musicDetail = mMusicDetailList.get(index);
				String mtType = musicDetail.getMtType();
				// The API request uses the track's own mtType, but the extension, scan MIME type
				// and metadata choice below use the task-wide mMtType.
				String musicCd = musicDetail.getMusicCd();

				// アルバム進捗の更新を行う
				publishProgress(mContext.getResources().getInteger(
						R.integer.state_album_progress), index + 1);
				// Resets the file bar to 0% for each new track; the album update just before it
				// shows the 1-based track number, e.g. index 2 of 5 is shown as "3 / 5".
				publishProgress(mContext.getResources().getInteger(
						R.integer.state_file_progress), 0);

				// ダウンロードAPIのURLを作成する
				musicDownloadApiManager.setMusicDownloadParam(musicCd,
						oneTimePassword, drmDivision, mtType);
				// Taken right after setMusicDownloadParam, so the URL holds the current track code
				// and password.
				String sendPathStr = musicDownloadApiManager.getApiUrl();

				// 保存するお先のpathを作成する
				StringBuilder savePath = new StringBuilder(DOWNLOAD_FILE_ROOT_PATH);
				// The path is the root folder, then the CD code as a subfolder, then the track
				// code followed by the download_file_ver string and an extension; getFile creates
				// the subfolder if needed.
				savePath.append(musicDetail.getCdCode());
				savePath.append("/");
				savePath.append(musicCd);
				savePath.append(this.mContext.getString(R.string.download_file_ver));

				// ファイルの保存に使う拡張子を作成する
				if (mContext.getString(R.string.free_uta_mt).equals(this.mMtType)) {
					// Chakuuta gets .3gp, video and plain music both get .mp4, and both
					// high-resolution types get .flac.
					savePath.append(CHAKUUTA_FILE_EXTENSION);
				} else if (mContext.getString(R.string.free_video_mt).equals(this.mMtType)) {
					savePath.append(VIDEO_FILE_EXTENSION);
				} else if (mContext.getString(R.string.highreso_music).equals(this.mMtType) ||
							mContext.getString(R.string.highreso_album).equals(this.mMtType)) {
					savePath.append(HIGHRESO_FILE_EXTENSION);
				} else {
					savePath.append(MUSIC_FILE_EXTENSION);
				}

				// ファイルをダウンロード
				String savePathStr = savePath.toString();
				downloadFile = new File(savePathStr);
				// Throws on any download failure, so the scan and metadata steps below run only
				// for a complete file.
				this.getFile(sendPathStr, savePathStr, musicDetail.getMusicFileSize());

				// Media Scanを行う
				this.runMediaScan(savePathStr);
				// メタデータ登録を行う
				//OMAかつGalaxy S系 もしくはチャクウタの場合はメタデータを登録する
				if (this.isRegistMetaMode() ||
						mContext.getString(R.string.free_uta_mt).equals(this.mMtType) ){
					// Metadata is written for chakuuta on every device, and for other audio only
					// when isRegistMetaMode holds. The boolean result of registMusicData is not
					// checked, so a failed update does not fail the task.
					Logging.i("registMusicData");
					registMusicData(musicDetail, savePathStr);
				}
				// Video always gets its metadata update. This check is independent of the one
				// above; both can only match if mMtType is chakuuta and video at once, which
				// cannot happen.
				if (mContext.getString(R.string.free_video_mt).equals(this.mMtType)) {
					Logging.i("registVideoData");
					registVideoData(musicDetail, savePathStr);
				}

				//処理完了なのでプログレスを100％に
				publishProgress(mContext.getResources().getInteger(
						R.integer.state_file_progress), 100);

				// 最終曲じゃない場合は
				if (index != maxIndex - 1) {
					// アルバムなので次の曲々のリクエストを作成する(単曲ならやらない) */
					musicDownloadApiManager.removeAllParam();
					// Runs only between tracks. It fetches the user again so the next track gets
					// its own one-time password, after removeAllParam has cleared the previous
					// track's API parameters.
					User user = userManager.getUserData();
					// ワンタイムパスワードが取得できなくなり続行不可
					if (user == null) {
						// Without a user there is no password for the next track, so the loop
						// stops; tracks already downloaded stay saved.
						Logging.e("failed get next onetimePassword ");
						IllegalResponseException e = new IllegalResponseException("failed get next onetimePassword ");
						e.setDispErrorMessage(mContext.getString(R.string.user_response_err));
						throw e;
					}
					oneTimePassword = user.getOnetimePassword();
				}
			}
			// ダウンロード処理はOKなので空文字を返す
			return "";

		} catch (NetworkAccessException e) {			// ネットワークエラー
			// The network exception's own message becomes the text shown in the error dialog.
			Logging.e("network error is occured.", e);
			//ダウンロードファイルを破棄する
			if (downloadFile != null) {
				downloadFile.delete();
			}
			return e.getMessage();
		} catch (IllegalResponseException e) {		// レスポンスエラー
			// Response errors carry their display text in getDispErrorMessage, set where they are
			// thrown in getFile, runMediaScan or the user check above.
			Logging.e("response is illegal.", e);
			//ダウンロードファイルを破棄する
			if (downloadFile != null) {
				downloadFile.delete();
			}
			return e.getDispErrorMessage();
		} catch (IOException e) {					// IOエラー
			// Stream failures that are not wrapped in a project exception map to the generic IO
			// error text.
			Logging.e("io exception is occured.", e);
			//ダウンロードファイルを破棄する
			if (downloadFile != null) {
				downloadFile.delete();
			}
			return mContext.getString(R.string.DLAPI_IO_ERR);
		} catch (Exception e) {
			// Also catches runtime failures such as a ClassCastException from getFile when
			// mContext is not an Activity.
			Logging.e("errror is occured.", e);
			//ダウンロードファイルを破棄する
			if (downloadFile != null) {
				downloadFile.delete();
			}
			// メッセージの無い例外 (NullPointerException など) も失敗として返す
			return StringUtil.isEmpty(e.getMessage()) ? mContext.getString(R.string.DLAPI_OTHER_ERR) : e.getMessage();
		}
	}

	/**
	 * プログレス更新処理
	 * ファイルダウンロード処理、MediaScannerService処理、音楽ファイルデータ登録処理の
	 * 進捗状況を更新する。　第1パラメタが処理種別で第2パラメタが状況パーセント
	 * アルバムの場合ダウンロード種別が音楽ファイルダウンロードの場合に、
	 * アルバムの0/xx曲が更新される
	 */
	@Override
	public void onProgressUpdate(Integer... progress) {

		// Every caller here sends exactly two values, the progress type and the value; anything
		// else switches the bar to indeterminate.
		if (progress == null || progress.length != 2) {
			Logging.w("progress data is illegal.");

			// プログレスを不確定モードに変更
			mProgressDialog.setIndeterminate(true);
			return;
		}

		// Once the close button has set this flag to false, no later update touches the dialog,
		// while the download itself keeps running.
		if (!this.isDispProgress) {
			Logging.i("close button is pushed. don't disp progress");
			return;
		}

		int progType =  progress[0];
		int nowValue = progress[1];

		//アルバム進捗の場合
		if (mContext.getResources().getInteger(R.integer.state_album_progress) == progType) {
			//アルバム系以外は処理しない
			if (!mContext.getString(R.string.free_album_mt).equals(this.mMtType) &&
				!mContext.getString(R.string.highreso_album).equals(this.mMtType)) {
				// Single tracks and videos get no "n / total" line, so album updates for them are
				// ignored.
				return;
			}
			StringBuilder albumProgressNum = new StringBuilder(
					mContext.getString(R.string.music_download_running));
			albumProgressNum.append(mContext
					.getString(R.string.album_donwload_progress_top));
			albumProgressNum.append(nowValue);
			albumProgressNum.append(" / ");
			albumProgressNum.append(mMusicDetailList.size());
			albumProgressNum.append(mContext
					.getString(R.string.album_download_progress_end));

			// Builds the running text, the top string, "n / total" and the end string. For
			// example, track 3 of a 12-track album shows "3 / 12" between the two strings.
			mProgressDialog.setMessage(albumProgressNum.toString());
		} else if (mContext.getResources().getInteger(
				R.integer.state_file_progress) == progType) { // ファイルダウンロード進捗の場合
			//不確定モードの場合 →確定モードにする
			if (mProgressDialog.isIndeterminate()) {
				// A malformed or unknown update may have left the bar indeterminate, so a valid
				// file percentage turns it back into a determinate bar.
				mProgressDialog.setIndeterminate(false);
			}
			// プログレスに状況パーセントを設定する
			mProgressDialog.setProgress(nowValue);
		} else { //不明な場合
			// プログレスを不確定モードに変更
			mProgressDialog.setIndeterminate(true);
		}

	}

	/**
	 * 後処理
	 * 正常時は、再生ダイアログへの進捗に変更する
	 * 異常時は、エラーダイアログを開く
	 */
	@Override
	public void onPostExecute(String errMessage) {

		// The result of doInBackground is the deciding value: empty means every track finished,
		// and anything else is the message for the error dialog.
		if (!StringUtil.isEmpty(errMessage)) {
			// ダイアログ閉じ
			mProgressDialog.dismiss();
			showErrorDialog(errMessage);

		} else {
			// ダウンロード処理が完了

			//"ダウンロード完了"の表示を行う。
			if (mContext.getString(R.string.free_video_mt).equals(this.mMtType)) {
				// On success the progress dialog stays open, and its message becomes the
				// completion text, chosen by whether the task is a video.
				mProgressDialog.setMessage(mContext.getString(R.string.video_download_end));
			} else {
				mProgressDialog.setMessage(mContext.getString(R.string.music_download_end));
			}
			// OKボタンを有効化する
			mProgressDialog.getButton(DialogInterface.BUTTON1).setEnabled(true);
		}
	}

	/**
	 * プログレスダイアログの初期化処理
	 * 進捗ダイアログを初期化する。アラートダイアログとはリスナは別のもの。
	 */
	private void initProgress(){
		// Only free_album_mt gets the initial "1 / total" text here. A highreso album shows just
		// the running text until its first album progress update arrives.
		StringBuilder albumProgressNum = new StringBuilder(
				mContext.getString(R.string.music_download_running));

		// アルバムの場合
		if (mContext.getString(R.string.free_album_mt).equals(this.mMtType)) {
			albumProgressNum.append(mContext
					.getString(R.string.album_donwload_progress_top));
			albumProgressNum.append(" 1 / ");
			albumProgressNum.append(mMusicDetailList.size());
			albumProgressNum.append(mContext
					.getString(R.string.album_download_progress_end));
		}

		//アクティブフラグ初期化
		this.isDispProgress = true;

		// The dialog is built once per task and reused by every update; it cannot be cancelled
		// with the back key, so it closes only through its buttons or through dismiss on error.
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setTitle(mContext.getString(R.string.music_download));
		mProgressDialog.setMessage(albumProgressNum.toString());
		mProgressDialog.setCancelable(false);
		mProgressDialog.setProgress(0); // パーセンテージ0% 初期化

		//再生ボタン→プレイヤー起動ボタン
		if (mContext.getString(R.string.free_video_mt).equals(this.mMtType)) {
			// Both buttons share one listener, which tells them apart by the button constant; only
			// the label of BUTTON1 depends on whether the task is a video.
			mProgressDialog.setButton(DialogInterface.BUTTON1, mContext
					.getString(R.string.launch_video_player),
					mProgressClickListener);
		} else {
			mProgressDialog.setButton(DialogInterface.BUTTON1, mContext
					.getString(R.string.launch_player), mProgressClickListener);
		}
		mProgressDialog.setButton(DialogInterface.BUTTON2,
				mContext.getString(R.string.dialog_close_button),
				mProgressClickListener);
	}

	/**
	 * エラーダイアログ表示
	 * エラーメッセージを表示する。
	 */
	private void showErrorDialog(String errMessage) {
		// The inquiry and OK buttons both go to mErrorClickListener, which acts only on the
		// inquiry button.
		OriconAlertDialog dialog = new OriconAlertDialog(this.mContext);
		dialog.setTitle(this.mContext.getString(R.string.system_error_title));
		dialog.setMessage(errMessage);
		// OK,toiawaseボタン
		dialog.setButton(DialogInterface.BUTTON1, this.mContext
				.getString(R.string.toiawase), mErrorClickListener);
		dialog.setButton(DialogInterface.BUTTON2,
				this.mContext.getString(R.string.dialog_ok_button),
				mErrorClickListener);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * ファイルを取得する(URLダウンロード)
	 * 単一ファイルのみダウンロードする
	 *
	 * @param requestPath リクエスト先のパス
	 * @param savePath    保存先のファイルパス
	 * @param fileSize    NOTNULL ファイルサイズ(byte)
	 *
	 * @throws NetworkAccessException URI生成を始めとするNetWorkIO系のエラー
	 * @throws IOException InputStream/OutPutStream系のエラー
	 * @throws IllegalResponseException レスポンスが変（ファイルが空であるなど）
	 */
	private void getFile(String requestPath, String savePath, long fileSize)
			throws IllegalResponseException, NetworkAccessException, IOException {
		// The request URL contains the one-time password, and this log line writes it out.
		Logging.i("requestUrl : " + requestPath);
		Logging.i("savePath : " + savePath);
		
		InputStream input = null;
		BufferedInputStream bufferedInputStree = null;
		OutputStream output = null;
		BufferedOutputStream bufferedOutputStree = null;

		// ファイルダウンロードのエラーチェック
		if (StringUtil.isEmpty(requestPath) || StringUtil.isEmpty(savePath)) {
			Logging.e("requestPath or savePath is empty.");
			IllegalResponseException e = new IllegalResponseException(
					"request or save Path is empty.");
			e.setDispErrorMessage(mContext.getString(R.string.DLAPI_OTHER_ERR));
			throw e;
		}

		// ダウンロードするファイルを取得する
		File file = new File(savePath);

		// ダウンロードファイルの元ファイルが無ければ作成する
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		// 前ダウンロードファイルが残っていたら消す
		if (file.exists()) {
			file.delete();
		}

		// A new client is created per file and shut down in finally, so no connection state
		// carries from one track to the next.
		HttpClient client = new DefaultHttpClient();
		try {
			HttpParams params = client.getParams();
			// Cookie handling policy
			params.setParameter(ClientPNames.COOKIE_POLICY,
					CookiePolicy.BEST_MATCH);
			// Timeout
			HttpConnectionParams.setConnectionTimeout(params,
					STREAM_CONNECT_TIMEOUT);
			HttpConnectionParams
					.setSoTimeout(params, STREAM_READ_TIMEOUT);

			//---------------------------------------------
			//CustomApplicationに設定されている
			//url値からCookieを設定する。
			OriconApplication app = (OriconApplication)((Activity)mContext).getApplication();
			String originalUrl = app.getCurrentPageUrl();
			String cookie = CookieManager.getInstance().getCookie(originalUrl);
			HttpGet httpGet = new HttpGet(requestPath);
			httpGet.setHeader("Cookie", cookie);

			//---------------------------------------------

			HttpResponse response = client.execute(httpGet);

			Logging.i("httpClient execute, cookie " + (cookie != null ? "set" : "none"));
			if (null == response) {
				Logging.e("response is null");
				throw new NetworkAccessException(
						mContext.getString(R.string.DLAPI_NETWORK_ERR));
			}

			// The body is copied straight into the file without checking the HTTP status.
			input = response.getEntity().getContent();

			bufferedInputStree = new BufferedInputStream(input,
					FILE_BUFFER_SIZE);
			output = new FileOutputStream(file);

			bufferedOutputStree = new BufferedOutputStream(output,
					FILE_BUFFER_SIZE);
			byte buf[] = new byte[FILE_BUFFER_SIZE];

			Logging.i("Beginning Download content. Length:" + file.length());

			int len;
			while ((len = bufferedInputStree.read(buf, 0, buf.length)) != -1) {
				bufferedOutputStree.write(buf, 0, len);
				// 100以内にする
				int nowFileSizeParse = fileSize > 0 ? (int)(file.length() * 100 / fileSize) : 0;
				if (fileSize > 0 ) {
					if (nowFileSizeParse >= 100) {
						nowFileSizeParse = 99; //100%に達してたら99%にする
					}
					publishProgress(mContext.getResources().getInteger(R.integer.state_file_progress), nowFileSizeParse);
				} else {
					publishProgress(mContext.getResources().getInteger(R.integer.state_file_progress), nowFileSizeParse);
				}
			}
			// Flushes the buffer before measuring, so file.length() below counts every byte
			// received.
			bufferedOutputStree.flush();

			long fileLength = file.length();
			Logging.i("Ending Download content. Length:" + fileLength);

			// The saved size must match the expected size exactly. For example, expecting
			// 4,000,000 bytes but receiving 3,999,000 deletes the file and raises
			// DLAPI_RESPONSE_ERR. An expected size of 0 can never pass this check.
			if (fileLength <= 0 || fileLength !=  fileSize) {
				// ファイルが存在しないので挙動が怪しい
				file.delete();
				Logging
						.e("can't get Download File. file size is 0. Check your riquest url.");
				IllegalResponseException e = new IllegalResponseException(
						"can't get Download File. file size is 0.");
				e.setDispErrorMessage(mContext
						.getString(R.string.DLAPI_RESPONSE_ERR));
				throw e;
			}

			// The only place the file bar reaches 100 during the download, after the size is
			// confirmed.
			publishProgress(mContext.getResources().getInteger(
					R.integer.state_file_progress), 100);

		} finally {
			// InputStream の close
			if (null != bufferedInputStree) {
				// Each stream is closed on its own, and close failures are ignored, so an error
				// while closing cannot hide the original exception.
				try {
					bufferedInputStree.close();
				} catch (IOException e) {
					// do nothing
				}
			}
			if (null != input) {
				try {
					input.close();
				} catch (IOException e) {
					// do nothing
				}
			}

			// OutputStream
			if (null != bufferedOutputStree) {
				try {
					bufferedOutputStree.close();
				} catch (IOException e) {
					// do nothing
				}
			}
			if (null != output) {
				try {
					output.close();
				} catch (IOException e) {
					// do nothing
				}
			}
			// このファイルの接続を解放する
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * ダウンロードファイルのメディアスキャンを行う
	 * MediaScannerConnection 周りの処理
	 * @param scanFilePath スキャン対象のファイルフルパス
	 * @throws IllegalResponseException 内部エラー
	 */
	private void runMediaScan(final String scanFilePath) throws IllegalResponseException {

		// The callbacks run off this thread and communicate through the two volatile fields that
		// the wait loop below polls.
		MediaScannerConnection.MediaScannerConnectionClient mscc = new MediaScannerConnection.MediaScannerConnectionClient() {

			@Override
			public void onMediaScannerConnected() {
				// Picks the scan MIME type from mMtType in the same order as the extension choice
				// in doInBackground.
				if (mContext.getString(R.string.free_uta_mt).equals(DownloadByDrmFree.this.mMtType)) {
					mMediaScannerConnection.scanFile(scanFilePath,mContext.getString(R.string.uta_mine));
				} else if (mContext.getString(R.string.free_video_mt).equals(DownloadByDrmFree.this.mMtType)) {
					mMediaScannerConnection.scanFile(scanFilePath,mContext.getString(R.string.video_mime));
				//highreso の場合はhighreso用のMIMEでスキャンする
				} else if (mContext.getString(R.string.highreso_music).equals(DownloadByDrmFree.this.mMtType)||
							 mContext.getString(R.string.highreso_album).equals(DownloadByDrmFree.this.mMtType)) {

					mMediaScannerConnection.scanFile(scanFilePath,mContext.getString(R.string.highreso_mime));
				} else {
					mMediaScannerConnection.scanFile(scanFilePath,mContext.getString(R.string.audio_mime));
				}

			}

			@Override
			public void onScanCompleted(String path, Uri uri) {
				// Stored even when null. Clearing the connection then ends the wait loop without a
				// timeout, leaving mContentUri null for the video player button.
				mContentUri = uri;
				if (uri == null) {
					Logging.w(String.format("The scan is NG"));
				} else {
					Logging.i(String.format(
							"The scan is OK [path:%s; uri:%s]\n", path, uri
									.toString()));
				}
				if (mMediaScannerConnection != null) {
					mMediaScannerConnection.disconnect();
					mMediaScannerConnection = null;
				}
			}
		};

		// 処理に入る前にuriを初期化
		mContentUri = null;
		// Both fields are reset before connecting, so a URI left over from the previous track
		// cannot end this wait early.
		mMediaScannerConnection = new MediaScannerConnection(this.mContext
				.getApplicationContext(), mscc);
		mMediaScannerConnection.connect();

		// callbackを待つ
		int timeOutSteps = 50;
		int timeOutCount = 0;
		try {
			while ((mMediaScannerConnection != null)
					&& (timeOutCount < TIME_OUT_MEDIA_SCAN) && (mContentUri == null)) {
				try {
					timeOutCount += timeOutSteps;
					Thread.sleep(timeOutSteps);
				} catch (InterruptedException e) {
					Logging.e(e.getMessage());
					IllegalResponseException ile = new IllegalResponseException(e.getMessage());
					ile.setDispErrorMessage(mContext.getString(R.string.DLAPI_TIMEOUT));
					throw ile;
				}

				// A scan that completes during the last sleep still ends in a timeout, because
				// this check runs before the loop condition sees the new URI.
				if (timeOutCount >= TIME_OUT_MEDIA_SCAN) {
					Logging.w("this scan is time out!");
					IllegalResponseException iae = new IllegalResponseException("MediaScannerService isn't callback in timeout.");
					iae.setDispErrorMessage(mContext.getString(R.string.DLAPI_TIMEOUT));
					throw iae;
				}
			}
		} finally {
			// 時間切れ・中断で抜けた場合もスキャナとの接続を切る
			MediaScannerConnection connection = mMediaScannerConnection;
			// Copied to a local first because the scanner callback may set the field to null at
			// the same time.
			if (connection != null) {
				connection.disconnect();
			}
		}

	}

	/**
	 * 音楽ファイルの場合の曲DBデータ登録処理
	 *
	 * DBにレコードを作成する。mediaStoreを利用して登録している。
	 *
	 * @param musicDetail 曲の詳細情報
	 * @param filePath DLしたファイルのフルパス
	 * @return 登録状況(TRUE OK FALSE NG)
	 */
	private boolean registMusicData(MusicDetail musicDetail, String filePath) {

		// Either missing input returns false before any MediaStore access.
		if ((musicDetail == null) || (StringUtil.isEmpty(filePath))) {
			// 設定してないので何もしない
			return false;
		}

		ContentValues mContentValues = new ContentValues();
		mContentValues.put("_display_name", musicDetail.getMusicTitle());
		mContentValues.put("title", musicDetail.getMusicTitle());
		mContentValues.put("artist", musicDetail.getArtistName());
		mContentValues.put("album", musicDetail.getCdTitle());
		mContentValues.put("track", musicDetail.getTrackNo());

		Logging.i("_display_name : " + musicDetail.getMusicTitle());
		Logging.i("title : " + musicDetail.getMusicTitle());
		Logging.i("artist : " + musicDetail.getArtistName());
		Logging.i("album : " + musicDetail.getCdTitle());
		Logging.i("track : " + musicDetail.getTrackNo());
		Logging.i("filePath = " + filePath);
		// メタデータの登録を行う。1ファイルのみの登録のため比較検索対象のレコード数は1つのみ。
		int existCount = mContext.getContentResolver().update(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mContentValues,
				"_data=?", new String[] { filePath });

		//更新件数が1件でない場合の出力
		if (existCount != 1) {
			// Zero means no scanned row matched the path.
			Logging.w("not result is 1.");
			return false;
		}

		return true;
	}

	/**
	 *
	 * ビデオファイルの場合のDBデータ登録処理
	 *
	 * DBにレコードを作成する。mediaStoreを利用して登録している。
	 *
	 * @param musicDetail 曲の詳細情報
	 * @param filePath DLしたファイルのフルパス
	 * @return 登録状況(TRUE OK FALSE NG)
	 */
	private boolean registVideoData(MusicDetail musicDetail, String filePath) {

		if ((musicDetail == null) || (StringUtil.isEmpty(filePath))) {
			// 設定してないので何もしない
			return false;
		}

		ContentValues mContentValues = new ContentValues();
		mContentValues.put("_display_name", musicDetail.getMusicTitle());
		mContentValues.put("title", musicDetail.getMusicTitle());
		mContentValues.put("artist", musicDetail.getArtistName());
		// Video rows get a fixed album name instead of the CD title.
		mContentValues.put("album", "ビデオ");

		Logging.i("_display_name : " + musicDetail.getMusicTitle());
		Logging.i("title : " + musicDetail.getMusicTitle());
		Logging.i("artist : " + musicDetail.getArtistName());
		Logging.i("album : " + musicDetail.getCdTitle());
		Logging.i("filePath = " + filePath);
		// メタデータの登録を行う。1ファイルのみの登録のため比較検索対象のレコード数は1つのみ。
		int existCount = mContext.getContentResolver().update(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mContentValues,
				"_data=?", new String[] { filePath });

		//更新件数が1件でない場合の出力
		if (existCount != 1) {
			Logging.w("not result is 1.");
			return false;
		}

		return true;
	}

	/**
	 * OMAかつGalaxy系かどうか判定する
	 *
	 * @return OMAかつGalaxy系でAPIレベル9以上の場合true
	 */
	private boolean isRegistMetaMode() {

		// MODE判定
		if (mContext.getResources().getInteger(R.integer.mode_oma) != this.mDownloadInfo
				.getDrmDivision()) {
			return false;
		}

		// All three conditions must hold: the DRM division equals mode_oma, the mode is one of the
		// two Galaxy sub-modes, and the API level is GINGERBREAD (9) or higher.
		String deviceMode = this.mDownloadInfo.getMode();
		if (mContext.getString(R.string.sub_mode_galaxy).equals(deviceMode) ||
			mContext.getString(R.string.sub_mode_galaxyTab2).equals(deviceMode)) {
			
			// apiレベルを判定する
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
				return true;
			} else {
				return false;
			}
		}

		return false;

	}

	/**
	 * 再生するアプリが見つからない旨のアラートを出す
	 */
	private void showNotFoundAppDialog() {
		// Only the OK button is set, and it has no listener.
		OriconAlertDialog mDialog = new OriconAlertDialog(DownloadByDrmFree.this.mContext);
		mDialog.setTitle(DownloadByDrmFree.this.mContext.getString(R.string.not_found_app_title));
		mDialog.setMessage(DownloadByDrmFree.this.mContext.getString(R.string.not_found_music_app_message));
		mDialog.setButton(DialogInterface.BUTTON2, DownloadByDrmFree.this.mContext.getString(R.string.dialog_ok_button));
		mDialog.show();
	}

	/**
	 * 進捗状況ダイアログ用のクリックリスナ クローズと再生後のクローズ処理
	 *
	 * 再生ボタンを押下するとプレイヤーが起動される。プレイヤーが見つからない場合は、その旨が表示される
	 * また、スレッド内の進捗状況の更新も止める
	 */
	private DialogInterface.OnClickListener mProgressClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(final DialogInterface dialog, int which) {

			switch (which) {
				case DialogInterface.BUTTON1:// 再生ボタン

					// ビデオかそれ以外かの特殊処理
					if (mContext.getString(R.string.free_video_mt).equals(DownloadByDrmFree.this.mMtType)) {
						// Opens the URI from the last media scan. After a failed scan it is null, and
						// no app takes the intent.
						Intent playIntent = new Intent(Intent.ACTION_VIEW, mContentUri);
						try {
							mContext.startActivity(playIntent);
						} catch (ActivityNotFoundException e) {
							// 再生できるアプリが無ければエラーアラート
							showNotFoundAppDialog();
						}

					} else {

						// プレイヤーアプリの存在チェックを行う
						String packageName = DownloadByDrmFree.this.mDownloadInfo.getPlayerPackageName();
						PackageManager packageManager = DownloadByDrmFree.this.mContext.getPackageManager();

						String className = null;
						// Finds the launcher activity of the configured player package. If the
						// package is missing, empty or not installed, className stays null and the
						// not-found dialog is shown.
						Intent intent = new Intent(Intent.ACTION_MAIN, null);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
							String installPackageName = info.activityInfo.packageName;
							if (installPackageName.equals(packageName)) {
								className =  info.activityInfo.name;
								Logging.i("getActivityClassName packageName:" + packageName + " className:" + className);
								break;
							}
						}

						//該当パッケージ・クラスが無ければエラーアラート
						if (StringUtil.isEmpty(packageName) || StringUtil.isEmpty(className)) {
							showNotFoundAppDialog();

						//あれば起動処理
						} else {
							Intent musicIntent = new Intent(Intent.ACTION_VIEW);
							musicIntent.setClassName(packageName, className);
							// Opens the player's launcher activity with ACTION_VIEW and no data,
							// so it starts without a particular file.
							DownloadByDrmFree.this.mContext.startActivity(musicIntent);
						}
					}

					break;
				case DialogInterface.BUTTON2: // Closeボタン
					// Only stops dialog updates; the background download is not cancelled.
					DownloadByDrmFree.this.isDispProgress = false;

					break;
				default:
					break;
				}
		}
	};

	/**
	 * DL時のエラー表示ダイアログ用のクリックリスナ
	 */
	private DialogInterface.OnClickListener mErrorClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(final DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON1) { //問い合わせボタン


				// Opens the in-app screen P000000 with the inquiry URL as an extra. Like getFile,
				// this casts mContext to Activity to reach the application.
				Intent intent = new Intent(DownloadByDrmFree.this.mContext, P000000.class);
				OriconApplication app = (OriconApplication)((Activity)DownloadByDrmFree.this.mContext).getApplication();
				String url = StringUtil.makeUrlInOwnServer(DownloadByDrmFree.this.mContext, R.string.toiawase_url);
				String toiawase_url = StringUtil.getUrlAddKeyStr(app, url);

				intent.putExtra(DownloadByDrmFree.this.mContext.getString(R.string.send_url_key), toiawase_url);
				DownloadByDrmFree.this.mContext.startActivity(intent);
			}
		}
	};
}
