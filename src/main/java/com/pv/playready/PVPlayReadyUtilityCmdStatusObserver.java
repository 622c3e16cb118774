/*
 * Single callback for a finished command, receiving its status, its command id, the caller's
 * context Parcel and a response Bundle.
 */
package com.pv.playready;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Stand-in for the vendor observer of command completions. PVPlayReadyUtilityBase calls it on
 * its handler's looper with the Parcel the caller passed in.
 */
public interface PVPlayReadyUtilityCmdStatusObserver
{
	public void PlayReadyUtilityCommandCompleted( int aStatus, int aCommandId, Parcel aContext, Bundle aResponse );
}
