/*
 * Drives the settings screens under Robolectric for a user who is registered and signed in at the
 * start of each test, then checks three things: what the screen shows, what the app's shared
 * preferences hold, and what the server returns at login. The helpers compare switch pictures by
 * pixels, call the login service directly to read back stored values, tap the pop-up's OK or the
 * alert's positive button, and pop the next activity a screen started. Every test signs in before
 * it opens a screen. After a dialog button is pressed the main looper is idled, so that queued
 * work runs before the assertions.
 */
package com.cyvaro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;


import com.cyvaro.AppTest;
import com.cyvaro.R;
import com.cyvaro.base.Constant;
import com.cyvaro.categories.CategoriesActivity;
import com.cyvaro.dashboard.DashboardActivity;
import com.cyvaro.dashboard.FollowersActivity;
import com.cyvaro.help.HelpActivity;
import com.cyvaro.inviteFriends.InviteFriendsActivity;
import com.cyvaro.login.LoginActivity;
import com.cyvaro.messages.ListMessageActivity;
import com.cyvaro.notification.ListNotificationActivity;
import com.cyvaro.profile.EditProfileActivity;
import com.cyvaro.profile.ProfileActivity;
import com.cyvaro.trade.MyTradeActivity;
import com.cyvaro.trade.SavedTradeActivity;
import com.cyvaro.uploaditem.UploadItemActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Settings: the notification switches, its sub-screens and drawer, changing the password, logging out, deleting the account. */
public class SettingsTest extends AppTest {

