/*
 * Decides whether to download a version file from the server and compares the installed version
 * code with a server version cached in shared preferences. It then reveals an announcement panel
 * whose tap opens a link. startCheckAppUpdate picks a pair of string resource ids from the map
 * built in the constructor. It then either runs GetAppUpdateInfo, once a day has passed since the
 * last download, or reuses the cached server version. On both paths, isUpdateAppVersion must
 * report an older install and isAppAnnounce must allow a daily showing before dispAnnounce runs.
 * The context must be an Activity whose Application is OriconApplication.
 */
package jp.co.tortetro.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.co.tortetro.android.R;
import jp.co.tortetro.android.api.ApiResult;
import jp.co.tortetro.android.api.NetworkConnecter;
import jp.co.tortetro.android.commonfunction.Logging;
import jp.co.tortetro.android.util.StringUtil;

/**
 * CheckAppUpdate.java<br />
 * 端末のアプリのバージョンチェック・アプリのお知らせ表示
 * <br /><br />
 * <p>
 * インスタンス生成後、startCheckAppUpdate()を呼び出す。
 * </p>
 *
 */
public class CheckAppUpdate {
	/** Preference設定ファイル名 */
	private static final String CHECK_APP_UPDATE = "checkUpdateApp";

	/** Key : 前回取得時間 */
	private static final String KEY_CHECK_UPDATE = "lastCheckUpdate";
	/** Key : アプリバージョン */
	private static final String KEY_SERVER_APP_VERSION = "serverAppVersion";
	/** Key : お知らせ表示日 */
	private static final String KEY_DISP_ANNOUNCE = "lastDispAnnounce";

	/** お知らせ領域 */
	private LinearLayout announceArea;
	/** 外部apkアクセスURL情報 Map */
	private Map<String, int[]> accessUrlMap;
	/** 外部apkアクセスURL情報 */
	private int[] accessUrls;

	/** 改行コード */
	private static final String NEW_LINE_LF = "\n";
	/** 改行コード */
	private static final String NEW_LINE_CR = "\r";

	/** アプリアップデート情報更新呼び出しタスク */
	private GetAppUpdateInfo task;					// アプリアップデート情報

	/** コンテキスト情報 */
	private Context context;

	/**
	 * コンストラクタ
	 * @param context
	 */
	public CheckAppUpdate(Context context) {
		this.context = context;
		// The map must exist before startCheckAppUpdate looks up accessUrls, so it is built here
		// rather than lazily.
		setAccessUrlMap();
	}

	/**
	 * アップデート情報チェック開始
	 */
	public void startCheckAppUpdate() {
		// The host_default entry is the default; when the running package name equals
		// sa_package_name, that entry replaces it. HashMap.get returns null for a key the map
		// lacks.
		accessUrls = accessUrlMap.get(context.getString(R.string.host_default));
		String packageName = context.getPackageName();
		if (context.getString(R.string.sa_package_name).equals(packageName)) {
			accessUrls = accessUrlMap.get(context.getString(R.string.sa_package_name));
		}

		// When isCheckAccess returns true it has already stored the current time, so a second call
		// within 24 hours takes the cached branch.
		if (isCheckAccess()) {
			Logging.i("need access the server.");
			// An AsyncTask cancelled with cancel(true) does not reach onPostExecute, so only the
			// newest download's result is acted on.
			if (task != null) {
				task.cancel(true);task = null;
			}

			task = new GetAppUpdateInfo();
			task.execute();
		} else {
			Logging.i("don't need access the server.");
			// An empty string stands for "no fresh server version": isUpdateAppVersion keeps the
			// cached value unless it is empty or compareVersion(cached, "") returns 1.
			if (!isUpdateAppVersion("")) {
				Logging.i("appVersion is Latest. don't need to disp announce");
				return;
			}

			if (!isAppAnnounce()) return;
			dispAnnounce();
		}
	}

