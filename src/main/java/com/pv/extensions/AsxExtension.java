/*
 * Wraps two calls to a player-side ASX extension: ParseAsxFile sends a URL for the extension to
 * parse, and GetUrls reads back a list of URL strings. The constructor must obtain the extension
 * handle first, because every request built by newRequest carries it. Both calls turn a runtime
 * failure of invoke into IllegalAccessException and a nonzero leading reply status into
 * IllegalStateException. Both recycle their two parcels in finally.
 */
package com.pv.extensions;

import android.media.MediaPlayer;
import android.os.Parcel;
import android.util.Log;

import java.util.Vector;

/**
 * Public Interface to ASX PV Extension. 
 */
public class AsxExtension extends PVExtnIface 
{

    /**
     * Opcodes written right after the newRequest header to select which extension API runs.
     */
    public static final int EXTN_API_PARSE_ASX = 0;
    public static final int EXTN_API_GET_ALL_URLS = 1;

    private static final String EXTENSION_NAME = "com.pv.extensions.asxextension";
    private String TAG = "AsxExtension";

    public AsxExtension(MediaPlayer mPlayer) throws InstantiationException {
        Log.d(TAG, "AsxExtension Constructor");
        this.mPlayer = mPlayer;
        QueryExtnInterface(EXTENSION_NAME);
    }

    /**
     * Appends to the caller's vector without clearing it. The reply is a status int, then, if
     * anything follows it, a count and that many strings.
     */
    public void GetUrls(Vector<String> urls)
        throws IllegalAccessException, IllegalStateException 
    {
        Parcel r = newRequest();
        r.writeInt(EXTN_API_GET_ALL_URLS);

        Parcel reply = Parcel.obtain();
        try {
            try { mPlayer.invoke(r, reply); } catch (RuntimeException e) {
                Log.d(TAG, "GetUrls Failed");
                throw new IllegalAccessException();
            }
            reply.setDataPosition(0);
            if (reply.readInt() != 0) {
                Log.d(TAG, "GetUrls Failed");
                throw new IllegalStateException();
            }

            Log.d(TAG, "reply size: "+reply.dataSize());

            // The status int fills the first 4 bytes, so any larger reply is read as a count
            // followed by that many strings.
            if(reply.dataSize() > 4)
            {
                int size = reply.readInt();
                for(int i = 0; i < size; i++)
                {
                    String uurl = new String(reply.readString());
                    Log.w(TAG, "Url "+uurl);
                    urls.add(uurl);
                }

                Log.d(TAG, "Total number of URL: " + size);
            }
        } finally {
            r.recycle();
            reply.recycle();
        }
    }

    public void ParseAsxFile(String url) 
        throws IllegalAccessException, IllegalStateException 
    {
        Parcel r = newRequest();
        r.writeInt(EXTN_API_PARSE_ASX);
        Log.d(TAG, "Url: " + url);
        // url must be non-null, since toString is called on it.
        r.writeString(url.toString());

        Parcel reply = Parcel.obtain();
        try {
            try { mPlayer.invoke(r, reply); } catch (RuntimeException e) {
                Log.d(TAG, "ParseAsxFile Failed");
                throw new IllegalAccessException();
            }
            reply.setDataPosition(0);
            if (reply.readInt() != 0) {
                Log.d(TAG, "ParseAsxFile Failed");
                throw new IllegalStateException();
            }
        } finally {
            r.recycle();
            reply.recycle();
        }
    }

}
