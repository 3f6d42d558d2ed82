/*
 * Displays one trade between two users and lets the current user accept it, reject it, or go on to
 * leave a review. The trade id comes from the launching Intent. On every onResume it is posted,
 * with the login user id, to the view-trade service. That response fills the profile header, the
 * two rows of item thumbnails, the bean and the other-party fields. Accept and reject each post
 * the same trade id to their own service. On success they queue a notification addressed to the
 * user id kept in the bean, then show a popup whose click leaves through checkForExit. All four
 * requests share the Volley queue and retry policy, so the review and notification paths depend on
 * a view-trade response having been parsed first.
 */
package com.cyvaro.trade;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyvaro.base.MyVolley;
import com.cyvaro.R;
import com.cyvaro.RegisterDeviceOnServer;
import com.cyvaro.base.BaseActivity;
import com.cyvaro.base.Constant;
import com.cyvaro.bean.BuyerSellerItemPicBean;
import com.cyvaro.bean.ViewTradeBean;
import com.cyvaro.dashboard.DashboardActivity;
import com.cyvaro.dashboard.ItemDetailActivity;
import com.cyvaro.review.SubmitReviewActivity;
import com.cyvaro.utils.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds view references bound in onCreate plus state filled by the view-trade response. tradeID,
 * currentLoginUserId, Ws_Status, Ws_Message, filterTitle and the header widgets are not declared
 * here, so they come from the superclass.
 */
