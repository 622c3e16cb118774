package com.pv.extensions;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * MediaMetadataRetriever class provides a unified interface for retrieving
 * frame and meta data from an input media file.
 *
 */
public class PVMediaMetadataRetriever {
    /**
     * The static block has already loaded the library and run native_init before this runs.
     */
    public PVMediaMetadataRetriever() {
        Log.d("PVMediaMetadataRetrieverJAVA", "PVMediaMetadataRetriever() Constructor");
        // Every public native method expects the state created here.
        native_setup();
    }

    /**
     * Call this method after setDataSource(). This method finds a
     * representative frame if successful and returns it as a Bitmap. This
     * is useful for generating a thumbnail for an input data source.
     *
     * @return Bitmap containing a representative frame.
     * @throws IllegalStateException if it is called before setDataSource()
     */
    public native Bitmap captureFrame();

    /**
     * Call this method after setDataSource(). This method retrieves the
     * meta data value associated with the keyCode.
     *
     * The keyCode currently supported is listed below as an example.
     * - METADATA_KEY_DURATION
     * - METADATA_KEY_MIMETYPE
     * - METADATA_KEY_VIDEO_WIDTH
     * - METADATA_KEY_VIDEO_HEIGHT
     *
     * @param keyCode One of the constants listed above at the beginning of
     * this class. For example, METADATA_KEY_BIT_RATE etc.
     *
     * @return The meta data value associate with the given keyCode on
     * success; null on failure.
     */
    public native String extractMetadata(int keyCode);

    /**
     * Call this method after setDataSource(). This method finds the
     * optional graphic or album art associated with the data
     * source.
     *
     * @return Null if no such graphic is found
     */
    public native byte[] extractAlbumArt();

    /**
     * Sets the data source as a content Uri.
     *
     * @param context the Context to use when resolving the Uri
     * @param uri the Content URI of the data you want to extract metadata from.
     * @throws IllegalArgumentException if the URI scheme is unsupported or
     * the data cannot be access
     * @throws SecurityException if the data cannot be accessed due to security
     * restrictions.
     *
     */
    public void setDataSource(Context context, Uri uri)
        throws IllegalArgumentException, SecurityException
    {
        // A null Uri is rejected with a message-less IllegalArgumentException before the context
        // is used.
        if (uri == null) {
            throw new IllegalArgumentException();
        }

        // A Uri with no scheme, or with the "file" scheme, is passed as a plain path and never
        // goes through the ContentResolver.
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("file")) {
            setDataSource(uri.getPath());
            return;
        }

