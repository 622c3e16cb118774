// Stand-in for the device OMA DRM agent's store (not rebuilt with the app). It writes forward-locked
// DRM messages (OMA DRM v1 .dm: the content as one binary body part naming its MIME type) and
// registers them with the content://drm.oma/contents provider. It holds no rights objects.
package com.obteria.drm.oma;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;

public class DrmStore {

	private static final String BOUNDARY = "forward-lock-boundary";

	/** Where the device mounts its external storage. */
	private static final String SDCARD = "/mnt/sdcard/";

	/** The device clock: this stand-in has no secure clock. */
	public static Date getDrmTime() throws DrmException {
		return new Date();
	}

	/** No rights objects are kept, so there is nothing to collect. */
	public static void garbageCollect() throws DrmException {
	}

	/**
	 * Copies the file at decryptedPath into storeDir, named by the last segment of url, and
	 * registers it.
	 */
	public static String ingestFromFile(DrmUiHandle handle, String storeDir, String decryptedPath, String url,
			String contentType, String HTTPcookies, Context context) throws DrmException {
		try (InputStream is = new FileInputStream(decryptedPath)) {
			return ingestFromStream(handle, is, storeDir, decryptedPath, url, contentType, HTTPcookies, context);
		} catch (IOException e) {
			throw new DrmException(e.getMessage());
		}
	}

	/** Downloads url into the app's files folder and registers it. */
	public static String ingestFromUrl(DrmUiHandle handle, String url, String mimeType, Context context) throws DrmException {
		try (InputStream is = new URL(url).openStream()) {
			return ingestFromStream(handle, is, context.getFilesDir().getPath(), null, url, mimeType, null, context);
		} catch (IOException e) {
			throw new DrmException(e.getMessage());
		}
	}

	/** Rights objects are not handled here: only forward-locked content, which needs none. */
	public static void ingestROFromUrlWithSecurityToken(DrmUiHandle handle, String storDir, String decryptedPath,
			String docUri, String HTTPcookies, String securityToken) throws DrmException {
		throw new DrmException("rights objects are not handled by this DRM agent stand-in");
	}

	/**
	 * Writes the stream into storeDir, named by the last segment of docUri, registers the file and
	 * returns its path.
	 */
	public static String ingestFromStream(DrmUiHandle handle, InputStream iStream, String storeDir, String decryptedPath,
			String docUri, String contentType, String HTTPcookies, Context context) throws DrmException {
		File file = new File(storeDir, Uri.parse(docUri).getLastPathSegment());
		try (OutputStream os = new FileOutputStream(file)) {
			iStream.transferTo(os);
		} catch (IOException e) {
			throw new DrmException(e.getMessage());
		}
		scanFile(file, context);
		return file.getPath();
	}

	/** Same as the overload above; the security token is not checked here. */
	public static String ingestFromStream(DrmUiHandle handle, InputStream inputStream, String storeDir,
			String decryptedPath, String url, String contentType, String securityToken, int msg, Context context)
			throws DrmException {
		return ingestFromStream(handle, inputStream, storeDir, decryptedPath, url, contentType, null, context);
	}

	/** PROTECTION_OMA_DRM_MESSAGE for a forward-locked message, else PROTECTION_NOT_PROTECTED. */
	public static int isProtectedFile(String path) throws DrmException {
		if (!new File(path).isFile()) {
			throw new DrmException("no such file: " + path);
		}
		try {
			new DrmContent(path);
			return DrmAccess.PROTECTION_OMA_DRM_MESSAGE;
		} catch (DrmException e) {
			return DrmAccess.PROTECTION_NOT_PROTECTED;
		}
	}

	/** Deletes the file and sets in_outDirty[0]. */
	public static void deleteFile(DrmUiHandle handle, boolean[] in_outDirty, String path) throws DrmException {
		if (!new File(path).delete()) {
			throw new DrmException("cannot delete " + path);
		}
		if (in_outDirty != null && in_outDirty.length > 0) {
			in_outDirty[0] = true;
		}
	}

