/*
 * Edits an existing item. It prefills the title, description, location, category and up to four
 * picture slots from the ItemBean passed in the intent, lets the user replace or clear pictures,
 * and sends either the changes or a delete request to the server. Each slot holds at most one of
 * two things: a server image name in itemImageMap, with its height-width string in
 * itemImageMapSize, or a local file path in selectedImageUri. Picking or clearing a picture
 * updates both together. Saving goes btnEdit, then uploadItemImages when new files exist; its
 * tasks fill itemImageList and itemImageListSize through PhotoUploadResponseHandler and
 * convertStringToJson, and the last finished task calls uploadItem.
 */
package com.cyvaro.uploaditem;

import android.app.AlertDialog;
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
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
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
import com.cyvaro.login.MapActivity;
import com.cyvaro.notification.ListNotificationActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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

public class EditItemActivity extends BaseActivity {
	
	EditText etTitle,etDesc;
	TextView tvLocation;
	ImageView ivImage1,ivImage2,ivImage3,ivImage4,ivUploadImage;
	ImageButton ibCancel1,ibCancel2,ibCancel3,ibCancel4;
	Spinner spCategory;
	String title,desc;
	
	/**
	 * Holds the URI of the most recent camera or gallery result only until onActivityResult has
	 * copied its path into a slot; it is reset to null afterwards.
	 */
	Uri selectedImage = null;
	/**
	 * Local file path picked for each of the four slots, by index 0-3; an empty string means the
	 * slot has no new picture to upload.
	 */
	String[] selectedImageUri = { "", "", "", "" };
	
	/**
	 * Server image names returned by uploads in the current save attempt, appended in the order
	 * their responses are handled, not in slot order.
	 */
	List<String> itemImageList = new ArrayList<String>();
	/**
	 * Height-width strings from the same upload responses, appended alongside the names in
	 * itemImageList.
	 */
	List<String> itemImageListSize = new ArrayList<String>();

	ItemBean bean;
	
	/**
	 * Server image names the item already had, keyed by slot 0-3; a slot loses its entry when it
	 * is cleared or given a new local picture.
	 */
	HashMap<Integer, String> itemImageMap = new HashMap<Integer, String>();
	HashMap<Integer, String> itemImageMapSize = new HashMap<Integer, String>();
	
