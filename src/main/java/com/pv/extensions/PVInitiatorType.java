package com.pv.extensions;

/**
   The following enum identifies the type of an Initiator
*/
public enum PVInitiatorType {
    
    
    /**
       Unknown initiator
    */
    PV_INITIATOR_UNKNOWN,

    /**
       Joining a existing domain
    */
    PV_INITIATOR_JOINDOMAIN,

    /**
       Leaving a existing domain
    */
    PV_INITIATOR_LEAVEDOMAIN,

    /**
       License Acquisition
    */
    PV_INITIATOR_LICENSEACQUISITION,

    /**
       Metering via an Item
    */

    PV_INITIATOR_METERING,
	
}
