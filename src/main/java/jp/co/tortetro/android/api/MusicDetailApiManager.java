/*
 * Builds the music-detail API request from a disc code, an edition type and download info, then
 * fetches the response and turns each entry under result.items into a MusicDetail.
 * setMusicDetailParam must run first, because it stores DRM_KBN, MT_TYPE, DC_CD and the common
 * parameters through setParam. getMusicDetailWithError and getListMusicDetailWithError then call
 * getData and read the same result envelope, where a resstatus of "0" means success. The single
 * variant expects items as one object and the list variant expects an array; both map fields
 * through getMusicDetialFromJSON. A null body raises NetworkAccessException, a non-zero status
 * raises IllegalResponseException, and malformed JSON raises a plain Exception with the
 * response-error text.
 */
package jp.co.tortetro.android.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.tortetro.android.R;
import jp.co.tortetro.android.app.OriconApplication;
import jp.co.tortetro.android.commonfunction.Logging;
import jp.co.tortetro.android.entity.DownloadInfo;
import jp.co.tortetro.android.entity.MusicDetail;
import jp.co.tortetro.android.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 楽曲詳細情報を取得するクラス
 */
public class MusicDetailApiManager extends ApiManager  {
	/**
	 * Used for string resources and, in setMusicDetailParam, cast to Activity, so it must be an
	 * Activity whose application is an OriconApplication.
	 */
	private Context context;
	
	public MusicDetailApiManager(Context context) {
		this.context = context;
	}
	
	@Override
	protected String getApiUrl() {
		// The URL is the root URL resource followed by the detail API path, with no query string,
		// unlike the download managers, which append getParamStr().
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(this.context.getString(R.string.api_root_url));
		strBuilder.append(this.context.getString(R.string.detail_api));
		return strBuilder.toString();
	}
	
	/**
	 * 楽曲詳細取得APIを利用するパラメータをセットします。
	 *
	 * @param dcCd DC番号
	 * @param mtType MT版別（「1」：RC版、「0」：通常版）
	 * @param downloadInfo ダウンロード形式 <code>DownloadInfo</code> のインスタンス 
	 */
	public void setMusicDetailParam(String dcCd, String mtType, DownloadInfo downloadInfo) {
		// The casts run before the null check, so a non-Activity context fails with
		// ClassCastException even when downloadInfo is null.
		Application app = ((Activity) context).getApplication();
		OriconApplication oriconApp = (OriconApplication) app;
		
		// With null downloadInfo no parameter is set at all, not even the common ones.
		if (downloadInfo == null) {
			Logging.w("donwloadInfo is null.");
			return;			
		}
		
		/* DRM区分
		 * 0： 制限なし（WMV 128kbps）
		 * 1： 端末回数制限（WMV 128kbps）
		 * 2： ストリーミング（WMV m4a mp3 128kbps）
		 * 3： ダウンロード（mp3 128kbps）
		 * 4： ダウンロード（mp3 48kbps）
		 * 9： まとめDL（mp3 128kbps）
		 */
		this.setParam("DRM_KBN", Integer.toString(downloadInfo.getDrmDivision()));
		this.setParam("MT_TYPE", mtType);
		this.setParam("DC_CD", dcCd); // DC番号
		setCommonParam(oriconApp);
	}
	
