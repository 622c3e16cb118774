/*
 * Wraps a native PlayReady utility through JNI and routes its asynchronous command completions
 * back to Java observers. Create builds the native instance and gives it a weak reference to this
 * object. Connect opens a session and stores its observer in a map keyed by session ID. Commands
 * that complete later wrap the caller's Parcel in a SessionContext carrying a session ID; native
 * code hands that context back through postEventFromNative, which queues it on a Handler so
 * ErrorCallback can find the observer. GetInitiator reads an initiator file and parses its first
 * initiator through the native parser.
 */
package com.pv.playready;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/********************************************************************/
/** 
* class PVPlayReadyUtilityBase
* 
* PlayReady Utility Base class.
* 
* None of the methods of PVPlayReadyUtilityBase are thread safe.
*/
/*********************************************************************/
public class PVPlayReadyUtilityBase
{
	//////////////////////// Class Declarations ///////////////////////
	private class SessionContext
	{
		/**
		 * Session ID that ErrorCallback uses as the key into mObserverMap when this context comes
		 * back with a completion.
		 */
		private int mSessionId;
		/**
		 * Caller-supplied Parcel, stored as is and handed back unchanged to the observer on
		 * completion.
		 */
		private Parcel mContext;
		
		/**
		 * Built by each asynchronous command wrapper and passed to native code as the opaque
		 * context, so a completion can be matched to its session.
		 */
		public SessionContext( int aSessionId, Parcel aContext )
		{
			mSessionId = aSessionId;
			mContext = aContext;
		}
		
		public int getSessionId()
		{
			return mSessionId;
		}
		
		public Parcel getContext()
		{
			return mContext;
		}
	};
	
	/**
	 * Argument holder for QueryInterface: the UUID goes in as bytes and the resolved interface
	 * would come back in ifaceOut.
	 */
	public static class QueryInterfaceParams
	{
		public byte[] uuidIn;
		public PVInterface ifaceOut;
		
		public QueryInterfaceParams(PVUuid aInterfaceUUID) 
		{
			// A null UUID gives a zero-filled array of PVUuid.sizeInByte() bytes, so uuidIn is not
			// null on either branch.
			if ( aInterfaceUUID == null )
			{
				uuidIn = new byte[ PVUuid.sizeInByte() ];
				for ( int i = 0; i < uuidIn.length; i ++ )
				{
					uuidIn[i] = 0;
				}
			}
			else
			{
				 uuidIn = aInterfaceUUID.toByteArray();
			}
		}
	};
	
	////////////////////////// Static Constants ///////////////////////

	public final static String PV_PRU_TAG_DRMRESULT				= "DRM_RESULT";
	/**
	 * Tag strings naming result fields; their use is not visible in this class.
	 */
	public final static String PV_PRU_TAG_SERVERREDIRECTURL 	= "SERVER_REDIRECT_URL";
	public final static String PV_PRU_TAG_SERVERCUSTOMDATA 		= "SERVER_CUSTOM_DATA";
	public final static String PV_PRU_TAG_SERVERACCOUNTID 		= "SERVER_ACCOUNTID";
	public final static String PV_PRU_TAG_SERVERSERVICEID 		= "SERVER_SERVICEID";
	public final static String PV_PRU_TAG_NETWORKERRORCODE 		= "NETWORK_ERROR_CODE";
	public final static String PV_PRU_TAG_NETWORKMESSAGE 		= "NETWORK_MESSAGE";
	public final static String PV_PRU_TAG_HTTPRESPONSECODE 		= "HTTP_RESPONSE_CODE";
	public final static String PV_PRU_TAG_HTTPREDIRECTURL 		= "HTTP_REDIRECT_URL";
	public final static String PV_PRU_TAG_HTTPNUMREDIRECTS 		= "HTTP_NUM_REDIRECTS";

