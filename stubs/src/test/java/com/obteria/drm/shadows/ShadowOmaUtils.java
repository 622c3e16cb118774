// Stand-in for the native side of com.obteria.drm.oma.Utils (the device library LsOmaClient),
// as a Robolectric shadow: it names the string id asked for and keeps the language it is given.
package com.obteria.drm.shadows;

import com.obteria.drm.oma.Utils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(value = Utils.class, isInAndroidSdk = false)
public class ShadowOmaUtils {

	private static String userLanguage;

	@Implementation
	protected static void nSetUserLanguage(String lang) {
		userLanguage = lang;
	}

	@Implementation
	protected static String nGetNativeString(int str_num) {
		return "string " + str_num;
	}

	/** The language last given to nSetUserLanguage, or null. */
	public static String getUserLanguage() {
		return userLanguage;
	}

	@Resetter
	public static void reset() {
		userLanguage = null;
	}
}
