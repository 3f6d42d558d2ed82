/*
 * Lets the signed-in user change their password. The three fields are checked in order on submit,
 * then the email, old and new password are posted as JSON to the change-password service. A
 * non-fail reply writes the new password into the shared user preferences, so the stored copy
 * matches what was sent. A fail reply shows the server's status and message. A loader brackets the
 * request and is hidden on every path, including parse and network errors.
 */
package com.cyvaro.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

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

import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {

	/**
	 * Old, new and confirmation password inputs, bound in onCreate and read only in btnSubmit.
	 */
	EditText etOldPass, etNewPass, etConfirmPass;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword);

		tvHeaderText = (TextView) findViewById(R.id.tvHeaderText);
		tvHeaderText.setVisibility(View.VISIBLE);
		tvHeaderText.setText(R.string.header_changePassword);

		ibHeaderBack = (ImageButton) findViewById(R.id.ibHeaderBack);
		ibHeaderBack.setVisibility(View.VISIBLE);
		ibHeaderBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
			}
		});

		etOldPass = (EditText) findViewById(R.id.etOldPass);
		etNewPass = (EditText) findViewById(R.id.etNewPass);
		etConfirmPass = (EditText) findViewById(R.id.etConfirmPass);

		// The base class's shared font is applied to all three inputs.
		etOldPass.setTypeface(myFont);
		etNewPass.setTypeface(myFont);
		etConfirmPass.setTypeface(myFont);
	}

	public void btnCancel(View v) {

		finish();
	}

	/**
	 * Checks run in a fixed order and only the first failure is reported: old present, new
	 * present, confirm present, then new equals confirm. Values are trimmed first, so an all-space
	 * entry counts as empty, and "abc" confirmed as "abc " still passes the match.
	 */
	public void btnSubmit(View v) {

		String oldPass = etOldPass.getText().toString().trim();
		String newPass = etNewPass.getText().toString().trim();
		String confirmPass = etConfirmPass.getText().toString().trim();


		if (oldPass.length() > 0) {

			if (newPass.length() > 0) {

				if (confirmPass.length() > 0) {

					if (newPass.equals(confirmPass)) {

						hideKeyboard();

						// The request is sent only when online; otherwise the base class's network
						// alert is shown and nothing is sent.
						if (isOnline()) {

							hideKeyboard();

							Log.e("", "currentLoginEmailID====> "
									+ currentLoginEmailID);
							callChangePassword(currentLoginEmailID, oldPass, newPass);

						} else {

							WebNetworkAlert();
						}

					} else {

						// On a mismatch, focus moves to the confirmation field so it can be
						// retyped.
						displayPopUp("Warning",
								"Confirm Password Does't Match...", false);

						etConfirmPass.requestFocus();
					}
				} else {

					displayPopUp("Please Enter Confirm Password", false);
				}
			} else {
				
				displayPopUp("Please Enter New Password", false);
			}
		} else {
			
			displayPopUp("Please Enter Old Password", false);
		}

	}

	// Call Change Password
	public void callChangePassword(String email, String oldPwd, String newPwd) {

		// The loader is shown before the request body is built; each outcome below hides it.
		showLoader(ChangePasswordActivity.this, getString(R.string.alert_loading));
		JSONObject changePwdObject = null;

		RequestQueue queue = MyVolley.getInstance(ChangePasswordActivity.this).getRequestQueue();
		String serverRequest = Constant.WEBSERVICE_CHANGE_PASSWORD;

		try {
			changePwdObject = new JSONObject();
			changePwdObject.put(Constant.TAG_EMAIL, email);
			changePwdObject.put(Constant.TAG_OLD_PASSWORD, oldPwd);
			changePwdObject.put(Constant.TAG_NEW_PASSWORD, newPwd);

			Log.d("", "ChangePass Request---" + email);

		} catch (Exception e) {
			hideLoader(ChangePasswordActivity.this);
		}

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
				serverRequest, changePwdObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						try {

							Log.i("", "ChangePass Response : "
									+ response.toString());

							// Status and message sit in an object under the change-password action
							// key; if that object or a field is missing, the catch hides the
							// loader and shows nothing.
							JSONObject serverResponse = response
									.getJSONObject(Constant.CHNG_PASSWORD_TAG_ACTION);

							Ws_Status = serverResponse.getString(Constant.TAG_STATUS);
							Ws_Message = serverResponse.getString(Constant.TAG_MESSAGE);


							// Only a status matching the fail value, ignoring case, is a failure;
							// anything else is treated as success.
							if (serverResponse.getString(Constant.TAG_STATUS)
									.equalsIgnoreCase(Constant.TAG_STATUS_FAIL)) {

								hideLoader(ChangePasswordActivity.this);

								displayPopUp(Ws_Status, Ws_Message, false);

							} else {

								
								// commit writes synchronously, so the stored password is updated
								// before the success popup is shown.
								SharedPreferences.Editor editor = userSharedPref.edit();
								editor.putString(Constant.PREF_USER_PASSWORD, newPwd);
								editor.commit();

								hideLoader(ChangePasswordActivity.this);
								// The same popup as the failure branch, but with the final flag
								// set to true.
								displayPopUp(Ws_Status, Ws_Message, true);

								hideKeyboard();

							}


						} catch (Exception e) {

							e.printStackTrace();
							hideLoader(ChangePasswordActivity.this);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						// Network errors and timeouts only hide the loader; the user gets no
						// message.
						error.printStackTrace();
						hideLoader(ChangePasswordActivity.this);

					}
				});

		// 5000 ms initial timeout per attempt, with Volley's default retry count and backoff
		// multiplier.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		queue.add(jsObjRequest);

	}

}
