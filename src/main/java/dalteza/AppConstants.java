/*
 * Shared string and number constants: service and process codes, keys for bundles, intents and
 * stored settings, media format and quality names, cipher parameter names, document type codes and
 * display text. Most fields are final compile-time values. SERVICE_GET_SIGNED_URL is fixed once,
 * at class initialization, from the build configuration. Several fields are not final, so their
 * current value is whatever was last assigned to them anywhere in the program.
 */
package dalteza;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <b>DESCRIPTION: Holds all the App Constants</b>
 */
public class AppConstants {
    /**
     * Boxed Long, so arithmetic unboxes it; multiplying a count of seconds by it gives
     * milliseconds, e.g. 5 * 1000 = 5000.
     */
    public static final Long MILLIS_PER_SECOND = 1000L;
    public static final String TAG_USER_ACTIONS = "UserActions";
    public static final String TAG_SOCKET = "Socket";
    public static final String TAG_ROADZEN_VIDEO = "RzVideoStream";

    public static final String SHOW_LABEL = "SHOW_LABEL";
    public static final String SHOW_ICON_NAV_BAR = "SHOW_ICON_NAV_BAR";
    public static final String ATTRIBUTE_ID = "ATTRIBUTE_ID";
    public static final String COMPONENT_LABEL = "COMPONENT_LABEL";
    public static final String MENU_ITEM_CAPTION = "MENU_ITEM_CAPTION";
    public static final String ARRAY_POSITION = "ARRAY_POSITION";
    public static final String HOME = "HOME";
    public static final String DASHBOARD = "DASHBOARD";
    public static final String QUITDIALOG = "QUITDIALOG";
    public static final String DO_DRAWER_DFN = "DO_DRAWER_DFN";
    public static final String SHOW_NAV_HEADER = "SHOW_NAV_HEADER";
    public static final String DO_LV_ACTION_DFN = "DO_LV_ACTION_DFN";
    public static final String BUS_VALIDATION_GRP_DFN = "BUS_VALIDATION_GRP_DFN";
    public static final String CURRENT_OBJECT = "CURRENT_OBJECT";
    public static final String EMPTY_STRING = "";
    public static final String ERROR = "ERROR";


    public static final String FILE_TYPE = "FILE_TYPE";


    public static final String END = "END";
    /**
     * Regex class matching any single non-digit character; with String.replaceAll(NUMERIC_REGEX,
     * "") it keeps only digits, e.g. "98-76 54" becomes "987654".
     */
    public static final String NUMERIC_REGEX = "\\D";
    public static final String IMAGE_STREAM = "IMAGE_STREAM";
    public static final String DECIMAL = ".";
    public static final String PARENT_CODE = "parent_code";
    /**
     * Data URI prefix for Base64 MP3 audio; appending the Base64 text of a file gives a complete
     * data: URI. Not final, so it may be reassigned at runtime.
     */
    public static String BASE64_AUDIO_URI_PREFIX = "data:audio/mp3;base64,";

    public static String PROCESS_GENERATE_OTP = "SPTBGENERATEOTP";
    // The signed URL service version follows the build configuration
    public static final String SERVICE_GET_SIGNED_URL = BuildConfig.API_VERSION.intValue() == 1 ? "GETSIGNEDURL" : "GETSIGNEDURLV2";
    public static final String REGISTER = "REGISTER";
    public static final String SERVICE_DELETE_DMS_FILES = "DMSDELETEFILE";
    public static final String FILE = "FILE";
    /**
     * Differs from FILE only in case; String.equals is case-sensitive, so the two values never
     * match each other.
     */
    public static final String file = "file";
    public static final String TOKEN = "token";
    public static final String DEVICE_KEY = "deviceKey";

    public static final String DEFAULT = "DEFAULT";
    public static final String FILTER = "filter";
    public static final String AUTHENTICATION_FAILED = "Authentication failed!";
    public static final String CONTENT_TYPE_JSON = "application/json";

