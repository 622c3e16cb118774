/*
 * Prepares a music download request and calls the download-initialisation API to obtain session
 * data. setMusicDownloadParam stores DRM_KBN, MT_TYPE, DC_CD and the one-time password as
 * parameters and remembers the music code. getApiUrl and initforAuDownload both embed
 * getParamStr() as the query string, so they depend on that call having run. initforAuDownload
 * fetches through getHttpStr with currentPage and maps result.items into a DownloadInit when
 * resstatus is 0. It throws for an empty body or a non-zero status.
 */
package jp.co.tortetro.android.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import jp.co.tortetro.android.R;
import jp.co.tortetro.android.app.OriconApplication;
import jp.co.tortetro.android.commonfunction.Logging;
import jp.co.tortetro.android.entity.DownloadInit;
import jp.co.tortetro.android.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicDownloadApiManager extends ApiManager {
	private Context mCt;
	/**
	 * Set only by setMusicDownloadParam, and used as part of the URL path in getApiUrl.
	 */
	private String requestMusicCd;
	private static final String ONETIME_KEY = "ONETIME";
	
	public MusicDownloadApiManager(Context ct) {
		this.mCt = ct;
	}
	
	@Override
	public String getApiUrl() {
	    StringBuilder apiRequestUrl = new StringBuilder();
	    apiRequestUrl.append(this.mCt.getString(R.string.api_root_url));
	    apiRequestUrl.append(this.mCt.getString(R.string.content_download_api));
	    // The path is root + download path + music code + version resource + ".php?" + parameters;
	    // before setMusicDownloadParam the field is null, and StringBuilder appends it as "null".
	    apiRequestUrl.append(requestMusicCd);
	    apiRequestUrl.append(this.mCt.getString(R.string.download_file_ver));
	    apiRequestUrl.append(".php");
	    apiRequestUrl.append("?");
	    apiRequestUrl.append(getParamStr());
	    return apiRequestUrl.toString();
	}

	public void setMusicDownloadParam(String musicCd, String onetimePassword, int drmKbn, String mtType) {
		
		// If either value is empty, every parameter and requestMusicCd stay unset and the method
		// only logs.
		if (StringUtil.isEmpty(musicCd) || StringUtil.isEmpty(onetimePassword)) {
			Logging.e(String.format("param is empty. musicCd is %s , onetimePassword is %s", musicCd, onetimePassword));
			return;
		}
		
		
		// The cast requires an Activity context whose application is an OriconApplication.
		Application actApp = ((Activity)this.mCt).getApplication();
		OriconApplication app = (OriconApplication) actApp;
		
		
		this.setParam("DRM_KBN", Integer.toString(drmKbn));
		this.setParam("MT_TYPE", mtType);
		this.setParam("DC_CD" , musicCd);
		
		this.requestMusicCd = musicCd;
		this.setParam(ONETIME_KEY, onetimePassword);
		
		setCommonParam(app);
	}
	
	
	/**
	 * ダウンロード初期化APIを呼び出し、セッション情報を取得します。
	 */
	public DownloadInit initforAuDownload() throws Exception {
		
		StringBuilder strBuiler = new StringBuilder(this.mCt.getString(R.string.api_root_url));
		
		strBuiler.append(this.mCt.getString(R.string.mos_init_api));
		strBuiler.append("?");
		strBuiler.append(this.getParamStr());
		
		DownloadInit downloadInit = new DownloadInit();
		
		Logging.i(strBuiler.toString());
		// currentPage is passed as the page whose cookies accompany the request.
		String str = getHttpStr(strBuiler.toString(), currentPage);
		
		// Both null, which getHttpStr returns on an I/O failure, and an empty body count as a
		// network error.
		if (StringUtil.isEmpty(str)) {
			Logging.e("getHttpStr is failed.");
			throw new Exception(this.mCt.getString(R.string.DLAPI_NETWORK_ERR));
		}
		
		JSONObject resultJSON = null;
		int resStatus = -1;
		String errorString = null;
		try {
			JSONObject result = new JSONObject(str);
			resultJSON = result.getJSONObject("result");
			// A missing resstatus reads as 0 through getIntegerFromJSON, so it takes the success
			// path and then requires items.
			resStatus = getIntegerFromJSON(resultJSON, "resstatus");
			if (resStatus == 0) {
				// 正常
				JSONObject items = resultJSON.getJSONObject("items");
				// getString makes all four keys required; if any is missing, control ends in the
				// JSONException branch.
				downloadInit.setSessionId(items.getString("SID"));
				downloadInit.setTicketId(items.getString("TID"));
				downloadInit.setMacUrl(items.getString("DL_MAC_URL"));
				downloadInit.setDlStartUrl(items.getString("DL_START_URL"));
			}
		} catch (JSONException e) {
			Logging.e("JSONExeption is occuered.", e);
			// Parse failures return null instead of throwing, so callers must check for null as
			// well as catching exceptions.
			return null;
		}
		
		if (resStatus != 0) {
			errorString = getStringFromJSON(resultJSON, "errors");
			Logging.e("resstates is " + resStatus);
			Logging.e("errorMessage " + errorString);
			throw new IllegalResponseException(Integer.toString(resStatus), errorString);
		}
		
		return downloadInit;
	}
	
	
	
	
	
}
