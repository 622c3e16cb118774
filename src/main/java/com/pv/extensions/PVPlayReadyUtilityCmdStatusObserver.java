package com.pv.extensions;

/** Observer **/
public interface PVPlayReadyUtilityCmdStatusObserver extends com.pv.playready.PVPlayReadyUtilityCmdStatusObserver
{

}
