/*
 * Receives Google Cloud Messaging callbacks for the app. On registration it stores the token in
 * BaseActivity and hands it to RegisterDeviceOnServer. On each message it reads the payload
 * extras, broadcasts the price text to in-app listeners and may post a system notification. The
 * payload fields are copied into static BaseActivity fields before any notification is posted, so
 * the screen opened from it can read them. Chat messages are notified only when the front task
 * belongs to another package, while every other message that carries a price text is notified
 * regardless.
 */
package com.cyvaro;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cyvaro.base.BaseActivity;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.List;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Passed to the base service in the constructor; SplashActivity also uses it when it calls
	 * GCMRegistrar.register.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Tag used on log messages.
	 */
	public static String TAG = "DEVTAG";

	/**
	 * Action and extra key of the broadcast built in displayMessage.
	 */
	public static String DISPLAY_MESSAGE_ACTION = "com.androidhive.pushnotifications.DISPLAY_MESSAGE";

	public static String EXTRA_MESSAGE = "message";

	/**
	 * Payload keys read in onMessage; the text shown in the notification comes from the "price"
	 * key.
	 */
	public static String GCM_TAG = "price";

	public static String GCM_TAG_TRADE_ID = "addtopurchaselist_id";

	public static String GCM_TAG_ITEM_ID = "item_id";

	public static String GCM_TAG_TYPE = "type";

	public static String GCM_TAG_TOUSER_ID = "touser_id";
	public static String GCM_TAG_FROMUSER_ID = "fromuser_id";

	public static String GCM_TAG_CHAT_MESSAGE = "chatmessage";

	/**
	 * Recomputed on every onMessage from the front task, so it only reflects the latest check.
	 */
	boolean isForground = true;

	String message = "";

	public GCMIntentService() {
		super(SENDER_ID);
	}

	/**
	 * Method called on device registered
	 **/
	@Override
	protected void onRegistered(Context context, String registrationId) {

		Log.i(TAG, "Device registered: regId = " + registrationId);
		// Same static field that SplashActivity fills from GCMRegistrar, so activities see the
		// newest token.
		BaseActivity.deviceToken = registrationId;
		Log.d("oauth token", registrationId);

		try {

			// Any exception during construction is only logged, and registration still counts as
			// done.
			new RegisterDeviceOnServer(context, registrationId);

		} catch (Exception e) {
			Log.e("DEVTAG", e.toString());
		}

	}

	/**
	 * Method called on device un registred
	 * */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
	}

	/**
	 * Method called on Receiving a new message
	 * */
	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");

		// A key missing from the payload gives null, and that null is passed on unchanged to the
		// logs, the BaseActivity fields and the notification.
		String message = intent.getExtras().getString(GCM_TAG);
		String tradeId = intent.getExtras().getString(GCM_TAG_TRADE_ID);
		String itemId = intent.getExtras().getString(GCM_TAG_ITEM_ID);
		// this is for chat
		String chatMessage = intent.getExtras().getString(GCM_TAG_CHAT_MESSAGE);

		String toUserId = intent.getExtras().getString(GCM_TAG_TOUSER_ID);
		String fromUserId = intent.getExtras().getString(GCM_TAG_FROMUSER_ID);

		// type of notification, e.g. chat
		String type = intent.getExtras().getString(GCM_TAG_TYPE);

		Log.i("", "GCM Message   = " + message);
		Log.i("", "GCM tradeId   = " + tradeId);
		Log.i("", "GCM itemId   = " + itemId);
		Log.i("", "GCM chatMessage   = " + chatMessage);
		Log.i("", "GCM toUserId   = " + toUserId);
		Log.i("", "GCM fromUserId   = " + fromUserId);
		Log.i("", "GCM type   = " + type);

		// Broadcast for every message, even when message is null and no notification follows.
		displayMessage(context, message);

		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the most recent task is requested; its top activity alone decides whether the app
		// counts as in front.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

		Log.d("current task :",
				"CURRENT Activity ::"
						+ taskInfo.get(0).topActivity.getClass()
								.getSimpleName());

		ComponentName componentInfo = taskInfo.get(0).topActivity;

		// In front means the top activity of that task belongs to this package, compared without
		// case.
		if (componentInfo.getPackageName().equalsIgnoreCase(
				"com.cyvaro")) {
			isForground = true;
		} else {
			isForground = false;
		}

		// Without the price text nothing is stored or notified.
		if (message != null) {

			BaseActivity.tradeId_notification = tradeId;
			BaseActivity.itemId_notification = itemId;
			BaseActivity.toUserId_notification = toUserId;
			BaseActivity.fromUserId_notification = fromUserId;
			BaseActivity.chatMessage_notification = chatMessage;
			BaseActivity.messageType_notification = type;

			// Example: type "Chat" while the app is in front posts nothing, since the match
			// ignores case; a null type falls to the else branch and is always notified.
			if (type != null && type.equalsIgnoreCase("chat")) {

				// chat messages only notify while the app is in background
				if (!isForground) {

					generateNotification(context, message, tradeId, itemId,
							chatMessage, toUserId, fromUserId, type);
				}

			}

			else {

				generateNotification(context, message, tradeId, itemId,
						chatMessage, toUserId, fromUserId, type);
			}

		}

	}

	/**
	 * Method called on error
	 * */

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		// Errors reach in-app listeners through the same broadcast used for messages, carrying the
		// text "Error".
		displayMessage(context, "Error");
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		Log.i(TAG, "Received recoverable error: " + errorId);
		displayMessage(context, "Error");
		// The base class decides whether the operation is retried.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Create a notification to inform the user that server has sent a message.
	 */
	private static void generateNotification(Context context, String message,
			String tradeId, String itemId, String chatMessage,
			String toUserId, String fromUserId, String type) {

		int icon = R.drawable.ic_launcher;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);

		String title = context.getString(R.string.app_name);

		// starts new activity which one want to open after notification click
		Intent notificationIntent = new Intent(context, SplashActivity.class);

		// SplashActivity copies "from", "tradeId" and "message" into BaseActivity fields; itemId,
		// the user ids and the type travel only through the static fields set in onMessage.
		notificationIntent.putExtra("from", "pushNotification");

		// For chat, the opened screen receives the chat text, while the notification itself still
		// shows the price text.
		if ("chat".equalsIgnoreCase(type)) {
			notificationIntent.putExtra("message", chatMessage);

		} else {

			notificationIntent.putExtra("message", message);

		}
		notificationIntent.putExtra("tradeId", tradeId);

		// set intent so it does not start a new activity
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so its extras are
		// replaced by those of the newest notification.
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(message).setWhen(when)
				.setContentTitle(title).setContentText(message).setContentIntent(intent).build();
		// The notification is removed once tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// set default sound
		notification.defaults |= Notification.DEFAULT_SOUND;

		// set default vibrate
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// The id is fixed at 0, so each notification replaces the previous one instead of
		// stacking.
		notificationManager.notify(0, notification);

		Log.i("", "GCM Message   = " + message);
		Log.i("", "GCM tradeId   = " + tradeId);
		Log.i("", "GCM itemId   = " + itemId);

	}

	void displayMessage(Context context, String message) {

		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		// setPackage limits delivery to receivers inside this app.
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}

}
