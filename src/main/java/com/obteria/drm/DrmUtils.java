/*
 * Static helpers: one hands the application context to StubInterface and rewraps any failure as a
 * DrmException; the other reports whether the native permission check passes, which
 * DrmContent.read(int) and DrmStore.getSecurityToken test first.
 */
package com.obteria.drm;

import android.content.Context;

import com.obteria.drm.oma.DrmException;
import com.obteria.security.NativeAppManager;
import com.obteria.security.StubInterface;

public class DrmUtils {
	
	static NativeAppManager sNativeAppManager;

	/**
	 * Initilize the application context
	 * @param cntx application context
	 * @throws DrmException 
	 */
	public static void initApplicationContext(Context cntx) throws DrmException {
		try{
			StubInterface.setAplicationContext(cntx);
		}catch(Exception e){
			throw new DrmException(e.getMessage());
		}
	}
	
	public static synchronized boolean checkPermission(){
		try{
			if(sNativeAppManager == null){
				sNativeAppManager = new NativeAppManager();
			}
			// Any result other than "1" yields false, and so does any exception, including one
			// from a null result or from creating the manager.
			boolean r = sNativeAppManager.getPermission(null, null).equals("1") ? true : false;
			return r;
			
		}catch(Exception e){
			return false;
		}
	}
	

}