    /**
     * Several format names contain spaces ("AAC ADIF", "AMR NB"), so comparisons must use the
     * exact text. Like the other audio and video fields here, they are not final.
     */
    public static String AUDIO_FORMAT_AAC = "AAC ADIF";
    public static String AUDIO_FORMAT_AAC_ADTS = "AAC ADTS";
    public static String AUDIO_FORMAT_OGG = "OGG";
    public static String AUDIO_FORMAT_AMR_NB = "AMR NB";
    public static String AUDIO_FORMAT_AMR_WB = "AMR WB";
    public static String AUDIO_FORMAT_DEFAULT = "DEFAULT";
    public static String AUDIO_FORMAT_WEBM = "WEBM";
    public static String AUDIO_QUALITY_LOW = "LOW";
    public static String AUDIO_QUALITY_MEDIUM = "MEDIUM";
    public static String AUDIO_QUALITY_HIGH = "HIGH";
    public static String DEFAULT_RESOLUTION = "1080*1920";
    public static String SD_LOW_VIDEO_QUALITY = "SD_LOW";
    public static String SD_HIGH_VIDEO_QUALITY = "SD_HIGH";
    public static String HD_LOW_VIDEO_QUALITY = "HD_LOW";
    public static String HD_HIGH_VIDEO_QUALITY = "HD_HIGH";

    /**
     * 997 is prime; the field is not final, so any assignment elsewhere changes the value every
     * later reader sees.
     */
    public static int HASH_PRIME = 997;

    /**
     * Twelve reference keys, numbered 1 through 12, whose values equal their own names.
     */
    public static final String V_REF_KEY_1 = "V_REF_KEY_1";
    public static final String V_REF_KEY_2 = "V_REF_KEY_2";
    public static final String V_REF_KEY_3 = "V_REF_KEY_3";
    public static final String V_REF_KEY_4 = "V_REF_KEY_4";
    public static final String V_REF_KEY_5 = "V_REF_KEY_5";
    public static final String V_REF_KEY_6 = "V_REF_KEY_6";
    public static final String V_REF_KEY_7 = "V_REF_KEY_7";
    public static final String V_REF_KEY_8 = "V_REF_KEY_8";
    public static final String V_REF_KEY_9 = "V_REF_KEY_9";
    public static final String V_REF_KEY_10 = "V_REF_KEY_10";
    public static final String V_REF_KEY_11 = "V_REF_KEY_11";
    public static final String V_REF_KEY_12 = "V_REF_KEY_12";
    public static final String PLUS_ACTIONS_DFN = "PLUS_ACTIONS_DFN";
    public static final String ID_GENERATION_DFN = "ID_GENERATION_DFN";
    public static final String PRIMARY_KEY_1 = "PRIMARY_KEY_1";

    public static final String CODE = "code";
    public static final String MID = "MID";

    /**
     * BLOCK_MODE_CBC, ENCRYPTION_PADDING_PKCS5 and KEY_ALGORITHM_AES are standard Java
     * cryptography names; joined with slashes they form the Cipher transformation
     * "AES/CBC/PKCS5Padding".
     */
    public static final String BLOCK_MODE_CBC = "CBC";
    /**
     * The value includes the double-quote characters themselves, so printed text shows Exception:
     * wrapped in quotes.
     */
    public static final String EXCEPTION = "\"Exception: \"";
    public static final String PRE_LOGIN_ID = "preloginid";
    public static final String LOGIN_DETAIL_PROCESSID = "SPTBGETLOGINDETAILS";
    public static final String GET_AADHAAR_DETAIL_PROCESSID = "SPMBGETAADHAARDETAILS";
    /**
     * Same table name that DatabaseHelper.UNSYNCED_COUNT_QUERY counts unsynced rows from; renaming
     * one without the other makes them refer to different tables.
     */
    public static final String IMAGE_TABLE_NAME = "tb_image_data_obj";
    public static final String TRACK_DATABASE_NAME = "TRACK_DATABASE";
    public static final String TRACKING_TABLE_NAME = "TRACKING";


