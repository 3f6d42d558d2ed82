/*
 * Sends one device registration as soon as an instance is built. It reads the device's ANDROID_ID
 * into DEVICE_ID, builds a JSON body with the token, that id and the OS string from resources, and
 * queues a POST on the shared MyVolley queue. The constructor returns before the server answers,
 * and both listeners only log.
 */
package com.cyvaro;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyvaro.base.MyVolley;
import com.cyvaro.base.Constant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this device's push token with the web service. The work is done in the constructor,
 * as its callers keep no reference; DEVICE_ID is the device's id, which other requests send.
 */
public class RegisterDeviceOnServer {

	public static String DEVICE_ID;

	public RegisterDeviceOnServer(Context context, String registrationId) {
		// Every new instance overwrites this, and it stays null until the first one runs.
		DEVICE_ID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		JSONObject jRequest = new JSONObject();
		try {
			// org.json drops the key when the value is null, so a null registrationId sends a body
			// with no token.
			jRequest.put(Constant.TAG_DEVICE_TOKEN, registrationId);
			jRequest.put(Constant.TAG_DEVICEID, DEVICE_ID);
			jRequest.put(Constant.TAG_DEVICE_OS, context.getString(R.string.device_os));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
				Constant.WEBSERVICE_REGISTER_DEVICE, jRequest, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// A missing action object, status or message throws JSONException,
							// which is only printed.
							JSONObject responseM = response.getJSONObject(Constant.REGISTER_DEVICE_TAG_ACTION);
							Log.i("RegisterDevice", responseM.getString(Constant.TAG_STATUS) + " : "
									+ responseM.getString(Constant.TAG_MESSAGE));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});
		// Each try times out after 5000 ms; with a backoff multiplier of 1, a retry waits 10000
		// ms.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		MyVolley.getInstance(context).getRequestQueue().add(jsObjRequest);
	}
}
