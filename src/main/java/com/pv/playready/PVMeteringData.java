package com.pv.playready;

/**
 * Stand-in for the vendor holder of a metering initiator; Java code only passes it on.
 */
public class PVMeteringData
{
}
