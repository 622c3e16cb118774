// Stand-in for the device OMA DRM agent's UI handle (not rebuilt with the app): it keeps what it
// is given and shows nothing.
package com.obteria.drm.oma;

import android.content.Context;
import android.net.Uri;

public class DrmUiHandle {

	private Context context;
	private long httpSize;
	private boolean flag;
	private String mimeType;
	private Uri uri;
	private boolean open = true;

	public DrmUiHandle(Context context) throws DrmException {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/** Nothing in this stand-in reads the cookie back. */
	public void setHttpCookie(String cookie) {
	}

	public void setHttpSize(long size) {
		httpSize = size;
	}

	public long getHttpSize() {
		return httpSize;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public boolean getFlag() {
		return flag;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setIdAndUri(Uri uri) {
		this.uri = uri;
	}

	public Uri getUri() {
		return uri;
	}

	/** The download descriptor is only shown to the user, and this stand-in shows nothing. */
	public void setDDInfo(String version, String rightsIssuerUrl, String serviceName, String objectURI,
			String installNotifyURI, String nextURL, String description, String vendor, String iconUri,
			long objectSize) {
	}

	/** Nothing in this stand-in reads the data back. */
	public void setData(String data) {
	}

	/** Nothing in this stand-in reads the media type back. */
	public void setMediaType(String mediaType) {
	}

	/** Nothing in this stand-in reads the pid back. */
	public void setPid(int pid) {
	}

	/** The download notification is not shown by this stand-in. */
	public void updateTitle(String title) {
	}

	/** The download notification is not shown by this stand-in. */
	public void updateSize(long currentDldSize, long size) {
	}

	/** The download notification is not shown by this stand-in. */
	public void finish() {
	}

	public boolean isOpen() {
		return open;
	}

	public void close() throws DrmException {
		open = false;
	}
}
