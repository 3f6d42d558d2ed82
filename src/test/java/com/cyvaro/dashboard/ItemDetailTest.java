/*
 * Drives the item screen end to end: item() has Bob post an item, then walks Ann from the splash
 * screen through sign-in to tapping that item's tile at home, and each test then works on the
 * loaded screen. Screens are followed by taking the intent the previous one started and opening
 * the next activity with it, so steps run in the order a user takes them. The fields ann, bob,
 * itemId and home are set by item() and read by the tests afterwards. The last test stops the
 * server and restarts it in a finally block so that later tests still have it.
 */
package com.cyvaro.dashboard;

import static com.cyvaro.dashboard.HomeTest.picture;
import static com.cyvaro.dashboard.HomeTest.tile;
import static com.cyvaro.dashboard.HomeTest.titles;
import static com.cyvaro.dashboard.HomeTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyvaro.R;
import com.cyvaro.SplashActivity;
import com.cyvaro.barter.BarterActivity;
import com.cyvaro.chat.ChatActivity;
import com.cyvaro.chat.ImageViewActivity;
import com.cyvaro.base.Constant;
import com.cyvaro.profile.ProfileActivity;
import com.cyvaro.trade.SavedTradeActivity;
import com.facebook.Session;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** An item's screen, reached from a home tile: view, report, favourites, share, download. */
public class ItemDetailTest extends com.cyvaro.AppTest {
	/**
	 * Filled from user(): index 0 is what items are posted under and what user-id extras are
	 * compared with, and index 1 is the e-mail handed to signIn.
	 */
	String[] ann, bob;
	String itemId;
	DashboardActivity home;

	/** Bob posts an item with the pictures; Ann starts the app, signs in and taps its tile at home. */
	ItemDetailActivity item(String pictures) throws Exception {
		ann = user("Ann");
		bob = user("Bob");
		itemId = postItem(bob[0], "Brass lamp", "4", pictures);
		waitForStart(open(SplashActivity.class));
		home = open(DashboardActivity.class, signIn(ann[1], "secret1"));
		tile(home.gvItems, titles(home).indexOf("Brass lamp")).performClick();
		// The screen is opened with the intent home started, so it gets whatever extras the tile
		// click put there.
		ItemDetailActivity item = open(ItemDetailActivity.class, waitForStart(home));
		// A non-empty name is taken as the sign that the item's details have arrived; the tests
		// read other fields only after this.
		waitUntil(() -> item.tvItemName.getText().length() > 0);
		return item;
	}

	/**
	 * Taps the view labelled text on from, checks that the started screen is of the given class,
	 * and returns its intent so callers can read its extras.
	 */
	static Intent started(android.app.Activity from, int text, Class<?> screen) {
		click(from, text);
		Intent next = waitForStart(from);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Answers Yes to the confirmation shown. */
	static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waiting until the dialog closes keeps the next step from running while the confirmation
		// is still up.
		waitUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void itemScreenShowsTheItemAndLeadsToItsOwner() throws Exception {
		// Stored before item() opens the screen; the expected distance text below is checked
		// against this latitude of 38.0902 and a radius of 200.
		app.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE).edit().putString(Constant.PREF_LATITUDE, "38.0902")
				.putInt(Constant.PREF_RADIUS, 200).commit();
		ItemDetailActivity item = item(picture() + "," + picture());
		assertEquals("Brass lamp", item.tvItemName.getText().toString());
		assertEquals("Furniture", item.tvItemCategory.getText().toString());
		assertEquals("Brass lamp to trade", item.tvDesc.getText().toString());
		assertEquals("69.09 Mi Away", item.tvLocation.getText().toString());
		assertEquals("Bob Test", item.tvUsername.getText().toString());
		// Two comma-separated picture names give two pager pages.
		assertEquals(2, item.pvItems.getAdapter().getCount());
		assertEquals(View.VISIBLE, item.llChatButtons.getVisibility());
		assertEquals(View.VISIBLE, item.tvReportThis.getVisibility());
		((View) item.pvItems.getAdapter().instantiateItem(item.pvItems, 1)).performClick();
		// Page 1 was built straight from the adapter and tapped, so the viewer it starts must
		// receive the second picture name.
		Intent full = waitForStart(item);
		assertEquals(ImageViewActivity.class.getName(), full.getComponent().getClassName());
		assertEquals(item.itemPictureList.get(1), full.getStringExtra("ItemImage"));
		assertEquals("Brass lamp", ((TextView) open(ImageViewActivity.class, full).findViewById(R.id.tvHeaderText)).getText().toString());
		item.llProfile.performClick();
		Intent owner = waitForStart(item);
		assertEquals(ProfileActivity.class.getName(), owner.getComponent().getClassName());
		assertEquals(bob[0], owner.getStringExtra("itemUserId"));
		// Contact and Barter must both carry Bob's id, each under its own extra key.
		assertEquals(bob[0], started(item, R.string.btn_contact, ChatActivity.class).getStringExtra("ToUserid"));
		assertEquals(bob[0], started(item, R.string.btn_barter, BarterActivity.class).getStringExtra("ItemUserid"));
	}

