// 端末の代役: インストール時の権限、電話の ID、機種名を端末が見せるとおりに整える。
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import jp.co.tortetro.android.app.OriconApplication;

import org.robolectric.shadows.ShadowBuild;

/**
 * 機種名は -Dmodel (既定 FREE)、ID は -Ddevice.id / -Dsubscriber.id / -Dsim.serial で変えられる。
 * -Ddebuggable=true でデバッグ版として入れる。
 * 機種名ごとのダウンロード経路は店舗サーバの目録 (standin/catalogue.json の models) が決める。
 */
public final class Device {

	private Device() {
	}

	/** アプリの onCreate より前に呼ぶ */
	public static void boot(Application app) {
		StoreServer.start();
		// 端末の HTTP プロキシ設定: このマシンの外のアドレスは店舗サーバの代役を通る
		Settings.Global.putString(app.getContentResolver(), Settings.Global.HTTP_PROXY, "127.0.0.1:" + StoreServer.PORT);
		MediaEngine.install();
		grantManifestPermissions(app);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(System.getProperty("device.id", "353000000000001"));
		shadowOf(tm).setSubscriberId(System.getProperty("subscriber.id", "440100000000001"));
		shadowOf(tm).setSimSerialNumber(System.getProperty("sim.serial", "8981100000000000001"));
		ShadowBuild.setModel(System.getProperty("model", "FREE"));
		if (Boolean.getBoolean("debuggable")) {
			// デバッグ版として入れる (android:debuggable)
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
					.applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		}
	}

	/** 機種を変える (起動後は OriconApplication が覚えた端末情報も変える) */
	public static void setModel(OriconApplication app, String model) {
		ShadowBuild.setModel(model);
		app.getDeviceInfo().setDeviceModel(model);
	}

	/** インストールがするように、マニフェストの権限をすべて与える */
	static void grantManifestPermissions(Application app) {
		try {
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
					PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions != null) {
				shadowOf(app).grantPermissions(info.requestedPermissions);
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
