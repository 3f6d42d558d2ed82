/*
 * Signs a user in, either with an email and password posted to the login web service or through a
 * Facebook session whose profile is posted to the registration web service. On resume, saved
 * credentials are put back into the form and sent at once, so a returning user skips typing. The
 * Facebook path runs from the button callback through onSessionStateChange to logintoFB, which
 * reads the profile and calls chkSignUp. onActivityResult must hand the login result to the
 * session, or none of those callbacks fire. Both network calls fill the shared current-user
 * fields, store user preferences and leave for the next screen.
 */
package com.cyvaro.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyvaro.base.MyVolley;
import com.cyvaro.R;
import com.cyvaro.RegisterDeviceOnServer;
import com.cyvaro.base.BaseActivity;
import com.cyvaro.base.Constant;
import com.cyvaro.chat.ChatActivity;
import com.cyvaro.dashboard.DashboardActivity;
import com.cyvaro.dashboard.ItemDetailActivity;
import com.cyvaro.help.PrivacyPolicyActivity;
import com.cyvaro.help.TermsAndConditionActivity;
import com.cyvaro.trade.ViewTradeActivity;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	EditText etEmail, etPassword;
	Button btnLoginWithFacebook;
	/**
	 * Address text for the stored coordinates, sent with a Facebook registration; every "null" in
	 * it is turned into "N/A", so "null, Paris" is sent as "N/A, Paris".
	 */
	String location = "";
	TextView tvPleaseReview;
	/**
	 * Built in onResume from stored coordinates and read later by logintoFB, so a Facebook sign-up
	 * uses the position loaded at the last resume.
	 */
	LatLng currentLatLong;
	/**
	 * Lets only one email-permission request start while a session is open; the button callback
	 * clears it, and the /me/ response in logintoFB sets it back whatever that response holds.
	 */
	boolean isFlag = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		tvHeaderText = (TextView) findViewById(R.id.tvHeaderText);

		tvHeaderText.setVisibility(View.VISIBLE);
		tvHeaderText.setText(R.string.header_login);

		etEmail = (EditText) findViewById(R.id.etEmail);
		etPassword = (EditText) findViewById(R.id.etPassword);

		btnLoginWithFacebook = (Button) findViewById(R.id.fbLoginButton);

		// A tap only starts a login when there is no active session or it is closed; with a
		// session already open, the tap does nothing.
		btnLoginWithFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// start Facebook Login
				Session openActiveSession = Session.getActiveSession();
				if (openActiveSession == null || openActiveSession.isClosed()) {
					Session.openActiveSession(LoginActivity.this, true,
							new Session.StatusCallback() {
								@Override
								public void call(Session session,
										SessionState state, Exception exception) {

									// openActiveSession can report several states for one session,
									// and the flag stops each "opened" report from asking for the
									// email permission again.
									if (session.isOpened() && isFlag) {
										isFlag = false;
										Session.NewPermissionsRequest permisionReq = new Session.NewPermissionsRequest(
												LoginActivity.this, Arrays
														.asList("email"));
										// The permission result goes to callback, which forwards
										// it to onSessionStateChange.
										permisionReq.setCallback(callback);
										session.requestNewPublishPermissions(permisionReq);
									}

								}
							});
				}
			}
		});
	}

	public void tvPrivacy(View v) {
		startActivity(new Intent(this, PrivacyPolicyActivity.class));
	}

	public void tvTerms(View v) {
		startActivity(new Intent(this, TermsAndConditionActivity.class));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The stored strings must parse as numbers; text that doesn't makes Double.valueOf throw,
		// and the defaults apply only when a key is absent.
		SharedPreferences prefLat = getSharedPreferences(Constant.PREF_NAME, MODE_PRIVATE);

		String latitude = prefLat.getString(Constant.PREF_LATITUDE,
				Constant.DEF_LATITUDE);
		String longitude = prefLat.getString(Constant.PREF_LONGITUDE,
				Constant.DEF_LONGITUDE);
		currentLatLong = new LatLng(Double.valueOf(latitude),
				Double.valueOf(longitude));

		// A non-empty saved email means an earlier sign-in succeeded, so the saved pair is shown
		// and sent again without user action.
		if (!userSharedPref.getString(Constant.PREF_USER_EMAIL, "").equals("")) {

			Log.v("SignIn",
					userSharedPref.getString(Constant.PREF_USER_EMAIL, ""));

			String email = userSharedPref.getString(Constant.PREF_USER_EMAIL,
					"");
			String password = userSharedPref.getString(
					Constant.PREF_USER_PASSWORD, "");

			etEmail.setText(email);
			etPassword.setText(password);

			if (!isOnline()) {
				WebNetworkAlert();
			} else {

				hideKeyboard();

				Log.i("", "addressFromLatLng= "
						+ addressFromLatLng(currentLatLong));
				// Computed here as well as in logintoFB so the address matches the coordinates
				// just loaded.
				location = addressFromLatLng(currentLatLong);

				location = location.replace("null", "N/A");

				getSharedPreferences(Constant.PREF_FB_NAME, MODE_PRIVATE);

				chkSignIn(email, password);

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press opens the dialog; auto-repeat events from a
		// held key fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Confirmation alert before exit
			new AlertDialog.Builder(this)
					.setTitle("Exit From App")
					.setMessage(
							"Are you sure, you want to leave application?")
					.setCancelable(false)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Clears the stored user before anything else, so the next
									// launch does not auto sign in.
									setUserPref("", "", false, false);

									// Close the Facebook session and clear the app preferences
									try {
										// The preference clear shares this try, so it runs only if
										// the session lookup and close did not throw first.
										Session userSession = Session
												.getActiveSession();
										if (userSession.isOpened()) {
											userSession.close();
										}
										SharedPreferences.Editor pref = getSharedPreferences(
												Constant.PREF_NAME, MODE_PRIVATE).edit();
										pref.clear();
										pref.commit();
									} catch (Exception e) {
										e.printStackTrace();
									}

									moveTaskToBack(true);
									System.gc();
									android.os.Process
											.killProcess(android.os.Process
													.myPid());
									System.exit(10);
									finish();
								}

							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
			// The back press is taken here, so the screen stays under the alert.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Checks run in a fixed order: empty email, empty password, email format, then connectivity.
	 * With both fields blank, only the enter-email popup shows. Both values are trimmed, so an
	 * all-space password counts as empty.
	 */
	public void btnLogin(View v) {

		String email = etEmail.getText().toString().trim();
		String password = etPassword.getText().toString().trim();

		if (email.length() > 0) {
			if (password.length() > 0) {
				if (isValidEmail(email)) {

					if (isOnline()) {
						hideKeyboard();

						chkSignIn(email, password);
					} else {
						WebNetworkAlert();
					}

				} else {
					displayPopUp(getString(R.string.alert_invalidEmail), false);
					// Puts the cursor at the end of the rejected email so the user can edit it in
					// place.
					etEmail.requestFocus();
					etEmail.setSelection(etEmail.getText().length());
				}
			} else {
				displayPopUp(getString(R.string.alert_invalidPassword), false);
			}
		} else {
			displayPopUp(getString(R.string.alert_enterEmail), false);
		}

	}

	/**
	 * Posts email, password, push token, OS name and device id as one JSON body. The response
	 * listener parses the result, stores the user and picks the next screen. The loader shown here
	 * is hidden on every outcome: fail status, success, a parse exception or a network error.
	 */
	void chkSignIn(String email, String password) {
		showLoader(getApplicationContext(),
				getString(R.string.alert_signin));
		JSONObject jRequest = null;

		RequestQueue queue = MyVolley.getInstance(LoginActivity.this).getRequestQueue();
		String urlFormat = Constant.WEBSERVICE_LOGIN;

		Log.e("", "SignIn URL : " + urlFormat);

		try {

			jRequest = new JSONObject();

			jRequest.put(Constant.TAG_PASSWORD, password);
			jRequest.put(Constant.TAG_EMAIL, email);
			jRequest.put(Constant.TAG_DEVICE_TOKEN, deviceToken);
			jRequest.put(Constant.TAG_DEVICE_OS,
					getResources().getString(R.string.device_os));
			// putOpt leaves the key out when the device id is null instead of throwing.
			jRequest.putOpt(Constant.TAG_DEVICEID,
					RegisterDeviceOnServer.DEVICE_ID);

			Log.d("SignIn", "SignIn Request---> " + email);

		} catch (Exception e) {
			e.printStackTrace();
		}

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(
				com.android.volley.Request.Method.POST, urlFormat, jRequest,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						try {

							Log.e("", "SignIn Response : " + response.toString());
							boolean isPush = true;
							// The status, message and user data all sit inside one nested object
							// under the login action key, not at the top level of the reply.
							JSONObject responseM = response
									.getJSONObject(Constant.LOGIN_TAG_ACTION);

							Ws_Status = responseM.getString(Constant.TAG_STATUS);
							Ws_Message = responseM
									.getString(Constant.TAG_MESSAGE);

							// The comparison ignores case, so "FAIL" and "fail" both take the
							// failure branch; any other status counts as success.
							if (responseM.getString(Constant.TAG_STATUS)
									.equalsIgnoreCase(
											Constant.TAG_STATUS_FAIL)) {
								hideLoader(getApplicationContext());

								displayPopUp(Ws_Status, Ws_Message, false);

							} else {

								hideLoader(getApplicationContext());

								currentLoginUserId = responseM
										.getString(Constant.TAG_USER_ID);
								currentLoginprofilePic = responseM
										.getString(Constant.TAG_PROFILEPICTURE);

								currentLoginLastname = responseM.getString(
										Constant.TAG_LAST_NAME)
										.trim();
								currentLoginFirstname = responseM.getString(
										Constant.TAG_FIRST_NAME)
										.trim();

								String emailflag = responseM
										.getString(Constant.TAG_EMAIL_FLAG);
								String pushflag = responseM
										.getString(Constant.TAG_PUSH_FLAG);
								// getInt needs both counters present and numeric; a missing one
								// throws into the outer catch, which only hides the loader, so the
								// user is neither stored nor moved on.
								unreadMessageCounter = String
										.valueOf(responseM
												.getInt("unreadmsgcounter"));
								unreadNotiCounter = String
										.valueOf(responseM
												.getInt("unreadnotificationcounter"));

								Log.e("", "SignIn UserId : "
										+ LoginActivity.currentLoginUserId);

								// The server sends flags as strings; only "1" means on, and
								// anything else, such as "0" or "true", means off.
								if (pushflag.equalsIgnoreCase("1")) {
									isPush = true;
								} else {
									isPush = false;
								}
								// Stores the credentials onResume reads back, which turns on auto
								// sign-in for later launches.
								setUserPref(
										email,
										password,
										(emailflag.equalsIgnoreCase("1") ? true
												: false), isPush);

								currentLoginEmailID = email;

								try {

									Log.e("", "tradeId notification ===> "
											+ tradeId_notification);
									Log.e("", "itemId notification ===> "
											+ itemId_notification);

									// Pending push targets are checked in the order trade, item,
									// chat. Each non-empty id starts its own screen, so two set
									// ids start two screens. The dashboard opens only when all
									// three are empty.
									if (!tradeId_notification.equals("")) {
										startActivity(new Intent(
												LoginActivity.this,
												ViewTradeActivity.class)
												.putExtra(
														"tradeid",
														tradeId_notification)
												.putExtra(
														"isFromNotification",
														true));
										finish();
									}

									if (!itemId_notification.equals("")) {
										startActivity(new Intent(
												LoginActivity.this,
												ItemDetailActivity.class)
												.putExtra(
														"itemid",
														itemId_notification)
												.putExtra(
														"isFromNotification",
														true));
										finish();
									}

									if (!fromUserId_notification.equals("")) {
										startActivity(new Intent(
												LoginActivity.this,
												ChatActivity.class)
												.putExtra(
														"ToUserid",
														fromUserId_notification)
												.putExtra(
														"isFromNotification",
														true));
										finish();
									}

									if (tradeId_notification.equals("")
											&& fromUserId_notification
													.equals("")
											&& itemId_notification.equals("")) {
										startActivity(new Intent(
												LoginActivity.this,
												DashboardActivity.class));
										finish();
									}

									// A push's target opens once; the next sign-in goes home.
									tradeId_notification = "";
									itemId_notification = "";
									fromUserId_notification = "";
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {
							hideLoader(getApplicationContext());
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					// A network failure or timeout only hides the loader; the user sees no
					// message.
					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoader(getApplicationContext());
						error.printStackTrace();
					}
				});

		// 5000 ms timeout, one retry, backoff multiplier 1.0: Volley grows the timeout by itself
		// times the multiplier, so the retry waits 10000 ms and the call can take about 15 s
		// before the error listener runs.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
				5000, 1, 1.0F));

		queue.add(jsObjRequest);
	}

	/**
	 * Finishing here removes the login screen from the back stack.
	 */
	public void btnForgotPassword(View v) {
		// FORGOT PASSWORD
		startActivity(new Intent(this, ForgotPasswordActivity.class));
		finish();
	}

	public void btnSingUp(View v) {
		// SIGN UP
		startActivity(new Intent(this, SignUpActivity.class));
		finish();
	}

	/**
	 * Filled by both Facebook profile requests; the later response overwrites the earlier values.
	 */
	String email, firstName, lastName, birthDate;

	/**
	 * Used by logintoFB when it has to open or reopen a session; like callback, it sends every
	 * state change to onSessionStateChange.
	 */
	class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	}

	Session.StatusCallback statusCallback = new SessionStatusCallback();

	Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * An opened state starts two Graph requests: logintoFB's /me/ request, which leads to
	 * registration, and a /me request that only fills the profile fields. A closed state only
	 * logs.
	 */
	private void onSessionStateChange(final Session session,
			SessionState state, Exception exception) {

		if (state.isOpened()) {
			Log.i("", "Logged in...");
			logintoFB();
		} else if (state.isClosed()) {
			Log.i("", "Logged out...");
		}

		if (state.isOpened()) {

			Request.executeMeRequestAsync(session,
					new Request.GraphUserCallback() {

						@Override
						public void onCompleted(GraphUser user,
								com.facebook.Response response) {
							if (user != null) {
								try {

									// A profile without an email makes get return null, so
									// toString throws and the catch runs: it shows a toast, closes
									// the session, clears its token and empties the Facebook
									// preferences.
									email = user.asMap().get("email")
											.toString();
									firstName = user.getFirstName();
									lastName = user.getLastName();
									birthDate = user.getBirthday();

								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(getApplicationContext(),
											"Facebook Auth Fail",
											Toast.LENGTH_SHORT).show();

									Session userSession = Session
											.getActiveSession();
									if (userSession.isOpened()) {
										userSession.close();
										userSession
												.closeAndClearTokenInformation();
									}

									SharedPreferences.Editor pref = getSharedPreferences(
											Constant.PREF_FB_NAME, MODE_PRIVATE).edit();
									pref.clear();
									pref.commit();

								}

							}
						}
					});

			Log.i("", "Logged in...");
		} else if (state.isClosed()) {
			Log.i("", "Logged out...");
		}

	}

	/**
	 * Registers or signs in a Facebook user by posting the profile with an empty password, the
	 * stored coordinates and the address text. On success the server's email and password are
	 * stored as for a normal sign-in, and the Facebook flag is set.
	 */
	void chkSignUp(String fName, String lName, String email, String fbProfileId) {

		try {
			showLoader(getApplicationContext(),
					getString(R.string.alert_register));
		} catch (Exception e) {
			e.printStackTrace();
		}

		JSONObject jRequest = null;

		RequestQueue queue = MyVolley.getInstance(LoginActivity.this).getRequestQueue();

		String urlFormat = Constant.WEBSERVICE_REGISTRATION;

		Log.e("", "SignUp URL : " + urlFormat);

		try {

			SharedPreferences pref = getSharedPreferences(Constant.PREF_NAME, MODE_PRIVATE);
			jRequest = new JSONObject();

			// The password is sent empty because a Facebook user has none; the server supplies the
			// value that gets stored.
			jRequest.put(Constant.TAG_PASSWORD, "");
			jRequest.put(Constant.TAG_EMAIL, email);
			jRequest.put(Constant.TAG_LAST_NAME, lName);
			jRequest.put(Constant.TAG_FIRST_NAME, fName);
			jRequest.put(Constant.TAG_FB_PROFILE_ID, fbProfileId);
			jRequest.put(Constant.TAG_DEVICE_TOKEN, deviceToken);
			// Reads the coordinates straight from preferences rather than from currentLatLong, so
			// they stay text as stored.
			jRequest.put(Constant.TAG_LATITUDE, pref.getString(
					Constant.PREF_LATITUDE, Constant.DEF_LATITUDE));
			jRequest.put(Constant.TAG_LONGITUDE, pref.getString(
					Constant.PREF_LONGITUDE, Constant.DEF_LONGITUDE));
			jRequest.put(Constant.TAG_DEVICE_OS,
					getResources().getString(R.string.device_os));
			jRequest.putOpt(Constant.TAG_DEVICEID,
					RegisterDeviceOnServer.DEVICE_ID);
			// The address text computed in logintoFB is sent under the state-id key.
			jRequest.put(Constant.TAG_STATEID, location);

			Log.d("SignUp", "SignUp Request--->" + jRequest.toString());

		} catch (Exception e) {
		}

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(
				com.android.volley.Request.Method.POST, urlFormat, jRequest,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						try {

							Log.e("", "SignUp Response received");
							boolean isPush = true;

							JSONObject responseM = response
									.getJSONObject(Constant.REGISTER_TAG_ACTION);

							Ws_Status = responseM.getString(Constant.TAG_STATUS);
							Ws_Message = responseM
									.getString(Constant.TAG_MESSAGE);

							if (responseM.getString(Constant.TAG_STATUS)
									.equalsIgnoreCase(
											Constant.TAG_STATUS_FAIL)) {
								hideLoader(getApplicationContext());

								displayPopUp(Ws_Status, Ws_Message, false);

							} else {
								hideLoader(getApplicationContext());

								currentLoginUserId = responseM
										.getString(Constant.TAG_USER_ID);

								currentLoginprofilePic = responseM
										.getString(Constant.TAG_PROFILEPICTURE);

								currentLoginLastname = responseM.getString(
										Constant.TAG_LAST_NAME)
										.trim();
								currentLoginFirstname = responseM.getString(
										Constant.TAG_FIRST_NAME)
										.trim();

								// Email and password come from the reply, not from the request, so
								// the stored pair is whatever the server returns for auto sign-in.
								String email = responseM
										.getString(Constant.TAG_EMAIL);
								currentLoginEmailID = email;
								String password = responseM
										.getString(Constant.TAG_PASSWORD);

								String emailflag = responseM
										.getString(Constant.TAG_EMAIL_FLAG);
								String pushflag = responseM
										.getString(Constant.TAG_PUSH_FLAG);

								Log.e("", "SignIn UserId : "
										+ LoginActivity.currentLoginUserId);

								if (pushflag.equalsIgnoreCase("1")) {
									isPush = true;
								} else {
									isPush = false;
								}

								setUserPref(
										email,
										password,
										(emailflag.equalsIgnoreCase("1") ? true
												: false), isPush);

								// PREF FOR FACEBOOK
								SharedPreferences.Editor pref = getSharedPreferences(
										Constant.PREF_FB_NAME, MODE_PRIVATE).edit();
								pref.putBoolean(Constant.PREF_FB_LOGIN, true);
								pref.commit();

								// Registration always goes to the dashboard; pending push targets
								// are not checked here.
								startActivity(new Intent(LoginActivity.this,
										DashboardActivity.class));
								finish();

							}
						} catch (Exception e) {
							hideLoader(getApplicationContext());
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoader(getApplicationContext());
						error.printStackTrace();
					}
				});

		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
				5000, 1, 1.0F));

		queue.add(jsObjRequest);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook login screen returns here; forwarding the result lets the session finish
		// opening and run its status callbacks.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);

	}

	/**
	 * Takes one of three paths on the active session: if it is open, it fetches /me/ and registers
	 * the user; if it is neither open nor closed, it opens it for read with profile, friends and
	 * likes permissions; if it is closed, it opens a new active session with the login UI allowed.
	 * Both opening paths report back through statusCallback.
	 */
	public void logintoFB() {

		final Session session = Session.getActiveSession();
		if (session.isOpened()) {
			Request request = new Request(session, "/me/", null,
					HttpMethod.GET, new Request.Callback() {
						@Override
						public void onCompleted(
								com.facebook.Response response) {
							isFlag = true;
							try {

								// When the request fails, getGraphObject yields null, and the
								// exception lands in the outer catch, which closes the session and
								// clears its token.
								JSONObject obj = response.getGraphObject()
										.getInnerJSONObject();

								Log.i("", "response====" + obj.toString());

								try {
									// Each getString throws when its key is missing, for example
									// when email permission was refused, and the inner catch then
									// closes the session and clears the Facebook preferences.
									email = obj.getString("email");
									firstName = obj.getString("first_name");
									lastName = obj.getString("last_name");
									String fbProfileId = obj.getString("id");

									// With no connection the profile is read but never sent; the
									// next opened state has to repeat the request.
									if (isOnline()) {
										hideKeyboard();

										location = addressFromLatLng(currentLatLong);

										location = location.replace("null",
												"N/A");

										chkSignUp(firstName, lastName, email,
												fbProfileId);
									} else {
										WebNetworkAlert();
									}

								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(getApplicationContext(),
											"Facebook Auth Fail",
											Toast.LENGTH_SHORT).show();
									Session userSession = Session
											.getActiveSession();
									if (userSession.isOpened()) {
										userSession.close();
										userSession
												.closeAndClearTokenInformation();
									}
									SharedPreferences.Editor pref = getSharedPreferences(
											Constant.PREF_FB_NAME, MODE_PRIVATE).edit();
									pref.clear();
									pref.commit();
								}

							} catch (Exception e) {
								e.printStackTrace();
								if (!session.isClosed()) {
									session.closeAndClearTokenInformation();
								}
							}
						}

					});

			request.executeAsync();

		} else if (!session.isOpened() && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(this)
					.setPermissions(
							Arrays.asList("public_profile", "user_friends",
									"user_likes")).setCallback(statusCallback));
		} else {
			Session.openActiveSession(this, true, statusCallback);
		}

	}

}
