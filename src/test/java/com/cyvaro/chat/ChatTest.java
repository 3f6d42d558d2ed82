/*
 * Chat tests that set up conversations through the web service with send, read them back from the
 * other user's side with conversation, and inspect what ChatActivity shows through row. Each test
 * signs in one user and opens the chat with another by the "ToUserid" extra. The test then waits
 * for the message list or the poll to change, and compares it with the server and the local chat
 * table.
 */
package com.cyvaro.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvaro.AppTest;
import com.cyvaro.R;
import com.cyvaro.SplashActivity;
import com.cyvaro.base.Constant;
import com.cyvaro.bean.ChatMessageBean;
import com.cyvaro.dashboard.ItemDetailActivity;
import com.cyvaro.database.DataBaseAdapter;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Chat: read a conversation (and its polling), send a text, send a picture; the chat table's rules. */
public class ChatTest extends AppTest {
	/** Sends a text as the user's own app does (POST_MESSAGE). */
	public static void send(String from, String to, String text) throws Exception {
		// message_type "3" marks a text; the picture test below expects "1" for an image. The
		// image and video fields are sent empty.
		call(Constant.WEBSERVICE_POST_MESSAGE, Constant.POST_MESSAGE_ACTION, new JSONObject().put("from_userid", from)
				.put("to_userid", to).put("msg", text).put("message_type", "3").put("img_url", "")
				.put("video_url", "").put("unread_flag", "1"));
	}

	/** The conversation as the other user's app lists it (LIST_MESSAGE). */
	static JSONArray conversation(String reader, String other) throws Exception {
		// The reader goes in from_userid and the other user in to_userid. The messages come back
		// under "listmessages".
		return call(Constant.WEBSERVICE_LIST_MESSAGE, Constant.LISTCHAT_ACTION,
				new JSONObject().put("from_userid", reader).put("to_userid", other)).getJSONArray("listmessages");
	}

	/** The text of row i and the side it shows on ("L" or "R"). */
	static String row(ChatActivity chat, int i) {
		// A null convertView makes the adapter build a fresh row. A visible left text means a
		// received message and otherwise the right text shows the user's own, giving for example
		// "L:Hi" or "R:Yes".
		View v = chat.lvChatMessages.getAdapter().getView(i, null, chat.lvChatMessages);
		TextView left = v.findViewById(R.id.tvLeftMessage), right = v.findViewById(R.id.tvRightMessage);
		return left.getVisibility() == View.VISIBLE ? "L:" + left.getText() : "R:" + right.getText();
	}

	static ChatActivity openChat(String with) {
		ChatActivity chat = open(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("ToUserid", with));
		// The adapter is only set once the first answer has been handled, so callers can read rows
		// after this returns.
		waitUntil(() -> chat.lvChatMessages.getAdapter() != null);
		return chat;
	}

	@Test
	public void contactOpensTheConversationOldestFirstAndPollsEveryTenSeconds() throws Exception {
		String ann = register("ann1@example.com", "secret1", "Ann"), bob = register("bob1@example.com", "secret1", "Bob");
		String item = postItem(bob, "Bike", "5", "bike.jpg");
		send(bob, ann, "Is it still there?");
		send(ann, bob, "Yes");
		signIn("ann1@example.com", "secret1");
		ItemDetailActivity detail = open(ItemDetailActivity.class,
				new Intent(app, ItemDetailActivity.class).putExtra("itemid", item));
		waitUntil(() -> bob.equals(ItemDetailActivity.itemUserId));
		// Contact is clicked only after itemUserId holds Bob's id, since the chat must be opened
		// with the item's owner.
		click(detail, R.string.btn_contact);
		ChatActivity chat = open(ChatActivity.class, waitForStart(detail));
		waitUntil(() -> chat.listMessages.size() == 2);
		// Oldest first: Bob's question is on the left and Ann's later reply on the right. Both are
		// also kept in the local table for this pair.
		assertEquals("L:Is it still there?", row(chat, 0));
		assertEquals("R:Yes", row(chat, 1));
		assertEquals(2, new DataBaseAdapter(app).getAllChatMessages(bob, ann).size());

		send(bob, ann, "Great");
		// Fifteen idle seconds bring in the third message. Ten more bring the fourth, so a poll
		// runs at least every ten seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		waitUntil(() -> chat.listMessages.size() == 3);
		send(bob, ann, "Tomorrow?");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitUntil(() -> chat.listMessages.size() == 4);
		assertEquals("L:Tomorrow?", row(chat, 3));
	}

	@Test
	public void scrollingWhileAPollGetsNoAnswerShowsAnEmptyListAndDoesNotCrash() throws Exception {
		String ann = register("ann5@example.com", "secret1", "Ann"), bob = register("bob5@example.com", "secret1", "Bob");
		// Twelve messages give the list more rows than a single screen, so the scroll below has
		// rows to move past.
		for (int i = 0; i < 12; i++) {
			send(bob, ann, "Hi " + i);
		}
		signIn("ann5@example.com", "secret1");
		ChatActivity chat = openChat(bob);
		stopServer();
		try {
			// With the service stopped, the poll during these 15 seconds gets no answer. Scrolling
			// afterwards must leave zero child views and must not throw.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
			scroll(chat.lvChatMessages);
			waitUntil(() -> true);
			assertEquals(0, chat.lvChatMessages.getChildCount());
		} finally {
			startServer();
		}
	}

