/*
 * Shows a map around a starting point and lets the user tap to pick a location whose looked-up
 * address becomes the sign-up location. onCreate takes the start point from the "latitude" and
 * "longitude" intent extras or from saved preferences, sets up the map, and installs a tap
 * listener that replaces the marker and looks up the address with addressFromLatLng. The Save
 * header text checks that address and, if it is accepted, writes it to the inherited
 * selectedLocation field before finishing; SignUpActivity also sets and shows a field of that
 * name. A rotating loader dialog covers each lookup.
 */
package com.cyvaro.login;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvaro.R;
import com.cyvaro.base.BaseActivity;
import com.cyvaro.base.Constant;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 *This class provides Map screen to select location on Map
 */
public class MapActivity extends BaseActivity {

	private GoogleMap myMap;
	/**
	 * Address from the latest tap, after "null" is replaced; copied to selectedLocation when Save
	 * accepts it.
	 */
	String address="";
	String latitude="";
	String longitude="";
	double lat;
	double lon;
	Marker myMarker;
	TextView tvHeaderText;
	TextView tvHeaderTextSave;
	/**
	 * Holds the same text as address once a point is tapped; it stays empty until then, which Save
	 * treats as nothing picked.
	 */
	String selectedUpdatedLocation="";
	/**
	 * Current loader dialog; hideLoader dismisses it, so hideLoader must follow a showLoader call.
	 */
	Dialog dialog;
	Animation animRotate;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_signup);

		// Load rotation anim Properties
		animRotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);


		//Header Properties
		tvHeaderText= (TextView) findViewById(R.id.tvHeaderText);
		tvHeaderText.setVisibility(View.VISIBLE);

		tvHeaderTextSave=(TextView) findViewById(R.id.tvHeaderTextSave);
		tvHeaderTextSave.setVisibility(View.VISIBLE);
		
		ImageButton ibHeaderBack=(ImageButton) findViewById(R.id.ibHeaderBack);
		ibHeaderBack.setVisibility(View.VISIBLE);

		ibHeaderBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tvHeaderTextSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text before the first '-' is treated as the state part, and an address with
				// no '-' is all state part. A first part that came back as "null" was turned into
				// "N/A" by the tap listener, so Save rejects it here.
				if (!selectedUpdatedLocation.equals("")) {
					String[] addresstwo=selectedUpdatedLocation.split("-");
					if (addresstwo[0].equalsIgnoreCase("N/A")) {
						displayPopUp("Please Select Valid State",false);
					} else {
						selectedLocation=address;
						finish();
					}
				
					
				} else {
					displayPopUp("Please Select Location",false);
				}
			}
		});

		// Getting status
		if (!isGooglePlayServicesAvailable()) { 
			finish();
		}



		// Once "latitude" is present, both extras are read, so a caller must send "longitude" too;
		// an empty extra means 0.0. Without extras the start point is the saved location or the
		// Constant defaults, and every source must parse as a double.
		if (getIntent().hasExtra("latitude")) {
			if (getIntent().getStringExtra("latitude").equals("")) {
				latitude="0.0";
				lat= Double.parseDouble(latitude);
			} else {
				latitude=getIntent().getStringExtra("latitude");
				lat= Double.parseDouble(latitude);
			}

			if (getIntent().getStringExtra("longitude").equals("")) {
				longitude="0.0";
				lon=Double.parseDouble(longitude);
			} else {
				longitude=getIntent().getStringExtra("longitude");
				lon= Double.parseDouble(longitude);
			}
		} else {
			SharedPreferences pref = getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE);
			latitude = pref.getString(Constant.PREF_LATITUDE, Constant.DEF_LATITUDE);
			longitude = pref.getString(Constant.PREF_LONGITUDE,Constant.DEF_LONGITUDE);
			lat= Double.parseDouble(latitude);
			lon=Double.parseDouble(longitude);
		}
		//Load Map
		try {			
			myMap=((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			// The camera jumps to zoom 15 on the start point and then zooms out to 10 over 2000
			// ms.
			myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon),15));
			myMap.animateCamera(CameraUpdateFactory.zoomTo(10),2000, null);
			myMap.getUiSettings().setZoomControlsEnabled(true);
			myMap.getUiSettings().setCompassEnabled(true);
			myMarker=myMap.addMarker(new MarkerOptions().position(new LatLng(lat,lon)));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("", "Map Loading Error");
		}

		myMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {			
			@Override
			public void onMapClick(LatLng latlon) {
				showLoader(MapActivity.this,getString(R.string.alert_fetingLocation));
				Log.i("", "Lat= "+latlon.latitude);
				Log.i("", "Lon= "+latlon.longitude);		
				updatedLatLng=latlon;
				// clear() drops every marker on the map, so only the marker for this tap remains.
				myMap.clear();
				if(myMarker!=null){
					myMarker.remove();
				}
				myMarker=myMap.addMarker(new MarkerOptions().position(latlon));
				address=addressFromLatLng(latlon);
				// Every "null" substring in the looked-up address becomes "N/A", the value the
				// Save check rejects.
				address=address.replace("null", "N/A");
				selectedUpdatedLocation=address;
				tvHeaderText.setText(address);
				Log.i("", "addressFromLatLng= "+addressFromLatLng(latlon));
				
				hideLoader(MapActivity.this);
			}
		});

	}

	/**
	 * This is method which check for Google Play available on device or not
	 * @return boolean
	 */
	private boolean isGooglePlayServicesAvailable() {
		// Getting Google Play availability status
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		// Any status other than SUCCESS shows the library's error dialog for that status, with
		// request code 0, and reports false, after which onCreate calls finish().
		if(status== ConnectionResult.SUCCESS){ // Google Play Services are available
			return true;
		}else{
			// Google Play Services are not available
			int requestCode = 0;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
			dialog.show();
			return false;
		}
	}
	
	
	@Override
	public void showLoader(Context context,String loadingText) {
		// Each call builds a fresh dialog using the rotate animation loaded in onCreate and
		// replaces the field, so hideLoader can only dismiss the latest one.
		dialog= new Dialog(this,R.style.DialogThemeLoader);
		dialog.setContentView(R.layout.loader_rotate);
		ImageView ivLoader=(ImageView) dialog.findViewById(R.id.ivLoader);
		TextView tvLoader=(TextView) dialog.findViewById(R.id.tvLoader);
		tvLoader.setText(loadingText);
		ivLoader.startAnimation(animRotate);
		dialog.show();
	}

	@Override
	public void hideLoader(Context context) {

		dialog.dismiss();
	}
}
