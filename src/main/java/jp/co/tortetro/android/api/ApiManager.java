/*
 * Builds signed query strings for the app's HTTP APIs and sends them through the inherited
 * getHttpStr. Subclasses override getApiUrl, stage request-specific values with setParam, then
 * call setCommonParam, which rebuilds the device and version parameters and computes a SHA-1 hash
 * key. getData then checks the version code, appends getParamStr (fresh key plus all parameters)
 * to the URL and sends it together with currentPage. Both parameter maps are per-instance state
 * kept in insertion order. Values entered through setParam, updateParam and setCommonParam are
 * URL-encoded on entry, so the builders join them without further escaping.
 */
package jp.co.tortetro.android.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.tortetro.android.R;
import jp.co.tortetro.android.app.OriconApplication;
import jp.co.tortetro.android.commonfunction.Logging;
import jp.co.tortetro.android.entity.DeviceInfo;
import jp.co.tortetro.android.util.StringUtil;

/**
 * APIアクセス基底クラス
 *
 *
 */
public class ApiManager extends NetworkConnecter {

    /**
     * APIキー
     */
    private static final String API_KEY = "KEY"; // クライアント側で作成するキー

    /**
     * ユーザーID
     */
    public static final String API_DEVICE_ID = "TID"; // ユーザーID

    /**
     * 購読ID
     */
    public static final String API_SUBCRIBE_ID = "SUBID"; // 購読ID

    /**
     * SIMID
     */
    public static final String API_SIM_ID = "SIMID"; // SIMID

    /**
     * APW
     */
    public static final String API_APW = "APW"; // APW

    /**
     * 端末モデル
     */
    public static final String API_DEVICE_MODEL = "TMODEL"; // 端末モデル

    /**
     * オペレーティングシステムバージョン
     */
    public static final String API_DEVICE_OS = "TOS";

    /**
     * VERSIONKEY
     */
    private static final String VERSION_CODE = "VERSION"; // バージョンコード

    /**
     * 詳細画面のリクエストパラメータ
     */
    private Map<String, List<String>> paramMap = new LinkedHashMap<String, List<String>>();

    /**
     * 共通パラメータ
     */
    private Map<String, String> commonParamMap = new LinkedHashMap<String, String>();

    /**
     * エンコード
     */
    private static final String ENCODE_TYPE = "UTF-8";

    /**
     * Version code value that getData rejects, along with a missing one.
     */
    private static final String ZERO_STR = "0";

    /**
     * 認証コード
     */
    protected static final String CERTIFICATION_STR = "YOUR_CERTIFICATION_CODE"; // 認証コード

    /**
     * クッキー文字列取得のためのページURL
     */
    protected String currentPage;

    /**
     * AND
     */
    protected static final String AND_STR = "&"; // AND

    /**
     * IS
     */
    protected static final String EQUAL_STR = "="; // IS

    /**
     * QUESTION MARK
     */
    protected static final String QUERY_STR = "?"; // QUESTION MARK

    protected static final String USER_ID_KEY = "UID";

    protected static final String ACCOUNT_NO_KEY = "ACCOUNTNO";

    protected static final String HASH_KEY = "HKEY";

    /**
     * AID and APW open and close the parameter part of the string that makeApiKey hashes.
     */
    protected static final String AID = "YOUR_API_AID";

    protected static final String APW = "YOUR_API_PASSWORD";

    protected static final String API_AID = "AID";

    /**
     * resstatus value that subclasses compare against to detect a successful response.
     */
    protected static final String NORMAL_CODE = "0";

    /**
     * APIのURL取得
     *
     * @return
     */
    protected String getApiUrl() {
        // The base returns null, and getData passes this to new StringBuilder(String), which
        // throws NullPointerException on null, so each concrete manager must override it.
        return null;
    }

    /**
     * hkey取得
     *
     * 　APIキー
     *
     * @return String
     */
    public String makeApiKey() {
        // Hashes AID, then the '&'-prefixed pairs from getParamExcludingKey, then '&' + APW, then
        // '&' + the current time as yyMMddHH. For example, params TID=a and VERSION=5 give
        // AID&TID=a&VERSION=5&APW&<yyMMddHH>, which becomes a 40-character hex SHA-1. Because the
        // timestamp stops at the hour, identical parameters give the same key only within one
        // clock hour.
        StringBuffer strBuilder = new StringBuffer();

        strBuilder.append(AID);
        strBuilder.append(getParamExcludingKey());
        strBuilder.append(AND_STR);
        strBuilder.append(APW);

        // Uses the device's default time zone, truncated to the hour.
        DateFormat df = new SimpleDateFormat("yyMMddHH"); //時間まで
        strBuilder.append(AND_STR);
        strBuilder.append(df.format(Calendar.getInstance().getTime()));

        return convertSha1(strBuilder.toString());
    }