	/**
	 * The same preference file the app writes, so the tests can read the stored flags and
	 * credentials and overwrite them.
	 */
	private SharedPreferences prefs() {
		return app.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE);
	}

	/** Whether the switch shows that picture. */
	private static boolean shows(ImageView view, int picture) {
		// sameAs compares pixels, because the switch's drawable and the freshly loaded resource
		// are different objects. The casts need both drawables to be BitmapDrawable, otherwise a
		// ClassCastException ends the test.
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return shown.sameAs(((BitmapDrawable) view.getContext().getDrawable(picture)).getBitmap());
	}

	/**
	 * Calls the login service directly rather than through a screen, so the returned JSON shows
	 * what the server stored for the account: the notification flags, or whether a password is
	 * still accepted.
	 */
	private static JSONObject login(String email, String password) throws Exception {
		return call(Constant.WEBSERVICE_LOGIN, Constant.LOGIN_TAG_ACTION,
				new JSONObject().put(Constant.TAG_EMAIL, email).put(Constant.TAG_PASSWORD, password));
	}

	/**
	 * The status is compared without case, so any capitalisation of the fail value passes.
	 */
	private static void assertStatusFail(JSONObject answer) throws Exception {
		assertTrue(Constant.TAG_STATUS_FAIL.equalsIgnoreCase(answer.getString(Constant.TAG_STATUS)));
	}

	/** Taps the pop-up's OK, as the user does. */
	private static void ok() {
		// Every caller waits for the pop-up first, so the OK button exists when it is pressed.
		popUp().findViewById(R.id.btnOk).performClick();
	}

	/** Answers Yes to the screen's confirmation dialog. */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the positive button queued on the main thread, such as starting Login or
		// sending a request, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String started(Activity from) {
		// getNextStartedActivity removes the intent it returns, so two calls in a row read two
		// different starts. If nothing was started, the null intent throws a NullPointerException
		// here.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/** Login opened, the saved credentials are gone, and a Login screen stays where it is. */
	private void assertLoggedOut(Activity from) {
		assertEquals(LoginActivity.class.getName(), started(from));
		// The credentials must be overwritten with empty strings, not removed: a missing key
		// returns the null default and fails this check.
		assertEquals("", prefs().getString(Constant.PREF_USER_EMAIL, null));
		assertEquals("", prefs().getString(Constant.PREF_USER_PASSWORD, null));
		// Opening Login and finding that it starts nothing shows it does not sign back in on its
		// own after the log out.
		LoginActivity login = open(LoginActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void notificationSwitchesAreStoredAndComeBackAtSignIn() throws Exception {
		register("nia@example.com", "pw1", "Nia");
		signIn("nia@example.com", "pw1");
		SettingActivity settings = open(SettingActivity.class);
		ImageView push = settings.findViewById(R.id.ivNoti);
		// A new account starts with push notifications on.
		assertTrue(shows(push, R.drawable.switch_on));
		// The tap is answered by a pop-up, which must be closed with OK before the switch picture
		// is read.
		click(settings, R.string.lbl_pushNoti);
		waitForPopUp();
		ok();
		assertTrue(shows(push, R.drawable.switch_off));
		// Each default is the opposite of the expected value, so a key that was never written
		// fails the check instead of passing by accident.
		assertFalse(prefs().getBoolean(Constant.PREF_PUSH_FLAG, true));
		assertTrue(prefs().getBoolean(Constant.PREF_EMAIL_FLAG, false));
		// The login answer carries the stored flags as strings: "0" for off and "1" for on.
		JSONObject stored = login("nia@example.com", "pw1");
		assertEquals("0", stored.getString(Constant.TAG_PUSH_FLAG));
		assertEquals("1", stored.getString(Constant.TAG_EMAIL_FLAG));

		// A new screen instance must draw the switches from the stored values, not from the
		// previous screen's state.
		settings = open(SettingActivity.class);
		assertTrue(shows(settings.findViewById(R.id.ivNoti), R.drawable.switch_off));
		assertTrue(shows(settings.findViewById(R.id.ivEmailNoti), R.drawable.switch_on));

		// The local flags are set to the opposite of the server's before signing in again.
		// Afterwards they match the server's values again, which shows that sign-in rewrites them
		// from the login answer.
		prefs().edit().putBoolean(Constant.PREF_PUSH_FLAG, true).putBoolean(Constant.PREF_EMAIL_FLAG, false).commit();
		signIn("nia@example.com", "pw1");
		assertFalse(prefs().getBoolean(Constant.PREF_PUSH_FLAG, true));
		assertTrue(prefs().getBoolean(Constant.PREF_EMAIL_FLAG, false));
	}

	@Test
	public void aChangeTheServerRefusesIsNotKept() throws Exception {
		String id = register("ned@example.com", "pw1", "Ned");
		signIn("ned@example.com", "pw1");
		// Built with a controller rather than open(), so this same screen can be paused and
		// resumed at the end.
		ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity settings = screen.get();
		click(settings, R.string.lbl_emailNoti);
		waitForPopUp();
		// The first change turns email notifications off while the account still exists on the
		// server.
		ok();
		// Deleting the account on the server makes the next change fail.
		call(Constant.WEBSERVICE_DELETE_USER, Constant.DELETE_USER_TAG_ACTION, new JSONObject().put(Constant.TAG_ID, id));
		click(settings, R.string.lbl_emailNoti);
		waitForPopUp();
		ok();
		// The failed second tap must not turn the email flag back on in the preferences.
		assertFalse(prefs().getBoolean(Constant.PREF_EMAIL_FLAG, true));
		// Pausing and resuming redraws the switches, and they must still show the value kept in
		// the preferences.
		screen.pause().resume();
		assertTrue(shows(settings.findViewById(R.id.ivEmailNoti), R.drawable.switch_off));
	}

	@Test
	public void settingsButtonsAndDrawerOpenTheirScreens() throws Exception {
		register("oli@example.com", "pw1", "Oli");
		signIn("oli@example.com", "pw1");
		SettingActivity settings = open(SettingActivity.class);
		click(settings, R.string.btn_editProfile);
		assertEquals(EditProfileActivity.class.getName(), started(settings));
		click(settings, R.string.btn_changePassword);
		assertEquals(ChangePasswordActivity.class.getName(), started(settings));
		click(settings, R.string.btn_account);
		assertEquals(AccountActivity.class.getName(), started(settings));

		// Each row pairs a drawer label with the screen it must start. Followers and Followings
		// open the same screen and differ only by the isFollowings extra.
		Object[][] entries = { { R.string.menu_home, DashboardActivity.class },
				{ R.string.menu_uploadItem, UploadItemActivity.class }, { R.string.menu_category, CategoriesActivity.class },
				{ R.string.menu_inbox, ListMessageActivity.class }, { R.string.menu_followers, FollowersActivity.class },
				{ R.string.menu_followings, FollowersActivity.class }, { R.string.menu_favourite, SavedTradeActivity.class },
				{ R.string.menu_notification, ListNotificationActivity.class }, { R.string.menu_myTrades, MyTradeActivity.class },
				{ R.string.menu_invite, InviteFriendsActivity.class }, { R.string.menu_myProfile, ProfileActivity.class },
				{ R.string.menu_help, HelpActivity.class } };
		for (Object[] entry : entries) {
			// A fresh settings screen and drawer for each entry, so every check starts from the
			// same state.
			settings = open(SettingActivity.class);
			openMenu(settings);
			click(settings, (Integer) entry[0]);
			Intent next = shadowOf(settings).getNextStartedActivity();
			assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
			if (entry[1] == FollowersActivity.class) {
				// The extra is true only for the Followings entry and false for Followers.
				assertEquals(entry[0].equals(R.string.menu_followings), next.getBooleanExtra("isFollowings", false));
			}
		}
	}

	@Test
	public void changedPasswordSignsIn() throws Exception {
		register("pat@example.com", "old1", "Pat");
		signIn("pat@example.com", "old1");
		SettingActivity settings = open(SettingActivity.class);
		click(settings, R.string.btn_changePassword);
		// Opened from the intent that Settings started, so the change screen gets whatever extras
		// Settings put on it.
		ChangePasswordActivity change = open(ChangePasswordActivity.class, shadowOf(settings).getNextStartedActivity());
		((EditText) change.findViewById(R.id.etOldPass)).setText("wrong");
		((EditText) change.findViewById(R.id.etNewPass)).setText("new1");
		((EditText) change.findViewById(R.id.etConfirmPass)).setText("new1");
		// The old password is wrong, so a pop-up with some text appears and the stored password
		// stays the old one.
		click(change, R.string.btn_submit);
		assertFalse(waitForPopUp().isEmpty());
		ok();
		assertEquals("old1", prefs().getString(Constant.PREF_USER_PASSWORD, null));

		((EditText) change.findViewById(R.id.etOldPass)).setText("old1");
		// Only the old password is corrected; the new and confirm fields still hold the same new
		// value from before.
		click(change, R.string.btn_submit);
		waitForPopUp();
		// The stored password already holds the new value while the success pop-up is still open.
		assertEquals("new1", prefs().getString(Constant.PREF_USER_PASSWORD, null));
		ok();
		// Closing the success pop-up finishes the change screen.
		assertTrue(change.isFinishing());
		// The server no longer accepts the old password, and the new one signs in.
		assertStatusFail(login("pat@example.com", "old1"));
		signIn("pat@example.com", "new1");
	}

	@Test
	public void passwordChecksSendNothing() throws Exception {
		register("quin@example.com", "pw1", "Quin");
		signIn("quin@example.com", "pw1");
		ChangePasswordActivity change = open(ChangePasswordActivity.class);
		// In each case every earlier field is filled and one field is left blank or mismatched, so
		// each submit reaches a different check. The fourth column is the exact pop-up text.
		String[][] cases = { { "", "n", "n", "Please Enter Old Password" },
				{ "pw1", "", "n", "Please Enter New Password" },
				{ "pw1", "n", "", "Please Enter Confirm Password" },
				{ "pw1", "n", "m", "Confirm Password Does't Match..." } };
		for (String[] c : cases) {
			// Clears the record of the previous dialog, so the last case's pop-up cannot be read
			// as this one's.
			ShadowDialog.reset();
			((EditText) change.findViewById(R.id.etOldPass)).setText(c[0]);
			((EditText) change.findViewById(R.id.etNewPass)).setText(c[1]);
			((EditText) change.findViewById(R.id.etConfirmPass)).setText(c[2]);
			click(change, R.string.btn_submit);
			assertEquals(c[3], waitForPopUp());
		}
		// Lets any queued work finish before checking that the original password still logs in,
		// which shows that no refused case changed it.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Constant.TAG_STATUS_FAIL.equalsIgnoreCase(login("quin@example.com", "pw1").getString(Constant.TAG_STATUS)));
	}

	@Test
	public void logOutFromTheDrawerAndFromAccount() throws Exception {
		register("ray@example.com", "pw1", "Ray");
		signIn("ray@example.com", "pw1");
		SettingActivity settings = open(SettingActivity.class);
		openMenu(settings);
		click(settings, R.string.menu_logout);
		// Yes on the log-out dialog clears the credentials and starts Login.
		confirm();
		assertLoggedOut(settings);

		// Signs in again, because the first log out cleared the saved credentials.
		signIn("ray@example.com", "pw1");
		AccountActivity account = open(AccountActivity.class);
		click(account, R.string.btn_logout);
		confirm();
		assertLoggedOut(account);
	}

	@Test
	public void deletedAccountShowsTheAnswerThenLogin() throws Exception {
		register("sue@example.com", "pw1", "Sue");
		signIn("sue@example.com", "pw1");
		SettingActivity settings = open(SettingActivity.class);
		click(settings, R.string.btn_account);
		AccountActivity account = open(AccountActivity.class, shadowOf(settings).getNextStartedActivity());
		click(account, R.string.btn_deleteAccount);
		// Yes on the delete dialog sends the request; the server's answer then appears in a
		// pop-up.
		confirm();
		assertFalse(waitForPopUp().isEmpty());
		// While the answer is on screen nothing has been started yet. Login starts only after OK
		// is pressed.
		assertNull(shadowOf(account).getNextStartedActivity());
		ok();
		assertLoggedOut(account);
		// After the deletion the server refuses the account's login.
		assertStatusFail(login("sue@example.com", "pw1"));
	}
}
