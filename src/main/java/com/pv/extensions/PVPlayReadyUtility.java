/*
 * Wraps a base PlayReady utility object and a few native extension calls behind one class in the
 * extensions package. The constructor builds the base object, and Create hands the native
 * extension layer a weak reference to this wrapper plus two log file paths. postEventFromNative
 * later takes that reference back, unwraps it and forwards the event to the base class's static
 * postEvent together with the base object. Most public methods log, delegate to the same-named
 * base method, and convert the base package's PVNativeException into this package's
 * PVNativeException built from the original's string. ParseInitiators also converts base initiator
 * enum values into extension ones, and a static initializer loads the native library, trying one
 * name and then another.
 */
package com.pv.extensions;

import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import com.pv.playready.PVPlayReadyUtilityBase;

import java.lang.ref.WeakReference;
import java.util.Vector;

/** PVPlayReadyUtility Class **/
public class PVPlayReadyUtility {
    // PV Extension HTTP Request Tags
    public static final String PV_PRU_KVP_KEY_QUERY_STRING = "x-pvmf/net/query_string;valtype=char*";

    // PV Extension Metadata Return Tags
    public static final String PV_PRU_TAG_LUIURL = "LUI_URL";

    /**
     * Only builds the Java-side base object; the native extension layer is not touched here, which
     * is left to Create.
     */
    public PVPlayReadyUtility() throws InstantiationException, IllegalAccessException, IllegalStateException
    {
        Log.d(TAG, "PVPlayReadyUtility Constructor");

        // Create the base PlayReadyUtility object
        mPRUBase = new com.pv.playready.PVPlayReadyUtility();

        Log.d(TAG, "PVPlayReadyUtility Constructor: Leave");
    }

    /**
     * Returns the concrete base object under its base type; postEventFromNative uses it to pass
     * the right instance to the static base postEvent.
     */
    private PVPlayReadyUtilityBase getBase() {
        return mPRUBase;
    }

    /**
     * Registers this wrapper with the native extension layer and returns the native status code
     * unchanged.
     */
    public int Create()
    {
        Log.d(TAG, "Create: about to call CreatePVPlayReadyUtility");
        // A weak reference lets this wrapper be garbage collected even while the reference is held
        // elsewhere; postEventFromNative checks for that case before using it.
        WeakReference weakThis = new WeakReference(this);

        // The first path is passed as the log configuration file and the second as the output log
        // file, both fixed rather than taken from the caller.
        return nativeCreatePVPlayReadyUtility_ext(
                    weakThis,
                    "/sdcard/pvlogcfg.txt",
                    "/sdcard/playready.log");
    }

    /**
     * Takes the object passed to Create back as pruRef, so pruRef must be that WeakReference or
     * the cast throws ClassCastException. The event type, status, payload object and Bundle are
     * forwarded untouched to the base class.
     */
    private static void postEventFromNative(Object pruRef,
            int eventType, int eventStatus,
            Object eventObj, Bundle infoObj)
    {
	    /* Unwrap PVPlayReadyUtility object from pruRef */
        PVPlayReadyUtility pru = (PVPlayReadyUtility)((WeakReference)pruRef).get();
        // The weak reference is cleared once the wrapper has been collected; the event is then
        // logged as an error and dropped rather than forwarded.
        if (pru == null)
        {
            Log.e(TAG, "pru == null");
            return;
        }

        // postEvent is static, so the base instance is passed explicitly; the event reaches the
        // base object, not this wrapper.
        com.pv.playready.PVPlayReadyUtility.postEvent(pru.getBase(), eventType, eventStatus, eventObj, infoObj);
    }
    
    //////////////////////////////////////////////////////////
    /** Native Methods                                      */
    //////////////////////////////////////////////////////////

