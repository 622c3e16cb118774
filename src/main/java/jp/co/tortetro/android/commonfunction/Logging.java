/*
 * Gates Android logcat output behind static on/off flags and prefixes each message with a
 * timestamp and the caller's file, method and line. setLogLevel maps a LogLevel to the four flags
 * err, warning, info and fileOut, and setDebugMode picks either ALL_LOG or NON_LOG. Each e, w and
 * i overload checks only its own flag before building the message. All state is static, so one
 * setLogLevel call affects every caller in the process. All flags start false, so nothing is
 * logged until one of the two setters has run.
 */
package jp.co.tortetro.android.commonfunction;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/*
 * ログを出す
 */
public class Logging {


    /**
     * Log出力を細かく設定する際に使う(ログレベルではないので注意)
     * e:Log.e i:Log.i w:Log.w
     * [ALL_LOG]==>e,i,w
     * [OVER_INFO_LOG]==>e,w
     * [OVER_WARNING_LOG]==>e
     * [OVER_ERR_LOG]==>no log (fileOutのみ有効)
     * [NON_LOG]==>no log
     */
    public enum LogLevel {
        ALL_LOG			,
        OVER_INFO_LOG	,
        OVER_WARNING_LOG,
        OVER_ERR_LOG	,
        NON_LOG			,
    }


	/**
	 * Threshold used only by f; with 0, any fLevel of 0 or more passes the check there.
	 */
	private static int LEVEL = 0;
	/**
	 * These flags default to false, so every e/w/i call is silent until setLogLevel or
	 * setDebugMode runs.
	 */
	private static boolean err;
	private static boolean warning;
	private static boolean info;
	private static boolean fileOut;

	private static final String LOG_PATH = "/data/data/jp.co.android.oricon/log/";

	private static final String TAG = "ORICON";

	/**
	 * DEBUGモードの設定
	 * @param debug true：debugモード　false：デバッグモード無効
	 */
	public static void setDebugMode(boolean debug){
		// This runs before the level is changed, so it appears only if warnings were already
		// enabled by an earlier call.
		Logging.w("check","isDebug : "+debug);

		if(debug){
			Logging.setLogLevel(LogLevel.ALL_LOG);
		}else{
			Logging.setLogLevel(LogLevel.NON_LOG);
		}
	}

	/* e　ログを出す */
	public static void e(String tag,String Message, Throwable err){
		if(Logging.err){
			// Index 0 is this logging method itself, so index 1 is the frame that called it; the
			// prefix therefore names the caller's file, method and line.
			StackTraceElement st = new Exception().getStackTrace()[1];
			Log.e(tag, Logging.getNowTime() + "[" + st.getFileName() + ":" + st.getMethodName() + ":" + st.getLineNumber() + "]" + Message, err);
		}
	}

	/**
	 * Same as the tagged overload but logs under the fixed TAG; the other untagged overloads
	 * follow the same pattern.
	 */
	public static void e(String Message, Throwable err){
		if(Logging.err){
			StackTraceElement st = new Exception().getStackTrace()[1];
			Log.e(TAG, Logging.getNowTime() + "[" + st.getFileName() + ":" + st.getMethodName() + ":" + st.getLineNumber() + "]" + Message, err);
		}
	}

	public static void e(String tag,String Message){
		if(Logging.err){
			StackTraceElement st = new Exception().getStackTrace()[1];
			Log.e(tag, Logging.getNowTime() + "[" + st.getFileName() + ":" + st.getMethodName() + ":" + st.getLineNumber() + "]" + Message);
		}
	}

	public static void e(String Message){
		if(Logging.err){
			StackTraceElement st = new Exception().getStackTrace()[1];
			Log.e(TAG, Logging.getNowTime() + "[" + st.getFileName() + ":" + st.getMethodName() + ":" + st.getLineNumber() + "]" + Message);
		}
	}