    /**
     * 共通パラメータ＋音源詳細画面アクセスに必要なアクセス取得
     *
     * @return String
     */
    public String getParamStr() {
        // Produces 'KEY=<hash>' followed directly by the same '&k=v' pairs that were hashed. The
        // key is recomputed here rather than read from commonParamMap.
        StringBuffer strBuilder = new StringBuffer();

        strBuilder.append(API_KEY);
        strBuilder.append(EQUAL_STR);
        strBuilder.append(makeApiKey());
        strBuilder.append(getParamExcludingKey());

        return strBuilder.toString();
    }

    /**
     * キー以外へのパラメータ文字列取得
     *
     * @return 音源詳細画面アクセスに必要なAPIパラメータ文字列
     */
    private String getParamExcludingKey() {

        // Every pair is prefixed with '&', so a non-empty result starts with '&' and can be
        // appended straight after AID or the key value.
        StringBuffer strBuilder = new StringBuffer();
        // 共通パラメータ
        for (String key : commonParamMap.keySet()) {
            // KEY is skipped because it is the hash itself; setCommonParam stores it in
            // commonParamMap, and hashing it would feed an older key into the new one.
            if (API_KEY.equals(key)) {
                continue;
            }
            strBuilder.append(AND_STR);
            strBuilder.append(key + EQUAL_STR + commonParamMap.get(key));
        }

        // その他のパラメータ
        if (paramMap != null && paramMap.size() != 0) {
            for (String key : paramMap.keySet()) {
                // Common keys take precedence: a paramMap entry whose key is also a common
                // parameter is dropped, so each key is emitted from one map only.
                if (commonParamMap.containsKey(key)) {
                    continue;
                }
                if (API_KEY.equals(key)) {
                    continue;
                }
                List<String> param = paramMap.get(key);
                Iterator<String> ite = param.iterator();
                // Multi-valued keys repeat the key in list order, e.g. values [a, b] under ID give
                // &ID=a&ID=b.
                while (ite.hasNext()) {
                    strBuilder.append(AND_STR);
                    strBuilder.append(key + EQUAL_STR + ite.next());
                }
            }
        }
        Logging.i("request parameters " + strBuilder.toString());
        return strBuilder.toString();
    }

    /**
     * 共通パラメータ設定
     *
     * [メモ] ・クッキー情報を使用する場合にはCookieが入っているのでheaderに追加を忘れないこと
     */
    public void setCommonParam(OriconApplication app) {
        // リセットわすれがないように
        commonParamMap.clear();

        // 端末情報
        DeviceInfo deviceInfo = app.getDeviceInfo();

        // ユーザーID/端末ID
        String userId = encodeValue(deviceInfo.getDeviceId());
        // TID, TMODEL, TOS and VERSION are omitted when empty, while SUBID and SIMID below are
        // always sent, as an empty value when missing.
        if (userId != null) {
            commonParamMap.put(API_DEVICE_ID, userId);
        }

        // 購読ID
        String subId = encodeValue(deviceInfo.getSubscribeId());
        if (subId != null) {
            commonParamMap.put(API_SUBCRIBE_ID, subId);
        } else {
            commonParamMap.put(API_SUBCRIBE_ID, "");
        }

        // SIMID
        String simId = encodeValue(deviceInfo.getSimId());
        if (simId != null) {
            commonParamMap.put(API_SIM_ID, simId);
        } else {
            commonParamMap.put(API_SIM_ID, "");
        }

        // 端末モデル
        String deviceModel = encodeValue(deviceInfo.getDeviceModel());
        if (deviceModel != null) {
            commonParamMap.put(API_DEVICE_MODEL, deviceModel);
        }
        // OS
        String os = encodeValue(deviceInfo.getDeviceOsVersion());
        if (os != null) {
            commonParamMap.put(API_DEVICE_OS, os);
        }
        // アプリバージョンコード
        String verCode = encodeValue(String.valueOf(app.getAppVersionCode()));
        // VERSION stored here is what getData later checks. The KEY computed next covers the
        // common parameters gathered so far plus any setParam values already staged.
        if (verCode != null) {
            commonParamMap.put(VERSION_CODE, verCode);
        }

        // KEY作成
        commonParamMap.put(API_KEY, makeApiKey());

        // ページ取得
        String urlStr = app.getCurrentPageUrl();
        // currentPage falls back to the server_default string resource when the application has no
        // current page URL; getData passes it to getHttpStr.
        if (StringUtil.isEmpty(urlStr)) {
            urlStr = app.getApplicationContext().getString(
                    R.string.server_default);
        }
        currentPage = urlStr;
    }