    // Extension methods
    private native int nativeCreatePVPlayReadyUtility_ext(Object pruRef, String logFilePath, String mfLogFilePath);
    /**
     * Looks up a key identifier from a string argument; the result is written into the caller's
     * StringBuffer and the int is a native status code.
     */
    private native int nativeFindKID(String aSilentStop, StringBuffer aKID);
    /**
     * Same lookup as nativeFindKID but starting from a header given as a char array.
     */
    private native int nativeFindKIDByHeader(char[] aHeader, StringBuffer aKID);
    /**
     * Writes the found URL into the caller's StringBuffer; the metadata tag PV_PRU_TAG_LUIURL
     * names the same kind of value.
     */
    private native int nativeFindLUIUrl(String aSilentStop, StringBuffer aLUIUrl);

    // Extension wrapper methods
    public int FindKID(String aSilentStop, StringBuffer aKID) throws PVNativeException
    {        
        Log.d(TAG, "About to call FindKID");
        return nativeFindKID(aSilentStop, aKID);
    }
    
    /**
     * Overload chosen by argument type: a char array header goes to nativeFindKIDByHeader, a
     * String goes to nativeFindKID.
     */
    public int FindKID(char[] aHeader, StringBuffer aKID) throws PVNativeException
    {
        Log.d(TAG, "About to call FindKID");
        return nativeFindKIDByHeader(aHeader, aKID);
    }
    
    /**
     * Thin wrapper: logs and returns the native status as is, with no exception translation.
     */
    public int FindLUIUrl(String aSilentStop, StringBuffer aLUIUrl) throws PVNativeException
    {
        Log.d(TAG, "About to call FindLUIUrl");
        return nativeFindLUIUrl(aSilentStop, aLUIUrl);
    }

    // Base method wrappers
    public int Connect(com.pv.extensions.PVPlayReadyUtilityCmdStatusObserver aObserver) throws PVNativeException
    {
        // The observer type extends the base observer interface, so it can be handed to the base
        // Connect without conversion.
        Log.d(TAG, "About to call Connect");
        try {
        return mPRUBase.Connect(aObserver);
        }
        catch (com.pv.playready.PVNativeException e)
        {
            Log.d(TAG, "PVPlayReadyUtility Connect...EXCEPTION!!!");
            // Only the original exception's toString text survives; its stack trace and cause are
            // not attached to the new exception.
            throw new com.pv.extensions.PVNativeException(e.toString());
        }
            
    }

    /**
     * Like the other wrappers in this class, the response Parcel is passed straight to the base
     * method, so whatever it writes lands in the caller's object.
     */
    public int Init(int aCmdId, Parcel response) throws PVNativeException
    {
        Log.d(TAG, "About to call Init");
        try {
            return mPRUBase.Init(aCmdId, response);
        }
        catch (com.pv.playready.PVNativeException e)
        {
            Log.d(TAG, "PVPlayReadyUtility Init...EXCEPTION!!!");
            throw new com.pv.extensions.PVNativeException(e.toString());
        }
    }

    /**
     * Unlike most wrappers here there is no try/catch, so anything the base throws reaches the
     * caller unconverted.
     */
    public int Disconnect(int aCmdId)
    {
        Log.d(TAG, "Disconnect: " + aCmdId);
        return mPRUBase.Disconnect(aCmdId);
    }
    
    /**
     * Also has no exception translation; the base result code is returned as is.
     */
    public int Delete()
    {
        Log.d(TAG, "Delete:");
        return mPRUBase.Delete();
    }


    /**
     * aParams and response are both passed through; the PV_PRU_KVP_KEY_ constants of this class
     * are key strings of the same key;valtype=type form.
     */
    public int SetParametersSync(Bundle aParams, int aCmdId, Bundle response) throws PVNativeException
    {
        Log.d(TAG, "About to call SetParametersSync");
        try {
            return mPRUBase.SetParametersSync(aParams, aCmdId, response);
        }
        catch (com.pv.playready.PVNativeException e)
        {
            Log.d(TAG, "PVPlayReadyUtility SetParametersSync...EXCEPTION!!!");
            throw new com.pv.extensions.PVNativeException(e.toString());
        }
    }

