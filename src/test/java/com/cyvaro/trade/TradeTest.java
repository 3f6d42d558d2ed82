/*
 * Exercises trading between two users who are registered afresh before each test. One user's app
 * is driven on screen, while the other user's actions are made by calling the services directly,
 * as that user's app would. The setup gives the first user (the owner) two items and the second
 * user (the offerer) one item. Helpers read the server's state back: the trade ids in one section
 * of the board, a user's notifications, a user's reviews. Screens that must be paused and resumed
 * are built with ActivityController, and waitUntil polls until the asynchronous loads have filled
 * the views.
 */
package com.cyvaro.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyvaro.AppTest;
import com.cyvaro.R;
import com.cyvaro.barter.BarterActivity;
import com.cyvaro.base.BaseActivity;
import com.cyvaro.base.Constant;
import com.cyvaro.bean.ItemBean;
import com.cyvaro.dashboard.DashboardActivity;
import com.cyvaro.dashboard.ItemDetailActivity;
import com.cyvaro.profile.ProfileActivity;
import com.cyvaro.review.ListReviewActivity;
import com.cyvaro.review.SubmitReviewActivity;
import com.cyvaro.utils.RoundedImageView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Barter offers, the trade board, accepting or rejecting a trade, and reviews, between two users made here. */
public class TradeTest extends AppTest {
	/**
	 * Static so it keeps counting across tests. JUnit creates a new instance for each test, which
	 * resets the instance fields, and the counter keeps every test's emails and item titles
	 * distinct on the shared server.
	 */
	static int run;
	/**
	 * The owner's and offerer's user ids and the three item ids, created again before each test.
	 */
	String sal, bea, bike, lamp, drum;

	@Before
	public void twoUsersAndTheirItems() throws Exception {
		run++;
		sal = register("sal" + run + "@example.com", "secret1", "Sal");
		bea = register("bea" + run + "@example.com", "secret1", "Bea");
		bike = postItem(sal, "Bike " + run, "1", "bike.jpg");
		lamp = postItem(sal, "Lamp " + run, "1", "lamp.jpg");
		drum = postItem(bea, "Drum " + run, "1", "drum.jpg");
	}

	// ---- helpers: what the other user's app sends, and what the server then holds ----

	/** Calls the service as another user's app does, with the body's keys and values in turn. */
	static JSONObject ask(String url, String action, Object... body) {
		// The arguments are read in pairs, key then value. An odd count throws
		// ArrayIndexOutOfBoundsException, a key that is not a String throws ClassCastException,
		// and a repeated key keeps its last value.
		Map<String, Object> m = new HashMap<>();
		for (int i = 0; i < body.length; i += 2)
			m.put((String) body[i], body[i + 1]);
		return call(url, action, new JSONObject(m));
	}

	/** Bea offers her drum for Sal's bike, as her app does; returns the trade id. */
	String offer() {
		// The offerer gives the drum and asks for the owner's bike.
		return offer(bea, drum, sal, bike);
	}

	static String offer(String user, String item, String owner, String ownersItem) {
		// optString returns an empty string when the answer has no trade id, so a refused offer
		// yields an empty id rather than an exception.
		return ask(Constant.WEBSERVICE_MAKE_OFFER, Constant.MAKE_OFFER_TAG_ACTION, Constant.TAG_USER_ID, user,
				Constant.TAG_SELLER_ID, owner, Constant.TAG_USER_ITEM_ID, item, Constant.TAG_ITEM_ID, ownersItem)
				.optString(Constant.TAG_ADD_TO_PURCHASE_LIST_ID);
	}

	static void accept(String trade) {
		ask(Constant.WEBSERVICE_CONFIRM_OFFER, Constant.CONFIRM_OFFER_TAG_ACTION, Constant.TAG_ID, trade);
	}

	/** The ids of the user's trades in that section of the board. */
	static String ids(String user, String section) {
		// optJSONArray returns null for a section the answer lacks, and rows.length() then throws
		// a NullPointerException.
		JSONArray rows = ask(Constant.WEBSERVICE_USERS_ACTIVITY_BOARD, Constant.USERS_ACTIVITY_BOARD_TAG_ACTION,
				Constant.TAG_USERID, user).optJSONArray(section);
		// Ids are joined with commas in the order the server sends them. For example, one trade
		// gives just its id and no trades give an empty string, which is what the tests compare
		// against.
		String ids = "";
		for (int i = 0; i < rows.length(); i++)
			ids += (i > 0 ? "," : "") + rows.optJSONObject(i).optString(Constant.TAG_ID);
		return ids;
	}