	@Test
	public void sendShowsTheTextForBothUsersAndRefusesAnEmptyOne() throws Exception {
		String ann = register("ann2@example.com", "secret1", "Ann"), bob = register("bob2@example.com", "secret1", "Bob");
		signIn("ann2@example.com", "secret1");
		ChatActivity chat = openChat(bob);
		EditText text = chat.findViewById(R.id.etMessage);
		// Whitespace only counts as empty and is refused before sending.
		text.setText("   ");
		click(chat, R.string.btn_send);
		assertEquals("Please Enter valid message", waitForPopUp());
		text.setText("Hello Bob");
		click(chat, R.string.btn_send);
		waitUntil(() -> chat.listMessages.size() == 1);
		assertEquals("R:Hello Bob", row(chat, 0));
		// Bob's side of the conversation has the one message, sent from Ann's id.
		JSONArray seen = conversation(bob, ann);
		assertEquals(1, seen.length());
		assertEquals("Hello Bob", seen.getJSONObject(0).getString("msg"));
		assertEquals(ann, seen.getJSONObject(0).getString("from_userid"));
	}

	@Test
	public void aPictureFromTheGalleryIsUploadedSentAndOpensFullScreen() throws Exception {
		// The splash is run first because it stores the message image path that the download below
		// is built from.
		waitForStart(open(SplashActivity.class));
		String ann = register("ann3@example.com", "secret1", "Ann"), bob = register("bob3@example.com", "secret1", "Bob");
		signIn("ann3@example.com", "secret1");
		ChatActivity chat = openChat(bob);
		byte[] bytes = "picture bytes".getBytes("UTF-8");
		click(chat, R.string.btn_attach);
		// The attach dialog's second item is the gallery, as the ACTION_PICK check confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		ContentValues media = new ContentValues();
		media.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_1.jpg");
		// The inserted media row has a DATA path. Writing the bytes there gives the app a real
		// file to upload when it resolves the picked uri.
		Uri uri = chat.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media);
		try (Cursor c = chat.getContentResolver().query(uri, null, null, null, null)) {
			c.moveToFirst();
			File file = new File(c.getString(c.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), bytes);
		}
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

		waitUntil(() -> chat.listMessages.size() == 1);
		JSONObject sent = conversation(bob, ann).getJSONObject(0);
		// message_type "1" marks a picture, and img_url holds the name the server gave the upload.
		assertEquals("1", sent.getString("message_type"));
		String name = sent.getString("img_url");
		// The server URL, the cached message image path and that name lead back to the file. It
		// must hold exactly the bytes that were written.
		try (InputStream in = new URL(Constant.SERVER_URL + app.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE)
				.getString(Constant.PREF_MSG_IMG_URL, "") + name).openStream()) {
			assertTrue(Arrays.equals(bytes, in.readAllBytes()));
		}
		View row = chat.lvChatMessages.getAdapter().getView(0, null, chat.lvChatMessages);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ivRightMessageImage).getVisibility());
		// Clicking the picture row opens ImageViewActivity, which is handed the server's image
		// name.
		row.performClick();
		Intent full = shadowOf(chat).getNextStartedActivity();
		assertEquals(ImageViewActivity.class.getName(), full.getComponent().getClassName());
		assertEquals(name, full.getStringExtra("ChatImage"));
	}

	@Test
	public void chatTableUpsertsByIdAndListsOneConversationBothWays() {
		DataBaseAdapter db = new DataBaseAdapter(app);
		// The first argument is the message id. Ids 3 and 4 involve user 3, and the second add
		// with id 1 replaces the first row instead of adding one.
		db.addChatMessage(new ChatMessageBean("1", "2", "1", "3", "1", "first", "", "", "1", "1", "0", "100", "100", ""));
		db.addChatMessage(new ChatMessageBean("2", "1", "2", "3", "1", "reply", "", "", "2", "1", "0", "101", "101", ""));
		db.addChatMessage(new ChatMessageBean("3", "3", "1", "3", "1", "to someone else", "", "", "3", "1", "0", "102", "102", ""));
		db.addChatMessage(new ChatMessageBean("4", "1", "3", "3", "1", "from someone else", "", "", "4", "1", "0", "103", "103", ""));
		db.addChatMessage(new ChatMessageBean("1", "2", "1", "3", "0", "first, read", "", "", "1", "1", "0", "100", "104", ""));
		// Only the two messages between users 1 and 2 come back, in either direction and for
		// either argument order. The replaced row keeps its place and its new text.
		List<ChatMessageBean> between = db.getAllChatMessages("2", "1");
		assertEquals(2, between.size());
		assertEquals("first, read", between.get(0).getMessage());
		assertEquals("reply", between.get(1).getMessage());
		assertEquals(2, new DataBaseAdapter(app).getAllChatMessages("1", "2").size());
		// The highest value comes from the thirteenth constructor field, which the replaced row
		// raised from 100 to 104.
		assertEquals("104", db.getMaximumTimeStampForChat());
	}
}
