/*
 * Shows the signed-in user's trades in three rows (pending, accepted and rejected), fetched again
 * from a web service each time the screen resumes, next to a slide-out menu that leads to other
 * screens. onResume refreshes the user's picture and name, then, when online, getUserActivityBoard
 * empties the three static lists and the three row layouts, posts the user id, turns the three
 * JSON arrays into TradeItemBean lists and passes each to createAcceptRejectItems or
 * createPendingItems, which add one round thumbnail per trade or show the section's label instead.
 * The isOpen flag mirrors the drawer, and openCloseMenu, the back key and RightMenuListener all
 * write it. Tapping a thumbnail opens ViewTradeActivity; tapping a section header opens
 * AcceptedTradesActivity only when that section has trades.
 */
package com.cyvaro.trade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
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
import com.cyvaro.bean.TradeItemBean;
import com.cyvaro.categories.CategoriesActivity;
import com.cyvaro.dashboard.DashboardActivity;
import com.cyvaro.dashboard.FollowersActivity;
import com.cyvaro.help.HelpActivity;
import com.cyvaro.inviteFriends.InviteFriendsActivity;
import com.cyvaro.login.LoginActivity;
import com.cyvaro.messages.ListMessageActivity;
import com.cyvaro.notification.ListNotificationActivity;
import com.cyvaro.profile.ProfileActivity;
import com.cyvaro.settings.SettingActivity;
import com.cyvaro.uploaditem.UploadItemActivity;
import com.cyvaro.utils.RoundedImageView;
import com.facebook.Session;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on fields and helpers inherited from BaseActivity (tvHeaderText, unread counters,
 * filterTitle, currentLogin values, loader and image helpers), which must already be filled before
 * this screen starts.
 */
public class MyTradeActivity extends BaseActivity {

