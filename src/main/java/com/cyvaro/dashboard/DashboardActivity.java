/*
 * Drives the home screen. onCreate binds the header buttons, the search field and the side drawer.
 * onResume redraws the unread badges and, when online, reloads the item grid through
 * callListItemsWS. That query reads state that other screens leave in base-class fields and shared
 * preferences, and the Volley reply fills listItems before a new ItemAdapter is set on the grid.
 * The drawer's state lives in isOpen; every drawer button closes the drawer before it starts its
 * screen, and logout resets the saved sign-in before it returns to LoginActivity.
 */
package com.cyvaro.dashboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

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
import com.cyvaro.bean.ItemBean1;
import com.cyvaro.categories.CategoriesActivity;
import com.cyvaro.help.HelpActivity;
import com.cyvaro.inviteFriends.InviteFriendsActivity;
import com.cyvaro.login.LoginActivity;
import com.cyvaro.messages.ListMessageActivity;
import com.cyvaro.notification.ListNotificationActivity;
import com.cyvaro.profile.ProfileActivity;
import com.cyvaro.settings.SettingActivity;
import com.cyvaro.trade.MyTradeActivity;
import com.cyvaro.trade.SavedTradeActivity;
import com.cyvaro.uploaditem.UploadItemActivity;
import com.etsy.android.grid.StaggeredGridView;
import com.facebook.Session;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen. On every resume it lists the other users' items that match the search text
 * (filterTitle), the category (CategoryId from Categories, else the filter's category) and the
 * radius saved by FilterActivity around the last known position.
 */
public class DashboardActivity extends BaseActivity {

	ImageButton			ibMenu;
	EditText			etSearch;
	ImageView			ivUserIcon;
	DrawerLayout		mDrawerLayout;
	/**
	 * Tracks whether the drawer is open. openCloseMenu, onKeyDown and RightMenuListener all set
	 * it, and both the menu button and the back key act on its value rather than asking the
	 * drawer.
	 */
	boolean				isOpen	= false;
	ScrollView			llMenuBar;
	StaggeredGridView	gvItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard);

		ibMenu = (ImageButton) findViewById(R.id.ibHeaderMenu);
		ibMenu.setVisibility(View.VISIBLE);
		llMenuBar = (ScrollView) findViewById(R.id.llMenuBar);
		// tvHeaderText and the counter and header button fields below are not declared in this
		// class, so they are base-class fields that this screen assigns from its own layout.
		tvHeaderText = (TextView) findViewById(R.id.tvHeaderText);
		tvHeaderText.setVisibility(View.VISIBLE);
		tvHeaderText.setText(R.string.app_name);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The listener keeps isOpen correct when the user swipes the drawer instead of pressing
		// the menu button.
		mDrawerLayout.setDrawerListener(new RightMenuListener());
		ivUserIcon = (ImageView) findViewById(R.id.ivUserIcon);
		tvUnreadCounter = (TextView) findViewById(R.id.tvUnreadCounter);
		tvUnreadNotiCounter = (TextView) findViewById(R.id.tvUnreadNotiCounter);
		tvHeaderUnreadNotiCounter = (TextView) findViewById(R.id.tvHeaderunreadNotiCounter);
		gvItems = (StaggeredGridView) findViewById(R.id.gvItems);

		ibHeaderNotification = (ImageButton) findViewById(R.id.ibHeaderNotification);
		ibHeaderNotification.setVisibility(View.VISIBLE);
		ibHeaderNotification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(DashboardActivity.this, ListNotificationActivity.class));
			}
		});

		ibHeaderFilter = (ImageButton) findViewById(R.id.ibHeaderFilter);
		ibHeaderFilter.setVisibility(View.VISIBLE);
		ibHeaderFilter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(DashboardActivity.this, FilterActivity.class));
			}
		});

		ibHeaderSearch = (ImageButton) findViewById(R.id.ibHeaderSearch);
		ibHeaderSearch.setVisibility(View.VISIBLE);
		ibHeaderSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The search field and the header title share the same place in the header, so
				// only one of them is shown at a time. INVISIBLE keeps each one's layout space.
				// Hiding the field does not clear filterTitle, so the last search keeps filtering
				// the list until a new search is sent.
				if (etSearch.getVisibility() == View.VISIBLE) {
					etSearch.setVisibility(View.INVISIBLE);
					tvHeaderText.setVisibility(View.VISIBLE);
				} else {
					etSearch.setVisibility(View.VISIBLE);
					tvHeaderText.setVisibility(View.INVISIBLE);
				}
			}
		});

		// etSearch is only assigned here, after the search button's listener above was created;
		// this works because that listener reads the field only when it is clicked, which is
		// later.
		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.setVisibility(View.INVISIBLE);
		etSearch.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action runs a query. Any other editor action is also
				// consumed by the true below, but does nothing.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// This screen is the one that lists by filterTitle, so it lists again at once.
					filterTitle = etSearch.getText().toString().trim();
					hideKeyboard();
					callListItemsWS();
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

		// A touch that the view reports as outside itself toggles the drawer through
		// openCloseMenu. Returning false leaves the event to the view's normal handling; the
		// drawer layout's listener below does the same.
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
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The user's icon is drawn again from the base class's currentLoginprofilePic on every
		// resume, not only once when the screen is created.
		setUserImage(getApplicationContext(), ivUserIcon, currentLoginprofilePic);
		// Counters are strings. An empty value or "0" hides the badge.
		if (!unreadMessageCounter.equals("") && !unreadMessageCounter.equalsIgnoreCase("0")) {
			tvUnreadCounter.setVisibility(View.VISIBLE);
			tvUnreadCounter.setText(unreadMessageCounter);
		} else {
			tvUnreadCounter.setVisibility(View.GONE);
		}
		// The notification count feeds two badges, one in the drawer and one in the header, and
		// both are shown or hidden together.
		if (!unreadNotiCounter.equals("") && !unreadNotiCounter.equalsIgnoreCase("0")) {
			tvUnreadNotiCounter.setVisibility(View.VISIBLE);
			tvUnreadNotiCounter.setText(unreadNotiCounter);
			tvHeaderUnreadNotiCounter.setVisibility(View.VISIBLE);
			tvHeaderUnreadNotiCounter.setText(unreadNotiCounter);
		} else {
			tvUnreadNotiCounter.setVisibility(View.GONE);
			tvHeaderUnreadNotiCounter.setVisibility(View.GONE);
		}

		// The list reloads on every resume, so it shows a changed search, category or radius as
		// soon as this screen is back in front.
		if (isOnline()) {
			callListItemsWS();
		} else {
			WebNetworkAlert();
		}
	}

	/**
	 * Asks the server for the items that match what the other screens left: the search text, the
	 * category chosen in Categories (else the filter's) and the filter's radius, around the saved
	 * position.
	 */
	public void callListItemsWS() {
		// The grid is cleared before the request is sent, so old rows vanish while loading. A fail
		// status or a network error then leaves the grid empty rather than showing the previous
		// results.
		listItems.clear();
		gvItems.setAdapter(new ItemAdapter(listItems));

		// This call comes before filterCategoryId is read on the next line, where it is the
		// fallback when Categories left no CategoryId.
		getFilterPref();
		// For example, if CategoryId is "" and filterCategoryId is "7", the request uses "7". If
		// CategoryId is "3", the request uses "3" whatever the filter holds.
		String category = !CategoryId.equals("") ? CategoryId : filterCategoryId;
		SharedPreferences prefs = getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE);
		// No saved radius means the one the filter screen shows before its bar is moved.
		String radius = String.valueOf(prefs.getInt(Constant.PREF_RADIUS, getResources().getInteger(R.integer.default_radius)));

		// Every path below hides this loader again: the fail status, success, a parse exception
		// and the Volley error.
		showLoader(getApplicationContext(), getString(R.string.alert_loading));
		JSONObject listItemsReqObject = null;
		RequestQueue queue = MyVolley.getInstance(this).getRequestQueue();
		String serverRequest = Constant.WEBSERVICE_LIST_ITEMS;

		try {
			listItemsReqObject = new JSONObject();
			listItemsReqObject.put(Constant.TAG_USER_ID, currentLoginUserId);
			listItemsReqObject.put(Constant.TAG_TITLE, filterTitle);
			listItemsReqObject.put(Constant.TAG_CATEGORY_ID, category);
			// The saved position is stored as strings in the preferences; when none has been
			// saved, the Constant defaults are sent instead.
			listItemsReqObject.put(Constant.TAG_LATITUDE, prefs.getString(Constant.PREF_LATITUDE, Constant.DEF_LATITUDE));
			listItemsReqObject.put(Constant.TAG_LONGITUDE, prefs.getString(Constant.PREF_LONGITUDE, Constant.DEF_LONGITUDE));
			listItemsReqObject.put(Constant.TAG_DISTANCE, radius);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("Dashboard", "List Items Request===" + listItemsReqObject);

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, serverRequest, listItemsReqObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// The reply wraps its status, message and items in an object under the
							// action's key. The status and message are read before the loader is
							// hidden, so if that object is missing, the catch below is what hides
							// the loader.
							JSONObject serverResponse = response.getJSONObject(Constant.LIST_ITEMS_TAG_ACTION);
							Ws_Status = serverResponse.getString(Constant.TAG_STATUS);
							Ws_Message = serverResponse.getString(Constant.TAG_MESSAGE);
							hideLoader(getApplicationContext());
							// On a fail status the server's message is shown in a pop-up, and the
							// grid stays as cleared above.
							if (Ws_Status.equalsIgnoreCase(Constant.TAG_STATUS_FAIL)) {
								displayPopUp(Ws_Status, Ws_Message, false);
							} else {
								// Each item must have an id, a title and an item_picture array. If
								// any of them is missing, the exception leaves the loop, and the
								// new adapter below is not set.
								JSONArray items = serverResponse.getJSONArray(Constant.TAG_ITEMS);
								for (int i = 0; i < items.length(); i++) {
									JSONObject detail = items.getJSONObject(i);
									List<String> itemPictureList = new ArrayList<String>();
									JSONArray itemPicture = detail.getJSONArray(Constant.TAG_ITEM_PICTURE);
									for (int j = 0; j < itemPicture.length(); j++) {
										itemPictureList.add(itemPicture.getString(j));
									}
									ItemBean1 bean = new ItemBean1();
									bean.setId(detail.getString(Constant.TAG_ID));
									bean.setTitle(detail.getString(Constant.TAG_TITLE));
									bean.setItemPicture(itemPictureList);
									listItems.add(bean);
								}
								// A new adapter is set on the filled list; the old one is not
								// notified of the change.
								gvItems.setAdapter(new ItemAdapter(listItems));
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

		// The first try waits 5000 ms. With one retry and a backoff multiplier of 1.0, Volley
		// doubles the timeout to 10000 ms for the retry, so the error listener can fire about 15 s
		// after the request is sent.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		queue.add(jsObjRequest);
	}

	/**
	 * The adapter wraps the list it is given by reference and copies nothing, so it shows whatever
	 * listItems holds when the grid draws.
	 */
	public class ItemAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		List<ItemBean1> list;

		public ItemAdapter(List<ItemBean1> list) {
			this.list = list;
			inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			public ImageView ivImage;
			public TextView tvTitle;
		}

		public View getView(int position, View vi, ViewGroup parent) {
			final ViewHolder holder;
			// Rows are recycled. A new row stores its ViewHolder in its tag, so a reused row skips
			// the findViewById lookups.
			if (vi == null) {
				vi = inflater.inflate(R.layout.row_dashboard_item, null);
				holder = new ViewHolder();
				holder.ivImage = (ImageView) vi.findViewById(R.id.ivIcon);
				holder.tvTitle = (TextView) vi.findViewById(R.id.tvTitle);
				vi.setTag(holder);
			} else
				holder = (ViewHolder) vi.getTag();

			final ItemBean1 bean = list.get(position);
			// Only the item's first picture is shown in the grid.
			setItemImage560(DashboardActivity.this, holder.ivImage, bean.getItemPicture().get(0));
			holder.tvTitle.setText(bean.getTitle());

			// The click listener is set again on every bind, so a recycled row opens the item it
			// shows now and not the one it showed before. The item's id is passed as the "itemid"
			// extra.
			vi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					startActivity(new Intent(DashboardActivity.this, ItemDetailActivity.class).putExtra("itemid",
							bean.getId()));
				}
			});
			return vi;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press closes an open drawer; otherwise the home screen, the root of the task
		// after sign-in, finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isOpen) {
				isOpen = false;
				mDrawerLayout.closeDrawer(llMenuBar);
				ibMenu.setImageResource(R.drawable.icn_menu);
			} else {
				finish();
			}
			return true;
		}
		// Repeats of a held back key, and every other key, fall through to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each btn method takes a View, the signature that a layout's onClick handler needs. Each one
	 * closes the drawer before starting its screen, so the drawer is closed when the user comes
	 * back.
	 */
	public void btnHelp(View v) {
		openCloseMenu();
		startActivity(new Intent(getApplicationContext(), HelpActivity.class));
	}

	/**
	 * Already on this screen, so only the menu closes.
	 */
	public void btnHome(View v) {
		openCloseMenu();
	}

	public void btnUploadItem(View v) {
		openCloseMenu();
		startActivity(new Intent(getApplicationContext(), UploadItemActivity.class));
	}

	public void btnCategory(View v) {
		openCloseMenu();
		startActivity(new Intent(getApplicationContext(), CategoriesActivity.class));
	}

	public void btnInbox(View v) {
		openCloseMenu();
		startActivity(new Intent(getApplicationContext(), ListMessageActivity.class));
	}

	public void btnFollowers(View v) {
		openCloseMenu();
		// Followers and followings both open FollowersActivity; the "isFollowings" extra tells it
		// which list to show.
		startActivity(new Intent(getApplicationContext(), FollowersActivity.class).putExtra("isFollowings", false));
	}

	public void btnFollowings(View v) {
		openCloseMenu();
		startActivity(new Intent(getApplicationContext(), FollowersActivity.class).putExtra("isFollowings", true));
	}

	public void btnFavourite(View v) {
		openCloseMenu();
		// The saved items open in SavedTradeActivity, which is told which list to show by the
		// "TradeOffers" extra, set to "SavedItem".
		startActivity(new Intent(getApplicationContext(), SavedTradeActivity.class).putExtra("TradeOffers", "SavedItem"));
	}

	public void btnNotification(View v) {
		openCloseMenu();
		startActivity(new Intent(getApplicationContext(), ListNotificationActivity.class));
	}

	public void btnMyTrades(View v) {
		openCloseMenu();
		startActivity(new Intent(getApplicationContext(), MyTradeActivity.class));
	}

	public void btnInvite(View v) {
		openCloseMenu();
		startActivity(new Intent(getApplicationContext(), InviteFriendsActivity.class));
	}

	public void btnSettings(View v) {
		openCloseMenu();
		startActivity(new Intent(getApplicationContext(), SettingActivity.class));
	}

	public void btnMyProfile(View v) {
		openCloseMenu();
		startActivity(new Intent(getApplicationContext(), ProfileActivity.class));
	}

	/**
	 * The method decides from isOpen rather than from the drawer itself, so isOpen must match the
	 * drawer's real state. It always returns true.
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
	 * Keeps isOpen in step when the drawer is swiped by hand.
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

	public void btnLogout(View v) {
		openCloseMenu();
		// Because the dialog cannot be cancelled, it closes only through Yes or No, not through
		// the back key or an outside touch.
		new AlertDialog.Builder(this).setTitle("Logout").setMessage("Are you sure, you want to Logout?").setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// This runs outside the try, so the user preferences are reset even if the
						// Facebook steps below throw.
						setUserPref("", "", false, false);
						try {
							Session session = Session.getActiveSession();
							// Only an open Facebook session is closed, and its token is cleared.
							// The Facebook preferences file is emptied in any case unless an
							// earlier step has thrown.
							if (session != null && session.isOpened()) {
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
					// No does nothing here beyond the dialog's own dismissal.
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
}