	/**
	 * Default file paths for a content header and for initiator XML files of each kind, usable as
	 * arguments to GetInitiator.
	 */
	public final static String DEFAULT_PLAYREADY_CONTENT_HEADER =
		"//sdcard//playready//stc10.wma.header";
	public final static String DEFAULT_PLAYREADY_CONTENT_VALID_WEB_INITIATOR =
		"//sdcard//playready//webInitiatorValidThreeInitiators.xml";
	public final static String DEFAULT_PLAYREADY_CONTENT_INVALID_WEB_INITIATOR =
		"//sdcard//playready//webInitiatorInvalid.xml";
	public final static String DEFAULT_PLAYREADY_CONTENT_JOINDOMAIN_WEB_INITIATOR =
		"//sdcard//playready//JoinDomainInitiator.xml";
	public final static String DEFAULT_PLAYREADY_CONTENT_LEAVEDOMAIN_WEB_INITIATOR =
		"//sdcard//playready//LeaveDomainInitiator.xml";
	public final static String DEFAULT_PLAYREADY_CONTENT_LICACQ_WEB_INITIATOR =
		"//sdcard//playready//LicAcquireInitiator.xml";
	public final static String DEFAULT_PLAYREADY_CONTENT_LICACQ_WEB_INITIATOR_DOMAINBOUND_LICENSE =
		"//sdcard//playready//LicAcquireInitiatorDomainBound.xml";
	public final static String DEFAULT_PLAYREADY_CONTENT_METERING_WEB_INITIATOR =
		"//sdcard//playready//MeteringInitiator.xml";

	//keys
	public final static String PV_PRU_KVP_KEY_PROXY_URL							= "x-pvmf/net/http-proxy-url;valtype=wchar*";
	/**
	 * Parameter keys of the form "x-pvmf/...;valtype=T", where the part after valtype names the
	 * value type the key expects, e.g. uint32 for the proxy port.
	 */
	public final static String PV_PRU_KVP_KEY_PROXY_PORT						= "x-pvmf/net/http-proxy-port;valtype=uint32";
	public final static String PV_PRU_KVP_KEY_QUERY_STRING						= "x-pvmf/net/query_string;valtype=char*";
	public final static String PV_PRU_KVP_KEY_PROTOCOL_EXT_HEADER				= "x-pvmf/net/protocol-extension-header;valtype=char*";
	public final static String PV_PRU_KVP_KEY_MAX_REDIRECTS_ATTEMPTS			= "x-pvmf/net/num-redirect-attempts;valtype=uint32";
	public final static String PV_PRU_KVP_KEY_USER_AGENT						= "x-pvmf/net/user-agent;valtype=wchar*";
	
	/**
	 * Log tag shared by every log call in this class.
	 */
	private static final String TAG = "PVPlayReadyUtilityBase";

	//////////////////////// Instance Variables ///////////////////////
	private EventHandler mEventHandler;
	/**
	 * Maps each session ID from Connect to its observer; filled by Connect, emptied by Disconnect
	 * and Delete, and read by ErrorCallback.
	 */
	private Map<Integer, PVPlayReadyUtilityCmdStatusObserver> mObserverMap;

	////////////////////////// Constructors ///////////////////////////
	public PVPlayReadyUtilityBase() throws InstantiationException, IllegalAccessException, IllegalStateException
	{
    	// The event handler is bound to a looper here, so completions run on the thread that owns
    	// that looper and not on the native thread that reports them.
    	Log.d( TAG, "PVPlayReadyUtilityBase Constructor" );
		
		//Create a session list
		mObserverMap = new HashMap<Integer, PVPlayReadyUtilityCmdStatusObserver>();
		
	    Log.d( TAG, "setting looper" );
    	
        // Prefers the calling thread's looper and falls back to the main looper; with neither,
        // mEventHandler stays null and postEvent drops every completion.
        Looper looper;
        if ((looper = Looper.myLooper()) != null) 
        {
            mEventHandler = new EventHandler(this, looper);
        } 
        else if ((looper = Looper.getMainLooper()) != null) 
        {
            mEventHandler = new EventHandler(this, looper);
        } 
        else 
        {
            Log.e( TAG, "looper is null");
            mEventHandler = null;
        }
        
    	Log.d( TAG, "PVPlayReadyUtilityBase Constructor: Leave" );
	}
	
    /**
     * Posts a command completion to the event handler so that it is delivered
     * on the handler's looper thread.
     */
    public static void postEvent(PVPlayReadyUtilityBase pru_obj, int aStatus, int aCommandId, Object aContext, Bundle aResponse) 
    {
        // A null object is what postEventFromNative passes once the weak reference has been
        // cleared, so the event is logged and dropped.
        if (pru_obj == null) 
        {
            Log.e( TAG, "pru_obj == null");
            return;
        }

        //Package up data and send it back to the handler thread
        CBInfo cbInfo = new CBInfo( aStatus, aCommandId, aContext, aResponse );
        
        // Without a handler the CBInfo is discarded, so no observer hears about the completion.
        if (pru_obj.mEventHandler != null) 
        {
        	// Only msg.obj is used; what, arg1 and arg2 are 0 and EventHandler ignores them.
        	Message m = pru_obj.mEventHandler.obtainMessage(0, 0, 0, cbInfo);
            pru_obj.mEventHandler.sendMessage(m);
        }
    }

