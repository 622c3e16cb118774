// Stand-in for the device OMA DRM agent's content reader (not rebuilt with the app). It reads the
// forward-locked DRM messages that DrmStore.createForwardLockedFile writes.
package com.obteria.drm.oma;

import android.content.ContentResolver;
import android.net.Uri;

import com.obteria.drm.InternalUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The whole message is read into memory; the body part is the content. A DRM message is
 * "--boundary" CRLF, header lines, an empty line, the content, then CRLF "--boundary--".
 */
public class DrmContent {

	private static final byte[] CRLF = {'\r', '\n'};

	private final String name;
	/** Header names are kept in lower case. */
	private final Map<String, String> headers = new HashMap<String, String>();
	private byte[] data;
	private int pos;
	private int mark;

	public DrmContent(InputStream is, String mimeType) throws DrmException {
		name = null;
		try {
			parse(is.readAllBytes());
		} catch (IOException e) {
			throw new DrmException(e.getMessage());
		}
	}

	public DrmContent(String filename) throws DrmException {
		name = filename;
		try (InputStream is = new FileInputStream(filename)) {
			parse(is.readAllBytes());
		} catch (IOException e) {
			throw new DrmException(e.getMessage());
		}
	}

	public DrmContent(ContentResolver resolver, Uri uri) throws DrmException {
		name = uri.toString();
		try (InputStream is = resolver.openInputStream(uri)) {
			parse(is.readAllBytes());
		} catch (IOException e) {
			throw new DrmException(e.getMessage());
		}
	}

	private void parse(byte[] raw) throws DrmException {
		int lineEnd = (raw.length >= 2 && raw[0] == '-' && raw[1] == '-') ? indexOf(raw, CRLF, 0) : -1;
		if (lineEnd < 0) {
			throw new DrmException("not a forward-locked DRM message");
		}
		byte[] boundary = Arrays.copyOfRange(raw, 0, lineEnd);
		int start = lineEnd + 2;
		while (true) {
			int end = indexOf(raw, CRLF, start);
			if (end < 0) {
				throw new DrmException("DRM message headers do not end");
			}
			if (end == start) {
				start += 2;
				break;
			}
			String line = new String(raw, start, end - start, StandardCharsets.US_ASCII);
			int colon = line.indexOf(':');
			if (colon > 0) {
				headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
			}
			start = end + 2;
		}
		String encoding = headers.get("content-transfer-encoding");
		if (encoding != null && !encoding.equalsIgnoreCase("binary")) {
			throw new DrmException("unsupported transfer encoding: " + encoding);
		}
		byte[] closing = (new String(CRLF, StandardCharsets.US_ASCII) + new String(boundary, StandardCharsets.US_ASCII) + "--").getBytes(StandardCharsets.US_ASCII);
		// Searched from the end, so content bytes that look like the boundary do not cut it short.
		int end = raw.length - closing.length;
		while (end >= start && !startsAt(raw, closing, end)) {
			end--;
		}
		if (end < start) {
			throw new DrmException("DRM message has no closing boundary");
		}
		data = Arrays.copyOfRange(raw, start, end);
	}

	private static boolean startsAt(byte[] a, byte[] b, int i) {
		if (i < 0 || i + b.length > a.length) {
			return false;
		}
		for (int j = 0; j < b.length; j++) {
			if (a[i + j] != b[j]) {
				return false;
			}
		}
		return true;
	}

	/** First index at or after from where b starts in a, or -1. */
	private static int indexOf(byte[] a, byte[] b, int from) {
		for (int i = from; i <= a.length - b.length; i++) {
			if (startsAt(a, b, i)) {
				return i;
			}
		}
		return -1;
	}

	/** Forward-locked content has no rights object to delete. */
	public void deleteRights() throws DrmException {
	}

	/** Forward-locked content has no rights that run out. */
	public void renewRights(DrmUiHandle handle, int[] permissionsToRenew) throws DrmException {
	}

	public void verifyRights(DrmUiHandle handle, int action, int[] permissions) throws DrmException {
		checkAllowed(action, permissions);
	}

