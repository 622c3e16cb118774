// Stand-in for the vendor's native app-permission module's entry point that DrmUtils hands the
// application context to.
package com.obteria.security;

import android.content.Context;

public class StubInterface {

	/**
	 * The permission check that would use the context never grants here, so nothing keeps it.
	 */
	public static void setAplicationContext(Context context) {
	}
}
