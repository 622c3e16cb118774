// Stand-in for the vendor's native app-permission check (a licence check) used by DrmUtils.
// It never grants: getPermission never answers "1".
package com.obteria.security;

public class NativeAppManager {

	/**
	 * Answers "1" only when the app holds the vendor's licence; this stand-in has none to hold.
	 */
	public String getPermission(Object arg0, Object arg1) {
		return "0";
	}
}
