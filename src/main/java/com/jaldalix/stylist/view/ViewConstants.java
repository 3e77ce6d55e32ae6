/*
 * Holds the shared constants: bundle and intent keys, deep-link names, URL pieces, date and cookie
 * formats, file extensions and MIME types, analytics event names, and numeric limits. Code reads
 * them directly, with no state and no calls.
 */
package com.jaldalix.stylist.view;

/**
 * Interface fields are implicitly public, static and final, and String or primitive constants are
 * inlined into the classes that use them, so a changed value reaches a user class only after that
 * class is recompiled.
 */
public interface ViewConstants {
    String SUBJECT = "[STYLIST]";

    /**
     * The prefix of a geo URI; coordinates or a query are appended right after the colon, with no
     * slashes.
     */
    String GEO_URL = "geo:";
    int MINIMUM_POSITIVE_RATING = 4;

    String NOTIFICATION_ACTION = "com.urbanairship.interactive_actions";
    String NOTIFICATION_URL_ACTION = "com.urbanairship.actions";
    int PAST_APPTS_LIMIT = 3;
    int PAST_LOXA_SCRIPTS_LIMIT = 3;

    int PAGE_SIZE = 10;

    String AUTHORIZATION = "Authorization";
    /**
     * The trailing space is kept so that this prefix plus the encoded credentials forms the value
     * for the header named by AUTHORIZATION.
     */
    String BASIC_AUTHORIZATION = "Basic ";
    /**
     * A SimpleDateFormat pattern: MM is the month, dd the day, yyyy the year, and hh the 12-hour
     * clock (01 to 12), so only the aa marker tells morning from afternoon.
     */
    String DATE_FORMAT = "MM dd yyyy, hh:mm:ss aa";

    // BasicAuthentication
    String CHAR_SET_NAME = "UTF-8";
    // Security
    String SECURE_COOKIE = ";path=/;Secure; HttpOnly;";

    // Map utils
    String GOOGLE_MAP_URL = "maps.google.com";
    String GOOGLE_MAP_PACKAGE_NAME = "com.google.android.apps.maps";

    int PHOTO_SIZE = 500;

    String URL_STRING = "urlString";
    // Loxascripts
    String SCRIPT_ID = "scriptId";
    String ADD_NEW_CLIENT_TO_SCRIPT = "addNewClientToScript";

    // Appointments
    String CLIENT_LIST = "clientList";
    String APPOINTMENT = "appointment";

    String NEW_CLIENT_DATA = "newClientData";
    //Shopping
    String SHOP = "Shopping";
    String SCAN_PRODUCT = "scanProduct";
    String SEARCH_KEYWORD = "searchKeyword";
    String URL_WEB_VIEW = "/shop-by-brand?cosmoprof_app=true&utm_source=app_cp";
    /**
     * In MessageFormat syntax both {0} placeholders take the first argument, so one scanned code
     * fills both q and upc.
     */
    String URL_PRODUCT_SCAN = "/search?q={0}&upc={0}&cosmoprof_app=true&utm_source=app_cp";

    // BundleConstants
    String  CALLER = "caller";

    // BundleConstants with the same value
    String BUNDLE = "bundle";
    String CATEGORY = "category";
    /**
     * The value "item" differs from the constant's name, so search for the value when tracing
     * bundle keys.
     */
    String PRODUCT = "item";
    /**
     * Being negative, -1 can never equal a zero-based position, so it can't be mistaken for the
     * first category at index 0.
     */
    int NO_CATEGORY_SELECTED = -1;

    // Android Pay and its click events
    String SHOW_GOOGLE_PAY = "googlePay";
    String ADD_GOOGLE_PASS_EVENT = "Add_to_Google_Pay_Success";
    String VIEW_GOOGLE_PASS_EVENT = "View_in_Google_Pay_Success";
    String ADD_GOOGLE_FAIL_EVENT = "Add_to_Google_Pay_Fail";