	static JSONArray notices(String user) {
		// Reads only the first page, with a limit of ten.
		return ask(Constant.WEBSERVICE_LIST_NOTIFICATION, Constant.LIST_NOTIFICATION_TAG_ACTION, Constant.TAG_USER_ID, user,
				Constant.TAG_PAGE, 1, Constant.TAG_PAGE_LIMIT, 10).optJSONArray(Constant.TAG_PUSH_MESSAGES);
	}

	static JSONArray reviews(String user) {
		// Returns the reviews the user received, first page only, with a limit of ten.
		return ask(Constant.WEBSERVICE_LIST_REVIEWS, Constant.LIST_REVIEW_TAG_ACTION, "touser_id", user,
				Constant.TAG_PAGE, 1, Constant.TAG_PAGE_LIMIT, 10).optJSONArray(Constant.TAG_REVIEWS);
	}

	static ActivityController<ViewTradeActivity> viewTrade(String trade, boolean isBtnDisplay) {
		// The tests pass isBtnDisplay as true while the trade is pending and false once it is
		// settled.
		ActivityController<ViewTradeActivity> c = Robolectric.buildActivity(ViewTradeActivity.class,
				new Intent().putExtra("tradeid", trade).putExtra("isBtnDisplay", isBtnDisplay)).setup();
		// The user name is filled only after the trade has loaded, so a non-empty name means the
		// screen is ready.
		waitUntil(() -> ((TextView) c.get().findViewById(R.id.tvUsername)).length() > 0);
		return c;
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Lets the screen lay the list out, and taps the rows of the items. */
	static void tick(ListView list, String... itemIds) {
		// Idling 100 ms lets the list lay its rows out; getChildAt returns null for a row that has
		// not been laid out yet. Row i is taken to be child i, which holds only while every row
		// fits on screen. Called with no ids, the method only lays the list out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (Arrays.asList(itemIds).contains(((ItemBean) list.getAdapter().getItem(i)).getId()))
				list.getChildAt(i).performClick();
	}

	static ListView loaded(Activity a, int id, int rows) {
		ListView list = a.findViewById(id);
		// Waits for both an adapter and an exact row count, so a list that is only half filled
		// never passes.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	@Test
	public void barterFromAnItemOffersTheTickedItemsToItsOwnerAndNotifiesThem() throws Exception {
		signIn("bea" + run + "@example.com", "secret1");
		ItemDetailActivity bikeScreen = open(ItemDetailActivity.class, new Intent().putExtra("itemid", bike));
		// BaseActivity.itemUserId is static and shared, and here it is set to the owner of the
		// item just loaded.
		waitUntil(() -> sal.equals(BaseActivity.itemUserId));
		// Bea looks at her own drum before she comes back to the bike and barters for it.
		open(ItemDetailActivity.class, new Intent().putExtra("itemid", drum));
		// The shared itemUserId now names the offerer. The barter started from the bike screen
		// must still go to the bike's owner.
		waitUntil(() -> bea.equals(BaseActivity.itemUserId));
		click(bikeScreen, R.string.btn_barter);
		// waitForStart returns the intent the bike screen started, and the barter screen is opened
		// with it.
		BarterActivity barter = open(BarterActivity.class, waitForStart(bikeScreen));
		// The owner's list shows both of their items and the offerer's list shows the one drum.
		ListView theirs = loaded(barter, R.id.lvOtherUserItems, 2);
		loaded(barter, R.id.lvLoginUserItems, 1);
		assertEquals("Sal Test", ((TextView) barter.findViewById(R.id.tvOtherUsername)).getText().toString());
		// Only the lamp is ticked, so the offer asks for the lamp alone and not for the bike the
		// screen was opened from.
		tick(theirs, lamp);
		click(barter, R.string.btn_submitOffer);
		assertEquals("Your offer has been sent to Sal Test", waitForPopUp());
		// With exactly one pending trade, the joined string of ids is that trade's id.
		String trade = ids(sal, Constant.TAG_PENDING_TRADES);
		JSONObject seen = ask(Constant.WEBSERVICE_VIEW_TRADE, Constant.VIEW_TRADE_TAG_ACTION, Constant.TAG_ID, trade,
				"login_user_id", sal).getJSONObject(Constant.TAG_TRADE_DETAILS).getJSONObject(Constant.TAG_ADD_TO_PURCHASE_LIST);
		assertEquals(drum, seen.getJSONArray(Constant.TAG_BUYER_ITEM_PIC_ARRAY).getJSONObject(0).getString(Constant.TAG_ID));
		assertEquals(lamp, seen.getJSONArray(Constant.TAG_SELLER_ITEM_PIC_ARRAY).getJSONObject(0).getString(Constant.TAG_ID));
		// The owner's side holds exactly one item, the ticked lamp.
		assertEquals(1, seen.getJSONArray(Constant.TAG_SELLER_ITEM_PIC_ARRAY).length());
		// The notification may be stored after the pop-up appears, so the check polls for it.
		waitUntil(() -> notices(sal).length() == 1);
		assertEquals(barter.getString(R.string.noti_title_request), notices(sal).getJSONObject(0).getString(Constant.TAG_MESSAGE));
		popUp().findViewById(R.id.btnOk).performClick();
		// Pressing OK finishes the barter screen.
		assertTrue(barter.isFinishing());
	}

	@Test
	public void tradeBoardSplitsTheTradesAndOpensThem() throws Exception {
		// The owner makes one offer and receives one, and the received one is accepted, so the
		// pending and accepted rows each hold one trade.
		String made = offer(sal, lamp, bea, drum), received = offer();
		accept(received);
		// signIn returns the home intent, and home is opened with it to reach the drawer.
		DashboardActivity home = open(DashboardActivity.class, signIn("sal" + run + "@example.com", "secret1"));
		openMenu(home);
		click(home, R.string.menu_myTrades);
		MyTradeActivity board = open(MyTradeActivity.class, waitForStart(home));
		LinearLayout rowPending = board.findViewById(R.id.llPendingItem), rowAccepted = board.findViewById(R.id.llAcceptedItem);
		// The pending row fills only after loading, with a single picture tile for the offer the
		// owner made.
		waitUntil(() -> rowPending.getChildCount() == 1 && rowPending.getChildAt(0) instanceof RoundedImageView);
		assertTrue(rowAccepted.getChildAt(0) instanceof RoundedImageView);
		assertEquals(1, rowAccepted.getChildCount());
		// There are no rejected trades, so the rejected section's message is visible.
		assertTrue(shown(board, R.id.tvTradeRejected));
		click(board, R.string.lbl_pending);
		Intent all = waitForStart(board);
		// The tapped section is passed by name in the TradeOffers extra.
		assertEquals("Pending", all.getStringExtra("TradeOffers"));
		ListView list = loaded(open(AcceptedTradesActivity.class, all), R.id.lvTrades, 1);
		assertEquals("Bea Test", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvItemName)).getText().toString());
		// Tapping the pending tile opens the trade the owner made.
		rowPending.getChildAt(0).performClick();
		Intent next = waitForStart(board);
		assertEquals(ViewTradeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(made, next.getStringExtra("tradeid"));
	}

	@Test
	public void viewTradeShowsBothSidesAndTheOtherPartyOnEveryReturn() throws Exception {
		String trade = offer();
		signIn("sal" + run + "@example.com", "secret1");
		ActivityController<ViewTradeActivity> c = viewTrade(trade, true);
		ViewTradeActivity screen = c.get();
		// Seen by the owner, the offerer is the other party, and the owner's own side is labelled
		// My Items.
		assertEquals("Bea Test", ((TextView) screen.findViewById(R.id.tvUsername)).getText().toString());
		assertEquals("Bea Test's Items", ((TextView) screen.findViewById(R.id.tvBuyerName)).getText().toString());
		assertEquals("My Items", ((TextView) screen.findViewById(R.id.tvSellerName)).getText().toString());
		((TextView) screen.findViewById(R.id.tvUsername)).setText("");
		c.pause().resume();
		waitUntil(() -> ((TextView) screen.findViewById(R.id.tvUsername)).length() > 0);
		LinearLayout buyerItems = screen.findViewById(R.id.llBuyerItem);
		assertEquals(1, buyerItems.getChildCount());
		assertEquals(1, ((LinearLayout) screen.findViewById(R.id.llSellerItem)).getChildCount());
		// Tapping one of the offerer's items opens that item's detail screen.
		buyerItems.getChildAt(0).performClick();
		Intent item = waitForStart(screen);
		assertEquals(ItemDetailActivity.class.getName(), item.getComponent().getClassName());
		assertEquals(drum, item.getStringExtra("itemid"));
	}

	/**
	 * Shared by the accept and reject tests. The owner answers a fresh offer on screen; the trade
	 * must then sit only in the given section, not among the pending trades. The offerer gets
	 * exactly one notice with the given text and trade id, and OK closes the screen.
	 */
	void answerOffer(int button, String message, String section, int notice) throws Exception {
		String trade = offer();
		signIn("sal" + run + "@example.com", "secret1");
		ViewTradeActivity screen = viewTrade(trade, true).get();
		click(screen, button);
		assertEquals(message, waitForPopUp());
		assertEquals(trade, ids(sal, section));
		assertEquals("", ids(sal, Constant.TAG_PENDING_TRADES));
		waitUntil(() -> notices(bea).length() == 1);
		JSONObject n = notices(bea).getJSONObject(0);
		assertEquals(screen.getString(notice), n.getString(Constant.TAG_MESSAGE));
		assertEquals(trade, n.getString(Constant.TAG_ADD_TO_PURCHASE_LIST_ID));
		popUp().findViewById(R.id.btnOk).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void acceptingAnOfferMovesItToAcceptedAndTellsTheOfferer() throws Exception {
		answerOffer(R.string.btn_accept, "You accepted the offer", Constant.TAG_ACCEPTED_TRADES, R.string.noti_title_accept);
	}

	@Test
	public void rejectingAnOfferMovesItToRejectedAndTellsTheOfferer() throws Exception {
		answerOffer(R.string.btn_reject, "You rejected the offer", Constant.TAG_REJECTED_TRADES, R.string.noti_title_reject);
	}

	@Test
	public void reviewTheOtherPartyOfASettledTradeOnce() throws Exception {
		String trade = offer();
		accept(trade);
		signIn("bea" + run + "@example.com", "secret1");
		// false because the trade is already accepted and so no longer pending.
		ActivityController<ViewTradeActivity> c = viewTrade(trade, false);
		click(c.get(), R.string.btn_giveReview);
		SubmitReviewActivity review = open(SubmitReviewActivity.class, waitForStart(c.get()));
		// The review screen names the other party of the trade.
		assertEquals("Sal Test", ((TextView) review.findViewById(R.id.tvUsername)).getText().toString());
		((RatingBar) review.findViewById(R.id.rbRating)).setRating(4);
		((EditText) review.findViewById(R.id.etReview)).setText("Fair trade");
		click(review, R.string.btn_submit);
		assertEquals("Thank you for your review", waitForPopUp());
		// The only review this user has, so it is at index 0.
		JSONObject r = reviews(sal).getJSONObject(0);
		assertEquals("4", r.getString("rating"));
		assertEquals("Fair trade", r.getString(Constant.TAG_REVIEW));
		c.pause().resume();
		// After a resume the review button must stay hidden, so a trade can be reviewed only once.
		waitUntil(() -> !shown(c.get(), R.id.btnGiveReview));
	}

	@Test
	public void reviewsReceivedLoadTheNextPageAtTheEndOfTheList() throws Exception {
		// Eleven settled trades with one review each, one more than a page of ten.
		for (int i = 0; i < 11; i++) {
			String trade = offer();
			accept(trade);
			ask(Constant.WEBSERVICE_GIVE_REVIEW, Constant.GIVE_REVIEW_TAG_ACTION, Constant.TAG_FROM_USER_ID, bea,
					Constant.TAG_TO_USER_ID, sal, Constant.TAG_ADD_TO_PURCHASE_LIST_ID, trade, Constant.TAG_RATING, 3,
					Constant.TAG_REVIEW, "No. " + i);
		}
		signIn("sal" + run + "@example.com", "secret1");
		ProfileActivity profile = open(ProfileActivity.class);
		TextView count = profile.findViewById(R.id.tvReviewCounter);
		waitUntil(() -> "11 Reviews".contentEquals(count.getText()));
		count.performClick();
		ListReviewActivity screen = open(ListReviewActivity.class, waitForStart(profile));
		// The first page holds ten rows.
		ListView list = loaded(screen, R.id.lvReviews, 10);
		// The service is out of reach for the second page, then back with what it held: the user
		// is told, and the next scroll to the end asks for that page again.
		Object held = ReflectionHelpers.getField(server, "db");
		stopServer();
		// Selecting the last loaded row scrolls to the end of the list, which asks for the next
		// page.
		list.setSelection(9);
		String title = screen.getString(R.string.alert_connection_error);
		// The failed request must end in the connection error alert.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		startServer();
		ReflectionHelpers.setField(server, "db", held);
		// Scrolling back to the top and then to the end again asks for the same page a second
		// time.
		list.setSelection(0);
		list.setSelection(9);
		waitUntil(() -> list.getAdapter().getCount() == 11);
		// Row 0 now shows the last review that was given, "No. 10".
		assertEquals("No. 10", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvDesc)).getText().toString());
	}

