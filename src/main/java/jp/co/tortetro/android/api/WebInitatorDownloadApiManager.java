/*
 * Builds the URL for the web-initiator download API. Its query string holds the music code, DRM
 * division and edition type set through setCustomParam, plus the common parameters. getApiUrl
 * reads getParamStr() at call time, so setCustomParam must run first.
 */
package jp.co.tortetro.android.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import jp.co.tortetro.android.R;
import jp.co.tortetro.android.app.OriconApplication;
import jp.co.tortetro.android.commonfunction.Logging;
import jp.co.tortetro.android.util.StringUtil;

public class WebInitatorDownloadApiManager extends ApiManager {
	private Context context;
	
	public WebInitatorDownloadApiManager(Context context) {
		this.context = context;
	}
	
	@Override
	public String getApiUrl() {
		StringBuilder strBuiler = new StringBuilder(context.getString(R.string.api_root_url));
		strBuiler.append(context.getString(R.string.webinitiator_dl_api));
		strBuiler.append("?");
		strBuiler.append(getParamStr());
		return strBuiler.toString();
	}
	
	public void setCustomParam(String musicCd, int drmKbn, String mtType) {
		// If the music code or edition type is empty, every parameter stays unset and the method
		// only logs.
		if (StringUtil.isEmpty(musicCd) || StringUtil.isEmpty(mtType)) {
			Logging.e(String.format("param is empty. "));
			return;
		}
		// The cast requires an Activity context whose application is an OriconApplication.
		Application actApp = ((Activity)this.context).getApplication();
		OriconApplication app = (OriconApplication) actApp;
		
		this.setParam("DRM_KBN", Integer.toString(drmKbn));
		this.setParam("MT_TYPE", mtType);
		this.setParam("DC_CD" , musicCd);
		
		setCommonParam(app);
	}
	
	
}
