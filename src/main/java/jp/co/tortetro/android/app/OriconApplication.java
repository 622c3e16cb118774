/*
 * Runs once at process start. It turns on debug logging when the package is debuggable, caches the
 * version name and code from PackageManager, and deletes cached image files. It also fills a
 * DeviceInfo from TelephonyManager and Build. Other classes read these through getters;
 * CheckAppUpdate casts its Activity's application to this class for the version code. DeviceInfo
 * is dropped on low memory and rebuilt lazily by getDeviceInfo. debuggable is static so
 * isDebugable works without an instance.
 */
package jp.co.tortetro.android.app;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import jp.co.tortetro.android.commonfunction.Logging;
import jp.co.tortetro.android.entity.DeviceInfo;
import jp.co.tortetro.android.util.FileUtil;

/**
 * OriconApplication.java<br />
 *  アプリケーションの起動時の処理を記述。
 * <br><br>
 * <p>
 * OriconApplicationの役割としては、アプリが起動されたときに一度だけ動作して以下の情報をアプリ内で共有する。
 * 
 * <ul>
 * <li>ログを出力する、出力しないの設定</li>
 * <li>端末のアプリのバージョン情報</li>
 * <li>端末の情報</li>
 * 
 * </ul>
 * 
 * 
 * </p>
 * 
 * @see {@link jp.co.tortetro.android.commonfunction.Logging#setDebugMode(boolean)}
 *
 */
public class OriconApplication extends Application {
	
	/** 自端末情報 */
	private DeviceInfo deviceInfo;

	/** アプリケーションのバージョン名 */
	private String appVersionName;
	/** アプリケーションのバージョンコード */
	private int appVersionCode;
	/** デバッグモードフラグ */
	private static boolean debuggable = false;
	
	/** カレントページURL */
	private String currentPageUrl;

	/** 
	 * アプリ起動時の初期化処理。
	 * デバッグモード・パッケージ情報・端末情報の設定と、キャッシュの削除を行う。
	 */
	public void onCreate() {
		super.onCreate();
		// A later onLowMemory nulls it; getDeviceInfo then sets it again.
		if (deviceInfo == null) {
			deviceInfo = new DeviceInfo();
		}
		// デバッグモードの判断
		checkAppInfo();
		// パッケージ内の情報設定
		checkPackageInfo();

		// キャッシュの削除
		int delCount = FileUtil.deleteCacheImageFile(getApplicationContext());
		Logging.i("delCount : " + delCount);

		// 自端末の情報設定
		if (deviceInfo.isEmpty()) {
			setDeviceInfo();
		}

	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Released here; getDeviceInfo sets it again on its next call.
		deviceInfo = null;
	}
	
	/**
	 * デバッグモードフラグの設定
	 */
	protected void checkAppInfo() {
		
		PackageManager pm = this.getApplicationContext().getPackageManager();
		ApplicationInfo appInfo = null;
		
		try {
			// Flag 0 asks for no extra data. If the lookup fails, debuggable stays false and
			// Logging is left as it was.
			appInfo = pm.getApplicationInfo(this.getApplicationContext().getPackageName(), 0);
			
		} catch (PackageManager.NameNotFoundException e) {
			Logging.e("access error", e);
			// 取得エラーの場合は何も設定しない
			return;
		}
		
		// flags carries many bits; masking keeps only FLAG_DEBUGGABLE. Debug mode is only ever
		// switched on here, never off.
		if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE) {
			debuggable = true;
			Logging.setDebugMode(debuggable);
			Logging.w("started debug mode.");
		}
	}
	
	/**
	 * パッケージの情報を設定
	 */
	protected void checkPackageInfo() {

		PackageManager pm = this.getApplicationContext().getPackageManager();
		PackageInfo packageInfo = null;
		
		try {
			// If the lookup fails, appVersionName stays null and appVersionCode stays 0.
			packageInfo = pm.getPackageInfo(this.getApplicationContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Logging.e("access error", e);
			// 取得エラーの場合は何も設定しない
			return;
		}
		
		appVersionName = packageInfo.versionName;
		// This integer is what CheckAppUpdate compares with the server version.
		appVersionCode = packageInfo.versionCode;
	}
	
	/**
	 * 端末の情報を設定する
	 */
	private void setDeviceInfo() {
		// TelephonyManager may return null for these identifiers, for example with no SIM present.
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		
		deviceInfo.setDeviceId(tm.getDeviceId());
		deviceInfo.setSubscribeId(tm.getSubscriberId());
		deviceInfo.setSimId(tm.getSimSerialNumber());
		deviceInfo.setDeviceModel(Build.MODEL);
		deviceInfo.setDeviceOsVersion(Build.VERSION.RELEASE);
		deviceInfo.setDeviceApiLevel(Build.VERSION.SDK_INT);
	}
	
	
	/**
	 * デバグモードかどうかを確認する。
	 * @return boolean
	 */
	public static boolean isDebugable() {
		return debuggable;
	}

	/**
	 * @return the appVersionName
	 */
	public String getAppVersionName() {
		return appVersionName;
	}

	/**
	 * @return the appVersionCode
	 */
	public int getAppVersionCode() {
		return appVersionCode;
	}

	/**
	 * @return the deviceInfo
	 */
	public DeviceInfo getDeviceInfo() {
		// Rebuilds the device data after onLowMemory cleared it, so callers get an object rather
		// than null.
		if (deviceInfo == null) {
			deviceInfo = new DeviceInfo();
			setDeviceInfo();
		}
		return deviceInfo;
	}

	/**
	 * 現在のページURLを取得する
	 * @return カレントページURL
	 */
	public String getCurrentPageUrl() {
		return currentPageUrl;
	}

	/**
	 * 現在のページURLを設定する
	 * @param currentPageUrl カレントページURL
	 */
	public void setCurrentPageUrl(String currentPageUrl) {
		this.currentPageUrl = currentPageUrl;
	}

}
