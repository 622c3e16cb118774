/*
 * Wraps one boolean in a serializable holder with a mutable public field.
 */
package com.pv.playready;

import java.io.Serializable;

public class boolean_class_j implements Serializable
{
	/** <p>boolean value</p> */
	public boolean Value;
	
	public boolean_class_j(boolean data)
	{
		Value = data;
	}
}
