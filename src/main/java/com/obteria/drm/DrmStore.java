package com.obteria.drm;

import com.obteria.drm.oma.DrmException;

import java.io.InputStream;
import java.util.Date;

/**
 * Static pass-through to the internal DrmStore. Every method taking a DrmUiHandle unwraps it, and
 * a null handle is forwarded as null.
 */
public class DrmStore {
	
	/**
	 * Gets secure time.
	 * 
	 * @return Date format secure time.
	 * @throws DrmException
	 */
	public static Date getDrmTime()
	throws DrmException 
	{
		return com.obteria.drm.oma.DrmStore.getDrmTime();
	}

	/**
	 * Calls DRM engine to start the garbage collection process.
	 * 
	 * @throws DrmException
	 */
	public static void garbageCollect()
	throws DrmException
	{
		com.obteria.drm.oma.DrmStore.garbageCollect();
	}

	/**
	 * Persists protected content from a file to the device.
	 * 
	 * @param handle
	 *            Callback for handling user interaction.
	 * @param storeDir
	 *            Store directory.
	 * @param decryptedPath
	 *            Decrypted file path.
	 * @param url
	 *            Content location.
	 * @param contentType
	 *            Content type.
	 * @param HTTPcookies 
	 *            HTTP cookies.
	 * @param context
	 *            Application context.
	 * 
	 * @throws DrmException
	 */
	public static String ingestFromFile(DrmUiHandle handle,
			String storeDir, String decryptedPath, String url,
			String contentType, String HTTPcookies, android.content.Context context)throws DrmException {

		return com.obteria.drm.oma.DrmStore.ingestFromFile(
				(handle != null)? handle.getInternalHandle(): null, 
				storeDir, decryptedPath, url, contentType, HTTPcookies, context);
	}
	
	
	/**
	 * Persists protected content to the device from a specified URL.
	 * 
	 * @param handle
	 *            Callback for handling user interaction.
	 * @param url
	 *            This URL specifies a remote location of a DRM content.
	 * @param mimeType
	 *            MIME type.
	 * @param context
	 *            Application context.
	 *            
	 * @throws DrmException
	 * 
	 */
	public static String ingestFromUrl(DrmUiHandle handle, String url, String mimeType, android.content.Context context)
	throws DrmException 
	{
		return com.obteria.drm.oma.DrmStore.ingestFromUrl(
				(handle != null)? handle.getInternalHandle(): null,
				url, mimeType, context);
	}
	
	/** 
	 * Ingests a Rights Object using a security token.
	 * 
	 * @param handle
	 *            Callback for handling user interaction.
	 * @param storDir
	 *            Store directory.
	 * @param decryptedPath
	 *            Decrypted file path.
	 * @param docUri
	 *            Document URI.
	 * @param HTTPcookies 
	 *            HTTP cookies.
	 * @param securityToken
	 *            Security token.
	 * 
	 * @throws DrmException
	 */
	public static void ingestROFromUrlWithSecurityToken(DrmUiHandle handle , String storDir, String decryptedPath, String docUri, 
													String HTTPcookies, String securityToken)
	throws DrmException {
		// Unlike the ingest methods around it, this returns nothing and takes no Context.
		com.obteria.drm.oma.DrmStore.ingestROFromUrlWithSecurityToken(
				(handle != null)? handle.getInternalHandle(): null, 
						storDir, decryptedPath, docUri, HTTPcookies, securityToken);
	}
	
	/**
	 * Persists protected content from an input stream to the device.
	 * 
	 * @param handle
	 *            Callback for handling user interaction.
	 * @param iStream
	 *            Input stream of the content.
	 * @param storeDir
	 *            Store directory.
	 * @param decryptedPath
	 *            Decrypted file path.
	 * @param docUri
	 *            Document URI.
	 * @param contentType 
	 *            Content type.
	 * @param HTTPcookies 
	 *            HTTP cookies.
	 * @param context
	 *            Application context.
	 * 
	 * @throws DrmException
	 */
	public static String ingestFromStream(DrmUiHandle handle,
			InputStream iStream, String storeDir, String decryptedPath,
			String docUri, String contentType,String HTTPcookies, android.content.Context context)throws DrmException {
		// This overload takes HTTP cookies. The one below takes a security token and an int msg in
		// their place, so a String in the wrong slot still compiles.
		return com.obteria.drm.oma.DrmStore.ingestFromStream(
				(handle != null)? handle.getInternalHandle(): null, iStream,
				storeDir, decryptedPath, docUri, contentType, HTTPcookies, context);
	}

