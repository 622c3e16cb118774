package com.pv.extensions;

/**
 * Public Interface to PV play ready interface.
 */

public class PVDomainJoinData extends com.pv.playready.PVDomainJoinData{
	/**
	 * Domain identifier in this package's PVDomainId type, on top of the inherited fields.
	 */
	public PVDomainId iDomainId; 
}
