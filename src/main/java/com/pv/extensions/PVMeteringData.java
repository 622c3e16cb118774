/*
 * Extends the playready metering data with a public meter id field.
 */
package com.pv.extensions;

public class PVMeteringData extends com.pv.playready.PVMeteringData
{
	public PVMeterId iMID;
}
