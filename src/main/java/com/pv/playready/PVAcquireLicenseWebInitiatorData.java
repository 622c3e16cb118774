package com.pv.playready;

/**
 * Stand-in for the vendor holder of a license-acquisition initiator, filled by GetInitiator.
 */
public class PVAcquireLicenseWebInitiatorData
{
	/** License header of the content */
	public char[] iHeader;
	/** Custom data passed on with the license request */
	public char[] iCustomData;
}
