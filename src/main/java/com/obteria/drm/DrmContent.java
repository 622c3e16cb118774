package com.obteria.drm;

import com.obteria.drm.oma.DrmException;
import com.obteria.drm.oma.DrmLicenseInfo;

import java.io.IOException;

/**
 * This class controls the viewing of protected content.
 * 
 * The DrmContent is extended from {@link java.io.InputStream}, and hence the convenience operations
 * such as read(), available(), seek() and skip() are provided.  However, it is different from a normal
 * Java InputStream. For example, the read(buffer,offset,length) method requires a buffer
 * to accept the decrypted data.  A special method {@link #seek} sets the current position of the
 * content. Finally, {@link #close} must be called when the DrmContent is no longer needed.
 * 
 */
public class DrmContent extends java.io.InputStream{
	/**
	 * All work is delegated to this internal object. This class adds only the permission check and
	 * the restoreData step in read(int), plus the InputStream adaptation.
	 */
	private com.obteria.drm.oma.DrmContent handle;
	
	/**
	 * Constructs a DrmContent object.
	 * 
	 * @param is The DRM input stream object.
	 * @param mimeType MIME type (can be null).
	 * @throws DrmException
	 */
	public DrmContent(java.io.InputStream is, String mimeType) throws DrmException {
		handle = new com.obteria.drm.oma.DrmContent(is, mimeType);
	}

	/** 
	 * Constructs a DrmContent object.
	 * 
	 * @param filename DRM-protected file name.
	 * @throws DrmException
	 */
	public DrmContent(String filename) throws DrmException {
		handle = new com.obteria.drm.oma.DrmContent(filename);
	}

	/** 
	 * Constructs a DrmContent object.
	 * 
	 * @param resolver Content resolver.
	 * @param uri The Uri to get a stream.
	 * @throws DrmException
	 */
	public DrmContent(android.content.ContentResolver resolver, android.net.Uri uri) throws DrmException {
		handle = new com.obteria.drm.oma.DrmContent(resolver, uri);
	}
	
	/**
	 * Deletes the rights object of the DRM-protected content corresponding to
	 * this DrmContent object.
	 * 
	 * @throws DrmException
	 */
	public void deleteRights() throws DrmException {
		handle.deleteRights();
	}

	/**
	 * Requests the DRM agent to renew the user-specified permissions of the
	 * rights.
	 * 
	 * @param UIHandle DrmUiHandle object used by Drm manager to interact with user.
	 * @param permissionsToRenew Array of integers representing permissions to renew.
	 * 
	 * @throws DrmException
	 */
	public void renewRights(DrmUiHandle UIHandle, int[] permissionsToRenew)
	throws DrmException {
		// A null DrmUiHandle is forwarded as null rather than unwrapped, so callers may pass null
		// without a NullPointerException here.
		com.obteria.drm.oma.DrmUiHandle h = null;
		if ( UIHandle != null )
			h = UIHandle.getInternalHandle();
		handle.renewRights(h, permissionsToRenew);
	}

	/**
	 * Verifies the rights for one action against the rights object corresponding
	 * to the DRM-protected content. It does not start the specified action but
	 * simply verifies that it may be started later using {@link #startUsage}.
	 * 
	 * @param UIHandle DrmUiHandle object used by Drm manager to interact with user.
	 * @param action  Integer constant representing an action to verify.
	 * @param permissions Array of integers representing permissions to check. 
	 * 
	 * @throws DrmException
	 */
	public void verifyRights(DrmUiHandle UIHandle, int action,
			int[] permissions) throws DrmException {
		// Same null handling as renewRights.
		com.obteria.drm.oma.DrmUiHandle h = null;
		if ( UIHandle != null )
			h = UIHandle.getInternalHandle();
		handle.verifyRights(h, action, permissions);
	}

	/**
	 * Verifies the rights for one action against the rights object for the given 
	 * client interface.
	 * 
	 * @param UIHandle DrmUiHandle object used by Drm manager to interact with user.
	 * @param action  Integer constant representing an action to verify.
	 * @param clientInterface  The client interface type for which rights are verified.
	 * @param permissions Array of integers representing permissions to check. 
	 *  
	 * @throws DrmException
	 */
	public 
	void verifyRights(DrmUiHandle UIHandle, int action, 
			int clientInterface, int[] permissions)
	throws DrmException
	{
		com.obteria.drm.oma.DrmUiHandle h = null;
		if ( UIHandle != null )
			h = UIHandle.getInternalHandle();
		handle.verifyRights(h, action, clientInterface, permissions);
	}


	/**
	 * Requests the DRM agent to start playing the rights of the DRM-protected 
	 * content corresponding to this DrmContent object.
	 * 
	 * @param action The action to play.
	 * @param permissions Array of integers representing permissions to use.
	 * 
	 * @return The expiration date for the rights associated with this DrmContent object.
	 * 
	 * @throws DrmException 
	 */
	public java.util.Date startUsage(int action, int [] permissions) throws DrmException {
		return handle.startUsage(action, permissions);
	}

