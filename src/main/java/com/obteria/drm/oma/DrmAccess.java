/*
 * Declares the shared vocabulary of an OMA DRM component. It holds string constants for the
 * content provider authority, intent action, permission and MIME types, Uri objects for the
 * content tables, and integer codes for permissions, usage limits, renewal, protection, IMSI
 * binding, certificate stores, refusal reasons, seeking, usage flags, ciphers and previews. No
 * state is kept and no logic runs beyond building the Uri constants when the class is initialized.
 * Callers exchange these raw values, so the numbers themselves, not just the names, form the
 * contract and must not be renumbered.
 */
package com.obteria.drm.oma;

import android.net.Uri;

/**
 * Has only static members and no methods, so it is used purely through its class name.
 */
public class DrmAccess {

	private static final String TAG = "DrmAccess";

	/**
	 * The authority for DRM providers.
	 */
	public static final String AUTHORITY = "drm.oma";

	
	/**
	 * Intent action for viewing DRM content.
	 */
	public static final String ACTION_VIEW = "com.obteria.drm.oma.VIEW";
	/**
	 * Permission required to access DRM content.
	 */
	public static final String ACCESS_DRM_PERMISSION = "android.permission.ACCESS_DRM";


	/**
	 * Lifetimes of the trusted time.
	 */
	public static final int TTL_OMADRM1 = 10;
	/**
	 * Both lifetimes are bare ints with no unit attached here, so every caller must agree on the
	 * unit.
	 */
	public static final int TTL_CMLA = 30;

	/*
	 *   Playback Actions
	 */
	/** Display content to user. */
	public static final int PERMISSION_DISPLAY 	= 1;
	/** Execute content. */
	public static final int PERMISSION_EXECUTE 	= 2;
	/** Print content. */
	public static final int PERMISSION_PRINT 	= 3;
	/** Play content. */
	public static final int PERMISSION_PLAY 	= 0;

	/** Forward content to another device. */	
	public static final int PERMISSION_FORWARD 	= 0xFF;
	
	/** Export content. */
	public static final int PERMISSION_EXPORT_MOVE 	= 4;
	public static final int PERMISSION_EXPORT_COPY	= 5;
	/**
	 * Is one more than the highest of the contiguous values 0 to 5 (play through export copy), so
	 * it can serve as a count or array bound for them; PERMISSION_FORWARD at 0xFF lies outside
	 * that range and would not fit such an array.
	 */
	public static final int MAX_PERMISSIONS 	= 6;

	/**
	 * The three USAGE_*_NO values are distinct powers of two, so they can be OR-ed into one mask
	 * and tested with &; for example 0x01|0x04 gives 0x05, which carries the forward and screen
	 * bits but not the ringtone bit.
	 */
	public static final int USAGE_FWD_NO 		= 0x01;
	public static final int USAGE_RINGTONE_NO	= 0x02;
	public static final int USAGE_SCREEN_NO 	= 0x04;
	/**
	 * The metering values 0, 1 and 2 form an enumeration compared with ==, not bits; 2 equals the
	 * ringtone bit above, so packing both kinds into one int would be ambiguous.
	 */
	public static final int USAGE_METERING_NONE = 0;
	public static final int USAGE_METERING_ACCESSGRANTED = 1;
	public static final int USAGE_METERING_ACCESSNOTGRANTED = 2;

	/*
	 * Renewal flags
	 */
	public static final int RENEW_NONE 	= 0;
	/**
	 * The renewal values 0x2, 0x4 and 0x08 each use a separate bit and RENEW_NONE is the empty
	 * mask, so they combine with | without overlap.
	 */
	public static final int SILENT_ON_DEMAND = 0x2;
	public static final int SILENT_IN_ADVANCE = 0x4;

	public static final int FLAG_NORENEW = 0x08;//No renew = no silent at all, either on demand or in advance

	/**
	 * Protection kinds are consecutive values 0 to 3, with 0 meaning unprotected.
	 */
	public static final int PROTECTION_NOT_PROTECTED = 0;
	public static final int PROTECTION_OMA_DRM_MESSAGE = 1;
	public static final int PROTECTION_OMA_DRM_CONTENT = 2;
	public static final int PROTECTION_OMA_DRM_DCF 	   = 3;

	/**
	 * Column names for the DRM content table.
	 */
	public interface Columns {
		/**
		 * "_id" follows Android's usual row-identifier column name, which framework cursor
		 * adapters expect to find.
		 */
		String ID = "_id";
		String DATA = "_data";
		String SIZE = "_size";
		String MIME_TYPE = "mime_type";
		String TITLE = "title";
		String CATEGORY = "category";

		String RAW_TYPE = "raw_type";

		String EXTRA = "extra";
	}

	/**
	 * URI for DRM content.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/contents");

	/**
	 * Content categories.
	 */
	public static final int CONTENT_CATEGORY_OTHERS = 0;
	/**
	 * The four category codes 0 to 3 each have a matching URI below.
	 */
	public static final int CONTENT_CATEGORY_IMAGES = 1;
	public static final int CONTENT_CATEGORY_AUDIO = 2;
	public static final int CONTENT_CATEGORY_VIDEO = 3;

