/*
 * Base proxy for one player-side extension, reached through MediaPlayer.invoke. A subclass sets
 * mPlayer, then calls QueryExtnInterface, which stores the handle and name taken from the reply.
 * From then on, newRequest prefixes each API call with the call command and that handle. Release
 * frees the handle and detaches the player, after which newRequest returns null.
 */
package com.pv.extensions;

import android.media.MediaPlayer;
import android.os.Parcel;
import android.util.Log;

/**
 * Public Interface to PV Extension. Make sure to deinit all extension
 * interfaces in case of abnormal finalize. All Pv extension proxies will
 * implement this class.
 */
public class PVExtnIface implements IPVExtnIface
{

    private static final String LOG_TAG = "PVExtnIface";
    public static final int OK = 0;
    public static final int INVALID_HANDLE = -1;
    public static final int EXTN_HANDLER_CMD_QUERY_EXTN_IFACE = 0;
    public static final int EXTN_HANDLER_CMD_EXTN_API_CALL = 1;
    public static final int EXTN_HANDLER_CMD_RELEASE_EXTN_IFACE = 2;

    /**
     * System opcodes start at this value; the set-binder command is the first.
     */
    public static final int PVEXTN_SYSTEM_CMD_OPCODE_FIRST = 0x00002710;
    public static final int PVEXTN_SYSTEM_CMD_SETBINDER_OPCODE = PVEXTN_SYSTEM_CMD_OPCODE_FIRST;

    /**
     * Stays INVALID_HANDLE until a successful query and returns to it after Release. finalize uses
     * it to tell whether a release is still owed.
     */
    int mHandle = INVALID_HANDLE;

    public MediaPlayer mPlayer = null;
    
    private String mPVExtensionUUID = "";

    public void QueryExtnInterface(String sExtnIfaceName) throws InstantiationException
    {
        Log.d(LOG_TAG, "QueryExtnInterface");
        // mPlayer must already be set, since its newRequest is called here with no null check.
        Parcel r = mPlayer.newRequest();
        Parcel reply = Parcel.obtain();

        r.writeInt(EXTN_HANDLER_CMD_QUERY_EXTN_IFACE);
        r.writeString(sExtnIfaceName);

        try { mPlayer.invoke(r, reply); } catch (RuntimeException e)
        {
            Log.d(LOG_TAG, "QueryExtnInterface Failed");
            throw new InstantiationException();
        }

        reply.setDataPosition(0);
        if (reply.readInt() != OK)
        {
            Log.d(LOG_TAG, "QueryExtnInterface Failure while reding the reply Parcel");
            throw new InstantiationException();
        }

        // The reply's second int is the handle used by every later request.
        mHandle = reply.readInt();

        Log.d(LOG_TAG, "QueryExtnInterface Success mHandle:"+mHandle);

        mPVExtensionUUID = sExtnIfaceName;
    }

    public Parcel newRequest()
    {

        if (mPlayer == null)
            return null;

        Parcel r = mPlayer.newRequest();
        r.writeInt(EXTN_HANDLER_CMD_EXTN_API_CALL);
        r.writeInt(mHandle);

        return r;

    }

    public void Release() throws IllegalAccessException, IllegalStateException
    {
        Log.d(LOG_TAG, "Release");

        // A second Release, after mPlayer has been cleared, throws IllegalStateException.
        if (mPlayer == null)
            throw new IllegalStateException();

        Parcel r = mPlayer.newRequest();
        r.writeInt(EXTN_HANDLER_CMD_RELEASE_EXTN_IFACE);
        r.writeInt(mHandle);
        Parcel reply = Parcel.obtain();

        try { mPlayer.invoke(r, reply); } catch (RuntimeException e)
        {
            Log.d(LOG_TAG, "Release: Failed");
            throw new IllegalAccessException();
        }

        mHandle = INVALID_HANDLE;
        mPlayer = null;
    }

    public void finalize() throws Throwable
    {
        Log.d(LOG_TAG, "finalize");

        if (mHandle != INVALID_HANDLE && mPlayer != null)
        {
            Log.w(LOG_TAG, "Release should have been called!");
            // Only reached while a handle is still held and a player is attached, so an explicit
            // Release beforehand makes this a no-op.
            Release();
        }
    };
    
    
    public String getPVExtensionUUID(){
    	return mPVExtensionUUID;
    }
}
