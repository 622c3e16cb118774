/*
 * Pairs one permission code with the array of licenses granted under it.
 */
package com.obteria.drm.oma;

/**
 * The licenses of one permission type.
 */
public class DrmLicensePage {
	/** One of DrmAccess PERMISSION_PLAY to PERMISSION_EXPORT_COPY (0 to 5). */
	public int permission;
	public DrmLicense[] licenses;
}