	/**
	 * Persists protected content from an input stream to the device.
	 * 
	 * @param handle
	 *            Callback for handling user interaction.
	 * @param inputStream
	 *            Input stream of the content.
	 * @param storeDir
	 *            Store directory.
	 * @param decryptedPath
	 *            Decrypted file path.
	 * @param url
	 *            Content location.
	 * @param contentType
	 *            Content type.
	 * @param securityToken 
	 *            Security token.
	 * @param msg
	 *            Message value.
	 * @param context
	 *            Application context.
	 */
	public static String ingestFromStream(
			DrmUiHandle handle, InputStream inputStream, String storeDir,
			String decryptedPath, String url, 
			String contentType, String securityToken, int msg, android.content.Context context ) throws DrmException {
		// The security token sits where HTTPcookies sits in the overload above; keep argument
		// order matched to the chosen overload.
		return com.obteria.drm.oma.DrmStore.ingestFromStream((handle != null)? handle.getInternalHandle(): null, inputStream, storeDir, decryptedPath, url, contentType, securityToken, msg, context);
	}

	
	/**
	 * Checks whether the file is a protected file.
	 * 
	 * @param path
	 *            File path.
	 * 
	 * @return the protection status of the file.
	 * @throws DrmException
	 */
	public static int isProtectedFile(String path)
	throws DrmException 
	{
		// The protection status is an int code from the internal store, not a boolean.
		return com.obteria.drm.oma.DrmStore.isProtectedFile(path);
	}
	
	/**
	 * Deletes the specified file.
	 * 
	 * @param path
	 *            File path.
	 * 
	 * @throws DrmException
	 */
	public static void deleteFile(DrmUiHandle handle, boolean[] in_outDirty,
			String path) throws DrmException {
		// in_outDirty is passed as an array, so the internal call can write back into it.
		com.obteria.drm.oma.DrmStore.deleteFile(
				(handle != null)? handle.getInternalHandle(): null,
				in_outDirty, path);
	}
	
	/**
	 * Same as deleteFile above, with a Context forwarded as well.
	 */
	public static void deleteFile(DrmUiHandle handle, boolean[] in_outDirty,
			String path, android.content.Context context) throws DrmException {
		com.obteria.drm.oma.DrmStore.deleteFile(
				(handle != null)? handle.getInternalHandle(): null,
				in_outDirty, path, context);
	}

	/**
	 * Creates a forward locked file.
	 * 
	 * @param dstFullFileFolder
	 *            Destination file path.
	 * @param srcFullFilePathName
	 *            Source file path.
	 * @param codingType
	 *            Coding type.
	 * 
	 * @throws DrmException
	 */
	public static void createForwardLockedFile(String dstFullFileFolder,
			String srcFullFilePathName, int codingType) throws DrmException {
		com.obteria.drm.oma.DrmStore.createForwardLockedFile(dstFullFileFolder, srcFullFilePathName,
				codingType);
	}
	
	
	/**
	 * Creates a backup of the Rights Object associated with the source file.
	 * 
	 * @param filePath The file location of the source file.
	 * 
	 * @throws DrmException 
	 */
	public static void createRoBackupFile(DrmUiHandle handle, String filePath) throws DrmException{	
		com.obteria.drm.oma.DrmStore.createRoBackupFile(
				(handle != null)? handle.getInternalHandle(): null,
				filePath);
	}
	
	/**
	 * Feeds the last known location information to the DRM Agent.
	 * 
	 * @param locationInfo
	 * 			Location information.
	 * @throws DrmException 
	 */
	public static void cacheLastKnownLocation(String locationInfo) throws DrmException{	
		com.obteria.drm.oma.DrmStore.cacheLastKnownLocation(locationInfo);
	}
	
	/**
	 * Prepares the DRM engine for forwarding. 
	 * 
	 * @param handle
	 *            Callback for handling user interaction.
	 * @param MyRo
	 *            Rights Object.
	 */
	public static void prepareToForward(DrmUiHandle handle, String MyRo) throws DrmException {
		com.obteria.drm.oma.DrmStore.prepareToForward(
				(handle != null)? handle.getInternalHandle(): null,
				MyRo);
	}
	
	/**
	 * Get security token
	 * 
	 * @param roapTrigger
	 *            ROAP trigger sent by the peer.
	 * @param target
	 *            Name of the peer to which the token is sent.
	 * @param primaryText
	 *            Primary text of the dialog.
	 * @throws DrmException
	 */
	public static String getSecurityToken(DrmUiHandle handle, String roapTrigger,
			String target, String primaryText, android.content.Context context) throws DrmException {
		// Only getSecurityToken is gated by the permission check in this class; the ingest, delete
		// and backup methods forward without it.
		if(! DrmUtils.checkPermission()){
			throw new DrmException(65537);
		}
		
		return com.obteria.drm.oma.DrmStore.getSecurityToken(
				(handle != null)? handle.getInternalHandle(): null,
				roapTrigger, target, primaryText, context);
	}

	public static String ingestFromFileWithSecurityToken(DrmUiHandle handle,
			String storeDir, String decryptedPath, String url,
			String contentType, String HTTPcookies, String securityToken, android.content.Context context)
			throws DrmException {
		return com.obteria.drm.oma.DrmStore.ingestFromFileWithSecurityToken(
				(handle != null)? handle.getInternalHandle(): null,
				storeDir, decryptedPath, url, contentType, HTTPcookies, securityToken, context);
	}
	
	/**
	 * Synchronized on DrmStore.class, so concurrent scans from any thread run one at a time. No
	 * other method here takes that lock.
	 */
	public synchronized static void drmScan(String mimeType, android.content.Context context){
		com.obteria.drm.oma.DrmStore.drmScan(mimeType, context);
	}
}
