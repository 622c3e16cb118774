/*
 * Subclasses the playready meter id in this package, adding no members.
 */
package com.pv.extensions;

public class PVMeterId extends com.pv.playready.PVMeterId {
}
