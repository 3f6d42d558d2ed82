/*
 * Lets the user post a new item, or edit one passed in as an "bean" extra, through a form with a
 * title, a description, a category spinner, a location and up to four pictures taken with the
 * camera or picked from the gallery. Each picture slot's file path is kept in selectedImageUri and
 * is filled by onActivityResult after openImageIntent starts the camera or the picker. btnUpload
 * checks the form and then hands the paths to uploadItemImages, which sends each file in its own
 * background multipart POST. The server's image names and sizes are gathered into comma-terminated
 * strings, and when the last upload task ends, uploadItem posts the item as JSON through Volley. A
 * side drawer menu, whose open state is mirrored in isOpen, links to the app's other screens, and
 * an interstitial ad loaded at creation is shown after a successful post.
 */
package com.cyvaro.uploaditem;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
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
import com.cyvaro.bean.ItemBean;
import com.cyvaro.categories.CategoriesActivity;
import com.cyvaro.dashboard.DashboardActivity;
import com.cyvaro.dashboard.FollowersActivity;
import com.cyvaro.help.HelpActivity;
import com.cyvaro.inviteFriends.InviteFriendsActivity;
import com.cyvaro.login.LoginActivity;
import com.cyvaro.login.MapActivity;
import com.cyvaro.messages.ListMessageActivity;
import com.cyvaro.notification.ListNotificationActivity;
import com.cyvaro.profile.ProfileActivity;
import com.cyvaro.settings.SettingActivity;
import com.cyvaro.trade.MyTradeActivity;
import com.cyvaro.trade.SavedTradeActivity;
import com.facebook.Session;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadItemActivity extends BaseActivity {

	// widget declaration
	FrameLayout flMain;

	EditText etTitle, etDesc;
	ImageView ivImage1, ivImage2, ivImage3, ivImage4, ivUploadImage;
	ImageView ivUserIcon;

	// Image Cancel [x]
	ImageButton ibCancel1, ibCancel2, ibCancel3, ibCancel4;

	TextView tvLocation;
	Spinner spCategory;
	ScrollView llMenuBar;
	ImageButton ibMenu;
	FrameLayout parentView;
	Uri selectedImage = null;
	/**
	 * One path per picture slot, indexed 0 to 3 like ivImage1 to ivImage4; an empty string marks
	 * an empty slot, and btnUpload skips those slots.
	 */
	String[] selectedImageUri = { "", "", "", "" };
	/**
	 * Filled by convertStringToJson as "name," per uploaded picture, so two uploads give "a,b,";
	 * itemImagesSize grows in step with it, and uploadItem strips the final comma from both.
	 */
	String itemImagesName = "";
	String itemImagesSize = "";
	String title, desc;
	/**
	 * position is the slot (0 to 3) waiting for the camera or gallery result; the two request
	 * codes tell onActivityResult which source answered.
	 */
	int position, SELECT_PICTURE = 1, CAPTURE_PICTURE = 2;

	int totalSize = 0;
	/**
	 * Number of upload tasks whose onPostExecute has run in the current uploadItemImages call; it
	 * is reset to 0 at the start of each call.
	 */
	int cnt;
	long size;
	/**
	 * Non-null only in edit mode; its id is then sent so the service updates that item.
	 */
	ItemBean bean;
	// For Right Nevigation bar
	DrawerLayout mDrawerLayout;
	/**
	 * Mirrors whether the drawer is open; openCloseMenu, onKeyDown and RightMenuListener all
	 * update it, so a swipe and a button tap stay in agreement.
	 */
	boolean isOpen = false;
	InterstitialAd mInterstitialAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uploaditem);

		llMenuBar = (ScrollView) findViewById(R.id.llMenuBar);
		ivUserIcon = (ImageView) findViewById(R.id.ivUserIcon);
		ibMenu = (ImageButton) findViewById(R.id.ibHeaderMenu);
		ibMenu.setVisibility(View.VISIBLE);
		// Locate the DrawerLayout
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The listener resets isOpen when the drawer is opened or closed by a swipe rather than
		// through openCloseMenu.
		mDrawerLayout.setDrawerListener(new RightMenuListener());

		parentView = (FrameLayout) findViewById(R.id.llContent);
		tvLocation = (TextView) findViewById(R.id.tvLocation);

		ivImage1 = (ImageView) findViewById(R.id.ivImage1);
		ivImage2 = (ImageView) findViewById(R.id.ivImage2);
		ivImage3 = (ImageView) findViewById(R.id.ivImage3);
		ivImage4 = (ImageView) findViewById(R.id.ivImage4);

		// Image Cancel Buttons
		ibCancel1 = (ImageButton) findViewById(R.id.ibCancel1);
		ibCancel2 = (ImageButton) findViewById(R.id.ibCancel2);
		ibCancel3 = (ImageButton) findViewById(R.id.ibCancel3);
		ibCancel4 = (ImageButton) findViewById(R.id.ibCancel4);

		// To cancel Image from for Upload
		ibCancel1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the slot's path is what drops the picture from the upload; the view
				// goes back to the plus icon and the cancel button hides until a new picture is
				// chosen.
				selectedImageUri[0] = "";
				ivImage1.setImageResource(R.drawable.icn_plus_128);
				ibCancel1.setVisibility(View.GONE);
			}
		});
		ibCancel2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedImageUri[1] = "";
				ivImage2.setImageResource(R.drawable.icn_plus_128);
				ibCancel2.setVisibility(View.GONE);
			}
		});
		ibCancel3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedImageUri[2] = "";
				ivImage3.setImageResource(R.drawable.icn_plus_128);
				ibCancel3.setVisibility(View.GONE);
			}
		});
		ibCancel4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedImageUri[3] = "";
				ivImage4.setImageResource(R.drawable.icn_plus_128);
				ibCancel4.setVisibility(View.GONE);
			}
		});

		etTitle = (EditText) findViewById(R.id.etTitle);
		etDesc = (EditText) findViewById(R.id.etDesc);
		spCategory = (Spinner) findViewById(R.id.spCategory);
		tvUnreadCounter = (TextView) findViewById(R.id.tvUnreadCounter);
		tvUnreadNotiCounter = (TextView) findViewById(R.id.tvUnreadNotiCounter);
		tvHeaderUnreadNotiCounter = (TextView) findViewById(R.id.tvHeaderunreadNotiCounter);
		ibHeaderNotification = (ImageButton) findViewById(R.id.ibHeaderNotification);
		ibHeaderNotification.setVisibility(View.VISIBLE);
		ibHeaderNotification.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UploadItemActivity.this,
						ListNotificationActivity.class));
			}
		});

		tvHeaderText = (TextView) findViewById(R.id.tvHeaderText);
		tvHeaderText.setVisibility(View.VISIBLE);
		tvHeaderText.setText(R.string.header_uploadItem);

		ibHeaderHome = (ImageButton) findViewById(R.id.ibHeaderHome);
		ibHeaderHome.setVisibility(View.VISIBLE);
		ibHeaderHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UploadItemActivity.this,
						DashboardActivity.class));
				finish();
			}
		});

		// The spinner adapter below wraps categoryNameList, so this call has to come first; the
		// spinner's position 0 is treated by btnUpload as "no category chosen".
		fillCategoryData();

		ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(this,
				R.layout.row_spinneritem, categoryNameList);
		categoryAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCategory.setAdapter(categoryAdapter);

		// Edit mode: the header changes and the fields are prefilled from the passed item.
		if (getIntent().hasExtra("bean")) {
			tvHeaderText.setText(R.string.header_editItem);
			bean = (ItemBean) getIntent().getExtras().get("bean");
			ImageView imageviewArray[] = { ivImage1, ivImage2, ivImage3,
					ivImage4 };
			etTitle.setText(bean.getTitle().toString().trim());
			etDesc.setText(bean.getDescription().toString().trim());
			// Existing pictures are only drawn into the views; selectedImageUri stays empty for
			// them, so btnUpload's image check and the upload count only pictures picked on this
			// screen.
			for (int i = 0; i < bean.getItemPicture().size(); i++) {
				setItemImage140(this, imageviewArray[i], bean.getItemPicture()
						.get(i));
			}
			if (categoryNameList.contains(bean.getCategory())) {
				Log.e("", "Category Pos  "
						+ categoryNameList.indexOf(bean.getCategory())
						+ " name " + bean.getCategory());
			}
			// An item whose category is not among the loaded names keeps the select-category hint.
			spCategory.setSelection(Math.max(0, categoryNameList.indexOf(bean.getCategory())));
		}
		ivImage1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The target view and slot are stored before the dialog opens because
				// onActivityResult reads them later to know where the chosen picture belongs.
				ivUploadImage = ivImage1;
				position = 0;
				openImageIntent();
			}
		});
		ivImage2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ivUploadImage = ivImage2;
				position = 1;
				openImageIntent();
			}
		});
		ivImage3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ivUploadImage = ivImage3;
				position = 2;
				openImageIntent();
			}
		});
		ivImage4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ivUploadImage = ivImage4;
				position = 3;
				openImageIntent();
			}
		});

		ibMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openCloseMenu();
			}
		});

		// A touch outside the menu toggles it; returning false lets the event carry on to other
		// handlers.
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

		tvLocation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UploadItemActivity.this,
						MapActivity.class));
			}
		});

		// The same text btnUpload compares against to decide that no location has been chosen;
		// onResume copies selectedLocation into tvLocation, so a value changed elsewhere, for
		// example while MapActivity is open, appears on return.
		selectedLocation = "Select Location";

		// The ad is requested now so that it can be shown as soon as an item is posted.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(Constant.INTERSTITIAL_ADS_KEY);

		try {
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequest);
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					// A load failure is reported as a toast with the error code, and the screen
					// stays usable.
					Toast.makeText(getApplicationContext(),
							"error:-" + errorCode, Toast.LENGTH_LONG).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		setUserImage(getApplicationContext(), ivUserIcon,
				currentLoginprofilePic);
		// A counter is shown only when it is non-empty and not "0"; for example "3" shows the
		// badge with 3, while "" or "0" hides it.
		if (!unreadMessageCounter.equals("")
				&& !unreadMessageCounter.equalsIgnoreCase("0")) {
			tvUnreadCounter.setVisibility(View.VISIBLE);
			tvUnreadCounter.setText(unreadMessageCounter);
		} else {
			tvUnreadCounter.setVisibility(View.GONE);
		}
		if (!unreadNotiCounter.equals("")
				&& !unreadNotiCounter.equalsIgnoreCase("0")) {
			tvUnreadNotiCounter.setVisibility(View.VISIBLE);
			tvUnreadNotiCounter.setText(unreadNotiCounter);
			tvHeaderUnreadNotiCounter.setVisibility(View.VISIBLE);
			tvHeaderUnreadNotiCounter.setText(unreadNotiCounter);
		} else {
			tvUnreadNotiCounter.setVisibility(View.GONE);
			tvHeaderUnreadNotiCounter.setVisibility(View.GONE);
		}
		// Refreshed on every resume so a location chosen on another screen replaces the
		// placeholder.
		tvLocation.setText(selectedLocation);
	}

	private void openImageIntent() {
		AlertDialog.Builder getImageFrom = new AlertDialog.Builder(this);
		getImageFrom.setTitle("Select Item Image:");
		CharSequence opsChars[] = {
				getResources().getString(R.string.alert_capture_photo),
				getResources().getString(R.string.alert_open_gallery) };
		getImageFrom.setItems(opsChars, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 of the dialog starts the camera and item 1 the gallery picker; the
				// request code passed along tells onActivityResult which one answered.
				if (which == 0) {
					Intent cameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(cameraIntent, CAPTURE_PICTURE);
				} else if (which == 1) {
					Intent intent = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(
							Intent.createChooser(intent, "Select Picture"),
							SELECT_PICTURE);
				}
				dialog.dismiss();
			}
		});
		getImageFrom.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles both sources, resolves the chosen picture to a file path in
		// selectedImageUri[position], then shows it in that slot; any exception is logged and the
		// slot keeps whatever it already held.
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK
					&& null != data) {
				selectedImage = data.getData();
			} else if (requestCode == CAPTURE_PICTURE
					&& resultCode == RESULT_OK) {
				// When the camera returns no Uri, its bitmap in the "data" extra is shown right
				// away and stored through getImageUri so it can be resolved to a path like a
				// gallery pick.
				if (data.getData() == null) {
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					ivUploadImage.setImageBitmap(bitmap);
					Uri tempUri = getImageUri(getApplicationContext(), bitmap);
					new File(getRealPathFromURI(tempUri));
					selectedImage = tempUri;
				} else if (data.getData() != null) {
					selectedImage = data.getData();
				} else {
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(
							getContentResolver(), data.getData());
					ivUploadImage.setImageBitmap(bitmap);
				}
			}
			// A content Uri is queried for its file path; when the resolver returns no cursor, the
			// Uri's own path is used instead.
			if (selectedImage != null) {
				Cursor cursor = getContentResolver().query(selectedImage, null,
						null, null, null);
				if (cursor == null) {
					selectedImageUri[position] = selectedImage.getPath()
							.toString();
				} else {
					cursor.moveToFirst();
					// The DATA column holds the file path on the device, which
					// BitmapFactory.decodeFile and the multipart upload both need.
					int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					Log.e("UploadItemActivity", "idx :: " + idx);
					selectedImageUri[position] = cursor.getString(idx);
					Log.e("selectedImageURI", selectedImageUri[position]);
					if (cursor != null)
						cursor.close();
					Log.e("UploadItemActivity", "Image Pathe ::  "
							+ selectedImageUri[position]);
				}
				// position picks the view to refresh and reveals that slot's cancel button;
				// position 2, for example, updates ivImage3 and ibCancel3.
				if (position == 0) {
					ivImage1.setImageBitmap(BitmapFactory
							.decodeFile(selectedImageUri[position]));
					ibCancel1.setVisibility(View.VISIBLE);
				}
				if (position == 1) {
					ivImage2.setImageBitmap(BitmapFactory
							.decodeFile(selectedImageUri[position]));
					ibCancel2.setVisibility(View.VISIBLE);
				}
				if (position == 2) {
					ivImage3.setImageBitmap(BitmapFactory
							.decodeFile(selectedImageUri[position]));
					ibCancel3.setVisibility(View.VISIBLE);
				}
				if (position == 3) {
					ivImage4.setImageBitmap(BitmapFactory
							.decodeFile(selectedImageUri[position]));
					ibCancel4.setVisibility(View.VISIBLE);
				}
				// Cleared so a later result that carries no picture does not store this Uri again.
				selectedImage = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks run in a fixed order, category first, then location, then title, description and at
	 * least one picture, then the network, and only the first failed check's message is shown.
	 */
	public void btnUpload(View v) {
		List<String> imageList = new ArrayList<String>();
		// Non-empty slots are gathered in slot order, so pictures in slots 0 and 2 give a list of
		// two paths.
		for (int i = 0; i < 4; i++) {
			if (!selectedImageUri[i].equals(""))
				imageList.add(selectedImageUri[i]);
		}

		title = etTitle.getText().toString();
		desc = etDesc.getText().toString();

		if (spCategory.getSelectedItemPosition() != 0) {
			if (!tvLocation.getText().toString()
					.equalsIgnoreCase("Select Location")) {
				if (isValidInput(title) && isValidInput(desc)
						&& imageList.size() > 0) {
					if (isOnline()) {
						hideKeyboard();
						uploadItemImages(imageList, true);
					} else
						WebNetworkAlert();
				} else
					displayPopUp(getString(R.string.alert_invalidValue), false);
			} else
				displayPopUp(getString(R.string.alert_selectLocation), false);
		} else
			displayPopUp(getString(R.string.alert_selectCategory), false);
	}

	/**
	 * Starts one background upload per image path. When every started upload has finished, the
	 * item itself is posted. The loader shown here is hidden in uploadItem's callbacks, or when an
	 * upload failed.
	 */
	public void uploadItemImages(final List<String> image,
			final boolean willShowPopup) {

		// The loader stays up across every upload and the item post, and is hidden in uploadItem's
		// callbacks or when the comma count finds a failed upload.
		showLoader(this,
				getResources().getString(R.string.alert_upload_images));

		// Start each upload attempt with a fresh counter and image lists
		cnt = 0;
		itemImagesName = "";
		itemImagesSize = "";

		for (int j = 0; j < image.size(); j++) {
			final int index = j;
			// A file at or above 20000000 bytes gets a popup and no upload task.
			size = new File(image.get(index)).length();
			if (size >= 20000000) {
				displayPopUp("Stop", "File Size is larger then 10 MB", false);
			} else {
				// One task per picture: doInBackground sends the file on a worker thread, and
				// onPostExecute counts the finished task on the UI thread.
				new AsyncTask<String, Integer, String>() {
					@Override
					protected void onPreExecute() {

					}

					@Override
					protected String doInBackground(String... params) {
						try {
							// A new client set to HTTP/1.1 is built for every picture.
							HttpParams param = new BasicHttpParams();
							param.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
									HttpVersion.HTTP_1_1);
							DefaultHttpClient mHttpClient = new DefaultHttpClient(
									param);

							HttpPost httppost = new HttpPost(
									Constant.WEBSERVICE_UPLOAD_ITEM_IMAGE);

							// The file goes out as a single multipart part named "photo".
							MultipartEntity multipartEntity = new MultipartEntity();
							multipartEntity
									.addPart(
											"photo",
											new FileBody(
													new File(
															image.get(index)
																	.toString())));
							totalSize = (int) multipartEntity
									.getContentLength();
							httppost.setEntity(multipartEntity);

							// The handler runs on this worker thread and appends the server's
							// image name and size through convertStringToJson; a network or parse
							// error is only logged, so that picture adds no name.
							mHttpClient.execute(httppost,
									new PhotoUploadResponseHandler());
						} catch (Exception e) {
							Log.e("UploadItemActivity",
									"Upload Photo Exception: "
											+ e.getLocalizedMessage(), e);
						}
						return null;
					}

					@Override
					protected void onProgressUpdate(Integer... progress) {
					}

					@Override
					protected void onPostExecute(String result) {
						cnt++;
						// The item is posted once, when the last started task finishes. Each task
						// must add exactly one to cnt for this to match image.size(). Each
						// uploaded picture left a name and a comma; with fewer, an upload failed
						// and nothing is posted.
						if (image.size() == cnt) {
							if (itemImagesName.length() - itemImagesName.replace(",", "").length() < image.size()) {
								hideLoader(UploadItemActivity.this);
								displayPopUp(getString(R.string.alert_upload_failed), false);
							} else if (isOnline())
								uploadItem();
							else
								WebNetworkAlert();
						}
					}
				}.execute();
			}
		}
	}

	/**
	 * Expects a body shaped like {"uploaditemimage":{"imagename":...,<height-width tag>:...}}; on
	 * a JSONException nothing is appended, which the comma count in onPostExecute then treats as a
	 * failed upload.
	 */
	void convertStringToJson(String responseStr) {
		try {
			JSONObject obj = new JSONObject(responseStr)
					.getJSONObject("uploaditemimage");
			Log.e("UploadItemActivity", "Image Name " + obj.getString("imagename"));
			itemImagesName += obj.getString("imagename") + ",";
			itemImagesSize += obj.getString(Constant.TAG_HEIGHT_WIDTH) + ",";
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the item's JSON from the form, the logged-in user id, the chosen category's id, the
	 * location text, the gathered image names and sizes and the current coordinates, then posts it
	 * through the shared Volley queue.
	 */
	void uploadItem() {
		getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE);
		JSONObject uploadItemReqObject = null;

		final RequestQueue queue = MyVolley.getInstance(this).getRequestQueue();
		String serverRequest = Constant.WEBSERVICE_POST_ITEM;
		
		Log.e("UploadItemActivity", "UploadItem URL : " + serverRequest);
		
		try {
			uploadItemReqObject = new JSONObject();
			// In edit mode the item's id makes the service update it instead of posting a new one.
			if (bean != null)
				uploadItemReqObject.put(Constant.TAG_ID, bean.getId());
			// Drops the trailing comma, so "a,b," becomes "a,b"; the comma check in onPostExecute
			// ensures at least one name is present before this runs.
			itemImagesName = itemImagesName.substring(0,
					itemImagesName.length() - 1);
			itemImagesSize = itemImagesSize.substring(0,
					itemImagesSize.length() - 1);

			uploadItemReqObject.put(Constant.TAG_TITLE, etTitle.getText().toString());
			uploadItemReqObject.put(Constant.TAG_DESCRIPTION, etDesc.getText()
					.toString());
			uploadItemReqObject.put(Constant.TAG_USER_ID, currentLoginUserId);
			// categoryList is read at the spinner's position, so it is indexed the same way as
			// categoryNameList.
			uploadItemReqObject.put(Constant.TAG_CATEGORY_ID,
					categoryList.get(spCategory.getSelectedItemPosition())
							.getId());
			uploadItemReqObject.put(Constant.TAG_STATEID, tvLocation.getText().toString()
					.trim());
			uploadItemReqObject.put(Constant.TAG_IMAGE_NAME, itemImagesName);
			uploadItemReqObject.put(Constant.TAG_HEIGHT_WIDTH, itemImagesSize);
			// Coordinates come from updatedLatLng and are sent as strings.
			uploadItemReqObject.put(Constant.TAG_LATITUDE,
					String.valueOf(updatedLatLng.latitude));
			uploadItemReqObject.put(Constant.TAG_LONGITUDE,
					String.valueOf(updatedLatLng.longitude));

			Log.d("UploadItemActivity", "UploadItem Request--->" + uploadItemReqObject.toString());
		} catch (Exception e) {
		}

		// Each outcome hides the loader: a fail status or an unreadable response on the success
		// path, or a network error in the error listener.
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
				serverRequest, uploadItemReqObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.e("UploadItemActivity", "UploadItem Response : " + response.toString());
							JSONObject serverResponse = response
									.getJSONObject(Constant.POST_ITEM_TAG_ACTION);
							Ws_Status = serverResponse.getString(Constant.TAG_STATUS);
							Ws_Message = serverResponse.getString(Constant.TAG_MESSAGE);
							// A status equal to the fail value shows the server's status and
							// message and leaves the form as it was, so the user can try again.
							if (serverResponse.getString(Constant.TAG_STATUS)
									.equalsIgnoreCase(Constant.TAG_STATUS_FAIL)) {
								hideLoader(getApplicationContext());
								displayPopUp(Ws_Status, Ws_Message, false);
							} else {
								// On success the interstitial is shown, then a dialog with the
								// server's status and message that cannot be dismissed by touching
								// outside it.
								mInterstitialAd.show();

								hideLoader(UploadItemActivity.this);
								final Dialog dialogAlert = new Dialog(
										UploadItemActivity.this,
										R.style.DialogTheme);
								dialogAlert.setContentView(R.layout.alert_popup);
								dialogAlert.setCanceledOnTouchOutside(false);
								Button btnOk = (Button) dialogAlert
										.findViewById(R.id.btnOk);
								TextView tvTitle = (TextView) dialogAlert
										.findViewById(R.id.tvTitle);
								tvTitle.setVisibility(View.VISIBLE);
								tvTitle.setText(Ws_Status);
								dialogAlert.findViewById(R.id.viewSeprator)
										.setVisibility(View.VISIBLE);
								TextView tvMessage = (TextView) dialogAlert
										.findViewById(R.id.tvMessage);
								tvMessage.setText(Ws_Message);
								// Confirming the dialog returns to the dashboard and finishes this
								// screen.
								btnOk.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialogAlert.dismiss();
										startActivity(new Intent(
												UploadItemActivity.this,
												DashboardActivity.class));
										finish();
									}
								});
								dialogAlert.show();
							}
						} catch (Exception e) {
							hideLoader(getApplicationContext());
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoader(getApplicationContext());
						error.printStackTrace();
					}
				});
		// A 5000 ms timeout with one retry; Volley grows the timeout by the multiplier, so the
		// retry waits 5000 + 5000 × 1.0 = 10000 ms.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
		queue.add(jsObjRequest);
	}

	/**
	 * Reads the whole upload response as a string on the upload task's thread and passes it to
	 * convertStringToJson; the returned value is ignored.
	 */
	private class PhotoUploadResponseHandler implements ResponseHandler<Object> {
		@Override
		public Object handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {

			HttpEntity r_entity = response.getEntity();
			String responseString = EntityUtils.toString(r_entity);
			Log.d("UploadItemActivity", "Upload Photo Response: " + responseString);

			convertStringToJson(responseString);
			return null;
		}
	}

	/**
	 * The drawer's entries take a single View, the signature used for XML onClick handlers; each
	 * closes the menu first, and only Home, Settings and Logout finish this screen.
	 */
	public void btnHome(View v) {
		openCloseMenu();
		startActivity(new Intent(UploadItemActivity.this, DashboardActivity.class));
		finish();
	}

	/**
	 * Already on this screen, so the entry only closes the menu.
	 */
	public void btnUploadItem(View v) {
		openCloseMenu();
	}

	public void btnCategory(View v) {
		openCloseMenu();
		startActivity(new Intent(UploadItemActivity.this, CategoriesActivity.class));
	}

	public void btnInbox(View v) {
		openCloseMenu();
		startActivity(new Intent(UploadItemActivity.this, ListMessageActivity.class));
	}

	public void btnFollowers(View v) {
		openCloseMenu();
		// FollowersActivity gets isFollowings false here and true in btnFollowings.
		startActivity(new Intent(UploadItemActivity.this, FollowersActivity.class)
				.putExtra("isFollowings", false));
	}

	public void btnFollowings(View v) {
		openCloseMenu();
		startActivity(new Intent(UploadItemActivity.this, FollowersActivity.class)
				.putExtra("isFollowings", true));
	}

	public void btnFavourite(View v) {
		openCloseMenu();
		startActivity(new Intent(UploadItemActivity.this, SavedTradeActivity.class)
				.putExtra("TradeOffers", "SavedItem"));
	}

	public void btnNotification(View v) {
		openCloseMenu();
		startActivity(new Intent(UploadItemActivity.this, ListNotificationActivity.class));
	}

	public void btnMyTrades(View v) {
		openCloseMenu();
		startActivity(new Intent(UploadItemActivity.this, MyTradeActivity.class));
	}

	public void btnInvite(View v) {
		openCloseMenu();
		startActivity(new Intent(UploadItemActivity.this, InviteFriendsActivity.class));
	}

	/**
	 * Unlike most entries, Settings also finishes this screen, so Back from there does not return
	 * to the form.
	 */
	public void btnSettings(View v) {
		openCloseMenu();
		startActivity(new Intent(UploadItemActivity.this, SettingActivity.class));
		finish();
	}

	public void btnMyProfile(View v) {
		openCloseMenu();
		startActivity(new Intent(UploadItemActivity.this, ProfileActivity.class));
	}

	public void btnHelp(View v) {
		openCloseMenu();
		startActivity(new Intent(UploadItemActivity.this, HelpActivity.class));
	}

	/**
	 * Back with no key repeat closes an open drawer and consumes the key; with the drawer closed
	 * it opens the dashboard with CLEAR_TOP and NEW_TASK and finishes, and the key is still passed
	 * to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (isOpen) {
				isOpen = false;
				mDrawerLayout.closeDrawer(llMenuBar);
				ibMenu.setImageResource(R.drawable.icn_menu);
				return true;
			} else {
				startActivity(new Intent(UploadItemActivity.this,
						DashboardActivity.class).setFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Toggles the drawer and isOpen together; the same menu icon is set in both states, and the
	 * method always returns true.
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
	 * Asks for confirmation before logging out; "No" only closes the dialog.
	 */
	public void btnLogout(View v) {
		openCloseMenu();
		new AlertDialog.Builder(UploadItemActivity.this).setTitle("Logout")
				.setMessage("Are you sure, you want to Logout?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The stored user details are overwritten with empty values before the
						// Facebook session is handled.
						setUserPref("", "", false, false);
						try {
							Session session = Session.getActiveSession();
							// An open Facebook session is closed and its token cleared, then the
							// Facebook preferences are wiped.
							if (session.isOpened()) {
								session.close();
								session.closeAndClearTokenInformation();
							}
							SharedPreferences.Editor editor = getSharedPreferences(
									Constant.PREF_FB_NAME, Context.MODE_PRIVATE).edit();
							editor.clear();
							editor.commit();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Runs even when a step above throws, so a confirmed logout always
							// ends on the login screen with this activity finished.
							startActivity(new Intent(UploadItemActivity.this,
									LoginActivity.class));
							finish();
						}
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

	}

	// For Right SideMenuBar
	private class RightMenuListener implements DrawerLayout.DrawerListener {
		/**
		 * Keeps isOpen true after any opening of the drawer, including a swipe that did not go
		 * through openCloseMenu.
		 */
		@Override
		public void onDrawerOpened(View drawerView) {
			ibMenu.setImageResource(R.drawable.icn_menu);
			isOpen = true;
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			// Resets isOpen when the drawer closes by any means, so the next openCloseMenu call
			// opens it again.
			ibMenu.setImageResource(R.drawable.icn_menu);
			isOpen = false;
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
		}

		@Override
		public void onDrawerStateChanged(int newState) {
		}
	}
}