    /**
     * Called from native code; the native layer holds this object through a weak reference.
     */
    @SuppressWarnings("unchecked")
    private static void postEventFromNative(Object pru_ref, int aStatus, int aCommandId, Object aContext, Bundle aResponse) 
    {
    	Log.w( TAG, "posteventfromnative" );
    	
    	// pru_ref is the WeakReference given to native code in Create, so native code does not
    	// keep this object alive.
    	if (pru_ref == null)
    	{
    		Log.e( TAG, "pru_ref == null");
    		return;
    	}
    	
        // get() returns null after the object has been garbage-collected; postEvent then logs and
        // returns.
        PVPlayReadyUtilityBase pru_obj = (PVPlayReadyUtilityBase) ((WeakReference) pru_ref).get();
        postEvent( pru_obj, aStatus, aCommandId, aContext, aResponse );
    }

    //////////////////////// Public Methods ///////////////////////
    public boolean QueryInterface( QueryInterfaceParams aParam ) throws PVNativeException
    {
    	// Throws on every call; nativeQueryInterface is not reached from here.
    	throw new PVNativeException("Not Implemented");
    }
	
	public int Create( Context aCtx, String aApplicationProfileID ) 
    {    	
    	Log.d( TAG, "Create: about to call CreatePVPlayReadyUtility. Application Profile ID: " + aApplicationProfileID );

    	// Hands native code a weak reference to this object, which comes back later in
    	// postEventFromNative, together with a log configuration path and a log output path on
    	// external storage.
    	int status = nativeCreatePVPlayReadyUtility( 
    			aCtx,
    			new WeakReference( this ),
				"/sdcard/pvlogcfg.txt",
				"/sdcard/playready.log", aApplicationProfileID );
		
    	Log.d( TAG, "Create: AFTER call to CreatePVPlayReadyUtility return value: " + status );
    	return status;
    }
	
	/**
	 * Opens a session and registers the observer for its command completions.
	 * @param aObserver		Observer receiving the completions of this session.
	 * @return	The session ID.
	 */
    public int Connect( PVPlayReadyUtilityCmdStatusObserver aObserver ) throws PVNativeException
    {
    	int sessionId;
    	
    	Log.d( TAG, "Connect: about to call Connect" );
    	
    	// The observer is stored under the returned ID; a repeated ID replaces the earlier
    	// observer. When Connect runs on the handler's looper thread, the map entry exists before
    	// any queued completion is handled.
    	sessionId = nativeConnect();
    	
    	Log.d( TAG, "Connect: AFTER call to connect SessionID: " + sessionId );
    	
    	//save session ID.
    	mObserverMap.put( sessionId, aObserver );
    	
        return sessionId;
    }
	public int Init( int aSessionId, Parcel aContext ) throws PVNativeException
	{
		int result;
		
		// The SessionContext created here comes back through ErrorCallback, which routes the
		// completion to the observer registered for aSessionId.
		result = nativeInit( aSessionId, new SessionContext( aSessionId, aContext ) );
		
		Log.d( TAG, "Init: AFTER call to Init session id: " + aSessionId );
		
		return result;
	}
	
	/**
	 * Unregisters the observer of the session and disconnects it.
	 * @param aSessionId	Session to disconnect.
	 * @return	Status of the native disconnect.
	 */
    public int Disconnect( int aSessionId )
    {
    	Log.d( TAG, "Disconnect: " + aSessionId );
    	
    	//Remove session ID.
    	mObserverMap.remove( aSessionId );
    	
    	// The observer is removed before the native disconnect, so completions for this session
    	// handled afterwards find no observer and are dropped.
    	return nativeDisconnect( aSessionId );
    }
	
	/**
	 * Drops all registered observers and deletes the native PlayReady Utility instance.
	 * @return	Status of the native delete.
	 */
	public int Delete()
	{
    	Log.d( TAG, "Delete:" );
    	
    	// Clearing first means any completion still queued on the handler is dropped by
    	// ErrorCallback's null check instead of reaching an observer.
    	mObserverMap.clear();
    	
    	return nativeDeletePVPlayReadyUtility();
	}
	
	public int SetParametersSync( Bundle aParameters, int aSessionId, Bundle aResponse )  throws PVNativeException
	{
		return nativeSetParametersSync( aParameters, aSessionId, aResponse );
	}
	
	public int CancelAllCommands( int aSessionId, Parcel aContext )  throws PVNativeException
	{
		// As with the other asynchronous wrappers, the Parcel travels inside a SessionContext so
		// the completion can be routed by session ID.
		return nativeCancelAllCommands( aSessionId, new SessionContext( aSessionId, aContext ) );
	}
	
