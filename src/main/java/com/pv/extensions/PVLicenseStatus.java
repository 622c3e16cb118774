package com.pv.extensions;

/**
 * Public Interface to PV play ready interface.
 */

public class PVLicenseStatus extends com.pv.playready.PVLicenseStatus{

}
