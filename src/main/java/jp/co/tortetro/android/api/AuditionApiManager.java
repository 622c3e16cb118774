/*
 * Stages the parameters for an audio audition request and supplies its URL from two string
 * resources. setMusicAuditionParam requires an instance built with an Activity whose application
 * is an OriconApplication. It stages the request values first and ends with setCommonParam, so the
 * hash key covers them.
 */
package jp.co.tortetro.android.api;

import android.app.Activity;
import android.content.Context;
import android.webkit.CookieManager;

import jp.co.tortetro.android.R;
import jp.co.tortetro.android.app.OriconApplication;
import jp.co.tortetro.android.entity.DownloadInfo;
import jp.co.tortetro.android.util.StringUtil;

public class AuditionApiManager extends ApiManager {

	private Context context;
	
	/**
	 * コンストラクタ
	 * @param context
	 */
	public AuditionApiManager(Context context){
		this.context = context;
	}
	
	@Override
	public String getApiUrl(){
		StringBuilder builder = new StringBuilder(context.getString(R.string.api_audio_root_url));
		builder.append(context.getString(R.string.audio_api));
		
		builder.append(QUERY_STR);
		builder.append(getParamStr());
		
		return builder.toString();
	}
	
	/**
	 * パラメータをセット。
	 */
	public void setMusicAuditionParam(String dcCode,String mtType,DownloadInfo info,String trialKbn){
		OriconApplication app = (OriconApplication)((Activity)context).getApplication();
		// An empty mtType, or one that checkNumber rejects, is replaced with CONTENT_TYPE_MUSIC.
		if(StringUtil.isEmpty(mtType) || !StringUtil.checkNumber(mtType)){
			mtType = CONTENT_TYPE_MUSIC;
		}
		
		setParam("DC_CD", dcCode);
		setParam("MT_TYPE", mtType);
		setParam("DRM_KBN", Integer.toString(info.getDrmDivision()));
		// TRIAL_KBN is sent only when non-empty and numeric; otherwise it is left out entirely.
		if(!StringUtil.isEmpty(trialKbn) && StringUtil.checkNumber(trialKbn)){
			setParam("TRIAL_KBN", trialKbn);
		}
		// The cookie string for the application's current page URL is sent as an ordinary query
		// parameter named Cookie.
		CookieManager mgr = CookieManager.getInstance();
		String cookieStr = mgr.getCookie(app.getCurrentPageUrl());
		setParam("Cookie", cookieStr);
		this.setCommonParam(app);
	}
	
	/**
	 * 音楽コンテンツ種別
	 */
	protected final static String CONTENT_TYPE_MUSIC = "1";
}
