// Stand-in for the Facebook Android SDK 3.x (not the real SDK): with no Facebook service there is nothing to set up.
package com.facebook;

import android.content.Context;

public final class Settings {

	public static void sdkInitialize(Context context) {
	}
}
