/*
 * Holds the app's shared literals as public static finals: endpoint addresses built from one base
 * when the class loads, the action names that wrap each response, JSON and column keys, preference
 * keys and a few fixed values. Endpoint and action constants come in matching pairs. A call posts
 * to WS plus a path and reads its answer from the object with the same name, which holds status
 * and message. The endpoints depend on a runtime property, so they are read when Constant loads.
 * Every plain literal is copied into the classes that use it when those classes are compiled.
 */
package com.cyvaro.base;

/**
 * Web-service addresses, JSON keys, preference keys and database names shared by all screens.
 * DataBaseAdapter extends this class to use the table and column names unqualified.
 */
public class Constant {

	/**
	 * A subclass's constructor calls this no-argument constructor implicitly; the class keeps no
	 * instance state, so an instance carries nothing.
	 */
	public Constant() {
	}

	// Server: a setting, so that runs point it at the stand-in server on this machine.
	public static final String SERVER_URL = System.getProperty("cyvaro.server.url", "http://localhost:8765/");
	/**
	 * "ws/" is appended directly, so the base must end with a slash: a base of "X/" gives
	 * "X/ws/login" for WEBSERVICE_LOGIN, while "X" would give "Xws/login".
	 */
	private static final String WS = SERVER_URL + "ws/";

	/**
	 * These are not compile-time constants, since they depend on System.getProperty. They are
	 * fixed once when Constant initialises, so setting the property afterwards changes none of
	 * them.
	 */
	public static final String WEBSERVICE_INITIALISE = WS + "initialise";
	public static final String WEBSERVICE_LIST_LOCATION = WS + "listlocation";
	public static final String WEBSERVICE_LIST_CATEGORIES = WS + "listcategories";
	public static final String WEBSERVICE_LOGIN = WS + "login";
	public static final String WEBSERVICE_REGISTRATION = WS + "registration";
	public static final String WEBSERVICE_FORGET_PASSWORD = WS + "forgetpassword";
	public static final String WEBSERVICE_CHANGE_PASSWORD = WS + "changepassword";
	public static final String WEBSERVICE_DELETE_USER = WS + "deleteuser";
	public static final String WEBSERVICE_EMAIL_PUSH_NOTIFICATION = WS + "emailpushnotification";
	public static final String WEBSERVICE_VIEW_USER_PROFILE = WS + "viewuserprofile";
	public static final String WEBSERVICE_FOLLOW = WS + "follow";
	public static final String WEBSERVICE_EDIT_USER_PROFILE = WS + "edituserprofile";
	public static final String WEBSERVICE_UPLOAD_IMAGE_FOR_PARTICIPENT = WS + "uploadimageforparticipant";
	public static final String WEBSERVICE_UPLOAD_ITEM_IMAGE = WS + "uploaditemimage";
	public static final String WEBSERVICE_UPLOAD_CHAT_IMAGE = WS + "uploadchatimage";
	public static final String WEBSERVICE_POST_ITEM = WS + "postitem";
	public static final String WEBSERVICE_DELETE_ITEM = WS + "deleteitem";
	public static final String WEBSERVICE_VIEW_ITEM = WS + "viewitem";
	public static final String WEBSERVICE_REPORT_ITEM = WS + "reportitem";
	public static final String WEBSERVICE_BOTH_ITEMS = WS + "bothitems";
	public static final String WEBSERVICE_MAKE_OFFER = WS + "makeoffer";
	public static final String WEBSERVICE_POST_NOTIFICATION = WS + "postnotification";
	public static final String WEBSERVICE_VIEW_TRADE = WS + "viewtrade";
	public static final String WEBSERVICE_CONFIRM_OFFER = WS + "confirmoffer";
	public static final String WEBSERVICE_REJECT_OFFER = WS + "rejectoffer";
	public static final String WEBSERVICE_USERS_ACTIVITY_BOARD = WS + "usersactivityboard";
	public static final String WEBSERVICE_GIVE_REVIEW = WS + "givereview";
	public static final String WEBSERVICE_LIST_REVIEWS = WS + "listreviews";
	public static final String WEBSERVICE_LIST_NOTIFICATION = WS + "listnotification";
	public static final String WEBSERVICE_LIST_FOLLOWERS = WS + "listfollowers";
	public static final String WEBSERVICE_LIST_CHAT_USER = WS + "listchatuser";
	public static final String WEBSERVICE_LIST_MESSAGE = WS + "listmessage";
	public static final String WEBSERVICE_POST_MESSAGE = WS + "postmessage";
	/**
	 * RegisterDeviceOnServer posts here and reads the answer under REGISTER_DEVICE_TAG_ACTION.
	 */
	public static final String WEBSERVICE_REGISTER_DEVICE = WS + "registerdevice";
	public static final String WEBSERVICE_LIST_ITEMS = WS + "listitems";

