/*
 * Sends four commands to an extension through the player: acquireLicense, joinDomain,
 * rePreparePlayer and cancelCurrentCommand. Events later arriving on the binder registered by the
 * inherited SetBinderForIPC are decoded by notifyApplication and passed to the listener. The
 * constructor queries the extension handle, then registers that binder, and releases the handle if
 * registration fails. Each command builds a request from newRequest, writes its opcode and
 * arguments, and appends any caller-supplied augment bytes. Only the synchronous reply is checked:
 * a runtime failure of invoke becomes IllegalAccessException, and a nonzero leading status becomes
 * IllegalStateException.
 */
package com.pv.extensions;

import android.media.MediaPlayer;
import android.os.Parcel;
import android.util.Log;

public class DLAExtension extends PVAsyncExtnIface{
	private static final String EXTENSION_NAME = "com.pv.extensions.dlaextension";
    private String TAG = "DLAExtension-Java";
    
    /**
     * Opcodes for the extension API, written right after the newRequest header.
     */
    private final int EXTN_API_ACQUIRE_LICENSE = 0;
    private final int EXTN_API_REPREPARE_PLAYER = 1;
    private final int EXTN_API_CANCEL_CURRENT_COMMAND = 2;
    private final int EXTN_API_JOIN_DOMAIN = 3;
    
    /**
     * Each tag string is written immediately before the value it labels. An optional value's pair
     * is left out entirely when that value is null.
     */
    private final String TAG_CUSTOMDATA = "tag_customdata";
    private final String TAG_FRIENDLYNAME = "tag_friendlyname";
    private final String TAG_FLAGS = "tag_flags";

    
    
    /**
     * If SetBinderForIPC fails, the interface is released and InstantiationException is thrown, as
     * for a failed QueryExtnInterface.
     */
    public DLAExtension(MediaPlayer mPlayer) throws InstantiationException, IllegalAccessException, IllegalStateException  {
        Log.d(TAG, "DLAExtension Constructor");
        this.mPlayer = mPlayer;
        // Must run before SetBinderForIPC, which needs the handle in its request header. A failure
        // here throws before any binder is registered.
        QueryExtnInterface(EXTENSION_NAME);
        
        try {
        	
        	SetBinderForIPC();
        }catch (Exception e) {
        	Log.d(TAG, "SetBinderForIPC exception "+e);
        	// Frees the handle obtained just above so a half-built object does not keep it. Any
        	// exception thrown by Release propagates in place of the InstantiationException.
        	Release();
        	throw new InstantiationException();
		}
    }
    
    public void acquireLicense(int aTimeoutMsec, Parcel aAugments) throws IllegalAccessException, IllegalStateException{

    	// Delegates with null custom data, so the tag_customdata pair is omitted from the request.
    	acquireLicense(null, aTimeoutMsec, aAugments);
    }
    
    public void acquireLicense(String aCustomData, int aTimeoutMsec, Parcel aAugments) throws IllegalAccessException, IllegalStateException{

    	Log.d(TAG, "DLAExtension acquireLicense aTimeoutMsec:"+aTimeoutMsec);
    	Parcel r = newRequest();
        r.writeInt(EXTN_API_ACQUIRE_LICENSE);
        // Request layout: opcode, timeout, an optional tag_customdata pair, then the augment
        // parcel's bytes. Those bytes are copied from offset 0 to its full size, whatever its
        // current position.
        r.writeInt(aTimeoutMsec);
        if(aCustomData!=null)
        {
        	r.writeString(TAG_CUSTOMDATA);
        	r.writeString(aCustomData);
        }
        if(aAugments!=null)
        	r.appendFrom(aAugments, 0, aAugments.dataSize());
        	
        Parcel reply = Parcel.obtain();
        try { mPlayer.invoke(r, reply); } catch (RuntimeException e) {
        	Log.d(TAG, " Cmd:0 Failed: IllegalAccessException");
        	throw new IllegalAccessException();
        }
        reply.setDataPosition(0);
        if (reply.readInt() != 0) {
        	Log.d(TAG, " Cmd:0 Failed:IllegalStateException");
        	throw new IllegalStateException();
        }

    }

    
    
    public void joinDomain(String aCustomData, int aFlags, String aFriendlyName, int aTimeoutMsec, Parcel aAugments) throws IllegalAccessException, IllegalStateException{
    	
    	Log.d(TAG, "DLAExtension joinDomain aTimeoutMsec:"+aTimeoutMsec);
    	Parcel r = newRequest();
        r.writeInt(EXTN_API_JOIN_DOMAIN);
        r.writeInt(aTimeoutMsec);
        if(aCustomData!=null)
        {
        	r.writeString(TAG_CUSTOMDATA);
        	r.writeString(aCustomData);
        }
        
        
        if(aFriendlyName!=null)
        {
        	r.writeString(TAG_FRIENDLYNAME);
        	r.writeString(aFriendlyName);
        }
        // Unlike the optional pairs, the flags pair is always written, even when aFlags is 0.
        r.writeString(TAG_FLAGS);
        r.writeInt(aFlags);
        
        if(aAugments!=null)
        	r.appendFrom(aAugments, 0, aAugments.dataSize());
        	
        Parcel reply = Parcel.obtain();
        try { mPlayer.invoke(r, reply); } catch (RuntimeException e) {
        	Log.d(TAG, " Cmd:3 Failed: IllegalAccessException");
        	throw new IllegalAccessException();
        }
        reply.setDataPosition(0);
        if (reply.readInt() != 0) {
        	Log.d(TAG, " Cmd:3 Failed:IllegalStateException");
        	throw new IllegalStateException();
        }

    }

    
    public void rePreparePlayer(Parcel aAugments) throws IllegalAccessException, IllegalStateException{
    	
    	Log.d(TAG, "DLAExtension rePreparePlayer ");
    	executeCmd(EXTN_API_REPREPARE_PLAYER, aAugments);
    }


    public void cancelCurrentCommand(Parcel aAugments) throws IllegalAccessException, IllegalStateException{
    	Log.d(TAG, "DLAExtension cancelCurrentCommand");
    	executeCmd(EXTN_API_CANCEL_CURRENT_COMMAND, aAugments);
    }
    
    
    public void setOnExtensionCommandCompleteListener(OnExtensionCommandCompleteListener mOnExtensionCommandCompleteListener) {

    	Log.d(TAG, "DLAExtension setOnExtensionCommandCompleteListener");
    	super.setOnExtensionCommandCompleteListener(mOnExtensionCommandCompleteListener);    	
    }
    
    
    /**
     * Shared by rePreparePlayer and cancelCurrentCommand. Their requests carry only the opcode and
     * any augment bytes.
     */
    private void executeCmd(int aCmd, Parcel aAugments)throws IllegalAccessException, IllegalStateException{

    	Log.d(TAG, "executeCmd:"+aCmd);
    	Parcel r = newRequest();
        r.writeInt(aCmd);
        if(aAugments!=null)
        	r.appendFrom(aAugments, 0, aAugments.dataSize());
        	
        Parcel reply = Parcel.obtain();
        try { mPlayer.invoke(r, reply); } catch (RuntimeException e) {
        	Log.d(TAG, " Cmd:"+aCmd+" Failed:IllegalAccessException");
        	throw new IllegalAccessException();
        }
        reply.setDataPosition(0);
        if (reply.readInt() != 0) {
        	Log.d(TAG, " Cmd:"+aCmd+"Failed:IllegalStateException");
        	throw new IllegalStateException();
        }
    }

}
