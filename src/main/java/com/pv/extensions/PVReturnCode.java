package com.pv.extensions;

/**
 * Returns the name corresponding to an Integer or symbol value.
 * Defined below is the list of return values used by PV specific methods.
 */
public class PVReturnCode {

    /** Success */
    public static final int PVSuccess                  =   1;

    /** Failure */
    public static final int PVFailure                   = -1;

    /** Operation cancelled */
    public static final int PVErrCancelled              = -2;

    /** Insufficient memory */
    public static final int PVErrNoMemory               = -3;

    /** Invalid parameter in method call */
    public static final int PVErrArgument               = -5;

    /** Invalid state for method call */
    public static final int PVErrInvalidState           = -14;

    /** Generic DRM operation failure */
    public static final int PVErrDrmOperationFailed             = -81;

    /** @name PlayReady
     * PlayReady-specific errors. */
    // @{
    /** License not found */
    public static final int PVErrDrmLicenseNotFound                =   -32;

    /** License expired */
    public static final int PVErrDrmLicenseExpired                 =   -33;

    /** License not yet valid */
    public static final int PVErrDrmLicenseNotYetValid             =   -34;

    /** Insufficient rights to play content */
    public static final int PVErrDrmInsufficientRights             =   -35;

    /** Required output protection level(s) not supported/enabled */
    public static final int PVErrDrmOutputProtectionLevel          =   -36;

    /** Clock rolled back */
    public static final int PVErrDrmClockRollback            =   -37;

    /** Clock error */
    public static final int PVErrDrmClockError               =   -38;

    /** License store corrupt */
    public static final int PVErrDrmLicenseStoreCorrupt            =   -39;

    /** License store invalid */
    public static final int PVErrDrmLicenseStoreInvalid            =   -40;

    /** License store access denied */
    public static final int PVErrDrmLicenseStoreAccess             =   -41;

    /** Data access error */
    public static final int PVErrDrmDeviceDataAccess               =   -42;

    /** Network error */
    public static final int PVErrDrmNetworkError                   =   -43;

    /** Device ID unavailable */
    public static final int PVErrDrmDeviceIDUnavailable            =   -44;

    /** Device data mismatch */
    public static final int PVErrDrmDeviceDataMismatch             =   -45;

    /** Crypto error */
    public static final int PVErrDrmCryptoError                    =   -46;

    /** License not found, preview available */
    public static final int PVErrDrmLicenseNotFoundPreviewAvailable =   -47;

    /** Communication error */
    public static final int PVErrDrmServerError                    =   -48;

    /** Domain required. */
    public static final int PVErrDrmDomainRequired                 =   -49;

    /** Domain rejoin/renew required. */
    public static final int PVErrDrmDomainRenewRequired            =   -50;

    /** Domain not a member. */
    public static final int PVErrDrmDomainNotAMember               =   -51;

    /** Device not activated. */
    public static final int PVErrDrmDeviceNotActivated             =   -52;

    /** Meter certificate not found. */
    public static final int PVErrDrmMeterCertNotFound              =   -53;

    /** Service specific license server error */
    public static final int PVErrDrmServerServiceSpecific          =   -54;

    /** Internal server error */
    public static final int PVErrDrmServerInternalError            =   -55;

    /** Device limit reached. */
    public static final int PVErrDrmServerDeviceLimitReached       =   -56;

    /** Unknown metering ID. */
    public static final int PVErrDrmServerUnknownMeteringID        =   -57;

    /** Computer limit reached. */
    public static final int PVErrDrmServerComputerLimitReached     =   -58;

    /** Protocol version mismatch. */
    public static final int PVErrDrmServerProtocolVersionMismatch  =   -59;

    /** Unknown account ID. */
    public static final int PVErrDrmServerUnknownAccountID         =   -60;

    /** Protocol redirect required. */
    public static final int PVErrDrmServerProtocolRedirect         =   -61;

    /** License rights not available */
    public static final int PVMFErrDrmLicenseRightsNotAvailable =   -62;

    /** License not valid, domain required */
    public static final int PVErrDrmLicenseNotValidDomainRequired =   -63;
    // @}

