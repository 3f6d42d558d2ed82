/*
 * Covers the user's own items from end to end: posting one from the upload screen, editing or
 * deleting it from the profile grid, the checks that stop a send, and the upload screen's drawer.
 * The test plays the host. A MediaStore provider answers the app's queries from the gallery map,
 * and hostFinds makes the geocoder put every map point in one state and zip. pickPicture,
 * pickPlace and editFromProfile take the steps a user takes, and each test then reads the results
 * back from the server through the list, view-item and profile services. startAs must run first,
 * because the helpers rely on the signed-in user and the loaded categories.
 */
package com.cyvaro.uploaditem;

import static com.cyvaro.base.Constant.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Geocoder;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvaro.AppTest;
import com.cyvaro.R;
import com.cyvaro.SplashActivity;
import com.cyvaro.base.BaseActivity;
import com.cyvaro.bean.ItemBean;
import com.cyvaro.categories.CategoriesActivity;
import com.cyvaro.dashboard.DashboardActivity;
import com.cyvaro.dashboard.FollowersActivity;
import com.cyvaro.database.DataBaseAdapter;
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
import com.etsy.android.grid.StaggeredGridView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/** One's own items: upload one, edit it, delete it, and the upload screen's drawer. */
public class UploadItemTest extends AppTest {
	/**
	 * The single map point every place pick taps. viewItem measures distance from the same point,
	 * so an item placed here is 0.00 away.
	 */
	private static final LatLng TAP = new LatLng(36.17, -115.14);
	/**
	 * Maps each uri handed back for a picked picture to that picture's file path. The provider
	 * below answers from this map, and the map's size numbers the next uri.
	 */
	private final Map<Uri, String> gallery = new HashMap<>();

	/** The host's MediaStore: the row of a picked picture names its file; its Geocoder puts every point in NV 89101. */
	@Before
	public void hostGallery() {
		hostFinds("NV", "89101");
		// Registered for the MediaStore authority, so the app's queries on a picked uri reach this
		// provider instead of a real gallery.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				// Returns one row with only the data column, the file path, whatever columns were
				// asked for. An unknown uri gives a null path.
				MatrixCursor row = new MatrixCursor(new String[] { MediaStore.Images.ImageColumns.DATA });
				row.addRow(new Object[] { gallery.get(uri) });
				return row;
			}

			public boolean onCreate() {
				return true;
			}

			public String getType(Uri uri) {
				return "image/*";
			}