	public int CancelCommand( int aSessionId, int aCommandId, Parcel aContext )  throws PVNativeException
	{
		return nativeCancelCommand( aSessionId, aCommandId, new SessionContext( aSessionId, aContext ) );
	}
	
	public int GetDomainCount( int32_class_j aCount, int32_class_j aErrCode )  throws PVNativeException
	{
		// Logs the holders' values before the call, that is, the values passed in rather than the
		// results.
		Log.d( TAG, "GetDomainCount aCount: " + aCount.Value + " aErrCode:" + aErrCode.Value );
		
		return nativeGetDomainCount( aCount, aErrCode );
	}
	
	public int GetDomain( int aIndex, PVDomainCertData aDomain, int32_class_j aErrCode )  throws PVNativeException
	{
		return nativeGetDomain( aIndex, aDomain, aErrCode );
	}
	
	public int CheckDomainCertificate( PVDomainId aId, int32_class_j aCount )  throws PVNativeException
	{
		return nativeCheckDomainCertificate( aId, aCount );
	}
	
	public int JoinDomain( int aSessionId, PVDomainJoinData aDomainJoinData, int aCmdId, Parcel aContext )  throws PVNativeException
	{
		// aCmdId identifies the command; the completion later reports it back to the observer as
		// aCommandId.
		return nativeJoinDomain( aSessionId, aDomainJoinData, aCmdId, new SessionContext( aSessionId, aContext ) );
	}
	
	public int LeaveDomain( int aSessionId, PVDomainLeaveData aDomainLeaveData, int aCmdId, Parcel aContext )  throws PVNativeException
	{
		return nativeLeaveDomain( aSessionId, aDomainLeaveData, aCmdId, new SessionContext( aSessionId, aContext ) );
	}
	
	public int ReportMeteringData( int aSessionId, PVMeteringData aMeteringData, int aCmdId, Parcel aContext )  throws PVNativeException
	{
		return nativeReportMeteringData( aSessionId, aMeteringData, aCmdId, new SessionContext( aSessionId, aContext ) );
	}
	
	public int GetMeteringStatus( PVMeterStatus aStatus )  throws PVNativeException
	{
		return nativeGetMeteringStatus( aStatus );
	}
	
	public int GetMeterIDCount( int32_class_j aCount, int32_class_j aErrCode )  throws PVNativeException
	{
		return nativeGetMeterIDCount( aCount, aErrCode );
	}
	
	public int GetMeterID( int aIndex, PVMeterId aMeterId, int32_class_j aErrCode )  throws PVNativeException
	{
		return nativeGetMeterID( aIndex, aMeterId, aErrCode );
	}
	
	public int DeleteMeterCertificate( PVMeterId aId, int32_class_j aErrCode )  throws PVNativeException
	{
		return nativeDeleteMeterCertificate( aId, aErrCode );
	}
	
	public int InvalidateMeterCertificate( PVMeterId aId, int32_class_j aErrCode )  throws PVNativeException
	{
		return nativeInvalidateMeterCertificate( aId, aErrCode );
	}
	
	public int LicenseStoreMaintenance( int aLicenseDesc, Parcel aList, Parcel aContext )  throws PVNativeException
	{
		// aLicenseDesc is stored as the session ID, so ErrorCallback delivers the completion only
		// if an observer was registered in Connect under that same number.
		return nativeLicenseStoreMaintenance( aLicenseDesc, aList, new SessionContext( aLicenseDesc, aContext ) );
	}
	
    /*
     * Returns the byte array of a file
     *
     * @param file to read
     */
    private static byte[] getBytesFromFile(File file) throws IOException {
        // Reads a whole file into memory; the stream is closed by the finally block on every exit
        // path.
        InputStream is = new FileInputStream(file);

        try {
            // Get the size of the file
            long length = file.length();

            // The array is indexed by int, so a file longer than Integer.MAX_VALUE bytes cannot be
            // held and is rejected.
            if (length > Integer.MAX_VALUE) {
                // File is too large
                throw new IOException("File larger than Integer.MAX_VALUE" + file.getName());
            }

            // Create the byte array to hold the data
            byte[] bytes = new byte[(int)length];

            // Read in the bytes
            int offset = 0;
            int numRead = 0;

            // read may return fewer bytes than asked, so the loop keeps reading; e.g. for a
            // 10-byte file, reads of 6 and then 4 bytes end with offset 10. It stops early when
            // read returns -1 at end of stream.
            while (offset < bytes.length
                   && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
                offset += numRead;
            }

            // Ensure all the bytes have been read in
            if (offset < bytes.length) {
                // Reached when end of stream arrives before length bytes; e.g. a file reported as
                // 10 bytes that yields only 8 leaves offset at 8 and throws.
                throw new IOException("Could not completely read file "+file.getName());
            }

            return bytes;
        } finally {
            // The input stream is closed on every path, a short read or a read error included
            is.close();
        }
    }
	
