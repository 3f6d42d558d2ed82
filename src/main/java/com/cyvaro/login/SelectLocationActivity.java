/*
 * Shows a map with zoom controls and a compass, centred on fixed coordinates, with no tap or
 * selection handling.
 */
package com.cyvaro.login;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cyvaro.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

public class SelectLocationActivity extends FragmentActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectlocation);
		GoogleMap myMap=((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		
		// The camera starts at zoom 10 and the animation also targets zoom 10, so the zoom level
		// does not change.
		myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(37.0902, -95.7128),10));
		myMap.animateCamera(CameraUpdateFactory.zoomTo(10),2000, null);
		myMap.getUiSettings().setZoomControlsEnabled(true);
		myMap.getUiSettings().setCompassEnabled(true);

	}

	
}
