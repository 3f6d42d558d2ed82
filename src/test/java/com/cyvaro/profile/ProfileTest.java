/*
 * Drives the profile, edit-profile, map and followers screens against the server. Users, items,
 * trades, reviews and follows are set up through direct web service calls, and results are checked
 * both on screen and by reading the profile back with profile. Screens are reached from the home
 * drawer through fromDrawer, from settings, or by an intent carrying itemUserId, whose absence
 * means the signed-in user's own profile. ShadowDialog.reset runs before a tap whose pop-up is
 * read, so waitForPopUp and loading see only the new dialog. Tests that stop the server start it
 * again before they end.
 */
package com.cyvaro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyvaro.AppTest;
import com.cyvaro.R;
import com.cyvaro.base.BaseActivity;
import com.cyvaro.base.Constant;
import com.cyvaro.base.MyVolley;
import com.cyvaro.bean.ItemBean;
import com.cyvaro.dashboard.DashboardActivity;
import com.cyvaro.dashboard.FollowersActivity;
import com.cyvaro.dashboard.ItemDetailActivity;
import com.cyvaro.login.MapActivity;
import com.cyvaro.settings.SettingActivity;
import com.cyvaro.uploaditem.EditItemActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Profiles: view one, follow its user, edit one's own, list followers and followings. */
public class ProfileTest extends AppTest {

	/** Opens the home screen's drawer, taps the entry and returns the screen it starts. */
	private static Intent fromDrawer(int entry) {
		DashboardActivity home = open(DashboardActivity.class);
		openMenu(home);
		click(home, entry);
		return waitForStart(home);
	}

	private static JSONObject profile(String userId, String viewer) throws Exception {
		// The reply depends on the viewer: its following field says whether the viewer follows
		// userId, as the follow tests read it.
		return call(Constant.WEBSERVICE_VIEW_USER_PROFILE, Constant.VIEW_PROFILE_TAG_ACTION, new JSONObject()
				.put(Constant.TAG_USER_ID, userId).put("login_user_id", viewer))
				.getJSONObject(Constant.TAG_USER_DETAILS).getJSONObject(Constant.TAG_USER);
	}

	private static void follow(String follower, String followed) throws Exception {
		// follow_flag "1" makes the call a follow, so the first user follows the second.
		call(Constant.WEBSERVICE_FOLLOW, "ws_follow", new JSONObject().put("login_user_id", follower)
				.put("to_userid", followed).put("follow_flag", "1"));
	}

	private static ProfileActivity loaded(ProfileActivity p) {
		// The name is filled in only when the profile request answers, so any non-empty name marks
		// the screen as loaded.
		waitUntil(() -> p.tvUsername.getText().length() > 0);
		return p;
	}