	/**
	 * Request codes that let onActivityResult tell camera results from gallery results.
	 */
	final int CAMERA_PIC_REQUEST = 1000;
	final int SELECT_PICTURE = 2000;
	/**
	 * position is the slot (0-3) whose picture is being chosen, set by the image click before the
	 * dialog opens; cnt counts finished upload tasks.
	 */
	int position,cnt;
	int totalSize = 0;
	/**
	 * Byte length of the file being checked in the upload loop, overwritten for each file.
	 */
	long size;
	/**
	 * Binds views and header buttons, fills the category spinner, and in edit mode copies the
	 * bean's fields and pictures into the slots before the click listeners are attached.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edititem);
		
		tvLocation 				= (TextView) findViewById(R.id.tvLocation);
		
		tvHeaderUnreadNotiCounter = (TextView)findViewById(R.id.tvHeaderunreadNotiCounter);

		ibHeaderNotification = (ImageButton)findViewById(R.id.ibHeaderNotification);
		ibHeaderNotification.setVisibility(View.VISIBLE);
		ibHeaderNotification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(EditItemActivity.this,ListNotificationActivity.class));
			}
		});
		
		ibHeaderBack = (ImageButton)findViewById(R.id.ibHeaderBack);
		ibHeaderBack.setVisibility(View.VISIBLE);
		ibHeaderBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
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
			startActivity(new Intent(EditItemActivity.this, DashboardActivity.class));
			finish();
		}
	});
	    
	    
		ivImage1 					= (ImageView)findViewById(R.id.ivImage1);
		ivImage2 					= (ImageView)findViewById(R.id.ivImage2);
		ivImage3 					= (ImageView)findViewById(R.id.ivImage3);
		ivImage4 					= (ImageView)findViewById(R.id.ivImage4);
		
		ibCancel1 					= (ImageButton)findViewById(R.id.ibCancel1);
		ibCancel2 					= (ImageButton)findViewById(R.id.ibCancel2);
		ibCancel3 					= (ImageButton)findViewById(R.id.ibCancel3);
		ibCancel4 					= (ImageButton)findViewById(R.id.ibCancel4);
		
		// Clearing slot 0 drops both its kept server name and size and any newly picked path, so
		// neither the upload nor uploadItem will include that slot. The three handlers below do
		// the same for slots 1-3.
		ibCancel1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				itemImageMap.remove(0);
				
				itemImageMapSize.remove(0);
				
								
				selectedImageUri[0] = "";
				ivImage1.setImageResource(R.drawable.icn_plus_128);
				ibCancel1.setVisibility(View.GONE);
			}
		});
		
		ibCancel2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				itemImageMap.remove(1);
				
				itemImageMapSize.remove(1);
				selectedImageUri[1] = "";
				ivImage2.setImageResource(R.drawable.icn_plus_128);
				ibCancel2.setVisibility(View.GONE);
			}
		});
		
		ibCancel3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				itemImageMap.remove(2);
				selectedImageUri[2] = "";
				
				itemImageMapSize.remove(2);
				ivImage3.setImageResource(R.drawable.icn_plus_128);
				ibCancel3.setVisibility(View.GONE);
			}
		});
		
		ibCancel4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				itemImageMap.remove(3);
				selectedImageUri[3] = "";
				
				itemImageMapSize.remove(3);
				ivImage4.setImageResource(R.drawable.icn_plus_128);
				ibCancel4.setVisibility(View.GONE);
			}
		});
		
		etTitle						= (EditText)findViewById(R.id.etTitle);
		etDesc						= (EditText)findViewById(R.id.etDesc);
		spCategory					= (Spinner)findViewById(R.id.spCategory);
		
		// Must run before the adapter is built, because the adapter takes categoryNameList as it
		// stands at that point.
		fillCategoryData();
		
		ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categoryNameList);
		categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCategory.setAdapter(categoryAdapter);
		
		// Edit mode applies only when a "bean" extra is present; otherwise the form stays empty
		// under the upload header.
		if (getIntent().hasExtra("bean")) {
			tvHeaderText.setText(R.string.header_editItem);
			bean = (ItemBean) getIntent().getExtras().get("bean");
			ImageView[] imageviewArray = { ivImage1, ivImage2, ivImage3, ivImage4 };
			ImageButton[] ibArray = { ibCancel1, ibCancel2, ibCancel3,ibCancel4 };
			
			etTitle.setText(bean.getTitle().toString().trim());
			etDesc.setText(bean.getDescription().toString().trim());
			// Location is shown as place and zip joined by a dash; for example, location "Austin"
			// with zipcode "78701" gives "Austin-78701".
			selectedLocation = bean.getLocation() +"-"+bean.getZipcode();
			// Clearing any earlier map pick makes uploadItem fall back to the saved or default
			// coordinates unless the user picks again on the map.
			updatedLatLng = null;
			
			// Slot i gets picture i, so this relies on the bean carrying at most four pictures,
			// the length of both arrays.
			for (int i = 0; i < bean.getItemPicture().size(); i++) {

				itemImageMap.put(i, bean.getItemPicture().get(i));
				setItemImage140(EditItemActivity.this, imageviewArray[i], bean.getItemPicture().get(i));
				ibArray[i].setVisibility(View.VISIBLE);
			}
			
			// Sizes are keyed by the same index as the names, so slot i's size pairs with slot i's
			// name.
			for (int i = 0; i < bean.getItemPictureSize().size(); i++) {
				
				itemImageMapSize.put(i, bean.getItemPictureSize().get(i));
			}
			

			// Only logs the found position; the selection itself is made below.
			if (categoryNameList.contains(bean.getCategory())) {
				Log.e("", "Category Pos  "
						+ categoryNameList.indexOf(bean.getCategory())
						+ " name " + bean.getCategory());
			}
			
			// indexOf returns -1 when the item's category is not among the loaded category names;
			// the spinner then stays on its first entry, the select-category hint.
			spCategory.setSelection(Math.max(0, categoryNameList.indexOf(bean.getCategory())));

			
		}
		
		
		// Each slot click records the target view and slot index before opening the source dialog,
		// since onActivityResult reads both fields.
		ivImage1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ivUploadImage = ivImage1;
				position = 0;
				openImageIntent();
			}
		});

		ivImage2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ivUploadImage = ivImage2;
				position = 1;
				openImageIntent();
			}
		});

		ivImage3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ivUploadImage = ivImage3;
				position = 2;
				openImageIntent();
			}
		});

		ivImage4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ivUploadImage = ivImage4;
				position = 3;
				openImageIntent();
			}
		});
		
		// The map screen is opened without expecting a result; onResume puts selectedLocation back
		// into this view on return.
		tvLocation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(EditItemActivity.this,MapActivity.class));
			}
		});

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (unreadNotiCounter.equals("") || unreadNotiCounter.equalsIgnoreCase("0")) {
			tvHeaderUnreadNotiCounter.setVisibility(View.GONE);
		}else {
			tvHeaderUnreadNotiCounter.setVisibility(View.VISIBLE);
			tvHeaderUnreadNotiCounter.setText(unreadNotiCounter);
		}
		tvLocation.setText(selectedLocation);
	}
	
	/*
	 * Image upload code Start*
	 */
	private void openImageIntent() {

		// Option 0 starts the camera and option 1 the gallery picker; both return through
		// onActivityResult with their request code.
		final AlertDialog.Builder getImageFrom = new AlertDialog.Builder(this);
		getImageFrom.setTitle("Select Item Image:");
		final CharSequence[] opsChars = {getResources().getString(R.string.alert_capture_photo),getResources().getString(R.string.alert_open_gallery)};

		getImageFrom.setItems(opsChars, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
				} else if (which == 1) {
					Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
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
			// A gallery pick supplies the image URI directly in the result intent.
			if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK && null != data) {
				selectedImage = data.getData();
			} else if (requestCode == CAMERA_PIC_REQUEST && resultCode == RESULT_OK && null != data) {
				// A camera result without a URI carries only a bitmap under the "data" extra;
				// getImageUri turns it into a URI so the cursor lookup below can find a file path.
				if (data.getData() == null) {
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					ivUploadImage.setImageBitmap(bitmap);
					Uri tempUri = getImageUri(getApplicationContext(), bitmap);
					new File(getRealPathFromURI(tempUri));
					selectedImage = tempUri;
				} else if (data.getData() != null) {
					selectedImage = data.getData();
				} else {
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
					ivUploadImage.setImageBitmap(bitmap);
				}
			}
			ImageButton[] ibArray = { ibCancel1, ibCancel2, ibCancel3, ibCancel4 };
			// selectedImage stays null for cancelled results and other request codes, so the slot
			// is left unchanged.
			if (selectedImage != null) {
				Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
				// With no cursor for the URI, its path is used as the file path.
				if (cursor == null) {
					selectedImageUri[position] = selectedImage.getPath().toString();
					
					// A new picture replaces the slot's kept server image, so its name and size
					// are dropped and only the new file will be sent.
					if(itemImageMap.containsKey(position)){
						itemImageMap.remove(position);
					}
					
					if(itemImageMapSize.containsKey(position)){
						itemImageMapSize.remove(position);
					}
					
					
				}else {
					// The DATA column of the media row gives the image's file path on storage.
					cursor.moveToFirst();
					int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					Log.e("UploadItemActivity", "idx :: " + idx);
					selectedImageUri[position] = cursor.getString(idx);
					
					if(itemImageMap.containsKey(position)){
						itemImageMap.remove(position);
					}
					
					if(itemImageMapSize.containsKey(position)){
						itemImageMapSize.remove(position);
					}
					
					
					Log.e("selectedImageURI", selectedImageUri[position]);
					if (cursor != null) {
						cursor.close();
					}
					Log.e("UploadItemActivity", "Image Pathe ::  " + selectedImageUri[position]);
				}
				ibArray[position].setVisibility(View.VISIBLE);
				// The preview is decoded from the stored path, so it shows exactly the file that
				// will be uploaded.
				ivUploadImage.setImageBitmap(BitmapFactory.decodeFile(selectedImageUri[position]));
				// Cleared so a later cancelled or unrelated result cannot reuse this URI.
				selectedImage = null;
			}
		} catch (Exception e) {
			// Any failure is only printed; the slot keeps whatever was set before the exception.
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks for confirmation before deleting. The dialog cannot be dismissed by back or outside
	 * touch; "No" simply closes it.
	 */
	public void btnDelete(View v) {
		Log.i("", "Delete Item=====" + bean.getId());
		new AlertDialog.Builder(this)
				.setMessage("Are you sure, you want to delete item?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							callDeleteItem(bean.getId());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
	
	/**
	 * Posts the item id to the delete service under a loader. The reply is read from the object
	 * under DELETE_ITEM_TAG_ACTION, and its message is shown through displayPopUp with false for a
	 * fail status and true otherwise.
	 */
	public void callDeleteItem(String id) {
		
		showLoader(EditItemActivity.this, "Deleting Item");
		   JSONObject deleteItemReq = null;
		   RequestQueue queue = MyVolley.getInstance(this).getRequestQueue();
		   String serverRequest = Constant.WEBSERVICE_DELETE_ITEM;
		   Log.e("", "Delete Item URL : " + serverRequest);
		   try {
		    deleteItemReq = new JSONObject();
		    deleteItemReq.put(Constant.TAG_ID, id);
		    Log.d("", "Delete Item Request---" + deleteItemReq.toString());
		   } catch (Exception e) {
			   hideLoader(EditItemActivity.this);
		   }
		   JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, serverRequest, deleteItemReq, new Response.Listener<JSONObject>() {
		    @Override
		    public void onResponse(JSONObject response) {
		    try {
		      Log.e("", "Delete Item Response : " + response.toString());
		      JSONObject serverResponse = response.getJSONObject(Constant.DELETE_ITEM_TAG_ACTION);
		      if (serverResponse.getString(Constant.TAG_STATUS).equalsIgnoreCase(Constant.TAG_STATUS_FAIL)) {
		       
		    	  hideLoader(EditItemActivity.this);
		       displayPopUp(serverResponse.getString(Constant.TAG_MESSAGE),false);
		      }
		      else {
		       	      
		    hideLoader(EditItemActivity.this);
		    displayPopUp(serverResponse.getString(Constant.TAG_MESSAGE),true);
		   }
		      
      } catch (Exception e) {
    	  e.printStackTrace();
    	  hideLoader(EditItemActivity.this);
      }
     }
    }, new Response.ErrorListener() {

     @Override
     public void onErrorResponse(VolleyError e) {
         hideLoader(EditItemActivity.this);
         e.printStackTrace();
     }
    });
    // Timeout comes from Constant.TIME_STEMP; with backoff multiplier 1 Volley doubles the timeout
    // on each retry.
    jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(Constant.TIME_STEMP, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
    queue.add(jsObjRequest);
   }
	
	/*
	 * Image upload code END*
	 */
	
	public void btnEdit(View v) {
		
		
		//check for item images
		List<String> imageList = new ArrayList<String>();
		// Collects new local paths in slot order, skipping empty slots; kept server images are
		// counted separately through itemImageMap.
		for (int i = 0; i < 4; i++) {
			if (!selectedImageUri[i].equals("")) {
				imageList.add(selectedImageUri[i]);
			}
		}
			
		title = etTitle.getText().toString();
		desc = etDesc.getText().toString();
		
		// Saving needs a valid title and description and at least one picture, either newly picked
		// or kept from the item.
		if (isValidInput(title) && isValidInput(desc) && ( imageList.size() > 0 || itemImageMap.size() > 0) ) {

				if (isOnline()) {
					hideKeyboard();
					// New files must be uploaded first because uploadItem needs their server
					// names; with none, the item is posted straight away with its kept names.
					if (imageList.size() > 0) {
						uploadItemImages(imageList, true);
					}
					else {
						uploadItem();
					}
				}
				else {
					WebNetworkAlert();
				}
		}else {
			displayPopUp(getString(R.string.alert_invalidValue),false);
		}
				
	}
	
	/*
	 * Upload Item image to Server
	 */
	public void uploadItemImages(final List<String> image,boolean willShowPopup) {
		// Starts one background upload per file. Files reaching the size limit are skipped with a
		// popup, and the last task to finish decides whether the item is posted.
		showLoader(EditItemActivity.this,getResources().getString(R.string.alert_upload_images));
		
		// Start each upload attempt with a fresh counter and name lists
		cnt = 0;
		itemImageList.clear();
		itemImageListSize.clear();

		for (int i = 0; i < image.size(); i++) {
			
			final int index = i;
			size = new File(image.get(i)).length();
			// Files of 20000000 bytes or more get a popup and no upload task.
			if(size >= 20000000){
				displayPopUp("Stop", "File Size is larger then 10 MB", false);
			}else{
			// Each file gets its own task; index is captured as a final copy so the task reads its
			// own path.
			new AsyncTask<String, Integer, String>() {
				@Override
				protected void onPreExecute() {
				}

				@Override
				protected String doInBackground(String... params) {

					try {
						HttpParams param = new BasicHttpParams();
						param.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
						DefaultHttpClient mHttpClient = new DefaultHttpClient(param);
						HttpPost httppost = new HttpPost(Constant.WEBSERVICE_UPLOAD_ITEM_IMAGE);
						MultipartEntity multipartEntity = new MultipartEntity();
						// The file is sent as the multipart part named "photo".
						multipartEntity.addPart("photo", new FileBody(new File(image.get(index).toString())));
						totalSize = (int) multipartEntity.getContentLength();
						httppost.setEntity(multipartEntity);
						// The handler parses the reply and appends the returned name and size to
						// the shared lists.
						mHttpClient.execute(httppost, new PhotoUploadResponseHandler());
					} catch (Exception e) {
						// A failed upload is logged here. onPostExecute still counts it, and the
						// missing name then keeps the item from being posted.
						Log.e("UploadItemActivity", "Upload Photo Exception: " + e.getLocalizedMessage(), e);
					}
					return null;
				}

				@Override
				protected void onProgressUpdate(Integer... progress) {
				}

				@Override
				protected void onPostExecute(String result) {
					// The task whose completion brings cnt up to image.size() posts the item,
					// unless an upload brought back no name.
					cnt++;
					// For example, with three files the third completion makes cnt 3; if only two
					// names came back, itemImageList has 2 entries, fewer than 3, and the failure
					// popup is shown instead of posting.
					if(image.size() == cnt){
						hideLoader(EditItemActivity.this);
						
						if (itemImageList.size() < image.size()) {
							displayPopUp(getString(R.string.alert_upload_failed), false);
						} else if (isOnline()) {
							uploadItem();
						} else {
							WebNetworkAlert();
						}
					}
					
				}
			}.execute();
			
			}
		}
		
		
	}
	
	/*
	 * Get response of uploaded image.
	 */
	private class PhotoUploadResponseHandler implements ResponseHandler<Object> {
		/**
		 * Reads the whole reply body as a string and hands it to convertStringToJson; the null
		 * return leaves execute with no result, so the lists are the only output.
		 */
		@Override
		public Object handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			HttpEntity r_entity = response.getEntity();
			String responseString = EntityUtils.toString(r_entity);
			Log.d("UploadItemActivity", "Upload Photo Response: " + responseString);
			convertStringToJson(responseString);
			return null;
		}
	}
	
	
	/*
	 * Convert Response to JSon
	 */
	void convertStringToJson(String responseStr) {

		// Expects the reply to hold an "uploaditemimage" object with "imagename" and the
		// height-width key. A reply lacking the object or the name adds nothing to either list.
		try {
			JSONObject obj = new JSONObject(responseStr).getJSONObject("uploaditemimage");
			Log.e("UploadItemActivity", "Image Name " + obj.getString("imagename"));
			itemImageList.add(obj.getString("imagename"));
			itemImageListSize.add(obj.getString(Constant.TAG_HEIGHT_WIDTH));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Builds the edit request from the form, the kept and newly uploaded image names and the
	 * coordinates, then posts it through Volley and shows the server's status and message.
	 */
	void uploadItem(){
		showLoader(EditItemActivity.this,
				getResources().getString(R.string.alert_upload_item));
		JSONObject uploadItemReqObject = null;
		RequestQueue queue = MyVolley.getInstance(this).getRequestQueue();
		String serverRequest = Constant.WEBSERVICE_POST_ITEM;
		Log.e("EditItemActivity", "EditItem URL : " + serverRequest);
		try {

			uploadItemReqObject = new JSONObject();

			String itemImagesName = "";
			String itemImagesNameSize = "";
			// Kept server images go first, walking both maps in step so each name's size lands at
			// the same position in the second string.
			if(itemImageMap.size() > 0){
				Iterator it = itemImageMap.entrySet().iterator();
				Iterator itSize = itemImageMapSize.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry pair = (Map.Entry)it.next();
					Map.Entry pairSize = (Map.Entry)itSize.next();
					Log.e("", "itemImageMap(" + pair.getKey() + ")" + pair.getValue());
					itemImagesName = itemImagesName + pair.getValue() + ",";
					itemImagesNameSize =  itemImagesNameSize + pairSize.getValue()+ ",";
				}
			}
			
			// Names from this attempt's uploads follow the kept ones, in the order their responses
			// arrived.
			for (int i = 0; i < itemImageList.size(); i++) {
				itemImagesName = itemImagesName + itemImageList.get(i) + ",";
			}
			
			for (int i = 0; i < itemImageListSize.size(); i++) {
				itemImagesNameSize = itemImagesNameSize + itemImageListSize.get(i) + ",";
			}

				// Drops the trailing comma. For example, kept "a.jpg" plus uploaded "b.jpg" builds
				// "a.jpg,b.jpg," and becomes "a.jpg,b.jpg". If no names were gathered,
				// substring(0, -1) throws and the catch below shows the invalid-value popup.
				itemImagesName = itemImagesName.substring(0,itemImagesName.length() - 1);
				itemImagesNameSize = itemImagesNameSize.substring(0,itemImagesNameSize.length() - 1);

			// Sending the bean's id makes the server update this item rather than create a new
			// one.
			uploadItemReqObject.put(Constant.TAG_ID, bean.getId());
			uploadItemReqObject.put(Constant.TAG_TITLE, etTitle.getText().toString());
			uploadItemReqObject.put(Constant.TAG_DESCRIPTION, etDesc.getText().toString());
			uploadItemReqObject.put(Constant.TAG_USER_ID, currentLoginUserId);

			// The spinner position is used as an index into categoryList, so this relies on
			// categoryList sharing positions with categoryNameList.
			uploadItemReqObject.put(Constant.TAG_CATEGORY_ID,categoryList.get(spCategory.getSelectedItemPosition()).getId());
			// Condition, trade type and price are always sent as "1" from this screen.
			uploadItemReqObject.put(Constant.TAG_CONDITION_ID, "1");
			// The location text shown on screen is sent as the state field.
			uploadItemReqObject.put(Constant.TAG_STATEID,tvLocation.getText().toString().trim());
			uploadItemReqObject.put(Constant.TAG_TRADE_TYPE_ID, "1");
			uploadItemReqObject.put(Constant.TAG_PRICE, "1");
			uploadItemReqObject.put(Constant.TAG_IMAGE_NAME, itemImagesName);
			uploadItemReqObject.put(Constant.TAG_HEIGHT_WIDTH, itemImagesNameSize);
			
			String latitude, longitude;
			// The place picked on the map; else the device position saved in preferences, else the
			// default coordinates.
			SharedPreferences pref = EditItemActivity.this.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE);
			latitude = updatedLatLng != null ? String.valueOf(updatedLatLng.latitude) : pref.getString(Constant.PREF_LATITUDE, Constant.DEF_LATITUDE);
			longitude = updatedLatLng != null ? String.valueOf(updatedLatLng.longitude) : pref.getString(Constant.PREF_LONGITUDE, Constant.DEF_LONGITUDE);
			uploadItemReqObject.put(Constant.TAG_LATITUDE, latitude);
			uploadItemReqObject.put(Constant.TAG_LONGITUDE, longitude);

			Log.d("EditItemActivity", "EditItem Request--->"+ uploadItemReqObject.toString());
		} catch (Exception e) {
			// An incomplete request is not sent.
			hideLoader(EditItemActivity.this);
			displayPopUp(getString(R.string.alert_invalidValue), false);
			return;
		}

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, serverRequest, uploadItemReqObject, new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				try {
					Log.e("EditItemActivity","EditItem Response : "+ response.toString());
					JSONObject serverResponse = response.getJSONObject(Constant.POST_ITEM_TAG_ACTION);
					// Status and message are kept in the shared base fields before being passed to
					// displayPopUp.
					Ws_Status = serverResponse.getString(Constant.TAG_STATUS);
					Ws_Message = serverResponse.getString(Constant.TAG_MESSAGE);
					// A fail status shows the message with false; any other status shows it with
					// true.
					if (serverResponse.getString(Constant.TAG_STATUS).equalsIgnoreCase(Constant.TAG_STATUS_FAIL)) {
						hideLoader(EditItemActivity.this);
						displayPopUp(Ws_Status,Ws_Message ,false);
					}
					else {
						hideLoader(EditItemActivity.this);
						displayPopUp(Ws_Status, Ws_Message,true);
				}
			}
		   catch (Exception e) {
			   hideLoader(EditItemActivity.this);
			e.printStackTrace();
		   }
		  }
		}, new Response.ErrorListener() {
		
			@Override
			public void onErrorResponse(VolleyError e) {
				hideLoader(EditItemActivity.this);
				e.printStackTrace();
			}
		});
		// A 5000 ms first timeout; with multiplier 1 the retry allowed by DEFAULT_MAX_RETRIES
		// waits 10000 ms.
		jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
			DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
			queue.add(jsObjRequest);
		
	}
}
