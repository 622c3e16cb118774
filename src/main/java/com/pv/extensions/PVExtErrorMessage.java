/*
 * String keys that notifyApplication matches when decoding tagged extra information, and also the
 * keys of the resulting Bundle. DRM_RESULT, NETWORK_ERROR_CODE, HTTP_RESPONSE_CODE and
 * HTTP_NUM_REDIRECTS carry int values; the others carry strings.
 */
package com.pv.extensions;

/**
 * Tags for extra error information reported by extensions.
 */
public class PVExtErrorMessage
{
	public static String TAG_DRMRESULT = "DRM_RESULT";
	public static String TAG_NETWORKMESSAGE = "NETWORK_MESSAGE";
	public static String TAG_NETWORKERRORCODE = "NETWORK_ERROR_CODE";
	public static String TAG_HTTPRESPONSECODE = "HTTP_RESPONSE_CODE";
	public static String TAG_HTTPREDIRECTURL = "HTTP_REDIRECT_URL";
	public static String TAG_HTTPNUMREDIRECTS = "HTTP_NUM_REDIRECTS";	
	public static String TAG_LUIURL = "LUI_URL";
	public static String TAG_SERVERREDIRECTURL = "SERVER_REDIRECT_URL";
	public static String TAG_SERVERCUSTOMDATA = "SERVER_CUSTOM_DATA";
	public static String TAG_SERVERACCOUNTID = "SERVER_ACCOUNTID";
	public static String TAG_SERVERSERVICEID = "SERVER_SERVICEID";
}