	// Action keys: the object each response is wrapped in.
	public static final String TAG_INITIALISE = "initialise";
	/**
	 * Each value equals the last path segment of its WEBSERVICE_ partner: LOGIN_TAG_ACTION is
	 * "login" and WEBSERVICE_LOGIN ends in "login", so the two must be renamed together. As
	 * literals, these are inlined into the classes that use them, so changing one means
	 * recompiling those classes.
	 */
	public static final String LIST_LOCATION_TAG_ACTION = "listlocation";
	public static final String LIST_CATEGORIES_TAG_ACTION = "listcategories";
	public static final String LOGIN_TAG_ACTION = "login";
	public static final String REGISTER_TAG_ACTION = "registration";
	public static final String FRGT_PASSWORD_TAG_ACTION = "forgetpassword";
	public static final String CHNG_PASSWORD_TAG_ACTION = "changepassword";
	public static final String DELETE_USER_TAG_ACTION = "deleteuser";
	public static final String EMAIL_PUSH_NOTIFICATION_TAG_ACTION = "emailpushnotification";
	public static final String VIEW_PROFILE_TAG_ACTION = "viewuserprofile";
	public static final String EDIT_PROFILE_TAG_ACTION = "edituserprofile";
	public static final String POST_ITEM_TAG_ACTION = "postitem";
	public static final String DELETE_ITEM_TAG_ACTION = "deleteitem";
	public static final String VIEW_ITEMS_TAG_ACTION = "viewitem";
	public static final String REPORT_ITEM_TAG_ACTION = "reportitem";
	public static final String BOTH_ITEMS_TAG_ACTION = "bothitems";
	public static final String MAKE_OFFER_TAG_ACTION = "makeoffer";
	public static final String POST_NOTIFICATION_TAG_ACTION = "postnotification";
	public static final String VIEW_TRADE_TAG_ACTION = "viewtrade";
	public static final String CONFIRM_OFFER_TAG_ACTION = "confirmoffer";
	public static final String REJECT_OFFER_CODE_TAG_ACTION = "rejectoffer";
	public static final String USERS_ACTIVITY_BOARD_TAG_ACTION = "usersactivityboard";
	public static final String GIVE_REVIEW_TAG_ACTION = "givereview";
	public static final String LIST_REVIEW_TAG_ACTION = "listreviews";
	public static final String LIST_NOTIFICATION_TAG_ACTION = "listnotification";
	public static final String LIST_FOLLOWERS_TAG_ACTION = "listfollowers";
	public static final String LISTCHATUSER_ACTION = "listchatuser";
	public static final String LISTCHAT_ACTION = "listmessage";
	public static final String POST_MESSAGE_ACTION = "postmessage";
	public static final String REGISTER_DEVICE_TAG_ACTION = "registerdevice";
	public static final String LIST_ITEMS_TAG_ACTION = "listitems";

	// Envelope
	public static final String TAG_STATUS = "status";
	/**
	 * RegisterDeviceOnServer logs status and message read from inside the action object, not from
	 * the top level of the response.
	 */
	public static final String TAG_MESSAGE = "message";
	/**
	 * This is a status value rather than a key. Compare it with equals, because strings parsed
	 * from JSON are separate objects and == would compare identity.
	 */
	public static final String TAG_STATUS_FAIL = "fail";

	// Containers
	public static final String TAG_DATA = "data";
	public static final String TAG_LOCATIONS = "locations";
	public static final String TAG_CATEGORIES = "categories";
	public static final String TAG_USER_DETAILS = "user_details";
	public static final String TAG_USER = "user";
	public static final String TAG_ITEMS = "items";
	public static final String TAG_ITEM = "item";
	public static final String TAG_REVIEWS = "reviews";
	public static final String TAG_PUSH_MESSAGES = "push_messages";
	public static final String TAG_ITEM_DETAILS = "item_details";
	public static final String TAG_OTHER_USER = "other_user";
	public static final String TAG_LOGIN_USER = "login_user";
	public static final String TAG_TRADE_DETAILS = "trade_details";
	public static final String TAG_ADD_TO_PURCHASE_LIST = "addtopurchaselist";
	public static final String TAG_BUYER_ITEM_PIC_ARRAY = "buyer_item_pic";
	public static final String TAG_SELLER_ITEM_PIC_ARRAY = "seller_item_pic";
	public static final String TAG_PENDING_TRADES = "pending_trades";
	public static final String TAG_ACCEPTED_TRADES = "accepted_trades";
	public static final String TAG_REJECTED_TRADES = "rejected_trades";