	public void verifyRights(DrmUiHandle handle, int action, int clientInterface, int[] permissions) throws DrmException {
		checkAllowed(action, permissions);
	}

	/**
	 * Forward-locked content may be used on this device without limit, but not forwarded or
	 * exported.
	 */
	private static void checkAllowed(int action, int[] permissions) throws DrmException {
		int[] all = (permissions != null) ? Arrays.copyOf(permissions, permissions.length + 1) : new int[1];
		all[all.length - 1] = action;
		for (int p : all) {
			if (p == DrmAccess.PERMISSION_FORWARD || p == DrmAccess.PERMISSION_EXPORT_MOVE || p == DrmAccess.PERMISSION_EXPORT_COPY) {
				throw new DrmException("forward-locked content cannot be forwarded or exported");
			}
		}
	}

	/**
	 * Returns Date(0): forward-locked rights do not expire, and a time of 0 means unset.
	 */
	public Date startUsage(int action, int[] permissions) throws DrmException {
		checkAllowed(action, permissions);
		return new Date(0);
	}

	public void stopUsage(int action) throws DrmException {
	}

	public int getRightsRenewalStatus() throws DrmException {
		return DrmAccess.RENEW_NONE;
	}

	/**
	 * Returns up to count bytes from the current position, passed through
	 * InternalUtils.protectData as the front class expects; at the end the array is empty.
	 */
	public byte[] read(int count) throws DrmException {
		int n = Math.max(0, Math.min(count, data.length - pos));
		byte[] ret = new byte[n];
		InternalUtils.protectData(Arrays.copyOfRange(data, pos, pos + n), n, ret);
		pos += n;
		return ret;
	}

	public void seek(long offset, int whence) throws DrmException {
		long base;
		if (whence == DrmAccess.SEEK_SET) {
			base = 0;
		} else if (whence == DrmAccess.SEEK_CUR) {
			base = pos;
		} else if (whence == DrmAccess.SEEK_END) {
			base = data.length;
		} else {
			throw new DrmException("unknown seek origin: " + whence);
		}
		if (base + offset < 0 || base + offset > data.length) {
			throw new DrmException("seek out of range");
		}
		pos = (int) (base + offset);
	}

	public long tell() throws DrmException {
		return pos;
	}

	public long getSize() throws DrmException {
		return data.length;
	}

	/**
	 * The whole content is at hand, so its total length is known.
	 */
	public long getAvailableDataSize(boolean[] value) throws DrmException {
		if (value != null && value.length > 0) {
			value[0] = false;
		}
		return data.length;
	}

	/** The value of the message header named key, or null. */
	public byte[] getMetaData(String key) throws DrmException {
		String value = headers.get(key.toLowerCase(Locale.ROOT));
		return (value != null) ? value.getBytes(StandardCharsets.UTF_8) : null;
	}

	/** The message's Content-ID header, or null. */
	public byte[] getContentUri() throws DrmException {
		return getMetaData("Content-ID");
	}

	/** This stand-in reads forward-locked messages only. */
	public boolean isForwardLocked() throws DrmException {
		return true;
	}

	/** A forward-locked message carries no title. */
	public String getTitleInfo() throws DrmException {
		return null;
	}

	public String getMimeType() throws DrmException {
		return headers.get("content-type");
	}

	/** Forward-locked content has no license pages. */
	public DrmLicenseInfo getLicenseInfo() throws DrmException {
		DrmLicenseInfo info = new DrmLicenseInfo();
		info.source = name;
		info.forwardLocked = true;
		info.pending = false;
		info.licensePages = new DrmLicensePage[0];
		return info;
	}

	public String getName() {
		return name;
	}

	public int available() throws IOException {
		return data.length - pos;
	}

	/** The content is held in memory, so there is nothing to release. */
	public void close() throws IOException {
	}

	public long skip(long n) throws IOException {
		long k = Math.max(0, Math.min(n, data.length - pos));
		pos += (int) k;
		return k;
	}

	public boolean markSupported() {
		return true;
	}

	public void mark(int readlimit) {
		mark = pos;
	}

	public void reset() throws IOException {
		pos = mark;
	}
}
