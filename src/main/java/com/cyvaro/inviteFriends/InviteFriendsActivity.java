/*
 * Runs the invite-friends screen: a header close button and title, a Facebook invite shown as a
 * full-screen app-request web dialog, and an email invite built from the share text and the
 * signed-in user's name. The Facebook path goes from btnFacebook to login(), which gets or opens
 * the active Session into the session field. It then goes to showDialogWithoutNotificationBar,
 * which builds the dialog on that field. onActivityResult hands login results back to the active
 * session, and statusCallback logs its state changes.
 */
package com.cyvaro.inviteFriends;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvaro.R;
import com.cyvaro.base.BaseActivity;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

public class InviteFriendsActivity extends BaseActivity {

	/**
	 * Holds the dialog shown by showDialogWithoutNotificationBar until its completion listener
	 * sets it back to null.
	 */
	WebDialog dialog;
	/**
	 * Set by login() and read by both dialog builders, so login() has to run before either builds
	 * its dialog.
	 */
	Session session;
	SessionStatusCallback statusCallback;
	private String friendId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_invitefriends);

		ibHeaderClose = (ImageButton) findViewById(R.id.ibHeaderClose);
		ibHeaderClose.setVisibility(View.VISIBLE);
		ibHeaderClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		tvHeaderText = (TextView) findViewById(R.id.tvHeaderText);
		tvHeaderText.setVisibility(View.VISIBLE);
		tvHeaderText.setText(R.string.header_inviteFrd);

		// Made in onCreate so it exists before btnFacebook calls login().
		statusCallback = new SessionStatusCallback();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Lets the active session finish a login started by login() and report through
		// statusCallback.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}

	/**
	 * login() is used to check session of a user present or not
	 */
	public void login() {

		try {

			// Reuses the active session, or makes a new one for this activity and sets it active,
			// so onActivityResult can reach it.
			session = Session.getActiveSession();

			/*
			 * no active session yet - create one and make it active
			 */
			if (session == null) {

				if (session == null) {
					session = new Session(InviteFriendsActivity.this);
				}
				Session.setActiveSession(session);
			}

			// Opened or closed sessions are reopened with the login UI allowed; a session in
			// neither state is opened for read with statusCallback.
			if (session.isOpened() || session.isClosed()) {
				/*
				 * session already opened or closed - open the active session
				 * again
				 */
				Session.openActiveSession(InviteFriendsActivity.this, true, statusCallback);

			} else {

				// for first time user login - get permission from user
				session.openForRead(new Session.OpenRequest(
						InviteFriendsActivity.this)
						.setCallback(statusCallback));

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Button Facebook btn click is handled by this method
	 * 
	 * @param v
	 */
	public void btnFacebook(View v) {
		try {

			// Called first so the session field is assigned before the dialog below is built from
			// it.
			login();

			Bundle params = new Bundle();
			// The invite text comes from invite_friends_share_message and goes in the dialog's
			// message parameter.
			params.putString("message",
					getString(R.string.invite_friends_share_message));

			showDialogWithoutNotificationBar("apprequests", params);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Send request for app usage to user on facebook
	 */
	private void sendRequestDialog() {
		String action = "apprequests";
		Bundle params = new Bundle();
		// This dialog sends share_message, not the invite text that btnFacebook sends.
		params.putString("message", getString(R.string.share_message));

		WebDialog requestsDialog = (new WebDialog.Builder(this, session,
				action, params)).setOnCompleteListener(
				new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {

						// check the result of the sent request

						if (error != null) {
							// Errors split in two: a cancel shows "Request cancelled", and any
							// other error shows "Network Error".
							if (error instanceof FacebookOperationCanceledException) {
								Toast.makeText(getApplicationContext(),
										"Request cancelled", Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(getApplicationContext(),
										"Network Error", Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							// With no error, a request id in the result means the request went
							// out; without one the dialog closed without sending, which is
							// reported as cancelled.
							final String requestId = values.getString("request");
							if (requestId != null) {
								Toast.makeText(getApplicationContext(),
										"Request sent", Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(getApplicationContext(),
										"Request cancelled", Toast.LENGTH_SHORT)
										.show();
							}

						}

					}

				}).build();
		requestsDialog.show();

	}

	/**
	 * To invite friend
	 */
	private void showDialogWithoutNotificationBar(String action, Bundle params) {

		try {
			dialog = (new WebDialog.Builder(this, session, action, params))
					.setOnCompleteListener(new WebDialog.OnCompleteListener() {

						@Override
						public void onComplete(Bundle values,
								FacebookException error) {
							try {

								if (error != null) {
									if (error instanceof FacebookOperationCanceledException) {
									}
								}

								// Cleared on every completion, with or without an error, so the
								// field holds a dialog only while one is showing.
								dialog = null;

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).build();
			// Setting FLAG_FULLSCREEN on the dialog's window before show() hides the status bar
			// while the dialog is up.
			Window dialog_window = dialog.getWindow();
			dialog_window.setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			dialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Send mail
	 * 
	 * @param v
	 */

	public void btnMail(View v) {
		try {

			String invitation = getResources().getString(
					R.string.share_message);
			// The user's first and last names, separated by a space, go on a new line under the
			// share text, e.g. "<share text>\n<first> <last>".
			invitation += "\n" + currentLoginFirstname + " "
					+ currentLoginLastname;

			// ACTION_SENDTO with a mailto URI and an empty address limits the choice to email apps
			// and leaves the recipient for the user to enter.
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
					"mailto", "", ""));

			emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources()
					.getString(R.string.share_subject));
			emailIntent.putExtra(Intent.EXTRA_TEXT, invitation);

			// Wrapping the intent in a chooser titled "Send email..." lets the user pick among the
			// matching apps.
			startActivity(Intent.createChooser(emailIntent, "Send email..."));

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/*
	 * Show a message dialog
	 */
	void alert(String message) {
		// Titled with the app name; the OK button only closes the dialog.
		new AlertDialog.Builder(this).setTitle(getString(R.string.app_name))
				.setMessage(message)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).show();
	}

	/**
	 * login status call back class
	 * */
	private class SessionStatusCallback implements Session.StatusCallback {

		@Override
		public void call(final Session session, final SessionState state,
				final Exception exception) {

			if (exception != null) {
				exception.printStackTrace();
			}
			// Only the open and closed states are logged; any exception is printed first.
			if (state.isOpened()) {

				Log.i("", "Logged in...");

				Bundle params = new Bundle();
				params.putString("message",
						getString(R.string.invite_friends_share_message));

			} else if (state.isClosed()) {
				Log.i("", "Logged out...");

			}

		}
	}
}
