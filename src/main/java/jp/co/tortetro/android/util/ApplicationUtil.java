/*
 * Checks whether a package is installed by scanning the activities that PackageManager lists for
 * the launcher. existsLismo builds on that check and also reads the package's versionCode.
 */
package jp.co.tortetro.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;

import java.util.List;

import jp.co.tortetro.android.commonfunction.Logging;

/**
 * Androidアプリケーションに関するユーティリティ
 *
 */
public class ApplicationUtil {
	
	// LISMOアプリケーションのID
	private static final String LISMO_ID = "com.kddi.android.imp";

	/**
	 * 指定したアプリケーションのインストール有無を確認する.
	 * @param packageName アプリケーションのID
	 * @return インストール済：true、未インストール：false
	 */
	public static boolean isInstalledApp(Context context, String packageName){
		PackageManager pckManager = context.getPackageManager();
		// 全部のアプリケーション（ランチャーに出ているもの）を検索
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Only packages with a launcher activity appear here, so an installed package that has
		// none is reported as not installed.
		List<ResolveInfo> apps = pckManager.queryIntentActivities(intent, 0);
	
		boolean isExist = false;
		
		// インストールされているアプリの中に指定されたアプリがあるかループで調べる
		for (ResolveInfo appInfo : apps) {
			// パッケージ名を比較
			if (appInfo.activityInfo.packageName.equals(
					packageName)) {
				isExist = true;
				break;
			}
		}

		return isExist;
	}
	
	/**
	 * LISMOアプリがインストールされているかを確認する.
	 * @return true：インストール済、false：未インストール
	 */
	public static boolean existsLismo(Context context){
		
		// The launcher scan runs first, so getPackageInfo below is only reached for a package that
		// the scan found.
		if (!ApplicationUtil.isInstalledApp(context, LISMO_ID)) {
			return false;
		}
		
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(LISMO_ID, PackageManager.GET_META_DATA);
			int version_num = packageInfo.versionCode;
			// A versionCode of exactly 1 still counts as not installed: versionCode 1 returns
			// false and 2 returns true.
			if (1 < version_num) {
				// LISMOのバージョンが1より大きければ、インストール済とする
				Logging.i("Lismo app is installed.");
				return true;
			}
		} catch (NameNotFoundException e) {
			// パッケージが取得できない場合
			Logging.e("Lismo app isn't installed.", e);
		}
		return false;
	}
}
