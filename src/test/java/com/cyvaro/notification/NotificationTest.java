/*
 * Drives ListNotificationActivity against the server, using the helpers inherited from AppTest.
 * offer and notify create a trade and its notices by calling the web services directly, so each
 * test starts from server data rather than from screens. row asks the list's adapter for an
 * entry's view, so its text can be read and clicked without scrolling. The tests cover the unread
 * count across sign-in and list load, paging by tens as the list scrolls, the time's zone, and a
 * page lost while the server is stopped. Tests that set BaseActivity.currentLoginUserId skip
 * sign-in and open the list for that user directly.
 */
package com.cyvaro.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyvaro.AppTest;
import com.cyvaro.R;
import com.cyvaro.base.BaseActivity;
import com.cyvaro.base.Constant;
import com.cyvaro.base.MyVolley;
import com.cyvaro.dashboard.DashboardActivity;
import com.cyvaro.trade.ViewTradeActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;

/** The notification list: the user's notifications, newest first, in pages of 10; a row opens its trade. */
public class NotificationTest extends AppTest {

	/** The other user makes an offer and tells the owner, as Barter does; returns the trade id. */
	static String offer(String from, String to, String title) throws Exception {
		// Each user posts an item, and the offer trades the sender's item for the owner's. The
		// purchase-list id in the reply is the trade id that notify attaches and the tapped row
		// passes on.
		String mine = postItem(from, title + " of mine", "1", "a.jpg"), theirs = postItem(to, title, "1", "b.jpg");
		return call(Constant.WEBSERVICE_MAKE_OFFER, Constant.MAKE_OFFER_TAG_ACTION, new JSONObject()
				.put(Constant.TAG_USER_ID, from).put(Constant.TAG_SELLER_ID, to).put(Constant.TAG_USER_ITEM_ID, mine)
				.put(Constant.TAG_ITEM_ID, theirs)).getString(Constant.TAG_ADD_TO_PURCHASE_LIST_ID);
	}

	/**
	 * Only posts the notice to the server and opens no screen, so the recipient sees it at the
	 * next sign-in or list load.
	 */
	static void notify(String trade, String from, String to, String message) throws Exception {
		call(Constant.WEBSERVICE_POST_NOTIFICATION, Constant.POST_NOTIFICATION_TAG_ACTION, new JSONObject()
				.put(Constant.TAG_ADD_TO_PURCHASE_LIST_ID, trade).put(Constant.TAG_FROM_USER_ID, from)
				.put(Constant.TAG_TO_USER_ID, to).put(Constant.TAG_MESSAGE, message));
	}

	static View row(ListNotificationActivity screen, int i) {
		// Passing null as the view to reuse asks the adapter for a new row, so an entry can be
		// read even when it is not laid out on screen.
		return screen.lvList.getAdapter().getView(i, null, screen.lvList);
	}

