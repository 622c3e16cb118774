/*
 * Static string helpers for the app: regex checks for version strings, signed integers and bare
 * extensions, numeric comparison of dotted versions, rewriting a URL so the common parameters from
 * ApiManager lead its query, a full pull-parse of XML bytes to test well-formedness, and joining
 * the server_default resource with a path resource. The class holds no state. compareVersion
 * builds on checkVersionPattern, and the string checks go through isEmpty first, so null and ""
 * are rejected before any regex runs.
 */
package jp.co.tortetro.android.util;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import jp.co.tortetro.android.R;
import jp.co.tortetro.android.api.ApiManager;
import jp.co.tortetro.android.app.OriconApplication;
import jp.co.tortetro.android.commonfunction.Logging;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StringUtil {

	// VERSION CHECK用定数群
	private static final String VERSION_REG = "^\\d+(\\.\\d+){2}(\\.[1-6])?";
	private static final String VERSION_CODE_REG = "^\\d+$";
	/**
	 * Return codes of compareVersion; UPPER_VESION means version2 is the higher one.
	 */
	public static final int NOT_DETERMIND = -10;
	public static final int UNDER_VERSION = -1;
	public static final int EQUAL_VERSION = 0;
	public static final int UPPER_VESION = 1;

	//正規表現
	private static final String NUMERIC_REG = "^[-]?\\d+$";
	//拡張子判定用正規表現
	private static final String EXTENTION_REG = "\\.[a-z]+";


	//URL用定数群
	private static final String QUERY_START_STRING = "?";

	/**
	 * These go to String.split, which takes a regex; "&" and "=" have no special meaning there,
	 * while "?" needs the escaped QUERY_START_REG.
	 */
	private static final String QUERY_ADD_STRING = "&";
	private static final String QUERY_BRIDGE_STRING = "=";

	//正規表現用文字群
	private static final String QUERY_START_REG= "\\?";

	/**
	 * Only null and "" count as empty; " " does not.
	 */
	public static boolean isEmpty(String str) {
		if(str == null || str.length() <= 0 ) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 *
	 * バージョン文字列が正しいか判定する
	 * @param version
	 * @return
	 */
	public static boolean checkVersionPattern(String version) {
		if(isEmpty(version)) {
			Logging.w("version is empty.");
			return false;
		}

		Logging.i( "version is " + version
					+ ", check reg is " + (version.matches(VERSION_REG) || version.matches(VERSION_CODE_REG)));
		// Both patterns start with ^ and matches() needs the whole string to fit, so "1.2.3a"
		// gives false.
		return (version.matches(VERSION_REG) || version.matches(VERSION_CODE_REG) ? true: false);
	}

	/**
	 * バージョンを比較する｡
	 *
	 * @param version1
	 * @param version2
	 * @return 1:version2の方が高い,0:同じバージョン,-1:version1の方が高い,-10:判定不可
	 */
	public static int compareVersion(String version1, String version2) {

		// If either string fails the pattern, the result is NOT_DETERMIND and nothing is parsed,
		// so parseInt below only ever sees digit runs.
		if(checkVersionPattern(version1) && checkVersionPattern(version2)) {
			int ret = EQUAL_VERSION;
			// The numbers between the dots are compared from the left until one differs, a missing
			// number counting as 0, e.g. "1.2.3" against "1.2.4" gives UPPER_VESION and "1.2.10"
			// against "1.3.0" gives UPPER_VESION too.
			String[] splitStr1 = version1.split("\\.");
			String[] splitStr2 = version2.split("\\.");
			Logging.i("splitStr 1: " + version1 + " 2: " + version2);
			// The loop condition stops at the first differing part, so later parts are never read.
			for (int i = 0; ret == EQUAL_VERSION && i < Math.max(splitStr1.length, splitStr2.length); i++) {
				int version1num = i < splitStr1.length ? Integer.parseInt(splitStr1[i]) : 0;
				int version2num = i < splitStr2.length ? Integer.parseInt(splitStr2[i]) : 0;

				if( version1num < version2num ) {
					//二番目の方がバージョンが高い
					ret = UPPER_VESION;
				} else if(version1num > version2num) {
					//一番目の方がバージョンが高い
					ret = UNDER_VERSION;
				} else {
					//version1とversion2は同じバージョン
					ret = EQUAL_VERSION;
				}
			}
			return ret;
		} else {
			Logging.w("version1 or version2 is illeguler pattern.");
			Logging.w("version1 " +version1 + ", version2 " + version2);
			return NOT_DETERMIND;
		}
	}


	/**
	 * 数字が正しいか判定する
	 * @param numberStr
	 * @return true: 入力値が数字の場合 false: 空文字または数字以外(記号を含む)
	 */
	public static boolean checkNumber(String numberStr) {
		if(isEmpty(numberStr)) {
			Logging.i( "request numberStr is empty. return false.");
			return false;
		}

		Logging.i(String.format("check request string:%s", numberStr));
		// One leading minus is allowed: "-12" is true; "+12", "1.5" and "-" are false.
		return numberStr.matches(NUMERIC_REG);
	}

	/**
	 * urlに引数で与えられた共通Keyを追加する
	 * @param app
	 * @param url
	 * @return 共通Keyを追加して生成した文字列
	 */
	public static String getUrlAddKeyStr(OriconApplication app, String url) {
		// Callers get null here, not the input, and also for a URL with more than one "?".
		if(isEmpty(url)) {
			Logging.w("input url is empty. return null");
			return null;
		}

		// A new manager is filled from app on each call; getParamStr and isCommonParam are only
		// used after setCommonParam.
		ApiManager manager = new ApiManager();
		manager.setCommonParam(app);
		String keyStr = "";

		if(url.indexOf(StringUtil.QUERY_START_STRING) < 0) {
			//? を含まない場合
			//リクエストに?がない場合は?、かつkeyを含めた物を返す
			//queryなしのurlなので、最初から共通Keyを付加しても問題ないのでそのまま返す
			Logging.i( "This url have no query. set key at url.");
			keyStr = url + StringUtil.QUERY_START_STRING + manager.getParamStr();
			Logging.i(String.format("keyStr is %s", keyStr));
			return keyStr;
		}
		String[] splitStr = url.split(QUERY_START_REG);
		if(splitStr.length < 2) {
			//queryなしのurlなので、最初から共通Keyを付加しても問題ないのでそのまま返す
			Logging.i( "This url have no query. set key at url.");
			keyStr = splitStr[0] + StringUtil.QUERY_START_STRING + manager.getParamStr();
			Logging.i(String.format("keyStr is %s", keyStr));
			return keyStr;
		} else if(splitStr.length > 2) {
			//queryが不正であり、?が二個以上存在
			Logging.e( "This url have illegal queries. return null");
			return null;
		}

		@SuppressWarnings("null")
		String queryStr = splitStr[1];
		String[] queries = queryStr.split(QUERY_ADD_STRING);
		StringBuilder sb = new StringBuilder();
		for(String query : queries) {
			if(!(query.indexOf(QUERY_BRIDGE_STRING) < 0)) {
				// For "a=b=c" the key is "a", and the whole original part is kept.
				String[] keyValueStr = query.split(QUERY_BRIDGE_STRING);
				if(!manager.isCommonParam(keyValueStr[0])) {
					sb.append(QUERY_ADD_STRING);
					sb.append(query);
				}
			}
		}
		keyStr = splitStr[0] + StringUtil.QUERY_START_STRING + manager.getParamStr() + sb.toString();
		Logging.i(String.format("keyStr is %s", keyStr));
		return keyStr;
	}

	/**
	 * xmlが正しいフォーマットかチェックする｡
	 *
	 * @param xmlByte XMLデータ
	 * @return 正しい場合はtrue
	 */
	public static boolean checkXmlFormat(byte[] xmlByte) {

		XmlPullParser parser = Xml.newPullParser();

		try {
			// The bytes are always decoded as UTF-8, whatever encoding an XML declaration names.
			parser.setInput(new StringReader(new String(xmlByte, "UTF-8")));
			int eventType = parser.getEventType();

			// The switch only logs; the result depends solely on reaching END_DOCUMENT without an
			// exception.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch(eventType) {
				case XmlPullParser.START_DOCUMENT:
					Logging.i( "start Document of XML.");
					break;
				case XmlPullParser.START_TAG:
					// The attribute is looked up under the tag's own name, so the log usually
					// shows null.
					String startName = parser.getName();
					Logging.i( "start Tag: Name is " + startName
							+ ", Value is " + parser.getAttributeValue(null, startName));
					break;
				case XmlPullParser.END_TAG:
					Logging.i( "end Tag: Name is " + parser.getName());
					break;
				default:
					Logging.i("eventType is " + eventType);
					break;
				}
				eventType = parser.next();
			}

		} catch (UnsupportedEncodingException e) {
			Logging.e("can't encode BY UTF-8. ", e);
			return false;
		} catch (XmlPullParserException e) {
			Logging.e("xml parse failed. check detail.", e);
			return false;
		} catch (IOException e) {
			Logging.e( "parser.next", e);
			return false;
		}
		// Reached only after every event up to END_DOCUMENT has been read.
		return true;
	}


	/**
	 * URLを本アプリ内で生成する
	 *
	 * @param ctx
	 * @param resId サーバのパスを示す文字列リソースID
	 * @return 生成されたURL
	 */
	public static String makeUrlInOwnServer(Context ctx, int resId) {

		if(ctx == null) {
			Logging.w("Given Context is null. Please check the caller");
			return null;
		}

		// The two resources are joined with no separator, so one of them must supply the slash.
		String com = ctx.getString(R.string.server_default);

		String path = ctx.getString(resId);
		String madeUrl = com + path;

		return madeUrl;
	}


	public static boolean isExtention(String str) {

		if(isEmpty(str)) {
			return false;
		}

		// The whole string must match: ".jpg" is true, while "a.jpg", ".JPG" and ".mp3" are false.
		return str.matches(EXTENTION_REG);
	}


	public static boolean isGroupUrl(String str) {
		return false;
	}

}
