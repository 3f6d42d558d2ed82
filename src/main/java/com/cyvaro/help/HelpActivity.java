/*
 * Builds the help screen. Its header has a back button, a notification button with an unread
 * badge, and a title. Two buttons open follow pages through viewInBrowser, and public View
 * handlers start the help, terms, privacy, about and contact screens. It also holds Facebook SDK
 * session code: login() gets or creates the active Session and opens it with statusCallback.
 * onActivityResult hands login results back to that active session, and the callback only logs the
 * state changes.
 */
package com.cyvaro.help;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyvaro.R;
import com.cyvaro.base.BaseActivity;
import com.cyvaro.base.Constant;
import com.cyvaro.notification.ListNotificationActivity;
import com.cyvaro.settings.AboutActivity;
import com.cyvaro.settings.ContactActivity;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;

public class HelpActivity extends BaseActivity {

	/**
	 * Follow buttons; each click hands a URL constant to viewInBrowser and prints any exception
	 * instead of letting it escape.
	 */
	Button btnTwitter, btnFB;
	Session session;
	boolean isFlag = true;
	SessionStatusCallback statusCallback;
	String FACEBOOK_LIKE = "You just like a page successfully!";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_help);

		// initialize facebook sdk
		Settings.sdkInitialize(HelpActivity.this);

		ibHeaderBack = (ImageButton) findViewById(R.id.ibHeaderBack);
		ibHeaderBack.setVisibility(View.VISIBLE);
		ibHeaderBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Back closes this screen by finishing the activity.
				finish();
			}
		});

		btnTwitter = (Button) findViewById(R.id.btnTwitter);
		btnFB = (Button) findViewById(R.id.btnFB);

		ibHeaderNotification = (ImageButton) findViewById(R.id.ibHeaderNotification);
		ibHeaderNotification.setVisibility(View.VISIBLE);

		// Adds a right margin of 10 pixels to the notification button by editing its existing
		// layout params, then sets them back so the layout applies the change.
		ViewGroup.MarginLayoutParams parms = (ViewGroup.MarginLayoutParams) ibHeaderNotification
				.getLayoutParams();
		parms.setMargins(0, 0, 10, 0);

		ibHeaderNotification.setLayoutParams(parms);

		ibHeaderNotification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the notification list on top of this screen.
				startActivity(new Intent(HelpActivity.this,
						ListNotificationActivity.class));
			}
		});

		tvHeaderUnreadNotiCounter = (TextView) findViewById(R.id.tvHeaderunreadNotiCounter);
		// The inherited counter is a string: "0" hides the badge, and any other value, e.g. "3",
		// is shown as is.
		if (unreadNotiCounter.equalsIgnoreCase("0")) {
			tvHeaderUnreadNotiCounter.setVisibility(View.GONE);
		} else {
			tvHeaderUnreadNotiCounter.setVisibility(View.VISIBLE);
			tvHeaderUnreadNotiCounter.setText(unreadNotiCounter);
		}

		// Created in onCreate so it exists before login() passes it to either open path.
		statusCallback = new SessionStatusCallback();

		// to follow cyvaro pg on fb
		btnFB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					viewInBrowser(Constant.FB_URL_FOLLOW);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// to follow cyvaro on twitter
		btnTwitter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					viewInBrowser(Constant.TWITTER_URL_FOLLOW);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		tvHeaderText = (TextView) findViewById(R.id.tvHeaderText);
		tvHeaderText.setVisibility(View.VISIBLE);
		tvHeaderText.setText(R.string.header_help);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result of a login screen started by an open call to the active session, so it
		// can finish opening and fire its callback.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}

	/**
	 * login() is used to check session of a user present or not
	 */
	public void login() {

		try {

			// Reuses the app-wide active session when there is one; otherwise a new session bound
			// to this activity becomes the active one, so onActivityResult finds it.
			session = Session.getActiveSession();

			/*
			 * no active session yet - create one and make it active
			 */
			if (session == null) {

				if (session == null) {
					session = new Session(HelpActivity.this);
				}
				Session.setActiveSession(session);
			}

			// An opened or closed session is reopened through openActiveSession with the login UI
			// allowed; a session that is neither, such as one just created, is opened for read
			// with statusCallback attached.
			if (session.isOpened() || session.isClosed()) {
				/*
				 * session already opened or closed - open the active session
				 * again
				 */
				Session.openActiveSession(HelpActivity.this, true, statusCallback);

			} else {

				// for first time user login - get permission from user
				session.openForRead(new Session.OpenRequest(HelpActivity.this)
						.setCallback(statusCallback));

			}

		} catch (Exception e) {
			// Any failure while getting or opening the session is printed and the activity carries
			// on.
			e.printStackTrace();
		}
	}

	/**
	 * login status call back class
	 * */
	private class SessionStatusCallback implements Session.StatusCallback {

		/**
		 * Prints any exception passed in, then still checks the state and only logs whether it is
		 * open or closed.
		 */
		@Override
		public void call(final Session session, final SessionState state,
				final Exception exception) {

			if (exception != null) {
				exception.printStackTrace();
			}
			if (state.isOpened()) {

				Log.i("", "Logged in...");

			} else if (state.isClosed()) {
				Log.i("", "Logged out...");

			}

		}
	}

	/*
	 * To goto the HelpDetailActivity
	 */
	public void btnHelp(View v) {
		// Public and taking a View, the shape a layout's android:onClick handler must have; the
		// four handlers below share it and each starts one screen.
		startActivity(new Intent(HelpActivity.this, HelpDetailActivity.class));
	}

	/*
	 * To goto the TermsAndConditionActivity
	 */
	public void btnTerms(View v) {
		startActivity(new Intent(HelpActivity.this,
				TermsAndConditionActivity.class));

	}

	/*
	 * To goto the PrivacyPolicyActivity
	 */
	public void btnPrivacy(View v) {
		startActivity(new Intent(HelpActivity.this, PrivacyPolicyActivity.class));
	}

	/*
	 * To goto the AboutActivity
	 */
	public void btnAbout(View v) {
		startActivity(new Intent(HelpActivity.this, AboutActivity.class));
	}

	/*
	 * To goto the ContactActivity
	 */
	public void btnContact(View v) {
		startActivity(new Intent(HelpActivity.this, ContactActivity.class));
	}

}
