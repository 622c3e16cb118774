/*
 * Subclasses the playready native exception, passing the error string to its constructor.
 */
package com.pv.extensions;

public class PVNativeException extends com.pv.playready.PVNativeException
{
	public PVNativeException(String errorString)
	{
		super(errorString);
	}

}
