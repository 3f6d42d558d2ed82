/*
 * Tests of launch and Login, driven through AppTest's helpers: open builds an activity,
 * waitForStart returns the intent a screen starts, register creates a user through the web
 * service, and click and waitForPopUp work by string resource. Shared preferences and the static
 * login fields on BaseActivity carry state between screens, so assertions read them after each
 * flow.
 */
package com.cyvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.cyvaro.base.BaseActivity;
import com.cyvaro.base.Constant;
import com.cyvaro.dashboard.DashboardActivity;
import com.cyvaro.database.DataBaseAdapter;
import com.cyvaro.login.ForgotPasswordActivity;
import com.cyvaro.login.LoginActivity;
import com.cyvaro.login.SignUpActivity;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The start: launch, log in, sign in again, and Login's way to its other screens. */
public class StartTest extends AppTest {

	@Test
	public void launchStoresImagePathsAndCategoriesThenOpensLogin() {
		SplashActivity splash = open(SplashActivity.class);
		// The category table is polled below instead of checked once, because the test does not
		// assume it is filled before Login is started.
		Intent next = waitForStart(splash);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		SharedPreferences prefs = app.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE);
		assertEquals("images/item/", prefs.getString(Constant.PREF_IMG_URL, null));
		assertEquals("images/msg/", prefs.getString(Constant.PREF_MSG_IMG_URL, null));
		waitUntil(() -> !new DataBaseAdapter(app).getAllCategory().isEmpty());
	}

	@Test
	public void launchOfflineOpensLoginAfterFourSeconds() {
		// Every network is marked disconnected, so the splash runs its offline path instead of
		// asking the service.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo()) {
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		SplashActivity splash = open(SplashActivity.class);
		// Idling 2500 ms and then 1600 ms brackets the delay: nothing is started at 2.5 s, and
		// Login has been started by 4.1 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void launchWithAUserIdSavedOrTheServiceDownStillOpensLogin() {
		// A saved userId alone does not skip Login.
		app.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE).edit().putString("userId", "1").commit();
		assertEquals(LoginActivity.class.getName(), waitForStart(open(SplashActivity.class)).getComponent().getClassName());
		stopServer();
		// The finally block restarts the service so later tests in this class find it running.
		try {
			assertEquals(LoginActivity.class.getName(), waitForStart(open(SplashActivity.class)).getComponent().getClassName());
		} finally {
			startServer();
		}
	}

	@Test
	public void backOnLoginAsksFirstAndAClosedScreenStopsFollowingTheGps() {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		// Both DOWN and UP are dispatched so that the back key's full press reaches the activity.
		login.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		login.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(login.get().isFinishing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Destroying the screen must unregister it, because the activity itself is the
		// LocationManager's update listener.
		login.pause().stop().destroy();
		assertFalse(shadowOf(gps).getLocationUpdateListeners().contains(login.get()));
	}

	@Test
	public void logInWithEmailAndPasswordOpensHome() throws Exception {
		String id = register("ann@example.com", "secret1", "Ann");
		LoginActivity login = open(LoginActivity.class);
		((EditText) login.findViewById(R.id.etEmail)).setText("ann@example.com");
		((EditText) login.findViewById(R.id.etPassword)).setText("secret1");
		// A successful login leaves the user's id and first name in BaseActivity's static fields.
		// It also stores the e-mail, the password and the push flag in preferences.
		click(login, R.string.btn_login);
		assertEquals(DashboardActivity.class.getName(), waitForStart(login).getComponent().getClassName());
		assertEquals(id, BaseActivity.currentLoginUserId);
		assertEquals("Ann", BaseActivity.currentLoginFirstname);
		SharedPreferences prefs = app.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE);
		assertEquals("ann@example.com", prefs.getString(Constant.PREF_USER_EMAIL, ""));
		assertEquals("secret1", prefs.getString(Constant.PREF_USER_PASSWORD, ""));
		assertTrue(prefs.getBoolean(Constant.PREF_PUSH_FLAG, false));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		register("bob@example.com", "secret1", "Bob");
		LoginActivity login = open(LoginActivity.class);
		((EditText) login.findViewById(R.id.etEmail)).setText("bob@example.com");
		((EditText) login.findViewById(R.id.etPassword)).setText("wrong");
		click(login, R.string.btn_login);
		// The server's message is only checked to be non-empty. The e-mail preference staying ""
		// shows that a failed login stores nothing.
		String message = waitForPopUp();
		assertFalse(message.isEmpty());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", app.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE).getString(Constant.PREF_USER_EMAIL, ""));
	}

	@Test
	public void savedCredentialsSignInAgain() throws Exception {
		String id = register("cy@example.com", "secret1", "Cy");
		// Only the resulting static user id is checked against the registered id.
		signIn("cy@example.com", "secret1");
		assertEquals(id, BaseActivity.currentLoginUserId);
	}

	@Test
	public void positionSavedWhereTheDecimalMarkIsACommaStillSignsIn() throws Exception {
		register("dora@example.com", "secret1", "Dora");
		Locale before = Locale.getDefault();
		// The German locale writes decimals with a comma. The expected "52.5200" keeps a dot and
		// four decimals, so the stored latitude does not follow the default locale. The finally
		// block restores the JVM-wide default for other tests.
		Locale.setDefault(Locale.GERMANY);
		try {
			Location here = new Location(LocationManager.GPS_PROVIDER);
			here.setLatitude(52.52);
			here.setLongitude(13.405);
			open(LoginActivity.class);
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("52.5200", app.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE).getString(Constant.PREF_LATITUDE, ""));
			signIn("dora@example.com", "secret1");
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void loginChecksTheFieldsBeforeSending() {
		LoginActivity login = open(LoginActivity.class);
		EditText email = login.findViewById(R.id.etEmail), password = login.findViewById(R.id.etPassword);
		// Each row holds the e-mail, the password and the popup it must give, in the order the
		// checks are met. An empty e-mail fails first, then an empty password with a valid e-mail,
		// then a malformed e-mail.
		String[][] cases = { { "", "x", login.getString(R.string.alert_enterEmail) },
				{ "a@b.com", "", login.getString(R.string.alert_invalidPassword) },
				{ "not-an-email", "x", login.getString(R.string.alert_invalidEmail) } };
		for (String[] c : cases) {
			// Clearing the shadow dialogs keeps the previous case's popup from being read as this
			// case's answer.
			ShadowDialog.reset();
			email.setText(c[0]);
			password.setText(c[1]);
			click(login, R.string.btn_login);
			assertEquals(c[2], waitForPopUp());
		}
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordAndSignUpButtonsOpenTheirScreens() {
		LoginActivity login = open(LoginActivity.class);
		// getNextStartedActivity removes the intent it returns, so the second check sees sign-up's
		// intent and not the one started for the forgotten password.
		click(login, R.string.btn_forgot);
		assertEquals(ForgotPasswordActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		click(login, R.string.btn_signUp);
		assertEquals(SignUpActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
