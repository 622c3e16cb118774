package com.pv.playready;

/**
 * Stand-in for the vendor holder of domain certificate data; Java code only passes it on.
 */
public class PVDomainCertData
{
}
