/*
 * Extends the playready meter status with a public certificate info field.
 */
package com.pv.extensions;

public class PVMeterStatus extends com.pv.playready.PVMeterStatus
{
	public PVMeterCertInfo iMeterCertInfo;
}
