// 端末の起動の代役: OriconApplication.onCreate が読む前に、端末の ID と機種名を整える。
package standin;

import jp.co.tortetro.android.app.OriconApplication;

/**
 * 端末 (Robolectric) がアプリを起動するときのアプリケーション。{@link Device#boot} のあと本物の onCreate を呼ぶ。
 */
public class DeviceApplication extends OriconApplication {

	@Override
	public void onCreate() {
		Device.boot(this);
		super.onCreate();
	}
}