	public int GetLicenseStoreMaintenanceStatus( PVLicenseStoreMaintenanceStatus aStatus )  throws PVNativeException
	{
    	throw new PVNativeException("Not Implemented");
	}
	
	/**
	 * Returns a data object filled from the first initiator in the file, or null when the file
	 * cannot be read, counting or parsing fails, the file holds no initiators, or the native fill
	 * fails.
	 */
	public Object GetInitiator( String aFilename )
	{
		//Open the file as bytes
		File file = new File(aFilename);
        Log.d( TAG, "Using File: " + file );

        //Read the bytes into an array
        byte[] fileBytes;
        try 
        {
			// Any IOException, whether a missing file or a short read, ends in null; the log
			// message reports it as not found in both cases.
			fileBytes = getBytesFromFile(file);
		} 
        catch (IOException e) 
        {
			Log.d( TAG, "File " + file + " could not be found" );
			return null;
		}
        
        //Find the number of initiators
        int fileSize = fileBytes.length;
        int32_class_j count = new int32_class_j(0);
        int status;
        
        try 
        {
			// The count sizes the type array that ParseInitiators fills, so it must come first.
			status = NumberInitiators( fileBytes, fileSize, count ); 
		} 
        catch (PVNativeException e) 
        {
        	Log.e( TAG, "Exception: NumberInitiators call" + e );
			return null;
		}
        
        // A failed count returns null before any parsing.
        if( status != PVReturnCode.PVSuccess )
        {
        	Log.e( TAG, "Error: NumberInitiators call status" + PVReturnCode.getNameByCode( status ) );
        	return null;
        }
        
        Log.d( TAG, "Number of initiators " + count.Value );
        
        //Parse the initiators
        PVInitiatorType[] initiatorList = new PVInitiatorType[count.Value];
        // With a count of 0 the array is empty, so a successful parse skips the branch below, no
        // error is logged because status is success, and the method returns null.
        status = ParseInitiators( fileBytes, fileSize, initiatorList ); 
        if( status == PVReturnCode.PVSuccess && initiatorList.length > 0 )
        {
        	Log.d( TAG, "ParseInitiators result " + initiatorList );
        	
        	//Get the initiator
        	Object initiator = GetNewObject( initiatorList[0] );
    		try 
    		{
				// Index 0 matches initiatorList[0], whose type chose the object class GetNewObject
				// created.
				status = GetInitiator(0, initiator);
			} 
    		catch (PVNativeException e)
			{
	        	Log.e( TAG, "Exception: GetInitiator call" + e );
	        	return null;
			}
    			
    		if ( status == PVReturnCode.PVSuccess ) 
    		{
    			Log.d( TAG, "GetInitiator was a success ");
    			return initiator;
    		}
        }
            
        // status here is from ParseInitiators if the branch was skipped, or from GetInitiator if
        // that call failed, so one message covers both.
        if( status != PVReturnCode.PVSuccess )
        {
        	Log.e( TAG, "ERROR with ParserInitiators/GetInitiator status: " + PVReturnCode.getNameByCode( status ) );
        }
        
        // Also reached with status success when no initiators were found.
        return null;
	}
	
	
	//Lower level non-interface methods
	
	private Object GetNewObject( PVInitiatorType aType )
	{
		// Returns the data class for the initiator type, so native GetInitiator fills an object of
		// the right kind; PV_INITIATOR_UNKNOWN falls through to default and yields null.
		Object obj = null;  //"super-class" Object type by default

		switch(aType)
		{
		case PV_INITIATOR_LICENSEACQUISITION: 
			obj = new PVAcquireLicenseWebInitiatorData();
			break;
		case PV_INITIATOR_JOINDOMAIN:
			obj = new PVDomainJoinData();
			break;
		case PV_INITIATOR_LEAVEDOMAIN:
			obj = new PVDomainLeaveData();
			break;
		case PV_INITIATOR_METERING:
			obj = new PVMeteringData();
			break;
		default:
			break;
		}
		
		return obj;
	}
	
	//Render File
	
