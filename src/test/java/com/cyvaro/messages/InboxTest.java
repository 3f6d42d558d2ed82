/*
 * Checks the message list. Messages are sent between registered users through ChatTest.send, Ann
 * signs in and opens the inbox from the home menu, and the list must hold one row per partner
 * showing the last message, newest conversation first. row() builds a row view from the adapter to
 * read its text, and a tapped row opens the chat with that partner. The second test fills the list
 * with twelve partners and hands the screen to resumeOfflineAndScroll.
 */
package com.cyvaro.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaro.AppTest;
import com.cyvaro.R;
import com.cyvaro.base.BaseActivity;
import com.cyvaro.base.Constant;
import com.cyvaro.chat.ChatActivity;
import com.cyvaro.chat.ChatTest;
import com.cyvaro.dashboard.DashboardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The inbox: one row per person talked with, newest conversation first; a row opens the chat. */
public class InboxTest extends AppTest {

	static String row(ListMessageActivity inbox, int i, int id) {
		// Asks the adapter for a fresh view at position i instead of reading the ListView's
		// children, so rows that are off screen can be read too.
		View v = inbox.lvMessages.getAdapter().getView(i, null, inbox.lvMessages);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void inboxListsEachPartnerWithTheLastMessageNewestFirstAndOpensTheChat() throws Exception {
		String ann = register("ann@example.com", "secret1", "Ann"), bob = register("bob@example.com", "secret1", "Bob"),
				cy = register("cy@example.com", "secret1", "Cy");
		// Ann talks with Bob twice and hears once from Cy. Cy's message is sent last, so Cy is the
		// first row, and Bob's row shows Ann's own reply as the last message.
		ChatTest.send(bob, ann, "Is the bike still there?");
		ChatTest.send(ann, bob, "Yes it is");
		ChatTest.send(cy, ann, "Hello Ann");
		DashboardActivity home = open(DashboardActivity.class, signIn("ann@example.com", "secret1"));
		openMenu(home);
		click(home, R.string.menu_inbox);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ListMessageActivity.class.getName(), next.getComponent().getClassName());
		ListMessageActivity inbox = open(ListMessageActivity.class, next);
		// Two rows, not three: both messages with Bob share one row.
		waitUntil(() -> inbox.lvMessages.getAdapter() != null && inbox.lvMessages.getAdapter().getCount() == 2);
		assertEquals("Cy Test", row(inbox, 0, R.id.tvName));
		assertEquals("Hello Ann", row(inbox, 0, R.id.tvDesc));
		assertEquals("Bob Test", row(inbox, 1, R.id.tvName));
		assertEquals("Yes it is", row(inbox, 1, R.id.tvDesc));
		// The time starts with hours and minutes, such as "9:05".
		assertTrue(row(inbox, 1, R.id.tvDate).matches("\\d{1,2}:\\d{2}.*"));

		inbox.lvMessages.getAdapter().getView(1, null, inbox.lvMessages).performClick();
		Intent chat = shadowOf(inbox).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(bob, chat.getStringExtra("ToUserid"));
	}

	@Test
	public void scrollingWhileTheReloadOnReturnGetsNoAnswerShowsAnEmptyListAndDoesNotCrash() throws Exception {
		String ann = register("ann2@example.com", "secret1", "Ann");
		for (int i = 0; i < 12; i++) {
			ChatTest.send(register("pal" + i + "@example.com", "secret1", "Pal"), ann, "Hi Ann");
		}
		// Set directly instead of signing in, so the screen loads Ann's list without going through
		// home.
		BaseActivity.currentLoginUserId = ann;
		ActivityController<ListMessageActivity> inbox = Robolectric.buildActivity(ListMessageActivity.class).setup();
		ListView list = inbox.get().lvMessages;
		waitUntil(() -> list.getCount() == 12);
		resumeOfflineAndScroll(inbox, list);
	}
}
