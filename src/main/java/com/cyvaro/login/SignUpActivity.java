/*
 * Collects sign-up details, checks them, and registers the user with a JSON POST through the
 * shared Volley queue. Tapping the location label opens MapActivity, and onResume copies
 * selectedLocation into the label. onCreate first sets that field to the placeholder that
 * btnSubmit rejects. btnSubmit validates the fields and calls chkSignUp, which splits the name,
 * builds the request and, on success, saves the user's details and moves to the dashboard. The
 * back key and the Sign In button both go to LoginActivity.
 */
package com.cyvaro.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyvaro.base.MyVolley;
import com.cyvaro.R;
import com.cyvaro.RegisterDeviceOnServer;
import com.cyvaro.base.BaseActivity;
import com.cyvaro.base.Constant;
import com.cyvaro.dashboard.DashboardActivity;
import com.cyvaro.help.PrivacyPolicyActivity;
import com.cyvaro.help.TermsAndConditionActivity;

import org.json.JSONObject;

/**
 *This class provides SignUp screen.
 */
public class SignUpActivity extends BaseActivity {

	EditText etUsername;
	EditText etPassword;
	EditText etEmail; 
	EditText etContactNo;
	/**
	 * Trimmed field values captured by btnSubmit; chkSignUp reads username and contactnumber from
	 * here.
	 */
	String username,password,email,contactnumber,location,address;
	String firstname,lastname;

