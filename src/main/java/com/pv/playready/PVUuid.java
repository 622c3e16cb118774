/*
 * Keeps 16 bytes; toByteArray returns a clone, so editing the result leaves the instance
 * unchanged.
 */
package com.pv.playready;

/**
 * Stand-in for the vendor UUID holder: 16 bytes, all zero here.
 */
public class PVUuid
{
	private byte[] mBytes = new byte[ sizeInByte() ];

	public static int sizeInByte()
	{
		return 16;
	}

	public byte[] toByteArray()
	{
		return mBytes.clone();
	}
}
