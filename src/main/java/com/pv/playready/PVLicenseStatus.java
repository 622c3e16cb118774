package com.pv.playready;

/**
 * Stand-in for the vendor holder of a license status; Java code only passes it on.
 */
public class PVLicenseStatus
{
}