    public int CancelAllCommands(int aCmdId, Parcel response) throws PVNativeException
    {
        Log.d(TAG, "About to call CancelAllCommands");
        try {
            return mPRUBase.CancelAllCommands(aCmdId, response);
        }
        catch (com.pv.playready.PVNativeException e)
        {
            Log.d(TAG, "PVPlayReadyUtility CancelAllCommands...EXCEPTION!!!");
            throw new com.pv.extensions.PVNativeException(e.toString());
        }
    }

    public int CancelCommand(int aCmdId, int aCancelCmdId, Parcel response) throws PVNativeException
    {
        Log.d(TAG, "About to call CancelCommand");
        try {
            return mPRUBase.CancelCommand(aCmdId, aCancelCmdId, response);
        }
        catch (com.pv.playready.PVNativeException e)
        {
            Log.d(TAG, "PVPlayReadyUtility CancelCommand...EXCEPTION!!!");
            throw new com.pv.extensions.PVNativeException(e.toString());
        }
    }

    // Domain Methods
    public int GetDomainCount(int32_class_j aCount, int32_class_j aErrCode) throws PVNativeException
    {
        // Reads both Value fields for logging before the base call, so passing null for either
        // argument throws NullPointerException here, before the base is reached.
        Log.d(TAG, "GetDomainCount aCount: " + aCount.Value + " aErrCode:" + aErrCode.Value);
        Log.d(TAG, "About to call GetDomainCount");
        try {
            return mPRUBase.GetDomainCount(aCount, aErrCode);
        }
        catch (com.pv.playready.PVNativeException e)
        {
            Log.d(TAG, "PVPlayReadyUtility GetDomainCount...EXCEPTION!!!");
            throw new com.pv.extensions.PVNativeException(e.toString());
        }
    }

    /**
     * aCmdId identifies the request; the cert data and error code objects are the same references
     * the base receives.
     */
    public int GetDomain(int aCmdId, PVDomainCertData aDomainCertData, int32_class_j aErrCode) throws PVNativeException
    {
        Log.d(TAG, "About to call GetDomain");
        try {
            return mPRUBase.GetDomain(aCmdId, aDomainCertData, aErrCode);
        }
        catch (com.pv.playready.PVNativeException e)
        {
            Log.d(TAG, "PVPlayReadyUtility GetDomain...EXCEPTION!!!");
            throw new com.pv.extensions.PVNativeException(e.toString());
        }

    }

    public int CheckDomainCertificate(PVDomainId aDomainId, int32_class_j aErrCode) throws PVNativeException
    {
        Log.d(TAG, "About to call CheckDomainCertificate");
        try {
            return mPRUBase.CheckDomainCertificate(aDomainId, aErrCode);
        }
        catch (com.pv.playready.PVNativeException e)
        {
            Log.d(TAG, "PVPlayReadyUtility CheckDomainCertificate...EXCEPTION!!!");
            throw new com.pv.extensions.PVNativeException(e.toString());
        }

    }

    /**
     * aTimeoutMsec is forwarded unchanged; no range check is made here, so zero or negative values
     * go to the base as given.
     */
    public int JoinDomain(int aCmdId, PVDomainJoinData aDomainJoinData, int aTimeoutMsec, Parcel response) throws PVNativeException
    {
        Log.d(TAG, "About to call JoinDomain");
        try {
            return mPRUBase.JoinDomain(aCmdId, aDomainJoinData, aTimeoutMsec, response);
        }
        catch (com.pv.playready.PVNativeException e)
        {
            Log.d(TAG, "PVPlayReadyUtility JoinDomain...EXCEPTION!!!");
            throw new com.pv.extensions.PVNativeException(e.toString());
        }

    }

    public int LeaveDomain(int aCmdId, PVDomainLeaveData aDomainLeaveData, int aTimeoutMsec, Parcel response) throws PVNativeException
    {
        Log.d(TAG, "About to call LeaveDomain");
        try {
            return mPRUBase.LeaveDomain(aCmdId, aDomainLeaveData, aTimeoutMsec, response);
        }
        catch (com.pv.playready.PVNativeException e)
        {
            Log.d(TAG, "PVPlayReadyUtility LeaveDomain...EXCEPTION!!!");
            throw new com.pv.extensions.PVNativeException(e.toString());
        }

    }

