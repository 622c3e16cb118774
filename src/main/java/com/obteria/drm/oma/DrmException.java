/*
 * Wraps OMA DRM failures as checked exceptions that carry an integer code and a readable message.
 * The int constructor stores the code and builds the message through codeToMessage, which looks up
 * localized text with Utils.getNativeString using DrmStringIds keys. For most codes it formats the
 * TAGID text, " 0x", the code in hex, ": " and the reason text. The no-argument and message
 * constructors leave the code at its field default of 65537, so code() returns zero only when a
 * caller passes zero.
 */
package com.obteria.drm.oma;

/**
 * Exception class for OMA DRM API.
 **/

public class DrmException extends Exception {
  /**
   * Is passed to getNativeString as a string id, the same way as the DrmStringIds constants, and
   * its text starts nearly every formatted message.
   */
  private static final int TAGID  = 0xdf;	// Agent
  private static final int INFOID = 0xe1;	// Info

  /**
   * Default constructor.
   **/
  public DrmException() {
  }

  /**
   * Constructs an exception with an error message.
   *
   * @param message the error message
   **/
  public DrmException(String message) {
    // Only the message is set here; code keeps its default of 65537.
    super(message);
  }

  /**
   * Constructs an exception with an error code. Error messages are built from
   * its associated code.
   *
   * @param code the associated error code
   **/
  public DrmException(int code) {
    // Java runs super(...) first, then the field initializer that sets code to 65537, and only
    // then the assignment below, so the caller's code wins; codeToMessage must stay static because
    // it is called before the object is initialized.
    super(codeToMessage(code));
    this.code = code;
  }

  /**
   * Returns the error code of this exception.
   **/
 public int code() {
   // Returns 65537 for exceptions built without a code.
   return code;
 }