    public int EmbedLicense( String aFileName, int32_class_j aErrCode ) throws PVNativeException
    {
    	// aErrCode is an output holder the native call fills; the int return is the call status.
    	Log.v( TAG, "Java: EmbedLicense() called for file " + aFileName );
    	
    	return nativeEmbedLicense( aFileName, aErrCode );
    }

    public int DeleteLicense( String aFileName, int32_class_j aErrCode ) throws PVNativeException
    {
    	return nativeDeleteLicense( aFileName, aErrCode );
    }

	public int PurgeStreamingLicenses( int32_class_j aErrCode ) throws PVNativeException
	{
		return nativePurgeStreamingLicenses(aErrCode);	
	}
	public int PurgeLocalPlaybackLicenses( int32_class_j aErrCode ) throws PVNativeException
	{
		return nativePurgeLocalPlaybackLicenses(aErrCode);	
	}
	
	public int AcquireLicenseForContent( int aLicenseDesc, String aCustomDataExtension, char[] aUUIDPropertyName, PVDomainId aDomain, int aCmdId, Parcel aContext ) throws PVNativeException
	{
		// As in LicenseStoreMaintenance, aLicenseDesc doubles as the session ID for routing the
		// completion to an observer.
		return nativeAcquireLicenseForContent( aLicenseDesc, aCustomDataExtension, aUUIDPropertyName, aDomain, aCmdId, new SessionContext( aLicenseDesc, aContext ) );
	}

	public int AcquireLicenseByHeader( int aLicenseDesc, char[] aHeader, char[] aKID, PVDomainId aDomain, int aCmdId, Parcel aContext ) throws PVNativeException
	{
		String ahead = new String("");
		String akid = new String("");

		if( aHeader != null )
			ahead = aHeader.toString();
		if( aKID != null )
			akid = aKID.toString();
		// The native call receives the original char arrays aHeader and aKID, not the ahead and
		// akid strings built above.
		return nativeAcquireLicenseByHeader( aLicenseDesc, aHeader, aKID, aDomain, aCmdId, new SessionContext( aLicenseDesc, aContext ) );
	}
	
	public int GetLicenseStatus( PVLicenseStatus aStatus ) throws PVNativeException
	{
		return nativeGetLicenseStatus( aStatus );
	}
	
	public int GetLicenseSyncList( int aLicenseDesc, Vector<PVContentId> aList, int aSPContentID, int aCmdId, Parcel aContext ) throws PVNativeException
	{
		// aList is passed to native code for the content IDs of the sync list, and aLicenseDesc is
		// again the routing key for the completion.
		return nativeGetLicenseSyncList( aLicenseDesc, aList, aSPContentID, aCmdId, new SessionContext( aLicenseDesc, aContext ) );
	}
	
	public int SyncLicense( int aLicenseDesc, PVContentId aID, char[] aSyncParams, PVDomainId aDomainCred, int aCmdId, Parcel aContext ) throws PVNativeException
	{
		Log.v( TAG, "Java: SyncLicense" );
		
		return nativeSyncLicense( aLicenseDesc, aID, aSyncParams, aDomainCred, aCmdId, new SessionContext( aLicenseDesc, aContext ) );
	}
	
	public int ParseInitiators( byte[] aInitiatorList, int aSize, PVInitiatorType[] aTypeList )
	{
        // Native code fills plain int codes, which are then mapped to PVInitiatorType values
        // below.
        int[] typeList = new int[aTypeList.length];
        // On failure aTypeList is returned untouched, so its entries stay as the caller left them,
        // which is null for a new array.
        int status = nativeParseInitiators( aInitiatorList, aSize, typeList );
        if(status != PVReturnCode.PVSuccess)
        {
        	return status;
        }
        else
        {
        	if(aTypeList.length != typeList.length)
        	{
        		Log.e( TAG, "ERROR!! aInitiatorList.length: " + aTypeList.length + " is not equal to typeList.length " + typeList.length  );
        	}
	        // Codes map as 0 unknown, 1 join domain, 2 leave domain, 3 license acquisition, 4
	        // metering; any other code leaves that entry unchanged.
	        for(int i = 0; i < typeList.length; i++)
	        {
	        	if(typeList[i] == 0)
	        	{
	        		aTypeList[i] = PVInitiatorType.PV_INITIATOR_UNKNOWN;
	        		Log.d( TAG, "InitiatorList["+i+"] = PV_INITATOR_UNKNOWN" );
	        	}
	        	if(typeList[i] == 1)
	        	{
	        		aTypeList[i] = PVInitiatorType.PV_INITIATOR_JOINDOMAIN;
	        		Log.d( TAG, "InitiatorList["+i+"] = PV_INITATOR_JOINDOMAIN" );
	        	}
	        	if(typeList[i] == 2)
	        	{
	        		aTypeList[i] = PVInitiatorType.PV_INITIATOR_LEAVEDOMAIN;
	        		Log.d( TAG, "InitiatorList["+i+"] = PV_INITATOR_LEAVEDOMAIN" );
	        	}
	        	if(typeList[i] == 3)
	        	{
	        		aTypeList[i] = PVInitiatorType.PV_INITIATOR_LICENSEACQUISITION;
	        		Log.d( TAG, "InitiatorList["+i+"] = PV_INITATOR_LICENSEACQUISITION" );
	        	}
	        	if(typeList[i] == 4)
	        	{
	        		aTypeList[i] = PVInitiatorType.PV_INITIATOR_METERING;
	        		Log.d( TAG, "InitiatorList["+i+"] = PV_INITATOR_METERING" );
	        	}
	        }
	        return status;
        }
	}
	
