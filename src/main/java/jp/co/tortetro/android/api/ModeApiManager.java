/*
 * Fetches the device's download mode. setModeParam sets only common parameters, then
 * getDownloadInfoData sends the request and builds a DownloadInfo from the result's items object.
 * Failures are split three ways: a null response or unparsable JSON throws a plain Exception whose
 * message is a display string resource, and a resstatus other than "0" throws
 * IllegalResponseException.
 */
package jp.co.tortetro.android.api;

import android.app.Activity;
import android.content.Context;

import jp.co.tortetro.android.R;
import jp.co.tortetro.android.app.OriconApplication;
import jp.co.tortetro.android.commonfunction.Logging;
import jp.co.tortetro.android.entity.DownloadInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ModeApiManager extends ApiManager {
	
	private Context context;
	
	public ModeApiManager(Context context){
		this.context = context;
	}
	
	@Override
	protected String getApiUrl(){
		StringBuilder builder = new StringBuilder(context.getString(R.string.api_root_url));
		builder.append(context.getString(R.string.mode_api));
		return builder.toString();
	}
	
	public void setModeParam(){
		OriconApplication app = (OriconApplication)((Activity)context).getApplication();
		setCommonParam(app);
	}
	
	public DownloadInfo getDownloadInfoData() throws Exception {
		DownloadInfo downloadInfo = null;
		String response = getData();
		if(response == null){
			Logging.e("getData is failed.");
			// 電波状態がよくない。
			throw new Exception(context.getString(R.string.mode_network_err));
		}
		String resStatus;
		String message;
		try{
			JSONObject resJson = new JSONObject(response);
			JSONObject resultJson = resJson.getJSONObject("result");
			resStatus = getStringFromJSON(resultJson, "resstatus");
			message = getStringFromJSON(resultJson,"errors");
			// items is read only when the status is "0"; otherwise downloadInfo stays null until
			// the status check below throws.
			if (NORMAL_CODE.equals(resStatus)) {
				Logging.i(String.format("response is OK. resStatus %s, message is %s", resStatus, message));
				JSONObject itemJson = resultJson.getJSONObject("items");
				downloadInfo = new DownloadInfo();
				downloadInfo.setCarrier(getStringFromJSON(itemJson,"CARIER"));
				downloadInfo.setMode(getStringFromJSON(itemJson,"MODE"));
				downloadInfo.setDrmDivision(getIntegerFromJSON(itemJson,"DRM_KBN"));
				downloadInfo.setPlayerPackageName(getStringFromJSON(itemJson,"PLAYER_PAKCEGE_NAME"));
			}
		}catch (JSONException error) {
			Logging.e("JSON parse error.", error);
			// レスポンスをparseできなかった。
			throw new Exception(context.getString(R.string.mode_response_err));
		}	
		// This check sits after the try so IllegalResponseException is thrown outside the JSON
		// handler. resStatus is definitely assigned here because the catch always throws.
		if (!NORMAL_CODE.equals(resStatus)) {
			// APIのレスポンスでエラー
			Logging.e("resstates is " + resStatus);
			Logging.e("errorMessage " + message);
			throw new IllegalResponseException(resStatus,message);
		}
		return downloadInfo;
	}
}