	/** The shown rows (or tiles) of a list that hold the view with that id. */
	private static View row(ViewGroup list, int index, int id) {
		// An always-true wait lets pending layout settle, so the children reflect the latest data.
		waitUntil(() -> true);
		int n = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			// Only children holding the id count, and n counts those matches; the post-increment
			// compares the number found before this match, so index 0 returns the first matching
			// child and index 1 the second. Only children currently laid out are searched.
			if (list.getChildAt(i).findViewById(id) != null && n++ == index) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + index);
	}

	@Test
	public void ownProfileFromTheDrawerShowsCountsContactAndItems() throws Exception {
		String ann = register("ann10@example.com", "pw", "Ann"), bob = register("bob10@example.com", "pw", "Bob");
		String bike = postItem(ann, "Bike", "5", "bike.jpg"), lamp = postItem(bob, "Lamp", "4", "lamp.jpg");
		// Bob offers his lamp for Ann's bike; confirming the trade and reviewing it gives Ann one
		// trade and one four-star review to show.
		String trade = call(Constant.WEBSERVICE_MAKE_OFFER, Constant.MAKE_OFFER_TAG_ACTION, new JSONObject()
				.put(Constant.TAG_USER_ID, bob).put(Constant.TAG_SELLER_ID, ann).put(Constant.TAG_USER_ITEM_ID, lamp)
				.put(Constant.TAG_ITEM_ID, bike)).getString(Constant.TAG_ADD_TO_PURCHASE_LIST_ID);
		call(Constant.WEBSERVICE_CONFIRM_OFFER, Constant.CONFIRM_OFFER_TAG_ACTION, new JSONObject().put(Constant.TAG_ID, trade));
		call(Constant.WEBSERVICE_GIVE_REVIEW, Constant.GIVE_REVIEW_TAG_ACTION, new JSONObject()
				.put(Constant.TAG_FROM_USER_ID, bob).put(Constant.TAG_TO_USER_ID, ann)
				.put(Constant.TAG_ADD_TO_PURCHASE_LIST_ID, trade).put(Constant.TAG_RATING, 4).put(Constant.TAG_REVIEW, "Fair"));
		signIn("ann10@example.com", "pw");

		Intent intent = fromDrawer(R.string.menu_myProfile);
		// The drawer opens the own profile without an itemUserId extra.
		assertFalse(intent.hasExtra("itemUserId"));
		ProfileActivity p = loaded(open(ProfileActivity.class, intent));
		assertEquals("Ann Test", p.tvUsername.getText().toString());
		assertEquals("1 Trades", p.tvTradeCounter.getText().toString());
		assertEquals("1 Reviews", p.tvReviewCounter.getText().toString());
		assertEquals("CA", p.tvUserLocation.getText().toString());
		// The rating bar shows 4, the single rating given.
		assertEquals(4, p.rbReviewRating.getProgress());
		assertEquals("555", p.tvUserContactNo.getText().toString());
		// The own profile shows the contact number and no follow button.
		assertTrue(p.tvUserContactNo.isShown());
		assertFalse(p.btnFollows.isShown());

		// Tapping one's own item opens the editor with the whole item as a serialized bean, while
		// another user's item opens its detail by id.
		row(p.gvItems, 0, R.id.ivIcon).performClick();
		Intent edit = shadowOf(p).getNextStartedActivity();
		assertEquals(EditItemActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(bike, ((ItemBean) edit.getSerializableExtra("bean")).getId());
	}

	@Test
	public void anothersProfileHidesTheContactAndTheFollowButtonFollows() throws Exception {
		String cy = register("cy10@example.com", "pw", "Cy"), dee = register("dee10@example.com", "pw", "Dee");
		String chair = postItem(dee, "Chair", "4", "chair.jpg");
		signIn("cy10@example.com", "pw");

		ProfileActivity p = loaded(open(ProfileActivity.class,
				new Intent(app, ProfileActivity.class).putExtra("itemUserId", dee)));
		assertEquals("Dee Test", p.tvUsername.getText().toString());
		assertFalse(p.tvUserContactNo.isShown());
		// Viewing another user's profile leaves the signed-in email unchanged.
		assertEquals("cy10@example.com", BaseActivity.currentLoginEmailID);
		row(p.gvItems, 0, R.id.ivIcon).performClick();
		Intent detail = shadowOf(p).getNextStartedActivity();
		assertEquals(ItemDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(chair, detail.getStringExtra("itemid"));

		// While not following, the button reads Follow; after the tap the server reports following
		// "1" and the label turns to Unfollow.
		click(p, R.string.txt_follow);
		assertEquals("You are now following Dee Test", waitForPopUp());
		assertEquals("1", profile(dee, cy).getString("following"));
		assertEquals(p.getString(R.string.txt_unFollow), p.btnFollows.getText().toString());
	}

	@Test
	public void followThenUnfollowEachTapDoesWhatTheLabelSays() throws Exception {
		String eve = register("eve10@example.com", "pw", "Eve"), fay = register("fay10@example.com", "pw", "Fay");
		// Eve already follows Fay before the screen opens, so the button starts as Unfollow.
		follow(eve, fay);
		signIn("eve10@example.com", "pw");

		ProfileActivity p = loaded(open(ProfileActivity.class,
				new Intent(app, ProfileActivity.class).putExtra("itemUserId", fay)));
		// Each entry is the following value expected after one tap, and the label tapped is chosen
		// from it: "0" taps Unfollow, "1" taps Follow, so the rounds unfollow, follow and unfollow
		// again.
		String[] expected = { "0", "1", "0" };
		for (String following : expected) {
			// Clearing old dialogs so waitForPopUp reads this tap's message.
			ShadowDialog.reset();
			click(p, following.equals("0") ? R.string.txt_unFollow : R.string.txt_follow);
			waitForPopUp();
			popUp().dismiss();
			assertEquals(following, profile(fay, eve).getString("following"));
		}
		// Three taps from a followed start end unfollowed, so the label is back to Follow.
		assertEquals(p.getString(R.string.txt_follow), p.btnFollows.getText().toString());
	}

	@Test
	public void editOwnProfileFromThePictureSavesNameAboutContactLocationAndPhoto() throws Exception {
		// The location picked on the map below is expected to come back as NY and 10001.
		hostFinds("NY", "10001");
		String gus = register("gus10@example.com", "pw", "Gus");
		signIn("gus10@example.com", "pw");
		// Built with a controller so a pause and resume can be driven later to reload the profile.
		ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
		loaded(profile.get()).ivUserIcon.performClick();
		Intent intent = shadowOf(profile.get()).getNextStartedActivity();
		// The location reaches the editor as state and zip joined by a hyphen.
		assertEquals("CA-90001", intent.getStringExtra("Location"));
		ActivityController<EditProfileActivity> editor = Robolectric.buildActivity(EditProfileActivity.class, intent).setup();
		EditProfileActivity e = editor.get();
		assertEquals("Gus Test", e.etName.getText().toString());
		e.etName.setText("Gus van Dam");
		e.etDesc.setText("Likes old radios");
		e.etContactNo.setText("777");

		e.tvLocation.performClick();
		MapActivity map = open(MapActivity.class, shadowOf(e).getNextStartedActivity());
		GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// A map tap picks the point; saving hands it back to the editor.
		googleMap.performMapClick(new LatLng(40.75, -73.99));
		click(map, R.string.lbl_save);
		// The pause and resume make the editor pick up the location saved by the map before its
		// label is read.
		editor.pause().resume();
		assertEquals("NY-10001", e.tvLocation.getText().toString());

		File photo = File.createTempFile("Photo", ".jpg");
		// Four bytes are written so the download check below can match the stored picture's length
		// exactly.
		Files.write(photo.toPath(), new byte[] { 1, 2, 3, 4 });
		click(e, R.string.btn_changePhoto);
		// Item 1 of the photo chooser's list is taken, and its result is faked next with the
		// file's URI.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		shadowOf(e).receiveResult(shadowOf(e).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		click(e, R.string.btn_save);
		assertEquals("Your profile has been updated", waitForPopUp());
		popUp().findViewById(R.id.btnOk).performClick();
		// Pressing OK on the success pop-up finishes the editor.
		assertTrue(e.isFinishing());

		JSONObject saved = profile(gus, gus);
		// The name is split at its first space: "Gus van Dam" saves first name Gus and last name
		// "van Dam".
		assertEquals("Gus", saved.getString(Constant.TAG_FIRST_NAME));
		assertEquals("van Dam", saved.getString(Constant.TAG_LAST_NAME));
		assertEquals("Likes old radios", saved.getString(Constant.TAG_ABOUT_USER));
		assertEquals("777", saved.getString(Constant.TAG_CONTACT_NO));
		// state_id holds the part of NY-10001 before the hyphen.
		assertEquals("NY", saved.getString("state_id"));
		assertEquals("40.75", saved.getString(Constant.TAG_LATITUDE));
		try (InputStream in = new URL(Constant.SERVER_URL + "images/profile/"
				+ saved.getString(Constant.TAG_PROFILE_PICTURE)).openStream()) {
			assertEquals(4, in.readAllBytes().length);
		}
		// Resuming the profile makes it load again from the server.
		profile.pause().resume();
		loaded(profile.get());
		// loaded returns as soon as any name shows, possibly the old one, so this waits for the
		// new name.
		waitUntil(() -> profile.get().tvUsername.getText().toString().equals("Gus van Dam"));
		assertEquals("Likes old radios", profile.get().tvAboutUser.getText().toString());
	}

	@Test
	public void editProfileFromSettingsLoadsItCancelsThePhotoAndSaves() throws Exception {
		String hal = register("hal10@example.com", "pw", "Hal");
		// The location and picture are set on the server directly, so the editor opened from
		// settings must load them from there.
		call(Constant.WEBSERVICE_EDIT_USER_PROFILE, Constant.EDIT_PROFILE_TAG_ACTION, new JSONObject()
				.put(Constant.TAG_USER_ID, hal).put(Constant.TAG_FIRST_NAME, "Hal").put(Constant.TAG_LOCATION, "TX-73301")
				.put(Constant.TAG_PROFILE_PICTURE, "hal.jpg"));
		// selectedLocation is shared static state; setting it to the placeholder lets the resume
		// below show the loaded location rather than one left by an earlier test.
		BaseActivity.selectedLocation = "Select Location";
		signIn("hal10@example.com", "pw");
		SettingActivity settings = open(SettingActivity.class);
		click(settings, R.string.btn_editProfile);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		ActivityController<EditProfileActivity> editor = Robolectric.buildActivity(EditProfileActivity.class, intent).setup();
		EditProfileActivity e = editor.get();
		// Opened from settings, the editor fetches the profile itself, so the name appears only
		// after the reply; trim allows for spaces around it.
		waitUntil(() -> e.etName.getText().toString().trim().equals("Hal"));
		editor.pause().resume();
		assertEquals("TX-73301", e.tvLocation.getText().toString());

		// Remove then Cancel must leave the photo as it was, so the save below keeps hal.jpg.
		click(e, R.string.btn_removePhoto);
		click(e, R.string.btn_cancel);
		e.etDesc.setText("Back from Texas");
		click(e, R.string.btn_save);
		assertEquals("Your profile has been updated", waitForPopUp());
		JSONObject saved = profile(hal, hal);
		assertEquals("Back from Texas", saved.getString(Constant.TAG_ABOUT_USER));
		assertEquals("hal.jpg", saved.getString(Constant.TAG_PROFILE_PICTURE));
		// zipcode holds the part of TX-73301 after the hyphen.
		assertEquals("73301", saved.getString("zipcode"));
		// A second save with nothing changed must succeed as well.
		ShadowDialog.reset();
		click(e, R.string.btn_save);
		assertEquals("Your profile has been updated", waitForPopUp());
	}

	/** Whether the app's loader is up. */
	private static boolean loading() {
		// The loader is recognized by its tvLoader view, so other dialogs that are showing do not
		// count.
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.tvLoader) != null);
	}

	/** Waits for the connection-error alert, with the loader gone. */
	private void assertNetworkAlert() {
		String title = app.getString(R.string.alert_connection_error);
		// Matches the latest alert by its title.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& title.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertFalse(loading());
	}

	private EditProfileActivity editor(String name) {
		// A minimal intent: the name given, a location, coordinates and an empty Image for no
		// current picture.
		return open(EditProfileActivity.class, new Intent(app, EditProfileActivity.class).putExtra("Name", name)
				.putExtra("Location", "CA-90001").putExtra("Image", "").putExtra("latitude", "1.0").putExtra("longitude", "2.0"));
	}

	@Test
	public void aSaveTheServerRefusesOrCannotReachEndsTheLoaderAndSaysSo() throws Exception {
		String kim = register("kim10@example.com", "pw", "Kim");
		signIn("kim10@example.com", "pw");
		EditProfileActivity e = editor("Kim Lee");
		// Deleting the user after the editor has opened makes the save reach a server that refuses
		// it.
		call(Constant.WEBSERVICE_DELETE_USER, Constant.DELETE_USER_TAG_ACTION, new JSONObject().put(Constant.TAG_ID, kim));
		click(e, R.string.btn_save);
		assertEquals("This user does not exist", waitForPopUp());
		// Both the refusal and the network failure must close the loader.
		assertFalse(loading());

		ShadowDialog.reset();
		// A new editor is opened after the server stops, so its save has nothing to reach.
		stopServer();
		try {
			click(editor("Kim Lee"), R.string.btn_save);
			assertNetworkAlert();
		} finally {
			// The finally block restarts the server even when the alert never shows, so later
			// tests still have it.
			startServer();
		}
	}

	@Test
	public void aPhotoThatIsNotSentIsNotSavedAsThePicture() throws Exception {
		String lou = register("lou10@example.com", "pw", "Lou");
		signIn("lou10@example.com", "pw");
		EditProfileActivity e = editor("Lou");
		// The file is empty and deleted before saving, so the chosen photo cannot be read when the
		// save sends it.
		File photo = File.createTempFile("photo", ".jpg");
		click(e, R.string.btn_changePhoto);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		shadowOf(e).receiveResult(shadowOf(e).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		photo.delete();
		ShadowDialog.reset();
		click(e, R.string.btn_save);
		// The failed send shows the connection alert, and the profile keeps its empty picture.
		assertNetworkAlert();
		assertEquals("", profile(lou, lou).getString(Constant.TAG_PROFILE_PICTURE));
	}

	@Test
	public void saveNeedsANameAndALocation() throws Exception {
		String ida = register("ida10@example.com", "pw", "Ida");
		signIn("ida10@example.com", "pw");
		// Each case leaves one required field empty: first the name, then the location.
		String[][] cases = { { "", "CA-90001" }, { "Ida New", "" } };
		for (String[] c : cases) {
			ShadowDialog.reset();
			EditProfileActivity e = open(EditProfileActivity.class, new Intent(app, EditProfileActivity.class)
					.putExtra("Name", c[0]).putExtra("Location", c[1]).putExtra("Image", "")
					.putExtra("latitude", "1.0").putExtra("longitude", "2.0"));
			click(e, R.string.btn_save);
			assertEquals(e.getString(R.string.alert_invalidValue), waitForPopUp());
		}
		// Neither save reached the server, so the registered first name is unchanged.
		assertEquals("Ida", profile(ida, ida).getString(Constant.TAG_FIRST_NAME));
	}

	@Test
	public void followersAndFollowingsListInPagesOfTenAndOpenProfiles() throws Exception {
		String jo = register("jo10@example.com", "pw", "Jo");
		String first = null;
		// Eleven fans fill a page of ten plus one; first keeps the first fan, whom Jo then follows
		// so the followings list has exactly one entry.
		for (int i = 0; i < 11; i++) {
			String fan = register("fan" + i + "@example.com", "pw", "Fan" + i);
			follow(fan, jo);
			first = first == null ? fan : first;
		}
		follow(jo, first);
		signIn("jo10@example.com", "pw");

		Intent intent = fromDrawer(R.string.menu_followers);
		// The default of true makes this fail if the followers entry sends no isFollowings extra.
		assertFalse(intent.getBooleanExtra("isFollowings", true));
		FollowersActivity followers = open(FollowersActivity.class, intent);
		ListView list = followers.findViewById(R.id.lvFollowing);
		waitUntil(() -> list.getCount() == 10);
		// Scrolling to the tenth row asks for page two.
		list.setSelection(9);
		waitUntil(() -> list.getCount() == 11);
		waitUntil(() -> true);
		// Adding the eleventh row keeps the scroll position instead of returning to the top.
		assertEquals(5, list.getFirstVisiblePosition());
		list.setSelection(0);
		// The top row belongs to Fan10, the last to follow, so followers are listed newest first.
		row(list, 0, R.id.tvItemName).performClick();
		Intent profile = shadowOf(followers).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("Fan10", profile(profile.getStringExtra("itemUserId"), jo).getString(Constant.TAG_FIRST_NAME));

		intent = fromDrawer(R.string.menu_followings);
		FollowersActivity followings = open(FollowersActivity.class, intent);
		ListView list2 = followings.findViewById(R.id.lvFollowing);
		waitUntil(() -> list2.getCount() == 1);
		row(list2, 0, R.id.tvItemName).performClick();
		assertEquals(first, shadowOf(followings).getNextStartedActivity().getStringExtra("itemUserId"));
	}

	/** A user followed by eleven others (a page of ten and one more); returns the user's id. */
	private static String followedByEleven(String name) throws Exception {
		String id = register(name + "@example.com", "pw", name);
		for (int i = 0; i < 11; i++) {
			// Fan emails are built from name, so each call to this helper makes its own set of
			// fans.
			follow(register(name + "fan" + i + "@example.com", "pw", "Fan" + i), id);
		}
		return id;
	}

	@Test
	public void scrollingWhileTheReloadOnReturnGetsNoAnswerShowsAnEmptyListAndDoesNotCrash() throws Exception {
		BaseActivity.currentLoginUserId = followedByEleven("kim");
		ActivityController<FollowersActivity> followers = Robolectric.buildActivity(FollowersActivity.class).setup();
		ListView list = followers.get().findViewById(R.id.lvFollowing);
		waitUntil(() -> list.getCount() == 10);
		resumeOfflineAndScroll(followers, list);
	}

	@Test
	public void aFollowersPageLostToTheNetworkLoadsOnTheNextScroll() throws Exception {
		BaseActivity.currentLoginUserId = followedByEleven("lou");
		FollowersActivity followers = open(FollowersActivity.class);
		ListView list = followers.findViewById(R.id.lvFollowing);
		waitUntil(() -> list.getCount() == 10);
		List<String> done = new ArrayList<>();
		// Finished request URLs let the test wait until the failed page-two request is over.
		MyVolley.getInstance(app).getRequestQueue().addRequestFinishedListener(r -> done.add(r.getUrl()));
		stopServer();
		list.setSelection(9);
		waitUntil(() -> done.contains(Constant.WEBSERVICE_LIST_FOLLOWERS));
		startServer();
		// The data is set up again after the restart, and the next scroll must fetch the page lost
		// before.
		BaseActivity.currentLoginUserId = followedByEleven("lou");
		list.setSelection(9);
		waitUntil(() -> list.getCount() == 11);
	}
}
