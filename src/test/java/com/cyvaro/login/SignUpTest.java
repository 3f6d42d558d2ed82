/*
 * Covers signing up by e-mail from filling the fields to reaching home, the checks that refuse a
 * sign-up, the terms and privacy pages reached from Login and Sign-up, and the ways back to Login.
 * signUp() builds a screen with the fields filled and a fixed contact number, MapTest.pick
 * supplies the location, and follow() moves on to whatever screen was started. A successful
 * sign-up is checked in the static login fields, the stored preferences and the server's profile
 * record, and then by signing in again.
 */
package com.cyvaro.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvaro.AppTest;
import com.cyvaro.R;
import com.cyvaro.base.BaseActivity;
import com.cyvaro.base.Constant;
import com.cyvaro.dashboard.DashboardActivity;
import com.cyvaro.help.PrivacyPolicyActivity;
import com.cyvaro.help.TermsAndConditionActivity;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Sign-up: sign up with e-mail, its checks, the terms and privacy texts, and the ways back to Login. */
public class SignUpTest extends AppTest {

	/** Checks that the screen started the given one, and opens it with the intent it was handed. */
	static <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return open(screen, next);
	}

	private static ActivityController<SignUpActivity> signUp(String name, String email, String password) {
		// setup() runs the screen up to resumed, so its fields exist before they are filled.
		ActivityController<SignUpActivity> signUp = Robolectric.buildActivity(SignUpActivity.class).setup();
		((EditText) signUp.get().findViewById(R.id.etUsername)).setText(name);
		((EditText) signUp.get().findViewById(R.id.etEmail)).setText(email);
		((EditText) signUp.get().findViewById(R.id.etPassword)).setText(password);
		((EditText) signUp.get().findViewById(R.id.etContactNo)).setText("555-0101");
		return signUp;
	}

	@Test
	public void signUpWithEmailSignsInAndOpensHome() throws Exception {
		BaseActivity.currentLoginEmailID = null;
		hostFinds("CA", "90001");
		ActivityController<SignUpActivity> signUp = signUp("Dee Ann Lee", "dee@example.com", "secret1");
		// Relies on the hostFinds call above so the picked point resolves to CA and 90001.
		MapTest.pick(signUp, new LatLng(34.05, -118.25));
		click(signUp.get(), R.string.btn_signUp);
		assertEquals(DashboardActivity.class.getName(), waitForStart(signUp.get()).getComponent().getClassName());
		String id = BaseActivity.currentLoginUserId;
		// "Dee Ann Lee" splits at its first space: first name "Dee", last name "Ann Lee".
		assertEquals("Dee", BaseActivity.currentLoginFirstname);
		assertEquals("Ann Lee", BaseActivity.currentLoginLastname);
		assertEquals("dee@example.com", BaseActivity.currentLoginEmailID);
		SharedPreferences prefs = app.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE);
		assertEquals("dee@example.com", prefs.getString(Constant.PREF_USER_EMAIL, ""));
		assertEquals("secret1", prefs.getString(Constant.PREF_USER_PASSWORD, ""));
		JSONObject user = call(Constant.WEBSERVICE_VIEW_USER_PROFILE, Constant.VIEW_PROFILE_TAG_ACTION,
				new JSONObject().put(Constant.TAG_USER_ID, id)).getJSONObject(Constant.TAG_USER_DETAILS)
				.getJSONObject(Constant.TAG_USER);
		// The state and zip the map resolved to are stored on the account.
		assertEquals("CA", user.getString("state_id"));
		assertEquals("90001", user.getString("zipcode"));
		assertEquals("555-0101", user.getString(Constant.TAG_CONTACT_NO));

		// Cleared so the equality below proves that signIn set it again, to the same account.
		BaseActivity.currentLoginUserId = null;
		signIn("dee@example.com", "secret1");
		assertEquals(id, BaseActivity.currentLoginUserId);
	}

	@Test
	public void signUpRefusesMissingFieldsNoLocationABadEmailAndAKnownEmail() throws Exception {
		register("eve@example.com", "secret1", "Eve");
		String fill = app.getString(R.string.alert_invalidValue);
		// Each row holds the name, e-mail, password, location text and expected popup; exactly one
		// value is wrong per row, with "Select Location" standing for no location picked.
		String[][] cases = { { "", "eve2@example.com", "pw", "CA-90001", fill },
				{ "Eve", "", "pw", "CA-90001", fill },
				{ "Eve", "eve2@example.com", "", "CA-90001", fill },
				{ "Eve", "eve2@example.com", "pw", "Select Location", fill },
				{ "Eve", "eve2.example.com", "pw", "CA-90001", app.getString(R.string.alert_invalidEmail) },
				{ "Eve", "eve@example.com", "pw", "CA-90001", "This e-mail address is already registered" } };
		for (String[] c : cases) {
			ShadowDialog.reset();
			ActivityController<SignUpActivity> signUp = signUp(c[0], c[1], c[2]);
			// Set before pause and resume so the screen shows this row's location when it comes
			// back.
			BaseActivity.selectedLocation = c[3];
			signUp.pause().resume();
			click(signUp.get(), R.string.btn_signUp);
			assertEquals(c[4], waitForPopUp());
			assertNull(shadowOf(signUp.get()).getNextStartedActivity());
		}
		// None of the refused rows may have created an account, so logging in as eve2 with pw must
		// fail.
		assertTrue(Constant.TAG_STATUS_FAIL.equalsIgnoreCase(call(Constant.WEBSERVICE_LOGIN, Constant.LOGIN_TAG_ACTION,
				new JSONObject().put(Constant.TAG_EMAIL, "eve2@example.com").put(Constant.TAG_PASSWORD, "pw"))
				.getString(Constant.TAG_STATUS)));
	}

	@Test
	public void termsAndPrivacyOpenFromLoginAndSignUpAndCloseReturns() {
		// The same terms and privacy flow runs from both screens.
		for (Activity from : new Activity[] { open(LoginActivity.class), open(SignUpActivity.class) }) {
			click(from, R.string.btn_terms);
			TermsAndConditionActivity terms = follow(from, TermsAndConditionActivity.class);
			assertEquals(app.getString(R.string.header_terms),
					((TextView) terms.findViewById(R.id.tvHeaderText)).getText().toString());
			click(terms, R.string.cd_close);
			assertTrue(terms.isFinishing());
			click(from, R.string.btn_privacy);
			PrivacyPolicyActivity privacy = follow(from, PrivacyPolicyActivity.class);
			assertTrue(((TextView) privacy.findViewById(R.id.tvData)).getText().toString().startsWith("Information"));
			click(privacy, R.string.cd_close);
			assertTrue(privacy.isFinishing());
		}
	}

	@Test
	public void signUpAndForgotPasswordLeaveForLoginByButtonAndBack() {
		Activity[] byButton = { open(SignUpActivity.class), open(ForgotPasswordActivity.class) };
		// Each screen leaves for Login once by its button and once by the back key; all four must
		// start Login and finish.
		click(byButton[0], R.string.btn_haveAccount);
		click(byButton[1], R.string.btn_backToLogin);
		Activity[] byBack = { open(SignUpActivity.class), open(ForgotPasswordActivity.class) };
		for (Activity screen : byBack) {
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
		for (Activity screen : new Activity[] { byButton[0], byButton[1], byBack[0], byBack[1] }) {
			assertEquals(LoginActivity.class.getName(),
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			assertTrue(screen.isFinishing());
		}
	}
}