	/* w ログを出す　*/
	public static void w(String tag,String Message){
		if(Logging.warning){
			StackTraceElement st = new Exception().getStackTrace()[1];
			Log.w(tag, Logging.getNowTime() + "[" + st.getFileName() + ":" + st.getMethodName() + ":" + st.getLineNumber() + "]" + Message);
		}
	}

	public static void w(String Message){
		if(Logging.warning){
			StackTraceElement st = new Exception().getStackTrace()[1];
			Log.w(TAG, Logging.getNowTime() + "[" + st.getFileName() + ":" + st.getMethodName() + ":" + st.getLineNumber() + "]" + Message);
		}
	}

	/* i ログを出す　*/
	public static void i(String Message){
		if(Logging.info){
			StackTraceElement st = new Exception().getStackTrace()[1];
			Log.i(TAG, Logging.getNowTime() + "[" + st.getFileName() + ":" + st.getMethodName() + ":" + st.getLineNumber() + "]" + Message);
		}
	}

	/* i ログを出す */
	public static void i(String tag,String Message){
		if(Logging.info){
			StackTraceElement st = new Exception().getStackTrace()[1];
			Log.i(tag, Logging.getNowTime() + "[" + st.getFileName() + ":" + st.getMethodName() + ":" + st.getLineNumber() + "]" + Message);
		}
	}


	/**
	 * ファイル出力用ログ(現在はファイルへの書き込みは行わない)
	 * @param logLevel 未使用
	 * @param fLevel 出力レベル。LEVEL未満の場合は何もしない
	 */
	public static void f(String logLevel,int fLevel){
		// Returns early when fLevel is below LEVEL, e.g. fLevel -1 against LEVEL 0.
		if(fLevel < Logging.LEVEL){
			return;
		}
		if(fileOut){
			StackTraceElement st = new Exception().getStackTrace()[1];
			Calendar.getInstance();
			new SimpleDateFormat("yyyyMMdd");
		}
	}

	/* 日付取得 */
    public static String getNowTime(){
    	// A new formatter is built on every call, e.g. producing "[yyyy/MM/dd HH:mm:ss]" followed
    	// by a tab to separate it from the message.
    	Calendar cal = Calendar.getInstance();
    	SimpleDateFormat outputSdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    	return "[" + outputSdf.format(cal.getTime() ) + "]\t";
    }

    /**
     * Log出力を細かく設定する際に使う(ログレベルではないので注意)
     * e:Log.e i:Log.i w:Log.w
     * [ALL_LOG]==>e,i,w
     * [OVER_INFO_LOG]==>e,w
     * [OVER_WARNING_LOG]==>e
     * [OVER_ERR_LOG]==>no log (fileOutのみ有効)
     * [NON_LOG]==>no log
     */
	public static void setLogLevel(LogLevel setLevel){

		// Every case assigns all four flags, so a new level fully replaces the previous one
		// instead of merging with it; a null argument throws NullPointerException at the switch.
		switch(	setLevel ){

			case ALL_LOG :
				Logging.fileOut	 	= true;
				Logging.err 		= true;
				Logging.warning 	= true;
				Logging.info 		= true;
				break;

			case OVER_INFO_LOG :
				Logging.fileOut	 	= true;
				Logging.err 		= true;
				Logging.warning 	= true;
				Logging.info 		= false;
				break;

			case OVER_WARNING_LOG :
				Logging.fileOut	 	= true;
				Logging.err 		= true;
				Logging.warning 	= false;
				Logging.info 		= false;
				break;

			case OVER_ERR_LOG :
				Logging.fileOut	 	= true;
				Logging.err 		= false;
				Logging.warning 	= false;
				Logging.info 		= false;

				break;
			case NON_LOG :
				Logging.fileOut		= false;
				Logging.err 		= false;
				Logging.warning 	= false;
				Logging.info 		= false;

				break;
			// Not reached by any of the five constants; it enables everything, like ALL_LOG.
			default :

				Logging.fileOut	 	= true;
				Logging.err 		= true;
				Logging.warning 	= true;
				Logging.info 		= true;

		}

	}

}