	public MusicDetail getMusicDetailWithError() throws Exception {
		
		JSONObject resultJSON = null;
		String resStatus  = "";
		String errorMessage = "";
		
		try {
			String data = getData();

			// A null from getData is treated as a network failure; NetworkAccessException is not a
			// JSONException, so it passes through the catch below unchanged.
			if (data == null) {
				Logging.e("getData is failed.");
				throw new NetworkAccessException(this.context.getString(R.string.detail_network_err));
			}

			// 最初のJSONは絶対にResultになる。
			JSONObject jsonObj = new JSONObject(data);
			// getJSONObject throws JSONException when result is missing, and the catch turns that
			// into the generic response error.
			resultJSON = jsonObj.getJSONObject("result");
			resStatus = getStringFromJSON(resultJSON, "resstatus");
			// Only the exact string "0" counts as success; a missing resstatus yields "" from
			// getStringFromJSON and therefore reaches the error branch.
			if ("0".equals(resStatus)) {
				JSONObject itemsJSON = resultJSON.getJSONObject("items");
				// Here items must be a single object; an array raises JSONException.
				return getMusicDetialFromJSON(itemsJSON);
			}
		} catch (JSONException e) {
			// resultJSONにresultが無い or 取得に失敗
			Logging.e("MusciDetailApi fialed.", e);
			throw new Exception(this.context.getString(R.string.detail_response_err));
		} 
		
		// responseは問題ない。けど処理がミスったもの
		if (!"0".equals(resStatus)) {
			errorMessage = getStringFromJSON(resultJSON, "errors");
			Logging.e("resstates is " + resStatus);
			Logging.e("errorMessage " + errorMessage);
			throw new IllegalResponseException(resStatus, errorMessage);
		}
		
		return null;
	}
	
	/**
	 * Uses the same envelope handling as getMusicDetailWithError, but the status check sits inside
	 * the try and items must be a JSON array; an empty array gives an empty list.
	 */
	public List<MusicDetail> getListMusicDetailWithError()
			throws NetworkAccessException, IllegalResponseException, Exception {
		
		String resStatus  = "";
		String errorMessage = "";
		
		try {
			String data = getData();

			if (data == null) {
				Logging.e("getData is failed.");
				throw new NetworkAccessException(this.context.getString(R.string.detail_network_err));
			}

			// 最初のJSONは絶対にResultになる。
			JSONObject jsonObj = new JSONObject(data);
			JSONObject resultJSON = jsonObj.getJSONObject("result");
			resStatus = getStringFromJSON(resultJSON, "resstatus");
			if (!"0".equals(resStatus)) {
				errorMessage = getStringFromJSON(resultJSON, "errors");
				Logging.e("resstates is " + resStatus);
				Logging.e("errorMessage " + errorMessage);
				throw new IllegalResponseException(resStatus, errorMessage);
			}
			JSONArray items = resultJSON.getJSONArray("items");
			List<MusicDetail> returnList = new ArrayList<MusicDetail>();
			// Each element must be an object, otherwise getJSONObject throws and the whole call
			// fails, so one bad entry discards all entries already parsed.
			for (int i=0, size = items.length(); i< size; i++) {
				returnList.add(getMusicDetialFromJSON(items.getJSONObject(i)));
			}
			return returnList;
		} catch (JSONException e) {
			// resultJSONにresultが無い or 取得に失敗
			Logging.e("MusciDetailApi fialed.", e);
			throw new Exception(this.context.getString(R.string.detail_response_err));
		} 
	}
	