	ImageButton			ibMenu;
	EditText			etSearch;
	FrameLayout			flMain;
	ImageView			ivUserIcon, ivUserIconSlider;
	DrawerLayout		mDrawerLayout;
	/**
	 * True while the drawer is taken to be open; openCloseMenu decides whether to open or close
	 * from this flag rather than asking the drawer, so every path that moves the drawer also
	 * updates it.
	 */
	boolean				isOpen	= false;
	ScrollView			llMenuBar;
	TextView			tvUsername, tvPendingTrade, tvTradeAccepted, tvTradeRejected, tvDob;
	LinearLayout 		llPendingItem, llAcceptedItem, llRejectedItem;
	/**
	 * Static, so these lists outlive any one instance and stay reachable from other classes;
	 * getUserActivityBoard clears all three before each fetch, so their contents always come from
	 * the latest response.
	 */
	public static List<TradeItemBean>	listPendingItem	= new ArrayList<TradeItemBean>();
	public static List<TradeItemBean>	listAcceptedItem	= new ArrayList<TradeItemBean>();
	public static List<TradeItemBean>	listRejectedItem	= new ArrayList<TradeItemBean>();
	FrameLayout					parentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytrade);

		ibMenu = (ImageButton) findViewById(R.id.ibHeaderMenu);
		ibMenu.setVisibility(View.VISIBLE);
		llMenuBar = (ScrollView) findViewById(R.id.llMenuBar);
		tvHeaderText = (TextView) findViewById(R.id.tvHeaderText);
		tvHeaderText.setVisibility(View.VISIBLE);
		tvHeaderText.setText(R.string.header_myTrades);

		tvPendingTrade = (TextView) findViewById(R.id.tvPendingTrade);
		tvTradeAccepted = (TextView) findViewById(R.id.tvTradeAccepted);
		tvTradeRejected = (TextView) findViewById(R.id.tvTradeRejected);
		tvDob = (TextView) findViewById(R.id.tvDob);
		// Fills the date field with today's date in the device's default locale, as abbreviated
		// month, two-digit day and four-digit year.
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("MMM dd, yyyy");
		String formattedDate = df.format(c.getTime());
		tvDob.setText(formattedDate);
		tvUsername = (TextView) findViewById(R.id.tvUsername);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerListener(new RightMenuListener());

		tvUnreadCounter = (TextView) findViewById(R.id.tvUnreadCounter);
		// A counter of "" or "0" hides the badge; any other string is shown exactly as stored,
		// without parsing it as a number.
		if (unreadMessageCounter.equals("") || unreadMessageCounter.equalsIgnoreCase("0")) {
			tvUnreadCounter.setVisibility(View.GONE);
		} else {
			tvUnreadCounter.setVisibility(View.VISIBLE);
			tvUnreadCounter.setText(unreadMessageCounter);
		}

		tvUnreadNotiCounter = (TextView) findViewById(R.id.tvUnreadNotiCounter);
		if (unreadNotiCounter.equals("") || unreadNotiCounter.equalsIgnoreCase("0")) {
			tvUnreadNotiCounter.setVisibility(View.GONE);
		} else {
			tvUnreadNotiCounter.setVisibility(View.VISIBLE);
			tvUnreadNotiCounter.setText(unreadNotiCounter);
		}

		ivUserIcon = (ImageView) findViewById(R.id.ivUserIcon);
		ivUserIconSlider = (ImageView) findViewById(R.id.ivUserIconSlider);
		ibHeaderSearch = (ImageButton) findViewById(R.id.ibHeaderSearch);
		ibHeaderSearch.setVisibility(View.VISIBLE);
		// Swaps the header between the title and the search field; etSearch is assigned further
		// down, but listeners only fire after onCreate returns, so it is set by then.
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

		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.setVisibility(View.INVISIBLE);
		etSearch.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// On the keyboard's search action the trimmed text goes into the shared
				// filterTitle and the dashboard is brought back with CLEAR_TOP; returning true for
				// every action consumes all editor events, search or not.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					filterTitle = etSearch.getText().toString().trim();
					startActivity(new Intent(getApplicationContext(), DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
				return true;
			}

		});

		ibMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openCloseMenu();
			}
		});

		// A touch outside the menu toggles it; returning false leaves the event to the view's
		// normal handling.
		llMenuBar.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					openCloseMenu();
				}
				return false;
			}
		});

		mDrawerLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					openCloseMenu();
				}
				return false;
			}
		});
		
		// getUserActivityBoard clears these three rows, so it must not run before they are looked
		// up here; calling it from onResume keeps that order.
		llAcceptedItem = (LinearLayout) findViewById(R.id.llAcceptedItem);
		llRejectedItem = (LinearLayout) findViewById(R.id.llRejectedItem);
		llPendingItem = (LinearLayout) findViewById(R.id.llPendingItem);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a picture or name changed on another screen shows up on return.
		setUserImage(getApplicationContext(), ivUserIcon, currentLoginprofilePic);
		setUserImage(getApplicationContext(), ivUserIconSlider, currentLoginprofilePic);

		tvUsername.setText(currentLoginFirstname + " " + currentLoginLastname);
		
		
		// When offline only the alert is shown; the lists and rows keep whatever the last
		// successful fetch drew.
		if(isOnline()){
			getUserActivityBoard();
		} else {
			WebNetworkAlert();
		}
		

	}
	
	/**
	 * Loads the user's trade board and redraws the three rows; the loader shown here is hidden on
	 * every response path: success, fail status, parse exception and network error.
	 */
	public void getUserActivityBoard(){
		showLoader(getApplicationContext(), getString(R.string.alert_trade));
		JSONObject getUserActivityBoardReqObject = null;
		
		// Lists and rows are emptied before the request, not after it returns, so a failed request
		// leaves the rows empty rather than showing duplicates from an earlier pass.
		listPendingItem.clear();
		
		llAcceptedItem.removeAllViews();
		llPendingItem.removeAllViews();
		llRejectedItem.removeAllViews();
		
		listAcceptedItem.clear();
		listRejectedItem.clear();

		RequestQueue queue = MyVolley.getInstance(this).getRequestQueue();
		String serverRequest = Constant.WEBSERVICE_USERS_ACTIVITY_BOARD;
		Log.e("", "Users Activity Board URL : " + serverRequest);

		// If building the body throws, a toast is shown but the request below is still sent.
		try {
			getUserActivityBoardReqObject = new JSONObject();
			getUserActivityBoardReqObject.put(Constant.TAG_USERID, currentLoginUserId);

			Log.d("", "User Activity Request---" + getUserActivityBoardReqObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Exception in Json Request", Toast.LENGTH_LONG).show();
		}
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, serverRequest, getUserActivityBoardReqObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.e("", "User Activity Board Response : " + response.toString());
							// The useful payload sits under the action key; status and message are
							// copied into the inherited Ws_Status and Ws_Message before the
							// branch.
							JSONObject serverResponse = response.getJSONObject(Constant.USERS_ACTIVITY_BOARD_TAG_ACTION);
							
							Ws_Status = serverResponse.getString(Constant.TAG_STATUS);
							Ws_Message = serverResponse.getString(Constant.TAG_MESSAGE);
							
							// Any status other than the fail value, compared without case, is
							// treated as success, including an unexpected status string.
							if (!serverResponse.getString(Constant.TAG_STATUS).equalsIgnoreCase(Constant.TAG_STATUS_FAIL)) {
								
								JSONArray pendingTrades = serverResponse.getJSONArray(Constant.TAG_PENDING_TRADES);
								JSONArray acceptedTrades = serverResponse.getJSONArray(Constant.TAG_ACCEPTED_TRADES);
								JSONArray rejectedTrades = serverResponse.getJSONArray(Constant.TAG_REJECTED_TRADES);
								
								// Each pending trade's picture array is copied in order into
								// pendingItem, while pendingItemSize is passed to the bean empty.
								for (int i = 0; i < pendingTrades.length(); i++) {
									
									List<String> pendingItem = new ArrayList<String>();
									List<String> pendingItemSize = new ArrayList<String>();

									JSONObject tradeObj = pendingTrades.getJSONObject(i);
									pendingItem.clear();
									pendingItemSize.clear();
									
									
								JSONArray picture = tradeObj.getJSONArray(Constant.TAG_ITEM_PICTURE);
									
									for (int k = 0; k < picture.length(); k++) {
										
										pendingItem.add(picture.getString(k));
									}
									
									// Empty strings fill bean fields this response does not
									// supply; every getString here throws if its key is missing,
									// which jumps to the catch below and leaves the lists partly
									// filled with no rows drawn.
									listPendingItem.add(new TradeItemBean(tradeObj.getString(Constant.TAG_ID), tradeObj
											.getString(Constant.TAG_USER_ITEM_ID), "", 
											tradeObj.getString(Constant.TAG_COMPLETE_FLAG),
											tradeObj.getString(Constant.TAG_STATUS), "", "", 
											tradeObj.getString(Constant.TAG_SELLER_ACCEPTED),
											"","", tradeObj.getString(Constant.TAG_PROMO_CODE),
											tradeObj.getString(Constant.TAG_CREATED), 
											tradeObj.getString(Constant.TAG_MODIFIED),
											tradeObj.getString(Constant.TAG_EMAIL), 
											tradeObj.getString(Constant.TAG_FIRST_NAME),
											tradeObj.getString(Constant.TAG_LAST_NAME),
											tradeObj.getString(Constant.TAG_TITLE), 
											pendingItem,
											tradeObj.getString(Constant.TAG_TRADE_TYPE), "",
											tradeObj.getString("state_id"),
											tradeObj.getString("profilepicture"),pendingItemSize));
								
								}
								
								for (int i = 0; i < acceptedTrades.length(); i++) {
									
									List<String> acceptedItem = new ArrayList<String>();
									List<String> acceptedItemSize = new ArrayList<String>();
									JSONObject tradeObj = acceptedTrades.getJSONObject(i);
									acceptedItem.clear();
									acceptedItemSize.clear();
									JSONArray picture = tradeObj.getJSONArray(Constant.TAG_ITEM_PICTURE);
									
									for (int k = 0; k < picture.length(); k++) {
										
										acceptedItem.add(picture.getString(k));
									}

									// The size list is filled from the same picture array, so it
									// ends up holding the same strings as acceptedItem, one per
									// picture.
									JSONArray item_picture_size = tradeObj.getJSONArray(Constant.TAG_ITEM_PICTURE);
									
									for (int k = 0; k < item_picture_size.length(); k++) {
										
										acceptedItemSize.add(picture.getString(k));
									}
									


									listAcceptedItem.add(new TradeItemBean(tradeObj.getString(Constant.TAG_ID), 
											tradeObj.getString(Constant.TAG_USER_ITEM_ID), "", 
											tradeObj.getString(Constant.TAG_COMPLETE_FLAG),
											tradeObj.getString(Constant.TAG_STATUS), "", "", 
											tradeObj.getString(Constant.TAG_SELLER_ACCEPTED),
											"","", tradeObj.getString(Constant.TAG_PROMO_CODE),
											tradeObj.getString(Constant.TAG_CREATED), 
											tradeObj.getString(Constant.TAG_MODIFIED),
											tradeObj.getString(Constant.TAG_EMAIL), 
											tradeObj.getString(Constant.TAG_FIRST_NAME),
											tradeObj.getString(Constant.TAG_LAST_NAME),
											tradeObj.getString(Constant.TAG_TITLE), 
											acceptedItem,
											tradeObj.getString(Constant.TAG_TRADE_TYPE), "",
											tradeObj.getString("state_id"),
											tradeObj.getString("profilepicture"),acceptedItemSize));
									
									
								}
								
								for (int i = 0; i < rejectedTrades.length(); i++) {
									
									List<String> rejectedItem = new ArrayList<String>();
									List<String> rejectedItemSize = new ArrayList<String>();
									JSONObject tradeObj = rejectedTrades.getJSONObject(i);
									rejectedItem.clear();
									rejectedItemSize.clear();
									JSONArray picture = tradeObj.getJSONArray(Constant.TAG_ITEM_PICTURE);
									
									for (int k = 0; k < picture.length(); k++) {
										
										rejectedItem.add(picture.getString(k));
									}
									
									// As with accepted trades, the size list gets the same picture
									// strings as rejectedItem.
									JSONArray item_picture_size = tradeObj.getJSONArray(Constant.TAG_ITEM_PICTURE);
									
									for (int k = 0; k < item_picture_size.length(); k++) {
										
										rejectedItemSize.add(picture.getString(k));
									}

									
									listRejectedItem.add(new TradeItemBean(tradeObj.getString(Constant.TAG_ID), 
											tradeObj.getString(Constant.TAG_USER_ITEM_ID), "", 
											tradeObj.getString(Constant.TAG_COMPLETE_FLAG),
											tradeObj.getString(Constant.TAG_STATUS), "", "", 
											tradeObj.getString(Constant.TAG_SELLER_ACCEPTED),
											"","", tradeObj.getString(Constant.TAG_PROMO_CODE),
											tradeObj.getString(Constant.TAG_CREATED), 
											tradeObj.getString(Constant.TAG_MODIFIED),
											tradeObj.getString(Constant.TAG_EMAIL), 
											tradeObj.getString(Constant.TAG_FIRST_NAME),
											tradeObj.getString(Constant.TAG_LAST_NAME),
											tradeObj.getString(Constant.TAG_TITLE), 
											rejectedItem,
											tradeObj.getString(Constant.TAG_TRADE_TYPE), "",
											tradeObj.getString("state_id"),
											tradeObj.getString("profilepicture"),rejectedItemSize));
									
									
								}

								// Rows are drawn only after all three arrays parse; pending uses
								// its own builder so its taps also pass the trader's name and show
								// the action buttons.
								createAcceptRejectItems(llAcceptedItem, listAcceptedItem, tvTradeAccepted);
								createAcceptRejectItems(llRejectedItem, listRejectedItem, tvTradeRejected);
								createPendingItems(llPendingItem, listPendingItem, tvPendingTrade);
								
								
								
							
								hideLoader(getApplicationContext());
							} else {
								// On a fail status the server message is shown and all three
								// section labels are made visible, since the rows were already
								// cleared.
								hideLoader(getApplicationContext());
								displayPopUp(Ws_Message, false);
								
								tvPendingTrade.setVisibility(View.VISIBLE);
								tvTradeAccepted.setVisibility(View.VISIBLE);
								tvTradeRejected.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							hideLoader(getApplicationContext());
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the rows stay empty, because they were cleared before
						// the request.
						hideLoader(getApplicationContext());
						error.printStackTrace();
					}
				});
		// First attempt waits 5000 ms; Volley then allows one retry and grows the timeout by
		// timeout × 1.0, so the retry waits 10000 ms.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		queue.add(jsObjRequest);
	}
	
	/**
	 * Adds one round thumbnail per trade to the row, or, when the list is empty, puts the section
	 * label into the row and shows it. Each bean needs at least one picture, because get(0) below
	 * throws on an empty picture list.
	 */
	void createAcceptRejectItems(LinearLayout layout, List<TradeItemBean> list, TextView tvNoitems){
		
		if(list.size() > 0){
			tvNoitems.setVisibility(View.GONE);
			for (int i = 0; i < list.size(); i++) {
				
			final	TradeItemBean bean = list.get(i);
				
				RoundedImageView ivItem = new RoundedImageView(this);
				ivItem.setBorderWidth(1.0f);
				// The same dimension is used for both sides, so every thumbnail is square; margins
				// of 2 and padding of 5 are raw pixels, not dp.
				int heightOfItem = (int) getResources().getDimension(R.dimen.item_user_icon);
				int widthOfItem = (int) getResources().getDimension(R.dimen.item_user_icon);
				LinearLayout.LayoutParams hwOfItem = new LinearLayout.LayoutParams(heightOfItem, widthOfItem);
				hwOfItem.setMargins(2, 2, 2, 2);
				ivItem.setLayoutParams(hwOfItem);
				ivItem.setOval(true);
				// This 3.0f border replaces the 1.0f set a few lines up; only the last setting
				// takes effect.
				ivItem.setBorderWidth(3.0f);
				ivItem.setBorderColor(Color.WHITE);
				ivItem.setPadding(5, 5, 5, 5);
				ivItem.setScaleType(ScaleType.CENTER_CROP);
				setItemImage96(getApplicationContext(), ivItem, bean.getItemPicture().get(0));
				ivItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// bean is final and new on each pass, so each listener opens its own
						// trade; isBtnDisplay false tells the viewer not to show the action
						// buttons for accepted or rejected trades.
						startActivity(new Intent(getApplicationContext(), ViewTradeActivity.class)
								.putExtra("tradeid", bean.getId())
								.putExtra("isBtnDisplay", false));
					}
				});
				layout.addView(ivItem);
				
			}
			
		} else {
			
			layout.addView(tvNoitems);
			tvNoitems.setVisibility(View.VISIBLE);
		}
		
		
	}
	
