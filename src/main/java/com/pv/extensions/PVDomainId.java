package com.pv.extensions;

/**
 * Public Interface to PV play ready interface.
 */

public class PVDomainId extends com.pv.playready.PVDomainId{
	/**
	 * Account and service identifiers, both in this package's PVUuid type.
	 */
	public PVUuid iAccountId;
    public PVUuid iServiceId;
}
