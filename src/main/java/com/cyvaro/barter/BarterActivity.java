/*
 * Loads the items of the logged-in user and of one other user (whose id comes in as an intent
 * extra) with a single POST, shows each user's items in a checkable list, and sends a trade offer
 * built from the items ticked on both sides. onResume clears all four item lists and calls
 * callbothItems, whose response fills listOtherItems and listLoginItems and installs one adapter
 * per list. The adapters record ticks in listOfferOtherItems and listOfferLoginItems.
 * btnSubmitOffer requires picks on both sides before callMakeOfferWS joins their ids and posts the
 * offer, and a successful offer triggers postNotification with the returned trade id. Every
 * request goes through the shared Volley queue with the same timeout and retry settings.
 */
package com.cyvaro.barter;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.cyvaro.RegisterDeviceOnServer;
import com.cyvaro.base.BaseActivity;
import com.cyvaro.base.Constant;
import com.cyvaro.bean.ItemBean;
import com.cyvaro.bean.UserBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BarterActivity extends BaseActivity {
	TextView tvOtherUserName, tvLoginUserName;
	ImageView ivOtherUserIcon, ivLoginUserIcon;
	ListView lvLoginUserItems, lvOtherUserItems;
	/**
	 * Items the logged-in user has ticked to give. LoginUserItemAdapter fills this list and
	 * callMakeOfferWS reads it.
	 */
	List<ItemBean> listOfferLoginItems = new ArrayList<ItemBean>();
	/**
	 * Items of the other user that have been ticked to receive. OtherUserItemAdapter fills this
	 * list and callMakeOfferWS reads it.
	 */
	List<ItemBean> listOfferOtherItems = new ArrayList<ItemBean>();
	/**
	 * All items of the logged-in user as parsed from the response. LoginUserItemAdapter holds this
	 * same list instance, so clearing it also empties the list on screen.
	 */
	List<ItemBean> listLoginItems = new ArrayList<ItemBean>();
	List<ItemBean> listOtherItems = new ArrayList<ItemBean>();
	UserBean loginUserbean = new UserBean();
	UserBean otherUserbean = new UserBean();
	String otherUserName;
	String otherUserEmail;
	String otherUserContact;
	String otherUserReview;
	String otherUserProfilePic;
	/**
	 * Id of the other user, sent as the user id in callbothItems, as the seller id in the offer
	 * and as the recipient of the notification. It keeps its default when the intent has no such
	 * extra.
	 */
	String ItemUserid = "";
	ItemBean itemBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barter);
		tvHeaderText = (TextView) findViewById(R.id.tvHeaderText);
		tvHeaderText.setVisibility(View.VISIBLE);
		tvHeaderText.setText(R.string.header_barter);
		ibHeaderBack = (ImageButton) findViewById(R.id.ibHeaderBack);
		ibHeaderBack.setVisibility(View.VISIBLE);
		ibHeaderBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		tvOtherUserName = (TextView) findViewById(R.id.tvOtherUsername);
		ivOtherUserIcon = (ImageView) findViewById(R.id.ivOtherUserIcon);
		tvLoginUserName = (TextView) findViewById(R.id.tvLoginUsername);
		ivLoginUserIcon = (ImageView) findViewById(R.id.ivLoginUserIcon);
		lvLoginUserItems = (ListView) findViewById(R.id.lvLoginUserItems);
		lvOtherUserItems = (ListView) findViewById(R.id.lvOtherUserItems);

		// The extra is read only here, so every later onResume reloads for the same other user.
		if (getIntent().hasExtra("ItemUserid")) {
			ItemUserid = getIntent().getStringExtra("ItemUserid");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both the full lists and the picks are cleared before reloading, because the response
		// handler only appends. Without the clear, a second resume would show every item twice.
		// The old ticks are dropped too, so the user selects again after returning.
		if (isOnline()) {
			listLoginItems.clear();
			listOtherItems.clear();
			listOfferLoginItems.clear();
			listOfferOtherItems.clear();
			// The lists shown are emptied, so their adapters are told before the next layout.
			if (lvOtherUserItems.getAdapter() != null)
				((BaseAdapter) lvOtherUserItems.getAdapter()).notifyDataSetChanged();
			if (lvLoginUserItems.getAdapter() != null)
				((BaseAdapter) lvLoginUserItems.getAdapter()).notifyDataSetChanged();
			// currentLoginUserId comes from BaseActivity and identifies the logged-in side of the
			// trade.
			callbothItems(ItemUserid, currentLoginUserId);
		} else {
			WebNetworkAlert();
		}
	}

	/**
	 * Shows a loader, posts both user ids and fills both sides of the screen from the reply. The
	 * other user's part is parsed and its adapter set first, then the login user's part. If any
	 * expected key is missing, the JSONException jumps to the catch, which only hides the loader.
	 * In that case any side that was already parsed stays on screen.
	 */
	public void callbothItems(String ItemUserid, String loginUserid) {
		showLoader(BarterActivity.this, getResources().getString(R.string.alert_trade));
		JSONObject itemReqObject = null;
		RequestQueue queue = MyVolley.getInstance(this).getRequestQueue();
		String serverRequest = Constant.WEBSERVICE_BOTH_ITEMS;
		try {
			itemReqObject = new JSONObject();
			itemReqObject.put(Constant.TAG_USER_ID, ItemUserid);
			itemReqObject.put(Constant.TAG_LOGIN_USER, loginUserid);
			Log.d("", "Both Items Request---" + itemReqObject.toString());
		} catch (Exception e) {
			Toast.makeText(this, "Exception in Json Request", Toast.LENGTH_LONG).show();
		}
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, serverRequest, itemReqObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.e("", "Both Items Response : " + response.toString());
							JSONObject serverResponse = response.getJSONObject(Constant.BOTH_ITEMS_TAG_ACTION);
							Ws_Status = serverResponse.getString(Constant.TAG_STATUS);
							Ws_Message = serverResponse.getString(Constant.TAG_MESSAGE);
							// The status is compared to the fail constant ignoring case. Any other
							// status value is treated as success.
							if (serverResponse.getString(Constant.TAG_STATUS).equalsIgnoreCase(Constant.TAG_STATUS_FAIL)) {
								hideLoader(BarterActivity.this);
								displayPopUp(Ws_Status, Ws_Message, true);
							} else {
								JSONObject otherUserObj = serverResponse.getJSONObject(Constant.TAG_OTHER_USER);
								hideLoader(BarterActivity.this);
								JSONArray otherItems = otherUserObj.getJSONArray(Constant.TAG_ITEM);
								// Each entry must carry every key read below, because getString
								// and getJSONArray throw when a key is absent, which aborts the
								// rest of the parsing.
								for (int j = 0; j < otherItems.length(); j++) {
									JSONObject obj = otherItems.getJSONObject(j);
									ItemBean item = new ItemBean();
									item.setId(obj.getString(Constant.TAG_ID));
									item.setUserId(obj.getString(Constant.TAG_USER_ID));
									item.setTitle(obj.getString(Constant.TAG_TITLE));
									item.setCreated(obj.getString(Constant.TAG_CREATED));
									item.setModified(obj.getString(Constant.TAG_MODIFIED));
									item.setDescription(obj.getString(Constant.TAG_DESCRIPTION));
									List<String> itemPictureList = new ArrayList<String>();
									JSONArray itemPicture = obj.getJSONArray(Constant.TAG_ITEM_PICTURE);
									// Picture names are copied in order. The adapters later show
									// only the first one.
									for (int k = 0; k < itemPicture.length(); k++) {
										String imageName = itemPicture.getString(k);
										itemPictureList.add(imageName);
									}
									item.setItemPicture(itemPictureList);
									listOtherItems.add(item);
								}
								Log.e("", "listOtherItems=====>" + listOtherItems.size());

								JSONObject otheruserObj = otherUserObj.getJSONObject(Constant.TAG_USER);
								Log.e("", "Other User Obj=====>" + otheruserObj.toString());
								otherUserbean.setId(otheruserObj.getString(Constant.TAG_ID));
								otherUserbean.setFirstname(otheruserObj.getString(Constant.TAG_FIRST_NAME).toString().trim());
								otherUserbean.setLastname(otheruserObj.getString(Constant.TAG_LAST_NAME).toString().trim());
								otherUserbean.setProfilepicture(otheruserObj.getString(Constant.TAG_PROFILEPICTURE));
								// The display name is the trimmed first name and last name joined
								// by one space, e.g. "Ann" and "Lee" give "Ann Lee".
								otherUserName = otherUserbean.getFirstname().toString().trim() + " " + otherUserbean.getLastname().toString().trim();
								tvOtherUserName.setText(otherUserName);
								setUserImage(getApplicationContext(), ivOtherUserIcon, otherUserbean.getProfilepicture());
								// A fresh adapter is built per response, so its selection array is
								// sized to the list that was just parsed.
								OtherUserItemAdapter adapter = new OtherUserItemAdapter(listOtherItems);
								lvOtherUserItems.setAdapter(adapter);

								// Parsing for login user items
								JSONObject loginUserObj = serverResponse.getJSONObject(Constant.TAG_LOGIN_USER);
								JSONObject loginObject = loginUserObj.getJSONObject(Constant.TAG_USER);
								Log.e("", "Other User Obj=====>" + loginObject.toString());
								loginUserbean.setId(loginObject.getString(Constant.TAG_ID));
								loginUserbean.setFirstname(loginObject.getString(Constant.TAG_FIRST_NAME).toString().trim());
								loginUserbean.setLastname(loginObject.getString(Constant.TAG_LAST_NAME).toString().trim());
								loginUserbean.setProfilepicture(loginObject.getString(Constant.TAG_PROFILEPICTURE));
								JSONArray loginItems = loginUserObj.getJSONArray(Constant.TAG_ITEM);
								for (int j = 0; j < loginItems.length(); j++) {
									JSONObject obj = loginItems.getJSONObject(j);
									ItemBean item = new ItemBean();
									item.setId(obj.getString(Constant.TAG_ID));
									item.setUserId(obj.getString(Constant.TAG_USER_ID));
									item.setTitle(obj.getString(Constant.TAG_TITLE));
									item.setCreated(obj.getString(Constant.TAG_CREATED));
									item.setModified(obj.getString(Constant.TAG_MODIFIED));
									item.setDescription(obj.getString(Constant.TAG_DESCRIPTION));
									List<String> itemPictureList = new ArrayList<String>();
									JSONArray itemPicture = obj.getJSONArray(Constant.TAG_ITEM_PICTURE);
									for (int k = 0; k < itemPicture.length(); k++) {
										String imageName = itemPicture.getString(k);
										itemPictureList.add(imageName);
									}
									item.setItemPicture(itemPictureList);
									listLoginItems.add(item);
								}
								Log.e("", "listLoginItems=====>" + listLoginItems.size());

								// The first and last names were already trimmed by the setters
								// above, so they are joined as they are.
								tvLoginUserName.setText(loginUserbean.getFirstname() + " " + loginUserbean.getLastname());
								setUserImage(getApplicationContext(), ivLoginUserIcon, loginUserbean.getProfilepicture());
								LoginUserItemAdapter loginadapter = new LoginUserItemAdapter(listLoginItems);
								lvLoginUserItems.setAdapter(loginadapter);
							}
						} catch (Exception e) {
							e.printStackTrace();
							hideLoader(BarterActivity.this);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						hideLoader(BarterActivity.this);
					}
				});
		// Constant.TIME_STEMP is used as the Volley timeout in milliseconds, with Volley's default
		// retry count and backoff multiplier. The same policy is used for all three requests.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.TIME_STEMP, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(jsObjRequest);
	}

	/**
	 * The offer needs at least one ticked item on each side. Otherwise a popup asks for a
	 * selection and no request is sent.
	 */
	public void btnSubmitOffer(View v) {
		if (listOfferLoginItems.size() <= 0 || listOfferOtherItems.size() <= 0) {
			displayPopUp(getString(R.string.alert_selectItem), false);
		} else {
			callMakeOfferWS();
		}
	}

	/**
	 * Joins the ids with commas by appending "id," for each bean and cutting the last character,
	 * e.g. ids 4 and 9 give "4,9," and then "4,9". Callers must pass a non-empty list, as
	 * btnSubmitOffer ensures, because for an empty list the substring end is -1 and it throws.
	 */
	String getItemIdFromList(List<ItemBean> list) {
		String itemid = "";
		for (int i = 0; i < list.size(); i++) {
			ItemBean bean = list.get(i);
			itemid += bean.getId() + ",";
		}
		return itemid.substring(0, itemid.length() - 1);
	}

	/**
	 * Posts the logged-in user id, the seller id and the two comma-joined id lists. A fail status
	 * shows the server message. Success stores the returned trade id, fires postNotification and
	 * then shows the message.
	 */
	public void callMakeOfferWS() {
		showLoader(BarterActivity.this, "Offering");
		JSONObject makeOfferReqObject = null;
		RequestQueue queue = MyVolley.getInstance(this).getRequestQueue();
		String serverRequest = Constant.WEBSERVICE_MAKE_OFFER;
		String loginUser_itemid = getItemIdFromList(listOfferLoginItems);
		String otherUser_itemid = getItemIdFromList(listOfferOtherItems);
		Log.d("", "Make Offer Server Request" + serverRequest);
		try {
			makeOfferReqObject = new JSONObject();
			makeOfferReqObject.put(Constant.TAG_USER_ID, currentLoginUserId);
			makeOfferReqObject.put(Constant.TAG_SELLER_ID, ItemUserid);
			makeOfferReqObject.put(Constant.TAG_USER_ITEM_ID, loginUser_itemid);
			makeOfferReqObject.put(Constant.TAG_ITEM_ID, otherUser_itemid);
			Log.d("", "Make Offer Request---" + makeOfferReqObject.toString());
		} catch (Exception e) {
			Toast.makeText(this, "Exception in Json Request", Toast.LENGTH_LONG).show();
		}
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, serverRequest, makeOfferReqObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.e("", "Make Offer Response : " + response.toString());
							JSONObject serverResponse = response.getJSONObject(Constant.MAKE_OFFER_TAG_ACTION);
							Ws_Status = serverResponse.getString(Constant.TAG_STATUS);
							Ws_Message = serverResponse.getString(Constant.TAG_MESSAGE);
							if (serverResponse.getString(Constant.TAG_STATUS).equalsIgnoreCase(Constant.TAG_STATUS_FAIL)) {
								hideLoader(BarterActivity.this);
								displayPopUp(Ws_Status, Ws_Message, false);
							} else {
								hideLoader(BarterActivity.this);
								// tradeID is an inherited field, so the id stays available to
								// BaseActivity after this callback.
								tradeID = serverResponse.getString(Constant.TAG_ADD_TO_PURCHASE_LIST_ID);
								// The notification is sent only after a successful offer, because
								// it needs the trade id returned here.
								postNotification(getString(R.string.noti_title_request), tradeID);
								displayPopUp(Ws_Status, Ws_Message, true);
							}
						} catch (Exception e) {
							e.printStackTrace();
							hideLoader(BarterActivity.this);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						hideLoader(BarterActivity.this);
					}
				});
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.TIME_STEMP, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(jsObjRequest);
	}

	/**
	 * Tells the server to notify the other user of the trade, sending this device's id and OS
	 * string. The outcome is only logged: a fail status writes an info log, a parse error shows a
	 * toast, and a network error is just printed. The offer flow does not wait for or depend on
	 * this result.
	 */
	public void postNotification(String message, String tradeId) {
		JSONObject postNotificationReqObject = null;
		RequestQueue queue = MyVolley.getInstance(this).getRequestQueue();
		String serverRequest = Constant.WEBSERVICE_POST_NOTIFICATION;
		Log.d("", "Post notification server url:-" + serverRequest);
		try {
			postNotificationReqObject = new JSONObject();
			postNotificationReqObject.put(Constant.TAG_ADD_TO_PURCHASE_LIST_ID, tradeId);
			postNotificationReqObject.put(Constant.TAG_FROM_USER_ID, currentLoginUserId);
			postNotificationReqObject.put(Constant.TAG_TO_USER_ID, ItemUserid);
			postNotificationReqObject.put(Constant.TAG_DEVICE_ID, RegisterDeviceOnServer.DEVICE_ID);
			postNotificationReqObject.put(Constant.TAG_MESSAGE, message);
			postNotificationReqObject.put(Constant.TAG_DEVICE_OS, getResources().getString(R.string.device_os));
			Log.d("", "Post Notification Request---" + postNotificationReqObject.toString());
		} catch (Exception e) {
			Toast.makeText(this, "Exception in Json Request", Toast.LENGTH_LONG).show();
		}
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, serverRequest, postNotificationReqObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.e("", "post Notification Response : " + response.toString());
							JSONObject serverResponse = response.getJSONObject(Constant.POST_NOTIFICATION_TAG_ACTION);
							Ws_Status = serverResponse.getString(Constant.TAG_STATUS);
							Ws_Message = serverResponse.getString(Constant.TAG_MESSAGE);
							if (serverResponse.getString(Constant.TAG_STATUS).equalsIgnoreCase(Constant.TAG_STATUS_FAIL)) {
								Log.i("Notification in BarterCash", "Notification does not post");
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(BarterActivity.this, "Error occurs while listing trades", Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.TIME_STEMP, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		queue.add(jsObjRequest);
	}

	/**
	 * Shows the other user's items, one row each, with an image and a checkbox. The tick state per
	 * position is kept in isSelected and mirrored into listOfferOtherItems.
	 */
	public class OtherUserItemAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		List<ItemBean> list = new ArrayList<ItemBean>();
		Picasso imageLoader;
		/**
		 * Indexed by row position and sized once from the list in the constructor, so the list
		 * must not grow while this adapter is in use.
		 */
		boolean[] isSelected;

		public OtherUserItemAdapter(List<ItemBean> list) {
			this.list = list;
			inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = Picasso.with(getApplicationContext());
			isSelected = new boolean[list.size()];
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the row id, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			final ViewHolder holder;
			// Recycled rows keep their ViewHolder in the tag, so the child views are looked up
			// only when a row is first inflated.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.row_barter_item, null);
				holder = new ViewHolder();
				holder.ivImage = (ImageView) vi.findViewById(R.id.ivIcon);
				holder.cbItem = (CheckBox) vi.findViewById(R.id.cbItem);
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}
			final ItemBean bean = list.get(position);
			// Only the first picture is shown. Each item needs at least one picture, as get(0)
			// throws on an empty list.
			setItemImage560(getApplicationContext(), holder.ivImage, bean.getItemPicture().get(0).toString());
			holder.cbItem.setVisibility(View.VISIBLE);
			// A recycled row's checkbox still shows the previous row's state, so it is reset from
			// isSelected on every bind.
			if (isSelected[position]) {
				holder.cbItem.setChecked(true);
			} else {
				holder.cbItem.setChecked(false);
			}
			// When there is exactly one item, it is ticked and added to the picks each time its
			// row is bound. The contains check keeps the pick list free of duplicates, and any
			// later rebind selects the item again.
			if (list.size() == 1) {
				isSelected[position] = true;
				holder.cbItem.setChecked(true);
				if (!listOfferOtherItems.contains(bean)) {
					listOfferOtherItems.add(bean);
				}
			}
			// A tap flips the checkbox against the stored state, reads the new state back into
			// isSelected, and adds or removes the bean from the picks. Matching uses ItemBean's
			// equality.
			vi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.cbItem.setChecked(!isSelected[position]);
					isSelected[position] = holder.cbItem.isChecked();
					if (isSelected[position]) {
						if (!listOfferOtherItems.contains(bean)) {
							listOfferOtherItems.add(bean);
						}
					} else {
						if (listOfferOtherItems.contains(bean)) {
							listOfferOtherItems.remove(bean);
						}
					}
					Log.v("", "vi Offer other user list size ====> " + listOfferOtherItems.size());
				}
			});
			return vi;
		}

		/**
		 * Caches the row's image and checkbox so they are not looked up again on reuse.
		 */
		public class ViewHolder {
			public ImageView ivImage;
			public CheckBox cbItem;
		}
	}

	/**
	 * Same row binding and tick logic as OtherUserItemAdapter, but over the logged-in user's items
	 * and writing into listOfferLoginItems.
	 */
	public class LoginUserItemAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		List<ItemBean> list = new ArrayList<ItemBean>();
		Picasso imageLoader;
		boolean[] isSelected;

		public LoginUserItemAdapter(List<ItemBean> list) {
			this.list = list;
			inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = Picasso.with(getApplicationContext());
			// Sized from the list passed in, which is listLoginItems right after it was filled.
			isSelected = new boolean[list.size()];
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			final ViewHolder holder;
			if (convertView == null) {
				vi = inflater.inflate(R.layout.row_barter_item, null);
				holder = new ViewHolder();
				holder.ivImage = (ImageView) vi.findViewById(R.id.ivIcon);
				holder.cbItem = (CheckBox) vi.findViewById(R.id.cbItem);
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}
			final ItemBean bean = list.get(position);
			// Only the first picture is shown, so an item without pictures makes get(0) throw.
			setItemImage560(getApplicationContext(), holder.ivImage, bean.getItemPicture().get(0).toString());
			holder.cbItem.setVisibility(View.VISIBLE);
			if (isSelected[position]) {
				holder.cbItem.setChecked(true);
			} else {
				holder.cbItem.setChecked(false);
			}
			// A lone item is selected automatically, so the logged-in side can be offered without
			// a tap.
			if (list.size() == 1) {
				isSelected[position] = true;
				holder.cbItem.setChecked(true);
				if (!listOfferLoginItems.contains(bean)) {
					listOfferLoginItems.add(bean);
				}
			}
			// Toggling updates isSelected and listOfferLoginItems together, which is what
			// btnSubmitOffer and getItemIdFromList later read.
			vi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.cbItem.setChecked(!isSelected[position]);
					isSelected[position] = holder.cbItem.isChecked();
					if (isSelected[position]) {
						if (!listOfferLoginItems.contains(bean)) {
							listOfferLoginItems.add(bean);
						}
					} else {
						if (listOfferLoginItems.contains(bean)) {
							listOfferLoginItems.remove(bean);
						}
					}
					Log.v("", "vi Offer login user list size ====> " + listOfferLoginItems.size());
				}
			});
			return vi;
		}

		/**
		 * Row view cache stored in the view tag, as in the other adapter.
		 */
		public class ViewHolder {
			public ImageView ivImage;
			public CheckBox cbItem;
		}
	}
}
