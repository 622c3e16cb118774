package com.pv.playready;

/**
 * Stand-in for the vendor holder of the license store maintenance status; Java code only passes it on.
 */
public class PVLicenseStoreMaintenanceStatus
{
}