        // This starts as null so the finally block closes only a descriptor that was actually
        // opened.
        AssetFileDescriptor fd = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            try {
                fd = resolver.openAssetFileDescriptor(uri, "r");
            } catch(FileNotFoundException e) {
                // A missing resource is reported to the caller as IllegalArgumentException, not
                // FileNotFoundException.
                throw new IllegalArgumentException();
            }
            if (fd == null) {
                throw new IllegalArgumentException();
            }
            FileDescriptor descriptor = fd.getFileDescriptor();
            if (!descriptor.valid()) {
                throw new IllegalArgumentException();
            }
            // A negative declared length means the whole file is used.
            if (fd.getDeclaredLength() < 0) {
                setDataSource(descriptor);
            } else {
                // The start offset and declared length limit reading to the asset's byte range
                // inside a larger file.
                setDataSource(descriptor, fd.getStartOffset(), fd.getDeclaredLength());
            }
            // This return still runs the finally block and closes fd. That is allowed because the
            // descriptor overloads let the caller close the descriptor as soon as they return.
            return;
        } catch (SecurityException ex) {
        } finally {
            // Close errors are ignored, so they never replace a result or an exception from the
            // try block.
            if (fd != null) {
                try {
                    fd.close();
                } catch(IOException ioEx) {
                }
            }
        }
        // This is reached only when opening or using the descriptor threw SecurityException. The
        // Uri string is then given to the path overload instead.
        setDataSource(uri.toString());
    }

    /**
     * Sets the data source (file) to use.  Call this
     * method before the rest of the methods in this class.  This method may be
     * time-consuming.
     *
     * @param path The path of the input media file.
     * @throws IllegalArgumentException If the path is invalid.
     */
    public native void setDataSource(String path) throws IllegalArgumentException;

    /**
     * Sets the data source (FileDescriptor) to use. It is the caller's responsibility
     * to close the file descriptor. It is safe to do so as soon as this call returns.
     * Call this method before the rest of the methods in this class.
     * This method may be time-consuming.
     *
     * @param fd the FileDescriptor for the file you want to play
     * @throws IllegalArgumentException if the FileDescriptor is invalid
     */
    public void setDataSource(FileDescriptor fd)
        throws IllegalArgumentException
    {
        // intentionally less than LONG_MAX
        setDataSource(fd, 0, 0x7ffffffffffffffL);
    }

    /**
     * Sets the data source (FileDescriptor) to use.  It is the caller's responsibility
     * to close the file descriptor. It is safe to do so as soon as this call returns.
     * Call this method before the rest of the methods in this class.
     * This method may be time-consuming.
     *
     * @param fd the FileDescriptor for the file you want to play
     * @param offset the offset into the file where the data to be played starts, in bytes
     * @param length the length in bytes of the data to be played
     * @throws IllegalArgumentException if the FileDescriptor is invalid
     */
    public native void setDataSource(FileDescriptor fd, long offset, long length)
            throws IllegalArgumentException;

    /**
     * Android Specific Method
     * This method sets the mode of the MMR.
     * Valid Values that can be passed.
     * MODE_GET_METADATA_ONLY - Get All Metadata values
     * MODE_CAPTURE_FRAME_ONLY - Supports only extraction of Thumbnail in .yuv format
     */
    public native void setMode(int mode);

    /**
     * Android Specific Method
     * This method returns the mode of the MMR.
     */
    public native int getMode();

    /**
     * Call it when one is done with the object. This method releases the memory
     * allocated internally.
     */
    public native void release();

    /**
     * This runs once, from the static block after the library has loaded.
     */
    private static native final void native_init();
    private native final void native_setup();
    private native final void native_finalize();
    /**
     * release() can be called earlier, but native_finalize still runs when the object is
     * collected.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            // The try/finally makes super.finalize run even if native_finalize throws.
            native_finalize();
        } finally {
            super.finalize();
        }
    }
    /**
     * No Java code in this class reads or writes this field.
     */
    private int mNativeContext;

    static {
        // The "solopv" library is preferred. The second name is tried only if linking the first
        // fails.
        try {
            System.loadLibrary("solopvmetadataretriever_extn");
        } catch(UnsatisfiedLinkError e) {
            // If this load also fails, its UnsatisfiedLinkError escapes and class initialization
            // fails.
            System.loadLibrary("pvmetadataretriever_extn");
        }
        // This runs after whichever library loaded, and before any instance can be built.
        native_init();
    }

    /* Get Metadata Mode */
    public static final int MODE_GET_METADATA_ONLY = 0x01;
    /* Capture, Only Frame Mode */
    public static final int MODE_CAPTURE_FRAME_ONLY= 0x02;

    /* The Metadata key values.
     * METADATA_KEY_CD_TRACK_NUMBER            CD Track number
     * METADATA_KEY_ALBUM                      Album
     * METADATA_KEY_ARTIST                     Artist
     * METADATA_KEY_AUTHOR                     Author
     * METADATA_KEY_COMPOSER                   Composer
     * METADATA_KEY_DATE                       Date
     * METADATA_KEY_GENRE                      Genre
     * METADATA_KEY_TITLE                      Title
     * METADATA_KEY_YEAR                       Year
     * METADATA_KEY_DURATION                   Duration
     * METADATA_KEY_NUM_TRACKS                 Number of tracks
     * METADATA_KEY_IS_DRM_CRIPPLED            Is drm crippled
     * METADATA_KEY_CODEC                      Codec
     * METADATA_KEY_RATING                     Rating
     * METADATA_KEY_COMMENT                    Comment
     * METADATA_KEY_COPYRIGHT                  Copyright
     * METADATA_KEY_BIT_RATE                   Bit rate
     * METADATA_KEY_FRAME_RATE                 Frame rate
     * METADATA_KEY_VIDEO_FORMAT               Format of Video
     * METADATA_KEY_VIDEO_HEIGHT               Video Height
     * METADATA_KEY_VIDEO_WIDTH                Video Width
     * METADATA_KEY_WRITER                     Writer of the song
     * metadataKey : {
     *    CdTrackNumber, // 0,
     *    Album, // 1,
     *    Artist, // 2,
     *    Author, // 3,
     *    Composer, // 4,
     *    Date, // 5,
     *    Genre, // 6,
     *    Title, // 7,
     *    Year, // 8,
     *    Duration, // 9,
     *    NumTracks, //10
     *    IsDrmCrippled, //11
     *    Codec, //12
     *    Rating, //13
     *    Comment, //14
     *    Copyright, //15
     *    BitRate, //16
     *    FrameRate, //17
     *    VideoFormat,  //18
     *    VideoHeight,  //19
     *    VideoWidth,   //20
     *    Writer,       //21
     *    MIMEType,     //22
     *    DiscNumber,   //23
     *    AlbumArtist   //24
     * }
     */
    public static final int METADATA_KEY_CD_TRACK_NUMBER = 0;
    public static final int METADATA_KEY_ALBUM = 1;
    public static final int METADATA_KEY_ARTIST = 2;
    public static final int METADATA_KEY_AUTHOR = 3;
    public static final int METADATA_KEY_COMPOSER = 4;
    public static final int METADATA_KEY_DATE = 5;
    public static final int METADATA_KEY_GENRE = 6;
    public static final int METADATA_KEY_TITLE = 7;
    public static final int METADATA_KEY_YEAR = 8;
    public static final int METADATA_KEY_DURATION = 9;
    public static final int METADATA_KEY_NUM_TRACKS = 10;
    public static final int METADATA_KEY_IS_DRM_CRIPPLED = 11;
    public static final int METADATA_KEY_CODEC = 12;
    public static final int METADATA_KEY_RATING = 13;
    public static final int METADATA_KEY_COMMENT = 14;
    public static final int METADATA_KEY_COPYRIGHT = 15;
    public static final int METADATA_KEY_BIT_RATE = 16;
    public static final int METADATA_KEY_FRAME_RATE = 17;
    public static final int METADATA_KEY_VIDEO_FORMAT = 18;
    public static final int METADATA_KEY_VIDEO_HEIGHT = 19;
    public static final int METADATA_KEY_VIDEO_WIDTH = 20;
    public static final int METADATA_KEY_WRITER = 21;
    public static final int METADATA_KEY_MIMETYPE = 22;
    public static final int METADATA_KEY_DISCNUMBER = 23;
    /**
     * Keys 0 to 24 follow the order of the list above. The DRM keys continue from 25, so a new key
     * must not reuse a number.
     */
    public static final int METADATA_KEY_ALBUMARTIST = 24;

   /**
    * Metadata keys for various fields related to DRM content.
    *
    * METADATA_KEY_DRM_NUM_COUNTS                 Indicates whether the use count can be
    *                                             enforced for PlayReady protection. Possible
    *                                             values are:
    *                                              0 - Not supported.
    *                                              1 - Partial support.
    *                                              2 - Full Support.
    * METADATA_KEY_DRM_IS_PROTECTED               Checks whether the input clip is protected
    *                                             or not. Possible values are:
    *                                              0 - clip is not protected.
    *                                              1 - clip is protected.
    * METADATA_KEY_DRM_IS_LICENSE_AVAILABLE       Checks whether a license is available for
    *                                             the input clip. Possible values are:
    *                                               0 - no valid license.
    *                                               1 - valid license available.
    * METADATA_KEY_DLA_LICENSE_ISSUER             Possible values:
    *                                              0  - No valid license.
    *                                              1  - Revocation failure.
    *                                              2  - GUID verification failure.
    *                                              3  - MAC verification failure.
    *                                              4  - CRL verification failure.
    *                                              5  - PRND Element is unknown.
    *                                              6  - Element Unknown.
    *                                              7  - License has expired.
    *                                              8  - License not yet valid.
    *                                              9  - Elements missing data.
    *                                              10 - License parsed
    *                                              successfully.
    * METADATA_KEY_DLA_NUM_REDIRECT               When more than one redirect indicated in the
    *                                             license acquisition response being processed,
    *                                             this will indicate the number of failed
    *                                             redirects.
    * METADATA_KEY_DRM_LICENSE_TYPE               The value of this key will be one of the ones
    *                                             listed below.
    *                                              0 - Unknown license type.
    *                                              1 - Transactional rights.
    *                                              2 - Consumption rights.
    *                                              3 - Domain binding rights.
    *                                              4 - Mark rights.
    * METADATA_KEY_DRM_LICENSE_START              Start time of the leeway on playback
    *                                             duration, mapped to the DRM_DeviceTime value
    *                                             indicating the start point of the time period
    *                                             in UTC.
    * METADATA_KEY_DRM_LICENSE_EXPIRY             End time of the leeway on playback
    *                                             duration, mapped to the DRM_DeviceTime value
    *                                             indicating the end point of the time period in
    *                                             UTC.
    * METADATA_KEY_DRM_DURATION                   The total amount of time over which the
    *                                             content key can be used for decryption.
    * METADATA_KEY_DRM_CONTENT_HEADER             The XMR license-ID for this content.
    * METADATA_KEY_DRM_CAN_USE_AS_RINGTONE        Indicates whether the input clip can be used
    *                                             as ringtone for CW devices.
    *                                             Possible values are:
    *                                              0 - cannot be used as ringtone.
    *                                              1 - can be used as ringtone.
    *
    */
   public static final int METADATA_KEY_DRM_NUM_COUNTS = 25;
   /**
    * The DRM keys run from 25 to 35 without gaps, and 36 follows them.
    */
   public static final int METADATA_KEY_DRM_IS_PROTECTED = 26;
   public static final int METADATA_KEY_DRM_IS_LICENSE_AVAILABLE = 27;
   public static final int METADATA_KEY_DLA_LICENSE_ISSUER = 28;
   public static final int METADATA_KEY_DLA_NUM_REDIRECT = 29;
   public static final int METADATA_KEY_DRM_LICENSE_TYPE = 30;
   public static final int METADATA_KEY_DRM_LICENSE_START = 31;
   public static final int METADATA_KEY_DRM_LICENSE_EXPIRY = 32;
   public static final int METADATA_KEY_DRM_DURATION = 33;
   public static final int METADATA_KEY_DRM_CONTENT_HEADER = 34;
   public static final int METADATA_KEY_DRM_CAN_USE_AS_RINGTONE = 35;

   /**
    * Tells whether the content is a compilation album or not.
    * Possible values are:
    *   0 - for not a compilation album.
    *   1 - for a compilation album.
    *
    */
   public static final int METADATA_KEY_COMPILATION = 36;
}
