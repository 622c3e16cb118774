/*
 * Wraps one int in a serializable holder with a mutable public field.
 */
package com.pv.playready;

import java.io.Serializable;

public class int32_class_j implements Serializable
{
	/** <p>int value</p> */
	public int Value;
	
	public int32_class_j(int data)
	{
		Value = data;
	}
}