	/**
	 * 前回のAPK更新からの経過時間を求める。<br />
	 * <ul>
	 * <li>保存されている取得時間がなければtrue</li>
	 * <li>前回取得から１日以上たっていれば true</li>
	 * </ul>
	 * @return boolean (経過時間がアクセスしてよい時間なら true)
	 */
	private boolean isCheckAccess() {
		// Mode 0 is Context.MODE_PRIVATE. All three keys of this class live in this one
		// preferences file.
		SharedPreferences checkPrefs = context.getSharedPreferences(CHECK_APP_UPDATE, 0);
		SimpleDateFormat updateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Calendar cal = Calendar.getInstance();

		String lastGetUpdateAnnounce = null;
		if (checkPrefs != null) lastGetUpdateAnnounce = checkPrefs.getString(KEY_CHECK_UPDATE, "");
		Logging.i("lastGetUpdateAnnounce:" + lastGetUpdateAnnounce);

		// On first use the current time is stored and true returned, so the very first launch
		// always downloads.
		if (StringUtil.isEmpty(lastGetUpdateAnnounce)) {
			Editor editor = checkPrefs.edit();
			editor.putString(KEY_CHECK_UPDATE, updateFormat.format(cal.getTime()));
			editor.commit();
			return true;
		}

		Date checkDate = null;
		try {
			checkDate = updateFormat.parse(lastGetUpdateAnnounce);
		} catch (ParseException e) {
			Logging.e("lastGetUpdateAnnounce can't parse." , e);
		}
		// cal now holds now minus one day; a stored time strictly before it means more than 24
		// hours passed. Example: stored 25 hours ago gives true, stored 23 hours ago gives false.
		cal.add(Calendar.DATE, -1);
		Logging.i("checkDate: " + updateFormat.format(cal.getTime()));

		if (checkDate.before(cal.getTime())) {
			// 取得時刻として現在時刻を保存
			Editor editor = checkPrefs.edit();
			// A fresh Calendar is needed because cal was moved back a day.
			editor.putString(KEY_CHECK_UPDATE, updateFormat.format(Calendar.getInstance().getTime()));
			editor.commit();
			return true;
		}

		return false;
	}

	/**
	 * アプリのバージョンチェック
	 * @param serverVersion アクセスした結果のバージョン情報(取得できなかった場合は未指定)
	 * @return boolean (インストールされているアプリのバージョンが、サーバ上のバージョンより古い場合 true)
	 */
	private boolean isUpdateAppVersion(String serverVersion) {
		// Chooses the server version to compare and caches it. The cached value wins, unless it is
		// empty or compareVersion(cached, given) returns 1, the case the log calls old. Then the
		// given value is used instead.
		SharedPreferences checkPrefs = context.getSharedPreferences(CHECK_APP_UPDATE, 0);
		String localServerAppVersion = null;
		if (checkPrefs != null) {
			localServerAppVersion = checkPrefs.getString(KEY_SERVER_APP_VERSION, "");
		}

		Logging.i("localServerAppVersion " + localServerAppVersion);

		if (StringUtil.isEmpty(localServerAppVersion)) {
			Logging.i("localServerAppVersion is empty. replace to serverVersion.");
		} else if (StringUtil.compareVersion(localServerAppVersion, serverVersion) == 1) {
			Logging.i("localServerAppVersion is old. replace to serverVersion.");
		} else {
			serverVersion = localServerAppVersion;
		}

		// The installed version code is turned into a string so it goes through the same
		// compareVersion and pattern rules as server values.
		String installedVersion = Integer.toString(((OriconApplication)((Activity)context).getApplication()).getAppVersionCode());
		Logging.i("localServerAppVersion " + serverVersion);
		Logging.i("installedVersion " + installedVersion);

		// バージョン形式チェック
		if (!StringUtil.checkVersionPattern(serverVersion)) {
			Logging.e("serverVersion's pattern is illegal. can't compare!");
			return false;
		}

		// Writing the chosen value back lets later calls without a download, from
		// startCheckAppUpdate, still compare against it.
		Editor editor = checkPrefs.edit();
		editor.putString(KEY_SERVER_APP_VERSION, serverVersion);
		editor.commit();

		Logging.i(String.format("compareVersion installedVersion and localServerAppVersion. %d %s and %s", StringUtil.compareVersion(installedVersion, serverVersion), installedVersion, serverVersion));
		// True only when compareVersion(installed, server) returns 1, the result the log reads as
		// the install being older.
		if (StringUtil.compareVersion(installedVersion, serverVersion) == 1) {
			Logging.i("installedVersion is old.");
			return true;
		}

		return false;
	}