  /**
   * Maps an error code to a message.
   *
   * @param code  Error code
   *
   * @return The error message.
   **/
 private static String codeToMessage(int code) {
    // Most branches build the same shape; for example 589826 is 0x90002, so it yields the TAGID
    // text followed by " 0x90002: " and the network-unavailable text. Integer.toHexString prints
    // lowercase digits without padding, and a negative code appears in its eight-digit
    // two's-complement form, e.g. -1 as ffffffff.
    switch (code) {
	  // Code 0 returns the bare LS_STRING_OMA_900 text with no tag or hex prefix.
	  case 0:
		  return Utils.getNativeString(DrmStringIds.LS_STRING_OMA_900);
	  case 65538:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_ERROR_NOT_IMPLEMENTED);
	  // Several codes can share one text, as these three do; the hex in the message still tells
	  // them apart.
	  case 196613: case 196618: case 196631:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_OMA_901);
	  case 589826:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_NETWORK_UNAVAILABLE);
	  case 589829:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_OMA_903);
	  case 851971:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_PLATFORM_ERROR_DRM_TIME_UNSUPPORTED);

	  case 983049:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_OMA_ERROR_USER_CANCELLED);
	  case 983050:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_OMA_903);
	  case 983051:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_OMA_905);
	  case 983052: case 983053:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_OMA_951);
	  case 983054:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_OMA_952);
	  case 983055:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_OMA_953);
	  case 983056: case 983081:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_OMA_954);

	  // Codes 1114145 to 1114168 map one-to-one onto consecutive ROAP server error texts, and
	  // 1114169 and 1114170 share the last one.
	  case 1114145:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_ROAP_ERROR_SERVER_ABORT);
	  case 1114146:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_ROAP_ERROR_SERVER_NOTSUPPORTED);
	  case 1114147:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_ROAP_ERROR_SERVER_ACCESSDENIED);
	  case 1114148:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_ROAP_ERROR_SERVER_NOTFOUND);
	  case 1114149:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_ROAP_ERROR_SERVER_MALFORMEDREQUEST);
	  case 1114150:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_ROAP_ERROR_SERVER_UNKNOWNREQUEST);
	  case 1114151:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_ROAP_ERROR_SERVER_UNKNOWNCRITICALEXTENSION);
	  case 1114152:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_ROAP_ERROR_SERVER_UNSUPPORTEDVERSION);
	  case 1114153:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_ROAP_ERROR_SERVER_UNSUPPORTEDALGORITHM);
	  case 1114154:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_ROAP_ERROR_SERVER_NOCERTIFICATECHAIN);
	  case 1114155:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_ROAP_ERROR_SERVER_INVALIDCERTIFICATECHAIN);
	  case 1114156:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_ROAP_ERROR_SERVER_TRUSTEDROOTCERTIFICATENOTPRESENT);
	  case 1114157:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_ROAP_ERROR_SERVER_SIGNATUREERROR);
	  case 1114158:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_ROAP_ERROR_SERVER_DEVICETIMEERROR);
	  case 1114159:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_ROAP_ERROR_SERVER_NOTREGISTERED);
	  case 1114160:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_ROAP_ERROR_SERVER_INVALIDDCFHASH);
	  case 1114161:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_ROAP_ERROR_SERVER_INVALIDDOMAIN);
	  case 1114162:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_ROAP_ERROR_SERVER_DOMAINFULL);
	  case 1114163:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_ROAP_ERROR_SERVER_DOMAINACCESSDENIED);
	  case 1114164:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_ROAP_ERROR_SERVER_RIGHTSEXPIRED);
	  case 1114165:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_ROAP_ERROR_SERVER_TRIGGEREXPIREDORINVALID);
	  case 1114166:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_ROAP_ERROR_SERVER_UNABLETODECRYPTMETERINGREPORT);
	  case 1114167:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_ROAP_ERROR_SERVER_UNABLETOVALIDATEMETERINGREPORTMAC);
	  case 1114168:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_ROAP_ERROR_SERVER_MALFORMEDMETERINGREPORT);
	  case 1114169: case 1114170:
		  return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_ROAP_ERROR_SERVER_UNKNOWNUPLOADEDRO);

		// All of these codes share LS_STRING_OMA_906. Each label must stay unique across the whole switch or
		// it will not compile. Note that the hex labels below equal decimal values such as
		// 268435458.
		case 1245186: case 1245185:
		case 1441794: case 1441795: case  1441796: case  1441797: case 1441798: case 1441799: case 1441800:
		case 1441801: case 1441802: case  1441803: case  1441805: case 1441806: case 1441807: case 1441808:
		case 1507329: case 1507330: case  1507331:
		case 1507333: case 1507334:
		case 1507336: case 1507337: case 1507338:
		case 1507340:
		case 1376257: case 1376258: case 1376259: case 1376260: case 1376261: case 1376262: case 1376263:
		case 1048582: case 1048583: case 1048584:
		case 1048577: case 1048578:
			return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_OMA_906);			
	  // 268435456 is 0x10000000, so the message carries " 0x10000000: "; "Java" is joined to the
	  // TAGID text with no space between them.
	  case 268435456: // error raised on the Java side
	    return "Java"+Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_ERROR_GENERIC);		  
      // This and the next two codes skip the tag and hex prefix and return only the looked-up
      // text, so the message alone does not reveal the code; read code() instead.
      case 268435457: return Utils.getNativeString(DrmStringIds.LS_STRING_ERROR_NOT_IMPLEMENTED);
      // Adds the literal " [SD]" after the same LS_STRING_OMA_952 text that 983054 uses with its
      // prefix.
      case 0x10000002: return Utils.getNativeString(DrmStringIds.LS_STRING_OMA_952)+" [SD]";
	case 0x10000003: return Utils.getNativeString(DrmStringIds.LS_STRING_OMA_955);
	  // Unlisted codes use the same LS_STRING_ERROR_GENERIC text as 0x10000000, but without the "Java" prefix.
	  default:
	    // Any unlisted code, negatives included, lands here and still gets the tag and hex prefix,
	    // so a new code needs no case unless it needs its own text.
	    return Utils.getNativeString(TAGID)+" 0x"+Integer.toHexString(code)+": "+Utils.getNativeString(DrmStringIds.LS_STRING_ERROR_GENERIC);
    }
  }

  /**
   * Default for the constructors that take no code; the int constructor overwrites it after this
   * initializer runs.
   */
  private int code = 65537;
}
