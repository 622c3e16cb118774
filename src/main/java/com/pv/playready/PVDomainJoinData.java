package com.pv.playready;

/**
 * Stand-in for the vendor holder of a join-domain initiator; Java code only passes it on.
 */
public class PVDomainJoinData
{
}
