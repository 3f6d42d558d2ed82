/*
 * Drives the forgot-password screen against the test server. A registered e-mail gets the server's
 * confirmation, empties the field, and leads back to Login on OK. Empty, malformed or unknown
 * e-mails each get their popup and leave the screen in place. The last test counts Volley
 * dispatcher threads to show that repeated submits reuse one request queue.
 */
package com.cyvaro.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.android.volley.NetworkDispatcher;
import com.cyvaro.AppTest;
import com.cyvaro.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Forgot password: ask for a reset, and the answers and alerts it gives. */
public class ForgotPasswordTest extends AppTest {

	@Test
	public void knownEmailGetsTheServersAnswerAndOkClosesItAndOpensLogin() throws Exception {
		register("fay@example.com", "secret1", "Fay");
		ForgotPasswordActivity screen = open(ForgotPasswordActivity.class);
		EditText email = screen.findViewById(R.id.etEmail);
		email.setText("fay@example.com");
		click(screen, R.string.btn_submit);
		assertEquals("Your request to reset the password of fay@example.com has been received", waitForPopUp());
		// The field is cleared once the request is accepted.
		assertEquals("", email.getText().toString());
		popUp().findViewById(R.id.btnOk).performClick();
		assertNull(popUp());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void emptyInvalidOrUnknownEmailGetsItsPopUpAndStays() {
		ForgotPasswordActivity screen = open(ForgotPasswordActivity.class);
		EditText email = screen.findViewById(R.id.etEmail);
		String[][] cases = { { "", screen.getString(R.string.alert_enterEmail) },
				{ "nobody.example.com", screen.getString(R.string.alert_invalidEmail) },
				{ "nobody@example.com", "No account is registered with this e-mail address" } };
		for (String[] c : cases) {
			// Cleared each round so the popup read belongs to this case.
			ShadowDialog.reset();
			email.setText(c[0]);
			click(screen, R.string.btn_submit);
			assertEquals(c[1], waitForPopUp());
		}
		// The refused address stays in the field, unlike in the accepted case.
		assertEquals("nobody@example.com", email.getText().toString());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void eachSubmitSendsThroughTheAppsOneRequestQueue() {
		ForgotPasswordActivity screen = open(ForgotPasswordActivity.class);
		((EditText) screen.findViewById(R.id.etEmail)).setText("nobody@example.com");
		long[] dispatchers = new long[3];
		for (int i = 0; i < 3; i++) {
			ShadowDialog.reset();
			click(screen, R.string.btn_submit);
			waitForPopUp();
			// Volley starts NetworkDispatcher threads when a queue starts, so a new queue per
			// submit would grow this count; equal first and third counts show that it did not.
			dispatchers[i] = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
		}
		assertEquals(dispatchers[0], dispatchers[2]);
	}
}
