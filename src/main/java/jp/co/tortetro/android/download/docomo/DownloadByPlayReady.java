/*
 * Downloads PlayReady-protected music tracks in the background while a progress dialog is on
 * screen, one track after another. For each track, doInBackground fetches a Web Initiator, then
 * creates and initializes a PlayReady Utility session, acquires the license and tears the session
 * down. It then notifies the server of the license, streams the content file to external storage
 * and runs a media scan on it. The native utility and the media scanner report back through
 * callbacks on their own threads. These callbacks move the shared field mStatusDownloadByPRU
 * forward, and the background thread polls that field until the expected state appears. The
 * dialog's buttons are enabled or revealed in onPostExecute according to the result string.
 */
package jp.co.tortetro.android.download.docomo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;

import com.pv.playready.PVAcquireLicenseWebInitiatorData;
import com.pv.playready.PVInitiatorType;
import com.pv.playready.PVNativeException;
import com.pv.playready.PVPlayReadyUtility;
import com.pv.playready.PVPlayReadyUtilityCmdStatusObserver;
import com.pv.playready.int32_class_j;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import jp.co.tortetro.android.R;
import jp.co.tortetro.android.api.IllegalResponseException;
import jp.co.tortetro.android.api.LicenseNotifyApiManager;
import jp.co.tortetro.android.api.MusicDownloadApiManager;
import jp.co.tortetro.android.api.UserApiManager;
import jp.co.tortetro.android.api.WebInitatorDownloadApiManager;
import jp.co.tortetro.android.app.OriconApplication;
import jp.co.tortetro.android.commonfunction.Logging;
import jp.co.tortetro.android.entity.DownloadInfo;
import jp.co.tortetro.android.entity.MusicDetail;
import jp.co.tortetro.android.entity.User;
import jp.co.tortetro.android.topmenu.P000000;
import jp.co.tortetro.android.util.StringUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 音楽ファイルのダウンロード処理のうちPlayReady方式による処理を担当するクラス<br> 処理時間がかかるので、AsyncTaskを使用し、処理の進捗状況を表示する.
 */
public class DownloadByPlayReady extends AsyncTask<String, Integer, String> {

	private Context mCt;
	/**
	 * Null whenever no PlayReady session is open; createPRU sets it, and deletePRU or the error
	 * path in doInBackground clears it.
	 */
	private PVPlayReadyUtility mPRU = null;
	private MediaScannerConnection mMsc;
	/**
	 * Identifier of the asynchronous command the callback is waiting for; -1 after a callback has
	 * been handled, so a repeated or stray callback is dropped.
	 */
	private int mPRUPendingCmdId;
	private int mPRUSessionId;
	/**
	 * Observer handed to mPRU.Connect; it is built once per doInBackground run and reused for
	 * every track's session.
	 */
	private IPVPlayReadyUtilityCmdStatusObserver implPRUCmdStatusObs;
	/**
	 * Paired with mPRUPendingCmdId and read by the observer to decide which success state a
	 * completed command stands for.
	 */
	private PRU_PENDING_CMD_TYPE mPRUPendingCmdType;
	/**
	 * Written by the PRU observer, the media-scanner client and getContentFile, and polled by
	 * ThreadWaitForCertainStatus on the background thread. It is never reset between tracks, so
	 * each wait only ends when a later step writes the state being waited for.
	 */
	private STATUS_DOWNLOAD_BY_PRU mStatusDownloadByPRU;
	/**
	 * URI of the last successfully scanned file, set in PRONClient.onScanCompleted and passed to
	 * the player when the positive button is pressed.
	 */
	private Uri mContentUri;

	/* ファイルダウンロード時に表示される進捗状況を表示するダイアログ */
	private ProgressDialog mProgressDlg;
	/**
	 * Compared with the album_mt string to decide whether the progress message shows a track
	 * counter.
	 */
	private String mMymeType;
	private List<MusicDetail> mMusicDetailList;
	private DownloadInfo mDownloadInfo;
	private String mPlayerClassName;

	/**
	 * コンストラクタ<br>
	 * 
	 * @param ct アプリケーションのコンテキスト
	 * @param mimeType 音楽ファイル種別を表すmime-typeの文字列
	 * @param resList ダウンロード対象の楽曲情報のリスト
	 * @param downloadInfo ダウンロード情報
	 * @param playerClassName MusicPlayerのクラス名
	 */
	public DownloadByPlayReady(Context ct, String mimeType, List<MusicDetail> resList, DownloadInfo downloadInfo, String playerClassName) {
		mCt = ct;
		mMymeType = mimeType;
		mMusicDetailList = resList;
		mDownloadInfo = downloadInfo;
		mPlayerClassName = playerClassName;
	}

