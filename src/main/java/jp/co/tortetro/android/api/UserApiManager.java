/*
 * Requests user authentication data, optionally asking the server for a one-time password.
 * setUserAuthParam sets ONETIME to "1" or "0", plus the common parameters, and must run before
 * getUserData. getUserData calls getData and reads result.resstatus. Only a failed fetch throws; a
 * non-"0" status or unparsable JSON returns null, and a success yields a User whose one-time
 * password comes from items.onetime.
 */
package jp.co.tortetro.android.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import jp.co.tortetro.android.R;
import jp.co.tortetro.android.app.OriconApplication;
import jp.co.tortetro.android.commonfunction.Logging;
import jp.co.tortetro.android.entity.User;

import org.json.JSONObject;

public class UserApiManager extends ApiManager {
	private static final String ONETIME_KEY = "ONETIME";
	private Context context;
	
	public UserApiManager(Context context) {
		this.context = context;
	}
	
	@Override
	protected String getApiUrl() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(this.context.getString(R.string.api_root_url));
		strBuilder.append(this.context.getString(R.string.user_api));
		return strBuilder.toString();
	}
	
	/**
	 * ユーザー認証APIを利用するためのパラメータ
	 * @param reqOnetimePass ワンタイムパスワードを要求するか
	 */
	public void setUserAuthParam(boolean reqOnetimePass) {
		if (reqOnetimePass) {
			Logging.i("reqOnetimePass is true. request onetimePassword.");
			setParam(ONETIME_KEY, "1");
		} else {
			Logging.i("reqOnetimePass is false. don't request onetimePassword.");
			setParam(ONETIME_KEY, "0");
		}
		
		// The cast requires an Activity context whose application is an OriconApplication.
		Application app = ((Activity) this.context).getApplication();
		OriconApplication oriconApp = (OriconApplication) app;
		
		setCommonParam(oriconApp);
	}
	
	public User getUserData() throws Exception {
		String str = getData();
		if (str == null) {
			Logging.e("getData is failed.");
			throw new Exception(context.getString(R.string.user_network_err));
		}
		User afterConvertUserData = null;
		JSONObject resultJSON = null;
		try {
			JSONObject first = new JSONObject(str);
			resultJSON = first.getJSONObject("result");
			String resStatus = getStringFromJSON(resultJSON, "resstatus");
			// errors is read only for the log line below.
			String errorMessage = getStringFromJSON(resultJSON, "errors");
			if (!"0".equals(resStatus)) {
				// A rejected request returns null instead of throwing, so callers must check for
				// null.
				return afterConvertUserData;
			}
			// 正常
			Logging.i(String.format("response is OK. resStatus %s, message is %s", resStatus, errorMessage));
			afterConvertUserData = new User();
		} catch (Exception e) {
			//APIのレスポンスが不正
			return afterConvertUserData;
		}
		
		// This second try keeps the User even if items is missing; the password then stays unset,
		// and an absent onetime key stores "".
		try {
			JSONObject items = resultJSON.getJSONObject("items");
			String onetimePassword = getStringFromJSON(items, "onetime");
			
			afterConvertUserData.setOnetimePassword(onetimePassword);
			
		} catch (Exception e) {
			// itemsが取れない場合はワンタイムパスワード無しで返す
		}
		
		return afterConvertUserData;
	}
	
}
