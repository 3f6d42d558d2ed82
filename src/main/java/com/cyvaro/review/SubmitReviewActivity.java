/*
 * Shows the profile of another user, passed in through intent extras, and lets the logged-in user
 * rate that user and write a review. onCreate fills the header, the user's picture, name, review
 * score, email and contact number. The submit handler checks that a rating was chosen, then
 * giveReviewToUser posts the reviewer's id, tradeID, the target user's id, the rating and the
 * trimmed text. After that it reports the server's status and message in a popup. The cancel
 * handler returns to the dashboard.
 */
package com.cyvaro.review;

import android.content.Intent;
import android.os.Bundle;
import android.graphics.Paint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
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
import com.cyvaro.dashboard.DashboardActivity;

import org.json.JSONObject;

public class SubmitReviewActivity extends BaseActivity {

	TextView tvUsername, tvReviewScore, tvEmail, tvContact;
	ImageView ivUserIcon;
	RatingBar rbRating;
	EditText etReview;

	/**
	 * Details of the user being reviewed; all of them stay null unless the intent carries an
	 * "ItemUserid" extra.
	 */
	String ItemUserid, otherUserName, otherUserProfilePic, otherUserContact,
			otherUserEmail, otherUserReview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submitreview);

		tvHeaderText = (TextView) findViewById(R.id.tvHeaderText);
		tvHeaderText.setVisibility(View.VISIBLE);
		tvHeaderText.setText(R.string.header_submitReview);

		ibHeaderBack = (ImageButton) findViewById(R.id.ibHeaderBack);
		ibHeaderBack.setVisibility(View.VISIBLE);
		ibHeaderBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		ivUserIcon = (ImageView) findViewById(R.id.ivUserIcon);
		tvUsername = (TextView) findViewById(R.id.tvUsername);
		tvReviewScore = (TextView) findViewById(R.id.tvReviewScore);
		tvEmail = (TextView) findViewById(R.id.tvEmail);
		tvContact = (TextView) findViewById(R.id.tvContactNo);
		etReview = (EditText) findViewById(R.id.etReview);
		rbRating = (RatingBar) findViewById(R.id.rbRating);

		// Only the presence of "ItemUserid" is checked, and the other extras are read as they
		// come, so any of them may still be null.
		if (getIntent().hasExtra("ItemUserid")) {
			ItemUserid = getIntent().getStringExtra("ItemUserid");
			otherUserName = getIntent().getStringExtra("otherUserName");
			otherUserProfilePic = getIntent().getStringExtra(
					"otherUserProfilePic");
			otherUserContact = getIntent().getStringExtra("otherUserContact");
			otherUserEmail = getIntent().getStringExtra("otherUserEmail");
			otherUserReview = getIntent().getStringExtra("otherUserReview");
		}

		// Let the user set a rating
		rbRating.setIsIndicator(false);

		tvUsername.setText(otherUserName);

		setUserImage(getApplicationContext(), ivUserIcon, otherUserProfilePic);

		// The underline flag is ORed into the current paint flags, so flags already set on the
		// view are kept.
		tvReviewScore.setPaintFlags(tvReviewScore.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		// The review score extra fills the placeholder of the txt_review_score string resource.
		tvReviewScore.setText(String.format(
				getString(R.string.txt_review_score), otherUserReview));
		tvEmail.setText(otherUserEmail);
		// A null or empty contact number is shown as "N/A".
		if (otherUserContact == null || otherUserContact.equals("")) {
			tvContact.setText("N/A");
		} else
			tvContact.setText(otherUserContact);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			event.getRepeatCount();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens the dashboard and finishes this screen instead of just closing it.
	 */
	public void btnCancel(View v) {
		startActivity(new Intent(this, DashboardActivity.class));
		finish();
	}

	public void btnSubmit(View v) {
		etReview.getText().toString().trim();
		// The rating bar returns 0 until the user picks a star, so a review is only sent with a
		// positive rating; otherwise a popup asks for one.
		if (rbRating.getRating() > 0) {
			giveReviewToUser();
		} else {
			displayPopUp("Please give rating to User", false);
		}
	}

	public void giveReviewToUser() {
		// The loader is shown before the request is built; each response path and the error
		// listener hide it.
		showLoader(SubmitReviewActivity.this, "Submitting Reviews");

		JSONObject giveReviewReqObject = null;
		RequestQueue queue = MyVolley.getInstance(this).getRequestQueue();
		String serverRequest = Constant.WEBSERVICE_GIVE_REVIEW;
		Log.d("", "Give Review To User Request" + serverRequest);
		try {
			giveReviewReqObject = new JSONObject();
			giveReviewReqObject.put(Constant.TAG_FROM_USER_ID, currentLoginUserId);
			giveReviewReqObject.put(Constant.TAG_ADD_TO_PURCHASE_LIST_ID,
					tradeID);
			giveReviewReqObject.put(Constant.TAG_TO_USER_ID, ItemUserid);
			// The float rating is sent as a JSON number, so half stars such as 3.5 reach the
			// server as 3.5.
			giveReviewReqObject.put(Constant.TAG_RATING, rbRating.getRating());
			giveReviewReqObject.put(Constant.TAG_REVIEW, etReview.getText()
					.toString().trim());

			Log.d("", "Give Review Request---" + giveReviewReqObject.toString());
		} catch (Exception e) {
			Toast.makeText(this, "Exception in Json Request",
					Toast.LENGTH_LONG).show();
		}
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(
				Request.Method.POST, serverRequest, giveReviewReqObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Process the JSON
						try {
							Log.e("", "Give Review To User Response : " + response.toString());
							JSONObject serverResponse = response
									.getJSONObject(Constant.GIVE_REVIEW_TAG_ACTION);
							Ws_Status = serverResponse
									.getString(Constant.TAG_STATUS);
							Ws_Message = serverResponse
									.getString(Constant.TAG_MESSAGE);
							// Both outcomes show the server's status and message; only the last
							// popup argument differs, false on a fail status and true otherwise.
							if (serverResponse.getString(Constant.TAG_STATUS)
									.equalsIgnoreCase(
											Constant.TAG_STATUS_FAIL)) {
								hideLoader(SubmitReviewActivity.this);
								displayPopUp(Ws_Status, Ws_Message,
										false);
							} else {
								hideLoader(SubmitReviewActivity.this);
								displayPopUp(Ws_Status, Ws_Message,
										true);
							}
						} catch (Exception e) {
							e.printStackTrace();
							hideLoader(SubmitReviewActivity.this);
							// Display exception
							Toast.makeText(SubmitReviewActivity.this,
									"Error occurs while listing trades",
									Toast.LENGTH_LONG).show();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						e.printStackTrace();
						hideLoader(SubmitReviewActivity.this);
					}
				});
		// Volley's first argument is the initial timeout in milliseconds, and the default retry
		// count and backoff multiplier are kept.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
				Constant.TIME_STEMP, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(jsObjRequest);
	}
}