			// Writes are not supported: insert returns null, and delete and update change no rows.
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String where, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String where, String[] args) {
				return 0;
			}
		});
	}

	@Test
	public void uploadFromHomePostsPicturesAndItemForOthersToSee() throws Exception {
		// startAs returns home's intent, and home is opened with it.
		DashboardActivity home = open(DashboardActivity.class, startAs("uma@example.com"));
		// A second user who searches for the posted item at the end.
		String other = register("olu@example.com", "secret1", "Olu");
		entry(home, R.string.menu_uploadItem).performClick();
		ActivityController<UploadItemActivity> c = Robolectric.buildActivity(UploadItemActivity.class, waitForStart(home)).setup();
		UploadItemActivity upload = c.get();
		// The kept picture is 3 pixels wide. The 4-pixel picture is removed again before upload,
		// so only the kept one should reach the server.
		File kept = picture(3);
		pickPicture(upload, R.id.ivImage1, kept);
		pickPicture(upload, R.id.ivImage2, picture(4));
		// Removing the picture in slot 2 hides that slot's cancel button.
		upload.findViewById(R.id.ibCancel2).performClick();
		assertEquals(View.GONE, upload.findViewById(R.id.ibCancel2).getVisibility());
		((Spinner) upload.findViewById(R.id.spCategory)).setSelection(2);
		pickPlace(c);
		// The location label is the host geocoder's state and zip joined by a hyphen.
		assertEquals("NV-89101", ((TextView) upload.findViewById(R.id.tvLocation)).getText().toString());
		((EditText) upload.findViewById(R.id.etTitle)).setText("Red bike");
		((EditText) upload.findViewById(R.id.etDesc)).setText("A red bike");
		click(upload, R.string.btn_upload);
		assertEquals("Your item has been posted", waitForPopUp());
		popUp().findViewById(R.id.btnOk).performClick();
		// OK on the success pop-up starts home.
		assertEquals(DashboardActivity.class.getName(), waitForStart(upload).getComponent().getClassName());

		// Searched as the other user near the tapped point, by title and category, so a match
		// shows that others can see the item.
		JSONArray items = call(WEBSERVICE_LIST_ITEMS, LIST_ITEMS_TAG_ACTION, new JSONObject().put(TAG_USER_ID, other)
				.put(TAG_TITLE, "Red bike").put(TAG_CATEGORY_ID, "2").put(TAG_LATITUDE, "36.17").put(TAG_LONGITUDE, "-115.14")
				.put(TAG_DISTANCE, "1")).getJSONArray(TAG_ITEMS);
		assertEquals(1, items.length());
		JSONObject item = items.getJSONObject(0);
		assertEquals("NV", item.getString(TAG_STATEID));
		// The size entry is the kept picture's width x height, here 3 by 2.
		assertEquals("3x2", item.getJSONArray(TAG_HEIGHT_WIDTH).getString(0));
		JSONArray pictures = item.getJSONArray(TAG_ITEM_PICTURE);
		// Only one picture is stored, because the removed one was never sent.
		assertEquals(1, pictures.length());
		// The image path comes from the preference the app stored at start. The served file must
		// match the kept picture byte for byte.
		String path = app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(PREF_IMG_URL, "");
		try (InputStream in = new URL(SERVER_URL + path + pictures.getString(0)).openStream()) {
			assertArrayEquals(Files.readAllBytes(kept.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void editOwnItemFromProfileSavesTextCategoryPicturesAndPlace() throws Exception {
		startAs("eve@example.com");
		// Posted straight to the server with three pictures.
		String id = postItem(BaseActivity.currentLoginUserId, "Old lamp", "1", "p1.png,p2.png,p3.png");
		ActivityController<EditItemActivity> c = editFromProfile("Old lamp");
		EditItemActivity edit = c.get();
		assertEquals("Old lamp", ((EditText) edit.findViewById(R.id.etTitle)).getText().toString());
		assertEquals("CA-90001", ((TextView) edit.findViewById(R.id.tvLocation)).getText().toString());
		// Three pictures fill three slots, so the third slot's cancel button is visible.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.ibCancel3).getVisibility());
		// Slot 1 gets a new picture and slot 2 is cleared, leaving the third picture unchanged.
		pickPicture(edit, R.id.ivImage1, picture(5));
		edit.findViewById(R.id.ibCancel2).performClick();
		((EditText) edit.findViewById(R.id.etTitle)).setText("Brass lamp");
		((Spinner) edit.findViewById(R.id.spCategory)).setSelection(4);
		pickPlace(c);
		assertEquals("NV-89101", ((TextView) edit.findViewById(R.id.tvLocation)).getText().toString());
		click(edit, R.string.btn_save);
		assertEquals("Your item has been updated", waitForPopUp());
		popUp().findViewById(R.id.btnOk).performClick();
		// Pressing OK after the update finishes the edit screen.
		assertTrue(edit.isFinishing());

		JSONObject item = viewItem(id);
		assertEquals("Brass lamp", item.getString(TAG_TITLE));
		assertEquals("4", item.getString(TAG_CATEGORY_ID));
		assertEquals("NV", item.getString(TAG_STATEID));
		assertEquals("89101", item.getString(TAG_ZIP_CODE));
		// The distance is measured from the tap point to the new place, which is that same point.
		assertEquals("0.00", item.getString(TAG_DISTANCE));
		JSONArray pictures = item.getJSONArray(TAG_ITEM_PICTURE);
		// The kept third picture comes first, and the new picture follows under a name the server
		// gave it, not under the old first picture's name.
		assertEquals(2, pictures.length());
		assertEquals("p3.png", pictures.getString(0));
		assertNotEquals("p1.png", pictures.getString(1));
	}

	@Test
	public void deleteOwnItemConfirmedRemovesItFromTheLists() throws Exception {
		startAs("dan@example.com");
		postItem(BaseActivity.currentLoginUserId, "Old chair", "4", "c.png");
		EditItemActivity edit = editFromProfile("Old chair").get();
		click(edit, R.string.btn_delete);
		// Yes on the confirmation dialog sends the delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Your item has been deleted", waitForPopUp());
		popUp().findViewById(R.id.btnOk).performClick();
		assertTrue(edit.isFinishing());
		// The item is gone both from the profile and from a title search.
		assertEquals(0, ownItems().length());
		assertEquals(0, call(WEBSERVICE_LIST_ITEMS, LIST_ITEMS_TAG_ACTION, new JSONObject().put(TAG_USER_ID, "0")
				.put(TAG_TITLE, "Old chair")).getJSONArray(TAG_ITEMS).length());
	}

	@Test
	public void uploadScreenDrawerOpensEachScreen() throws Exception {
		startAs("dru@example.com");
		UploadItemActivity upload = open(UploadItemActivity.class);
		// Tapping the menu button opens the drawer.
		click(upload, R.string.cd_menu);
		entry(upload, R.string.menu_uploadItem).performClick();
		// The upload entry on the upload screen starts nothing.
		assertNull(shadowOf(upload).getNextStartedActivity());
		Object[][] entries = { { R.string.menu_category, CategoriesActivity.class },
				{ R.string.menu_inbox, ListMessageActivity.class }, { R.string.menu_followers, FollowersActivity.class },
				{ R.string.menu_followings, FollowersActivity.class }, { R.string.menu_favourite, SavedTradeActivity.class },
				{ R.string.menu_notification, ListNotificationActivity.class }, { R.string.menu_myTrades, MyTradeActivity.class },
				{ R.string.menu_invite, InviteFriendsActivity.class }, { R.string.menu_myProfile, ProfileActivity.class },
				{ R.string.menu_help, HelpActivity.class }, { R.string.menu_settings, SettingActivity.class },
				{ R.string.menu_home, DashboardActivity.class } };
		for (Object[] e : entries) {
			entry(upload, (Integer) e[0]).performClick();
			Intent next = shadowOf(upload).getNextStartedActivity();
			// The entry's text is given as the failure message, so a failed check names the entry.
			assertEquals(upload.getString((Integer) e[0]), ((Class<?>) e[1]).getName(), next.getComponent().getClassName());
			if (e[1] == FollowersActivity.class)
				assertEquals(e[0].equals(R.string.menu_followings), next.getBooleanExtra("isFollowings", false));
		}
		// After starting the other screens from the drawer, the upload screen is finishing.
		assertTrue(upload.isFinishing());
		entry(upload, R.string.menu_logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), waitForStart(upload).getComponent().getClassName());
		// The saved email is emptied. The default "x" makes a missing key fail the check.
		assertEquals("", app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(PREF_USER_EMAIL, "x"));
	}

	@Test
	public void uploadChecksEachFieldInTurnAndSendsNothing() throws Exception {
		startAs("chk@example.com");
		ActivityController<UploadItemActivity> c = Robolectric.buildActivity(UploadItemActivity.class).setup();
		UploadItemActivity upload = c.get();
		EditText title = upload.findViewById(R.id.etTitle), desc = upload.findViewById(R.id.etDesc);
		title.setText("Kite");
		desc.setText("A kite");
		// A picture and both texts are present, so each refusal below comes from the field under
		// test.
		pickPicture(upload, R.id.ivImage1, picture(2));
		// With no category picked, the category alert comes first, even though the place is
		// missing too.
		assertRefused(upload, R.string.alert_selectCategory);
		((Spinner) upload.findViewById(R.id.spCategory)).setSelection(1);
		assertRefused(upload, R.string.alert_selectLocation);
		pickPlace(c);
		title.setText("");
		// An empty title, an empty description, and no picture each give the same invalid-value
		// alert.
		assertRefused(upload, R.string.alert_invalidValue);
		title.setText("Kite");
		desc.setText("");
		assertRefused(upload, R.string.alert_invalidValue);
		desc.setText("A kite");
		upload.findViewById(R.id.ibCancel1).performClick();
		assertRefused(upload, R.string.alert_invalidValue);
		// None of the refused attempts created an item.
		assertEquals(0, ownItems().length());
	}

	@Test
	public void pictureOfTwentyMillionBytesIsRefusedOnUploadAndEdit() throws Exception {
		startAs("big@example.com");
		File big = File.createTempFile("big", ".jpg");
		big.deleteOnExit();
		try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
			// 20,000,000 bytes is over the 10 MB the message names, whether 10 MB is read as
			// 10,000,000 or as 10,485,760 bytes.
			f.setLength(20000000);
		}
		ActivityController<UploadItemActivity> c = Robolectric.buildActivity(UploadItemActivity.class).setup();
		UploadItemActivity upload = c.get();
		pickPicture(upload, R.id.ivImage1, big);
		((Spinner) upload.findViewById(R.id.spCategory)).setSelection(1);
		pickPlace(c);
		((EditText) upload.findViewById(R.id.etTitle)).setText("Desk");
		((EditText) upload.findViewById(R.id.etDesc)).setText("A desk");
		click(upload, R.string.btn_upload);
		assertEquals("File Size is larger then 10 MB", waitForPopUp());

		String id = postItem(BaseActivity.currentLoginUserId, "Old desk", "4", "d.png");
		EditItemActivity edit = editFromProfile("Old desk").get();
		pickPicture(edit, R.id.ivImage1, big);
		// Clears the upload screen's pop-up, so the wait sees the edit screen's refusal.
		ShadowDialog.reset();
		click(edit, R.string.btn_save);
		assertEquals("File Size is larger then 10 MB", waitForPopUp());
		assertEquals(1, ownItems().length());
		// The item keeps only its one old picture.
		assertEquals("[\"d.png\"]", viewItem(id).getJSONArray(TAG_ITEM_PICTURE).toString());
	}

	@Test
	public void editSavesAgainAfterTheServerRefusedASave() throws Exception {
		startAs("sam@example.com");
		String id = postItem(BaseActivity.currentLoginUserId, "Old fan", "3", "f.png");
		EditItemActivity edit = editFromProfile("Old fan").get();
		pickPicture(edit, R.id.ivImage1, picture(6));
		Spinner category = edit.findViewById(R.id.spCategory);
		// Position 0 is not accepted as a category, so this save ends in a different message.
		category.setSelection(0);
		click(edit, R.string.btn_save);
		assertNotEquals("Your item has been updated", waitForPopUp());
		ShadowDialog.reset();
		// With a valid category the second save must send the new picture again.
		category.setSelection(3);
		click(edit, R.string.btn_save);
		assertEquals("Your item has been updated", waitForPopUp());
		JSONArray pictures = viewItem(id).getJSONArray(TAG_ITEM_PICTURE);
		assertEquals(1, pictures.length());
		// The new picture has replaced the old one.
		assertNotEquals("f.png", pictures.getString(0));
	}

	@Test
	public void editSendsAPictureWhosePathHasCapitals() throws Exception {
		startAs("cap@example.com");
		String id = postItem(BaseActivity.currentLoginUserId, "Old vase", "2", "v.png");
		EditItemActivity edit = editFromProfile("Old vase").get();
		// A camera picture, named as cameras name them.
		File camera = File.createTempFile("IMG_", ".png");
		camera.deleteOnExit();
		Files.write(camera.toPath(), Files.readAllBytes(picture(7).toPath()));
		pickPicture(edit, R.id.ivImage2, camera);
		click(edit, R.string.btn_save);
		assertEquals("Your item has been updated", waitForPopUp());
		// The old picture plus the new one in slot 2.
		assertEquals(2, viewItem(id).getJSONArray(TAG_ITEM_PICTURE).length());
	}

	@Test
	public void aPictureThatCannotBeSentSavesNothingOnUploadOrEdit() throws Exception {
		// The upload-failed text is read from resources, so the test compares against whatever the
		// app shows.
		String failed = app.getString(R.string.alert_upload_failed);
		startAs("gone@example.com");
		ActivityController<UploadItemActivity> c = Robolectric.buildActivity(UploadItemActivity.class).setup();
		UploadItemActivity upload = c.get();
		File gone = picture(2);
		pickPicture(upload, R.id.ivImage1, gone);
		((Spinner) upload.findViewById(R.id.spCategory)).setSelection(1);
		pickPlace(c);
		((EditText) upload.findViewById(R.id.etTitle)).setText("Vase");
		((EditText) upload.findViewById(R.id.etDesc)).setText("A vase");
		// The picture is deleted from the gallery before the user sends it.
		gone.delete();
		// The gallery row still names the path, but there is now no file behind it.
		click(upload, R.string.btn_upload);
		assertEquals(failed, waitForPopUp());
		// The failed send created no item.
		assertEquals(0, ownItems().length());

		String id = postItem(BaseActivity.currentLoginUserId, "Old vase", "2", "v.png");
		EditItemActivity edit = editFromProfile("Old vase").get();
		// A fresh picture for the edit, removed in the same way before saving.
		gone = picture(2);
		pickPicture(edit, R.id.ivImage2, gone);
		gone.delete();
		ShadowDialog.reset();
		click(edit, R.string.btn_save);
		assertEquals(failed, waitForPopUp());
		// The item keeps its old picture.
		assertEquals("[\"v.png\"]", viewItem(id).getJSONArray(TAG_ITEM_PICTURE).toString());
	}

	@Test
	public void uploadScreenGivenAnItemUpdatesThatItem() throws Exception {
		startAs("upd@example.com");
		String id = postItem(BaseActivity.currentLoginUserId, "Old kite", "1", "k.png");
		// The item as Profile hands it to the edit screen.
		Intent withItem = new Intent(editFromProfile("Old kite").get().getIntent()).setClass(app, UploadItemActivity.class);
		ActivityController<UploadItemActivity> c = Robolectric.buildActivity(UploadItemActivity.class, withItem).setup();
		pickPicture(c.get(), R.id.ivImage1, picture(8));
		pickPlace(c);
		click(c.get(), R.string.btn_upload);
		assertEquals("Your item has been updated", waitForPopUp());
		// The existing item is updated under the same id, and no second item is made.
		assertEquals(1, ownItems().length());
		assertEquals(id, ownItems().getJSONObject(0).getString(TAG_ID));
	}

	/** Registers the user, lets the app start (image paths, categories) and signs in; returns home's intent. */
	private Intent startAs(String email) throws Exception {
		register(email, "secret1", "Uma");
		// Waits until the splash screen starts its next screen.
		waitForStart(open(SplashActivity.class));
		// The categories must be in the local database before any test picks one from the spinner.
		waitUntil(() -> !new DataBaseAdapter(app).getAllCategory().isEmpty());
		return signIn(email, "secret1");
	}

	/** A PNG as the gallery keeps it, width x 2 pixels. */
	private static File picture(int width) throws Exception {
		File f = File.createTempFile("pic", ".png");
		f.deleteOnExit();
		// A black RGB image. Only its size matters, which is read back as the width x height
		// entry.
		ImageIO.write(new BufferedImage(width, 2, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** Taps the slot, chooses the gallery, and plays the host: the gallery hands back the file's MediaStore row. */
	private void pickPicture(Activity screen, int slot, File file) {
		screen.findViewById(slot).performClick();
		// Item 1 of the chooser is the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The pick request the screen made, which is answered below.
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		// Ids count up from 1 with the map's size, so every pick in a test gets a new uri.
		Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.size() + 1);
		gallery.put(uri, file.getPath());
		// Delivered as the gallery's answer to that request, carrying the uri the provider knows.
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** Opens the map from the location field, taps a place and saves it. */
	private static void pickPlace(ActivityController<? extends Activity> screen) {
		screen.get().findViewById(R.id.tvLocation).performClick();
		// The screen is paused while the map is in front and resumed only after saving, the order
		// a real return from the map takes.
		screen.pause();
		MapActivity map = open(MapActivity.class, shadowOf(screen.get()).getNextStartedActivity());
		((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap().performMapClick(TAP);
		click(map, R.string.lbl_save);
		screen.resume();
	}

	/** Opens one's own profile and taps the tile of the item with that title. */
	private static ActivityController<EditItemActivity> editFromProfile(String title) {
		ProfileActivity profile = open(ProfileActivity.class);
		StaggeredGridView grid = profile.findViewById(R.id.gvItems);
		// An array so the lambda can write the index; -1 means not found yet.
		int[] at = { -1 };
		waitUntil(() -> {
			ListAdapter tiles = grid.getAdapter();
			// A null adapter before loading counts as not found. If two tiles share the title, the
			// last index wins.
			for (int i = 0; tiles != null && i < tiles.getCount(); i++)
				if (tiles.getItem(i) instanceof ItemBean && title.equals(((ItemBean) tiles.getItem(i)).getTitle()))
					at[0] = i;
			return at[0] >= 0;
		});
		// Builds that tile's view and clicks it, as a tap on the grid would.
		grid.getAdapter().getView(at[0], null, grid).performClick();
		return Robolectric.buildActivity(EditItemActivity.class, waitForStart(profile)).setup();
	}

	private static void assertRefused(Activity screen, int alert) {
		// Clears the last dialog, so the wait sees this attempt's alert and not an earlier one.
		ShadowDialog.reset();
		click(screen, R.string.btn_upload);
		assertEquals(screen.getString(alert), waitForPopUp());
	}

	/** The entry of the screen's drawer that shows the text. */
	private static View entry(Activity screen, int text) {
		View found = find(screen.findViewById(R.id.llMenuBar), screen.getString(text));
		// The text is the failure message, so a missing entry is named.
		assertTrue(screen.getString(text), found != null);
		return found;
	}

	/**
	 * Searches depth-first in child order and returns the first view whose text matches, or null.
	 */
	private static View find(View view, String text) {
		// contentEquals is used because getText returns a CharSequence, not a String.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	private static JSONObject viewItem(String id) throws Exception {
		// Sends the tap point as the viewer's position, so the distance in the answer is measured
		// from it.
		return call(WEBSERVICE_VIEW_ITEM, VIEW_ITEMS_TAG_ACTION, new JSONObject().put(TAG_ID, id)
				.put(TAG_LATITUDE, String.valueOf(TAP.latitude)).put(TAG_LONGITUDE, String.valueOf(TAP.longitude)))
				.getJSONObject(TAG_ITEM_DETAILS);
	}

	private static JSONArray ownItems() throws Exception {
		String me = BaseActivity.currentLoginUserId;
		// The signed-in user views their own profile, and the answer lists their items.
		return call(WEBSERVICE_VIEW_USER_PROFILE, VIEW_PROFILE_TAG_ACTION, new JSONObject().put(TAG_USER_ID, me)
				.put("login_user_id", me)).getJSONObject(TAG_USER_DETAILS).getJSONArray(TAG_ITEMS);
	}
}