	public int NumberInitiators( byte[] aInitiatorList, int aSize, int32_class_j aTotalCount ) throws PVNativeException
	{
		// A null buffer returns PVErrArgument without calling native code and without touching
		// aTotalCount.
		if(aInitiatorList == null)
            return PVReturnCode.PVErrArgument;
		
		return nativeNumberInitiators( aInitiatorList, aSize, aTotalCount );
	}
	
	public int GetInitiator( int aIndex, Object aInitiator ) throws PVNativeException
	{
		// aInitiator must be an object of the class that matches the initiator type at aIndex, as
		// built by GetNewObject.
		return nativeGetInitiator( aIndex, aInitiator );
	}
	
	////////////////// Interfaces and sub-classes ///////////////////
	
	public interface PVInterface
	{
		/**
		 * Reference-counted interface contract, with queryInterface taking the same parameter
		 * holder as QueryInterface.
		 */
		public boolean queryInterface( PVPlayReadyUtilityBase.QueryInterfaceParams aParam );
		public void addRef();
		
		public void removeRef();
	};

	////////////////////////////// Inner Classes //////////////////////////////////////////
	/**
	 * Helper class to store information about the callback.
	 */
	public static class CBInfo
	{
		/**
		 * Carries one completion from the native thread to the handler thread; mContext is
		 * expected to be the SessionContext given to native code.
		 */
		public int		mStatus;
		public int		mCommandId;
		public Object	mContext;
		public Bundle	mBundle;
		
		public CBInfo( int aStatus, int aCommandId, Object aContext, Bundle aResponse )
		{
			mStatus = aStatus;
			mCommandId = aCommandId;
			mContext = aContext;
			mBundle = aResponse;
		}
	}
	
	/**
	 * This class receives command completion callbacks from the native layer and forwards
	 * these to the correct observer in the Java layer.
	 */
	public class EventHandler extends Handler
	{
		/**
		 * Outer object whose ErrorCallback receives each message.
		 */
		private PVPlayReadyUtilityBase mPRUtil;

		public EventHandler(PVPlayReadyUtilityBase aPRUtil, Looper aLooper) 
		{
			// Messages are handled on aLooper's thread, which the constructor chose as the
			// creating thread's looper or the main looper.
			super(aLooper);
			
			mPRUtil = aPRUtil;
		}

		@Override
		public void handleMessage(Message msg) 
		{
	    	Log.d( TAG, "handleMessage() in" );
	    	
	    	if( msg == null )
	    	{
	    		Log.e( TAG, "msg == null");
	    		return;
	    	}
	    	
	    	// Every message comes from postEvent with a CBInfo in obj, so the cast depends on
	    	// nothing else posting to this handler.
	    	CBInfo cbInfo = (CBInfo) msg.obj;
	    	
	    	// Runs the observer dispatch on this handler's thread.
	    	mPRUtil.ErrorCallback( cbInfo.mStatus, cbInfo.mCommandId, cbInfo.mContext, cbInfo.mBundle);
		}	
	};
	
