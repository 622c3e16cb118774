package com.pv.extensions;

import android.media.MediaPlayer;
import android.os.Parcel;
import android.util.Log;

/**
 * A class to control the playback of the media.
 * Operations supported are  SetRate, Seek
 */
public class PlaybackControlExtension extends PVExtnIface
{

    private static final String TAG = "PlaybackControlExtension-Java";
    private static final String EXTENSION_NAME = "com.pv.extensions.playbackcontrol";

    // Extension interface APIs implemented by PlaybackControlExtension
    private static final int EXTN_API_SET_RATE = 0;
    /**
     * These ids are the first int written after newRequest() and select the operation; the values
     * must stay distinct.
     */
    private static final int EXTN_API_SEEK = 1;

    /**
     * Constructor
     * @param mPlayer - mediaPlayer on which this instance will be created
     * @throws InstantiationException
     */
    public PlaybackControlExtension(MediaPlayer mPlayer) throws InstantiationException {
        Log.d(TAG, "PlaybackControlExtension Constructor");
        this.mPlayer = mPlayer;
        QueryExtnInterface(EXTENSION_NAME);
    }

    /**
     * This method sets the playback rate.
     * The given rate is multiplied by 1000 before it is passed to the player.
     * @param  rate - rate
     */
    public void SetRate(int rate) throws IllegalAccessException, IllegalStateException {
        Log.d(TAG, "SetRate");

        Parcel request = newRequest();

        // Prepare the request parcel
        request.writeInt(EXTN_API_SET_RATE);
        // Rate is sent scaled by 1000, so 2 becomes 2000. Int multiplication wraps above 2147483
        // or below -2147483, which sends a wrapped value.
        request.writeInt(rate * 1000);

        // Blocking invoke call
        Parcel reply = Parcel.obtain();
        try {
            // A failing invoke raises IllegalAccessException, while a non-zero status in
            // the reply raises IllegalStateException, so callers can tell the two apart.
            try { mPlayer.invoke(request, reply); } catch (RuntimeException e) {
                Log.d(TAG, "SetRate Failed");
                throw new IllegalAccessException();
            }

            // read the status
            reply.setDataPosition(0);
            // Status is the first int of the reply; rewinding first makes the read start there.
            int status = reply.readInt();
            if (status != 0) {
                Log.d(TAG, "SetRate Failed");
                throw new IllegalStateException();
            }
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    /**
     * This method for seeking to the desired position
     * @param position Offset in milliseconds from the start of the file.
     * @param SnapToIFrame 1, Seek to key frame
     * 			otherwise, Seek to any position
     * @param ForwardSeek - 1 for forward seek, otherwise backward seek
     */
    public void Seek(int position, int SnapToIFrame, int ForwardSeek) throws IllegalAccessException, IllegalStateException{
        // Only exactly 1 counts as true; any other value, 2 or -1 included, means an any-frame
        // seek or a backward seek.
        Seek (position, (1 == SnapToIFrame), (1 == ForwardSeek));
    }

    /**
     * This method for seeking to the desired position
     * @param position Offset in milliseconds from the start of the file.
     * @param SnapToIFrame true, Seek to key frame
     * 			false, Seek to any position
     * @param ForwardSeek - true for forward seek, false for backward seek
     */
    public void Seek (int position, boolean SnapToIFrame, boolean ForwardSeek) throws IllegalAccessException, IllegalStateException{
        Log.d(TAG, "Seek");

        int seekMode;
        if (SnapToIFrame == true){
            // seek to key frame
            seekMode = 1;
        }else{
            // seek to any frame
            seekMode = 0;
        }
        int seekDirection; // 0 is Forward seek, 1 is Backward seek
        // This is inverted: ForwardSeek false is sent as 1.
        if (ForwardSeek == false){
            seekDirection = 1;
        }else{
            seekDirection = 0;
        }

        Parcel request = newRequest();

        // Prepare the request parcel
        request.writeInt(EXTN_API_SEEK);
        // The field order position, mode, direction is part of the request layout and must not be
        // reordered.
        request.writeInt(position);
        request.writeInt(seekMode);
        request.writeInt(seekDirection);

        // Blocking invoke call
        Parcel reply = Parcel.obtain();
        try {
            try { mPlayer.invoke(request, reply); } catch (RuntimeException e) {
                Log.d(TAG, "Seek Failed");
                throw new IllegalAccessException();
            }

            // read the status
            reply.setDataPosition(0);
            int status = reply.readInt();
            if (status != 0) {
                Log.d(TAG, "Seek Failed");
                throw new IllegalStateException();
            }
        } finally {
            request.recycle();
            reply.recycle();
        }
    }
}