    //notification service
    public static final String NOTIFICATION_SERVICE = "PUSHNOTIFICATION";
    public static final String NOTIFICATION_USER_TYPE = "ANDROID_PUSH";

    public static final String LIST_VIEW_ACTIVITY = "LIST_VIEW_ACTIVITY";
    public static final String LV_ACTION_TYPE = "LV_ACTION_TYPE";

    //ENCRYPTION PARAMETERS
    public static final String ENCRYPTION_PADDING_PKCS5 = "PKCS5Padding";
    /**
     * A digest name accepted by MessageDigest.getInstance, not a cipher algorithm.
     */
    public static final String ENC_ALGO = "SHA-256";
    public static final String KEY_ALGORITHM_AES = "AES";

    /**
     * Single-letter flag values, matched case-sensitively by String.equals.
     */
    public static final String STRING_N = "N";
    public static final String STRING_Y = "Y";

    public static final String STYLE_TYPE_PLAYER = "P";
    public static final String STYLE_TYPE_RECORDER = "R";
    public static final String STYLE_TYPE_RECORDER_PLAYER = "RP";

    public static final String OBJECT_TYPE = "OBJECT_TYPE";
    public static final String OBJECT_DATA = "OBJECT_DATA";


    public static final String ACTION_RDCAPTURE = "in.gov.uidai.rdservice.fp.CAPTURE";
    public static final String AUTH_TYPE = "authType";
    public static final String LAUNCH_ACTIVITY_NAME = "launch_activity_name";
    public static final String LAUNCH_PACKAGE_NAME = "launch_package_name";
    public static final String LOGIN = "LOGIN";
    public static final String RE_LOGIN = "RE_LOGIN";
    public static final String LAST_SCHEDULED_IMAGE_SYNC_TIME = "last_shceduled_image_sync_time";
    public static final String BUNDLE_DATA = "data";
    public static final String PROFILE_IMAGE = "profile_image_file_path";
    public static final String CENTER = "CENTER";
    public static final String CURVE = "CURVE";
    public static final String BOTTOM = "BOTTOM";
    public static final String TOP = "TOP";
    public static final String LEFT_SWIPE = "Left Swipe";
    public static final String RIGHT_SWIPE = "Right Swipe";
    public static final String DROP = "DROP";
    public static final String EXPANDING = "EXPANDING";

    public static final String DOLLAR_DOT = "$.";
    public static String ENABLE_SCREEN_TRACKING = "ENABLE_SCREEN_TRACKING";


    public static final String MOCK_NUMBER = "getTextBounds";

    /**
     * Same value as LOGIN, so a check against either constant accepts both.
     */
    public static final String FROM_LOGIN = "LOGIN";
    /**
     * Unlike RE_LOGIN, which holds "RE_LOGIN", this value has no underscore, so the two do not
     * compare equal.
     */
    public static final String FROM_RE_LOGIN = "RELOGIN";
    public static final String FROM = "FROM";

    public static final String INFO = "INFO";

    public static final String CONTACT_NAME_KEY = "name";

    public static final String CONTACT_NUMBER_KEY = "phone_number";

    public static final String CONTACT_NUMBER_LAST_10 = "only_number";

    public static final String CONTACT_PAGE_TITLE = "Contacts";

    public static final String STATUS = "status";
    public static final String ROW_SET = "ROWSET";

    //print task constants
    public static final String PRINT_TASK_DEFAULT_TITLE = " Acme Credit Union ";
    /**
     * Begins and ends with a newline, so the padded middle line prints between two blank lines.
     */
    public static final String PRINT_TASK_DEFAULT_SUBTITLE = "\n" +
            "  For Account Opening  \n" +
            "\n";

    public static final String RECTANGLE = "RECTANGLE";

    public static final String OVAL = "OVAL";
    public static final String FINGERPRINTSCAN_SUCCESS = "SUCCESS";

    public static String LINE = "LINE";

    public static String ARROW = "ARROW";