	/**
	 * アプリのお知らせ表示チェック<br />
	 * 以下の場合表示する<br />
	 * <ul>
	 * <li>表示日が設定されていなければ</li>
	 * <li>表示日から１日以上経っていれば</li>
	 * </ul>
	 * @return boolean (表示してよい場合 true)
	 */
	public boolean isAppAnnounce() {
		// Same 24-hour rule as isCheckAccess, but on KEY_DISP_ANNOUNCE. Returning true also
		// records now, so the panel shows at most once per 24 hours. Both callers ask only after
		// isUpdateAppVersion returned true, so the time moves on only while an update is pending.
		SharedPreferences checkPrefs = context.getSharedPreferences(CHECK_APP_UPDATE, 0);
		String localLastDispDate = null;
		if (checkPrefs != null) {
			localLastDispDate = checkPrefs.getString(KEY_DISP_ANNOUNCE, "");
		}

		SimpleDateFormat updateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		Editor editor = checkPrefs.edit();
		if (StringUtil.isEmpty(localLastDispDate)) {
			Logging.i("lastDispDate is empty.");
			editor.putString(KEY_DISP_ANNOUNCE, updateFormat.format(cal.getTime()));
			editor.commit();
			return true;
		}

		Logging.i("lastDispDateStr is " + localLastDispDate);

		cal.add(Calendar.DATE, -1);

		Date lastDispDate = null;
		try {
			lastDispDate = updateFormat.parse(localLastDispDate);
		} catch (ParseException e) {
			Logging.e("lastDispDateStr can't parse." , e);
		}

		// compareTo below zero is the same "strictly before now minus one day" test used in
		// isCheckAccess.
		if (lastDispDate.compareTo(cal.getTime()) < 0 ) {
			Logging.i("lastDispDate is later 24 hour. disp announce.");

			// 24時間以上経過しているので、最終表示時刻を更新。
			editor.putString(KEY_DISP_ANNOUNCE, updateFormat.format(Calendar.getInstance().getTime()));
			editor.commit();

			return true;
		}

		Logging.i("lastDispDate is within 24 hour. don't need to disp announce");

		return false;
	}

	private void dispAnnounce() {
		// The panel is looked up in the Activity's current layout on each call, so that layout
		// must contain R.id.announce with a close_button child.
		announceArea = (LinearLayout)((Activity)context).findViewById(R.id.announce);
		announceArea.setOnClickListener(announceClickListener);
		Button closeButton = (Button)announceArea.findViewById(R.id.close_button);
		closeButton.setOnClickListener(closeButtonClickListener);

		announceArea.setVisibility(View.VISIBLE);

		Logging.i("changed announceArea's visivlity : VISIBLE");
	}

