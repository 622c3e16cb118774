/*
 * Defines integer result codes and turns any code into a readable label. PVSuccess is the one
 * positive value, and every other constant is negative: the general errors first, then the DRM
 * errors. getNameByCode maps a code back to its constant's name and appends the number, so a
 * caller can print an outcome without keeping its own lookup table.
 */
package com.pv.playready;

public class PVReturnCode {

	//General Errors
	public static final int PVSuccess = 1;
	/**
	 * Every constant from this one down is negative, so any value below zero is a failure among
	 * these codes.
	 */
	public static final int PVFailure = -1;
	public static final int PVErrCancelled = -2;
	public static final int PVErrNoMemory = -3;
	public static final int PVErrArgument = -5;
	/**
	 * Values need not be consecutive; -4 is skipped and this jumps to -14. Each value must still
	 * be distinct, because getNameByCode uses them as case labels and Java rejects duplicate
	 * labels at compile time.
	 */
	public static final int PVErrInvalidState = -14;

	//DRM Errors
	public static final int PVErrDrmLicenseNotFound = -32;
	/**
	 * The DRM codes count down one by one from -32 to -63, and -81 stands apart from that run.
	 */
	public static final int PVErrDrmLicenseExpired = -33;
	public static final int PVErrDrmLicenseNotYetValid = -34;
	public static final int PVErrDrmInsufficientRights = -35;
	public static final int PVErrDrmOutputProtectionLevel = -36;
	public static final int PVErrDrmClockRollback = -37;
	public static final int PVErrDrmClockError = -38;
	public static final int PVErrDrmLicenseStoreCorrupt = -39;
	public static final int PVErrDrmLicenseStoreInvalid = -40;
	public static final int PVErrDrmLicenseStoreAccess = -41;
	public static final int PVErrDrmDeviceDataAccess = -42;
	public static final int PVErrDrmNetworkError = -43;
	public static final int PVErrDrmDeviceIDUnavailable = -44;
	public static final int PVErrDrmDeviceDataMismatch = -45;
	public static final int PVErrDrmCryptoError = -46;
	public static final int PVErrDrmLicenseNotFoundPreviewAvailable = -47;
	public static final int PVErrDrmServerError = -48;
	public static final int PVErrDrmDomainRequired = -49;
	public static final int PVErrDrmDomainRenewRequired = -50;
	public static final int PVErrDrmDomainNotAMember = -51;
	public static final int PVErrDrmDeviceNotActivated = -52;
	public static final int PVErrDrmMeterCertNotFound = -53;
	public static final int PVErrDrmServerServiceSpecific = -54;
	public static final int PVErrDrmServerInternalError = -55;
	public static final int PVErrDrmServerDeviceLimitReached = -56;
	public static final int PVErrDrmServerUnknownMeteringID = -57;
	public static final int PVErrDrmServerComputerLimitReached = -58;
	public static final int PVErrDrmServerProtocolVersionMismatch = -59;
	public static final int PVErrDrmServerUnknownAccountID = -60; 
	public static final int PVErrDrmServerProtocolRedirect = -61;
	public static final int PVErrDrmLicenseNotValidDomainRequired = -63;
	/**
	 * This is declared after -63, but declaration order has no effect; only the value matters to
	 * the switch below.
	 */
	public static final int PVMFErrDrmLicenseRightsNotAvailable = -62;
	public static final int PVErrDrmOperationFailed = -81;

