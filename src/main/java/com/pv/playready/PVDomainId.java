package com.pv.playready;

/**
 * Stand-in for the vendor holder of a domain id; Java code only passes it on.
 */
public class PVDomainId
{
}