    /**
     * パラメータ設定
     *
     * [メモ] ・クッキー情報を使用する場合にはCookieが入っているのでheaderに追加を忘れないこと
     */
    public void setParam(String key, String value) {
        // commonParamMapにあるキーの場合には処理を行わない
        if (commonParamMap.containsKey(key)) {
            // Keys already in commonParamMap are refused, so once setCommonParam has run, a
            // request cannot override device or version values through setParam.
            Logging.i("param is common.");
            return;
        }

        // Values are URL-encoded on entry; an empty value encodes to null.
        String encodeStr = encodeValue(value);
        // 既に同じキーが存在する場合はListに追加して処理を終了
        if (paramMap.containsKey(key)) {
            // A repeated key appends rather than replaces, so calling with ID=a and then ID=b
            // sends both; updateParam replaces instead.
            paramMap.get(key).add(encodeStr);
        } else {
            List<String> valueList = new ArrayList<String>();
            valueList.add(encodeStr);
            paramMap.put(key, valueList);
        }
    }

    /**
     * パラメータ設定
     *
     *
     * 同じキーの値を複数セットできる。. [メモ] ・クッキー情報を使用する場合にはCookieが入っているのでheaderに追加を忘れないこと
     */
    public void setParam(String key, List<String> value) {
        // commonParamMapにあるキーの場合には処理を行わない
        if (commonParamMap.containsKey(key)) {
            // Common keys are ignored here too, but without the log line the single-value overload
            // writes.
            return;
        }

        List<String> encValueList = new ArrayList<String>();

        Iterator<String> ite = value.iterator();

        // valueリストの要素をエンコードして新たにリストを作成
        while (ite.hasNext()) {
            String str = ite.next();
            str = encodeValue(str);
            // Empty elements encode to null and are dropped, so [a, "", b] stores [a, b].
            if (str != null) {
                encValueList.add(str);
            }
        }

        // 既に同じキーが存在する場合はListにまとめる
        if (paramMap.containsKey(key)) {
            List<String> listValue = paramMap.get(key);
            // Merges into the existing list, keeping earlier values first.
            listValue.addAll(encValueList);
        } else {
            paramMap.put(key, encValueList);
        }
    }

    /**
     * パラメータ更新
     *
     * [メモ] ・クッキー情報を使用する場合にはCookieが入っているのでheaderに追加を忘れないこと
     */
    public void updateParam(String key, String value) {
        // Replaces any existing list with one encoded value, and an empty value leaves the map
        // untouched. Unlike setParam it does not check commonParamMap, though getParamExcludingKey
        // still skips common keys when building the query.
        String encodeStr = encodeValue(value);
        if (encodeStr == null) {
            return;
        }

        List<String> valueList = new ArrayList<String>();
        valueList.add(encodeStr);

        paramMap.put(key, valueList);
    }

    /**
     * キーに対応する値をパラメータマップから削除
     *
     * 指定したキーが存在しない場合には、削除失敗
     *
     * リストだった場合はすべて削除
     *
     * @param key
     *            削除する値に対応するキー
     * @return 削除に成功した場合は真、それ以外の場合は偽。
     */
    public boolean removeParam(String key) {

        boolean resultFlag = false;

        // Returns false for an empty key or a key not present; otherwise the whole value list for
        // the key is removed.
        if (StringUtil.isEmpty(key)) {
            Logging.i("key is empty. can't remove param.");
            return resultFlag;
        }

        if (!paramMap.containsKey(key)) {
            Logging.i("key isn't contain in paramMap. can't remove param.");
            return resultFlag;
        }

        List<String> paramList = paramMap.remove(key);
        if (paramList != null) {
            resultFlag = true;
        }

        return resultFlag;
    }

    /**
     * パラメータをクリア
     *
     * @see java.util.Map#clear()
     *
     */
    public boolean removeAllParam() {

        boolean resultFlag = false;

        // Only request-specific parameters are cleared; commonParamMap stays until the next
        // setCommonParam.
        paramMap.clear();
        if (paramMap == null || paramMap.size() == 0) {
            resultFlag = true;
        }

        return resultFlag;
    }