    // Metering Methods
    public int ReportMeteringData(int aCmdId, PVMeteringData aMeterData, int aTimeoutMsec, Parcel response) throws PVNativeException
    {
        Log.d(TAG, "About to call ReportMeteringData");
        try {
            return mPRUBase.ReportMeteringData(aCmdId, aMeterData, aTimeoutMsec, response);
        }
        catch (com.pv.playready.PVNativeException e)
        {
            Log.d(TAG, "PVPlayReadyUtility ReportMeteringData...EXCEPTION!!!");
            throw new com.pv.extensions.PVNativeException(e.toString());
        }

    }

    /**
     * Status is reported through the fields of aMeterStatus; the int return is the base result.
     */
    public int GetMeteringStatus(PVMeterStatus aMeterStatus) throws PVNativeException
    {
        Log.d(TAG, "About to call GetMeteringStatus");
        try {
            return mPRUBase.GetMeteringStatus(aMeterStatus);
        }
        catch (com.pv.playready.PVNativeException e)
        {
            Log.d(TAG, "PVPlayReadyUtility GetMeteringStatus...EXCEPTION!!!");
            throw new com.pv.extensions.PVNativeException(e.toString());
        }

    }

    public int GetMeterIDCount(int32_class_j aCount, int32_class_j aErrCode) throws PVNativeException
    {
        Log.d(TAG, "About to call GetMeterIDCount");
        try {
            return mPRUBase.GetMeterIDCount(aCount, aErrCode);
        }
        catch (com.pv.playready.PVNativeException e)
        {
            Log.d(TAG, "PVPlayReadyUtility GetMeterIDCount...EXCEPTION!!!");
            throw new com.pv.extensions.PVNativeException(e.toString());
        }

    }

    public int GetMeterID(int aCmdId, PVMeterId aMeterId, int32_class_j aErrCode) throws PVNativeException
    {
        Log.d(TAG, "About to call GetMeterID");
        try {
            return mPRUBase.GetMeterID(aCmdId, aMeterId, aErrCode);
        }
        catch (com.pv.playready.PVNativeException e)
        {
            Log.d(TAG, "PVPlayReadyUtility GetMeterID...EXCEPTION!!!");
            throw new com.pv.extensions.PVNativeException(e.toString());
        }

    }


    /**
     * Delete and invalidate below share the same argument shape: a meter id and an error code
     * holder passed through to the base.
     */
    public int DeleteMeterCertificate(PVMeterId aMeterId, int32_class_j aErrCode) throws PVNativeException
    {
        Log.d(TAG, "About to call DeleteMeterCertificate");
        try {
            return mPRUBase.DeleteMeterCertificate(aMeterId, aErrCode);
        }
        catch (com.pv.playready.PVNativeException e)
        {
            Log.d(TAG, "PVPlayReadyUtility DeleteMeterCertificate...EXCEPTION!!!");
            throw new com.pv.extensions.PVNativeException(e.toString());
        }

    }

    public int InvalidateMeterCertificate(PVMeterId aMeterId, int32_class_j aErrCode) throws PVNativeException
    {
        Log.d(TAG, "About to call InvalidateMeterCertificate");
        try {
            return mPRUBase.InvalidateMeterCertificate(aMeterId, aErrCode);
        }
        catch (com.pv.playready.PVNativeException e)
        {
            Log.d(TAG, "PVPlayReadyUtility InvalidateMeterCertificate...EXCEPTION!!!");
            throw new com.pv.extensions.PVNativeException(e.toString());
        }

    }

