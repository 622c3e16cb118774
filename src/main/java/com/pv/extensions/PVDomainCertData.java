package com.pv.extensions;

/**
 * Public Interface to PV play ready interface.
 */

public class PVDomainCertData extends com.pv.playready.PVDomainCertData{
	/**
	 * Domain identifier in this package's PVDomainId type, on top of the inherited fields.
	 */
	public PVDomainId iDomainId; 
}