    /**
     * VALUE_LOWER and VALUE_UPPER differ only in case and are not equal under String.equals.
     */
    public static final String VALUE_LOWER = "value";
    public static final String VALUE_UPPER = "VALUE";
    public static final String LOGIN_ID = "loginId";

    //Forms Activity
    public static final String FORMS_ACTIVITY = "FORMS_ACTIVITY";
    public static final String GET_AUA_CALL = "GETKYCDATA";

    public static final String FINGER_PRINT_DIALOG = "FINGER_PRINT_DIALOG";

    public static final String ONE_TIME_OTP = "ONE_TIME_OTP";
    public static final String EMPTY_DOCUMENT_LIST = "Documents list is empty";

    @Nullable
    public static final String IS_NOTIF_REGISTERED = "isNotifRegistered";
    public static final String URL = "URL";
    public static String INPROGRESS = "INPROGRESS";
    public static String DONE = "DONE";
    public static String PENDING = "PENDING";

    /**
     * Scheme names without "://"; Uri.getScheme returns this form, e.g. "https" for an https
     * address.
     */
    public static final String HTTP = "http";
    public static final String HTTPS = "https";

    public static String STORAGE_ID = "storageId";
    public static String FILE_IDS = "fileIds";
    public static final String FILE_PATH = "FILE_PATH";
    /**
     * #AARRGGBB text accepted by Color.parseColor: black with alpha 0xA9, about 66% opaque.
     */
    public static final String COLOR_1 = "#A9000000";

    //Document types
    public static final String DOC_TYPE_UID = "UID";
    public static final String DOC_TYPE_PAN = "PAN";
    public static final String DOC_TYPE_PASSPORT = "PASSPORT";
    public static final String DOC_TYPE_DL = "DL";
    public static final String DOC_TYPE_VC = "VC";
    public static final String DOC_TYPE_BUSINESS_CARD = "BUSINESS_CARD";
    public static final String DOC_TYPE_OTHERS = "OTHERS";

    public static final String BEGINNING = "BEGINNING";
    public static final String MORNING = "MORNING";
    public static final String AFTERNOON = "AFTERNOON";
    public static final String EVENING = "EVENING";
    public static final String NIGHT = "NIGHT";

    public static final String WEEKDAY = "WEEKDAY";
    public static final String WEEKEND = "WEEKEND";

    public static final String AM = "AM";
    public static final String KM = "KM";

    public static final String DISTANCE = "Distance:";

    /**
     * Held as text; Integer.parseInt turns it into the number 1440. Not final, so it may be
     * changed at runtime.
     */
    public static String SESSION_TIMEOUT = "1440";

    public static String ONE_VIEW = "ONE VIEW";
    public static String TASK = "TASK";
    public static String CONTROL = "CONTROL";

    /** The result of the SDK's media viewer, handled like the signature pad's (1008). */
    public static final int REQUEST_CODE_MEDIA_PREVIEW = 1009;

    /**
     * Date limit codes kept as text; CURRENT_DATE "CD0" is the common prefix of both limits.
     */
    public static String DATE_MIN_LENGTH = "CD0-60Y";
    public static String DATE_MAX_LENGTH = "CD0+60Y";
    public static String CURRENT_DATE = "CD0";
    /**
     * SimpleDateFormat pattern with a two-digit day and month and a four-digit year, separated by
     * slashes.
     */
    public static final String DD_MM_YY_FORMAT_1 = "dd/MM/yyyy";
    public static final String DOLLAR = "$";
    public static final String BRACKCETSTART = "[";

    public static String PARENT_ENTITY_ID = "";
    public static final String LOCATION_TRACKING_SERVICE_CHANNEL_ID = "LOCATION_TRACKING_SERVICE_CHANNEL_ID";
    /**
     * Not final, unlike the channel id above, so the start and stop action strings can be
     * reassigned at runtime.
     */
    public static String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";
    public static String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";

    public static final String IS_SEARCHABLE = "IS_SEARCHABLE";

    @NotNull
    public static final String SQL_SCRIPT_SERVICE = "SPTBGETSQLLITEDDLCNF";
}
