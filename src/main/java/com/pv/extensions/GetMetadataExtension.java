package com.pv.extensions;

import android.media.MediaPlayer;
import android.os.Parcel;
import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
 * Public Interface to GetMetadata PV Extension.
 */
public class GetMetadataExtension extends PVExtnIface
{
    private static final int GET_METADATA_VALUES = 0;

    private static final String EXTENSION_NAME = "com.pv.extensions.getmetadataextension";

    private static final String TAG = "GetMetadataExtension";

    public GetMetadataExtension(MediaPlayer mPlayer) throws InstantiationException
    {
        Log.d(TAG, "GetMetadataExtension Constructor");
        this.mPlayer = mPlayer;
        QueryExtnInterface(EXTENSION_NAME);
    }

    /**
     * keys must be non-null and are sent in order. The invoke result is not checked; only a reply
     * shorter than one int throws.
     */
    public String[] GetMetadataValues(String[] keys) throws IllegalStateException
    {
        Log.d(TAG, "GetMetadataValues");
        Parcel r = newRequest();
        r.writeInt(GET_METADATA_VALUES);
        r.writeInt(keys.length);
        for (int i = 0; i < keys.length; ++i)
        {
            r.writeString(keys[i]);
        }

        Parcel reply = Parcel.obtain();
        mPlayer.invoke(r, reply);
        Log.d(TAG, "Got reply");
        if (reply.dataSize() < 4)
        {
            throw new IllegalStateException();
        }

        reply.setDataPosition(0);

        int size = reply.readInt();
        // size counts keys and values together, so an odd index always holds a value whose key
        // sits at i - 1.
        String[] values = new String[size];

        Log.d(TAG, "Checking for char*");

        // Entries alternate key, value. Values whose key is marked
        // "valtype=char*" are repacked from every second UCS-2 byte as UTF-8.
        for (int i = 0; i < size; ++i)
        {
            if (i % 2 == 0)
            {
                values[i] = reply.readString();
            }
            else
            {
                String key = values[i - 1];
                String val = reply.readString();
                if (key.indexOf("valtype=char*") >= 0)
                {
                    try
                    {
                        byte[] ucs2;

                        ucs2 = val.getBytes("UCS-2");

                        // The first two bytes are skipped and the byte at each later even offset
                        // is kept. An 8-byte encoding gives 3 bytes, taken from offsets 2, 4 and
                        // 6; an empty value, which encodes to no bytes, gives none.
                        byte[] utf8 = new byte[Math.max(0, ucs2.length / 2 - 1)];

                        for (int j = 2; j < ucs2.length; j += 2)
                        {
                            utf8[j / 2 - 1] = ucs2[j];
                        }

                        val = new String(utf8, "UTF-8");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        // If the charset is unavailable, val is stored as read.
                        Log.d(TAG, "Could not decode char*");
                    }
                }
                values[i] = val;
            }
        }
        return values;
    }
}