    // LicenseStoreMaintenance methods
    public int LicenseStoreMaintenance(int aCmdId,
            Parcel aRequest,
            Parcel aResponse) throws PVNativeException
   {
       Log.d(TAG, "About to call LicenseStoreMaintenance");
       try {
           return mPRUBase.LicenseStoreMaintenance(aCmdId, aRequest, aResponse);
       }
       catch (com.pv.playready.PVNativeException e)
       {
           Log.d(TAG, "PVPlayReadyUtility LicenseStoreMaintenance...EXCEPTION!!!");
           throw new com.pv.extensions.PVNativeException(e.toString());
       }

   }
    /**
     * Pairs with LicenseStoreMaintenance: the status object is filled by the base, not by this
     * wrapper.
     */
    public int GetLicenseStoreMaintenanceStatus(PVLicenseStoreMaintenanceStatus aStatus
            ) throws PVNativeException
   {
       Log.d(TAG, "About to call GetLicenseStoreMaintenanceStatus");
       try {
           return mPRUBase.GetLicenseStoreMaintenanceStatus(aStatus);
       }
       catch (com.pv.playready.PVNativeException e)
       {
           Log.d(TAG, "PVPlayReadyUtility GetLicenseStoreMaintenanceStatus...EXCEPTION!!!");
           throw new com.pv.extensions.PVNativeException(e.toString());
       }

   }



    // License Management Methods
   public int DeleteLicense(String aSilentStop, int32_class_j aErrCode) throws PVNativeException
    {
        // Logs the full aSilentStop string; a null argument prints as the text null and is still
        // forwarded.
        Log.d(TAG, "About to call DeleteLicense " + aSilentStop);
        try {
            return mPRUBase.DeleteLicense(aSilentStop, aErrCode);
        }
        catch (com.pv.playready.PVNativeException e)
        {
            Log.d(TAG, "PVPlayReadyUtility DeleteLicense...EXCEPTION!!!");
            throw new com.pv.extensions.PVNativeException(e.toString());
        }

    }
    /**
     * Streaming and local playback purges are separate base calls with the same error code holder
     * form.
     */
    public int PurgeStreamingLicenses(int32_class_j aErrCode) throws PVNativeException
    {
        Log.d(TAG, "About to call PurgeStreamingLicenses");
        try {
            return mPRUBase.PurgeStreamingLicenses(aErrCode);
        }
        catch (com.pv.playready.PVNativeException e)
        {
            Log.d(TAG, "PVPlayReadyUtility PurgeStreamingLicenses...EXCEPTION!!!");
            throw new com.pv.extensions.PVNativeException(e.toString());
        }

    }

    public int PurgeLocalPlaybackLicenses(int32_class_j aErrCode) throws PVNativeException
    {
        Log.d(TAG, "About to call PurgeLocalPlaybackLicenses");
        try {
            return mPRUBase.PurgeLocalPlaybackLicenses(aErrCode);
        }
        catch (com.pv.playready.PVNativeException e)
        {
            Log.d(TAG, "PVPlayReadyUtility PurgeLocalPlaybackLicenses...EXCEPTION!!!");
            throw new com.pv.extensions.PVNativeException(e.toString());
        }

    }

    // Acquisition/Sync Methods
    public int AcquireLicenseByHeader(int aCmdId, char[] aHeader, char[] aServiceURL,
                                      PVDomainId aDomainId, int aTimeOutMsec, Parcel response) throws PVNativeException
    {
        Log.d(TAG, "About to call AcquireLicenseByHeader");
        try {
            return mPRUBase.AcquireLicenseByHeader(aCmdId, aHeader, aServiceURL, aDomainId, aTimeOutMsec, response);
        }
        catch (com.pv.playready.PVNativeException e)
        {
            Log.d(TAG, "PVPlayReadyUtility AcquireLicenseByHeader...EXCEPTION!!!");
            throw new com.pv.extensions.PVNativeException(e.toString());
        }

    }

    public int GetLicenseStatus(PVLicenseStatus aLicenseStatus) throws PVNativeException
    {
        Log.d(TAG, "About to call GetLicenseStatus");
        try {
            return mPRUBase.GetLicenseStatus(aLicenseStatus);
        }
        catch (com.pv.playready.PVNativeException e)
        {
            Log.d(TAG, "PVPlayReadyUtility GetLicenseStatus...EXCEPTION!!!");
            throw new com.pv.extensions.PVNativeException(e.toString());
        }

    }

