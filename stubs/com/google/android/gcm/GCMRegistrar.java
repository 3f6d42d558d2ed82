// Stand-in for the GCM client library (gcm.jar, not the real library): no push server; register() makes the
// registration id itself and hands it to the app's GCMIntentService, as the GCM service would.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	/** The stand-in delivers to any device. */
	public static void checkDevice(Context context) {
	}

	/** Registration ids and pushes go to the app's service, so the manifest must declare it. */
	public static void checkManifest(Context context) {
		try {
			// Only the service is checked; the real checkManifest also checks permissions and the
			// broadcast receiver.
			context.getPackageManager().getServiceInfo(service(context), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("The manifest declares no service " + service(context).getClassName());
		}
	}

	public static String getRegistrationId(Context context) {
		// The stored id survives app updates, whereas the real method returns an empty string once
		// the app version changes.
		return preferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		context.startService(new Intent(ACTION_REGISTRATION).setComponent(service(context))
				.putExtra("registration_id", UUID.randomUUID().toString()));
	}

	static void setRegistrationId(Context context, String registrationId) {
		preferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
	}

	private static ComponentName service(Context context) {
		return new ComponentName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