	@Test
	public void theBellListsTheOfferClearsTheUnreadCountAndOpensTheTrade() throws Exception {
		String ann = register("ann@example.com", "secret1", "Ann"), bob = register("bob@example.com", "secret1", "Bob");
		String trade = offer(bob, ann, "Lamp");
		notify(trade, bob, ann, "Bob sent you an offer");
		DashboardActivity home = open(DashboardActivity.class, signIn("ann@example.com", "secret1"));
		// The unread count is set by sign-in, before the list has been opened.
		assertEquals("1", BaseActivity.unreadNotiCounter);
		click(home, R.string.cd_notification);
		ListNotificationActivity list = open(ListNotificationActivity.class, waitForStart(home));
		waitUntil(() -> list.list.size() == 1);
		// Loading the list zeroes the shared counter; the login call below checks that the server
		// also marked the notice read.
		assertEquals("0", BaseActivity.unreadNotiCounter);
		assertEquals("Bob sent you an offer", ((TextView) row(list, 0).findViewById(R.id.tvItemName)).getText().toString());
		assertEquals(0, call(Constant.WEBSERVICE_LOGIN, Constant.LOGIN_TAG_ACTION, new JSONObject()
				.put(Constant.TAG_EMAIL, "ann@example.com").put(Constant.TAG_PASSWORD, "secret1"))
				.getInt("unreadnotificationcounter"));

		// The row came from getView and is not a child of the list, so the row's own click
		// handling must start the trade screen.
		row(list, 0).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(ViewTradeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(trade, next.getStringExtra("tradeid"));
	}

	@Test
	public void aFullPageOfTenAsksForMoreAndAShorterOneEndsTheList() throws Exception {
		// Eleven notices make one full page of ten and a second page of one.
		BaseActivity.currentLoginUserId = elevenNotes("cy");
		ListNotificationActivity screen = open(ListNotificationActivity.class);
		waitUntil(() -> screen.list.size() == 10);
		// Idling lets any pending load run; pageCounter staying at 1 shows that a full first page
		// asks for nothing more until the list is scrolled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, screen.pageCounter);
		// Newest first: Note 11, the last one sent, heads the list.
		assertEquals("Note 11", screen.list.get(0).getMessage());

		// Selecting the tenth row reaches the end of the first page, which requests page two.
		screen.lvList.setSelection(9);
		waitUntil(() -> screen.list.size() == 11);
		// An always-true wait lets pending layout run before the visible position is read.
		waitUntil(() -> true);
		// Adding page two keeps the scroll position instead of returning to the top.
		assertEquals(5, screen.lvList.getFirstVisiblePosition());
		assertEquals("Note 1", screen.list.get(10).getMessage());
		// The second page held one row, fewer than ten, so reaching its end must not ask for a
		// third page and pageCounter stays at 2.
		screen.lvList.setSelection(10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, screen.pageCounter);
	}

	@Test
	public void aNotificationShowsItsTimeInTheDevicesZone() throws Exception {
		String gil = register("gil@example.com", "secret1", "Gil"), fin = register("fin@example.com", "secret1", "Fin");
		notify(offer(fin, gil, "Vase"), fin, gil, "Fin sent you an offer");
		BaseActivity.currentLoginUserId = gil;
		TimeZone before = TimeZone.getDefault();
		// A zone well away from UTC makes a time formatted in the wrong zone differ from the
		// expected text.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			ListNotificationActivity screen = open(ListNotificationActivity.class);
			waitUntil(() -> screen.list.size() == 1);
			// getModified holds seconds since the epoch as text, hence the factor of 1000;
			// SimpleDateFormat formats in the default zone set above.
			Date sent = new Date(Long.parseLong(screen.list.get(0).getModified()) * 1000);
			assertEquals(new SimpleDateFormat("MM-dd-yyyy HH:mm").format(sent),
					((TextView) row(screen, 0).findViewById(R.id.tvItemDesc)).getText().toString());
		} finally {
			// Restoring the zone keeps it from leaking into later tests in the same JVM.
			TimeZone.setDefault(before);
		}
	}

	/** Eleven notices from another user to a new user; returns that user's id. */
	static String elevenNotes(String name) throws Exception {
		String to = register(name + "@example.com", "secret1", name), from = register(name + "s.pal@example.com", "secret1", "Pal");
		String trade = offer(from, to, "Desk");
		// All eleven share one trade and are numbered in sending order, so Note 11 is the newest.
		for (int i = 1; i <= 11; i++) {
			notify(trade, from, to, "Note " + i);
		}
		return to;
	}

	@Test
	public void aPageLostToTheNetworkLoadsOnTheNextScroll() throws Exception {
		BaseActivity.currentLoginUserId = elevenNotes("eve");
		ListNotificationActivity screen = open(ListNotificationActivity.class);
		waitUntil(() -> screen.list.size() == 10);
		List<String> done = new ArrayList<>();
		// Recording each finished request's URL lets the test wait for the failed page-two request
		// to end rather than for a fixed time.
		MyVolley.getInstance(app).getRequestQueue().addRequestFinishedListener(r -> done.add(r.getUrl()));
		stopServer();
		// With the server down this scroll's request fails, and the list keeps its ten rows.
		screen.lvList.setSelection(9);
		waitUntil(() -> done.contains(Constant.WEBSERVICE_LIST_NOTIFICATION));
		startServer();
		// The user and notices are set up again after the restart, and the screen's next request
		// uses the id returned here.
		BaseActivity.currentLoginUserId = elevenNotes("eve");
		// The failed load must not count as a loaded page, so repeating the same scroll fetches
		// page two and its one row, Note 1.
		screen.lvList.setSelection(9);
		waitUntil(() -> screen.list.size() == 11);
		assertEquals("Note 1", screen.list.get(10).getMessage());
	}
}