	/** Also removes the file's row from the DRM content provider. */
	public static void deleteFile(DrmUiHandle handle, boolean[] in_outDirty, String path, Context context)
			throws DrmException {
		deleteFile(handle, in_outDirty, path);
		context.getContentResolver().delete(DrmAccess.CONTENT_URI, DrmAccess.Columns.DATA + "=?", new String[] {path});
	}

	/**
	 * Forward-locks the file at path in place as a DRM message of the given content MIME type.
	 * Only codingType 0 (binary) is written.
	 */
	public static void createForwardLockedFile(String path, String mimeType, int codingType) throws DrmException {
		if (codingType != 0) {
			throw new DrmException("unsupported coding type: " + codingType);
		}
		try {
			byte[] content;
			try (InputStream is = new FileInputStream(path)) {
				content = is.readAllBytes();
			}
			try (OutputStream os = new FileOutputStream(path)) {
				os.write(("--" + BOUNDARY + "\r\nContent-Type: " + mimeType
						+ "\r\nContent-Transfer-Encoding: binary\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				os.write(content);
				os.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.US_ASCII));
			}
		} catch (IOException e) {
			throw new DrmException(e.getMessage());
		}
	}

	/** Forward-locked content has no rights object to back up. */
	public static void createRoBackupFile(DrmUiHandle handle, String filePath) throws DrmException {
	}

	/** No rights here are bound to a location, so the location is not kept. */
	public static void cacheLastKnownLocation(String locationInfo) throws DrmException {
	}

	/** Rights objects are not handled here, and forward-locked content is not forwarded. */
	public static void prepareToForward(DrmUiHandle handle, String MyRo) throws DrmException {
		throw new DrmException("rights objects are not handled by this DRM agent stand-in");
	}

	/** Security tokens come from the vendor's licensed agent; this stand-in issues none. */
	public static String getSecurityToken(DrmUiHandle handle, String roapTrigger, String target, String primaryText,
			Context context) throws DrmException {
		throw new DrmException("this DRM agent stand-in issues no security tokens");
	}

	/** Same as ingestFromFile; the security token is not checked here. */
	public static String ingestFromFileWithSecurityToken(DrmUiHandle handle, String storeDir, String decryptedPath,
			String url, String contentType, String HTTPcookies, String securityToken, Context context)
			throws DrmException {
		return ingestFromFile(handle, storeDir, decryptedPath, url, contentType, HTTPcookies, context);
	}

	/**
	 * Registers each forward-locked file in folder and its subfolders with the DRM content
	 * provider. A missing folder registers nothing. The device mounts its external storage at
	 * /mnt/sdcard, so a folder under /mnt/sdcard is looked up in the external storage directory.
	 */
	public static void drmScan(String folder, Context context) {
		if (folder.startsWith(SDCARD)) {
			folder = Environment.getExternalStorageDirectory().getPath() + "/" + folder.substring(SDCARD.length());
		}
		File[] files = new File(folder).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				scanFile(file, context);
			} else {
				drmScan(file.getPath(), context);
			}
		}
	}

	/**
	 * Gives a forward-locked file one row in content://drm.oma/contents, keyed by its absolute
	 * path in _data, with the MIME type of its content. Other files are not DRM content and are
	 * skipped.
	 */
	private static void scanFile(File file, Context context) {
		String mimeType;
		try {
			mimeType = new DrmContent(file.getPath()).getMimeType();
		} catch (DrmException e) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(DrmAccess.Columns.DATA, file.getAbsolutePath());
		values.put(DrmAccess.Columns.MIME_TYPE, mimeType);
		ContentResolver resolver = context.getContentResolver();
		if (resolver.update(DrmAccess.CONTENT_URI, values, DrmAccess.Columns.DATA + "=?", new String[] {file.getAbsolutePath()}) == 0) {
			resolver.insert(DrmAccess.CONTENT_URI, values);
		}
	}
}
