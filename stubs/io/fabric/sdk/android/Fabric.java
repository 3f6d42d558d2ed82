// Stand-in for Fabric (not the real SDK): no crash-reporting service; the kits are started with nothing to do.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

	/**
	 * Ignores both arguments; the real Fabric.with initializes each kit.
	 */
	public static void with(Context context, Kit... kits) {
	}
}