	// Image base paths handed out by INITIALISE
	public static final String TAG_ITEM_IMG_URL = "item_img_url";
	public static final String TAG_ITEM_IMG_URL_96 = "item_img_url_96";
	public static final String TAG_ITEM_IMG_URL_140 = "item_img_url_140";
	public static final String TAG_ITEM_IMG_URL_540 = "item_img_url_540";
	public static final String TAG_PROF_IMG_240 = "prof_img_240";
	public static final String TAG_PROF_IMG_300 = "prof_img_300";
	public static final String TAG_CATEGORYIMGURL = "category_img_url";
	public static final String TAG_MSG_IMG_URL = "msg_img_url";

	// Fields (JSON keys; many are also database columns)
	public static final String TAG_ID = "id";
	/**
	 * TAG_USER_ID and TAG_USERID hold the same string, so both address one key or column, and
	 * changing only one makes them drift apart. TAG_PROFILEPICTURE and TAG_PROFILE_PICTURE, and
	 * TAG_DEVICEID and TAG_DEVICE_ID, are pairs of the same kind.
	 */
	public static final String TAG_USER_ID = "user_id";
	public static final String TAG_USERID = "user_id";
	public static final String TAG_EMAIL = "email";
	public static final String TAG_PASSWORD = "password";
	public static final String TAG_OLD_PASSWORD = "old_password";
	public static final String TAG_NEW_PASSWORD = "new_password";
	public static final String TAG_FIRST_NAME = "first_name";
	public static final String TAG_LAST_NAME = "last_name";
	public static final String TAG_PROFILEPICTURE = "profilepicture";
	public static final String TAG_PROFILE_PICTURE = "profilepicture";
	public static final String TAG_FB_PROFILE_ID = "fb_profile_id";
	/**
	 * RegisterDeviceOnServer builds its request body from TAG_DEVICE_TOKEN, TAG_DEVICEID and
	 * TAG_DEVICE_OS.
	 */
	public static final String TAG_DEVICE_TOKEN = "device_token";
	public static final String TAG_DEVICE_OS = "device_os";
	public static final String TAG_DEVICEID = "device_id";
	public static final String TAG_DEVICE_ID = "device_id";
	public static final String TAG_LATITUDE = "latitude";
	public static final String TAG_LONGITUDE = "longitude";
	public static final String TAG_STATEID = "state_id";
	public static final String TAG_LOCATION = "location";
	public static final String TAG_CONTACT_NO = "contact_no";
	public static final String TAG_ABOUT_USER = "about_user";
	public static final String TAG_EMAIL_FLAG = "email_flag";
	public static final String TAG_PUSH_FLAG = "push_flag";
	public static final String TAG_REVIEW_SCORE = "review_score";
	public static final String TAG_UNREAD_COUNTER = "unread_counter";
	public static final String TAG_REVIEW_COUNTER = "reviewcounter";
	public static final String TAG_TRADE_COUNTER = "tradecounter";
	public static final String TAG_ZIP_CODE = "zipcode";
	public static final String TAG_TITLE = "title";
	public static final String TAG_DESCRIPTION = "description";
	public static final String TAG_PRICE = "price";
	public static final String TAG_CREATED = "created";
	public static final String TAG_MODIFIED = "modified";
	public static final String TAG_CATEGORY = "category";
	public static final String TAG_CATEGORY_ID = "category_id";
	public static final String TAG_CONDITION = "condition";
	public static final String TAG_CONDITION_ID = "condition_id";
	public static final String TAG_TRADE_TYPE = "trade_type";
	public static final String TAG_TRADE_TYPE_ID = "trade_type_id";
	public static final String TAG_IMAGE_NAME = "image_name";
	public static final String TAG_HEIGHT_WIDTH = "height_width";
	public static final String TAG_ITEM_PICTURE = "item_picture";
	public static final String TAG_DISTANCE = "distance";
	public static final String TAG_ITEM_ID = "item_id";
	public static final String TAG_COMMENT = "comment";
	public static final String TAG_NAME = "name";
	public static final String TAG_IS_ACTIVE = "is_active";
	public static final String TAG_COUNTRY_ID = "country_id";
	public static final String TAG_ADD_TO_PURCHASE_LIST_ID = "addtopurchaselist_id";
	public static final String TAG_FROM_USER_ID = "fromuser_id";
	public static final String TAG_TO_USER_ID = "touser_id";
	public static final String TAG_READ_FLAG = "read_flag";
	public static final String TAG_TRADE_STATUS = "trade_status";
	public static final String TAG_FROM_USERNAME = "from_username";
	public static final String TAG_TO_USERNAME = "to_username";
	public static final String TAG_TIME = "time";
	public static final String TAG_NOTIFICATION_TYPE = "notification_type";
	public static final String TAG_SELLER_ID = "seller_id";
	public static final String TAG_SELLER_FIRST_NAME = "seller_first_name";
	public static final String TAG_SELLER_LAST_NAME = "seller_last_name";
	public static final String TAG_PICTURE_URL = "picture_url";
	public static final String TAG_COUNTER_BUYER_ID = "counter_buyer_id";
	public static final String TAG_USER_ITEM_ID = "user_item_id";
	public static final String TAG_COMPLETE_FLAG = "complete_flag";
	public static final String TAG_SELLER_ACCEPTED = "seller_accepted";
	public static final String TAG_PROMO_CODE = "promo_code";
	public static final String TAG_RATING = "rating";
	public static final String TAG_REVIEW = "review";
	public static final String TAG_PAGE = "page";
	public static final String TAG_PAGE_LIMIT = "page_limit";
	/**
	 * This is the only int among the field constants; as a literal it is compiled into every class
	 * that reads it.
	 */
	public static final int TAG_PAGINATION_RECORDS = 10;

