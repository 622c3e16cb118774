package com.pv.extensions;

import android.media.MediaPlayer;
import android.os.Parcel;
import android.util.Log;

import java.io.FileDescriptor;

/**
 * A class to support setting parameters
 * If any parameter fails to be set, the failure is logged.
 *
 */

public class SetParameterExtension extends PVExtnIface{

    // Class Name stamp
    private static final String TAG = "SetParameterExtension";

    // Extension name
    private final static String EXTENSION_NAME = "com.pv.extensions.setparameterextension";

    // Extension interface APIs implemented by SetParameterExtension
    private static final int EXTN_API_SET_PARAMETER = 0;

    /**
     * Constructor
     * @param player - mediaPlayer on which this instance will be created
     * @throws InstantiationException
     */
    public SetParameterExtension(MediaPlayer player) throws InstantiationException
    {
        Log.d(TAG, "SetParameterExtension Constructor");
        mPlayer = player;

        QueryExtnInterface(EXTENSION_NAME);
    }

    /**
     * This function sets the property with Integer value for the given key
     * @param key
     * @param value
     */
    public void SetParameter(String key, int value)
    {
        Log.d(TAG, "SetParameter with Int value");

        // The request layout is the API id, then the key, then the value. Parcel writes no type
        // tag, so int, float, double, string and descriptor values differ only in their encoding.
        Parcel cmdData = newRequest();

        // Prepare the request parcel
        cmdData.writeInt(EXTN_API_SET_PARAMETER);

        // append the key
        cmdData.writeString(key);

        // append the integer parameter
        cmdData.writeInt(value);

        // Set Parameter
        try {
            // Both invoke and status failures end here; they are only logged, and the caller gets
            // no indication that the parameter was not set.
            _SetParameter(cmdData);
        } catch (Exception e){
            Log.e(TAG, "SetParameter Failed");
        }
    }

    /**
     * This function sets the property with Float value for the given key
     * @param key
     * @param value
     */
    public void SetParameter(String key, float value)
    {
        // The overload chosen by the argument type decides the encoding, so a literal 1.5 selects
        // the double version, not this one.
        Log.d(TAG, "SetParameter with float value");

        Parcel cmdData = newRequest();

        // Prepare the request parcel
        cmdData.writeInt(EXTN_API_SET_PARAMETER);

        // append the key
        cmdData.writeString(key);

        // append the float parameter
        cmdData.writeFloat(value);

        // Set Parameter
        try {
            _SetParameter(cmdData);
        } catch (Exception e){
            Log.e(TAG, "SetParameter Failed");
        }
    }

    /**
     * This function sets the property with Double value for the given key
     * @param key
     * @param value
     */
    public void SetParameter(String key, double value)
    {
        Log.d(TAG, "SetParameter with double value");

        Parcel cmdData = newRequest();

        // Prepare the request parcel
        cmdData.writeInt(EXTN_API_SET_PARAMETER);

        // append the key
        cmdData.writeString(key);

        // append the double parameter
        cmdData.writeDouble(value);

        // Set Parameter
        try {
            _SetParameter(cmdData);
        } catch (Exception e){
            Log.e(TAG, "SetParameter Failed");
        }
    }

    /**
     * This function sets the property with String value for the given key
     * @param key
     * @param value
     */
    public void SetParameter(String key, String value)
    {
        Log.d(TAG, "SetParameter with string value");

        Parcel cmdData = newRequest();

        // Prepare the request parcel
        cmdData.writeInt(EXTN_API_SET_PARAMETER);

        // append the key
        cmdData.writeString(key);

        // append the string parameter
        cmdData.writeString(value);

        // Set Parameter
        try {
            _SetParameter(cmdData);
        } catch (Exception e){
            Log.e(TAG, "SetParameter Failed");
        }
    }

    /**
     * This function sets the property with FileDescriptor value for the given key
     * @param key
     * @param fd
     */
    public void SetParameter(String key, FileDescriptor fd)
    {
        Log.d(TAG, "SetParameter with FileDescriptor value");
        Parcel cmdData = newRequest();

        // Prepare the request parcel
        cmdData.writeInt(EXTN_API_SET_PARAMETER);

        // append the key
        cmdData.writeString(key);

        // append the file descriptor parameter
        cmdData.writeFileDescriptor(fd);

        // Set Parameter
        try {
            _SetParameter(cmdData);
        }catch (Exception e){
            Log.e(TAG, "SetParameter Failed");
        }
    }

    private void _SetParameter(Parcel cmdData) throws IllegalAccessException, IllegalStateException {

        // Writing left the position at the end of the request; this moves it back to the first
        // byte before invoke.
        cmdData.setDataPosition(0);

        // Blocking invoke call
        Parcel replyData = Parcel.obtain();
        try {
            // A failing invoke and a non-zero reply status raise different exceptions, but
            // every public caller catches both alike.
            try { mPlayer.invoke(cmdData, replyData); } catch (RuntimeException e) {
                throw new IllegalAccessException();
            }

            // read the status
            replyData.setDataPosition(0);
            // Status is the first int of the reply, read after rewinding the reply to its start.
            int status = replyData.readInt();
            if (status != 0) {
                throw new IllegalStateException();
            }
        } finally {
            // Recycling the request also closes the duplicate that writeFileDescriptor made
            cmdData.recycle();
            replyData.recycle();
        }
    }

}
