/*
 * Tests the map screens. pick() opens the map from Sign-up, taps a point and saves, after which
 * Sign-up shows the location. hostFinds is given the state and zip the tap is expected to resolve
 * to, and both the map's header and Sign-up's field show them as state-zip, so "CA" and "90001"
 * become "CA-90001". Save refuses when there was no tap or the place has no state. The
 * select-location screen must open centred on the United States.
 */
package com.cyvaro.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.cyvaro.AppTest;
import com.cyvaro.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The map: pick a location for Sign-up, Save's checks, and the plain map screen. */
public class MapTest extends AppTest {

	static GoogleMap map(FragmentActivity screen) {
		return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** From Sign-up's location field: opens the map, taps the point and saves, then Sign-up shows again. */
	static MapActivity pick(ActivityController<SignUpActivity> signUp, LatLng point) {
		click(signUp.get(), R.string.lbl_location);
		MapActivity screen = SignUpTest.follow(signUp.get(), MapActivity.class);
		map(screen).performMapClick(point);
		click(screen, R.string.lbl_save);
		// Pausing and resuming Sign-up makes it show the location just saved, which the tests read
		// from tvLocation.
		signUp.pause().resume();
		return screen;
	}

	@Test
	public void tapFindsTheAddressAndSaveHandsItToSignUp() {
		hostFinds("CA", "90001");
		ActivityController<SignUpActivity> signUp = Robolectric.buildActivity(SignUpActivity.class).setup();
		LatLng tap = new LatLng(34.05, -118.25);
		MapActivity screen = pick(signUp, tap);
		assertEquals("CA-90001", ((TextView) screen.findViewById(R.id.tvHeaderText)).getText().toString());
		assertEquals(1, map(screen).getMarkers().size());
		assertEquals(tap, map(screen).getMarkers().get(0).getPosition());
		assertTrue(screen.isFinishing());
		assertEquals("CA-90001", ((TextView) signUp.get().findViewById(R.id.tvLocation)).getText().toString());
	}

	@Test
	public void saveNeedsATapOnAPlaceWithAState() {
		MapActivity screen = open(MapActivity.class);
		click(screen, R.string.lbl_save);
		assertEquals("Please Select Location", waitForPopUp());
		ShadowDialog.reset();
		hostFinds(null, "90001");
		// The null state given to hostFinds makes this tap a place without a state.
		map(screen).performMapClick(new LatLng(30, -40));
		click(screen, R.string.lbl_save);
		assertEquals("Please Select Valid State", waitForPopUp());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void selectLocationOpensItsMapOnTheUnitedStates() {
		CameraPosition camera = map(open(SelectLocationActivity.class)).getCameraPosition();
		assertEquals(new LatLng(37.0902, -95.7128), camera.target);
		// A delta of 0 means the zoom must be exactly 10.
		assertEquals(10f, camera.zoom, 0);
	}
}
