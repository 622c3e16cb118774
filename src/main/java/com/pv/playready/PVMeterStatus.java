package com.pv.playready;

/**
 * Stand-in for the vendor holder of the metering status; Java code only passes it on.
 */
public class PVMeterStatus
{
}
