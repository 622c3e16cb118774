/*
 * Wraps one long in a serializable holder with a mutable public field.
 */
package com.pv.playready;

import java.io.Serializable;

public class int64_class_j implements Serializable
{
	/** <p>long value</p> */
	public long Value;
	
	public int64_class_j(long data)
	{
		Value = data;
	}
}