	// ---- rules ----

	@Test
	public void anOfferNeedsATickedItemOnEachSideAlsoAfterTheListsReload() {
		signIn("bea" + run + "@example.com", "secret1");
		ActivityController<BarterActivity> c = Robolectric.buildActivity(BarterActivity.class,
				new Intent().putExtra("ItemUserid", sal)).setup();
		ListView theirs = loaded(c.get(), R.id.lvOtherUserItems, 2);
		// Ticks the lamp before leaving the screen.
		tick(theirs, lamp);
		// Bea leaves and comes back: the lists load again with the boxes unticked.
		Object before = theirs.getAdapter();
		c.pause().resume();
		// A different adapter object means the lists were loaded again.
		waitUntil(() -> theirs.getAdapter() != before);
		// With no ids this only lays the new rows out and ticks nothing.
		tick(theirs);
		click(c.get(), R.string.btn_submitOffer);
		assertEquals(c.get().getString(R.string.alert_selectItem), waitForPopUp());
		// No trade was created.
		assertEquals("", ids(sal, Constant.TAG_PENDING_TRADES));
	}

	@Test
	public void onlyTheOwnerMayAnswerAnOfferAndOnlyWhileItIsPending() {
		String trade = offer();
		signIn("bea" + run + "@example.com", "secret1");
		ViewTradeActivity offerer = viewTrade(trade, true).get();
		// The offerer sees no accept, reject or review buttons, even though isBtnDisplay is true.
		assertTrue(!shown(offerer, R.id.btnAccept) && !shown(offerer, R.id.btnReject) && !shown(offerer, R.id.btnGiveReview));
		signIn("sal" + run + "@example.com", "secret1");
		ViewTradeActivity owner = viewTrade(trade, true).get();
		// The owner of a pending trade sees accept and reject but not review.
		assertTrue(shown(owner, R.id.btnAccept) && shown(owner, R.id.btnReject) && !shown(owner, R.id.btnGiveReview));
		accept(trade);
		owner = viewTrade(trade, false).get();
		// Once the trade is settled, accept and reject are gone and review appears.
		assertTrue(!shown(owner, R.id.btnAccept) && !shown(owner, R.id.btnReject) && shown(owner, R.id.btnGiveReview));
	}