	//////////////////////// Callback ///////////////////////
    public void ErrorCallback( int aStatus, int aCommandId, Object aContext, Bundle aResponse) 
    {
    	// Routes one completion to the observer of its session; runs on the handler's looper
    	// thread.
    	int sessionId; 
    	Parcel context;
    	PVPlayReadyUtilityCmdStatusObserver obs = null;
    	
    	//Pass this into the correct observer.
    	Log.d( TAG, "Received callback.  Status: " + aStatus + ", CommandId: " + aCommandId);
    	
    	// Failed completions also log the raw context for diagnosis.
    	if( aStatus != PVReturnCode.PVSuccess )
    		Log.w( TAG, "aContext = " + aContext );
    	
    	// aContext must be a SessionContext, as every wrapper in this class passes one to native
    	// code, so the session ID and original Parcel can be recovered.
    	SessionContext sessionContext = (SessionContext) aContext;
    	sessionId = sessionContext.getSessionId();
    	context = sessionContext.getContext();
    	
    	//get observer.
    	obs = mObserverMap.get( sessionId );
    	
    	// No observer means the session was disconnected, Delete was called, or the session ID was
    	// never registered; the completion is dropped.
    	if( obs == null )
    	{
    		Log.e( TAG, "observer == null");
    		return;
    	}
    	
    	//Make callback.
    	obs.PlayReadyUtilityCommandCompleted( aStatus, aCommandId, context, aResponse );
    }

    /*****
     * Native Methods for JNI
     */
    private native int nativeCreatePVPlayReadyUtility( Object context, Object refThis, String aLogFile, String aCommandFile, String aApplicationProfileID );

    /**
     * Returns the session ID used as the mObserverMap key in Connect.
     */
    private native int nativeConnect();
    private native int nativeInit( int aSessionId, Object aContext );
    private native boolean nativeQueryInterface( QueryInterfaceParams aParam );
    private native int nativeDisconnect( int aSessionId );
    private native int nativeDeletePVPlayReadyUtility();
    private native int nativeSetParametersSync( Bundle ParametersList,
    		int aSessionId, Bundle status );
    private native int nativeCancelAllCommands( int aSessionID, Object aContext );
    private native int nativeCancelCommand( int aSessionID, int aCmdID, Object aContext );
    private native int nativeGetDomainCount( int32_class_j aCount, int32_class_j aErrCode );
    private native int nativeGetDomain( int aIndex, PVDomainCertData aDomain, int32_class_j aErrCode );
    private native int nativeCheckDomainCertificate( PVDomainId aId, int32_class_j aCount );
    private native int nativeJoinDomain( int aSessionId, PVDomainJoinData aDomainJoinData, int aCmdId, Object aContext );
    private native int nativeLeaveDomain( int aSessionId, PVDomainLeaveData aDomainLeaveData, int aCmdId, Object aContext );
    private native int nativeReportMeteringData( int aSessionId, PVMeteringData aMeteringData, int aCmdId, Object aContext );
    private native int nativeGetMeteringStatus( PVMeterStatus aStatus );
    private native int nativeGetMeterIDCount( int32_class_j aCount, int32_class_j aErrCode );
    private native int nativeGetMeterID( int aIndex, PVMeterId aMeterId, int32_class_j aErrCode );
    private native int nativeDeleteMeterCertificate( PVMeterId aId, int32_class_j aErrCode );
    private native int nativeInvalidateMeterCertificate( PVMeterId aId, int32_class_j aErrCode );
    private native int nativeLicenseStoreMaintenance( int aLicenseDesc, Parcel aList, Object aContext );
    private native int nativeGetLicenseStoreMaintenanceStatus( PVLicenseStoreMaintenanceStatus aStatus );
    
    //Render File
    private native int nativeEmbedLicense( String aFileName, int32_class_j aErrCode );
    private native int nativeDeleteLicense( String aFileName, int32_class_j aErrCode );
    private native int nativePurgeStreamingLicenses( int32_class_j aErrCode );
    private native int nativePurgeLocalPlaybackLicenses( int32_class_j aErrCode );
    private native int nativeAcquireLicenseForContent( int aLicenseDesc, String aCustomDataExtension, char[] aUUIDPropertyName, PVDomainId aDomain, int aCmdId, Object aContext );
    private native int nativeAcquireLicenseByHeader( int aLicenseDesc, char[] aHeader, char[] aKID, PVDomainId aDomain, int aCmdId, Object aContext );
    private native int nativeGetLicenseStatus( PVLicenseStatus aStatus );
    private native int nativeGetLicenseSyncList( int aLicenseDesc, Vector<PVContentId> aList, int aSPContentID, int aCmdId, Object aContext );
    private native int nativeSyncLicense( int aLicenseDesc, PVContentId aID, char[] aSyncParams, PVDomainId aDomainCred, int aCmdId, Object aContext );

    //Parser
    private native int nativeParseInitiators( byte[] aInitiatorList, int aSize, int[] aTypeList );
    /**
     * Fills aTotalCount with the number of initiators found in the first aSize bytes.
     */
    private native int nativeNumberInitiators( byte[] aInitiatorList, int aSize, int32_class_j aTotalCount );
    private native int nativeGetInitiator( int aIndex, Object aInitiator );
}