	@Test
	public void ownItemHidesContactAndReport() throws Exception {
		// Builds the state by hand instead of calling item(): Ann posts the item herself and opens
		// its screen directly from an intent with the item id, skipping home.
		ann = user("Ann");
		String mine = postItem(ann[0], "My own lamp", "4", "m.png");
		signIn(ann[1], "secret1");
		ItemDetailActivity item = open(ItemDetailActivity.class, new Intent(app, ItemDetailActivity.class).putExtra("itemid", mine));
		waitUntil(() -> item.tvItemName.getText().length() > 0);
		assertEquals(View.GONE, item.llChatButtons.getVisibility());
		assertEquals(View.GONE, item.tvReportThis.getVisibility());
	}

	@Test
	public void reportStoresTheReportAndShowsTheServersMessage() throws Exception {
		ItemDetailActivity item = item("p.png");
		click(item, R.string.lbl_report);
		assertEquals("Thank you, the item has been reported", waitForPopUp());
		// Clears the recorded dialogs so that the popup read next is the one for the repeat
		// report, which gets a different answer.
		ShadowDialog.reset();
		click(item, R.string.lbl_report);
		assertEquals("You have already reported this item", waitForPopUp());
	}

	@Test
	public void favouriteIsSavedListedAndRemoved() throws Exception {
		ItemDetailActivity item = item(picture());
		click(item, R.string.cd_favourite);
		yes();
		// After Yes, the favourite is checked through home's menu rather than on the item screen.
		openMenu(home);
		click(home, R.string.menu_favourite);
		ActivityController<SavedTradeActivity> saved = Robolectric.buildActivity(SavedTradeActivity.class, waitForStart(home)).setup();
		AdapterView<?> grid = saved.get().findViewById(R.id.gvItems);
		assertEquals(1, grid.getChildCount());
		grid.getChildAt(0).performClick();
		// The first grid cell must open the item posted in item().
		assertEquals(itemId, waitForStart(saved.get()).getStringExtra("itemid"));
		// Pausing here means the resume below makes the list show its state after the favourite is
		// removed from another screen.
		saved.pause();
		// A second item screen for the same id, opened directly, toggles the favourite off.
		ItemDetailActivity again = open(ItemDetailActivity.class, new Intent(app, ItemDetailActivity.class).putExtra("itemid", itemId));
		waitUntil(() -> again.tvItemName.getText().length() > 0);
		click(again, R.string.cd_favourite);
		yes();
		saved.resume();
		// The condition is already true; the grid is counted only after this call returns.
		waitUntil(() -> true);
		// No children means the list, seen again after resume, no longer holds the item.
		assertEquals(0, grid.getChildCount());
	}

	@Test
	public void shareByMailTwitterAndFacebook() throws Exception {
		ItemDetailActivity item = item(picture());
		click(item, R.string.btn_mail);
		Intent chooser = waitForStart(item);
		// Mail goes through a chooser, and the actual send intent sits in its EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Brass lamp", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Title : Brass lamp\nCategory : Furniture"));
		click(item, R.string.btn_twitter);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Message has been posted successfully.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Cleared so the wait below ends only on a dialog raised by the Facebook share, not on the
		// Twitter one still recorded.
		ShadowAlertDialog.reset();
		// A signed-in profile is set on Session before Facebook sharing is tried.
		Session.setSignedInProfile(new JSONObject().put("id", "42"));
		click(item, R.string.btn_facebook);
		// button1 on the shown dialog confirms the post.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Message has been posted successfully.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void downloadSavesThePicturesInTheDownloadsFolderOnlyPastAMissingOne() throws Exception {
		String name = picture();
		// Three names: one climbing out of the folder with "..", one with no file behind it, and a
		// real picture last, so the real one is saved only if the work carries on past the first
		// two.
		ItemDetailActivity item = item("../escape.png,missing.png," + name);
		click(item, R.string.cd_download);
		assertEquals(item.getString(R.string.alert_downloading), waitForPopUp());
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// The real picture must land with some bytes under PATH_ITEM_PIC in the public downloads
		// folder.
		waitUntil(() -> new File(downloads, Constant.PATH_ITEM_PIC + "/" + name).length() > 0);
		// Nothing named escape.png may appear directly in the downloads folder.
		assertFalse(new File(downloads, "escape.png").exists());
	}

	@Test
	public void mailTappedBeforeTheItemLoadsOffersNothingAndDoesNotCrash() throws Exception {
		ann = user("Ann");
		bob = user("Bob");
		itemId = postItem(bob[0], "Brass lamp", "4", picture());
		waitForStart(open(SplashActivity.class));
		signIn(ann[1], "secret1");
		// With the server stopped the item never loads, so Mail is tapped on a screen that has no
		// details.
		stopServer();
		try {
			ItemDetailActivity item = open(ItemDetailActivity.class, new Intent(app, ItemDetailActivity.class).putExtra("itemid", itemId));
			click(item, R.string.btn_mail);
			CountDownLatch mailed = new CountDownLatch(1);
			// SERIAL_EXECUTOR runs tasks one at a time in order, so once this countdown runs, any
			// AsyncTask work queued before it, such as the mail tap's, has finished.
			AsyncTask.SERIAL_EXECUTOR.execute(mailed::countDown);
			assertTrue(mailed.await(10, TimeUnit.SECONDS));
			waitUntil(() -> true);
			// No started screen means Mail offered nothing for the unloaded item.
			assertNull(shadowOf(item).getNextStartedActivity());
		} finally {
			// Restarted in finally so that a failed assertion does not leave later tests without
			// the server.
			startServer();
		}
	}
}
