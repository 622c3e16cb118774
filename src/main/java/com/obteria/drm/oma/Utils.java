/*
 * Loads the native LsOmaClient library at class initialisation, maps the device locale to a
 * language tag for that library, and fetches strings from it by number. Dialogs go one of two
 * ways: built and shown locally with an optional auto-cancel timer, or handed to a separate
 * activity by intent, in which case the caller's callback waits in a static field until
 * signalFinishedDialog delivers the result. Small helpers check external storage and convert ints
 * to and from four bytes.
 */
package com.obteria.drm.oma;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class Utils {
	public interface DialogCallback {
		void onReturn(int id);
	}
	
	public static final int DIALOG_TIMEOUT_DELAY_DEFAULT = 2500; //ms
	
	/**
	 * One callback is held for the whole process; each intent-based showMessageDialog replaces it,
	 * and signalFinishedDialog does not clear it.
	 */
	private static DialogCallback mDialogCallback;
	
	public static native void nSetUserLanguage(String lang);
	public static native String nGetNativeString(int str_num);
    
    public static final int DIALOG_GENERIC = 0;
    public static final int DIALOG_PROMPT = 1;
    public static final int DIALOG_QUESTION = 2;
    public static final int DIALOG_QUESTION2 = 3;
    public static final int DIALOG_PROGRESS = 4;
    public static final int PROGRESS_NO_BAR = 0;
    public static final int PROGRESS_NO_BAR_NO_CANCEL = 1;
    public static final int PROGRESS_BLANK_BAR = 2;
    public static final int PROGRESS_BLANK_BAR_NO_CANCEL = 3;
    public static final int PROGRESS_SIZE_BAR = 4;
    public static final int PROGRESS_SIZE_BAR_NO_CANCEL = 5;
    
	public static final HashMap<String, String> mapLang;
    static {
         // Runs before any static method is used, so the native methods are linked before their
         // first call; if loading fails the Error leaves the class unusable.
         System.loadLibrary("LsOmaClient");
         
         // Keys are lower-case language or language_country as built by syncLocalization; values
         // are the tags passed to nSetUserLanguage.
         mapLang = new HashMap<String, String>();
         mapLang.put("es", "es");
         mapLang.put("es_co", "es_CO");
         mapLang.put("fr", "fr");
         mapLang.put("fr_ca", "fr_CA");
         mapLang.put("fi", "fi");
         mapLang.put("he", "he");
         mapLang.put("hu", "hu");
         mapLang.put("hr", "hr");
         mapLang.put("sk", "sk");
         mapLang.put("sv", "sv");
         mapLang.put("th", "th");
         mapLang.put("tr", "tr");
         mapLang.put("cs", "cs");
         mapLang.put("da", "da");
         mapLang.put("de", "de");
         mapLang.put("el", "el");
         mapLang.put("en", "en_US");
         mapLang.put("en_gb", "en_UK");
         mapLang.put("it", "it");
         mapLang.put("ja", "ja");
         mapLang.put("ko", "ko");
         mapLang.put("nl", "nl");
         mapLang.put("nb", "nb");
         mapLang.put("pl", "pl");
         mapLang.put("ro", "ro");
         mapLang.put("ru", "ru");
         mapLang.put("uk", "uk");
         mapLang.put("zh_cn", "zh_CN");
         mapLang.put("zh_tw", "zh_TW");
         mapLang.put("pt", "pt");
         mapLang.put("pt_br", "pt_BR");
    }
    
    public static Dialog showMessageDialog(Context context, String title, String message, String[] buttons, long timeout_delay, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancel_listener, DialogInterface.OnDismissListener dismiss_listener) {
    	final AlertDialog dialog = new AlertDialog.Builder(context).create();
    	if (dialog != null) {
    		dialog.setIcon(android.R.drawable.ic_dialog_alert);
    		dialog.setTitle(title);
    		dialog.setMessage(message);
    		// Buttons map by index to positive, negative and neutral; entries past the third are
    		// dropped, and all buttons share one listener that receives the which-button code.
    		if (buttons != null) {
    			if (buttons.length >= 1) dialog.setButton(DialogInterface.BUTTON_POSITIVE, buttons[0], listener);
    			if (buttons.length >= 2) dialog.setButton(DialogInterface.BUTTON_NEGATIVE, buttons[1], listener);
    			if (buttons.length >= 3) dialog.setButton(DialogInterface.BUTTON_NEUTRAL, buttons[2], listener);
    		}
    		dialog.setOnCancelListener(cancel_listener);
    		dialog.setOnDismissListener(dismiss_listener);
    		dialog.show();
    		// Only a null array arms the timeout; an empty array gives no buttons and no timer, so
    		// the dialog stays open until cancelled some other way.
    		if (buttons == null) {
    			// A daemon Timer is created per call, so it does not keep the process alive. It is
    			// cancelled once it has cancelled the dialog, which ends its thread.
    			final Timer timer = new Timer(true);
    			timer.schedule(new TimerTask() {
    				@Override
    				public void run() {
    					dialog.cancel();
    					timer.cancel();
    				}
    			}, timeout_delay);
    		}
    		return dialog;
    	}
    	
    	return null;
    }
    
    public static int showMessageDialog(Context context, String title, String message, String[] buttons, long timeout_delay, DialogCallback cb) {
    	String package_name = "com.obteria.providers.drm";
    	String class_name = package_name + ".OmaDrmUi";
    	// The result does not come back from this call: the returned 0 is constant, and the chosen
    	// operation arrives later through signalFinishedDialog.
    	mDialogCallback = cb;
    	
		Intent intent = new Intent("com.obteria.providers.drm.DISPLAY");
		intent.setClassName(package_name, class_name);
		// Needed to start an activity from a Context that is not itself an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("message", message);
		bundle.putStringArray("buttons", buttons);
		bundle.putLong("duration", timeout_delay);
		bundle.putInt("type", DIALOG_GENERIC);
		bundle.putInt("pid", 0);
		intent.putExtras(bundle);
		context.startActivity(intent);
		return 0;
    }
    
    /**
     * The id is ignored; only operation is forwarded, and with no callback registered the signal
     * is dropped.
     */
    public static void signalFinishedDialog(int id, int operation) {
    	if (mDialogCallback != null) {
    		mDialogCallback.onReturn(operation);
    	}
    }
    
    public static boolean isStorageAvailable() {
    	String extStorageState = Environment.getExternalStorageState();
	    // A read-only mount reports a different state string, so it counts as unavailable.
	    if (extStorageState.equals(Environment.MEDIA_MOUNTED)) {
	      return true;
	    }
	    return false;
    }
    
    public static String getNativeString(int str_num) {
    	return nGetNativeString(str_num);
    }

	public static void syncLocalization(Context context) throws DrmException {
		// Example: locale fr_CA gives lang "fr" and lang_ext "fr_ca", which maps to "fr_CA"; de_AT
		// finds no "de_at" key and falls back to "de"; a language missing from mapLang ends at
		// "en_US".
		String lang = context.getResources().getConfiguration().locale.getLanguage().toLowerCase();
		String lang_ext = lang + "_" + context.getResources().getConfiguration().locale.getCountry().toLowerCase();
		String str_rfc;
		if (mapLang.containsKey(lang_ext)) {
			str_rfc = mapLang.get(lang_ext);
		} else if (mapLang.containsKey(lang)) {
			str_rfc = mapLang.get(lang);
		} else {
			str_rfc = mapLang.get("en");
		}
		nSetUserLanguage(str_rfc);
	}
	
	public static byte[] intToBytes(int i) {
		// ByteBuffer writes big-endian by default, so 258 becomes {0, 0, 1, 2}, and bytesToInt
		// turns that back into 258.
		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.putInt(i);
		return buffer.array();
	}
	
	public static int bytesToInt(byte[] b) {
		// Reads the first four bytes big-endian; extra bytes are ignored and fewer than four throw
		// BufferUnderflowException.
		return ByteBuffer.wrap(b).getInt();
	}
}
