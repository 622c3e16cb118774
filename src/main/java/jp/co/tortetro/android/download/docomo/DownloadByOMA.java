/*
 * Downloads one or more tracks in the background by handing each API URL to the stock browser,
 * then polling the file system until the file appears and, for albums or manual modes, until it is
 * fully written. After that it waits for the platform media scanner, runs its own scan and, for
 * some modes, rewrites MediaStore metadata. A dialog built in onPreExecute shows progress through
 * publishProgress, and onPostExecute ends it with either the finished text or the error string
 * that doInBackground returns. The background loop, the scanner callbacks and the dialog buttons
 * share mFileFullPathName, mMsc, mContentUri and mStatusDownloadByOMA. The mode string from
 * DownloadInfo picks the download folder, the file extension and whether manual handling applies.
 */
package jp.co.tortetro.android.download.docomo;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.tortetro.android.R;
import jp.co.tortetro.android.api.IllegalResponseException;
import jp.co.tortetro.android.api.MusicDownloadApiManager;
import jp.co.tortetro.android.api.UserApiManager;
import jp.co.tortetro.android.commonfunction.Logging;
import jp.co.tortetro.android.entity.DownloadInfo;
import jp.co.tortetro.android.entity.MusicDetail;
import jp.co.tortetro.android.entity.User;
import jp.co.tortetro.android.topmenu.P000000;
import jp.co.tortetro.android.util.StringUtil;

/**
 * OMAダウンロードのクラス
 */
public class DownloadByOMA extends AsyncTask<String, Integer, String> {

	enum PRU_PENDING_CMD_TYPE {
		PRU_CMD_TYPE_UNKNOWN, PRU_CMD_TYPE_INIT, PRU_CMD_TYPE_ACQUIRE_LICENSE_BY_HEADER,
	};

	/**
	 * Progress flag for the background loop: doInBackground resets it to STATUS_IDLE after each
	 * track, and onScanCompleted sets STATUS_MEDIASCAN_SUCCESS when a scan returns a non-empty
	 * URI, which ThreadWaitForCertainStatus polls for.
	 */
	enum STATUS_DOWNLOAD_BY_OMA {
		STATUS_IDLE, STATUS_MEDIASCAN_SUCCESS,
	}

	/**
	 * The mode from DownloadInfo must be one of the five keys filled in below, because
	 * onPreExecute and isManualModeOfMetaUpdate unbox the Boolean from mMapManualDownload; any
	 * other mode yields null there and a NullPointerException. The metaMap argument is replaced
	 * per track in doInBackground.
	 */
	public DownloadByOMA(Context ct, DownloadInfo di,
			List<MusicDetail> listMusicDetail,
			HashMap<String, String> metaMap, String ClassName,
			String sMimeType) {
		mCt = ct;
		mMusicDetailList = listMusicDetail;
		mDownloadInfo = di;
		mMode = mDownloadInfo.getMode();
		mMapMeta = metaMap;
		mPlayerPackageName = mDownloadInfo.getPlayerPackageName();
		mPlayerClassName = ClassName;
		mMimeType = sMimeType;

		mStatusDownloadByOMA = STATUS_DOWNLOAD_BY_OMA.STATUS_IDLE;

		// Only sub_mode_galaxy and sub_mode_galaxyTab2 are manual: they wait for download and
		// scan, show the player button and may have their MediaStore metadata rewritten.
		mMapManualDownload.put(mCt.getString(R.string.sub_mode_xperia), false);
		mMapManualDownload.put(mCt.getString(R.string.sub_mode_arc), false);
		mMapManualDownload.put(mCt.getString(R.string.sub_mode_medias), false);
		mMapManualDownload.put(mCt.getString(R.string.sub_mode_galaxy), true);
		mMapManualDownload.put(mCt.getString(R.string.sub_mode_galaxyTab2), true);

		// Folder the browser writes to, per mode; only sub_mode_galaxyTab2 uses a capitalised
		// "Download". doInBackground joins it with the local file name to get the path it polls.
		mMapFilePath.put(mCt.getString(R.string.sub_mode_xperia),
				OS_EXT_STORAGE_ROOT + "/download/");
		mMapFilePath.put(mCt.getString(R.string.sub_mode_arc),
				OS_EXT_STORAGE_ROOT + "/download/");
		mMapFilePath.put(mCt.getString(R.string.sub_mode_medias),
				OS_EXT_STORAGE_ROOT + "/download/");
		mMapFilePath.put(mCt.getString(R.string.sub_mode_galaxy),
				OS_EXT_STORAGE_ROOT + "/download/");
		mMapFilePath.put(mCt.getString(R.string.sub_mode_galaxyTab2),
				OS_EXT_STORAGE_ROOT + "/Download/");
	}

	/**
	 * ARCモードでのファイルサイズの許容誤差
	 */
	private static final long ARC_MARGIN_FILE_SIZE = 20;

	/**
	 * GALAXY TabのJELLYBEANのMODEL FILE PATH
	 */
	private static final String GALAXY_JERRYBEANS_EXTERNAL_PATH = "/storage/extSdCard/Download/";

