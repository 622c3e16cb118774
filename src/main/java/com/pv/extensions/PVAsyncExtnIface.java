/*
 * Adds asynchronous completion events to an extension proxy. SetBinderForIPC passes a local Binder
 * to the extension through the player. When the remote side sends transaction code 1 to that
 * Binder, the data is copied and posted to a Handler, and handleMessage decodes it in
 * notifyApplication and calls the registered listener. Subclasses must call SetBinderForIPC after
 * QueryExtnInterface so the request carries a valid handle.
 */
package com.pv.extensions;

import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

/**
 * Public Interface to Asynchronous Extension interface.
 */

public abstract class PVAsyncExtnIface extends PVExtnIface 
{
	private static final String LOG_TAG_ASYNC = "PVAsyncExtnIface";

	private EventHandler mEventHandler;
	PVExtnBinder mExtnBinder = new PVExtnBinder();

	public PVAsyncExtnIface(){
		Looper looper;
    // Prefers the constructing thread's looper, so callbacks run on that thread. Without one,
    // events go to the main looper. With no looper at all, onTransact drops them.
    if ((looper = Looper.myLooper()) != null) {
        mEventHandler = new EventHandler(looper);
    } else if ((looper = Looper.getMainLooper()) != null) {
        mEventHandler = new EventHandler(looper);
    } else {
        mEventHandler = null;
    }
	}
	
	public void SetBinderForIPC() throws IllegalAccessException, IllegalStateException
	{
		Log.d(LOG_TAG_ASYNC, "SetBinderForIPC");
		Parcel r = newRequest();
		r.writeInt(PVEXTN_SYSTEM_CMD_SETBINDER_OPCODE);	
        r.writeStrongBinder(mExtnBinder);		
		Parcel reply = Parcel.obtain();
		try { mPlayer.invoke(r, reply); } catch (RuntimeException e) {
			Log.d(LOG_TAG_ASYNC, " Cmd:"+PVEXTN_SYSTEM_CMD_SETBINDER_OPCODE+" Failed: IllegalAccessException");
			throw new IllegalAccessException();
		}
		reply.setDataPosition(0);
		if (reply.readInt() != 0) {
			Log.d(LOG_TAG_ASYNC, " Cmd:"+PVEXTN_SYSTEM_CMD_SETBINDER_OPCODE+" Failed:IllegalStateException");
			throw new IllegalStateException();
		}		
	}
	
	class PVExtnBinder extends Binder implements IInterface {
		/**
		 * The interface name recorded by QueryExtnInterface with .binder appended.
		 * INTERFACE_TRANSACTION replies with this string.
		 */
		public String getPVExtnBinderUUID(){
			// return the extension based UUID.binder..
			return getPVExtensionUUID()+".binder";
		}
		public PVExtnBinder(){
			attachInterface(this, getPVExtnBinderUUID());
		}
		
		public IBinder asBinder(){
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			Log.d(LOG_TAG_ASYNC, "PVExtnBinder onTransact code:"+code);
			switch (code) {
			case 1:
			    if (mEventHandler == null) {
				return true;
			    } else {
				// The incoming parcel is only valid during this transaction, so its whole contents
				// are copied into a fresh parcel before being handed to another thread.
				data.setDataPosition(0);
				Parcel p = Parcel.obtain();
				p.appendFrom(data, 0, data.dataSize());
				Message m = mEventHandler.obtainMessage(0, 0, 0, p);
				mEventHandler.sendMessage(m);
				return true;
			    }
			case (IBinder.INTERFACE_TRANSACTION):
				reply.writeString(getPVExtnBinderUUID());
				return true;
			default:
				return super.onTransact(code, data, reply, flags);

			}
		}
	};

	private class EventHandler extends Handler {
		public EventHandler(Looper looper) {
		    super(looper);
		}

		@Override
		    public void handleMessage(Message msg) {
		    Parcel p = (Parcel)msg.obj;
		    p.setDataPosition(0);
		    notifyApplication(p);

		}
	}