	/**
	 * Runs on the UI thread before the background work. It builds the dialog with three buttons:
	 * launch player and inquiry stay unavailable until onPostExecute decides which one applies,
	 * and close is always usable.
	 */
	@Override
	protected void onPreExecute() {

		// For an album with 5 tracks the message becomes the running text, the album prefix, " 1 /
		// 5" and the album suffix; for other mime types it is just the running text.
		StringBuilder sb = new StringBuilder();
		sb.append(mCt.getString(R.string.music_download_running));
		if (mCt.getString(R.string.album_mt).equals(mMymeType)) {
			sb.append(mCt.getString(R.string.album_donwload_progress_top));
			sb.append(" 1 / ");
			sb.append(mMusicDetailList.size());
			sb.append(mCt.getString(R.string.album_download_progress_end));
		}

		mProgressDlg = new ProgressDialog(mCt);
		mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDlg.setTitle(mCt.getString(R.string.music_download));
		mProgressDlg.setMessage(sb.toString());
		mProgressDlg.setProgress(0);

		// Launch-player button, enabled only after every track has downloaded and been scanned.
		mProgressDlg.setButton(ProgressDialog.BUTTON_POSITIVE, mCt.getString(R.string.launch_player), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Pressing a dialog button closes the dialog, so when the player cannot be started
				// the dialog is shown again to keep the not-found message that startPlayer has set
				// visible.
				if (startPlayer(mContentUri, mDownloadInfo.getPlayerPackageName(), mPlayerClassName)) {
					mProgressDlg.dismiss();
				} else {
					mProgressDlg.show();
				}
			}
		});

		mProgressDlg.setButton(ProgressDialog.BUTTON_NEGATIVE, mCt.getString(R.string.dialog_close_button), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				mProgressDlg.dismiss();
			}
		});

		// Inquiry button, which opens P000000 with the inquiry URL on the own server; it is
		// revealed only when the task ends with an error message.
		mProgressDlg.setButton(ProgressDialog.BUTTON_NEUTRAL, mCt.getString(R.string.toiawase), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(mCt, P000000.class);
				String url = StringUtil.makeUrlInOwnServer(mCt, R.string.toiawase_url);
				intent.putExtra(mCt.getString(R.string.send_url_key), url);
				mCt.startActivity(intent);
			}
		});

		// The dialog must be shown before getButton is called, because the buttons only exist once
		// the dialog has been shown.
		mProgressDlg.show();
		mProgressDlg.getButton(ProgressDialog.BUTTON_POSITIVE).setEnabled(false);
		Button button = mProgressDlg.getButton(ProgressDialog.BUTTON_NEUTRAL);
		button.setEnabled(false);
		button.setVisibility(View.GONE);

	}

	/**
	 * 音楽ファイルダウンロード処理<br>
	 * 
	 * 楽曲ごとにWebInitiatorを取得してPlayReady Utility(PRU)でライセンスを取得し、コンテンツをダウンロードしてメディアスキャンする.
	 * 
	 * @param params (0) ワンタイムパスワード
	 * 
	 * @return エラーメッセージ／エラーの非発生時は空文字を返す
	 */
	@Override
	protected String doInBackground(String... params) {

		// Created here rather than in the constructor, so the callbacks it receives belong to this
		// run of the task.
		implPRUCmdStatusObs = new IPVPlayReadyUtilityCmdStatusObserver();

		// WebInitiatorを取得する為のWebInitatorDownloadApiManager
		WebInitatorDownloadApiManager webInitGetter;

		// 音楽ファイルのダウンロードURLを取得する為のMusicDownloadApiManager
		MusicDownloadApiManager musicDlApiMgr;

		byte[] iWebInitiator = null;
		String iContentUrl = null;
		String filePath = null;

		int album_counter = 0;

		// ワンタイムパスワードの取り出し
		if (params.length != 1) {
			// Any argument count other than exactly one one-time password fails at once, without
			// any network access.
			return mCt.getString(R.string.WIAPI_OTHER_ERR);
		}
		String oneTimePassword = params[0];

		try {
			webInitGetter = new WebInitatorDownloadApiManager(mCt);
			musicDlApiMgr = new MusicDownloadApiManager(mCt);

			// The DRM division is read once and used for every track's download parameters.
			int drmDivision = mDownloadInfo.getDrmDivision();
			int topSize = mMusicDetailList.size();

			// Each iteration handles one track, in list order; an empty list skips the loop and
			// returns the empty string as success.
			while (album_counter < topSize) {
				MusicDetail data = mMusicDetailList.get(album_counter);
				String musicCd = data.getMusicCd();

				// The counter is advanced before publishing, so the message shows the 1-based
				// number of the track being processed, for example 2 for the second track.
				album_counter++;
				// The first value selects the kind of update in onProgressUpdate; the second is
				// the track number or the file percentage.
				publishProgress(mCt.getResources().getInteger(R.integer.state_album_progress), album_counter);
				publishProgress(mCt.getResources().getInteger(R.integer.state_file_progress), 0);

				// WebInitiator取得用と音楽ファイルダウンロード用のパラメータをセットする
				webInitGetter.setCustomParam(musicCd, mDownloadInfo.getDrmDivision(), data.getMtType());
				musicDlApiMgr.setMusicDownloadParam(musicCd, oneTimePassword, drmDivision, data.getMtType());

				// WebInitiatorを取得する
				iWebInitiator = getWebInitiator(webInitGetter.getApiUrl());

				// The initiator bytes are logged decoded as Shift_JIS, together with their length
				// and whether they look like XML.
				Logging.i(new String(iWebInitiator, "SJIS"));
				Logging.i("length " + iWebInitiator.length);
				Logging.i("WebInitiator is XmlFormat? " + StringUtil.checkXmlFormat(iWebInitiator));

				// Session setup must finish before parsing, because parseInitiatorsAndGetLicense
				// uses mPRU and mPRUSessionId. The wait of 30000 * 2 = 60000 ms ends when the Init
				// callback sets STATUS_INIT_SUCCESS.
				createPRU(mCt);
				// 「PRU Init」の処理終了を待つ
				ThreadWaitForCertainStatus(
						STATUS_DOWNLOAD_BY_PRU.STATUS_INIT_SUCCESS,
						30000 * 2);
				// Starts the asynchronous license request; the following wait ends when the
				// observer reports STATUS_GETLICENSE_SUCCESS, or else by timeout.
				parseInitiatorsAndGetLicense(iWebInitiator);
				// 「PRU AcquireLicenseByHeader」の処理終了を待つ
				ThreadWaitForCertainStatus(STATUS_DOWNLOAD_BY_PRU.STATUS_GETLICENSE_SUCCESS,
						30000 * 2);
				// The session is closed as soon as the license is obtained, so no PRU stays open
				// during the content download.
				deletePRU();
				// ライセンス通知
				NotifyServerLicenseInfo(data);

				// 音楽ファイルのダウンロード
				iContentUrl = musicDlApiMgr.getApiUrl();
				// Each track is saved as <external
				// storage>/download/oricon/<cdCode>/<musicCd><download_file_ver>.isma, so tracks
				// from the same CD share one directory.
				filePath = Environment.getExternalStorageDirectory().getPath() + "/download/oricon/" + data.getCdCode() + "/"
						+ data.getMusicCd() + mCt.getString(R.string.download_file_ver) + ".isma";
				// Throws if the saved file size differs from the track's stated music file size.
				getContentFile(iContentUrl, filePath, data.getMusicFileSize());

				// The scan runs asynchronously; the wait below ends when PRONClient reports a
				// non-empty content URI.
				scanDownloadFile(filePath);

				ThreadWaitForCertainStatus(STATUS_DOWNLOAD_BY_PRU.STATUS_MEDIASCAN_SUCCESS,
						30000 * 2);
				// 保存を終えた曲のファイルは、このあとの失敗でも消さない
				filePath = null;

				// After the last track the loop ends here, so no new one-time password is
				// requested when none is needed.
				if (album_counter == topSize) {
					break;
				}
				// 次の曲の処理前にパラメータをクリアし、ワンタイムパスワードを取り直す
				webInitGetter.removeAllParam();
				musicDlApiMgr.removeAllParam();
				publishProgress(mCt.getResources().getInteger(R.integer.state_file_progress), 100);
				// Each track's download uses a fresh one-time password fetched from the user API;
				// a null user result aborts the whole run with user_response_err.
				UserApiManager uApi = new UserApiManager(mCt);
				uApi.setUserAuthParam(true);
				User userData = uApi.getUserData();
				if (userData == null) {
					throw new IllegalResponseException(mCt.getString(R.string.user_response_err));
				} else {
					oneTimePassword = userData.getOnetimePassword();
				}

			}

		} catch (Exception e) {
			Logging.e("error is occuer.", e);
			// 詳細のない例外 (NullPointerException など) も失敗として返す
			String mMessage = StringUtil.isEmpty(e.getMessage()) ? mCt.getString(R.string.DLAPI_OTHER_ERR) : e.getMessage();
			// Frees a PRU session left open by a failure between createPRU and deletePRU.
			if (mPRU != null) {
				mPRU.Disconnect(mPRUSessionId);
				mPRU.Delete();
				mPRU = null;
			}
			// Removes only a partly written file of the current track; files of tracks that
			// finished are kept because filePath was set back to null.
			if (filePath != null) {
				File deleteFile = new File(filePath);
				if (deleteFile.exists()) {
					deleteFile.delete();
				}
			}
			return mMessage;

		}

		// The empty string tells onPostExecute that every track completed.
		return "";
	}

	/**
	 * 処理の完了を表示する<br>
	 * 
	 * @param result doInBackground()の戻り値
	 */
	@Override
	protected void onPostExecute(String result) {

		// An empty result marks success. Anything else is an error message, which is shown in
		// place of the progress text and reveals the inquiry button.
		if (StringUtil.isEmpty(result)) {
			mProgressDlg.setProgress(100);
			mProgressDlg.setMessage(mCt.getString(R.string.music_download_end));
			mProgressDlg.getButton(ProgressDialog.BUTTON_POSITIVE).setEnabled(true);
		} else {
			mProgressDlg.setMessage(result);

			Button button = mProgressDlg.getButton(ProgressDialog.BUTTON_NEUTRAL);
			button.setEnabled(true);
			button.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 進捗状態の更新<br>
	 * 
	 * @param params 更新時のパラメータ
	 */
	@Override
	protected void onProgressUpdate(Integer... params) {

		// The first value is a kind code from the integer resources: state_file_progress carries a
		// percentage for the bar, and state_album_progress carries the current track number for
		// the message.
		if (params[0] == mCt.getResources().getInteger(R.integer.state_file_progress))
			mProgressDlg.setProgress(params[1]);
		else if (params[0] == mCt.getResources().getInteger(R.integer.state_album_progress)) {
			StringBuilder sb = new StringBuilder();
			sb.append(mCt.getString(R.string.music_download_running));
			if (mCt.getString(R.string.album_mt).equals(mMymeType)) {
				sb.append(mCt.getString(R.string.album_donwload_progress_top));
				sb.append(params[1]);
				sb.append("／");
				sb.append(mMusicDetailList.size());
				sb.append(mCt.getString(R.string.album_download_progress_end));
			}

			mProgressDlg.setMessage(sb.toString());
		}

	}

	/**
	 * コンテンツ再生のためにMusicPlayerを起動する<br>
	 * 
	 * @param uri ロケータなどスキーマ付URL
	 * @param playerPackage MusicPlayerのパッケージ名
	 * @param playerClassName MusicPlayerのクラス名
	 */
	private boolean startPlayer(Uri uri, String playerPackage, String playerClassName) {

		// Only ActivityNotFoundException turns the result to false and shows the not-found
		// message; other exceptions are swallowed and still return true, so the dialog is
		// dismissed.
		boolean isSuccess = true;

		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(uri);
			// The component is built from the player package and mPlayerClassName.
			intent.setClassName(playerPackage, mPlayerClassName);

			Logging.i("startPlayer:" + playerPackage + " vs " + mPlayerClassName);

			mCt.startActivity(intent);

		} catch (Exception e) {
			if (e instanceof ActivityNotFoundException) {
				isSuccess = false;
				mProgressDlg.setMessage(mCt.getString(R.string.not_found_music_app_message));
			}
		}

		return isSuccess;

	}

	/** statusが指定の状態になるまで0.25秒ごとに確認しながら待つ。period（ミリ秒）を超えた場合は例外を投げる */
	private void ThreadWaitForCertainStatus(STATUS_DOWNLOAD_BY_PRU status, long period) throws Exception {

		// With the 60000 ms used in doInBackground, times is 240. The wait polls every 250 ms and
		// throws WIAPI_TIMEOUT on the pass where i reaches 241, after about 60.5 s.
		final int times = (int) period / 250;// threadSleep 0.25sec
		Logging.i("start waiting :" + status);
		// The status is checked before each sleep, so a state that has already been reached
		// returns without sleeping.
		for (int i = 0; mStatusDownloadByPRU != status; i++) {
			try {
				Thread.sleep(250);
			} catch (InterruptedException e1) {
				Logging.e("InterruptedException happened in doInBackground");
				throw new Exception(mCt.getString(R.string.WIAPI_INTERRUPT_EXCEPTION));
			}
			// The timeout test comes after the sleep, so a status reached during the last sleep of
			// an iteration still times out once the counter has passed times.
			if (i > times) {
				Logging.e(period + " Timeout happened when waiting for " + status);
				throw new Exception(mCt.getString(R.string.WIAPI_TIMEOUT));
			}
		}
		Logging.i("End waiting :" + status);

	}

	/**
	 * WebInitiatorを取得する<br>
	 * 処理内容 <br>
	 * ①指定URLへ対してconnect<br>
	 * ②レスポンスのチェック<br>
	 * 
	 * @param apiURL apiのURL
	 * @return 取得したWebInitiator
	 * @throws Exception 各種例外に対するエラーメッセージ
	 */
	private byte[] getWebInitiator(String apiURL) throws Exception {

		// The Web Initiator is limited to fewer than 8192 bytes and is returned as an exactly
		// sized copy of the bytes read.
		InputStream downloadInputStream = null;
		BufferedInputStream bufIn = null;
		byte[] obtained;

		Logging.i("apiUrl(WebInitiator) " + apiURL);

		int intContentLength = 0;
		// Fixed 8192-byte buffer; a response of 3000 bytes ends the read at end of stream, leaving
		// intContentLength at 3000.
		byte[] tmpByte = new byte[8192];

		try {
			downloadInputStream = getInputStreamOfHttpClient(apiURL);

			bufIn = new BufferedInputStream(downloadInputStream, 8192);
			// The response is read to its end, however many chunks it arrives in. Filling all 8192
			// bytes counts as too large, and an empty response ends as a response error below.
			int byteRead;
			while (intContentLength < tmpByte.length
					&& (byteRead = bufIn.read(tmpByte, intContentLength, tmpByte.length - intContentLength)) != -1) {
				intContentLength += byteRead;
			}
			obtained = null;
			if (intContentLength != -1) {
				// With 3000 bytes read, a 3000-byte array receives them. With exactly 8192 bytes
				// the loop stops with the buffer full, and the response is rejected.
				if (intContentLength < 8192) {
					obtained = new byte[intContentLength];
					for (int i = 0; i < intContentLength; i++) {
						obtained[i] = tmpByte[i];
					}
				} else {
					Logging.e("The webinitiator is larger than planning!");
					throw new Exception(mCt.getString(R.string.WIAPI_IO_ERR));
				}
			}
		} catch (IOException e) {
			Logging.e(e.getMessage(), e);
			throw new Exception(mCt.getString(R.string.WIAPI_IO_ERR));

		} finally {
			if (bufIn != null) {
				try {
					bufIn.close();
				} catch (IOException e) {
					throw new Exception(mCt.getString(R.string.WIAPI_IO_ERR));
				}
			}
			if (downloadInputStream != null) {
				try {
					downloadInputStream.close();
				} catch (IOException e) {
					throw new Exception(mCt.getString(R.string.WIAPI_IO_ERR));
				}
			}
		}

		// Checked after the streams are closed: an empty response leaves obtained as a zero-length
		// array and ends here as WIAPI_RESPONSE_ERR.
		if (intContentLength <= 0) {
			throw new Exception(mCt.getString(R.string.WIAPI_RESPONSE_ERR));
		}

		return obtained;
	}

	/**
	 * サーバへのライセンス通知<br>
	 * 
	 * @param info ライセンスを取得した楽曲の情報
	 */
	private void NotifyServerLicenseInfo(MusicDetail info) {

		LicenseNotifyApiManager licNotifyMgr;
		licNotifyMgr = new LicenseNotifyApiManager(mCt);
		// The notification carries the same track code and type that were used to obtain the
		// license.
		licNotifyMgr.setLicenseNotifyParam(info.getMusicCd(), info.getMtType());
		licNotifyMgr.notifyLicense();
	}

	// ===音楽ファイルダウンロード処理

	/**
	 * サーバよりコンテンツファイルを取得<br>
	 * 
	 * @param iContentUrl コンテンツのURL
	 * @param filepath コンテンツファイルの保存先
	 * @param contentLength コンテンツファイルのサイズ
	 */
	private void getContentFile(String iContentUrl, String filepath, long contentLength) throws Exception {

		// Streams the content to filepath, publishes file progress while doing so, and verifies
		// the final file size against contentLength.
		Logging.i("apiUrl : " + iContentUrl);

		int byteRead;// サーバーから受け取ったデータのバイト数
		byte buf[];// 受信バッファ

		InputStream downloadInputStream = null;// ストリーム
		BufferedInputStream bufIn = null;// バッファ
		OutputStream fileOutputStream = null;// ファイルストリーム
		BufferedOutputStream bufOut = null;// バッファ
		File localFile = new File(filepath);// 保存先ファイル

		try {
			// ファイルストリームの生成
			downloadInputStream = getInputStreamOfHttpClient(iContentUrl);
			bufIn = new BufferedInputStream(downloadInputStream, 8192);
			fileOutputStream = getOutputStreamOfLocalFile(localFile);
			bufOut = new BufferedOutputStream(fileOutputStream, 8192);
			buf = new byte[8192];

			// ============================================================================
			// file download section START
			// ============================================================================

			// ファイル転送
			int progress = 0;
			// localFile.length() is read before writing begins; getOutputStreamOfLocalFile has
			// already removed any earlier file, so this normally logs 0.
			Logging.i("Beginning Download content. Length:" + localFile.length());
			while ((byteRead = bufIn.read(buf, 0, buf.length)) != -1) {
				bufOut.write(buf, 0, byteRead);
				// Progress is measured from the size of the file on disk, which lags behind what
				// is still held in bufOut. With contentLength 4,000,000 and 2,000,000 bytes on
				// disk this gives 50. A contentLength of zero makes this division throw
				// ArithmeticException, which the catch reports as DLAPI_IO_ERR.
				progress = (int) (localFile.length() * 100 / contentLength);

				// The bar stops at 99 during the transfer; 100 is published only after a whole
				// track is done, in doInBackground or onPostExecute.
				if (progress >= 100) {
					progress = 99;
				}
				publishProgress(
						mCt.getResources().getInteger(R.integer.state_file_progress),
						progress);
			}
			// The flush and the closes must come before the size check below, so that every
			// buffered byte is counted in localFile.length().
			bufOut.flush();
			bufIn.close();
			downloadInputStream.close();
			bufOut.close();
			fileOutputStream.close();
			Logging.i("Ending Download content. Length:" + localFile.length());
			// Nothing in the download loop waits for this state; it only records that the transfer
			// finished.
			mStatusDownloadByPRU = STATUS_DOWNLOAD_BY_PRU.STATUS_CONTENT_DL_SUCCESS;
		} catch (Exception e) {

			Logging.e(e.getMessage(), e);
			// Any failure during the transfer removes the partial file before the error is
			// rethrown.
			localFile.delete();
			// Protocol errors are reported as a network error; every other exception, including
			// IOException and the ArithmeticException above, becomes DLAPI_IO_ERR.
			if (e instanceof ClientProtocolException) {
				throw new Exception(mCt.getString(R.string.DLAPI_NETWORK_ERR));
			}
			throw new Exception(mCt.getString(R.string.DLAPI_IO_ERR));

		} finally {
			try {
				if (bufIn != null) {
					bufIn.close();
				}
			} catch (IOException e) {
				// DO NOTHING
			}
			try {
				if (downloadInputStream != null) {
					downloadInputStream.close();
				}
			} catch (IOException e) {
				// DO NOTHING
			}
			try {
				if (bufOut != null) {
					bufOut.close();
				}
			} catch (IOException e) {
				// DO NOTHING
			}
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException e) {
				// DO NOTHING
			}
		}

		long dlLength = localFile.length();
		// Only an exact size match counts as success. For example, 3,999,000 bytes saved for a
		// stated 4,000,000 throws DLAPI_RESPONSE_ERR, and the file stays on disk for
		// doInBackground's error path to delete.
		if (dlLength <= 0L || !(dlLength == contentLength)) {
			throw new Exception(mCt.getString(R.string.DLAPI_RESPONSE_ERR));
		}

	}

	/**
	 * HTTPClientの生成<br>
	 * 
	 * @param apiURL apiのURL
	 * @return InputStream 生成したストリーム
	 */
	private InputStream getInputStreamOfHttpClient(String apiURL) throws ClientProtocolException, IOException {

		HttpClient httpClient;
		HttpParams httpParams;
		HttpGet httpGet;
		HttpResponse response;

		// A new client is built for each request: 5 s to connect and 60 s between reads.
		httpClient = new DefaultHttpClient();
		httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 60000);
		httpParams.setParameter("http.protocol.cookie-policy", org.apache.http.client.params.CookiePolicy.BEST_MATCH);
		httpGet = new HttpGet(apiURL);

		CookieManager cookieMgr = CookieManager.getInstance();
		// mCt must be an Activity whose Application is OriconApplication; any other context fails
		// this cast with ClassCastException.
		String currentUrl = ((OriconApplication) ((Activity) mCt).getApplication()).getCurrentPageUrl();
		String cookieStr = cookieMgr.getCookie(currentUrl);
		// The request carries the WebView cookies of the page currently shown, so it runs in the
		// same web session as the browser page.
		httpGet.setHeader("Cookie", cookieStr);

		response = httpClient.execute(httpGet);

		Logging.i("httpClient execute");

		// [HTTPレスポンスからInputStreamを取得]
		return response.getEntity().getContent();
	}

	/**
	 * ローカルファイルへのストリーム生成<br>
	 * 既存のファイルがある場合は処理前に削除する<br>
	 * 
	 * @param localFile 保存先ファイル
	 * @return OutputStream 生成したストリーム
	 */
	private OutputStream getOutputStreamOfLocalFile(File localFile) throws FileNotFoundException {

		// The per-CD directory is created on first use; an existing file of the same name is
		// removed so the download starts from an empty file.
		if (!localFile.getParentFile().exists()) {
			localFile.getParentFile().mkdirs();
		}
		if (localFile.exists()) {
			localFile.delete();
		}
		return new FileOutputStream(localFile);
	}

	/**
	 * PlayReadyUtilityのコマンド完了通知を受け取るオブザーバ<br>
	 */
	class IPVPlayReadyUtilityCmdStatusObserver implements PVPlayReadyUtilityCmdStatusObserver {
		/**
		 * Runs on a thread of the native library. It moves mStatusDownloadByPRU forward only on
		 * success (status 1), so after a failure the waiting background thread ends by timeout.
		 */
		public void PlayReadyUtilityCommandCompleted(int nCompletionStatus, int commandIdentifier, Parcel dataParcel, Bundle dataBundle) {
			Logging.i("PlayReadyUtilityCommandCompleted():" + nCompletionStatus + "," + commandIdentifier);

			// Callbacks for any command other than the one last issued are dropped without
			// clearing the pending state.
			if (commandIdentifier != mPRUPendingCmdId) {
				Logging.e("received unexpected callback for " + commandIdentifier);
				return;
			}
			switch (mPRUPendingCmdType) {
				case PRU_CMD_TYPE_INIT:
					if (nCompletionStatus == 1) {
						Logging.i("Init succeeded");
						mStatusDownloadByPRU = STATUS_DOWNLOAD_BY_PRU.STATUS_INIT_SUCCESS;
					} else {
						Logging.e("Init failed");
						// On a failed Init the session is torn down from this callback thread; the
						// background wait for STATUS_INIT_SUCCESS then times out.
						try {
							deletePRU();
						} catch (Exception e) {
							Logging.e(e.getMessage());
						}
					}
					break;
				case PRU_CMD_TYPE_ACQUIRE_LICENSE_BY_HEADER:
					if (nCompletionStatus == 1) {
						Logging.i("PRU_CMD_TYPE_ACQUIRE_LICENSE_BY_HEADER succeeded");
						mStatusDownloadByPRU = STATUS_DOWNLOAD_BY_PRU.STATUS_GETLICENSE_SUCCESS;
					} else {
						// A failed license request leaves the session open; doInBackground closes
						// it in its error path after the wait times out.
						Logging.e("AcquireLicenseByHeader failed");
						Logging.e("aBundle :" + dataBundle.toString());
					}
					break;

				default:
					Logging.e("received unexpected callback");
					return;
			}
			// Update PRU pending command settings
			mPRUPendingCmdId = -1;
			mPRUPendingCmdType = PRU_PENDING_CMD_TYPE.PRU_CMD_TYPE_UNKNOWN;
		}
	}

	/**
	 * PlayReadyUtilityを生成し、初期化を開始する<br>
	 * 
	 * @param aContext コンテキスト
	 */
	private void createPRU(Context aContext) throws Exception {
		// 1. instantiate
		try {
			// The steps must run in this order: instantiate, Create, Connect and Init, each of
			// which depends on the one before. Init only starts the command, and its result
			// arrives through the observer.
			mPRU = new PVPlayReadyUtility();
		} catch (Exception e) {
			Logging.e("exception in new PRU = " + e);
			throw new Exception(mCt.getString(R.string.PRU_INIT_EXCEPTION));
		}

		// 2. create
		if (mPRU.Create(aContext, "") != 1) {
			Logging.e("PRU Create failed");
			throw new Exception(mCt.getString(R.string.PRU_CREATE_ERR));
		}

		// 3. connect
		try {
			// A negative session id counts as failure; the instance is deleted and mPRU is cleared
			// so that later cleanup does not touch it.
			mPRUSessionId = mPRU.Connect(implPRUCmdStatusObs);
		} catch (Exception e) {
			Logging.e("exception in PRU.Connect = " + e);
			mPRUSessionId = -1;
			throw new Exception(mCt.getString(R.string.PRU_CONNECT_EXCEPTION));
		}
		if (mPRUSessionId < 0) {
			Logging.i("PRU.Connect returns " + mPRUSessionId);
			mPRU.Delete();
			mPRU = null;
			throw new Exception(mCt.getString(R.string.PRU_CONNECT_ERR));
		}

		// 4. initialize
		try {
			// Init returns the identifier of the asynchronous command; a negative value means it
			// was not started.
			mPRUPendingCmdId = mPRU.Init(mPRUSessionId, null);
		} catch (Exception e) {
			Logging.e("exception in PRU.Init = " + e);
			mPRUPendingCmdId = -1;
			throw new Exception(mCt.getString(R.string.PRU_INIT_EXCEPTION));
		}
		if (mPRUPendingCmdId < 0) {
			Logging.e("PRU.Init returns " + mPRUPendingCmdId);
			mPRU.Delete();
			mPRU = null;
			throw new Exception(mCt.getString(R.string.PRU_INIT_ERR));
		}

		// Set last, after every failure exit, so the observer only treats a callback as INIT once
		// a valid command id is pending.
		mPRUPendingCmdType = PRU_PENDING_CMD_TYPE.PRU_CMD_TYPE_INIT;

	}

	/*
	 * Parse Web Initiator & get license (ACQUIRE LICENSE by header)(PRU)
	 */
	private void parseInitiatorsAndGetLicense(byte[] aWebInitiator) throws Exception {

		Logging.i("parseInitiators");

		// The whole byte array is passed as the initiator, so its length has to match the content
		// exactly, as getWebInitiator ensures.
		int wiLength = aWebInitiator.length;
		int numberOfInitiators = 0;
		int retVal = 0;
		// Output holder: NumberInitiators writes the count into its Value field.
		int32_class_j prInt = new int32_class_j(0);

		// 2.1 obtain the numberOfInitiators
		try {
			retVal = mPRU.NumberInitiators(aWebInitiator, wiLength, prInt);
		} catch (PVNativeException e) {
			Logging.e("Exception: NumberInitiators " + e);
			throw new Exception(mCt.getString(R.string.PRU_NUMINIT_EXCEPTION));
		}
		// A return value of 1 means success here, as for the other PRU calls in this class.
		if (retVal == 1) {
			numberOfInitiators = prInt.Value;
			Logging.i("Number of initiators " + numberOfInitiators);
		} else {
			Logging.e("NumberInitiators failed");
			throw new Exception(mCt.getString(R.string.PRU_NUMINIT_ERR));
		}

		// 2.2. parseInitiators
		PVInitiatorType[] initiatorType = new PVInitiatorType[numberOfInitiators];
		// Fills the array, sized from the count above, with the type of each initiator.
		retVal = mPRU.ParseInitiators(aWebInitiator, wiLength, initiatorType);
		if (retVal != 1) {
			Logging.e("ParseInitiators failed");
			throw new Exception(mCt.getString(R.string.PRU_PARSEINIT_ERR));
		}

		// for loop, if multiple PVInitiatorType are available
		// 2.3. get license initiator
		int iWI = 0;
		retVal = 0; // no license-acquisition initiator ends in PRU_GETINIT_ERROR
		PVAcquireLicenseWebInitiatorData initiator = new PVAcquireLicenseWebInitiatorData();
		try {
			// Only the first license-acquisition initiator is used; any others of that type are
			// ignored.
			for (iWI = 0; iWI < initiatorType.length; iWI++) {
				if (initiatorType[iWI] == PVInitiatorType.PV_INITIATOR_LICENSEACQUISITION) {
					retVal = mPRU.GetInitiator(iWI, initiator);
					break;
				}
			}
		} catch (PVNativeException e) {
			Logging.e("Exception: GetInitiator " + e);
			throw new Exception(mCt.getString(R.string.PRU_GETINIT_EXCEPTION));
		}
		if (retVal != 1) {
			Logging.e("GetInitiator failed");
			throw new Exception(mCt.getString(R.string.PRU_GETINIT_ERROR));
		}

		// 2.4 acquire license with iHeader & iCustomData
		try {
			// The header and custom data of the chosen initiator drive the request; the returned
			// command id is matched later by the observer.
			mPRUPendingCmdId = mPRU.AcquireLicenseByHeader(mPRUSessionId, initiator.iHeader, initiator.iCustomData, null, 60 * 1000, null);
		} catch (PVNativeException e) {
			Logging.e("Exception: AcquireLicenseByHeader " + e);
			mPRUPendingCmdId = -1;
			throw new Exception(mCt.getString(R.string.PRU_ACQUIRELICENSE_EXCEPTION));
		}
		// A negative command id leaves the session open; doInBackground's catch disconnects and
		// deletes it.
		if (mPRUPendingCmdId < 0) {
			Logging.e("command failed, cid " + mPRUPendingCmdId + " < 0");
			throw new Exception(mCt.getString(R.string.PRU_ACQUIRELICENSE_ERR));
		}

		// Set the mPRUPendingCmdType to
		// PRU_CMD_TYPE_ACQUIRE_LICENSE_BY_HEADER
		mPRUPendingCmdType = PRU_PENDING_CMD_TYPE.PRU_CMD_TYPE_ACQUIRE_LICENSE_BY_HEADER;

	}

	/**
	 * PlayReadyUtilityを切断し、破棄する<br>
	 */
	private void deletePRU() throws Exception {

		// 6. Disconnect PRU
		if (mPRU.Disconnect(mPRUSessionId) != 1) {
			// Precondition: mPRU is not null. A failed Disconnect still deletes and clears the
			// instance before throwing.
			Logging.e("PRU Disconnect failed");
			mPRU.Delete();
			mPRU = null;
			throw new Exception("PRU Disconnect failed");
		}

		// 7. Delete PRU
		if (mPRU.Delete() != 1) {
			Logging.e("PRU Delete failed");
			mPRU = null;
			throw new Exception("PRU Delete failed");
		}
		// After a normal return mPRU is null, so doInBackground's error path skips PRU cleanup.
		mPRU = null;
	}

	/**
	 * Media-scanner client for a single file. It starts the scan once connected and reports the
	 * outcome through mStatusDownloadByPRU and mContentUri.
	 */
	class PRONClient implements MediaScannerConnectionClient {

		private String fileName;

		public PRONClient(String aFileName) {
			fileName = aFileName;
		}

		/**
		 * The scan is started only after the connection is up; with a null mime type the scanner
		 * works out the type from the file extension.
		 */
		public void onMediaScannerConnected() {
			mMsc.scanFile(fileName, null);
		}

		public void onScanCompleted(String path, Uri uri) {
			// A missing or empty URI leaves the status unchanged, so doInBackground's wait for
			// STATUS_MEDIASCAN_SUCCESS ends by timeout.
			if (uri == null || StringUtil.isEmpty(uri.toString())) {
				Logging.w(String.format("The scan is NG"));
			} else {
				mStatusDownloadByPRU = STATUS_DOWNLOAD_BY_PRU.STATUS_MEDIASCAN_SUCCESS;

				// Overwritten for each track, so after an album the player opens the last scanned
				// track.
				mContentUri = uri;
				Logging.i(String.format("The scan is OK [path:%s; uri:%s]\n", path, uri.toString()));
			}

			// The connection is released after each scan, whatever the result; scanDownloadFile
			// opens a new one for the next track.
			if (mMsc != null) {
				mMsc.disconnect();
				mMsc = null;
			}
		}
	}

	/**
	 * Stores the connection in mMsc before connecting, because PRONClient reaches it through that
	 * field in its callbacks.
	 */
	private void scanDownloadFile(String filepath) {

		MediaScannerConnectionClient pronClient = new PRONClient(filepath);

		// The application context is used so that the scanner connection does not depend on the
		// dialog's activity.
		mMsc = new MediaScannerConnection(mCt.getApplicationContext(), pronClient);
		mMsc.connect();

	}

	/**
	 * PlayReadyによるダウンロード処理の状態<br>
	 */
	enum STATUS_DOWNLOAD_BY_PRU {
		/**
		 * States in the order a track passes through them; only the success states are recorded,
		 * and failures are detected by timeout.
		 */
		STATUS_IDLE, STATUS_INIT_SUCCESS, STATUS_GETLICENSE_SUCCESS, STATUS_CONTENT_DL_SUCCESS, STATUS_MEDIASCAN_SUCCESS
	}

	/**
	 * PRUで処理待ちのコマンド種別<br>
	 */
	enum PRU_PENDING_CMD_TYPE {
		/**
		 * UNKNOWN is the state after a callback has been handled; the observer logs and ignores
		 * callbacks that arrive while this type is set.
		 */
		PRU_CMD_TYPE_UNKNOWN, PRU_CMD_TYPE_INIT, PRU_CMD_TYPE_ACQUIRE_LICENSE_BY_HEADER
	}

}