	/**
	 * デフォルトの拡張子
	 */
	private static final String DEFAULT_LOCAL_EXTENSION = ".dcf";

	/**
	 * Polling budgets in milliseconds: ten minutes for the file to reach full size, one minute for
	 * it to first appear, ten seconds for each media-scanner wait.
	 */
	private static final int TIME_OUT_FILE_DOWNLOADED = 1000 * 60 * 10;

	private static final int TIME_OUT_FILE_CREATE = 1000 * 60;

	private static final int TIME_OUT_MEDIA_SCAN = 1000 * 10;

	/**
	 * Used instead of .dcf when the mode is sub_mode_arc.
	 */
	private static final String MODE_ARC_LOCAL_EXTENSION = ".fl";

	private String mMode;

	/**
	 * API levels 8 and 9; killBrowserProcess and the metadata update branch on them.
	 */
	private static int LEVEL_FROYO = 8;
	private static int LEVEL_GINGERBREAD = 9;

	/**
	 * API level 16; from this level the two galaxy modes may also find the file under
	 * GALAXY_JERRYBEANS_EXTERNAL_PATH.
	 */
	private static final int LEVEL_GALAXY_JERRYBEANS = 16;

	/**
	 * Connection of the current scan; set in scanDownloadFile and cleared to null by
	 * onScanCompleted, which isMediaScanDone uses as one of its stop signals.
	 */
	private MediaScannerConnection mMsc;

	private STATUS_DOWNLOAD_BY_OMA mStatusDownloadByOMA;

	private DownloadInfo mDownloadInfo;

	private String mPlayerPackageName;

	private String mPlayerClassName;

	/**
	 * ダイアログ
	 */
	private AlertDialog mDlg;

	/**
	 * ダイアログビルダー
	 */
	private AlertDialog.Builder mDlgBuider;

	HashMap<String, Boolean> mMapManualDownload = new HashMap<String, Boolean>();

	HashMap<String, String> mMapFilePath = new HashMap<String, String>();

	private String mCDCode;

	private String mMusicCode;

	/**
	 * Path of the current track's file. killBrowserFrontProcess may switch it to the external SD
	 * path, the player button opens it, and a failure in doInBackground deletes the file it names.
	 */
	private String mFileFullPathName;

	private Context mCt;

	private List<MusicDetail> mMusicDetailList;

	/**
	 * Expected byte size of the current track, from MusicDetail; waitingForDownloadComplete
	 * compares the file length with it.
	 */
	private long mFileSizeOfContent;

	/**
	 * Read once when the class loads, so every path built here shares this storage root.
	 */
	private static final String OS_EXT_STORAGE_ROOT = Environment
			.getExternalStorageDirectory().getPath();

	/**
	 * URI the scanner returned for the current track; reset to null per track and tested by
	 * isMediaScanDone.
	 */
	private Uri mContentUri;

	HashMap<String, String> mMapMeta = new HashMap<String, String>();

	private String mMimeType;