	/**
	 * Decodes a command-complete parcel and passes status, extension data
	 * and tagged extra information to the listener.
	 */
	public void notifyApplication(Parcel reply) {
		// Nothing is decoded when no listener is set. Expected layout: a skipped int, the status
		// int, the extension data, then a trailing int giving the offset within that data where
		// tag/value pairs begin. 12 bytes is the minimum for the three ints.
		if (mOnExtensionCommandCompleteListener != null) {
			int beginOfExtData;
			String tag;
			Bundle b = new Bundle();
			
			// get extension data
			if (reply.dataSize() < 12) {
				Log.d(LOG_TAG_ASYNC, "ERROR: reply too short: " + reply.dataSize());
				return;
			}
			reply.setDataPosition(0);
			// At position 0, dataAvail equals dataSize, so this seeks to the last 4 bytes, e.g.
			// offset 16 of a 20-byte reply.
			reply.setDataPosition(reply.dataAvail()-4);
			beginOfExtData = reply.readInt();
			Log.d(LOG_TAG_ASYNC, "beginOfExt = " + beginOfExtData);

			// get status
			reply.setDataPosition(0);
			reply.readInt();
			int status = reply.readInt();

			// get extension parcel
			Parcel extData = null;
			
			// Position is now 8, and at least 4 bytes remain, so this branch is always taken. The
			// copy stops before the trailer: a 20-byte reply gives 8 bytes of extension data, and
			// a 12-byte reply gives none.
			if (reply.dataAvail() > 0) {
				extData = Parcel.obtain();
				extData.appendFrom(reply, reply.dataPosition(), reply.dataAvail()-4);
			}

			// The offset must lie within the copied data. With 8 bytes, offsets 0 through 8 are
			// accepted, and 8 means no tags.
			if (extData != null && beginOfExtData >= 0 && beginOfExtData <= extData.dataSize()) {
				extData.setDataPosition(beginOfExtData);
			} else {
				Log.d(LOG_TAG_ASYNC, "ERROR: invalid beginOfExt = " + beginOfExtData);
			}
			// After the loop, extData is left positioned after the last decoded pair. Bytes before
			// the offset are not parsed here.
			while (extData != null && beginOfExtData >= 0 && beginOfExtData <= extData.dataSize()
					&& extData.dataAvail() > 0) {
				tag = extData.readString();
				if (tag == null) {
					Log.d(LOG_TAG_ASYNC, "ERROR: missing tag");
					break;
				}
				// The tag decides how its value is read: these four as ints, the listed string
				// tags as strings. An unknown tag stops decoding, since its value's size is
				// unknown and later pairs cannot be located.
				if (tag.equals(PVExtErrorMessage.TAG_DRMRESULT) || tag.equals(PVExtErrorMessage.TAG_NETWORKERRORCODE) ||
						  tag.equals(PVExtErrorMessage.TAG_HTTPRESPONSECODE) || tag.equals(PVExtErrorMessage.TAG_HTTPNUMREDIRECTS)) {
					// int
					b.putInt(tag, extData.readInt());
				} else if (tag.equals(PVExtErrorMessage.TAG_NETWORKMESSAGE) || 
						tag.equals(PVExtErrorMessage.TAG_HTTPREDIRECTURL) || 
						tag.equals(PVExtErrorMessage.TAG_LUIURL) || 
						tag.equals(PVExtErrorMessage.TAG_SERVERREDIRECTURL) || 
						tag.equals(PVExtErrorMessage.TAG_SERVERCUSTOMDATA) || 
						tag.equals(PVExtErrorMessage.TAG_SERVERACCOUNTID) || 
						tag.equals(PVExtErrorMessage.TAG_SERVERSERVICEID) ) {
					// string
					b.putString(tag, extData.readString());					
				} else {
					Log.d(LOG_TAG_ASYNC, "ERROR: wrong ");
					break;
				}

			}

			// notify Java extension object of command complete.
			mOnExtensionCommandCompleteListener.OnExtensionCommandComplete(status, extData, b);
		}
	}

	public interface OnExtensionCommandCompleteListener {
		public void OnExtensionCommandComplete(int status, Parcel reply, Bundle extInfo);
	}

	private OnExtensionCommandCompleteListener mOnExtensionCommandCompleteListener;

	public void setOnExtensionCommandCompleteListener(OnExtensionCommandCompleteListener mOnExtensionCommandCompleteListener) {
		this.mOnExtensionCommandCompleteListener = mOnExtensionCommandCompleteListener;
	}

	public OnExtensionCommandCompleteListener getOnExtensionCommandCompleteListener() {
		return mOnExtensionCommandCompleteListener;
	}	
}