	/**
	 * URIs for categorized content files associated with OMA DRM
	 */
	public static final Uri CONTENT_URI_IMAGES = Uri.parse("content://"+AUTHORITY+"/images");
	public static final Uri CONTENT_URI_AUDIO = Uri.parse("content://"+AUTHORITY+"/audio");
	public static final Uri CONTENT_URI_VIDEO = Uri.parse("content://"+AUTHORITY+"/video");
	public static final Uri CONTENT_URI_OTHERS = Uri.parse("content://"+AUTHORITY+"/others");
	
	/**
	 * The MIME type for OMA DRM objects
	 */
	public static final String OMA_DRM_BINARY_ROAP_TRIGGER_MIMETYPE = "application/vnd.oma.drm.roap-trigger+wbxml";
	public static final String OMA_DRM_ROAP_TRIGGER_MIMETYPE = "application/vnd.oma.drm.roap-trigger+xml";
	public static final String OMA_DRM_ROAP_PDU_MIMETYPE = "application/vnd.oma.drm.roap-pdu+xml";
	public static final String OMA_DRM_DD_MIMETYPE = "application/vnd.oma.dd+xml";
	public static final String OMA_DRM_CONTENT_MIMETYPE = "application/vnd.oma.drm.content";
	public static final String OMA_DRM_MESSAGE_MIMETYPE = "application/vnd.oma.drm.message";
	public static final String OMA_DRM_DCF_MIMETYPE = "application/vnd.oma.drm.dcf";
	/**
	 * These two multipart entries are generic MIME types, not in the vnd.oma namespace like the
	 * rest.
	 */
	public static final String OMA_DRM_MULTIPART_MIMETYPE = "multipart/related";
	public static final String OMA_DRM_MULTIPART2_MIMETYPE = "multipart/mixed";
	public static final String OMA_DRM_RIGHTSOBJECT_MIMETYPE = "application/vnd.oma.drm.ro+xml";
	public static final String OMA_DRM_XML_RIGHTS_MIMETYPE = "application/vnd.oma.drm.rights+xml";
	public static final String OMA_DRM_WBXML_RIGHTS_MIMETYPE = "application/vnd.oma.drm.rights+wbxml";
	public static final String OBTERIA_RIGHTS_BACKUP_MIMETYPE = "application/x-obteria-oma-rights-backup";

	/**
	* The IMSI binding values
	*/
	public static final String DEFAULT_IMSI = "123456789012345";
	/**
	 * DEFAULT_IMSI above has fifteen digits, the full length of an IMSI; the binding modes count 0
	 * to 2, with 0 meaning no binding.
	 */
	public static final int NO_IMSI_BINDING = 0;
	public static final int IMSI_BINDING_FL = 1;
	public static final int IMSI_BINDING_RO = 2;

	// Where to store the certificates
	public static final int CERTSTORE_NONE = 0;
	/**
	 * Certificate store ids run 0 to 5, with CERTSTORE_NONE as 0.
	 */
	public static final int CERTSTORE_MY = 1;
	public static final int CERTSTORE_ROOT = 2;
	public static final int CERTSTORE_OCSP_ROOT = 3;
	public static final int CERTSTORE_SERVER_MY = 4;
	public static final int CERTSTORE_SERVER_ROOT = 5;

	/*
	 * Reasons for returning non permitted
	 */
	public static final int EXPIRED_MALFORMED = -1;
	/**
	 * Refusal reasons are negative and count down from -1 through the time-constraint codes below.
	 */
	public static final int EXPIRED_SIM_LOCKED = -2;

	/*
	 * Time constraints reasons for returning non permitted
	 */
	public static final int EXPIRED_BEFORESTARTDATE = -3;
	public static final int EXPIRED_AFTERENDDATE = -4;
	public static final int EXPIRED_INTERVAL = -5;
	public static final int EXPIRED_ACCUMULATED = -6;
	public static final int EXPIRED_COUNTS = -7;
	public static final int EXPIRED_INDIVIDUAL = -8;
	public static final int EXPIRED_SYSTEM = -9;
	public static final int EXPIRED_DCFHASH = -10;
	public static final int EXPIRED_DCFHASHMETHOD= -11;
	public static final int EXPIRED_DRMTIMEINVALID = -12;
	public static final int EXPIRED_DRMTIMEUNSUPPORTED = -13;
	public static final int EXPIRED_LAST = -14;
	public static final int EXPIRED_NOCONSUMEAFTER = -14;

    // Seek Position
	public static final int SEEK_SET = 0;
	/**
	 * The seek origins 0, 1 and 2 match the conventional SEEK_SET, SEEK_CUR and SEEK_END whence
	 * values of C stdio and POSIX lseek.
	 */
	public static final int SEEK_CUR = 1;
	public static final int SEEK_END = 2;


	/**
	 * FLAG_USE values 1, 2 and 4 are powers of two that combine with |, and FLAG_USENONE is the
	 * empty mask.
	 */
	public static final int FLAG_USENONE = 0;
	public static final int FLAG_USEASRINGTONE = 1;
	public static final int FLAG_USEASWALLPAPER = 2;
	public static final int FLAG_VERIFY_CONTINUE = 4;

	public static final int CIPHER_METHOD_NULL = 0;
	public static final int CIPHER_METHOD_AES_128_CBC = 1;
	public static final int CIPHER_METHOD_AES_128_CTR = 2;

	/**
	 * The preview values 8 and 16 are powers of two above the FLAG_USE bits 1, 2 and 4, so none of
	 * these bits overlap.
	 */
	public static final int PREVIEW_INSTANT =	8;
	public static final int PREVIEW_RIGHTS_URL = 16;
}