    /**
     * Returns corresponding name by error code
     * @param code error code
     * @return name of the error
     */
    public static String getNameByCode(int code) {
        // Every branch below assigns name, including default, so it is never null when the result
        // is built.
        String name = null;
        // Case labels must be distinct compile-time constants, so giving a new code a value
        // already in use fails to compile. Values not listed fall to default, including 0 and
        // every positive value other than 1.
        switch (code) {
        // Each string is the exact identifier of its constant; renaming a constant without its
        // string makes the returned name disagree with the source.
        case PVSuccess:
            name = "PVSuccess";
            break;
        // Failure is -1 and success is +1; 0 is neither and is reported as Unknown(0).
        case PVFailure:
            name = "PVFailure";
            break;
        case PVErrCancelled:
            name = "PVErrCancelled";
            break;
        case PVErrNoMemory:
            name = "PVErrNoMemory";
            break;
        case PVErrArgument:
            name = "PVErrArgument";
            break;
        case PVErrInvalidState:
            name = "PVErrInvalidState";
            break;
        case PVErrDrmOperationFailed:
            name = "PVErrDrmOperationFailed";
            break;

            // PlayReady Errors
        case PVErrDrmLicenseNotFound:
            name = "PVErrDrmLicenseNotFound";
            break;
        case PVErrDrmLicenseExpired:
            name = "PVErrDrmLicenseExpired";
            break;
        case PVErrDrmLicenseNotYetValid:
            name = "PVErrDrmLicenseNotYetValid";
            break;
        case PVErrDrmInsufficientRights:
            name = "PVErrDrmInsufficientRights";
            break;
        case PVErrDrmOutputProtectionLevel:
            name = "PVErrDrmOutputProtectionLevel";
            break;
        case PVErrDrmClockRollback:
            name = "PVErrDrmClockRollback";
            break;
        case PVErrDrmClockError:
            name = "PVErrDrmClockError";
            break;
        case PVErrDrmLicenseStoreCorrupt:
            name = "PVErrDrmLicenseStoreCorrupt";
            break;
        case PVErrDrmLicenseStoreInvalid:
            name = "PVErrDrmLicenseStoreInvalid";
            break;
        case PVErrDrmLicenseStoreAccess:
            name = "PVErrDrmLicenseStoreAccess";
            break;
        case PVErrDrmDeviceDataAccess:
            name = "PVErrDrmDeviceDataAccess";
            break;
        case PVErrDrmNetworkError:
            name = "PVErrDrmNetworkError";
            break;
        case PVErrDrmDeviceIDUnavailable:
            name = "PVErrDrmDeviceIDUnavailable";
            break;
        case PVErrDrmDeviceDataMismatch:
            name = "PVErrDrmDeviceDataMismatch";
            break;
        case PVErrDrmCryptoError:
            name = "PVErrDrmCryptoError";
            break;
        case PVErrDrmLicenseNotFoundPreviewAvailable:
            name = "PVErrDrmLicenseNotFoundPreviewAvailable";
            break;
        case PVErrDrmServerError:
            name = "PVErrDrmServerError";
            break;
        case PVErrDrmDomainRequired:
            name = "PVErrDrmDomainRequired";
            break;
        case PVErrDrmDomainRenewRequired:
            name = "PVErrDrmDomainRenewRequired";
            break;
        case PVErrDrmDomainNotAMember:
            name = "PVErrDrmDomainNotAMember";
            break;
        case PVErrDrmDeviceNotActivated:
            name = "PVErrDrmDeviceNotActivated";
            break;
        case PVErrDrmMeterCertNotFound:
            name = "PVErrDrmMeterCertNotFound";
            break;
        case PVErrDrmServerServiceSpecific:
            name = "PVErrDrmServerServiceSpecific";
            break;
        case PVErrDrmServerInternalError:
            name = "PVErrDrmServerInternalError";
            break;
        case PVErrDrmServerDeviceLimitReached:
            name = "PVErrDrmServerDeviceLimitReached";
            break;
        case PVErrDrmServerUnknownMeteringID:
            name = "PVErrDrmServerUnknownMeteringID";
            break;
        case PVErrDrmServerComputerLimitReached:
            name = "PVErrDrmServerComputerLimitReached";
            break;
        case PVErrDrmServerProtocolVersionMismatch:
            name = "PVErrDrmServerProtocolVersionMismatch";
            break;
        case PVErrDrmServerUnknownAccountID:
            name = "PVErrDrmServerUnknownAccountID";
            break;
        case PVErrDrmServerProtocolRedirect:
            name = "PVErrDrmServerProtocolRedirect";
            break;
        // The PVMF prefix is kept in both the constant and its string, so the returned name
        // matches the identifier as written.
        case PVMFErrDrmLicenseRightsNotAvailable:
            name = "PVMFErrDrmLicenseRightsNotAvailable";
            break;
        case PVErrDrmLicenseNotValidDomainRequired:
            name = "PVErrDrmLicenseNotValidDomainRequired";
            break;
            // DRM Specific Errors End


        default:
            // Unrecognized code
            name = "Unknown";
            // Gaps in the numbering land here too, such as -4, -6 to -13, -15 to -31 and -64 to
            // -80.
            break;

        }

        // The numeric code is always appended, so unknown values stay identifiable. For example
        // -35 gives "PVErrDrmInsufficientRights(-35)" and 7 gives "Unknown(7)".
        return name + "(" + code + ")";
    }
}
