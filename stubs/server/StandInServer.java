/*
 * Stand-in for the Cyvaro app's web service, which is not part of this project: a small HTTP server
 * (the JDK's com.sun.net.httpserver and org.json) that keeps users, items, trades, notifications,
 * reviews, follows, chat messages and uploaded pictures in memory and answers the app's calls from
 * them. Every URL path and JSON key comes from com.cyvaro.base.Constant, so app and server agree.
 * It sends no pushes and no mails.
 */
package server;

import static com.cyvaro.base.Constant.*;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import server.Store.Item;
import server.Store.Message;
import server.Store.Notice;
import server.Store.Review;
import server.Store.Trade;
import server.Store.User;

public class StandInServer {

	interface Handler {
		void handle(JSONObject req, JSONObject out) throws Exception;
	}

	/** A request the service refuses: answered with the fail status and this message. */
	static class Fail extends Exception {
		Fail(String message) {
			super(message);
		}
	}

	static final String ITEM_IMAGES = "images/item/", PROFILE_IMAGES = "images/profile/",
			CATEGORY_IMAGES = "images/category/", MESSAGE_IMAGES = "images/msg/";

	private final Store db = new Store();
	private final Map<String, Object[]> routes = new HashMap<>();
	private final String base = URI.create(SERVER_URL).getPath();
	private final JSONArray categories = resource("/server/categories.json"), locations = resource("/server/locations.json");
	private final String started = now();
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stand-in-server");
		t.setDaemon(true);
		return t;
	});
	/** The multipart part "photo" of the request being handled (requests are handled one at a time). */
	private byte[] photo;
	private String photoName;

	public static StandInServer start() {
		int port = URI.create(SERVER_URL).getPort();
		return start(port < 0 ? 80 : port);
	}

	public static StandInServer start(int port) {
		try {
			return new StandInServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		start();
		System.out.println("Stand-in web service listening at " + SERVER_URL);
	}

	private StandInServer(int port) throws IOException {
		on(WEBSERVICE_INITIALISE, TAG_INITIALISE, this::initialise);
		on(WEBSERVICE_LIST_CATEGORIES, LIST_CATEGORIES_TAG_ACTION, this::listCategories);
		on(WEBSERVICE_LIST_LOCATION, LIST_LOCATION_TAG_ACTION, this::listLocations);
		on(WEBSERVICE_LOGIN, LOGIN_TAG_ACTION, this::login);
		on(WEBSERVICE_REGISTRATION, REGISTER_TAG_ACTION, this::register);
		on(WEBSERVICE_FORGET_PASSWORD, FRGT_PASSWORD_TAG_ACTION, this::forgetPassword);
		on(WEBSERVICE_CHANGE_PASSWORD, CHNG_PASSWORD_TAG_ACTION, this::changePassword);
		on(WEBSERVICE_DELETE_USER, DELETE_USER_TAG_ACTION, this::deleteUser);
		on(WEBSERVICE_EMAIL_PUSH_NOTIFICATION, EMAIL_PUSH_NOTIFICATION_TAG_ACTION, this::emailPush);
		on(WEBSERVICE_REGISTER_DEVICE, REGISTER_DEVICE_TAG_ACTION, this::registerDevice);
		on(WEBSERVICE_VIEW_USER_PROFILE, VIEW_PROFILE_TAG_ACTION, this::viewProfile);
		on(WEBSERVICE_EDIT_USER_PROFILE, EDIT_PROFILE_TAG_ACTION, this::editProfile);
		on(WEBSERVICE_FOLLOW, "ws_follow", this::follow);
		on(WEBSERVICE_LIST_FOLLOWERS, LIST_FOLLOWERS_TAG_ACTION, this::listFollowers);
		on(WEBSERVICE_POST_ITEM, POST_ITEM_TAG_ACTION, this::postItem);
		on(WEBSERVICE_DELETE_ITEM, DELETE_ITEM_TAG_ACTION, this::deleteItem);
		on(WEBSERVICE_VIEW_ITEM, VIEW_ITEMS_TAG_ACTION, this::viewItem);
		on(WEBSERVICE_REPORT_ITEM, REPORT_ITEM_TAG_ACTION, this::reportItem);
		on(WEBSERVICE_LIST_ITEMS, LIST_ITEMS_TAG_ACTION, this::listItems);
		on(WEBSERVICE_BOTH_ITEMS, BOTH_ITEMS_TAG_ACTION, this::bothItems);
		on(WEBSERVICE_MAKE_OFFER, MAKE_OFFER_TAG_ACTION, this::makeOffer);
		on(WEBSERVICE_POST_NOTIFICATION, POST_NOTIFICATION_TAG_ACTION, this::postNotification);
		on(WEBSERVICE_USERS_ACTIVITY_BOARD, USERS_ACTIVITY_BOARD_TAG_ACTION, this::activityBoard);
		on(WEBSERVICE_VIEW_TRADE, VIEW_TRADE_TAG_ACTION, this::viewTrade);
		on(WEBSERVICE_CONFIRM_OFFER, CONFIRM_OFFER_TAG_ACTION, (req, out) -> answerOffer(req, out, Store.ACCEPTED));
		on(WEBSERVICE_REJECT_OFFER, REJECT_OFFER_CODE_TAG_ACTION, (req, out) -> answerOffer(req, out, Store.REJECTED));
		on(WEBSERVICE_GIVE_REVIEW, GIVE_REVIEW_TAG_ACTION, this::giveReview);
		on(WEBSERVICE_LIST_REVIEWS, LIST_REVIEW_TAG_ACTION, this::listReviews);
		on(WEBSERVICE_LIST_NOTIFICATION, LIST_NOTIFICATION_TAG_ACTION, this::listNotifications);
		on(WEBSERVICE_POST_MESSAGE, POST_MESSAGE_ACTION, this::postMessage);
		on(WEBSERVICE_LIST_MESSAGE, LISTCHAT_ACTION, this::listMessages);
		on(WEBSERVICE_LIST_CHAT_USER, LISTCHATUSER_ACTION, this::listChatUsers);
		on(WEBSERVICE_UPLOAD_ITEM_IMAGE, "uploaditemimage", upload(ITEM_IMAGES, true));
		on(WEBSERVICE_UPLOAD_IMAGE_FOR_PARTICIPENT, "uploadimageforparticipant", upload(PROFILE_IMAGES, false));
		on(WEBSERVICE_UPLOAD_CHAT_IMAGE, "uploaditemimage", upload(MESSAGE_IMAGES, false));
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(pool);
		http.start();
	}

	private void on(String url, String action, Handler handler) {
		routes.put(URI.create(url).getPath(), new Object[] { action, handler });
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
			byte[] body = ex.getRequestBody().readAllBytes(), answer;
			synchronized (db) {
				Object[] route = routes.get(path);
				if (route != null) {
					answer = call((String) route[0], (Handler) route[1], ex.getRequestHeaders().getFirst("Content-Type"), body);
					ex.getResponseHeaders().set("Cache-Control", "no-store");
				} else {
					answer = path.startsWith(base) ? db.images.get(path.substring(base.length())) : null;
					type = URLConnection.guessContentTypeFromName(path);
				}
			}
			if (answer == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
			ex.sendResponseHeaders(200, answer.length);
			ex.getResponseBody().write(answer);
		} finally {
			ex.close();
		}
	}

	/** Runs one call and wraps its answer as {action: {status, message, ...}}. */
	private byte[] call(String action, Handler handler, String contentType, byte[] body) {
		JSONObject out = new JSONObject();
		try {
			photo = null;
			JSONObject req = new JSONObject();
			if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/"))
				readPhoto(contentType, body);
			else if (new String(body, UTF_8).trim().length() > 0)
				req = new JSONObject(new String(body, UTF_8));
			out.put(TAG_STATUS, "Success").put(TAG_MESSAGE, "OK");
			handler.handle(req, out);
		} catch (Exception e) {
			try {
				out.put(TAG_STATUS, TAG_STATUS_FAIL.substring(0, 1).toUpperCase(Locale.ROOT) + TAG_STATUS_FAIL.substring(1))
						.put(TAG_MESSAGE, e instanceof Fail ? e.getMessage() : "Bad request: " + e);
			} catch (Exception impossible) {
				throw new IllegalStateException(impossible);
			}
		}
		try {
			return new JSONObject().put(action, out).toString().getBytes(UTF_8);
		} catch (Exception impossible) {
			throw new IllegalStateException(impossible);
		}
	}

	/** Finds the part named "photo" of a multipart body by splitting it at the boundary. */
	private void readPhoto(String contentType, byte[] body) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		if (!b.find())
			return;
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0 || !Pattern.compile("(?i)[;\\s]name=\"photo\"").matcher(part.substring(0, end)).find())
				continue;
			Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, end));
			photoName = name.find() ? name.group(1) : "";
			String data = part.substring(end + 4);
			photo = (data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data).getBytes(ISO_8859_1);
			return;
		}
	}

	private Handler upload(String folder, boolean withSize) {
		return (req, out) -> {
			if (photo == null)
				throw new Fail("No picture was sent");
			String ext = photoName.toLowerCase(Locale.ROOT).matches(".*\\.[a-z0-9]{1,5}")
					? photoName.substring(photoName.lastIndexOf('.')).toLowerCase(Locale.ROOT) : ".jpg";
			String name = UUID.randomUUID().toString().replace("-", "") + ext;
			// Kept at the size it was sent; no scaled copies are made, whatever size the app later
			// asks for.
			db.images.put(folder + name, photo);
			out.put("imagename", name).put(TAG_MESSAGE, "Picture uploaded");
			if (withSize)
				out.put(TAG_HEIGHT_WIDTH, size(photo));
		};
	}

	/** "widthxheight" of a picture Java can read, else its length in bytes; never a comma, the app joins these with commas. */
	private static String size(byte[] picture) {
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
			if (image != null)
				return image.getWidth() + "x" + image.getHeight();
		} catch (Exception | Error e) {
			// not a picture Java reads: fall back to the byte count
		}
		return String.valueOf(picture.length);
	}

	// ---- helpers ----

	private static JSONArray resource(String name) {
		try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
			return new JSONArray(new String(in.readAllBytes(), UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + name, e);
		}
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	private static String s(JSONObject o, String key) {
		return o.optString(key, "").trim();
	}

	/** A number from the app; latitudes may come with a decimal comma. NaN when there is none. */
	private static double num(String text) {
		try {
			return Double.parseDouble(text.trim().replace(',', '.'));
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	private static List<String> list(String commaJoined) {
		List<String> l = new ArrayList<>();
		for (String x : commaJoined.split(","))
			if (!x.trim().isEmpty())
				l.add(x.trim());
		return l;
	}

	/** "state-zip" split at its last "-". */
	private static String[] place(String label) {
		int i = label.lastIndexOf('-');
		return i < 0 ? new String[] { label, "" } : new String[] { label.substring(0, i).trim(), label.substring(i + 1).trim() };
	}

	/** Sets the user's "state-zip" place, and the position when the request gives one. */
	private static void locate(User u, String label, JSONObject req) {
		String[] place = place(label);
		u.state = place[0];
		u.zip = place[1];
		double lat = num(s(req, TAG_LATITUDE)), lon = num(s(req, TAG_LONGITUDE));
		if (!Double.isNaN(lat) && !Double.isNaN(lon)) {
			u.lat = String.valueOf(lat);
			u.lon = String.valueOf(lon);
		}
	}

	private static String place(User u) {
		return u.zip.isEmpty() ? u.state : u.state + "-" + u.zip;
	}

	private static String name(User u) {
		return (u.first + " " + u.last).trim();
	}

	/** Kilometres between the request's position and the item's, NaN when either is unknown. */
	private static double distance(JSONObject req, Item i) {
		double la1 = Math.toRadians(num(s(req, TAG_LATITUDE))), lo1 = Math.toRadians(num(s(req, TAG_LONGITUDE)));
		double la2 = Math.toRadians(num(i.lat)), lo2 = Math.toRadians(num(i.lon));
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin((lo2 - lo1) / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	private static JSONArray page(List<JSONObject> rows, JSONObject req) {
		int limit = req.optInt(TAG_PAGE_LIMIT, TAG_PAGINATION_RECORDS);
		limit = limit > 0 ? limit : TAG_PAGINATION_RECORDS;
		int from = (Math.max(1, req.optInt(TAG_PAGE, 1)) - 1) * limit;
		return new JSONArray(rows.subList(Math.min(from, rows.size()), Math.min(from + limit, rows.size())));
	}

	private User need(String id) throws Fail {
		User u = db.user(id);
		if (u == null)
			throw new Fail("This user does not exist");
		return u;
	}

	private String categoryName(String id) {
		for (int i = 0; i < categories.length(); i++)
			if (categories.optJSONObject(i).optString("id").equals(id))
				return categories.optJSONObject(i).optString("name");
		return null;
	}

	private static JSONObject summary(User u) throws Exception {
		return new JSONObject().put(TAG_ID, u.id).put(TAG_FIRST_NAME, u.first).put(TAG_LAST_NAME, u.last)
				.put(TAG_PROFILEPICTURE, u.pic).put("profilepicture", u.pic).put("state_id", u.state);
	}

	private static JSONObject itemJson(Item i) throws Exception {
		return new JSONObject().put(TAG_ID, i.id).put(TAG_USER_ID, i.userId).put(TAG_TITLE, i.title)
				.put(TAG_DESCRIPTION, i.desc).put(TAG_STATUS, i.status).put(TAG_PRICE, i.price)
				.put(TAG_CREATED, i.created).put(TAG_MODIFIED, i.modified).put(TAG_CATEGORY, i.category)
				.put(TAG_CATEGORY_ID, i.categoryId).put(TAG_CONDITION, i.condition).put(TAG_STATEID, i.state)
				.put(TAG_ZIP_CODE, i.zip).put(TAG_ITEM_PICTURE, new JSONArray(i.pics))
				.put(TAG_HEIGHT_WIDTH, new JSONArray(i.sizes));
	}

	/** The items still offered, newest first; only those of one user when userId is given. */
	private List<Item> offered(String userId) {
		List<Item> l = new ArrayList<>();
		for (Item i : db.items)
			if (i.status.equals("1") && (userId == null || i.userId.equals(userId)))
				l.add(0, i);
		return l;
	}

	private JSONArray itemsOf(User u) throws Exception {
		JSONArray a = new JSONArray();
		for (Item i : offered(u.id))
			a.put(itemJson(i));
		return a;
	}

	// ---- start-up data ----

	private void initialise(JSONObject req, JSONObject out) throws Exception {
		// Every size key points to the same folder, so each picture size the app asks for is
		// served the one original upload.
		out.put(TAG_DATA, new JSONObject().put(TAG_ITEM_IMG_URL, ITEM_IMAGES).put(TAG_ITEM_IMG_URL_96, ITEM_IMAGES)
				.put(TAG_ITEM_IMG_URL_140, ITEM_IMAGES).put(TAG_ITEM_IMG_URL_540, ITEM_IMAGES)
				.put(TAG_PROF_IMG_240, PROFILE_IMAGES).put(TAG_PROF_IMG_300, PROFILE_IMAGES)
				.put(TAG_CATEGORYIMGURL, CATEGORY_IMAGES).put(TAG_MSG_IMG_URL, MESSAGE_IMAGES));
	}

	private void listCategories(JSONObject req, JSONObject out) throws Exception {
		JSONArray a = new JSONArray();
		for (int i = 0; i < categories.length(); i++) {
			JSONObject c = categories.getJSONObject(i);
			a.put(new JSONObject().put(TAG_ID, c.getString("id")).put(TAG_NAME, c.getString("name"))
					.put(TAG_IS_ACTIVE, c.optString("is_active", "1")).put(TAG_CREATED, started)
					.put(TAG_MODIFIED, started).put("image", c.optString("image")));
		}
		out.put(TAG_CATEGORIES, a);
	}

	private void listLocations(JSONObject req, JSONObject out) throws Exception {
		JSONArray a = new JSONArray();
		for (int i = 0; i < locations.length(); i++) {
			JSONObject l = locations.getJSONObject(i);
			a.put(new JSONObject().put(TAG_ID, l.getString("id")).put(TAG_COUNTRY_ID, l.getString("country_id"))
					.put(TAG_NAME, l.getString("name")).put(TAG_CREATED, started).put(TAG_MODIFIED, started));
		}
		out.put(TAG_LOCATIONS, a);
	}

	// ---- accounts ----

	private void signedIn(User u, JSONObject req, JSONObject out) throws Exception {
		String device = s(req, TAG_DEVICEID), token = s(req, TAG_DEVICE_TOKEN);
		if (!device.isEmpty() && !token.isEmpty())
			db.devices.put(device, token);
		out.put(TAG_USER_ID, u.id).put(TAG_PROFILEPICTURE, u.pic).put(TAG_FIRST_NAME, u.first)
				.put(TAG_LAST_NAME, u.last).put(TAG_EMAIL, u.email).put(TAG_EMAIL_FLAG, u.emailFlag)
				.put(TAG_PUSH_FLAG, u.pushFlag).put("unreadmsgcounter", db.unreadMessages(u.id))
				.put("unreadnotificationcounter", db.unreadNotices(u.id));
		if (!u.fbId.isEmpty())
			out.put(TAG_PASSWORD, u.password);
	}

	private void login(JSONObject req, JSONObject out) throws Exception {
		User u = db.userByEmail(s(req, TAG_EMAIL));
		if (u == null)
			throw new Fail("No account is registered with this e-mail address");
		if (s(req, TAG_PASSWORD).isEmpty() || !u.password.equals(s(req, TAG_PASSWORD)))
			throw new Fail("The password is wrong");
		signedIn(u, req, out);
		out.put(TAG_MESSAGE, "Welcome back");
	}

	/** Sign-up by e-mail, or with a Facebook profile: the same profile id signs its user in again. */
	private void register(JSONObject req, JSONObject out) throws Exception {
		String fb = s(req, TAG_FB_PROFILE_ID), email = s(req, TAG_EMAIL);
		User u = null;
		for (User x : db.users)
			if (!fb.isEmpty() && !x.deleted && x.fbId.equals(fb))
				u = x;
		if (u == null) {
			String password = fb.isEmpty() ? s(req, TAG_PASSWORD) : UUID.randomUUID().toString();
			if (email.isEmpty() || password.isEmpty())
				throw new Fail("Please give an e-mail address and a password");
			if (db.userByEmail(email) != null)
				throw new Fail("This e-mail address is already registered");
			u = new User();
			u.id = String.valueOf(db.users.size() + 1);
			u.email = email;
			u.password = password;
			u.fbId = fb;
			u.first = s(req, TAG_FIRST_NAME);
			u.last = s(req, TAG_LAST_NAME);
			u.contact = s(req, TAG_CONTACT_NO);
			u.pic = s(req, TAG_PROFILE_PICTURE);
			locate(u, s(req, TAG_STATEID), req);
			db.users.add(u);
		}
		signedIn(u, req, out);
		out.put(TAG_MESSAGE, "Welcome to Cyvaro");
	}

	private void forgetPassword(JSONObject req, JSONObject out) throws Exception {
		if (db.userByEmail(s(req, TAG_EMAIL)) == null)
			throw new Fail("No account is registered with this e-mail address");
		// Only checks that the address is registered; the password is not reset here and stays as
		// it was.
		out.put(TAG_MESSAGE, "Your request to reset the password of " + s(req, TAG_EMAIL) + " has been received");
	}

	private void changePassword(JSONObject req, JSONObject out) throws Exception {
		User u = db.userByEmail(s(req, TAG_EMAIL));
		if (u == null)
			throw new Fail("No account is registered with this e-mail address");
		if (!u.password.equals(s(req, TAG_OLD_PASSWORD)))
			throw new Fail("The old password is wrong");
		if (s(req, TAG_NEW_PASSWORD).isEmpty())
			throw new Fail("Please give a new password");
		u.password = s(req, TAG_NEW_PASSWORD);
		out.put(TAG_MESSAGE, "Your password has been changed");
	}

	private void deleteUser(JSONObject req, JSONObject out) throws Exception {
		User u = need(s(req, TAG_ID));
		u.deleted = true;
		for (Item i : offered(u.id))
			i.status = "0";
		out.put(TAG_MESSAGE, "Your account has been deleted");
	}

	private void emailPush(JSONObject req, JSONObject out) throws Exception {
		User u = need(s(req, TAG_USER_ID));
		u.pushFlag = s(req, TAG_PUSH_FLAG).equals("1") ? "1" : "0";
		u.emailFlag = s(req, TAG_EMAIL_FLAG).equals("1") ? "1" : "0";
		out.put(TAG_MESSAGE, "Your notification settings have been saved");
	}

	private void registerDevice(JSONObject req, JSONObject out) throws Exception {
		if (s(req, TAG_DEVICEID).isEmpty() || s(req, TAG_DEVICE_TOKEN).isEmpty())
			throw new Fail("A device id and a token are needed");
		db.devices.put(s(req, TAG_DEVICEID), s(req, TAG_DEVICE_TOKEN));
		out.put(TAG_MESSAGE, "Device registered");
	}

	// ---- profiles and follows ----

	private void viewProfile(JSONObject req, JSONObject out) throws Exception {
		User u = need(s(req, TAG_USER_ID));
		JSONObject user = new JSONObject().put(TAG_ID, u.id).put(TAG_FIRST_NAME, u.first).put(TAG_LAST_NAME, u.last)
				.put("reviewcounter", db.reviewCount(u.id)).put("tradecounter", db.tradeCount(u.id))
				.put(TAG_REVIEW_SCORE, String.valueOf(db.reviewScore(u.id))).put("state_id", u.state)
				.put("zipcode", u.zip).put(TAG_EMAIL, u.email).put(TAG_LATITUDE, u.lat).put(TAG_LONGITUDE, u.lon)
				.put(TAG_CONTACT_NO, u.contact).put(TAG_ABOUT_USER, u.about).put(TAG_PROFILE_PICTURE, u.pic)
				.put("following", db.follows.contains(s(req, "login_user_id") + ">" + u.id) ? "1" : "0")
				.put(TAG_FB_PROFILE_ID, u.fbId).put(TAG_UNREAD_COUNTER, db.unreadMessages(u.id));
		out.put(TAG_USER_DETAILS, new JSONObject().put(TAG_USER, user).put(TAG_ITEMS, itemsOf(u)));
	}

	private void editProfile(JSONObject req, JSONObject out) throws Exception {
		User u = need(s(req, TAG_USER_ID));
		if (s(req, TAG_FIRST_NAME).isEmpty())
			throw new Fail("Please give your name");
		u.first = s(req, TAG_FIRST_NAME);
		u.last = s(req, TAG_LAST_NAME);
		u.about = s(req, TAG_ABOUT_USER);
		u.contact = s(req, TAG_CONTACT_NO);
		u.pic = s(req, TAG_PROFILE_PICTURE);
		locate(u, s(req, TAG_LOCATION), req);
		out.put(TAG_MESSAGE, "Your profile has been updated");
	}

	private void follow(JSONObject req, JSONObject out) throws Exception {
		User me = need(s(req, "login_user_id")), other = need(s(req, "to_userid"));
		if (me == other)
			throw new Fail("You cannot follow yourself");
		if (s(req, "follow_flag").equals("1")) {
			db.follows.add(me.id + ">" + other.id);
			out.put(TAG_MESSAGE, "You are now following " + name(other));
		} else {
			db.follows.remove(me.id + ">" + other.id);
			out.put(TAG_MESSAGE, "You no longer follow " + name(other));
		}
	}

	/** "followlist_flag" "1": the users this user follows; otherwise the users following this user. Newest first. */
	private void listFollowers(JSONObject req, JSONObject out) throws Exception {
		User u = need(s(req, TAG_USER_ID));
		boolean followings = s(req, "followlist_flag").equals("1");
		List<JSONObject> rows = new ArrayList<>();
		for (String pair : db.follows) {
			String[] ab = pair.split(">");
			User other = db.user(followings ? ab[1] : ab[0]);
			if ((followings ? ab[0] : ab[1]).equals(u.id) && other != null)
				rows.add(0, summary(other));
		}
		out.put("users", page(rows, req));
	}

	// ---- items ----

	/** Creates an item, or updates the user's item when TAG_ID is given. */
	private void postItem(JSONObject req, JSONObject out) throws Exception {
		User u = need(s(req, TAG_USER_ID));
		List<String> pictures = list(s(req, TAG_IMAGE_NAME)), sizes = list(s(req, TAG_HEIGHT_WIDTH));
		String category = categoryName(s(req, TAG_CATEGORY_ID));
		if (s(req, TAG_TITLE).isEmpty() || pictures.isEmpty() || category == null)
			throw new Fail("An item needs a title, a category and at least one picture");
		Item i = new Item();
		if (req.has(TAG_ID)) {
			i = db.item(s(req, TAG_ID));
			if (i == null || !i.userId.equals(u.id))
				throw new Fail("This item cannot be edited");
			out.put(TAG_MESSAGE, "Your item has been updated");
		} else {
			i.id = String.valueOf(db.items.size() + 1);
			i.userId = u.id;
			i.created = now();
			db.items.add(i);
			out.put(TAG_MESSAGE, "Your item has been posted");
		}
		i.title = s(req, TAG_TITLE);
		i.desc = s(req, TAG_DESCRIPTION);
		i.categoryId = s(req, TAG_CATEGORY_ID);
		i.category = category;
		i.condition = s(req, TAG_CONDITION_ID);
		i.price = s(req, TAG_PRICE);
		String[] place = place(s(req, TAG_STATEID));
		i.state = place[0];
		i.zip = place[1];
		double lat = num(s(req, TAG_LATITUDE)), lon = num(s(req, TAG_LONGITUDE));
		i.lat = Double.isNaN(lat) ? "" : String.valueOf(lat);
		i.lon = Double.isNaN(lon) ? "" : String.valueOf(lon);
		i.pics = pictures;
		while (sizes.size() < pictures.size())
			sizes.add("");
		i.sizes = sizes.subList(0, pictures.size());
		i.modified = now();
	}

	private void deleteItem(JSONObject req, JSONObject out) throws Exception {
		Item i = db.item(s(req, TAG_ID));
		if (i == null)
			throw new Fail("This item does not exist");
		i.status = "0";
		out.put(TAG_MESSAGE, "Your item has been deleted");
	}

	private void viewItem(JSONObject req, JSONObject out) throws Exception {
		Item i = db.item(s(req, TAG_ID));
		if (i == null)
			throw new Fail("This item is no longer available");
		User owner = Store.byId(db.users, i.userId);
		double km = distance(req, i);
		out.put(TAG_ITEM_DETAILS, itemJson(i).put(TAG_PROFILE_PICTURE, owner.pic).put(TAG_FIRST_NAME, owner.first)
				.put(TAG_LAST_NAME, owner.last)
				.put(TAG_DISTANCE, Double.isNaN(km) ? "" : String.format(Locale.US, "%.2f", km / 1.609344)));
	}

	private void reportItem(JSONObject req, JSONObject out) throws Exception {
		User u = need(s(req, TAG_USER_ID));
		if (db.item(s(req, TAG_ITEM_ID)) == null)
			throw new Fail("This item does not exist");
		if (!db.reports.add(s(req, TAG_ITEM_ID) + ">" + u.id))
			throw new Fail("You have already reported this item");
		out.put(TAG_MESSAGE, "Thank you, the item has been reported");
	}

	/** The home list: other users' items by title text, category and radius in km (each when given), newest first. */
	private void listItems(JSONObject req, JSONObject out) throws Exception {
		String title = s(req, TAG_TITLE).toLowerCase(Locale.ROOT), category = s(req, TAG_CATEGORY_ID);
		double radius = num(s(req, TAG_DISTANCE));
		JSONArray rows = new JSONArray();
		for (Item i : offered(null))
			if (!i.userId.equals(s(req, TAG_USER_ID)) && i.title.toLowerCase(Locale.ROOT).contains(title)
					&& (category.isEmpty() || category.equals(i.categoryId))
					&& (Double.isNaN(radius) || distance(req, i) <= radius))
				rows.put(itemJson(i));
		out.put(TAG_ITEMS, rows);
	}

	private void bothItems(JSONObject req, JSONObject out) throws Exception {
		User other = need(s(req, TAG_USER_ID)), me = need(s(req, TAG_LOGIN_USER));
		out.put(TAG_OTHER_USER, new JSONObject().put(TAG_USER, summary(other)).put(TAG_ITEM, itemsOf(other)));
		out.put(TAG_LOGIN_USER, new JSONObject().put(TAG_USER, summary(me)).put(TAG_ITEM, itemsOf(me)));
	}

	// ---- trades and reviews ----

	private boolean offers(List<String> itemIds, User owner) {
		for (String id : itemIds)
			if (db.item(id) == null || !db.item(id).userId.equals(owner.id))
				return false;
		return !itemIds.isEmpty();
	}

	private void makeOffer(JSONObject req, JSONObject out) throws Exception {
		User buyer = need(s(req, TAG_USER_ID)), seller = need(s(req, TAG_SELLER_ID));
		List<String> mine = list(s(req, TAG_USER_ITEM_ID)), theirs = list(s(req, TAG_ITEM_ID));
		if (buyer == seller)
			throw new Fail("You cannot trade with yourself");
		if (!offers(mine, buyer) || !offers(theirs, seller))
			throw new Fail("Please choose at least one item of your own and one of the other user");
		Trade t = new Trade();
		t.id = String.valueOf(db.trades.size() + 1);
		t.buyer = buyer.id;
		t.seller = seller.id;
		t.buyerItems = mine;
		t.sellerItems = theirs;
		t.created = t.modified = now();
		db.trades.add(t);
		out.put(TAG_ADD_TO_PURCHASE_LIST_ID, t.id).put(TAG_MESSAGE, "Your offer has been sent to " + name(seller));
	}

	private void postNotification(JSONObject req, JSONObject out) throws Exception {
		User from = need(s(req, TAG_FROM_USER_ID)), to = need(s(req, TAG_TO_USER_ID));
		if (Store.byId(db.trades, s(req, TAG_ADD_TO_PURCHASE_LIST_ID)) == null)
			throw new Fail("This trade does not exist");
		Notice n = new Notice();
		n.id = String.valueOf(db.notices.size() + 1);
		n.tradeId = s(req, TAG_ADD_TO_PURCHASE_LIST_ID);
		n.from = from.id;
		n.to = to.id;
		n.deviceId = s(req, TAG_DEVICE_ID);
		n.message = s(req, TAG_MESSAGE);
		n.type = "2";
		n.created = now();
		db.notices.add(n);
		out.put(TAG_MESSAGE, "Notification sent");
	}

	/** The user's trades, made and received, newest first, by status; each row describes the other party. */
	private void activityBoard(JSONObject req, JSONObject out) throws Exception {
		User u = need(s(req, TAG_USERID));
		Map<String, JSONArray> board = new HashMap<>();
		for (String status : Arrays.asList(Store.PENDING, Store.ACCEPTED, Store.REJECTED))
			board.put(status, new JSONArray());
		List<Trade> trades = new ArrayList<>(db.trades);
		Collections.reverse(trades);
		for (Trade t : trades) {
			if (!t.buyer.equals(u.id) && !t.seller.equals(u.id))
				continue;
			User other = Store.byId(db.users, t.buyer.equals(u.id) ? t.seller : t.buyer);
			Item wanted = Store.byId(db.items, t.sellerItems.get(0));
			// The promo code and trade type are always empty here, since these trades carry
			// neither.
			board.get(t.status).put(new JSONObject().put(TAG_ID, t.id).put(TAG_USER_ITEM_ID, String.join(",", t.buyerItems))
					.put(TAG_COMPLETE_FLAG, t.status.equals(Store.PENDING) ? "0" : "1").put(TAG_STATUS, t.status)
					.put(TAG_SELLER_ACCEPTED, t.status.equals(Store.ACCEPTED) ? "1" : "0").put(TAG_PROMO_CODE, "")
					.put(TAG_CREATED, t.created).put(TAG_MODIFIED, t.modified).put(TAG_EMAIL, other.email)
					.put(TAG_FIRST_NAME, other.first).put(TAG_LAST_NAME, other.last).put(TAG_TITLE, wanted.title)
					.put(TAG_ITEM_PICTURE, new JSONArray(wanted.pics)).put(TAG_TRADE_TYPE, "")
					.put("state_id", other.state).put("profilepicture", other.pic));
		}
		out.put(TAG_PENDING_TRADES, board.get(Store.PENDING)).put(TAG_ACCEPTED_TRADES, board.get(Store.ACCEPTED))
				.put(TAG_REJECTED_TRADES, board.get(Store.REJECTED));
	}

	private JSONArray covers(List<String> itemIds) throws Exception {
		JSONArray a = new JSONArray();
		for (String id : itemIds)
			a.put(new JSONObject().put(TAG_ID, id).put(TAG_PICTURE_URL, Store.byId(db.items, id).pics.get(0)));
		return a;
	}

	/** One trade as "login_user_id" sees it: the profile fields describe the other party. */
	private void viewTrade(JSONObject req, JSONObject out) throws Exception {
		Trade t = Store.byId(db.trades, s(req, TAG_ID));
		String me = s(req, "login_user_id");
		if (t == null || (!t.buyer.equals(me) && !t.seller.equals(me)))
			throw new Fail("This trade does not exist");
		User seller = Store.byId(db.users, t.seller), other = Store.byId(db.users, t.buyer.equals(me) ? t.seller : t.buyer);
		JSONObject o = new JSONObject().put(TAG_USER_ID, t.buyer).put("user_id", t.buyer).put(TAG_STATUS, t.status)
				.put(TAG_BUYER_ITEM_PIC_ARRAY, covers(t.buyerItems)).put(TAG_SELLER_ITEM_PIC_ARRAY, covers(t.sellerItems))
				.put(TAG_PROFILEPICTURE, other.pic).put(TAG_FIRST_NAME, other.first).put(TAG_LAST_NAME, other.last)
				.put(TAG_SELLER_FIRST_NAME, seller.first).put(TAG_SELLER_LAST_NAME, seller.last)
				.put("seller_id", t.seller).put(TAG_SELLER_ID, t.seller).put(TAG_EMAIL, other.email)
				.put(TAG_CONTACT_NO, other.contact)
				.put("reviewflag", !t.status.equals(Store.PENDING) && !db.reviewed(t.id, me) ? "1" : "0")
				.put(TAG_REVIEW_COUNTER, db.reviewCount(other.id)).put(TAG_TRADE_COUNTER, db.tradeCount(other.id))
				.put(TAG_STATEID, other.state).put(TAG_REVIEW_SCORE, String.valueOf(db.reviewScore(other.id)))
				.put(TAG_ID, t.id).put(TAG_CREATED, t.created).put(TAG_MODIFIED, t.modified)
				.put(TAG_TITLE, Store.byId(db.items, t.sellerItems.get(0)).title).put(TAG_COUNTER_BUYER_ID, "");
		out.put(TAG_TRADE_DETAILS, new JSONObject().put(TAG_ADD_TO_PURCHASE_LIST, o));
	}

	private void answerOffer(JSONObject req, JSONObject out, String status) throws Exception {
		Trade t = Store.byId(db.trades, s(req, TAG_ID));
		if (t == null || !t.status.equals(Store.PENDING))
			throw new Fail("This offer is no longer open");
		t.status = status;
		t.modified = now();
		out.put(TAG_MESSAGE, status.equals(Store.ACCEPTED) ? "You accepted the offer" : "You rejected the offer");
	}

	private void giveReview(JSONObject req, JSONObject out) throws Exception {
		User from = need(s(req, TAG_FROM_USER_ID)), to = need(s(req, TAG_TO_USER_ID));
		Trade t = Store.byId(db.trades, s(req, TAG_ADD_TO_PURCHASE_LIST_ID));
		double rating = req.optDouble(TAG_RATING, 0);
		if (t == null || from == to || !Arrays.asList(t.buyer, t.seller).containsAll(Arrays.asList(from.id, to.id)))
			throw new Fail("You can only review the other party of your trade");
		if (t.status.equals(Store.PENDING))
			throw new Fail("This trade is not settled yet");
		if (db.reviewed(t.id, from.id))
			throw new Fail("You have already reviewed this trade");
		if (!(rating > 0 && rating <= 5))
			throw new Fail("Please give a rating from 1 to 5");
		Review r = new Review();
		r.from = from.id;
		r.to = to.id;
		r.tradeId = t.id;
		r.rating = rating;
		r.text = s(req, TAG_REVIEW);
		r.created = now();
		db.reviews.add(r);
		out.put(TAG_MESSAGE, "Thank you for your review");
	}

	private void listReviews(JSONObject req, JSONObject out) throws Exception {
		User u = need(s(req, "touser_id"));
		List<JSONObject> rows = new ArrayList<>();
		for (Review r : db.reviews) {
			User from = Store.byId(db.users, r.from);
			if (r.to.equals(u.id))
				rows.add(0, new JSONObject().put("touser_id", r.to)
						.put("rating", r.rating == Math.rint(r.rating) ? String.valueOf((int) r.rating) : String.valueOf(r.rating))
						.put("fromfirstname", from.first).put("fromlastname", from.last).put("fromprofilepicture", from.pic)
						.put(TAG_CREATED, r.created).put(TAG_MODIFIED, r.created).put(TAG_LOCATION, place(from))
						.put(TAG_REVIEW, r.text));
		}
		out.put(TAG_REVIEWS, page(rows, req));
	}

	/** The user's notifications, newest first; listing them marks them all read. */
	private void listNotifications(JSONObject req, JSONObject out) throws Exception {
		User u = need(s(req, TAG_USER_ID));
		List<JSONObject> rows = new ArrayList<>();
		for (Notice n : db.notices) {
			if (!n.to.equals(u.id))
				continue;
			User from = Store.byId(db.users, n.from);
			Trade t = Store.byId(db.trades, n.tradeId);
			rows.add(0, new JSONObject().put(TAG_ID, n.id).put(TAG_ADD_TO_PURCHASE_LIST_ID, n.tradeId)
					.put(TAG_FROM_USER_ID, n.from).put(TAG_TO_USER_ID, n.to).put(TAG_DEVICE_ID, n.deviceId)
					.put(TAG_READ_FLAG, n.read ? "1" : "0").put(TAG_MESSAGE, n.message).put(TAG_CREATED, n.created)
					.put(TAG_MODIFIED, n.created).put(TAG_TRADE_STATUS, t == null ? "" : t.status)
					.put(TAG_FROM_USERNAME, name(from)).put(TAG_TO_USERNAME, name(u)).put(TAG_PROFILE_PICTURE, from.pic)
					.put(TAG_TIME, n.created).put(TAG_NOTIFICATION_TYPE, n.type));
		}
		out.put(TAG_PUSH_MESSAGES, page(rows, req));
		for (Notice n : db.notices)
			if (n.to.equals(u.id))
				n.read = true;
	}

	// ---- chat ----

	private static JSONObject messageJson(Message m) throws Exception {
		return new JSONObject().put(TAG_ID, m.id).put("to_userid", m.to).put("from_userid", m.from)
				.put("message_type", m.type).put("unread_flag", m.unread ? "1" : "0").put("msg", m.text)
				.put("img_url", m.img).put("video_url", m.video).put("order", m.id).put("isactive", "1")
				.put("deleteflag", "0").put("created", m.created).put("modified", m.created);
	}

	private void postMessage(JSONObject req, JSONObject out) throws Exception {
		User from = need(s(req, "from_userid")), to = need(s(req, "to_userid"));
		if (from == to)
			throw new Fail("You cannot write to yourself");
		if (s(req, "msg").isEmpty() && s(req, "img_url").isEmpty())
			throw new Fail("Please write a message");
		Message m = new Message();
		m.id = String.valueOf(db.messages.size() + 1);
		m.from = from.id;
		m.to = to.id;
		m.type = s(req, "message_type");
		m.text = s(req, "msg");
		m.img = s(req, "img_url");
		m.video = s(req, "video_url");
		m.created = now();
		db.messages.add(m);
		out.put(TAG_MESSAGE, "Message sent");
	}

	/** The whole conversation with "to_userid", oldest first; the messages to the reader become read. */
	private void listMessages(JSONObject req, JSONObject out) throws Exception {
		User other = db.user(s(req, "to_userid"));
		out.put("profilepicture", other == null ? "" : other.pic);
		User me = need(s(req, "from_userid"));
		if (other == null)
			throw new Fail("This user does not exist");
		JSONArray rows = new JSONArray();
		for (Message m : db.messages)
			if (m.from.equals(me.id) && m.to.equals(other.id) || m.from.equals(other.id) && m.to.equals(me.id)) {
				rows.put(messageJson(m));
				if (m.to.equals(me.id))
					m.unread = false;
			}
		out.put("listmessages", rows);
	}

	/** One row per partner with the latest message, newest conversation first. */
	private void listChatUsers(JSONObject req, JSONObject out) throws Exception {
		User me = need(s(req, TAG_USERID));
		Map<String, Message> latest = new LinkedHashMap<>();
		Map<String, Integer> unread = new HashMap<>();
		for (int k = db.messages.size() - 1; k >= 0; k--) {
			Message m = db.messages.get(k);
			String partner = m.from.equals(me.id) ? m.to : m.to.equals(me.id) ? m.from : null;
			if (partner == null)
				continue;
			latest.putIfAbsent(partner, m);
			if (m.unread && m.to.equals(me.id))
				unread.merge(partner, 1, Integer::sum);
		}
		JSONArray rows = new JSONArray();
		for (Map.Entry<String, Message> e : latest.entrySet()) {
			User p = Store.byId(db.users, e.getKey());
			Message m = e.getValue();
			rows.put(messageJson(m).put("unread_flag", m.unread && m.to.equals(me.id) ? "1" : "0")
					.put("firstname", p.first).put("lastname", p.last)
					.put("unreadmsgcounter", unread.getOrDefault(e.getKey(), 0)));
		}
		out.put("listmymessages", rows);
	}
}
