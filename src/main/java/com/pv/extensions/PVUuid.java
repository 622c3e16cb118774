/*
 * Makes the com.pv.playready PVUuid available in the extensions package without adding any
 * members.
 */
package com.pv.extensions;

public class PVUuid extends com.pv.playready.PVUuid
{

}