    /**
     * aItemsInList is passed separately from the Vector, so it is not derived from
     * aLicenseIdList.size() here.
     */
    public int GetLicenseSyncList(int aCmdId, Vector aLicenseIdList, int aItemsInList, int aTimeOutMsec, Parcel response) throws PVNativeException
    {
        Log.d(TAG, "About to call GetLicenseSyncList");
        try {
            return mPRUBase.GetLicenseSyncList(aCmdId, aLicenseIdList, aItemsInList, aTimeOutMsec, response);
        }
        catch (com.pv.playready.PVNativeException e)
        {
            Log.d(TAG, "PVPlayReadyUtility GetLicenseSyncList...EXCEPTION!!!");
            throw new com.pv.extensions.PVNativeException(e.toString());
        }
    }

    public int SyncLicense(int aCmdId, PVContentId aContentId, char[] aHeader, PVDomainId aDomainId, int aTimeOutMsec, Parcel response) throws PVNativeException
    {
        // Logs at verbose level, unlike the debug level used by the other wrappers.
        Log.v(TAG, "Java: SyncLicense");
        try {
            return mPRUBase.SyncLicense(aCmdId, aContentId, aHeader, aDomainId, aTimeOutMsec, response);
        }
        catch (com.pv.playready.PVNativeException e)
        {
            Log.d(TAG, "PVPlayReadyUtility SyncLicense...EXCEPTION!!!");
            throw new com.pv.extensions.PVNativeException(e.toString());
        }

    }

    // Parsing methods
    public int ParseInitiators(byte[] aInitiatorsData, int aSize, PVInitiatorType[] aInitiatorList)
    {
        Log.d(TAG, "About to call ParseInitiators");
        int returnValue;
        // The temporary base array has the caller's length, so the caller decides capacity; a null
        // aInitiatorList throws NullPointerException here before the base is called.
        com.pv.playready.PVInitiatorType [] initList = new com.pv.playready.PVInitiatorType [aInitiatorList.length];
        // aSize is forwarded unchanged and the base fills initList; the int result is returned
        // only after the mapping loop.
        returnValue = mPRUBase.ParseInitiators(aInitiatorsData, aSize, initList);

        // Map the base initiator types onto the extension ones
        for (int iter=0; iter<initList.length; iter++) {
            // Maps each base constant to the same-named extension constant by index. Example: if
            // the base fills three slots with JOINDOMAIN, METERING and UNKNOWN, the caller's array
            // gets the extension JOINDOMAIN, METERING and UNKNOWN in the same positions, and
            // iInitiatorType ends as UNKNOWN. Switching on an enum reference that is null throws
            // NullPointerException.
            switch(initList[iter])
                {
                case PV_INITIATOR_JOINDOMAIN:
                    // The chained assignment writes both the caller's slot and the iInitiatorType
                    // field, so the field holds the last type mapped.
                    aInitiatorList[iter] = iInitiatorType = PVInitiatorType.PV_INITIATOR_JOINDOMAIN;
                    break;

                case PV_INITIATOR_LEAVEDOMAIN:
                    aInitiatorList[iter] = iInitiatorType = PVInitiatorType.PV_INITIATOR_LEAVEDOMAIN;
                    break;

                case PV_INITIATOR_LICENSEACQUISITION:
                    aInitiatorList[iter] = iInitiatorType = PVInitiatorType.PV_INITIATOR_LICENSEACQUISITION;
                    break;

                case PV_INITIATOR_METERING:
                    aInitiatorList[iter] = iInitiatorType = PVInitiatorType.PV_INITIATOR_METERING;
                    break;

                case PV_INITIATOR_UNKNOWN:
                    aInitiatorList[iter] = iInitiatorType = PVInitiatorType.PV_INITIATOR_UNKNOWN;
                    break;

                default:
                    iInitiatorType = PVInitiatorType.PV_INITIATOR_UNKNOWN;
                    break;
                }
        }

        return returnValue;
    }