    /**
     * 送信パラメータ文字列取得
     *
     *
     * @return パラメータ文字列
     **/
    public String makeParam() {
        // Unlike getParamStr, this emits a leading '?', includes the stored KEY entry from
        // commonParamMap and does not skip paramMap keys that duplicate common ones. If
        // commonParamMap is empty the string starts with '&', because only the common loop writes
        // '?'.
        StringBuilder builder = new StringBuilder();

        // パラメータ
        for (String key : commonParamMap.keySet()) {
            String value = commonParamMap.get(key);
            if (builder.length() == 0) {
                builder.append(QUERY_STR + key + EQUAL_STR + value);
            } else {
                builder.append(AND_STR + key + EQUAL_STR + value);
            }
        }
        // 詳細画面から取得する情報
        for (String key : paramMap.keySet()) {
            List<String> values = paramMap.get(key);
            for (int i = 0; i < values.size(); i++) {
                builder.append(AND_STR).append(key).append(EQUAL_STR)
                        .append(values.get(i));
            }
        }

        return builder.toString();
    }

    /**
     * URLリクエスト
     * <P/>
     * このメソッド内でAPI送信確認を行っている。
     *
     * @return response
     */
    public String getData() throws IllegalResponseException {

        // バージョンコードが存在しないもしくは0を示している場合には、エラーであるため中断
        String verCodeStr = commonParamMap.get(VERSION_CODE);
        // setCommonParam must run first. Without it VERSION is absent and the method returns null,
        // which AuditionInfoApiManager and ModeApiManager report as a network error.
        if (StringUtil.isEmpty(verCodeStr) || ZERO_STR.equals(verCodeStr)) {
            Logging.e("The version code equals zero. it means the application is crashed.");
            return null;
        }

        // The key is hashed at this moment, so it reflects the hour at send time rather than when
        // parameters were set.
        String paramStr = this.getParamStr();

        StringBuilder strBui = new StringBuilder(getApiUrl());
        strBui.append(QUERY_STR);
        strBui.append(paramStr);

        String requestUrl = strBui.toString();

        Logging.i("requestUrl is " + requestUrl);

        // currentPage, set by setCommonParam, is passed along with the finished URL.
        return getHttpStr(requestUrl, currentPage);
    }

    /**
     * SHA-1変換
     *
     * @param orgStr
     *            変換前のstring
     * @return String 変換後のstring
     */
    private String convertSha1(String orgStr) {
        Logging.i("convert str:" + orgStr);
        StringBuilder strBuilder = new StringBuilder();
        String result = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // String.getBytes() uses the platform default charset.
            digest.update(orgStr.getBytes());
            byte[] byteText = digest.digest();
            for (byte b : byteText) {
                // Bytes below 0x10 get a leading zero so each byte is two hex digits, e.g. 0x0a
                // becomes "0a" rather than "a", giving 40 characters for the 20-byte digest.
                if ((b & 0xff) < 0x10) {
                    strBuilder.append("0"
                            + Integer.toHexString(b & 0xff));
                } else {
                    strBuilder.append(Integer.toHexString(b & 0xff));
                }
                result = strBuilder.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            // If SHA-1 is unavailable, result stays null and null is returned.
            Logging.e("convertSha1 fial:" + orgStr, e);
        }
        Logging.i("convert 1:" + result);
        return result;
    }

    /**
     * 値部分のエンコード
     *
     * @param str
     *            エンコード前の値
     * @return String エンコード後の値
     */
    private String encodeValue(String str) {
        // Empty input returns null, which callers use to omit a parameter or send it blank.
        if (StringUtil.isEmpty(str)) {
            return null;
        }

        String result = null;
        try {
            // URLEncoder form-encodes the value, e.g. "a b&c" becomes "a+b%26c", so values cannot
            // break the '&' and '=' structure.
            result = URLEncoder.encode(str, ENCODE_TYPE);
        } catch (UnsupportedEncodingException e) {
            Logging.e("encode type is unsupported one.", e);
        }
        return result;
    }

    /**
     * paramMapのキーがcommonのもどうか確認
     *
     **/
    public boolean isCommonParam(String key) {

        // True only for keys set by the most recent setCommonParam, including KEY.
        return commonParamMap.containsKey(key);

    }

}
