/*
 * Runs each test class against StandInServer, which listens on the port of Constant.SERVER_URL.
 * setUpHost gives the host a network, a package signature and a device id, and resets the app's
 * static filters and sign-in before each test. The UI helpers drive screens built by Robolectric
 * and pump the main looper, where Volley answers arrive. The helpers call, register and postItem
 * post JSON straight to the service to set up data. signIn goes through LoginActivity as the app
 * does.
 */
package com.cyvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaro.base.BaseActivity;
import com.cyvaro.base.Constant;
import com.cyvaro.dashboard.DashboardActivity;
import com.cyvaro.login.LoginActivity;
import com.facebook.Session;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

/**
 * Base of the app's tests: starts the stand-in web service on the address Constant.SERVER_URL names,
 * plays the Android host's part (a Wi-Fi network, the package's signature, the device id), and
 * offers the few steps every test takes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.HostGeocoder.class)
public abstract class AppTest {
	/**
	 * The server is static, so one instance per test class is shared by all of its tests.
	 * resumeOfflineAndScroll stops it and starts a new one.
	 */
	protected static StandInServer server;
	protected Application app;

	@BeforeClass
	public static void startServer() {
		// Taking the port from SERVER_URL means the addresses the app already uses reach this
		// server.
		server = StandInServer.start(URI.create(Constant.SERVER_URL).getPort());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The host's Geocoder, which every new Geocoder asks: it answers the place a test sets. */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		/**
		 * The answer is static and read by every Geocoder. setUpHost empties it before each test,
		 * so a place set by one test does not leak into the next.
		 */
		static List<Address> answer = Collections.emptyList();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return answer;
		}
	}

	/** The Geocoder finds a street in the state (null for none) with the post code. */
	protected static void hostFinds(String state, String zip) {
		Address place = new Address(Locale.US);
		place.setAddressLine(0, "1 Main Street");
		place.setAddressLine(1, "Springfield");
		place.setAdminArea(state);
		place.setPostalCode(zip);
		HostGeocoder.answer = Collections.singletonList(place);
	}

	@Before
	public void setUpHost() throws Exception {
		HostGeocoder.answer = Collections.emptyList();
		app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Each network entry gets a type name that matches its type, WIFI or MOBILE.
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			ReflectionHelpers.setField(info, "mTypeName",
					info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
		// The package is given exactly one signature, so code that reads the app's signature finds
		// one.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.signatures = new Signature[] { new Signature("0102") };
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		// These BaseActivity fields are static and outlive a single test. A previous test's search
		// text or category would otherwise carry into filterTitle and CategoryId and filter the
		// next test's home screen list.
		BaseActivity.tradeId_notification = "";
		BaseActivity.itemId_notification = "";
		BaseActivity.fromUserId_notification = "";
		BaseActivity.filterTitle = "";
		BaseActivity.CategoryId = "";
		// Each test starts with no Facebook session and no signed-in profile.
		Session.setActiveSession(null);
		Session.setSignedInProfile(null);
	}

	/** Idles the main looper until the condition holds (Volley answers arrive there). */
	protected static void waitUntil(BooleanSupplier condition) {
		// Each pass runs the main looper's pending tasks and then tests the condition. The 20 ms
		// sleep lets network threads move on. After 30 s the test fails. Because the check comes
		// after the idle, waitUntil(() -> true) simply runs the pending tasks once.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** A finger drags the list up, then down, as a user scrolls through it. */
	protected static void scroll(View list) {
		// Each drag keeps 20 px from the edges. With a height of 800, the finger moves from 780 to
		// 20 and then from 20 back to 780. All three events of one drag share the down time t.
		int h = list.getHeight();
		for (int[] way : new int[][] { { h - 20, 20 }, { 20, h - 20 } }) {
			long t = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, way[0], 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, way[1], 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, way[1], 0));
		}
	}

	/** Resumes the screen while the service is out of reach and scrolls its list: no rows, no crash. */
	protected static void resumeOfflineAndScroll(ActivityController<?> screen, ListView list) {
		// The screen is paused before the server stops, so the resume that follows runs onResume's
		// reload against a service that cannot be reached.
		screen.pause();
		stopServer();
		try {
			screen.resume();
			scroll(list);
			waitUntil(() -> true);
			assertEquals(0, list.getChildCount());
		} finally {
			// The finally block restarts the server even if the assertion fails, so the class's
			// later tests still have a service.
			startServer();
		}
	}

	protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() takes the activity through create, start, post-create, resume and visible, so
		// the screen's onResume reload has already been sent when this returns.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** Clicks the view that shows the text (or, for an image button, says it) as a user does. */
	protected static void click(Activity screen, int text) {
		// The search starts at the window's decor view, so drawer and header views are included.
		View view = find(screen.getWindow().getDecorView(), screen.getString(text));
		if (view == null) {
			fail("no view says " + screen.getString(text));
		}
		view.performClick();
	}

	/**
	 * The search is depth-first in child order and returns the first match. A view counts only if
	 * it is shown and has a click listener, and either its TextView text or its content
	 * description equals the string.
	 */
	private static View find(View view, String text) {
		if (view.isShown() && view.hasOnClickListeners() && (view instanceof TextView && text.contentEquals(((TextView) view).getText())
				|| text.contentEquals(String.valueOf(view.getContentDescription())))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Opens the drawer with the menu button; the host runs the frames that slide it in. */
	protected static void openMenu(Activity screen) {
		// The menu button is found by its content description, cd_menu.
		click(screen, R.string.cd_menu);
		DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
		waitUntil(() -> {
			// Each pass moves the clock 20 ms forward, then computeScroll moves the drawer's
			// scroller, until the drawer reports llMenuBar open.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			drawer.computeScroll();
			return drawer.isDrawerOpen(screen.findViewById(R.id.llMenuBar));
		});
	}

	/** Waits for the screen to start another one and returns that intent. */
	protected static Intent waitForStart(Activity from) {
		// The one-element array lets the lambda keep the intent. Each getNextStartedActivity call
		// takes the next started intent off the queue, in the order the screens were started.
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for the app's pop-up (alert_popup) and returns its message. */
	protected static String waitForPopUp() {
		waitUntil(() -> popUp() != null);
		return ((TextView) popUp().findViewById(R.id.tvMessage)).getText().toString();
	}

	protected static Dialog popUp() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the most recent dialog is checked; a showing dialog that has no tvMessage counts as
		// no pop-up.
		return d != null && d.isShowing() && d.findViewById(R.id.tvMessage) != null ? d : null;
	}

	/** Posts a request to the stand-in service as the app does, and returns the action's object. */
	protected static JSONObject call(String url, String action, JSONObject body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			// With "\\A" as the delimiter, next() returns the whole body at once. As in the app,
			// the reply's content sits under the action's key. A 4xx or 5xx status makes
			// getInputStream throw, and that ends up as the RuntimeException below.
			try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
				return new JSONObject(s.useDelimiter("\\A").next()).getJSONObject(action);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Registers a user on the service, as sign-up does; returns the user's id. */
	protected static String register(String email, String password, String firstName) throws Exception {
		// Every user is given the same last name, position, state id, contact number and device
		// OS; the id is read from the reply's user_id.
		return call(Constant.WEBSERVICE_REGISTRATION, Constant.REGISTER_TAG_ACTION, new JSONObject()
				.put(Constant.TAG_EMAIL, email).put(Constant.TAG_PASSWORD, password)
				.put(Constant.TAG_FIRST_NAME, firstName).put(Constant.TAG_LAST_NAME, "Test")
				.put(Constant.TAG_LATITUDE, Constant.DEF_LATITUDE).put(Constant.TAG_LONGITUDE, Constant.DEF_LONGITUDE)
				.put(Constant.TAG_STATEID, "CA-90001").put(Constant.TAG_CONTACT_NO, "555")
				.put(Constant.TAG_DEVICE_OS, "android")).getString(Constant.TAG_USER_ID);
	}

	/** Posts an item of the user's on the service, as Upload item does; returns its id. */
	protected static String postItem(String userId, String title, String categoryId, String picture) throws Exception {
		// The post reply is not used. The new id is found afterwards by listing the user's profile
		// items and matching the title; the first match wins, so titles should be unique per user
		// within a test.
		call(Constant.WEBSERVICE_POST_ITEM, Constant.POST_ITEM_TAG_ACTION, new JSONObject()
				.put(Constant.TAG_TITLE, title).put(Constant.TAG_DESCRIPTION, title + " to trade")
				.put(Constant.TAG_USER_ID, userId).put(Constant.TAG_CATEGORY_ID, categoryId)
				.put(Constant.TAG_STATEID, "CA-90001").put(Constant.TAG_IMAGE_NAME, picture)
				.put(Constant.TAG_HEIGHT_WIDTH, "1x1").put(Constant.TAG_LATITUDE, Constant.DEF_LATITUDE)
				.put(Constant.TAG_LONGITUDE, Constant.DEF_LONGITUDE));
		JSONArray items = call(Constant.WEBSERVICE_VIEW_USER_PROFILE, Constant.VIEW_PROFILE_TAG_ACTION,
				new JSONObject().put(Constant.TAG_USER_ID, userId).put("login_user_id", userId))
				.getJSONObject(Constant.TAG_USER_DETAILS).getJSONArray(Constant.TAG_ITEMS);
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getString(Constant.TAG_TITLE).equals(title)) {
				return items.getJSONObject(i).getString(Constant.TAG_ID);
			}
		}
		throw new AssertionError("item not stored: " + title);
	}

	/** Signs in through Login with saved credentials, as the app does on start; returns the home screen's intent. */
	protected Intent signIn(String email, String password) {
		// commit writes the values synchronously, so they are in the preferences before Login
		// reads them on start.
		app.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE).edit().putString(Constant.PREF_USER_EMAIL, email)
				.putString(Constant.PREF_USER_PASSWORD, password).commit();
		LoginActivity login = open(LoginActivity.class);
		// Only the first screen that Login starts is checked. Anything other than the home screen
		// fails the test, with that screen's component in the message.
		Intent next = waitForStart(login);
		if (!DashboardActivity.class.getName().equals(next.getComponent().getClassName())) {
			fail("sign-in opened " + next.getComponent());
		}
		return next;
	}
}
