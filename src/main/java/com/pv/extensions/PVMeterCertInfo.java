/*
 * Extends the playready meter certificate info with a public meter id.
 */
package com.pv.extensions;

public class PVMeterCertInfo extends com.pv.playready.PVMeterCertInfo
{
	public PVMeterId iMeterId;
}
