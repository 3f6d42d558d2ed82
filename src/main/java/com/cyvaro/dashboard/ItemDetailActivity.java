/*
 * Shows one listed item fetched from the server and lets the viewer favourite it, download or mail
 * its pictures, share it to Twitter or Facebook, open the owner's profile, chat, barter or report
 * it. onCreate wires the views and click handlers, reads the favourite state from the local
 * database, then calls getViewItem. The Volley response from getViewItem fills newBean, the two
 * picture lists, imgURL and itemUserId, and starts a Picasso load into image. The sharing,
 * mailing, barter and favourite paths all read that shared state, so before the response arrives
 * they see a placeholder bean and empty lists. Facebook posting runs through login,
 * SessionStatusCallback and postToFacebook, with isPosted guarding against a second feed dialog,
 * while Twitter runs through SocialAuthAdapter, ResponseListener and UploadImageListener.
 */
package com.cyvaro.dashboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.cyvaro.barter.BarterActivity;
import com.cyvaro.base.BaseActivity;
import com.cyvaro.base.Constant;
import com.cyvaro.bean.ItemBean;
import com.cyvaro.chat.ChatActivity;
import com.cyvaro.database.DataBaseAdapter;
import com.cyvaro.profile.ProfileActivity;
import com.cyvaro.utils.DownloadItemPic;
import com.cyvaro.utils.JazzyViewPager;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Detail screen for one item, built on BaseActivity, which supplies the header views, loader,
 * popups, login user id and network check used here.
 */
public class ItemDetailActivity extends BaseActivity {

