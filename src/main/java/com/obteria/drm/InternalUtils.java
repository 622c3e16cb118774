/*
 * Forwards to GeneratedUtils transforms that undo each other; both methods return length
 * unchanged.
 */
package com.obteria.drm;

public class InternalUtils {
	
	public static int protectData(byte[] data, int length, byte[] ret){
		GeneratedUtils.change_smooth2jni(data, length, ret);
		return length;
	}
	
	
	public static int restoreData(byte[] data, int length, byte[] ret){
		GeneratedUtils.change_jni2smooth(data, length, ret);
		return length;
	}
}