	/**
	 * Requests the DRM agent to stop playing the rights of the DRM-protected 
	 * content corresponding to {@link DrmContent}.
	 * 
	 * @param action The action to stop.
	 * 
	 * @throws DrmException
	 */
	public void stopUsage(int action) throws DrmException {
		handle.stopUsage(action);
	}
	
	/**
	 * Checks the rights renewal status.
	 * 
	 * @return the rights renewal status.
	 * @throws DrmException 
	 */
	public int getRightsRenewalStatus() throws DrmException {
		return handle.getRightsRenewalStatus();
	}

	/**
	 * Reads the requested number of bytes from the DRM-protected content 
	 * corresponding to {@link DrmContent}.
	 * <p>
	 * The amount of data returned may be less than requested.
	 * 
	 * @param count The number of bytes of decrypted content to read.
	 * 
	 * @return The byte array of decrypted content read. Client 
	 * must check the length of the byte array returned, because it may be less 
	 * than the number of bytes requested.
	 * 
	 * @throws DrmException if permission is denied, count is less than 1,
	 * or no data could be read.
	 */
	public byte[] read(int count) throws DrmException {
		// Every decrypting read passes this gate first. A failed check aborts before any data is
		// pulled from the handle. DrmStore.getSecurityToken uses the same gate.
		if(! DrmUtils.checkPermission()){
			throw new DrmException(65537);
		}
		
		// Rejects zero as well. So the InputStream reads below turn a zero-length request with
		// data available into an IOException instead of returning 0.
		if(count < 1)
			throw new DrmException(65540);
		
		byte[] protectedBuffer = handle.read(count);
		// An empty result is an error, so a successful call always returns at least one byte.
		if(protectedBuffer.length < 1)
			throw new DrmException(196612);
		
		byte[] recoveredBuffer = new byte[protectedBuffer.length];
		if(recoveredBuffer.length < protectedBuffer.length){
			throw new DrmException(65539);
		}
		
		// The handle's bytes are mapped back byte by byte through restoreData, the inverse of
		// InternalUtils.protectData. Both arrays have the same length, so every index below n
		// exists in each.
		InternalUtils.restoreData(protectedBuffer, protectedBuffer.length, recoveredBuffer);
		
		return recoveredBuffer;
	}

	/**
	 * Sets the view position in the DRM-protected content.
	 * 
	 * @param offset
	 *            Number of bytes to move.
	 * @param whence
	 *            The starting location from which the offset is added.
	 * 
	 * @throws DrmException
	 */
	public void seek(long offset, int whence) throws DrmException {
		// seek, tell, skip and the mark methods act on the handle directly. They only move the
		// position and never pass through restoreData.
		handle.seek(offset, whence);
	}
	
	/**
	 * Returns the current view position in the DRM-protected content.
	 * 
	 * @return
	 *            Current view position.
	 * @throws DrmException
	 */
	public long tell() throws DrmException {
		return handle.tell();
	}
	
	/**
	 * Returns the total size of the whole DRM-protected media stream.
	 * 
	 * @return
	 *            Total size of the whole DRM-protected media stream.
	 * @throws DrmException 
	 */
	public long getSize() throws DrmException {
		return handle.getSize();		
	}

	/**
	 * Returns the available size of decrypted data of the 
	 * DRM-protected media stream.
	 * @param value 
	 * 		Out: whether the total length is unknown.
	 * @throws DrmException
	 */
	public long getAvailableDataSize(boolean[] value) throws DrmException {
		return handle.getAvailableDataSize(value);
	}
	
	/**
	 * Returns the metadata information corresponding to the requested key, 
	 * if it exists.
	 * 
	 * @param key Metadata key.
	 *  
	 * @return value Values corresponding to the key depending
	 * on the content type.
	 * @throws DrmException
	 */
	public byte[] getMetaData(String key)
	throws DrmException
	{
		return handle.getMetaData(key);
	}

	/**
	 * Returns the content's unique identifier as provided in the DRM
	 * protected content.
	 * @throws DrmException 
	 */
	public byte[] getContentUri() throws DrmException{
		return handle.getContentUri();
	}

	/**
	 * Checks whether the content is a forward locked DRM (FL) file.
	 * 
	 * @return Returns true if the content is a forward locked DRM (FL) file.
	 * 
	 * @throws DrmException
	 */
	public boolean isForwardLocked() throws DrmException {
		return handle.isForwardLocked();
	}

	/**
	 * Returns the title information of the content.
	 * 
	 * @return Title information.
	 * 
	 * @throws DrmException 
	 */
	public String getTitleInfo() throws DrmException {
		return handle.getTitleInfo();
	}
	
	/**
	 * Gets the content MIME type for the specific DRM scheme.
	 * 
	 * @return String MIME type.
	 * 
	 * @throws DrmException 
	 */
	public String getMimeType() throws DrmException {
		return handle.getMimeType();
	}
	
	/**
	 * Returns information corresponding to the specified 
	 * DRM-protected content's license.
	 * 
	 * @return Information corresponding to the specified 
	 * DRM-protected content's license.
	 * 
	 * @throws DrmException 
	 */
	public DrmLicenseInfo getLicenseInfo() throws DrmException {
		return handle.getLicenseInfo();
	}

