/*
 * Shows a user profile: a header block with name, location, about text, rating, trade and review
 * counts, contact number and follow button sits above a staggered grid of that user's items.
 * onCreate wires the header and picks the profile from the "itemUserId" extra, falling back to the
 * logged-in user, which also decides isEditingMode. Every onResume calls callViewProfile, which
 * posts to the profile service, fills the header and rebuilds listItem into a fresh ItemAdapter.
 * callwsFollow reads isFollowing as the last load set it, and flips it on success. Tapping the
 * picture or an item opens edit screens in editing mode and read-only screens otherwise.
 */
package com.cyvaro.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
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
import com.cyvaro.bean.ItemBean;
import com.cyvaro.dashboard.DashboardActivity;
import com.cyvaro.dashboard.ItemDetailActivity;
import com.cyvaro.notification.ListNotificationActivity;
import com.cyvaro.review.ListReviewActivity;
import com.cyvaro.uploaditem.EditItemActivity;
import com.etsy.android.grid.StaggeredGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ProfileActivity extends BaseActivity implements
		AbsListView.OnScrollListener {

	/**
	 * Filled from callViewProfile's response and forwarded as extras to EditProfileActivity when
	 * the picture is tapped; they stay null until the first load succeeds.
	 */
	String UserId, aboutUser, proPic, fname, lname, latitude, longitude,
			userAddress;
	TextView tvUsername, tvAboutUser, tvItems, tvUserLocation,
			tvTradeCounter, tvReviewCounter, tvUserContactNo;
	Button btnFollows;
	StaggeredGridView gvItems;
	ImageView ivUserIcon;
	RatingBar rbReviewRating;
	boolean isEditingMode;	// true when the shown profile belongs to the logged-in user

	ScrollView svItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_profile);

		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header is inflated with no parent and attached below with addHeaderView, so it
		// scrolls with the items; views looked up on header come from this layout, the rest from
		// the activity layout.
		View header = inflater.inflate(R.layout.view_profile_header, null);

		btnFollows = (Button) header.findViewById(R.id.btnFollows);
		tvItems = (TextView) header.findViewById(R.id.tvItems);
		tvTradeCounter = (TextView) header.findViewById(R.id.tvTradeCounter);
		tvReviewCounter = (TextView) header.findViewById(R.id.tvReviewCounter);
		tvUserContactNo = (TextView) header.findViewById(R.id.tvUserContactNo);

		// These header-bar widgets are inherited fields, looked up in the activity layout rather
		// than the inflated header.
		tvHeaderUnreadNotiCounter = (TextView) findViewById(R.id.tvHeaderunreadNotiCounter);
		ibHeaderBack = (ImageButton) findViewById(R.id.ibHeaderBack);
		ibHeaderBack.setVisibility(View.VISIBLE);
		ibHeaderBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ibHeaderNotification = (ImageButton) findViewById(R.id.ibHeaderNotification);
		ibHeaderNotification.setVisibility(View.VISIBLE);
		ibHeaderNotification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ProfileActivity.this,
						ListNotificationActivity.class));

			}
		});

		tvHeaderText = (TextView) findViewById(R.id.tvHeaderText);
		tvHeaderText.setVisibility(View.VISIBLE);
		tvHeaderText.setText(R.string.header_profile);

		ibHeaderHome = (ImageButton) findViewById(R.id.ibHeaderHome);
		ibHeaderHome.setVisibility(View.VISIBLE);
		ibHeaderHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ProfileActivity.this,
						DashboardActivity.class));
				// Finishing after starting the dashboard keeps this profile off the back stack.
				finish();

			}
		});

		// With the extra, editing mode holds only when the id equals the logged-in id ignoring
		// case; without it the logged-in user's own profile is shown.
		if(getIntent().hasExtra("itemUserId")) {
			UserId = (getIntent().getStringExtra("itemUserId"));
			if (UserId.equalsIgnoreCase(currentLoginUserId)){
				isEditingMode = true;
			}else{
				isEditingMode = false;
			}
		}else{
			UserId = currentLoginUserId;
			isEditingMode = true;
		}
		if (isEditingMode){
			tvHeaderText.setText(R.string.header_myProfile);
		}
		tvUsername = (TextView) header.findViewById(R.id.tvUsername);
		tvUserLocation = (TextView) header.findViewById(R.id.tvUserLocation);
		tvAboutUser = (TextView) header.findViewById(R.id.tvAboutUser);
		ivUserIcon = (ImageView) header.findViewById(R.id.ivUserIcon);
		rbReviewRating = (RatingBar) header.findViewById(R.id.rbReviewRating);

		gvItems = (StaggeredGridView) findViewById(R.id.gvItems);
		// The header is added here, before any adapter; the first adapter is set in
		// callViewProfile.
		gvItems.addHeaderView(header);

		btnFollows.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				callwsFollow();
			}
		});

		ivUserIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the own profile opens EditProfileActivity; name and contact are read from
				// what the header currently shows, and location is userAddress in "state-zip"
				// form.
				if (isEditingMode) {
					String name = tvUsername.getText().toString().trim();
					String location = userAddress;
					String contactno = tvUserContactNo.getText().toString()
							.trim();

					startActivity(new Intent(ProfileActivity.this,
							EditProfileActivity.class)
							.putExtra("Name", name)
							.putExtra("Location", location)
							.putExtra("Image", proPic)
							.putExtra("Desc", aboutUser)
							.putExtra("latitude", latitude)
							.putExtra("longitude", longitude)
							.putExtra("Contact", contactno));
				}
			}
		});

		// The listener makes the counter clickable, and each profile load then switches that off
		// for other users' profiles.
		tvReviewCounter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ProfileActivity.this,
						ListReviewActivity.class));

			}
		});
	}

	/**
	 * Posts a follow or unfollow for UserId on behalf of the logged-in user. The direction comes
	 * from isFollowing, which the last profile load or follow set.
	 */
	public void callwsFollow() {
		showLoader(getApplicationContext(), getString(R.string.alert_following));

		// Make RESTful webservice call using Volley
		JSONObject ReqObj = null;
		RequestQueue queue = MyVolley.getInstance(this).getRequestQueue();
		String serverRequest = Constant.WEBSERVICE_FOLLOW;

		try {
			ReqObj = new JSONObject();
			ReqObj.put("login_user_id", currentLoginUserId);
			ReqObj.put("to_userid", UserId);
			// isFollowing is true when the last load saw "following" as "0", so that case sends
			// "1" and the false case sends "0".
			ReqObj.put("follow_flag", isFollowing ? "1":"0");
		} catch (Exception e1) {
			hideLoader(getApplicationContext());
		}
		Log.i("", "Following Request===" + ReqObj);

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(
				Request.Method.POST, serverRequest, ReqObj,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {

							JSONObject serverResponse = response
									.getJSONObject("ws_follow");
							Ws_Status = serverResponse.getString(Constant.TAG_STATUS);
							Ws_Message = serverResponse.getString(Constant.TAG_MESSAGE);
							// A fail status shows the server message and changes neither label nor
							// isFollowing, so the next tap sends the same flag again.
							if (serverResponse.getString(Constant.TAG_STATUS)
									.equalsIgnoreCase(Constant.TAG_STATUS_FAIL)) {
								hideLoader(getApplicationContext());
								displayPopUp(Ws_Status, Ws_Message, false);
							} else {
								Log.i("", "Following Response===" + serverResponse);
								displayPopUp(Ws_Status, Ws_Message, false);

								// Labels use the value before the flip: a load with "following"
								// "0" sets isFollowing true and shows the follow label; a
								// successful tap then shows the unfollow label and sets
								// isFollowing false, so the next tap sends "0".
								if(!isFollowing) {
									btnFollows.setText(getString(R.string.txt_follow));
								}else {
									btnFollows.setText(getString(R.string.txt_unFollow));
								}
								// The next tap sends the action the label now shows.
								isFollowing = !isFollowing;
								hideLoader(getApplicationContext());
							}
						} catch (Exception e) {
							// A missing key or unexpected shape ends here; only the loader is
							// hidden, with no popup and no state change.
							hideLoader(getApplicationContext());
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors and timeouts, after the retry, only hide the loader.
						error.printStackTrace();
						hideLoader(getApplicationContext());
					}
				});

		// 5 second timeout with one retry.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		// With backoff multiplier 1.0 Volley doubles the timeout for the retry, so the second
		// attempt waits 10000 ms.
		queue.add(jsObjRequest);

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The counter comes from shared base state; it is hidden for an empty string or "0" and
		// otherwise shown as is, such as "3".
		if(!unreadNotiCounter.equals("") && !unreadNotiCounter.equalsIgnoreCase("0")){
			tvHeaderUnreadNotiCounter.setVisibility(View.VISIBLE);
			tvHeaderUnreadNotiCounter.setText(unreadNotiCounter);
		}else{
			tvHeaderUnreadNotiCounter.setVisibility(View.GONE);
		}

		// Shows the placeholder, then the logged-in user's picture; a successful load replaces it
		// with the shown profile's picture.
		ivUserIcon.setImageResource(R.drawable.no_user);
		setUserImage(getApplicationContext(), ivUserIcon, currentLoginprofilePic);
		if (isOnline()) {
			// Runs on every resume, including a return from the edit screens, so changes made
			// there show after the reload; offline, only an alert appears and the previous header
			// and grid stay.
			callViewProfile(UserId);
		} else {
			WebNetworkAlert();
		}

	}

	/**
	 * Clears listItem and shows an empty grid before the request, so stale items vanish while it
	 * runs; older adapters hold this same list object, so the clear empties them too.
	 */
	public void callViewProfile(String user_id) {
		// GET details AND render items
		listItem.clear();
		ivUserIcon.setImageResource(R.drawable.no_user);
		gvItems.setAdapter(new ItemAdapter(listItem));

		showLoader(getApplicationContext(), getString(R.string.alert_profile));
		// Make RESTful webservice call using Volley
		JSONObject viewProfile = null;
		RequestQueue queue = MyVolley.getInstance(this).getRequestQueue();
		String serverRequest = Constant.WEBSERVICE_VIEW_USER_PROFILE;

		try {
			viewProfile = new JSONObject();
			viewProfile.put(Constant.TAG_USER_ID, user_id);
			viewProfile.put("login_user_id", currentLoginUserId);
		} catch (Exception e1) {
			hideLoader(getApplicationContext());
		}
		Log.i("View Profile", "View PRofile Request===" + viewProfile);

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(
				Request.Method.POST, serverRequest, viewProfile,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {

							JSONObject serverResponse = response
									.getJSONObject(Constant.VIEW_PROFILE_TAG_ACTION);
							Ws_Status = serverResponse
									.getString(Constant.TAG_STATUS);
							Ws_Message = serverResponse
									.getString(Constant.TAG_MESSAGE);
							if (serverResponse.getString(Constant.TAG_STATUS)
									.equalsIgnoreCase(Constant.TAG_STATUS_FAIL)) {
								// A fail status leaves the grid empty and shows the server
								// message.
								hideLoader(getApplicationContext());
								displayPopUp(Ws_Status, Ws_Message, false);
							} else {
								Log.i("View Profile",
										"View Profile Response===" + serverResponse.toString());

								JSONObject resDetailsObj = serverResponse
										.getJSONObject(Constant.TAG_USER_DETAILS);

								JSONObject resObj = resDetailsObj
										.getJSONObject(Constant.TAG_USER);

								resObj.getString(Constant.TAG_ID);
								fname = resObj.getString(Constant.TAG_FIRST_NAME)
										.toString().trim();
								int reviewcounter = resObj.getInt("reviewcounter");
								int tradecounter = resObj.getInt("tradecounter");
								lname = resObj.getString(Constant.TAG_LAST_NAME)
										.toString().trim();
								String ReviewScore = resObj
										.getString(Constant.TAG_REVIEW_SCORE);
								String address = resObj.getString("state_id");
								String zipcode = resObj.getString("zipcode");
								String email = resObj.getString(Constant.TAG_EMAIL);
								latitude = resObj.getString(Constant.TAG_LATITUDE);
								longitude = resObj.getString(Constant.TAG_LONGITUDE);
								String contactNo = resObj.getString(Constant.TAG_CONTACT_NO);
								Log.w("", "contactNo===>"+contactNo);
								// An empty contact number hides the field; on another user's
								// profile it is hidden further down anyway.
								if(contactNo.equals("")) {
									tvUserContactNo.setVisibility(View.GONE);
								}
								else {
									tvUserContactNo.setVisibility(View.VISIBLE);
									tvUserContactNo.setText(contactNo);
								}
								aboutUser = resObj
										.getString(Constant.TAG_ABOUT_USER);
								proPic = resObj
										.getString(Constant.TAG_PROFILE_PICTURE);
								// isFollowing is true exactly when "following" is "0"; then the
								// button offers follow, otherwise unfollow, and callwsFollow sends
								// "1" or "0" to match.
								isFollowing = (resObj.getString("following").equalsIgnoreCase("0"))?true:false;

								if(isFollowing) {
									btnFollows.setText(getString(R.string.txt_follow));
								}else {
									btnFollows.setText(getString(R.string.txt_unFollow));
								}
								Log.i("", "isFollowing====="+isFollowing);
								resObj.getString(Constant.TAG_FB_PROFILE_ID);
								String.valueOf(resObj
										.getInt(Constant.TAG_UNREAD_COUNTER));

								tvUsername.setText(fname + " " + lname);
								tvTradeCounter.setText(tradecounter + " Trades");
								tvReviewCounter.setText(reviewcounter + " Reviews");
								tvUserLocation.setText(address);
								// For example, state "CA" and zip "90001" give "CA-90001" for
								// EditProfileActivity, while the location text shows only the
								// state.
								userAddress = address+"-"+zipcode;
								// Integer.valueOf needs a whole-number string; a score like "3.5"
								// throws, and the catch below hides the loader, leaving the header
								// partly filled and the grid empty.
								rbReviewRating.setProgress(Integer.valueOf(ReviewScore));
								tvAboutUser.setText(aboutUser);

								// Own profile: follow hidden, reviews clickable, and the shared
								// logged-in picture and email refreshed from this response. Other
								// users: follow shown, reviews not clickable, contact hidden.
								if (isEditingMode){
									tvItems.setText("My Items");
									tvReviewCounter.setClickable(true);
									btnFollows.setVisibility(View.GONE);
									currentLoginprofilePic = proPic;
									currentLoginEmailID = email;
								}else{
									tvItems.setText(fname + " " + lname + " Items");
									tvReviewCounter.setClickable(false);
									btnFollows.setVisibility(View.VISIBLE);
									tvUserContactNo.setVisibility(View.GONE);
								}
								setUserImage(ProfileActivity.this, ivUserIcon,
										proPic);
								// ===================================================Items
								JSONArray items = resDetailsObj
										.getJSONArray(Constant.TAG_ITEMS);

								// Display Items
								for (int i1 = 0; i1 < items.length(); i1++) {
									// Each item's picture names and height-width strings are
									// copied in order into two parallel lists on the bean.
									JSONObject detail = items.getJSONObject(i1);
									List itemPictureList = new ArrayList<String>();
									List itemPictureListSize = new ArrayList<String>();

									JSONArray itemPicture = detail
											.getJSONArray(Constant.TAG_ITEM_PICTURE);
									for(int i2 = 0; i2 < itemPicture.length(); i2++){
										String imageName = itemPicture.getString(i2);
										itemPictureList.add(imageName);
									}

									JSONArray itemPictureSize = detail
											.getJSONArray(Constant.TAG_HEIGHT_WIDTH);
									for(int i2 = 0; i2 < itemPictureSize.length(); i2++){
										String imageSize = itemPictureSize.getString(i2);
										itemPictureListSize.add(imageSize);
									}
									ItemBean bean = new ItemBean();
									bean.setId(detail.getString(Constant.TAG_ID));
									bean.setTitle(detail.getString(Constant.TAG_TITLE));
									bean.setDescription(detail.getString(Constant.TAG_DESCRIPTION));
									bean.setUserId(detail.getString(Constant.TAG_USER_ID));
									bean.setStatus(detail.getString(Constant.TAG_STATUS));
									bean.setPrice(detail.getString(Constant.TAG_PRICE));
									bean.setCreated(detail.getString(Constant.TAG_CREATED));
									bean.setModified(detail.getString(Constant.TAG_MODIFIED));
									bean.setCategory(detail.getString(Constant.TAG_CATEGORY));
									bean.setCondition(detail.getString(Constant.TAG_CONDITION));
									bean.setItemPicture(itemPictureList);
									bean.setLocation(detail.getString(Constant.TAG_STATEID));
									bean.setZipcode(detail.getString(Constant.TAG_ZIP_CODE));
									bean.setItemPictureSize(itemPictureListSize);
									// Only items whose status is "1" reach the grid; the rest are
									// parsed and dropped.
									if(bean.getStatus().equalsIgnoreCase("1")) {
										listItem.add(bean);
									}
									
								}

								hideLoader(getApplicationContext());
								
								// The adapter is set after every item is added, so the grid draws
								// the full list at once.
								gvItems.setAdapter(new ItemAdapter(listItem));

							}
						} catch (Exception e) {
							hideLoader(getApplicationContext());
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						hideLoader(getApplicationContext());
					}
				});

		// 5 second timeout with one retry.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		queue.add(jsObjRequest);

	}

	// ================================================= PROFILE ITEMS ==========================
	public class ItemAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		List<ItemBean> list = new ArrayList<ItemBean>();

		@SuppressWarnings("static-access")
		public ItemAdapter(List<ItemBean> list) {
			this.list = list;
			inflater = (LayoutInflater) getApplicationContext()
					.getSystemService(ProfileActivity.this.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the id, so ids are not stable across reloads.
			return position;
		}

		/**
		 * Caches the row's image view in the row's tag so recycled rows skip the lookup.
		 */
		public class ViewHolder {
			public ImageView ivImage;

		}

		public View getView(int position, View vi, ViewGroup parent) {

			final ViewHolder holder;

			// A null row is inflated and given a new holder; a recycled row reuses the holder from
			// its tag.
			if (vi == null) {

				vi = inflater.inflate(R.layout.row_dashboard_item, null);

				holder = new ViewHolder();
				holder.ivImage = (ImageView) vi.findViewById(R.id.ivIcon);
				vi.setTag(holder);

			} else
				holder = (ViewHolder) vi.getTag();

			final ItemBean bean = list.get(position);

			// Only the first picture is shown; an item with an empty picture list throws
			// IndexOutOfBoundsException here.
			setItemImage560(ProfileActivity.this, holder.ivImage, bean
					.getItemPicture().get(0));

			// The listener is set on every bind, so a recycled row opens the item it now shows.
			vi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Other users' items open read-only by id; own items open EditItemActivity
					// with the whole bean.
					if(!isEditingMode) {
						startActivity(new Intent(ProfileActivity.this,
								ItemDetailActivity.class).putExtra("itemid",
								bean.getId()));
					}else
					{
						startActivity(new Intent(ProfileActivity.this,
								EditItemActivity.class).putExtra("bean",
								bean));
					}
				}
			});
			return vi;
		}

	}

	/**
	 * Both scroll callbacks are empty, so scrolling triggers no paging or extra loading.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
}