	/**
	 * Builds and shows the dialog on the UI thread before the background work starts. For an album
	 * it shows "1 / n" at once, since the first progress update arrives only after doInBackground
	 * begins.
	 */
	@Override
	protected void onPreExecute() {
		StringBuilder sb = new StringBuilder();
		String sDownloadMsg = getDownloadMsg(mMode, 0);
		sb.append(sDownloadMsg);

		/**
		 * download track order
		 */
		if (mCt.getString(R.string.album_mt).equals(mMimeType)) {
			sb.append(mCt.getString(R.string.album_donwload_progress_top));
			sb.append(" 1 / ");
			sb.append(mMusicDetailList.size());
			sb.append(mCt.getString(R.string.album_download_progress_end));
		}

		mDlgBuider = new AlertDialog.Builder(mCt);
		mDlg = mDlgBuider.create();

		mDlg.setTitle(mCt.getString(R.string.music_download));
		mDlg.setMessage(sb.toString());

		mDlg.setButton(DialogInterface.BUTTON_POSITIVE, mCt
				.getString(R.string.launch_player),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// AlertDialog closes itself after a button click, so on failure the dialog
						// is shown again to keep startPlayer's not-found message visible.
						boolean bReturn = startPlayer(mFileFullPathName,
								mPlayerPackageName, mPlayerClassName);

						if (bReturn) {
							mDlg.dismiss();
						} else {
							mDlg.show();
						}

					}
				});

		mDlg.setButton(DialogInterface.BUTTON_NEGATIVE,
				mCt.getString(R.string.dialog_close_button),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mDlg.dismiss();
					}
				});

		mDlg.setButton(DialogInterface.BUTTON_NEUTRAL, mCt
				.getString(R.string.toiawase),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Opens the inquiry screen, passing the URL built from toiawase_url in the
						// send_url_key extra.
						Intent intent = new Intent(mCt, P000000.class);
						String strUrl = StringUtil.makeUrlInOwnServer(mCt,
								R.string.toiawase_url);
						intent.putExtra(mCt.getString(R.string.send_url_key),
								strUrl);
						mCt.startActivity(intent);
					}
				});
		// getButton returns the buttons only after show has created them, so the button setup
		// below must follow this call.
		mDlg.show();

		/**
		 * 再生ボタンを無効にし、手動モードの場合のみ表示する.
		 */
		Button btn = mDlg.getButton(DialogInterface.BUTTON_POSITIVE);
		// The player button stays disabled until onPostExecute reports success, and is visible
		// only in the manual modes, where this task waits for the file to finish.
		btn.setEnabled(false);
		btn.setVisibility(mMapManualDownload.get(mMode) ? View.VISIBLE
				: View.GONE);

		/**
		 * 問い合わせボタン
		 */
		Button btnNeu = mDlg.getButton(DialogInterface.BUTTON_NEUTRAL);

		// The inquiry button stays hidden until onPostExecute receives an error.
		btnNeu.setEnabled(false);
		btnNeu.setVisibility(View.GONE);
	}

	/**
	 * Handles each track in order and returns "" on success or an error message; any exception
	 * ends the loop. params[0] is the one-time password for the first track, and later tracks get
	 * a fresh one from the user API. For a non-album in a non-manual mode the loop ends after the
	 * first track once its file exists, with no wait for completion or scan.
	 */
	@Override
	protected String doInBackground(String... params) {

		String strError = "";

		try {

			String sOnetimePassword = params[0];

			MusicDownloadApiManager mda = new MusicDownloadApiManager(mCt);

			int iMusicCount = mMusicDetailList.size();

			for (int i = 0; i < iMusicCount; i++) {

				MusicDetail miMD = mMusicDetailList.get(i);

				mMusicCode = miMD.getMusicCd();
				mCDCode = miMD.getCdCode();
				mFileSizeOfContent = miMD.getMusicFileSize();

				// Replaces the map passed to the constructor with this track's artist, title,
				// album and track number.
				mMapMeta = getMetaMap(miMD);

				// Cleared so a URI from the previous track's scan cannot satisfy isMediaScanDone.
				mContentUri = null;

				Integer[] pa = new Integer[2];

				pa[0] = mCt.getResources().getInteger(
						R.integer.state_album_progress);
				// One-based track number; onProgressUpdate reads only this element, so the second
				// of 12 tracks shows "2 / 12".
				pa[1] = (i + 1);

				publishProgress(pa);

				/**
				 * 保存ファイル名
				 */
				String strLocalFileName = mMusicCode
						+ mCt.getString(R.string.download_file_ver)
						+ DEFAULT_LOCAL_EXTENSION;

				/**
				 * MODEがARCの場合、厳密にいうと拡張子が異なるので.
				 */
				if (mCt.getString(R.string.sub_mode_arc).equals(mMode)) {
					strLocalFileName = mMusicCode
							+ mCt.getString(R.string.download_file_ver)
							+ MODE_ARC_LOCAL_EXTENSION;
				}

				/**
				 * デバイスに保存されているファイルを削除
				 */
				deleteRepeatFile(mCDCode, strLocalFileName);

				mda.setMusicDownloadParam(mMusicCode, sOnetimePassword,
						mDownloadInfo.getDrmDivision(), miMD.getMtType());

				// Returns once the browser has been asked to download; the file arrives later and
				// is polled for below.
				downloadOMAContentByBrowser(mda.getApiUrl());

				// The mode's folder plus the file name; this is the path polled below unless the
				// API 16 fallback in killBrowserFrontProcess replaces it.
				mFileFullPathName = mMapFilePath.get(mMode) + strLocalFileName;

				Logging.i("OMA download file path name :" + mFileFullPathName);

				// Waits up to a minute for the file to appear, then stops the browser; this may
				// change mFileFullPathName.
				killBrowserFrontProcess(mFileFullPathName, TIME_OUT_FILE_CREATE);

				Logging.i(mMimeType);

				if (mCt.getString(R.string.album_mt).equals(mMimeType)
						|| isManualModeOfMetaUpdate(mMode)) {

					// Order matters: the file must be complete before the scanner is awaited, and
					// the platform's own scan must have started and ended before this class starts
					// its own scan and waits up to ten seconds for it to report a URI.
					waitingForDownloadComplete(mFileFullPathName,
							TIME_OUT_FILE_DOWNLOADED);
					waitingForMediascanDone(TIME_OUT_MEDIA_SCAN);
					scanDownloadFile(mFileFullPathName);
					ThreadWaitForCertainStatus(
							STATUS_DOWNLOAD_BY_OMA.STATUS_MEDIASCAN_SUCCESS,
							TIME_OUT_MEDIA_SCAN);

					// Metadata is written only after a successful scan, so the MediaStore row for
					// the path exists to be updated.
					if ((mCt.getString(R.string.sub_mode_galaxy).equals(mMode) || mCt
							.getString(R.string.sub_mode_galaxyTab2).equals(
									mMode))
							&& Build.VERSION.SDK_INT >= LEVEL_GINGERBREAD) {
						updateMediaMeta(mFileFullPathName, mMapMeta);
					}
				} else {
					break;
				}

				Logging.i("Next download, ok?");
				// Reset so the next track's wait needs a fresh scan result.
				mStatusDownloadByOMA = STATUS_DOWNLOAD_BY_OMA.STATUS_IDLE;

				if (i != iMusicCount - 1) {
					// The finished track's file is no longer the one a failure removes. The last
					// track keeps its path for the player button.
					mFileFullPathName = null;
					// Each track's API call needs a new one-time password, so one is fetched
					// before the next pass; a null user ends the loop through the catch below with
					// user_response_err as the message.
					UserApiManager userApiManager = new UserApiManager(mCt);
					userApiManager.setUserAuthParam(true);
					User user = userApiManager.getUserData();

					if (user == null) {

						throw new IllegalResponseException(
								mCt.getString(R.string.user_response_err));
					}

					sOnetimePassword = user.getOnetimePassword();

					/**
					 * APIで使用したパラメータをクリアします。
					 */
					mda.removeAllParam();
				}
			}

		} catch (Exception e) {

			Logging.e("error", e);
			// 詳細のない例外 (NullPointerException など) も失敗として返す
			strError = StringUtil.isEmpty(e.getMessage()) ? mCt.getString(R.string.DLAPI_OTHER_ERR) : e.getMessage();

			// Deletes the failing track's file; because the path is cleared after each finished
			// track, files of earlier tracks stay.
			if (mFileFullPathName != null) {
				File f = new File(mFileFullPathName);
				f.delete();
			}
		}

		return strError;
	}

	@Override
	protected void onPostExecute(String sErrorMessage) {

		// An empty message means every track finished: the finished text replaces the progress
		// text and the player button becomes usable. Otherwise the error text is shown with the
		// inquiry button.
		if (StringUtil.isEmpty(sErrorMessage)) {
			mDlg.setMessage(getDownloadMsg(mMode, 1));
			mDlg.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);

		} else {

			mDlg.setMessage(sErrorMessage);
			Button btnNeu = mDlg.getButton(DialogInterface.BUTTON_NEUTRAL);
			btnNeu.setEnabled(true);
			btnNeu.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... integers) {

		// Accepts only the two-element arrays that doInBackground publishes.
		if (integers == null || integers.length != 2) {

			Logging.w("integers length is illegal. return.");
			return;
		}

		StringBuilder sb = new StringBuilder(getDownloadMsg(mMode, 0));

		/**
		 * download track order
		 */
		if (mCt.getString(R.string.album_mt).equals(mMimeType)) {

			sb.append(mCt.getString(R.string.album_donwload_progress_top));
			sb.append(integers[1]).append(" / ")
					.append(mMusicDetailList.size())
					.append(mCt.getString(R.string.album_download_progress_end));
		}

		mDlg.setMessage(sb.toString());
	}

	/**
	 * メッセージ取得
	 * 
	 * @param sMode
	 * @param iType
	 * @return
	 */
	private String getDownloadMsg(String sMode, int iType) {

		// iType 0 gives the in-progress text and 1 the finished text; any other value falls back
		// to music_pre_download. For sub_mode_xperia, sub_mode_medias and sub_mode_arc both types
		// return music_pre_download, so those modes show the same text at the end; other modes end
		// with music_download_end plus music_play_caution on a new line.
		String sMessage;

		switch (iType) {
		case 0:

			if (sMode.equals(mCt.getString(R.string.sub_mode_xperia))
					|| sMode.equals(mCt.getString(R.string.sub_mode_medias))
					|| sMode.equals(mCt.getString(R.string.sub_mode_arc))) {

				sMessage = mCt.getString(R.string.music_pre_download);
			} else {
				sMessage = mCt.getString(R.string.music_download_running);
			}
			break;

		case 1:
			if (sMode.equals(mCt.getString(R.string.sub_mode_xperia))
					|| sMode.equals(mCt.getString(R.string.sub_mode_medias))
					|| sMode.equals(mCt.getString(R.string.sub_mode_arc))) {
				sMessage = mCt.getString(R.string.music_pre_download);
			} else {
				sMessage = mCt.getString(R.string.music_download_end) + "\n";
				sMessage += mCt.getString(R.string.music_play_caution);
			}

			break;

		default:
			sMessage = mCt.getString(R.string.music_pre_download);
			break;
		}

		return sMessage;
	}

	/**
	 * 再ダウンロード対策(以前のダウンロードファイルを削除)
	 * 
	 * @param cdCode
	 * @param strLocalFileName
	 */
	private void deleteRepeatFile(String cdCode, String strLocalFileName) {

		/**
		 * MODEパターン別ダウンロード位置
		 */
		String path_mc = "/download/";
		// Deletes any file with this name in the five folders under the external storage root, one
		// of them named after the CD code. For the two galaxy modes from API 16 it also checks
		// GALAXY_JERRYBEANS_EXTERNAL_PATH. Nothing is deleted when external storage is not
		// mounted.
		String path_sd = "/Download/";
		String path_ex = "/external_sd/download/";
		String path_il = "/external_sd/Download/";
		String path_dl = "/download/oricon/" + cdCode + "/";

		String path_array[] = { path_mc, path_sd, path_ex, path_il, path_dl };

		boolean isSDCardMount = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());

		if (!isSDCardMount) {
			Logging.i("sdcard is not mounted");
		} else {

			for (String path : path_array) {

				File deleteFile = new File(OS_EXT_STORAGE_ROOT + path
						+ strLocalFileName);
				if (deleteFile.exists()) {
					deleteFile.delete();
					Logging.i("delete the history file:" + OS_EXT_STORAGE_ROOT
							+ path + strLocalFileName);
				}

			}

			/**
			 * Galaxy(4.X)用の対応
			 */
			if ((mCt.getString(R.string.sub_mode_galaxyTab2).equals(mMode) || mCt
					.getString(R.string.sub_mode_galaxy).equals(mMode))
					&& Build.VERSION.SDK_INT >= LEVEL_GALAXY_JERRYBEANS) {

				File deleteFile = new File(GALAXY_JERRYBEANS_EXTERNAL_PATH
						+ strLocalFileName);

				if (deleteFile.exists()) {
					deleteFile.delete();
					Logging.i("delete the history file (for Galaxy's 4.X): "
							+ GALAXY_JERRYBEANS_EXTERNAL_PATH
							+ strLocalFileName);
				}
			}
		}
	}

	/**
	 * OMAダウンロードブラウザ呼出
	 * 
	 * @param strUrl
	 * @return true : success
	 */
	boolean downloadOMAContentByBrowser(String strUrl) throws Exception {

		// Always returns true when it returns. If no activity handles the intent, it stops any
		// running browser process and throws with DLAPI_OTHER_ERR, which doInBackground turns into
		// the dialog message.
		Logging.i("downloadOMAContent:" + strUrl);
		boolean bReturn = true;

		Uri uri = Uri.parse(strUrl);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);
		// Names the stock browser's activity explicitly, so the URL is not offered to other apps
		// that handle it.
		intent.setClassName("com.android.browser",
				"com.android.browser.BrowserActivity");
		try {
			mCt.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logging.e("can't find Activity.", e);
			killBrowserProcess();
			throw new Exception(mCt.getString(R.string.DLAPI_OTHER_ERR));
		}

		return bReturn;
	}

	/**
	 * ブラウザプロセスの停止
	 */
	private void killBrowserProcess() {

		// プロセスのチェック
		String packageName = "com.android.browser";

		// Acts only when searchRunningProcess finds a process with the browser's package name:
		// below API 8 through restartPackage, otherwise by killing each running process whose name
		// matches.
		ActivityManager manager = (ActivityManager) mCt
				.getSystemService(Context.ACTIVITY_SERVICE);

		if (searchRunningProcess(packageName)) {

			if (Build.VERSION.SDK_INT < LEVEL_FROYO) {

				manager.restartPackage(packageName);
				Logging.i("kill browser. api level is under froyo.");

			} else {

				List<ActivityManager.RunningAppProcessInfo> procList = manager
						.getRunningAppProcesses();

				Logging.i("kill browser. api level is upper froyo.");

				int iProcessCount = procList.size();

				for (int i = 0; i < iProcessCount; i++) {

					if (procList.get(i).processName.equals(packageName)) {

						Logging.i(String.format("kill process is %s ",
								procList.get(i).processName));
						int pid = procList.get(i).pid;
						android.os.Process.killProcess(pid);

					}
				}
			}

		}
	}

	/**
	 * 指定したプロセスの存在確認
	 * 
	 * @return true...探しているプロセスが存在する場合 false...探しているプロセスが存在しない場合
	 */
	boolean searchRunningProcess(String packageName) {
		// Linear search of running app processes for an exact process-name match; true at the
		// first hit.
		boolean bReturn = false;

		ActivityManager manager = (ActivityManager) mCt
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procList = manager
				.getRunningAppProcesses();

		int iCount = procList.size();
		for (int i = 0; i < iCount; i++) {
			if (procList.get(i).processName.equals(packageName)) {
				bReturn = true;
				Logging.i(String.format("Found the Process:%s\n", packageName));
				break;
			}
		}

		if (!bReturn) {
			Logging.i(String.format("Not Found the Process:%s\n", packageName));
		}

		return bReturn;
	}

	/**
	 * プレイヤーの起動
	 * 
	 * @param sFullPathName
	 * @param sPackageName
	 * @param sClassName
	 * @return true:正常起動した場合 false:異常起動した場合
	 */
	private boolean startPlayer(String sFullPathName, String sPackageName,
			String sClassName) {

		boolean bReturn = true;

		try {
			/**
			 * 再生コード
			 */
			Intent playerIntent = new Intent();
			playerIntent.setAction(Intent.ACTION_VIEW);
			playerIntent.setData(Uri.parse("file://" + sFullPathName));
			/**
			 * メディアプレーヤーが複数あるので,
			 * mPlayerPackageName,mPlayerClassNameで指定する;
			 */
			playerIntent.setClassName(mPlayerPackageName, mPlayerClassName);
			mCt.startActivity(playerIntent);

		} catch (Exception e) {

			/**
			 * アプリが存在しない場合は,キャッチされる
			 */
			if (e instanceof ActivityNotFoundException) {
				mDlg.setMessage(mCt
						.getString(R.string.not_found_music_app_message));
				bReturn = false;
			}
		}

		return bReturn;
	}

	/**
	 * ダウンロード用ブラウザプロセスが消えるまで待つ,ダウンロードの開始まで
	 * 
	 * @param filePath
	 */
	private void killBrowserFrontProcess(String filePath, long millTime)
			throws Exception {

		// Polls every 250 ms until the file exists. With the one-minute budget, 60000 / 250 = 240,
		// and the timeout fires when the counter passes 240, so after about 241 sleeps. Each pass
		// also ends early with DLAPI_NETWORK_ERR when neither mobile nor Wi-Fi is connected. The
		// browser is stopped once the file appears.
		int iWhileCount = (int) millTime / 250;

		Logging.i("killBrowserFrontProcess:" + filePath);
		File f = new File(filePath);

		// Alternative location for the two galaxy modes from API 16. Its name always uses .dcf,
		// since the ARC extension applies only to sub_mode_arc, which is not a manual mode.
		File f_galaxy = new File(GALAXY_JERRYBEANS_EXTERNAL_PATH
				+ mMusicCode + mCt.getString(R.string.download_file_ver)
				+ DEFAULT_LOCAL_EXTENSION);

		int iTemp = 0;

		while (!f.exists()) {
			if (isManualModeOfMetaUpdate(mMode)
					&& Build.VERSION.SDK_INT >= LEVEL_GALAXY_JERRYBEANS
					&& f_galaxy.exists()) {
				// From here on, the waits, the scan, the metadata update, the player and the
				// deletion on failure all use this path.
				mFileFullPathName = GALAXY_JERRYBEANS_EXTERNAL_PATH
						+ mMusicCode + mCt.getString(R.string.download_file_ver)
						+ DEFAULT_LOCAL_EXTENSION;

				Logging.i("mFileFullPathName is changed. " + mFileFullPathName);
				break;
			}

			try {
				Thread.sleep(250);
			} catch (InterruptedException e) {

				killBrowserProcess();
				Logging.e("InterruptedException happened in doInBackground");
				throw new Exception(
						mCt.getString(R.string.DLAPI_INTERRUPT_EXCEPTION));
			}

			if (iTemp > iWhileCount) {
				Logging.e(millTime
						+ " Timeout happened when waiting for creating file");
				throw new Exception(mCt.getString(R.string.DLAPI_TIMEOUT));
			}

			iTemp++;

			if (!isNetworkPerfect()) {
				Logging.e("carrier and wifi is not connected");
				killBrowserProcess();
				throw new Exception(mCt.getString(R.string.DLAPI_NETWORK_ERR));
			}
			f = new File(filePath);
		}

		killBrowserProcess();
	}

	/**
	 * 手動でのメタ情報の取り扱いが行われるか否か.
	 * 
	 * @param sMode
	 * @return false : 自動での取り扱い, true : 手動での取り扱い
	 */
	private boolean isManualModeOfMetaUpdate(String sMode) {

		// Looks up the mode's flag: only sub_mode_galaxy and sub_mode_galaxyTab2 map to true, and
		// an unknown mode gives null, which throws when unboxed.
		return mMapManualDownload.get(sMode);
	}

	/**
	 * ネットワークのチェック
	 * 
	 * @return true : 正常に接続,false : ネットワークNG
	 */
	private boolean isNetworkPerfect() {

		// True when either mobile or Wi-Fi reports CONNECTED; any other state, CONNECTING
		// included, counts as down.
		ConnectivityManager connectivityManager = (ConnectivityManager) mCt
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// その種類の通信を持たない端末 (Wi-Fi だけのタブレットなど) では NetworkInfo が null で、未接続とみなす
		NetworkInfo infoMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo infoWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State carrierStateMobile = infoMobile == null ? null : infoMobile.getState();
		NetworkInfo.State carrierStateWifi = infoWifi == null ? null : infoWifi.getState();

		if ((carrierStateMobile != NetworkInfo.State.CONNECTED)
				&& (carrierStateWifi != NetworkInfo.State.CONNECTED)) {

			Logging.e("carrier and wifi is not connected");
			return false;
		}

		return true;
	}

	/**
	 * 指定ファイルのダウンロードが完了するのを待つ
	 * 
	 * @param filePath
	 * @throws Exception
	 */
	private void waitingForDownloadComplete(String filePath, long millTime)
			throws Exception {

		// Finishes when the file is writable and at least mFileSizeOfContent bytes long; a missing
		// file has length 0 and is not writable, so the wait goes on. Polls every 100 ms, giving
		// 600000 / 100 = 6000 passes for the ten-minute budget. It fails with DLAPI_NETWORK_ERR on
		// lost connectivity, and unlike killBrowserFrontProcess it does not stop the browser then.
		File f = new File(filePath);
		int iWhileCount = (int) millTime / 100;

		Logging.i("waitingForDownloadComplete:" + filePath + "  timeout:"
				+ millTime);

		int iTemp = 0;
		while ((!(f.canWrite() && f.length() >= mFileSizeOfContent))) {

			Logging.i("now file size is " + f.length());
			Logging.i("mFileSizzeOfCntent is " + mFileSizeOfContent);

			// ARC mode also accepts a length strictly within 20 bytes of the expected size, even
			// if the file is not writable: for 5,000,000 expected, any length from 4,999,981 to
			// 5,000,019 ends the wait.
			if (mCt.getString(R.string.sub_mode_arc).equals(
					mDownloadInfo.getMode())
					&& f.length() > (mFileSizeOfContent - ARC_MARGIN_FILE_SIZE)
					&& f.length() < (mFileSizeOfContent + ARC_MARGIN_FILE_SIZE)) {
				Logging.i("file download is compleated.");
				break;

			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {

				Logging.e("InterruptedException happened in waitingForDownloadComplete");
				throw new Exception(
						mCt.getString(R.string.DLAPI_INTERRUPT_EXCEPTION));
			}

			if (iTemp > iWhileCount) {
				Logging.e(millTime + " Timeout happened when waiting for downloading file");
				throw new Exception(mCt.getString(R.string.DLAPI_TIMEOUT));
			}

			iTemp++;

			if (!isNetworkPerfect()) {

				throw new Exception(mCt.getString(R.string.DLAPI_NETWORK_ERR));
			}
		}
	}

	/**
	 * メディアスキャナーの完了を待つ
	 * 
	 * @param millTime
	 */
	private void waitingForMediascanDone(long millTime) throws Exception {

		// Two phases, each limited to 10000 / 100 = 100 passes of 100 ms. The first waits for
		// MediaScannerService to appear among running services and throws DLAPI_TIMEOUT if it
		// never does. The second waits for it to leave; if it is still running at the end,
		// isMediaScanDone scans the current file and decides between success and DLAPI_TIMEOUT.
		int iWhileCount = (int) millTime / 100;

		int iTemp = 0;

		Logging.i("waitingForMediascanDone timeout:" + millTime);

		/**
		 * メディアスキャナーのチェックを行う。
		 */
		while (!searchRunningShortClass(".MediaScannerService")) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {

				Logging.e("InterruptedException happened in waitingForMediascanStart");
				throw new Exception(
						mCt.getString(R.string.DLAPI_INTERRUPT_EXCEPTION));
			}

			if (iTemp > iWhileCount) {
				Logging.e(millTime
						+ " Timeout happened when waiting for media scan start");
				throw new Exception(mCt.getString(R.string.DLAPI_TIMEOUT));
			}

			iTemp++;
		}

		/**
		 * スキャナーの終了を待つ。
		 */
		iTemp = 0;
		while (true) {

			if (!searchRunningShortClass(".MediaScannerService")) {
				break;
			} else {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {

					Logging.e("InterruptedException happened in waitingForMediascanEnd");
					throw new Exception(
							mCt.getString(R.string.DLAPI_INTERRUPT_EXCEPTION));
				}

				if (iTemp > iWhileCount) {
					Logging.e(millTime
							+ " Timeout happened when waiting for mediascan end");

					if (!isMediaScanDone()) {
						throw new Exception(
								mCt.getString(R.string.DLAPI_TIMEOUT));
					} else {
						Logging.i("scan is finish.");
						break;
					}
				}

				iTemp++;
			}
		}
	}

	/**
	 * 指定したサービスの存在確認
	 * 
	 * @return true...探しているサービスが存在する場合 false...探しているサービスが存在しない場合
	 */
	boolean searchRunningShortClass(String classname) {

		// Compares the short class name of each running service, such as ".MediaScannerService",
		// so a service with that short name counts whatever its package.
		boolean bReturn = false;

		ActivityManager manager = (ActivityManager) mCt
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> procList = manager
				.getRunningServices(Integer.MAX_VALUE);

		int iCount = procList.size();
		for (int i = 0; i < iCount; i++) {

			if (procList.get(i).service.getShortClassName().equals(classname)) {
				bReturn = true;
				Logging.i(String.format("Found the Service's classname:%s\n",
						classname));
				break;
			}
		}

		if (!bReturn) {
			Logging.i(String.format("Not Found the Service's classname:%s\n",
					classname));
		}

		return bReturn;
	}

	/**
	 * 指定したステータスに移行するか.
	 * 
	 * @param status
	 * @param timeOut
	 * @throws Exception
	 */
	private void ThreadWaitForCertainStatus(
			STATUS_DOWNLOAD_BY_OMA status, long timeOut) throws Exception {

		// Polls the shared status every 250 ms. 10000 / 250 gives 40, so a scan result has about
		// ten seconds to arrive before DLAPI_TIMEOUT. onScanCompleted writes the status from
		// another thread.
		int iWhileCount = (int) timeOut / 250;

		Logging.i("start waiting :" + status);

		int iTemp = 0;

		while (mStatusDownloadByOMA != status) {

			try {
				Thread.sleep(250);

			} catch (InterruptedException e) {

				Logging.e("InterruptedException happened in doInBackground");
				throw new Exception(
						mCt.getString(R.string.DLAPI_INTERRUPT_EXCEPTION));
			}

			if (iTemp > iWhileCount) {
				Logging.e(timeOut + " Timeout happened when waiting for " + status);
				throw new Exception(mCt.getString(R.string.DLAPI_TIMEOUT));
			}

			iTemp++;
		}

		Logging.i("End waiting :" + status);
	}

	/**
	 * ダウンロードファイルのメディアスキャン開始
	 * 
	 * @param fileName
	 */
	private void scanDownloadFile(final String fileName) {

		// Starts an asynchronous scan and returns at once. Results arrive in the callbacks below,
		// and callers wait for them through mStatusDownloadByOMA or through mMsc and mContentUri.
		// Each call replaces mMsc with a new connection.
		Logging.i("scanDownloadFile:" + fileName);

		MediaScannerConnectionClient mediaScannerClient = new MediaScannerConnectionClient() {

			@Override
			public void onMediaScannerConnected() {

				if (mMsc == null || !(mMsc.isConnected())) {
					Logging.w("MediaScannerClient is not connected.");
				} else {
					Logging.i("MediaScannerClient is connected.");
					// A null MIME type lets the scanner infer it from the file.
					mMsc.scanFile(fileName, null);
				}
			}

			@Override
			public void onScanCompleted(String path, Uri uri) {

				// Only a non-empty URI counts as success. Either way the connection is closed and
				// mMsc cleared, which also ends the wait in isMediaScanDone.
				if (uri == null || StringUtil.isEmpty(uri.toString())) {
					Logging.w(String.format("The scan is NG"));
				} else {

					mStatusDownloadByOMA = STATUS_DOWNLOAD_BY_OMA.STATUS_MEDIASCAN_SUCCESS;
					mContentUri = uri;
					Logging.i(String.format(
							"The scan is OK [path:%s; uri:%s]\n", path,
							uri.toString()));
				}

				if (mMsc != null) {

					mMsc.disconnect();
					mMsc = null;
				}
			}
		};

		/**
		 * MediaScannerConnectionを作成して接続
		 */
		mMsc = new MediaScannerConnection(mCt.getApplicationContext(),
				mediaScannerClient);
		mMsc.connect();
	}

	/**
	 * DownloadとMediaStoreのデータベーステーブルのMETAを同期させます.
	 * 
	 * @param sPath
	 * @param metaMap
	 * @return update行数
	 */
	public int updateMediaMeta(String sPath, HashMap<String, String> metaMap) {

		// Copies each map entry as a MediaStore column value and updates the external audio rows
		// whose DATA column equals the path, returning the row count. Returns 0 without touching
		// MediaStore for an empty path, a null or empty map, or an API level below 9.
		Logging.i("updateMediaMeta path:" + sPath);

		if (StringUtil.isEmpty(sPath) || metaMap == null || metaMap.isEmpty()) {

			Logging.e("updateMediaMeta's path or meta is empty!");
			return 0;
		}

		if (Build.VERSION.SDK_INT < LEVEL_GINGERBREAD) {
			Logging.e("Build.VERSION.SDK_INT is too low:" + Build.VERSION.SDK_INT);
			return 0;
		}

		int iReturn = 0;

		ContentResolver cr = mCt.getContentResolver();

		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

		ContentValues values = new ContentValues();

		Iterator<Map.Entry<String, String>> it = metaMap.entrySet().iterator();

		while (it.hasNext()) {

			Map.Entry<String, String> entry = it.next();
			values.put(entry.getKey(), entry.getValue());

			Logging.i(sPath + " update meta info:" + entry.getKey() + "="
					+ entry.getValue());
		}

		String where = MediaStore.Audio.Media.DATA + "=?";

		String[] selionArgs = { sPath };

		iReturn = cr.update(uri, values, where, selionArgs);

		Logging.i("the number updated is :" + iReturn);

		return iReturn;
	}

	/**
	 * メタ情報取得
	 * 
	 * @param md
	 * @return
	 */
	private HashMap<String, String> getMetaMap(MusicDetail md) {

		// Keys are MediaStore audio column names, so updateMediaMeta can pass the map straight
		// into ContentValues; the music title fills both the display name and the title.
		HashMap<String, String> metaMap = new HashMap<String, String>();

		metaMap.put("artist", md.getArtistName());
		metaMap.put("_display_name", md.getMusicTitle());
		metaMap.put("title", md.getMusicTitle());
		metaMap.put("album", md.getCdTitle());
		metaMap.put("track", md.getTrackNo());
		return metaMap;
	}

	/**
	 * 今回のファイルが正常にMediaStoreのメタ情報テーブルに登録されたか.
	 * 
	 * @return
	 */
	private boolean isMediaScanDone() {

		// Starts its own scan of mFileFullPathName and polls every 50 ms until the callback clears
		// mMsc, a URI is set, or 10000 ms pass (200 sleeps). Returns false only on interruption or
		// that timeout; a finished scan that found no URI still ends the loop with true.
		scanDownloadFile(mFileFullPathName);

		boolean bReturn = true;

		int iInterval = 50;
		int iTemp = 0;

		while (mMsc != null && iTemp < TIME_OUT_MEDIA_SCAN && mContentUri == null) {

			iTemp += iInterval;

			try {
				Thread.sleep(iInterval);
			} catch (InterruptedException e) {
				Logging.e(e.getMessage());
				bReturn = false;
				break;
			}

			if (iTemp >= TIME_OUT_MEDIA_SCAN) {
				Logging.w("this scan is time out!");
				bReturn = false;
				break;
			}
		}

		return bReturn;
	}
}