	TextView tvLocation;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);

		//Header Properties
		tvHeaderText= (TextView) findViewById(R.id.tvHeaderText);
		tvHeaderText.setVisibility(View.VISIBLE);
		tvHeaderText.setText(R.string.header_signUp);

		//Initialization
		etUsername=(EditText) findViewById(R.id.etUsername);
		etPassword=(EditText) findViewById(R.id.etPassword);
		etEmail=(EditText) findViewById(R.id.etEmail);
		etContactNo=(EditText) findViewById(R.id.etContactNo);
		
		//Set myFont Font to field
		etUsername.setTypeface(myFont);
		etPassword.setTypeface(myFont);
		etEmail.setTypeface(myFont);

		tvLocation=(TextView) findViewById(R.id.tvLocation);

		tvLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(SignUpActivity.this, MapActivity.class));
			}
		});
		// This is reset on each creation, so the label shows the placeholder until a location is
		// picked.
		selectedLocation="Select Location";

	}

	/**
	 * This is the click method of Privacy Policy button
	 * @param v
	 */
	public void tvPrivacy(View v){
		startActivity(new Intent(SignUpActivity.this, PrivacyPolicyActivity.class));
	}

	/**
	 * This is the click method of Terms & Condition button
	 * @param v
	 */
	public void tvTerms(View v){
		startActivity(new Intent(SignUpActivity.this,TermsAndConditionActivity.class));
	}

	@Override
	protected void onResume() {
		super.onResume();	
		tvLocation.setText(selectedLocation);		
	}
	
	/**
	 * This is the click method of Submit button  provided under Activity
	 * @param v
	 */
	public void btnSubmit(View v){
		username=etUsername.getText().toString().trim();
		password=etPassword.getText().toString().trim();
		email=etEmail.getText().toString().trim();
		contactnumber = etContactNo.getText().toString().trim();
		location=tvLocation.getText().toString().trim();
			// Each field is trimmed before it is checked. The location is the label text; the
			// placeholder counts as no location.
			if (isValidInput(username) && isValidInput(password)&&isValidInput(email) && isValidInput(location) && !location.equalsIgnoreCase("Select Location")) {
				// The contact number is not among the required fields. With a valid email, the
				// keyboard is hidden and the request is sent only when online. Otherwise a popup
				// appears and the cursor moves to the end of the email text.
				if (isValidEmail(email)) {
					hideKeyboard();
					if(isOnline()) {
						//Check Sign Up
						chkSignUp();
					} else {
						WebNetworkAlert();
					}
				} else {
					displayPopUp(getString(R.string.alert_invalidEmail),false);
					etEmail.requestFocus();
					etEmail.setSelection(etEmail.getText().length());
				}
			} else {
				displayPopUp(getString(R.string.alert_invalidValue),false);
			}
	}
	/**
	 * This method is to perform Sign-Up process
	 */
	void chkSignUp() {
		

		
		
		// Example: "Ana Maria Lopez" gives firstname "Ana", pos 3, and lastname " Maria Lopez",
		// whose leading space trim() removes when it is sent. "Ana  Lopez" splits into three
		// parts, one of them empty, so lastname becomes "  Lopez" before trimming.
		firstname=username.split(" ")[0];
		int pos=username.indexOf(" ");
		
		String[] user = username.split(" ");
		// A single word leaves lastname empty rather than null, because lastname.trim() is called
		// below.
		if (user.length > 1) {
			lastname = username.substring(pos, username.length());
		}else
		{
			lastname="";
		}


		// The loader stays up until the response or error listener runs.
		showLoader(this,getString(R.string.alert_register));

		JSONObject signUpReqObject = null;
		RequestQueue queue = MyVolley.getInstance(this).getRequestQueue();
		String serverRequest=Constant.WEBSERVICE_REGISTRATION;
		Log.e("", "SignUp URL : "+serverRequest);
		try {
			SharedPreferences pref = getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE);
			signUpReqObject = new JSONObject();

			// Password and email are read again from the fields untrimmed, while the name and
			// contact number use the values trimmed in btnSubmit.
			signUpReqObject.put(Constant.TAG_PASSWORD, etPassword.getText().toString());
			signUpReqObject.put(Constant.TAG_EMAIL,  etEmail.getText().toString());
			signUpReqObject.put(Constant.TAG_LAST_NAME, lastname.trim());
			signUpReqObject.put(Constant.TAG_FIRST_NAME, firstname.trim());

			signUpReqObject.put(Constant.TAG_DEVICE_TOKEN, deviceToken);
			// Coordinates are read from saved preferences, falling back to the Constant defaults;
			// the state field carries the location label's text.
			signUpReqObject.put(Constant.TAG_LATITUDE, pref.getString(Constant.PREF_LATITUDE, Constant.DEF_LATITUDE));
			signUpReqObject.put(Constant.TAG_LONGITUDE, pref.getString(Constant.PREF_LONGITUDE,Constant.DEF_LONGITUDE));
			signUpReqObject.put(Constant.TAG_DEVICE_OS, getResources().getString(R.string.device_os));
			// putOpt leaves the key out when DEVICE_ID is null.
			signUpReqObject.putOpt(Constant.TAG_DEVICEID, RegisterDeviceOnServer.DEVICE_ID);
			signUpReqObject.put(Constant.TAG_PROFILE_PICTURE, "");
			signUpReqObject.put(Constant.TAG_STATEID, tvLocation.getText().toString().trim());
			signUpReqObject.put(Constant.TAG_CONTACT_NO, contactnumber);

			// Log a copy of the request without the password
			JSONObject loggedRequest = new JSONObject(signUpReqObject.toString());
			loggedRequest.remove(Constant.TAG_PASSWORD);
			Log.d("SignUp", "SignUp Request--->" + loggedRequest.toString());

		} catch (Exception e) {}


		JsonObjectRequest jsObjRequest = new JsonObjectRequest(
				Request.Method.POST,serverRequest,signUpReqObject, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {			
							Log.e("", "SignUp Response : "+response.toString());
							// Status, message and user data sit in a nested object under
							// REGISTER_TAG_ACTION. A missing key throws, and the catch below only
							// hides the loader.
							JSONObject serverResponse = response.getJSONObject(Constant.REGISTER_TAG_ACTION);
							Ws_Status = serverResponse.getString(Constant.TAG_STATUS);
							Ws_Message=serverResponse.getString(Constant.TAG_MESSAGE);
							// On a fail status the loader is hidden and the server's answer shown; the screen stays open.
							if (serverResponse.getString(Constant.TAG_STATUS).equalsIgnoreCase(Constant.TAG_STATUS_FAIL)) {
								hideLoader(SignUpActivity.this);
								displayPopUp(Ws_Status, Ws_Message, false);
							} else {
								//Store data
								currentLoginUserId=serverResponse.getString(Constant.TAG_USER_ID);
								currentLoginprofilePic=serverResponse.getString(Constant.TAG_PROFILEPICTURE);
								currentLoginLastname=serverResponse.getString(Constant.TAG_LAST_NAME).trim();
								currentLoginFirstname=serverResponse.getString(Constant.TAG_FIRST_NAME).trim();
								String email=serverResponse.getString(Constant.TAG_EMAIL);
								currentLoginEmailID = email;
								String emailflag=serverResponse.getString(Constant.TAG_EMAIL_FLAG);
								String pushflag=serverResponse.getString(Constant.TAG_PUSH_FLAG);
								Log.e("", "SignIn UserId : "+currentLoginUserId);
								setUserPref(email,etPassword.getText().toString(),emailflag.equalsIgnoreCase("1")?true:false, pushflag.equalsIgnoreCase("1")?true:false);
								startActivity(new Intent(SignUpActivity.this, DashboardActivity.class));
								finish();
							}
						} catch (Exception e) {
							hideLoader(SignUpActivity.this);
							e.printStackTrace();
						}
					}
				},new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failures and timeouts only hide the loader; no message is shown.
						hideLoader(SignUpActivity.this);
						error.printStackTrace();
					}
				});
		// Each attempt waits 5000 ms, with Volley's default retry count and backoff multiplier.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(jsObjRequest);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) opens LoginActivity; the event is still
		// passed to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			startActivity(new Intent(SignUpActivity.this, LoginActivity.class));
			finish();
		}
		return super.onKeyDown(keyCode, event);	
	}

	/**
	 * This is the click method of Sign In button provided under Activity
	 * @param v
	 */
	public void btnLogin(View v)
	{	startActivity(new Intent(SignUpActivity.this, LoginActivity.class));
	// Finishing here keeps the sign-up screen out of the back stack behind login.
	finish();

	}
}