	@Test
	public void anOfferAlreadyAnsweredCannotBeAnsweredAgain() {
		String trade = offer();
		signIn("sal" + run + "@example.com", "secret1");
		ViewTradeActivity screen = viewTrade(trade, true).get();
		// The trade is rejected through the service while the screen still shows its buttons.
		ask(Constant.WEBSERVICE_REJECT_OFFER, Constant.REJECT_OFFER_CODE_TAG_ACTION, Constant.TAG_ID, trade);
		click(screen, R.string.btn_accept);
		// The accept is refused: the trade stays rejected and not accepted.
		assertEquals("This offer is no longer open", waitForPopUp());
		assertEquals(trade, ids(sal, Constant.TAG_REJECTED_TRADES));
		assertEquals("", ids(sal, Constant.TAG_ACCEPTED_TRADES));
		// No notice is sent to the offerer for the refused accept.
		assertEquals(0, notices(bea).length());
	}

	@Test
	public void aReviewNeedsARatingAndCancelGoesHome() {
		String trade = offer();
		accept(trade);
		signIn("bea" + run + "@example.com", "secret1");
		ViewTradeActivity screen = viewTrade(trade, false).get();
		click(screen, R.string.btn_giveReview);
		SubmitReviewActivity review = open(SubmitReviewActivity.class, waitForStart(screen));
		((EditText) review.findViewById(R.id.etReview)).setText("No stars");
		click(review, R.string.btn_submit);
		// Text without a rating is refused and nothing is stored.
		assertEquals("Please give rating to User", waitForPopUp());
		assertEquals(0, reviews(sal).length());
		click(review, R.string.btn_cancel);
		// Cancel starts home and finishes the review screen.
		assertEquals(DashboardActivity.class.getName(), waitForStart(review).getComponent().getClassName());
		assertTrue(review.isFinishing());
	}

	@Test
	public void rejectedTradeScreenOpens() {
		// Checks only that the screen opens without finishing itself.
		assertFalse(open(RejectedTradeActivity.class).isFinishing());
	}
}