    // File Utils
    String MEDIA = "media";
    String MEDIUM = "medium";
    /**
     * "#shopping" starts a URL fragment, while SHOPPING_PRODUCT's "&shopping" adds a query
     * parameter after one that already exists.
     */
    String SHOPPING_PRODUCT_FRAGMENT = "#shopping";
    String SHOPPING_PRODUCT = "&shopping";
    String FILE_TYPE_IMAGE_GIF = "image/gif";
    String FILE_TYPE_IMAGE_JPG = "image/jpeg";
    /**
     * Extension constants include the leading dot, so name.endsWith(FILE_TYPE_JPG) matches
     * "photo.jpg" but not "photojpg".
     */
    String FILE_TYPE_GIF = ".gif";
    String FILE_TYPE_JPEG = ".jpeg";
    String FILE_TYPE_JPG = ".jpg";
    String FILE_TYPE_PNG = ".png";
    String FILE_TYPE_TXT = ".txt";
    String FILE_TYPE_XLS = ".xls";
    String FILE_TYPE_3GP = ".3gp";
    String FILE_TYPE_MPE = ".mpe";
    String FILE_TYPE_MPEG = ".mpeg";
    String FILE_TYPE_MPG = ".mpg";
    String FILE_TYPE_PDF = ".pdf";
    String FILE_TYPE_DOC = ".doc";
    String FILE_TYPE_PPT = ".ppt";
    String FILE_TYPE_RAR = ".rar";
    String FILE_TYPE_ZIP = ".zip";
    String FILE_TYPE_XLSX = ".xlsx";
    String FILE_TYPE_DOCX = ".docx";
    String FILE_TYPE_PPTX = ".pptx";
    String FILE_TYPE_AVI = ".avi";
    String FILE_TYPE_MP4 = ".mp4";
    String FILE_TYPE_WAV = ".wav";
    String FILE_TYPE_MP3 = ".mp3";
    /**
     * From here the values are MIME types, not extensions. FILE_TYPE_XWAV ("application/x-wav")
     * and FILE_TYPE_AUDIO ("audio/x-wav") are different strings and never compare equal.
     */
    String FILE_TYPE_XWAV = "application/x-wav";
    String FILE_TYPE_EXCEL = "application/vnd.ms-excel";
    String FILE_TYPE_WORD = "application/msword";
    String FILE_TYPE_PPT_DOC = "application/vnd.ms-powerpoint";
    String FILE_TYPE_PDF_DOC = "application/pdf";
    String FILE_TYPE_TEXT = "text/plain";
    String FILE_TYPE_RTF = "application/rtf";
    /**
     * A wildcard type: Android intent type matching accepts any video subtype for it, such as
     * video/mp4.
     */
    String FILE_TYPE_VIDEO = "video/*";
    String FILE_TYPE_AUDIO = "audio/x-wav";

    // DeepLinks related constants

    String APP_LINK_ID = "appLinkId";

    String SQUARE_CALLBACK_DEEPLINK = "square-callback";

    String SHOPPING_PRODUCT_LINK = "shoppingProductLink";

    /**
     * These tags are plain strings, so an equals check is case-sensitive: "Yes" or "TRUE" will not
     * match.
     */
    String MESSAGE_TAG_NO = "no";
    String MESSAGE_TAG_YES = "yes";
    String MESSAGE_TAG_TRUE = "true";
    String MESSAGE_TAG_FALSE = "false";

    String MESSAGE = "message";
    String MESSAGE_ID = "message_id";

    // Patterns
    String HTTP = "http";
    /**
     * Both hold bare scheme names without "://". Since "http" is a prefix of "https", a
     * startsWith(HTTP) check also accepts an https URL.
     */
    String HTTPS = "https";

    String PLATFORM = "Android";

    // Google Analytics App Events
    String BARCODE_SCANNER_PASS_EVENT = "Barcode_Scanner_Load_Success";
    String BARCODE_SCANNER_FAIL_EVENT = "Barcode_Scanner_Load_Fail";
    String BARCODE_SCANNER_RESULT_PASS_EVENT = "Scan_Success";
    String BARCODE_SCANNER_RESULT_FAIL_EVENT = "Scan_Fail";
    String SHOP_SCREEN_EVENT = "Shopping_CosmoProf_Products";

    // Cosmo prof
    String USER_TYPE = "userType";
    String USER_NAME = "userName";
    String TYPE = "type";
    String BOTH_TYPE = "BothType";
    String OWNER_TYPE = "OwnerType";
    String PROF_TYPE = "LicensedProfType";
    String FIND_MY_ACC_DATA = "FindMyAccData";

    String CLIENT_SORT_BY = "firstNameAndLastName";
    /**
     * "asc" asks for ascending order on the field named by CLIENT_SORT_BY.
     */
    String SORT_ORDER = "asc";
    String INTENT_TITLE = "CosmoProfBeauty";

    String CARD_NUMBER = "cosmoProfCardNumber";
    String CUSTOMER_ID = "customerId";

    String CARD_LOOKUP_DETAILS = "cardLookUpDetails";
    String USERNAME_ALIAS = "ALIAS_USERNAME";
    String PASSWORD_ALIAS = "ALIAS_PASSWORD";
    String FIND_ACCOUNT_STATE = "zipCodeState";
    /**
     * CARD_NUMBER and this key differ only in the case of one letter. Keys are case-sensitive, so
     * the two name separate entries.
     */
    String COSMOPROF_CARD_NUMBER = "cosmoprofCardNumber";
    int COSMOPROF_CARD_NUMBER_LENGTH = 12;
    //Card number Digits
    int EIGHT_DIGITS_NUMBER = 9;
    //Email and Password String
    String EMAIL = "email";
    String PASSWORD = "password";
    String HANDLER_THREAD = "CosmoProfHandlerThread";

