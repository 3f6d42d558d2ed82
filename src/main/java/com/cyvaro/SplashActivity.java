/*
 * Runs the launch screen. It installs a crash handler and Crashlytics, logs the signing key
 * hashes, copies notification extras into BaseActivity fields and shows a spinning loader. When
 * online it makes sure the device has a GCM token, then fires two independent Volley POSTs: one
 * saves image base URLs to shared preferences and opens LoginActivity, the other fills the
 * category lists and the database. Because the two requests are independent, login can open before
 * the categories arrive, and the category callback still writes its data afterwards. When offline
 * it waits four seconds and opens LoginActivity.
 */
package com.cyvaro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyvaro.base.MyVolley;
import com.cyvaro.base.BaseActivity;
import com.cyvaro.base.Constant;
import com.cyvaro.bean.CategoryBean;
import com.cyvaro.bean.LocationBean;
import com.cyvaro.database.DataBaseAdapter;
import com.cyvaro.login.LoginActivity;
import com.cyvaro.utils.ExceptionHandler;
import com.crashlytics.android.Crashlytics;
import com.google.android.gcm.GCMRegistrar;

import io.fabric.sdk.android.Fabric;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

	ImageView ivLoader;
	Animation animRotate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installed first so that crashes in the rest of start-up reach ExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		Fabric.with(this, new Crashlytics());
		
		// Each signing certificate is hashed with SHA and logged in Base64; if the package or the
		// algorithm is not found, the error is ignored and start-up carries on.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.cyvaro", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", "KeyHash:"
						+ Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}

		setContentView(R.layout.activity_splash);

		// These extras come from GCMIntentService.generateNotification; when one is absent, the
		// matching field keeps its earlier value.
		if (getIntent().hasExtra("from")) {

			from = getIntent().getStringExtra("from");

		}

		if (getIntent().hasExtra("tradeId")) {

			tradeId_notification = getIntent().getStringExtra("tradeId");
		}

		if (getIntent().hasExtra("message")) {

			message = getIntent().getStringExtra("message");

		}

		animRotate = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.rotate);
		// The view and the animation must both be set before showLoader, which uses them.
		ivLoader = (ImageView) findViewById(R.id.ivLoader);

		showLoader();

		if (isOnline()) {

			try {

				// GCMRegistrar throws here if the device or manifest cannot use GCM; the catch
				// then skips registration, but trades and categories are still loaded.
				GCMRegistrar.checkDevice(this);
				GCMRegistrar.checkManifest(this);

				deviceToken = GCMRegistrar.getRegistrationId(this);

				// A stored token is sent to the server at once; an empty one starts registration,
				// and GCMIntentService.onRegistered later receives the token and sends it itself.
				if (deviceToken != null && !deviceToken.equalsIgnoreCase("")) {
					new RegisterDeviceOnServer(this, deviceToken);
				} else {

					GCMRegistrar.register(this, GCMIntentService.SENDER_ID);

				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}

			initialiseTrades();
			loadCategory();

		} else {

			// Offline path: after 4000 ms the loader is hidden and login opens; the Handler posts
			// to this thread's looper.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// This method will be executed once the timer is over
					hideLoader();
					startActivity(new Intent(SplashActivity.this,
							LoginActivity.class));
					finish();

				}
			}, 4000);

		}

	}

	// this method will load all location from service
	public void loadLocations() {

		// Requests the location list with the same POST, status check and retry pattern as
		// loadCategory.
		RequestQueue queue = MyVolley.getInstance(this).getRequestQueue();

		String serverRequest = Constant.WEBSERVICE_LIST_LOCATION; // Server Link Store in
																	// value

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
				serverRequest, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						try {

							JSONObject service_response = response
									.getJSONObject(Constant.LIST_LOCATION_TAG_ACTION); // All
																						// data
																						// in
																						// store
																						// object
																						// field

							Ws_Status = service_response
									.getString(Constant.TAG_STATUS); // status
							Ws_Message = service_response
									.getString(Constant.TAG_MESSAGE); // message

							// Any status other than the fail value, compared without case, is
							// treated as success.
							if (!service_response.getString(Constant.TAG_STATUS)
									.equalsIgnoreCase(Constant.TAG_STATUS_FAIL)) {

								JSONArray locationsArray = service_response
										.getJSONArray(Constant.TAG_LOCATIONS);

								for (int i = 0; i < locationsArray.length(); i++) {

									JSONObject oLocation = locationsArray
											.getJSONObject(i);

									// getString throws if a field is missing; the catch then stops
									// parsing, and the items read so far stay in locationList
									// without reaching the database.
									LocationBean data = new LocationBean(
											oLocation.getString(Constant.TAG_ID),
											oLocation.getString(Constant.TAG_COUNTRY_ID),
											oLocation.getString(Constant.TAG_NAME),
											oLocation.getString(Constant.TAG_CREATED),
											oLocation.getString(Constant.TAG_MODIFIED));

									locationList.add(data);

								}

								// Walks all of locationList, not only the items parsed from this
								// response, and creates a new DataBaseAdapter for each item.
								for (int i = 0; i < locationList.size(); i++) {

									DataBaseAdapter db = new DataBaseAdapter(
											getApplicationContext());
									db.addLocation(locationList.get(i));

									LocationNameList.add(locationList.get(i)
											.getName());
								}

							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						error.printStackTrace();

					}
				});

		// Timeout comes from Constant.TIME_STEMP, with Volley's default retry count and backoff
		// multiplier.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.TIME_STEMP,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		queue.add(jsObjRequest);
	}

	// this method will load all categories from service
	public void loadCategory() {

		RequestQueue queue = MyVolley.getInstance(this).getRequestQueue();

		String serverRequest = Constant.WEBSERVICE_LIST_CATEGORIES; // Server Link Store
																	// in value

		Log.i("", "Category Request=" + serverRequest);

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
				serverRequest, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						try {

							JSONObject service_response = response
									.getJSONObject(Constant.LIST_CATEGORIES_TAG_ACTION); // All
																						// data
																						// in
																						// store
																						// object
																						// field

							Ws_Status = service_response
									.getString(Constant.TAG_STATUS); // status
							// Ws_Status and Ws_Message are shared fields, so whichever response
							// arrives last leaves its values there.
							Ws_Message = service_response
									.getString(Constant.TAG_MESSAGE); // message

							if (!service_response.getString(Constant.TAG_STATUS)
									.equalsIgnoreCase(Constant.TAG_STATUS_FAIL)) {

								JSONArray categoriesArray = service_response
										.getJSONArray(Constant.TAG_CATEGORIES);

								for (int i = 0; i < categoriesArray.length(); i++) {

									JSONObject oCategory = categoriesArray
											.getJSONObject(i);

									// Each category also needs an "image" field. For example, if
									// the third entry lacks it, the first two stay in
									// categoryList, but none reach the database or
									// categoryNameList, because the exception skips the second
									// loop.
									CategoryBean data = new CategoryBean(
											oCategory.getString(Constant.TAG_ID),
											oCategory.getString(Constant.TAG_NAME),
											oCategory.getString(Constant.TAG_IS_ACTIVE),
											oCategory.getString(Constant.TAG_CREATED),
											oCategory.getString(Constant.TAG_MODIFIED),
											oCategory.getString("image"));

									categoryList.add(data);

								}

								// Each listed category is written to the database and its name
								// added to categoryNameList, one new adapter per item.
								for (int i = 0; i < categoryList.size(); i++) {
									DataBaseAdapter db = new DataBaseAdapter(
											getApplicationContext());
									db.addCategory(categoryList.get(i));
									categoryNameList.add(categoryList.get(i)
											.getName());
								}

							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						error.printStackTrace();

					}
				});

		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.TIME_STEMP,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		queue.add(jsObjRequest);
	}

	public void showLoader() {
		ivLoader.setVisibility(View.VISIBLE);
		// The rotate animation runs until hideLoader clears it.
		ivLoader.startAnimation(animRotate);

	}

	public void hideLoader() {

		// Clearing the animation before hiding stops the rotation for good rather than only hiding
		// the view.
		ivLoader.clearAnimation();
		ivLoader.setVisibility(View.INVISIBLE);
	}

	/**
	 * Fetches the image base URLs and stores them in shared preferences, then opens login.
	 */
	public void initialiseTrades() {

		RequestQueue queue = MyVolley.getInstance(this).getRequestQueue();

		String serverRequest = Constant.WEBSERVICE_INITIALISE; // Server Link Store in
																// value

		Log.e("", "initialise URL : " + serverRequest);

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
				serverRequest, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						try {

							Log.e("", "initialise Response : "
									+ response.toString());

							JSONObject service_response = response
									.getJSONObject(Constant.TAG_INITIALISE); // All data
																			// in store
																			// object
																			// field

							Ws_Status = service_response
									.getString(Constant.TAG_STATUS); // status
							Ws_Message = service_response
									.getString(Constant.TAG_MESSAGE); // message

							// On the fail status a popup shows the server's status and message,
							// and this callback opens no activity itself.
							if (service_response.getString(Constant.TAG_STATUS)
									.equalsIgnoreCase(Constant.TAG_STATUS_FAIL)) {

								displayPopUp(Ws_Status, Ws_Message, false);

							} else {

								// All eight URL keys must be present: one missing key throws
								// before commit, so nothing is saved and login does not open. The
								// 540 item image URL is stored under the 560 preference key.
								JSONObject jsonImageData = service_response
										.getJSONObject(Constant.TAG_DATA);

								// Shared PReference used there
								SharedPreferences prefs = getSharedPreferences(
										Constant.PREF_NAME, MODE_PRIVATE);
								SharedPreferences.Editor editor = prefs.edit();

								editor.putString(Constant.PREF_IMG_URL,
										jsonImageData
												.getString(Constant.TAG_ITEM_IMG_URL));

								editor.putString(
										Constant.PREF_IMG_URL_96,
										jsonImageData
												.getString(Constant.TAG_ITEM_IMG_URL_96));

								editor.putString(
										Constant.PREF_IMG_URL_140,
										jsonImageData
												.getString(Constant.TAG_ITEM_IMG_URL_140));
								editor.putString(
										Constant.PREF_IMG_URL_560,
										jsonImageData
												.getString(Constant.TAG_ITEM_IMG_URL_540));

								editor.putString(
										Constant.PREF_PROFILE_IMAGE_240,
										jsonImageData
												.getString(Constant.TAG_PROF_IMG_240));

								editor.putString(
										Constant.PREF_PROFILE_IMAGE_300,
										jsonImageData
												.getString(Constant.TAG_PROF_IMG_300));

								editor.putString(Constant.PREF_CATEGORY_URL,
										jsonImageData.getString(Constant.TAG_CATEGORYIMGURL));

								editor.putString(Constant.PREF_MSG_IMG_URL,
										jsonImageData.getString(Constant.TAG_MSG_IMG_URL));

								// commit writes synchronously, so the URLs are saved before
								// LoginActivity starts.
								editor.commit();

								// When a userId is saved, login opens all the same: it signs the
								// saved user in again.
								if (!getSharedPreferences(Constant.PREF_NAME,
										MODE_PRIVATE).contains("userId")) {

									startActivity(new Intent(
											SplashActivity.this,
											LoginActivity.class));
									finish();

								} else {

									startActivity(new Intent(
											SplashActivity.this,
											LoginActivity.class));
									finish();
								}

							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						// As when offline, login opens.
						error.printStackTrace();
						// Unlike the success path, this one also stops the loader before leaving.
						hideLoader();
						startActivity(new Intent(SplashActivity.this,
								LoginActivity.class));
						finish();

					}
				});

		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.TIME_STEMP,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		// The queue sends the request in the background, and Volley runs both listeners on the
		// main thread.
		queue.add(jsObjRequest);
	}

}
