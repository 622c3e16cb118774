package com.pv.extensions;

/**
 * Public Interface to PV play ready interface.
 */

public class PVLicenseStoreMaintenanceStatus extends com.pv.playready.PVLicenseStoreMaintenanceStatus{

}
