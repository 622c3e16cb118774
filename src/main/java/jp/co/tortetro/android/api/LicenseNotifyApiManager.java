/*
 * Notifies the server about a license. setLicenseNotifyParam stages a fixed DRM_KBN of 12 with the
 * given MT_TYPE and DC_CD, then runs setCommonParam. notifyLicense sends the request and only logs
 * the outcome.
 */
package jp.co.tortetro.android.api;

import android.app.Activity;
import android.content.Context;

import jp.co.tortetro.android.R;
import jp.co.tortetro.android.app.OriconApplication;
import jp.co.tortetro.android.commonfunction.Logging;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseNotifyApiManager extends ApiManager {
	
	private Context context;
	
	public LicenseNotifyApiManager(Context context){
		this.context = context;
	}
	
	@Override
	protected String getApiUrl(){
		StringBuilder builder = new StringBuilder(context.getString(R.string.api_root_url));
		builder.append(context.getString(R.string.license_notify_api));
		return builder.toString();
	}
	
	public void setLicenseNotifyParam(String dcCode,String mtType){
		// context must be an Activity whose application is an OriconApplication.
		OriconApplication app = (OriconApplication)((Activity)context).getApplication();
		setParam("DRM_KBN", "12");
		setParam("MT_TYPE", mtType);
		setParam("DC_CD", dcCode);
		this.setCommonParam(app);
	}
	
	public void notifyLicense(){
		try{
			// Nothing is returned or thrown for a null response, an error status, bad JSON or
			// IllegalResponseException, so callers cannot tell success from failure.
			String result = getData();
			if(result == null){
				Logging.e("NotifyLicense respone null.");
				return;
			}
			JSONObject jsonObject = new JSONObject(result);
			JSONObject resultJSONObj = jsonObject.getJSONObject("result");
			// Status is compared as an integer here, whereas the other managers compare the string
			// against NORMAL_CODE.
			int resStates = getIntegerFromJSON(resultJSONObj,"resstatus");
			if(resStates!=0){
				String errorMessage = getStringFromJSON(resultJSONObj,"errors");
				Logging.e("Api Response is Error. resStates:" + Integer.toString(resStates));
				Logging.e("error message is " + errorMessage);
				return;
			}
		}catch(JSONException error){
			Logging.e("MusciDetailApi fialed.", error);
		}catch(IllegalResponseException error){
			Logging.e("Illegal resuponse ",error);
		}
	}

}
