/*
 * Exercises GCMIntentService and the splash and login screens by handing intents to the service
 * directly through deliver, which builds the service and runs its handling by reflection. push
 * fakes the running task so the service sees a chosen package in front, clears earlier
 * notifications and returns the one posted, or null. tapAndSignIn fires a notification's
 * PendingIntent and follows the splash and login screens to the activity they start, relying on an
 * email and password saved in the app's preferences. devices reads the server's map of device ids
 * to tokens by reflection to check registration.
 */
package com.cyvaro.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.cyvaro.AppTest;
import com.cyvaro.GCMIntentService;
import com.cyvaro.R;
import com.cyvaro.RegisterDeviceOnServer;
import com.cyvaro.SplashActivity;
import com.cyvaro.base.BaseActivity;
import com.cyvaro.base.Constant;
import com.cyvaro.chat.ChatActivity;
import com.cyvaro.dashboard.ItemDetailActivity;
import com.cyvaro.login.LoginActivity;
import com.cyvaro.trade.ViewTradeActivity;
import com.google.android.gcm.GCMRegistrar;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Pushes: registering for pushes at start, the device on the server, a push's notification, where its tap leads. */
public class PushTest extends AppTest {

	@Test
	public void startRegistersForPushesAndTheDeviceOnTheServer() {
		open(SplashActivity.class);
		// Opening the splash starts the registration service; delivering that intent runs the
		// registration here.
		deliver(shadowOf(app).getNextStartedService());
		String token = GCMRegistrar.getRegistrationId(app);
		assertFalse(token.isEmpty());
		assertEquals(token, BaseActivity.deviceToken);
		// DEVICE_ID holds the id under which the token is sent to the server.
		assertEquals("device-1", RegisterDeviceOnServer.DEVICE_ID);
		// The server call is asynchronous, so the test waits for the token to appear under the
		// device id.
		waitUntil(() -> token.equals(devices().get("device-1")));

		// With the id stored, the next start hands it to the server at once.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-2");
		open(SplashActivity.class);
		// With a token stored, no registration service starts; the stored token goes straight to
		// the server under the new device id.
		assertNull(shadowOf(app).getNextStartedService());
		waitUntil(() -> token.equals(devices().get("device-2")));
	}

	@Test
	public void pushShowsANotificationThatOpensTheSplash() {
		// The launcher in front means the app is in the background, so a notification is posted.
		Notification n = push("offer", "Ann made you an offer", "7", "", "", "com.android.launcher");
		assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle());
		assertEquals("Ann made you an offer", shadowOf(n).getContentText());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("pushNotification", tap.getStringExtra("from"));
		assertEquals("7", tap.getStringExtra("tradeId"));
		// Besides the notification, the message is sent as a broadcast with
		// DISPLAY_MESSAGE_ACTION.
		Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(GCMIntentService.DISPLAY_MESSAGE_ACTION, broadcast.getAction());
		assertEquals("Ann made you an offer", broadcast.getStringExtra(GCMIntentService.EXTRA_MESSAGE));