	/**
	 * Returns the name of the content being processed.
	 * 
	 * @return the name of the content.
	 */
	public String getName() {
		return handle.getName();
	}

	/**
	 * Closes the content when the object is garbage collected.
	 */	
	@Override
	protected void finalize() throws Throwable {
		// Backstop for callers that never call close. It runs on the finalizer thread at an
		// unpredictable time.
		close();
	}
	
	/** 
	 * Returns the number of bytes of the DRM-protected content corresponding 
	 * to this {@link DrmContent} object that are currently available for reading. 
	 * 
	 * @return the available decryptable bytes in the stream.
	 * 
	 * @throws IOException
	 * 
	 * @see #read()
	 */
	@Override
	public int available() throws IOException {	
		// The read methods use this value as their end-of-stream test: zero or less means they
		// return -1.
		return handle.available();
	}

	/**
	 * Releases the resources associated with the {@link DrmContent} object.
	 * 
	 * @throws IOException
	 */
	@Override
	public void close() throws IOException {
		handle.close();
	}

	/**
	 * Reads up to length bytes of data from the content and stores them into 
	 * buffer at the specified offset.
	 * 
	 * @param buffer buffer used for out values.
	 * @param offset index in buffer
	 * @param length the number of bytes to decrypt to read 
	 * 
	 * @return Returns the number of bytes read if successful
	 * 
	 * @throws IOException
	 */
	@Override
	public synchronized int read(byte[] buffer, int offset, int length) throws IOException {		
		if (buffer == null) {
			throw new NullPointerException();
		} else if (offset < 0 || length < 0 || offset + length > buffer.length) {
			throw new IndexOutOfBoundsException();
		} else {
			available();
			if (available() <= 0) {
				return -1;
			} else {
				try {
					// length is passed as is, so a zero length with data available reaches
					// read(int) and becomes an IOException. A short read copies only temp.length
					// bytes and reports that count.
					byte[] temp = read(length);
					System.arraycopy(temp, 0, buffer, offset, temp.length);
					return temp.length;
				} catch (DrmException e) {
					// Only the message survives; the DrmException is not attached as the cause.
					throw new IOException(e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Reads up to buffer.length bytes of data from the content and stores them into 
	 * buffer.
	 * 
	 * @param buffer the buffer into which data will be read from the drm content
	 * 
	 * @return Returns the number of bytes read if successful
	 * 
	 * @throws IOException
	 */
	@Override
	public synchronized int read(byte[] buffer) throws IOException {
		if (buffer == null) {
			throw new NullPointerException();
		} else {
			int numAvailable = available();
			
			if (numAvailable <= 0) {
				return -1;
			} else {				
				try {
					// The request is capped at available(). With 10 bytes available and a
					// 4096-byte buffer, only 10 are asked for. An empty buffer gives a zero
					// request and an IOException.
					byte[] temp = read(Math.min(numAvailable, buffer.length));
					System.arraycopy(temp, 0, buffer, 0, temp.length);
					return temp.length;
				} catch (DrmException e) {
					throw new IOException(e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Reads the next byte of the decrypted content. The byte is returned as an
	 * integer in the range 0-255. Returns -1 if the end of file is reached.
	 * 
	 * @return the next decrypted byte of data, or -1 if the end of the stream 
	 * is reached.
	 * 
	 * @throws IOException
	 */
	@Override
	public synchronized int read() throws IOException {
		available();
		if (available() <= 0) {
			return -1;
		} else {
			try {
				byte[] temp = read(1);
				if (temp.length > 0) {
					// Masks the signed byte into 0..255, so a byte of -1 (0xFF) returns 255 and is
					// not confused with end of stream.
					return temp[0] & 0xFF;
				} else {
					return -1;
				}
			} catch (DrmException e) {
				throw new IOException(e.getMessage());
			}
		}
	}	
	
	/**
	 * Skips n bytes of input from this input stream.
	 * 
	 * @param n the number of bytes to be skipped 
	 * 
	 * @return the actual number of bytes skipped.
	 * 
	 * @throws IOException
	 */
	@Override
	public synchronized long skip(long n) throws IOException {
		return handle.skip(n);
	}
	
	@Override
    public boolean markSupported() {
        return handle.markSupported();
    }

	/**
	 * Marks the current position in this DRM input stream.
	 * 
	 * @param readlimit sets a limit on the maximum number of 
	 * bytes that can  be read before the mark position becomes 
	 * invalid
	 */
	@Override
	public void mark(int readlimit) {
		handle.mark(readlimit);
	}
	
	/**
	 * Repositions this stream to the position at the time the
     * <tt>mark</tt> method was last called on this input stream.
	 * 
	 * @throws IOException
	 */
    @Override
    public synchronized void reset() throws IOException {
        handle.reset();
    }
    
    /**
     * Returns the internal handle
     */
    public com.obteria.drm.oma.DrmContent getInternalHandle(){
    	// Reads made directly on the returned object skip both the permission check and
    	// restoreData.
    	return handle;
    }
}
