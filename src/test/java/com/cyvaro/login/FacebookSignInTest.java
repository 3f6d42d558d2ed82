/*
 * Signs in through Login's Facebook button with a profile set on Session, then checks the login
 * fields, stored preferences and server record that result. Both tests use signInWithFacebook(),
 * which returns the user id so that a second sign-in can be compared with the first. Whether the
 * stored sign-in is wiped or the user logs out from the home menu, the same Facebook profile must
 * lead back to the same account and not to a new one.
 */
package com.cyvaro.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import com.cyvaro.AppTest;
import com.cyvaro.R;
import com.cyvaro.base.BaseActivity;
import com.cyvaro.base.Constant;
import com.cyvaro.dashboard.DashboardActivity;
import com.facebook.Session;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Login's Facebook button: the Facebook profile is registered and signed in. */
public class FacebookSignInTest extends AppTest {

	private String signInWithFacebook() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.string.btn_fbLogin);
		assertEquals(DashboardActivity.class.getName(), waitForStart(login).getComponent().getClassName());
		// The main looper keeps running for one second after home starts, so a second start queued
		// late is still caught by the check below.
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertNull("a second home screen opened", shadowOf(login).getNextStartedActivity());
		return BaseActivity.currentLoginUserId;
	}

	@Test
	public void facebookProfileIsRegisteredOnceAndSignsInAgain() throws Exception {
		Session.setSignedInProfile(new JSONObject().put("id", "fb-77").put("email", "gus@example.com")
				.put("first_name", "Gus").put("last_name", "Grey"));
		String id = signInWithFacebook();
		assertEquals("Gus", BaseActivity.currentLoginFirstname);
		assertEquals("gus@example.com", BaseActivity.currentLoginEmailID);
		assertEquals("gus@example.com", app.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE).getString(Constant.PREF_USER_EMAIL, ""));
		// The Facebook login flag lives in its own preferences file, separate from PREF_NAME.
		assertTrue(app.getSharedPreferences(Constant.PREF_FB_NAME, Context.MODE_PRIVATE).getBoolean(Constant.PREF_FB_LOGIN, false));
		JSONObject user = call(Constant.WEBSERVICE_VIEW_USER_PROFILE, Constant.VIEW_PROFILE_TAG_ACTION,
				new JSONObject().put(Constant.TAG_USER_ID, id)).getJSONObject(Constant.TAG_USER_DETAILS)
				.getJSONObject(Constant.TAG_USER);
		assertEquals("fb-77", user.getString(Constant.TAG_FB_PROFILE_ID));

		// Clears the stored sign-in, the active session and the user id so the next sign-in starts
		// fresh; getting the same id back shows the profile was not registered twice.
		app.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE).edit().clear().commit();
		Session.setActiveSession(null);
		BaseActivity.currentLoginUserId = null;
		assertEquals(id, signInWithFacebook());
	}

	@Test
	public void facebookSignsInAgainAfterLogOut() throws Exception {
		Session.setSignedInProfile(new JSONObject().put("id", "fb-78").put("email", "hal@example.com")
				.put("first_name", "Hal").put("last_name", "Grey"));
		String id = signInWithFacebook();
		DashboardActivity home = open(DashboardActivity.class);
		openMenu(home);
		click(home, R.string.menu_logout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForStart(home);
		// Logging out must close the Facebook session before the button is used again.
		assertTrue(Session.getActiveSession().isClosed());
		assertEquals(id, signInWithFacebook());
	}
}