@SuppressLint("ResourceAsColor")
public class ViewTradeActivity extends BaseActivity {
	LinearLayout llBuyerItem, llSellerItem;
	TextView tvBuyerItem, tvSellerItem, tvTradeCounter, tvReviewCounter,
			tvUsername, tvUserLocation, tvSellerName, tvBuyerName;
	ImageView ivUserIcon;
	RatingBar rbReviewRating;
	Button btnAccept, btnReject, btnGiveReview;
	/**
	 * Snapshot of the last fully parsed trade. postNotification reads its user id as the
	 * recipient, so callViewTradeWS must have filled it before accept or reject can address the
	 * right user.
	 */
	ViewTradeBean bean = new ViewTradeBean();
	/**
	 * isBtnDisplay may be preset by the launching Intent and is set true when the trade status is
	 * "1", but nothing here resets it to false. isReviewShows mirrors the last reviewflag, and
	 * isFromNotification decides whether leaving opens the dashboard.
	 */
	boolean isBtnDisplay = false, isReviewShows = false, isFromNotification = false;
	EditText etSearch;
	/**
	 * Other-party details set on each successful view-trade response and forwarded as extras by
	 * btnGiveReview; they stay null until that first response arrives.
	 */
	String otherUserName, otherUserProfilePic, otherUserContact,
			otherUserEmail, otherUserReview, ItemUserid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_trade);

		// Each extra is read only when present, so a missing extra keeps the inherited tradeID
		// value and the false defaults of the flags.
		if (getIntent().hasExtra("tradeid"))
			tradeID = getIntent().getExtras().getString("tradeid");
		if (getIntent().hasExtra("isFromNotification"))
			isFromNotification = getIntent().getBooleanExtra(
					"isFromNotification", false);
		if (getIntent().hasExtra("isBtnDisplay"))
			isBtnDisplay = getIntent().getExtras().getBoolean("isBtnDisplay");

		etSearch = (EditText) findViewById(R.id.etSearch);
		ibHeaderSearch = (ImageButton) findViewById(R.id.ibHeaderSearch);
		ibHeaderSearch.setVisibility(View.VISIBLE);
		// Toggles between the title and the search box. tvHeaderText is only assigned further
		// down, which works because no click can arrive before onCreate returns.
		ibHeaderSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (etSearch.getVisibility() == View.VISIBLE) {
					etSearch.setVisibility(View.INVISIBLE);
					tvHeaderText.setVisibility(View.VISIBLE);
				} else {
					etSearch.setVisibility(View.VISIBLE);
					tvHeaderText.setVisibility(View.INVISIBLE);
				}
			}
		});
		etSearch.setVisibility(View.INVISIBLE);
		// The keyboard's search action stores the trimmed query in filterTitle and starts the
		// dashboard with FLAG_ACTIVITY_CLEAR_TOP, which closes the activities above an existing
		// dashboard in the task instead of stacking a new one on top.
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					filterTitle = etSearch.getText().toString().trim();
					startActivity(new Intent(ViewTradeActivity.this,
							DashboardActivity.class)
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
				// Returns true for every action id, so the editor's default handling is consumed
				// even for non-search actions.
				return true;
			}

		});
		tvHeaderText = (TextView) findViewById(R.id.tvHeaderText);
		tvHeaderText.setVisibility(View.VISIBLE);
		tvHeaderText.setText(R.string.header_view_trade);
		ibHeaderBack = (ImageButton) findViewById(R.id.ibHeaderBack);
		ibHeaderBack.setVisibility(View.VISIBLE);
		ibHeaderBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		llBuyerItem = (LinearLayout) findViewById(R.id.llBuyerItem);
		llSellerItem = (LinearLayout) findViewById(R.id.llSellerItem);
		tvBuyerItem = (TextView) findViewById(R.id.tvBuyerItem);
		tvSellerItem = (TextView) findViewById(R.id.tvSellerItem);
		tvTradeCounter = (TextView) findViewById(R.id.tvTradeCounter);
		tvReviewCounter = (TextView) findViewById(R.id.tvReviewCounter);
		tvUsername = (TextView) findViewById(R.id.tvUsername);
		tvUserLocation = (TextView) findViewById(R.id.tvUserLocation);
		tvSellerName = (TextView) findViewById(R.id.tvSellerName);
		tvBuyerName = (TextView) findViewById(R.id.tvBuyerName);
		ivUserIcon = (ImageView) findViewById(R.id.ivUserIcon);

		rbReviewRating = (RatingBar) findViewById(R.id.rbReviewRating);

		btnAccept = (Button) findViewById(R.id.btnAccept);
		btnReject = (Button) findViewById(R.id.btnReject);
		btnGiveReview = (Button) findViewById(R.id.btnGiveReview);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, not auto-repeats, calls checkForExit; super.onKeyDown still
		// runs afterwards for the same event.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			checkForExit();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * When opened from a notification the dashboard is started before finishing; otherwise the
	 * activity just finishes and the back stack decides what shows next.
	 */
	public void checkForExit() {
		if (isFromNotification) {
			startActivity(new Intent(this, DashboardActivity.class));
			finish();
		} else
			finish();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Refetches on every resume, not only on creation, so returning from the review or
		// item-detail screen reloads the trade and can change which buttons show.
		callViewTradeWS();
	}

	/**
	 * Forwards the other-party fields set by callViewTradeWS; a tap before a successful response
	 * passes null extras.
	 */
	public void btnGiveReview(View v) {
		startActivity(new Intent(ViewTradeActivity.this,
				SubmitReviewActivity.class)
				.putExtra("ItemUserid", ItemUserid)
				.putExtra("otherUserName", otherUserName)
				.putExtra("otherUserProfilePic",
						otherUserProfilePic)
				.putExtra("otherUserContact", otherUserContact)
				.putExtra("otherUserEmail", otherUserEmail)
				.putExtra("otherUserReview", otherUserReview));
	}

	/**
	 * The View argument is unused; both actions depend only on tradeID.
	 */
	public void btnAccept(View v) {
		callAcceptOfferWS();
	}

	public void btnReject(View v) {
		callRejectOfferWS();
	}

	/* ******post notification of buyer on server************** */

	@SuppressWarnings("deprecation")
	public void postNotification(final String message, final String tradeId) {
		// The body carries the given trade id, the login user as sender, the bean's user id as
		// recipient, the registered device id and this platform's OS string.
		JSONObject postNotificationReqObject = null;
		RequestQueue queue = MyVolley.getInstance(this).getRequestQueue();

		String serverRequest = Constant.WEBSERVICE_POST_NOTIFICATION;
		Log.d("", "Post notification server url:-" + serverRequest);

		try {
			postNotificationReqObject = new JSONObject();
			postNotificationReqObject.put(Constant.TAG_ADD_TO_PURCHASE_LIST_ID,
					tradeId);
			postNotificationReqObject.put(Constant.TAG_FROM_USER_ID,
					currentLoginUserId);
			postNotificationReqObject.put(Constant.TAG_TO_USER_ID,
					bean.getUserId());
			postNotificationReqObject.put(Constant.TAG_DEVICE_ID,
					RegisterDeviceOnServer.DEVICE_ID);
			postNotificationReqObject.put(Constant.TAG_MESSAGE, message);
			postNotificationReqObject.put(Constant.TAG_DEVICE_OS, getResources()
					.getString(R.string.device_os));

			Log.d("", "Post Notification Request---"
					+ postNotificationReqObject.toString());
		} catch (Exception e1) {
			Toast.makeText(this, "Exception in Json Request", Toast.LENGTH_LONG)
					.show();
		}

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Method.POST,
				serverRequest, postNotificationReqObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// This callback runs after the caller's displayPopUp, which already
						// received the accept or reject values as arguments, so overwriting
						// Ws_Status and Ws_Message here does not change that popup. A fail status
						// is only logged.
						try {
							Log.e("", "post Notification Response : "
									+ response.toString());
							JSONObject serverResponse = response
									.getJSONObject(Constant.POST_NOTIFICATION_TAG_ACTION);
							Ws_Status = serverResponse
									.getString(Constant.TAG_STATUS);
							Ws_Message = serverResponse
									.getString(Constant.TAG_MESSAGE);
							if (serverResponse.getString(Constant.TAG_STATUS)
									.equalsIgnoreCase(Constant.TAG_STATUS_FAIL)) {
								Log.i("Notification in BarterCash",
										"Notification does not post");

							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(
									ViewTradeActivity.this,
									"Error occurs while listing trades",
									Toast.LENGTH_LONG).show();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError e) {
						e.printStackTrace();

					}
				});
		// Constant.TIME_STEMP is the initial timeout in milliseconds; the retry count and backoff
		// multiplier are Volley's defaults.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.TIME_STEMP,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(jsObjRequest);
	}

	/* ******Accept Offer (Confirm Offer) WS call on server************** */
	public void callAcceptOfferWS() {

		// The loader stays up until a callback path hides it: fail, success, a parse exception or
		// a transport error.
		showLoader(this, getString(R.string.alert_loading));
		JSONObject confirmOfferReqObject = null;
		RequestQueue queue = MyVolley.getInstance(this).getRequestQueue();

		String serverRequest = Constant.WEBSERVICE_CONFIRM_OFFER;
		Log.d("", "Confirm Offer Server Request" + serverRequest);

		try {
			confirmOfferReqObject = new JSONObject();
			// Only the trade id is sent; the server's status alone decides success.
			confirmOfferReqObject.put(Constant.TAG_ID, tradeID);
			Log.d("", "Confirm Offer Request---"
					+ confirmOfferReqObject.toString());
		} catch (Exception e1) {
			Toast.makeText(this, "Exception in Json Request", Toast.LENGTH_LONG)
					.show();
		}

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Method.POST,
				serverRequest, confirmOfferReqObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.e("", "Confirm Offer Response : "
									+ response.toString());
							JSONObject serverResponse = response
									.getJSONObject(Constant.CONFIRM_OFFER_TAG_ACTION);
							Ws_Status = serverResponse
									.getString(Constant.TAG_STATUS);
							Ws_Message = serverResponse
									.getString(Constant.TAG_MESSAGE);
							// On fail the popup gets a false flag and no listener, so the screen
							// stays open. On success the notification is queued first, then the
							// popup's click calls checkForExit.
							if (serverResponse.getString(Constant.TAG_STATUS)
									.equalsIgnoreCase(Constant.TAG_STATUS_FAIL)) {
								hideLoader(ViewTradeActivity.this);
								displayPopUp(Ws_Status, Ws_Message, false);
							} else {

								postNotification(
										getString(R.string.noti_title_accept),
										tradeID);
								hideLoader(ViewTradeActivity.this);
								displayPopUp(Ws_Status, Ws_Message,
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												checkForExit();
											}
										});
							}
						} catch (Exception e) {
							e.printStackTrace();
							hideLoader(ViewTradeActivity.this);
							Toast.makeText(
									ViewTradeActivity.this,
									"Error occurs while listing trades",
									Toast.LENGTH_LONG).show();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError e) {
						// Transport errors and timeouts that outlast the retries end here; the
						// loader is hidden before WebNetworkAlert runs.
						e.printStackTrace();
						hideLoader(ViewTradeActivity.this);
						WebNetworkAlert();
					}
				});
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.TIME_STEMP,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(jsObjRequest);

	}

	/* ******Reject Offer WS call on server************** */
	public void callRejectOfferWS() {

		showLoader(this, getString(R.string.alert_loading));
		JSONObject rejectOfferReqObject = null;
		RequestQueue queue = MyVolley.getInstance(this).getRequestQueue();

		String serverRequest = Constant.WEBSERVICE_REJECT_OFFER;
		Log.d("", "Reject Offer Server Request" + serverRequest);

		try {
			rejectOfferReqObject = new JSONObject();
			// Same body shape as accept: only the trade id, posted to the reject service.
			rejectOfferReqObject.put(Constant.TAG_ID, tradeID);
			Log.d("", "Reject Offer Request---"
					+ rejectOfferReqObject.toString());
		} catch (Exception e1) {
			Toast.makeText(this, "Exception in Json Request", Toast.LENGTH_LONG)
					.show();
		}

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Method.POST,
				serverRequest, rejectOfferReqObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.e("", "Reject Offer Response : "
									+ response.toString());
							JSONObject serverResponse = response
									.getJSONObject(Constant.REJECT_OFFER_CODE_TAG_ACTION);
							Ws_Status = serverResponse
									.getString(Constant.TAG_STATUS);
							Ws_Message = serverResponse
									.getString(Constant.TAG_MESSAGE);
							// Same branching as accept, except the loader is hidden before the
							// reject notification is queued. Both run in the same callback, so
							// that order has no visible effect.
							if (serverResponse.getString(Constant.TAG_STATUS)
									.equalsIgnoreCase(Constant.TAG_STATUS_FAIL)) {
								hideLoader(ViewTradeActivity.this);
								displayPopUp(Ws_Status, Ws_Message, false);
							} else {
								hideLoader(ViewTradeActivity.this);
								postNotification(
										getString(R.string.noti_title_reject),
										tradeID);
								displayPopUp(Ws_Status, Ws_Message,
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												checkForExit();
											}
										});
							}
						} catch (Exception e) {
							e.printStackTrace();
							hideLoader(ViewTradeActivity.this);
							Toast.makeText(
									ViewTradeActivity.this,
									"Error occurs while listing trades",
									Toast.LENGTH_LONG).show();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError e) {
						e.printStackTrace();
						hideLoader(ViewTradeActivity.this);
						WebNetworkAlert();
					}
				});
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.TIME_STEMP,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(jsObjRequest);

	}

	/* ******View Trade WS call on server************** */
	public void callViewTradeWS() {

		// Uses its own loading text and sends the trade id together with the login user id.
		showLoader(this, getString(R.string.alert_trade));
		JSONObject viewTradeReqObject = null;
		RequestQueue queue = MyVolley.getInstance(this).getRequestQueue();

		String serverRequest = Constant.WEBSERVICE_VIEW_TRADE;
		Log.d("", "View Trade Server Request" + serverRequest);

		try {
			viewTradeReqObject = new JSONObject();
			viewTradeReqObject.put(Constant.TAG_ID, tradeID);
			viewTradeReqObject.put("login_user_id", currentLoginUserId);
			Log.d("", "View Trade Request---" + viewTradeReqObject.toString());
		} catch (Exception e1) {
			Toast.makeText(this, "Exception in Json Request", Toast.LENGTH_LONG)
					.show();
		}

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Method.POST,
				serverRequest, viewTradeReqObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.e("", "View Trade Response : "
									+ response.toString());
							JSONObject serverResponse = response
									.getJSONObject(Constant.VIEW_TRADE_TAG_ACTION);
							Ws_Status = serverResponse
									.getString(Constant.TAG_STATUS);
							Ws_Message = serverResponse
									.getString(Constant.TAG_MESSAGE);
							// A fail status shows the server message in a popup and leaves the
							// previous views and bean as they were.
							if (serverResponse.getString(Constant.TAG_STATUS)
									.equalsIgnoreCase(Constant.TAG_STATUS_FAIL)) {
								hideLoader(ViewTradeActivity.this);
								displayPopUp(Ws_Status, Ws_Message, false);
							} else {
								// The loader is hidden before parsing. A parse error below reaches
								// the catch block, which hides it again and shows a toast, while
								// views set so far keep their new values.
								hideLoader(ViewTradeActivity.this);

								List<BuyerSellerItemPicBean> listBuyerItemPic = new ArrayList<BuyerSellerItemPicBean>();
								List<BuyerSellerItemPicBean> listSellerItemPic = new ArrayList<BuyerSellerItemPicBean>();
								JSONObject resDetailsObj = serverResponse
										.getJSONObject(Constant.TAG_TRADE_DETAILS);
								JSONObject resObj = resDetailsObj
										.getJSONObject(Constant.TAG_ADD_TO_PURCHASE_LIST);
								String userId = resObj
										.getString(Constant.TAG_USER_ID);
								String status = resObj
										.getString(Constant.TAG_STATUS);

								// Status "1" turns isBtnDisplay on. Any other status leaves it
								// unchanged, so a true value from the Intent or an earlier refresh
								// persists.
								if (status.equalsIgnoreCase("1"))
									isBtnDisplay = true;

								// Example: with status "1", user id "7" and login user "9" both
								// buttons show; if the login user is "7" they stay hidden.
								if (userId.equals(currentLoginUserId)
										|| !isBtnDisplay) {
									btnAccept.setVisibility(View.GONE);
									btnReject.setVisibility(View.GONE);
								} else {
									btnAccept.setVisibility(View.VISIBLE);
									btnReject.setVisibility(View.VISIBLE);
								}
								// getJSONArray throws when the key is missing, which aborts the
								// rest of the parse; each picture entry keeps only its id and url.
								JSONArray buyerItemPicArray = resObj
										.getJSONArray(Constant.TAG_BUYER_ITEM_PIC_ARRAY);
								for (int i = 0; i < buyerItemPicArray.length(); i++) {
									JSONObject detail = buyerItemPicArray
											.getJSONObject(i);

									BuyerSellerItemPicBean picBean = new BuyerSellerItemPicBean();
									picBean.setId(detail
											.getString(Constant.TAG_ID));
									picBean.setPictureUrl(detail
											.getString(Constant.TAG_PICTURE_URL));
									listBuyerItemPic.add(picBean);
								}

								JSONArray sellerItemPicArray = resObj
										.getJSONArray(Constant.TAG_SELLER_ITEM_PIC_ARRAY);
								for (int i = 0; i < sellerItemPicArray.length(); i++) {
									JSONObject detail = sellerItemPicArray
											.getJSONObject(i);

									BuyerSellerItemPicBean picBean = new BuyerSellerItemPicBean();
									picBean.setId(detail
											.getString(Constant.TAG_ID));
									picBean.setPictureUrl(detail
											.getString(Constant.TAG_PICTURE_URL));
									listSellerItemPic.add(picBean);
								}
								String proPic = resObj
										.getString(Constant.TAG_PROFILEPICTURE);
								String fname = resObj
										.getString(Constant.TAG_FIRST_NAME)
										.toString().trim();
								String lname = resObj
										.getString(Constant.TAG_LAST_NAME)
										.toString().trim();
								String sellerFname = resObj
										.getString(Constant.TAG_SELLER_FIRST_NAME)
										.toString().trim();
								String sellerLname = resObj
										.getString(Constant.TAG_SELLER_LAST_NAME)
										.toString().trim();

								String seller_id = resObj.getString("seller_id");
								String user_id = resObj.getString("user_id");

								// ItemUserid names the other party. With seller_id "4", user_id
								// "9" and login user "4" it becomes "9"; for any other login user
								// it becomes "4".
								if (seller_id
										.equalsIgnoreCase(currentLoginUserId)) {
									ItemUserid = user_id;
								} else {
									ItemUserid = seller_id;
								}
								// Built from the first and last name fields, the same names shown
								// in tvUsername.
								otherUserName = fname + " " + lname;
								otherUserEmail = resObj
										.getString(Constant.TAG_EMAIL);
								otherUserContact = resObj
										.getString(Constant.TAG_CONTACT_NO);
								otherUserProfilePic = resObj
										.getString(Constant.TAG_PROFILEPICTURE);

								String reviewFlag = resObj.getString("reviewflag");
								// Only the value "1" shows the review button; anything else hides
								// it.
								isReviewShows = reviewFlag.equalsIgnoreCase("1");
								if (isReviewShows == true){
									btnGiveReview.setVisibility(View.VISIBLE);
								}else{
									btnGiveReview.setVisibility(View.GONE);
								}
								
								// org.json's getInt also accepts numeric strings; the review count
								// is kept as text for the review screen.
								int reviewcounter = resObj
										.getInt(Constant.TAG_REVIEW_COUNTER);
								otherUserReview = String.valueOf(reviewcounter);
								int tradecounter = resObj
										.getInt(Constant.TAG_TRADE_COUNTER);
								String location = resObj
										.getString(Constant.TAG_STATEID);
								tvUserLocation.setText(location);
								tvUsername.setText(fname + " " + lname);
								tvTradeCounter.setText(tradecounter + " Trades");
								tvReviewCounter
										.setText(reviewcounter + " Reviews");

								// The score arrives as a string and is parsed with
								// Integer.valueOf, so a non-integer such as "3.5" throws
								// NumberFormatException and ends in the catch toast. The value
								// goes straight to setProgress, whose scale depends on the bar's
								// max and step size.
								int reviewscore = Integer.valueOf(resObj
										.getString(Constant.TAG_REVIEW_SCORE));
								rbReviewRating.setProgress(reviewscore);
								setUserImage(ViewTradeActivity.this,
										ivUserIcon, proPic);

								// Each row is rebuilt from scratch, so repeated refreshes from
								// onResume do not duplicate thumbnails.
								createRoundedItems(llBuyerItem, listBuyerItemPic,
										tvBuyerItem);
								createRoundedItems(llSellerItem,
										listSellerItemPic, tvSellerItem);

								String sellerId = resObj
										.getString(Constant.TAG_SELLER_ID);
								// If the login user is the trade's user id, the buyer row reads My
								// Items; if the login user is the seller id, the seller row does.
								// If neither matches, both labels keep their previous text.
								if (userId.equals(currentLoginUserId)) {
									tvBuyerName.setText("My Items");
									tvSellerName.setText(sellerFname + " "
											+ sellerLname + "'s Items");
								} else if (sellerId
										.equals(currentLoginUserId)) {
									tvSellerName.setText("My Items");
									tvBuyerName.setText(fname + " " + lname
											+ "'s Items");
								}

								// The bean is filled last, so it only reflects a response that
								// parsed completely. An earlier failure leaves the previous bean,
								// which postNotification then uses.
								bean.setId(resObj.getString(Constant.TAG_ID));
								bean.setUserId(userId);
								bean.setSellerId(sellerId);
								bean.setStatus(resObj
										.getString(Constant.TAG_STATUS));
								bean.setCreated(resObj
										.getString(Constant.TAG_CREATED));
								bean.setModified(resObj
										.getString(Constant.TAG_MODIFIED));
								bean.setFirstName(fname);
								bean.setLastName(lname);
								bean.setTitle(resObj
										.getString(Constant.TAG_TITLE));
								bean.setProfilePicture(proPic);
								bean.setStateId(location);
								bean.setReviewcounter(String.valueOf(reviewcounter));
								bean.setTradeCounter(String.valueOf(tradecounter));
								bean.setReviewScore(String.valueOf(reviewscore));
								bean.setCounterBuyerId(resObj
										.getString(Constant.TAG_COUNTER_BUYER_ID));
								bean.setBuyerItemPic(listBuyerItemPic);
								bean.setSellerItemPic(listSellerItemPic);
							}

						} catch (Exception e) {
							e.printStackTrace();
							hideLoader(ViewTradeActivity.this);

							Toast.makeText(
									ViewTradeActivity.this,
									"Error occurs while listing trades",
									Toast.LENGTH_LONG).show();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError e) {
						// Unlike accept and reject, a transport failure here only hides the
						// loader; no alert is shown and the screen keeps its previous contents.
						e.printStackTrace();
						hideLoader(ViewTradeActivity.this);
					}
				});
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.TIME_STEMP,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(jsObjRequest);

	}

	/*
	 * Creates Round Image view according to List of item details
	 */
	void createRoundedItems(LinearLayout layout,
			List<BuyerSellerItemPicBean> list, TextView tvNoitems) {

		// Refills the given layout with one rounded, clickable thumbnail per picture. Tapping one opens
		// ItemDetailActivity with that picture's id as itemid and FromViewTrade set to true. An
		// empty list only reveals the no-items text. A non-empty list never hides it, so its
		// visibility then comes from the layout.
		layout.removeAllViews();
		if (list.size() > 0)
			for (int i = 0; i < list.size(); i++) {
				// A final local is needed so each thumbnail's click listener captures its own
				// picture; it shadows the bean field.
				final BuyerSellerItemPicBean bean = list.get(i);

				RoundedImageView ivItem = new RoundedImageView(this);
				ivItem.setBorderWidth(1.0F);
				// getDimension returns pixels for the current density and the cast truncates, so
				// 72.5 becomes 72. Height and width come from two different dimension resources.
				int height = (int) getResources().getDimension(
						R.dimen.item_user_icon);
				int width = (int) getResources().getDimension(
						R.dimen.user_icon_size);
				LinearLayout.LayoutParams hwOfItem = new LinearLayout.LayoutParams(
						width, height);
				// Margins here and padding below are raw pixels, not density-independent units.
				hwOfItem.setMargins(2, 2, 2, 2);
				ivItem.setLayoutParams(hwOfItem);
				ivItem.setBorderWidth(2.0F);
				ivItem.setCornerRadius(10.0F);
				ivItem.setBorderColor(getResources().getColor(R.color.header_bg));
				ivItem.setPadding(5, 5, 5, 5);
				ivItem.setScaleType(ImageView.ScaleType.CENTER_CROP);

				// The image is loaded with the application context rather than the activity.
				setItemImage96(getApplicationContext(), ivItem,
						bean.getPictureUrl());

				ivItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.i("", "itemid===" + bean.getId());
						startActivity(new Intent(ViewTradeActivity.this,
								ItemDetailActivity.class).putExtra(
								"itemid", bean.getId()).putExtra(
								"FromViewTrade", true));
					}
				});

				layout.addView(ivItem);
			}

		else {
			tvNoitems.setVisibility(View.VISIBLE);
		}
	}
}
