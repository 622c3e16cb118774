/*
 * Requests continuous-trial audition info and turns the JSON reply into AuditionInfo objects.
 * setAuditionInfoParam stages DRM_KBN and CTRIAL_KEY, then runs setCommonParam; getAudioInfoList
 * must follow it. getAudioInfoList sends through getData, reads the result object, checks
 * resstatus against NORMAL_CODE and maps each items entry to an AuditionInfo. Failures are
 * reported as NetworkAccessException for a null response and as IllegalResponseException for an
 * error status or malformed JSON.
 */
package jp.co.tortetro.android.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.tortetro.android.R;
import jp.co.tortetro.android.app.OriconApplication;
import jp.co.tortetro.android.commonfunction.Logging;
import jp.co.tortetro.android.entity.AuditionInfo;
import jp.co.tortetro.android.entity.DownloadInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuditionInfoApiManager extends ApiManager {

	private Context mContext;
	
	private static final String DRM_KBN_KEY = "DRM_KBN";
	private static final String CTRIAL_KEY = "CTRIAL_KEY";
	
	public AuditionInfoApiManager(Context context){
		mContext = context;
	}
	
	@Override
	public String getApiUrl(){
		StringBuilder builder = new StringBuilder(mContext.getString(R.string.api_root_url));
		builder.append(mContext.getString(R.string.continuous_trial_info_api));
		return builder.toString();
	}
	
	/**
	 * パラメータをセット。
	 */
	public void setAuditionInfoParam(DownloadInfo info,String ctrialKey){
		// mContext must be an Activity whose application is an OriconApplication.
		OriconApplication app = (OriconApplication)((Activity)mContext).getApplication();

		setParam(DRM_KBN_KEY, String.valueOf(info.getDrmDivision()));
		setParam(CTRIAL_KEY, ctrialKey);

		this.setCommonParam(app);
	}
	
	public List<AuditionInfo> getAudioInfoList() throws NetworkAccessException,IllegalResponseException ,Exception{

		List<AuditionInfo> resultList = new ArrayList<AuditionInfo>();

		try{
			String response = getData();
			// getData returns null when the version code is missing or zero; that case is reported
			// as NetworkAccessException carrying the audio_network_err text for display.
			if(response == null){
				Logging.e("getData is failed.");
				// 電波状態がよくない。
				NetworkAccessException error = new NetworkAccessException("getData() is failed.");
				error.setDisplayMessage(mContext.getString(R.string.audio_network_err));
				throw error;
			}
			JSONObject baseResJson = new JSONObject(response);
			JSONObject resJson = baseResJson.getJSONObject("result");

			// レスポンスステータスチェック
			String resStatus = getStringFromJSON(resJson, "resstatus");
			// Any resstatus other than "0" becomes an IllegalResponseException with the status and
			// the errors text ("" when absent, per optString). It is not caught by the
			// JSONException handler below.
			if(!NORMAL_CODE.equals(resStatus)){
				String message = resJson.optString("errors");
				Logging.e("resStates is " + resStatus);
				Logging.e("errorMessage " + message);
				throw new IllegalResponseException(resStatus,message);
			}
			JSONArray musicDetailArray = resJson.getJSONArray("items");
			// 結果を設定
			for(int i=0,itemCount=musicDetailArray.length();i<itemCount;i++){
				JSONObject musicDetail = musicDetailArray.getJSONObject(i);
				AuditionInfo detail = new AuditionInfo();
				// 音源詳細情報
				detail.setMusicCd(musicDetail.optString("MUSIC_CD"));
				detail.setMtType(musicDetail.optString("MT_TYPE"));
				detail.setMusicDetailCd(musicDetail.optString("MUSIC_DETAIL_CODE"));
				detail.setTitle(musicDetail.optString("TITLE"));
				detail.setArtistName(musicDetail.optString("ARTIST_NAME"));
				// IMG values already starting with the fixed image host prefix are kept, and
				// anything else, such as a relative "/j/1.jpg", gets that prefix prepended. A
				// missing IMG yields "" and so the bare prefix.
				if(musicDetail.optString("IMG").startsWith("http://music.example")){
					detail.setImage(musicDetail.optString("IMG"));
				}else{
					StringBuilder builder = new StringBuilder("http://music.example");
					builder.append(musicDetail.optString("IMG"));
					detail.setImage(builder.toString());
				}
				resultList.add(detail);
			}
		}catch(JSONException error){
				// Unparsable JSON, or a missing result, resstatus or items key, ends here and is
				// rethrown with the audio_response_err display text.
				Logging.e("get Data is failed. Illegal Json style",error);
				IllegalResponseException result = new IllegalResponseException(error.getMessage());
				result.setDispErrorMessage(mContext.getString(R.string.audio_response_err));
				throw result;
		}
		return resultList;
	}

}