/**
 * Same thumbnail building as createAcceptRejectItems, but a tap also passes the trader's full name
 * and sets isBtnDisplay to true.
 */
void createPendingItems(LinearLayout layout, List<TradeItemBean> list, TextView tvNoitems){
		
		if(list.size() > 0){
			tvNoitems.setVisibility(View.GONE);
			
			for (int i = 0; i < list.size(); i++) {
				
			final	TradeItemBean bean = list.get(i);
				
				RoundedImageView ivItem = new RoundedImageView(this);
				ivItem.setBorderWidth(1.0f);
				int heightOfItem = (int) getResources().getDimension(R.dimen.item_user_icon);
				int widthOfItem = (int) getResources().getDimension(R.dimen.item_user_icon);
				LinearLayout.LayoutParams hwOfItem = new LinearLayout.LayoutParams(heightOfItem, widthOfItem);
				hwOfItem.setMargins(2, 2, 2, 2);
				ivItem.setLayoutParams(hwOfItem);
				ivItem.setOval(true);
				ivItem.setBorderWidth(3.0f);
				ivItem.setBorderColor(Color.WHITE);
				ivItem.setPadding(5, 5, 5, 5);
				ivItem.setScaleType(ScaleType.CENTER_CROP);
				setItemImage96(getApplicationContext(), ivItem, bean.getItemPicture().get(0));
				ivItem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(), ViewTradeActivity.class)
								.putExtra("tradeid", bean.getId()).putExtra("name", bean.getFirstName()+" "+bean.getLastName())
								.putExtra("isBtnDisplay", true));
					}
				});
				layout.addView(ivItem);
				
			}
			
		} else {
			
			layout.addView(tvNoitems);
			tvNoitems.setVisibility(View.VISIBLE);
		}
		
		
	}
	
	/**
	 * Opens the full list only when the pending list has entries; the TradeOffers extra names the
	 * section to show.
	 */
	public void tvPendingItems(View v){
		if (listPendingItem.size() > 0) {
			startActivity(new Intent(getApplicationContext(), AcceptedTradesActivity.class)
					.putExtra("TradeOffers", "Pending"));
		}
	}
	