	/**
	 * accessUrls[1] is the second id of the pair chosen in startCheckAppUpdate. Its string is
	 * parsed as a URI and opened with ACTION_VIEW.
	 */
	private OnClickListener announceClickListener = new OnClickListener() {
		public void onClick(View v) {
			// アップデート先のURLを表示
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(v.getContext().getString(accessUrls[1])));
			v.getContext().startActivity(intent);

		}
	};

	/**
	 * GONE also removes the panel's space from the layout. It can reappear on a later start only
	 * after isAppAnnounce's 24 hours pass.
	 */
	private OnClickListener closeButtonClickListener = new OnClickListener() {
		public void onClick(View v) {
			// 閉じるボタンを押されたので、お知らせを非表示にします。
			announceArea.setVisibility(View.GONE);
		}
	};

	/**
	 * Each key is a resolved string, a host name or the package name, and each value is a pair of
	 * string ids. [0] is the version file path the task downloads, [1] is the link opened on tap.
	 * A key equal to an earlier one replaces that entry.
	 */
	private void setAccessUrlMap() {
		accessUrlMap = new HashMap<String, int[]>();
		accessUrlMap.put(context.getString(R.string.host_general)  , new int[]{R.string.music_version_file_path, R.string.oricon_style_market});
		accessUrlMap.put(context.getString(R.string.host_western)  , new int[]{R.string.world_version_file_path, R.string.oricon_me_search_market});
		accessUrlMap.put(context.getString(R.string.host_club)  , new int[]{R.string.club_version_file_path, R.string.oricon_me_search_market});
		accessUrlMap.put(context.getString(R.string.host_indies)   , new int[]{R.string.indies_version_file_path, R.string.oricon_me_search_market});
		accessUrlMap.put(context.getString(R.string.host_animation), new int[]{R.string.anime_version_file_path, R.string.oricon_me_search_market});
		accessUrlMap.put(context.getString(R.string.host_call)     , new int[]{R.string.call_version_file_path, R.string.oricon_call_market});
		accessUrlMap.put(context.getString(R.string.sa_package_name) , new int[]{R.string.sa_version_file_path, R.string.sa_lead_path});
	}

	/**
	 * アプリアップデート情報取得クラス<br />
	 * バックグランドにてサーバよりアプリのバージョン情報取得を行う。
	 *
	 */
	private class GetAppUpdateInfo extends AsyncTask<Void, Void, ApiResult> {

		/**
		 * Filled by doInBackground and read by onPostExecute only on success; element 0 is the
		 * server version.
		 */
		private String[] appUpdateInfoContent;

		@Override
		protected ApiResult doInBackground(Void... params) {
			Logging.i(" " + accessUrls[0]);

			// URL = server_default + app_common + the version file path from accessUrls[0], joined
			// with no separator added.
			String updateAnnounceFilePath = new StringBuilder(context.getString(R.string.server_default)).append(context.getString(R.string.app_common)).append(context.getString(accessUrls[0])).toString();
			Logging.i("updateAnnounce FilePath " + updateAnnounceFilePath);

			String appUpdateInfo = NetworkConnecter.getHttpStr(updateAnnounceFilePath, context.getString(R.string.server_default));

			// null means the server could not be reached and "" means an empty file. Each gets its
			// own ApiResult, but onPostExecute acts only on success.
			if (appUpdateInfo == null) {
				Logging.w("can't get versionInfo from server. Maybe, can't rearch the server.");
				return ApiResult.API_NETWORK_ERROR;
			}

			if (appUpdateInfo.equals("")) {
				Logging.w("versionInfo is empty. please check file of versionInfo on server.");
				return ApiResult.API_EMPTY_RESPONSE;
			}

			Logging.i("appUpdateInfo is " + appUpdateInfo);

			// CRLF is preferred, then LF, then CR, so a CRLF file leaves no stray CR on the
			// version line. Example: "5\r\nmsg" splits into "5" and "msg".
			String delimiter = "\r\n";
			// サーバ上のコードより区切り文字を取得（windows:CR+LF、LF、CR）
			if (appUpdateInfo.indexOf(delimiter) == -1) {
				delimiter = NEW_LINE_LF;
				if (appUpdateInfo.indexOf(delimiter) == -1) {
					delimiter = NEW_LINE_CR;
				}
			}

			appUpdateInfoContent = appUpdateInfo.split(delimiter);
			// Exactly two lines are required. String.split drops trailing empty strings, so
			// "5\nmsg\n" still gives two, while "5\n\nmsg" gives three and is rejected.
			if (appUpdateInfoContent.length != 2) {
				Logging.w("versionInfo is illegal contents. please check file of versionInfo on server.");
				return ApiResult.API_ILLEGAL_RESPONSE;
			}

			Logging.i("appUpdateInfoContent[0] " + appUpdateInfoContent[0]);
			Logging.i("appUpdateInfoContent[1] " + appUpdateInfoContent[1]);

			return ApiResult.API_CONNECT_SUCCESS;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(ApiResult result) {
			// onPostExecute runs on the UI thread, which is why dispAnnounce can touch views here.
			switch (result) {
			case API_CONNECT_SUCCESS:
				String serverAppVersion = appUpdateInfoContent[0];

				if (isUpdateAppVersion(serverAppVersion)) {
					Logging.i("appVersion is older. Maybe need to disp AppVersionAnnounce.");
					if (isAppAnnounce()) {
						dispAnnounce();
					} else {
						Logging.i("lastDisp is within 24 hour. don't disp AppVersionAnnounce.");
					}
				} else {
					Logging.i("appVersion is latest. don't disp AppVersionAnnounce.");
				}

				break;

			default:
				break;
			}

			// The context reference is dropped once the result is handled, whatever the result.
			context = null;
		}
	}
}