	/**
	 * Copies fields one by one; most go through getStringFromJSON, so a missing key becomes "",
	 * but MT_TYPE uses getString and is therefore required.
	 */
	private MusicDetail getMusicDetialFromJSON(JSONObject musicTemp) throws Exception {
		if (musicTemp == null) {
			Logging.e("MusicDetail info is null. That's fatal error!");
			throw new Exception(this.context.getString(R.string.detail_response_err));
		}
		MusicDetail detailInfo = new MusicDetail();
			
		// 楽曲コード
		detailInfo.setMusicCd(getStringFromJSON(musicTemp, "MUSIC_CD"));
		// 楽曲時間
		detailInfo.setMusicTime(getStringFromJSON(musicTemp, "MUSIC_TIME"));
		//楽曲ファイルサイズ
		String musicFileSize = getStringFromJSON(musicTemp, "MUSIC_FILE_SIZE");
		// A missing, empty or non-numeric size becomes 0. For example, "4096" is stored as 4096L,
		// while "" or "abc" gives 0L.
		if (StringUtil.isEmpty(musicFileSize) || !StringUtil.checkNumber(musicFileSize)) {
			detailInfo.setMusicFileSize(0L);
		} else {
			detailInfo.setMusicFileSize(Long.parseLong(musicFileSize));
		}
		
		String musicImg = getStringFromJSON(musicTemp, "IMG");
		
		// An image value that does not contain the general host name is treated as a relative path
		// and prefixed with the general server domain, so a missing IMG ("") becomes the bare
		// domain URL.
		if (musicImg.indexOf(this.context.getString(R.string.host_general)) < 0) {
			musicImg = this.context.getString(R.string.server_general_domain_url) + musicImg;
		}
		
		/* ダウンロード */
		
		// タイトル
		detailInfo.setMusicTitle(getStringFromJSON(musicTemp, "TITLE"));
		// タイトル(カナ)
		detailInfo.setMusicTitleKana(getStringFromJSON(musicTemp, "TITLE_KANA"));
		// ANDROID配信開始日
		detailInfo.setAndroidStartDate(getStringFromJSON(musicTemp, "ANDROID_START_DATE"));
		// ANDROID配信価格
		detailInfo.setAndroidPrice(getStringFromJSON(musicTemp, "ANDROID_PRICE"));
		// アーティストコード
		detailInfo.setArtistCd(getStringFromJSON(musicTemp, "ARTIST_CD"));
		// アーティスト名
		detailInfo.setArtistName(getStringFromJSON(musicTemp, "ARTIST_NAME"));
		// アーティスト名(カナ)
		detailInfo.setArtistNameKana(getStringFromJSON(musicTemp, "ARTIST_NAME_KANA"));
		// TIEUP情報
		detailInfo.setTieupInfo(getStringFromJSON(musicTemp, "TIEUP_INFO"));
		// CDコード
		detailInfo.setCdCd(getStringFromJSON(musicTemp, "CD_CD"));
		// CDタイトル
		detailInfo.setCdTitle(getStringFromJSON(musicTemp, "CD_TITLE"));
		// CDタイトル(カナ)
		detailInfo.setCdTitleKana(getStringFromJSON(musicTemp, "CD_TITLE_KANA"));
		// 著作権表記
		detailInfo.setCopyright(getStringFromJSON(musicTemp, "COPYRIGHT"));
		// 著作権表記番号
		detailInfo.setCopyrightNo(getStringFromJSON(musicTemp, "COPYRIGHT_NO"));
		// 試聴可/不可フラグ
		detailInfo.setAuditionFlg(getStringFromJSON(musicTemp, "AUDITION_FLG"));
		// 画像
		detailInfo.setImg(musicImg);
		// 再ダウンロードキーコード
		detailInfo.setRedlFlg(getStringFromJSON(musicTemp, "REDL_FLG"));
		// 記念ポイント
		detailInfo.setPoint(getStringFromJSON(musicTemp, "POINT"));
		// ニューリリースマーク・フラグ（CD）
		detailInfo.setCdNewReleaseFlg(getStringFromJSON(musicTemp, "NEW_RELEASE_FLG"));
		// CDトラック番号
		detailInfo.setTrackNo(getStringFromJSON(musicTemp, "TRACK_NO"));
		
		/* その他 */
		detailInfo.setContentId(getStringFromJSON(musicTemp, "SB_CONTENT_ID_C"));
		detailInfo.setPlayTimeForMeta(getStringFromJSON(musicTemp, "SB_PLAY_TIME"));
		// getString throws JSONException when MT_TYPE is absent, and both callers turn that into
		// the response error.
		detailInfo.setMtType(musicTemp.getString("MT_TYPE"));
		// optString keeps a missing detail code as "" without throwing.
		detailInfo.setDetailCode(musicTemp.optString("MUSIC_DETAIL_CODE", ""));
		return detailInfo;
		
	}
	
	
	
}
