/*
 * Home-screen tests that register fresh users and post items through the web service, then drive
 * DashboardActivity, search, Categories and Filter. The filters live in BaseActivity's static
 * fields and in preferences: filterTitle, CategoryId, filterCategoryId and PREF_RADIUS. Screens
 * are re-queried after each change by resuming home or by calling callListItemsWS. titles waits
 * for each list answer, and only keeps the titles a test posted, ignoring other tests' items.
 */
package com.cyvaro.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvaro.AppTest;
import com.cyvaro.R;
import com.cyvaro.SplashActivity;
import com.cyvaro.base.BaseActivity;
import com.cyvaro.base.Constant;
import com.cyvaro.categories.CategoriesActivity;
import com.cyvaro.login.LoginActivity;
import com.cyvaro.trade.SavedTradeActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The home screen: browse, search, categories, filter, log out; and the rules its list rests on. */
public class HomeTest extends AppTest {
	/**
	 * The counter is static so that each e-mail differs from those of every earlier call in the
	 * same JVM, for example Ann1 and then Bob2.
	 */
	private static int users;

	/** Registers a user with a fresh e-mail; returns {id, e-mail}. */
	static String[] user(String name) throws Exception {
		String email = name + (++users) + "@example.com";
		return new String[] { register(email, "secret1", name), email };
	}

