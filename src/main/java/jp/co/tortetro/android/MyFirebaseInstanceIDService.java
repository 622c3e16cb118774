/*
 * Receives Firebase instance-ID token refreshes and forwards the current token to the app server
 * through FirebaseTokenApiManager.
 */
package jp.co.tortetro.android;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import jp.co.tortetro.android.api.FirebaseTokenApiManager;
import jp.co.tortetro.android.api.IllegalResponseException;
import jp.co.tortetro.android.commonfunction.Logging;

/**
 * Firebaseのトークン更新を受け取り、サーバへ送信するサービスクラス
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

	private static final String TAG = "MyFirebaseIIDService";

	private Context mContext;

	/**
	 * ファイヤベースのライブラリの中で自動的に呼ばれるコールバックメソッド
	 */
	@Override
	public void onTokenRefresh() {
		String token = FirebaseInstanceId.getInstance().getToken();
		Logging.i("oricon token refreshed");

		// An IllegalResponseException from the send is caught and ignored, so the callback always
		// returns normally.
		try {
			// サーバへトークンを送信する
			sendRegistrationToServer(token);
		} catch (IllegalResponseException e) {
		}
	}

	private void sendRegistrationToServer(String token)
			throws IllegalResponseException {
		// Uses the application context for the API manager rather than the service itself.
		mContext = getApplicationContext();
		FirebaseTokenApiManager manager = new FirebaseTokenApiManager(mContext);
		manager.sendToken(token);
	}

}
