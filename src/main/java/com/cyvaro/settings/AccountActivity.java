/*
 * Shows the account settings screen with a header, a notification badge and a back button, and
 * lets the user delete the account or log out after a Yes/No confirmation. Deleting posts the
 * current user id as JSON to the delete-user web service through the shared Volley queue. The
 * loader shown before that call is hidden on every outcome. Only a non-fail status clears the
 * stored user data and offers the way back to login. Logging out does the same reset and
 * navigation locally, with no network call. The header views, the unread counter and the user id
 * come from the base class.
 */
package com.cyvaro.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyvaro.base.MyVolley;
import com.cyvaro.R;
import com.cyvaro.base.BaseActivity;
import com.cyvaro.base.Constant;
import com.cyvaro.login.LoginActivity;
import com.cyvaro.notification.ListNotificationActivity;

import org.json.JSONObject;

public class AccountActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);

		tvHeaderText = (TextView) findViewById(R.id.tvHeaderText);
		tvHeaderText.setVisibility(View.VISIBLE);
		tvHeaderText.setText(R.string.header_account);

		ibHeaderNotification = (ImageButton) findViewById(R.id.ibHeaderNotification);
		ibHeaderNotification.setVisibility(View.VISIBLE);
		// setMargins works in pixels, so the notification button keeps a fixed 10 px right margin
		// whatever the screen density.
		ViewGroup.MarginLayoutParams parms = (ViewGroup.MarginLayoutParams) ibHeaderNotification
				.getLayoutParams();
		parms.setMargins(0, 0, 10, 0);
		ibHeaderNotification.setLayoutParams(parms);
		ibHeaderNotification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(AccountActivity.this,
						ListNotificationActivity.class));
			}
		});

		tvHeaderUnreadNotiCounter = (TextView) findViewById(R.id.tvHeaderunreadNotiCounter);
		// The unread counter is held as a string: exactly "0" hides the badge, and any other value
		// is shown as its text.
		if (unreadNotiCounter.equalsIgnoreCase("0")) {
			tvHeaderUnreadNotiCounter.setVisibility(View.GONE);
		} else {
			tvHeaderUnreadNotiCounter.setVisibility(View.VISIBLE);
			tvHeaderUnreadNotiCounter.setText(unreadNotiCounter);
		}

		ibHeaderBack = (ImageButton) findViewById(R.id.ibHeaderBack);
		ibHeaderBack.setVisibility(View.VISIBLE);
		ibHeaderBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	/**
	 * The dialog is not cancelable, so the user must pick Yes or No, and only Yes starts the
	 * delete request; the View argument is not used.
	 */
	public void btnDeleteAccount(View v) {

		new AlertDialog.Builder(this)
				.setTitle("Delete Account")
				.setMessage("Are you sure, you want to delete account?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								deleteAccount();
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						return;
					}
				}).show();
	}

	public void deleteAccount() {

		// The loader goes up first, so every exit below must hide it: fail status, success, parse
		// exception and network error.
		showLoader(getApplicationContext(), "Account Deleting");

		RequestQueue queue = MyVolley.getInstance(this).getRequestQueue();

		String WS_URL = Constant.WEBSERVICE_DELETE_USER;
		Log.e("", "Delete Account  : " + WS_URL);
		JSONObject deleteUserReqObject = null;

		// A failure while building the body only shows a toast, and execution then continues to
		// the request below.
		try {
			deleteUserReqObject = new JSONObject();
			deleteUserReqObject.put(Constant.TAG_ID, currentLoginUserId);

			Log.d("", "Delete User Request:-" + deleteUserReqObject.toString());

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(AccountActivity.this, "Exception in Request",
					Toast.LENGTH_LONG).show();
		}

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
				WS_URL, deleteUserReqObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						try {

							Log.e("", "Delete Account Response : "
									+ response.toString());

							// The reply nests status and message in an object under the
							// delete-user action key; a missing key or field throws into the
							// catch, which hides the loader without telling the user.
							JSONObject serverResponse = response
									.getJSONObject(Constant.DELETE_USER_TAG_ACTION);

							Ws_Status = serverResponse.getString(Constant.TAG_STATUS);
							Ws_Message = serverResponse.getString(Constant.TAG_MESSAGE);

							// Only a status equal to the fail value, ignoring case, counts as
							// failure; any other status takes the success branch.
							if (serverResponse.getString(Constant.TAG_STATUS)
									.equalsIgnoreCase(Constant.TAG_STATUS_FAIL)) {

								hideLoader(getApplicationContext());

								displayPopUp(Ws_Status, Ws_Message, false);

							} else {

								hideLoader(getApplicationContext());
								// The stored user data is reset before the popup appears, so it is
								// already cleared even if the user never taps the popup.
								setUserPref("", "", false, false);

								runOnUiThread(new Runnable() {

									public void run() {
										// The move to login happens only when the popup's button
										// is tapped, and this screen then finishes so back does
										// not return to it.
										displayPopUp(Ws_Status, Ws_Message,
												new View.OnClickListener() {
													@Override
													public void onClick(View v) {

														startActivity(new Intent(
																AccountActivity.this,
																LoginActivity.class));

														finish();

													}
												});
									}
								});
							}

						} catch (Exception e) {

							hideLoader(getApplicationContext());
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors and timeouts only hide the loader and print the trace; no
						// message reaches the user.
						hideLoader(getApplicationContext());
						error.printStackTrace();
					}
				});

		// 5000 ms initial timeout per attempt, with Volley's default retry count and backoff
		// multiplier.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		queue.add(jsObjRequest);
	}

	/**
	 * Logout is local only: Yes resets the stored user data the same way a successful delete does,
	 * opens login and finishes this screen.
	 */
	public void btnLogout(View v) {
		new AlertDialog.Builder(this)
				.setTitle("Logout")
				.setMessage("Are you sure, you want to Logout?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								setUserPref("", "", false, false);
								startActivity(new Intent(
										AccountActivity.this,
										LoginActivity.class));

								finish();

							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						return;
					}
				}).show();

	}
}