    // Days In The Past
    int DAYS_IN_THE_PAST_FOR_SCHEDULING_APPTS = 7;
    int TIME_INTERVAL = 6;
    String ARTICLE = "article";

    // Countries (ISO 2-Digit Codes)
    String CA_ENV = "CA";
    String COMES_FROM = "comesFrom";

    String US_ENV = "US";

    String ALREADY_REGISTERED = "alreadyRegistered";
    String REG_MSG = "registeredMsg";
    String ALREADY_SIGNED_UP = "alreadySignUp";

    String DOLLAR_SIGN = "$";
    String QUICK_PAY_PLUS = "+";
    String QUICK_PAY_CLEAR = "C";
    String VIEW_ALL = "View All";
    String QTY_WITH_COLON = "QTY: ";
    /**
     * These labels end where a value is appended: "QTY: " keeps its trailing space and the amount
     * labels end in "$", so appending 12.50 gives "SUBTOTAL: $12.50".
     */
    String SUBTOTAL_WITH_COLON = "SUBTOTAL: $";
    String COMMISSION_EARNED_WITH_COLON = "Commission Earned: $";


    //Deep Link Redirection
    String FROM_DEEP_LINK = "fromDeepLink";

    //Country name
    String COUNTRY_USA = "USA";
    /**
     * These are country names, not the two-letter codes in US_ENV and CA_ENV, so "US" does not
     * equal COUNTRY_USA.
     */
    String COUNTRY_CANADA = "Canada";

    //Phone Number Length
    int PHONE_NUMBER_LENGTH = 10;
    int PHONE_NUMBER_LENGTH_NEW = 12;
    //Zip Code Length
    int ZIPCODE_LENGTH = 5;
    int ZIPCODE_LENGTH_CANADA = 6;
    int ZIPCODE_LENGTH_NEW = 10;

    // Deeplinks Available
    String LOXASCRIPT_DEEPLINK = "loxascript";
    /**
     * The deep-link names are lowercase with no separators. This value equals APPOINTMENT, and
     * CLIENTS_DEEPLINK equals CLIENTS, so comparing strings can't tell which constant a value came
     * from.
     */
    String APPOINTMENT_DEEPLINK = "appointment";
    String SCHEDULE_DEEPLINK = "schedule";
    String CLIENTS_DEEPLINK = "clients";
    String MESSAGES_DEEPLINK = "messages";
    String TASKS_DEEPLINK = "tasks";
    String COMMISSIONS_DEEPLINK = "commissions";
    String OFFERS_DEEPLINK = "offers";
    String MY_BUSINESS_DEEPLINK = "mybusiness";
    String HELP_DEEPLINK = "help";
    String INSPIRATION_DEEPLINK = "inspiration";
    String FAQS_DEEPLINK = "faqs";
    String QUICK_PAY_DEEPLINK = "quickpay";

    String SERVICES_DURATION = "servicesDuration";
    String EDIT = "edit";
    String APPT_SAVED = "apptSaved";
    String APPTS = "appts";
    String SAVED_INSTANCE_STATE_ID = "savedInstanceStateId";
    int SPLASH_DISPLAY_TIME = 1000;
    String ZIP_CODE = "zipCode";

    // Clients Details
    String CLIENT = "client";
    String CLIENTS = "clients";
    String SERVICES = "services";
    String SERVICE = "service";

    //Appt details constants
    String BEAUTY_LICENSE_NO = "beautyLicenseNo";
    String ENABLE_EDIT_MODE = "enableEditMode";
    String ENABLE_SELECT_MODE = "enableSelectMode";

    //Messages Details
    String CURRENT_POSITION = "currentPosition";
    String PATH = "path";
    /**
     * Status values are compared as literal strings, so only the exact lowercase "pending"
     * matches.
     */
    String TASK_STATUS_PENDING = "pending";
    String LAST_NAME = "lastName";

    String SCHEDULE_VISUALIZATION_OPTION = "scheduleVisualizationOption";


    //Reschedule appointment
    String DATE = "date";
    String RESCHEDULE_DATE = "rescheduleDate";

    // Deep Link Reroute
    String RESCHEDULE_APPOINTMENT = "rescheduleAppointment";
    String RESCHEDULE_APPOINTMENT_ID = "rescheduleAppointmentId";
    String APPT_DURATION = "apptDuration";
    String APPT_DATE = "apptDate";
}
