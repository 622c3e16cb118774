package com.pv.extensions;

/**
 * Public Interface to PV play ready interface.
 */

public class PVDomainLeaveData extends com.pv.playready.PVDomainLeaveData{
	/**
	 * Domain identifier in this package's PVDomainId type, on top of the inherited fields.
	 */
	public PVDomainId iDomainId; 
}
