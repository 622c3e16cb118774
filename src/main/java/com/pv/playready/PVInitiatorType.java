package com.pv.playready;

/**
 * Stand-in for the vendor enum of initiator types. ParseInitiators maps native codes 0 to 4
 * onto these constants in this order.
 */
public enum PVInitiatorType
{
	/** Unknown initiator (0) */
	PV_INITIATOR_UNKNOWN,
	/** Join a domain (1) */
	PV_INITIATOR_JOINDOMAIN,
	/** Leave a domain (2) */
	PV_INITIATOR_LEAVEDOMAIN,
	/** License acquisition (3) */
	PV_INITIATOR_LICENSEACQUISITION,
	/** Metering (4) */
	PV_INITIATOR_METERING,
}
