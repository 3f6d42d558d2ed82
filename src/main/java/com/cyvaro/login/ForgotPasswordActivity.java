/*
 * A screen that takes an email address, checks it, and posts it as JSON to a forgot-password web
 * service through the shared Volley request queue. The submit handler validates the input and
 * connectivity before handing the address to the request method, which shows a loader that every
 * response and error path hides again. A success reply clears the field and shows a popup whose
 * click goes to the login screen. The back key and the login button both open that screen and
 * finish this one.
 */
package com.cyvaro.login;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.cyvaro.base.BaseActivity;
import com.cyvaro.base.Constant;

import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseActivity{

    EditText etEmail;
    /**
     * Holds the text read at the latest submit and is overwritten on every press.
     */
    String email;

    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpassword);
        // The header view field is not declared in this class.
        tvHeaderText = (TextView) findViewById(R.id.tvHeaderText);
        tvHeaderText.setVisibility(View.VISIBLE);
        tvHeaderText.setText(R.string.header_forgot);

        etEmail=(EditText)findViewById(R.id.etEmail);
        etEmail.setTypeface(myFont);
    }

    /**
     * Checks run in order (not empty, then email format, then network), and only input that passes
     * all three reaches the request. For example, an empty field shows the enter-email alert,
     * while "abc" shows the invalid-email alert.
     */
    public void btnSubmit(View v){
        email=etEmail.getText().toString();
        if(isValidInput(email)){
            if(isValidEmail(email)){
                if(isOnline()) {
                    hideKeyboard();
                    callFotgotPassword(email);
                }else{
                    WebNetworkAlert();
                }
            }else{
                displayPopUp(getString(R.string.alert_invalidEmail), false);
                etEmail.requestFocus();
                // Puts the cursor at the end of the existing text so the user can correct it in
                // place.
                etEmail.setSelection(etEmail.getText().length());
            }
        }else{
            displayPopUp(getString(R.string.alert_enterEmail), false);
        }
    }

    public void callFotgotPassword(String email) {
        // The loader stays up until one of the listeners below hides it.
        showLoader(getApplicationContext(), getString(R.string.alert_loading));
        JSONObject loginObject = null;
        RequestQueue queue = MyVolley.getInstance(this).getRequestQueue();
        String serverRequest = Constant.WEBSERVICE_FORGET_PASSWORD;

        try {
            loginObject = new JSONObject();
            // The request body is a one-key object carrying the address.
            loginObject.put(Constant.TAG_EMAIL, email);
            Log.d("","ForgtPass Request---"+loginObject.toString());
        } catch (Exception e2) {
            hideLoader(getApplicationContext());
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, serverRequest, loginObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.i("","Forgtpass Response : "+ response.toString());

                            // Status and message are read from an object nested under an action
                            // key. A missing key throws into the catch below, which hides the
                            // loader without showing a popup.
                            JSONObject serverResponse = response.getJSONObject(Constant.FRGT_PASSWORD_TAG_ACTION);

                            Ws_Status = serverResponse.getString(Constant.TAG_STATUS);
                            Ws_Message = serverResponse.getString(Constant.TAG_MESSAGE);

                            // The status is compared to the fail constant ignoring case. Any other
                            // value takes the success branch.
                            if (serverResponse.getString(Constant.TAG_STATUS).equalsIgnoreCase(Constant.TAG_STATUS_FAIL)) {
                                hideLoader(getApplicationContext());
                                displayPopUp(Ws_Status, Ws_Message, false);
                                etEmail.setSelection(etEmail.getText().toString().length());
                            }else {
                                hideLoader(getApplicationContext());
                                // The field is cleared before the popup appears. Leaving this
                                // screen happens only when the popup is clicked.
                                etEmail.setText("");
                                displayPopUp(Ws_Status, Ws_Message, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(ForgotPasswordActivity.this, LoginActivity.class));
                                        finish();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            hideLoader(getApplicationContext());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts and network failures only hide the loader, so the user sees no message.
                error.printStackTrace();
                hideLoader(getApplicationContext());
            }
        });

        // The first attempt times out after 5000 ms. Volley's default retry count and backoff
        // multiplier then lengthen the timeout on each retry.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsObjRequest);

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press opens login; auto-repeated key events are ignored. The event
        // still goes on to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            startActivity(new Intent(ForgotPasswordActivity.this, LoginActivity.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Same navigation as the back key: open the login screen and finish this one.
     */
    public void btnLogin(View v){
        startActivity(new Intent(ForgotPasswordActivity.this, LoginActivity.class));
        finish();
    }
}
