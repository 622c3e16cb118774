/*
 * Adds nothing to PVPlayReadyUtilityBase; the constructor only calls the base constructor and
 * declares the same three exceptions.
 */
package com.pv.playready;

/**
 * Stand-in for the vendor utility class. All its commands are those of PVPlayReadyUtilityBase;
 * the native engine behind them is not part of this project.
 */
public class PVPlayReadyUtility extends PVPlayReadyUtilityBase
{
	public PVPlayReadyUtility() throws InstantiationException, IllegalAccessException, IllegalStateException
	{
		super();
	}
}