public void tvAcceptedItem(View v){
		
		if (listAcceptedItem.size() > 0) {
			startActivity(new Intent(getApplicationContext(), AcceptedTradesActivity.class)
					.putExtra("TradeOffers", "Accepted"));
		}
	}
	
public void tvRejectedItem(View v){
	
	if (listRejectedItem.size() > 0) {
		startActivity(new Intent(getApplicationContext(), AcceptedTradesActivity.class)
				.putExtra("TradeOffers", "Rejected"));
	}
}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event counts, not auto-repeats. With the menu open it just closes it
		// and consumes the key; otherwise it returns to the dashboard with NEW_TASK and CLEAR_TOP,
		// finishes this screen and still passes the key to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isOpen) {
				isOpen = false;
				mDrawerLayout.closeDrawer(llMenuBar);
				ibMenu.setImageResource(R.drawable.icn_menu);
				return true;
			} else {
				startActivity(new Intent(getApplicationContext(), DashboardActivity.class).setFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	


	/**
	 * Each menu handler first calls openCloseMenu, which toggles from isOpen, so it closes the
	 * drawer that holds the button; handlers that call finish() drop this screen from the back
	 * stack, the rest keep it underneath.
	 */
	public void btnHelp(View v) {
		openCloseMenu();
		startActivity(new Intent(getApplicationContext(), HelpActivity.class));
	}

	public void btnHome(View v) {
		openCloseMenu();
		startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
		finish();
	}

	public void btnUploadItem(View v) {
		openCloseMenu();
		startActivity(new Intent(getApplicationContext(), UploadItemActivity.class));
		finish();
	}
	
	public void btnCategory(View v) {
		openCloseMenu();
		startActivity(new Intent(getApplicationContext(), CategoriesActivity.class));
		finish();
	}

	public void btnInbox(View v) {
		openCloseMenu();
		startActivity(new Intent(getApplicationContext(), ListMessageActivity.class));
	}

	public void btnFollowers(View v) {
		openCloseMenu();
		startActivity(new Intent(getApplicationContext(), FollowersActivity.class).putExtra("isFollowings", false));
	}

	public void btnFollowings(View v) {
		openCloseMenu();
		startActivity(new Intent(getApplicationContext(), FollowersActivity.class).putExtra("isFollowings", true));
	}

	public void btnFavourite(View v) {
		openCloseMenu();
		startActivity(new Intent(getApplicationContext(), SavedTradeActivity.class)
					.putExtra("TradeOffers", "SavedItem"));
	}

	public void btnNotification(View v) {
		openCloseMenu();
		startActivity(new Intent(getApplicationContext(), ListNotificationActivity.class));
	}

	/**
	 * The user is already on this screen, so the button only toggles the drawer.
	 */
	public void btnMyTrades(View v) {
		openCloseMenu();
		
	}

	public void btnInvite(View v) {
		openCloseMenu();
		startActivity(new Intent(getApplicationContext(), InviteFriendsActivity.class));
	}

	public void btnSettings(View v) {
		openCloseMenu();
		startActivity(new Intent(getApplicationContext(), SettingActivity.class));
		finish();
	}

	public void btnMyProfile(View v) {
		openCloseMenu();
		startActivity(new Intent(getApplicationContext(), ProfileActivity.class));
	}

	/**
	 * Toggles the drawer from the isOpen flag and sets the same menu icon in both branches; it
	 * always returns true.
	 */
	public boolean openCloseMenu() {

		if (isOpen) {
			mDrawerLayout.closeDrawer(llMenuBar);
			ibMenu.setImageResource(R.drawable.icn_menu);
			isOpen = false;
		} else {
			mDrawerLayout.openDrawer(llMenuBar);
			ibMenu.setImageResource(R.drawable.icn_menu);
			isOpen = true;
		}

		return true;
	}

	/**
	 * Keeps isOpen in step when the drawer is opened or closed by a swipe instead of through
	 * openCloseMenu.
	 */
	private class RightMenuListener implements DrawerListener {

		@Override
		public void onDrawerClosed(View view) {
			ibMenu.setImageResource(R.drawable.icn_menu);
			isOpen = false;
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			ibMenu.setImageResource(R.drawable.icn_menu);
			isOpen = true;
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {

		}

		@Override
		public void onDrawerStateChanged(int newState) {
		}
	}
	
	/**
	 * Asks for confirmation in a dialog that cannot be dismissed by tapping outside it. Yes clears
	 * the stored user preferences, closes an open Facebook session and clears the Facebook
	 * preferences; any exception there is printed and skipped, and the finally block still sends
	 * the user to login and finishes this screen.
	 */
	public void btnLogout(View v) {
		openCloseMenu();
		new AlertDialog.Builder(this).setTitle("Logout").setMessage("Are you sure, you want to Logout?").setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setUserPref("", "", false, false);
						try {
							Session session = Session.getActiveSession();
							if (session.isOpened()) {
								session.close();
								session.closeAndClearTokenInformation();
							}
							SharedPreferences.Editor pref = getSharedPreferences(Constant.PREF_FB_NAME, Context.MODE_PRIVATE).edit();
							pref.clear();
							pref.commit();
						} catch (Exception e) {

							e.printStackTrace();
						} finally {
							startActivity(new Intent(getApplicationContext(), LoginActivity.class));
							finish();
						}

					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					// No only closes the dialog; the drawer was already toggled before it
					// appeared.
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	
}