	/** Uploads a 3x2 picture as Upload item does (multipart part "photo"); returns its name on the server. */
	static String picture() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The picture is 3 pixels wide; the home test later waits for a bitmap of width 3 to tell
		// this image from any other drawable.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		MultipartEntity body = new MultipartEntity();
		body.addPart("photo", new ByteArrayBody(png.toByteArray(), "pic.png"));
		HttpPost post = new HttpPost(Constant.WEBSERVICE_UPLOAD_ITEM_IMAGE);
		post.setEntity(body);
		// The server's answer holds the stored name under uploaditemimage.imagename, and postItem
		// is given that name.
		return new JSONObject(EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity()))
				.getJSONObject("uploaditemimage").getString("imagename");
	}

	/** The user starts the app (the splash caches image paths and categories) and is signed in at home. */
	ActivityController<DashboardActivity> home(String email) {
		// The splash runs first to cache the image paths and categories. Then home is built from
		// the intent signIn returns, and the first list answer is waited for.
		waitForStart(open(SplashActivity.class));
		ActivityController<DashboardActivity> home = Robolectric.buildActivity(DashboardActivity.class, signIn(email, "secret1")).setup();
		titles(home.get());
		return home;
	}

	/** Waits for the list's answer and returns the titles of the tiles. */
	static List<String> titles(DashboardActivity home) {
		// The list request shows a loading dialog, so its closing marks the answer's arrival.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < home.gvItems.getAdapter().getCount(); i++) {
			titles.add(((TextView) tile(home.gvItems, i).findViewById(R.id.tvTitle)).getText().toString());
		}
		return titles;
	}

	/** The row the list shows at that position, as its adapter makes it. */
	static View tile(AdapterView<?> list, int i) {
		return ((ListAdapter) list.getAdapter()).getView(i, null, list);
	}

	/** Lets the host's clock run (batched image answers, animations) until the condition holds. */
	static void runUntil(BooleanSupplier done) {
		waitUntil(() -> {
			// Each check advances the main looper by 20 ms so delayed posts such as image answers
			// get to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return done.getAsBoolean();
		});
	}

	static void search(BaseActivity screen, String text) {
		// The search box is opened through the search icon, and IME_ACTION_SEARCH acts as the
		// keyboard's search key.
		click(screen, R.string.cd_search);
		EditText box = screen.findViewById(R.id.etSearch);
		box.setText(text);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	static void moveTo(BaseActivity screen, double latitude, double longitude) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		// The position is handed straight to the screen's listener instead of going through
		// LocationManager.
		screen.onLocationChanged(here);
	}

	@Test
	public void homeShowsOthersItemsWithPictureAndTitle() throws Exception {
		String[] ann = user("Ann"), bob = user("Bob");
		postItem(bob[0], "Red kite", "5", picture());
		postItem(ann[0], "Ann's lamp", "4", "lamp.png");
		DashboardActivity home = home(ann[1]).get();
		List<String> titles = titles(home);
		assertTrue(titles.contains("Red kite"));
		// Ann's own item is left out of her home list.
		assertTrue(!titles.contains("Ann's lamp"));
		View tile = tile(home.gvItems, titles.indexOf("Red kite"));
		ImageView picture = tile.findViewById(R.id.ivIcon);
		runUntil(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 3);
		tile.performClick();
		Intent item = waitForStart(home);
		assertEquals(ItemDetailActivity.class.getName(), item.getComponent().getClassName());
		// listItems is in the same order as the tiles, so the tile's index finds the id sent as
		// "itemid".
		assertEquals(DashboardActivity.listItems.get(titles.indexOf("Red kite")).getId(), item.getStringExtra("itemid"));
	}

	@Test
	public void searchByTitleFromHomeAndFromAnotherScreen() throws Exception {
		String[] ann = user("Ann"), bob = user("Bob");
		postItem(bob[0], "Mountain bike", "5", "b.png");
		postItem(bob[0], "Garden chair", "4", "c.png");
		DashboardActivity home = home(ann[1]).get();
		search(home, "bike");
		List<String> titles = titles(home);
		assertTrue(titles.contains("Mountain bike") && !titles.contains("Garden chair"));
		for (String t : titles) {
			assertTrue(t, t.toLowerCase().contains("bike"));
		}
		// Searching from another screen opens home, and home lists by that text.
		SavedTradeActivity saved = open(SavedTradeActivity.class);
		search(saved, "chair");
		DashboardActivity again = open(DashboardActivity.class, waitForStart(saved));
		titles = titles(again);
		assertTrue(titles.contains("Garden chair") && !titles.contains("Mountain bike"));
	}

	@Test
	public void categoryPickedInCategoriesListsItsItemsAtHome() throws Exception {
		String[] ann = user("Ann"), bob = user("Bob");
		postItem(bob[0], "Old atlas", "1", "a.png");
		postItem(bob[0], "Blue coat", "2", "c.png");
		DashboardActivity home = home(ann[1]).get();
		openMenu(home);
		click(home, R.string.menu_category);
		CategoriesActivity categories = open(CategoriesActivity.class, waitForStart(home));
		AdapterView<?> rows = categories.findViewById(R.id.lvCategory);
		// The categories screen lists five rows, Books first, and Books holds the category "1"
		// item.
		assertEquals(5, rows.getAdapter().getCount());
		View books = tile(rows, 0);
		assertEquals("Books", ((TextView) books.findViewById(R.id.tvName)).getText().toString());
		books.performClick();
		List<String> titles = titles(open(DashboardActivity.class, waitForStart(categories)));
		assertTrue(titles.contains("Old atlas") && !titles.contains("Blue coat"));
		// Searching from Categories stores the text in filterTitle.
		search(open(CategoriesActivity.class), "atlas");
		assertEquals("atlas", BaseActivity.filterTitle);
	}

	@Test
	public void filterCategoryAndRadiusAreHonouredAndCategoryResets() throws Exception {
		String[] ann = user("Ann"), bob = user("Bob");
		postItem(bob[0], "Oak desk", "4", "d.png");
		postItem(bob[0], "Tennis racket", "5", "r.png");
		ActivityController<DashboardActivity> home = home(ann[1]);
		// 37.2902 lies 0.1 degree nearer than the 33 km position below, so it is about 22 km away.
		// That is inside both the 30 km chosen here and the default 25 km.
		moveTo(home.get(), 37.2902, -95.7128);
		click(home.get(), R.string.cd_filter);
		FilterActivity filter = open(FilterActivity.class, waitForStart(home.get()));
		Spinner category = filter.findViewById(R.id.spCategory);
		category.setSelection(4);
		((SeekBar) filter.findViewById(R.id.sbSearchRadius)).setProgress(30);
		// The spinner's listener writes the choice into filterCategoryId; position 4 gives "4".
		waitUntil(() -> "4".equals(BaseActivity.filterCategoryId));
		click(filter, R.string.cd_back);
		assertTrue(filter.isFinishing());
		// Pausing and resuming home makes it query the list again with the new filter.
		home.pause().resume();
		assertEquals(Arrays.asList("Oak desk"), only(titles(home.get()), "Oak desk", "Tennis racket"));
		FilterActivity again = open(FilterActivity.class);
		// The filter remembers the chosen category when it is opened again.
		assertEquals(4, ((Spinner) again.findViewById(R.id.spCategory)).getSelectedItemPosition());
		click(again, R.string.btn_reset);
		home.pause().resume();
		// After the reset both items show again, and the later-posted racket comes first.
		assertEquals(Arrays.asList("Tennis racket", "Oak desk"), only(titles(home.get()), "Oak desk", "Tennis racket"));
	}

	@Test
	public void radiusTheFilterShowsUnmovedIsTheOneHomeApplies() throws Exception {
		String[] ann = user("Ann"), bob = user("Bob");
		postItem(bob[0], "Far lamp", "4", "l.png");
		ActivityController<DashboardActivity> home = home(ann[1]);
		moveTo(home.get(), 37.3902, -95.7128); // 33 km from the lamp
		click(home.get(), R.string.cd_filter);
		FilterActivity filter = open(FilterActivity.class, waitForStart(home.get()));
		// An untouched filter shows 25 km, and the lamp at 33 km is left out, so home applies that
		// same 25.
		assertEquals("Search radius: 25 km", ((TextView) filter.findViewById(R.id.tvSearchRadius)).getText().toString());
		click(filter, R.string.cd_back);
		home.pause().resume();
		assertEquals(Arrays.asList(), only(titles(home.get()), "Far lamp"));
	}

	static List<String> only(List<String> titles, String... wanted) {
		// retainAll changes the given list in place and keeps its order. Titles from other tests'
		// items are dropped, so only the named ones are compared.
		titles.retainAll(Arrays.asList(wanted));
		return titles;
	}

	@Test
	public void logOutFromTheDrawerClearsCredentialsAndLoginStaysOpen() throws Exception {
		String[] ann = user("Ann");
		DashboardActivity home = home(ann[1]).get();
		openMenu(home);
		click(home, R.string.menu_logout);
		// Logging out needs the confirm dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), waitForStart(home).getComponent().getClassName());
		assertTrue(home.isFinishing());
		// The e-mail is set to "" rather than removed, since the null default is not returned.
		assertEquals("", app.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE).getString(Constant.PREF_USER_EMAIL, null));
		ShadowDialog.reset();
		LoginActivity login = open(LoginActivity.class);
		waitUntil(() -> true);
		assertNull(ShadowDialog.getLatestDialog()); // no sign-in request, whose loader would show
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** The list's rules: title text (any case), the category (Categories' choice before the filter's), the radius around the position. */
	@Test
	public void listFiltersByTitleCategoryAndRadius() throws Exception {
		String[] ann = user("Ann"), bob = user("Bob");
		postItem(bob[0], "Red Bike", "5", "r.png");
		postItem(bob[0], "blue bike", "3", "b.png");
		postItem(bob[0], "Lamp", "4", "l.png");
		DashboardActivity home = home(ann[1]).get();
		// Item positions sit near latitude 37.0902. 37.2902 is about 22 km away, inside the
		// default 25, and 38.0902 is about 111 km away, inside 120 but outside 100. In the fourth
		// case the Categories choice "5" wins over the filter's "4", so only Red Bike is listed.
		Object[][] cases = { // title, Categories' choice, filter's category, radius (km, the filter's 25 when null), position's latitude
				{ "BIKE", "", "", null, 37.0902, "Red Bike", "blue bike" },
				{ "", "5", "", null, 37.0902, "Red Bike" },
				{ "", "", "4", null, 37.0902, "Lamp" },
				{ "", "5", "4", null, 37.0902, "Red Bike" },
				{ "bike", "", "3", null, 37.0902, "blue bike" },
				{ "", "", "", null, 37.2902, "Red Bike", "blue bike", "Lamp" },
				{ "", "", "", 120, 38.0902, "Red Bike", "blue bike", "Lamp" },
				{ "", "", "", 100, 38.0902 } };
		for (Object[] c : cases) {
			// Each case sets the filters directly instead of through the screens. Every field is
			// overwritten, so no case inherits the previous one's choices.
			BaseActivity.filterTitle = (String) c[0];
			BaseActivity.CategoryId = (String) c[1];
			home.setFilterPref("", (String) c[2], 0, 0);
			// Removing PREF_RADIUS makes the default radius apply.
			if (c[3] == null) {
				app.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE).edit().remove(Constant.PREF_RADIUS).commit();
			} else {
				app.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE).edit().putInt(Constant.PREF_RADIUS, (Integer) c[3]).commit();
			}
			moveTo(home, (Double) c[4], -95.7128);
			home.callListItemsWS();
			List<String> want = new ArrayList<>();
			// The expected titles are read from the end backwards because the list shows the most
			// recently posted item first. For example, the sixth case expects Lamp, blue bike, Red
			// Bike.
			for (int i = c.length - 1; i >= 5; i--) {
				want.add((String) c[i]);
			}
			// The failing case's row is put in the message so it can be identified.
			assertEquals(Arrays.toString(c), want, only(titles(home), "Red Bike", "blue bike", "Lamp"));
		}
	}
}
