package com.pv.extensions;

/**
 * Public Interface to PV play ready interface.
 */

public class PVContentId extends com.pv.playready.PVContentId{

}
