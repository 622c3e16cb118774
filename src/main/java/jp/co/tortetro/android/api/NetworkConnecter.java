/*
 * Performs blocking HTTP GET requests that attach the cookies the WebView CookieManager holds for
 * a given page, and reads JSON fields with default values. getHttpByte opens the connection with a
 * 5-second connect timeout and a 60-second read timeout, reads the body into memory in 1024-byte
 * chunks and returns it. getHttpStr wraps it and turns an IOException into null. The three
 * protected getters return "", 0 or 0.0 when a key is absent, but still throw JSONException when a
 * present value cannot be converted.
 */
package jp.co.tortetro.android.api;

import android.webkit.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.co.tortetro.android.commonfunction.Logging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ネットワークの接続を共通部分を抽象化したクラス<br>
 * <br>
 * HTTPのレスポンスを取得します。<br>
 * また、HTTPリクエストの設定を行います。<br>
 */
public class NetworkConnecter {
    private static final int CONNECTION_TIME_OUT = 5000;	// 5 sec
    private static final int READ_TIME_OUT = 60000;  // 60 sec
	private static final int TEMP_BUFFER_SIZE= 1024;
	
	public static String getHttpStr(String url, String currentPage) {
        String getStr = null;
        Logging.i(url);
        try {
            byte[] httpByte = getHttpByte(url, currentPage);
            // The bytes are decoded with the platform default charset.
            getStr = new String(httpByte);
        } catch (IOException e) {
            // Connection, timeout and read errors become a null return instead of an exception.
            Logging.e("getHttpStr fail.", e);
        }
        return getStr;
    }
    
    /**
     * 
     * @param fileUrl 取得先のURL
     * @param currentPage Cookieを取得するページのURL
     * @return レスポンスのバイト列
     * @throws IOException
     */
    public static byte[] getHttpByte(String fileUrl, String currentPage) throws IOException{
        byte[] tempBuffer = new byte[TEMP_BUFFER_SIZE];
        HttpURLConnection conn = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            URL url = new URL(fileUrl);
            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(CONNECTION_TIME_OUT);
            conn.setReadTimeout(READ_TIME_OUT);
            // Cookies are looked up for currentPage, not for the requested URL, so the caller
            // decides which page's session goes with the request.
            String cookie = CookieManager.getInstance().getCookie(currentPage);
            
            Logging.i("currentPage is " + currentPage);
            Logging.i("cookie : " + (cookie != null ? "(set)" : "null"));
            
            conn.addRequestProperty("Cookie", cookie);
            conn.connect();
            
            // InputStreamを取得
            is = conn.getInputStream();
            baos = new ByteArrayOutputStream();
            int readSize = 0;
            // read returns -1 at end of stream, which ends the loop; the whole body is held in
            // memory.
            while ((readSize = is.read(tempBuffer)) > 0) {
                baos.write(tempBuffer, 0, readSize);
            }
            return baos.toByteArray();
            
        } finally {
        	// Cleanup errors are swallowed so they never replace the returned bytes or the
        	// original IOException.
        	try {
	            if (conn != null) {
	                conn.disconnect();
	            }
	            if (is != null) {
	                is.close();
	            }
	            if (baos != null) {
	                baos.close();
	            }
        	} catch (Exception e) {}
        } 
    }
    
	/**
	 * An absent key gives "", so callers cannot tell a missing key from an empty value.
	 */
	protected String getStringFromJSON(JSONObject jsonObj, String key) throws JSONException{
		String value = "";
		
		if(jsonObj.has(key)){
			value = jsonObj.getString(key);
		}
		
		return value;
	}

	/**
	 * An absent key gives 0, which cannot be told apart from an explicit 0; a non-numeric value
	 * throws JSONException.
	 */
	protected int getIntegerFromJSON(JSONObject jsonObj, String key) throws JSONException{
		int value = 0;
		
		if(jsonObj.has(key)){
			value = jsonObj.getInt(key);
		}
		
		return value;
	}
	
	protected double getDoubleFromJSON(JSONObject jsonObj, String key) throws JSONException {
		double value = 0f;
		
		if(jsonObj.has(key)){
			value = jsonObj.getDouble(key);
		}
		
		return value;
	}
	
}