		// A chat push while the app is in front shows none; the open chat polls for it.
		assertNull(push("chat", "Ann sent you a message", "", "", "3", app.getPackageName()));
	}

	@Test
	public void tapAndSignInOpenTheScreenThePushNames() throws Exception {
		String ann = register("ann@push.com", "secret1", "Ann"), bob = register("bob@push.com", "secret1", "Bob");
		String annItem = postItem(ann, "Lamp", "1", "lamp.jpg"), bobItem = postItem(bob, "Chair", "1", "chair.jpg");
		String trade = call(Constant.WEBSERVICE_MAKE_OFFER, Constant.MAKE_OFFER_TAG_ACTION, new JSONObject()
				.put(Constant.TAG_USER_ID, ann).put(Constant.TAG_SELLER_ID, bob).put(Constant.TAG_USER_ITEM_ID, annItem)
				.put(Constant.TAG_ITEM_ID, bobItem)).getString(Constant.TAG_ADD_TO_PURCHASE_LIST_ID);
		// Saved credentials let LoginActivity sign in by itself after the tap.
		app.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE).edit().putString(Constant.PREF_USER_EMAIL, "bob@push.com")
				.putString(Constant.PREF_USER_PASSWORD, "secret1").commit();

		// A trade push tapped after the app's process has ended: the tap itself carries the trade.
		Notification n = push("offer", "Ann made you an offer", trade, "", "", "com.android.launcher");
		// Clearing the static trade id means the trade can only come from the tap's intent, as
		// after the process has ended.
		BaseActivity.tradeId_notification = "";
		assertEquals(trade, tapAndSignIn(n, ViewTradeActivity.class).getStringExtra("tradeid"));

		n = push("item", "Ann posted an item", "", annItem, "", "com.android.launcher");
		assertEquals(annItem, tapAndSignIn(n, ItemDetailActivity.class).getStringExtra("itemid"));

		n = push("chat", "Ann sent you a message", "", "", ann, "com.android.launcher");
		// A chat push carries the sender's id, which the chat screen receives as ToUserid.
		assertEquals(ann, tapAndSignIn(n, ChatActivity.class).getStringExtra("ToUserid"));
	}

	@Test
	public void aPushsScreenOpensOnceThenSignInGoesHome() throws Exception {
		register("cy@push.com", "secret1", "Cy");
		app.getSharedPreferences(Constant.PREF_NAME, Context.MODE_PRIVATE).edit().putString(Constant.PREF_USER_EMAIL, "cy@push.com")
				.putString(Constant.PREF_USER_PASSWORD, "secret1").commit();
		tapAndSignIn(push("offer", "Ann made you an offer", "7", "", "", "com.android.launcher"), ViewTradeActivity.class);
		// This later ordinary sign-in must not open the pushed trade again.
		signIn("cy@push.com", "secret1");
	}

	/** Acts as GCM: sends the push with all its keys to GCMIntentService, with the given package in front. */
	private Notification push(String type, String text, String tradeId, String itemId, String fromUserId, String front) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Only the package is checked for what is in front; the class name just fills the
		// ComponentName.
		task.topActivity = new ComponentName(front, front + ".Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling first means getNotification(0) returns this push's notification, or null when
		// the service posts none.
		nm.cancelAll();
		// Every key is sent each time, empty when unused; the chat message is set only for chat
		// pushes.
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, GCMIntentService.class)
				.putExtra(GCMIntentService.GCM_TAG, text).putExtra(GCMIntentService.GCM_TAG_TYPE, type)
				.putExtra(GCMIntentService.GCM_TAG_TRADE_ID, tradeId).putExtra(GCMIntentService.GCM_TAG_ITEM_ID, itemId)
				.putExtra(GCMIntentService.GCM_TAG_FROMUSER_ID, fromUserId)
				.putExtra(GCMIntentService.GCM_TAG_TOUSER_ID, "2").putExtra(GCMIntentService.GCM_TAG_CHAT_MESSAGE,
						"chat".equals(type) ? "Hello" : ""));
		return shadowOf(nm).getNotification(0);
	}

	/** Taps the notification: the splash opens Login, which signs in with the saved account and opens the next screen. */
	private Intent tapAndSignIn(Notification n, Class<?> expected) throws Exception {
		// Clearing earlier starts so the next started activity is the splash from this tap.
		shadowOf(app).clearNextStartedActivities();
		n.contentIntent.send();
		SplashActivity splash = open(SplashActivity.class, shadowOf(app).getNextStartedActivity());
		LoginActivity login = open(LoginActivity.class, waitForStart(splash));
		Intent next = waitForStart(login);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// Login starts only the named screen, not home as well.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(next.getBooleanExtra("isFromNotification", false));
		return next;
	}

	/** Hands the intent to GCMIntentService as the system does, and lets the service handle it. */
	private static void deliver(Intent intent) {
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent).create().get();
		// Calling onHandleIntent directly runs the handling on the test thread before deliver
		// returns.
		ReflectionHelpers.callInstanceMethod(com.google.android.gcm.GCMBaseIntentService.class, service,
				"onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
	}

	/** The push tokens the stand-in server keeps, by device id. */
	private static Map<?, ?> devices() {
		// Reads the devices map from the db field of the server object held by AppTest.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(server, "db"), "devices");
	}
}
