/*
 * Lets the signed-in user edit their name, description, contact number, location and profile
 * picture, then posts the changes to a web service. Initial values come from intent extras or,
 * when the "Name" extra is absent, from a profile fetch that also refills the inherited item list.
 * tempImageName keeps the picture the screen opened with. imageName tracks the current choice: a
 * local file path after a camera or gallery pick, or an empty string after removal. On save, a
 * changed non-empty path is first uploaded on a background task whose response handler swaps
 * imageName for the server's name; only then is the JSON edit request sent, and otherwise it goes
 * out directly.
 */
package com.cyvaro.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.cyvaro.login.MapActivity;
import com.google.android.gms.maps.model.LatLng;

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
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends BaseActivity {

	EditText etName, etDesc, etContactNo;
	TextView tvLocation;
	ImageView ivUserIcon;
	/**
	 * Holds the Uri returned by the picker only between the branch that sets it and the path
	 * lookup in onActivityResult, which sets it back to null.
	 */
	Uri selectedImage = null;
	/**
	 * Request body built by btnSave; WseditProfile adds the picture name to this same object,
	 * including when it is called after the upload task finishes.
	 */
	JSONObject Reqobj;
	String fname, lname, proPic, aboutUser, contactno;
	String name, location, contactNo, aboutUSer, firstname, lastname;
	/**
	 * Start empty and are replaced by the intent extras or the profile reply; btnSave sends them
	 * only when updatedLatLng is null.
	 */
	String latitude = "", longitude = "";
	/**
	 * Request codes that onActivityResult uses to tell a gallery result from a camera result.
	 */
	final int CAMERA_PIC_REQUEST = 1000, SELECT_PICTURE = 2000;
	/**
	 * btnSave uploads only when imageName is non-empty and differs from tempImageName, e.g.
	 * opening with "a.jpg" and then picking a photo stored at a local path starts an upload, while
	 * picking nothing leaves the two equal.
	 */
	String imageName, tempImageName;
	/**
	 * Byte length of the file about to be uploaded, checked against the size limit.
	 */
	long size;
	/**
	 * Content length of the multipart entity in bytes, recorded before the request executes.
	 */
	int totalSize = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editprofile);
		tvLocation = (TextView) findViewById(R.id.tvLocation);
		tvHeaderText = (TextView) findViewById(R.id.tvHeaderText);
		tvHeaderText.setVisibility(View.VISIBLE);
		tvHeaderText.setText(R.string.header_editProfile);

		etName = (EditText) findViewById(R.id.etName);
		etDesc = (EditText) findViewById(R.id.etDesc);
		etContactNo = (EditText) findViewById(R.id.etContactNo);
		ivUserIcon = (ImageView) findViewById(R.id.ivUserIcon);
		ibHeaderClose = (ImageButton) findViewById(R.id.ibHeaderClose);
		ibHeaderClose.setVisibility(View.VISIBLE);
		ibHeaderClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The "Name" extra decides where the initial data comes from: with it, every field is
		// filled from extras and no request is made; without it, the profile is fetched when
		// online, or a network alert is shown.
		if (getIntent().hasExtra("Name")) {
			etName.setText(getIntent().getStringExtra("Name"));
			etName.setSelection(etName.getText().length());
			etDesc.setText(getIntent().getStringExtra("Desc"));
			etContactNo.setText(getIntent().getStringExtra("Contact"));

			location = getIntent().getStringExtra("Location");
			latitude = getIntent().getStringExtra("latitude");
			longitude = getIntent().getStringExtra("longitude");
			// The latitude and longitude extras must hold parseable decimal strings;
			// Double.parseDouble throws otherwise, and onCreate does not catch it.
			updatedLatLng = new LatLng(Double.parseDouble(latitude),
					Double.parseDouble(longitude));
			Log.i("", "=====>" + LocationNameList.indexOf(location));

			setUserImage(EditProfileActivity.this, ivUserIcon,
					getIntent().getStringExtra("Image"));
			// Both names start equal so that btnSave skips the upload until a different picture is
			// chosen.
			tempImageName = getIntent().getStringExtra("Image");
			imageName = getIntent().getStringExtra("Image");
			tvLocation.setText(location);
			// Also stored in selectedLocation because onResume rewrites tvLocation from it right
			// after onCreate.
			selectedLocation = location;

		} else {
			if (isOnline()) {
				callViewProfile(currentLoginUserId);
			} else {
				WebNetworkAlert();
			}
		}
		tvLocation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("", "latitude===" + latitude);
				Log.i("", "longitude===" + longitude);
				// Starts the map screen with the current coordinate strings and reads no result
				// back; the label is refreshed from selectedLocation in onResume.
				startActivity(new Intent(EditProfileActivity.this,
						MapActivity.class).putExtra("latitude", latitude)
						.putExtra("longitude", longitude));

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and on every return to this screen, so the label always mirrors
		// selectedLocation; a null value shows an empty label.
		tvLocation.setText(selectedLocation);
	}

	/**
	 * Call view profile if user comes from other screen
	 */
	public void callViewProfile(String user_id) {
		/** Clear list to fill new Items **/
		listItem.clear();

		showLoader(getApplicationContext(), getString(R.string.alert_profile));

		JSONObject viewProfile = null;
		/** Set Webservice URL **/
		RequestQueue queue = MyVolley.getInstance(this).getRequestQueue();
		String serverRequest = Constant.WEBSERVICE_VIEW_USER_PROFILE;

		/** Create JsonObject to send via Network **/
		try {
			viewProfile = new JSONObject();

			// The profile owner and the logged-in user are sent as separate keys; onCreate passes
			// currentLoginUserId as the owner, so both hold the same id here.
			viewProfile.put(Constant.TAG_USER_ID, user_id);
			viewProfile.put("login_user_id", currentLoginUserId);

		} catch (Exception e) {
			hideLoader(getApplicationContext());
		}

		Log.i("View Profile", "View PRofile Request===" + viewProfile);
		/** Send view profile request **/
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
				serverRequest, viewProfile, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// From here on, any missing key or wrong type throws JSONException.
							// The catch below then only hides the loader, with no popup, and the
							// fields stay partly filled.
							JSONObject serverResponse = response
									.getJSONObject(Constant.VIEW_PROFILE_TAG_ACTION);

							Ws_Status = serverResponse
									.getString(Constant.TAG_STATUS);
							Ws_Message = serverResponse
									.getString(Constant.TAG_MESSAGE);

							// Any status other than the fail value counts as success.
							if (!serverResponse.getString(
									Constant.TAG_STATUS).equalsIgnoreCase(
									Constant.TAG_STATUS_FAIL)) {
								Log.i("View Profile",
										"View Profile Response===" + serverResponse);
								/**
								 * read user details from server response
								 * **/
								JSONObject resDetailsObj = serverResponse
										.getJSONObject(Constant.TAG_USER_DETAILS);

								JSONObject resObj = resDetailsObj
										.getJSONObject(Constant.TAG_USER);

								// These reads keep no result but still need their keys to exist,
								// so a reply without id, reviewcounter or tradecounter stops
								// parsing here.
								resObj.getString(Constant.TAG_ID);
								fname = resObj.getString(
										Constant.TAG_FIRST_NAME).toString().trim();
								resObj.getInt("reviewcounter");
								resObj.getInt("tradecounter");

								lname = resObj.getString(Constant.TAG_LAST_NAME).toString().trim();
								// Updates the inherited current-login name fields as well as this
								// screen's own copies.
								currentLoginLastname = lname;
								currentLoginFirstname = fname;
								String ReviewScore = resObj
										.getString(Constant.TAG_REVIEW_SCORE);
								String address = resObj
										.getString("state_id");
								String zipcode = resObj
										.getString("zipcode");
								String email = resObj
										.getString(Constant.TAG_EMAIL);
								// The label joins state_id and zipcode with a hyphen, e.g. "12"
								// and "90210" give "12-90210". Setting selectedLocation stops
								// onResume from putting back an older label.
								selectedLocation = address + "-" + zipcode;
								tvLocation
										.setText(selectedLocation);
								latitude = resObj
										.getString(Constant.TAG_LATITUDE);
								longitude = resObj
										.getString(Constant.TAG_LONGITUDE);
								// Filled here so that a save made without visiting the map still
								// sends these coordinates.
								updatedLatLng = new LatLng(
										Double.parseDouble(latitude),
										Double.parseDouble(longitude));
								contactno = resObj
										.getString(Constant.TAG_CONTACT_NO);
								etContactNo.setText(contactno);
								contactno = resObj
										.getString(Constant.TAG_CONTACT_NO);
								etContactNo.setText(contactno);
								aboutUser = resObj
										.getString(Constant.TAG_ABOUT_USER);
								proPic = resObj
										.getString(Constant.TAG_PROFILE_PICTURE);
								currentLoginprofilePic = proPic;
								resObj.getString(Constant.TAG_FB_PROFILE_ID);
								String.valueOf(resObj
										.getInt(Constant.TAG_UNREAD_COUNTER));
								etName.setText(fname + " " + lname);
								etName.setSelection(etName.getText().length());

								setUserImage(EditProfileActivity.this, ivUserIcon, proPic);

								// Both names take the server's picture name, so saving without
								// choosing a new photo skips the upload.
								imageName = proPic;
								tempImageName = proPic;

								etDesc.setText(aboutUser);

								// ReviewScore must parse as an integer; otherwise
								// NumberFormatException jumps to the catch before the email and
								// the items are read.
								Integer.valueOf(ReviewScore).intValue();
								currentLoginEmailID = email;

								// Rebuilds listItem from the reply, keeping only items whose
								// status is "1"; items with other statuses are parsed and then
								// dropped.
								JSONArray items = resDetailsObj
										.getJSONArray(Constant.TAG_ITEMS);
								for (int i = 0; i < items.length(); i++) {
									JSONObject detail = items.getJSONObject(i);
									List<String> itemPictureList = new ArrayList<String>();
									JSONArray itemPicture = detail
											.getJSONArray(Constant.TAG_ITEM_PICTURE);
									for (int j = 0; j < itemPicture.length(); j++) {
										// This local imageName shadows the field, so item pictures
										// never change the profile picture name.
										String imageName = itemPicture
												.getString(j);

										itemPictureList.add(imageName);
									}
									ItemBean bean = new ItemBean();
									bean.setId(detail
											.getString(Constant.TAG_ID));
									bean.setTitle(detail
											.getString(Constant.TAG_TITLE));
									bean.setDescription(detail
											.getString(Constant.TAG_DESCRIPTION));
									bean.setUserId(detail
											.getString(Constant.TAG_USER_ID));
									bean.setStatus(detail
											.getString(Constant.TAG_STATUS));
									bean.setPrice(detail
											.getString(Constant.TAG_PRICE));
									bean.setCreated(detail
											.getString(Constant.TAG_CREATED));
									bean.setModified(detail
											.getString(Constant.TAG_MODIFIED));
									bean.setCategory(detail
											.getString(Constant.TAG_CATEGORY));
									bean.setCondition(detail
											.getString(Constant.TAG_CONDITION));
									bean.setItemPicture(itemPictureList);
									bean.setLocation(detail
											.getString(Constant.TAG_STATEID));

									if (bean.getStatus().equalsIgnoreCase("1")) {
										listItem.add(bean);
									}
								}
								// The loader is hidden only after every item has been parsed.
								hideLoader(getApplicationContext());

							} else {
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
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						hideLoader(getApplicationContext());
					}
				});
		// 5000 ms timeout and one retry; with a backoff multiplier of 1.0, Volley adds 5000 × 1.0
		// to the timeout, so the retry waits 10000 ms.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
				5000,//
				1, //
				1.0F));
		/** Execute Request **/
		queue.add(jsObjRequest);
	}

	public void editProfile() {

	}

	public void btnChangePhoto(View v) {
		openImageIntent();
	}

	public void btnRemovePhoto(View v) {
		ivUserIcon.setImageResource(R.drawable.no_user);
		// An empty imageName makes btnSave skip the upload and send an empty picture name.
		imageName = "";
	}

	/**
	 * This restores the picture the screen opened with and makes it the current one again.
	 */
	public void btnCancel(View v) {
		setUserImage(EditProfileActivity.this, ivUserIcon,
				tempImageName);
		imageName = tempImageName;
	}

	public void btnSave(View v) {

		// Location is read from the label, so it is whatever onResume or the profile reply last
		// put there.
		location = tvLocation.getText().toString().trim();

		name = etName.getText().toString().trim();
		contactNo = etContactNo.getText().toString().trim();
		aboutUSer = etDesc.getText().toString().trim();
		// Name and location must both pass isValidInput; otherwise only a popup is shown and no
		// request is built.
		if (!isValidInput(name) || !isValidInput(location)) {
			displayPopUp(getString(R.string.alert_invalidValue), false);
		} else {

			// The first word becomes the first name, and everything from the first space onward
			// becomes the last name, trimmed when it is put in the request. "Ann Marie Lee" gives
			// "Ann" and "Marie Lee"; a single word gives an empty last name.
			firstname = name.split(" ")[0];
			int pos = name.indexOf(" ");
			if (name.split(" ").length > 1) {
				lastname = name.substring(pos, name.length());
			} else {
				lastname = "";
			}

			Reqobj = new JSONObject();
			try {
				Reqobj.put(Constant.TAG_FIRST_NAME, firstname.toString().trim());
				Reqobj.put(Constant.TAG_USER_ID, currentLoginUserId);
				Reqobj.put(Constant.TAG_LAST_NAME, lastname.toString().trim());
				Reqobj.put(Constant.TAG_EMAIL, currentLoginEmailID);
				Reqobj.put(Constant.TAG_LOCATION, location);
				// Prefers updatedLatLng when it is set; otherwise sends the stored strings
				// unchanged.
				Reqobj.put(Constant.TAG_LATITUDE, updatedLatLng == null ? latitude
						: String.valueOf(updatedLatLng.latitude));
				Reqobj.put(Constant.TAG_LONGITUDE, updatedLatLng == null ? longitude
						: String.valueOf(updatedLatLng.longitude));
				Reqobj.put(Constant.TAG_ABOUT_USER, aboutUSer.toString().trim());
				Reqobj.put(Constant.TAG_CONTACT_NO, contactNo);

				// Unchanged or removed pictures go straight to WseditProfile, which adds imageName
				// to the body; a new local path is uploaded first.
				if (imageName.equals(tempImageName)
						|| imageName.equalsIgnoreCase("")) {
					showLoader(EditProfileActivity.this,
							getResources().getString(R.string.alert_edit_profile));
					WseditProfile(Reqobj);
				} else {
					// Showing the loader and sending the edit request are left to
					// uploadProfileImages and its task.
					uploadProfileImages(imageName, true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		Log.i("", "Req.========" + Reqobj);
	}

	/** ================================Picture Code================ **/
	private void openImageIntent() {
		final CharSequence[] opsChars = {
				getResources().getString(R.string.alert_capture_photo),
				getResources().getString(R.string.alert_open_gallery) };

		AlertDialog.Builder getImageFrom = new AlertDialog.Builder(this);
		getImageFrom.setTitle("Select:");

		getImageFrom.setItems(opsChars, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Index 0 opens the camera and index 1 the gallery, matching the order of
				// opsChars; each uses its own request code.
				if (which == 0) {
					Intent cameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);

					startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);

				} else
					if (which == 1) {
						Intent galleryIntent = new Intent(Intent.ACTION_PICK,
								android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

						startActivityForResult(galleryIntent, SELECT_PICTURE);
					}
				dialog.dismiss();

			}
		});

		getImageFrom.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			// A cancelled or empty result matches no inner branch, so selectedImage stays null and
			// imageName is unchanged.
			if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK
					&& data != null) {
				selectedImage = data.getData();

			} else
				if (requestCode == CAMERA_PIC_REQUEST) {
					if (resultCode == RESULT_OK && data != null) {

						// Without a Uri, the camera returns only a thumbnail Bitmap in the "data"
						// extra; getImageUri stores it so that it has a Uri, like a gallery pick.
						if (data.getData() == null) {

							Bitmap bitmap = (Bitmap) data.getExtras().get("data");

							ivUserIcon.setImageBitmap(bitmap);

							Uri tempUri = getImageUri(getApplicationContext(),
									bitmap);

							new File(getRealPathFromURI(tempUri));
							selectedImage = tempUri;
						} else
							if (data.getData() != null) {
								selectedImage = data.getData();
							} else {
								Bitmap bitmap = MediaStore.Images.Media
										.getBitmap(getContentResolver(),
												data.getData());

								ivUserIcon.setImageBitmap(bitmap);
							}
					}

				}

			// Turns the Uri into a file path for imageName: the Uri's own path when the resolver
			// returns no cursor, otherwise the DATA column of the first row.
			if (selectedImage != null) {

				Cursor cursor = getContentResolver().query(selectedImage,
						null, null, null, null);

				if (cursor == null) {

					imageName = selectedImage.getPath().toString();

				} else {

					cursor.moveToFirst();

					int idx = cursor
							.getColumnIndex(MediaStore.Images.ImageColumns.DATA);

					Log.e("UploadItemActivity", "idx :: " + idx);
					imageName = cursor.getString(idx);

					Log.e("selectedImageURI", imageName);

					if (cursor != null) {
						cursor.close();
					}
					Log.e("UploadItemActivity", "Image Pathe ::  " + imageName);
				}

				// Shows the picture by decoding that path; if decodeFile returns null, the image
				// view is cleared.
				ivUserIcon.setImageBitmap(BitmapFactory.decodeFile(imageName));

				// Reset so that a later result that sets no Uri does not reuse this one.
				selectedImage = null;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * START upload image in Ws
	 **/
	public void uploadProfileImages(final String image, boolean willShowPopup) {
		// runOnUiThread runs the runnable at once when already on the UI thread, as it is when
		// called from btnSave.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				showLoader(getApplicationContext(), getResources().getString(R.string.alert_edit_profile));

			}
		});

		// File.length returns 0 for a missing file, so a bad path passes this size check.
		size = new File(image).length();

		// At or above 20000000 bytes, only a popup is shown and no request is made.
		if (size >= 20000000) {

			displayPopUp("Stop", "File Size is larger then 10 MB", false);

		} else {

			// Runs the blocking HTTP upload off the UI thread, then continues on the UI thread in
			// onPostExecute.
			new AsyncTask<String, Integer, String>() {

				@Override
				protected void onPreExecute() {

				}

				@Override
				protected String doInBackground(String... params) {

					try {

						HttpParams param = new BasicHttpParams();
						param.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
								HttpVersion.HTTP_1_1);
						DefaultHttpClient mHttpClient = new DefaultHttpClient(
								param);

						HttpPost httppost = new HttpPost(
								Constant.WEBSERVICE_UPLOAD_IMAGE_FOR_PARTICIPENT);

						MultipartEntity mpEntity = new MultipartEntity();

						// The whole file goes in a single multipart part named "photo".
						ContentBody cbFile = new FileBody(new File(image.toString()));

						mpEntity.addPart("photo", cbFile);

						totalSize = (int) mpEntity.getContentLength();
						httppost.setEntity(mpEntity);

						// execute hands the reply to PhotoUploadResponseHandler on this background
						// thread, so imageName is updated before doInBackground returns and before
						// onPostExecute reads it.
						mHttpClient.execute(httppost, new PhotoUploadResponseHandler());

					} catch (Exception e) {
						Log.e("UploadItemActivity",
								"Upload Photo Exception: " + e.getLocalizedMessage(), e);
						// imageName still holds the local path, so the profile is not sent.
						return e.toString();
					}
					// A null result tells onPostExecute that the upload went through.
					return null;
				}

				@Override
				protected void onProgressUpdate(Integer... progress) {

				}

				@Override
				protected void onPostExecute(String result) {
					// This runs on the UI thread after doInBackground returns, whether or not the
					// upload succeeded. A failed upload sends nothing and lets the user save again.
					if (result != null) {
						hideLoader(EditProfileActivity.this);
						WebNetworkAlert();
					} else if (isOnline())
						WseditProfile(Reqobj);
					else
						WebNetworkAlert();
				}

			}.execute();
		}
	}

	/**
	 * Reads the whole reply body as a string, whatever the status code, and passes it to
	 * convertStringToJson.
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
	 * Replaces imageName with uploadimageforparticipant.imagename from the reply. If that object
	 * or key is missing, the exception is only printed and imageName keeps the local path, which
	 * WseditProfile then sends.
	 */
	void convertStringToJson(String responseStr) {

		try {
			JSONObject obj = new JSONObject(responseStr)
					.getJSONObject("uploadimageforparticipant");

			Log.e("UploadItemActivity", "Image Name " + obj.getString("imagename"));
			imageName = obj.getString("imagename");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * END Image Upload to WS
	 **/
	public void WseditProfile(JSONObject reqObj) {
		try {
			// The picture name is added here, after any upload, so the body carries the server's
			// name whenever the upload reply held one.
			Reqobj.put(Constant.TAG_PROFILE_PICTURE, imageName);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestQueue queue = MyVolley.getInstance(this).getRequestQueue();
		String WS_URL = Constant.WEBSERVICE_EDIT_USER_PROFILE;

		Log.e("", "EditProfile  : " + reqObj);
		// The body sent is the reqObj argument; both callers pass Reqobj, so it includes the
		// picture name added above.
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, WS_URL, reqObj,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.e("", "EditProfile Response : " + response.toString());

							JSONObject serverResponse = response
									.getJSONObject(Constant.EDIT_PROFILE_TAG_ACTION);

							Ws_Status = serverResponse.getString(Constant.TAG_STATUS);
							Ws_Message = serverResponse.getString(Constant.TAG_MESSAGE);

							// A fail status shows the server's message and leaves updatedLatLng as
							// it was.
							if (serverResponse.getString(Constant.TAG_STATUS)
									.equalsIgnoreCase(Constant.TAG_STATUS_FAIL)) {
								hideLoader(EditProfileActivity.this);
								displayPopUp(Ws_Status, Ws_Message, true);
							} else {
								// Clearing updatedLatLng after a successful save means a later save
								// sends the position the screen opened with unless a new one is set.
								updatedLatLng = null;
								displayPopUp(Ws_Status, Ws_Message, true);
								hideLoader(EditProfileActivity.this);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
						hideLoader(EditProfileActivity.this);
						WebNetworkAlert();
					}
				});
		// Same policy as the profile fetch: a 5000 ms first timeout and one retry at 10000 ms.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(
				5000, //
				1, //
				1.0F));

		queue.add(jsObjRequest);
	}
}