	// Database: tables and the columns only the database uses
	public static final String TABLE_LIST_CATEGORIES = "list_categories";
	public static final String TABLE_LIST_LOCATIONS = "list_locations";
	public static final String TABLE_LIST_CONDITIONS = "list_conditions";
	public static final String TABLE_CHAT = "chat";
	public static final String TABLE_FAVORITE = "favorite";
	/**
	 * Field keys that double as database columns also set the column names, so renaming such a key
	 * changes the name the database code looks for.
	 */
	public static final String TAG_LOGIN_USER_ID = "login_user_id";
	public static final String TAG_ITEM_PICTURE_SIZE = "item_picture_size";

	// Preferences
	public static final String PREF_NAME = "cyvaro_pref";
	public static final String PREF_FB_NAME = "cyvaro_fb_pref";
	public static final String PREF_FB_LOGIN = "pref_fb_login";
	public static final String PREF_USER_EMAIL = "pref_user_email";
	public static final String PREF_USER_PASSWORD = "pref_user_password";
	public static final String PREF_EMAIL_FLAG = "pref_email_flag";
	public static final String PREF_PUSH_FLAG = "pref_push_flag";
	public static final String PREF_FILTER_LOCATION = "pref_filter_location";
	public static final String PREF_FILTER_CATEGORY = "pref_filter_category";
	public static final String PREF_FILTER_LOCATION_POS = "pref_filter_location_pos";
	public static final String PREF_FILTER_CATEGORY_POS = "pref_filter_category_pos";
	public static final String PREF_RADIUS = "pref_radius";
	public static final String PREF_LATITUDE = "pref_latitude";
	public static final String PREF_LONGITUDE = "pref_longitude";
	public static final String PREF_IMG_URL = "pref_img_url";
	public static final String PREF_IMG_URL_96 = "pref_img_url_96";
	public static final String PREF_IMG_URL_140 = "pref_img_url_140";
	public static final String PREF_IMG_URL_560 = "pref_img_url_560";
	public static final String PREF_PROFILE_IMAGE_240 = "pref_profile_image_240";
	public static final String PREF_PROFILE_IMAGE_300 = "pref_profile_image_300";
	public static final String PREF_CATEGORY_URL = "pref_category_url";
	public static final String PREF_MSG_IMG_URL = "pref_msg_img_url";

	// Other values
	public static final int TIME_STEMP = 10000;
	/**
	 * These are strings, not doubles, so code must parse them, for example with
	 * Double.parseDouble, before doing any arithmetic.
	 */
	public static final String DEF_LATITUDE = "37.0902";
	public static final String DEF_LONGITUDE = "-95.7128";
	public static final String INTERSTITIAL_ADS_KEY = "ca-app-pub-0000000000000000/0000000000";
	public static final String FB_URL_FOLLOW = "https://www.facebook.com/cyvaro";
	public static final String TWITTER_URL_FOLLOW = "https://twitter.com/cyvaro";
	public static final String PATH_ITEM_PIC = "Cyvaro";
}
