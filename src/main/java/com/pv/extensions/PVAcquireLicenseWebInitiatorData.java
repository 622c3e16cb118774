package com.pv.extensions;

/**
 * Public Interface to PV play ready interface.
 */

public class PVAcquireLicenseWebInitiatorData extends com.pv.playready.PVAcquireLicenseWebInitiatorData{

}