    /**
     * Counts the initiators in the raw data; the count is reported through aNumInitiators rather
     * than the return value.
     */
    public int NumberInitiators(byte[] aInitiatorsData, int aSize, int32_class_j aNumInitiators) throws PVNativeException
    {
        Log.d(TAG, "About to call NumberInitiators");
        try {
            return mPRUBase.NumberInitiators(aInitiatorsData, aSize, aNumInitiators);
        }
        catch (com.pv.playready.PVNativeException e)
        {
            Log.d(TAG, "PVPlayReadyUtility NumberInitiators...EXCEPTION!!!");
            throw new com.pv.extensions.PVNativeException(e.toString());
        }

    }
    /**
     * aInitiatorData is typed as Object and passed as is, so its expected concrete type is set by
     * the base method.
     */
    public int GetInitiator(int aCmdId, Object aInitiatorData) throws PVNativeException
    {
        Log.d(TAG, "About to call GetInitiator");
        try {
            return mPRUBase.GetInitiator(aCmdId, aInitiatorData);
        }
        catch (com.pv.playready.PVNativeException e)
        {
            Log.d(TAG, "PVPlayReadyUtility GetInitiator...EXCEPTION!!!");
            throw new com.pv.extensions.PVNativeException(e.toString());
        }

    }


    /**
     * Shared log tag for every message in this class, including the error logged when an event
     * arrives for a collected wrapper.
     */
    private static final String TAG = "PVPlayReadyUtility_Ext";

    // PV Extension HTTP Request Tags
    public static final String PV_PRU_KVP_KEY_MAX_REDIRECTS_ATTEMPTS = "x-pvmf/net/num-redirect-attempts;valtype=uint32";
    public static final String PV_PRU_KVP_KEY_USER_AGENT = "x-pvmf/net/user-agent;valtype=wchar*";
    public static final String PV_PRU_KVP_KEY_PROTOCOL_EXT_HEADER = "x-pvmf/net/protocol-extension-header;valtype=char*";
    public static final String PV_PRU_KVP_KEY_PROXY_URL = "x-pvmf/net/http-proxy-url;valtype=wchar*";
    public static final String PV_PRU_KVP_KEY_PROXY_PORT = "x-pvmf/net/http-proxy-port;valtype=uint32";

    // PV Extension Metadata Return Tags
    public static final String PV_PRU_TAG_NETWORKMESSAGE = "NETWORK_MESSAGE"; // A short text description of the error.
    public static final String PV_PRU_TAG_NETWORKERRORCODE = "NETWORK_ERROR_CODE";// An error condition code.
    public static final String PV_PRU_TAG_SERVERSERVICEID = "SERVER_SERVICEID"; // Server Service ID
    public static final String PV_PRU_TAG_SERVERACCOUNTID = "SERVER_ACCOUNTID"; // Server Account ID
    public static final String PV_PRU_TAG_SERVERREDIRECTURL = "SERVER_REDIRECT_URL"; // A return URL from the server.
    public static final String PV_PRU_TAG_SERVERCUSTOMDATA = "SERVER_CUSTOM_DATA"; // Custom data from the server if available.
    public static final String PV_PRU_TAG_DRMRESULT = "DRM_RESULT";
    public static final String PV_PRU_TAG_HTTPRESPONSECODE = "HTTP_RESPONSE_CODE";
    public static final String PV_PRU_TAG_HTTPREDIRECTURL = "HTTP_REDIRECT_URL";
    public static final String PV_PRU_TAG_HTTPNUMREDIRECTS = "HTTP_NUM_REDIRECTS";

    /**
     * Created once in the constructor and used by every base wrapper; it is never reassigned in
     * this class.
     */
    private com.pv.playready.PVPlayReadyUtility mPRUBase;
    /**
     * Overwritten on every ParseInitiators loop pass, so after a call it holds only the last
     * entry's type.
     */
    private PVInitiatorType iInitiatorType;

    static {
        // Runs when the class is initialized, before any native method here can be called. The
        // first library name is tried and, if it cannot be linked, the second; if that also fails
        // the UnsatisfiedLinkError leaves the static initializer and the class cannot be
        // initialized.
        try {
            System.loadLibrary("solopvplayreadyutility_extn");
        } catch (UnsatisfiedLinkError eS) {
            System.loadLibrary("pvplayreadyutility_extn");
        }
    }


}