	/**
	 * Returns the constant's name followed by the code in parentheses. For example, -33 gives
	 * "PVErrDrmLicenseExpired(-33)", and an unlisted value such as 0 gives "Unknown(0)". It never
	 * returns null.
	 */
	public static String getNameByCode(int code)
	{
		String name;
		// Each label is one of the constants above, so a newly added constant also needs a case
		// here or it is reported as Unknown.
		switch (code)
		{
		case PVErrDrmDeviceDataAccess: name="PVErrDrmDeviceDataAccess"; break;
		case PVErrDrmDeviceDataMismatch: name="PVErrDrmDeviceDataMismatch"; break;
		case PVErrDrmDeviceIDUnavailable: name="PVErrDrmDeviceIDUnavailable"; break;
		case PVErrDrmClockError: name="PVErrDrmClockError"; break;
		case PVErrDrmClockRollback: name="PVErrDrmClockRollback"; break;
		case PVErrDrmInsufficientRights: name="PVErrDrmInsufficientRights"; break;
		case PVErrDrmLicenseExpired: name="PVErrDrmLicenseExpired"; break;
		case PVErrDrmLicenseNotFound: name="PVErrDrmLicenseNotFound"; break;
		case PVErrDrmLicenseNotFoundPreviewAvailable: name="PVErrDrmLicenseNotFoundPreviewAvailable"; break;
		case PVErrDrmLicenseNotYetValid: name="PVErrDrmLicenseNotYetValid"; break;
		case PVErrDrmLicenseStoreAccess: name="PVErrDrmLicenseStoreAccess"; break;
		case PVErrDrmLicenseStoreCorrupt: name="PVErrDrmLicenseStoreCorrupt"; break;
		case PVErrDrmLicenseStoreInvalid: name="PVErrDrmLicenseStoreInvalid"; break;
		case PVErrDrmMeterCertNotFound: name="PVErrDrmMeterCertNotFound"; break;
		case PVErrDrmNetworkError: name="PVErrDrmNetworkError"; break;
		case PVErrDrmOutputProtectionLevel: name="PVErrDrmOutputProtectionLevel"; break;
		case PVErrDrmServerComputerLimitReached: name="PVErrDrmServerComputerLimitReached"; break;
		case PVErrDrmServerDeviceLimitReached: name="PVErrDrmServerDeviceLimitReached"; break;
		case PVErrDrmServerError: name="PVErrDrmServerError"; break;
		case PVErrDrmServerInternalError: name="PVErrDrmServerInternalError"; break;
		case PVErrDrmServerProtocolRedirect: name="PVErrDrmServerProtocolRedirect"; break;
		case PVErrDrmServerProtocolVersionMismatch: name="PVErrDrmServerProtocolVersionMismatch"; break;
		case PVErrDrmServerServiceSpecific: name="PVErrDrmServerServiceSpecific"; break;
		case PVErrDrmServerUnknownAccountID: name="PVErrDrmServerUnknownAccountID"; break;
		case PVErrDrmServerUnknownMeteringID: name="PVErrDrmServerUnknownMeteringID"; break;
		case PVErrDrmCryptoError: name="PVErrDrmCryptoError"; break;
		case PVMFErrDrmLicenseRightsNotAvailable: name="PVMFErrDrmLicenseRightsNotAvailable"; break;
		case PVErrDrmDomainRequired: name="PVErrDrmDomainRequired"; break;
		case PVErrDrmDomainRenewRequired: name="PVErrDrmDomainRenewRequired"; break;
		case PVErrDrmDomainNotAMember: name="PVErrDrmDomainNotAMember"; break;
		case PVErrDrmDeviceNotActivated: name="PVErrDrmDeviceNotActivated"; break;

		case PVSuccess: name="PVSuccess"; break;
		case PVFailure: name="PVFailure"; break;
		case PVErrNoMemory: name="PVErrNoMemory"; break;
		case PVErrInvalidState: name="PVErrInvalidState"; break;
		case PVErrCancelled: name="PVErrCancelled"; break;
		case PVErrArgument: name="PVErrArgument"; break;
		case PVErrDrmOperationFailed: name="PVErrDrmOperationFailed"; break;
		case PVErrDrmLicenseNotValidDomainRequired: name="PVErrDrmLicenseNotValidDomainRequired"; break;
		// Catches every code without a case, so name is always assigned before the concatenation
		// below.
		default: name="Unknown"; break;
		}
		// The number is appended even for known codes, so the raw value is always visible in the
		// text.
		return name + "(" + code + ")";
	}
}
