package com.pv.playready;

/**
 * Stand-in for the vendor holder of meter certificate info; Java code only passes it on.
 */
public class PVMeterCertInfo
{
}
