/*
 * Holds 223 named int constants in two families, IDS_ and LS_STRING_, with no methods and no
 * state. Each value from 1 to 135 and from 200 to 287 belongs to exactly one constant, and nothing
 * from 136 to 199 is assigned, so no two names share a number. Declarations run in ASCII order of
 * their names rather than by value, so neighbouring lines often carry distant numbers, and a new
 * constant's value cannot be read off its position. Every member is public static final with a
 * literal initialiser, so each is a compile-time constant that other classes copy into their own
 * bytecode.
 */
package com.obteria.drm.oma;

/**
 * Only static constants are declared, so reading a value needs no instance; the implicit public
 * constructor does nothing. Because the values are inlined at compile time, changing a number here
 * does not reach classes compiled against the old number until they are recompiled as well.
 */
public class DrmStringIds {
    /**
     * IDS_ values fill 200 to 286 without gaps; the IDS_CAP_ entries here take 203 to 208, except
     * IDS_CAP_PROTECTION below.
     */
    public static final int IDS_CAP_DOWNLOADCONFIRMATION = 203;
    public static final int IDS_CAP_FOLDER = 204;
    public static final int IDS_CAP_LICENSENO = 205;
    public static final int IDS_CAP_LOCATION = 206;
    public static final int IDS_CAP_NAME = 207;
    /**
     * Placed by name between NAME (207) and TYPE (208), yet it holds 201, below the rest of its
     * group.
     */
    public static final int IDS_CAP_PROTECTION = 201;
    public static final int IDS_CAP_TYPE = 208;
    /**
     * The IDS_DD_ group is consecutive from 209 to 216 in declaration order, and the two entries
     * after it continue at 217 and 218.
     */
    public static final int IDS_DD_DESCRIPTION = 209;
    public static final int IDS_DD_INFOURL = 210;
    public static final int IDS_DD_NAME = 211;
    public static final int IDS_DD_OBJECTURI = 212;
    public static final int IDS_DD_SIZE = 213;
    public static final int IDS_DD_SIZEFMT = 214;
    public static final int IDS_DD_TYPE = 215;
    public static final int IDS_DD_VENDOR = 216;
    public static final int IDS_DONTASKMEAGAIN = 217;
    public static final int IDS_ENTER_SIM_PIN = 218;
    /**
     * 202 sits between 218 and 219 only because of name order; with 200 and 201 it fills the
     * bottom of the IDS_ range that the alphabetical runs skip.
     */
    public static final int IDS_INFO_PROTECTSTATUS_PENDING = 202;
    /**
     * The IDS_MB_ group runs 219 to 236 in declaration order; for example IDS_MB_OK is the twelfth
     * entry, 219 + 11 = 230.
     */
    public static final int IDS_MB_CANCEL = 219;
    public static final int IDS_MB_DETAILS = 220;
    public static final int IDS_MB_DONE = 221;
    public static final int IDS_MB_DOWNLOAD = 222;
    public static final int IDS_MB_ERROR = 223;
    public static final int IDS_MB_EXCLAMATION = 224;
    public static final int IDS_MB_INFORMATION = 225;
    public static final int IDS_MB_INFOURL = 226;
    public static final int IDS_MB_MENU = 227;
    public static final int IDS_MB_NEXT = 228;
    public static final int IDS_MB_NO = 229;
    public static final int IDS_MB_OK = 230;
    public static final int IDS_MB_QUESTION = 231;
    public static final int IDS_MB_RESET = 232;
    public static final int IDS_MB_SAVE = 233;
    public static final int IDS_MB_SAVEAS = 234;
    public static final int IDS_MB_SELECT = 235;
    public static final int IDS_MB_YES = 236;
    public static final int IDS_NOACTIVATECODERECEIVED = 237;
    public static final int IDS_NOT_SUPPORTED_TYPES = 238;
    /**
     * IDS_OBEX_ entries take 239 to 243, and the three entries after them continue at 244 to 246,
     * the last number before the IDS_SLI_ block.
     */
    public static final int IDS_OBEX_INFRARED = 239;
    public static final int IDS_OBEX_REASON = 240;
    public static final int IDS_OBEX_SEARCHING = 241;
    public static final int IDS_OBEX_TOBEAM = 242;
    public static final int IDS_OBEX_TRANSFERRING = 243;
    public static final int IDS_OPENFILEAFTERSAVE = 244;
    public static final int IDS_RESETCHECKBOXESWARNING = 245;
    public static final int IDS_SAVEAS_MAINMEMORY = 246;
    /**
     * IDS_SLIS_ (261 to 280) is declared before IDS_SLI_ (247 to 260) although its numbers are
     * higher, because 'S' sorts before '_' in ASCII; inserting a new name by sort order here says
     * nothing about its number.
     */
    public static final int IDS_SLIS_ACCUMULATED = 261;
    public static final int IDS_SLIS_CONSUMABLE = 262;
    public static final int IDS_SLIS_COUNTS = 263;
    public static final int IDS_SLIS_EXPIRED = 264;
    public static final int IDS_SLIS_EXPIRED_ACCUMULATED = 265;
    public static final int IDS_SLIS_EXPIRED_AFTERENDDATE = 266;
    public static final int IDS_SLIS_EXPIRED_BEFORESTARTDATE = 267;
    public static final int IDS_SLIS_EXPIRED_COUNTS = 268;
    public static final int IDS_SLIS_EXPIRED_DCFHASH = 269;
    public static final int IDS_SLIS_EXPIRED_DCFHASHMETHOD = 270;
    public static final int IDS_SLIS_EXPIRED_DRMTIMEINVALID = 271;
    public static final int IDS_SLIS_EXPIRED_INDIVIDUAL = 272;
    public static final int IDS_SLIS_EXPIRED_INTERVAL = 273;
    public static final int IDS_SLIS_EXPIRED_MALFORMED = 274;
    public static final int IDS_SLIS_EXPIRED_SYSTEM = 275;
    public static final int IDS_SLIS_EXPIRES = 276;
    public static final int IDS_SLIS_INTERVAL_STARTED = 277;
    public static final int IDS_SLIS_INTERVAL_UNSTARTED = 278;
    public static final int IDS_SLIS_STARTS = 279;
    public static final int IDS_SLIS_UNLIMITED = 280;
    /**
     * Within IDS_SLI_ each expired/plain pair is adjacent with the EXPIRED form first: DISPLAY is
     * 247/248, EXECUTE 249/250, EXPORT 251/252, PLAY 254/255, PRINT 256/257, with NOLICENSES
     * taking the 253 between EXPORT and PLAY.
     */
    public static final int IDS_SLI_DISPLAYEXPIREDTEXT = 247;
    public static final int IDS_SLI_DISPLAYTEXT = 248;
    public static final int IDS_SLI_EXECUTEEXPIREDTEXT = 249;
    public static final int IDS_SLI_EXECUTETEXT = 250;
    public static final int IDS_SLI_EXPORTEXPIREDTEXT = 251;
    public static final int IDS_SLI_EXPORTTEXT = 252;
    public static final int IDS_SLI_NOLICENSES = 253;
    public static final int IDS_SLI_PLAYEXPIREDTEXT = 254;
    public static final int IDS_SLI_PLAYTEXT = 255;
    public static final int IDS_SLI_PRINTEXPIREDTEXT = 256;
    public static final int IDS_SLI_PRINTTEXT = 257;
    public static final int IDS_SLI_PROPERTIES = 258;
    public static final int IDS_SLI_PROTECTION = 259;
    public static final int IDS_SLI_SELECT_PROTECTION = 260;
    /**
     * The lowest IDS_ value, 200, appears only here near the end; the entries after it resume at
     * 281 and run to 286, the highest IDS_ number.
     */
    public static final int IDS_TRIGGER_ACTIVATION_FAILED_TITLE = 200;
    public static final int IDS_TRIGGER_ACTIVATION_TITLE = 281;
    public static final int IDS_TRIGGER_SMS_MESSAGE = 282;
    public static final int IDS_TRIGGER_SMS_MESSAGE_FAILED = 283;
    public static final int IDS_TRIGGER_SMS_MESSAGE_FAILED_FOLLOWING_ERROR = 284;
    public static final int IDS_TRIGGER_SMS_MESSAGE_NOFILE = 285;
    public static final int IDS_WARNING_FILE_EXISTS = 286;
    /**
     * LS_STRING_ values cover 1 to 135 with no gaps, plus one outlier, LS_STRING_OMA_955 at 287,
     * just above the IDS_ range; the prefix alone does not tell which numeric band a constant
     * falls in.
     */
    public static final int LS_STRING_DOWNLOADING = 22;
    public static final int LS_STRING_DOWNLOAD_AGENT_APPNAME = 21;
    public static final int LS_STRING_ENTER_FILENAME = 14;
    public static final int LS_STRING_ERROR_GENERIC = 23;
    public static final int LS_STRING_ERROR_NOT_IMPLEMENTED = 24;
    /**
     * LS_STRING_ERROR_NUMBER holds 1, the smallest value in the class; no constant is assigned 0.
     */
    public static final int LS_STRING_ERROR_NUMBER = 1;
    public static final int LS_STRING_EXTENDEDLEAVEDOMAIN_CONSENT = 25;
    public static final int LS_STRING_FILE_ACTIVATED = 26;
    public static final int LS_STRING_IDENTIFICATIONREQUEST_CONSENT = 27;
    public static final int LS_STRING_JOINDOMAIN_CONSENT = 28;
    /**
     * The JOINDOMAIN consent variants are not numbered in declaration order: the plain one is 28,
     * BROWSER (declared after CONSENT2 and CONSENT4) is 29, and CONSENT2 and CONSENT4 are 30 and
     * 31.
     */
    public static final int LS_STRING_JOINDOMAIN_CONSENT2 = 30;
    public static final int LS_STRING_JOINDOMAIN_CONSENT4 = 31;
    public static final int LS_STRING_JOINDOMAIN_CONSENT_BROWSER = 29;
    public static final int LS_STRING_JOINDOMAIN_EXPIRED_CONSENT = 32;
    public static final int LS_STRING_JOINDOMAIN_REJOIN_CONSENT = 33;
    public static final int LS_STRING_LEAVEDOMAIN_CONSENT = 34;
    public static final int LS_STRING_LEAVEDOMAIN_CONSENT2 = 35;
    public static final int LS_STRING_MEDIA_VIEW_QUESTION = 37;
    public static final int LS_STRING_METERINGOPTIONAL = 38;
    public static final int LS_STRING_METERINGREQUIRED = 39;
    public static final int LS_STRING_NETWORK_UNAVAILABLE = 36;
    /**
     * The ten OMA_9xx entries from OMA_900 to OMA_954 take 40 to 49 in declaration order; the
     * suffix belongs to the name, not the value, so OMA_905 is 44 and there is no OMA_904.
     */
    public static final int LS_STRING_OMA_900 = 40;
    public static final int LS_STRING_OMA_901 = 41;
    public static final int LS_STRING_OMA_902 = 42;
    public static final int LS_STRING_OMA_903 = 43;
    public static final int LS_STRING_OMA_905 = 44;
    public static final int LS_STRING_OMA_906 = 45;
    public static final int LS_STRING_OMA_951 = 46;
    public static final int LS_STRING_OMA_952 = 47;
    public static final int LS_STRING_OMA_953 = 48;
    public static final int LS_STRING_OMA_954 = 49;
    /**
     * OMA_955 breaks the run: it is 287, one past IDS_WARNING_FILE_EXISTS (286), rather than 50,
     * which belongs to OMA_ACCUMULATED.
     */
    public static final int LS_STRING_OMA_955 = 287;
    public static final int LS_STRING_OMA_ACCUMULATED = 50;
    /**
     * The unit variants of ACCUMULATED, INTERVAL_STARTED and INTERVAL_UNSTARTED each run days,
     * hours, minutes, seconds on consecutive values, 2 to 5, 6 to 9 and 10 to 13, so in every
     * block seconds equals days + 3.
     */
    public static final int LS_STRING_OMA_ACCUMULATED_DAYS = 2;
    public static final int LS_STRING_OMA_ACCUMULATED_HOURS = 3;
    public static final int LS_STRING_OMA_ACCUMULATED_MINUTES = 4;
    public static final int LS_STRING_OMA_ACCUMULATED_SECONDS = 5;
    public static final int LS_STRING_OMA_ACTIVENOTCURRENT = 51;
    public static final int LS_STRING_OMA_ACTIVENOTCURRENT2 = 52;
    public static final int LS_STRING_OMA_CANNOT_EXPORT_RIGHTS = 54;
    public static final int LS_STRING_OMA_CAN_EXPORT_RIGHTS = 53;
    public static final int LS_STRING_OMA_CONTACT_TIME_SERVER = 55;
    public static final int LS_STRING_OMA_CONTINUE = 56;
    public static final int LS_STRING_OMA_COUNT = 57;
    public static final int LS_STRING_OMA_DCFINTEGRITY = 58;
    public static final int LS_STRING_OMA_ERROR_LICENSE_PENDING = 59;
    public static final int LS_STRING_OMA_ERROR_NOTALLOWEDASRINGTONE = 60;
    public static final int LS_STRING_OMA_ERROR_NOTALLOWEDASWALLPAPER = 61;
    public static final int LS_STRING_OMA_ERROR_USER_CANCELLED = 62;
    public static final int LS_STRING_OMA_EXPIRED_NORENEW = 63;
    public static final int LS_STRING_OMA_FORWARD_LOCKED = 64;
    public static final int LS_STRING_OMA_FORWARD_NEEDS_RIGHTS = 65;
    public static final int LS_STRING_OMA_INTERVAL_STARTED = 66;
    /**
     * INTERVAL_STARTED_DAYS is 6, directly after ACCUMULATED_SECONDS (5); the unsuffixed forms sit
     * far away at 50, 66 and 67.
     */
    public static final int LS_STRING_OMA_INTERVAL_STARTED_DAYS = 6;
    public static final int LS_STRING_OMA_INTERVAL_STARTED_HOURS = 7;
    public static final int LS_STRING_OMA_INTERVAL_STARTED_MINUTES = 8;
    public static final int LS_STRING_OMA_INTERVAL_STARTED_SECONDS = 9;
    public static final int LS_STRING_OMA_INTERVAL_UNSTARTED = 67;
    public static final int LS_STRING_OMA_INTERVAL_UNSTARTED_DAYS = 10;
    public static final int LS_STRING_OMA_INTERVAL_UNSTARTED_HOURS = 11;
    public static final int LS_STRING_OMA_INTERVAL_UNSTARTED_MINUTES = 12;
    public static final int LS_STRING_OMA_INTERVAL_UNSTARTED_SECONDS = 13;
    public static final int LS_STRING_OMA_LASTCOUNT = 68;
    public static final int LS_STRING_OMA_LICENSE_PENDING = 69;
    public static final int LS_STRING_OMA_PREVIEW_INSTANT_PROMPT = 70;
    public static final int LS_STRING_OMA_PREVIEW_URL_PROMPT = 71;
    public static final int LS_STRING_OMA_PROMPT_DELETE_LICENSE = 72;
    public static final int LS_STRING_OMA_PROMPT_REGISTER = 73;
    public static final int LS_STRING_OMA_PROMPT_REGISTER2 = 74;
    public static final int LS_STRING_OMA_REGISTER_CONSENT_BROWSER = 75;
    public static final int LS_STRING_OMA_RENEWCONFIRM = 76;
    public static final int LS_STRING_OMA_RENEWPROMPT = 77;
    public static final int LS_STRING_OMA_RESET_TIME = 78;
    public static final int LS_STRING_OMA_RIGHTS_BACKUP_INFO = 79;
    public static final int LS_STRING_OMA_SECURITY_PROBLEMS = 80;
    public static final int LS_STRING_OMA_SILENT_IN_ADVANCE_PROMPT = 81;
    public static final int LS_STRING_OMA_SILENT_ON_DEMAND_PROMPT = 82;
    public static final int LS_STRING_OMA_TIME = 83;
    public static final int LS_STRING_OMA_UNEXPECTED_RIGHTS_QUESTION = 84;
    public static final int LS_STRING_OMA_UNTRUSTED_WEBSITE_PROMPT = 85;
    /**
     * USAGE_PENDING is 15, placed by name at the end of the OMA_ entries though its value lies
     * between ENTER_FILENAME (14) and the SLI rights starting at 16.
     */
    public static final int LS_STRING_OMA_USAGE_PENDING = 15;
    public static final int LS_STRING_PLATFORM_ERROR_DRM_TIME_UNSUPPORTED = 86;
    public static final int LS_STRING_POSTING = 87;
    public static final int LS_STRING_PROGRESS_IDENTIFICATION = 88;
    public static final int LS_STRING_PROGRESS_JOIN_DOMAIN = 89;
    public static final int LS_STRING_PROGRESS_LEAVE_DOMAIN = 90;
    public static final int LS_STRING_PROGRESS_METERINGREPORT = 91;
    public static final int LS_STRING_PROGRESS_OBTAINING_RIGHTS = 92;
    public static final int LS_STRING_PROGRESS_REGISTRATION1 = 93;
    public static final int LS_STRING_PROGRESS_REGISTRATION2 = 94;
    public static final int LS_STRING_PROGRESS_ROUPLOAD = 95;
    public static final int LS_STRING_PROVISION_DEVICE = 96;
    public static final int LS_STRING_REGISTRATION_CONSENT = 97;
    public static final int LS_STRING_REPLAY_PROTECTION_TIME_PROMPT = 98;
    public static final int LS_STRING_RIGHTS_OBJECTS_RESTORED_STATS = 99;
    /**
     * The ROAP server-error block runs 101 to 128 over 28 names in declaration order; RO_CONSENT
     * takes the 100 just below it and ROUPLOADREQUEST_CONSENT the 129 just above, so together they
     * fill 100 to 129.
     */
    public static final int LS_STRING_ROAP_ERROR_SERVER_ABORT = 101;
    public static final int LS_STRING_ROAP_ERROR_SERVER_ACCESSDENIED = 102;
    public static final int LS_STRING_ROAP_ERROR_SERVER_BUSY = 103;
    public static final int LS_STRING_ROAP_ERROR_SERVER_DEVICETIMEERROR = 104;
    public static final int LS_STRING_ROAP_ERROR_SERVER_DOMAINACCESSDENIED = 105;
    public static final int LS_STRING_ROAP_ERROR_SERVER_DOMAINFULL = 106;
    public static final int LS_STRING_ROAP_ERROR_SERVER_INVALIDCERTIFICATECHAIN = 107;
    public static final int LS_STRING_ROAP_ERROR_SERVER_INVALIDDCFHASH = 108;
    public static final int LS_STRING_ROAP_ERROR_SERVER_INVALIDDOMAIN = 109;
    public static final int LS_STRING_ROAP_ERROR_SERVER_INVALIDUPLOADEDRO = 110;
    public static final int LS_STRING_ROAP_ERROR_SERVER_MALFORMEDMETERINGREPORT = 111;
    public static final int LS_STRING_ROAP_ERROR_SERVER_MALFORMEDREQUEST = 112;
    public static final int LS_STRING_ROAP_ERROR_SERVER_NOCERTIFICATECHAIN = 113;
    public static final int LS_STRING_ROAP_ERROR_SERVER_NOTFOUND = 114;
    public static final int LS_STRING_ROAP_ERROR_SERVER_NOTREGISTERED = 115;
    public static final int LS_STRING_ROAP_ERROR_SERVER_NOTSUPPORTED = 116;
    public static final int LS_STRING_ROAP_ERROR_SERVER_RIGHTSEXPIRED = 117;
    public static final int LS_STRING_ROAP_ERROR_SERVER_SIGNATUREERROR = 118;
    public static final int LS_STRING_ROAP_ERROR_SERVER_TRIGGEREXPIREDORINVALID = 119;
    public static final int LS_STRING_ROAP_ERROR_SERVER_TRUSTEDROOTCERTIFICATENOTPRESENT = 120;
    public static final int LS_STRING_ROAP_ERROR_SERVER_UNABLETODECRYPTMETERINGREPORT = 121;
    public static final int LS_STRING_ROAP_ERROR_SERVER_UNABLETOVALIDATEMETERINGREPORTMAC = 122;
    public static final int LS_STRING_ROAP_ERROR_SERVER_UNKNOWNCRITICALEXTENSION = 123;
    public static final int LS_STRING_ROAP_ERROR_SERVER_UNKNOWNERROR = 124;
    public static final int LS_STRING_ROAP_ERROR_SERVER_UNKNOWNREQUEST = 125;
    public static final int LS_STRING_ROAP_ERROR_SERVER_UNKNOWNUPLOADEDRO = 126;
    public static final int LS_STRING_ROAP_ERROR_SERVER_UNSUPPORTEDALGORITHM = 127;
    public static final int LS_STRING_ROAP_ERROR_SERVER_UNSUPPORTEDVERSION = 128;
    public static final int LS_STRING_ROUPLOADREQUEST_CONSENT = 129;
    public static final int LS_STRING_RO_CONSENT = 100;
    /**
     * SLI rights take 16 to 20 in DISPLAY, EXECUTE, EXPORT, PLAY, PRINT order, the same action
     * order the IDS_SLI_ text pairs follow.
     */
    public static final int LS_STRING_SLI_DISPLAYRIGHTS = 16;
    public static final int LS_STRING_SLI_EXECUTERIGHTS = 17;
    public static final int LS_STRING_SLI_EXPORTRIGHTS = 18;
    public static final int LS_STRING_SLI_PLAYRIGHTS = 19;
    public static final int LS_STRING_SLI_PRINTRIGHTS = 20;
    /**
     * TIME_ units run days to seconds on 130 to 133, the same unit order as the OMA blocks, and
     * WAITING at 135 is the largest LS_STRING_ value apart from OMA_955.
     */
    public static final int LS_STRING_TIME_DAYS = 130;
    public static final int LS_STRING_TIME_HOURS = 131;
    public static final int LS_STRING_TIME_MINUTES = 132;
    public static final int LS_STRING_TIME_SECONDS = 133;
    public static final int LS_STRING_TRANSACTIONID_CONSENT = 134;
    public static final int LS_STRING_WAITING = 135;
}
