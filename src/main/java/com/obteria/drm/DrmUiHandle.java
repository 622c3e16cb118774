package com.obteria.drm;

import com.obteria.drm.oma.DrmException;

/**
 * This class is used to pass objects and parameters between the DRM agent and
 * the UI classes when there is a user interaction required.
 */
public class DrmUiHandle {
	
	/**
	 * Every method delegates to this internal object. DrmContent and DrmStore reach it through
	 * getInternalHandle to pass it to their internal calls.
	 */
	private com.obteria.drm.oma.DrmUiHandle handle;
	
	/**
	 * Class initialized with the application context.
	 * 
	 * @param cntx
	 *            context of application.
	 */
	public DrmUiHandle(android.content.Context cntx) throws DrmException{
		// Assigned only here, so after a successful construction the handle is never null. A
		// DrmException leaves no wrapper at all.
		handle = new com.obteria.drm.oma.DrmUiHandle(cntx);
	}

	/**
	 * Returns the context.
	 * 
	 * @return the context of the handle.
	 */
	public android.content.Context getContext(){
		return handle.getContext();
	}
	
	/**
	 * Set Http Cookie.
	 * 
	 * @param cookie
	 *            HTTP cookie.
	 */
	public void setHttpCookie(String cookie){
		handle.setHttpCookie(cookie);
	}
	
	/**
	 * Accept the file size to download.
	 * 
	 * @param size
	 *            file size to download
	 */
	public void setHttpSize(long size){
		handle.setHttpSize(size);
	}
	
	/**
	 * Returns file size of DRM download file.
	 * 
	 * @return file size of DRM download file.
	 */
	public long getHttpSize(){
		return handle.getHttpSize();
	}
	
	/**
	 * Sets the flag.
	 * @param flag Flag value.
	 */
	public void setFlag(boolean flag){
		handle.setFlag(flag);
	}
	
	/**
	 * Get the value of the flag for an object
	 * @return Flag value.
	 */
	public boolean getFlag(){
		return handle.getFlag();
	}
	
	/**
	 * Accept MimeType 
	 */
	
	public void setMimeType(String mimeType){
		handle.setMimeType(mimeType);
	}
	
	/**
	 * Return MimeType 
	 */
	
	public String getMimeType(){
		return handle.getMimeType();
	}
	
	
	/**
	 * Stores the Uri on the internal handle; getUri reads it back from there.
	 */
	public void setIdAndUri(android.net.Uri uri){
		handle.setIdAndUri(uri);
	}
	
	public android.net.Uri getUri(){
		return handle.getUri();
	}
	
	 /** 
     * Set DD related information into DrmUiHandle.
     */
	public void setDDInfo(String version, String rightsIssuerUrl,
            String serviceName, String objectURI, String installNotifyURI, String nextURL,
            String description, String vendor, String iconUri, long objectSize){
		// Ten values forwarded in the same order. All but objectSize are Strings, so swapped
		// arguments still compile.
		handle.setDDInfo(version, rightsIssuerUrl, serviceName, objectURI, installNotifyURI,nextURL, description, vendor, iconUri, objectSize);
	}
	
	/**
	 * Set data in the handle.
	 */
	public void setData(String data){
		handle.setData(data);
	}

	/**
	 * Set media type of DRM download file.
	 * 
	 * @param mediaType
	 *            media type
	 */
	public void setMediaType(String mediaType){
		handle.setMediaType(mediaType);
	}
	
	/**
	 * Set Pid of the application download the DRM file.
	 * 
	 * @param pid
	 *            process id
	 */
	public void setPid(int pid){
		handle.setPid(pid);
	}

	/**
	 * Update Notification title.
	 * 
	 * @param title
	 *            Name of the title.
	 */
	public void updateTitle(String title){
		handle.updateTitle(title);
	}
	
	/**
	 * Update Notification size.
	 * 
	 * @param currentDldSize downloaded size.
	 * @param size total size.
	 */
	public void updateSize(long currentDldSize, long size){
		handle.updateSize(currentDldSize, size);
	}

	/**
	 * Indicates when the download was successful or failed.
	 */
	public void finish(){
		handle.finish();
	}

	/**
	 * Gets boolean value of an open DrmUihandle.
	 * 
	 * @return boolean value of an open DrmUihandle.
	 */
	public boolean isOpen(){
		return handle.isOpen();
	}
	
	/**
	 * Closes the handle.
	 * 
	 * @throws DrmException
	 */
	public void close() throws DrmException{
		handle.close();
	}
	
	public com.obteria.drm.oma.DrmUiHandle getInternalHandle(){
		return handle;
	}
}