	/**
	 * Mirrors whether the item is in this user's local favourites; it decides both the header icon
	 * and whether a confirmed tap adds or deletes.
	 */
	boolean isAddedToFavourite = false;
	ImageButton ibTwitter, ibFacebook;
	JazzyViewPager pvItems;
	TextView tvUsername, tvItemName, tvItemCategory, tvDesc,
			tvLocation, tvReportThis;
	LinearLayout llChatButtons;
	ItemBean newBean;
	/**
	 * getViewItem appends picture names here without clearing, and the same list objects are
	 * passed to both the placeholder bean and the loaded bean.
	 */
	List<String> itemPictureList = new ArrayList<String>();
	List<String> itemPictureListSize = new ArrayList<String>();
	ImageView ivUserIcon;
	SocialAuthAdapter adapter;
	Button btnBarter;
	/**
	 * Bitmap delivered by the Picasso target in getViewItem; the Twitter upload swaps in the
	 * no_item drawable while this is still null.
	 */
	Bitmap image;
	/**
	 * Server URL plus the stored 560 image prefix; a picture name is appended to form a full image
	 * URL.
	 */
	String imgURL;
	String itemId;
	SessionStatusCallback statusCallback;
	/**
	 * Footer appended to mailed and Facebook-shared text; Twittermsg is the Twitter variant.
	 */
	String msg = " - Found on CyvaRo\n www.swapmarket.example";
	String Twittermsg = "Found on CyvaRo\nwww.swapmarket.example";
	LinearLayout llProfile;
	/**
	 * isFromNotification makes checkForExit open the dashboard before finishing; isFromViewTrade
	 * is read from the FromViewTrade extra.
	 */
	boolean isFromNotification = false,isFromViewTrade;
	Bitmap sharedImage;
	/**
	 * Set true just before a Facebook feed dialog is built, so a tap and the session callback do
	 * not both open one; cleared by the success dialog's Ok or a non-cancel error.
	 */
	boolean isPosted = false;
	WebDialog feedDialog;
	Session session;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_itemdetail);

		tvHeaderText = (TextView) findViewById(R.id.tvHeaderText);
		ibTwitter = (ImageButton) findViewById(R.id.ibTwiter);
		ibFacebook = (ImageButton) findViewById(R.id.ibFacebook);

		tvHeaderText.setVisibility(View.VISIBLE);
		tvHeaderText.setText(R.string.header_item);
		ibHeaderCloseLeft = (ImageButton) findViewById(R.id.ibHeaderCloseLeft);
		ibHeaderCloseLeft.setVisibility(View.VISIBLE);
		ibHeaderCloseLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkForExit();
			}
		});

		// Defaults to false when the extra is absent, so exiting just finishes.
		if (getIntent().hasExtra("isFromNotification"))
			isFromNotification = getIntent().getBooleanExtra(
					"isFromNotification", false);

		statusCallback = new SessionStatusCallback();

		llChatButtons = (LinearLayout) findViewById(R.id.llChatButtons);

		ibHeaderFav = (ImageButton) findViewById(R.id.ibHeaderFav);
		ibHeaderFav.setVisibility(View.VISIBLE);
		ibHeaderOther = (ImageButton) findViewById(R.id.ibHeaderOther);
		ibHeaderOther.setVisibility(View.VISIBLE);

		// Without an itemid extra itemId stays null, no favourite matches it and getViewItem sends
		// a null id.
		if (getIntent().hasExtra("itemid")) {
			itemId = getIntent().getExtras().getString("itemid");
		}
		btnBarter =(Button) findViewById(R.id.btnBarter);
		tvReportThis = (TextView)findViewById(R.id.tvReport);
		
		// Opened from a trade view, the barter and report controls are hidden.
		if(getIntent().hasExtra("FromViewTrade"))
		{
			isFromViewTrade = getIntent().getBooleanExtra("FromViewTrade",false);
			btnBarter.setVisibility(View.GONE);
			tvReportThis.setVisibility(View.GONE);
		}
		
		// Marks the item favourited when any saved favourite of this user has the same id; the
		// filled icon shows the favourited state.
		listItem = new DataBaseAdapter(ItemDetailActivity.this)
				.getAllFavourites(currentLoginUserId);

		for (int i = 0; i < listItem.size(); i++) {
			if (listItem.get(i).getId().equals(itemId)) {
				isAddedToFavourite = true;
				ibHeaderFav.setImageDrawable(getResources().getDrawable(
						R.drawable.icn_add_favourite));
			}
		}
		if (!isAddedToFavourite) {
			ibHeaderFav.setImageDrawable(getResources().getDrawable(
					R.drawable.icn_favourite));
		}

		ivUserIcon = (ImageView) findViewById(R.id.ivUserIcon);
		tvUsername = (TextView) findViewById(R.id.tvUsername);
		tvItemName = (TextView) findViewById(R.id.tvItemName);
		tvItemCategory = (TextView) findViewById(R.id.tvItemCategory);
		tvDesc = (TextView) findViewById(R.id.tvDesc);
		tvLocation = (TextView) findViewById(R.id.tvLocation);

		pvItems = (JazzyViewPager) findViewById(R.id.pvItems);
		pvItems.setTransitionEffect(JazzyViewPager.TransitionEffect.Accordion);
		adapter = new SocialAuthAdapter(new ResponseListener());

		llProfile = (LinearLayout) findViewById(R.id.llProfile);

		llProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(ItemDetailActivity.this,
						ProfileActivity.class).putExtra("itemUserId",
						itemUserId));
			}
		});

		// Shows the downloading popup, then hands every picture name and the 560 prefix to
		// DownloadItemPic; with no pictures loaded only the popup appears.
		ibHeaderOther.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				displayPopUp(getString(R.string.app_name),
						getString(R.string.alert_downloading), false);

				if (itemPictureList.size() > 0) {
					new DownloadItemPic(ItemDetailActivity.this,
							itemPictureList, Constant.SERVER_URL
									+ getApplication()
											.getSharedPreferences(
													Constant.PREF_NAME, Context.MODE_PRIVATE)
											.getString(
													Constant.PREF_IMG_URL_560,
													""));
				}
			}
		});

		// Both branches open the same confirmation; only the wording depends on the current state,
		// and the toggle happens in addToFavourite.
		ibHeaderFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (isAddedToFavourite) {
					addOrRemoveFav(
							getResources().getString(R.string.alert_confirm),
							getResources().getString(
									R.string.alert_removeFavMessage));
				} else {
					addOrRemoveFav(
							getResources().getString(R.string.alert_confirm),
							getResources().getString(
									R.string.alert_addFavMessage));
				}
			}
		});
		// Placeholder bean that shares the picture lists until the server response replaces it
		// with a fully populated bean.
		newBean = new ItemBean();
		newBean.setItemPicture(itemPictureList);
		newBean.setItemPictureSize(itemPictureListSize);

		// Starts SocialAuth's Twitter authorization; on success ResponseListener.onComplete
		// uploads the item.
		ibTwitter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adapter.authorize(ItemDetailActivity.this,
						SocialAuthAdapter.Provider.TWITTER);
			}
		});
		ibFacebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// login may open the session asynchronously; if it is already open, publish
				// permission is requested and the post made at once, otherwise
				// SessionStatusCallback posts when the session opens.
				if (isOnline()) {
					login();
					if (session.isOpened()) {
						Session.NewPermissionsRequest permisionReq = new Session.NewPermissionsRequest(
								ItemDetailActivity.this, Arrays.asList("publish_actions"));
						session.requestNewPublishPermissions(permisionReq);
						if (isPosted == false) {
							postToFacebook();
						}
					}
				} else {
					WebNetworkAlert();
				}
			}
		});
		// Runs last so every view and handler the response touches is already set up.
		getViewItem(itemId, currentLoginUserId);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the first back press of a held key; the event still goes to the superclass
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			checkForExit();
		}

		return super.onKeyDown(keyCode, event);
	}

	public void checkForExit() {
		// When launched from a notification the dashboard is started before this screen finishes;
		// otherwise it just finishes.
		if (isFromNotification) {
			startActivity(new Intent(ItemDetailActivity.this,
					DashboardActivity.class));
			finish();
		} else {
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to the active Facebook session so its login and permission flows can
		// complete.
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);
	}

	/*
	 * Private class to authorize user for his account
	 */
	private final class ResponseListener implements DialogListener {

		/**
		 * Saved in onComplete so onError can sign out of the same provider.
		 */
		String providerName;

		@Override
		public void onComplete(Bundle values) {
			// Builds the tweet text from newBean and uploads it with the first picture's URL and
			// the cached bitmap through UploadImageListener.
			if (isOnline()) {
				try {
					String path = Constant.SERVER_URL
							+ getApplication()
									.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE)
									.getString(Constant.PREF_IMG_URL, "");

					// Picasso may not have delivered yet, so a bundled placeholder bitmap is used
					// instead.
					if (image == null) {
						image = BitmapFactory.decodeResource(getResources(),
								R.drawable.no_item);
					}
					providerName = values.getString("provider");

					System.currentTimeMillis();

					String message = "Item : " + newBean.getTitle()
							+ "\nCategory :" + newBean.getCategory()
							+ "\nDescription :" + newBean.getDescription()
							+ "\n\n" + Twittermsg;

					// With no pictures loaded get(0) throws; the catch below prints it and nothing
					// is uploaded.
					adapter.uploadImageAsync(message, imgURL
							+ newBean.getItemPicture().get(0), image, 100,
							new UploadImageListener());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				WebNetworkAlert();
			}
		}

		@Override
		public void onError(SocialAuthError error) {
			// Signs out of the provider so the next tap starts a fresh authorization.
			adapter.signOut(getApplicationContext(), providerName);
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onBack() {
		}
	}

	/**
	 * Reuses the active Facebook session or creates and registers a new one.
	 */
	public void login() {
		try {
			session = Session.getActiveSession();

			if (session == null) {
				if (session == null) {
					session = new Session(this);
				}
				Session.setActiveSession(session);
			}
			// A session that is neither open nor closed is opened for read with statusCallback;
			// otherwise openActiveSession is called with the login UI allowed.
			if (!session.isOpened() && !session.isClosed()) {
				session.openForRead(new Session.OpenRequest(this)
						.setCallback(statusCallback));
			} else {
				Session.openActiveSession(this, true, statusCallback);
			}
		} catch (Exception e) {
			// On any failure the session's token information is cleared so the next login starts
			// over.
			e.printStackTrace();
			session.closeAndClearTokenInformation();
		}
	}

	/**
	 * Receives Facebook session state changes; once the session opens it posts the item unless a
	 * post is already under way.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception ex) {
			if (ex != null) {
				ex.printStackTrace();
			}
			if (state.isOpened()) {
				Log.i("", "Logged in...");
				if (isPosted == false) {
					postToFacebook();
				}
			} else if (state.isClosed()) {
				Log.i("", "Logged out...");

			}
		}
	}

	/*
	 * Private class for post image and text on user's timeline
	 */
	private final class UploadImageListener implements SocialAuthListener {

		/**
		 * A failed Twitter upload is only logged; no message is shown.
		 */
		@Override
		public void onError(SocialAuthError arg0) {
			Log.d("Custom-UI", "Uploading Data - SocialAuthError");

		}

		/**
		 * Reports a successful Twitter upload; Ok clears isPosted.
		 */
		@Override
		public void onExecute(String arg0, Object arg1) {
			Log.d("Custom-UI", "Uploading Data - onExecute");
			new AlertDialog.Builder(ItemDetailActivity.this)
					.setTitle(getString(R.string.app_name))
					.setMessage("Message has been posted successfully.")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									isPosted = false;
								}
							}).show();
		}

	}

	// --------------------Web Service Calling -------------------//

	/*
	 * WebService for showing the item summary along with details
	 */
    public void getViewItem(String itemId, String login_id) {
         // Request body is the item id, the login user and the stored latitude and longitude,
         // falling back to the default coordinates when none are stored.
         SharedPreferences pref = getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE);
         showLoader(ItemDetailActivity.this, getResources().getString(R.string.alert_item_detail));
         JSONObject itemReqObject = null;
         RequestQueue queue = MyVolley.getInstance(this).getRequestQueue();
         String serverRequest = Constant.WEBSERVICE_VIEW_ITEM;

        try {
             itemReqObject = new JSONObject();
             itemReqObject.put(Constant.TAG_ID, itemId);
             itemReqObject.put(Constant.TAG_LOGIN_USER, login_id);
             itemReqObject.put(Constant.TAG_LATITUDE, pref.getString(
                     Constant.PREF_LATITUDE, Constant.DEF_LATITUDE));
             itemReqObject.put(Constant.TAG_LONGITUDE, pref.getString(
                     Constant.PREF_LONGITUDE, Constant.DEF_LONGITUDE));
             Log.d("", "View Item Request---" + itemReqObject.toString());

        } catch (Exception e) {
             Toast.makeText(this, "Exception in Json Request", Toast.LENGTH_LONG).show();
        }

         // POST with a JSON body; the listener runs on the main thread, so it updates views
         // directly.
         JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, serverRequest, itemReqObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                         Log.e("", "View Item Response : " + response.toString());
                         // Any status other than the fail value is handled as success.
                         JSONObject serverResponse = response.getJSONObject(Constant.VIEW_ITEMS_TAG_ACTION);
                         Ws_Status = serverResponse.getString(Constant.TAG_STATUS);
                         Ws_Message = serverResponse.getString(Constant.TAG_MESSAGE);

                        if (!serverResponse.getString(Constant.TAG_STATUS).equalsIgnoreCase(Constant.TAG_STATUS_FAIL)) {
                             // Picture names and their height/width strings are appended in server
                             // order, so index i of each list describes the same picture.
                             JSONObject itemsObj = serverResponse.getJSONObject(Constant.TAG_ITEM_DETAILS);
                             JSONArray itemPicture = itemsObj.getJSONArray(Constant.TAG_ITEM_PICTURE);
                             for (int j = 0; j < itemPicture.length(); j++) {
                        	itemPictureList.add(itemPicture.getString(j));
                             }
                             JSONArray itemPictureSize = itemsObj.getJSONArray(Constant.TAG_HEIGHT_WIDTH);
                             for (int z = 0; z < itemPictureSize.length(); z++) {
                        	itemPictureListSize.add(itemPictureSize.getString(z));
                             }

                             // Positional constructor; the argument order must match ItemBean's
                             // parameter list, with blanks and zero filling fields the response
                             // does not carry.
                             newBean = new ItemBean(
                        	itemsObj.getString(Constant.TAG_ID),
                        	itemsObj.getString(Constant.TAG_TITLE),
                        	itemsObj.getString(Constant.TAG_DESCRIPTION),
                        	itemsObj.getString(Constant.TAG_USER_ID),
                        	itemsObj.getString(Constant.TAG_STATUS),
                        	itemsObj.getString(Constant.TAG_PRICE),
                        	itemsObj.getString(Constant.TAG_CREATED),
                        	itemsObj.getString(Constant.TAG_MODIFIED),
                        	itemsObj.getString(Constant.TAG_CATEGORY),
                        	"",
                        	itemsObj.getString(Constant.TAG_CONDITION),
                        	"", itemPictureList, 0, "",
                        	itemsObj.getString(Constant.TAG_PROFILE_PICTURE),
                        	itemsObj.getString(Constant.TAG_FIRST_NAME),
                        	itemsObj.getString(Constant.TAG_LAST_NAME),
                        	itemPictureListSize, "");
                             try {
                        	 new URL( getSharedPreferences(Constant.PREF_NAME,
                        		Context.MODE_PRIVATE).getString(Constant.PREF_IMG_URL_140,
                        		"") + newBean.getItemPicture().get(0).toString());
                             } catch (MalformedURLException e1) {
                        	e1.printStackTrace();
                             }

                             tvUsername.setText(newBean.getFirstName() + " "
                        	+ newBean.getLastName());
                             tvItemName.setText(newBean.getTitle());
                             tvItemCategory.setText(newBean.getCategory());

                             String desc = newBean.getDescription();
                             // The server sends HTML line breaks, which become newlines for the
                             // TextView.
                             desc = desc.replace("<br />", "\n");
                             tvDesc.setText(desc);
                             String distance;
                             // An empty distance becomes "0" so Double.valueOf does not throw; for
                             // example "3.456" shows as "3.46 Mi Away".
                             if (itemsObj.getString(Constant.TAG_DISTANCE).equalsIgnoreCase("")) {
                        	 distance = "0";
                             } else {
                        	 distance = itemsObj.getString(Constant.TAG_DISTANCE);
                             }

                             tvLocation.setText(String.format("%.2f",
                        	Double.valueOf(distance)) + " Mi Away");

                             setUserImage(ItemDetailActivity.this, ivUserIcon, newBean.getProfilePicture());

                             // The loader is hidden before the pictures load; the pager and
                             // Picasso fetch them afterwards.
                             hideLoader(ItemDetailActivity.this);

                             // imgURL must be set before the pager and Picasso below use it, and
                             // before any share or mail tap.
                             imgURL = Constant.SERVER_URL
                        	+ getApplication()
                        		.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE)
                        		.getString(Constant.PREF_IMG_URL_560, "");
                             itemUserId =newBean.getUserId();
                             Log.e("", "=====itemUsaerId"+imgURL+newBean.getItemPicture().get(0));

                             // Caches the first picture as a bitmap for the Twitter upload; a
                             // failed load leaves image unchanged.
                             Picasso.with(getApplicationContext()).load(imgURL
                        	+ newBean.getItemPicture().get(0)).into(
                        		new Target() {

                        		    @Override
                        		    public void onPrepareLoad(
                        		    	Drawable placeHolder) {
                        		    }

                        		    @Override
                        		    public void onBitmapLoaded(
                        		    	Bitmap mapResized,
                        		    	Picasso.LoadedFrom arg1) {
                        		    	 image = mapResized;
                        		    	 Log.i("",
                        		    		"=====Bitmap created");
                        		    }

                        		    @Override
                        		    public void onBitmapFailed(
                        		    	Drawable arg0) {
                        		    }
                        		});
                             
                             // An owner viewing their own item gets no chat buttons and no report
                             // link.
                             if(itemUserId.equalsIgnoreCase(currentLoginUserId)){
                            	 llChatButtons.setVisibility(View.GONE);
                            	 tvReportThis.setVisibility(View.GONE);
                             }

                             pvItems.setAdapter(new ItemImageSliderAdapter(ItemDetailActivity.this, pvItems,
                                   	newBean.getItemPicture(),
                                   	imgURL, newBean.getTitle()));
                             
                         } else {

                             // Server failure shows the status as title and the message as body.
                             hideLoader(ItemDetailActivity.this);
                             displayPopUp(Ws_Status, Ws_Message, true);
                        }
                } catch (Exception e) {

                     e.printStackTrace();
                     hideLoader(ItemDetailActivity.this);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // Network or timeout errors only hide the loader.
                volleyError.printStackTrace();
                hideLoader(ItemDetailActivity.this);
            }
        });
         // Timeout comes from Constant with one retry; a backoff multiplier of 1.0 doubles the
         // timeout for the retry.
         jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.TIME_STEMP, 1, 1.0f));
         queue.add(jsObjRequest);
    }


	/**
	 * Blocking download and decode, so it must run off the main thread; decodeStream returns null
	 * when the data is not an image.
	 */
	public static Bitmap getBitmapFromURL(String src) throws IOException {
		URL url = new URL(src);
		return BitmapFactory.decodeStream(url
				.openConnection().getInputStream());
	}

	/**
	 * Yes calls addToFavourite, which flips the state; No only dismisses.
	 */
	public void addOrRemoveFav(String title, String message) {
		new AlertDialog.Builder(ItemDetailActivity.this).setTitle(title)
				.setMessage(message)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						addToFavourite();
						dialog.dismiss();
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	public void addToFavourite() {
		try {

			// Deletes or saves newBean as it stands for this user, then flips the icon and the
			// flag to match.
			if (isAddedToFavourite) {
				new DataBaseAdapter(ItemDetailActivity.this).deleteFav(newBean,
						currentLoginUserId);
				ibHeaderFav.setImageDrawable(getResources().getDrawable(
						R.drawable.icn_favourite));
				isAddedToFavourite = false;
			} else {
				new DataBaseAdapter(ItemDetailActivity.this).addFavourite(
						newBean, currentLoginUserId);
				ibHeaderFav.setImageDrawable(getResources().getDrawable(
						R.drawable.icn_add_favourite));
				isAddedToFavourite = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens chat with the item's owner, whose id getViewItem sets from the loaded item.
	 */
	public void btnContact(View v) {
		startActivity(new Intent(ItemDetailActivity.this, ChatActivity.class)
				.putExtra("ToUserid", itemUserId));
	}
	/**
	 * Passes the owner id from newBean to the barter screen.
	 */
	public void btnBarter(View v) {
		startActivity(new Intent(ItemDetailActivity.this, BarterActivity.class)
		.putExtra("ItemUserid", newBean.getUserId()));
	}

	
	public void tvReportThis(View v) {
		callReportThisItem();
	}
	
	
	/**
	 * Reports the item with the current user id and a fixed comment text.
	 */
	void callReportThisItem() {
		showLoader(getApplicationContext(),getString(R.string.alert_report_item));
		JSONObject reportItemReqObject = null;
		RequestQueue queue = MyVolley.getInstance(this).getRequestQueue();
		String serverRequest = Constant.WEBSERVICE_REPORT_ITEM;
		Log.e("", "Report Item URL : " + serverRequest);
		
		try {
			reportItemReqObject = new JSONObject();
			reportItemReqObject.put(Constant.TAG_ITEM_ID, itemId);
			reportItemReqObject.put(Constant.TAG_USER_ID, currentLoginUserId);
			reportItemReqObject.put(Constant.TAG_COMMENT, "comment");
			Log.d("ItemDetailActivity", "Report Item Request--->" + reportItemReqObject.toString());
			
		} catch (Exception e) {}
		
		
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, serverRequest, reportItemReqObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						
						try {
								Log.e("ItemDetailActivity", "Report Item Response : "
										+ response.toString());
						
								JSONObject serverResponse = response.getJSONObject(Constant.REPORT_ITEM_TAG_ACTION);
								Ws_Status = serverResponse
										.getString(Constant.TAG_STATUS);
								Ws_Message = serverResponse
										.getString(Constant.TAG_MESSAGE);
								
								// Both outcomes hide the loader and show the server's status and
								// message.
								if (serverResponse.getString(Constant.TAG_STATUS)
										.equalsIgnoreCase(Constant.TAG_STATUS_FAIL)) {
									hideLoader(getApplicationContext());
									displayPopUp(Ws_Status, Ws_Message, false);
								}
								else
								{
									hideLoader(getApplicationContext());
									displayPopUp(Ws_Status, Ws_Message, false);
								}
					
						} catch (Exception e) {
							hideLoader(getApplicationContext());
							e.printStackTrace();
						} 
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError e) {
						hideLoader(getApplicationContext());
						e.printStackTrace();
					}
				});
		// With a 5000 ms timeout and one retry, the retry waits 10000 ms because the multiplier of
		// 1.0 doubles it.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		queue.add(jsObjRequest);
	}
	

	/**
	 * Downloads picture 0 in the background and makes an ARGB_8888 mutable copy. It inserts the
	 * copy into MediaStore under the title "Item" so the mail can attach it by content Uri. Before
	 * the item has loaded, or when its picture cannot be read, no mail is offered.
	 */
	public void btnMail(View v) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				try {
					// Uses the 560 prefix, the same size the pager shows.
					URL url = new URL(imgURL + newBean.getItemPicture().get(0));
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					connection.setDoInput(true);
					connection.connect();
					InputStream input = connection.getInputStream();	
					
					// decodeStream yields null for unreadable data; the copy then throws and the
					// catch below ends the task.
					Bitmap immutableBpm = BitmapFactory.decodeStream(input);
					input.close();
					connection.disconnect();
					// A mutable copy is needed because Canvas accepts only mutable bitmaps.
					Bitmap mutableBitmap = immutableBpm.copy(Bitmap.Config.ARGB_8888, true);
					
					View view=new View(ItemDetailActivity.this);
					Canvas canvas=new Canvas(mutableBitmap);
					view.draw(canvas);
					
					// insertImage returns the new image's content Uri string; a null result makes
					// Uri.parse throw, which the catch absorbs.
					String path = MediaStore.Images.Media.insertImage(
							getContentResolver(), mutableBitmap,
							"Item", null);
					Uri uri = Uri.parse(path);
					
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
					
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, newBean.getTitle());

					String message = "Title : " + newBean.getTitle()
							+ "\nCategory : " + newBean.getCategory()
							+ "\nDescription : " + newBean.getDescription()
							+ "\n\n" + msg;

					emailIntent.putExtra(Intent.EXTRA_TEXT, message);
					// The MIME type narrows the chooser to apps that accept image sends.
					emailIntent.setType("image/png");
					startActivity(Intent.createChooser(emailIntent,
							"Send mail..."));

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

		}.execute();
	}

	public void postToFacebook() {
		try {
			// The Facebook preview uses the 140 thumbnail prefix rather than the 560 one.
			String url = Constant.SERVER_URL
					+ getApplication()
							.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE)
							.getString(Constant.PREF_IMG_URL_140, "");
			Bundle params = new Bundle();
			String Message = "Item : " + newBean.getTitle() + " " + "Category :"
					+ newBean.getCategory();
			params.putString("name", Message);
			params.putString("caption", newBean.getDescription() + "\n" + msg);
			params.putString("link", "");
			params.putString("picture",
					url + newBean.getItemPicture().get(0).toString());

			// Set before building so a session callback arriving meanwhile does not open a second
			// dialog.
			isPosted = true;
			feedDialog = (new WebDialog.FeedDialogBuilder(ItemDetailActivity.this,
					session, params)).setOnCompleteListener(
					new WebDialog.OnCompleteListener() {
						@Override
						public void onComplete(Bundle values,
								FacebookException error) {
							// A post_id means the post was published; no error and no post_id
							// shows nothing.
							if (error == null) {
								final String postId = values.getString("post_id");
								if (postId != null) {
									new AlertDialog.Builder(ItemDetailActivity.this)
											.setTitle(
													getString(R.string.app_name))
											.setMessage(
													"Message has been posted successfully.")
											.setPositiveButton(
													"Ok",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															isPosted = false;

														}
													}).show();

								}
							} else if (!(error instanceof FacebookOperationCanceledException)) {
								isPosted = false;
								Toast.makeText(
										getApplicationContext(),
										"Network Error", Toast.LENGTH_SHORT)
										.show();
							}
						}
					}).build();

			if (feedDialog.isShowing()) {
				feedDialog.dismiss();
			}
			// Shows the feed dialog, which publishes through the current session.
			feedDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
