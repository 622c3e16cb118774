package com.pv.playready;

/**
 * Stand-in for the vendor holder of a leave-domain initiator; Java code only passes it on.
 */
public class PVDomainLeaveData
{
}
